/*
 * Finds the tax evaluations in Pending status, builds RJS and TDR file data for them in four kinds
 * (RJS card, RJS ACH, TDR card, TDR ACH), and writes those files under one batch sequence number.
 * It then reloads each evaluation and merges it back as Sent with fresh audit fields. The only
 * state shared with the helper classes is the set of public static per-state lists declared below.
 * For each kind, the data-build call comes before its file-build call, and the size logs sit
 * between the two. Every path ends with clearData emptying all 24 lists.
 */
package com.minozo.epwf.batch.rjstdr;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.TaxEvaluationRequest;
import com.minozo.epwf.model.file.RjforCardPmtsFileDtl;
import com.minozo.epwf.model.file.TdrFileDtl;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.TaxEvaluationDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the RJS and TDR file build for every tax evaluation in Pending status, then marks those
 * evaluations Sent. Failures are logged and alarmed, never rethrown.
 */
public class RjsTdrFileProcessor extends EPWFBatchProcessorBase<String> {
	/**
	 * One logger is shared by all instances, keyed to this class.
	 */
	private static Log logger = LogFactory
	.getLog(RjsTdrFileProcessor.class);
	
	/**
	 * Public, static and not final, so any class can reassign these codes at run time.
	 */
	public static String CO = "CO";
	public static String WY = "WY";
	public static String NM = "NM";
	public static String AZ = "AZ";
	public static String UT = "UT";
	public static String ID = "ID";
	public static String MT = "MT";
	public static String MN = "MN";
	public static String ND = "ND";
	public static String IA = "IA";
	public static String NE = "NE";
	public static String SD = "SD";
	public static String WA = "WA";
	public static String IDP = "IDP";
	public static String OR = "OR";
	
	/**
	 * Each _DCP value holds the same string as its plain code, for the same six states that the
	 * list families below are split by.
	 */
	public static String CO_DCP = "CO";
	public static String NM_DCP = "NM";
	public static String MN_DCP = "MN";
	public static String IA_DCP = "IA";
	public static String UT_DCP = "UT";
	public static String WA_DCP = "WA";
	
	/**
	 * Each file type is "RjsCard" followed by one of the six _DCP state codes, for example
	 * "RjsCardCO".
	 */
	public static String RJS_CARD_CO_FILE_TYPE = "RjsCardCO";
	public static String RJS_CARD_NM_FILE_TYPE = "RjsCardNM";
	public static String RJS_CARD_MN_FILE_TYPE = "RjsCardMN";
	public static String RJS_CARD_IA_FILE_TYPE = "RjsCardIA";
	public static String RJS_CARD_UT_FILE_TYPE = "RjsCardUT";
	public static String RJS_CARD_WA_FILE_TYPE = "RjsCardWA";
	
	/**
	 * These static lists are shared by every instance, so runs must not overlap. This class only
	 * logs their sizes and clears them.
	 */
	public static List<RjforCardPmtsFileDtl> rjCardFilesCo = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjCardFilesNm = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjCardFilesMn = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjCardFilesIa = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjCardFilesUt = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjCardFilesWa = 
		new ArrayList<RjforCardPmtsFileDtl>();
	
	/**
	 * The ACH lists for RJS reuse the card element type RjforCardPmtsFileDtl, while the TDR lists
	 * below use TdrFileDtl for both card and ACH.
	 */
	public static List<RjforCardPmtsFileDtl> rjAchFilesCo = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjAchFilesNm = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjAchFilesMn = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjAchFilesIa = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjAchFilesUt = 
		new ArrayList<RjforCardPmtsFileDtl>();
	public static List<RjforCardPmtsFileDtl> rjAchFilesWa = 
		new ArrayList<RjforCardPmtsFileDtl>();
	
	public static List<TdrFileDtl> tdrCardFilesCo = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrCardFilesNm = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrCardFilesMn = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrCardFilesIa = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrCardFilesUt = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrCardFilesWa = new ArrayList<TdrFileDtl>();
	
	public static List<TdrFileDtl> tdrAchFilesCo = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrAchFilesNm = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrAchFilesMn = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrAchFilesIa = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrAchFilesUt = new ArrayList<TdrFileDtl>();
	public static List<TdrFileDtl> tdrAchFilesWa = new ArrayList<TdrFileDtl>();

	/**
	 * Always returns null, so any caller must handle a null map.
	 */
	public Map<String, ArrayList<String>> getKeyValues() {
		return null;
	}
	
	/**
	 * Logs the start, does the work inside one try, and logs the end. Because no catch rethrows,
	 * the method returns normally even when an alarm has been raised.
	 */
	public void processBatch(Map<String,String> arguments) {
		
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.RjsTdrFileProc.toString(),
				"RjsTdrFileProcessor.class"));
		
		try {
			// The DAO is looked up by its fully qualified name string. If the lookup fails,
			// ServiceLocatorException is thrown and the method raises alarm 9000.
			TaxEvaluationDao taxDao = (TaxEvaluationDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.TaxEvaluationDao");
			// The status is passed as the enum constant's name, so this query and the Sent update
			// below use the same code set.
			List <TaxEvaluationRequest> taxEvalList = taxDao.getTaxEvaluationsForStatus(
					EPWFReferenceDataConstants.TAX_EVALUATION_STATUS_CD.Pending.toString());
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance()
				.getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// The sequence number is taken before the pending check. Every run uses one, even when
			// nothing is pending.
			Long batchTransactionSeqNum = batchTransactionDao.generateBatchTransactionSeqNumber(
					EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.TDR_RJS.toString());
			
			// A null result and an empty result both take the else branch.
			if (taxEvalList != null && taxEvalList.size() > 0) {
				logger.info("Tax Eval Records in Pending Status are : " + taxEvalList.size());
				// Each data-build call is passed the whole pending list. Its matching file-build
				// call gets only the sequence number, so the file build sees whatever the data
				// build left in the static lists.
				RjsCardHelper.buildRjforCardPmtsFileData (taxEvalList);
				
				logger.debug("rjCardFilesCo.size(): " + rjCardFilesCo.size());
				logger.debug("rjCardFilesNm.size(): " + rjCardFilesNm.size());
				logger.debug("rjCardFilesMn.size(): " + rjCardFilesMn.size());
				logger.debug("rjCardFilesIa.size(): " + rjCardFilesIa.size());
				logger.debug("rjCardFilesUt.size(): " + rjCardFilesUt.size());
				logger.debug("rjCardFilesWa.size(): " + rjCardFilesWa.size());
				
				// All four file builds receive the same batchTransactionSeqNum, which ties the RJS
				// and TDR files of one run together.
				RjsCardHelper.buildRjsCardFiles(batchTransactionSeqNum);
				
				// The RJS ACH pair runs after the card pair has written its files, in the same
				// order as the size logs.
				RjsAchHelper.buildRjsAchFileData(taxEvalList);
				
				logger.debug("rjAchFilesCo.size(): " + rjAchFilesCo.size());
				logger.debug("rjAchFilesNm.size(): " + rjAchFilesNm.size());
				logger.debug("rjAchFilesMn.size(): " + rjAchFilesMn.size());
				logger.debug("rjAchFilesIa.size(): " + rjAchFilesIa.size());
				logger.debug("rjAchFilesUt.size(): " + rjAchFilesUt.size());
				logger.debug("rjAchFilesWa.size(): " + rjAchFilesWa.size());
				
				RjsAchHelper.buildRjsAchFiles(batchTransactionSeqNum);
				
				// TdrCardHelper and TdrAchHelper both expose buildTdrDataLists and buildTdrFiles,
				// and they fill the card and ACH TDR lists in turn.
				TdrCardHelper.buildTdrDataLists(taxEvalList);
				
				logger.debug("TDRCardFilesCo.size(): " + tdrCardFilesCo.size());
				logger.debug("TDRCardFilesNm.size(): " + tdrCardFilesNm.size());
				logger.debug("TDRCardFilesMn.size(): " + tdrCardFilesMn.size());
				logger.debug("TDRCardFilesIa.size(): " + tdrCardFilesIa.size());
				logger.debug("TDRCardFilesUt.size(): " + tdrCardFilesUt.size());
				logger.debug("TDRCardFilesWa.size(): " + tdrCardFilesWa.size());
				
				TdrCardHelper.buildTdrFiles(batchTransactionSeqNum);
				
				TdrAchHelper.buildTdrDataLists(taxEvalList);
				
				logger.debug("TDRAchFilesCo.size(): " + tdrAchFilesCo.size());
				logger.debug("TDRAchFilesNm.size(): " + tdrAchFilesNm.size());
				logger.debug("TDRAchFilesMn.size(): " + tdrAchFilesMn.size());
				logger.debug("TDRAchFilesIa.size(): " + tdrAchFilesIa.size());
				logger.debug("TDRAchFilesUt.size(): " + tdrAchFilesUt.size());
				logger.debug("TDRAchFilesWa.size(): " + tdrAchFilesWa.size());
				
				TdrAchHelper.buildTdrFiles(batchTransactionSeqNum);
				
				// Statuses change only after all four build steps return. If any step throws, the
				// catch skips this loop and every evaluation stays Pending for the next run.
				Iterator<TaxEvaluationRequest> it = taxEvalList.iterator();
				
				// The loop goes over the list fetched at the start. Evaluations that became
				// Pending during the file builds are not included and are left for a later run.
				while (it.hasNext()){
					
					// Each record is reloaded by id, and the reloaded copy is what gets merged. If
					// findById returns null, the setter throws, and the general catch raises its
					// alarm.
					Long id = it.next().getTaxEvaluationId();
					TaxEvaluationRequest ter = taxDao.findById(id);
					// Sent is written on the reloaded entity, so any fields changed in the
					// database since the first query are kept in the merge.
					ter.setTaxEvaluationStatusCd(EPWFReferenceDataConstants.TAX_EVALUATION_STATUS_CD.Sent.toString());
					AuditingFields auditFields = ter.getAuditFields();
					// The updater is the fixed value "EPWF_APP" for every record this job touches.
					auditFields.setLastUpdatedBy("EPWF_APP");
					// The timestamp is taken per record, so records in one run can differ
					// slightly.
					auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
					ter.setAuditFields(auditFields);
					// Each record is merged on its own. If a merge throws partway, this method
					// makes no attempt to revert records already merged, and the Exception catch
					// raises alarm 5040.
					taxDao.mergeEntity(ter);
				}
					
					
			} else {
				
				logger.info("There are no records in Pending status. Exiting job.");
				// File builds still run on an empty day, using the lists as left by the last
				// clearData.
				RjsCardHelper.buildRjsCardFiles(batchTransactionSeqNum);
				RjsAchHelper.buildRjsAchFiles(batchTransactionSeqNum);
				TdrCardHelper.buildTdrFiles(batchTransactionSeqNum);
				TdrAchHelper.buildTdrFiles(batchTransactionSeqNum);
				// Lists are cleared here and again after the end log. The second call finds the
				// lists empty and does nothing.
				clearData();
				
			}
			
			
			
		} catch (ServiceLocatorException e) {

			// Each failure kind raises its own alarm code. All of them clear the lists and let
			// processBatch return normally.
			logger.error("Service Locator Exception" + e);
			AlarmLogger.sendMessage("9000");
			clearData();
		} catch (EPWFDAOException e) {

			// Raised when a DAO call fails: the query, the sequence number, findById or
			// mergeEntity.
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
			AlarmLogger.sendMessage("9001");
			clearData();
		} catch (Exception e) {
			
			logger.error("Exception occured" + e);
			// Anything that is not a locator or DAO failure ends up here, including a
			// NullPointerException from a missing reloaded record or any runtime exception from
			// the helpers.
			AlarmLogger.sendMessage("5040");
			clearData();
		}
		
		// The end log is written whether the run succeeded or an alarm was raised.
		logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.RjsTdrFileProc.toString(),
				"RjsTdrFileProcessor.class"));
		
		// Clearing runs on every path, so the next run starts with empty lists.
		clearData();
	}
	
	/**
	 * Empties all 24 lists in place rather than replacing them, so other code holding a reference
	 * to one of these lists sees it become empty.
	 */
	private void clearData() {
		rjCardFilesCo.clear();
		rjCardFilesNm.clear();
		rjCardFilesMn.clear();
		rjCardFilesIa.clear();
		rjCardFilesUt.clear();
		rjCardFilesWa.clear();
		
		rjAchFilesCo.clear();
		rjAchFilesNm.clear();
		rjAchFilesMn.clear();
		rjAchFilesIa.clear();
		rjAchFilesUt.clear();
		rjAchFilesWa.clear();
		
		tdrCardFilesCo.clear();
		tdrCardFilesNm.clear();
		tdrCardFilesMn.clear();
		tdrCardFilesIa.clear();
		tdrCardFilesUt.clear();
		tdrCardFilesWa.clear();
		
		tdrAchFilesCo.clear();
		tdrAchFilesNm.clear();
		tdrAchFilesMn.clear();
		tdrAchFilesIa.clear();
		tdrAchFilesUt.clear();
		tdrAchFilesWa.clear();
	}

}
