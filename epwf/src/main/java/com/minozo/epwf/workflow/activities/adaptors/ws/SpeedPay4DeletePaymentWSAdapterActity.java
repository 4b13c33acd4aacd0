/*
 * Cancels an existing payment through a remote payment service's SOAP 1.2 stub, then records the
 * outcome on the payment. openConnection picks the endpoint from a property or, when enabled, from
 * a cached site reference row keyed by the payment's billing application, customer type and input
 * channel. getRequestData loads the payment and fills the vendor payment id and billing account
 * id, which invoke sends with credentials chosen in the same way. handleAdapterSuccess treats
 * response code 0 as a cancel and anything else as an error, and merges the payment either way.
 * The payment, its id and the DAO are instance fields shared by these methods, so invoke and
 * handleAdapterSuccess depend on getRequestData having run first.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.SpeedpayResult;
import com.centurylink.speedpay.holders.SpeedpayResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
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
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigInteger;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow activity built on the web-service adapter base; its methods pass state through instance
 * fields rather than arguments, so each instance holds the data of the payment it last loaded.
 */
public class SpeedPay4DeletePaymentWSAdapterActity extends MDWWebServiceAdapter {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(SpeedPay4DeletePaymentWSAdapterActity.class);
	/**
	 * Asynchronous JSON transaction logger; every call to it here sits in a try block that
	 * swallows Throwable, so a logging failure never changes the delete outcome.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(
	        SpeedPay4DeletePaymentWSAdapterActity.class, FORMAT.JSON, MODE.ASYNC);	
	/**
	 * Supplies the endpoint URL, the site-ref switch and the fallback credentials, all read from
	 * the EPWF_SPEEDPAY_ADAPTERS group at call time.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	
	private static final String EPWF_SPEEDPAY_ADAPTERS =  "EPWF.SpeedpayAdapters";
	/**
	 * Truststore path and passphrase are read once, when the class loads, and openConnection
	 * copies them into JVM-wide SSL system properties.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");

	/**
	 * Attribute name that getTimeOut resolves through getAttributeValueSmart.
	 */
	private static final String TIMEOUT = "TIMEOUT";

	/**
	 * Payment being cancelled; getRequestData loads it, openConnection and invoke reload it when
	 * the site-ref lookup is on, and handleAdapterSuccess updates and merges it.
	 */
	Payment payment = null;

	// Input for Request.
	Long paymentId = null;
	/**
	 * Request values sent to deletePayment, copied from the payment in getRequestData; they stay
	 * null if that method has not run.
	 */
	String vendorPaymentId = null;
	String creditAccount = null;
	
	// DAO Ref
	private PaymentDao paymentDao = null;
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	BigInteger deletePayRes = null;
	
	// Site Ref Cache Ref
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
	
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("OpenConnection(+)");
		SpaySiteRef spaySiteRef = null;
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub= null;
		
		// These calls change process-wide system properties, so they affect every SSL connection
		// in the JVM, not only this stub.
		java.lang.System.setProperty("java.protocol.handler.pkgs","weblogic.net");
		java.lang.System.setProperty("javax.net.ssl.trustStore",trustKeyStore);
		java.lang.System.setProperty("javax.net.ssl.trustStorePassword",trustKeyStorePass);
		java.lang.System.setProperty("javax.net.ssl.trustStoreType","JKS");
		try{
			
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.RetrieveWSURL");
			URL endPoint = new URL(wsdlString);
			
			// "Y" in any case turns on the per-payment site reference lookup; null, empty or any
			// other value keeps the property URL.
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			
			if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)){
				
				paymentDao = (PaymentDao) serviceLocator
						.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The master request id is parsed as the payment id; a non-numeric value throws
				// NumberFormatException, which the catch below turns into a ConnectionException.
				paymentId = Long.parseLong(getMasterRequestId());
				payment = paymentDao.getCompletePayment(paymentId);
				
				// The project code combines billing application, customer type and input channel;
				// the cached row for that code supplies the URL here and the credentials in
				// invoke.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(
						MiscUtils.buildSpaySiteRefprojectCode(
						payment.getBillingApplicationCd(), 
						payment.getCustomerTypeCd(), 
						payment.getInputChannelCd()));
				
				// A missing row, or a site URL of "NA" in any case, leaves the property URL in
				// place; otherwise the row's URL replaces it.
				if(spaySiteRef != null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
					endPoint = new URL(spaySiteRef.getSiteURL());
					logger.info("reading url from site ref table "+spaySiteRef.getSiteURL());
				}
			}
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);	
			// The cast assumes the locator returns the SOAP 1.2 stub class; invoke casts the
			// connection to the same type.
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap;
		}
		catch(Exception e){
			e.printStackTrace();
			logger.info("OpenConnection(-)");
			// Any failure, including a malformed URL, a DAO error or a null payment, raises alarm
			// 6034 and is rethrown as ConnectionException carrying only the original message.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
		
		logger.info("openConnection(-)");
		return speedpayExtendedServiceSoap12Stub;
	}

	/**
	 * Loads the payment for the master request id and stores it, its vendor payment id and its
	 * billing account id in fields; invoke reads those fields, not the returned value.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		try {
			paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
			vendorPaymentId = payment.getVendorPaymentId();
			creditAccount = payment.getBillingApplicationAccntId();
		} catch (Exception e) {
			logger.error("Exception occured while getting request data:-" + e.getMessage());
			e.printStackTrace();
			// Any lookup or parse failure is rethrown as ControlledActivityException carrying only
			// the message.
			throw new ControlledActivityException(e.getMessage());
		}
		return creditAccount; 
	}

	/**
	 * Sends the delete request over the stub from openConnection and returns the result holder
	 * that the stub fills; handleAdapterSuccess casts its response back to this holder type.
	 */
	@Override
	public Object invoke(Object connection, Object requestData)
			throws AdapterException, ConnectionException {
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		int deletePayResult = 0;
		SpeedpayResultHolder resultHolder = null;
		String username = null;
		String password = null;
		SpaySiteRef spaySiteRef = null;
		
		try {
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) connection;
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();

			// PPP payments use their own property credentials regardless of the site-ref switch;
			// the match ignores case and skips a null billing application code.
			if ((payment.getBillingApplicationCd() != null) && (payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString()))) {
				logger.info("inside invoke for PPP");
				username =  propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserNameForPPP");
				password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.PasswordForPPP");
			} else {
					
				String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
				
				if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)){
					
					// The payment is reloaded here, replacing the instance fetched by
					// getRequestData, but vendorPaymentId and creditAccount keep the values read
					// earlier.
					paymentDao = (PaymentDao) serviceLocator
							.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentId = Long.parseLong(getMasterRequestId());
					payment = paymentDao.getCompletePayment(paymentId);
					
					spaySiteRef = siteRefCache.getSiteRefForProjectCode(
							MiscUtils.buildSpaySiteRefprojectCode(
							payment.getBillingApplicationCd(), 
							payment.getCustomerTypeCd(), 
							payment.getInputChannelCd()));
					
					// If no site ref row is found, or its URL is "NA", the property credentials go
					// with the property URL.
					if(spaySiteRef != null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
						username = spaySiteRef.getSiteAuthUser();
						password = spaySiteRef.getSiteAuthPass();
					} else {
						username =  propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
						password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
					}
				}
				else {
					username =  propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
					password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
				}
			}
				
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
			// The holder starts with an empty result object; deletePayment writes the reply's
			// reference id, response code, result value and error text into it.
			resultHolder = new SpeedpayResultHolder(new SpeedpayResult());

			logger.info("---------SpeedPay Delete Payment Service Request--------");
			logger.info("authenticationInformation.UserName:" + authenticationInformation.getUsername());
			// The password is masked in the log; only the user name is written.
			logger.info("authenticationInformation.Password:****");
			logger.info("PaymentID:" + String.valueOf(paymentId));
			logger.info("Customer Billing Account ID:" + creditAccount);
			logger.info("Vendor Payment ID:" + vendorPaymentId);
			logger.info("------------------------------------------------");
		
			// Request logging is best effort: any Throwable from building the map or logging is
			// dropped, so the delete is still sent.
			try{
			HashMap invokeSpeedpayMap = new HashMap();
			invokeSpeedpayMap.put("PaymentID", vendorPaymentId);
			invokeSpeedpayMap.put("CreditAccount", creditAccount);
			
			transactionLogger.log(LEVEL.DEBUG , FORMAT.OBJECT, FORMAT.OBJECT , 
					SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, 
					IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment),
					TRANSACTION_TYPE.REQUEST , TRANSACTION_API.DELETE_PAYMENT,
					invokeSpeedpayMap , STATUS.SUCCESS , "");
			}catch(Throwable t){
				//no-op
			}
			
			// The int return value is only logged; handleAdapterSuccess acts on the result inside
			// the holder.
			deletePayResult = speedpayExtendedServiceSoap12Stub.deletePayment(
										  authenticationInformation,
										  vendorPaymentId,
										  creditAccount,
										  resultHolder);
			logger.info("++SPAY delete service Invoked++" + deletePayResult);
			return resultHolder;
		} catch (Exception e) {
			System.out.println("exception:====>" + e.getMessage());
			logger.info("openConnection(-)");
			// Every failure in this method, including a null payment or a failed cast, raises
			// alarm 6034 and becomes an AdapterException with code -1 that keeps the cause.
			AlarmLogger.sendMessage("6034");
			throw new AdapterException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Applies the reply to the payment. Only response code 0 counts as success and any other code
	 * is an error. A null holder or null result leaves the payment untouched and only logs a
	 * NO_DATA failure. Relies on payment, paymentId and paymentDao having been set by the earlier
	 * calls.
	 */
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		// The new holder is replaced at once by the cast, so a response of another type throws
		// ClassCastException here, outside the try block below.
		SpeedpayResultHolder resultHolder = new SpeedpayResultHolder();    
		resultHolder = (SpeedpayResultHolder) response;
		Payment paymentRec = null;
		
		logger.info("------------SPEEDPAY Delete Service Response-------------");
		if (resultHolder != null && resultHolder.value != null) {
			logger.info("SPAY DeletePMT result holder ReferenceId:-" + resultHolder.value.getReferenceId());
			logger.info("SPAY DeletePMT result holder ResponseCode:-" + resultHolder.value.getResponseCode());
			logger.info("SPAY DeletePMT result holder ResultValue:-" + resultHolder.value.getResultValue());
		}
		
		if (resultHolder != null && resultHolder.value != null) {
			try {
				if (resultHolder.value != null  && resultHolder.value.getResponseCode() == 0) {
					// Success path: status Canceled, audit fields stamped with EPWF_APP and the
					// current time, then merged before the service message row is written.
					payment.setPaymentStatusCd(PAYMENT_STATUS.Canceled.name());
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
					paymentDao.merge(payment);
					try{						
						transactionLogger.log(LEVEL.DEBUG , FORMAT.OBJECT, FORMAT.OBJECT , 
								SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, 
								IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment),
								TRANSACTION_TYPE.RESPONSE , TRANSACTION_API.DELETE_PAYMENT,
								resultHolder.value , STATUS.SUCCESS , "");
						}catch(Throwable t){
							//no-op
						}
					
					// The payment is read back after the merge, so the service message row carries
					// the stored vendor payment id.
					paymentRec = paymentDao.getCompletePayment(paymentId);
					createPaymentServiceMessageRecord(paymentId,paymentRec.getVendorPaymentId());					
					// The posting-notes parameter gets Canceled here; on the error path below it
					// gets Capture_Error for both PPP and non-PPP payments.
					super.setParameterValue(
							"PaymentStatusForPostingNotes", 							
							EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.name());
				} else {
					if(resultHolder.value != null && resultHolder.value.getErrorText() != null){
						String errorText = null;
						// The reason is the response code, a space and at most 13 chars of error
						// text, capped at 20. For example, code 1234 with "Invalid account number"
						// gives "1234 Invalid accou" (18 chars, kept), while code -1000001 gives
						// 22 chars, cut to "-1000001 Invalid acc". Without error text, the reason
						// code is left as it was.
						if(resultHolder.value.getErrorText().length() > 13){
							errorText = resultHolder.value.getErrorText().substring(0,13);
						}else{
							errorText = resultHolder.value.getErrorText();
						}
						String rejectReason = resultHolder.value.getResponseCode() + " " + errorText;	
										
						if(rejectReason != null && rejectReason.length() > 20){
							payment.setStatusReasonCd(rejectReason.substring(0,20));
						}else{
							payment.setStatusReasonCd(rejectReason);
						}					
					}
									
					try{
						if(resultHolder.value.getErrorText() != null){
							transactionLogger.log(LEVEL.WARN , FORMAT.OBJECT,FORMAT.OBJECT, 
									SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY , IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment)  ,
									TRANSACTION_TYPE.RESPONSE , TRANSACTION_API.DELETE_PAYMENT,resultHolder.value , STATUS.FAILURE , 
									resultHolder.value.getResponseCode() + " : " + resultHolder.value.getErrorText());	
							}else{
								transactionLogger.log(LEVEL.WARN , FORMAT.OBJECT,FORMAT.OBJECT, 
										SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY , IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment)  ,
										TRANSACTION_TYPE.RESPONSE , TRANSACTION_API.DELETE_PAYMENT,resultHolder.value , STATUS.FAILURE , 
										"");
						}
					}catch(Throwable t){
						//no-op
					}
					
					// PPP payments get Delete_Error, all others Capture_Error
					if ((payment.getBillingApplicationCd() != null) && (payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString()))) {
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Delete_Error.name());
						logger.info("inside handler adapter success for PPP");
					} else {
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());
					}
					// The error status is merged with the same audit stamping as the success path.
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
					paymentDao.merge(payment);
					
					// Set Capture_Error for Posting notes
					super.setParameterValue(
							"PaymentStatusForPostingNotes", 							
							EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());
				}
			} catch (Exception e) {
				// Exceptions from either merge, the read-back or the service message insert are
				// logged with their stack trace and rethrown as ControlledActivityException
				// carrying only the message.
				logger.error("Caught Exception in SpeedPay4DeletePaymentWSAdapterActity", e);
				throw new ControlledActivityException(e.getMessage());
			}
		} else {
			logger.info("NULL Response from SpeedPay Delete Service.");
			
			//transactional logger for no data
		    try{
		    	transactionLogger.log(LEVEL.WARN , 
		    			FORMAT.STRING,FORMAT.STRING,
		   					SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY , IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment)  ,
		   					TRANSACTION_TYPE.RESPONSE , TRANSACTION_API.DELETE_PAYMENT,TRANSACTION_VALUE.NO_DATA.name() , STATUS.FAILURE , 
		   					STATUS_MESSAGE.NO_RESPONSE.name());
		   	}catch(Throwable t){
		   		//no-op
		   	}
		}
	}

	/**
	 * Creates a Delete_Initiated record in the payment service message table.
	 */
	private static void createPaymentServiceMessageRecord(Long paymentId,String serviceTrxId) 
	throws ServiceLocatorException, EPWFDAOException{
		logger.info("(+) SPAY Delete PSM createPaymentServiceMessageRecord()");
	
		// The DAO is looked up on each call because this static method cannot reach the instance's
		// serviceLocator field.
		PaymentServiceMessageTableDao paymentServiceMessageTableDao =
			(PaymentServiceMessageTableDao) ServiceLocator.getInstance().
				getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();
	
		// A fresh, empty AuditingFields object is attached before createEntity.
		AuditingFields auditFields = new AuditingFields();
		paymentServiceMessage.setAuditFields(auditFields);
	
		paymentServiceMessage.setPaymentId(paymentId);
		paymentServiceMessage.setServiceStatusCd(SERVICE_STATUS_CD.Delete_Initiated.name());
		paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.Delete.name());
		paymentServiceMessage.setServiceTypeCd(SERVICE_TYPE_CD.Delete.name());
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
	
		// Response time comes from DateUtil and request time from the system clock, both taken at
		// insert time; response code "S" is written unconditionally, since the only caller is the
		// success path.
		paymentServiceMessage.setServiceResponseDttm(currentTimestamp);
		paymentServiceMessage.setServiceResponseCd("S");
		paymentServiceMessage.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		paymentServiceMessage.setServiceTransactionId(serviceTrxId);
	
		paymentServiceMessageTableDao.createEntity(paymentServiceMessage);
	
		logger.info("(-)SPAY Delete PSM createPaymentServiceMessageRecord()");
	
	}

	/**
	 * Logs the cause and records a NO_DATA failure with the cause's message, or NO_RESPONSE when
	 * the cause is null; it then always throws ControlledActivityException with the given code,
	 * message and cause.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		String message = "SpeedPay4DeletePaymentWSAdapterActity Failed.";
		logger.error(message, errorCause);
		
		//transactional logger for failure
	    try{
	    	transactionLogger.log(LEVEL.WARN , 
	    			FORMAT.STRING,FORMAT.STRING,
	   					SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY , IDENTIFIER_TYPE.PAYMENT_ID , getTransactionIdentifierValue(payment)  ,
	   					TRANSACTION_TYPE.RESPONSE , TRANSACTION_API.DELETE_PAYMENT ,TRANSACTION_VALUE.NO_DATA.toString() , STATUS.FAILURE , 
	   					(errorCause != null ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.name()));
	   	}catch(Throwable t){
	   		//no-op
	   	}
		
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	
	/**
	 * The timeout comes from the activity's TIMEOUT attribute, resolved by getAttributeValueSmart
	 * and returned as a string.
	 */
	protected String getTimeOut() throws PropertyException {
		return getAttributeValueSmart(TIMEOUT);
	}

	/**
	 * Prefers the paymentId field over the argument's id, so paymentId 42 gives "42" even when
	 * payment is null. When both are null, or any Throwable occurs, it returns an empty string, so
	 * the log calls always get a non-null identifier.
	 */
	private String getTransactionIdentifierValue(Payment payment ){
		 String transactionIdentifierValue = "";
		 try{
			if(paymentId != null){
			    transactionIdentifierValue = String.valueOf(paymentId);
			}else if(payment != null && payment.getPaymentId() != null){
				transactionIdentifierValue = payment.getPaymentId().toString();
			}
		 }catch(Throwable t){
		   		//no-op
		 }
		 return transactionIdentifierValue;
	}
	
	
}
