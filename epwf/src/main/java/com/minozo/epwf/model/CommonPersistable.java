package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base class for persistence objects.
 */
@MappedSuperclass
public class CommonPersistable implements Serializable {

	private static final long serialVersionUID = 4043875919762475085L;

	public static final String SEQUENCE_GENERATOR = "OracleSequence";
	
	/**
	 * Embedded, so the audit columns live in each subclass's own table rather than in a separate
	 * one.
	 */
	AuditingFields auditFields;

	/**
	 * Default constructor
	 */
	public CommonPersistable() {

	}
	

	
	/**
	 * Retrieves a populated related auditing fields attribute
	 * @return the related populated auditing fields attribute
	 */
	@Embedded
	public AuditingFields getAuditFields() {
		return auditFields;
	}

	/**
	 * Sets a populated related auditing fields attribute.
	 * @param auditFields a new populated related auditing fields attribute.
	 */
	public void setAuditFields(AuditingFields auditFields) {
		this.auditFields = auditFields;
	}

	private int objectVersion;

	/**
	 * Transient keeps this property out of the mapping, so objectVersion is never read from or
	 * written to a column.
	 */
	@Transient
	public int getVersion() {
		return objectVersion;
	}

	private void setVersion(int value) {
		objectVersion = value;
	}	

}
