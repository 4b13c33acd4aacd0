/*
 * Runs one workflow step that enrolls, modifies or unenrolls an account's automatic bank payment
 * as a recurring schedule on the SpeedPay SOAP service. getRequestData copies the workflow
 * parameters into instance fields and, for enroll or modify, builds an insert record from the
 * stored enrollment request. invoke then picks insert, update or status change by the same user
 * action and returns the result holder, which handleAdapterSuccess turns into status, id and error
 * parameters. handleAdapterFailure records a fixed failure code and rethrows. The action, account
 * id, identifier map and transaction API type are instance state, so the code needs getRequestData
 * before invoke, and invoke before either handler.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.CustomPaymentInformation;
import com.centurylink.speedpayServices.CustomerInformation;
import com.centurylink.speedpayServices.DebitInformation;
import com.centurylink.speedpayServices.PaymentProcessingDirections;
import com.centurylink.speedpayServices.RecurringScheduleInformation;
import com.centurylink.speedpayServices.RecurringScheduleInsertRecord;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.SpeedpayFeeChargeType;
import com.centurylink.speedpayServices.SpeedpayFrequency;
import com.centurylink.speedpayServices.SpeedpayPaymentPostResult;
import com.centurylink.speedpayServices.SpeedpayPaymentType;
import com.centurylink.speedpayServices.SpeedpayResult;
import com.centurylink.speedpayServices.SpeedpayTranstype;
import com.centurylink.speedpayServices.Split;
import com.centurylink.speedpayServices.holders.SpeedpayPaymentPostResultHolder;
import com.centurylink.speedpayServices.holders.SpeedpayResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @purpose
 *          This is a Speed Pay Web Service Adapter Activity Program to Invoke
 *          SpeedPayService based on the Update UserAction.
 *
 */
public class SpeedPayAutoPayWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;
	/**
	 * Runtime class's simple name, passed to EPWFLogFormatter.logXmlStr when the request is
	 * logged.
	 */
	private final String className = this.getClass().getSimpleName();
	private static Log logger = LogFactory
			.getLog(SpeedPayAutoPayWSAdapterActivity.class);
	/**
	 * Shared by all instances; writes structured request and response entries as JSON
	 * asynchronously, tagged with the identifier map and the transaction API type.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPayAutoPayWSAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
	private PropertyManager propertyManager = PropertyManagerImpl
			.getInstance();
	/**
	 * Property group holding the credentials, the site-ref switch and the trust store settings.
	 */
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	/**
	 * Static final, so the keystore path and pass phrase are read once when the class loads and
	 * later property changes are not seen here.
	 */
	private static final String trustKeyStore = MiscUtils
			.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS,
					"keyStore");
	private static final String trustKeyStorePass = MiscUtils
			.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS,
					"trustedKeyPassPhrase");

	/**
	 * Activity attribute name whose value openConnection parses as the stub timeout.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	/**
	 * These hold the int returned by the insert, update and status-change calls, widened to
	 * BigInteger; each is set only by its own branch of invoke.
	 */
	BigInteger insertRecurringScheduledIDResponse = null;
	BigInteger updateRecurringScheduledIDResponse = null;
	BigInteger deleteRecurringScheduledIDResponse = null;
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache
			.getInstance();
	/**
	 * Overwritten by both getSiteRefDetails and createEnrollOrModifyRequest, which each reload the
	 * enrollment request for the master request id.
	 */
	EnrollmentRequestDao enrollmentRequestDao = null;
	EnrollmentRequest enrollmentRequest = null;
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	/**
	 * Filled in getRequestData; invoke and handleAdapterSuccess read updatedAutoPayUserAction and
	 * billingApplicationAccntId from these fields, so they are null if getRequestData has not run.
	 */
	private String billingApplicationCd = null;
	private String autoPayUserAction = null;
	private String billingApplicationAccntId = null;
	private String walletRef = null;
	private String updatedAutoPayUserAction = null;
	/**
	 * Read from a workflow parameter at the start of invoke and sent as the schedule key for
	 * update and status change; enroll does not send it.
	 */
	String recurringScheduleId = null;
	/**
	 * Built by determineIdentifier in invoke; its IDENTIFIER_TYPE and IDENTIFIER_VALUE entries tag
	 * every transaction log entry, including those in the handlers.
	 */
	private Map<String, String> identifierMap = null;
	// recurringSchedule
	private LoggerOptions.TRANSACTION_API recurringScheduleType = null;

	/**
	 * To Create The Connection With the SpeedPayService
	 *
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		SpaySiteRef spaySiteRef = null;
		SpeedpayExtendedServiceSoap speedpayService_PortType = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12StubTemp = null;
		// These are JVM-wide system properties, set on every call, so every later TLS connection
		// in the process sees this trust store and JKS type, not only this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword",
				trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		try {

			// The default endpoint is the activity's configured WSDL URL; a site ref whose URL is
			// anything but NA (in any case) replaces it, and getSiteRefDetails returns null unless
			// site-ref lookup is switched on.
			URL endPoint = new URL(super.getWsdlUrl());
			spaySiteRef = getSiteRefDetails();
			if (spaySiteRef != null
					&& !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
				endPoint = new URL(spaySiteRef.getSiteURL());
				logger.info("reading url from site ref table "
						+ spaySiteRef.getSiteURL());
			}
			SpeedpayExtendedServiceLocator speedpayExtendedServiceLocator = new SpeedpayExtendedServiceLocator();
			speedpayService_PortType = speedpayExtendedServiceLocator
					.getSpeedpayExtendedServiceSoap12(endPoint);
			// The cast expects the locator to return the SOAP 1.2 stub class; a missing or
			// non-numeric TIMEOUT value makes Integer.valueOf throw here and ends in the catch
			// below.
			speedpayExtendedServiceSoap12StubTemp = (SpeedpayExtendedServiceSoap12Stub) speedpayService_PortType;
			speedpayExtendedServiceSoap12StubTemp.setTimeout(Integer
					.valueOf(getTimeOut()));

		} catch (Exception e) {

			e.printStackTrace();

			logger.info("openConnection(-)");
			// Any failure, including a bad URL, a site-ref lookup error or a bad timeout, raises
			// alarm 6134 and surfaces as ConnectionException with only the message; the stack
			// trace goes to standard error.
			AlarmLogger.sendMessage("6134");
			throw new ConnectionException(e.getMessage());

		}
		logger.info("openConnection(-)");
		// Returned as Object; invoke casts it back to SpeedpayExtendedServiceSoap12Stub.
		return speedpayExtendedServiceSoap12StubTemp;
	}

	/**
	 * To Create Get Request For Spay Pay Based On the UserAction
	 *
	 */
	protected Object getRequestData() throws ControlledActivityException {
		logger.info("getRequestData()(+)");
		// The branch choice below uses only updatedAutoPayUserAction; the other values are stored
		// for logging and for invoke.
		billingApplicationCd = (String) super
				.getParameterValue("AutoPaySubProcess_BillingApplicationCd");
		autoPayUserAction = (String) super
				.getParameterValue("AutoPaySubProcess_AutoPayUserAction");
		billingApplicationAccntId = (String) super
				.getParameterValue("AutoPaySubProcess_BillingApplicationAccntId");
		walletRef = (String) super
				.getParameterValue("AutoPaySubProcess_WalletRef");
		updatedAutoPayUserAction = (String) super
				.getParameterValue("AutoPaySubProcess_UpdatedAutoPayUserAction");
		String errorMsgHeader = "SpeedPayAutoPayWSAdapterActivity::getRequestData errorMessage:";
		RecurringScheduleInsertRecord speedPayRequestFormed = null;
		String message = null;
		// The master request id doubles as the enrollment request id; createEnrollOrModifyRequest
		// parses it as a long to load the enrollment.
		String enrollmentReqId = super.getMasterRequestId();

		logger.info("MasterRequest / enrollmentReqId  = " + enrollmentReqId);
		logger.info("billingApplicationCd = " + billingApplicationCd);
		logger.info("autoPayUserAction = " + autoPayUserAction);
		logger.info("updatedAutoPayUserAction = " + updatedAutoPayUserAction);
		logger.info("billingApplicationAccntId = "
				+ billingApplicationAccntId);

		try {
			//Currently EPWF Supports only Enrolling And Modify of Enroll Data by Sending it Across to SpeedPay
			// and UnEnroll Just By Setting the N flag  and not sending the Request
			/*
			 *  Vaild User Action For Sending the Speed Pay Enroll Request
			 *  UserAction.EnrollAutopay
            	UserAction.ModifyEnrollAutoPay

                Other UserAction :
                                    UserAction.UnEnrollAutopay

             */

			if (updatedAutoPayUserAction != null && !updatedAutoPayUserAction.isEmpty() &&
					!updatedAutoPayUserAction.equalsIgnoreCase("null")) {

				// Matching is case-insensitive against the enum names, so for example
				// "enrollautopay" still builds a full insert record.
				if (updatedAutoPayUserAction.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString())
						|| updatedAutoPayUserAction
								.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString())) {

					//Form the Generic Request And build it of the type of XMLRequest
					speedPayRequestFormed = createEnrollOrModifyRequest();
					// createEnrollOrModifyRequest throws when it fails, and that is reported as a
					// ControlledActivityException.
					logger.info("SpeedPayInsertRecordFound Request Formed: "
							+ speedPayRequestFormed.toString());
					// The XML log entry carries the process instance id and master request id
					// alongside the request text.
					logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST", speedPayRequestFormed.toString(),
							String.valueOf(getProcessInstanceId()), getMasterRequestId()));

				} else if (updatedAutoPayUserAction
						.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay.toString())) {

					logger.info("No Request Required only Recurring Schedule Required");
					// Unenroll needs no record body, because invoke sends only the schedule id,
					// the account and status N; an empty record keeps the return non-null.
					speedPayRequestFormed = new RecurringScheduleInsertRecord();

				} else {

					// Any other non-blank value, for example "Suspend", is rejected here and
					// becomes a ControlledActivityException with code -1.
					throw new Exception(
							"Not a Valid User Auto Pay Action , Recevied it as "
									+ updatedAutoPayUserAction);

				}

			} else {
				logger.info("No Request Required only Recurring Schedule Required");
				speedPayRequestFormed = new RecurringScheduleInsertRecord();
			}

		} catch (Exception ex) {
			// Wraps any failure, including the AdapterException from createEnrollOrModifyRequest,
			// and prefixes its message with the header above.
			message = errorMsgHeader + ex.getMessage();
			logger.info("Exception Occured While Creating SpeedPay Request");
			logger.error(message, ex);
			throw new ControlledActivityException(-1, message, ex);
		}
		// Each successful path assigns a record, so null is never returned.
		return speedPayRequestFormed;
	}


	/**
	 * To Invoke Spay Pay Invocation Based On the UserAction
	 *
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException,
			ConnectionException {
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		// Looked up again here, separately from openConnection, to choose the credentials; this
		// call is outside the try block, so a lookup failure throws AdapterException without alarm
		// 6134.
		SpaySiteRef siteRef = getSiteRefDetails();
		RecurringScheduleInsertRecord enrollOrModifyRecurringRecordAtSpeedPay = null;
		AuthenticationInformation authenticationInformation = new AuthenticationInformation();
		// Taken from the workflow, not from an earlier insert result; only the update and
		// status-change branches send it.
		recurringScheduleId = (String) super.getParameterValue("ENSAutoPaySubProcess_SpeedPayRecurringScheduleId");
		// Built before any branch so that the request log, the response log in
		// handleAdapterSuccess and the failure log all tag the same account or wallet.
		identifierMap = determineIdentifier();

		try {
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) connection;
			// Property credentials are the default; a site ref with a URL other than NA supplies
			// its own user and password, under the same condition openConnection used to pick the
			// endpoint.
			String username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayUserName");
			String password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"speedpay.AutoPayPassword");
			if (siteRef != null
					&& !"NA".equalsIgnoreCase(siteRef.getSiteURL())) {

				username = siteRef.getSiteAuthUser();
				password = siteRef.getSiteAuthPass();
			}
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
			logger.info("---------SpeedPay GetRecurringScheduleDetails Service Request--------");
			// Only the user name is logged, never the password.
			logger.info("authenticationInformation.UserName:"
					+ authenticationInformation.getUsername());
			logger.info("------------------------------------------------");

			// The constant is the receiver here, so a null action falls through without throwing;
			// the later branches check for null explicitly.
			if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(updatedAutoPayUserAction)) {

				SpeedpayPaymentPostResultHolder speedpayPaymentPostResultHolder;
				speedpayPaymentPostResultHolder = new SpeedpayPaymentPostResultHolder(
						new SpeedpayPaymentPostResult());
				enrollOrModifyRecurringRecordAtSpeedPay = (RecurringScheduleInsertRecord) requestData;
				try {
					// Set before logging so that the response entry in handleAdapterSuccess or the
					// failure entry carries the same API type as this request.
					recurringScheduleType = LoggerOptions.TRANSACTION_API.INSERT_RECURRING_SCHEDULE;
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.INSERT_RECURRING_SCHEDULE,
							enrollOrModifyRecurringRecordAtSpeedPay.getRecurringScheduleInformation(), LoggerOptions.STATUS.SUCCESS, "");
				} catch (Throwable th) {
					// not re-thrown because work still needs to get done
				}

				// The holder is an out parameter filled by the stub; the int return is only kept
				// in a field, and handleAdapterSuccess inspects the holder.
				int insertRecurringScheduledIDResponseTemp = speedpayExtendedServiceSoap12Stub
						.insertRecurringSchedule(authenticationInformation,
								enrollOrModifyRecurringRecordAtSpeedPay,
								speedpayPaymentPostResultHolder);
				insertRecurringScheduledIDResponse = BigInteger
						.valueOf(insertRecurringScheduledIDResponseTemp);
				logger.info(speedpayPaymentPostResultHolder.toString());
				return speedpayPaymentPostResultHolder;

			} else if (updatedAutoPayUserAction != null && updatedAutoPayUserAction
					.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay
							.toString())) {

				SpeedpayPaymentPostResultHolder speedpayPaymentPostResultHolder;
				speedpayPaymentPostResultHolder = new SpeedpayPaymentPostResultHolder(
						new SpeedpayPaymentPostResult());

				enrollOrModifyRecurringRecordAtSpeedPay = (RecurringScheduleInsertRecord) requestData;

				// Raw map used only as the logged payload for the update request.
				HashMap transactionValuesMap = new HashMap();
				transactionValuesMap.put("RecurringScheduleID", recurringScheduleId);
				transactionValuesMap.put("CreditAccount", billingApplicationAccntId);
				transactionValuesMap.put("RecurringScheduleRecord", enrollOrModifyRecurringRecordAtSpeedPay.getRecurringScheduleInformation());
				try {
					recurringScheduleType = LoggerOptions.TRANSACTION_API.UPDATE_RECURRING_SCHEDULE;
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.UPDATE_RECURRING_SCHEDULE,
							transactionValuesMap, LoggerOptions.STATUS.SUCCESS, "");
				} catch (Throwable th) {
					// not re-thrown because work still needs to get done
				}


				// Updates the schedule named by recurringScheduleId for the account from the
				// workflow parameter, using the newly built record.
				int updateRecurringScheduledIDResponseTemp = speedpayExtendedServiceSoap12Stub
						.updateRecurringSchedule(authenticationInformation,
								recurringScheduleId,
								billingApplicationAccntId,
								enrollOrModifyRecurringRecordAtSpeedPay,
								speedpayPaymentPostResultHolder);

				updateRecurringScheduledIDResponse = BigInteger
						.valueOf(updateRecurringScheduledIDResponseTemp);

				logger.info(speedpayPaymentPostResultHolder.toString());
				return speedpayPaymentPostResultHolder;

			} else if (updatedAutoPayUserAction != null && updatedAutoPayUserAction
					.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay
							.toString())) {

				SpeedpayResultHolder deleteRecurringScheduleResultHolder;
				deleteRecurringScheduleResultHolder = new SpeedpayResultHolder(
						new SpeedpayResult());
				// The logged payload mirrors the arguments sent in the status-change call below.
				HashMap transactionValuesMap = new HashMap();
				transactionValuesMap.put("RecurringScheduleID", recurringScheduleId);
				transactionValuesMap.put("CreditAccount", billingApplicationAccntId);
				transactionValuesMap.put("SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS", com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.N.toString());

				try {
					recurringScheduleType = LoggerOptions.TRANSACTION_API.CHANGE_RECURRING_SCHEDULE;
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.CHANGE_RECURRING_SCHEDULE,
							transactionValuesMap, LoggerOptions.STATUS.SUCCESS, "");
				} catch (Throwable th) {
					// not re-thrown because work still needs to get done
				}

				// Unenroll changes the schedule status to N, with an empty fifth argument, instead
				// of calling an insert or update; the result arrives in a SpeedpayResultHolder,
				// which handleAdapterSuccess casts to for this action.
				int deleteRecurringScheduledIDResponseTemp = speedpayExtendedServiceSoap12Stub
						.changeRecurringScheduleStatus(
								authenticationInformation,
								recurringScheduleId,
								billingApplicationAccntId,
								com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.N.toString(),
								"", deleteRecurringScheduleResultHolder);

				deleteRecurringScheduledIDResponse = BigInteger
						.valueOf(deleteRecurringScheduledIDResponseTemp);
				logger.info(deleteRecurringScheduleResultHolder.toString());
				return deleteRecurringScheduleResultHolder;

			} else {

				// A null, empty or literal "null" updatedAutoPayUserAction ends up here, since
				// getRequestData let it through with an empty record. No SpeedPay call is made,
				// the status is reported as SUCCESS, and null is returned.
				logger.info("Invalid AutoPay UserAction/User Has Choosen to UnEnroll The Account Even though Account is Not Enrolled for AutoPay   No SpeedPay Call Happened");
				super.setParameterValue(
						"ENSAutoPaySubProcess_SpeedAutoPayStatus",
						"SUCCESS");

				return null;
			}

		} catch (Exception e) {

			// Any stub, cast or property failure raises alarm 6134 and becomes AdapterException
			// with code -1, keeping the cause.
			logger.error("Exception Occured While Involking the SpeedPay Service", e);
			AlarmLogger
					.sendMessage("6134");
			throw new AdapterException(-1, e.getMessage(), e);
		}

	}

	/**
	 * Handles the Response Recevied From the SpeedPay and Send it Back to
	 * Workflow
	 *
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		SpeedpayPaymentPostResultHolder speedPayResponseHolder = null;
		SpeedpayResultHolder deleteRecurringScheduleResultHolder = null;
		String speedPayRecurringSchedulePaymentId = null;
		String deleteRecurringScheduleRefId = null;

		try {


			// Branches on the same field invoke used, so the cast below matches the holder type
			// invoke returned for that action.
			if (EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(updatedAutoPayUserAction)
					|| EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(updatedAutoPayUserAction)) {

				speedPayResponseHolder = new SpeedpayPaymentPostResultHolder(
						new SpeedpayPaymentPostResult());
				speedPayResponseHolder = (SpeedpayPaymentPostResultHolder) response;
				logger.info("------------SPEEDPAY Insert/Modify RecurringScheduleDetails Response-------------");
				// Logs the response before any status parameter is set; logging errors are
				// swallowed inside transactionLogger.
				transactionLogger(speedPayResponseHolder);
				// Success means a non-null value with response code 0; error text is not checked
				// here. Any other non-null value is reported as FAILED; a null value sets none of
				// the status parameters.
				if (speedPayResponseHolder.value != null
						&& speedPayResponseHolder.value.getResponseCode() == 0) {

					logger.info("speedPayResponseHolder is not null For EnrollAutopay/ModifyEnrollAutoPay ");
					// The schedule id returned by the service goes back to the workflow as the
					// response payment id.
					speedPayRecurringSchedulePaymentId = speedPayResponseHolder.value.getRecurringScheduleId();
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayStatus",
							"SUCCESS");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayResponsePaymentId",
							speedPayRecurringSchedulePaymentId);

					logger.info("Recurring Schedule ID Created At SpeedPay:"
							+ speedPayRecurringSchedulePaymentId);

				} else if (speedPayResponseHolder.value != null) {

					logger.info("speedPayResponseHolder is not null And Has Error Message For EnrollAutopay/ModifyEnrollAutoPay ");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayStatus",
							"FAILED");
					// The error code is passed as text, for example response code 12 becomes "12".
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode",
							speedPayResponseHolder.value.getResponseCode()
							+ "");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc",
							speedPayResponseHolder.value.getErrorText());

					logger.info("SpeedPay Response Code:::::::::::::"
							+ speedPayResponseHolder.value.getResponseCode());
					logger.info("SpeedPay Error Text Message :::::::::::::"
							+ speedPayResponseHolder.value.getErrorText());

				}

			} else if (updatedAutoPayUserAction != null && updatedAutoPayUserAction
					.equalsIgnoreCase(EPWFReferenceDataConstants.AUTOPAY_USER_ACTION.UnEnrollAutopay
							.toString())) {

				logger.info("------------SPEEDPAY Delete RecurringScheduleDetails Response-------------");

				// For a null holder neither branch below runs, so no status parameter is set.
				deleteRecurringScheduleResultHolder = (SpeedpayResultHolder) response;
				transactionLogger(deleteRecurringScheduleResultHolder);
				if (deleteRecurringScheduleResultHolder != null
						&& deleteRecurringScheduleResultHolder.value
						.getResponseCode() == 0) {

					logger.info("speedPayResponseHolder is not null  For UnEnrollAutopay ");
					// For unenroll the reference id of the status change, not a schedule id, is
					// stored in the same response payment id parameter.
					deleteRecurringScheduleRefId = deleteRecurringScheduleResultHolder.value.getReferenceId();
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayStatus",
							"SUCCESS");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayResponsePaymentId",
							deleteRecurringScheduleRefId + "");

					logger.info("Recurring Schedule ID Created At SpeedPay:" + deleteRecurringScheduleRefId);

				} else if (deleteRecurringScheduleResultHolder != null) {

					logger.info("speedPayResponseHolder is not null And Has Error Message For UnEnrollAutopay ");
					super.setParameterValue("ENSAutoPaySubProcess_SpeedAutoPayStatus",
							"FAILED");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode",
							deleteRecurringScheduleResultHolder.value.getResponseCode() + "");
					super.setParameterValue(
							"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc",
							deleteRecurringScheduleResultHolder.value.getErrorText());

					logger.info("SpeedPay Response Code:::::::::::::"
							+ deleteRecurringScheduleResultHolder.value
							.getResponseCode());
					logger.info("SpeedPay Error Text Message :::::::::::::"
							+ deleteRecurringScheduleResultHolder.value
							.getErrorText());

				}

			} else {

				// Blank action: invoke has already set SUCCESS and returned null, so there is
				// nothing to record.
				logger.info("Invalid AutoPay UserAction/User Has Choosen to UnEnroll The Account Even though Account is Not Enrolled for AutoPay   No SpeedPay Call Happened ");
			}
		} catch (Exception e) {
			logger.error("Caught Exception in  handleAdapterSuccess() of SpeedPayAutoPayWSAdapterActivity",
					e);
			// Only the message is kept; the cause is logged above but not attached to the
			// ControlledActivityException.
			throw new ControlledActivityException(e.getMessage());
		}
	}

	/**
	 * Marks the SpeedPay call as failed in the workflow and rethrows
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String failureMsg = "SpeedPayAutoPayWSAdapterActivity Failed.";
		logger.error(failureMsg, errorCause);
		// Alarm 6133 marks a failed call, distinct from 6134, which openConnection and invoke
		// raise.
		AlarmLogger.sendMessage("6133");
		try {
			// identifierMap is null if invoke never ran; the resulting exception is swallowed so
			// that the status parameters below are still written.
			transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
					LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
					LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
					LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE,
					errorCause != null ? errorCause.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
		} catch (Throwable t) {
		}
		// The error code parameter is the fixed value 30008 whatever errorCode is, and the
		// description parameter receives the Throwable object itself, not its message.
		super.setParameterValue("ENSAutoPaySubProcess_SpeedAutoPayStatus",
				"FAILED");
		super.setParameterValue(
				"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode",
				"30008");
		super.setParameterValue(
				"ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc",
				errorCause);
		// Always throws, so the workflow sees the failure after the parameters are written.
		throw new ControlledActivityException(errorCode, failureMsg, errorCause);
	}


	/**
	 * To Create SpeedPay Enroll Request
	 * To Create Get Request For Spay Pay Based on Enroll Details
	 *
	 * @return
	 * @throws AdapterException
	 */
	private RecurringScheduleInsertRecord createEnrollOrModifyRequest()
			throws AdapterException {

		RecurringScheduleInsertRecord xmlReq = null;
		String errorMessage = null;
		SpaySiteRef siteRef = getSiteRefDetails();
		// The third argument is the default handed to MiscUtils for each AutoPaySessionCompletion
		// property; a site ref with a URL other than NA replaces all five values.
		String collectorId = MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "collectorId", "TESTWEBSVC");
		String collectorGroup = MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "collectorGroup", "TEST");
		String creditSiteId = MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "creditSiteId", "EPWF");
		String creditInstId = MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "creditInstId", "EPWF");
		String payeecode = MiscUtils.getApplicationProperty("AutoPaySessionCompletion", "payeecode", "EPWF");
		if (siteRef != null && !"NA".equalsIgnoreCase(siteRef.getSiteURL())) {
			collectorGroup = siteRef.getSiteCollectorGroup();
			collectorId = siteRef.getSiteCollectorId();
			creditInstId = siteRef.getSiteInstanceId();
			creditSiteId = siteRef.getSiteId();
			payeecode = siteRef.getSitePayeeCode();
		}
		logger.info("(+)SpeedPayAutoPayWSAdapterActivity : createEnrollOrModifyRequest");

		try {
			// Loads the enrollment by master request id; a non-numeric id makes parseLong throw,
			// and the catch turns that into AdapterException.
			enrollmentRequestDao = (EnrollmentRequestDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			Long enrollmentReqId = Long
					.parseLong(getMasterRequestId());
			enrollmentRequest = enrollmentRequestDao
					.findById(enrollmentReqId);

			// PaymentMethod
			String paymentMethod = enrollmentRequest.getPaymentMethodCode();
			SpeedpayPaymentType speedPayPmtMethod = null;
			SpeedpayTranstype bankTransType = null;
			String bankAccntType = enrollmentRequest.getBankAccountType();
			// Only ACH with a Checking, Savings or MoneyMarket account type is accepted. Any other
			// method or account type throws, and the catch below turns that into an AdapterException.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equalsIgnoreCase(
					paymentMethod)) {
				speedPayPmtMethod = SpeedpayPaymentType.ACH;
				if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Checking.toString().equalsIgnoreCase(
						bankAccntType)) {
					bankTransType = SpeedpayTranstype.CHECKING;
				} else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.Savings.toString()
						.equalsIgnoreCase(bankAccntType)) {
					bankTransType = SpeedpayTranstype.SAVINGS;
				} else if (EPWFReferenceDataConstants.BANK_ACCT_TYP_CD.MoneyMarket.toString()
						.equalsIgnoreCase(bankAccntType)) {
					bankTransType = SpeedpayTranstype.MONEY_MARKET;
				} else {

					logger.info("Invalid Bank Account Type Found at EPWF ");
					throw new Exception("Invalid Bank Account Type ::"
							+ bankAccntType);
				}

			} else {
				speedPayPmtMethod = null;
				logger.info("SpeedPay Supports only ACH Payemnts ");
				throw new Exception(
						"SpeedPay Supports only ACH Payemnts but not Card payments For Recurring Schedules ");
			}

			// Calendar months are zero-based, so this is 1 February 1900, keeping the current time
			// of day; it is sent as the expiry date of the bank debit.
			Calendar c1 = Calendar.getInstance();
			c1.set(1900, 1, 1);

			// Set the Debit Information into Request
			DebitInformation debitInfo = new DebitInformation();
			debitInfo.setPaymentType(speedPayPmtMethod);
			debitInfo.setTranstype(bankTransType);
			debitInfo.setDebitRouting(enrollmentRequest.getRoutingNumber());
			// The stored bank account number is encrypted and is decrypted here for the debit
			// information.
			debitInfo.setDebitAccount(CryptographyUtil
					.decryptData(enrollmentRequest.getBankAccountNumber()));
			debitInfo.setSkipCcOverAtm(false);
			debitInfo.setExpDate(c1);

			// Set the Customer Information into Request
			CustomerInformation custInfo = new CustomerInformation();
			// The credit account comes from the stored enrollment, not from the workflow's billing
			// account parameter that invoke sends on update.
			custInfo.setCreditAccount(enrollmentRequest
					.getBillingAppAccntId());

			// Set the recurring schedule info
			RecurringScheduleInformation recScheduleInfo = new RecurringScheduleInformation();
			Calendar c2 = Calendar.getInstance();
			// The first payment date is the moment the request is built.
			recScheduleInfo.setFirstPaymentDate(c2);
			recScheduleInfo.setAmountCalcMethod("D");
			recScheduleInfo.setFrequency(SpeedpayFrequency.DUE_DATE);

			// Sending Email Logic If Enroll Request has a valid Email in Enrollllment Details and Same Email is Valid as per SpeedPay Norms
			if (enrollmentRequest.getEmailId() != null
					&& validateSpeedPayEmail(enrollmentRequest.getEmailId())) {

				recScheduleInfo.setPaymentNotificationType("EMAIL");
				recScheduleInfo.setEmailAddress(enrollmentRequest.getEmailId());

			} else {
				recScheduleInfo.setPaymentNotificationType("");
				recScheduleInfo.setEmailAddress("");

			}

			recScheduleInfo.setCancelMethod("NONE");
			recScheduleInfo.setCancelMethodInfo("");
			// new BigDecimal(0.0) is exactly zero with scale 0.
			recScheduleInfo.setAmountBase(new BigDecimal(0.0));
			recScheduleInfo.setFeeAmount(new BigDecimal(0.0));
			recScheduleInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
			recScheduleInfo.setCollectorId(collectorId);
			recScheduleInfo.setCollectorGroup(collectorGroup);
			// Y marks the schedule record as active; unenroll later changes the same status to N.
			recScheduleInfo.setProcessRecord(EPWFReferenceDataConstants.SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.Y.toString());

			// Set the ProcessingDirection into Request
			PaymentProcessingDirections pmtProcessingDirection = new PaymentProcessingDirections();
			pmtProcessingDirection.setCreditSiteId(creditSiteId);
			pmtProcessingDirection.setCreditInstId(creditInstId);
			pmtProcessingDirection.setPayeecode(payeecode);
			pmtProcessingDirection.setTerminalType("INTERNET");
			// The reference id is the enrollment request id, which ties the schedule back to this
			// enrollment.
			pmtProcessingDirection.setReferenceId(String
					.valueOf(enrollmentRequest.getEnrollmentRequetId()));

			// Set the Payment Information into Request

			CustomPaymentInformation[] custPmtInfo = new CustomPaymentInformation[1];

			// Both this array and custPmtInfo have a single slot, and its element is left null.
			Split[] splits = new Split[1];

			xmlReq = new RecurringScheduleInsertRecord();
			xmlReq.setCustomerInformation(custInfo);
			xmlReq.setCustomPaymentInformation(custPmtInfo);
			xmlReq.setDebitInformation(debitInfo);
			xmlReq.setPaymentProcessingDirections(pmtProcessingDirection);
			xmlReq.setRecurringScheduleInformation(recScheduleInfo);
			xmlReq.setSplits(splits);

			logger.info("Request Formed" + xmlReq.toString());

		} catch (Exception e) {

			// The exception is logged and rethrown with its cause, so callers never receive null
			// instead of a request.
			errorMessage = (new StringBuilder())
					.append("Exception encountered while creating SpeedPay  Request")
					.append(" SpeedPayAutoPayWSAdapterActivity : createEnrollRequest:")
					.append("\n").append(e.getMessage()).toString();
			logger.error(errorMessage, e);
			throw new AdapterException(-1, errorMessage, e);
		}
		logger.info("(-)SpeedPayAutoPayWSAdapterActivity : createEnrollOrModifyRequest");
		return xmlReq;

	}

	/**
	 * To Check For The Valid User Email with Speed APy
	 *
	 * @param emailId
	 * @return
	 */
	private boolean validateSpeedPayEmail(String emailId) {

		boolean isValidSpeedPayEmailId = false;
		boolean hasSpecialChars = false;
		Pattern allowedCharacters = null;

		if (!MiscUtils.isStringNullOrEmpty(emailId)) {

			// Finds any character outside letters, digits, @, dot, underscore and hyphen.
			allowedCharacters = Pattern.compile("[^a-zA-Z0-9@._-]");
			hasSpecialChars = allowedCharacters.matcher(emailId).find();
			int atRateCount = emailId.length()
					- emailId.replace("@", "").length();
			int dotCount = emailId.length() - emailId.replace(".", "").length();

			if (!hasSpecialChars && emailId.indexOf("@") != 0
					&& emailId.indexOf(".") != 0 && atRateCount == 1
					&& dotCount == 1) {

				isValidSpeedPayEmailId = true;

			}
		}
		// Null or empty input returns false.
		return isValidSpeedPayEmailId;
	}

	/**
	 * Read The Timeout Attribute
	 *
	 * @return
	 * @throws PropertyException
	 */
	protected String getTimeOut() throws PropertyException {
		// Returned as text; openConnection parses it with Integer.valueOf.
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * To Get Site Ref Deatils from Site Ref table
	 *
	 * @return
	 * @throws AdapterException
	 */
	private SpaySiteRef getSiteRefDetails() throws AdapterException {

		try {
			SpaySiteRef spaySiteRef = null;
			// The lookup runs only when isSiteRefInfoReq is Y in any case; otherwise null is
			// returned and callers keep the property defaults.
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq)
					&& "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
				enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.EnrollmentRequestDao");
				// Each call reloads the enrollment and overwrites the shared enrollmentRequest
				// field; openConnection, invoke and createEnrollOrModifyRequest each make one such
				// call.
				enrollmentRequest = enrollmentRequestDao
						.findById(Long
								.parseLong(getMasterRequestId()));
				// The project code combines the enrollment's billing application code, customer
				// type CON and input channel; callers check for a null result before using any
				// override.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils
						.buildSpaySiteRefprojectCode(
								enrollmentRequest.getBillingAppCd(),
								EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString(),
								enrollmentRequest.getInputChannelCd()));
			}
			return spaySiteRef;

		} catch (Exception exception) {
			logger.info("Exception occured while getting site ref details");
			// Any failure, such as a non-numeric master request id, is wrapped with an empty
			// message and the original cause.
			throw new AdapterException(-1, "", exception);
		}
	}

	/**
	 * Transaction logging
	 * 
	 * @param resultHolder
	 */
	private void transactionLogger(SpeedpayResultHolder resultHolder) {
		// Code 0 with empty error text logs SUCCESS at DEBUG; non-empty error text logs FAILURE
		// with "code : text", for example "5 : Declined", even when the code is 0; a non-zero code
		// with empty text logs FAILURE with no message; a null holder or value logs NO_DATA.
		// Anything thrown is swallowed.
		try {
			if (resultHolder != null && resultHolder.value != null) {
				if (resultHolder.value.getResponseCode() == 0 && MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.SUCCESS, "");
				} else if (!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.FAILURE, resultHolder.value.getResponseCode() + " : " + resultHolder.value.getErrorText());
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.FAILURE, "");
				}
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Transaction logging
	 * 
	 * @param resultHolder
	 */
	private void transactionLogger(SpeedpayPaymentPostResultHolder resultHolder) {
		// Same classification as the SpeedpayResultHolder overload, for insert and update results;
		// handleAdapterSuccess judges success on the response code alone, so code 0 with error
		// text is logged as FAILURE but reported to the workflow as SUCCESS.
		try {
			if (resultHolder != null && resultHolder.value != null) {
				if (resultHolder.value.getResponseCode() == 0 && MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.SUCCESS, "");
				} else if (!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.FAILURE, resultHolder.value.getResponseCode() + " : " + resultHolder.value.getErrorText());
				} else {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
							resultHolder.value, LoggerOptions.STATUS.FAILURE, "");
				}
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, recurringScheduleType,
						LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(), LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Prefers the billing account id, then the wallet ref, else UNKNOWN with an empty value; a
	 * parameter counts as present whenever it is non-null, so an empty account id still wins over
	 * the wallet ref. The map is both stored in the field and returned.
	 */
	private Map<String, String> determineIdentifier() {
		identifierMap = new HashMap<String, String>();
		try {
			//Identifier all is available. Update the value and use
			if ((String) super.getParameterValue("AutoPaySubProcess_BillingApplicationAccntId") != null) {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name());
				identifierMap.put("IDENTIFIER_VALUE", (String) super.getParameterValue("AutoPaySubProcess_BillingApplicationAccntId"));

			} else if ((String) super.getParameterValue("AutoPaySubProcess_WalletRef") != null) {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.WALLET_ID.name());
				identifierMap.put("IDENTIFIER_VALUE", (String) super.getParameterValue("AutoPaySubProcess_WalletRef"));
			} else {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.UNKNOWN.name());
				identifierMap.put("IDENTIFIER_VALUE", "");
			}


		} catch (Exception exception) {
			// catch all so that this never impacts the business flow
		}
		// If reading a parameter throws, the map may be empty; IDENTIFIER_TYPE.valueOf(null) then
		// throws inside the logging try blocks, and only that log entry is lost.
		return identifierMap;
	}

}
