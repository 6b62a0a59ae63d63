// Stand-in for a Jira server: the REST calls of the review tool and a single sign-on style login page, on loopback.
package de.dalleria.reviewtool.stubs.jira;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves tickets, users and the workflow of a data file. The state lives in memory; requests are handled one at a
 * time on the server's dispatcher thread.
 */
public final class JiraStandIn {
    private static final String API = "/rest/api/latest/";
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String LOGIN_PAGE = "<html><head><title>Log in</title></head><body><h1>Log in</h1>"
            + "<p>This session is not logged in. A request that carries its session cookie and valid basic"
            + " credentials logs it in.</p></body></html>";
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|(\\S+))\\s*");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private final JsonArray transitions;
    private final String reviewState;
    private final String reviewDataField;
    /** Session id -> name of its user, or "" while the session is not logged in. */
    private final Map<String, String> sessions = new HashMap<>();

    private JiraStandIn(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = Json.parse(reader).asObject();
        }
        for (JsonValue user : data.get("users").asArray()) {
            this.users.put(user.asObject().getString("name", null), user.asObject());
        }
        for (JsonValue ticket : data.get("tickets").asArray()) {
            this.tickets.put(ticket.asObject().getString("key", null), ticket.asObject());
        }
        this.transitions = data.get("transitions").asArray();
        this.reviewState = data.getString("reviewState", null);
        this.reviewDataField = data.getString("reviewDataField", null);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        JiraStandIn jira = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Jira stand-in listening on http://127.0.0.1:" + jira.port() + "/");
    }

    public static JiraStandIn start(int port, Path dataFile) throws IOException {
        JiraStandIn jira = new JiraStandIn(port, dataFile);
        jira.server.start();
        return jira;
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String session = this.knownSession(exchange);
            if (!path.startsWith("/rest/")) {
                if (session == null) {
                    session = UUID.randomUUID().toString().replace("-", "");
                    this.sessions.put(session, "");
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                }
                this.send(exchange, 200, "text/html; charset=UTF-8", LOGIN_PAGE);
                return;
            }
            String basicUser = this.basicUser(exchange);
            if (basicUser == null) {
                this.sendError(exchange, 401, "Unauthorized");
                return;
            }
            if (session != null && !basicUser.isEmpty()) {
                this.sessions.put(session, basicUser);
            }
            String user = session == null ? null : this.sessions.get(session);
            if (user == null || user.isEmpty()) {
                this.send(exchange, 200, "text/html; charset=UTF-8", LOGIN_PAGE);
                return;
            }
            try {
                this.serveApi(exchange, path.startsWith(API) ? path.substring(API.length()) : path, user);
            } catch (RuntimeException e) {
                this.sendError(exchange, 400, String.valueOf(e.getMessage()));
            }
        }
    }

    private String knownSession(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] nameValue = cookie.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE) && this.sessions.containsKey(nameValue[1])) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    /**
     * The user that the request's basic credentials name, "" when it carries none, or null when they match no user of
     * the data file (Jira answers those with 401).
     */
    private String basicUser(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return "";
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = this.users.get(credentials[0]);
        return credentials.length == 2 && user != null && credentials[1].equals(user.getString("password", null))
                ? credentials[0] : null;
    }

    private void serveApi(HttpExchange exchange, String resource, String user) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = resource.split("/");
        if (resource.equals("myself") && method.equals("GET")) {
            this.sendJson(exchange, new JsonObject().add("name", user)
                    .add("displayName", this.users.get(user).getString("displayName", user)));
        } else if (resource.equals("search") && method.equals("GET")) {
            // Every match is sent in one response, without the startAt, maxResults and total
            // fields that Jira's search adds, so this stub never splits results into pages, unlike
            // Jira, which caps each page.
            JsonArray issues = new JsonArray();
            for (JsonObject ticket : this.search(this.queryParameter(exchange, "jql"), user)) {
                issues.add(new JsonObject().add("key", ticket.getString("key", null)).add("fields", this.fields(ticket)));
            }
            this.sendJson(exchange, new JsonObject().add("issues", issues));
        } else if (parts[0].equals("issue") && parts.length >= 2 && !this.tickets.containsKey(parts[1])) {
            this.sendError(exchange, 404, "Issue does not exist: " + parts[1]);
        } else if (parts[0].equals("issue") && parts.length == 2 && method.equals("GET")) {
            this.sendJson(exchange, this.issue(this.tickets.get(parts[1]),
                    String.valueOf(this.queryParameter(exchange, "expand")).contains("changelog")));
        } else if (parts[0].equals("issue") && parts.length == 2 && method.equals("PUT")) {
            JsonObject ticket = this.tickets.get(parts[1]);
            if (ticket.get("fields") == null) {
                ticket.add("fields", new JsonObject());
            }
            // Each field in the body is stored as given, with no check that it exists or may be
            // edited, unlike Jira, which answers such a field with 400.
            for (JsonObject.Member field : this.body(exchange).get("fields").asObject()) {
                ticket.get("fields").asObject().set(field.getName(), field.getValue());
            }
            this.send(exchange, 204, null, null);
        } else if (parts[0].equals("issue") && parts.length == 3 && parts[2].equals("transitions") && method.equals("GET")) {
            JsonArray allowed = new JsonArray();
            for (JsonObject transition : this.transitionsFrom(this.tickets.get(parts[1]))) {
                allowed.add(new JsonObject().add("id", transition.getString("id", null))
                        .add("name", transition.getString("name", null))
                        .add("to", new JsonObject().add("name", transition.getString("to", null))));
            }
            this.sendJson(exchange, new JsonObject().add("transitions", allowed));
        } else if (parts[0].equals("issue") && parts.length == 3 && parts[2].equals("transitions") && method.equals("POST")) {
            JsonObject ticket = this.tickets.get(parts[1]);
            String id = this.body(exchange).get("transition").asObject().getString("id", null);
            JsonObject transition = this.transitionsFrom(ticket).stream()
                    .filter(candidate -> candidate.getString("id", "").equals(id)).findFirst().orElse(null);
            if (transition == null) {
                this.sendError(exchange, 400, "Transition " + id + " is not allowed from " + ticket.getString("state", null));
                return;
            }
            if (ticket.get("history") == null) {
                ticket.add("history", new JsonArray());
            }
            // Only status moves are recorded here, so the changelog that issue() builds never
            // shows edits made by PUT, unlike Jira, which logs field changes too.
            ticket.get("history").asArray().add(new JsonObject().add("author", user)
                    .add("created", CREATED.format(ZonedDateTime.now()))
                    .add("from", ticket.getString("state", null)).add("to", transition.getString("to", null)));
            ticket.set("state", transition.getString("to", null));
            this.send(exchange, 204, null, null);
        } else {
            this.sendError(exchange, 404, "No such resource: " + method + " " + resource);
        }
    }

    /** Evaluates the JQL forms of the filters: clauses `field = value` joined by AND, then optionally ORDER BY key. */
    private List<JsonObject> search(String jql, String user) {
        // A request without a jql parameter leaves jql null, and the failure is answered with 400
        // by the catch in handle, unlike Jira, where an empty query matches every issue.
        String[] queryAndOrder = jql.trim().split("(?i)\\s*ORDER\\s+BY\\s+", 2);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ticket : this.tickets.values()) {
            boolean matches = true;
            // Only `field = value` clauses joined by AND are understood here. Any other operator,
            // OR, or a field not in fieldForJql is answered with 400, although Jira accepts many
            // of them.
            for (String clause : queryAndOrder[0].split("(?i)\\s+AND\\s+")) {
                Matcher matcher = CLAUSE.matcher(clause);
                if (!matcher.matches()) {
                    throw new IllegalArgumentException("Unsupported JQL: " + clause);
                }
                String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
                value = value.equals("currentUser()") ? user : value;
                matches &= value.equals(this.fieldForJql(ticket, matcher.group(1)));
            }
            if (matches) {
                found.add(ticket);
            }
        }
        if (queryAndOrder.length == 2) {
            // Only ORDER BY key is accepted here, with no ASC or DESC, while Jira can sort by many
            // fields. Keys are compared by their project prefix as text, then by their number, so
            // PROJ-9 comes before PROJ-10.
            if (!queryAndOrder[1].trim().equalsIgnoreCase("key")) {
                throw new IllegalArgumentException("Unsupported ORDER BY: " + queryAndOrder[1]);
            }
            found.sort(Comparator.comparing((JsonObject ticket) -> this.project(ticket.getString("key", null)))
                    .thenComparingInt(ticket -> this.number(ticket.getString("key", null))));
        }
        return found;
    }

    private String fieldForJql(JsonObject ticket, String field) {
        switch (field.toLowerCase()) {
            case "status":
                return ticket.getString("state", null);
            case "assignee":
                return ticket.getString("assignee", null);
            case "reviewer":
                // The user who made the last move into the review state.
                String reviewer = null;
                JsonValue history = ticket.get("history");
                for (JsonValue move : history == null ? new JsonArray() : history.asArray()) {
                    if (move.asObject().getString("to", "").equals(this.reviewState)) {
                        reviewer = move.asObject().getString("author", null);
                    }
                }
                return reviewer;
            default:
                throw new IllegalArgumentException("Unsupported JQL field: " + field);
        }
    }

    private String project(String key) {
        return key.substring(0, key.lastIndexOf('-'));
    }

    private int number(String key) {
        return Integer.parseInt(key.substring(key.lastIndexOf('-') + 1));
    }

    private JsonObject fields(JsonObject ticket) {
        String assignee = ticket.getString("assignee", null);
        JsonObject fields = new JsonObject().add("summary", ticket.getString("summary", null))
                .add("status", new JsonObject().add("name", ticket.getString("state", null)))
                .add("components", new JsonArray().add(new JsonObject().add("name", ticket.getString("component", null))))
                .add("assignee", assignee == null ? Json.NULL : new JsonObject().add("name", assignee));
        JsonValue parent = ticket.get("parent");
        if (parent != null) {
            fields.add("parent", new JsonObject().add("key", parent.asObject().getString("key", null))
                    .add("fields", new JsonObject().add("summary", parent.asObject().getString("summary", null))));
        }
        return fields;
    }

    private JsonObject issue(JsonObject ticket, boolean withChangelog) {
        JsonObject fields = this.fields(ticket).add(this.reviewDataField, Json.NULL);
        JsonValue stored = ticket.get("fields");
        for (JsonObject.Member field : stored == null ? new JsonObject() : stored.asObject()) {
            fields.set(field.getName(), field.getValue());
        }
        JsonObject issue = new JsonObject().add("key", ticket.getString("key", null)).add("fields", fields);
        if (withChangelog) {
            JsonArray histories = new JsonArray();
            JsonValue history = ticket.get("history");
            for (JsonValue move : history == null ? new JsonArray() : history.asArray()) {
                JsonObject entry = move.asObject();
                histories.add(new JsonObject().add("author", new JsonObject().add("name", entry.getString("author", null)))
                        .add("created", entry.getString("created", null))
                        .add("items", new JsonArray().add(new JsonObject().add("field", "status")
                                .add("fromString", entry.getString("from", null))
                                .add("toString", entry.getString("to", null)))));
            }
            issue.add("changelog", new JsonObject().add("histories", histories));
        }
        return issue;
    }

    private List<JsonObject> transitionsFrom(JsonObject ticket) {
        List<JsonObject> allowed = new ArrayList<>();
        for (JsonValue transition : this.transitions) {
            if (transition.asObject().getString("from", "").equals(ticket.getString("state", null))) {
                allowed.add(transition.asObject());
            }
        }
        return allowed;
    }

    private String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = parameter.split("=", 2);
            if (URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name)) {
                return nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        return Json.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).asObject();
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        this.send(exchange, 200, "application/json;charset=UTF-8", json.toString());
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        this.send(exchange, status, "application/json;charset=UTF-8",
                new JsonObject().add("errorMessages", new JsonArray().add(message)).toString());
    }

    private void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
