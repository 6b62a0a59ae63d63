/*
 * Binds one fixed Position to a project as a review resource whose markers are registered with the
 * project's IntelliJMarkers service.
 */
package de.dalleria.reviewtool.core.ui.intellij.model

import com.intellij.openapi.project.Project

import de.dalleria.reviewtool.model.remarks.IReviewMarker
import de.dalleria.reviewtool.model.remarks.IReviewResource
import de.dalleria.reviewtool.model.remarks.Position

class IntelliJRessource(
        private val position: Position,
        private val project: Project) : IReviewResource {

    override fun createReviewMarker(): IReviewMarker {
        return IntelliJMarkers.getInstance(project).addMarker(position)
    }

    /**
     * The line argument is ignored, so every call returns the constructor's position.
     */
    override fun createPosition(line: Int): Position {
        return position
    }
}
