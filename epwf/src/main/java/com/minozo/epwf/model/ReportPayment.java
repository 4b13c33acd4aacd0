/*
 * Maps one row of the REPORT_PAYMENT table onto this entity using property access: since @Id sits
 * on a getter, the persistence provider reads and writes every column through the getter and
 * setter pairs, not through the fields. The key comes from the REPORT_PAYMENT_SEQ sequence when a
 * new instance is persisted. Every other column is nullable, so a row may carry any subset of the
 * payment, profile and contact values.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A payment reported by the RAP system, stored with a record status until it is noted on the
 * account.
 */
@Entity
@Table(name = "REPORT_PAYMENT")
public class ReportPayment implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null on a new instance until the provider assigns the next sequence value at persist
	 * time.
	 */
	private Long reportPaymentId;
	private String rapId;
	private String btn;
	private String custCode;
	private Date createDate;
	private Date pmtDate;
	private String oldProfileId;
	private String profileId;
	/**
	 * Boxed types here and below let a NULL column come back as null instead of 0.
	 */
	private Double pmtAmount;
	private Double amountDue;
	private String inputMethod;
	private String checkNumber;
	private String agencyNumber;
	private String receipt;
	private String email;
	private String recordStatusCd;

	/**
	 * With allocationSize 1 the provider fetches a fresh sequence value for every insert, so ids
	 * match the sequence one for one; a larger size would hand out blocks from memory and expect
	 * the sequence to step by that size.
	 */
	@SequenceGenerator(name = "REPORT_PAYMENT_SEQ", sequenceName = "REPORT_PAYMENT_SEQ", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "REPORT_PAYMENT_SEQ")
	@Column(name = "REPORT_PAYMENT_ID")
	public Long getReportPaymentId() {
		return reportPaymentId;
	}

	public void setReportPaymentId(Long reportPaymentId) {
		this.reportPaymentId = reportPaymentId;
	}

	@Column(name = "RAP_ID", nullable = true, insertable = true, updatable = true)
	public String getRapId() {
		return rapId;
	}

	public void setRapId(String rapId) {
		this.rapId = rapId;
	}

	@Column(name = "BTN", nullable = true, insertable = true, updatable = true)
	public String getBtn() {
		return btn;
	}

	public void setBtn(String btn) {
		this.btn = btn;
	}

	@Column(name = "CUST_CODE", nullable = true, insertable = true, updatable = true)
	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date when the value is written and read.
	 */
	@Column(name = "CREATE_DATE", nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreateDate() {
		// Returns the stored Date itself, so a caller that mutates it changes this entity's value.
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Column(name = "PMT_DATE", nullable = true, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getPmtDate() {
		return pmtDate;
	}

	public void setPmtDate(Date pmtDate) {
		this.pmtDate = pmtDate;
	}

	@Column(name = "OLD_PROFILE_ID", nullable = true, insertable = true, updatable = true)
	public String getOldProfileId() {
		return oldProfileId;
	}

	public void setOldProfileId(String oldProfileId) {
		this.oldProfileId = oldProfileId;
	}

	@Column(name = "PROFILE_ID", nullable = true, insertable = true, updatable = true)
	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	@Column(name = "PMT_AMOUNT", nullable = true, insertable = true, updatable = true)
	public Double getPmtAmount() {
		return pmtAmount;
	}

	public void setPmtAmount(Double pmtAmount) {
		this.pmtAmount = pmtAmount;
	}

	@Column(name = "AMOUNT_DUE", nullable = true, insertable = true, updatable = true)
	public Double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(Double amountDue) {
		this.amountDue = amountDue;
	}

	@Column(name = "INPUT_METHOD", nullable = true, insertable = true, updatable = true)
	public String getInputMethod() {
		return inputMethod;
	}

	public void setInputMethod(String inputMethod) {
		this.inputMethod = inputMethod;
	}

	@Column(name = "CHECK_NUMBER", nullable = true, insertable = true, updatable = true)
	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	@Column(name = "AGENCY_NUMBER", nullable = true, insertable = true, updatable = true)
	public String getAgencyNumber() {
		return agencyNumber;
	}

	public void setAgencyNumber(String agencyNumber) {
		this.agencyNumber = agencyNumber;
	}

	@Column(name = "RECEIPT", nullable = true, insertable = true, updatable = true)
	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	@Column(name = "EMAIL", nullable = true, insertable = true, updatable = true)
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "RECORD_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getRecordStatusCd() {
		return recordStatusCd;
	}

	public void setRecordStatusCd(String recordStatusCd) {
		this.recordStatusCd = recordStatusCd;
	}
}
