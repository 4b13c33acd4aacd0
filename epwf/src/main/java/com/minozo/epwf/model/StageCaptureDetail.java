/*
 * Maps one row of the STAGE_CAPTURE_DETAIL table through JPA, holding the ids, codes, status
 * values and error text of a staged capture record. The @Id annotation sits on a getter, so the
 * provider uses property access: it reads and writes every column through the getter and setter
 * pairs below, not through the fields. The key comes from a database sequence on insert. Callers
 * set the other values before persisting or updating, and toString renders all ten fields for
 * logging.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * StageCaptureDetails
 * 
 *
 */
@Entity
@Table(name = "STAGE_CAPTURE_DETAIL")
public class StageCaptureDetail extends CommonPersistable implements Serializable {
	/** STAGE_CAPTURE_ID_SEQ. **/
	public static final String STAGE_CAPTURE_ID_SEQ = "STAGE_CAPTURE_DETAIL_SEQ";
	/**
	 * Kept at 1; changing it makes instances serialized under the old value fail to deserialize
	 * with this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key; stays null until the provider assigns the next STAGE_CAPTURE_DETAIL_SEQ value
	 * when the entity is persisted.
	 */
	private Long captureStagingId;
	private Long paymentId;
	private Long batchTransactionId;
	private String serviceActionCd;
	private String transactionReferenceId;
	private String profileReferenceId;
	private String serviceTransactionId;
	private String paymentStatusCd;
	private String recordStatusCd;
	/**
	 * Backing field for the errorMessageVal property. With property access the persistent
	 * attribute name follows the getter, so queries must refer to errorMessageVal, not
	 * errorMessage.
	 */
	private String errorMessage;
	/**
	 * @return the captureStagingId
	 */
	@Id
	@SequenceGenerator(name = STAGE_CAPTURE_ID_SEQ, sequenceName = STAGE_CAPTURE_ID_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = STAGE_CAPTURE_ID_SEQ) 
	@Column(name="STAGE_CAPTURE_ID")
	public Long getCaptureStagingId() {
		// allocationSize = 1 makes the provider take one sequence value per new row instead of
		// reserving a block, so each insert costs one sequence fetch.
		return captureStagingId;
	}
	/**
	 * @param captureStagingId the captureStagingId to set
	 */
	public void setCaptureStagingId(Long captureStagingId) {
		this.captureStagingId = captureStagingId;
	}
	/**
	 * @return the paymentId
	 */
	@Column(name="PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPaymentId() {
		// PAYMENT_ID is mapped non-nullable, as are BATCH_TRANSACTION_ID, SERVICE_ACTION_CD,
		// PAYMENT_STATUS_CD and RECORD_STATUS_CD, so all five must be set before the row is
		// written.
		return paymentId;
	}
	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	/**
	 * @return the batchTransactionId
	 */
	@Column(name="BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}
	/**
	 * @param batchTransactionId the batchTransactionId to set
	 */
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	/**
	 * @return the serviceActionCd
	 */
	@Column(name="SERVICE_ACTION_CD", nullable = false, insertable = true, updatable = true)
	public String getServiceActionCd() {
		return serviceActionCd;
	}
	/**
	 * @param serviceActionCd the serviceActionCd to set
	 */
	public void setServiceActionCd(String serviceActionCd) {
		this.serviceActionCd = serviceActionCd;
	}
	/**
	 * @return the transactionReferenceId
	 */
	@Column(name="TRANSACTION_REFERENCE_ID", nullable = true, insertable = true, updatable = true)
	public String getTransactionReferenceId() {
		// Apart from the generated key, this column, PROFILE_REFERENCE_ID, SERVICE_TRANSACTION_ID
		// and ERROR_MESSAGE_VAL are the only nullable columns, so a row can be stored before these
		// values are known.
		return transactionReferenceId;
	}
	/**
	 * @param transactionReferenceId the transactionReferenceId to set
	 */
	public void setTransactionReferenceId(String transactionReferenceId) {
		this.transactionReferenceId = transactionReferenceId;
	}
	/**
	 * @return the profileReferenceId
	 */
	@Column(name="PROFILE_REFERENCE_ID", nullable = true, insertable = true, updatable = true)
	public String getProfileReferenceId() {
		return profileReferenceId;
	}
	/**
	 * @param profileReferenceId the profileReferenceId to set
	 */
	public void setProfileReferenceId(String profileReferenceId) {
		this.profileReferenceId = profileReferenceId;
	}
	/**
	 * @return the serviceTransactionId
	 */
	@Column(name="SERVICE_TRANSACTION_ID", nullable = true, insertable = true, updatable = true)
	public String getServiceTransactionId() {
		return serviceTransactionId;
	}
	/**
	 * @param serviceTransactionId the serviceTransactionId to set
	 */
	public void setServiceTransactionId(String serviceTransactionId) {
		this.serviceTransactionId = serviceTransactionId;
	}
	/**
	 * @return the paymentStatusCd
	 */
	@Column(name="PAYMENT_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getPaymentStatusCd() {
		return paymentStatusCd;
	}
	/**
	 * @param paymentStatusCd the paymentStatusCd to set
	 */
	public void setPaymentStatusCd(String paymentStatusCd) {
		this.paymentStatusCd = paymentStatusCd;
	}
	/**
	 * @return the recordStatusCd
	 */
	@Column(name="RECORD_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		// Every column here is insertable and updatable, so a change made through any setter on a
		// managed instance is written back at the next flush.
		return recordStatusCd;
	}
	/**
	 * @param recordStatusCd the recordStatusCd to set
	 */
	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
	/**
	 * @return the errorMessage
	 */
	@Column(name="ERROR_MESSAGE_VAL", nullable = true, insertable = true, updatable = true)
	public String getErrorMessageVal() {
		return errorMessage;
	}
	/**
	 * @param errorMessageVal the errorMessage to set
	 */
	public void setErrorMessageVal(String errorMessageVal) {
		// The provider pairs this setter with getErrorMessageVal by the shared suffix; renaming
		// only one of them breaks the property mapping.
		this.errorMessage = errorMessageVal;
	}
	/**
	 * Reads the fields directly, so it works on detached or unsaved instances. A null value
	 * appends as the text null, so an unsaved object with only paymentId 42 set prints
	 * captureStagingId=null,paymentId=42 followed by eight more null entries.
	 */
	@Override
	public String toString(){
		return new StringBuilder("StageCaptureDetails [captureStagingId=").append(captureStagingId).append(",paymentId=")
				.append(paymentId).append(", batchTransactionId=")
				.append(batchTransactionId).append(", serviceActionCd=").append(serviceActionCd)
				.append(", transactionReferenceId=").append(transactionReferenceId).append(", profileReferenceId=")
				.append(profileReferenceId).append(", serviceTransactionId=").append(serviceTransactionId)
				.append(", paymentStatusCd=").append(paymentStatusCd).append(", recordStatusCd=").append(recordStatusCd)
				.append(", errorMessage=").append(errorMessage).append("]").toString();
	}
}
