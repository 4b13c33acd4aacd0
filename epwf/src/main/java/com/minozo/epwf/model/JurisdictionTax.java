package com.minozo.epwf.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Maps JURISDICTION_TAX, where each row holds one jurisdiction's tax figures: base value and
 * amounts, jurisdiction id and type, tax type and id, rate, and distribution and financial codes.
 * Every row points through TAX_EVALUATION_ID to exactly one TaxEvaluationRequest, many rows to one
 * request, and the key comes from JURISDICTION_TAX_SEQ one value per insert. All mapping
 * annotations sit on getters, so the provider works through these accessors. toString gives a
 * one-line summary of most scalar fields.
 */
@Entity
@Table(name = "JURISDICTION_TAX")
public class JurisdictionTax extends CommonPersistable implements
		Serializable
		{
	
	/**
	 * Fixed serial version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6651523745701463901L;
	public static final String JURISDICTION_TAX_SEQ = "JURISDICTION_TAX_SEQ";	
	private Long jurisdictionTaxId;
	/**
	 * TAX_BASE_VAL is a nullable string column, unlike the three base amounts below, which are
	 * declared non-null Doubles.
	 */
	private String taxBaseVal;
	private Double taxBaseAmt;
	private Double taxBaseDistributionAmt;
	private Double taxBaseNetAmt;	
	private String taxJurisdictionId;
	private String taxJurisdictionTyp;
	private String taxTyp;
	/**
	 * TAX_ID is a plain nullable number, not a link to another entity.
	 */
	private Long taxId;
	private String taxAccrualInd;
	private Long taxBaseTierCd;
	private String jurisdictionPhraseTxt;
	private String taxDistributionCd;
	private String taxFinancialMainCd;
	private String taxFinancialSubCd;
	/**
	 * The rate is stored exactly as set, with no rounding or range check in this class.
	 */
	private Double taxRate;
	private TaxEvaluationRequest taxEvaluation;
	
	/**
	 * allocationSize=1 makes each insert fetch its own sequence value, so the id is filled in by
	 * the provider at persist time.
	 */
	@Id
	@SequenceGenerator(name = JURISDICTION_TAX_SEQ, sequenceName = JURISDICTION_TAX_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = JURISDICTION_TAX_SEQ)
	@Column(name = "JURISDICTION_TAX_ID")
	public Long getJurisdictionTaxId() {
		return jurisdictionTaxId;
	}
	public void setJurisdictionTaxId(Long jurisdictionTaxId) {
		this.jurisdictionTaxId = jurisdictionTaxId;
	}
	
	@Column(name = "TAX_BASE_VAL", nullable = true, insertable = true, updatable = true)
	public String getTaxBaseVal() {
		return taxBaseVal;
	}
	public void setTaxBaseVal(String taxBaseVal) {
		this.taxBaseVal = taxBaseVal;
	}
	
	@Column(name = "TAX_BASE_AMT", nullable = false, insertable = true, updatable = true)
	public Double getTaxBaseAmt() {
		return taxBaseAmt;
	}
	public void setTaxBaseAmt(Double taxBaseAmt) {
		this.taxBaseAmt = taxBaseAmt;
	}
	
	@Column(name = "TAX_BASE_DISTRIBUTION_AMT", nullable = false, insertable = true, updatable = true)
	public Double getTaxBaseDistributionAmt() {
		return taxBaseDistributionAmt;
	}
	public void setTaxBaseDistributionAmt(Double taxBaseDistributionAmt) {
		this.taxBaseDistributionAmt = taxBaseDistributionAmt;
	}
	
	@Column(name = "TAX_BASE_NET_AMT", nullable = false, insertable = true, updatable = true)
	public Double getTaxBaseNetAmt() {
		return taxBaseNetAmt;
	}
	public void setTaxBaseNetAmt(Double taxBaseNetAmt) {
		this.taxBaseNetAmt = taxBaseNetAmt;
	}
	
	@Column(name = "TAX_JURISDICTION_ID", nullable = false, insertable = true, updatable = true)
	public String getTaxJurisdictionId() {
		return taxJurisdictionId;
	}
	public void setTaxJurisdictionId(String taxJurisdictionId) {
		this.taxJurisdictionId = taxJurisdictionId;
	}
	
	@Column(name = "TAX_JURISDICTION_TYP", nullable = false, insertable = true, updatable = true)
	public String getTaxJurisdictionTyp() {
		return taxJurisdictionTyp;
	}
	public void setTaxJurisdictionTyp(String taxJurisdictionTyp) {
		this.taxJurisdictionTyp = taxJurisdictionTyp;
	}
	
	@Column(name = "TAX_TYP", nullable = false, insertable = true, updatable = true)
	public String getTaxTyp() {
		return taxTyp;
	}
	public void setTaxTyp(String taxTyp) {
		this.taxTyp = taxTyp;
	}
	
	@Column(name = "TAX_ID", nullable = true, insertable = true, updatable = true)
	public Long getTaxId() {
		return taxId;
	}
	public void setTaxId(Long taxId) {
		this.taxId = taxId;
	}
	
	/**
	 * TAX_ACCRUAL_IND, TAX_BASE_TIER_CD and JURISDICTION_PHRASE_TXT are nullable, while the code
	 * columns after them are declared non-null.
	 */
	@Column(name = "TAX_ACCRUAL_IND", nullable = true, insertable = true, updatable = true)
	public String getTaxAccrualInd() {
		return taxAccrualInd;
	}
	public void setTaxAccrualInd(String taxAccrualInd) {
		this.taxAccrualInd = taxAccrualInd;
	}
	
	@Column(name = "TAX_BASE_TIER_CD", nullable = true, insertable = true, updatable = true)
	public Long getTaxBaseTierCd() {
		return taxBaseTierCd;
	}
	public void setTaxBaseTierCd(Long taxBaseTierCd) {
		this.taxBaseTierCd = taxBaseTierCd;
	}
	
	@Column(name = "JURISDICTION_PHRASE_TXT", nullable = true, insertable = true, updatable = true)
	public String getJurisdictionPhraseTxt() {
		return jurisdictionPhraseTxt;
	}
	public void setJurisdictionPhraseTxt(String jurisdictionPhraseTxt) {
		this.jurisdictionPhraseTxt = jurisdictionPhraseTxt;
	}
	
	/**
	 * This and the two financial codes below are declared non-null, so all three must be set
	 * before the row is saved.
	 */
	@Column(name = "TAX_DISTRIBUTION_CD", nullable = false, insertable = true, updatable = true)
	public String getTaxDistributionCd() {
		return taxDistributionCd;
	}
	public void setTaxDistributionCd(String taxDistributionCd) {
		this.taxDistributionCd = taxDistributionCd;
	}
	
	@Column(name = "TAX_FINANCIAL_MAIN_CD", nullable = false, insertable = true, updatable = true)
	public String getTaxFinancialMainCd() {
		return taxFinancialMainCd;
	}
	public void setTaxFinancialMainCd(String taxFinancialMainCd) {
		this.taxFinancialMainCd = taxFinancialMainCd;
	}
	
	@Column(name = "TAX_FINANCIAL_SUB_CD", nullable = false, insertable = true, updatable = true)
	public String getTaxFinancialSubCd() {
		return taxFinancialSubCd;
	}
	public void setTaxFinancialSubCd(String taxFinancialSubCd) {
		this.taxFinancialSubCd = taxFinancialSubCd;
	}
	
	@Column(name = "TAX_RATE", nullable = false, insertable = true, updatable = true)
	public Double getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}
	
	/**
	 * Persist, merge and refresh go on from this row to its TaxEvaluationRequest. Remove does
	 * not, so other rows may still reference the request.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "TAX_EVALUATION_ID", nullable = false, insertable = true, updatable = true)
	public TaxEvaluationRequest getTaxEvaluation() {
		// A @ManyToOne with no fetch setting loads eagerly by JPA default, so reading a tax row
		// also fetches its request; the non-null join column means a row cannot be saved without
		// one.
		return taxEvaluation;
	}
	/**
	 * Rows given the same request instance end up with the same TAX_EVALUATION_ID.
	 */
	public void setTaxEvaluation(TaxEvaluationRequest taxEvaluation) {
		this.taxEvaluation = taxEvaluation;
	}
	
	@Override
	public String toString() {
		// Leaves out taxEvaluation, taxRate and the distribution and financial codes, so printing
		// never touches the request; a row with id 7 and no phrase starts JurisdictionTax
		// [jurisdictionTaxId=7, jurisdictionPhraseTxt=null.
		return new StringBuilder("JurisdictionTax [jurisdictionTaxId=").append(
				jurisdictionTaxId).append(", jurisdictionPhraseTxt=").append(
				jurisdictionPhraseTxt).append(", taxAccrualInd=").append(
				taxAccrualInd).append(", taxBaseAmt=").append(taxBaseAmt)
				.append(", taxBaseDistributionAmt=").append(taxBaseDistributionAmt)
				.append(", taxBaseNetAmt=").append(taxBaseNetAmt)
				.append(", taxBaseTierCd=").append(taxBaseTierCd).append(
						", taxBaseVal=").append(taxBaseVal).append(", taxId=")
				.append(taxId).append(", taxJurisdictionId=").append(
						taxJurisdictionId).append(", taxJurisdictionTyp=")
				.append(taxJurisdictionTyp).append(", taxTyp=").append(taxTyp)
				.append("]").toString();
	}
	
}
