package de.dalleria.reviewtool.core.ui.intellij.model

import com.intellij.openapi.project.Project

import de.dalleria.reviewtool.model.remarks.IReviewMarker
import de.dalleria.reviewtool.model.remarks.Position

/**
 *  IntelliJMarkers do not have an UI, instead position can be anything representable by
 *  a text position (file and line only at the moment).
 */
class IntelliJMarker(
        val position: Position,
        private val project: Project) : IReviewMarker {
    /**
     * Null until setMessage is called.
     */
    private var message: String? = null
    /**
     * All attribute values are kept as strings. Integers are stored via toString, so setting 42
     * and reading it back yields "42".
     */
    private val attributes = mutableMapOf<String, String>()


    override fun delete() {
        // Goes through the project registry so the marker's gutter renderer is released as well.
        IntelliJMarkers.getInstance(project).deleteMarker(this)
    }

    override fun setMessage(newText: String) {
        message = newText
    }


    override fun getMessage(): String? {
        return message
    }


    override fun setAttribute(attributeName: String, value: Int) {
        attributes[attributeName] = value.toString()
    }


    override fun setAttribute(attributeName: String, value: String) {
        attributes[attributeName] = value
    }

    override fun getAttribute(attributeName: String, defaultValue: String): String {
        return attributes[attributeName] ?: defaultValue
    }

    // todo why can't we just delete a marker?
    override fun setLineNumber(line: Int) {
        println("$line" + "eeeeeeeeeeeeeeeee" )
    }

    override fun setSeverityInfo() {
        println("setting severity to info")
    }

    override fun setSeverityWarning() {
        println("setting severity to warning")
    }

}
