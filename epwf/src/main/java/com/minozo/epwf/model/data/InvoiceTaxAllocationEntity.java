/*
 * Serializable per-invoice snapshot used while allocating a payment with sales tax: invoice id,
 * current and past due amounts, billed sales tax, amount already paid, amount allocated and a
 * separately calculated sales tax amount. All amounts are BigDecimal and start as null. Only
 * toString does anything beyond storing values; it renders one labelled line for logs.
 */
package com.minozo.epwf.model.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class InvoiceTaxAllocationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String invoiceId;
	/**
	 * BigDecimal equals compares scale too, so 10.0 and 10.00 are not equal here; use compareTo
	 * when comparing these amounts.
	 */
	private BigDecimal currentDueAmount;
	private BigDecimal pastDueAmount;
	private BigDecimal salesTaxAmount;
	private BigDecimal paidAmount;
	private BigDecimal calcSalesTaxAmount;
	private BigDecimal allocatedAmount;
	
	/**
	 * Separator placed between labelled values in toString; it is static, so it adds nothing to
	 * the serialized form.
	 */
	private static final String delimiter="; ";
	
	public String getInvoiceId() {
		return invoiceId;
	}
	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}
	public BigDecimal getCurrentDueAmount() {
		return currentDueAmount;
	}
	public void setCurrentDueAmount(BigDecimal currentDueAmount) {
		this.currentDueAmount = currentDueAmount;
	}
	public BigDecimal getPastDueAmount() {
		return pastDueAmount;
	}
	public void setPastDueAmount(BigDecimal pastDueAmount) {
		this.pastDueAmount = pastDueAmount;
	}
	public BigDecimal getSalesTaxAmount() {
		return salesTaxAmount;
	}
	public void setSalesTaxAmount(BigDecimal salesTaxAmount) {
		this.salesTaxAmount = salesTaxAmount;
	}
	public BigDecimal getPaidAmount() {
		return paidAmount;
	}
	public void setPaidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
	}
	public BigDecimal getCalcSalesTaxAmount() {
		return calcSalesTaxAmount;
	}
	public void setCalcSalesTaxAmount(BigDecimal calcSalesTaxAmount) {
		this.calcSalesTaxAmount = calcSalesTaxAmount;
	}
	
	public BigDecimal getAllocatedAmount() {
		return allocatedAmount;
	}
	
	public void setAllocatedAmount(BigDecimal allocatedAmount) {
		this.allocatedAmount = allocatedAmount;
	}

	/**
	 * Overrides Object.toString even without the annotation.
	 */
	public String toString(){
		StringBuilder strBldr = new StringBuilder("");
		// Output looks like "Invoice ID: A1; Current Due Amount: 10.00; ...; Calculated Sales Tax
		// Amount:0.80", with unset amounts shown as null. The last label has no space after its
		// colon, and there is no delimiter after the final value.
		strBldr.append("Invoice ID: " ).append(this.getInvoiceId()).append(delimiter)
		.append("Current Due Amount: " ).append(this.getCurrentDueAmount()).append(delimiter)
		.append("Past Due Amount: " ).append(this.getPastDueAmount()).append(delimiter)
		.append("Sales Tax Amount: " ).append(this.getSalesTaxAmount()).append(delimiter)
		.append("Amount Paid so far: " ).append(this.getPaidAmount()).append(delimiter)
		.append("Amount Allocated: ").append(this.getAllocatedAmount()).append(delimiter)
		.append("Calculated Sales Tax Amount:").append(this.getCalcSalesTaxAmount());
		
		return strBldr.toString();
	}
	
	
	
}
