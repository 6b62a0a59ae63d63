/*
 * Places one marker's icon in the gutter of a document. createHighlighter adds a line highlighter
 * to the document's markup model and attaches this renderer to it, and releaseHighlighter removes
 * it again, so the two calls are meant to come in pairs. The tooltip is read from the marker's
 * remark each time it is asked for.
 */
package de.dalleria.reviewtool.core.ui.intellij.plugin

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IconLoader
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJMarker
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import javax.swing.Icon

/**
 * The gutter icon of one remark marker at its line, with the remark's text as tooltip.
 */
class CortLineGutterIconRenderer(
    private val marker: IntelliJMarker,
    private val document: Document,
    private val project: Project,
) : GutterIconRenderer() {

    private var highlighter: RangeHighlighter? = null

    fun createHighlighter() {
        // Remark lines count from 1, document lines from 0.
        val line = this.marker.position.line - 1
        if (line < 0 || line >= this.document.lineCount) {
            return
        }
        val markupModel = DocumentMarkupModel.forDocument(this.document, this.project, true)
        this.highlighter = markupModel.addLineHighlighter(line, HighlighterLayer.WARNING, null)
        this.highlighter?.gutterIconRenderer = this
    }

    fun releaseHighlighter() {
        this.highlighter?.let { DocumentMarkupModel.forDocument(this.document, this.project, true).removeHighlighter(it) }
        this.highlighter = null
    }

    override fun getIcon(): Icon = ICON

    override fun getTooltipText(): String = ReviewRemark.getFor(this.marker).text

    /**
     * Equality by the marker's identity lets the platform treat two renderers of the same marker
     * as the same icon. hashCode uses the marker's hash so that it stays consistent with this.
     */
    override fun equals(other: Any?): Boolean = other is CortLineGutterIconRenderer && other.marker === this.marker

    override fun hashCode(): Int = this.marker.hashCode()

    companion object {
        private val ICON = IconLoader.getIcon("/icons/comment_add.png", CortLineGutterIconRenderer::class.java)
    }
}
