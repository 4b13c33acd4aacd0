package com.minozo.epwf.wrappers.epwf;

import com.minozo.bosscars.bim.xmlSchema.LECBTNType;
import com.minozo.bosscars.xmlSchema.NotationInquiryResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * This class interfaces to the <NotationInquiryResponse> element of the <NotationInquiryResponse> Xml file and contains more information describe by the Schema.
 * Renames the XmlBeanWrapper class and gives it the functionality of instantiating the specified XmlBean.
 * 
 * @see com.minozo.bosscars.xmlSchema.NotationInquiryResponseDocument
 */
public class NotationInquiryResponseWrapper extends XmlBeanWrapper
{
    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty document that already holds the root element, so the getters can be used
     * right away.
     */
    public NotationInquiryResponseWrapper() {
        super(NotationInquiryResponseDocument.Factory.newInstance());
        this.getResponseDocument().addNewNotationInquiryResponse();
    }

    public NotationInquiryResponseWrapper(NotationInquiryResponseDocument xmlBean) {
        super(xmlBean);
    }

    public NotationInquiryResponseWrapper(String respXml) throws XmlException {
        // Parsing does not check the schema. Malformed XML throws XmlException.
        this(NotationInquiryResponseDocument.Factory.parse(respXml));
    }

    public NotationInquiryResponseDocument getResponseDocument() {
        return (NotationInquiryResponseDocument)this.getXmlBean();
    }

    /**
     * Every getter goes through this, so reading from a document without the root element adds
     * one.
     */
    public NotationInquiryResponseDocument.NotationInquiryResponse getResponse() {
        // Apparently we need to add an element for accessing elements within that section
        if (this.getResponseDocument().getNotationInquiryResponse() == null)
        {
            this.getResponseDocument().addNewNotationInquiryResponse();
        }

        return this.getResponseDocument().getNotationInquiryResponse();
    }
    
    // ------------------------------------------
    // -- Getters for the Response --
    // ------------------------------------------
    public String getFunctionality () {
        return this.getResponse().getFunctionality();
    }

    public LECBTNType getLECBTN () {
        return this.getResponse().getLECBTN();
    }
    public String getRepositioningKey(){
    	return this.getResponse().getRepositioningKey();
    }
    
    /**
     * Returns every NotationInfo entry in document order.
     */
    public List<NotationInquiryResponseDocument.NotationInquiryResponse.NotationInfo> getNotationInfo(){
    	return this.getResponse().getNotationInfoList();
    }
    
    public NotationInquiryResponseDocument.NotationInquiryResponse.ResponseError getResponseError()
    {
        return this.getResponse().getResponseError();
    }
    
    public String getInformationalMessage()
    {
        return this.getResponse().getInformationalMessage();
    }
    

}
