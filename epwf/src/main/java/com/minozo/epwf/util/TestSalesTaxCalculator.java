/*
 * Builds four sample invoice tax allocation entries with current due, past due, paid and sales tax
 * amounts, and collects them in a list. A tax rate of 10.00 and a sales tax total are set up
 * front. The total is printed as initialized, so the output line reads salesTaxAmt :0.
 */
package com.minozo.epwf.util;

import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TestSalesTaxCalculator {

	public static void main(String[] args) {
		BigDecimal salesTaxAmt=new BigDecimal(0);
		Double taxRatePercent=new Double(10.00);
		
		ArrayList<InvoiceTaxAllocationEntity> invoices = new ArrayList<InvoiceTaxAllocationEntity>();
		
		// Invoice ids are set as strings, and each entry starts with a paid amount of zero.
		InvoiceTaxAllocationEntity invoiceTaxAlloc1 = new InvoiceTaxAllocationEntity();
		invoiceTaxAlloc1.setInvoiceId("1209438113");
		invoiceTaxAlloc1.setCurrentDueAmount(new BigDecimal(18));
		// new BigDecimal(double) keeps the exact binary value of the literal, so 1.10 here is not
		// exactly 1.10, while whole-number arguments such as 18 and 0 are exact. The same holds
		// for every fractional amount below.
		invoiceTaxAlloc1.setPastDueAmount(new BigDecimal(1.10));
		invoiceTaxAlloc1.setPaidAmount(new BigDecimal(0));
		invoiceTaxAlloc1.setSalesTaxAmount(new BigDecimal(2.36));
		
		InvoiceTaxAllocationEntity invoiceTaxAlloc2 = new InvoiceTaxAllocationEntity();
		invoiceTaxAlloc2.setInvoiceId("1209438166");
		invoiceTaxAlloc2.setCurrentDueAmount(new BigDecimal(12.80));
		invoiceTaxAlloc2.setPastDueAmount(new BigDecimal(2.30));
		invoiceTaxAlloc2.setPaidAmount(new BigDecimal(0));
		invoiceTaxAlloc2.setSalesTaxAmount(new BigDecimal(10.10));
		
		InvoiceTaxAllocationEntity invoiceTaxAlloc3 = new InvoiceTaxAllocationEntity();
		invoiceTaxAlloc3.setInvoiceId("1209438110");
		invoiceTaxAlloc3.setCurrentDueAmount(new BigDecimal(15));
		invoiceTaxAlloc3.setPastDueAmount(new BigDecimal(10.20));
		invoiceTaxAlloc3.setPaidAmount(new BigDecimal(0));
		invoiceTaxAlloc3.setSalesTaxAmount(new BigDecimal(8.50));
		
		InvoiceTaxAllocationEntity invoiceTaxAlloc4 = new InvoiceTaxAllocationEntity();
		invoiceTaxAlloc4.setInvoiceId("1209438598");
		invoiceTaxAlloc4.setCurrentDueAmount(new BigDecimal(12.80));
		invoiceTaxAlloc4.setPastDueAmount(new BigDecimal(0));
		invoiceTaxAlloc4.setPaidAmount(new BigDecimal(0));
		invoiceTaxAlloc4.setSalesTaxAmount(new BigDecimal(5.60));
		
		invoices.add(invoiceTaxAlloc1);
		invoices.add(invoiceTaxAlloc2);
		invoices.add(invoiceTaxAlloc3);
		invoices.add(invoiceTaxAlloc4);
		
		System.out.println("salesTaxAmt :"+salesTaxAmt);		
	}
}
