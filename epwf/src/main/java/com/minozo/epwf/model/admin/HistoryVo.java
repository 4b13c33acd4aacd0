/*
 * Holds one change-history entry with plain accessors: a reason description, text describing what
 * was modified, and the modification time as a java.sql.Timestamp.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.sql.Timestamp;

public class HistoryVo implements Serializable {


	private static final long serialVersionUID = 1L;
	private String	chngeRsnDesc;
	private String  modifiedDetails;
	private Timestamp  modifiedDate;

	public String getChngeRsnDesc() {
		return chngeRsnDesc;
	}
	public void setChngeRsnDesc(String chngeRsnDesc) {
		this.chngeRsnDesc = chngeRsnDesc;
	}
	public String getModifiedDetails() {
		return modifiedDetails;
	}
	public void setModifiedDetails(String modifiedDetails) {
		this.modifiedDetails = modifiedDetails;
	}
	public Timestamp getModifiedDate() {
		return modifiedDate;
	}
	/**
	 * Stores the Timestamp reference as given, so later changes to that object show here too.
	 */
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	
	

}
