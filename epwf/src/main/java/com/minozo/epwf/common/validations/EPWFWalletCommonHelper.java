/*
 * Validates wallet management service requests against request-type rules and the cached payment
 * process rules, works out each request's wallet reference number, and reads or saves wallet
 * request records through WalletRequestDao. validateWalletContentRequest runs first: it stops at
 * the first problem and returns a one-entry error array, or null when the request passes. Along
 * the way it rewrites the billing account id and stores the request type in a static field that
 * later rule lookups read. determineWalletReferenceNumber then derives the reference from an RCR
 * invariant id for ACT wallets, or from a stored or newly created record for REC wallets, and
 * reports failure by throwing an Exception that carries failed-response XML. The other methods
 * build success and failure response wrappers, merge several retrieve responses, parse vendor-code
 * strings and mask account numbers.
 */
package com.minozo.epwf.common.validations;

import static com.minozo.epwf.common.utils.MiscUtils.isStringNullOrEmpty;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.processor.walletmgmt.WalletMgmtAMWSProcessor;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.amws.RCRRequestHelper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFSessionDetailWrapperHelper;
import com.minozo.epwf.xmlSchema.BankAcctDetailsDocument;
import com.minozo.epwf.xmlSchema.CardDetailsDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state. All members are static, and requestType is the only field that any
 * method assigns after class initialization.
 */
public class EPWFWalletCommonHelper {
	/**
	 * These vendor codes are the enum constant names. createOrUpdateWalletMgmtRecord compares
	 * them, ignoring case, against its vendorCd argument to choose which populate method copies
	 * response data into the record.
	 */
	private static String IBM = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name();
	private static String SPEEDPAY = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name();
	private static String HCDE = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name();
	/**
	 * Holds the request type of the most recent request passed to validateWalletContentRequest,
	 * and every caller of this class shares it. validateWalletVendorCd and the requestId overload
	 * of getPaymentProcessRuleRecord read it to choose the lookup without additional rule text, so
	 * they see RetrieveWalletContent only after a validation of such a request has set it. It is
	 * null until the first validation runs.
	 */
	private static String requestType = null;

	private static Log logger = LogFactory.getLog(EPWFWalletCommonHelper.class);	

	/**
	 * Verifies that a vendor rule is configured for the given input channel,
	 * source application and wallet type.
	 * 
	 * @param inputChannelCd
	 * @param srcApplicationCd
	 * @param ruleNm
	 * @param ruleTxt
	 * @param addRuleTxt
	 * @return null when a rule is found, otherwise the error list
	 */
	public static ErrorListDocument.ErrorList[] validateWalletVendorCd(String inputChannelCd, String srcApplicationCd,
			String ruleNm, String ruleTxt, String addRuleTxt) {

		// The rule found here only decides pass or fail. Nothing from the rule record is returned.
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		PaymentProcessRuleRef paymentPocRule = null;
		// The four-value key, which leaves out the additional rule text, is used only when no
		// billing region is supplied and the stored request type is RetrieveWalletContent. Every
		// other case, including a null addRuleTxt on another request type, passes all five values
		// to getPaymentProcRule.
		if (addRuleTxt == null
				&& EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name().equalsIgnoreCase(requestType)) {

			String buildKey = cache.buildKey(inputChannelCd, srcApplicationCd, ruleNm, ruleTxt);
			paymentPocRule = cache.getPaymentProcRuleRefWithOutAddRuleTxt(buildKey);

		} else {
			paymentPocRule = cache.getPaymentProcRule(inputChannelCd, srcApplicationCd, ruleNm, ruleTxt, addRuleTxt);
		}
		if (paymentPocRule != null) {
			return null;
		}
		// A missing rule always produces the same single invalid-application-access entry,
		// whatever value was absent.
		return getErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_APPLICATION_ACCESS, "Application Not Allowed to Access EPWF Wallet Services");
	}

	/**
	 * Wraps one error built by EventHandlerHelper in a one-element array. This is the same shape
	 * validateWalletContentRequest returns when a check fails.
	 */
	public static ErrorListDocument.ErrorList[] getErrorList(String errorCode, String errorMessage) {
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el = null;
		el = EventHandlerHelper.buildErrorList(errorCode, errorMessage);
		elArrayList.add(el);
		return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
	}

	/**
	 * Validates Wallet Management Service Request
	 * 
	 * @param request
	 * @param paymentInstrumentsRequiredFlag
	 * @return
	 * @throws Exception
	 */
	public static ErrorListDocument.ErrorList[] validateWalletContentRequest(
			WalletManagementServiceRequestWrapper request, boolean paymentInstrumentsRequiredFlag) throws Exception {

		// The logger text names validateRequest, so the debug trace marks entry and exit under
		// that name and not under this method's name.
		if (logger.isDebugEnabled()) logger.debug("validateRequest (+)");

		// Each check below returns as soon as it fails, so this list never holds more than one
		// entry. The order of the checks therefore decides which single error a caller receives.
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el = null;

		// When paymentInstrumentsRequiredFlag is false, any request carrying instrument details is
		// rejected here, before any rule lookup and before requestType is updated.
		if (!paymentInstrumentsRequiredFlag && request.getWalletInstrumentDetails() != null) {
			el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_WALLET_INSTRUMENT_FIELD, "Wallet Instrument Details are not allowed");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		String inputChannel = request.getInputChannelId();
		String sourceApp = null;

		// The source application falls back to the header's message source system, and an empty
		// input channel then falls back to that source application. A request that sets neither id
		// therefore looks up rules with the header system in both positions.
		if (request.getSrcApplicationId() != null)
			sourceApp = request.getSrcApplicationId();
		else
			sourceApp = request.getEPWFHeaderInfo().getMessageSrcSystem();

		if (isStringNullOrEmpty(inputChannel))
			inputChannel = sourceApp;

		// This must be set before the vendor check below, because validateWalletVendorCd reads it
		// to choose its lookup.
		requestType = request.getRequestType().toString();

		String billingAcctRegion = null;
		// The billing region becomes the additional rule text of the vendor lookup, and it stays
		// null when the request has none.
		if(request.getBillingAcctRegion()!= null){
			billingAcctRegion = request.getBillingAcctRegion().toString();
		}
		
		ErrorListDocument.ErrorList[] errorListArray = null;

		// A DeleteWalletContent request without a wallet type is checked against each type in the
		// AllowedWalletTypes rule. Every other request uses its own wallet type, which is
		// dereferenced here and so must be set.
		if (request.getWalletType() == null
				&& request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.DeleteWalletContent.name())) {

			List<String> walletTypsList = getAllowedListOfWalletTypesByRequestType(request);

			// For example, with an allowed list of ACT,REC, the loop ends at ACT if a
			// VendorForWallet rule exists for it. If neither type has a rule, errorListArray keeps
			// the error produced for REC, the last type tried.
			if (walletTypsList != null) {
				// stops at the first wallet type the application is allowed to use
				for (String walletType : walletTypsList) {
					errorListArray = EPWFWalletCommonHelper.validateWalletVendorCd(inputChannel,
							sourceApp, "VendorForWallet", walletType, billingAcctRegion);
					if (errorListArray == null)
						break;
				}

			} else {
				// A null list means no AllowedWalletTypes rule, a rule whose applied indicator is
				// not Y, or empty rule text. Each of these is treated as an access failure.
				errorListArray = getErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_APPLICATION_ACCESS, "Application Not Allowed to Access EPWF Wallet Services");
			}
		} else {

			errorListArray = validateWalletVendorCd(inputChannel, sourceApp, "VendorForWallet",
					request.getWalletType().toString(), billingAcctRegion);
		}

		// Any vendor-access failure ends validation before any field checks.
		if (errorListArray != null) {
			return errorListArray;
		}

		if (request.getWalletType() != null
				&& request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.ACT.name())) {
			// An ACT wallet must identify the account in some way. It fails only when both the
			// billing account id and the wallet reference number are empty.
			if (isStringNullOrEmpty(request.getBillingAccountId()) && isStringNullOrEmpty(request.getWalletReferenceNumber())) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Wallet Reference Number is required when Wallet Type =["
						+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		} else if (request.getWalletType() != null
				&& request.getWalletType().toString() == EPWFReferenceDataConstants.WALLET_TYPE.PRF.toString()) {
			if (isStringNullOrEmpty(request.getWalletReferenceNumber())) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Wallet Reference Number is required  when Wallet Type =["
						+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
		} else if (request.getWalletType() != null && request.getWalletType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.name())
				&& request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name())
				&& isStringNullOrEmpty(request.getWalletReferenceNumber()) && isStringNullOrEmpty(request.getBillingAccountId()) && isStringNullOrEmpty(request.getSrcSystemRefNumber())) {
			// This branch applies only to REC retrievals. It fails when the wallet reference
			// number, the billing account id and the source system reference number are all empty,
			// so any one of them is enough.
			el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "WalletReferenceNumber/BillingAccountId/SourceSyatemRefNumber is required when Wallet Type =["
					+ request.getWalletType() + "]");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// Billing-account checks apply to every InitiateWalletSession request. They also apply to
		// Retrieve, Create or Update requests when the wallet type is ACT and a billing account id
		// is present.
		if (request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.name())
				|| ((EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name()
						.equalsIgnoreCase(request.getRequestType().toString())
						|| EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name()
						.equalsIgnoreCase(request.getRequestType().toString()) || EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name()
						.equalsIgnoreCase(request.getRequestType().toString()))

						&& request.getWalletType() != null
						&& request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.ACT.name()) && !isStringNullOrEmpty(request
								.getBillingAccountId()))) {
			// The region and the billing application are required for every request that reaches
			// this block except RetrieveWalletContent. A retrieval may therefore reach the
			// conversion below with a null billing application id.
			if(!EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name()
					.equalsIgnoreCase(request.getRequestType().toString())){
				if (request.getBillingAcctRegion() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAcctRegion is required when Wallet Type =["
							+ request.getWalletType() + "]");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
			}

			if(!EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name()
					.equalsIgnoreCase(request.getRequestType().toString())){
				if (request.getBillingApplicationId() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingApplicationId is required when Wallet Type =["
							+ request.getWalletType() + "]");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
			}

			String billingAccountId = request.getBillingAccountId();
			String billingApplicationId = null;
			if (request.getBillingApplicationId() != null) {
				billingApplicationId = request.getBillingApplicationId().toString();
			}
			if (logger.isInfoEnabled())
				logger.info("Before Conversion billingAcctId  :::" + billingAccountId);

			// The converted id from PaymentValidationsHelper, which depends on the billing
			// application, is written back into the request. Later steps that read the request,
			// such as the RCR call and the record insert, use that converted form. A null result
			// rejects the request as an invalid billing account id.
			if (billingAccountId != null) {
				billingAccountId = PaymentValidationsHelper.getConvertedBillingAcctId(billingAccountId, billingApplicationId);
				if (billingAccountId == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_BILLING_ACCT_ID, "Invalid or missing BillingAcctId");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				request.setBillingAccounttId(billingAccountId);
			}
			if (logger.isInfoEnabled())
				logger.info("After Conversion billingAcctId  :::" + billingAccountId);
		}
		
		// Every request type that gets this far needs a non-empty request id in its header.
		if (isStringNullOrEmpty(request.getEPWFHeaderInfo().getRequestId())) {
			el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "The request Id in the Request header should not be null");
			elArrayList.add(el);
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}

		// Create and Update both need an instrument block that holds bank details, card details or
		// both. The per-field checks after that differ by request type.
		if (request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name())
				|| request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name())) {
			WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails walletInstrumentDetails = request.getWalletInstrumentDetails();
			if (walletInstrumentDetails == null) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"The Wallet Instrument Details is required when Wallet Type =["
								+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			BankAcctDetailsDocument.BankAcctDetails bd = walletInstrumentDetails.getBankAcctDetails();
			CardDetailsDocument.CardDetails cd = walletInstrumentDetails.getCardDetails();
			if (bd == null && cd == null) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"The Bank Account Details or Card Details is required when when Wallet Type =["
								+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
			// Both blocks may be present as long as at most one of them carries its number. For
			// example, an UpdateWalletContent request with a bank block that has no account
			// number, plus a card that has a number, passes this check.
			if (bd != null && cd != null &&  bd.getBankAcctNumber() != null && cd.getCardNumber() != null) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_CREATE_WALLET_DETAILS, "Only one Account Details is allowed when Wallet Type =["
						+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			// A card being created needs a zip code, a number and an expiry date, checked in that
			// order, so only the first missing field is reported.
			if (cd != null && request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name())) {

				if (cd.getZipCode() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Card Zip Code is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				if (cd.getCardNumber() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Card Number is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				if (cd.getExpiryDate() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Card Expiry Date is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
			}

			// A bank account being created needs an account number, an account type and a routing
			// number, checked in that order.
			if (bd != null && request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name())) {

				if (bd.getBankAcctNumber() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Bank Account Number is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				if (bd.getBankAcctT() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Bank Account Type is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}

				if (bd.getRoutingNumber() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Routing Number is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
			}

			// A card being updated must name its instrument id and must change at least one of the
			// zip code or the expiry date. An empty zip code counts as absent.
			if (request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name())
					&& cd != null) {

				if (cd != null && cd.getInstrumentId() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Card Instrument ID is required");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				if (isStringNullOrEmpty(cd.getZipCode()) && cd.getExpiryDate() == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Either Expiry date or Zip Code when Wallet Type =["
							+ request.getWalletType() + "]");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}

			}
			// REC wallets also need a billing account id on Create and Update. This check runs
			// after the instrument checks, so an instrument error takes precedence.
			if (request.getWalletType() != null
					&& request.getWalletType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.toString())
					&& isStringNullOrEmpty(request.getBillingAccountId())) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAccountId is required when Wallet Type =["
						+ request.getWalletType() + "]");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

		}

		// A deletion needs the wallet reference number, an allowed wallet type, the billing region
		// and the billing account id. The account id is then converted in the same way as in the
		// block above.
		if (request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.DeleteWalletContent.name())) {

			if (isStringNullOrEmpty(request.getWalletReferenceNumber())) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Wallet Reference Number is required");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			if (request.getWalletType() != null) {

				List<String> walletTypsList = getAllowedListOfWalletTypesByRequestType(request);

				// When there is no allowed-types rule, or its list is empty, any wallet type
				// passes this check.
				boolean isValidWalletType = Boolean.FALSE;

				if (walletTypsList != null && !walletTypsList.isEmpty()) {

					// The wallet type matches an allowed type ignoring case, so act and ACT both
					// pass.
					for (String walType : walletTypsList) {
						logger.info("Wallet Type from PPRF " + walType);
						if (walType.equalsIgnoreCase(request.getWalletType().toString())) {
							isValidWalletType = Boolean.TRUE;
							break;
						}
					}

					if (!isValidWalletType) {
						el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_APPLICATION_ACCESS,
								"Application Not Allowed to Access EPWF Delete Wallet Services when Wallet Type =["
										+ request.getWalletType() + "]");
						elArrayList.add(el);
						return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
					}
				}

			}

			if (request.getBillingAcctRegion() == null) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAcctRegion is required");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
			if (isStringNullOrEmpty(request.getBillingAccountId())) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAccountId is required");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			// The same conversion as in the earlier billing block runs here. For a deletion with
			// an ACT wallet type, that block has not already rewritten the id.
			String billingAccountId = request.getBillingAccountId();
			String billingApplicationId = null;

			if (request.getBillingApplicationId() != null) {
				billingApplicationId = request.getBillingApplicationId().toString();
			}

			if (logger.isInfoEnabled())
				logger.info("Before Conversion billingAcctId  :::" + billingAccountId);

			if (billingAccountId != null) {
				billingAccountId = PaymentValidationsHelper.getConvertedBillingAcctId(billingAccountId,
						billingApplicationId);

				if (billingAccountId == null) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_BILLING_ACCT_ID, "Invalid or missing BillingAcctId");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}
				request.setBillingAccounttId(billingAccountId);
			}

		}

		// Session initiation needs session details that contain both success and failure
		// notification URLs, and an empty URL counts as missing.
		if (request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.name())) {
			if (request.getSessionDetail() == null) {

				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"Session Details is required when request type is InitiateWalletSession");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			if (isStringNullOrEmpty(EPWFSessionDetailWrapperHelper
					.getSuccessNotificationURL(request.getSessionDetail()))) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"Session Detail Success Notification URL is required when request type is InitiateWalletSession");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}
			if (isStringNullOrEmpty(EPWFSessionDetailWrapperHelper
					.getFailureNotificationURL(request.getSessionDetail()))) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
						"Session Detail Failure Notification URL is  required when request type is InitiateWalletSession");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

			// REC sessions also need a cancel URL. They need a billing account id unless the
			// IgnoreRECWalletBAN rule exists for this channel and application with applied
			// indicator Y.
			if (request.getWalletType() != null
					&& request.getWalletType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.toString())) {
				if (isStringNullOrEmpty(EPWFSessionDetailWrapperHelper
						.getCancelNotificationURL(request.getSessionDetail()))) {
					el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD,
							"SessionDetail CancelNotificationURL is  required when WalletType=REC and RequestType=InitiateWalletSession");
					elArrayList.add(el);
					return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
				}

				// Here each id falls back to the header system on its own, and an empty string
				// also falls back. This differs from the resolution at the start of the method,
				// where the input channel falls back to the source application.
				String srcApplicationId;
				if (!(isStringNullOrEmpty(request.getSrcApplicationId())))
					srcApplicationId = request.getSrcApplicationId();
				else
					srcApplicationId = request.getEPWFHeaderInfo().getMessageSrcSystem();

				String inputChannelId;
				if (!(isStringNullOrEmpty(request.getInputChannelId())))
					inputChannelId = request.getInputChannelId();
				else
					inputChannelId = request.getEPWFHeaderInfo().getMessageSrcSystem();


				String ignoreRECWalletBANKey = PaymentProcessRuleRefCache.getInstance()
						.buildKey(inputChannelId, srcApplicationId, "IgnoreRECWalletBAN");
				// When buildKey returns null, neither branch runs, so the billing account id is
				// not checked for this request.
				if (ignoreRECWalletBANKey != null) {
					if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(ignoreRECWalletBANKey) != null) {
						logger.info("Rule ref Record found");
						PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance()
								.getPaymentProcRule(ignoreRECWalletBANKey);
						// For example, a rule with applied indicator y lets a REC session start
						// without a billing account id. A rule with indicator N still requires
						// one.
						if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
							logger.info("BillingAccountId is not validated");
						} else
							if (isStringNullOrEmpty(request.getBillingAccountId())) {
								el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAccountId is required when Wallet Type =["
										+ request.getWalletType() + "]");
								elArrayList.add(el);
								return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
							}
					} else {
						logger.info("Rule ref Record not found");
						if (isStringNullOrEmpty(request.getBillingAccountId())) {
							el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "BillingAccountId is required when Wallet Type =["
									+ request.getWalletType() + "]");
							elArrayList.add(el);
							return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
						}
					}
				}
			}
			
			
			// Both flags must be present and explicitly false to fail. A missing flag counts as
			// allowed, which is how getWalletAPMs treats null as well.
			if (request.isACHAllowed() != null && request.isCARDAllowed() != null && 
					request.isACHAllowed() == false &&
					request.isCARDAllowed() == false) {
				el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_BOTH_ACHALLOWED_AND_CARDALLOWED_FALSE,
						"When request type is InitiateWalletSession, either ACHAllowed or CARDAllowed elements should be True.");
				elArrayList.add(el);
				return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
			}

		}

		if (logger.isDebugEnabled()) logger.debug("validateRequest (-)");
		// A null result means the request passed every check that applies to its type.
		return null;
	}


	/**
	 * Parses '^'-separated entries, each either key:value or a bare code. For example,
	 * CARD:A^ACH:B gives {CARD=A, ACH=B}, while a bare A gives {CARD=A, ACH=A}. A later entry
	 * overwrites an earlier one with the same key, and null input gives an empty map.
	 */
	public static Map<String, String> getExternalInterfaceVendorCdMap(String extVendorCd) {
		Map<String, String> extVendorCdMap = new HashMap<String, String>();

		if (extVendorCd != null) {
			String pairs[] = extVendorCd.split("\\^");

			for (int i = 0; i < pairs.length; i++) {
				String pair = pairs[i];
				// Text after a second ':' is dropped. For example, CARD:A:X maps CARD to A.
				String[] keyValue = pair.split("\\:");
				if (keyValue.length > 1)
					extVendorCdMap.put(keyValue[0], keyValue[1]);
				else {
					extVendorCdMap.put("CARD", keyValue[0]);
					extVendorCdMap.put("ACH", keyValue[0]);
				}
			}

			return extVendorCdMap;
		}
		return extVendorCdMap;
	}


	/**
	 * Keeps only the payment methods that AllowedAPMs marks true and that the parsed vendor string
	 * also names. For example, {ACH=false, CARD=true} with CARD:A^ACH:B gives {CARD=A}. Each
	 * Boolean value is unboxed, so the map must not hold null values.
	 */
	public static Map<String, String> getVendorCodesFromExternalInterfaceVendorCd(String extVendorCd, Map<String, Boolean> AllowedAPMs) {

		Map<String, String> extVendorCds = getExternalInterfaceVendorCdMap(extVendorCd);
		Map<String, String> VendorCds = new HashMap<String, String>();

		Iterator itAllowedAPMs = AllowedAPMs.entrySet().iterator();
		while (itAllowedAPMs.hasNext()) {
			Map.Entry pair = (Map.Entry) itAllowedAPMs.next();
			if(((Boolean)pair.getValue()) && ((extVendorCds.get(pair.getKey()) != null))) {
				VendorCds.put(pair.getKey().toString(), extVendorCds.get(pair.getKey()));
			}
		}

		return VendorCds;
	}
	

	/**
	 * Both keys are always present in the result. A null flag counts as allowed, so
	 * getWalletAPMs(null, false) gives ACH=true and CARD=false.
	 */
	public static Map<String, Boolean> getWalletAPMs(Boolean isACHAllowed, Boolean isCARDAllowed) {

		Map<String, Boolean> AllowedAPMs = new HashMap<String, Boolean>();

		AllowedAPMs.put(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name(),  (isACHAllowed== null || isACHAllowed));
		AllowedAPMs.put(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name(),  (isCARDAllowed== null || isCARDAllowed)); 

		return AllowedAPMs;
	}


	/**
	 * Starts from the request's own reference number and replaces it only for ACT and REC wallet
	 * types, so any other type returns the number unchanged. vendorCd must be non-null on the ACT
	 * path that calls RCR, because it is compared there.
	 */
	public static String determineWalletReferenceNumber(String requestId, WalletManagementServiceRequestWrapper request, String vendorCd, String exVendorCd) throws Exception {
		if (logger.isDebugEnabled()) logger.debug("determineWalletReferenceNumber (+)");
		String walletRefNumber = request.getWalletReferenceNumber();
		String invariantId = null;String failedResponse =null;

		if(request.getWalletType() != null  && request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.ACT.name())){

			// A VerifyInvariantId rule whose text is Y skips the RCR call entirely.
			boolean ignoreInvtIdVeri = ignoreInvariantIdVerification(request);

			if(!ignoreInvtIdVeri){
				// With no billing account id, no RCR call is made and the request's reference
				// number is returned unchanged.
				if(!isStringNullOrEmpty(request.getBillingAccountId())){
					try{
						AccountManagementInvariantIdResponseWrapper acctMngRespWrapper = callRCRForInvariantId(request);
						if(acctMngRespWrapper == null){
							logger.info("Null response from RCR");
							failedResponse = buildFailedResponse(
									requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
									"Received an Error calling EPWF Sub Service.").getXml();
							// This exception, like the one thrown further down, is raised inside
							// the try, so it lands in the generic catch below. That catch rethrows
							// it wrapped, and the XML becomes the message of the cause.
							throw new Exception(failedResponse);
						}
						else if(acctMngRespWrapper.getTransactionStatus() != null && 
								(acctMngRespWrapper.getTransactionStatus().toString().equalsIgnoreCase("S") || acctMngRespWrapper.getTransactionStatus().toString().equalsIgnoreCase("W"))) {
							invariantId = acctMngRespWrapper.getPaymentInvariantID();
						}else if(acctMngRespWrapper.getErrorList() !=null && !acctMngRespWrapper.getErrorList().isEmpty()){
							// Each RCR error code and message is copied into the EPWF error type,
							// in the same order, so the failed response lists them all.
							List<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList> amwsErrlist = acctMngRespWrapper.getErrorList();

							ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

							for (int i=0; i<amwsErrlist.size(); i++) {
								ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(amwsErrlist.get(i).getErrorCode(), amwsErrlist.get(i).getErrorMessage());
								errorArrayList.add(eList);
							}

							failedResponse = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorListDocument.ErrorList[0])).getXml();
							throw new Exception(failedResponse);
						}

					}catch (EPWFProcessorException e) {
						if (e.getErrorCodeList() != null && e.getErrorCodeList().size() > 0) {
							EPWFProcessorErrorCode epwfErrorCode = e.getErrorCodeList().get(0);
							failedResponse = buildFailedResponse(
									requestId, epwfErrorCode.getErrorCode(),
									epwfErrorCode.getErrorMessage()).getXml();
							throw new Exception(failedResponse);
						} else {
							failedResponse = buildFailedResponse(
									requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,
									"Received an Error calling EPWF Sub Service.").getXml();
							throw new Exception(failedResponse);
						}
					} catch (Exception e) {
						logger.error("Exception caught in processWalletMgmtRequest method:\n" +
								MiscUtils.printStackTraceToString(e));
						throw new Exception("Exception caught in processWalletMgmtRequest method", e);
					}
					// The HCDE vendor receives the bare invariant id, possibly null, with no ACT
					// suffix and no comparison against the supplied reference.
					if(vendorCd.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name())) return invariantId;

					// The reference is the invariant id followed by ACT. For example, invariant
					// 12345 gives 12345ACT, and a supplied reference must equal that value
					// ignoring case, or the request fails.
					if(!isStringNullOrEmpty(invariantId)){
						if(!isStringNullOrEmpty(walletRefNumber)){
							if(!request.getWalletReferenceNumber().equalsIgnoreCase(invariantId+EPWFReferenceDataConstants.WALLET_TYPE.ACT.name())){
								failedResponse = buildFailedResponse(
										requestId,
										EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_WALLETREFNUMBER,
										"No Wallet found for the given input WalletReferenceNumber").getXml();
								throw new Exception(failedResponse);
							}
						}else{
							walletRefNumber = invariantId+EPWFReferenceDataConstants.WALLET_TYPE.ACT.name();
						}
					}
				}

			}else{
				walletRefNumber = request.getWalletReferenceNumber();
				if(isStringNullOrEmpty(walletRefNumber)){
					failedResponse = buildFailedResponse(
							requestId,
							EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_WALLETREFNUMBER,
							"No Wallet found for the given input WalletReferenceNumber").getXml();
				}
			}
		}
		if(request.getWalletType() != null && request.getWalletType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.WALLET_TYPE.REC.name())){

			if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name())){
				// A REC retrieval without a reference number takes it from the stored record,
				// found by billing account id or else by source system reference. This happens
				// only when the SaveWalletRecord rule does not turn record keeping off.
				boolean isRecordReq = maintainWalletRecord(request);
				if(isRecordReq && isStringNullOrEmpty(walletRefNumber)){
					WalletRequest walletRequest = getWalletRequestRecord(request);
					if(walletRequest != null){
						walletRefNumber = walletRequest.getWalletRefVal();
					}
				}
			} else if (request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.name())
					|| request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name())
					|| request.getRequestType().toString()
					.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name())) {
				try {

					// Session, Create and Update requests for REC wallets insert a Pending record
					// whose reference is REC. The returned number then becomes the record id
					// followed by REC, so id 987 gives 987REC. The stored record keeps the bare
					// REC value.
					boolean isRecordReq = maintainWalletRecord(request);	
					if (isRecordReq){
						walletRefNumber = EPWFReferenceDataConstants.WALLET_TYPE.REC.name();
						WalletRequest walletRequest = createOrUpdateWalletMgmtRecord(
								request, null, walletRefNumber,
								EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name(), exVendorCd);
						if (walletRequest != null && walletRequest.getWalletRequestId() != null){
							// Storing the id on the request lets a later
							// createOrUpdateWalletMgmtRecord call load and merge this record
							// instead of inserting another one.
							request.setWalletRequestId(walletRequest.getWalletRequestId());
							walletRefNumber = walletRequest.getWalletRequestId() + walletRefNumber;
						}					
					}
				} catch (Exception e) {
					// Any failure in the rule lookup or the insert becomes a failed response with
					// a fixed code and message. The caught exception appears only in the log.
					logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
					failedResponse = buildFailedResponse(
							requestId, "10002",
							"Internal Error, please try again.").getXml();
					throw new Exception(failedResponse);
				}
			}
		}

		if (logger.isDebugEnabled()) logger.debug("determineWalletReferenceNumber (-)");
		return walletRefNumber;
	}

	/**
	 * Copies the billing account, billing application, customer type and header from the request
	 * into an RCRRequestHelper. It then runs WalletMgmtAMWSProcessor and parses the returned
	 * string into a response wrapper.
	 */
	private static AccountManagementInvariantIdResponseWrapper callRCRForInvariantId(WalletManagementServiceRequestWrapper request) throws EPWFProcessorException, Exception {

		if (logger.isDebugEnabled()) logger.debug("callRCRForInvariantId (+)");
		AccountManagementInvariantIdResponseWrapper	amwsResponseWrapper = null;
		try {
			WalletMgmtAMWSProcessor amwsProcessor = new WalletMgmtAMWSProcessor();		

			RCRRequestHelper rcrRequestHelper = new RCRRequestHelper();
			rcrRequestHelper.setBillingAccountId(request.getBillingAccountId());
			rcrRequestHelper.setBillingApplicationId(request.getBillingApplicationId());
			rcrRequestHelper.setCustomerType(request.getCustomerType());				
			rcrRequestHelper.setEPWFHeaderInfo(request.getEPWFHeaderInfo());

			String amwsResponse = amwsProcessor.process(rcrRequestHelper);	

			if (logger.isDebugEnabled()) logger.debug("Amws Response :::" + amwsResponse);

			amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper(amwsResponse);

		} catch (EPWFProcessorException e) {
			logger.error("ERROR:\n" +  MiscUtils.printStackTraceToString(e));
			// The rethrow keeps the error code list, which determineWalletReferenceNumber reads to
			// report the first code.
			throw new EPWFProcessorException(e.getErrorCodeList(), e.getMessage());
		} catch (Exception e) {
			logger.error("ERROR:\n" +  MiscUtils.printStackTraceToString(e));
			// Other failures are rethrown with the original exception's text appended to the
			// message and not attached as the cause.
			throw new Exception("Exception caught in callRCRForInvariantId"+e);
		}
		if (logger.isDebugEnabled()) logger.debug("callRCRForInvariantId (-)");
		return amwsResponseWrapper;
	}


	/**
	 * The billing account id takes precedence over the source system reference. With neither one
	 * set, or on any exception, the method returns null. The wallet type must be set because both
	 * lookups dereference it.
	 */
	private static WalletRequest getWalletRequestRecord( WalletManagementServiceRequestWrapper request) {
		if (logger.isDebugEnabled()) logger.debug("getWalletRefNum (+)");
		WalletRequest walletRequest =  null;
		try {
			WalletRequestDao walletRequestDao = (WalletRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");

			if(!isStringNullOrEmpty(request.getBillingAccountId())){

				walletRequest= walletRequestDao.getWalletRefValByTypeAndBillAcctId(request.getWalletType().toString(), request.getBillingAccountId());
			}else if(!isStringNullOrEmpty(request.getSrcSystemRefNumber())){
				walletRequest= walletRequestDao.getWalletRefValByTypeAndSrcSystRefId(request.getWalletType().toString(), request.getSrcSystemRefNumber());
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" +  MiscUtils.printStackTraceToString(e));
			return null;
		}
		if (logger.isDebugEnabled()) logger.debug("getWalletRefNum (-)");
		return walletRequest;
	}

	/**
	 * Wraps a single code and message in an array and delegates to createFailedResponseWrapper.
	 */
	public static WalletManagementServiceResponseWrapper buildFailedResponse(String requestId, String errorCode, String errorMsg) {
		ErrorListDocument.ErrorList eList = EventHandlerHelper.buildErrorList(errorCode, errorMsg);
		ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();

		errorArrayList.add(eList);

		return createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
	}

	/**
	 * The failed response carries only a fresh header, with source EPWF, the given request id and
	 * the current time, plus status F and the errors. No request fields are copied.
	 */
	public static WalletManagementServiceResponseWrapper createFailedResponseWrapper(String requestId, ErrorListDocument.ErrorList[] errorList) {
		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);

		return responseWrapper;
	}	

	/**
	 * The request id comes from the request header through EPWFHeaderCommonWrapperHelper. Each
	 * optional request field is copied only when it is present, so absent fields stay unset in the
	 * response.
	 */
	public static WalletManagementServiceResponseWrapper buildCommonResponse(String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper) {

		WalletManagementServiceResponseWrapper responseWrapper = new WalletManagementServiceResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(EPWFHeaderCommonWrapperHelper.getRequestId(reqWrapper.getEPWFHeaderInfo()));
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);

		if(!isStringNullOrEmpty(reqWrapper.getBillingAccountId())){
			responseWrapper.setBillingAccounttId(reqWrapper.getBillingAccountId());
		}

		if(reqWrapper.getBillingApplicationId() != null ) responseWrapper.setBillingApplicationId(reqWrapper.getBillingApplicationId());
		if(reqWrapper.getCustomerType() != null) responseWrapper.setCustomerType(reqWrapper.getCustomerType());
		if(reqWrapper.getBillingAcctRegion() != null) responseWrapper.setBillingAcctRegion(reqWrapper.getBillingAcctRegion());
		if(reqWrapper.getRequestType() != null) responseWrapper.setRequestType(reqWrapper.getRequestType());
		if(reqWrapper.getWalletType() != null && !isStringNullOrEmpty(reqWrapper.getWalletType().toString())) responseWrapper.setWalletType(reqWrapper.getWalletType());
		if(!isStringNullOrEmpty(WalletRefNum)){
			responseWrapper.setWalletReferenceNumber(WalletRefNum);
		}
		return responseWrapper;
	}


	/**
	 * Loads the record named by the request's walletRequestId, or builds a new one from the
	 * request. It then applies status, reference, vendor code and vendor response data, and saves
	 * with merge or createEntity. A null request returns null without touching the DAO.
	 */
	public static WalletRequest createOrUpdateWalletMgmtRecord(WalletManagementServiceRequestWrapper request, 
			WalletManagementServiceResponseWrapper walletMgmtResponseWrapper, String WalletRefNum, String recordStatus, String vendorCd) throws Exception {

		if (logger.isDebugEnabled()) 
			logger.debug("createOrUpdateWalletMgmtRecord(+)");

		WalletRequest walletRequest = null;

		boolean isWalletRecordExist = false;

		try {
			if ( request == null  ) {

				return null;
			}

			WalletRequestDao walletRequestDao = (WalletRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");

			// A non-blank walletRequestId, as stored by determineWalletReferenceNumber, marks this
			// as an update, so the save at the end uses merge.
			if (request.getWalletRequestId() != null && !(request.getWalletRequestId().toString().trim().equals(""))){
				walletRequest = walletRequestDao.findById(request.getWalletRequestId());
				isWalletRecordExist = true;
			}
			// Only a new record takes its fields from the request and gets fresh creation and
			// update audit fields. A loaded record keeps its stored values apart from the
			// overrides below.
			if (walletRequest == null) {
				walletRequest = new WalletRequest();
				if (request.getWalletType() != null)
					walletRequest.setWalletTypeCd(request.getWalletType().toString());
				if (request.getRequestType() != null)
					walletRequest.setSvcActionCd(request.getRequestType().toString());
				if (!isStringNullOrEmpty(request.getBillingAccountId()))
					walletRequest.setBillingApplAcctId(request.getBillingAccountId());
				if (request.getBillingApplicationId() != null)
					walletRequest.setBillingApplCd(request.getBillingApplicationId().toString());
				if (request.getBillingAcctRegion() != null)
					walletRequest.setRegionCd(request.getBillingAcctRegion().toString());
				if (request.getCustomerType() != null)
					walletRequest.setCustTypeCd(request.getCustomerType().toString());
				if (!isStringNullOrEmpty(request.getSrcSystemRefNumber()))
					walletRequest.setSrcSystemRefId(request.getSrcSystemRefNumber());
				if (!isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem()))
					walletRequest.setSrcApplCd(request.getEPWFHeaderInfo().getMessageSrcSystem());
				if (!isStringNullOrEmpty(WalletRefNum))
					walletRequest.setWalletRefVal(WalletRefNum);

				/*Setting AuditingFields.CreationDate */
				AuditingFields auditFields = new AuditingFields();
				auditFields.setCreatedBy("EPWF_APP");
				auditFields.setCreationDate(new Timestamp(new Date().getTime()));

				/*Setting AuditingFields.LastUpdateDate */
				auditFields.setLastUpdatedBy("EPWF_APP");
				auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));

				walletRequest.setAuditFields(auditFields);

			}

			// These three overrides apply to both new and loaded records. An empty argument leaves
			// the stored value unchanged.
			if (!isStringNullOrEmpty(recordStatus)) {
				walletRequest.setRecordStatusCd(recordStatus);
			}
			if (!isStringNullOrEmpty(WalletRefNum)) {
				walletRequest.setWalletRefVal(WalletRefNum);
			}
			if (!isStringNullOrEmpty(vendorCd)) {
				walletRequest.setVendorCd(vendorCd);
			}

			// Response data is copied only when a response with content is supplied. The vendor
			// code chooses the populate method, ignoring case, and any other vendor copies
			// nothing.
			if(walletMgmtResponseWrapper != null && walletMgmtResponseWrapper.getResponse() != null) {

				if (IBM.equalsIgnoreCase(vendorCd)) {
					walletRequest = populateIBMResponse(walletRequest, walletMgmtResponseWrapper);
				} else if (SPEEDPAY.equalsIgnoreCase(vendorCd)) {
					walletRequest = populateSpeedpayResponse(walletRequest, walletMgmtResponseWrapper);
				} else if (HCDE.equalsIgnoreCase(vendorCd)) {
					walletRequest = populateHCDEResponse(walletRequest, walletMgmtResponseWrapper);
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("walletRequest=\n" + walletRequest.toString());
			}

			if(isWalletRecordExist)
				walletRequest = walletRequestDao.merge(walletRequest);
			else
				walletRequest = walletRequestDao.createEntity(walletRequest);


		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			// Any failure, including a DAO error, is rethrown with the original's text appended to
			// the message and not attached as the cause.
			throw new Exception("Exception Caught in createWalletMgmtRecord method"+e);
		}

		if (logger.isDebugEnabled())
			logger.info("createOrUpdateWalletMgmtRecord(-)");

		return walletRequest;
	}


	/**
	 * Copies the instrument id from the first bank entry and then from the first card entry, so a
	 * card id replaces a bank id when both exist. Response code, description and transaction id
	 * are copied only when non-empty.
	 */
	private static WalletRequest populateIBMResponse(WalletRequest walletRequest, 
			WalletManagementServiceResponseWrapper walletMgmtResponseWrapper) {
		if (logger.isDebugEnabled()) logger.debug("populateIBMResponse(+)");

		if (walletRequest == null)
			return null;

		WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse walletMgmtSvcResponse = walletMgmtResponseWrapper.getResponse();

		if(walletMgmtSvcResponse.getBankAcctDetailsList() != null) {

			List<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails> bankDetailsList = walletMgmtSvcResponse.getBankAcctDetailsList();

			if (bankDetailsList != null && bankDetailsList.size() > 0)
			{
				WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails bankDetail = bankDetailsList.get(0);

				if (!isStringNullOrEmpty(bankDetail.getInstrumentId())) {
					walletRequest.setPmtInstRefVal(bankDetail.getInstrumentId());
				}
			} 

		}


		if(walletMgmtSvcResponse.getCardDetailsList() != null) {

			List<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> cardDetailsList = walletMgmtSvcResponse.getCardDetailsList();

			if (cardDetailsList != null && cardDetailsList.size() > 0) {

				WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails cardDetail = cardDetailsList.get(0);

				if (!isStringNullOrEmpty(cardDetail.getInstrumentId())) {
					walletRequest.setPmtInstRefVal(cardDetail.getInstrumentId());
				}
			} 

		}

		if (!isStringNullOrEmpty(walletMgmtSvcResponse.getSvcResponseCode())) {
			walletRequest.setSvcResponseCd(walletMgmtSvcResponse.getSvcResponseCode());
		}

		if (!isStringNullOrEmpty(walletMgmtSvcResponse.getSvcResponseDesc())) {
			walletRequest.setSvcResponseDsc(walletMgmtSvcResponse.getSvcResponseDesc());
		}

		if (!isStringNullOrEmpty(walletMgmtSvcResponse.getSvcTranId())) {
			walletRequest.setSvcTransactionId(walletMgmtSvcResponse.getSvcTranId());
		}

		/*Setting AuditingFields.LastUpdateDate */
		AuditingFields auditFields = new AuditingFields();
		auditFields.setLastUpdatedBy("EPWF_APP");
		auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
		walletRequest.setAuditFields(auditFields);

		if (logger.isDebugEnabled()) logger.debug("populateIBMResponse(-)");
		return walletRequest;
	}

	/**
	 * No vendor response data is copied. Only the audit object is replaced with last-update
	 * values.
	 */
	private static WalletRequest populateSpeedpayResponse(WalletRequest walletRequest, 
			WalletManagementServiceResponseWrapper walletMgmtResponseWrapper) {
		if (logger.isDebugEnabled()) logger.debug("populateSpeedpayResponse(+)");

		if (walletRequest == null)
			return null;

		/*Setting AuditingFields.LastUpdateDate */
		AuditingFields auditFields = new AuditingFields();
		auditFields.setLastUpdatedBy("EPWF_APP");
		auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
		walletRequest.setAuditFields(auditFields);

		if (logger.isDebugEnabled()) logger.debug("populateSpeedpayResponse(-)");
		return walletRequest;
	}

	/**
	 * Always overwrites the service action code with InitiateWalletSession and stores the session
	 * id as the transaction id. Unlike the other two populate methods, it leaves the audit fields
	 * as they are.
	 */
	private static WalletRequest populateHCDEResponse(WalletRequest walletRequest, 
			WalletManagementServiceResponseWrapper walletMgmtResponseWrapper) {
		if (logger.isDebugEnabled()) logger.debug("populateHCDEResponse(-)");

		if (walletRequest == null)
			return null;

		WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse walletMgmtSvcResponse = walletMgmtResponseWrapper.getResponse();
		walletRequest.setSvcActionCd("InitiateWalletSession");
		if (walletMgmtSvcResponse.getSvcResponseCode() != null) {
			walletRequest.setSvcResponseCd(walletMgmtSvcResponse.getSvcResponseCode());
		}
		if (walletMgmtSvcResponse.getSvcResponseDesc() != null) {
			walletRequest.setSvcResponseDsc(walletMgmtSvcResponse.getSvcResponseDesc());
		}
		if(walletMgmtSvcResponse.getSessionDetail() != null && walletMgmtSvcResponse.getSessionDetail().getSessionId() != null){
			walletRequest.setSvcTransactionId(walletMgmtSvcResponse.getSessionDetail().getSessionId());
		}

		if (logger.isDebugEnabled()) logger.debug("populateHCDEResponse(-)");
		return walletRequest;
	}


	/**
	 * Returns null when a reference number is present, or a failed response when it is null or
	 * empty.
	 */
	public static WalletManagementServiceResponseWrapper validateWalletReferenceNumber(
			String requestId, String walletRefNumber) {
		if (isStringNullOrEmpty(walletRefNumber)){
			return buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD, "Wallet Reference Number is required");
		}
		
		return null;
	}
	
	
	/**
	 * Parses the request text into a separate wrapper, so the caller's own wrapper keeps its
	 * instrument details. An empty instrument element then replaces the parsed one.
	 */
	public static WalletManagementServiceRequestWrapper setLogRequestData (String request) throws Exception {
		
		WalletManagementServiceRequestWrapper logRequest = null;
		
		logRequest= new WalletManagementServiceRequestWrapper(
				request.toString());

		// Removing bank and card details not to be logged.
		logRequest.setWalletInstrumentDetails(WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails.Factory.newInstance());
			
		return logRequest;
	}
	
	/**
	 * Returns null for an empty reference number, when no record is found, or when the lookup
	 * throws.
	 */
	public static WalletRequest getWalletRequestRecordByWalletRefVal(String walletRefNum){

		if (logger.isDebugEnabled()) logger.debug("getWalletRequestRecordByWalletRefVal (+)");

		WalletRequest walletRequest = null;
		try {
			WalletRequestDao walletRequestDao = (WalletRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");

			if(!isStringNullOrEmpty(walletRefNum)){
				walletRequest = walletRequestDao.getWalletRequestRecordByWalletRefVal(walletRefNum);
			}
		} catch (Exception e) {
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			return null;
		}

		if (logger.isDebugEnabled()) 
			logger.debug("getWalletRequestRecordByWalletRefVal (-)");

		return walletRequest;
	}

	/**
	 * 
	 * Retrieving the vendor rule record from the payment process rules cache.
	 * @param requestId
	 * @param walletMgmtRequest
	 * @return
	 */
	public static PaymentProcessRuleRef getPaymentProcessRuleRecord(String requestId, WalletManagementServiceRequestWrapper walletMgmtRequest) throws Exception {
		// Input channel and source application come from the request only when both are set.
		// Otherwise both take the header's message source system. The wallet type must be set.
		if (logger.isDebugEnabled()) logger.debug("getPaymentProcessRuleRecord (+)");

		String vendorCd = null;
		String inputChannelCd = null;
		String srcApplicationCd = null;
		PaymentProcessRuleRef ruleRec= null;
		if (walletMgmtRequest.getInputChannelId() != null && walletMgmtRequest.getSrcApplicationId() != null) {
			inputChannelCd = walletMgmtRequest.getInputChannelId();
			srcApplicationCd = walletMgmtRequest.getSrcApplicationId();
		}else if (walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem() != null) {
			inputChannelCd = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
			srcApplicationCd= walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
		}

		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		PaymentProcessRuleRef ruleRef = null;

		String billingAcctRegion = null;

		// The four-value lookup applies only when the region is null and the shared requestType is
		// RetrieveWalletContent. In every other case the region is dereferenced, so it must be
		// set.
		if (walletMgmtRequest.getBillingAcctRegion() == null
				&& EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name().equalsIgnoreCase(requestType)) {

			String buildKey = cache.buildKey(inputChannelCd, srcApplicationCd, "VendorForWallet", walletMgmtRequest.getWalletType().toString());
			ruleRef = cache.getPaymentProcRuleRefWithOutAddRuleTxt(buildKey);

		} else {
			billingAcctRegion = walletMgmtRequest.getBillingAcctRegion().toString();
			ruleRef = cache.getPaymentProcRule(inputChannelCd, srcApplicationCd, 
					"VendorForWallet", walletMgmtRequest.getWalletType().toString(), billingAcctRegion);
		}


		if (ruleRef != null) {
			ruleRec= ruleRef;
		}	
		if (logger.isDebugEnabled())
			logger.debug("Vendor Code Retreived from Payment Process Rules Ref Table :" + vendorCd);
		if (logger.isDebugEnabled()) logger.debug("getPaymentProcessRuleRecord (-)");

		return ruleRec;
	}

	/**
	 * 
	 * Retrieving the vendor rule record from the payment process rules cache.
	 * @param walletMgmtRequest
	 * @param walletType
	 * @return
	 */
	public static PaymentProcessRuleRef getPaymentProcessRuleRecord( WalletManagementServiceRequestWrapper walletMgmtRequest, String walletType) {
		// Unlike the other overload, this one always uses the five-value lookup with the wallet
		// type the caller passes, and it allows a null region.
		if (logger.isDebugEnabled()) logger.debug("getPaymentProcessRuleRecord (+)");

		String vendorCd = null;
		String inputChannelCd = null;
		String srcApplicationCd = null;
		if (walletMgmtRequest.getInputChannelId() != null && walletMgmtRequest.getSrcApplicationId() != null) {
			inputChannelCd = walletMgmtRequest.getInputChannelId();
			srcApplicationCd = walletMgmtRequest.getSrcApplicationId();
		}else if (walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem() != null) {
			inputChannelCd = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
			srcApplicationCd= walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
		}

		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		String billingAcctRegion = null;

		if (walletMgmtRequest.getBillingAcctRegion() != null) {
			billingAcctRegion = walletMgmtRequest.getBillingAcctRegion().toString();
		}
		PaymentProcessRuleRef ruleRef = cache.getPaymentProcRule(inputChannelCd, srcApplicationCd, "VendorForWallet", walletType, billingAcctRegion);

		PaymentProcessRuleRef ruleRec= ruleRef;

		if (logger.isDebugEnabled())
			logger.debug("Vendor Code Retreived from Payment Process Rules Ref Table :" + vendorCd);
		if (logger.isDebugEnabled()) logger.debug("getPaymentProcessRuleRecord (-)");

		return ruleRec;
	}

	/**
	 * Wallet records are kept by default. Only a SaveWalletRecord rule whose text is exactly N,
	 * matched with case, turns them off.
	 */
	public static boolean maintainWalletRecord(WalletManagementServiceRequestWrapper walletMgmtRequest) {
		logger.debug("maintainWalletRecord (+)");
		String inputChannelCd = null;
		String srcApplicationCd = null;
		boolean isRecordReq = true; 

		if (walletMgmtRequest.getInputChannelId() != null && walletMgmtRequest.getSrcApplicationId() != null) {
			inputChannelCd = walletMgmtRequest.getInputChannelId();
			srcApplicationCd = walletMgmtRequest.getSrcApplicationId();
		}else if (walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem() != null) {
			inputChannelCd = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
			srcApplicationCd = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
		}
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		String finalKey = cache.buildKey(inputChannelCd, srcApplicationCd, "SaveWalletRecord");
		PaymentProcessRuleRef ruleRef = cache.getPaymentProcRule(finalKey);

		if (ruleRef != null && "N".equals(ruleRef.getRuleTxt())) {
			isRecordReq = false;
		}
		logger.debug("maintainWalletRecord (-)");
		return isRecordReq;
	}

	/**
	 * Verification is skipped only when a VerifyInvariantId rule exists and its text is Y,
	 * ignoring case. A missing rule means the invariant id is verified.
	 */
	public static boolean ignoreInvariantIdVerification(WalletManagementServiceRequestWrapper walletMgmtRequest) {

		if (logger.isDebugEnabled()) logger.debug("ignoreInvariantIdVerification (+)");

		String inputChannelCd = null;
		String srcApplicationCd = null;
		PaymentProcessRuleRef ruleRec= null;
		boolean isInReq = false; 
		if (walletMgmtRequest.getInputChannelId() != null && walletMgmtRequest.getSrcApplicationId() != null) {
			inputChannelCd = walletMgmtRequest.getInputChannelId();
			srcApplicationCd = walletMgmtRequest.getSrcApplicationId();
		}else if (walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem() != null) {
			inputChannelCd = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
			srcApplicationCd= walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
		}
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		String finalKey = cache.buildKey(inputChannelCd, srcApplicationCd, "VerifyInvariantId");
		PaymentProcessRuleRef ruleRef = cache.getPaymentProcRule(finalKey);

		if (ruleRef != null) {
			ruleRec= ruleRef;
		}	
		if (logger.isDebugEnabled()) logger.debug("ignoreInvariantIdVerification (-)");

		if (ruleRec != null && "Y".equalsIgnoreCase(ruleRec.getRuleTxt())) {
			isInReq = true; 
		}
		return isInReq;
	}
	
	/**
	 * Builds one success response from the request with buildCommonResponse. It then appends the
	 * bank, card and error entries of every response, in list order. An empty list returns null.
	 */
	public static WalletManagementServiceResponseWrapper concatRetrieveResponses(
			List<WalletManagementServiceResponseWrapper> WalletManagementServiceResponseList,
			WalletManagementServiceRequestWrapper request) {
		
		WalletManagementServiceResponseWrapper response = null;
		
		String walletRefNumber = request.getWalletReferenceNumber();
		
		if (!WalletManagementServiceResponseList.isEmpty()) {
			List<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails> BankAcctList = new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails>();
			List<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> CardDetailsList = new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails>();
			List<ErrorListDocument.ErrorList> ErrorDetailList = new ArrayList<ErrorListDocument.ErrorList>();
			
			response = buildCommonResponse(walletRefNumber, request);

			for (Iterator<WalletManagementServiceResponseWrapper> WalletManagementServiceResponseListIterator = WalletManagementServiceResponseList
					.iterator(); WalletManagementServiceResponseListIterator
					.hasNext();) {
				WalletManagementServiceResponseWrapper responseWrapper = WalletManagementServiceResponseListIterator
						.next();
				if (responseWrapper.getResponse() != null && responseWrapper.getResponse().getBankAcctDetailsList() != null && !responseWrapper.getResponse().getBankAcctDetailsList().isEmpty()) {
					for (Iterator<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails> BankAcctDetailsIterator = responseWrapper.getResponse().getBankAcctDetailsList().iterator(); BankAcctDetailsIterator
							.hasNext();) {
						BankAcctList.add(BankAcctDetailsIterator.next());
					}
				}
				if (!responseWrapper.getResponse().getCardDetailsList().isEmpty()) {
					for (Iterator<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> CardDetailsIterator = responseWrapper.getResponse().getCardDetailsList().iterator(); CardDetailsIterator
							.hasNext();) {
						CardDetailsList.add(CardDetailsIterator.next());
					}
				}
				
				if (!responseWrapper.getResponse().getErrorListList().isEmpty()) {
					for (Iterator<ErrorListDocument.ErrorList> ErrorDetailsIterator = responseWrapper.getResponse().getErrorListList().iterator(); ErrorDetailsIterator
							.hasNext();) {
						ErrorDetailList.add(ErrorDetailsIterator.next());
					}
					if(response == null){
						response = createFailedResponseWrapper(request.getEPWFHeaderInfo().getRequestId(), ErrorDetailList.toArray(new ErrorListDocument.ErrorList[0]));
					}
				}
			}
			// Each list is set only when it is non-empty, so the response carries no empty bank,
			// card or error lists.
			if (!BankAcctList.isEmpty()) {
				response.setBankAccountDetailsList(BankAcctList);
			}
			if (!CardDetailsList.isEmpty()) {
				response.setCardDetailsList(CardDetailsList);
			}
			if(!ErrorDetailList.isEmpty()){
				response.setErrorList(ErrorDetailList);
			}

			return response;

		}

		return response;
	}


	/**
	 * Vendor.valueOf matches the exact constant name and throws IllegalArgumentException for any
	 * other name, or NullPointerException for null. Three constants return null, meaning accepted.
	 * HCDE gets a not-supported failure, and DEFAULT gets an invalid-vendor-access failure.
	 */
	public static WalletManagementServiceResponseWrapper validateVendor(String vendor, WalletManagementServiceRequestWrapper request) throws Exception {
		WalletManagementServiceResponseWrapper response = null;
		
		switch (Vendor.valueOf(vendor))
		{
			case IBM:
			case SPEEDPAY:
			case JPMC: break;
			case HCDE: response = buildFailedResponse(
					EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo()),
					EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SERVICE_NOT_SUPPORTED,
					"Request  Not Supported");
			break;
			default: response = buildFailedResponse(
					EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo()),
					EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_INVALID_VENDOR_ACCESS,
					"Request Type "+ request.getRequestType().toString()+ "is not supported for input channel " + request.getInputChannelId());
			break;
			
		}
		
		return response;
		
	}
	

	/**
	 * Lists the names validateVendor accepts. DEFAULT exists so that the default branch of the
	 * switch can be reached by name.
	 */
	private enum Vendor {
		IBM("IBM"),
		HCDE("HCDE"),
		SPEEDPAY("SPEEDPAY"),
		JPMC("JPMC"),
		DEFAULT("DEFAULT");
		
		@SuppressWarnings("unused")
		private String value;
		
		private Vendor(String value){
			this.value=value;
		}	
	} 
	
	
	/**
	 * Returns List of Wallet Types that are allowed for a given application
	 * and Requesttype.
	 * @param request
	 * @return
	 */
	public static List<String> getAllowedListOfWalletTypesByRequestType(WalletManagementServiceRequestWrapper request) {

		// Builds the key from the raw input channel and source application, with no header
		// fallback, plus AllowedWalletTypes and the trimmed request type. The list exists only
		// when the rule's applied indicator is Y and its text is non-empty. For example, text
		// ACT,REC gives two types.
		logger.info("getAllowedListOfWalletTypesByRequestType (+)");
		
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();

		List<String> walletTypsList = null;

		if(cache != null){

			String key = cache.buildKey(request.getInputChannelId(), request.getSrcApplicationId(), 
					"AllowedWalletTypes", request.getRequestType().toString().trim());

			if(key != null && cache.getPaymentProcRuleRefWithAddRuleTxt(key) != null){

				PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRuleRefWithAddRuleTxt(key);

				if(paymentProcessRuleRef != null && "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())){
					logger.info("PPRF rule found");
					if(!isStringNullOrEmpty(paymentProcessRuleRef.getRuleTxt())){
						logger.info(paymentProcessRuleRef.getRuleTxt());
						walletTypsList =  MiscUtils.getListFromCommaSeparatedString(paymentProcessRuleRef.getRuleTxt().trim());
					}

				}
			}

		}
		logger.info("getAllowedListOfWalletTypesByRequestType (-)");

		return walletTypsList;
	}
	
	/**
	 * Values of four or more characters become **** followed by the last four, so 123456789 gives
	 * ****6789 and 1234 gives ****1234. Values of one to three characters are returned unmasked,
	 * and null or empty input gives an empty string.
	 */
	public static String maskAccount(String accountNumber){
		
		StringBuffer sb = new StringBuffer("****");
		
		if(isStringNullOrEmpty(accountNumber)) {
			return "";
		}
		
		int len = accountNumber.length();
		
		if (len > 3){
			sb.append(accountNumber.substring(accountNumber.length() - 4));
			return sb.toString();
		}
		else
			return accountNumber;
	}
}
