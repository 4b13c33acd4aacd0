/*
 * Maps Payment_Method_def rows to an entity keyed only by a payment method code.
 */
package com.minozo.epwf.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity																																			
@Table(name = "Payment_Method_def")
public class PaymentMethoddef extends CommonPersistable{
	
	private static final long serialVersionUID = 1L;
	
	String paymentMethodCd;

	/**
	 * No generator is declared, so the caller must set this code, which is the key, before
	 * persisting.
	 */
	@Id	
	@Column(name = "PAYMENT_METHOD_CD", nullable = true, insertable = true, updatable = true)
	public String getPaymentMethodCd() {
		return paymentMethodCd;
	}

	public void setPaymentMethodCd(String paymentMethodCd) {
		this.paymentMethodCd = paymentMethodCd;
	}

}
