/*
 * Wraps an XMLBeans cash data inquiry request document, so callers can build one, parse one from
 * XML, or wrap an existing bean, and then set its billing account and CRIS inquiry parts. Field
 * access goes through getRequest, which first creates the root element if the document has none.
 * validate runs a schema check and keeps the comma-joined error messages for a later call to
 * getRequestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CashDataInqRequestDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XcashCashInquiryRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashCashInquiryRequestWrapper.class);
	
	/**
	 * Holds the errors from the most recent failed validate; a successful run does not reset it.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage =  errorMessage;
	}

	public XcashCashInquiryRequestWrapper() {
		super(CashDataInqRequestDocument.Factory.newInstance());
		// Creating the root here means a new wrapper already has an element to hold the billing
		// account and CRIS inquiry values.
		getRequestDocument().addNewCashDataInqRequest();
    }
	
	public XcashCashInquiryRequestWrapper(CashDataInqRequestDocument xmlBean) {
		super(xmlBean);
    }
		
	public XcashCashInquiryRequestWrapper(String reqXml) throws XmlException {
		// A parse failure surfaces as XmlException; a document that parses but breaks the schema
		// is caught only by validate.
		this(CashDataInqRequestDocument.Factory.parse(reqXml));
	}
	
	public CashDataInqRequestDocument getRequestDocument() {
		return (CashDataInqRequestDocument)getXmlBean();
	}
	
	/**
	 * Adds the root element when it is absent, for example in a bean passed to the second
	 * constructor, so callers never receive null.
	 */
	public CashDataInqRequestDocument.CashDataInqRequest getRequest() {
		if (getRequestDocument().getCashDataInqRequest() == null)
			getRequestDocument().addNewCashDataInqRequest();
 		return getRequestDocument().getCashDataInqRequest();
	}
	
    public boolean validate()
    {
    	XmlOptions validationOptions = new XmlOptions();
    	ArrayList validationErrors = new ArrayList();
    	// The listener collects the XmlError objects that the validate call below reports.
    	validationOptions.setErrorListener(validationErrors);
    	
    	if (getRequestDocument().validate(validationOptions) == false) {
    		StringBuffer errorsBuf = new StringBuffer();
    		for (int i=0; i < validationErrors.size(); i++)
    		{
    			XmlError xmlErr = (XmlError)validationErrors.get(i);
    			logger.info("XCashDataRequestWrapper Validation Error[" + i + "]=" + 
    					xmlErr.getMessage());
    			// A comma goes before every message but the first, so three errors give a,b,c with
    			// no trailing comma.
    			if (errorsBuf.length() > 0)
    				errorsBuf.append(",");
    			errorsBuf.append(xmlErr.getMessage());
    		}
    		requestWrapperErrorMessage = errorsBuf.toString();
    		return false;
    	}
    	return true;
    }
    
    public CRISInqRequestDocument.CRISInqRequest getCRISInqRequest() {
    	return getRequest().getCRISInqRequest();
    }
    public void setCRISInqRequest(com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument.CRISInqRequest crisReq) {
    	getRequest().setCRISInqRequest(crisReq);
    }
      	
	public String getBillingAcctId() {
		String str = null;
		if (getRequest().getBillingAcctId() != null) {
			str = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getBillingAcctId()));
			// An empty value is reported as null, the same as a missing element; a non-empty value
			// is returned as a new String.
			if (!str.equals(""))
				return new String(str);
		}
		return null;
	}
	public void setBillingAcctId(String billingAccntId) {
		getRequest().setBillingAcctId(billingAccntId);
    }
	
}
