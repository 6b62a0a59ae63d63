/*
 * Kind of a remark; its order must match ReviewData's type words, as parsing and writing go by
 * ordinal.
 */
package de.dalleria.reviewtool.model.remarks;

public enum RemarkType {
    MUST_FIX,
    CAN_FIX,
    ALREADY_FIXED,
    POSITIVE,
    TEMPORARY,
    OTHER
}
