/*
 * Computes the sales tax portion of a payment and records how it is spread over invoices.
 * calculate returns a tax total already staged for the payment if one exists. Otherwise it reads
 * three limits from application properties, fetches the account's candidate invoices and passes
 * the payment amount to SalesTaxCalculatorHelper, which fills a caller-owned list with per-invoice
 * allocations and tax. Positive allocations are then saved as invoice usage records in one batch.
 * isSalesTaxCalReq separately tests whether a payment's type, method and card level make it a
 * candidate.
 */
package com.minozo.epwf.common.utils.invoiceSalesTaxAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.InvoiceUsage;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InvoiceAmountStagingDao;
import com.minozo.epwf.services.dao.InvoiceUsageDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry point for sales tax calculation.
 * The detailed allocation rules are applied by the helper class SalesTaxCalculatorHelper.
 */
public class SalesTaxCalculator {
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(SalesTaxCalculator.class);

	/**
	 * Fallback strings for the three property lookups; they must stay parseable integers because
	 * getIntegerValueFromProp parses them again when a configured value fails.
	 */
	private static final String DEF_INVOICE_CNT = "4";
	private static final String DEF_INVARIANT_ID_DAY_CNT = "180";
	private static final String DEF_BILLING_ACCT_ID_DAY_CNT = "180";

	/** Returns the calculated sales tax amount for the payment */
	public static Double calculate(Long paymentId) {
		// Never throws. The catch blocks below log each failure and the method returns whatever
		// tax value was held at that point, so a failure while saving usage records after the
		// helper ran still returns the calculated amount, while a failure before the helper
		// returns 0.
		logger.info("(+)calculate: paymentId=" + paymentId);
		BigDecimal salesTaxAmt = new BigDecimal(0);
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			Payment payment = paymentDao.findEntityById(paymentId);

			// A missing payment returns 0 at once, without reading staging data or writing usage
			// records.
			if (payment == null) {
				logger.info("(-)calculate: paymentId=" + paymentId + "salesTaxAmt=" + salesTaxAmt + " No payment found, return default 0.");
				return salesTaxAmt.doubleValue();
			}

			InvoiceAmountStagingDao invoiceStagingDao = (InvoiceAmountStagingDao) ServiceLocator.getInstance().getEJB(InvoiceAmountStagingDao.class.getName());
			// check whether sales tax is already recorded for this payment.
			salesTaxAmt = invoiceStagingDao.getTotalSalesTaxAmt(payment.getPaymentId());
			// A non-null staged total is returned as is, with no new allocation or usage records;
			// a null total falls through and leaves salesTaxAmt null until the helper assigns it.
			if (salesTaxAmt != null) {
				logger.info("(-)calculate: paymentId=" + paymentId + "salesTaxAmt=" + salesTaxAmt + " Tax exists in usage table, return it.");
				return salesTaxAmt.doubleValue();
			}

			// A value that cannot be parsed falls back to its default string, so with unusable
			// configuration the invoice lookup receives 4, 180 and 180.
			Integer invoicesCnt = getIntegerValueFromProp("SalesTaxCalculator", "InvoicesCount", DEF_INVOICE_CNT);
			Integer invariantIdDaysCnt = getIntegerValueFromProp("SalesTaxCalculator", "InvariantIdDaysCount", DEF_INVARIANT_ID_DAY_CNT);
			Integer billingAcctIdDaysCount = getIntegerValueFromProp("SalesTaxCalculator", "BillingAcctIdDaysCount", DEF_BILLING_ACCT_ID_DAY_CNT);

			List<InvoiceTaxAllocationEntity> origEligibleInvoices = invoiceStagingDao.getInvoicesForBTN(payment.getBillingApplicationAccntId(), invoicesCnt, invariantIdDaysCnt, billingAcctIdDaysCount);

			// Output list owned here: the helper adds its filtered invoice copies to it and sets
			// their allocated and calculated tax amounts, so it must be a fresh, mutable list.
			List<InvoiceTaxAllocationEntity> allocatedInvoices = new ArrayList<InvoiceTaxAllocationEntity>();
			// The payment amount passes through a double before becoming a BigDecimal; the helper
			// rescales it to two decimals when allocating.
			salesTaxAmt = SalesTaxCalculatorHelper.calculateAndAllocateTax(new BigDecimal(payment.getPaymentAmt().doubleValue()), origEligibleInvoices, allocatedInvoices);

			logger.info("Allocated Invocies  :" + Arrays.asList(allocatedInvoices));

			InvoiceUsage invoiceUsageObj = null;
			List<InvoiceUsage> invoiceUsageRcrdList = new ArrayList<InvoiceUsage>();
			InvoiceUsageDao invcUsgDao = (InvoiceUsageDao) ServiceLocator.getInstance().getEJB(InvoiceUsageDao.class.getName());
			// One audit fields object is shared by every usage record built in this call.
			AuditingFields auditFields = new AuditingFields();
			/**
			 * Insert records in Invoice Usage only if the calculated Sales Tax
			 * amount is greater than Zero, and only for invoices whose
			 * allocated amount and calculated tax amount are greater than Zero.
			 */
			if (allocatedInvoices != null && salesTaxAmt != null && salesTaxAmt.compareTo(new BigDecimal(0).setScale(2, RoundingMode.DOWN)) > 0) {
				BigDecimal allocatedAmount = null, calSalesTaxAmount = null;
				for (int i = 0; i < allocatedInvoices.size(); i++) {
					allocatedAmount = allocatedInvoices.get(i).getAllocatedAmount();
					calSalesTaxAmount = allocatedInvoices.get(i).getCalcSalesTaxAmount();
					// An invoice needs both a positive allocation and a positive tax to be
					// recorded; for example a copy passed over because the payment ran out keeps
					// 0.00 for both and is skipped.
					if (allocatedAmount != null && allocatedAmount.compareTo(new BigDecimal(0).setScale(2, RoundingMode.DOWN)) > 0 && calSalesTaxAmount != null && calSalesTaxAmount.compareTo(new BigDecimal(0).setScale(2, RoundingMode.DOWN)) > 0) {
						invoiceUsageObj = new InvoiceUsage();
						invoiceUsageObj.setPaymentId(paymentId);
						invoiceUsageObj.setInvcNo(allocatedInvoices.get(i).getInvoiceId());
						invoiceUsageObj.setPmtAllcAmt(allocatedAmount.doubleValue());
						invoiceUsageObj.setTaxAllcAmt(calSalesTaxAmount.doubleValue());
						invoiceUsageObj.setAuditFields(auditFields);
						invoiceUsageRcrdList.add(invoiceUsageObj);
					} else {
						logger.info("Inovice : " + allocatedInvoices.get(i) + " ignored and no invoic usage entry will be made for this invoice , as the allocated payment  amount/calculated sales tax amount is zero. ");
					}
				}
				if (invoiceUsageRcrdList != null && !invoiceUsageRcrdList.isEmpty())
					invcUsgDao.createInvoiceUsageRecordsFromList(invoiceUsageRcrdList);
			} else {
				// Reached when the total tax is 0.00 or less, which includes the helper's zero
				// result when no invoice was kept or when its own processing failed.
				logger.info("allocatedInvoices List is empty : "+allocatedInvoices+"  , Zero Sales Tax amount will be returned , salesTaxAmt Value:"+salesTaxAmt.doubleValue());
			}

		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException occured while fetching payment/invoice record for Sales Tax calculation - ", e);
		} catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException occured while fetching payment/invoice record for Sales Tax calculation - ", e);
		} catch (Exception e) {
			logger.error("General Exception occured while fetching payment/invoice record for Sales Tax calculation - ", e);
		} 
		// salesTaxAmt is still null here only when the staged lookup returned null and a failure
		// occurred before the helper assigned a value; 0 is returned then.
		if (salesTaxAmt == null) {
			salesTaxAmt = new BigDecimal(0);
		}
		logger.info("(-)calculate: paymentId=" + paymentId + " salesTaxAmt=" + salesTaxAmt.doubleValue());
		return salesTaxAmt.doubleValue();
	}

	/**
	 * get integer value of an application property, falling back to the
	 * default value if it cannot be read or parsed
	 */
	private static Integer getIntegerValueFromProp(String groupName,
			String propName, String defValue) {
		// The property string is parsed with the Integer constructor, so a non-numeric value
		// raises NumberFormatException, a RuntimeException, and the default string is parsed
		// instead.
		Integer val = null;
		try {
			val = new Integer(MiscUtils.getApplicationProperty(groupName,
					propName, defValue));
		} catch (RuntimeException e) {
			logger.info("RuntimeException caught, return default.", e);
			val = new Integer(defValue);
		}

		return val;
	}
	
	/** Is payment a candidate for Sales Tax Calculation */
	public static boolean isSalesTaxCalReq(Long paymentId) throws Exception{
		// True only for a complete payment whose transaction type is Payment, whose method is CARD
		// or unset, and whose card level is unset, "2" or "3"; no payment found gives false.
		// Lookup errors propagate, and a null paymentId fails when unboxed for the Long
		// constructor.
		boolean isReq	= false;
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
		Payment completePayment = paymentDao.getCompletePayment(new Long(paymentId));
		
		if(null != completePayment){
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equals(completePayment.getTransactionTypCd())
					&& (completePayment.getPaymentMethodCd() == null || EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equals(completePayment.getPaymentMethodCd()))
					&& (completePayment.getCardLevelVal() == null || ("2".equals(completePayment.getCardLevelVal()) || "3".equals(completePayment.getCardLevelVal())))){
				isReq = true;
			}
		}
		return isReq;
	}
}
