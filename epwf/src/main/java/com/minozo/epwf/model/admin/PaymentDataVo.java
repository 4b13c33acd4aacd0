/*
 * Carries one payment's details as a flat set of nullable fields, with a getter and setter for
 * each and no logic beyond storing and returning values. Identifiers and amounts are boxed Long
 * and Double, so each may be null. Code that unboxes them, as in arithmetic on paymentAmt, throws
 * a NullPointerException when the field was never set. The class implements Serializable, so every
 * field's type must be serializable too, which holds for String, Long, Double and Timestamp.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.sql.Timestamp;

public class PaymentDataVo implements Serializable
{	
	 	private String transactionTypCd;
	 	private Long paymentId;
		private Double paymentAmt;
		private String sourceApplicationCd;
		private String inputChannelCd;		
		/**
		 * Creation time is kept as a Timestamp, while the processed and posted times below are
		 * plain Strings. No conversion or format check happens here, so callers must parse or
		 * format those strings themselves.
		 */
		private Timestamp paymentCreateDt;
		private String paymentProcDt;
		private String postedDttm;
		private String vendorCd;
		private String billingApplicationCd;
		private String paymentScheduleCd;
		private String paymentMethodCd;
		private String customerType;
		/**
		 * Bean tools that find properties by accessor name see this value as billingApplAccntCd,
		 * so mappings or templates must use that name rather than billingApplAccntId.
		 */
		private String billingApplAccntId;		
		/**
		 * Kept apart from paymentAmt. Nothing here adds the fee to the amount or checks either
		 * value, so the caller must compute any total.
		 */
		private Double convFee;		
		private String cardTypeCd;
		/**
		 * The setter stores whatever string it receives and does no masking itself.
		 */
		private String maskedPmtAccntNum;
		/**
		 * A boxed Long that stays null until setCheckNum is called.
		 */
		private Long checkNum;
		private String cardLevelVal;
		/**
		 * First, last and business names are independent fields, and nothing requires either the
		 * personal names or the business name to be filled.
		 */
		private String firstNm;
		private String lastNm;
		private String businessNm;
		private String paymentTypeCd;
		/**
		 * Status and type codes are free Strings, and no set of allowed values is enforced here.
		 */
		private String paymentStatusCd;
		private String bankAccntType;
		
		public String getTransactionTypCd() {
			return transactionTypCd;
		}
		public void setTransactionTypCd(String transactionTypCd) {
			this.transactionTypCd = transactionTypCd;
		}
		public Long getPaymentId() {
			return paymentId;
		}
		public void setPaymentId(Long paymentId) {
			this.paymentId = paymentId;
		}
		public Double getPaymentAmt() {
			return paymentAmt;
		}
		public void setPaymentAmt(Double paymentAmt) {
			this.paymentAmt = paymentAmt;
		}
		public String getSourceApplicationCd() {
			return sourceApplicationCd;
		}
		public void setSourceApplicationCd(String sourceApplicationCd) {
			this.sourceApplicationCd = sourceApplicationCd;
		}
		public String getInputChannelCd() {
			return inputChannelCd;
		}
		public void setInputChannelCd(String inputChannelCd) {
			this.inputChannelCd = inputChannelCd;
		}		
		public String getPostedDttm() {
			return postedDttm;
		}
		public void setPostedDttm(String postedDttm) {
			this.postedDttm = postedDttm;
		}		
		public String getVendorCd() {
			return vendorCd;
		}
		public void setVendorCd(String vendorCd) {
			this.vendorCd = vendorCd;
		}
		public String getBillingApplicationCd() {
			return billingApplicationCd;
		}
		public void setBillingApplicationCd(String billingApplicationCd) {
			this.billingApplicationCd = billingApplicationCd;		
		}
		public Timestamp getPaymentCreateDt() {
			return paymentCreateDt;	
		}
		/**
		 * Stores the Timestamp reference itself, not a copy, so later changes the caller makes to
		 * that object show through getPaymentCreateDt.
		 */
		public void setPaymentCreateDt(Timestamp paymentCreateDt) {
			this.paymentCreateDt = paymentCreateDt;
		}
		public String getPaymentProcDt() {
			return paymentProcDt;
		}
		public void setPaymentProcDt(String paymentProcDt) {
			this.paymentProcDt = paymentProcDt;
		}
		public String getPaymentScheduleCd() {
			return paymentScheduleCd;
		}
		public void setPaymentScheduleCd(String paymentScheduleCd) {
			this.paymentScheduleCd = paymentScheduleCd;
		}
		public String getPaymentMethodCd() {
			return paymentMethodCd;
		}
		public void setPaymentMethodCd(String paymentMethodCd) {
			this.paymentMethodCd = paymentMethodCd;
		}
		public String getCustomerType() {
			return customerType;
		}
		public void setCustomerType(String customerType) {
			this.customerType = customerType;
		}
		// The "Cd" accessors read and write the billingApplAccntId field.
		public String getBillingApplAccntCd() {
			return billingApplAccntId;
		}
		public void setBillingApplAccntCd(String billingApplAccntCd) {
			this.billingApplAccntId = billingApplAccntCd;
		}
		public Double getConvFee() {
			return convFee;
		}
		public void setConvFee(Double convFee) {
			this.convFee = convFee;
		}
		public String getCardTypeCd() {
			return cardTypeCd;
		}
		public void setCardTypeCd(String cardTypeCd) {
			this.cardTypeCd = cardTypeCd;
		}
		public String getMaskedPmtAccntNum() {
			return maskedPmtAccntNum;
		}
		public void setMaskedPmtAccntNum(String maskedPmtAccntNum) {
			this.maskedPmtAccntNum = maskedPmtAccntNum;
		}
		public Long getCheckNum() {
			return checkNum;
		}
		public void setCheckNum(Long checkNum) {
			this.checkNum = checkNum;
		}
		public String getCardLevelVal() {
			return cardLevelVal;
		}
		public void setCardLevelVal(String cardLevelVal) {
			this.cardLevelVal = cardLevelVal;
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
		public String getPaymentTypeCd() {
			return paymentTypeCd;
		}
		public void setPaymentTypeCd(String paymentTypeCd) {
			this.paymentTypeCd = paymentTypeCd;
		}
		public String getPaymentStatusCd() {
			return paymentStatusCd;
		}
		public void setPaymentStatusCd(String paymentStatusCd) {
			this.paymentStatusCd = paymentStatusCd;
		}
		public String getBankAccntType() {
			return bankAccntType;
		}
		public void setBankAccntType(String bankAccntType) {
			this.bankAccntType = bankAccntType;
		}
		
		
	
}
