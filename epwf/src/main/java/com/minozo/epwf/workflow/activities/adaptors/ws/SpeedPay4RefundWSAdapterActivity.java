/*
 * Sends a refund for a stored payment to the SpeedPay extended SOAP service and records the
 * result. The workflow adapter calls openConnection, which builds a SOAP 1.2 stub for a property
 * or site-ref URL. getRequestData loads the payment by master request id and builds the refund
 * record, and invoke picks credentials and calls refundPayment. handleAdapterSuccess then either
 * writes a service message row and marks the payment Canceled, or raises with the vendor's code
 * and text. The instance fields payment, paymentId and paymentDao carry state between these calls.
 * invoke reads payment, so getRequestData, or openConnection with the site-ref flag on, must have
 * loaded it first.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import static com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.DebitInformation;
import com.centurylink.speedpay.PaymentInformation;
import com.centurylink.speedpay.PaymentRecord;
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
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.Billing_App_Cd;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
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
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow adapter activity for SpeedPay refunds; the per-call state lives in instance fields
 * shared by the overridden adapter hooks.
 */
public class SpeedPay4RefundWSAdapterActivity extends MDWWebServiceAdapter {
	
	private static final long serialVersionUID = 1L;	
	private static Log logger = LogFactory.getLog(SpeedPay4RefundWSAdapterActivity.class);
	/**
	 * Structured JSON logger, written asynchronously, used for request and response records; each
	 * call to it is wrapped so a logging error never changes the activity outcome.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPay4RefundWSAdapterActivity.class,FORMAT.JSON, MODE.ASYNC);
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	private static final String EPWF_SPEEDPAY_ADAPTERS 	= "EPWF.SpeedpayAdapters";
	/**
	 * The trust store path and pass phrase are read once at class load from the SpeedpayAdapters
	 * property group and applied as system properties in openConnection.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS,"keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS,"trustedKeyPassPhrase");
	private static final String TIMEOUT	= "TIMEOUT";
	/**
	 * Filled by getRequestData, and also by openConnection and invoke when the site-ref flag is
	 * on; invoke and the log helpers read it.
	 */
	Payment payment=null;
	Long paymentId = null;
	private PaymentDao paymentDao = null;
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();;
	/**
	 * Holds the int returned by refundPayment in invoke, boxed as a BigInteger.
	 */
	BigInteger refundPayRes = null;
	private SpeedpaySiteRefCache siteRefCache=SpeedpaySiteRefCache.getInstance();

	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		SpaySiteRef spaySiteRef=null;
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		// These are JVM-wide system properties, so every SSL connection in the process uses this
		// trust store after this call, and they are set again on every connection.
		System.setProperty("java.protocol.handler.pkgs","weblogic.net");
		System.setProperty("javax.net.ssl.trustStore",trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword",trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType","JKS");	
		
		try {
			// Default endpoint; it is replaced only when the site-ref flag is "Y" (any case) and
			// the cached site URL is not "NA".
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.RetrieveWSURL");
			URL endPoint = new URL(wsdlString);
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			//read site ref table only in case property is to read from site ref, this is used to switch between results from DB or EPWF properties 
			 if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
				paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The master request id must parse as a long; a parse failure lands in the catch
				// below and becomes a ConnectionException.
				paymentId = Long.parseLong(getMasterRequestId());
				payment = paymentDao.getCompletePayment(paymentId);
		    	// The cache key is built from billing application, customer type and input
		    	// channel, the same key invoke uses, so endpoint and credentials come from one
		    	// site-ref row.
		    	spaySiteRef=siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(),payment.getCustomerTypeCd(),payment.getInputChannelCd()));
		    	if(spaySiteRef!=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
		    		endPoint = new URL(spaySiteRef.getSiteURL());
		    		logger.info("reading url from site ref table "+spaySiteRef.getSiteURL());
		    	}
			}
			// This local SOAP service locator shadows the EJB serviceLocator field; the two are
			// different types.
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap;
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("openConnection(-)");
			// Any failure here, including a bad URL or a missing payment, raises alarm 6034 and
			// surfaces only the exception message.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
		logger.info("openConnection(-)");
		return speedpayExtendedServiceSoap12Stub;
	}

	/**
	 * Reloads the payment and builds the PaymentRefundRecord that invoke receives as requestData;
	 * any exception becomes a ControlledActivityException carrying only its message.
	 */
	protected Object getRequestData() throws ControlledActivityException{
		PaymentRefundRecord refundRec=new PaymentRefundRecord();
		try{
			paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
			// The record comes from the OrphanSessionSubProcess_RecordObj document; it is used
			// only for the card expiry date, and a null record or date leaves the expiry unset.
			DocumentReference documentRefMap = (DocumentReference) super.getParameterValue("OrphanSessionSubProcess_RecordObj");
			PaymentRecord paymentRecord = (PaymentRecord)getDocument(documentRefMap);
			DebitInformation debitInfo = new DebitInformation();
			// Only an exact, case-sensitive "ACH" selects ACH; null or any other method code is
			// sent as CC.
			if(payment.getPaymentMethodCd()!= null && payment.getPaymentMethodCd().equals("ACH")){
				debitInfo.setPaymentType(SpeedpayPaymentType.ACH);
			}else{
				debitInfo.setPaymentType(SpeedpayPaymentType.CC);
			}
			Calendar cal = Calendar.getInstance();
			if(paymentRecord!=null && paymentRecord.getDebitInformation()!=null){
				Calendar expDateCalendar = paymentRecord.getDebitInformation().getExpDate();
				if(expDateCalendar!=null) {
					debitInfo.setExpDate(expDateCalendar);
				}
			}	
			// The transaction type is CHECKING and skip-CC-over-ATM is false for both ACH and CC
			// refunds.
			debitInfo.setTranstype(SpeedpayTranstype.CHECKING);
			debitInfo.setSkipCcOverAtm(false);
			refundRec.setDebitInformation(debitInfo);
			PaymentInformation payInfo = new PaymentInformation();
			// The refund is scheduled for the current moment.
			payInfo.setScheduledPaymentDate(Calendar.getInstance());
			
			// The amount passes through double and is then rounded half-up to two places; for
			// example, 10.5 becomes 10.50.
			payInfo.setPaymentAmount((new BigDecimal(payment.getPaymentAmt().doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP));
			
			// The convenience fee is refunded only when the REFUNDCONVFEE property is "YES" (any
			// case) and the payment has a fee; every other case sends 0.0, and the charge type is
			// INCLUDED in all three branches.
			if(MiscUtils.getApplicationProperty("SPEEDPAY4REFUND", "REFUNDCONVFEE")!=null && "YES".equalsIgnoreCase(MiscUtils.getApplicationProperty("SPEEDPAY4REFUND", "REFUNDCONVFEE"))){
				if(payment.getConvenienceFeeAmt()!=null){
					payInfo.setFeeAmount(new BigDecimal(payment.getConvenienceFeeAmt().toString()));
					payInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
				}else {
					payInfo.setFeeAmount(new BigDecimal("0.0"));
					payInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
				}
			}else {
				payInfo.setFeeAmount(new BigDecimal("0.0"));
				payInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
			}
			refundRec.setPaymentInformation(payInfo);
			// SpeedPay matches the refund to the original charge through the vendor payment id
			// stored on the payment.
			refundRec.setOriginalPaymentId(payment.getVendorPaymentId());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}
		
		return refundRec;
	}
	
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException{

		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		PaymentRefundRecord refundRec = null;
		SpeedpayPaymentPostResultHolder resultHolder = null;
		
		String username=null,password=null;
		SpaySiteRef spaySiteRef=null;
		
		try{
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)connection;
			refundRec = (PaymentRefundRecord)requestData;
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			// PPP billing uses its own property credentials whatever the site-ref flag says;
			// payment must already be loaded, or the null dereference is caught below as an
			// AdapterException.
			if (payment.getBillingApplicationCd() != null
					&& payment.getBillingApplicationCd().equalsIgnoreCase(
							Billing_App_Cd.PPP.toString())) {
				logger.info("inside invoke for PPP");

				username = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS,
						"speedpay.UserNameForPPP");
				password = propertyManager.getStringProperty(
						EPWF_SPEEDPAY_ADAPTERS,
						"speedpay.PasswordForPPP");
			} else {
				// Repeats openConnection's site-ref lookup with the same condition and cache key,
				// so the credentials chosen match the endpoint the stub was built for.
				String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
				 if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
					paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentId = Long.parseLong(getMasterRequestId());
					payment = paymentDao.getCompletePayment(paymentId);
			    	spaySiteRef=siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(),payment.getCustomerTypeCd(),payment.getInputChannelCd()));
			    	// When the site ref is missing or its URL is "NA", the property credentials go
			    	// with the property URL.
			    	if(spaySiteRef!=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
			    		username = spaySiteRef.getSiteAuthUser();
			    		password = spaySiteRef.getSiteAuthPass();
			    	}else{
			    		username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
			    		password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
			    	}
				}else{
					// With the flag off or blank, the default property credentials pair with the
					// property URL used in openConnection.
					username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
					password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
				}
			}
		    authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
			
			// The holder starts with an empty result; refundPayment fills its value as an
			// out-parameter.
			resultHolder = new SpeedpayPaymentPostResultHolder(new SpeedpayPaymentPostResult());

			logger.info("---------SpeedPay Refund Service Request--------");			
			logger.info("authenticationInformation.UserName:"+authenticationInformation.getUsername());
			// The password itself is never written to the log.
			logger.info("authenticationInformation.Password:********");			
			logger.info("debitInformation.PaymentType:"+refundRec.getDebitInformation().getPaymentType());
			logger.info("debitInformation.ExpDate:"+refundRec.getDebitInformation().getExpDate());
			logger.info("debitInformation.TransType:"+refundRec.getDebitInformation().getTranstype());
			logger.info("debitInformation.isSkipCcOverAtm:"+refundRec.getDebitInformation().getSkipCcOverAtm());
			logger.info("PaymentInformation.ScdeduledPaymentDate:"+refundRec.getPaymentInformation().getScheduledPaymentDate());
			logger.info("PaymentInformation.PaymentAmount:"+refundRec.getPaymentInformation().getPaymentAmount());
			logger.info("PaymentInformation.FeeAmount:"+refundRec.getPaymentInformation().getFeeAmount());
			logger.info("PaymentInformation.FeeChargeType:"+refundRec.getPaymentInformation().getFeeChargeType());
			logger.info("OriginalPaymentId:"+refundRec.getOriginalPaymentId());
			logger.info("------------------------------------------------");
			
			try{
				// The request is logged before the call; any Throwable from logging is swallowed
				// so the refund still goes out.
				transactionLogger.log(LEVEL.DEBUG
						, FORMAT.OBJECT
						, FORMAT.OBJECT
						, SYSTEM.EPWF.toString()
						, SYSTEM.SPEEDPAY
						, IDENTIFIER_TYPE.PAYMENT_ID
						, getTransactionIdentifierValue(payment)
						, TRANSACTION_TYPE.REQUEST
						, TRANSACTION_API.REFUND_PAYMENT
						, refundRec
						, STATUS.SUCCESS
					, "");
			}catch(Throwable th){}			
			// The int return value is only kept in refundPayRes; the outcome is judged from the
			// holder's response code.
			int refundPayResult = speedpayExtendedServiceSoap12Stub.refundPayment(authenticationInformation, refundRec, resultHolder);
			refundPayRes = BigInteger.valueOf(refundPayResult);
			return resultHolder;
		} catch (Exception e) {
			logger.info("openConnection(-)");
			// A call failure raises the same alarm code as a connection failure and is rethrown
			// with code -1 and the original cause.
			AlarmLogger.sendMessage("6034");
			throw new AdapterException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Treats a response code of 0 as a completed refund; other codes are turned into an activity
	 * failure, and a null response is only logged.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException{
		
		SpeedpayPaymentPostResultHolder resultHolder = new SpeedpayPaymentPostResultHolder(new SpeedpayPaymentPostResult());  
		// The freshly built holder is replaced at once by the response from invoke.
		resultHolder = (SpeedpayPaymentPostResultHolder)response;	
		RefundPaymentResponseDocument refundPaymentRespDoc =null;
		EnsRefundPaymentResponseDocument ensRefundPaymentRespDoc =null;
		RefundPaymentRequestWrapper refundReqtWrapper =null;
		
		// A null holder or null value goes to the else branch, which logs a warning but neither
		// throws nor changes the payment status.
		if(resultHolder!=null && resultHolder.value!=null){	
			logger.info("------------SPEEDPAY RefundService Response-------------");			
			logger.info("ResultHolder is not null");
			
			logger.info("AchGuaranteeCode:"+resultHolder.value.getAchGuaranteeCode());
			logger.info("AuthCode:"+resultHolder.value.getAuthCode());
			logger.info("BankName:"+resultHolder.value.getBankName());
			logger.info("CheckNumber:"+resultHolder.value.getCheckNumber());
			logger.info("ErrorText:"+resultHolder.value.getErrorText());
			logger.info("FeeCheckNumber:"+resultHolder.value.getFeeCheckNumber());
			logger.info("PaymentId:"+resultHolder.value.getPaymentId());
			logger.info("RecurringScheduleId:"+resultHolder.value.getRecurringScheduleId());
			logger.info("ReferenceId:"+resultHolder.value.getReferenceId());
			logger.info("ResponseCode:"+resultHolder.value.getResponseCode());
			logger.info("ResultValue:"+resultHolder.value.getResultValue());
			
			logger.info("-------------------------------------------------------");
			// Writes the structured response log; its level and status depend on error text and
			// response code.
			transactionLogger(resultHolder);

			try {
				// On success, the service message row is written first with SpeedPay's payment id,
				// then the payment status becomes Canceled, updated by EPWF_APP.
				if (resultHolder.value != null && (resultHolder.value.getResponseCode() == 0)) {
					String serviceTrxId = resultHolder.value.getPaymentId();
					createPaymentServiceMessageRecord(paymentId, serviceTrxId);
					PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentDao.updatePaymentStatus(paymentId, Canceled.toString() , "EPWF_APP");
				}else if(resultHolder.value != null){
					String errorText = resultHolder.value.getErrorText();
					// For example, response code 5 with text "Declined" gives "5 Declined"; the
					// catch below rewraps it with the same message.
					String rejectReason = resultHolder.value.getResponseCode()+" "+errorText;
					logger.info("Error response from SpeedPay ==> "+rejectReason);
					throw new ControlledActivityException(rejectReason);
				}
			} catch (Exception e) {
				// DAO and lookup failures during success handling also surface as a
				// ControlledActivityException with only the message.
				logger.error("Caught Exception in SpeedPay4RefundWSAdapterActivity",e);
				throw new ControlledActivityException(e.getMessage());
			}
			
		}else{
			logger.info("NULL Response from SpeedPay Refund Service.");
			try{
				transactionLogger.log(LEVEL.WARN
						, FORMAT.STRING
						, FORMAT.STRING
						, SYSTEM.EPWF.toString()
						, SYSTEM.SPEEDPAY
						, IDENTIFIER_TYPE.PAYMENT_ID
						, getTransactionIdentifierValue(this.payment)
						, TRANSACTION_TYPE.RESPONSE
						, TRANSACTION_API.REFUND_PAYMENT
						, TRANSACTION_VALUE.NO_DATA.name()
						, STATUS.FAILURE
						, STATUS_MESSAGE.NO_RESPONSE.name());
			}catch(Throwable th ){}
		}
	}

	/**
	 * Always ends by throwing ControlledActivityException with the adapter's error code and cause,
	 * after a best-effort failure log.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException{
		String message = "SpeedPay4RefundWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		try{
			transactionLogger.log(LEVEL.WARN
					, FORMAT.STRING
					, FORMAT.STRING
					, SYSTEM.EPWF.toString()
					, SYSTEM.SPEEDPAY
					, IDENTIFIER_TYPE.PAYMENT_ID
					, getTransactionIdentifierValue(payment)
					, TRANSACTION_TYPE.RESPONSE
					, TRANSACTION_API.REFUND_PAYMENT
					, TRANSACTION_VALUE.NO_DATA.toString()
					, STATUS.FAILURE
					, (errorCause!=null) ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.name());
		}catch(Throwable th ){}
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	/**
	 * Timeout comes from the activity's TIMEOUT attribute.
	 */
	protected String getTimeOut() throws PropertyException{
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Records the accepted refund as a service message row: status Refund_Initiated, action and
	 * type Refund, response code "S", and SpeedPay's payment id as transaction id.
	 */
	private static void createPaymentServiceMessageRecord(Long paymentId, String serviceTrxId) throws ServiceLocatorException, EPWFDAOException {
		logger.info("(+) createPaymentServiceMessageRecord()");
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
		// AuditingFields
		AuditingFields auditFields = new AuditingFields();
		// An empty AuditingFields object is attached before the entity is created.
		paymentServiceMessage.setAuditFields(auditFields);

		paymentServiceMessage.setPaymentId(paymentId);
		paymentServiceMessage.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Refund_Initiated.name());
		paymentServiceMessage.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Refund.name());
		paymentServiceMessage.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Refund.name());
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
		// Request and response times are both taken now, one from DateUtil and one from the system
		// clock.
		paymentServiceMessage.setServiceResponseDttm(currentTimestamp);
		paymentServiceMessage.setServiceResponseCd("S");
		paymentServiceMessage.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		paymentServiceMessage.setServiceTransactionId(serviceTrxId);
		paymentServiceMessageTableDao.createEntity(paymentServiceMessage);
		logger.info("(-) createPaymentServiceMessageRecord()");

	}
	/**
	 * Chooses the log entry from the response: non-empty error text logs a WARN failure with "code
	 * : text" whatever the code; code 0 without text logs a DEBUG success; a non-zero code without
	 * text logs a WARN failure with an empty message.
	 */
	private void transactionLogger(SpeedpayPaymentPostResultHolder resultHolder){
		// logging the response
		try {
			if (resultHolder.value != null) {
				if (!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger
							.log(LEVEL.WARN, FORMAT.OBJECT, FORMAT.OBJECT,
									SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
									IDENTIFIER_TYPE.PAYMENT_ID,
									getTransactionIdentifierValue(payment),
									TRANSACTION_TYPE.RESPONSE,
									TRANSACTION_API.REFUND_PAYMENT,
									resultHolder.value, STATUS.FAILURE,
									(resultHolder.value.getResponseCode() + " : " + resultHolder.value.getErrorText()));

				} else if (resultHolder.value.getResponseCode() == 0
						&& MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LEVEL.DEBUG, FORMAT.OBJECT,
							FORMAT.OBJECT, SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.REFUND_PAYMENT, resultHolder.value,
							STATUS.SUCCESS, "");
					
				} else {
					transactionLogger.log(LEVEL.WARN, FORMAT.OBJECT,
							FORMAT.OBJECT, SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.REFUND_PAYMENT, resultHolder.value,
							STATUS.FAILURE, "");					
				}
			} else {
				// A null value is logged as a NO_DATA failure with the NO_RESPONSE message.
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING,
						SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
						IDENTIFIER_TYPE.PAYMENT_ID,
						getTransactionIdentifierValue(payment),
						TRANSACTION_TYPE.RESPONSE,
						TRANSACTION_API.REFUND_PAYMENT,
						TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE,
						STATUS_MESSAGE.NO_RESPONSE.name());				
			}
		} catch (Throwable th) {
		}

		
	}
	/**
	 * The paymentId field takes precedence over the id of the payment argument, which shadows the
	 * payment field; when both are null the identifier is an empty string.
	 */
	private String getTransactionIdentifierValue(Payment payment){
		String transactionIdentifierValue = "";
		try{
			if (paymentId != null) {
				transactionIdentifierValue = String.valueOf(paymentId);
			}else if(payment != null && payment.getPaymentId()!=null){
				transactionIdentifierValue = payment.getPaymentId().toString();
			}
		}catch(Throwable th ){}	
		return transactionIdentifierValue;
	}
}
