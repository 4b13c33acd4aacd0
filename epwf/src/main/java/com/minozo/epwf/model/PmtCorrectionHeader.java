/*
 * Maps one row of PMT_CORRECTION_HEADER, the header of a payment correction that owns a set of
 * PmtCorrectionDtls rows. Because @Id sits on a getter, JPA reads and writes every column through
 * the getters and setters, so property names come from the accessor names rather than the
 * capitalised fields. Each header gets a sequence-generated key and holds a payment id plus
 * not-null correction type, reason and corrector columns. The detail rows point back to it through
 * their own foreign key.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "PMT_CORRECTION_HEADER")
public class PmtCorrectionHeader extends CommonPersistable implements Serializable {
	/**
	 * Serves as both the generator name and the database sequence name. allocationSize 1 makes
	 * each new header take exactly one sequence value at insert, with no block of values cached in
	 * memory.
	 */
	public static final String PAYMENT_CORRECTION_HDR_SEQ = "PAYMENT_CORRECTION_HDR_SEQ";
	private static final long serialVersionUID = 1L;
	private Long pmtCorrectionHeaderId;
	/**
	 * The capitalised field name has no effect on the mapping: under property access the
	 * persistent property is paymentId, taken from getPaymentId.
	 */
	private Long PaymentId;
	private String correctionType;
	private String reason;
	private String correctedBy;
	/**
	 * This is the inverse side of the link. Because mappedBy names the detail's
	 * pmtCorrectionHeader property, the foreign key is written only from each detail. Cascade ALL
	 * means persisting, merging or removing a header does the same to every detail in this set,
	 * and LAZY means the set is fetched on first access.
	 */
	private Set<PmtCorrectionDtls> PmtCorrectionDtls;
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out the detail set, so logging a header does not load the lazy collection.
		return "PmtCorrectionHeader [pmtCorrectionHeaderId="
				+ pmtCorrectionHeaderId + ", PaymentId=" + PaymentId
				+ ", correctionType=" + correctionType + ", reason=" + reason
				+ ", correctedBy=" + correctedBy + "]";
	}
	/**
	 * @return the pmtCorrectionHeaderId
	 */
	@Id
	@SequenceGenerator(name = PAYMENT_CORRECTION_HDR_SEQ, sequenceName = PAYMENT_CORRECTION_HDR_SEQ, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = PAYMENT_CORRECTION_HDR_SEQ)
	@Column(name = "PMT_CORRECTION_HEADER_ID")
	public Long getPmtCorrectionHeaderId() {
		return pmtCorrectionHeaderId;
	}
	/**
	 * @param pmtCorrectionHeaderId the pmtCorrectionHeaderId to set
	 */
	public void setPmtCorrectionHeaderId(Long pmtCorrectionHeaderId) {
		this.pmtCorrectionHeaderId = pmtCorrectionHeaderId;
	}
	/**
	 * @return the paymentId
	 */
	@Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPaymentId() {
		return PaymentId;
	}
	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(Long paymentId) {
		PaymentId = paymentId;
	}
	/**
	 * @return the correctionType
	 */
	@Column(name = "CORRECTION_TYPE", nullable = false, insertable = true, updatable = true)
	public String getCorrectionType() {
		return correctionType;
	}
	/**
	 * @param correctionType the correctionType to set
	 */
	public void setCorrectionType(String correctionType) {
		this.correctionType = correctionType;
	}
	/**
	 * @return the reason
	 */
	@Column(name = "REASON", nullable = false, insertable = true, updatable = true)
	public String getReason() {
		return reason;
	}
	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	/**
	 * @return the correctedBy
	 */
	@Column(name = "CORRECTED_BY", nullable = false, insertable = true, updatable = true)
	public String getCorrectedBy() {
		return correctedBy;
	}
	/**
	 * @param correctedBy the correctedBy to set
	 */
	public void setCorrectedBy(String correctedBy) {
		this.correctedBy = correctedBy;
	}
	/**
	 * @return the pmtCorrectionDtls
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "pmtCorrectionHeader")
	public Set<PmtCorrectionDtls> getPmtCorrectionDtls() {
		return PmtCorrectionDtls;
	}
	/**
	 * @param pmtCorrectionDtls the pmtCorrectionDtls to set
	 */
	public void setPmtCorrectionDtls(Set<PmtCorrectionDtls> pmtCorrectionDtls) {
		PmtCorrectionDtls = pmtCorrectionDtls;
	}

}
