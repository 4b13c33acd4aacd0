// The host's part, in place of the workflow framework's document table: the documents that document
// variables refer to, kept in memory for the life of the program.
package com.minozo.mdw.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.minozo.mdw.model.value.variable.DocumentReference;

public final class Documents {

    private static final AtomicLong lastId = new AtomicLong();
    private static final Map<Long, Object> documents = new ConcurrentHashMap<Long, Object>();

    private Documents() {
    }

    /** Stores the document (an XmlObject, a DOM Document, a String or an object) under a new id. */
    public static DocumentReference create(Object document) {
        Long id = Long.valueOf(lastId.incrementAndGet());
        documents.put(id, document);
        return new DocumentReference(id, null);
    }

    public static void update(DocumentReference ref, Object document) {
        documents.put(ref.getDocumentId(), document);
    }

    /** The document, or null when no document has that id. */
    public static Object get(DocumentReference ref) {
        return ref == null || ref.getDocumentId() == null ? null : documents.get(ref.getDocumentId());
    }
}
