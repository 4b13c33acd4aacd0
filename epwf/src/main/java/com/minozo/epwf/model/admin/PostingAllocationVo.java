/*
 * Records how a payment's total amount is posted to one billing application account, with status
 * codes, a status message and audit fields, all as plain getters and setters. It does not
 * implement Serializable, so writing an instance with Java serialization fails with a
 * NotSerializableException.
 */
package com.minozo.epwf.model.admin;

import java.sql.Timestamp;

public class PostingAllocationVo
{	

	private Long postAllocID;
	
		private Long paymentID;
	
	private String billApplAcntID;
	
	private String billApplCd;
	
	/**
	 * A boxed Double that is null until set, so unboxing it for arithmetic before then throws a
	 * NullPointerException.
	 */
	private Double totalAmt;
	
	private String postStatusCd;
	
	private String postStatusMsgTxt;
	
	/**
	 * The created and updated user names and dates are ordinary fields. Nothing here fills them in
	 * or refreshes lastUpdateDate when another field changes, so the caller must set them.
	 */
	private String createdBy;
	
	private String lastUpdatedBy;
	
	private Timestamp creationDate;
	
	private Timestamp lastUpdateDate;


	public Long getPostAllocID() {
		return postAllocID;
	}

	public void setPostAllocID(Long postAllocID) {
		this.postAllocID = postAllocID;
	}

	public Long getPaymentID() {
		return paymentID;
	}

	public void setPaymentID(Long paymentID) {
		this.paymentID = paymentID;
	}

	public String getBillApplAcntID() {
		return billApplAcntID;
	}

	public void setBillApplAcntID(String billApplAcntID) {
		this.billApplAcntID = billApplAcntID;
	}

	public String getBillApplCd() {
		return billApplCd;
	}

	public void setBillApplCd(String billApplCd) {
		this.billApplCd = billApplCd;
	}

	public Double getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(Double totalAmt) {
		this.totalAmt = totalAmt;
	}

	public String getPostStatusCd() {
		return postStatusCd;
	}

	public void setPostStatusCd(String postStatusCd) {
		this.postStatusCd = postStatusCd;
	}

	public String getPostStatusMsgTxt() {
		return postStatusMsgTxt;
	}

	public void setPostStatusMsgTxt(String postStatusMsgTxt) {
		this.postStatusMsgTxt = postStatusMsgTxt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Timestamp getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Timestamp lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	
}
