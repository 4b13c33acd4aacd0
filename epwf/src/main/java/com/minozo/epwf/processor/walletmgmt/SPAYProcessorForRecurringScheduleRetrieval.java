/*
 * Fetches the recurring payment schedules for the first account of an autopay request from the
 * Speedpay SOAP service, then records the enrollment status and masked bank or card details on an
 * HCDE wrapper. process runs three steps in order: retrieval, response logging, then mapping.
 * Retrieval first builds the stub through buildConnection, which picks the endpoint either from
 * the site ref cache or from the EPWF.SpeedpayAdapters properties, and then picks credentials from
 * the same source. Each connection sets JVM-wide SSL system properties, and the retrieval stores
 * the service's response code in an instance field. Failures raise alarm 6133 and are rethrown
 * with only the original message.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.RecurringScheduleRecord;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.SpeedpayPaymentType;
import com.centurylink.speedpayServices.holders.ArrayOfRecurringScheduleRecordHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.wrappers.epwf.AutoPayManagementRequestWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.AccountDetailsDocument;
import com.minozo.hcde.xmlSchema.BACDocument;
import com.minozo.hcde.xmlSchema.CRDDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.ConnectionException;

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SPAYProcessorForRecurringScheduleRetrieval {
/**
 * Plain text log for request and flow details; the structured request and response records go to
 * transactionLogger below.
 */
private static Log logger = LogFactory.getLog(SPAYProcessorForRecurringScheduleRetrieval.class);
	
    /**
     * Structured transaction log, written as JSON in asynchronous mode, for the Speedpay request
     * and response of each retrieval.
     */
    private final static Logger<Object> transactionLogger = LoggerFactory.INSTANCE.
        getInstance(SPAYProcessorForRecurringScheduleRetrieval.class,LoggerOptions.FORMAT.JSON,LoggerOptions.MODE.ASYNC);

	/**
	 * Source of the endpoint, flag, credential and timeout properties, all read from the
	 * EPWF.SpeedpayAdapters set at call time.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	/** Filer which holds the speedpay configrations */
	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";

	/**
	 * The trust store path and its pass phrase are read once, when the class loads, and are
	 * applied as system properties on every connection.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");

	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	
	/**
	 * Written with the numeric code returned by each getRecurringScheduleDetails call, so it holds
	 * the code of the last retrieval made on this instance.
	 */
	BigInteger getRecurringScheduledIDResponse =null;
	
	/**
	 * Cache that maps a project code, built from billing application, customer type and input
	 * channel, to a site record with its own URL and credentials.
	 */
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
	
	/**
     * This method represents the logic to process business transaction steps. 
     * @param request Represents the autopay management request to be processed.
     * @param hcdeWrpr Represents the HCDE wrapper to be filled from the response.
	 * @throws Exception 
     */
    public HCDEWebServicesHSDWrapper process(AutoPayManagementRequestWrapper request, HCDEWebServicesHSDWrapper hcdeWrpr) throws Exception {
    	// Any exception here propagates out of process, so neither the logging step nor the
    	// mapping step runs.
    	ArrayOfRecurringScheduleRecordHolder response = buildSPAYRequestAndRetrieveRecurringSchedule(request);
    	// Logging swallows every Throwable, so a logging failure cannot stop the mapping step.
    	transactionLogger(request,response);
    	// The mapping mutates hcdeWrpr in place and its return value is not used. With more than
    	// one active schedule the mapping returns early, so the caller gets the wrapper back
    	// without an enrollment status set by this class.
    	buildHcdeWrapperFromResponse(response,hcdeWrpr);
    	return hcdeWrpr;
    }
    
	/**
	 * Builds the Speedpay SOAP 1.2 stub, setting up the trust store and
	 * the endpoint (from the site ref table when configured).
	 */
	private Object buildConnection(AutoPayManagementRequestWrapper request) throws Exception{
		// Builds a SOAP 1.2 stub whose endpoint and timeout come from configuration. The result is
		// returned as Object, and the caller casts it back to the stub type.
		logger.info("openConnection(+)");

		SpeedpayExtendedServiceSoap  speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub=null;
		// These are process-wide system properties, so they affect every SSL connection in the
		// JVM, not just this call. They are set before the URL and stub are created so that those
		// objects see them.
		java.lang.System.setProperty("java.protocol.handler.pkgs", "weblogic.net");		
		java.lang.System.setProperty("javax.net.ssl.trustStore",trustKeyStore);
		java.lang.System.setProperty("javax.net.ssl.trustStorePassword",trustKeyStorePass);
		java.lang.System.setProperty("javax.net.ssl.trustStoreType","JKS");
		
		try {
			SpaySiteRef spaySiteRef=null;
			
			// The property URL is the default endpoint. A malformed value throws inside the try
			// block and surfaces as a ConnectionException.
			String wsdlString = propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"speedpay.RetrieveWSURL");		
			URL endPoint = new URL(wsdlString);
			
			/** Get the site ref for project code */
			AccountDetailsDocument.AccountDetails accountDetails = request.getAccountDetailsList().get(0);
			String isSiteRefInfoReq = propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"isSiteRefInfoReq");
			// The site ref lookup runs only when the flag reads "Y", in any case; a null, empty or
			// other value keeps the property endpoint.
			if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)){
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(
						MiscUtils.buildSpaySiteRefprojectCode(accountDetails.getBillingApplicationId().toString(),
						accountDetails.getCustomerType().toString(), request.getInputChannelId()));
				// A missing record or a site URL of "NA", in any case, keeps the default endpoint.
				if(spaySiteRef !=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
					endPoint = new URL(spaySiteRef.getSiteURL());	
					logger.info("reading url from site ref table "+spaySiteRef.getSiteURL());
				}
			}
					
			SpeedpayExtendedServiceLocator speedpayExtendedServiceLocator= new SpeedpayExtendedServiceLocator();
			
			// The locator returns the SOAP 1.2 port as the interface type. The cast to the stub
			// class is needed because setTimeout is on the stub.
			speedpayExtendedServiceSoap =speedpayExtendedServiceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap;
			// The timeout property is parsed as an integer here, so a non-numeric value raises
			// NumberFormatException, which the catch below reports.
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(getTimeOut()));
			}
			
		catch (Exception e) {
            // Every failure in the block is reported with alarm 6133 and rethrown as a
            // ConnectionException carrying only the original message; the cause is not attached.
            e.printStackTrace();
            logger.info("openConnection(-)");
            AlarmLogger.sendMessage("6133");
            throw new ConnectionException(e.getMessage());
		}

		logger.info("openConnection(-)");
		
		return speedpayExtendedServiceSoap12Stub;
	}
	
	/**
	 * This method builds the Speedpay request and retrieves the recurring schedule details.
	 * @param request AutoPayManagementRequestWrapper
	 * @return ArrayOfRecurringScheduleRecordHolder
	 * @throws Exception
	 */	
	private ArrayOfRecurringScheduleRecordHolder buildSPAYRequestAndRetrieveRecurringSchedule(
		AutoPayManagementRequestWrapper request) throws Exception

	{
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub=null;
		// The billing account id of the first account is sent to Speedpay as the credit account
		// and also serves as the identifier in the transaction log.
		String creditAccount = request.getAccountDetailsList().get(0).getBillingAcctId();
		ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder=null;
		SpaySiteRef spaySiteRef=null;
		AccountDetailsDocument.AccountDetails accountDetails = request.getAccountDetailsList().get(0);
		String username =  null;
		String password = null;
		// buildConnection is called outside the try block, so its ConnectionException reaches the
		// caller directly instead of passing through the catch below.
		Object connection = buildConnection(request);

		try{

			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) connection;

			AuthenticationInformation authenticationInformation = new AuthenticationInformation();
			String isSiteRefInfoReq = propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"isSiteRefInfoReq");
			// With the flag off, or with the flag on but no site ref or a site URL of "NA", the
			// property-file credentials are used.
			if(!MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq) && "Y".equalsIgnoreCase(isSiteRefInfoReq)){
				// This repeats the lookup done in buildConnection with the same project code. The
				// same condition therefore pairs the site URL with that site's credentials, and
				// the property URL with the property credentials.
				spaySiteRef = siteRefCache.getSiteRefForProjectCode(
						MiscUtils.buildSpaySiteRefprojectCode(accountDetails.getBillingApplicationId().toString(),
						accountDetails.getCustomerType().toString(), request.getInputChannelId()));
				if(spaySiteRef !=null && !"NA".equalsIgnoreCase(spaySiteRef.getSiteURL())){
					username =  spaySiteRef.getSiteAuthUser();
					password = spaySiteRef.getSiteAuthPass();
				}else{
					username =  propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayUserName");
					password = propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayPassword");
				}
			}else{
				username =  propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayUserName");
				password = propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayPassword");
			}

			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
			
	     	// The holder is an in/out parameter. The service call writes the returned records into
	     	// its value field, so the 10-element array only serves as a starting value.
	     	RecurringScheduleRecord[] scheduleRecords = new RecurringScheduleRecord[10];
	    	speedPayResponseHolder = new ArrayOfRecurringScheduleRecordHolder(
			      scheduleRecords);

			logger.info("---------SpeedPay GetRecurringScheduleDetails Service Request--------");

			logger.info("authenticationInformation.UserName:"
					+ authenticationInformation.getUsername());

			// The password is masked in the log, while the username is written as is.
			logger.info("authenticationInformation.Password:"
					+ "********");

			logger.info("creditAccount:" + creditAccount);
			
			logger.info("------------------------------------------------");

			try 
			{
				// Failures while logging the request are swallowed so they cannot block the
				// service call.
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,
						creditAccount,LoggerOptions.TRANSACTION_TYPE.REQUEST,
						LoggerOptions.TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,
						creditAccount,LoggerOptions.STATUS.SUCCESS,"");
			} 
			catch (Throwable e){}
			
			// The empty string is passed as the second argument, and the billing account id is
			// passed as the credit account. The int return value is kept only in the instance
			// field.
			int responseCode =speedpayExtendedServiceSoap12Stub.getRecurringScheduleDetails(authenticationInformation, "", creditAccount, speedPayResponseHolder);
			getRecurringScheduledIDResponse = BigInteger.valueOf(responseCode);
		} catch (Exception e) 
		{
			// Any failure from the stub call or the credential lookup raises alarm 6133 and is
			// rethrown as a plain Exception that keeps only the message.
			AlarmLogger.sendMessage("6133");
			logger.info("Exception occured while getting recurring schedule from SPAY"+e);        
			throw new Exception(e.getMessage());
		}
		
		// speedPayResponseHolder is non-null at this point because it is assigned before the call
		// that could throw.
		logger.info(speedPayResponseHolder.toString());

		return speedPayResponseHolder;
	}
	
	
	/**
	 * This method builds HCDE Wrapper for getRecurringSchedule service response.
	 * @param ArrayOfRecurringScheduleRecordHolder and HCDEWebServicesHSDWrapper
	 * @throws Exception
	 */
	                   
	private HCDEWebServicesHSDWrapper buildHcdeWrapperFromResponse	(ArrayOfRecurringScheduleRecordHolder response,HCDEWebServicesHSDWrapper hcdeWrapper) throws Exception
	{
	      RecurringScheduleRecord[] scheduleRecords = new RecurringScheduleRecord[100];
	      ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder = new ArrayOfRecurringScheduleRecordHolder(
			      					scheduleRecords);
	      
	      speedPayResponseHolder = response;
	      // latestRecord ends up as the last active record in array order, or null when none is
	      // active.
	      RecurringScheduleRecord latestRecord = null;
	      int activeRecordSchedulesCount = 0;	      

		  //Initializing a boolean so the we could track whether the record is found or not
		  boolean isActiveRecurringScheduleIdFoundAtSpeedPay = false;
	  
		  try {
				//If we got recurring schedule records back from speedpay getReccuringSchedule service, look for the active ones
				  if(speedPayResponseHolder !=null && 
						  speedPayResponseHolder.value != null && speedPayResponseHolder.value.length>0) {
					  
				    	logger.info("------------SPEEDPAY GetRecurringScheduleDetails Response-------------");
							logger.info("speedPayResponseHolder is not null");
								 // A null element in the array, or a record without schedule
								 // information, throws a NullPointerException here. The outer
								 // catch turns that into alarm 6133 and an Exception.
								 int len = speedPayResponseHolder.value.length;
						         if (speedPayResponseHolder != null) {
						        	 for (int j = 0; j < len; j++) {
										// A record counts as active when its processRecord matches
										// the Y constant, ignoring case. For example, statuses [N,
										// Y, N] give a count of 1 and latestRecord is the second
										// record.
										if(EPWFReferenceDataConstants.SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.Y.toString().equalsIgnoreCase(speedPayResponseHolder.value[j].getRecurringScheduleInformation().getProcessRecord())){
										activeRecordSchedulesCount++;
										latestRecord = speedPayResponseHolder.value[j]; // holds the last active record found
										}
				        	 }
								 // With statuses [Y, N, Y] the count is 2. An email alarm 6045 is
								 // sent naming the credit account of the last active record, and
								 // the method returns null without setting any enrollment status.
								 if(activeRecordSchedulesCount>1){
							            logger.error("more than one recurring schedule present on speedpay side. No need to process further");
							            AlarmLogger.sendEmailandLogAlarm("","SPAYProcessorForRecurringScheduleRetrieval", "More than one recurring schedule found for accound id: \n"
							                            + (latestRecord.getCustomerInformation()).getCreditAccount() + ". No of active schedule - "
						                            + activeRecordSchedulesCount,
							                            "Invalid Recurring Schedule count - Error" , 6045);
							            return null;
							        }
						         }
								 logger.info("Latest Recurring Record at SpeedPay:"+latestRecord);
								 //We found a valid recurring record information back from Spay so we do the following
								if(latestRecord != null)
								{
							   		// Exactly one active record marks the account ENROLLED. Debit
							   		// details are then copied only when debit information is
							   		// present.
							   		isActiveRecurringScheduleIdFoundAtSpeedPay = true;
	    							hcdeWrapper.setAutoPayEnrollmentStatus(EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.ENROLLED.name());							   	
							   		
							   		// Only ACH fills bank details. Every other payment type goes to
							   		// the card branch; missing debit information fills neither.
							   		if(latestRecord.getDebitInformation()!= null && SpeedpayPaymentType.ACH.equals(latestRecord.getDebitInformation().getPaymentType())){
							   			//Fill the bank account info from the ACH debit information
							   			BACDocument.BAC bac = hcdeWrapper.getBACInfo();
							   				// Only non-empty values are copied. The account is
							   				// prefixed with twelve asterisks, so a returned "1234"
							   				// becomes "************1234".
							   				if(!MiscUtils.isStringNullOrEmpty(latestRecord.getDebitInformation().getDebitAccount()))
							   				bac.setMAC("************"+latestRecord.getDebitInformation().getDebitAccount());
							   				if(!MiscUtils.isStringNullOrEmpty(latestRecord.getDebitInformation().getDebitRouting()))
							   				bac.setRTN(latestRecord.getDebitInformation().getDebitRouting());
							   				if(null != latestRecord.getDebitInformation().getTranstype()){
							   					// The Speedpay transaction type value is converted
							   					// to the HCDE account type format by MiscUtils. When
							   					// the type is null, ATP keeps its current value.
							   					bac.setATP(MiscUtils.getAccountTypeFormatForHCDE(latestRecord.getDebitInformation().getTranstype().getValue()));
							   				}
							   			hcdeWrapper.setBACInfo(bac);
							   		}
							   	 else if (latestRecord.getDebitInformation() != null)
							   		{
							   				//Fill the card info from the debit information
							   				CRDDocument.CRD crd = hcdeWrapper.getCRDInfo();									
							   				// The expiry date is converted to the date string
							   				// format produced by MiscUtils before it is stored in
							   				// EXP.
							   				if ( latestRecord.getDebitInformation().getExpDate() !=null)
							   				{
							   					//convert the speedpay expiry date to the HCDE date format
							   					crd.setEXP(MiscUtils.geDateStringyyyymmddhhmmssms(latestRecord.getDebitInformation().getExpDate()));
							   				}
							   				
							   				// The card number is masked the same way as the bank
							   				// account, with twelve asterisks before the returned
							   				// digits.
							   				if(!MiscUtils.isStringNullOrEmpty(latestRecord.getDebitInformation().getDebitAccount()))
							   					crd.setMAN("************"+latestRecord.getDebitInformation().getDebitAccount());
							   				
							   				// The debit ZIP is written to the wrapper's customer
							   				// details, and only in the card branch.
							   				if(!MiscUtils.isStringNullOrEmpty(latestRecord.getCustomerInformation().getDebitZip()))
							   					hcdeWrapper.getCustomerDetails().setZIP(latestRecord.getCustomerInformation().getDebitZip());
							   				
							   				hcdeWrapper.setCRDInfo(crd);
							   		}
							   		
								}
								else{
						   			//no active record from spay; report as not enrolled
						   			hcdeWrapper.setAutoPayEnrollmentStatus(EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED.name());
						   			// Records were returned but none matched the active status.
						   			logger.info("Recurring Record from spay is Null :"+latestRecord);
						   			}
								}else{
						   			//no records from spay; report as not enrolled
						   			hcdeWrapper.setAutoPayEnrollmentStatus(EPWFReferenceDataConstants.AUTOPAY_ENROLLMENT_STATUS.NOT_ENROLLED.name());
						   			// This branch covers a null holder, a null array, or an empty
						   			// array.
						   			logger.info("Recurring Record from spay is Null :"+latestRecord);
						   		}
			} catch (Exception e) {
				// Exceptions from the loop or the field mapping, including a null wrapper section,
				// raise alarm 6133 and are rethrown with only the message.
				AlarmLogger.sendMessage("6133");
				logger.error("Caught Exception in SPAYPrcoessorForRecurringScheduleRetrieval processor",e);                
				throw new Exception(e.getMessage());
			}
			
			return hcdeWrapper;//we return hcdeWrapper at the end
		}
	
	
    
    /* Returns timeout property value present in EPWF.SpeedpayAdapters property file
     */
    protected String getTimeOut() throws PropertyException
	{		
		// The value is returned as a string and parsed to an integer by buildConnection. A missing
		// property surfaces as a PropertyException or, during parsing, as a failure that
		// buildConnection reports.
		return propMgr.getStringProperty(EPWF_SPEEDPAY_ADAPTERS,"speedpay.TimeOutInMilliSec");
	}
    
    /**
     * Logs the Speedpay response in one of three ways. A non-empty array is logged at DEBUG as
     * SUCCESS. An empty array is logged at WARN as NO_DATA and FAILURE. A null holder or null
     * array is logged the same way, with the NO_RESPONSE message added. Every Throwable is
     * swallowed.
     */
    private void transactionLogger(AutoPayManagementRequestWrapper request,ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder) {
    	
		try {
			if(speedPayResponseHolder!=null && speedPayResponseHolder.value !=null ){
				if(speedPayResponseHolder.value.length > 0){
					// The records are copied into a list so that the OBJECT format entry carries
					// the full record list, including any null elements.
					List<RecurringScheduleRecord> recurringScheduleRecordList = new ArrayList<RecurringScheduleRecord>();
					for(RecurringScheduleRecord recurringScheduleRecord : speedPayResponseHolder.value){
						recurringScheduleRecordList.add(recurringScheduleRecord);
					}
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,LoggerOptions.FORMAT.OBJECT,LoggerOptions.FORMAT.OBJECT,LoggerOptions.SYSTEM.EPWF.toString(),
							LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,request.getAccountDetailsList().get(0).getBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
							LoggerOptions.TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS, recurringScheduleRecordList , LoggerOptions.STATUS.SUCCESS,"");
				}else{
					transactionLogger.log(LoggerOptions.LEVEL.WARN,LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING,LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,request.getAccountDetailsList().get(0).getBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
						LoggerOptions.TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS, LoggerOptions.TRANSACTION_VALUE.NO_DATA.name() , LoggerOptions.STATUS.FAILURE,"");
				}
			}else{
					transactionLogger.log(LoggerOptions.LEVEL.WARN,LoggerOptions.FORMAT.STRING,LoggerOptions.FORMAT.STRING,LoggerOptions.SYSTEM.EPWF.toString(),
						LoggerOptions.SYSTEM.SPEEDPAY, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,request.getAccountDetailsList().get(0).getBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
						LoggerOptions.TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS, LoggerOptions.TRANSACTION_VALUE.NO_DATA.name() , LoggerOptions.STATUS.FAILURE,
						LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch (Throwable e) {}
    }
}
