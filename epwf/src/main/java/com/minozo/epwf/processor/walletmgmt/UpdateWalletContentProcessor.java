/*
 * Handles an update-wallet-content request and returns the XML of a response wrapper. Validation
 * errors, unsupported vendors, bad reference numbers and caught exceptions each become a failed
 * response rather than a thrown error. After validation it sees which payment methods the request
 * carries and looks up the payment process rule. It then maps the rule's vendor code field to a
 * vendor code for each allowed method. It checks the wallet reference number for each method, then
 * for the chosen vendor retrieves the current wallet content and passes it to that vendor's
 * update.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateWalletContentProcessor {
	private static Log logger = LogFactory.getLog(UpdateWalletContentProcessor.class);

	public String handleUpdateWalletContentRequest(WalletManagementServiceRequestWrapper request,
		boolean paymentInstrumentsRequiredFlag) {

		logger.info("handleUpdateWalletContentRequest(+)");
		WalletManagementServiceResponseWrapper response = null;
		// If reading the header fails, the value stays UNKNOWN, so the catch block can still build
		// a failed response with a request id.
		String requestId = "UNKNOWN";

		try {
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT",
					EPWFWalletCommonHelper.setLogRequestData(request.toString()).toString(), "", ""));
			}

			ErrorListDocument.ErrorList[] el = EPWFWalletCommonHelper.validateWalletContentRequest(request,
				paymentInstrumentsRequiredFlag);

			// A non-empty error list ends the request here, so no rule lookup or vendor call is
			// made.
			if (el != null && el.length > 0) {
				response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response
						.getXml(), "", ""));
				}
				return response.getXml();
			}

			// Each flag is true only when the matching details object is present. For example,
			// card details alone give isCARDAllowed true and isACHAllowed false. A null
			// getWalletInstrumentDetails() throws and is answered with code 10000.
			boolean isCARDAllowed = Boolean.FALSE;
			boolean isACHAllowed = Boolean.FALSE;
			if (request.getWalletInstrumentDetails().getCardDetails() != null) {
				isCARDAllowed = Boolean.TRUE;
			}
			if (request.getWalletInstrumentDetails().getBankAcctDetails() != null) {
				isACHAllowed = Boolean.TRUE;
			}

			Map<String, Boolean> AllowedAPMs = EPWFWalletCommonHelper.getWalletAPMs(isACHAllowed, isCARDAllowed);

			PaymentProcessRuleRef ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(requestId, request);

			Map<String, String> vendorCds = new HashMap<String, String>();

			// With no rule record, vendorCds stays empty, the loop below never runs, vendorCd
			// stays null, and the request fails with code 10014.
			if (ruleRec != null) {
				String extVendorCd = ruleRec.getExternalInterfaceVendorCd();
				vendorCds = EPWFWalletCommonHelper.getVendorCodesFromExternalInterfaceVendorCd(extVendorCd,
					AllowedAPMs);
			}

			Iterator<Map.Entry<String, String>> vendorCdsItr = vendorCds.entrySet().iterator();

			String walletRefNumber = request.getWalletReferenceNumber();
			String vendorCd = null;
			String apm = null;
			Set<String> apmSet = new HashSet<String>();
			// The first invalid reference number returns at once. After the loop, vendorCd and
			// walletRefNumber hold the values from the last entry, following the helper map's
			// iteration order, while apmSet collects every method.
			while (vendorCdsItr.hasNext()) {
				Map.Entry<String, String> pair = vendorCdsItr.next();
				apm = pair.getKey();
				apmSet.add(apm);
				vendorCd = pair.getValue();
				walletRefNumber = EPWFWalletCommonHelper.determineWalletReferenceNumber(requestId, request, vendorCd,
					vendorCd);

				response = EPWFWalletCommonHelper.validateWalletReferenceNumber(requestId, walletRefNumber);
				if (response != null)
					return response.getXml();
			}

			if (vendorCd != null) {
				// The comparison ignores case.
				if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equalsIgnoreCase(vendorCd)) {
					/**
					 * IBM does not support this request type
					 */
					response = EPWFWalletCommonHelper.buildFailedResponse(requestId,
						"10014", "Request Type "
								+ request.getRequestType().toString() + "is not supported for input channel "
								+ request.getInputChannelId());
				} else {
					/**
					 * Before forwarding the request to the vendor, validate the vendor
					 */
					response = EPWFWalletCommonHelper.validateVendor(vendorCd, request);
					// A null result from validateVendor means the vendor passed; otherwise the
					// result itself becomes the response.
					if (response == null) {
						WalletManagementVendorFactory walletManagementProcessor = new WalletManagementVendorFactory();
						Boolean limitData = Boolean.FALSE;
						WalletManagementServiceResponseWrapper RetrieveResponse = null;
						// The current content is read first with apmSet and limitData FALSE. The
						// update runs only when that read's error list is empty, and it receives
						// the retrieved content; otherwise the retrieve response and its errors
						// are returned.
						RetrieveResponse = walletManagementProcessor.getInstance(vendorCd).retriveWalletContent(request,
							apmSet, limitData);
						if (RetrieveResponse.getErrorList().isEmpty()) {
							response = walletManagementProcessor.getInstance(vendorCd).updateWalletContent(request,
								walletRefNumber, vendorCd, RetrieveResponse);
						} else {
							response = RetrieveResponse;
						}
					}
				}
			} else {
				// Reached when no vendor code was found, for example when there is no rule record
				// or the rule gives no vendor for the request's methods.
				response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10014",
					"Request Type " + request.getRequestType().toString() + "is not supported for input channel "
							+ request.getInputChannelId());
			}

		} catch (Exception e) {
			// Any Exception from the steps above ends here, including a NullPointerException from
			// a helper that returned null, and it is answered with code 10000.
			logger.error("Failed at handleUpdateWalletContentRequest", e);
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));

			response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10000",
				"Internal EPWF Error, the request was not processed.");
			return response.getXml();
		}

		logger.info("UpdateWalletContentProcessor:::" + (response.getXml() != null ? response.getXml() : "Null Response"));
		logger.info("handleUpdateWalletContentRequest(-)");
		return response.getXml();
	}

}
