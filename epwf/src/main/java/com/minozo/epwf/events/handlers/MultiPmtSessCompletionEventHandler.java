/*
 * Handles a multi-payment session completion request end to end. It parses and validates the XML,
 * checks the message source system against the application cache, and loads the payments tied to
 * the request's payment verification transaction id. If none of those payments is still
 * Session_InProgress, the stored payments are returned as a success. A CancelSession request only
 * cancels the session through the payment DAO. Otherwise the session completion process runs, and
 * a per-channel rule then chooses one of two paths: authorize and release each payment
 * synchronously (cleaning all of them up if one fails), or launch one multi-authorization process
 * and possibly record a notification batch row. Each returning path builds its response with the
 * shared success or failure builders, writes it to the transaction log and returns its XML.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.MultiPmtSessionCompletionRequestWrapper;
import com.minozo.epwf.wrappers.epwf.MultiPmtSessionCompletionResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.MultiPmtSessCompletionSubSvcDataDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This is the event handler for receiving Multi Payment Session Completion Requests from other applications.
 *
 */
public class MultiPmtSessCompletionEventHandler extends ExternalEventHandlerBase {
    /**
     * Commons logger for diagnostic lines, including the raw incoming XML and every response XML
     * tagged EVENT_RESPONSE through EPWFLogFormatter.
     */
    private static Log logger = LogFactory
            .getLog(MultiPmtSessCompletionEventHandler.class);

    /**
     * Structured transaction logger shared by all instances, writing JSON entries asynchronously.
     * Every call on it in this class is wrapped in a try/catch that swallows errors, so a logging
     * failure never changes the response returned to the caller.
     */
    private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(MultiPmtSessCompletionEventHandler.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);
    
    // Error Codes
    // Invalid XML error code
    private static final String RESPONSE_ERROR_INVALID_XML = "10000";

    /**
     * Used when the verification transaction id maps to no payments, and also whenever a branch
     * that would answer with a success finds no payments to list.
     */
    private static final String RESPONSE_NO_RECORDS = "10001";

    private static final String RESPONSE_ERROR_INVALID_PAYMENT_RECORD_STATE = "10002";

    /**
     * Shared code for several failures: a null or error-carrying result from the completion
     * process, a CancelSession update that touches no rows, a lookup failure inside
     * validateRequest, and any exception caught at the top of handleEventMessage.
     */
    private static final String RESPONSE_ERROR_SUB_SERVICE = "10003";

    /**
     * Returned when the completion process reports a verification status equal to ERROR, compared
     * ignoring case.
     */
    private static final String RESPONSE_VERIFICATION_STATUS_ERROR = "10004";

    /**
     * Returned after cleanup has been launched for every payment, when the synchronous
     * authorization loop stopped on a payment that was not approved.
     */
    private static final String RESPONSE_AUTHORIZATION_ERROR = "10005";

    // Error Message Constants related to Sub Service
    private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service, the order was not processed.";

    private static final String RESPONSE_VERIFICATION_STATUS_ERROR_MSG = "Verification at IBM failed";

    private static final String RESPONSE_AUTHORIZATION_ERROR_MSG = "Authorization not successful for all Payments on the request";

    /**
     * This method contains the logic for processing the incoming XML, sending requests to multiple sub services,
     * handling errors and building the response. Input <code>xmlBean</code> parameter can be <code> null </code>
     *
     * @param xmlString
     *            the incoming xmlString
     * @param xmlBean
     *            the xmlBean
     * @param metaInfo
     *            the meta information
     * @return String the response xml
     */
    @Override
    public String handleEventMessage(String xmlString, XmlObject xmlBean,
            Map<String, String> metaInfo) throws EventHandlerException {

        // The raw XML is logged before any parsing, so a message that later fails to parse or
        // validate is still recorded.
        logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                .getSimpleName(), "EVENT", xmlString, "", ""));

        String walletID = null;
        MultiPmtSessionCompletionRequestWrapper request = null;
        MultiPmtSessionCompletionResponseWrapper response = null;
        // Starts as UNKNOWN so that a failure before the header is read still produces a failure
        // response carrying some request id.
        String requestId = "UNKNOWN";
        String paymentVerificationTranId = null;
        String verificationStatus = null;
        List<Payment> payments = null;
        boolean isSyncMultiAuthRequired = false;
        // Starts true and is cleared by the first exception, null document or non-approved
        // response in the synchronous loop. Only the synchronous branch reads it.
        boolean allPaymentsApproved = true;
        boolean isMultiPmtNotificationRequired = false;

        String vendorCode = null;       

        try {
            // The framework passes the external event instance id in metaInfo under DocumentID. It
            // is handed to every process launched for the completion and authorization steps, and
            // it owns the stored request document. A missing or non-numeric value throws here, and
            // the outer catch turns that into a 10003 failure.
            Long eventInstanceId = new Long(metaInfo.get("DocumentID"));

            // If building the wrapper throws, the outer catch handles it with request still null.
            // The catch's logging call then fails inside its own swallowed try block.
            request = new MultiPmtSessionCompletionRequestWrapper(xmlString);

            walletID = request.getWalletReferenceVal();

            // Retrieve requestId from EPWFHeaderInfo.
            requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request
                    .getEPWFHeaderInfo());
            
            try {
                // The logged source is the header's message source system when a header exists,
                // otherwise the request's user id. Errors are swallowed so a logging outage cannot
                // reject the request.
                transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                        LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
                        request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(), 
                        LoggerOptions.SYSTEM.EPWF,
                        LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                        LoggerOptions.TRANSACTION_TYPE.REQUEST, 
                        LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,
                        request.getXml(), LoggerOptions.STATUS.SUCCESS, "");
            } catch (Exception ex) {
                // do not fail
            }

            // If the request does not contain mandatory/valid fields defined in the common XSD,
            // then an error response is built and returned.
            if (!request.validate()) {
                // A schema validation failure returns code 10000 with the wrapper's own validation
                // message, before any database lookup or process launch happens.
                ErrorListDocument.ErrorList eList = EventHandlerHelper
                        .buildErrorList(RESPONSE_ERROR_INVALID_XML, request
                                .getRequestWrapperErrorMessage());

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                errorArrayList.add(eList);

                response = createFailedResponseWrapper(requestId, errorArrayList
                        .toArray(new ErrorListDocument.ErrorList[0]));

                logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                        .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                        "", ""));

                transactionLogger(request, response, walletID);
                return response.getXml();
            }

            // If the request does not have valid Message source system in EPWFHeaderInfo error response is returned.
            if (MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem())) {
                // A blank message source system is rejected with the common authorization error
                // code. The unknown-system branch below uses the same code and text, so a caller
                // receives the same response in both cases.
                ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(
                                EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
                                "EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                errorArrayList.add(el);
                response = createFailedResponseWrapper(requestId,
                        errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
                logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
                        "EVENT_RESPONSE", response.getXml(), "", ""));
                
                transactionLogger(request, response, walletID);
                return response.getXml();
            } else {
                String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
                // The source system must have an entry in ApplicationDefCache. A null lookup is
                // treated as unauthorized and the request goes no further.
                if (ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem) == null) {
                    ErrorListDocument.ErrorList el = EventHandlerHelper.buildErrorList(
                            EPWFCommonErrorCodes.AUTHORIZATION_ERROR,
                            "EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");

                    ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                    errorArrayList.add(el);
                    response = createFailedResponseWrapper(requestId,
                            errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
                            "EVENT_RESPONSE", response.getXml(), "", ""));
                    
                    transactionLogger(request, response, walletID);
                    return response.getXml();
                }
            }

            // Validation 1:If the request comes for paymentVerificationTranId that does not exist in the EPWF DB
            // then the request is rejected with error code 10001 :
            // No records exist for the given paymentVerificationTranId :
            // For a duplicate request the payments are returned in a success payload.
            ErrorListDocument.ErrorList []el = validateRequest(request);

            // validateRequest returns null for a valid request. Every non-null array it returns
            // holds exactly one entry, so checking the first entry's code decides the branch.
            if (el != null && el.length > 0) {
                String  errorCD = el[0].getErrorCode();
                // The DuplicateRequestatAtDifferentTimes code means none of the payments is still
                // Session_InProgress. Instead of rerunning any process, the handler replays the
                // payments as a success response, or answers 10001 if none can be listed.
                if ("DuplicateRequestatAtDifferentTimes".equalsIgnoreCase(errorCD))    {
                    logger.info("DuplicateRequestatAtDifferentTimes:");
                // The payments are looked up again because validateRequest keeps its list local.
                // If the DAO or the id is missing, payments stays null, retrievePayments returns
                // an empty list and the caller gets 10001.
                PaymentDao pdao = (PaymentDao) ServiceLocator.getInstance()
                        .getEJB("com.minozo.epwf.services.dao.PaymentDao");
                  ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
                  paymentVerificationTranId = request.getPaymentVerificationTranId();
                  if (pdao != null && !MiscUtils.isStringNullOrEmpty(paymentVerificationTranId)) {
              		payments = pdao
              		        .getPaymentsByPmtVerRefVal(paymentVerificationTranId);
              	
                  }
                // retrievePayments reloads each payment by id and caps the list at 50 entries.
                paymentArrayList = retrievePayments(payments);
                int paymentCount = paymentArrayList.size();
                if (paymentCount == 0) {
                    response = buildFailedResponse(requestId, paymentVerificationTranId, RESPONSE_NO_RECORDS,
                            "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);
                    
                    transactionLogger(request, response, walletID);
                } else {
                    response = createSuccessResponseWrapper(requestId, paymentArrayList.toArray(new PaymentDocument.Payment[0]));
                    // Success paths call the logger directly at INFO with SUCCESS status. The
                    // transactionLogger helper always writes ERROR and FAILURE, so it is used only
                    // for failure responses.
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                                LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                    } catch (Exception ex) {
                        // do not fail when we can't log
                    }
                }
            }else {
                // Any other validation result, such as an unknown id or an internal lookup error,
                // is returned unchanged inside a failure response.
                response = createFailedResponseWrapper(requestId, el);
                transactionLogger(request, response, walletID);
            }
                  // This logging and return serve both DuplicateRequestatAtDifferentTimes outcomes
                  // and the plain validation failure. When buildFailedResponse was used, its
                  // EVENT_RESPONSE line has already been written once.
                  logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                          .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                          "", ""));
                  return response.getXml(); 
                }          
            // From here on, validation found at least one payment in Session_InProgress for this
            // id at the moment it checked.
            paymentVerificationTranId = request
                    .getPaymentVerificationTranId();
            
            MultiPmtSessCompletionSubSvcDataDocument responseDoc = null;

            PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance()
                    .getEJB("com.minozo.epwf.services.dao.PaymentDao");

            // The payments are fetched again after validation. This list feeds the vendor lookup,
            // the cancel response, authorization, release, cleanup and the final payment list.
            if (pdb != null && !MiscUtils.isStringNullOrEmpty(paymentVerificationTranId)) {
                payments = pdb.getPaymentsByPmtVerRefVal(paymentVerificationTranId);
            }
            
            if (payments != null && payments.size() > 0) {
                // The vendor code comes only from the first payment's input channel and source
                // application, using the rule name VendorForPayment, and is passed to the
                // completion process. With no payments it stays null.
                vendorCode = MiscUtils.getPaymentVendorCd(payments.get(0).getInputChannelCd(), 
                        payments.get(0).getSourceApplicationCd(), "VendorForPayment");
                }
            /* If the request type is CancelSession, cancel the session for the payments
             * associated with the verification tran id.
             */
            if (request.getRequestType()!=null && request.getRequestType().equals("CancelSession")) {
                 // CancelSession skips the completion process and all authorization. It only marks
                 // the session cancelled and reports the affected payments.
                 logger.info("Cancel Session for Multipayment Session Completion!!");
                 // The count is the number of rows the DAO reports as cancelled for this session
                 // id. Zero leads to a 10003 failure rather than 10001, although the message text
                 // speaks of missing records.
                 int count = pdb.updatePaymentSessionToCancelUsingSessionId(paymentVerificationTranId);
                 if (count > 0) {
                     
                     ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
                     // The payment list was loaded before the update, but retrievePayments fetches
                     // each complete payment by id after it. The response is therefore built from
                     // records read after the cancellation.
                     paymentArrayList = retrievePayments(payments);
                     int paymentCount = paymentArrayList.size();
                     // An update that touched rows but leaves no payments to list is still
                     // answered as a 10001 failure.
                     if(paymentCount <= 0){
                         logger.info("Recieved error response from :: updatePaymentSessionToCancelUsingSessionIdOrPayId");
                             response = buildFailedResponse(requestId, paymentVerificationTranId, RESPONSE_NO_RECORDS,
                                     "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);
                             logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                                     .getSimpleName(), "EVENT_RESPONSE",
                                     response.getXml(), "", paymentVerificationTranId));
                             transactionLogger(request, response, walletID);
                           } else {
                        logger.info("Cancel Session for Multipayment is success - building success resp!!");
                        response = createSuccessResponseWrapper(requestId, paymentArrayList.toArray(new PaymentDocument.Payment[0]));
                        logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                                .getSimpleName(), "EVENT_RESPONSE",
                                response.getXml(), "", ""));
                        try {
                            transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                                    LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                    request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                    LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                    LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                    LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                    response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                        } catch (Exception ex) {
                            // do not fail when we can't log
                        }
                     }
                }else {
                    logger.info("No Records to Update :: updatePaymentSessionToCancelUsingSessionIdOrPayId");
                    ErrorListDocument.ErrorList eList = EventHandlerHelper
                            .buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);

                    ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                    errorArrayList.add(eList);

                    response = createFailedResponseWrapper(requestId, errorArrayList
                            .toArray(new ErrorListDocument.ErrorList[0]));

                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                            "", ""));
                    transactionLogger(request, response, walletID);
                }
                // Every CancelSession outcome returns here, so a cancel request never reaches the
                // completion process.
                return  response.getXml();
            }
           // Runs the session completion workflow. The helper converts its own exceptions into a
           // document carrying a 10003 error, so null here only means the process produced no
           // response value.
           responseDoc = callMultiPmtSessionCompletionService(request, eventInstanceId, paymentVerificationTranId, vendorCode);

            if(responseDoc == null) {
                ErrorListDocument.ErrorList eList = EventHandlerHelper
                        .buildErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                errorArrayList.add(eList);

                response = createFailedResponseWrapper(requestId, errorArrayList
                        .toArray(new ErrorListDocument.ErrorList[0]));

                logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                        .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                        "", paymentVerificationTranId));

                transactionLogger(request, response, walletID);
                return response.getXml();
            }

            // Errors reported by the completion process are copied into the response code for code
            // and in order, and processing stops. This includes the single 10003 entry the helper
            // builds when the launch itself threw.
            List<MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList> subErrorList = responseDoc
                    .getMultiPmtSessCompletionSubSvcData().getErrorListList();

            if (subErrorList != null && subErrorList.size() > 0) {

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                for (int i = 0; i < subErrorList.size(); i++) {
                    ErrorListDocument.ErrorList eList = EventHandlerHelper
                            .buildErrorList(subErrorList.get(i).getErrorCode(),
                                    subErrorList.get(i).getErrorMessage());
                    errorArrayList.add(eList);
                }

                response = createFailedResponseWrapper(requestId, errorArrayList
                        .toArray(new ErrorListDocument.ErrorList[0]));

                logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                        .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                        "", paymentVerificationTranId));

                transactionLogger(request, response, walletID);
                return response.getXml();
            }

            // Retrieve the Verification status from the DataDoc
            verificationStatus = responseDoc
                    .getMultiPmtSessCompletionSubSvcData()
                    .getIBMVerificationStatus();

            // When verification at IBM fails, send the response with error code
            // 10004 - "Verification at IBM failed".
            if ("ERROR".equalsIgnoreCase(verificationStatus)) {
                // An ERROR status stops the flow without launching authorization or cleanup for
                // any payment.
                ErrorListDocument.ErrorList eList = EventHandlerHelper
                        .buildErrorList(RESPONSE_VERIFICATION_STATUS_ERROR,
                                RESPONSE_VERIFICATION_STATUS_ERROR_MSG);

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                errorArrayList.add(eList);

                response = createFailedResponseWrapper(requestId, errorArrayList
                        .toArray(new ErrorListDocument.ErrorList[0]));

                logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                        .getSimpleName(), "EVENT_RESPONSE", response.getXml(),
                        "", paymentVerificationTranId));

                transactionLogger(request, response, walletID);
                return response.getXml();
            }

            // When verification status is Cancelled, send the response with the
            // list of Payment records
            if ("CANCELED".equalsIgnoreCase(verificationStatus)) {
                // A CANCELED status is not an error for the caller. It answers with a success
                // listing the payments, or with 10001 if none can be listed.
                ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
                paymentArrayList = retrievePayments(payments);

                int paymentCount = paymentArrayList.size();
                if (paymentCount == 0) {
                    response = buildFailedResponse(requestId, paymentVerificationTranId, RESPONSE_NO_RECORDS,
                            "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE",
                            response.getXml(), "", paymentVerificationTranId));
                    transactionLogger(request, response, walletID);
                } else {
                    response = createSuccessResponseWrapper(requestId, paymentArrayList.toArray(new PaymentDocument.Payment[0]));
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE",
                            response.getXml(), "", paymentVerificationTranId));
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                                LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                        LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                        LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                        LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                        response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                    } catch (Exception ex) {
                        // do not fail when we can't log
                    }
                }

                return response.getXml();
            }

            // Reached for any verification status other than ERROR or CANCELED, null included. The
            // sync or async choice is read once from the first payment's channel and source
            // application and then applies to every payment in the session.
            isSyncMultiAuthRequired = isSyncMultiAuthRequired(payments.get(0));

            String resp = null;
            // In synchronous mode each payment is authorized in list order through a blocking
            // sub-process. The loop stops at the first exception, null document, or non-empty
            // response that is neither Approved nor Assumed_Approval.
            if (isSyncMultiAuthRequired) {
            for (Payment payment : payments) {
                Long paymentId = payment.getPaymentId();
                if (logger.isDebugEnabled()) {
                    logger.debug("paymentId=" + paymentId);
                }

                AuthorizePaymentSubServiceDataDocument dataDoc = null;

                try {
                    // Exceptions from the authorization sub-process are not propagated. They clear
                    // the approval flag so the cleanup path below runs instead of the outer 10003
                    // handler.
                    dataDoc = callAuthorizePaymentSubProcess(eventInstanceId,
                            paymentId, paymentVerificationTranId);
                } catch (Exception e) {
                    logger.info("Exception arised in AuthorizePaymentSubProcess. Exception is:" + e.getMessage());
                    allPaymentsApproved = false;
                    break;
                }

                // A null document means the sub-process returned no response value, and it is
                // treated the same as a decline.
                if (dataDoc == null) {
                    logger.info("Null response returned from AuthorizePaymentSubProcess.");
                    allPaymentsApproved = false;
                    break;
                }

                // resp holds the authorization outcome for the current payment and is overwritten
                // on each pass.
                resp = dataDoc.getAuthorizePaymentSubServiceData()
                        .getAuthorizePaymentResponse();

                logger.info("response returned from AuthorizePaymentSubProcess is" + resp);

                // A null or empty response counts as approved, because only a non-empty value
                // outside the two approved statuses clears the flag. For example, an Approved
                // response for the first payment and an empty one for the second leave the flag
                // set and lead to release.
                if (!MiscUtils.isStringNullOrEmpty(resp)
                        && (!resp.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
                                .toString())
                                && !resp.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
                                        .toString()))) {
                    allPaymentsApproved = false;
                    break;
                }
            }

                // Only when every payment passed is each one released, in list order. A release
                // failure throws into the outer catch and gives a 10003 response, and the releases
                // launched before it are not undone here.
                if (allPaymentsApproved) {
                    for (Payment payment : payments) {
                        Long paymentId = payment.getPaymentId();
                        if (logger.isDebugEnabled()) {
                            logger.debug("paymentId=" + paymentId);
                        }
                        callReleasePaymentSubProcess(paymentId);
                    }
                    ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
                    // The response lists payments fetched after the release launches, capped at
                    // 50.
                    paymentArrayList = retrievePayments(payments);

                    int paymentCount = paymentArrayList.size();
                    if (paymentCount == 0) {
                        response = buildFailedResponse(requestId, paymentVerificationTranId, RESPONSE_NO_RECORDS,
                                "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);
                        logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                                .getSimpleName(), "EVENT_RESPONSE",
                                response.getXml(), "",
                                paymentVerificationTranId));
                        transactionLogger(request, response, walletID);
                        return response.getXml();
                    }
                    response = createSuccessResponseWrapper(requestId, paymentArrayList.toArray(new PaymentDocument.Payment[0]));
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE",
                            response.getXml(), "", paymentVerificationTranId));
                    
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                                LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                    } catch (Exception ex) {
                        // do not fail when we can't log
                    }
                    return response.getXml();
                }

                // If not all the payments associated with the request are approved, run the
                // PaymentCleanupSubProcess for each payment and send a response with error code=10005 and Message=
                // "Authorization not successful for all Payments on the request".
                for (Payment payment : payments) {
                    Long paymentId = payment.getPaymentId();
                    if (logger.isDebugEnabled()) {
                        logger.debug("paymentId=" + paymentId);
                    }
                    // Cleanup is launched for every payment in the session, including those
                    // approved before the loop stopped and those never tried. If any cleanup
                    // launch throws, the outer catch answers 10003 instead of 10005.
                    callPaymentCleanUpSubProcess(paymentId);
                }
                ErrorListDocument.ErrorList errorList = EventHandlerHelper
                        .buildErrorList(RESPONSE_AUTHORIZATION_ERROR, RESPONSE_AUTHORIZATION_ERROR_MSG);

                ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
                errorArrayList.add(errorList);

                response = createFailedResponseWrapper(requestId, errorArrayList
                        .toArray(new ErrorListDocument.ErrorList[0]));
                if (logger.isInfoEnabled()) {
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE",
                            response.getXml(), "", paymentVerificationTranId));
                }
                transactionLogger(request, response, walletID);
                return response.getXml();

            }else{
                    // In asynchronous mode, all payment ids are converted to strings and passed in
                    // one array to a single MultiAuthorizationProcess keyed by the verification
                    // transaction id. No authorization result is read back, so the response lists
                    // the payments as they are found right after the launch.
                    String[] paymentIds = new String[payments.size()];
                    for(int i =0; i < payments.size(); i++) {
             Long paymentId =  payments.get(i).getPaymentId();
             paymentIds[i] = String.valueOf(paymentId);
                   }
                    callMultiAuthorizationSubProcess(paymentVerificationTranId, paymentIds);
                    // The notification rule is also read only from the first payment.
                    isMultiPmtNotificationRequired = isMultiPaymenttNotificationRequired(payments.get(0));
                    if (isMultiPmtNotificationRequired) {
                        BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
                                .getInstance()
                                .getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
                        
                        // Records a pending MultiPmtNotification batch row named after the
                        // verification transaction id, with this application as source, the
                        // configured destination application code and default auditing fields. If
                        // the DAO lookup or insert throws, the outer catch answers 10003.
                        BatchTransaction batchTransaction = new BatchTransaction();
                            batchTransaction.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.MultiPmtNotification
                                    .toString());
                            batchTransaction.setBatchFileNm(paymentVerificationTranId);
                            batchTransaction
                                    .setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF
                                            .toString());
                        batchTransaction
                                .setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.NFS
                                        .toString());
                            batchTransaction.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending
                                    .toString());
                            batchTransaction.setAuditFields(new AuditingFields());
                            batchTransaction = batchTransactionDao
                                    .createEntity(batchTransaction);
                        
                    }
                    ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
                    // The success response is built only after the launch and the optional batch
                    // record. A failure in either reaches the outer catch, and no success is
                    // returned.
                    paymentArrayList = retrievePayments(payments);
                    int paymentCount = paymentArrayList.size();
                    if(paymentCount == 0){
                        response = buildFailedResponse(requestId, paymentVerificationTranId, RESPONSE_NO_RECORDS,
                                "No records exist for this request where paymentVerificationTranId =" + paymentVerificationTranId);
                        logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                                .getSimpleName(), "EVENT_RESPONSE",
                                response.getXml(), "", paymentVerificationTranId));
                        transactionLogger(request, response, walletID);
                        return response.getXml();
                    }
                    response = createSuccessResponseWrapper(requestId, paymentArrayList.toArray(new PaymentDocument.Payment[0]));
                    logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                            .getSimpleName(), "EVENT_RESPONSE",
                            response.getXml(), "", paymentVerificationTranId));
                    
                    try {
                        transactionLogger.log(LoggerOptions.LEVEL.INFO, 
                                LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                                request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                response.getXml(), LoggerOptions.STATUS.SUCCESS, "");
                    } catch (Exception ex) {
                        // do not fail when we can't log
                    }

            }
            // Only the asynchronous branch reaches this line; every other path has already
            // returned.
            return response.getXml();

        } catch (Exception e) {
            // Catch-all for the whole flow. It sends the same alarm code as the helpers, logs the
            // stack trace and answers 10003 with the exception message as the error text.
            // paymentVerificationTranId may still be null if the failure happened before it was
            // read.
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            ErrorListDocument.ErrorList eList = EventHandlerHelper
                    .buildErrorList(RESPONSE_ERROR_SUB_SERVICE, e.getMessage());

            ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
            errorArrayList.add(eList);

            response = createFailedResponseWrapper(requestId, errorArrayList
                    .toArray(new ErrorListDocument.ErrorList[0]));

            logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
                    .getSimpleName(), "EVENT_RESPONSE", response.getXml(), "",
                    paymentVerificationTranId));

            transactionLogger(request, response, walletID);
            return response.getXml();
        }
    }

    /**
     * Builds a failure response: a new header stamped EPWF with the caller's request id and the
     * current time, status F, and the given errors in their given order. Every failure response in
     * this class is built here, either directly or through buildFailedResponse.
     */
    private MultiPmtSessionCompletionResponseWrapper createFailedResponseWrapper(String requestId,
            ErrorListDocument.ErrorList[] errorList) {
        MultiPmtSessionCompletionResponseWrapper responseWrapper = new MultiPmtSessionCompletionResponseWrapper();

        EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
                .newInstance();

        // Responses always name EPWF as the message source system, whatever system sent the
        // request.
        header.setMessageSrcSystem("EPWF");
        header.setRequestId(requestId);
        header.setSendTimeStamp(Calendar.getInstance());

        responseWrapper.setEPWFHeaderInfo(header);
        responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
        responseWrapper.setErrorList(errorList);

        return responseWrapper;
    }

    /**
     * Uses the same header as the failure builder but status S. The payment array is set only when
     * it is non-empty. Every caller in this class checks for a zero count first, so an empty array
     * never reaches here from this class.
     */
    private MultiPmtSessionCompletionResponseWrapper createSuccessResponseWrapper(String requestId,
            PaymentDocument.Payment[] paymentArray) {
        MultiPmtSessionCompletionResponseWrapper responseWrapper = new MultiPmtSessionCompletionResponseWrapper();

        EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory
                .newInstance();

        header.setMessageSrcSystem("EPWF");
        header.setRequestId(requestId);
        header.setSendTimeStamp(Calendar.getInstance());

        responseWrapper.setEPWFHeaderInfo(header);
        responseWrapper
                .setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
        if (paymentArray.length != 0)
            responseWrapper.setPaymentArray(paymentArray);

        return responseWrapper;
    }

    /**
     * Wraps one code and message into a single-entry failure response and logs it as
     * EVENT_RESPONSE tagged with the verification transaction id. Several callers log the same
     * response again afterwards.
     */
    private MultiPmtSessionCompletionResponseWrapper buildFailedResponse(String requestId,
            String paymentVerificationTranId, String errorCode, String errorMsg) {
        ErrorListDocument.ErrorList eList = EventHandlerHelper
                .buildErrorList(errorCode, errorMsg);

        ArrayList<ErrorListDocument.ErrorList> errorArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        errorArrayList.add(eList);

        MultiPmtSessionCompletionResponseWrapper response = createFailedResponseWrapper(
                requestId, errorArrayList.toArray(new ErrorListDocument.ErrorList[0]));

        logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),
                "EVENT_RESPONSE", response.getXml(), "", paymentVerificationTranId));

        return response;
    }

    /**
     * Call the Payment Session Completion sub service.
     */
    private MultiPmtSessCompletionSubSvcDataDocument callMultiPmtSessionCompletionService(
            MultiPmtSessionCompletionRequestWrapper request, Long eventInstanceId, String paymentVerificationTranId, String vendorCode) {

        String resp = null;
        try {
            Map<String, Object> processVarMap = new HashMap<String, Object>();

            // Create Document
            DocumentReference docRef = super.createDocument(XmlObject.class.getName(), request.getXmlBean(),
                    "EXTERNAL_EVENT_INSTANCE", eventInstanceId, new Long(0),
                    paymentVerificationTranId, null);

            // The request bean is stored as a document owned by the external event instance and
            // keyed by the verification transaction id. The document reference and the vendor code
            // become process variables only when a reference came back; otherwise the process is
            // launched without either.
            if (docRef != null) {
                processVarMap.put("MultiPmtSessCompletion_Request", docRef);
                processVarMap.put("MultiPmtSessCompletion_VendorCode", vendorCode);
            }

            // The process is found by its name, MultiPaymentSessionCompletionService, through the
            // base class.
            Long processId = getProcessId("MultiPaymentSessionCompletionService");

            // Launched through launchProcessAsServiceNoPersist so that the "SingleTransaction"
            // application property decides whether the process runs in a single transaction.
            resp = launchProcessAsServiceNoPersist(processId, eventInstanceId,
                    paymentVerificationTranId, processVarMap,
                    "MultiPmtSessCompletion_SubSvcData");
            // A null result means the process set no value for MultiPmtSessCompletion_SubSvcData.
            // Returning null lets the caller answer with the sub-service error.
            if (resp == null) {
                return null;
            }

            logger.info("\nResp from MultiPaymentSessionCompletionService=\n"
                    + resp);

            // A response that does not parse throws into the catch below and becomes a 10003 error
            // document.
            return MultiPmtSessCompletionSubSvcDataDocument.Factory
                    .parse(resp);
        } catch (Exception e) {
            // Any failure during document creation, launch or parsing becomes a data document
            // holding exactly one 10003 error. The caller's sub-error branch then handles it the
            // same way as errors reported by the process.
            AlarmLogger.sendMessage("5081");
            MultiPmtSessCompletionSubSvcDataDocument doc = MultiPmtSessCompletionSubSvcDataDocument.Factory
                    .newInstance();
            MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData data = MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.Factory
                    .newInstance();
            MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList errorList[] = new MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList[1];

            errorList[0] = MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList.Factory
                    .newInstance();
            errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
            errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);

            data.setErrorListArray(errorList);
            doc.setMultiPmtSessCompletionSubSvcData(data);

            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            return doc;
        }
        
        
    }

    /**
     * Flow in sync/ async mode of Multi AuthoriZation is decided based on the value pulled from
     * PaymentProcessRuleRef database table.
     */
    public boolean isSyncMultiAuthRequired(Payment p) {

        String sourceApplicationCd = p.getSourceApplicationCd();
        String inputChannelCd = p.getInputChannelCd();
        boolean ans = false;
        String key = null;

        // A cache key is built only when both codes are present. buildKey receives the input
        // channel first, then the source application, then the rule name SyncMultiAuth.
        if (sourceApplicationCd != null && inputChannelCd != null) {
            key = PaymentProcessRuleRefCache.getInstance().buildKey(
                    inputChannelCd, sourceApplicationCd,
                    "SyncMultiAuth");
        }

        // The rule applies only when a cached row exists and its applied indicator equals Y,
        // ignoring case. A missing code, a missing row or any other indicator selects the
        // asynchronous path.
        if (key != null
                && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(
                        key) != null) {
            PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache
                    .getInstance().getPaymentProcRule(key);
            if ("Y"
                    .equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
                ans = true;
            }

        }
        return ans;
    }
    
    /**
     * Whether a multi payment notification batch transaction is created is decided based on the value pulled from
     * PaymentProcessRuleRef database table.
     */
    public boolean isMultiPaymenttNotificationRequired(Payment p) {

        String sourceApplicationCd = p.getSourceApplicationCd();
        String inputChannelCd = p.getInputChannelCd();
        boolean ans = false;
        String key = null;

        // Uses the same key layout and Y test as isSyncMultiAuthRequired, with the rule name
        // MultiPmtNotification. The result is false unless that row exists with indicator Y.
        if (sourceApplicationCd != null && inputChannelCd != null) {
            key = PaymentProcessRuleRefCache.getInstance().buildKey(
                    inputChannelCd, sourceApplicationCd,
                    "MultiPmtNotification");
        }

        if (key != null
                && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(
                        key) != null) {
            PaymentProcessRuleRef paymentProcessRuleRef = PaymentProcessRuleRefCache
                    .getInstance().getPaymentProcRule(key);
            if ("Y"
                    .equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())) {
                ans = true;
            }

        }
        return ans;
    }
    

    /**
     * Process the AuthorizePaymentSubProcess sub process and return the data document.
     */
    private AuthorizePaymentSubServiceDataDocument callAuthorizePaymentSubProcess(
            Long eventInstanceId, Long paymentId, String paymentVerificationTranId)
            throws ControlledActivityException {

        try {
            String resp = null;

            Map<String, Object> processVarMap = new HashMap<String, Object>();

            // Only the verification transaction id is passed as a variable. The payment itself is
            // identified by the master request id, which is the payment id converted to a string.
            processVarMap.put("PaymentVerificationTranId",
                    paymentVerificationTranId);

            AuthorizePaymentSubServiceDataDocument doc = null;

            Long processId = getProcessId("AuthorizePaymentSubProcess");
            // Uses the base class launchProcessAsService, not the NoPersist variant below, so the
            // SingleTransaction property read there is not consulted for authorization.
            resp = super.launchProcessAsService(processId, eventInstanceId,
                    String.valueOf(paymentId), processVarMap,
                    "AuthorizePaymentSubProcess_SubSvcData");

            logger.info("\nResp from callAuthorizePaymentSubProcess=\n" + resp);

            // A null response gives a null document, which the caller treats as not approved.
            if (resp != null) {
                doc = AuthorizePaymentSubServiceDataDocument.Factory.parse(resp);
            }

            return doc;

        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            // After the alarm and stack trace are sent, the error is rethrown with its original
            // message. The caller catches it and treats the payment as not approved.
            throw new ControlledActivityException(e.getMessage());
        }

    }

    /**
     * Process the MultiAuthoriZation sub process.
     */
    private void callMultiAuthorizationSubProcess(String paymentVerificationTranId, String[] paymentIds) throws ControlledActivityException {

        try {
            Map<String, Object> processVarMap = new HashMap<String, Object>();

            // The ids travel to the process as a single String array variable.
            processVarMap.put("MultiAuthorizationProcess_PaymentIdsList", paymentIds);

            ProcessManager processMgr = (ProcessManager) ServiceLocator
                    .getInstance()
                    .getEJB("com.minozo.mdw.services.process.ProcessManager");

            // ProcessManager finds the process by the name MultiAuthorizationProcess with 0 and
            // launches it with the verification transaction id as master request id, owner type
            // EXTERNAL_EVENT and owner id 0.
            processMgr.launchProcess(processMgr.findProcessId("MultiAuthorizationProcess", 0),
                    paymentVerificationTranId, "EXTERNAL_EVENT", new Long(0), null, null, processVarMap);

        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            // Rethrown so that handleEventMessage's outer catch answers 10003.
            throw new ControlledActivityException(e.getMessage());
        }
    }

    /**
     * Process the ReleasePaymentSubProcess sub process.
     */
    private void callReleasePaymentSubProcess(Long paymentId) throws ControlledActivityException {

        try {
            ProcessManager processMgr = (ProcessManager) ServiceLocator
                    .getInstance()
                    .getEJB("com.minozo.mdw.services.process.ProcessManager");

            // Each payment gets its own ReleasePaymentSubProcess, with the payment id as master
            // request id and no variables.
            processMgr.launchProcess(processMgr
                    .findProcessId("ReleasePaymentSubProcess", 0),
                    String.valueOf(paymentId), "EXTERNAL_EVENT",
                    new Long(0), null, null, null);
        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw new ControlledActivityException(e.getMessage());
        }

    }

    /**
     * Process the PaymentCleanupSubProcess sub process.
     */
    public void callPaymentCleanUpSubProcess(Long paymentId) throws ControlledActivityException {

        try {
            ProcessManager processMgr = (ProcessManager) ServiceLocator
                    .getInstance()
                    .getEJB("com.minozo.mdw.services.process.ProcessManager");

            // Launched once per payment with the payment id as master request id and no variables.
            // A failure is rethrown after the alarm, ending the handler in its outer catch.
            processMgr.launchProcess(processMgr
                    .findProcessId("PaymentCleanupSubProcess", 0),
                    String.valueOf(paymentId), "EXTERNAL_EVENT",
                    new Long(0), null, null, null);

        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            throw new ControlledActivityException(e.getMessage());
        }
    }

    /**
     * Method to build the Payment objects and return the list of payment objects for caller to build a success response.
     * At most 50 payments are returned.
     *
     */
    private ArrayList<PaymentDocument.Payment> retrievePayments (List<Payment> payments) throws ControlledActivityException {

        ArrayList<PaymentDocument.Payment> paymentArrayList = new ArrayList<PaymentDocument.Payment>();
        PaymentDao paymentDao;
        boolean isCompletePayment = true;
        int paymentCount = 0;
        try {
            paymentDao = (PaymentDao) ServiceLocator.getInstance()
                    .getEJB("com.minozo.epwf.services.dao.PaymentDao");
            // A null list gives an empty result, which each caller reports as 10001.
            if(payments != null) {
                for (int i = 0; i < payments.size(); i++) {
                    // The counter is incremented before the check, so the 51st payment triggers
                    // the break. With 60 payments, indices 0 to 49 are converted and the other ten
                    // are dropped.
                    ++paymentCount;
                    if (paymentCount > 50) {
                        break;
                    }
                    Payment p = payments.get(i);
                    // Each entry is reloaded by id through getCompletePayment and converted with
                    // the complete-payment flag set. The caller's Payment objects supply only
                    // their ids.
                    Payment pay = paymentDao
                            .getCompletePayment(p.getPaymentId());
                    PaymentDocument.Payment pp = EventHandlerHelper
                            .convertPaymentToPayment(pay, isCompletePayment);
                    paymentArrayList.add(pp);
                }
            }

        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            // Any lookup or conversion failure is rethrown, so the handler answers 10003 instead
            // of a partial list.
            throw new ControlledActivityException(e.getMessage());
        }
        return paymentArrayList;
    }

    /**
    * (1) If no payments can be looked up, an internal error is returned. (2) If the request comes for a
    * paymentVerificationTranId that does not exist in the EPWF DB then the request is rejected with error code 10001.
    * (3) If none of the payments is in Session_InProgress status, a duplicate request error is returned.
    * @param request
    * @return errorList, or null when the request is valid
    */
    private ErrorListDocument.ErrorList[] validateRequest(MultiPmtSessionCompletionRequestWrapper request) {
        
        ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
        ErrorListDocument.ErrorList el = null;
        List<Payment> payments = null;
        Payment payment = null;
        String paymentVerificationTranId = request.getPaymentVerificationTranId();
        boolean isPmtVerTranIdValid = false;

        try {
            PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance()
                    .getEJB("com.minozo.epwf.services.dao.PaymentDao");
            // If the DAO cannot be located, payments stays null and the request fails with the
            // internal error below.
            if (pdb != null)
                payments = pdb.getPaymentsByPmtVerRefVal(paymentVerificationTranId);
            // A null list is treated as a lookup failure with code 10003, which is kept distinct
            // from an empty list with code 10001.
            if (payments == null) {
                el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "Internal EPWF Error.");
                elArrayList.add(el);
                return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
            }
            if(payments.size()==0) {
                el = EventHandlerHelper.buildErrorList(
                        RESPONSE_NO_RECORDS,
                        "Invalid paymentVerificationTranId. No records exist for the given paymentVerificationTranId =" + paymentVerificationTranId);
                elArrayList.add(el);
                return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
            }else {
                // Scans for any payment still Session_InProgress, comparing ignoring case, and one
                // match is enough. For three payments where only the last is Session_InProgress,
                // the scan runs to the end and the request is valid. If none matches, the
                // DuplicateRequestatAtDifferentTimes code is returned whatever the statuses are.
                for (int i = 0; i < payments.size(); i++) {
                    payment = payments.get(i);
                    // A payment with a null status code throws here, and the catch below reports
                    // it as an internal error.
                    if(payment.getPaymentStatusCd().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_InProgress.toString())) {
                        isPmtVerTranIdValid = true;
                        break;
                    }
                }
                if (!isPmtVerTranIdValid) {
                    // handleEventMessage matches this code ignoring case, so changing the string
                    // means changing that check too.
                    el = EventHandlerHelper.buildErrorList(
                            "DuplicateRequestatAtDifferentTimes",
                            "This is a duplicateRequest Payment is Already in Settlement Completed");
                    elArrayList.add(el);
                    return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
                }
            }

        } catch (Exception e) {
            AlarmLogger.sendMessage("5081");
            logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
            el = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "Internal EPWF Error.");
            elArrayList.add(el);
            return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
        }
        // null tells the caller the request is valid and the completion flow may proceed.
        return null;
    }
    
    /**
     * This is protected method that could be used by extending classes to launch process as a service
     * using already created parameters instead of strings
     *
     * @param processId
     *            is the process id
     * @param eventInstId
     *            is the external event instance id
     * @param masterRequestId
     *            is the master request id
     * @param parameters
     *            is the input parameters
     * @param responseVarName
     *            is the response var name
     * @return a {@link java.lang.String} object.
     * @exception java.lang.Exception
     *                if any.
     */
    protected String launchProcessAsServiceNoPersist(Long processId, Long eventInstId
            , String masterRequestId, Map<String, Object> parameters, String responseVarName) throws Exception
    {
        // The object-valued variables are converted to string parameters by the base class for the
        // given process.
        Map<String, String> stringParams = translateParameters(processId, parameters);
        
        // Boolean.valueOf yields true only for the text true, ignoring case. A missing property or
        // any other value gives false, so the process runs without the single-transaction flag
        // unless it is configured.
        boolean singleTransaction = Boolean.valueOf(MiscUtils.getApplicationProperty
                ("MultiPaymentSessionCompletion.ProcessInvocationAttributes", "SingleTransaction"));
        
        return invokeProcessAsService(processId, eventInstId, masterRequestId, stringParams, responseVarName,singleTransaction);
    }
    
    
    /**
     * This private method is used to log the IN/OUT API Result Messages
     * 
     * @param request
     * @param response
     * @param walletID
     */
    private void transactionLogger(MultiPmtSessionCompletionRequestWrapper request,
            MultiPmtSessionCompletionResponseWrapper response, String walletID) {
        // Always logs at ERROR with FAILURE status, so this helper is called only for failure
        // responses.
        if (response != null) {
            try {
                // The status message joins the first error's code and message with a colon, for
                // example 10001 followed by the no-records text. Any exception while reading the
                // error list is swallowed, and then nothing is logged.
                if (response.getResponse() != null && response.getResponse().getErrorListArray(0) != null) {
                    transactionLogger.log(LoggerOptions.LEVEL.ERROR, 
                            LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                            request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                    LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                    LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                    LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                    response.getXml(), LoggerOptions.STATUS.FAILURE, response.getResponse().getErrorListArray(0).getErrorCode() + " : " + 
                                    response.getResponse().getErrorListArray(0).getErrorMessage());
                } else {
                    transactionLogger.log(LoggerOptions.LEVEL.ERROR, 
                            LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
                            request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                    LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                    LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                    LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                    response.getXml(), LoggerOptions.STATUS.FAILURE, "");
                }
            } catch (Exception ex) {
                // do not fail when we can't log
            }                
        } else {
            // With no response at all, a STRING-format entry with no data and a no-response status
            // message is written instead.
            try {
                transactionLogger.log(LoggerOptions.LEVEL.ERROR, 
                        LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
                        request.getEPWFHeaderInfo() != null ? request.getEPWFHeaderInfo().getMessageSrcSystem() : request.getUserId(),
                                LoggerOptions.SYSTEM.EPWF, LoggerOptions.IDENTIFIER_TYPE.WALLET_ID, walletID,
                                LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
                                LoggerOptions.TRANSACTION_API.MULTI_PMT_SESSION_COMPLETION,         
                                LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
                                LoggerOptions.STATUS.FAILURE,
                                LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
            } catch (Exception ex) {
                // do not fail when we can't log
            }
        }    
    }
    

    

}
