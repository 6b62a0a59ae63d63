// Stand-in for the IntelliJ Platform: speed search on a list.
package com.intellij.ui;

import com.intellij.ui.speedSearch.SpeedSearchSupply;

import java.util.function.Function;
import javax.swing.JList;
import javax.swing.ListModel;

public class ListSpeedSearch<T> extends SpeedSearchSupply {
    private final JList<T> list;
    private final Function<? super T, String> textOf;

    private ListSpeedSearch(JList<T> list, Function<? super T, String> textOf) {
        super(list);
        this.list = list;
        this.textOf = textOf;
    }

    /** Typing into the list selects the first element whose text (by textOf) holds what was typed. */
    public static <T> ListSpeedSearch<T> installOn(JList<T> list, Function<? super T, String> textOf) {
        return new ListSpeedSearch<>(list, textOf);
    }

    @Override
    protected void selectFirstMatch() {
        ListModel<T> model = this.list.getModel();
        for (int index = 0; index < model.getSize(); index++) {
            if (this.matches(this.textOf.apply(model.getElementAt(index)))) {
                this.list.setSelectedIndex(index);
                this.list.ensureIndexIsVisible(index);
                return;
            }
        }
    }
}
