/*
 * Opens a customer payment session with a remote token web service for one stored payment, as a
 * step in a workflow. getRequestData loads the payment for the master request id and records the
 * request time. openConnection builds a SOAP stub from a configured URL and timeout. invoke maps
 * the payment into a CRISCustomerSession and calls initializeCustomerSession. handleAdapterSuccess
 * turns the response into a session detail or an error list, updates the payment status, sets a
 * CONTINUE or Stop return code and stores the result as a workflow parameter, while
 * handleAdapterFailure marks the payment Session_Error. The payment and request-time fields set in
 * getRequestData are read by every later step, so it must run first.
 */
package com.minozo.epwf.speedpay.adapters.trans;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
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
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList;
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
 * Keeps per-run state in instance fields, so one instance must not serve two payments at once:
 * payment, paymentDao and speedPayServiceReqDttm are overwritten by each getRequestData call.
 */
public class SpeedPayIVRWSAdapterActivityTest extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	/**
	 * Plain operational log. The structured request and response records go to transactionLogger
	 * below instead.
	 */
	private static Log logger = LogFactory
	.getLog(SpeedPayIVRWSAdapterActivityTest.class);

    /**
     * Writes JSON records asynchronously for each request and response of the session call, keyed
     * by payment id. Every call to it is wrapped so that a logging failure cannot change the
     * payment flow.
     */
    private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE
            .getInstance(SpeedPayIVRWSAdapterActivityTest.class, LoggerOptions.FORMAT.JSON,
                         LoggerOptions.MODE.ASYNC);

	/**
	 * Supplies the endpoint and session URLs from the EPWF.SpeedpayAdapters property group.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";

	private static final String trustKeyStore = null;

	private static final String trustKeyStorePass = null;

	/**
	 * Activity attribute name whose value getTimeOut returns. openConnection parses that value as
	 * an integer.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Epoch milliseconds taken in getRequestData and later written as the service request time of
	 * the message record. It stays 0 if getRequestData never ran.
	 */
	long speedPayServiceReqDttm = 0L;

	/**
	 * Loaded once in getRequestData. Read by the fee rule lookup, every status update, the message
	 * record and every transaction log identifier.
	 */
	private Payment payment = null;

	/**
	 * Set in getRequestData. getCRISCustomerSessionParams relies on this field for findEntityById
	 * and merge, while the handle methods look up their own local DAO.
	 */
	private PaymentDao paymentDao = null;

	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	/**
	 * Looked up and assigned only inside createPaymentServiceMessageRecord.
	 */
	private PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;

	/*
	 * Loads the complete payment for the master request id.
	 */
	
	public Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData()(+)");
		try {
			paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Taken before the payment load, so the stored request time marks the start of the
			// exchange rather than the moment the web call leaves.
			speedPayServiceReqDttm = Calendar.getInstance()
					.getTimeInMillis();
			// The master request id must be a numeric payment id. A parse failure or a DAO failure
			// becomes a ControlledActivityException that carries only the message text; the cause
			// itself is only logged.
			Long paymentId = Long.parseLong(getMasterRequestId());
            payment = paymentDao.getCompletePayment(paymentId);

		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		}
		return payment;

	}

	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		BasicHttpBinding_ITokenServiceStub iTokenServiceStub = null;
		// These are JVM-wide system properties, so they affect every URL and SSL connection in the
		// process, not just this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		if (trustKeyStore != null) {
			System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		}
		if (trustKeyStorePass != null) {
			System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		}
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");

		try {
			// The property speedpay.IvrTokenWSURL gives the service endpoint. A missing property
			// or a malformed URL ends in the catch blocks below.
			String wsdlString = propertyManager.getStringProperty(
					EPWF_SPEEDPAY_ADAPTERS, "speedpay.IvrTokenWSURL");
			logger.info(wsdlString);
			URL endPoint = new URL(wsdlString);
			TokenServiceLocator serviceLocator = new TokenServiceLocator();
			ITokenService iTokenService = serviceLocator
					.getBasicHttpBinding_ITokenService(endPoint);
			// The cast assumes the locator returns the generated binding stub class. Any other
			// type throws ClassCastException, which the generic catch turns into a
			// ConnectionException.
			iTokenServiceStub = (BasicHttpBinding_ITokenServiceStub) iTokenService;

			// The TIMEOUT attribute must be an integer string. For example, "30000" becomes 30000,
			// while "abc" throws NumberFormatException and ends as a ConnectionException.
			iTokenServiceStub.setTimeout(Integer.valueOf(getTimeOut()));

		} catch (PropertyException e) {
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

	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		logger.info("invoke(+)");
		CRISInitializationResponse initializationResponse = null;
		try {
			// A null requestData skips the call entirely and returns null.
			if (requestData != null) {
				Payment paymentInfo = (Payment) requestData;

				BasicHttpBinding_ITokenServiceStub iTokenServiceStub = (BasicHttpBinding_ITokenServiceStub) connection;
				// Building the session can throw, for example when a code does not match a
				// generated enumeration type or a database step fails. The generic catch below
				// handles that.
				CRISCustomerSession paramCRISCustomerSession = getCRISCustomerSessionParams(paymentInfo);
                try
                {
                    // The request log is keyed by the payment field rather than paymentInfo. When
                    // no payment id is available the identifier is an empty string.
                    transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
                                          LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
                                          LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                          getTransactionIdentifierValue(payment), LoggerOptions.TRANSACTION_TYPE.REQUEST,
                                          LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                          paramCRISCustomerSession, LoggerOptions.STATUS.SUCCESS,"");
                }
                catch (Throwable throwable)
                {
                }
				initializationResponse = iTokenServiceStub
						.initializeCustomerSession(paramCRISCustomerSession);

			}

		} catch (RemoteException e) {
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - invoke ",
					e);
			AlarmLogger.sendMessage("6034");
			return null;

		} catch (Exception ex) {
			logger.error(
					"Exception caught in SpeedPayIVRWSAdapterActivity - invoke",
					ex);

			AlarmLogger.sendMessage("6034");
			return null;
		}

		logger.info("invoke(-)");
		return initializationResponse;
	}

	/**
	 * Has three outcomes. A non-empty token yields a session detail, a Session_Initiated message
	 * row, payment status Session_InProgress and return code CONTINUE. An empty token yields an
	 * error list from the response and Session_Error with Stop. A null response yields a "No
	 * response" error, alarm 6031 and Session_Error with Stop.
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		CRISInitializationResponse initializationResponse = null;
		String speedpayToken = null;
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory
				.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory
				.newInstance();

		try {
			if (response != null) {

				initializationResponse = (CRISInitializationResponse) response;

				speedpayToken = initializationResponse.getSpeedpayToken();

				logger.info("Response Code "
						+ initializationResponse.getResponseCD());
				// Read before the token check, so a missing property aborts every branch with a
				// ControlledActivityException before any status update.
				String sessionURL = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.SessionURL");
                transactionLogger(initializationResponse);
				// Success is decided only by the presence of a token. The response code is logged
				// and recorded but never tested.
				if (!MiscUtils.isStringNullOrEmpty(speedpayToken)) {
                    logger.info("Token" + speedpayToken);
					SessionDetailDocument.SessionDetail sessionDetail = SessionDetailDocument.SessionDetail.Factory
							.newInstance();
					// Example: with a base session URL "base" and token "abc", the stored URL is
					// "base?tokenID=abc", and "abc" is also the session id.
					sessionDetail.setSessionURL(sessionURL + "?tokenID="
							+ speedpayToken);
					sessionDetail.setSessionId(speedpayToken);
					SessionDetailDocument sessionDetailDoc = SessionDetailDocument.Factory
							.newInstance();
					sessionDetailDoc.setSessionDetail(sessionDetail);
					// The session detail document is embedded as XML text inside the sub-service
					// data, not as a nested element.
					submitPaymentSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
					String serviceStatus = PAYMENT_STATUS.Session_Initiated
							.toString();
					// The message row is written before the payment status update. If createEntity
					// fails, the payment status stays unchanged and a ControlledActivityException
					// is thrown. The row records Session_Initiated while the payment itself
					// becomes Session_InProgress.
					createPaymentServiceMessageRecord(initializationResponse,
							serviceStatus);
					PaymentDao paymentDao = (PaymentDao) serviceLocator
							.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentDao.updatePaymentStatus(payment.getPaymentId(),
							PAYMENT_STATUS.Session_InProgress.toString(),
							"EPWF_APP");

					// Return codes are matched as these exact strings, "CONTINUE" here and "Stop"
					// in the error branches.
					setReturnCode("CONTINUE");

				} else { // Set Stop and update the Payment Status to Session Error

					// Holds a single entry that carries the service's own response code and
					// message.
					ErrorList[] errorList = new ErrorList[1];
					errorList[0] = ErrorList.Factory.newInstance();
					errorList[0].setErrorCode(initializationResponse.getResponseCD());
					errorList[0].setErrorMessage(initializationResponse
					        .getResponseMessage());

					submitPaymentSubServiceData.setErrorListArray(errorList);
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
					PaymentDao paymentDao = (PaymentDao) serviceLocator
							.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentDao.updatePaymentStatus(payment.getPaymentId(),
							PAYMENT_STATUS.Session_Error.toString(),
							"EPWF_APP");
					setReturnCode("Stop");
				}
			} else {
				logger.info("No Response from SPEEDPAY");
				AlarmLogger.sendMessage("6031");
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = ErrorList.Factory.newInstance();
				// No service code exists on this path, so the error code is left empty and only
				// the message explains the failure.
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("No response from SPEEDPAY");
                try
                {
                    transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                                          LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
                                          LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                          getTransactionIdentifierValue(payment),
                                          LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                          LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                          LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),
                                          LoggerOptions.STATUS.FAILURE,
                                          LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
                }
                catch (Throwable throwable)
                {
                }

				submitPaymentSubServiceData.setErrorListArray(errorList);
				submitPaymentSubServiceDataDocument
						.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				PaymentDao paymentDao = (PaymentDao) serviceLocator
						.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				paymentDao.updatePaymentStatus(payment.getPaymentId(),
						PAYMENT_STATUS.Session_Error.toString(),
						"EPWF_APP");

				setReturnCode("Stop");
			}
			// Runs after whichever branch ran, so the parameter always holds either a session
			// detail or an error list. It is skipped only when an exception escapes the try.
			super.setParameterValueAsDocument("SubmitPmtSubSvcData",XmlObject.class.getName(), submitPaymentSubServiceDataDocument);
		} catch (PropertyException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, while parsing the Error Response ",
					e);

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, while parsing the Error Response ",
					e);
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterSuccess, while parsing the Error Response ",
					e);
		}

	}

	/**
	 * Runs instead of the success path when the adapter framework reports an error. It raises
	 * alarm 6031 and marks the payment Session_Error without writing a message record.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String message = "SpeedPayIVRWSAdapterActivity Failed.";
		logger.error(message, errorCause);

		try {
			AlarmLogger.sendMessage("6031");

			ErrorList[] errorList = new ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory
					.newInstance();
			// The numeric code is stored as text, so an error code of 500 becomes "500".
			errorList[0].setErrorCode(String.valueOf(errorCode));

			errorList[0].setErrorMessage(errorCause.getMessage());
            try
            {
                // The log status message is the cause's message when a cause is present, and
                // otherwise the NO_RESPONSE name.
                transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,
                                      LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(),
                                      LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                      getTransactionIdentifierValue(payment),
                                      LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                      LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                      LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
                                      LoggerOptions.STATUS.FAILURE,
                                      (errorCause != null) ? errorCause.getMessage() :
                                      LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
            }
            catch (Throwable throwable)
            {
            }

			PaymentDao paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Uses the payment loaded in getRequestData, so this path also depends on that step
			// having run.
			paymentDao.updatePaymentStatus(payment.getPaymentId(),
					PAYMENT_STATUS.Session_Error.toString(),
					"EPWF_APP");
			setReturnCode("Stop");

		} catch (EPWFDAOException e) {
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterFailure: ",
					e);
		} catch (ServiceLocatorException e) {
			throw new ControlledActivityException(
					"Exception caught in SpeedPayIVRWSAdapterActivity - handleAdapterFailure: ",
					e);
		}
	}

	/**
	 * Returns the TIMEOUT attribute as a string; openConnection does the integer parsing.
	 */
	protected String getTimeOut() throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Copies payment fields onto the outgoing session request, adds the site id, the allowed
	 * payment methods from a rule and a convenience fee that may be recalculated and saved.
	 * PropertyException and ParseException are logged and swallowed, so the request can go out
	 * partly filled. Any other exception propagates to invoke.
	 */
	private CRISCustomerSession getCRISCustomerSessionParams(Payment paymentRec)
			throws Exception {
		CRISCustomerSession paramCRISCustomerSession = new CRISCustomerSession();
		String siteId = null;
		try {
			// Builds the site lookup key. For example, billing code "CRISW", customer type "R" and
			// channel "IVR" give "CRIS_R_IVR", because any code starting with "CRIS" collapses to
			// "CRIS". A null billing code leaves the key empty.
			StringBuffer projectCode = new StringBuffer("");
			if (paymentRec.getBillingApplicationCd() != null) {
				if (paymentRec.getBillingApplicationCd().startsWith("CRIS")) {
					projectCode.append("CRIS");
				} else {
					projectCode.append(paymentRec.getBillingApplicationCd());
				}
				projectCode.append("_").append(paymentRec.getCustomerTypeCd())
						.append("_").append(paymentRec.getInputChannelCd());
			}
			SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache
					.getInstance();
			SpaySiteRef siteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
			// When no site matches, siteId stays null and is sent as a null site id.
			if (siteRef != null) {
				siteId = siteRef.getSiteId();
				logger.info(siteId);
			    logger.info("siteId " + siteId);
			}

			logger.info(paymentRec.getPaymentId());
			paramCRISCustomerSession.setEPWFPaymentID(paymentRec
					.getPaymentId());
			
		//Get allowed payment methods from rule
			String key = PaymentProcessRuleRefCache.getInstance().buildKey(
					paymentRec.getInputChannelCd(),
					paymentRec.getSourceApplicationCd(),
					"SPAY_APM_VALUES");
			// Applies only when the rule exists and its applied indicator is "Y" in any case. The
			// rule text is then passed verbatim as the allowed payment methods; otherwise that
			// field is left unset.
			if (key != null
					&& PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(key) != null) {
				PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache
						.getInstance().getPaymentProcRule(key);
				if ("Y"
						.equalsIgnoreCase(paymentProcessRuleRef
								.getRuleAppliedInd())) {
					String apmVals = paymentProcessRuleRef
							.getRuleTxt();
					paramCRISCustomerSession.setAllowedPaymentMethods(apmVals);
					logger.info(apmVals);

				}
			}	

			logger.info(paymentRec.getBillingApplicationAccntId());
			paramCRISCustomerSession.setBillingAcctId(paymentRec
					.getBillingApplicationAccntId());
			logger.info(paymentRec.getBillingApplicationCd());

			// The billing code must be a value the generated BillingApplicationID type accepts.
			// The customer type and schedule conversions below follow the same rule.
			paramCRISCustomerSession.setBillingApplicationID(BillingApplicationID
					.fromString(paymentRec.getBillingApplicationCd()));
			
			logger.info("BusinessNm "+ paymentRec.getBusinessNm());
			paramCRISCustomerSession.setBusinessName(paymentRec.getBusinessNm());
			// Starts at zero, which remains the fee if the override calculation throws before
			// assigning a value.
			BigDecimal convFee = new BigDecimal(0);
			boolean overrideConvFeeRuleFromDB = false;
			// Get Override Conv Fee Rule from DB
		
			PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
			// This key and the fee calculation read the payment field rather than paymentRec. They
			// are the same record when invoke receives the payment that getRequestData returned.
			key = paymentProcessRuleRefCache.buildKey(payment
					.getInputChannelCd(), payment
					.getSourceApplicationCd(),
					"OverrideConvFee");
			if (key != null) {
				if (paymentProcessRuleRefCache.getPaymentProcRule(key) != null) {
					PaymentProcessRuleRef paymentProcessRuleRef = paymentProcessRuleRefCache
							.getPaymentProcRule(key);
                      
					if (paymentProcessRuleRef != null
							&& "Y".equalsIgnoreCase(paymentProcessRuleRef
									.getRuleAppliedInd())) {
						overrideConvFeeRuleFromDB = true;

					}
				}
                             
			}

			// When the override rule applies, the fee is recalculated, saved to the stored payment
			// row through merge, and copied onto the in-memory payment so later steps see the same
			// amount.
			if (overrideConvFeeRuleFromDB) {
				logger
						.info("OverrideConvFee is Y and getting Conv Fee from DB");
				try {
					convFee = ConvinienceFeeUtil
							.calcConvenienceFeeForPaymentMethod(
									null, payment
											.getBillingApplicationAccntId(),
									payment.getBillingApplicationCd(), payment
											.getInputChannelCd(), payment
											.getSourceApplicationCd(), payment
											.getCustomerTypeCd(), 1, null,
									null, null, payment.getPaymentTypeCd(),
									payment.getPaymentMethodCd());
					// The row is reloaded by id rather than merged from the in-memory payment, so
					// only the fee changes in the database.
					Payment paymentRecord = paymentDao
					.findEntityById(payment.getPaymentId());
					paymentRecord.setConvenienceFeeAmt(MiscUtils
							.bigDecimalToDouble(convFee));
					paymentDao.merge(paymentRecord);
					logger.info("Conv Fee is updated in Payment record");
					if (convFee != null) {
						payment.setConvenienceFeeAmt(MiscUtils
								.bigDecimalToDouble(convFee));
					}
				} catch (Exception e) {
					// Any failure in the calculation or the save is logged and swallowed. The
					// session is still sent with whatever fee value was reached, zero if the
					// calculation itself failed.
					logger.error("Exception occured while calculating Conv Fee",e);
				}
				logger.info("ConvFee is set as:" + convFee);

			} else {
				logger
						.info("OverrideConvFee is NOT set and setting Conv Fee from Payment record");
				// Going through String.valueOf keeps the decimal as written. For example, 2.95
				// becomes "2.95" and then exactly 2.95, whereas new BigDecimal(2.95) would carry
				// the double's long binary expansion.
				convFee = new BigDecimal(String.valueOf(payment
						.getConvenienceFeeAmt()));
				logger.info("ConvFee is set as:" + convFee);

			}
			// Both the fee and the payment amount are sent as USD.
			paramCRISCustomerSession.setConvenienceFeeAmt(new MonetaryT(convFee,
					"USD"));
			
			logger.info("First Name "+ paymentRec.getFirstNm());
			paramCRISCustomerSession.setCustomerFirstName(paymentRec.getFirstNm());
			logger.info("Last Name "+ paymentRec.getLastNm());
			paramCRISCustomerSession.setCustomerLastName(paymentRec.getLastNm());
			logger.info("CustomerTypeCd "+ paymentRec.getCustomerTypeCd());
			paramCRISCustomerSession.setCustomerType(CustomerType.fromString(paymentRec
							.getCustomerTypeCd()));
					
			logger.info("EmailAdrs "+ paymentRec.getEmailAdrs());
			paramCRISCustomerSession.setEmail(paymentRec.getEmailAdrs());
			// Uses the same string route as the fee, so the amount keeps its printed decimal form.
			String formatPmtAmt = paymentRec.getPaymentAmt().toString();
			logger.info("formatPmtAmt "+ formatPmtAmt);
			paramCRISCustomerSession.setPaymentAmt(new MonetaryT(new BigDecimal(
					formatPmtAmt), "USD"));
			// Date conversion failures raise ParseException. The catch below logs that and returns
			// the session without the remaining fields.
			paramCRISCustomerSession.setPaymentCreatedDateTime(MiscUtils
					.convertDateToCalender(paymentRec.getPaymentCreateDt()));
			paramCRISCustomerSession.setPaymentProcessDateTime(MiscUtils
					.convertDateToCalender(paymentRec.getPaymentProcDt()));
			logger.info(paymentRec.getPaymentScheduleCd());
			paramCRISCustomerSession.setPaymentScheduleType(PaymentScheduleType
							.fromString(paymentRec.getPaymentScheduleCd()));
			logger.info("Site ID " + siteId);
			paramCRISCustomerSession.setSpeedpaySiteID(siteId);
			logger.info("VendorCustomerId "+ paymentRec.getVendorCustomerId());
			paramCRISCustomerSession.setVendorCustomerId(paymentRec.getVendorCustomerId());
			logger.info("WalletReferenceVal "+ paymentRec.getWalletReferenceVal());
			paramCRISCustomerSession.setWalletRefID(paymentRec.getWalletReferenceVal());
			
			
			// The source system transaction id is sent only when present; otherwise the field
			// stays unset.
			if (paymentRec.getSourceSysTransactionId() != null) {
				logger.info("SourceSysTransactionId "+ paymentRec.getSourceSysTransactionId());
				paramCRISCustomerSession.setSrcSystemTranId(paymentRec
						.getSourceSysTransactionId());
			}

		} catch (PropertyException e) {
			logger
					.error(
							"Exception caught in SpeedPayIVRWSAdapterActivity - getCRISCustomerSessionParams ",
							e);

		} catch (ParseException e) {
			logger
					.error(
							"Exception caught in SpeedPayIVRWSAdapterActivity - getCRISCustomerSessionParams: ",
							e);

		}

		return paramCRISCustomerSession;
	}

	/**
	 * Writes one service message row for a successful session start. It records the token as the
	 * transaction id, the request and response times, the response code and the given status.
	 */
	public void createPaymentServiceMessageRecord( 
			CRISInitializationResponse response, String serviceStatus)
			throws EPWFDAOException, ControlledActivityException {
		
		
		PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();

		try {
			// Assigns the DAO field on each call. A lookup failure stops the write with a
			// ControlledActivityException.
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

		} catch (ServiceLocatorException e) {
			throw new ControlledActivityException(
					"ServiceLocatorException caught in HCDEInitiatePaymentSessionWSAdapterActivity while locating the PaymentDaoBean: ",
					e);

		}

		paymentServiceMessageRec.setPaymentId(payment.getPaymentId());
		paymentServiceMessageRec.setServiceTransactionId(response.getSpeedpayToken());
		paymentServiceMessageRec.setServiceTypeCd(SERVICE_TYPE_CD.Session
				.name());
	
		// Maps the schedule to an action: OneTime gives Authorize and Scheduled gives
		// VerifyLowAmount. Any other schedule code leaves the action unset.
		if (payment.getPaymentScheduleCd().equals(
				EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString())) {
			paymentServiceMessageRec.setServiceActionCd(SERVICE_ACTION_TYPE.Authorize.name());
		} else if (payment.getPaymentScheduleCd().equals(
				EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
						.toString())) {
			paymentServiceMessageRec
					.setServiceActionCd(SERVICE_ACTION_TYPE.VerifyLowAmount.name());

		}
		// The request time comes from getRequestData, and the response time is taken now, so
		// together they bracket the whole exchange.
		paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(
				speedPayServiceReqDttm));
		paymentServiceMessageRec.setServiceResponseDttm(new Timestamp(Calendar
				.getInstance().getTimeInMillis()));

		paymentServiceMessageRec.setServiceResponseCd(response.getResponseCD());
		paymentServiceMessageRec.setServiceStatusCd(serviceStatus);

		// Creation and update stamps are separate clock reads, so they can differ by a few
		// milliseconds.
		AuditingFields auditF = new AuditingFields();
		auditF.setCreatedBy("EPWF_APP");
		auditF.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		auditF.setLastUpdatedBy("EPWF_APP");
		auditF.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		paymentServiceMessageRec.setAuditFields(auditF);
		paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);


		logger.info("createPaymentServiceMessageRecord -- (-)");
	}
	
	public static void main(String args[]){
		System.out.println("Dana Is Great");
	}

	/**
	 * Picks the log record from the response. A token gives DEBUG success with the full response.
	 * With no token, it logs WARN failure, adding "code : message" when both are present; for
	 * example, "E12" and "Invalid account" give "E12 : Invalid account". A null response gives a
	 * NO_DATA and NO_RESPONSE failure.
	 */
	private void transactionLogger(CRISInitializationResponse initializationResponse)
	{
        try
        {
            if (initializationResponse != null)
            {
                if (!MiscUtils.isStringNullOrEmpty(initializationResponse.getSpeedpayToken()))
                {
                    //log response

                    transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
                                          LoggerOptions.FORMAT.OBJECT,
                                          LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
                                          LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                          getTransactionIdentifierValue(payment),
                                          LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                          LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                          initializationResponse, LoggerOptions.STATUS.SUCCESS,"");
                }
                else if (MiscUtils.isStringNullOrEmpty(initializationResponse.getSpeedpayToken()))
                {
                    if (!MiscUtils.isStringNullOrEmpty(initializationResponse.getResponseMessage()) &&
                        !MiscUtils.isStringNullOrEmpty(initializationResponse.getResponseCD()))
                    {
                        transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT,
                                              LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
                                              LoggerOptions.SYSTEM.SPEEDPAY,
                                              LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                              getTransactionIdentifierValue(payment),
                                              LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                              LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                              initializationResponse, LoggerOptions.STATUS.FAILURE,
                                              initializationResponse.getResponseCD() + " : " +
                                              initializationResponse.getResponseMessage());
                    }
                    else
                    {
                        transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT,
                                              LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
                                              LoggerOptions.SYSTEM.SPEEDPAY,
                                              LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                              getTransactionIdentifierValue(payment),
                                              LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                              LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                              initializationResponse, LoggerOptions.STATUS.FAILURE,"");
                    }
                }
            }
            else
            {
                transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                                      LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
                                      LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
                                      getTransactionIdentifierValue(payment),
                                      LoggerOptions.TRANSACTION_TYPE.RESPONSE,
                                      LoggerOptions.TRANSACTION_API.INTIALIZE_CUSTOMER_SESSION,
                                      LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(), LoggerOptions.STATUS.FAILURE,
                                      LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
            }
        }catch (Throwable Throwable){}
	}

    /**
     * Returns the payment id as text, or an empty string when the payment or its id is null, so
     * log calls never fail on a missing payment.
     */
    private String getTransactionIdentifierValue(Payment payment)
    
    {
        String transactionIdentifierValue = "";
        try
        {
        if (payment != null && payment.getPaymentId() != null)
        {
            transactionIdentifierValue = payment.getPaymentId().toString();
        }
        }
        catch (Throwable throwable)
        {
        }
        return transactionIdentifierValue;
    }
    
}
