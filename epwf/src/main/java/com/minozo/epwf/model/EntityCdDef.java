/*
 * Maps one row of ENT_CD_DEF describing an entity code with its type, description and billing
 * application code. The key is the entity code itself and has no generator, so the caller must set
 * it before persisting; billingAppCd is declared non-nullable, while type and description may be
 * null.
 */
package com.minozo.epwf.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Represents the EntityCdDef object which defines the application and entity type for the account in AR.
 * 
 */
@Entity
@Table(name = "ENT_CD_DEF")
public class EntityCdDef extends CommonPersistable{

	private static final long serialVersionUID = 1L;
	private String entityCd;
	private String entityType;
	private String entityDesc;
	private String billingAppCd;


	/**
	 * Assigned key with no sequence, so persisting a second definition with an existing code is
	 * rejected on the primary key.
	 */
	@Id
	@Column(name = "ENT_CD")
	public String getEntityCd() {
		return entityCd;
	}

	public void setEntityCd(String entityCd) {
		this.entityCd = entityCd;
	}

	@Column(name = "ENT_TYP", nullable = true, insertable = true, updatable = true)
	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	@Column(name = "ENT_DSC", nullable = true, insertable = true, updatable = true)
	public String getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	@Column(name = "BILL_APPL_CD", nullable = false, insertable = true, updatable = true)
	public String getBillingAppCd() {
		return billingAppCd;
	}

	public void setBillingAppCd(String billingAppCd) {
		this.billingAppCd = billingAppCd;
	}
}
