/*
 * Turns card-paid tax evaluation requests into detail records for card payment files, then writes
 * one file per group of states. buildRjforCardPmtsFileData loads each request's payment and maps
 * the request's state to a group code with determineDCP. For card payments it calls
 * buildRjforCardData once for a top record and once per jurisdiction tax. buildRjforCardData fills
 * the record by its record type and appends it to one of six static lists held in
 * RjsTdrFileProcessor. buildRjsCardFiles later passes each list, with its configured location and
 * file name, to RJforCardPmtsFileBuilder.buildFile and clears it, so the data step must run before
 * the file step.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.model.file.RjforCardPmtsFileDtl;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state of its own; every record list it reads or fills is a static field of
 * RjsTdrFileProcessor, so the methods here share those lists with the rest of the batch.
 */
public class RjsCardHelper {
	private static Log logger = LogFactory.getLog(RjsCardHelper.class);
	
	/*
	 * Builds the card payment files, one per DCP, and clears each list afterwards.
	 */
	public static boolean buildRjsCardFiles(Long batchTransactionSeqNum) 
			throws ServiceLocatorException, ControlledActivityException,
					ProcessException, DataAccessException {
		logger.info(EPWFLogFormatter.formatStartMethod("buildRjsCardFiles()"));
		
		// Each buildFile call after the first is and-ed into this flag, so any failed file makes
		// the method return false.
		boolean isFileGenerated = false;
		String fileLoc = "";
		String fileName = "";
		
		//CO and WY go out with CO file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","coDestinationLocation");
		// Location and file name come from the "RjsCardPaymentsFile" application property group,
		// with one key pair per file; the log line joins them with no separator, as the builder
		// presumably receives them.
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","coFileName");		
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		// The first result seeds the flag directly rather than being and-ed, since the flag starts
		// false and and-ing would keep it false.
		isFileGenerated = RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesCo, fileLoc, fileName, RjsTdrFileProcessor.CO_DCP,batchTransactionSeqNum);
		// Clearing right after each build empties the shared list for the next run whatever
		// buildFile returned; if buildFile throws, the clear is skipped and the records stay in
		// the list.
		RjsTdrFileProcessor.rjCardFilesCo.clear();
		
		//AZ goes out with NM file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","nmDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","nmFileName");
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		// The non-short-circuit &= on booleans always evaluates buildFile, so every later file is
		// still written after an earlier one returns false.
		isFileGenerated &= RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesNm, fileLoc, fileName,RjsTdrFileProcessor.NM_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.rjCardFilesNm.clear();
		
		//ID and MT goes out with UT file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","utDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","utFileName");
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		isFileGenerated &= RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesUt, fileLoc, fileName,RjsTdrFileProcessor.UT_DCP,batchTransactionSeqNum);
		RjsTdrFileProcessor.rjCardFilesUt.clear();

		//ND goes out with MN file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","mnDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","mnFileName");
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		isFileGenerated &= RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesMn, fileLoc, fileName, RjsTdrFileProcessor.MN_DCP,batchTransactionSeqNum);
		RjsTdrFileProcessor.rjCardFilesMn.clear();
		
		//NE and SD go out with IA file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","iaDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","iaFileName");
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		isFileGenerated &= RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesIa, fileLoc, fileName, RjsTdrFileProcessor.IA_DCP,batchTransactionSeqNum);
		RjsTdrFileProcessor.rjCardFilesIa.clear();

		//OR goes out with WA file
		fileLoc = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","waDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("RjsCardPaymentsFile","waFileName");
		logger.debug("Building RjsCardPaymentsFile for: " + fileLoc + fileName);		
		
		isFileGenerated &= RJforCardPmtsFileBuilder.buildFile(RjsTdrFileProcessor.rjCardFilesWa, fileLoc, fileName, RjsTdrFileProcessor.WA_DCP,batchTransactionSeqNum);
		RjsTdrFileProcessor.rjCardFilesWa.clear();
		
		logger.info(EPWFLogFormatter.formatEndMethod("buildRjsCardFiles()"));
		return isFileGenerated;
	}
	
	// Builds the card detail records for each card-paid tax evaluation request.
	static void buildRjforCardPmtsFileData(List<TaxEvaluationRequest> taxEvalList) 
			throws ServiceLocatorException, EPWFDAOException {
		logger.info(EPWFLogFormatter.formatStartMethod("buildRjforCardPmtsFileData()"));
		
		TaxEvaluationRequest req;
		String stateCd;
		
		// Requests are handled one at a time, and a request's records reach its list before the
		// next request starts, so list order follows taxEvalList order.
		for (int i = 0; i < taxEvalList.size(); i++){
			
				req = taxEvalList.get(i);
				stateCd = req.getStateCd();
			
				// The DAO is looked up through the service locator again on every pass of the
				// loop.
				ServiceLocator serviceLocator = ServiceLocator.getInstance();
				PaymentDao paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The full payment is needed because both the payment method check and most record
				// fields read from it.
				Payment pay = paymentDao.getCompletePayment(req.getPaymentId());


				// A null state would make determineDCP throw on equals, so this check must stay
				// ahead of the group tests below.
				if (stateCd == null || pay.getPaymentMethodCd() == null) {
					continue; //skip requests without state or payment method
				}
				
				//CO and WY go out in CO file
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.CO_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
						// Each branch runs only for the CARD payment method, and determineDCP is
						// called again for each branch tested until one matches; the six branches
						// differ only in the group code they pass on.
						logger.debug("Found CO Card Tax Req");		
						// Jurisdiction records follow set iteration order, which depends on the
						// Set implementation the request returns.
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
						
						buildRjforCardData(RjsTdrFileProcessor.CO_DCP, req, pay,null, true); //build top detail rec 
						
						//build bottom rec from each jt
						while (aJTax.hasNext()) {
							// Jurisdiction taxes with a net amount of zero or less are dropped
							// inside buildRjforCardData, so a request can yield just its top
							// record.
							buildRjforCardData(RjsTdrFileProcessor.CO_DCP, req, pay, aJTax.next(), false);
						}	
					}

				//NM and AZ goes out in its own file
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.NM_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
						logger.debug("Found NM Card Tax Req");
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
					
						buildRjforCardData(RjsTdrFileProcessor.NM_DCP, req, pay,null, true); //build top detail rec 
			
						//build bottom rec from each jt
						while (aJTax.hasNext()) {
							buildRjforCardData(RjsTdrFileProcessor.NM_DCP, req, pay,aJTax.next(), false);
						}
					}
				
				//ID and MT goes out wth UT
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.UT_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
						logger.debug("Found UT Card Tax Req");
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
					
						buildRjforCardData(RjsTdrFileProcessor.UT_DCP, req, pay,null, true); //build top detail rec
					
						//build bottom rec from each jt
						while (aJTax.hasNext()) {
							buildRjforCardData(RjsTdrFileProcessor.UT_DCP, req, pay,aJTax.next(), false);
						}
					}

				//NE and SD go out wth IA
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.IA_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
						logger.debug("Found IA Card Tax Req");
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
						
						buildRjforCardData(RjsTdrFileProcessor.IA_DCP, req, pay,null, true); //build top detail rec 
						
						//build bottom rec from each jt
						while (aJTax.hasNext()) {
							buildRjforCardData(RjsTdrFileProcessor.IA_DCP, req, pay,aJTax.next(), false);
						}
					}


				//MN and ND go out in same file
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.MN_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
						logger.debug("Found MN Card Tax Req");		
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
						
						buildRjforCardData(RjsTdrFileProcessor.MN_DCP, req, pay,null, true); //build top detail rec 

						//build bottom rec from each jt
						while (aJTax.hasNext()) {
							buildRjforCardData(RjsTdrFileProcessor.MN_DCP, req, pay,aJTax.next(), false);
						}	
					}
				
				//WA and OR go out in same file
				else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.WA_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
						logger.debug("Found WA Card Tax Req");		
						Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
						Iterator<JurisdictionTax> aJTax = jTaxes.iterator();
						
						buildRjforCardData(RjsTdrFileProcessor.WA_DCP, req, pay,null, true); //build top detail rec 
						
						//build bottom records from each jt
						while (aJTax.hasNext()) {
							buildRjforCardData(RjsTdrFileProcessor.WA_DCP, req, pay,aJTax.next(), false);
						}	
					}
	
			}
		
		logger.info(EPWFLogFormatter.formatEndMethod("buildRjforCardPmtsFileData()"));
	}
	
	/**
	 * Determine which DCP should appear on the dtl recs based on the state passed in. 
	 * 
	 * @param stateCD
	 * @return String DCP
	 */
	private static String determineDCP(String stateCD) {
		// The string equals is called on stateCD, so the argument must not be null; the caller
		// checks that first.
		if ((stateCD.equals(RjsTdrFileProcessor.CO)) || (stateCD.equals(RjsTdrFileProcessor.WY))) {
			return RjsTdrFileProcessor.CO_DCP;
		}
		else if (stateCD.equals(RjsTdrFileProcessor.NM) || stateCD.equals(RjsTdrFileProcessor.AZ)) {
			return RjsTdrFileProcessor.NM_DCP;
		}
		else if (stateCD.equals(RjsTdrFileProcessor.UT) || stateCD.equals(RjsTdrFileProcessor.ID) || stateCD.equals(RjsTdrFileProcessor.MT)) {
			return RjsTdrFileProcessor.UT_DCP;
		}
		else if (stateCD.equals(RjsTdrFileProcessor.IA) || stateCD.equals(RjsTdrFileProcessor.NE) || stateCD.equals(RjsTdrFileProcessor.SD)) {
			return RjsTdrFileProcessor.IA_DCP;
		}
		else if (stateCD.equals(RjsTdrFileProcessor.MN) || stateCD.equals(RjsTdrFileProcessor.ND)) {
			return RjsTdrFileProcessor.MN_DCP;
		}
		else if (stateCD.equals(RjsTdrFileProcessor.WA) || stateCD.equals(RjsTdrFileProcessor.OR)) {
			return RjsTdrFileProcessor.WA_DCP;
		}
		
		// An unmapped state returns an empty string, which matches none of the caller's group
		// codes, so such a request produces no records at all.
		return "";
	}	

	/*
	 * Build a detail record and add it to the list for a particular DCP.
	 */
	static void buildRjforCardData(String state, TaxEvaluationRequest req, Payment pay, JurisdictionTax jTax, boolean topDetail) 
			throws ServiceLocatorException,EPWFDAOException
	{
		// Reads from pay and req, and for jurisdiction records from jTax, and its only output is
		// one record appended to a shared list.
		logger.info(EPWFLogFormatter.formatStartMethod("buildRjforCardData()"));
		
		logger.info("Payment Id :"+pay.getPaymentId());
		logger.info("TaxEvaluationRequest ID:"+req.getTaxEvaluationId());
		
		// Top records are never skipped here; only jurisdiction records whose net tax is zero or
		// negative are, before any record object is created.
		if (!topDetail && jTax != null && jTax.getTaxBaseNetAmt()<= 0.0 ){
			return;
		}

		// The record carries both ids plus the top flag, so the file builder can tell the top
		// record from the jurisdiction records of the same request.
		RjforCardPmtsFileDtl cardFile = new RjforCardPmtsFileDtl();
		cardFile.setTaxEvaluationId(req.getTaxEvaluationId());
		cardFile.setPaymentId(req.getPaymentId());
		cardFile.setTopDetail(topDetail);
		
		//record type: top detail 25/75, jurisdiction details 50/90
		if 	(pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString())){
			
			// Payment and ChargebackReversal share codes 25 and 50; a transaction type outside the
			// four listed here sets no record type.
			if (topDetail){ 
				cardFile.setDtlRcdTyp("25");
			} else {
				cardFile.setDtlRcdTyp("50"); // payment details
			}
				
		} 	else if 	(
				pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString())){
			
			// Refund and Chargeback share codes 75 and 90, so each record type picks out both the
			// direction and the record level.
			if (topDetail) {
				cardFile.setDtlRcdTyp("75");
			}   else {
				cardFile.setDtlRcdTyp("90"); // refund details
			}
				
		}
				
		// The account field is capped at 13 characters: a 15-character billing id keeps only its
		// first 13, while a 10-character id goes through whole.
		if(!MiscUtils.isStringNullOrEmpty(pay.getBillingApplicationAccntId()) && pay.getBillingApplicationAccntId().length() > 13)
			cardFile.setDtlNacct(pay.getBillingApplicationAccntId().substring(0, 13)); // only populated 1st 13 digits of billing acct
		else
			cardFile.setDtlNacct(MiscUtils.getNotNullString(pay.getBillingApplicationAccntId()));
		
		cardFile.setDtlEntyOrigCd(MiscUtils.getNotNullString(req.getStateCd()));
		
		//jurisdiction details carry the tax financial main and sub codes
	        if (cardFile.getDtlRcdTyp().equals("50") || cardFile.getDtlRcdTyp().equals("90")) {
		    // Only jurisdiction records (50 and 90) read jTax here, and this is where a jTax of
		    // null would fail, which is why top records use the ten-space constant.
		    cardFile.setDtlAccountNo(jTax.getTaxFinancialMainCd().trim() + jTax.getTaxFinancialSubCd()
			    .trim());
		} else {
		    // The ten-space constant fills the account field for top records, which have no tax
		    // financial codes of their own.
		    cardFile.setDtlAccountNo(RjforCardPmtsFileDtl.TEN_SPC);
		}

		cardFile.setDtlEntryChrgd(MiscUtils.getNotNullString(req.getStateCd()));

		//50 and 25 are negative amounts, others positive
		if (cardFile.getDtlRcdTyp().equals("50") || cardFile.getDtlRcdTyp().equals("25")) {
			// Payment-side records (25 and 50) are signed negative and refund-side records (75 and
			// 90) positive.
			cardFile.setDtlAmountSign("-");
		} else {
			cardFile.setDtlAmountSign("+");
		}
		
		// 75 and 25 carry the convenience fee less the total tax.
		if (cardFile.getDtlRcdTyp().equals("75") || cardFile.getDtlRcdTyp().equals("25")) {
			// For example, a convenience fee of 3.95 and total tax of 1.20 give 2.75; the sign is
			// held apart in the amount sign field.
			cardFile.setDtlRvnAmount((pay.getConvenienceFeeAmt()) - req.getTotalTaxAmt());
		} else {
			// Jurisdiction records carry that jurisdiction's net tax, already known to be above
			// zero because of the earlier skip.
			cardFile.setDtlRvnAmount(jTax.getTaxBaseNetAmt());
		}
		
	    if (cardFile.getDtlRcdTyp().equals("50") || cardFile.getDtlRcdTyp().equals("25")) {
		// The business activity code follows the payment or refund side, not the record level:
		// 0218 for 25 and 50, 0129 for 75 and 90.
		cardFile.setDtlBusActyCd("0218");
	    } else {
		cardFile.setDtlBusActyCd("0129");
	    }

	    if (cardFile.getDtlRcdTyp().equals("50") || cardFile.getDtlRcdTyp().equals("25")) {
		// The units sign is always the opposite of the amount sign set above, for every record
		// type.
		cardFile.setDtlUnitsSign("+");
	    } else {
		cardFile.setDtlUnitsSign("-");
	        }

		if (cardFile.getDtlRcdTyp().equals("75")  || cardFile.getDtlRcdTyp().equals("25")) {
			// Top records of both sides are tagged CONVFEE, and jurisdiction records get a single
			// space instead.
			cardFile.setDtlProductId("CONVFEE");
		} else {
			cardFile.setDtlProductId(" ");
		}
		
		// With an empty or null tar code the tax area field is left as the record's default.
		if(!MiscUtils.isStringNullOrEmpty(req.getTarCd()))
			cardFile.setDtlTaxAreaId(req.getTarCd());
		
		if("50".equals(cardFile.getDtlRcdTyp())  || "90".equals(cardFile.getDtlRcdTyp())){
			// Jurisdiction records take the tax type from jTax, and top records get padding built
			// from the FIVE_SPC and SPC constants.
			cardFile.setDtlTaxTypeId(MiscUtils.getNotNullString(jTax.getTaxTyp()));
		} else if("25".equals(cardFile.getDtlRcdTyp())  || "75".equals(cardFile.getDtlRcdTyp())){
			cardFile.setDtlTaxTypeId(RjforCardPmtsFileDtl.FIVE_SPC.toString()
			      + RjforCardPmtsFileDtl.SPC.toString()
			      + RjforCardPmtsFileDtl.SPC.toString());
	         }
		
		if("50".equals(cardFile.getDtlRcdTyp())  || "90".equals(cardFile.getDtlRcdTyp())){
			// Same split as the tax type: jurisdiction type from jTax for 50 and 90, the same
			// padding for 25 and 75.
			cardFile.setDtlTaxJurisdictionType(MiscUtils.getNotNullString(jTax.getTaxJurisdictionTyp()));
		}
		else if("25".equals(cardFile.getDtlRcdTyp())  || "75".equals(cardFile.getDtlRcdTyp())){
			cardFile.setDtlTaxJurisdictionType(RjforCardPmtsFileDtl.FIVE_SPC
					+RjforCardPmtsFileDtl.SPC
					+RjforCardPmtsFileDtl.SPC);
				}

	    // Unlike the account field above, this takes the billing id without a null or length
	    // check, so the id must hold at least six characters or substring throws
	    // StringIndexOutOfBoundsException.
	    cardFile.setDtlNpaNxx(pay.getBillingApplicationAccntId().substring(0, 6));
		
		// CON customers get service type R and BGS customers get B; any other or missing customer
		// type leaves the field unset.
		if(!MiscUtils.isStringNullOrEmpty(pay.getCustomerTypeCd()) 
					&& pay.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())){
	            cardFile.setDtlSvcTyp("R");
	    }
	    else if(!MiscUtils.isStringNullOrEmpty(pay.getCustomerTypeCd()) 
					&& pay.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.BGS.toString())) {
    	      cardFile.setDtlSvcTyp("B"); 
    	}

		// The bill date is the date of a Capture_Completed service message, formatted as eight
		// digits: year, month, day.
		Set<PaymentServiceMessage> psm = pay.getPaymentServiceMessages();
		Iterator<PaymentServiceMessage> it = psm.iterator();
		String tsDate = "";
		
		while (it.hasNext()){
			PaymentServiceMessage sm = it.next();
			
			// Each matching message overwrites tsDate, so with several captures the last one in
			// set iteration order wins; with none the date stays empty.
			if (sm.getServiceStatusCd().equals(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name())){
                Timestamp ts = sm.getServiceRequestDttm();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                // A new SimpleDateFormat is built for each match, using the default time zone to
                // turn the request timestamp into a calendar date.
                tsDate = format.format(ts.getTime());
            }
		}
		cardFile.setDtlBillDate(tsDate);
		
		// The record goes to the list whose state constant equals the first argument; a value
		// matching none of the six constants leaves the record built but not stored.
		if (state.equals(RjsTdrFileProcessor.CO)){
			RjsTdrFileProcessor.rjCardFilesCo.add(cardFile);
		}
		else if (state.equals(RjsTdrFileProcessor.NM)) {
			RjsTdrFileProcessor.rjCardFilesNm.add(cardFile);
		}
		else if (state.equals(RjsTdrFileProcessor.MN)) {
			RjsTdrFileProcessor.rjCardFilesMn.add(cardFile);
		}
		else if (state.equals(RjsTdrFileProcessor.IA)) {
			RjsTdrFileProcessor.rjCardFilesIa.add(cardFile);
		}
		else if (state.equals(RjsTdrFileProcessor.UT)) {
			RjsTdrFileProcessor.rjCardFilesUt.add(cardFile);
		}
		else if (state.equals(RjsTdrFileProcessor.WA)) {
			RjsTdrFileProcessor.rjCardFilesWa.add(cardFile);
		}
		// Every list filled here is emptied only by buildRjsCardFiles after its file is built.
		logger.info(EPWFLogFormatter.formatEndMethod("buildRjforCardData()"));
	}
}
