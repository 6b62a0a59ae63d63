/*
 * Maps the ITicketConnector operations onto Jira's REST API. Named filters become JQL searches, a
 * ticket load also rebuilds the reviewers of past rounds from the status changelog, review text is
 * written to one configured field, and state changes go through workflow transitions looked up by
 * name. Every request goes through call, which builds the URL, adds basic auth and the current
 * cookies, and turns bad statuses and I/O errors into ReviewtoolException. All fields are fixed in
 * the constructor, so the cookie file's content is the only input that can change between calls.
 */
package de.dalleria.reviewtool.jira;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;

import de.dalleria.reviewtool.base.ReviewtoolException;
import de.dalleria.reviewtool.model.EndTransition;
import de.dalleria.reviewtool.model.ITicketConnector;
import de.dalleria.reviewtool.model.ITicketData;
import de.dalleria.reviewtool.model.TicketInfo;
import de.dalleria.reviewtool.model.TicketLinkSettings;

/**
 * Connection to Jira's REST API. Every call sends the cookies of the cookie file (lines
 * {@code name=value}, read anew at each call) and basic credentials. An answer that is not JSON (a
 * login page when the session is gone) is a {@link ReviewtoolException} caused by minimal-json's
 * {@link ParseException}, so callers can log in again and repeat the call.
 */
public class JiraConnector implements ITicketConnector {

    /**
     * Field list sent with each search. toTicketInfo reads summary, components, parent and status
     * from the answer.
     */
    private static final String FIELDS = "summary,components,parent,status,assignee";

    private final String url;
    private final String user;
    private final String password;
    private final String cookieFile;
    private final String reviewDataField;
    private final String reviewState;
    private final String startReviewTransition;
    private final String startFixingTransition;
    private final String readyForReviewTransition;
    private final Map<String, String> reviewFilters;
    private final Map<String, String> fixingFilters;
    private final Map<String, EndTransition.Type> endTransitionTypes;

    /**
     * @param reviewFilters and fixingFilters map filter names to JQL; endTransitionTypes types
     *        transitions by name.
     */
    public JiraConnector(String url, String user, String password, String cookieFile, String reviewDataField,
            String reviewState, String startReviewTransition, String startFixingTransition,
            String readyForReviewTransition, Map<String, String> reviewFilters, Map<String, String> fixingFilters,
            Map<String, EndTransition.Type> endTransitionTypes) {
        // A single trailing slash is cut so that later joins of the form url + "/..." don't double
        // it, so "x/" becomes "x" while "x//" becomes "x/". url must not be null.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.user = user;
        this.password = password;
        this.cookieFile = cookieFile;
        this.reviewDataField = reviewDataField;
        this.reviewState = reviewState;
        this.startReviewTransition = startReviewTransition;
        this.startFixingTransition = startFixingTransition;
        this.readyForReviewTransition = readyForReviewTransition;
        // The maps are kept as given, and their iteration order is the order of the filter names
        // returned below.
        this.reviewFilters = reviewFilters;
        this.fixingFilters = fixingFilters;
        this.endTransitionTypes = endTransitionTypes;
    }

    public String getUser() {
        return this.user;
    }

    @Override
    public Set<String> getFilterNamesForReview() {
        // A fresh set in the map's order, so changes to it don't reach the connector.
        return new LinkedHashSet<>(this.reviewFilters.keySet());
    }

    @Override
    public Set<String> getFilterNamesForFixing() {
        return new LinkedHashSet<>(this.fixingFilters.keySet());
    }

    @Override
    public List<TicketInfo> getTicketsForFilter(String filterName) {
        // A name found among the review filters uses that JQL even if a fixing filter has the same
        // name; the fixing filters are the fallback, and a name in neither throws.
        final String jql = this.reviewFilters.getOrDefault(filterName, this.fixingFilters.get(filterName));
        if (jql == null) {
            throw new ReviewtoolException("Unknown filter " + filterName);
        }
        // URLEncoder turns a space into "+", and that is rewritten to %20. A literal "+" was
        // already encoded as %2B, so it stays intact. For example, "a = b" becomes "a%20%3D%20b".
        final String query = URLEncoder.encode(jql, StandardCharsets.UTF_8).replace("+", "%20");
        final List<TicketInfo> tickets = new ArrayList<>();
        for (final JsonValue issue : this.call("GET", "search?jql=" + query + "&fields=" + FIELDS, null).asObject()
                .get("issues").asArray()) {
            tickets.add(toTicketInfo(issue.asObject()));
        }
        return tickets;
    }

    @Override
    public void saveReviewData(String ticketId, String data) {
        this.call("PUT", "issue/" + ticketId,
                new JsonObject().add("fields", new JsonObject().add(this.reviewDataField, data)));
    }

    @Override
    public ITicketData loadTicket(String ticketId) {
        // Expanding the changelog brings the status history in the same answer as the fields.
        final JsonObject issue = this.call("GET", "issue/" + ticketId + "?expand=changelog", null).asObject();
        final JsonValue reviewData = issue.get("fields").asObject().get(this.reviewDataField);
        final Map<Integer, String> reviewers = new LinkedHashMap<>();
        final JsonObject changelog = object(issue.get("changelog"));
        // Without a changelog the reviewer map stays empty.
        if (changelog != null) {
            for (final JsonValue history : changelog.get("histories").asArray()) {
                for (final JsonValue item : history.asObject().get("items").asArray()) {
                    // Each history item that changes the status to reviewState counts as one
                    // round, numbered from 1 in changelog order. Two such moves, by alice and then
                    // bob, give {1=alice, 2=bob}.
                    if ("status".equals(string(item.asObject().get("field")))
                            && this.reviewState.equals(string(item.asObject().get("toString")))) {
                        final JsonObject author = object(history.asObject().get("author"));
                        // A history without an author object leaves that round's reviewer null.
                        reviewers.put(reviewers.size() + 1, author == null ? null : string(author.get("name")));
                    }
                }
            }
        }
        // The review text is null when the configured field is missing or not a string.
        return new JiraTicketData(toTicketInfo(issue), string(reviewData), reviewers);
    }

    @Override
    public void startReviewing(String ticketId) {
        // A paused review goes on without a move.
        if (!this.reviewState.equals(this.loadTicket(ticketId).getTicketInfo().getState())) {
            // doTransition fetches the offered transitions again, so starting a review costs two
            // GET requests before the POST.
            this.doTransition(ticketId, this.startReviewTransition);
        }
    }

    @Override
    public void startFixing(String ticketId) {
        this.doTransition(ticketId, this.startFixingTransition);
    }

    @Override
    public void changeStateToReadyForReview(String ticketId) {
        this.doTransition(ticketId, this.readyForReviewTransition);
    }

    /**
     * @return the ticket's current transitions, typed by the configured end transitions (others UNKNOWN),
     *         with Jira's transition id as internal name.
     */
    @Override
    public List<EndTransition> getPossibleTransitionsForReviewEnd(String ticketId) {
        final List<EndTransition> transitions = new ArrayList<>();
        for (final JsonValue transition : this.getTransitions(ticketId)) {
            final String name = string(transition.asObject().get("name"));
            // The id kept as internal name is what changeStateAtReviewEnd posts back, so no second
            // lookup by name is needed.
            transitions.add(new EndTransition(name, string(transition.asObject().get("id")),
                    this.endTransitionTypes.getOrDefault(name, EndTransition.Type.UNKNOWN)));
        }
        return transitions;
    }

    @Override
    public void changeStateAtReviewEnd(String ticketId, EndTransition transition) {
        // The id is posted without checking it is still offered; a refusing status from Jira
        // surfaces as ReviewtoolException from call.
        this.postTransition(ticketId, transition.getInternalName());
    }

    @Override
    public TicketLinkSettings getLinkSettings() {
        // With the trailing slash cut in the constructor, the prefix has exactly one slash before
        // "browse/".
        return new TicketLinkSettings(this.url + "/browse/");
    }

    /**
     * Only the transitions the ticket offers right now are searched. The first whose name matches
     * exactly is posted by id.
     */
    private void doTransition(String ticketId, String transitionName) {
        for (final JsonValue transition : this.getTransitions(ticketId)) {
            if (transitionName.equals(string(transition.asObject().get("name")))) {
                this.postTransition(ticketId, string(transition.asObject().get("id")));
                return;
            }
        }
        throw new ReviewtoolException("Transition \"" + transitionName + "\" is not possible for " + ticketId);
    }

    private Iterable<JsonValue> getTransitions(String ticketId) {
        return this.call("GET", "issue/" + ticketId + "/transitions", null).asObject().get("transitions").asArray();
    }

    private void postTransition(String ticketId, String transitionId) {
        // The request body is {"transition":{"id":...}}. The parsed answer, which call returns as
        // null on a 204, is not used.
        this.call("POST", "issue/" + ticketId + "/transitions",
                new JsonObject().add("transition", new JsonObject().add("id", transitionId)));
    }

    /**
     * @return the parsed answer, null for 204 (no content).
     */
    private JsonValue call(String method, String path, JsonObject body) {
        try {
            // The path carries its own query string, as in the search and the changelog load.
            final HttpURLConnection connection =
                    (HttpURLConnection) new URL(this.url + "/rest/api/latest/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // Basic credentials go with every request, cookies or not, as Base64 of
            // "user:password" in UTF-8.
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((this.user + ":" + this.password).getBytes(StandardCharsets.UTF_8)));
            // The cookie file is read per request, so a cookie written by a fresh login takes
            // effect on the next call.
            final String cookies = this.readCookies();
            if (!cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (body != null) {
                // setDoOutput has to be set before getOutputStream. The body is written before
                // getResponseCode, which sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = connection.getResponseCode();
            final String answer;
            // For statuses from 400 upward, getInputStream throws, so the error stream is read
            // instead. It may be null when there is no body, which gives "".
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Any status outside 200 to 299 fails, with Jira's error messages when the body
            // carries them, otherwise with the raw body.
            if (status < 200 || status >= 300) {
                throw new ReviewtoolException("Jira " + method + " " + path + " failed (" + status + "): "
                        + errorMessage(answer));
            }
            // Any other 2xx body must be JSON, so an HTML login page or an empty body raises
            // ParseException.
            return status == 204 ? null : Json.parse(answer);
        } catch (final ParseException e) {
            throw new ReviewtoolException("Jira " + method + " " + path + " answered no JSON (login needed?)", e);
        } catch (final IOException e) {
            throw new ReviewtoolException("Jira " + method + " " + path + " failed: " + e, e);
        }
    }

    private String readCookies() throws IOException {
        // A blank or missing cookie file means no Cookie header is sent.
        if (this.cookieFile == null || this.cookieFile.isBlank() || !Files.exists(Path.of(this.cookieFile))) {
            return "";
        }
        // Lines are trimmed, lines without "=" are dropped, and the rest are joined with "; ". The
        // lines "A=1", "" and " B=2 " give "A=1; B=2".
        return Files.readAllLines(Path.of(this.cookieFile), StandardCharsets.UTF_8).stream()
                .map(String::trim).filter(line -> line.contains("=")).collect(Collectors.joining("; "));
    }

    private static String errorMessage(String answer) {
        try {
            // Jira's {"errorMessages":[...]} array is joined with "; ". For any other body (HTML,
            // empty, no such key or non-string entries), a RuntimeException occurs and the raw
            // answer is returned.
            return Json.parse(answer).asObject().get("errorMessages").asArray().values().stream()
                    .map(JsonValue::asString).collect(Collectors.joining("; "));
        } catch (final RuntimeException e) {
            return answer;
        }
    }

    private static TicketInfo toTicketInfo(JsonObject issue) {
        final JsonObject fields = issue.get("fields").asObject();
        final JsonValue components = fields.get("components");
        // If components is absent or not an array, the result is "". Otherwise the component names
        // are joined with ", ".
        final String component = components == null || !components.isArray() ? ""
                : components.asArray().values().stream().map(c -> string(c.asObject().get("name")))
                        .collect(Collectors.joining(", "));
        // The parent's summary is null for a ticket without a parent, and the status name is null
        // when no status object is present.
        final JsonObject parent = object(fields.get("parent"));
        final JsonObject parentFields = parent == null ? null : object(parent.get("fields"));
        final JsonObject status = object(fields.get("status"));
        return new TicketInfo(string(issue.get("key")), string(fields.get("summary")), component,
                parentFields == null ? null : string(parentFields.get("summary")),
                status == null ? null : string(status.get("name")));
    }

    /**
     * Yields null instead of minimal-json's exceptions when a value is absent or of another type.
     */
    private static JsonObject object(JsonValue value) {
        return value != null && value.isObject() ? value.asObject() : null;
    }

    private static String string(JsonValue value) {
        return value != null && value.isString() ? value.asString() : null;
    }

    /**
     * A ticket as loaded from Jira.
     */
    private static final class JiraTicketData implements ITicketData {

        private final TicketInfo ticketInfo;
        private final String reviewData;
        /**
         * Maps the round number, from 1, to the user who moved the ticket into the review state
         * for that round.
         */
        private final Map<Integer, String> reviewersForRounds;

        JiraTicketData(TicketInfo ticketInfo, String reviewData, Map<Integer, String> reviewersForRounds) {
            this.ticketInfo = ticketInfo;
            this.reviewData = reviewData;
            this.reviewersForRounds = reviewersForRounds;
        }

        @Override
        public TicketInfo getTicketInfo() {
            return this.ticketInfo;
        }

        @Override
        public String getId() {
            // The id is the issue key that toTicketInfo put into the TicketInfo.
            return this.ticketInfo.getId();
        }

        @Override
        public String getReviewData() {
            return this.reviewData;
        }

        @Override
        public Map<Integer, String> getReviewersForRounds() {
            return this.reviewersForRounds;
        }
    }
}
