package de.dalleria.reviewtool.model;

/**
 * What ticket lists show of a ticket.
 */
public class TicketInfo {

    private final String id;
    private final String summary;
    private final String component;
    private final String parentSummary;
    private final String state;

    /**
     * @param parentSummary the parent ticket's summary, null when there is no parent.
     */
    public TicketInfo(String id, String summary, String component, String parentSummary, String state) {
        this.id = id;
        this.summary = summary;
        this.component = component;
        this.parentSummary = parentSummary;
        this.state = state;
    }

    public String getId() {
        return this.id;
    }

    public String getSummary() {
        return this.summary;
    }

    /**
     * @return the ticket's components, joined by ", " ("" when none).
     */
    public String getComponent() {
        return this.component;
    }

    /**
     * @return "parent summary - summary", or the summary alone when there is no parent.
     */
    public String getSummaryIncludingParent() {
        return this.parentSummary == null ? this.summary : this.parentSummary + " - " + this.summary;
    }

    public String getState() {
        return this.state;
    }

    @Override
    public String toString() {
        return this.id + " " + this.summary;
    }
}
