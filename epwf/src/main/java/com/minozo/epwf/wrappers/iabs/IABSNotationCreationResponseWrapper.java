/*
 * Holds an XMLBeans notation creation response document and maps its top-level fields to getters
 * and setters, alongside an error message field the caller can set and read. An instance comes
 * from an empty document, a supplied bean, XML text or a file. Unlike the request wrapper,
 * getResponse does not create the root response element when it is absent. The no-argument
 * constructor adds that element, but for a bean passed in without it getResponse returns null, and
 * the field accessors cannot be used.
 */
package com.minozo.epwf.wrappers.iabs;

import com.minozo.iabs.bim.xmlSchema.ARTISInfoObjectDocument;
import com.minozo.iabs.bim.xmlSchema.MessageStatusDocument;
import com.minozo.iabs.xmlSchema.IABSNotationCreationResponseDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.io.File;
import java.util.List;

import org.apache.xmlbeans.XmlException;

/***
 * Wraps the IABS Notation Creation Response object
 */
public class IABSNotationCreationResponseWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;
    /**
     * Nothing in this class fills this in; it holds only what setResponseWrapperErrorMessage
     * stores, and starts as null.
     */
    private String responseWrapperErrorMessage = null;

    /**
     * returns the error message if any that occurs while processing
     * IABSNotationCreation response
     *
     * @return
     */
    public String getResponseWrapperErrorMessage() {
        return responseWrapperErrorMessage;
    }

    /**
     * sets the error message if any that occurs while processing the
     * IABSNotationCreation response
     *
     * @param errorMessage
     */
    public void setResponseWrapperErrorMessage(String errorMessage) {
        this.responseWrapperErrorMessage = errorMessage;
    }

    /**
     * empty constructor
     */
    public IABSNotationCreationResponseWrapper() {
        super(IABSNotationCreationResponseDocument.Factory.newInstance());
        // Adds the root response element, which getResponse relies on because it creates nothing
        // itself.
        getResponseDocument().addNewIABSNotationCreationResponse();
    }

    public IABSNotationCreationResponseWrapper(IABSNotationCreationResponseDocument xmlBean) {
        // The bean is used as given; if it has no root response element, the field accessors below
        // have nothing to work on.
        super(xmlBean);
    }

    /**
     * construct a wrapper from xml definition
     *
     * @param respXml
     * @throws XmlException
     */
    public IABSNotationCreationResponseWrapper(String respXml) throws XmlException {
        // Parses without load options, so no namespace substitution takes place; malformed text
        // throws XmlException.
        this(IABSNotationCreationResponseDocument.Factory.parse(respXml));
    }

    /**
     * construct a wrapper from xml file
     *
     * @param respXml
     * @throws Exception
     */
    public IABSNotationCreationResponseWrapper(File respXml) throws Exception {
        // Reads and parses the file; read and parse errors both surface through the declared
        // Exception.
        this(IABSNotationCreationResponseDocument.Factory.parse(respXml));
    }

    public IABSNotationCreationResponseDocument getResponseDocument() {
        // The cast holds because every constructor hands this document type to the superclass.
        return (IABSNotationCreationResponseDocument) this.getXmlBean();
    }

    public IABSNotationCreationResponseDocument.IABSNotationCreationResponse getResponse() {
        // Returns null when the document has no root response element; every getter and setter
        // below calls this first.
        return getResponseDocument().getIABSNotationCreationResponse();
    }

    public String getRequestId() {
        return getResponse().getRequestId();
    }

    public MessageStatusDocument.MessageStatus getMessageStatus() {
        return getResponse().getMessageStatus();
    }

    public ARTISInfoObjectDocument.ARTISInfoObject getARTISInfoObject() {
        return getResponse().getARTISInfoObject();
    }

    public List<IABSNotationCreationResponseDocument.IABSNotationCreationResponse.IABSNotationCreationResponseData> getIABSNotationCreationResponseData() {
        // Returns the bean's live list view, so edits to the list go into the document.
        return getResponse().getIABSNotationCreationResponseDataList();
    }

    public String getApplicationModule() {
        return getResponse().getApplicationModule();
    }

    public String getXmlModule() {
        return getResponse().getXmlModule();
    }

    public void setRequestId(String requestId) {
        getResponse().setRequestId(requestId);
    }

    public void setMessageStatus(MessageStatusDocument.MessageStatus messageStatus) {
        getResponse().setMessageStatus(messageStatus);
    }

    public void setARTISInfoObject(ARTISInfoObjectDocument.ARTISInfoObject artisInfoObject) {
        getResponse().setARTISInfoObject(artisInfoObject);
    }

    public void setIABSNotationCreationResponseDataArray(
            IABSNotationCreationResponseDocument.IABSNotationCreationResponse.IABSNotationCreationResponseData[] iabsResData) {
        // Replaces all existing response data entries with the array; there is no null or empty
        // check here, unlike the hcde setters.
        getResponse().setIABSNotationCreationResponseDataArray(iabsResData);
    }

    public void setApplicationModule(String appModule) {
        getResponse().setApplicationModule(appModule);
    }

    public void setXmlModule(String xmlModule) {
        getResponse().setXmlModule(xmlModule);
    }
}
