/*
 * Clears the manual login dialog's browser session cookies in a cancellable background task, then
 * reloads the Jira login start page. run waits for the browser session and stores in resetOk
 * whether the service's reset reported success. All three completion callbacks re-enable the
 * dialog's reset and use-cookie buttons. Unless the dialog is disposed, onSuccess reloads the page
 * and reports full or partial success, and onThrowable shows the error.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

internal class ResetSessionTask(
    private val service: JiraIdeAutoLoginService,
    private val dialog: JiraIdeAutoLoginService.ManualLoginDialog,
    project: Project,
) : Task.Backgroundable(project, "CoRT Reset Jira Browser Session", true) {
    /**
     * onSuccess runs only after run returns normally, so by then this holds the service's answer.
     */
    private var resetOk: Boolean = false

    override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = true
        indicator.text = "Clearing browser session cookies"
        this.service.waitForCefSession(indicator)
        this.resetOk = this.service.resetBrowserSession(this.dialog.browser, this.dialog.config)
    }

    override fun onSuccess() {
        this.dialog.resetSessionButton.isEnabled = true
        this.dialog.useSessionCookieAction.isEnabled = true
        if (this.dialog.isDisposed) {
            return
        }

        // Reloads even when some cookies remain, so the user can still continue with a manual
        // login.
        this.dialog.loadJiraLoginStartPage()
        if (!this.resetOk) {
            Messages.showWarningDialog(
                this.project,
                "Some cookies could not be deleted. Jira was reloaded anyway, please continue with a manual login if needed.",
                "CoRT Manual Jira Login",
            )
        } else {
            Messages.showInfoMessage(
                this.project,
                "Browser session has been reset. Jira login page is loading.",
                "CoRT Manual Jira Login",
            )
        }
    }

    override fun onCancel() {
        this.dialog.resetSessionButton.isEnabled = true
        this.dialog.useSessionCookieAction.isEnabled = true
    }

    override fun onThrowable(error: Throwable) {
        this.dialog.resetSessionButton.isEnabled = true
        this.dialog.useSessionCookieAction.isEnabled = true
        if (this.dialog.isDisposed) {
            return
        }

        Messages.showErrorDialog(
            this.project,
            error.message ?: "Failed to reset browser session.",
            "CoRT Manual Jira Login",
        )
    }
}
