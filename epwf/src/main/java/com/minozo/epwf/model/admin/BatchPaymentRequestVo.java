/*
 * Holds one batch payment request record: a numeric id, a billing account id, the payer's first,
 * last and business names, two delivery address lines, city and state code, payment and
 * convenience fee amounts, and a record status code. Each field has a plain getter and setter that
 * stores the value unchanged.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class BatchPaymentRequestVo  implements Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, so an unset id reads as null rather than 0; callers that unbox it must check for
	 * null first.
	 */
	private Long batchPaymentRequestId;
	private String	billingApplicationAccntId;
	private String	firstNm;
	private String	lastNm;
	private String	businessNm;
	/**
	 * The two address lines are kept separately, and nothing here combines them.
	 */
	private String	primaryDeliveryAddress;
	private String	secondaryDeliveryAddress;
	private String	cityNm;
	private String	stateCd;
	/**
	 * Both amounts are boxed Double and start as null; unboxing an unset one into a double throws
	 * NullPointerException.
	 */
	private Double	paymentAmt;
	private Double	convenienceFeeAmt;
	/**
	 * The status is a free String code, and nothing here limits it to a set of values.
	 */
	private String recordStatusCd;
	
	
	public Long getBatchPaymentRequestId() {
		return batchPaymentRequestId;
	}
	public void setBatchPaymentRequestId(Long batchPaymentRequestId) {
		this.batchPaymentRequestId = batchPaymentRequestId;
	}
	public String getBillingApplicationAccntId() {
		return billingApplicationAccntId;
	}
	public void setBillingApplicationAccntId(String billingApplicationAccntId) {
		this.billingApplicationAccntId = billingApplicationAccntId;
	}
	public String getFirstNm() {
		return firstNm;
	}
	public void setFirstNm(String firstNm) {
		this.firstNm = firstNm;
	}
	public String getLastNm() {
		return lastNm;
	}
	public void setLastNm(String lastNm) {
		this.lastNm = lastNm;
	}
	public String getBusinessNm() {
		return businessNm;
	}
	public void setBusinessNm(String businessNm) {
		this.businessNm = businessNm;
	}
	public String getPrimaryDeliveryAddress() {
		return primaryDeliveryAddress;
	}
	public void setPrimaryDeliveryAddress(String primaryDeliveryAddress) {
		this.primaryDeliveryAddress = primaryDeliveryAddress;
	}
	public String getSecondaryDeliveryAddress() {
		return secondaryDeliveryAddress;
	}
	public void setSecondaryDeliveryAddress(String secondaryDeliveryAddress) {
		this.secondaryDeliveryAddress = secondaryDeliveryAddress;
	}
	public String getCityNm() {
		return cityNm;
	}
	public void setCityNm(String cityNm) {
		this.cityNm = cityNm;
	}
	public String getStateCd() {
		return stateCd;
	}
	public void setStateCd(String stateCd) {
		this.stateCd = stateCd;
	}
	public Double getPaymentAmt() {
		return paymentAmt;
	}
	public void setPaymentAmt(Double paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	public Double getConvenienceFeeAmt() {
		return convenienceFeeAmt;
	}
	public void setConvenienceFeeAmt(Double convenienceFeeAmt) {
		this.convenienceFeeAmt = convenienceFeeAmt;
	}
	public String getRecordStatusCd() {
		return recordStatusCd;
	}
	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
	
}
