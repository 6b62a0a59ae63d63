/*
 * Callback that ReviewStateManager runs with the saved text after each save and reload.
 */
package de.dalleria.reviewtool.model;

public interface IReviewDataSaveListener {

    void onSave(String newData);
}
