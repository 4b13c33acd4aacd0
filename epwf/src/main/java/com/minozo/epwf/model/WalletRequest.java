/*
 * Maps one row of WALLET_REQUEST, which holds a service action against a wallet, the wallet type
 * and reference, an optional payment instrument reference, billing application and region details,
 * the source application and system, and optional service response fields. Seven columns are
 * required: wallet type, wallet reference, service action, billing application code, region,
 * source application and record status. Every other data column may be null, so a row can be saved
 * with only these seven filled in. The annotations are on the getters, so the provider uses
 * property access.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * 
 * This is the entity class for WALLET_REQUEST table
 * 
 *
 */

@Entity
@Table(name = "WALLET_REQUEST")
public class WalletRequest extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as both the generator name and the database sequence name.
	 */
	public static final String WALLET_REQUEST_SEQ = "WALLET_REQUEST_SEQ";

	private Long walletRequestId;

	private String walletTypeCd;

	private String walletRefVal;

	private String pmtInstRefVal;

	private String svcActionCd;

	private String svcResponseCd;

	private String svcResponseDsc;

	private String svcTransactionId;

	private String billingApplAcctId;

	private String billingApplCd;

	private String regionCd;

	private String custTypeCd;

	private String srcSystemRefId;

	private String srcApplCd;

	private String recordStatusCd;

	private String maskedPaymentAcctNo;

	private String cardTypeCd;

	private String bankAcctTypeCd;

	private String vendorCd;

	/**
	 * The order of these annotations has no effect. With allocationSize = 1 the provider fetches
	 * one sequence value for each inserted row.
	 */
	@SequenceGenerator(name = WALLET_REQUEST_SEQ, sequenceName = WALLET_REQUEST_SEQ, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = WALLET_REQUEST_SEQ)
	@Column(name = "WALLET_REQUEST_ID")
	public Long getWalletRequestId() {
		return walletRequestId;
	}

	public void setWalletRequestId(Long walletRequestId) {
		this.walletRequestId = walletRequestId;
	}

	@Column(name = "WALLET_TYPE_CD", nullable = false, insertable = true, updatable = true)
	public String getWalletTypeCd() {
		return walletTypeCd;
	}

	public void setWalletTypeCd(String walletTypeCd) {
		this.walletTypeCd = walletTypeCd;
	}

	/**
	 * Property names are abbreviated while column names are spelled out (walletRefVal maps to
	 * WALLET_REFERENCE_VAL, and svcActionCd maps to SERVICE_ACTION_CD), so JPQL must use the
	 * property names and native SQL the column names.
	 */
	@Column(name = "WALLET_REFERENCE_VAL", nullable = false, insertable = true, updatable = true)
	public String getWalletRefVal() {
		return walletRefVal;
	}

	public void setWalletRefVal(String walletRefVal) {
		this.walletRefVal = walletRefVal;
	}

	@Column(name = "PMT_INSTRUMENT_REFERENCE_VAL", nullable = true, insertable = true, updatable = true)
	public String getPmtInstRefVal() {
		return pmtInstRefVal;
	}

	public void setPmtInstRefVal(String pmtInstRefVal) {
		this.pmtInstRefVal = pmtInstRefVal;
	}

	@Column(name = "SERVICE_ACTION_CD", nullable = false, insertable = true, updatable = true)
	public String getSvcActionCd() {
		return svcActionCd;
	}

	public void setSvcActionCd(String svcActionCd) {
		this.svcActionCd = svcActionCd;
	}

	/**
	 * The response code, description and transaction id columns are nullable and updatable, so a
	 * row can be inserted with these left empty and filled in by a later update.
	 */
	@Column(name = "SERVICE_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getSvcResponseCd() {
		return svcResponseCd;
	}

	public void setSvcResponseCd(String svcResponseCd) {
		this.svcResponseCd = svcResponseCd;
	}

	@Column(name = "SERVICE_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getSvcResponseDsc() {
		return svcResponseDsc;
	}

	public void setSvcResponseDsc(String svcResponseDsc) {
		this.svcResponseDsc = svcResponseDsc;
	}

	@Column(name = "SERVICE_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public String getSvcTransactionId() {
		return svcTransactionId;
	}

	public void setSvcTransactionId(String svcTransactionId) {
		this.svcTransactionId = svcTransactionId;
	}

	/**
	 * The billing account id is optional while BILLING_APPLICATION_CD is required, so a row can
	 * name a billing application without naming an account.
	 */
	@Column(name = "BILLING_APPLICATION_ACCNT_ID", nullable = true, insertable = true, updatable = true)
	public String getBillingApplAcctId() {
		return billingApplAcctId;
	}

	public void setBillingApplAcctId(String billingApplAcctId) {
		this.billingApplAcctId = billingApplAcctId;
	}

	@Column(name = "BILLING_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getBillingApplCd() {
		return billingApplCd;
	}

	public void setBillingApplCd(String billingApplCd) {
		this.billingApplCd = billingApplCd;
	}

	@Column(name = "REGION_CD", nullable = false, insertable = true, updatable = true)
	public String getRegionCd() {
		return regionCd;
	}

	public void setRegionCd(String regionCd) {
		this.regionCd = regionCd;
	}

	@Column(name = "CUSTOMER_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getCustTypeCd() {
		return custTypeCd;
	}

	public void setCustTypeCd(String custTypeCd) {
		this.custTypeCd = custTypeCd;
	}

	@Column(name = "SOURCE_SYSTEM_REFERENCE_ID", nullable = true, insertable = true, updatable = true)
	public String getSrcSystemRefId() {
		return srcSystemRefId;
	}

	public void setSrcSystemRefId(String srcSystemRefId) {
		this.srcSystemRefId = srcSystemRefId;
	}

	@Column(name = "SOURCE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSrcApplCd() {
		return srcApplCd;
	}

	public void setSrcApplCd(String srcApplCd) {
		this.srcApplCd = srcApplCd;
	}

	/**
	 * This is one of the seven required columns. Nothing in this class rejects a null before the
	 * provider writes the row.
	 */
	@Column(name = "RECORD_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}

	@Column(name = "MASKED_PAYMENT_ACCNT_NO", nullable = true, insertable = true, updatable = true)
	public String getMaskedPaymentAcctNo() {
		return maskedPaymentAcctNo;
	}

	public void setMaskedPaymentAcctNo(String maskedPaymentAcctNo) {
		this.maskedPaymentAcctNo = maskedPaymentAcctNo;
	}

	/**
	 * The card type, bank account type and vendor columns are all nullable, so a row can carry
	 * card details, bank details or neither.
	 */
	@Column(name = "CARD_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getCardTypeCd() {
		return cardTypeCd;
	}

	public void setCardTypeCd(String cardTypeCd) {
		this.cardTypeCd = cardTypeCd;
	}

	@Column(name = "BANK_ACCOUNT_TYPE_CD", nullable = true, insertable = true, updatable = true)
	public String getBankAcctTypeCd() {
		return bankAcctTypeCd;
	}

	public void setBankAcctTypeCd(String bankAcctTypeCd) {
		this.bankAcctTypeCd = bankAcctTypeCd;
	}

	@Column(name = "VENDOR_CD", nullable = true, insertable = true, updatable = true)
	public String getVendorCd() {
		return vendorCd;
	}

	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}
	
	/**
	 * Prints all nineteen fields declared in this class: the first fifteen in alphabetical order
	 * up to walletTypeCd, then the masked account number, card type, bank account type and vendor.
	 * This method does not print fields inherited from CommonPersistable.
	 */
	@Override
	public String toString() {
		return "WalletRequestTable [billingApplAcctId=" + billingApplAcctId + ", billingApplCd=" + billingApplCd + ", custTypeCd=" + custTypeCd + ", pmtInstRefVal=" + pmtInstRefVal + ", recordStatusCd=" + recordStatusCd
				+ ", regionCd=" + regionCd + ", srcApplCd=" + srcApplCd + ", srcSystemRefId=" + srcSystemRefId + ", svcActionCd=" + svcActionCd + ", svcResponseCd=" + svcResponseCd + ", svcResponseDsc=" + svcResponseDsc
				+ ", svcTransactionId=" + svcTransactionId + ", walletRefVal=" + walletRefVal + ", walletRequestId=" + walletRequestId + ", walletTypeCd=" + walletTypeCd +  ", maskedPaymentAcctNo=" + maskedPaymentAcctNo
				+ ", cardTypeCd=" + cardTypeCd + ", bankAcctTypeCd=" + bankAcctTypeCd + ", vendorCd=" + vendorCd + "]";
	}

}
