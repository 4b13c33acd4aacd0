/*
 * Maps a fixed set of table names to stored procedures and, for the table named in a run's
 * arguments, calls that procedure with a day count read from application properties. getKeyValues
 * publishes the table names, processBatch reads the TableName argument, and executeProcedure looks
 * up the procedure for it, opens an MDW connection and runs the call. Any failure while
 * connecting, parsing the day count or running the procedure raises alarm 5140 and is logged
 * rather than thrown, so one table's failure does not stop the caller.
 */
package com.minozo.epwf.batch.archive;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.utils.MiscUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calls one payment data archival stored procedure per table.
 */
public class PaymentDataArchivalProcessor extends EPWFBatchProcessorBase<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS> {

	private static Log log = LogFactory.getLog(PaymentDataArchivalProcessor.class);
	
	/** Maps each table name to the stored procedure that processes it */
	private LinkedHashMap<String, String> tableNames = new LinkedHashMap<String, String>();
	
	/**
	 * Registers the table names and their procedures. The table names are exposed
	 * through getKeyValues(), so the batch is run once per table and each run
	 * calls the procedure mapped to its table.
	 */
	public PaymentDataArchivalProcessor(){
		// The map is a LinkedHashMap, so these sixteen entries keep this insertion order, and that
		// order is the order of the list getKeyValues returns.
		tableNames.put("BATCH_MEMBERSHIP", "EPWF.PROC_BatchMembership_UpdPmtDt");
		tableNames.put("BATCH_PAYMENT_REQUEST", "EPWF.PROC_BatchPmtRqst_UpdPmtDt");
		tableNames.put("ENTITY_ALLOCATION", "EPWF.PROC_EntityAllocation_UpdPmtDt");
		tableNames.put("ERROR_MESSAGE_LOG" ,"EPWF.PROC_ErrorMessageLog_UpdPmtDt");
		tableNames.put("PAYMENT_ACTIVITY" ,"EPWF.PROC_PaymentActivity_UpdPmtDt");
		tableNames.put("PAYMENT_ADDRESS" ,"EPWF.PROC_PaymentAddress_UpdPmtDt");
		tableNames.put("PAYMENT_CONSENT_RECORDING" ,"EPWF.PROC_PmtConsentRec_UpdPmtDt");
		tableNames.put("PAYMENT_SERVICE_MESSAGE" ,"EPWF.PROC_PaymentSvcMsg_UpdPmtDt");
		tableNames.put("SETTLEMENT" ,"EPWF.PROC_Settlement_UpdPmtDt");
		tableNames.put("STAGE_CAPTURE_DETAIL" ,"EPWF.PROC_StageCaptureDet_UpdPmtDt");
		tableNames.put("JURITAX_TAXEVALREQ" ,"EPWF.PROC_Jur_TaxReq_UpdPmtDt");
		tableNames.put("POSTING_STATUS" ,"EPWF.PROC_PostingStatus_UpdPmtDt");
		tableNames.put("STAGE_DESIGNER_ACTIVITY" ,"EPWF.PROC_StageDsgnAct_UpdPmtDt");
		tableNames.put("STAGE_VENDOR_TRANS" ,"EPWF.PROC_StageVndTrans_UpdPmtDt");
		tableNames.put("POST_ALLC" ,"EPWF.PROC_PostingAlloc_UpdPmtDt ");
		tableNames.put("INVC_USAGE" ,"EPWF.PROC_InvcUsage_UpdPmtDt ");
	}
	
	@Override
	public Map<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {

		// Only the TableName key is filled; its list is a fresh copy of the map's keys, so changes
		// to the returned list do not touch tableNames.
		HashMap<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, ArrayList<String>>();
		keyVals.put(EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS.TableName, new ArrayList<String>(tableNames.keySet()));
		return keyVals;
	}
	
	@Override
	public void processBatch(Map<EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS, String> arguments) {
		
		log.info("(+) PaymentDataArchivalProcess");
		
		// A missing argument or a name not registered in the constructor gives a null here, which
		// makes the lookup below return a null procedure name.
		String tableName = arguments.get(EPWFBatchConstants.PAYMENT_DATAARCHIVAL_BATCH_REQUEST_KEYS.TableName);		
		executeProcedure(tableName);
		
		log.info("(-) PaymentDataArchivalProcess");
	}
	

	public void executeProcedure(String tableName){
		log.info("(+) executeProcedure");
		
		Connection conn = null;
		CallableStatement cstmt = null;
		try{
			conn = DatabaseHelper.getMDWConnection();
			
			/*
			 * tableNames.get(tableName) gets PROCEDURE NAME from Key<TableName>
			 */
			String procedureName = tableNames.get(tableName);
			log.info("tableName::"+tableName +" procedure Name::"+procedureName);
			// JDBC call escape syntax with one input parameter, which is bound to the day count on
			// the next line.
			cstmt = conn.prepareCall("{call "+procedureName+"(?)}");
			// Integer.parseInt throws NumberFormatException if the property is absent or not a
			// whole number, and that lands in the catch below, so the procedure is not run.
			cstmt.setInt(1, Integer.parseInt(MiscUtils.getApplicationProperty("PAYMENT_DATAARCHIVAL", "NoOfDaysToProcessed")));
			
			cstmt.executeUpdate();
		}
		catch(Exception ex){
			AlarmLogger.sendMessage("5140");
			log.error("ERROR:\n"+ MiscUtils.printStackTraceToString(ex));
		}
		finally{
			// Runs on success and failure alike, releasing the statement and connection; null is
			// passed because no result set is opened.
			DatabaseHelper.closeConnections(conn, null, cstmt);
		}
		log.info("(-) executeProcedure");
	}
	
}
