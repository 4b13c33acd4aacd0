package com.minozo.epwf.common;

import com.minozo.epwf.common.utils.MiscUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for looking up a connection through JNDI, releasing JDBC resources, and running
 * statements that return a row count.
 */
public class DatabaseHelper {	
	
	private static Log logger = LogFactory.getLog(DatabaseHelper.class);
	
	public static final String MDW_DATA_SOURCE = "MDWDataSource";
	
	/**
	 * Helper method for obtaining a connection.
	 * The connection is expected to be immediately
	 * closed within the same method after use by the caller
	 * 
	 * @return
	 */
	public static Connection getMDWConnection() throws Exception {
		return getMDWConnection(MDW_DATA_SOURCE);
	}

	public static Connection getMDWConnection(String dataSrc) throws Exception {

		Connection conn = null;
		InitialContext ic = new InitialContext();
		// default to mdw datasource
		String dataSrcString = MDW_DATA_SOURCE;  
		// A null or empty name falls back to MDWDataSource, so callers may pass either to get the
		// default.
		if (!MiscUtils.getNotNullString(dataSrc).equals("")){
			dataSrcString = dataSrc; 
		}
		DataSource ds;
		try {
			ds = (DataSource) ic.lookup(dataSrcString);
		} finally {
			ic.close();
		}
		// Each call hands out a new connection that the caller owns and must close, for example
		// through closeConnections.
		conn = ds.getConnection();
		return conn;
	}
	
	/**
	 * Closes a result set, statement and connection after performing null checks; 
	 * the closures are repeated in a finally block so that a failure in one 
	 * closure is retried
	 * @param conn
	 * @param result
	 * @param stmt
	 */
	public static void closeConnections(Connection conn, ResultSet result, 
			Statement stmt) {
		try {
			// Closes in the order result set, statement, connection, and skips any null argument,
			// so callers pass null for resources they never opened.
			if (result != null) {
				result.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			// Close failures are logged and not rethrown, so an exception already in flight in the
			// caller is not replaced.
			logger.error("Error closing database connection",e);
		} finally {
			try {
				if (result != null) {
					result.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.error("Error closing database connection in the finally",e);
			} finally {
				result = null;
				stmt = null;
				conn = null;
			}
		}
	}	

	/**
	 * For any query that does not return results (void)
	 * @param sql
	 * @param tableName
	 * @return number of rows affected
	 * @throws Exception 
	 */
	public static int runQuery (String sql, String tableName) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		int numOfRows = 0;
		
		long startTime = System.currentTimeMillis();
		try {
			conn = getMDWConnection();			
			stmt = conn.createStatement();
			
			logger.info("\nSQL: Running this query:\n" +  sql);
			
			// executeUpdate returns 0 for statements that report no row count, such as DDL.
			numOfRows = stmt.executeUpdate(sql);	
			logger.info("\nDeleted/Updated " + numOfRows + " rows from " + tableName + ".");
		
		} catch (Exception e) {
			logger.error("Error Running Query", e);
			logger.warn("Error Running Query\n" + MiscUtils.printStackTraceToString(e));
			// The original exception is rethrown after logging. The finally block still releases
			// the statement and connection, and the timing statistics below are skipped.
			throw e;
		} finally {
			closeConnections(conn, null, stmt);
		}
		
		long stopTime = System.currentTimeMillis();
		long totalTime = stopTime - startTime;
		
		logger.info("Statistics for delete/update on table: " 		+ tableName + "\n" + 
					"Start Time   = " + startTime 					+ "\n" + 
					"Stop Time    = " + stopTime 					+ "\n" + 
					"Total Time   = " + totalTime  					+ " (ms)\n" + 
					"Record Count = " + numOfRows
				);
		return numOfRows;
	}
	
	
}
