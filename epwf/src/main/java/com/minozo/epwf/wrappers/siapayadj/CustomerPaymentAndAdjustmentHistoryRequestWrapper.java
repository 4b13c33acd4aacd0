/*
 * Wraps an XmlBeans customer payment and adjustment history request document so callers can build
 * it, parse it from text and validate it. Every accessor and setter goes through getRequest, which
 * creates the request element when it is missing, so setters also work on a parsed document that
 * lacked it. validate runs schema validation and keeps a comma-joined message text, which
 * getRequestWrapperErrorMessage returns afterwards. Callers check the boolean first, then read the
 * text.
 */
package com.minozo.epwf.wrappers.siapayadj;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryRequestDocument;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryRequestT;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class CustomerPaymentAndAdjustmentHistoryRequestWrapper extends
		XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(CustomerPaymentAndAdjustmentHistoryRequestWrapper.class);

	/**
	 * Holds the joined messages from the last failed validate call. It stays null until a
	 * validation fails or the setter assigns it, and a later successful validate leaves the old
	 * text in place.
	 */
	private String requestWrapperErrorMessage = null;

	/**
	 * Builds an empty document and adds the request element at once, so getRequest finds it
	 * without taking its create-if-missing branch.
	 */
	public CustomerPaymentAndAdjustmentHistoryRequestWrapper() {
		super(CustomerPaymentAndAdjustmentHistoryRequestDocument.Factory
				.newInstance());
		this.getRequestDocument().addNewCustomerPaymentAndAdjustmentHistoryRequest();
	}

	public CustomerPaymentAndAdjustmentHistoryRequestWrapper(
			CustomerPaymentAndAdjustmentHistoryRequestDocument xmlBean) {
		super(xmlBean);
	}

	public CustomerPaymentAndAdjustmentHistoryRequestDocument getRequestDocument() {
		return (CustomerPaymentAndAdjustmentHistoryRequestDocument) this
				.getXmlBean();
	}

	/**
	 * Parses the XML text and hands the document to the document constructor. Malformed text
	 * surfaces as XmlException, and no wrapper is made.
	 */
	public CustomerPaymentAndAdjustmentHistoryRequestWrapper(String reqXml)
			throws XmlException {
		this(CustomerPaymentAndAdjustmentHistoryRequestDocument.Factory
				.parse(reqXml));
	}

	/**
	 * Adds the request element if it is absent before returning it, so every setter below has an
	 * element to write into.
	 */
	public CustomerPaymentAndAdjustmentHistoryRequestDocument.CustomerPaymentAndAdjustmentHistoryRequest getRequest() {
		if (this.getRequestDocument().getCustomerPaymentAndAdjustmentHistoryRequest() == null) {
			this.getRequestDocument().addNewCustomerPaymentAndAdjustmentHistoryRequest();
		}
		return this.getRequestDocument().getCustomerPaymentAndAdjustmentHistoryRequest();
	}

	public boolean validate() {
		XmlOptions xmlOptions = new XmlOptions();
		ArrayList<XmlError> errorList = new ArrayList<XmlError>();
		// The listener collects every schema error into errorList, and the loop below joins them.
		// Without it, only the boolean result would be known.
		xmlOptions.setErrorListener(errorList);

		if (!this.getRequestDocument().validate(xmlOptions)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				logger
						.info("CustomerPaymentAndAdjustmentHistory Request Wrapper Validation Error["
								+ i + "]=" + error.getMessage());

				// The separator goes only between messages, so two errors "a" and "b" yield "a,b"
				// with no leading comma.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(error.getMessage());
			}
			this.requestWrapperErrorMessage = sb.toString();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return the requestWrapperErrorMessage
	 */
	public String getRequestWrapperErrorMessage() {
		return this.requestWrapperErrorMessage;
	}

	/**
	 * @param errorMessage the requestWrapperErrorMessage to set
	 */
	public void setRequestWrapperErrorMessage(String errorMessage) {
		this.requestWrapperErrorMessage = errorMessage;
	}

	/**
	 * Follows the same create-if-absent pattern as getRequest, one level deeper, so callers can
	 * fill input fields directly on the returned object.
	 */
	public CustomerPaymentAndAdjustmentHistoryRequestT getInputData() {
		if (this.getRequest().getInputData() == null) {
			this.getRequest().addNewInputData();
		}
		return this.getRequest().getInputData();
	}

	public void setRequestId(java.lang.String requestId) {
		this.getRequest().setRequestId(requestId);
	}

	public void setWebServiceName(java.lang.String webServiceName) {
		this.getRequest().setWebServiceName(webServiceName);
	}

	public void setRequestPurpose(com.minozo.siapayadj.bus.xmlSchema.RequestPurposeDocument.RequestPurpose.Enum requestPurpose) {
		this.getRequest().setRequestPurpose(requestPurpose);
	}

	public void setRequestType(com.minozo.siapayadj.bus.xmlSchema.RequestTypeT.Enum requestType) {
		this.getRequest().setRequestType(requestType);
	}

	public void setAuthorizationInfo(
			com.minozo.siapayadj.bus.xmlSchema.AuthorizationInfoDocument.AuthorizationInfo authorizationInfo) {
		this.getRequest().setAuthorizationInfo(authorizationInfo);
	}

	public void setInputData(
			com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryRequestT inputData) {
		this.getRequest().setInputData(inputData);
	}

	public void setTargetSchemaVersionUsed(
			com.minozo.siapayadj.bus.xmlSchema.SchemaVersionT targetSchemaVersion) {
		this.getRequest().setTargetSchemaVersionUsed(targetSchemaVersion);
	}

	public void setTimeOutSecond(java.math.BigInteger timeOutSecond) {
		this.getRequest().setTimeOutSecond(timeOutSecond);
	}

	public void setSendTimeStamp(java.util.Calendar sendTimeStamp) {
		this.getRequest().setSendTimeStamp(sendTimeStamp);
	}
}
