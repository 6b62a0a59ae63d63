/*
 * Shows the review remarks of a fixing session in a tool window as a tree of categories, remarks
 * and their follow-up comments. notifyFixing stores the state manager, subscribes to saves, parses
 * the current review data and builds the tree. Each onSave parses the saved text and rebuilds the
 * tree, and notifyIdle empties it. Double-clicking a remark opens its file at the marker's line,
 * and right-clicking a remark offers actions that mark it fixed, rejected or unclear.
 */
package de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.JBMenuItem
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil

import de.dalleria.reviewtool.base.Logger
import de.dalleria.reviewtool.core.ui.intellij.model.IntelliJMarkers
import de.dalleria.reviewtool.core.ui.intellij.plugin.ReviewPlugin
import de.dalleria.reviewtool.core.ui.intellij.views.dialogs.CorrectSyntaxDialog
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CategoryForTree
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CategoryItem
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CortMutableTreeNode
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.CortTreeCellRenderer
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.MarkRemarkFixedAction
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.MarkRemarkFixedNoCommentAction
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.MarkRemarkUnclearAction
import de.dalleria.reviewtool.core.ui.intellij.views.toolWindowPanels.fixing.MarkRemarkWontFixAction
import de.dalleria.reviewtool.model.IReviewDataSaveListener
import de.dalleria.reviewtool.model.ReviewModeListener
import de.dalleria.reviewtool.model.ReviewStateManager
import de.dalleria.reviewtool.model.changestructure.ToursInReview
import de.dalleria.reviewtool.model.remarks.DummyMarker
import de.dalleria.reviewtool.model.remarks.ReviewData
import de.dalleria.reviewtool.model.remarks.ReviewRemark
import de.dalleria.reviewtool.model.remarks.ReviewRemarkException

import java.awt.BorderLayout
import java.awt.datatransfer.StringSelection
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.EnumSet

import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class CurrentlyFixingToolWindowPanel(project: Project) : JPanel(), ReviewModeListener, IReviewDataSaveListener {

    /**
     * Stays null until notifyFixing sets it; the copy button and onSave read it with safe calls,
     * so before that point they copy nothing or parse with an empty reviewer map.
     */
    private var reviewStateManager: ReviewStateManager? = null
    private val currentReviewInfoLabel = JBLabel()

    /**
     * The root itself is hidden (see the init block), so categories appear as the top-level rows.
     */
    private val rootNode: DefaultMutableTreeNode = DefaultMutableTreeNode()
    /**
     * Nodes are added to rootNode directly, not through this model, so every rebuild must end with
     * treeModel.reload() before the tree shows it.
     */
    private val treeModel: DefaultTreeModel = DefaultTreeModel(rootNode)
    private val tree: Tree = Tree(treeModel)

    init {
        // The panel registers itself with the plugin as soon as it is built, so the notify
        // callbacks below arrive from then on.
        ReviewPlugin.getInstance(project).registerModeListener(this)
        val buttonPanel = JPanel()
        buttonPanel.layout = BoxLayout(buttonPanel, BoxLayout.LINE_AXIS)
        layout = BorderLayout()

        buttonPanel.add(currentReviewInfoLabel)

        val endReviewButton = JButton("Fixing beenden")
        endReviewButton.addActionListener { ReviewPlugin.getInstance(project).endReviewOrFixing() }
        buttonPanel.add(endReviewButton)

        val copyButton = JButton("Ticketnummer kopieren")
        copyButton.addActionListener {
            // Copies only when a session has set the manager and both the ticket data and its id
            // are non-null; otherwise the click does nothing.
            this.reviewStateManager?.currentTicketData?.id?.let {
                CopyPasteManager.getInstance().setContents(StringSelection(it))
            }
        }
        buttonPanel.add(copyButton)

        add(buttonPanel, BorderLayout.NORTH)

        tree.isRootVisible = false
        tree.addMouseListener(object  : MouseAdapter() {
            // Some platforms (X11) give the popup trigger on press, others on release.
            override fun mousePressed(e: MouseEvent) = mouseReleased(e)

            override fun mouseReleased(e: MouseEvent) {
                if (e.isPopupTrigger) {
                    // Only rows holding a ReviewRemark get a menu; category rows, follow-up rows
                    // and empty space return early.
                    val reviewRemark = getReviewRemarkIfExists(e) ?: return
                    JBPopupMenu.showByEvent(e, setupContextMenu(reviewRemark, project))
                }
            }

            override fun mouseClicked(e: MouseEvent) {
                // Exactly two clicks jump; a single click only selects, and a third click in the
                // same burst has clickCount 3 and is ignored.
                if (e.clickCount == 2) {
                    val reviewRemark = getReviewRemarkIfExists(e) ?: return
                    jumpToRemarkIfPossible(project, reviewRemark)
                }
            }

            /** Returns the review remark for the event, if any.
             * */
            private fun getReviewRemarkIfExists(e: MouseEvent): ReviewRemark? {
                // Null when the click lands below or beside the last row.
                val path = tree.getPathForLocation(e.x, e.y) ?: return null
                return ((path.lastPathComponent as? CortMutableTreeNode)?.userObject) as? ReviewRemark
            }
        })
        tree.cellRenderer = CortTreeCellRenderer()
        TreeUIHelper.getInstance().installTreeSpeedSearch(tree)
        add(JBScrollPane(tree), BorderLayout.CENTER)
    }

    private fun jumpToRemarkIfPossible(project: Project, reviewRemark: ReviewRemark) {
        // Each lookup below returns silently on failure: no marker for the remark, no short file
        // name, or no indexed file with that name.
        val marker = IntelliJMarkers.getInstance(project).findMarkerFor(reviewRemark) ?: return
        val fileEditorManager = FileEditorManager.getInstance(project)

        val fileName = marker.position.shortFileName ?: return
        // Matches by name alone in everythingScope, so if several files share the name, whichever
        // the index returns first is opened.
        val virtualFile = FilenameIndex.getVirtualFilesByName(fileName, GlobalSearchScope.everythingScope(project))
                          .firstOrNull() ?: return
        fileEditorManager.openTextEditor(
                OpenFileDescriptor(project, virtualFile, marker.position.line - 1, -1), true)
    }

    /**
     * A new menu is built for each popup, and every action is bound to the remark that was
     * right-clicked.
     */
    private fun setupContextMenu(reviewRemark: ReviewRemark, project: Project): JBPopupMenu {
        val jbPopupMenu = JBPopupMenu()

        val markRemarkAsFixedSimple = JBMenuItem("Mark remark as fixed")
        markRemarkAsFixedSimple.addActionListener(MarkRemarkFixedNoCommentAction(reviewRemark, project))
        jbPopupMenu.add(markRemarkAsFixedSimple)

        val markRemarkAsFixedComplex = JBMenuItem("Mark remark as fixed and add a comment ...")
        markRemarkAsFixedComplex.addActionListener(MarkRemarkFixedAction(reviewRemark, project))
        jbPopupMenu.add(markRemarkAsFixedComplex)

        val markRemarkAsWontFix = JBMenuItem("Mark remark as rejected ...")
        markRemarkAsWontFix.addActionListener(MarkRemarkWontFixAction(reviewRemark, project))
        jbPopupMenu.add(markRemarkAsWontFix)

        val markRemarkUnclear = JBMenuItem("Mark remark as unclear ...")
        markRemarkUnclear.addActionListener(MarkRemarkUnclearAction(reviewRemark, project))
        jbPopupMenu.add(markRemarkUnclear)

        return jbPopupMenu
    }

    override fun notifyFixing(mgr: ReviewStateManager) {
        reviewStateManager = mgr
        mgr.addSaveListener(this)
        val reviewData: ReviewData =
                CorrectSyntaxDialog.getCurrentReviewDataParsed(mgr, DummyMarker.FACTORY)
            ?:
            TODO("implement error-handling")

        currentReviewInfoLabel.text = "Aktuelles Fixing: ${mgr.currentTicketData.id}"

        setupLayout(reviewData)
    }

    /**
     * Rebuilds from scratch: old children are cleared, categories come in the order
     * getTopLevelCategories gives, each category picks its own remarks, and follow-up comments
     * become a third level under their remark.
     */
    private fun setupLayout(data: ReviewData) {
        rootNode.removeAllChildren()
        val categories = getTopLevelCategories(data)
        for (category in categories) {
            val categoryNode = CortMutableTreeNode(category)
            rootNode.add(categoryNode)
            val relevantRemarks = category.getRelevantRemarks(data)
            for (reviewRemark in relevantRemarks) {
                val remarkNode = CortMutableTreeNode(reviewRemark)
                categoryNode.add(remarkNode)
                for (followUpComment in reviewRemark.followUpComments) {
                    remarkNode.add(CortMutableTreeNode(followUpComment))
                }
            }
        }
        // The nodes are changed directly rather than through the model, so the model must be
        // reloaded before the tree shows the new structure. The reload is queued with invokeLater,
        // and the tree is expanded after it, since the reload collapses it.
        ApplicationManager.getApplication().invokeLater {
            treeModel.reload()
            TreeUtil.expandAll(tree)
        }
    }

    private fun getTopLevelCategories(remarks: ReviewData): List<CategoryItem> {
        // The EnumSet holds each category at most once and iterates in the enum's declaration
        // order, so the tree order does not depend on the order of the remarks.
        val categories = EnumSet.noneOf(CategoryForTree::class.java)
        val reviewRounds = remarks.reviewRounds
        for (i in reviewRounds.indices) {
            // Only the newest round counts as relevant: with three rounds, indices 0 and 1 are
            // classified as not relevant and only index 2 as relevant. With no rounds the list is
            // empty and the tree stays blank.
            val relevant = i == reviewRounds.size - 1
            for (reviewRemark in reviewRounds[i].remarks) {
                categories.add(CategoryItem.classify(reviewRemark, relevant))
            }
        }
        return categories.map { CategoryItem(it) }
    }

    override fun notifyReview(manager: ReviewStateManager?, toursInReview: ToursInReview?) {
    }

    /**
     * Unlike setupLayout, this reloads at once on the calling thread.
     */
    override fun notifyIdle() {
        rootNode.removeAllChildren()
        treeModel.reload()
    }

    /**
     * Called with the newly saved review text; it is parsed again so the tree reflects edits such
     * as remarks newly marked as fixed.
     */
    override fun onSave(newData: String?) {
        try {
            // With no manager set, an empty reviewer map is passed instead.
            val reviewData = ReviewData.parse(this.reviewStateManager?.reviewersForRounds ?: mapOf(),
                                                       DummyMarker.FACTORY, newData)
            setupLayout(reviewData)
        } catch (e: ReviewRemarkException) {
            // A parse failure is only logged, so the tree keeps showing the last data that parsed.
            Logger.warn("changed remarks could not be parsed", e)
        }
    }
}
