/*
 * Refunds a stored payment through a remote SOAP refund service and records the result on the
 * payment and in workflow parameters. openConnection builds a SOAP 1.2 stub from the WSDL URL and
 * TIMEOUT attribute. getRequestData loads the payment named by the master request id and builds
 * the refund record, and invoke picks credentials and calls refundPayment. handleAdapterSuccess or
 * handleAdapterFailure then act on the outcome. The fields payment, paymentId, paymentDao and
 * refundPayRes are filled by getRequestData and invoke and read by the later steps, so
 * getRequestData must run first; every structured transaction-log call swallows any Throwable, so
 * logging cannot change the outcome.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.DebitInformation;
import com.centurylink.speedpay.PaymentInformation;
import com.centurylink.speedpay.PaymentRefundRecord;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.SpeedpayFeeChargeType;
import com.centurylink.speedpay.SpeedpayPaymentPostResult;
import com.centurylink.speedpay.SpeedpayPaymentType;
import com.centurylink.speedpay.SpeedpayTranstype;
import com.centurylink.speedpay.holders.SpeedpayPaymentPostResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpeedPayRefundPaymentWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(SpeedPayRefundPaymentWSAdapterActivity.class);

	/**
	 * Structured JSON request/response log, written asynchronously and keyed by payment id; kept
	 * apart from the plain commons log above.
	 */
	private static final Logger<Object> transactionLogger =
			LoggerFactory.INSTANCE.getInstance(SpeedPayRefundPaymentWSAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/**
	 * Supplies the service username and password in invoke, read fresh on each call.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Property group that holds both the trust-store settings and the service credentials.
	 */
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";

	/**
	 * Read once when the class loads; openConnection copies it into the JVM trust-store system
	 * property.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(
		EPWF_SPEEDPAY_ADAPTERS, "keyStore");

	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(
		EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");

	/**
	 * Activity attribute name whose value getTimeOut returns and openConnection parses as the stub
	 * timeout.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Null until getRequestData loads it; invoke reads its billing code, and the success handler
	 * updates and merges it.
	 */
	Payment payment = null;
	/**
	 * Parsed from the master request id; getTransactionIdentifierValue prefers it, and the non-ENJ
	 * success response echoes it.
	 */
	Long paymentId = null;
	/**
	 * Looked up in getRequestData and reused by handleAdapterSuccess to merge the updated payment.
	 */
	private PaymentDao paymentDao = null;
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	/**
	 * Integer return of refundPayment, widened to BigInteger; only the ENS response builders read
	 * it.
	 */
	BigInteger refundPayRes = null;

	/**
	 * Builds the stub that invoke later receives as its connection argument.
	 */
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub stub = null;
		// These System.setProperty calls are process-wide, so the trust store and handler package
		// apply to every SSL connection in the JVM, not only this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		try {
			URL endPoint = new URL(super.getWsdlUrl());
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();

			speedpayExtendedServiceSoap = serviceLocator
					.getSpeedpayExtendedServiceSoap12(endPoint);

			// The cast assumes the locator hands back the SOAP 1.2 stub class; any other type
			// throws and is reported like an endpoint failure.
			stub = (SpeedpayExtendedServiceSoap12Stub) speedpayExtendedServiceSoap;
			// A missing or non-numeric TIMEOUT attribute makes Integer.valueOf throw, which lands
			// in the catch below.
			stub.setTimeout(Integer.valueOf(getTimeOut()));

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("openConnection(-)");
			// Raises the same alarm that invoke raises on failure, then converts any error to
			// ConnectionException carrying only its message.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return stub;
	}

	@Override
	protected Object getRequestData() throws ControlledActivityException {

		PaymentRefundRecord refundRec = new PaymentRefundRecord();

		try {
			paymentDao = (PaymentDao) serviceLocator
					.getEJB(PaymentDao.class.getName());
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
			DebitInformation debitInfo = new DebitInformation();
			// The record needs debit details, so fixed card type, expiry and transaction type are
			// supplied; the refund itself is matched by the original payment id below.
			debitInfo.setPaymentType(SpeedpayPaymentType.CC);
			//Fixed placeholder expiry date in the past
			Calendar c1 = Calendar.getInstance();
			int year = 1900;
			int month = 1;
			int date = 1;
			// Calendar months are zero-based, so this sets 1 February 1900; hour, minute and
			// second keep the current time from getInstance.
			c1.set(year, month, date);
			debitInfo.setExpDate(c1);
			debitInfo.setTranstype(SpeedpayTranstype.CHECKING);

			debitInfo.setSkipCcOverAtm(false );
			refundRec.setDebitInformation(debitInfo);

			PaymentInformation payInfo = new PaymentInformation();
			payInfo.setScheduledPaymentDate(Calendar.getInstance());
			// The stored amount goes through double and is rounded half-up to two places, e.g.
			// 25.5 becomes 25.50; the BigDecimal is built from the exact binary double value, so
			// rounding applies to that value.
			payInfo.setPaymentAmount(new BigDecimal(payment.getPaymentAmt()
					.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			// No fee is charged, and INCLUDED marks the fee as part of the amount.
			payInfo.setFeeAmount(new BigDecimal("0.0"));
			payInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);

			refundRec.setPaymentInformation(payInfo);

			// Links the refund to the vendor's id for the original charge.
			refundRec.setOriginalPaymentId(payment.getVendorPaymentId());

		} catch (Exception e) {
			e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}

		return refundRec;
	}

	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException,
	ConnectionException {

		SpeedpayExtendedServiceSoap12Stub srvc = null;
		PaymentRefundRecord refundRec = null;
		SpeedpayPaymentPostResultHolder resultHolder = null;
		String username = null;
		String password = null;

		try {

			srvc = (SpeedpayExtendedServiceSoap12Stub) connection;
			refundRec = (PaymentRefundRecord) requestData;
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			// A PPP billing code, compared case-insensitively, selects PPP-specific credentials; a
			// null or any other code uses the default pair.
			if (payment.getBillingApplicationCd()!= null &&
					payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString())){
				logger.info("inside invoke for PPP");
				username = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserNameForPPP");
				password = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.PasswordForPPP");

			}else{
				//security information to connect to Speedpay web service
				username = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
				password = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
			}
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);

			// The holder is an out parameter that the stub fills with the service's post result.
			resultHolder = new SpeedpayPaymentPostResultHolder(
					new SpeedpayPaymentPostResult());

			logger.info("---------SpeedPay Refund Service Request--------");
			logger.info("authenticationInformation.UserName:"
					+ authenticationInformation.getUsername());
			// The password is masked here; every other request field is logged as sent.
			logger.info("authenticationInformation.Password:********");
			logger.info("debitInformation.PaymentType:"
					+ refundRec.getDebitInformation().getPaymentType());
			logger.info("debitInformation.ExpDate:"
					+ refundRec.getDebitInformation().getExpDate());
			logger.info("debitInformation.TransType:"
					+ refundRec.getDebitInformation().getTranstype());
			logger.info("debitInformation.isSkipCcOverAtm:"
					+ refundRec.getDebitInformation().getSkipCcOverAtm());
			logger.info("PaymentInformation.ScdeduledPaymentDate:"
					+ refundRec.getPaymentInformation()
					.getScheduledPaymentDate());
			logger.info("PaymentInformation.PaymentAmount:"
					+ refundRec.getPaymentInformation().getPaymentAmount());
			logger.info("PaymentInformation.FeeAmount:"
					+ refundRec.getPaymentInformation().getFeeAmount());
			logger.info("PaymentInformation.FeeChargeType:"
					+ refundRec.getPaymentInformation().getFeeChargeType());
			logger.info("OriginalPaymentId:"
					+ refundRec.getOriginalPaymentId());
			logger.info("------------------------------------------------");
			try{
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG ,
					LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
					LoggerOptions.TRANSACTION_TYPE.REQUEST	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, refundRec,  LoggerOptions.STATUS.SUCCESS, "");
			}catch(Throwable t){
				//do nothing
			}

			// The int return is kept in refundPayRes because the ENS builders need it alongside
			// the holder.
			int i = srvc.refundPayment(authenticationInformation, refundRec,
					resultHolder);
			refundPayRes = BigInteger.valueOf(i);
			return resultHolder;

		} catch (Exception e) {
			// Any failure, including a null payment if getRequestData did not run, raises the
			// alarm and becomes AdapterException with code -1.
			logger.info("openConnection(-)");
			AlarmLogger.sendMessage("6034");
			throw new AdapterException(-1, e.getMessage(), e);

		}

	}

	@Override
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		SpeedpayPaymentPostResultHolder resultHolder = new SpeedpayPaymentPostResultHolder(
				new SpeedpayPaymentPostResult());
		resultHolder = (SpeedpayPaymentPostResultHolder) response;
		RefundPaymentResponseDocument refundPaymentRespDoc = null;
		EnsRefundPaymentResponseDocument ensRefundPaymentRespDoc = null;
		RefundPaymentRequestWrapper refundReqtWrapper = null;

		// A null holder or value skips every status update and only writes a no-response warning,
		// without throwing.
		if (resultHolder != null && resultHolder.value != null) {

			logger.info("------------SPEEDPAY RefundService Response-------------");
			logger.info("ResultHolder is not null");
			logger.info("AchGuaranteeCode:"
					+ resultHolder.value.getAchGuaranteeCode());
			logger.info("AuthCode:" + resultHolder.value.getAuthCode());
			logger.info("BankName:" + resultHolder.value.getBankName());
			logger.info("CheckNumber:" + resultHolder.value.getCheckNumber());
			logger.info("ErrorText:" + resultHolder.value.getErrorText());
			logger.info("FeeCheckNumber:"
					+ resultHolder.value.getFeeCheckNumber());
			logger.info("PaymentId:" + resultHolder.value.getPaymentId());
			logger.info("RecurringScheduleId:"
					+ resultHolder.value.getRecurringScheduleId());
			logger.info("ReferenceId:" + resultHolder.value.getReferenceId());
			logger.info("ResponseCode:" + resultHolder.value.getResponseCode());
			logger.info("ResultValue:" + resultHolder.value.getResultValue());
			logger.info("-------------------------------------------------------");

			transactionLogger(resultHolder);

			try {

				// Reference to the original refund request document, needed for its header request
				// id.
				DocumentReference docRef = (DocumentReference) super
						.getParameterValue("RefundPaymentService_SubmitRefundReq");
				logger.info("docRef " + docRef.toString());


				// Only non-ENJ refunds wrap the request; for ENJ-initiated refunds
				// refundReqtWrapper stays null, so the later branches must take the ENS path under
				// the same test.
				if (!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())) {
					refundReqtWrapper = new RefundPaymentRequestWrapper(
							(RefundPaymentRequestDocument) super.getDocument(docRef));

					logger.info("refundReqtWrapper " + refundReqtWrapper.toString());
				}

				// Response code 0 is success; any other code takes the failure branch even when
				// error text is empty.
				if (resultHolder.value != null
						&& resultHolder.value.getResponseCode() == 0) {

					// Status reason is "S:" plus the vendor's refund id, e.g. id 98765 gives
					// "S:98765".
					payment.setStatusReasonCd("S:"
							+ resultHolder.value.getPaymentId());
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
							.name());
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(
							new java.sql.Timestamp(new java.util.Date()
							.getTime()));
					// The merge must come before the parameters are set, so the stored status
					// matches what the workflow is told.
					paymentDao.merge(payment);
					super.setParameterValue("PaymentStatusForPostingNotes",
							EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());


					if (!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())) {
						refundPaymentRespDoc = RefundPaymentHelper.constructSuccessRefundResponse(
								refundReqtWrapper.getEPWFHeaderInfo()
								.getRequestId() , paymentId);
						super.setParameterValueAsDocument(
								"RefundPaymentService_SubmitRefundSubSvcData",
								org.apache.xmlbeans.XmlObject.class.getName(),
								refundPaymentRespDoc);
					} else {
						ensRefundPaymentRespDoc = RefundPaymentHelper.constructEnsSuccessRefundResponse(refundPayRes, resultHolder);
						super.setParameterValueAsDocument(
								"RefundPaymentService_SubmitRefundSubSvcData",
								org.apache.xmlbeans.XmlObject.class.getName(),
								ensRefundPaymentRespDoc);
					}
				} else {
					// Failure reason is the response code, a space and the first 13 characters of
					// the error text, capped at 20 characters; e.g. 105 with "Invalid original
					// payment" gives "105 Invalid origi", 17 characters. With null error text the
					// previous reason is kept.
					if (resultHolder.value!= null && resultHolder.value.getErrorText()!= null){
						String errorText = "";
						if (resultHolder.value.getErrorText().length()>13){
							errorText = resultHolder.value.getErrorText().substring(0, 13);
						}else{
							errorText = resultHolder.value.getErrorText();
						}
						String rejectReason = String.valueOf(resultHolder.value.getResponseCode())
								+ " " + errorText;
						// The 20-character cut only bites when the code takes more than six
						// characters, since 13 text characters plus the space already make 14.
						if(rejectReason != null && rejectReason.length()>20){
							payment.setStatusReasonCd(rejectReason.substring(0, 20));
						}else{
							payment.setStatusReasonCd(rejectReason);
						}										
					}

					// PPP billing marks a failed refund Denied; any other billing code, including
					// null, marks it Capture_Error.
					if (payment.getBillingApplicationCd() != null &&
							payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString())){
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
						logger.info("inside handler adapter success for PPP");
					}else{
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());	
					}
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(
							new java.sql.Timestamp(new java.util.Date()
							.getTime()));
					paymentDao.merge(payment);
					// The posting-notes parameter carries the status just stored.
					super.setParameterValue("PaymentStatusForPostingNotes", payment.getPaymentStatusCd());


					if (!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())) {
						// The failure document carries the response code as text and the error
						// text appended to a fixed message, with the original request id.
						refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(
								String.valueOf(resultHolder.value
										.getResponseCode()), "The pmt has not been refunded."
										+ resultHolder.value.getErrorText() ,
										refundReqtWrapper.getEPWFHeaderInfo()
										.getRequestId() );
						super.setParameterValueAsDocument(
								"RefundPaymentService_SubmitRefundSubSvcData",
								org.apache.xmlbeans.XmlObject.class
								.getName(), refundPaymentRespDoc);
					} else {
						ensRefundPaymentRespDoc = RefundPaymentHelper.constructEnsFailureRefundResponse(refundPayRes, resultHolder);
						super.setParameterValueAsDocument(
								"RefundPaymentService_SubmitRefundSubSvcData",
								org.apache.xmlbeans.XmlObject.class.getName(),
								ensRefundPaymentRespDoc);
					}

				}

			} catch (Exception e) {
				// Any error in status handling or document building is logged with its stack trace
				// and rethrown with only its message.
				logger.error("Caught Exception in SpeedPayRefundPaymentWSAdapterActivity", e);
				throw new ControlledActivityException(e.getMessage());
			}
		} else {
			// No payment update or exception on this path; the activity completes with only the
			// warnings logged.
			logger.info("NULL Response from SpeedPay Refund Service.");

			try{
				transactionLogger.log(LoggerOptions.LEVEL.WARN ,
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),  LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}catch(Throwable t){
				//do nothing
			}
		}

	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String message = "SpeedPayRefundPaymentWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		try{
			transactionLogger.log(LoggerOptions.LEVEL.WARN ,
					LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
					LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, (errorCause != null) ? errorCause.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
		}catch(Throwable t){
			//do nothing
		}
		throw new ControlledActivityException(errorCode, message, errorCause);
	}

	/**
	 * Resolved through getAttributeValueSmart; openConnection passes the result to the stub's
	 * setTimeout.
	 */
	protected String getTimeOut() throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Prefers the paymentId field, then the given payment's own id, and returns an empty string
	 * when neither is set or either lookup throws.
	 */
	private String getTransactionIdentifierValue(final Payment payment){
		String transactionIdentifierValue = "";
		try{
			if(paymentId != null){
				transactionIdentifierValue = String.valueOf(paymentId);
			}else if(payment != null && payment.getPaymentId() != null){
				transactionIdentifierValue = payment.getPaymentId().toString();
			}
		}catch(Throwable t){
			//do nothing
		}
		return transactionIdentifierValue;
	}

	/**
	 * Chooses the log level and status from the result: non-empty error text gives a WARN failure
	 * with "code : text"; code 0 with no text gives a DEBUG success; a non-zero code with no text
	 * gives a WARN failure with an empty message.
	 */
	private void transactionLogger(final SpeedpayPaymentPostResultHolder resultHolder){
		try{
			if(resultHolder.value != null){
				// Error text is checked first, so code 0 with text "x" is still logged as a
				// failure.
				if(!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())){
					transactionLogger.log(LoggerOptions.LEVEL.WARN ,
							LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, resultHolder.value,  LoggerOptions.STATUS.FAILURE,
							resultHolder.value.getResponseCode() + " : " + resultHolder.value.getErrorText());
				}else if(resultHolder.value.getResponseCode() == 0 && MiscUtils.isStringNullOrEmpty( resultHolder.value.getErrorText())){
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG ,
							LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, resultHolder.value,  LoggerOptions.STATUS.SUCCESS, "");
				}
				else{
					transactionLogger.log(LoggerOptions.LEVEL.WARN ,
							LoggerOptions.FORMAT.OBJECT, LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, resultHolder.value,  LoggerOptions.STATUS.FAILURE, "");
				}
			}else{
				// A null result value is logged as a no-data, no-response failure.
				transactionLogger.log(LoggerOptions.LEVEL.WARN ,
						LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,  getTransactionIdentifierValue(payment),
						LoggerOptions.TRANSACTION_TYPE.RESPONSE	, LoggerOptions.TRANSACTION_API.REFUND_PAYMENT, LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),  LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
		}catch(Throwable t){
			//do nothing
		}
	}
}
