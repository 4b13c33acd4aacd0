/*
 * Validates a fixed-width EDI payment file, held as a list of text lines, and stages each line as
 * a StageEdiDtls row. validateFileStructure checks only the first and last lines.
 * validateEDIRecsAndPersist walks every line, checks that its record type fits the batch sequence,
 * and persists it through a StageEdiDtlsDAO obtained from ServiceLocator. The walk is driven by
 * instance fields that form a small state machine (batch open, data seen, batch trailer seen).
 * Running counts and amounts, also held in fields, are checked against each batch trailer and the
 * file trailer. The two builders at the end create BatchTransaction headers for a load and for a
 * fallout.
 */
package com.minozo.epwf.common.validations;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.EDI_ELEMENT_NAME;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.utils.EDIUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The validation state lives in instance fields that only the constructor initialises, and the
 * file-level totals are never reset here. They therefore keep accumulating across every call to
 * validateEDIRecsAndPersist on the same instance.
 */
public class EDIFileValidationHelper {

	private static Log logger = LogFactory.getLog(EDIFileValidationHelper.class);
	
	/**
	 * Running sum for the current batch, built from EDIUtil.getActualValueWithoutDecimal of each
	 * data record amount. It is zeroed when a batch header starts a batch and compared with the
	 * batch trailer amount.
	 */
	private Double totalBatchPaymentAmount = 0.00D;
	/**
	 * Number of data records in the current batch, copied from batchDataRecCount at each data
	 * record. The batch trailer's record count must equal it.
	 */
	private int totalBatchRecordCount = 0;
	/**
	 * Sequential batch number stamped on header, data and trailer rows. It is incremented before
	 * the first batch is validated, so the first batch is 1, the second 2, and so on.
	 */
	private int batchHeaderId=0;
	/**
	 * Values read from the current batch header and copied onto its data and trailer rows. They
	 * are reset to empty after a valid batch trailer.
	 */
	private String agentCode="";
	private String companyName="";
	private String processingDate="";
	/**
	 * File-wide totals that the file trailer's batch count, record count and amount are compared
	 * with.
	 */
	private int totalFileBatchCount = 0;
	private int totalFileDataRecCount = 0;
	private Double totalFileDataPaymentAmount = 0.00D;
	
	/**
	 * Set by a valid batch header and cleared by a valid batch trailer. Data and batch trailer
	 * records are accepted only while it is true.
	 */
	private boolean batchStartedFlag = false;
	/**
	 * Set by the first valid data record of a batch. A batch trailer is rejected until it is true,
	 * so every batch needs at least one data record.
	 */
	private boolean dataStartedFlag = false;
	/**
	 * Data records seen in the open batch. It is incremented before validation and reset to 0 by a
	 * valid batch trailer.
	 */
	private int batchDataRecCount = 0;
	private double totalAmount = 0.00D;
	/**
	 * Status copied onto every data record of the current batch: Ignore when the batch agent is in
	 * the IgnoreAgents list, Pending otherwise.
	 */
	private String recordStatucCd = null;
	/**
	 * True right after a valid batch trailer. It blocks further data or trailer records for that
	 * batch and is required before the file trailer.
	 */
	private boolean batchTrailerFlag = false;
	/**
	 * Payment type chosen by the batch header and copied onto that batch's data records.
	 */
	private String paymentTypeCd = null;

	  /**
	   * Checks the record count, the file header and the file trailer without touching the batch
	   * state. The minimum of 5 matches the shortest sequence the state machine accepts: file
	   * header, batch header, one data record, batch trailer, file trailer.
	   */
	  public boolean validateFileStructure(List<String> fileRecords, FileProcessStatusReport fileProcessStatusReport) 
	   {
		if(fileRecords==null|| fileRecords.isEmpty())
		{
			logger.info("Empty file recieved from EDI");
			fileProcessStatusReport.setfailureReasons("Empty file recieved from EDI or File does not have necessary records");
			return false;
		}
		int fileRecordSize= fileRecords.size();
		if(fileRecordSize < 5)
		{
			logger.info("File does not have necessary records");
			fileProcessStatusReport.setfailureReasons("File does not have detailed records or File does not have necessary records");
			return false;
		}
		String headerRecord= fileRecords.get(0);
		
		// The && short-circuits, so the trailer is inspected only when the header passes, and only
		// one of the two failure reasons is recorded.
		if(isValidFileHeaderRecord(headerRecord, fileProcessStatusReport, fileProcessStatusReport.getInputFileName())
				&& isValidFileTrailerRecord(fileRecords, fileRecordSize, fileProcessStatusReport) )
		{
			return true;
		}
		return false;
	   }
				  
	  
	/**
	 * Reads the last element of the list; the fileRecordSize argument is not used for this.
	 */
	public boolean isValidFileTrailerRecord( List<String> fileRecords, int fileRecordSize, FileProcessStatusReport fileProcessStatusReport) 
	{
		String strRecType = "";
		String totalAmount  = "";
		String record = fileRecords.get(fileRecords.size()-1);
		int recLength = record.length();
		// Only lengths 201 to 259 are parsed. For any other length strRecType stays empty, so the
		// check below also fails and a second failure reason is set after this one.
		if((recLength>200) && (recLength < 260))
		{
			strRecType = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.EDI.name(), EDI_ELEMENT_NAME.RECTYPE.name());
			// The amount is read with the TFILE key while the record type uses the EDI key; both
			// come from positions configured for EDIUtil.
			totalAmount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TFILE.name(), EDI_ELEMENT_NAME.AMT.name());
		}else
		{
			logger.info("The file trailer record has more than 256 characters.");
			fileProcessStatusReport.setfailureReasons("The file trailer record has more than 256 characters.");
		}
		
		// The record type must be exactly "9". For example, a last line whose type element reads
		// "8" means the file ends on a batch trailer and is rejected here.
		if(MiscUtils.isStringNullOrEmpty(strRecType) || (!("9".equals(strRecType))))
		{
			logger.info("The trailer record is null or does not start with 9");
			fileProcessStatusReport.setfailureReasons("The trailer record is null or does not start with 9.");
			return false;
		}
		if(!EDIUtil.isValidAmount(totalAmount))
		{
			logger.error("The total amount(WS-TLR-TOT-CREDIT) ["+totalAmount +"] in file trailer record is invalid");
			fileProcessStatusReport.setfailureReasons("The total amount(WS-TLR-TOT-CREDIT) ["+totalAmount +"] in file trailer record is invalid");
			return false;
		}
		return true;
	}


	/**
	 * Same length window as the trailer check; a header outside 201 to 259 characters leaves the
	 * type empty and fails the "1" test below. fileNm is not read.
	 */
	public boolean isValidFileHeaderRecord(String record,FileProcessStatusReport fileProcessStatusReport, String fileNm) {
		
		String strRecType = "";
		int recLength = record.length();
		if((recLength>200) && (recLength < 260))
		{	strRecType = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.EDI.name(),EDI_ELEMENT_NAME.RECTYPE.name());
		}else
		{
			logger.info("File header record is not of 256 characters length");
			fileProcessStatusReport.setfailureReasons("File header record is not of 256 characters length");
		}
		
		// Both an empty type (from a bad length) and any value other than "1" fall through to the
		// failure reason below.
		if(!( MiscUtils.isStringNullOrEmpty(strRecType))  && "1".equals(strRecType) )
		{
			return true;
		}
		logger.info("File header record is null or does not start with 1.");
		fileProcessStatusReport.setfailureReasons("The file header record is null or does not start with 1");
		return false;
	}
	
	/**
	 * Validates each line in order and persists it immediately, stopping at the first failure.
	 * Rows before the failing line have already been passed to createEntity, so a false result can
	 * leave a partial load. On success it renames the file with a LOADED suffix and records read
	 * and persisted counts.
	 */
	public boolean validateEDIRecsAndPersist
	(	List<String> fileRecords,
		File stageEdiDtlsFile,
		FileProcessStatusReport fileProcessStatusReport,
		Long batchTransactionId) 
		
		{
				boolean isValidRecord = true;
				StageEdiDtls stageEdiDtls = null;
				StageEdiDtlsDAO stageEdiDtlsDao = null;
				String record = null;
				String recordType = null;
				Long stageEdiDtlsId = null;
				long nbrOfRecsPersisted = 0;
				int totalFileRecords = 0;
				List<String> ediRecordTypeCodes = null;
				
				// An empty or null list returns false without setting any failure reason, unlike
				// validateFileStructure.
				if(fileRecords==null|| fileRecords.isEmpty())
				{
					return false;
				}
					
				totalFileRecords = fileRecords.size();
					
					
				try {
					// The DAO is looked up once, before the loop. A lookup failure ends the call
					// before any line is read.
					stageEdiDtlsDao = (StageEdiDtlsDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.StageEdiDtlsDAO");
				} catch (ServiceLocatorException ex) {
						logger.error("Service Locator Exception occured while creating StageEdiDtls for record [" + record + "]", ex);
							fileProcessStatusReport.setfailureReasons("Service Locator Exception occured while creating StageEdiDtls for record [" + record  + "]");
						return false;
				}
					// The allowed record type codes come from the EdiRecordTypeCodes property in
					// EDIProps. A type outside that list fails here, before the sequence rules in
					// isValidInformationDetailRecordAndBuildStageData are applied.
					ediRecordTypeCodes =MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("EDIProps", "EdiRecordTypeCodes")) ;
								
					for(int recIndex=0; recIndex<fileRecords.size(); recIndex++)
				    {
						recordType = "";
						// A fresh StageEdiDtls per line, so fields set for one line never leak
						// into the next.
						stageEdiDtls = new StageEdiDtls();
						record = fileRecords.get(recIndex);
						
						try
						{
							recordType = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.EDI.name(),EDI_ELEMENT_NAME.RECTYPE.name());
							if(MiscUtils.isStringNullOrEmpty(recordType) || (!(ediRecordTypeCodes.contains(recordType))))
							{
								logger.info("Invalid file structure :record should start with 1 or 5 or 6 or 8 or 9 for record number "+ (recIndex+1) + "#record ["+ record +"]");
								fileProcessStatusReport.setfailureReasons("Invalid file structure :record should start with 1 or 5 or 6 or 8 or 9 for record number "+ (recIndex+1)  + " #record ["+ record  +"]");
								return false;
							}else
							{
								// Passes the 1-based record number for messages, the 0-based index
								// for position rules, and the total line count so the file trailer
								// can be recognised as the last line.
								if(!isValidInformationDetailRecordAndBuildStageData(record, fileProcessStatusReport, (recIndex + 1), stageEdiDtls, recIndex, totalFileRecords, batchTransactionId, recordType)) 
								{
									logger.info("The information detail record is not valid for record number "+ (recIndex+1) + " #record ["+ record  +"]");
									fileProcessStatusReport.setfailureReasons("The information detail is not valid for record number "+ (recIndex+1) + " #record ["+ record +"]");
									return false;
								}
								// Persists only when the validator has set a record type. Every
								// path that returns true below sets one.
								if ((stageEdiDtls != null) && (stageEdiDtls.getRecordType() != null)) {
									
									try 
									{
										// A null id from createEntity is treated as a failed
										// insert and stops the load, just like an exception.
										stageEdiDtlsId = ((stageEdiDtlsDao.createEntity(stageEdiDtls)).getStageEdiDtlsId());
										if (stageEdiDtlsId != null)
										{
											nbrOfRecsPersisted++;
											stageEdiDtls= null; 
										} else {
											logger.info("StageEdiDtls is not created  for record number "+ (recIndex+1) +  " #record ["+ record   +"]");
											fileProcessStatusReport.setfailureReasons("StageEdiDtls is not created  for record number "+ (recIndex+1)  + " #record ["+ record   +"]");
											stageEdiDtls= null; 
											return false;
										}
									} catch (EPWFDAOException e) {
										logger.error("EPWFDAO Exception occured while creating StageEdiDtls for record number "+ (recIndex+1) + " #record [" +record + "]", e);
										fileProcessStatusReport.setfailureReasons("EPWFDAO Exception occured while creating StageEdiDtls for record number "+ (recIndex+1) +  " #record [" +record + "]");
										return false;
									} catch (Exception e) {
										logger.error("Exception occured while creating StageEdiDtls for record number "+ (recIndex+1) + " #record [" +record + "]", e);
										fileProcessStatusReport.setfailureReasons("Exception occured while creating StageEdiDtls for number "+ (recIndex+1)   + " #record [" +record + "]" );
										return false;
									} 
								} else {
									logger.info("StageEdiDtls is not created properly for record number "+ (recIndex+1)+ " #record [" +record +"]" );
									fileProcessStatusReport.setfailureReasons("StageEdiDtls is not created properly for record number "+ (recIndex+1)   + " #record [" +record +"]" );
									stageEdiDtls = null;
									return false;
								}
							}
						}catch(Exception ex)
						{
							logger.error("Exception occured while validating/persisting record ["+record+"]", ex);
							fileProcessStatusReport.setfailureReasons("Exception occured while validating/persisting record ["+record+"]" );
							return false;
						}
				    }
					
					// The rename result is only logged; a failed rename does not change the return
					// value.
					if(FileProcessUtil.appendFileSuffix(stageEdiDtlsFile.getAbsolutePath(), "LOADED"))
					{
						logger.info("File rename succeeded for file: " + stageEdiDtlsFile);
					}else
					{
						logger.info("File rename failed for file: " + stageEdiDtlsFile);
					}
					
					// Read and persisted counts are set only when every line passed. Early returns
					// leave them unset.
					fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
					fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);
		
					// Always true here, because every failure returns earlier.
					return 	isValidRecord;
			}
	
	
	/**
	 * Dispatches one line by record type and the current flags, and returns false for any type
	 * that arrives out of sequence. Trace 1,5,6,6,8,9: the header at index 0 passes. The 5 opens
	 * batch 1. The two 6s raise batchDataRecCount and totalFileDataRecCount to 2. The 8 must then
	 * report count 2 and closes the batch. The 9 at the last index must report 1 batch and 2
	 * records.
	 */
	private boolean isValidInformationDetailRecordAndBuildStageData(String record,
		FileProcessStatusReport fileProcessStatusReport, int recNumber, StageEdiDtls stageEdiDtls, int actualIndex, int totalRecordCount,
		Long batchTransactionId, String recordType) {
		
			int recLength = record.length();
			// The batch transaction id is set before the length check, but the row is persisted
			// only if this method returns true.
			stageEdiDtls.setBatchTransactionId(batchTransactionId);
			  // Same 201 to 259 character window as the header and trailer checks.
			  if((recLength>200) && (recLength < 260))
			  
			  {
				  stageEdiDtls.setRecordData(record);
				  AuditingFields auditFields = new AuditingFields();
				  stageEdiDtls.setAuditFields(auditFields);
				  
				  try {
					  
					  // A type 1 record is accepted only at index 0. A second header anywhere else
					  // falls to the final else and fails.
					  if ((actualIndex == 0) && "1".equals(recordType))
					  {
						  stageEdiDtls.setRecordType(Long.valueOf(recordType));
						  return true;
					  }else if( "5".equals(recordType) && (!batchStartedFlag) && (!dataStartedFlag))
					  {
						  // Counters are updated before the header is validated, so a failing
						  // header has already counted toward totalFileBatchCount and
						  // batchHeaderId.
						  batchHeaderId++;
						  totalBatchPaymentAmount = 0.0D;
						  totalBatchRecordCount= 0;
						  totalFileBatchCount++;
						  // Status and payment type are cleared here and set again by
						  // validateAndConstructBatchHeader for this batch's data records.
						  recordStatucCd = "";
						  paymentTypeCd = "";
						  if(validateAndConstructBatchHeader(record, fileProcessStatusReport, recNumber, stageEdiDtls, actualIndex, batchDataRecCount, batchTransactionId, recordType))
						  {
							  batchStartedFlag = true;
							  batchTrailerFlag= false;
						  }else
						  {
							  return false;
						  }
							
					  }else if( ("6".equals(recordType)) && (batchStartedFlag) && (!batchTrailerFlag))
					  {
						  // The counts are raised before validation, and batchDataRecCount is
						  // passed as the data method's record count, which that method stores in
						  // totalBatchRecordCount.
						  batchDataRecCount++;
						  totalFileDataRecCount ++;
						  if(validateAndConstructBatchData(record, fileProcessStatusReport, recNumber, stageEdiDtls, actualIndex, batchDataRecCount, batchTransactionId, recordType))
						  {
							  dataStartedFlag = true;
							  batchTrailerFlag= false;
						  }else
						  {
							  return false;
						  }
					  }else if(("8".equals(recordType)	)  && (batchStartedFlag) && ( dataStartedFlag)  && (!batchTrailerFlag))
					  {
						  // The totalAmount field is passed as the amount argument, but
						  // validateAndConstructBatchTrailer compares against
						  // totalBatchPaymentAmount instead.
						  if(validateAndConstructBatchTrailer(record, fileProcessStatusReport, recNumber, stageEdiDtls, actualIndex, totalAmount, batchTransactionId, recordType))
						  {
							  batchStartedFlag = false;
							  dataStartedFlag = false;
							  // Clears the per-batch state so the next type 5 record can open a
							  // new batch. totalBatchPaymentAmount and totalBatchRecordCount are
							  // cleared by that next header instead.
							  batchDataRecCount = 0;
							  agentCode="";
							  companyName="";
							  processingDate="";
							  batchTrailerFlag = true;
						  }else
						  {
							  return false;
						  }
					  }else if( (actualIndex == (totalRecordCount - 1)) && "9".equals(recordType)
								&& batchTrailerFlag)
					  {
						  if(validateAndConstructFileTrailer(record, fileProcessStatusReport, recNumber, stageEdiDtls, actualIndex, batchDataRecCount, batchTransactionId, recordType))
						  {
							  // The report's loaded count is the number of data records (type 6),
							  // not the number of lines, which also counts headers and trailers.
							  fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(totalFileDataRecCount));
							  fileProcessStatusReport.setNbrOfBatchesInFile(totalFileBatchCount);
						  }else
						  {
							  return false;
						  }
					  }else
					  {
						  logger.error("File does not have proper record format in file record number " +"[" +recNumber + "]");
            			  fileProcessStatusReport.setfailureReasons("File does not have proper record format in file record number " +"[" +recNumber + "]");
            			  return false;
					  }
				  }catch(Exception e)
            	  {
            		  logger.error("Exception occured while validating  detail record ["+ recNumber +"]", e);
            		  fileProcessStatusReport.setfailureReasons("Exception occured while validating information of detail record [" + recNumber  +"]");
            		  return false;
            	  }
			  }
              else
			  {
            	  logger.info("The Record length is more than 256 characters for the record ["+ recNumber  +"]");
            	  fileProcessStatusReport.setfailureReasons("The Record length is more than 256 characters for the record ["+ recNumber  +"]");
            	  return false;
			  }
		  return true;
	}
		 
		 /**
		  * Reads the transaction type, then the BTN and amount whose positions depend on that
		  * type. It adds the amount to the batch and file sums and copies the current batch header
		  * context onto the row. The totalRecordCount parameter receives batchDataRecCount and
		  * becomes the batch's expected record count.
		  */
		 public boolean validateAndConstructBatchData
		 				(
		 					String record, 
		 					FileProcessStatusReport fileProcessStatusReport, 
		 					int recIndex, StageEdiDtls stageEdiDtls, 
		 					int actualIndex, 
		 					int totalRecordCount,
		 					Long batchTransactionId,
		 					String recordType) 
		 {
			String btnStr = "";
			String amtStr="";
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
			String transType = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.EDI.name(),EDI_ELEMENT_NAME.TRANSTYPE.name());
			// The transaction type is validated before Long.parseLong, so parsing runs only on a
			// value EDIUtil accepted. When the type is rejected, any failure reason comes from
			// isValidTransactionTypeElement.
			if(EDIUtil.isValidTransactionTypeElement( "TransactionType" , transType ,recIndex ,  fileProcessStatusReport))
			{	stageEdiDtls.setTransactionType(Long.parseLong(transType));
			
			 	try
				{
					// constructEDIDataElement picks the BTN and amount layout for the record's
					// transaction type. Any exception from it is reported as a missing
					// configuration entry for that type.
					btnStr = EDIUtil.constructEDIDataElement(record,EDI_ELEMENT_NAME.BTN.name());
					amtStr = EDIUtil.constructEDIDataElement(record,EDI_ELEMENT_NAME.AMT.name());
					
				}catch (Exception e)
				{
					logger.info("key/value is not configured in ApplicationProperties.xml for transtype "+ transType +" to get the BTN or AMT" );
					logger.error("key/value is not configured in ApplicationProperties.xml for transtype "+ transType +" to get the BTN or AMT" );
					fileProcessStatusReport.setfailureReasons("key/value is not configured in ApplicationProperties.xml for transtype "+ transType +" to get the BTN or AMT" );
					return false;
				}
				if(EDIUtil.isValidBillingAppAccountId(btnStr, recIndex, fileProcessStatusReport))
				{  
					// Spaces are removed from the BTN only after validation; validation runs on
					// the raw field.
					stageEdiDtls.setBillingApplicationAccntId(MiscUtils.removeSpaces(btnStr));
					if(EDIUtil.isValidAmount(amtStr))
					{
						// The stored payment uses getActualValueWithDecimalPlaces, while the
						// running sums add getActualValueWithoutDecimal of the same string. The
						// sums are passed through getActualValueWithDecimalPlaces again before the
						// trailers compare them.
						Double amount = MiscUtils.getActualValueWithDecimalPlaces(amtStr);
						totalBatchPaymentAmount = totalBatchPaymentAmount + EDIUtil.getActualValueWithoutDecimal(amtStr);
						totalFileDataPaymentAmount = totalFileDataPaymentAmount + EDIUtil.getActualValueWithoutDecimal(amtStr);
						stageEdiDtls.setPaymentAmt(amount);
						stageEdiDtls.setBatchAgentId(agentCode);
						stageEdiDtls.setBatchHeaderId((long)batchHeaderId);
						stageEdiDtls.setBatchCompanyName(companyName);
						try
						{
							// processingDate comes from the batch header and is parsed again for
							// every data record with the yyMMdd pattern. A header date that fails
							// here fails every data record in the batch.
							stageEdiDtls.setPaymentProcessDt(formatter.parse(processingDate));
						} catch (ParseException e) {
							logger.info("The Processing date i.e., "+processingDate+" is invalid for the record [" + recIndex + "]" );
							logger.error("The Processing date i.e.,"+processingDate+" is invalid for the record [" + recIndex + "]");
							fileProcessStatusReport.setfailureReasons("The Processing date i.e.,"+processingDate+" is invalid for the record [" + recIndex + "]");
							return false;
						}
						stageEdiDtls.setRecordStatusCd(recordStatucCd);
						stageEdiDtls.setPaymentTypeCd(paymentTypeCd);
						
						// After the last data record this holds the batch's data record count, for
						// example 2 after two type 6 records.
						totalBatchRecordCount = totalRecordCount;
						stageEdiDtls.setRecordType(Long.valueOf(recordType));
					}else
					{
						logger.info("The Payment amount i.e., "+amtStr+" is invalid for the record [" + recIndex + "]" );
						logger.error("The Payment amount i.e.,"+amtStr+" is invalid for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The Payment amount i.e.,"+amtStr+" is invalid for the record [" + recIndex + "]");
						return false;
						
					}
				}else
				{
					return false;
				}
				
			}else
			{
				return false;
			}
			return true;
		}
		 
		/**
		 * Reads company name, agent id, processing date and amount from the batch header. It
		 * stores them in fields for the data records that follow, picks the record status and
		 * payment type, and fills the header row itself. The fields are assigned before
		 * validation, so they hold this header's values even when it fails.
		 */
		public boolean validateAndConstructBatchHeader
			(	String record,
				FileProcessStatusReport fileProcessStatusReport, 
		 		int recIndex, 
		 		StageEdiDtls stageEdiDtls, 
		 		int actualIndex, 
		 		int totalRecordCount,
		 		Long batchTransactionId,
				String recordType)
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
					companyName = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.COMPANYNAME.name());
					agentCode = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.AGENTID.name());
					processingDate = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.PROCESSDATE.name());
					String paymentAmt = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.AMT.name());
					
					if(!( MiscUtils.isStringNullOrEmpty(companyName)))
					{
						stageEdiDtls.setBatchCompanyName(companyName);
						// The ignore list comes from the IgnoreAgents property in EDIProps. A
						// match is exact, so an agent code must equal a listed entry.
						List<String> ignoredAgentList = MiscUtils.getListFromCommaSeparatedString(MiscUtils.getApplicationProperty("EDIProps", "IgnoreAgents")) ;
						if(!( MiscUtils.isStringNullOrEmpty(agentCode)))
						{
							stageEdiDtls.setBatchAgentId(agentCode);
							if (ignoredAgentList.contains(agentCode))
							{
								recordStatucCd = RECORD_STATUS_CD.Ignore.name();
							}else
							{
								recordStatucCd = RECORD_STATUS_CD.Pending.name();
							}
							stageEdiDtls.setBatchHeaderId((long)batchHeaderId);
							try
							{
								// Parsed with the yyMMdd pattern; the same string is parsed again
								// for each data record in the batch.
								stageEdiDtls.setPaymentProcessDt(formatter.parse(processingDate));
							} catch (ParseException e) {
								logger.info("The Processing date "+processingDate+" is invalid for the record [" + recIndex + "]" );
								logger.error("The Processing date i.e.,"+processingDate+" is invalid for the record [" + recIndex + "]");
								fileProcessStatusReport.setfailureReasons("The Processing date "+processingDate+" is invalid for the record [" + recIndex + "]");
								return false;
							}
							if(EDIUtil.isValidAmount(paymentAmt))
							{
								// The header's amount is stored on the header row only; it is not
								// compared with the data total, which the batch trailer checks
								// instead.
								Double amount = MiscUtils.getActualValueWithDecimalPlaces(paymentAmt);
								stageEdiDtls.setPaymentAmt(amount);
								
								String autoVldtn = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.AUTOVLDTN.name());
								String origStatus = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.HBATCH.name(),EDI_ELEMENT_NAME.ORIGSTATUS.name());
								
								// payment type derived from the auto-validation flag and origin status of the batch
								if("N".equalsIgnoreCase(autoVldtn) && "B".equalsIgnoreCase(origStatus))
								{
									// The comparisons ignore case: autoVldtn "n" with origStatus
									// "b" gives D, and "n" with "o" gives FB. Any other
									// combination, including "Y" with any status, gives P.
									paymentTypeCd = "D";
								}else if("N".equalsIgnoreCase(autoVldtn) && "O".equalsIgnoreCase(origStatus))
								{
									paymentTypeCd = "FB";
								}else
								{
									paymentTypeCd = "P";
								}
								
								stageEdiDtls.setRecordType(Long.valueOf(recordType));
							}else
							{
								logger.info("The Payment amount "+paymentAmt+" is invalid for the record [" + recIndex + "]" );
								logger.error("The Payment amount i.e.,"+paymentAmt+" is invalid for the record [" + recIndex + "]");
								fileProcessStatusReport.setfailureReasons("The Payment amount "+paymentAmt+" is invalid for the record [" + recIndex + "]");
								return false;
								
							}
							
							
						}else
						{ 
							logger.info("The batch agent Id "+agentCode+" is invalid for the record [" + recIndex + "]" );
							logger.error("The batch agent Id "+agentCode+" is invalid for the record [" + recIndex + "]");
							fileProcessStatusReport.setfailureReasons("The batch agent Id "+agentCode+" is invalid for the record [" + recIndex + "]");
							return false;
						}
						
						
					}else
					{ 
						logger.info("The company name "+companyName+" is invalid for the record [" + recIndex + "]" );
						logger.error("The company name "+companyName+" is invalid for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The company name "+companyName+" is invalid for the record [" + recIndex + "]");
						return false;
					}

					return true;
				}
		 
		 /**
		  * Compares the trailer's amount with the data records' running sum and its record count
		  * with totalBatchRecordCount. On success it stamps the row with the batch's agent, batch
		  * number and company name. The totalAmount parameter is not read.
		  */
		 public boolean validateAndConstructBatchTrailer
			(	String record, 
				FileProcessStatusReport fileProcessStatusReport, 
				int recIndex, 
				StageEdiDtls stageEdiDtls,
				int actualIndex, 
				double totalAmount, 
				Long batchTransactionId,
				String recordType)
				{
					String batchAmount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TBATCH.name(),EDI_ELEMENT_NAME.AMT.name());
					String recordCount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TBATCH.name(),EDI_ELEMENT_NAME.RECCOUNT.name());
					
					if( !(MiscUtils.isStringNullOrEmpty(batchAmount)) && (EDIUtil.isValidAmount(batchAmount) ))
					{
						Double batchAmountT = MiscUtils.getActualValueWithDecimalPlaces(batchAmount);
						// The running sum is turned into a string and converted with the same
						// method as the trailer amount, so both sides of validateToCompareAmt go
						// through one conversion.
						Double totaBatchDataAmount = MiscUtils.getActualValueWithDecimalPlaces(totalBatchPaymentAmount.toString());
						stageEdiDtls.setPaymentAmt(batchAmountT);
						if (!EDIUtil.validateToCompareAmt(batchAmountT, totaBatchDataAmount))
						{
								logger.error("The Batch Amount [" + batchAmountT+"] is not equal to the total data amount ["+totaBatchDataAmount +"] "
									+ " in record [" + recIndex + "]");
								fileProcessStatusReport.setfailureReasons("The Batch Amount ["+ batchAmountT +"] is not equal to the total data amount ["+totaBatchDataAmount 
										+ "] in record [" + recIndex + "]");
								return false;
						}
						// The record count must be present and numeric, otherwise the trailer
						// fails. This differs from the file trailer, where an empty count skips
						// the check.
						if(!(MiscUtils.isStringNullOrEmpty(recordCount)) && MiscUtils.isNumeric(recordCount))
				 		{
				 			// Integer.valueOf is unboxed for the != against an int, so this
				 			// compares values. For example "0002" against a count of 2 passes.
				 			if(Integer.valueOf(recordCount) != totalBatchRecordCount )
							{
				 				logger.error("The trailer batch record count ["+ recordCount
										+ "] is not equal to the total record count of the batch in record [" + recIndex + "]" );
								fileProcessStatusReport.setfailureReasons("trailer batch record count ["+ recordCount
										+ "] is not equal to the total record count of the batch in record [" + recIndex + "]" );
								return false;
							}
				 			stageEdiDtls.setBatchAgentId(agentCode);
							stageEdiDtls.setBatchHeaderId((long)batchHeaderId);
							stageEdiDtls.setBatchCompanyName(companyName);
							stageEdiDtls.setRecordType(Long.valueOf(recordType));
							
				 		}else
				 		{
				 			logger.error("The trailer batch count [" + recordCount + "] is not  valid in record "+recIndex);
							fileProcessStatusReport.setfailureReasons("The trailer batch count ["+ recordCount +"] is not  valid in record "+recIndex );
							return false;
				 		}
						
					}else
					{
						logger.error("The trailer batch amount[" +batchAmount +"] is not a valid amount in record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The trailer batch amount[" +batchAmount +"] is not a valid amount in record [" + recIndex + "]" );
						return false;
					}	
					return true;
				}
		 
		/**
		 * Checks the file trailer's batch count, data record count and amount against the
		 * file-wide totals. Each check runs only when its field is present and numeric or a valid
		 * amount, so an empty or non-numeric field skips that check instead of failing. The
		 * recIndex, actualIndex, totalAmount and batchTransactionId parameters are not read.
		 */
		public boolean validateAndConstructFileTrailer
			(	String record, 
				FileProcessStatusReport fileProcessStatusReport, 
				int recIndex, 
				StageEdiDtls stageEdiDtls,
				int actualIndex, 
				double totalAmount, 
				Long batchTransactionId,
				String recordType)
				{
					String totalBatchCount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TFILE.name(),EDI_ELEMENT_NAME.BATCHCOUNT.name());
					String totalRecordCount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TFILE.name(),EDI_ELEMENT_NAME.RECCOUNT.name());
					String totalPageAmount = EDIUtil.constructEDIElement(record, EPWFReferenceDataConstants.PRE_EDI_KEY.TFILE.name(),EDI_ELEMENT_NAME.AMT.name());
					
					if(!(MiscUtils.isStringNullOrEmpty(totalBatchCount)) && MiscUtils.isNumeric(totalBatchCount))
					{
						// Compares the count with the number of type 5 records seen. That count
						// includes any batch header that failed validation, though such a failure
						// ends the load anyway.
						if(Integer.valueOf(totalBatchCount) != totalFileBatchCount)
						{
							logger.error("The total Batch count "+totalBatchCount+" is not equal to the total Batch count in the page which is "+
									totalFileBatchCount);
							fileProcessStatusReport.setfailureReasons("The total Batch count "+totalBatchCount+" is not equal to the total page Batch count in the page which is "+
									totalFileBatchCount);
							return false;
						}
					}
					if(!(MiscUtils.isStringNullOrEmpty(totalRecordCount)) && MiscUtils.isNumeric(totalRecordCount))
					{
						// The record count is compared with data records only. For example, a file
						// 1,5,6,6,8,9 must report 2, not 6.
						if(Integer.valueOf(totalRecordCount) != totalFileDataRecCount)
						{
							logger.error("The total Record count "+totalRecordCount+" is not equal to the total Record count in the page which is" +
									totalFileDataRecCount);
							fileProcessStatusReport.setfailureReasons("The Batch Amount "+totalRecordCount+ " is not equal to the total Record count in the page which is" +
											totalFileDataRecCount);
							return false;
						}
					}

					if(!(MiscUtils.isStringNullOrEmpty(totalPageAmount)) && EDIUtil.isValidAmount(totalPageAmount))
					{
						Double totalPageAmountT = MiscUtils.getActualValueWithDecimalPlaces(totalPageAmount);
						// The file data sum is converted the same way as the batch sum before
						// comparison.
						Double totaDataRecAmount = MiscUtils.getActualValueWithDecimalPlaces(totalFileDataPaymentAmount.toString());
						stageEdiDtls.setPaymentAmt(totalPageAmountT);
						if(!EDIUtil.validateToCompareAmt(totalPageAmountT, totaDataRecAmount))
						{
							logger.error("The Total file Payment Amount "+totalPageAmount+" is not equal to the total amount in the file which is " +
									totaDataRecAmount);
							fileProcessStatusReport.setfailureReasons("The Batch Amount "+totalPageAmount+ " is not equal to the total amount in the file which is " +
									totaDataRecAmount);
							return false;
						}
						
					}
					
					// The record type is set even when all three fields were skipped, so a trailer
					// with empty totals is still persisted.
					stageEdiDtls.setRecordType(Long.valueOf(recordType));
					
					return true;
					
				}
		 
		/**
		 * Builds, without persisting, a BatchTransaction for an incoming EDI stage load. It is
		 * marked LoadInProgress, flows from EDI to EPWF, is timestamped with the current time and
		 * carries fresh auditing fields. aggAmt goes through the same decimal conversion used for
		 * record amounts.
		 */
		public BatchTransaction buildBatchTransactionRecord(
    			String fileName, String aggAmt) {
    		{
    			BatchTransaction batchTransactionrecord = new BatchTransaction();
    			batchTransactionrecord.setBatchFileNm(fileName);
    			batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
    			batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.StageEDIPayment.name());
    			batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.EDI.name());
    			batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
    			batchTransactionrecord.setAggregatedTransactionAmt(MiscUtils.getActualValueWithDecimalPlaces(aggAmt));
    			batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
    			batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.EDI.name());
    			AuditingFields auditFields = new AuditingFields();
		  		batchTransactionrecord.setAuditFields(auditFields);
    			return batchTransactionrecord;
    			
    		}
    	}
		 
	/**
	 * Same as buildBatchTransactionRecord, except the type is EDIFallout and source and
	 * destination are reversed, so the record flows from EPWF to EDI.
	 */
	public BatchTransaction buildBatchTransactionRecordForFallout(
			String fileName, String aggAmt) {
		{
			BatchTransaction batchTransactionrecord = new BatchTransaction();
			batchTransactionrecord.setBatchFileNm(fileName);
			batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
			batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.EDIFallout.name());
			batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.EPWF.name());
			batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EDI.name());
			batchTransactionrecord.setAggregatedTransactionAmt(MiscUtils.getActualValueWithDecimalPlaces(aggAmt));
			batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.EDI.name());
			AuditingFields auditFields = new AuditingFields();
			batchTransactionrecord.setAuditFields(auditFields);
			return batchTransactionrecord;

		}
	}

}
