// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the CRISCustomerSession bean.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

import java.util.Calendar;

/**
 * Fields and accessors only: equals and hashCode are Object's, so two sessions with the same
 * values are unequal, whereas the SOAP client's bean compares them field by field.
 */
public class CRISCustomerSession implements java.io.Serializable {

	private Long epwfPaymentID;
	private String allowedPaymentMethods;
	private String billingAcctId;
	private BillingApplicationID billingApplicationID;
	private String businessName;
	private MonetaryT convenienceFeeAmt;
	private String customerFirstName;
	private String customerLastName;
	private CustomerType customerType;
	private String email;
	private MonetaryT paymentAmt;
	private Calendar paymentCreatedDateTime;
	private Calendar paymentProcessDateTime;
	private PaymentScheduleType paymentScheduleType;
	private String speedpaySiteID;
	private String vendorCustomerId;
	private String walletRefID;
	private Long srcSystemTranId;

	public Long getEPWFPaymentID() {
		return epwfPaymentID;
	}

	public void setEPWFPaymentID(Long epwfPaymentID) {
		this.epwfPaymentID = epwfPaymentID;
	}

	public String getAllowedPaymentMethods() {
		return allowedPaymentMethods;
	}

	public void setAllowedPaymentMethods(String allowedPaymentMethods) {
		this.allowedPaymentMethods = allowedPaymentMethods;
	}

	public String getBillingAcctId() {
		return billingAcctId;
	}

	public void setBillingAcctId(String billingAcctId) {
		this.billingAcctId = billingAcctId;
	}

	public BillingApplicationID getBillingApplicationID() {
		return billingApplicationID;
	}

	public void setBillingApplicationID(BillingApplicationID billingApplicationID) {
		this.billingApplicationID = billingApplicationID;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public MonetaryT getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}

	public void setConvenienceFeeAmt(MonetaryT convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}

	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	public CustomerType getCustomerType() {
		return customerType;
	}

	public void setCustomerType(CustomerType customerType) {
		this.customerType = customerType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public MonetaryT getPaymentAmt() {
		return paymentAmt;
	}

	public void setPaymentAmt(MonetaryT paymentAmt) {
		this.paymentAmt = paymentAmt;
	}

	public Calendar getPaymentCreatedDateTime() {
		return paymentCreatedDateTime;
	}

	public void setPaymentCreatedDateTime(Calendar paymentCreatedDateTime) {
		this.paymentCreatedDateTime = paymentCreatedDateTime;
	}

	public Calendar getPaymentProcessDateTime() {
		return paymentProcessDateTime;
	}

	public void setPaymentProcessDateTime(Calendar paymentProcessDateTime) {
		this.paymentProcessDateTime = paymentProcessDateTime;
	}

	public PaymentScheduleType getPaymentScheduleType() {
		return paymentScheduleType;
	}

	public void setPaymentScheduleType(PaymentScheduleType paymentScheduleType) {
		this.paymentScheduleType = paymentScheduleType;
	}

	public String getSpeedpaySiteID() {
		return speedpaySiteID;
	}

	public void setSpeedpaySiteID(String speedpaySiteID) {
		this.speedpaySiteID = speedpaySiteID;
	}

	public String getVendorCustomerId() {
		return vendorCustomerId;
	}

	public void setVendorCustomerId(String vendorCustomerId) {
		this.vendorCustomerId = vendorCustomerId;
	}

	public String getWalletRefID() {
		return walletRefID;
	}

	public void setWalletRefID(String walletRefID) {
		this.walletRefID = walletRefID;
	}

	public Long getSrcSystemTranId() {
		return srcSystemTranId;
	}

	public void setSrcSystemTranId(Long srcSystemTranId) {
		this.srcSystemTranId = srcSystemTranId;
	}
}
