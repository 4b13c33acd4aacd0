/*
 * Maps a BATCH_SERVICE_MESSAGE row to a JPA entity with property access; each getter holds the
 * column mapping for one field, and each setter stores its value unchanged.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * No allocationSize is given, so the JPA default of 50 applies, unlike the other two entities,
 * which set 1. The provider may hand out ids from a reserved block, so stored ids need not equal
 * successive values read from BATCH_SERVICE_MESSAGE_SEQ.
 */
@Entity
@Table(name="BATCH_SERVICE_MESSAGE")
@SequenceGenerator(name="BATCH_SERVICE_MESSAGE_ID_SEQ", sequenceName="BATCH_SERVICE_MESSAGE_SEQ")
public class BatchServiceMessage extends CommonPersistable implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Long batchServiceMessageId;
	private Long returnedTransactionId;
	private Timestamp requestDttm;
	private Long batchTransactionId;
	private Long batchServiceTypId;
	
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="BATCH_SERVICE_MESSAGE_ID_SEQ")
	@Column(name="BATCH_SERVICE_MESSAGE_ID")
	public Long getBatchServiceMessageId() {
		return batchServiceMessageId;
	}
	public void setBatchServiceMessageId(Long batchServiceMessageId) {
		this.batchServiceMessageId = batchServiceMessageId;
	}
	
	@Column(name="RETURNED_TRANSACTION_ID", nullable=true, insertable=true, updatable=true)
	public Long getReturnedTransactionId() {
		return returnedTransactionId;
	}
	public void setReturnedTransactionId(Long returnedTransactionId) {
		this.returnedTransactionId = returnedTransactionId;
	}
	
	/**
	 * updatable is not set, so it defaults to true; java.sql.Timestamp keeps sub-second precision.
	 */
	@Column(name="REQUEST_DTTM", nullable=true, insertable=true)
	public Timestamp getRequestDttm() {
		return requestDttm;
	}
	public void setRequestDttm(Timestamp requestDttm) {
		this.requestDttm = requestDttm;
	}
	
	/**
	 * The batch id is non-null and stored as a plain value, so no association to the batch is
	 * loaded or cascaded.
	 */
	@Column(name="BATCH_TRANSACTION_ID", nullable=false, insertable=true, updatable=true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}
	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}
	@Column(name="BATCH_SERVICE_TYP_ID", nullable=true, insertable=true, updatable=true)
	public Long getBatchServiceTypId() {
		return batchServiceTypId;
	}
	public void setBatchServiceTypId(Long batchServiceTypId) {
		this.batchServiceTypId = batchServiceTypId;
	}
	

	
	

}
