/*
 * Builds a card authorization request from a stored payment and applies the HCDE web-service reply
 * to that payment. getRequestData parses the master request id as a payment id, loads the payment
 * through PaymentDao, fills an HCDEWebServicesTRXWrapper and returns its XML. handleAdapterSuccess
 * parses the reply string back into a wrapper and turns the response code and payment status into
 * Approved, Assumed_Approval or Denied. It then updates the payment, publishes an
 * AuthorizePaymentSubProcess_SubSvcData document and persists a PaymentServiceMessageTable row.
 * handleAdapterFailure marks the payment Session_Error and publishes a Denied document. The
 * paymentID field is written only in getRequestData and read by every transaction log call, so the
 * response handlers log a null id unless getRequestData ran first on the same instance.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import static com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT.JSON;
import static com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT.STRING;
import static com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT.XML;
import static com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL.WARN;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.ADDRESS_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesTRXWrapper;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList;
import com.minozo.hcde.xmlSchema.ELTDocument.ELT;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Each handler derives the payment id from getMasterRequestId, so the master request id must be a
 * numeric payment id for any of them to succeed.
 */
public class HCDEAuthorizationWSAdapterActivity extends HCDEPaymentServiceAdapterActivityBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Commons logging carries operational messages; the transaction logger below is separate and
	 * writes request and response records in JSON, asynchronously.
	 */
	private static Log logger = LogFactory
			.getLog(HCDEAuthorizationWSAdapterActivity.class);
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE
			.getInstance(HCDEAuthorizationWSAdapterActivity.class, FORMAT.JSON,
					LoggerOptions.MODE.ASYNC);
	/**
	 * The master request id as text, used as the PAYMENT_ID identifier in every transaction log
	 * entry; it stays null until getRequestData has parsed the id successfully.
	 */
	String paymentID = null;

	@Override
	protected Object openConnection() throws ConnectionException {
		// Delegates unchanged to the base class.
		return super.openConnection();
	}

	/**
	 * Any failure while building the request, such as a non-numeric id or a load error, is logged
	 * and rethrown as a ControlledActivityException. A payment that does not exist leaves the
	 * wrapper unset.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		HCDEWebServicesTRXWrapper reqWrapper = new HCDEWebServicesTRXWrapper();
		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		try {
			paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
			// Assigned only after Long.valueOf succeeds, so a non-numeric id leaves paymentID at
			// its earlier value.
			paymentID = getMasterRequestId();
			buildHCDECardAuthorizationServiceWrapper(paymentId, reqWrapper);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		// The request is logged on a best-effort basis: any exception from the transaction logger
		// is dropped, so logging cannot stop the request from being returned.
		try{
			transactionLogger.log(LEVEL.DEBUG, FORMAT.XML, FORMAT.JSON, SYSTEM.EPWF.toString(), SYSTEM.HCDE
					, IDENTIFIER_TYPE.PAYMENT_ID, paymentID, TRANSACTION_TYPE.REQUEST, TRANSACTION_API.AUTHORIZE_PAYMENT
					, reqWrapper.getXml(), STATUS.SUCCESS, "");
		}catch(Exception e){}
		super.loggerInfoRequest(reqWrapper.getXml());
		// The XML string returned here is the request payload. handleAdapterSuccess later casts
		// the reply to String, so the two sides exchange text rather than wrapper objects.
		return reqWrapper.getXml();
	}

	/**
	 * Maps the reply to an outcome. With code "S" (any case), a status matching Approved gives
	 * Approved, "ASSUMEDAPPROVAL" gives Assumed_Approval, and any other or empty status gives
	 * Denied with error 10003; only this path calls updatePaymentInfo. Any other code gives Denied
	 * with 10003 and leaves the payment fields unchanged. A null or empty reply raises alarm 6051
	 * and logs NO_RESPONSE, with no status change and no document.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException,AdapterException{

		String serviceStatus = null;
		HCDEWebServicesTRXWrapper responseWrapper = null;
		// Both documents are created before the null check but are filled and published only when
		// a non-empty reply arrives.
		AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory
				.newInstance();
		AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData authPmtSubSvcData = AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory
				.newInstance();

		if(response != null) {
			logger.info("HCDEAuthorizationWSAdapterActivity:handleAdapterSuccess()(+)");
			loggerInfoResponse(response.toString());
			// response back from the Payment Service
			responseWrapper = null;
			// A reply that is not a String fails this cast with ClassCastException, thrown before
			// the try below and so not wrapped in ControlledActivityException.
			String resp = (String) response;
			if (!MiscUtils.isStringNullOrEmpty(resp)) {
				try {
					Long paymentId = null;
					String masterReqId = getMasterRequestId();
					paymentId = Long.valueOf(masterReqId);

					PaymentDao paymentDao = null;

						// The DAO is looked up through ServiceLocator by its fully qualified class
						// name, the same lookup used when building the request.
						paymentDao = (PaymentDao) ServiceLocator.getInstance()
								.getEJB("com.minozo.epwf.services.dao.PaymentDao");

					// Retrieve and initialize a
					// Payment from the database
					Payment payment = paymentDao.findEntityById(paymentId);
					// Parsing the reply text can throw XmlException, which the first catch below
					// wraps with the parser's own message.
					responseWrapper = new HCDEWebServicesTRXWrapper(resp);
					//send the log message
					transactionLogger(responseWrapper);
					// The response code is checked first; the payment status is consulted only
					// when the code is "S".
					if(!MiscUtils.isStringNullOrEmpty(responseWrapper.getResponseCode()) && "S".equalsIgnoreCase(responseWrapper.getResponseCode())) {
						// Based on the response update the payment status 
						if (!MiscUtils.isStringNullOrEmpty(responseWrapper.getPaymentStatus())) {
							// The match ignores case, so "approved" and "APPROVED" both count as
							// Approved.
							if (responseWrapper.getPaymentStatus().equalsIgnoreCase(
								PAYMENT_STATUS.Approved.toString())) {
								updatePaymentStatus(PAYMENT_STATUS.Approved.toString());
								serviceStatus = PAYMENT_STATUS.Approved.toString();
								authPmtSubSvcData
									.setAuthorizePaymentResponse(PAYMENT_STATUS.Approved.name());
							} else if ("ASSUMEDAPPROVAL".equalsIgnoreCase(responseWrapper
								.getPaymentStatus())) {
								// The payment is stored as Assumed_Approval, but the published
								// sub-service response uses the Approved name, so readers of the
								// document see approval in both cases.
								updatePaymentStatus(PAYMENT_STATUS.Assumed_Approval
									.toString());
								serviceStatus = PAYMENT_STATUS.Assumed_Approval.toString();
								authPmtSubSvcData
									.setAuthorizePaymentResponse(PAYMENT_STATUS.Approved.name());
							} else {
								// Any non-empty status other than the two above counts as a
								// denial.
								updatePaymentStatus(PAYMENT_STATUS.Denied.toString());
								serviceStatus = PAYMENT_STATUS.Denied.toString();
								authPmtSubSvcData
									.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());

								ErrorList errorList = authPmtSubSvcData.addNewErrorList();
								errorList.setErrorCode("10003");
								errorList.setErrorMessage("Authorization Failed");
							}
						} else {
							// A success code with an empty status is treated the same as an
							// explicit denial.
							updatePaymentStatus(PAYMENT_STATUS.Denied.toString());
							serviceStatus = PAYMENT_STATUS.Denied.toString();
							authPmtSubSvcData
								.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
	
							ErrorList errorList = authPmtSubSvcData.addNewErrorList();
							errorList.setErrorCode("10003");
							errorList.setErrorMessage("Authorization Failed");
						}
						//update payment info
						updatePaymentInfo(responseWrapper, payment, paymentDao);
					} else {
						// The error codes and messages are joined only for the log line; they do
						// not reach the published document, which always carries error 10003.
						if(responseWrapper.getErrorList() != null && responseWrapper.getErrorList().length > 0) {
							String errorResp = "";
							for(ELT error : responseWrapper.getErrorList()) {
								errorResp += " Error Code: "+error.getERC()+" Error Message: "+error.getERM()+"\n";
							}
							logger.info("HCDE Authorize WebService returned an Error Response:\n "+errorResp);
						}
						// On this path the payment fields from the reply, such as the vendor id
						// and masked account, are not written.
						updatePaymentStatus(PAYMENT_STATUS.Denied.toString());
						serviceStatus = PAYMENT_STATUS.Denied.toString();
						authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());

						ErrorList errorList = authPmtSubSvcData.addNewErrorList();
						errorList.setErrorCode("10003");
						errorList.setErrorMessage("Authorization Failed");
					}
					//set SubServiceDataDocument object to AuthSubProcess
					authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);
					// The document is published before the message row is persisted. If persisting
					// then fails, the parameter is already set and the exception is still
					// rethrown.
					logger.info(authPmtSubSvcDataDocument);
					logger.info("serviceStatus::::::::::::::"+serviceStatus);
					// handleAdapterFailure publishes under the same parameter name, so the
					// downstream step reads one variable whichever way the call ended.
					super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData",
							XmlObject.class.getName(), authPmtSubSvcDataDocument);

					//create payment service message record
					createPaymentServiceMessage(responseWrapper,serviceStatus);
				} catch (XmlException e) {
					// Reached only when the reply string cannot be parsed into a wrapper.
					logger.fatal(e.getMessage(), e);
					throw new ControlledActivityException(e.getMessage(), e);
				} catch (Exception e) {
					// Catches everything else, including a ControlledActivityException from
					// createPaymentServiceMessage, and rewraps it with a fixed message.
					logger.fatal(e.getMessage(), e);
					throw new ControlledActivityException(
							"Exception caught in HCDEAuthorizationWSAdapterActivity - handleAdapterSuccess while updating the payment status ",
							e);
				}

			}else{
				// An empty reply string is handled like a null reply: an alarm and a failure log
				// entry, with no payment status change and no sub-service document.
				sendAlarm("6051");
				try{
					transactionLogger.log(WARN, STRING, STRING, SYSTEM.EPWF.toString(), 
							SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID, TRANSACTION_TYPE.RESPONSE
							, TRANSACTION_API.AUTHORIZE_PAYMENT, TRANSACTION_VALUE.NO_DATA.toString()
							, STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.toString());
				}catch(Exception e){}
			}
			logger.info("HCDEAuthorizationWSAdapterActivity:handleAdapterSuccess()(-)");
		}else{
			// Same handling as the empty-string branch above.
			sendAlarm("6051");
			try{
				transactionLogger.log(WARN, STRING, STRING, SYSTEM.EPWF.toString(), 
						SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID, TRANSACTION_TYPE.RESPONSE
						, TRANSACTION_API.AUTHORIZE_PAYMENT, TRANSACTION_VALUE.NO_DATA.toString()
						, STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.toString());
			}catch(Exception e){}
		}
	}

	/**
	 * Runs for any adapter failure, whatever the errorCode. The payment is stored as
	 * Session_Error, while the published document reports Denied with error 10002.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException{
		try {
			logger.info("No Response from HCDE/Connection timeout");
			sendAlarm("6051");
			// The status is updated before the document is built, so if this update throws, no
			// document is published and the exception is wrapped below.
			updatePaymentStatus(PAYMENT_STATUS.Session_Error.toString());
			//AuthorizePayment
			AuthorizePaymentSubServiceDataDocument authPmtSubSvcDataDocument = AuthorizePaymentSubServiceDataDocument.Factory
					.newInstance();
			AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData authPmtSubSvcData = AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory
					.newInstance();
			authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());

			ErrorList errorList = authPmtSubSvcData.addNewErrorList();
			errorList.setErrorCode("10002");
			errorList.setErrorMessage("Received an Error/Timeout while calling HCDE, the order was not processed.");
			
			authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);

			super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData",
					XmlObject.class.getName(), authPmtSubSvcDataDocument); 
			try{
				// The failure message is the cause's own message when a cause is given; otherwise
				// it is NO_RESPONSE.
				transactionLogger.log(WARN, STRING, 
						STRING, SYSTEM.EPWF.toString(), SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID
						, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.AUTHORIZE_PAYMENT, TRANSACTION_VALUE.NO_DATA.toString()
						, STATUS.FAILURE, (errorCause != null) ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.toString());
			}catch(Exception e){}
		} catch (Exception e) {
			// Any failure here, including from the status update or from publishing the document,
			// is rethrown as ControlledActivityException.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDEAuthorizationWSAdapterActivity - handleAdapterFailure, while updating payment status ",
					e);
		}	
	}

	/**
	 * Fills the authorization request wrapper from the stored payment.
	 * 
	 * @param paymentId id of the payment to authorize
	 * @param reqWrapper wrapper that receives the request data
	 * @throws ControlledActivityException if the payment cannot be loaded
	 */
	private void buildHCDECardAuthorizationServiceWrapper(Long paymentId,
			HCDEWebServicesTRXWrapper reqWrapper)
			throws ControlledActivityException {
		logger.info("(+)buildHCDECardAuthorizationServiceWrapper");
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// Retrieve and initialize a
			// Payment from the database
			payment = paymentDao.findEntityById(paymentId);
			if (payment != null) {
				reqWrapper.setTransactionRequestedSource(payment.getSourceApplicationCd());
				reqWrapper.setSourceInputChannel(payment.getInputChannelCd());
				// When the payment has no audit fields, an empty string is sent as the requesting
				// user.
				reqWrapper.setTransactionRequestedUser(payment.getAuditFields() != null ? payment.getAuditFields().getCreatedBy(): "");
				// Uses the source system's transaction id when it has one; otherwise it falls back
				// to the payment id.
				if(payment.getSourceSysTransactionId() != null){
					reqWrapper.setSourceTransactionId(String.valueOf(payment.getSourceSysTransactionId()));
				}else{
					reqWrapper.setSourceTransactionId(String.valueOf(payment.getPaymentId()));
				}
				reqWrapper.setTransactionType("PAYMENT");
				// The environment code comes from the EPWF.HCDService application properties, not
				// from the payment.
				reqWrapper.setEnvironmentCode(MiscUtils.getApplicationProperty("EPWF.HCDService", "ENVCD"));
				reqWrapper.setProjectCode(payment.getProjectCd());
				reqWrapper.setConsentMedium(payment.getConsentMediumCd());
				reqWrapper.setTokenId(payment.getPaymentInstrumentRefVal());
				reqWrapper.setCustomerId(payment.getBillingApplicationAccntId());
				// Only customer type CON, matched ignoring case, sends first and last names; any
				// other type, including null, sends the business name.
				if(CUSTOMER_TYPE.CON.name().equalsIgnoreCase(payment.getCustomerTypeCd())){
					reqWrapper.setCustomerFirstName(payment.getFirstNm());
					reqWrapper.setCustomerLastName(payment.getLastNm());
				}else{
					reqWrapper.setCustomerName(payment.getBusinessNm());
				}
				reqWrapper.setCustomerType(payment.getVendorCustomerTypeCd());
				//billing address 
				if(payment.getPaymentAddresses() != null && payment.getPaymentAddresses().size() > 0 ){
					PaymentAddress pmtAddr;
					Iterator<PaymentAddress> itr = payment.getPaymentAddresses().iterator();
					while(itr.hasNext()){
						pmtAddr = itr.next();
						if(pmtAddr != null && pmtAddr.getAddressTypeCd() != null && ADDRESS_TYPE.BLG.name()
								.equalsIgnoreCase(pmtAddr.getAddressTypeCd()) )
						{
							reqWrapper.setAddressLine1(pmtAddr.getAddress().getPrimaryDeliveryAdrs());
							reqWrapper.setAddressLine2(pmtAddr.getAddress().getSecondaryDeliveryAdrs());
							reqWrapper.setCityName(pmtAddr.getAddress().getCityNm());
							reqWrapper.setStateName(pmtAddr.getAddress().getStateCd());
							reqWrapper.setCountryName("US");
							reqWrapper.setZip(pmtAddr.getAddress().getPostalCd());
							break;
						}
					}
				}
				reqWrapper.setEmailAddress(payment.getEmailAdrs());
				// Every request is sent with the assumed-approval indicator set to "Y".
				reqWrapper.setAssumedApprovalIndicator("Y");
				// The amount sent is payment plus convenience fee plus total tax, summed as
				// decimals. For example, 100.00 + 2.50 + 0.00 is sent as "102.5", with no trailing
				// zero. All three amounts must be non-null, or the build fails with
				// ControlledActivityException.
				reqWrapper.setPaymentAmount(BigDecimal.valueOf(payment.getPaymentAmt().doubleValue()).add(BigDecimal.valueOf(payment.getConvenienceFeeAmt().doubleValue())).add(BigDecimal.valueOf(payment.getTotalTaxAmt().doubleValue())).toPlainString());
				reqWrapper.setPaymentAction("AUTHORIZE");
				reqWrapper.setInvoiceNumber(payment.getBillingApplicationAccntId());
				// The invoice date is the current date when the request is built, not a date
				// stored on the payment.
				reqWrapper.setInvoiceDate(MiscUtils.getDateString(Calendar.getInstance()));
				reqWrapper.setCurrency("USD");
				reqWrapper.setOrderNumber(payment.getOrderNo());
				reqWrapper.setSourcePaymentNumber(String.valueOf(payment.getPaymentId()));
				// All ten transaction labels are set, with unused ones as empty strings, so none
				// is left unset in the request.
				reqWrapper.setTransactionLable0(payment.getBillingApplicationAccntId());
				reqWrapper.setTransactionLable1(String.valueOf(payment.getPaymentId()));
				reqWrapper.setTransactionLable2("");
				reqWrapper.setTransactionLable3(payment.getBillingApplicationCd());
				reqWrapper.setTransactionLable4(payment.getSourceApplicationCd());
				reqWrapper.setTransactionLable5(payment.getDestApplicationCd());
				reqWrapper.setTransactionLable6("");
				reqWrapper.setTransactionLable7("");
				reqWrapper.setTransactionLable8("");
				reqWrapper.setTransactionLable9("");
			}else {
				// The wrapper is left as constructed, and getRequestData still returns its XML.
				logger.info("Payment record does not exist with this payment id");
			}
		}catch (EPWFDAOException e) {
				logger.fatal(e.getMessage(), e);
				throw new ControlledActivityException(e.getMessage(), e);
		} catch (Exception e) {
				logger.fatal(e.getMessage(), e);
				throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("(-)buildHCDECardAuthorizationServiceWrapper");
	}

	@Override
	protected void sendAlarm(String alarmCode) {
		// Passes the alarm code straight to AlarmLogger; this class uses it with code 6051.
		AlarmLogger.sendMessage(alarmCode);
	}
	//create payment Service Message 
	private void createPaymentServiceMessage(HCDEWebServicesTRXWrapper respWrapper, String serviceStatus) throws ControlledActivityException {
		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		// Parsed outside the try, so a NumberFormatException leaves this method unwrapped;
		// handleAdapterSuccess's general catch then wraps it.
		paymentId = Long.valueOf(masterReqId);
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
		try {
			paymentServiceMessage.setPaymentId(paymentId);
			paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.Authorize.toString());
			paymentServiceMessage.setServiceTransactionId(respWrapper.getPaymentId());
			// Without response details, the row still gets the payment id, action, service
			// transaction id, type and status, but no response code, timestamps or processor data.
			if (respWrapper.getResponseDetails() != null) {
				if(respWrapper.getResponseCode() != null){
					paymentServiceMessage.setServiceResponseCd(respWrapper.getResponseCode());
				}
				// Both getTime() calls must succeed; the inner one yields epoch milliseconds for
				// the Timestamp. If the value is absent, the request time is logged and left
				// unset.
				if(respWrapper.getTransactionStartTimestamp() != null && respWrapper.getTransactionStartTimestamp().getTime() != null){
					paymentServiceMessage.setServiceRequestDttm((new Timestamp(respWrapper.getTransactionStartTimestamp().getTime().getTime())));
				}else{
					logger.info("respWrapper.getTransactionStartTimestamp() =: "+respWrapper.getTransactionStartTimestamp()+
							"for the follwoing paymentId: "+paymentId);
				}
				// Same handling for the end time, which becomes the response time.
				if(respWrapper.getTransactionEndTimestamp() != null && respWrapper.getTransactionEndTimestamp().getTime() != null){
					paymentServiceMessage.setServiceResponseDttm((new Timestamp(respWrapper.getTransactionEndTimestamp().getTime().getTime())));
				}else{
					logger.info("respWrapper.getTransactionEndTimestamp().getTime() = "+respWrapper.getTransactionEndTimestamp()+
							"for the follwoing paymentId: "+paymentId);
				}
				paymentServiceMessage.setServiceResponseDsc(respWrapper.getProcesserResponseMessage());
				paymentServiceMessage.setPaymentProcessorReferenceNo(respWrapper.getProcesserConfirmationNumber());
				paymentServiceMessage.setPaymentProcessorResponseCd(respWrapper.getProcesserResponseCode());
				paymentServiceMessage.setPaymentProcessorCd(respWrapper.getPaymentProcesser()); 
			}
			paymentServiceMessage.setServiceTypeCd(SERVICE_TYPE_CD.Authorization.toString());
			if(serviceStatus != null){
				paymentServiceMessage.setServiceStatusCd(serviceStatus);
			}
			// A new, empty AuditingFields is attached; no audit values are filled in here.
			AuditingFields auditFields = new AuditingFields();
			paymentServiceMessage.setAuditFields(auditFields);
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			paymentServiceMessageTableDao.persistent(paymentServiceMessage);
		}catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException("ServiceLocatorException while creating the PaymentServiceMessage" , e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage() , e);
		} 
	}
	
	//Update Payment info
	private void updatePaymentInfo(HCDEWebServicesTRXWrapper respWrapper, Payment payment, PaymentDao paymentDao){
		if(respWrapper != null){
			payment.setVendorPaymentId(respWrapper.getPaymentId());
			HashMap<String, CardTypeDef> cardTypeDefMap = CardTypeDefCache.getInstance().getCardTypeCache();
			// The payment method changes only when the reply's method of payment is a key in the
			// card type cache. ACH (any case) sets ACH and any other cached key sets CARD; an
			// uncached method keeps the stored method.
			if(cardTypeDefMap != null && cardTypeDefMap.get(respWrapper.getMethodOfPayment()) != null){
				if (PAYMENT_METHOD_CD.ACH.toString().equalsIgnoreCase(respWrapper.getMethodOfPayment())) {
					payment.setPaymentMethodCd(PAYMENT_METHOD_CD.ACH.toString());
				} else {
					payment.setPaymentMethodCd(PAYMENT_METHOD_CD.CARD.toString());
				}
			}
			// The raw method of payment is stored as the card type even when the cache has no
			// entry for it.
			payment.setCardTypeCd(respWrapper.getMethodOfPayment());
			payment.setMaskedPaymentAcctNo(respWrapper.getMaskedAccountNumber());
			AuditingFields auditFields = payment.getAuditFields();
			// Audit stamps use the fixed user EPWF_APP and the current time.
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(new Timestamp(new Date()
					.getTime()));
			payment.setAuditFields(auditFields);
			paymentDao.merge(payment);
		}
	}
	
	/**
	 * Picks the log level from the reply. Any first error entry gives WARN with "code : message",
	 * even when the response code is "S". Otherwise, code "S" gives DEBUG success and anything
	 * else gives WARN failure. Logger exceptions are dropped.
	 */
	private void transactionLogger(HCDEWebServicesTRXWrapper responseWrapper){
		try{
			if(responseWrapper != null){
				if(responseWrapper.getErrorList() != null && responseWrapper.getErrorList().length > 0 && responseWrapper.getErrorList()[0] != null){
					transactionLogger.log(WARN, XML, 
							JSON, SYSTEM.EPWF.toString(), SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID
							, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.AUTHORIZE_PAYMENT, responseWrapper.getXml()
							, STATUS.FAILURE, responseWrapper.getErrorList()[0].getERC()+" : "+responseWrapper.getErrorList()[0].getERM());	
				}else if(responseWrapper.getResponseCode() != null && "S".equalsIgnoreCase(responseWrapper.getResponseCode())){
					transactionLogger.log(LEVEL.DEBUG, XML, 
							JSON, SYSTEM.EPWF.toString(), SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID
							, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.AUTHORIZE_PAYMENT, responseWrapper.getXml()
							, STATUS.SUCCESS, "");					
				}else{
					transactionLogger.log(WARN, XML, 
							JSON, SYSTEM.EPWF.toString(), SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID
							, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.AUTHORIZE_PAYMENT, responseWrapper.getXml()
							, STATUS.FAILURE, "");					
				}
			}else{
				// A null wrapper is logged as NO_DATA with the NO_RESPONSE message, the same entry
				// the response handlers write for an empty reply.
				transactionLogger.log(WARN, STRING, 
						STRING, SYSTEM.EPWF.toString(), SYSTEM.HCDE, IDENTIFIER_TYPE.PAYMENT_ID, paymentID
						, TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.AUTHORIZE_PAYMENT, TRANSACTION_VALUE.NO_DATA.toString()
						, STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		}catch(Exception e){}
	}
}
