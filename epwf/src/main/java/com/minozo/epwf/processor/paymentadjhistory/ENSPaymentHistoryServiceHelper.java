package com.minozo.epwf.processor.paymentadjhistory;

import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.centurytel.www.PaymentWS.PaymentWS;
import com.centurytel.www.PaymentWS.PaymentWSServiceLocator;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;
import com.centurytel.www.PaymentWS.SecurityInfo;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class supports building the request and other helper methods.
 * 
 */
public class ENSPaymentHistoryServiceHelper {
	private static Log logger = LogFactory.getLog(ENSPaymentHistoryProcessor.class);
	private static final String SERVICE_NAME = "ENSWebService";

	/**
	 * This method maps the input parameters to the payment history request
	 * and returns it.
	 * 
	 * @param ban
	 * @return PaymentHistoryRequest
	 * @throws Exception
	 */
	public PaymentHistoryRequest buildEnsPaymentHistoryRequest(String ban) throws Exception {
		logger.info("(+) getRequestData");
		PaymentHistoryRequest paymentHistoryRequest = new PaymentHistoryRequest();
		try {
			// Security values come from the ENSWebService application properties. Any lookup
			// failure is logged and rethrown to the caller.
			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setApplication(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.APPLICATION"));
			securityInfo.setEnvironment(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.ENVIRONMENT"));
			securityInfo.setOperatorId(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.OPERATION_ID"));
			securityInfo.setPassword(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PASSWORD"));
			// set security info and other properties before sending the
			// request.
			paymentHistoryRequest.setBan(ban);
			paymentHistoryRequest.setSecurityInfo(securityInfo);
		} catch (Exception e) {
			logger.error("Exception caught while creating ens payment history request", e);
			throw e;
		}
		logger.info("(-) getRequestData");
		return paymentHistoryRequest;
	}

	/**
	 * This method will check the payment id sent, is it present in the ens or
	 * not. Also will check whether the sum active amount matches the
	 * given payment amount or not.
	 * 
	 * @param paymentHistoryResponse
	 * @param payment
	 * @return Map<String, String>
	 */
	public Map<String, String> isENSRefundEligible(PaymentHistoryResponse paymentHistoryResponse, Payment payment) {
		/**
		 * Initial value is 'true', it will be updated while performing
		 * business logic.
		 */
		boolean isENSRefundEligible = true;
		// On failure the map holds errorCd and errorMsg. isENSRefundEligible ("true"/"false") is
		// added only when the method runs to its end. A null response, like an empty or
		// missing payment list, gives 10079 plus isENSRefundEligible=false.
		final Map<String, String> resultMap = new HashMap<String, String>();

		String errorCd = null;
		String errorMsg = null;
		// values are 'false' , because it will be updated while looping,if and
		// when pmt id is found.
		boolean isPmtIdPresentAtENS = false;
		// xml
		String responseXml = null;
		if (paymentHistoryResponse != null) {
			// payment details retrieved from ens service.
			PaymentDetails pmtDetailsArr[] = paymentHistoryResponse.getPaymentList();
			// set to 'null' as default value.
			String sumActvAmtFromResp = null;
			if (pmtDetailsArr != null && pmtDetailsArr.length > 0) {
				logger.info("Payment Details Array Size: " + pmtDetailsArr.length);
				// prepare response xml.
				responseXml = generateResponseXml(pmtDetailsArr);
				logger.info("ENS Payment History Response: " + responseXml);
				// check in each payment details object for the given payment
				// id.
				for (int index = 0; index < pmtDetailsArr.length; index++) {
					// Every entry whose ID matches the associated payment ID is checked. A match
					// that passes lets the loop continue, so duplicate IDs must all pass. The
					// first failing match returns at once.
					PaymentDetails pmtDtlsObj = pmtDetailsArr[index];
					// payment id is found.
					if ((pmtDtlsObj.getPaymentID() != null)
							&& (pmtDtlsObj.getPaymentID().equals(payment.getAssociatedPaymentId().toString()))) {
						// update the boolean variable.
						isPmtIdPresentAtENS = true;
						// get the Sum Active Amount.
						sumActvAmtFromResp = pmtDtlsObj.getSumActvAmt();
						if (sumActvAmtFromResp == null) {
							// not present, so set as 'not eligible' and return.
							logger.info("Sum Active Amount is not found at ENS for payment." + pmtDtlsObj.getPaymentID());
							isENSRefundEligible = false;
							errorCd = "10078";
							errorMsg = "Sum Active Amount is not found at ENS for payment";
							resultMap.put("errorCd", errorCd);
							resultMap.put("errorMsg", errorMsg);
							return resultMap;
						}
						// payment id is found. check whether the amount is
						// non-zero and equal to submitted payment amount.
						Double sumActvAmt = new Double(sumActvAmtFromResp);
						// A non-numeric amount makes the parse above throw NumberFormatException,
						// which is not caught here. Double.equals compares exact values, so an
						// amount of 49.99 passes only for a payment amount of exactly 49.99, and a
						// zero amount always fails.
						if (sumActvAmt.equals(0.00d) || !sumActvAmt.equals(payment.getPaymentAmt())) {
							// now it is sure, payment id is not eligible for
							// ens refund.
							logger.info("ENS Refund is not eligible");
							// update the boolean value.
							isENSRefundEligible = false;
							// send the error message, maximum refundable amount
							// at domain.
							errorCd = "10008";
							errorMsg = "Refund Claim Payment Amount($" + payment.getPaymentAmt()
									+ ") is not the same as the maximum Refundable Payment Amount($" + sumActvAmt + ").";
							resultMap.put("errorCd", errorCd);
							resultMap.put("errorMsg", errorMsg);
							return resultMap;
						}
					}
				}
			} else {
				logger.info("Payment Details Found at ENS");
				// This branch does not return: the error entries stay in the map and
				// isENSRefundEligible=false is added at the end.
				isENSRefundEligible = false;
				errorCd = EPWFCommonErrorCodes.ENS_PMT_HISTORY_RESP_NO_PMT_DETAILS;
				errorMsg = "Payment Details not found at ENS";
				resultMap.put("errorCd", errorCd);
				resultMap.put("errorMsg", errorMsg);
			}
			// check Payment is found or not.
			if (pmtDetailsArr != null && pmtDetailsArr.length > 0 && !isPmtIdPresentAtENS) {
				// Reached only when the list was non-empty but no entry carried the associated
				// payment ID.
				logger.info("Payment Details not found at ENS");
				isENSRefundEligible = false;
				errorCd = EPWFCommonErrorCodes.ENS_PMT_HISTORY_RESP_NO_PMT_DETAILS;
				errorMsg = "Payment Details not found at ENS";
				resultMap.put("errorCd", errorCd);
				resultMap.put("errorMsg", errorMsg);
				return resultMap;
			}
		} else {
			logger.info("No payment history response received from ENS");
			isENSRefundEligible = false;
			errorCd = EPWFCommonErrorCodes.ENS_PMT_HISTORY_RESP_NO_PMT_DETAILS;
			errorMsg = "Payment Details not found at ENS";
			resultMap.put("errorCd", errorCd);
			resultMap.put("errorMsg", errorMsg);
		}
		resultMap.put("isENSRefundEligible", String.valueOf(isENSRefundEligible));
		logger.info("isENSRefundEligible" + isENSRefundEligible);
		return resultMap;
	}

	/**
	 * This method is responsible for invoking the ens payment history web
	 * service.
	 * 
	 * @param paymentHistoryRequest
	 * @return {@link PaymentHistoryResponse}
	 * @throws Exception
	 */
	public PaymentHistoryResponse invokeENSPmtHistoryService(PaymentHistoryRequest paymentHistoryRequest) throws Exception {
		PaymentWSServiceSoapBindingStub objEnsPaymentStub = null;
		PaymentHistoryResponse paymentHistoryResponse = null;
		// A malformed ens.PAYMENT_WSDL value makes the URL constructor throw
		// MalformedURLException. Like every failure here, it is logged and rethrown.
		try {
			// get the service end point.
			URL portAddress = new URL(MiscUtils.getApplicationProperty(SERVICE_NAME, "ens.PAYMENT_WSDL"));
			// create the service locator.
			PaymentWSServiceLocator ensPaymentWSService = new PaymentWSServiceLocator();
			// instantiate and get the port binding
			PaymentWS paymentWS = ensPaymentWSService.getPaymentWSPort(portAddress);
			// create a stub for portbinding
			objEnsPaymentStub = (PaymentWSServiceSoapBindingStub) paymentWS;
			logger.info("ENS payment history request: " + paymentHistoryRequest);
			// method invoked here.
			paymentHistoryResponse = objEnsPaymentStub.getPaymentHistory(paymentHistoryRequest);
			logger.info("ENS payment history response: " + paymentHistoryResponse);
		} catch (Exception e) {
			logger.error("Exception caught while invoking ens payment history service", e);
			throw e;
		}
		return paymentHistoryResponse;
	}

	/**
	 * This method will create the response xml from the ens response.
	 * 
	 * @param pmtDetailsArr
	 * @return {@link String}
	 */
	private static String generateResponseXml(PaymentDetails pmtDetailsArr[]) {
		PaymentDetails pmtDetails = null;
		// A null or empty array yields an empty string. A null field is written as the text null,
		// since string concatenation renders it that way.
		StringBuffer responseXml = new StringBuffer();
		if (pmtDetailsArr != null && pmtDetailsArr.length > 0) {
			responseXml.append("<PaymentHistoryResponse>\n");
			for (int index = 0; index < pmtDetailsArr.length; index++) {
				pmtDetails = pmtDetailsArr[index];
				responseXml.append("<PaymentDetails>\n");
				responseXml.append("\t<AmountPaid>" + pmtDetails.getAmountPaid() + "</AmountPaid>" + "\n");
				responseXml.append("\t<BillDate>" + pmtDetails.getBillDate() + "</BillDate>" + "\n");
				responseXml.append("\t<BillSeqNumber>" + pmtDetails.getBillSeqNumber() + "</BillSeqNumber>" + "\n");
				responseXml.append("\t<CurrentBalance>" + pmtDetails.getCurrentBalance() + "</CurrentBalance>" + "\n");
				responseXml.append("\t<PaymentID>" + pmtDetails.getPaymentID() + "</PaymentID>" + "\n");
				responseXml.append("\t<Source>" + pmtDetails.getSource() + "</Source>" + "\n");
				responseXml.append("\t<PaymentMethod>" + pmtDetails.getPaymentMethod() + "</PaymentMethod>" + "\n");
				responseXml.append("\t<TotalDue>" + pmtDetails.getTotalDue() + "</TotalDue>" + "\n");
				responseXml.append("\t<sumActvAmt>" + pmtDetails.getSumActvAmt() + "</sumActvAmt>" + "\n");
				responseXml.append("</PaymentDetails>\n");
			}
			responseXml.append("</PaymentHistoryResponse>\n");
		}
		return responseXml.toString();
	}

}
