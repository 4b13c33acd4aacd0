/*
 * Builds a wallet management service response as an XmlBeans document, mostly by writing fields on
 * its root element. Every access goes through getResponse, which adds the root element if it is
 * absent. The session URL setters go through getWalletSessionDetail, which adds the session detail
 * element on first use. The list-based setters turn each list into an array and replace the whole
 * repeated element, so each call overwrites what an earlier call set rather than adding to it.
 */
package com.minozo.epwf.wrappers.epwf;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.RequestTypeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.util.List;

import org.apache.xmlbeans.XmlException;

public class WalletManagementServiceResponseWrapper extends XmlBeanWrapper {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates the root response element at once so the setters below start from a populated
	 * document.
	 */
	public WalletManagementServiceResponseWrapper() {
		super(WalletMgmtSvcResponseDocument.Factory.newInstance());
		getResponseDocument().addNewWalletMgmtSvcResponse();
	}
	/**
	 * Wraps the given document as is; a missing root is added by the first getResponse call.
	 */
	public WalletManagementServiceResponseWrapper(WalletMgmtSvcResponseDocument xmlBean) {
		super(xmlBean);
	}
	/**
	 * Malformed XML makes parse throw XmlException, so no wrapper is created.
	 */
	public WalletManagementServiceResponseWrapper(String respXml) throws XmlException {
		this(WalletMgmtSvcResponseDocument.Factory.parse(respXml));
	}
	public WalletMgmtSvcResponseDocument getResponseDocument() {
		return (WalletMgmtSvcResponseDocument) getXmlBean();
	}

	/**
	 * Adds the root element on demand, so callers never handle a null response element, though
	 * even a read can add that element.
	 */
	public WalletMgmtSvcResponse getResponse() {
		if (getResponseDocument().getWalletMgmtSvcResponse() == null) {
			getResponseDocument().addNewWalletMgmtSvcResponse();
		}
		return getResponseDocument().getWalletMgmtSvcResponse();
	}
	
	public void setEPWFHeaderInfo(EPWFHeaderInfoDocument.EPWFHeaderInfo eHInfo) {
		getResponse().setEPWFHeaderInfo(eHInfo);
	} 
	/**
	 * Replaces every existing error entry with the given array rather than appending to it.
	 */
	public void setErrorList(ErrorListDocument.ErrorList[] errorList) {
		getResponse().setErrorListArray(errorList);
	}
	
	/**
	 * Returns the list taken from the root element; the same list accessor is used by XmlBeans for
	 * repeated elements.
	 */
	public List<ErrorListDocument.ErrorList> getErrorList() {
		return getResponse().getErrorListList();
	}
	
	
	  /**
	   * Converting to a typed array keeps the element type for setErrorListArray; a null list
	   * throws NullPointerException before the document is touched.
	   */
	  public void setErrorList(List<ErrorListDocument.ErrorList> errorList) {
		  getResponse().setErrorListArray(errorList.toArray(new ErrorListDocument.ErrorList[errorList.size()]));
	  }
	  
	  public void setTransactionStatus(TransactionStatusDocument.TransactionStatus.Enum transactionStatus) {
		  getResponse().setTransactionStatus(transactionStatus);
	  }
	  
	  public TransactionStatusDocument.TransactionStatus.Enum getTransactionStatus() {
			return getResponse().getTransactionStatus();
	  }
	  
	  public void setBillingAccounttId(String billActId) {
		  getResponse().setBillingAccountId(billActId);
	  }
	  
	  public void setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum billAppId) {
		  getResponse().setBillingApplicationId(billAppId);
	  }
	  
	  public void setCustomerType(CustomerTypeDocument.CustomerType.Enum custType) {
		  getResponse().setCustomerType(custType);
	  }
	  
	  public void setBillingAcctRegion(BillingAcctRegionDocument.BillingAcctRegion.Enum billAcctReg) {
		  getResponse().setBillingAcctRegion(billAcctReg);
	  }
	  
	  public void setRequestType(RequestTypeDocument.RequestType.Enum reqType) {
		  getResponse().setRequestType(reqType);
	  }
	  
	  public void setWalletType(WalletTypeDocument.WalletType.Enum walletType) {
		  getResponse().setWalletType(walletType);
	  }
	  
	  public void setWalletReferenceNumber(String walletReferenceNumber) {
		  getResponse().setWalletReferenceNumber(walletReferenceNumber);
	  }
	  
	  public void setSessionDetail(SessionDetailDocument.SessionDetail wallSesDet) {
		  getResponse().setSessionDetail(wallSesDet);
	  }
	  
	  /**
	   * Adds an empty session detail element when none exists, so reading through here can change
	   * the document.
	   */
	  public SessionDetailDocument.SessionDetail getWalletSessionDetail() {
		  
		  if(getResponse().getSessionDetail()==null) {
			  getResponse().addNewSessionDetail();
		  }
		  
		  return  getResponse().getSessionDetail();
	  }
	  
	  public String getCustomerName() {
		  return getResponse().getCustomerName();
	  }
	  
	  /**
	   * Each URL setter below uses getWalletSessionDetail, so the first call creates the session
	   * detail and later calls fill it in.
	   */
	  public void setSessionURL(String sessUrl) {
		  getWalletSessionDetail().setSessionURL(sessUrl);
	  }
	  public void setSuccessNotificationURL(String succNotUrl) {
		  getWalletSessionDetail().setSuccessNotificationURL(succNotUrl);
	  }
	  public void setCancelNotificationURL(String canNotUrl) {
		  getWalletSessionDetail().setCancelNotificationURL(canNotUrl);
	  }
	  public void setFailureNotificationURL(String failNotUrl) {
		  getWalletSessionDetail().setFailureNotificationURL(failNotUrl);
	  }
	  
	  public void setStyleSheetURL(String styShtUrl) {
		  getWalletSessionDetail().setStyleSheetURL(styShtUrl);
	  }
	  
	  public void setServiceTransactionId(String serviceTransactionId){
		  getResponse().setSvcTranId(serviceTransactionId);
	  }
	  
	  public void setServiceResponseCode(String serviceResponseCode){
		  getResponse().setSvcResponseCode(serviceResponseCode);
	  }
	  
	  public void setServiceResponseDescription(String serviceResponseDescription) {
		  getResponse().setSvcResponseDesc(serviceResponseDescription);
	  }
	  
	  /**
	   * Both card detail overloads replace the whole card detail array; for example, calling with
	   * two entries and then with one leaves one.
	   */
	  public void setCardDetailsList(List<WalletMgmtSvcResponse.CardDetails> cardDetailsList) {
		  getResponse().setCardDetailsArray(cardDetailsList.toArray(new WalletMgmtSvcResponse.CardDetails[cardDetailsList.size()]));
	  }
	  
	  public void setCardDetailsList (WalletMgmtSvcResponse.CardDetails[] cardDetailsArray) {
		  getResponse().setCardDetailsArray(cardDetailsArray);
	  }
	  
	  /**
	   * The bank account overloads follow the same replace-all rule as the card detail overloads.
	   */
	  public void setBankAccountDetailsList(List<WalletMgmtSvcResponse.BankAcctDetails> bankAcctList) {
		  getResponse().setBankAcctDetailsArray(bankAcctList.toArray(new WalletMgmtSvcResponse.BankAcctDetails[bankAcctList.size()]));
	  }
	  
	  public void setBankAccountDetailsList(WalletMgmtSvcResponse.BankAcctDetails[] bankDetailsArray) {
		  getResponse().setBankAcctDetailsArray(bankDetailsArray);
	  }
	  
	  /**
	   * Replaces all addresses on the response with the list's contents, in list order.
	   */
	  public void setEPWFAdressT(List<EPWFAddressTDocument.EPWFAddressT> EPWFAddressTList) {
		  getResponse().setEPWFAddressTArray(EPWFAddressTList.toArray(new EPWFAddressTDocument.EPWFAddressT[EPWFAddressTList.size()]));
	  }
	  
	  public void setCustomerName(String customerName) {
		  getResponse().setCustomerName(customerName);
	  }
	  
	  public void setOrderNumber(String orderNumber) {
		  getResponse().setOrderNumber(orderNumber);
	  }
	  
	  public void setTokenId(String tokenId) {
		  getResponse().setTokenId(tokenId);
	  }
	  public void setEnrollmentStatus(String enrollmentStatus) {
		  getResponse().setEnrollmentStatus(enrollmentStatus);
	  }
	  
	  public void setEnrollmentType(String enrollmentType) {
		  getResponse().setEnrollmentType(enrollmentType);
	  }
	  
	  public void setEmailAddress(String emailAddress) {
		  getResponse().setEmailAddress(emailAddress);
	  }
	  
}
