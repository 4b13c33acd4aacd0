/*
 * Holds one row of BANK_RESPONSE_DEF. The row is a vendor response, keyed by vendor code plus
 * vendor response code, stored with its description and with a client response code and
 * description. JPA reaches every column through the annotated getters.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "BANK_RESPONSE_DEF")
public class BankResponseDef extends CommonPersistable implements Serializable {

	/**
	 * Composite key held as one embedded object. Its two columns are declared in
	 * BankResponseDefPK, so finding a row by id needs both the vendor code and the vendor response
	 * code set.
	 */
	private BankResponseDefPK bankResponseDefPK;
	private String vendorRespDesc;
	private String clientRespCd;
	private String clientRespDesc; 

	@EmbeddedId
	public BankResponseDefPK getBankResponseDefPK() {
		return bankResponseDefPK;
	}

	public void setBankResponseDefPK(BankResponseDefPK bankResponseDefPK) {
		this.bankResponseDefPK = bankResponseDefPK;
	}

	/**
	 * All three non-key columns are nullable, so a row can exist with only its key filled in.
	 */
	@Column(name = "VENDOR_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getVendorRespDesc() {
		return vendorRespDesc;
	}

	public void setVendorRespDesc(String vendorRespDesc) {
		this.vendorRespDesc = vendorRespDesc;
	}

	@Column(name = "CLIENT_RESPONSE_CD", nullable = true, insertable = true, updatable = true)
	public String getClientRespCd() {
		return clientRespCd;
	}

	public void setClientRespCd(String clientRespCd) {
		this.clientRespCd = clientRespCd;
	}

	@Column(name = "CLIENT_RESPONSE_DSC", nullable = true, insertable = true, updatable = true)
	public String getClientRespDesc() {
		return clientRespDesc;
	}

	public void setClientRespDesc(String clientRespDesc) {
		this.clientRespDesc = clientRespDesc;
	}

	/**
	 * Each value is appended through its own toString. Unset fields print as null, and the key
	 * prints in the BankResponseDefPK[...] form.
	 */
	@Override
	public String toString(){
		final StringBuffer buffer = new StringBuffer();
		buffer.append("bankResponseDefPK[");
		buffer.append(" bankResponseDefPK = ").append(bankResponseDefPK);
		buffer.append(" vendorRespDesc = ").append(vendorRespDesc);
		buffer.append("clientRespCd = ").append(clientRespCd);
		buffer.append(" clientRespDesc = ").append(clientRespDesc);
		buffer.append("]"); 
		return buffer.toString();
	}
}
