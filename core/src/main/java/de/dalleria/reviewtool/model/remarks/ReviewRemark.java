/*
 * Wraps a marker and reads every property from it on each call, so changes land on the marker at
 * once and any remark over the same marker sees them. create writes text, type, resolution, user,
 * path and line. The getters rebuild enums and positions from those attributes and fall back to
 * defaults when an attribute is missing.
 */
package de.dalleria.reviewtool.model.remarks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A review remark. It keeps no state of its own: the text is its marker's message, type, resolution,
 * user, position and comments are the marker's attributes, so {@link #getFor} reads a remark back
 * from any marker. Line breaks in texts become spaces, as the review data holds one line per entry.
 */
public class ReviewRemark {

    /**
     * Attribute keys: a marker written under another key reads back as the default.
     */
    private static final String TYPE = "remarkType";
    private static final String RESOLUTION = "resolution";
    private static final String USER = "user";
    private static final String PATH = "path";
    private static final String LINE = "line";
    /** Comments as lines "user TAB text". */
    private static final String COMMENTS = "comments";

    private final IReviewMarker marker;

    private ReviewRemark(IReviewMarker marker) {
        this.marker = marker;
    }

    /**
     * Entry for new remarks: the resource supplies the marker and position, and the remark starts
     * OPEN.
     */
    public static ReviewRemark create(IReviewResource resource, String user, String text, int line, RemarkType type) {
        return create(resource.createReviewMarker(), resource.createPosition(line), user, text, type,
                ResolutionType.OPEN);
    }

    static ReviewRemark create(IReviewMarker marker, Position position, String user, String text, RemarkType type,
            ResolutionType resolution) {
        final ReviewRemark remark = new ReviewRemark(marker);
        marker.setMessage(oneLine(text));
        marker.setAttribute(TYPE, type.name());
        marker.setAttribute(RESOLUTION, resolution.name());
        if (user != null) {
            marker.setAttribute(USER, user);
        }
        // Global positions leave the path unset, which getPosition reads back as global.
        if (position.getPath() != null) {
            marker.setAttribute(PATH, position.getPath());
        }
        marker.setAttribute(LINE, position.getLine());
        return remark;
    }

    /**
     * Nothing is written; the remark reads whatever the marker already holds.
     */
    public static ReviewRemark getFor(IReviewMarker marker) {
        return new ReviewRemark(marker);
    }

    public RemarkType getRemarkType() {
        // A missing type reads as OTHER; an unknown name makes valueOf throw
        // IllegalArgumentException.
        return RemarkType.valueOf(this.marker.getAttribute(TYPE, RemarkType.OTHER.name()));
    }

    public ResolutionType getResolution() {
        return ResolutionType.valueOf(this.marker.getAttribute(RESOLUTION, ResolutionType.OPEN.name()));
    }

    public void setResolution(ResolutionType resolution) {
        this.marker.setAttribute(RESOLUTION, resolution.name());
    }

    public String getText() {
        return this.marker.getMessage();
    }

    public Position getPosition() {
        // Example: path "src/A.java" with line "12" gives a FileLinePosition, line "0" gives a
        // FilePosition, and no path gives a GlobalPosition.
        final String path = this.marker.getAttribute(PATH, "");
        final int line = Integer.parseInt(this.marker.getAttribute(LINE, "0"));
        return path.isEmpty() ? new GlobalPosition() : line > 0 ? new FileLinePosition(path, line) : new FilePosition(path);
    }

    public List<ReviewRemarkComment> getFollowUpComments() {
        final List<ReviewRemarkComment> comments = new ArrayList<>();
        // An empty attribute splits into one empty entry, which has no tab and is skipped.
        for (final String entry : this.marker.getAttribute(COMMENTS, "").split("\n")) {
            final int tab = entry.indexOf('\t');
            if (tab >= 0) {
                comments.add(new ReviewRemarkComment(entry.substring(0, tab), entry.substring(tab + 1)));
            }
        }
        return comments;
    }

    public void addComment(String user, String text) {
        final String comments = this.marker.getAttribute(COMMENTS, "");
        // Entries are joined by newlines and split at the first tab, so tabs and line breaks in
        // the user become spaces; a null user is stored as empty.
        this.marker.setAttribute(COMMENTS, comments + (comments.isEmpty() ? "" : "\n")
                + oneLine(Objects.toString(user, "")).replace('\t', ' ') + "\t" + oneLine(text));
    }

    /**
     * @return true for a must or can remark that is still open.
     */
    public boolean needsFixing() {
        final RemarkType type = this.getRemarkType();
        return (type == RemarkType.MUST_FIX || type == RemarkType.CAN_FIX) && this.getResolution() == ResolutionType.OPEN;
    }

    public boolean hasSameTextAndPositionAs(ReviewRemark other) {
        // Type, resolution, user and comments are ignored; ReviewStateManager.saveRemark relies on
        // this to replace a remark in place.
        return Objects.equals(this.getText(), other.getText()) && this.getPosition().equals(other.getPosition());
    }

    @Override
    public String toString() {
        final Position position = this.getPosition();
        return position.getPath() == null ? this.getText() : this.getText() + " (" + position + ")";
    }

    private static String oneLine(String text) {
        // \R matches any line break, counting CRLF as one, so each break becomes a single space; a
        // null text throws NullPointerException.
        return text.replaceAll("\\R", " ");
    }
}
