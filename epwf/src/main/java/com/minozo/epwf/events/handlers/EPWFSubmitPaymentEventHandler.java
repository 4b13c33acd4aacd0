/*
 * Turns one inbound submit-payment XML event into one response XML. It parses the request, checks
 * it against its schema, checks the message source system and runs business validation. It then
 * reuses or creates a payment record and runs the workflow sub-process chosen by the payment
 * action. Last, it reloads the stored payment and returns it in a success response, or returns a
 * failure response that carries an error list. The instance fields request, identifierMap and pay
 * are set at the start of handleEventMessage and read later by the validation, record-building and
 * logging helpers, so those helpers depend on that call order. Each outcome is written to the info
 * log and to a transaction logger keyed by a customer identifier.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.PaymentCommonUtil;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AcctDataRetrievalActivityHelper;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFPaymentCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AuthorizePaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.PaymentActionDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentSvcMessageDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument.SessionDetail;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Event handler on the workflow listener base class. It keeps per-request state in instance
 * fields, so one instance holds the data of only one message at a time: a second message handled
 * by the same instance overwrites request, pay and identifierMap.
 */
public class EPWFSubmitPaymentEventHandler extends ExternalEventHandlerBase{
	
	/**
	 * Text log for request and response XML and for the payment ids picked along the way. Most
	 * calls are guarded by isInfoEnabled, so the XML is only built into a log line when info
	 * logging is on.
	 */
	private static Log logger = LogFactory.getLog(EPWFSubmitPaymentEventHandler.class);
	/**
	 * Structured transaction log written as JSON in async mode. It records the request once at
	 * entry and the response once per exit path, tagged with the identifier type and value taken
	 * from identifierMap.
	 */
	private final static Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(EPWFSubmitPaymentEventHandler.class, FORMAT.JSON, MODE.ASYNC);
	/**
	 * Error code used for a schema-invalid request, and also reused for the general exception path
	 * and for the failed reload of the payment record.
	 */
	private static final String RESPONSE_ERROR_INVALID_XML = "10000";
	/**
	 * Error code put on every error that comes from a failed or throwing sub-process call,
	 * including the synthesized error lists built by the call helpers' catch blocks.
	 */
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10002";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Received an Error calling EPWF Sub Service, the order was not processed.";
	private static final String RESPONSE_ERROR_GENERAL_MSG = "Internal EPWF Error, the order was not processed.";
	private static final String RESPONSE_ERROR_DB_MSG = "ERROR: Could not save record to EPWF database, the order was not processed.";
	
	//SubmitPaymentRequestWrapper class instance
	SubmitPaymentRequestWrapper request = null;
	
	/**
	 * Holds IDENTIFIER_TYPE and IDENTIFIER_VALUE for the transaction logger. It is filled by
	 * determineIdentifiers before the first log call. If it is still null, the logging try/catch
	 * blocks swallow the resulting exception and nothing is logged.
	 */
	private Map<String,String> identifierMap = null;
	
	/**
	 * Payment element of the current request, assigned in handleEventMessage before validation.
	 * validateRequest, createPaymentRecord and the CRIS/LATIS account check read this field
	 * instead of taking a parameter, so they must not run before it is set.
	 */
	PaymentDocument.Payment pay = null;
	
	/**
	 * Main entry point. The result is always a response XML string and never an exception, because
	 * the outer catch turns any failure into a failure response. Validation exits return early
	 * with their own error list. On the normal path the response is built at the end of the try
	 * block and logged after it.
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo)
			throws EventHandlerException {
		
			SubmitPaymentResponseWrapper response = null;
			Long eventInstanceId = null;
			// Stays 0 and is passed into the success response as is.
			Long paymentVerificationTranId = 0L;
			Long paymentId = null;
			// Placeholder echoed in failure responses when an exception happens before the header
			// request id has been read.
			String requestId = "UNKNOWN";
			
			try {
				// The workflow's event document id is used as the event instance id for every
				// process launched below. A missing or non-numeric DocumentID throws here, and the
				// outer catch answers with the general failure response.
				eventInstanceId = new Long(metaInfo.get("DocumentID"));

				// Parses the raw XML and stores the wrapper in the shared request field.
				// Everything below reads the request through this field.
				request = new SubmitPaymentRequestWrapper(inXml);
				// Identifiers are computed right after parsing so that every later transaction-log
				// call, including the one made from the outer catch, can tag its entry.
				this.identifierMap = determineIdentifiers(request);
				
				//Add additional logging to incoming request, However we do not want to show account details in logging.
				if(request.getPaymentInstrumentDetails() != null && request.getPaymentInstrumentDetails().getBankAcctDetails() != null && request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber()!=null)
				{
					// Keeps the plaintext bank account number so it can be restored after the
					// masked copy of the XML is made.
					String acctNum = request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber();
					// Encrypts the account number in place, then serializes the request into
					// inXml. From here on, inXml (used by the logs below) carries only the
					// encrypted value.
					request.getPaymentInstrumentDetails().getBankAcctDetails().setBankAcctNumber(CryptographyUtil.encryptData(acctNum));
					inXml = request.getXml();
					// Restores the plaintext number on the live request, because
					// createPaymentRecord later copies the bank account number from this request
					// into the stored payment for AUTHORIZE_PAYMENT.
					request.getPaymentInstrumentDetails().getBankAcctDetails().setBankAcctNumber(acctNum);
				}
				
				// Request logging is wrapped in an empty catch, so an unknown identifier type or a
				// logger failure never stops payment processing.
				try {
					transactionLogger.log(LEVEL.INFO, FORMAT.XML, FORMAT.JSON, getSourceSystem(request), SYSTEM.EPWF,
										 LoggerOptions.IDENTIFIER_TYPE.valueOf(this.identifierMap.get("IDENTIFIER_TYPE")), 
										 this.identifierMap.get("IDENTIFIER_VALUE"),
										 TRANSACTION_TYPE.REQUEST, TRANSACTION_API.SUBMIT_PAYMENT,
										 new SubmitPaymentRequestWrapper(inXml),
										 STATUS.SUCCESS, "");
				}
				catch (Exception x) {}
				
				if(logger.isInfoEnabled()) 
					{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", inXml, "", ""));}
				
				// Sets the shared pay field before any helper that reads it runs.
				pay = request.getPayment();
				
				// Read before validation so every failure response below echoes the caller's
				// request id.
				requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
				// Schema/structure check of the wrapper. On failure it returns error 10000 with
				// the wrapper's own message and does no database or process work.
				if( !request.validate() ) {
					ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML, request.getRequestWrapperErrorMessage());
					ArrayList<ErrorList> errorArrayList = new ArrayList<>();
					errorArrayList.add(eList);
				
					response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
					if(logger.isInfoEnabled())
						{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));}
					transactionLogger(request,response);
					return response.getXml();
				}
				//Check the message source system against the known application codes
				if(MiscUtils.isStringNullOrEmpty(request.getEPWFHeaderInfo().getMessageSrcSystem()))
				{
					// An empty source system and a source system missing from ApplicationDefCache
					// get the same AUTHORIZATION_ERROR. These two exits write only the transaction
					// log, not the info-level response log.
					ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR, "EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
					ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
					errorArrayList.add(el);
					response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
					transactionLogger(request,response);
					return response.getXml();
				}
				String msgSourceSystem = request.getEPWFHeaderInfo().getMessageSrcSystem();
				// A source system code counts as known only when ApplicationDefCache returns a
				// definition for it.
				if(null == ApplicationDefCache.getInstance().getApplicationDef(msgSourceSystem))
				{
					ErrorList el = EventHandlerHelper.buildErrorList(EPWFCommonErrorCodes.AUTHORIZATION_ERROR, "EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE");
					ArrayList<ErrorList> errorArrayList = new ArrayList<ErrorList>();
					errorArrayList.add(el);
					response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
					transactionLogger(request,response);
					return response.getXml();
				}
				// Business validation returns the first failing error list, or null when every
				// check passes. An empty array is also treated as passing.
				ErrorList[] el = validateRequest(request);
				if( el != null && el.length > 0 ) {
					response = createFailedResponseWrapper(requestId, el);
					if(logger.isInfoEnabled())
						{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));}
					transactionLogger(request,response);
					return response.getXml();
				}
				
				//Launch CRIS Account Lookup Process for CRIS family billing applications when the payment action allows it.
				if (PaymentValidationsHelper.isCRISFamilyBilAppCd(request.getPayment().getBillingApplicationId().toString())) {
					// Runs the account lookup only for CRIS-family billing apps with an eligible
					// action. launchCRISAcctLookUpProcess catches its own exceptions, so a failed
					// launch does not change this request's outcome.
					if (PaymentValidationsHelper.isValidPaymentActionForADRCall(request)) {
						launchCRISAcctLookUpProcess(eventInstanceId, request); // launch CRIS Account Lookup Process
					}
				}
				
				bigDecimalToDouble(request.getPayment().getConvenienceFeeAmt().getBigDecimalValue());	

				if(request.getPayment()!=null)
				{
					logger.info(new StringBuilder("request.getPayment().getPaymentId()--> ").append(request.getPayment().getPaymentId()).toString());

					System.out.println((request.getPayment().getPaymentId()!=0));
				}
				
				// ENS postings are matched to earlier records by vendor payment id, vendor code
				// and transaction type instead of by the request's paymentId. Because the next
				// branch is an else-if, an ENS posting whose earlier record is not in an error
				// status leaves paymentId null, and a new record is created.
				if((EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.POST_PAYMENT || EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.POST_REFUND) 
						&& (EPWFPaymentCommonWrapperHelper.getBillingApplicationId(request.getPayment()) == BillingApplicationIdDocument.BillingApplicationId.ENS))
				{
					//Reuse an existing payment that is in an error status
					Payment paymentRec = this.getPmtByVendPayIdVendCdAndTransType(request.getPayment());
					// Reuse happens only when the stored status maps to one of the error payment
					// statuses. For example, an ENS POST_PAYMENT resent after its earlier record
					// failed keeps that record's id instead of inserting a duplicate.
					if(paymentRec != null && ((PaymentCommonUtil.getErrorPaymentStatusArrayList().contains(EPWFReferenceDataConstants.PAYMENT_STATUS.valueOf(paymentRec.getPaymentStatusCd())))))
					{
							paymentId = paymentRec.getPaymentId();
							logger.info("Unprocessed POS paymentId: "+paymentId);
					}

				    
				}
				else if(request.getPayment().getPaymentId() !=0)
				{
					logger.info("checking cond");
					// A non-zero paymentId in the request means the caller is acting on an
					// existing record, so no new record is created.
					paymentId = request.getPayment().getPaymentId();
					logger.info(new StringBuilder("paymnt id--> ").append(paymentId).toString());
				}
				// Both null and 0 mean no existing record was chosen. createPaymentRecord returns
				// the new id, or null if building or saving failed.
				if(paymentId == null || paymentId == 0)
					paymentId = createPaymentRecord(request);
				
				logger.info(new StringBuilder("PaymentId=[").append(paymentId).append("]").toString());
				SubmitPaymentSubServiceDataDocument dataDoc = null;
				SessionDetail sd=null;
				// A null id here means createPaymentRecord failed. It already raised its alarm and
				// logged the stack trace, so only the 10002 error response is built.
				if(paymentId == null) {
					logger.info(new StringBuilder("Exception while creating a Submit Payment Record."));
					ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
					ArrayList<ErrorList> errorArrayList = new ArrayList<>();
					errorArrayList.add(eList);
					
					response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
					if(logger.isInfoEnabled())
						{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", ""));}
					transactionLogger(request,response);
					return response.getXml();
				}
				// Session initiation is the only branch that fills sd, which the success response
				// later returns to the caller.
				if(EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.INITIATE_SESSION) {
					
					logger.info("callInitiatePaymentSessionService");
					dataDoc = callInitiatePaymentSessionService(request, eventInstanceId, String.valueOf(paymentId));
					// Treated as a sub-service failure like the checks below. A missing document,
					// missing data element, returned errors or an unparsable session detail each
					// give a 10002-style failure.
					if(dataDoc==null) {
						ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
						ArrayList<ErrorList> errorArrayList = new ArrayList<>();
						errorArrayList.add(eList);
						
						response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
						if(logger.isInfoEnabled())
							{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
						transactionLogger(request,response);
						return response.getXml();						
					}
					// A document without the SubmitPaymentSubServiceData element carries no
					// session detail to return, so it is rejected.
					if(dataDoc.getSubmitPaymentSubServiceData()==null) {
						ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
						ArrayList<ErrorList> errorArrayList = new ArrayList<>();
						errorArrayList.add(eList);
						
						response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
						if(logger.isInfoEnabled())
							{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
						transactionLogger(request,response);
						return response.getXml();
					}
					// Each sub-service error is copied one-to-one into the response. For example,
					// two errors from the sub-process give a failure response with two ErrorList
					// entries in the same order.
					List<SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList> subErrorList = dataDoc.getSubmitPaymentSubServiceData().getErrorListList();
					if(subErrorList!=null && subErrorList.size()>0) {
						ArrayList<ErrorList> errorArrayList = new ArrayList<>();
						for(int i=0;i<subErrorList.size();i++) {
							ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i).getErrorCode(), subErrorList.get(i).getErrorMessage());
							errorArrayList.add(eList);
						}						
						response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
						if(logger.isInfoEnabled())
							{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
						transactionLogger(request,response);
						return response.getXml();
					}
					// The session detail is carried as an XML string in the sub-service data and
					// must be parsed into its own document. A parse exception goes to the outer
					// catch.
					SessionDetailDocument sdd = SessionDetailDocument.Factory.parse(dataDoc.getSubmitPaymentSubServiceData().getSessionDetail());
					if(sdd == null) {						
						ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);
						ArrayList<ErrorList> errorArrayList = new ArrayList<>();
						errorArrayList.add(eList);
						
						response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
						if(logger.isInfoEnabled())
							{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
						transactionLogger(request,response);
						return response.getXml();					
					}					
					// Kept for the success response built at the end.
					sd = sdd.getSessionDetail();
					
				}else if (EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.AUTHORIZE_PAYMENT) {
					
					// Set to true whenever any payment instrument details are present, bank or
					// not, and passed into the authorize call.
					boolean areBackAcctDetPresent=false;
					if(request.getPaymentInstrumentDetails()!=null) 
	  				{
						areBackAcctDetPresent = true;
					}
					
					// The authorize sub-process reads the payment by its id, used here as the
					// master request id. A null document or missing data element is not treated as
					// an error, and processing goes on to the success response.
					AuthorizePaymentSubServiceDataDocument dataDocument = callAuthorizePaymentSubProcess(eventInstanceId, String.valueOf(paymentId),areBackAcctDetPresent);
					// Only a returned error list fails the request. An authorize response without
					// errors falls through to the restoral check and the success response.
					if(dataDocument!=null && dataDocument.getAuthorizePaymentSubServiceData()!=null) {
						List<AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList> subErrorList = dataDocument.getAuthorizePaymentSubServiceData().getErrorListList();
						if(subErrorList!=null && subErrorList.size()>0) {
							ArrayList<ErrorList> errorArrayList = new ArrayList<>();
							for(int i=0;i<subErrorList.size();i++) {
								ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i).getErrorCode(), subErrorList.get(i).getErrorMessage());
								errorArrayList.add(eList);
							}
							response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
							if(logger.isInfoEnabled())
								{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
							transactionLogger(request,response);
							return response.getXml();
						}
					}
					
				}else if (EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.POST_PAYMENT) {					
					Payment payment = null;
					// Loads the record just created or reused, because the vendor and billing app
					// codes checked below come from the stored payment, not from the request.
					payment = EventHandlerHelper.getPaymentRecord(paymentId);	
					// Pick up applications that require real time posting. If payment for these application ids fails posting, the payment in call will be terminated.
					List<String> realPostingList = MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("SubmitPaymentEvent", "real.time.posting"));
					// Pick up vendors whose payments are sent through the posting allocation process.
					List<String> vendorsAllowedList = MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("SubmitPaymentEvent", "vendor.allowed.post.payment"));
					// Posting allocation runs only for vendors listed in the
					// vendor.allowed.post.payment property. For vendors not listed, the code goes
					// straight to the post-payment sub-process.
					if(vendorsAllowedList.contains(payment.getVendorCd())){
						// The result matters only for billing apps in the real.time.posting list.
						// For other billing apps a failed allocation is ignored and posting
						// continues.
						Boolean postingAllocationSucceeded = callPostingAllocationProcess(eventInstanceId, paymentId);
						if(!MiscUtils.isStringNullOrEmpty(payment.getBillingApplicationCd())){
							// For example, if real.time.posting contains CRIS and allocation
							// returned false, the request fails with 10002 before the post-payment
							// sub-process is launched.
							if(realPostingList.contains(payment.getBillingApplicationCd())){
								if(postingAllocationSucceeded==false){
									ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_SUB_SERVICE, RESPONSE_ERROR_SUB_SERVICE_MSG);

									ArrayList<ErrorList> errorArrayList = new ArrayList<>();
									errorArrayList.add(eList);
									
									response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));

									if(logger.isInfoEnabled())
			              			{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
									transactionLogger(request,response);
									return response.getXml();
								}
							}
						}
					}
					// Runs for every POST_PAYMENT that got past the real-time posting check,
					// whatever the allocation result for billing apps outside the real-time list.
					dataDoc = callPostPaymentSubProcess(eventInstanceId, String.valueOf(paymentId));	
					// As with authorize, a null or empty response counts as success. Only a
					// non-empty error list fails the request.
					if(dataDoc!=null && dataDoc.getSubmitPaymentSubServiceData()!=null) {
						List<SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList> subErrorList = dataDoc.getSubmitPaymentSubServiceData().getErrorListList();
						if(subErrorList!=null && subErrorList.size()>0) {
							ArrayList<ErrorList> errorArrayList = new ArrayList<>();
							for(int i=0;i<subErrorList.size();i++) {
								ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i).getErrorCode(), subErrorList.get(i).getErrorMessage());
								errorArrayList.add(eList);
							}
							response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
							if(logger.isInfoEnabled())
								{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
							transactionLogger(request,response);
							return response.getXml();
						}
					} 
					
				}else if (EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.POST_REFUND) {	
					
					// Refund posting uses the same response document type and the same error
					// handling as payment posting.
					dataDoc = callPostRefundSubProcess(eventInstanceId, String.valueOf(paymentId));
					if(dataDoc!=null && dataDoc.getSubmitPaymentSubServiceData()!=null) {
						List<SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList> subErrorList = dataDoc.getSubmitPaymentSubServiceData().getErrorListList();
						if(subErrorList!=null && subErrorList.size()>0) {
							ArrayList<ErrorList> errorArrayList = new ArrayList<>();
							for(int i=0;i<subErrorList.size();i++) {
								ErrorList eList = EventHandlerHelper.buildErrorList(subErrorList.get(i).getErrorCode(), subErrorList.get(i).getErrorMessage());
								errorArrayList.add(eList);
							}
							response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
							if(logger.isInfoEnabled())
								{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
							transactionLogger(request,response);
							return response.getXml();
						}
					} 
					
				}else if (EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.CPAL) {
					// The DAO is looked up here because a rejected CPAL request updates the stored
					// payment status directly.
					PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					Payment payment = EventHandlerHelper.getPaymentRecord(paymentId);
				   	// Null from the eligibility check means CPAL may run. Any returned error list
				   	// both fails the response and moves the payment to Session_Error.
				   	ErrorList [] ErrorList1 = PaymentValidationsHelper.isCPALToBeLaunched(payment);
				   	if(ErrorList1==null) {
						launchCPALSubProcessAsynchronously(eventInstanceId, String.valueOf(paymentId));
					}
				   	else {
				   		// The status is saved before the failure response is returned, so the
				   		// stored record shows the rejected CPAL attempt even though no sub-process
				   		// ran.
				   		payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.name());
	                	pdb.merge(payment);
	                	
	                	logger.info("Cpal is not launched for PaymentId :"+paymentId);
	                	response = createFailedResponseWrapper(requestId, ErrorList1);
			 			if(logger.isInfoEnabled())
			 					{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
			 			transactionLogger(request,response);
			 			return response.getXml();
				   	}
				} 
				
				Payment p = null;
				// Reloads the record after the sub-process, so the response shows status changes
				// the sub-process made rather than the state at creation.
				try {
					p = EventHandlerHelper.getPaymentRecord(paymentId);
				}catch(Exception e) {
					// A read failure here is reported with the DB message under code 10000, not
					// the general message used by the outer catch.
					AlarmLogger.sendMessage("4007");
					logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
					ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML, RESPONSE_ERROR_DB_MSG);
					ArrayList<ErrorList> errorArrayList = new ArrayList<>();
					errorArrayList.add(eList);
					response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
					if(logger.isInfoEnabled())
						{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
					transactionLogger(request,response);
					return response.getXml();
				}
				// Converts the stored entity back into the XML payment element that goes into the
				// response.
				PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(p,true);
				
				/* The restoral flag of the returned payment is set to Y when:
					1- Payment action is AUTHORIZE_PAYMENT,
					2- The TREATMENT payment processing rule is applied,
					3- Billing app code is CRIS, CRIS-E, CRIS-C or CRIS-W,
					4- Payment type code is "P" and payment amt >= adjustedDueAmt,
					5- customerAccountStatus is "SCD" or "FTD" or contains "SNP".
				*/     
				if(EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment()) == PaymentActionDocument.PaymentAction.AUTHORIZE_PAYMENT && !("Y".equals(paymentXml.getRestoralInd()))){
					// Runs only for AUTHORIZE_PAYMENT when the restoral flag is not already Y. The
					// flag is changed only on the response XML, never on the stored payment.
					PaymentProcessRuleRefCache cache = null;
					CustomerAccountData customerAccData = null;
					String ruleAppliedInd = null;
					CustomerAccountDataDao customerAcctDataDao = (CustomerAccountDataDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
					// Finds the customer account data saved with SUCCESS status for this billing
					// account. Without it the restoral check is skipped entirely.
					Long customerAcctDataId = customerAcctDataDao.getCustomerDataIdByBillingAcctIdStatusAndDate(p.getBillingApplicationAccntId(), "SUCCESS");
					if(customerAcctDataId!=null) {
     					customerAccData = customerAcctDataDao.getCustomerAcctDataByCustomerAcctDataId(customerAcctDataId);
						cache = PaymentProcessRuleRefCache.getInstance();
						String billingAppcd = p.getBillingApplicationCd();
						// Amounts go through double before the BigDecimal comparison. For example,
						// a payment of 120.00 against an adjusted due of 100.00 compares as 120 >=
						// 100 and passes the amount test.
						BigDecimal paymentAmt = new BigDecimal(p.getPaymentAmt().doubleValue());
			     		
						if(cache != null) {
	     						// The TREATMENT rule is looked up by input channel and source
	     						// application, so the same billing account can get different
	     						// restoral results from different channels.
	     						String key = cache.buildKey(p.getInputChannelCd(), p.getSourceApplicationCd() , "TREATMENT");
	     						
	     						if( key != null && cache.getPaymentProcRule(key) != null ) {
			     					PaymentProcessRuleRef paymentProcessRuleRef = cache.getPaymentProcRule(key);		     					
			     					if(paymentProcessRuleRef != null) {
			     						ruleAppliedInd	= paymentProcessRuleRef.getRuleAppliedInd();
			     						
			     						// All conditions must hold. For example, rule Y, billing
			     						// app CRIS-E, type P, amount 150 against due 150, and
			     						// status "PSNP" (contains SNP) gives Y. The same case with
			     						// status "ACT" leaves the flag as it was.
			     						if("Y".equals(ruleAppliedInd)
			     							&&
											(
			     								"CRIS".equalsIgnoreCase(billingAppcd)  || 
			     								"CRIS-E".equalsIgnoreCase(billingAppcd)||
			     								"CRIS-C".equalsIgnoreCase(billingAppcd)||
			     								"CRIS-W".equalsIgnoreCase(billingAppcd)
			     							)
			     							&&
			     							customerAccData!=null 
			     							&& customerAccData.getAdjustedDueAmt() !=null
			     							&& paymentAmt!=null
			     							&& paymentAmt.compareTo(new BigDecimal(customerAccData.getAdjustedDueAmt().doubleValue())) >= 0
			     							&& PaymentTypeCodeDocument.PaymentTypeCode.P.toString().equalsIgnoreCase(p.getPaymentTypeCd())
			     							&& !(MiscUtils.isStringNullOrEmpty(customerAccData.getCustomerAccountStatus()))
			     							&& ("SCD".equalsIgnoreCase(customerAccData.getCustomerAccountStatus()) 
			     									|| "FTD".equalsIgnoreCase(customerAccData.getCustomerAccountStatus()) 
			     									|| customerAccData.getCustomerAccountStatus().toUpperCase().contains("SNP")
			     							   )
			     						  )
			     						{
			     							paymentXml.setRestoralInd("Y");
			     						}
			     						
			     					}
		     					}
							}
						}
				 }
				
		 		// Order number 0 and the verification id stay at their defaults. sd is non-null
		 		// only on the INITIATE_SESSION path.
		 		response = createSuccessResponseWrapper(requestId, 0, paymentVerificationTranId, sd, paymentXml);
							
			}
			catch(Exception e) {
				// Catches anything thrown in the main flow, including DAO and parse errors not
				// handled locally. It raises alarm 4006 and answers with the general
				// internal-error message.
				AlarmLogger.sendMessage("4006");
				logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
				
				ErrorList eList = EventHandlerHelper.buildErrorList(RESPONSE_ERROR_INVALID_XML, RESPONSE_ERROR_GENERAL_MSG);
				ArrayList<ErrorList> errorArrayList = new ArrayList<>();
				errorArrayList.add(eList);
				
				response = createFailedResponseWrapper(requestId, errorArrayList.toArray(new ErrorList[0]));
				if(logger.isInfoEnabled())
					{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
				transactionLogger(request,response);
				return response.getXml();
			}
		
			if(logger.isInfoEnabled())
				{logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT_RESPONSE", response.getXml(), "", String.valueOf(paymentId)));}
	  		transactionLogger(request,response);
			return response.getXml();
	}
	
	/**
	 * Runs the session-initiation workflow synchronously and returns its sub-service data. Every
	 * exception is turned into a one-error document with code 10002, so the caller's error-list
	 * branch produces the failure response.
	 */
	private SubmitPaymentSubServiceDataDocument callInitiatePaymentSessionService(SubmitPaymentRequestWrapper request, 
																				  Long eventInstanceId, String masterRequestId) {
		
		String resp = null;
		
		try {
			
			Map<String,Object> processVarMap = new HashMap<>();
			
			// Stores the request XML bean as a document owned by this event instance, so the
			// launched process can read the full request through the document reference.
			DocumentReference docRef = super.createDocument(XmlObject.class.getName(), 
					request.getXmlBean(), 
					"EXTERNAL_EVENT_INSTANCE",
					eventInstanceId, 
					new Long(0), masterRequestId, null);
			
			if(docRef != null) {
				processVarMap.put("InitiatePaymentSessionService_SubmitPaymentReq", docRef);
			}

			// The process is resolved by name on each call.
			Long processId = getProcessId("InitiatePaymentSessionService");
			
			// Runs the process as a service with the payment id as master request id and waits for
			// it. The result is the value of the SubmitPmtSubSvcData process variable.
			resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap, "SubmitPmtSubSvcData");
			
			logger.info(new StringBuilder("\nResp from InitiatePaymentSessionService=\n").append(resp).toString());
			
			// Parses the returned variable. A null or malformed value throws, and the catch below
			// turns that into an error document.
			return SubmitPaymentSubServiceDataDocument.Factory.parse(resp);
			
		}
		catch(Exception e) {
			// Alarm 4008 is shared by all sub-process call helpers in this class.
			AlarmLogger.sendMessage("4008");
			logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			SubmitPaymentSubServiceDataDocument dd = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData data = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			data.setErrorListArray(errorList);
			dd.setSubmitPaymentSubServiceData(data);
			return dd; 
		}
		
	}

	/**
	 * Runs the authorize workflow synchronously. A null response is passed back as null, which the
	 * caller treats as no errors. Exceptions become a one-error document with code 10002.
	 */
	private AuthorizePaymentSubServiceDataDocument callAuthorizePaymentSubProcess(Long eventInstanceId, String masterRequestId, boolean areBankAcctDetailsPresent) throws ControlledActivityException {
		
		String resp = null;
		
		try {
			
			Map<String,Object> processVarMap = new HashMap<>();
			// The verification tran id variable is passed in as null.
			processVarMap.put("PaymentVerificationTranId", null);
			
			Long processId = getProcessId("AuthorizePaymentSubProcess");
			
			// Reads the AuthorizePaymentSubProcess_SubSvcData variable as the result, not the
			// SubmitPmtSubSvcData variable used by the other sub-processes.
			resp = super.launchProcessAsService(processId,
												eventInstanceId,
												masterRequestId,
												processVarMap,
												"AuthorizePaymentSubProcess_SubSvcData");
			
			logger.info(new StringBuilder("\nResp from AuthorizePaymentSubProcess=\n").append(resp).toString());
			
			// Checked explicitly so a process that sets no result variable returns null instead of
			// raising a parse exception and a false error document.
			if(resp==null) {
				return null;
			}
			
			return AuthorizePaymentSubServiceDataDocument.Factory.parse(resp);
		}
		catch(Exception e) {
			// The synthesized error document has the same shape as a real sub-service error, so
			// the caller needs no separate exception handling.
			AlarmLogger.sendMessage("4008");
			logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			AuthorizePaymentSubServiceDataDocument dd = AuthorizePaymentSubServiceDataDocument.Factory.newInstance();
			AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData data = AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.Factory.newInstance();
			AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList[] errorList = new AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList[1];
			errorList[0] = AuthorizePaymentSubServiceDataDocument.AuthorizePaymentSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			data.setErrorListArray(errorList);
			dd.setAuthorizePaymentSubServiceData(data);
			return dd; 
		}
		
	}
	
	/**
	 * Runs the payment-posting workflow synchronously with the payment id as master request id.
	 * Null response gives null, and exceptions give a one-error 10002 document.
	 */
	private SubmitPaymentSubServiceDataDocument callPostPaymentSubProcess(Long eventInstanceId, String masterRequestId) throws ControlledActivityException {
		
		String resp = null;
		try {
			
			Map<String,Object> processVarMap = new HashMap<>();
			// Tells the posting workflow to use the Approved status for its notes and
			// notifications.
			processVarMap.put("PaymentStatusForPostingNotesAndNotifications", EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
			
			Long processId = getProcessId("PostPaymentSubProcess");
			
			// Reads the same result variable name as the session-initiation call.
			resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap,"SubmitPmtSubSvcData");
			
			logger.info(new StringBuilder("\nResp from PostPaymentSubProcess=\n").append(resp).toString());
			
			if(resp==null) {
				return null;
			}
			
			return SubmitPaymentSubServiceDataDocument.Factory.parse(resp);
		}
		catch(Exception e) {
			AlarmLogger.sendMessage("4008");
			logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			SubmitPaymentSubServiceDataDocument dd = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData data = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			data.setErrorListArray(errorList);
			dd.setSubmitPaymentSubServiceData(data);
			return dd; 
		}
		
	}
	
	/**
	 * Same contract as callPostPaymentSubProcess but for refunds: null response gives null, and
	 * exceptions give a one-error 10002 document.
	 */
	private SubmitPaymentSubServiceDataDocument callPostRefundSubProcess(Long eventInstanceId, String masterRequestId) throws ControlledActivityException {
		
		String resp = null;
		try {
			
			Map<String,Object> processVarMap = new HashMap<>();
			// Refunds pass Settlement_Completed for notes and notifications, where payments pass
			// Approved.
			processVarMap.put("PaymentStatusForPostingNotesAndNotifications", EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
			
			Long processId = getProcessId("PostRefundSubProcess");
			
			resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId, processVarMap,"SubmitPmtSubSvcData");
			
			logger.info(new StringBuilder("\nResp from PostPaymentSubProcess=\n").append(resp).toString());
			
			if(resp==null) {
				return null;
			}
			
			return SubmitPaymentSubServiceDataDocument.Factory.parse(resp);
		}
		catch(Exception e) {
			AlarmLogger.sendMessage("4008");
			logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			SubmitPaymentSubServiceDataDocument dd = SubmitPaymentSubServiceDataDocument.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData data = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.Factory.newInstance();
			SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[] errorList = new SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList[1];
			errorList[0] = SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList.Factory.newInstance();
			errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
			errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
			data.setErrorListArray(errorList);
			dd.setSubmitPaymentSubServiceData(data);
			return dd; 
		}		
	}
	
	/**
	 * Runs posting allocation synchronously and reduces its result to true or false. It returns
	 * true only when at least one entry in the returned error list has status SUCCESS. An empty
	 * response, a missing list, no SUCCESS entry or any exception gives false.
	 */
	private boolean callPostingAllocationProcess(Long eventInstanceId, Long masterRequestId){
		try{
			Map<String,Object> processVarMap = new HashMap<>();
			// The payment id goes in both as a string process variable and as the master request
			// id.
			processVarMap.put("PostingAllocationProcess_PaymentId", masterRequestId.toString());

			Long processId = getProcessId("PostingAllocationProcess");
			logger.info("(+)Launching Poting Allocation Process.(+)");
			// The result is read from the PostingAllocationProcess_CustomerAccountData variable
			// and parsed as account-data-retriever sub-service data.
			String resp = super.launchProcessAsService(processId, eventInstanceId, masterRequestId.toString(), processVarMap,"PostingAllocationProcess_CustomerAccountData");

			// An empty or null response is treated as an allocation failure.
			if(!MiscUtils.isStringNullOrEmpty(resp)){
				AccountDataRetrieverSubServiceDataDocument doc = AccountDataRetrieverSubServiceDataDocument.Factory.parse(resp);
				if(doc != null && doc.getAccountDataRetrieverSubServiceData() != null && doc.getAccountDataRetrieverSubServiceData().getErrorListList() != null){
					List<AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList> errorList = doc.getAccountDataRetrieverSubServiceData().getErrorListList();
					for(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList errList: errorList){
						// Status entries are scanned in order, and the first SUCCESS returns. For
						// example, entries [FAILURE, SUCCESS] give true, and [FAILURE] gives
						// false.
						if(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList.Status.SUCCESS.equals(errList.getStatus())){
							return true;
						}
					}					
				}
			}
		}catch(Exception e){
			// Raises the shared sub-process alarm and logs. The method then falls through to
			// false, so a thrown exception looks the same to the caller as a failed allocation.
			AlarmLogger.sendMessage("4008");
			logger.error("Caught exception while calling posting allocation process: ", e);
		}
		return false;
	}

	/**
	 * Builds a new Payment entity from the shared pay element and the request header, then saves
	 * it with its child sets (entity allocations, addresses, service messages, posting
	 * allocations). It returns the generated id, or null on any exception after raising alarm
	 * 4009.
	 */
	private Long createPaymentRecord(SubmitPaymentRequestWrapper request) {
		
		try {
			Payment p = new Payment();
			PaymentDao pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Long paymentId;
			// When paymentId is 0 or negative a fresh entity is built.
			if (request.getPayment() == null || request.getPayment().getPaymentId() <= 0) {
				p = new Payment();
				
			} 
			// A request without a payment element produces no record. The caller sees null and
			// answers with the internal-error failure.
			if(request.getPayment()==null)
				return null;
			String inputChannelId = null;
			String srcApplicationId = null;
			Date paymentProcessingDate = null;
			Date reqDate = null;
			String paymentScheduleType = null;	
			String transactionType =null;
			String paymentMethod =null;
			
			if(EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay) != null) {
				p.setAcctRegionTypeCd(EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay).toString());
			}
			
			// One AuditingFields instance with one creation timestamp is shared by the payment and
			// every child entity built below, so they all carry the same creator and time.
			AuditingFields af = new AuditingFields();
			af.setCreatedBy(EPWFPaymentCommonWrapperHelper.getUserId(pay));
			Timestamp ts = new Timestamp(new Date().getTime());
			af.setCreationDate(ts);
			p.setAuditFields(af);
				
			p.setBillingApplicationAccntId(EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay));	
			
			if(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) != null) {
				p.setBillingApplicationCd(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay).toString());
			}
			
			String businessName = EPWFPaymentCommonWrapperHelper.getBusinessName(pay);
			if(!MiscUtils.isStringNullOrEmpty(businessName)) {
				p.setBusinessNm(businessName);
			}
			
			if(EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay) != null) {
				p.setConsentMediumCd(EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay).toString());
			}
				
			// Convenience fee is converted through bigDecimalToDouble. Null or unparsable amounts
			// leave the field unset.
			Double d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getConvenienceFeeAmt(pay));
			if(d!=null) {
				p.setConvenienceFeeAmt(d);
			}
			
			if(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()) != null) {
				p.setCreatedApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
				p.setLastModApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
			}
			
			if(EPWFPaymentCommonWrapperHelper.getCustomerType(pay) != null) {
				p.setCustomerTypeCd(EPWFPaymentCommonWrapperHelper.getCustomerType(pay).toString());
				// Vendor customer type is derived from the customer type: CON maps to "Private",
				// and any other non-null value maps to "Business".
				if(EPWFPaymentCommonWrapperHelper.getCustomerType(pay) == CustomerTypeDocument.CustomerType.CON) {
					p.setVendorCustomerTypeCd("Private");
				}else {
					p.setVendorCustomerTypeCd("Business");
				}
			}
				
			if(EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay) != null) {
				p.setDestApplicationCd(EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay).toString());
			}
			
			// Each entity allocation becomes a child entity linked back to p. Allocation amounts
			// are converted to double, and an allocation without an amount keeps its amount unset.
			if(EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay) != null) {
				List<EntityAllocationDocument.EntityAllocation> entityAllocList = EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay);
				EntityAllocation ea;
				
				HashSet<EntityAllocation> entities = new HashSet<>();				
				for(EntityAllocationDocument.EntityAllocation eaTempXSD : entityAllocList) {	
					ea = new EntityAllocation();
					MonetaryT mone = eaTempXSD.getEntityAmt();
					if(mone!=null) {
						d = bigDecimalToDouble(mone.getBigDecimalValue());
						ea.setAllocationAmt(d);
					}
					ea.setAuditFields(af);
					ea.setEntityCd(eaTempXSD.getEntityCodeId());
					// The back-link to p lets createCompletePayment save the children with the
					// parent.
					ea.setPayment(p);
					entities.add(ea);
				}
				p.setEntityAllocations(entities);
			}
			if(EPWFPaymentCommonWrapperHelper.getCustomerFirstName(pay) != null) {
				p.setFirstNm(EPWFPaymentCommonWrapperHelper.getCustomerFirstName(pay));
			}
			if(EPWFPaymentCommonWrapperHelper.getInitiationIPAddress(pay) != null) {
				p.setInitiatingIp(EPWFPaymentCommonWrapperHelper.getInitiationIPAddress(pay));
			}	
			if(EPWFPaymentCommonWrapperHelper.getCustomerLastName(pay) != null) {
				p.setLastNm(EPWFPaymentCommonWrapperHelper.getCustomerLastName(pay));
			}
			if(EPWFPaymentCommonWrapperHelper.getOrderNumber(pay) != null) {
				p.setOrderNo(EPWFPaymentCommonWrapperHelper.getOrderNumber(pay));
			}
			if(EPWFPaymentCommonWrapperHelper.getPayerFirstName(pay) != null) {
				p.setPayerFirstName(EPWFPaymentCommonWrapperHelper.getPayerFirstName(pay));
			}
			
			if(EPWFPaymentCommonWrapperHelper.getPayerLastName(pay) != null) {
				p.setPayerLastName(EPWFPaymentCommonWrapperHelper.getPayerLastName(pay));
			}
			paymentId = request.getPayment().getPaymentId();
			// Addresses are copied only for a new payment (paymentId <= 0).
			if(EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay) != null && (paymentId <= 0)) {				
				List<EPWFAddressTDocument.EPWFAddressT> addressList = EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay);
				PaymentAddress pa;
				Address address;
				HashSet<PaymentAddress> paSet = new HashSet<>();
				for(EPWFAddressTDocument.EPWFAddressT addressXSD : addressList) {
					pa = new PaymentAddress();
					
					address = new Address();
					address.setAuditFields(af);
					if(!MiscUtils.getNotNullString(addressXSD.getCity()).equals(""))
						address.setCityNm(MiscUtils.getNotNullString(addressXSD.getCity()));
					address.setEffectiveDt(ts);
					
					// Hyphens are stripped from postal codes before storing, for example
					// "12345-6789" is stored as "123456789". City, street lines and postal code
					// are set only when the wrapped value isn't empty.
					if(!MiscUtils.getNotNullString(addressXSD.getPostalCode()).equals(""))
						address.setPostalCd(MiscUtils.getNotNullString(addressXSD.getPostalCode().replaceAll("-","")));
					if(addressXSD.getStateProvince() != null) {
						address.setStateCd(addressXSD.getStateProvince().toString());
					}
					if(!MiscUtils.getNotNullString(addressXSD.getStreetAddress1()).equals(""))
						address.setPrimaryDeliveryAdrs(addressXSD.getStreetAddress1());
					if(!MiscUtils.getNotNullString(addressXSD.getStreetAddress2()).equals(""))
						address.setSecondaryDeliveryAdrs(addressXSD.getStreetAddress2());
					
					pa.setAddress(address);
					if(addressXSD.getAddressType() != null) {
						pa.setAddressTypeCd(addressXSD.getAddressType().toString());	
					}
					pa.setAuditFields(af);
					pa.setEffectiveDt(ts);
					pa.setPayment(p);
					paSet.add(pa);
				}
				p.setPaymentAddresses(paSet);
			}
			
			// Payment amount uses the same BigDecimal-to-double conversion as the fee, so for
			// example 49.90 is stored as 49.9.
			d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getPaymentAmt(pay));
			if(d!=null) {
				p.setPaymentAmt(d);
			}
			
			if(EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null) {
				paymentMethod = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay).toString();
				p.setPaymentMethodCd(paymentMethod);
			}
			if(EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString() != null) {
			    transactionType = EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString();
				p.setTransactionTypCd(EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString());
			}
			// action and transactionType are compared as strings below. The refund inheritance
			// needs both a Refund transaction type and the POST_REFUND action.
			String action = EPWFPaymentCommonWrapperHelper.getPaymentAction(pay).toString();
			// A posted refund takes source application, input channel, account, routing, check
			// number and combo flag from the first original POS payment with the same vendor
			// payment id. validateRequest rejects a POST_REFUND when its lookup finds no original.
			if(transactionType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name()) && action.equalsIgnoreCase(PaymentActionDocument.PaymentAction.POST_REFUND.toString())) {
				List<Payment> origPayments = pdb.getEPWFOriginalPaymentsByIdAndVendor(pay.getVendorPaymentId(), "POS");
				p.setAssociatedPaymentId(origPayments.get(0).getPaymentId());
				p.setComboAcctInd(origPayments.get(0).getComboAcctInd());//Inherited ComboAcctInd from original payment
				p.setCheckNo(origPayments.get(0).getCheckNo());
				p.setBankAcctNum(origPayments.get(0).getBankAcctNum());//Inherited BankAcctNum from original payment
				p.setBankRoutingCd(origPayments.get(0).getBankRoutingCd());//Inherited BankRoutingCd from original payment
				srcApplicationId = origPayments.get(0).getSourceApplicationCd();
				p.setSourceApplicationCd(srcApplicationId);//Inherited from the original payment
				inputChannelId = origPayments.get(0).getInputChannelCd();
				p.setInputChannelCd(inputChannelId);//Inherited from original payment
			}
			
			// Source application and input channel come from the request only when the refund
			// block above did not already inherit them, so inherited values win for refunds.
			if ((p.getSourceApplicationCd()==null) && (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null))
			{
				srcApplicationId = EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay);
				p.setSourceApplicationCd(srcApplicationId);
			}
				
			// The resolved input channel and source application also feed the vendor code lookup
			// near the end of this method.
			if ((p.getInputChannelCd()==null)&&(EPWFPaymentCommonWrapperHelper.getInputChannelId(pay) != null))
			{
				inputChannelId = EPWFPaymentCommonWrapperHelper.getInputChannelId(pay);
				p.setInputChannelCd(inputChannelId);
			}
					
			if(EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) {
				paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString();
				p.setPaymentScheduleCd(paymentScheduleType);
			}
			
			// Posting actions with an explicit process date keep the caller's date, formatted as
			// MMddyyyy. Other cases have the date computed by determinePaymentProcessingDate.
			if(EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) {
				if((EPWFPaymentCommonWrapperHelper.getPaymentAction(pay).toString().equalsIgnoreCase(PaymentActionDocument.PaymentAction.POST_PAYMENT.toString()) 
					|| EPWFPaymentCommonWrapperHelper.getPaymentAction(pay).toString().equalsIgnoreCase(PaymentActionDocument.PaymentAction.POST_REFUND.toString())) 
					&& EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay)!= null) {
					p.setPaymentProcDt(DateUtil.formatDateMMddyyyy(EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay)));
				} else {
				    // OneTime schedules pass no requested date, so the processing date depends
				    // only on transaction type, schedule, source app and method. Other schedules
				    // pass the requested date as well.
				    if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equalsIgnoreCase(paymentScheduleType)){
					    paymentProcessingDate =PaymentValidationsHelper.determinePaymentProcessingDate(transactionType, paymentScheduleType, srcApplicationId,paymentMethod,null);
					    p.setPaymentProcDt(paymentProcessingDate);
					} else {
					    // Non-OneTime schedules read the requested process date from the request.
					    reqDate = EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay).getTime();
					    paymentProcessingDate = PaymentValidationsHelper.determinePaymentProcessingDate(transactionType,paymentScheduleType,srcApplicationId, paymentMethod,reqDate);	
					    p.setPaymentProcDt(paymentProcessingDate);
					}
					
				}
			}
			
			if(EPWFPaymentCommonWrapperHelper.getPaymentSvcMessage(pay) != null) {
				HashSet<PaymentServiceMessage> psmSet = new HashSet<>();
				
				List<PaymentSvcMessageDocument.PaymentSvcMessage> psmList = EPWFPaymentCommonWrapperHelper.getPaymentSvcMessage(pay);
				PaymentServiceMessage paymentSMsgs;
				Timestamp t=null;

				for(PaymentSvcMessageDocument.PaymentSvcMessage psm : psmList) {
					
					paymentSMsgs = new PaymentServiceMessage();
					paymentSMsgs.setAuditFields(af);
					paymentSMsgs.setPayment(p);
					
					if(psm.getPaymentProcessorCode() != null) {
						paymentSMsgs.setPaymentProcessorCd(psm.getPaymentProcessorCode().toString());
					}
					
					paymentSMsgs.setPaymentProcessorReferenceNo(EPWFPaymentCommonWrapperHelper.getPaymentProcessorRefNum(psm));
					paymentSMsgs.setPaymentProcessorResponseCd(EPWFPaymentCommonWrapperHelper.getPaymentProcessorRespCode(psm));
					Calendar psmRequestDateTime = EPWFPaymentCommonWrapperHelper.getServiceRequestDateTime(psm);
					
					if(psmRequestDateTime != null) {
						t = new Timestamp(psmRequestDateTime.getTimeInMillis());
						paymentSMsgs.setServiceRequestDttm(t);
					}
					paymentSMsgs.setServiceResponseCd(EPWFPaymentCommonWrapperHelper.getServiceResponseCode(psm));
					paymentSMsgs.setServiceResponseDsc(EPWFPaymentCommonWrapperHelper.getServiceResponseDescription(psm));
					Calendar psmResponseDateTime = EPWFPaymentCommonWrapperHelper.getServiceResponseDateTime(psm);
					
					if(psmResponseDateTime!=null) {
						t = new Timestamp(psmResponseDateTime.getTimeInMillis());
						paymentSMsgs.setServiceResponseDttm(t );
					}
					
					if(EPWFPaymentCommonWrapperHelper.getServiceStatusCode(psm) != null) {
						paymentSMsgs.setServiceStatusCd(EPWFPaymentCommonWrapperHelper.getServiceStatusCode(psm).toString());
					}
					
					paymentSMsgs.setServiceTransactionId(EPWFPaymentCommonWrapperHelper.getServiceTranId(psm));
					
					if(EPWFPaymentCommonWrapperHelper.getServiceTypeCode(psm) != null) {
						paymentSMsgs.setServiceTypeCd(EPWFPaymentCommonWrapperHelper.getServiceTypeCode(psm).toString());
					}
					
					psmSet.add(paymentSMsgs);
				}
				p.setPaymentServiceMessages(psmSet);
			}

			logger.info(new StringBuilder("Payment Action:").append(EPWFPaymentCommonWrapperHelper.getPaymentAction(pay).toString()).toString());
			// Every new record starts in Session_Initiated. Later status changes are left to the
			// sub-processes.
			p.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Initiated.toString());
			if(EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay) != null) {
				p.setPaymentTypeCd(EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay).toString());				
			}
			
			// Must run after source application, input channel, schedule, billing app and customer
			// type are set, because getProjectCode needs all five to build its cache key.
			String projectCode = getProjectCode(p);
			if(projectCode != null) {
				p.setProjectCd(projectCode);
			}
			
			p.setSourceSysTransactionId(EPWFPaymentCommonWrapperHelper.getSrcSystemTranId(pay));
			p.setTarCd(EPWFPaymentCommonWrapperHelper.getTaxAreaCode(pay));
			
			d = bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getTotalTaxAmt(pay));
			if(d!=null) {
				p.setTotalTaxAmt(d);
			}
			
			if(EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay) != null) {
				p.setTaxExemptCd(EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay).toString());
			}
			
			// Fall back to the vendor customer id and email address of previous payments when the request has none.
			String emailAdrs=null;
			String vendCustId=null;
			@SuppressWarnings("unchecked")
			ArrayList<String> prevPayment = null;
			// CRIS-family and LATIS accounts fall back to the vendor customer id of earlier
			// payments when the request has none. Any other billing app uses its billing account
			// id as vendor customer id.
			if(isMinozoPaymentAccount())
			{
				if(MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay))) {
					// Only the first element of the returned list is used as the vendor customer
					// id.
					prevPayment = (ArrayList<String>)pdb.getVendCustIdAndEmailIdFromPrevPayments(EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay));
					logger.info("============DB call for getting vendorCustomerId");
					if(prevPayment!=null && prevPayment.size()>=1) {
						vendCustId = prevPayment.get(0);	
					}
				}
				else {
					vendCustId = EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay);	
				}				
			}
			else 
			{
				// For these billing apps any vendor customer id in the request is replaced by the
				// billing account id.
				vendCustId = EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay);
			}
			// Comma-separated list of retail channel names, read from application properties.
			// Email lookup from earlier payments applies only to these channels.
			String emailRetChannels = MiscUtils.getApplicationProperty("EPWF.AMWSAdapters", "EmailRet.ChannelsName");
			List<String> formattedEmailRetChannels = MiscUtils.getListFromCommaSeparatedString(emailRetChannels);
		    ListIterator<String> litr = formattedEmailRetChannels.listIterator(); 
		    while(litr.hasNext())
		    {
		    	String retailChannelName = litr.next();
				// Channel names match without regard to case. The first matching channel ends the
				// loop whether or not an earlier email was found.
				if(EPWFPaymentCommonWrapperHelper.getInputChannelId(pay).equalsIgnoreCase(retailChannelName))
				{
					// An earlier email is fetched only when the request email is empty and the
					// account is CRIS-family or LATIS. Otherwise the request email is used below.
					if(MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getEmail(pay)) && isMinozoPaymentAccount()){

					   prevPayment = (ArrayList<String>)pdb.getEmailIdFromPrevPayments(EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay));
					   logger.info("============DB call for getting Email Id from prev payments, if channels are: "+emailRetChannels);
					   if(prevPayment!=null && prevPayment.size()>=1) 
					   {
						emailAdrs = prevPayment.get(0);	
					   }
					}
					break;
				}
		    }
			// If no earlier email was found, the request email is used. For example, a
			// retail-channel CRIS request with no email and an email on an earlier payment stores
			// that email, while a web-channel request keeps its own.
			if(MiscUtils.isStringNullOrEmpty(emailAdrs))
			{
				emailAdrs = EPWFPaymentCommonWrapperHelper.getEmail(pay);				
			}
			if(!MiscUtils.isStringNullOrEmpty(emailAdrs)){
				p.setEmailAdrs(emailAdrs);
			}
			if(!MiscUtils.isStringNullOrEmpty(vendCustId)){
				p.setVendorCustomerId(vendCustId);
			}
			if(!MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getWalletRef(pay))) {
				p.setWalletReferenceVal(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));
			}

			// ACH and card are allowed by default. Only an explicit false flag in the request
			// stores "N", and a missing flag stores "Y".
			if((EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(pay)!=null) && !EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(pay).booleanValue()) {
				p.setAchAllowedInd("N");
			}else {
				p.setAchAllowedInd("Y");
			}
			
			if((EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(pay)!=null) && !EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(pay).booleanValue()) {
				p.setCardAllowedInd("N");	
			}else {
				p.setCardAllowedInd("Y");
			}
			

			if(EPWFPaymentCommonWrapperHelper.getWalletType(pay) != null) {
				p.setWalletTypeCd(EPWFPaymentCommonWrapperHelper.getWalletType(pay).toString());
			}
			
			if(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay) != null) {
				p.setPaymentInstrumentRefVal(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay));
			}
			
			if(EPWFPaymentCommonWrapperHelper.getcheckNo(pay) != null) {
				p.setCheckNo(EPWFPaymentCommonWrapperHelper.getcheckNo(pay));
			}
			logger.info("check no is set");
			if(EPWFPaymentCommonWrapperHelper.getMaskedPaymentAcctId(pay) != null) {
				p.setMaskedPaymentAcctNo(EPWFPaymentCommonWrapperHelper.getMaskedPaymentAcctId(pay));
			}

			logger.info(new StringBuilder("inputChannelId :").append(inputChannelId).toString());
			logger.info(new StringBuilder("srcApplicationId : ").append(srcApplicationId).toString());
			// Vendor code is resolved from input channel and source application under the
			// VendorForPayment setting. For refunds these may be the inherited values.
			String vendorCd = MiscUtils.getPaymentVendorCd(inputChannelId, srcApplicationId, "VendorForPayment");
			if(vendorCd != null) {
				logger.info(new StringBuilder("vendorCd :").append(vendorCd).toString());
				p.setVendorCd(vendorCd);
			}

            // For a posted refund, posting allocations are copied from the complete original
            // record and the original's vendor customer id is inherited. The vendor payment id set
            // at the end of this block is then replaced by the request's value in the next
            // statement.
            if(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay) != null && EPWFPaymentCommonWrapperHelper.getPaymentAction(pay) == PaymentActionDocument.PaymentAction.POST_REFUND)
            {
                //Find the original payment associated with the VendorPaymentId
                List<Payment> origPayments = pdb.getEPWFOriginalPaymentsByIdAndVendor(pay.getVendorPaymentId(), "POS");          
                if(origPayments!=null && origPayments.size()!=0) {
                       //get Full Payment Record
                       Payment origPmtRecord = pdb.getCompletePayment(origPayments.get(0).getPaymentId());
                       //Create new dup'd posting allocations
                       HashSet<PostingAllocation> postRefundPostAllocSet = new HashSet<>();
                       // Builds new posting allocation entities for p from the original payment's
                       // allocations, sharing the same audit fields. An empty or null result
                       // leaves p without posting allocations.
                       postRefundPostAllocSet = AcctDataRetrievalActivityHelper.createPostAllcRecords(origPmtRecord, p, af);
                       if(postRefundPostAllocSet != null && !postRefundPostAllocSet.isEmpty()){
                                p.setPostingAllocations(postRefundPostAllocSet);
                       }
                       //Inherit the vendor customer id of the original payment
                        p.setVendorCustomerId(origPmtRecord.getVendorCustomerId());
                }else {
                       logger.info("The original payment id  is not found in database ");
                }
                
                // check if more than one original payment was found
                if(origPayments.size() > 1) {
                       logger.info("More than 1 id's found in db");
                }
                //set the original vendor payment id onto the refund payment record.
                p.setVendorPaymentId(origPayments.get(0).getVendorPaymentId());
            }
            // Runs after the refund block, so whenever the request carries a vendor payment id,
            // that value is the one stored.
            if (EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay) != null) {
                    p.setVendorPaymentId(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay));
            }
            
            if (EPWFPaymentCommonWrapperHelper.getCardTypeCd(pay) != null) {
            		p.setCardTypeCd(EPWFPaymentCommonWrapperHelper.getCardTypeCd(pay));
            }
            // Bank details are copied only for AUTHORIZE_PAYMENT with bank account details in the
            // request.
            if(PaymentActionDocument.PaymentAction.AUTHORIZE_PAYMENT.toString().equals(action) && request.getPaymentInstrumentDetails() != null && request.getPaymentInstrumentDetails().getBankAcctDetails() != null ) {
		        	if(request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT().toString() != null) {
		        		p.setBankAcctTypeCd(request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
		        	}
		        	
		        	if(request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber() != null) {
		        		// The plaintext account number is stored here, because handleEventMessage
		        		// restored it after making the masked copy for logging.
		        		p.setBankAcctNum(request.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
		        	}
		        	
		        	if(request.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber() != null) {
		        		p.setBankRoutingCd(request.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber());
		        	}
			}
			
			logger.info(new StringBuilder("Payment=\n").append(p.toString()).toString());
			// Saves the payment and its child sets in one call and returns the generated id.
			paymentId = pdb.createCompletePayment(p);
			
			return paymentId;			
		} catch(Exception e) {
			// Alarm 4009 with null tells the caller that the record could not be built or saved.
			AlarmLogger.sendMessage("4009");
			logger.error(new StringBuilder().append("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			return null;
		}
	}
	
	/**
	 * Looks up the project code for a payment from ProjectCodeDefCache. It returns null and raises
	 * alarm 4010 when any key field is missing or the cache has no entry. It is declared to throw
	 * because getting the cache instance may throw, and createPaymentRecord's catch handles that.
	 */
	private String getProjectCode(Payment pay) throws Exception {
		String key=null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		// All five fields are required to build the key. If any is null, the key stays null and
		// the logged error shows null as the key.
		if( pay.getSourceApplicationCd() != null &&
			pay.getInputChannelCd() != null &&
			pay.getPaymentScheduleCd() != null &&
			pay.getBillingApplicationCd() != null &&
			pay.getCustomerTypeCd() != null ) {
			
			key = cache.buildKey(pay);
			
			logger.info(new StringBuilder("\nProjectCodeDefCacheKey=[").append(key).append("]").toString());
			ProjectCodeDef pcd = cache.getProjectCodeDef(key);
			if( pcd != null ) {
				return pcd.getProjectCode();
			}
		}
		// Reached both when the key fields are incomplete and when the key has no cache entry.
		AlarmLogger.sendMessage("4010");
		logger.error(new StringBuilder("The cache of ProjectCodeDef (").append(key).append(") is not in the database.").toString());
		return null;
	}
	
	/**
	 * Converts through the decimal string. Null in gives null out, and any parse exception also
	 * gives null, so callers read null as "leave the field unset". For example, 1234.50 becomes
	 * 1234.5.
	 */
	private Double bigDecimalToDouble(BigDecimal bd) {
		if(bd==null) return null;
		try {
			// Going through the string keeps the decimal digits as written. The conversion to
			// double can still round values that double can't hold exactly.
			return Double.parseDouble(bd.toString());
		}catch(Exception e) {
			return null;
		}
	}
	

	/**
	 * Runs the business checks in a fixed order and returns the first non-null error list, or null
	 * when all pass. Along the way it replaces the request's billing account id with its converted
	 * form. It reads the shared pay field for the requested process date and amount, so pay must
	 * already be set.
	 */
	private ErrorList[] validateRequest(SubmitPaymentRequestWrapper request) throws EPWFDAOException, ServiceLocatorException {
			
		PaymentDocument.Payment payment = request.getPayment();
		logger.info(new StringBuilder("in vlaidate req--> 1 ").append(request.getPayment().getPaymentId()).toString());
		logger.info(new StringBuilder("in vlaidate req--> 2 ").append(payment.getPaymentId()).toString());
			
		ErrorList[] errorArrayList = null;
	
		String actionType = EPWFPaymentCommonWrapperHelper.getPaymentAction(payment).toString();
		// The billing account id is converted once here. The duplicate-payment check below still
		// uses the id as received, because the converted value is written back only after
		// validateBillingAccountId passes.
		String billingAcctId = PaymentValidationsHelper.getConvertedBillingAcctId(request.getPayment().getBillingAcctId(), request.getPayment().getBillingApplicationId().toString());
		// Duplicate payment validation, applied when the REJECT_DUP_PMT rule is enabled
		try {
			PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();	
			// The duplicate check is enabled per input channel and source application through the
			// REJECT_DUP_PMT rule.
			String key = cache.buildKey(request.getPayment().getInputChannelId(), request.getPayment().getSrcApplicationId(), "REJECT_DUP_PMT");		
			PaymentProcessRuleRef rule = cache.getPaymentProcRule(key);
			// Only a rule with applied indicator Y (any case) turns the check on. With no rule, or
			// with N, duplicates are not checked here.
			if(rule != null && rule.getRuleAppliedInd()!=null && rule.getRuleAppliedInd().equalsIgnoreCase("Y")) {
				Date paymentProcessingDate = null;
				Date reqDate = null;
				Calendar paymentProcessingCal = Calendar.getInstance();
				
				// The processing date is worked out the same way createPaymentRecord does, so the
				// duplicate check compares the date the new payment would actually get.
				if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equalsIgnoreCase(request.getPayment().getPaymentScheduleType().toString())){
				    paymentProcessingDate =PaymentValidationsHelper.determinePaymentProcessingDate(request.getPayment().getTransactionTypeCode().toString(), request.getPayment().getPaymentScheduleType().toString(), request.getPayment().getSrcApplicationId(), request.getPayment().getPaymentMethodCode().toString(), null);
				} else {
				    // For non-OneTime schedules the requested date comes from the shared pay
				    // field.
				    reqDate = EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay).getTime();
				    paymentProcessingDate =PaymentValidationsHelper.determinePaymentProcessingDate(request.getPayment().getTransactionTypeCode().toString(), request.getPayment().getPaymentScheduleType().toString(), request.getPayment().getSrcApplicationId(), request.getPayment().getPaymentMethodCode().toString(), reqDate);
				}

				paymentProcessingCal.setTime(paymentProcessingDate);
				// A payment counts as a duplicate only against earlier payments in completed or
				// pending statuses. Payments in other statuses do not block a new one.
				List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatuses = new ArrayList<>();
				paymentStatuses.addAll(PaymentCommonUtil.getCompletedPaymentStatusArrayList());
				paymentStatuses.addAll(PaymentCommonUtil.getPendingPaymentStatusArrayList());
												
				// The duplicate check compares source app, channel, billing app, account, amount,
				// schedule, processing date (formatted YYYYMMDD), vendor code, vendor payment id
				// and transaction type, and also gets the rule text.
				if((errorArrayList=PaymentValidationsHelper.isDuplicatePayment(request.getPayment().getSrcApplicationId(),
						request.getPayment().getInputChannelId(),
						request.getPayment().getBillingApplicationId().toString(),
						request.getPayment().getBillingAcctId(),
						bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getPaymentAmt(pay)),
						request.getPayment().getPaymentScheduleType().toString(),
						MiscUtils.convertCalendarToYYYYMMDD(paymentProcessingCal),
						MiscUtils.getPaymentVendorCd(request.getPayment().getInputChannelId(), request.getPayment().getSrcApplicationId(), "VendorForPayment"),
						request.getPayment().getVendorPaymentId(),
						request.getPayment().getTransactionTypeCode().toString(),
						paymentStatuses,
						rule.getRuleTxt()))!=null) { 
					return errorArrayList;
				}
			}
		}catch(Exception e){
			// Any exception in the duplicate check is logged and ignored, so the other validations
			// still run.
			logger.error("Exception caught during duplicate payment validation: \n",e);
		}
		
		// Validates the converted billing account id. Only after it passes is the converted form
		// written back onto the request.
		if((errorArrayList=PaymentValidationsHelper.validateBillingAccountId(billingAcctId))!=null) 
		{			
			return errorArrayList;
		}
		
		//Set the converted billing account id on the request for further processing and validation
		request.getPayment().setBillingAcctId(billingAcctId);
		
		// Session details are checked against the action type.
		if((errorArrayList=PaymentValidationsHelper.validateSessionDetails(request.getSessionDetails(), actionType))!=null) 
		{			
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateConvenienceFeeAmt(EPWFPaymentCommonWrapperHelper.getConvenienceFeeAmt(payment), ""))!=null) 
		{			
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validatePaymentAmt(EPWFPaymentCommonWrapperHelper.getPaymentAmt(payment),
				EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(payment), 
				EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(payment), 
				EPWFPaymentCommonWrapperHelper.getCustomerType(payment), ""))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList= PaymentValidationsHelper.validateTotalTaxAmt(EPWFPaymentCommonWrapperHelper.getTotalTaxAmt(payment), ""))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateFirstAndLastName(EPWFPaymentCommonWrapperHelper.getCustomerFirstName(payment), 
				EPWFPaymentCommonWrapperHelper.getCustomerLastName(payment), 
				EPWFPaymentCommonWrapperHelper.getCustomerType(payment), ""))!=null) 
		{			
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateBusinessName(EPWFPaymentCommonWrapperHelper.getBusinessName(payment), 
				EPWFPaymentCommonWrapperHelper.getCustomerType(payment)))!=null) 
		{			
			return errorArrayList;
		}
		/* OrderNumber is not validated for ENS payments. */
		if(!EPWFReferenceDataConstants.BILLING_APPICATION_ID.ENS.toString().equals(payment.getBillingApplicationId().toString())) {
			// ENS payments skip order-number validation. Every other billing app has its order
			// number checked against region, payment type and customer type.
			logger.info(new StringBuilder("BILLING APPL CODE IS NOT ENS in validateRequest ==").append(payment.getBillingApplicationId()).toString());
			if((errorArrayList=PaymentValidationsHelper.valdiateOrderNumber(payment.getOrderNumber(), 
					EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(payment), 
					EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(payment), 
					EPWFPaymentCommonWrapperHelper.getCustomerType(payment), ""))!=null) 
			{				
				return errorArrayList;
			}
		}		
		
		if((errorArrayList=PaymentValidationsHelper.validateEntityAllocationFields(EPWFPaymentCommonWrapperHelper.getEntityAllocationList(payment), 
				EPWFPaymentCommonWrapperHelper.getPaymentAmt(payment), ""))!=null) 
		{			
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateSchedulePayments(payment))!=null) 
		{				
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateEPWFAddressTFields(EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(payment), ""))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateEmail(EPWFPaymentCommonWrapperHelper.getEmail(payment)))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateInitiationIPAddress(EPWFPaymentCommonWrapperHelper.getInitiationIPAddress(payment)))!=null)
		{
			return errorArrayList;
		}
		
		if(request.getSessionDetails()!=null) 
		{
			if((errorArrayList=PaymentValidationsHelper.validateSuccessNotificationURL(request.getSessionDetails()))!=null) {
				return errorArrayList;
			}
			
			if((errorArrayList=PaymentValidationsHelper.validateFailureNotificationURL(request.getSessionDetails()))!=null) {
				return errorArrayList;
			}
			
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateWalletRef(EPWFPaymentCommonWrapperHelper.getWalletRef(payment), 
							EPWFPaymentCommonWrapperHelper.getWalletType(payment), 
							EPWFPaymentCommonWrapperHelper.getACHAllowedFlag(payment), 
							EPWFPaymentCommonWrapperHelper.getCardAllowedFlag(payment)))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList= PaymentValidationsHelper.validateUserId(EPWFPaymentCommonWrapperHelper.getUserId(payment)))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.valdiateSrcApplicationId(EPWFPaymentCommonWrapperHelper.getSrcApplicationId(payment)))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateInputChannelId(EPWFPaymentCommonWrapperHelper.getInputChannelId(payment) ,
				EPWFPaymentCommonWrapperHelper.getSrcApplicationId(payment)))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateBillingApplicationId(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(payment).toString(),
								EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(payment), ""))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateProjectCode(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(payment), 
				EPWFPaymentCommonWrapperHelper.getCustomerType(payment), 
				EPWFPaymentCommonWrapperHelper.getSrcApplicationId(payment), 
				EPWFPaymentCommonWrapperHelper.getInputChannelId(payment), 
				EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(payment).toString(), ""))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validateVendorCustomerId(EPWFPaymentCommonWrapperHelper.getVendorCustomerId(payment)))!=null)
		{
			return errorArrayList;
		}
		// Payment instrument details are checked only for AUTHORIZE_PAYMENT, the action that later
		// copies bank details into the record.
		if(EPWFPaymentCommonWrapperHelper.getPaymentAction(payment) == PaymentActionDocument.PaymentAction.AUTHORIZE_PAYMENT) {
			if((errorArrayList= PaymentValidationsHelper.paymentDetailsValidations(payment,request.getPaymentInstrumentDetails()))!=null) {
				return errorArrayList;
			}
		}	
		
		if((errorArrayList=PaymentValidationsHelper.validatePaymentVendorCd(EPWFPaymentCommonWrapperHelper.getInputChannelId(payment), EPWFPaymentCommonWrapperHelper.getSrcApplicationId(payment), "VendorForPayment"))!=null) 
		{
			return errorArrayList;
		}
		
		if((errorArrayList=PaymentValidationsHelper.validatePaymentAction(EPWFPaymentCommonWrapperHelper.getPaymentAction(payment).toString(), EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment).toString()))!=null) {
			logger.info(new StringBuilder("======payment status Validation error ======").append(EPWFPaymentCommonWrapperHelper.getPaymentAction(payment).toString()).append(EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment).toString()).toString());
			return errorArrayList;
		}
		
		// Posting actions get extra checks on schedule, payment method and vendor payment id.
		if((EPWFPaymentCommonWrapperHelper.getPaymentAction(payment) == PaymentActionDocument.PaymentAction.POST_PAYMENT) || (EPWFPaymentCommonWrapperHelper.getPaymentAction(payment) == PaymentActionDocument.PaymentAction.POST_REFUND)) {
			if((errorArrayList=PaymentValidationsHelper.validateSchedulePayments(payment))!=null) 
			{
				return errorArrayList;
			}
			
			if((errorArrayList=PaymentValidationsHelper.validatePaymentMethodCd(payment))!=null) {
				return errorArrayList;
			}
			
			if((errorArrayList=PaymentValidationsHelper.validateVendorPaymentId(payment))!=null) {
				return errorArrayList;
			}
 		}  

		// Check payments being posted must also pass the check-id validation.
		if((PaymentActionDocument.PaymentAction.POST_PAYMENT == EPWFPaymentCommonWrapperHelper.getPaymentAction(payment)) && EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(payment).toString().equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString())){
			if((errorArrayList=PaymentValidationsHelper.validateCheckId(payment))!=null) {
				return errorArrayList;
			}
		}
		
		
		// validate that the original payment exists for a refund.
		if(EPWFPaymentCommonWrapperHelper.getPaymentAction(payment) ==  PaymentActionDocument.PaymentAction.POST_REFUND){	
			// For refunds, the original POS payment must exist under the same vendor payment id.
			// Otherwise error 10063 is returned. createPaymentRecord's inheritance reads the first
			// item of this same lookup.
			PaymentDao pdb;
			try {
				pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				List<Payment> origPayments = pdb.getEPWFOriginalPaymentsByIdAndVendor(payment.getVendorPaymentId(), "POS");
				// An empty result rejects the refund. DAO, number-format and service-locator
				// exceptions are only printed, so validation then goes on as if the original had
				// been found.
				if(origPayments.size() == 0) {
					return this.getErrorList("10063", "VendorPaymentId not found in EPWF Database.");
				}
			} catch (EPWFDAOException e) {
				// After printing, the refund check is skipped and the later checks still run.
				e.printStackTrace();
			}  catch (NumberFormatException e) {
				e.printStackTrace();
			}  catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		
		// Rejects with 10062 any channel and source-application pair that has no configured
		// payment vendor.
		if(MiscUtils.getPaymentVendorCd(payment.getInputChannelId(), payment.getSrcApplicationId(), "VendorForPayment")== null){
			return this.getErrorList("10062", "PaymentVendorCd not defined for input SrcApplicationId and InputChannelId."); 
		}
		// Duplicate detection by vendor payment id, vendor code and transaction type runs only
		// when both the vendor payment id and the transaction type are present.
		if(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(payment)!=null && EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment)!=null)
		{
		// Only earlier payments already settled, posted or in posting count as duplicates. For
		// example, an earlier payment with the same vendor payment id in an error status does not
		// block this one.
		List<String> paymentStatusList = new ArrayList<String>();
		paymentStatusList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());
		paymentStatusList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString());
		paymentStatusList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.toString());
		paymentStatusList.add(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.toString());
		if((errorArrayList=PaymentValidationsHelper.checkForDupPmtsByVendPayIdVendCdAndTransType(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(payment),MiscUtils.getPaymentVendorCd(payment.getInputChannelId(), payment.getSrcApplicationId(), "VendorForPayment"),
				 EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment).toString(),paymentStatusList))!=null) {
			return errorArrayList;
		}		
		}
		/* Validate Card Type coming in the request */
		if((errorArrayList=PaymentValidationsHelper.validateCardTypeCd(payment.getCardType()))!=null) 
		{
			return errorArrayList;
		}	
		// Null tells the caller that every validation passed.
		return null;
	}
	
	/**
	 * Builds the S (success) response. The header names EPWF as source and echoes the caller's
	 * request id. Session detail and payment are added only when non-null.
	 */
	private SubmitPaymentResponseWrapper createSuccessResponseWrapper(String requestId,
														long orderNumber, 
														long paymentVerificationTransactionId,
														SessionDetailDocument.SessionDetail sessionDetail,
														PaymentDocument.Payment p) {
		SubmitPaymentResponseWrapper responseWrapper = new SubmitPaymentResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		
		// Success and failure responses both set EPWF as message source and stamp the current
		// time.
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		
		// transactionLogger reads this S status to log the response as a success.
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
		
		if(sessionDetail != null) {
			responseWrapper.setSessionDetail(sessionDetail);
		}
		if(p!=null) {
			responseWrapper.setPayment(p);
		}
		
		return responseWrapper;
	}
	
	/**
	 * Builds the F (failure) response with the given errors. transactionLogger logs the first
	 * error's code and message.
	 */
	private SubmitPaymentResponseWrapper createFailedResponseWrapper(String requestId, ErrorList[] errorList) {
		SubmitPaymentResponseWrapper responseWrapper = new SubmitPaymentResponseWrapper();

		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		
		// No payment or session detail goes into failure responses.
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorList);
		
		return responseWrapper;
	}
	
	/**
	 * True only for the billing apps CRIS, CRIS_C, CRIS_E, CRIS_W and LATIS of the shared pay
	 * element, which switch on the vendor-customer-id and email fallbacks in createPaymentRecord.
	 */
	private boolean isMinozoPaymentAccount() {
		
		if(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) == BillingApplicationIdDocument.BillingApplicationId.CRIS ||
		   EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) == BillingApplicationIdDocument.BillingApplicationId.CRIS_C ||
		   EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) == BillingApplicationIdDocument.BillingApplicationId.CRIS_E ||
		   EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) == BillingApplicationIdDocument.BillingApplicationId.CRIS_W ||
		   EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) == BillingApplicationIdDocument.BillingApplicationId.LATIS
			) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Assemble an array of 1 error in an ErrorList object.
	 * @param errorCode
	 * @param errorMessage
	 * @return errorArrayList
	 */
	
	public static ErrorListDocument.ErrorList[] getErrorList(String errorCode,String errorMessage)
	{
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<>();
		ErrorListDocument.ErrorList el = null;
		// Wraps one error built by the shared helper in a one-element array, the form
		// validateRequest returns.
		el = EventHandlerHelper.buildErrorList(errorCode,errorMessage);
		elArrayList.add(el);
		return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
	}
	
	/**
	 * Converts the object parameters into string form for the given process, then calls
	 * invokeProcessAsService with the extra bank-details flag and returns its response.
	 */
	private String launchProcessAsServiceWithVariablePersist(Long processId, Long eventInstId, String masterRequestId,
			Map<String, Object> parameters, String responseVarName, boolean areBankAcctDetailsPresent)
			throws Exception {
		
		// Parameters are translated before the call because the invoke call takes string values.
		Map<String, String> stringParams = this.translateParameters(processId, parameters);
		
		return this.invokeProcessAsService(processId, eventInstId, masterRequestId, stringParams, responseVarName, areBankAcctDetailsPresent);
	}
	
	
	/**
	 * This method launches CPAL Subprocess asynchronously. It not a blocking call.
	 */
	private void launchCPALSubProcessAsynchronously(Long eventInstanceId,String masterRequestId){    		
		logger.info("(+)launchCPALSubProcessAsynchronously method");
	
		try {
			// The CPAL sub-process is found by name on each call.
			Long processId = super.getProcessId("CPALSubProcess");			
			// Starts CPAL without process variables, keyed by the payment id as master request id.
			// This method does not read a process response.
			startProcess(processId, eventInstanceId,masterRequestId, null);	
			logger.info(new StringBuilder("CPALSubProcess was launched successfully for the Payment:").append(masterRequestId).toString());
		} catch (Exception e) {   	  
			// Launch failures are only logged, so the caller still returns a success response for
			// the CPAL action.
			logger.error(new StringBuilder("Failed to launch CRISAccountLookUpProcess:").append(masterRequestId).toString(),e);   		 
		}
	 	logger.info("(-)launchCPALSubProcessAsynchronously method");
	}
	   
    /**
     * Launches the account lookup process for the billing account. It passes the source system,
     * billing app, billing account id as both BTN and lookup id, and the input channel. Exceptions
     * are logged and not propagated.
     */
    private void launchCRISAcctLookUpProcess(Long eventInstanceId, SubmitPaymentRequestWrapper request){    		
    	logger.info("(+)launchCRISAcctLookUpProcess method");
    	
    	try {
    		 Map<String, Object> processVarMap = new HashMap<>();         		
    		 // Each variable name has the process name as prefix.
    		 processVarMap.put("CRISAccountLookUpProcess_MsgSrcSystem", request.getEPWFHeaderInfo().getMessageSrcSystem());
    		 processVarMap.put("CRISAccountLookUpProcess_BillingApplicationId", request.getPayment().getBillingApplicationId().toString());
    		 processVarMap.put("CRISAccountLookUpProcess_BTN_CC", request.getPayment().getBillingAcctId());
    		 processVarMap.put("CRISAccountLookUpProcess_InputChannelCode", request.getPayment().getInputChannelId());
    		 
	    		 processVarMap.put("ProcessName", "CRISAccountLookUpProcess");
	    		 // The lookup id is the billing account id received in the request.
	    		 processVarMap.put("CRISAccountLookUpProcess_AccountLookUpId", request.getPayment().getBillingAcctId());
	    		 Long processId = super.getProcessId("CRISAccountLookUpProcess");
				 // The billing account id, not the payment id, is the master request id here,
				 // since the lookup runs before any payment record exists.
				 launchProcess(processId, eventInstanceId,request.getPayment().getBillingAcctId(),processVarMap);
				
			logger.info(new StringBuilder("CRIS Account lookup launched successfully for  BTN:").append(request.getPayment().getBillingAcctId()).toString());

		} catch (Exception ex) {   	  
			// A failed launch only logs, so request processing continues without the lookup.
			logger.error(new StringBuilder("Failed to launch CRISAccountLookUpProcess:").append(request.getPayment().getBillingAcctId()).toString(),ex);   		 
		}
	 	logger.info("(-)launchCRISAcctLookUpProcess method");
	}
	
	/**
	 * Method to get a Payment record
	 * @param payment
	 */	
	@SuppressWarnings("unchecked")
	private Payment getPmtByVendPayIdVendCdAndTransType(PaymentDocument.Payment payment) {
		logger.info("(+)getPmtIdByVendPayIdVendCdAndTransType");

		PaymentDao pdb = null;
		Payment pmtRecord = null;
		List<Payment> paymentList = null;
		
		try {
			// Returns the first payment matching vendor payment id, vendor code and transaction
			// type. It returns null when either key is missing, nothing matches, or the lookup
			// throws.
			pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Both the vendor payment id and the transaction type are required.
			if((EPWFPaymentCommonWrapperHelper.getVendorPaymentId(payment) != null) && (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment) != null)) {
				paymentList = pdb.getPmtsByVendorPayIdVendorCdAndTransType(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(payment), 
						   																	 MiscUtils.getPaymentVendorCd(payment.getInputChannelId(), payment.getSrcApplicationId(), "VendorForPayment"), 
						   																	 EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(payment).toString());
									
				if(paymentList != null && !paymentList.isEmpty()) {
					// When several records match, the DAO's first result is used.
					pmtRecord = paymentList.get(0);
				}				
			}					
		}
		catch(Exception ex) {	
			// Lookup failures are only logged, and the caller then treats the payment as new.
			logger.error("Failed to get Payment Id",ex);
		}	
		logger.info("(-)getPmtIdByVendPayIdVendCdAndTransType");
		return pmtRecord;
	}
	
	/**
	 * transactionLogger
	 * 
	 * @param requestWrapper
	 * @param response
	 */
	private void transactionLogger(SubmitPaymentRequestWrapper requestWrapper,SubmitPaymentResponseWrapper response) {
		try {			
			// Picks the log level and status from the response. A non-empty error list gives ERROR
			// with the first error's code and message, S status gives INFO success, and anything
			// else gives ERROR with an empty message. A null response gives a NO_DATA entry.
			if (response != null) {
				// Checked before the status, so any response carrying errors is logged as a
				// failure. The message joins the first error as "code : message".
				if(response.getResponse() != null && response.getResponse().getErrorListList() != null && !response.getResponse().getErrorListList().isEmpty() && 
					response.getResponse().getErrorListList().get(0) != null) {
					transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, getSourceSystem(requestWrapper), SYSTEM.EPWF,
										  LoggerOptions.IDENTIFIER_TYPE.valueOf(this.identifierMap.get("IDENTIFIER_TYPE")), 
										  this.identifierMap.get("IDENTIFIER_VALUE"),
										  TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.SUBMIT_PAYMENT,
										  response,
										  STATUS.FAILURE, 
										  new StringBuilder().append(response.getResponse().getErrorListList().get(0).getErrorCode()).append(" : ").append(response.getResponse().getErrorListList().get(0).getErrorMessage()).toString());
					
				} else if (response.getTransactionStatus() != null && "S".equalsIgnoreCase(response.getTransactionStatus().toString())
						) {
					// Success entries log the whole response object in JSON form with an empty
					// status message.
					transactionLogger.log(LEVEL.INFO, FORMAT.XML, FORMAT.JSON, getSourceSystem(requestWrapper), SYSTEM.EPWF,
							  LoggerOptions.IDENTIFIER_TYPE.valueOf(this.identifierMap.get("IDENTIFIER_TYPE")), 
							  this.identifierMap.get("IDENTIFIER_VALUE"),
							  TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.SUBMIT_PAYMENT,
							  response,
							  STATUS.SUCCESS, "");
				} else {
					// Covers responses with neither errors nor an S status.
					transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, getSourceSystem(requestWrapper), SYSTEM.EPWF,
							  LoggerOptions.IDENTIFIER_TYPE.valueOf(this.identifierMap.get("IDENTIFIER_TYPE")), 
							  this.identifierMap.get("IDENTIFIER_VALUE"),
							  TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.SUBMIT_PAYMENT,
							  response,
							  STATUS.FAILURE, "");
				}
				
			} else {
				// With no response object, a plain-string NO_DATA entry with the NO_RESPONSE
				// message is logged.
				transactionLogger.log(LEVEL.ERROR, FORMAT.STRING, FORMAT.STRING, getSourceSystem(requestWrapper), SYSTEM.EPWF,
						  LoggerOptions.IDENTIFIER_TYPE.valueOf(this.identifierMap.get("IDENTIFIER_TYPE")), 
						  this.identifierMap.get("IDENTIFIER_VALUE"),
						  TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.SUBMIT_PAYMENT,
						  TRANSACTION_VALUE.NO_DATA.toString(),
						  STATUS.FAILURE, STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Chooses the one identifier the transaction log keys entries on. Billing account id comes
	 * first, then wallet reference, then email, and UNKNOWN with an empty value if none is
	 * present. An exception leaves the map as filled so far, which may be empty.
	 */
	private Map<String,String> determineIdentifiers(SubmitPaymentRequestWrapper request) {
		
		Map<String,String> identifiermap = new HashMap<>();
		try {
			// For example, a request with both a billing account id and an email is logged under
			// BILLING_ACCOUNT_ID.
			if(request.getPayment() != null && request.getPayment().getBillingAcctId() != null) {
				identifiermap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name());
				identifiermap.put("IDENTIFIER_VALUE", request.getPayment().getBillingAcctId());
			} else if(request.getPayment() != null && request.getPayment().getWalletRef() != null) {
				identifiermap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.WALLET_ID.name());
				identifiermap.put("IDENTIFIER_VALUE", request.getPayment().getWalletRef());
			} else if(request.getPayment() != null && request.getPayment().getEmail() != null) {
				identifiermap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.EMAIL_ID.name());
				identifiermap.put("IDENTIFIER_VALUE", request.getPayment().getEmail());
			} else {
				// The UNKNOWN type keeps IDENTIFIER_TYPE.valueOf in the logging calls from failing
				// when the request has no identifier.
				identifiermap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.UNKNOWN.name());
				identifiermap.put("IDENTIFIER_VALUE", "");
			}
			
		} catch (Exception e) {}
		
		// The map is read under the keys IDENTIFIER_TYPE and IDENTIFIER_VALUE by every
		// transaction-log call.
		return identifiermap;
	}
	
	/**
	 * Returns the header's message source system, or SYSTEM.UNKNOWN as text when it is absent or
	 * empty. If reading the header throws, for example with a null wrapper, it returns null.
	 */
	private String getSourceSystem(SubmitPaymentRequestWrapper requestWrapper) {
		
		String source = null;
		
		try {
			// An empty source system is treated like a missing one.
			if(requestWrapper.getEPWFHeaderInfo() != null && !MiscUtils.isStringNullOrEmpty(requestWrapper.getEPWFHeaderInfo().getMessageSrcSystem())) {
				source = requestWrapper.getEPWFHeaderInfo().getMessageSrcSystem();
			} else {
				// Gives the logger a non-null source name for requests with no source system.
				source = SYSTEM.UNKNOWN.toString();
			}
		} catch(Exception ex) {}
		
		// May be null only when the try block threw.
		return source;
	}
}
