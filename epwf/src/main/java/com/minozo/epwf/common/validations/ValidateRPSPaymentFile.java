/*
 * Checks a pipe-delimited batch payment file, held as a list of lines, and loads its detail lines
 * as BatchPaymentRequest rows. Callers run validateFileStructure first, which checks the header at
 * index 0, the trailer at the last index, and the trailer counts and amount sum against the detail
 * lines. They then run validateRecsAndPersist, which validates, builds and persists each detail
 * line in turn through a DAO obtained from the ServiceLocator. Most checks write a failure reason
 * into the shared FileProcessStatusReport and return false, so the first failed check ends the
 * call. The static projectCd is set while a line is validated and read while that same line is
 * built, so for each line validation must come before building.
 */
package com.minozo.epwf.common.validations;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.listeners.file.RPSPaymentsFileListener;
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

public class ValidateRPSPaymentFile {
   private static Log log = LogFactory.getLog(ValidateRPSPaymentFile.class);
   /**
    * Static, so one value is shared by every call on this class. isValidInformationDetailRecord
    * sets it from the project code lookup, and buildBatchPaymentRequestRecord copies it into the
    * request it builds. The value therefore belongs to whichever line was validated most recently.
    */
   private static String projectCd = "";
   StringBuffer processDate = null;   

   /**
    * Returns true only when the list has at least three lines, the header passes
    * isValidHeaderRecord against the report's input file name, and the trailer passes
    * isValidTrailerRecord. This method does not check the detail lines' fields; the trailer check
    * only counts them and sums their payment amounts. A null list, an empty list, or a list of one
    * or two lines records a failure reason and returns false.
    */
   public static boolean validateFileStructure(List<String> fileRecords,FileProcessStatusReport fileProcessStatusReport) {
      //Check for Header, Trailer and Detail Records
	   log.info("(+) validateFileStructure()");
      if (fileRecords != null && !fileRecords.isEmpty()) {  
    	  int fileRecordSize = fileRecords.size();
         // More than two lines means a header, a trailer and at least one detail line. For
         // example, a file with only a header and a trailer has size 2 and fails here.
         if (fileRecordSize > 2) {
        	 String headerRecord;
	        headerRecord = fileRecords.get(0);
	        // The header is checked before the trailer. When the header fails, the trailer is
	        // never examined, so the report holds only the header's reason.
	        if(!isValidHeaderRecord(headerRecord,fileProcessStatusReport,fileProcessStatusReport.getInputFileName())) {
		      	   return false;
		      	}
		    if(!isValidTrailerRecord(fileRecords,fileRecordSize,fileProcessStatusReport)) {
		      	   return false;
		      	}
	        
         }
         else {
        	log.info("File does not have necessary records");
         	fileProcessStatusReport.setfailureReasons("File does not have detailed records");
            return false;
         }
      }
      else {
    	  log.info("Empty file recieved from RPS");
    	  fileProcessStatusReport.setfailureReasons("Empty file recieved from RPS." + "File does not have necessary records");
    	  return false;
      }
     log.info("(-)validateFileStructure()");
     return true;
   }

   // Validate Records
   public static boolean validateRecsAndPersist(List<String> fileRecords, File batchPaymentRequestFile,FileProcessStatusReport fileProcessStatusReport,Long batchTransactionId) {
      // Handles the detail lines strictly in order. Each line is type-checked, validated, built
      // and passed to createEntity before the next line is read. Any failure returns false at
      // once, after the lines before it have already been passed to createEntity. Only a run with
      // no failures renames the file and fills in the report counts. A null or empty list returns
      // false without writing a failure reason.
      log.info("(+) validateRecAndPersist()");
      boolean isValidRecord = true;
      String recordTyp = null;
      String record = null;
      String[] tokens = null;
      int sizeOfTokens = 0;
      long nbrOfRecsPersisted = 0;
      BatchPaymentRequest batchPaymentRequest = null;
      BatchPaymentRequestDAO batchPaymentRequestDao = null;
      Long batchPaymentRequestId = null;

      // These properties are read once per file. btnSpChars and defaultBtn feed the account id
      // conversion in the builder. miscSpChars is used as a replaceAll regex that strips
      // characters from the routing, account and check numbers. launchAcctLookUp turns the
      // per-line lookup on or off.
      String btnSpChars = MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Special_Chars_In_BTN");
      String defaultBtn = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "DefaultBTN");
      String miscSpChars = MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "misc_spl_char");
      String launchAcctLookUp = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "LaunchAcctLookUp");

      if (fileRecords != null && !fileRecords.isEmpty()) {
   	      
   	      try {
            // The DAO is looked up once, before the loop. If the lookup fails, the call ends
            // before any line is read.
            batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
         }
         catch (ServiceLocatorException ex) {
        	 log.error("Service Locator Exception occured while creating BatchPaymentRequest for record [" + record + "]", ex);
        	 fileProcessStatusReport.setfailureReasons("Service Locator Exception occured while creating BatchPaymentRequest for record [" + record + "]");
             return false;
         }
         // The bounds skip index 0 (the header) and the last index (the trailer). For example, a
         // 5-line file processes indexes 1, 2 and 3.
         for (int recIndex = 1; recIndex < fileRecords.size()-1; recIndex++) {
        	recordTyp = null;
        	record = fileRecords.get(recIndex);
         	try{
	         	// String.split with the default limit drops trailing empty fields, so a line may
	         	// yield fewer tokens than the layout defines. For this reason every positional
	         	// read in this class is guarded by an index-less-than-length check.
	         	tokens=record.split("\\|");
	        	sizeOfTokens = tokens.length;
	        	// Check for Information Detail Record
	        	recordTyp = sizeOfTokens > 0 ? tokens[0]: null;
	        	// The record type is the first field. An empty first field, which also covers a
	        	// blank line, stops the whole file.
	        	if (MiscUtils.isStringNullOrEmpty(recordTyp)) {
	        		log.info("Invalid file structure:Information detail record starts with null/empty string");
		        	fileProcessStatusReport.setfailureReasons("Invalid file structure :Detailed record starts with null/empty string for record [" + record + "]");	            		        		
		            return false;
	            }
	            // The type is compared after trimming and without regard to case, against the name
	            // of RECURRING_PMT_REC_TYPE.I.
	            if (!recordTyp.trim().equalsIgnoreCase(EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE.I.name())) {
	            	log.info("Invalid file structure:Information detail record didnot start with I");
	            	fileProcessStatusReport.setfailureReasons("Invalid file structure :Detailed record didnot start with I for record at line [" + (recIndex) + "]");
		            return false;
	            }
	            // Validate Information Detail Record
	       	    if(!isValidInformationDetailRecord(record,fileProcessStatusReport,recIndex+1)) {
	       	       log.info("The information detail record is not valid ");
	               return false;
	            }
	       	    // Build BatchPaymentRequest
	            batchPaymentRequest = ValidateRPSPaymentFile.buildBatchPaymentRequestRecord(record,batchTransactionId, btnSpChars,defaultBtn,miscSpChars);
	       	    if(batchPaymentRequest == null) {
	       	    	log.info("BatchPaymentRequest is not build properly for record [" + record + "]");
		            fileProcessStatusReport.setfailureReasons("BatchPaymentRequest is not created properly for record [" + record + "]");
		            return false;
	       	    }
	       	    // Here persist the record in the BatchPaymentRequest Table
	       	   
	       	    try {
	       	    	// createEntity returns the stored entity. A non-null id is what counts a line
	       	    	// as persisted, so nbrOfRecsPersisted can only reach the number of detail
	       	    	// lines when every line succeeds.
	       	    	batchPaymentRequestId= batchPaymentRequestDao.createEntity(batchPaymentRequest).getBatchPaymentRequestId();
		       	    if(batchPaymentRequestId != null) {
		       	    	nbrOfRecsPersisted++;
		       	    	log.info("BatchPaymentRequest is created with record id:"+ batchPaymentRequestId +" so persisted record count is incremented to:"+nbrOfRecsPersisted);
		       	    	
		       	    	// The account lookup starts only when the property is exactly "Y" (the
		       	    	// match is case-sensitive). It runs only after this line's row has been
		       	    	// created.
		       	    	if(launchAcctLookUp != null && "Y".equals(launchAcctLookUp) ) {
		       	    		RPSPaymentFileValidationHelper.launchCRISAcctLookUpProcess(batchPaymentRequest, batchTransactionId, RPSPaymentsFileListener.class.getSimpleName());
		       	    	}		       	    	
		       	    }
	       	    	else {
	       	    		log.info("BatchPaymentRequest is not created properly for record [" + record + "]");
	   	            	fileProcessStatusReport.setfailureReasons("BatchPaymentRequest is not created properly for record [" + record + "]");
	   		            return false;
	       	    	}
				}
	       	    catch (EPWFDAOException e) {
	       	    	log.error("EPWFDAO Exception occured while creating BatchPaymentRequest for record [" + record + "]", e);
	       	    	fileProcessStatusReport.setfailureReasons("EPWFDAO Exception occured while creating BatchPaymentRequest for record [" + record + "]");
	       	    	return false;
	       	    }
	       	    catch (Exception e) {
	       	    	log.error("Exception occured while creating BatchPaymentRequest for record [ [" + record + "]", e);
	       	    	fileProcessStatusReport.setfailureReasons("Exception occured while creating BatchPaymentRequest for record [[" + record + "]");
	       	    	return false;
	       	    }
	       	    
         	}
         	catch (Exception ex) {
         		// This outer catch covers exceptions from splitting and building, including the
         		// encryption failure that the builder rethrows. The reported line number is
         		// recIndex+1, the one-based position in the file.
         		log.error("Exception occured while validating/persisting record at line [" + (recIndex+1) + "]", ex);
         		fileProcessStatusReport.setfailureReasons("Exception occured while validating/persisting record at line [" + (recIndex+1) + "]");
         		return false;
         	}
	        
         }
         //If it reaches here successfully then we can mark the file as LOADED
         if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile.getAbsolutePath(),"LOADED")) {
              log.info("File rename failed for file: " + batchPaymentRequestFile);
         }
         else {
         	log.info("File rename succeeded for file: " + batchPaymentRequestFile);
         }
         
         // Loaded means the detail lines, size-2; read means every line, including the header and
         // trailer. For example, a 5-line file reports 3 loaded and 5 read, while the persisted
         // count comes from the loop.
         fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long (fileRecords.size()-2));	  
         fileProcessStatusReport.setNbrOfRecsRead(new Long (fileRecords.size()));
         fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);
      }
      else { 
    	  isValidRecord =  false;
      }

      log.info("Are all the records valid and persisted" + isValidRecord);
      log.info("(-) validateRecAndPersist()");
      return isValidRecord;
   }

   /**
    * Checks the fields by position, in a fixed order, and stops at the first failure; recIndex
    * here is the one-based line number passed by the caller. The positions are: 1 source
    * application, 2 input channel, 3 billing application, 5 to 7 amounts, 8 schedule, 9 date, 10
    * to 15 codes, 30 and 31 optional amounts, and 32 OBAN. Field 4 is not checked here. As a side
    * effect, a pass sets the static projectCd.
    */
   private static boolean isValidInformationDetailRecord(String record, FileProcessStatusReport fileProcessStatusReport, int recIndex) {
	   log.info("(+) isValidInformationDetailRecord()");
      String[] tokens;
      int sizeOfTokens = 0;
      try {
         tokens=record.split("\\|");
         sizeOfTokens = tokens.length;
  
         //Validate SourceApplicationCd(RPS)
         String sourceApplicationCd = 1<sizeOfTokens ?tokens[1] : null;
         // The field must be non-empty and exactly equal to the name of APPLICATION_CD.RPS. The
         // match is case-sensitive and the value is not trimmed, so a padded value fails.
         if(!isValidElement("SourceApplicationCd", sourceApplicationCd, recIndex, fileProcessStatusReport)) {
        	 return false;
         }else{
    
        	 if(!EPWFReferenceDataConstants.APPLICATION_CD.RPS.name().equals(sourceApplicationCd)) {
                 log.info("The SourceAppCd is invalid " + sourceApplicationCd +" for the record ["+recIndex+"]");
                 fileProcessStatusReport.setfailureReasons("The SourceAppCd is invalid " + sourceApplicationCd +" for the record ["+recIndex+"]");
            	 return false;        		                     	
             }
         }
         
         //Validate InputChannelCd
         String inputChannelCd = 2<sizeOfTokens ?tokens[2] : null;
         
         if(!isValidElement("InputChannelCd", inputChannelCd, recIndex, fileProcessStatusReport)) {
         	return false;
         }
         else {
         	// validateInputChannelId is checked against the source application code. Any non-null
         	// result is treated as a failure.
         	if(PaymentValidationsHelper.validateInputChannelId(inputChannelCd,sourceApplicationCd)!=null) {
         		log.info("The InputChannelCd is invalid " + inputChannelCd +" for the record ["+recIndex+"]");
                 fileProcessStatusReport.setfailureReasons("The InputChannelCd is invalid " + inputChannelCd +" for the record ["+recIndex+"]");
            	return false;
            	
         	}
         }
         //Validate BillingApplicationCd
         String billingApplicationCd = 3<sizeOfTokens ?tokens[3] : null;
         if(!isValidElement("BillingApplicationCd", billingApplicationCd, recIndex, fileProcessStatusReport)) {
        	 return false;
 	     }
         else {
        	 // Five billing codes are accepted, compared without regard to case but without
        	 // trimming.
        	 if(!(EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name().equalsIgnoreCase(billingApplicationCd)
           			 						||"CRIS-E".equalsIgnoreCase(billingApplicationCd)||
           			 						"CRIS-C".equalsIgnoreCase(billingApplicationCd)||
           			 						"CRIS-W".equalsIgnoreCase(billingApplicationCd)||
           			 						EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equalsIgnoreCase(billingApplicationCd))
        		 ) {
	  	        log.info("The BillingApplicationCd is invalid " + billingApplicationCd +" for the record ["+recIndex+"]");
	            fileProcessStatusReport.setfailureReasons("The BillingApplicationCd is invalid " + billingApplicationCd +" for the record ["+recIndex+"]");
      	       return false;
         	 }
         } 
         //validate PaymentAmount and handle zero dollar payment
         String PaymentAmt = 5<sizeOfTokens ?tokens[5] : null;
         // The amount must first parse as a double and then be strictly positive. For example,
         // "0.00" and "-5" fail, while "12.50" passes.
         if(!isValidNumericElement("PaymentAmt", PaymentAmt, recIndex , fileProcessStatusReport)) {
        	 
        	 return false;
         }else
         { 
         	if(Double.parseDouble(PaymentAmt.trim())<=0.0) {
                 log.info("The PaymentAmt is invalid" + PaymentAmt +" for the record ["+recIndex+"]");
                 fileProcessStatusReport.setfailureReasons("The PaymentAmt is invalid " + PaymentAmt + " for the record [" + recIndex + "]");
            	 return false;
         	}
         }
         // The fee and the tax amount only need to parse as numbers. Zero and negative values are
         // allowed for both.
         String convenienceFeeAmt = 6<sizeOfTokens ?tokens[6] : null;
         if(!isValidNumericElement("ConvenienceFeeAmt", convenienceFeeAmt, recIndex , fileProcessStatusReport)) {
        	 return false;
 	     }
         String totalTaxAmt = 7<sizeOfTokens ?tokens[7] : null;
         if(!isValidNumericElement("TotalTaxAmt", totalTaxAmt, recIndex , fileProcessStatusReport)) {
        	 return false;
         }
         //validate PaymentScheduleCd(OneTime)
         String paymentScheduleCd = 8<sizeOfTokens ?tokens[8] : null;
         if(!isValidElement("PaymentScheduleCd", paymentScheduleCd, recIndex, fileProcessStatusReport)) {
         	return false;
         }else{
             	// The match is exact and case-sensitive, with no trim, so " OneTime" with a
             	// leading space fails.
             	if(!EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.name().equals(paymentScheduleCd)) {
                     log.info("The PaymentScheduleCd is invalid " + paymentScheduleCd +" for the record ["+recIndex+"]");                	                                 	                	
                     fileProcessStatusReport.setfailureReasons("The PaymentScheduleCd is invalid " + paymentScheduleCd +" for the record ["+recIndex+"]");
                	 return false;
            	}
         }
         
          //validate payment process date
         String dateStr = 9<sizeOfTokens ?tokens[9] : null;
         if(MiscUtils.isStringNullOrEmpty(dateStr)) {
        	 log.info("Invalid null/empty paymentProcessDate: " + dateStr +" for the record ["+recIndex+"]");
             fileProcessStatusReport.setfailureReasons("Invalid null/empty paymentProcessDate: " + dateStr +" for the record ["+recIndex+"]");
             return false;
         }else
         {
             // Leniency is turned off, so out-of-range months or days fail. parse(String) still
             // stops at the first character it cannot match, so trailing text is ignored.
             try { 
                  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                  sdf.setLenient(false);
                  // The parsed date is discarded; only whether it parses matters. The builder
                  // parses the string again to get the value it stores.
                  sdf.parse(dateStr.trim());
             }
             catch (ParseException e) {
            	 fileProcessStatusReport.setfailureReasons("The paymentProcessDate is invalid " + dateStr +" for the record ["+recIndex+"]");
            	 log.error("Date format parsing exception:" + dateStr, e);
                 return false;
             }
          }
         //validate PaymentTypeCd
         String paymentTypeCd = 10<sizeOfTokens ?tokens[10] : null;
         // Only presence is checked here. The builder passes this value on to the account id
         // conversion.
         if(!isValidElement("PaymentTypeCd", paymentTypeCd, recIndex, fileProcessStatusReport)) {
        	 return false;
         }
         
         //validate ConsentMediumCd(Mail)
         String consentMediumCd = 11<sizeOfTokens ?tokens[11] : null;
         if(!isValidElement("ConsentMediumCd", consentMediumCd, recIndex, fileProcessStatusReport)) {
        	 return false;
             }else{
 		     	// The value must exactly equal the name of CONSENT_MEDIUM_CD.Mail.
 		     	if(!EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Mail.name().equals(consentMediumCd)) {
		             log.info("The ConsentMediumCd is invalid " + consentMediumCd +" for the record ["+recIndex+"]");
                     fileProcessStatusReport.setfailureReasons("The ConsentMediumCd is invalid " + consentMediumCd +" for the record ["+recIndex+"]");
		        	 return false;
				}
            }         
         //validate VendorCustomerTypeCd
         String vendorCustomerTypeCd = 12<sizeOfTokens ?tokens[12] : null;
         // Fields 12 to 15 only need to be non-empty. Their values are not checked against any
         // list.
         if(!isValidElement("VendorCustomerTypeCd", vendorCustomerTypeCd, recIndex, fileProcessStatusReport)) {
             return false;
         }
         
         //validate CustomerTypeCd
         String customerTypeCd = 13<sizeOfTokens ?tokens[13] : null;
         if(!isValidElement("CustomerTypeCd", customerTypeCd, recIndex, fileProcessStatusReport)) {
             return false;
         }
         
         //validate RegionCd
         String regionCd = 14<sizeOfTokens ?tokens[14] : null;
         if(!isValidElement("RegionCd", regionCd, recIndex, fileProcessStatusReport)) {
             return false;
         }
         //validate DestinationApplicationCd
         String destinationApplicationCd = 15<sizeOfTokens ?tokens[15] : null;
         if(!isValidElement("DestinationApplicationCd", destinationApplicationCd, recIndex, fileProcessStatusReport)) {
             return false;
         }
 
         try {
        		// Fetch the project code from the ProjectCodeDef cache
        		projectCd = null;
        		// The project code is looked up from the five codes, exactly as read and
        		// untrimmed. When nothing is found, getProjectCodeDefPK has already written the
        		// reason and returns null. Exceptions from the cache get a separate reason below.
        		projectCd = getProjectCodeDefPK(billingApplicationCd,customerTypeCd,sourceApplicationCd,inputChannelCd,paymentScheduleCd,recIndex ,fileProcessStatusReport);
        		if(projectCd==null) {
        	  		return false;
        		}
        	
            }catch (Exception e) {
        	    log.error("ProjectCode Extraction Failure from EPWFDB:" + billingApplicationCd+"- "+customerTypeCd+" -"+"-"+sourceApplicationCd+"-"+ inputChannelCd +"-"+paymentScheduleCd, e );
                fileProcessStatusReport.setfailureReasons("ProjectCode Extraction Failure from EPWFDB:" + billingApplicationCd+"- "+customerTypeCd+"-"+sourceApplicationCd+"-"+ inputChannelCd +"-"+paymentScheduleCd +" for the record ["+recIndex+"]" );	 
                return false;
           }
         
           // Fields 30 and 31 are optional. When either is present, it must parse as a double.
           String crisAmout=30<sizeOfTokens?tokens[30]:null;
           String ensAmount= 31<sizeOfTokens?tokens[31]:null;
           /**
            * Checking for  ENS Amount is Numeric or not 
            * 
            */
            
          if(!MiscUtils.isStringNullOrEmpty(ensAmount)){
        	  
        	  try{
        		  Double.parseDouble(ensAmount.trim());
        	  }catch (Exception e) {
				log.error("The ENS Amount is Invalid"+ensAmount+ "For the record  [" +recIndex+"]");
				fileProcessStatusReport.setfailureReasons("The ENS Amount is Invalid"+ensAmount+ "For the record  [" +recIndex+"]");
				
				return false;
        	  } 
        	  String oban=32<sizeOfTokens?tokens[32]:null;
        	  // The amount is rounded to two places, half-up, before the comparison; compareTo
        	  // returning 1 means greater than zero. For example, "0.004" rounds to 0.00 and needs
        	  // no OBAN, while "0.005" rounds to 0.01 and requires field 32. A string that Double
        	  // accepts but BigDecimal rejects, such as "NaN", throws here and reaches the outer
        	  // catch.
        	  BigDecimal ensAmountNumeric = new BigDecimal(ensAmount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        	  if((ensAmountNumeric.compareTo(new BigDecimal(0.0)) == 1) && MiscUtils.isStringNullOrEmpty(oban)) {
        	    	log.error("OBAN should not be null/empty if ENS Amount is present in the file. For the record  [" +recIndex+"]");
        	    	fileProcessStatusReport.setfailureReasons("OBAN should not be null/empty if ENS Amount is present in the file. For the record  [" +recIndex+"]");   
        	    	return false;
        	    }
            
          }else{
        	  ensAmount="0.00";
          }
           
          if(!MiscUtils.isStringNullOrEmpty(crisAmout)){
        	  
        	  try{
        		  Double.parseDouble(crisAmout.trim());
        	  }catch (Exception e) {
				log.error("The CRIS Amount is Invalid"+crisAmout+ "For the record  [" +recIndex+"]");
				fileProcessStatusReport.setfailureReasons("The CRIS Amount is Invalid"+crisAmout+ "For the record  [" +recIndex+"]");
				
				return false;
        	  }
            
          }else {
        	  crisAmout ="0.00";
          }
         
        }catch (Exception e) {
            // A catch-all for unexpected runtime errors in any field check. It reports the line
            // number but not which field failed.
            log.error("Exception occured while validating information detail record [" + recIndex +"]", e );
            fileProcessStatusReport.setfailureReasons("Exception occured while validating detail record [" + recIndex +"]");
            return false;
        }
      	log.info("(-) isValidInformationDetailRecord()");
      	return true;
   }

   //Validating whether elements are null
   private static boolean isValidElement(String elementName, String element, int recIndex,FileProcessStatusReport fileProcessStatusReport ) {
      // A null or empty value, as MiscUtils defines it, fails. The reason written names the field.
      if (MiscUtils.isStringNullOrEmpty(element)) {
      	log.info("The " + elementName + " is invalid " + element +" for the record ["+recIndex+"]");
      	fileProcessStatusReport.setfailureReasons("The " + elementName +" is invalid " + element +" for the record ["+recIndex+"]");
      	return false;
      }
      return true;
   }

   //Validating whether elements are valid amounts
   private static boolean isValidNumericElement(String elementName, String element, int recIndex,FileProcessStatusReport fileProcessStatusReport ) {
        // Delegates to isValidAmount, so anything Double.parseDouble accepts passes here. Range
        // checks are left to the caller.
        if(!isValidAmount(element)) {
	       	log.info("The " + elementName + " is invalid" + element +" for the record ["+recIndex+"]");
	       	fileProcessStatusReport.setfailureReasons("The "+ elementName +" is invalid " + element +" for the record ["+recIndex+"]");
	    	return false;
        } 
   	return true;
   }
   
   

   //Fetching Project code from ProjectCodeDefCache
   private static String getProjectCodeDefPK(String billingApplicationCd, String customerTypeCd, String sourceApplicationCd, String inputChannelCd, String paymentScheduleCd,int recIndex, FileProcessStatusReport fileProcessStatusReport) throws Exception  {
     // This hyphen-joined string is used only in log and report messages. The cache builds its own
     // key from the same five codes.
     String elementName= billingApplicationCd+"-"+customerTypeCd+"-"+sourceApplicationCd+"-"+inputChannelCd+"-"+paymentScheduleCd;
     ProjectCodeDef pcd = null;
     String key = null;
     ProjectCodeDefCache cache = null;
     // Uses the cache singleton: builds the key, then looks up the definition. A miss records a
     // reason and returns null, which the caller treats as failure.
     cache = ProjectCodeDefCache.getInstance();
     key = cache.buildKey(billingApplicationCd, customerTypeCd, sourceApplicationCd, inputChannelCd, paymentScheduleCd);
     log.info("\nProjectCodeDefCacheKey=["+key+"]");
     pcd = cache.getProjectCodeDef(key);
     if( pcd!=null){
		   return pcd.getProjectCode();
	   } else {
		 	log.info("No Project Code Exist for" + elementName +" is invalid " + elementName +" for the record ["+recIndex+"]");
		 	fileProcessStatusReport.setfailureReasons("No Project Code Exist for" + elementName 
		           +"in EPWF DB" + elementName +" for the record ["+recIndex+"]");
			return null;
	   }
   }

   /**
    * Header fields are: 0, the letter H, trimmed and matched without regard to case; 1, the source
    * application, which must exactly equal the name of APPLICATION_CD.RPS; 2, a file name that
    * must exactly equal fileNm; 3, a strict timestamp. The checks are nested, so only the first
    * failure is recorded. Failures after the type check set validHeader instead of returning at
    * once.
    */
   public static boolean isValidHeaderRecord(String record, FileProcessStatusReport fileProcessStatusReport, String fileNm) {
   
	   log.info("(+) isValidHeaderRecord()");
	   boolean validHeader=true;
       //validate Header Record Type  Staring with Letter"H"
       String[] tokens=record.split("\\|");
       int sizeOfTokens = tokens.length;
       String headerrecordTyp = sizeOfTokens > 0 ? tokens[0]: null;
       if (!MiscUtils.isStringNullOrEmpty(headerrecordTyp) && headerrecordTyp.trim().equalsIgnoreCase("H")) {	  
        	
          //validate RPS as source application    	
          String sourceApplication= 1<sizeOfTokens ?tokens[1] : null;
          log.info("sourceApplication::"+sourceApplication);
          if(MiscUtils.isStringNullOrEmpty(sourceApplication)|| !EPWFReferenceDataConstants.APPLICATION_CD.RPS.name().equals(sourceApplication)){                		
          	validHeader=false;
          	fileProcessStatusReport.setfailureReasons("The Header contains Invalid Source application.");
          }else{
        		//validate File Name
        		  String fileName= 2<sizeOfTokens ?tokens[2] : null;
        		  // The file name in the header is compared case-sensitively and untrimmed against
        		  // the name taken from the report.
        		  if(MiscUtils.isStringNullOrEmpty(fileName)||!fileNm.equals(fileName)){
	                  validHeader=false;
	                  log.info("Invalid FileName "+ fileName);
	                  fileProcessStatusReport.setfailureReasons("The Header contains Invalid File name.");
          		}else{
                		//validate Date
                		String processDate= 3<sizeOfTokens ?tokens[3] : null;
                    if( MiscUtils.isStringNullOrEmpty(processDate)){
                    	validHeader=false;
                    	log.info("Invalid null/empty Date: " + processDate);
                    	fileProcessStatusReport.setfailureReasons("The Header contains null/empty Date in the file.");
                    }   		
                    else {
                        try { 
                             // For a pattern of adjacent numeric fields, SimpleDateFormat reads
                             // each field by its pattern width. A 14-digit string therefore splits
                             // 2-2-4-2-2-2, and strict mode rejects values such as month 13 or
                             // hour 25.
                             SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmmss");
                             sdf.setLenient(false);
                             sdf.parse(processDate.trim());

                        }
                        catch (ParseException e) {
                        	log.error("Date format parsing exception.ProcessDate:" + processDate, e);
                        	fileProcessStatusReport.setfailureReasons("The Header contains Invalid DateFormat.");
                        	validHeader=false;
                        }
                    }              		
          		}
        		  
          }

      }else {
	         log.info("The header record is null or does not start with H");
	         fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
	         return false;
      }
       
      // The exit is logged only on success. On failure, the reason has already been written to the
      // report.
      if(validHeader){
         log.info("(-) isValidHeaderRecord()");
      }
      return validHeader;
   }  
   
   //Method for checking Trailer records
   public static boolean isValidTrailerRecord(List<String> fileRecords, int fileRecordSize,FileProcessStatusReport fileProcessStatusReport) {
	   //Check for Trailer Records	 
	   log.info("(+) isValidTrailerRecord()");
       // The trailer is the last line. Field 1 is the aggregate payment amount, field 2 the line
       // count and field 3 the detail count. fileRecordSize is the list size passed in by
       // validateFileStructure.
       String record = fileRecords.get(fileRecords.size()-1);
	   String[] tokens=record.split("\\|");
       int sizeOfTokens = tokens.length;
       String trailerRecordTyp = sizeOfTokens > 0 ? tokens[0]: null;
       if (!MiscUtils.isStringNullOrEmpty(trailerRecordTyp) && trailerRecordTyp.trim().equalsIgnoreCase("T")) {
          //validate Aggr Amount      	
    	  String aggPaymentAmt= 1<sizeOfTokens ?tokens[1] : null;
    	  // Here the amount only has to parse as a double. Whether it matches the detail lines is
    	  // checked last, by validateAggAmt.
    	  if(MiscUtils.isStringNullOrEmpty(aggPaymentAmt)||!isValidAmount(aggPaymentAmt.trim())) {                		
        	  log.info("Invalid Total PmtAmt" + aggPaymentAmt);
              fileProcessStatusReport.setfailureReasons("The trailer record contains invalid payment amount.");
              return false;
          }
          //validate filecount  	 
          String fileCount= 2<sizeOfTokens ?tokens[2] : null;
          // Field 2 must equal the total number of lines, header and trailer included. For
          // example, a 5-line file needs 5.
          if(MiscUtils.isStringNullOrEmpty(fileCount)||!MiscUtils.isNumeric(fileCount.trim())||Double.parseDouble(fileCount.trim())!= fileRecordSize) {
              log.info("Invalid File Count " + fileCount);
              fileProcessStatusReport.setfailureReasons("The trailer record contains invalid file count.");      		
              return false;
          }  	
          //validate record count   	
          String recordCount= 3<sizeOfTokens ?tokens[3] : null;
          // Field 3 must equal the number of detail lines, size-2. For example, a 5-line file
          // needs 3.
          if(MiscUtils.isStringNullOrEmpty(recordCount)||!MiscUtils.isNumeric(recordCount.trim())||Integer.parseInt(recordCount.trim())!=(fileRecordSize-2)) {
              log.info("Invalid Record Count "+fileRecordSize+"  "+ recordCount);
              fileProcessStatusReport.setfailureReasons("The trailer record contains invalid record count.");        		
              return false;
          }
          
   		// The sum check runs only after both counts agree. A non-numeric detail amount also fails
   		// here, under the aggregate message.
   		if (!validateAggAmt(fileRecords, aggPaymentAmt)){
                log.info("Invalid aggregate amount in Trailer record " + aggPaymentAmt);
                fileProcessStatusReport.setfailureReasons("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file");
                return false;
   		}
   		
   	} else {
	      log.info("The trailer record is null or does not start with T");
	      fileProcessStatusReport.setfailureReasons("The trailer record does not start with T.");	
          return false;
      }

      log.info("(-) isValidTrailerRecord()");
      return true;
   }

   //Method to check whether the amount field is valid
   private static boolean isValidAmount(String amount) {
   	// Null or empty is invalid. Anything else is valid exactly when Double.parseDouble accepts the
   	// trimmed value.
   	if(MiscUtils.isStringNullOrEmpty(amount)) {
     	log.info("The amount is empty/null");    	
   		return false;
   	}
   	try {
       //if it is a valid number then it is a valid amount                
       Double.parseDouble(amount.trim());
   	}
   	catch(Exception e) {
   		log.error("Exception occured as amount is :" + amount, e);
   		return false;
   	}  
   	return true;
   }

   
   /**
    * Copies fields by position into a new request, trimming each one; empty fields stay unset
    * unless a default applies. The defaults are: wallet type TMP, check number "0000", "." for
    * missing names of CON customers, and the configured default account id. Payment method CHK,
    * status Pending, the static projectCd and new AuditingFields are always set. Exceptions from
    * number parsing and from encryption propagate to the caller's catch.
    */
   private static BatchPaymentRequest buildBatchPaymentRequestRecord(String record, Long batchTransactionId, String btnSpChars,String defaultBtn, String miscSpChars)throws Exception {
      log.info("(+) buildBatchPaymentRequestRecord()");
      BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();
      String[] tokens=record.split("\\|");
      int sizeOfTokens = tokens.length;
      //Source Application, Input Channel, Billing Application, Payment Amount
      String sourceApplicationCd = 1<sizeOfTokens ?tokens[1] : null;
      if(!MiscUtils.isStringNullOrEmpty(sourceApplicationCd)) {
         batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd.trim());
      }
      String inputChannelCd= 2<sizeOfTokens?tokens[2]: null;
      if(!MiscUtils.isStringNullOrEmpty(inputChannelCd)) {
         batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
      }
      String billingApplicationCd = 3<sizeOfTokens ? tokens[3]: null;
      if(!MiscUtils.isStringNullOrEmpty(billingApplicationCd)) {
         batchPaymentRequest.setBillingApplicationCd(billingApplicationCd.trim());
      }
      String paymentAmt = 5<sizeOfTokens ? tokens[5] : null;
      if(!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
         // These amounts were already shown to parse during validation, so these parseDouble calls
         // repeat checks that passed.
         batchPaymentRequest.setPaymentAmt(Double.parseDouble(paymentAmt.trim()));

      }
      String convenienceFeeAmt = 6<sizeOfTokens ? tokens[6] : null;
      if(!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)) {
         batchPaymentRequest.setConvenienceFeeAmt(Double.parseDouble(convenienceFeeAmt.trim()));

      }
      String totalTaxAmt = 7<sizeOfTokens ? tokens[7] : null;
      if(!MiscUtils.isStringNullOrEmpty(totalTaxAmt)) {
         batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt.trim()));

      }
      String paymentScheduleCd = 8<sizeOfTokens ? tokens[8] : null;
      if(!MiscUtils.isStringNullOrEmpty(paymentScheduleCd)) {
         batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());

      }
      String dateStr = 9<sizeOfTokens ? tokens[9] : null;
      // A parse failure, including a null date string, is only logged; the date stays unset and
      // the request is still built. setLenient is not called here, so default parsing applies.
      try {
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
         Date paymentProcDt = sdf.parse(dateStr.trim());
         batchPaymentRequest.setPaymentProcDt(paymentProcDt);
      }
      catch (Exception e) {
         log.error("Date format parsing exception:" + dateStr, e);
      }
      String paymentTypeCd = 10<sizeOfTokens ? tokens[10] : null;
      if(!MiscUtils.isStringNullOrEmpty(paymentTypeCd)) {
         batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
      }
      String consentMediumCd = 11<sizeOfTokens ? tokens[11] : null;
      if(!MiscUtils.isStringNullOrEmpty(consentMediumCd)) {
         batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());

      }
      String vendorCustomerTypeCd = 12<sizeOfTokens ? tokens[12] : null;
      if(!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)) {
         batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd.trim());
      }
      String customerTypeCd = 13<sizeOfTokens ? tokens[13] : null;
      if(!MiscUtils.isStringNullOrEmpty(customerTypeCd)) {
         batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
      }
      String regionCd = 14<sizeOfTokens ? tokens[14] : null;
      if(!MiscUtils.isStringNullOrEmpty(regionCd)) {
         batchPaymentRequest.setRegionCd(regionCd.trim());

      }
      String destApplicationCd = 15<sizeOfTokens ? tokens[15] : null;
      if(!MiscUtils.isStringNullOrEmpty(destApplicationCd)) {
         batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());

      }
      String walletTypeCd = 16<sizeOfTokens ? tokens[16] : null;
      if(!MiscUtils.isStringNullOrEmpty(walletTypeCd)) {
         batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());

      }
      else {
         batchPaymentRequest.setWalletTypeCd(EPWFReferenceDataConstants.WALLET_TYPE.TMP.name());
      }   
      String walletReferenceVal = 17<sizeOfTokens ? tokens[17] : null;
      if(!MiscUtils.isStringNullOrEmpty(walletReferenceVal)) {
         batchPaymentRequest.setWalletReferenceVal(walletReferenceVal.trim());

      }
      String paymentInstrumentRefVal = 18<sizeOfTokens ? tokens[18] : null;
      if(!MiscUtils.isStringNullOrEmpty(paymentInstrumentRefVal)) {
         batchPaymentRequest.setPaymentInstrumentRefVal(paymentInstrumentRefVal.trim());
      }
      String sourceSystemTransactionId = 19<sizeOfTokens ? tokens[19] : null;
      if(!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)) {
         // A non-numeric transaction id is logged and left unset. It does not fail the record.
         try {
            batchPaymentRequest.setSourceSystemTransactionId(Long.parseLong(sourceSystemTransactionId.trim()));
         }
         catch (Exception e) {
            log.error("SourceSystemTransactionId parsing exception:" + sourceSystemTransactionId, e);
         }

      }
      String emailAdrs = 20<sizeOfTokens ? tokens[20] : null;
      if(!MiscUtils.isStringNullOrEmpty(emailAdrs)) {
         batchPaymentRequest.setEmailAdrs(emailAdrs.trim());
      }
      String firstNm = 21<sizeOfTokens ? tokens[21] : null;
      if(!MiscUtils.isStringNullOrEmpty(firstNm)) {
         batchPaymentRequest.setFirstNm(firstNm.trim());
      }else if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest.getCustomerTypeCd())){
          batchPaymentRequest.setFirstNm(".");
      }          
      String lastNm = 22<sizeOfTokens ? tokens[22] : null;
      if(!MiscUtils.isStringNullOrEmpty(lastNm)) {
         batchPaymentRequest.setLastNm(lastNm.trim());
      }else if(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest.getCustomerTypeCd())){
          batchPaymentRequest.setLastNm(".");
      }      
      String businessNm = 23<sizeOfTokens ? tokens[23] : null;
      if(!MiscUtils.isStringNullOrEmpty(businessNm)) {
         batchPaymentRequest.setBusinessNm(businessNm.trim());

      }
      String primaryDeliveryAddress = 24<sizeOfTokens ? tokens[24] : null;
      if(!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
         batchPaymentRequest.setPrimaryDeliveryAddress(primaryDeliveryAddress.trim());

      }
         
      String secondaryDeliveryAddress = 25<sizeOfTokens ? tokens[25] : null;
      if(!MiscUtils.isStringNullOrEmpty(secondaryDeliveryAddress)) {
         batchPaymentRequest.setSecondaryDeliveryAddress(secondaryDeliveryAddress.trim());
      }
      String cityNm = 26<sizeOfTokens ? tokens[26] : null;
      if(!MiscUtils.isStringNullOrEmpty(cityNm)) {
         batchPaymentRequest.setCityNm(cityNm.trim());

      }
      String stateCd = 27<sizeOfTokens ? tokens[27] : null;
      if(!MiscUtils.isStringNullOrEmpty(stateCd)) {
         batchPaymentRequest.setStateCd(stateCd.trim());
      }
      String postalCd = 28<sizeOfTokens ? tokens[28] : null;
      if(!MiscUtils.isStringNullOrEmpty(postalCd)) {
         batchPaymentRequest.setPostalCd(postalCd.trim());
      }
            
      String oban = 32<sizeOfTokens ? tokens[32] : null;
      if(!MiscUtils.isStringNullOrEmpty(oban)) {
          batchPaymentRequest.setOban(oban.trim());
      }
   
      String routingCd = 33<sizeOfTokens ? tokens[33] : null;
      if(!MiscUtils.isStringNullOrEmpty(routingCd)) {
         // miscSpChars is applied as a regex, and every match is removed before the value is
         // stored.
         batchPaymentRequest.setBankRoutingCd(routingCd.trim().replaceAll(miscSpChars,""));

      }
      String bankAcctNum = 34<sizeOfTokens ? tokens[34] : null;
      try {
         if(!MiscUtils.isStringNullOrEmpty(bankAcctNum)) {
            // The account number is encrypted after special characters are removed. An encryption
            // failure is logged and thrown to the caller, which fails the record.
            batchPaymentRequest.setBankAcctNum(CryptographyUtil.encryptData(bankAcctNum.trim().replaceAll(miscSpChars,"")));

         }  
      }
      catch (Exception e) {
         log.error("BankAcctNum parsing exception", e);
         throw e;
      }
    
      String checkNum = 35<sizeOfTokens ? tokens[35] : null;
      if(!MiscUtils.isStringNullOrEmpty(checkNum)) {
         batchPaymentRequest.setCheckNum(checkNum.trim().replaceAll(miscSpChars,""));
      }
      else {
         // A missing check number is stored as "0000".
         batchPaymentRequest.setCheckNum("0000");
      }
      // projectCd holds the value set by the latest isValidInformationDetailRecord call, which for
      // this line is the lookup for its own codes.
      batchPaymentRequest.setProjectCode(projectCd);
      batchPaymentRequest.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.name());     
      // Field 4 is converted by the helper, using the raw billing code, payment type, special
      // characters and source application. An empty field falls back to the DefaultBTN property.
      String billingApplicationAccntId = 4<sizeOfTokens ? tokens[4] : null;
      if(!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)) {
         batchPaymentRequest.setBillingApplicationAccntId(RPSPaymentFileValidationHelper.getConvertedBTN(billingApplicationAccntId, billingApplicationCd, paymentTypeCd, btnSpChars, sourceApplicationCd));
      }
      else {
         batchPaymentRequest.setBillingApplicationAccntId(defaultBtn);
      }
      batchPaymentRequest.setBatchTransactionId(batchTransactionId);
      batchPaymentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
      AuditingFields auditingFields = new AuditingFields();      
      batchPaymentRequest.setAuditFields(auditingFields);    
      log.info("(-) buildBatchPaymentRequestRecord()");
      return batchPaymentRequest;
   }

   //Builds the BatchTransaction record for the file
   public static BatchTransaction buildBatchTransactionRecord(String fileName, String aggAmt) {
      // Builds the file-level transaction row with status LoadInProgress and the receipt time set
      // to now. aggAmt must be a numeric string, because new Double throws NumberFormatException
      // otherwise.
      log.info("(+) buildBatchTransactionRecord()");
      BatchTransaction batchTransactionrecord = new BatchTransaction();
      batchTransactionrecord.setBatchFileNm(fileName);
      batchTransactionrecord.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.LoadInProgress.name());
      batchTransactionrecord.setBatchTransactionTyp(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
      batchTransactionrecord.setSourceApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.RPS.name());
      batchTransactionrecord.setDestinationApplicationCd(EPWFReferenceDataConstants.APPLICATION_CD.EPWF.name());
      batchTransactionrecord.setAggregatedTransactionAmt(new Double(aggAmt));
      batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
      batchTransactionrecord.setVendorCd(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.RPS.name());
      AuditingFields auditFields =  new AuditingFields();
      batchTransactionrecord.setAuditFields(auditFields);
      log.info("(-) buildBatchTransactionRecord()");
      return batchTransactionrecord;
   }

   /**
    * Sums field 5 of every detail line, indexes 1 to size-2, rounding each amount to two places
    * half-up and skipping empty amounts. The total is then compared with the trailer amount,
    * rounded the same way. For example, "10.005" and "5" sum to 15.01, so a trailer of "15.01" or
    * "15.005" matches but "15.00" does not.
    */
   private static boolean validateAggAmt(List<String> fileRecs, String aggAmtInTrailerRec){
		int recIndex = 1;
		int sizeOfTokens = 0;
		String record;
		String[] tokens;
		
		BigDecimal sumAmt = new BigDecimal(0);
		while(recIndex<fileRecs.size()-1){
			record = fileRecs.get(recIndex);
			tokens=record.split("\\|");
		    sizeOfTokens = tokens.length;
		    String paymentAmt = 5<sizeOfTokens ? tokens[5] : null;
		    if(!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
		       try {
		          // Each line is rounded before it is added, so the total can differ from rounding
		          // the exact sum once.
		          sumAmt = sumAmt.add(new BigDecimal(paymentAmt.trim()).setScale(2, BigDecimal.ROUND_HALF_UP));
		       } catch (NumberFormatException e) {
		          log.error("Invalid payment amount in detail record at line [" + (recIndex+1) + "]", e);
		          return false;
		       }
		    }
		    recIndex++;
		}	
		
		BigDecimal aggAmt = new BigDecimal(aggAmtInTrailerRec.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		// compareTo ignores scale, so 15.10 and 15.1 count as equal. Both sides are set to scale 2
		// in any case.
		if(aggAmt.compareTo(sumAmt)!=0) {
			return false;
		}
		return true;
	}

}
