package com.minozo.epwf.common.validations;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.VENDOR_CUSTOMER_TYPE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *Validate each new payment Request which came from  BANCTEC
 *
 */
public class ValidateBANCTECPaymentFile
{
	private static Log log = LogFactory.getLog(ValidateBANCTECPaymentFile.class);	
	/**
	 * Holds the project code found by the last call to isValidInformationDetailRecord, which
	 * buildBatchPaymentRequestRecord copies into the next request it builds. Being static, one
	 * value is shared by every caller of the class. It is reset and refilled for each row, so a
	 * row must be built right after it is checked.
	 */
	private static String projectCd="";
	StringBuffer processDate = null;
	
	
	/**
	 * This method is used to validate the file header info,Aggregate_Amt,TotalRecCount and file size
	 * @param List<String> fileRecords
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @return boolean
	 */
	
	public static boolean validateFileStructure(List<String> fileRecords,FileProcessStatusReport fileProcessStatusReport)
	{
		// Needs at least three lines so that a header, a trailer and one or more detail rows can
		// all be present. The header is checked first and the trailer only when the header passes,
		// so the report holds the reason of the first check that failed. Example: a list of
		// exactly two lines fails with the detail-records reason even if both lines are well
		// formed.
		log.info("(+) validateFileStructure()");
		
    	if(!(fileRecords==null || fileRecords.isEmpty()) ){ 
    		int fileRecordSize = fileRecords.size();
    		//At least one Header, one Trailer and one Detail Record
    		
    		if(fileRecordSize>2)
    		{
    			String headerRecord=fileRecords.get(0);
    			// The header's file name field must equal the name the report already holds for
    			// the input file, so that name must be set on the report before this call.
    			if(isValidHeaderRecord(headerRecord,fileProcessStatusReport,fileProcessStatusReport.getInputFileName()))
    			{
    				// Passing the size computed here lets the trailer's counts be compared against
    				// the full line count, header and trailer included.
    				if(isValidTrailerRecord(fileRecords,fileRecordSize,fileProcessStatusReport)){
    					log.info("(-)validateFileStructure()");
    					return true;
    				}
    				else
    				{
    					return false;
    				}
    			}
    			else
    			{
    				
    				return false;
    			}
    		}
    		else
    		{
    			log.info("File does not have necessary records");    			
    			fileProcessStatusReport.setfailureReasons("File does not have detailed records");
    			return false;
    		}
    	}
    	else {
    		// A null list and an empty list share this branch and the same failure reason.
    		log.info("Empty file recieved from BACNTEC");  
    		fileProcessStatusReport.setfailureReasons("Empty file recieved from BANCTEC" +
					".File does not have necessary records");
			return false;
    	}
		
	}
	
	/**
	 * Validates each detail record, persists it as a BatchPaymentRequest and marks the file as loaded
	 * @param List<String> fileRecords
	 * @param File batchPaymentRequestFile
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @param Long batchTransactionId
	 * @return boolean
	 */
	public static boolean validateRecsAndPersist(List<String> fileRecords,File batchPaymentRequestFile,FileProcessStatusReport fileProcessStatusReport,Long batchTransactionId  )
	{	
		// Walks the detail rows between the header at index 0 and the trailer at the last index
		// without checking those two lines again, so it relies on validateFileStructure having
		// passed. For each row it checks the record type, validates the fields, builds a request
		// and saves it. The first problem sets a reason and returns false, and rows saved before
		// that point are not undone here. Only after every row is saved is the file renamed and
		// the counts written to the report.
		log.info("(+) validateRecAndPersist()");
		boolean isValidRecord = true;
		
		String recordTyp =null;
		String record =null;
		String[] tokens = null;
		int sizeOfTokens =0;
		long nbrOfRecsPersisted = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;
		
		
		// Null or empty input returns false without recording any failure reason in the report.
		if((fileRecords==null || fileRecords.isEmpty()) ){
			isValidRecord=false;
			
		}
		else
		{
			
			try {
				// The DAO is looked up once per file and reused for every row; a failed lookup
				// ends the load before any row is read.
				batchPaymentRequestDao = (BatchPaymentRequestDAO)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			} catch (ServiceLocatorException ex) {
				 
				log.error("Service Locator Exception occured while creating BatchPaymentRequest for record ["+ record+ "]", ex);
				fileProcessStatusReport.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record [" + record + "]");
				return false;
			}				
			
			// Running from index 1 to size minus 2 skips the header and the trailer. Example: with
			// five lines, indexes 1, 2 and 3 are processed. With only two lines the loop body
			// never runs, and the method goes on to rename the file and returns true with zero
			// rows saved.
			for ( int recIndex = 1; recIndex < (fileRecords.size()-1); recIndex++ ) {
				recordTyp =null;
				record =fileRecords.get(recIndex);
				try {
					// Assumption:pipeline(|) will be delimiter
					tokens = record.split("\\|");					
					// String.split drops trailing empty strings, so a row ending in empty fields
					// yields fewer tokens. Each index is therefore guarded against the token
					// count, and a missing field becomes null.
					sizeOfTokens = tokens.length;
							
					recordTyp=sizeOfTokens > 0 ? tokens[0] : null;
					
					if(MiscUtils.isStringNullOrEmpty(recordTyp)) 
					{
						log.info("Invalid file structure:Information detail record starts with null/empty string");				
						fileProcessStatusReport.setfailureReasons("Invalid file structure :Detailed record starts with null/empty string for record [" + record + "]");
						return false;
					}
					else if(!recordTyp.trim().equalsIgnoreCase(RECURRING_PMT_REC_TYPE.I.name())){
						log.info("Invalid file structure:Information detail record didnot start with I");				
						fileProcessStatusReport.setfailureReasons("Invalid file structure :Detailed record didnot start with I for record at line [" + recIndex + "]");
						return false;						
					}	
					isValidRecord = isValidInformationDetailRecord(record,fileProcessStatusReport,recIndex+1);
					if(!(isValidRecord))
					{
						log.info("The information detail record is not valid ");
						return false;
					}
					//Build BatchPaymentRequest record
					batchPaymentRequest = buildBatchPaymentRequestRecord(record,batchTransactionId);
					// The builder returns null only when the bank account number cannot be
					// encrypted; that case lands in the else branch below.
					if(batchPaymentRequest!=null)
					{	
						try{
						//creating BatchPaymentRequestRecords.
							batchPaymentRequestId = batchPaymentRequestDao.createEntity(batchPaymentRequest).getBatchPaymentRequestId();
							// The id assigned on create is the sign that the row was stored. A
							// null id is treated as a failed save and ends the load.
							if(batchPaymentRequestId!=null)
							{	
								// Only rows that came back with an id are counted, and this
								// counter is what is later written as the persisted count.
								nbrOfRecsPersisted++;
								log.info("BatchPaymentRequest is created with record id:"+batchPaymentRequestId+" so persisted record count is incremented to:"+nbrOfRecsPersisted);
							}
							else
							{
								log.info("BatchPaymentRequest is not created properly for record ["+ record+ "]");
								fileProcessStatusReport.setfailureReasons("BatchPaymentRequest is not created properly for record [" + record + "]");
								return false;
							}
						}
						catch (EPWFDAOException e) {
							// The DAO's own exception is caught before the general one so that the
							// reason names it. Both end the load at this row.
							log.error("EPWFDAO Exception occured while creating BatchPaymentRequest for record ["+ record+ "]", e);
							fileProcessStatusReport.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record [" + record + "]");
							return false;
						}
						catch (Exception e) {
							log.error("Exception occured while creating BatchPaymentRequest for record [ ["+ record+ "]", e);
							fileProcessStatusReport.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [" + "[" + record + "]");
							return false;
						}
					}
					else
					{						
						log.info("BatchPaymentRequest is not build properly for record ["+ record+ "]");
						fileProcessStatusReport.setfailureReasons("BatchPaymentRequest is not created properly for record [" + record + "]");
						return false;
					}					
				} catch (Exception ex) {
					 
					// Catches anything thrown while splitting, validating or building the row. The
					// reason carries the list index, not the one-based line number.
					log.error("Exception occured while validating/persisting record ["+ recIndex+ "]", ex);
					fileProcessStatusReport.setfailureReasons("Exception occured while validating/persisting record [" + recIndex + "]");
					return false;
				}
			}
			
			
			//Appends the LOADED suffix to the file name once all records are persisted.
			if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile.getAbsolutePath(), "LOADED")) { 
				// A failed rename is only logged. The method still records the counts and returns
				// true, and the file keeps its old name.
				log.info("File rename failed for file: " + batchPaymentRequestFile);				
			} else {
				log.info("File rename succeeded for file: " + batchPaymentRequestFile);
			}
				
			// The loaded count is the number of detail rows, that is all lines minus header and
			// trailer. The read count includes header and trailer, and the persisted count comes
			// from the counter above. Example: five lines give 3 loaded and 5 read, plus 3
			// persisted when every create returned an id.
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);
		}
		
		log.info("Are all the records valid and persisted"+isValidRecord);
		log.info("(-) validateRecAndPersist()");
		// On reaching this point after the loop, isValidRecord is true, because every failure has
		// already returned false.
		return isValidRecord;
	}
	
	/**
	 * Validates the fields of a single information detail record and resolves its project code
	 * @param String record
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @param int recIndex
	 * @return boolean
	 */
	private static boolean isValidInformationDetailRecord(String record,FileProcessStatusReport fileProcessStatusReport,int recIndex){
		// Checks detail fields by fixed token position and stops at the first bad one. Fields 1 to
		// 15 must be present, and several must hold one fixed value: BANCTEC, OneTime, P, Mail,
		// Private and CON. The amounts in fields 5 to 7 must parse, 30 and 31 are optional
		// amounts, and 33 and 34 must be present. Fields 16 to 28 and 35 are not checked here; the
		// builder copies or defaults them. As a side effect, the method looks up and stores the
		// project code for the row.
		log.info("(+) isValidInformationDetailRecord()");
		
		// Assumption:pipeline(|) will be delimiter
		String[] tokens = null;
		int sizeOfTokens = 0;
		
		try {
			tokens = record.split("\\|");
			sizeOfTokens = tokens.length;
			
			
			// The index guard yields null for a missing field, which isValidElement reports as
			// invalid.
			String sourceApplicationCd = 1 < sizeOfTokens ? tokens[1] : null;			
			if(!isValidElement("SourceApplicationCd",sourceApplicationCd,recIndex,fileProcessStatusReport)){
				return false;
			}
			else if(!APPLICATION_CD.BANCTEC.name().equals(sourceApplicationCd))
			{
				// The source code is compared without trimming, so a value with surrounding spaces
				// fails here even though the builder would trim it.
				log.info("The SourceAppCd is invalid " + sourceApplicationCd + " for the record [" + recIndex + "]");
				fileProcessStatusReport.setfailureReasons("The SourceAppCd is invalid " + sourceApplicationCd + " for the record [" + recIndex + "]");
				return false;
			}                                                                  
			
			String inputChannelCd = 2 < sizeOfTokens ? tokens[2] : null;			
			if(!isValidElement("InputChannelCd",inputChannelCd,recIndex,fileProcessStatusReport))
			{
				return false;
			}
			else
			{
				// The helper returns null when the channel is acceptable for this source
				// application; any non-null result is treated as a rejection.
				if(PaymentValidationsHelper.validateInputChannelId(inputChannelCd,sourceApplicationCd)!=null)
				{			
					log.info("The InputChannelCd is invalid " + inputChannelCd + " for the record [" + recIndex + "]");
					fileProcessStatusReport.setfailureReasons("The InputChannelCd is invalid " + inputChannelCd + " for the record [" + recIndex + "]");
					return false;
				}
			}                                                                             
			String billingApplicationCd = 3 < sizeOfTokens ? tokens[3] : null;
			if(!isValidElement("BillingApplicationCd",billingApplicationCd,recIndex,fileProcessStatusReport))
			{
				return false;
			}
			
			String billingApplicationAccntId = 4 < sizeOfTokens ? tokens[4] : null;
			
			if(!isValidElement("BillingApplicationAccntId",billingApplicationAccntId,recIndex,fileProcessStatusReport))
			{
				return false;
			}
			
					String paymentAmt = 5 < sizeOfTokens ? tokens[5] : null;
					if(!isValidNumericElement("PaymentAmt",paymentAmt,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					// Zero and negative payments fail. isValidNumericElement has already shown
					// that the value parses, so this parse does not throw. Example: "0.00" and
					// "-5" fail, while "12.50" passes.
					if(Double.parseDouble(paymentAmt.trim()) <= 0 )
					{
							log.info("The PaymentAmt is invalid"+paymentAmt+" for the record [" + recIndex + "]");
							fileProcessStatusReport.setfailureReasons("The PaymentAmt is invalid " + paymentAmt + " for the record [" + recIndex + "]");
							return false;
					}
					String convenienceFeeAmt = 6 < sizeOfTokens ? tokens[6] : null;
					if(!isValidNumericElement("ConvenienceFeeAmt",convenienceFeeAmt,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else //the convenience fee must be zero
					{				
						// Double.valueOf ignores surrounding whitespace, and 0.00 is boxed to a
						// Double whose equals compares exact bit patterns. Example: "0", "0.00"
						// and "000" pass. "0.01" fails, and so does "-0.00", because Double.equals
						// treats negative zero as different from zero.
						if(!(Double.valueOf(convenienceFeeAmt).equals(0.00)))
						{					
							log.info("The ConvenienceFeeAmt is invalid"+convenienceFeeAmt+" for the record [" + recIndex + "]");
							fileProcessStatusReport.setfailureReasons("The ConvenienceFeeAmt is invalid " + convenienceFeeAmt + " for the record [" + recIndex + "]");
							return false;
						}
					}			
					String totalTaxAmt = 7 < sizeOfTokens ? tokens[7] : null;
					if(!isValidNumericElement("TotalTaxAmt",totalTaxAmt,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else //the tax amount must be zero
					{				
						// Follows the same exact-zero rule as the convenience fee: any other value
						// fails the row.
						if(!(Double.valueOf(totalTaxAmt).equals(0.00)))
						{					
							log.info("The TotalTaxAmt is invalid"+totalTaxAmt+" for the record [" + recIndex + "]");
							fileProcessStatusReport.setfailureReasons("The TotalTaxAmt is invalid " + totalTaxAmt + " for the record [" + recIndex + "]");
							return false;
						}
					}			
					String paymentScheduleCd = 8 < sizeOfTokens ? tokens[8] : null;
					if(!isValidElement("PaymentScheduleCd",paymentScheduleCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else if(!PAYMENT_SCHEDULE_CD.OneTime.name().equals(paymentScheduleCd))
					{				
						log.info("The PaymentScheduleCd is invalid " + paymentScheduleCd + " for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The PaymentScheduleCd is invalid " + paymentScheduleCd + " for the record [" + recIndex + "]");
						return false;
					}			
					String dateStr = 9 < sizeOfTokens ? tokens[9] : null;
					// An empty date gets its own message here rather than going through
					// isValidElement.
					if(MiscUtils.isStringNullOrEmpty(dateStr))
					{
						log.info("Invalid null/empty paymentProcessDate: " + dateStr+" for the record [" + recIndex + "]");				
						fileProcessStatusReport.setfailureReasons("Invalid null/empty paymentProcessDate: " + dateStr+" for the record [" + recIndex + "]" );
						return false;
					}
					else
					{
						try {
							// Only checks that the value parses; the parsed date is discarded and
							// parsed again when the request is built. Leniency is turned off here,
							// so an out-of-range month or day fails instead of rolling over.
							SimpleDateFormat procDtFormat = new SimpleDateFormat("MM/dd/yyyy");
							procDtFormat.setLenient(false);
							procDtFormat.parse(dateStr.trim());
						} catch (ParseException e) {
							fileProcessStatusReport.setfailureReasons("The paymentProcessDate is invalid " + dateStr + " for the record [" + recIndex + "]");
							log.error("Date format parsing exception:" + dateStr, e);
							return false;
						}
					}			
					String paymentTypeCd = 10 < sizeOfTokens ? tokens[10] : null;
					if(!isValidElement("PaymentTypeCd",paymentTypeCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else if(!PAYMENT_TYPE.P.name().equals(paymentTypeCd))
					{
						log.info("The paymentTypeCd is invalid " + paymentTypeCd + " for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The paymentTypeCd is invalid " + paymentTypeCd + " for the record [" + recIndex + "]");
						return false;
					}			
					String consentMediumCd = 11 < sizeOfTokens ? tokens[11] : null;
					if(!isValidElement("ConsentMediumCd",consentMediumCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else if(!CONSENT_MEDIUM_CD.Mail.name().equals(consentMediumCd))
					{
						log.info("The ConsentMediumCd is invalid " + consentMediumCd + " for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The ConsentMediumCd is invalid " + consentMediumCd + " for the record [" + recIndex + "]");
						return false;
					}			
					String vendorCustomerTypeCd = 12 < sizeOfTokens ? tokens[12] : null;
					if(!isValidElement("VendorCustomerTypeCd",vendorCustomerTypeCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else if(!VENDOR_CUSTOMER_TYPE_CD.Private.name().equals(vendorCustomerTypeCd))
					{
						log.info("The VendorCustomerTypeCd is invalid " + vendorCustomerTypeCd + " for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The VendorCustomerTypeCd is invalid " + vendorCustomerTypeCd + " for the record [" + recIndex + "]");
						return false;
					}			
					String customerTypeCd = 13 < sizeOfTokens ? tokens[13] : null;
					if(!isValidElement("CustomerTypeCd",customerTypeCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}
					else if(!CUSTOMER_TYPE.CON.name().equals(customerTypeCd))
					{
						log.info("The CustomerTypeCd is invalid " + customerTypeCd + " for the record [" + recIndex + "]");
						fileProcessStatusReport.setfailureReasons("The CustomerTypeCd is invalid " + customerTypeCd + " for the record [" + recIndex + "]");
						return false;
					}			
					String regionCd = 14 < sizeOfTokens ? tokens[14] : null;
			    	if(!isValidElement("RegionCd",regionCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}				
					
				    
					String destinationApplicationCd = 15 < sizeOfTokens ? tokens[15] : null;
					if(!isValidElement("DestinationApplicationCd",destinationApplicationCd,recIndex,fileProcessStatusReport))
					{
						return false;
				    }
					 try {
						 
							// Cleared first so that a lookup that throws cannot leave the previous
							// row's project code in place for this row.
							projectCd=null;							                                 
							// Only five of the fields form the lookup key. regionCd is not part of
							// it, although it appears in the failure message below.
							projectCd = getProjectCodeDefPK(billingApplicationCd, customerTypeCd, sourceApplicationCd,inputChannelCd,paymentScheduleCd,recIndex,fileProcessStatusReport);
							// A null result means no definition matched; getProjectCodeDefPK has
							// already written the reason into the report.
							if(projectCd==null) return false;
		 
					 } catch(Exception e) {
							log.error("ProjectCode Extraction Failure from EPWFDB:" +billingApplicationCd+"- "+customerTypeCd +" -"+ "-" + regionCd, e);
							fileProcessStatusReport.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:" + billingApplicationCd + "- "+customerTypeCd +" -"+ "-" + regionCd+ " for the record [" + recIndex + "]");
							return false;
					 }
					
						// The CRIS and ENS amounts at tokens 30 and 31 are optional and are only
						// checked for being numeric when present. The zero defaults given to them
						// below stay local to this method.
						String crisAmout = 30 < sizeOfTokens ? tokens[30] : null;
					
					String ensAmount = 31 < sizeOfTokens ? tokens[31] : null;
					
					if(!MiscUtils.isStringNullOrEmpty(ensAmount))
					{
						try {
							Double.parseDouble(ensAmount.trim());
						} catch (Exception e) {
							log.error("The ENS Amount is Invalid"+ensAmount+"For the record  ["+ recIndex +"]");
							fileProcessStatusReport.setfailureReasons("The ENS Amount is Invalid"+ensAmount+"For the record  [" + recIndex + "]");
							return false;
						}
						String oban = 32 < sizeOfTokens ? tokens[32] : null;
						// The ENS amount is rounded half up to two places before the sign test.
						// Example: "0.004" rounds to 0.00 and needs no OBAN, while "0.005" rounds
						// to 0.01 and needs the OBAN at token 32. A negative amount never needs
						// one.
						BigDecimal ensAmountNumeric = new BigDecimal(ensAmount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
						// compareTo ignores scale, so comparing against a zero built from a double
						// works whatever the amount's scale. A result of 1 means strictly greater
						// than zero.
						if(ensAmountNumeric.compareTo(new BigDecimal(0.00))==1 && MiscUtils.isStringNullOrEmpty(oban))
						{
							log.error("OBAN should not be null/empty if ENS Amount is present in the file. For the record  ["+ recIndex +"]");
							fileProcessStatusReport.setfailureReasons("OBAN should not be null/empty if ENS Amount is present in the file. For the record  ["+ recIndex +"]");
							return false;
						}
					}
					else
					{
						ensAmount = "0.00";
					}
					
					if(!MiscUtils.isStringNullOrEmpty(crisAmout))
					{
						try {
							Double.parseDouble(crisAmout.trim());
						} catch (Exception e) {
							log.error("The CRIS Amount is Invalid"+crisAmout+"For the record  ["+ recIndex +"]");
							fileProcessStatusReport.setfailureReasons("The CRIS Amount is Invalid"+crisAmout+"For the record  [" + recIndex + "]");
							return false;
						}
					}
					else
					{
						crisAmout = "0.00";
					}
					
					String routingCd = 33 < sizeOfTokens ? tokens[33] : null;
					// The routing code and bank account number are only checked for presence;
					// their format is not checked here.
					if(!isValidElement("RoutingCd",routingCd,recIndex,fileProcessStatusReport))
					{
						return false;
					}			    
					String bankAcctNum = 34 < sizeOfTokens ? tokens[34] : null;
					if(!isValidElement("Bank Acct Num",bankAcctNum,recIndex,fileProcessStatusReport))
					{
						return false;
					}
		} catch (Exception e) {
			// Catches any exception not handled by the inner blocks and reports the row with a
			// generic reason.
			log.error("Exception occured while validating information detail record ["+ recIndex+ "]", e);
			fileProcessStatusReport.setfailureReasons("Exception occured while validating detail record [" + recIndex + "]");
			return false;
		}
		
		log.info("(-) isValidInformationDetailRecord()");
		return true;		
	}
	
	/**
	 * Validate element is null or empty 
	 * @param String elementName
	 * @param String element
	 * @param int recIndex
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @return boolean
	 */
	
	private static boolean isValidElement(String elementName,String element,int recIndex,FileProcessStatusReport fileProcessStatusReport )
	{
		// MiscUtils decides what counts as empty. Only absence is checked here, not the value's
		// format or its allowed codes.
		if(MiscUtils.isStringNullOrEmpty(element))
		{
			log.info("The " + elementName + " is invalid " + element + " for the record [" + recIndex + "]");
			fileProcessStatusReport.setfailureReasons("The " + elementName + " is invalid " + element + " for the record [" + recIndex + "]");
			return false;
		}
		return true;	
	}
	
	/**
	 * Validate that a numeric element is present and parses as a number
	 * @param String elementName
	 * @param String element
	 * @param int recIndex
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @return boolean
	 */
	private static boolean isValidNumericElement(String elementName,String element,int recIndex,FileProcessStatusReport fileProcessStatusReport )
	{
		// isValidAmount checks both presence and parsing. A value that parses may still be
		// negative, so callers add their own range checks.
		if(!isValidAmount(element))
		{
			{
				log.info("The " + elementName + " is invalid" +element + " for the record [" + recIndex + "]");
				fileProcessStatusReport.setfailureReasons("The "+ elementName +" is invalid " + element + " for the record [" + recIndex + "]");
				return false;
			}
		}
		return true;	
	}
	private static String getProjectCodeDefPK(String billingApplicationCd, String customerTypeCd, 
			String sourceApplicationCd,String inputChannelCd,String paymentScheduleCd,int recIndex,FileProcessStatusReport fileProcessStatusReport) throws Exception{
		
		// This joined text is used only in the failure messages; the cache builds its own key from
		// the same five values.
		String elementName=billingApplicationCd+"-"+customerTypeCd +"-"+ sourceApplicationCd+ "-" + inputChannelCd+ "-" + paymentScheduleCd;
		String key = null;
		ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
		ProjectCodeDef pcd = null;
	
		// The key is made from billing application, customer type, source application, input
		// channel and payment schedule, in that order, by the cache's own buildKey.
		key = cache.buildKey(billingApplicationCd, customerTypeCd, sourceApplicationCd, inputChannelCd, paymentScheduleCd);
	
		log.info("\nProjectCodeDefCacheKey=[" + key + "]");
	
		// A miss returns null rather than throwing, and the caller turns null into a failed row.
		pcd = cache.getProjectCodeDef(key);
		if (pcd != null) {
			return pcd.getProjectCode();	
		}
		else {
	
			log.info("No Project Code Exist for"+elementName+" is invalid " + elementName + " for the record [" + recIndex + "]");
			fileProcessStatusReport.setfailureReasons("No Project Code Exist for"+elementName+"in EPWF DB" +elementName+ " for the record [" + recIndex + "]");
			return null;			
		}
	
	}
	
		
	/**
	 * This method is to validate the header section which should adhere to below rules
	 * header should not be null and  it should start with H
	 * Source application should be BANCTEC
	 * Process dateformat should be (MMddyyyyHHmmSS)
	 * File Name should be same as mentioned in the input param 
	 * @param String record
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @param String fileNm
	 * @return boolean
	 */
	
	public static boolean isValidHeaderRecord(String record,FileProcessStatusReport fileProcessStatusReport,String fileNm)
	{
		// Checks the header token by token: type H (trimmed, any case), source application exactly
		// BANCTEC, file name exactly equal to fileNm, and a process date in MMddyyyyHHmmss form.
		// The first failure sets one fixed reason and returns false. The source and file name
		// tokens are compared without trimming.
		log.info("(+) isValidHeaderRecord()");
		// Assumption:pipeline(|) will be delimiter
		String[] tokens = null;
		int sizeOfTokens = 0;
		
		
		// A null record throws here, and the exception is not caught.
		tokens = record.split("\\|");
		sizeOfTokens = tokens.length;
		
		String headerrecordTyp=sizeOfTokens > 0 ? tokens[0] : null;
		
		if(!(MiscUtils.isStringNullOrEmpty(headerrecordTyp)) && headerrecordTyp.trim().equalsIgnoreCase("H"))
		{
			String sourceApplication = 1 < sizeOfTokens ? tokens[1] : null;
			log.info("sourceApplication::"+sourceApplication);
			if(!(MiscUtils.isStringNullOrEmpty(sourceApplication)) && APPLICATION_CD.BANCTEC.name().equals(sourceApplication))
			{
				   String fileName = 2 < sizeOfTokens ? tokens[2] : null;
				   
				   
				   // fileNm is the name the caller expects. A header name that differs only in
				   // case still fails, because equals is case sensitive.
				   if(MiscUtils.isStringNullOrEmpty(fileName)|| !fileNm.equals(fileName))
				   {
				    	log.info("Invalid FileName "+fileName);			
						fileProcessStatusReport.setfailureReasons("The Header contains Invalid File name.");
						return false;				   
				   }
				   else 
				   {
					   String processDate = 3 < sizeOfTokens ? tokens[3] : null;
					   if(MiscUtils.isStringNullOrEmpty(processDate))
					   {
					    	log.info("Invalid null Date: "+processDate);				
							fileProcessStatusReport.setfailureReasons("The Header contains null/empty Date in the file.");
							return false;					   
					   }
					   else
					   {
						   try {
								SimpleDateFormat headerDtFormat = new SimpleDateFormat("MMddyyyyHHmmss");
								// Strict parsing rejects impossible values, such as month 13 or
								// minute 61, instead of rolling them into the next year or hour.
								// The parsed value is only checked, never used.
								headerDtFormat.setLenient(false);
								headerDtFormat.parse(processDate.trim());
							} catch (ParseException e) {
								log.error("Date format parsing exception."+"ProcessDate:" + processDate, e);
								fileProcessStatusReport.setfailureReasons("The Header contains Invalid DateFormat");
								return false;
							}
					   }
				   }
			}
			else
			{
				fileProcessStatusReport.setfailureReasons("The Header contains Invalid Source application.");
				return false;
			}
		}
		else
		{
			log.info("The header record is null or does not start with H");
			fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
			return false;
		}
		log.info("(-) isValidHeaderRecord()");
		return true;
	}

	
	/**
	 * This method is to validate the trailer section which should adhere to below rules
     * trailer should not be null and  it should start with T
	 * total payment amount should be sum of all the payment amount in the deatil record
	 * Total number of records to be matched with number of detailed records
	 * File count should be equal to the number of records in the file including header and trailer
	 * @param List<String> fileRecords
	 * @param  int fileRecordSize
	 * @param FileProcessStatusReport fileProcessStatusReport
	 * @return boolean
	 */
	
	public static boolean isValidTrailerRecord(List<String> fileRecords,int fileRecordSize,FileProcessStatusReport fileProcessStatusReport)
	{
		// Reads the trailer as the last line of the list and checks, in order: type T, a numeric
		// total amount, a file count equal to fileRecordSize, and a record count equal to
		// fileRecordSize minus 2. Last, it checks that the total equals the sum of the detail
		// amounts. Example: a header, three detail rows and a trailer need a file count of 5 and a
		// record count of 3.
		log.info("(+) isValidTrailerRecord()");
		//the last record is the trailer
		String record =fileRecords.get(fileRecords.size()-1);
		String[] tokens = null;
		int sizeOfTokens = 0;
		
		
		tokens = record.split("\\|");
		sizeOfTokens = tokens.length;
		
		String trailerRecordTyp=sizeOfTokens > 0 ? tokens[0] : null;
		
		if(!(MiscUtils.isStringNullOrEmpty(trailerRecordTyp)) && trailerRecordTyp.trim().equalsIgnoreCase("T"))
		{
			String totalPmtAmt = 1 < sizeOfTokens ? tokens[1] : null;
			if(!(MiscUtils.isStringNullOrEmpty(totalPmtAmt))&& isValidAmount(totalPmtAmt.trim()))
			{
				String fileCount = 2 < sizeOfTokens ? tokens[2] : null;
				// The file count is parsed as a double and compared with the full line count,
				// header and trailer included.
				if(!(MiscUtils.isStringNullOrEmpty(fileCount)) && MiscUtils.isNumeric(fileCount.trim()) && Double.parseDouble(fileCount)==fileRecordSize)
				{
					String recordCount = 3 < sizeOfTokens ? tokens[3] : null;
					// The record count must parse as an int and counts the detail rows only.
					if(!(MiscUtils.isStringNullOrEmpty(recordCount)) &&  MiscUtils.isNumeric(recordCount.trim()) && Integer.parseInt(recordCount.trim())==(fileRecordSize-2))
					{
						// This runs before any detail record is validated. Empty detail amounts
						// are skipped, and an amount BigDecimal cannot parse makes this check
						// fail.
						if(!(validateAggAmt(fileRecords,totalPmtAmt)))
						{
							log.info("Invalid aggregate amount in Trailer record "+totalPmtAmt);			
							fileProcessStatusReport.setfailureReasons("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file");
							return false;
						}						
					}
					else
					{
						log.info("Invalid Record Count "+fileRecordSize +"  " +recordCount);
						fileProcessStatusReport.setfailureReasons("The trailer record contains invalid record count.");
						return false;
					}
				}
				else
				{
					log.info("Invalid File Count "+fileCount);
					fileProcessStatusReport.setfailureReasons("The trailer record contains invalid file count.");
					return false;
				}
			}
			else
			{
				log.info("Invalid Total PmtAmt"+totalPmtAmt);
				fileProcessStatusReport.setfailureReasons("The trailer record contains invalid payment amount.");
				return false;
			}
		}
		else
		{
			log.info("The trailer record is null or does not start with T");
			fileProcessStatusReport.setfailureReasons("The trailer record does not start with T.");
			return false;
		}
		log.info("(-) isValidTrailerRecord()");
		return true;
	}
	
	
	/**
	 * This method is to validate the payment amount which should adhere to below rules
	 * The amount is not null and empty
	 * The amount parses as a number
	 * @param String amount
	 * @return boolean
	 */
	
	private static boolean isValidAmount(String amount)
	{
		// Used for both detail and trailer amounts. It accepts anything Double.parseDouble accepts
		// after trimming, including signs and exponents, and leaves range rules to the callers.
		// Example: "1e2" passes as 100.
		if(MiscUtils.isStringNullOrEmpty(amount))
		{
			log.info("The amount is empty/null");
			return false;
		}
		else
		{
			try{
			
				 Double.parseDouble(amount.trim());
				 return true;
			}
			catch(Exception e)
			{
				// Parse failures are logged with the value and turned into false rather than
				// thrown.
				log.error("Exception occured as amount is :"+amount, e);
				return false;
			}													 
		}
	}
	
	

	/**
	 *This method is used to build the BatchPaymentRequest object with the given detail record and batch transaction record id
	 *
	 * @param record String
	 * @param batchTransactionId Long
	 * @return batchPaymentRequest BatchPaymentRequest
	 */
	
	private static BatchPaymentRequest buildBatchPaymentRequestRecord(String record,Long batchTransactionId)
	{
		// Copies the row's tokens into a new request, trimming most text values and skipping empty
		// ones. It then fills fixed values for payment method, record status, project code and
		// batch id. It assumes the row has already passed isValidInformationDetailRecord. Most
		// parse problems here are only logged and leave the field unset; the one case that returns
		// null is a failed encryption of the bank account number.
		log.info("(+) buildBatchPaymentRequestRecord()");
		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest(); 
		
		// Assumption:pipeline(|) will be delimiter       
		String[] tokens = null;                                             
		int sizeOfTokens = 0;   
		
		
		tokens = record.split("\\|");
		sizeOfTokens = tokens.length;
		
		
		String sourceApplicationCd = 1 < sizeOfTokens ? tokens[1] : null;
		if(!(MiscUtils.isStringNullOrEmpty(sourceApplicationCd)))
		{
			batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd.trim());
		}
		
		String inputChannelCd = 2 < sizeOfTokens ? tokens[2] : null;
		if(!(MiscUtils.isStringNullOrEmpty(inputChannelCd)))
		{
			batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
		}	
		
		String billingApplicationCd = 3 < sizeOfTokens ? tokens[3] : null;	
		if(!(MiscUtils.isStringNullOrEmpty(billingApplicationCd)))
		{
			batchPaymentRequest.setBillingApplicationCd(billingApplicationCd.trim());
		}
		
		String billingApplicationAccntId = 4 < sizeOfTokens ? tokens[4] : null;
		if(!(MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)))
		{
			batchPaymentRequest.setBillingApplicationAccntId(billingApplicationAccntId.trim());
		}
		
		String paymentAmt = 5 < sizeOfTokens ? tokens[5] : null;
		if(!(MiscUtils.isStringNullOrEmpty(paymentAmt)))
		{
			// For a validated row this parse does not fail, because the same value passed
			// isValidAmount. The amounts are stored as double.
			batchPaymentRequest.setPaymentAmt(Double.parseDouble(paymentAmt.trim()));
		}
		
		String convenienceFeeAmt = 6 < sizeOfTokens ? tokens[6] : null;
		if(!(MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)))
		{
			batchPaymentRequest.setConvenienceFeeAmt(Double.parseDouble(convenienceFeeAmt.trim()));
		}
		
		String totalTaxAmt = 7 < sizeOfTokens ? tokens[7] : null;
		if(!(MiscUtils.isStringNullOrEmpty(totalTaxAmt)))
		{
			batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt.trim()));
		}
		String paymentScheduleCd = 8 < sizeOfTokens ? tokens[8] : null;
		if(!(MiscUtils.isStringNullOrEmpty(paymentScheduleCd)))
		{
			batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());
		}	
		 String dateStr = 9 < sizeOfTokens ? tokens[9] : null;
		 try {
			 // This parser keeps the default lenient mode, unlike the strict check during
			 // validation. A failure, including a null date, is only logged and leaves the process
			 // date unset.
			 Date paymentProcDt = new SimpleDateFormat("MM/dd/yyyy").parse(dateStr.trim());
			 batchPaymentRequest.setPaymentProcDt(paymentProcDt);
		} catch (Exception e) {
			log.error("Date format parsing exception:" + dateStr, e);
		}		
		String paymentTypeCd = 10 < sizeOfTokens ? tokens[10] : null;
		if(!(MiscUtils.isStringNullOrEmpty(paymentTypeCd)))
		{
			batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
		}	
		String consentMediumCd = 11 < sizeOfTokens ? tokens[11] : null;
		if(!(MiscUtils.isStringNullOrEmpty(consentMediumCd)))
		{
			batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());
		}			
		String vendorCustomerTypeCd = 12 < sizeOfTokens ? tokens[12] : null;
		if(!(MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)))
		{
			batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd.trim());
		}						
		String customerTypeCd = 13 < sizeOfTokens ? tokens[13] : null;
		if(!(MiscUtils.isStringNullOrEmpty(customerTypeCd)))
		{
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
		}		
		String regionCd = 14 < sizeOfTokens ? tokens[14] : null;
		if(!(MiscUtils.isStringNullOrEmpty(regionCd)))
		{
			batchPaymentRequest.setRegionCd(regionCd.trim());
		}
		
		String destApplicationCd = 15 < sizeOfTokens ? tokens[15] : null;
		if(!(MiscUtils.isStringNullOrEmpty(destApplicationCd)))
		{
			batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());
		}			
		
		String walletTypeCd = 16 < sizeOfTokens ? tokens[16] : null; 
		if(!(MiscUtils.isStringNullOrEmpty(walletTypeCd)))
		{
			batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());
		} else {
			// A missing wallet type is set to TMP rather than left unset.
			batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.TMP.name()); //defaults to TMP
		}
		
		String walletReferenceVal = 17 < sizeOfTokens ? tokens[17] : null; 
		if(!(MiscUtils.isStringNullOrEmpty(walletReferenceVal)))
		{
			batchPaymentRequest.setWalletReferenceVal(walletReferenceVal.trim());
		}
		
		String paymentInstrumentRefVal = 18 < sizeOfTokens ? tokens[18] : null;
		if(!(MiscUtils.isStringNullOrEmpty(paymentInstrumentRefVal)))
		{
			batchPaymentRequest.setPaymentInstrumentRefVal(paymentInstrumentRefVal.trim());
		}

		String sourceSystemTransactionId = 19 < sizeOfTokens ? tokens[19] : null;
		if(!(MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)))
		{
			try
			 {
				// Token 19 is not checked during validation. A non-numeric value is logged and
				// left unset instead of failing the row.
				batchPaymentRequest.setSourceSystemTransactionId(Long.parseLong(sourceSystemTransactionId.trim()));
			} catch (Exception e) {
				log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
			}	
		}
		
						
		String emailAdrs = 20 < sizeOfTokens ? tokens[20] : null;
		if(!MiscUtils.isStringNullOrEmpty(emailAdrs))
		{
			batchPaymentRequest.setEmailAdrs(emailAdrs.trim());
		}	
		
		String firstNm = 21 < sizeOfTokens ? tokens[21] : null;
		if(!MiscUtils.isStringNullOrEmpty(firstNm))
		{
			batchPaymentRequest.setFirstNm(firstNm.trim());
		} else if (CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest.getCustomerTypeCd())){
			batchPaymentRequest.setFirstNm(".");
		}
		
		String lastNm = 22 < sizeOfTokens ? tokens[22] : null;
		if(!MiscUtils.isStringNullOrEmpty(lastNm))
		{
			batchPaymentRequest.setLastNm(lastNm.trim());
		} else if (CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest.getCustomerTypeCd())){
			batchPaymentRequest.setLastNm(".");
		}
		
		String businessNm = 23 < sizeOfTokens ? tokens[23] : null;
		if(!MiscUtils.isStringNullOrEmpty(businessNm))
		{
			batchPaymentRequest.setBusinessNm(businessNm.trim());
		} else if (CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest.getCustomerTypeCd())){
			batchPaymentRequest.setBusinessNm(".");
		}
		
		String primaryDeliveryAddress = 24 < sizeOfTokens ? tokens[24] : null;
		if(!(MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)))
		{
			batchPaymentRequest.setPrimaryDeliveryAddress(primaryDeliveryAddress.trim());
		}			
		String secondaryDeliveryAddress = 25 < sizeOfTokens ? tokens[25] : null;
		if(!(MiscUtils.isStringNullOrEmpty(secondaryDeliveryAddress)))
		{
			batchPaymentRequest.setSecondaryDeliveryAddress(secondaryDeliveryAddress.trim());
		}		
		String cityNm = 26 < sizeOfTokens ? tokens[26] : null;
		if(!(MiscUtils.isStringNullOrEmpty(cityNm)))
		{
			batchPaymentRequest.setCityNm(cityNm.trim());
		}
		String stateCd = 27 < sizeOfTokens ? tokens[27] : null;
		if(!(MiscUtils.isStringNullOrEmpty(stateCd)))
		{
			batchPaymentRequest.setStateCd(stateCd.trim());
		}
		
		String postalCd = 28 < sizeOfTokens ? tokens[28] : null;
		if(!(MiscUtils.isStringNullOrEmpty(postalCd)))
		{
			batchPaymentRequest.setPostalCd(postalCd.trim());
		}
		
		String oban = 32 < sizeOfTokens ? tokens[32] : null;
		
		if (!MiscUtils.isStringNullOrEmpty(oban))
		{
			// The OBAN is stored as read, without trimming, unlike most fields above.
			batchPaymentRequest.setOban(oban);
		}
		
		String routingCd = 33 < sizeOfTokens ? tokens[33] : null;
		// The routing code is stored untrimmed, and a missing value is set as null.
		batchPaymentRequest.setBankRoutingCd(routingCd);

		String bankAcctNum = 34 < sizeOfTokens ? tokens[34] : null;
		try
			{
				// The account number is stored encrypted. If encryption throws, no request is
				// built and the record fails.
				batchPaymentRequest.setBankAcctNum(CryptographyUtil.encryptData(bankAcctNum));
			} catch (Exception e) {
				log.error("BankAcctNum parsing exception", e);
				return null;
			}
		
		String checkNum = 35 < sizeOfTokens ? tokens[35] : null;
		if(!MiscUtils.isStringNullOrEmpty(checkNum))
		{
			batchPaymentRequest.setCheckNum(checkNum);;
		} else {
			// A missing check number defaults to "0000".
			batchPaymentRequest.setCheckNum("0000");
		}
		
		// The value comes from the static field filled by the last validation call. That is why
		// each row must be built right after it is checked; otherwise it would receive another
		// row's code.
		batchPaymentRequest.setProjectCode(projectCd); // project code resolved while validating the record
		batchPaymentRequest.setPaymentMethodCd(PAYMENT_METHOD_CD.CHK.name());
		// Links the request to the batch transaction whose id the caller passed in.
		batchPaymentRequest.setBatchTransactionId(batchTransactionId);
		batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending.toString());
		AuditingFields auditingFields = new AuditingFields(); 
		batchPaymentRequest.setAuditFields(auditingFields);
		
		log.info("(-) buildBatchPaymentRequestRecord()");
		return batchPaymentRequest;
	}
	
	/**
	 * This method is used to build the BatchTransactionRecord with mentioned details..
	 * @param fileName String
	 * @param aggAmt String
	 * @param recordCnt long
	 * @return BatchTransaction
	 */
		
	public static BatchTransaction buildBatchTransactionRecord(String fileName,String aggAmt, long recordCnt)
	{
		
		// Builds the batch header row for a BANCTEC load. It sets fixed source, destination,
		// vendor and type codes, status LoadInProgress, and no delivery time yet. aggAmt is parsed
		// with new Double, so a value that is not a number throws NumberFormatException to the
		// caller.
		log.info("(+) buildBatchTransactionRecord()");
		BatchTransaction batchTransactionrecord = new BatchTransaction();
		batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		batchTransactionrecord.setBatchDeliveryDttm(null);
		batchTransactionrecord.setBatchFileNm(fileName);
		batchTransactionrecord.setBatchRecordCnt(recordCnt);
		batchTransactionrecord.setAggregatedTransactionAmt(new Double(aggAmt));
		// The receipt time is taken from the clock when this object is built, not read from the
		// file.
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.BANCTEC.name());
		batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
		batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.BANCTEC.name());
		AuditingFields auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);
		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;
	}
	
	/**
	 * This method is to to validate the aggregate amount against sum of amount in detailed records.
	 * @param fileRecs List<String>
	 * @param aggAmtInTrailerRec String
	 * @return boolean
	 */
	private static boolean validateAggAmt(List<String> fileRecs,String aggAmtInTrailerRec)
	{
		// Adds the payment amount at token 5 of each detail row, each rounded half up to two
		// places, and compares the sum with the trailer total rounded the same way. compareTo
		// ignores scale, so "15" equals "15.00". Example: detail amounts "10.005" and "5" sum to
		// 10.01 + 5.00 = 15.01, so a trailer of "15.01" or "15.005" passes and "15" fails.
		int sizeOfTokens = 0;
		BigDecimal aggAmt = null;
		BigDecimal sumAmt = new BigDecimal(0);
		try {
		
		for ( int recIndex = 1; recIndex < (fileRecs.size()-1); recIndex++ ) 
		{
			String record =fileRecs.get(recIndex);
			// Assumption:pipeline(|) will be delimiter
			String[] tokens = record.split("\\|");
			
			sizeOfTokens = tokens.length;			
			
			String paymentAmt = 5 < sizeOfTokens ? tokens[5] : null;		
			// A row with an empty amount adds nothing here; isValidInformationDetailRecord rejects
			// it later.
			if(!MiscUtils.isStringNullOrEmpty(paymentAmt))
			{	
				sumAmt = sumAmt.add(new BigDecimal(paymentAmt.trim()).setScale(2, BigDecimal.ROUND_HALF_UP));				
			}
		}
		
		aggAmt = new BigDecimal(aggAmtInTrailerRec.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught, which covers both a bad detail amount and a
			// bad trailer total.
			log.error("Amount could not be parsed while validating the aggregate amount", e);
			return false;
		}
		
		// The comparison is exact after rounding; there is no tolerance beyond the two-place
		// rounding.
		if(aggAmt.compareTo(sumAmt)!=0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
