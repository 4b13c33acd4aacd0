package com.minozo.epwf.batch.archive;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBatchLogFormatter;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants.MDW_PURGE_BATCH_REQUEST_KEYS;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.impl.jdbc.EPWFExecuteUpdateQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MDWProcessPurgeProcessor deletes the workflow host's old records: the launches of a process
 * older than ProcessExpirationDays (at most NumOfRowsPerBatch a run) with their activity instances,
 * and the event notifications and stored event documents older than EventExpirationDays.
 *
 * <pre>
 * ProcessName           process whose launches are purged; empty means every process
 * WorkStatusCode        launch kind to purge (LAUNCH, SERVICE, RETRY); empty means all of them
 * ProcessExpirationDays launches older than this many days are purged
 * NumOfRowsPerBatch     at most this many launches are purged in a run
 * EventExpirationDays   notifications and event documents older than this many days are purged;
 *                       empty leaves them
 * </pre>
 */
public class MDWProcessPurgeProcessor extends EPWFBatchProcessorBase<MDW_PURGE_BATCH_REQUEST_KEYS> {

	private static Log logger = LogFactory.getLog(MDWProcessPurgeProcessor.class);

	public MDWProcessPurgeProcessor() {
	}

	/**
	 * @see EPWFBatchProcessorBase#getKeyValues()
	 */
	@Override
	public Map<MDW_PURGE_BATCH_REQUEST_KEYS, ArrayList<String>> getKeyValues() {
		return new HashMap<MDW_PURGE_BATCH_REQUEST_KEYS, ArrayList<String>>();
	}

	/**
	 * @see EPWFBatchProcessorBase#processBatch(Map<KEYS,String>)
	 */
	@Override
	public void processBatch(Map<MDW_PURGE_BATCH_REQUEST_KEYS, String> arguments) {
		logger.info(EPWFBatchLogFormatter.formatBatchProcessStart(EPWFProcessDef.BatchProcesses.MDWDataPurgeProc.toString(),
				MDWProcessPurgeProcessor.class.getSimpleName()) + " " + arguments);
		try {
			String processName = arguments.get(MDW_PURGE_BATCH_REQUEST_KEYS.ProcessName);
			String workStatusCode = arguments.get(MDW_PURGE_BATCH_REQUEST_KEYS.WorkStatusCode);
			// A missing or non-numeric day count or row count throws NumberFormatException, which
			// is caught below and raises the alarm.
			long processExpirationDays = Long.parseLong(arguments.get(MDW_PURGE_BATCH_REQUEST_KEYS.ProcessExpirationDays).trim());
			long numOfRows = Long.parseLong(arguments.get(MDW_PURGE_BATCH_REQUEST_KEYS.NumOfRowsPerBatch).trim());

			// The launches to purge: optional process name and kind, then age and row cap.
			ArrayList<Object> params = new ArrayList<Object>();
			StringBuilder select = new StringBuilder("select LAUNCH_ID from HOST_PROCESS_LAUNCH where LAUNCH_KIND <> 'NOTIFY'");
			if (!MiscUtils.isStringNullOrEmpty(processName)) {
				select.append(" and PROCESS_NAME = ?");
				params.add(processName.trim());
			}
			if (!MiscUtils.isStringNullOrEmpty(workStatusCode)) {
				select.append(" and LAUNCH_KIND = ?");
				params.add(workStatusCode.trim());
			}
			select.append(" and CREATE_DT < ? and rownum <= ?");
			params.add(daysAgo(processExpirationDays));
			params.add(numOfRows);
			int count = new UpdateQuery("delete from HOST_PROCESS_LAUNCH where LAUNCH_ID in (" + select + ")",
					params.toArray()).executeQuery();
			logger.info("Process launches deleted: " + count);
			count = new UpdateQuery("delete from ACTIVITY_INSTANCE where PROCESS_INSTANCE_ID not in (select LAUNCH_ID from HOST_PROCESS_LAUNCH)")
					.executeQuery();
			logger.info("Activity instances of deleted launches deleted: " + count);

			String eventExpirationDays = arguments.get(MDW_PURGE_BATCH_REQUEST_KEYS.EventExpirationDays);
			if (!MiscUtils.isStringNullOrEmpty(eventExpirationDays)) {
				long eventDays = Long.parseLong(eventExpirationDays.trim());
				count = new UpdateQuery("delete from HOST_PROCESS_LAUNCH where LAUNCH_KIND = 'NOTIFY' and CREATE_DT < ?",
						daysAgo(eventDays)).executeQuery();
				logger.info("Event notifications deleted: " + count);
				count = new UpdateQuery("delete from HOST_DOCUMENT where OWNER_TYPE = 'EXTERNAL_EVENT_INSTANCE' and CREATE_DT < ?",
						daysAgo(eventDays)).executeQuery();
				logger.info("Event documents deleted: " + count);
			}
		} catch (Exception e) {
			logger.error(EPWFProcessDef.BatchProcesses.MDWDataPurgeProc.toString()
					+ ": Exception caught while MDWProcessPurgeProcessor.processBatch(), Alarm.", e);
			AlarmLogger.sendMessage("5100");
		}
		logger.info(EPWFBatchLogFormatter.formatBatchProcessEnd(EPWFProcessDef.BatchProcesses.MDWDataPurgeProc.toString(),
				MDWProcessPurgeProcessor.class.getSimpleName()));
	}

	/** The time the given number of days before now. */
	private static Timestamp daysAgo(long days) {
		return new Timestamp(System.currentTimeMillis() - days * 24L * 3600L * 1000L);
	}

	// **************************************************************************************
	// *** INNER CLASSES
	// **************************************************************************************
	class UpdateQuery extends EPWFExecuteUpdateQuery {
		private final Object[] params;

		public UpdateQuery(String sql, Object... params) {
			super(sql);
			this.params = params;
		}

		public void setParams(PreparedStatement ps) throws SQLException {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
		}
	}
}
