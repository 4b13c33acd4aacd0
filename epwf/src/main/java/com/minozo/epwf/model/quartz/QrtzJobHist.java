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
 * The Class QrtzJobHist.
 */
@Entity
@Table(name = "QRTZ_JOB_HIST")
public class QrtzJobHist extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The job hist id. */
	private Long jobHistId;

	/** The job id. */
	private Long jobId;

	/** The change reason cd. */
	private String changeReasonCd;

	/** The change reason desc. */
	private String changeReasonDesc;

	// Relations
	/** The quartz server configs hist. */
	private Set<QrtzSrvrConfigHist> quartzServerConfigsHist;

	/** The quartz job attributes hist. */
	private Set<QrtzJobAttrHist> quartzJobAttributesHist;

	/**
	 * Instantiates a new qrtz job hist.
	 */
	public QrtzJobHist() {
		// Both history sets are null on a new instance until assigned or loaded.
		super();
	}

	/**
	 * Gets the job hist id.
	 *
	 * @return the job hist id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_JOB_HIST_SEQ", sequenceName = "QRTZ_JOB_HIST_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_JOB_HIST_SEQ")
	@Column(name = "QRTZ_JOB_HIST_ID")
	public Long getJobHistId() {
		// The id column is QRTZ_JOB_HIST_ID, filled one value per insert from QRTZ_JOB_HIST_SEQ.
		// QrtzJobAttrHist joins on this column.
		return jobHistId;
	}

	/**
	 * Sets the job hist id.
	 *
	 * @param jobHistId
	 *            the new job hist id
	 */
	public void setJobHistId(final Long jobHistId) {
		this.jobHistId = jobHistId;
	}

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	@Column(name = "JOB_ID", nullable = true, insertable = true, updatable = true)
	public Long getJobId() {
		// JOB_ID is a plain nullable number here, not a relation to QrtzJob. No cascade reaches
		// QrtzJob from history, and no mapped link ties the two.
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
	 * Gets the change reason cd.
	 *
	 * @return the change reason cd
	 */
	@Column(name = "CHNG_REAS_CD", nullable = true, insertable = true, updatable = true)
	public String getChangeReasonCd() {
		// The column name CHNG_REAS_CD differs from the property name. JPQL uses changeReasonCd;
		// native SQL uses the column.
		return changeReasonCd;
	}

	/**
	 * Sets the change reason cd.
	 *
	 * @param changeReasonCd
	 *            the new change reason cd
	 */
	public void setChangeReasonCd(final String changeReasonCd) {
		this.changeReasonCd = changeReasonCd;
	}

	/**
	 * Gets the change reason desc.
	 *
	 * @return the change reason desc
	 */
	@Column(name = "CHNG_DSC", nullable = true, insertable = true, updatable = true)
	public String getChangeReasonDesc() {
		// Maps to column CHNG_DSC, not a name derived from the property.
		return changeReasonDesc;
	}

	/**
	 * Sets the change reason desc.
	 *
	 * @param changeReasonDesc
	 *            the new change reason desc
	 */
	public void setChangeReasonDesc(final String changeReasonDesc) {
		this.changeReasonDesc = changeReasonDesc;
	}

	/**
	 * Gets the quartz server configs hist.
	 *
	 * @return the quartz server configs hist
	 */
	@OneToMany(mappedBy = "quartzJobHist", cascade = { CascadeType.ALL })
	public Set<QrtzSrvrConfigHist> getQuartzServerConfigsHist() {
		// This is the inverse side, mapped by QrtzSrvrConfigHist.quartzJobHist. Each child's own
		// link must be set for its foreign key to be written.
		return quartzServerConfigsHist;
	}

	/**
	 * Sets the quartz server configs hist.
	 *
	 * @param quartzServerConfigsHist
	 *            the new quartz server configs hist
	 */
	public void setQuartzServerConfigsHist(final Set<QrtzSrvrConfigHist> quartzServerConfigsHist) {
		this.quartzServerConfigsHist = quartzServerConfigsHist;
	}

	/**
	 * Gets the quartz job attributes hist.
	 *
	 * @return the quartz job attributes hist
	 */
	@OneToMany(mappedBy = "quartzJobHist", cascade = { CascadeType.ALL })
	public Set<QrtzJobAttrHist> getQuartzJobAttributesHist() {
		// This is the inverse side, mapped by QrtzJobAttrHist.quartzJobHist. That join column is
		// nullable, so a child added only to this set is saved with no parent link rather than
		// failing.
		return quartzJobAttributesHist;
	}

	/**
	 * Sets the quartz job attributes hist.
	 *
	 * @param quartzJobAttributesHist
	 *            the new quartz job attributes hist
	 */
	public void setQuartzJobAttributesHist(final Set<QrtzJobAttrHist> quartzJobAttributesHist) {
		this.quartzJobAttributesHist = quartzJobAttributesHist;
	}

}
