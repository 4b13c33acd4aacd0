/*
 * JPA entity mapping one row of the SETTLEMENT table. A row holds the identifiers and reference
 * numbers of a payment, its payment and invoice dates, gross, fee and net amounts, ten numbered
 * transaction text columns, and code and link fields for payment, batch and status. Because @Id
 * and every @Column sit on getters, the persistence provider reads and writes through the
 * getter/setter pairs rather than the fields. The key comes from the SETTLEMENT_SEQ database
 * sequence when the entity is persisted. No method checks or derives a value; toString only
 * renders the state as text.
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
@Table(name = "SETTLEMENT")
@SequenceGenerator(name = "SETTLEMENT_ID_SEQ", sequenceName = "SETTLEMENT_SEQ", allocationSize = 1)
public class Settlement extends CommonPersistable implements Serializable {

	/**
	 * The UID is fixed at 1L, so serialized instances stay readable after fields change, until
	 * someone changes this value by hand.
	 */
	private static final long serialVersionUID = 1L;

	/************** Key/Index *************/
	private Long settlementId;

	/*
	 * ********** Product Details
	 */

	private String serviceTransactionId;
	private String transactionReferenceId;
	private String recordTyp;

	private String depositAdviceNo;
	private String paymentAdviceSequenceNo;
	private String paymentProcessorReferenceNo;
	private Date paymentDt;
	private String settlementMerchantId;
	private String merchantId;
	private String invoiceNo;
	private Date invoiceDt;
	private String orderNo;
	private String serialNo;
	private String reasonCd;
	private String reasonDsc;
	
	/*
	 * ********** Amounts
	 */
	private Double grossAmt;
	private Double feeAmt;
	private Double netAmt;

	/*
	 * ********** Transaction details
	 */
	
	private String transaction0;
	private String transaction1;
	private String transaction2;
	private String transaction3;
	private String transaction4;
	private String transaction5;
	private String transaction6;
	private String transaction7;
	private String transaction8;
	private String transaction9;

	/**
	 * paymentId and batchTransactionId are plain Long keys, not mapped relationships. The provider
	 * neither loads nor checks the rows they point to, so keeping them consistent is up to the
	 * code that sets them.
	 */
	private Long paymentId;
	/**
	 * These codes are free Strings; this class holds no list of allowed values and accepts any
	 * text.
	 */
	private String paymentProcessorCd;
	private String voucherTypCd;
	private String paymentTypCd;
	private String recordStatusCd;
	private Long batchTransactionId;

	public Settlement() {
		super();
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SETTLEMENT_ID_SEQ")
	@Column(name = "SETTLEMENT_ID")
	public Long getSettlementId() {
		return settlementId;
	}

	/**
	 * The provider calls this with the generated key at persist. Setting a non-null id on a new
	 * instance yourself may make the provider treat it as an existing, detached row rather than a
	 * new one.
	 */
	public void setSettlementId(Long settlementId) {
		this.settlementId = settlementId;
	}

	/**
	 * nullable = true, here and on every other Settlement column, only describes the column for
	 * schema generation. No setter rejects null, so a null value is written to the database as is.
	 */
	@Column(name = "SERVICE_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public String getServiceTransactionId() {
		return serviceTransactionId;
	}

	public void setServiceTransactionId(String serviceTransactionId) {
		this.serviceTransactionId = serviceTransactionId;
	}

	@Column(name = "TRANSACTION_REFERENCE_ID", nullable = true, insertable = true, updatable = true)
	public String getTransactionReferenceId() {
		return transactionReferenceId;
	}

	public void setTransactionReferenceId(String transactionReferenceId) {
		this.transactionReferenceId = transactionReferenceId;
	}

	@Column(name = "RECORD_TYP", nullable = true, insertable = true, updatable = true)
	public String getRecordTyp() {
		return recordTyp;
	}

	public void setRecordTyp(String recordTyp) {
		this.recordTyp = recordTyp;
	}

	@Column(name = "DEPOSIT_ADVICE_NO", nullable = true, insertable = true, updatable = true)
	public String getDepositAdviceNo() {
		return depositAdviceNo;
	}

	public void setDepositAdviceNo(String depositAdviceNo) {
		this.depositAdviceNo = depositAdviceNo;
	}

	@Column(name = "PAYMENT_ADVICE_SEQUENCE_NO", nullable = true, insertable = true, updatable = true)
	public String getPaymentAdviceSequenceNo() {
		return paymentAdviceSequenceNo;
	}

	public void setPaymentAdviceSequenceNo(String paymentAdviceSequenceNo) {
		this.paymentAdviceSequenceNo = paymentAdviceSequenceNo;
	}

	/**
	 * The column is shortened to PAYMENT_PROCESSOR_REF_NO. JPQL queries use the property name
	 * paymentProcessorReferenceNo, while native SQL uses the column name.
	 */
	@Column(name = "PAYMENT_PROCESSOR_REF_NO", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorReferenceNo() {
		return paymentProcessorReferenceNo;
	}

	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}

	/**
	 * The getter hands back the stored java.util.Date reference, not a copy. Mutating the returned
	 * object changes this entity's state, which the provider may then write on flush; the same
	 * holds for invoiceDt.
	 */
	@Column(name = "PAYMENT_DT", nullable = true, insertable = true, updatable = true)
	public Date getPaymentDt() {
		return paymentDt;
	}

	public void setPaymentDt(Date paymentDt) {
		this.paymentDt = paymentDt;
	}

	@Column(name = "SETTLEMENT_MERCHANT_ID", nullable = true, insertable = true, updatable = true)
	public String getSettlementMerchantId() {
		return settlementMerchantId;
	}

	public void setSettlementMerchantId(String settlementMerchantId) {
		this.settlementMerchantId = settlementMerchantId;
	}

	@Column(name = "MERCHANT_ID", nullable = true, insertable = true, updatable = true)
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	@Column(name = "INVOICE_NO", nullable = true, insertable = true, updatable = true)
	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	@Column(name = "INVOICE_DT", nullable = true, insertable = true, updatable = true)
	public Date getInvoiceDt() {
		return invoiceDt;
	}

	public void setInvoiceDt(Date invoiceDt) {
		this.invoiceDt = invoiceDt;
	}

	@Column(name = "ORDER_NO", nullable = true, insertable = true, updatable = true)
	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	@Column(name = "REASON_CD", nullable = true, insertable = true, updatable = true)
	public String getReasonCd() {
		return reasonCd;
	}

	public void setReasonCd(String reasonCd) {
		this.reasonCd = reasonCd;
	}
	
	@Column(name = "REASON_DSC", nullable = true, insertable = true, updatable = true)
	public String getReasonDsc() {
		return reasonDsc;
	}

	public void setReasonDsc(String reasonDsc) {
		this.reasonDsc = reasonDsc;
	}

	/**
	 * The amounts are boxed Doubles, so each can be null when no value was set. Arithmetic on them
	 * must check for null first, or unboxing throws NullPointerException. The class never relates
	 * gross, fee and net to one another.
	 */
	@Column(name = "GROSS_AMT", nullable = true, insertable = true, updatable = true)
	public Double getGrossAmt() {
		return grossAmt;
	}

	public void setGrossAmt(Double grossAmt) {
		this.grossAmt = grossAmt;
	}

	@Column(name = "FEE_AMT", nullable = true, insertable = true, updatable = true)
	public Double getFeeAmt() {
		return feeAmt;
	}

	public void setFeeAmt(Double feeAmt) {
		this.feeAmt = feeAmt;
	}

	@Column(name = "NET_AMT", nullable = true, insertable = true, updatable = true)
	public Double getNetAmt() {
		return netAmt;
	}

	public void setNetAmt(Double netAmt) {
		this.netAmt = netAmt;
	}
	
	/**
	 * There are ten numbered slots, each its own TRANSACTIONn_TXT column; the property names drop
	 * the _TXT suffix and the setter parameters are named txtN. There is no indexed access, so
	 * filling slot 7 means calling setTransaction7 by name.
	 */
	@Column(name = "TRANSACTION0_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction0() {
		return transaction0;
	}

	public void setTransaction0(String txt0) {
		this.transaction0 = txt0;
	}

	@Column(name = "TRANSACTION1_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction1() {
		return transaction1;
	}

	public void setTransaction1(String txt1) {
		this.transaction1 = txt1;
	}

	@Column(name = "TRANSACTION2_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction2() {
		return transaction2;
	}

	public void setTransaction2(String txt2) {
		this.transaction2 = txt2;
	}

	@Column(name = "TRANSACTION3_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction3() {
		return transaction3;
	}

	public void setTransaction3(String txt3) {
		this.transaction3 = txt3;
	}

	@Column(name = "TRANSACTION4_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction4() {
		return transaction4;
	}

	public void setTransaction4(String txt4) {
		this.transaction4 = txt4;
	}

	@Column(name = "TRANSACTION5_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction5() {
		return transaction5;
	}

	public void setTransaction5(String txt5) {
		this.transaction5 = txt5;
	}
	
	@Column(name = "TRANSACTION6_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction6() {
		return transaction6;
	}

	public void setTransaction6(String txt6) {
		this.transaction6 = txt6;
	}

	@Column(name = "TRANSACTION7_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction7() {
		return transaction7;
	}

	public void setTransaction7(String txt7) {
		this.transaction7 = txt7;
	}

	@Column(name = "TRANSACTION8_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction8() {
		return transaction8;
	}

	public void setTransaction8(String txt8) {
		this.transaction8 = txt8;
	}

	@Column(name = "TRANSACTION9_TXT", nullable = true, insertable = true, updatable = true)
	public String getTransaction9() {
		return transaction9;
	}

	public void setTransaction9(String txt9) {
		this.transaction9 = txt9;
	}

	@Column(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	@Column(name = "PAYMENT_PROCESSOR_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}

	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}

	/**
	 * The column is VOUCHER_TYPE_CD while the property is voucherTypCd; PAYMENT_TYPE_CD below
	 * differs from paymentTypCd in the same way. Use the property name in JPQL and the column name
	 * in SQL.
	 */
	@Column(name = "VOUCHER_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getVoucherTypCd() {
		return voucherTypCd;
	}

	public void setVoucherTypCd(String voucherTypCd) {
		this.voucherTypCd = voucherTypCd;
	}

	@Column(name = "PAYMENT_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentTypCd() {
		return paymentTypCd;
	}

	public void setPaymentTypCd(String paymentTypCd) {
		this.paymentTypCd = paymentTypCd;
	}

	@Column(name = "RECORD_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	@Column(name = "SERIAL_NO", nullable = true, insertable = true, updatable = true)
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	@Column(name = "BATCH_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

	/**
	 * Builds a one-line dump of the fields in alphabetical order by name, each written as " name =
	 * value". Appending a null writes the text null, so an empty entity prints without throwing.
	 * Only the fields appended here appear: batchTransactionId and any state inherited from
	 * CommonPersistable are not shown, so a new field must be added here to be printed.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Settlement[");
		sb.append(" depositAdviceNo = ").append(depositAdviceNo);
		sb.append(" feeAmt = ").append(feeAmt);
		sb.append(" grossAmt = ").append(grossAmt);
		sb.append(" invoiceDt = ").append(invoiceDt);
		sb.append(" invoiceNo = ").append(invoiceNo);
		sb.append(" merchantId = ").append(merchantId);
		sb.append(" netAmt = ").append(netAmt);
		sb.append(" orderNo = ").append(orderNo);
		sb.append(" paymentAdviceSequenceNo = ").append(paymentAdviceSequenceNo);
		sb.append(" paymentDt = ").append(paymentDt);
		sb.append(" paymentId = ").append(paymentId);
		sb.append(" paymentProcessorCd = ").append(paymentProcessorCd);
		sb.append(" paymentProcessorReferenceNo = ").append(paymentProcessorReferenceNo);
		sb.append(" paymentTypCd = ").append(paymentTypCd);
		sb.append(" reasonCd = ").append(reasonCd);
		sb.append(" reasonDsc = ").append(reasonDsc);
		sb.append(" recordStatusCd = ").append(recordStatusCd);
		sb.append(" recordTyp = ").append(recordTyp);
		sb.append(" serialNo = ").append(serialNo);
		sb.append(" serviceTransactionId = ").append(serviceTransactionId);
		sb.append(" settlementId = ").append(settlementId);
		sb.append(" settlementMerchantId = ").append(settlementMerchantId);
		sb.append(" transaction0 = ").append(transaction0);
		sb.append(" transaction1 = ").append(transaction1);
		sb.append(" transaction2 = ").append(transaction2);
		sb.append(" transaction3 = ").append(transaction3);
		sb.append(" transaction4 = ").append(transaction4);
		sb.append(" transaction5 = ").append(transaction5);
		sb.append(" transaction6 = ").append(transaction6);
		sb.append(" transaction7 = ").append(transaction7);
		sb.append(" transaction8 = ").append(transaction8);
		sb.append(" transaction9 = ").append(transaction9);
		sb.append(" transactionReferenceId = ").append(transactionReferenceId);
		sb.append(" voucherTypCd = ").append(voucherTypCd);
		sb.append("]");
		return sb.toString();
	}

}
