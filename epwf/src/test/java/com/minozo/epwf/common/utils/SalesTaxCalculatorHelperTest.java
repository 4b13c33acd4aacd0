/*
 * Checks how calculateAndAllocateTax splits a paid amount over a customer's invoices and what tax
 * each share carries. The invoice list is given latest first. The method fills the caller's list
 * with the invoices it keeps and returns the total tax. Each invoice's allocated amount and
 * calculated tax are read back through the amounts helper. Every sample invoice has a sales tax of
 * one tenth of its current due, so each share's tax is a tenth of its amount.
 */
package com.minozo.epwf.common.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.minozo.epwf.common.utils.invoiceSalesTaxAllocation.SalesTaxCalculatorHelper;
import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;

/** The sales-tax allocation over a customer's invoices that the capture batches rest on. */
public class SalesTaxCalculatorHelperTest {

    @Test
    public void olderInvoicesArePaidFirstAndTheLatestTakesTheRest() {
        List<InvoiceTaxAllocationEntity> allocated = new ArrayList<InvoiceTaxAllocationEntity>();
        // Worked case for 150: OLDER is due 80 and is paid in full, with tax 8.00. LATEST takes
        // the remaining 70 of its 100, with tax 70 × 10/100 = 7.00. The returned total is 15.00.
        BigDecimal tax = SalesTaxCalculatorHelper.calculateAndAllocateTax(new BigDecimal("150"),
                Arrays.asList(invoice("LATEST", "100", "80", "10", null), invoice("OLDER", "80", "0", "8", "0")), allocated);

        assertEquals(new BigDecimal("15.00"), tax);
        assertEquals("70.00 7.00", amounts(allocated.get(0)));
        assertEquals("80.00 8.00", amounts(allocated.get(1)));
    }

    @Test
    public void invoicesAfterTheFirstWithoutPastDueAndThoseWithoutCurrentChargesAreLeftOut() {
        List<InvoiceTaxAllocationEntity> allocated = new ArrayList<InvoiceTaxAllocationEntity>();
        // A has no current charge and is dropped. C is the first invoice without a past due
        // amount, so D, which follows it, is dropped too. The 20 goes wholly to the older kept
        // invoice, with tax 2.00, and B, the latest, gets 0.
        SalesTaxCalculatorHelper.calculateAndAllocateTax(new BigDecimal("20"), Arrays.asList(invoice("A", "0", "5", "1", "0"),
                invoice("B", "30", "10", "3", "0"), invoice("C", "40", "0", "4", "0"), invoice("D", "50", "0", "5", "0")), allocated);

        assertEquals(2, allocated.size());
        assertEquals("B", allocated.get(0).getInvoiceId());
        assertEquals("0.00 0.00", amounts(allocated.get(0)));
        assertEquals("20.00 2.00", amounts(allocated.get(1)));
    }

    @Test
    public void anInvoiceWithoutPastDueIsSkippedAndTheOthersAreStillTaxed() {
        List<InvoiceTaxAllocationEntity> allocated = new ArrayList<InvoiceTaxAllocationEntity>();
        InvoiceTaxAllocationEntity noPastDue = invoice("NOPASTDUE", "50", "0", "5", "0");
        // A null past due amount makes the method skip that invoice rather than fail. The
        // remaining two give the same 15.00 as in the first test.
        noPastDue.setPastDueAmount(null);
        BigDecimal tax = SalesTaxCalculatorHelper.calculateAndAllocateTax(new BigDecimal("150"),
                Arrays.asList(invoice("LATEST", "100", "80", "10", null), noPastDue, invoice("OLDER", "80", "0", "8", "0")), allocated);

        assertEquals(new BigDecimal("15.00"), tax);
        assertEquals(2, allocated.size());
    }

    private static InvoiceTaxAllocationEntity invoice(String id, String currentDue, String pastDue, String salesTax, String paid) {
        InvoiceTaxAllocationEntity invoice = new InvoiceTaxAllocationEntity();
        invoice.setInvoiceId(id);
        invoice.setCurrentDueAmount(new BigDecimal(currentDue));
        invoice.setPastDueAmount(new BigDecimal(pastDue));
        invoice.setSalesTaxAmount(new BigDecimal(salesTax));
        // A null paid amount is passed through unchanged, so the helper can also build an invoice
        // with nothing paid yet.
        invoice.setPaidAmount(paid == null ? null : new BigDecimal(paid));
        return invoice;
    }

    private static String amounts(InvoiceTaxAllocationEntity invoice) {
        return invoice.getAllocatedAmount() + " " + invoice.getCalcSalesTaxAmount();
    }
}
