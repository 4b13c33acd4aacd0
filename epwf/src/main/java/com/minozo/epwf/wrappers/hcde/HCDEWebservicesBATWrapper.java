/*
 * Wraps an XMLBeans batch header document and maps the fields of its BAT element (sequence, count,
 * type, status, environment code, three times, the transaction list and the response) to named
 * accessors. getBatch adds an empty BAT element when the document lacks one, and every field
 * accessor goes through it. The sequence number and transaction count setters pass their value
 * straight to the bean. The other setters return early on null input, and also on an empty string
 * or empty array where they check for it, so those setters cannot clear a stored value.
 */
package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.BATDocument;
import com.minozo.hcde.xmlSchema.RESDocument;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/***
 * wrapper class which wraps the <Batch Header (BAT)>
 */
public class HCDEWebservicesBATWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * Load options built once in the static block and shared by all instances, used only when
     * parsing XML text.
     */
    private static XmlOptions options = null;
    static {
        // Set the namespaces
        HashMap<String, String> namespaceMap = new HashMap<String, String>();
        // Treats elements with no namespace as part of the batch schema namespace, so unqualified
        // batch XML still loads into the BATDocument types.
        namespaceMap.put("", "http://www.minozo.com/XMLSchema");
        // Enable using no namespace declared
        options = new XmlOptions();
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
    }

    /**
     * empty constructor
     */
    public HCDEWebservicesBATWrapper() {
        super(BATDocument.Factory.newInstance());
        // Adds the root BAT element, so a new wrapper already holds an empty batch.
        getBatchDocument().addNewBAT();
    }

    /**
     * constructor
     *
     * @param xmlBean
     */
    public HCDEWebservicesBATWrapper(BATDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * construct a wrapper from xml definition
     *
     * @param reqXml
     * @throws XmlException
     */
    public HCDEWebservicesBATWrapper(String reqXml) throws XmlException {
        this(BATDocument.Factory.parse(reqXml, options));
    }

    public BATDocument getBatchDocument() {
        // The cast holds because every constructor hands a BATDocument to the superclass.
        return (BATDocument) this.getXmlBean();
    }

    public BATDocument.BAT getBatch() {
        // A bean passed in may lack the BAT element; creating one here keeps the field accessors
        // off null.
        if (getBatchDocument().getBAT() == null) {
            getBatchDocument().setBAT(BATDocument.BAT.Factory.newInstance());
        }
        return getBatchDocument().getBAT();
    }

    public void setBatch(BATDocument.BAT batch) {
        // A null argument is ignored, leaving the current BAT in place.
        if (batch == null) return;
        getBatchDocument().setBAT(batch);
    }

    public String getSequenceNumber() {
        return getBatch().getSEQ();
    }

    public void setSequenceNumber(String sequenceNum) {
        // No null or empty check here, unlike the type and status setters; the value goes to the
        // bean unchanged.
        getBatch().setSEQ(sequenceNum);
    }

    public String getTransactionCount() {
        return getBatch().getCNT();
    }

    public void setTransactionCount(String transactionCount) {
        // The count is a plain string from the caller; nothing here derives it from the
        // transaction array.
        getBatch().setCNT(transactionCount);
    }

    public String getBatchType() {
        return getBatch().getBTP();
    }

    public void setBatchType(String batchType) {
        if (MiscUtils.isStringNullOrEmpty(batchType)) return;
        getBatch().setBTP(batchType);
    }

    public String getBatchStatus() {
        return getBatch().getBST();
    }

    public void setBatchStatus(String batchStatus) {
        if (MiscUtils.isStringNullOrEmpty(batchStatus)) return;
        getBatch().setBST(batchStatus);
    }

    public String getEnvironmentCode() {
        return getBatch().getECD();
    }

    public void setEnvironmentCode(String environmentCode) {
        if (MiscUtils.isStringNullOrEmpty(environmentCode)) return;
        getBatch().setECD(environmentCode);
    }

    public TRXDocument.TRX[] getTransactionInfo() {
        return getBatch().getTRXArray();
    }

    public void setTransactionInfo(TRXDocument.TRX[] transactionInfo) {
        // A null or zero-length array returns early, so this setter cannot empty an existing
        // transaction list.
        if (transactionInfo == null || transactionInfo.length <= 0) return;
        // Replaces the whole TRX list: three stored entries and a two-entry argument leave two.
        getBatch().setTRXArray(transactionInfo);
    }

    public Calendar getReceivedTime() {
        return getBatch().getRTM();
    }

    public void setReceivedTime(Calendar receivedTime) {
        // Null is ignored, so an existing received time is kept.
        if (receivedTime == null) return;
        getBatch().setRTM(receivedTime);
    }

    public Calendar getBatStartTime() {
        return getBatch().getSTM();
    }

    public void setBatStartTime(Calendar stratTime) {
        if (stratTime == null) return;
        getBatch().setSTM(stratTime);
    }

    public Calendar getEndTime() {
        return getBatch().getETM();
    }

    public void setEndTime(Calendar endTime) {
        if (endTime == null) return;
        getBatch().setETM(endTime);
    }

    public RESDocument.RES getResponse() {
        // Returns the RES element as stored; unlike getBatch, nothing is created when it is
        // absent.
        return getBatch().getRES();
    }

    public void setResponse(RESDocument.RES response) {
        if (response == null) return;
        getBatch().setRES(response);
    }
}
