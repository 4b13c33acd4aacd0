/*
 * Opens a customer payment session with a remote token web service for an existing payment, then
 * records the outcome on that payment. getRequestData loads the payment named by the master
 * request id and stamps the request time. openConnection builds a JAX-RPC stub with a timeout over
 * SSL. invoke turns the payment into a CRISCustomerSession, sends it, and returns null instead of
 * throwing when an exception occurs. handleAdapterSuccess reads the returned token: with a token
 * it stores a session URL and id, writes a service message record, marks the session in progress
 * and returns CONTINUE; otherwise it records an error and returns Stop. The payment and the
 * request time are instance fields set in getRequestData, so that method must run before the
 * others that read them.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.BillingApplicationID;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISCustomerSession;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CRISInitializationResponse;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.CustomerType;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.MonetaryT;
import com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0.PaymentScheduleType;
import com.speedpay.www.CenturyLinkCRISTokenService.service._1_0.BasicHttpBinding_ITokenServiceStub;
import com.speedpay.www.CenturyLinkCRISTokenService.service._1_0.ITokenService;
import com.speedpay.www.CenturyLinkCRISTokenService.service._1_0.TokenServiceLocator;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * The Class SpeedPayIVRWSAdapterActivity for initializing SPEED PAY IVR Session
 * 
 */
public class SpeedPayIVRWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Log logger = LogFactory.getLog(SpeedPayIVRWSAdapterActivity.class);

	/**
	 * Structured audit log of each request and response, written as JSON asynchronously. Every
	 * call to it sits inside a catch of Throwable, so a logging failure never changes the payment
	 * flow.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPayIVRWSAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/** The property manager. */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/** The Constant EPWF_SPEEDPAY_ADAPTERS. */
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";

	/** The Constant trustKeyStore. */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");

	/** The Constant trustKeyStorePass. */
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");

	/** The Constant TIMEOUT. */
	private static final String TIMEOUT = "TIMEOUT";

	/** The speed pay service req. */
	long speedPayServiceReqDttm = 0L;

	/** The payment. */
	private Payment payment = null;

	/** The payment dao. */
	private PaymentDao paymentDao = null;

	/** The service locator. */
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();

	/** The payment service message table dao. */
	private PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;

	/**
	 * Gets the request data.
	 * 
	 * @return the request data
	 * @throws ControlledActivityException
	 *             the controlled activity exception
	 */
	public Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData()(+)");
		try {
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Stamped before the DAO load and the remote call, and stored later as the service
			// request time of the message record.
			speedPayServiceReqDttm = Calendar.getInstance().getTimeInMillis();
			// The master request id must be the payment id as decimal text. A non-numeric id fails
			// in parseLong and, like any lookup or load failure, is logged and rethrown as
			// ControlledActivityException carrying only the message.
			Long paymentId = Long.parseLong(this.getMasterRequestId());
			// Getting the Underlying Payment Record from MasterRequestId.
			payment = paymentDao.getCompletePayment(paymentId);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		// The loaded payment is both returned as request data and kept in the field for the
		// handlers.
		return payment;
	}

	/**
	 * Open connection "openConnection()(+)".
	 * 
	 * @return the object
	 * @throws ConnectionException
	 *             the connection exception
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");

		BasicHttpBinding_ITokenServiceStub iTokenServiceStub = null;

		// Trust store settings for the SSL connection, set at System Level
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		URL endPoint;
		try {

			// The endpoint comes from property speedpay.IvrTokenWSURL. A missing property or a
			// malformed URL ends in ConnectionException with alarm 6034.
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.IvrTokenWSURL");
			logger.info(wsdlString);
			endPoint = new URL(wsdlString);
			// This local locator shadows the serviceLocator field; it only builds the web service
			// port bound to the configured endpoint.
			TokenServiceLocator serviceLocator = new TokenServiceLocator();
			ITokenService ITokenServicie = serviceLocator.getBasicHttpBinding_ITokenService(endPoint);
			// The cast to the generated binding stub exposes setTimeout. The next line parses the
			// TIMEOUT attribute with Integer.valueOf, so a missing or non-numeric value throws
			// NumberFormatException, which the final catch turns into ConnectionException.
			iTokenServiceStub = (BasicHttpBinding_ITokenServiceStub) ITokenServicie;
			// Set Time Out....
			iTokenServiceStub.setTimeout(Integer.valueOf(this.getTimeOut()));
		} catch (PropertyException e) {
			// Each catch logs the cause, sends alarm 6034 and rethrows ConnectionException with
			// only the cause's message, so the original stack trace survives only in the log.
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - openConnection()",
					e);
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		} catch (MalformedURLException e) {
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - openConnection()",
					e);

			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		} catch (ServiceException e) {
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - openConnection()",
					e);
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		} catch (Exception e) {
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - openConnection()",
					e);
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return iTokenServiceStub;
	}

	/**
	 * invoke " invoke(+)".
	 * 
	 * @param connection
	 *            the connection
	 * @param requestData
	 *            the request data
	 * @return the object
	 * @throws AdapterException
	 *             the adapter exception
	 * @throws ConnectionException
	 *             the connection exception
	 */
	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		logger.info("invoke(+)");
		// Return the CRISInitializationResponse for handleAdapterSuccess
		CRISInitializationResponse initializationResponse = null;

		try {
			// Null request data skips the call and returns null, the same value the catch blocks
			// return after an error.
			if (requestData != null) {
				// The request data is cast to Payment, the type getRequestData returns. Any other
				// type raises ClassCastException, which is caught below.
				Payment paymentInfo = (Payment) requestData;
				BasicHttpBinding_ITokenServiceStub iTokenServiceStub = (BasicHttpBinding_ITokenServiceStub) connection;
				// Fire the Token Sercvice through RPC Interface
				CRISCustomerSession paramCRISCustomerSession = this.getCRISCustomerSessionParams(paymentInfo);

				// The request is audited before sending. The audit identifier comes from the
				// payment field, not from the request data.
				try{
					
					// Logs the outgoing session object itself, so the audit entry holds the full
					// request, including names, email and amounts.
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
							LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(this.payment),
							LoggerOptions.TRANSACTION_TYPE.REQUEST,
							LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
							paramCRISCustomerSession, LoggerOptions.STATUS.SUCCESS, "");
				}catch(Throwable e){}
				initializationResponse = iTokenServiceStub
						.initializeCustomerSession(paramCRISCustomerSession);
				
			}
		} catch (RemoteException e) {
			// Remote faults and all other exceptions are logged, raise alarm 6034 and yield null
			// instead of an exception. This includes ParseException from building the session and
			// ClassCastException from the casts. handleAdapterSuccess treats a null response as no
			// response.
			logger.error("Exception caught in SpeedPayIVRWSAdapterActivity - invoke ",e);
			AlarmLogger.sendMessage("6034");
			return null;
		} catch (Exception ex) {
			logger.error("Exception caught in SpeedPayIVRWSAdapterActivity - invoke",ex);
			AlarmLogger.sendMessage("6034");
			return null;
		}
		logger.info("invoke(-)");
		return initializationResponse;
	}

	/**
	 * Handle a successful Adapter call.
	 * <p>
	 * Processes the response, sets the return code and the outbound
	 * SubmitPmtSubSvcData document.
	 * 
	 * @param response
	 *            the response
	 * @throws ControlledActivityException
	 *             the controlled activity exception
	 * @throws AdapterException
	 *             the adapter exception
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {

		CRISInitializationResponse initializationResponse = null;
		String speedpayToken = null;

		// One output document is built and stored as parameter SubmitPmtSubSvcData at the end of
		// each branch that does not throw. It carries a session detail on success, or a
		// single-entry error list otherwise.
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
		SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();
		try {

			if (response != null) {

				initializationResponse = (CRISInitializationResponse) response;

				speedpayToken = initializationResponse.getSpeedpayToken();
				logger.info("Response Code "
						+ initializationResponse.getResponseCD());
				// The session URL property is read before the token is checked. A missing property
				// therefore throws PropertyException even for an error response, and then no
				// payment status is updated.
				String sessionURL = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.SessionURL");
				
				// Audits the response; this helper never throws.
				transactionLogger(initializationResponse);

				// A non-empty token is the only success signal; the response code is logged but
				// never checked.
				if (!MiscUtils.isStringNullOrEmpty(speedpayToken)) {

					logger.info("Token" + speedpayToken);
					SessionDetailDocument.SessionDetail sessionDetail = SessionDetailDocument.SessionDetail.Factory
							.newInstance();

					// The session URL is the configured base plus a tokenID query parameter, e.g.
					// base B and token T give B?tokenID=T. The token also serves as the session
					// id.
					sessionDetail.setSessionURL(sessionURL + "?tokenID="
							+ speedpayToken);
					sessionDetail.setSessionId(speedpayToken);
					SessionDetailDocument sessionDetailDoc = SessionDetailDocument.Factory
							.newInstance();

					sessionDetailDoc.setSessionDetail(sessionDetail);
					// The session detail is embedded as XML text in a string field, not as a child
					// element.
					submitPaymentSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);

					// Create a Payment Service Message Record with the status
					// Session_Initiated
					String serviceStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated.toString();
					// The service message record is written before the payment status changes. If
					// the insert fails, the payment keeps its previous status and the return code
					// stays unset.
					this.createPaymentServiceMessageRecord(initializationResponse, serviceStatus);
					// Payment status will be updated here
					PaymentDao paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");

					// On success the payment moves to Session_InProgress, while the service
					// message record holds Session_Initiated.
					paymentDao.updatePaymentStatus(payment.getPaymentId(),
							EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString(),
							"EPWF_APP");

					setReturnCode("CONTINUE");
				} else {
					// With no token, the response code and message become the only error entry,
					// copied as given even if null or empty. The payment moves to Session_Error
					// with return code Stop.
					SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
					errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
							.newInstance();
					errorList[0].setErrorCode(initializationResponse.getResponseCD());
					errorList[0].setErrorMessage(initializationResponse.getResponseMessage());
					submitPaymentSubServiceData.setErrorListArray(errorList);
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
					PaymentDao paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentDao.updatePaymentStatus(payment.getPaymentId(),
							EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(),
							"EPWF_APP");
					setReturnCode("Stop");
				}

			} else {
				// A null response, which invoke returns after any exception, raises alarm 6031 and
				// records an error with an empty code and a fixed message.
				logger.info("No Response from SPEEDPAY");
				AlarmLogger
						.sendMessage("6031");

				
				SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
				errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
						.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("No response from SPEEDPAY");
				
				try{
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(this.payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
				}catch(Throwable e){}
				submitPaymentSubServiceData.setErrorListArray(errorList);
				submitPaymentSubServiceDataDocument
						.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				PaymentDao paymentDao = (PaymentDao) serviceLocator
						.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				paymentDao.updatePaymentStatus(payment.getPaymentId(),
						EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(),"EPWF_APP");
				setReturnCode("Stop");
			}

			// Reached on all three branches; the document is stored under XmlObject's class name.
			super.setParameterValueAsDocument("SubmitPmtSubSvcData",
					XmlObject.class.getName(), submitPaymentSubServiceDataDocument);
		} catch (PropertyException e) {
			// Property, lookup and DAO failures all become ControlledActivityException with the
			// same message text, keeping the original cause.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, "
							+ "while parsing the Error Response ", e);
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, "
							+ "while parsing the Error Response ", e);
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, "
							+ "while parsing the Error Response ", e);
		}

	}

	/**
	 * Handle the failure case.
	 * <p>
	 * Marks the payment with a session error status and sets the return code
	 * to Stop.
	 * 
	 * @param errorCode
	 *            the error code
	 * @param errorCause
	 *            the error cause
	 * @throws ControlledActivityException
	 *             the controlled activity exception
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {

		String message = "SpeedPayIVRWSAdapterActivity Failed.";
		logger.error(message, errorCause);

		try {
			AlarmLogger.sendMessage("6031");

			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
					.newInstance();
			// The error code is stored as its decimal text, e.g. 500 becomes "500". The message is
			// null when no cause is given, and in that case the audit entry falls back to
			// NO_RESPONSE.
			errorList[0].setErrorCode(String.valueOf(errorCode));
			errorList[0].setErrorMessage(errorCause != null ? errorCause.getMessage() : null);
			try{
				transactionLogger.log(LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
						getTransactionIdentifierValue(this.payment),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, 
						errorCause != null? errorCause.getMessage(): LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}catch(Throwable e){}
			PaymentDao paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// As on the other error paths, the payment goes to Session_Error and the return code
			// to Stop. This reads the payment field, so getRequestData must have loaded it.
			paymentDao.updatePaymentStatus(payment.getPaymentId(),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
					.toString(), "EPWF_APP");
			setReturnCode("Stop");
		} catch (EPWFDAOException exe) {
			// Only DAO and lookup failures are rethrown, and they leave the return code unset.
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterFailure: ",
					exe);
		} catch (ServiceLocatorException e) {
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterFailure: ",
					e);
		}

	}

	/**
	 * Gets the time out.
	 * 
	 * @return the time out
	 * @throws PropertyException
	 *             the property exception
	 */
	protected String getTimeOut() throws PropertyException {
		// Returns the TIMEOUT attribute as text; openConnection parses it as the integer timeout
		// for the stub.
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Gets the CRISCustomerSession params.
	 * 
	 * @param paymentRec
	 *            the payment rec
	 * 
	 * @return the CRISCustomer session params
	 * @throws Exception
	 */
	private CRISCustomerSession getCRISCustomerSessionParams(Payment paymentRec) throws Exception {

		CRISCustomerSession paramCRISCustomerSession = new CRISCustomerSession();
		String siteId = null;
		// Only PropertyException and ParseException are caught here. On a PropertyException the
		// partly filled session is still returned and sent to SpeedPay; a ParseException is logged
		// and rethrown. Any other exception propagates to invoke.
		try {

			// The project code selects the site id. A billing code starting with CRIS collapses to
			// CRIS, then customer type and input channel are joined with underscores: CRISX, T and
			// C give CRIS_T_C, while ABC, T and C give ABC_T_C. A null billing code leaves the
			// code empty, and a null type or channel is appended as the text null.
			StringBuffer projectCode = new StringBuffer("");

			if (paymentRec.getBillingApplicationCd() != null) {

				if (paymentRec.getBillingApplicationCd().startsWith("CRIS"))
					projectCode.append("CRIS");
				else
					projectCode.append(paymentRec.getBillingApplicationCd());

				projectCode.append("_").append(paymentRec.getCustomerTypeCd())
						.append("_").append(paymentRec.getInputChannelCd());
			}

			SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache
					.getInstance();
			SpaySiteRef siteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
			
			// When no site matches, siteId stays null and is still set on the session.
			if (siteRef != null) {
				siteId = siteRef.getSiteId();
				logger.info(siteId);
				logger.info("siteId " + siteId);
			}

			logger.info(paymentRec.getPaymentId());
			paramCRISCustomerSession.setEPWFPaymentID(paymentRec
					.getPaymentId());

			// determine if any APMValues is present to restrict the payment methods in Speedpay interface
			String apmVals = null;
			// An applied SPAY_APM_VALUES rule for this channel and source application restricts
			// the payment methods offered, and its rule text is passed through unchanged. With no
			// rule, or an indicator other than Y in any case, the field is left unset.
			String key = PaymentProcessRuleRefCache.getInstance().buildKey(
					paymentRec.getInputChannelCd(),
					paymentRec.getSourceApplicationCd(),
					"SPAY_APM_VALUES");

			if (key != null
					&& PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(key) != null) {
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
				if ("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
					apmVals = paymentProcessRuleRef.getRuleTxt();
					paramCRISCustomerSession.setAllowedPaymentMethods(apmVals);
					logger.info(apmVals);
				}
			}

			logger.info(paymentRec.getBillingApplicationAccntId());
			paramCRISCustomerSession.setBillingAcctId(paymentRec
					.getBillingApplicationAccntId());

			logger.info(paymentRec.getBillingApplicationCd());
			paramCRISCustomerSession.setBillingApplicationID(BillingApplicationID.fromString(paymentRec.getBillingApplicationCd()));

			logger.info("BusinessNm " + paymentRec.getBusinessNm());
			paramCRISCustomerSession.setBusinessName(paymentRec.getBusinessNm());

			// The fee starts at zero and is replaced below, either by the rule-driven calculation
			// or by the payment's stored fee.
			BigDecimal convFee = new BigDecimal(0);
			/* For overriding the Conv Fee from Database, the OverrideConvFee Rule Should be Added.
			 * */
			boolean overrideConvFeeRuleFromDB = false;
			PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();

			// The override rule key is built from the payment field set by getRequestData, and so
			// are the fee calculation and the update below.
			key = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(),payment.getSourceApplicationCd(),"OverrideConvFee");

			if (key != null && paymentProcessRuleRefCache.getPaymentProcRule(key) != null) {
				PaymentProcessRuleRef paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
				if(paymentProcessRuleRef != null && "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd()))
				{
					overrideConvFeeRuleFromDB = true;
				}
			}

			if(overrideConvFeeRuleFromDB)
			{
				
				logger.info("OverrideConvFee is Y and getting Conv Fee from DB");
				// Get the Conv Fee from DB
				try
				{
					// The calculated fee is written to the stored payment record through the
					// paymentDao field before the in-memory payment is updated. Any failure here
					// is logged and swallowed, so the session goes out with whatever convFee holds
					// at that point: still 0 if the calculation threw, or the calculated amount if
					// only the update failed.
					convFee = ConvinienceFeeUtil.calcConvenienceFeeForPaymentMethod(null,payment.getBillingApplicationAccntId(), payment.getBillingApplicationCd(),payment.getInputChannelCd(),payment.getSourceApplicationCd(),payment.getCustomerTypeCd(),1, null, null, null, payment.getPaymentTypeCd(),payment.getPaymentMethodCd());
					//Update the DB Payment Record with ConvFee
					Payment paymentRecord = paymentDao.findEntityById(payment.getPaymentId());
					paymentRecord.setConvenienceFeeAmt(MiscUtils.bigDecimalToDouble(convFee));
					paymentDao.merge(paymentRecord);
					logger.info("Conv Fee is updated in Payment record");
					if (convFee != null)
					{
						payment.setConvenienceFeeAmt(MiscUtils.bigDecimalToDouble(convFee));
					}
					
				}catch(Exception e)
				{
					logger.error("Exception occured while calculating Conv Fee",e);
				}

				logger.info("ConvFee is set as:" + convFee);
				
			}
			else
			{
				logger.info("OverrideConvFee is NOT set and setting Conv Fee from Payment record");
				// Converting through String.valueOf keeps the decimal text of the stored fee, so
				// 2.5 becomes BigDecimal 2.5 rather than the long binary expansion that new
				// BigDecimal(double) would give.
				convFee = new BigDecimal(String.valueOf(payment.getConvenienceFeeAmt()));
				logger.info("ConvFee is set as:" + convFee);
			}

			// Both monetary amounts in the session are sent in USD.
			paramCRISCustomerSession.setConvenienceFeeAmt(new MonetaryT(convFee, "USD"));

			logger.info("First Name " + paymentRec.getFirstNm());
			paramCRISCustomerSession.setCustomerFirstName(paymentRec.getFirstNm());

			logger.info("Last Name " + paymentRec.getLastNm());
			paramCRISCustomerSession.setCustomerLastName(paymentRec.getLastNm());

			logger.info("CustomerTypeCd " + paymentRec.getCustomerTypeCd());
			paramCRISCustomerSession.setCustomerType(CustomerType.fromString(paymentRec.getCustomerTypeCd()));

			logger.info("EmailAdrs " + paymentRec.getEmailAdrs());
			paramCRISCustomerSession.setEmail(paymentRec.getEmailAdrs());

			// The payment amount also passes through its text form into BigDecimal, so the sent
			// value matches the amount's toString output.
			String formatPmtAmt = paymentRec.getPaymentAmt().toString();
			logger.info("formatPmtAmt " + formatPmtAmt);

			paramCRISCustomerSession.setPaymentAmt(new MonetaryT(new BigDecimal(formatPmtAmt), "USD"));

			paramCRISCustomerSession.setPaymentCreatedDateTime(MiscUtils.convertDateToCalender(paymentRec.getPaymentCreateDt()));
			paramCRISCustomerSession.setPaymentProcessDateTime(MiscUtils.convertDateToCalender(paymentRec.getPaymentProcDt()));

			logger.info(paymentRec.getPaymentScheduleCd());
			paramCRISCustomerSession.setPaymentScheduleType(PaymentScheduleType.fromString(paymentRec.getPaymentScheduleCd()));

			logger.info("Site ID " + siteId);
			paramCRISCustomerSession.setSpeedpaySiteID(siteId);

			logger.info("VendorCustomerId "
					+ paymentRec.getVendorCustomerId());
			paramCRISCustomerSession.setVendorCustomerId(paymentRec
					.getVendorCustomerId());

			logger.info("WalletReferenceVal "
					+ paymentRec.getWalletReferenceVal());
			paramCRISCustomerSession.setWalletRefID(paymentRec
					.getWalletReferenceVal());

			// The copied fields above are set even when null, but the source system transaction id
			// is set only when present.
			if (paymentRec.getSourceSysTransactionId() != null) {
				logger.info("SourceSysTransactionId "
						+ paymentRec.getSourceSysTransactionId());
				paramCRISCustomerSession.setSrcSystemTranId(paymentRec
						.getSourceSysTransactionId());
			}

		} catch (PropertyException e) {

			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - getCRISCustomerSessionParams "
							, e);
		} catch (ParseException e) {

			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - getCRISCustomerSessionParams: ",
					e);
			throw e;
		}
		return paramCRISCustomerSession;
	}

	/**
	 * Creates the PaymentServiceMessage record .
	 * 
	 * @param initializationResponse
	 *            the response
	 * @param serviceStatus
	 *            the status
	 * @throws EPWFDAOException
	 *             the EPWF DAO exception
	 * @throws ControlledActivityException
	 *             the controlled activity exception
	 */
	public void createPaymentServiceMessageRecord(
			CRISInitializationResponse initializationResponse,
			String serviceStatus) throws EPWFDAOException,
	ControlledActivityException {
		
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
		// Locate the Service Meta Data Table Dao
		try {
			// The DAO is looked up on each call, and a lookup failure becomes
			// ControlledActivityException.
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		} catch (ServiceLocatorException e) {
			throw new ControlledActivityException(
					"ServiceLocatorException caught in HCDEInitiatePaymentSessionWSAdapterActivity while locating the PaymentDaoBean: ",
					e);
		}

		paymentServiceMessageRec.setPaymentId(payment.getPaymentId());
		// The token doubles as the service transaction id, linking this record to the session id
		// stored in the output document.
		paymentServiceMessageRec.setServiceTransactionId(initializationResponse.getSpeedpayToken());

		paymentServiceMessageRec.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Session.name());

		// OneTime payments are recorded as Authorize and Scheduled ones as VerifyLowAmount. Any
		// other schedule code leaves the action code unset.
		if (payment.getPaymentScheduleCd().equals(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())) {
			paymentServiceMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Authorize.name());
		} else if (payment.getPaymentScheduleCd().equals(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString())) {
			paymentServiceMessageRec.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.VerifyLowAmount.name());
		}

		// The request time is the stamp from getRequestData and the response time is now, so the
		// gap spans the payment load, the connection and the remote call.
		paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(speedPayServiceReqDttm));
		paymentServiceMessageRec.setServiceResponseDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));

		paymentServiceMessageRec.setServiceResponseCd(initializationResponse.getResponseCD());

		paymentServiceMessageRec.setServiceStatusCd(serviceStatus);

		// Each audit timestamp is a separate clock read, so creation and last update times may
		// differ slightly.
		AuditingFields auditF = new AuditingFields();
		auditF.setCreatedBy("EPWF_APP");
		auditF.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		auditF.setLastUpdatedBy("EPWF_APP");
		auditF.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		paymentServiceMessageRec.setAuditFields(auditF);

		// An EPWFDAOException from the insert propagates to handleAdapterSuccess, which wraps it.
		paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);

		logger.info("createPaymentServiceMessageRecord -- (-)");
	}

	public static void main(String[] args) {

		System.out.println("Sam Is Great");

	}

	/**
	 * Method to log the messages to the audit
	 * 
	 */
	private void transactionLogger(CRISInitializationResponse initializationResponse){

		// Chooses the audit level and status from the response. A token logs a DEBUG success. With
		// no token it logs a WARN failure: the message is "code : message" when both are
		// non-empty, e.g. code E1 and message Bad give "E1 : Bad", and empty otherwise. A null
		// response logs a NO_DATA failure. Any Throwable is swallowed.
		try{
			if (initializationResponse != null) {

				if (!MiscUtils.isStringNullOrEmpty(initializationResponse.getSpeedpayToken()))
				{
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
							LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(this.payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
							initializationResponse, LoggerOptions.STATUS.SUCCESS, "");

				}
				else if(MiscUtils.isStringNullOrEmpty(initializationResponse.getSpeedpayToken()))
				{
					if(!MiscUtils.isStringNullOrEmpty(initializationResponse.getResponseMessage()) 
							&& !MiscUtils.isStringNullOrEmpty(initializationResponse.getResponseCD()))
					{
						transactionLogger.log(LoggerOptions.LEVEL.WARN,
								LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
								LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
								LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
								getTransactionIdentifierValue(this.payment),
								LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
								initializationResponse, LoggerOptions.STATUS.FAILURE, 
								initializationResponse.getResponseCD()+" : "+ initializationResponse.getResponseMessage());
						
											}else{
						transactionLogger.log(LoggerOptions.LEVEL.WARN,
								LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
								LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
								LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
								getTransactionIdentifierValue(this.payment),
								LoggerOptions.TRANSACTION_TYPE.RESPONSE,
								LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
								initializationResponse, LoggerOptions.STATUS.FAILURE, 
								"");
					}
				}


			} else {

				transactionLogger.log(LoggerOptions.LEVEL.WARN,
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
						getTransactionIdentifierValue(this.payment),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION, 
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(), LoggerOptions.STATUS.FAILURE, 
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch (Throwable e) {}
	}

	private String getTransactionIdentifierValue(Payment payment) {
		// Returns the payment id as text for the audit log, or an empty string when the payment or
		// its id is null, so audit calls made before getRequestData still succeed.
		String transactionIdentifierValue = "";
		try {
			if (payment != null && payment.getPaymentId() != null) {
				transactionIdentifierValue = payment.getPaymentId().toString();
			}
		} catch (Throwable e) {}
		return transactionIdentifierValue;
	}

}
