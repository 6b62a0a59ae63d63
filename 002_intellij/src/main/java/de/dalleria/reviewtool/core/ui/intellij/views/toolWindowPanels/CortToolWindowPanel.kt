/*
 * Shows a ticket list for either reviewing or fixing, with a filter combobox and refresh toolbar
 * above it and a ticket detail and actions view below it. During construction the panel registers
 * with the review plugin as an event observer and builds the list, which starts the first
 * background refresh. Each refresh reads the selected filter, asks the plugin's persistence for
 * matching tickets, and replaces the list model contents on the UI thread. Choosing a filter
 * refreshes the list and saves that choice in the plugin configuration, kept separately for review
 * and fixing. A config refresh event reloads the filter choices, and the end of a review or a
 * fixing refreshes the list.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.UiUtils
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.speedSearch.SpeedSearchSupply

import de.dalleria.reviewtool.core.ui.intellij.TicketDetailAndActionsView
import de.dalleria.reviewtool.core.ui.intellij.config.PluginConfigurationManager
import de.dalleria.reviewtool.core.ui.intellij.model.CortEvent
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.util.observer.Observer
import de.dalleria.reviewtool.model.ITicketConnector
import de.dalleria.reviewtool.model.TicketInfo

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.KeyEvent
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListModel
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel

import org.jdesktop.swingx.VerticalLayout

/**
 * The forReview flag selects the review or fixing variant in three places: the filter names, the
 * saved last-used filter, and the persistence query.
 */
class CortToolWindowPanel(private val project: Project, private val forReview: Boolean) : JBPanel<JBPanel<*>>(BorderLayout()),
        Observer<CortEvent> {

    companion object {
        private val LOG = Logger.getInstance(CortToolWindowPanel::class.java)
    }

    private val ticketListModel: DefaultListModel<TicketInfo> = DefaultListModel()
    private val ticketList: JBList<TicketInfo> = TicketList(this.ticketListModel)
    private val reviewFiltersModel = DefaultComboBoxModel<String>()
    private val reviewFilters = ComboBox<String>(reviewFiltersModel)
    private val reviewPlugin: ReviewPlugin = ReviewPlugin.getInstance(this.project)
    private val pluginConfigManager: PluginConfigurationManager = PluginConfigurationManager.getInstance(this.project)
    /**
     * Assigned in init before createTicketList receives it, so the list listeners can already use
     * it.
     */
    private val ticketDetailAndActionsView: TicketDetailAndActionsView

    init {
        // Registration happens before the UI is built, so an event that arrives early can call
        // into the refresh code.
        this.reviewPlugin.register(this)
        this.ticketDetailAndActionsView = TicketDetailAndActionsView(this.project, this.forReview)

        // Speed search matches against id, component and summary concatenated with no separator,
        // so typed text can match across the joint between two fields. The returned supply goes to
        // the cell renderer.
        val speedSearch = ListSpeedSearch.installOn(this.ticketList) { it.id + it.component + it.summaryIncludingParent }
        this.add(this.createTicketList(this.ticketDetailAndActionsView, speedSearch), BorderLayout.CENTER)
        this.add(this.ticketDetailAndActionsView, BorderLayout.SOUTH)
    }

    /**
     * Starts a background task that loads the tickets. The task then clears and refills the model
     * in an invokeLater block, because Swing models must only change on the event thread. The list
     * is replaced as a whole, so if two refreshes overlap, whichever finishes last wins.
     */
    private fun refreshTicketList() {
        val task = object : Task.Backgroundable(this.project, "Ticketliste erfrischen") {
            override fun run(indicator: ProgressIndicator) {
                val tickets = retrieveTickets()

                val application = ApplicationManager.getApplication()
                application.invokeLater {
                    this@CortToolWindowPanel.ticketListModel.clear()
                    this@CortToolWindowPanel.ticketListModel.addAll(tickets)
                }
            }
        }

        val indicator = BackgroundableProcessIndicator(task)
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, indicator)
    }

    private fun createTicketList(
            ticketDetailAndActionsView: TicketDetailAndActionsView,
            speedSearch: SpeedSearchSupply,
    ): JPanel {
        val ret = JPanel(BorderLayout())

        this.ticketList.cellRenderer = TicketListCellRenderer(speedSearch)
        this.ticketList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        // The selected value is null when the selection is cleared, for example by the model clear
        // in a refresh, and that null is passed on to update.
        this.ticketList.addListSelectionListener { ticketDetailAndActionsView.update(this.ticketList.selectedValue) }
        this.ticketList.addMouseListener(TicketListMouseListener(ticketDetailAndActionsView))

        val strokes = arrayOf(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
        // Pressing Enter on the list starts a review or a fixing through the detail view.
        UiUtils.addKeyboardAction(this.ticketList, strokes) { ticketDetailAndActionsView.startReviewOrFixing() }

        val toolBarWithCombobox = JPanel(VerticalLayout())
        toolBarWithCombobox.add(this.createToolbar())
        toolBarWithCombobox.add(this.createTicketFilterCombobox())

        ret.add(toolBarWithCombobox, BorderLayout.NORTH)
        ret.add(JBScrollPane(this.ticketList), BorderLayout.CENTER)
        // The filter combobox was built and filled just above, so this first load already sees an
        // initial filter selection.
        this.refreshTicketList()

        return ret
    }

    private fun createTicketFilterCombobox(): Component {
        val ret = JPanel(BorderLayout())

        // The combobox is filled before its listener is added, so the initial selection neither
        // saves a filter nor triggers a second refresh.
        this.initializeComboboxWithValues(this.reviewPlugin.ticketConnector)
        this.reviewFilters.addActionListener {
            val current = this.pluginConfigManager.current
            val selectedItem = this.reviewFiltersModel.selectedItem
            // A selection that is not a String, such as null when the model is empty, skips both
            // the refresh and the save. The config is still assigned back below.
            if (selectedItem is String) {
                refreshTicketList()
                if (this.forReview) {
                    current.lastUsedReviewFilter = selectedItem
                } else {
                    current.lastUsedFixingFilter = selectedItem
                }
            }
            // Writes the possibly changed config object back through the manager's current
            // property.
            this.pluginConfigManager.current = current
        }

        ret.add(JBLabel("Review-Filter: "), BorderLayout.WEST)
        ret.add(this.reviewFilters, BorderLayout.CENTER)

        return ret
    }

    private fun createToolbar(): JPanel {
        val decorator = ToolbarDecorator.createDecorator(this.ticketList)

        decorator.disableUpDownActions()
        decorator.disableRemoveAction()

        val refreshTicketsAction = object : DumbAwareAction("Ticketliste Erfrischen", "Aktualisiert die Liste der geladenen " +
                "Tickets", AllIcons.Actions.Refresh) {
            override fun actionPerformed(e: AnActionEvent) {
                this@CortToolWindowPanel.refreshTicketList()
            }
        }

        decorator.addExtraAction(refreshTicketsAction)

        return decorator.createPanel()
    }

    /**
     * Reloads the filter names from the connector. If the connector throws, the list ends up empty
     * and nothing is selected.
     */
    private fun initializeComboboxWithValues(ticketConnector: ITicketConnector) {
        this.reviewFiltersModel.removeAllElements()

        // a failing ticket connector results in an empty filter list
        val possibleFilterValues = runCatching {
            if (this.forReview) {
                ticketConnector.filterNamesForReview
            } else {
                ticketConnector.filterNamesForFixing
            }
        }.getOrElse {
            emptyList<String>()
        }
        this.reviewFiltersModel.addAll(possibleFilterValues)

        val currentConfig = pluginConfigManager.current
        val toCheck = if (this.forReview) currentConfig.lastUsedReviewFilter else currentConfig.lastUsedFixingFilter

        if (toCheck != null) {
            // Restores the last-used filter only if it is still offered. For example, if "Mine"
            // was saved but the connector now offers ["Open", "Done"], "Open" gets selected
            // instead.
            val filterValue = possibleFilterValues.firstOrNull { toCheck == it }
            if (filterValue != null) {
                this.reviewFiltersModel.selectedItem = filterValue
                return
            } else {
                this.selectFirstFilterValue()
            }
        } else {
            this.selectFirstFilterValue()
        }
    }

    private fun selectFirstFilterValue() {
        // With an empty model, nothing is selected, and retrieveTickets then returns an empty
        // list.
        if (this.reviewFiltersModel.size < 1) {
            return
        }

        this.reviewFiltersModel.selectedItem = this.reviewFiltersModel.getElementAt(0)
    }

    /**
     * Runs on the background task's thread. It returns an empty list when the plugin is not
     * configured or no filter is selected.
     */
    private fun retrieveTickets(): List<TicketInfo> {
        if (!this.reviewPlugin.isConfigured) {
            LOG.debug("can't refresh tickets because CoRT is not configured.")
            return emptyList<TicketInfo>()
        }

        LOG.debug("refreshing tickets...")

        val persistence = this.reviewPlugin.persistence
        // The filter is read from the combobox model at the moment the background task runs, not
        // when the refresh was requested. With no filter selected the list is emptied.
        val selectedItem = this.reviewFiltersModel.selectedItem as? String ?: return emptyList<TicketInfo>()
        return persistence.getTicketsForFilter(selectedItem, this.forReview)
    }

    /**
     * Any event value not listed here is ignored by this panel.
     */
    override fun handleEvent(event: CortEvent) {
        when (event) {
            CortEvent.CONFIG_REFRESHED_EVENT -> this.reinitGuiAfterConfigChanged()
            CortEvent.REVIEW_ENDED, CortEvent.FIXING_ENDED -> this.refreshTicketList()
        }
    }

    /**
     * Tells the detail view about the config change, then rebuilds the filter choices from the
     * plugin's current ticket connector. The list is not refreshed directly here.
     */
    private fun reinitGuiAfterConfigChanged() {
        this.ticketDetailAndActionsView.configChanged()
        this.initializeComboboxWithValues(this.reviewPlugin.ticketConnector)
    }

}
