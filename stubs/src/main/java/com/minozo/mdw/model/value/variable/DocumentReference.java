// Stand-in for the workflow framework's DocumentReference: the value of a document variable, the id of a stored document (host program, not rebuilt).
package com.minozo.mdw.model.value.variable;

import java.io.Serializable;

public class DocumentReference implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Long documentId;

    /** @param server the server that holds the document; this host has one, so it is not kept */
    public DocumentReference(Long documentId, String server) {
        this.documentId = documentId;
    }

    public Long getDocumentId() {
        return documentId;
    }

    @Override
    public String toString() {
        return "DOCUMENT:" + documentId;
    }
}
