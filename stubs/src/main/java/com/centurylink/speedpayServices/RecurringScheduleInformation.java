// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the RecurringScheduleInformation bean.
package com.centurylink.speedpayServices;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Equality here is by identity, unlike the Axis-generated bean, whose equals and hashCode compare
 * field by field.
 */
public class RecurringScheduleInformation implements java.io.Serializable {

	private String processRecord;
	private Calendar firstPaymentDate;
	private String amountCalcMethod;
	private SpeedpayFrequency frequency;
	private String paymentNotificationType;
	private String emailAddress;
	private String cancelMethod;
	private String cancelMethodInfo;
	private BigDecimal amountBase;
	private BigDecimal feeAmount;
	private SpeedpayFeeChargeType feeChargeType;
	private String collectorId;
	private String collectorGroup;

	public String getProcessRecord() {
		return processRecord;
	}

	public void setProcessRecord(String processRecord) {
		this.processRecord = processRecord;
	}

	public Calendar getFirstPaymentDate() {
		return firstPaymentDate;
	}

	public void setFirstPaymentDate(Calendar firstPaymentDate) {
		this.firstPaymentDate = firstPaymentDate;
	}

	public String getAmountCalcMethod() {
		return amountCalcMethod;
	}

	public void setAmountCalcMethod(String amountCalcMethod) {
		this.amountCalcMethod = amountCalcMethod;
	}

	public SpeedpayFrequency getFrequency() {
		return frequency;
	}

	public void setFrequency(SpeedpayFrequency frequency) {
		this.frequency = frequency;
	}

	public String getPaymentNotificationType() {
		return paymentNotificationType;
	}

	public void setPaymentNotificationType(String paymentNotificationType) {
		this.paymentNotificationType = paymentNotificationType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getCancelMethod() {
		return cancelMethod;
	}

	public void setCancelMethod(String cancelMethod) {
		this.cancelMethod = cancelMethod;
	}

	public String getCancelMethodInfo() {
		return cancelMethodInfo;
	}

	public void setCancelMethodInfo(String cancelMethodInfo) {
		this.cancelMethodInfo = cancelMethodInfo;
	}

	public BigDecimal getAmountBase() {
		return amountBase;
	}

	public void setAmountBase(BigDecimal amountBase) {
		this.amountBase = amountBase;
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
