/*
 * Wraps an XMLBeans update-payment request document and exposes its fields as typed Java values
 * for the business layer. Every field getter goes through getRequest, which adds an empty request
 * element when the document lacks one, so reading can change the document. Numeric and enum fields
 * are read as text, checked for emptiness and then parsed. Nested vendor, instrument and card
 * fields are reached through a chain of null checks that yields null as soon as any level is
 * missing. validate checks the document against its schema and leaves a comma-joined message in
 * requestWrapperErrorMessage for callers to read afterward.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * <p>Title: UpdatePaymentRequestWrapper </p>
 * <p>Description: Wrapper around UpdatePaymentRequestDocument to provide business layer methods</p>
 *
 */
public class UpdatePaymentRequestWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and used only by validate, which logs each schema error at info
     * level.
     */
    private static Log logger = LogFactory.getLog(UpdatePaymentRequestWrapper.class);
 

    /**
     * Holds the joined messages from the last failed validate call. It stays null until validation
     * fails or the setter assigns it, and a later successful validate does not reset it.
     */
    private String requestWrapperErrorMessage = null;

    public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage = errorMessage;
	}

	/**
     * Creates a new instance of UpdatePaymentRequestWrapper.
     */
    public UpdatePaymentRequestWrapper() {
        super(UpdatePaymentRequestDocument.Factory.newInstance());
        // A fresh document starts with an empty request element so callers can populate it
        // straight away.
        getRequestDocument().addNewUpdatePaymentRequest();
    }

    /**
     * Creates a new instance of UpdatePaymentRequestWrapper.
     * @param xmlBean
     */
    public UpdatePaymentRequestWrapper(UpdatePaymentRequestDocument xmlBean) {
    	super(xmlBean);
    }

    /**
     * Creates a new instance of UpdatePaymentRequestWrapper.
     * @param reqXml
     * @throws XmlException
     */
    public UpdatePaymentRequestWrapper(String reqXml) throws XmlException {
        // A parse failure surfaces as XmlException before any wrapper exists.
        this(UpdatePaymentRequestDocument.Factory.parse(reqXml));

    }

    /**
     * Returns the wrapped UpdatePaymentRequestDocument
     * @return UpdatePaymentRequestDocument
     */
    public UpdatePaymentRequestDocument getRequestDocument() {
        // Every constructor hands an UpdatePaymentRequestDocument to the superclass, which is what
        // this cast expects.
        return (UpdatePaymentRequestDocument) this.getXmlBean();
    }

    /**
     * Returns UpdatePaymentRequest
     * @return UpdatePaymentRequest
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest getRequest() {
        // create request in case it is missing
        if (getRequestDocument().getUpdatePaymentRequest() == null) {
            // Adding the element lazily means a parsed document that lacks it gains an empty
            // request here. Later getters then return null fields instead of failing on a null
            // request.
            getRequestDocument().addNewUpdatePaymentRequest();
        }

        return getRequestDocument().getUpdatePaymentRequest();
    }
    /**
     * Runs XMLBeans schema validation with an error listener so each failure is collected, not
     * just a boolean. When the document is valid it returns true without touching the error
     * message.
     */
    public boolean validate() {
        XmlOptions xmlOptions = new XmlOptions();
        ArrayList<XmlError> errorList = new ArrayList<XmlError>();
        xmlOptions.setErrorListener(errorList);
        
        if (!this.getRequestDocument().validate(xmlOptions)) {
        	StringBuffer sb = new StringBuffer();
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = errorList.get(i);
                logger.info( "EPWFUpdatePaymentRequestWrapper Validation Error["+i+"]="+ error.getMessage());
                // Commas go only between messages: errors "A" and "B" give "A,B", and a single
                // error gives just its text.
                if(sb.length()>0)
               	 sb.append(",");
               sb.append(error.getMessage());

            }
            
            // Overwrites any earlier message; callers read it through
            // getRequestWrapperErrorMessage after a false result.
            requestWrapperErrorMessage = sb.toString();
            return false;
        }
        return true;
    }

    public EPWFHeaderInfoDocument.EPWFHeaderInfo getEPWFHeaderInfo() {
        return getRequest().getEPWFHeaderInfo();
    }

    /**
     * Returns null when the element is absent or its text is empty. Any other text is parsed as a
     * Long, so non-numeric content throws NumberFormatException.
     */
    public Long getPaymentId(){
    	if(getRequest().xgetPaymentId()!=null){
    		String paymentIdStr = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetPaymentId()));
    		if (!paymentIdStr.equals("")) 
    			return new Long(paymentIdStr);
    	}
    	return null;
    }

    /**
     * Returns the element's Calendar as is, or null when it is absent.
     */
    public Calendar getUpdatePaymentDateTime(){
    	if(getRequest().getUpdatePaymentDateTime()!=null){
    		return getRequest().getUpdatePaymentDateTime();
    	}
    	return null;
    }

    /**
     * The amount is turned back into text and reparsed as a BigDecimal, and an absent or empty
     * value gives null. The fee and tax getters below follow the same pattern.
     */
    public BigDecimal getUpdatePaymentAmt(){
    	if(getRequest().getUpdatePaymentAmt()!=null){
    		String updatePaymentAmtStr =MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getUpdatePaymentAmt()));
    		if (!updatePaymentAmtStr.equals("")) 
    			return new BigDecimal(updatePaymentAmtStr);
    	}
    	return null;
    }

    public BigDecimal getConvenienceFeeAmt(){
    	if(getRequest().getConvenienceFeeAmt()!=null){
    		String convenienceFeeAmtStr =MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getConvenienceFeeAmt()));
    		if (!convenienceFeeAmtStr.equals("")) 
    			return new BigDecimal(convenienceFeeAmtStr);
    	}
    	return null;
    }

    public BigDecimal getTotalTaxAmt(){
    	if(getRequest().getTotalTaxAmt()!=null){
    		String totalTaxAmtStr =MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getTotalTaxAmt()));
    		if (!totalTaxAmtStr.equals("")) 
    			return new BigDecimal(totalTaxAmtStr);
    	}
    	return null;
    }

    /**
     * Maps the type text to its schema enum constant. Absent or empty text gives null, and
     * forString also returns null for text matching no constant.
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest.UpdatePaymentRequestType.Enum getUpdatePaymentRequestType(){
    	if(getRequest().xgetUpdatePaymentRequestType()!=null){
    		String updatePaymentRequestTypeStr =MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().xgetUpdatePaymentRequestType()));
    		if (!updatePaymentRequestTypeStr.equals("")) 
    			return UpdatePaymentRequestDocument.UpdatePaymentRequest.UpdatePaymentRequestType.Enum.forString(updatePaymentRequestTypeStr);
    	}
    	return null;
    }

    /**
     * Unlike the numeric getters, no empty-string check is applied; the text is returned as
     * WrapperHelper.getXmlValue gives it.
     */
    public String getUserId(){
    	if(getRequest().xgetUserId()!=null){
    		return WrapperHelper.getXmlValue(getRequest().xgetUserId());
    	}
    	return null;
    }

    /**
     * May return null when the request has no vendor block, so every vendor-level getter below
     * checks this before reading a field.
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest.PaymentVendorInfo getPaymentVendorInfo() {
        return getRequest().getPaymentVendorInfo();
    }

    /**
     * Each vendor getter fetches the vendor block again for its checks and returns null if the
     * block or its field is missing.
     */
    public String getVendorCd(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetVendorCd()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetVendorCd());
    	}
    	return null;
    }

    public String getVendorServiceTransactionID(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetVendorServiceTransactionID()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetVendorServiceTransactionID());
    	}
    	return null;
    }

    public String getPaymentMethod(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetPaymentMethodCode()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetPaymentMethodCode());
    	}
    	return null;
    }

    /**
     * Returns the process date-time as text, not as a Calendar like getUpdatePaymentDateTime does.
     */
    public String getPaymentProcessDate(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetPaymentProcessDateTime()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetPaymentProcessDateTime());
    	}
    	return null;
    }

    public String getPaymentStatusCode(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetPaymentStatus()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetPaymentStatus());
    	}
    	return null;
    }

    public String getPaymentScheduleCode(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetPaymentScheduleType()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetPaymentScheduleType());
    	}
    	return null;
    }

    public String getEmail(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetEmail()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetEmail());
    	}
    	return null;
    }
    
    public String getPaymentActionCode(){
    	if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().xgetPaymentServiceActionCode()!=null){
    		return WrapperHelper.getXmlValue(getPaymentVendorInfo().xgetPaymentServiceActionCode());
    	}
    	return null;  	
    }

    /**
     * Returns null if either the vendor block or its instrument details are missing. This lets the
     * card and wallet getters cover both levels with one check.
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest.PaymentVendorInfo.PaymentInstrumentDetails getPaymentInstrumentDetails(){
        if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().getPaymentInstrumentDetails()!=null)
        	return getPaymentVendorInfo().getPaymentInstrumentDetails();
        return null;  	
    }

    public String getCardNumber(){
    	
    	// Instrument details, card details and the card number field must all exist before the
    	// value is read, and any missing level yields null. The other card getters use the same
    	// chain.
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getCardDetails()!=null && getPaymentInstrumentDetails().getCardDetails().xgetCardNumber()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getCardDetails().xgetCardNumber());
    	}
    	return null;  	
    }

    public String getExpiryDate(){
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getCardDetails()!=null && getPaymentInstrumentDetails().getCardDetails().xgetExpiryDate()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getCardDetails().xgetExpiryDate());
    	}
    	return null;  	
    }

    public String getCardLevelVal(){
    	
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getCardDetails()!=null && getPaymentInstrumentDetails().getCardDetails().xgetCardLevelVal()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getCardDetails().xgetCardLevelVal());
    	}
    	return null;  	
    }
    public String getCardType(){
    	
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getCardDetails()!=null && getPaymentInstrumentDetails().getCardDetails().xgetCardType()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getCardDetails().xgetCardType());
    	}
    	return null;  	
    }

    public String getWalletType(){
    	
    	// Wallet and instrument fields sit directly under the instrument details, so only two
    	// levels are checked. The element is read with its plain getter rather than the xget form.
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getWalletType()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getWalletType());
    	}
    	return null;  	
    }

    public String getWalletReferenceNumber(){
    	
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getWalletReferenceNumber()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getWalletReferenceNumber());
    	}
    	return null;  	
    }

    public String getInstrumentId(){
    	
    	if(getPaymentInstrumentDetails()!=null && getPaymentInstrumentDetails().getInstrumentId()!=null){
    		return WrapperHelper.getXmlValue(getPaymentInstrumentDetails().getInstrumentId());
    	}
    	return null;  	
    }

    /**
     * Returns the vendor response block itself, or null when it or the vendor block is absent; its
     * contents are left to the caller.
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest.PaymentVendorInfo.VendorResponseDetails getVendorResponseDetails(){
        if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().getVendorResponseDetails()!=null)
        	return getPaymentVendorInfo().getVendorResponseDetails();
        return null;     	
    }

    /**
     * Same null handling as getVendorResponseDetails, applied to the processor response block.
     */
    public UpdatePaymentRequestDocument.UpdatePaymentRequest.PaymentVendorInfo.ProcessorResponseDetails getProcessorResponseDetails(){
        if(getPaymentVendorInfo()!=null && getPaymentVendorInfo().getProcessorResponseDetails()!=null)
        	return getPaymentVendorInfo().getProcessorResponseDetails();
        return null;     	
    }

}
