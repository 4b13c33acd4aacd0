package com.minozo.epwf.timers.quartz;

import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;

import com.minozo.epwf.TestDatabase;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.JobRunner;

/**
 * The scheduled jobs' tests: the in-memory database, SQL on it, and one job fired through the
 * program's scheduler (its listener records the run) as the launcher's one-shot form does.
 */
public abstract class JobTestSupport {

	static {
		TestDatabase.use();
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
