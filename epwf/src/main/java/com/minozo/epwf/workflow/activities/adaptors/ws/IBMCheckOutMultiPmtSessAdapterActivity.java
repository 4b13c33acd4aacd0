/*
 * Builds a checkout start-session request for a remote payment service from a multi-payment submit
 * request, sends it, and stores the outcome in one process variable as a sub-service data
 * document. getRequestData resets a failure flag and builds the request from the first payment and
 * from cached project-code and rule data. It then serializes the request with namespace options.
 * invoke and handleAdapterSuccess both read that flag, so a build failure skips the call and keeps
 * the error already recorded. On a response, a return code of zero stores the session URL and id,
 * and any other result stores an error list.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.wrappers.epwf.MultiPaymentSubmitRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Holds per-call state in requestBuildFailed, so getRequestData must run before invoke and
 * handleAdapterSuccess for the same request.
 */
public class IBMCheckOutMultiPmtSessAdapterActivity extends IBMPaymentServcieAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IBMCheckOutMultiPmtSessAdapterActivity.class);
	/**
	 * Set by the build when it fails or the project code is not found, and cleared at the start of
	 * each getRequestData; read by invoke and handleAdapterSuccess.
	 */
	private boolean requestBuildFailed = false;
	
	/**
	 * Generic error code and message written by setErrorInfoToSubSvcData whenever building,
	 * parsing or storing fails for a reason not reported by the remote service.
	 */
	private final static String RESPONSE_ERROR_SUB_SERVICE = "10000";
	private final static String RESPONSE_ERROR_SUB_SERVICE_MSG = "Internal EPWF Error";
	/**
	 * Written when the project-code cache has no entry for the key built from the first payment.
	 */
	private final static String PROJCD_NOT_FOUND = "10001";
	private final static String PROJCD_NOT_FOUND_MSG = "ProjectCode not defined for the billingApplicationId,customerType and billingAcctRegion";

	@Override
	protected Object openConnection() throws ConnectionException {

		return super.openConnection();
	}

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException {
		// A request whose build failed is not sent.
		return requestBuildFailed ? null : super.invoke(conn, requestData);
	}
	
	/**
	 * Returns the serialized request string; a DAO failure during the build is logged and replaced
	 * by the generic error in the process variable.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity :: getRequestData() (+)");
		IBMWebservicesTRXWrapper reqWrapper = new IBMWebservicesTRXWrapper();
		// Set the request with customized namespace
		XmlOptions options = null;
		// Cleared before each build so a failure from an earlier request does not suppress this
		// one.
		requestBuildFailed = false;
		try {
			buildIBMCheckoutMultiPmtSessServiceWrapper(reqWrapper);
		}
		catch (EPWFDAOException e) {
			logger.error(e.getMessage());
			setErrorInfoToSubSvcData();
		}
		// Options come from the wrapper, then get namespace substitution and default-namespace
		// output so the request XML is written without namespace prefixes.
		options = reqWrapper.getXmlOptions();
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		options.setUseDefaultNamespace();
		// The same options are used for the logged text and the returned text, so the log matches
		// what is sent.
		super.loggerInfoRequest(reqWrapper.getXmlBean().xmlText(options));
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity :: getRequestData() (-)");
		return reqWrapper.getXmlBean().xmlText(options); 
	}
	
	/**
	 * Turns the raw response string into a sub-service data document under
	 * InitiateMultiPaySessService_MultiPmtSubmitSubSvcData, with either session details or an
	 * error list.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity :: handleAdapterSuccess() (+)");
		super.loggerInfoResponse((String)response);
		// Returning here leaves the project-code or generic error written during the build as the
		// stored result.
		if (requestBuildFailed) {
			logger.info("Request build failed; keeping the recorded error");
			return;
		}
		IBMWebservicesTRXWrapper respWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
    	MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
		try {

			// A null response reaches here only from the parent invoke, because a failed build
			// returns before this check.
			if (response == null) {
				logger.info("Null Response From IBM");
				// The alarm is sent and the error list holds a single entry with an empty code.
				AlarmLogger.sendMessage("4000");
				MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
				errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("Null response from IBM");
				multiPaymentSubmitSubServiceData.setErrorListArray(errorList);

				multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
			} 
			else {
				logger.info("Response From IBM : "+response.toString());
				// The default namespace is inserted at offset 4, right after the four-character
				// opening tag; for example "<TRX>..." becomes "<TRX xmlns=...>...", which lets the
				// wrapper parse it.
				respWrapper = new IBMWebservicesTRXWrapper(new StringBuffer(
						(String) response).insert(4,
						" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray())
						.toString());
				// Success requires a return code that parses to 0; a code such as "0" takes this
				// branch and any other code takes the error branch.
				if (respWrapper.getResultInfo().getRCD() != null && (Integer.parseInt(respWrapper.getTransactionInfo().getRES().getRCD()) == 0)) {
					SessionDetailDocument.SessionDetail sessionDetail = SessionDetailDocument.SessionDetail.Factory.newInstance();
					sessionDetail.setSessionURL(respWrapper.getHostedSessionInfo().getSEU());
					sessionDetail.setSessionId(respWrapper.getHostedSessionInfo().getSID());
					SessionDetailDocument sessionDetailDoc = SessionDetailDocument.Factory.newInstance();
					sessionDetailDoc.setSessionDetail(sessionDetail);
					// The session detail is stored as XML text, and the raw response is kept next
					// to it.
					multiPaymentSubmitSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
					multiPaymentSubmitSubServiceData.setIBMResponse((String)response);
					multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
				} 
				else {
					// The service's own return code and message become the single error entry.
					MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
					errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
					errorList[0].setErrorCode(respWrapper.getResultInfo().getRCD());
					errorList[0].setErrorMessage(respWrapper.getResultInfo().getMSG());
					multiPaymentSubmitSubServiceData.setErrorListArray(errorList);
					multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
				}
			}
			// This one process variable carries every outcome of this activity, whether success,
			// remote error or internal error.
			super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(), multiPaymentSubmitSubServiceDataDocument);
		}
		catch (XmlException e) {
			try {
				StringBuffer errRespBuffer = new StringBuffer(
						(String) response);
				// The namespace goes just after "<ERR", found by searching, because the error
				// element may not start at offset 0.
				errWrapper = new IBMWebservicesERRWrapper(errRespBuffer
						.insert(errRespBuffer.indexOf("<ERR") + 4,
								" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"")
								.toString());
				MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
				errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
				errorList[0].setErrorCode(errWrapper.getReturnCode());
				errorList[0].setErrorMessage(errWrapper.getErrorMessage());
				multiPaymentSubmitSubServiceData.setErrorListArray(errorList);
				multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
				
				super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(), multiPaymentSubmitSubServiceDataDocument);
			} catch (XmlException ex) {
				logger.error("Exception caught in IBMCheckOutStartSessionServiceAdapterActivity - handleAdapterSuccess "
						+ "while parsing the Error Response");
				logger.error(ex.getMessage());
				setErrorInfoToSubSvcData();
			}
			catch (Exception exc) {				
				logger.error(exc.getMessage());
				setErrorInfoToSubSvcData();
			}
		}
		catch (Exception e) {			
			// Any other failure, such as a non-numeric return code, is logged and stored as the
			// generic error.
			logger.error(e.getMessage());
			setErrorInfoToSubSvcData();
		}
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity :: handleAdapterSuccess() (-)");	

	}
	
	/**
	 * Stores the adapter failure code and the cause message as the single error entry and sends
	 * the same alarm as a null response.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity::handleAdapterFailure()(+)");
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
    	MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
		
		try {
			AlarmLogger.sendMessage("4000");
			MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
			errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
			// The numeric code becomes text; for example 500 is stored as "500".
			errorList[0].setErrorCode(String.valueOf(errorCode));
			errorList[0].setErrorMessage(errorCause.getMessage());
			multiPaymentSubmitSubServiceData.setErrorListArray(errorList);
			multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
			super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(), multiPaymentSubmitSubServiceDataDocument);
		} catch (ControlledActivityException e) {
			logger.error(e.getMessage());
			setErrorInfoToSubSvcData();
		}
		
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity::handleAdapterFailure()(-)");

	}
	
	/**
	 * Fills the request wrapper from the first payment of the submit request and from the overall
	 * request values, including the total amount, user, wallet and session URLs. Any exception
	 * sets requestBuildFailed and stores the generic error.
	 */
	public void buildIBMCheckoutMultiPmtSessServiceWrapper(
			IBMWebservicesTRXWrapper reqWrapper) throws EPWFDAOException, ControlledActivityException {
		
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
    	MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();

		logger.info("IBMCheckOutMultiPmtSessAdapterActivity::buildIBMCheckoutMultiPmtSessServiceWrapper()(+)");		
		try {			
			// Reads the submit request from process variable
			// InitiateMultiPaySessService_SubmitPmtsReq; only the first payment in its list feeds
			// the customer, invoice and label fields.
			MultiPaymentSubmitRequestDocument multiSubmitPayReq = (MultiPaymentSubmitRequestDocument) super.getXmlObjectByProcessVarName("InitiateMultiPaySessService_SubmitPmtsReq");
			MultiPaymentSubmitRequestWrapper multiSubmitPmtReqWrapper = new MultiPaymentSubmitRequestWrapper(multiSubmitPayReq);
			
			List<MultiPaymentDocument.MultiPayment> paymentList = multiSubmitPmtReqWrapper.getMultiPaymentList();
			MultiPaymentDocument.MultiPayment firstPayment = null;
			// When the list is null firstPayment stays null, so the first dereference below throws
			// and the catch at the end marks the build failed.
			if (paymentList != null) {
				firstPayment = paymentList.get(0);
			}
			// The service name is set before the project-code check, so an early return leaves
			// only this field set.
			reqWrapper.setService("CheckoutStartSession");

			ProjectCodeDefCache projectCodeCache = ProjectCodeDefCache.getInstance();
			String paymentScheduleCd = null;
			// A process date that is present and not today makes the payment SCHEDULED; an empty
			// date or today's date gives ONE_TIME.
			if (!MiscUtils.isStringNullOrEmpty(firstPayment.getPaymentProcessDateTime())
					&& !MiscUtils.isProcessDateSameAsCurrentDate(firstPayment.getPaymentProcessDateTime()))
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.SCHEDULED.toString();
			else
				paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();

			// The cache key combines billing application, customer type, source application, input
			// channel and schedule type, so the same customer can map to different project codes
			// for scheduled and one-time payments.
			String prjCodeKey = projectCodeCache.buildKey(firstPayment.getBillingApplicationId().toString(),
					firstPayment.getCustomerType().toString(), multiSubmitPmtReqWrapper.getSrcApplicationId(),
					multiSubmitPmtReqWrapper.getInputChannelId(), paymentScheduleCd);

			// A null key skips the lookup, and the request then goes out with no project code.
			if (prjCodeKey != null) {
				ProjectCodeDef prjCodeDef = projectCodeCache.getProjectCodeDef(prjCodeKey);
				//If projCodeDef null return error
				if (prjCodeDef == null) {
					MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
					errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
					errorList[0].setErrorCode(PROJCD_NOT_FOUND);
					errorList[0].setErrorMessage(PROJCD_NOT_FOUND_MSG);
					multiPaymentSubmitSubServiceData.setErrorListArray(errorList);
					multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
					super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(), multiPaymentSubmitSubServiceDataDocument);
					// This returns early with only the service name set on the request, which is
					// then not sent. The project-code error stays in the process variable.
					requestBuildFailed = true;
					return;
				}
				reqWrapper.setProjectCd(prjCodeDef.getProjectCode());
			} 

			// The customer country is set to "US" here and again if a billing address is found.
			reqWrapper.setCusCountry("US");
			reqWrapper.setMerchantCountry("US");
			reqWrapper.setUser(multiSubmitPmtReqWrapper.getUserId());
			reqWrapper.setConsentMedium(multiSubmitPmtReqWrapper.getConsentMediumCode().toString());
			// An order number is sent only for payment types AD and AP, compared without regard to
			// case.
			if (!MiscUtils.isStringNullOrEmpty(firstPayment.getPaymentTypeCode().toString())) {
				if (EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equalsIgnoreCase(firstPayment.getPaymentTypeCode().toString()) || EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equalsIgnoreCase(firstPayment.getPaymentTypeCode().toString()))
					reqWrapper.setOrderNumber(firstPayment.getOrderNumber());
			}
			// Order and invoice dates are both the current time, each from its own Date, and the
			// billing account id serves as the invoice number.
			reqWrapper.setOrderDate(new Timestamp((new Date()).getTime()));
			reqWrapper.setInvoiceNumber(firstPayment.getBillingAcctId());
			reqWrapper.setInvoiceDate(new Timestamp((new Date()).getTime()));
			reqWrapper.setCurrency("USD");
			// Net and gross are both the request total, for example 125.50 gives 125.5 for each,
			// with tax fixed at 0.0; a null total leaves both unset.
			if (multiSubmitPmtReqWrapper.getTotalPaymentAmt() != null)
				reqWrapper.setNetAmount(bigDecimalToDouble(multiSubmitPmtReqWrapper.getTotalPaymentAmt().getBigDecimalValue()));
			reqWrapper.setTaxAmount(0.0);
			if (multiSubmitPmtReqWrapper.getTotalPaymentAmt() != null)
				reqWrapper.setGrossAmount(bigDecimalToDouble(multiSubmitPmtReqWrapper.getTotalPaymentAmt().getBigDecimalValue()));
			reqWrapper.setCVCMatchFlag(false);
			// Customer type CON maps to "Private"; every other non-empty type maps to "Business".
			if (!MiscUtils.isStringNullOrEmpty(firstPayment.getCustomerType().toString())) {
				if (firstPayment.getCustomerType().toString().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()))
					reqWrapper.setCustType("Private");
				else 
					reqWrapper.setCustType("Business");
			}
			reqWrapper.setCusFirstName(firstPayment.getCustomerFirstName());
			reqWrapper.setCusLastName(firstPayment.getCustomerLastName());
			reqWrapper.setCusCompanyName(firstPayment.getBusinessName());
			List<EPWFAddressTDocument.EPWFAddressT> paymentAddresses = firstPayment.getEPWFAddressTList();
			if (paymentAddresses != null) {
				for (EPWFAddressTDocument.EPWFAddressT paymentAddress : paymentAddresses) {
					// Only the first non-null billing-type (BLG) address is copied, and the break
					// ignores any later ones.
					if (paymentAddress != null && paymentAddress.getAddressType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString())) {
						reqWrapper.setCusAddressLine1(paymentAddress.getStreetAddress1());
						reqWrapper.setCusAddressLine2(paymentAddress.getStreetAddress2());
						reqWrapper.setCusCity(paymentAddress.getCity());
						reqWrapper.setCusZipCode(paymentAddress.getPostalCode());
						reqWrapper.setCusState(paymentAddress.getStateProvince().toString());
						reqWrapper.setCusCountry("US");
						break;
					}
				}
			}
			// A wallet reference is passed on as the profile reference only when present.
			if (multiSubmitPmtReqWrapper.getWalletRef() != null)
				reqWrapper.setProfileReference(multiSubmitPmtReqWrapper.getWalletRef());

			// The hosted-session settings are changed on the wrapper's session object and assigned
			// back further down.
			SES ibmHostedSession = reqWrapper.getHostedSessionInfo();
			ibmHostedSession.setLAN("en");
			ibmHostedSession.setCVI("NoDisplay");
			ibmHostedSession.setS3L("false");

			// The MultiPmtTempWallet rule picks the action: TempWallet when it applies,
			// VerifyLowAmount otherwise.
			if (isTempWalletRequired(multiSubmitPmtReqWrapper))
				ibmHostedSession.setACT(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.TempWallet.toString());
			else
				ibmHostedSession.setACT(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.VerifyLowAmount.toString());
			
			ibmHostedSession.setASA("true");
			SessionDetailDocument.SessionDetail sessionDetail = multiSubmitPmtReqWrapper.getSessionDetails();
			// Card types come from the comma-separated application property ibm.ValidCardTypes;
			// for example "VISA,MC" splits into two entries.
			String cardTypeDef = MiscUtils.getApplicationProperty("EPWF.IBMRestfulWebServiceAdapters", "ibm.ValidCardTypes");
			String[] cardType = cardTypeDef.split(",");
			logger.info("Card type def:"+cardType);
			// setMPYArray replaces the whole list, so it has to run before ACH is appended; in the
			// other order ACH would be lost.
			if (multiSubmitPmtReqWrapper.getCardAllowedFlag())
				ibmHostedSession.setMPYArray(cardType);
			if (multiSubmitPmtReqWrapper.getACHAllowedFlag())
				ibmHostedSession.addMPY("ACH");
			if (reqWrapper != null) {
				// Each notification URL and the stylesheet are copied only when the request's
				// session details supply them.
				if (sessionDetail.getStyleSheetURL() != null)
					ibmHostedSession.setSTY(sessionDetail.getStyleSheetURL());
				if (sessionDetail.getSuccessNotificationURL() != null)
					ibmHostedSession.setSUU(sessionDetail.getSuccessNotificationURL());
				if (sessionDetail.getFailureNotificationURL() != null)
					ibmHostedSession.setFAU(sessionDetail.getFailureNotificationURL());
				if (sessionDetail.getCancelNotificationURL() != null)
					ibmHostedSession.setCAU(sessionDetail.getCancelNotificationURL());
			}

			String collectZipKey = null;
			// The CollectZip rule key is built only when both source application and input channel
			// are present.
			if (multiSubmitPmtReqWrapper.getSrcApplicationId() != null && multiSubmitPmtReqWrapper.getInputChannelId() != null)
				collectZipKey = PaymentProcessRuleRefCache.getInstance().buildKey(multiSubmitPmtReqWrapper.getInputChannelId(), multiSubmitPmtReqWrapper.getSrcApplicationId(), "CollectZip");

			// A rule with indicator "Y" makes the address field Required; any other indicator or a
			// missing rule gives NoDisplay. Without a key the field is left unset.
			if (collectZipKey != null) {
				if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey) != null) {
					PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey);
					if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))
						ibmHostedSession.setADI("Required");
					else 
						ibmHostedSession.setADI("NoDisplay");
						
				}
				else
					ibmHostedSession.setADI("NoDisplay");
			}

			// Writes the edited session settings back to the request.
			reqWrapper.setHostedSessionInfo(ibmHostedSession);
			//Set Transaction Labels
			reqWrapper.setTransactionLabel0(firstPayment.getBillingAcctId());
			reqWrapper.setTransactionLabel3(firstPayment.getBillingApplicationId().toString());
			reqWrapper.setTransactionLabel4(multiSubmitPmtReqWrapper.getSrcApplicationId());
			reqWrapper.setTransactionLabel5(firstPayment.getDestinationApplicationId().toString());		
			// The program code is set only in the temp-wallet case, using the same rule check as
			// the session action.
			if (isTempWalletRequired(multiSubmitPmtReqWrapper))
				reqWrapper.setPRG("MINOZO");
			// The transaction flag ATM is sent as "false" on every request that gets this far.
			reqWrapper.getTransactionInfo().setATM("false");

		} catch (Exception ex) {
			// Any exception here, including a missing first payment or a null field, marks the
			// build failed so invoke skips the call and the generic error is kept.
			logger.error(ex.getMessage());     
			requestBuildFailed = true;
			setErrorInfoToSubSvcData();
		}
		logger.info("IBMCheckOutMultiPmtSessAdapterActivity::buildIBMCheckoutMultiPmtSessServiceWrapper()(-)");		

	}

	/**
	 * Resource type "trx" is returned to the parent adapter base.
	 */
	@Override
	public String getResourceType() {

		return "trx";
	}

	/**
	 * The alarm uses the same code, 4000, as the null-response and failure paths.
	 */
	@Override
	protected void sendAlarm() {
		AlarmLogger.sendMessage("4000");
	}
	
	/**
	 * Converts through the decimal string, so 125.50 becomes 125.5; a null input or a failed parse
	 * returns null.
	 */
	private Double bigDecimalToDouble(BigDecimal bd) {
		if (bd == null)
			return null;
		try {
			return Double.parseDouble(bd.toString());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Overwrites InitiateMultiPaySessService_MultiPmtSubmitSubSvcData with a single generic error
	 * entry, replacing any result stored earlier for this request.
	 */
	private void setErrorInfoToSubSvcData() throws ControlledActivityException {
		MultiPaymentSubmitSubServiceDataDocument multiPaymentSubmitSubServiceDataDocument = MultiPaymentSubmitSubServiceDataDocument.Factory.newInstance();
    	MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData multiPaymentSubmitSubServiceData = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.Factory.newInstance();
    	MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[] errorList = new MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList[1];
    	errorList[0] = MultiPaymentSubmitSubServiceDataDocument.MultiPaymentSubmitSubServiceData.ErrorList.Factory.newInstance();
    	errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);			
		errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
		multiPaymentSubmitSubServiceData.setErrorListArray(errorList);
		multiPaymentSubmitSubServiceDataDocument.setMultiPaymentSubmitSubServiceData(multiPaymentSubmitSubServiceData);
		super.setParameterValueAsDocument("InitiateMultiPaySessService_MultiPmtSubmitSubSvcData", XmlObject.class.getName(), multiPaymentSubmitSubServiceDataDocument);
	}
	
	/**
	 * Returns true only when source application and input channel are both present, a
	 * MultiPmtTempWallet rule exists for them, and its indicator is "Y" in any case.
	 */
	private boolean isTempWalletRequired(MultiPaymentSubmitRequestWrapper requestWrapper) {
		String sourceApplicationCd = requestWrapper.getSrcApplicationId();
		String inputChannelCd = requestWrapper.getInputChannelId();
		String key = null;
		// The key order is channel, then source application, then rule name, the same order used
		// for the CollectZip key.
		if (sourceApplicationCd != null && inputChannelCd != null)
			key = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, sourceApplicationCd, "MultiPmtTempWallet");
		if (key != null) {
			if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if (paymentProcessRuleRef != null) {
					if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))
						return true;
				}
			}
		}
		// A missing id, a missing rule or any indicator other than "Y" gives false.
		return false;
	}

}
