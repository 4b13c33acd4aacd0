// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the PaymentInformation bean.
package com.centurylink.speedpayServices;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class PaymentInformation implements java.io.Serializable {

	private Calendar scheduledPaymentDate;
	private BigDecimal paymentAmount;
	private BigDecimal feeAmount;
	private SpeedpayFeeChargeType feeChargeType;
	private String collectorId;
	private String collectorGroup;

	public Calendar getScheduledPaymentDate() {
		return scheduledPaymentDate;
	}

	public void setScheduledPaymentDate(Calendar scheduledPaymentDate) {
		this.scheduledPaymentDate = scheduledPaymentDate;
	}

	public BigDecimal getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(BigDecimal paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public SpeedpayFeeChargeType getFeeChargeType() {
		return feeChargeType;
	}

	public void setFeeChargeType(SpeedpayFeeChargeType feeChargeType) {
		this.feeChargeType = feeChargeType;
	}

	public String getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(String collectorId) {
		this.collectorId = collectorId;
	}

	public String getCollectorGroup() {
		return collectorGroup;
	}

	public void setCollectorGroup(String collectorGroup) {
		this.collectorGroup = collectorGroup;
	}
}
