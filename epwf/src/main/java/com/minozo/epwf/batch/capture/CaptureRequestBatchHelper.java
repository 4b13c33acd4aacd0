package com.minozo.epwf.batch.capture;

import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.invoiceSalesTaxAllocation.SalesTaxCalculator;
import com.minozo.epwf.model.Address;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.StageCaptureDetail;
import com.minozo.epwf.processor.paymentadjhistory.ENSPaymentHistoryServiceHelper;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.services.dao.StageCaptureDetailDao;
import com.minozo.epwf.workflow.activities.general.RefundPaymentHelper;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesTRXWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument;
import com.minozo.hcde.xmlSchema.TRXDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles non-framework details of the CaptureRequestBatchProc process.
 */
public class CaptureRequestBatchHelper{
	
	private static Log logger = org.apache.commons.logging.LogFactory.getLog(CaptureRequestBatchHelper.class);
	public static final String SERVICE_ACTION_CD = "ServiceActionCd";
	public static final String AUTHORIZATION_TRX_ID = "TransactionId";
	public static final String TRUE = "true";
	
	/**
	 * This method creates a list of records in STAGE_CAPTURE_DETAIL corresponding 
	 * to the payment received.
	 * 
	 * @param paymentList
	 * @param batchTransactionId
	 * @param paymentVendorCd
	 * @return
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	public static List<StageCaptureDetail> createStageCaptureDetailsRecord(List<Payment> paymentList, Long batchTransactionId, String paymentVendorCd)throws ServiceLocatorException, EPWFDAOException{
		logger.info("(+)CaptureRequestBatchHelper - createStageCaptureRecords()");
		List<StageCaptureDetail> captureStagingList = new ArrayList<StageCaptureDetail>();
		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		
		// Captured once; the comparison below uses this moment until the calendar is reset inside
		// the loop.
		Calendar currentDateCal = Calendar.getInstance();
		
		//For each payment, get the authorization transaction details, which are required in creating staging data.
		for (Payment paymentRec : paymentList) {
			
			// update payment proc dt to system date for past payment proc dt so that any no  of capture trxs will not fail should
			// capture ready pmts have previous payment proc dts.
			if (paymentRec.getPaymentProcDt().before(currentDateCal.getTime())) {
				// The calendar is moved to the current moment before formatting, so the stored
				// date is today's. Only the date part is written, so a payment dated earlier today
				// is rewritten to the same day.
				currentDateCal.setTime(new Date());
				paymentDao.updatePastPaymentProcessDtToSystemDt(paymentRec.getPaymentId(), DateUtil.formatDateMMddyyyy(currentDateCal));
			}
			
			Map<String, String> map = null;
			StageCaptureDetail captureStagingRecord = null;
			try{
				// returns a map with service cd and service trx id.
				map = getServiceAcitonAndTransactionId(paymentRec, paymentVendorCd);
			}
			catch (Exception e){
				logger.info("Exception caught in CaptureRequestBatchHelper - createStageCaptureRecords: ",e);
				AlarmLogger.sendEmail(paymentRec.getPaymentId().toString(), paymentRec.getVendorCd().trim() +EPWFProcessDef.BatchProcesses.BatchCaptureRequestProc.toString(),"Exception caught while building StageCapture Records (capture process still continues): \n " + e , "CaptureRequestBatch Issue: Exception Caught while building StageCapture Records" );
				// A failure for one payment is alarmed and skipped so the rest of the batch is
				// still staged.
				continue;
			}
			
			// A null map, or one without an action code, means no usable transaction id or action
			// code was found, so this payment gets no staging row in this batch.
			if(map != null && map.get(SERVICE_ACTION_CD) != null){
				captureStagingRecord = buildStageCaptureDetailRecord(paymentRec.getPaymentId(),map, batchTransactionId);
				captureStagingList.add(captureStagingRecord);
			}
		}
		// Null is returned both when no record was built and when persisting fails with any
		// exception; each failure is alarmed.
		if(captureStagingList != null && captureStagingList.size() > 0){
			try {
				//To persist created capture details record into STAGE_CAPTURE_DETAIL table.
				StageCaptureDetailDao stageCaptureDetailsDao =(StageCaptureDetailDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageCaptureDetailDao");
				stageCaptureDetailsDao.createStageCaptureDetailRecords(captureStagingList);
		    } 
		    catch (EPWFDAOException ede) {
			   logger.error("Exception caught in CaptureRequestBatchHelper - createStageCaptureRecords() - in the DAO class ", ede);
			   // DAO failures use alarm code 9001 and locator failures 9000, as elsewhere in this
			   // class.
			   AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Caught EPWFDAOException: \n" + ede.getMessage(),"CaptureRequestBatch FAILURE - EPWFDAOException and batch capture process dicontinued",  9001);
			   return null;
		    } 
		    catch (ServiceLocatorException e) {
			   logger.error("Exception caught in CaptureRequestBatchHelper - createStageCaptureRecords() - while getting instance of Service Locator ", e);
			   AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Caught ServiceLocatorException: \n" + e.getMessage(),"CaptureRequestBatch FAILURE - ServiceLocatorException and batch capture process dicontinued",  9000);
			   return null;
		    }
		    catch (Exception e) {
			   logger.error("Exception caught while creating stageCaptureDetail record ", e);
			   AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Caught Exception: \n" + e.getMessage(),"Exception caught while creating stageCaptureDetail record ",  9007); 
			   return null;
		    }
			logger.info("(-)CaptureRequestBatchHelper - createStageCaptureRecords()");
			return captureStagingList;
		}
		logger.info("(-)CaptureRequestBatchHelper - createStageCaptureRecords()");
		return null;
	}
	
	
	
	/**
	 * This method creates a map containing service action code and service transaction id.
	 * @param paymentRec
	 * @param paymentVendorCd
	 * @return
	 * @throws ControlledActivityException 
	 */
	public static Map<String, String> getServiceAcitonAndTransactionId(Payment paymentRec, String paymentVendorCd) throws ControlledActivityException{
		logger.info("(+)getServiceAcitonAndTransactionId");
		Map<String, String> serviceAcitonAndTransactionId = new HashMap<String, String>(); 
		
		//initialize local variables
		List<PaymentServiceMessage> paymentSvcMsgList = null; 
		Long paymentId = 0L;
		String paymentScheduleCd = null;
		
		try{
			
			// Get an instance of payment dao through service locator.
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentId = paymentRec.getPaymentId();
			// Get an instance of paymentrecord with deferred relations for specific payment id.
			paymentRec = paymentDao.getCompletePayment(paymentId);
			logger.info("Processing Payment Record with Payment ID : " + paymentId);
			paymentScheduleCd = paymentRec.getPaymentScheduleCd();
			
			// Get the required authorization transaction details based on the type of payment. 
			if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equalsIgnoreCase(paymentVendorCd) || EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name().equalsIgnoreCase(paymentVendorCd)){
				if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equalsIgnoreCase(paymentRec.getTransactionTypCd())){
					paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.name());
					if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name().equalsIgnoreCase(paymentScheduleCd)){
						//Get the service message details required to make subsequent capture requests.	
						serviceAcitonAndTransactionId = getServiceActionCdTransactionIdForOneTime(paymentSvcMsgList, paymentRec);
					}
					else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.name().equalsIgnoreCase(paymentScheduleCd)){
						//Get the service message details required to make subsequent capture requests.
						serviceAcitonAndTransactionId = getServiceActionCdTransactionIdForScheduled(paymentSvcMsgList, paymentRec);
					}
					else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.name().equalsIgnoreCase(paymentScheduleCd)){
						//Get the service message details required to make subsequent capture requests.
						serviceAcitonAndTransactionId.put(AUTHORIZATION_TRX_ID, paymentRec.getWalletReferenceVal());
						// For Recurring, the wallet reference goes under the transaction id key.
						// buildStageCaptureDetailRecord then saves it as the profile reference
						// because the action is Collect.
						serviceAcitonAndTransactionId.put(SERVICE_ACTION_CD, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Collect.name());
					}
				}
				else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equalsIgnoreCase(paymentRec.getTransactionTypCd())){
					//Get the service message details required to refund payment.
					serviceAcitonAndTransactionId = getServiceActionCdTransactionIdForRefund(paymentRec);
				}
			}
			else 
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.HCDE.name().equalsIgnoreCase(paymentVendorCd)) {
					paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentId, EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.name());
					serviceAcitonAndTransactionId = getServiceActionCdTransactionIdForHCDE(paymentSvcMsgList, paymentRec);
			}
		}
		catch (EPWFDAOException e) {
			logger.error("Exception caught in getServieActionCdForRefund() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Caught EPWFDAOException: \n" + e.getMessage(),"CaptureRequestBatch FAILURE - EPWFDAOException",  9001);
		} 
		catch (ServiceLocatorException e) {
			logger.error("Exception caught in getServieActionCdForRefund() - while getting instance of Service Locator ", e);
			AlarmLogger.sendEmailandLogAlarm(null, EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Caught ServiceLocatorException: \n" + e.getMessage(),"CaptureRequestBatch FAILURE - ServiceLocatorException",  9000);
		}
		catch (Exception e){
			logger.error("Exception caught while generating ServiceAction and TransactionId ",e);
		}
		logger.info("(-)getServiceAcitonAndTransactionId");
		return serviceAcitonAndTransactionId;
	}
	
	/**
	 * This method builds STAGE_CAPTURE_DETAIL record based on the details of the payment
	 * and batch id passed in.
	 * @param paymentId
	 * @param map
	 * @param batchTransactionId
	 * @return
	 */
	public static StageCaptureDetail buildStageCaptureDetailRecord(Long paymentId, Map<String, String> map, Long batchTransactionId){
		logger.info("(+)buildStageCaptureRecord()");
		// The map must hold a service action code. Every helper that returns a non-null map puts
		// one, and the comparison below throws when it is missing.
		String serviceActionCd = map.get(SERVICE_ACTION_CD);
		
		StageCaptureDetail stageCaptureDetailRec = new StageCaptureDetail();
		stageCaptureDetailRec.setBatchTransactionId(batchTransactionId);
		stageCaptureDetailRec.setServiceActionCd(serviceActionCd);
		stageCaptureDetailRec.setPaymentId(paymentId);
		
		// Matched case-insensitively against the Collect name used for recurring payments. Collect
		// keeps the id as a profile reference and every other action keeps it as a transaction
		// reference; createTransaction reads them back the same way.
		if(serviceActionCd.equalsIgnoreCase("Collect")){
			stageCaptureDetailRec.setProfileReferenceId(map.get(AUTHORIZATION_TRX_ID));
		}
		else{
			stageCaptureDetailRec.setTransactionReferenceId(map.get(AUTHORIZATION_TRX_ID));
		}
		stageCaptureDetailRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.name());
		stageCaptureDetailRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
	    AuditingFields auditFields = new AuditingFields();
		stageCaptureDetailRec.setAuditFields(auditFields);
		logger.info("(-)buildstageCaptureDetailRecord()");
		return stageCaptureDetailRec;
	}
	
	/**
	 * This method will build a list of transactions which are to be sent in payment request
	 *  to IBM FE using BAT.
	 * @param stageCaptureDetailsList
	 * @return
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	public static List<TRX> buildTransactionList(List<StageCaptureDetail> stageCaptureDetailsList) throws EPWFDAOException,ServiceLocatorException{
		 logger.info("(+) buildTransactionList");
		 List<TRX> transactionlist = new ArrayList<TRX>();
		 PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		 // Each record is handled on its own. A failure is alarmed and skipped, and a record
		 // without an action code is only logged, so the result may be shorter than the input.
		 for (StageCaptureDetail stageCaptureDetail : stageCaptureDetailsList) {
			   IBMWebservicesTRXWrapper transaction = null;
			   Payment paymentRec = null;
			   String serviceActionCd = null;
			   try{
				   
				   //for each record in STAGE_CAPTURE_DETAIL table get the payment record
				   serviceActionCd = stageCaptureDetail.getServiceActionCd();
				   paymentRec = paymentDao.getCompletePayment(stageCaptureDetail.getPaymentId());
				   logger.info("Processing Payment Record with Payment ID : " + paymentRec.getPaymentId());
				   
				    //create the transaction to be added to the transaction list based upon the service action code.
					if(!MiscUtils.isStringNullOrEmpty(serviceActionCd)){
					 	// createTransaction logs its own errors and returns null for a record it
					 	// cannot build fully, so such a record is skipped.
					 	transaction = createTransaction(stageCaptureDetail, paymentRec);
					}else{
						logger.info("invalid ServiceActionCode: " + serviceActionCd);
					}
					if(transaction != null){
						transactionlist.add(transaction.getTransactionInfo());
					}
				   }//end of try
			   catch(Exception e) {
				   logger.info("Exception caught in CreateAndSendBATRequestToIBMProcessor - while forming transaction request ",e);
				   AlarmLogger.sendEmail(String.valueOf(stageCaptureDetail.getPaymentId()), EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(), "Exception caught while building the payment into transaction list (capture process still continues): \n " + e, "CaptureRequestBatch Issue: Exception Caught while building the payment into transaction list");						
		       }//end of catch
			  }//end of for loop
		 
				logger.info("(-) buildTransactionList");
				return transactionlist;
	}

	
	/**
	 * This method will build a list of transactions which are to be sent in payment request
	 * to  HCDE  using web services.
	 * @param stageCaptureDetailsList
	 * @return
	 * @throws EPWFDAOException
	 * @throws ServiceLocatorException
	 */
	public static List<TRXDocument.TRX> buildHCDECaptureRequestTransactionList(List<StageCaptureDetail> stageCaptureDetailsList) throws EPWFDAOException,ServiceLocatorException{
		logger.info("(+) buildHCDECaptureRequestTransactionList");
				List<TRXDocument.TRX> transactionlist = new ArrayList<TRXDocument.TRX>();
				PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		
		 for (StageCaptureDetail stageCaptureDetail : stageCaptureDetailsList) {
			  HCDEWebServicesTRXWrapper transaction = null;
			  Payment paymentRec = null;
			  String serviceActionCd = null;
			  try{
				   
				   //for each record in STAGE_CAPTURE_DETAIL table get the payment record
				   serviceActionCd = stageCaptureDetail.getServiceActionCd();
				   paymentRec = paymentDao.getCompletePayment(stageCaptureDetail.getPaymentId());
				   logger.info("Processing Payment Record with Payment ID : " + paymentRec.getPaymentId());
				   
				    //create the transaction to be added to the transaction list based upon the service action code.
					if(!MiscUtils.isStringNullOrEmpty(serviceActionCd)){
					 	transaction = createHCDECaptureReqTransactionRecord(stageCaptureDetail, paymentRec);
					}else{
						logger.info("invalid ServiceActionCode: " + serviceActionCd);
					}
					if(transaction != null){
						transactionlist.add(transaction.getTransactionInfo());
					}
				   }//end of try
			   catch(Exception e) {
				   logger.info("Exception caught in CreateAndSendBATRequestToIBMProcessor - while forming transaction request ",e);
				   AlarmLogger.sendEmail(String.valueOf(stageCaptureDetail.getPaymentId()), EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(), "Exception caught while building the payment into transaction list (capture process still continues): \n " + e, "CaptureRequestBatch Issue: Exception Caught while building the payment into transaction list");						
		       }//end of catch
			  }
	 	logger.info("(-) buildHCDECaptureRequestTransactionList");
				return transactionlist;
	}//end of method

	
	/**
	 * This method returns a map containing Service Action Code and Transaction ID for a one time payment.
	 * @param paymentSvcMsgList
	 * @param paymentRec
	 * @return
	 */
	public static Map<String, String> getServiceActionCdTransactionIdForOneTime(List<PaymentServiceMessage> paymentSvcMsgList, Payment paymentRec){
		logger.info("(+)getServieActionCdTransactionIdForOneTime()");
		String serviceActionCd = null;
		PaymentServiceMessage paymentSvcRec = null;
		String transactionId = null;
	    Map<String, String> map = new HashMap<String, String>();
	    // Set Service Action code based upon the authorization status value.
		if(paymentSvcMsgList != null && paymentSvcMsgList.size() > 0){
			// Only the first authorization message is used, in the order the DAO returns them.
			paymentSvcRec = paymentSvcMsgList.get(0);
			transactionId = paymentSvcRec.getServiceTransactionId();
			// Approved maps to Capture, and Assumed_Approval maps by payment method. Any other
			// status or method leaves the action empty, and the method returns null.
			if(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.name().equalsIgnoreCase(paymentSvcRec.getServiceStatusCd())){
				serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Capture.name();
			}else if(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Assumed_Approval.name().equalsIgnoreCase(paymentSvcRec.getServiceStatusCd())){
				if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(paymentRec.getPaymentMethodCd())){
					serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerCap.name();
				}else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(paymentRec.getPaymentMethodCd())){
					serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthCap.name();
				}
			}			
		}
		else{
			logger.info("Authorization details are not present in PaymentServiceMessage Table for Payment ID :" + paymentRec.getPaymentId());
			//sending a mail if failure occurs to get the ServiceMessage by Payment and Type
			AlarmLogger.sendEmail(paymentRec.getPaymentId().toString(), EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"Authorization details missing for payment in Payment Service Message table for the payment id: "+paymentRec.getPaymentId().toString() , "CaptureRequestBatch Issue: Authorization details missing");						
		}
		logger.info("(-)getServieActionCdTransactionIdForOneTime()");
		// Both values must be present; otherwise null is returned and the payment is not staged.
		if(!MiscUtils.isStringNullOrEmpty(transactionId) && !MiscUtils.isStringNullOrEmpty(serviceActionCd)){
			map.put(AUTHORIZATION_TRX_ID, transactionId);
			map.put(SERVICE_ACTION_CD, serviceActionCd);
			return map;
		}
		return null;
	}
	
	/**
	 * This method returns a map containing Service Action Code and Transaction ID for a scheduled payment. 
	 * @param paymentSvcMsgList
	 * @param paymentRec
	 * @return
	 */
	public static Map<String, String> getServiceActionCdTransactionIdForScheduled(List<PaymentServiceMessage> paymentSvcMsgList, Payment paymentRec){
		logger.info("(+)getServieActionCdTransactionIdForScheduled()");
		
		// local variables
		PaymentServiceMessage paymentSvcRec = null;
		String transactionId = null;
		String serviceActionCd = null;
		Map<String, String> map = new HashMap<String, String>();
		
		//Set the service action code based upon the payment method type.
		if(paymentSvcMsgList != null && paymentSvcMsgList.size() > 0){
			paymentSvcRec = paymentSvcMsgList.get(0);
			transactionId = paymentSvcRec.getServiceTransactionId();
			// Scheduled payments ignore the authorization status and choose the action by payment
			// method only.
			if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name().equalsIgnoreCase(paymentRec.getPaymentMethodCd())){
				serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerCap.name();
			}else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(paymentRec.getPaymentMethodCd())){
				serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthCap.name();
			}				
		}
		else{
			logger.info("AUTHORIZATION details are not present in PaymentServiceMessage Table for Payment ID :" + paymentRec.getPaymentId());
			//sending a mail if failure occurs to get the ServiceMessage by Payment and Type
			AlarmLogger.sendEmail(paymentRec.getPaymentId().toString(), EPWFProcessDef.BatchProcesses.IBMBatchCaptureRequestProc.toString(),"AUTHORIZATION details missing for payment in Payment Service Message table for the oayment id: "+paymentRec.getPaymentId().toString() ,"CaptureRequestBatch Issue: Authorization details missing");						
		}
		logger.info("(-)getServieActionCdTransactionIdForScheduled()");
		if(!MiscUtils.isStringNullOrEmpty(transactionId) && !MiscUtils.isStringNullOrEmpty(serviceActionCd)){
			map.put(AUTHORIZATION_TRX_ID, transactionId);
			map.put(SERVICE_ACTION_CD, serviceActionCd);
			return map;
		}
		return null;
	}
	
	/**
	 * This method returns a map containing Service Action Code and Transaction ID for a Refund.
	 * @param paymentRec
	 * @return
	 * @throws ControlledActivityException 
	 */
	public static Map<String, String> getServiceActionCdTransactionIdForRefund(Payment paymentRec) throws ControlledActivityException{
		logger.info("(+)getServieActionCdTransactionIdForRefund()");
		
		//local variables
		PaymentServiceMessage paymentSvcRec = null;
		List<PaymentServiceMessage> paymentSvcMsgList = null; 
		String transactionId = null;
		String serviceActionCd = null;
		Map<String, String> map = new HashMap<String, String>();
		
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Capture messages are read for the associated payment, not the refund itself. The
			// refund is sent against that payment's capture transaction id.
			paymentSvcMsgList = paymentDao.getPaymentServiceMessagesByPaymentAndType(paymentRec.getAssociatedPaymentId(), EPWFReferenceDataConstants.SERVICE_TYPE_CD.Capture.name());
			
			Map<String, String> m = new HashMap<String, String>();
			m = RefundPaymentHelper.isRefundRequestedAmtValid(paymentRec.getAssociatedPaymentId(),paymentRec.getPaymentId(),
					new BigDecimal(paymentRec.getPaymentAmt()), new BigDecimal(paymentRec.getConvenienceFeeAmt()));
			
			// Amount validity is checked first, and the ENS eligibility check, which may call the
			// ENS payment history service, runs only when the amount is valid. Failing either one
			// cancels the refund. Passing both but failing the original status check changes
			// nothing and yields null, so the refund gets no staging row and keeps its status.
			if(m.get("isRefundRequestValid").equalsIgnoreCase(TRUE) && isENSRefundEligible(paymentRec)){
				if(hasValidOriginalPaymentStatus(paymentRec)){
					//Get the Capture Trx ID in case there are multiple Capture trxns for the same Parent Payment.
					if(paymentSvcMsgList != null && paymentSvcMsgList.size() > 0){
						paymentSvcRec = paymentSvcMsgList.get(0);
						//update payment status before creating stage capture detail
						paymentDao.updatePaymentStatus(paymentRec.getPaymentId(), EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Inprogress.toString(),"EPWF_APP");
						transactionId = paymentSvcRec.getServiceTransactionId();
						serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Refund.name();
					}
					else{
						logger.info("Capture Details are not present in PaymentServiceMessage Table for Payment ID :" + paymentRec.getAssociatedPaymentId());
				   		//sending a mail if failure occurs to get the ServiceMessage by Payment and Type
						AlarmLogger.sendEmail(paymentRec.getPaymentId().toString(), paymentRec.getVendorCd().trim() +EPWFProcessDef.BatchProcesses.BatchCaptureRequestProc.toString(),"CAPTURE details missing for refund in Payment Service Message table for the payment id: "+paymentRec.getPaymentId().toString() , "CaptureRequestBatch Issue: CAPTURE details missing");
					}
				}
			}
			else{
				// Cancel the Refund 
				paymentDao.updatePaymentStatus(paymentRec.getPaymentId(), EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString(),"EPWF_APP");
				// A failure to stage the notation is only emailed; the cancellation above stays in
				// place.
				try{
					createStageActivityRecordForCanceledRefund(paymentRec, EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString());
				}
				catch(Exception e){
					logger.error("Exception occured while creating StageActivity record", e);
					AlarmLogger.sendEmail(null, paymentRec.getVendorCd().trim()+EPWFProcessDef.BatchProcesses.BatchCaptureRequestProc.toString(),"Caught Exception: \n" + e.getMessage(), "CaptureRequestBatch FAILURE: Unable to create StageAcitivy record");
				}
			}
		}
		catch (EPWFDAOException e) {
			logger.error("Exception caught in getServieActionCdTransactionIdForRefund() - in the DAO class ", e);
			AlarmLogger.sendEmailandLogAlarm(null, paymentRec.getVendorCd().trim()+ EPWFProcessDef.BatchProcesses.BatchCaptureRequestProc.toString(),"Caught EPWFDAOException: \n" + e.getMessage(), "CaptureRequestBatch FAILURE - EPWFDAOException",  9001);
		}
		catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException caught in getServieActionCdTransactionIdForRefund() - while getting instance of Service Locator ", e);
			AlarmLogger.sendEmailandLogAlarm(null, paymentRec.getVendorCd().trim()+ EPWFProcessDef.BatchProcesses.BatchCaptureRequestProc.toString(),"Caught ServiceLocatorException: \n" + e.getMessage(), "CaptureRequestBatch FAILURE - ServiceLocatorException",  9000);
		}
		catch (Exception e){
			logger.error("Exception caught in getServieActionCdTransactionIdForRefund() - ",e);
		}
		
		logger.info("(-)getServieActionCdTransactionIdForRefund()");
		
		// Null unless a capture transaction id was found. Cancellation and every caught exception
		// leave it null.
		if(!MiscUtils.isStringNullOrEmpty(transactionId) && !MiscUtils.isStringNullOrEmpty(serviceActionCd)){
			map.put(AUTHORIZATION_TRX_ID, transactionId);
			map.put(SERVICE_ACTION_CD, serviceActionCd);
			return map;
		}
		return null;
	}
	
	/**
	 * This method checks whether the offsetting payment has a valid payment status.
	 * @param payment
	 * @return boolean
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */
	public static boolean hasValidOriginalPaymentStatus(Payment payment)throws ServiceLocatorException, EPWFDAOException{
		logger.info("(+)hasValidOriginalPaymentStatus()");
		boolean isValid = false;
		
		// Get an instance of payment dao through service locator.
		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		// The status checked belongs to the associated payment, looked up by its id.
		Payment originalPayment = paymentDao.findEntityById(payment.getAssociatedPaymentId());
		
		//for Settlement COmpleted status, also allowing POsted, POsting_Requested, POsting_Pending, Posting_Error
		String originalPaymentStatus = originalPayment.getPaymentStatusCd();
		// Five statuses count as settled, compared case-insensitively. Any other status returns
		// false.
		if (!originalPaymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name()) &&
				!originalPaymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name()) &&
					!originalPaymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Requested.name()) &&
					!originalPaymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Pending.name()) &&
						!originalPaymentStatus.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name())){
			logger.info("Settlement is not completed for Original Payment. Current Status is : "+ originalPaymentStatus);
			}
		else{
			isValid = true;
		}
		logger.info("(-)hasValidOriginalPaymentStatus()");
		return isValid;
	}
	
	/**
	 * This method will create a transaction using the stage record details and payment details passed in
	 * @param stageCaptureDetail
	 * @param paymentDetails
	 * @return
	 */
	public static IBMWebservicesTRXWrapper createTransaction(StageCaptureDetail stageCaptureDetail, Payment paymentDetails) {
		logger.info("(+) createTransaction()");
		IBMWebservicesTRXWrapper transaction = new IBMWebservicesTRXWrapper();
		String serviceActionCd = stageCaptureDetail.getServiceActionCd();
		//set external transaction id
		transaction.setExternalTransactionID(paymentDetails.getPaymentId().toString());
		transaction.setService(serviceActionCd);
		//set the project cd
		transaction.setProjectCd(paymentDetails.getProjectCd());
		//set the merchantCountry cd
		transaction.setMerchantCountry("US");
		try {
		
	   	    if(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Collect.name().equalsIgnoreCase(serviceActionCd)){
			      //set the profile reference id
			      transaction.setProfileReference(stageCaptureDetail.getProfileReferenceId());
			      //set the isRecurring flag to true for Collect requests
			      transaction.setIsRecurring(true);
	   	    }
	   	    else{
			      //set the Transaction reference id
			      transaction.setTransactionReference(stageCaptureDetail.getTransactionReferenceId());
	   	    }
			// Consent medium goes only with ACHVerCap, CardAuthCap and Collect. Plain Capture and
			// Refund omit it.
			if(EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerCap.name().equalsIgnoreCase(serviceActionCd) 
					 	 || EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthCap.name().equalsIgnoreCase(serviceActionCd)
					 		 || EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Collect.name().equalsIgnoreCase(serviceActionCd)){
					     transaction.setConsentMedium(paymentDetails.getConsentMediumCd());
	   	    }
			
			if(EPWFReferenceDataConstants.PAYMENT_TYPE.AD.equals(paymentDetails.getPaymentTypeCd()) || 
			   EPWFReferenceDataConstants.PAYMENT_TYPE.AP.equals(paymentDetails.getPaymentTypeCd())){
			 //set the order number and order date for AD and AP types     	
			 transaction.setOrderNumber(paymentDetails.getOrderNo());
			 // The processing date serves as both order and invoice date. Past dates were moved to
			 // the system date when the staging rows were built, and the payment is reloaded
			 // before this call.
			 transaction.setOrderDate(paymentDetails.getPaymentProcDt());
			}
			    //set the invoice number and invoice date
			    transaction.setInvoiceNumber(paymentDetails.getBillingApplicationAccntId().toString());
			    transaction.setInvoiceDate(paymentDetails.getPaymentProcDt());
			    //set the payment number 
			    transaction.setPaymentNumber(paymentDetails.getPaymentId().toString());
			    
			    transaction.setTransactionLabel0(paymentDetails.getBillingApplicationAccntId().toString());
				transaction.setTransactionLabel1(paymentDetails.getPaymentId().toString());
				// Label 2 carries the batch id of the staging row.
				transaction.setTransactionLabel2(stageCaptureDetail.getBatchTransactionId().toString());
				transaction.setTransactionLabel3(paymentDetails.getBillingApplicationCd().toString());
				transaction.setTransactionLabel4(paymentDetails.getSourceApplicationCd().toString());
				transaction.setTransactionLabel5(paymentDetails.getDestApplicationCd().toString());
			    
			    //set the currency
			    transaction.setCurrency("USD");
			    
			    //set the Net Amount,Tax Amount and Gross Amount
			    populateNetTaxAndGrsAmountsInRequest(paymentDetails,transaction);
						
				// Set Vendor Customer Info
				if(!MiscUtils.isStringNullOrEmpty(paymentDetails.getVendorCustomerId())) {
			    	transaction.setCustomerId(paymentDetails.getVendorCustomerId());
				}
				transaction.setCustType(paymentDetails.getVendorCustomerTypeCd());
			
				transaction.setCusFirstName(paymentDetails.getFirstNm());
				transaction.setCusLastName(paymentDetails.getLastNm());
				transaction.setCusCompanyName(paymentDetails.getBusinessNm());
			
				// Loop through all the payment addresses to find the billing address details
				Iterator<PaymentAddress> paymentAddressIterator = paymentDetails.getPaymentAddresses().iterator();
				Address addressDetails = null;
				PaymentAddress paymentAddress = null;
				while( paymentAddressIterator.hasNext() ){
				     paymentAddress = paymentAddressIterator.next();
				     if(paymentAddress.getAddressTypeCd() != null && EPWFReferenceDataConstants.ADDRESS_TYPE.BLG.name().equalsIgnoreCase(paymentAddress.getAddressTypeCd())){
				    	    addressDetails = paymentAddress.getAddress();
				    		if(addressDetails != null){
				    			   transaction.setCusAddressLine1(addressDetails.getPrimaryDeliveryAdrs());
				    			   transaction.setCusAddressLine2(addressDetails.getSecondaryDeliveryAdrs());
				    			   transaction.setCusCity(addressDetails.getCityNm());
				    			   transaction.setCusZipCode(addressDetails.getPostalCd());
				    			   transaction.setCusState(addressDetails.getStateCd());
					        	   //it should default to US
				    			   transaction.setCusCountry("US");
				    		 }
			    	
			    	 }
				}
				
				// Email is sent for every vendor except IBM.
				if(!EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equalsIgnoreCase(paymentDetails.getVendorCd())){
					 transaction.setCusEmail(paymentDetails.getEmailAdrs());
				}
			    logger.info("(-) createTransaction()");
			    return transaction;
		}
		catch (Exception e){
			logger.error("Exception caught while creating IBMTransaction record in BatchCaptureRequest - ",e);
			transaction = null;
			
		}
		
		return transaction;
	}
	
    /** Create StageActivity record for cancelled/suspended payments (refunds)
     * Reason StageActivity created, for Refund payments that are Cancelled/Suspended no workflow created. 
     * @throws EPWFDAOException 
     * 
     * */
	
    private static void createStageActivityRecordForCanceledRefund(Payment paymentRec,	String paymentStatus) throws EPWFDAOException {
   	logger.info("createStageActivityRecordForCanceledRefund(+)");   	
   	StagingBatchActivityWrapper stagingBatchActivityWrapper = null;
   	MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable processVariable = MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable.Factory.newInstance();
   	processVariable.setName("NotesSubProcess_PaymentStatus");
   	processVariable.setValue(paymentStatus);
   	MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable [] p1 = {processVariable};
   	stagingBatchActivityWrapper = new StagingBatchActivityWrapper();
   	stagingBatchActivityWrapper.setProcessVariable(p1);
   	try {
   		StageActivityDao stageActivityDao = (StageActivityDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageActivityDao");
   		stageActivityDao.stageFailurePaymentRecords(paymentRec.getPaymentId(),EPWFReferenceDataConstants.ACTIVITY_TYPE.Notation.toString(), 
   				stagingBatchActivityWrapper.toString(),paymentStatus);
	} catch (Throwable e) {
		// Any Throwable, Errors included, is wrapped with code -1, so the caller sees a single
		// checked exception type.
		throw new EPWFDAOException(-1,"Failed to StageActivity record for: paymentId["+paymentRec.getPaymentId() +"]", e );		
	}	
   	logger.info("createStageActivityRecordForCanceledRefund(-)");
    }

     /**This method checks whether the payment file has atleast minimum required payments that are ready to be captured.
      * 
      * @param paymentScheduleCd
      * @param paymentMethodCd
      * @param minPayments
      * @param paymentVendorCd
      * @return
      * @throws ServiceLocatorException
      * @throws EPWFDAOException
     */
	public static boolean hasMinimumPmntsInCaptureReady(String paymentScheduleCd, String paymentMethodCd, String minPayments, String paymentVendorCd) throws ServiceLocatorException, EPWFDAOException {
		logger.info("(+)CaptureRequestBatchHelper: hasPaymentsInCaptureReady()");
		// The threshold is validated before any database access. A missing or non-numeric value
		// throws the unchecked NumberFormatException.
		if(MiscUtils.isStringNullOrEmpty(minPayments) || !MiscUtils.isNumeric(minPayments)) {
			logger.info("Minimum Expected Payments to be in Capture_Ready status: " + minPayments);	
			throw new NumberFormatException("No Minimum Payments Configured Or Non Numeric Value");
		}
		
		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		List<Payment> pmtListInCaptureReady  = paymentDao.getPmtsByStatusScheduleMethodAndVendor(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.name(), paymentScheduleCd, paymentMethodCd, paymentVendorCd);
		logger.info("size of pmtListInCaptureReady " + pmtListInCaptureReady.size());	
		// The list must be non-empty as well as large enough. A threshold of "0" with no ready
		// payments still gives false, and "5" with four ready payments gives false too.
		if(pmtListInCaptureReady != null && !pmtListInCaptureReady.isEmpty() && pmtListInCaptureReady.size() >= Integer.valueOf(minPayments)){
			logger.info("(-)CaptureRequestBatchHelper: hasPaymentsInCaptureReady()");
			return true;
		}
		else{
			logger.info("In sufficient number of payments in Capture_ready Status");
			logger.info("(-)CaptureRequestBatchHelper: hasPaymentsInCaptureReady()");
			// SPEEDPAY recurring runs go ahead even below the threshold, including with no
			// payments at all, as the empty-file log line notes.
			if("SPEEDPAY".equalsIgnoreCase(paymentVendorCd) && "Recurring".equalsIgnoreCase(paymentScheduleCd)){
				logger.info("EMPTY PPP file creation hasMinimumPmntsInCaptureReady with paymentScheduleCd=" + paymentScheduleCd);
				return true;
			}
			return false;
		}
	}
	
	
	/**
	 * HCDE requests carry only the project code, the vendor's payment id and the internal payment
	 * id as source payment number.
	 */
	private static HCDEWebServicesTRXWrapper createHCDECaptureReqTransactionRecord(StageCaptureDetail stageCaptureDetail, Payment paymentDetails){
		logger.info("(+)CaptureRequestBatchHelper: createHCDEBatchTransactionRecord()");
		HCDEWebServicesTRXWrapper transaction = new HCDEWebServicesTRXWrapper();
		// Set Project Code to send in XML
		transaction.setProjectCode(paymentDetails.getProjectCd());
		transaction.setPaymentId(paymentDetails.getVendorPaymentId());
		transaction.setSourcePaymentNumber(String.valueOf(paymentDetails.getPaymentId()));
		logger.info("(-)CaptureRequestBatchHelper: createHCDEBatchTransactionRecord()");
		return transaction;
	}
	
	/**
	 * This method returns a map containing Service Action Code and Transaction ID for a HCDE one time payment.
	 * @param paymentSvcMsgList
	 * @param paymentRec
	 * @return
	 */
	public static Map<String, String> getServiceActionCdTransactionIdForHCDE(List<PaymentServiceMessage> paymentSvcMsgList, Payment paymentRec){
		logger.info("(+)getServieActionCdTransactionIdForOneTime()");
		String serviceActionCd = null;
		PaymentServiceMessage paymentSvcRec = null;
		String transactionId = null;
	    Map<String, String> map = new HashMap<String, String>();
		if(paymentSvcMsgList != null && paymentSvcMsgList.size() > 0){
			paymentSvcRec = paymentSvcMsgList.get(0);
			transactionId = paymentSvcRec.getServiceTransactionId();
			    // HCDE always uses Capture, whatever the authorization status.
			    serviceActionCd = EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.Capture.name();
		}
		else{
			logger.info("Authorization details are not present in PaymentServiceMessage Table for Payment ID :" + paymentRec.getPaymentId());
			//sending a mail if failure occurs to get the ServiceMessage by Payment and Type
			AlarmLogger.sendEmail(paymentRec.getPaymentId().toString(), EPWFProcessDef.BatchProcesses.HCDEBatchCaptureRequestProc.toString(),"Authorization details missing for payment in Payment Service Message table for the payment id: "+paymentRec.getPaymentId().toString() , "CaptureRequestBatch Issue: Authorization details missing");						
		}
		logger.info("(-)getServieActionCdTransactionIdForOneTime()");
		if(!MiscUtils.isStringNullOrEmpty(transactionId) && !MiscUtils.isStringNullOrEmpty(serviceActionCd)){
			map.put(AUTHORIZATION_TRX_ID, transactionId);
			map.put(SERVICE_ACTION_CD, serviceActionCd);
			return map;
		}
		return null;
	}

	private static void populateNetTaxAndGrsAmountsInRequest(Payment paymentDetails,
			IBMWebservicesTRXWrapper transaction) throws Exception {
		logger.info("populateNetTaxAndGrsAmountsInRequest(+)");
		BigDecimal paymentAmt = new BigDecimal(paymentDetails.getPaymentAmt());
		BigDecimal convFeeAmt = new BigDecimal(paymentDetails.getConvenienceFeeAmt());
		BigDecimal taxAmt = new BigDecimal(paymentDetails.getTotalTaxAmt());
		// Gross is payment plus convenience fee plus stored total tax, rounded half up to two
		// places. For 100.00, 2.50 and 7.125 it is 109.63, and both branches below send this same
		// gross.
		BigDecimal grsAmt = paymentAmt.add(convFeeAmt).add(taxAmt).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		logger.info("Gross Amount: " +grsAmt);
		
		// When sales tax is recalculated, the tax sent is the calculator's value, with null or
		// negative treated as zero. Net is gross minus that tax, so gross 109.63 with a calculated
		// 7.13 gives net 102.50. Gross still holds the stored total tax, not the recalculated one.
		if(SalesTaxCalculator.isSalesTaxCalReq(paymentDetails.getPaymentId())){
			Double taxAmount = SalesTaxCalculator.calculate(paymentDetails.getPaymentId());
			// new BigDecimal(double) keeps the exact binary value of the double, so the rounding
			// on the next line is what brings it to cents.
			BigDecimal salesTaxAmt = (taxAmount != null) ? new BigDecimal(taxAmount) : new BigDecimal(0);
			salesTaxAmt = salesTaxAmt.setScale(2, BigDecimal.ROUND_HALF_UP);
			if(salesTaxAmt.compareTo(new BigDecimal(0))<0){
				salesTaxAmt = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
			}			
			transaction.setTaxAmount(salesTaxAmt.doubleValue());
			transaction.setGrossAmount(grsAmt.doubleValue());
			transaction.setNetAmount(grsAmt.subtract(salesTaxAmt).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		}else{
			// Without recalculation, net is payment plus fee rounded to cents, and the stored
			// total tax is sent unrounded.
			transaction.setNetAmount(paymentAmt.add(convFeeAmt).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			transaction.setTaxAmount(paymentDetails.getTotalTaxAmt());
			transaction.setGrossAmount(grsAmt.doubleValue());
		}
		logger.info("populateNetTaxAndGrsAmountsInRequest(-)");
	}
	
	 /**
	  * This method is used to verify the refund details with ENS using the ENS Payment History
	  * service call.
	  * @param refundRecord
	  * @return
	  * @throws Exception
	  */
	private static Boolean isENSRefundEligible(Payment refundRecord)throws Exception {
		Map<String, String> pmtHistoryResultMap = null;
		// Eligible by default. Non-ENS billing applications skip the check entirely, and ENS
		// refunds through IBM from CSM or EPP skip the history call.
		Boolean isENSRefundEligible = true;
		try {
			if(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equalsIgnoreCase(refundRecord.getBillingApplicationCd())){
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.IBM.name().equalsIgnoreCase(refundRecord.getVendorCd())  && (EPWFReferenceDataConstants.APPLICATION_CD.CSM.name().equals(refundRecord.getSourceApplicationCd()) 
						|| EPWFReferenceDataConstants.APPLICATION_CD.EPP.name().equals(refundRecord.getSourceApplicationCd()))){  
					logger.info("The amount is already adjusted and EPWF is cancelling the refund as Actv_pmt_amt is already adjusted. EPWF is relaxed to check actv_pmt_amt for payment :"+ refundRecord.getAssociatedPaymentId());
					isENSRefundEligible = true;
                }
				else{
					ENSPaymentHistoryServiceHelper ensPaymentHistoryServiceHelper = new ENSPaymentHistoryServiceHelper();
					PaymentHistoryRequest paymentHistoryRequest = ensPaymentHistoryServiceHelper.buildEnsPaymentHistoryRequest(refundRecord.getBillingApplicationAccntId());
					PaymentHistoryResponse paymentHistoryResponse = ensPaymentHistoryServiceHelper.invokeENSPmtHistoryService(paymentHistoryRequest);
					pmtHistoryResultMap = ensPaymentHistoryServiceHelper.isENSRefundEligible(paymentHistoryResponse,refundRecord);
					// Boolean.valueOf gives true only for "true" in any case. A missing or other
					// value counts as not eligible and cancels the refund.
					isENSRefundEligible = Boolean.valueOf(pmtHistoryResultMap.get("isENSRefundEligible"));
				}
			}
			
			if(isENSRefundEligible==false){
				// A false result can only come from the history service branch, so the result map
				// is always set when this line runs.
				logger.info("Refund is not eligible because, "+pmtHistoryResultMap.get("errorMsg")+ " for payment: "+ refundRecord.getAssociatedPaymentId());
				logger.info("Cancelling the Refund");
			}
			return isENSRefundEligible;
		} catch (Exception e) {
			logger.error("Caught Exception while checking eligibility for ENS Refund",e);
			// Rethrown into the refund method's catch-all, which ends with null: the refund is
			// neither canceled nor staged.
			throw e;
		}
	}
	
}//end of class
