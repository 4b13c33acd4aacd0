/*
 * Loads a payment by the workflow's master request id, asks a remote payment-history SOAP 1.2
 * service for the payment history of that payment's billing account, and then scans the returned
 * records for one whose EPWF_PAYMENT_ID custom field holds the payment id. For a refund, the
 * associated payment id is used instead. The methods share state through instance fields, chiefly
 * payment, which handleAdapterSuccess and the logging helpers read. When the isSiteRefInfoReq
 * property is "Y", openConnection and invoke each reload the payment to look up a cached
 * site-reference row that overrides the endpoint and credentials. A match sets return code
 * PaymentMatched and stores the record as a document parameter. Request and response are written
 * to an asynchronous JSON transaction logger, whose own failures are swallowed.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.CustomPaymentInformation;
import com.centurylink.speedpay.PaymentRecord;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.holders.ArrayOfPaymentRecordHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance carries one payment's state between its methods, because dao, id and payment live
 * in instance fields rather than being passed along.
 */
public class SpeedPay4PaymentHistoryWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	/**
	 * Plain trace and error log, separate from the transaction logger below, which records request
	 * and response payloads as JSON asynchronously.
	 */
	private static Log logger = LogFactory.getLog(SpeedPay4PaymentHistoryWSAdapterActivity.class);
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPay4PaymentHistoryWSAdapterActivity.class, FORMAT.JSON, MODE.ASYNC);

	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	/**
	 * The trust store path and pass phrase are read once at class load from the adapter property
	 * group, then copied into system properties by openConnection.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	/**
	 * Name of the activity attribute holding the stub timeout, which getTimeOut reads.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	/**
	 * Refilled by getRequestData, and by openConnection and invoke when site-ref lookup is on. The
	 * logging helpers take the billing account id from payment.
	 */
	private PaymentDao paymentDao = null;
	Payment payment = null;
	Long paymentId = null;
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();

	/**
	 * The master request id must parse as a long payment id. A non-numeric id, a failed EJB lookup
	 * or a DAO error is printed and rethrown as ControlledActivityException carrying only the
	 * message. invoke casts its requestData to the Payment type returned here.
	 */
	public Object getRequestData() throws ControlledActivityException {
		/**
		 * Retrieving the Payment Information based on the process instance 
		 * and constructing the object to be sent to the adapter
		 */
		logger.info("getRequestData()(+)");
		try {
			// Retrieve Payment DAO
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Retrieve paymentId
			paymentId = Long.parseLong(getMasterRequestId());
			// Get Complete Payment Information
			payment = paymentDao.getCompletePayment(paymentId);

		} catch (Exception e) {
			e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}

		return payment;

	}

	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		SpaySiteRef spaySiteRef = null;
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		// System properties are JVM-wide, so these trust-store settings apply to every later SSL
		// connection in the process, not just this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		try {
			//reading wsdl url from property file
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.RetrieveWSURL");
			// The property URL is the default endpoint. A malformed value throws
			// MalformedURLException, which the catch below turns into ConnectionException.
			URL endPoint = new URL(wsdlString);

			// check required flag to determine reading the endpoint url from property or site ref table
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");

			// The flag is compared ignoring case, so "y" also enables the lookup. Null, empty or
			// any other value keeps the property URL.
			if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
				// Retrieve Payment DAO
				paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// Retrieve paymentId
				paymentId = Long.parseLong(getMasterRequestId());
				// Get Complete Payment Information
				payment = paymentDao.getCompletePayment(paymentId);

				// The project code is built from the payment's billing application, customer type
				// and input channel codes. A null result means no row for that combination.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), payment.getCustomerTypeCd(), payment.getInputChannelCd()));

				// A row whose URL is "NA" in any case counts as no row. For example, a row with
				// URL "na" leaves the property URL in place.
				if (spaySiteRef != null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
					endPoint = new URL(spaySiteRef.getSiteURL());
					String siteUrl = spaySiteRef.getSiteURL();
					logger.info("reading url from site ref table " + siteUrl);
				}

			}

			// This local variable shadows the serviceLocator field. It is the web-service locator
			// that builds the stub, not the EJB locator.
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();

			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			// If the returned port is not this stub class, the cast throws and is reported as
			// ConnectionException like any other failure here.
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) speedpayExtendedServiceSoap;
			// getTimeOut returns the attribute unparsed. A null or non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which the catch below handles.
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(getTimeOut()));

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("openConnection(-)");
			// Every connection failure raises the same alarm and rethrows with only the message.
			// The original exception is not attached as the cause.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return speedpayExtendedServiceSoap12Stub;

	}

	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {
		logger.info("invoke(+)");
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		Payment payments = null;
		ArrayOfPaymentRecordHolder resultHolder = null;
		String username = null;
		String password = null;
		String daysBackToSearchPayment = null;
		SpaySiteRef spaySiteRef = null;

		try {

			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) connection;
			payments = (Payment) requestData;

			// Build the Authentication Information
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();

			// check required flag to determine reading user name and password from property or site ref table
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");

			if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
				// Retrieve Payment DAO
				paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// Retrieve paymentId
				paymentId = Long.parseLong(getMasterRequestId());
				// Get Complete Payment Information
				payment = paymentDao.getCompletePayment(paymentId);

				// This repeats openConnection's lookup, so the credentials chosen here pair with
				// the endpoint chosen there as long as the cache returns the same row for both
				// calls.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), payment.getCustomerTypeCd(), payment.getInputChannelCd()));

				// With site ref enabled but no row, or an "NA" URL, the property credentials go
				// with the property URL.
				if (spaySiteRef != null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
					username = spaySiteRef.getSiteAuthUser();
					password = spaySiteRef.getSiteAuthPass();
				} else {
					username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
					password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
				}

			} else {
				// retrieving speedpay credentials
				username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
				password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");

			}

			// The property must be an integer. Null or non-numeric text throws
			// NumberFormatException and ends as ConnectionException with code -1.
			daysBackToSearchPayment = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.daysBackToSearchPayment");
			int daysBackToSearch = Integer.parseInt(daysBackToSearchPayment);

			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);

			// Initialize the response
			resultHolder = new ArrayOfPaymentRecordHolder();
			// SpeedPay - Get Payment Service
			try {
				// Only the account id and day count go into the logged request map. The
				// credentials are kept out of the transaction log.
				Map<String, Object> invokeSpeedpayMap = new HashMap<String, Object>();
				invokeSpeedpayMap.put("CreditAccount", payments.getBillingApplicationAccntId());
				invokeSpeedpayMap.put("DaysBackToSearch", daysBackToSearch);
				// The log identifier is read from the payment field, while the account sent in the
				// request comes from requestData.
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						getTransactionIdentifierValue(payment), TRANSACTION_TYPE.REQUEST, TRANSACTION_API.GET_PAYMENT_HISTORY, invokeSpeedpayMap, STATUS.SUCCESS, "");
			} catch (Throwable t) {
				// Transaction logging failures are ignored so they do not fail the business execution flow.
			}
			// The remote call puts its records into resultHolder.value. A fault from the service
			// surfaces as an exception caught below.
			speedpayExtendedServiceSoap12Stub.getPaymentHistory(authenticationInformation, payments.getBillingApplicationAccntId(), daysBackToSearch, resultHolder);

		} catch (Exception e) {
			// Property, parsing, cast and remote failures all raise the same alarm and become
			// ConnectionException with code -1, keeping the original exception as the cause.
			logger.info("nvoke(-) Exception ");
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(-1, e.getMessage(), e);
		}

		logger.info("invoke(-)");
		return resultHolder;
	}

	/**
	 * 
	 * @param response
	 * @throws AdapterException
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		ArrayOfPaymentRecordHolder resultHolder = null;
		PaymentRecord paymentRecords[] = null;
		Boolean isPaymentMatched = Boolean.FALSE;
		String paymentID = null;
		try {

			// Convert paymentID to String so that it can be compared with
			// speedPayCustomFieldValue obtained from response
			if (payment != null && payment.getTransactionTypCd() != null && EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString().equalsIgnoreCase(payment.getTransactionTypCd())) {
				paymentID = payment.getAssociatedPaymentId().toString();
			} else {
				paymentID = payment.getPaymentId().toString();
			}
			resultHolder = (ArrayOfPaymentRecordHolder) response;
			// value is null when the service returned no records. The loop condition then runs no
			// iterations, and the result is PaymentNotMatched.
			paymentRecords = resultHolder.value;

			for (int count = 0; paymentRecords != null && count < paymentRecords.length; count++) {
				CustomPaymentInformation[] customPaymentInformation = paymentRecords[count].getCustomPaymentInformation();
				paymentRecords[count].getProcessedPaymentInformation().getPaymentActuatedDate();

				// The field name is trimmed before an exact comparison with EPWF_PAYMENT_ID. The
				// field value is compared exactly with paymentID, without trimming.
				for (int recordIndex = 0; customPaymentInformation != null && recordIndex < customPaymentInformation.length; recordIndex++) {
					String speedPayCustomFieldName = customPaymentInformation[recordIndex].getCustomFieldName();

					if (!MiscUtils.isStringNullOrEmpty(speedPayCustomFieldName) && ("EPWF_PAYMENT_ID".equals(speedPayCustomFieldName.trim()))
							&& paymentID.equals(customPaymentInformation[recordIndex].getCustomFieldValue())) {
						isPaymentMatched = Boolean.TRUE;
						// Only the first match is stored. The break ends the inner scan, and the
						// isPaymentMatched check after logging ends the outer loop, so later
						// matching records are ignored.
						super.setParameterValueAsDocument("OrphanSessionSubProcess_RecordObj", Object.class.getName(), paymentRecords[count]);
						break;
					}

				}

				// Every record scanned is logged, the matched one included, before the outer loop
				// may stop.
				logger.info(paymentRecords[count]);
				if (isPaymentMatched) {
					break;
				}

			}

			// Logging runs in its own try block, so a logging error cannot change the return code
			// set afterwards.
			try {
				// call the transactionLogger util method for full speedpay responses
				if (resultHolder != null) {
					transactionLogger(resultHolder);
				} else {
					// resultHolder is null here only when the response passed in was null, and the
					// cast of null succeeds.
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.GET_PAYMENT_HISTORY, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE,
							LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
				}
			} catch (Throwable t) {
				/*
				 * Transaction logging failures are ignored so they do not fail the business execution flow.
				 */
			}

			// Exactly one of two fixed return codes is set for each successful response.
			if (isPaymentMatched) {
				setReturnCode("PaymentMatched");
			} else {
				setReturnCode("PaymentNotMatched");
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Caught Exception in  handleAdapterSuccess() of SpeedPay4PaymentHistoryWSAdapterActivity", e);
			// Any error during matching becomes ControlledActivityException carrying only the
			// message.
			throw new ControlledActivityException(e.getMessage());
		}

	}

	/**
	 * 
	 * @param errorCode
	 * @param errorCause
	 * @throws ControlledActivityException
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {

		// Logs the error, records a failed transaction using the cause's message (or NO_RESPONSE
		// when the cause is null), then always rethrows with the given error code and cause. So an
		// adapter failure is never absorbed here.
		String message = "SpeedPay4PaymentHistoryWSAdapterActivity Failed.";
		logger.error(message, errorCause);

		// call the transaction logger util
		try {
			transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
					getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.GET_PAYMENT_HISTORY, TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE, (errorCause != null ? errorCause
							.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name()));
		} catch (Throwable t) {
			/*
			 * Transaction logging failures are ignored so they do not fail the business execution flow.
			 */
		}

		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	/**
	 * Returns the timeout attribute value
	 * 
	 * @return String
	 * @throws PropertyException
	 */
	protected String getTimeOut() throws PropertyException {
		// The raw attribute text is returned. openConnection is where it is parsed into an
		// integer.
		return this.getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Returns the Billing Account Id value for Transaction Logger
	 * 
	 * @param payment
	 * @return String
	 */
	private String getTransactionIdentifierValue(Payment payment) {
		// Returns "" when the payment or its account id is null, and swallows any exception, so
		// logging calls always receive a non-null identifier.
		String transactionIdentifierValue = "";
		try {
			if (payment != null) {
				if(payment.getBillingApplicationAccntId() != null) {
						transactionIdentifierValue = payment.getBillingApplicationAccntId();
				}
			}
		} catch (Exception excp) {
			//do nothing
		}
		return transactionIdentifierValue;
	}

	/**
	 * Util function to call the Logger Utility to log the Payment History Response 
	 * @param resultHolder
	 */
	private void transactionLogger(ArrayOfPaymentRecordHolder resultHolder) {
		try {
			if (resultHolder != null && resultHolder.value != null) {
				// Copies the array into a list for logging. A non-empty list is logged at DEBUG as
				// SUCCESS. An empty array logs WARN NO_DATA with an empty status message, while a
				// null holder or value logs NO_RESPONSE.
				List<PaymentRecord> paymentRecordsList = new ArrayList<PaymentRecord>();
				for (int count = 0; count < resultHolder.value.length; count++) {
					paymentRecordsList.add(resultHolder.value[count]);
				}
				if (paymentRecordsList != null && paymentRecordsList.size() > 0) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.GET_PAYMENT_HISTORY, paymentRecordsList, STATUS.SUCCESS, "");
				} else if (paymentRecordsList != null && paymentRecordsList.size() == 0) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
							getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.GET_PAYMENT_HISTORY, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE, "");
				}
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.GET_PAYMENT_HISTORY, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE,
						(LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name()));
			}
		} catch (Throwable t) {
			/*
			 * Transaction logging failures are ignored so they do not fail the business execution flow.
			 */
		}
	}

}
