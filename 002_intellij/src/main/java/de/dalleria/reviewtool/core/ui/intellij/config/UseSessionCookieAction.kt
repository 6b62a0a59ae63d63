/*
 * Dialog button action that only starts the dialog's background capture of session cookies when
 * pressed.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.ui.DialogWrapper

import java.awt.event.ActionEvent

internal class UseSessionCookieAction(
    private val dialog: JiraIdeAutoLoginService.ManualLoginDialog,
) : DialogWrapper.DialogWrapperAction("Use session cookie") {
    override fun doAction(e: ActionEvent?) {
        this.dialog.captureSessionCookiesInBackground()
    }
}
