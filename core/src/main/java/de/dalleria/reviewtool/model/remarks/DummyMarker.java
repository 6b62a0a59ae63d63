/*
 * An in-memory IReviewMarker that keeps the message and string attributes in a map and ignores
 * delete, line number and severity. It lets ReviewRemark be written and read back without an
 * editor, and ReviewStateManager parses review text with its FACTORY.
 */
package de.dalleria.reviewtool.model.remarks;

import java.util.HashMap;
import java.util.Map;

/**
 * A marker that lives in memory only, for remarks that are not shown in an editor.
 */
public class DummyMarker implements IReviewMarker {

    /**
     * Ignores the position, so each call gives a new, empty marker.
     */
    public static final IMarkerFactory FACTORY = position -> new DummyMarker();

    private final Map<String, String> attributes = new HashMap<>();
    private String message;

    @Override
    public void delete() {
    }

    @Override
    public void setMessage(String newText) {
        this.message = newText;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public void setAttribute(String attributeName, int value) {
        // Ints are kept as decimal strings, which ReviewRemark.getPosition turns back into a
        // number with Integer.parseInt.
        this.attributes.put(attributeName, Integer.toString(value));
    }

    @Override
    public void setAttribute(String attributeName, String value) {
        this.attributes.put(attributeName, value);
    }

    @Override
    public String getAttribute(String attributeName, String defaultValue) {
        return this.attributes.getOrDefault(attributeName, defaultValue);
    }

    @Override
    public void setLineNumber(int line) {
    }

    @Override
    public void setSeverityInfo() {
    }

    @Override
    public void setSeverityWarning() {
    }
}
