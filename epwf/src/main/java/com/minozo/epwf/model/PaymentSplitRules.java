package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity bean for the PMNT_SPLIT_RLS table
 *
 * 
 */
@Entity
@Table(name = "PMNT_SPLIT_RLS")
public class PaymentSplitRules extends CommonPersistable implements Serializable {

	/**
	 * The id has no generator, so it must be assigned before persisting. As a primitive long, an
	 * unset id is 0, never null.
	 */
	private long pmntSplitRulesId;
	/**
	 * The field name starts with a capital letter. Because annotations sit on the getters, the
	 * persistent property is pmntSplitRulesName, taken from the getter.
	 */
	private String PmntSplitRulesName;
	private String stateCd;
	/**
	 * Maps to the LIFE_LINE_IND column despite the Cd suffix in the name.
	 */
	private String lifeLineCd;
	private String rulesInfoText;

	/**
	 * GETTER for pmntSplitRulesId
	 * 
	 * @return the pmntSplitRulesId
	 */
	@Id
	@Column(name = "PMNT_SPLIT_RLS_ID")
	public long getPmntSplitRulesId() {
		return pmntSplitRulesId;
	}

	/**
	 * SETTER for pmntSplitRulesId
	 * 
	 * @param pmntSplitRulesId
	 *            the pmntSplitRulesId to set
	 */
	public void setPmntSplitRulesId(long pmntSplitRulesId) {
		this.pmntSplitRulesId = pmntSplitRulesId;
	}

	/**
	 * GETTER for PmntSplitRulesName
	 * 
	 * @return the PmntSplitRulesName
	 */
	@Column(name = "PMNT_SPLIT_RLS_NM")
	public String getPmntSplitRulesName() {
		return PmntSplitRulesName;
	}

	/**
	 * SETTER for PmntSplitRulesName
	 * 
	 * @param pmntSplitRulesName
	 *            the PmntSplitRulesName to set
	 */
	public void setPmntSplitRulesName(String pmntSplitRulesName) {
		PmntSplitRulesName = pmntSplitRulesName;
	}

	/**
	 * GETTER for stateCd
	 * 
	 * @return the stateCd
	 */
	@Column(name = "ST_CD")
	public String getStateCd() {
		return stateCd;
	}

	/**
	 * SETTER for stateCd
	 * 
	 * @param stateCd
	 *            the stateCd to set
	 */
	public void setStateCd(String stateCd) {
		this.stateCd = stateCd;
	}

	/**
	 * GETTER for lifeLineCd
	 * 
	 * @return the lifeLineCd
	 */
	@Column(name = "LIFE_LINE_IND")
	public String getLifeLineCd() {
		return lifeLineCd;
	}

	/**
	 * SETTER for lifeLineCd
	 * 
	 * @param lifeLineCd
	 *            the lifeLineCd to set
	 */
	public void setLifeLineCd(String lifeLineCd) {
		this.lifeLineCd = lifeLineCd;
	}

	/**
	 * GETTER for rulesInfoText
	 * 
	 * @return the rulesInfoText
	 */
	@Column(name = "RLS_INFO_TXT")
	public String getRulesInfoText() {
		return rulesInfoText;
	}

	/**
	 * SETTER for rulesInfoText
	 * 
	 * @param rulesInfoText
	 *            the rulesInfoText to set
	 */
	public void setRulesInfoText(String rulesInfoText) {
		this.rulesInfoText = rulesInfoText;
	}
}
