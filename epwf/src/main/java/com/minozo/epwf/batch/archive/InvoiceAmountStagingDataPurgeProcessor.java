package com.minozo.epwf.batch.archive;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.constants.EPWFBatchConstants.INVOICE_STAGING_DATA_PURGE_KEYS;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.impl.jdbc.EPWFExecuteUpdateQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * InvoiceAmountStagingDataPurgeProcessor cleans up data from the invc_amt_stg
 * table.
 * <p>
 * 
 * <pre>
 * This batch receives Date from UI to help us purge data from the invc_amt_stg table.
 * If the Date is passed as null, then we use the days, defaulting to 120. i.e delete all data created more than 120 days before today.
 * Main classes involves are InvoiceAmountStagingDataPurgeProcessor
 * 
 * Main methods involved are:
 * processBatch(Map<INVOICE_STAGING_DATA_PURGE_KEYS, String> arguments);
 *  
  * 
 * Below is the batch request xml.
 * 
 * <epwf>
 * <user-id></user-id>
 * <prog-name></prog-name>
 * <email-address></email-address>
 * <request-property>
 * <property name="DataPurgeDate"></property>
 * <property name="DaysToDelete"></property>  
 * </request-property>
 * </epwf>
 * 
 * dataPurgeDate<string>    This option is used only when the user is trying to delete invoice amount staging data of a particular day.
 *                          It specifies the date for which you want to delete invoice amount staging data.
 *                          Format is MM-DD-YYYY. 
 * DaysToDelete <Integer>   This option is used only when you want to delete invoice amount staging data older than the specified number of days
 * 
 *                          There is no starting day calculation. We just delete older than the daysToDelete.
 *                                
 * </pre>
 * 
 * </p>
 * 
 * 
 */

public class InvoiceAmountStagingDataPurgeProcessor extends
		EPWFBatchProcessorBase<INVOICE_STAGING_DATA_PURGE_KEYS> {
	// Log object

	private static Log log = LogFactory
			.getLog(InvoiceAmountStagingDataPurgeProcessor.class);

	/**
	 * default constructor
	 */
	public InvoiceAmountStagingDataPurgeProcessor() {

	}

	/**
	 * @see EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<INVOICE_STAGING_DATA_PURGE_KEYS, ArrayList<String>> getKeyValues() {
		// No predefined value lists are offered for this batch's keys.
		return new HashMap<INVOICE_STAGING_DATA_PURGE_KEYS, ArrayList<String>>();
	}

	/**
	 * @see EPWFBatchProcessorBase#processBatch(Map<KEYS,String>)
	 */
	@Override
	public void processBatch(
			Map<INVOICE_STAGING_DATA_PURGE_KEYS, String> arguments) {

		log.info("(+)processBatch");

		try {
			String purgeDate = arguments
					.get(INVOICE_STAGING_DATA_PURGE_KEYS.DataPurgeDate);
			String daysToDelete = arguments
					.get(INVOICE_STAGING_DATA_PURGE_KEYS.DaysToDelete);
			String sqlQuery = null;

			// A missing or empty day count falls back to 120. It is parsed only when no date is
			// given, so a bad count does not matter when a date is supplied.
			if (MiscUtils.isStringNullOrEmpty(daysToDelete)) {
				daysToDelete = "120";
			}
			log.info("daysToDelete: " + daysToDelete);
			if (MiscUtils.isStringNullOrEmpty(purgeDate)) {
				// No Starting date; only a whole number of days goes into the
				// SQL text
				sqlQuery = "delete from invc_amt_stg where TRUNC(CREATED_DTTM) <  TRUNC(sysdate - "
						+ Long.parseLong(daysToDelete.trim()) + ")";
			} else {
				// The date must be in MM-DD-YYYY form, and quotes are doubled to keep it one SQL
				// literal. Only rows created on exactly that day match. With the 120-day default,
				// a run on any hour of a day removes rows created more than 120 whole days
				// earlier.
				sqlQuery = "delete from invc_amt_stg where TRUNC(CREATED_DTTM) =  TRUNC(to_date('"
						+ purgeDate.replace("'", "''") + "','MM-DD-YYYY'))";

			}
			// This is a single statement with no placeholders, so the inner UpdateQuery binds
			// nothing.
			UpdateQuery deleteQuery = new UpdateQuery(sqlQuery);
			int count = deleteQuery.executeQuery();
			log.info("Number of rows deleted from INVC_AMT_STG is : " + count);

		} catch (Exception e) {
			// Failures are logged as errors and rethrown so the batch run is reported as failed.
			log
					.error("Exception caught in InvoiceAmountStagingDataPurgeProcessor: "
							+ e, e);
			throw new RuntimeException(e);
		}

		log.info("(-)processBatch");
	}

	// **************************************************************************************
	// *** INNER CLASSES
	// **************************************************************************************
	class UpdateQuery extends EPWFExecuteUpdateQuery {
		long id = -1;

		public UpdateQuery(String sql) {
			super(sql);
		}

		public void setId(Long id) {
			this.id = id;
		}

		public void setParams(PreparedStatement ps) throws SQLException {

		}
	}

}
