package de.dalleria.reviewtool.model;

/**
 * How to link to a ticket: its URL is the prefix followed by the ticket key.
 */
public class TicketLinkSettings {

    private final String urlPrefix;

    public TicketLinkSettings(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getUrlPrefix() {
        return this.urlPrefix;
    }
}
