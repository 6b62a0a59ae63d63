/*
 * Parses a team configuration XML file into a DOM, collects the ${name} placeholders the user has
 * to fill in, and builds a JiraConnector from it. The Document from load serves both steps.
 * getUserSpecificParamNames walks it for placeholder names, and createTicketConnector reads the
 * first jiraTicketStore element, substituting a map of user values for those names. No instance
 * state is kept; only the compiled pattern is shared.
 */
package de.dalleria.reviewtool.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import de.dalleria.reviewtool.base.ReviewtoolException;
import de.dalleria.reviewtool.jira.JiraConnector;
import de.dalleria.reviewtool.model.EndTransition;

/**
 * Reads the team config (XML). Values of the form ${name} are the user's own values, which the plug-in
 * supplies when the connector is built.
 */
public class ConfigurationInterpreter {

    /**
     * Group 1 is everything between "${" and the next "}", so "${a}${b}" gives a and b, and "${}"
     * gives an empty name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");

    public static Document load(String path) {
        try {
            // Any parser or I/O failure, a missing file included, ends as ReviewtoolException
            // naming the path.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (final Exception e) {
            throw new ReviewtoolException("Could not read the configuration " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the names inside every ${...} of any attribute or text, in document order.
     */
    public Set<String> getUserSpecificParamNames(Document config) {
        // Insertion order with no repeats: a ${user} found in two attributes is listed once, at
        // its first place.
        final Set<String> names = new LinkedHashSet<>();
        collectParamNames(config.getDocumentElement(), names);
        return names;
    }

    private static void collectParamNames(Node node, Set<String> names) {
        final NamedNodeMap attributes = node.getAttributes();
        // Only element nodes return an attribute map; the null check skips every other node type.
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            addParamNames(attributes.item(i).getNodeValue(), names);
        }
        // Only text and CDATA are scanned besides attributes, so placeholders inside comments or
        // processing instructions are not collected.
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            addParamNames(node.getNodeValue(), names);
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            collectParamNames(child, names);
        }
    }

    private static void addParamNames(String value, Set<String> names) {
        final Matcher matcher = PLACEHOLDER.matcher(value);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
    }

    /**
     * Builds the Jira connector from the first {@code <jiraTicketStore>}, each ${name} replaced by the
     * user's value (missing values become "").
     */
    public JiraConnector createTicketConnector(Document config, Map<String, String> userValues) {
        // The search covers the whole document in document order, so the store may be nested
        // anywhere, and any further stores are ignored.
        final NodeList stores = config.getElementsByTagName("jiraTicketStore");
        if (stores.getLength() == 0) {
            throw new ReviewtoolException("The configuration has no <jiraTicketStore>");
        }
        final Element store = (Element) stores.item(0);
        final Map<String, String> reviewFilters = new LinkedHashMap<>();
        final Map<String, String> fixingFilters = new LinkedHashMap<>();
        final Map<String, EndTransition.Type> endTransitionTypes = new LinkedHashMap<>();
        // Matches are searched among all descendants of the store. For a repeated name, the later
        // JQL replaces the earlier one but keeps the earlier position.
        forEachElement(store, "reviewFilter", e -> reviewFilters.put(value(e, "name", userValues), value(e, "jql", userValues)));
        forEachElement(store, "fixingFilter", e -> fixingFilters.put(value(e, "name", userValues), value(e, "jql", userValues)));
        // valueOf throws IllegalArgumentException when the type is no constant name, and that
        // includes a missing attribute, which reads as "".
        forEachElement(store, "endTransition", e -> endTransitionTypes.put(value(e, "name", userValues),
                EndTransition.Type.valueOf(value(e, "type", userValues))));
        return new JiraConnector(value(store, "url", userValues), value(store, "user", userValues),
                value(store, "password", userValues), value(store, "cookieFile", userValues),
                value(store, "reviewDataField", userValues), value(store, "reviewState", userValues),
                value(store, "startReviewTransition", userValues), value(store, "startFixingTransition", userValues),
                value(store, "readyForReviewTransition", userValues), reviewFilters, fixingFilters, endTransitionTypes);
    }

    private static void forEachElement(Element parent, String tagName, Consumer<Element> action) {
        final NodeList elements = parent.getElementsByTagName(tagName);
        for (int i = 0; i < elements.getLength(); i++) {
            action.accept((Element) elements.item(i));
        }
    }

    private static String value(Element element, String attribute, Map<String, String> userValues) {
        // A missing attribute gives "". Each ${name} becomes the user's value, or "" when the map
        // has none, and quoteReplacement keeps any "$" or "\" in that value literal. For example,
        // "${user}-x" with user alice gives "alice-x".
        return PLACEHOLDER.matcher(element.getAttribute(attribute))
                .replaceAll(m -> Matcher.quoteReplacement(Objects.toString(userValues.get(m.group(1)), "")));
    }
}
