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
 * The generator is declared on the class. With allocationSize=1, each insert draws exactly one
 * value from ENTITY_ALLOCATION_SEQ.
 */
@Entity
@Table(name = "ENTITY_ALLOCATION")
@SequenceGenerator(name="ENTITY_ALLOCATION_SEQ",sequenceName="ENTITY_ALLOCATION_SEQ",allocationSize=1)
public class EntityAllocation extends CommonPersistable implements Serializable{
	private static final long serialVersionUID = 1L;
	private Long entityAllocationId;
	private String entityCd;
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
	 * Cascade ALL on a many-to-one propagates persist, merge and remove to the Payment. Removing
	 * one allocation removes its payment as well, even when other allocations still point at it.
	 */
	@ManyToOne(cascade = CascadeType.ALL)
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
	 * Equality rests on the id alone, so two unsaved instances cannot be compared. A null id on
	 * the argument throws NullPointerException.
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

		return ea.getEntityAllocationId().equals(this.entityAllocationId);
	}
}
