/*
 * Converts between the review data text and rounds of remarks. parse reads line by line: a header
 * opens a round, a remark line joins the last round with a factory marker, a reply joins the last
 * remark, and any other line fails. serialize writes the same layout back, and because the rounds
 * list is shared, callers edit the data in place before serializing.
 */
package de.dalleria.reviewtool.model.remarks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The review remarks of a ticket, by round, and their text form that the user edits:
 * <pre>
 * Review 1 (alice):
 * * muss (src/Foo.kt, 12): text
 *   &gt; bob: reply
 * * kann [erledigt] (src/Foo.kt): text
 * * positiv: text
 * </pre>
 * Type and resolution words follow the order of {@link RemarkType} and {@link ResolutionType}.
 */
public class ReviewData {

    /**
     * Indexed by RemarkType ordinal: a type's word is looked up by ordinal and a word's type by
     * indexOf, so both lists must keep the enums' order.
     */
    private static final List<String> TYPE_WORDS = Arrays.asList(
            "muss", "kann", "direkt eingepflegt", "positiv", "temporärer Marker", "sonstige Anmerkung");
    /**
     * Index 0 is null for OPEN: a remark without brackets gives indexOf(null), which is 0, and
     * serialize writes no brackets for OPEN.
     */
    private static final List<String> RESOLUTION_WORDS = Arrays.asList(null, "erledigt", "abgelehnt", "unklar");

    /**
     * Group 1 is the round number, and group 2 is the reviewer, or null when the header has no
     * parentheses.
     */
    private static final Pattern ROUND = Pattern.compile("Review (\\d+)(?: \\((.*)\\))?:\\s*");
    /**
     * Groups are the type word, the resolution word, the path without parentheses, an optional
     * line and the text. For example, "* kann [erledigt] (src/A.java, 12): x" gives CAN_FIX,
     * FIXED, src/A.java, 12 and x.
     */
    private static final Pattern REMARK = Pattern.compile("\\* (" + String.join("|", TYPE_WORDS) + ")"
            + "(?: \\[(erledigt|abgelehnt|unklar)\\])?(?: \\(([^()]+?)(?:, (\\d+))?\\))?: ?(.*)");
    /**
     * Leading whitespace is allowed; the user runs up to the first colon.
     */
    private static final Pattern COMMENT = Pattern.compile("\\s*> ([^:]*): ?(.*)");

    private final List<ReviewRound> reviewRounds;

    private ReviewData(List<ReviewRound> reviewRounds) {
        this.reviewRounds = reviewRounds;
    }

    /**
     * @return the rounds in text order (the live list: changes to it change this data).
     */
    public List<ReviewRound> getReviewRounds() {
        return this.reviewRounds;
    }

    /**
     * Parses review data text; blank text gives no rounds. Each remark gets a marker of the factory.
     *
     * @param reviewersForRounds gives the reviewer of a round whose header names none.
     */
    public static ReviewData parse(Map<Integer, String> reviewersForRounds, IMarkerFactory markerFactory, String text)
            throws ReviewRemarkException {
        final List<ReviewRound> rounds = new ArrayList<>();
        ReviewRemark lastRemark = null;
        // \R splits on any line break, so CRLF text parses too; null text gives no lines.
        final String[] lines = text == null ? new String[0] : text.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            Matcher m;
            if (line.isBlank()) {
                continue;
            } else if ((m = ROUND.matcher(line)).matches()) {
                final int number = Integer.parseInt(m.group(1));
                // A reviewer in the header wins; otherwise the ticket's reviewer for that number
                // is used, which may be null.
                rounds.add(new ReviewRound(number, m.group(2) != null ? m.group(2) : reviewersForRounds.get(number)));
                // Without this reset, a reply right after a header would attach to the previous
                // round's last remark.
                lastRemark = null;
            } else if ((m = REMARK.matcher(line)).matches()) {
                if (rounds.isEmpty()) {
                    throw error(i, "Anmerkung vor der ersten Zeile \"Review n (name):\"", line);
                }
                final ReviewRound round = rounds.get(rounds.size() - 1);
                // No parentheses give a global position, a path alone gives a file position, and a
                // path with a number gives a line position.
                final Position position = m.group(3) == null ? new GlobalPosition()
                        : m.group(4) == null ? new FilePosition(m.group(3))
                        : new FileLinePosition(m.group(3), Integer.parseInt(m.group(4)));
                lastRemark = ReviewRemark.create(markerFactory.createMarker(position), position, round.getReviewer(),
                        m.group(5), RemarkType.values()[TYPE_WORDS.indexOf(m.group(1))],
                        ResolutionType.values()[Math.max(0, RESOLUTION_WORDS.indexOf(m.group(2)))]);
                round.getRemarks().add(lastRemark);
            } else if ((m = COMMENT.matcher(line)).matches()) {
                if (lastRemark == null) {
                    throw error(i, "Antwort ohne Anmerkung davor", line);
                }
                lastRemark.addComment(m.group(1), m.group(2));
            } else {
                throw error(i, "unbekanntes Format", line);
            }
        }
        return new ReviewData(rounds);
    }

    private static ReviewRemarkException error(int index, String problem, String line) {
        return new ReviewRemarkException("Zeile " + (index + 1) + ": " + problem + ": " + line);
    }

    /**
     * @return the text form that {@link #parse} reads.
     */
    public String serialize() {
        final StringBuilder result = new StringBuilder();
        for (final ReviewRound round : this.reviewRounds) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append("Review ").append(round.getNumber());
            // A null or empty reviewer writes a bare header, which parse fills in from
            // reviewersForRounds.
            if (round.getReviewer() != null && !round.getReviewer().isEmpty()) {
                result.append(" (").append(round.getReviewer()).append(')');
            }
            result.append(":\n");
            for (final ReviewRemark remark : round.getRemarks()) {
                result.append("* ").append(TYPE_WORDS.get(remark.getRemarkType().ordinal()));
                if (remark.getResolution() != ResolutionType.OPEN) {
                    result.append(" [").append(RESOLUTION_WORDS.get(remark.getResolution().ordinal())).append(']');
                }
                // Global remarks have no path and get no parentheses; Position.toString writes
                // "path" or "path, line", which REMARK reads back.
                if (remark.getPosition().getPath() != null) {
                    result.append(" (").append(remark.getPosition()).append(')');
                }
                // Texts hold no line breaks, because ReviewRemark folds them into spaces, so each
                // remark stays on one line.
                result.append(": ").append(remark.getText()).append('\n');
                for (final ReviewRemarkComment comment : remark.getFollowUpComments()) {
                    result.append("  > ").append(comment.getUser()).append(": ").append(comment.getText()).append('\n');
                }
            }
        }
        return result.toString();
    }
}
