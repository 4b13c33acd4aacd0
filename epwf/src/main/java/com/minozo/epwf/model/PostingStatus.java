package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the POSTING_STATUS database table.
 */
@Entity
@Table(name = "POSTING_STATUS")
@SequenceGenerator(name = "POSTING_STATUS_ID_SEQ", sequenceName = "POSTING_STATUS_SEQ", allocationSize = 1)
public class PostingStatus extends CommonPersistable implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long postingStatusId;
	private String postingStatusCd;
	private String postingResponseCd;
	private String postingResponseDsc;
	/**
	 * No nullable attribute is given here, so the column falls back to the JPA default of
	 * nullable.
	 */
	private String transactionReturnCd;
	/**
	 * billingAccntId, postingStatusCd and payment_id are declared NOT NULL. The other columns may
	 * be null.
	 */
	private String billingAccntId;
	/**
	 * Plain PAYMENT_ID column with no relationship to Payment. The persistent property name comes
	 * from getPayment_id, so queries refer to it as payment_id.
	 */
	private Long payment_id;
	private Long batchTransactionId;
	private String recordStatusCd;
	/**
	 * Timestamp keeps the time of day along with the date.
	 */
	private Timestamp postedDttm;

	/**
	 * @return the postingStatusId
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "POSTING_STATUS_ID_SEQ")
	@Column(name = "POSTING_STATUS_ID")
	public Long getPostingStatusId() {
		return postingStatusId;
	}

	/**
	 * @param postingStatusId
	 *            the postingStatusId to set
	 */
	public void setPostingStatusId(Long postingStatusId) {
		this.postingStatusId = postingStatusId;
	}

	/**
	 * @return the transactionReturnCd
	 */
	@Column(name = "TRANSACTION_RETURN_CD")
	public String getTransactionReturnCd() {
		return transactionReturnCd;
	}

	/**
	 * @param transactionReturnCd
	 *            the transactionReturnCd to set
	 */
	public void setTransactionReturnCd(String transactionReturnCd) {
		this.transactionReturnCd = transactionReturnCd;
	}

	/**
	 * @return the billingAccntId
	 */
	@Column(name = "BILLING_ACCNT_ID", nullable = false, insertable = true, updatable = true)
	public String getBillingAccntId() {
		return billingAccntId;
	}

	/**
	 * @param billingAccntId
	 *            the billingAccntId to set
	 */
	public void setBillingAccntId(String billingAccntId) {
		this.billingAccntId = billingAccntId;
	}

	/**
	 * @return the PostingStatusCd
	 */
	@Column(name = "POSTING_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getPostingStatusCd() {
		return postingStatusCd;
	}

	/**
	 * @param postingStatusCd
	 *            the postingStatusCd to set
	 */
	public void setPostingStatusCd(String postingStatusCd) {
		this.postingStatusCd = postingStatusCd;
	}

	/**
	 * @return the postingResponseCd
	 */
	@Column(name = "POSTING_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getPostingResponseCd() {
		return postingResponseCd;
	}

	/**
	 * @param postingResponseCd
	 *            the postingResponseCd to set
	 */
	public void setPostingResponseCd(String postingResponseCd) {
		this.postingResponseCd = postingResponseCd;
	}

	/**
	 * @return the postingResponseDsc
	 */
	@Column(name = "POSTING_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getPostingResponseDsc() {
		return postingResponseDsc;
	}

	/**
	 * @param postingResponseDsc
	 *            the postingResponseDsc to set
	 */
	public void setPostingResponseDsc(String postingResponseDsc) {
		this.postingResponseDsc = postingResponseDsc;
	}

	/**
	 * @return the Payment_id
	 */
	@Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPayment_id() {
		return payment_id;
	}

	/**
	 * @param paymentId
	 *            the payment_id to set
	 */
	public void setPayment_id(Long paymentId) {
		this.payment_id = paymentId;
	}

	/**
	 * @return the batchTransactionId
	 */
	@Column(name = "BATCH_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	/**
	 * @param batchTransactionId
	 *            the batchTransactionId to set
	 */
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

	/**
	 * @return the recordStatusCd
	 */
	@Column(name = "RECORD_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	/**
	 * @param recordStatusCd
	 *            the recordStatusCd to set
	 */
	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	/**
	 * @return the postedDttm
	 */
	@Column(name="POSTED_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getPostedDttm() {
		return postedDttm;
	}

	/**
	 * @param postedDttm the postedDttm to set
	 */
	public void setPostedDttm(Timestamp postedDttm) {
		this.postedDttm = postedDttm;
	}

}
