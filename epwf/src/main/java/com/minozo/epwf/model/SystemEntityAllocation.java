/*
 * Maps one row of SYS_ENT_ALLC: an entity code and an allocated amount, optionally linked to a
 * Payment through PAYMENT_ID. The JPA annotations sit on the getters, so the provider reads and
 * writes state through these getters and setters rather than through the fields directly. The id
 * is taken from a database sequence when the row is inserted.
 */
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

@Entity
@Table(name = "SYS_ENT_ALLC")
@SequenceGenerator(name = "SYS_ENT_ALLC_ID_SEQ", sequenceName = "SYS_ENT_ALLC_ID_SEQ", allocationSize = 1)
public class SystemEntityAllocation extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long systemEntityAllocationId;
	private String entityCd;
	private Double allocationAmt;
	private Payment payment;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SYS_ENT_ALLC_ID_SEQ")
	@Column(name = "SYS_ENT_ALLC_ID")
	public Long getSystemEntityAllocationId() {
		return systemEntityAllocationId;
	}

	public void setSystemEntityAllocationId(Long systemEntityAllocationId) {
		this.systemEntityAllocationId = systemEntityAllocationId;
	}

	/**
	 * nullable = false is declared only in the mapping; the setters for entity code and amount do
	 * no checking of their own, so a null is not rejected by this class.
	 */
	@Column(name = "ENT_CD", nullable = false, insertable = true, updatable = true)
	public String getEntityCd() {
		return entityCd;
	}

	public void setEntityCd(String entityCd) {
		this.entityCd = entityCd;
	}

	@Column(name = "ALLC_AMT", nullable = false, insertable = true, updatable = true)
	public Double getAllocationAmt() {
		return allocationAmt;
	}

	public void setAllocationAmt(Double allocationAmt) {
		this.allocationAmt = allocationAmt;
	}

	/**
	 * Persisting, merging or refreshing an allocation applies the same operation to its payment;
	 * removing one leaves the payment in place. PAYMENT_ID may be null, so an allocation can exist
	 * without one.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "PAYMENT_ID", nullable = true, insertable = true, updatable = true)
	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	/**
	 * Prints only the id, entity code and amount, so printing an allocation never reads its
	 * payment.
	 */
	@Override

	public String toString() {

		return "SystemEntityAllocation [" + "systemEntityAllocationId=" + systemEntityAllocationId + ", entityCd="
				+ entityCd + ", allocationAmt=" + allocationAmt + "]";
	}

}
