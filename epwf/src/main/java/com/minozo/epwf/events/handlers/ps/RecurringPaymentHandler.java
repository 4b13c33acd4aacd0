/*
 * Turns a recurring-payment request into a stored payment record and reports the outcome, either
 * as response XML (handleEventMessage) or as the stored Payment model (handleEventMessage2). Both
 * entry points follow the same path: validateRequest runs an ordered chain of field checks,
 * getInvariantId fills in a vendor customer id from earlier payments or from
 * callRCRForInvarientId, a payment status is chosen, and createPaymentRecord or
 * createPaymentRecord2 maps the request onto the Payment model and persists it through PaymentDao.
 * Records that end in Session_Error are also staged as a notation activity by
 * stageSessionErrorRecord. The request's Payment XML is changed along the way (converted billing
 * account id, vendor customer id, status), so validation must run before the lookup, and both must
 * run before the record is built, because the mapping reads those written-back values.
 */
package com.minozo.epwf.events.handlers.ps;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.processor.recurring.ReccuringPaymentAMWSProcessor;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.RecurringPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.RecurringPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFPaymentCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.BankAcctDetailsDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentSplitDetailDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * <p>
 * <code>RecurringPaymentHandler</code> Provides functionality to:
 * <ul>
 * <li>Handle/process recurring payments.</li>
 * </ul>
 * </p>
 */

public class RecurringPaymentHandler extends PaymentServiceHandlerBase {

	/**
	 * One static logger shared by every call on every instance; it holds no per-request state.
	 */
	private static Log logger = LogFactory.getLog(RecurringPaymentHandler.class);

	@Override
	public String getSupportedEventPattern() {
		// Fixed event name that identifies the request type this handler answers.
		return "RecurringPaymentRequest";

	}	

	@Override
	public String handleEventMessage(String request) {
		// Entry point for raw request XML; every path ends in response XML, either from the try
		// block or from the response built in a catch block.
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", "", "", ""));
		}
		
		// Declared before the try so the catch blocks can still use requestId in alarms and
		// responses; requestId stays null if parsing fails before the header is read.
		RecurringPaymentRequestWrapper recPayReqWrapper = null;
		RecurringPaymentResponseWrapper recPayResponseWrapper = null;
		// Kept outside the try so the DAO alarm below can name the payment id that was being
		// reloaded.
		Long paymentId = null;
		String requestId = null;
		 ErrorListDocument.ErrorList[] errorList = null;
		 PaymentDao paymentDao = null;
		try {						
			// A malformed request raises XmlException here and ends in the internal error
			// response, with a null request id.
			recPayReqWrapper = new RecurringPaymentRequestWrapper(request);						
			requestId = recPayReqWrapper.getEPWFHeaderInfo().getRequestId();			
			// Null means every check passed; otherwise it holds the errors of the first check that
			// failed. The call also writes the converted billing account id back into the request.
			errorList = validateRequest(recPayReqWrapper);			
			// The DAO is needed on both branches, because a request that fails validation is still
			// persisted, with status Session_Error.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");			
			if(errorList!=null){				
				// Validation errors skip the invariant-id lookup entirely, so no remote call is
				// made for a request that cannot be processed.
				recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
			}else{
				logger.info(" No Errors Found While Validating the Request ");				
				//Check if the Invariant Id is available in the recPayReqWrapper;				
				recPayResponseWrapper = getInvariantId(recPayReqWrapper, paymentDao);				
				PaymentDocument.Payment payment = recPayReqWrapper.getPayment();				
				// Status precedence: an OPA vendor code wins first, then a BANCTEC or RPS source
				// application, and only then the lookup result. For example, an RPS request whose
				// lookup failed still gets Settlement_Completed, because the source check comes
				// before the lookup check.
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.OPA.name().equalsIgnoreCase(payment.getVendorCd())){					
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());					
				}else if(EPWFReferenceDataConstants.APPLICATION_CD.BANCTEC.name().equals(payment.getSrcApplicationId()) || EPWFReferenceDataConstants.APPLICATION_CD.RPS.name().equals(payment.getSrcApplicationId())){					
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());					
				}else if((recPayResponseWrapper == null && !MiscUtils.isStringNullOrEmpty(payment.getVendorCustomerId())) || (recPayResponseWrapper != null && recPayResponseWrapper.getTransactionStatus()== TransactionStatusDocument.TransactionStatus.S)){					
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name());					
				}else{					
					// Reached when the lookup wrapper reports F, or when a null wrapper comes with
					// no vendor customer id.
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.name());	
				}				
			}
			// The status chosen above travels into the record through the request's Payment,
			// because createPaymentRecord copies pay.getPaymentStatus() into the model.
			paymentId = createPaymentRecord(recPayReqWrapper,paymentDao);			
			logger.info(new StringBuilder(" PaymentId :: ").append(paymentId).toString());			
			// The payment is reloaded by its generated id so that the response reflects the stored
			// record, including its id and child rows, rather than the in-memory request.
			Payment payment = paymentDao.getCompletePayment(paymentId);			
			// if Payment Status is Session_Error, then stage record.			
			if(payment!=null && EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.name().equalsIgnoreCase(payment.getPaymentStatusCd())){			
				// Staging runs before the response is built, and its own failures are only logged,
				// so the failed response is still returned.
				stageSessionErrorRecord(payment);							
				// Without validation errors, the failed invariant-id lookup's errors are answered.
				if(errorList==null && recPayResponseWrapper!=null){
					errorList = recPayResponseWrapper.getErrorListArray();
				}
				// The failed response carries the chosen errors together with the stored payment
				// converted back to XML.
				recPayResponseWrapper = createFailedResponseWrapper(requestId, errorList, payment);
			}else{
				// The success wrapper starts from the request's Payment, with the vendor customer
				// id taken from the stored record; the next call then replaces that payment with
				// the converted stored one.
				recPayResponseWrapper = buildSucessResponse(payment.getVendorCustomerId(), requestId, recPayReqWrapper.getPayment());
				recPayResponseWrapper = createSucessResponseWrapper (recPayResponseWrapper, payment);				

			}
			// Normal exit; the statements after the catch blocks run only when an exception was
			// caught.
			return recPayResponseWrapper.getXml();
		} catch (ServiceLocatorException e) {
			// A failed service lookup raises an alarm before the generic internal error response
			// is built.
			AlarmLogger.sendEmailandLogAlarm(requestId,
					EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
					"Caught ServiceLocatorException: \n" + e,
					"RecurringPaymentBatchRecordProc FAILURE - ServiceLocatorException", 9000);
			logger.error(new StringBuilder("ERROR::\n").append(MiscUtils.printStackTraceToString(e)).toString());
			recPayResponseWrapper = buildInternalErrorResponse(requestId);
		} catch (EPWFProcessorException e) {
			logger.error(new StringBuilder("EPWFProcessorException :: \n").append(MiscUtils.printStackTraceToString(e)).toString());
			// Persistence failures in createPaymentRecord arrive here, carrying their own
			// error-code list, which is turned into the response errors.
			recPayResponseWrapper = buildFailureResponse(e.getErrorCodeList(), requestId);
		} catch (XmlException e) {
			logger.error(new StringBuilder("XmlException :: \n").append(MiscUtils.printStackTraceToString(e)).toString());
			recPayResponseWrapper = buildInternalErrorResponse(requestId);
		}  catch(EPWFDAOException e){
			// Raised by getCompletePayment; paymentId is already set by this point, so the alarm
			// text names the record that could not be reloaded.
			AlarmLogger.sendEmailandLogAlarm(requestId,EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
					"Error Occured While Retrieving Payment Record from DB for the PaymentId: "+paymentId,
					"Caught Exception: \n" + e, 9001);
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			recPayResponseWrapper = buildInternalErrorResponse(requestId);
		}
		catch (Exception e) {
			// Any other failure, such as a null reloaded payment on the success branch, produces
			// the generic internal error response.
			logger.error(new StringBuilder("Exception :: \n").append(MiscUtils.printStackTraceToString(e)).toString());
			recPayResponseWrapper = buildInternalErrorResponse(requestId);
		}
		logger.info(" handleEventMessage(-)");
		logger.error(new StringBuilder("RecurringPaymentResponseWrapper :: \n").append(recPayResponseWrapper.getXml()).toString());
		// Only reached from a catch block, where recPayResponseWrapper has just been reassigned to
		// a failure response.
		return recPayResponseWrapper.getXml();
	}


	/**
	 * Resolves the vendor customer id in three steps: the request itself, then earlier payments
	 * for the same billing account, then the remote lookup. When an id is found, it is written
	 * into the request's Payment as a side effect.
	 */
	public RecurringPaymentResponseWrapper getInvariantId(RecurringPaymentRequestWrapper recPayReqWrapper, PaymentDao paymentDao){

		logger.info(" getInvariantId(+)");
		PaymentDocument.Payment payment = recPayReqWrapper.getPayment();
		// Read before any lookup; a non-empty value short-circuits the whole method.
		String invariantId = payment.getVendorCustomerId(); 
		// Already converted by validateRequest when called from the handlers, so the database
		// search uses the same form that is stored.
		String billingApplicationAccntId = payment.getBillingAcctId();
		String requestId =recPayReqWrapper.getEPWFHeaderInfo().getRequestId();

		RecurringPaymentResponseWrapper responseWrapper = null;
		try{
			if(!MiscUtils.isStringNullOrEmpty(invariantId)){				
				// Returns null, not a success wrapper; callers treat a null result together with a
				// non-empty id as success.
				return responseWrapper;
			}
			//If InvariantId not present in Request, search for Previous Record of Payment with Billing Acct Id in the Payment table.
			List<String> VendCustIdAndEmailList = null;
			// Only element 0 of the returned list is used, as the candidate invariant id.
			VendCustIdAndEmailList = paymentDao.getVendCustIdAndEmailIdFromPrevPayments(billingApplicationAccntId);			
			if(VendCustIdAndEmailList!= null && !VendCustIdAndEmailList.isEmpty()){				
				// An empty first entry still counts as not found, because the next check tests the
				// value itself and not the list size.
				invariantId = VendCustIdAndEmailList.get(0);
				logger.info(new StringBuilder(" InvariantId in EPWFDB ::").append(invariantId).toString());				
			}			
			//If InvariantId is not present in EPWF DB, pass it to RCR.			
			if(MiscUtils.isStringNullOrEmpty(invariantId)){				
				// The remote lookup runs only when neither the request nor earlier payments
				// supplied an id.
				responseWrapper = callRCRForInvarientId(recPayReqWrapper);
				if(responseWrapper != null && responseWrapper.getTransactionStatus()==TransactionStatusDocument.TransactionStatus.S){					
					// The id is copied into the request only on status S, so the stored record
					// stays without an id when the lookup reports anything else.
					recPayReqWrapper.getPayment().setVendorCustomerId(responseWrapper.getPayment().getVendorCustomerId());
				}				
				return responseWrapper;
			}	
			//If InvariantId is Returned.
			recPayReqWrapper.getPayment().setVendorCustomerId(invariantId);
			responseWrapper = buildSucessResponse(invariantId, requestId,recPayReqWrapper.getPayment());			
			return responseWrapper;
			
		}catch(EPWFDAOException e){
			AlarmLogger.sendEmailandLogAlarm(requestId,EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
					"Error Occured While Retrieving the VendCustId from Payment Table",
					"Caught Exception: \n" + e, 9001);
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			// A DAO failure returns an internal-error wrapper instead of throwing; since its
			// status is not S, handleEventMessage then picks Session_Error unless the vendor or
			// source rule applies first.
			responseWrapper = buildInternalErrorResponse(requestId);
			logger.info(" getInvariantId(-)");
			return responseWrapper;
		}
	}


	/**
	 * Sends the request to ReccuringPaymentAMWSProcessor and maps its answer to a response
	 * wrapper. The result is a failure wrapper for an empty answer, a success wrapper for status S
	 * or W, or a failure wrapper carrying the remote error list; any other answer leaves the
	 * result null.
	 */
	public RecurringPaymentResponseWrapper callRCRForInvarientId (RecurringPaymentRequestWrapper reccPayRequest){
		logger.info("callRCRForInvarientId (+)");
		AccountManagementInvariantIdResponseWrapper acctMngRespWrapper = null;
		RecurringPaymentResponseWrapper recPaymRespWrapper = null;
		String requestId = reccPayRequest.getEPWFHeaderInfo().getRequestId();
		String invariantId = null;
		try {
			ReccuringPaymentAMWSProcessor reccPayAMWS = new ReccuringPaymentAMWSProcessor();
			// The processor returns the raw response text, which is parsed only when it is
			// non-empty.
			String amwsResponse = reccPayAMWS.process(reccPayRequest);
			logger.info(new StringBuilder("Amws Response :::").append(amwsResponse).toString());

			if(!(MiscUtils.isStringNullOrEmpty(amwsResponse))){
				logger.info("Parsing the AMWSresponse.....");	
				// Parsing errors are caught by the general catch below and become an internal
				// error response.
				acctMngRespWrapper = new AccountManagementInvariantIdResponseWrapper(amwsResponse);
			}
			if(acctMngRespWrapper ==null){				
				logger.info("Null response from RCR, Return InvariantId as Null");
				// A single error entry of the remote error type is built here, so that it goes
				// through the same conversion in buildFailedResponse as errors returned by the
				// service.
				List<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList> errorList = new ArrayList<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList>();
				com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList singleErrorList = com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList.Factory.newInstance();
				singleErrorList.setErrorCode("90004");
				singleErrorList.setErrorMessage("Null Response Received from RCR");
				errorList.add(singleErrorList);
				recPaymRespWrapper = buildFailedResponse (requestId, errorList);
				//Return null Invariant Id.	
			}else{
				// The status is compared as text without regard to case, and W is accepted exactly
				// like S; for example, status W with id X yields a success wrapper carrying X.
				if((acctMngRespWrapper.getTransactionStatus()!= null && acctMngRespWrapper.getTransactionStatus().toString().equalsIgnoreCase("S")) || 
						(acctMngRespWrapper.getTransactionStatus()!= null && acctMngRespWrapper.getTransactionStatus().toString().equalsIgnoreCase("W"))){					
					logger.info("Success response from RCR");
					// Taken from the parsed response; it may be null or empty even on S, and
					// getInvariantId copies whatever value it is.
					invariantId = acctMngRespWrapper.getPaymentInvariantID();
					recPaymRespWrapper = buildSucessResponse(invariantId,requestId, reccPayRequest.getPayment());
				}else if(acctMngRespWrapper.getErrorList() != null && !acctMngRespWrapper.getErrorList().isEmpty()){					
					logger.info("Failure response from RCR");
					// Error Returned from AMWS(RCR).
					List<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList>	errorList = acctMngRespWrapper.getErrorList();								
					//Return Null Invariant Id and Error List returned From RCR.
					recPaymRespWrapper = buildFailedResponse (requestId, errorList);;				
				}
			}
		}catch (EPWFProcessorException e) {			
			// Processor failures keep their own error codes in the failure response.
			recPaymRespWrapper = buildFailureResponse(e.getErrorCodeList(), requestId);
		}catch (Exception e) {			
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());			
			// Covers parse failures and any runtime error, giving the generic internal error
			// response.
			recPaymRespWrapper = buildInternalErrorResponse(requestId);
		}
		logger.info("callRCRForInvarientId (-)");
		return recPaymRespWrapper;
	}

	/**
	 * Runs the checks in a fixed order and returns the errors of the first check that fails, or
	 * null when all pass. Its one side effect is writing the converted billing account id back
	 * into the request.
	 */
	public ErrorListDocument.ErrorList[] validateRequest (RecurringPaymentRequestWrapper dirPayRequest){
		logger.info("validateRequest (+)");
		// The request's Payment object itself is used, so the billing account id set below is seen
		// by every later step.
		PaymentDocument.Payment paymentXml = dirPayRequest.getPayment();
		ErrorListDocument.ErrorList[] errorList = null;
		
		try{
			//Validate the billing account id.
			String billingAcctId = PaymentValidationsHelper.getConvertedBillingAcctId(paymentXml.getBillingAcctId(),paymentXml.getBillingApplicationId().toString());
			if ((errorList = PaymentValidationsHelper.validateBillingAccountId(billingAcctId)) != null) {
				return errorList;
			}
			// Written back only after the converted value has passed validation.
			paymentXml.setBillingAcctId(billingAcctId);
			if ((errorList = PaymentValidationsHelper.validateEmail(paymentXml.getEmail())) != null) {
				return errorList;
			}
	
			// Convenience fee, payment amount and schedule type are read without a null guard, so
			// a request missing one of them ends in the catch below instead of in a field-specific
			// error.
			if((errorList = PaymentValidationsHelper.validateConvenienceFeeAmt(paymentXml.getConvenienceFeeAmt().getBigDecimalValue(), ""))!=null){
				return errorList;
			}
			
			// Amount limits depend on region, payment type and customer type, so those fields must
			// already be present in the request.
			if ((errorList = PaymentValidationsHelper.validatePaymentAmt(paymentXml.getPaymentAmt().getBigDecimalValue(),
					paymentXml.getBillingAcctRegion(), paymentXml.getPaymentTypeCode(), paymentXml.getCustomerType(), "")) != null) {
				return errorList;
			}
	
			if((errorList = PaymentValidationsHelper.validateUserId(paymentXml.getUserId())) != null){
				return errorList;				
			}
			
			// The project code check uses the same five inputs that getProjectCode later turns
			// into its cache key.
			if((errorList = PaymentValidationsHelper.validateProjectCode(paymentXml.getBillingApplicationId(), paymentXml.getCustomerType(), 
					paymentXml.getSrcApplicationId(),paymentXml.getInputChannelId(), paymentXml.getPaymentScheduleType().toString(), ""))!=null){
				return errorList;				
			}
			
			if ((errorList = PaymentValidationsHelper.validateBusinessName(paymentXml.getBusinessName(),paymentXml.getCustomerType())) != null) {
				return errorList;
			}
	
			if ((errorList = PaymentValidationsHelper.validateFirstAndLastName(paymentXml.getCustomerFirstName(),paymentXml.getCustomerLastName(),paymentXml.getCustomerType(),"")) != null) {
				return errorList;
			}	
			
			if ((errorList = PaymentValidationsHelper.validateBillingApplicationId(paymentXml.getBillingApplicationId().toString(), paymentXml.getPaymentTypeCode(),"")) != null) {
				return errorList;
			}
			// Validates the MonetaryT element itself, while the check above received only its
			// decimal value.
			if ((errorList = PaymentValidationsHelper.validateTotalPaymentAmt(paymentXml.getPaymentAmt())) != null) {
				return errorList;
			}

			// Tax is optional: the check runs only when the element is present.
			if(paymentXml.getTotalTaxAmt()!= null && (errorList = PaymentValidationsHelper.validateTotalTaxAmt(paymentXml.getTotalTaxAmt().getBigDecimalValue(), ""))!=null){
				return errorList;
			}			
	
			if((errorList = PaymentValidationsHelper.validatePaymentProcessDateTime(paymentXml))!=null){
				return errorList;
			}
	
			if((errorList = PaymentValidationsHelper.validateConsentMediumCd(paymentXml))!=null){
				return errorList;
			}
	
			if((errorList = PaymentValidationsHelper.validateDestinationApplicationId(paymentXml))!=null){
				return errorList;
			}
	
			if((errorList = PaymentValidationsHelper.validateWalletType(paymentXml))!=null){
				return errorList;
			}
			//Validate Vendor based on Input Channel and Source Application.
			if((errorList = PaymentValidationsHelper.validatePaymentVendorCd(paymentXml.getInputChannelId(), paymentXml.getSrcApplicationId(),"VendorForPayment"))!=null){
				return errorList;	
			}
			logger.info("validateRequest (-)");
			return null;
		}catch(Exception e){			
			// Any exception during validation is reported as a single error with code 90004 and
			// the message key RESPONSE_ERROR_INVALID_XML.
			errorList = PaymentValidationsHelper.getErrorList("90004", "RESPONSE_ERROR_INVALID_XML");
		}	
		logger.info("validateRequest (-)");
		return  errorList;

	}

	/**
	 * Maps the request onto a new Payment model with its entity allocations, addresses and posting
	 * allocations, then persists it through createCompletePayment and returns the new id. Any
	 * exception raises an alarm and is rethrown as EPWFProcessorException carrying
	 * INTERNAL_ERROR_CODE.
	 */
	private Long createPaymentRecord(RecurringPaymentRequestWrapper request,PaymentDao paymentDao) 
			throws EPWFProcessorException {
		logger.info("createPaymentRecord (+)");
		String transactionType = null;
		String paymentScheduleType = null;
		String sourceAppliaction = null;
		String paymentMethod = null;
		Date reqDate = null;
		Date paymentProcessingDate = null;

		try {
			Payment payment = new Payment();
			// A request without a Payment returns a null id without persisting anything.
			if (request.getPayment() == null) return null;

			PaymentDocument.Payment pay = request.getPayment();

			// Payment
			if (EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay) != null) 
				payment.setAcctRegionTypeCd(EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay).toString());
			// One AuditingFields instance and one timestamp are shared by the payment, its entity
			// allocations and its addresses, so they all record the same creator and creation
			// time.
			AuditingFields af = new AuditingFields();
			af.setCreatedBy(EPWFPaymentCommonWrapperHelper.getUserId(pay));
			Timestamp ts = new Timestamp(new Date().getTime());
			af.setCreationDate(ts);
			payment.setAuditFields(af);
			payment.setBillingApplicationAccntId(EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay));
			if (EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) != null) 
				payment.setBillingApplicationCd(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay).toString());
			payment.setBusinessNm(EPWFPaymentCommonWrapperHelper.getBusinessName(pay));
			if (EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay) != null) 
				payment.setConsentMediumCd(EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay).toString());

			// The convenience fee setter is skipped when the conversion yields null, so the model
			// keeps its default value.
			Double d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getConvenienceFeeAmt(pay));
			if (d != null) {
				payment.setConvenienceFeeAmt(d);
			}

			// The header's source system is used for both the created and the last-modified
			// application codes.
			if (EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()) != null){ 
				payment.setCreatedApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
				payment.setLastModApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
			}
			
			if (EPWFPaymentCommonWrapperHelper.getCustomerType(pay) != null){ 
				payment.setCustomerTypeCd(EPWFPaymentCommonWrapperHelper.getCustomerType(pay).toString());
				// CON maps to Private; every other customer type maps to Business.
				if(EPWFPaymentCommonWrapperHelper.getCustomerType(pay)==CustomerTypeDocument.CustomerType.CON)
					payment.setVendorCustomerTypeCd("Private");
				else
					payment.setVendorCustomerTypeCd("Business");
			}

			if (EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay) != null) 
				payment.setDestApplicationCd(EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay).toString());
			payment.setEmailAdrs(EPWFPaymentCommonWrapperHelper.getEmail(pay));
			// Each allocation is linked back to the payment and collected in a HashSet, so entries
			// that compare equal under EntityAllocation's equals are stored only once.
			if (EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay) != null) {
				List<EntityAllocationDocument.EntityAllocation> entityAllocList = EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay);
				HashSet<EntityAllocation> entities = new HashSet<EntityAllocation>();
				for (EntityAllocationDocument.EntityAllocation eaTempXSD : entityAllocList) {
					EntityAllocation ea = new EntityAllocation();
					MonetaryT mone = eaTempXSD.getEntityAmt();

					if (mone != null) {
						// The shared variable d is reused here, so the later amount conversions
						// reassign it before use.
						d = MiscUtils.bigDecimalToDouble(mone.getBigDecimalValue());
						ea.setAllocationAmt(d);
					}

					ea.setAuditFields(af);
					// RPS payments of type AP, AD or D billed to CRIS-E get shortened entity
					// codes; all others keep theirs unchanged.
					ea.setEntityCd(translateEntityCode(eaTempXSD.getEntityCodeId(), pay));	
					// A serial number of 0 is treated as absent and not copied.
					if(eaTempXSD.getSerialNumber() !=0)
					ea.setSerialNo(eaTempXSD.getSerialNumber());

					ea.setPayment(payment);
					entities.add(ea);
				}
				payment.setEntityAllocations(entities);
			}

			
			payment.setFirstNm(EPWFPaymentCommonWrapperHelper.getCustomerFirstName(pay));			
			payment.setInitiatingIp(EPWFPaymentCommonWrapperHelper.getInitiationIPAddress(pay));
			if (EPWFPaymentCommonWrapperHelper.getInputChannelId(pay) != null) 
				payment.setInputChannelCd(EPWFPaymentCommonWrapperHelper.getInputChannelId(pay).toString());
			payment.setLastNm(EPWFPaymentCommonWrapperHelper.getCustomerLastName(pay));
			payment.setOrderNo(EPWFPaymentCommonWrapperHelper.getOrderNumber(pay));
			payment.setPayerFirstName(EPWFPaymentCommonWrapperHelper.getPayerFirstName(pay));
			payment.setPayerLastName(EPWFPaymentCommonWrapperHelper.getPayerLastName(pay));

			

			// Payment Address(es)
			if (EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay) != null) {
				List<EPWFAddressTDocument.EPWFAddressT> addressList = EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay);
				// Addresses are stored only when the whole list passes validation; a single
				// incomplete address drops every address of the payment.
				if (PaymentValidationsHelper.validateEPWFCompleteAddressTFields(addressList) == null) {
					HashSet<PaymentAddress> paSet = new HashSet<PaymentAddress>();
					for (EPWFAddressTDocument.EPWFAddressT addressXSD : addressList) {
						PaymentAddress pa = new PaymentAddress();
						Address address = new Address();
						address.setAuditFields(af);
						// Empty or null strings are not written, so those address columns stay
						// unset.
						if (!MiscUtils.getNotNullString(addressXSD.getCity()).equals(""))
							address.setCityNm(MiscUtils.getNotNullString(addressXSD.getCity()));
						address.setEffectiveDt(ts);
						if (!MiscUtils.getNotNullString(addressXSD.getPostalCode()).equals(""))
							address.setPostalCd(MiscUtils.getNotNullString(addressXSD.getPostalCode().replaceAll("-", "")));
						if (addressXSD.getStateProvince() != null)
							address.setStateCd(addressXSD.getStateProvince().toString());
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress1()).equals(""))
							address.setPrimaryDeliveryAdrs(addressXSD.getStreetAddress1());
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress2()).equals(""))
							address.setSecondaryDeliveryAdrs(addressXSD.getStreetAddress2());

						pa.setAddress(address);
						if (addressXSD.getAddressType() !=null)
						pa.setAddressTypeCd(addressXSD.getAddressType().toString());
						pa.setAuditFields(af);
						pa.setEffectiveDt(ts);
						pa.setPayment(payment);
						paSet.add(pa);
					}
					payment.setPaymentAddresses(paSet);					
				}
			}

			d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getPaymentAmt(pay));
			if (d != null) {
				payment.setPaymentAmt(d);
			}
			
			if (EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null) 
				payment.setPaymentMethodCd(EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null){
				paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay) != null)
					transactionType = EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null)
					sourceAppliaction = EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null)
					paymentMethod = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay).toString();				
			}
			
			// The processing date is converted by DateUtil.formatDateMMddyyyy before it is stored.
			payment.setPaymentProcDt(DateUtil.formatDateMMddyyyy(EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay)));
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) 
				payment.setPaymentScheduleCd(EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString());
			// Carries the status chosen by the caller into the stored record.
			payment.setPaymentStatusCd(pay.getPaymentStatus());

			if (EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay) != null) 
				payment.setPaymentTypeCd(EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay).toString());

			if (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null) 
				payment.setSourceApplicationCd(EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay).toString());
			payment.setSourceSysTransactionId(EPWFPaymentCommonWrapperHelper.getSrcSystemTranId(pay));
			payment.setTarCd(EPWFPaymentCommonWrapperHelper.getTaxAreaCode(pay));

			d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getTotalTaxAmt(pay));

			if (d != null) {
				payment.setTotalTaxAmt(d);
			}

			if (EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay) != null) 
				payment.setTaxExemptCd(EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay) != null) 
				payment.setTransactionTypCd(EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay) != null) 
				payment.setVendorCustomerId(EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay));			
			payment.setWalletReferenceVal(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));
			if (EPWFPaymentCommonWrapperHelper.getWalletType(pay) != null) 
				payment.setWalletTypeCd(EPWFPaymentCommonWrapperHelper.getWalletType(pay).toString());
			if(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay)!=null)
				payment.setPaymentInstrumentRefVal(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay));
			payment.setMaskedPaymentAcctNo(EPWFPaymentCommonWrapperHelper.getMaskedPaymentAcctId(pay));

			//Code to build Commbo Account
			//Posting Allocations (empty if it is NON-COMBO account)
			AuditingFields auidtDetails = new AuditingFields();
			Set<PostingAllocation> postAllocs = new HashSet<PostingAllocation>();
			PostingAllocation postingAlloc = null;
			List<PaymentSplitDetailDocument.PaymentSplitDetail> paymentSplitDetailsList = null;

			if (EPWFPaymentCommonWrapperHelper.getPaymentSplitDetailsList(pay) != null) {
				paymentSplitDetailsList = EPWFPaymentCommonWrapperHelper.getPaymentSplitDetailsList(pay);

				if (paymentSplitDetailsList != null && paymentSplitDetailsList.size() > 0) {
					for (PaymentSplitDetailDocument.PaymentSplitDetail paySplit : paymentSplitDetailsList) {
						//Dont persist payment split detail records with zero or negative total amount.
						if(MiscUtils.convertMonetaryTToDouble(paySplit.getTotalAmt()) <= 0.0){
							continue;
						}
						postingAlloc = new PostingAllocation();
						postingAlloc.setBillingAppCd(paySplit.getBillingApplicationId().toString());
						postingAlloc.setBillingAppAcctId(paySplit.getBillingAcctId());
						postingAlloc.setTotalAmt(MiscUtils.convertMonetaryTToDouble(paySplit.getTotalAmt()));
						postingAlloc.setAuditFields(auidtDetails);
						postingAlloc.setPayment(payment);
						postAllocs.add(postingAlloc);

					}
				}
			}
			//Posting allocations and the combo indicator are only set when there are posting allocations.
			if (!postAllocs.isEmpty()) {
				payment.setPostingAllocations(postAllocs);								
				// The combo check scans the full split list, including skipped splits, so CRIS at
				// 40.00 with ENS at 0.00 gives Y even though only the CRIS allocation is stored.
				if(isComboAccount(paymentSplitDetailsList)){
					payment.setComboAcctInd("Y");					
				}else{
					payment.setComboAcctInd("N");
				}
			}
			// The vendor code is derived from input channel and source application here, rather
			// than copied from the request.
			payment.setVendorCd(MiscUtils.getPaymentVendorCd(pay.getInputChannelId(), pay.getSrcApplicationId(),"VendorForPayment"));
			// Bank details are optional; the bank account type is copied only when present.
			if (request.getPaymentInstrumentDetails() != null &&  request.getPaymentInstrumentDetails().getBankAcctDetails() != null) {
				BankAcctDetailsDocument.BankAcctDetails bankDetails = request.getPaymentInstrumentDetails().getBankAcctDetails();
				payment.setBankAcctNum(bankDetails.getBankAcctNumber());
				payment.setBankRoutingCd(bankDetails.getRoutingNumber());
				if(bankDetails.getBankAcctT() !=null)
					payment.setBankAcctTypeCd(bankDetails.getBankAcctT().toString());
			}
			
			//Mapping the CheckNo
			if(EPWFPaymentCommonWrapperHelper.getcheckNo(pay) != null)
				payment.setCheckNo(EPWFPaymentCommonWrapperHelper.getcheckNo(pay));

			//Mapping VendorPayment Id field.
			if(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay)!=null)
				payment.setVendorPaymentId(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay));	

			//Lookup the Project Code
			String projectCode = getProjectCode(payment);
			if (projectCode != null)
				payment.setProjectCd(projectCode);

			logger.debug("Payment=\n" + payment.toString());
			logger.info("createPaymentRecord (-)");
			// Returns the id generated by the DAO; handleEventMessage uses it to reload the full
			// record.
			return paymentDao.createCompletePayment(payment);
		} catch (Exception e) {
			// The alarm carries the request id; the original exception's message is kept in the
			// thrown exception.
			AlarmLogger.sendEmailandLogAlarm(request.getEPWFHeaderInfo().getRequestId(),EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), 
					"Error Occured While Creating a Payment Record for BatchPaymentRequestId : " + request.getEPWFHeaderInfo().getRequestId(),
					"Caught Payment Exception: \n",	5119);
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode(EPWFCommonErrorCodes.INTERNAL_ERROR_CODE);
			epwfErrorCode.setErrorMessage("Exception While Persisting Record to DB");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("createPaymentRecord (-)");
			// Turns any mapping or persistence failure into one processor error, which
			// handleEventMessage answers with a failure response.
			throw new EPWFProcessorException(processorErrorCodeList, e.getMessage());			
		}
	}//End of createPaymentRecord method	

	/**
	 * Lookup the Project Code based on payment columns
	 *   SOURCE_APPLICATION_CD
	 *   INPUT_CHANNEL_CD
	 *   PAYMENT_SCHEDULE_CD
	 *   BILLING_APPLICATION_CD
	 *   CUSTOMER_TYPE_CD
	 *   
	 * @param pay
	 * @return The project code for the project code def cache.
	 * @throws Exception
	 */
	private String getProjectCode(Payment pay) throws Exception {
		// Stays null when a key field is missing, so the log line below then shows a null key.
		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		// All five codes must be set on the model; if any is missing, no lookup happens and the
		// method falls through to the alarm.
		if(pay.getSourceApplicationCd() != null && 
			pay.getInputChannelCd()!= null && 
			pay.getPaymentScheduleCd() != null &&
			pay.getBillingApplicationCd() != null &&
			pay.getCustomerTypeCd()!= null){
			key = cache.buildKey(pay);
			logger.debug("\nProjectCodeDefCacheKey=[" + key + "]");
			// A cache miss also falls through to the alarm below.
			ProjectCodeDef pcd = cache.getProjectCodeDef(key);
			if (pcd != null) {
				return pcd.getProjectCode();
			}
		}
		
		// Reached both when a key field is missing and when the cache has no entry; alarm 4010 is
		// sent, and the caller leaves the project code unset.
		AlarmLogger.sendMessage("4010");
		logger.error("The cache of ProjectCodeDef (" + key + ") is not in the database.");
		return null;
	}//End of getProjectCode method	


	/**
	 * Builds an F response with a fresh header, the given errors and the stored payment converted
	 * to XML. If the conversion fails, the error is logged and null is returned.
	 */
	private RecurringPaymentResponseWrapper createFailedResponseWrapper(String requestId, ErrorListDocument.ErrorList[] errorList, Payment payment){
		logger.debug("buildFailureResponse (+)");
		RecurringPaymentResponseWrapper responseWrapper = new RecurringPaymentResponseWrapper();

		try{
			// The stored model is converted back to schema XML by EventHandlerHelper, with the
			// second argument true.
			PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(payment,true);
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
			// Every response header names EPWF as its source system, repeats the request id and
			// carries the current time.
			header.setMessageSrcSystem("EPWF");
			header.setRequestId(requestId);
			header.setSendTimeStamp(Calendar.getInstance());
			responseWrapper.setEPWFHeaderInfo(header);
			responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
			// The error array may be null, for example when a failed lookup's wrapper carried no
			// errors.
			responseWrapper.setErrorList(errorList);
			responseWrapper.setPayment(paymentXml);			
			if (logger.isInfoEnabled()) {
				logger.debug(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), 
						"EVENT_RESPONSE", responseWrapper.getXml(), "", ""));
			}
			logger.debug("buildFailureResponse (-)");
			return responseWrapper;
		}catch (org.apache.xmlbeans.XmlException e) {
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
		} catch (Exception e) {
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
		}
		logger.debug("buildFailureResponse (-)");
		return null;
	}

	/**
	 * Converts errors of the remote service's schema type into this service's ErrorList array one
	 * for one, keeping order and copying only code and message; an empty list gives an empty
	 * array. No payment is set.
	 */
	private RecurringPaymentResponseWrapper buildFailedResponse (String requestId, List<com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList> errorList){
		// Sized from the list before the loop, so index i in the array always matches entry i of
		// the list.
		ErrorListDocument.ErrorList[] errorListArray = new ErrorListDocument.ErrorList[errorList.size()];
		ErrorListDocument.ErrorList e1 = null;
		for (int i =0; i< errorList.size();i++ ){
			com.minozo.amws.bim.xmlSchema.ErrorListDocument.ErrorList eachErrorList = errorList.get(i);
			e1= ErrorListDocument.ErrorList.Factory.newInstance();
			e1.setErrorCode(eachErrorList.getErrorCode());
			e1.setErrorMessage(eachErrorList.getErrorMessage());
			errorListArray[i]=e1;
		}
		RecurringPaymentResponseWrapper responseWrapper = new RecurringPaymentResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
		responseWrapper.setErrorList(errorListArray);
		return responseWrapper;
	}


	/**
	 * Builds an F response from processor error codes, copying code and message of each entry in
	 * order. A failure while building is logged, and whatever was set so far is still returned.
	 */
	public RecurringPaymentResponseWrapper buildFailureResponse(List<EPWFProcessorErrorCode> errorList, String requestId) {
		logger.debug("buildFailureResponse (+)");
		RecurringPaymentResponseWrapper responseWrapper = new RecurringPaymentResponseWrapper();
		try {
			EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
			header.setRequestId(requestId);
			header.setMessageSrcSystem("EPWF");
			header.setSendTimeStamp(Calendar.getInstance());
			responseWrapper.setEPWFHeaderInfo(header);
			responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
			// An empty code list yields an empty error array rather than null.
			ErrorListDocument.ErrorList[] epwfErrorList = new ErrorListDocument.ErrorList[errorList.size()];
			for (int i = 0; i < errorList.size(); i++) {
				epwfErrorList[i] = ErrorListDocument.ErrorList.Factory.newInstance();
				epwfErrorList[i].setErrorCode(errorList.get(i).getErrorCode());
				epwfErrorList[i].setErrorMessage(errorList.get(i).getErrorMessage());	
			}
			responseWrapper.setErrorList(epwfErrorList);	

		} catch (Exception e) {			
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
		}
		logger.debug("buildFailureResponse (-)");
		return responseWrapper;
	}


	/**
	 * Wraps a single INTERNAL_ERROR_CODE entry with the message Internal Error and delegates to
	 * buildFailureResponse, so all internal errors share one response format.
	 */
	public RecurringPaymentResponseWrapper buildInternalErrorResponse(String requestId) {
		logger.debug("buildInternalErrorResponse (+)");
		RecurringPaymentResponseWrapper dirPayResponse = null;
		EPWFProcessorErrorCode processoeErrorCode = new EPWFProcessorErrorCode();
		processoeErrorCode.setErrorCode(EPWFCommonErrorCodes.INTERNAL_ERROR_CODE);
		processoeErrorCode.setErrorMessage("Internal Error");
		List<EPWFProcessorErrorCode> errorCodeList = new ArrayList<EPWFProcessorErrorCode>();
		errorCodeList.add(processoeErrorCode);
		dirPayResponse = buildFailureResponse(errorCodeList, requestId);		
		logger.debug("buildInternalErrorResponse (-)");
		return dirPayResponse;
	}


	/**
	 * Replaces the payment in an existing success wrapper with the stored record converted to XML;
	 * header and status S stay as built. On conversion failure it returns null.
	 */
	private RecurringPaymentResponseWrapper createSucessResponseWrapper(RecurringPaymentResponseWrapper responseWrapper, Payment payment){
		logger.debug("createSucessResponseWrapper (-)");
		try{
			// Same conversion as in createFailedResponseWrapper, so success and failure responses
			// carry the payment in the same form.
			PaymentDocument.Payment paymentXml = EventHandlerHelper.convertPaymentToPayment(payment,true);
			responseWrapper.setPayment(paymentXml);
			return responseWrapper;			
		}catch (org.apache.xmlbeans.XmlException e) {
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
		} catch (Exception e) {
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
		}
		logger.debug("createSucessResponseWrapper (+)");
		return null;
	}
	
	/**
	 * Builds an S response that carries the given payment with its vendor customer id overwritten
	 * by the given value; the error list is set to null.
	 */
	private RecurringPaymentResponseWrapper buildSucessResponse (String invaraintId, String requestId, PaymentDocument.Payment payment){
		RecurringPaymentResponseWrapper responseWrapper = new RecurringPaymentResponseWrapper();
		EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
		header.setMessageSrcSystem("EPWF");
		header.setRequestId(requestId);
		header.setSendTimeStamp(Calendar.getInstance());
		responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);		
		responseWrapper.setEPWFHeaderInfo(header);
		responseWrapper.setPayment(payment);
		// The id is written through the wrapper's payment after setPayment, so the response shows
		// the invariant id even when the passed payment still lacked it.
		responseWrapper.getPayment().setVendorCustomerId(invaraintId);
		responseWrapper.setErrorList(null);
		return responseWrapper;
	}

	@Override
	public String buildFailedResponse(XmlObject request, Payment payment, int errorCode, String message) {
		return null;
	}

	@Override
	public String buildSuccessResponse(XmlObject request, Payment payment) {
		return null;
	}	

	/**
	 * Records a Session_Error payment as a Notation stage activity whose designer input holds a
	 * single process variable, NotesSubProcess_PaymentStatus, set to the payment status. Every
	 * failure is only logged, so callers carry on.
	 */
	private void stageSessionErrorRecord(Payment payment){
		try{
			// Creating objects required for generating XML
			MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable procssElements= MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable.Factory.newInstance();
			procssElements.setName("NotesSubProcess_PaymentStatus");
			procssElements.setValue(payment.getPaymentStatusCd());
			// The staging wrapper takes an array; here it always holds exactly one variable.
			MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable[] p1 = { procssElements }; 
			StagingBatchActivityWrapper designerProcessInputVal = new StagingBatchActivityWrapper();
			designerProcessInputVal.setProcessVariable(p1);

			StageActivityDao stageActivityDao = (StageActivityDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			// The wrapper is passed in its toString form together with the payment id, the
			// activity type and the status.
			StageActivity stageActivity = stageActivityDao.stageFailurePaymentRecords(payment.getPaymentId(), 
					EPWFReferenceDataConstants.ACTIVITY_TYPE.Notation.name(),designerProcessInputVal.toString(),payment.getPaymentStatusCd());
			// A null result is logged as an incomplete staging and is otherwise ignored.
			if(stageActivity!=null){
				logger.info(new StringBuilder("stageActivity record created with id ").append(stageActivity.getStageDesignerActivityId()).toString());
			} else
				logger.info("StageActivity record is not created properly ");

		} catch (ServiceLocatorException ex) {
			logger.error("Service Locator Exception occured while staging the record", ex);
		}catch (EPWFDAOException ex) {
			logger.error("DAO Exception occured while creating stageActivity record", ex);
		}catch (Exception e) {
			logger.error("Exception occured while staging the record  ", e);
		}
	}
	
	/**
	 * Returns true as soon as both a CRIS and an ENS billing application have been seen in the
	 * list, in any order; for example, ENS, then another code, then CRIS returns true at the third
	 * entry. A list with only one of the two returns false.
	 */
	private boolean isComboAccount(List<PaymentSplitDetailDocument.PaymentSplitDetail> paymentSplitDetailsList){
		logger.info("isComboAccount (+)");
		//iterate through the payment split details list and look for CRIS and ENS.
		boolean isCrisAmtPresent = false;
		boolean isEnsAmtPresent = false;
		for(PaymentSplitDetailDocument.PaymentSplitDetail paySplit: paymentSplitDetailsList){
			// CRIS and ENS are tested in an else-if chain, so each entry sets at most one of the
			// two flags.
			if(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.toString().equals(paySplit.getBillingApplicationId().toString())){			
				isCrisAmtPresent = true;
			}else if(EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString().equals(paySplit.getBillingApplicationId().toString())){
				isEnsAmtPresent = true;
			}
			if(isCrisAmtPresent && isEnsAmtPresent){
				logger.info("isComboAccount (-)");
				return true;
			}
			
		}
		logger.info("isComboAccount (-)");
		return false;
	}	
	/**
	 * Shortens an entity code to its first three characters plus a space, only for RPS payments of
	 * type AP, AD or D billed to CRIS-E; for example, ABCD1 becomes "ABC ".
	 */
	private String translateEntityCode(String entityCode, PaymentDocument.Payment pay) {

		if(EPWFReferenceDataConstants.APPLICATION_CD.RPS.toString().equals(pay.getSrcApplicationId()) &&
				(EPWFReferenceDataConstants.PAYMENT_TYPE.AP.toString().equals(pay.getPaymentTypeCode().toString()) || 
						EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString().equals(pay.getPaymentTypeCode().toString()) || 
						EPWFReferenceDataConstants.PAYMENT_TYPE.D.toString().equals(pay.getPaymentTypeCode().toString()))		
						&& "CRIS-E".equals(pay.getBillingApplicationId().toString())){
			// Codes shorter than four characters, and null or empty codes, are returned unchanged
			// even when the payment matches.
			if(!MiscUtils.isStringNullOrEmpty(entityCode) && entityCode.length() >= 4){
				return entityCode.substring(0,3).concat(" ");
			}
		}		
		return entityCode;
	}
	
	/**
	 * <p>
	 * The two handles are having different return values(String Vs Payment) to satisfy multiple scenarios.
	 */
	
	public Payment handleEventMessage2(RecurringPaymentRequestWrapper recPayReqWrapper) {
		// Variant for callers that already hold a parsed request and want the stored model instead
		// of XML. It differs from handleEventMessage in three ways: a failed lookup still yields
		// Capture_Ready, an alarm is raised when the lookup left the vendor customer id empty, and
		// every exception is only logged, so the result is null when persisting failed.
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", "", "", ""));
		}
		Payment retPayment = null;	
		String requestId = null;		
		 ErrorListDocument.ErrorList[] errorList = null;
		 PaymentDao paymentDao = null;
		try {						
			requestId = recPayReqWrapper.getEPWFHeaderInfo().getRequestId();			
			// Same validation as handleEventMessage, including the billing account id written back
			// into the request.
			errorList = validateRequest(recPayReqWrapper);			
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");			
			if(errorList!=null){				
				// Invalid requests are still persisted as Session_Error and then staged below.
				recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString());
			}else{
				logger.info(" No Errors Found While Validating the Request ");				
				//Check if the Invariant Id is available in the recPayReqWrapper;				
				 RecurringPaymentResponseWrapper recPayResponseWrapper = getInvariantId(recPayReqWrapper, paymentDao);				
				PaymentDocument.Payment payment = recPayReqWrapper.getPayment();				
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.OPA.name().equalsIgnoreCase(payment.getVendorCd())){					
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());					
				}else if(EPWFReferenceDataConstants.APPLICATION_CD.BANCTEC.name().equals(payment.getSrcApplicationId()) || EPWFReferenceDataConstants.APPLICATION_CD.RPS.name().equals(payment.getSrcApplicationId())){					
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.toString());					
				}		
				else{					
					// Unlike handleEventMessage, the lookup outcome does not change the status
					// here: every payment that is neither OPA nor BANCTEC or RPS becomes
					// Capture_Ready.
					recPayReqWrapper.getPayment().setPaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name());	
					
					 // The alarm fires only for a non-null wrapper whose payment exists but has an
					 // empty vendor customer id, and its text names the billing account id and the
					 // lookup status.
					 if(recPayResponseWrapper != null && recPayResponseWrapper.getPayment()!= null && MiscUtils.isStringNullOrEmpty(recPayResponseWrapper.getPayment().getVendorCustomerId())){
						AlarmLogger.sendEmailandLogAlarm(requestId,
								EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
								new StringBuilder("RCR Returned : ")
										.append(recPayResponseWrapper.getTransactionStatus())
										.append("- In Response of AMWSPaymentInformation Service for this BTN: ")
										.append(recPayReqWrapper.getPayment().getBillingAcctId())
										.append(".").append(" Action Required: Contact RCR to get the VendorCustomerId and update the BTN.")
										.toString(),
								new StringBuilder("Problem with BTN: <")
										.append(recPayReqWrapper.getPayment().getBillingAcctId())
										.append("> - Request VendorCustomerId to RCR").toString(), 9015);
					} 
				}				
			}
			// Returns the in-memory model with the generated id set, not a reloaded record.
			retPayment = createPaymentRecord2(recPayReqWrapper,paymentDao);			
			// if Payment Status is Session_Error, then stage record.			
			if(retPayment!=null && EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.name().equalsIgnoreCase(retPayment.getPaymentStatusCd())){			
				stageSessionErrorRecord(retPayment);														
			}

		} catch (ServiceLocatorException e) {
			// A failed service lookup raises an alarm, and the method returns null, because
			// retPayment is assigned only after the DAO lookup.
			AlarmLogger.sendEmailandLogAlarm(requestId,
					EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(),
					"Caught ServiceLocatorException: \n" + e,
					"RecurringPaymentBatchRecordProc FAILURE - ServiceLocatorException", 9000);
			logger.error(new StringBuilder("ERROR::\n").append(MiscUtils.printStackTraceToString(e)).toString());
		} catch (EPWFProcessorException e) {
			// A persistence failure from createPaymentRecord2 is only logged, so the caller gets
			// null and no error codes.
			logger.error(new StringBuilder("EPWFProcessorException :: \n").append(MiscUtils.printStackTraceToString(e)).toString());			
		} catch (Exception e) {
			logger.error(new StringBuilder("Exception :: \n").append(MiscUtils.printStackTraceToString(e)).toString());
			
		}
		logger.info(" handleEventMessage(-)");
		// Null when the request had no Payment or when an exception was caught before the record
		// was stored.
		return retPayment;
	}
	
	/**
	 * Same mapping as createPaymentRecord, but it writes the generated id into the model and
	 * returns the model itself, for callers that continue working with it.
	 */
	private Payment createPaymentRecord2(RecurringPaymentRequestWrapper request,PaymentDao paymentDao) 
			throws EPWFProcessorException {
		logger.info("createPaymentRecord (+)");
		String transactionType = null;
		String paymentScheduleType = null;
		String sourceAppliaction = null;
		String paymentMethod = null;
		Date reqDate = null;
		Date paymentProcessingDate = null;

		try {
			Payment payment = new Payment();
			// A missing Payment returns null; handleEventMessage2 then skips staging and returns
			// null.
			if (request.getPayment() == null) return null;

			PaymentDocument.Payment pay = request.getPayment();

			// Payment
			if (EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay) != null) 
				payment.setAcctRegionTypeCd(EPWFPaymentCommonWrapperHelper.getBillingAccountRegion(pay).toString());
			// As in createPaymentRecord, the payment and its entity allocations and addresses
			// share one audit record and one timestamp.
			AuditingFields af = new AuditingFields();
			af.setCreatedBy(EPWFPaymentCommonWrapperHelper.getUserId(pay));
			Timestamp ts = new Timestamp(new Date().getTime());
			af.setCreationDate(ts);
			payment.setAuditFields(af);
			payment.setBillingApplicationAccntId(EPWFPaymentCommonWrapperHelper.getBillingAccountId(pay));
			if (EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay) != null) 
				payment.setBillingApplicationCd(EPWFPaymentCommonWrapperHelper.getBillingApplicationId(pay).toString());
			payment.setBusinessNm(EPWFPaymentCommonWrapperHelper.getBusinessName(pay));
			if (EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay) != null) 
				payment.setConsentMediumCd(EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay).toString());

			Double d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getConvenienceFeeAmt(pay));
			if (d != null) {
				payment.setConvenienceFeeAmt(d);
			}

			if (EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()) != null){ 
				payment.setCreatedApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
				payment.setLastModApplicationCd(EPWFHeaderCommonWrapperHelper.getMessageSrcSystem(request.getEPWFHeaderInfo()));
			}
			
			if (EPWFPaymentCommonWrapperHelper.getCustomerType(pay) != null){ 
				payment.setCustomerTypeCd(EPWFPaymentCommonWrapperHelper.getCustomerType(pay).toString());
				// CON maps to Private and every other customer type to Business, the same rule as
				// in createPaymentRecord.
				if(EPWFPaymentCommonWrapperHelper.getCustomerType(pay)==CustomerTypeDocument.CustomerType.CON)
					payment.setVendorCustomerTypeCd("Private");
				else
					payment.setVendorCustomerTypeCd("Business");
			}

			if (EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay) != null) 
				payment.setDestApplicationCd(EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay).toString());
			payment.setEmailAdrs(EPWFPaymentCommonWrapperHelper.getEmail(pay));
			if (EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay) != null) {
				List<EntityAllocationDocument.EntityAllocation> entityAllocList = EPWFPaymentCommonWrapperHelper.getEntityAllocationList(pay);
				HashSet<EntityAllocation> entities = new HashSet<EntityAllocation>();
				for (EntityAllocationDocument.EntityAllocation eaTempXSD : entityAllocList) {
					EntityAllocation ea = new EntityAllocation();
					MonetaryT mone = eaTempXSD.getEntityAmt();

					if (mone != null) {
						d = MiscUtils.bigDecimalToDouble(mone.getBigDecimalValue());
						ea.setAllocationAmt(d);
					}

					ea.setAuditFields(af);
					// Same entity-code shortening as in createPaymentRecord, applied per
					// allocation.
					ea.setEntityCd(translateEntityCode(eaTempXSD.getEntityCodeId(), pay));	
					// A serial number of 0 is again treated as absent.
					if(eaTempXSD.getSerialNumber() !=0)
					ea.setSerialNo(eaTempXSD.getSerialNumber());

					ea.setPayment(payment);
					entities.add(ea);
				}
				payment.setEntityAllocations(entities);
			}

			
			payment.setFirstNm(EPWFPaymentCommonWrapperHelper.getCustomerFirstName(pay));			
			payment.setInitiatingIp(EPWFPaymentCommonWrapperHelper.getInitiationIPAddress(pay));
			if (EPWFPaymentCommonWrapperHelper.getInputChannelId(pay) != null) 
				payment.setInputChannelCd(EPWFPaymentCommonWrapperHelper.getInputChannelId(pay).toString());
			payment.setLastNm(EPWFPaymentCommonWrapperHelper.getCustomerLastName(pay));
			payment.setOrderNo(EPWFPaymentCommonWrapperHelper.getOrderNumber(pay));
			payment.setPayerFirstName(EPWFPaymentCommonWrapperHelper.getPayerFirstName(pay));
			payment.setPayerLastName(EPWFPaymentCommonWrapperHelper.getPayerLastName(pay));

			

			// Payment Address(es)
			if (EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay) != null) {
				List<EPWFAddressTDocument.EPWFAddressT> addressList = EPWFPaymentCommonWrapperHelper.getEPWFAddressTList(pay);
				// A single incomplete address again drops every address of the payment.
				if (PaymentValidationsHelper.validateEPWFCompleteAddressTFields(addressList) == null) {
					HashSet<PaymentAddress> paSet = new HashSet<PaymentAddress>();
					for (EPWFAddressTDocument.EPWFAddressT addressXSD : addressList) {
						PaymentAddress pa = new PaymentAddress();
						Address address = new Address();
						address.setAuditFields(af);
						if (!MiscUtils.getNotNullString(addressXSD.getCity()).equals(""))
							address.setCityNm(MiscUtils.getNotNullString(addressXSD.getCity()));
						address.setEffectiveDt(ts);
						if (!MiscUtils.getNotNullString(addressXSD.getPostalCode()).equals(""))
							address.setPostalCd(MiscUtils.getNotNullString(addressXSD.getPostalCode().replaceAll("-", "")));
						if (addressXSD.getStateProvince() != null)
							address.setStateCd(addressXSD.getStateProvince().toString());
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress1()).equals(""))
							address.setPrimaryDeliveryAdrs(addressXSD.getStreetAddress1());
						if (!MiscUtils.getNotNullString(addressXSD.getStreetAddress2()).equals(""))
							address.setSecondaryDeliveryAdrs(addressXSD.getStreetAddress2());

						pa.setAddress(address);
						if (addressXSD.getAddressType() !=null)
						pa.setAddressTypeCd(addressXSD.getAddressType().toString());
						pa.setAuditFields(af);
						pa.setEffectiveDt(ts);
						pa.setPayment(payment);
						paSet.add(pa);
					}
					payment.setPaymentAddresses(paSet);					
				}
			}

			d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getPaymentAmt(pay));
			if (d != null) {
				payment.setPaymentAmt(d);
			}
			
			if (EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null) 
				payment.setPaymentMethodCd(EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null){
				paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay) != null)
					transactionType = EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null)
					sourceAppliaction = EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay).toString();
				if (EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) != null)
					paymentMethod = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay).toString();				
			}
			
			payment.setPaymentProcDt(DateUtil.formatDateMMddyyyy(EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay)));
			if (EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay) != null) 
				payment.setPaymentScheduleCd(EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString());
			// The status comes from the request, as set by handleEventMessage2 before this call.
			payment.setPaymentStatusCd(pay.getPaymentStatus());

			if (EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay) != null) 
				payment.setPaymentTypeCd(EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay).toString());

			if (EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay) != null) 
				payment.setSourceApplicationCd(EPWFPaymentCommonWrapperHelper.getSrcApplicationId(pay).toString());
			payment.setSourceSysTransactionId(EPWFPaymentCommonWrapperHelper.getSrcSystemTranId(pay));
			payment.setTarCd(EPWFPaymentCommonWrapperHelper.getTaxAreaCode(pay));

			d = MiscUtils.bigDecimalToDouble(EPWFPaymentCommonWrapperHelper.getTotalTaxAmt(pay));

			if (d != null) {
				payment.setTotalTaxAmt(d);
			}

			if (EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay) != null) 
				payment.setTaxExemptCd(EPWFPaymentCommonWrapperHelper.getTaxExemptionId(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay) != null) 
				payment.setTransactionTypCd(EPWFPaymentCommonWrapperHelper.getTransactionTypeCode(pay).toString());
			if (EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay) != null) 
				payment.setVendorCustomerId(EPWFPaymentCommonWrapperHelper.getVendorCustomerId(pay));			
			payment.setWalletReferenceVal(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));
			if (EPWFPaymentCommonWrapperHelper.getWalletType(pay) != null) 
				payment.setWalletTypeCd(EPWFPaymentCommonWrapperHelper.getWalletType(pay).toString());
			if(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay)!=null)
				payment.setPaymentInstrumentRefVal(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay));
			payment.setMaskedPaymentAcctNo(EPWFPaymentCommonWrapperHelper.getMaskedPaymentAcctId(pay));

			//Code to build Commbo Account
			//Posting Allocations (empty if it is NON-COMBO account)
			AuditingFields auidtDetails = new AuditingFields();
			Set<PostingAllocation> postAllocs = new HashSet<PostingAllocation>();
			PostingAllocation postingAlloc = null;
			List<PaymentSplitDetailDocument.PaymentSplitDetail> paymentSplitDetailsList = null;

			if (EPWFPaymentCommonWrapperHelper.getPaymentSplitDetailsList(pay) != null) {
				paymentSplitDetailsList = EPWFPaymentCommonWrapperHelper.getPaymentSplitDetailsList(pay);

				if (paymentSplitDetailsList != null && paymentSplitDetailsList.size() > 0) {
					for (PaymentSplitDetailDocument.PaymentSplitDetail paySplit : paymentSplitDetailsList) {
						//Dont persist payment split detail records with zero or negative total amount.
						if(MiscUtils.convertMonetaryTToDouble(paySplit.getTotalAmt()) <= 0.0){
							continue;
						}
						postingAlloc = new PostingAllocation();
						postingAlloc.setBillingAppCd(paySplit.getBillingApplicationId().toString());
						postingAlloc.setBillingAppAcctId(paySplit.getBillingAcctId());
						postingAlloc.setTotalAmt(MiscUtils.convertMonetaryTToDouble(paySplit.getTotalAmt()));
						postingAlloc.setAuditFields(auidtDetails);
						postingAlloc.setPayment(payment);
						postAllocs.add(postingAlloc);

					}
				}
			}
			//Posting allocations and the combo indicator are only set when there are posting allocations.
			if (!postAllocs.isEmpty()) {
				payment.setPostingAllocations(postAllocs);												
				// The combo check again scans the full split list, including the skipped splits.
				if(isComboAccount(paymentSplitDetailsList)){
					payment.setComboAcctInd("Y");					
				}else{
					payment.setComboAcctInd("N");
				}
			}
			// Same vendor code derivation as in createPaymentRecord.
			payment.setVendorCd(MiscUtils.getPaymentVendorCd(pay.getInputChannelId(), pay.getSrcApplicationId(),"VendorForPayment"));
			if (request.getPaymentInstrumentDetails() != null &&  request.getPaymentInstrumentDetails().getBankAcctDetails() != null) {
				BankAcctDetailsDocument.BankAcctDetails bankDetails = request.getPaymentInstrumentDetails().getBankAcctDetails();
				payment.setBankAcctNum(bankDetails.getBankAcctNumber());
				payment.setBankRoutingCd(bankDetails.getRoutingNumber());
				if(bankDetails.getBankAcctT() !=null)
					payment.setBankAcctTypeCd(bankDetails.getBankAcctT().toString());
			}
			
			//Mapping the CheckNo
			if(EPWFPaymentCommonWrapperHelper.getcheckNo(pay) != null)
				payment.setCheckNo(EPWFPaymentCommonWrapperHelper.getcheckNo(pay));

			//Mapping VendorPayment Id field.
			if(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay)!=null)
				payment.setVendorPaymentId(EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay));	

			//Lookup the Project Code
			String projectCode = getProjectCode(payment);
			if (projectCode != null)
				payment.setProjectCd(projectCode);

			
			// The DAO returns the new id, which the model does not receive on its own here;
			// setting it below lets handleEventMessage2 stage the record by id.
			Long paymentId = paymentDao.createCompletePayment(payment);
			payment.setPaymentId(paymentId);
			logger.info("createPaymentRecord (-)");
			return payment;
		} catch (Exception e) {
			// Same alarm and rethrow as in createPaymentRecord; handleEventMessage2 then only logs
			// the exception.
			AlarmLogger.sendEmailandLogAlarm(request.getEPWFHeaderInfo().getRequestId(),EPWFProcessDef.BatchProcesses.RecurringPmtProc.toString(), 
					"Error Occured While Creating a Payment Record for BatchPaymentRequestId : " + request.getEPWFHeaderInfo().getRequestId(),
					"Caught Payment Exception: \n",	5119);
			logger.error(new StringBuilder("ERROR:\n").append(MiscUtils.printStackTraceToString(e)).toString());
			EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
			epwfErrorCode.setErrorCode(EPWFCommonErrorCodes.INTERNAL_ERROR_CODE);
			epwfErrorCode.setErrorMessage("Exception While Persisting Record to DB");
			List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
			processorErrorCodeList.add(epwfErrorCode);
			logger.info("createPaymentRecord (-)");
			throw new EPWFProcessorException(processorErrorCodeList, e.getMessage());			
		}
	}//End of createPaymentRecord2 method	
	
}//end of RecurringPaymentHandler
