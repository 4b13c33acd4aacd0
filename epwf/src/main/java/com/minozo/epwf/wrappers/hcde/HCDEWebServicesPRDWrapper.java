/*
 * Holds a processor response details XML document built with XMLBeans and exposes the four text
 * fields of its PRD element through named getters and setters. An instance starts from an empty
 * document, from a supplied bean, or from XML text parsed with the shared load options. Every
 * field accessor goes through getProcessorResponseDetails, which adds an empty PRD element first
 * if the document has none. The setters skip null or empty input, so they cannot clear a field
 * that already holds a value.
 */
package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.PRDDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/***
 * wrapper class which wraps the <Processor Response Details (PRD)>
 */
public class HCDEWebServicesPRDWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Load options built once in the static block and shared by all instances; only the string
     * constructor uses them.
     */
    private static XmlOptions options = null;
    static {
        // Set the namespaces
        HashMap<String, String> namespaceMap = new HashMap<String, String>();
        // Maps the empty namespace to the schema namespace, so XML sent without a namespace
        // declaration still loads into the generated PRD types.
        namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");
        // Enable using no namespace declared
        options = new XmlOptions();
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
    }

    /**
     * empty constructor
     */
    public HCDEWebServicesPRDWrapper() {
        super(PRDDocument.Factory.newInstance());
        // Adds the root PRD element at once, so a new wrapper already holds an empty PRD.
        getProcessorResponseDetailsDocument().addNewPRD();
    }

    private PRDDocument getProcessorResponseDetailsDocument() {
        // The cast holds because every constructor hands a PRDDocument to the superclass.
        return (PRDDocument) this.getXmlBean();
    }

    /**
     * constructor
     *
     * @param xmlBean
     */
    public HCDEWebServicesPRDWrapper(PRDDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * construct a wrapper from xml definition
     *
     * @param reqXml
     * @throws XmlException
     */
    public HCDEWebServicesPRDWrapper(String reqXml) throws XmlException {
        // Parses with the shared options; malformed text throws XmlException before any wrapper
        // exists.
        this(PRDDocument.Factory.parse(reqXml, options));
    }

    public PRDDocument.PRD getProcessorResponseDetails() {
        // A bean passed in may lack the PRD element; creating one here keeps the field accessors
        // from working on null.
        if (getProcessorResponseDetailsDocument().getPRD() == null) {
            getProcessorResponseDetailsDocument().setPRD(PRDDocument.PRD.Factory.newInstance());
        }
        return getProcessorResponseDetailsDocument().getPRD();
    }

    public void setProcessorResponseDetails(PRDDocument.PRD procRespDet) {
        // A null argument is ignored and the current PRD stays in place.
        if (procRespDet == null) return;
        getProcessorResponseDetailsDocument().setPRD(procRespDet);
    }

    public String getPaymentProcessor() {
        return getProcessorResponseDetails().getPPR();
    }

    public void setPaymentProcessor(String PaymentProc) {
        // Null or empty values are skipped, so an existing processor value stays as it is.
        if (MiscUtils.isStringNullOrEmpty(PaymentProc)) return;
        getProcessorResponseDetails().setPPR(PaymentProc);
    }

    public String getProcessorRespCode() {
        return getProcessorResponseDetails().getPRC();
    }

    public void setgetProcessorRespCode(String ProcRespCd) {
        if (MiscUtils.isStringNullOrEmpty(ProcRespCd)) return;
        getProcessorResponseDetails().setPRC(ProcRespCd);
    }

    public String getProcessorRespMess() {
        return getProcessorResponseDetails().getPRM();
    }

    public void setgetProcessorRespMess(String ProcRespMess) {
        if (MiscUtils.isStringNullOrEmpty(ProcRespMess)) return;
        getProcessorResponseDetails().setPRM(ProcRespMess);
    }

    public String getProcessorConfNum() {
        return getProcessorResponseDetails().getPCN();
    }

    public void setgetProcessorConfNum(String ProcConfNum) {
        if (MiscUtils.isStringNullOrEmpty(ProcConfNum)) return;
        getProcessorResponseDetails().setPCN(ProcConfNum);
    }
}
