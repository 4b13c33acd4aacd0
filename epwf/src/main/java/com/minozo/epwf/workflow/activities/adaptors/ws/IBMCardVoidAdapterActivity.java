/*
 * Builds a card-void request for a stored payment, sends it through the base adapter, and turns
 * the reply into a payment status update. getRequestData reads the payment id from the master
 * request id and loads the payment for its project code. It then fills a TRX document that carries
 * the earlier authorization's transaction id and returns it as XML text. handleAdapterSuccess
 * sorts the reply by its TRX or ERR tag, setting Canceled and writing a message record on success
 * and Void_Error otherwise. The paymentId field set in getRequestData is read on success, so
 * getRequestData must run first on the same instance.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.UpdatePaymentRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.UpdatePaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class IBMCardVoidAdapterActivity extends
		IBMPaymentServcieAdapterActivityBase {


	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(IBMCardVoidAdapterActivity.class);

	/**
	 * Set only by getRequestData and read by handleAdapterSuccess when it writes the message
	 * record, so it stays null unless a request was built earlier on this instance.
	 */
	Long paymentId = null; 
		
	
	@Override
	protected Object openConnection() throws ConnectionException {
			// Delegates unchanged to the base connection logic.
			return super.openConnection();
	}
	 	
	protected Object getRequestData() throws ControlledActivityException{
		
		logger.info("IBMCardVoidAdapterActivity::getRequestData()(+)");
		XmlOptions options =null;
		IBMWebservicesTRXWrapper reqt=null;
	try {
			String authorizationId = null;
			
			// The transaction id of the payment's earlier authorization is sent below as XRF,
			// which ties this void to that authorization.
			authorizationId = retrieveServiceTransactionId(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString()); 
			
					
		    String masterReqId = getMasterRequestId();
		    // The master request id must be a decimal number; text such as "abc" makes
		    // Long.valueOf throw, and the general catch below rewraps that as
		    // ControlledActivityException.
		    paymentId = Long.valueOf(masterReqId);
		    logger.info("PaymentId="+paymentId);
		    PaymentDao paymentDao = null;
		    Payment payment = null;
		    paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao") ;
		    payment =  paymentDao.findEntityById(paymentId);
		    String projectCode = payment.getProjectCd();
		    
			// initialize request document
			reqt = new IBMWebservicesTRXWrapper();
			
			// Set service attributes
			TRX trx = reqt.getTransactionDocument().getTRX();
			
			//set service action
			trx.setSVC("CardVoid");
			// The stored payment's project code goes out as PRJ, while the country is fixed to
			// "US".
			trx.setPRJ(projectCode);
			trx.setCTY("US");
			trx.setXRF(authorizationId);
						 
			options = reqt.getXmlOptions();
			// The namespace goes into the options before both the logging and the return, so the
			// logged XML matches the XML that is sent.
			addNameSpaceToRequestXML(options);
						
			loggerInfoRequest(reqt.getXmlBean().xmlText(options));
			
			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		
		logger.info("IBMCardVoidAdapterActivity::getRequestData()(-)");
		
		// Serializes the document again with the same options; this string is the request payload.
		return reqt.getXmlBean().xmlText(options);


	}

	
	protected void handleAdapterSuccess(Object response)throws ControlledActivityException, AdapterException {
		
		try {
			
			logger.info("IBMCardVoidAdapterActivity::handleAdapterSuccess()(+)");
			
			loggerInfoResponse(response.toString());
			
			IBMWebservicesTRXWrapper trxWrapper = null;
			IBMWebservicesERRWrapper errWrapper = null;
			
			// Assumes the adapter returns a String; any other type throws ClassCastException,
			// which the last catch converts to ControlledActivityException.
			String resp = (String) response;

			// The reply is classified by plain substring search, not parsing; "<TRX>" is checked
			// first, so a reply holding both tags counts as a transaction. A reply with neither
			// tag changes nothing and returns normally.
			int trxIndex = resp.indexOf("<TRX>");
			
			if(trxIndex != -1){
				trxWrapper = new IBMWebservicesTRXWrapper((String) response);
				TRX trx = trxWrapper.getTransactionDocument().getTRX();
				
				// A case-insensitive match on this exact message text is the only success test;
				// any other text, even a different success wording, takes the Void_Error branch.
				if(trx.getRES().getMSG().equalsIgnoreCase("Service succeeded")){
					//update payment status
					updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString());
					
					//create payment service message record
					createPaymentServiceMessageRecord(paymentId, trxWrapper);
					
				}else{
					String msg = "Failure response from IBM RetrieveSessionDetails. MSG=" + trx.getRES().getMSG();
					logger.info(msg);
					
										
					//Update payment status
					updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString());
					
				}
				
			}else{
				// An error reply is only logged and marked Void_Error; unlike handleAdapterFailure
				// it raises no alarm and does not throw.
				int errIndex = resp.indexOf("<ERR>");
				if(errIndex != -1){
					errWrapper = new IBMWebservicesERRWrapper((String) response);
					String msg = "IBM CardVoid Service returned an Error Response:" + errWrapper.toString() +" ErrorId:" +errWrapper.getErrorID() +" ErrorMessage:" +errWrapper.getErrorMessage() +" ReturnCode:" + errWrapper.getReturnCode();
					logger.info(msg);
					
						
					//Update payment status
					updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString());
				}

			}
			
			logger.info("IBMCardVoidAdapterActivity::handleAdapterSuccess()(-)");

		}catch(XmlException ex){
			logger.fatal(ex.getMessage(),ex);
			throw new ControlledActivityException(ex.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}

	}


	/**
	 * The status is updated first; if that update throws, the alarm, the RETRY return code and the
	 * wrapped errorCode are all skipped. On the normal path RETRY is set before the exception is
	 * thrown.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) throws ControlledActivityException{
		logger.info("IBMCardVoidAdapterActivity::handleAdapterFailure()(+)");
		//Update payment status
		updatePaymentStatus(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error.toString());
		String message = "IBMCardVoidAdapterActivity Failed.";
		logger.fatal(message);
		sendAlarm();
		logger.info("IBMCardVoidAdapterActivity::handleAdapterFailure()(-)");
		super.setReturnCode("RETRY");
		throw new ControlledActivityException(errorCode, message , errorCause);
	}
	
	
	
	@Override
	public String getResourceType() {
		return "trx";
	}
	

	@Override
	protected void sendAlarm(){
		AlarmLogger.sendMessage("4000");
	}
	
	
	/**
	 * Updates the Payment Status of the Payment Request.
	 * @param paymentStatus 
	 * @throws ControlledActivityException
	 */
	@Override
	protected void updatePaymentStatus(String paymentStatus)throws ControlledActivityException{
		// The payment id is derived again from the master request id instead of the field, so this
		// works even when getRequestData has not run on this instance.
		String masterReqId = getMasterRequestId();
	    Long paymentId = Long.valueOf(masterReqId);
	    logger.info("PaymentId="+paymentId);
	    PaymentDao paymentDao = null;
	    Payment payment = null;
	    try{
	    paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao") ;
	    UpdatePaymentRequestWrapper request = new UpdatePaymentRequestWrapper();
		// When the workflow holds an update-payment request document, its user id is recorded as
		// the updater; otherwise the fixed "EPWF_APP" is used.
		DocumentReference updatePaymentRequestRef = (DocumentReference)super.getParameterValue("UpdatePaymentService_UpdatePaymentReq");
		if(updatePaymentRequestRef == null){
			payment =  paymentDao.updatePaymentStatus(paymentId, paymentStatus, "EPWF_APP");
			// A returned status that differs from the requested one is not treated as an error; a
			// match only produces a log line.
			if ( payment.getPaymentStatusCd().equalsIgnoreCase(paymentStatus) ){		    
				logger.info("PaymentStatus successfully updated to "+paymentStatus);
			}
		}
		else {
			
			UpdatePaymentRequestDocument updatePaymentDoc = (UpdatePaymentRequestDocument)super.getDocument(updatePaymentRequestRef);
			request = new UpdatePaymentRequestWrapper(updatePaymentDoc);
			
			payment = paymentDao.updatePaymentStatus(paymentId, paymentStatus, request.getUserId());
			if ( payment.getPaymentStatusCd().equalsIgnoreCase(paymentStatus) ){		    
				logger.info("PaymentStatus successfully updated to "+paymentStatus);
				}
			}	
	    } catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} 
	}
	
	/**
	 * Creates a Payment Service Message Entity.
	 * @param paymentId 
	 * @param resp Transaction Wrapper
	 * @throws ControlledActivityException
	 * @throws EPWFDAOException
	 */
	protected void createPaymentServiceMessageRecord(Long paymentId, IBMWebservicesTRXWrapper resp) 
				throws ControlledActivityException, EPWFDAOException {
		
		try {
			// Every field of the record comes from the success reply's TRX, apart from the payment
			// id and the fixed codes.
			TRX trx = resp.getTransactionDocument().getTRX();	
			PaymentServiceMessageTableDao paymentSvcMsgDao = null;
			
			paymentSvcMsgDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao") ;
			PaymentServiceMessageTable psmt = new PaymentServiceMessageTable();
			
			psmt.setServiceTransactionId(resp.getTransactionDocument().getTRX().getXID());

			// Request and response times are both taken from the reply's STM calendar (Calendar to
			// Date to epoch milliseconds), so the two stored values are equal.
			Timestamp requestDttm = new Timestamp(trx.getRES().getSTM().getTime().getTime());
			psmt.setServiceRequestDttm(requestDttm);

			Timestamp responseDttm = new Timestamp(trx.getRES().getSTM().getTime().getTime());
			psmt.setServiceResponseDttm(responseDttm);
			
			psmt.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Canceled.toString());
			psmt.setPaymentId(paymentId);
			psmt.setServiceResponseCd(trx.getRES().getRCD());
			psmt.setServiceResponseDsc(trx.getRES().getMSG());
			// Optional parts of the reply are copied only when present; a reply without AUT leaves
			// the processor reference number unset.
			if ( trx.getAUT() != null && trx.getAUT().getAUC() != null ){
				psmt.setPaymentProcessorReferenceNo(trx.getAUT().getAUC());
			}
			if ( trx.getRES() != null && trx.getRES().getBRC() != null ){
				psmt.setPaymentProcessorResponseCd(trx.getRES().getBRC());
			}
			psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
			if ( trx.getSES() != null && trx.getSES().getAVP() != null ){
				psmt.setPaymentProcessorCd(trx.getSES().getAVP());
			}
			AuditingFields auditingFields = new AuditingFields();
			auditingFields.setCreatedBy("EPWF_APP");	
			// The creation date uses the local clock at insert time, not the service's STM time.
			auditingFields.setCreationDate(new Timestamp(new Date().getTime()));
			psmt.setAuditFields(auditingFields);
			psmt.setServiceActionCd(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardVoid.toString());
			// Any DAO failure here falls into the general catch and leaves as
			// ControlledActivityException carrying only its message.
			paymentSvcMsgDao.createEntity(psmt);
		}catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
	
	}
	
	
	
}
