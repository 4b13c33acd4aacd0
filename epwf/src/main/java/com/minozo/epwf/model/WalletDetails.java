/*
 * Maps one row of WALLET_DETAILS in the EPWF_WALLET schema, which holds a wallet reference, its
 * type, the source application and input channel recorded for it, and an optional end date. Ids
 * come from WALLET_DETAILS_SEQ, one value per insert. All mapping sits on the getters, so the
 * provider goes through these accessors.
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
@Table(name = "EPWF_WALLET.WALLET_DETAILS")
public class WalletDetails extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String WALLET_DETAILS_SEQ = "WALLET_DETAILS_SEQ";

	private Long walletDetailsId;

	private String walletReferenceVal;

	private String walletType;

	private String sourceApplicationCd;

	private String inputChannelCd;

	private Date endDate;

	@Id
	@SequenceGenerator(name = WALLET_DETAILS_SEQ, sequenceName = WALLET_DETAILS_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = WALLET_DETAILS_SEQ)
	@Column(name = "WALLET_DETAILS_ID")
	public Long getWalletDetailsId() {
		return walletDetailsId;
	}

	public void setWalletDetailsId(Long walletDetailsId) {
		this.walletDetailsId = walletDetailsId;
	}

	@Column(name = "WALLET_REFERENCE_VAL", nullable = false, insertable = true, updatable = true)
	public String getWalletReferenceVal() {
		return walletReferenceVal;
	}

	public void setWalletReferenceVal(String walletReferenceVal) {
		this.walletReferenceVal = walletReferenceVal;
	}

	@Column(name = "WALLET_TYPE", nullable = false, insertable = true, updatable = true)
	public String getWalletType() {
		return walletType;
	}

	public void setWalletType(String walletType) {
		this.walletType = walletType;
	}

	@Column(name = "SOURCE_APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}

	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}

	/**
	 * The property is named inputChannelCd but the column is INPUT_CHANNEL_ID, so JPQL queries use
	 * the property name and native SQL uses the column name.
	 */
	@Column(name = "INPUT_CHANNEL_ID", nullable = false, insertable = true, updatable = true)
	public String getInputChannelCd() {
		return inputChannelCd;
	}

	public void setInputChannelCd(String inputChannelCd) {
		this.inputChannelCd = inputChannelCd;
	}

	/**
	 * Of the five mapped data columns, END_DATE is the only one that allows null.
	 */
	@Column(name = "END_DATE", nullable = true, insertable = true, updatable = true)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
