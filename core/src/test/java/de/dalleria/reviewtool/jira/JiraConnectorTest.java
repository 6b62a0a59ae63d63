/*
 * Runs the configuration interpreter and the Jira connector it builds against a local JiraStandIn
 * server, which each test starts from a JSON data resource and stops afterwards. Every test loads
 * the same configuration, and connector() fills its user-specific placeholders with the server's
 * URL, fixed credentials and a cookie file in the test's temporary folder. The main test takes
 * ticket PRJ-2 through filters, start of review, saving review data and a rejecting end
 * transition. The last test writes no cookie file and expects the failure to carry a JSON
 * ParseException.
 */
package de.dalleria.reviewtool.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.eclipsesource.json.ParseException;

import de.dalleria.reviewtool.base.ReviewtoolException;
import de.dalleria.reviewtool.config.ConfigurationInterpreter;
import de.dalleria.reviewtool.model.EndTransition;
import de.dalleria.reviewtool.model.TicketInfo;
import de.dalleria.reviewtool.stubs.jira.JiraStandIn;

/** The configuration and the Jira connector against the stand-in Jira. */
class JiraConnectorTest {

    /**
     * JUnit gives each test a new temporary folder, so the cookie file of one test never reaches
     * another.
     */
    @TempDir
    Path dir;
    private JiraStandIn jira;
    private Document config;
    private Path cookieFile;

    @BeforeEach
    void start() throws Exception {
        // Port 0 is passed in, and every URL below asks the server for its port instead.
        this.jira = JiraStandIn.start(0, Path.of(this.getClass().getResource("/jira-test-data.json").toURI()));
        this.config = ConfigurationInterpreter.load(Path.of(this.getClass().getResource("/cort-config.xml").toURI()).toString());
        this.cookieFile = this.dir.resolve("cookies.txt");
    }

    @AfterEach
    void stop() {
        this.jira.stop();
    }

    private JiraConnector connector() {
        // The keys must be the placeholder names checked in placeholderNames; the oAuth ones are
        // left unset here.
        return new ConfigurationInterpreter().createTicketConnector(this.config, Map.of("jiraUrl",
                "http://127.0.0.1:" + this.jira.port() + "/", "jiraUser", "alice", "jiraPassword", "alice123",
                "jiraCookieFile", this.cookieFile.toString()));
    }

    @Test
    void placeholderNames() {
        assertEquals(Set.of("jiraUrl", "jiraUser", "jiraPassword", "jiraCookieFile", "oAuthUrl", "oAuthUser",
                "oAuthPassword", "oAuthNote"), new ConfigurationInterpreter().getUserSpecificParamNames(this.config));
    }

    @Test
    void searchTransitionsAndReviewData() throws Exception {
        final HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + this.jira.port() + "/").openConnection();
        // Takes the cookie's name=value pair, the part before the first semicolon, from the root
        // page's answer and writes it as one line to the cookie file before the connector is made.
        Files.writeString(this.cookieFile, page.getHeaderField("Set-Cookie").split(";")[0] + "\n");
        final JiraConnector connector = this.connector();
        // List.copyOf keeps the set's iteration order, so the filter names must come back in this
        // order.
        assertEquals(List.of("Bereit zum Review", "Meine Reviews"), List.copyOf(connector.getFilterNamesForReview()));

        final List<TicketInfo> ready = connector.getTicketsForFilter("Bereit zum Review");
        assertEquals("PRJ-1 Login, PRJ-2 Export", ready.stream().map(TicketInfo::toString).collect(Collectors.joining(", ")));
        // Ticket 2's summary is shown with a parent summary in front, joined by " - ".
        assertEquals("Reports - Export", ready.get(1).getSummaryIncludingParent());

        connector.startReviewing("PRJ-2");
        assertEquals("PRJ-2", connector.getTicketsForFilter("Meine Reviews").get(0).getId());
        assertEquals(Map.of(1, "alice"), connector.loadTicket("PRJ-2").getReviewersForRounds());
        connector.saveReviewData("PRJ-2", "Review 1 (alice):\n* positiv: fine\n");
        assertEquals("Review 1 (alice):\n* positiv: fine\n", connector.loadTicket("PRJ-2").getReviewData());

        final List<EndTransition> ends = connector.getPossibleTransitionsForReviewEnd("PRJ-2");
        assertEquals(List.of(EndTransition.Type.OK, EndTransition.Type.REJECTION),
                ends.stream().map(EndTransition::getType).collect(Collectors.toList()));
        // Index 1 is the REJECTION transition by the assertion above, so the ticket ends in state
        // Rejected.
        connector.changeStateAtReviewEnd("PRJ-2", ends.get(1));
        assertEquals("Rejected", connector.loadTicket("PRJ-2").getTicketInfo().getState());
    }

    @Test
    void loginPageInsteadOfJsonIsParseException() {
        final ReviewtoolException e = assertThrows(ReviewtoolException.class,
                () -> this.connector().getTicketsForFilter("Bereit zum Review"));
        // Walks the exception and its causes until null and looks for a ParseException anywhere in
        // that chain.
        assertTrue(Stream.<Throwable>iterate(e, t -> t != null, Throwable::getCause).anyMatch(ParseException.class::isInstance));
    }
}
