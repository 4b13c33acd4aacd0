/*
 * Maps one stored payment account in a wallet: references to the wallet and the payment
 * instrument, the instrument and account types, the account and routing numbers with a masked form
 * of the account number, an optional expiry date, a default indicator and an end date. The owning
 * wallet is held as a plain WALLET_DETAILS_ID number rather than a mapped relation, so loading a
 * row fetches no wallet object and the caller must supply that id. The mapping annotations are on
 * the getters, so JPA reads and writes through these accessors.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="EPWF_WALLET.PAYMENT_ACCOUNT_DETAILS")
public class PaymentAccountDetails extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names both the generator and the database sequence for the id below; allocationSize=1 there
	 * means one sequence call per inserted row.
	 */
	public static final String PAYMENT_ACCOUNT_DETAILS_SEQ = "PAYMENT_ACCOUNT_DETAILS_SEQ";
	
	private Long paymentAccountdetailsId;
	
	private String walletReferenceVal;
	
	private String pmtInstrumentRefVal;
	
	private String pmtInstrumentType;
	
	private String pmtAccontType;
	
	private Date pmtAccountExpDt;
	
	private String maskedPaymentAccountNo;
	
	private String paymentAccountRoutingNo;
	
	private String paymentAccountNo;
	
	/**
	 * Holds the wallet's key as a raw number; because the column is updatable, changing it points
	 * the row at a different wallet on the next flush.
	 */
	private Long walletDetailsId;
	
	private String defaultInd;
	
	private Date endDate;
	
	@Id
	@SequenceGenerator(name=PAYMENT_ACCOUNT_DETAILS_SEQ, sequenceName=PAYMENT_ACCOUNT_DETAILS_SEQ, allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator=PAYMENT_ACCOUNT_DETAILS_SEQ)
	@Column(name="PAYMENT_ACCOUNT_DETAILS_ID")
	public Long getPaymentAccountdetailsId() {
		return paymentAccountdetailsId;
	}

	public void setPaymentAccountdetailsId(Long paymentAccountdetailsId) {
		this.paymentAccountdetailsId = paymentAccountdetailsId;
	}
	
	/**
	 * Every column from here through WALLET_DETAILS_ID is mapped as not nullable except
	 * PMT_ACCOUNT_EXPIRY_DT, so all of those properties must be set before a persist; DEFAULT_IND
	 * and END_DATE may be null.
	 */
	@Column(name="WALLET_REFERENCE_VAL"  ,nullable=false, insertable=true, updatable=true)
	public String getWalletReferenceVal() {
		return walletReferenceVal;
	}

	public void setWalletReferenceVal(String walletReferenceVal) {
		this.walletReferenceVal = walletReferenceVal;
	}
	@Column(name="PMT_INSTRUMENT_REFERENCE_VAL"  ,nullable=false, insertable=true, updatable=true)
	public String getPmtInstrumentRefVal() {
		return pmtInstrumentRefVal;
	}

	public void setPmtInstrumentRefVal(String pmtInstrumentRefVal) {
		this.pmtInstrumentRefVal = pmtInstrumentRefVal;
	}
	@Column(name="PMT_INSTRUMENT_TYPE"  ,nullable=false, insertable=true, updatable=true)
	public String getPmtInstrumentType() {
		return pmtInstrumentType;
	}

	public void setPmtInstrumentType(String pmtInstrumentType) {
		this.pmtInstrumentType = pmtInstrumentType;
	}
	@Column(name="PMT_ACCOUNT_TYPE"  ,nullable=false, insertable=true, updatable=true)
	public String getPmtAccontType() {
		return pmtAccontType;
	}

	public void setPmtAccontType(String pmtAccontType) {
		this.pmtAccontType = pmtAccontType;
	}
	@Column(name="PMT_ACCOUNT_EXPIRY_DT"  ,nullable=true, insertable=true, updatable=true)
	public Date getPmtAccountExpDt() {
		return pmtAccountExpDt;
	}

	public void setPmtAccountExpDt(Date pmtAccountExpDt) {
		this.pmtAccountExpDt = pmtAccountExpDt;
	}
	/**
	 * The masked and the full account numbers are separate columns, and nothing in this class
	 * derives one from the other, so whoever sets the full number must also set the masked one.
	 */
	@Column(name="MASKED_PAYMENT_ACCNT_NO"  ,nullable=false, insertable=true, updatable=true)
	public String getMaskedPaymentAccountNo() {
		return maskedPaymentAccountNo;
	}
	
	public void setMaskedPaymentAccountNo(String maskedPaymentAccountNo) {
		this.maskedPaymentAccountNo = maskedPaymentAccountNo;
	}
	
	@Column(name="PMT_ACCOUNT_ROUTING_NO"  ,nullable=false, insertable=true, updatable=true)
	public String getPaymentAccountRoutingNo() {
		return paymentAccountRoutingNo;
	}
	
	public void setPaymentAccountRoutingNo(String paymentAccountRoutingNo) {
		this.paymentAccountRoutingNo = paymentAccountRoutingNo;
	}
	 
	@Column(name="PMT_ACCOUNT_NUMBER"  ,nullable=false, insertable=true, updatable=true)
	public String getPaymentAccountNo() {
		return paymentAccountNo;
	}
	
	public void setPaymentAccountNo(String paymentAccountNo) {
		this.paymentAccountNo = paymentAccountNo;
	}
	

	@Column(name="WALLET_DETAILS_ID"  ,nullable=false, insertable=true, updatable=true)
	public Long getWalletDetailsId() {
		return walletDetailsId;
	}
	
	public void setWalletDetailsId(Long walletDetailsId) {
		this.walletDetailsId = walletDetailsId;
	}
	
	@Column(name="DEFAULT_IND"  ,nullable=true, insertable=true, updatable=true)
	public String getDefaultInd() {
		return defaultInd;
	}
	
	public void setDefaultInd(String defaultInd) {
		this.defaultInd = defaultInd;
	}
	
	@Column(name="END_DATE"  ,nullable=true, insertable=true, updatable=true)
	public Date getEndDate() {
		return endDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
}
