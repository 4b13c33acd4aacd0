/*
 * Maps a BATCH_TRANSACTION row to a JPA entity with property access, holding the batch's counts,
 * amounts, status codes and delivery times, each as a nullable column. Its key comes from a
 * sequence. The other two entities store the same column name, BATCH_TRANSACTION_ID, as a plain
 * Long. The only association is a lazily loaded set of BatchMemebership rows that point back at
 * this batch, and every entity operation cascades to that set.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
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
@Table(name="BATCH_TRANSACTION")
@SequenceGenerator(name="BATCH_TRANSACTION_ID_SEQ", sequenceName="BATCH_TRANSACTION_SEQ", allocationSize=1)
public class BatchTransaction extends CommonPersistable implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long batchTransactionId;
	private Long batchTransactionSeqNo;
	private String batchTransactionTyp;
	private String batchFileNm;
	private Long batchRecordCnt;
	private Double aggregatedTransactionAmt;
	private String batchStatusCd;
	private String sourceApplicationCd;
	private String destinationApplicationCd;
	private Timestamp batchDeliveryDttm;
	private Timestamp receiptDeliveryDttm;
	private String vendorCd;
	/**
	 * The set starts empty rather than null, so a new batch can take memberships at once. Because
	 * it is a HashSet, duplicate detection depends on BatchMemebership's equals and hashCode.
	 */
	private Set<BatchMemebership> batchMemberships = new HashSet<BatchMemebership>();
	
	

	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="BATCH_TRANSACTION_ID_SEQ")
	@Column(name="BATCH_TRANSACTION_ID")
	public Long getBatchTransactionId() {
		return batchTransactionId;
	}

	public void setBatchTransactionId(Long batchTransactionId) {
		this.batchTransactionId = batchTransactionId;
	}

	@Column(name="BATCH_TRANSACTION_TYP", nullable=true, insertable=true, updatable=true)
	public String getBatchTransactionTyp() {
		return batchTransactionTyp;
	}

	public void setBatchTransactionTyp(String batchTransactionTyp) {
		this.batchTransactionTyp = batchTransactionTyp;
	}

	@Column(name="BATCH_FILE_NM", nullable=true, insertable=true, updatable=true)
	public String getBatchFileNm() {
		return batchFileNm;
	}

	public void setBatchFileNm(String batchFileNm) {
		this.batchFileNm = batchFileNm;
	}

	@Column(name="BATCH_RECORD_CNT", nullable=true, insertable=true, updatable=true)
	public Long getBatchRecordCnt() {
		return batchRecordCnt;
	}

	public void setBatchRecordCnt(Long batchRecordCnt) {
		this.batchRecordCnt = batchRecordCnt;
	}
	
	@Column(name="AGGREGATED_TRANSACTION_AMT", nullable=true, insertable=true, updatable=true)
	public Double getAggregatedTransactionAmt() {
		return aggregatedTransactionAmt;
	}

	public void setAggregatedTransactionAmt(Double aggregatedTransactionAmt) {
		this.aggregatedTransactionAmt = aggregatedTransactionAmt;
	}
	@Column(name="BATCH_TRANSACTION_SEQ_NO", nullable=true, insertable=true, updatable=true)
	public Long getBatchTransactionSeqNo() {
		return batchTransactionSeqNo;
	}

	public void setBatchTransactionSeqNo(Long batchTransactionSeqNo) {
		this.batchTransactionSeqNo = batchTransactionSeqNo;
	}
	@Column(name="BATCH_STATUS_CD", nullable=true, insertable=true, updatable=true)
	public String getBatchStatusCd() {
		return batchStatusCd;
	}

	public void setBatchStatusCd(String batchStatusCd) {
		this.batchStatusCd = batchStatusCd;
	}

	@Column(name="SOURCE_APPLICATION_CD", nullable=true, insertable=true, updatable=true)
	public String getSourceApplicationCd() {
		return sourceApplicationCd;
	}

	public void setSourceApplicationCd(String sourceApplicationCd) {
		this.sourceApplicationCd = sourceApplicationCd;
	}
	@Column(name="DESTINATION_APPLICATION_CD", nullable=true, insertable=true, updatable=true)
	public String getDestinationApplicationCd() {
		return destinationApplicationCd;
	}

	public void setDestinationApplicationCd(String destinationApplicationCd) {
		this.destinationApplicationCd = destinationApplicationCd;
	}
	@Column(name="BATCH_DELIVERY_DTTM", nullable=true, insertable=true, updatable=true)
	public Timestamp getBatchDeliveryDttm() {
		return batchDeliveryDttm;
	}

	public void setBatchDeliveryDttm(Timestamp batchDeliveryDttm) {
		this.batchDeliveryDttm = batchDeliveryDttm;
	}
	
	/**
	 * The property is receiptDeliveryDttm but the column is BATCH_RECEIPT_DTTM, so JPQL and native
	 * SQL use different names.
	 */
	@Column(name="BATCH_RECEIPT_DTTM", nullable=true, insertable=true, updatable=true)
	public Timestamp getReceiptDeliveryDttm() {
		return receiptDeliveryDttm;
	}

	public void setReceiptDeliveryDttm(Timestamp receiptDeliveryDttm) {
		this.receiptDeliveryDttm = receiptDeliveryDttm;
	}
	@Column(name="VENDOR_CD", nullable=true, insertable=true, updatable=true)
	public String getVendorCd() {
		return vendorCd;
	}

	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}

	
	/**
	 * mappedBy makes BatchMemebership.batchTransaction the owning side: adding a membership to
	 * this set alone writes no foreign key, and the membership's own field must also be set.
	 * CascadeType.ALL means persisting, merging or removing a batch does the same to its
	 * memberships. LAZY loading means the set is fetched on first access, which needs an open
	 * persistence context.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="batchTransaction")
	public Set<BatchMemebership> getBatchMemberships() {
		return batchMemberships;
	}

	/**
	 * The setter swaps in the given set reference, so a null argument leaves the entity with no
	 * set and later calls on the getter's result would fail.
	 */
	public void setBatchMemberships(Set<BatchMemebership> batchMemberships) {
		this.batchMemberships = batchMemberships;
	}

}
