/*
 * Maps a PAYMENT_CONSENT_RECORDING row that ties a voice recording of payment consent to a payment
 * and a batch transaction: the recording's transaction id, file location and name, begin and end
 * timestamps, a record status code, and the two ids as plain numbers. Every column except the
 * generated id is mapped as not nullable, so a caller must fill all of them before persisting.
 * toString writes each column in declaration order for logs.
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

@Entity
@Table(name = "PAYMENT_CONSENT_RECORDING")
public class PaymentConsentRecording extends CommonPersistable implements Serializable {
	
	private static final long serialVersionUID = -944642620111144494L;
	
	/**
	 * Used as both the generator name and the sequence name; allocationSize=1 means each insert
	 * draws its own value from the sequence.
	 */
	public static final String PAYMENT_CONSENT_RECORDING_SEQ = "PAYMENT_CONSENT_RECORDING_SEQ"; 
	
	private Long paymentConsentRecordingId;

	private String voiceRecordingTransactionId;

	private String fileLocationVal;

	private String fileNm;
	
	private Timestamp voiceRecordingBeginDt;
	
	private Timestamp voiceRecordingEndDt;
		
	/**
	 * paymentId and batchTransactionId are raw numbers with no join mapped, so no related entity
	 * is loaded or cascaded along with this row.
	 */
	private Long paymentId;
	
	private String recordStatusCd;
	
	private Long batchTransactionId;
	
	/**
	 * The id is assigned from the sequence when the entity is persisted, so it stays null until
	 * then, and toString shows null for it.
	 */
	@SequenceGenerator(name = PAYMENT_CONSENT_RECORDING_SEQ, sequenceName = PAYMENT_CONSENT_RECORDING_SEQ, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = PAYMENT_CONSENT_RECORDING_SEQ)
	@Column(name = "PAYMENT_CONSENT_RECORDING_ID")
	public Long getPaymentConsentRecordingId() {
		return paymentConsentRecordingId;
	}

	public void setPaymentConsentRecordingId(Long paymentConsentRecordingId) {
		this.paymentConsentRecordingId = paymentConsentRecordingId;
	}
	    
    @Column(name = "VOICE_RECORDING_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public String getVoiceRecordingTransactionId() {
		return voiceRecordingTransactionId;
	}

	public void setVoiceRecordingTransactionId(String voiceRecordingTransactionId) {
		this.voiceRecordingTransactionId = voiceRecordingTransactionId;
	}

	@Column(name = "FILE_LOCATION_VAL", nullable = false, insertable = true, updatable = true)
	public String getFileLocationVal() {
		return fileLocationVal;
	}

	public void setFileLocationVal(String fileLocationVal) {
		this.fileLocationVal = fileLocationVal;
	}

	@Column(name = "FILE_NM", nullable = false, insertable = true, updatable = true)
	public String getFileNm() {
		return fileNm;
	}

	public void setFileNm(String fileNm) {
		this.fileNm = fileNm;
	}

	@Column(name = "VOICE_RECORDING_BEGIN_DT", nullable = false, insertable = true, updatable = true)
	public Timestamp getVoiceRecordingBeginDt() {
		return voiceRecordingBeginDt;
	}

	public void setVoiceRecordingBeginDt(Timestamp voiceRecordingBeginDt) {
		this.voiceRecordingBeginDt = voiceRecordingBeginDt;
	}

	@Column(name = "VOICE_RECORDING_END_DT", nullable = false, insertable = true, updatable = true)
	public Timestamp getVoiceRecordingEndDt() {
		return voiceRecordingEndDt;
	}

	public void setVoiceRecordingEndDt(Timestamp voiceRecordingEndDt) {
		this.voiceRecordingEndDt = voiceRecordingEndDt;
	}

	@Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}
	
	@Column(name = "RECORD_STATUS_CD", nullable = false, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
	
	
	/**
	 * Required like the other columns, so a recording must carry a batch transaction id before it
	 * can be saved.
	 */
	@Column(name = "BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

			

	@Override
	public String toString() {
		// StringBuffer is synchronized, unlike StringBuilder; here it is local to one call, so
		// nothing else can touch it.
		StringBuffer buffer = new StringBuffer();
		buffer.append("PaymentConsentRecording[");
		// Each line appends a label and then the field value, and a null field prints as the text
		// null; for example, an unsaved row starts
		// PaymentConsentRecording[paymentConsentRecordingId = null.
		buffer.append("paymentConsentRecordingId = ").append(this.paymentConsentRecordingId);
		buffer.append(" voiceRecordingTransactionId = ").append(this.voiceRecordingTransactionId);
		buffer.append("fileLocationVal = ").append(this.fileLocationVal);
		buffer.append("fileNm = ").append(this.fileNm);
		buffer.append("voiceRecordingBeginDt = ").append(this.voiceRecordingBeginDt);
		buffer.append("voiceRecordingEndDt = ").append(this.voiceRecordingEndDt);
		buffer.append("paymentId = ").append(this.paymentId);
		buffer.append("recordStatusCd = ").append(this.recordStatusCd);
		buffer.append("batchTransactionId = ").append(this.batchTransactionId);
		buffer.append("]");
		return buffer.toString();
	}
	
}
