/*
 * Handles a wallet content creation request. It validates the request, then reads the payment
 * process rule to find vendor codes, keeping only those that fit the instrument types the request
 * carries (card, bank account). It checks a wallet reference number for each vendor code. It then
 * passes the request to the implementation that WalletManagementVendorFactory returns for the last
 * vendor code visited. Every return path of the handler yields response XML: code 10014 when no
 * vendor code is found, or code 10000 after an exception or an empty vendor result.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateWalletContentProcessor {

	private static Log logger = LogFactory
			.getLog(CreateWalletContentProcessor.class);
	private String IBM = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM
			.name();
	private String SPEEDPAY = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY
			.name();
	private String HCDE = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE
			.name();
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Handles a wallet content creation request.
	 * 
	 * @param request
	 * @param paymentInstrumentsRequiredFlag
	 * @return the WalletManagementServiceResponse XML
	 */
	public String handleCreateWalletContentRequest(
			WalletManagementServiceRequestWrapper request,
			boolean paymentInstrumentsRequiredFlag) {
		logger.info("handleCreateWalletContentRequest(+)");
		// The raw request carries payment instrument details; only the masked form is logged below.
		logger.info("CreateWalletContentProcessor:::: request received");

		WalletManagementServiceResponseWrapper response = null;
		String vendorCd = null;
		String extVendorCd = null;
		// Stays "UNKNOWN" in failure responses if reading the request id from the header throws.
		String requestId = "UNKNOWN";
		PaymentProcessRuleRef ruleRec = null;

		try {
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
					.getEPWFHeaderInfo());
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
						.getSimpleName(), "EVENT",
						EPWFWalletCommonHelper.setLogRequestData(
						request.toString()).toString(), "", ""));
			}

			// Common zero-validation
			ErrorListDocument.ErrorList[] el = EPWFWalletCommonHelper
					.validateWalletContentRequest(request,
							paymentInstrumentsRequiredFlag);
			// A null or empty error list lets processing continue; any entry short-circuits with a
			// failed response built from the list.
			if (el != null && el.length > 0) {
				response = EPWFWalletCommonHelper.createFailedResponseWrapper(
						requestId, el);

				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
							.getSimpleName(),
							"EVENT_RESPONSE",
							response.getXml(), "", ""));
				}

				return response.getXml();
			}

			// Each flag becomes true only when its detail block is present, so both can be true;
			// getWalletAPMs takes them in ACH, CARD order.
			boolean isCARDAllowed = Boolean.FALSE;
			boolean isACHAllowed = Boolean.FALSE;

			// Allow the instrument types present in the request.
			if (request.getWalletInstrumentDetails().getCardDetails() != null) {
				isCARDAllowed = Boolean.TRUE;
			}

			if (request.getWalletInstrumentDetails().getBankAcctDetails() != null) {
				isACHAllowed = Boolean.TRUE;
			}

			// get List of APMs available while CREATE the External interface
			Map<String, Boolean> AllowedAPMs = EPWFWalletCommonHelper
					.getWalletAPMs(isACHAllowed, isCARDAllowed);

			// Get the payment process rule defined for the request.
			ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(
					requestId, request);

			// Without a rule record the map stays empty, so the loop below does nothing, vendorCd
			// stays null, and the 10014 response is built.
			Map<String, String> vendorCds = new HashMap<String, String>();
			if (ruleRec != null) {
				extVendorCd = ruleRec.getExternalInterfaceVendorCd();
				vendorCds = EPWFWalletCommonHelper
						.getVendorCodesFromExternalInterfaceVendorCd(
								extVendorCd, AllowedAPMs);
			}

			Iterator vendorCdsItr = vendorCds.entrySet().iterator();
			String walletRefNumber = request.getWalletReferenceNumber();
			// The first vendor code whose reference number fails validation returns at once.
			// Otherwise vendorCd and walletRefNumber keep the values from the last entry, in the
			// returned map's iteration order, and only that vendor is called below.
			while (vendorCdsItr.hasNext()) {
				Map.Entry pair = (Map.Entry) vendorCdsItr.next();
				vendorCd = (String) pair.getValue();
				// Replaces the request's own reference number for each vendor code; with an empty
				// map the request value is kept.
				walletRefNumber = EPWFWalletCommonHelper
						.determineWalletReferenceNumber(requestId, request,
								vendorCd, vendorCd);
				response = EPWFWalletCommonHelper.validateWalletReferenceNumber(
						requestId, walletRefNumber);
				if (response != null) {
					return response.getXml();
				}
			}

			// validateVendor returns null when the vendor passes, and only then is the factory's
			// vendor implementation asked to create the content.
			if (vendorCd != null) {
				response = EPWFWalletCommonHelper.validateVendor(vendorCd,
						request);
				if (response == null) {
					WalletManagementVendorFactory walletManagementProcessor = new WalletManagementVendorFactory();
					response = walletManagementProcessor.getInstance(vendorCd)
							.createWalletContent(request, walletRefNumber,
									vendorCd);
				}
			} else {
				response = EPWFWalletCommonHelper
						.buildFailedResponse(
								requestId,
								"10014",
								"Request Type "
										+ request.getRequestType().toString()
										+ "is not supported for input channel "
										+ request.getInputChannelId());
			}
			// The second branch logs only when the vendor returned no response; that null is
			// turned into a 10000 failure further down.
			if (logger.isInfoEnabled() && response != null) {
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
						.getSimpleName(),
						"EVENT_RESPONSE",
						response.getXml(), "", ""));
			} else if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(
						this.getClass().getSimpleName(),
						"EVENT_RESPONSE",
						"Received Error Response from vendorCode:" + vendorCd,
						"", ""));
			}
		}

		catch (Exception e) {
			// Raises alarm 5060 and logs the stack trace, then returns at once, skipping the
			// closing log lines below.
			AlarmLogger
					.sendMessage("5060");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = EPWFWalletCommonHelper
					.buildFailedResponse(
							requestId,
							"10000",
							"Internal EPWF Error, the request was not processed.");
			return response.getXml();
		}

		// Catches a null vendor result so the method never dereferences a null response.
		if (response == null) {
			response = EPWFWalletCommonHelper
					.buildFailedResponse(
							requestId,
							"10000",
							"Internal EPWF Error, the request was not processed.");
		}
		// Logs the full response XML, or "Null Response" when the wrapper holds no XML.
		logger.info("CreateWalletContentProcessor:::"
				+ ((response.getXml() != null) ? response.getXml()
						: "Null Response"));
		logger.info("handleCreateWalletContentRequest(-)");
		return response.getXml();
	}

	/**
	 * Looks up the ProcessManager EJB through the ServiceLocator singleton by its interface name
	 * and asks it for the id of the named process, passing 0 as the second argument.
	 */
	protected Long getProcessId(String procname) throws Exception {
		ServiceLocator locator = null;
		locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator
				.getEJB("com.minozo.mdw.services.process.ProcessManager");
		return procMgr.findProcessId(procname, 0);
	}

	private WalletManagementServiceResponseWrapper buildIBMErrorResponse(
			String requestId, String ibmResponse) throws Exception {
		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			// Inserts the schema namespace attribute right after the four characters of "<ERR", so
			// that "<ERR>" becomes "<ERR xmlns=...>" before IBMWebservicesERRWrapper parses it;
			// the return code and message are then copied into a failed response.
			StringBuffer errRespBuffer = new StringBuffer(ibmResponse);
			errWrapper = new IBMWebservicesERRWrapper(
					errRespBuffer
							.insert(errRespBuffer.indexOf("<ERR") + 4,
									" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"")
							.toString());
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(
					requestId, errWrapper.getReturnCode(),
					errWrapper.getErrorMessage());
		} catch (Exception e) {
			// Any parse or build failure is rethrown as a plain Exception whose message includes
			// the cause's text.
			throw new Exception(
					"Exception caught while building error response " + e);
		}
		return responseWrapper;
	}

	/**
	 * Sends the 4000 alarm message.
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");

	}

}
