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
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The Class QrtzAdminGuiConfig.
 */
@Entity
@Table(name = "QRTZ_ADMIN_GUI_CONFIG")
public class QrtzAdminGuiConfig extends CommonPersistable implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	// Attributes
	/** The qrtz admin gui config id. */
	private Long qrtzAdminGuiConfigId;

	/** The gui elem typ. */
	private String guiElemTyp;

	/** The attr list vls txt. */
	private String attrListVlsTxt;

	// Relations

	/** The quartz job attr key def. */
	private QrtzJobAttrRef quartzJobAttrKeyDef;

	/**
	 * Instantiates a new qrtz admin gui config.
	 */
	public QrtzAdminGuiConfig() {
		// Mapping annotations sit on the getters, so the persistence provider reads and writes
		// this entity through its accessors. Any logic added to a getter or setter runs on every
		// load and flush. Relations stay null until set or loaded.
		super();
	}


	/**
	 * Gets the qrtz admin gui config id.
	 *
	 * @return the qrtz admin gui config id
	 */
	@Id
	@SequenceGenerator(name = "QRTZ_ADMIN_GUI_CONFIG_SEQ", sequenceName = "QRTZ_ADMIN_GUI_CONFIG_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QRTZ_ADMIN_GUI_CONFIG_SEQ")
	@Column(name = "QRTZ_ADMIN_GUI_CONFIG_ID")
	public Long getQrtzAdminGuiConfigId() {
		// With allocationSize 1, each insert draws exactly one value from
		// QRTZ_ADMIN_GUI_CONFIG_SEQ, so ids follow the database sequence step for step.
		return qrtzAdminGuiConfigId;
	}

	/**
	 * Sets the qrtz admin gui config id.
	 *
	 * @param qrtzAdminGuiConfigId
	 *            the new qrtz admin gui config id
	 */
	public void setQrtzAdminGuiConfigId(final Long qrtzAdminGuiConfigId) {
		this.qrtzAdminGuiConfigId = qrtzAdminGuiConfigId;
	}

	/**
	 * Gets the gui elem typ.
	 *
	 * @return the gui elem typ
	 */
	@Column(name = "GUI_ELEM_TYP", nullable = true, insertable = true, updatable = true)
	public String getGuiElemTyp() {
		return guiElemTyp;
	}

	/**
	 * Sets the gui elem typ.
	 *
	 * @param guiElemTyp
	 *            the new gui elem typ
	 */
	public void setGuiElemTyp(final String guiElemTyp) {
		this.guiElemTyp = guiElemTyp;
	}

	/**
	 * Gets the attr list vls txt.
	 *
	 * @return the attr list vls txt
	 */
	@Column(name = "ATTR_LIST_VLS_TXT", nullable = true, insertable = true, updatable = true)
	public String getAttrListVlsTxt() {
		return attrListVlsTxt;
	}

	/**
	 * Sets the attr list vls txt.
	 *
	 * @param attrListVlsTxt
	 *            the new attr list vls txt
	 */
	public void setAttrListVlsTxt(final String attrListVlsTxt) {
		this.attrListVlsTxt = attrListVlsTxt;
	}


	/**
	 * Gets the quartz job attr key def.
	 *
	 * @return the quartz job attr key def
	 */
	@OneToOne(cascade = { CascadeType.ALL })
	@JoinColumn(name = "ATTR_NM", unique = true, nullable = false, insertable = true, updatable = true)
	public QrtzJobAttrRef getQuartzJobAttrKeyDef() {
		// This side owns the one-to-one, so the ATTR_NM foreign key is written from this field. It
		// must be non-null at flush, and the unique constraint lets only one config point at a
		// given attribute reference.
		return quartzJobAttrKeyDef;
	}

	/**
	 * Sets the quartz job attr key def.
	 *
	 * @param quartzJobAttrKeyDef
	 *            the new quartz job attr key def
	 */
	public void setQuartzJobAttrKeyDef(final QrtzJobAttrRef quartzJobAttrKeyDef) {
		this.quartzJobAttrKeyDef = quartzJobAttrKeyDef;
	}

}
