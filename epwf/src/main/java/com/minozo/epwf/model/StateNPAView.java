/*
 * Maps rows of the STATE_NPA_VIEW database object onto an entity keyed by NPA, with the mapping
 * annotations on the getters so the provider goes through the accessors; toString prints all four
 * values.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Read-only row of the state/NPA view: the state of an NPA, its compressed NPA and migration
 * status.
 */
@Entity
@Table(name = "STATE_NPA_VIEW")
public class StateNPAView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String npa;
	private String compressedNPA;
	private String state;
	private String migrationStatus;

	/**
	 * NPA alone is the identity, so within one persistence context rows sharing an NPA resolve to
	 * the same instance.
	 */
	@Id
	@Column(name = "NPA")
	public String getNpa() {
		return npa;
	}

	public void setNpa(String npa) {
		this.npa = npa;
	}

	@Column(name = "COMPRESSED_NPA", nullable = true, insertable = true, updatable = true)
	public String getCompressedNPA() {
		return compressedNPA;
	}

	public void setCompressedNPA(String compressedNPA) {
		this.compressedNPA = compressedNPA;
	}

	@Column(name = "STATE", nullable = true, insertable = true, updatable = true)
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Column(name = "MIGRATION_STATUS", nullable = true, insertable = true, updatable = true)
	public String getMigrationStatus() {
		return migrationStatus;
	}

	public void setMigrationStatus(String migrationStatus) {
		this.migrationStatus = migrationStatus;
	}

	@Override
	public String toString() {
		// Null fields print as the text null, since StringBuilder.append writes that for a null
		// String.
		return new StringBuilder("StateNPAView [npa=").append(npa)
				.append(", compressedNPA=").append(compressedNPA)
				.append(", state=").append(state)
				.append(", migrationStatus=").append(migrationStatus).append("]").toString();
	}
}
