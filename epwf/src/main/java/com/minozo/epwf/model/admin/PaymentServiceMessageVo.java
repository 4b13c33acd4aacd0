/*
 * Holds one request and response exchange with a payment service as serializable getters and
 * setters with no logic, tied back to a payment only through the paymentId number. Request and
 * response times are separate Timestamps, and the response code, description and processor fields
 * are independent Strings. A record may therefore carry a request time while every response field
 * is still null, until the caller fills them.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.sql.Timestamp;

public class PaymentServiceMessageVo implements Serializable
{	
	/**
	 * A fixed serialVersionUID keeps serialized objects readable after fields are added or
	 * removed. Changing the value makes earlier serialized forms fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private Long paymentServiceMessageId;
	private String serviceTransactionId;	
	private String serviceStatusCd;	
	private Timestamp serviceRequestDttm;	
	/**
	 * Nothing here checks that the response time is at or after the request time, so callers
	 * computing a duration from the two must handle a null response time.
	 */
	private Timestamp serviceResponseDttm;	
	private String serviceResponseCd;	
	private String serviceResponseDsc;	
	private String paymentProcessorReferenceNo;	
	private String paymentProcessorResponseCd;	
	private String serviceTypeCd;	
	private String paymentProcessorCd;	
	private String serviceActionCd;	
	/**
	 * Only the payment's id is held, not a payment object, so loading the payment itself is up to
	 * the caller.
	 */
	private Long paymentId;
	
	
	public Long getPaymentServiceMessageId() {
		return paymentServiceMessageId;
	}
	public void setPaymentServiceMessageId(Long paymentServiceMessageId) {
		this.paymentServiceMessageId = paymentServiceMessageId;
	}
	public String getServiceTransactionId() {
		return serviceTransactionId;
	}
	public void setServiceTransactionId(String serviceTransactionId) {
		this.serviceTransactionId = serviceTransactionId;
	}
	public String getServiceStatusCd() {
		return serviceStatusCd;
	}
	public void setServiceStatusCd(String serviceStatusCd) {
		this.serviceStatusCd = serviceStatusCd;
	}
	
	public Timestamp getServiceRequestDttm() {
		return serviceRequestDttm;
	}
	public void setServiceRequestDttm(Timestamp serviceRequestDttm) {
		// The Timestamp reference is stored as passed, without copying.
		this.serviceRequestDttm = serviceRequestDttm;
	}
	public Timestamp getServiceResponseDttm() {
		return serviceResponseDttm;
	}
	public void setServiceResponseDttm(Timestamp serviceResponseDttm) {
		this.serviceResponseDttm = serviceResponseDttm;
	}
	public String getServiceResponseCd() {
		return serviceResponseCd;
	}
	public void setServiceResponseCd(String serviceResponseCd) {
		this.serviceResponseCd = serviceResponseCd;
	}
	public String getServiceResponseDsc() {
		return serviceResponseDsc;
	}
	public void setServiceResponseDsc(String serviceResponseDsc) {
		this.serviceResponseDsc = serviceResponseDsc;
	}
	public String getPaymentProcessorReferenceNo() {
		return paymentProcessorReferenceNo;
	}
	public void setPaymentProcessorReferenceNo(String paymentProcessorReferenceNo) {
		this.paymentProcessorReferenceNo = paymentProcessorReferenceNo;
	}
	public String getPaymentProcessorResponseCd() {
		return paymentProcessorResponseCd;
	}
	public void setPaymentProcessorResponseCd(String paymentProcessorResponseCd) {
		this.paymentProcessorResponseCd = paymentProcessorResponseCd;
	}
	public String getServiceTypeCd() {
		return serviceTypeCd;
	}
	public void setServiceTypeCd(String serviceTypeCd) {
		this.serviceTypeCd = serviceTypeCd;
	}
	public String getPaymentProcessorCd() {
		return paymentProcessorCd;
	}
	public void setPaymentProcessorCd(String paymentProcessorCd) {
		this.paymentProcessorCd = paymentProcessorCd;
	}
	public String getServiceActionCd() {
		return serviceActionCd;
	}
	public void setServiceActionCd(String serviceActionCd) {
		this.serviceActionCd = serviceActionCd;
	}
	public Long getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	
	
}
