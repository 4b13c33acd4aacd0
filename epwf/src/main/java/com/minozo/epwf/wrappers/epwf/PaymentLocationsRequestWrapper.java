package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentLocationsRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
  * Wrapper class for PaymentLocationsRequest transfer Javabean.
 */
public class PaymentLocationsRequestWrapper extends XmlBeanWrapper {

    private static final long serialVersionUID = 1L;
    
    /**
     * Used only by validate() to record each schema error with its index.
     */
    private static Log logger = LogFactory.getLog(PaymentLocationsRequestWrapper.class);
    
    /**
     * Stays null until validate() fails or a caller sets it. A later successful validate() does
     * not clear it, so it can hold messages from an earlier failed run.
     */
    private String requestWrapperErrorMessage = null;

    /** Access validation error message.
     * @return String passed error message 
     */
    public String getRequestWrapperErrorMessage() {
        return requestWrapperErrorMessage;
    }

    /** Set validation error message.
     * @param errorMessage String passed error message 
     */
    public void setRequestWrapperErrorMessage(String errorMessage) {
        requestWrapperErrorMessage = errorMessage;
    }

    /**
      * The Constructor initializes bean with an empty request document.
      */
    public PaymentLocationsRequestWrapper() {
        super(PaymentLocationsRequestDocument.Factory.newInstance());

        // The root element is added here so that a newly built wrapper can be filled through the
        // setters.
        getRequestDocument().addNewPaymentLocationsRequest();
    }
    

    /**
      * The Constructor initializes bean with passed request document.
      */
     public PaymentLocationsRequestWrapper(PaymentLocationsRequestDocument xmlBean) {
        super(xmlBean);
    }

     /**
     * The Constructor initializes bean using a passed string with xml definition of the request.
     * 
     * @param reqXml
     *            string containing request xml
     * @throws XmlException
     */
    public PaymentLocationsRequestWrapper(String reqXml) throws XmlException {
    
        // Malformed XML throws XmlException from the parse, before any wrapper is constructed.
        this(PaymentLocationsRequestDocument.Factory.parse(reqXml));
    }

    /**
     * Get xmlBean as request document.
     * 
     * @return request document of the payment locations
     */
    public PaymentLocationsRequestDocument getRequestDocument() {
        return (PaymentLocationsRequestDocument) getXmlBean();
    }

    
    /**
     * Get request object. PaymentLocationsRequest object from the document
     */
    public PaymentLocationsRequestDocument.PaymentLocationsRequest getRequest() {
        // The root element is added on first access if the document lacks it. Every accessor below
        // can therefore run on a parsed document without that element, but reading changes the
        // document.
        if (getRequestDocument().getPaymentLocationsRequest() == null) {
            getRequestDocument().addNewPaymentLocationsRequest();
        }
        return getRequestDocument().getPaymentLocationsRequest();
    }

    /** Validate self content
     * @return boolean true if all ok
     */
    public boolean validate() {

        // The error listener collects every schema error into errorList, not just the first, so
        // all of them can be reported together.
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();
        xmlOptions.setErrorListener(errorList);
        if (!this.getRequestDocument().validate(xmlOptions)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = errorList.get(i);
                logger.info("PaymentLocationsRequestWrapper Validation Error[" + i + "]=" + error.getMessage());
                // The comma goes only between messages. For example, two errors "a" and "b" give
                // "a,b", with no leading or trailing comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(error.getMessage());
            }
            // This overwrites any earlier message. Only the errors of this run are kept.
            requestWrapperErrorMessage = sb.toString();
            return false;
        }

        return true;
    }

    /**
     * Get property EPWFHeaderInfo object.
     * 
     */
    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        return getRequest().getEPWFHeaderInfo();
    }

    /**
     * Set property EPWFHeaderInfo object.
     * 
     */
    public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
        getRequest().setEPWFHeaderInfo(header);
    }
    
    /**
     * Get property RequestType.
     * 
     */
    public PaymentLocationsRequestDocument.PaymentLocationsRequest.RequestType.Enum getRequestType() {
        // An absent RequestType element gives null before any text is read.
        if ((getRequest()
                .xgetRequestType()) != null) {
            String value = MiscUtils.getNotNullString(WrapperHelper
                    .getXmlValue((this.getRequest()
                            .xgetRequestType())));
            // Empty text gives null rather than being looked up. Text matching no enum value also
            // gives null, because XmlBeans forString returns null for unknown strings.
            return (!value.equals("")) ? PaymentLocationsRequestDocument.PaymentLocationsRequest.RequestType.Enum
                    .forString(value) : null;
        } else {
            return null;
        }
    }

    /**
     * Set property requestType.
     * 
     */
    public void setRequestType(com.minozo.epwf.xmlSchema.PaymentLocationsRequestDocument.PaymentLocationsRequest.RequestType.Enum requestType) {
        getRequest()
                .setRequestType(requestType);
    }
    
    /**
     * Get property Zip String.
     * 
     */
    public String getZip() {
        // A request with no Zip gives null. Otherwise the result is the value as
        // WrapperHelper.getXmlValue returns it.
        return (getRequest()
                .getZip() != null) ? WrapperHelper
                .getXmlValue(this
                        .getRequest().getZip()) : (String) null;
    }
    
    /**
     * Set property zip String.
     * 
     */
    public void setZip(String zipCd) {
        getRequest().setZip(zipCd);
    }

    /**
     * Get property City String.
     * 
     */
    public String getCity() {
        // Same rule as getZip: an absent City gives null.
        return (getRequest()
                .getCity() != null) ? WrapperHelper
                .getXmlValue(this
                        .getRequest().getCity()) : (String) null;
    }
    
    /**
     * Set property City String.
     * 
     */
    public void setCity(String city) {
        getRequest().setCity(city);
    }

    /**
     * Get property StateProvince as String.
     * 
     */
    public String getStateProvince() {
        // The state is set as an enum but read back as text. An absent StateProvince gives null.
        return (getRequest()
                .getStateProvince() != null) ? WrapperHelper
                .getXmlValue(this
                        .getRequest().getStateProvince()) : (String) null;
    }
    
    /**
     * Set property StateProvince enum.
     * 
     */
    public void setStateProvince(StateProvinceDocument.StateProvince.Enum state) {
        getRequest()
                .setStateProvince(state);
    }    
}
