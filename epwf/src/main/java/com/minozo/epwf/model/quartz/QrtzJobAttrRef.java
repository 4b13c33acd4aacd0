package com.minozo.epwf.model.quartz;

import com.minozo.epwf.model.CommonPersistable;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The Class QrtzJobAttrRef.
 */
@Entity
@Table(name = "QRTZ_JOB_ATTR_REF")
public class QrtzJobAttrRef extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The attr nm. */
	private String attrNm;

	/** The attr dsc. */
	private String attrDsc;

	// Relations
	/** The quartz admin gui config. */
	private QrtzAdminGuiConfig quartzAdminGuiConfig;

	/**
	 * Instantiates a new qrtz job attr ref.
	 */
	public QrtzJobAttrRef() {
		// The key is a natural string key with no generator, so attrNm must be assigned before
		// persist.
		super();
	}

	/**
	 * Gets the attr nm.
	 *
	 * @return the attr nm
	 */
	@Id
	@Column(name = "ATTR_NM")
	public String getAttrNm() {
		// ATTR_NM is the primary key and is not generated. The same value is what
		// QrtzAdminGuiConfig stores in its unique ATTR_NM join column.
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
	 * Gets the attr dsc.
	 *
	 * @return the attr dsc
	 */
	@Column(name = "ATTR_DSC", nullable = false, insertable = true, updatable = true)
	public String getAttrDsc() {
		// ATTR_DSC is not nullable, so every reference row needs a description before flush.
		return attrDsc;
	}

	/**
	 * Sets the attr dsc.
	 *
	 * @param attrDsc
	 *            the new attr dsc
	 */
	public void setAttrDsc(final String attrDsc) {
		this.attrDsc = attrDsc;
	}

	/**
	 * Gets the quartz admin gui config.
	 *
	 * @return the quartz admin gui config
	 */
	@OneToOne(cascade = { CascadeType.ALL }, mappedBy = "quartzJobAttrKeyDef")
	public QrtzAdminGuiConfig getQuartzAdminGuiConfig() {
		// This is the inverse side, mapped by quartzJobAttrKeyDef. Setting only this field writes
		// nothing; QrtzAdminGuiConfig.quartzJobAttrKeyDef must point here.
		return quartzAdminGuiConfig;
	}

	/**
	 * Sets the quartz admin gui config.
	 *
	 * @param quartzAdminGuiConfig
	 *            the new quartz admin gui config
	 */
	public void setQuartzAdminGuiConfig(final QrtzAdminGuiConfig quartzAdminGuiConfig) {
		this.quartzAdminGuiConfig = quartzAdminGuiConfig;
	}

}
