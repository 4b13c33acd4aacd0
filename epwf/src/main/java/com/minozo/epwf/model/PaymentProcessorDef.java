/*
 * Maps a PAYMENT_PROCESSOR_DEF row to an entity keyed by a payment processor code, with a
 * description and an effective window made of a required start date and an optional end date.
 */
package com.minozo.epwf.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "PAYMENT_PROCESSOR_DEF")
public class PaymentProcessorDef extends CommonPersistable {


	/**
	 * Static accessor that exposes the fixed serialization id, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private static final long serialVersionUID = 1L;
	
	public PaymentProcessorDef() {
	}
	
	/**
	 * Natural key assigned by the caller; no generator is declared, so it must be set before
	 * persisting.
	 */
	private String paymentProcessorCd;
	
	private String paymentProcessorDsc;
	
	private Date effectiveDate;
	
	private Date endDate;
	
	@Id
	@Column(name = "PAYMENT_PROCESSOR_CD")
	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}

	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}

	@Column(name = "PAYMENT_PROCESSOR_DSC", nullable = true, insertable = true, updatable = true)
	public String getPaymentProcessorDsc() {
		return paymentProcessorDsc;
	}

	public void setPaymentProcessorDsc(String paymentProcessorDsc) {
		this.paymentProcessorDsc = paymentProcessorDsc;
	}

	/**
	 * The start date is mapped nullable=false, while END_DT below may stay null.
	 */
	@Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	

}
