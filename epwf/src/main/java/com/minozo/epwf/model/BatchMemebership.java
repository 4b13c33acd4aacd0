/*
 * Links one payment to one batch transaction as a row of BATCH_MEMBERSHIP, with its own
 * sequence-generated id. The payment is stored only as its id number, while the batch transaction
 * is a mapped entity reference, so many memberships can point at one BatchTransaction.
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

/**
 * With allocationSize = 1 the provider draws one value from BATCH_MEMBERSHIP_SEQ for each new row
 * instead of reserving a block of ids.
 */
@Entity
@Table(name = "BATCH_MEMBERSHIP")
@SequenceGenerator(name = "BATCH_MEMBERSHIP_ID_SEQ", sequenceName = "BATCH_MEMBERSHIP_SEQ", allocationSize = 1)
public class BatchMemebership extends CommonPersistable implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long batchMembershipId;
	private Long paymentId;
	private BatchTransaction batchTransaction;

	/**
	 * Stays null on a new membership until the provider assigns it from the sequence on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "BATCH_MEMBERSHIP_ID_SEQ")
	@Column(name = "BATCH_MEMBERSHIP_ID")
	public Long getBatchMembershipId() {
		return batchMembershipId;
	}

	public void setBatchMembershipId(Long batchMembershipId) {
		this.batchMembershipId = batchMembershipId;
	}

	@Column(name = "PAYMENT_ID", nullable = false, insertable = true, updatable = true)
	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * Persisting, merging or refreshing a membership does the same to its BatchTransaction;
	 * removal does not cascade, since other memberships may still point at it.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
	@JoinColumn(name = "BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public BatchTransaction getBatchTransaction() {
		return batchTransaction;
	}

	/**
	 * The join column is NOT NULL, so a transaction must be set before the membership is written.
	 */
	public void setBatchTransaction(BatchTransaction batchTransaction) {
		this.batchTransaction = batchTransaction;
	}

}
