/*
 * Holds one row of payment detail: identifiers, vendor, schedule, method, transaction and payment
 * type codes, channel and customer type, amounts, several dates held as text, card and check
 * details, payer names, and status and source codes. It also carries a count field and three
 * per-application amount fields beside pmtAmt, all filled by whoever builds the row. Each field
 * has a plain getter and setter with no checks, so the object is only as consistent as the code
 * that fills it.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;

public class DetailReportVo implements Serializable {

	/**
	 * Set explicitly so serialized instances stay readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** Payment ID*/
	private Long     pmtId;
	/** Vendor Code*/
	private String   vendorCd;
	/** Payment Schedule Type*/
	private String   pmtScheduleType;

	/** Payment Method type*/
	private String   pmtMethodType;
	/** Type of Transaction*/
	private String   transType;
	/** Payment Type*/
	private String   pmtType;
	/** Input Channel Code*/
	private String   inputChannelCd;
	/** Customer Type*/
	private String   custType;
	/** Convenience Fee Amount*/
	private Double   convenienceFee;
	/** Payment Processing Date*/
	private String   pmtProcessDt;
	/** Creation Date */
	private String   creationDt;
	/** Payment Posted Date */
	private String   pmtPostedDt;
	/** Source Billing Account Id*/
	private String   billingActId;
	/** Source Billing System Code*/
	private String   billingAppCd;
	/** Capture Date*/
	private String   captureDt;
	/** Settlement Date*/
	private String   settlementDt;
	/** Payment Amount*/
	private Double   pmtAmt;
	/**
	 * Primitive long, so it defaults to 0 rather than null, unlike the boxed numeric fields around
	 * it; the class itself never computes it.
	 */
	private long   count;

	/** Payment Amount For CRIS Application */
	private Double   crisAmt;
	/** Payment Amount For ENS Application */
	private Double   ensAmt;
	/** Payment Amount For ARMS Application */
	private Double   armsAmt;
	
	/**
	 * Boxed Boolean, so it can be null as well as true or false; unboxing an unset value in a
	 * condition throws NullPointerException.
	 */
	private Boolean isEditable;

	/** Card Type Cd */
	private String   cardTypeCd;
	/** Masked Payment Account Number */
	private String   maskedPmtAccntNum;
	/** Check Number */
	private Long   checkNum;
	/** Card Level Value */
	private String   cardLevelVal;
	/** First Name */
	private String   firstNm;
	/** Last Name */
	private String   lastNm;
	/** Business Name */
	private String   businessNm;
	/**
	 * Kept as a free String code, with no check against any set of statuses.
	 */
	private String   paymentStatusCd;
	/** Source Application Code */
	private String   srcAppCd;
	/**
	 * Another String code stored as given, with no validation.
	 */
	private String   bankAccountTypeCd;

	
	
	
	
	/**
	 * Named getIsEditable rather than isIsEditable, which JavaBeans tooling accepts for a boxed
	 * Boolean, so the bean property it exposes is isEditable.
	 */
	public Boolean getIsEditable() {
		return isEditable;
	}
	public void setIsEditable(Boolean isEditable) {
		this.isEditable = isEditable;
	}
	public Long getPmtId() {
		return pmtId;
	}
	public void setPmtId(Long pmtId) {
		this.pmtId = pmtId;
	}
	public String getVendorCd() {
		return vendorCd;
	}
	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}
	public String getPmtScheduleType() {
		return pmtScheduleType;
	}
	public void setPmtScheduleType(String pmtScheduleType) {
		this.pmtScheduleType = pmtScheduleType;
	}
	public String getPmtMethodType() {
		return pmtMethodType;
	}
	public void setPmtMethodType(String pmtMethodType) {
		this.pmtMethodType = pmtMethodType;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getPmtType() {
		return pmtType;
	}
	public void setPmtType(String pmtType) {
		this.pmtType = pmtType;
	}
	public String getInputChannelCd() {
		return inputChannelCd;
	}
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}
	public String getCustType() {
		return custType;
	}
	public void setCustType(String custType) {
		this.custType = custType;
	}
	public Double getConvenienceFee() {
		return convenienceFee;
	}
	public void setConvenienceFee(Double convenienceFee) {
		this.convenienceFee = convenienceFee;
	}
	/**
	 * Dates in this class are Strings, so their format is whatever the filler supplies, and
	 * nothing here parses or compares them.
	 */
	public String getPmtProcessDt() {
		return pmtProcessDt;
	}
	public void setPmtProcessDt(String pmtProcessDt) {
		this.pmtProcessDt = pmtProcessDt;
	}
	public String getCreationDt() {
		return creationDt;
	}
	public void setCreationDt(String creationDt) {
		this.creationDt = creationDt;
	}
	public String getBillingActId() {
		return billingActId;
	}
	public void setBillingActId(String billingActId) {
		this.billingActId = billingActId;
	}
	public String getBillingAppCd() {
		return billingAppCd;
	}
	public void setBillingAppCd(String billingAppCd) {
		this.billingAppCd = billingAppCd;
	}
	public String getCaptureDt() {
		return captureDt;
	}
	public void setCaptureDt(String captureDt) {
		this.captureDt = captureDt;
	}
	public String getSettlementDt() {
		return settlementDt;
	}
	public void setSettlementDt(String settlementDt) {
		this.settlementDt = settlementDt;
	}
	/**
	 * Boxed Double that stays null until set; the per-application amounts below are separate
	 * fields and are neither summed into nor checked against this one.
	 */
	public Double getPmtAmt() {
		return pmtAmt;
	}
	public void setPmtAmt(Double pmtAmt) {
		this.pmtAmt = pmtAmt;
	}
	/**
	 * Returns the primitive count, which is 0 if setCount was never called.
	 */
	public long getCount() {
		return count;
	}
	public void setCount(long count) {
		this.count = count;
	}
	/**
	 * Each per-application amount getter returns null until its setter is called; none is derived
	 * from pmtAmt or billingAppCd here.
	 */
	public Double getCrisAmt() {
		return crisAmt;
	}
	public void setCrisAmt(Double crisAmt) {
		this.crisAmt = crisAmt;
	}
	public Double getEnsAmt() {
		return ensAmt;
	}
	public void setEnsAmt(Double ensAmt) {
		this.ensAmt = ensAmt;
	}
	public Double getArmsAmt() {
		return armsAmt;
	}
	public void setArmsAmt(Double armsAmt) {
		this.armsAmt = armsAmt;
	}

	public String getPmtPostedDt() {
		return pmtPostedDt;
	}
	public void setPmtPostedDt(String pmtPostedDt) {
		this.pmtPostedDt = pmtPostedDt;
	}
	public String getCardTypeCd() {
		return cardTypeCd;
	}
	public void setCardTypeCd(String cardTypeCd) {
		this.cardTypeCd = cardTypeCd;
	}
	/**
	 * Returns the account number text exactly as stored; this class does no masking itself.
	 */
	public String getMaskedPmtAccntNum() {
		return maskedPmtAccntNum;
	}
	public void setMaskedPmtAccntNum(String maskedPmtAccntNum) {
		this.maskedPmtAccntNum = maskedPmtAccntNum;
	}
	
	/**
	 * Boxed Long, null when no check number was set.
	 */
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
	public String getPaymentStatusCd() {
		return paymentStatusCd;
	}
	public void setPaymentStatusCd(String paymentStatusCd) {
		this.paymentStatusCd = paymentStatusCd;
	}
	public String getSrcAppCd() {
		return srcAppCd;
	}
	public void setSrcAppCd(String srcAppCd) {
		this.srcAppCd = srcAppCd;
	}
	public String getBankAccountTypeCd() {
		return bankAccountTypeCd;
	}
	public void setBankAccountTypeCd(String bankAccountTypeCd) {
		this.bankAccountTypeCd = bankAccountTypeCd;
	}
	}
