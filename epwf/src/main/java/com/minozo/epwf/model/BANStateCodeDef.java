/*
 * Maps each BAN_STATE_DEF row to a state code and its suffix. JPA uses property access here, so it
 * reads and writes the columns through the annotated getters and their setters.
 */
package com.minozo.epwf.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BAN_STATE_DEF")
public class BANStateCodeDef extends CommonPersistable {

	private static final long serialVersionUID = 1L;
	private String banStateCode;
	private String banStateCodeSuffix;
	
	/**
	 * The state code is the whole primary key and has no generator, so each new row needs a
	 * distinct code assigned by the caller.
	 */
	@Id
	@Column(name = "BAN_STATE_CD")
	public String getBanStateCode() {
		return banStateCode;
	}

	public void setBanStateCode(String banStateCode) {
		this.banStateCode = banStateCode;
	}

	@Column(name = "BAN_STATE_SUFFIX", nullable = false, insertable = true, updatable = true)
	public String getBanStateCodeSuffix() {
		return banStateCodeSuffix;
	}

	public void setBanStateCodeSuffix(String banStateCodeSuffix) {
		this.banStateCodeSuffix = banStateCodeSuffix;
	}

}
