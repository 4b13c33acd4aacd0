/*
 * Maps one PAYMENT row through property access: since @Id sits on a getter, the JPA provider reads
 * and writes each column through its get/set pair. The key comes from PAYMENT_SEQ when the entity
 * is persisted. Five child sets are the inverse side of each child's "payment" property and
 * cascade every operation, including removal. Several Java property names differ from their column
 * names, so the @Column name, not the field name, must be used in native SQL. toString prints the
 * scalar columns only.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One payment, refund or session row of PAYMENT. Its addresses, allocations, service messages and
 * batch requests hold the PAYMENT_ID and are reached through the sets here, which cascade, so
 * persisting a Payment persists the rows added to them. PAYMENT_CREATE_DT is set by the database.
 */
@Entity
@Table(name = "PAYMENT")
public class Payment extends CommonPersistable implements Serializable {

	/**
	 * Fixed so serialized payments stay readable across recompiles while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null on a new Payment until persist takes the next PAYMENT_SEQ value.
	 */
	private Long paymentId;
	private String acctRegionTypeCd;
	private String achAllowedInd;
	/**
	 * Held as a plain number with no relationship mapping, so nothing is loaded or cascaded
	 * through it.
	 */
	private Long associatedPaymentId;
	private String bankAcctNum;
	private String bankAcctTypeCd;
	private String bankRoutingCd;
	private String billingApplicationAccntId;
	private String billingApplicationCd;
	private String businessNm;
	private String cardAllowedInd;
	private String cardLevelVal;
	private String cardTypeCd;
	private Long checkNo;
	private String comboAcctInd;
	private String consentMediumCd;
	private Double convenienceFeeAmt;
	private String createdApplicationCd;
	private String customerTypeCd;
	private String destApplicationCd;
	private String emailAdrs;
	private String firstNm;
	private String initiatingIp;
	private String inputChannelCd;
	private String lastModApplicationCd;
	private String lastNm;
	private String maskedPaymentAcctNo;
	private String orderNo;
	private String payerFirstName;
	private String payerLastName;
	private Double paymentAmt;
	/**
	 * Holds only a value that was loaded from the database, or one set by hand. It is never
	 * written back.
	 */
	private Date paymentCreateDt;
	private String paymentInstrumentRefVal;
	private String paymentMethodCd;
	private Date paymentProcDt;
	private String paymentProcessMethodCd;
	private String paymentScheduleCd;
	private String paymentStatusCd;
	private String paymentTypeCd;
	private String paymentVerificationRefVal;
	private Timestamp postedDttm;
	private String projectCd;
	private String refundRequestReasonCd;
	private String restoralInd;
	private String secCd;
	private Long serialNo;
	private String sourceApplicationCd;
	private Long sourceSysTransactionId;
	private String statusReasonCd;
	private String tarCd;
	private String taxExemptCd;
	private Double totalTaxAmt;
	private String transactionTypCd;
	private String vendorCd;
	private String vendorCustomerId;
	private String vendorCustomerTypeCd;
	private String vendorPaymentId;
	private String walletReferenceVal;
	private String walletTypeCd;
	/**
	 * Every set starts empty, so a new Payment never returns null from these getters. Children
	 * added before persist are then saved by the cascade.
	 */
	private Set<PaymentAddress> paymentAddresses = new HashSet<PaymentAddress>();
	private Set<PostingAllocation> postingAllocations = new HashSet<PostingAllocation>();
	private Set<EntityAllocation> entityAllocations = new HashSet<EntityAllocation>();
	private Set<PaymentServiceMessage> paymentServiceMessages = new HashSet<PaymentServiceMessage>();
	private Set<BatchPaymentRequest> batchPaymentRequest = new HashSet<BatchPaymentRequest>();

	/**
	 * allocationSize = 1 makes each insert take exactly one sequence value. For example, nextval
	 * 1001 becomes paymentId 1001, with no block of ids held in memory by the provider.
	 */
	@SequenceGenerator(name = "PAYMENT_SEQ", sequenceName = "PAYMENT_SEQ", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PAYMENT_SEQ")
	@Column(name = "PAYMENT_ID")
	public Long getPaymentId() {
		return paymentId;
	}

	/**
	 * Called by the provider when loading and after generating the key. Application code normally
	 * leaves it alone on new payments.
	 */
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * The Java name differs from the column: REGION_CD stores acctRegionTypeCd. The nullable,
	 * insertable and updatable values written here and below are the JPA defaults, so the column
	 * is optional and is written on both insert and update.
	 */
	@Column(name = "REGION_CD", nullable = true, insertable = true, updatable = true)
	public String getAcctRegionTypeCd() {
		return acctRegionTypeCd;
	}

	public void setAcctRegionTypeCd(String acctRegionTypeCd) {
		this.acctRegionTypeCd = acctRegionTypeCd;
	}

	@Column(name = "ACH_ALLOWED_IND", nullable = true, insertable = true, updatable = true)
	public String getAchAllowedInd() {
		return achAllowedInd;
	}

	public void setAchAllowedInd(String achAllowedInd) {
		this.achAllowedInd = achAllowedInd;
	}

	@Column(name = "ASSOCIATED_PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getAssociatedPaymentId() {
		return associatedPaymentId;
	}

	public void setAssociatedPaymentId(Long associatedPaymentId) {
		this.associatedPaymentId = associatedPaymentId;
	}

	@Column(name = "BANK_ACCT_NUM", nullable = true, insertable = true, updatable = true)
	public String getBankAcctNum() {
		return bankAcctNum;
	}

	public void setBankAcctNum(String bankAcctNum) {
		this.bankAcctNum = bankAcctNum;
	}

	/**
	 * Column BANK_ACCOUNT_TYPE_CD, spelled out, while the property uses the short "Acct" form.
	 */
	@Column(name = "BANK_ACCOUNT_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getBankAcctTypeCd() {
		return bankAcctTypeCd;
	}

	public void setBankAcctTypeCd(String bankAcctTypeCd) {
		this.bankAcctTypeCd = bankAcctTypeCd;
	}

	@Column(name = "BANK_ROUTING_CD", nullable = true, insertable = true, updatable = true)
	public String getBankRoutingCd() {
		return bankRoutingCd;
	}

	public void setBankRoutingCd(String bankRoutingCd) {
		this.bankRoutingCd = bankRoutingCd;
	}

	/**
	 * Column and property share the "ACCNT" spelling, which differs from the "Acct" used by
	 * bankAcctNum.
	 */
	@Column(name = "BILLING_APPLICATION_ACCNT_ID", nullable = true, insertable = true, updatable = true)
	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}

	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}

	@Column(name = "BILLING_APPLICATION_CD", nullable = true, insertable = true, updatable = true)
	public String getBillingApplicationCd() {
		return billingApplicationCd;
	}

	public void setBillingApplicationCd(String billingApplicationCd) {
		this.billingApplicationCd = billingApplicationCd;
	}

	@Column(name = "BUSINESS_NM", nullable = true, insertable = true, updatable = true)
	public String getBusinessNm() {
		return businessNm;
	}

	public void setBusinessNm(String businessNm) {
		this.businessNm = businessNm;
	}

	@Column(name = "CARD_ALLOWED_IND", nullable = true, insertable = true, updatable = true)
	public String getCardAllowedInd() {
		return cardAllowedInd;
	}

	public void setCardAllowedInd(String cardAllowedInd) {
		this.cardAllowedInd = cardAllowedInd;
	}

	@Column(name = "CARD_LEVEL_VAL", nullable = true, insertable = true, updatable = true)
	public String getCardLevelVal() {
		return cardLevelVal;
	}

	public void setCardLevelVal(String cardLevelVal) {
		this.cardLevelVal = cardLevelVal;
	}

	@Column(name = "CARD_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getCardTypeCd() {
		return cardTypeCd;
	}

	public void setCardTypeCd(String cardTypeCd) {
		this.cardTypeCd = cardTypeCd;
	}

	/**
	 * Stored as a Long, so any leading zeros in a check number are not kept.
	 */
	@Column(name = "CHECK_NO", nullable = true, insertable = true, updatable = true)
	public Long getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(Long checkNo) {
		this.checkNo = checkNo;
	}

	@Column(name = "COMBO_ACCT_IND", nullable = true, insertable = true, updatable = true)
	public String getComboAcctInd() {
		return comboAcctInd;
	}

	public void setComboAcctInd(String comboAcctInd) {
		this.comboAcctInd = comboAcctInd;
	}

	@Column(name = "CONSENT_MEDIUM_CD", nullable = true, insertable = true, updatable = true)
	public String getConsentMediumCd() {
		return consentMediumCd;
	}

	public void setConsentMediumCd(String consentMediumCd) {
		this.consentMediumCd = consentMediumCd;
	}

	/**
	 * A nullable Double. A payment without a fee reads as null, not 0.0.
	 */
	@Column(name = "CONVENIENCE_FEE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}

	public void setConvenienceFeeAmt(Double convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}

	@Column(name = "CREATED_APPLICATION_CD", nullable = true, insertable = true, updatable = true)
	public String getCreatedApplicationCd() {
		return createdApplicationCd;
	}

	public void setCreatedApplicationCd(String createdApplicationCd) {
		this.createdApplicationCd = createdApplicationCd;
	}

	@Column(name = "CUSTOMER_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getCustomerTypeCd() {
		return customerTypeCd;
	}

	public void setCustomerTypeCd(String customerTypeCd) {
		this.customerTypeCd = customerTypeCd;
	}

	/**
	 * The column is DESTINATION_APPLICATION_CD, while the property is shortened to
	 * destApplicationCd.
	 */
	@Column(name = "DESTINATION_APPLICATION_CD", nullable = true, insertable = true, updatable = true)
	public String getDestApplicationCd() {
		return destApplicationCd;
	}

	public void setDestApplicationCd(String destApplicationCd) {
		this.destApplicationCd = destApplicationCd;
	}

	@Column(name = "EMAIL_ADRS", nullable = true, insertable = true, updatable = true)
	public String getEmailAdrs() {
		return emailAdrs;
	}

	public void setEmailAdrs(String emailAdrs) {
		this.emailAdrs = emailAdrs;
	}

	@Column(name = "FIRST_NM", nullable = true, insertable = true, updatable = true)
	public String getFirstNm() {
		return firstNm;
	}

	public void setFirstNm(String firstNm) {
		this.firstNm = firstNm;
	}

	/**
	 * Column INITIATING_IP_ADRS, although the property has no "Adrs" suffix.
	 */
	@Column(name = "INITIATING_IP_ADRS", nullable = true, insertable = true, updatable = true)
	public String getInitiatingIp() {
		return initiatingIp;
	}

	public void setInitiatingIp(String initiatingIp) {
		this.initiatingIp = initiatingIp;
	}

	@Column(name = "INPUT_CHANNEL_CD", nullable = true, insertable = true, updatable = true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}

	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}

	@Column(name = "LAST_MOD_APPLICATION_CD", nullable = true, insertable = true, updatable = true)
	public String getLastModApplicationCd() {
		return lastModApplicationCd;
	}

	public void setLastModApplicationCd(String lastModApplicationCd) {
		this.lastModApplicationCd = lastModApplicationCd;
	}

	@Column(name = "LAST_NM", nullable = true, insertable = true, updatable = true)
	public String getLastNm() {
		return lastNm;
	}

	public void setLastNm(String lastNm) {
		this.lastNm = lastNm;
	}

	/**
	 * Column MASKED_PAYMENT_ACCNT_NO, while the property uses "Acct". Native queries must use the
	 * column spelling.
	 */
	@Column(name = "MASKED_PAYMENT_ACCNT_NO", nullable = true, insertable = true, updatable = true)
	public String getMaskedPaymentAcctNo() {
		return maskedPaymentAcctNo;
	}

	public void setMaskedPaymentAcctNo(String maskedPaymentAcctNo) {
		this.maskedPaymentAcctNo = maskedPaymentAcctNo;
	}

	@Column(name = "ORDER_NO", nullable = true, insertable = true, updatable = true)
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * PAYER_FIRST_NM and PAYER_LAST_NM are separate columns from FIRST_NM and LAST_NM, so both
	 * name pairs can hold different values on one row.
	 */
	@Column(name = "PAYER_FIRST_NM", nullable = true, insertable = true, updatable = true)
	public String getPayerFirstName() {
		return payerFirstName;
	}

	public void setPayerFirstName(String payerFirstName) {
		this.payerFirstName = payerFirstName;
	}

	@Column(name = "PAYER_LAST_NM", nullable = true, insertable = true, updatable = true)
	public String getPayerLastName() {
		return payerLastName;
	}

	public void setPayerLastName(String payerLastName) {
		this.payerLastName = payerLastName;
	}

	@Column(name = "PAYMENT_AMT", nullable = true, insertable = true, updatable = true)
	public Double getPaymentAmt() {
		return paymentAmt;
	}

	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}

	/**
	 * Excluded from both INSERT and UPDATE, so the database's own value always stands.
	 */
	@Column(name = "PAYMENT_CREATE_DT", insertable = false, updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getPaymentCreateDt() {
		return paymentCreateDt;
	}

	/**
	 * Setting this changes only the object in memory. The stored row is unaffected, and a reload
	 * replaces the value.
	 */
	public void setPaymentCreateDt(Date paymentCreateDt) {
		this.paymentCreateDt = paymentCreateDt;
	}

	/**
	 * Column PMT_INSTRUMENT_REFERENCE_VAL, abbreviated differently from the property name.
	 */
	@Column(name = "PMT_INSTRUMENT_REFERENCE_VAL", nullable = true, insertable = true, updatable = true)
	public String getPaymentInstrumentRefVal() {
		return paymentInstrumentRefVal;
	}

	public void setPaymentInstrumentRefVal(String paymentInstrumentRefVal) {
		this.paymentInstrumentRefVal = paymentInstrumentRefVal;
	}

	@Column(name = "PAYMENT_METHOD_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentMethodCd() {
		return paymentMethodCd;
	}

	public void setPaymentMethodCd(String paymentMethodCd) {
		this.paymentMethodCd = paymentMethodCd;
	}

	/**
	 * TIMESTAMP keeps the time of day, unlike the DATE-only columns elsewhere. Column
	 * PAYMENT_PROCESS_DT differs from the property name paymentProcDt.
	 */
	@Column(name = "PAYMENT_PROCESS_DT", nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getPaymentProcDt() {
		return paymentProcDt;
	}

	public void setPaymentProcDt(Date paymentProcDt) {
		this.paymentProcDt = paymentProcDt;
	}

	@Column(name = "PAYMENT_PROCESS_METHOD_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessMethodCd() {
		return paymentProcessMethodCd;
	}

	public void setPaymentProcessMethodCd(String paymentProcessMethodCd) {
		this.paymentProcessMethodCd = paymentProcessMethodCd;
	}

	@Column(name = "PAYMENT_SCHEDULE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentScheduleCd() {
		return paymentScheduleCd;
	}

	public void setPaymentScheduleCd(String paymentScheduleCd) {
		this.paymentScheduleCd = paymentScheduleCd;
	}

	@Column(name = "PAYMENT_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentStatusCd() {
		return paymentStatusCd;
	}

	public void setPaymentStatusCd(String paymentStatusCd) {
		this.paymentStatusCd = paymentStatusCd;
	}

	@Column(name = "PAYMENT_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentTypeCd() {
		return paymentTypeCd;
	}

	public void setPaymentTypeCd(String paymentTypeCd) {
		this.paymentTypeCd = paymentTypeCd;
	}

	/**
	 * Column PMT_VERIFICATION_REFERENCE_VAL, in the same abbreviated style as the instrument
	 * reference.
	 */
	@Column(name = "PMT_VERIFICATION_REFERENCE_VAL", nullable = true, insertable = true, updatable = true)
	public String getPaymentVerificationRefVal() {
		return paymentVerificationRefVal;
	}

	public void setPaymentVerificationRefVal(String paymentVerificationRefVal) {
		this.paymentVerificationRefVal = paymentVerificationRefVal;
	}

	@Column(name = "POSTED_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getPostedDttm() {
		return postedDttm;
	}

	public void setPostedDttm(Timestamp postedDttm) {
		this.postedDttm = postedDttm;
	}

	@Column(name = "PROJECT_CD", nullable = true, insertable = true, updatable = true)
	public String getProjectCd() {
		return projectCd;
	}

	public void setProjectCd(String projectCd) {
		this.projectCd = projectCd;
	}

	@Column(name = "REFUND_REQUEST_REASON_CD", nullable = true, insertable = true, updatable = true)
	public String getRefundRequestReasonCd() {
		return refundRequestReasonCd;
	}

	public void setRefundRequestReasonCd(String refundRequestReasonCd) {
		this.refundRequestReasonCd = refundRequestReasonCd;
	}

	@Column(name = "RESTORAL_IND", nullable = true, insertable = true, updatable = true)
	public String getRestoralInd() {
		return restoralInd;
	}

	public void setRestoralInd(String restoralInd) {
		this.restoralInd = restoralInd;
	}

	@Column(name = "SEC_CD", nullable = true, insertable = true, updatable = true)
	public String getSecCd() {
		return secCd;
	}

	public void setSecCd(String secCd) {
		this.secCd = secCd;
	}

	/**
	 * Another numeric Long column; like checkNo it drops leading zeros.
	 */
	@Column(name = "SERIAL_NO", nullable = true, insertable = true, updatable = true)
	public Long getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(Long serialNo) {
		this.serialNo = serialNo;
	}

	@Column(name = "SOURCE_APPLICATION_CD", nullable = true, insertable = true, updatable = true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}

	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}

	/**
	 * The column spells out SOURCE_SYSTEM_TRANSACTION_ID, while the property shortens it to
	 * sourceSysTransactionId.
	 */
	@Column(name = "SOURCE_SYSTEM_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getSourceSysTransactionId() {
		return sourceSysTransactionId;
	}

	public void setSourceSysTransactionId(Long sourceSysTransactionId) {
		this.sourceSysTransactionId = sourceSysTransactionId;
	}

	@Column(name = "STATUS_REASON_CD", nullable = true, insertable = true, updatable = true)
	public String getStatusReasonCd() {
		return statusReasonCd;
	}

	public void setStatusReasonCd(String statusReasonCd) {
		this.statusReasonCd = statusReasonCd;
	}

	@Column(name = "TAR_CD", nullable = true, insertable = true, updatable = true)
	public String getTarCd() {
		return tarCd;
	}

	public void setTarCd(String tarCd) {
		this.tarCd = tarCd;
	}

	@Column(name = "TAX_EXEMPT_CD", nullable = true, insertable = true, updatable = true)
	public String getTaxExemptCd() {
		return taxExemptCd;
	}

	public void setTaxExemptCd(String taxExemptCd) {
		this.taxExemptCd = taxExemptCd;
	}

	@Column(name = "TOTAL_TAX_AMT", nullable = true, insertable = true, updatable = true)
	public Double getTotalTaxAmt() {
		return totalTaxAmt;
	}

	public void setTotalTaxAmt(Double totalTaxAmt) {
		this.totalTaxAmt = totalTaxAmt;
	}

	/**
	 * Column TRANSACTION_TYPE_CD versus property transactionTypCd; the property lacks the "e".
	 */
	@Column(name = "TRANSACTION_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getTransactionTypCd() {
		return transactionTypCd;
	}

	public void setTransactionTypCd(String transactionTypCd) {
		this.transactionTypCd = transactionTypCd;
	}

	@Column(name = "VENDOR_CD", nullable = true, insertable = true, updatable = true)
	public String getVendorCd() {
		return vendorCd;
	}

	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}

	@Column(name = "VENDOR_CUSTOMER_ID", nullable = true, insertable = true, updatable = true)
	public String getVendorCustomerId() {
		return vendorCustomerId;
	}

	public void setVendorCustomerId(String vendorCustomerId) {
		this.vendorCustomerId = vendorCustomerId;
	}

	@Column(name = "VENDOR_CUSTOMER_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getVendorCustomerTypeCd() {
		return vendorCustomerTypeCd;
	}

	public void setVendorCustomerTypeCd(String vendorCustomerTypeCd) {
		this.vendorCustomerTypeCd = vendorCustomerTypeCd;
	}

	@Column(name = "VENDOR_PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public String getVendorPaymentId() {
		return vendorPaymentId;
	}

	public void setVendorPaymentId(String vendorPaymentId) {
		this.vendorPaymentId = vendorPaymentId;
	}

	@Column(name = "WALLET_REFERENCE_VAL", nullable = true, insertable = true, updatable = true)
	public String getWalletReferenceVal() {
		return walletReferenceVal;
	}

	public void setWalletReferenceVal(String walletReferenceVal) {
		this.walletReferenceVal = walletReferenceVal;
	}

	@Column(name = "WALLET_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getWalletTypeCd() {
		return walletTypeCd;
	}

	public void setWalletTypeCd(String walletTypeCd) {
		this.walletTypeCd = walletTypeCd;
	}

	/**
	 * mappedBy makes each PaymentAddress's payment property own the foreign key. An address added
	 * here must also point back to this Payment, or PAYMENT_ID is not written. LAZY means the set
	 * is read only when first accessed. cascade ALL includes remove, so deleting the Payment
	 * deletes its addresses.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "payment")
	public Set<PaymentAddress> getPaymentAddresses() {
		return paymentAddresses;
	}

	/**
	 * Replaces the whole set. The children in the new set still need their payment property set
	 * for the link to be stored.
	 */
	public void setPaymentAddresses(Set<PaymentAddress> paymentAddresses) {
		this.paymentAddresses = paymentAddresses;
	}

	/**
	 * Same inverse, cascading, lazy mapping as the addresses. Removing a Payment removes its
	 * posting allocations too.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "payment")
	public Set<PostingAllocation> getPostingAllocations() {
		return postingAllocations;
	}

	public void setPostingAllocations(Set<PostingAllocation> postingAllocations) {
		this.postingAllocations = postingAllocations;
	}

	/**
	 * Also mapped by each child's payment property. Saving a Payment saves the entity allocations
	 * added here once they point back to it.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "payment")
	public Set<EntityAllocation> getEntityAllocations() {
		return entityAllocations;
	}

	public void setEntityAllocations(Set<EntityAllocation> entityAllocations) {
		this.entityAllocations = entityAllocations;
	}

	/**
	 * Service messages follow the same rule: the child's payment property holds the key, and all
	 * operations cascade from the Payment.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "payment")
	public Set<PaymentServiceMessage> getPaymentServiceMessages() {
		return paymentServiceMessages;
	}

	public void setPaymentServiceMessages(Set<PaymentServiceMessage> paymentServiceMessages) {
		this.paymentServiceMessages = paymentServiceMessages;
	}

	/**
	 * The property is singular, batchPaymentRequest, although it holds a set. Any query path has
	 * to use this exact name.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "payment")
	public Set<BatchPaymentRequest> getBatchPaymentRequest() {
		return batchPaymentRequest;
	}

	public void setBatchPaymentRequest(Set<BatchPaymentRequest> batchPaymentRequest) {
		this.batchPaymentRequest = batchPaymentRequest;
	}

	/**
	 * The related sets are left out, so printing a payment loads none of them.
	 */
	@Override
	public String toString() {
		// Null fields print as the word "null", for example "Payment [paymentId=null,
		// acctRegionTypeCd=null, ..." for a new instance.
		StringBuilder sb = new StringBuilder("Payment [paymentId=").append(paymentId);
		sb.append(", acctRegionTypeCd=").append(acctRegionTypeCd);
		sb.append(", achAllowedInd=").append(achAllowedInd);
		sb.append(", associatedPaymentId=").append(associatedPaymentId);
		sb.append(", bankAcctNum=").append(bankAcctNum);
		sb.append(", bankAcctTypeCd=").append(bankAcctTypeCd);
		sb.append(", bankRoutingCd=").append(bankRoutingCd);
		sb.append(", billingApplicationAccntId=").append(billingApplicationAccntId);
		sb.append(", billingApplicationCd=").append(billingApplicationCd);
		sb.append(", businessNm=").append(businessNm);
		sb.append(", cardAllowedInd=").append(cardAllowedInd);
		sb.append(", cardLevelVal=").append(cardLevelVal);
		sb.append(", cardTypeCd=").append(cardTypeCd);
		sb.append(", checkNo=").append(checkNo);
		sb.append(", comboAcctInd=").append(comboAcctInd);
		sb.append(", consentMediumCd=").append(consentMediumCd);
		sb.append(", convenienceFeeAmt=").append(convenienceFeeAmt);
		sb.append(", createdApplicationCd=").append(createdApplicationCd);
		sb.append(", customerTypeCd=").append(customerTypeCd);
		sb.append(", destApplicationCd=").append(destApplicationCd);
		sb.append(", emailAdrs=").append(emailAdrs);
		sb.append(", firstNm=").append(firstNm);
		sb.append(", initiatingIp=").append(initiatingIp);
		sb.append(", inputChannelCd=").append(inputChannelCd);
		sb.append(", lastModApplicationCd=").append(lastModApplicationCd);
		sb.append(", lastNm=").append(lastNm);
		sb.append(", maskedPaymentAcctNo=").append(maskedPaymentAcctNo);
		sb.append(", orderNo=").append(orderNo);
		sb.append(", payerFirstName=").append(payerFirstName);
		sb.append(", payerLastName=").append(payerLastName);
		sb.append(", paymentAmt=").append(paymentAmt);
		// A Date prints in Date.toString form, and postedDttm below in Timestamp form, so the two
		// appear in different formats.
		sb.append(", paymentCreateDt=").append(paymentCreateDt);
		sb.append(", paymentInstrumentRefVal=").append(paymentInstrumentRefVal);
		sb.append(", paymentMethodCd=").append(paymentMethodCd);
		sb.append(", paymentProcDt=").append(paymentProcDt);
		sb.append(", paymentProcessMethodCd=").append(paymentProcessMethodCd);
		sb.append(", paymentScheduleCd=").append(paymentScheduleCd);
		sb.append(", paymentStatusCd=").append(paymentStatusCd);
		sb.append(", paymentTypeCd=").append(paymentTypeCd);
		sb.append(", paymentVerificationRefVal=").append(paymentVerificationRefVal);
		sb.append(", postedDttm=").append(postedDttm);
		sb.append(", projectCd=").append(projectCd);
		sb.append(", refundRequestReasonCd=").append(refundRequestReasonCd);
		sb.append(", restoralInd=").append(restoralInd);
		sb.append(", secCd=").append(secCd);
		sb.append(", serialNo=").append(serialNo);
		sb.append(", sourceApplicationCd=").append(sourceApplicationCd);
		sb.append(", sourceSysTransactionId=").append(sourceSysTransactionId);
		sb.append(", statusReasonCd=").append(statusReasonCd);
		sb.append(", tarCd=").append(tarCd);
		sb.append(", taxExemptCd=").append(taxExemptCd);
		sb.append(", totalTaxAmt=").append(totalTaxAmt);
		sb.append(", transactionTypCd=").append(transactionTypCd);
		sb.append(", vendorCd=").append(vendorCd);
		sb.append(", vendorCustomerId=").append(vendorCustomerId);
		sb.append(", vendorCustomerTypeCd=").append(vendorCustomerTypeCd);
		sb.append(", vendorPaymentId=").append(vendorPaymentId);
		sb.append(", walletReferenceVal=").append(walletReferenceVal);
		sb.append(", walletTypeCd=").append(walletTypeCd);
		// Only the bracket is appended after the last scalar field. None of the five sets is read,
		// so this works even when no session is open.
		return sb.append("]").toString();
	}
}
