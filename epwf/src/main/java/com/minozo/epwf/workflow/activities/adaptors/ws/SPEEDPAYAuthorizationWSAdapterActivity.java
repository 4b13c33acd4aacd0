/*
 * Authorizes a stored payment by posting it to a remote payment web service through a generated
 * SOAP 1.2 stub, as one adapter activity in a workflow. getRequestData loads the payment named by
 * the master request id into the payment and paymentId fields. openConnection derives a project
 * code from that payment, finds the matching site reference in a cache and binds the stub to its
 * URL with a configured timeout. invoke derives the same project code to get the site credentials,
 * builds the insert record from the payment, calls insertPayment and returns the filled result
 * holder. handleAdapterSuccess stores the returned result as a workflow variable, and
 * handleAdapterFailure stores a Denied document and marks the payment status; since openConnection
 * reads the payment field and handleAdapterFailure reads paymentDao and paymentId, getRequestData
 * has to run before them.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.CustomPaymentInformation;
import com.centurylink.speedpay.CustomerInformation;
import com.centurylink.speedpay.DebitInformation;
import com.centurylink.speedpay.PaymentInformation;
import com.centurylink.speedpay.PaymentInsertRecord;
import com.centurylink.speedpay.PaymentProcessingDirections;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.SpeedpayFeeChargeType;
import com.centurylink.speedpay.SpeedpayPaymentPostResult;
import com.centurylink.speedpay.SpeedpayPaymentType;
import com.centurylink.speedpay.SpeedpayTranstype;
import com.centurylink.speedpay.Split;
import com.centurylink.speedpay.holders.SpeedpayPaymentPostResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Holds the payment being processed in instance fields that getRequestData fills and later stages
 * read; the loggers and trust store settings are static and shared across instances.
 */
public class SPEEDPAYAuthorizationWSAdapterActivity extends MDWWebServiceAdapter  {
	
    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(SPEEDPAYAuthorizationWSAdapterActivity.class);
    /**
     * Structured transaction logger writing JSON asynchronously; each call on it in this class
     * sits inside a catch of Throwable, so a logging failure is swallowed and never changes which
     * path the activity takes.
     */
    private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SPEEDPAYAuthorizationWSAdapterActivity.class, FORMAT.JSON, MODE.ASYNC);
    private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
    private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
    private static final String EPWF_SPEEDPAY_ADAPTERS="EPWF.SpeedpayAdapters";
    /**
     * Read once when the class loads, from the EPWF.SpeedpayAdapters property group;
     * openConnection copies this value and the pass phrase below into the JVM trust store system
     * properties.
     */
    private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
    private static final String TIMEOUT="TIMEOUT";
    /**
     * Looked up in getRequestData and used again by the fee update in buildPaymentInsertRecord and
     * the status update in handleAdapterFailure; it stays null if getRequestData has not run.
     */
    private PaymentDao paymentDao = null;
    /**
     * Set by getRequestData; openConnection, handleAdapterSuccess and the transaction identifier
     * read it, while invoke works on the payment passed in as requestData.
     */
    Payment payment=null;
    /**
     * Parsed from the master request id; getTransactionIdentifierValue prefers it over the id on
     * the payment object.
     */
    Long paymentId = null;
    
    /**
     * Used only for the DAO lookup in getRequestData; openConnection declares a local of the same
     * name for the stub locator, which hides this field there.
     */
    private final ServiceLocator serviceLocator = ServiceLocator.getInstance();
    
    /**
     * Loads the payment named by the master request id. Later stages read the payment and
     * paymentId fields set here. On a lookup failure a log line is written and a
     * ControlledActivityException is thrown.
     */
    public Object getRequestData() throws ControlledActivityException { 
    	logger.info("getRequestData()(+)");
    	try {
			// Looks the DAO up by its interface name; a lookup failure arrives as
			// ServiceLocatorException and is rethrown below as ControlledActivityException.
			paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The master request id must be plain decimal text, such as "12345" giving 12345L; a
			// non-numeric id throws NumberFormatException, which neither catch below handles, so
			// it leaves this method unchecked.
			paymentId=Long.parseLong(getMasterRequestId());
			logger.info("paymentId: "+paymentId);
			payment = paymentDao.getCompletePayment(paymentId);
		}  catch (ServiceLocatorException e) {
			logger.info("Failed to initialise serviceLocator: ServiceLocatorException ");
			throw new ControlledActivityException("Failed to initialise serviceLocator", e);
		} catch (EPWFDAOException e) {
			logger.info("EPWFDAOException");
			// The id can be included because paymentId was already parsed before the DAO call that
			// failed.
			throw new ControlledActivityException("Failed to load payment " + paymentId, e);
		}
		// The loaded payment is both returned and kept in the payment field.
		return payment;
    }
		
	@Override
	protected Object openConnection() throws ConnectionException {
		logger.info("openConnection(+)");
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub=null;
		// These are JVM-wide system properties, set again on every connection, so they apply to
		// the whole JVM and not only to this stub.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		SpaySiteRef spaySiteRef=null;
		String wsdlString=null;
		try {
			// Any billing code starting with CRIS collapses to plain CRIS, then customer type and
			// input channel are appended with underscores: billing "CRIS-W", type "RES" and
			// channel "WEB" give "CRIS_RES_WEB", while billing "ENS" gives "ENS_RES_WEB". invoke
			// repeats this rule, and both must stay identical so the endpoint and the credentials
			// come from the same site reference.
			StringBuffer projectCode = new StringBuffer("");
			if(payment.getBillingApplicationCd().startsWith("CRIS")){
				projectCode.append("CRIS");
			}
			else {
				projectCode.append(payment.getBillingApplicationCd());	
			} 
			projectCode.append("_").append(payment.getCustomerTypeCd()).append("_").append(payment.getInputChannelCd());
			// A missing site reference throws a plain Exception, which the last catch turns into
			// ConnectionException, so no stub is created for an unknown project code.
			spaySiteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
			if(spaySiteRef != null){
				logger.info("SiteId:"+spaySiteRef.getSiteId()+" is found for the ProjectCode:"+projectCode);
				wsdlString = spaySiteRef.getSiteURL();
			} 
			else{
				logger.error("Site Ref data is NOT found for the ProjectCode:"+projectCode);
				throw new Exception("Site Ref data is NOT found for the ProjectCode:"+projectCode);
			}
			
			// The site URL from the cache is used as the service endpoint; a value that is not a
			// valid absolute URL throws MalformedURLException.
			URL endPoint = new URL(wsdlString);
			SpeedpayExtendedServiceLocator serviceLocator=new SpeedpayExtendedServiceLocator();
			// The locator returns the interface type; the cast to the SOAP 1.2 stub class is what
			// gives access to setTimeout.
			SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			// getTimeOut returns the TIMEOUT attribute as text and Integer.valueOf parses it; a
			// null or non-numeric value throws, and the catches below turn that into
			// ConnectionException.
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) speedpayExtendedServiceSoap;
			// set the timeout for calls to the Web Service
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(getTimeOut()));
		}
		catch (ConnectionException e) {
			logger.info("ConnectionException:");
			// Raises alarm 6034 and rethrows the exception unchanged.
			AlarmLogger.sendMessage("6034");
			throw e;
		}
		catch (PropertyException e) {
			logger.info("Failed to retrieve String property.wsdlString");
			// Each of these catches rethrows as ConnectionException with code -1 and an empty
			// message, keeping the original as its cause, so the reason is found only in the cause
			// and in the log line above it.
			throw new ConnectionException(-1,"",e);
		}
		catch (MalformedURLException e) {
			logger.info("Invalid URL");
			throw new ConnectionException(-1,"",e);
		}
		catch(ServiceException e){
			logger.info("Failed to retrieve SpeedpayExtendedServiceSoap ");
			throw new ConnectionException(-1,"",e);
		}
		catch (Exception e) {
			logger.info("Exception occured while getting Connection with SpeedpayExtendedServiceSoap ");
			throw new ConnectionException(-1,"",e);
		}
		logger.info("openConnection(-)");
		return speedpayExtendedServiceSoap12Stub;
	}
	
	@Override
	public Object invoke(Object connection, Object requestData)throws AdapterException, ConnectionException {
		logger.info("invoke(+)");
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		SpaySiteRef spaySiteRef=null;
		// The result object goes into a JAX-RPC holder because insertPayment returns its result
		// through that in-out parameter rather than as a return value; the holder, not the bare
		// result, is what this method returns and what handleAdapterSuccess casts its response
		// back to.
		SpeedpayPaymentPostResult speedpayPaymentPostResult = new SpeedpayPaymentPostResult();
		SpeedpayPaymentPostResultHolder speedpayPaymentPostResultHolder= new SpeedpayPaymentPostResultHolder();
		try{
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)connection;
			speedpayPaymentPostResultHolder.value = speedpayPaymentPostResult;
			// This method reads the payment from requestData, not from the payment field that
			// openConnection used.
			Payment payment = (Payment) requestData;
			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			
			// Same project-code rule as openConnection, repeated so the credentials come from the
			// same site reference whose URL the connection was bound to.
			StringBuffer projectCode = new StringBuffer("");
			if(payment.getBillingApplicationCd().startsWith("CRIS")){
				projectCode.append("CRIS");
			}
			else {
				projectCode.append(payment.getBillingApplicationCd());	
			} 
			projectCode.append("_").append(payment.getCustomerTypeCd()).append("_").append(payment.getInputChannelCd());
			spaySiteRef = siteRefCache.getSiteRefForProjectCode(projectCode.toString());
			if(spaySiteRef != null){
				logger.info("SiteId:"+spaySiteRef.getSiteId()+" is found for the ProjectCode:"+projectCode);
				// The site reference supplies the user name and password passed with the insert
				// call.
				authenticationInformation.setUsername(spaySiteRef.getSiteAuthUser());
				authenticationInformation.setPassword(spaySiteRef.getSiteAuthPass());
			}
			else{
				logger.error("Site Ref data is NOT found for the ProjectCode:"+projectCode);
				throw new Exception("Site Ref data is NOT found for the ProjectCode:"+projectCode);
			}
			
			// Building the record can throw from the fee calculation, the debit mapping or
			// property lookups; each of those reaches the generic catch below and becomes
			// AdapterException, so the service is not called.
			PaymentInsertRecord paymentInsertRec = buildPaymentInsertRecord(payment, spaySiteRef);
			logger.info("buildPaymentInsertRecord Success....");
			// transaction logging
			try {			
				// Logs the full request object at DEBUG before the call, keyed by the identifier
				// from getTransactionIdentifierValue.
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.REQUEST, TRANSACTION_API.INSERT_PAYMENT, paymentInsertRec, STATUS.SUCCESS, "");
			} catch(Throwable t) {}	
			// end of transaction logging
			speedpayExtendedServiceSoap12Stub.insertPayment(authenticationInformation, paymentInsertRec, speedpayPaymentPostResultHolder);
			// Reached whenever insertPayment returns without throwing; an error code in the result
			// still counts as success here and is only logged and passed on by
			// handleAdapterSuccess.
			logger.info("invoke Success....");
		}
		catch (ConnectionException e) {
			logger.error("Connection Exception occured to connect to Speedpay",e);
			// Same alarm code as openConnection, then the connection failure is rethrown
			// unchanged.
			AlarmLogger.sendMessage("6034");
			throw e;
		}		
		catch (Exception e) {
			logger.error("Exception occured while preparing the request for or invoking Speedpay",e);
			// Any other failure, including the missing site reference above, is wrapped as
			// AdapterException with code -1 and an empty message.
			throw new AdapterException(-1,"",e);
		}
		logger.info("invoke(-)");
	    return speedpayPaymentPostResultHolder;
	}
	
	/**
	 * Logs every field of the returned result, records it in the transaction log and stores the
	 * bare result object, not the holder, in the workflow variable
	 * AuthorizePaymentSubProcess_RecordObj. Any exception on the way is rethrown as
	 * ControlledActivityException carrying only its message text.
	 */
	protected void handleAdapterSuccess(Object response)throws ControlledActivityException, AdapterException {
		logger.info("handleAdapterSuccess(Object response)+++");
		try{
			// Reads the id from the payment field, so getRequestData must have run; a null field
			// throws here and ends in the catch at the bottom.
			String ePwfPaymentId=payment.getPaymentId().toString();
			SpeedpayPaymentPostResultHolder speedpayPaymentPostResultHolder=(SpeedpayPaymentPostResultHolder)response;
			// The result fields are read without null checks, so a null result throws at the first
			// log line and is rethrown as ControlledActivityException.
			SpeedpayPaymentPostResult paymentRecord = speedpayPaymentPostResultHolder.value;
			logger.info("------------SPEEDPAY insertPayment Service Response-------------");
			logger.info("PaymentId:  "+paymentRecord.getPaymentId());
			logger.info("ReferenceId:  "+paymentRecord.getReferenceId());
			logger.info("ResponseCode:  "+paymentRecord.getResponseCode());
			logger.info("ResultValue:  "+paymentRecord.getResultValue());
			logger.info("ErrorText:  "+paymentRecord.getErrorText());
			logger.info("BankName:  "+paymentRecord.getBankName());
			logger.info("AuthCode:  "+paymentRecord.getAuthCode());
			logger.info("AchGuarantee:  "+paymentRecord.getAchGuaranteeCode());
			logger.info("CheckNumber:  "+paymentRecord.getCheckNumber());
			logger.info("FeeCheckNumber:  "+paymentRecord.getFeeCheckNumber());
			logger.info("------------SPEEDPAY insertPayment Service Response-------------");
			
			// beginning of transaction logging
			try {
			// The non-null case hands the success or failure classification to the private
			// transactionLogger method.
			if(speedpayPaymentPostResultHolder != null) {
				transactionLogger(speedpayPaymentPostResultHolder);
			}
			else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.name());
			}
		    } catch(Throwable t) {}
	     	// end of transaction logging
			
			super.setParameterValueAsDocument("AuthorizePaymentSubProcess_RecordObj", Object.class.getName(), paymentRecord);
			logger.info("AuthorizePaymentSubProcess_RecordObj set....");
		}
		catch(Exception e){
			logger.error("Caught Exception in  handleAdapterSuccess() of SPEEDPAYAuthorizationWSAdapterActivity",e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("handleAdapterSuccess(Object response)---");
	}
	
	/**
	 * Stores a Denied response with error 10002 in AuthorizePaymentSubProcess_SubSvcData. It then
	 * marks the payment Session_Error for AUTHORIZE_PAYMENT.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
    	try{
    		// The document below is the same for any errorCode; only errorCause changes what is
    		// written, and only in the transaction log message.
    		logger.info("No Response from SPEEDPAY/Connection timeout");
    	    AuthorizePaymentSubServiceDataDocument  authPmtSubSvcDataDocument  = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
    	    AuthorizePaymentSubServiceData   authPmtSubSvcData  = AuthorizePaymentSubServiceData.Factory.newInstance();
    	    authPmtSubSvcData.setAuthorizePaymentResponse(PAYMENT_STATUS.Denied.name());
    	    ErrorList errorList = authPmtSubSvcData.addNewErrorList();
    	    errorList.setErrorCode("10002");
    	    errorList.setErrorMessage("Received an Error/Timeout while calling SPEEDPAY, the order was not processed.");   
    	    authPmtSubSvcDataDocument.setAuthorizePaymentSubServiceData(authPmtSubSvcData);   	    
    	    //beginning of transaction logging
    	    try {
    	    	// The log message is the cause's own message when a cause is given, otherwise the
    	    	// NO_RESPONSE name.
    	    	transactionLogger.log(LoggerOptions.LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, TRANSACTION_VALUE.NO_DATA, STATUS.FAILURE,  (errorCause != null ? errorCause.getMessage() : STATUS_MESSAGE.NO_RESPONSE.name()));
    	    } catch(Throwable t) {}
    	    //end of transaction logging
    	    super.setParameterValueAsDocument("AuthorizePaymentSubProcess_SubSvcData", XmlObject.class.getName(), authPmtSubSvcDataDocument);
    		// The status update runs after the Denied document is stored. If it throws
    		// EPWFDAOException, the error is only logged and the SubSvcData variable stays set.
    		paymentDao.updatePaymentStatus(paymentId, PAYMENT_STATUS.Session_Error.toString(), "AUTHORIZE_PAYMENT");
    	}
    	catch(ControlledActivityException e){
    		logger.fatal(e.getMessage(), e);
    		// A failure to store the document is logged as fatal and rethrown wrapped, and in that
    		// case the status update is never reached.
    		throw new ControlledActivityException("Exception caught in IBMCardACHAuthorizationWSAdapter - handleAdapterFailure, while updating payment status ", e);
    	}catch (EPWFDAOException e) {
    		logger.error(e.getMessage(), e);
		}
    }
	    
    /**
     * Returns the TIMEOUT attribute of this activity as text; openConnection parses it with
     * Integer.valueOf, so it must hold a whole number.
     */
    protected String getTimeOut()throws PropertyException{
		logger.info("getTimeOut +++");
		return getAttributeValueSmart(TIMEOUT);
		
	}
	
	/**
	 * Assembles the insert record in a fixed order: customer, debit and custom fields first, then
	 * the fee and amounts, then the processing directions and splits. Because debit information is
	 * built before the fee, an unknown payment method fails before any fee is calculated or saved.
	 */
	PaymentInsertRecord buildPaymentInsertRecord (Payment payment, SpaySiteRef siteRef) throws ParseException, PropertyException {
		logger.info("buildPaymentInsertRecord()+++");
		PaymentInsertRecord pmtInsertRec = null;
			
	    pmtInsertRec = new PaymentInsertRecord();
	
		CustomerInformation customerInformation = getCustomerInformation(payment);
		pmtInsertRec.setCustomerInformation(customerInformation);
		
		DebitInformation debitInfo = getDebitInformation(payment);
		pmtInsertRec.setDebitInformation(debitInfo);
		
		CustomPaymentInformation[] custPmtInfoArray = getCustomerPaymentInformationArray(payment);
		pmtInsertRec.setCustomPaymentInformation(custPmtInfoArray);
		
		BigDecimal convFee = new BigDecimal(0);
		boolean overrideConvFeeRuleFromDB = false;

		PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
		// The override applies only when a rule keyed by input channel, source application and the
		// name OverrideConvFee exists and its applied indicator is Y in either case, so "y" also
		// counts.
		String key = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(), "OverrideConvFee");
		if(key!=null && paymentProcessRuleRefCache.getPaymentProcRule(key)!=null ){
			PaymentProcessRuleRef paymentProcessRuleRef=paymentProcessRuleRefCache.getPaymentProcRule(key);
			if(paymentProcessRuleRef!=null && "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())){
				overrideConvFeeRuleFromDB =true;
			}
		}

		// A non-empty payment verification reference always turns the override off, even when the
		// rule says Y, so such payments keep the fee already stored on them.
		if(!MiscUtils.isStringNullOrEmpty(payment.getPaymentVerificationRefVal())){
			overrideConvFeeRuleFromDB =false;
			logger.info("Conv Fee is NOT being updated as it is Multi Payment flow ");
		}

       // If the fee calculation throws, no request is built. If only the lookup or merge
       // throws, the calculated fee is sent but not saved on the payment record, in the database
       // or in memory.
       if(overrideConvFeeRuleFromDB) {
    	   logger.info("OverrideConvFee is Y and getting Conv Fee from DB");
   		// Reset to null so the catch can tell whether the calculation itself failed, leaving
   		// convFee null, or only the later database update failed.
   		convFee = null;
   		try {
   	 		// The calculation is keyed by account, billing application, channel, source, customer
   	 		// type, payment type and method, with the literal 1 and null for the remaining
   	 		// arguments.
   	 		convFee = ConvinienceFeeUtil.calcConvenienceFeeForPaymentMethod(null,
   	  				 payment.getBillingApplicationAccntId(), 
   	 				 payment.getBillingApplicationCd(), 
   	  				 payment.getInputChannelCd(),
   	  				 payment.getSourceApplicationCd(), 
   					 payment.getCustomerTypeCd(), 
   					 1, 
   					 null, 
                     null, 
                     null,
                     payment.getPaymentTypeCd(), 
                     payment.getPaymentMethodCd());
   	 		// store the recalculated conv fee on the payment record in the DB
   	 		Payment paymentRec = paymentDao.findEntityById(payment.getPaymentId());
   			// The fee is converted to double for the entity and merged, then copied onto the
   			// in-memory payment only after the merge succeeds.
   			paymentRec.setConvenienceFeeAmt(MiscUtils.bigDecimalToDouble(convFee));
   			paymentDao.merge(paymentRec);
   			logger.info("Conv Fee is updated in Payment record");
			payment.setConvenienceFeeAmt(MiscUtils.bigDecimalToDouble(convFee));
   		} catch (Exception e) {
   			logger.error("Exception occured while calculating Conv Fee", e);
   			if (convFee == null) {
   				throw new IllegalStateException("Conv Fee could not be calculated", e);
   			}
   		}
   	 logger.info("ConvFee is set as:"+convFee);
       }
       else {
    	   logger.info("OverrideConvFee is NOT set and setting Conv Fee from Payment record");
   		   // Going through String.valueOf keeps the decimal text of the double, so a stored 1.1
   		   // becomes BigDecimal 1.1 rather than the long binary expansion new BigDecimal(double)
   		   // would give; the payment amount below is converted the same way.
   		   convFee=new BigDecimal((String.valueOf(payment.getConvenienceFeeAmt())));
   		   logger.info("ConvFee is set as:"+convFee);
       }
       
		PaymentInformation paymentInfo = new PaymentInformation();
		paymentInfo.setFeeAmount(convFee);
		paymentInfo.setFeeChargeType(SpeedpayFeeChargeType.INCLUDED);
		paymentInfo.setPaymentAmount(new BigDecimal(String.valueOf(payment.getPaymentAmt())));
		// Collector id and group come from the site reference, so they vary with the project code.
		paymentInfo.setCollectorId(siteRef.getSiteCollectorId());
		paymentInfo.setCollectorGroup(siteRef.getSiteCollectorGroup());
				
		logger.info("PaymentProcDt: "+payment.getPaymentProcDt());
		
		   // The scheduled date is always the current time when the record is built; the payment
		   // processing date is only logged above and not sent.
		   Calendar calendar = Calendar.getInstance();
		   logger.info("Calender:"+calendar);
		   paymentInfo.setScheduledPaymentDate(calendar);
		
		pmtInsertRec.setPaymentInformation(paymentInfo);
		logger.info("Payment Info 1--> "+paymentInfo.getScheduledPaymentDate());
		
		PaymentProcessingDirections pmtProcessingDirection = getPmtProcessDirection(payment, siteRef);
		pmtInsertRec.setPaymentProcessingDirections(pmtProcessingDirection);
		
		// Sends a splits array of length one whose single element is left unset.
		Split[] splits = new Split[1];
		pmtInsertRec.setSplits(splits);
			
		logger.info("buildPaymentInsertRecord()---");
		return pmtInsertRec;
	}
	
	/**
	 * Copies site id, instance id and payee code from the site reference and reads terminal type
	 * and entry batch number from the SpeedpayInsertPaymentParams property group; a
	 * PropertyException there reaches invoke and becomes AdapterException. The reference id is the
	 * internal payment id, the same value sent as EPWF_PAYMENT_ID in the custom fields.
	 */
	PaymentProcessingDirections getPmtProcessDirection(Payment payment, SpaySiteRef siteRef) throws PropertyException{
		logger.info("(+)getPmtProcessDirection()");
		PaymentProcessingDirections pmtProcessingDirection =  new PaymentProcessingDirections();
		pmtProcessingDirection.setCreditSiteId(siteRef.getSiteId());
		pmtProcessingDirection.setCreditInstId(siteRef.getSiteInstanceId());
		pmtProcessingDirection.setPayeecode(siteRef.getSitePayeeCode());
		pmtProcessingDirection.setTerminalType(propertyManager.getStringProperty("SpeedpayInsertPaymentParams", "TerminalType"));
		pmtProcessingDirection.setReferenceId(payment.getPaymentId().toString());
		pmtProcessingDirection.setTrack2Data("");
		pmtProcessingDirection.setPinData("");
		pmtProcessingDirection.setEntryBatchNumber(propertyManager.getStringProperty("SpeedpayInsertPaymentParams", "EntryBatchNumber"));
		logger.info("(-)getPmtProcessDirection()");
		return pmtProcessingDirection;
	}

	/**
	 * Only the first address returned by the iterator is used, and only its postal code, which
	 * fills both the credit and debit zip; with no addresses both zips stay unset. The debit name
	 * is set only when the first name is non-empty, joining first and last name with one space, so
	 * "Ann" and "Lee" give "Ann Lee".
	 */
	CustomerInformation getCustomerInformation(Payment payment){
		logger.info("(+)getCustomerInformation()");
		CustomerInformation customerInformation = new CustomerInformation();
		Address addrs = null;
		String postalCode = null;
		Iterator<PaymentAddress> pmtAddrsItr = null;
		if (payment.getPaymentAddresses() != null)
			pmtAddrsItr = payment.getPaymentAddresses().iterator();
		if (pmtAddrsItr != null) {
			if (pmtAddrsItr.hasNext()) {
				addrs = pmtAddrsItr.next().getAddress();
				postalCode = addrs.getPostalCd();
			}
		}
		if (!MiscUtils.isStringNullOrEmpty(payment.getBillingApplicationAccntId()))
		    customerInformation.setCreditAccount(payment.getBillingApplicationAccntId());
		if (!MiscUtils.isStringNullOrEmpty(payment.getFirstNm()))
		    customerInformation.setDebitName(payment.getFirstNm()+" "+payment.getLastNm());
		if (!MiscUtils.isStringNullOrEmpty(postalCode)) {
		    customerInformation.setCreditZip(postalCode);
		    customerInformation.setDebitZip(postalCode);
		}
		logger.info("(-)getCustomerInformation() 1--> "+customerInformation.getDebitZip());
		logger.info("(-)getCustomerInformation() 2--> "+customerInformation.getCreditZip());
		logger.info("(-)getCustomerInformation() 3--> "+customerInformation.getDebitName());
		logger.info("(-)getCustomerInformation() 4--> "+customerInformation.getCreditAccount());
		return customerInformation;
	}
	
	CustomPaymentInformation[] getCustomerPaymentInformationArray(Payment payment) {
		logger.info("(+)getCustomerPaymentInformationArray()");
		CustomPaymentInformation [] custPmtInfoArray= new CustomPaymentInformation[2];
		CustomPaymentInformation custPmtInfo1 = new CustomPaymentInformation();
		CustomPaymentInformation custPmtInfo2 = new CustomPaymentInformation();
		String tokenId =null;
		
		// Slot 0 always carries the internal payment id under EPWF_PAYMENT_ID, and both slots of
		// the array are always filled.
		custPmtInfo1.setCustomFieldName("EPWF_PAYMENT_ID");
		custPmtInfo1.setCustomFieldValue(payment.getPaymentId().toString());
		custPmtInfoArray[0] = custPmtInfo1;

		// Get tokenId from the first payment service message
		List<PaymentServiceMessage> psmList = new ArrayList<PaymentServiceMessage>(payment.getPaymentServiceMessages());
		if (psmList != null) {
		    int i=0;
		    if (i<psmList.size() && PAYMENT_STATUS.Session_Initiated.toString().equalsIgnoreCase(psmList.get(i).getServiceStatusCd()) ) {
			    tokenId = psmList.get(i).getServiceTransactionId();
		    }
		}
		logger.info("tokenId--> "+tokenId);
		// Slot 1 follows the same wallet and instrument test that sets retrieveWallet in
		// getDebitInformation: both references non-empty and equal ignoring case, such as "W1" and
		// "w1", give CL_WALLET_REFERENCE with the wallet value; both non-empty but different give
		// CL_INSTRUMENT_ID with the instrument value; otherwise TOKEN_ID with tokenId, which may
		// be null.
		if (!MiscUtils.isStringNullOrEmpty((payment.getWalletReferenceVal())) && !MiscUtils.isStringNullOrEmpty((payment.getPaymentInstrumentRefVal())) ) {
                       if(payment.getWalletReferenceVal().equalsIgnoreCase(payment.getPaymentInstrumentRefVal())){
			 custPmtInfo2.setCustomFieldName("CL_WALLET_REFERENCE");
		         custPmtInfo2.setCustomFieldValue(payment.getWalletReferenceVal());
		         custPmtInfoArray[1] = custPmtInfo2;
                       }
                       else{
			 custPmtInfo2.setCustomFieldName("CL_INSTRUMENT_ID");
		         custPmtInfo2.setCustomFieldValue(payment.getPaymentInstrumentRefVal());
		         custPmtInfoArray[1] = custPmtInfo2;
                       }
                } else {
			 custPmtInfo2.setCustomFieldName("TOKEN_ID");
		         custPmtInfo2.setCustomFieldValue(tokenId);
		         custPmtInfoArray[1] = custPmtInfo2;
                }
		logger.info("(-)getCustomerPaymentInformationArray()");
                logger.info("custPmtInfoArray.length --> "+custPmtInfoArray.length);// 2
		logger.info("CustomFieldName --> "+custPmtInfoArray[0].getCustomFieldName());
		logger.info("CustomFieldValue --> "+custPmtInfoArray[0].getCustomFieldValue());
		logger.info("CustomFieldName --> "+custPmtInfoArray[1].getCustomFieldName());
		logger.info("CustomFieldValue --> "+custPmtInfoArray[1].getCustomFieldValue());
		return custPmtInfoArray;
	}
	
	/**
	 * An unknown or null method code makes valueOf throw before any field is set. The catch below
	 * then rethrows it, so the request does not go out.
	 */
	DebitInformation getDebitInformation (Payment payment) {
		// Maps the method code twice, once to the payment type and once to the transaction type;
		// the code is upper-cased first, so "card" matches CARD. An enum constant not listed in a
		// switch leaves that field unset.
		logger.info("(+)getDebitInformation()");
		DebitInformation debitInfo = new DebitInformation();
		try{
			String paymentMethodCd = payment.getPaymentMethodCd();
				switch(PAYMENT_METHOD_CD.valueOf(paymentMethodCd.toUpperCase())){
					case CARD:
						debitInfo.setPaymentType(SpeedpayPaymentType.CC);
						break;
					case ACH:
						debitInfo.setPaymentType(SpeedpayPaymentType.ACH);
						break;
					case CASH:
						debitInfo.setPaymentType(SpeedpayPaymentType.CASH);
						break;
					case CHK:
						debitInfo.setPaymentType(SpeedpayPaymentType.CHECK);
						break;
					case ATM:
						debitInfo.setPaymentType(SpeedpayPaymentType.ATM);
						break;
					default:
						logger.info("None of the PAYMENT_METHOD_CD");
					break;
				}
			
				// CARD gives CARD, CHK gives CHECKING and ACH depends on the bank account type;
				// CASH and ATM leave the transaction type unset. ACH with account type "savings"
				// gives SAVINGS, since the comparisons ignore case.
				switch(PAYMENT_METHOD_CD.valueOf(paymentMethodCd.toUpperCase())){
					case CARD:
						debitInfo.setTranstype(SpeedpayTranstype.CARD);
						break;
					case ACH:
						// A null bank account type throws here, and the catch below rethrows it.
						// Any other text defaults to
						// CHECKING, so "Brokerage" is sent as CHECKING.
						if (payment.getBankAcctTypeCd().equalsIgnoreCase("Savings")){
							debitInfo.setTranstype(SpeedpayTranstype.SAVINGS);
						}
						else if (payment.getBankAcctTypeCd().equalsIgnoreCase("Checking")){
							debitInfo.setTranstype(SpeedpayTranstype.CHECKING);
						}
						else if (payment.getBankAcctTypeCd().equalsIgnoreCase("MoneyMarket")){
							debitInfo.setTranstype(SpeedpayTranstype.MONEY_MARKET);
						}
						else{ 
							debitInfo.setTranstype(SpeedpayTranstype.CHECKING);
						}
						break;
					case CHK:
						debitInfo.setTranstype(SpeedpayTranstype.CHECKING);
					break;
					default:
						logger.info("Not the CARD/CHK transaction");
					break;
	 		}
		                                        
			// The masked account number is sent when present and an empty string otherwise, while
			// the routing number is left unset when missing.
			if(!MiscUtils.isStringNullOrEmpty(payment.getMaskedPaymentAcctNo())) 
			    debitInfo.setDebitAccount(payment.getMaskedPaymentAcctNo());
			else
			    debitInfo.setDebitAccount("");
			if(!MiscUtils.isStringNullOrEmpty(payment.getBankRoutingCd())) 
			     debitInfo.setDebitRouting(payment.getBankRoutingCd());

			// retrieve the wallet when both wallet and payment instrument references are present
			if (!MiscUtils.isStringNullOrEmpty(payment.getWalletReferenceVal()) && !MiscUtils.isStringNullOrEmpty(payment.getPaymentInstrumentRefVal()))
			    debitInfo.setRetrieveWallet(true);
			else  
			    debitInfo.setRetrieveWallet(false);			
			// Set the same way for every payment method.
			debitInfo.setSkipCcOverAtm(true);
			debitInfo.setFeeCheckNumber("");
		}
		catch(Exception e){
			logger.info("Exception in Debit Information ",e);
			// IllegalArgumentException is unchecked, so it passes through buildPaymentInsertRecord
			// to the generic catch in invoke, which wraps it as AdapterException.
			throw new IllegalArgumentException("Debit information could not be built for payment method " + payment.getPaymentMethodCd(), e);
		}
		
		logger.info("(-)getDebitInformation() 1-->"+debitInfo.getPaymentType());
		logger.info("(-)getDebitInformation() 2-->"+debitInfo.getTranstype());
		logger.info("(-)getDebitInformation() 3-->"+ debitInfo.getDebitAccount());
		logger.info("(-)getDebitInformation() 4-->"+ debitInfo.getDebitRouting());
		logger.info("(-)getDebitInformation() 5-->"+ debitInfo.getRetrieveWallet());		
		return debitInfo;
	}
	
	/**
	 * Chooses the log entry from the result: response code 0 with empty error text logs the result
	 * at DEBUG as SUCCESS; any non-empty error text logs WARN FAILURE with "code : text", so 7 and
	 * "Invalid account" give "7 : Invalid account"; a non-zero code with empty text logs WARN
	 * FAILURE with an empty message; a null result logs NO_DATA with NO_RESPONSE.
	 */
	private void transactionLogger(SpeedpayPaymentPostResultHolder speedpayPaymentPostResultHolder) {
		try {
			if(speedpayPaymentPostResultHolder.value != null) {
				if(speedpayPaymentPostResultHolder.value.getResponseCode()==0 && MiscUtils.isStringNullOrEmpty(speedpayPaymentPostResultHolder.value.getErrorText())) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, speedpayPaymentPostResultHolder.value, STATUS.SUCCESS, "");
				}
		    	else if(!MiscUtils.isStringNullOrEmpty(speedpayPaymentPostResultHolder.value.getErrorText())) {
		    		transactionLogger.log(LoggerOptions.LEVEL.WARN, FORMAT.OBJECT, FORMAT.OBJECT, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, speedpayPaymentPostResultHolder.value, STATUS.FAILURE, String.valueOf(speedpayPaymentPostResultHolder.value.getResponseCode())+" : "+speedpayPaymentPostResultHolder.value.getErrorText());
		    	}
		    	else
		    		transactionLogger.log(LoggerOptions.LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, speedpayPaymentPostResultHolder.value, STATUS.FAILURE, "");
			}
			else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, SYSTEM.EPWF.toString(), SYSTEM.SPEEDPAY, IDENTIFIER_TYPE.PAYMENT_ID, getTransactionIdentifierValue(payment), TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.INSERT_PAYMENT, TRANSACTION_VALUE.NO_DATA.name(), STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch(Throwable t) {}
	}
	
	 /**
	  * Prefers the paymentId field, then the id on the given payment, and falls back to an empty
	  * string when neither is set, so logging calls always get a non-null identifier.
	  */
	 private String getTransactionIdentifierValue(Payment payment) {
			String transactionIdentifierValue = "";
			try {
			if(paymentId != null) {
				transactionIdentifierValue = String.valueOf(paymentId);
			}
			else if(payment != null && payment.getPaymentId() != null) {
				transactionIdentifierValue = String.valueOf(payment.getPaymentId());
			}
			} catch(Throwable t) {}
			return transactionIdentifierValue;
		}
}
