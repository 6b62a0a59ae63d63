// Stand-in for the IntelliJ Platform: the document of each file, loaded from the file on first request.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<VirtualFile, Document> documents = new HashMap<>();
    private final Map<Document, VirtualFile> files = new IdentityHashMap<>();

    private FileDocumentManager() {
    }

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /** The file of the document, or null for a document without one. */
    public synchronized VirtualFile getFile(Document document) {
        return this.files.get(document);
    }

    /** The file's document, loaded from its text on the first request; null for a file that is not readable text. */
    public synchronized Document getDocument(VirtualFile file) {
        Document document = this.documents.get(file);
        if (document == null) {
            try {
                document = new Document(Files.readString(file.toNioPath()));
            } catch (IOException e) {
                return null;
            }
            this.documents.put(file, document);
            this.files.put(document, file);
        }
        return document;
    }
}
