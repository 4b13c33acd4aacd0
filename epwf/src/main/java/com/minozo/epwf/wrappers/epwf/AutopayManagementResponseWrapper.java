/*
 * Wraps an XMLBeans auto-pay management response document, mostly for filling it in. Most setters
 * go through getResponse, which adds the root if it is absent. The session URL setters go through
 * getSessionDetail, which also adds an empty SessionDetail when none exists, so any setter can be
 * called first without preparing the document. Error entries can be given as an array or as an
 * ArrayList; either way they replace the whole error list.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.xmlSchema.AutoPayMangementResponseDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;

public class AutopayManagementResponseWrapper extends XmlBeanWrapper {
	public AutopayManagementResponseWrapper() {
		super(AutoPayMangementResponseDocument.Factory.newInstance());
		getResponseDocument().addNewAutoPayMangementResponse();
	}

	public AutopayManagementResponseWrapper(AutoPayMangementResponseDocument xmlBean) {
		super(xmlBean);
	}

	public AutopayManagementResponseWrapper(String respXml) throws XmlException {
		this(AutoPayMangementResponseDocument.Factory.parse(respXml));
	}

	public AutoPayMangementResponseDocument getResponseDocument() {
		return (AutoPayMangementResponseDocument) getXmlBean();
	}

	/**
	 * Adds the root when a parsed or wrapped document has none, so each setter below works on a
	 * real element.
	 */
	public AutoPayMangementResponseDocument.AutoPayMangementResponse getResponse() {
		if (getResponseDocument().getAutoPayMangementResponse() == null)
			getResponseDocument().addNewAutoPayMangementResponse();
		return getResponseDocument().getAutoPayMangementResponse();
	}

	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo header) {
		getResponse().setEPWFHeaderInfo(header);
	}

	public void setRequestTyp(String requestType) {
		getResponse().setAutoPayRequestType(requestType);
	}

	public void setSourceApplicationId(String sourceApplcatnId) {
		getResponse().setSrcApplicationId(sourceApplcatnId);
	}

	public void setInputChannelId(String inputChannelId) {
		getResponse().setInputChannelId(inputChannelId);
	}

	/**
	 * Takes a primitive long, so this setter always writes a value and cannot be used to leave the
	 * transaction id unset.
	 */
	public void setSourceSystemTransId(long sourceSystemTransId) {
		getResponse().setSrcSystemTranId(sourceSystemTransId);
	}

	/**
	 * Replaces the whole session detail element. The individual URL setters below instead change
	 * fields on the existing one, or on one they add.
	 */
	public void setSessionDetails(SessionDetailDocument.SessionDetail sessionDetails) {
		getResponse().setSessionDetail(sessionDetails);
	}
	
	/**
	 * Adds an empty SessionDetail when absent, which lets the URL setters be called in any order
	 * without first calling setSessionDetails.
	 */
	public SessionDetailDocument.SessionDetail getSessionDetail(){
		if (getResponse().getSessionDetail() == null) {
			getResponse().addNewSessionDetail();
		}
		return getResponse().getSessionDetail();
	}

	public void setSessionURL(String sessUrl) {
		  getSessionDetail().setSessionURL(sessUrl);
	}

	public void setSuccessNotificationURL(String succNotUrl) {
		getSessionDetail().setSuccessNotificationURL(succNotUrl);
	}

	public void setCancelNotificationURL(String canNotUrl) {
		getSessionDetail().setCancelNotificationURL(canNotUrl);
	}

	public void setFailureNotificationURL(String failNotUrl) {
		getSessionDetail().setFailureNotificationURL(failNotUrl);
	}

	public void setStyleSheetURL(String styShtUrl) {
		getSessionDetail().setStyleSheetURL(styShtUrl);
	}
	
	public List<ErrorListDocument.ErrorList> getErrorList()
	{
		return getResponse().getErrorListList();
	}
	
	public void setErrorList(ErrorListDocument.ErrorList[] errorList)
	{
		getResponse().setErrorListArray(errorList);
	}
	
	/**
	 * Converts the list to an array of exactly its size before replacing the stored errors; for
	 * example, a list of two entries becomes a two-element array. An empty list clears the errors.
	 */
	public void setErrorList(ArrayList<ErrorListDocument.ErrorList> errorList)
	{
		getResponse().setErrorListArray(errorList.toArray(new ErrorListDocument.ErrorList [errorList.size()]));
	}
	
	public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus){
		getResponse().setTransactionStatus(transactionStatus);
	}
	
	public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus(){
		return getResponse().getTransactionStatus();
	}
}
