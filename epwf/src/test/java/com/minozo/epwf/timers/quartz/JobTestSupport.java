package com.minozo.epwf.timers.quartz;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.JobRunner;

/**
 * The scheduled jobs' tests: the in-memory database, SQL on it, and one job fired through the
 * program's scheduler (its listener records the run) as the launcher's one-shot form does.
 */
public abstract class JobTestSupport {

	static {
		// The report folders of the settings, which the jobs write into but don't create
		new File("run/jobs/reports/pos").mkdirs();
		new File("run/jobs/reports/cmt").mkdirs();
	}

	/** Fires the job now with key=value job data and waits for it; the job must not throw. */
	protected static void fire(Class<? extends Job> job, String... keyValues) throws Exception {
		assertNull(JobRunner.run(job.getName(), keyValues));
	}

	/** Runs statements, each with its parameters: sql("insert ... values (?, ?)", a, b). */
	protected static int sql(String statement, Object... params) throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(statement);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/**
	 * Inserts one row: row("PAYMENT", "PAYMENT_ID", 1, "PAYMENT_STATUS_CD", "Posted"); the audit
	 * columns LAST_MODIFIED_DTTM and LAST_MODIFIED_USER_NM are filled unless given.
	 */
	protected static void row(String table, Object... columnsAndValues) throws Exception {
		StringBuilder columns = new StringBuilder("LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM");
		StringBuilder marks = new StringBuilder("?, ?");
		List<Object> values = new ArrayList<Object>();
		values.add(daysAgo(0));
		values.add("test");
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			int audit = columnsAndValues[i].equals("LAST_MODIFIED_DTTM") ? 0 : columnsAndValues[i].equals("LAST_MODIFIED_USER_NM") ? 1 : -1;
			if (audit >= 0) {
				values.set(audit, columnsAndValues[i + 1]);
				continue;
			}
			columns.append(", ").append(columnsAndValues[i]);
			marks.append(", ?");
			values.add(columnsAndValues[i + 1]);
		}
		sql("insert into " + table + " (" + columns + ") values (" + marks + ")", values.toArray());
	}

	/** Closes the batches that earlier tests left open, so that a job sees only the test's own. */
	protected static void closeOpenBatches() throws Exception {
		sql("update BATCH_TRANSACTION set BATCH_STATUS_CD = 'Processed' where BATCH_STATUS_CD in ('Inprogress', 'Failed', 'Loaded', 'Pending')");
	}

	/** The master request ids of the recorded launches of a process, in launch order. */
	protected static List<Object> launches(String processName) throws Exception {
		return column("select MASTER_REQUEST_ID from HOST_PROCESS_LAUNCH where PROCESS_NAME = ? order by LAUNCH_ID", processName);
	}

	/** The first column of each row of a query. */
	protected static List<Object> column(String query, Object... params) throws Exception {
		Connection con = ApplicationContext.getDataSource().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<Object> values = new ArrayList<Object>();
			while (rs.next()) {
				values.add(rs.getObject(1));
			}
			return values;
		} finally {
			con.close();
		}
	}

	/** The time the given number of days before now. */
	protected static Timestamp daysAgo(double days) {
		return new Timestamp(System.currentTimeMillis() - (long) (days * 24 * 3600 * 1000));
	}

	protected static long count(String query, Object... params) throws Exception {
		return ((Number) column(query, params).get(0)).longValue();
	}
}
