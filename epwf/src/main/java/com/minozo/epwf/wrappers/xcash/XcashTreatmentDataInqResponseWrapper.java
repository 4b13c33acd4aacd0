/*
 * Wraps an XMLBeans treatment-data inquiry response document, built empty, from a parsed bean or
 * from XML text, and exposes its response status and response data through getResponse. Only the
 * no-argument constructor adds the root response element; getResponse never creates it, so the
 * status and data accessors rely on a parsed document already containing that element.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.ResponseStatusDocument.ResponseStatus;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument.TreatmentDataInqResponse;
import com.minozo.xcashcashsvcs.xmlSchema.TreatmentDataInqResponseDocument.TreatmentDataInqResponse.ResponseData;

import org.apache.xmlbeans.XmlException;

public class XcashTreatmentDataInqResponseWrapper extends XmlBeanWrapper 
{
    private static final long serialVersionUID = 1L;

    public XcashTreatmentDataInqResponseWrapper() 
    {
        super(TreatmentDataInqResponseDocument.Factory.newInstance());
        getResponseDocument().addNewTreatmentDataInqResponse();
    }
    
    public XcashTreatmentDataInqResponseWrapper( TreatmentDataInqResponseDocument xmlBean ) 
    {
        super(xmlBean);
    }
    
    public XcashTreatmentDataInqResponseWrapper(String respXml) throws XmlException 
    {
        // XmlException is thrown for text that cannot be parsed; no schema validation happens
        // here.
        this(TreatmentDataInqResponseDocument.Factory.parse(respXml));
    }

    public TreatmentDataInqResponseDocument getResponseDocument() 
    {
        return (TreatmentDataInqResponseDocument) getXmlBean();
    }

    public TreatmentDataInqResponse getResponse() 
    {
        // Returns null when the document has no root response element, since nothing is added
        // here.
        return getResponseDocument().getTreatmentDataInqResponse();
    }

    public ResponseStatus getResponseStatus() {
        return this.getResponse().getResponseStatus();
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.getResponse().setResponseStatus(responseStatus);
    }

    public ResponseData getResponseData() {
        return this.getResponse().getResponseData();
    }

    public void setResponseData(ResponseData responseData) {
        // Replaces any existing response data element with the given one.
        this.getResponse().setResponseData(responseData);
    }
}
