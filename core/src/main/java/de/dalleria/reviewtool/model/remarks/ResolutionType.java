/*
 * Resolution of a remark; its order must match ReviewData's resolution words, where OPEN has none.
 */
package de.dalleria.reviewtool.model.remarks;

public enum ResolutionType {
    OPEN,
    FIXED,
    WONT_FIX,
    QUESTION
}
