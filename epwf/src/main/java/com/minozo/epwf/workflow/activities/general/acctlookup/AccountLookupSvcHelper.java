package com.minozo.epwf.workflow.activities.general.acctlookup;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.ConvenienceFeeDef;
import com.minozo.epwf.services.dao.ConvenienceFeeDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountLookupSvcHelper {

	private static Log logger = LogFactory.getLog(AccountLookupSvcHelper.class);

	/**
	 * Build a collection of Payment Statuses for looking up various records in the PAYMENT table.
	 * 
	 * @return a List object containing various Payment Statuses.
	 */
	public static List <String> buildPaymentStatusList()
	{
		// A new list is built on each call, so a caller may change it without affecting other
		// callers.
		logger.info("(+)AccountLookupSvcHelper.buildPaymentStatusList");
		List<String> paymentStatuses = new ArrayList<String>();		
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.name());	
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
		paymentStatuses.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Pending.name());
		logger.info("(-)AccountLookupSvcHelper.buildPaymentStatusList");
		return paymentStatuses;
	}
	
	/**
	 *  Static method to retrieve the convenience fee amount for the input channel, service state and customer type.
	 * @param serviceStateCd
	 * @param inputChannelType
	 * @param custTypCd
	 * @return the fee formatted to two decimals, or null if none is defined
	 */
	public static BigDecimal getConvenienceFeeAmount(String serviceStateCd,String inputChannelType, String custTypCd)
	{

		// Stays null when no fee is defined or when the fee row has no id.
		BigDecimal convenienceFeeAmt = null;
		
		try
		{
			ConvenienceFeeDefDao convenienceFeeDefDao = (ConvenienceFeeDefDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.ConvenienceFeeDefDao");
			ConvenienceFeeDef convenienceFeeDef = convenienceFeeDefDao.getConvenienceFeeByInputChannelAndStateCd(inputChannelType,serviceStateCd, custTypCd);

			if(convenienceFeeDef != null && convenienceFeeDef.getConvenienceFeeId() != null)
			{
				// Rounds to two places with DecimalFormat's default half-even mode, so 2.125 gives
				// 2.12 and 1.5 gives 1.50.
				DecimalFormat df = new DecimalFormat("0.00");  
				convenienceFeeAmt = new BigDecimal(df.format(convenienceFeeDef.getConvenienceFeeAmt()));
			}
		}
		catch (ServiceLocatorException e)
		{
			logger.error("ServiceLocatorException caught in getConvenienceFeeAmount: \n", e);
			throw new IllegalStateException("Convenience fee lookup failed", e);
		}
		catch (EPWFDAOException e)
		{
			logger.error("EPWFDAOException caught in getConvenienceFeeAmount: \n", e);
			throw new IllegalStateException("Convenience fee lookup failed", e);
		}
		catch (Exception e)
		{
			logger.error("Exception caught in getConvenienceFeeAmount: \n", e);
			e.printStackTrace();
			throw new IllegalStateException("Convenience fee lookup failed", e);
		}
		return convenienceFeeAmt;
	}
	
	
	/**
	 *  Static method to calculate the due amount adjusted by the customer's payments, refunds, chargebacks and chargeback reversals.
	 * @param vendorCustomerId
	 * @param totalDueAmt
	 * @param creditDebitCode
	 * @param paymentId
	 * @return the adjusted due amount
	 */
	public static BigDecimal calculateAdjustedDueAmount(String vendorCustomerId, BigDecimal totalDueAmt  , String creditDebitCode, Long paymentId )
	{
		logger.info("(+)calculateAdjustedDueAmount(String vendorCustomerId, BigDecimal totalDueAmt , String creditDebitCode)");
		// Returned as zero when totalDueAmt is null.
		BigDecimal adjustedDueAmt = new BigDecimal(0) ;
		BigDecimal totalPaymentAmount;
		BigDecimal totalRefundAmountt;
		BigDecimal totalChargebackRevAmount;
		BigDecimal totalChargebackAmount;
		List <String> paymentStatuses = buildPaymentStatusList();
		try
		{
			PaymentDao payDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Only the payment total is passed paymentId. The refund, chargeback and reversal
			// totals pass null.
			Double totalPaymentAmt = payDao.retrieveAndCalculateTotalAmount(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString(), paymentStatuses, vendorCustomerId, paymentId);
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055..., and the final setScale(2) rounds this away.
			totalPaymentAmount =  new BigDecimal(totalPaymentAmt.doubleValue());
			logger.info("totalPaymentAmt" + totalPaymentAmount);
			Double totalRefundAmt = payDao.retrieveAndCalculateTotalAmount(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString(), paymentStatuses, vendorCustomerId,null);
			totalRefundAmountt =  new BigDecimal(totalRefundAmt.doubleValue());
			logger.info("totalRefundAmountt" + totalRefundAmountt);
			Double totalChargebackAmt = payDao.retrieveAndCalculateTotalAmount(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString(), paymentStatuses, vendorCustomerId,null);
			totalChargebackAmount =  new BigDecimal(totalChargebackAmt.doubleValue());
			logger.info("totalChargebackAmount" + totalChargebackAmount);
			Double totalChargebackRevAmt = payDao.retrieveAndCalculateTotalAmount(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString(), paymentStatuses, vendorCustomerId,null);
			totalChargebackRevAmount =  new BigDecimal(totalChargebackRevAmt.doubleValue());
			logger.info("totalChargebackRevAmount" + totalChargebackRevAmount);
			if(totalDueAmt != null)
			{
				//If the due amount returned by Minozo systems contains a value in the balance amount field or total amount field along with the credit debit flag C, make the balance amount/total amount negative. Total Payment should be subtracted from the balance amount/total amount.
				if(creditDebitCode != null && "C".equalsIgnoreCase(creditDebitCode))
				{
					totalDueAmt = totalDueAmt.negate();
				}
				/*
				AdjustedDueAmt = Total Due Amount (negated for credit)
				- Sum(Total amount of all Payments)
				- Sum(Total amount of all ChargebackRevesals) 
				+ Sum(Total amount of all Refunds) 
				+ Sum(Total amount of all Chargebacks)
				*/
				adjustedDueAmt = new BigDecimal(0);
				// Example: a due of 100.00 with C becomes -100.00. With payments 30, reversals 5,
				// refunds 10 and chargebacks 2, the result is -100 - 30 - 5 + 10 + 2 = -123.00.
				// HALF_UP then rounds a value such as 12.345 to 12.35.
				adjustedDueAmt = totalDueAmt.subtract(totalPaymentAmount).subtract(totalChargebackRevAmount).add(totalRefundAmountt).add(totalChargebackAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
				logger.info("adjustedDueAmt =" + adjustedDueAmt);
			}
						
			logger.info("adjustedDueAmt =" + adjustedDueAmt );
		}
		catch (ServiceLocatorException e)
		{
			logger.error("ServiceLocatorException caught in calculateAdjustedDueAmount: \n", e);
			throw new IllegalStateException("Adjusted due amount calculation failed", e);
		}
		catch (EPWFDAOException e)
		{
			logger.error("EPWFDAOException caught in calculateAdjustedDueAmount: \n", e);
			throw new IllegalStateException("Adjusted due amount calculation failed", e);
		}
		catch (Exception e)
		{
			logger.error("Exception caught in calculateAdjustedDueAmount: \n", e);
			e.printStackTrace();
			throw new IllegalStateException("Adjusted due amount calculation failed", e);
		}
		
		logger.info("(-)calculateAdjustedDueAmount(String vendorCustomerId, BigDecimal armsActualDueAmt)");
		return adjustedDueAmt;
	}
}
