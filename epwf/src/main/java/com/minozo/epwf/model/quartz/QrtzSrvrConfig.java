package com.minozo.epwf.model.quartz;

import com.minozo.epwf.model.CommonPersistable;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The Class QrtzSrvrConfig.
 */
@Entity
@Table(name = "QRTZ_SRVR_CONFIG")
public class QrtzSrvrConfig extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The qrtz srvr config id. */
	private Long qrtzSrvrConfigId;

	/** The run on srvr ind. */
	private String runOnSrvrInd;

	/** The run on srvr nm. */
	private String runOnSrvrNm;

	/** The run on srvr instc nm. */
	private String runOnSrvrInstcNm;

	/** The crn run sched val. */
	private String crnRunSchedVal;

	// Relations
	/** The quartz job. */
	private QrtzJob quartzJob;

	/**
	 * Instantiates a new qrtz srvr config.
	 */
	public QrtzSrvrConfig() {
		// Entity constructed by the provider on load; all four mapped string columns are not
		// nullable.
		super();
	}

	/**
	 * Gets the qrtz srvr config id.
	 *
	 * @return the qrtz srvr config id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_SRVR_CONFIG_SEQ", sequenceName = "QRTZ_SRVR_CONFIG_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_SRVR_CONFIG_SEQ")
	@Column(name = "QRTZ_SRVR_CONFIG_ID")
	public Long getQrtzSrvrConfigId() {
		// With allocationSize 1, each insert takes one value from QRTZ_SRVR_CONFIG_SEQ.
		return qrtzSrvrConfigId;
	}

	/**
	 * Sets the qrtz srvr config id.
	 *
	 * @param qrtzSrvrConfigId
	 *            the new qrtz srvr config id
	 */
	public void setQrtzSrvrConfigId(final Long qrtzSrvrConfigId) {
		this.qrtzSrvrConfigId = qrtzSrvrConfigId;
	}

	/**
	 * Gets the run on srvr ind.
	 *
	 * @return the run on srvr ind
	 */
	@Column(name = "RUN_ON_SRVR_IND", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrInd() {
		// RUN_ON_SRVR_IND, RUN_ON_SRVR_NM, RUN_ON_SRVR_INSTC_NM and CRN_RUN_SCHED_VAL are all
		// non-null. Leaving any of them unset makes the insert fail at flush.
		return runOnSrvrInd;
	}

	/**
	 * Sets the run on srvr ind.
	 *
	 * @param runOnSrvrInd
	 *            the new run on srvr ind
	 */
	public void setRunOnSrvrInd(final String runOnSrvrInd) {
		this.runOnSrvrInd = runOnSrvrInd;
	}

	/**
	 * Gets the run on srvr nm.
	 *
	 * @return the run on srvr nm
	 */
	@Column(name = "RUN_ON_SRVR_NM", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrNm() {
		return runOnSrvrNm;
	}

	/**
	 * Sets the run on srvr nm.
	 *
	 * @param runOnSrvrNm
	 *            the new run on srvr nm
	 */
	public void setRunOnSrvrNm(final String runOnSrvrNm) {
		this.runOnSrvrNm = runOnSrvrNm;
	}

	/**
	 * Gets the run on srvr instc nm.
	 *
	 * @return the run on srvr instc nm
	 */
	@Column(name = "RUN_ON_SRVR_INSTC_NM", nullable = false, insertable = true, updatable = true)
	public String getRunOnSrvrInstcNm() {
		// QrtzJobInstc has a column with the same name, but no mapping connects the two.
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
	 * Gets the crn run sched val.
	 *
	 * @return the crn run sched val
	 */
	@Column(name = "CRN_RUN_SCHED_VAL", nullable = false, insertable = true, updatable = true)
	public String getCrnRunSchedVal() {
		// The schedule is stored as plain text, and this class does no parsing or validation of
		// it.
		return crnRunSchedVal;
	}

	/**
	 * Sets the crn run sched val.
	 *
	 * @param crnRunSchedVal
	 *            the new crn run sched val
	 */
	public void setCrnRunSchedVal(final String crnRunSchedVal) {
		this.crnRunSchedVal = crnRunSchedVal;
	}

	/**
	 * Gets the quartz job.
	 *
	 * @return the quartz job
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "JOB_ID", nullable = false, insertable = true, updatable = true)
	public QrtzJob getQuartzJob() {
		// This side owns the link, and JOB_ID is written only from here and must be set. This
		// setter does not update QrtzJob.quartzServerConfigs, so both sides must be set to keep
		// loaded objects in step.
		return quartzJob;
	}

	/**
	 * Sets the quartz job.
	 *
	 * @param quartzJob
	 *            the new quartz job
	 */
	public void setQuartzJob(final QrtzJob quartzJob) {
		this.quartzJob = quartzJob;
	}
}
