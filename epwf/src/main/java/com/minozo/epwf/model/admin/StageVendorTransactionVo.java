/*
 * Holds one vendor transaction record: payment and batch ids, current and original amounts,
 * processor response data, deposit date, account and routing details, record and transaction
 * status codes, and an optional Payment object. Every member is a plain getter or setter with no
 * checks or derived values. The class is Serializable with a fixed serialVersionUID, so a non-null
 * Payment field must also be serializable, or serialization throws a NotSerializableException.
 */
package com.minozo.epwf.model.admin;

import com.minozo.epwf.model.Payment;

import java.io.Serializable;
import java.util.Date;

public class StageVendorTransactionVo implements Serializable
{	
	private static final long serialVersionUID = 1L;

	private Long stageVendorTranId;
	
	private Long paymentId;
	
	private Long batchTransactionId;
	
	private Double paymentAmt;
	
	/**
	 * Kept next to paymentAmt with no link between them, and nothing here computes a difference or
	 * requires the two to match.
	 */
	private Double originalPaymentAmt;
	
	/**
	 * Separate from originalPaymentId below. The two ids are set and read independently, and
	 * nothing keeps them equal.
	 */
	private Long vendorOriginalPaymentId;
	
	private Long vendorTranId;
	
	private String transactionTypCd;
	
	private String billingApplicationAccntId;
	
	private String paymentProcessorCd;
	
	private String paymentProcessorResponseCd;
	
	private String paymentProcessorRespDesc;
	
	/**
	 * A java.util.Date, unlike paymentCreateDt, which is a String. The setter stores the Date
	 * reference without copying it.
	 */
	private Date depositDate;
	
	private String vendorPmtMtd;
	
	private String maskedPmtAccntNumbr;
	
	private String paymentProcessorReferenceNo;
	
	/**
	 * Record and transaction statuses are two separate String codes, and nothing here restricts
	 * their values or ties one to the other.
	 */
	private String recordStatusCd;
	
	private String transStatusCd;
	
	/**
	 * A boxed Long that stays null until setCheckNo is called.
	 */
	private Long checkNo;
	
	private String bankRoutingCd;

	/**
	 * This object and the paymentId field are independent: setPayment does not update paymentId,
	 * so code that uses both must keep them in step.
	 */
	private Payment payment;
	
	private Long originalPaymentId;
	
	private String bankAcctNum;
	
	/**
	 * The field name starts with a capital letter, while its accessors use prevBankRoutingCd, so
	 * bean tools see the property as prevBankRoutingCd.
	 */
	private String PrevBankRoutingCd;
	
	/**
	 * Held as a String with no parsing, so the caller chooses and keeps its date format.
	 */
	private String paymentCreateDt;

	
	
	
	public Long getStageVendorTranId() {
		return stageVendorTranId;
	}

	public void setStageVendorTranId(Long stageVendorTranId) {
		this.stageVendorTranId = stageVendorTranId;
	}

	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

	public Double getPaymentAmt() {
		return paymentAmt;
	}

	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}

	public Double getOriginalPaymentAmt() {
		return originalPaymentAmt;
	}

	public void setOriginalPaymentAmt(Double originalPaymentAmt) {
		this.originalPaymentAmt = originalPaymentAmt;
	}

	public Long getVendorOriginalPaymentId() {
		return vendorOriginalPaymentId;
	}

	public void setVendorOriginalPaymentId(Long vendorOriginalPaymentId) {
		this.vendorOriginalPaymentId = vendorOriginalPaymentId;
	}

	public Long getVendorTranId() {
		return vendorTranId;
	}

	public void setVendorTranId(Long vendorTranId) {
		this.vendorTranId = vendorTranId;
	}

	public String getTransactionTypCd() {
		return transactionTypCd;
	}

	public void setTransactionTypCd(String transactionTypCd) {
		this.transactionTypCd = transactionTypCd;
	}

	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}

	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}

	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}

	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}

	public String getPaymentProcessorResponseCd() {
		return paymentProcessorResponseCd;
	}

	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}

	public String getPaymentProcessorRespDesc() {
		return paymentProcessorRespDesc;
	}

	public void setPaymentProcessorRespDesc(String paymentProcessorRespDesc) {
		this.paymentProcessorRespDesc = paymentProcessorRespDesc;
	}

	public Date getDepositDate() {
		return depositDate;
	}

	public void setDepositDate(Date depositDate) {
		this.depositDate = depositDate;
	}

	public String getVendorPmtMtd() {
		return vendorPmtMtd;
	}

	public void setVendorPmtMtd(String vendorPmtMtd) {
		this.vendorPmtMtd = vendorPmtMtd;
	}

	public String getMaskedPmtAccntNumbr() {
		return maskedPmtAccntNumbr;
	}

	public void setMaskedPmtAccntNumbr(String maskedPmtAccntNumbr) {
		this.maskedPmtAccntNumbr = maskedPmtAccntNumbr;
	}

	public String getPaymentProcessorReferenceNo() {
		return paymentProcessorReferenceNo;
	}

	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}

	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	public String getTransStatusCd() {
		return transStatusCd;
	}

	public void setTransStatusCd(String transStatusCd) {
		this.transStatusCd = transStatusCd;
	}

	public Long getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(Long checkNo) {
		this.checkNo = checkNo;
	}

	public String getBankRoutingCd() {
		return bankRoutingCd;
	}

	public void setBankRoutingCd(String bankRoutingCd) {
		this.bankRoutingCd = bankRoutingCd;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public Long getOriginalPaymentId() {
		return originalPaymentId;
	}

	public void setOriginalPaymentId(Long originalPaymentId) {
		this.originalPaymentId = originalPaymentId;
	}

	public String getBankAcctNum() {
		return bankAcctNum;
	}

	public void setBankAcctNum(String bankAcctNum) {
		this.bankAcctNum = bankAcctNum;
	}

	public String getPrevBankRoutingCd() {
		return PrevBankRoutingCd;
	}

	public void setPrevBankRoutingCd(String prevBankRoutingCd) {
		// Java is case sensitive, so the parameter prevBankRoutingCd and the field
		// PrevBankRoutingCd are distinct names, and this assignment writes the field without
		// needing this.
		PrevBankRoutingCd = prevBankRoutingCd;
	}

	public String getPaymentCreateDt() {
		return paymentCreateDt;
	}

	public void setPaymentCreateDt(String paymentCreateDt) {
		this.paymentCreateDt = paymentCreateDt;
	}

	
	
}
