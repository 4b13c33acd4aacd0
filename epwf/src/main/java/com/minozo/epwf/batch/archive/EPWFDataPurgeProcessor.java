/*
 * Purges old payments and every row tied to them. processBatch parses the status list, age in days
 * and row cap, finds the lowest payment id, and selects up to that many eligible payment ids. It
 * then reads delete statements from a classpath file and runs each one once per id, binding the id
 * as the first parameter. getKeyValues supplies the allowed choices for each request key. Any
 * failure is logged and raises an alarm instead of propagating.
 */
package com.minozo.epwf.batch.archive;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.services.dao.impl.jdbc.EPWFExecuteQuery;
import com.minozo.epwf.services.dao.impl.jdbc.EPWFExecuteUpdateQuery;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.dao.jdbc.MDWExecuteQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EPWFDataPurgeProcessor delete all relevant records on the same payment ids
 * 
 * <p>
 * This batch receives PaymentStatus, PaymentExpireDays, NumOfRowsPerBatch from
 * UI. It deletes all relevant records which belongs to the same payment_id
 * using the delete statements read from Payments.txt.
 * 
 * Main methods involved are - processBatch(Map<EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS,
 * String> arguments); - private ArrayList<Long> getPaymentIds(String
 * paymentStatus, Long expirationAgeInDays, Long maxNumOfRows, long minPayId); -
 * private void executeDelete(ArrayList<String> deleteStatementList,
 * ArrayList<Long> paymentIds); - private ArrayList<String> readSql(String
 * filename);
 * 
 * For problem reporting and trouble shooting, use Log info which contains
 * arguments PaymentStatus,PaymentExpirationDays,NumOfRowsPerBatch, the
 * eligible payment ids, the total deleted rows and the deleted rows per SQL.
 * 
 * There are three parameters :Payment Status, Payment Expiration Days and
 * NumOfRowsPerBatch
 * 
 * </p>
 * 
 */
public class EPWFDataPurgeProcessor extends
		EPWFBatchProcessorBase<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS> {

	/**
	 * Classpath resource holding the delete statements, separated by lines equal to SQL_DELIMITER.
	 */
	private static final String PAYMENTS_SQL_FILE_NAME = "Payments.txt";
	/**
	 * A line must equal this text exactly to end a statement; it is compared to the whole line,
	 * not searched for inside it.
	 */
	private static final String SQL_DELIMITER = "@@@@@";
	// Log object
	private static Log logger = LogFactory.getLog(EPWFDataPurgeProcessor.class);

	/**
	 * @see EPWFBatchProcessorBase#processBatch(Map<KEYS,String>)
	 */
	@Override
	public void processBatch(
			Map<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, String> arguments) {
		// Every exception below, including a NumberFormatException from a missing or non-numeric
		// day or row argument, lands in the single catch, so the method itself never throws.
		try {
			logger
					.info(EPWFBatchLogFormatter
							.formatBatchProcessStart(
									EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc
											.toString(),
									EPWFDataPurgeProcessor.class
											.getSimpleName())
							+ " PaymentStatus: "
							+ arguments
									.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentStatus)
							+ " PaymentExpirationDays: "
							+ arguments
									.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentExpirationDays)
							+ " NumOfRowsPerBatch: "
							+ arguments
									.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch));
			String paymentStatus = arguments
					.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentStatus);
			// A payment qualifies only when round(sysdate - payment_process_dt) is greater than
			// this value; with 180, a payment processed 181 days ago qualifies and one processed
			// 180 days ago does not.
			Long expirationAgeInDays = Long
					.parseLong(arguments
							.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentExpirationDays));
			// Caps how many payment ids one run selects, through the rownum bound in
			// getPaymentIds.
			Long maxNumOfRows = Long
					.parseLong(arguments
							.get(EPWFBatchConstants.EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch));
			// This can be null when the min query fails; it is then unboxed into the long
			// parameter of getPaymentIds.
			Long miPayId = getMinPaymentId();
			ArrayList<Long> paymentIdsToBePurge = getPaymentIds(paymentStatus,
					expirationAgeInDays, maxNumOfRows, miPayId);
			// The SQL file is read only when there is at least one id, so an empty run never
			// touches it.
			if (paymentIdsToBePurge == null
					|| paymentIdsToBePurge.size() == 0) {
				logger
						.info(EPWFBatchLogFormatter
								.formatEndMethod("processBatch(Map<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, String> arguments)")
								+ " Nothing to purge, exit...");
				return;
			}
			ArrayList<String> deletePaymentSql = readSql(PAYMENTS_SQL_FILE_NAME);
			executeDelete(deletePaymentSql, paymentIdsToBePurge);
		} catch (Exception e) {
			// The error is logged and alarm code 5101 is sent; control then continues to the
			// end-of-batch log line.
			logger
					.error(
							EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc
									.toString()
									+ ": Exception caught while EPWFDataPurgeProcessor.processBatch(), Alarm.",
							e);
			AlarmLogger.sendMessage("5101");
		}

		logger
				.info(EPWFBatchLogFormatter
						.formatBatchProcessEnd(
								EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc
										.toString(),
								EPWFDataPurgeProcessor.class.getSimpleName()));

	}

	/**
	 * @see EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		// Builds the choice list the request keys allow, one list per key.
		Map<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, ArrayList<String>> keyVals = new HashMap<EPWF_DATA_PURGE_BATCH_REQUEST_KEYS, ArrayList<String>>();
		ArrayList<String> paymentStatusArrayList = new ArrayList<String>();
		ArrayList<String> timePeriodArrayList = new ArrayList<String>();
		ArrayList<String> maxPaymentsArrayList = new ArrayList<String>();
		paymentStatusArrayList = getPaymentStatuses();
		keyVals.put(
				EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentStatus,
				paymentStatusArrayList);
		// Gives 375 day choices, from 180 up to and including 554.
		for (int i = 180; i < 555; i++) {
			timePeriodArrayList.add(String.valueOf(i));
		}
		keyVals.put(
				EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.PaymentExpirationDays,
				timePeriodArrayList);
		// Gives 99 row-cap choices: 100, 150, and so on up to 5000.
		for (int i = 100; i < 5050; i = i + 50) {
			maxPaymentsArrayList.add(String.valueOf(i));
		}
		keyVals.put(
				EPWF_DATA_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch,
				maxPaymentsArrayList);
		return keyVals;
	}

	/**
	 * Constructor.
	 */
	public EPWFDataPurgeProcessor() {

	}

	/**
	 * Get the paymentStatuses from the EPWF_PURGE_STATUS properties.
	 * 
	 * @return ArrayList
	 */
	private ArrayList<String> getPaymentStatuses() {
		logger.info("(+) getPaymentStatusNames() ");
		ArrayList<String> paymentStatusArrayList = new ArrayList<String>();
		try {
			// Any failure while loading or splitting the property is caught below, so callers get
			// whatever statuses were added so far, possibly none.
			Properties props = PropertyManagerImpl.getInstance().getProperties(
					"EPWF_PURGE_STATUS");
			// A value such as "A,B" yields the choices "A" and "B"; whitespace around commas is
			// kept as part of each status.
			String[] paymentStatuses = props.get("PAYMENT_STATUS").toString()
					.split("\\,");
			for (int i = 0; i < paymentStatuses.length; i++) {
				paymentStatusArrayList.add(paymentStatuses[i]);
			}
		} catch (Exception e) {
			logger
					.error(
							"Error in EPWFDataPurgeProcessor in getPaymentStatuses()..", e);
		}

		logger.info("(-) getWorkNames() ");
		return paymentStatusArrayList;
	}

	/**
	 * Reads the smallest Payment_Id, or returns null if the query throws SQLException.
	 */
	private Long getMinPaymentId() {
		String minPidSql = "select min(Payment_Id) FROM Payment";
		final Map<String, Long> tempLong = new HashMap<String, Long>();

		MDWExecuteQuery query = new MDWExecuteQuery(minPidSql) {
			public void setParams(PreparedStatement ps) throws SQLException {
			}

			public void eachRow(ResultSet rs) throws SQLException {
				// The map lets the anonymous row callback hand its value back, since a local
				// variable it captures cannot be reassigned.
				tempLong.put("minPid", rs.getLong(1));
			}
		};

		try {
			query.executeQuery();
		} catch (SQLException ex) {
			logger.error(ex.getMessage(), ex);
			return null;
		}
		return tempLong.get("minPid");
	}

	/**
	 * Reads the contents of the file and puts them in the sql statements
	 * 
	 * @param filename
	 * @return
	 */
	private ArrayList<String> readSql(String filename) throws IOException {
		ArrayList<String> sqlStatements = new ArrayList<String>();
		InputStream stream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bsr = null;
		try {
			// The file is looked up through the class loader, so it must be on the classpath.
			stream = getClass().getClassLoader().getResourceAsStream(filename);
			inputStreamReader = new InputStreamReader(stream);
			bsr = new BufferedReader(inputStreamReader);
			String line = "";
			StringBuffer sb = new StringBuffer();
			String statement = null;
			// Lines are appended with no separator between them, so each statement line needs its
			// own trailing or leading space where tokens meet.
			while (line != null) {
				line = bsr.readLine();
				// Only text followed by a delimiter line becomes a statement; anything after the
				// last delimiter is discarded when the loop ends.
				if (SQL_DELIMITER.equals(line)) {
					statement = sb.toString();
					sqlStatements.add(statement);
					sb = new StringBuffer();
				} else {
					sb.append(line);
				}
			}
			// The finally block closes the reader, then its wrapped reader and stream, on both the
			// normal and the error path.
			return sqlStatements;
		} catch (IOException ioException) {
			logger.error(
					"Exception occured while reading data from the file",
					ioException);
			throw ioException;
		} finally {
			if (bsr != null) {
				bsr.close();
			}
			if (inputStreamReader != null) {
				inputStreamReader.close();
			}
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Reads the payment ids to be purged from database, then constructs a list
	 * of the payments ids to be purged
	 * 
	 * @param paymentStatus
	 * @param expirationAgeInDays
	 * @param maxNumOfRows
	 * @param minPayId
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<Long> getPaymentIds(String paymentStatus,
			Long expirationAgeInDays, Long maxNumOfRows, final long minPayId)
			throws SQLException {
		final ArrayList<Long> paymentIds = new ArrayList<Long>();
		// The status list is inlined as quoted literals, while the minimum id, the age in days and
		// the row cap are bound as parameters 1 to 3 in setParams.
		String getPaymentSql = "select Payment_Id from Payment Where Payment_Status_Cd in ("
				+ getDelimtedContent(paymentStatus)
				+ ") "
				+ "and payment_id >= ?"				
				+ "and round(sysdate - payment_process_dt) >? and rownum<=?";

		EPWFExecuteQuery query = new EPWFExecuteQuery(getPaymentSql) {
			public void setParams(PreparedStatement ps) throws SQLException {
				ps.setLong(1, minPayId);				
				ps.setLong(2, expirationAgeInDays);
				ps.setLong(3, maxNumOfRows);

			}

			public void eachRow(ResultSet rs) throws SQLException {
				// Ids are collected in the order the database returns them.
				paymentIds.add(rs.getLong(1));
			}
		};
		query.executeQuery();
		return paymentIds;
	}

	/**
	 * This method is used for generating the quoted string for the value
	 * 
	 * @param arg
	 */
	public String getDelimtedContent(String arg) {
		// Example: "OPEN,DONE" becomes 'OPEN','DONE'; an empty argument becomes a single empty
		// literal ''.
		String[] sessionStatusArray = arg.split(",");
		String consrtuctedParam = new String();

		for (int i = 0; i < sessionStatusArray.length; i++) {
			// Quotes inside a value are doubled so it stays one SQL literal
			consrtuctedParam = consrtuctedParam.concat("'"
					+ sessionStatusArray[i].replace("'", "''") + "',");
		}

		// Drops the trailing comma added after the last value.
		consrtuctedParam = consrtuctedParam.substring(0, consrtuctedParam
				.length() - 1);
		logger.info("consrtuctedParam :: " + consrtuctedParam);

		return consrtuctedParam;

	}

	/**
	 * This method does the actual delete
	 * 
	 * @param deleteStatementList
	 * @param paymentIds
	 * @throws SQLException
	 */
	private void executeDelete(ArrayList<String> deleteStatementList,
			ArrayList<Long> paymentIds) throws SQLException {
		logger.info(EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc.toString()
				+ ": Summary Total Eligible PaymentIds size: "
				+ paymentIds.size() + "\n" + "[" + paymentIds + "]");
		// One query object per statement is created up front and reused for every payment id, only
		// its bound id changing.
		ArrayList<UpdateQuery> deleteQueries = new ArrayList<UpdateQuery>();
		int[] countByQuery = new int[deleteStatementList.size()];
		Long id = null;
		for (int i = 0; i < deleteStatementList.size(); i++) {
			UpdateQuery query = new UpdateQuery(deleteStatementList.get(i));
			deleteQueries.add(query);
		}

		int deletedRows = 0;
		// For each id, the statements run in file order; 3 ids and 4 statements give 12
		// executions.
		for (int i = 0; i < paymentIds.size(); i++) {
			id = paymentIds.get(i);
			for (int j = 0; j < deleteQueries.size(); j++) {
				UpdateQuery query = deleteQueries.get(j);
				query.setId(id);
				if (logger.isDebugEnabled()) {
					logger.debug("Executing " + deleteStatementList.get(j));
				}
				// The returned update count feeds both the grand total and the per-statement total
				// at index j.
				int count = query.executeQuery();
				deletedRows = deletedRows + count;
				countByQuery[j] = countByQuery[j] + count;
			}
		}

		logger.info(EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc.toString()
				+ ": Summary Total rows deleted from multiple tables: "
				+ deletedRows);
		// Prints each statement's accumulated count across all ids, in file order.
		for (int j = 0; j < deleteStatementList.size(); j++) {
			logger.info(EPWFProcessDef.BatchProcesses.EPWFDataPurgeProc
					.toString()
					+ ": Summary Total rows "
					+ countByQuery[j]
					+ " deletes for SQL: " + deleteStatementList.get(j));
		}
	}

	// **************************************************************************************
	// *** INNER CLASSES
	// **************************************************************************************
	class UpdateQuery extends EPWFExecuteUpdateQuery {
		/**
		 * Stays -1 until setId is called; executeDelete sets it before each run.
		 */
		long id = -1;

		public UpdateQuery(String sql) {
			super(sql);
		}

		public void setId(Long id) {
			this.id = id;
		}

		/**
		 * Each delete statement in the file must take the payment id as its first parameter; no
		 * other parameter is set.
		 */
		public void setParams(PreparedStatement ps) throws SQLException {
			ps.setLong(1, id);
		}
	}

}
