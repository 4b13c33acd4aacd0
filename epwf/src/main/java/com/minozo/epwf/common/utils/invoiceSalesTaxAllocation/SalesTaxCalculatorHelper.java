/*
 * Spreads a payment over a customer's invoices and works out the sales tax share of each
 * allocation. calculateAndAllocateTax first has filterInvoices validate and normalize each
 * incoming invoice and copy the eligible ones, in list order, into the caller's output list.
 * execute then walks that list backwards, and calculateProRatedTaxAmount fills each copy's
 * allocated amount and pro-rated tax until the payment runs out. All money values are rescaled to
 * two decimals with half-up rounding. Validation changes the original invoices in place, while
 * allocation results live only on the copies.
 */
package com.minozo.epwf.common.utils.invoiceSalesTaxAllocation;

import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used internally by SalesTaxCalculator to apply the rules for sales tax calculation
 */
public class SalesTaxCalculatorHelper {
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(SalesTaxCalculatorHelper.class);

	public static BigDecimal calculateAndAllocateTax(BigDecimal payAmt,
			List<InvoiceTaxAllocationEntity> origEligibleInvoices,
			List<InvoiceTaxAllocationEntity> updtAllocatedInvoices) {

		logger.info("(+)calculateAndAllocateTax");
		BigDecimal salesTaxAmt = formattedBigDecimal(new BigDecimal(0));
		// A null or empty candidate list returns 0 without touching the output list.
		if (origEligibleInvoices == null || origEligibleInvoices.size() == 0) {
			logger.info("(-)calculateAndAllocateTax, salesTaxAmt=" + salesTaxAmt
					+ " incoming origEligibleInvoices list is blank, "
					+ "return default sales tax amount: 0");
			return new BigDecimal(0);
		}

		logger.info("Original Invoices :  "
				+ Arrays.asList(origEligibleInvoices));

		try {

			logger.info("Filtering Invoices...");

			/**
			 * Filter the Invoices and for Each Invoice add Allocated_Amt,
			 * Calculated_Sales_Tax_Amt and Filtered Invoices should be stored
			 * in updtAllocatedInvoices. This will be used for Tax Calculation
			 * from here on
			 */

			// filtering the invoices from current -->older
			filterInvoices(origEligibleInvoices, updtAllocatedInvoices);
			logger.info("Filtered Invoices are: "
					+ Arrays.asList(updtAllocatedInvoices));

			if (updtAllocatedInvoices != null
					&& updtAllocatedInvoices.size() > 0) {
				logger.info("Execute logic begin...");
				salesTaxAmt = execute(payAmt, updtAllocatedInvoices);
				logger.info("Execute logic end...");
				logger.info("Invoices After Allocation: "
						+ Arrays.asList(updtAllocatedInvoices));
			} else {
				logger.info("No invoices available for allocation ..."
						+ "Terminating process with zero tax amount:"
						+ salesTaxAmt);
			}
		} catch (Exception e) {
			logger.error(
					"Exception occured in calculateAndAllocateTax(), reset salesTax to 0 and updtAllocatedInvoices to null, updtAllocatedInvoices befort reset: "
							+ Arrays.asList(updtAllocatedInvoices), e);
			// Setting updtAllocatedInvoices to null below only drops the local reference, so
			// copies already added stay in the caller's list; with a zero total, though, the
			// caller records none of them.
			salesTaxAmt = new BigDecimal(0);
			updtAllocatedInvoices = null;
		}

		logger.info("(-)calculateAndAllocateTax Total Sales Tax Amount Returned:"
				+ salesTaxAmt);
		return salesTaxAmt;
	}

	private static BigDecimal execute(BigDecimal payAmt,
			List<InvoiceTaxAllocationEntity> updtAllocatedInvoices) {
		logger.info("(+)execute ");
		// Starts from the full payment. The loop runs from the last kept invoice back to index 0,
		// so index 0 is served last and receives whatever remains.
		BigDecimal remAmt = new BigDecimal(payAmt.doubleValue()),
				salesTaxAmt = new BigDecimal(0);

		for (int i = (updtAllocatedInvoices.size() - 1); i >= 0; i--) {
			// Stops once the payment is used up, leaving the remaining copies with the 0.00
			// allocation and tax set during validation; a zero payment returns 0 before any
			// invoice is touched.
			if (remAmt.compareTo(new BigDecimal(0)) <= 0) {
				logger.info("(-)execute , Remaining payment amount <=0 , "
						+ "exiting the process with sales tax amount accumulated:"
						+ salesTaxAmt);
				// No need to check further , as payment amount is exhausted.
				// breaking from here and returning the value
				return salesTaxAmt;
			}
			boolean isLatestInvoice = false;
			logger.info("Loop #:" + i);
			// calculate pro-rated tax amount
			if (i == 0) {
				isLatestInvoice = true;
			}
			remAmt = calculateProRatedTaxAmount(updtAllocatedInvoices.get(i),
					remAmt, isLatestInvoice);
			logger.info("Remaining amount after loop #" + i + " is " + remAmt);
			// update the total sales tax amount
			salesTaxAmt = salesTaxAmt.add(updtAllocatedInvoices.get(i)
					.getCalcSalesTaxAmount());
			logger.info("Aggregated sales tax amount so far is " + salesTaxAmt);
			logger.info("Updated invoice is:" + updtAllocatedInvoices.get(i));
		}

		logger.info("(-)execute Sales Tax Amount calculated: " + salesTaxAmt);
		return salesTaxAmt;
	}

	// Filter the invoices and populate allocated_amount,
	// calc_sales_tax_amount.
	// Only valid invoices with current due amount > 0 are kept.
	// Once an invoice with past due amount 0 is found, it is kept if it has
	// current charges, and all invoices after it are ignored.

	private static void filterInvoices(
			List<InvoiceTaxAllocationEntity> origCustomerInvoices,
			List<InvoiceTaxAllocationEntity> updtAllocatedInvoices) {

		logger.info("(+)filterInvoices ");
		if (origCustomerInvoices == null) {
			logger.info("(-)filterInvoices , origCustomerInvoices List is null returning null values");
			return;
		}
		if (origCustomerInvoices.size() > 0) {
			// Set by the first invoice whose past due amount is present and 0.00 or less, and that
			// invoice is the last one examined. For A (past due 50, current 100), B (past due 0,
			// current 80), C, the kept list is A then B, and C is never looked at.
			boolean flagToRemoveInvoice = false;

			for (InvoiceTaxAllocationEntity invoice : origCustomerInvoices) {
			
			if (invoice != null && invoice.getPastDueAmount() != null && invoice
					.getPastDueAmount().compareTo(
							formattedBigDecimal(new BigDecimal(0))) <= 0) {
				flagToRemoveInvoice  = true;
				logger.info("Can ignore upcoming invoices after the current invoice:"
						+ invoice
						+ "as past due on this invoice is Zero");
				}
			//validate invoice and populate allocated amount,calculated tax amount as 0's
				boolean isInvoiceValid = isValidInvoice(invoice);
				
				// Validation has already normalized even the stopping invoice in place. It is kept
				// only when valid with current due above 0.00, so a B with current due 0 would be
				// dropped while still ending the scan.
				if(flagToRemoveInvoice){
					logger.info("Ignoring All the invoices next to the invoice : "
							+ invoice
							+ " Inclding this invoice as its prior invoice has Zero as past due");
					
					if (isInvoiceValid && formattedBigDecimal(invoice.getCurrentDueAmount())
							.compareTo(formattedBigDecimal(new BigDecimal(0))) > 0) {
						// Kept invoices are copied field by field, so allocation later changes
						// only the copies and leaves the originals with the values validation set.
						InvoiceTaxAllocationEntity copy = new InvoiceTaxAllocationEntity();
						copy.setInvoiceId(invoice.getInvoiceId());
						copy.setCurrentDueAmount(invoice.getCurrentDueAmount());
						copy.setPastDueAmount(invoice.getPastDueAmount());
						copy.setSalesTaxAmount(invoice.getSalesTaxAmount());
						copy.setPaidAmount(invoice.getPaidAmount());
						copy.setAllocatedAmount(invoice.getAllocatedAmount());
						copy.setCalcSalesTaxAmount(invoice
								.getCalcSalesTaxAmount());
						updtAllocatedInvoices.add(copy);
					} else
						logger.info("Invoice " + invoice
								+ " Ignored as current Charges are 0");
					break;	
				}
				
				// Current due above 0.00 is required because calculateProRatedTaxAmount divides by
				// it, so no kept invoice can cause a division by zero.
				if (isInvoiceValid && !flagToRemoveInvoice ) {
				
					// get only the invoices with current due Amount >0 	
				
							if (formattedBigDecimal(invoice.getCurrentDueAmount())
									.compareTo(formattedBigDecimal(new BigDecimal(0))) > 0) {
						InvoiceTaxAllocationEntity copy = new InvoiceTaxAllocationEntity();
						copy.setInvoiceId(invoice.getInvoiceId());
						copy.setCurrentDueAmount(invoice.getCurrentDueAmount());
						copy.setPastDueAmount(invoice.getPastDueAmount());
						copy.setSalesTaxAmount(invoice.getSalesTaxAmount());
						copy.setPaidAmount(invoice.getPaidAmount());
						copy.setAllocatedAmount(invoice.getAllocatedAmount());
						copy.setCalcSalesTaxAmount(invoice
								.getCalcSalesTaxAmount());
						updtAllocatedInvoices.add(copy);
					} else
						logger.info("Invoice " + invoice
								+ " Ignored as current Charges are 0");
				} else{

					if(!isInvoiceValid){
						logger.info("Ignoring This Partiuclar  invoice : "
						+ invoice
						+ " as primary validations on this invoice failed in isValidInvoice(invoice) method ");
					} else {
						logger.info("Ignoring the invoice: " + invoice);
					}
				}
			}

		}else{
			logger.info(" Incoming origCustomerInvoices List is empty , so defalut tax amount 0 will be returned ");
		}
		logger.info("(-)filterInvoices ");

	}

	private static boolean isValidInvoice(InvoiceTaxAllocationEntity invoice) {
		logger.info("(+)isValidInvoice ");
		boolean isValidInvoice = false;

		// Valid only when id, current due, past due and sales tax amounts are all present; a
		// missing paid amount becomes 0.00.
		if (invoice != null && invoice.getInvoiceId() != null
				&& invoice.getCurrentDueAmount() != null
				&& invoice.getPastDueAmount() != null
				&& invoice.getSalesTaxAmount() != null) {

			invoice.setCurrentDueAmount(formattedBigDecimalHalfUp(invoice
					.getCurrentDueAmount()));
			invoice.setPastDueAmount(formattedBigDecimalHalfUp(invoice
					.getPastDueAmount()));
			invoice.setSalesTaxAmount(formattedBigDecimalHalfUp(invoice
					.getSalesTaxAmount()));
			// Allocated amount and calculated tax are reset to 0.00 on the original entity, so
			// allocation always starts from zero whatever values the invoice carried in.
			invoice.setAllocatedAmount(formattedBigDecimalHalfUp(new BigDecimal(
					0)));
			invoice.setCalcSalesTaxAmount(formattedBigDecimalHalfUp(new BigDecimal(
					0)));

			if (invoice.getPaidAmount() != null)
				invoice.setPaidAmount(formattedBigDecimalHalfUp(invoice
						.getPaidAmount()));
			else {
				invoice.setPaidAmount(formattedBigDecimalHalfUp(new BigDecimal(
						0)));
			}

			isValidInvoice = true;

		} else {
			isValidInvoice = false;
		}

		logger.info("(+)isValidInvoice ");
		return isValidInvoice;

	}

	/**
	 * Validates the InvoiceDue amount against payment amount, and calculate the
	 * allocatedAmt and tax amt respectively
	 * 
	 * @param invoice invoice to allocate to
	 * @param remAmt remaining payment amount
	 * @param applyInFull apply the whole remaining amount to this invoice
	 * @return the payment amount still remaining after this invoice
	 */
	private static BigDecimal calculateProRatedTaxAmount(
			InvoiceTaxAllocationEntity invoice, BigDecimal remAmt,
			boolean applyInFull) {
		logger.info("(+)calculateProRatedTaxAmount");

		// Outstanding here is current due minus paid. The whole remainder goes to this invoice
		// when told to apply in full or when it fits within outstanding, and the remainder becomes
		// 0.00; tax is remainder times sales tax divided by current due, rounded half up to cents.
		if ((applyInFull || formattedBigDecimal(remAmt).compareTo(
				formattedBigDecimal(invoice.getCurrentDueAmount()).subtract(
						formattedBigDecimal(invoice.getPaidAmount()))) <= 0)) {

			invoice.setAllocatedAmount((formattedBigDecimal(invoice
					.getAllocatedAmount()).add(formattedBigDecimal(remAmt))));
			invoice.setCalcSalesTaxAmount(formattedBigDecimal((formattedBigDecimal(remAmt)
					.multiply(formattedBigDecimal(invoice.getSalesTaxAmount())))
					.divide(formattedBigDecimal(invoice.getCurrentDueAmount()),2,
							RoundingMode.HALF_UP)));
			remAmt = formattedBigDecimal((new BigDecimal(0)));
		} else {

			// When the remainder is larger, only a positive outstanding balance is applied and
			// subtracted; with outstanding 0.00 or less nothing changes and the same remainder
			// passes to the next invoice.
			if (formattedBigDecimal(formattedBigDecimal(
					invoice.getCurrentDueAmount()).subtract(
							formattedBigDecimal(invoice.getPaidAmount())))
					.compareTo(formattedBigDecimal(new BigDecimal(0))) > 0) {
				
				BigDecimal amtToApply = formattedBigDecimal(invoice
						.getCurrentDueAmount()).subtract(
								formattedBigDecimal(invoice.getPaidAmount()));
				invoice.setAllocatedAmount(formattedBigDecimal(invoice
						.getAllocatedAmount()).add(
								formattedBigDecimal(amtToApply)));

				invoice.setCalcSalesTaxAmount(formattedBigDecimal(formattedBigDecimal(
						amtToApply).multiply(
								formattedBigDecimal((invoice.getSalesTaxAmount())))
						.divide(formattedBigDecimal(invoice.getCurrentDueAmount()),2,
								RoundingMode.HALF_UP)));
				remAmt = formattedBigDecimal(remAmt).subtract(amtToApply);

			}
		}

		logger.info("(-)calculateProRatedTaxAmount");
		return remAmt;
	}

	// Methods to format the Big-decimal Value up to 2 digits
	private static BigDecimal formattedBigDecimal(BigDecimal number) {
		// Two decimals with half-up rounding, so 10.005 becomes 10.01; null passes through
		// unchanged.
		return (number != null) ? number.setScale(2, RoundingMode.HALF_UP)
				: null;
	}

	private static BigDecimal formattedBigDecimalHalfUp(BigDecimal number) {
		// Identical to formattedBigDecimal; validation uses this one and allocation uses the
		// other.
		return (number != null) ? number.setScale(2, RoundingMode.HALF_UP)
				: null;
	}
}
