package com.minozo.epwf.batch.settlement;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.processor.instaLink.SendSucessCardNotificationsFilesProcessor;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates and stages SPEEDPAY settlement files. Each file is a list of fixed-width lines: a
 * 155-char header first, a 155-char trailer last, and 262-char detail records in between. All
 * field offsets below are zero-based substring ranges.
 */
public class SPSettlementFileProcessor {
	
	private static Log log = LogFactory.getLog(SPSettlementFileProcessor.class);

	/**
	 * This method will check whether the batch Seq No present on the file name exists in the DB.
	 * This method will check whether there are any duplicate Files exist.
	 * 
	 * @param headerRec
	 * @param reportFile
	 * @param isCBRFile
	 * @param fileName 
	 * @return
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */
	public static boolean isValidHeader(String headerRec, FileProcessStatusReport reportFile, boolean isCBRFile, String fileName) throws ServiceLocatorException, EPWFDAOException{
		log.info("(+) isValidHeader()");
		String recordTyp;
		
		//Validate Header record Length
		if(headerRec.length() != 155){
			log.info("Length is not equal to "+155+","+"Actual Length :"+headerRec.length());
			reportFile.setfailureReasons("Header record length is not equal to "+155+" ");
			return false;
		}
		
		//Validate Header Record Type From Settlement File
		recordTyp = headerRec.substring(0, 1);
		if(!MiscUtils.isStringNullOrEmpty(recordTyp) && recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.H.name())){
			
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			
			Long seqNum = null;
			//Validation for Success File.
			/**
			 * Success File will not be received for CBR Files. So doing these checks only for CaptureRequest.
			 */
			if(!isCBRFile) {
				//Get the Batch sequence number from file name
				String[] fileEle = fileName.split("_");
				boolean isSeqNumFound = false;
				
				List<String> batchStatuses = new ArrayList<String>();
				batchStatuses.add(EPWFReferenceDataConstants.BATCH_STATUS_CD.Sent.name());
				
				
				// The sequence number is the third underscore token of the file name, e.g.
				// "SRC_SUC_000123_x" gives 123. With fewer than three tokens the Sent-batch check
				// is skipped. A non-numeric token throws NumberFormatException, which is not
				// caught here.
				if(fileEle.length > 2){
					seqNum = new Long(fileEle[2]);
				}
				if(seqNum !=null ){
					// The file-name sequence must match a SPEEDPAY CaptureRequest batch still in
					// Sent status, or the file is rejected.
					List<BatchTransaction> captureBatchTrnRecList = batchTransactionDao.getBatchTransactionbyTrxStatusAndTypeAndVendor(batchStatuses, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.CaptureRequest.name(), 
							EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name());
					for (BatchTransaction batchTrx : captureBatchTrnRecList) {
						if(seqNum.equals(batchTrx.getBatchTransactionSeqNo())){
							isSeqNumFound = true;
							break;
						}
					}
					if(!isSeqNumFound){
						log.info("Batch Sequence Number is not present in the DB.");
						reportFile.setfailureReasons("Batch Sequence Number in the file is not present in the DB.");
						return false;
					}
				}
				
				// The file-name sequence number has already been checked above. From here on
				// seqNum holds the header value from chars 13-18, trimmed, and the duplicate
				// lookup uses that value, not the file-name one.
				seqNum = new Long(headerRec.substring(13, 19).trim());
				
				//Start details Success File Validation from BatchTranction table
				StringBuffer fileNamePattern = new StringBuffer(MiscUtils.getApplicationProperty(
						"IBMBatchProcess", "sourceCode"))
						.append("_")
						.append("SUC")
						.append("_")
						.append("%"); // Append Wild card character with Success String
				
				// Any existing VendorTrans batch with the same header sequence and a file name
				// like sourceCode_SUC_% marks this file as a duplicate.
				List batchTransactionsList = batchTransactionDao.getBatchTransactionRecByFileNamePatternAndTypeAndSeq(fileNamePattern.toString(),
						EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name(), seqNum);
				if(batchTransactionsList!=null && batchTransactionsList.size()>0){
					log.info("Duplicate Success File Recieved from the SpeedPay");
					reportFile.setfailureReasons("Duplicate Success File Recieved from the SpeedPay.");
					return false;
					
				}
			}else{
				//Start details ChargeBackAndReversal File Validation from BatchTranction table
				seqNum = new Long(headerRec.substring(13, 19).trim());
				StringBuffer fileNamePattern = new StringBuffer(MiscUtils.getApplicationProperty(
						"IBMBatchProcess", "sourceCode"))
						.append("_")
						.append("CBR")
						.append("_")
						.append("%"); // Append Wild card character with CBR String
				
				// Same duplicate rule as for success files, but matched against sourceCode_CBR_%
				// names. CBR files get no file-name sequence check.
				List batchTransactionsList = batchTransactionDao.getBatchTransactionRecByFileNamePatternAndTypeAndSeq(fileNamePattern.toString(),
						EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.VendorTrans.name(), seqNum);
				if(batchTransactionsList!=null && batchTransactionsList.size()>0){
					log.info("Duplicate ChargeBackAndReversal File Recieved from the SpeedPay");
					reportFile.setfailureReasons("Duplicate ChargeBackAndReversal File Recieved from the SpeedPay.");
					return false;
				}
			}
						
		}else{
			log.info("Header reocrd type is not H");
			reportFile.setfailureReasons("Header reocrd type is not H");
			return false;
		}
		log.info("(-) isValidHeader()");
		return true;
	}
	
	/**
	 * This method is used to validate the Trailer record
	 * 
	 * @param trailerRec
	 * @param reportFile
	 * @param numOfRecs
	 * @return
	 */
	public static boolean isValidTrailer(String trailerRec, FileProcessStatusReport reportFile, int numOfRecs){
		log.info("(+) isValidTrailer()");
		String recordTyp;
		//Validate Trlaier record Length
		if(trailerRec.length() != 155){
			log.info("Length is not equal to "+155+","+"Actual Length :"+trailerRec.length());
			reportFile.setfailureReasons("Trailer record length is not equal to "+155+" ");
			return false;
		}
		
		//Validate Trailer Record Type From Settlement File
		recordTyp = trailerRec.substring(0, 1);
		if(!MiscUtils.isStringNullOrEmpty(recordTyp) && recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.T.name())){
			//validate SPEEDPAY settlement file CONTROL RECORD COUNT
			int count = Integer.parseInt(trailerRec.substring(2,10));
			if(count!=numOfRecs){//if count does not match fail file processing.
				log.info("Record Count in the Trailer Record is invalid.");
				reportFile.setfailureReasons("Record Count in the Trailer Record is invalid.");
				return false;
			}
		}else{
			log.info("Trailer reocrd type is not T");
			reportFile.setfailureReasons("Trailer reocrd type is not T");
			return false;
		}
		log.info("(-) isValidTrailer()");
		return true;
	}
	
	/**
	 * this method to validate the detail record of the file
	 * @param fileRecords
	 * @param reportFile
	 * @return
	 */
	public static boolean validateDetailRecs(List<String> fileRecords, FileProcessStatusReport reportFile){
		log.info("(+) validateDetailRecs()");
		// Index 0 and the last index are header and trailer. A list of two or fewer lines
		// validates as true. The reported record number i starts at 1 for the first detail line,
		// and on failure NbrOfRecsRead is set to it.
		for (int i = 1; i < fileRecords.size()-1; i++) {//escape header and trailer records and validate the detail records from SPEEDPAY
			String detailRec = fileRecords.get(i);

			//Validate detail record type
			if(detailRec.length() == 262){//CHeck the detail record length is equal to 262 or not.
				
				String recordTyp = detailRec.substring(0, 1);
				if(!MiscUtils.isStringNullOrEmpty(recordTyp) && recordTyp.equalsIgnoreCase(EPWFReferenceDataConstants.SETTLEMNT_REC_TYPE_FOR_SP.D.name())){
					
					//Validate SP Payment ID
					String spPayID = detailRec.substring(125, 139).trim();
					if (MiscUtils.isStringNullOrEmpty(spPayID) || !MiscUtils.isNumeric(spPayID)) {// Resport system to failure file if SPEED PAY ID is not numeric
						log.info("Invalid SP Payment ID for Record Number :" + i);
						reportFile.setfailureReasons("Invalid SP Payment ID for Record Number :" + i);
						reportFile.setNbrOfRecsRead(new Long(i));
						return false;
					}
					
					//Validate SP Refund ID
					//Apply Validation only for Transaction Type as C, B and R
					
					String transactionTyp=detailRec.substring(1, 2).trim();
					if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.C.name().equals(transactionTyp) || 
							EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equals(transactionTyp) || 
							EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equals(transactionTyp)){
						
						// Refund ID, chars 163-176, is required numeric only for types C, B and R.
						String spRefundID = detailRec.substring(163, 177).trim();
						if (MiscUtils.isStringNullOrEmpty(spRefundID) || !MiscUtils.isNumeric(spRefundID)) {// Resport system to failure file if SPEED PAY Refund ID is not numeric
							log.info("Invalid SPEEDPAY ID at position 162 to 177 for Record Number :" + i);
							reportFile.setfailureReasons("Invalid SPEEDPAY ID at position 162 to 177 for Record Number :" + i);
							reportFile.setNbrOfRecsRead(new Long(i));
							return false;
						}
						
						
					}
					
					//Validate Credit Card Number
					String creditCardNum = detailRec.substring(139, 155);
					if (MiscUtils.isStringNullOrEmpty(creditCardNum) || !MiscUtils.isNumeric(creditCardNum)) {// Resport system to failure file if Credit Card Number is not numeric
						log.info("Invalid Credit Card Number for Record Number :" + i);
						reportFile.setfailureReasons("Invalid Credit Card Number for Record Number :" + i);
						reportFile.setNbrOfRecsRead(new Long(i));
						return false;
					}
					
					//Validate Credit Card Auth Code
					//Apply validation only for PMt Method CC and Transaction type as C or D
					if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.C.name().equals(transactionTyp) || 
							EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.D.name().equals(transactionTyp) ){
						String creditCardAuthCd = detailRec.substring(155, 163).trim();
					    String payMethod = detailRec.substring(91, 93).trim();
					    
					    // The auth code, chars 155-162, is required only when the pay method at
					    // 91-92 is CC and the type is C or D.
					    if(!MiscUtils.isStringNullOrEmpty(payMethod) && payMethod.equalsIgnoreCase("CC") && MiscUtils.isStringNullOrEmpty(creditCardAuthCd)){
					    	log.info("Invalid Credit Card Auth Code for Record Number :" + i);
							reportFile.setfailureReasons("Invalid Credit Card Auth Code for Record Number :" + i);
							reportFile.setNbrOfRecsRead(new Long(i));
							return false;
					    }
					}
					
					if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equals(transactionTyp) || 
							EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equals(transactionTyp) ){
						//validate deposiot Date
						try {
							String depositDt = detailRec.substring(83, 91);
							if(depositDt!=null){
								// Deposit date, chars 83-90, is YYYYMMDD. A ParseException rejects
								// the record, as does a non-numeric payment amount at 50-61. Both
								// checks apply only to B and R.
								Calendar depCal = MiscUtils.convertYYYYMMDDToCalendar(detailRec.substring(83, 91));
								depCal.getTime();
							}else {
								log.info("Invalid Deposit Date for Record Number :" + i);
								reportFile.setfailureReasons("Invalid Deposit Date for Record Number :" + i);
								reportFile.setNbrOfRecsRead(new Long(i));
								return false;
							}
						} catch (ParseException e) {
							log.info("Invalid Deposit Date for Record Number :" + i);
							reportFile.setfailureReasons("Invalid Deposit Date for Record Number :" + i);
							reportFile.setNbrOfRecsRead(new Long(i));
							return false;
						}
						//validate payment amount
						String paymentAmt = detailRec.substring(50, 62);
						if (MiscUtils.isStringNullOrEmpty(paymentAmt) || !MiscUtils.isNumeric(paymentAmt)) {// Resport system to failure file if payment Amt is not numeric
							log.info("Invalid Payment Amount for Record Number :" + i);
							reportFile.setfailureReasons("Invalid Payment Amount for Record Number :" + i);
							reportFile.setNbrOfRecsRead(new Long(i));
							return false;
						}
					}
				}else{
					log.info("Detail reocrd type is not D for Record Number:" + i);
					reportFile.setfailureReasons("Detail reocrd type is not D for Record Number:" + i);
					reportFile.setNbrOfRecsRead(new Long(i));
					return false;
				}
			}else{// if length of the record is not equal to 262 fail the file.
				log.info("Length is not equal to "+262+","+"Actual Length :"+detailRec.length()+"for Record Number:" + i);
				reportFile.setfailureReasons("Detail record length is not equal to "+262+" for Record Number:" + i);
				reportFile.setNbrOfRecsRead(new Long(i));
				return false;
				
			}
		
		}
		log.info("(-) validateDetailRecs()");
		return true;
	}
	
	
	/**
	 * This method is used to build the batch transaction record from header and trailer record
	 * 
	 * @param fileName
	 * @param aggAmt
	 * @param seqNum
	 * @param numOfDetRecs
	 * @param batchTrnsactionTyp
	 * @return
	 */
		public static BatchTransaction buildBatchTransactionRecord(String fileName, Double aggAmt, Long seqNum, Long numOfDetRecs, String batchTrnsactionTyp){
			
			log.info("(+) buildBatchTransactionRecord()");
			BatchTransaction batchTransactionrecord = new BatchTransaction();
			
			batchTransactionrecord.setBatchTransactionTyp(batchTrnsactionTyp);
			
			// Delivery and receipt times come from two separate clock reads, so they can differ by
			// a few milliseconds.
			batchTransactionrecord.setBatchDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			
			batchTransactionrecord.setBatchFileNm(fileName);
			
			batchTransactionrecord.setBatchRecordCnt(numOfDetRecs);//number of detail records
			
			batchTransactionrecord.setAggregatedTransactionAmt(aggAmt);
			
			batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			            
			
			batchTransactionrecord.setBatchTransactionSeqNo(seqNum);
			
			batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.SPEEDPAY.name());
			
			batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
			
			// The batch starts as LoadInProgress. Callers are expected to move it on once the
			// detail rows are loaded.
			batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
			
			batchTransactionrecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.toString());
			
			// Audit fields are left as a fresh empty object for the DAO layer to fill.
			AuditingFields auditFields = new AuditingFields();
			
			batchTransactionrecord.setAuditFields(auditFields);
			
			log.info("(-) buildBatchTransactionRecord()");
			return batchTransactionrecord;
		}
		
		
		/**
		 * This method is used to persist all the SPEEDPAY records received in file.
		 * 
		 * @param fileRecords
		 * @param batchTransactionID
		 * @param reportFile 
		 * @return
		 * @throws ServiceLocatorException 
		 */
		@SuppressWarnings({ "all" })
		public boolean persistStageVendorTransactionRecs(List<String> fileRecords, Long batchTransactionID, FileProcessStatusReport reportFile, String transactionStatus)
				throws ServiceLocatorException
		{
			log.info("(+) persistStageVendorTransactionRecs()");
			// Filled as a side effect of buildStageVendorTransactionRecord with PPP payment IDs
			// from type D records.
			List<String> paymentIDs = new ArrayList<String>();
			
			StageVendorTransactionDAO stageVendorTransactionDao = 
					(StageVendorTransactionDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			
			for (int i = 1; i < fileRecords.size()-1; i++) {//escape first header record and last Trailer record 
				StageVendorTransaction stageVendorTransactionRec = buildStageVendorTransactionRecord(fileRecords.get(i), batchTransactionID,transactionStatus,paymentIDs);
				
				try{
					// Loading stops at the first failed insert. Rows inserted before it are not
					// removed here, and no notifications are sent.
					stageVendorTransactionDao.createEntity(stageVendorTransactionRec);
				}catch(Exception e){
					log.info("Exception occured while persisting in to "+"StageVendorTransaction table"+"  : "+String.valueOf(stageVendorTransactionRec));
					log.info(e.getMessage());
					reportFile.setfailureReasons("Exception Occurred while inserting Detail Record : "+i);
					reportFile.setfailureReasons("Unable to load record in to "+"StageVendorTransaction table"+" : "+String.valueOf(stageVendorTransactionRec));
					return false;
				}
				// After each insert this equals the number of detail rows stored so far, because i
				// starts at 1.
				reportFile.setNbrOfSuccessfulRecsLoaded(new Long(i));
			}
		
		//Send success card notifications for the collected payment IDs.
	      if(paymentIDs!=null && !paymentIDs.isEmpty()){
	            SendSucessCardNotificationsFilesProcessor sucessFileNotfication = new SendSucessCardNotificationsFilesProcessor();
	            sucessFileNotfication.processBatch(paymentIDs);
	      }
			log.info("(-) persistStageVendorTransactionRecs()");
			return true;
		}
		
		/**
		 * this method is used to build the stage Vendor Transation Record
		 * @param detailRec
		 * @param batchTransactionID 
		 * @param transactionStatus 
		 * @param paymentIDs
		 * @return
		 */
		public StageVendorTransaction buildStageVendorTransactionRecord(String detailRec, Long batchTransactionID,
				String transactionStatus, List<String> paymentIDs) {
			
			log.info("(+) buildStageVendorTransactionRecord()");
			StageVendorTransaction stageVendorTransactionRec = new StageVendorTransaction();
			PaymentDao paymentDao = null;
			Payment originalPayment = null;
			
			// Starts as Pending. It becomes Ignore only when a POS chargeback finds no matching
			// payment.
			stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
			
			//set Transaction Type
			
			String transactionTyp = detailRec.substring(1, 2).trim();
			stageVendorTransactionRec.setTransactionTypCd(transactionTyp);
			
			//set Billing Application Account ID.
			String ban = detailRec.substring(10, 32).trim();
			stageVendorTransactionRec.setBillingApplicationAccntId(ban);
			
			//set Original Payment Amount.
			stageVendorTransactionRec.setOriginalPaymentAmt(MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(62, 74)));
			
			//set Deposit Date
			try {
				Date depositDate = null;
				if(detailRec.substring(83, 91) != null){
					Calendar depCal = MiscUtils.convertYYYYMMDDToCalendar(detailRec.substring(83, 91));
					depositDate = depCal.getTime();
				}
				stageVendorTransactionRec.setDepositDate(depositDate);
			} catch (ParseException e) {
				log.error("Exception Occured while parsing the Deposit Date:");
				e.printStackTrace();
			}
			
			//Vendor Payment Method
			String payMethod = detailRec.substring(91, 93).trim();
			stageVendorTransactionRec.setVendorPmtMtd(payMethod);
			
			//SET Vendor Payment Sub Method.
			String paySubMethod = detailRec.substring(93, 101).trim();
			stageVendorTransactionRec.setPaymentProcessorCd(paySubMethod);
			
			//SET Routing NO
			String routingNo = detailRec.substring(101, 110).trim();
			if(!MiscUtils.isStringNullOrEmpty(routingNo)) {
				stageVendorTransactionRec.setBankRoutingCd(routingNo);
			}
			
			//SET Control payment ID and SPEED PAY ID
			String ctlPayID = detailRec.substring(111, 125).trim();//This is return transaction Original orignal PAyment id
			String spPayID = detailRec.substring(125, 139).trim();
			if(!MiscUtils.isStringNullOrEmpty(ctlPayID)){
				stageVendorTransactionRec.setOriginalPaymentId(new Long(ctlPayID));
			}else if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equals(transactionTyp) || 
					EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equals(transactionTyp)){
				//Original Payment ID and Payment ID is not available for POS Chargeback or Chargeback Reversal.
				//Get it on basic of SPPayId
				log.info("POS Chargeback Or ChargebackReversal. Get VendorPaymentId from Payment table.");
				// B or R with a blank control ID is looked up as a POS Payment by the SP payment
				// ID. The match's ID goes into PaymentId, not OriginalPaymentId, so
				// OriginalPaymentId stays null on this path.
				try {
					paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					List<Payment> paymentsList = paymentDao.getPmtsByVendorPayIdVendorCdAndTransType(spPayID, 
							EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.POS.name(), EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name());
					if(paymentsList != null && paymentsList.size() > 0){
						log.info("VendorOriginalPaymentId="+paymentsList.get(0).getVendorPaymentId());
						stageVendorTransactionRec.setPaymentId(new Long(paymentsList.get(0).getPaymentId().longValue()));
						originalPayment = paymentsList.get(0);
					}else{
						//Set it to Ignore.
						stageVendorTransactionRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name());
						log.info("No Payment record found in Payment table for the spPaymentId received on the file. SPPayId="+spPayID);
					}
				} catch (Exception e) {
					// Any lookup failure sends an alarm and returns null instead of a record.
					AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(), 
							"Exception Occurred while processing POS Chargeback and ChargebackReversalFile", 
							"Exception Occurred while processing POS Chargeback and ChargebackReversalFile");
					return null;
				}
			}
			
			try {
				paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The original payment is fetched by OriginalPaymentId when it is set; on the POS
				// path it comes from the lookup above.
				if(stageVendorTransactionRec.getOriginalPaymentId() != null){
					originalPayment = paymentDao.getCompletePayment(stageVendorTransactionRec.getOriginalPaymentId());
				}
				
				Double origGrossPaymentAmt = MiscUtils.getActualValueWithDecimalPlaces(detailRec.substring(50, 62));
				Double grossPaymentAmt = null;
				if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.toString().equals(
						stageVendorTransactionRec.getTransactionTypCd()) || 
						EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.toString().equals(
								stageVendorTransactionRec.getTransactionTypCd())){
					//Calculate Gross amount based on Original Amt + Convenience Fee
					Double convFee = 0.0;
					if(originalPayment != null && originalPayment.getConvenienceFeeAmt() != null){
						convFee = originalPayment.getConvenienceFeeAmt();
			
					}
					grossPaymentAmt = origGrossPaymentAmt + convFee;
					
					log.info("The Gross Amount calculated on Orig with Conv Fee : "+grossPaymentAmt);
				}else{
					grossPaymentAmt = origGrossPaymentAmt;
					log.info("The Gross Amount calculated on only Orig Amt : "+grossPaymentAmt);
				}
				
				//set the gross Payment Amount.
				stageVendorTransactionRec.setPaymentAmt(grossPaymentAmt);

				if(stageVendorTransactionRec != null && stageVendorTransactionRec.getOriginalPaymentId() != null &&
						EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.D.toString().equals(stageVendorTransactionRec.getTransactionTypCd())){
					//get the originalPayment from Payment Table.
					paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					// Only type D with an original payment ID reaches this. The payment is read
					// again, and its ID is queued for a success notification only when it is a PPP
					// Payment.
					originalPayment = paymentDao.findById(stageVendorTransactionRec.getOriginalPaymentId());
					
					if(originalPayment != null && EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString().equalsIgnoreCase(originalPayment.getBillingApplicationCd()) &&
							EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equalsIgnoreCase(originalPayment.getTransactionTypCd())){
						// add the orginalPayment ID to list only for PPP Payments.
						paymentIDs.add(stageVendorTransactionRec.getOriginalPaymentId().toString());
					}
				}
					
		} catch (Exception e) {
			// Any exception in the amount or notification steps sends an alarm and returns null.
			AlarmLogger.sendEmail("", EPWFProcessDef.BatchProcesses.SPChbkAndReversalSettlementProc.toString(), 
					"Exception Occurred while processing SPEEDPAY Chargeback and ChargebackReversalFile", 
					"Exception Occurred while processing SPEEDPAY Chargeback and ChargebackReversalFile");
			return null;
		}
			//SET SPEED PAY ID in case of Type D
			if(!MiscUtils.isStringNullOrEmpty(spPayID) && EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.D.name().equals(transactionTyp)){
				stageVendorTransactionRec.setVendorTranId(new Long(spPayID));
			}
			
			//SET Credit Card NO.
			String creditCardNum = detailRec.substring(139, 155);
			// The raw 16 card chars are stored as the masked account number, untrimmed.
			stageVendorTransactionRec.setMaskedPmtAccntNumbr(creditCardNum);
			
			//SET Credit Card Auth Code
			String creditCardAuthCd = detailRec.substring(155, 163).trim();
			stageVendorTransactionRec.setPaymentProcessorReferenceNo(creditCardAuthCd);
			
			///Set SPEEDPAY Refund ID and SPPayID
			if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.C.name().equals(transactionTyp) || 
					EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equals(transactionTyp) || 
					EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equals(transactionTyp) ){
				String spRefundID = detailRec.substring(163, 177).trim();
				if(!MiscUtils.isStringNullOrEmpty(spRefundID)) {
					stageVendorTransactionRec.setVendorTranId(new Long(spRefundID));
				}
				//Originating Transaction ID is not available for POS ChargeBack
				if(!MiscUtils.isStringNullOrEmpty(spPayID)) {
					stageVendorTransactionRec.setVendorOriginalPaymentId(new Long(spPayID));
				}
			
			}
			
			//SET SPEEDPAY Response Code and Response Desc
			if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.name().equals(transactionTyp) || 
				EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.name().equals(transactionTyp)) {
				// Response code is chars 180-184 and description is 185-244, read only for B and
				// R.
				String paymentProcessorResponseCd = detailRec.substring(180, 185).trim();
				stageVendorTransactionRec.setPaymentProcessorResponseCd(paymentProcessorResponseCd);
				
				String paymentProcessorRespDesc = detailRec.substring(185, 245).trim();
				stageVendorTransactionRec.setPaymentProcessorRespDesc(paymentProcessorRespDesc);
			}
			
			//SET BATCH TRANSACTION ID
			stageVendorTransactionRec.setBatchTransactionId(batchTransactionID);
			
			//Set Success Code and Failure code
			stageVendorTransactionRec.setTransStatusCd(transactionStatus);
			
			AuditingFields auditFields = new AuditingFields();
			stageVendorTransactionRec.setAuditFields(auditFields);
			
			log.info("(-) buildStageVendorTransactionRecord()");
			return stageVendorTransactionRec;
		}

}
