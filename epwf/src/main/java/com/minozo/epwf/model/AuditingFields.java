package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Embedded into each owning entity, so these four columns live in the owner's table.
 */
@Embeddable
public class AuditingFields implements Serializable {
	
	public static final String DEFAULT_CREATED_USER_NM = "EPWF_APP";

	public static final String DEFAULT_LAST_MODIFIED_USER_NM = "EPWF_APP";
	
	private String createdBy;
	private String lastUpdatedBy;
	private Timestamp creationDate;
	private Timestamp lastUpdateDate;
	
	public AuditingFields() {
		
		setCreatedBy(DEFAULT_CREATED_USER_NM);
		setLastUpdatedBy(DEFAULT_LAST_MODIFIED_USER_NM);
		setCreationDate(new Timestamp(new Date().getTime()));
		setLastUpdateDate(new Timestamp(new Date().getTime()));
	}
	
	/**
	 * @param lastUpdatedBy
	 */
	public AuditingFields(String lastUpdatedBy) {
		// Leaves createdBy and creationDate null, which their nullable columns allow; only the
		// last-modified pair is set.
		setLastUpdatedBy(lastUpdatedBy);
		setLastUpdateDate(new Timestamp(new Date().getTime()));
	}
	
	/**
	 * @param createdBy
	 * @param lastUpdatedBy
	 */
	public AuditingFields(String createdBy, String lastUpdatedBy) {

		setCreatedBy(createdBy);
		setLastUpdatedBy(lastUpdatedBy);
		setCreationDate(new Timestamp(new Date().getTime()));
		setLastUpdateDate(new Timestamp(new Date().getTime()));
	}
	
	/**
	 * @return the createdBy
	 */
	@Column(name = "CREATED_USER_NM", unique = false, nullable = true, insertable = true, updatable = true, length = 20)
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy
	 *            the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		// Truncation keeps the value within the 20-character column; a 25-character name keeps
		// only its last 20 characters.
		createdBy = truncateAsNeeded(createdBy, 20);
		this.createdBy = createdBy;
	}

	/**
	 * @return the lastUpdatedBy
	 */
	@Column(name = "LAST_MODIFIED_USER_NM", unique = false, nullable = false, insertable = true, updatable = true, length = 20)
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedBy
	 *            the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(String lastUpdatedBy) {
		lastUpdatedBy = truncateAsNeeded(lastUpdatedBy, 20);
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @return the creationDate
	 */
	@Column(name = "CREATED_DTTM", unique = false, nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creattionDate
	 *            the creattionDate to set
	 */
	public void setCreationDate(Timestamp creattionDate) {
		this.creationDate = creattionDate;
	}

	/**
	 * @return the lastUpdateDate
	 */
	@Column(name = "LAST_MODIFIED_DTTM", unique = false, nullable = false, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getlastUpdateDate() {
		return lastUpdateDate;
	}

	/**
	 * @param lastUpdateDate
	 *            the lastUpdateDate to set
	 */
	public void setLastUpdateDate(Timestamp lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * @param value
	 * @param length
	 * @return the value, cut down to its last length characters if longer
	 */
	private String truncateAsNeeded(String value, int length) {
		
		/* Keeps only the last length characters of the passed string if it is longer */
	    if (value == null || length < 0) {
	      // A null value passes through unchanged, and so does any value when length is negative.
	      return value;
	    }
	    else if (value.length() > length) {
	      // Example: for length 25 and limit 20 this is substring(5), dropping the first 5
	      // characters.
	      return value.substring(value.length() - length);
	    }
	    
	    return value;
	}
}
