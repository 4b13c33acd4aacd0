/*
 * Answers an initiate-wallet-session request with an XML string.
 * handleInitiateWalletSessionRequest validates the request, looks up a payment process rule whose
 * interface application code picks one of three vendor paths, resolves and checks a wallet
 * reference number, and then delegates to that path. Each vendor path calls its own processor
 * class, turns the raw reply string into a WalletManagementServiceResponseWrapper and, except on
 * several HCDE failure branches, writes a wallet management record with a Processed or Failed
 * status. A vendor path that catches an exception returns null, and the entry method turns that
 * null into a sub-service error response. Every return of the entry method is preceded by a
 * structured transaction log entry, and empty vendor replies, SpeedPay call failures and
 * exceptions in the entry method raise alarms through AlarmLogger.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class is responsible for processing and responding to the wallet management request of type initiate wallet session and 
 * payment instrument initiate wallet session.It also updates the Wallet Management Record.
 */
public class InitiateWalletSessionProcessor {

	/**
	 * Plain diagnostic logger for trace, request and response text, separate from the structured
	 * transaction log below.
	 */
	private static Log logger = LogFactory.getLog(InitiateWalletSessionProcessor.class);

	/**
	 * Structured logger shared by all instances, writing JSON asynchronously; it is fed only
	 * through the private transactionLogger method, which picks level and status from the
	 * response.
	 */
	private static final Logger<String> transactionLogger=LoggerFactory.INSTANCE.getInstance(InitiateWalletSessionProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/**
	 * Vendor names are compared case-insensitively against the rule's interface application code
	 * in the entry method, and the same strings are passed as the vendor argument when the wallet
	 * management record is written.
	 */
	private String IBM = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name();
	private String SPEEDPAY = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name();
	private String HCDE = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name();
	
	/**
	 * Only the SpeedPay response builder reads a property, the base session URL, through this
	 * manager.
	 */
	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Handles Initiate Wallet Session request
	 * 
	 * @param request
	 * @param paymentInstrumentsRequiredFlag
	 * @return
	 */
	public String handleInitiateWalletSessionRequest(WalletManagementServiceRequestWrapper request, boolean paymentInstrumentsRequiredFlag) {

		// Steps run in a fixed order: validate the request, fetch the rule, derive the wallet
		// reference number, validate it, and only then dispatch to a vendor. Any failing step
		// returns its own failure XML right away, after logging the transaction.
		logger.info("processInitiateWalletSessionRequest(+)");
		logger.info("InitiateWalletSessionProcessor::::"+request.getXml());
		WalletManagementServiceResponseWrapper response = null;
		String vendorCd = null;
		String extVendorCd = null;
		String walletRefNumber = null;
		// Stays "UNKNOWN" if reading the header throws, so the catch block can still build a
		// failure response carrying some request id.
		String requestId = "UNKNOWN";
		PaymentProcessRuleRef ruleRec = null;
		try {
			requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", EPWFWalletCommonHelper.setLogRequestData(request.toString()).toString(), "", ""));
			}
			// validate the request
			ErrorListDocument.ErrorList[] el = EPWFWalletCommonHelper.validateWalletContentRequest(request, paymentInstrumentsRequiredFlag);
			// Any validation error stops processing before the rule lookup, so no vendor is called
			// and no wallet record is written for an invalid request.
			if (el != null && el.length > 0) {
				response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId, el);
				if (logger.isInfoEnabled()) {
					logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
				}
				transactionLogger(request,response);
				return response.getXml();
			}

			// get a rule record,
			ruleRec = EPWFWalletCommonHelper.getPaymentProcessRuleRecord(requestId, request);

			// With no rule record both codes stay null; the reference number is still derived with
			// null codes, and the dispatch below then falls to the unsupported-request failure
			// with code 10014.
			if (ruleRec != null) {
				vendorCd = ruleRec.getInterfaceApplicationCd();
				extVendorCd =ruleRec.getExternalInterfaceVendorCd();
			} 
			// get a wallet reference number
			walletRefNumber = EPWFWalletCommonHelper.determineWalletReferenceNumber(requestId, request, vendorCd,extVendorCd);

			// validate wallet reference number
			response = EPWFWalletCommonHelper.validateWalletReferenceNumber(requestId, walletRefNumber);

			// The helper's result is treated as a failure response when non-null; null means the
			// reference number passed and processing continues.
			if (response != null) {
				transactionLogger(request,response);
				return response.getXml();
			}
			// Dispatch on the rule's interface application code; an unknown code gets the same
			// 10014 failure as a missing one.
			if (vendorCd != null) {
				if (IBM.equalsIgnoreCase(vendorCd)) {
					response = processIBMInitiateWalletSessionRequest(request, walletRefNumber);
				} else if (HCDE.equalsIgnoreCase(vendorCd)) {
					response = processHCDEInitiateWalletSessionRequest(request, walletRefNumber);
				}  else if(SPEEDPAY.equalsIgnoreCase(vendorCd)){
					response = processSpeedPayInitiateWalletSessionRequest(request, walletRefNumber);
				}else {
					response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10014",
							"Request Type " + request.getRequestType().toString() + "is not supported for input channel "
									+ request.getInputChannelId());
				}
			} else {
				response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10014","Request Type " + request.getRequestType().toString()
						+ "is not supported for input channel "	+ request.getInputChannelId());
			}

			// A null response here means the vendor path caught an exception; only the vendor code
			// is logged in that case.
			if (logger.isInfoEnabled()&&response!=null) {
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
			}else if(logger.isInfoEnabled()){				
				logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", "Received Error Response from vendorCode:"+ vendorCd, "", ""));
			}

			// The transaction is logged before a null response is replaced further down, so in
			// that case the log records the no-response entry, while the caller receives the
			// sub-service error built after the try block.
			transactionLogger(request,response);
		} catch (Exception e) {
			// Any exception in this method, including one thrown by a vendor path, raises an alarm
			// and yields the generic internal error with code 10000.
			AlarmLogger.sendMessage("5060");
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			response = EPWFWalletCommonHelper.buildFailedResponse(requestId, "10000", "Internal EPWF Error, the request was not processed.");
			transactionLogger(request,response);
			return response.getXml();
		}
		// Replaces the null that a vendor path returns after catching its own exception, so the
		// caller always gets XML.
		if (response == null) {
			response = EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Received an Error calling EPWF Sub Service.");
		}
		logger.info("InitiateWalletSessionProcessor:::"+(response.getXml()!=null?response.getXml():"Null Response"));
		logger.info("processInitiateWalletSessionRequest(-)");
		return response.getXml();
	}

	/**
	 * @param procname
	 * @return ProcessId  
	 * @throws Exception
	 */
	protected Long getProcessId(String procname) throws Exception {
		// Looks up the process manager EJB through the service locator by its interface name and
		// resolves the process id by name, passing 0 as the second argument.
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		return procMgr.findProcessId(procname, 0);
	}
	
	/**
	 * This method process initialize wallet session request to IBM
	 * @param request
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper processIBMInitiateWalletSessionRequest(WalletManagementServiceRequestWrapper request, String WalletRefNum)
			throws Exception {
		
		// Calls the IBM processor, then classifies the raw reply by searching for a TRX or an ERR
		// element. The record status starts as Failed and becomes Processed only when a TRX reply
		// yields session detail. The wallet record is written afterwards whatever the reply.
		if (logger.isDebugEnabled()){
			logger.debug("ProcessInitiateWalletSessionRequest (+)");
		}

		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String ibmResponse = null;
		String recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name();
		try {
			IBMInitWalletSessionProcessor processor = new IBMInitWalletSessionProcessor();
			ibmResponse = processor.process(request, WalletRefNum);

			// Null Response received from IBM, so send alarm
			if (MiscUtils.isStringNullOrEmpty(ibmResponse)) {
				logger.info("Null Response From IBM");
				sendAlarm();
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId, "","Null response from IBM");
			} else {
				logger.info("Response From IBM : " + ibmResponse.toString());
				// A reply containing neither TRX nor ERR leaves walletMgmtResponse null; the
				// record is still written, and the null return later becomes a sub-service error
				// in the entry method.
				int trxIndex = ibmResponse.indexOf("<TRX>");
				if (trxIndex != -1) {
					// Adding Namespace to Response Document
					IBMWebservicesTRXWrapper ibmTRXWrapper = new IBMWebservicesTRXWrapper((new StringBuffer(ibmResponse).insert(4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray())).toString());
					walletMgmtResponse = buildIniateWalletSessionResponse(WalletRefNum, request, ibmTRXWrapper);
					// A TRX reply without both a session id and a URL produces no session detail,
					// so it is reported as a sub-service failure and the record keeps the Failed
					// status.
					if (walletMgmtResponse != null && walletMgmtResponse.getResponse().getSessionDetail() == null) {
						walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
					} else {
						recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name();
					}
				} else {
					int errIndex = ibmResponse.indexOf("<ERR>");
					if (errIndex != -1) {
						walletMgmtResponse = buildIBMErrorResponse(requestId, ibmResponse);			
					}
				}
			}
			// A failed record write overrides whatever vendor result was built, so the caller sees
			// an internal error even when the vendor call succeeded.
			try {
				EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request, walletMgmtResponse, WalletRefNum, recordStatus, IBM);
			} catch (Exception ex) {				
				return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			try {
				EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request, walletMgmtResponse, WalletRefNum, recordStatus, IBM);
			} catch (Exception ex) {
				return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Internal Error, please try again.");
			}
			return null;
		}
		if (logger.isDebugEnabled()){
			logger.debug("ProcessInitiateWalletSessionRequest (-)");
		}
		return walletMgmtResponse;
	}

	/**
	 * This method builds the error response for IBM error response
	 * @param requestId
	 * @param ibmResponse
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper buildIBMErrorResponse(String requestId, String ibmResponse) throws Exception {
		// Unlike the TRX case, the namespace insertion point is computed: index of "<ERR" plus 4,
		// the length of "<ERR". For "<X><ERR>", the index is 3, the insert goes at 7, and the
		// result is "<X><ERR xmlns=...>". The vendor's return code and message become the failure
		// code and text.
		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			StringBuffer errRespBuffer = new StringBuffer(ibmResponse);
			errWrapper = new IBMWebservicesERRWrapper((errRespBuffer
					.insert((errRespBuffer.indexOf("<ERR") + 4), " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"")).toString());
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId, errWrapper.getReturnCode(),
					errWrapper.getErrorMessage());
		} catch (Exception e) {
			// The original exception is folded into the message text only, not attached as a
			// cause.
			throw new Exception("Exception caught while building error response " + e);
		}
		return responseWrapper;
	}

	/**
	 * This method creates WalletManagementServiceResponseWrapper object's required values from input parameters WalletRefNum,reqWrapper and ibmTRXWrapper
	 * @param WalletRefNum 
	 * @param reqWrapper
	 * @param ibmTRXWrapper
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper buildIniateWalletSessionResponse(String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper,
			IBMWebservicesTRXWrapper ibmTRXWrapper) throws Exception {
		// Starts from the common response built from the wallet reference number and request, then
		// copies vendor fields into it. Session detail is added only when SID and SEU are both
		// non-empty. Transaction id, return code and message are each copied only when non-empty,
		// so missing fields keep whatever the common response set.
		if (logger.isDebugEnabled()){
			logger.debug("buildIniateWalletSessionResponse(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);
			// Setting up the Hosted Session Info
			if (ibmTRXWrapper.getHostedSessionInfo() != null
					&& !MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSID())
					&& !MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSEU())) {
				SessionDetailDocument.SessionDetail respSessionDtls = SessionDetailDocument.SessionDetail.Factory.newInstance();
				// Always true here, because the enclosing condition already required a non-empty
				// SID and SEU.
				if(!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSID())){
					respSessionDtls.setSessionId(ibmTRXWrapper.getHostedSessionInfo().getSID());
				}
				if(!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getHostedSessionInfo().getSEU())){
					respSessionDtls.setSessionURL(ibmTRXWrapper.getHostedSessionInfo().getSEU());
				}
				responseWrapper.setSessionDetail(respSessionDtls);
			}
			if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getTransactionID())) {
				responseWrapper.setServiceTransactionId(ibmTRXWrapper.getTransactionID());
			}
			if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getReturnCd())) {
				responseWrapper.setServiceResponseCode(ibmTRXWrapper.getReturnCd());
			}
			if (!MiscUtils.isStringNullOrEmpty(ibmTRXWrapper.getMessage())) {
				responseWrapper.setServiceResponseDescription(ibmTRXWrapper.getMessage());
			}

		} catch (Exception e) {
			// Every failure while building is rethrown with the cause attached; the IBM path's
			// outer catch then logs it and returns null.
			throw new Exception(
					"Exception caught in createIniateWalletSuccessResponseWrapper method", e);
		}
		if (logger.isDebugEnabled()){
			logger.debug("buildIniateWalletSessionResponse(-)");
		}
		return responseWrapper;
	}

	/**
	 * This method sends alarm
	 */
	protected  void sendAlarm() {
		// Raised only for an empty or null IBM reply.
		AlarmLogger.sendMessage("4000");
	}
	
	/**
	 * This method process initialize wallet session request to HCDE
	 * @param request
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper processHCDEInitiateWalletSessionRequest(WalletManagementServiceRequestWrapper request,String WalletRefNum ) throws Exception {
		
		// Calls the HCDE processor and requires an SID element in the reply. A reply without one
		// throws ControlledActivityException, which the catch below turns into a null return.
		// Unlike the IBM path, the wallet record is written only inside the session-building
		// branch.
		if (logger.isDebugEnabled()){ 
			logger.debug("hcdeProcessInitiateWalletSessionRequest (+)");
		} 

		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String hcdeResponse = null;
		String recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name();
		try {
			HCDEInitiateWalletSessionProcessor processor = new HCDEInitiateWalletSessionProcessor();
			hcdeResponse = processor.process(request, WalletRefNum);

			// Null Response received from HCDE, so send alarm
			if (MiscUtils.isStringNullOrEmpty(hcdeResponse)) {
				System.out.println("Null Response From HCDE");
				sendAlarmForHCDE();
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId, "","Null response from HCDE");
			} else {
				System.out.println("Response From HCDE : " + hcdeResponse.toString());
				int hsdIndex = hcdeResponse.indexOf("<SID>");
				if (hsdIndex != -1) {
					HCDEWebServicesHSDWrapper hsdWrapper = new HCDEWebServicesHSDWrapper(hcdeResponse);
					if (hsdWrapper != null) {
						// Treated as an error when the response status or its ELT array is
						// missing.
						if (hsdWrapper
								.getResponseStatus() == null
								|| hsdWrapper.getResponseStatus()
										.getELTArray() == null) {
							String errorMessage = "Received an Error calling EPWF Sub Service.";
							// building detail error response
							if (hsdWrapper.getResponseStatus() != null && hsdWrapper
									.getResponseStatus().getELTArray(0)!=null && hsdWrapper.getResponseStatus().getELTArray(0).getERC() !=null && hsdWrapper.getResponseStatus().getELTArray(0).getERM() !=null) {
								errorMessage = "HCDE ERROR CODE:"+hsdWrapper.getResponseStatus()
										.getELTArray(0).getERC() + " HCDE ERROR MESSAGE:"+hsdWrapper.getResponseStatus()
										.getELTArray(0).getERM() ;
							}
							walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,errorMessage);
						} else {
							walletMgmtResponse = buildInitiateWalletSessionResponseForHCDE(WalletRefNum,request, hsdWrapper);
							// When this condition holds, the record is written with status
							// Processed and vendor HCDE; otherwise a sub-service failure is
							// returned and no record is written.
							if (walletMgmtResponse == null || walletMgmtResponse.getResponse() == null
									|| walletMgmtResponse.getResponse().getSessionDetail() != null) {
								recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name();
								try {
									EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request,
											walletMgmtResponse, WalletRefNum, recordStatus, HCDE);
								} catch (Exception ex) {
									// A failed record write replaces the built response with an
									// internal-error failure and returns at once.
									walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(
											requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
									return walletMgmtResponse;
								}
							} else {
								walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId,
										EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Received an Error calling EPWF Sub Service.");
							}
						}	
					} else {
						logger.error("HCDEWebServicesHSDWrapper is null");
					}
				} else {
					throw new ControlledActivityException("Not a Valid Session at HCDE");
				}
			}
		} catch (Exception e) {
			// Every exception on this path, including the missing-SID case, is logged and yields
			// null, with no alarm and no record write.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return null;
		}
		if (logger.isDebugEnabled()){
			logger.debug("hcdeProcessInitiateWalletSessionRequest (-)");
		}
		return walletMgmtResponse;
	}

	/**
	 * This method sends alarm
	 */
	protected  void sendAlarmForHCDE() {
		// Raised only for an empty or null HCDE reply.
		AlarmLogger.sendMessage("6056");
	}

	/**
	 * This method creates WalletManagementServiceResponseWrapper object's required values from input parameters WalletRefNum,reqWrapper and hcdeHSDWrapper
	 * @param WalletRefNum
	 * @param reqWrapper
	 * @param hcdeHSDWrapper
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper buildInitiateWalletSessionResponseForHCDE(String WalletRefNum,
			WalletManagementServiceRequestWrapper reqWrapper, HCDEWebServicesHSDWrapper hcdeHSDWrapper)	throws Exception {
		// Reads everything from the HSD info block. Session detail needs both SID and SEU, and SRT
		// becomes the service transaction id. Inside RES, a non-empty RCD is copied as the
		// response code and fixes the description to "Service succeeded"; otherwise the first ELT
		// entry's ERM, if any, becomes the description.
		if (logger.isDebugEnabled()){
			logger.debug("buildInitiateWalletSessionResponseForHCDE(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;
		// Set only when RCD is non-empty; it decides between the fixed success text and the first
		// ERM.
		boolean srvSucStatus = false;
		try {
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);

			if (hcdeHSDWrapper.getHsdInfo() != null
					&& !MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo()
							.getSID())
					&& !MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo()
							.getSEU())) {
				SessionDetailDocument.SessionDetail respSessionDtls = SessionDetailDocument.SessionDetail.Factory
						.newInstance();
				respSessionDtls.setSessionId(hcdeHSDWrapper.getHsdInfo()
						.getSID());
				respSessionDtls.setSessionURL(hcdeHSDWrapper.getHsdInfo()
						.getSEU());
				responseWrapper.setSessionDetail(respSessionDtls);
			}
			if (hcdeHSDWrapper.getHsdInfo() != null && !MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo().getSRT())) {
				responseWrapper.setServiceTransactionId(hcdeHSDWrapper.getHsdInfo().getSRT());
			}
			
			if (hcdeHSDWrapper.getHsdInfo() != null && hcdeHSDWrapper.getHsdInfo().getRES() != null) {
				if (!MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo().getRES().getRCD())){
					// Set Success Code to Response
					responseWrapper.setServiceResponseCode(hcdeHSDWrapper.getHsdInfo().getRES().getRCD());
					srvSucStatus = true;
				}

				if(srvSucStatus){
					// Set Success Desc to the ResponseWrapper
					responseWrapper.setServiceResponseDescription("Service succeeded");
				}else if (hcdeHSDWrapper.getHsdInfo().getRES().getELTArray().length > 0 && !MiscUtils.isStringNullOrEmpty(hcdeHSDWrapper.getHsdInfo().getRES().getELTArray(0).getERM())){
					// Set Error Desc to the ResponseWrapper
					responseWrapper.setServiceResponseDescription(hcdeHSDWrapper.getHsdInfo().getRES().getELTArray(0).getERM());
				}
			}			

		} catch (Exception e) {
			// Any failure is rethrown with its cause; the HCDE path's catch then returns null.
			throw new Exception(
					"Exception caught in buildInitiateWalletSessionResponseForHCDE method",
							e);
		}
		if (logger.isDebugEnabled()){
			logger.debug("buildInitiateWalletSessionResponseForHCDE(-)");
		}
		return responseWrapper;
	}
	
	/**
	 * This method is responsible for processing InitiateWalletSession Request to SpeedPay 
	 * @param request
	 * @return responseWrapper
	 */
	private WalletManagementServiceResponseWrapper processSpeedPayInitiateWalletSessionRequest(WalletManagementServiceRequestWrapper request, String walletRefNum) {
		
		// Works in two phases. The vendor call comes first, and its failures return at once
		// without writing a record. The reply is then turned into a response and the wallet record
		// is written with vendor SPEEDPAY.
		if (logger.isDebugEnabled()){ 
			logger.debug("processSpeedPayInitiateWalletSessionRequest (+)");
		} 

		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name();
		String speedpayResponse = null;
		try {
			SpeeedpayInitWalletSessionProcessor processor = new SpeeedpayInitWalletSessionProcessor();
			speedpayResponse = processor.process(request, walletRefNum);
		} catch (IOException ioe) {
			logger.error("ERROR::\n" + MiscUtils.printStackTraceToString(ioe));
			sendAlarmForSpeedpayDown();
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "SPEEDPAY DOWN");
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(requestId, "", "Exception Occurred While Processing the Request with SPEEDPAY");
		}
		try {
			// Null Response received from SPEEDPAY, so send alarm
			if (MiscUtils.isStringNullOrEmpty(speedpayResponse)) {
				logger.info("Null Response From SPEEDPAY");
				sendAlarmForSpeedpay();
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(requestId, "","Null response from SPEEDPAY");
			} else {
					logger.info("Response From SPEEDPAY is not null");
					// The whole reply string is used as the session id; no parsing or error
					// detection is applied to it.
					walletMgmtResponse = buildSpeedpayIniateWalletSessionResponse(walletRefNum,request, speedpayResponse);
					recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name();
			}
			// A failed record write replaces the response with an internal-error failure.
			try {
				EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request, walletMgmtResponse, walletRefNum, recordStatus, SPEEDPAY);
			} catch (Exception ex) {				
				return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
			}
		} catch (Exception e) {
			// Reached when building the response throws. The record is then written with status
			// Failed and a null response, and null is returned so the entry method maps it to the
			// sub-service error.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			try {
				EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request, walletMgmtResponse, walletRefNum, recordStatus, SPEEDPAY);
			} catch (Exception ex) {
				return EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Internal Error, please try again.");
			}
			return null;
		}
		
		if (logger.isDebugEnabled()){ 
			logger.debug("processSpeedPayInitiateWalletSessionRequest (-)");
		} 
		return walletMgmtResponse;
	}
	
	/**
	 * This method builds the initiate response
	 * 
	 * @param WalletRefNum
	 * @param reqWrapper
	 * @param speedPayInitWalletResp
	 * @return responseWrapper
	 * @throws Exception
	 */
	private WalletManagementServiceResponseWrapper buildSpeedpayIniateWalletSessionResponse(String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper, String speedPayInitWalletResp) throws Exception{
		// Uses the raw reply as the session id and builds the session URL from a configured base.
		// Example: a base of B and a reply of abc123 give the id abc123 and the URL
		// B?sessionid=abc123.
		if (logger.isDebugEnabled()){
			logger.debug("buildSpeedpayIniateWalletSessionResponse(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);

			// An empty reply leaves the common response without session detail.
			if (!MiscUtils.isStringNullOrEmpty(speedPayInitWalletResp)) {
				SessionDetailDocument.SessionDetail respSessionDtls = SessionDetailDocument.SessionDetail.Factory.newInstance();
				respSessionDtls.setSessionId(speedPayInitWalletResp);
				// Read on every call from the EPWF.SpeedpayAdapters property group, key
				// speedpay.TokenWSURL.
				String sessionUrl = propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.TokenWSURL");
				respSessionDtls.setSessionURL(sessionUrl + "?sessionid=" + respSessionDtls.getSessionId());
				responseWrapper.setSessionDetail(respSessionDtls);
			}
		} catch (Exception e) {
			throw new Exception("Exception caught in createSpeedpayIniateWalletSuccessResponseWrapper method", e);
		}
		if (logger.isDebugEnabled()){
			logger.debug("buildSpeedpayIniateWalletSessionResponse(-)");
		}
		return responseWrapper;
	}
	
	/**
	 * This method sends null response alarm
	 */
	protected void sendAlarmForSpeedpay(){
		// Raised for an empty or null SpeedPay reply.
		AlarmLogger.sendMessage("6031");
	}

	/**
	 * This method sends exception failure alarm
	 */
	protected void sendAlarmForSpeedpayFailureResp() {
		// Raised when the SpeedPay call throws anything other than IOException.
		AlarmLogger.sendMessage("6032");
	}
	
	
	/**
	 * This method sends Down alarm
	 */
	protected void sendAlarmForSpeedpayDown(){
		// Raised when the SpeedPay call throws IOException.
		AlarmLogger.sendMessage("6033");
	}
	
	/**
	 * Chooses level, formats and status from the response. A response with a first error entry
	 * logs ERROR and FAILURE with "code : message". Otherwise a transaction status of "S",
	 * compared case-insensitively, logs INFO and SUCCESS. Any other response logs ERROR and
	 * FAILURE with an empty message.
	 */
	private void transactionLogger(final WalletManagementServiceRequestWrapper request,final WalletManagementServiceResponseWrapper response){ 

		Map<String,String> identifierMap=null;
		
    	// Any exception while logging is swallowed, so logging never changes or blocks the
    	// response returned to the caller.
    	try{
			identifierMap=determineIdentifiers(request); 
			if(response!=null){
				// The error list is checked before the transaction status, so a response carrying
				// an error entry logs as a failure even if its status is "S".
				if(response.getResponse() != null && response.getResponse().getErrorListList() != null && !response.getResponse().getErrorListList().isEmpty() && response.getResponse().getErrorListList().get(0) != null){
					transactionLogger.log(	LoggerOptions.LEVEL.ERROR,
							LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON,
							request.getSrcApplicationId(),
							LoggerOptions.SYSTEM.EPWF,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
							identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT,
							response.getXml(),
							LoggerOptions.STATUS.FAILURE,
							response.getResponse().getErrorListList().get(0).getErrorCode()+" : "+response.getResponse().getErrorListList().get(0).getErrorMessage()
							);
				}	else if(response.getTransactionStatus() != null && "S".equalsIgnoreCase(response.getTransactionStatus().toString()) ){
					transactionLogger.log(	LoggerOptions.LEVEL.INFO,
							LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON,
							request.getSrcApplicationId(),
							LoggerOptions.SYSTEM.EPWF,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
							identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT,
							response.getXml(),
							LoggerOptions.STATUS.SUCCESS,
							""
							);
				}
				else {
					transactionLogger.log(	LoggerOptions.LEVEL.ERROR,
							LoggerOptions.FORMAT.XML,
							LoggerOptions.FORMAT.JSON,
							request.getSrcApplicationId(),
							LoggerOptions.SYSTEM.EPWF,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
							identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT,
							response.getXml(),
							LoggerOptions.STATUS.FAILURE,
							""
							);
				}

			}else{
				// A null response is logged with STRING formats, a NO_DATA payload and a
				// NO_RESPONSE status message instead of response XML.
				transactionLogger.log(LoggerOptions.LEVEL.ERROR,
						LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING,
						request.getSrcApplicationId(),
						LoggerOptions.SYSTEM.EPWF,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.WALLET_MANAGEMENT,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
						LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString()
						);
			}
		}catch(Exception e){}

	}

	/**
	 * Picks a single log identifier by precedence: wallet reference number, then user id, then
	 * billing account id. The first non-null one wins, even if empty. With none present, the type
	 * is UNKNOWN and the value is an empty string.
	 */
	private Map<String,String> determineIdentifiers(WalletManagementServiceRequestWrapper request){
		Map<String,String> identifierMap= new HashMap<String,String>();

		if(request.getWalletReferenceNumber() != null){
			identifierMap.put("IDENTIFIER_TYPE" /*Key*/ , LoggerOptions.IDENTIFIER_TYPE.WALLET_ID.name()/*Value*/);
			identifierMap.put("IDENTIFIER_VALUE" /*Key*/ , request.getWalletReferenceNumber()/*Value*/);

		}else if(request.getUserId() != null){
			identifierMap.put("IDENTIFIER_TYPE" /*Key*/ , LoggerOptions.IDENTIFIER_TYPE.USER_ID.name()/*Value*/);
			identifierMap.put("IDENTIFIER_VALUE" /*Key*/ , request.getUserId()/*Value*/);

		}else if(request.getBillingAccountId() != null){
			identifierMap.put("IDENTIFIER_TYPE" /*Key*/ , LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name()/*Value*/);
			identifierMap.put("IDENTIFIER_VALUE" /*Key*/ , request.getBillingAccountId()/*Value*/);

		}else{
			identifierMap.put("IDENTIFIER_TYPE" /*Key*/ , LoggerOptions.IDENTIFIER_TYPE.UNKNOWN.name()/*Value*/);
			identifierMap.put("IDENTIFIER_VALUE" /*Key*/ , ""/*Value*/);
		}

		return identifierMap;
	}

}
