/*
 * Maps one row of BATCH_PAYMENT_REQUEST to a JPA entity that uses property access, so the provider
 * reads and writes its state through the getter and setter pairs rather than the fields. Most
 * pairs copy one value to or from one column, the key comes from a database sequence, and the
 * batch is referenced only by a plain id. PAYMENT_ID is mapped twice: the writable paymentId
 * carries the foreign key, while the payment association reads the same column into a Payment
 * object. Nothing here validates or converts values; the nullable flags in the column mappings are
 * the only rules the class states.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * With allocationSize=1 each persist fetches the next value of BATCH_PAYMENT_REQUEST_SEQ and uses
 * it unchanged as the id, with no block of ids reserved in memory.
 */
@Entity
@Table(name="BATCH_PAYMENT_REQUEST")
@SequenceGenerator(name="BATCH_PAYMENT_REQUEST_ID_SEQ", sequenceName="BATCH_PAYMENT_REQUEST_SEQ", allocationSize=1)
public class BatchPaymentRequest extends CommonPersistable implements Serializable{
	
	
	/**
	 * The UID stays fixed at 1, so Java deserialization accepts streams written before fields were
	 * added or removed; fields missing from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long batchPaymentRequestId;
	/**
	 * The batch is held as a bare id, not an association, so nothing in this class loads, checks
	 * or cascades to the batch row it points at.
	 */
	private Long batchTransactionId;
	private Long paymentId;
	private String sourceApplicationCd;
	private String inputChannelCd;
	private String billingApplicationCd;
	private String billingApplicationAccntId;
	private Double paymentAmt;
	private Double convenienceFeeAmt;
	private Double totalTaxAmt;
	private String paymentScheduleCd;	
	private Date paymentProcDt;
	private String paymentTypeCd;	
	private String consentMediumCd;
	private String vendorCustomerTypeCd;
	private String customerTypeCd;
	private String regionCd;
	private String destApplicationCd;
	private String walletTypeCd;
	private String walletReferenceVal;
	private String paymentInstrumentRefVal;
	private Long sourceSystemTransactionId;
	private String emailAdrs;
	private String firstNm;
	private String lastNm;
	private String businessNm;
	private String primaryDeliveryAddress;
	private String secondaryDeliveryAddress;
	private String cityNm;
	private String stateCd;
	private String postalCd;
	private String recordStatusCd;
	private String errorMsgCd;
	private String errorMsgTxt;
	/**
	 * Holds whatever setPayment was given or what the provider loaded from PAYMENT_ID; it can
	 * differ from paymentId in memory until the entity is reloaded or refreshed.
	 */
	private Payment payment;
	private String projectCode;
	private Date signUpDt;
	private String oban;
	private Double crisTotAmt;
	private Double ensTotAmt;
	private String bankRoutingCd;
	private String bankAcctNum;
	private String checkNum;
	private String bankAcctTyp;
	private String orderNo;
	private Long serialNo;
	private String paymentMethodCd;
	private String entCd;
	
	
	
	/**
	 * The id stays null on a new instance until persist assigns a sequence value; setting it by
	 * hand before persist is not needed for generation.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="BATCH_PAYMENT_REQUEST_ID_SEQ")
	@Column(name="BATCH_PAYMENT_REQUEST_ID")
	public Long getBatchPaymentRequestId() {
		return batchPaymentRequestId;
	}
	public void setBatchPaymentRequestId(Long batchPaymentRequestId) {
		this.batchPaymentRequestId = batchPaymentRequestId;
	}
	
	/**
	 * BATCH_TRANSACTION_ID is non-null, so a request has to be given its batch id before it is
	 * saved.
	 */
	@Column(name="BATCH_TRANSACTION_ID", nullable=false, insertable=true, updatable=true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	/**
	 * This is the only writable mapping of PAYMENT_ID. For example, setting paymentId to 42 and
	 * saving stores 42; the payment association shows Payment 42 only after the row is read again.
	 */
	@Column(name="PAYMENT_ID", nullable=true, insertable=true, updatable=true)
	public Long getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	
	@Column(name="SOURCE_APPLICATION_CD", nullable=false, insertable=true, updatable=true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}
	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}
	@Column(name="INPUT_CHANNEL_CD", nullable=false, insertable=true, updatable=true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}
	@Column(name="BILLING_APPLICATION_CD", nullable=false, insertable=true, updatable=true)
	public String getBillingApplicationCd() {
		return billingApplicationCd;
	}
	public void setBillingApplicationCd(String billingApplicationCd) {
		this.billingApplicationCd = billingApplicationCd;
	}
	@Column(name="BILLING_APPLICATION_ACCNT_ID", nullable=false, insertable=true, updatable=true)
	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}
	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}
	/**
	 * PAYMENT_AMT, CONVENIENCE_FEE_AMT and TOTAL_TAX_AMT are each non-null and stored exactly as
	 * set. No total is computed from them here, so a null boxed Double in any of the three breaks
	 * the NOT NULL mapping on save.
	 */
	@Column(name="PAYMENT_AMT", nullable=false, insertable=true, updatable=true)
	public Double getPaymentAmt() {
		return paymentAmt;
	}
	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	@Column(name="CONVENIENCE_FEE_AMT", nullable=false, insertable=true, updatable=true)
	public Double getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}
	public void setConvenienceFeeAmt(Double convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}
	@Column(name="TOTAL_TAX_AMT", nullable=false, insertable=true, updatable=true)
	public Double getTotalTaxAmt() {
		return totalTaxAmt;
	}
	public void setTotalTaxAmt(Double totalTaxAmt) {
		this.totalTaxAmt = totalTaxAmt;
	}
	
	@Column(name="PAYMENT_SCHEDULE_CD", nullable=false, insertable=true, updatable=true)
	public String getPaymentScheduleCd() {
		return paymentScheduleCd;
	}
	public void setPaymentScheduleCd(String paymentScheduleCd) {
		this.paymentScheduleCd = paymentScheduleCd;
	}
	
	/**
	 * The property and column names differ, so JPQL uses paymentProcDt while native SQL must use
	 * PAYMENT_PROCESS_DT.
	 */
	@Column(name="PAYMENT_PROCESS_DT", nullable=false, insertable=true, updatable=true)
	public Date getPaymentProcDt() {
		return paymentProcDt;
	}
	public void setPaymentProcDt(Date paymentProcDt) {
		this.paymentProcDt = paymentProcDt;
	}
	
	
	@Column(name="PAYMENT_TYPE_CD", nullable=false, insertable=true, updatable=true)
	public String getPaymentTypeCd() {
		return paymentTypeCd;
	}
	public void setPaymentTypeCd(String paymentTypeCd) {
		this.paymentTypeCd = paymentTypeCd;
	}
	
	@Column(name="CONSENT_MEDIUM_CD", nullable=false, insertable=true, updatable=true)
	public String getConsentMediumCd() {
		return consentMediumCd;
	}
	public void setConsentMediumCd(String consentMediumCd) {
		this.consentMediumCd = consentMediumCd;
	}
	
	@Column(name="VENDOR_CUSTOMER_TYPE_CD", nullable=false, insertable=true, updatable=true)
	public String getVendorCustomerTypeCd() {
		return vendorCustomerTypeCd;
	}
	public void setVendorCustomerTypeCd(String vendorCustomerTypeCd) {
		this.vendorCustomerTypeCd = vendorCustomerTypeCd;
	}
	@Column(name="CUSTOMER_TYPE_CD", nullable=false, insertable=true, updatable=true)
	public String getCustomerTypeCd() {
		return customerTypeCd;
	}
	public void setCustomerTypeCd(String customerTypeCd) {
		this.customerTypeCd = customerTypeCd;
	}
	
	@Column(name="REGION_CD", nullable=false, insertable=true, updatable=true)
	public String getRegionCd() {
		return regionCd;
	}
	public void setRegionCd(String regionCd) {
		this.regionCd = regionCd;
	}
	/**
	 * The property is destApplicationCd but the column is DESTINATION_APPLICATION_CD; queries must
	 * use the name that fits their language.
	 */
	@Column(name="DESTINATION_APPLICATION_CD", nullable=false, insertable=true, updatable=true)
	public String getDestApplicationCd() {
		return destApplicationCd;
	}
	public void setDestApplicationCd(String destApplicationCd) {
		this.destApplicationCd = destApplicationCd;
	}
	
	@Column(name="WALLET_TYPE_CD", nullable=false, insertable=true, updatable=true)
	public String getWalletTypeCd() {
		return walletTypeCd;
	}
	public void setWalletTypeCd(String walletTypeCd) {
		this.walletTypeCd = walletTypeCd;
	}
	
	/**
	 * The wallet reference, instrument reference and source system id are nullable, so a request
	 * can be saved without them even though WALLET_TYPE_CD is required.
	 */
	@Column(name="WALLET_REFERENCE_VAL", nullable=true, insertable=true, updatable=true)
	public String getWalletReferenceVal() {
		return walletReferenceVal;
	}
	public void setWalletReferenceVal(String walletReferenceVal) {
		this.walletReferenceVal = walletReferenceVal;
	}
	/**
	 * The column name PMT_INSTRUMENT_REFERENCE_VAL does not follow the property name, so native
	 * SQL must spell it this way.
	 */
	@Column(name="PMT_INSTRUMENT_REFERENCE_VAL", nullable=true, insertable=true, updatable=true)
	public String getPaymentInstrumentRefVal() {
		return paymentInstrumentRefVal;
	}
	public void setPaymentInstrumentRefVal(String paymentInstrumentRefVal) {
		this.paymentInstrumentRefVal = paymentInstrumentRefVal;
	}
	@Column(name="SOURCE_SYSTEM_TRANSACTION_ID", nullable=true, insertable=true, updatable=true)
	public Long getSourceSystemTransactionId() {
		return sourceSystemTransactionId;
	}
	public void setSourceSystemTransactionId(Long sourceSystemTransactionId) {
		this.sourceSystemTransactionId = sourceSystemTransactionId;
	}
	
	/**
	 * The contact and address columns from here through POSTAL_CD are all nullable, so any of them
	 * may be absent on a stored request.
	 */
	@Column(name="EMAIL_ADRS", nullable=true, insertable=true, updatable=true)
	public String getEmailAdrs() {
		return emailAdrs;
	}
	public void setEmailAdrs(String emailAdrs) {
		this.emailAdrs = emailAdrs;
	}
	
	@Column(name="FIRST_NM", nullable=true, insertable=true, updatable=true)
	public String getFirstNm() {
		return firstNm;
	}
	public void setFirstNm(String firstNm) {
		this.firstNm = firstNm;
	}
	
	@Column(name="LAST_NM", nullable=true, insertable=true, updatable=true)
	public String getLastNm() {
		return lastNm;
	}
	public void setLastNm(String lastNm) {
		this.lastNm = lastNm;
	}
	@Column(name="BUSINESS_NM", nullable=true, insertable=true, updatable=true)
	public String getBusinessNm() {
		return businessNm;
	}
	public void setBusinessNm(String businessNm) {
		this.businessNm = businessNm;
	}
	@Column(name="PRIMARY_DELIVERY_ADRS", nullable=true, insertable=true, updatable=true)
	public String getPrimaryDeliveryAddress() {
		return primaryDeliveryAddress;
	}
	public void setPrimaryDeliveryAddress(String primaryDeliveryAddress) {
		this.primaryDeliveryAddress = primaryDeliveryAddress;
	}
	@Column(name="SECONDARY_DELIVERY_ADRS", nullable=true, insertable=true, updatable=true)
	public String getSecondaryDeliveryAddress() {
		return secondaryDeliveryAddress;
	}
	public void setSecondaryDeliveryAddress(String secondaryDeliveryAddress) {
		this.secondaryDeliveryAddress = secondaryDeliveryAddress;
	}
	
	@Column(name="CITY_NM", nullable=true, insertable=true, updatable=true)
	public String getCityNm() {
		return cityNm;
	}
	
	public void setCityNm(String cityNm) {
		this.cityNm = cityNm;
	}
	
	@Column(name="STATE_CD", nullable=true, insertable=true, updatable=true)
	public String getStateCd() {
		return stateCd;
	}
	public void setStateCd(String stateCd) {
		this.stateCd = stateCd;
	}
	@Column(name="POSTAL_CD", nullable=true, insertable=true, updatable=true)
	public String getPostalCd() {
		return postalCd;
	}
	public void setPostalCd(String postalCd) {
		this.postalCd = postalCd;
	}
	/**
	 * RECORD_STATUS_CD is non-null and must be set before saving, while the error code and text
	 * columns that follow may stay null.
	 */
	@Column(name="RECORD_STATUS_CD", nullable=false, insertable=true, updatable=true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}
	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
	
	@Column(name="ERROR_MESSAGE_CD", nullable=true, insertable=true, updatable=true)
	public String getErrorMsgCd() {
		return errorMsgCd;
	}
	public void setErrorMsgCd(String errorMsgCd) {
		this.errorMsgCd = errorMsgCd;
	}

	@Column(name="ERROR_MESSAGE_TXT", nullable=true, insertable=true, updatable=true)
	public String getErrorMsgTxt() {
		return errorMsgTxt;
	}
	
	
	/**
	 * The join column is insertable=false and updatable=false because PAYMENT_ID is already
	 * written through paymentId. Two writable mappings of one column are rejected as a repeated
	 * column. Because of this, setPayment alone never changes the stored foreign key. Persist, merge
	 * and refresh go on to the Payment; remove does not, so removing this request leaves its
	 * Payment in place.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name="PAYMENT_ID", nullable=true, insertable=false, updatable=false)
	public Payment getPayment() {
		return payment;
	}
	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	
	/**
	 * JPA pairs this setter with getErrorMsgTxt by name, so its place in the class has no effect
	 * on the mapping.
	 */
	public void setErrorMsgTxt(String errorMsgTxt) {
		this.errorMsgTxt = errorMsgTxt;
	}
	
	/**
	 * PROJECT_CD is non-null and differs from the property name projectCode, which is the name
	 * used in JPQL.
	 */
	@Column(name="PROJECT_CD", nullable=false, insertable=true, updatable=true)
	public String getProjectCode() {
		return projectCode;
	}
	
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	
	/**
	 * The column is AUTOPAY_SIGNUP_DATE and is nullable, so requests saved without a sign-up date
	 * keep it null.
	 */
	@Column(name="AUTOPAY_SIGNUP_DATE", nullable=true, insertable=true, updatable=true)
	public Date getSignUpDt() {
		return signUpDt;
	}
	public void setSignUpDt(Date signUpDt) {
		this.signUpDt = signUpDt;
	}
	/**
	 * Because the method is static, the provider does not treat it as a persistent property, and
	 * no column is mapped for it; it always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Maps oban to the column OTHR_BILL_APPL_NO; JPQL refers to it as oban.
	 */
	@Column(name="OTHR_BILL_APPL_NO", nullable=true, insertable=true, updatable=true)
	public String getOban() {
		return oban;
	}
	public void setOban(String oban) {
		this.oban = oban;
	}
	/**
	 * CRIS_TOT_AMT and ENS_TOT_AMT are nullable and set independently; nothing in this class ties
	 * them to paymentAmt or to each other.
	 */
	@Column(name="CRIS_TOT_AMT", nullable=true, insertable=true, updatable=true)
	public Double getCrisTotAmt() {
		return crisTotAmt;
	}
	public void setCrisTotAmt(Double crisTotAmt) {
		this.crisTotAmt = crisTotAmt;
	}
	@Column(name="ENS_TOT_AMT", nullable=true, insertable=true, updatable=true)
	public Double getEnsTotAmt() {
		return ensTotAmt;
	}
	public void setEnsTotAmt(Double ensTotAmt) {
		this.ensTotAmt = ensTotAmt;
	}
	/**
	 * Bank routing, account and check numbers are kept as strings, so leading zeros survive a
	 * round trip through the database.
	 */
	@Column(name="BANK_ROUTING_CD", nullable=true, insertable=true, updatable=true)
	public String getBankRoutingCd() {
		return bankRoutingCd;
	}
	public void setBankRoutingCd(String bankRoutingCd) {
		this.bankRoutingCd = bankRoutingCd;
	}
	
	@Column(name="BANK_ACCT_NUM", nullable=true, insertable=true, updatable=true)
	public String getBankAcctNum() {
		return bankAcctNum;
	}
	public void setBankAcctNum(String bankAcctNum) {
		this.bankAcctNum = bankAcctNum;
	}
	
	@Column(name="CHECK_NUM", nullable=true, insertable=true, updatable=true)
	
	public String getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}
	/**
	 * The property bankAcctTyp maps to BANK_ACCOUNT_TYPE_CD, so native SQL must use the column
	 * name.
	 */
	@Column(name="BANK_ACCOUNT_TYPE_CD", nullable=true, insertable=true, updatable=true)
	public String getBankAcctTyp() {
		return bankAcctTyp;
	}
	public void setBankAcctTyp(String bankAcctTyp) {
		this.bankAcctTyp = bankAcctTyp;
	}
	
	@Column(name="ORDER_NO", nullable=true, insertable=true, updatable=true)
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	/**
	 * serialNo is a Long while orderNo is a String, so the two columns hold values of different
	 * types.
	 */
	@Column(name="SERIAL_NO", nullable=true, insertable=true, updatable=true)
	public Long getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(Long serialNo) {
		this.serialNo = serialNo;
	}
	
	@Column(name="PAYMENT_METHOD_CD", nullable=true, insertable=true, updatable=true)
	public String getPaymentMethodCd() {
		return paymentMethodCd;
	}
	public void setPaymentMethodCd(String paymentMethodCd) {
		this.paymentMethodCd = paymentMethodCd;
	}
	
	@Column(name="ENT_CD", nullable=true, insertable=true, updatable=true)
	public String getEntCd() {
		return entCd;
	}
	public void setEntCd(String entCd) {
		this.entCd = entCd;
	}
	
}
