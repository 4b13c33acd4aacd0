/*
 * Wraps an XmlBeans CustomerBillingInfoRequest document and fills in its authorization info and
 * input data, including a LECBTN built by splitting one billing telephone string. getRequest()
 * adds the root element when it is missing, and getAuthorizationInfo() and getInputData() likewise
 * create their child element on first use, so callers can chain setters without null checks.
 * validate() checks the document against its schema and leaves the comma-joined errors in
 * requestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.sia;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.sia.bus.bim.xmlSchema.AuthorizationInfoT;
import com.minozo.sia.bus.bim.xmlSchema.LECBTNType;
import com.minozo.sia.bus.bim.xmlSchema.TNType;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoRequestDocument;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoRequestDocument.CustomerBillingInfoRequest.InputData;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class RetrieveCustomerBillingInfoRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(RetrieveCustomerBillingInfoRequestWrapper.class);
	/**
	 * Set only when validate() fails or by the setter; a passing validation leaves any earlier
	 * text in place.
	 */
	private String requestWrapperErrorMessage = null;

	public RetrieveCustomerBillingInfoRequestWrapper() {
		super(CustomerBillingInfoRequestDocument.Factory.newInstance());
		getRequestDocument().addNewCustomerBillingInfoRequest();
	}

	public RetrieveCustomerBillingInfoRequestWrapper(CustomerBillingInfoRequestDocument xmlBean) {
		super(xmlBean);
	}
	
	public CustomerBillingInfoRequestDocument getRequestDocument() {
		return (CustomerBillingInfoRequestDocument)getXmlBean();
	}

	public RetrieveCustomerBillingInfoRequestWrapper(String reqXml) throws XmlException {
		this(CustomerBillingInfoRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Lazily adds the root element so every other accessor can rely on getting a non-null request.
	 */
	public CustomerBillingInfoRequestDocument.CustomerBillingInfoRequest getRequest() {
		if(getRequestDocument().getCustomerBillingInfoRequest()==null)
			getRequestDocument().addNewCustomerBillingInfoRequest();
		return getRequestDocument().getCustomerBillingInfoRequest();
	}
	/**
	 * Collects every schema violation through the XmlOptions error listener, logs each with its
	 * index, and joins their messages with commas, e.g. two errors "a" and "b" become "a,b".
	 */
	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		xmlOptions.setErrorListener(errorList);
		
		if (!getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb=new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger.info("CustomerBillingInfo Request Wrapper Validation Error[" + i + "]=" + error.getMessage());
				if(sb.length() > 0)
					sb.append(",");
				sb.append(error.getMessage());
			}
			requestWrapperErrorMessage=sb.toString();
			return false;
		} 
		else
			return true;
	}
	public String getRequestWrapperErrorMessage() {
		return requestWrapperErrorMessage;
	}

	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage = errorMessage;
	}
	/**
	 * A null argument is ignored, so this method cannot clear existing authorization info.
	 */
	public void setAuthorizationInfo(AuthorizationInfoT authorizationInfo) {
		if(authorizationInfo == null) return;
		getRequest().setAuthorizationInfo(authorizationInfo);
	}
	/**
	 * Creates an empty AuthorizationInfoT through the setter when none exists, then reads it back
	 * from the request so the caller edits the element held by the document.
	 */
	public AuthorizationInfoT getAuthorizationInfo() {
		if( getRequest().getAuthorizationInfo()== null) 
			setAuthorizationInfo(AuthorizationInfoT.Factory.newInstance());
		return getRequest().getAuthorizationInfo();
	}
	/**
	 * Like the authorization setter, null is ignored rather than clearing the element.
	 */
	public void setInputData(InputData inputData) {
		if(inputData ==null) return;
		getRequest().setInputData(inputData);
	}
	/**
	 * Builds an empty InputData on first access and returns the one held by the request, so
	 * setLECBTN can add to it directly.
	 */
	public InputData getInputData() {
		if( getRequest().getInputData()== null) 
			setInputData(InputData.Factory.newInstance());
		System.out.println("Input DAta Instance:"	+getRequest().getInputData());
		return getRequest().getInputData();
	}
	
	// btn layout: NPA(3) NXX(3) line number(4) customer code(3) [billing suffix]
	public void setLECBTN(String btn) {
		// Strings shorter than 13 characters are dropped silently because the fixed fields up to
		// the customer code need 13.
		if(MiscUtils.isStringNullOrEmpty(btn) || btn.length() < 13) return;
		// Creates the LECBTN and its BTN child under InputData, which getInputData() creates first
		// if needed.
		LECBTNType lecBTN=getInputData().addNewLECBTN();
		TNType btnInfo=lecBTN.addNewBTN();
		btnInfo.setNPA(btn.substring(0,3));
		btnInfo.setNXX(btn.substring(3,6));
		btnInfo.setLineNumber(btn.substring(6,10));
		lecBTN.setCustomerCode(btn.substring(10,13));
		// Everything after position 13 becomes the suffix: "3035551234ABC" sets no suffix, while
		// "3035551234ABC7" sets suffix "7".
		if(btn.length()>=14)
			lecBTN.setBillingSuffix(btn.substring(13,btn.length()));
	}
}
