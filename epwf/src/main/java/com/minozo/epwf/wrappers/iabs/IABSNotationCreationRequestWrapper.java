/*
 * Holds an XMLBeans notation creation request document and exposes its top-level fields through
 * getters and setters, plus a schema check to run before the request is sent. getRequest adds the
 * root request element if the document lacks it, and every field accessor goes through it.
 * validate collects every schema error, logs each one, and stores them joined by commas in an
 * error message field that callers read back after a false result. That message stays until a
 * later failed validate or the setter replaces it; a passing validate leaves it unchanged.
 */
package com.minozo.epwf.wrappers.iabs;

import com.minozo.iabs.bim.xmlSchema.AuthenticationInfoT;
import com.minozo.iabs.bim.xmlSchema.IdentificationT;
import com.minozo.iabs.xmlSchema.IABSNotationCreationRequestDocument;
import com.minozo.iabs.xmlSchema.NotationKeyDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/***
 * Creates the IABS Notation Creation Request object
 */
public class IABSNotationCreationRequestWrapper extends XmlBeanWrapper {
    private static final long serialVersionUID = 1L;
    /**
     * Class-wide logger, used here for each validation error.
     */
    private static Log logger = LogFactory.getLog(IABSNotationCreationRequestWrapper.class);
    /**
     * Holds the comma-joined errors from the last failed validate call; it is null until then and
     * a later successful validate does not reset it.
     */
    private String requestWrapperErrorMessage = null;

    /**
     * returns the error message if any that occurs while processing
     * IABSNotationCreation request
     *
     * @return
     */
    public String getRequestWrapperErrorMessage() {
        return requestWrapperErrorMessage;
    }

    /**
     * sets the error message if any that occurs while processing the
     * IABSNotationCreation request
     *
     * @param errorMessage
     */
    public void setRequestWrapperErrorMessage(String errorMessage) {
        this.requestWrapperErrorMessage = errorMessage;
    }

    /**
     * empty constructor
     */
    public IABSNotationCreationRequestWrapper() {
        super(IABSNotationCreationRequestDocument.Factory.newInstance());
        // Adds the root request element, so a new wrapper already holds an empty request.
        getRequestDocument().addNewIABSNotationCreationRequest();
    }

    public IABSNotationCreationRequestWrapper(IABSNotationCreationRequestDocument xmlBean) {
        super(xmlBean);
    }

    /**
     * construct a wrapper from xml definition
     *
     * @param reqXml
     * @throws XmlException
     */
    public IABSNotationCreationRequestWrapper(String reqXml) throws XmlException {
        // No load options are passed here, unlike the hcde wrappers, so no namespace substitution
        // takes place while parsing.
        this(IABSNotationCreationRequestDocument.Factory.parse(reqXml));
    }

    /**
     * construct a wrapper from xml file
     *
     * @param reqXml
     * @throws Exception
     */
    public IABSNotationCreationRequestWrapper(File reqXml) throws Exception {
        // Reads and parses the file; read and parse errors both surface through the declared
        // Exception.
        this(IABSNotationCreationRequestDocument.Factory.parse(reqXml));
    }

    public IABSNotationCreationRequestDocument getRequestDocument() {
        // The cast holds because every constructor hands this document type to the superclass.
        return (IABSNotationCreationRequestDocument) this.getXmlBean();
    }

    public IABSNotationCreationRequestDocument.IABSNotationCreationRequest getRequest() {
        // A bean passed in may lack the root element; adding one here keeps the accessors below
        // off null.
        if (getRequestDocument().getIABSNotationCreationRequest() == null) {
            getRequestDocument().addNewIABSNotationCreationRequest();
        }
        return getRequestDocument().getIABSNotationCreationRequest();
    }


    /***
     * Method to validate the request created before sending the request out
     *
     * @return
     */
    public boolean validate() {
        // The error listener fills errorList with each schema violation that validation finds, and
        // the loop below turns them into the message.
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();
        xmlOptions.setErrorListener(errorList);

        if (!getRequestDocument().validate(xmlOptions)) {
            StringBuffer sb = new StringBuffer();
            // print out all the invalid validation points
            for (int i = 0; i < errorList.size(); i++) {
                // Each error is logged with its index, so the log shows the count and order of the
                // violations.
                XmlError error = errorList.get(i);
                logger
                        .info("IABSNotationCreationRequestWrapper Validation Error["
                                + i + "]=" + error.getMessage());

                // Commas go only between messages: errors A and B give "A,B", and a single error
                // gives just "A".
                if (sb.length() > 0)
                    sb.append(",");

                sb.append(error.getMessage());
            }
            // Overwrites any earlier message with the errors from this run.
            requestWrapperErrorMessage = sb.toString();

            // The false result tells the caller to read getRequestWrapperErrorMessage for the
            // details.
            return false;
        }

        return true;
    }

    public String getRequestId() {
        return getRequest().getRequestId();
    }

    public AuthenticationInfoT getAuthenticationInfo() {
        return getRequest().getAuthenticationInfo();
    }

    public String getResponsibleSourceId() {
        return getRequest().getResponsibleSourceId();
    }

    public List<IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData> getIABSNotationCreationRequestData() {
        // Returns the bean's live list view, so edits to the list go into the document.
        return getRequest().getIABSNotationCreationRequestDataList();
    }

    public String getApplicationModule() {
        return getRequest().getApplicationModule();
    }

    public String getXmlModule() {
        return getRequest().getXmlModule();
    }

    public void setRequestId(String id) {
        getRequest().setRequestId(id);
    }

    public void setAuthenticationInfo(AuthenticationInfoT autInfo) {
        getRequest().setAuthenticationInfo(autInfo);
    }

    public void setResponsibleSourceId(String resId) {
        getRequest().setResponsibleSourceId(resId);
    }

    public void setIABSNotationCreationRequestData(
            IABSNotationCreationRequestDocument.IABSNotationCreationRequest.IABSNotationCreationRequestData[] iabsArray) {
        // Replaces all existing request data entries with the contents of the array.
        getRequest().setIABSNotationCreationRequestDataArray(iabsArray);
    }

    public void setNotationKey() {
        IdentificationT id = IdentificationT.Factory.newInstance();
        NotationKeyDocument.Factory.newInstance().setNotationKey(id);

    }

    public void setApplicationModule(String appMod) {
        getRequest().setApplicationModule(appMod);
    }

    public void setXmlModule(String xmlMod) {
        getRequest().setXmlModule(xmlMod);
    }
}
