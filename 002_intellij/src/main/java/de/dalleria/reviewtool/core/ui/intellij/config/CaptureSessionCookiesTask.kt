/*
 * Reads the manual login dialog's browser session cookies in a cancellable background task and
 * reports the outcome. run works off the UI thread: it waits for the embedded browser session,
 * asks the login service to use the dialog's cookies and stores the LoginResult in result. The
 * task framework then calls onSuccess, onCancel or onThrowable. Each of these re-enables the
 * dialog's two buttons, and onSuccess and onThrowable also show a message unless the dialog is
 * disposed. A Success result also closes the dialog with the OK exit code.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages

internal class CaptureSessionCookiesTask(
    private val service: JiraIdeAutoLoginService,
    private val dialog: JiraIdeAutoLoginService.ManualLoginDialog,
    project: Project,
) : Task.Backgroundable(project, "CoRT Use Jira Session Cookie", true) {
    /**
     * Starts as Canceled, so onSuccess sees a defined value even when run returns at the early
     * cancel check.
     */
    private var result: JiraIdeAutoLoginService.LoginResult = JiraIdeAutoLoginService.LoginResult.Canceled

    override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = true
        indicator.text = "Reading Jira session cookies"
        if (indicator.isCanceled) {
            this.result = JiraIdeAutoLoginService.LoginResult.Canceled

            return
        }

        this.service.waitForCefSession(indicator)
        this.result = this.service.useSessionCookies(this.dialog.browser, this.dialog.config)
        // Checked again after the service calls, so a cancel requested while they ran replaces
        // whatever result they returned.
        if (indicator.isCanceled) {
            this.result = JiraIdeAutoLoginService.LoginResult.Canceled
        }
    }

    override fun onSuccess() {
        // The buttons are re-enabled before the disposed check, so they are restored even when no
        // message is shown.
        this.dialog.useSessionCookieAction.isEnabled = true
        this.dialog.resetSessionButton.isEnabled = true
        if (this.dialog.isDisposed) {
            return
        }

        when (val finalResult = this.result) {
            is JiraIdeAutoLoginService.LoginResult.Success -> {
                Messages.showInfoMessage(
                    this.project,
                    finalResult.message,
                    "CoRT Manual Jira Login",
                )
                // The dialog can be disposed while the modal message is open, so it is checked
                // again before closing.
                if (!this.dialog.isDisposed) {
                    this.dialog.close(DialogWrapper.OK_EXIT_CODE)
                }
            }

            is JiraIdeAutoLoginService.LoginResult.Failed -> Messages.showErrorDialog(
                this.project,
                finalResult.message,
                "CoRT Manual Jira Login",
            )

            JiraIdeAutoLoginService.LoginResult.Canceled -> Messages.showInfoMessage(
                this.project,
                "Using the Jira session cookie was canceled.",
                "CoRT Manual Jira Login",
            )
        }
    }

    override fun onCancel() {
        this.dialog.useSessionCookieAction.isEnabled = true
        this.dialog.resetSessionButton.isEnabled = true
    }

    override fun onThrowable(error: Throwable) {
        this.dialog.useSessionCookieAction.isEnabled = true
        this.dialog.resetSessionButton.isEnabled = true
        if (this.dialog.isDisposed) {
            return
        }

        Messages.showErrorDialog(
            this.project,
            error.message ?: "Failed to read Jira session cookies.",
            "CoRT Manual Jira Login",
        )
    }
}
