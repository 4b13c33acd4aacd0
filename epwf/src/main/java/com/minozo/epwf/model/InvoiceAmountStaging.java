/*
 * Maps INVC_AMT_STG, one row per invoice number, with the invoice date, a billing account id,
 * several amounts, an application code, a batch transaction id and a bill cycle end date. The
 * invoice number is assigned by the caller, as no generator is declared, and must be set before
 * the row is persisted. Amounts are Double wrappers so the nullable amount columns can hold null,
 * which stays distinct from 0.0. Besides the key, only INVC_DT, APPLICATION_CD and
 * BATCH_TRANSACTION_ID are declared non-null.
 */
package com.minozo.epwf.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * This is a model class that corresponds to INVC_AMT_STG  table.
 */
@Entity
@Table(name = "INVC_AMT_STG")
public class InvoiceAmountStaging extends CommonPersistable  implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String invoiceNumber;
	private Date invoiceDate;
	/**
	 * Mapped to BILL_APPL_ACCT_ID, not to a column of the same name.
	 */
	private String ban;
	private Double currentDueAmt;	
	private Double forwardAmtDue;
	private Double totalAmtDue;
	private Double salesTax;
	/**
	 * Mapped to APPLICATION_CD here, whereas InputChannelDefPK maps its field of the same name to
	 * SOURCE_APPLICATION_CD.
	 */
	private String sourceApplicationCd;
	private Double totalPaymentAmt;
	private Double totalAdjustedAmt;	
	private Long batchTransactionId;
	private Date billCycleEndDate;

	
	/**
	 * Primary key with no generated value: persisting a second instance with the same invoice
	 * number clashes with the existing row rather than adding another.
	 */
	@Id
	@Column(name = "INVC_NO")
	public String getInvoiceNumber()
	{
		return invoiceNumber;
	}
	
	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}
	
	@Column(name = "INVC_DT", nullable = false, insertable = true, updatable = true)
	public Date getInvoiceDate()
	{
		return invoiceDate;
	}
	
	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
	}

	@Column(name = "BILL_APPL_ACCT_ID", nullable = true, insertable = true, updatable = true)
	public String getBan()
	{
		return ban;
	}
	
	public void setBan(String ban)
	{
		this.ban = ban;
	}
	
	/**
	 * Reads CURR_CHRGS_AMT; nothing in this class computes or checks one amount against another,
	 * so every total is stored exactly as given.
	 */
	@Column(name = "CURR_CHRGS_AMT", nullable = true, insertable = true, updatable = true)
	public Double getCurrentDueAmt()
	{
		return currentDueAmt;
	}
	
	public void setCurrentDueAmt(Double currentDueAmt)
	{
		this.currentDueAmt = currentDueAmt;
	}
	
	@Column(name = "FRWD_AMT_DUE", nullable = true, insertable = true, updatable = true)
	public Double getForwardAmtDue()
	{
		return forwardAmtDue;
	}
	
	public void setForwardAmtDue(Double forwardAmtDue)
	{
		this.forwardAmtDue = forwardAmtDue;
	}
	
	@Column(name = "TOT_AMT_DUE", nullable = true, insertable = true, updatable = true)
	public Double getTotalAmtDue()
	{
		return totalAmtDue;
	}
	
	public void setTotalAmtDue(Double totalAmtDue)
	{
		this.totalAmtDue = totalAmtDue;
	}
	
	@Column(name = "SALS_TAX_AMT", nullable = true, insertable = true, updatable = true)
	public Double getSalesTax()
	{
		return salesTax;
	}
	
	public void setSalesTax(Double salesTax)
	{
		this.salesTax = salesTax;
	}
	
	@Column(name = "APPLICATION_CD", nullable = false, insertable = true, updatable = true)
	public String getSourceApplicationCd()
	{
		return sourceApplicationCd;
	}
	
	public void setSourceApplicationCd(String sourceApplicationCd)
	{
		this.sourceApplicationCd = sourceApplicationCd;
	}
	
	@Column(name = "TOT_PYMNT_AMT", nullable = true, insertable = true, updatable = true)
	public Double getTotalPaymentAmt()
	{
		return totalPaymentAmt;
	}
	
	public void setTotalPaymentAmt(Double totalPaymentAmt)
	{
		this.totalPaymentAmt = totalPaymentAmt;
	}
	
	@Column(name = "TOT_ADJMT_AMT", nullable = true, insertable = true, updatable = true)
	public Double getTotalAdjustedAmt()
	{
		return totalAdjustedAmt;
	}
	
	public void setTotalAdjustedAmt(Double totalAdjustedAmt)
	{
		this.totalAdjustedAmt = totalAdjustedAmt;
	}
	
	/**
	 * Declared non-null, so every staged row must name a batch transaction.
	 */
	@Column(name = "BATCH_TRANSACTION_ID", nullable = false, insertable = true, updatable = true)
	public Long getBatchTransactionId()
	{
		return batchTransactionId;
	}
	
	public void setBatchTransactionId(Long batchTransactionId)
	{
		this.batchTransactionId = batchTransactionId;
	}
	
	@Column(name = "BILL_CYL_END_DT", nullable = true, insertable = true, updatable = true)
	public Date getBillCycleEndDate()
	{
		return billCycleEndDate;
	}

	public void setBillCycleEndDate(Date billCycleEndDate)
	{
		this.billCycleEndDate = billCycleEndDate;
	}

}
