package de.dalleria.reviewtool.core.ui.intellij.plugin

import com.intellij.openapi.progress.ProgressIndicator
import de.dalleria.reviewtool.model.api.ICortProgressMonitor

/**
 * The core's progress monitor over an IntelliJ progress indicator.
 */
class IntelliJProgressMonitor(private val indicator: ProgressIndicator) : ICortProgressMonitor {

    override fun isCanceled(): Boolean = this.indicator.isCanceled
}
