/*
 * Composite primary key for BANK_RESPONSE_DEF, embedded in BankResponseDef. Both equals and
 * hashCode use only the two code fields, which keeps key comparisons and hash lookups consistent
 * with each other.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class BankResponseDefPK implements Serializable {

	private String vendorCd;

	private String vendorRespCd;

	@Column(name = "VENDOR_CD", nullable = false, insertable = true, updatable = true)
	public String getVendorCd() {
		return vendorCd;
	}

	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}
	
	@Column(name = "VENDOR_RESPONSE_CD", nullable = false, insertable = true, updatable = true)
	public String getVendorRespCd() {
		return vendorRespCd;
	}

	public void setVendorRespCd(String vendorRespCd) {
		this.vendorRespCd = vendorRespCd;
	}

	/**
	 * Two keys are equal when both codes match by value, not by identity. This is what lets a
	 * newly built key match one loaded by JPA.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof BankResponseDefPK)) {
			return false;
		}
		if (obj == null) {
			return false;
		}
		BankResponseDefPK pk = (BankResponseDefPK) obj;
		// A null field equals only a null field.
		if (Objects.equals(pk.vendorCd, vendorCd) && Objects.equals(pk.vendorRespCd, vendorRespCd)) {
			return true;
		}
		return false;
	}

	/**
	 * Sums the two hashes, with a null field counting as zero. A key with vendorCd set and
	 * vendorRespCd null hashes to vendorCd.hashCode(), and equal keys always give equal sums.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(vendorCd) + Objects.hashCode(vendorRespCd);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("BankResponseDefPK[");
		buffer.append("vendorCd = ").append(vendorCd);
		buffer.append(" vendorRespCd = ").append(vendorRespCd);
		buffer.append("]");
		return buffer.toString();
	}
}
