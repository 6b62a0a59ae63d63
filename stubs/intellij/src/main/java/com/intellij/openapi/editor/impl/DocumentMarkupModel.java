// Stand-in for the IntelliJ Platform: the markup model of each document.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public final class DocumentMarkupModel {
    private static final Map<Document, MarkupModel> MODELS = new WeakHashMap<>();

    private DocumentMarkupModel() {
    }

    /** The document's markup model; made when missing if create is set, else null. */
    public static synchronized MarkupModel forDocument(Document document, Project project, boolean create) {
        MarkupModel model = MODELS.get(document);
        if (model == null && create) {
            model = new MarkupModel(document);
            MODELS.put(document, model);
        }
        return model;
    }
}
