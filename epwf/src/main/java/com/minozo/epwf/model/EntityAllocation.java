/*
 * Maps one row of ENTITY_ALLOCATION, tying an entity code, an amount and a serial number to a
 * required Payment through PAYMENT_ID. Annotations sit on the getters, so JPA uses property
 * access, and ids come from ENTITY_ALLOCATION_SEQ, declared at class level, one value per insert.
 * Equality is by id alone.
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
@Table(name = "ENTITY_ALLOCATION")
@SequenceGenerator(name="ENTITY_ALLOCATION_SEQ",sequenceName="ENTITY_ALLOCATION_SEQ",allocationSize=1)
public class EntityAllocation extends CommonPersistable implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, null until the sequence assigns it on persist; equals depends on that null
	 * state.
	 */
	private Long entityAllocationId;
	private String entityCd;
	/**
	 * Nullable column and boxed Double, so an allocation may be stored with no amount at all.
	 */
	private Double allocationAmt;
	private Long serialNo;
	private Payment payment;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ENTITY_ALLOCATION_SEQ")
	@Column(name = "ENTITY_ALLOCATION_ID")
	public Long getEntityAllocationId() {
		return entityAllocationId;
	}
	public void setEntityAllocationId(Long entityAllocationId) {
		this.entityAllocationId = entityAllocationId;
	}

	@Column(name = "ENTITY_CD", nullable = true, insertable = true, updatable = true)
	public String getEntityCd() {
		return entityCd;
	}
	public void setEntityCd(String entityCd) {
		this.entityCd = entityCd;
	}

	@Column(name = "ENTITY_ALLOCATION_AMT", nullable = true, insertable = true, updatable = true)
	public Double getAllocationAmt() {
		return allocationAmt;
	}
	public void setAllocationAmt(Double allocationAmt) {
		this.allocationAmt = allocationAmt;
	}

	/**
	 * Cascade on this many-to-one propagates persist, merge and refresh to the Payment. Removing
	 * one allocation leaves its payment in place, since other allocations may still point at it.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Payment getPayment() {
		return payment;
	}
	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	@Column(name = "SERIAL_NO", nullable = true, insertable = true, updatable = true)
	public Long getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(Long serialNo) {
		this.serialNo = serialNo;
	}
	/**
	 * Equality rests on the id alone, so an unsaved instance with a null id equals only
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EntityAllocation))
			return false;
		EntityAllocation ea = (EntityAllocation) obj;

		// Example: two loaded allocations with id 42 are equal even if their entityCd or
		// allocationAmt differ, because no other field is compared; an instance of a subclass with
		// id 42 also passes the instanceof check and compares equal.
		return this.entityAllocationId != null && this.entityAllocationId.equals(ea.getEntityAllocationId());
	}
}
