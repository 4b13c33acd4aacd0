/*
 * Maps each BAN_ENTITY_DEF row to a code and its suffix. The annotations sit on the getters, so
 * JPA reads and writes both values through these accessors.
 */
package com.minozo.epwf.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BAN_ENTITY_DEF")
public class BANEntityCodeDef extends CommonPersistable {

	private static final long serialVersionUID = 1L;
	private String banEntityCode;
	private String banEntitySuffix;

	/**
	 * The code alone is the primary key and has no generator, so the caller must set a unique code
	 * before the entity is persisted.
	 */
	@Id
	@Column(name = "BAN_ENTITY_CD")
	public String getBanEntityCode() {
		return banEntityCode;
	}

	public void setBanEntityCode(String banEntityCode) {
		this.banEntityCode = banEntityCode;
	}

	@Column(name = "BAN_ENTITY_SUFFIX", nullable = false, insertable = true, updatable = true)
	public String getBanEntitySuffix() {
		return banEntitySuffix;
	}

	public void setBanEntitySuffix(String banEntitySuffix) {
		this.banEntitySuffix = banEntitySuffix;
	}
}
