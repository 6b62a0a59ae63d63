package de.dalleria.reviewtool.core.ui.intellij.model

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

import de.dalleria.reviewtool.core.ui.intellij.plugin.CortLineGutterIconRenderer
import de.dalleria.reviewtool.model.remarks.FileLinePosition
import de.dalleria.reviewtool.model.remarks.Position
import de.dalleria.reviewtool.model.remarks.ReviewRemark

/**
 * System Service for storage of the intelliJMarkers.
 *
 * All intelliJMarkers within a given project are managed/stored/deleted here.
 */
class IntelliJMarkers private constructor(private val project: Project) {

    /**
     * The intelliJMarkers mapped to the position it refers to.
     */
    private val markers = mutableMapOf<Position, IntelliJMarker>()

    /**
     * A marker absent from this map has no gutter icon yet; refreshRenderers creates one only for
     * such markers.
     */
    private val renderers = mutableMapOf<IntelliJMarker, CortLineGutterIconRenderer>()

    companion object {
        /**
         * @return The [IntelliJMarkers] service for the given [Project].
         */
        fun getInstance(project: Project): IntelliJMarkers = project.getService(IntelliJMarkers::class.java)
    }

    /**
     * Adds a new IntelliJMarker for the given position.
     *
     * @param position The position where the IntelliJMarker should be added.
     *
     * @return the marker added.
     */
    fun addMarker(position: Position): IntelliJMarker {
        val ret = IntelliJMarker(position, project)
        // Positions are the keys, so adding a marker at an equal position replaces the earlier one
        // in this map, and the earlier one's gutter icon is released.
        markers.put(position, ret)?.let { renderers.remove(it)?.releaseHighlighter() }
        // Restarting the daemon re-runs highlighting so open editors reflect the changed marker
        // set.
        DaemonCodeAnalyzer.getInstance(project).restart()
        return ret
    }

    /**
     * Deletes the given IntelliJMarker.
     *
     * @param toBeRemoved The IntelliJMarker to be deleted
     */
    fun deleteMarker(toBeRemoved: IntelliJMarker) {
        // A marker that a newer one at the same position replaced leaves the newer one in the map.
        markers.remove(toBeRemoved.position, toBeRemoved)
        // Releasing the highlighter removes the gutter icon. Markers that never got a renderer are
        // simply skipped.
        renderers.remove(toBeRemoved)?.releaseHighlighter()
        DaemonCodeAnalyzer.getInstance(project).restart()
    }

    /**
     * Clears all IntelliJMarkers.
     */
    fun clearAllReviewMarkers() {
        markers.clear()
        // Highlighters are released before the map is cleared, since afterwards no reference would
        // be left to remove the icons.
        renderers.values.forEach(CortLineGutterIconRenderer::releaseHighlighter)
        renderers.clear()
        DaemonCodeAnalyzer.getInstance(project).restart()
    }

    /**
     * Ensures that for all intelliJMarkers that should be shown in the given [`document`][Document] a
     * renderer is shown.
     *
     * @param document The [`Document`][Document] of which the renderers should be refreshed.
     */
    fun refreshRenderers(document: Document) {
        // Documents without a backing file are ignored.
        val file = FileDocumentManager.getInstance().getFile(document) ?: return
        val fileName = file.path
        // Matching is by path suffix. A shortFileName "Foo.java" matches "/src/a/Foo.java" but not
        // "/src/a/MyFoo.java". Already rendered markers are skipped, so repeated calls add no
        // duplicate icons.
        val destination = markers.filter { (position, marker) ->
            position.shortFileName != null && fileName.endsWith("/" + position.shortFileName)
                    && marker.position is FileLinePosition && marker !in renderers
        }
        for ((_, marker) in destination) {
            val iconRenderer = CortLineGutterIconRenderer(marker, document, this.project)
            iconRenderer.createHighlighter()
            renderers[marker] = iconRenderer
        }
    }

    /**
     * Finds the marker for the given remark, preferring one with the same text and position
     * and falling back to one with the same text only.
     */
    fun findMarkerFor(toFind: ReviewRemark): IntelliJMarker? {
        // An exact text-and-position match wins. Only if none exists does a text-only match apply,
        // taking the first one in map iteration order.
        markers.values.find { toFind.hasSameTextAndPositionAs(ReviewRemark.getFor(it)) }
            ?.let { return it }
        markers.values.find { toFind.text == ReviewRemark.getFor(it).text }
            ?.let { return it }
        return null
    }

}
