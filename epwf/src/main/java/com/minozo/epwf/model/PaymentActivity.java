/*
 * Maps one PAYMENT_ACTIVITY row recording an activity against a payment: the payment's id, a
 * process date, the payment amount, a required reason code, and optional convenience fee and total
 * tax amounts. The id comes from PAYMENT_ACTIVITY_SEQ on persist, and toString lists every column
 * for logs.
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
@Table(name="PAYMENT_ACTIVITY")
public class PaymentActivity extends CommonPersistable implements Serializable {
	
	public static final String PAYMENT_ACTIVITY_SEQ = "PAYMENT_ACTIVITY_SEQ";
	private static final long serialVersionUID = 1L;
	
	private Long paymentActivityId;

	/**
	 * Kept as a raw id with no relation mapped, so the payment row is not loaded along with the
	 * activity.
	 */
	private Long paymentId;
	
	private Date paymentProcessDt;
	
	private Double paymentAmt;
	
	private String createReasonCd;
	
	private Double convenienceFeeAmt;
	
	private Double totalTaxAmt;
	
	@Id
	@SequenceGenerator(name=PAYMENT_ACTIVITY_SEQ, sequenceName=PAYMENT_ACTIVITY_SEQ, allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator=PAYMENT_ACTIVITY_SEQ) 
	@Column(name="PAYMENT_ACTIVITY_ID")
	public Long getPaymentActivityId() {
		return paymentActivityId;
	}
	
	public void setPaymentActivityId(Long paymentActivityId) {
		this.paymentActivityId = paymentActivityId;
	}
	
	/**
	 * updatable=false keeps PAYMENT_ID out of UPDATE statements, so once inserted, an activity
	 * stays tied to its payment; calling the setter later changes only the in-memory value.
	 */
	@Column(name="PAYMENT_ID",nullable=false, insertable=true, updatable=false)
	public Long getPaymentId() {
		return paymentId;
	}
	
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	
	@Column(name="PAYMENT_PROCESS_DT"  ,nullable=false, insertable=true, updatable=true)
	public Date getPaymentProcessDt() {
		return paymentProcessDt;
	}
	
	public void setPaymentProcessDt(Date paymentProcessDt) {
		this.paymentProcessDt = paymentProcessDt;
	}
	
	@Column(name="PAYMENT_AMT"  ,nullable=false, insertable=true, updatable=true)
	public Double getPaymentAmt() {
		return paymentAmt;
	}
	
	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	
	@Column(name="CREATE_REASON_CD"  ,nullable=false, insertable=true, updatable=true)
	public String getCreateReasonCd() {
		return createReasonCd;
	}
	
	public void setCreateReasonCd(String createReasonCd) {
		this.createReasonCd = createReasonCd;
	}
	
	/**
	 * Fee and tax may be null, unlike the payment amount above, which is mapped as not nullable.
	 */
	@Column(name="CONVENIENCE_FEE_AMT"  ,nullable=true, insertable=true, updatable=true)
	public Double getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}
	
	public void setConvenienceFeeAmt(Double convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}
	
	@Column(name="TOTAL_TAX_AMT" ,nullable=true, insertable=true, updatable=true)
	public Double getTotalTaxAmt() {
		return totalTaxAmt;
	}
	
	public void setTotalTaxAmt(Double totalTaxAmt) {
		this.totalTaxAmt = totalTaxAmt;
	}

	@Override
	public String toString() {
		// With id 5, payment 9 and every other field null, the result begins PaymentActivity
		// [paymentActivityId=5,paymentId=9, paymentProcessDt=null and ends totalTaxAmt=null],
		// because append writes a null reference as the text null.
		return new StringBuilder("PaymentActivity [paymentActivityId=").append(this.paymentActivityId)
				.append(",paymentId=")
				.append(this.paymentId).append(", paymentProcessDt=")
				.append(this.paymentProcessDt).append(", paymentAmt=")
				.append(this.paymentAmt).append(", createReasonCd=").append(this.createReasonCd)
				.append(", convenienceFeeAmt=").append(this.convenienceFeeAmt).append(", totalTaxAmt=")
				.append(this.totalTaxAmt).append("]").toString();
	}

	
}
