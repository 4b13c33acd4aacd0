package com.minozo.epwf.batch.archive;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.constants.EPWFBatchConstants.ACCOUNT_LOOKUP_DATA_PURGE_KEYS;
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
 * AccountLookUpDataPurgeProcessor cleans up account lookup related data from
 * cust_acct_data, cust_acct_misc_data, ent_bal tables.
 * <p>
 * 
 * <pre>
 * This batch receives Date from UI to help us purge data from CUST_ACCT_DATA table as well as other tables related to customer lookup data.
 * If the Date is passed as null, then we use the days, defaulting to 3. i.e delete all account lookup data created more than 3 days before today.
 * Child rows in ENT_BAL and cust_acct_misc_data are deleted before the CUST_ACCT_DATA rows.
 * 
 * Main classes involves are 
 * 
 * AccountLookUpDataPurgeProcessor
 * 
 * Main methods involved are:
 * processBatch(Map < ACCOUNT_LOOKUP_DATA_PURGE_KEYS, String > arguments);
 * buildSqlQueries(String purgeDate, String daysToDelete);
 * executePurgeData(ArrayList < String > sqlQueries)throws SQLException ;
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
 * dataPurgeDate<string>    This option is used only when the user is trying to delete account lookup data of a particular day.
 *                          It specifies the date for which you want to delete account lookup data.
 *                          Format is MM-DD-YYYY. 
 * DaysToDelete <Integer>   This option is used only when you want to delete account lookup data older than the specified number of days
 *                          If this value is not passed, we assume the default value as 3.
 * 
 *                                
 * </pre>
 * 
 * </p>
 * 
 * 
 */
public class AccountLookUpDataPurgeProcessor extends
		EPWFBatchProcessorBase<ACCOUNT_LOOKUP_DATA_PURGE_KEYS> {
	// Log object

	private static Log log = LogFactory
			.getLog(AccountLookUpDataPurgeProcessor.class);

	/**
	 * default constructor
	 */
	public AccountLookUpDataPurgeProcessor() {

	}

	/**
	 * @see EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<ACCOUNT_LOOKUP_DATA_PURGE_KEYS, ArrayList<String>> getKeyValues() {
		// No predefined value lists are offered for this batch's keys.
		return new HashMap<ACCOUNT_LOOKUP_DATA_PURGE_KEYS, ArrayList<String>>();
	}

	/**
	 * @see EPWFBatchProcessorBase#processBatch(Map<KEYS,String>)
	 */
	@Override
	public void processBatch(
			Map<ACCOUNT_LOOKUP_DATA_PURGE_KEYS, String> arguments) {

		log.info("(+)processBatch");
		ArrayList<String> sqlQueries = null;
		try {

			String purgeDate = arguments
					.get(ACCOUNT_LOOKUP_DATA_PURGE_KEYS.DataPurgeDate);
			// DaysToDelete parameter is used only if you want to delete the
			// records before the specified number of days from today.
			// So, we assume the default value as 3, if it is not sent from the
			// UI.
			String daysToDelete = arguments
					.get(ACCOUNT_LOOKUP_DATA_PURGE_KEYS.DaysToDelete);
			// A missing or empty day count falls back to 3, even when a date is given and the
			// count goes unused.
			if (MiscUtils.isStringNullOrEmpty(daysToDelete)) {
				daysToDelete = "3";
			}
			log.info("daysToDelete: " + daysToDelete);
			// Only a whole number of days or a quote-escaped date goes into
			// the SQL text
			if (MiscUtils.isStringNullOrEmpty(purgeDate)) {
				// Parsing and re-rendering the day count lets only a plain whole number reach the
				// SQL text, so " 7 " becomes "7". A non-numeric value throws
				// NumberFormatException, which the catch below logs, and nothing is deleted.
				daysToDelete = String.valueOf(Long.parseLong(daysToDelete.trim()));
			} else {
				// Doubling single quotes keeps the date inside one SQL string literal. The day
				// count is not parsed on this path because buildSqlQueries ignores it when a date
				// is given.
				purgeDate = purgeDate.replace("'", "''");
			}
			sqlQueries = buildSqlQueries(purgeDate, daysToDelete);

			executePurgeData(sqlQueries);

		} catch (Exception e) {
			// Any failure (bad number, bad date, SQL error) is logged here and rethrown so the
			// batch does not report success.
			log
					.error("Exception caught in AccountLookUpDataPurgeProcessor: "
							+ e, e);
			throw new RuntimeException(e);
		}

		log.info("(-)processBatch");

	}

	/**
	 * Builds the query to delete account lookup data.
	 * 
	 * @param purgeDate
	 *            delete only the account lookup data of this day.
	 * @param daysToDelete
	 *            delete account lookup data older than this number of days.
	 * @return ArrayList
	 */
	public ArrayList<String> buildSqlQueries(String purgeDate, String daysToDelete) {

		log.info("(+)buildSqlQueries");

		ArrayList<String> sqlQueries = new ArrayList<String>();
		StringBuffer innerQuery = new StringBuffer();

		// Note TRUNC is used here as we just want to delete the corresponding
		// account lookup data corresponding to date and not date with time.

		if (MiscUtils.isStringNullOrEmpty(purgeDate)) {
			// TRUNC on both sides compares whole days. With daysToDelete 3, a run at any hour on
			// the 10th removes rows created on the 6th or earlier and keeps rows from the 7th.
			innerQuery
					.append("(select CUST_ACCT_DATA_ID from CUST_ACCT_DATA where TRUNC(CREATED_DTTM) <  TRUNC(SYSDATE - "
							+ daysToDelete + "))");

			// Order matters. ENT_BAL and cust_acct_misc_data are cleared while the parent
			// CUST_ACCT_DATA rows still exist, because each child delete finds its ids through the
			// subquery on CUST_ACCT_DATA. Once the parents are gone, that subquery matches
			// nothing.
			sqlQueries.add("DELETE FROM ENT_BAL WHERE CUST_ACCT_DATA_ID IN "
					+ innerQuery.toString());
			sqlQueries
					.add("DELETE FROM cust_acct_misc_data WHERE CUST_ACCT_DATA_ID IN "
							+ innerQuery.toString());
			sqlQueries
					.add("DELETE FROM CUST_ACCT_DATA where TRUNC(CREATED_DTTM) <  TRUNC(SYSDATE - "
							+ daysToDelete + ")");
		} else {
			// purgeDate must be in MM-DD-YYYY form for to_date. Only rows created on exactly that
			// calendar day match.
			innerQuery
					.append("(select CUST_ACCT_DATA_ID from CUST_ACCT_DATA where TRUNC(CREATED_DTTM) = TRUNC(to_date('"
							+ purgeDate + "','MM-DD-YYYY')))");

			sqlQueries.add("DELETE FROM ENT_BAL WHERE CUST_ACCT_DATA_ID IN "
					+ innerQuery.toString());
			sqlQueries
					.add("DELETE FROM cust_acct_misc_data WHERE CUST_ACCT_DATA_ID IN "
							+ innerQuery.toString());
			sqlQueries
					.add("DELETE FROM CUST_ACCT_DATA where TRUNC(CREATED_DTTM) = TRUNC(to_date('"
							+ purgeDate + "','MM-DD-YYYY'))");

		}

		for (int i = 0; i < sqlQueries.size(); i++) {

			log.info("Query " + i + ": " + sqlQueries.get(i));

		}

		log.info("(-)buildSqlQueries");
		return sqlQueries;
	}

	/**
	 * executePurgeData will build the delete statement and delete the account
	 * lookup from relavent account lookup tables
	 * 
	 * @param sqlQueries
	 * @throws SQLException
	 */
	public void executePurgeData(ArrayList<String> sqlQueries)
			throws SQLException {
		log.info("(+)executePurgeData");

		ArrayList<UpdateQuery> deleteQueries = new ArrayList<UpdateQuery>();
		// One running total per statement, with the same index as in sqlQueries.
		int[] countByQuery = new int[sqlQueries.size()];

		for (int i = 0; i < sqlQueries.size(); i++) {
			UpdateQuery query = new UpdateQuery(sqlQueries.get(i));
			deleteQueries.add(query);
		}

		log.info("no of deleteQueries: " + deleteQueries.size());
		log
				.info("Deleting from ent_bal, cust_acct_misc_data and cust_acct_data tables ");

		// Statements run strictly in list order. An exception stops the loop, so later statements,
		// including the CUST_ACCT_DATA delete, do not run.
		for (int j = 0; j < deleteQueries.size(); j++) {
			log.info("Executing " + sqlQueries.get(j));
			UpdateQuery query = deleteQueries.get(j);
			int count = query.executeQuery();
			countByQuery[j] += count;
			log.info("Execution completed for " + sqlQueries.get(j));
		}

		for (int j = 0; j < sqlQueries.size(); j++) {
			log.info("Summary Total rows " + countByQuery[j]
					+ " deleted for SQL: " + sqlQueries.get(j));
		}

		log.info("(-)executePurgeData");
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
