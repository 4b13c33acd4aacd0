/*
 * Wraps an account-lookup request XML bean and adds schema validation to it. getRequest adds the
 * request element when it is missing, so the accessors never work on null. validate checks the
 * whole document, logs every error and joins their messages into a stored string that
 * getRequestWrapperErrorMessage returns. The message only changes on a failed validation or an
 * explicit set, so a later successful validate leaves an earlier message in place.
 */
package com.minozo.epwf.wrappers.arms;

import com.minozo.arms.xmlSchema.ARMSOORAccountLookupRequestDocument;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class ARMSAccountLookupRequestWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ARMSAccountLookupRequestWrapper.class);
	
	private String requestWrapperErrorMessage = null;
	
	public ARMSAccountLookupRequestWrapper() {
		super(ARMSOORAccountLookupRequestDocument.Factory.newInstance());
		getRequestDocument().addNewARMSOORAccountLookupRequest();
	}

	public ARMSAccountLookupRequestWrapper(
			ARMSOORAccountLookupRequestDocument xmlBean) {
		super(xmlBean);
	}
	
	public ARMSOORAccountLookupRequestDocument getRequestDocument(){
		return (ARMSOORAccountLookupRequestDocument)getXmlBean();
	}

	/**
	 * Parses the request XML and delegates to the bean constructor; malformed text raises
	 * XmlException.
	 */
	public ARMSAccountLookupRequestWrapper(String reqXml) throws XmlException {
    	this(ARMSOORAccountLookupRequestDocument.Factory.parse(reqXml));
    }
    
	public ARMSOORAccountLookupRequestDocument.ARMSOORAccountLookupRequest getRequest() {
		if (getRequestDocument().getARMSOORAccountLookupRequest() == null) {
			getRequestDocument().addNewARMSOORAccountLookupRequest();
		}
		return getRequestDocument().getARMSOORAccountLookupRequest();
	}
	
		/**
		 * Returns true when the document is schema-valid. Otherwise it logs each collected
		 * XmlError at info level, stores the joined messages and returns false.
		 */
		public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		// build array list for errors 
		ArrayList<XmlError> errorList = new ArrayList<XmlError> ();
		XmlError error;
		// add the error listener to options  
		xmlOptions.setErrorListener(errorList);
		// check if the request document is validated correctly 
		if (!getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				error = errorList.get(i);
				logger.info("ARMSAccountInformationWrapper Validation Error[" + i + "]=" + error.getMessage());
				// Puts a comma only between messages, so errors "A" and "B" give "A,B" with no
				// leading separator.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(error.getMessage());
			}
			// set the error to to call get Error Message
			requestWrapperErrorMessage = sb.toString();
			return false;
		}
		return true;
	}
	
	// Return the error Message, if the invalid document Error occured
	public String getRequestWrapperErrorMessage(){
		return requestWrapperErrorMessage;
	}
	
	public void setRequestWrapperErrorMessage(String errorMessage){
		requestWrapperErrorMessage = errorMessage;
	}
	
	/**
	 * Returns null both when the element is absent and when its text, after the helper calls, is
	 * empty, so callers see one null case for a missing id.
	 */
	public String getBillingAccntId() {
		String s = null;
			if (getRequest().getBillingAccntId() != null) {
				s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(getRequest().getBillingAccntId()));
				if (!s.equals("")){
					return(new String(s));
				}
			}
		return(null);
	}

	public void setBillingAccntId(String billingAccntId) {
		// No null guard here: the value is passed straight to the bean.
		getRequest().setBillingAccntId(billingAccntId);
	}
	
	

}
