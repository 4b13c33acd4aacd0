/*
 * Asks SpeedPay for a billing account's recurring payment schedules and turns the answer into
 * workflow parameters. openConnection builds a SOAP 1.2 stub. getRequestData reads the account id
 * and the requested AutoPay action into instance fields. invoke sends getRecurringScheduleDetails
 * and returns the filled holder. handleAdapterSuccess counts the active schedules, stores the id
 * of the last active one and rewrites the requested action to fit what SpeedPay holds. The
 * instance fields carry state between these steps, so handleAdapterSuccess, handleAdapterFailure
 * and the mapping method rely on getRequestData having set creditAccount and autoPayUserAction
 * first. An optional site reference lookup can replace both the endpoint URL and the login
 * credentials.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.RecurringScheduleRecord;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.holders.ArrayOfRecurringScheduleRecordHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.AUTOPAY_USER_ACTION;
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

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Adapter to submit a request to SpeedPayAutoPay Service</p>
 */
public class SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivity extends MDWWebServiceAdapter{
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivity.class);

	/**
	 * Shared by every instance of this activity; it writes JSON transaction records in
	 * asynchronous mode, separate from the plain commons-logging logger above.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivity.class,FORMAT.JSON,MODE.ASYNC);
	
	/**
	 * variables for the PropertyManager 
	 */
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();
	private static final String EPWF_SPEEDPAY_ADAPTERS="EPWF.SpeedpayAdapters";
	/**
	 * Both trust store values are read once, when the class loads. openConnection then copies them
	 * into JVM system properties.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	
	
	/**
	 * Attribute name holding the service timeout.
	 */
	private static final String TIMEOUT = "TIMEOUT";
	     
	
	// Instance variables    
	EnrollmentRequest enrollmentReq = null;
	Long enrollmentReqId 		  = null;
	
	
	/**
	 * Holds the integer returned by getRecurringScheduleDetails, converted to BigInteger in
	 * invoke.
	 */
	BigInteger getRecurringScheduledIDResponse       =null;
	/**
	 * Set in getRequestData from the workflow parameter and read later by
	 * determineNewAutoPayUserActionBasedOnStatusAtSpeedPay; updatedAutoPayUserAction holds the
	 * mapped result.
	 */
	String autoPayUserAction						=null;
	String creditAccount							=null;
	String updatedAutoPayUserAction                  =null;
	/**
	 * Enrollment request DAO
	 */
	private EnrollmentRequestDao enrollmentRequestDao = null;
	
	/**
	 * Maps a project code to a SpaySiteRef holding an endpoint URL and credentials;
	 * getSiteRefDetails uses it.
	 */
	private SpeedpaySiteRefCache siteRefCache=SpeedpaySiteRefCache.getInstance();
	
	
	

	/**
	 * AutoPay Adapter
	 * @return The Invoker corresponding to the service endpoints (SOAP Stub).
	 * @throws ConnectionException If connection to service cannot be made.
	 */
	@Override
	protected Object openConnection() throws ConnectionException {
		
         logger.info("openConnection(+)"); 
		SpeedpayExtendedServiceSoap service = null;
	    SpeedpayExtendedServiceSoap12Stub stub = null;
	   
	    
	    // Set the JVM's trusted keystore system properties
        System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
        // System properties are process-wide, so after this call the trust store settings apply to
        // every SSL connection the JVM opens, not only to this stub.
        System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
        System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");

		
		
		try {
			// The WSDL URL is the default endpoint. It is replaced only when a site reference
			// exists and its URL is not "NA", compared without regard to case.
			URL endPoint = new URL(super.getWsdlUrl());
			// getSiteRefDetails can throw AdapterException; the catch below turns it, like any
			// other failure here, into a ConnectionException after raising alarm 6133.
			SpaySiteRef spaySiteRef=getSiteRefDetails();
			if(spaySiteRef!=null&&(!"NA".equalsIgnoreCase(spaySiteRef.getSiteURL()))){
				endPoint = new URL(spaySiteRef.getSiteURL());
				logger.info("reading url from site ref table "+spaySiteRef.getSiteURL());
			}
			
			
			SpeedpayExtendedServiceLocator locator= new SpeedpayExtendedServiceLocator();
			service  = locator.getSpeedpayExtendedServiceSoap12(endPoint);
			stub  = (SpeedpayExtendedServiceSoap12Stub)service;
			// The TIMEOUT attribute must be a decimal integer string; a null or non-numeric value
			// makes Integer.valueOf throw NumberFormatException, which ends in the
			// ConnectionException path.
			stub.setTimeout(Integer.valueOf(getTimeOut()));
		}catch (Exception err) {
			err.printStackTrace();
			logger.info("openConnection(-)");
			AlarmLogger.sendMessage("6133");
			throw new ConnectionException(err.getMessage());
		}
		logger.info("openConnection(-)"); 
		return stub ;
	}
     
	
	/**
	 * Access workflow or document properties for request and store in local instance for logging purposes.
	 */
	protected Object getRequestData() throws ControlledActivityException {
		// Get request document data from the workflow attributes
					try {
						
						// Each value is cast to String, so a parameter of another type throws
						// ClassCastException and is rethrown as ControlledActivityException with
						// the same message.
						creditAccount     =(String)super.getParameterValue("AutoPaySubProcess_BillingApplicationAccntId");
						autoPayUserAction =(String)super.getParameterValue("AutoPaySubProcess_AutoPayUserAction");

					} catch (Exception err) {
						err.printStackTrace();
						throw new ControlledActivityException(err.getMessage());
					}
				// The account id returned here is the requestData that invoke casts back to
				// String.
				return creditAccount;
	}
	
	
	
	/**
	   * Custom code to set up and make the service call.  Usually a stub (auto-generated) service
	   * is invoked, and it has one method for each of the service operation.
	   * @param connection The connection object (stub or service proxy), as returned (or transformed) by openConnection()
	   * @param requestData The request data
	   * @return an Object representing the response (for synchronous)
	   * @throws ConnectionException If connection to service cannot be made.
	   * @throws AdapterException If service call results in an error.
	   */
	  @Override
	  public Object invoke(Object connection, Object requestData) throws AdapterException, ConnectionException	{
		  SpeedpayExtendedServiceSoap12Stub stub 			=null;
		  String creditAccountId = null;

		  ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder =null;
		  
		  // The site reference is looked up again here, apart from openConnection, so with the
		  // lookup turned on the enrollment request is read once for each call. The call sits
		  // outside the try, so its AdapterException passes straight to the caller.
		  SpaySiteRef spaySiteRef=getSiteRefDetails();

		  try {
			  stub  = (SpeedpayExtendedServiceSoap12Stub) connection;
			  creditAccountId =(String) requestData;
			  AuthenticationInformation authenticationInfo=new AuthenticationInformation();
			  
			  //Read AutoPay username/password from the property manager
			  String userName= propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayUserName");
			  String password=	propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.AutoPayPassword");
			  
			  // Uses the same test as openConnection, so site credentials are sent only when the
			  // site URL was also used as the endpoint; otherwise the property manager credentials
			  // stay.
			  if(spaySiteRef!=null&&(!"NA".equalsIgnoreCase(spaySiteRef.getSiteURL()))){
				 userName=spaySiteRef.getSiteAuthUser(); 
				 password=spaySiteRef.getSiteAuthPass();
			  }
			   authenticationInfo.setUsername(userName);
			   authenticationInfo.setPassword(password);
			  // The ten-element array only seeds the holder. The holder is an in/out parameter,
			  // and the stub writes the returned records into its value, whatever their count.
			  RecurringScheduleRecord[] recurringScheduleRecordArray = new RecurringScheduleRecord[10];
		
		   speedPayResponseHolder    			 = new ArrayOfRecurringScheduleRecordHolder(recurringScheduleRecordArray);
		   
		   logger.info("---------SpeedPay GetRecurringScheduleDetails Service Request--------");
		   logger.info("authenticationInformation.UserName:"+authenticationInfo.getUsername());
		   logger.info("authenticationInformation.Password:"+"****");
		   logger.info("creditAccount:"+creditAccountId);
		   logger.info("------------------------------------------------");
		   
		   try {
			   // Any Throwable from transaction logging is swallowed so that a logging fault never
			   // blocks the service call.
			   transactionLogger.log(LoggerOptions.LEVEL.DEBUG,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccountId,TRANSACTION_TYPE.REQUEST,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,(Object)creditAccountId,STATUS.SUCCESS,"");
		   } catch (Throwable e) {}
		   int response =stub.getRecurringScheduleDetails(authenticationInfo,"",creditAccountId, speedPayResponseHolder);
		   
		   // Any exception from the call or the property reads raises alarm 6133 and becomes
		   // AdapterException code -1. So the holder returned below is never null when this method
		   // returns normally.
		   getRecurringScheduledIDResponse=BigInteger.valueOf(response);
		  }catch (Exception err) {
			  logger.info("openConnection(-)");
			  AlarmLogger.sendMessage("6133");
			  throw new AdapterException(-1, err.getMessage(), err);
		}
		  logger.info(speedPayResponseHolder.toString());
		return speedPayResponseHolder;
	  }
	  
	  
	  /**
	   * Process the SpeedPay response and set the workflow parameters
	   * based on the active recurring schedules found.
	   */
	  protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		  logger.info("handleAdapterSuccess(+)");

		  RecurringScheduleRecord[] recurringScheduleArray = new RecurringScheduleRecord[100];
		  ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder = new ArrayOfRecurringScheduleRecordHolder(recurringScheduleArray);

		  // The response is the holder that invoke returned. The holder built just above is
		  // replaced at once.
		  speedPayResponseHolder    = (ArrayOfRecurringScheduleRecordHolder) response;

		  RecurringScheduleRecord latestActiveRecurringSchedule=null;
		  int activeRecordSchedulesCount=0;
		  boolean isActiveRecurringScheduleIdFoundAtSpeedPay=false;
		  
		  try{ 
			  if(speedPayResponseHolder!=null&&speedPayResponseHolder.value!=null){
				  // Logs the raw records before any evaluation, so the transaction log shows the
				  // response even if the loop below fails.
				  transactionLogger(speedPayResponseHolder);
			  }
			  // A null holder, a null value array and an empty array all take the else branch
			  // below. That branch treats the account as having no active schedule.
			  if (null != speedPayResponseHolder && null != speedPayResponseHolder.value && speedPayResponseHolder.value.length>0)
			  {
				  logger.info("------------SPEEDPAY GetRecurringScheduleDetails Response-------------");
				  logger.info("speedPayResponseHolder is not null");
				  int len=speedPayResponseHolder.value.length;
				  if(speedPayResponseHolder!=null){
					  List<RecurringScheduleRecord> recurringScheduleRecordList=new ArrayList<RecurringScheduleRecord>();
					  for(int i=0;i<speedPayResponseHolder.value.length;i++){
						  recurringScheduleRecordList.add(speedPayResponseHolder.value[i]);
					  }
					  
					  for(int i=0;i<len;i++){
						  // A record counts as active when its processRecord matches
						  // SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.Y, ignoring case. A null record
						  // or null schedule information throws NullPointerException, which the
						  // outer catch turns into ControlledActivityException.
						  if(EPWFReferenceDataConstants.SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS.Y.toString().equalsIgnoreCase(speedPayResponseHolder.value[i].getRecurringScheduleInformation().getProcessRecord())){
							  activeRecordSchedulesCount=activeRecordSchedulesCount+1;

							  // The last active record in array order wins. Example: records [N, Y
							  // id A, Y id B] give a count of 2 and keep record B.
							  latestActiveRecurringSchedule=speedPayResponseHolder.value[i];

						  }
					  }
					  
					   /**
					    * Once the response is received check the Active Schedules count,
					    * In an ideal scenario for one billApp there should be only one Active Schedule at SpeedPay. 
					    * When count is more than one the status is set to failed with an error code and description.
					   */
					    
				        if(activeRecordSchedulesCount>1){
				        	// With more than one active schedule the status becomes FAILED with an
				        	// error code and description, yet processing goes on. The schedule id
				        	// and mapped action below are still set from the last active record.
				        	super.setParameterValue("ENSAutoPaySubProcess_IsMoreThanOneActiveSchedules", "YES");
				        	
				        	super.setParameterValue("ENSAutoPaySubProcess_SpeedAutoPayStatus","FAILED");
							super.setParameterValue("ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode",EPWFCommonErrorCodes.AUTOPAY_RESPONSE_ERROR_MORE_THAN_ONE_REC_SCH);
							super.setParameterValue("ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc","Having Zero Or More Than One Active Scheudules at SPeedPay For "+super.getMasterRequestId()+" Count:"+activeRecordSchedulesCount);
				        
				        }else{
				        	// A count of zero or one both give NO; the zero case is handled by the
				        	// null check on latestActiveRecurringSchedule below.
				        	super.setParameterValue("ENSAutoPaySubProcess_IsMoreThanOneActiveSchedules", "NO");
				        	
				        	
				        }
				  }
				         

					logger.info("Latest Recurring Record at SpeedPay:"+latestActiveRecurringSchedule);
					// The found flag, not the count, drives the action mapping, so one or several
					// active schedules map the same way.
					if(latestActiveRecurringSchedule!=null){
						isActiveRecurringScheduleIdFoundAtSpeedPay=true;
						super.setParameterValue("ENSAutoPaySubProcess_SpeedPayRecurringScheduleId",latestActiveRecurringSchedule.getRecurringScheduleId());
							
					}else{
						logger.info("Recurring Reocord from is Null :"+latestActiveRecurringSchedule);
					}
					
					updatedAutoPayUserAction=determineNewAutoPayUserActionBasedOnStatusAtSpeedPay(isActiveRecurringScheduleIdFoundAtSpeedPay);
	
					// StringBuilder.append(null) gives the four characters "null". When the
					// mapping returns null, the workflow parameter is set to that text, not to a
					// null value.
					super.setParameterValue("AutoPaySubProcess_UpdatedAutoPayUserAction",new StringBuilder().append(updatedAutoPayUserAction).toString());
					
					logger.info("Recevied AutoPay User Action as From HCDE Is :"+autoPayUserAction+  "And Corresponding Action Taked Based on SpeedPay Respone is :"+updatedAutoPayUserAction);
				}else{
				  logger.info("NULL/No Records From SpeedPay GetRecurringScheduleDetails  Service, Creating New Enrollemnt Record based on updatedAutoUserAction ");
				  try {
					  transactionLogger.log(LoggerOptions.LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccount,TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.name());
				  } catch (Throwable e) {}
				  // No records means no active schedule. Example: a requested ModifyEnrollAutoPay
				  // becomes EnrollAutopay, while UnEnrollAutopay maps to null and is stored as
				  // "null" below.
				  updatedAutoPayUserAction=determineNewAutoPayUserActionBasedOnStatusAtSpeedPay(isActiveRecurringScheduleIdFoundAtSpeedPay);
				  super.setParameterValue("ENSAutoPaySubProcess_IsMoreThanOneActiveSchedules","NO");
				  super.setParameterValue("AutoPaySubProcess_UpdatedAutoPayUserAction",new StringBuilder().append(updatedAutoPayUserAction).toString());

			  }

		   }catch (Exception err) {
				logger.error("Caught Exception in SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivity",err);
				throw new ControlledActivityException(err.getMessage());
		   }

		  logger.info("handleAdapterSuccess(-)");
	  }

	  
	  /**
	   * Logs the cause, raises alarm 6133, writes a failed transaction record, and always ends by
	   * throwing ControlledActivityException with the given error code and cause.
	   */
	  protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException   
	  {
		
		  String message = "SpeedPayAutoPayGetReccurringScheduleIDWSAdapterActivity Failed.";
		  	 logger.error(message,errorCause);
		  	AlarmLogger.sendMessage("6133");
		  	try {
		  		// The status message is the cause's message when a cause is given, otherwise
		  		// NO_RESPONSE. Logging failures are swallowed so that the exception below is still
		  		// thrown.
		  		transactionLogger.log(LoggerOptions.LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccount,TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),STATUS.FAILURE,(errorCause!=null)?errorCause.getMessage():STATUS_MESSAGE.NO_RESPONSE.name());
		  	} catch (Throwable e) {}

		  	throw new ControlledActivityException(errorCode, message, errorCause);
	  }
	  
	  
	  protected String getTimeOut() throws PropertyException {
			// getAttributeValueSmart resolves the TIMEOUT activity attribute; openConnection
			// parses the result as an integer.
			return getAttributeValueSmart(TIMEOUT);
		}
	  
	/**
	 * Maps the requested action by whether SpeedPay has an active schedule. With one: Enroll and
	 * Modify become ModifyEnrollAutoPay, and UnEnroll stays. Without one: Enroll and Modify become
	 * EnrollAutopay. Every other case, including a null or unknown action, returns null.
	 * Comparisons ignore case.
	 */
	private String determineNewAutoPayUserActionBasedOnStatusAtSpeedPay(boolean isActiveRecurringScheduleIdFoundAtSpeedPay){
		  String updatedAutoPayStatus=null;
		  if(isActiveRecurringScheduleIdFoundAtSpeedPay){
			  // An active schedule exists at SpeedPay; map the requested user action
			  if(AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction)){
				  updatedAutoPayStatus=AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString();
			  }else if(AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(autoPayUserAction)){
				  updatedAutoPayStatus=AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString();
			  }else if(AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction)){
				  updatedAutoPayStatus=AUTOPAY_USER_ACTION.UnEnrollAutopay.toString();
			  }else{
				  logger.info("No Action Requried By Passing The AutoPay Enrollment Process ");
				  
			  }
         }else{// There is no Active Record Schedule Id at SpeedPay		  
        	if(AUTOPAY_USER_ACTION.EnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction)){
				  updatedAutoPayStatus=AUTOPAY_USER_ACTION.EnrollAutopay.toString();
	  
	  		}else if(AUTOPAY_USER_ACTION.ModifyEnrollAutoPay.toString().equalsIgnoreCase(autoPayUserAction)){
	  			updatedAutoPayStatus=AUTOPAY_USER_ACTION.EnrollAutopay.toString();
	  		}else if(AUTOPAY_USER_ACTION.UnEnrollAutopay.toString().equalsIgnoreCase(autoPayUserAction)){
	  			logger.info("No Action Requried , By Passing The AutoPay Enrollment Process");
	  		}else{
	  			logger.info("No Action Requried , By Passing The AutoPay Enrollment Process");
	  		}
         }
		  
		   
	   return updatedAutoPayStatus;
	} 
	
	
	
	private SpaySiteRef getSiteRefDetails() throws AdapterException{

		try {
			SpaySiteRef spaySiteRef=null;
			// The lookup runs only when the isSiteRefInfoReq property equals Y, ignoring case;
			// otherwise the method returns null and callers keep their defaults.
			String isSiteRefInfoReq= propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "isSiteRefInfoReq");
			if(!(MiscUtils.isStringNullOrEmpty(isSiteRefInfoReq))&&"Y".equalsIgnoreCase(isSiteRefInfoReq)){

				enrollmentRequestDao = (EnrollmentRequestDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
				// The master request id must parse as a long, and findById must return a record. A
				// parse failure or a null record throws, and the catch below rethrows it as
				// AdapterException with an empty message.
				enrollmentReq = enrollmentRequestDao.findById(Long.parseLong(super.getMasterRequestId()));
				// The cache key is built from the enrollment's billing application code, customer
				// type CON and input channel code.
				spaySiteRef=siteRefCache.getSiteRefForProjectCode(MiscUtils.buildSpaySiteRefprojectCode(enrollmentReq.getBillingAppCd(), EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString(), enrollmentReq.getInputChannelCd()));
			}
			return spaySiteRef;
		}



		catch (Exception err) {
			logger.info("Exception occured while getting site ref details"); 
			throw new AdapterException(-1, "", err);
		}
	}
	
	/**
	 * Writes the response to the transaction log at one of three levels depending on its content,
	 * and swallows every Throwable so that logging never affects the workflow result.
	 */
	private void transactionLogger(ArrayOfRecurringScheduleRecordHolder speedPayResponseHolder){
		try {
			if(speedPayResponseHolder!=null&&speedPayResponseHolder.value!=null){

				

				// A non-empty array is logged at DEBUG as a list of records. An empty array is
				// logged at WARN as NO_DATA with a failure status and empty message.
				if(speedPayResponseHolder.value.length>0){
					  List<RecurringScheduleRecord> recurringScheduleRecordList=new ArrayList<RecurringScheduleRecord>();
					  for(RecurringScheduleRecord recurringScheduleRecord:speedPayResponseHolder.value ){
						  recurringScheduleRecordList.add(recurringScheduleRecord);
					  }
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,FORMAT.OBJECT,FORMAT.OBJECT,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccount,TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,recurringScheduleRecordList,STATUS.SUCCESS,"");
				}else{
					transactionLogger.log(LoggerOptions.LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccount,TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),STATUS.FAILURE,"");
				}


			}else{
				// A null holder or null value array is logged at WARN with NO_DATA and
				// NO_RESPONSE.
				transactionLogger.log(LoggerOptions.LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.SPEEDPAY,IDENTIFIER_TYPE.BILLING_ACCOUNT_ID,creditAccount,TRANSACTION_TYPE.RESPONSE,TRANSACTION_API.GET_RECURRING_SCHEDULE_DETAILS,LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.name());
			}
		} catch (Throwable e) {}
	}
}
