package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.application.ApplicationManager

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter

/**
 * Listens to load events of the dialog browser to keep the URL display up to date.
 */
internal class ManualLoginDialogLoadHandler(
    private val dialog: JiraIdeAutoLoginService.ManualLoginDialog,
) : CefLoadHandlerAdapter() {
    /**
     * Subframe loads are skipped so the label shows only the top-level page URL.
     */
    override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {
        if (browser == null || frame == null || !frame.isMain) {
            return
        }

        val loadedUrl = browser.url ?: return
        // invokeLater moves the label update from the browser callback onto the event dispatch
        // thread.
        ApplicationManager.getApplication().invokeLater {
            this.dialog.updateCurrentUrlLabel(loadedUrl)
        }
    }
}
