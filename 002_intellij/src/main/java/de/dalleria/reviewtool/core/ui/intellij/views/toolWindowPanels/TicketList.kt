package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.ui.components.JBList
import de.dalleria.reviewtool.model.TicketInfo
import javax.swing.ListModel

/**
 * The list of tickets of the selected filter.
 */
class TicketList(model: ListModel<TicketInfo>) : JBList<TicketInfo>(model)
