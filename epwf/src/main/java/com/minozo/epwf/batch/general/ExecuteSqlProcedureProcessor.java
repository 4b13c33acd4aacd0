/*
 * Runs one named database stored procedure as a batch step. processBatch reads the name from the
 * argument map and passes it to executeProcedure, which opens a connection, issues a JDBC call
 * escape with no arguments and closes the connection and statement in a finally block. Any
 * exception is reported by alarm, log and email and is not rethrown, so the caller does not see
 * the failure.
 */
package com.minozo.epwf.batch.general;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecuteSqlProcedureProcessor extends EPWFBatchProcessorBase<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS>
{
	private static Log log = LogFactory.getLog(ExecuteSqlProcedureProcessor.class);

	@Override
	public Map<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS, ArrayList<String>> getKeyValues()
	{
		// A new empty map is returned on each call, so this process declares no key values.
		return new HashMap<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS, ArrayList<String>>();

	}

	/**
	 * arguments
	 * procedureName: or function name in database
	 */
	@Override
	public void processBatch(Map<EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS, String> arguments)
	{
		String procedureName = arguments.get(EPWFBatchConstants.EXECUTE_SQL_PROCEDURE_PROCESS_KEYS.ProcedureName);
		executeProcedure(procedureName);
	}

	public void executeProcedure(String procedureName)
	{
		log.info("(+) executeProcedure");

		// Both start as null so the finally block can close whatever was opened, even when getting
		// the connection or preparing the call throws.
		Connection conn = null;
		CallableStatement cstmt = null;
		try
		{
			// Get a connection
			conn = DatabaseHelper.getMDWConnection();
			log.info(new StringBuilder(" procedure Name::").append(procedureName).toString());
			// No parameter markers are added, so only procedures callable without arguments fit;
			// for example a name of PKG.PURGE yields {call PKG.PURGE}.
			cstmt = conn.prepareCall(new StringBuilder("{call ").append(procedureName).append("}").toString());
			cstmt.executeUpdate();

		}
		catch (Exception ex)
		{

			AlarmLogger.sendMessage("5141");
			log.error(new StringBuilder("ERROR:\n" + "Procedure Name: ").append(procedureName).toString(), ex);

			AlarmLogger.sendEmail(null, procedureName, (ex.getMessage()), (ex.getMessage()));
			// Format it into an email and send it
		}
		finally
		{
			DatabaseHelper.closeConnections(conn, null, cstmt);
		}

		log.info("(-) executeProcedure");
	}
}
