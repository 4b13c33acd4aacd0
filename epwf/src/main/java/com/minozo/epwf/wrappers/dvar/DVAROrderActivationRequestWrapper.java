package com.minozo.epwf.wrappers.dvar;

import com.minozo.dvar.orderActivation.xmlSchema.BillerInfo;
import com.minozo.dvar.orderActivation.xmlSchema.MessageAddressing;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivation;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationRequest;
import com.minozo.dvar.orderActivation.xmlSchema.OrderActivationRequestDocument;
import com.minozo.dvar.orderActivation.xmlSchema.SecurityInfo;
import com.minozo.mdw.xml.XmlBeanWrapper;

import java.math.BigInteger;
import java.util.Calendar;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class wraps services layer call for defining Dvar Order Activation Request objects.
 *
 */

public class DVAROrderActivationRequestWrapper extends XmlBeanWrapper{
	
	private static final long serialVersionUID = 1L;
	private static XmlOptions options = null;
	
	/**
	 * Constructor
	 */
	public DVAROrderActivationRequestWrapper() {
		// Start from an empty document. The next line adds the root element, so getters and
		// setters have a request element to work on.
		super(OrderActivationRequestDocument.Factory.newInstance());
		getOrderActivationRequestDocument().addNewOrderActivationRequest();
	}

	/**
	 * Constructor
	 * @param xmlBean
	 */
	public DVAROrderActivationRequestWrapper(OrderActivationRequestDocument xmlBean) {
		super(xmlBean);
	}
	
	/**
	 * Constructor that attempts to parse XML request string.
	 * @param reqXml 
	 * @throws XmlException XML schema parsing error
	 */
	public DVAROrderActivationRequestWrapper(String reqXml) throws XmlException {
		// Malformed or non-matching XML throws XmlException here, and no wrapper is created.
		this(OrderActivationRequestDocument.Factory.parse(reqXml));
	}

	/**
	 * Sets input OrderActivationRequest object.
	 * @param orderActivationRequest
	 */
	public void setOrderActivationRequest(OrderActivationRequest orderActivationRequest) {
		// A null argument is ignored, so this call can never clear an existing request.
		if(orderActivationRequest == null) return;
		getOrderActivationRequestDocument().setOrderActivationRequest(orderActivationRequest);
	}
	
	/**
	 * Gets the OrderActivationRequestDocument instance.
	 * @return OrderActivationRequestDocument
	 */
	public OrderActivationRequestDocument getOrderActivationRequestDocument() {
		// The cast always holds because every constructor supplies an
		// OrderActivationRequestDocument.
		return (OrderActivationRequestDocument) getXmlBean();
	}
	/**
	 * Gets the OrderActivationRequest instance.
	 * @return OrderActivationRequest
	 */
	public OrderActivationRequest getOrderActivationRequest() {
		// Creates the request element on demand, so a parsed document without one still gives the
		// setters below a non-null target.
		if(getOrderActivationRequestDocument().getOrderActivationRequest() == null)
			getOrderActivationRequestDocument().setOrderActivationRequest(OrderActivationRequest.Factory.newInstance());
		return getOrderActivationRequestDocument().getOrderActivationRequest();
	}
	
	/**
	 * Sets the SecurityInfo object.
	 * @param application
	 * @param environment
	 * @param logicalDate
	 * @param operatorId
	 * @param password
	 * @param userName
	 */
	public void setSecurityInfo(String application,String environment,
								String logicalDate,String operatorId,
								String password,String userName) {
		// Each call builds a new SecurityInfo and replaces any earlier one whole. Null arguments
		// are passed through as given.
		SecurityInfo securityInfo = SecurityInfo.Factory.newInstance();
		securityInfo.setApplication(application);
		securityInfo.setEnvironment(environment);
		securityInfo.setLogicalDate(logicalDate);
		securityInfo.setOperatorId(operatorId);
		securityInfo.setUsername(userName);
		securityInfo.setPassword(password);
		getOrderActivationRequest().setSecurityInfo(securityInfo);
	}
	
	/**
	 * Sets the MessageAddressing object.
	 * @param sourceSystem
	 * @param timeStamp
	 * @param transactionID
	 */
	public void setMessageAddressing(String sourceSystem,Calendar timeStamp,String transactionID) {
		// Replaces any earlier MessageAddressing whole, so all three values must be supplied
		// together.
		MessageAddressing messageAddressing = MessageAddressing.Factory.newInstance();
		messageAddressing.setSourceSystem(sourceSystem);
		messageAddressing.setTimestamp(timeStamp);
		messageAddressing.setTransactionID(transactionID);
		getOrderActivationRequest().setMessageAddressing(messageAddressing);
	}
	
	/**
	 * Sets the OrgId.
	 * @param orgId
	 */
	public void setOrgId(String orgId) {
		getOrderActivationRequest().setOrgId(orgId);
	}
	
	/**
	 * Sets the OrderActivation object.
	 * @param sourceSystem
	 * @param timeStamp
	 * @param transactionID
	 * @param dealerCode
	 * @param holdIndicator
	 * @param orderAction
	 * @param orderNumber
	 * @param orderReleaseTime
	 */
	public void setOrderActivation(String sourceSystem,Calendar timeStamp,
								   String transactionID,String dealerCode,
								   String holdIndicator,String orderAction,
								   BigInteger orderNumber,String orderReleaseTime) {
		// Replaces the whole OrderActivation, including its BillerInfo. Billing values set earlier
		// through setBillingAccountId, setPaymentAmount and the like are therefore lost, so call
		// this method before them.
		OrderActivation orderActivation = OrderActivation.Factory.newInstance();
		BillerInfo billerInfo = BillerInfo.Factory.newInstance();
		billerInfo.setSourceSystem(sourceSystem);
		billerInfo.setTimestamp(timeStamp);
		billerInfo.setTransactionID(transactionID);
		orderActivation.setBillerInfo(billerInfo);
		orderActivation.setDealerCode(dealerCode);
		orderActivation.setHoldIndicator(holdIndicator);
		orderActivation.setOrderAction(orderAction);
		orderActivation.setOrderNumber(orderNumber);
		orderActivation.setOrderReleaseTime(orderReleaseTime);
		getOrderActivationRequest().setOrderActivation(orderActivation);
	}
	
	/**
	 * Sets the BillingAccount.
	 * @param billingAcctId
	 */
	public void setBillingAccountId(String billingAcctId) {
		// setOrderActivation must be called first, or a parsed document must already hold
		// OrderActivation with BillerInfo. Otherwise the chained getters return null and this
		// throws NullPointerException.
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setBillingAccount(billingAcctId);
	}
	
	/**
	 * Sets the SubscriptionType.
	 * @param subscriptionType
	 */
	public void setSubscriptionType(String subscriptionType) {
		// Same precondition as setBillingAccountId: OrderActivation and BillerInfo must already
		// exist.
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setSubscriptionType(subscriptionType);
	}
	
	/**
	 * Sets the SubscriptionIntervalType.
	 * @param subscriptionIntervalType
	 */
	public void setSubscriptionIntervalType(String subscriptionIntervalType) {
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setSubscriptionIntervalType(subscriptionIntervalType);
	}
	
	/**
	 * Sets the PaymentAmount.
	 * @param paymentAmount
	 */
	public void setPaymentAmount(String paymentAmount) {
		// Stored as a string, exactly as given. No numeric parsing or formatting is applied here.
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setPaymentAmount(paymentAmount);
	}
	
	/**
	 * Sets the OfferId.
	 * @param offerId
	 */
	public void setOfferId(String offerId) {
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setOfferId(offerId);
	}
	
	/**
	 * Sets the AutoPayInd.
	 * @param autopayInd
	 */
	public void setAutoPayInd(String autopayInd) {
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setAutoPayIndicator(autopayInd);
	}
	
	/**
	 * Sets the PaymentConfNo.
	 * @param paymentConfNo
	 */
	public void setPaymentConfNo(String paymentConfNo) {
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setPaymentConfirmationNo(paymentConfNo);
	}
	
	/**
	 * Sets the PaymentDate.
	 * @param paymentDate
	 */
	public void setPaymentDate(String paymentDate) {
		// Stored as a string, exactly as given. No date conversion is applied, unlike the Calendar
		// timestamps.
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setPaymentDate(paymentDate);
	}
	
	/**
	 * Sets the PaymentType.
	 * @param paymentType
	 */
	public void setPaymentType(String paymentType) {
		getOrderActivationRequest().getOrderActivation().getBillerInfo().setPaymentType(paymentType);
	}
	
	
}
