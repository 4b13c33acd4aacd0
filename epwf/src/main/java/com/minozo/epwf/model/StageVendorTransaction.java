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
 * Staging row for a vendor transaction. The generator is named STAGE_VENDOR_TRAN_ID_SEQ but draws
 * from the STAGE_VENDOR_TRANS_SEQ sequence. GeneratedValue refers to the generator name, so only
 * sequenceName has to match the database. The annotations sit on the getters, which means JPA uses
 * property access.
 */
@Entity
@Table(name = "STAGE_VENDOR_TRANS")
@SequenceGenerator(name = "STAGE_VENDOR_TRAN_ID_SEQ", sequenceName = "STAGE_VENDOR_TRANS_SEQ", allocationSize = 1)
public class StageVendorTransaction extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted. With allocationSize 1, each insert takes one sequence
	 * call.
	 */
	private Long stageVendorTranId;
	
	/**
	 * PAYMENT_ID is mapped twice. This field is the writable copy, and the payment association
	 * reads the same column with insertable and updatable set to false. A foreign key value
	 * reaches the database only through setPaymentId, and setPayment alone leaves the column as it
	 * was.
	 */
	private Long paymentId;
	/**
	 * batchTransactionId and recordStatusCd are the only columns declared non-nullable. Every
	 * other field may be null on insert.
	 */
	private Long batchTransactionId;
	private Double paymentAmt;
	private Double originalPaymentAmt;
	/**
	 * Mapped to VENDOR_ORIGINAL_PAYMENT_ID, which is a different column from ORIGINAL_PAYMENT_ID
	 * behind originalPaymentId. The two are not aliases.
	 */
	private Long vendorOriginalPaymentId;
	private Long vendorTranId;
	private String transactionTypCd;
	/**
	 * The column is BILLING_APPLICATION_ACCNT_ID here, unlike BILLING_APPLICATION_ACCOUNT_ID in
	 * StageEdiDtls.
	 */
	private String billingApplicationAccntId;
	private String paymentProcessorCd;
	private String paymentProcessorResponseCd;
	private String paymentProcessorRespDesc;
	private Date depositDate;
	private String vendorPmtMtd;
	private String maskedPmtAccntNumbr;
	private String paymentProcessorReferenceNo;
	private String recordStatusCd;
	private String transStatusCd;
	private Long checkNo;
	private String bankRoutingCd;
	/**
	 * The association cascades persist, merge and refresh on a many-to-one. Persisting, merging or
	 * refreshing this staging row applies the same operation to the linked Payment. Removing one row
	 * leaves the Payment in place, since other staging rows may also point at it.
	 */
	private Payment payment;
	private Long originalPaymentId;
	private String bankAcctNum;
	/**
	 * The field name is capitalised, but JPA reads it through getPrevBankRoutingCd, so the
	 * persistent property is prevBankRoutingCd.
	 */
	private String PrevBankRoutingCd;
	/**
	 * Read-only. PAYMENT_CREATE_DT is left out of inserts and updates, so setPaymentCreateDt
	 * changes only the in-memory value. The value is held as a String, not a Date.
	 */
	private String paymentCreateDt;
	
	
	
	
	
	/**
	 * @return the stageVendorTranId
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "STAGE_VENDOR_TRAN_ID_SEQ")
	@Column(name="STAGE_VENDOR_TRAN_ID")
	public Long getStageVendorTranId() {
		return stageVendorTranId;
	}
	/**
	 * @param stageVendorTranId the stageVendorTranId to set
	 */
	public void setStageVendorTranId(Long stageVendorTranId) {
		this.stageVendorTranId = stageVendorTranId;
	}

	
	/**
	 * @return the paymentId
	 */
	@Column(name="PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}
	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	/**
	 * @return the batchTransactionId
	 */
	@Column(name="BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}
	/**
	 * @param batchTransactionId the batchTransactionId to set
	 */
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	
	/**
	 * @return the paymentAmt
	 */
	@Column(name="PAYMENT_AMT", nullable = true, insertable = true, updatable = true)
	public Double getPaymentAmt() {
		return paymentAmt;
	}
	/**
	 * @param paymentAmt the paymentAmt to set
	 */
	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	/**
	 * @return the originalPaymentAmt
	 */
	@Column(name="ORIGINAL_PAYMENT_AMT", nullable = true, insertable = true, updatable = true)
	public Double getOriginalPaymentAmt() {
		return originalPaymentAmt;
	}
	/**
	 * @param originalPaymentAmt the originalPaymentAmt to set
	 */
	public void setOriginalPaymentAmt(Double originalPaymentAmt) {
		this.originalPaymentAmt = originalPaymentAmt;
	}
	
	
	/**
	 * @return the vendorOriginalPaymentId
	 */
	@Column(name="VENDOR_ORIGINAL_PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getVendorOriginalPaymentId() {
		return vendorOriginalPaymentId;
	}
	/**
	 * @param vendorOriginalPaymentId the vendorOriginalPaymentId to set
	 */
	public void setVendorOriginalPaymentId(Long vendorOriginalPaymentId) {
		this.vendorOriginalPaymentId = vendorOriginalPaymentId;
	}
	/**
	 * @return the vendorTranId
	 */
	@Column(name="VENDOR_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getVendorTranId() {
		return vendorTranId;
	}
	/**
	 * @param vendorTranId the vendorTranId to set
	 */
	public void setVendorTranId(Long vendorTranId) {
		this.vendorTranId = vendorTranId;
	}
	/**
	 * @return the transactionTypCd
	 */
	@Column(name="TRANSACTION_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getTransactionTypCd() {
		return transactionTypCd;
	}
	/**
	 * @param transactionTypCd the transactionTypCd to set
	 */
	public void setTransactionTypCd(String transactionTypCd) {
		this.transactionTypCd = transactionTypCd;
	}
	/**
	 * @return the billingApplicationAccntId
	 */
	@Column(name="BILLING_APPLICATION_ACCNT_ID", nullable = true, insertable = true, updatable = true)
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
	 * @return the paymentProcessorCd
	 */
	@Column(name="PAYMENT_PROCESSOR_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}
	/**
	 * @param paymentProcessorCd the paymentProcessorCd to set
	 */
	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}
	/**
	 * @return the paymentProcessorResponseCd
	 */
	@Column(name="PAYMENT_PROCESSOR_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorResponseCd() {
		return paymentProcessorResponseCd;
	}
	/**
	 * @param paymentProcessorResponseCd the paymentProcessorResponseCd to set
	 */
	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}
	/**
	 * @return the paymentProcessorRespDesc
	 */
	@Column(name="PAYMENT_PROCESSOR_RESP_DESC", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorRespDesc() {
		return paymentProcessorRespDesc;
	}
	/**
	 * @param paymentProcessorRespDesc the paymentProcessorRespDesc to set
	 */
	public void setPaymentProcessorRespDesc(String paymentProcessorRespDesc) {
		this.paymentProcessorRespDesc = paymentProcessorRespDesc;
	}
	/**
	 * @return the depositDate
	 */
	@Column(name="DEPOSIT_DT", nullable = true, insertable = true, updatable = true)
	public Date getDepositDate() {
		return depositDate;
	}
	/**
	 * @param depositDate the depositDate to set
	 */
	public void setDepositDate(Date depositDate) {
		this.depositDate = depositDate;
	}
	/**
	 * @return the vendorPmtMtd
	 */
	@Column(name="VENDOR_PAYMENT_METHOD", nullable = true, insertable = true, updatable = true)
	public String getVendorPmtMtd() {
		return vendorPmtMtd;
	}
	/**
	 * @param vendorPmtMtd the vendorPmtMtd to set
	 */
	public void setVendorPmtMtd(String vendorPmtMtd) {
		this.vendorPmtMtd = vendorPmtMtd;
	}
	/**
	 * @return the maskedPmtAccntNumbr
	 */
	@Column(name="MASKED_PAYMENT_ACCNT_NO", nullable = true, insertable = true, updatable = true)
	public String getMaskedPmtAccntNumbr() {
		return maskedPmtAccntNumbr;
	}
	/**
	 * @param maskedPmtAccntNumbr the maskedPmtAccntNumbr to set
	 */
	public void setMaskedPmtAccntNumbr(String maskedPmtAccntNumbr) {
		this.maskedPmtAccntNumbr = maskedPmtAccntNumbr;
	}
	/**
	 * @return the paymentProcessorReferenceNo
	 */
	@Column(name="PAYMENT_PROCESSOR_REF_NUM", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorReferenceNo() {
		return paymentProcessorReferenceNo;
	}
	/**
	 * @param paymentProcessorReferenceNo the paymentProcessorReferenceNo to set
	 */
	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}
	
	/**
	 * @return the recordStatusCd
	 */
	@Column(name="RECORD_STATUS_CD", nullable = false, insertable = true, updatable = true)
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
	 * @return the transStatusCd
	 */
	@Column(name="TRAN_STUS_CD", nullable = true, insertable = true, updatable = true)
	public String getTransStatusCd() {
		return transStatusCd;
	}
	/**
	 * @param transStatusCd the transStatusCd to set
	 */
	public void setTransStatusCd(String transStatusCd) {
		this.transStatusCd = transStatusCd;
	}
	
	/**
	 * @return the checkNo
	 */
	@Column(name="CHECK_NO", nullable = true, insertable = true, updatable = true)
	public Long getCheckNo() {
		return checkNo;
	}
	/**
	 * @param checkNo the checkNo to set
	 */
	public void setCheckNo(Long checkNo) {
		this.checkNo = checkNo;
	}
	
	/**
	 * @return the bankRoutingCd
	 */
	@Column(name="BANK_ROUTING_CD", nullable = true, insertable = true, updatable = true)
	public String getBankRoutingCd() {
		return bankRoutingCd;
	}
	/**
	 * @param bankRoutingCd the bankRoutingCd to set
	 */
	public void setBankRoutingCd(String bankRoutingCd) {
		this.bankRoutingCd = bankRoutingCd;
	}
	/**
	 * @return the orginalPaymentId
	 */
	@Column(name="ORIGINAL_PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getOriginalPaymentId() {
		return originalPaymentId;
	}
	/**
	 * @param orginalPaymentId the orginalPaymentId to set
	 */
	public void setOriginalPaymentId(Long orginalPaymentId) {
		this.originalPaymentId = orginalPaymentId;
	}
	/**
	 * @return the bankAcctNum
	 */
	@Column(name="BANK_ACCT_NUM", nullable = true, insertable = true, updatable = true)
	public String getBankAcctNum() {
		return bankAcctNum;
	}
	/**
	 * @param bankAcctNum the bankAcctNum to set
	 */
	public void setBankAcctNum(String bankAcctNum) {
		this.bankAcctNum = bankAcctNum;
	}
	/**
	 * @return the prevBankRoutingCd
	 */
	@Column(name="PREV_BANK_ROUTING_CD", nullable = true, insertable = true, updatable = true)
	public String getPrevBankRoutingCd() {
		return PrevBankRoutingCd;
	}
	/**
	 * @param prevBankRoutingCd the prevBankRoutingCd to set
	 */
	public void setPrevBankRoutingCd(String prevBankRoutingCd) {
		// The parameter differs from the field only in the case of its first letter, so no this
		// qualifier is needed.
		PrevBankRoutingCd = prevBankRoutingCd;
	}
	
	
	
	/**
	 * @return the paymentCreateDt
	 */
	@Column(name="PAYMENT_CREATE_DT", insertable = false, updatable = false)
	public String getPaymentCreateDt() {
		return paymentCreateDt;
	}
	/**
	 * @param paymentCreateDt the paymentCreateDt
	 */
	public void setPaymentCreateDt(String paymentCreateDt) {
		this.paymentCreateDt = paymentCreateDt;
	}
	/**
	 * @return the payment
	 */
		@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
		@JoinColumn(name="PAYMENT_ID", nullable = true, insertable = false, updatable = false)
		public Payment getPayment() {
			return payment;
		}
	/**
	 * @param payment the payment to set
	 */
	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	
	 @Override
	    public String toString() {
	        // Leaves out payment and paymentCreateDt, so printing never touches the associated
	        // Payment.
	        StringBuffer buffer = new StringBuffer();
	        buffer.append("StageVendorTransaction[");
	       
	        buffer.append(" stageVendorTranId = ").append(stageVendorTranId);
	        buffer.append(" paymentId = ").append(paymentId);
	        buffer.append(" batchTransactionId = ").append(batchTransactionId);
	        buffer.append(" paymentAmt = ").append(paymentAmt);
	        buffer.append(" originalPaymentAmt = ").append(originalPaymentAmt);
	        buffer.append(" vendorOriginalPaymentId = ").append(vendorOriginalPaymentId);
	        buffer.append(" vendorTranId = ").append(vendorTranId);
	        buffer.append(" transactionTypCd = ").append(transactionTypCd);
	        buffer.append(" billingApplicationAccntId = ").append(billingApplicationAccntId);
	        buffer.append(" paymentProcessorCd = ").append(paymentProcessorCd);
	        buffer.append(" paymentId = ").append(paymentId);
	        buffer.append(" paymentProcessorCd = ").append(paymentProcessorCd);
	        buffer.append(" paymentProcessorResponseCd = ").append(paymentProcessorResponseCd);
	       
	        buffer.append(" paymentProcessorRespDesc = ").append(paymentProcessorRespDesc);
	        buffer.append(" depositDate = ").append(depositDate);
	        buffer.append(" vendorPmtMtd = ").append(vendorPmtMtd);
	        buffer.append(" maskedPmtAccntNumbr = ").append(maskedPmtAccntNumbr);
	        buffer.append(" paymentProcessorReferenceNo = ").append(paymentProcessorReferenceNo);
	        buffer.append(" recordStatusCd = ").append(recordStatusCd);
	        buffer.append(" transStatusCd = ").append(transStatusCd);
	        buffer.append(" checkNo = ").append(checkNo);
	        buffer.append(" bankRoutingCd = ").append(bankRoutingCd);
	        buffer.append(" originalPaymentId = ").append(originalPaymentId);
	        buffer.append(" bankAcctNum = ").append(bankAcctNum);
	        buffer.append(" PrevBankRoutingCd = ").append(PrevBankRoutingCd);
	        
	                
	        buffer.append("]");
	        return buffer.toString();
	    }

	
}
