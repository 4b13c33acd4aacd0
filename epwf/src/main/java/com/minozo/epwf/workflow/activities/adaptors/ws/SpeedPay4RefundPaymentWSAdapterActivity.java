/*
 * Sends a refund for a stored payment to the payment provider's SOAP 1.2 web service and records
 * the outcome on that payment. openConnection builds the service stub and applies the configured
 * timeout. It points the stub at the activity's WSDL URL, or, when the isSiteRefInfoReq property
 * is Y, at a per-project URL from the cached site ref table. getRequestData loads the payment
 * whose id is the master request id and builds a refund record tied to the vendor id of the
 * associated payment's completed capture; invoke picks credentials by the same rule that chose the
 * URL and calls refundPayment. handleAdapterSuccess maps response code 0 to Settlement_Completed
 * and any other code to Denied or Capture_Error, merges the payment, and stores a success or
 * failure response document for the caller. The payment, paymentDao, paymentId and refundPayRes
 * fields carry state between these calls, so the later steps rely on the earlier ones having run
 * on the same instance.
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
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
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
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

//
//Speedpay WS adapter activity class
//
public class SpeedPay4RefundPaymentWSAdapterActivity extends MDWWebServiceAdapter {

	
	// Generated Serial Version UID
	private static final long serialVersionUID = 1L;

	// Logger instance
	private static Log logger = LogFactory.getLog(SpeedPay4RefundPaymentWSAdapterActivity.class);

	//Transaction logger instance
	private static final Logger < Object > transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPay4RefundPaymentWSAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/* 
	 * Property Manager instance used to read EPWF Properties.
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 * Property group name used for every property lookup in this class, both through MiscUtils and
	 * through the property manager.
	 */
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	
	//Reading the Key Store file and pass phrase from the EPWF Properties File.
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	/**
	 * Both trust store values are static, so they are read once when the class loads, not on each
	 * connection.
	 */
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
		
	/**
	 * Activity attribute name read by getTimeOut; its value must parse as an integer for
	 * openConnection to succeed.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	
	//Caching the SpeedPay Site Ref details for faster access
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
	
	//	Payment reference
	Payment payment = null;
	//	Payment id
	Long paymentId = null;
	//	Payment DAO reference 
	private PaymentDao paymentDao = null;

	//Service Locator Instance used for EJB lookups
	private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	
	/**
	 * Return value of refundPayment, kept by invoke so that handleAdapterSuccess can pass it to
	 * the ENJ response builders.
	 */
	BigInteger refundPayRes = null;
	/*
	 == 
	 == Speedpay web service connection
	 ==
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		// Every exit of this method logs the "(-)" marker, including the failure path in the catch
		// block.
		if (logger.isInfoEnabled())
			logger.info("openConnection(+)");

		// Stays null unless the site ref flag is on and the cache has an entry for the payment's
		// project code.
		SpaySiteRef spaySiteRef = null;
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		// The same stub object as the interface reference above, typed so that setTimeout can be
		// called on it.
		SpeedpayExtendedServiceSoap12Stub	speedpayExtendedServiceSoap12Stub = null;
		
		/*		
		 * Protocol handler and trust store settings for the SSL connection.
		 */
		System.setProperty("java.protocol.handler.pkgs","weblogic.net");
		// These are JVM-wide system properties, so they are set again on each call and apply to
		// every SSL connection in the process, not only this one.
		System.setProperty("javax.net.ssl.trustStore",trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword" , trustKeyStorePass ) ;
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
	
		/*
		 * Loading... with timeout if needed.
		 */
		try {
			// Default endpoint; it is replaced only by a site ref URL that is present and not
			// "NA".
			URL endPoint = new URL(super.getWsdlUrl());
			// A null, empty or non-"Y" value (case is ignored) skips the site ref lookup entirely.
			String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq)
					&& "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
				paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The master request id is parsed as the payment id; a non-numeric id throws here
				// and is turned into a ConnectionException below.
				paymentId = Long.parseLong(getMasterRequestId());
				payment = paymentDao.getCompletePayment(paymentId);
				// The project code is built from the billing application, customer type and input
				// channel, so payments sharing all three resolve to the same site ref.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), 
						payment.getCustomerTypeCd(), payment.getInputChannelCd()));
				if(spaySiteRef != null) {
					// "NA" (any case) marks a site ref with no URL of its own, so the WSDL URL is
					// kept.
					if(!"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
						endPoint = new URL(spaySiteRef.getSiteURL());
						logger.info("reading url from site ref table "+spaySiteRef.getSiteURL());
					}
				}
			}
			// This local locator shadows the EJB service locator field within the try block.
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			 speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) speedpayExtendedServiceSoap;
			 // getTimeOut returns a string, so a missing or non-numeric TIMEOUT attribute fails
			 // here with a NumberFormatException, which the catch below turns into a
			 // ConnectionException.
			 speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(getTimeOut()));
		} catch (Exception e) {
			// Any failure while building the stub raises the alarm and becomes a
			// ConnectionException that carries only the original message.
			e.printStackTrace();
			if (logger.isInfoEnabled())
				logger.info("openConnection(-)");
			
			// Same alarm code as the failure path in invoke.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException(e.getMessage());
		}
			
		if (logger.isInfoEnabled())
			logger.info("openConnection(-)");
		
		// Returned as the connection object that invoke later casts back to the stub type.
		return speedpayExtendedServiceSoap12Stub;
	}
 
	//
	//	Create data to be posted to the provider
	//

	@Override
	protected Object getRequestData() throws ControlledActivityException {

		// Builds the refund record from the stored payment and reloads payment, paymentDao and
		// paymentId on every call, so invoke and the handlers can read them afterwards. Any
		// failure, including a non-numeric master request id, becomes a
		// ControlledActivityException.
		PaymentRefundRecord refundRec = new PaymentRefundRecord();
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
		try {
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
			paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			DebitInformation debitInfo = new DebitInformation();
			// Only the exact code "ACH" is sent as ACH; null or any other method code, including a
			// lowercase "ach", is sent as a card payment.
			if (payment.getPaymentMethodCd() != null
					&& payment.getPaymentMethodCd().equals("ACH")) {
				debitInfo.setPaymentType(SpeedpayPaymentType.ACH);
			} else {
				debitInfo.setPaymentType(SpeedpayPaymentType.CC);
			}

			// The expiry date is a fixed date in 1900, not read from the payment, so every refund
			// sends the same value; the Calendar keeps the current time of day.
			Calendar c1 = Calendar.getInstance();
			int year = 1900;
			int month = 1;
			int date = 1;
			c1.set(year, month, date);
			debitInfo.setExpDate(c1);
			// The transaction type is always CHECKING, whichever payment type was chosen above.
			debitInfo.setTranstype(SpeedpayTranstype.CHECKING);
			debitInfo.setSkipCcOverAtm(false);

			refundRec.setDebitInformation(debitInfo);
			PaymentInformation payInfo = new PaymentInformation();
			// The scheduled date is the current moment, so the refund is requested for immediate
			// processing.
			payInfo.setScheduledPaymentDate(Calendar.getInstance());
			// The amount goes through a double and is rounded half up to two places; for example
			// an amount of 19.999 becomes 20.00, and 10.5 becomes 10.50.
			payInfo.setPaymentAmount(new BigDecimal(payment.getPaymentAmt()
					.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
			// No fee is charged on a refund, and INCLUDED marks the zero fee as part of the
			// amount.
			payInfo.setFeeAmount(new BigDecimal("0.0"));
			payInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
			refundRec.setPaymentInformation(payInfo);
			logger.info("Requested Payment id :"
					+ paymentId);
			// Looks up the associated (original) payment's service message with Capture_Completed
			// status and Capture type; its service transaction id is the vendor's id for the
			// payment being refunded.
			PaymentServiceMessageTable paymentServiceMessageRec = paymentServiceMessageTableDao
					.getPaymentSrvMsgByServiceTransactionId(
							payment.getAssociatedPaymentId(),
							EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name(),
							EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());

			// If no completed capture record or id is found, the original payment id is left unset
			// and the refund is still returned and sent.
			if (paymentServiceMessageRec != null
					&& paymentServiceMessageRec.getServiceTransactionId() != null) {
				refundRec.setOriginalPaymentId(paymentServiceMessageRec
						.getServiceTransactionId());
				logger.info("Vendor Payment id :-"
						+ paymentServiceMessageRec.getServiceTransactionId());
			}

			logger.info("Refund Payment id: -"
					+ refundRec.getOriginalPaymentId());
			return refundRec;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}
	}

	/**
	 * Chooses the credentials, logs the request with the password masked, and calls refundPayment.
	 * It reads the payment field before reloading it, so getRequestData (or openConnection with
	 * the site ref flag on) must have run first. Any failure raises the alarm and becomes an
	 * AdapterException with code -1.
	 */
	@Override
	public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException {
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		PaymentRefundRecord refundRec = null;
		SpeedpayPaymentPostResultHolder resultHolder = null;
		String username = null ;
		String password = null;
		SpaySiteRef spaySiteRef = null;
		try {
			//Type cast the connection and request objects to the respective types for this web service
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) connection;
			// The connection and request objects must be those built by openConnection and
			// getRequestData; other types fail the cast and go to the catch block.
			refundRec = (PaymentRefundRecord) requestData;
			
			/*
			 * Construct Authentication information with Username and Password.
			 */
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			//if payment is done for PPP billing application
			if(payment.getBillingApplicationCd() != null
					&& payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString())) {
				// PPP payments use their own credential properties and never consult the site ref
				// table.
				logger.info("inside invoke for PPP");
				username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
					"speedpay.UserNameForPPP");
				password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
					"speedpay.PasswordForPPP");
			} else {
				// Same flag and site ref lookup as openConnection, so the URL and the credentials
				// come from the same site ref. If the site ref is null or its URL is "NA",
				// the default credentials are used, matching the WSDL URL endpoint.
				String isSiteRefInfoReq = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
				// This repeats the flag check and site ref lookup from openConnection, so the
				// credentials come from the same row that chose the endpoint URL.
				if (!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq)
						&& "Y".equalsIgnoreCase(isSiteRefInfoReq)) {
					paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentId = Long.parseLong(getMasterRequestId());
					// Reloading here replaces the payment field with a fresh copy from the DAO.
					payment = paymentDao.getCompletePayment(paymentId);
					spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), 
							payment.getCustomerTypeCd(), payment.getInputChannelCd()));
					if(spaySiteRef != null) {
						if(!"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
							// Site ref credentials are used only when the row also supplied the
							// endpoint URL.
							username = spaySiteRef.getSiteAuthUser();
							password = spaySiteRef.getSiteAuthPass();
						} 
					}
					// This is the exact complement of the test above, so for a null row or an "NA"
					// URL the default credentials pair with the default WSDL endpoint.
					if(spaySiteRef == null || "NA".equalsIgnoreCase(spaySiteRef.getSiteURL())) {
						username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
							"speedpay.UserName");
						password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
							"speedpay.Password");
					}
				} else {
					// With the flag off, the endpoint is always the WSDL URL, so the default
					// credentials are always used.
					username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
						"speedpay.UserName");
					password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,
						"speedpay.Password");
				}
				}
						
			// A missing property leaves the username or password as whatever the property manager
			// returned, and it is sent as is.
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
			
			/*
			 * Create result holder, which will get all the result data.
			 */
			resultHolder = new SpeedpayPaymentPostResultHolder(new SpeedpayPaymentPostResult());
			/*
			 * Request logging, including all information about object in the request object.
			 */
			logger.info("---------SpeedPay Refund Service Request--------");			
			logger.info("authenticationInformation.UserName"	+ ":" + authenticationInformation.getUsername());
			// The password is never written to the log; only a mask is printed.
			logger.info("authenticationInformation.Password"	+ ":" + "****");
			logger.info("debitInformation.PaymentType" + ":" + refundRec.getDebitInformation().getPaymentType());
			logger.info("debitInformation.ExpDate" + ":" + refundRec.getDebitInformation().getExpDate());
			logger.info("debitInformation.TransType" + ":" + refundRec.getDebitInformation().getTranstype());
			logger.info("debitInformation.isSkipCcOverAtm" + ":" + refundRec.getDebitInformation().getSkipCcOverAtm());
			logger.info("PaymentInformation.ScdeduledPaymentDate" + ":" + refundRec.getPaymentInformation().getScheduledPaymentDate());
			logger.info("PaymentInformation.PaymentAmount" + ":" + refundRec.getPaymentInformation().getPaymentAmount());
			logger.info("PaymentInformation.FeeAmount" + ":" + refundRec.getPaymentInformation().getFeeAmount());
			logger.info("PaymentInformation.FeeChargeType" + ":" + refundRec.getPaymentInformation().getFeeChargeType());
			logger.info("OriginalPaymentId" + ":" + refundRec.getOriginalPaymentId());
			logger.info("------------------------------------------------");

			// Failures in the transaction logger are swallowed so that logging can never stop the
			// refund call.
			try {
				
				// The identifier is the payment id as text, or an empty string when no payment is
				// loaded.
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
						LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
						getTransactionIdentifierValue(payment),
						LoggerOptions.TRANSACTION_TYPE.REQUEST,
						LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
						refundRec,LoggerOptions.STATUS.SUCCESS,
						"");
			} catch (Throwable e) {
			}
			/*
			 * Invoke the service providing all the required information.
			 */
			int i = speedpayExtendedServiceSoap12Stub.refundPayment(
					authenticationInformation, refundRec, resultHolder);
			// Kept in a field because handleAdapterSuccess receives only the result holder, not
			// this return value.
			refundPayRes = java.math.BigInteger.valueOf(i);
			// The holder, now filled by the service call, is the response passed to
			// handleAdapterSuccess.
			return resultHolder;
		} catch (Exception e) {
			// This logs the openConnection exit marker, although the failure happened in invoke.
			if (logger.isInfoEnabled())
				logger.info("openConnection(-)");
			AlarmLogger.sendMessage("6034");
			// Code -1 marks every invoke failure, whatever the cause; the original exception is
			// kept as the cause.
			throw new AdapterException(-1, e.getMessage(), e);
		}
	} 
	
	/* 
	 * Handle success response from the web service.
	 */
	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		
		// Handles a completed call: logs the result, updates and merges the payment, sets
		// PaymentStatusForPostingNotes and the response document. Only a null holder or null
		// result skips all of this and is logged as a no-response failure. Any exception during
		// processing becomes a ControlledActivityException.
		SpeedpayPaymentPostResultHolder resultHolder = new SpeedpayPaymentPostResultHolder(new SpeedpayPaymentPostResult());
		resultHolder =  (SpeedpayPaymentPostResultHolder)response;
		RefundPaymentResponseDocument refundPaymentRespDoc = null;
		EnsRefundPaymentResponseDocument ensRefundPaymentRespDoc = null;
		RefundPaymentRequestWrapper refundReqtWrapper = null;
		/*
		 * We have response. Process response and keep it rolling.
		 */
		if(resultHolder != null && resultHolder.value != null){
			// All result fields are logged before processing, so the raw provider response is on
			// record even if the update below fails.
			logger.info("------------SPEEDPAY RefundService Response-------------");
			logger.info("ResultHolder is not null");
			logger.info("AchGuaranteeCode:" + resultHolder.value.getAchGuaranteeCode());
			logger.info("AuthCode:" + resultHolder.value.getAuthCode());
			logger.info("BankName:" + resultHolder.value.getBankName());
			logger.info("CheckNumber:" + resultHolder.value.getCheckNumber());
			logger.info("ErrorText:" + resultHolder.value.getErrorText());
			logger.info("FeeCheckNumber:" +	resultHolder.value.getFeeCheckNumber());
			logger.info("PaymentId:" + resultHolder.value.getPaymentId());
			logger.info("RecurringScheduleId:" + resultHolder.value.getRecurringScheduleId());
			logger.info("ReferenceId:" + resultHolder.value.getReferenceId());
			logger.info("ResponseCode:" + resultHolder.value.getResponseCode());
			logger.info("ResultValue:" + resultHolder.value.getResultValue());
			logger.info("-------------------------------------------------------");
			
			// Writes the structured response entry; this helper swallows its own failures.
			transactionLogger(resultHolder);
			try {

				//Get the document reference which contains the xml containing the refund request details.
				DocumentReference docRef = (DocumentReference) super.getParameterValue("RefundPaymentService_SubmitRefundReq");
				// A missing request document parameter throws here and fails the activity through
				// the catch below.
				logger.info("docRef "+docRef.toString());
				
				//If payment not initiated by ENJ then only create RefundPaymentRequestWrapper.  
				if(!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())){
					//Construct refund request wrapper from the generated code.
					refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument) super.getDocument(docRef));
					// The wrapper is built only for refunds not initiated by ENJ, and later uses
					// of it are guarded by the same test, so it is never read while null.
					logger.info("refundReqtWrapper "+refundReqtWrapper.toString());
				}
				//Refunded
				if(resultHolder.value != null && resultHolder.value.getResponseCode() == 0){
					//Updating the status of the payment based on response from the adapter call.
					payment.setStatusReasonCd("S:"+resultHolder.value.getPaymentId());
					// Response code 0 is the only success; the status reason records the
					// provider's payment id, for example "S:12345".
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
					// The merge happens before the response document is built, so the stored
					// status is updated even if building the response fails.
					paymentDao.merge(payment);
					/* 
					 * Set payment status in parameter value so that it can 
					 * be used to post payment settlement notes in db
					 */
					super.setParameterValue("PaymentStatusForPostingNotes", EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
					
					//If payment not initiated by ENJ then only create refundPaymentRespDoc. 
					
					if(!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())){
					//Construct a refund response with success status
						refundPaymentRespDoc = RefundPaymentHelper.constructSuccessRefundResponse(refundReqtWrapper.getEPWFHeaderInfo().getRequestId(), paymentId);
						//Set success response document in the parameter value so that it can be send to RefundPaymentService caller via RefundPaymentSubSvc.
						super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
					} else {
							//Construct a refund response with success status
							ensRefundPaymentRespDoc = RefundPaymentHelper.constructEnsSuccessRefundResponse(refundPayRes, resultHolder);
							//Set success response document in the parameter value so that it can be send to EnjPaymentUpdate caller via RefundPaymentSubSvc.
							super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(),ensRefundPaymentRespDoc);
						}
					
				}
				//not refunded
				else {
					//If speedpay returns error text other than null the transaction was considered failed.
					if(resultHolder.value != null && resultHolder.value.getErrorText() != null){
						
						// Any non-zero code with a null error text leaves the status reason
						// unchanged; only the status code is updated below.
						String errorText = "";
						// The error text is cut to 13 characters; for example "Invalid account
						// number" becomes "Invalid accou".
						if(resultHolder.value.getErrorText().length() > 13){
							errorText = resultHolder.value.getErrorText().substring(0,13);
						}else {
							errorText = resultHolder.value.getErrorText();
						}
						// The reject reason is the response code, a space and the trimmed text,
						// cut to 20 characters; with code 105 and the text above it is "105
						// Invalid accou", 17 characters, so it is stored whole.
						String rejectReason = resultHolder.value.getResponseCode()+" "+errorText;
						if(rejectReason != null && rejectReason.length() > 20){
							payment.setStatusReasonCd(rejectReason.substring(0, 20));
						}else{
							payment.setStatusReasonCd(rejectReason);
						}
					}
					//if payment is done for PPP billing application
                 	if(payment.getBillingApplicationCd() != null 
                 			&& payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString())){
                 		// A failed refund for a PPP payment is marked Denied; every other billing
                 		// application gets Capture_Error.
                 		payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.name());
                 		logger.info("inside handler adapter success for PPP");
				} else {
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());
				}
					payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
					payment.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
					// The failure status is merged before the response document is built, as in
					// the success path.
					paymentDao.merge(payment);
					
					/* 
					 * Set payment status in parameter value so that it can 
					 * be used to post payment settlement notes in db
					 */
					super.setParameterValue("PaymentStatusForPostingNotes", payment.getPaymentStatusCd());
					
					//If payment not initiated by ENJ then only create refundPaymentRespDoc.
					
					if(!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())){
						//Construct a refund response with failure status
						refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(String.valueOf(resultHolder.value.getResponseCode()),"The pmt has not been refunded."+resultHolder.value.getErrorText(), refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
						//Set failure response document in the parameter value so that it can be send to RefundPaymentService caller via RefundPaymentSubSvc.
						super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
					}else {
						//Construct a refund response with failure status
						ensRefundPaymentRespDoc = RefundPaymentHelper.constructEnsFailureRefundResponse(refundPayRes, resultHolder);
						//Set failure response document in the parameter value so that it can be send to EnjPaymentUpdate caller via RefundPaymentSubSvc.
						super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(),ensRefundPaymentRespDoc);
						}
				}
			
				
				
			} catch (Exception e) {
				// Wrapping drops the original exception as the cause; only its message reaches the
				// workflow, while the full trace is logged here.
				logger.error("Caught Exception in SpeedPay4RefundPaymentWSAdapterActivity", e);
				throw new ControlledActivityException(e.getMessage());
			}
		} else { //Adapter Success but No response
			// With no response, the payment is neither updated nor merged and no status or
			// response document parameter is set.
			logger.info("NULL Response from SpeedPay Refund Service.");
			try {
			transactionLogger.log(LoggerOptions.LEVEL.WARN,
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.FORMAT.STRING,
					LoggerOptions.SYSTEM.EPWF.toString(),
					LoggerOptions.SYSTEM.SPEEDPAY,
					LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
					getTransactionIdentifierValue(payment),
					LoggerOptions.TRANSACTION_TYPE.RESPONSE,
					LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
					LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),
					LoggerOptions.STATUS.FAILURE,
					LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			} catch (Throwable e) {
			}
		}
	}
	
	/* 
	 * Handle failure response from the web service.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException{
		
		
		// Logs the failure and writes a transaction log entry with the cause's message, or
		// NO_RESPONSE when there is no cause. It then always throws, so a failed call never ends
		// the activity normally.
		String message = "SpeedPay4RefundPaymentWSAdapterActivity Failed.";
		logger.error(message, errorCause);
		try {
		transactionLogger.log(LoggerOptions.LEVEL.WARN,
				LoggerOptions.FORMAT.STRING,
				LoggerOptions.FORMAT.STRING,
				LoggerOptions.SYSTEM.EPWF.toString(),
				LoggerOptions.SYSTEM.SPEEDPAY,
				LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
				getTransactionIdentifierValue(payment),
				LoggerOptions.TRANSACTION_TYPE.RESPONSE,
				LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
				LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
				LoggerOptions.STATUS.FAILURE,
				(errorCause!=null) ? errorCause.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
		} catch (Throwable e) {
		}
		// The original error code and cause are kept, so the workflow sees why the call failed.
		throw new ControlledActivityException(errorCode, message, errorCause);
	}
	
	
	/*
	 * Get timeout value from the activity configuration.
	 */
	
	protected String getTimeOut() throws PropertyException {
		// The attribute may be a plain value or an expression; getAttributeValueSmart resolves it,
		// and the result is parsed to an int by openConnection.
		return getAttributeValueSmart(TIMEOUT);
	}
	
	/**
	 * Chooses the level and status of the response log entry. Non-empty error text is a WARN
	 * failure carrying "code : text"; code 0 with empty text is a DEBUG success; any other code
	 * with empty text is a WARN failure with no message. A null holder or result is a NO_DATA
	 * failure. All exceptions are swallowed.
	 */
	private void transactionLogger(
			SpeedpayPaymentPostResultHolder resultHolder) {
		try {
			if (resultHolder != null && resultHolder.value != null){
				// Error text is checked before the response code, so a code of 0 that comes with
				// error text is still logged as a failure.
				if(!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
							resultHolder.value,LoggerOptions.STATUS.FAILURE,
							resultHolder.value.getResponseCode()+" : "+resultHolder.value.getErrorText());
				} else if(resultHolder.value.getResponseCode() == 0 
						&& MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText()))	{
					// The response object itself is logged in object format, so every result field
					// is captured.
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
							resultHolder.value,
							LoggerOptions.STATUS.SUCCESS,
							"");
				}else{
					// Reached only for a non-zero code with empty error text.
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.FORMAT.OBJECT,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
							resultHolder.value,
							LoggerOptions.STATUS.FAILURE,"");
				}
			}
			else {
					// Handles the same null case that handleAdapterSuccess already logs, so that
					// case is not reached from there.
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.FORMAT.STRING,
							LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY,
							LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID,
							getTransactionIdentifierValue(payment),
							LoggerOptions.TRANSACTION_TYPE.RESPONSE,
							LoggerOptions.TRANSACTION_API.REFUND_PAYMENT,
							LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),
							LoggerOptions.STATUS.FAILURE,LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
			
		} catch (Throwable e) {
		}
	}

	/**
	 * Gives the payment id as text for log entries. It returns an empty string when the payment or
	 * its id is null, or when reading it throws, so logging never fails on a missing payment.
	 */
	private String getTransactionIdentifierValue(Payment payment) {
		String transactionIdentifierValue = "";
		try {
			if (payment != null && payment.getPaymentId() != null) {
				transactionIdentifierValue = payment.getPaymentId().toString();
			}
		} catch (Exception e1) {
		}
		return transactionIdentifierValue;
	}

}
