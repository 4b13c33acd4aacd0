/*
 * Wraps an XmlBeans ProcessCustomerPaymentAllocationsRequest document and exposes the fields of
 * its InputData as plain getters and setters. getRequest() adds the root element when it is
 * missing, and getInputData(), getLECBTN() and getTargetSchemaVersionUsed() add their elements the
 * same way, so every field accessor, reads included, goes through getInputData() and can create an
 * empty InputData as a side effect. The allocation lists can be set from an ArrayList or an array,
 * and their count fields are separate values the caller sets itself. validate() checks the
 * document against its schema and stores the comma-joined errors in requestWrapperErrorMessage.
 */
package com.minozo.epwf.wrappers.sia.cpal;

import com.minozo.mdw.xml.XmlBeanWrapper;
import com.minozo.siacpal.bus.bim.xmlSchema.LECBTNType;
import com.minozo.siacpal.bus.bim.xmlSchema.MonetaryT;
import com.minozo.siacpal.bus.bim.xmlSchema.TargetSchemaVersionUsedDocument.TargetSchemaVersionUsed;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest.InputData;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest.InputData.OneTimeChargeAllocationInfoList;
import com.minozo.siacpal.bus.xmlSchema.ProcessCustomerPaymentAllocationsRequestDocument.ProcessCustomerPaymentAllocationsRequest.InputData.PaymentAllocationInfoList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class ProcessCustomerPaymentAllocationsRequestWrapper extends XmlBeanWrapper {
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(ProcessCustomerPaymentAllocationsRequestWrapper.class);

	/**
	 * Written only by the setter and by a failing validate(); passing validation does not reset
	 * it.
	 */
	private String requestWrapperErrorMessage = null;

	/**
	 * Adds the root element at once so getRequest() works on a freshly built request.
	 */
	public ProcessCustomerPaymentAllocationsRequestWrapper() {
		super(ProcessCustomerPaymentAllocationsRequestDocument.Factory.newInstance());
		getRequestDocument().addNewProcessCustomerPaymentAllocationsRequest();
	}

	public ProcessCustomerPaymentAllocationsRequestWrapper(ProcessCustomerPaymentAllocationsRequestDocument xmlBean) {
		super(xmlBean);
	}

	public ProcessCustomerPaymentAllocationsRequestDocument getRequestDocument() {
		return (ProcessCustomerPaymentAllocationsRequestDocument)getXmlBean();
	}

	/**
	 * Malformed XML raises XmlException from the parse before the wrapper is built.
	 */
	public ProcessCustomerPaymentAllocationsRequestWrapper(String reqXml) throws XmlException {
		this(ProcessCustomerPaymentAllocationsRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Creates the root element on demand so all child accessors below have a request to work on.
	 */
	public ProcessCustomerPaymentAllocationsRequest getRequest() {
		if(getRequestDocument().getProcessCustomerPaymentAllocationsRequest()==null)
			getRequestDocument().addNewProcessCustomerPaymentAllocationsRequest();
		return getRequestDocument().getProcessCustomerPaymentAllocationsRequest();
	}
	/**
	 * Each schema violation reported to the listener is logged with its index and appended to the
	 * message, separated by commas.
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
			// Holds the joined text, e.g. "a,b" for two errors, and false tells the caller to read
			// it.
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
	 * Adds TargetSchemaVersionUsed the first time it is asked for, so the caller can fill it in
	 * place.
	 */
	public TargetSchemaVersionUsed getTargetSchemaVersionUsed() {
		if(getRequest().getTargetSchemaVersionUsed()==null)
			getRequest().addNewTargetSchemaVersionUsed();
		return getRequest().getTargetSchemaVersionUsed();
		
	}

	/**
	 * Every InputData field accessor below calls this, so even a getter such as getUserId() adds
	 * an empty InputData to the request when none exists.
	 */
	public InputData getInputData() {
		if(getRequest().getInputData()==null)
			getRequest().addNewInputData();
		return getRequest().getInputData();
	}

	/**
	 * Unlike getInputData(), this does not create anything, and the value passed in is handed
	 * straight to the request.
	 */
	public void setInputData(InputData inputData) {
		getRequest().setInputData(inputData);	
	}

	/**
	 * Goes through getInputData(), so both InputData and the LECBTN element get created if absent.
	 */
	public LECBTNType getLECBTN() {
		System.out.println("Request:"+getRequest());
		System.out.println("inputDAta:"+ getRequest().getInputData());
		if(getInputData().getLECBTN()==null)
			getInputData().addNewLECBTN();
		return getInputData().getLECBTN();
	}

	public void setLECBTN(LECBTNType lecBTN) {
		getInputData().setLECBTN(lecBTN);
	}

	/**
	 * Reads straight from InputData; the result is whatever the document holds, with no default
	 * applied here.
	 */
	public String getUserId() {
		return getInputData().getUserId();
	}

	public void setUserId(String userId) {
		getInputData().setUserId(userId);
		
	}

	public String getOfficeCode() {
		return getInputData().getOfficeCode();
	}

	public void setOfficeCode(String officeCode) {
		getInputData().setOfficeCode(officeCode);
		
	}

	public String getResponsibleParty() {
		return getInputData().getResponsibleParty();
	}

	public void setResponsibleParty(String responsibleParty) {
		getInputData().setResponsibleParty(responsibleParty);
		
	}

	public String getApprovalParty() {
		return getInputData().getApprovalParty();
	}

	public void setApprovalParty(String approvalParty) {
		getInputData().setApprovalParty(approvalParty);
		
	}

	public String getAccountMgmtSectionCode() {
		return getInputData().getAccountMgmtSectionCode();
	}

	public void setAccountMgmtSectionCode(String accountMgmtSectionCode) {
		getInputData().setAccountMgmtSectionCode(accountMgmtSectionCode);
		
	}

	public String getPositionCode() {
		return getInputData().getPositionCode();
	}

	public void setPositionCode(String positionCode) {
		getInputData().setPositionCode(positionCode);
		
	}

	/**
	 * The total amount is kept as a MonetaryT element and passed through unchanged.
	 */
	public MonetaryT getCustomerPaymentTotalAmt() {
		return getInputData().getCustomerPaymentTotalAmt();
	}

	public void setCustomerPaymentTotalAmt(MonetaryT customerPaymentTotalAmt) {
		getInputData().setCustomerPaymentTotalAmt(customerPaymentTotalAmt);
		
	}

	/**
	 * This count is stored on its own; setting the one-time charge list does not update it, so the
	 * caller keeps the two in step.
	 */
	public BigInteger getOneTimeChargeAllocationCount() {
		return getInputData().getOneTimeChargeAllocationCount();
	}

	public void setOneTimeChargeAllocationCount(
			BigInteger oneTimeChargeAllocationCount) {
		getInputData().setOneTimeChargeAllocationCount(oneTimeChargeAllocationCount);
		
	}

	/**
	 * Returns the list view XmlBeans provides over the repeated elements rather than a list built
	 * here.
	 */
	public List<OneTimeChargeAllocationInfoList> getOneTimeChargeAllocationInfoList() {
		return getInputData().getOneTimeChargeAllocationInfoListList();
	}

	/**
	 * Converts the ArrayList to an array of matching size and replaces the whole repeated element
	 * set with it.
	 */
	public void setOneTimeChargeAllocationInfoList(
			ArrayList<OneTimeChargeAllocationInfoList> oneTimeChargeAllocationInfoList) {
		getInputData().setOneTimeChargeAllocationInfoListArray(
				oneTimeChargeAllocationInfoList.toArray(new OneTimeChargeAllocationInfoList[oneTimeChargeAllocationInfoList.size()])
				);
	}
	/**
	 * Array form of the setter; the given entries replace all existing one-time charge entries.
	 */
	public void setOneTimeChargeAllocationInfoList(
			OneTimeChargeAllocationInfoList[] oneTimeChargeAllocationInfoArray) {
		getInputData().setOneTimeChargeAllocationInfoListArray(oneTimeChargeAllocationInfoArray);
	}
	/**
	 * Set independently of the payment allocation list, like the one-time charge count.
	 */
	public BigInteger getPaymentAllocationCount() {
		return getInputData().getPaymentAllocationCount();
	}

	public void setPaymentAllocationCount(BigInteger paymentAllocationCount) {
		getInputData().setPaymentAllocationCount(paymentAllocationCount);
		
	}

	public List<PaymentAllocationInfoList> getPaymentAllocationInfoList() {
		return getInputData().getPaymentAllocationInfoListList();
	}

	/**
	 * Sizes the array from the list and replaces every existing payment allocation entry with its
	 * contents.
	 */
	public void setPaymentAllocationInfoList(
			ArrayList<PaymentAllocationInfoList> paymentAllocationInfoList) {
		getInputData().setPaymentAllocationInfoListArray(
				paymentAllocationInfoList.toArray(new PaymentAllocationInfoList[paymentAllocationInfoList.size()])
				);
	}
	
	/**
	 * Array overload for callers that already hold an array; it also replaces the full set.
	 */
	public void setPaymentAllocationInfoList(
			PaymentAllocationInfoList[] allocationInfoArray) {
		getInputData().setPaymentAllocationInfoListArray(allocationInfoArray);
	}

}
