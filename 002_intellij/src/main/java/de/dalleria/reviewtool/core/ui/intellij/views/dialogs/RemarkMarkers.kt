/*
 * Loads the current review remarks into IntelliJ markers and refreshes gutter icons in open
 * documents, or removes all review markers of a project.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.dialogs

import com.intellij.openapi.project.Project
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJMarkerFactory
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJMarkers
import de.dalleria.reviewtool.core.ui.intellij.plugin.CortLineGutterIconUpdater
import de.dalleria.reviewtool.model.ReviewStateManager

object RemarkMarkers {

    fun loadRemarks(
        persistence: ReviewStateManager,
        project: Project,
    ) {
        // Markers are created while the review data is parsed, and only afterwards are the gutter
        // icons refreshed, so the icons reflect the new markers.
        CorrectSyntaxDialog.getCurrentReviewDataParsed(persistence, IntelliJMarkerFactory(project))
        CortLineGutterIconUpdater.updateIconsForAllCurrentlyOpenedDocuments(project)
    }

    fun clearMarkers(project: Project) {
        // remove all possibly set marks
        IntelliJMarkers.getInstance(project).clearAllReviewMarkers()
    }
}
