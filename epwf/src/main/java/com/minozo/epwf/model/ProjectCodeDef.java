/*
 * Maps one row of PROJECT_CODE_DEF to a JPA entity whose identity is the six-part embedded key in
 * ProjectCodeDefPK, with the remaining columns held as plain properties. Every mapping annotation
 * sits on a getter, so the persistence provider reads and writes state through the getter and
 * setter pairs rather than the fields. The class adds no behaviour beyond storage and a partial
 * toString.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * ProjectCodeDef - Project Code Definition persistent class.
 */

@Entity
@Table(name="PROJECT_CODE_DEF")
public class ProjectCodeDef extends CommonPersistable implements Serializable {	
	
	/**
	 * Embedded composite key whose six codes together identify the row; nothing here generates it,
	 * so it must be set before the entity is persisted.
	 */
	private ProjectCodeDefPK projectCodeDefPK;
	private String projectCode;
	private String projectDsc;	
	private Date effectiveDt;
	private Date endDate;
	private String destApplicationCd;	
	private String pmtVendorCd;	
	private String walletVendorCd;	
	private String merchantId;	
	private String companyId;	
	private String siteCode;	
	private java.lang.String regionCd;	
	
	@EmbeddedId
	public ProjectCodeDefPK getProjectCodeDefPK() {
		return projectCodeDefPK;
	}
	public void setProjectCodeDefPK(ProjectCodeDefPK projectCodeDefPK) {
		this.projectCodeDefPK = projectCodeDefPK;
	}
	
	/**
	 * Declared non-null, like EFFECTIVE_DT and REGION_CD; every other non-key column here accepts
	 * null.
	 */
	@Column(name="PROJECT_CD", nullable=false, insertable=true, updatable=true)
	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	
	@Column(name="PROJECT_DSC", nullable=true, insertable=true, updatable=true)
	public String getProjectDsc() {
		return projectDsc;
	}
	public void setProjectDsc(String projectDsc) {
		this.projectDsc = projectDsc;
	}
	
	@Column(name="EFFECTIVE_DT", nullable=false, insertable=true, updatable=true)
	public Date getEffectiveDt() {
		return effectiveDt;
	}
	public void setEffectiveDt(Date effectiveDt) {
		this.effectiveDt = effectiveDt;
	}
	
	/**
	 * END_DT may be null while EFFECTIVE_DT may not, so a row can carry a start date with no end
	 * date.
	 */
	@Column(name="END_DT", nullable=true, insertable=true, updatable=true)
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	@Column(name="MERCHANT_ID", nullable=true, insertable=true, updatable=true)
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
	@Column(name="COMPANY_ID", nullable=true, insertable=true, updatable=true)
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	@Column(name="DESTINATION_APPLICATION_CD", nullable=true, insertable=true, updatable=true)
	public String getDestApplicationCd() {
		return destApplicationCd;
	}
	public void setDestApplicationCd(String destApplicationCd) {
		this.destApplicationCd = destApplicationCd;
	}
	
	@Column(name="PAYMENT_VENDOR_CD", nullable=true, insertable=true, updatable=true)
	public String getPmtVendorCd() {
		return pmtVendorCd;
	}
	public void setPmtVendorCd(String pmtVendorCd) {
		this.pmtVendorCd = pmtVendorCd;
	}
	
	@Column(name="WALLET_VENDOR_CD", nullable=true, insertable=true, updatable=true)
	public String getWalletVendorCd() {
		return walletVendorCd;
	}
	public void setWalletVendorCd(String walletVendorCd) {
		this.walletVendorCd = walletVendorCd;
	}
	
	@Column(name="SITE_CD", nullable=true, insertable=true, updatable=true)
	public String getSiteCode() {
		return siteCode;
	}
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	
	/**
	 * Declared as java.lang.String, the same type as the other String properties; the column is
	 * non-null.
	 */
	@Column(name="REGION_CD", nullable=false, insertable=true, updatable=true)
	public java.lang.String getRegionCd() {
		return regionCd;
	}
	public void setRegionCd(java.lang.String regionCd) {
		this.regionCd = regionCd;
	}	

	/**
	 * Prints the key through ProjectCodeDefPK.toString, plus code, description, both dates and
	 * site code. The vendor, merchant, company, region and destination application codes are left
	 * out, and null values print as "null".
	 */
	public String toString() {       
        StringBuffer buffer = new StringBuffer();
        buffer.append("ProjectCodeDef[");
        buffer.append(" projectCodeDefPK = ").append(projectCodeDefPK);
        buffer.append(" projectCode = ").append(projectCode);
        buffer.append(" projectDsc = ").append(projectDsc);
        buffer.append(" effectiveDt = ").append(effectiveDt);
        buffer.append(" endDate = ").append(endDate);
        buffer.append(" siteCode = ").append(siteCode);
        buffer.append("]");
        return buffer.toString();
    } 
}
