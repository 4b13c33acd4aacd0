/*
 * Validates and loads a vendor response file that has no header or trailer, so every line is a
 * 108-character detail record. validateFileStructure checks each line's length, returns "true" or
 * "false", and writes any reason to the shared FileProcessStatusReport.
 * createStageVendorTransactionRecords maps every line through buildStageVendorRecord into a
 * Pending StageVendorTransaction and persists it, stopping at the first failure. DAOs are looked
 * up through ServiceLocator on each call.
 */
package com.minozo.epwf.batch.Import;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthAndImportFileProcessingForPPP {
	/**
	 * Logs under the AuthAndImportFileProcessing category, so messages from both classes share one
	 * logger name.
	 */
	private static Log log = LogFactory.getLog(AuthAndImportFileProcessing.class);
	
	/**
	 * Every line from index 0 is loaded, with no record-type check. It returns false at the first
	 * line that fails to map or persist, and earlier records stay created. It returns true
	 * otherwise, including for a null or empty list.
	 */
	public static Boolean createStageVendorTransactionRecords(Long batchTransactionId,FileProcessStatusReport fileProcessStatusReport,List<String> fileRecords,String transactionStatusCd) throws EPWFDAOException, ServiceLocatorException{
		log.info("(+) createStageVendorTransactionRecords()");
		int count=0;
		StageVendorTransactionDAO stageVendorTransactionDao =(StageVendorTransactionDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		Boolean isStageVendorRecPersisted=true;
		StageVendorTransaction stageVendorRecord=null;
		List<StageVendorTransaction> stageVendorRecList=new ArrayList<StageVendorTransaction>();
		if(fileRecords != null && !fileRecords.isEmpty()){
			for (int i = 0; i < (fileRecords.size()); i++) {//GET RECORD
				String record = fileRecords.get(i);
				try{
					stageVendorRecord=buildStageVendorRecord(record, batchTransactionId,transactionStatusCd,paymentDao);//MAP RECORD
					stageVendorRecord=stageVendorTransactionDao.createEntity(stageVendorRecord);
					stageVendorRecList.add(stageVendorRecord);
					count++;
					// The report carries the running total, so after a failure it shows how many
					// lines were loaded before it.
					fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(count));
				}catch(Exception e){
					log.error("Error occured while persisting/Updating/Retrieving records to/from database" , e);
					fileProcessStatusReport.setfailureReasons("Failed to insert record ["+record+"]");
					isStageVendorRecPersisted=false;
					return isStageVendorRecPersisted;
				}
					
			}
		}
		log.info("(-) createStageVendorTransactionRecords()");
		log.info("stageVendorRecList size:"+stageVendorRecList.size());
		return isStageVendorRecPersisted;
	}

	/**
	 * Maps one 108-character line by end-exclusive columns: 0-13 billing account, 14-21 amount,
	 * 21-23 response code, 24-84 description and 84-107 payment id. Columns 13 and 23 and the
	 * final character are not read.
	 */
	private static StageVendorTransaction buildStageVendorRecord(
			String record, Long batchTransactionId,String transactionStatusCd,PaymentDao paymentDao) throws EPWFDAOException, NumberFormatException {
		log.info("(+) buildStageVendorRecord()");
		StageVendorTransaction stageVendorRecord=new StageVendorTransaction();
		
		stageVendorRecord.setBatchTransactionId(batchTransactionId);
		stageVendorRecord.setBillingApplicationAccntId(record.substring(0, 13).trim());
		stageVendorRecord.setPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(record.substring(14, 21)));
		// A non-numeric payment id throws NumberFormatException here, before anything is
		// persisted, and the caller reports it as a failed insert.
		Payment payment=paymentDao.getCompletePayment(Long.parseLong(record.substring(84, 107).trim()));//Long paymentId
		// Only a Payment type sets "D"; a refund, any other type or a missing payment leaves the
		// transaction type unset.
		if(payment!=null && 
				EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(payment.getTransactionTypCd())){
			stageVendorRecord.setTransactionTypCd("D");
		}
		// Blank response code columns default to "999".
		if(!MiscUtils.isStringNullOrEmpty((record.substring(21, 23).trim()))){
			stageVendorRecord.setPaymentProcessorResponseCd(record.substring(21, 23).trim());
		}else{
			stageVendorRecord.setPaymentProcessorResponseCd("999");
		}
		stageVendorRecord.setPaymentProcessorRespDesc(record.substring(24, 84).trim());
		
		// The same parsed id fills both paymentId and originalPaymentId.
		Long paymentId=Long.parseLong(record.substring(84, 107).trim());
		stageVendorRecord.setPaymentId(paymentId);
		stageVendorRecord.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
		stageVendorRecord.setTransStatusCd(transactionStatusCd);
		stageVendorRecord.setOriginalPaymentId(paymentId);
		//Setting Audit Fields
		AuditingFields auditFields =new AuditingFields();
		log.info("AuditingFields :"+auditFields.getCreatedBy()+","+auditFields.getCreationDate()+","+
		auditFields.getLastUpdatedBy()+","+auditFields.getlastUpdateDate());
		stageVendorRecord.setAuditFields(auditFields);
		log.info("(-) buildStageVendorRecord()");
		log.info("stageVendorRecord:"+stageVendorRecord);
		return stageVendorRecord;
	}
	
	/**
	 * Returns "true" when every line is exactly 108 characters long. It returns "false" for a null
	 * or empty list or for a line of the wrong length, recording the reason in the report. The DAO
	 * lookup at the start can throw the declared exceptions before any line is checked.
	 */
	public static String validateFileStructure(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport,String filename) throws ServiceLocatorException, EPWFDAOException {
		log.info("(+) validateFileStructure()");
		String batchTransactiontypeCd = EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name();
		String batchTransactionStatusCd = EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name();
		filename.split("_");
		String vendorCode = EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.PPP.name();
		// Look up the sent capture request batch transactions of the PPP vendor
		BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
		List<String> batchStatuses = new ArrayList<String>();
		batchStatuses.add(batchTransactionStatusCd);
		batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses,batchTransactiontypeCd,vendorCode); 
        
		log.info("Total number of records in file="+(fileRecords != null ? fileRecords.size() : 0));
		if(fileRecords != null && !fileRecords.isEmpty()){
			if(fileRecords.size() > 0){//Check that there are at least  1 record
				log.info("The File has a valid structure.");
				// Validation stops at the first line of the wrong length; for example, lines of
				// 108 then 107 characters fail on the second line, with 107 in the reason.
				for (int i = 0; i < (fileRecords.size()); i++) {
					String record = fileRecords.get(i);
					log.info("Record length="+record.length());
					
					if(! isValidInformationDetailRecord(record , fileProcessStatusReport)){
						return "false";
					}
				}
			}else {
				fileProcessStatusReport.setfailureReasons("There is no record in the file");
				return "false";
			}
	
			}else{
			fileProcessStatusReport.setfailureReasons("No records found in file");
			return "false";
		}
		return "true";
	}
	
	/**
	 * This method validates the information detail record.
	 */
	public static boolean isValidInformationDetailRecord(String record,FileProcessStatusReport fileProcessStatusReport){
		log.info("(+) isValidInformationDetailRecord()");
		try{
			// Only the length is checked; field contents are first parsed during loading.
			if(record.length()!=108){
				log.info("Expecting InformationDetaildRecord of length 108. Actual length:"+record.length());
				fileProcessStatusReport.setfailureReasons("Expecting InformationDetaildRecord of length 108. Actual length:"+record.length());
				return false;
			}
		}catch(Exception e){
			log.error("Error while validating information detail record",e);
			fileProcessStatusReport.setfailureReasons("The information detail record is not valid ["+record+"]");
			e.printStackTrace();
			return false;
		}
		log.info("(-) isValidInformationDetailRecord()");
		return true;
	}
	
	
}
