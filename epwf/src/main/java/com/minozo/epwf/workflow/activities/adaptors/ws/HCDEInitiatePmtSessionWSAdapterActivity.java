/*
 * Starts a hosted payment session with HCDE for one stored payment and records the outcome.
 * getRequestData locates the DAOs, takes the payment id from the master request id and fills an
 * HCDEWebServicesHSDWrapper from the payment, process variables and payment process rules,
 * returning its XML. The reply comes to handleAdapterSuccess, which either marks the payment
 * Session_Error and returns "Stop", or writes a service message record, stores the session URL and
 * id, marks Session_InProgress and returns "CONTINUE". handleAdapterFailure covers calls that got
 * no reply. The instance fields set in getRequestData are read by the later callbacks, so it must
 * run first.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.ADDRESS_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.AUTOPAY_USER_ACTION;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.Billing_App_Cd;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.REQUEST_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.HCDEServicesHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFPaymentCommonWrapperHelper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesHSDWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Status;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList;
import com.minozo.hcde.xmlSchema.CUSDocument;
import com.minozo.hcde.xmlSchema.PMTDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Workflow adapter activity whose request building and response handling share per-instance state
 * (payment id, loaded payment, DAOs, request time). A new instance has all of these null or zero
 * until getRequestData runs.
 */
public class HCDEInitiatePmtSessionWSAdapterActivity
	extends HCDEPaymentServiceAdapterActivityBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * General diagnostic logger for this activity; request and response payloads also go to
	 * transactionLogger.
	 */
	private static Log logger = LogFactory.getLog(HCDEInitiatePmtSessionWSAdapterActivity.class);
	
	/**
	 * Logs under the category of another activity class; here it is used only for the
	 * null-response message in handleAdapterSuccess.
	 */
	private static Log sLog = LogFactory.getLog(IBMCheckOutStartSessionWSAdapterActivity.class);
	
	/**
	 * Asynchronous JSON logger that writes one entry per request or response, keyed by payment id,
	 * with a SUCCESS or FAILURE status and an optional message.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(
			HCDEInitiatePmtSessionWSAdapterActivity.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	/**
	 * Numeric payment id parsed from the master request id in getRequestData; used for every
	 * payment status update and as the payment id of the service message record.
	 */
	Long paymentId = null;
	
	/**
	 * The same master request id kept as a string, passed as the identifier in every
	 * transactionLogger entry.
	 */
	String paymentID = null;
	
	/**
	 * Complete payment loaded while the request is built; createPaymentServiceMessageRecord reads
	 * its schedule code, so it must be set before a successful response is handled.
	 */
	Payment payment= null;
	
	/**
	 * Located in getRequestData and again while the request is built; handleAdapterSuccess and
	 * handleAdapterFailure use it to change the payment status.
	 */
	private PaymentDao paymentDao = null;

	/**
	 * Located in getRequestData; used only to insert the session service message record.
	 */
	private PaymentServiceMessageTableDao paymentServiceMessageTableDao = null;
	
	/**
	 * Time in epoch milliseconds taken when the request is built; stored later as the service
	 * request time of the message record.
	 */
	long hcdeServiceReqDttm=0;
	
	/**
	 * Response status code that HCDE returns for a failed session request; it is compared without
	 * regard to case.
	 */
	public static final String HCDE_SERVICE_FAIL ="F";
	public static final String HCDE_SERVICE_SUCCEEDED ="S";
	/**
	 * Indicator values written into several Y/N request fields such as AllowedPaymentSchedule,
	 * RecurringIndicator and EmailRequiredIndicator.
	 */
	public static final String Y_IND ="Y";
	public static final String N_IND ="N";

	/**
     * Constructor.
     */
	public HCDEInitiatePmtSessionWSAdapterActivity() 
    {
		
    }

	/**
	 * Adds nothing of its own; the connection comes from the base adapter activity.
	 */
	protected Object openConnection()
		throws ConnectionException
	{
		return super.openConnection();
	}
	
	/**
	 * Builds the HCDE initiate payment session request XML.
	 */
	protected Object getRequestData() throws ControlledActivityException  
	{
		logger.info("Build HCDEInitiatePaymentSessionRequest - getRequestData()(+)");		
		
		//initial request date time
		hcdeServiceReqDttm = Calendar.getInstance().getTimeInMillis();
		
		// Empty wrapper that buildHCDEInitiatePaymentSessionServiceWrapper fills; its XML is both
		// logged and returned as the request.
		HCDEWebServicesHSDWrapper reqWrapper = new HCDEWebServicesHSDWrapper();

		try 
		{
			// The DAOs must be found before anything else, because every later status update and
			// record insert goes through them; failing to find either one ends the activity with a
			// ControlledActivityException.
			this.paymentDao = (PaymentDao) this.serviceLocator.getEJB(PaymentDao.class.getName());			
		}
		catch (ServiceLocatorException e1)
		{
			throw new ControlledActivityException("ServiceLocatorException caught in HCDEInitiatePaymentSessionWSAdapterActivity while locating the PaymentDaoBean: ", e1);
		}
		
		try 
		{
			this.paymentServiceMessageTableDao = 
				(PaymentServiceMessageTableDao) this.serviceLocator.getEJB(PaymentServiceMessageTableDao.class.getName());
		}
		catch (ServiceLocatorException e1) 
		{
			throw new ControlledActivityException("ServiceLocatorException caught in HCDEInitiatePaymentSessionWSAdapterActivity while locating the PaymentServiceMessageTableDaoBean: ", e1);
		}

		try 
		{
			// Long.valueOf throws NumberFormatException when the master request id is not numeric;
			// the catch below wraps that, so no request is built.
			this.paymentId = Long.valueOf(getMasterRequestId());
			this.paymentID = getMasterRequestId();
			logger.info("PaymentId=" + paymentId);

			// Every field of the HCDE request is set here; any failure inside arrives as a
			// ControlledActivityException and is wrapped again by the catch below.
			buildHCDEInitiatePaymentSessionServiceWrapper(paymentId, reqWrapper);
		
			logger.info("Request Xml: " + reqWrapper.getXml());
			
			// Logging Request to HCDE
			try {
				// log both XML and JSON values in a single call
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
                        this.paymentID, LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
                        reqWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			} catch (Exception e) {
            }
		}
		catch (Exception ex)
		{
			// Any error while building or logging the request is logged as fatal and rethrown, so
			// the activity stops before anything is sent.
			logger.fatal( ex.getMessage(), ex);
			throw new ControlledActivityException("Exception caught in HCDEInitiatePaymentSessionWSAdapterActivity: ", ex);
		}		
		
		// Logged through the base class only after the build succeeded; the same XML string is the
		// return value.
		super.loggerInfoRequest(reqWrapper.getXml());  
		logger.info("Build HCDEInitiatePaymentSessionRequest - getRequestData()(-)");
		return reqWrapper.getXml();
	}	
	
	/**
	 * Sorts the HCDE reply into three cases: a null reply, a status of F, or anything else. Each
	 * case stores a SubmitPmtSubSvcData document and sets the payment status. Null and F mark
	 * Session_Error and set return code "Stop"; any other status marks Session_InProgress and sets
	 * "CONTINUE". Any exception, including a failed DAO update, is rethrown as a
	 * ControlledActivityException.
	 */
	protected void handleAdapterSuccess(Object response)
		throws ControlledActivityException, AdapterException 
	{
		logger.info("HCDEInitiatePaymentSessionWSAdapterActivity:handleAdapterSuccess()(+)");
		
		// Both outcomes fill these objects, with either an error list or a session detail string,
		// and store them as process variable SubmitPmtSubSvcData.
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory
		.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory
		.newInstance();
		
		//Logging the response message
		super.loggerInfoResponse((String) response);
		
		HCDEWebServicesHSDWrapper hcdeResponseWrapper = null;

		try 
		{
			// A null reply is treated as a failure: an alarm is raised, a single error with an
			// empty code is stored, the payment is set to Session_Error and the flow stops.
			if(response == null) {
				this.sLog.info("Null Response From HCDE");
				//send alarm when HCDE returns null
				AlarmLogger.sendMessage("6056");
				// Exactly one error entry is stored; the code stays empty because there is no
				// reply to take one from.
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
				errorList[0].setErrorCode("");
				errorList[0].setErrorMessage("Null response from HCDE");
				
				// Log response from HCDE
				try {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
	                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
	                        this.paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
	                        LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
				} catch (Exception e) {
				}
				
				submitPaymentSubServiceData.setErrorListArray(errorList);	
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				
				// The document is stored before the status update and again after it, so the
				// variable is already set even if updatePaymentStatus throws.
				setParameterValueAsDocument("SubmitPmtSubSvcData", 
					XmlObject.class.getName(), 
					submitPaymentSubServiceDataDocument);
				
				// "EPWF_APP" is passed to every status update in this class, apparently as the
				// user recorded for the change.
				this.paymentDao.updatePaymentStatus(this.paymentId, PAYMENT_STATUS.Session_Error.toString(), "EPWF_APP");
				
				//Updating parameter value.
				setParameterValueAsDocument("SubmitPmtSubSvcData", 
					XmlObject.class.getName(), 
					submitPaymentSubServiceDataDocument);
				
				// Passes an empty alarm code to AlarmLogger in addition to the coded alarm sent at
				// the start of this branch.
				sendAlarm("");
				
				// "Stop" tells the workflow not to go on to the next step; return skips the
				// success handling below.
				setReturnCode("Stop");
				
				return;
			}
			
			// Parses the raw reply XML; a parse failure throws into the outer catch and becomes a
			// ControlledActivityException.
			hcdeResponseWrapper  = new HCDEWebServicesHSDWrapper((String)response);
			// A status of "F" in any case means HCDE refused the session; only the first HCDE
			// error is carried into the stored error list.
			if(HCDE_SERVICE_FAIL.equalsIgnoreCase(hcdeResponseWrapper.getResponseStatusCode()))
			{
				ErrorList[] errorList = new ErrorList[1];
				errorList[0] = SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
				// When HCDE sends no errors, the single stored entry keeps no code or message.
				if(hcdeResponseWrapper.getErrorListAsArray()!=null && hcdeResponseWrapper.getErrorListAsArray().length > 0){
					errorList[0].setErrorCode(hcdeResponseWrapper.getErrorListAsArray()[0].getERC());
					errorList[0].setErrorMessage(hcdeResponseWrapper.getErrorListAsArray()[0].getERM());
				}
				// Log response from HCDE
				try {
					// The transaction log entry holds the first error as "code : message", for
					// example "E1 : invalid account"; without errors the message is empty.
					if(hcdeResponseWrapper != null && hcdeResponseWrapper.getErrorListAsArray().length >0
							&& hcdeResponseWrapper.getErrorListAsArray()[0] != null){
							transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
	                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
	                        this.paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
	                        hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, hcdeResponseWrapper.getErrorListAsArray()[0].getERC() + " : " + hcdeResponseWrapper.getErrorListAsArray()[0].getERM());
					} else {
							transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
	                        LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
	                        this.paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
	                        hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");
					}
	            } catch (Exception e) {
	            }
				submitPaymentSubServiceData.setErrorListArray(errorList);	
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				
				// A refused session marks the payment Session_Error, the same as a null reply.
				this.paymentDao.updatePaymentStatus(this.paymentId, PAYMENT_STATUS.Session_Error.toString(), "EPWF_APP");
				
				//Updating parameter value.
				setParameterValueAsDocument("SubmitPmtSubSvcData", 
					XmlObject.class.getName(), 
					submitPaymentSubServiceDataDocument);
				
				sendAlarm("");
				
				setReturnCode("Stop");
				
				return;
			}
			else
			{
				// Any status other than F counts as success. The service message record is written
				// first, so a DAO failure here stops handling before the payment status changes.
				this.createPaymentServiceMessageRecord(hcdeResponseWrapper);
				logger.info("Create Enrollmenmt request record"+hcdeResponseWrapper.getHsdInfo());
				
				// The request puts the billing application code in TX3; when the reply's HSD info
				// carries TX3 equal to PPP (any case), an autopay enrollment request is also
				// saved. That helper logs and swallows its own errors.
				if(hcdeResponseWrapper.getHsdInfo() != null
						&& hcdeResponseWrapper.getHsdInfo().getTX3() != null){
					logger.info("Create Enrollmenmt request record"+hcdeResponseWrapper.getHsdInfo().getTX3());
				if(EPWFReferenceDataConstants.Billing_App_Cd.PPP.name().equalsIgnoreCase(hcdeResponseWrapper.getHsdInfo().getTX3())){
					createEnrollmentRequestRecord(hcdeResponseWrapper);
				}
				}

				// Only the session URL and session id are passed on; they are wrapped in a
				// SessionDetail document.
				SessionDetailDocument.SessionDetail sessionDetail = 
					SessionDetailDocument.SessionDetail.Factory.newInstance();
				
				sessionDetail.setSessionURL(hcdeResponseWrapper.getSessionURL());
				sessionDetail.setSessionId(hcdeResponseWrapper.getSessionID());
				
				SessionDetailDocument sessionDetailDoc = 
					SessionDetailDocument.Factory.newInstance();
				
				sessionDetailDoc.setSessionDetail(sessionDetail);
				
				// The session detail goes in as XML text inside SubmitPaymentSubServiceData, not
				// as a nested element.
				submitPaymentSubServiceData.setSessionDetail(sessionDetailDoc.xmlText());
				submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
				
				// Session_InProgress marks a session that was opened and not yet finished.
				this.paymentDao.updatePaymentStatus(this.paymentId, PAYMENT_STATUS.Session_InProgress.toString(), "EPWF_APP");
				
				setParameterValueAsDocument("SubmitPmtSubSvcData", 
					XmlObject.class.getName(), 
					submitPaymentSubServiceDataDocument);
			}
			
			//Log response from HCDE
			try {
				// log both XML and JSON values in a single call
			        transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
	                    LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
	                    this.paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
	                    hcdeResponseWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
					
	            } catch (Exception e) {
	            }
			
			// Reached only on the success path, since both failure branches return early; the
			// success response is logged just above.
			sendAlarm("");
			// "CONTINUE" lets the workflow proceed with the session details stored above.
			setReturnCode("CONTINUE");
		}
		catch (Exception ex)
		{
			// Any exception from parsing, DAO calls or variable storage is logged as fatal and
			// rethrown, so the workflow sees a failed activity, not a return code.
			logger.fatal( ex.getMessage(), ex);
			throw new ControlledActivityException("Exception caught in HCDEInitiatePaymentSessionWSAdapterActivity - handleAdapterSuccess ", ex);
		}
	}

	/**
	 * Runs when the adapter gets no usable reply. The numeric error code and the cause's message
	 * become the single stored error. The payment is set to Session_Error using the fields set in
	 * getRequestData. No return code is set here.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
		throws ControlledActivityException 
	{
		SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = SubmitPaymentSubServiceDataDocument.Factory
			.newInstance();
		SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory
			.newInstance();

		try
		{
			//send alarm when connection failed
			AlarmLogger.sendMessage("6056");

			// The error code becomes a string, for example 500 gives "500"; the message is null
			// when no cause was given.
			ErrorList[] errorList = new ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode(String.valueOf(errorCode));
			errorList[0].setErrorMessage(errorCause != null ? errorCause.getMessage() : null);

			submitPaymentSubServiceData.setErrorListArray(errorList);
			submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
			
			// Stored before the status update, so the workflow variable is set even if the update
			// then fails.
			setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),
					submitPaymentSubServiceDataDocument);
			
	        this.paymentDao.updatePaymentStatus(this.paymentId, PAYMENT_STATUS.Session_Error.toString(), "EPWF_APP");
	         
	        // Log response from HCDE
			try {
				// With no cause the log entry uses the standard no-response message instead of an
				// exception message.
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
	                    LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.HCDE, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, 
	                    this.paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.INITIATE_PAYMENT_SESSION,
	                    LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, errorCause != null ? errorCause.getMessage() : LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			} catch (Exception e) {
			}
		}
		catch (Exception ex)
		{
			logger.fatal( ex.getMessage(), ex);
			throw new ControlledActivityException("Exception caught in HCDEInitiatePaymentSessionWSAdapterActivity - handleAdapterFailure ", ex);
		}
	}

	/**
	 * Hands the code straight to AlarmLogger; every call in this class passes an empty code.
	 */
	protected void sendAlarm(String alarmCode)
	{
		AlarmLogger.sendMessage(alarmCode);
	}
	
	 /**
	 * The method gets the different configured values from the PaymentProcessRuleRefCache and the payment
	 * and builds the HCDE initiate payment session request into the given wrapper.
	 * @throws ControlledActivityException
	 * */
	
		private void buildHCDEInitiatePaymentSessionServiceWrapper(Long paymentId, HCDEWebServicesHSDWrapper hcdeReqWrapper) throws ControlledActivityException{
			// Fills the request from the stored payment, the SubmitPaymentReq process variable,
			// optional customer account data and payment process rules. Most rules are looked up
			// by input channel and source application and take effect only when their applied
			// indicator is "Y". Several rules fall back from a key that includes the destination
			// application to one without it. Any exception is wrapped in a
			// ControlledActivityException.
			logger.info("(+)buildHCDEInitiatePaymentSessionServiceWrapper");
			String apmValues = null;
			AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
			DocumentReference docRef = null;
			PaymentProcessRuleRefCache paymentProcessRuleRefCache = null;
			PaymentProcessRuleRef paymentProcessRuleRef = null;
	    	// The account data variable name comes from the process name, for example ProcessName
	    	// "Pay" reads variable "Pay_CustomerAccountData"; when it is absent, docRef is null
	    	// and no account data wrapper is made.
	    	String processName =  (String)super.getParameterValue("ProcessName")+"_CustomerAccountData";
			docRef = (DocumentReference)getParameterValue(processName); 
			boolean overrideConvFeeRuleFromDB = false;
			try{
				ServiceLocator serviceLocator = ServiceLocator.getInstance();
				// The DAO is looked up again through the ServiceLocator singleton and replaces the
				// one found in getRequestData.
				this.paymentDao  = (PaymentDao)serviceLocator.getEJB(PaymentDao.class.getName());
				// The complete payment, with audit fields and addresses, is kept in a field
				// because createPaymentServiceMessageRecord needs it after the response.
				payment = paymentDao.getCompletePayment(paymentId);
				// The incoming submit payment request carries the session URLs and the card and
				// ACH allowed flags read below.
				SubmitPaymentRequestDocument submitPayReq = (SubmitPaymentRequestDocument)super.
					getXmlObjectByProcessVarName("InitiatePaymentSessionService_SubmitPaymentReq");
				if(docRef != null){					
					acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef));
				}
				SubmitPaymentRequestWrapper submitPmtReqWrapper = new SubmitPaymentRequestWrapper(submitPayReq);
				
				paymentProcessRuleRefCache= PaymentProcessRuleRefCache.getInstance();

				// Look up the VendorForPayment rule with the destination application first, then without it
				
				String key = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
						"VendorForPayment", payment.getDestApplicationCd());
				
				// The VendorForPayment rule is first looked up with the destination application
				// and read through the additional-rule-text lookup; only if that finds nothing is
				// the key without destination used. In either case the vendor is set only when the
				// applied indicator is exactly "Y".
				if(key!=null && paymentProcessRuleRefCache.getPaymentProcRuleRefWithAddRuleTxt(key)!=null){
					paymentProcessRuleRef = paymentProcessRuleRefCache.
					getPaymentProcRuleRefWithAddRuleTxt(key);
					
					if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
						hcdeReqWrapper.setExternalInterfacingVendor(paymentProcessRuleRef.getExternalInterfaceVendorCd()); 
					}
				}else{
					
					key = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
							"VendorForPayment");
					
					if(key!=null && paymentProcessRuleRefCache.getPaymentProcRule(key)!=null){
						paymentProcessRuleRef = paymentProcessRuleRefCache.
						getPaymentProcRule(key);
						
						if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
							hcdeReqWrapper.setExternalInterfacingVendor(paymentProcessRuleRef.getExternalInterfaceVendorCd()); 
						}
					}
				}
			
				// getPaymentCPIIndicator Based On InputChannelCD and Source_App_Cd
				String cpiIndicatorKey = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), 
						payment.getSourceApplicationCd(), "Payment_CPI");
				// The confirmation page indicator is the rule text itself, not a fixed Y or N, and
				// is set only when the Payment_CPI rule is applied.
				if(cpiIndicatorKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(cpiIndicatorKey)!=null){
					paymentProcessRuleRef = paymentProcessRuleRefCache.
					getPaymentProcRule(cpiIndicatorKey);
					
					if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
						hcdeReqWrapper.setConfirmationPageInd(paymentProcessRuleRef.getRuleTxt()); 
					}
				}
				
					

				hcdeReqWrapper.setSessionRequestedSource(payment.getSourceApplicationCd());
				// The session is attributed to the user who created the payment, taken from its
				// audit fields.
				hcdeReqWrapper.setSessioRequestedUser(payment.getAuditFields().getCreatedBy());
				// Use the source system transaction id when present, otherwise the payment id
				if(payment.getSourceSysTransactionId() != null) {
					// The source system transaction id wins when present; otherwise the EPWF
					// payment id stands in, for example payment 123 gives "123".
					hcdeReqWrapper.setSessionRequestorTransactionID(String.valueOf(payment.getSourceSysTransactionId()));
				} else {
					hcdeReqWrapper.setSessionRequestorTransactionID(String.valueOf(payment.getPaymentId()));
				}
				hcdeReqWrapper.setSessionServiceType(REQUEST_TYPE.InitiatePaymentSession.name());
				
		
				//Setting APM Values in HCDE Request from the values configured for the source application and input channel,
				//limited by the card/ACH allowed flags of the request
					
				HashMap<String,String> map=HCDEServicesHelper.getHCDEAPMValues(payment.getSourceApplicationCd(),payment.getInputChannelCd(),"HCDE_APM_Values");
				// Allowed payment methods are set only when a value map is configured for this
				// source application and channel; with no map or an empty map the field is left
				// unset.
				if(map!=null && map.size()>0)
				{
					
					// Values are stored per method under the CARD and ACH names; either may be
					// missing or empty.
					String cardVals=map.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name());
					String achVals=map.get(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name());
				
						
				// A null allowed flag counts as allowed. Card values come first, and ACH values
				// are then appended with a comma. For example, card "A,B" and ACH "C" with both
				// allowed give "A,B,C"; with card not allowed they give "C".
				if(EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(submitPmtReqWrapper.getPayment())==null || EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(submitPmtReqWrapper.getPayment()))
				{
					
					if(!MiscUtils.isStringNullOrEmpty(cardVals))
						apmValues = cardVals;
				}

				if(EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(submitPmtReqWrapper.getPayment())==null || EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(submitPmtReqWrapper.getPayment()))
				{

					if(MiscUtils.isStringNullOrEmpty(apmValues))
					{
						if(!MiscUtils.isStringNullOrEmpty(achVals))
							apmValues = achVals;
					}
					else
					{
						if(!MiscUtils.isStringNullOrEmpty(achVals))
							apmValues = apmValues+	","+achVals;
					}
				}



				// PPP billing uses the combined list as is; other billing applications also
				// consult the customer account data.
				if(Billing_App_Cd.PPP.name().equalsIgnoreCase(payment.getBillingApplicationCd())){
					hcdeReqWrapper.setAllowedAcceptedPpaymentMethods(apmValues);
				
				}else {

					// When account data came back with SUCCESS as the first status and says ACH is
					// not allowed, only the card values are sent. If card is also not allowed or
					// has no values, the field stays unset. In every other case the combined list
					// is sent.
					if (acctDataRetrieveWrapper != null
							&& acctDataRetrieveWrapper.getErrorlist() != null
							&& acctDataRetrieveWrapper.getErrorlist().get(0) != null
							&& Status.SUCCESS.equals(acctDataRetrieveWrapper
									.getErrorlist().get(0).getStatus())
							&& !acctDataRetrieveWrapper.getACHAllowedFlag()) {
						
						if((EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(submitPmtReqWrapper.getPayment())==null || EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(submitPmtReqWrapper.getPayment()))
								&& !MiscUtils.isStringNullOrEmpty(cardVals)){
							hcdeReqWrapper.setAllowedAcceptedPpaymentMethods(cardVals);
						}
					} else {
						
						hcdeReqWrapper.setAllowedAcceptedPpaymentMethods(apmValues);

					}
				}
			}

				//Setting Maximum Scheduled Payments
				//Get Maximum Allowed Scheduled Payments count using RuleName =MaxSchPmts, or the application default
				//If Maximum Allowed Scheduled Payments count> count of pending Scheduled Payments, then set "Y" for Field AllowedPaymentSchedule
				//Else set "N" for field AllowedPaymentSchedule
				String processKey = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
						"MaxSchPmts");
				    // The default maximum comes from an application property; an applied
				    // MaxSchPmts rule replaces it with its rule text.
				    String maxSchPmtsCnt=MiscUtils.getApplicationProperty("HCDEMaxAllowedPayment", "DefaultMaxSchduledPmtCount");
					if(processKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(processKey)!=null){

						paymentProcessRuleRef = paymentProcessRuleRefCache.
						getPaymentProcRule(processKey);
						if(paymentProcessRuleRef!=null ){
							if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))
								maxSchPmtsCnt=paymentProcessRuleRef.getRuleTxt();
						}
					}
				
					// The count must be numeric or new Integer throws and the whole build fails;
					// zero turns scheduling off without querying the DAO.
					if(new Integer(maxSchPmtsCnt).intValue() ==0)
					{
						hcdeReqWrapper.setAllowedPaymentSchedule(N_IND);
					}
					else{
						
						// Counts the account's Capture_Ready scheduled payments. Scheduling is
						// allowed only while that count is below the maximum: with a maximum of 3,
						// two pending give Y and three give N. A null list gives N.
						List<Payment> pendingSchPmtsList = paymentDao.getScheduledPaymentsByStatusTransTypeAndScheduleCd(payment.getBillingApplicationAccntId(), PAYMENT_STATUS.Capture_Ready.name(),
								TRANSACTION_TYPE_CD.Payment.name(),PAYMENT_SCHEDULE_CD.Scheduled.name());
						if(logger.isInfoEnabled()){
						logger.info("Max SSch Payemnts"+maxSchPmtsCnt);
						}
						if(pendingSchPmtsList!=null && pendingSchPmtsList.size()<(new Integer(maxSchPmtsCnt).intValue())){
							if(logger.isInfoEnabled()){
							logger.info("Pending scheduled payment list"+pendingSchPmtsList.size());
							}
							hcdeReqWrapper.setAllowedPaymentSchedule(Y_IND);
						}
						else
						{
							hcdeReqWrapper.setAllowedPaymentSchedule(N_IND);
						}
					}

				//Setting Amount Editable Indicator
						// Get IsAmtEditable ruletxt from PaymentProcessRuleRef using RuleName="IsAmtEditable"
						// If the rule is applied and ruleTxt =N then restrict the customer from changing the payment amount
						 processKey = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
							"IsAmtEditable");
				// The amount editable indicator is set only to N, and only when the rule is
				// applied with rule text N; otherwise the field is left unset.
				if(processKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(processKey)!=null){

					paymentProcessRuleRef = paymentProcessRuleRefCache.
					getPaymentProcRule(processKey);
					if(paymentProcessRuleRef!=null ){
						if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))
							if(N_IND.equals(paymentProcessRuleRef.getRuleTxt()))
							hcdeReqWrapper.setAmountEditableIndicator(N_IND);
					}
				}
				
				
				//Get HCDESequence
				//  Get HCDESequence using RuleName="HCDE_TrxExeSeq" and set it into the
				// TransactionExecutionSequence field of the HCDE request
						processKey = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
									"HCDE_TrxExeSeq");
						// The rule text is passed through as the transaction execution sequence
						// without checks.
						if(processKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(processKey)!=null){

							paymentProcessRuleRef = paymentProcessRuleRefCache.
							getPaymentProcRule(processKey);
							if(paymentProcessRuleRef!=null ){
								if("Y".equals(paymentProcessRuleRef.getRuleAppliedInd()))
									hcdeReqWrapper.setTransactionExecutionSequence(paymentProcessRuleRef.getRuleTxt());
							}
						}
				//setAssumedApprovalIndicator
						hcdeReqWrapper.setAssumedApprovalIndicator(Y_IND);

						// Minimum and maximum amounts come from process variables and are set only
						// when present, as their toString values.
						if(super.getParameterValue("InitiatePaymentSessionService_MinPmtAmount")!=null)
						hcdeReqWrapper.setMinmumPaymentAmt(
								super.getParameterValue("InitiatePaymentSessionService_MinPmtAmount").toString());
			
						if(super.getParameterValue("InitiatePaymentSessionService_TresholdPmtAmount")!=null)
						hcdeReqWrapper.setMaximumPaymentAmt(
								super.getParameterValue("InitiatePaymentSessionService_TresholdPmtAmount").toString());
			
						
						//Setting the Project code as BillingApplicaitonCd_CustomerTypeCd_InputChannelCd
						//Exp : CRIS_CON_IVR
						StringBuffer projectCode = new StringBuffer("");

						// Billing codes that begin with CRIS are shortened to CRIS; other codes
						// are used in full, so billing "ABC", customer type "BUS" and channel
						// "WEB" give "ABC_BUS_WEB".
						if (payment.getBillingApplicationCd().startsWith(
								"CRIS"))
							projectCode.append("CRIS");
						else
							projectCode.append(payment.getBillingApplicationCd());

						projectCode.append("_").append(
								payment.getCustomerTypeCd()).append("_").append(
								payment.getInputChannelCd());
						hcdeReqWrapper.setProjectCode(projectCode.toString());
						
					// Get the RuleTxt of the VendorForPayment rule using the key as InputChannelCd and SourceApplicationCd.
						// Using the ruleTxt to check the whether the transaction need to be make recurring or not.
						// If ruleTxt value as REC then set RecurringIndicator as "Y"
						// Otherwise pass the walletReferenceVal from the payment and set this flag as "N"
						
						String ruleTxtVal=MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "VendorForPayment");
						// REC (any case) as VendorForPayment text marks the session recurring.
						// Otherwise, a wallet reference on the payment is sent with the indicator
						// N. Without either, both fields stay unset.
						if(ruleTxtVal!=null && WALLET_TYPE.REC.name().equalsIgnoreCase(ruleTxtVal)){
							hcdeReqWrapper.setRecurringIndicator(Y_IND);

						}else{
							if(payment.getWalletReferenceVal()!=null) {
								hcdeReqWrapper.setWalletRefNumber(payment.getWalletReferenceVal());
								hcdeReqWrapper.setRecurringIndicator(N_IND);
							}
							
						}
						// The TX fields carry the account id, payment id, billing, source and
						// destination application codes; handleAdapterSuccess reads TX3 back from
						// the reply to detect PPP billing.
						hcdeReqWrapper.setConsentMediumCd(payment.getConsentMediumCd());
						hcdeReqWrapper.setTX0(payment.getBillingApplicationAccntId());
						hcdeReqWrapper.setTX1(paymentId.toString());
						hcdeReqWrapper.setTX3(payment.getBillingApplicationCd());
						hcdeReqWrapper.setTX4(payment.getSourceApplicationCd());
						hcdeReqWrapper.setTX5(payment.getDestApplicationCd());
						
						//SessionTimeoutValue in seconds
						String stv = getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "HCDE_STV_Value");
						// The rule value is taken as minutes and sent as seconds, for example "15"
						// gives "900"; non-numeric text throws and fails the build.
						if(stv != null){
							Long stvValue = Long.valueOf(stv) * 60;
							hcdeReqWrapper.setSessionTimeoutValue(stvValue.toString());
						}
						
						// To generate HCDE Run Time session with runtime success, failure, cancel URLS
						SubmitPaymentRequestWrapper reqWrapper = submitPmtReqWrapper;
						// Each callback URL gets the payment id appended, with "&" when it already
						// has a query string and "?" otherwise. For example "/done?x=1" becomes
						// "/done?x=1&PaymentID=123". Null URLs are skipped.
						if(reqWrapper.getSessionDetails() != null){
							hcdeReqWrapper.setStylesheetURL(reqWrapper.getSessionDetails().getStyleSheetURL());

							if (reqWrapper.getSessionDetails().getSuccessNotificationURL() != null && reqWrapper.getSessionDetails().getSuccessNotificationURL().indexOf("?") != -1) {
								hcdeReqWrapper.setSuccessNotificationURL(reqWrapper.
										getSessionDetails().getSuccessNotificationURL() +"&PaymentID="+paymentId);
							}
							else if (reqWrapper.getSessionDetails().getSuccessNotificationURL() != null) {
								hcdeReqWrapper.setSuccessNotificationURL(reqWrapper.
										getSessionDetails().getSuccessNotificationURL() +"?PaymentID="+paymentId);
							}
							
							if (reqWrapper.getSessionDetails().getFailureNotificationURL() != null && reqWrapper.getSessionDetails().getFailureNotificationURL().indexOf("?") != -1)
								hcdeReqWrapper.setFailureNotificationURL(reqWrapper.getSessionDetails().getFailureNotificationURL()+"&PaymentID="+paymentId);
							 else if (reqWrapper.getSessionDetails().getFailureNotificationURL() != null) {
								 hcdeReqWrapper.setFailureNotificationURL(reqWrapper.getSessionDetails().getFailureNotificationURL() +"?PaymentID="+paymentId);
							 }
							
							
							if (reqWrapper.getSessionDetails().getCancelNotificationURL() != null && reqWrapper.getSessionDetails().getCancelNotificationURL().indexOf("?") != -1) {
								hcdeReqWrapper.setCancelNotificationURL( reqWrapper.getSessionDetails().getCancelNotificationURL()+"&PaymentID="+paymentId);
							}
							else if (reqWrapper.getSessionDetails().getCancelNotificationURL() != null) {
								hcdeReqWrapper.setCancelNotificationURL(reqWrapper.getSessionDetails().getCancelNotificationURL() +"?PaymentID="+paymentId);
							}
						}

						//Adding Customer Details
						CUSDocument.CUS custDetails=CUSDocument.CUS.Factory.newInstance();
						
						// Enable/disable the dynamic email requirement
						String hcdeActiveEarInd = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
											"HCDE_ACTIVE_EAR_IND");
						// The mere presence of the HCDE_ACTIVE_EAR_IND rule sets email required;
						// its applied indicator is not checked.
						if(hcdeActiveEarInd!=null && paymentProcessRuleRefCache.getPaymentProcRule(hcdeActiveEarInd)!=null){
							hcdeReqWrapper.setEmailRequiredIndicator(Y_IND);
						}
						
						
						// A known email address is sent; without one, the presence of the
						// HcdePmtEmailRequired rule makes HCDE require an email.
						if(!MiscUtils.isStringNullOrEmpty(payment.getEmailAdrs())){
							custDetails.setEMA(payment.getEmailAdrs());
						} else{
							String ruleNameIndKey =
								paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
						    			"HcdePmtEmailRequired");
								if(ruleNameIndKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(ruleNameIndKey)!=null){
									hcdeReqWrapper.setEmailRequiredIndicator(Y_IND);
								}
						}
						if(!MiscUtils.isStringNullOrEmpty(payment.getFirstNm())){
							custDetails.setFNM(payment.getFirstNm());
						}
						if(!MiscUtils.isStringNullOrEmpty(payment.getLastNm())){
							custDetails.setLNM(payment.getLastNm());
						}
						if(payment.getVendorCustomerId()!=null){
							custDetails.setCID(payment.getVendorCustomerId());	
						}
						// Consumer type CON is sent as "Private"; any other non-null type as
						// "Business".
						if(payment.getCustomerTypeCd()!=null){
							if(payment.getCustomerTypeCd().equals(CUSTOMER_TYPE.CON.toString())){
								custDetails.setCTP("Private");
							}
							else{
								custDetails.setCTP("Business");
							}
						}
						
						Set<PaymentAddress> pmtAddresses = payment.getPaymentAddresses();
						
						Address addrs=null;
						
						// Only billing (BLG) addresses are used, and each one overwrites the
						// fields set by any earlier one. Only AD2 depends on the secondary address
						// being non-empty; state, country "US" and ZIP are always set.
						for (PaymentAddress paymentAddress : pmtAddresses) {
							if(paymentAddress.getAddressTypeCd().equals(ADDRESS_TYPE.BLG.toString())){
								addrs=paymentAddress.getAddress();
								
								custDetails.setAD1(addrs.getPrimaryDeliveryAdrs());
								if(!MiscUtils.isStringNullOrEmpty(addrs.getSecondaryDeliveryAdrs()))
									custDetails.setAD2(addrs.getSecondaryDeliveryAdrs());
									custDetails.setSTA(addrs.getStateCd());
									custDetails.setCTY("US");
									custDetails.setZIP(addrs.getPostalCd());
						}
					 }
						hcdeReqWrapper.setCustomerDetails(custDetails);
					
						// The PassThrough_pmt rule picks the amount. "PMT" (any case) sends the
						// payment amount, and any other non-empty text is sent literally as the
						// amount. The key with the destination application is tried first.
						String calPmtAmtRuleTxt = MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(),payment.getInputChannelCd(),"PassThrough_pmt",payment.getDestApplicationCd());
						PMTDocument.PMT pmtDetails = PMTDocument.PMT.Factory.newInstance();
						pmtDetails.setSPI(payment.getPaymentId().toString());
                        
                        // Calculating based on the PMT Amt or the configured rule text
						if(!MiscUtils.isStringNullOrEmpty(calPmtAmtRuleTxt)){
							if (calPmtAmtRuleTxt.equalsIgnoreCase("PMT")){
								String pmtAmt = payment.getPaymentAmt().toString();
								pmtDetails.setAMT(pmtAmt);
							}
							else {
								String pmtAmt = calPmtAmtRuleTxt;
								pmtDetails.setAMT(pmtAmt);
							}
						} 
						// else by Default, First verify the rule if it is enabled and then calculate based on Payment Amount
						else {
							// logic when the rule with the destination application is not present
							
							calPmtAmtRuleTxt = MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd() , payment.getInputChannelCd() , "PassThrough_pmt") ;
							// Without a destination-specific rule, the general rule sends the
							// payment amount only for "PMT". Otherwise the PmtAmount process
							// variable is used, and if that is also absent no amount is set.
							if (!MiscUtils.isStringNullOrEmpty(calPmtAmtRuleTxt) && calPmtAmtRuleTxt.equalsIgnoreCase("PMT")) 
							{
									String pmtAmt = payment.getPaymentAmt().toString();
									pmtDetails.setAMT(pmtAmt);
							} 
							else if(super.getParameterValue("InitiatePaymentSessionService_PmtAmount") != null)
							{
									String pmtAmt = (String)super.getParameterValue("InitiatePaymentSessionService_PmtAmount");
									pmtDetails.setAMT(pmtAmt);
							}
						}					
					
					// The initiation date is Date.toString output in the JVM's default zone, not a
					// fixed pattern like the process date below.
					pmtDetails.setIND(new Date().toString());
					pmtDetails.setINV(payment.getBillingApplicationAccntId());
					// The currency is always USD.
					pmtDetails.setCUR("USD");
					if(!MiscUtils.isStringNullOrEmpty(payment.getOrderNo()))
						pmtDetails.setORD(payment.getOrderNo());
					
					
					hcdeReqWrapper.setPayemntDetails(pmtDetails);

					
					String encryptedURLPatternKey = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
									"EncryptyUrlIndicator");
				if(encryptedURLPatternKey!=null && paymentProcessRuleRefCache.getPaymentProcRule(encryptedURLPatternKey)!=null){

					paymentProcessRuleRef = paymentProcessRuleRefCache.
						getPaymentProcRule(encryptedURLPatternKey);
					if(paymentProcessRuleRef!=null ){
						if("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())){
							// No action is currently taken for this rule
						}
					}
				}
						
					//Getting the RuleTxt Values Based on the InputChannel,SourceApp and Rule Name
					//for the iframe redirection mode
					
					
					String ruleTextValue = MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), "IframeRedirectMode");
					// The iframe redirection mode is set from the rule text only when the rule
					// yields non-empty text.
					if(!MiscUtils.isStringNullOrEmpty(ruleTextValue)){			
						hcdeReqWrapper.setIframeRedirectionMode(ruleTextValue);
					}
					String convFeeRuleStr = null;
					key = paymentProcessRuleRefCache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(),
								"OverrideConvFee");
					// An applied OverrideConvFee rule (Y in any case) makes the fee string come
					// from ConvinienceFeeUtil, using the account, applications, channel, customer
					// type and payment type. Without it, the fee stored on the payment is used.
					if(key!=null && paymentProcessRuleRefCache.getPaymentProcRule(key)!=null){
						paymentProcessRuleRef = paymentProcessRuleRefCache.getPaymentProcRule(key);
						if(paymentProcessRuleRef!=null && "Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) 
							overrideConvFeeRuleFromDB = true;
					}
					

					if(overrideConvFeeRuleFromDB){
						logger.info("OverrideConvFee is Y and getting Conv Fee from DB");
						convFeeRuleStr = 
									ConvinienceFeeUtil.getConvenienceFeeRule(
											null,
											payment.getBillingApplicationAccntId(),
											payment.getBillingApplicationCd(),
											payment.getInputChannelCd(),
											payment.getSourceApplicationCd(),
											payment.getCustomerTypeCd(),
											1,
											null,
											null,null,
											payment.getPaymentTypeCd());
						logger.info("ConvFee is set as:" + convFeeRuleStr);
					}else{
						logger.info("OverrideConvFee is NOT set and setting Conv Fee from Payment record");
						// The payment's fee goes to both methods in "CARD:x^ACH:x" form with at
						// most two decimals. For example, 2.5 gives "CARD:2.5^ACH:2.5", and a null
						// fee gives "CARD:0^ACH:0".
						DecimalFormat df = new DecimalFormat("#.##");
						Double convFee = payment.getConvenienceFeeAmt();
						if(convFee == null)
							convFee=0.0;
						convFeeRuleStr = "CARD" + ":" + df.format(convFee) + "^" + "ACH" + ":" + df.format(convFee);
						logger.info("ConvFee is set as:" + convFeeRuleStr);
					}

					// Only the override path can give an empty string; the fee is then left unset.
					if(!MiscUtils.isStringNullOrEmpty(convFeeRuleStr)){	
					hcdeReqWrapper.setConnFee(convFeeRuleStr);
						}
					
					//Setting the PaymentProcessDate
					if(payment.getPaymentProcDt() != null ){
						try{
							DateFormat dateFormatP = new SimpleDateFormat("MM/dd/yyyy");
							hcdeReqWrapper.setPaymentProcessDate(dateFormatP.format(payment.getPaymentProcDt()));
						}catch(Exception e){
							logger.error("Exception occurred while setting PDT", e);
						}
					}
					//Getting the RuleTxt Values Based on the InputChannel,SourceApp and Rule Name
					//and the frame Type to be rendered by the HCDE
					String ift = MiscUtils.getRuleTxtValues(payment.getSourceApplicationCd(), payment.getInputChannelCd(), 
							"HCDEIframeType");
					logger.info("ift RuleTxt:" + ift);
					// The iframe type is set only when the HCDEIframeType rule yields non-empty
					// text.
					if(!MiscUtils.isStringNullOrEmpty(ift)) {
						hcdeReqWrapper.setIFrameType(ift);
					}
					
			}
			catch(Exception ex){
				// Any failure in the build, such as a non-numeric rule count or missing payment
				// data, becomes one ControlledActivityException, so no request is sent.
				logger.error("Exception occured while build HCDEInitiatePaymentSession request", ex);
				throw new ControlledActivityException("Exception occured while build HCDEInitiatePaymentSession request",ex);
			}
			logger.info("(-)buildHCDEInitiatePaymentSessionServiceWrapper");
		}
		
		/**
		 * Inserts one Session service message for the payment using state from getRequestData:
		 * paymentId, payment, hcdeServiceReqDttm and the DAO. Within handleAdapterSuccess it runs
		 * only when the status is not F, so the response code recorded there is the status code
		 * itself. DAO errors propagate to the caller.
		 */
		public void createPaymentServiceMessageRecord(HCDEWebServicesHSDWrapper hcdeResponseWrapper) throws EPWFDAOException 
	    { 	logger.info("createPaymentServiceMessageRecord -- (+)");
	    	PaymentServiceMessageTable paymentServiceMessageRec = new PaymentServiceMessageTable();
	    	AuditingFields auditF = new AuditingFields();
	    	
	    	paymentServiceMessageRec.setPaymentId(paymentId);
	    	paymentServiceMessageRec.setServiceTransactionId(hcdeResponseWrapper.getSessionID());
	    	paymentServiceMessageRec.setServiceTypeCd(SERVICE_TYPE_CD.Session.name());
	    	
	    	// OneTime payments are recorded as Authorize and Scheduled ones as VerifyLowAmount;
	    	// any other schedule code leaves the action unset.
	    	if(payment.getPaymentScheduleCd().equals(PAYMENT_SCHEDULE_CD.OneTime.toString())){
	    		paymentServiceMessageRec.setServiceActionCd(SERVICE_ACTION_TYPE.Authorize.name());
	    	}
	    	else if(payment.getPaymentScheduleCd().equals(PAYMENT_SCHEDULE_CD.Scheduled.toString())){
	    		paymentServiceMessageRec.setServiceActionCd(SERVICE_ACTION_TYPE.VerifyLowAmount.name());
	    	}
	    	// The request time is the one taken in getRequestData; the response time is now, so
	    	// the two bracket the HCDE call.
	    	paymentServiceMessageRec.setServiceRequestDttm(new Timestamp(hcdeServiceReqDttm));
	    	paymentServiceMessageRec.setServiceResponseDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
	    	
	    	//if hcde sent response with failed error codes , then set serviceResponseCd with error response code
	    	// Update the serviceResponseDsc with Error Response Description from HCDE
	    	if(HCDE_SERVICE_FAIL.equalsIgnoreCase(hcdeResponseWrapper.getResponseStatusCode()) 
	    			&& hcdeResponseWrapper.getErrorListAsArray() != null 
	    			&& hcdeResponseWrapper.getErrorListAsArray().length > 0){
	    		// Code and description are copied only when the first error has a message;
	    		// otherwise both stay unset.
	    		if(hcdeResponseWrapper.getErrorListAsArray()[0] != null 
	    				&& hcdeResponseWrapper.getErrorListAsArray()[0].getERM() != null){
	    			paymentServiceMessageRec.setServiceResponseCd(hcdeResponseWrapper.getErrorListAsArray()[0].getERC());
	    			paymentServiceMessageRec.setServiceResponseDsc(hcdeResponseWrapper.getErrorListAsArray()[0].getERM());
	    		}
			}
	    	else	
	    	{
	    		paymentServiceMessageRec.setServiceResponseCd(hcdeResponseWrapper.getResponseStatusCode());
	    	}
	    	// Session_Initiated is recorded whatever the response code was.
	    	paymentServiceMessageRec.setServiceStatusCd(SERVICE_STATUS_CD.Session_Initiated.name());
	    	auditF.setCreatedBy("EPWF_APP");
			auditF.setCreationDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			auditF.setLastUpdatedBy("EPWF_APP");
			auditF.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
	    	paymentServiceMessageRec.setAuditFields(auditF);
	    	this.paymentServiceMessageTableDao.createEntity(paymentServiceMessageRec);
	    	logger.info("createPaymentServiceMessageRecord -- (-)");
	    }
		
		/**
		 * This method will give you the rule text from the payment process rule cache based on sourceApplicationCd,
		 * inputChannelCd and the rule name passed, when the rule is applied
		 * @param sourceApplicationCd
		 * @param inputChannelCd
		 * @param constant rule name
		 * @return String
		 */
		   private String getRuleTxtValues(String sourceApplicationCd, 
	         	String inputChannelCd, String constant){
	     	
	        // Returns the rule text only when both codes are non-null, the rule exists, and its
	        // applied indicator is Y in any case; otherwise it returns null. The cache lookup runs
	        // twice, once to test and once to fetch.
	        PaymentProcessRuleRef paymentProcessRuleRef = null;
		   	String key = null;
	     	String ruleTxtValues =null;
	     	if(sourceApplicationCd != null && inputChannelCd != null) {
	     	key = PaymentProcessRuleRefCache.getInstance().
	     		buildKey(inputChannelCd, sourceApplicationCd, constant);
	        }
		    if(key!=null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key)!=null){
				paymentProcessRuleRef = PaymentProcessRuleRefCache.getInstance().
					getPaymentProcRule(key);
				if(paymentProcessRuleRef!=null ){
					if("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())){
						ruleTxtValues = paymentProcessRuleRef.getRuleTxt();
					}
				}
				}
		    return ruleTxtValues;
	   }
		
		/*
		 * Creates an autopay enrollment request record from the HCDE session response
		 */
		private String createEnrollmentRequestRecord(HCDEWebServicesHSDWrapper hcdeResponseWrapper) {
			// Builds an EnrollAutopay request in Initiated status from the reply's session id,
			// wallet reference and HSD echo fields. Any failure, including the DAO lookup, is
			// logged and null is returned, so enrollment problems never stop the session flow.
			logger.info("createEnrollmentRequestRecord(+)");
	        String wallRefNUmForPPP = null;
	        try {
	        	EnrollmentRequest enrollmentRequest = new EnrollmentRequest();

	            EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
	                    .getInstance().getEJB(EnrollmentRequestDao.class.getName());
	            
	            // Nothing is saved unless the reply carries a session service type; the request
	            // object is still non-null, so the id log below still runs.
	            if ((hcdeResponseWrapper != null) &&
	            		(hcdeResponseWrapper.getSessionServiceType() != null)) {
	            	enrollmentRequest.setServiceActionCd(AUTOPAY_USER_ACTION.EnrollAutopay.toString());
	            	if(hcdeResponseWrapper.getHsdInfo()!=null){
	            		// TX0, TX3 and TX4 carry the account id, billing code and source
	            		// application that the request sent out.
	            		if (hcdeResponseWrapper.getHsdInfo().getTX0() != null) {
	            			enrollmentRequest.setBillingAppAccntId(hcdeResponseWrapper.getHsdInfo().getTX0());
	            		}
	            		if (hcdeResponseWrapper.getHsdInfo().getTX3() != null) {
	            			enrollmentRequest.setBillingAppCd(hcdeResponseWrapper.getHsdInfo().getTX3());
	            		}
	            		if (hcdeResponseWrapper.getHsdInfo().getTX4() != null) {
	            			enrollmentRequest.setSourceAppCd(hcdeResponseWrapper.getHsdInfo().getTX4());
	            		}
	            		// The input channel is fixed as CP_PPP, and is set only when HSD info is
	            		// present.
	            		enrollmentRequest.setInputChannelCd("CP_PPP");
	            	}
	            	enrollmentRequest.setRecordStatusCd(RECORD_STATUS_CD.Initiated.toString());
	            	AuditingFields auditFields = new AuditingFields();
	            	enrollmentRequest.setAuditFields(auditFields);
	            	if (hcdeResponseWrapper.getSessionID() != null) {
	            	enrollmentRequest.setAutopaySessionid(hcdeResponseWrapper.getSessionID());
	            	}
	            	if (hcdeResponseWrapper.getWalletRefNumber() != null) {
	            	enrollmentRequest.setWalletReferenceVal(hcdeResponseWrapper.getWalletRefNumber());
	            	}

	            	// persistent returns the managed entity, which replaces the local one so its
	            	// generated id can be logged; flush forces the insert right away, so failures
	            	// land in the catch here.
	            	enrollmentRequest = enrollmentRequestDao.persistent(enrollmentRequest);
	            	enrollmentRequestDao.flush();
	            	
	            }
	            
	            if (enrollmentRequest != null) {
	            	logger.info("Enrollment Request Id::" + enrollmentRequest.getEnrollmentRequetId());
	            }

	            logger.info("createEnrollmentRequestRecord(-)");
	            return wallRefNUmForPPP;
	        }
	        
	        catch (Exception ex) {
	        	// The stack trace is logged as one string and the error is not rethrown.
	        	logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(ex));
	            return null;
	        }
		}
}
