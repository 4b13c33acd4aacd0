/*
 * Starts the Quartz job registration against rows written straight into its tables, then checks
 * which jobs it schedules, the run record it writes and the work the job itself does. Three jobs
 * share one job class: one for this host and enabled, one for another host, and one for this host
 * with run indicator N. Only the first may be scheduled, both after startup and after a reload.
 */
package com.minozo.epwf.timers.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Test;

/**
 * A QRTZ_JOB row with a cron value for this host is scheduled at start; its run is recorded in
 * QRTZ_JOB_INSTC with the job's attributes. A job configured for another host is not scheduled, also
 * when reloaded.
 */
public class QuartzSchedulerJobRegistrationTest extends JobTestSupport {

	@Test
	public void jobOfThisHostRunsOnItsCronAndIsRecorded() throws Exception {
		// This job gets a DaysToDelete attribute of 10, which the purge below applies.
		addJob(909001, "InvoicePurgeJob", InvoiceAmountStagingDataPurgeQuartzJob.class, InetAddress.getLocalHost().getHostName(), "Y");
		sql("insert into QRTZ_JOB_ATTR (QRTZ_JOB_ATTR_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, ATTR_NM, ATTR_VALUE, JOB_ID)"
				+ " values (909001, sysdate, 'test', 'DaysToDelete', '10', 909001)");
		addJob(909002, "OtherHostJob", InvoiceAmountStagingDataPurgeQuartzJob.class, "some-other-host", "Y");
		addJob(909003, "DisabledJob", InvoiceAmountStagingDataPurgeQuartzJob.class, InetAddress.getLocalHost().getHostName(), "N");
		// Staging rows created 30 and 2 days ago; only the older one is past the 10 days.
		sql("insert into INVC_AMT_STG (INVC_NO, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID, INVC_DT, APPLICATION_CD, CREATED_DTTM)"
				+ " values ('OLD-1', sysdate, 'test', 1, sysdate, 'ENS', sysdate - 30)");
		sql("insert into INVC_AMT_STG (INVC_NO, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BATCH_TRANSACTION_ID, INVC_DT, APPLICATION_CD, CREATED_DTTM)"
				+ " values ('NEW-1', sysdate, 'test', 1, sysdate, 'ENS', sysdate - 2)");

		QuartzSchedulerJobRegistration registration = new QuartzSchedulerJobRegistration();
		registration.onStartup();
		try {
			assertNull(QuartzSchedulerJobRegistration.sched.getJobDetail("OtherHostJob", "DEFAULT"));
			assertNull(QuartzSchedulerJobRegistration.sched.getJobDetail("DisabledJob", "DEFAULT"));
			// Polls every 100 ms, up to 100 times or about 10 seconds, until a run of job 909001
			// has an end time, since the every-second cron fires it on the scheduler's own thread.
			for (int i = 0; i < 100 && count("select count(*) from QRTZ_JOB_INSTC where JOB_ID = 909001 and JOB_INSTC_END_DTTM is not null") == 0; i++) {
				Thread.sleep(100);
			}
			registration.reloadQuartzJob("909002");
			assertNull(QuartzSchedulerJobRegistration.sched.getJobDetail("OtherHostJob", "DEFAULT"));
			registration.reloadQuartzJob("909001");
			assertNotNull(QuartzSchedulerJobRegistration.sched.getJobDetail("InvoicePurgeJob", "DEFAULT"));
		} finally {
			// Shuts down in finally so that the scheduler's threads stop even when an assertion
			// fails.
			registration.onShutdown();
		}
		// The run record keeps the job's attributes as text, along with the program's user name.
		assertEquals("[DaysToDelete,10]", column("select CURR_INSTC_ATTR_TXT from QRTZ_JOB_INSTC where JOB_ID = 909001").get(0));
		assertEquals("EPWF_APP", column("select CREATED_USER_NM from QRTZ_JOB_INSTC where JOB_ID = 909001").get(0));
		assertEquals(0, count("select count(*) from INVC_AMT_STG where INVC_NO = 'OLD-1'"));
		assertEquals(1, count("select count(*) from INVC_AMT_STG where INVC_NO = 'NEW-1'"));
	}

	private static void addJob(long id, String name, Class<?> type, String server, String runIndicator) throws Exception {
		sql("insert into QRTZ_JOB (JOB_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, JOB_CLASS_NM, JOB_NM) values (?, sysdate, 'test', ?, ?)",
				id, type.getName(), name);
		// The configuration row takes the job's id as its own, and the Quartz cron value 0/1 * * *
		// * ? fires every second.
		sql("insert into QRTZ_SRVR_CONFIG (QRTZ_SRVR_CONFIG_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, CRN_RUN_SCHED_VAL, RUN_ON_SRVR_IND,"
				+ " RUN_ON_SRVR_INSTC_NM, RUN_ON_SRVR_NM, JOB_ID) values (?, sysdate, 'test', '0/1 * * * * ?', ?, ' ', ?, ?)",
				id, runIndicator, server, id);
	}
}
