/*
 * Creates review markers by registering each position with the project's IntelliJMarkers service,
 * where a new marker at an equal position replaces the earlier one.
 */
package de.dalleria.reviewtool.core.ui.intellij.model

import com.intellij.openapi.project.Project

import de.dalleria.reviewtool.model.remarks.IMarkerFactory
import de.dalleria.reviewtool.model.remarks.IReviewMarker
import de.dalleria.reviewtool.model.remarks.Position

class IntelliJMarkerFactory(private val project: Project) : IMarkerFactory {

    override fun createMarker(position: Position): IReviewMarker {
        return IntelliJMarkers.getInstance(project).addMarker(position)
    }

}
