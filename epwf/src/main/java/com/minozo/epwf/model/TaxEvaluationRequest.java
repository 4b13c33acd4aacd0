/*
 * Maps one row of TAX_EVALUATION_REQUEST, which holds a state code, a record count, an optional
 * total amount, a status and the time of evaluation, together with the JurisdictionTax rows that
 * belong to it. The payment is kept as a plain PAYMENT_ID number rather than a mapped association,
 * so loading or saving this entity never touches a Payment. Child rows follow this entity through
 * the jurisdictionTaxes collection, which cascades every entity operation to them.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TAX_EVALUATION_REQUEST")
public class TaxEvaluationRequest extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 3174570176711869113L;

	/**
	 * This one string serves as both the generator name and the database sequence name, so the
	 * annotations on the id getter and the sequence in the schema must agree on it.
	 */
	public static final String TAX_EVALUATION_REQUEST_SEQ = "TAX_EVALUATION_REQUEST_SEQ";

	private Long taxEvaluationId;

	private Long taxRecordCnt;

	private String tarCd;

	private Double totalTaxAmt;

	private String taxEvaluationStatusCd;

	private Long paymentId;

	private String stateCd;

	private Date taxEvaluationDttm;

	/**
	 * Starts as an empty set, so children can be added to a new request before it is saved without
	 * a null check.
	 */
	private Set<JurisdictionTax> jurisdictionTaxes = new HashSet<JurisdictionTax>();

	@Id
	@SequenceGenerator(name = TAX_EVALUATION_REQUEST_SEQ, sequenceName = TAX_EVALUATION_REQUEST_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = TAX_EVALUATION_REQUEST_SEQ)
	@Column(name = "TAX_EVALUATION_ID")
	public Long getTaxEvaluationId() {
		return taxEvaluationId;
	}

	public void setTaxEvaluationId(Long taxEvaluationId) {
		this.taxEvaluationId = taxEvaluationId;
	}

	@Column(name = "TAX_RECORD_CNT", nullable = false, insertable = true, updatable = true)
	public Long getTaxRecordCnt() {
		return taxRecordCnt;
	}

	public void setTaxRecordCnt(Long taxRecordCnt) {
		this.taxRecordCnt = taxRecordCnt;
	}

	@Column(name = "TAR_CD", nullable = false, insertable = true, updatable = true)
	public String getTarCd() {
		return tarCd;
	}

	public void setTarCd(String tarCd) {
		this.tarCd = tarCd;
	}

	@Column(name = "TOTAL_TAX_AMT", nullable = true, insertable = true, updatable = true)
	public Double getTotalTaxAmt() {
		return totalTaxAmt;
	}

	public void setTotalTaxAmt(Double totalTaxAmt) {
		this.totalTaxAmt = totalTaxAmt;
	}

	@Column(name = "TAX_EVALUATION_STATUS_CD", nullable = true, insertable = true, updatable = true)
	public String getTaxEvaluationStatusCd() {
		return taxEvaluationStatusCd;
	}

	public void setTaxEvaluationStatusCd(String taxEvaluationStatusCd) {
		this.taxEvaluationStatusCd = taxEvaluationStatusCd;
	}

	@Column(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	@Column(name = "STATE_CD", nullable = false, insertable = true, updatable = true)
	public String getStateCd() {
		return stateCd;
	}

	public void setStateCd(String stateCd) {
		this.stateCd = stateCd;
	}

	/**
	 * TIMESTAMP keeps both the date and the time of day. The column is required, so the value must
	 * be set before the entity is persisted.
	 */
	@Column(name = "TAX_EVALUATION_DTTM", nullable = false, insertable = true, updatable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getTaxEvaluationDttm() {
		return taxEvaluationDttm;
	}

	public void setTaxEvaluationDttm(Date taxEvaluationDttm) {
		this.taxEvaluationDttm = taxEvaluationDttm;
	}

	/**
	 * mappedBy makes JurisdictionTax.taxEvaluation the owning side, which means the foreign key is
	 * written from each child's taxEvaluation; adding a child to this set without setting that
	 * back-reference leaves the link unset. CascadeType.ALL carries persist, merge, remove,
	 * refresh and detach to every child, so removing a request also removes its jurisdiction
	 * taxes.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "taxEvaluation")
	public Set<JurisdictionTax> getJurisdictionTaxes() {
		return jurisdictionTaxes;
	}

	public void setJurisdictionTaxes(Set<JurisdictionTax> jurisdictionTaxes) {
		this.jurisdictionTaxes = jurisdictionTaxes;
	}

	@Override
	public String toString() {
		return "TaxEvaluationRequest [taxEvaluationId=" + taxEvaluationId + ", paymentId=" + paymentId + ", tarCd="
				+ tarCd + ", taxEvaluationId=" + taxEvaluationId + ", taxEvaluationStatusCd=" + taxEvaluationStatusCd
				+ ", taxRecordCnt=" + taxRecordCnt + ", totalTaxAmt=" + totalTaxAmt + "]";

	}
}
