/*
 * Checks a pipe-delimited RPS batch payment file, held as a list of text lines, and stores each of
 * its detail lines as a pending batch payment request. validateFileStructure checks the first line
 * as the header and the last as the trailer, including the trailer's line counts and its total
 * amount. validateRecsAndPersist walks the lines between them, validates each one, builds a
 * BatchPaymentRequest from it and resolves a project code from ProjectCodeDefCache. It then saves
 * the request through the DAO and may launch an account lookup process for it. Every check writes
 * its reason into the shared FileProcessStatusReport and returns false at the first failure.
 * getConvertedBTN reshapes billing account numbers before they are stored.
 */
package com.minozo.epwf.common.validations;

import com.minozo.epwf.batch.reports.FileProcessStatusReport;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.APPLICATION_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.Billing_App_Cd;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CONSENT_MEDIUM_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_VENDOR_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECORD_STATUS_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.RECURRING_PMT_REC_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.WALLET_TYPE;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.FileProcessUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.listeners.file.RPSBatchPaymentFileListener;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.BatchPaymentRequestDAO;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A holder of static helpers; the methods share no state apart from the logger and the
 * FileProcessStatusReport the caller passes in.
 */
public class RPSPaymentFileValidationHelper {

	private static Log log = LogFactory.getLog(RPSPaymentFileValidationHelper.class); //Creating the static Log variable for the class.
	StringBuffer processDate =null;

	/**
	 * Returns true only when the list has more than two lines, the first passes
	 * isValidHeaderRecord and the last passes isValidTrailerRecord. The report must not be null,
	 * because every failure path writes a reason into it. Example: three lines (header, one
	 * detail, trailer) pass the size test, while two lines fail with "File does not have detailed
	 * records".
	 */
	public static boolean validateFileStructure(List<String> fileRecords,FileProcessStatusReport fileProcessStatusReport) 		{
		log.info("(+) validateFileStructure()");

		// A null list and an empty list get the same failure reason.
		if(fileRecords == null || fileRecords.isEmpty()){
			log.info("Empty file recieved from RPS");

			fileProcessStatusReport.setfailureReasons("Empty file recieved from RPS.File does not have necessary records");

		  	return false;
		}
		int fileRecordSize = fileRecords.size();

		// More than two lines are needed so that at least one detail line sits between the header
		// at index 0 and the trailer at the last index.
		if(fileRecordSize >2){
			String headerRecord = fileRecords.get(0);

			//Perform Header record validation here.
			if(!isValidHeaderRecord(headerRecord,fileProcessStatusReport,fileProcessStatusReport.getInputFileName())){
			  	return false;
			}
		}else{   //a file needs at least one header, one detail and one trailer record.
			log.info("File does not have necessary records");

			fileProcessStatusReport.setfailureReasons("File does not have detailed records");

		  	return false;
		}

		//Perform Trailer record validation here.
		if(!isValidTrailerRecord(fileRecords,fileRecordSize,fileProcessStatusReport)){
		  	return false;
		}
		log.info("(-)validateFileStructure()");
		return true;
	}

/**
 * Validates and stores each detail line in order and stops at the first line that fails, returning
 * false. Requests created for earlier lines are not removed by this method. The header and trailer
 * are not checked again here, so the caller is expected to have run validateFileStructure first.
 * The file is renamed and the counts are written to the report only when every detail line was
 * stored.
 */
public static boolean validateRecsAndPersist(List<String> fileRecords, File batchPaymentRequestFile,
			FileProcessStatusReport fileProcessStatusReport, Long batchTransactionId) {
		log.info("(+) validateRecAndPersist()");
		boolean isValidRecord = true;
		String recordTyp =null;
		String record =null;
		String [] tokens =null;
		int sizeOfTokens =0;
		long nbrOfRecsPersisted = 0;
		BatchPaymentRequest batchPaymentRequest = null;
		BatchPaymentRequestDAO batchPaymentRequestDao = null;
		Long batchPaymentRequestId = null;
		// The configuration values are read once per file and reused for every line.
		final String btnSpChars = MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess", "Special_Chars_In_BTN");
		String miscSpChars = MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess",	"misc_spl_char");
		final String defaultBtn = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "DefaultBTN");
		// The account lookup runs only when this property is exactly "Y"; the comparison is
		// case-sensitive.
		final String launchAcctLookUp = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "LaunchAcctLookUp");

		// This path sets no failure reason in the report; the method simply returns false at the
		// end.
		if (fileRecords == null || fileRecords.isEmpty()) {
			isValidRecord = false;
		} else {

			try {
				// The DAO is looked up once, before the loop, and shared by all lines; if the
				// lookup fails, no line is processed.
				batchPaymentRequestDao = (BatchPaymentRequestDAO) ServiceLocator
						.getInstance()
						.getEJB("com.minozo.epwf.services.dao.BatchPaymentRequestDAO");
			} catch (ServiceLocatorException ex) {
				log.error(
						new StringBuilder(
								"Service Locator Exception occured while creating BatchPaymentRequest for record [")
								.append(record).append("]").toString(), ex);

				fileProcessStatusReport
						.setfailureReasons(new StringBuilder(
								"Service Locator Exception occured while creating BatchPaymentRequest for record [")
								.append(record).append("]").toString());

				return false;

			}

			// The loop covers indexes 1 to size - 2, skipping the header and the trailer. Example:
			// a five-line file processes indexes 1, 2 and 3.
			for (int recIndex = 1; recIndex < fileRecords.size() - 1; recIndex++) {
				recordTyp = null;
				record = fileRecords.get(recIndex);

				try {
					// String.split drops trailing empty strings, so a line that ends in empty
					// fields yields fewer tokens; every index below is read only after a size
					// check.
					tokens = record.split("\\|");
					sizeOfTokens = tokens.length;
					recordTyp = sizeOfTokens > 0 ? tokens[0]:null;

					// The type field must be present. After trimming it must equal "I", in any
					// case.
					if (MiscUtils.isStringNullOrEmpty(recordTyp)) {
						log.info("Invalid file structure:Information detail record starts with null/empty string");

						fileProcessStatusReport
								.setfailureReasons(new StringBuilder(
										"Invalid file structure :Detailed record starts with null/empty string for record [")
										.append(record).append("]").toString());

						return false;
					} else if (!recordTyp.trim().equalsIgnoreCase(RECURRING_PMT_REC_TYPE.I.name())) {
						log.info("Invalid file structure:Information detail record didnot start with I");
						
						fileProcessStatusReport
								.setfailureReasons(new StringBuilder(
										"Invalid file structure :Detailed record didnot start with I for record at line [")
										.append(recIndex).append("]").toString());

						return false;

					} else if (!isValidInformationDetailRecord(record,fileProcessStatusReport,(recIndex+1))) {

						log.info("The information detail record is not valid");
						return false;
						
					} else {
						// build the BatchPaymentRequestRecord
						batchPaymentRequest = buildBatchPaymentRequestRecord(record, batchTransactionId, btnSpChars, defaultBtn, miscSpChars);

						// An exception thrown while building, such as a failed bank account
						// encryption or a non-numeric serial number, is not caught by the inner
						// handlers below but by the outer catch at the end of the loop body.
						if (batchPaymentRequest == null) {

							log.info(new StringBuilder("BatchPaymentRequest is not build properly for record [").append(record).append("]").toString());

							fileProcessStatusReport
									.setfailureReasons(new StringBuilder(
											"BatchPaymentRequest is not created properly for record [")
											.append(record).append("]")
											.toString());

							return false;

						} else {
							try {

								String projectCd = null;

								// A null result means the cache has no definition for this
								// request; getProjectCode has already written the failure reason.
								projectCd = getProjectCode(
										batchPaymentRequest, (recIndex + 1),
										fileProcessStatusReport);

								if (projectCd == null) {
									return false;
								}

								batchPaymentRequest.setProjectCode(projectCd);

								// createEntity returns the saved request. A missing id is treated
								// as a failed insert.
								batchPaymentRequestId = batchPaymentRequestDao
										.createEntity(batchPaymentRequest)
										.getBatchPaymentRequestId();

								// The persisted count only grows here, so it equals the number of
								// lines stored so far.
								if (batchPaymentRequestId != null) {
									nbrOfRecsPersisted++;

									log.info(new StringBuilder(
											"BatchPaymentRequest is created with record id:")
											.append(batchPaymentRequestId)
											.append(" so persisted record count is incremented to:")
											.append(nbrOfRecsPersisted)
											.toString());

									// launchCRISAcctLookUpProcess catches and logs its own
									// failures, so a failed launch does not fail the line or stop
									// the loop.
									if (launchAcctLookUp != null
											&& "Y".equals(launchAcctLookUp)) {
										launchCRISAcctLookUpProcess(batchPaymentRequest, batchTransactionId,
												RPSBatchPaymentFileListener.class.getSimpleName());
									}
								} else {
									log.info(new StringBuilder(
											"BatchPaymentRequest is not created properly for record [")
											.append(record).append("]")
											.toString());

									fileProcessStatusReport
											.setfailureReasons(new StringBuilder(
													"BatchPaymentRequest is not created properly for record [")
													.append(record)
													.append("]").toString());

									return false;
								}
							} catch (EPWFDAOException e) {
								// A DAO failure on one line ends the whole file with false.
								log.error(
										new StringBuilder(
												"EPWFDAO Exception occured while creating BatchPaymentRequest for record [")
												.append(record).append("]")
												.toString(), e);

								fileProcessStatusReport
										.setfailureReasons(new StringBuilder(
												"EPWFDAO Exception occured while creating BatchPaymentRequest for record [")
												.append(record).append("]")
												.toString());

								return false;
							} catch (Exception e) {
								log.error(
										new StringBuilder(
												"Exception occured while creating BatchPaymentRequest for record [ [")
												.append(record).append("]")
												.toString(), e);

								fileProcessStatusReport
										.setfailureReasons(new StringBuilder(
												"Exception occured while creating BatchPaymentRequest for record [[")
												.append(record).append("]")
												.toString());

								return false;
							}

						}

					}

				} catch (Exception ex) {
					// Catches failures from the validation and build steps, which run outside the
					// inner try, and reports them by one-based line number.
					log.error(new StringBuilder(
							"Exception occured while validating/persisting record at line [")
							.append(recIndex + 1).append("]").toString(), ex);

					fileProcessStatusReport
							.setfailureReasons(new StringBuilder(
									"Exception occured while validating/persisting record at line [")
									.append(recIndex + 1).append("]").toString());

					return false;

				} //end of catch

			}//end of for


			// Mark the file as loaded by appending a suffix to its name.
			if (!FileProcessUtil.appendFileSuffix(batchPaymentRequestFile.getAbsolutePath(), "LOADED")) {
				// A failed rename is only logged and does not change the result, which is already
				// true at this point.
				log.info(new StringBuilder("File rename failed for file: ").append(batchPaymentRequestFile).toString());
			}else{
				log.info(new StringBuilder("File rename succeeded for file: ").append(batchPaymentRequestFile).toString());
			}
			// Reaching here means every detail line was stored, so the loaded count is the line
			// count minus header and trailer, while the read count includes them. Example: five
			// lines give read 5, loaded 3, persisted 3.
			fileProcessStatusReport.setNbrOfSuccessfulRecsLoaded(new Long(fileRecords.size() - 2));
			fileProcessStatusReport.setNbrOfRecsRead(new Long(fileRecords.size()));
			fileProcessStatusReport.setNbrOfRecsPersisted(nbrOfRecsPersisted);

		}
		log.info(new StringBuilder("Are all the records valid and persisted").append(isValidRecord).toString());
		log.info("(-) validateRecAndPersist()");
		return isValidRecord;
	}
	/**
	 * Checks one detail line by field position: 1 source application, 2 input channel, 3 billing
	 * application, 5 to 7 amounts, 8 schedule, 9 processing date, 10 payment type, 11 consent
	 * medium, 12 to 15 type, region and destination codes, 30 and 31 optional amounts, 32 OBAN, 33
	 * and 34 bank details, 36 to 38 serial, order and entity codes, and 39 payment method. Field
	 * 4, the account number, is not checked here. Any unexpected exception is turned into a
	 * generic failure for the line.
	 */
	private static boolean isValidInformationDetailRecord(String record,
			FileProcessStatusReport fileProcessStatusReport, int recIndex) {
		String sourceApplicationCd = null;
		String inputChannelCd = null;
		String billingApplicationCd = null;
		String paymentAmt = null;
		String convenienceFeeAmt = null;
		String totalTaxAmt = null;
		String paymentScheduleCd = null;
		String paymentTypeCd = null;
		String consentMediumCd = null;
		String vendorCustomerTypeCd = null;
		String customerTypeCd = null;
		String regionCd = null;
		String destinationApplicationCd = null;
		String routingCd = null;
		String bankAcctNum = null;
		String entCd = null;
		String serialNo = null;
		String orderNo = null;
		String crisAmout = null;
		String ensAmount = null;
		String oban = null;
		String paymentMethodCd = null;
		String [] tokens =null;
		int sizeOfTokens =0;
		log.info("(+) isValidInformationDetailRecord()");
		try {
			tokens = record.split("\\|");
			sizeOfTokens = tokens.length;

			// Validate SourceApplicationCd
			sourceApplicationCd = (1 < sizeOfTokens) ? tokens[1] : null;

			// isValidElement only tests for presence; the content rule comes in the else-if.
			if(!isValidElement("SourceApplicationCd",sourceApplicationCd,recIndex,fileProcessStatusReport)){
				return false;
			}else if (!(APPLICATION_CD.RPS.name()).equals(sourceApplicationCd)) {
				log.info(new StringBuilder(
						"The SourceAppCd is invalid ").append(
						sourceApplicationCd).append(" for the record [").append(
						recIndex).append("]").toString());

				fileProcessStatusReport.setfailureReasons(new StringBuilder(
						"The SourceAppCd is invalid ").append(
						sourceApplicationCd).append(" for the record [").append(
						recIndex).append("]").toString());
				return false;
			}

			// Validate InputChannelCd
			inputChannelCd = (2 < sizeOfTokens) ? tokens[2]
					: null;

				// validateInputChannelId signals an invalid channel by returning a non-null value;
				// null means the channel is accepted for this source application.
				if(!isValidElement("InputChannelCd",inputChannelCd,recIndex,fileProcessStatusReport)){
					return false;
				}else if ((PaymentValidationsHelper.validateInputChannelId(inputChannelCd,sourceApplicationCd)) != null) {
					log.info(new StringBuilder(
							"The InputChannelCd is invalid ").append(inputChannelCd)
							.append(" for the record [").append(recIndex).append("]").toString());

					fileProcessStatusReport.setfailureReasons(new StringBuilder(
							"The InputChannelCd is invalid ").append(inputChannelCd)
							.append(" for the record [").append(recIndex).append("]").toString());
					return false;
				}

				// Validate BillingApplicationCd
				billingApplicationCd = (3 < sizeOfTokens) ? tokens[3]
							: null;

				// Accepted billing codes are "CRIS", "CRIS-E", "CRIS-C", "CRIS-W" and "ENS", in
				// any case. The value is not trimmed here, so surrounding spaces fail.
				if(!isValidElement("BillingApplicationCd",billingApplicationCd,recIndex,fileProcessStatusReport)){
					return false;
				}else if (!(Billing_App_Cd.CRIS.name()).equalsIgnoreCase(billingApplicationCd)
						&& !(("CRIS-E").equalsIgnoreCase(billingApplicationCd))
						&& !(("CRIS-C").equalsIgnoreCase(billingApplicationCd))
						&& !(("CRIS-W").equalsIgnoreCase(billingApplicationCd))
						&& !(Billing_App_Cd.ENS.name()).equalsIgnoreCase(billingApplicationCd)) {
					log.info(new StringBuilder(
							"The BillingApplicationCd is invalid ").append(
							billingApplicationCd).append(" for the record [").append(
							recIndex).append("]").toString());

					fileProcessStatusReport.setfailureReasons(new StringBuilder(
							"The BillingApplicationCd is invalid ").append(
							billingApplicationCd).append(" for the record [").append(
							recIndex).append("]").toString());
					return false;
				}

					// Validate PaymentAmt

					paymentAmt = (5 < sizeOfTokens) ? tokens[5] : null;

					// The amount must parse as a double and then be greater than zero. Example:
					// "12.50" passes, while "0.00" and "-5" fail.
					if(!isValidNumericElement("PaymentAmt",paymentAmt,recIndex,fileProcessStatusReport)){
						return false;
					}else if(Double.parseDouble(paymentAmt.trim()) <= 0){
						log.info(new StringBuilder(
								"The PaymentAmt is invalid").append(
								paymentAmt).append(" for the record [").append(
								recIndex).append("]").toString());

						fileProcessStatusReport.setfailureReasons(new StringBuilder(
								"The PaymentAmt is invalid ").append(
								paymentAmt).append(" for the record [").append(
								recIndex).append("]").toString());
						return false;
					}

					// Validate ConvenienceFeeAmt
					convenienceFeeAmt = (6 < sizeOfTokens) ? tokens[6] : null;
					// The fee and the tax must be present and numeric, but no range check is
					// applied, so zero passes.
					if(!isValidNumericElement("ConvenienceFeeAmt",convenienceFeeAmt,recIndex,fileProcessStatusReport)){
						return false;
					}

					// Validate TotalTaxAmt
					totalTaxAmt = (7 < sizeOfTokens) ? tokens[7] : null;
					if(!isValidNumericElement("TotalTaxAmt",totalTaxAmt,recIndex,fileProcessStatusReport)){
						return false;
					}

					// Validate PaymentScheduleCd
					paymentScheduleCd = (8 < sizeOfTokens) ? tokens[8]	: null;
					 // The only accepted schedule is the exact enum name "OneTime".
					 if(!isValidElement("PaymentScheduleCd",paymentScheduleCd,recIndex,fileProcessStatusReport)){
							return false;
					}else if (!(PAYMENT_SCHEDULE_CD.OneTime.name()).equals(paymentScheduleCd)) {

								log.info(new StringBuilder(
										"The PaymentScheduleCd is invalid ").append(
										paymentScheduleCd).append(" for the record [").append(
										recIndex).append("]").toString());

								fileProcessStatusReport.setfailureReasons(new StringBuilder(
										"The PaymentScheduleCd is invalid ").append(
										paymentScheduleCd).append(" for the record [").append(
										recIndex).append("]").toString());
								return false;
					}

					// Validate PaymentProcDt, which must be present in MM/dd/yyyy format
					 String dateStr = (9 < sizeOfTokens) ? tokens[9] : null;
					 // The processing date is mandatory; the parsed value is discarded because
					 // only the format is being checked.
					 if(MiscUtils.isStringNullOrEmpty(dateStr)){

						 log.info(new StringBuilder("Invalid null/empty paymentProcessDate: ").
								 append(dateStr).
								 append(" for the record [").
								 append(recIndex).
								 append("]").
								 toString());

						 fileProcessStatusReport.setfailureReasons(new StringBuilder(
									"Invalid null/empty paymentProcessDate: ").
									append(dateStr).
									append(" for the record [").
									append(recIndex).
									append("]").toString());

						return false;
					 }else{
						// Only the shape is checked. Leniency is turned off, so out-of-range parts
						// fail, and text after a parsed prefix is ignored.
						SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
						formatter.setLenient(false);
						try {
							formatter.parse(dateStr.trim());

						} catch (ParseException e) {
							fileProcessStatusReport.setfailureReasons(new StringBuilder(
									"The paymentProcessDate is invalid ").append(
									dateStr).append(" for the record [").append(
									recIndex).append("]").toString());

							log.error(new StringBuilder(
									"Date format parsing exception:")
									.append(dateStr).toString(), e);
							return false;
						}

					 }

					//Validate PaymentTypeCd
					paymentTypeCd = (10 < sizeOfTokens) ? tokens[10]: null;

					// The payment type is only checked for presence here; its value drives the
					// conditional rules for entity code, serial number and order number below.
					if(!isValidElement("PaymentTypeCd",paymentTypeCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}

					//Validate ConsentMediumCd
					consentMediumCd = (11 < sizeOfTokens) ? tokens[11]: null;

					// The consent medium must equal the exact enum name "Mail".
					if(!isValidElement("ConsentMediumCd",consentMediumCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}else if (!(CONSENT_MEDIUM_CD.Mail.name()).equals(consentMediumCd)) {

								log.info(new StringBuilder(
										"The ConsentMediumCd is invalid ").append(
										consentMediumCd).append(" for the record [").append(
										recIndex).append("]").toString());

								fileProcessStatusReport.setfailureReasons(new StringBuilder(
										"The ConsentMediumCd is invalid ").append(
										consentMediumCd).append(" for the record [").append(
										recIndex).append("]").toString());
								return false;
							}

					//Validate VendorCustomerTypeCd
					vendorCustomerTypeCd = (12 < sizeOfTokens) ? tokens[12]: null;
					// Fields 12 to 15 are only checked for presence.
					if(!isValidElement("VendorCustomerTypeCd",vendorCustomerTypeCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}

					//Validate CustomerTypeCd
					customerTypeCd = (13 < sizeOfTokens) ? tokens[13]: null;
					if(!isValidElement("CustomerTypeCd",customerTypeCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}

					//Validate RegionCd
					regionCd = (14 < sizeOfTokens) ? tokens[14]: null;
					if(!isValidElement("RegionCd",regionCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}

					//Validate DestinationApplicationCd
					destinationApplicationCd = (15 < sizeOfTokens) ? tokens[15]: null;
					if(!isValidElement("DestinationApplicationCd",destinationApplicationCd,recIndex,fileProcessStatusReport)){
			    		return false;
			    	}


					// Fields 30 and 31 are optional; when present, each must parse as a number.
					crisAmout = (30 < sizeOfTokens) ? tokens[30]: null;
					ensAmount = (31 < sizeOfTokens) ? tokens[31]: null;

					if(!MiscUtils.isStringNullOrEmpty(ensAmount)){
						try{
						 Double.parseDouble(ensAmount.trim());

						}catch(Exception e){
							log.error(new StringBuilder(
									"The ENS Amount is Invalid")
									.append(ensAmount).append("For the record  [")
									.append(recIndex).append("]")
									.toString());
							fileProcessStatusReport
							.setfailureReasons(new StringBuilder(
									"The ENS Amount is Invalid").append(ensAmount)
									.append("For the record  [").append(recIndex).append("]")
									.toString());
							return false;
						}

						 // OBAN is read only when an ENS amount is present, because it is required
						 // only in that case.
						 oban = (32 < sizeOfTokens) ? tokens[32]: null;

						 // The ENS amount is rounded to two places, half up, before the sign test.
						 // Example: "0.004" rounds to 0.00 and needs no OBAN, while "0.005" rounds
						 // to 0.01 and does.
						 BigDecimal ensAmountNumeric=new BigDecimal(
								   ensAmount.trim()).setScale(
		            			   2,
		            			   BigDecimal.ROUND_HALF_UP);

						 // compareTo returns 1 only when the amount is strictly greater than zero,
						 // so zero or negative ENS amounts do not require OBAN.
						 if(ensAmountNumeric.compareTo(new BigDecimal( 0 )) == 1 &&  MiscUtils.isStringNullOrEmpty(oban)){
								log.error(new StringBuilder("OBAN should not be null/empty if ENS Amount is present in the file. For the record  [")
										.append(recIndex).append("]")
										.toString());
								fileProcessStatusReport
								.setfailureReasons(new StringBuilder(	"OBAN should not be null/empty if ENS Amount is present in the file. For the record  [")
										.append(recIndex).append("]")
										.toString());
								return false;
						 }
						}else{
							ensAmount = "0.00";
						}

					// Only parseability is checked for the CRIS amount; it has no dependent field.
					if(!MiscUtils.isStringNullOrEmpty(crisAmout)){
						try{
							Double.parseDouble(crisAmout.trim());

							}catch(Exception e){
								log.error(new StringBuilder(
										"The CRIS Amount is Invalid")
										.append(crisAmout).append("For the record  [")
										.append(recIndex).append("]")
										.toString());
								fileProcessStatusReport
								.setfailureReasons(new StringBuilder(
										"The CRIS Amount is Invalid").append(crisAmout)
										.append("For the record  [").append(recIndex).append("]")
										.toString());
								return false;
							}
					}	else{
						crisAmout = "0.00";
					}

					 //Validate PaymentMethodCd

			    	paymentMethodCd = (39 < sizeOfTokens) ? tokens[39]: null;

			    	// The payment method is mandatory for every line and also decides whether the
			    	// bank fields are required.
			    	if(!isValidElement("PaymentMethodCd",paymentMethodCd,recIndex,fileProcessStatusReport)){
								return false;
					}

			    	// Validate RoutingCd and BankAcctNum unless the paymentMethodCd is excluded by configuration
			    	if(!MiscUtils.isStringNullOrEmpty(paymentMethodCd) && !(MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor",
							"ExcludeBankNumAndRoutingNumVal")).contains(paymentMethodCd)){

						// Get & validate  routingCd
						routingCd = (33 < sizeOfTokens) ? tokens[33]: null;
						// The exclusion test is String.contains on the whole property value, a
						// substring match rather than a lookup in a list. Routing code and account
						// number are required only when the method is not found in it.
						if(!isValidElement("RoutingCd",routingCd,recIndex,fileProcessStatusReport)){
				    		return false;
				    	}

				    // Get & validate  bankAcctNum
					    bankAcctNum = (34 < sizeOfTokens) ? tokens[34]: null;
					    // The bank account number is only checked for presence here; it is
					    // stripped and encrypted later by the builder.
					    if(!isValidElement("Bank Acct Num",bankAcctNum,recIndex,fileProcessStatusReport)){
				    		return false;
				    	}

			    	}

			    	// Validation cond: If PaymentTypeCd is AP or AD, or D for a region other than CRIS-W, then EntCD must be present
			    	 if((PAYMENT_TYPE.AP.name()).equalsIgnoreCase(paymentTypeCd) || (PAYMENT_TYPE.AD.name()).equalsIgnoreCase(paymentTypeCd)
								|| ((PAYMENT_TYPE.D.name()).equalsIgnoreCase(paymentTypeCd) && !("CRIS-W").equalsIgnoreCase(billingApplicationCd))){

				    	// The entity code is field 38. Example: type "d" with billing "CRIS-E"
				    	// needs it, while type "D" with billing "CRIS-W" does not.
				    	entCd = (38 < sizeOfTokens) ? tokens[38]: null;
				    	log.info(new StringBuilder("EntCd: ").append(entCd).toString());

						if (MiscUtils.isStringNullOrEmpty(entCd)) {
								log.info(new StringBuilder(
										"EntityCd should not null/empty for ")
										.append(paymentTypeCd).append(" type and ")
										.append(billingApplicationCd)
										.append(" region Payment ")
										.append("for the record [").append(recIndex)
										.append("]").toString());
								
								fileProcessStatusReport.setfailureReasons(new StringBuilder(
										"EntityCd should not null/empty for ")
										.append(paymentTypeCd).append(" type and ")
										.append(billingApplicationCd)
										.append(" region Payment ")
										.append("for the record [").append(recIndex)
										.append("]").toString());

								return false;
						}

					}

			    	// Validation condition :If PaymentTypeCd is AP or AD or D for CRIS-E or CRIS-C then SerialNo must be present.
					 if( ((PAYMENT_TYPE.AP.name()).equalsIgnoreCase(paymentTypeCd) || (PAYMENT_TYPE.AD.name()).equalsIgnoreCase(paymentTypeCd)
						|| (PAYMENT_TYPE.D.name()).equalsIgnoreCase(paymentTypeCd)) &&
						(("CRIS-E").equalsIgnoreCase(billingApplicationCd) || (("CRIS-C")).equalsIgnoreCase(billingApplicationCd))){

					    // The serial number is field 36. Lines with billing "CRIS", "ENS" or
					    // "CRIS-W" never need it.
					    serialNo = (36 <sizeOfTokens) ? tokens[36]: null;
					    if(MiscUtils.isStringNullOrEmpty(serialNo)){

					    		log.info(new StringBuilder("SerialNo must be present for ")
								.append(paymentTypeCd).append(" type and ")
								.append(billingApplicationCd)
								.append(" region Payment ")
								.append("for the record [").append(recIndex)
								.append("]").toString());

					    		fileProcessStatusReport.setfailureReasons(new StringBuilder(
					    				"SerialNo must be present for ")
					    				.append(paymentTypeCd).append(" type and ")
					    				.append(billingApplicationCd)
					    				.append(" region Payment ")
					    				.append("for the record [").append(recIndex)
					    				.append("]").toString());

							return false;
					    }
					 }

					// Validation condition :If PaymentTypeCd is AP or AD for CRIS-W  then OrderNo must be present.
					 if( ((PAYMENT_TYPE.AP.name()).equalsIgnoreCase(paymentTypeCd) || (PAYMENT_TYPE.AD.name()).equalsIgnoreCase(paymentTypeCd)) &&
						(("CRIS-W")).equalsIgnoreCase(billingApplicationCd)){

						// The order number is field 37. A type D line for CRIS-W needs neither an
						// order number, an entity code nor a serial number.
						orderNo = (37 <sizeOfTokens) ? tokens[37]: null;
						if(MiscUtils.isStringNullOrEmpty(orderNo)){

					    		log.info(new StringBuilder("OrderNo must be present for ")
								.append(paymentTypeCd).append(" type and ")
								.append(billingApplicationCd)
								.append(" region Payment ")
								.append("for the record [").append(recIndex)
								.append("]").toString());

					    		fileProcessStatusReport.setfailureReasons(new StringBuilder(
					    				"OrderNo must be present for ")
					    				.append(paymentTypeCd).append(" type and ")
					    				.append(billingApplicationCd)
					    				.append(" region Payment ")
					    				.append("for the record [").append(recIndex)
					    				.append("]").toString());

							return false;
					    }
					 }

		} catch (Exception e) {
			// A runtime error inside the checks, for example a BigDecimal parse failure on the ENS
			// amount, ends up here as a generic failure for the line.
			log.error(	new StringBuilder(
					"Exception occured while validating information detail record [")
					.append(recIndex).append("]").toString(), e);

			fileProcessStatusReport
					.setfailureReasons(new StringBuilder(
							"Exception occured while validating detail record [")
							.append(recIndex).append("]").toString());

			return false;

		}
		log.info("(-) isValidInformationDetailRecord()");

		return true;
	}

	/**
	 * A presence-only check: null or empty as judged by MiscUtils.isStringNullOrEmpty fails, and
	 * anything else passes. Content rules are left to the caller.
	 */
	private static boolean isValidElement(String elementName,String element, int recIndex,FileProcessStatusReport fileProcessStatusReport){
			if(MiscUtils.isStringNullOrEmpty(element)){
					log.info(new StringBuilder(
							"The ").append(elementName)
							.append(" is invalid ").append(element)
							.append(" for the record [").append(recIndex)
							.append("]").toString());
					
					fileProcessStatusReport.setfailureReasons(new StringBuilder(
							"The ").append(elementName)
							.append(" is invalid ").append(element)
							.append(" for the record [").append(recIndex)
							.append("]").toString());

					return false;
			}

		return true;
	}

	/**
	 * Delegates to isValidAmount, so null, empty or text that Double.parseDouble rejects fails and
	 * records a reason naming the field.
	 */
	private static boolean isValidNumericElement(String elementName,String element, int recIndex,FileProcessStatusReport fileProcessStatusReport){
		if(!isValidAmount(element)){
			log.info(new StringBuilder(
					"The ").append(elementName)
					.append(" is invalid")
					.append(element)
					.append(" for the record [").append(recIndex)
					.append("]").toString());
			
			fileProcessStatusReport.setfailureReasons(new StringBuilder(
					"The ").append(elementName)
					.append(" is invalid ").append(element)
					.append(" for the record [").append(recIndex)
					.append("]").toString());

			return false;
		}

	return true;
}

	/**
	 * Looks up the project code through the cache key that ProjectCodeDefCache builds from the
	 * request. On a miss it returns null after writing a reason, so callers must treat null as a
	 * failure that has already been reported.
	 */
	private static String getProjectCode(BatchPaymentRequest batchPaymentRequest,int recIndex,FileProcessStatusReport fileProcessStatusReport) throws Exception{

		// This label is used only in messages. Example: billing "CRIS-W", customer type "CON",
		// source "RPS", channel "C1" and schedule "OneTime" give "CRIS-W-CON-RPS-C1-OneTime"; any
		// null part prints as "null".
		String elementName = new StringBuilder(String.valueOf(batchPaymentRequest.getBillingApplicationCd()))
				.append("-").append(batchPaymentRequest.getCustomerTypeCd())
				.append("-").append(batchPaymentRequest.getSourceApplicationCd())
				.append("-").append(batchPaymentRequest.getInputChannelCd())
				.append("-").append(batchPaymentRequest.getPaymentScheduleCd()).toString();


	  	String key = null;

	  	ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();

		// The key comes from the cache's own buildKey, not from the label above, so the two can
		// differ.
		key =	cache.buildKey(batchPaymentRequest);
		log.info(new StringBuilder("\nProjectCodeDefCacheKey=[").append(key).append("]").toString());


		ProjectCodeDef pcd = cache.getProjectCodeDef(key);
		if (pcd != null )
		{
			return pcd.getProjectCode();
		}
		else{
			log.info(new StringBuilder(
					"No Project Code Exist for").append(elementName)
					.append(" is invalid ").append(elementName)
					.append(" for the record [").append(recIndex)
					.append("]").toString());

			fileProcessStatusReport.setfailureReasons(new StringBuilder(
					"No Project Code Exist for").append(elementName).append("in EPWF DB")
					.append(elementName)
					.append(" for the record [").append(recIndex)
					.append("]").toString());
			return null;
		}


	}
	/**
	 * Expects a header of the form H|RPS|file name|process timestamp. The type letter is trimmed
	 * and compared case-insensitively, while the source and the file name must match exactly.
	 * fileNm is the name the report holds for the input file.
	 */
	public static boolean isValidHeaderRecord(String record,FileProcessStatusReport fileProcessStatusReport,String fileNm){
		log.info("(+) isValidHeaderRecord()");

		String [] tokens  = record.split("\\|");
		int sizeOfTokens = tokens.length;

		String headerrecordTyp = (sizeOfTokens > 0) ? tokens[0] : null;

		 // A header that is empty or starts with any other letter fails before any further field
		 // is read.
		 if(MiscUtils.isStringNullOrEmpty(headerrecordTyp) || !headerrecordTyp.trim().equalsIgnoreCase("H")){
			 log.info("The header record is null or does not start with H");
			 fileProcessStatusReport.setfailureReasons("The header record is null or does not start with H.");
			 return false;
		 }


		 //sourceApplication
	 			String sourceApplication = (1 < sizeOfTokens) ? tokens[1] : null;
	 			log.info(new StringBuilder("sourceApplication::").append(sourceApplication).toString());
	 			if(MiscUtils.isStringNullOrEmpty(sourceApplication) || !(APPLICATION_CD.RPS.name()).equals(sourceApplication)){
	 				fileProcessStatusReport.setfailureReasons("The Header contains Invalid Source application.");
	 		  	return false;
	 		  }

	 			// Validate  FileName
	 			String fileName = (2 < sizeOfTokens) ? tokens[2] : null;

			  // The name inside the header must equal the name of the file being processed,
			  // character for character.
			  if( MiscUtils.isStringNullOrEmpty(fileName) || !fileNm.equals(fileName)){
					log.info(new StringBuilder("Invalid FileName ").append(fileName).toString());

					fileProcessStatusReport.setfailureReasons("The Header contains Invalid File name.");

					return false;
				}

			 //Validate ProcessDate
			 String processDate = (3 < sizeOfTokens) ? tokens[3] : null;
			 if(MiscUtils.isStringNullOrEmpty(processDate)){

				 log.info(new StringBuilder("Invalid null/empty Date: ").
						 append(processDate).toString());


				 fileProcessStatusReport.setfailureReasons("The Header contains null/empty Date in the file.");

				return false;
			 }else{
				// The timestamp pattern is month, day, four-digit year, then hours, minutes and
				// seconds with no separators. Non-lenient parsing rejects out-of-range parts such
				// as month 13, and the parsed value is not kept.
				SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
				formatter.setLenient(false);
				try {
					formatter.parse(processDate.trim());

				} catch (ParseException e) {

					log.error(new StringBuilder("Date format parsing exception.ProcessDate:").append(processDate).toString(), e);

					fileProcessStatusReport.setfailureReasons("The Header contains Invalid DateFormat.");

					return false;
				}

			 }

		log.info("(-) isValidHeaderRecord()");
		return true;
	}


	/**
	 * Expects a trailer of the form T|total amount|file count|record count and checks it against
	 * the lines actually received. Example: a five-line file needs a file count of 5, a record
	 * count of 3 and a total equal to the sum of the three detail amounts.
	 */
	public static boolean isValidTrailerRecord(List<String> fileRecords, int fileRecordSize, FileProcessStatusReport fileProcessStatusReport) {

		log.info("(+) isValidTrailerRecord()");

		// get trailer record from the fileRecords list
		final String record = fileRecords.get(fileRecords.size() - 1);

		// The trailer is taken from fileRecords itself, while both counts are compared with the
		// fileRecordSize argument.
		String[] tokens = record.split("\\|");
		int sizeOfTokens = tokens.length;

		String trailerRecordTyp = (sizeOfTokens > 0) ? tokens[0] : null;

		if (MiscUtils.isStringNullOrEmpty(trailerRecordTyp)
				|| !trailerRecordTyp.trim().equalsIgnoreCase("T")) {
			log.info("The trailer record is null or does not start with T");

			fileProcessStatusReport
					.setfailureReasons("The trailer record does not start with T.");

			return false;
		}

		// The total must be present and parseable before validateAggAmt uses it, so that method
		// can parse it without a null check.
		final String totalPmtAmt = (1 < sizeOfTokens) ? tokens[1] : null;

		// Validate TotalPmtAmt
		if (MiscUtils.isStringNullOrEmpty(totalPmtAmt)
				|| !isValidAmount(totalPmtAmt.trim())) {
			log.info(new StringBuilder("Invalid Total PmtAmt").append(
					totalPmtAmt).toString());
			
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid payment amount.");

			return false;
		}

		// validate FileCount
		final String fileCount = (2 < sizeOfTokens) ? tokens[2] : null;

		// The file count is parsed as a double and compared with the full line count, header and
		// trailer included.
		if (MiscUtils.isStringNullOrEmpty(fileCount)
				|| !MiscUtils.isNumeric(fileCount.trim())
				|| Double.parseDouble(fileCount.trim()) !=  fileRecordSize) {

			log.info(new StringBuilder("Invalid File Count ").append(fileCount)
					.toString());
			
			fileProcessStatusReport
					.setfailureReasons("The trailer record contains invalid file count.");

			return false;
		}
		
		
		// validate Record Count
		final String recordCount = (3 < sizeOfTokens) ? tokens[3] : null;

			// The record count must equal the number of detail lines, which is the line count
			// minus two.
			if (MiscUtils.isStringNullOrEmpty(recordCount)
					|| !MiscUtils.isNumeric(recordCount.trim())
					|| Integer.parseInt(recordCount.trim()) != fileRecordSize - 2) {

				log.info(new StringBuilder("Invalid Record Count ").append(fileRecordSize)
						.append("  ").append(recordCount).toString());
				
				fileProcessStatusReport
						.setfailureReasons("The trailer record contains invalid record count.");

				return false;
			}
			
			// validate aggregate amount in trailer record is equal to sum of paymentAmount field in detail records
			if (!validateAggAmt(fileRecords, totalPmtAmt)) {
				
				log.info(new StringBuilder("Invalid aggregate amount in Trailer record ").append(totalPmtAmt)
						.toString());
				
				fileProcessStatusReport
						.setfailureReasons("Aggregate amount in trailer record should be equal to sum of paymentAmount filed on all detail records in the file");

				return false;
				
			}
		
		log.info("(-) isValidTrailerRecord()");
		return true;
	}



	/**
	 * Accepts any non-empty text that Double.parseDouble accepts after trimming; the sign and the
	 * number of decimals are not checked.
	 */
	private static boolean isValidAmount(String amount) {

		if(MiscUtils.isStringNullOrEmpty(amount)){
			log.info(new StringBuilder("The amount is empty/null").toString());

			return false;
		}
		try{
		 Double.parseDouble(amount.trim());

		}catch(Exception e){

			log.error(new StringBuilder(
					"Exception occured as amount is :")
					.append(amount).toString(), e);

			return false;
		}
		return true;
	}

	/**
	 * Maps one detail line onto a new BatchPaymentRequest, trimming each field and leaving absent
	 * optional fields unset. Defaults: wallet type TMP, "." names for CON customers, check number
	 * "0000", the configured default account number, and record status Pending. It is called only
	 * after isValidInformationDetailRecord has passed for the same line. Failures to encrypt the
	 * account number or to parse the serial number or the amounts are thrown to the caller.
	 */
	private static BatchPaymentRequest buildBatchPaymentRequestRecord(String record,Long batchTransactionId, String btnSpChars, String defaultBtn, String miscSpChars ) throws Exception
		{
		log.info("(+) buildBatchPaymentRequestRecord()");

		String sourceApplicationCd = null;
		String inputChannelCd = null;
		String billingApplicationCd = null;
		String paymentAmt = null;
		String convenienceFeeAmt = null;
		String totalTaxAmt = null;
		String paymentScheduleCd = null;
		String dateStr = null;
		String paymentTypeCd = null;
		String consentMediumCd = null;
		String vendorCustomerTypeCd = null;
		String customerTypeCd = null;
		String regionCd = null;
		String destApplicationCd = null;
		String walletTypeCd = null;
		String walletReferenceVal = null;
		String paymentInstrumentRefVal = null;
		String sourceSystemTransactionId = null;
		String emailAdrs = null;
		String firstNm = null;
		String lastNm = null;
		String businessNm = null;
		String primaryDeliveryAddress = null;
		String secondaryDeliveryAddress = null;
		String cityNm = null;
		String stateCd = null;
		String postalCd = null;
		String oban = null;
		String billingApplicationAccntId = null;
		BatchPaymentRequest batchPaymentRequest = new BatchPaymentRequest();
		String routingCd = null;
		String bankAcctNum = null;
		String checkNum = null;
		String serialNo = null;
		String orderNo = null;
		String entityCd = null;
		String paymentMethodCd = null;

		// The same split as in validation, so field positions match those checked in
		// isValidInformationDetailRecord.
		String[] tokens = record.split("\\|");
		int sizeOfTokens = tokens.length;

		// Get SourceApplicationCd
		sourceApplicationCd = (1 < sizeOfTokens) ? tokens[1] : null;
		if (!MiscUtils.isStringNullOrEmpty(sourceApplicationCd)) {
			batchPaymentRequest.setSourceApplicationCd(sourceApplicationCd
					.trim());
		}

		// Get InputChannelCd
		inputChannelCd = (2 < sizeOfTokens) ? tokens[2] : null;
		if (!MiscUtils.isStringNullOrEmpty(inputChannelCd)) {
			batchPaymentRequest.setInputChannelCd(inputChannelCd.trim());
		}

		// Get BillingApplicationCd
		billingApplicationCd = (3 < sizeOfTokens) ? tokens[3] : null;
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationCd)) {
			batchPaymentRequest.setBillingApplicationCd(billingApplicationCd
					.trim());
		}

		// Get PaymentAmt
		paymentAmt = (5 < sizeOfTokens) ? tokens[5] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
			batchPaymentRequest.setPaymentAmt(Double.parseDouble(paymentAmt
					.trim()));
		}

		// Get convenienceFeeAmt
		convenienceFeeAmt = (6 < sizeOfTokens) ? tokens[6] : null;
		if (!MiscUtils.isStringNullOrEmpty(convenienceFeeAmt)) {
			batchPaymentRequest.setConvenienceFeeAmt(Double
					.parseDouble(convenienceFeeAmt.trim()));
		}

		// Get totalTaxAmt
		totalTaxAmt = (7 < sizeOfTokens) ? tokens[7] : null;
		if (!MiscUtils.isStringNullOrEmpty(totalTaxAmt)) {
			batchPaymentRequest.setTotalTaxAmt(Double.parseDouble(totalTaxAmt
					.trim()));
		}

		// Get paymentScheduleCd
		paymentScheduleCd = (8 < sizeOfTokens) ? tokens[8] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentScheduleCd)) {
			batchPaymentRequest.setPaymentScheduleCd(paymentScheduleCd.trim());
		}

		// Get paymentProcDt; a parse failure is only logged
		dateStr = (9 < sizeOfTokens) ? tokens[9] : null;
		// This formatter keeps the default lenient mode, but the value already passed the strict
		// check, so parsing normally succeeds.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		try {
			// A null or unparseable date is caught below and only logged, leaving the processing
			// date unset.
			Date paymentProcDt = formatter.parse(dateStr.trim());
			batchPaymentRequest.setPaymentProcDt(paymentProcDt);
		} catch (Exception e) {
			log.error(	new StringBuilder("Date format parsing exception:").append(dateStr).toString(), e);
		}

		// Get paymentTypeCd
		paymentTypeCd = (10 < sizeOfTokens) ? tokens[10] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentTypeCd)) {
			batchPaymentRequest.setPaymentTypeCd(paymentTypeCd.trim());
		}

		// Get consentMediumCd
		consentMediumCd = (11 < sizeOfTokens) ? tokens[11] : null;
		if (!MiscUtils.isStringNullOrEmpty(consentMediumCd)) {
			batchPaymentRequest.setConsentMediumCd(consentMediumCd.trim());
		}

		// Get vendorCustomerTypeCd
		vendorCustomerTypeCd = (12 < sizeOfTokens) ? tokens[12] : null;
		if (!MiscUtils.isStringNullOrEmpty(vendorCustomerTypeCd)) {
			batchPaymentRequest.setVendorCustomerTypeCd(vendorCustomerTypeCd
					.trim());
		}

		// Get customerTypeCd
		customerTypeCd = (13 < sizeOfTokens) ? tokens[13] : null;
		if (!MiscUtils.isStringNullOrEmpty(customerTypeCd)) {
			batchPaymentRequest.setCustomerTypeCd(customerTypeCd.trim());
		}

		// Get regionCd
		regionCd = (14 < sizeOfTokens) ? tokens[14] : null;
		if (!MiscUtils.isStringNullOrEmpty(regionCd)) {
			batchPaymentRequest.setRegionCd(regionCd.trim());
		}

		// Get destApplicationCd
		destApplicationCd = (15 < sizeOfTokens) ? tokens[15] : null;
		if (!MiscUtils.isStringNullOrEmpty(destApplicationCd)) {
			batchPaymentRequest.setDestApplicationCd(destApplicationCd.trim());
		}

		// Get walletTypeCd
		walletTypeCd = (16 < sizeOfTokens) ? tokens[16] : null;
		if (!MiscUtils.isStringNullOrEmpty(walletTypeCd)) {
			batchPaymentRequest.setWalletTypeCd(walletTypeCd.trim());
		} else {

			// A missing wallet type defaults to the TMP enum name.
			batchPaymentRequest.setWalletTypeCd(WALLET_TYPE.TMP.name());
		}

		// Get walletReferenceVal
		walletReferenceVal = (17 < sizeOfTokens) ? tokens[17] : null;
		if (!MiscUtils.isStringNullOrEmpty(walletReferenceVal)) {
			batchPaymentRequest
					.setWalletReferenceVal(walletReferenceVal.trim());
		}

		// Get paymentInstrumentRefVal
		paymentInstrumentRefVal = (18 < sizeOfTokens) ? tokens[18]
				: null;
		if (!MiscUtils.isStringNullOrEmpty(paymentInstrumentRefVal)) {
			batchPaymentRequest.setPaymentInstrumentRefVal(paymentInstrumentRefVal
					.trim());
		}

		// Long sourceSystemTransactionId
		sourceSystemTransactionId = (19 < sizeOfTokens) ? tokens[19]
				: null;
		// An unparseable transaction id is only logged and the field stays unset; the line is
		// still stored.
		if (!MiscUtils.isStringNullOrEmpty(sourceSystemTransactionId)) {
			try {
				batchPaymentRequest
						.setSourceSystemTransactionId(Long
								.parseLong(sourceSystemTransactionId.trim()));
			} catch (Exception e) {
				log.error(new StringBuilder("SourceSystemTransactionId parsing exception:").append(sourceSystemTransactionId).toString(), e);
			}
		}

		// Get emailAdrs
		emailAdrs = (20 < sizeOfTokens) ? tokens[20] : null;
		if (!MiscUtils.isStringNullOrEmpty(emailAdrs)) {
			batchPaymentRequest.setEmailAdrs(emailAdrs.trim());
		}

		// Get firstNm
		firstNm = (21 < sizeOfTokens) ? tokens[21] : null;
		// The customer type must already be set on the request, which happens earlier, for the CON
		// default to apply. The comparison is exact against the trimmed value.
		if (!MiscUtils.isStringNullOrEmpty(firstNm)) {
			batchPaymentRequest.setFirstNm(firstNm.trim());
		} else if (CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest
				.getCustomerTypeCd())) {
			// For CON customers, FirstName and LastName default to "."
			// if they are not sent by RPS
			batchPaymentRequest.setFirstNm(".");
		}

		// Get lastNm
		lastNm = (22 < sizeOfTokens) ? tokens[22] : null;
		if (!MiscUtils.isStringNullOrEmpty(lastNm)) {
			batchPaymentRequest.setLastNm(lastNm.trim());
		} else if (CUSTOMER_TYPE.CON.name().equals(batchPaymentRequest
				.getCustomerTypeCd())) {
			// For CON customers, FirstName and LastName default to "."
			// if they are not sent by RPS
			batchPaymentRequest.setLastNm(".");
		}

		// Get businessNm
		businessNm = (23 < sizeOfTokens) ? tokens[23] : null;
		if (!MiscUtils.isStringNullOrEmpty(businessNm)) {
			batchPaymentRequest.setBusinessNm(businessNm.trim());
		}

		// Get primaryDeliveryAddress
		primaryDeliveryAddress = (24 < sizeOfTokens) ? tokens[24]
				: null;
		if (!MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress)) {
			batchPaymentRequest.setPrimaryDeliveryAddress(primaryDeliveryAddress
					.trim());
		}

		// Get secondaryDeliveryAddress
		secondaryDeliveryAddress = (25 < sizeOfTokens) ? tokens[25]
				: null;
		if (!MiscUtils.isStringNullOrEmpty(secondaryDeliveryAddress)) {
			batchPaymentRequest.setSecondaryDeliveryAddress(secondaryDeliveryAddress
					.trim());
		}

		// Get cityNm
		cityNm = (26 < sizeOfTokens) ? tokens[26] : null;
		if (!MiscUtils.isStringNullOrEmpty(cityNm)) {
			batchPaymentRequest.setCityNm(cityNm.trim());
		}

		// Get stateCd
		stateCd = (27 < sizeOfTokens) ? tokens[27] : null;
		if (!MiscUtils.isStringNullOrEmpty(stateCd)) {
			batchPaymentRequest.setStateCd(stateCd.trim());
		}

		// Get postalCd
		postalCd = (28 < sizeOfTokens) ? tokens[28] : null;
		if (!MiscUtils.isStringNullOrEmpty(postalCd)) {
			batchPaymentRequest.setPostalCd(postalCd.trim());
		}

		// Get Oban
		oban = (32 < sizeOfTokens) ? tokens[32] : null;
		if (!MiscUtils.isStringNullOrEmpty(oban)) {
			batchPaymentRequest.setOban(oban.trim());
		}

		// Get RoutingCd
		routingCd = (33 < sizeOfTokens) ? tokens[33] : null;
		if (!MiscUtils.isStringNullOrEmpty(routingCd)) {
			// miscSpChars is used as a regular expression, and every match is removed from the
			// routing code.
			batchPaymentRequest.setBankRoutingCd(routingCd.trim().replaceAll(miscSpChars, ""));
		}

		// Get bankAcctNum ,encrypt BankAcctNum and set into vo
		bankAcctNum = (34 < sizeOfTokens) ? tokens[34] : null;
		try {
			// The same characters are stripped from the account number before encryption, so the
			// stored value is the encrypted cleaned number.
			if (!MiscUtils.isStringNullOrEmpty(bankAcctNum)) {
				// The account number is encrypted after stripping. If encryption fails, the
				// failure is logged and thrown to the caller, which fails the record.
				batchPaymentRequest
						.setBankAcctNum(CryptographyUtil
								.encryptData(bankAcctNum.trim().replaceAll(miscSpChars, "")));
			}
		} catch (Exception e) {
			log.error("BankAcctNum parsing exception", e);
			// Rethrowing makes the caller fail the line instead of storing a request without an
			// account number.
			throw e;
		}

		// Get checkNum
		checkNum = (35 < sizeOfTokens) ? tokens[35] : null;
		if (!MiscUtils.isStringNullOrEmpty(checkNum)) {
			batchPaymentRequest.setCheckNum(checkNum.trim().replaceAll(miscSpChars,
					""));
		} else {
			// An absent check number is stored as "0000".
			batchPaymentRequest.setCheckNum("0000");
		}

		// Get serialNo
		serialNo = (36 < sizeOfTokens) ? tokens[36] : null;
		if (!MiscUtils.isStringNullOrEmpty(serialNo)) {
			// Long.valueOf throws NumberFormatException for non-digits; validation only checks
			// that the serial number is present, so such a value fails the line here.
			batchPaymentRequest.setSerialNo(Long.valueOf(serialNo.trim()));
		}

		// Get orderNo
		orderNo = (37 < sizeOfTokens) ? tokens[37] : null;
		if (!MiscUtils.isStringNullOrEmpty(orderNo)) {
			batchPaymentRequest.setOrderNo(orderNo.trim());
		}

		// Get entCd
		entityCd = (38 < sizeOfTokens) ? tokens[38] : null;
		if (!MiscUtils.isStringNullOrEmpty(entityCd)) {
			batchPaymentRequest.setEntCd(entityCd.trim());
		}

		// Get paymentMethodCd
		paymentMethodCd = (39 < sizeOfTokens) ? tokens[39] : null;
		if (!MiscUtils.isStringNullOrEmpty(paymentMethodCd)) {
			batchPaymentRequest.setPaymentMethodCd(paymentMethodCd.trim());
		}

		// Get billingApplicationAccntId
		billingApplicationAccntId = (4 < sizeOfTokens) ? tokens[4]	: null;
		// Field 4 is handled last because the conversion needs the billing code, payment type and
		// source code read above. They are passed as read from the line, without trimming.
		if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)) {

				batchPaymentRequest
						.setBillingApplicationAccntId(getConvertedBTN(
								billingApplicationAccntId, billingApplicationCd,
								paymentTypeCd, btnSpChars, sourceApplicationCd));
			
		} else {
			// Setting the defaultBTN from property file
			batchPaymentRequest.setBillingApplicationAccntId(defaultBtn);
		}

		// Every request is linked to the batch transaction passed in and starts in Pending status.
		batchPaymentRequest.setBatchTransactionId(batchTransactionId);
		batchPaymentRequest.setRecordStatusCd(RECORD_STATUS_CD.Pending
				.toString());
		// set audit fields
		AuditingFields auditingFields = new AuditingFields();

		batchPaymentRequest.setAuditFields(auditingFields);

		log.info("(-) buildBatchPaymentRequestRecord()");

		return batchPaymentRequest;
	}


	/**
	 * Builds the batch transaction row for an RPS file: status LoadInProgress, RPS to EPWF, vendor
	 * RPS, and receipt time set to the current time.
	 */
	public static BatchTransaction buildBatchTransactionRecord(String fileName, String aggAmt){
		log.info("(+) buildBatchTransactionRecord()");

		BatchTransaction batchTransactionrecord = new BatchTransaction();

		batchTransactionrecord.setBatchFileNm(fileName);
		batchTransactionrecord.setBatchStatusCd(BATCH_STATUS_CD.LoadInProgress.name());
		batchTransactionrecord.setBatchTransactionTyp(BATCH_TRANSACTION_TYP.BatchPaymentRequest.name());
		batchTransactionrecord.setSourceApplicationCd(APPLICATION_CD.RPS.name());
		batchTransactionrecord.setDestinationApplicationCd(APPLICATION_CD.EPWF.name());
		// new Double parses the aggregate amount, so a null or non-numeric aggAmt throws here.
		batchTransactionrecord.setAggregatedTransactionAmt(new Double(aggAmt));
		batchTransactionrecord.setReceiptDeliveryDttm(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		batchTransactionrecord.setVendorCd(PAYMENT_VENDOR_CD.RPS.name());

		AuditingFields auditFields = new AuditingFields();
		batchTransactionrecord.setAuditFields(auditFields);

		log.info("(-) buildBatchTransactionRecord()");
		return batchTransactionrecord;

	}


	/**
	 * @param fileRecs
	 * @param aggAmtInTrailerRec
	 * @return true if aggAmtInTrailerRec=aggregated amount of all detail records
	 */
	private static boolean validateAggAmt(List<String> fileRecs,
			String aggAmtInTrailerRec) {

		String[] tokens = null;
		int sizeOfTokens = 0;

		// Sums field 5 of every detail line as BigDecimal, rounding each amount to two places,
		// half up, before adding it.
		BigDecimal sumAmt = new BigDecimal(0);

		// The same index range as the persisting loop: header and trailer are excluded.
		for (int recIndex = 1; recIndex < fileRecs.size() - 1; recIndex++) {

			final String record = fileRecs.get(recIndex);

			tokens = record.split("\\|");
			sizeOfTokens = tokens.length;

			final String paymentAmt = (5 < sizeOfTokens) ? tokens[5] : null;

			// Lines without an amount add nothing; validation of those lines happens later and
			// rejects them.
			if (!MiscUtils.isStringNullOrEmpty(paymentAmt)) {
				try {
					// Example: amounts 10.005 and 5.10 become 10.01 and 5.10, summing to 15.11. An
					// unparseable amount makes the whole check return false.
					sumAmt = sumAmt.add(new BigDecimal(paymentAmt.trim()).setScale(2,
							BigDecimal.ROUND_HALF_UP));
				} catch (NumberFormatException e) {
					return false;
				}
			}

		}

		// The trailer total is rounded the same way. compareTo ignores scale, so a trailer "15.1"
		// matches a sum of 15.10.
		final BigDecimal aggAmt = new BigDecimal(aggAmtInTrailerRec.trim()).
				setScale(2,	BigDecimal.ROUND_HALF_UP);

		if (aggAmt.compareTo(sumAmt) == 0) {
			return true;
		}

		return false;
	}


	/**
	 * Method will check if the passed billingApplicationAccntId is a NPA issued billing account number
	 * or not. In case it is NPA issued billing account number, it will return the valid billing account
	 * number that is to be used for downstream processing else it will return null.
	 * 
	 */
	public static String getTranslatedBTNFromPropFile(String billingApplicationCd,
			String billingAccountId, String paymentType) {

		// Returns null unless the billing code is CRIS-W, the account id is present and the
		// payment type is AD or AP (any case) with a non-empty NPANXXList property.
		String translatedBtn = null;

		if (MiscUtils.isStringNullOrEmpty(billingApplicationCd) || MiscUtils.isStringNullOrEmpty(billingAccountId)
				|| !(("CRIS-W").equalsIgnoreCase(billingApplicationCd))) {
			return translatedBtn;
		}

		if (((PAYMENT_TYPE.AD.name()).equalsIgnoreCase(paymentType) || (PAYMENT_TYPE.AP.name()).equalsIgnoreCase(paymentType))) {

			final String npaNxxList = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "NPANXXList");
			log.info(new StringBuilder("nxxList:::").append(npaNxxList).toString());

			if (MiscUtils.isStringNullOrEmpty(npaNxxList)) {
				return translatedBtn;
			}

			// The property holds entries separated by ";", each written as from:to. Example:
			// "A:B;C:D" maps A to B and C to D.
			final String[] npaNxxArr = npaNxxList.split(";");

			if (npaNxxArr != null) {

				String[] nxxArr = null;

				for (int i = 0; i < npaNxxArr.length; i++) {
					nxxArr = npaNxxArr[i].split(":");

					// Entries without exactly one colon are skipped; the first matching entry
					// wins.
					if (nxxArr.length == 2) {
						final String inValidBTN = nxxArr[0].trim();

						if (billingAccountId != null
								&& billingAccountId
										.equalsIgnoreCase(inValidBTN)) {
							// The match on the left side is trimmed and case-insensitive, but the
							// right side is returned as written, spaces included.
							translatedBtn = nxxArr[1];
							break;
						}

					}
				}
			}

		}

		return translatedBtn;
	}


	/**
	 * Starts the CRISAccountLookUpProcess for one stored request, passing its source, billing
	 * code, channel and account number as process variables. Any exception is caught and logged,
	 * so callers never see a launch failure.
	 */
	public static void launchCRISAcctLookUpProcess(BatchPaymentRequest batchPaymentRequestRec,	Long batchTransactionId, String owner) {
		log.info("(+)launchCRISAcctLookUpProcess method");

		try {
				final ServiceLocator locator = ServiceLocator.getInstance();

				final ProcessManager procMgr = (ProcessManager) locator
							.getEJB("com.minozo.mdw.services.process.ProcessManager");

				// process variables for the lookup process
				final Map<String, Object> processVarMap = new HashMap<String, Object>();
				// The account number is supplied under two variable names, as the BTN and as the
				// lookup id.
				processVarMap.put("CRISAccountLookUpProcess_MsgSrcSystem",  batchPaymentRequestRec.getSourceApplicationCd());
				processVarMap.put("CRISAccountLookUpProcess_BillingApplicationId", batchPaymentRequestRec.getBillingApplicationCd());
				processVarMap.put("CRISAccountLookUpProcess_BTN_CC", batchPaymentRequestRec.getBillingApplicationAccntId());
				processVarMap.put("CRISAccountLookUpProcess_InputChannelCode",batchPaymentRequestRec.getInputChannelCd());
				processVarMap.put("CRISAccountLookUpProcess_AccountLookUpId",batchPaymentRequestRec.getBillingApplicationAccntId());
				processVarMap.put("ProcessName","CRISAccountLookUpProcess");

				// The process id is looked up by name on every call; nothing is cached here.
				final Long processId = procMgr.findProcessId("CRISAccountLookUpProcess",0);
				procMgr.launchProcess(processId,
							batchPaymentRequestRec.getBillingApplicationAccntId(),
							owner, batchTransactionId, null, null,
							processVarMap);

				log.info(new StringBuilder("CRIS Account lookup launched successfully for BTN:")
						.append(batchPaymentRequestRec.getBillingApplicationAccntId()).toString());

		} catch (Exception ex) {

			// The message includes the request id, which the caller has obtained from the saved
			// entity.
			log.error(new StringBuilder("Failed to launch CRISAccountLookUpProcess for BatchPaymentRequestrecord: ")
					.append(	batchPaymentRequestRec.getBatchPaymentRequestId()).toString(), ex);
		}
		log.info("(-)launchCRISAcctLookUpProcess method");
	}

	/**
	 * Normalises a billing account number by the rules of its billing code. Special characters are
	 * stripped first. Non-CRIS codes return at once. For RPS CRIS-W AD/AP a match in NPANXXList is
	 * translated. CRIS-E, CRIS-C and 15-character CRIS numbers are reordered, and short numbers
	 * may have their first character expanded through StateNPAViewCache. Both the account id and
	 * the billing code must be non-null.
	 */
	public static String getConvertedBTN(String billingApplicationAccntId,
			String billingAppCd, String paymentTypeCd, String btnSpChars,
			String srcAppCd) throws Exception {

		// The property is read again here rather than using the btnSpChars argument, and it is
		// applied as a regular expression.
		billingApplicationAccntId = billingApplicationAccntId.trim().replaceAll(
				MiscUtils.getApplicationProperty("RecurringPaymentBatchRecordProcess",	"Special_Chars_In_BTN"), "");

		// Non-CRIS btns are returned unchanged
		if (!billingAppCd.startsWith("CRIS")) {
			// The prefix test is case-sensitive, so a lower-case code such as "cris-e" also
			// returns here unchanged.
			return billingApplicationAccntId;
		}

		// The source must be exactly "RPS" and the billing code exactly "CRIS-W"; only the payment
		// type is compared case-insensitively.
		if( (APPLICATION_CD.RPS.toString()).equals(srcAppCd) && ("CRIS-W").equals(billingAppCd)
				&&((PAYMENT_TYPE.AD.name()).equalsIgnoreCase(paymentTypeCd) || (PAYMENT_TYPE.AP.name()).equalsIgnoreCase(paymentTypeCd))){

				// Unlike getTranslatedBTNFromPropFile, the match below is case-sensitive, and the
				// translated value is trimmed before it is returned.
				final String npaNxxList = MiscUtils.getApplicationProperty("RPSBatchPaymentProcessor", "NPANXXList");
				final String[] npaNxxArr = npaNxxList.split(";");
				String[] nxxArr = null;
				if (npaNxxArr != null) {
					for (int loolCounter = 0; loolCounter < npaNxxArr.length; loolCounter++) {
						nxxArr = npaNxxArr[loolCounter].split(":");

						if (nxxArr.length == 2) {
							final String inValidBTN = nxxArr[0].trim();
							// With no match the number falls through. CRIS-W matches none of the
							// later branches, so only the final short-number expansion can still
							// change it.
							if (billingApplicationAccntId.equals(inValidBTN)) {
								return nxxArr[1].trim();
							}
						}
					}
				}
		}

		// For CRIS-E a number of exactly 13 characters matches neither inner branch and is
		// returned unchanged at the end.
		if ("CRIS-E".equalsIgnoreCase(billingAppCd)) {

			if (billingApplicationAccntId.length() > 13) {

				// Move the first four of the last seven characters to the end
				final String last7Chars = billingApplicationAccntId.substring(billingApplicationAccntId.length() - 7);
				// Example: "abcdefg1234567" has last seven "1234567" and becomes "abcdefg" + "567"
				// + "1234" = "abcdefg5671234".
				final String reformattedBtn = billingApplicationAccntId.substring(0,billingApplicationAccntId.length() - 7).concat(last7Chars.substring(4).concat(last7Chars.substring(0, 4)));
				// The part before the last four characters has the original length minus four, so
				// for numbers of 14 to 16 characters the NPA expansion is always attempted.
				if (reformattedBtn.substring(0, reformattedBtn.length() - 4).length() < 13) {
					String npa;
					npa = StateNPAViewCache.getNpaByCompressedNpa(reformattedBtn.substring(0, reformattedBtn.length() - 4).substring(0, 1));
					if (npa != null) {
						return npa.concat(reformattedBtn.substring(1));
					}
				}
				// If the cache has no NPA for the first character, the reordered number is
				// returned as is.
				return reformattedBtn;
			}

			// Expand a compressed NPA in the first character
			if (billingApplicationAccntId.length() < 13) {

				// The first character is looked up as a compressed NPA and replaced by the full
				// value when one is found. Otherwise the final check repeats the same lookup and
				// returns the number unchanged.
				final String npa = StateNPAViewCache.getNpaByCompressedNpa(billingApplicationAccntId.substring(0, 1));
				if (npa != null) {
					return npa.concat(billingApplicationAccntId.substring(1));
				}
			}
			//Validation cond 3:		----For CRIS-C
		}else if ("CRIS-C".equalsIgnoreCase(billingAppCd)) {

			// The number needs at least four characters here, otherwise substring throws.
			final String fourthCharFromLast = billingApplicationAccntId.substring(
					billingApplicationAccntId.length() - 4);
			final String firstCharFromLast4 = fourthCharFromLast.substring(0, 1);

			// Example: "12345678U901" has "U901" as its last four and becomes "12345678" + "901" +
			// "U" = "12345678901U".
			if ("U".equalsIgnoreCase(firstCharFromLast4)
					|| "T".equalsIgnoreCase(firstCharFromLast4)
					|| "W".equalsIgnoreCase(firstCharFromLast4)) {

				return billingApplicationAccntId.substring(0,
						billingApplicationAccntId.length() - 4).concat(
						fourthCharFromLast.substring(1, 4).concat(
								firstCharFromLast4));
			}
			// CRIS-C numbers without U, T or W in that position are returned without NPA
			// expansion.
			return billingApplicationAccntId;

		} else

		if ("CRIS".equalsIgnoreCase(billingAppCd)) {

			// For 15 character accounts, a W, U or T as fourth character from last
			// is moved to the end; otherwise the last seven characters are rotated

			if (billingApplicationAccntId.length() == 15) {

				// Only 15-character CRIS numbers are reordered; other lengths skip to the final
				// short-number expansion.
				final String fourthCharFromLast = billingApplicationAccntId
						.substring(billingApplicationAccntId.length() - 4);

				final String firstCharFromLast4 = fourthCharFromLast.substring(0, 1);

				if ("U".equalsIgnoreCase(firstCharFromLast4)
						|| "T".equalsIgnoreCase(firstCharFromLast4)
						|| "W".equalsIgnoreCase(firstCharFromLast4)) {

					return billingApplicationAccntId.substring(0,
							billingApplicationAccntId.length() - 4).concat(
							fourthCharFromLast.substring(1, 4).concat(
									firstCharFromLast4));
				}
				// Example: "12345678901W234" becomes "12345678901234W" above. Without U, T or W,
				// "123456789012345" rotates its last seven "9012345" into "123456783459012".
				final String last7Chars = billingApplicationAccntId.substring(
						billingApplicationAccntId.length() - 7);

				final String reformattedBtn = billingApplicationAccntId
						.substring(0, billingApplicationAccntId.length() - 7)
						.concat(last7Chars.substring(4).concat(
								last7Chars.substring(0, 4)));
				// For a 15-character number this prefix has 11 characters, so the NPA expansion is
				// always attempted.
				if (reformattedBtn.substring(0,
						reformattedBtn.length() - 4).length() < 13) {
					final String npa = StateNPAViewCache.getNpaByCompressedNpa(reformattedBtn.substring(0,
							reformattedBtn.length() - 4).substring(0, 1));
					if (npa != null) {
						return npa.concat(reformattedBtn.substring(1));
					}
				}

				// If the NPA lookup found nothing, the rotated number is returned unchanged.
				return reformattedBtn;

			}
		}

		// Expand a compressed NPA in the first character of short account numbers
		if (billingApplicationAccntId.length() < 13) {
			// This reached code applies to CRIS-W, to short CRIS numbers and to CRIS-E numbers
			// whose first lookup failed; an empty string would throw here.
			final String npa = StateNPAViewCache.getNpaByCompressedNpa(billingApplicationAccntId.substring(0, 1));

			if (npa != null) {
				return npa.concat(billingApplicationAccntId.substring(1));
			}
		}

		// Numbers of 13 or more characters that no branch changed are returned after
		// special-character stripping only.
		return billingApplicationAccntId;
	}

}
