// Stand-in for the SOAP client of the payment processor (Speedpay): the PaymentInformation bean.
package com.centurylink.speedpay;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Payment amounts and schedule; BigDecimal amounts are kept without any scale or sign check, and
 * scheduledPaymentDate keeps the caller's Calendar reference.
 */
public class PaymentInformation implements java.io.Serializable {

	private BigDecimal feeAmount;
	private SpeedpayFeeChargeType feeChargeType;
	private BigDecimal paymentAmount;
	private String collectorId;
	private String collectorGroup;
	private Calendar scheduledPaymentDate;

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

	public BigDecimal getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(BigDecimal paymentAmount) {
		this.paymentAmount = paymentAmount;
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

	public Calendar getScheduledPaymentDate() {
		return scheduledPaymentDate;
	}

	public void setScheduledPaymentDate(Calendar scheduledPaymentDate) {
		this.scheduledPaymentDate = scheduledPaymentDate;
	}
}
