/*
 * Checks the review remark model: turning review data text into rounds and remarks and back, which
 * remarks need fixing, and how ReviewStateManager writes a saved remark into a ticket's stored
 * text. The text has one "Review n (reviewer):" header per round, "* kind [resolution] (file,
 * line): text" remark lines, "  > user: text" reply lines and a blank line between rounds.
 * FakeConnector plays the ticket system in memory and keeps whatever is saved, so the test reads
 * results from its data field.
 */
package de.dalleria.reviewtool.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import de.dalleria.reviewtool.model.remarks.DummyMarker;
import de.dalleria.reviewtool.model.remarks.FileLinePosition;
import de.dalleria.reviewtool.model.remarks.IReviewMarker;
import de.dalleria.reviewtool.model.remarks.IReviewResource;
import de.dalleria.reviewtool.model.remarks.Position;
import de.dalleria.reviewtool.model.remarks.RemarkType;
import de.dalleria.reviewtool.model.remarks.ResolutionType;
import de.dalleria.reviewtool.model.remarks.ReviewData;
import de.dalleria.reviewtool.model.remarks.ReviewRemark;
import de.dalleria.reviewtool.model.remarks.ReviewRemarkException;

class ReviewModelTest {

    /**
     * Round 2 names no reviewer; the second remark has a file but no line and puts its resolution
     * tag before its position.
     */
    private static final String TEXT = "Review 1 (alice):\n"
            + "* muss (src/main/Foo.kt, 12): text one\n"
            + "  > bob: reply\n"
            + "* kann [erledigt] (src/Foo.kt): text two\n"
            + "* positiv: text three\n"
            + "\n"
            + "Review 2:\n"
            + "* sonstige Anmerkung [unklar]: text four\n"
            + "* direkt eingepflegt [abgelehnt]: five\n"
            + "* temporärer Marker: six\n";

    @Test
    void reviewDataRoundTripAndBadLine() throws Exception {
        // The map supplies carol for round 2, whose header lacks a name, so serialize writes
        // "Review 2 (carol):" and otherwise gives TEXT back unchanged.
        final ReviewData data = ReviewData.parse(Map.of(2, "carol"), DummyMarker.FACTORY, TEXT);
        assertEquals(TEXT.replace("Review 2:", "Review 2 (carol):"), data.serialize());
        final ReviewRemark first = data.getReviewRounds().get(0).getRemarks().get(0);
        // The position comes from "(src/main/Foo.kt, 12)" and is compared by value.
        assertEquals(new FileLinePosition("src/main/Foo.kt", 12), first.getPosition());
        assertEquals("Foo.kt", first.getPosition().getShortFileName());
        assertEquals("bob: reply", first.getFollowUpComments().get(0).toString());
        // Round 2's keywords: sonstige Anmerkung gives OTHER, direkt eingepflegt ALREADY_FIXED,
        // temporärer Marker TEMPORARY, whatever the bracketed resolution.
        assertEquals(List.of(RemarkType.OTHER, RemarkType.ALREADY_FIXED, RemarkType.TEMPORARY),
                data.getReviewRounds().get(1).getRemarks().stream().map(ReviewRemark::getRemarkType).collect(Collectors.toList()));
        // Input of only a blank and a line break yields no remark and serializes to the empty
        // string.
        assertEquals("", ReviewData.parse(Map.of(), DummyMarker.FACTORY, " \n").serialize());

        final ReviewRemarkException e = assertThrows(ReviewRemarkException.class,
                () -> ReviewData.parse(Map.of(), DummyMarker.FACTORY, "Review 1 (alice):\n* muss: fine\n* soll: bad\n"));
        assertTrue(e.getMessage().startsWith("Zeile 3"), e.getMessage());
    }

    @Test
    void needsFixingOnlyForOpenMustAndCanRemarks() throws Exception {
        final ReviewData data = ReviewData.parse(Map.of(), DummyMarker.FACTORY, "Review 1 (alice):\n* muss: a\n"
                + "* kann: b\n* muss [erledigt]: c\n* kann [unklar]: d\n* kann [abgelehnt]: e\n* positiv: f\n"
                + "* direkt eingepflegt: g\n* temporärer Marker: h\n* sonstige Anmerkung: i\n");
        // Only the first two, a muss and a kann without resolution, need fixing; any resolution
        // tag turns it off, and the other kinds here give false.
        assertEquals(List.of(true, true, false, false, false, false, false, false, false),
                data.getReviewRounds().get(0).getRemarks().stream().map(ReviewRemark::needsFixing).collect(Collectors.toList()));
    }

    @Test
    void saveRemarkMergesIntoCurrentRound() throws Exception {
        final FakeConnector connector = new FakeConnector("Review 1 (alice):\n* muss (src/A.kt, 3): fix it\n");
        final ReviewStateManager manager = new ReviewStateManager(null, connector, null);
        final Field ticketKey = ReviewStateManager.class.getDeclaredField("ticketKey");
        ticketKey.setAccessible(true);
        // The private ticketKey is set by reflection so the manager loads from and saves to ticket
        // PRJ-1 of the fake connector.
        ticketKey.set(manager, "PRJ-1");
        // Only looks the private method up: if decorateIfNeeded(ITicketData) is renamed or
        // removed, NoSuchMethodException fails the test here.
        ReviewStateManager.class.getDeclaredMethod("decorateIfNeeded", ITicketData.class);
        manager.startReviewing();
        final List<String> saved = new ArrayList<>();
        manager.addSaveListener(saved::add);

        final ReviewRemark added = ReviewRemark.create(new IReviewResource() {
            @Override
            public IReviewMarker createReviewMarker() {
                return new DummyMarker();
            }

            @Override
            public Position createPosition(int line) {
                return new FileLinePosition("src/B.kt", line);
            }
        }, manager.getReviewerForCurrentRound(), "new one", 5, RemarkType.CAN_FIX);
        manager.saveRemark(added);
        // With round 1 by alice stored and carol named for round 2, the new remark lands in a new
        // round 2 headed by carol after a blank line, while round 1 stays as it was.
        assertEquals("Review 1 (alice):\n* muss (src/A.kt, 3): fix it\n\nReview 2 (carol):\n* kann (src/B.kt, 5): new one\n",
                connector.data);

        // Parses the stored text anew, so old is a new object built from that text, not one the
        // manager holds.
        final ReviewRemark old = ReviewData.parse(manager.getReviewersForRounds(), DummyMarker.FACTORY,
                manager.getCurrentReviewData()).getReviewRounds().get(0).getRemarks().get(0);
        old.setResolution(ResolutionType.FIXED);
        old.addComment("bob", "done");
        // Saving a remark already present replaces its line in round 1, with FIXED as "[erledigt]"
        // and the reply as "  > bob: done".
        manager.saveRemark(old);
        assertEquals("Review 1 (alice):\n* muss [erledigt] (src/A.kt, 3): fix it\n  > bob: done\n\n"
                + "Review 2 (carol):\n* kann (src/B.kt, 5): new one\n", connector.data);
        // Only the second recorded save is checked and must equal the final text; with fewer than
        // two saves subList throws.
        assertEquals(List.of(connector.data), saved.subList(1, 2));
    }

    /** Ticket connector holding one ticket's review data in memory. */
    private static final class FakeConnector implements ITicketConnector {
        private String data;

        FakeConnector(String data) {
            this.data = data;
        }

        @Override
        public ITicketData loadTicket(String ticketId) {
            // Copied to a local, so a loaded ticket keeps the text it was loaded with even after
            // later saves.
            final String current = this.data;
            return new ITicketData() {
                @Override
                public TicketInfo getTicketInfo() {
                    return new TicketInfo(ticketId, "summary", "", null, "In Review");
                }

                @Override
                public String getId() {
                    return ticketId;
                }

                @Override
                public String getReviewData() {
                    return current;
                }

                @Override
                public Map<Integer, String> getReviewersForRounds() {
                    return Map.of(1, "alice", 2, "carol");
                }
            };
        }

        @Override
        public void saveReviewData(String ticketId, String data) {
            this.data = data;
        }

        /**
         * This and the members below do nothing or return empty sets, lists or null; only loading
         * and saving hold state.
         */
        @Override
        public void startReviewing(String ticketId) {
        }

        @Override
        public Set<String> getFilterNamesForReview() {
            return Set.of();
        }

        @Override
        public Set<String> getFilterNamesForFixing() {
            return Set.of();
        }

        @Override
        public List<TicketInfo> getTicketsForFilter(String filterName) {
            return List.of();
        }

        @Override
        public void startFixing(String ticketId) {
        }

        @Override
        public void changeStateToReadyForReview(String ticketId) {
        }

        @Override
        public List<EndTransition> getPossibleTransitionsForReviewEnd(String ticketId) {
            return List.of();
        }

        @Override
        public void changeStateAtReviewEnd(String ticketId, EndTransition transition) {
        }

        @Override
        public TicketLinkSettings getLinkSettings() {
            return null;
        }
    }
}
