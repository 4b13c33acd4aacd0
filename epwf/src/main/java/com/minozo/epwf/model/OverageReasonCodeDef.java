/*
 * Maps a row of OVERAGE_REASON_CD_DEF, keyed by the reason code text itself, with a description
 * and an effective and end date. No generator is declared for the key, so the caller must set the
 * code before persisting.
 */
package com.minozo.epwf.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "OVERAGE_REASON_CD_DEF")
public class OverageReasonCodeDef extends CommonPersistable {

	private static final long serialVersionUID = 1L;

	private String overageReasonCd;

	private String overageReasonCdDesc;

	private Date effectiveDate;

	private Date endDate;

	@Id
	@Column(name = "OVERAGE_REASON_CD")
	public String getOverageReasonCd() {
		return overageReasonCd;
	}

	public void setOverageReasonCd(String overageReasonCd) {
		this.overageReasonCd = overageReasonCd;
	}

	@Column(name = "OVERAGE_REASON_CD_DSC", nullable = true, insertable = true, updatable = true)
	public String getOverageReasonCdDesc() {
		return overageReasonCdDesc;
	}

	public void setOverageReasonCdDesc(String overageReasonCdDesc) {
		this.overageReasonCdDesc = overageReasonCdDesc;
	}

	/**
	 * Mapped as not nullable, so every row needs an effective date, while the end date below may
	 * stay null.
	 */
	@Column(name = "EFFECTIVE_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Because this method is static, JPA property access does not treat it as a persistent
	 * property, and it maps no column.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
