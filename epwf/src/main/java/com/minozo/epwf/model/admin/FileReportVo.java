/*
 * Summarizes one batch file with a plain getter and setter for each field: its transaction id,
 * file name, billing system name, payment count, total amount, creation timestamp, processing
 * status and vendor code.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.sql.Timestamp;

public class FileReportVo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/** Batch Trans Id */
	private Long  batchTransId; ;	
	/** File Name */
	private String  fileName;
	/** Billing System Name */
	private String  billingSysName;
	/** Total Number of Payments in File */
	private Long noOfRecs;
	/** Amount of funds in File */
	private Double   amount;
	/** File Creation Date */ 
	private Timestamp  creationDate;
	/** Processed Status of File */
	private String  batchStatus;
	/** Vendor Code */
	private String  vendorCd;
	
	public Long getBatchTransId() {
		return batchTransId;
	}
	public void setBatchTransId(Long batchTransId) {
		this.batchTransId = batchTransId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getBillingSysName() {
		return billingSysName;
	}
	public void setBillingSysName(String billingSysName) {
		this.billingSysName = billingSysName;
	}
	/**
	 * The boxed Long and Double fields stay null until set, so unset counts or amounts read as
	 * null, not 0.
	 */
	public Long getNoOfRecs() {
		return noOfRecs;
	}
	public void setNoOfRecs(Long noOfRecs) {
		this.noOfRecs = noOfRecs;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	/**
	 * Returns the stored Timestamp itself; since java.sql.Timestamp is mutable, changing the
	 * returned object changes this record too.
	 */
	public Timestamp getCreationDate() {
		return creationDate;
	}
	/**
	 * Keeps the caller's Timestamp reference without copying it.
	 */
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}
	public String getBatchStatus() {
		return batchStatus;
	}
	public void setBatchStatus(String batchStatus) {
		this.batchStatus = batchStatus;
	}
	public String getVendorCd() {
		return vendorCd;
	}
	public void setVendorCd(String vendorCd) {
		this.vendorCd = vendorCd;
	}
	
}
