/*
 * JPA entity mapping one row of SPAY_SITE_REF. A row holds a site's id, instance id, payee code,
 * auth username and password, collector id and group, URL, project code, convFee, an effective
 * start and end date, and RULE_APPLIED_IND. Mapping is through the annotated getters, and the key
 * comes from a database sequence at persist. Unlike Settlement and StageActivity, it does not
 * extend CommonPersistable, so it carries only the columns declared here, and its setters do no
 * checking.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "SPAY_SITE_REF")
public class SpaySiteRef implements Serializable {

	/**
	 * This one public constant serves as both the generator name and the database sequence name on
	 * getSiteRefId, so both change together through this value. Because it is public, other code
	 * can refer to the same name.
	 */
	public static final String SPAY_SITE_REF_SEQ = "SPAY_SITE_REF_ID_SEQ";
	
	private static final long serialVersionUID = 1L;
	private Long siteRefId;
	private String siteId;
	private String siteAuthUser;
	private String siteAuthPass;
	private String siteCollectorId;
	private String siteCollectorGroup;
	private String siteInstanceId;
	private String sitePayeeCode;
	private String siteURL;
	private String projectCode;
	private String convFee;
	private Date effectiveStartDate;
	private Date effectiveEndDate;
	private String ruleAppliedInd;
	
	public SpaySiteRef() {
		super();
	}
	
	/**
	 * The generator is declared on the id getter rather than on the class. With allocationSize =
	 * 1, each insert takes one value from the sequence.
	 */
	@Id
	@SequenceGenerator(name = SPAY_SITE_REF_SEQ, sequenceName = SPAY_SITE_REF_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = SPAY_SITE_REF_SEQ)
	@Column(name = "SITE_REF_ID")
	public Long getSiteRefId() {
		return siteRefId;
	}
	public void setSiteRefId(Long siteRefId) {
		this.siteRefId = siteRefId;
	}
	
	/**
	 * nullable = false, here and on most columns below, marks the column NOT NULL for schema
	 * generation. The setters accept null, so a missing value only shows up when the database or
	 * provider refuses the insert or update.
	 */
	@Column(name = "SITE_ID", nullable = false, insertable = true, updatable = true)
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	@Column(name = "SITE_INSTANCE_ID", nullable = false, insertable = true, updatable = true)
	public String getSiteInstanceId() {
		return siteInstanceId;
	}
	public void setSiteInstanceId(String siteInstanceId) {
		this.siteInstanceId = siteInstanceId;
	}
	
	@Column(name = "SITE_PAYEE_CODE", nullable = false, insertable = true, updatable = true)
	public String getSitePayeeCode() {
		return sitePayeeCode;
	}
	public void setSitePayeeCode(String sitePayeeCode) {
		this.sitePayeeCode = sitePayeeCode;
	}
	
	@Column(name = "SITE_AUTH_USERNAME", nullable = false, insertable = true, updatable = true)
	public String getSiteAuthUser() {
		return siteAuthUser;
	}
	public void setSiteAuthUser(String siteAuthUser) {
		this.siteAuthUser = siteAuthUser;
	}
	
	@Column(name = "SITE_AUTH_PASSWORD", nullable = false, insertable = true, updatable = true)
	public String getSiteAuthPass() {
		return siteAuthPass;
	}
	public void setSiteAuthPass(String siteAuthPass) {
		this.siteAuthPass = siteAuthPass;
	}
	
	@Column(name = "SITE_COLLECTOR_ID", nullable = false, insertable = true, updatable = true)
	public String getSiteCollectorId() {
		return siteCollectorId;
	}
	public void setSiteCollectorId(String siteCollectorId) {
		this.siteCollectorId = siteCollectorId;
	}
	
	@Column(name = "SITE_COLLECTOR_GROUP", nullable = false, insertable = true, updatable = true)
	public String getSiteCollectorGroup() {
		return siteCollectorGroup;
	}
	public void setSiteCollectorGroup(String siteCollectorGroup) {
		this.siteCollectorGroup = siteCollectorGroup;
	}
	
	@Column(name = "SITE_URL", nullable = false, insertable = true, updatable = true)
	public String getSiteURL() {
		return siteURL;
	}
	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}
	
	@Column(name = "PROJECT_CD", nullable = false, insertable = true, updatable = true)
	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	
	/**
	 * convFee is held as a String, so any numeric use must parse it and handle text that is not a
	 * number.
	 */
	@Column(name = "CONV_FEE", nullable = false, insertable = true, updatable = true)
	public String getConvFee() {
		return convFee;
	}
	public void setConvFee(String convFee) {
		this.convFee = convFee;
	}
	
	@Column(name = "EFFECTIVE_START_DT", nullable = false, insertable = true, updatable = true)
	public Date getEffectiveStartDate() {
		return effectiveStartDate;
	}
	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}
	
	/**
	 * effectiveEndDate is the only nullable column besides the key. The entity never compares it
	 * with effectiveStartDate or the current date, so any range check is left to callers. Both
	 * date getters return the stored mutable Date reference.
	 */
	@Column(name = "EFFECTIVE_END_DT", nullable = true, insertable = true, updatable = true)
	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}
	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}
	
	@Column(name = "RULE_APPLIED_IND", nullable = false, insertable = true, updatable = true)
	public String getRuleAppliedInd() {
		return ruleAppliedInd;
	}
	public void setRuleAppliedInd(String ruleAppliedInd) {
		this.ruleAppliedInd = ruleAppliedInd;
	}
	
}
