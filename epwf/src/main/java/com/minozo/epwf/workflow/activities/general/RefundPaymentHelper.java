/*
 * Checks a requested refund against what is still refundable on an original payment, and builds
 * the XML response documents returned for refund requests. The validator gets a PaymentDao from
 * the ServiceLocator and loads the original payment. It sums that payment's associated refund,
 * chargeback and chargeback-reversal records, then compares the request's payment amount and
 * convenience fee with the remaining balance, returning string flags in a map. The response
 * builders produce plain refund responses with an EPWF header and a status of F or S. Their ENS
 * variants wrap a Speedpay post result, either copied from a holder or filled from an error code.
 * Every method is static and they share only the logger.
 */
package com.minozo.epwf.workflow.activities.general;

import com.centurylink.speedpay.holders.SpeedpayPaymentPostResultHolder;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.SpeedpayPaymentPostResult;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RefundPaymentHelper {
	private static Log logger = LogFactory.getLog(RefundPaymentHelper.class);
	
	/**
	 * Returns string values "true"/"false" under isRefundRequestValid, isRefundRequestPayAmtValid
	 * and isRefundRequestConvFeeAmtValid, plus the normalized requested and maximum amounts as
	 * strings. Example: original 100.00 with fee 2.50, other refunds 30.00, chargebacks 20.00,
	 * reversals 5.00 gives a maximum of 55.00 and a fee of 2.50. A request of 50.00/2.50 is valid,
	 * 60.00/2.50 fails on amount, and 50.00/0.00 fails on fee. Any failure, including DAO and
	 * locator errors, surfaces as ControlledActivityException carrying only the message.
	 */
	public static Map<String,String> isRefundRequestedAmtValid(Long origPaymentId, Long currRefundRecPaymentId, 
			BigDecimal refundPaymentAmtRequested, BigDecimal refundConvFeeAmtRequested) throws ControlledActivityException{
		logger.info("RefundPaymentHelper(+)");

		PaymentDao pyDao = null;
		Payment payRec = null;
		BigDecimal maxRefundablePaymentAmt = null;
		BigDecimal maxRefundableConvFeeAmt = null;
		String isRefundRequestPayAmtValid="false";
		String isRefundRequestConvFeeAmtValid="false";
		String isRefundRequestValid="false";
		Map<String,String> result = new HashMap<String,String>();
		
		try{
			pyDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
			"com.minozo.epwf.services.dao.PaymentDao");
			
			// These zero defaults stay in place when getCompletePayment returns null, so the
			// maximum is then computed from zero instead of the method failing.
			BigDecimal origPayAmt = new BigDecimal(0);
			BigDecimal origConvFeeAmt = new BigDecimal(0);
			payRec = pyDao.getCompletePayment(origPaymentId);
			
			if(payRec!=null){
				// new BigDecimal(double) keeps the exact binary value of the double, so a stored
				// 0.1 becomes a long expansion. Every amount here is re-parsed through
				// zeroPadDoubleFraction with 2, so all compared values go through the same
				// two-digit formatting step.
				origPayAmt = new BigDecimal(payRec.getPaymentAmt().doubleValue());
				origConvFeeAmt = new BigDecimal(payRec.getConvenienceFeeAmt().doubleValue());
			}
			
			origPayAmt            = new BigDecimal(MiscUtils.zeroPadDoubleFraction(origPayAmt.toString(), 2));
			origConvFeeAmt        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(origConvFeeAmt.toString(), 2));
			logger.info("origPayAmt="+origPayAmt);
			logger.info("origConvFeeAmt="+origConvFeeAmt);
			
			BigDecimal totalPaymentAmtRefunded = new BigDecimal(0);
			BigDecimal totalConvFeeAmtRefunded = new BigDecimal(0);
			
			//Get all Refund Records associated with this Payment in any initiated/approved/capture/settlement/posting status
			List<String> transTypesForRefund = new ArrayList<String>();
			// Only Refund transactions are summed in this pass; chargebacks and reversals are
			// queried separately below with a narrower status list.
			transTypesForRefund.add(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString());
			List<String> statusListForRefund = new ArrayList<String>();
			// A refund in any of these statuses reduces the remaining balance; refunds whose
			// status is absent from this list are ignored and leave the balance untouched.
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Refund_Initiated.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Requested.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Pending.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString());
			statusListForRefund.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString());

			
			List<Payment> refundRecords = pyDao.getAssociatedPaymentRecords(origPaymentId, transTypesForRefund, statusListForRefund);
			// Without the skip below, a request for exactly the remaining balance would be counted
			// against itself. Example: original 100.00 with this record at 40.00 would leave a
			// maximum of 60.00 and reject nothing, but a second 40.00 refund would leave only
			// 20.00.
			for(Payment currPayRec : refundRecords) {
				//Skip the refund record currently being validated.
				int c = (currPayRec.getPaymentId().compareTo(currRefundRecPaymentId));
				// Long.compareTo throws NullPointerException if currRefundRecPaymentId is null;
				// the generic catch turns that into ControlledActivityException.
				if(c!=0) {
					totalPaymentAmtRefunded = totalPaymentAmtRefunded.add(new BigDecimal(currPayRec.getPaymentAmt().doubleValue()));
					totalConvFeeAmtRefunded = totalConvFeeAmtRefunded.add(new BigDecimal(currPayRec.getConvenienceFeeAmt().doubleValue()));
				}
			}

			totalPaymentAmtRefunded        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalPaymentAmtRefunded.toString(), 2));
			totalConvFeeAmtRefunded        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalConvFeeAmtRefunded.toString(), 2));
			logger.info("totalPaymentAmtRefunded="+totalPaymentAmtRefunded);
			logger.info("totalConvFeeAmtRefunded="+totalConvFeeAmtRefunded);
			
			
			// Chargebacks are subtracted from the refundable balance, so money already returned
			// through a dispute cannot be refunded again.
			BigDecimal totalPaymentAmtChgbk = new BigDecimal(0);
			BigDecimal totalConvFeeAmtChgbk = new BigDecimal(0);
			List<String> transTypesForChgbk = new ArrayList<String>();
			transTypesForChgbk.add(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString());
			List<String> statusListForChgbkAndChgbkRev = new ArrayList<String>();
			// Chargebacks and reversals count only from Settlement_Completed onward; earlier
			// capture or initiation states do not affect the balance.
			statusListForChgbkAndChgbkRev.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			statusListForChgbkAndChgbkRev.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString());
			statusListForChgbkAndChgbkRev.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.toString());
			statusListForChgbkAndChgbkRev.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString());
			statusListForChgbkAndChgbkRev.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString());
			//Get all CHARGEBACK Records associated with this Payment with status=SETTLEMENT COMPLETED or POSTED or ERROR or PENDING or REQUESTED
			List<Payment> chgbkRecords = pyDao.getAssociatedPaymentRecords(origPaymentId, transTypesForChgbk, statusListForChgbkAndChgbkRev);
			for(Payment currPayRec : chgbkRecords) {
				totalPaymentAmtChgbk = totalPaymentAmtChgbk.add(new BigDecimal(currPayRec.getPaymentAmt().doubleValue()));
				totalConvFeeAmtChgbk = totalConvFeeAmtChgbk.add(new BigDecimal(currPayRec.getConvenienceFeeAmt().doubleValue()));
			}

			totalPaymentAmtChgbk        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalPaymentAmtChgbk.toString(), 2));
			totalConvFeeAmtChgbk        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalConvFeeAmtChgbk.toString(), 2));
			logger.info("totalPaymentAmtChgbk="+totalPaymentAmtChgbk);
			logger.info("totalConvFeeAmtChgbk="+totalConvFeeAmtChgbk);
			
			
			// Reversal totals are added back, restoring refundable balance that an earlier
			// chargeback removed.
			BigDecimal totalPaymentAmtChgbkRev = new BigDecimal(0);
			BigDecimal totalConvFeeAmtChgbkRev = new BigDecimal(0);
			List<String> transTypesForChgbkRev = new ArrayList<String>();
			transTypesForChgbkRev.add(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString());
			//Get all CHARGEBACK REVERSAL Records associated with this Payment with the same statuses as the chargebacks
			List<Payment> chargebackRecords = pyDao.getAssociatedPaymentRecords(origPaymentId, transTypesForChgbkRev, statusListForChgbkAndChgbkRev);
			for(Payment currPayRec : chargebackRecords) {
				totalPaymentAmtChgbkRev = totalPaymentAmtChgbkRev.add(new BigDecimal(currPayRec.getPaymentAmt().doubleValue()));
				totalConvFeeAmtChgbkRev = totalConvFeeAmtChgbkRev.add(new BigDecimal(currPayRec.getConvenienceFeeAmt().doubleValue()));
			}

			totalPaymentAmtChgbkRev        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalPaymentAmtChgbkRev.toString(), 2));
			totalConvFeeAmtChgbkRev        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(totalConvFeeAmtChgbkRev.toString(), 2));
			logger.info("totalPaymentAmtChgbkRev="+totalPaymentAmtChgbkRev);
			logger.info("totalConvFeeAmtChgbkRev="+totalConvFeeAmtChgbkRev);		
			
			//Calculate Max Refundable Amt/ConvFee as Orig Payment Amt - Refunded Amount - ChgbkAmt + ChgbkRevAmt
			//Chargeback Revs add to the Max Refundable Amt
			//Max Refundable amt is reduced by any other Refund Records
			maxRefundablePaymentAmt = (origPayAmt.subtract(totalPaymentAmtRefunded)).subtract(totalPaymentAmtChgbk).add(totalPaymentAmtChgbkRev);
			maxRefundableConvFeeAmt = (origConvFeeAmt.subtract(totalConvFeeAmtRefunded)).subtract(totalConvFeeAmtChgbk).add(totalConvFeeAmtChgbkRev);
			
			maxRefundablePaymentAmt        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(maxRefundablePaymentAmt.toString(), 2));
			maxRefundableConvFeeAmt        = new BigDecimal(MiscUtils.zeroPadDoubleFraction(maxRefundableConvFeeAmt.toString(), 2));
			logger.info("maxRefundablePaymentAmt="+maxRefundablePaymentAmt);
			logger.info("maxRefundableConvFeeAmt="+maxRefundableConvFeeAmt);


			// The caller's requested amounts go through the same two-digit formatting, so the
			// values compared and echoed into the map match the maximums' form. A null argument
			// throws and is rethrown as ControlledActivityException.
			refundPaymentAmtRequested = new BigDecimal(MiscUtils.zeroPadDoubleFraction(refundPaymentAmtRequested.toString(), 2));
			refundConvFeeAmtRequested = new BigDecimal(MiscUtils.zeroPadDoubleFraction(refundConvFeeAmtRequested.toString(), 2));
			logger.info("refundPaymentAmtRequested="+refundPaymentAmtRequested);
			logger.info("refundConvFeeAmtRequested="+refundConvFeeAmtRequested);

			// BigDecimal.compareTo ignores scale (50.0 equals 50.00) and returns -1, 0 or 1, so
			// this test means "requested is at most the maximum".
			int c = (refundPaymentAmtRequested.compareTo(maxRefundablePaymentAmt));
			if((c==0) || (c==-1)) {
				isRefundRequestPayAmtValid="true";
			} else {
				isRefundRequestPayAmtValid="false";
			}
			
			//The requested conv fee must match the remaining refundable conv fee exactly
			int c1 = (refundConvFeeAmtRequested.compareTo(maxRefundableConvFeeAmt));
			// Because scale is ignored, 2.5 matches 2.50; any other difference, higher or lower,
			// marks the fee invalid.
			if(c1==0) {
				isRefundRequestConvFeeAmtValid="true";
			} else {
				isRefundRequestConvFeeAmtValid="false";
			}
			
			// The overall flag stays at its initial "false" unless both checks passed.
			if(isRefundRequestPayAmtValid.equalsIgnoreCase("true") 
					&& isRefundRequestConvFeeAmtValid.equalsIgnoreCase("true")) {
				isRefundRequestValid="true";
			}
			
			result.put("isRefundRequestValid", isRefundRequestValid);
			result.put("isRefundRequestPayAmtValid", isRefundRequestPayAmtValid);
			result.put("isRefundRequestConvFeeAmtValid", isRefundRequestConvFeeAmtValid);
			result.put("refundPaymentAmtRequested", refundPaymentAmtRequested.toString());
			result.put("refundConvFeeAmtRequested", refundConvFeeAmtRequested.toString());
			result.put("maxRefundablePaymentAmt", maxRefundablePaymentAmt.toString());
			result.put("maxRefundableConvFeeAmt", maxRefundableConvFeeAmt.toString());
			
		}catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("RefundPaymentHelper(-)");
		return result;
	}
	
	/**
	 * Builds a status-F response with exactly one error entry and no payment element. A null code
	 * becomes "10002" and a null message becomes a generic retry text; the send timestamp is the
	 * current time.
	 */
	public static RefundPaymentResponseDocument constructFailureRefundResponse(String errorCode, String errorMsg, String requestId) {
		RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentResponseDocument.Factory.newInstance();
		RefundPaymentResponseDocument.RefundPaymentResponse refundPaymentResp = RefundPaymentResponseDocument.RefundPaymentResponse.Factory.newInstance();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		refundPaymentResp.setEPWFHeaderInfo(header);
		refundPaymentResp.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		ErrorListDocument.ErrorList[] errorList = new ErrorListDocument.ErrorList[1];
		errorList[0] = ErrorListDocument.ErrorList.Factory.newInstance();
		if(errorCode != null) {
			errorList[0].setErrorCode(errorCode);
		} else {
			errorList[0].setErrorCode("10002");	
		}
		if(errorMsg != null) {
			errorList[0].setErrorMessage(errorMsg);
		} else {
			errorList[0].setErrorMessage("Internal Error.Try Again.");	
		}
		refundPaymentResp.setErrorListArray(errorList);
		refundPaymentRespDoc.setRefundPaymentResponse(refundPaymentResp);
		return refundPaymentRespDoc;
	}
	
	/**
	 * Builds a status-S response and attaches the payment fetched by id through
	 * EventHandlerHelper. The payment element is set only when conversion returns non-null. Any
	 * exception becomes ControlledActivityException whose message appends the original message,
	 * with no cause attached.
	 */
	public static RefundPaymentResponseDocument constructSuccessRefundResponse(String requestId, Long paymentId) throws ControlledActivityException{
		RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentResponseDocument.Factory.newInstance();
		RefundPaymentResponseDocument.RefundPaymentResponse refundPaymentResp = RefundPaymentResponseDocument.RefundPaymentResponse.Factory.newInstance();
		try {
				EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
				header.setMessageSrcSystem("EPWF");
				header.setRequestId(requestId);
				header.setSendTimeStamp(Calendar.getInstance());
				refundPaymentResp.setEPWFHeaderInfo(header);
				refundPaymentResp.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
				Payment p = EventHandlerHelper.getPaymentRecord(paymentId);
				PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(p, true);
				if (paymentXml != null){
					refundPaymentResp.setPayment(paymentXml);
				}
			refundPaymentRespDoc.setRefundPaymentResponse(refundPaymentResp);
			return refundPaymentRespDoc;
		}
		catch (Exception e) {
			String msg = "Exception while creating the Refund Payment Success Response." + e.getMessage();
			logger.error(msg);
			throw new ControlledActivityException(msg);
		}
	}
	
	/**
	 * Builds an ENS failure without a holder: the refund result is fixed at -1, the Speedpay
	 * result value is "Failed", and the optional Speedpay fields are explicitly set to null. There
	 * is no try block, so exceptions from here reach the caller unwrapped.
	 */
	public static EnsRefundPaymentResponseDocument constructEnsFailureRefundResponse(String errCode, String errMsg, String paymentId) {
		EnsRefundPaymentResponseDocument refundPaymentRespDoc = EnsRefundPaymentResponseDocument.Factory.newInstance();
		EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse refundPaymentResp = EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse.Factory.newInstance();

		refundPaymentResp.setRefundPaymentResult(BigInteger.valueOf(-1L));

		SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();
		spPayPostRes.setErrorText(errMsg);
		// new BigInteger throws NullPointerException for a null errCode and NumberFormatException
		// for a non-numeric one, so errCode must be a decimal integer string.
		spPayPostRes.setResponseCode(new BigInteger(errCode));
		spPayPostRes.setResultValue("Failed");
		spPayPostRes.setAuthCode(null);
		spPayPostRes.setAchGuaranteeCode(null);
		spPayPostRes.setBankName(null);
		spPayPostRes.setCheckNumber(null);
		spPayPostRes.setFeeCheckNumber(null);
		spPayPostRes.setPaymentId(paymentId);
		spPayPostRes.setRecurringScheduleId(null);
		refundPaymentResp.setSpeedpayPaymentPostResult(spPayPostRes);
		refundPaymentRespDoc.setEnsRefundPaymentResponse(refundPaymentResp);
		return refundPaymentRespDoc;
	}
	
	/**
	 * Copies each non-null field of the Speedpay holder's result into a new post result and sets
	 * the caller's result code unchanged. If the holder or its value is null, an empty post result
	 * is still attached. Exceptions are wrapped with their cause.
	 */
	public static EnsRefundPaymentResponseDocument constructEnsSuccessRefundResponse(BigInteger res, SpeedpayPaymentPostResultHolder spPayResHolder) throws ControlledActivityException{
		EnsRefundPaymentResponseDocument refundPaymentRespDoc = EnsRefundPaymentResponseDocument.Factory.newInstance();
		EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse ensRefundPaymentResponse = EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse.Factory.newInstance();
		SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();
		try {
			if (spPayResHolder != null && spPayResHolder.value != null) {
				if (spPayResHolder.value.getErrorText()!=null){
					spPayPostRes.setErrorText(spPayResHolder.value.getErrorText());
				}
				// The response code is copied without a null check because BigInteger.valueOf
				// takes a primitive, so it is set whenever the holder has a value.
				spPayPostRes.setResponseCode(BigInteger.valueOf(spPayResHolder.value.getResponseCode()));

				if (spPayResHolder.value.getResultValue()!=null){
					spPayPostRes.setResultValue(spPayResHolder.value.getResultValue());
				}
				if (spPayResHolder.value.getAuthCode()!=null){
					spPayPostRes.setAuthCode(spPayResHolder.value.getAuthCode());
				}
				if (spPayResHolder.value.getAchGuaranteeCode()!=null){
					spPayPostRes.setAchGuaranteeCode(spPayResHolder.value.getAchGuaranteeCode());
				}
				if (spPayResHolder.value.getBankName()!=null){
					spPayPostRes.setBankName(spPayResHolder.value.getBankName());
				}
				if (spPayResHolder.value.getCheckNumber()!=null){
					spPayPostRes.setCheckNumber(spPayResHolder.value.getCheckNumber());
				}
				if (spPayResHolder.value.getFeeCheckNumber()!=null){
					spPayPostRes.setFeeCheckNumber(spPayResHolder.value.getFeeCheckNumber());
				}
				if (spPayResHolder.value.getPaymentId()!=null){
					spPayPostRes.setPaymentId(spPayResHolder.value.getPaymentId());
				}
				if (spPayResHolder.value.getRecurringScheduleId()!=null){
					spPayPostRes.setRecurringScheduleId(spPayResHolder.value.getRecurringScheduleId());
				}
			}

			ensRefundPaymentResponse.setRefundPaymentResult(res);
			ensRefundPaymentResponse.setSpeedpayPaymentPostResult(spPayPostRes);
			refundPaymentRespDoc.setEnsRefundPaymentResponse(ensRefundPaymentResponse);
			
			return refundPaymentRespDoc;
		}
		catch (Exception e) {
			logger.error("Exception while creating the Refund Payment Success Response", e);
			throw new ControlledActivityException("Exception while creating the Refund Payment Success Response", e);
		}
	}
	
	/**
	 * Same copy as the success builder with the same holder-null behaviour, except that empty
	 * strings, like nulls, are left unset through MiscUtils.isStringNullOrEmpty. The result code
	 * is the caller's value, not forced to -1 as in the String overload.
	 */
	public static EnsRefundPaymentResponseDocument constructEnsFailureRefundResponse(BigInteger res, SpeedpayPaymentPostResultHolder spPayResHolder) throws ControlledActivityException{
		EnsRefundPaymentResponseDocument refundPaymentRespDoc = EnsRefundPaymentResponseDocument.Factory.newInstance();
		EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse ensRefundPaymentResponse = EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse.Factory.newInstance();
		SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();
		try {
			if (spPayResHolder != null && spPayResHolder.value != null) {
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getErrorText())){
					spPayPostRes.setErrorText(spPayResHolder.value.getErrorText());
				}
				spPayPostRes.setResponseCode(BigInteger.valueOf(spPayResHolder.value.getResponseCode()));

				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getResultValue())){
					spPayPostRes.setResultValue(spPayResHolder.value.getResultValue());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getAuthCode())){
					spPayPostRes.setAuthCode(spPayResHolder.value.getAuthCode());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getAchGuaranteeCode())){
					spPayPostRes.setAchGuaranteeCode(spPayResHolder.value.getAchGuaranteeCode());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getBankName())){
					spPayPostRes.setBankName(spPayResHolder.value.getBankName());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getCheckNumber())){
					spPayPostRes.setCheckNumber(spPayResHolder.value.getCheckNumber());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getFeeCheckNumber())){
					spPayPostRes.setFeeCheckNumber(spPayResHolder.value.getFeeCheckNumber());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getPaymentId())){
					spPayPostRes.setPaymentId(spPayResHolder.value.getPaymentId());
				}
				if(!MiscUtils.isStringNullOrEmpty(spPayResHolder.value.getRecurringScheduleId())){
					spPayPostRes.setRecurringScheduleId(spPayResHolder.value.getRecurringScheduleId());
				}
			}

			ensRefundPaymentResponse.setRefundPaymentResult(res);
			ensRefundPaymentResponse.setSpeedpayPaymentPostResult(spPayPostRes);
			refundPaymentRespDoc.setEnsRefundPaymentResponse(ensRefundPaymentResponse);
			
			return refundPaymentRespDoc;
		}
		catch (Exception e) {
			logger.error("Exception while creating the Refund Payment Success Response.", e);
			throw new ControlledActivityException("Exception while creating the Refund Payment Success Response.", e);
		}
	}
	
	/**
	 * True only when srcApplCd equals the CSM constant's name exactly and case-sensitively; a null
	 * code returns false because equals(null) is false.
	 */
	public static boolean isENJIntiatedRefund(String srcApplCd) {
		if(EPWFReferenceDataConstants.APPLICATION_CD.CSM.name().equals(srcApplCd)) {
			return true;
		} else {
			return false;
		}
	}
}
