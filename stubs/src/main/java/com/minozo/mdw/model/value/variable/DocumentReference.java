// Stand-in for the workflow framework's document reference: the id of a document the host keeps
// (table HOST_DOCUMENT, see com.minozo.mdw.host.HostRecords).
package com.minozo.mdw.model.value.variable;

import java.io.Serializable;

public class DocumentReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long documentId;
    private final String server;

    public DocumentReference(Long documentId, String server) {
        this.documentId = documentId;
        this.server = server;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public String toString() {
        return "DOCUMENT:" + documentId + (server == null ? "" : "@" + server);
    }
}
