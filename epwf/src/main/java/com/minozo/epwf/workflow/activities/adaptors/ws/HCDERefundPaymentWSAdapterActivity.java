/*
 * Sends a refund for one payment to the HCDE web service and records the outcome. getRequestData
 * parses the master request id as the payment id, loads that payment and fills an HCDE transaction
 * wrapper whose XML is the outgoing request. handleAdapterSuccess parses the reply and sets the
 * payment status to Settlement_Completed on response code S, or Capture_Error otherwise. It then
 * stores a refund response document built from the original request's header and writes a payment
 * service message row; a null or empty reply, like handleAdapterFailure, raises alarm 6051
 * instead. The paymentId and paymentID fields are set only in getRequestData and are read by the
 * later handlers, so on an instance where it has not run they are null. Each transaction-log call
 * sits in its own try with an empty catch, so a logging error never stops the activity.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_ACTION_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.SERVICE_TYPE_CD;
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
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesTRXWrapper;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.hcde.xmlSchema.ELTDocument.ELT;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class HCDERefundPaymentWSAdapterActivity extends HCDEPaymentServiceAdapterActivityBase{ 
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(HCDERefundPaymentWSAdapterActivity.class);
			
	/**
	 * Structured transaction log for request and response traffic with HCDE, keyed by payment id.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(HCDERefundPaymentWSAdapterActivity.class,FORMAT.JSON,MODE.ASYNC);
	/**
	 * Payment id parsed from the master request id in getRequestData; handleAdapterSuccess passes
	 * it to the success response builder.
	 */
	Long paymentId = null;
	/**
	 * Same id kept as the raw string and used as the identifier in transaction-log entries; e.g. a
	 * master request id of "00123" gives paymentId 123 but paymentID "00123".
	 */
	String paymentID = null;
	public static final String HCDE_SERVICE_FAIL="F";
	/**
	 * Response code meaning success; it is compared with equalsIgnoreCase, so "s" counts as well.
	 */
	public static final String HCDE_SERVICE_SUCCEEDED="S";
	
	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	/**
	 * Returns the HCDE request as an XML string; any failure from parsing the id through loading
	 * the payment surfaces as a ControlledActivityException, while the transaction-log call cannot
	 * fail it.
	 */
	@Override
	protected Object getRequestData() throws ControlledActivityException {	
		// Created outside the try so that the same wrapper, filled or not, is what gets returned.
		HCDEWebServicesTRXWrapper reqWrapper = new HCDEWebServicesTRXWrapper();
		logger.info("Build HCDERefundPaymentRequest-getRequestData()(+)");
		String masterReqId = getMasterRequestId();
		try { 
			// A non-numeric master request id throws here; the catch below logs it and rethrows it
			// as a ControlledActivityException.
			paymentId=Long.valueOf(masterReqId);
			paymentID=getMasterRequestId();
			logger.info("PaymentId="+paymentId);
			buildRefundPaymentServiceRequest(paymentId,reqWrapper);
			logger.info("HCDERefundPaymentRequest"+reqWrapper.getXml());
			try {
				// The outgoing XML is logged as a successful request; any error from the log call
				// is dropped so it cannot fail request building.
				transactionLogger.log(LEVEL.DEBUG,FORMAT.XML,FORMAT.JSON,SYSTEM.EPWF.toString(),SYSTEM.HCDE,
						IDENTIFIER_TYPE.PAYMENT_ID,paymentID, TRANSACTION_TYPE.REQUEST, 
						TRANSACTION_API.REFUND_PAYMENT,reqWrapper.getXml(),STATUS.SUCCESS,"");
			}catch(Exception e){
				;
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("Build HCDERefundPaymentRequest-getRequestData()(-)");
		super.loggerInfoRequest(reqWrapper.getXml());
		return reqWrapper.getXml();
	}

	/**
	 * Receives the raw reply, expected to be a String; the cast sits outside the try, so another
	 * type throws ClassCastException unwrapped.
	 */
	@Override
	protected void handleAdapterSuccess(Object response) throws ControlledActivityException, AdapterException {
		RefundPaymentResponseDocument refundPaymentRespDoc = null;
		// A null reply goes to the outer else and an empty string to the inner else; both only log
		// and raise alarm 6051, leaving the payment status and the response document parameter
		// untouched.
		if(response!=null){
			logger.info("HCDERefundPaymentWSAdapterActivity:handleAdapterSuccess()(+)");
			HCDEWebServicesTRXWrapper responseWrapper=null;
			String resp= (String) response; 
			if(!MiscUtils.isStringNullOrEmpty(resp)){
				try {
					// The original refund request document is read back from the workflow
					// parameter so its header request id can be echoed in the response document
					// built below.
					DocumentReference docRef = (DocumentReference) super.getParameterValue("RefundPaymentService_SubmitRefundReq");
					RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper((RefundPaymentRequestDocument)super.getDocument(docRef));
					responseWrapper = new HCDEWebServicesTRXWrapper(resp);
					logger.info("Response from HCDE RefundPaymentService"+responseWrapper.getXml());
					transactionLogger(responseWrapper);
					// Status is updated first, then the posting-notes parameter, then the response
					// document; a failure in any step is rethrown by the catch below as a
					// ControlledActivityException.
					if(HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(responseWrapper.getResponseCode())){
						updatePaymentStatus(PAYMENT_STATUS.Settlement_Completed.toString());
						super.setParameterValue("PaymentStatusForPostingNotes",PAYMENT_STATUS.Settlement_Completed.name());
						refundPaymentRespDoc = RefundPaymentHelper.constructSuccessRefundResponse(refundReqtWrapper.getEPWFHeaderInfo().getRequestId(),paymentId);
					}else{
						logger.info("HCDE Refund WebService returned an Failure Response :\n "); 
						updatePaymentStatus(PAYMENT_STATUS.Capture_Error.toString());
						super.setParameterValue("PaymentStatusForPostingNotes",PAYMENT_STATUS.Capture_Error.name());
						StringBuffer errorCode=new StringBuffer();
						StringBuffer errorMsg=new StringBuffer();
						// Each error's code and message are joined with a trailing space; e.g.
						// errors E1/m1 and E2/m2 give code "E1 E2 " and message "The pmt has not
						// been refunded.m1 m2 ". With no errors the code is empty and the message
						// is just the fixed text.
						if(responseWrapper.getErrorList()!=null && responseWrapper.getErrorList().length>0){
							for (ELT elt : responseWrapper.getErrorList()) {
								errorCode.append(elt.getERC().toString()+ " ");
								errorMsg.append(elt.getERM().toString()+ " ");
							}
						}
						refundPaymentRespDoc = RefundPaymentHelper.constructFailureRefundResponse(errorCode.toString(), "The pmt has not been refunded."+errorMsg.toString(), refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
					}
					// Runs for success and failure replies alike, after the status update.
					createPaymentServiceMessageRecord(responseWrapper);
					// The response document is published as a workflow parameter only after the
					// message record is written; if that write throws, the parameter is never set.
					super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(),
							refundPaymentRespDoc);
				} catch (Exception e) {
					logger.fatal(e.getMessage(), e);
					throw new ControlledActivityException(e.getMessage(),e);
				}
				
			} else{
				try{
					transactionLogger.log(LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.HCDE,
							IDENTIFIER_TYPE.PAYMENT_ID, paymentID,TRANSACTION_TYPE.RESPONSE, 
							TRANSACTION_API.REFUND_PAYMENT,TRANSACTION_VALUE.NO_DATA.toString(),STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.toString());
				}catch(Exception e){
					;
				}
				// Code 6051 is the same alarm raised for a null reply and by handleAdapterFailure.
				sendAlarm("6051");
			}
		}else{
			logger.info("NULL Response from HCDE Refund Service.");
			try{
			transactionLogger.log(LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.HCDE,
					IDENTIFIER_TYPE.PAYMENT_ID, paymentID,TRANSACTION_TYPE.RESPONSE, 
					TRANSACTION_API.REFUND_PAYMENT,TRANSACTION_VALUE.NO_DATA.toString(),STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.toString());
			}catch(Exception e){
				;
			}
			sendAlarm("6051");
		}
		logger.info("HCDERefundPaymentWSAdapterActivity:handleAdapterSuccess()(-)");
	}

	@Override
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException {
		try {
			logger.info("HCDERefundPaymentWSAdapterActivity::handleAdapterFailure()(+)");
			logger.info("No Response from HCDE/Connection timeout");
			// A transport failure is treated like a failed refund and gets status Capture_Error,
			// but unlike a failure reply no message record or response document is written.
			updatePaymentStatus(PAYMENT_STATUS.Capture_Error.toString());
			logger.info("HCDERefundPaymentWSAdapterActivity Failed for PaymentId"+getMasterRequestId());
			sendAlarm("6051");
			logger.info("HCDERefundPaymentWSAdapterActivity::handleAdapterFailure()(-)");
			try{
				// The cause's message, when there is one, becomes the log status message;
				// otherwise the no-response text is used.
				transactionLogger.log(LEVEL.WARN,FORMAT.STRING,FORMAT.STRING,SYSTEM.EPWF.toString(),SYSTEM.HCDE,
					 	IDENTIFIER_TYPE.PAYMENT_ID, paymentID,TRANSACTION_TYPE.RESPONSE, 
					 	TRANSACTION_API.REFUND_PAYMENT,TRANSACTION_VALUE.NO_DATA.toString(),STATUS.FAILURE,
					 errorCause!=null? errorCause.getMessage():STATUS_MESSAGE.NO_RESPONSE.toString());
			}catch(Exception e){
					;
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException("Exception caught in HCDECancelPaymentServiceAdapterActivity - handleAdapterFailure, while updating payment status ",e);
		}
	}
	
	@Override
	protected void sendAlarm(String alarmCode){
		// Overrides the base hook to pass the code straight to AlarmLogger.
		AlarmLogger.sendMessage(alarmCode);
	}
	
	private void buildRefundPaymentServiceRequest(Long paymentId, HCDEWebServicesTRXWrapper reqWrapper) throws ControlledActivityException{
		logger.info("(+)buildRefundPaymentServiceWrapper");
		PaymentDao paymentDao=null;
		Payment payment=null;
		try {
			// The DAO is looked up through the ServiceLocator on each call rather than held in a
			// field.
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment=paymentDao.findEntityById(paymentId);
			// When no record is found only a log line is written, and the caller still receives
			// the wrapper with none of these fields set.
			if(payment!=null){
				reqWrapper.setTransactionRequestedSource(payment.getSourceApplicationCd());
				// Created-by of the payment's audit fields, or an empty string when it has none.
				reqWrapper.setTransactionRequestedUser(payment.getAuditFields()!=null? payment.getAuditFields().getCreatedBy():"");
				// Uses the source system's transaction id when present, else falls back to the
				// payment's own id.
				if(payment.getSourceSysTransactionId()!=null){
					reqWrapper.setSourceTransactionId(payment.getSourceSysTransactionId().toString());
				}else{
					reqWrapper.setSourceTransactionId(payment.getPaymentId().toString());
				}
				reqWrapper.setTransactionType("REFUND");
				reqWrapper.setEnvironmentCode(MiscUtils.getApplicationProperty("EPWF.HCDService", "ENVCD"));
				reqWrapper.setProjectCode(payment.getProjectCd());
				reqWrapper.setConsentMedium(payment.getConsentMediumCd());
				// The record being refunded points at the original payment through its associated
				// id; a null associated id or amount here throws, which the catch turns into a
				// ControlledActivityException.
				reqWrapper.setSourcePaymentNumber(payment.getAssociatedPaymentId().toString());
				reqWrapper.setSourceRefundId(payment.getPaymentId().toString()); // this is refund id
				reqWrapper.setPaymentId(payment.getVendorPaymentId());
				reqWrapper.setSourceInputChannel(payment.getInputChannelCd());
				// The three amounts are added as decimals, e.g. 100.0 + 2.5
				// + 8.25 gives "110.75", and 100 + 0 + 0 gives "100.0".
				reqWrapper.setPaymentAmount(BigDecimal.valueOf(payment.getPaymentAmt().doubleValue()).add(BigDecimal.valueOf(payment.getConvenienceFeeAmt().doubleValue()))
						.add(BigDecimal.valueOf(payment.getTotalTaxAmt().doubleValue())).toPlainString());
			}else{
				logger.info("Payment record does not exist with this payment id" +paymentId);
			}
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);  
			throw new ControlledActivityException(e.getMessage(), e);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);  
			throw new ControlledActivityException(e.getMessage(), e);
		}
		logger.info("(-)buildRefundPaymentServiceWrapper");
	}
	
	/**
	 * @param resp
	 * @throws ControlledActivityException
	 * @throws EPWFDAOException
	 */
	 
	protected void createPaymentServiceMessageRecord(HCDEWebServicesTRXWrapper resp) throws ControlledActivityException, EPWFDAOException {
	 
		// A local paymentId, reparsed from the master request id, shadows the field; the parse
		// sits outside the try, so a non-numeric id throws NumberFormatException unwrapped.
		Long paymentId = null; 
		String masterReqId = getMasterRequestId(); 
		paymentId=Long.valueOf(masterReqId);
		 
		PaymentServiceMessageTableDao paymentServiceMessageTableDao=null;
		PaymentServiceMessageTable psmt= new PaymentServiceMessageTable();
		 
		try{
			 // Set RefundPaymentId as ServiceTransactionId
			 psmt.setServiceTransactionId(resp.getRefundPaymentId());
			 // Set TransactionStartTimestamp as ServiceRequestDttm
			 if(resp.getTransactionStartTimestamp()==null || resp.getTransactionStartTimestamp().getTime()== null ){
				 logger.info("respWrapper.getTransactionStartTimestamp() =: "+resp.getTransactionStartTimestamp()+"for the follwoing paymentId: "+paymentId);
			 }
			 else{
			 psmt.setServiceRequestDttm(new Timestamp(resp.getTransactionStartTimestamp().getTime().getTime()));
			 }
			 // Set TransactionEndTimestamp as ServiceResponseDttm
			 if(resp.getTransactionEndTimestamp()==null || resp.getTransactionEndTimestamp().getTime()== null){
				 logger.info("respWrapper.getTransactionEndTimestamp().getTime() = "+resp.getTransactionEndTimestamp()+"for the follwoing paymentId: "+paymentId);
			 }else{
				 psmt.setServiceResponseDttm(new Timestamp(resp.getTransactionEndTimestamp().getTime().getTime()));
			 }
			 // Set Response Code as  ServiceResponseCode
			 psmt.setServiceResponseCd(resp.getResponseCode());
			 // Set Status Code as ServiceStatusCd
			 if(HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(resp.getResponseCode())){
			 if(PAYMENT_STATUS.Approved.toString().equalsIgnoreCase(resp.getPaymentStatus())){
				 	psmt.setServiceStatusCd(SERVICE_STATUS_CD.Approved.toString());
			 	}
			 psmt.setServiceResponseDsc(resp.getProcesserResponseMessage());
			 }else{
				 // Any non-success code maps to Denied, even when the reply carries no error list,
				 // in which case no description is set.
				 psmt.setServiceStatusCd(SERVICE_STATUS_CD.Denied.toString());
				 if(resp.getErrorList()!=null && resp.getErrorList().length>0){
						StringBuilder errorDsc=new StringBuilder();
						for (ELT elt : resp.getErrorList()) {
							errorDsc.append(elt.getERC().toString()+":"+elt.getERM().toString()+ " ");
						}
						// The description keeps at most its first 120 characters; e.g. errors
						// joined to 150 characters keep characters 0 to 119, while 90 characters
						// are stored whole.
						if(errorDsc.length()>120)
							psmt.setServiceResponseDsc(errorDsc.substring(0, 120));
						else
							psmt.setServiceResponseDsc(errorDsc.toString());
					}
				}
			 if(resp.getProcesserConfirmationNumber()!=null){
			 	 psmt.setPaymentProcessorReferenceNo(resp.getProcesserConfirmationNumber());
			 }
			 if(resp.getProcesserResponseCode()!=null)
			 	psmt.setPaymentProcessorResponseCd(resp.getProcesserResponseCode());
			 // Rows written here always get service type Capture and action Refund, whatever the
			 // reply says.
			 psmt.setServiceTypeCd(SERVICE_TYPE_CD.Capture.name());
			 if(resp.getPaymentProcesser() != null)
			 	psmt.setPaymentProcessorCd(resp.getPaymentProcesser());
			 
			 // Set auditing fields object
			 AuditingFields auditingFields = new AuditingFields();
			 psmt.setAuditFields(auditingFields);
			 psmt.setServiceActionCd(SERVICE_ACTION_TYPE.Refund.toString());			 
			 psmt.setPaymentId(paymentId);			 
			 paymentServiceMessageTableDao = (PaymentServiceMessageTableDao) ServiceLocator
			 			.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			 // Any failure in building or saving the row is logged and rethrown as a
			 // ControlledActivityException; a lookup failure gets its own message.
			 paymentServiceMessageTableDao.createEntity(psmt);
		 
		 } catch (ServiceLocatorException  ex) {
			 logger.fatal(ex.getMessage(), ex);
			 throw new ControlledActivityException("ServiceLocatorException while creating the PaymentServiceMessage", ex); 		 
		 } catch (Exception ex) {
			 logger.fatal(ex.getMessage(), ex);
			 throw new ControlledActivityException(ex.getMessage(), ex); 
		 }
	}
  
  /**
   * Chooses the level and status of the response log entry from the wrapper. A non-null first
   * error wins over the response code, so a reply with code S that carries an error list is logged
   * as a WARN failure with the first error's "ERC : ERM". Without errors, code S gives a DEBUG
   * success and anything else a WARN failure with an empty message; a null wrapper gives a no-data
   * entry. Exceptions are swallowed.
   */
  private void transactionLogger(HCDEWebServicesTRXWrapper responseWrapper)
  {
    try { if (responseWrapper != null) {
        if ((responseWrapper.getErrorList() != null) && (responseWrapper.getErrorList().length > 0) && (responseWrapper.getErrorList()[0] != null)){
          transactionLogger.log(LEVEL.WARN, FORMAT.XML, FORMAT.JSON, 
            SYSTEM.EPWF.toString(), SYSTEM.HCDE, 
            IDENTIFIER_TYPE.PAYMENT_ID, paymentID, 
            TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.REFUND_PAYMENT, 
            responseWrapper.getXml(), STATUS.FAILURE, 
            responseWrapper.getErrorList()[0].getERC() + " : " + 
            responseWrapper.getErrorList()[0].getERM()); }
        else if (HCDE_SERVICE_SUCCEEDED.equalsIgnoreCase(responseWrapper.getResponseCode()))
          transactionLogger.log(LEVEL.DEBUG, FORMAT.XML, FORMAT.JSON, 
            SYSTEM.EPWF.toString(), SYSTEM.HCDE, 
            IDENTIFIER_TYPE.PAYMENT_ID, paymentID, 
            TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.REFUND_PAYMENT, 
            responseWrapper.getXml(), STATUS.SUCCESS, "");
        else {
          transactionLogger.log(LEVEL.WARN, FORMAT.XML, FORMAT.JSON, 
            SYSTEM.EPWF.toString(), SYSTEM.HCDE, 
            IDENTIFIER_TYPE.PAYMENT_ID, paymentID, 
            TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.REFUND_PAYMENT, 
            responseWrapper.getXml(), STATUS.FAILURE, ""); }
      }
      else {
        transactionLogger.log(LEVEL.WARN, FORMAT.STRING, FORMAT.STRING, 
          SYSTEM.EPWF.toString(), SYSTEM.HCDE, 
          IDENTIFIER_TYPE.PAYMENT_ID, paymentID, 
          TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.REFUND_PAYMENT, 
          TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE, 
          STATUS_MESSAGE.NO_RESPONSE.toString());
      }
    } catch (Exception localException) {
    }
  }
  
  
}
