/*
 * Wraps a PMT XMLBeans document and reads or writes its child values through named accessors.
 * Every accessor goes through getPaymentDetails, which adds an empty PMT element when the document
 * has none, so even a read can change the document. Each string setter ignores null or empty input
 * and keeps the earlier value, so none of them can clear a field.
 */
package com.minozo.epwf.wrappers.hcde;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.HashMap;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class HCDEWebServicesPMTWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;
    /**
     * Built once in the static block and shared by every parse done through the string
     * constructor.
     */
    private static XmlOptions options = null;

    static {
        // Loads elements written without a namespace as if they belonged to the schema namespace,
        // so unqualified request XML still parses into PMT types.
        HashMap<String, String> namespaceMap = new HashMap<String, String>();
        namespaceMap.put("", "http://www.ibm.com/xmlns/prod/ps/f1/schema/");

        options = new XmlOptions();
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
    };

    public HCDEWebServicesPMTWrapper() {
        // Adds the PMT element immediately, so a new wrapper starts with an empty PMT ready to
        // fill.
        super(PMTDocument.Factory.newInstance());
        getPaymentDetailsDocument().addNewPMT();
    }

    private PMTDocument getPaymentDetailsDocument() {
        // Casts the bean held by the base class; every constructor in this class stores a
        // PMTDocument there.
        return (PMTDocument) getXmlBean();
    }

    public HCDEWebServicesPMTWrapper(PMTDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * @param reqXml
     *            request XML
     * @throws XmlException
     */
    public HCDEWebServicesPMTWrapper(String reqXml) throws XmlException {
        // Parse failures surface as XmlException, and no wrapper is built for bad input.
        this(PMTDocument.Factory.parse(reqXml, options));
    }

    public PMTDocument.PMT getPaymentDetails() {
        // Creates and attaches an empty PMT when it is missing, then re-reads it, so callers
        // always get the attached element and never null.
        if (getPaymentDetailsDocument().getPMT() == null) {
            getPaymentDetailsDocument()
                    .setPMT(PMTDocument.PMT.Factory.newInstance());
        }
        return getPaymentDetailsDocument().getPMT();
    }

    /**
     * @param paymentDet
     *            the paymentDetails to set
     */
    public void setPaymentDetails(PMTDocument.PMT paymentDet) {
        // A null argument is ignored, keeping the current PMT in place.
        if (paymentDet == null) {
            return;
        }
        getPaymentDetailsDocument().setPMT(paymentDet);
    }

    public String getPaymentAmount() {
        return getPaymentDetails().getAMT();
    }

    public void setPaymentAmount(String PaymentAmount) {
        // Null or empty amounts return early and keep the earlier AMT; the same guard applies to
        // every setter below.
        if (MiscUtils.isStringNullOrEmpty(PaymentAmount)) {
            return;
        }
        getPaymentDetails().setAMT(PaymentAmount);
    }

    public String getPaymentAction() {
        return getPaymentDetails().getPAC();
    }

    public void setPaymentAction(String PaymentAction) {
        if (MiscUtils.isStringNullOrEmpty(PaymentAction)) {
            return;
        }
        getPaymentDetails().setPAC(PaymentAction);
    }

    public String getCurrency() {
        return getPaymentDetails().getCUR();
    }

    public void setCurrency(String currency) {
        if (MiscUtils.isStringNullOrEmpty(currency)) {
            return;
        }
        getPaymentDetails().setCUR(currency);
    }

    public String getPaymentID() {
        return getPaymentDetails().getPID();
    }

    public void setPaymentID(String paymentID) {
        if (MiscUtils.isStringNullOrEmpty(paymentID)) {
            return;
        }
        getPaymentDetails().setPID(paymentID);
    }

    public String getOrderNum() {
        return getPaymentDetails().getORD();
    }

    public void setOrderNum(String orderNum) {
        if (MiscUtils.isStringNullOrEmpty(orderNum)) {
            return;
        }
        getPaymentDetails().setORD(orderNum);
    }

    public String getSorcePayNum() {
        return getPaymentDetails().getSPI();
    }

    public void setSorcePayNum(String sourcePayNum) {
        if (MiscUtils.isStringNullOrEmpty(sourcePayNum)) {
            return;
        }
        getPaymentDetails().setSPI(sourcePayNum);
    }

    public String getRefundId() {
        return getPaymentDetails().getRID();
    }

    public void setRefundId(String refundId) {
        if (MiscUtils.isStringNullOrEmpty(refundId)) {
            return;
        }
        getPaymentDetails().setRID(refundId);
    }
}
