/*
 * Collects card-payment tax evaluations into per-region record lists held as static fields of
 * RjsTdrFileProcessor, then writes each list to its configured file. buildTdrDataLists loads each
 * request's payment, maps its state code to a region key through determineDCP, and passes card
 * payments to buildTdrData. buildTdrData turns one request into a TdrFileDtl with one tax detail
 * per jurisdiction tax and appends it to the matching shared list. buildTdrFiles has to run after
 * the lists are filled: it writes six files in a fixed order and empties each list once its file
 * is built.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.CTSConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.JurisdictionTax;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.model.file.TdrFileDtl;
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

public class TdrCardHelper {
	
	/**
	 * The logger is created for RjsTdrFileProcessor, so this helper's messages appear under that
	 * class's logger name.
	 */
	private static Log logger = LogFactory.getLog(RjsTdrFileProcessor.class);
	
	/**
	 * Call Build File
	 * @param batchTransactionSeqNum 
	 * @return boolean {true / false}
	 * @throws ServiceLocatorException
	 * @throws ControlledActivityException
	 * @throws ProcessException
	 * @throws DataAccessException
	 */
	public static boolean buildTdrFiles(Long batchTransactionSeqNum) throws ServiceLocatorException,
			ControlledActivityException, ProcessException, DataAccessException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		// The flag starts true and each builder result is ANDed in with the non-short-circuit &=,
		// so all six files are still attempted after a failure; results true, false, true, true,
		// true, true give false.
		Boolean isFileGenerated = true;
		String fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "coDestinationLocation");
		String fileName = MiscUtils.getApplicationProperty("TDRCardFile", "coFileName");

		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated = TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesCo, fileLoc, fileName, RjsTdrFileProcessor.CO_DCP, batchTransactionSeqNum);
		// The list is cleared whether or not the build succeeded, so records of a file that failed
		// are not kept for a retry; an exception from buildFile skips this clear and every later
		// file.
		RjsTdrFileProcessor.tdrCardFilesCo.clear();

		fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "nmDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("TDRCardFile", "nmFileName");
		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated &= TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesNm, fileLoc, fileName, RjsTdrFileProcessor.NM_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrCardFilesNm.clear();
		
		fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "utDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("TDRCardFile", "utFileName");
		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated &= TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesUt, fileLoc, fileName, RjsTdrFileProcessor.UT_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrCardFilesUt.clear();
		
		fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "mnDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("TDRCardFile", "mnFileName");
		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated &= TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesMn, fileLoc, fileName, RjsTdrFileProcessor.MN_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrCardFilesMn.clear();
		
		fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "iaDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("TDRCardFile", "iaFileName");
		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated &= TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesIa, fileLoc, fileName, RjsTdrFileProcessor.IA_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrCardFilesIa.clear();

		fileLoc = MiscUtils.getApplicationProperty("TDRCardFile", "waDestinationLocation");
		fileName = MiscUtils.getApplicationProperty("TDRCardFile", "waFileName");
		logger.debug("Building TDRFile for: " + fileLoc + fileName);
		isFileGenerated &= TdrCardFileBuilder.buildFile(RjsTdrFileProcessor.tdrCardFilesWa, fileLoc, fileName, RjsTdrFileProcessor.WA_DCP, batchTransactionSeqNum);
		RjsTdrFileProcessor.tdrCardFilesWa.clear();
		
		logger.info(EPWFLogFormatter.formatEndMethod());
		return isFileGenerated;
	}
	
	/**
	 * Build TdrDataLists 
	 * @param taxEvalList
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	static void buildTdrDataLists(List<TaxEvaluationRequest> taxEvalList)throws ServiceLocatorException, EPWFDAOException{
		logger.info(EPWFLogFormatter.formatStartMethod());
		TaxEvaluationRequest req;
		// Each request is handled on its own, so one bad payment lookup throws out of the whole
		// loop and stops the remaining requests.
		for (int i =0; i < taxEvalList.size(); i++){
			req = taxEvalList.get(i);
			String stateCd = req.getStateCd();
			// The DAO is looked up again for every request through the service locator.
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// pay is dereferenced below without a null check, so this relies on every request's
			// payment being found.
			Payment pay = paymentDao.getCompletePayment(req.getPaymentId());
			//Only card payments with a known state code produce a record
			if ((null != stateCd) && (null != pay.getPaymentMethodCd())){
				// Every branch also requires the CARD payment method, so non-card payments and
				// states that determineDCP maps to the empty string fall through all branches and
				// produce no record; a request whose state equals RjsTdrFileProcessor.WY maps to
				// CO_DCP and lands in the CO list.
				if (determineDCP(stateCd).equals(RjsTdrFileProcessor.CO_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found CO Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.CO_DCP, req, pay);
				} else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.NM_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found NM Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.NM_DCP, req, pay);
				} else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.UT_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found UT Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.UT_DCP, req, pay);
				} else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.IA_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found IA Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.IA_DCP, req, pay);
				} else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.MN_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found MN Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.MN_DCP, req, pay);
				} else if (determineDCP(stateCd).equals(RjsTdrFileProcessor.WA_DCP) && pay.getPaymentMethodCd().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())){
					logger.debug("Found WA Card Tax Req");
					buildTdrData(RjsTdrFileProcessor.WA_DCP, req, pay);
					}
			}	
		}
		logger.info(EPWFLogFormatter.formatEndMethod());

	}
	/**
	 * Determine DCP
	 * @param stateCD
	 * @return String (state constants)
	 */
	private static String determineDCP(String stateCD){
		// Branches are tested in order with exact, case-sensitive equals, so ID, which appears in
		// both the UT and WA groups, always resolves to UT_DCP.
		if(stateCD.equals(RjsTdrFileProcessor.CO) || stateCD.equals(RjsTdrFileProcessor.WY)) {
			return RjsTdrFileProcessor.CO_DCP;
		} else if (stateCD.equals(RjsTdrFileProcessor.NM) || stateCD.equals(RjsTdrFileProcessor.AZ)) {
			return RjsTdrFileProcessor.NM_DCP;
		} else  if (stateCD.equals(RjsTdrFileProcessor.UT) || stateCD.equals(RjsTdrFileProcessor.ID) ||
				stateCD.equals(RjsTdrFileProcessor.MT)) {
			return RjsTdrFileProcessor.UT_DCP;
		} else if (stateCD.equals(RjsTdrFileProcessor.IA) || stateCD.equals(RjsTdrFileProcessor.NE) || stateCD.equals(RjsTdrFileProcessor.SD)){
			return RjsTdrFileProcessor.IA_DCP;
		} else if (stateCD.equals(RjsTdrFileProcessor.MN) || stateCD.equals(RjsTdrFileProcessor.ND)) {
			return RjsTdrFileProcessor.MN_DCP;
		} else if (stateCD.equals(RjsTdrFileProcessor.WA) || stateCD.equals(RjsTdrFileProcessor.ID) || stateCD.equals(RjsTdrFileProcessor.OR)){
			return RjsTdrFileProcessor.WA_DCP;
		} 
		// Unknown codes return an empty string rather than null, so callers can still call equals
		// on the result and simply match no region.
		return "";
	}

	/**
	 * Build Tdr Data
	 * @param state
	 * @param req
	 * @throws ServiceLocatorException
	 * @throws EPWFDAOException
	 */
	static void buildTdrData(String state, TaxEvaluationRequest req, Payment pay) throws ServiceLocatorException, EPWFDAOException {
		TdrFileDtl tdrFile = new TdrFileDtl();
		tdrFile.setTaxEvaluationId(req.getTaxEvaluationId());
		tdrFile.setPaymentId(req.getPaymentId());
		// Every record built here gets detail record type "01".
		tdrFile.setDetailRecordTy("01");
		// Billing account IDs longer than 13 characters are cut to their first 13, so a
		// 15-character ID keeps characters 0 to 12; shorter or empty IDs go through
		// getNotNullString unchanged in length.
		if (!MiscUtils.isStringNullOrEmpty(pay.getBillingApplicationAccntId()) && pay.getBillingApplicationAccntId().length() > 13) {
			tdrFile.setBillingAccountNumber(pay.getBillingApplicationAccntId().substring(0, 13));	
		} else {
			tdrFile.setBillingAccountNumber(MiscUtils.getNotNullString(pay.getBillingApplicationAccntId()));
		}
		// The payment ID fills the service account number and the tax evaluation ID fills the
		// service order number.
		tdrFile.setServiceAccountNumber(pay.getPaymentId().toString());
		tdrFile.setServiceOrderNumber(req.getTaxEvaluationId().toString());
		tdrFile.setTxCalcnProcdD(pay.getAuditFields().getCreationDate());
		tdrFile.setEntpId("USWC");
		tdrFile.setEntyCd("0000");
		//Check for chargeback or refund
		if (pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())){
			tdrFile.setBusActyCd("0332");
		} else {
			tdrFile.setBusActyCd("0331");
		}
		// The customer type comparison ignores case, and every type other than CON gets the other
		// tax category.
		if (pay.getCustomerTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.name())) {
			tdrFile.setTxCatId(CTSConstants.TAX_CAT_ID);			
		} else {
			tdrFile.setTxCatId(CTSConstants.OTH_TAX_CAT_ID);
		}
		tdrFile.setCntryCd("USA");
		tdrFile.setStCd(MiscUtils.getNotNullString(req.getStateCd()));
		tdrFile.setTxArId(MiscUtils.getNotNullString(req.getTarCd()));
		// The detail count comes from the request's own record count, not from the number of
		// details built below.
		tdrFile.setTxDetCt(req.getTaxRecordCnt().longValue());

		Set<JurisdictionTax> jTax = req.getJurisdictionTaxes();
		ArrayList<TdrFileDtl.TxDtl> detls = new ArrayList<TdrFileDtl.TxDtl>();
		// One detail is built for each jurisdiction tax in the set, in the set's iteration order;
		// an empty set leaves an empty detail list.
		Iterator<JurisdictionTax> it = jTax.iterator();
		logger.debug("JurisdictionTax size: " + jTax.size());
		JurisdictionTax jurTax;
		while(it.hasNext()){
			jurTax = it.next();
			// TxDtl is an inner class, so each detail is created through, and tied to, this
			// record's instance.
			TdrFileDtl.TxDtl det = tdrFile.new TxDtl();
			det.setTxBsValCd(jurTax.getTaxBaseVal());
			
			// Amounts are passed through as stored, and the separate sign field carries the
			// direction: minus for chargebacks and refunds, plus otherwise.
			if (pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())){
				det.setTxBsAmtSign("-");
			} else {
				det.setTxBsAmtSign("+");
			}
			
			det.setTxBsAmt(jurTax.getTaxBaseAmt());
			det.setTxReptFnclAcc("52642100");
			det.setTxDistnCd(MiscUtils.getNotNullString(jurTax.getTaxDistributionCd()));
			if (pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())){	
				det.setTxDistnBsAmtSign("-");
			} else {
				det.setTxDistnBsAmtSign("+");
			}
			det.setTxDistnBsAmt(jurTax.getTaxBaseDistributionAmt());
			// Unlike the amount signs, the rate sign follows the rate's own value, so a rate of 0
			// gets "+".
			if (jurTax.getTaxRate() >= 0){
				det.setTxRateSign("+");	
			} else {
				det.setTxRateSign("-");
			}
			det.setTxRate(jurTax.getTaxRate());
			// The net tax amount sign uses the same chargeback-or-refund test as the base and
			// distribution amount signs above.
			if (pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString()) || pay.getTransactionTypCd().equals(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString())){
				det.setTxBsNetTxAmtSign("-");
			} else {
				det.setTxBsNetTxAmtSign("+");
			}
			det.setTxBsNetTxAmt(jurTax.getTaxBaseNetAmt());
			det.setTxJrsdtnId(MiscUtils.getNotNullString(jurTax.getTaxJurisdictionId()));
			det.setTxJrsdtnTyp(MiscUtils.getNotNullString(jurTax.getTaxJurisdictionTyp()));
			det.setTxTypId(MiscUtils.getNotNullString(jurTax.getTaxTyp()));
			// The financial account code is the main code followed directly by the sub code, so
			// main "123" and sub "45" give "12345"; a missing part contributes nothing.
			det.setTxDistnFnclAccCd(MiscUtils.getNotNullString(jurTax.getTaxFinancialMainCd()) + MiscUtils.getNotNullString(jurTax.getTaxFinancialSubCd()));
			detls.add(det);
		}
		tdrFile.setTxDet(detls);
		
		//add record to a state file
		if(state.equals(RjsTdrFileProcessor.CO_DCP)){
			RjsTdrFileProcessor.tdrCardFilesCo.add(tdrFile);	
		} else if(state.equals(RjsTdrFileProcessor.NM_DCP)) {
			RjsTdrFileProcessor.tdrCardFilesNm.add(tdrFile);
		} else if(state.equals(RjsTdrFileProcessor.MN_DCP)){
			RjsTdrFileProcessor.tdrCardFilesMn.add(tdrFile);
		} else if (state.equals(RjsTdrFileProcessor.IA_DCP)){
			RjsTdrFileProcessor.tdrCardFilesIa.add(tdrFile);
		} else if (state.equals(RjsTdrFileProcessor.UT_DCP)){
			RjsTdrFileProcessor.tdrCardFilesUt.add(tdrFile);
		} else if (state.equals(RjsTdrFileProcessor.WA_DCP)){
			RjsTdrFileProcessor.tdrCardFilesWa.add(tdrFile);
		}
	}
}
