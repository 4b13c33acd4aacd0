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
 * The Class QrtzJobAttr.
 */
@Entity
@Table(name = "QRTZ_JOB_ATTR")
public class QrtzJobAttr extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The qrtz job attr id. */
	private Long qrtzJobAttrId;

	/** The attr value. */
	private String attrValue;

	/** The attr nm. */
	private String attrNm;

	/** The quartz job. */
	private QrtzJob quartzJob;

	/**
	 * Instantiates a new qrtz job attr.
	 */
	public QrtzJobAttr() {
		// Entity constructed by the provider on load; the quartzJob link stays null until set.
		super();
	}

	/**
	 * Gets the qrtz job attr id.
	 *
	 * @return the qrtz job attr id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_JOB_ATTR_SEQ", sequenceName = "QRTZ_JOB_ATTR_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_JOB_ATTR_SEQ")
	@Column(name = "QRTZ_JOB_ATTR_ID")
	public Long getQrtzJobAttrId() {
		// With allocationSize 1, each insert takes one value from QRTZ_JOB_ATTR_SEQ.
		return qrtzJobAttrId;
	}

	/**
	 * Sets the qrtz job attr id.
	 *
	 * @param qrtzJobAttrId
	 *            the new qrtz job attr id
	 */
	public void setQrtzJobAttrId(final Long qrtzJobAttrId) {
		this.qrtzJobAttrId = qrtzJobAttrId;
	}

	/**
	 * Gets the attr value.
	 *
	 * @return the attr value
	 */
	@Column(name = "ATTR_VALUE", nullable = true, insertable = true, updatable = true)
	public String getAttrValue() {
		return attrValue;
	}

	/**
	 * Sets the attr value.
	 *
	 * @param attrValue
	 *            the new attr value
	 */
	public void setAttrValue(final String attrValue) {
		this.attrValue = attrValue;
	}

	/**
	 * Gets the attr nm.
	 *
	 * @return the attr nm
	 */
	@Column(name = "ATTR_NM", nullable = true, insertable = true, updatable = true)
	public String getAttrNm() {
		// ATTR_NM here is a plain nullable column, not a relation to QrtzJobAttrRef. This mapping
		// never requires or checks a matching reference row.
		return attrNm;
	}

	/**
	 * Sets the attr nm.
	 *
	 * @param attrNm
	 *            the new attr nm
	 */
	public void setAttrNm(final String attrNm) {
		this.attrNm = attrNm;
	}

	/**
	 * Gets the quartz job.
	 *
	 * @return the quartz job
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "JOB_ID", nullable = false, insertable = true, updatable = true)
	public QrtzJob getQuartzJob() {
		// This side owns the link, and JOB_ID is written only from this field. It must be non-null
		// at flush. With cascade PERSIST, persisting an attribute also persists a job that has not
		// been saved.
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
