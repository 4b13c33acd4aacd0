// The host's part, in place of the workflow framework's documents: what document variables refer to. Each new
// document is kept in the host's records (HOST_DOCUMENT, as text) and, as the object it is, in memory for the
// life of the program; a document that is only in the records (e.g. one an event handler kept) is read back
// from its text, as an XmlObject when it is XML.
package com.minozo.mdw.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.model.value.variable.DocumentReference;

public final class Documents {

    private static final Map<Long, Object> documents = new ConcurrentHashMap<Long, Object>();

    private Documents() {
    }

    /** Keeps the document (an XmlObject, a DOM Document, a String or an object) under a new id. */
    public static DocumentReference create(String documentType, Object document, String ownerType, Long ownerId,
            String masterRequestId) throws MDWException {
        Long id = HostRecords.saveDocument(documentType, document, ownerType, ownerId, masterRequestId);
        documents.put(id, document);
        return new DocumentReference(id, null);
    }

    public static void update(DocumentReference ref, Object document) {
        documents.put(ref.getDocumentId(), document);
    }

    /** The document, or null when no document has that id. */
    public static Object get(DocumentReference ref) throws MDWException {
        if (ref == null || ref.getDocumentId() == null) {
            return null;
        }
        Object document = documents.get(ref.getDocumentId());
        if (document == null) {
            String text = HostRecords.document(ref.getDocumentId());
            if (text != null) {
                try {
                    document = text.trim().startsWith("<") ? XmlDocuments.parse(text) : text;
                } catch (Exception e) {
                    document = text;
                }
                documents.put(ref.getDocumentId(), document);
            }
        }
        return document;
    }
}
