/*
 * Collects ACH tax evaluation requests into per-DCP detail records and then writes one TDR file
 * per DCP. buildTdrDataLists looks up each request's payment and maps its state to a DCP through
 * determineDCP. For ACH payments, buildTdrData turns the request and its jurisdiction taxes into a
 * TdrFileDtl and appends it to the matching static list on RjsTdrFileProcessor. buildTdrFiles
 * later hands each of those six shared lists to TdrAchFileBuilder, with a location and name read
 * from the TDRAchFile properties, then empties it. The lists are the only state linking the two
 * phases, so the data-list step must run before the file step for a batch.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.CTSConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.CUSTOMER_TYPE;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_METHOD_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.model.file.TdrFileDtl;
import com.minozo.epwf.model.file.TdrFileDtl.TxDtl;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TdrAchHelper {
	/**
	 * Logs under the RjsTdrFileProcessor category, so entries from this helper appear alongside
	 * that processor's output.
	 */
	static private Log logger = LogFactory.getLog(RjsTdrFileProcessor.class);

	/**
	 * @param batchTransactionSeqNum
	 * @return
	 * @throws ServiceLocatorException
	 * @throws ControlledActivityException
	 * @throws ProcessException
	 * @throws DataAccessException
	 */
	public static boolean buildTdrFiles(Long batchTransactionSeqNum)throws ServiceLocatorException,
	 ControlledActivityException, ProcessException, DataAccessException{
		logger.info(EPWFLogFormatter.formatStartMethod());
		String file_loc, file_name;
		// Starts true and is combined with &= below; because &= does not short-circuit, all six
		// files are attempted even after one build returns false, and the method returns true only
		// if every build did.
		Boolean isFileGenerated= true;
		
		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "coDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "coFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesCo, file_loc, file_name, RjsTdrFileProcessor.CO_DCP, batchTransactionSeqNum);
		// Clearing right after the build means the next batch begins with an empty CO list; the
		// same build-then-clear step repeats for each DCP below.
		RjsTdrFileProcessor.tdrAchFilesCo.clear();
		
		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "nmDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "nmFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated&=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesNm, file_loc, file_name, RjsTdrFileProcessor.NM_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrAchFilesNm.clear();
		
		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "utDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "utFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated&=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesUt, file_loc, file_name, RjsTdrFileProcessor.UT_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrAchFilesUt.clear();		
		
		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "mnDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "mnFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated&=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesMn, file_loc, file_name, RjsTdrFileProcessor.MN_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrAchFilesMn.clear();
		
		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "iaDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "iaFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated&=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesIa, file_loc, file_name, RjsTdrFileProcessor.IA_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrAchFilesIa.clear();

		file_loc=MiscUtils.getApplicationProperty("TDRAchFile", "waDestinationLocation");
		file_name=MiscUtils.getApplicationProperty("TDRAchFile", "waFileName");
		logger.debug("Building TDRFile for: "+file_loc+file_name);
		isFileGenerated&=TdrAchFileBuilder.buildFile(RjsTdrFileProcessor.tdrAchFilesWa, file_loc, file_name, RjsTdrFileProcessor.WA_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrAchFilesWa.clear();
		
		logger.info(EPWFLogFormatter.formatEndMethod());
		return isFileGenerated;
	}

	/**
	 * @param taxEvalList
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	static void buildTdrDataLists(List<TaxEvaluationRequest> taxEvalList)throws ServiceLocatorException, EPWFDAOException{
		logger.info(EPWFLogFormatter.formatStartMethod());
		
		for(int i=0;i<taxEvalList.size();i++){
			TaxEvaluationRequest req=taxEvalList.get(i);
			String stateCd=req.getStateCd();
			// The DAO is fetched from the service locator on each pass of the loop, so once per
			// request.
			PaymentDao paymentDao =(PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment pay=paymentDao.getCompletePayment(req.getPaymentId());
			// Requests without a state code, or whose payment has no method code, are skipped;
			// this also keeps null away from determineDCP and from the equals calls below.
			if(stateCd==null||pay.getPaymentMethodCd()==null)
				continue;
			//Colorado
			if(determineDCP(stateCd).equals(RjsTdrFileProcessor.CO_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.debug("Found CO Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.CO_DCP, req, pay);
			}
			//new mexico
			else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.NM_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.debug("Found NM Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.NM_DCP, req, pay);
			}
			//utah
			else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.UT_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.debug("Found UT Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.UT_DCP, req, pay);
			}
			//iowa
			else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.IA_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.info("Found IA Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.IA_DCP, req, pay);
			}
			//minnesota
			else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.MN_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.debug("Found MN Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.MN_DCP, req, pay);
			}
			//Washington
			else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.WA_DCP)&&pay.getPaymentMethodCd().equals(PAYMENT_METHOD_CD.ACH.name())){
				logger.debug("Found WA Card Tax Req");
				buildTdrData(RjsTdrFileProcessor.WA_DCP, req, pay);
			}
		}
	
		logger.info(EPWFLogFormatter.formatEndMethod());
	}

	/**
	 * Maps a state code to the DCP whose file it belongs to; "" when none matches.
	 * @param stateCD
	 * @return
	 */
	private static String determineDCP(String stateCD){
			
		// Several states share one DCP file: a code equal to RjsTdrFileProcessor.WY is grouped
		// with CO, and one equal to AZ is grouped with NM.
		if(stateCD.equals(RjsTdrFileProcessor.CO)||stateCD.equals(RjsTdrFileProcessor.WY))
			return RjsTdrFileProcessor.CO_DCP;
		else if(stateCD.equals(RjsTdrFileProcessor.NM)||stateCD.equals(RjsTdrFileProcessor.AZ))
			return RjsTdrFileProcessor.NM_DCP;
		else if(stateCD.equals(RjsTdrFileProcessor.UT)||stateCD.equals(RjsTdrFileProcessor.ID)||stateCD.equals(RjsTdrFileProcessor.MT))
			return RjsTdrFileProcessor.UT_DCP;
		else if(stateCD.equals(RjsTdrFileProcessor.IA)||stateCD.equals(RjsTdrFileProcessor.NE)||stateCD.equals(RjsTdrFileProcessor.SD))
			return RjsTdrFileProcessor.IA_DCP;
		else if(stateCD.equals(RjsTdrFileProcessor.MN)||stateCD.equals(RjsTdrFileProcessor.ND))
			return RjsTdrFileProcessor.MN_DCP;
		else if(stateCD.equals(RjsTdrFileProcessor.WA)||stateCD.equals(RjsTdrFileProcessor.ID)||stateCD.equals(RjsTdrFileProcessor.OR))
			return RjsTdrFileProcessor.WA_DCP;
		else 
			return "";
	}
	
	/**
	 * @param state
	 * @param req
	 * @param pay
	 * @throws ServiceLocatorException 
	 * @throws EPWFDAOException 
	 */
	static void buildTdrData(String state,TaxEvaluationRequest req, Payment pay) throws ServiceLocatorException, EPWFDAOException{
		// Builds one header record per request from request and payment fields plus fixed
		// literals; the detail list is attached only after the loop below.
		TdrFileDtl tdrFile= new TdrFileDtl();
		
		tdrFile.setTaxEvaluationId(req.getTaxEvaluationId());
		tdrFile.setPaymentId(req.getPaymentId());
		tdrFile.setDetailRecordTy("01");
		
		// Account ids longer than 13 characters are cut to their first 13, so a 15-character id
		// keeps characters 0 to 12; shorter or empty ids go through getNotNullString instead.
		if(!MiscUtils.isStringNullOrEmpty(pay.getBillingApplicationAccntId())&&pay.getBillingApplicationAccntId().length()>13)
			tdrFile.setBillingAccountNumber(pay.getBillingApplicationAccntId().substring(0,13));
		else
		tdrFile.setBillingAccountNumber(MiscUtils.getNotNullString(pay.getBillingApplicationAccntId()));
		
		// The payment id and the tax evaluation id are reused, as strings, for the service account
		// and service order numbers.
		tdrFile.setServiceAccountNumber(pay.getPaymentId().toString());
		tdrFile.setServiceOrderNumber(req.getTaxEvaluationId().toString());
		
		tdrFile.setTxCalcnProcdD(pay.getAuditFields().getCreationDate());
		tdrFile.setEntpId("USWC");
		tdrFile.setEntyCd("0000");
		// Chargebacks and refunds get activity code 0332 and every other transaction type gets
		// 0331; the same Chargeback/Refund test drives the minus signs in the detail loop.
		if(pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Chargeback.toString())||pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Refund.toString()))
				tdrFile.setBusActyCd("0332");
				else
				tdrFile.setBusActyCd("0331");
		// A customer type of CON, matched ignoring case, selects TAX_CAT_ID; any other type
		// selects OTH_TAX_CAT_ID.
		if(pay.getCustomerTypeCd().equalsIgnoreCase(CUSTOMER_TYPE.CON.name()))
			tdrFile.setTxCatId(CTSConstants.TAX_CAT_ID);
		else
			tdrFile.setTxCatId(CTSConstants.OTH_TAX_CAT_ID);
		
		tdrFile.setCntryCd("USA");
		tdrFile.setStCd(MiscUtils.getNotNullString(req.getStateCd()));
		tdrFile.setTxArId(MiscUtils.getNotNullString(req.getTarCd()));
		// The count comes from the request's taxRecordCnt, not from the number of jurisdiction
		// taxes turned into details below, so nothing here ties the two together.
		tdrFile.setTxDetCt(req.getTaxRecordCnt().longValue());
		
		//TxDet loop
		
		Set<JurisdictionTax> jTax= req.getJurisdictionTaxes();
		ArrayList<TxDtl> detls = new ArrayList<TxDtl>();
		Iterator<JurisdictionTax> it = jTax.iterator();
		logger.debug("JurisdictionTax size: "+jTax.size());
		
		while(it.hasNext()){
			JurisdictionTax jurTax = it.next();
			// TxDtl is an inner class of TdrFileDtl, so each detail is created through the header
			// instance it will belong to.
			TxDtl det =tdrFile.new TxDtl();
			det.setTxBsValCd(jurTax.getTaxBaseVal());
			// Base, distribution and net amount signs are all minus for chargebacks and refunds
			// and plus otherwise; the amounts themselves are copied as given.
			if(!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Chargeback.toString())&&!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Refund.toString()))
				det.setTxBsAmtSign("+");
			else
				det.setTxBsAmtSign("-");
			det.setTxBsAmt(jurTax.getTaxBaseAmt());
			det.setTxReptFnclAcc("52642100");
			det.setTxDistnCd(MiscUtils.getNotNullString(jurTax.getTaxDistributionCd()));
			if(!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Chargeback.toString())&&!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Refund.toString()))
				det.setTxDistnBsAmtSign("+");
			else
				det.setTxDistnBsAmtSign("-");
			det.setTxDistnBsAmt(jurTax.getTaxBaseDistributionAmt());
			// Unlike the amount signs, the rate sign follows the rate's own value: 0.0 gives plus
			// and -0.5 gives minus.
			if(jurTax.getTaxRate()>=0.0)
				det.setTxRateSign("+");
			else
				det.setTxRateSign("-");
			det.setTxRate(jurTax.getTaxRate());
			if(!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Chargeback.toString())&&!pay.getTransactionTypCd().equals(TRANSACTION_TYPE_CD.Refund.toString()))
				det.setTxBsNetTxAmtSign("+");
			else
				det.setTxBsNetTxAmtSign("-");
			det.setTxBsNetTxAmt(jurTax.getTaxBaseNetAmt());
			det.setTxJrsdtnId(MiscUtils.getNotNullString(jurTax.getTaxJurisdictionId()));
			det.setTxJrsdtnTyp(MiscUtils.getNotNullString(jurTax.getTaxJurisdictionTyp()));
			det.setTxTypId(MiscUtils.getNotNullString(jurTax.getTaxTyp()));
			// Main and sub financial codes are concatenated, so a main code AB and a sub code 12
			// give AB12.
			det.setTxDistnFnclAccCd(MiscUtils.getNotNullString(jurTax.getTaxFinancialMainCd())+MiscUtils.getNotNullString(jurTax.getTaxFinancialSubCd()));
			detls.add(det);
		}
		
		tdrFile.setTxDet(detls);
		
		// The header is appended to the shared list matching the DCP passed in; a value matching
		// none of the six is built but not stored anywhere.
		if(state.equals(RjsTdrFileProcessor.CO_DCP))
			RjsTdrFileProcessor.tdrAchFilesCo.add(tdrFile);
		else if(state.equals(RjsTdrFileProcessor.NM_DCP))
			RjsTdrFileProcessor.tdrAchFilesNm.add(tdrFile);
		else if(state.equals(RjsTdrFileProcessor.MN_DCP))
			RjsTdrFileProcessor.tdrAchFilesMn.add(tdrFile);
		else if(state.equals(RjsTdrFileProcessor.IA_DCP))
			RjsTdrFileProcessor.tdrAchFilesIa.add(tdrFile);
		else if(state.equals(RjsTdrFileProcessor.UT_DCP))
			RjsTdrFileProcessor.tdrAchFilesUt.add(tdrFile);
		else if(state.equals(RjsTdrFileProcessor.WA_DCP))
			RjsTdrFileProcessor.tdrAchFilesWa.add(tdrFile);
		
		
	}
}
