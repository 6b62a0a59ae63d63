package de.dalleria.reviewtool.model.api;

/**
 * What a new review remark refers to.
 */
public enum PositionReference {
    LINE,
    FILE,
    GLOBAL
}
