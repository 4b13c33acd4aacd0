/*
 * Maps one row of POST_ALLC, an amount allocated to a billing application account, together with
 * its posting status and message and an optional link to a Payment. The mapping annotations sit on
 * the getters, so JPA uses property access and reads and writes every column through the
 * accessors. The key comes from a sequence declared on the class. The Payment link is a
 * many-to-one join on PAYMENT_ID that may be null.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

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

@Entity
@Table(name = "POST_ALLC")
@SequenceGenerator(name = "POST_ALLC_SEQ", sequenceName = "POST_ALLC_SEQ", allocationSize = 1)
public class PostingAllocation extends CommonPersistable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Despite its name this is the row's own key, POST_ALLC_ID. The PAYMENT_ID column is carried
	 * by the payment link instead.
	 */
	private Long paymentAllocationId;
	private String billingAppAcctId;
	private String billingAppCd;
	/**
	 * Stored as a Double, which is binary floating point, so a value such as 0.1 is not held
	 * exactly. The column is not null, so it must be set before insert.
	 */
	private Double totalAmt;
	/**
	 * The status code and message columns are both nullable, so a row can be inserted with neither
	 * set.
	 */
	private String postingStatusCd;
	private String postingStatusMsg;
	private Payment payment;

	/**
	 * @return the PaymentAllocationId
	 */
	@Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="POST_ALLC_SEQ")
	@Column(name="POST_ALLC_ID")
	public Long getPaymentAllocationId() {
		return paymentAllocationId;
	}

	/**
	 * @param paymentAllocationId
	 *            the PaymentAllocationId to set
	 */
	public void setPaymentAllocationId(Long paymentAllocationId) {
		this.paymentAllocationId = paymentAllocationId;
	}

	/**
	 * @return the billingAppAcctId
	 */
	@Column(name = "BILL_APPL_ACCT_ID", nullable = false, insertable = true, updatable = true)
	public String getBillingAppAcctId() {
		return billingAppAcctId;
	}

	/**
	 * @param billingAppAcctId
	 *            the billingAppAcctId to set
	 */
	public void setBillingAppAcctId(String billingAppAcctId) {
		this.billingAppAcctId = billingAppAcctId;
	}

	/**
	 * @return the billingAppCd
	 */
	@Column(name = "BILL_APPL_CD", nullable = false, insertable = true, updatable = true)
	public String getBillingAppCd() {
		return billingAppCd;
	}

	/**
	 * @param billingAppCd
	 *            the billingAppCd to set
	 */
	public void setBillingAppCd(String billingAppCd) {
		this.billingAppCd = billingAppCd;
	}

	/**
	 * @return the totalAmt
	 */
	@Column(name = "TOT_AMT", nullable = false, insertable = true, updatable = true)
	public Double getTotalAmt() {
		return totalAmt;
	}

	/**
	 * @param totalAmt
	 *            the totalAmt to set
	 */
	public void setTotalAmt(Double totalAmt) {
		this.totalAmt = totalAmt;
	}

	/**
	 * @return the postingStatusCd
	 */
	@Column(name = "POST_STUS_CD", nullable = true, insertable = true, updatable = true)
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
	 * @return the postingStatusMsg
	 */
	@Column(name = "POST_STUS_MSG_TXT", nullable = true, insertable = true, updatable = true)
	public String getPostingStatusMsg() {
		return postingStatusMsg;
	}

	/**
	 * @param postingStatusMsg
	 *            the postingStatusMsg to set
	 */
	public void setPostingStatusMsg(String postingStatusMsg) {
		this.postingStatusMsg = postingStatusMsg;
	}

	/**
	 * @return the payment
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Payment getPayment() {
		return payment;
	}

	/**
	 * @param payment
	 *            the payment to set
	 */
	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Omits the payment, so printing an allocation never reads the linked Payment.
		return "PostingAllocation [billingAppAcctId=" + billingAppAcctId + ", billingAppCd=" + billingAppCd
				+ ", totalAmt=" + totalAmt + ", postingStatusMsg=" + postingStatusMsg + ", paymentAllocationId="
				+ paymentAllocationId + ", postingStatusCd=" + postingStatusCd + "]";
	}

}
