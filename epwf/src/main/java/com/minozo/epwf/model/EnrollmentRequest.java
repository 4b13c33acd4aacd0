/*
 * Maps one row of the enrollment_request table through JPA, with the mapping annotations placed on
 * the getters, so the provider reads and writes state through these getter and setter pairs. The
 * primary key comes from the ENROLLMENT_REQUEST_SEQ database sequence, and creation and
 * last-update audit values come from the inherited getAuditFields(). Besides the id, six columns
 * are declared non-nullable: service action, billing account id, billing application, source
 * application, input channel and record status, so these must be set before the row is written.
 * toString prints identifiers, status, error and audit values on one tab-separated line.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "enrollment_request")
public class EnrollmentRequest extends CommonPersistable implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it stops earlier serialized instances
	 * from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an unsaved request reads 0 rather than null until the sequence assigns a
	 * value on persist.
	 */
	private long enrollmentRequetId;
	private String serviceActionCd = null;
	private String billingAppAccntId = null;
	private String walletReferenceVal = null;
	private String billingAppCd = null;
	private String sourceAppCd = null;
	private String inputChannelCd = null;
	private String responseOrdernumber = null;
	private String recordStatusCd = null;
	private String resposeErrorCd = null;
	private String responseErrorDesc = null;
	/**
	 * Primitive long, so a new request starts at 0 retries; a null retry_count column value cannot
	 * be passed into the primitive setter when a row is loaded.
	 */
	private long retryCount;
	private String vendorCustomerId = null;
	private String autopaySessionid = null;
	private String bankAccountNumber = null;
	private String routingNumber = null;
	private String maskedAccountNumber = null;
	private String vendorCode = null;
	private Date expDate;
	private String paymentMethodCode = null;
	private String cardType = null;
	private String bankAccountType = null;
	private Long orderNumber;
	private String emailId = null;
	private String enterpriseId = null;
	private String notificationStatus = null;
	private String customerName = null;
	private String zipCode = null;
	private Long sourceTransactionId =null;
	private String sourceTransactionType=null;
	/**
	 * Names both the generator and the database sequence; it must be a compile-time constant
	 * because it is used inside annotation values.
	 */
	private static final String ENROLLMENT_REQUEST_SEQ = "ENROLLMENT_REQUEST_SEQ";

	/**
	 * With allocationSize 1 each insert fetches exactly one value from the sequence and no block
	 * of ids is reserved in memory.
	 */
	@Id
	@SequenceGenerator(name = ENROLLMENT_REQUEST_SEQ, sequenceName = ENROLLMENT_REQUEST_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = ENROLLMENT_REQUEST_SEQ)
	@Column(name = "enrollment_request_id", nullable = false, insertable = true, updatable = true)
	public long getEnrollmentRequetId() {
		return enrollmentRequetId;
	}

	public void setEnrollmentRequetId(long enrollmentRequetId) {
		// Accepts a primitive, so the id can never be cleared to null through this setter.
		this.enrollmentRequetId = Long.valueOf(enrollmentRequetId);
	}

	@Column(name = "service_action_cd", nullable = false, insertable = true, updatable = true)
	public String getServiceActionCd() {
		return serviceActionCd;
	}

	public void setServiceActionCd(String serviceActionCd) {
		this.serviceActionCd = serviceActionCd;
	}

	@Column(name = "billing_application_accnt_id", nullable = false, insertable = true, updatable = true)
	public String getBillingAppAccntId() {
		return billingAppAccntId;
	}

	public void setBillingAppAccntId(String billingAppAccntId) {
		this.billingAppAccntId = billingAppAccntId;
	}

	@Column(name = "wallet_reference_val")
	public String getWalletReferenceVal() {
		return walletReferenceVal;
	}

	public void setWalletReferenceVal(String walletReferenceVal) {
		this.walletReferenceVal = walletReferenceVal;
	}

	@Column(name = "billing_application_cd", nullable = false, insertable = true, updatable = true)
	public String getBillingAppCd() {
		return billingAppCd;
	}

	public void setBillingAppCd(String billingAppCd) {
		this.billingAppCd = billingAppCd;
	}

	@Column(name = "source_application_cd", nullable = false, insertable = true, updatable = true)
	public String getSourceAppCd() {
		return sourceAppCd;
	}

	public void setSourceAppCd(String sourceAppCd) {
		this.sourceAppCd = sourceAppCd;
	}

	@Column(name = "input_channel_cd", nullable = false, insertable = true, updatable = true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}

	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}

	

	@Column(name = "response_order_number")
	public String getResponseOrdernumber() {
		return responseOrdernumber;
	}

	public void setResponseOrdernumber(String responseOrdernumber) {
		this.responseOrdernumber = responseOrdernumber;
	}

	/**
	 * Non-nullable, and this class supplies no default, so a status code must be set even on a
	 * brand-new request before it is written.
	 */
	@Column(name = "record_status_cd", nullable = false, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	@Column(name = "response_error_cd")
	public String getResposeErrorCd() {
		return resposeErrorCd;
	}

	public void setResposeErrorCd(String resposeErrorCd) {
		this.resposeErrorCd = resposeErrorCd;
	}

	@Column(name = "response_error_desc")
	public String getResponseErrorDesc() {
		return responseErrorDesc;
	}

	public void setResponseErrorDesc(String responseerrorDesc) {
		this.responseErrorDesc = responseerrorDesc;
	}

	@Column(name = "retry_count")
	public long getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(long retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * This column and the ones after it set no nullable flag, so they take the JPA default and may
	 * be left null.
	 */
	@Column(name = "VENDOR_CUSTOMER_ID")	
	public String getVendorCustomerId() {
		return vendorCustomerId;
	}

	public void setVendorCustomerId(String vendorCustomerId) {
		this.vendorCustomerId = vendorCustomerId;
	}    
	
	@Column(name = "AUTOPAY_SESSION_ID")
	public String getAutopaySessionid() {
		return autopaySessionid;
	}

	public void setAutopaySessionid(String autopaySessionid) {
		this.autopaySessionid = autopaySessionid;
	}
	
	@Column(name="BANK_ACCT_NUM")	
	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}
	
	@Column(name="BANK_ROUTING_CD")		
	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	@Column(name="MASKED_PAYMENT_ACCNT_NO")	
	public String getMaskedAccountNumber() {
		return maskedAccountNumber;
	}

	public void setMaskedAccountNumber(String maskedAccountNumber) {
		this.maskedAccountNumber = maskedAccountNumber;
	}
	@Column(name="VENDOR_CD")		
	public String getVendorCode() {
		return vendorCode;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}
	@Column(name="CARD_EXP_DATE")		
	public Date getExpDate() {
		return expDate;
	}

	/**
	 * Stores the given Date reference itself, so a caller that later mutates that Date object also
	 * changes this request's expiry.
	 */
	public void setExpDate(Date date) {
		this.expDate = date;
	}
	@Column(name="PAYMENT_METHOD_CD")		
	public String getPaymentMethodCode() {
		return paymentMethodCode;
	}

	public void setPaymentMethodCode(String paymentMethodCode) {
		this.paymentMethodCode = paymentMethodCode;
	}
	@Column(name="CARD_TYPE_CD")	
	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	@Column(name="BANK_ACCT_TYPE_CD")		
	public String getBankAccountType() {
		return bankAccountType;
	}

	public void setBankAccountType(String bankAccountType) {
		this.bankAccountType = bankAccountType;
	}

	/**
	 * Static, so JPA property access does not treat it as a persistent property and no column is
	 * mapped for it.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Column(name="EMAIL_ADRS")	
	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailAddress) {
		this.emailId = emailAddress;
	}
	@Column(name="ENTERPRISE_USER_ID")	
	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	@Column(name="NOTIFICATION_STATUS")	
	public String getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	
	@Column(name="CUST_NM")	
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	@Column(name="ZIP_CD")	
	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	@Column(name="SOURCE_TRANSACTION_ID")	
	public Long getSourceTransactionId() {
		return sourceTransactionId;
	}

	public void setSourceTransactionId(Long sourceTransactionId) {
		this.sourceTransactionId = sourceTransactionId;
	}
	@Column(name="SOURCE_TRANSACTION_TYPE")	
	public String getSourceTransactionType() {
		return sourceTransactionType;
	}

	public void setSourceTransactionType(String sourceTransactionType) {
		this.sourceTransactionType = sourceTransactionType;
	}
	
	/**
	 * Builds one line from a subset of fields; values such as bank account number, routing number,
	 * email and card details are left out. getAuditFields() is called four times and its result is
	 * dereferenced each time, so it must be non-null when this runs or a NullPointerException is
	 * thrown. Example: a new unsaved request prints enrollmentRequetId:0 and the text null for
	 * each unset String field, since StringBuilder appends null as those four letters.
	 */
	@Override
	public String toString() {
		String enrollmentRequest=new StringBuilder().append("[enrollmentRequetId:").append(enrollmentRequetId)
				.append("\tserviceActionCd:").append(serviceActionCd).append("\tbillingAppAccntId:")
				.append(billingAppAccntId).append("\twalletReferenceVal").append(walletReferenceVal)
				.append("\tbillingAppCd").append(billingAppCd).append("\tsourceAppCd").append(sourceAppCd)
				.append("\tinputChannelCd").append(inputChannelCd).append("\tCreationDate")
				.append(getAuditFields().getCreationDate()).append("\tCreatedBy").append(getAuditFields().getCreatedBy())
				.append("\tlastUpdateDate").append(getAuditFields().getlastUpdateDate()).append("\tLastUpdatedBy")
				.append(getAuditFields().getLastUpdatedBy()).append("\tresponseOrdernumber")
				.append(responseOrdernumber).append("\trecordStatusCd").append(recordStatusCd).append("\tresposeErrorCd")
				.append(resposeErrorCd).append("\tresponseErrorDesc").append(responseErrorDesc).append("\tretryCount")
				.append(retryCount).append("\tcustomerName ").append(customerName).append("\tzipCode ").append(zipCode)
				.append("]").toString();
		return enrollmentRequest;
	}
	
}
