// Stand-in for the IntelliJ Platform's Kotlin UI DSL: builds a grid panel of rows whose bindings apply on OK.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBTextArea
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.Vector
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.ListCellRenderer
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** The panel the DSL builds: a label column, then the cells of each row. [apply] writes the bound values back. */
class DialogPanel internal constructor() : JPanel(GridBagLayout()) {
    internal val appliers = mutableListOf<() -> Unit>()
    private var minimumWidth = 0

    /** The component of the cell marked [Cell.focused]. */
    var preferredFocusedComponent: JComponent? = null
        internal set

    fun apply() = appliers.forEach { it() }

    fun withMinimumWidth(width: Int): DialogPanel {
        minimumWidth = width
        return this
    }

    override fun getPreferredSize(): Dimension = super.getPreferredSize().also { it.width = maxOf(it.width, minimumWidth) }
}

/** Builds a [DialogPanel]: each row of the [init] block is a line of the grid. */
fun panel(init: Panel.() -> Unit): DialogPanel {
    val result = DialogPanel()
    Panel().apply(init).rows.forEachIndexed { y, row ->
        val constraints = GridBagConstraints().apply {
            gridx = 0
            gridy = y
            insets = Insets(4, 4, 4, 4)
            anchor = GridBagConstraints.NORTHWEST
            weighty = if (row.resizable) 1.0 else 0.0
        }
        row.label?.let { result.add(JLabel(it), constraints.clone()) }
        row.cells.forEachIndexed { x, cell ->
            constraints.gridx = x + 1
            constraints.gridwidth = if (x == row.cells.lastIndex) GridBagConstraints.REMAINDER else 1
            constraints.weightx = if (cell.resizable) 1.0 else 0.0
            constraints.fill = if (cell.fill) GridBagConstraints.BOTH else GridBagConstraints.NONE
            result.add(if (cell.component is JTextArea) JScrollPane(cell.component) else cell.component, constraints.clone())
            result.appliers += cell.appliers
            if (cell.focus) result.preferredFocusedComponent = cell.component
        }
    }
    return result
}

class Panel internal constructor() {
    internal val rows = mutableListOf<Row>()

    fun row(label: String? = null, init: Row.() -> Unit): Row = Row(label).also {
        rows += it
        it.init()
    }
}

class Row internal constructor(internal val label: String?) {
    internal val cells = mutableListOf<Cell<*>>()
    internal var resizable = false

    /** The row takes the height the panel has to spare. */
    fun resizableRow(): Row {
        resizable = true
        return this
    }

    fun label(text: String): Cell<JLabel> = cell(JLabel(text))

    fun textArea(): Cell<JBTextArea> = cell(JBTextArea().apply { columns = 40; rows = 3 })

    fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> =
        cell(ComboBox(model).apply { if (renderer != null) setRenderer(renderer) })

    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> =
        comboBox(DefaultComboBoxModel(Vector(items)), renderer)

    private fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells += it }
}

class Cell<T : JComponent> internal constructor(val component: T) {
    internal val appliers = mutableListOf<() -> Unit>()
    internal var resizable = false
    internal var fill = false
    internal var focus = false

    /** The cell's column takes the width the panel has to spare. */
    fun resizableColumn(): Cell<T> {
        resizable = true
        return this
    }

    fun align(align: Align): Cell<T> {
        fill = align == Align.FILL
        return this
    }

    /** The dialog focuses this cell's component when it opens. */
    fun focused(): Cell<T> {
        focus = true
        return this
    }
}

enum class Align { FILL }

/** A value the panel reads when it is built and writes on apply. */
interface MutableProperty<T> {
    fun get(): T
    fun set(value: T)
}

/** A nullable view of the property; writing null leaves the property as it is. */
fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
    override fun get(): T? = this@toNullableProperty.get()
    override fun set(value: T?) {
        if (value != null) this@toNullableProperty.set(value)
    }
}

fun <T : JTextComponent> Cell<T>.bindText(property: KMutableProperty0<String>): Cell<T> {
    component.text = property.get()
    appliers += { property.set(component.text) }
    return this
}

@Suppress("UNCHECKED_CAST")
fun <T, C : ComboBox<T>> Cell<C>.bindItem(property: MutableProperty<T?>): Cell<C> {
    component.selectedItem = property.get()
    appliers += { property.set(component.selectedItem as T?) }
    return this
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> {
    component.rows = rows
    return this
}

fun <T : JComponent> Cell<T>.applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
}
