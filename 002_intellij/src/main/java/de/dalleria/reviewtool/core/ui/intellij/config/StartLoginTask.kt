/*
 * Runs JiraIdeAutoLoginService.performLogin in a cancellable background task and passes the
 * outcome on according to the trigger. With a TEST trigger, the optional callback receives the
 * result, Canceled, or a Failed built from the thrown error. With any other trigger, success is
 * silent here, while cancellation and errors raise the service's auto-login failure notification,
 * and errors are also logged. onFinished clears the service's loginInProgress flag after every
 * outcome.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

internal class StartLoginTask(
    taskTitle: String,
    private val service: JiraIdeAutoLoginService,
    private val trigger: JiraIdeAutoLoginService.LoginTrigger,
    private val callback: ((JiraIdeAutoLoginService.LoginResult) -> Unit)?,
    project: Project,
) : Task.Backgroundable(project, taskTitle, true) {
    /**
     * Starts as Canceled; run overwrites it before onSuccess reads it.
     */
    private var result: JiraIdeAutoLoginService.LoginResult = JiraIdeAutoLoginService.LoginResult.Canceled

    override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = true
        indicator.text = "Preparing Jira login"
        this.result = this.service.performLogin(indicator)
    }

    override fun onSuccess() {
        if (this.trigger == JiraIdeAutoLoginService.LoginTrigger.TEST) {
            this.callback?.invoke(this.result)
        }
    }

    override fun onCancel() {
        if (this.trigger == JiraIdeAutoLoginService.LoginTrigger.TEST) {
            this.callback?.invoke(JiraIdeAutoLoginService.LoginResult.Canceled)
        } else {
            this.service.showAutoLoginFailedNotification("Automatic Jira login was canceled.")
        }
    }

    override fun onThrowable(error: Throwable) {
        // Falls back to a generic message when the throwable has none, so the callback and the
        // notification always get text.
        val failed =
            JiraIdeAutoLoginService.LoginResult.Failed(
                error.message ?: "Jira login failed.",
                error,
            )

        if (this.trigger == JiraIdeAutoLoginService.LoginTrigger.TEST) {
            this.callback?.invoke(failed)
        } else {
            JiraIdeAutoLoginService.LOG.warn("Automatic Jira login failed: ${error.message}", error)
            this.service.showAutoLoginFailedNotification(failed.message)
        }
    }

    override fun onFinished() {
        this.service.loginInProgress.set(false)
    }
}
