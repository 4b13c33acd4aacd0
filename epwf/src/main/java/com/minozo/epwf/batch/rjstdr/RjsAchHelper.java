/*
 * Collects ACH tax detail records for six regional groups of states and writes one file per group.
 * buildRjsAchFileData loads each request's payment and maps its state to a DCP through
 * determineDCP. For each ACH payment it calls buildRjAchData once for a top record and once per
 * jurisdiction tax. buildRjAchData fills a RjforCardPmtsFileDtl and appends it to one of the
 * static lists held by RjsTdrFileProcessor. buildRjsAchFiles later hands each list to
 * RJforAchFileBuilder and clears it, so within a batch the data step must run before the file
 * step, and every caller of this class shares those lists.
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
 * The Class RjsAchHelper.
 */
public class RjsAchHelper {
	
	/** The logger. */
	private static Log logger = LogFactory.getLog(RjsAchHelper.class);
	

	/**
	 * Builds the RJS ACH files.
	 *
	 * @param batchTransactionSeqNum the batch transaction seq num
	 * @return the boolean
	 * @throws ServiceLocatorException the service locator exception
	 * @throws ControlledActivityException the controlled activity exception
	 * @throws ProcessException the process exception
	 * @throws DataAccessException the data access exception
	 */
	public static boolean buildRjsAchFiles(final Long batchTransactionSeqNum) throws ServiceLocatorException,
			ControlledActivityException, ProcessException, DataAccessException{
        logger.info(EPWFLogFormatter.formatStartMethod("buildRjsAchFiles()"));
        
        Boolean isFileGenerated = true;
        // Each of the six blocks below follows the same steps: read the group's destination
        // directory and file name from the RjsAchPaymentsFile properties, build that group's file
        // from its static list with its DCP constant and the batch number, then clear the list.
        String fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "coDestinationLocation");
        String fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "coFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        // The first build result replaces the initial true, so the flag reflects only the builds
        // themselves.
        isFileGenerated = RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesCo, fileLoc, fileName, RjsTdrFileProcessor.CO_DCP, batchTransactionSeqNum);
        // The list is static and outlives this call, so clearing it right after its build keeps
        // these records out of the file written by a later batch.
        RjsTdrFileProcessor.rjAchFilesCo.clear();
        
        fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "nmDestinationLocation");
        fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "nmFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        // The non-short-circuit &= always evaluates its right side, so the remaining groups are
        // still built after one fails; results true, false, true leave the flag false.
        isFileGenerated &= RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesNm, fileLoc, fileName, RjsTdrFileProcessor.NM_DCP, batchTransactionSeqNum);
        RjsTdrFileProcessor.rjAchFilesNm.clear();
        
        fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "utDestinationLocation");
        fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "utFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        isFileGenerated &= RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesUt, fileLoc, fileName, RjsTdrFileProcessor.UT_DCP, batchTransactionSeqNum);
        RjsTdrFileProcessor.rjAchFilesUt.clear();
        
        fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "mnDestinationLocation");
        fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "mnFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        isFileGenerated &= RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesMn, fileLoc, fileName, RjsTdrFileProcessor.MN_DCP, batchTransactionSeqNum);
        RjsTdrFileProcessor.rjAchFilesMn.clear();
        
        fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "iaDestinationLocation");
        fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "iaFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        isFileGenerated &= RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesIa, fileLoc, fileName, RjsTdrFileProcessor.IA_DCP, batchTransactionSeqNum);
        RjsTdrFileProcessor.rjAchFilesIa.clear();
        
        fileLoc = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "waDestinationLocation");
        fileName = MiscUtils.getApplicationProperty("RjsAchPaymentsFile", "waFileName");
        logger.debug("Building RjsAchPaymentsFile for: " + fileLoc + fileName );
        isFileGenerated &= RJforAchFileBuilder.buildFile(RjsTdrFileProcessor.rjAchFilesWa, fileLoc, fileName, RjsTdrFileProcessor.WA_DCP, batchTransactionSeqNum);
        RjsTdrFileProcessor.rjAchFilesWa.clear();
        
        logger.info(EPWFLogFormatter.formatEndMethod("buildRjsAchFiles()"));
        
        // Each build after the first is and-ed into this flag, so any failed file makes the
        // value returned false.
        return isFileGenerated;
		
	}
	
	
	/**
	 * Builds the RJS ACH file data.
	 *
	 * @param taxEvalList the tax eval list
	 * @throws ServiceLocatorException the service locator exception
	 * @throws EPWFDAOException the EPWFDAO exception
	 */
	static void buildRjsAchFileData(final List<TaxEvaluationRequest> taxEvalList) throws ServiceLocatorException, EPWFDAOException{
		logger.info(EPWFLogFormatter.formatStartMethod("buildRjsAchFileData()"));
		
		// Requests are handled in list order, which is also the order their records are appended
		// to the shared lists.
		for (int i = 0; i < taxEvalList.size(); i++) {
			final TaxEvaluationRequest req = taxEvalList.get(i);
			final String stateCd = req.getStateCd();
			// The DAO is looked up again for every request. An exception from the lookup or from
			// loading one payment propagates out and stops processing of the remaining requests.
			final PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			final Payment pay = paymentDao.getCompletePayment(req.getPaymentId());
			
			// A request with no state code, or whose payment has no method code, produces no
			// records. A state that determineDCP does not map yields an empty string, which
			// matches none of the six branches, so that request is skipped as well.
			if(stateCd != null && pay.getPaymentMethodCd() != null){

				// The six branches differ only in the DCP constant passed on, and each also
				// requires the ACH payment method code. The top record is added first with a null
				// jurisdiction tax, then one record per jurisdiction tax in the set's iteration
				// order.
				if(determineDCP(stateCd).equals(RjsTdrFileProcessor.CO_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found CO Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.CO_DCP, req, pay, null, true);
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.CO_DCP, req, pay, aJTax.next(), false);
					}
				}else if(determineDCP(stateCd).equals(RjsTdrFileProcessor.NM_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found NM Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.NM_DCP, req, pay, null, true);					
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.NM_DCP, req, pay, aJTax.next(), false);
					}
				}else if(determineDCP(stateCd).equals(RjsTdrFileProcessor.UT_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found UT Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.UT_DCP, req, pay, null, true);		
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.UT_DCP, req, pay, aJTax.next(), false);
					}
				}else if(determineDCP(stateCd).equals(RjsTdrFileProcessor.IA_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found IA Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.IA_DCP, req, pay, null, true);		
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.IA_DCP, req, pay, aJTax.next(), false);
					}
				}else if(determineDCP(stateCd).equals(RjsTdrFileProcessor.MN_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found MN Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.MN_DCP, req, pay, null, true);						
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.MN_DCP, req, pay, aJTax.next(), false);
					}
				}else if(determineDCP(stateCd).equals(RjsTdrFileProcessor.WA_DCP) 
						&& pay.getPaymentMethodCd().equals((EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()))){
					logger.debug("Found WA Card Tax Req");
					final Set<JurisdictionTax> jTaxes = req.getJurisdictionTaxes();
					final Iterator <JurisdictionTax> aJTax = jTaxes.iterator();
					//buildData for top detail
					RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.WA_DCP, req, pay, null, true);		
					//build data for each jurisdiction
					while(aJTax.hasNext()){
						RjsAchHelper.buildRjAchData(RjsTdrFileProcessor.WA_DCP, req, pay, aJTax.next(), false);
					}
				}
			}	
		}
		logger.info(EPWFLogFormatter.formatEndMethod("buildRjsAchFileData()"));
	}
	
	
	/**
	 * Determine DCP.
	 *
	 * @param stateCD the state cd
	 * @return the String for the DCP
	 */
	private static String determineDCP(final String stateCD){
		// States are grouped into six DCPs, for example WY goes to CO_DCP, AZ to NM_DCP and OR to
		// WA_DCP; any other code keeps this empty default. stateCD must not be null, which
		// buildRjsAchFileData checks before calling.
		String dcp = "";
		if(stateCD.equals(RjsTdrFileProcessor.CO) || stateCD.equals(RjsTdrFileProcessor.WY)){
			dcp = RjsTdrFileProcessor.CO_DCP;
		}else if(stateCD.equals(RjsTdrFileProcessor.NM) || stateCD.equals(RjsTdrFileProcessor.AZ)){
			dcp = RjsTdrFileProcessor.NM_DCP;
		}else if(stateCD.equals(RjsTdrFileProcessor.UT) || stateCD.equals(RjsTdrFileProcessor.ID) || stateCD.equals(RjsTdrFileProcessor.MT)){
			dcp = RjsTdrFileProcessor.UT_DCP;
		}else if(stateCD.equals(RjsTdrFileProcessor.IA) || stateCD.equals(RjsTdrFileProcessor.NE) || stateCD.equals(RjsTdrFileProcessor.SD)){
			dcp = RjsTdrFileProcessor.IA_DCP;
		}else if(stateCD.equals(RjsTdrFileProcessor.MN) || stateCD.equals(RjsTdrFileProcessor.ND)){
			dcp = RjsTdrFileProcessor.MN_DCP;
		}else if(stateCD.equals(RjsTdrFileProcessor.WA) || stateCD.equals(RjsTdrFileProcessor.OR)){
			dcp = RjsTdrFileProcessor.WA_DCP;
		}
		return dcp;
	}
	
	
	/**
	 * Builds the RJ ACH data.
	 *
	 * @param state the state
	 * @param req the req
	 * @param pay the pay
	 * @param jTax the j tax
	 * @param topDetail the top detail
	 * @throws ServiceLocatorException the service locator exception
	 * @throws EPWFDAOException the EPWFDAO exception
	 */
	static void buildRjAchData(final String state, final TaxEvaluationRequest req, final Payment pay, 
			final JurisdictionTax jTax, final boolean topDetail) throws ServiceLocatorException, EPWFDAOException{
		// Every field below is derived from the record type chosen first, so the order of the
		// steps matters: later branches test getDtlRcdTyp and read jTax only for jurisdiction
		// types.
		logger.info(EPWFLogFormatter.formatStartMethod("buildRjAchData()"));
		logger.info("Payment Id :" +  pay.getPaymentId());
		logger.info("TaxEvaluationRequest ID:" + req.getTaxEvaluationId());
		
		//Jurisdiction lines without a positive net amount are skipped
		if(!(!topDetail && jTax != null) ||  !(jTax.getTaxBaseNetAmt() <= 0.00)){
			final RjforCardPmtsFileDtl achFile = new RjforCardPmtsFileDtl();
		
			achFile.setTaxEvaluationId(req.getTaxEvaluationId());
			achFile.setPaymentId(req.getPaymentId());
			achFile.setTopDetail(topDetail);
			
			//Set DtlRcdType
			if((pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString())) 
					|| pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString()))) && topDetail){
				achFile.setDtlRcdTyp("25");
			}else if(((pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())))
					|| (pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString())))) && topDetail){
				achFile.setDtlRcdTyp("75");
			}else if(((pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString())) 
					|| (pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString()))) && !topDetail){
				achFile.setDtlRcdTyp("50");
			}else if(((pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())))
					|| (pay.getTransactionTypCd().equals((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString())))) && !topDetail){
				achFile.setDtlRcdTyp("90");
			}
			//Set Dtl N Account
			if(!MiscUtils.isStringNullOrEmpty(pay.getBillingApplicationAccntId()) && pay.getBillingApplicationAccntId().length() > 13){
				achFile.setDtlNacct(pay.getBillingApplicationAccntId().substring(0, 13));
			}else{
				achFile.setDtlNacct(MiscUtils.getNotNullString(pay.getBillingApplicationAccntId()));
			}
			//Set Dtl Entity Org Cd
			achFile.setDtlEntyOrigCd(MiscUtils.getNotNullString(req.getStateCd()));
			
			//Set Dtl Account NO
			if(!achFile.getDtlRcdTyp().equals("50") && !achFile.getDtlRcdTyp().equals("90")){
				achFile.setDtlAccountNo(RjforCardPmtsFileDtl.TEN_SPC);
			}else{
				achFile.setDtlAccountNo(jTax.getTaxFinancialMainCd().trim() + jTax.getTaxFinancialSubCd().trim());
			}
			//Set Dtl Entry Charged
			achFile.setDtlEntryChrgd(MiscUtils.getNotNullString(req.getStateCd()));
			
			// Set Dtl Amount Sign				
			if(!achFile.getDtlRcdTyp().equals("50") && !achFile.getDtlRcdTyp().equals("25")){
				achFile.setDtlAmountSign("+");
			}else{
				achFile.setDtlAmountSign("-");
			}
			
			//Revenue Amount
			if(achFile.getDtlRcdTyp().equals("75") || achFile.getDtlRcdTyp().equals("25")){
				// Top records carry the convenience fee minus the request's total tax, for example
				// 10.00 - 2.50 = 7.50. Jurisdiction records carry that tax's net amount, which the
				// guard above has kept above zero.
				achFile.setDtlRvnAmount((pay.getConvenienceFeeAmt()-req.getTotalTaxAmt()));
			}else{			
				achFile.setDtlRvnAmount(jTax.getTaxBaseNetAmt());
			}
			
			//Set Bus Activity Code
			if(!achFile.getDtlRcdTyp().equals("50") && !achFile.getDtlRcdTyp().equals("25")){
				achFile.setDtlBusActyCd("0129");
			}else{
				achFile.setDtlBusActyCd("0218");
			}
			
			//Set Units Sign
			if(!achFile.getDtlRcdTyp().equals("50") && !achFile.getDtlRcdTyp().equals("25")){
				achFile.setDtlUnitsSign("-");
			}else{
				achFile.setDtlUnitsSign("+");
			}
				
			//Set Dtl Product Id
			if(achFile.getDtlRcdTyp().equals("75") || achFile.getDtlRcdTyp().equals("25")){
				achFile.setDtlProductId("CONVFEE");
			}else{
				achFile.setDtlProductId(" ");
			}
			//Dtl Tax Area Id
			if(!MiscUtils.isStringNullOrEmpty(req.getTarCd())){
				achFile.setDtlTaxAreaId(req.getTarCd());
			}
			
			
			
			//Tax Type ID
			if( "50".equals(achFile.getDtlRcdTyp()) || "90".equals(achFile.getDtlRcdTyp())){
				achFile.setDtlTaxTypeId(MiscUtils.getNotNullString(jTax.getTaxTyp()));
			}
			else if( "25".equals(achFile.getDtlRcdTyp()) || "75".equals(achFile.getDtlRcdTyp())){
				achFile.setDtlTaxTypeId(RjforCardPmtsFileDtl.FIVE_SPC + RjforCardPmtsFileDtl.SPC + RjforCardPmtsFileDtl.SPC + RjforCardPmtsFileDtl.SPC);
			}
	
			//Tax Jurisdiction Type
			if( "50".equals(achFile.getDtlRcdTyp()) || "90".equals(achFile.getDtlRcdTyp())){
				achFile.setDtlTaxJurisdictionType(MiscUtils.getNotNullString(jTax.getTaxJurisdictionTyp()));
			}
			else if( "25".equals(achFile.getDtlRcdTyp()) || "75".equals(achFile.getDtlRcdTyp())){
				achFile.setDtlTaxJurisdictionType(RjforCardPmtsFileDtl.FIVE_SPC.toString() + RjforCardPmtsFileDtl.SPC.toString() + RjforCardPmtsFileDtl.SPC.toString());
			}
	
			//Set NPA-NXX
			achFile.setDtlNpaNxx(pay.getBillingApplicationAccntId().substring(0, 6));
			
			//Set SVC TYPE
			if(!MiscUtils.isStringNullOrEmpty(pay.getCustomerTypeCd()) && pay.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString())){
				achFile.setDtlSvcTyp("R");
			}else if(!MiscUtils.isStringNullOrEmpty(pay.getCustomerTypeCd()) && pay.getCustomerTypeCd().equals(EPWFReferenceDataConstants.CUSTOMER_TYPE.BGS.toString())){
				achFile.setDtlSvcTyp("B");
			}
				
				
			//Set Bill Date
			final Set<PaymentServiceMessage> psm = pay.getPaymentServiceMessages();
			// Each message whose status is Capture_Completed overwrites tsDate, so with several
			// captures the one seen last in the set's iteration order wins. With none, the bill
			// date stays an empty string. The date is formatted as eight digits: year, month, day.
			final Iterator <PaymentServiceMessage> it = psm.iterator();
			String tsDate = "";
			while(it.hasNext()){
				final PaymentServiceMessage sm = it.next();
				if(sm.getServiceStatusCd().equals(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Capture_Completed.name())){
					final Timestamp ts = sm.getServiceRequestDttm();
					final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
					tsDate = format.format(Long.valueOf(ts.getTime()));
				}				
			}
			achFile.setDtlBillDate(tsDate);		
						
			// The record goes to the shared list whose RjsTdrFileProcessor state constant equals
			// the state argument. A value matching none of the six constants builds the record but
			// adds it to no list, so it never reaches a file.
			if(state.equals(RjsTdrFileProcessor.CO)){
				RjsTdrFileProcessor.rjAchFilesCo.add(achFile);
			}else if(state.equals(RjsTdrFileProcessor.NM)){
				RjsTdrFileProcessor.rjAchFilesNm.add(achFile);
			}else if(state.equals(RjsTdrFileProcessor.MN)){
				RjsTdrFileProcessor.rjAchFilesMn.add(achFile);
			}else if(state.equals(RjsTdrFileProcessor.IA)){
				RjsTdrFileProcessor.rjAchFilesIa.add(achFile);
			}else if(state.equals(RjsTdrFileProcessor.UT)){
				RjsTdrFileProcessor.rjAchFilesUt.add(achFile);
			}else if(state.equals(RjsTdrFileProcessor.WA)){
				RjsTdrFileProcessor.rjAchFilesWa.add(achFile);
			}		
		}
		logger.info(EPWFLogFormatter.formatEndMethod("buildRjAchData()"));
	}

}
