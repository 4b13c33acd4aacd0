/*
 * Voids a Speedpay payment as a workflow web-service adapter step and records the outcome on the
 * stored payment. openConnection points a SOAP 1.2 stub at either a configured URL or a
 * per-project site reference URL. getRequestData loads the payment named by the master request id,
 * and invoke picks credentials and calls voidPayment. handleAdapterSuccess or handleAdapterFailure
 * then turns the result into a payment status, workflow parameters and transaction log entries.
 * The methods share state through the fields payment, paymentId, paymentDao, vendorPaymentId and
 * creditAccount, so invoke and handleAdapterSuccess depend on an earlier call having loaded them.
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
import com.minozo.mdw.model.value.variable.DocumentReference;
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
 * This adapter activity is used to invoke Void Payment Service of Speedpay.
 */
public class SpeedPay4VoidPaymentWSAdapterActivity extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 1L;


	/**
	 * Plain diagnostic log for request and response details; the structured entries go to
	 * transactionLogger below.
	 */
	private static Log logger = LogFactory.getLog(SpeedPay4VoidPaymentWSAdapterActivity.class);

	/**
	 * Shared by all instances and writes JSON entries asynchronously. Every call to it in this
	 * class sits in a try that swallows Throwable, so a logging problem never changes the payment
	 * outcome.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPay4VoidPaymentWSAdapterActivity.class, FORMAT.JSON, MODE.ASYNC);
	
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	private final static String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	/**
	 * Read once when the class loads, so a changed keystore property takes effect only after a
	 * reload. openConnection copies both values into the JVM SSL system properties.
	 */
	private static final String trustKeyStore =MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	private static final String  TIMEOUT = "TIMEOUT";
	private static final String  speedpayPaymentPostResultHolder = null;

	/**
	 * Per-instance state filled by getRequestData, and also by openConnection or invoke when the
	 * site-ref switch is on. invoke, handleAdapterSuccess and the logging helpers read it later,
	 * and paymentId decides the identifier written to transaction logs.
	 */
	Payment payment = null;
	Long paymentId = null;
	String vendorPaymentId = null;
	String creditAccount = null;
	
	
	
	/**
	 * Set by whichever of openConnection, getRequestData or invoke does a lookup.
	 * handleAdapterSuccess calls merge on it without looking it up again, so it must already be
	 * set by then.
	 */
	private PaymentDao paymentDao = null;

	private final  ServiceLocator serviceLocator = ServiceLocator.getInstance();
	
	BigInteger voidPayRes = null; 
	
	/**
	 * Singleton cache of site references, keyed by a project code built from the billing
	 * application, customer type and input channel codes.
	 */
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
	
	/**
	 * Open the connection to the web service with the timeout
	 *                          from <code>getTimeOut</code>.
	 * @return	Object		A connection to the web service.  
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");

		SpaySiteRef spaySiteRef=null;
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		
		// System properties are process-wide, so these settings are visible to every other
		// component in the same JVM, not just this stub.
		System.setProperty( "java.protocol.handler.pkgs", "weblogic.net" );
		
		//set the trust store and its password
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore );
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");	

		try 
		{
			// The property URL is the default endpoint and is replaced below only when the
			// site-ref switch is on and a usable site URL is found. A malformed URL throws here
			// and ends in ConnectionException.
			String wsdlString = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.RetrieveWSURL");
			URL endPoint = new URL(wsdlString);

			//logic for reading speedpay url from site ref table
			String isSiteRefInfoReq =propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			// The switch is on only for "Y" in either letter case; null, empty or any other value
			// keeps the property URL.
			if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq))
			{
				paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The master request id must be a decimal number that fits a long. Otherwise the
				// NumberFormatException is caught below and reported as a connection failure.
				paymentId = Long.parseLong(getMasterRequestId());
				payment = paymentDao.getCompletePayment(paymentId);
				
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), payment.getCustomerTypeCd(), payment.getInputChannelCd()));
				// A missing site reference, or one whose site URL is "NA", leaves the property URL
				// in place.
				if(spaySiteRef!=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL()))
					{
					endPoint = new URL(spaySiteRef.getSiteURL());
					logger.info("reading url from site ref table "+ spaySiteRef.getSiteURL());
					}
				
			}
			
			SpeedpayExtendedServiceLocator serviceLocator= new SpeedpayExtendedServiceLocator();
			
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			// The locator returns the interface type, and the cast to the SOAP 1.2 stub class is
			// what gives access to setTimeout.
			speedpayExtendedServiceSoap12Stub = ((SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap);
			
			
			// Set the timeout
			  speedpayExtendedServiceSoap12Stub.setTimeout( Integer.valueOf( getTimeOut() ) );

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.info("openConnection(-)");
			// Any failure while building the connection sends this alarm code. It is then rethrown
			// as ConnectionException carrying only the original message.
			AlarmLogger.sendMessage("6034");
			throw new ConnectionException( e.getMessage() );
		}

		logger.info("openConnection(-)");
		return speedpayExtendedServiceSoap12Stub;
	}

	/**
	 * Load the payment of the master request.
	 * 
	 * @return      Object		The billing application account id.
	 */
	protected Object getRequestData() throws ControlledActivityException {

		try {
			 // Looks the DAO up again and overwrites paymentId and payment, so whatever
			 // openConnection loaded is replaced by a fresh read.
			 paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			 paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.getCompletePayment(paymentId);
			// Both values are passed unchanged to voidPayment in invoke, and creditAccount is also
			// the returned request data. If getCompletePayment returns null, the resulting
			// NullPointerException becomes a ControlledActivityException.
			vendorPaymentId = payment.getVendorPaymentId();
			creditAccount = payment.getBillingApplicationAccntId();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ControlledActivityException(e.getMessage());
		}
		return creditAccount;
	}

	/**
	 * Invoke the void payment web service, using the established connection.
	 * 
	 * @param	connection	Object		A connection to the service.
	 * @param	requestData	Object		The request data.
	 * @return	Object		The result holder.
	 */
	@Override
	public Object invoke( Object connection, Object requestData )
	                                    throws AdapterException, ConnectionException {
		
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		SpeedpayResultHolder resultHolder = null;
		String username =null,password=null;
		SpaySiteRef spaySiteRef=null;
		try {
			// The connection must be the stub returned by openConnection. requestData is not read,
			// because the call uses the fields loaded earlier.
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)connection;
			
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			
			// PPP billing uses its own property credentials and skips the site ref lookup. For
			// other billing, if the switch is on but the site ref is missing or its URL is "NA",
			// the property credentials go with the property URL.
			if(payment.getBillingApplicationCd()!=null && payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString()))
				{
				logger.info("inside invoke for PPP");			
				username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserNameForPPP");
				password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.PasswordForPPP");
				}
			else
				{
				//logic for reading speedpay authentication info from site ref table
				String isSiteRefInfoReq =propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
				if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq))
				{
					 // Reloads the payment on this path too, replacing the fields with a fresh
					 // read before the site reference is looked up.
					 paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					 paymentId = Long.parseLong(getMasterRequestId());
					payment = paymentDao.getCompletePayment(paymentId);
					
					spaySiteRef = siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(payment.getBillingApplicationCd(), payment.getCustomerTypeCd(), payment.getInputChannelCd()));
					// For non-PPP billing this is the same test openConnection applies. With
					// unchanged configuration, the credentials therefore come from the same source
					// as the endpoint chosen there.
					if(spaySiteRef!=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL()))
					{
					username = spaySiteRef.getSiteAuthUser();
					password = spaySiteRef.getSiteAuthPass();						
					}
					else
					{
					username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
					password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
					}
					
				}
				else
				{
				username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
				password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
				}
				
				}
			
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);

			// The holder starts with an empty SpeedpayResult. voidPayment writes the service
			// answer into resultHolder.value, which handleAdapterSuccess reads.
			resultHolder = new SpeedpayResultHolder(new SpeedpayResult());
			
			
			logger.info("---------SpeedPay Void Payment Service Request--------");
			logger.info("authenticationInformation.UserName:"+ authenticationInformation.getUsername());
			// The password is masked in the log; only the user name is written in clear.
			logger.info("authenticationInformation.Password:"+ "********");
			logger.info("PaymentID:"+String.valueOf(paymentId));
			logger.info("Customer Billing Account ID:"+creditAccount);
			logger.info("Customer Billing Account ID:"+vendorPaymentId);
			logger.info("------------------------------------------------");
			try {
				// transaction log of the request
			HashMap<String, String> invokeSpeedpayMap= new HashMap<String, String>();
			invokeSpeedpayMap.put("PaymentID", vendorPaymentId);
			invokeSpeedpayMap.put("CreditAccount", creditAccount);
			transactionLogger.log(LEVEL.DEBUG, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, 
					IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), 
					TRANSACTION_TYPE.REQUEST, TRANSACTION_API.VOID_PAYMENT, invokeSpeedpayMap, STATUS.SUCCESS, "");
			} catch(Throwable t) {}
		
			// Sends the vendor payment id and billing account id. A SOAP fault or timeout raises
			// an exception, which sends the alarm and is wrapped as AdapterException with code -1.
			speedpayExtendedServiceSoap12Stub.voidPayment( authenticationInformation, vendorPaymentId, creditAccount, resultHolder);
			return resultHolder;
		} catch (Exception e) {
			System.out.println("exception:====>"+e.getMessage());
			logger.info("openConnection(-)");
			AlarmLogger.sendMessage("6034");		
			throw new AdapterException(-1, e.getMessage(), e);
		}
	}

	/**
	 * Handle the response of a successful web service invocation.
	 * 
	 * @param	response	Object		The result holder of the service call.
	 * @throws  AdapterException
	 * @throws ControlledActivityException
	 */
	protected void handleAdapterSuccess( Object response )
	                              throws ControlledActivityException, AdapterException {
		
		SpeedpayResultHolder resultHolder = new SpeedpayResultHolder();
		resultHolder = (SpeedpayResultHolder)response;
		String serviceTrxId = null;
		Payment paymentRec = null;
		// Everything below needs a non-null holder value; otherwise control goes to the else
		// branch at the end.
		if(resultHolder!=null 
				&& resultHolder.value != null)
		{

		logger.info("------------SPEEDPAY VoidPayment Service Response-------------");
		logger.info("ReferenceId:"+resultHolder.value.getReferenceId());
		logger.info("ResponseCode:"+resultHolder.value.getResponseCode());
		logger.info("ResultValue:"+resultHolder.value.getResultValue());
		logger.info("-------------------------------------------------------");
		// Called only here, and only with a non-null value, so that helper's NO_DATA branch is not
		// reached from this path.
		transactionLogger(resultHolder);
		
		try {
			DocumentReference docRef = (DocumentReference) super
					.getParameterValue("RefundPaymentService_SubmitRefundReq");

			// A response code of 0 takes this branch. The payment is stored as Void_Error and
			// re-read, a Void_Initiated message row is written, and the workflow parameter is set
			// to Void_Error.
			if ( resultHolder.value!=null && resultHolder.value.getResponseCode()==0)
			{
				
				payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.name());
				
				// Stamped before merge, so the stored row shows the application user and the
				// current time.
				payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
				payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
				paymentDao.merge(payment);
				// Re-reading after merge gives createPaymentServiceMessageRecord the vendor
				// payment id as stored, rather than the in-memory copy.
				paymentRec = paymentDao.getCompletePayment(paymentId);
				
				createPaymentServiceMessageRecord(paymentId,paymentRec.getVendorPaymentId());
				
				super.setParameterValue("PaymentStatusForPostingNotes", EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.name());
				
			}
			else
			{
				if(	resultHolder.value!=null 
						&& resultHolder.value.getErrorText() !=null 
						)
					{
							// Builds a status reason of at most 20 characters from the response
							// code and the first 13 characters of the error text. Example: code
							// 1234 with "ABCDEFGHIJKLMNOP" gives "1234 ABCDEFGHIJKLM" (18
							// characters), kept whole. Code 1234567 gives 21 characters, cut to
							// "1234567 ABCDEFGHIJKL". A null error text leaves the status reason
							// as it was.
							String errorText = "";
							if(resultHolder.value.getErrorText().length() > 13)
								{
								errorText = resultHolder.value.getErrorText().substring(0, 13);
								}
							else
								{
								errorText = resultHolder.value.getErrorText();								
								}
							
							String rejectReason = resultHolder.value.getResponseCode() + " "  + errorText;
							if (rejectReason != null && rejectReason.length() > 20) {
								payment.setStatusReasonCd(rejectReason.substring(0, 20));
							} else {
								payment.setStatusReasonCd(rejectReason);
							}
					}
				
				// Any nonzero response code lands here. PPP billing is stored as Void_Error and
				// all other billing as Capture_Error, and the audit fields are stamped before
				// merge.
				if(payment.getBillingApplicationCd()!=null && payment.getBillingApplicationCd().equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString()))
				{
					payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.name());
					logger.info("inside handler adapter success for PPP");
				}
				else
				{
				payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());
				}
				payment.getAuditFields().setLastUpdatedBy("EPWF_APP");
				payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
				paymentDao.merge(payment);
				// The workflow parameter gets Capture_Error for both PPP and other billing,
				// whatever status was stored just above.
				super.setParameterValue("PaymentStatusForPostingNotes", EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error.name());

			}
		
		}  catch (Exception e) {
			// Any DAO, lookup or parameter failure in either branch surfaces as
			// ControlledActivityException carrying only the message.
			logger.error("Caught Exception in SpeedPayRefundPaymentWSAdapterActivity", e);
			throw new ControlledActivityException(e.getMessage());
		}
		}
		else
		{
			// No status, parameter or database change happens on this path; only a NO_RESPONSE
			// warning is logged.
			logger.info("NULL Response from SpeedPay Refund Service.");
			try {
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, 
						IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), 
						TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.name());
				} catch(Throwable t) {}
		}
	}
	
	

	/**
	 * This method is used for handling Failure.
	 * 
	 * @param errorCode		int.
	 * @param errorCause	Throwable
	 * @throws ControlledActivityException
	 */
	protected void handleAdapterFailure( int errorCode, Throwable errorCause )
								throws ControlledActivityException {

		// Always ends by throwing ControlledActivityException with the given error code and cause,
		// so this step fails after logging. The transaction log message is the cause's message, or
		// NO_RESPONSE when the cause is null.
		String message = "SpeedPayRefundPaymentWSAdapterActivity Failed.";
		logger.error( message, errorCause );
		try {
		transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, 
				IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), 
				TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, TRANSACTION_VALUE.NO_DATA.toString(), 
				STATUS.FAILURE, errorCause != null ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.name());
		} catch(Throwable t) {}

		throw new ControlledActivityException( errorCode, message, errorCause );
	}

	/**
	 * Get the declared attribute for the timeout.
	 * @throws PropertyException 
	 * 
	 * @return      String		The timeout value.
	 */
	protected String getTimeOut() throws PropertyException {

		// Returns the TIMEOUT attribute as text. openConnection parses it with Integer.valueOf, so
		// it must hold an integer.
		return getAttributeValueSmart( TIMEOUT );
	}
	/**
	 * Writes one Void_Initiated payment service message row for the payment, with response code
	 * "S", request and response times taken at call time, and the given vendor payment id as the
	 * service transaction id. The audit fields object is new and left empty.
	 */
	private static void createPaymentServiceMessageRecord(Long paymentId, String serviceTrxId)
			throws ServiceLocatorException, EPWFDAOException {
		logger.info("(+) createPaymentServiceMessageRecord()");

		// Looked up on every call because the method is static and cannot use the instance DAO
		// field.
		PaymentServiceMessageTableDao paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
				.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

		PaymentServiceMessageTable paymentServiceMessage = new PaymentServiceMessageTable();

		AuditingFields auditFields = new AuditingFields();
		paymentServiceMessage.setAuditFields(auditFields);
		paymentServiceMessage.setPaymentId(paymentId);

		paymentServiceMessage.setServiceStatusCd(SERVICE_STATUS_CD.Void_Initiated.name());
		paymentServiceMessage.setServiceActionCd(SERVICE_ACTION_TYPE.Void.name());
		paymentServiceMessage.setServiceTypeCd(SERVICE_TYPE_CD.Void.name());
		Timestamp currentTimestamp = DateUtil.getCurrentTimeStamp();
		paymentServiceMessage.setServiceResponseDttm(currentTimestamp);
		paymentServiceMessage.setServiceResponseCd("S");
		paymentServiceMessage.setServiceRequestDttm(new Timestamp(new Date().getTime()));
		paymentServiceMessage.setServiceTransactionId(serviceTrxId);

		paymentServiceMessageTableDao.createEntity(paymentServiceMessage);

		logger.info("(-) createPaymentServiceMessageRecord()");

	}
	

	/**
	 * Prefers the paymentId field over the argument's id and returns an empty string when neither
	 * is available. Example: paymentId 42 gives "42" even if payment is null. Any Throwable is
	 * swallowed, so log calls always get a value.
	 */
	private String getTransactionIdentifierValue(Payment payment) {
		String transactionIdentifierValue = "";
		try {
			if (null != paymentId) {
				transactionIdentifierValue = String.valueOf(paymentId);
			} else {
				if(payment !=null && payment.getPaymentId()!=null)
				{
				transactionIdentifierValue = payment.getPaymentId().toString();
				}
			}
		} catch (Throwable th) {
		}
		return transactionIdentifierValue;
	}
	
	/**
	 * Picks the level and status from the response. Non-empty error text logs a WARN failure with
	 * "code : text", for example "5 : Declined". Code 0 with no error text logs a DEBUG success.
	 * Any other code without error text logs a WARN failure with an empty message, and a null
	 * value logs WARN NO_DATA.
	 */
	private void transactionLogger(SpeedpayResultHolder resultHolder)
	{
		try {
			if (resultHolder.value != null ) {
				if (!MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LEVEL.WARN, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
							IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment),
							TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, resultHolder.value,
							STATUS.FAILURE, resultHolder.value.getResponseCode()+ " : " +resultHolder.value.getErrorText());
				}

				else if (resultHolder.value.getResponseCode() == 0 && MiscUtils.isStringNullOrEmpty(resultHolder.value.getErrorText())) {
					transactionLogger.log(LEVEL.DEBUG, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
							IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment),
							TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, resultHolder.value,
							STATUS.SUCCESS, "");

				}

				else {
					transactionLogger.log(LEVEL.WARN, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
							IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment),
							TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, resultHolder.value,
							STATUS.FAILURE, "");
				}
			} else {
				transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY,
						IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment),
						TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.VOID_PAYMENT, TRANSACTION_VALUE.NO_DATA.name(),
						STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.name());
			}

		}
		catch(Throwable th)
		{
			
		}
	}
	
}
