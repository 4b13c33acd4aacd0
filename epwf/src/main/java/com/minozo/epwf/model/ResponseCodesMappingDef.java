/*
 * Maps one RESPONSE_CODE_MAPPING_DEF row, which pairs a SRC_ response code, description and system
 * code with their DES_ counterparts, under a response type and an active indicator. The id comes
 * from a sequence, and every other value is set by callers through the setters.
 */
package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="RESPONSE_CODE_MAPPING_DEF")
public class ResponseCodesMappingDef extends CommonPersistable implements Serializable{
	private static final long serialVersionUID = 1L;

	private Long responseCodeMapDefId;
	private String responseType;
	private String srcResponseCd;
	private String decResponseCd;
	private String srcResponseDesc;
	private String decResponseDesc;
	private String srcSystemCd;
	private String desSystemCd;
	private String activeInd;
	
	

	/**
	 * allocationSize=1 means each insert fetches one value from RESPONSE_CODE_MAPPING_DEF_SEQ, so
	 * generated ids track the database sequence exactly; the field stays null until persist.
	 */
	@Id
	@SequenceGenerator(name="RESPONSE_CODE_MAPPING_DEF_SEQ", sequenceName="RESPONSE_CODE_MAPPING_DEF_SEQ", allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RESPONSE_CODE_MAPPING_DEF_SEQ")
	@Column(name="RESPONSE_CODE_MAPPING_DEF_ID")
	public Long getResponseCodeMapDefId() {
		return responseCodeMapDefId;
	}
	public void setResponseCodeMapDefId(Long responseCodeMapDefId) {
		this.responseCodeMapDefId = responseCodeMapDefId;
	}
	
	/**
	 * Response type, both codes, both system codes and the active indicator are declared non-null;
	 * only the two descriptions may be null.
	 */
	@Column(name="RESPONSE_TYPE", nullable=false, insertable=true, updatable=true)
	public String getResponseType() {
		return responseType;
	}
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	
	@Column(name="SRC_RESPONSE_CD", nullable=false, insertable=true, updatable=true)
	public String getSrcResponseCd() {
		return srcResponseCd;
	}
	public void setSrcResponseCd(String srcResponseCd) {
		this.srcResponseCd = srcResponseCd;
	}
	
	/**
	 * The property is named decResponseCd while the column is DES_RESPONSE_CD; JPQL queries must
	 * use the property name, so renaming the getter and setter changes every query that refers to
	 * it.
	 */
	@Column(name="DES_RESPONSE_CD", nullable=false, insertable=true, updatable=true)
	public String getDecResponseCd() {
		return decResponseCd;
	}
	public void setDecResponseCd(String decResponseCd) {
		this.decResponseCd = decResponseCd;
	}
	
	@Column(name="SRC_RESPONSE_DESC", nullable=true, insertable=true, updatable=true)
	public String getSrcResponseDesc() {
		return srcResponseDesc;
	}
	public void setSrcResponseDesc(String srcResponseDesc) {
		this.srcResponseDesc = srcResponseDesc;
	}
	
	/**
	 * Likewise decResponseDesc maps to the DES_RESPONSE_DESC column.
	 */
	@Column(name="DES_RESPONSE_DESC", nullable=true, insertable=true, updatable=true)
	public String getDecResponseDesc() {
		return decResponseDesc;
	}
	public void setDecResponseDesc(String decResponseDesc) {
		this.decResponseDesc = decResponseDesc;
	}
	
	@Column(name="SRC_SYSTEM_CD", nullable=false, insertable=true, updatable=true)
	public String getSrcSystemCd() {
		return srcSystemCd;
	}
	public void setSrcSystemCd(String srcSystemCd) {
		this.srcSystemCd = srcSystemCd;
	}
	
	@Column(name="DES_SYSTEM_CD", nullable=false, insertable=true, updatable=true)
	public String getDesSystemCd() {
		return desSystemCd;
	}
	public void setDesSystemCd(String desSystemCd) {
		this.desSystemCd = desSystemCd;
	}
	
	/**
	 * Stored as a String; the values it may take are not constrained here.
	 */
	@Column(name="ACTIVE_IND", nullable=false, insertable=true, updatable=true)
	public String getActiveInd() {
		return activeInd;
	}
	public void setActiveInd(String activeInd) {
		this.activeInd = activeInd;
	}
	
	
}
