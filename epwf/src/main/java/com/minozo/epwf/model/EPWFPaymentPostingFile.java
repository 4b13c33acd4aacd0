/*
 * Holds the values of one payment posting record as a plain serializable bean with no persistence
 * mapping, validation or logic; each field has one getter and one setter that store and return the
 * value exactly as given. Every field starts null, since none has an initializer and the class has
 * only the default constructor. Most values, amounts and dates included, are Strings, so their
 * format is whatever the producer of the record writes. Only interestAmt and checkNo are numeric,
 * as boxed Integer and Long. No equals or hashCode is declared here, so two records holding the
 * same values compare by identity.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

public class EPWFPaymentPostingFile implements Serializable{

	/**
	 * Fixed at 1 for Java serialization; changing this number makes earlier serialized records
	 * fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String vendorId;
	private String transMethodType;
	private String transVoucherType;
	private String transKey;
	private String originalTransKey;
	private String originalStatus;
	/**
	 * Kept as text with no parsing here, so a malformed or empty date is accepted and only
	 * surfaces where a caller parses it.
	 */
	private String transDate;
	/**
	 * Text, unlike interestAmt, so a value such as "12.50" keeps its written digits and no
	 * rounding happens in this class.
	 */
	private String transAmt;
	private String transAmtCrdDbt;
	private String transRtnCd;
	private String billingAcctId;
	private String sortCd;
	private String transType;
	private String cashDpc;
	private String jrlDpc;
	private String entity;
	/**
	 * Boxed Integer, so it holds whole numbers only and stays null until set.
	 */
	private Integer interestAmt;
	private String interestAmtCrdDbt;
	private String secDepositApplyCd;
	private String serialNo;
	private String serviceOrderNbr;
	private String customerName;
	private String customerAddress;
	private String billingAcctCode;
	private String srcSystemTranId;
	private String inputChannelCd;
	private String maskedCardNum;
	private String cardType;
	private String bankRoutingCd;
	/**
	 * Boxed Long rather than text, so leading zeros are not kept: a check number written as 00123
	 * is stored as 123.
	 */
	private Long checkNo;
	
	public String getVendorId() {
		return vendorId;
	}
	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
	public String getTransMethodType() {
		return transMethodType;
	}
	public void setTransMethodType(String transMethodType) {
		this.transMethodType = transMethodType;
	}
	public String getTransVoucherType() {
		return transVoucherType;
	}
	public void setTransVoucherType(String transVoucherType) {
		this.transVoucherType = transVoucherType;
	}
	public String getTransKey() {
		return transKey;
	}
	public void setTransKey(String transKey) {
		this.transKey = transKey;
	}
	public String getOriginalTransKey() {
		return originalTransKey;
	}
	public void setOriginalTransKey(String originalTransKey) {
		this.originalTransKey = originalTransKey;
	}
	public String getOriginalStatus() {
		return originalStatus;
	}
	public void setOriginalStatus(String originalStatus) {
		this.originalStatus = originalStatus;
	}
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getTransAmt() {
		return transAmt;
	}
	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}
	public String getTransAmtCrdDbt() {
		return transAmtCrdDbt;
	}
	public void setTransAmtCrdDbt(String transAmtCrdDbt) {
		this.transAmtCrdDbt = transAmtCrdDbt;
	}
	public String getTransRtnCd() {
		return transRtnCd;
	}
	public void setTransRtnCd(String transRtnCd) {
		this.transRtnCd = transRtnCd;
	}
	public String getBillingAcctId() {
		return billingAcctId;
	}
	public void setBillingAcctId(String billingAcctId) {
		this.billingAcctId = billingAcctId;
	}
	public String getSortCd() {
		return sortCd;
	}
	public void setSortCd(String sortCd) {
		this.sortCd = sortCd;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getCashDpc() {
		return cashDpc;
	}
	public void setCashDpc(String cashDpc) {
		this.cashDpc = cashDpc;
	}
	public String getJrlDpc() {
		return jrlDpc;
	}
	public void setJrlDpc(String jrlDpc) {
		this.jrlDpc = jrlDpc;
	}
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	/**
	 * Returns null when never set; assigning the result to an int unboxes it and throws a
	 * NullPointerException in that case.
	 */
	public Integer getInterestAmt() {
		return interestAmt;
	}
	public void setInterestAmt(Integer interestAmt) {
		this.interestAmt = interestAmt;
	}
	public String getInterestAmtCrdDbt() {
		return interestAmtCrdDbt;
	}
	public void setInterestAmtCrdDbt(String interestAmtCrdDbt) {
		this.interestAmtCrdDbt = interestAmtCrdDbt;
	}
	public String getSecDepositApplyCd() {
		return secDepositApplyCd;
	}
	public void setSecDepositApplyCd(String secDepositApplyCd) {
		this.secDepositApplyCd = secDepositApplyCd;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getServiceOrderNbr() {
		return serviceOrderNbr;
	}
	public void setServiceOrderNbr(String serviceOrderNbr) {
		this.serviceOrderNbr = serviceOrderNbr;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public String getBillingAcctCode() {
		return billingAcctCode;
	}
	public void setBillingAcctCode(String billingAcctCode) {
		this.billingAcctCode = billingAcctCode;
	}
	public String getSrcSystemTranId() {
		return srcSystemTranId;
	}
	public void setSrcSystemTranId(String srcSystemTranId) {
		this.srcSystemTranId = srcSystemTranId;
	}
	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}
	public String getInputChannelCd() {
		return inputChannelCd;
	}
	public String getMaskedCardNum() {
		return maskedCardNum;
	}
	public void setMaskedCardNum(String maskedCardNum) {
		this.maskedCardNum = maskedCardNum;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getBankRoutingCd() {
		return bankRoutingCd;
	}
	public void setBankRoutingCd(String bankRoutingCd) {
		this.bankRoutingCd = bankRoutingCd;
	}
	/**
	 * Same null rule as getInterestAmt: unboxing an unset check number into a long throws a
	 * NullPointerException.
	 */
	public Long getCheckNo() {
		return checkNo;
	}
	/**
	 * Takes a boxed Long, so passing null is accepted and clears the value.
	 */
	public void setCheckNo(Long checkNo) {
		this.checkNo = checkNo;
	}
	
	
	
}
