/*
 * Mutable record for one mapping row that pairs a crisBTN string with an ensBAN string, tagged
 * with a reference id, a batch transaction id, an effective timestamp and a migration status. It
 * has only plain getters and setters and a toString, with no validation or defaults, so every
 * field stays null until a caller sets it.
 */
package com.minozo.epwf.model.data;

import java.sql.Timestamp;

public class CrisToEnsMapping {

	/**
	 * Long wrappers rather than primitives, so null means the id has not been assigned yet.
	 */
	private Long crisToEnsMappingRefId;
	private Long batchTransactionId;
	private String crisBTN;
	private String ensBAN;
	/**
	 * The getter hands back this same Timestamp instance, so changing it changes the value held
	 * here.
	 */
	private Timestamp effectiveDate;
	private String migrationStatus;

	public Long getCrisToEnsMappingRefId() {
		return crisToEnsMappingRefId;
	}

	public void setCrisToEnsMappingRefId(Long crisToEnsMappingRefId) {
		this.crisToEnsMappingRefId = crisToEnsMappingRefId;
	}

	public String getCrisBTN() {
		return crisBTN;
	}

	public void setCrisBTN(String crisBTN) {
		this.crisBTN = crisBTN;
	}

	public String getEnsBAN() {
		return ensBAN;
	}

	public void setEnsBAN(String ensBAN) {
		this.ensBAN = ensBAN;
	}

	public Timestamp getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Timestamp effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getMigrationStatus() {
		return migrationStatus;
	}

	public void setMigrationStatus(String migrationStatus) {
		this.migrationStatus = migrationStatus;
	}

	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	
	@Override
	public String toString() {
		StringBuilder strBldr = new StringBuilder();
		// Appends the fields in declaration order, and a null field prints as the text null.
		strBldr.append("CrisToEnsMapping [crisToEnsMappingRefId=")
		.append(crisToEnsMappingRefId).append(", batchTransactionId=")
		.append(batchTransactionId).append(", crisBTN=").append(crisBTN).append(", ensBAN=").append(ensBAN)
		.append(", effectiveDate=").append(effectiveDate)
		.append(", migrationStatus=").append(migrationStatus).append("]");
		return strBldr.toString();
	}

}
