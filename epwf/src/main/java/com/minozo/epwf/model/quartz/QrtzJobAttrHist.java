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
 * The Class QrtzJobAttrHist.
 */
@Entity
@Table(name = "QRTZ_JOB_ATTR_HIST")
public class QrtzJobAttrHist extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The qrtz job attr hist id. */
	private Long qrtzJobAttrHistId;

	/** The attr value. */
	private String attrValue;

	/** The attr nm. */
	private String attrNm;

	/** The quartz job hist. */
	private QrtzJobHist quartzJobHist;

	/**
	 * Instantiates a new qrtz job attr hist.
	 */
	public QrtzJobAttrHist() {
		// Entity constructed by the provider on load; the history parent stays null until set.
		super();
	}

	/**
	 * Gets the quartz job attr hist id.
	 *
	 * @return the quartz job attr hist id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_JOB_ATTR_HIST_SEQ", sequenceName = "QRTZ_JOB_ATTR_HIST_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_JOB_ATTR_HIST_SEQ")
	@Column(name = "QRTZ_JOB_ATTR_HIST_ID")
	public Long getQrtzJobAttrHistId() {
		// With allocationSize 1, each insert takes one value from QRTZ_JOB_ATTR_HIST_SEQ.
		return qrtzJobAttrHistId;
	}

	/**
	 * Sets the quartz job attr hist id.
	 *
	 * @param qrtzJobAttrHistId
	 *            the new quartz job attr hist id
	 */
	public void setQrtzJobAttrHistId(final Long qrtzJobAttrHistId) {
		this.qrtzJobAttrHistId = qrtzJobAttrHistId;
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
		// ATTR_NM is stored as a plain copy of the name, with no relation to QrtzJobAttrRef.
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
	 * Gets the quartz job hist.
	 *
	 * @return the quartz job hist
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@JoinColumn(name = "QRTZ_JOB_HIST_ID", nullable = true, insertable = true, updatable = true)
	public QrtzJobHist getQuartzJobHist() {
		// This side owns the link to QrtzJobHist. Its QRTZ_JOB_HIST_ID column is nullable, so a
		// history attribute whose parent is never set is saved without any parent.
		return quartzJobHist;
	}

	/**
	 * Sets the quartz job hist.
	 *
	 * @param quartzJobHist
	 *            the new quartz job hist
	 */
	public void setQuartzJobHist(final QrtzJobHist quartzJobHist) {
		this.quartzJobHist = quartzJobHist;
	}

}
