/*
 * Wraps an XMLBeans treatment-data inquiry request document so callers can build it empty, from a
 * parsed bean or from XML text, then read and set its fields. Every field accessor goes through
 * getRequest, which adds the root request element when it is absent, so setters work on any
 * document. validate checks the document against its schema and, on failure, stores the joined
 * error messages that getRequestWrapperErrorMessage returns, so that message is only meaningful
 * after validate has run.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument.TreatmentDataInqRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XcashTreatmentDataInqRequestWrapper extends XmlBeanWrapper 
{
    
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(XcashCashInquiryRequestWrapper.class);
    /**
     * Holds the comma-joined schema errors from the last failed validate; it stays null until a
     * validation fails, and a later successful validate leaves it unchanged.
     */
    private String requestWrapperErrorMessage = null;

    /**
     * @return the requestWrapperErrorMessage
     */
    public String getRequestWrapperErrorMessage() {
        return requestWrapperErrorMessage;
    }


    /**
     * @param requestWrapperErrorMessage the requestWrapperErrorMessage to set
     */
    public void setRequestWrapperErrorMessage(String requestWrapperErrorMessage) {
        this.requestWrapperErrorMessage = requestWrapperErrorMessage;
    }

    public XcashTreatmentDataInqRequestWrapper() 
    {
        super(TreatmentDataInqRequestDocument.Factory.newInstance());
        // The root element is added right after the empty document is created, so getRequest finds
        // it without having to create it.
        getRequestDocument().addNewTreatmentDataInqRequest();
    }
    
    public XcashTreatmentDataInqRequestWrapper( TreatmentDataInqRequestDocument xmlBean ) 
    {
        super(xmlBean);
    }
    
    public XcashTreatmentDataInqRequestWrapper(String reqXml) throws XmlException 
    {
        // Malformed text raises XmlException here; schema rules are checked only when validate
        // runs.
        this(TreatmentDataInqRequestDocument.Factory.parse(reqXml));
    }

    public TreatmentDataInqRequestDocument getRequestDocument() 
    {
        return (TreatmentDataInqRequestDocument) getXmlBean();
    }

    public TreatmentDataInqRequest getRequest() 
    {
        // Adds the root request element when it is missing, as in a parsed document without it, so
        // the accessors below never dereference null.
        if( getRequestDocument().getTreatmentDataInqRequest() == null)
        {
            getRequestDocument().addNewTreatmentDataInqRequest();
        }
        return getRequestDocument().getTreatmentDataInqRequest();
    }
    
    public boolean validate()
    {
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();
        // With the listener set, validate collects every schema error into errorList instead of
        // only returning false.
        xmlOptions.setErrorListener(errorList);
        if (!getRequestDocument().validate(xmlOptions))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0;i < errorList.size();i++)
            {
                XmlError error = errorList.get(i);
                logger.info("TreatmentDataInqRequestWrapper Validation Error["+i+"]="+error.getMessage());
                // Commas go only between messages, so errors A and B become the message A,B.
                if( sb.length() > 0 )
                    sb.append(",");
                sb.append(error.getMessage());
            }
            setRequestWrapperErrorMessage( sb.toString());
            return false;
        }
        return true;
    }
    
    public CRISInqRequest getCRISInqRequest() 
    {
        return this.getRequest().getCRISInqRequest();
    }

    public void setCRISInqRequest(CRISInqRequest crisInqRequest) 
    {
        this.getRequest().setCRISInqRequest(crisInqRequest);
    }

    /**
     * Returns null both when the element is absent and when its value comes back empty, so callers
     * need only one null check; otherwise it returns a new String holding the value.
     */
    public String getBillingAcctId() {
        if( this.getRequest().getBillingAcctId() != null){
            String billacctId = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(this.getRequest().getBillingAcctId()));
            if( !(billacctId.equals("")))
                return new String(billacctId);
        }
        return null;
    }

    public void setBillingAcctId(String billingAccntId) {
        this.getRequest().setBillingAcctId(billingAccntId);

    }

    public Integer getElementQty() {
        return this.getRequest().getElementQty();
    }

    public void setElementQty(int elementQty) {
        this.getRequest().setElementQty(elementQty);
    }

    public List<com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData> getAttributeDataList() {
        return this.getRequest().getAttributeDataList();
    }
    
    public void setAttributeDataList(List<com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqRequestDocument.TreatmentDataInqRequest.AttributeData> attributeDataList) {
        // The zero-length array only fixes the element type; toArray allocates an array sized to
        // the list, so a list of three entries becomes a three-element array that replaces all
        // existing AttributeData elements.
        TreatmentDataInqRequest.AttributeData[] arrayAttributeData = new TreatmentDataInqRequest.AttributeData[0];
        arrayAttributeData = attributeDataList.toArray(arrayAttributeData);
        this.getRequest().setAttributeDataArray(arrayAttributeData);
    }
    
}
