/*
 * Wraps another ITicketConnector and sends every call except getLinkSettings through
 * executeWithReauthRetry. The delegate may throw a ReviewtoolException whose cause chain holds a
 * JSON ParseException, which is read as Jira having answered with non-JSON content. In that case
 * the helper asks JiraIdeAutoLoginService to reset cookies and log in again, and after a
 * successful login it runs the same operation once more. Other exceptions, and re-logins that fail
 * or are canceled, rethrow the original exception. The companion function is public, so callers
 * holding only a Project can use the same retry.
 */
package de.dalleria.reviewtool.core.ui.intellij.config

import com.eclipsesource.json.ParseException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

import de.dalleria.reviewtool.base.ReviewtoolException
import de.dalleria.reviewtool.model.EndTransition
import de.dalleria.reviewtool.model.ITicketConnector
import de.dalleria.reviewtool.model.ITicketData
import de.dalleria.reviewtool.model.TicketInfo
import de.dalleria.reviewtool.model.TicketLinkSettings

class JiraRetryingTicketConnector(
    private val project: Project,
    val delegateConnector: ITicketConnector,
) : ITicketConnector {
    override fun getFilterNamesForReview(): Set<String> {
        return this.executeWithReauthRetry(
            "getFilterNamesForReview",
        ) { this.delegateConnector.getFilterNamesForReview() }
    }

    override fun getFilterNamesForFixing(): Set<String> {
        return this.executeWithReauthRetry(
            "getFilterNamesForFixing",
        ) { this.delegateConnector.getFilterNamesForFixing() }
    }

    override fun getTicketsForFilter(filterName: String): List<TicketInfo> {
        return this.executeWithReauthRetry("getTicketsForFilter") { this.delegateConnector.getTicketsForFilter(filterName) }
    }

    override fun saveReviewData(ticketId: String, data: String) {
        this.executeWithReauthRetry("saveReviewData") { this.delegateConnector.saveReviewData(ticketId, data) }
    }

    override fun loadTicket(ticketId: String): ITicketData? {
        return this.executeWithReauthRetry("loadTicket") { this.delegateConnector.loadTicket(ticketId) }
    }

    override fun startReviewing(ticketId: String) {
        this.executeWithReauthRetry("startReviewing") { this.delegateConnector.startReviewing(ticketId) }
    }

    override fun startFixing(ticketId: String) {
        this.executeWithReauthRetry("startFixing") { this.delegateConnector.startFixing(ticketId) }
    }

    override fun changeStateToReadyForReview(ticketId: String) {
        this.executeWithReauthRetry("changeStateToReadyForReview") { this.delegateConnector.changeStateToReadyForReview(ticketId) }
    }

    override fun getPossibleTransitionsForReviewEnd(ticketId: String): List<EndTransition> {
        return this.executeWithReauthRetry(
            "getPossibleTransitionsForReviewEnd",
        ) { this.delegateConnector.getPossibleTransitionsForReviewEnd(ticketId) }
    }

    override fun changeStateAtReviewEnd(ticketId: String, transition: EndTransition) {
        this.executeWithReauthRetry(
            "changeStateAtReviewEnd",
        ) { this.delegateConnector.changeStateAtReviewEnd(ticketId, transition) }
    }

    /**
     * Calls the delegate directly, without the re-login retry.
     */
    override fun getLinkSettings(): TicketLinkSettings {
        return this.delegateConnector.getLinkSettings()
    }

    private fun <T> executeWithReauthRetry(operationName: String, operation: () -> T): T {
        return executeWithReauthRetry(this.project, operationName, operation)
    }

    companion object {
        private val LOG = Logger.getInstance(JiraRetryingTicketConnector::class.java)

        /**
         * Retries at most once: the second operation() call sits outside the try, so anything it
         * throws, another parse failure included, propagates unchanged. The re-login runs
         * synchronously on the calling thread before the retry.
         */
        fun <T> executeWithReauthRetry(project: Project, operationName: String, operation: () -> T): T {
            try {
                return operation()
            } catch (e: ReviewtoolException) {
                if (!hasParseExceptionCause(e)) {
                    throw e
                }

                LOG.warn("Jira operation '$operationName' returned non-JSON data. Resetting cookies and retrying login.", e)
                val loginService = JiraIdeAutoLoginService.getInstance(project)
                val retryResult = loginService.retryAutomaticLoginAfterCookieReset()
                return when (retryResult) {
                    is JiraIdeAutoLoginService.LoginResult.Success -> operation()
                    is JiraIdeAutoLoginService.LoginResult.Failed -> {
                        // The login failure's cause is attached as suppressed, so the rethrown
                        // Jira error also shows why the re-login failed.
                        retryResult.cause?.let { e.addSuppressed(it) }
                        throw e
                    }
                    JiraIdeAutoLoginService.LoginResult.Canceled -> throw e
                }
            }
        }

        private fun hasParseExceptionCause(error: Throwable): Boolean {
            // Walks error, its cause, that cause's cause and so on until null. For example, a
            // ReviewtoolException wrapping an IOException that wraps a ParseException matches.
            return generateSequence(error) { it.cause }.any { it is ParseException }
        }
    }
}
