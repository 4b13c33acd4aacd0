/*
 * Wraps an XMLBeans account data inquiry request document in typed accessors for building, parsing
 * and checking it. A wrapper starts empty, from an existing bean, or from XML text. Every field
 * accessor goes through getRequest, which adds the root element when it is missing. validate
 * checks the document against its schema and leaves any errors in a field that callers read
 * afterwards through getRequestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.xcash;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.xcashcashsvcs.xmlSchema.AccountDataInqRequestDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISInqRequestDocument;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class XcashAccountInquiryRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(XcashAccountInquiryRequestWrapper.class);
	
	/**
	 * Set only by a failed validate or by the setter below; a passing validate leaves an earlier
	 * message in place, so read it only after a false result.
	 */
	private String requestWrapperErrorMessage = null;
	
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		requestWrapperErrorMessage =  errorMessage;
	}

	public XcashAccountInquiryRequestWrapper() {
		super(AccountDataInqRequestDocument.Factory.newInstance());
		// Adding the root now gives a new wrapper an element that the setters can fill straight
		// away.
		getRequestDocument().addNewAccountDataInqRequest();
    }
	
	public XcashAccountInquiryRequestWrapper(AccountDataInqRequestDocument xmlBean) {
		super(xmlBean);
    }
		
	public XcashAccountInquiryRequestWrapper(String reqXml) throws XmlException {
		// Throws XmlException when the text cannot be parsed; schema rules are checked only by
		// validate.
		this(AccountDataInqRequestDocument.Factory.parse(reqXml));
	}
	
	public AccountDataInqRequestDocument getRequestDocument() {
		return (AccountDataInqRequestDocument)getXmlBean();
	}
	
	/**
	 * Never returns null: a wrapped bean that lacks the root element gets one added first, and
	 * later calls return that same element.
	 */
	public AccountDataInqRequestDocument.AccountDataInqRequest getRequest() {
		if (getRequestDocument().getAccountDataInqRequest() == null)
			getRequestDocument().addNewAccountDataInqRequest();
 		return getRequestDocument().getAccountDataInqRequest();
	}
	
    public boolean validate()
    {
    	XmlOptions validationOptions = new XmlOptions();
    	ArrayList validationErrors = new ArrayList();
    	// XMLBeans adds one XmlError to this list for each schema problem it finds during the
    	// validate call.
    	validationOptions.setErrorListener(validationErrors);
    	
    	if (getRequestDocument().validate(validationOptions) == false) {
    		StringBuffer errorsBuf = new StringBuffer();
    		for (int i=0; i < validationErrors.size(); i++)
    		{
    			XmlError xmlErr = (XmlError)validationErrors.get(i);
    			logger.info("XCashDataRequestWrapper Validation Error[" + i + "]=" + 
    					xmlErr.getMessage());
    			// Messages are joined with bare commas, so two errors a and b are stored as "a,b".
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
			// An empty result becomes null, so callers get null both when the element is absent
			// and when its value is empty; any other value comes back as a new String copy.
			if (!str.equals(""))
				return new String(str);
		}
		return null;
	}
	public void setBillingAcctId(String billingAccntId) {
		getRequest().setBillingAcctId(billingAccntId);
    }

}
