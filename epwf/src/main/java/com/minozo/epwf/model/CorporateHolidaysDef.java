/*
 * Maps one CORPORATE_HOLIDAYS_DEF row, keyed by the holiday date itself, with optional effective
 * and end dates. Every date property is DATE-typed, so only the calendar day is stored.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A corporate holiday, in force from effectiveDate until endDate (open when null).
 */
@Entity
@Table(name = "CORPORATE_HOLIDAYS_DEF")
public class CorporateHolidaysDef extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date holidayDate;
	private Date effectiveDate;
	private Date endDate;

	/**
	 * Because the key is a DATE column, the time of day is dropped. Two Date values on the same
	 * day, say 09:00 and 17:00, therefore map to one row.
	 */
	@Id
	@Column(name = "HOLIDAY_DT")
	@Temporal(TemporalType.DATE)
	public Date getHolidayDate() {
		return holidayDate;
	}

	public void setHolidayDate(Date holidayDate) {
		this.holidayDate = holidayDate;
	}

	/**
	 * A DATE column, so any time of day set here is lost on save.
	 */
	@Column(name = "EFFECTIVE_DT", nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.DATE)
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * Left null when the holiday has no end date. Code comparing against it must check for null
	 * first.
	 */
	@Column(name = "END_DT", nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.DATE)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
