// Stand-in for the DOCS intake service (REST, XML), which can't be had here: a DOCSIntakeSvcRequest
// posted under /docs is acknowledged (TranStatus ACK) with its header carried back; one that names no
// account (BTN or billing account number) is refused (F) with an error. The host's listener serves it.
package com.minozo.docs;

import java.util.Collections;

import org.apache.xmlbeans.XmlOptions;

import com.minozo.docs.xmlSchema.DOCSIntakeSvcRequestDocument;
import com.minozo.docs.xmlSchema.DOCSIntakeSvcResponseDocument;

public final class DocsIntakeService {

    private DocsIntakeService() {
    }

    public static String answer(String request) throws Exception {
        DOCSIntakeSvcRequestDocument.DOCSIntakeSvcRequest in = DOCSIntakeSvcRequestDocument.Factory.parse(request,
                new XmlOptions().setLoadSubstituteNamespaces(Collections.singletonMap("", "http://www.minozo.com/XMLSchema")))
                .getDOCSIntakeSvcRequest();
        DOCSIntakeSvcResponseDocument document = DOCSIntakeSvcResponseDocument.Factory.newInstance();
        DOCSIntakeSvcResponseDocument.DOCSIntakeSvcResponse out = document.addNewDOCSIntakeSvcResponse();
        if (in.isSetARTISHeader()) {
            out.setARTISHeader(in.getARTISHeader());
        }
        if (in.isSetBTN() || (in.getBillingAcctNumber() != null && in.getBillingAcctNumber().length() > 0)) {
            out.setTranStatus("ACK");
        } else {
            out.setTranStatus("F");
            out.addNewHostErrorList().addNewErrorList().setErrorCode("DOCS001");
            out.getHostErrorList().getErrorListArray(0).setErrorMessage("No BTN or billing account number");
        }
        return document.xmlText();
    }
}
