/*
 * Adapts wallet create, retrieve and delete requests to an external IBM wallet service and turns
 * its XML replies into the common wallet response wrapper. Each public method hands the request to
 * a per-operation IBM processor, inspects the raw reply for a known root tag (BAC, CRD, PRO or
 * ERR), adds the IBM schema namespace to that root tag so the XMLBeans or wrapper parser can read
 * it, and maps the result. Create also persists a wallet management record with a status, and
 * retrieve may update the stored wallet request row for recurring wallets. Failures are turned
 * into failed responses built by EPWFWalletCommonHelper rather than propagated, except where a
 * method declares them.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.ibm.xmlns.prod.ps.f1.schema.BACDocument;
import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.ibm.xmlns.prod.ps.f1.schema.CRDDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesPROWrapper;
import com.minozo.epwf.xmlSchema.DefaultPaymentFlagDocument;
import com.minozo.epwf.xmlSchema.WalletManagementSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IBMWalletManagementProcessor implements
		WalletManagementProcessor {
	
	private static Log logger = LogFactory
			.getLog(IBMWalletManagementProcessor.class);

	/**
	 * Vendor code written to the wallet management record by createWalletContent.
	 */
	private String IBM = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM
			.name();
	/**
	 * Compared case-insensitively with each requested payment method to decide whether card
	 * details are mapped.
	 */
	private String CARD = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
			.name();
	/**
	 * Compared case-insensitively with each requested payment method to decide whether bank
	 * account details are mapped.
	 */
	private String ACH = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
			.name();

	@Override
	public WalletManagementServiceResponseWrapper createWalletContent(
			WalletManagementServiceRequestWrapper request, String WalletRefNum, String vendorCds){

		if (logger.isDebugEnabled())
			logger.info("ProcessCreateWalletContentRequest (+)");
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		// Stays Failed unless a BAC or CRD reply carries a non-empty instrument id; this is the
		// status stored with the record below.
		String recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed
				.name();
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
				.getEPWFHeaderInfo());
		try {
			IBMCreateWalletContentProcessor processor = new IBMCreateWalletContentProcessor();
			String ibmResponse = processor.process(request, WalletRefNum);

			// An empty reply raises the alarm and still falls through to the record save, so a
			// Failed record is written for it.
			if (MiscUtils.isStringNullOrEmpty(ibmResponse)) {
				if (logger.isDebugEnabled())
					logger.debug("Null Response From IBM");

				sendAlarm();

				walletMgmtResponse = EPWFWalletCommonHelper
						.buildFailedResponse(requestId, "", "Null response from IBM");
			} else {
				if (logger.isDebugEnabled())
					logger.debug("Response From IBM : " + ibmResponse.toString());
				// The reply is cut to start at its "<BAC>" tag, so inserting at index 4 places the
				// namespace right after "<BAC": "<BAC><IID>..." becomes "<BAC
				// xmlns=\"...\"><IID>...". Without the namespace the schema types would not bind
				// to the element.
				if (ibmResponse.indexOf("<BAC>") != -1) {
					ibmResponse = ibmResponse
							.substring(ibmResponse.indexOf("<BAC>"));
					BACDocument bacDoc = BACDocument.Factory
							.parse(new StringBuffer(ibmResponse).insert(4,
									" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\""
											.toCharArray()).toString());
					BAC bankAcctDet = bacDoc.getBAC();
					walletMgmtResponse = EPWFWalletCommonHelper
							.buildCommonResponse(WalletRefNum, request);
					// A parsed bank account with no instrument id is treated as a sub-service
					// failure, replacing the common response built just above.
					if (!MiscUtils.isStringNullOrEmpty(bankAcctDet
							.getIID())) {
						recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed
								.name();
					} else {
						walletMgmtResponse = EPWFWalletCommonHelper
								.buildFailedResponse(requestId,
										EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
										"Received an Error calling EPWF Sub Service.");
					}
				} else if (ibmResponse.indexOf("<CRD>") != -1) {
					ibmResponse = ibmResponse
							.substring(ibmResponse.indexOf("<CRD>"));
					CRDDocument cardDoc = CRDDocument.Factory
							.parse(new StringBuffer(ibmResponse).insert(4,
									" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\""
											.toCharArray()).toString());
					CRD crdAcctDet = cardDoc.getCRD();
					walletMgmtResponse = EPWFWalletCommonHelper
							.buildCommonResponse(WalletRefNum, request);
					if (!MiscUtils.isStringNullOrEmpty(crdAcctDet
							.getIID())) {
						recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed
								.name();
					} else {
						walletMgmtResponse = EPWFWalletCommonHelper
								.buildFailedResponse(requestId,
										EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
										"Received an Error calling EPWF Sub Service.");
					}
				} else {
					// An ERR reply is mapped to a failed response carrying IBM's return code and
					// message; the record status stays Failed.
					int errIndex = ibmResponse.indexOf("<ERR>");
					if (errIndex != -1)
						walletMgmtResponse = buildIBMErrorResponse(requestId, ibmResponse);

				}
			}
			// The record is saved after the response is chosen, so it holds that response and the
			// final status; if saving throws, the caller gets a generic internal-error failure in
			// place of the built response.
			try {
				EPWFWalletCommonHelper
						.createOrUpdateWalletMgmtRecord(request,
								walletMgmtResponse, WalletRefNum, recordStatus,
								IBM);
			} catch (Exception ex) {

				return EPWFWalletCommonHelper
						.buildFailedResponse(
								requestId,
								EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
								"Internal Error, please try again.");
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			try {
				EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request,
						walletMgmtResponse, WalletRefNum, recordStatus, IBM);
				return null;
			} catch (Exception ex) {
				return EPWFWalletCommonHelper
						.buildFailedResponse(
								requestId,
								EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
								"Internal Error, please try again.");
			}
			
		}
		if (logger.isDebugEnabled())
			logger.info("ProcessCreateWalletContentRequest (-)");
		return walletMgmtResponse;
	}

	@Override
	public WalletManagementServiceResponseWrapper retriveWalletContent(
			WalletManagementServiceRequestWrapper request, Set<String> apms, Boolean limitData) throws Exception {

		// The wallet reference comes from the request itself here, unlike create and delete where
		// it is passed in or read at call time.
		String WalletRefNum = request.getWalletReferenceNumber();
		if (logger.isDebugEnabled())
			logger.debug("process IBM retriveWalletContent (+)");
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
				.getEPWFHeaderInfo());
		try {
			IBMRetrieveWalletContentProcessor processor = new IBMRetrieveWalletContentProcessor();
			String ibmResponse = processor.process(WalletRefNum);
			// An empty reply raises the alarm and returns a failed response at once, so no wallet
			// record is touched.
			if (MiscUtils.isStringNullOrEmpty(ibmResponse)) {
				if (logger.isDebugEnabled())
					logger.debug("Null Response From IBM");

				sendAlarm();

				return EPWFWalletCommonHelper
						.buildFailedResponse(requestId, "", "Null response from IBM");
			}
			if (logger.isDebugEnabled())
				logger.debug("Response From IBM : " + ibmResponse.toString());
			int proIndex = ibmResponse.indexOf("<PRO>");
			if (proIndex != -1) {

				// The namespace goes in just after "<PRO" wherever it appears in the response, so
				// it lands inside the root tag even when other text comes first.
				IBMWebservicesPROWrapper ibmProWrapper = new IBMWebservicesPROWrapper(
						new StringBuffer(ibmResponse)
								.insert(proIndex + 4,
										" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\""
												.toCharArray()).toString());
				walletMgmtResponse = buildRetrieveWalletContentResponse(
						WalletRefNum, request, ibmProWrapper, apms);
				// The stored wallet request is only refreshed when the helper says a record is
				// kept and the wallet type is REC, compared case-insensitively.
				boolean isRecReq = EPWFWalletCommonHelper.maintainWalletRecord(request);
				if(isRecReq && request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.name())){
					WalletRequestDao walletRequestDao = (WalletRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
					WalletRequest walletRequest = EPWFWalletCommonHelper.getWalletRequestRecordByWalletRefVal(WalletRefNum);
					if(walletRequest!=null){
					// Only the first instrument is copied, and a card takes precedence over a bank
					// account when both lists have entries; the row is merged even if neither list
					// has any.
					if(ibmProWrapper.getCRDList() != null && !ibmProWrapper.getCRDList().isEmpty()){
						walletRequest.setPmtInstRefVal(ibmProWrapper.getCRDList().get(0).getIID());
						walletRequest.setMaskedPaymentAcctNo(ibmProWrapper.getCRDList().get(0).getSCN());	
						walletRequest.setCardTypeCd(ibmProWrapper.getCRDList().get(0).getCBR());
					}else if(ibmProWrapper.getBACList() != null && !ibmProWrapper.getBACList().isEmpty()){
						walletRequest.setPmtInstRefVal(ibmProWrapper.getBACList().get(0).getIID());
						walletRequest.setMaskedPaymentAcctNo(ibmProWrapper.getBACList().get(0).getSAN());	
						walletRequest.setBankAcctTypeCd(ibmProWrapper.getBACList().get(0).getATP());
					}
					walletRequestDao.merge(walletRequest);
					}
				}
			} else {
				int errIndex = ibmResponse.indexOf("<ERR>");
				if (errIndex != -1)
					// Build error response
					walletMgmtResponse = buildIBMErrorResponse(requestId, ibmResponse);
			}

		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// Any exception, including one wrapped by buildRetrieveWalletContentResponse or raised
			// by the record update, becomes a sub-service failure response here.
			return EPWFWalletCommonHelper
					.buildFailedResponse(
							requestId,
							EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
							"Received an Error calling EPWF Sub Service.");
		}
		if (logger.isDebugEnabled())
			logger.debug("process IBM retriveWalletContent (-)");
		return walletMgmtResponse;
	}

	@Override
	public WalletManagementServiceResponseWrapper updateWalletContent(
			WalletManagementServiceRequestWrapper request, String WalletRefNum, String vendorCds, WalletManagementServiceResponseWrapper RetrieveResponse) throws Exception {
		return null;
	}

	@Override
	public WalletManagementServiceResponseWrapper deleteWalletContent(
			WalletManagementServiceRequestWrapper request,
			String instrumentId)
			throws Exception {

		logger.info("(+) deleteWalletContent");
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
				.getEPWFHeaderInfo());
		try {
			// The delete processor builds the whole response itself; this method only turns an
			// exception into a failed response.
			IBMDeleteWalletContentProcessor processor = new IBMDeleteWalletContentProcessor();
			walletMgmtResponse = processor.process(request,
					request.getWalletReferenceNumber(), instrumentId);

		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return EPWFWalletCommonHelper
					.buildFailedResponse(
							requestId,
							EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
							"Received an Error calling EPWF Sub Service.");
		}
		logger.info("(-) deleteWalletContent");
		return walletMgmtResponse;
	}

	/** Raise an alarm when IBM returns an empty response.
	 * 
	 */
	protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");
	}

	/**
	 * Convert the output of IBMWebservicesWrapper into service response
	 * wrapper.
	 */
	private WalletManagementServiceResponseWrapper buildRetrieveWalletContentResponse(
			String WalletRefNum,
			WalletManagementServiceRequestWrapper reqWrapper,
			IBMWebservicesPROWrapper proRespWrapper, Set<String> apms)
			throws Exception {

		if (logger.isDebugEnabled())
			logger.debug("buildRetrieveWalletContentResponse(+)");
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(
					WalletRefNum, reqWrapper);
			Iterator<String> apmItr = apms.iterator();
			while (apmItr.hasNext()) {
				String apmValue = apmItr.next();
				// If the set holds the same method in different letter cases, the list is built
				// again and the later one replaces the earlier.
				if (apmValue.equalsIgnoreCase(CARD)
						&& proRespWrapper.getCRDList() != null
						&& !proRespWrapper.getCRDList().isEmpty()) {
					ArrayList<CardDetails> respCardDtlsList = new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails>();
					List<CRD> subCardDtlsList = proRespWrapper.getCRDList();
					Date date = null;
					// One parser and calendar are reused for every card in the loop; each card's
					// expiry is parsed before it is formatted, so no value carries over between
					// cards.
					DateFormat formatter = new SimpleDateFormat("MMyy");
					Calendar cal = Calendar.getInstance();
					for (int i = 0; i < subCardDtlsList.size(); i++) {
						CardDetails respCardDtls = CardDetails.Factory
								.newInstance();
						respCardDtls.setInstrumentId(subCardDtlsList.get(i)
								.getIID());
						respCardDtls.setMaskedPaymentAcctId(subCardDtlsList
								.get(i).getSCN());
						if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList
								.get(i).getEXP())) {
							// The expiry is read as two-digit month then two-digit year and
							// rewritten as month, hyphen, four-digit year; a value that does not
							// parse is logged and the expiry is left unset while the rest of the
							// card is still mapped.
							try {
								date = formatter.parse(subCardDtlsList.get(i)
										.getEXP());
								cal.setTime(date);
								SimpleDateFormat ibmFormatter = new SimpleDateFormat("MM-yyyy");
								respCardDtls.setExpiryDate(ibmFormatter.format(cal
										.getTime()));
							} catch (ParseException e) {
								logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
							}
						}
						if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList
								.get(i).getCBR())) {
							respCardDtls.setCardBrand(subCardDtlsList
									.get(i).getCBR());
						}
						if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList
								.get(i).getISU())) {
							respCardDtls.setCardIssuerName(subCardDtlsList
									.get(i).getISU());
						}
						if (!MiscUtils.isStringNullOrEmpty(subCardDtlsList
								.get(i).getCLV())) {
							respCardDtls.setCardLevel(subCardDtlsList.get(i)
									.getCLV());
						}
						// IBM's boolean default flag is turned into "Y" or "N" through the
						// sub-service enum and then looked up by that string in the response enum.
						if (subCardDtlsList.get(i).getDEF()) {
							respCardDtls
									.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum
											.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum
													.forString("Y").toString()));
						} else {
							respCardDtls
									.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum
											.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum
													.forString("N").toString()));
						}
						respCardDtlsList.add(respCardDtls);
					}
					responseWrapper.setCardDetailsList(respCardDtlsList);
				}
				if (apmValue.equalsIgnoreCase(ACH)
						&& proRespWrapper.getBACList() != null
						&& !proRespWrapper.getBACList().isEmpty()) {
					ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails>();
					List<BAC> subBankAcctDtlsList = proRespWrapper
							.getBACList();
					for (int i = 0; i < subBankAcctDtlsList.size(); i++) {
						BankAcctDetails respBankAcctDtls = BankAcctDetails.Factory
								.newInstance();
						// Unlike the card path, every bank field, including the instrument id, is
						// set only when non-empty, so missing values stay absent from the
						// response.
						if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList
								.get(i).getIID())) {
							respBankAcctDtls.setInstrumentId(subBankAcctDtlsList
									.get(i).getIID());
						}
						if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList
								.get(i).getATP())) {
							respBankAcctDtls.setAccountType(subBankAcctDtlsList
									.get(i).getATP());
						}
						if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList
								.get(i).getBNM())) {
							respBankAcctDtls.setBankName(subBankAcctDtlsList
									.get(i).getBNM());
						}
						if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList
								.get(i).getSAN())) {
							respBankAcctDtls.setMaskedPaymentAcctId(subBankAcctDtlsList
									.get(i).getSAN());
						}
						if (!MiscUtils.isStringNullOrEmpty(subBankAcctDtlsList
								.get(i).getRTN())) {
							respBankAcctDtls.setRoutingNumber(subBankAcctDtlsList
									.get(i).getRTN());
						}
						// The bank path borrows the card sub-service enum only to obtain the "Y"
						// or "N" string for the response flag.
						if (subBankAcctDtlsList.get(i).getDEF()) {
							respBankAcctDtls
									.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum
											.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum
													.forString("Y").toString()));
						} else {
							respBankAcctDtls
									.setDefaultPaymentFlag(DefaultPaymentFlagDocument.DefaultPaymentFlag.Enum
											.forString(WalletManagementSubServiceDataDocument.WalletManagementSubServiceData.CardDetails.DefaultPaymentFlag.Enum
													.forString("N").toString()));
						}
						respbankAcctDtlsList.add(respBankAcctDtls);
					}
					responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
				}
			}

		} catch (Exception e) {
			throw new Exception(
					"Exception caught in retrieveWalletContentSuccessResponseWrapper method",
					e);
		}

		if (logger.isDebugEnabled())
			logger.info("buildRetrieveWalletContentResponse(-)");
		return responseWrapper;
	}

	/**
	 * Inserts the IBM namespace just after the first "<ERR" in the reply, parses it with the ERR
	 * wrapper, and returns a failed response holding its return code and message. Callers only
	 * invoke this once "<ERR>" has been found. On failure only the exception's string form is kept
	 * in the new message; no cause is attached.
	 */
	private WalletManagementServiceResponseWrapper buildIBMErrorResponse(
			String requestId, String ibmResponse) throws Exception {

		IBMWebservicesERRWrapper errWrapper = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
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
			throw new Exception(
					"Exception caught while building error response " + e);
		}

		return responseWrapper;

	}

}
