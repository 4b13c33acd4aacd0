/*
 * Builds a checkout-start-session request for an IBM hosted payment session from a stored payment,
 * sends it through the base adapter activity, and turns the reply into a session-detail or error
 * document for the workflow. getRequestData runs first. It parses the payment id from the master
 * request id, looks up both DAOs, and has buildIBMCheckoutSessionServiceWrapper load the payment
 * and fill the transaction wrapper. The response handlers read those fields, so they rely on that
 * call having already run. handleAdapterSuccess and handleAdapterFailure write the
 * SubmitPmtSubSvcData variable, update the payment status and set a return code of "CONTINUE" or
 * "Stop"; within this class a service-message record is written only for a successful reply.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.SES;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument.SessionDetail;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * 
 * This class calls the IBM Payment service .
 * 
 */
public class IBMCheckOutStartSessionWSAdapterActivity extends IBMPaymentServcieAdapterActivityBase {

	private static final long serialVersionUID = 1L;

	// Data Access
	private PaymentDao paymentDao = null;
	/**
	 * Used only by createPaymentServiceMessageRecord; it is looked up in getRequestData, so that
	 * method must run before a successful reply is handled.
	 */
	private PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;

	/**
	 * Loaded by buildIBMCheckoutSessionServiceWrapper and read later by
	 * createPaymentServiceMessageRecord for the payment schedule code.
	 */
	Payment payment = null;
	/**
	 * Set in getRequestData and reused by every status update and record write in the response
	 * handlers.
	 */
	Long paymentId = null;

	/** Logging */
	private static Log sLog = LogFactory.getLog(IBMCheckOutStartSessionWSAdapterActivity.class);

	/**
	 * This method establish the Connection with web service to call it.
	 * 
	 * @return the connection
	 * @throws ConnectionException, the connection exception.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		// Delegates unchanged to the base class; overridden only so the connection step appears
		// here.
		return super.openConnection();
	}

	/**
	 * This method prepares the request for the IBM checkout start session service.
	 * 
	 * @return The input for service call.
	 * @throws ControlledActivityException,
	 *             the controlled activity exception.
	 */
	protected Object getRequestData() throws ControlledActivityException {

		// A fresh wrapper is created for each call, so no request content carries over between
		// runs.
		IBMWebservicesTRXWrapper reqWrapper = new IBMWebservicesTRXWrapper();

		// The master request id is expected to be the numeric payment id; a non-numeric value
		// makes Long.parseLong throw NumberFormatException, which is not wrapped here.
		paymentId = Long.parseLong(getMasterRequestId());

		XmlOptions options = null;

		// Locate EJBs
		try {
			// Both DAO lookups happen before the wrapper is built because building calls
			// paymentDao.getCompletePayment, and the handlers later use both references.
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
		} catch (ServiceLocatorException e1) {
			throw new ControlledActivityException(
					"ServiceLocatorException caught in IBMCheckOutStartSessionServiceAdapterActivity while locating the PaymentDaoBean: ", e1);
		}

		try {
			// A lookup failure is wrapped in ControlledActivityException, so the activity fails
			// before any request text is produced.
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		} catch (ServiceLocatorException e1) {
			throw new ControlledActivityException(
					"ServiceLocatorException caught in IBMCheckOutStartSessionServiceAdapterActivity while locating the PaymentServiceMessageTableDaoBean: ",
					e1);
		}

		try {
			// Loads the payment into the payment field and fills reqWrapper in place; any failure
			// inside surfaces as ControlledActivityException.
			buildIBMCheckoutSessionServiceWrapper(reqWrapper);
		} catch (EPWFDAOException e) {
			throw new ControlledActivityException("Exception caught in IBMCheckOutStartSessionServiceAdapterActivity: ", e);
		}

		// Substitute the namespaces with the default namespace in the generated XML.
		options = reqWrapper.getXmlOptions();

		// Maps the IBM schema namespace and the XML Schema namespace to the empty namespace;
		// putting the same key twice leaves one entry.
		HashMap namespaceMap = new HashMap();
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		namespaceMap.put("http://www.w3.org/2001/XMLSchema", "");
		namespaceMap.put("http://www.ibm.com/xmlns/prod/ps/f1/schema/", "");
		options.setLoadSubstituteNamespaces(namespaceMap);
		// setUseDefaultNamespace makes the serialized text use an unprefixed default namespace
		// instead of a namespace prefix.
		options.setUseDefaultNamespace();
		// The same serialization is produced twice, once for the request log and once as the value
		// handed to the adapter.
		super.loggerInfoRequest(reqWrapper.getXmlBean().xmlText(options));

		return reqWrapper.getXmlBean().xmlText(options);

	}

	/**
	 * This method handles the response of the IBM checkout start session service.
	 * 
	 * @param output
	 *            The response of service.
	 * @throws ControlledActivityException,
	 *             the controlled activity exception.
	 * @throws AdapterException,
	 *             the adapter exception.
	 */
	protected void handleAdapterSuccess(Object output) throws ControlledActivityException, AdapterException {

		// The cast assumes the adapter returns the reply as a String; a null output passes the
		// cast and is handled by the null branch below.
		super.loggerInfoResponse((String) output);
		IBMWebservicesTRXWrapper respWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;

		// Each handler builds its own empty result document, so the SubmitPmtSubSvcData variable
		// is overwritten on every path rather than merged.
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory.newInstance();

		try {
			// ******** Dress Null Response *********//
			if (output == null) {
				// An absent reply is treated as a session error: an alarm is raised, a one-entry
				// error list with an empty code is stored, the payment moves to Session_Error, and
				// the workflow gets "Stop".
				sLog.info("Null Response From IBM");

				// Send alarm
				AlarmLogger.sendMessage("4000");

				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("Null response from IBM");
				submitPaymentSubServiceData.setErrorListArray(errorList);
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
						submitPaymentSubServiceDataDocument);
				paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(),
						"EPWF_APP");
				// The early return skips parsing and the service-message record, so no record is
				// written for a null reply.
				this.setReturnCode("Stop");
				return;
			}

			// After logging, the reply is parsed as a transaction document by inserting the IBM
			// default namespace at offset 4, right after a four-character root start tag. If the
			// reply is not a valid transaction document, XmlException sends control to the
			// error-document fallback below.
			sLog.info("Response From IBM : " + output.toString());

			// ****** Parse Successful Response ******//
			respWrapper = new IBMWebservicesTRXWrapper(new StringBuffer((String) output)
					.insert(4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"".toCharArray()).toString());

			// The transaction's RES code must be present and equal to zero. A missing or
			// non-numeric code is handled as an error response and returns "Stop".
			if (respWrapper.getResultInfo().getRCD() == null || !isZeroCode(respWrapper.getTransactionInfo().getRES().getRCD())) {
				// The error entry takes the code and message from the result info, not the
				// transaction RES element that was tested. With RES RCD "0" the check passes, and
				// "00" also counts as zero.
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				errorList[0].setErrorCode(respWrapper.getResultInfo().getRCD());
				errorList[0].setErrorMessage(respWrapper.getResultInfo().getMSG());
				submitPaymentSubServiceData.setErrorListArray(errorList);
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
						submitPaymentSubServiceDataDocument);
				paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(),
						"EPWF_APP");
				this.setReturnCode("Stop");
				
				return;
			}
		
			// The service-message record is written before the payment status changes, so a DAO
			// failure here stops the status moving to Session_InProgress and ends in the outer
			// catch.
			createPaymentServiceMessageRecord(respWrapper);

			// The session URL and id from the hosted session info are serialized into a
			// SessionDetail XML string and embedded as text in the sub-service data.
			SessionDetail sessionDetail = SessionDetail.Factory.newInstance();
			sessionDetail.setSessionURL(respWrapper.getHostedSessionInfo().getSEU());
			sessionDetail.setSessionId(respWrapper.getHostedSessionInfo().getSID());

			SessionDetailDocument sessionDetailDoc = SessionDetailDocument.Factory.newInstance();
			sessionDetailDoc.setSessionDetail(sessionDetail);
			submitPaymentSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
			submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
			// Session_InProgress is written only on this path; every other outcome in this class
			// writes Session_Error.
			paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString(),
					"EPWF_APP");

			super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
					submitPaymentSubServiceDataDocument);
			// "CONTINUE" is the only non-stop return code set by this activity.
			this.setReturnCode("CONTINUE");
		} catch (XmlException e) {
			// Fallback for replies that are not transaction documents: the text is parsed again as
			// an error document.
			try {
				// ****** Parse Unsuccessful Response ******// error response
				StringBuffer errRespBuffer = new StringBuffer((String) output);
				// The namespace is inserted just after the first "<ERR" rather than at a fixed
				// offset, so leading content before that tag is tolerated. If "<ERR" is absent,
				// indexOf gives -1 and the insert lands at offset 3.
				errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(errRespBuffer.indexOf("<ERR") + 4,
						" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());
				// Collect info about errors & dress XML beans...
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				// For error documents the stored code and message come from the error wrapper's
				// return code and message.
				errorList[0].setErrorCode(errWrapper.getReturnCode());
				errorList[0].setErrorMessage(errWrapper.getErrorMessage());
				submitPaymentSubServiceData.setErrorListArray(errorList);
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
						submitPaymentSubServiceDataDocument);
				paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(),
						"EPWF_APP");
				this.setReturnCode("Stop");

			} catch (XmlException ex) {
				// A reply that parses as neither a transaction nor an error document fails the
				// activity instead of returning "Stop", and the payment status is left unchanged.
				throw new ControlledActivityException(
						"Exception caught in IBMCheckOutStartSessionServiceAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			} catch (Exception ex) {
				throw new ControlledActivityException(
						"Exception caught in IBMCheckOutStartSessionServiceAdapterActivity - handleAdapterSuccess, while parsing the Error Response ", ex);
			}
		} catch (Exception e) {
			// Wraps everything else, including DAO failures from the status updates and the record
			// write. An exception thrown from the nested catch clauses above is not caught again
			// here.
			throw new ControlledActivityException("Exception caught in IBMCheckOutStartSessionServiceAdapterActivity - handleAdapterSuccess: ", e);
		}
	}

	/**
	 * This method handles a failed call of the IBM checkout start session service.
	 * 
	 * @param errorCode
	 *            The error code of the failure.
	 * @param errorCause
	 *            The cause of the failure.
	 * @throws ControlledActivityException,
	 *             the controlled activity exception.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {

		// Called when the adapter call itself fails, so no reply is parsed and no service-message
		// record is written.
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory.newInstance();

		try {
			// Send alarm
			AlarmLogger.sendMessage("4000");

			ErrorList[] errorList = new ErrorList[1];
			errorList[0] = ErrorList.Factory.newInstance();
			// The numeric error code is stored as its decimal string, for example 500 becomes
			// "500", and the message comes from the cause.
			errorList[0].setErrorCode(String.valueOf(errorCode));
			errorList[0].setErrorMessage(errorCause.getMessage());
			submitPaymentSubServiceData.setErrorListArray(errorList);
			submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
			super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
					submitPaymentSubServiceDataDocument);

			// Relies on paymentDao and paymentId having been set by getRequestData before the
			// failure.
			paymentDao.updatePaymentStatus(paymentId, EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(), "EPWF_APP");

			// Only EPWFDAOException from the status update is wrapped below; other runtime
			// failures propagate as they are.
			this.setReturnCode("Stop");

		} catch (EPWFDAOException e) {
			throw new ControlledActivityException("Exception caught in IBMCheckOutStartSessionServiceAdapterActivity - handleAdapterFailure: ", e);
		}
	}

	/**
	 * This method returns the resource type.
	 * 
	 * @return String
	 */
	@Override
	public String getResourceType() {

		// Resource type string returned to the base class; this activity reports "trx".
		return "trx";
	}
	
	/**
	 * This method to generate the alarm.
	 */
	@Override
	protected void sendAlarm() {

		// Send alarm
		AlarmLogger.sendMessage("4000");
	}

	/**
	 * Returns true only for text that Integer.parseInt reads as zero. For example, "0", "00" and
	 * "-0" give true, while null, "", " 0" and "abc" give false, because NumberFormatException is
	 * mapped to false.
	 */
	private static boolean isZeroCode(String code) {
		try {
			return code != null && Integer.parseInt(code) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * This method creates a paymentServiceMessageTable record after calling IBM start session services
	 * 
	 * @param respWrapper
	 * 
	 * @throws EPWFDAOException
	 */

	public void createPaymentServiceMessageRecord(IBMWebservicesTRXWrapper respWrapper) throws EPWFDAOException {
		// Builds one audit row describing the start-session call from the parsed transaction reply
		// and the payment loaded during request building.
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
		AuditingFields auditF = new AuditingFields();

		paymentServiceMessageRec.setPaymentId(paymentId);
		paymentServiceMessageRec.setServiceTransactionId(respWrapper.getTransactionID());
		paymentServiceMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.name());
		// The action code follows the payment schedule: OneTime gives Authorize and Scheduled
		// gives VerifyLowAmount. Any other schedule leaves the action code unset, although the
		// request itself defaulted to Authorize.
		if(payment.getPaymentScheduleCd().equals( EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())){
			paymentServiceMessageRec.setServiceActionCd( EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Authorize.name());
		} else if (payment.getPaymentScheduleCd().equals( EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
			paymentServiceMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.VerifyLowAmount.name());
		}
		
		// The start and end times are copied only when present; a missing one leaves that
		// timestamp unset instead of failing.
		if (respWrapper.getResultInfo().getSTM() != null)
			paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(respWrapper.getResultInfo().getSTM().getTimeInMillis()));
		if (respWrapper.getResultInfo().getETM() != null)
			paymentServiceMessageRec.setServiceResponseDttm(new Timestamp(respWrapper.getResultInfo().getETM().getTimeInMillis()));
		// The stored response code and message are the result info values that the success check
		// already accepted.
		paymentServiceMessageRec.setServiceResponseCd(respWrapper.getResultInfo().getRCD());
		paymentServiceMessageRec.setServiceResponseDsc(respWrapper.getResultInfo().getMSG());
		// Every record written here is marked Session_Initiated.
		paymentServiceMessageRec.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Session_Initiated.name());

		auditF.setCreatedBy("EPWF_APP");
		// Each timestamp comes from its own Calendar.getInstance call, so creation and last-update
		// times can differ by a few milliseconds.
		auditF.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		auditF.setLastUpdatedBy("EPWF_APP");
		auditF.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		paymentServiceMessageRec.setAuditFields(auditF);

		// Persists the record through the DAO looked up in getRequestData; an EPWFDAOException
		// propagates to handleAdapterSuccess.
		paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);
	}

	/**
	 * This method is used by getRequestData to build the wrapper.
	 * 
	 * @param reqWrapper
	 */
	public void buildIBMCheckoutSessionServiceWrapper(IBMWebservicesTRXWrapper reqWrapper) throws EPWFDAOException, ControlledActivityException {
		try {
			// Stores the loaded payment in the field so that createPaymentServiceMessageRecord can
			// read its schedule code after the reply arrives.
			payment = paymentDao.getCompletePayment(paymentId);
			ProjectCodeDefCache projectCodeCache = ProjectCodeDefCache.getInstance();

			// The notification URLs come from the workflow variable
			// InitiatePaymentSessionService_SubmitPaymentReq, which must hold a
			// SubmitPaymentRequestDocument for the cast to succeed.
			SubmitPaymentRequestDocument submitPayReq = (SubmitPaymentRequestDocument) this
					.getXmlObjectByProcessVarName("InitiatePaymentSessionService_SubmitPaymentReq");

			SubmitPaymentRequestWrapper submitPmtReqWrapper = new SubmitPaymentRequestWrapper(submitPayReq);

			// Find project code
			String prjCodeKey = projectCodeCache.buildKey(payment);
			// The project code cache key is derived from the payment; when no definition matches,
			// the project code is simply not set.
			ProjectCodeDef prjCodeDef = projectCodeCache.getProjectCodeDef(prjCodeKey);
			Set<PaymentAddress> paymentAddresses = payment.getPaymentAddresses();

			Address address = null;
			// Takes the first address typed BLG in the set's iteration order; when none exists,
			// the customer address and email fields are left unset.
			for (PaymentAddress paymentAddress : paymentAddresses) {

				if (paymentAddress.getAddressTypeCd().equals(EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.toString())) {
					address = paymentAddress.getAddress();
					break;
				}
			}

			/*****************************************************************************************************
			 * Basic Information
			 ******************************************************************************************************/

			reqWrapper.setService("CheckoutStartSession");
			// The project code is the only basic field that is skipped on a failed lookup; the
			// user, consent medium and amounts are always copied.
			if(prjCodeDef != null) {
				reqWrapper.setProjectCd(prjCodeDef.getProjectCode());
			}
			reqWrapper.setCusCountry("US");
			reqWrapper.setUser(payment.getAuditFields().getCreatedBy());
			reqWrapper.setConsentMedium(payment.getConsentMediumCd());

			if (payment.getPaymentTypeCd() != null) {
				// Order number and order date are sent only for payment types AD and AP; a null
				// type skips them.
				if (payment.getPaymentTypeCd().equals(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.name())
						|| payment.getPaymentTypeCd().equals(EPWFReferenceDataConstants.PAYMENT_TYPE.AP.name())) {
					reqWrapper.setOrderNumber(payment.getOrderNo());
					reqWrapper.setOrderDate(payment.getPaymentProcDt());
				}
			}

			// The invoice number is the billing account id, and the invoice date is the time the
			// request was built, not a stored date.
			reqWrapper.setInvoiceNumber(payment.getBillingApplicationAccntId().toString());
			reqWrapper.setInvoiceDate(new Date());
			reqWrapper.setPaymentNumber(payment.getPaymentId().toString());
			reqWrapper.setCurrency("USD");
			// Net amount is payment plus convenience fee, and gross adds tax. For example, 100 +
			// 2.50 gives net 102.50, and with 8.00 tax gross is 110.50.
			reqWrapper.setNetAmount(payment.getPaymentAmt() + payment.getConvenienceFeeAmt());
			reqWrapper.setTaxAmount(payment.getTotalTaxAmt());
			reqWrapper.setGrossAmount(payment.getPaymentAmt() + payment.getConvenienceFeeAmt() + payment.getTotalTaxAmt());
			reqWrapper.setCVCMatchFlag(false);

			// The customer id is sent only when the vendor customer id is non-empty.
			if (!MiscUtils.isStringNullOrEmpty(payment.getVendorCustomerId())) {
				reqWrapper.setCustomerId(payment.getVendorCustomerId());
			}

			if (payment.getCustomerTypeCd() != null) {
				// CON maps to "Private" and every other non-null customer type to "Business"; a
				// null type sends no customer type.
				if (payment.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())) {
					reqWrapper.setCustType("Private");
				} else {
					reqWrapper.setCustType("Business");
				}
			}

			reqWrapper.setCusFirstName(payment.getFirstNm());
			reqWrapper.setCusLastName(payment.getLastNm());
			reqWrapper.setCusCompanyName(payment.getBusinessNm());
			reqWrapper.setMerchantCountry("US");

			// A PRF wallet with a reference value sends that value as the profile reference. An
			// ACT wallet with a vendor customer id sends the id plus the suffix "ACT", so "C123"
			// becomes "C123ACT". In all other cases no profile reference is set.
			if (payment.getWalletTypeCd() != null && payment.getWalletTypeCd().equals(EPWFReferenceDataConstants.WALLET_TYPE.PRF.name())
					&& !MiscUtils.isStringNullOrEmpty(payment.getWalletReferenceVal())) {
				reqWrapper.setProfileReference(payment.getWalletReferenceVal());
			} else if (payment.getWalletTypeCd() != null && payment.getWalletTypeCd().equals(EPWFReferenceDataConstants.WALLET_TYPE.ACT.name())
					&& !MiscUtils.isStringNullOrEmpty(payment.getVendorCustomerId())) {
				reqWrapper.setProfileReference(payment.getVendorCustomerId() + "ACT");
			}

			/***************************************************************************************************************
			 * Billing Information
			 ****************************************************************************************************************/

			// If a billing address is present
			if (address != null) {

				reqWrapper.setCusAddressLine1(address.getPrimaryDeliveryAdrs());
				reqWrapper.setCusAddressLine2(address.getSecondaryDeliveryAdrs());
				reqWrapper.setCusCity(address.getCityNm());
				reqWrapper.setCusZipCode(address.getPostalCd());
				reqWrapper.setCusState(address.getStateCd());
				reqWrapper.setCusCountry("US");

				reqWrapper.setCusEmail(payment.getEmailAdrs());

			}

			/***************************************************************************************************************
			 * Ses Information This section should be used only for initiate session
			 ****************************************************************************************************************/

			SES ibmHostedSession = reqWrapper.getHostedSessionInfo();
			// The hosted session options below are fixed values, except ACT, MBV, ADI, the payment
			// method list and the style and notification URLs, which depend on the payment.
			ibmHostedSession.setLAN("en");
			ibmHostedSession.setCVI("NoDisplay");

			/*
			 * Start section for add wallet. ---------------------------
			 */

			ibmHostedSession.setS3L("false");
			/*
			 * If the payment is one time payment - "AUTHORIZE" or scheduled payment - "VERIFYLOWAMOUNT"
			 */
			if (payment.getPaymentScheduleCd().equals(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())) {
				// The session action mirrors the schedule: OneTime gives "Authorize" and Scheduled
				// gives "VerifyLowAmount". Any other schedule also gives "Authorize".
				ibmHostedSession.setACT("Authorize");
			} else if (payment.getPaymentScheduleCd().equals(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				ibmHostedSession.setACT("VerifyLowAmount");
			} else {
				ibmHostedSession.setACT("Authorize");
			}

			ibmHostedSession.setASA("true");
			/*
			 * End section for add wallet. ---------------------
			 */

			/**
			 * Control over the use of Mobile browsers.
			 */
			String key = null;
			// Both rule keys need both the input channel and the source application code; if
			// either is null, neither rule is consulted.
			if (payment.getSourceApplicationCd() != null && payment.getInputChannelCd() != null) {
				key = PaymentProcessRuleRefCache.getInstance().buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
						"MOBILE");
			}

			// MBV is set to "true" only when the MOBILE rule exists and its indicator is "Y", in
			// any case. Otherwise MBV is not set at all.
			if (key != null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) != null) {
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
					ibmHostedSession.setMBV("true");
				}
			}
			/**
			 * Apply collect zip rule
			 */
			String collectZipKey = null;
			// The CollectZip rule is looked up with the same channel and application pair as the
			// mobile rule.
			if (payment.getSourceApplicationCd() != null && payment.getInputChannelCd() != null) {
				collectZipKey = PaymentProcessRuleRefCache.getInstance().buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
						"CollectZip");
			}

			// With a key, ADI is "Required" only for a rule with indicator "Y"; a missing rule or
			// any other indicator gives "NoDisplay". Without a key, ADI is not set.
			if (collectZipKey != null) {
				if (PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey) != null) {
					PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(collectZipKey);
					if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
						ibmHostedSession.setADI("Required");
					} else {
						ibmHostedSession.setADI("NoDisplay");
					}
				} else {
					ibmHostedSession.setADI("NoDisplay");
				}
			}

			/*
			 * Select the valid card types by payment schedule
			 */
			String cardTypeDef = null;

			// The schedule is compared case-insensitively here, unlike the exact matches above.
			// Each schedule reads its own application property for the allowed card types, and the
			// generic list is used as the fallback.
			if (payment.getPaymentScheduleCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())) {
				cardTypeDef = MiscUtils.getApplicationProperty("EPWF.IBMRestfulWebServiceAdapters", "ibm.ValidCardTypes4OneTimeCheckout");

			} else if (payment.getPaymentScheduleCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
				cardTypeDef = MiscUtils.getApplicationProperty("EPWF.IBMRestfulWebServiceAdapters", "ibm.ValidCardTypesForScheduledPayments");
			} else {
				cardTypeDef = MiscUtils.getApplicationProperty("EPWF.IBMRestfulWebServiceAdapters", "ibm.ValidCardTypes");
			}

			// The property is split on commas without trimming, so "A,B" gives ["A","B"] while "A,
			// B" keeps a leading space on "B".
			String[] cardType = cardTypeDef.split(",");
			sLog.info("Card type def:" + cardTypeDef);
			// A null or empty card indicator counts as allowed, and setMPYArray replaces the whole
			// payment method list with the configured cards.
			if (MiscUtils.isStringNullOrEmpty(payment.getCardAllowedInd()) || payment.getCardAllowedInd().equalsIgnoreCase("Y")) {
				ibmHostedSession.setMPYArray(cardType);
			}

			// ACH is appended after any card types, with the same rule that a null or empty
			// indicator means allowed. If cards are not allowed, ACH can be the only method.
			if (MiscUtils.isStringNullOrEmpty(payment.getAchAllowedInd()) || payment.getAchAllowedInd().equalsIgnoreCase("Y")) {
				ibmHostedSession.addMPY("ACH");
			}

			if (submitPmtReqWrapper != null) {
				if (submitPmtReqWrapper.getSessionDetails().getStyleSheetURL() != null) {
					ibmHostedSession.setSTY(submitPmtReqWrapper.getSessionDetails().getStyleSheetURL());
				}

				if (submitPmtReqWrapper.getSessionDetails().getSuccessNotificationURL() != null) {
					// Each callback URL gets the payment id as a query parameter, so a base of
					// "/ok" with payment 42 becomes "/ok?PaymentID=42". Absent URLs are skipped.
					ibmHostedSession.setSUU(submitPmtReqWrapper.getSessionDetails().getSuccessNotificationURL() + "?PaymentID="
							+ paymentId);
				}
				if (submitPmtReqWrapper.getSessionDetails().getFailureNotificationURL() != null) {
					ibmHostedSession.setFAU(submitPmtReqWrapper.getSessionDetails().getFailureNotificationURL() + "?PaymentID="
							+ paymentId);
				}
				if (submitPmtReqWrapper.getSessionDetails().getCancelNotificationURL() != null) {
					ibmHostedSession.setCAU(submitPmtReqWrapper.getSessionDetails().getCancelNotificationURL() + "?PaymentID="
							+ paymentId);
				}
			}

			// Writes the filled session options back to the wrapper after all the conditional
			// settings above.
			reqWrapper.setHostedSessionInfo(ibmHostedSession);

			// Set TRX attributes
			reqWrapper.setTransactionLabel0(payment.getBillingApplicationAccntId());
			// The transaction labels carry the billing account id, the payment id and the billing,
			// source and destination application codes.
			reqWrapper.setTransactionLabel1(paymentId.toString());
			reqWrapper.setTransactionLabel3(payment.getBillingApplicationCd());
			reqWrapper.setTransactionLabel4(payment.getSourceApplicationCd());
			reqWrapper.setTransactionLabel5(payment.getDestApplicationCd());
			// ATM is always sent as "false" on the transaction element.
			reqWrapper.getTransactionInfo().setATM("false");

		} catch (Exception e) {
			// Any failure while building, including DAO and cache errors, is wrapped in
			// ControlledActivityException.
			throw new ControlledActivityException("Exception caught in IBMCheckOutStartSessionServiceAdapterActivity: ", e);
		}
	}
}
