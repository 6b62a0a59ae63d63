package de.dalleria.reviewtool.model.remarks;

/**
 * A marker that holds a review remark's state: the text as message, everything else as attributes.
 */
public interface IReviewMarker {

    void delete();

    void setMessage(String newText);

    String getMessage();

    void setAttribute(String attributeName, int value);

    void setAttribute(String attributeName, String value);

    String getAttribute(String attributeName, String defaultValue);

    void setLineNumber(int line);

    void setSeverityInfo();

    void setSeverityWarning();
}
