package com.minozo.epwf.model.quartz;

import com.minozo.epwf.model.CommonPersistable;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The Class QrtzJob.
 */
@Entity
@Table(name = "QRTZ_JOB")
public class QrtzJob extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The job id. */
	private Long jobId;

	/** The job nm. */
	private String jobNm;

	/** The job class nm. */
	private String jobClassNm;

	// Relations
	/** The quartz server configs. */
	private Set<QrtzSrvrConfig> quartzServerConfigs;

	/** The quartz job attributes. */
	private Set<QrtzJobAttr> quartzJobAttributes;

	/**
	 * Instantiates a new qrtz job.
	 */
	public QrtzJob() {
		// Both relation sets are null on a new instance until they are assigned or loaded, so
		// callers must create a set before adding to it.
		super();
	}

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_JOB_SEQ", sequenceName = "QRTZ_JOB_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_JOB_SEQ")
	@Column(name = "JOB_ID")
	public Long getJobId() {
		// With allocationSize 1, each insert takes one value from QRTZ_JOB_SEQ.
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

	/**
	 * Gets the job nm.
	 *
	 * @return the job nm
	 */
	@Column(name = "JOB_NM", nullable = true, insertable = true, updatable = true)
	public String getJobNm() {
		return jobNm;
	}

	/**
	 * Sets the job nm.
	 *
	 * @param jobNm
	 *            the new job nm
	 */
	public void setJobNm(final String jobNm) {
		this.jobNm = jobNm;
	}

	/**
	 * Gets the job class nm.
	 *
	 * @return the job class nm
	 */
	@Column(name = "JOB_CLASS_NM", nullable = true, insertable = true, updatable = true)
	public String getJobClassNm() {
		return jobClassNm;
	}

	/**
	 * Sets the job class nm.
	 *
	 * @param jobClassNm
	 *            the new job class nm
	 */
	public void setJobClassNm(final String jobClassNm) {
		this.jobClassNm = jobClassNm;
	}

	/**
	 * Gets the quartz server configs.
	 *
	 * @return the quartz server configs
	 */
	@OneToMany(mappedBy = "quartzJob", cascade = { CascadeType.ALL })
	public Set<QrtzSrvrConfig> getQuartzServerConfigs() {
		// This is the inverse side, mapped by QrtzSrvrConfig.quartzJob. Adding a config here does
		// not write JOB_ID; the config's own quartzJob must be set, because that join column is
		// not nullable. Persisting or merging the job cascades to the configs in this set.
		return quartzServerConfigs;
	}

	/**
	 * Sets the quartz server configs.
	 *
	 * @param quartzServerConfigs
	 *            the new quartz server configs
	 */
	public void setQuartzServerConfigs(final Set<QrtzSrvrConfig> quartzServerConfigs) {
		this.quartzServerConfigs = quartzServerConfigs;
	}

	/**
	 * Gets the quartz job attributes.
	 *
	 * @return the quartz job attributes
	 */
	@OneToMany(mappedBy = "quartzJob", cascade = { CascadeType.ALL })
	public Set<QrtzJobAttr> getQuartzJobAttributes() {
		// This is the inverse side, mapped by QrtzJobAttr.quartzJob. The attribute's own quartzJob
		// must be set for JOB_ID to be written, and persist or merge cascades to the set's
		// members.
		return quartzJobAttributes;
	}

	/**
	 * Sets the quartz job attributes.
	 *
	 * @param quartzJobAttributes
	 *            the new quartz job attributes
	 */
	public void setQuartzJobAttributes(final Set<QrtzJobAttr> quartzJobAttributes) {
		this.quartzJobAttributes = quartzJobAttributes;
	}

}
