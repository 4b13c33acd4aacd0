/*
 * Maps one row of STAGE_EDI_DTLS through JPA. The row holds a text payload in recordData together
 * with record and transaction types, batch header, company and agent values, an account id, an
 * amount, a process date and a payment type. The @Id on a getter puts the entity in property
 * access, so the provider moves every column through the getter and setter pairs rather than the
 * fields. The key is drawn from STAGE_EDI_DTLS_SEQ on insert, and toString lists all fifteen
 * fields for logging.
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

/**
 * StageEdiDtls
 * 
 *
 */
@Entity
@Table(name = "STAGE_EDI_DTLS" )
@SequenceGenerator(name = "STAGE_EDI_DTLS_SEQ", sequenceName = "STAGE_EDI_DTLS_SEQ", allocationSize = 1)
public class StageEdiDtls extends CommonPersistable implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized under the old value fail to deserialize
	 * with this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key; stays null until the provider assigns the next sequence value when the entity
	 * is persisted.
	 */
	private Long stageEdiDtlsId;
	private Long batchPaymentRequestId;
	private Long batchTransactionId;
	private Long recordType;
	private Long transactionType;
	/**
	 * Unlike the status column in the capture detail table, this one is mapped nullable, so a row
	 * may be stored with no status.
	 */
	private String recordStatusCd;
	private Long batchHeaderId;
	private String batchCompanyName;
	private String batchAgentId;
	private String billingApplicationAccntId;
	/**
	 * Boxed so a missing amount stays null instead of defaulting to 0.0.
	 */
	private Double paymentAmt;
	/**
	 * Stored by reference: the setter keeps the caller's Date and the getter hands out the same
	 * object, so mutating either one changes this entity's value.
	 */
	private Date paymentProcessDt;
	private String recordData;
	private Long falloutBatchTransactionId;
	private String paymentTypeCd;
	
	/**
	 * @return the stageEdiDtlsId
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "STAGE_EDI_DTLS_SEQ")
	@Column(name="STAGE_EDI_DTLS_ID")
	public Long getStageEdiDtlsId() {
		// The generator named STAGE_EDI_DTLS_SEQ is declared on the class, so the name there and
		// in @GeneratedValue must match exactly. With allocationSize = 1, one sequence value is
		// fetched per inserted row.
		return stageEdiDtlsId;
	}
	/**
	 * @param stageEdiDtlsId the stageEdiDtlsId to set
	 */
	public void setStageEdiDtlsId(Long stageEdiDtlsId) {
		this.stageEdiDtlsId = stageEdiDtlsId;
	}
	/**
	 * @return the batchTransactionId
	 */
	@Column(name="BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		// One of only two columns here mapped non-nullable, with RECORD_DATA, so both must be set
		// before the row is inserted.
		return batchTransactionId;
	}
	/**
	 * @param batchTransactionId the batchTransactionId to set
	 */
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	/**
	 * @return the batchPaymentRequestId
	 */
	@Column(name="BATCH_PAYMENT_REQUEST_ID", nullable = true, insertable = true, updatable = true)
	public Long getBatchPaymentRequestId() {
		// Nullable, so a row can exist without being tied to a batch payment request.
		return batchPaymentRequestId;
	}
	/**
	 * @param batchPaymentRequestId the batchPaymentRequestId to set
	 */
	public void setBatchPaymentRequestId(Long batchPaymentRequestId) {
		this.batchPaymentRequestId = batchPaymentRequestId;
	}
	/**
	 * @return the recordType
	 */
	@Column(name="RECORD_TYPE", nullable = true, insertable = true, updatable = true)
	public Long getRecordType() {
		return recordType;
	}
	/**
	 * @param recordType the recordType to set
	 */
	public void setRecordType(Long recordType) {
		this.recordType = recordType;
	}
	/**
	 * @return the transactionType
	 */
	@Column(name="TRANSACTION_TYPE", nullable = true, insertable = true, updatable = true)
	public Long getTransactionType() {
		return transactionType;
	}
	/**
	 * @param transactionType the transactionType to set
	 */
	public void setTransactionType(Long transactionType) {
		this.transactionType = transactionType;
	}
	/**
	 * @return the recordStatusCd
	 */
	@Column(name="RECORD_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}
	/**
	 * @param recordStatusCd the recordStatusCd to set
	 */
	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
	/**
	 * @return the batchHeaderId
	 */
	@Column(name="BATCH_HEADER_ID", nullable = true, insertable = true, updatable = true)
	public Long getBatchHeaderId() {
		return batchHeaderId;
	}
	/**
	 * @param batchHeaderId the batchHeaderId to set
	 */
	public void setBatchHeaderId(Long batchHeaderId) {
		this.batchHeaderId = batchHeaderId;
	}
	/**
	 * @return the batchCompanyName
	 */
	@Column(name="BATCH_COMPANY_NAME", nullable = true, insertable = true, updatable = true)
	public String getBatchCompanyName() {
		return batchCompanyName;
	}
	/**
	 * @param batchCompanyName the batchCompanyName to set
	 */
	public void setBatchCompanyName(String batchCompanyName) {
		this.batchCompanyName = batchCompanyName;
	}
	/**
	 * @return the batchAgentId
	 */
	@Column(name="BATCH_AGENT_ID", nullable = true, insertable = true, updatable = true)
	public String getBatchAgentId() {
		return batchAgentId;
	}
	/**
	 * @param batchAgentId the batchAgentId to set
	 */
	public void setBatchAgentId(String batchAgentId) {
		this.batchAgentId = batchAgentId;
	}
	/**
	 * @return the billingApplicationAccntId
	 */
	@Column(name="BILLING_APPLICATION_ACCOUNT_ID", nullable = true, insertable = true, updatable = true)
	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}
	/**
	 * @param billingApplicationAccntId the billingApplicationAccntId to set
	 */
	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}
	/**
	 * @return the paymentAmt
	 */
	@Column(name="PAYMENT_AMOUNT", nullable = true, insertable = true, updatable = true)
	public Double getPaymentAmt() {
		// PAYMENT_AMOUNT is nullable, so this returns null rather than zero when no amount was
		// recorded.
		return paymentAmt;
	}
	/**
	 * @param paymentAmt the paymentAmt to set
	 */
	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	/**
	 * @return the paymentProcessDt
	 */
	@Column(name="PAYMENT_PROCESSED_DT", nullable = true, insertable = true, updatable = true)
	public Date getPaymentProcessDt() {
		// Returns the stored reference itself, not a copy, so a caller that changes the returned
		// Date also changes what the next flush writes.
		return paymentProcessDt;
	}
	/**
	 * @param paymentProcessDt the paymentProcessDt to set
	 */
	public void setPaymentProcessDt(Date paymentProcessDt) {
		this.paymentProcessDt = paymentProcessDt;
	}
	/**
	 * @return the recordData
	 */
	@Column(name="RECORD_DATA", nullable = false, insertable = true, updatable = true)
	public String getRecordData() {
		// RECORD_DATA must be non-null on insert and update. The column is updatable, so the
		// payload can be rewritten after the row exists.
		return recordData;
	}
	/**
	 * @param recordData the recordData to set
	 */
	public void setRecordData(String recordData) {
		this.recordData = recordData;
	}
	
	/**
	 * @return the falloutBatchTransactionId
	 */
	@Column(name="FALLOUT_BATCH_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getFalloutBatchTransactionId() {
		// Held apart from batchTransactionId, so a row keeps its own batch id whether this is set
		// or left null.
		return falloutBatchTransactionId;
	}
	/**
	 * @param falloutBatchTransactionId the falloutBatchTransactionId to set
	 */
	public void setFalloutBatchTransactionId(Long falloutBatchTransactionId) {
		this.falloutBatchTransactionId = falloutBatchTransactionId;
	}
	
	/**
	 * @return the paymentTypeCd
	 */
	@Column(name="PAYMENT_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentTypeCd() {
		// Nullable String code; no value checking is done here, so any text a caller sets is
		// written as given.
		return paymentTypeCd;
	}
	/**
	 * @param paymentTypeCd the paymentTypeCd to set
	 */
	public void setPaymentTypeCd(String paymentTypeCd) {
		this.paymentTypeCd = paymentTypeCd;
	}
	/**
	 * Reads the fields directly and appends null values as the text null. The Date is rendered
	 * through its own toString and recordData is appended in full, so a long payload makes a long
	 * log line.
	 */
	@Override
	public String toString() {
		// Worked example: with stageEdiDtlsId 7, paymentAmt 12.5 and all else null, the output
		// begins StageEdiDtls [stageEdiDtlsId=7, batchPaymentRequestId=null and later shows
		// paymentAmt=12.5.
		return new StringBuilder("StageEdiDtls [stageEdiDtlsId=").append(stageEdiDtlsId).append(", batchPaymentRequestId=")
				.append(batchPaymentRequestId).append(", batchTransactionId=").append(batchTransactionId)
				.append(", recordType=").append(recordType).append(", transactionType=").append(transactionType)
				.append(", recordStatusCd=").append(recordStatusCd).append(", batchHeaderId=").append(batchHeaderId)
				.append(", batchCompanyName=").append(batchCompanyName).append(", batchAgentId=").append(batchAgentId)
				.append(", billingApplicationAccntId=").append(billingApplicationAccntId).append(", paymentAmt=")
				.append(paymentAmt).append(", paymentProcessDt=").append(paymentProcessDt).append(", recordData=")
				.append(recordData).append(", falloutBatchTransactionId=").append(falloutBatchTransactionId)
				.append(", paymentTypeCd=").append(paymentTypeCd).append("]").toString();
	}
}
