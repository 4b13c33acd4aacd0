/*
 * Turns an update-payment event message into an XML reply that carries a success status and the
 * current payment record, or a failure status and a list of errors. The incoming text is wrapped
 * and checked against its schema. Next the header's source system must be a known application, and
 * then validateRequest checks the request against the payment row in the database. A
 * cancel-session request updates the row directly through the payment DAO. Other request types
 * launch the UpdatePaymentSubService process and map its error list into the reply. Request and
 * response are also written to an async JSON transaction log, and any exception in that logging is
 * swallowed so it cannot change the reply.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.UpdatePaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.UpdatePaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument.PaymentScheduleType;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument.UpdatePaymentRequest.UpdatePaymentRequestType;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

import weblogic.transaction.internal.AppSetRollbackOnlyException;

/**
 * This class is to handle the external event for the EPWF UpdatePayment service.
 * 
 */
public class EPWFUpdatePaymentEventHandler extends ExternalEventHandlerBase {
    /**
     * Plain text log for the incoming and outgoing XML and for stack traces; it is separate from
     * the structured transaction log below.
     */
    private static Log logger = LogFactory.getLog(EPWFUpdatePaymentEventHandler.class);
    /**
     * Structured transaction log for requests and responses. The private method transactionLogger
     * shares this name, which Java allows because fields and methods live in separate namespaces.
     */
    private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(EPWFUpdatePaymentEventHandler.class,LoggerOptions.FORMAT.JSON,LoggerOptions.MODE.ASYNC);
    
    /**
     * Error codes placed in each ErrorList. 10000 also covers any unexpected exception in
     * handleEventMessage and a date that cannot be parsed in validateRequest.
     */
    private static final String RESPONSE_ERROR_INVALID_XML = "10000";
    private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
    /**
     * Also returned when the DAO lookup itself throws, with a connection-error message instead of
     * a not-found message.
     */
    private static final String RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND = "10003";
    /**
     * Used when the stored status is not Capture_Ready, for both the scheduled-update and the
     * cancel-payment request types.
     */
    private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE = "10004";
    private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_PAYMENTSCHEDULECODE = "10005";
    private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_PAYMENTPROCESSDATE = "10006";
    private static final String RESPONSE_ERROR_INVALID_UPDATE_PAYMENTAMOUNT = "10007";
    /**
     * Shared by both date-window failures: a date not after today and a date more than 30 days
     * out.
     */
    private static final String RESPONSE_ERROR_INVALID_UPDATE_PAYMENTPROCESSDATE = "10008";
    private static final String RESPONSE_ERROR_MISSING_USERID = "10009";
    private static final String RESPONSE_ERROR_MISSING_PAYMENTAMT_PAYMENTDATE = "10010";  // one of them is required
    private static final String RESPONSE_ERROR_MISSING_CONVENIENCEFEEAMT_TOTALTAXAMT = "10011";  // both are required
    private static final String RESPONSE_ERROR_INVALID_CONVENIENCEFEEAMT_TOTALTAXAMT = "10012";  // one of them is invalid
    
    /**
     * Message for the synthetic 10002 error built by both fallback paths of
     * callUpdatePaymentService.
     */
    private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service, the order was not processed.";

    /**
     * Always answers with response XML. The outer catch turns any exception from parsing,
     * validation, database or sub-service work into a failed reply with code 10000 and the
     * exception message.
     */
    public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
        if (logger.isInfoEnabled())
            logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT", inXml, "", ""));

        // request and response stay null until built, so the catch block can run before either
        // exists.
        UpdatePaymentRequestWrapper request = null;
        UpdatePaymentResponseWrapper response = null;
        // paymentID is the string form used in every transaction log entry. paymentId is assigned
        // only after validation, so replies logged before then print "null" as the id.
        String paymentID = null;
        // Kept as "UNKNOWN" in the reply header if an exception happens before the header is read
        // below.
        String requestId = "UNKNOWN";
        Long paymentId = null;
        try {
            // The DocumentID meta value must be numeric. A missing or non-numeric value throws
            // NumberFormatException, which the outer catch answers with code 10000.
            Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
            request = new UpdatePaymentRequestWrapper(inXml);
            if (request.getPaymentId() != null) {
            	paymentID = String.valueOf(request.getPaymentId());
            }
            try {
            	// Logs the raw request before any validation. The source is the header's message
            	// source system, or the user id when there is no header. Logging errors are
            	// ignored.
            	transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, request.getXml(), LoggerOptions.STATUS.SUCCESS, "");
            } catch (Exception e) {}
            
            // This id is echoed in the header of every reply built below.
            requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
            // A schema failure stops processing here with a single 10000 error that carries the
            // wrapper's own error text.
            if (!request.validate()) {
                ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML,request.getRequestWrapperErrorMessage());
                ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
                errorArrayList.add(eList);
                response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
                if (logger.isInfoEnabled())
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
                transactionLogger(request, response, paymentID);
                return response.getXml();
            }
            else if(MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())){
               // A missing or empty source system code is rejected with the common authorization
               // error before any database work.
               ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
			   ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
               errorArrayList.add(el);
		       response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
               transactionLogger(request, response, paymentID);
               return response.getXml();
            }else{
               String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
               // The source system must also be registered in the application definition cache. An
               // unknown code gets the same authorization error as an empty one.
               if(ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null){
                   ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR,"EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
        		   ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
                   errorArrayList.add(el);
		           response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
                   transactionLogger(request, response, paymentID);
                   return response.getXml();
               }
            }

            // do the update payment request validation
            ErrorList[] el = validateRequest(request);
            // validateRequest returns null when there are no problems, so both null and an empty
            // array mean "valid". Only the first error's code decides which branch follows.
            if (el != null && el.length > 0) {
                String errorCD = el[0].getErrorCode();
                // This code comes only from the SESSION_COMPLETION check, which adds at most one
                // error, so here it is always the first. The repeat is answered with a success
                // reply holding the current payment record, but it goes to the transaction log as
                // FAILURE together with the validation message.
                if("DuplicateRequestatAtDifferentTimes".equalsIgnoreCase(errorCD)){
                    logger.info("DuplicateRequestatAtDifferentTimes" + ":"+":");   
                    Payment p = EventHandlerHelper.getPaymentRecord(request.getPaymentId());   
                    PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(p, true);
                    String updateRequestWarn = "MESSAGE [DUPLICATE REQUEST]:"+":"+el[0].getErrorMessage();
                    logger.info(updateRequestWarn);               
                    response = createSuccessResponseWrapper(requestId, paymentXml);                    
                    try {
                    	transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, response.getXml(), LoggerOptions.STATUS.FAILURE, errorCD+" : "+el[0].getErrorMessage());
					} catch (Exception e) {}
                }
                else{
                    // Any other validation problem fails the request and returns every collected
                    // error, not just the first.
                    response = createFailedResponseWrapper(requestId, el);
                    if (logger.isInfoEnabled())
                        logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
                    transactionLogger(request, response, paymentID);
                }
                return response.getXml();
            }

            // From here on the id is known to match an existing payment row, because
            // validateRequest returned early when it did not.
            paymentId = request.getPaymentId();
            // Filled only from the sub-service reply; it stays null on the cancel-session path.
            String restoralFlag = null;
            
            // Cancel-session skips the sub-service entirely. validateRequest has no branch for
            // this type, so only the payment's existence has been checked.
            if(request.getUpdatePaymentRequestType().equals(UpdatePaymentRequestDocument.UpdatePaymentRequest.UpdatePaymentRequestType.CANCEL_SESSION)) {
            	logger.info("Cancel Session for Single Payment!!");
            	PaymentDao pdb = ((PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName()));
            	// count is the number of rows the DAO reports as changed. Zero means nothing was
            	// cancelled, and the reply is a 10002 failure.
            	int count = pdb.updatePaymentSessionToCancelUsingPayId(paymentId);
            	
            	if(count > 0){
            		logger.info("Cancel Session is success - building success resp!!");
            		
            		// The row is reloaded after the update so the reply shows the cancelled
            		// session state.
            		Payment p = EventHandlerHelper.getPaymentRecord(paymentId);
                    PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(p, true);
                    response = createSuccessResponseWrapper(requestId, paymentXml); 
                    try {
                    	transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
					} catch (Exception e) {}
            		
            	} else{
            		logger.info("Cancel Session is failure - building failure resp!!");
            		ErrorList eList =  EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE,"Internal Error, Unable to Cancel Session");
                    ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
                    errorArrayList.add(eList);
                    response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
                    transactionLogger(request, response, paymentID);
            	}          
        		 // Written whatever the info level is, unlike the guarded log calls elsewhere.
        		 logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));
               return response.getXml();
            }

            // the payment id serves as the master request id of the sub service
            UpdatePaymentSubServiceDataDocument responseDoc = callUpdatePaymentService(request, eventInstanceId, String.valueOf(paymentId));
            
            // A null document means the process returned no text. That case skips the error checks
            // and falls through to a success reply with the reloaded record.
            if (responseDoc != null) {
                // A document without its data element is reported as a retryable internal 10002
                // error.
                if(responseDoc.getUpdatePaymentSubServiceData() == null){
                    ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again");
                    ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
                    errorArrayList.add(eList);
                    response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
                    
                    if (logger.isInfoEnabled())
                        logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));
                    transactionLogger(request, response, paymentID);
                    return response.getXml();
                }
                // Each sub-service error is copied, in order, into the reply's ErrorList type.
                List<UpdatePaymentSubServiceDataDocument.UpdatePaymentSubServiceData.ErrorList> subErrorList = responseDoc.getUpdatePaymentSubServiceData().getErrorListList();
                // The restoral flag is read before the error check, so it still reaches the reply
                // when the only error is 10014.
                restoralFlag = responseDoc.getUpdatePaymentSubServiceData().getRestoralRequiredFlag();
                if (subErrorList != null && subErrorList.size() > 0) {
                	ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
                    for (int i = 0; i < subErrorList.size(); i++) {
                        ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i).getErrorCode(), subErrorList.get(i).getErrorMessage());
                        errorArrayList.add(eList);
                    }
                    // 10014 (already processed) still answers with the current payment record
                    if(!errorArrayList.get(0).getErrorCode().equalsIgnoreCase("10014")){
                    	 // Any first code other than 10014 fails the whole request and returns all
                    	 // the sub-service errors.
                    	 response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
                         if (logger.isInfoEnabled())
                           logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));
                         transactionLogger(request, response, paymentID);
                         return response.getXml();
                    }
                }
            }

            // Reached when there were no errors, when the first error is 10014, or when the
            // process returned nothing. The record is reloaded so the reply shows what the
            // sub-service wrote.
            Payment p = EventHandlerHelper.getPaymentRecord(paymentId);
            PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(p, true);
            // An empty or null flag leaves whatever convertPaymentToPayment set on the payment
            // element.
            if (!MiscUtils.isStringNullOrEmpty(restoralFlag))
                paymentXml.setRestoralRequiredFlag(restoralFlag);
            response = createSuccessResponseWrapper(requestId, paymentXml);
        }
        catch (Exception e) {
        	// Alarm 4015 marks any exception that escapes the main flow. The failed reply uses
        	// 10000 whatever the real cause was.
        	AlarmLogger.sendMessage("4015");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));

            // e.getMessage() can be null for some exceptions; the message is passed to
            // buildErrorList exactly as it is.
            ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML, e.getMessage());
            ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
            errorArrayList.add(eList);
            response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
            if (logger.isInfoEnabled())
                logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));
            transactionLogger(request, response, paymentID);
            return response.getXml();
        }

        // Only the normal success path and the 10014 path reach this point. Every other outcome
        // has already returned.
        if (logger.isInfoEnabled())
            logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));

        try {
        	// Written as SUCCESS even when the sub-service reported 10014.
        	transactionLogger.log(LoggerOptions.LEVEL.INFO, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
		} catch (Exception e) {}
        return response.getXml();
    }

    /**
     * Returns null when the request passes, or otherwise an array of errors. A missing payment row
     * or a DAO failure stops at once with a single 10003 error. Past that point most checks for a
     * request type run in full, so one reply can list several problems.
     */
    private ErrorList[] validateRequest(UpdatePaymentRequestWrapper request) {

        ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();

        ErrorList el = null;
        Payment p = null;
        String paymentStatus = null;
        // Captured once and used for comparisons against the stored process date. The date-window
        // check later takes a fresh time.
        Calendar currentDateTime = Calendar.getInstance();

        // check that the payment exists in the database
        try {
            // The payment bean is found through the service locator by its interface name, as in
            // every other DAO lookup in this handler.
            PaymentDao pdb = ((PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName()));

            p = pdb.findEntityById(request.getPaymentId());

            if (p == null) {
                el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND, "The Payment Id [" + request.getPaymentId() + "] is not found in the EPWF database");
                elArrayList.add(el);
                return elArrayList.toArray(new ErrorList[0]);
            }
        }
        catch (Exception e) {
            // Any exception during the lookup, including a failing service locator, is reported as
            // 10003 with a connection message.
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_PAYMENT_RECORD_NOT_FOUND, "Error with EPWF database connection.");
            elArrayList.add(el);
            // any exception here is considered as db connection error
            return elArrayList.toArray(new ErrorList[0]);
        }
        // A null request type skips every check for a type, so only existence is verified and the
        // method returns null.
        if (request.getUpdatePaymentRequestType() != null) {
            // SESSION_COMPLETION checks only the status, and its error code is a text marker
            // rather than a number, so handleEventMessage can answer repeated completions with
            // success.
            if (request.getUpdatePaymentRequestType() == UpdatePaymentRequestType.SESSION_COMPLETION) {
                // If the request is for the payment session completion event, check the status of payment,
                // it has to be "Session_InProgress"
                paymentStatus = MiscUtils.getNotNullString(p.getPaymentStatusCd());
                // The status is compared without regard to case. Any status other than
                // Session_InProgress, including an already completed one, is treated as a repeat.
                if (!paymentStatus.equalsIgnoreCase(PAYMENT_STATUS.Session_InProgress.toString())) {
                    el = EventHandlerHelper.buildErrorList("DuplicateRequestatAtDifferentTimes", "If request is [" + request.getUpdatePaymentRequestType() + "], then the PaymentStatus in EPWF should be [" + PAYMENT_STATUS.Session_InProgress.toString() + "], but it is [" + paymentStatus + "].");
                    elArrayList.add(el);                    
                }
            }
            else if (request.getUpdatePaymentRequestType() == UpdatePaymentRequestType.UPDATE_SCHEDULED_PAYMENT) {

                // validate Payment Process Date
                Date d = p.getPaymentProcDt();
                // The stored process date must be strictly after now. For example, a stored time
                // equal to currentDateTime gives compareTo 0, which fails with 10006.
                Calendar procDate = Calendar.getInstance();
                procDate.setTime(d);
                // If the request is for the payment capture request (UpdatePayment), the stored PaymentProcessDate has to be later
                // than
                // the current time, and PaymentScheduleCode has to be "ScheduledPayment". Otherwise, it is a error.
                if (procDate.compareTo(currentDateTime) <= 0) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_PAYMENTPROCESSDATE, "The Payment Process Date Time in the EPWF database [" + MiscUtils.getDateString(procDate) + "] has to be later than the current date time [" + MiscUtils.getDateString(currentDateTime) + "].");
                    elArrayList.add(el);                  
                }
                String paymentScheduleCode = MiscUtils.getNotNullString(p.getPaymentScheduleCd());
                // An unrecognised schedule code does not map to SCHEDULED, so it fails the check
                // the same way a different known code does.
                PaymentScheduleType.Enum pst = PaymentScheduleType.Enum.forString(paymentScheduleCode);
                if (pst != PaymentScheduleType.SCHEDULED) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_PAYMENTSCHEDULECODE, "The Payment Schedule Code in the EPWF Database [" + paymentScheduleCode + "] should be [" + PaymentScheduleType.SCHEDULED + "]");
                    elArrayList.add(el);
                }

                paymentStatus = MiscUtils.getNotNullString(p.getPaymentStatusCd());
                // Updating a scheduled payment also requires the stored status to be
                // Capture_Ready.
                if (!paymentStatus.equalsIgnoreCase(PAYMENT_STATUS.Capture_Ready.toString())) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE, "If request is [" + request.getUpdatePaymentRequestType() + "], then the PaymentStatus in EPWF should be [" + PAYMENT_STATUS.Capture_Ready.toString() + "], but it is [" + paymentStatus + "].");
                    elArrayList.add(el);                  
                }

                // check PaymentAmount and PaymentProcessDate : at least one of them need to be passed and valid
                BigDecimal payAmt = request.getUpdatePaymentAmt();

                Calendar updatePaymentDate = request.getUpdatePaymentDateTime();
                // Adds 10010 only when both values are absent. Each value that is present is then
                // checked on its own.
                if (payAmt == null && updatePaymentDate == null) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_PAYMENTAMT_PAYMENTDATE, "Update Payment amount or Update Paymentdate is required");
                    elArrayList.add(el);
                }

                if (payAmt != null) {
                    // The minimum is one cent. For example, 0.00 compared with 0.01 gives -1 and
                    // adds 10007, while 0.01 gives 0 and passes.
                    int c = payAmt.compareTo(new BigDecimal("0.01"));
                    if (c < 0) {
                        el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_UPDATE_PAYMENTAMOUNT, "Update Payment Amount cannot be less than 0.01");
                        elArrayList.add(el);
                    }
                    // Both fee and tax are required whenever an amount is sent, and each must be
                    // zero or more. For example, a fee of 0.00 passes, a tax of -0.01 adds 10012,
                    // and a missing fee adds 10011.
                    if((request.getConvenienceFeeAmt() != null) && (request.getTotalTaxAmt() != null)){
                        if(request.getConvenienceFeeAmt().compareTo(new BigDecimal("0.00")) < 0 || request.getTotalTaxAmt().compareTo(new BigDecimal("0.00")) < 0){
                            el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_CONVENIENCEFEEAMT_TOTALTAXAMT, "Invalid ConvenienceFee amount or TotalTax Amount");
                            elArrayList.add(el);
                        }
                    }
                    else{
                        el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_CONVENIENCEFEEAMT_TOTALTAXAMT, "ConvenienceFee amount and TotalTax Amount cannot be NULL or EMPTY");
                        elArrayList.add(el);
                    }
                }

                if (updatePaymentDate != null) {
                    // payment process date has to be later than current date time but less than 30 days from today
                    Calendar futureDate = Calendar.getInstance();
                    // The upper bound is now plus 30 days. For example, 10 May plus 30 days is 9
                    // June.
                    futureDate.add(Calendar.DAY_OF_MONTH, 30);
                    currentDateTime = Calendar.getInstance();
                    // Formatting and then parsing with a date-only pattern drops the time of day,
                    // so all three values become midnight in the default time zone and are
                    // compared by calendar day.
                    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                    try {
                        // For example, today is 10 May. A requested date of 10 May at 15:00
                        // becomes 10 May at midnight, which is not after today and adds 10008. 11
                        // May passes, 9 June passes because it equals the bound, and 10 June adds
                        // 10008.
                        Date processDate = formatter.parse(formatter.format(updatePaymentDate.getTime()));
                        Date currentDate = formatter.parse(formatter.format(currentDateTime.getTime()));
                        Date futDate = formatter.parse(formatter.format(futureDate.getTime()));

                        if (!processDate.after(currentDate)) {
                            // A date that is not after today can never also be beyond the bound,
                            // so at most one of these two checks adds an error.
                            el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_UPDATE_PAYMENTPROCESSDATE, "Update Payment Date [" + formatter.format(updatePaymentDate.getTime()) + "] must be greater than current date [" + formatter.format(Long.valueOf(currentDate.getTime())) + "] and less than 30 days from today [" + formatter.format(futureDate.getTime()) + "]");
                            elArrayList.add(el);
                        }

                        if (processDate.compareTo(futDate) > 0) {
                            el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_UPDATE_PAYMENTPROCESSDATE, "Update Payment Date [" + formatter.format(updatePaymentDate.getTime()) + "] must be greater than current date [" + formatter.format(Long.valueOf(currentDate.getTime())) + "] and less than 30 days from today [" + formatter.format(futureDate.getTime()) + "]");
                            elArrayList.add(el);
                        }
                    }
                    catch (ParseException e) {
                        // update paymentProcessDate cannot be parsed
                        el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML, "Error parsing PaymentProcessDate.");
                        elArrayList.add(el);
                    }
                }


                // A user id is required only for scheduled-payment updates.
                String userId = request.getUserId();
                if (MiscUtils.isStringNullOrEmpty(userId)) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_MISSING_USERID, "UserId cannot be NULL or empty");
                    elArrayList.add(el);
                }

            }
            else if (request.getUpdatePaymentRequestType() == UpdatePaymentRequestType.CANCEL_PAYMENT) {
            	// If the request is for the payment cancel payment request, check the status of payment,
                // it has to be "Capture_Ready", else it is an error

                paymentStatus = MiscUtils.getNotNullString(p.getPaymentStatusCd());
                // Cancelling a payment also requires the Capture_Ready status. Unlike the update
                // branch, the schedule code is not enforced here.
                if (!paymentStatus.equalsIgnoreCase(PAYMENT_STATUS.Capture_Ready.toString())) {
                    el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE, "If request is [" + request.getUpdatePaymentRequestType() + "], then the PaymentStatus in EPWF should be [" + PAYMENT_STATUS.Capture_Ready.toString() + "], but it is [" + paymentStatus + "].");
                    elArrayList.add(el);                  
                }
            	
            	String paymentScheduleCode = MiscUtils.getNotNullString(p.getPaymentScheduleCd());
                PaymentScheduleType.Enum pst = PaymentScheduleType.Enum.forString(paymentScheduleCode);
                // Only scheduled payments have their stored process date checked when cancelled.
                // Other schedule types skip the date check.
                if (pst == PaymentScheduleType.SCHEDULED) {

                    // validate Payment Process Date
                    Date d = p.getPaymentProcDt();
                    // This check uses strictly less than, so a stored time equal to now is allowed
                    // here, while the update branch rejects it.
                    Calendar procDate = Calendar.getInstance();
                    procDate.setTime(d);
                    // For a scheduled payment, the stored PaymentProcessDate must not be earlier
                    // than the current time. Otherwise, it is a error.
                    if (procDate.compareTo(currentDateTime) < 0) {
                        el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_PAYMENT_RECORD_PAYMENTPROCESSDATE, "The Payment Process Date Time in the EPWF database [" + MiscUtils.getDateString(procDate) + "] has to be later than the current date time [" + MiscUtils.getDateString(currentDateTime) + "].");
                        elArrayList.add(el);                  
                    }

                   
                }

            }
            
        }

        // An empty list becomes null, which is what the caller treats as valid.
        if (elArrayList.size() > 0)
            return elArrayList.toArray(new ErrorList[0]);

        return null;
    }

    /**
     * The success header always names EPWF as the source, echoes the request id and is stamped
     * with the current time. A null payment leaves the payment element unset.
     */
    private UpdatePaymentResponseWrapper createSuccessResponseWrapper(String requestId, PaymentDocument.Payment p) {
        UpdatePaymentResponseWrapper responseWrapper = new UpdatePaymentResponseWrapper();
        EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
        header.setMessageSrcSystem("EPWF");
        header.setRequestId(requestId);
        header.setSendTimeStamp(Calendar.getInstance());
        responseWrapper.setEPWFHeaderInfo(header);
        responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
        if (p != null) {
            responseWrapper.setPayment(p);
        }

        return responseWrapper;
    }

    /**
     * Same header as the success reply, but with status F, and the given error array is set
     * unchanged.
     */
    private UpdatePaymentResponseWrapper createFailedResponseWrapper(String requestId, ErrorList[] errorList) {
        UpdatePaymentResponseWrapper responseWrapper = new UpdatePaymentResponseWrapper();
        EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
        header.setMessageSrcSystem("EPWF");
        header.setRequestId(requestId);
        header.setSendTimeStamp(Calendar.getInstance());
        responseWrapper.setEPWFHeaderInfo(header);
        responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);

        responseWrapper.setErrorList(errorList);

        return responseWrapper;
    }

    /**
     * Stores the request as a document owned by the event instance, fills the process variables
     * from the payment row, and launches UpdatePaymentSubService as a service under the payment
     * id. It then parses the XML text the process returns. A failed launch is turned into a
     * one-error document, unless its cause is a rollback-only exception, which is thrown instead.
     */
    private UpdatePaymentSubServiceDataDocument callUpdatePaymentService(UpdatePaymentRequestWrapper request, Long eventInstanceId, String masterRequestId) throws AppSetRollbackOnlyException {
        String resp = null;
        try {
            Map<String, Object> processVarMap = new HashMap<String, Object>();
            // The document is owned by the event instance under the master request id, so the
            // started process can find the request through the reference put in the map.
            DocumentReference docRef = super.createDocument(XmlObject.class.getName(), request.getXmlBean(), "EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0), masterRequestId, null);
            PaymentDao pdb = ((PaymentDao) ServiceLocator.getInstance().getEJB(PaymentDao.class.getName()));
            // The payment row is read again here to fill the account lookup variables below.
            Payment paymentRec = pdb.findEntityById(request.getPaymentId());
            // When no document reference comes back the map stays empty, and the process is still
            // launched, with no variables.
            if (docRef != null) {
                processVarMap.put("UpdatePaymentService_UpdatePaymentReq", docRef);
                processVarMap.put("CRISAccountLookUpProcess_AccountLookUpId", masterRequestId); // the master request id doubles as the lookup id
				processVarMap.put("CRISAccountLookUpProcess_BTN_CC", paymentRec.getBillingApplicationAccntId());
                processVarMap.put("CRISAccountLookUpProcess_BillingApplicationId", paymentRec.getBillingApplicationCd());
                processVarMap.put("CRISAccountLookUpProcess_InputChannelCode", paymentRec.getInputChannelCd());
                processVarMap.put("CRISAccountLookUpProcess_MsgSrcSystem", paymentRec.getSourceApplicationCd());                
                processVarMap.put("CRISAccountLookUpProcess_ServiceOrderNo", paymentRec.getOrderNo());
                processVarMap.put("ProcessName", "CRISAccountLookUpProcess");
            }

            // The process definition is found by its name.
            Long processId = getProcessId("UpdatePaymentSubService");
            try {
                // resp holds the XML text returned by the launched process, or null.
                resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap, "UpdatePaymentService_UpdatePmtSubSvcData");
            } catch (Exception e) {
                // A concurrent duplicate is recognised only by the exact exception message,
                // ignoring case. It becomes error 10014, which handleEventMessage answers with the
                // current payment record and a success status.
                if ("DuplicateRequestAtSameTime".equalsIgnoreCase(e.getMessage())) {
                    UpdatePaymentSubServiceDataDocument doc = UpdatePaymentSubServiceDataDocument.Factory.newInstance();
                    UpdatePaymentSubServiceData data = UpdatePaymentSubServiceData.Factory.newInstance();
                    UpdatePaymentSubServiceData.ErrorList[] errorList = new UpdatePaymentSubServiceData.ErrorList[1];
                    errorList[0] = UpdatePaymentSubServiceData.ErrorList.Factory.newInstance();
                    errorList[0].setErrorCode("10014");
                    errorList[0].setErrorMessage("The UpdatePayment-SessionCompletion event has already been processed.");
                    data.setErrorListArray(errorList);
                    doc.setUpdatePaymentSubServiceData(data);
                    
                    logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
                    return doc;
                } else {
                    // A rollback-only cause is rethrown. The outer catch then sees the same cause,
                    // sends alarm 4016 and throws a new AppSetRollbackOnlyException.
                    if (e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().endsWith("AppSetRollbackOnlyException")) {
                        throw e;
                    }
                    // Any other launch failure becomes one 10002 error. This path returns
                    // directly, so no alarm is sent for it.
                    UpdatePaymentSubServiceDataDocument doc = UpdatePaymentSubServiceDataDocument.Factory.newInstance();
                    UpdatePaymentSubServiceData data = UpdatePaymentSubServiceData.Factory.newInstance();
                    UpdatePaymentSubServiceData.ErrorList[] errorList = new UpdatePaymentSubServiceData.ErrorList[1];
                    errorList[0] = UpdatePaymentSubServiceData.ErrorList.Factory.newInstance();
                    errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
                    errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
                    data.setErrorListArray(errorList);
                    doc.setUpdatePaymentSubServiceData(data);
                    
                    logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
                    return doc;
                }
            }
            // A null reply is passed up as null, and the caller treats that as success.
            if (resp == null) {
                return null;
            }
            else {
                logger.info("\nResp from UpdatePaymentSubService=\n" + resp);
                // A reply that is not valid XML throws here and is mapped to 10002 by the outer
                // catch.
                return UpdatePaymentSubServiceDataDocument.Factory.parse(resp);
            } 

        }
        catch (Exception e) {
        	// Alarm 4016 covers failures outside the launch call, such as document creation, DAO
        	// lookup, XML parsing or a rethrown rollback cause.
        	AlarmLogger.sendMessage("4016");
            // A rollback-only cause is passed to the caller instead of being mapped to an error
            // document.
            if(e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().endsWith("AppSetRollbackOnlyException")){
                throw new AppSetRollbackOnlyException();
            }
            UpdatePaymentSubServiceDataDocument doc = UpdatePaymentSubServiceDataDocument.Factory.newInstance();
            UpdatePaymentSubServiceData data = UpdatePaymentSubServiceData.Factory.newInstance();
            UpdatePaymentSubServiceData.ErrorList[] errorList = new UpdatePaymentSubServiceData.ErrorList[1];
            errorList[0] = UpdatePaymentSubServiceData.ErrorList.Factory.newInstance();
            errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
            errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
            data.setErrorListArray(errorList);
            doc.setUpdatePaymentSubServiceData(data);
            
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            return doc;
        }
    }
    
    /**
     * Logs a failure reply at ERROR level with status FAILURE. When the reply has a first error
     * entry, that entry's code and message are added. A null reply logs a no-data placeholder in
     * string format. Any exception here is swallowed, and in that case no entry is written.
     */
    private void transactionLogger(UpdatePaymentRequestWrapper request, UpdatePaymentResponseWrapper response, String paymentID){
    	try {
    		if(response != null){
    			// Only the first error is summarised. Any other errors appear only inside the
    			// logged XML.
    			if(response.getResponse() != null && response.getResponse().getErrorListArray(0) != null){
    				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, response.getXml(), LoggerOptions.STATUS.FAILURE, response.getResponse().getErrorListArray(0).getErrorCode()+" : "+response.getResponse().getErrorListArray(0).getErrorMessage());
    			}else{
    				transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, response.getXml(), LoggerOptions.STATUS.FAILURE, "");
    			}
    		} else {
    			// With no reply object there is no XML to log, so both formats switch to STRING
    			// and the fixed no-data and no-response markers are used.
    			transactionLogger.log(LoggerOptions.LEVEL.ERROR, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING ,request.getEPWFHeaderInfo()!=null?request.getEPWFHeaderInfo().getMessageSrcSystem():request.getUserId(), LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.PAYMENT_ID, paymentID, LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.UPDATE_EPWF, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
    		}
		} catch (Exception e) {}
    }
}
