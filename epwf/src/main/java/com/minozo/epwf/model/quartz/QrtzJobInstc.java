package com.minozo.epwf.model.quartz;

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
 * The Class QrtzJobInstc.
 */
@Entity
@Table(name = "QRTZ_JOB_INSTC")
public class QrtzJobInstc implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The qrtz job inst id. */
	private Long qrtzJobInstId;

	/** The run on srvr instc nm. */
	private String runOnSrvrInstcNm;

	/** The job instc strt dttm. */
	private Timestamp jobInstcStrtDttm;

	/** The job instc end dttm. */
	private Timestamp jobInstcEndDttm;

	/** The curr instc attr txt. */
	private String currInstcAttrTxt;

	/** The job next run dttm. */
	private Timestamp jobNextRunDttm;

	/** The created user nm. */
	private String createdUserNm;

	/** The job id. */
	private Long jobId;

	/**
	 * Instantiates a new qrtz job instc.
	 */
	public QrtzJobInstc() {
		// This class does not extend CommonPersistable, so every stored column is the one mapped
		// in this class.
		super();
	}

	/**
	 * Gets the qrtz job inst id.
	 *
	 * @return the qrtz job inst id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_JOB_INSTC_SEQ", sequenceName = "QRTZ_JOB_INSTC_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_JOB_INSTC_SEQ")
	@Column(name = "QRTZ_JOB_INST_ID")
	public Long getQrtzJobInstId() {
		// Property qrtzJobInstId maps to column QRTZ_JOB_INST_ID, and values come one per insert
		// from QRTZ_JOB_INSTC_SEQ.
		return qrtzJobInstId;
	}

	/**
	 * Sets the qrtz job inst id.
	 *
	 * @param qrtzJobInstId
	 *            the new qrtz job inst id
	 */
	public void setQrtzJobInstId(final Long qrtzJobInstId) {
		this.qrtzJobInstId = qrtzJobInstId;
	}

	/**
	 * Gets the run on srvr instc nm.
	 *
	 * @return the run on srvr instc nm
	 */
	@Column(name = "RUN_ON_SRVR_INSTC_NM", nullable = true, insertable = true, updatable = true)
	public String getRunOnSrvrInstcNm() {
		return runOnSrvrInstcNm;
	}

	/**
	 * Sets the run on srvr instc nm.
	 *
	 * @param runOnSrvrInstcNm
	 *            the new run on srvr instc nm
	 */
	public void setRunOnSrvrInstcNm(final String runOnSrvrInstcNm) {
		this.runOnSrvrInstcNm = runOnSrvrInstcNm;
	}

	/**
	 * Gets the job instc strt dttm.
	 *
	 * @return the job instc strt dttm
	 */
	@Column(name = "JOB_INSTC_STRT_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getJobInstcStrtDttm() {
		// Start and end timestamps are both nullable, and nothing here requires the end to come
		// after the start.
		return jobInstcStrtDttm;
	}

	/**
	 * Sets the job instc strt dttm.
	 *
	 * @param jobInstcStrtDttm
	 *            the new job instc strt dttm
	 */
	public void setJobInstcStrtDttm(final Timestamp jobInstcStrtDttm) {
		this.jobInstcStrtDttm = jobInstcStrtDttm;
	}

	/**
	 * Gets the job instc end dttm.
	 *
	 * @return the job instc end dttm
	 */
	@Column(name = "JOB_INSTC_END_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getJobInstcEndDttm() {
		return jobInstcEndDttm;
	}

	/**
	 * Sets the job instc end dttm.
	 *
	 * @param jobInstcEndDttm
	 *            the new job instc end dttm
	 */
	public void setJobInstcEndDttm(final Timestamp jobInstcEndDttm) {
		this.jobInstcEndDttm = jobInstcEndDttm;
	}

	/**
	 * Gets the curr instc attr txt.
	 *
	 * @return the curr instc attr txt
	 */
	@Column(name = "CURR_INSTC_ATTR_TXT", nullable = true, insertable = true, updatable = true)
	public String getCurrInstcAttrTxt() {
		return currInstcAttrTxt;
	}

	/**
	 * Sets the curr instc attr txt.
	 *
	 * @param cptrdInstcAttrTxt
	 *            the new curr instc attr txt
	 */
	public void setCurrInstcAttrTxt(final String cptrdInstcAttrTxt) {
		// The parameter name differs from the property. The provider binds by the setter name, so
		// only the setter name matters for mapping.
		currInstcAttrTxt = cptrdInstcAttrTxt;
	}

	/**
	 * Gets the job next run dttm.
	 *
	 * @return the job next run dttm
	 */
	@Column(name = "JOB_NEXT_RUN_DTTM", nullable = true, insertable = true, updatable = true)
	public Timestamp getJobNextRunDttm() {
		return jobNextRunDttm;
	}

	/**
	 * Sets the job next run dttm.
	 *
	 * @param jobNextRunDttm
	 *            the new job next run dttm
	 */
	public void setJobNextRunDttm(final Timestamp jobNextRunDttm) {
		this.jobNextRunDttm = jobNextRunDttm;
	}

	/**
	 * Gets the created user nm.
	 *
	 * @return the created user nm
	 */
	@Column(name = "CREATED_USER_NM", nullable = true, insertable = true, updatable = true)
	public String getCreatedUserNm() {
		return createdUserNm;
	}

	/**
	 * Sets the created user nm.
	 *
	 * @param createdUserNm
	 *            the new created user nm
	 */
	public void setCreatedUserNm(final String createdUserNm) {
		this.createdUserNm = createdUserNm;
	}

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	@Column(name = "JOB_ID", nullable = false, insertable = true, updatable = true)
	public Long getJobId() {
		// JOB_ID is a plain Long, not a relation. It is required at insert, but no mapping checks
		// that a matching QrtzJob exists.
		return jobId;
	}

	/**
	 * Sets the job id.
	 *
	 * @param jobId
	 *            the new job id
	 */
	public void setJobId(final Long jobId) {
		this.jobId = jobId;
	}

}
