// The host's part, in place of the workflow framework's documents: what document variables refer to. Each new
// or changed document is kept in the host's records (HOST_DOCUMENT, see HostRecords.saveDocument) and, as the
// object it is, in memory for the life of the program; a document that is only in the records (e.g. one that an
// earlier run kept) is read back as what it was: a document of type String (or StringDocument) as its text, an
// object as itself, other XML as an XmlObject.
package com.minozo.mdw.host;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.model.StringDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;

public final class Documents {

    /** The start of a serialized object's Base64 text (the stream's magic number and version). */
    private static final String SERIALIZED = "rO0AB";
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

    public static void update(DocumentReference ref, Object document) throws MDWException {
        HostRecords.updateDocument(ref.getDocumentId(), document);
        documents.put(ref.getDocumentId(), document);
    }

    /** The document, or null when no document has that id. */
    public static Object get(DocumentReference ref) throws MDWException {
        if (ref == null || ref.getDocumentId() == null) {
            return null;
        }
        Object document = documents.get(ref.getDocumentId());
        if (document == null) {
            String[] kept = HostRecords.document(ref.getDocumentId());
            if (kept != null) {
                document = read(kept[0], kept[1]);
                documents.put(ref.getDocumentId(), document);
            }
        }
        return document;
    }

    private static Object read(String type, String text) {
        try {
            if (String.class.getName().equals(type) || StringDocument.class.getName().equals(type)) {
                return text;
            } else if (text.startsWith(SERIALIZED)) {
                return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))).readObject();
            }
            return text.trim().startsWith("<") ? XmlDocuments.parse(text) : text;
        } catch (Exception e) {
            return text;
        }
    }
}
