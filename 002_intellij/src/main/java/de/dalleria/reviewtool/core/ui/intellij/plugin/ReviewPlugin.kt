package de.dalleria.reviewtool.core.ui.intellij.plugin

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import de.dalleria.reviewtool.base.ReviewtoolException
import de.dalleria.reviewtool.config.ConfigurationInterpreter
import de.dalleria.reviewtool.core.ui.intellij.IntelliJChangeManager
import de.dalleria.reviewtool.core.ui.intellij.config.CortCredentialManager
import de.dalleria.reviewtool.core.ui.intellij.config.JiraIdeAutoLoginService
import de.dalleria.reviewtool.core.ui.intellij.config.JiraRetryingTicketConnector
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import de.dalleria.reviewtool.core.ui.intellij.model.CortEvent
import de.dalleria.reviewtool.core.ui.intellij.util.observer.Observee
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.CorrectSyntaxDialog
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.EndReviewDialog
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.RemarkMarkers
import de.dalleria.reviewtool.jira.JiraConnector
import de.dalleria.reviewtool.model.EndTransition
import de.dalleria.reviewtool.model.ITicketConnector
import de.dalleria.reviewtool.model.PositionTransformer
import de.dalleria.reviewtool.model.ReviewModeListener
import de.dalleria.reviewtool.model.api.BackgroundJobExecutor
import de.dalleria.reviewtool.model.reflectionExtensions.ReviewStateManagerExtension
import de.dalleria.reviewtool.model.remarks.DummyMarker
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Project service through which the views reach the review state, the Jira connection and the
 * configuration. It tells the mode listeners when a review or fixing starts and ends, and its
 * observers when the configuration was refreshed or a review or fixing ended.
 */
class ReviewPlugin private constructor(val project: Project) : Observee<CortEvent>() {

    private enum class Mode { IDLE, REVIEW, FIXING }

    private var mode = Mode.IDLE
    private val modeListeners = CopyOnWriteArrayList<ReviewModeListener>()

    /**
     * One instance serves as editor listener and as save listener, so a save refreshes the icons
     * of the project whose editors it has seen.
     */
    private val gutterIconUpdater = CortLineGutterIconUpdater()
    private val changeManager = IntelliJChangeManager(this)

    lateinit var ticketConnector: ITicketConnector
        private set
    lateinit var persistence: ReviewStateManagerExtension
        private set

    /** The Jira user of the configuration. */
    var userId: String = ""
        private set

    /** False while the config file could not be read or names no Jira user. */
    var isConfigured = false
        private set

    init {
        BackgroundJobExecutor.setInstance(IntelliJBackgroundJobExecutor(project))
        project.basePath?.let { PositionTransformer.addRoot(File(it)) }
        EditorFactory.getInstance().addEditorFactoryListener(this.gutterIconUpdater, project)
        this.configure()
        JiraIdeAutoLoginService.getInstance(project).startAutomaticLoginIfEnabled()
    }

    /**
     * Builds the ticket connector from the config file and the user's values in the password safe.
     * When that fails, the connector has no config and every Jira call fails.
     */
    private fun configure() {
        val jiraConnector = try {
            val interpreter = ConfigurationInterpreter()
            val configFile = PluginConfigurationManager.getInstance(project).resolveConfigFileLocationOrCreateDefault()
                ?: throw ReviewtoolException("The CoRT config file could not be created.")
            val config = ConfigurationInterpreter.load(configFile)
            val userValues = CortCredentialManager.getInstance(project)
                .retrieveCredentials(interpreter.getUserSpecificParamNames(config))
            interpreter.createTicketConnector(config, userValues.mapValues { it.value.orEmpty() })
        } catch (e: Exception) {
            LOG.warn("Error configuring CoRT.", e)
            null
        }
        this.userId = jiraConnector?.user ?: ""
        this.isConfigured = this.userId.isNotBlank()
        this.ticketConnector = JiraRetryingTicketConnector(project, jiraConnector
                ?: JiraConnector("", "", "", "", "", "", "", "", "", emptyMap(), emptyMap(), emptyMap()))
        this.persistence = ReviewStateManagerExtension(null, this.ticketConnector, null)
        this.persistence.addSaveListener(this.gutterIconUpdater)
    }

    fun reconfigure() {
        this.configure()
        this.notifyObservers(CortEvent.CONFIG_REFRESHED_EVENT)
    }

    fun isCurrentlyReviewing(): Boolean = this.mode == Mode.REVIEW

    fun registerModeListener(listener: ReviewModeListener) {
        this.modeListeners.addIfAbsent(listener)
    }

    /**
     * Registers the listener and tells it the current mode at once.
     */
    fun registerAndNotifyModeListener(listener: ReviewModeListener) {
        this.registerModeListener(listener)
        this.notifyMode(listener)
    }

    private fun notifyMode(listener: ReviewModeListener) {
        when (this.mode) {
            Mode.IDLE -> listener.notifyIdle()
            Mode.REVIEW -> listener.notifyReview(this.persistence, null)
            Mode.FIXING -> listener.notifyFixing(this.persistence)
        }
    }

    private fun switchMode(newMode: Mode) {
        this.mode = newMode
        this.modeListeners.forEach { this.notifyMode(it) }
    }

    /**
     * Moves the ticket into review or fixing, loads its remarks' markers and switches the views.
     */
    fun startReviewOrFixing(ticketKey: String, forReview: Boolean) {
        this.persistence.setTicketKey(ticketKey)
        if (forReview) this.persistence.startReviewing() else this.persistence.startFixing()
        RemarkMarkers.loadRemarks(this.persistence, project)
        this.switchMode(if (forReview) Mode.REVIEW else Mode.FIXING)
    }

    /**
     * A review ends with the transition chosen in the end dialog (cancel keeps reviewing, Pause keeps
     * the ticket's state); a fixing hands the ticket back for review.
     */
    fun endReviewOrFixing() {
        val wasReviewing = this.isCurrentlyReviewing()
        try {
            if (wasReviewing) {
                val reviewData = CorrectSyntaxDialog.getCurrentReviewDataParsed(this.persistence, DummyMarker.FACTORY) ?: return
                val needsFixing = reviewData.reviewRounds.lastOrNull()?.remarks?.any { it.needsFixing() } ?: false
                val preferredType = if (needsFixing) EndTransition.Type.REJECTION else EndTransition.Type.OK
                val typeOfEnd = EndReviewDialog.selectTypeOfEnd(this.persistence, reviewData, preferredType, mutableListOf())
                    ?: return
                this.persistence.changeStateAtReviewEnd(typeOfEnd)
            } else {
                this.persistence.changeStateToReadyForReview()
            }
        } catch (e: ReviewtoolException) {
            Messages.showErrorDialog(project,
                    "Could not reach Jira (authentication required?).\n" + e.message,
                    if (wasReviewing) "Ending review failed" else "Ending fixing failed")
            return
        }
        RemarkMarkers.clearMarkers(project)
        this.switchMode(Mode.IDLE)
        this.notifyObservers(if (wasReviewing) CortEvent.REVIEW_ENDED else CortEvent.FIXING_ENDED)
    }

    companion object {
        private val LOG = Logger.getInstance(ReviewPlugin::class.java)

        fun getInstance(project: Project): ReviewPlugin = project.getService(ReviewPlugin::class.java)
    }
}
