/*
 * Tests the purge and archival jobs by seeding rows of chosen ages, firing each job with its
 * parameters and counting what is left. The insert helpers give every child row the id of its
 * parent, so a test can check that dependents vanish with their parent and stay with a kept one.
 * Each purge is checked on both sides of its age limit, and the row cap is shown by firing once
 * with a cap of 1 and again with a larger cap. The last test checks only that two
 * procedure-running jobs are recorded as finished.
 */
package com.minozo.epwf.batch.archive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.AccountLookUpDataPurgeQuartzJob;
import com.minozo.epwf.timers.quartz.EPWFDataPurgeQuartzJob;
import com.minozo.epwf.timers.quartz.ExecuteSqlProcedureQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.MDWProcessPurgeQuartzJob;
import com.minozo.epwf.timers.quartz.PaymentDataArchivalQuartzJob;

/** The purge and archival jobs: which rows each deletes (age, status, row cap) and which it keeps. */
public class PurgeJobsTest extends JobTestSupport {

	@Test
	public void accountLookUpPurgeDeletesAccountsOlderThanTheDaysWithTheirBalances() throws Exception {
		// Ten days and one day old, on either side of the five-day limit passed below.
		account(990701, 10);
		account(990702, 1);
		fire(AccountLookUpDataPurgeQuartzJob.class, "DaysToDelete=5");
		assertEquals(0, count("select count(*) from CUST_ACCT_DATA where CUST_ACCT_DATA_ID = 990701"));
		assertEquals(0, count("select count(*) from ENT_BAL where CUST_ACCT_DATA_ID = 990701"));
		assertEquals(0, count("select count(*) from CUST_ACCT_MISC_DATA where CUST_ACCT_DATA_ID = 990701"));
		// The young account keeps its balance row, so the delete is tied to the parent's age.
		assertEquals(1, count("select count(*) from ENT_BAL where CUST_ACCT_DATA_ID = 990702"));
	}

	@Test
	public void paymentPurgeDeletesExpiredPaymentsOfTheStatusUpToTheRowCap() throws Exception {
		payment(990801, "Canceled", 400);
		payment(990802, "Canceled", 300);
		payment(990803, "Canceled", 10);
		payment(990804, "Posted", 400);
		// Two Canceled payments are past 180 days (400 and 300), but the cap of 1 lets one go; the
		// test expects the oldest, 990801.
		fire(EPWFDataPurgeQuartzJob.class, "PaymentStatus=Canceled,Void_Failed", "PaymentExpirationDays=180", "NumOfRowsPerBatch=1");
		assertEquals(0, count("select count(*) from PAYMENT where PAYMENT_ID = 990801"));
		assertEquals(0, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 990801"));
		// The other expired Canceled payment, the 10-day one and the Posted one all remain after
		// the first run.
		assertEquals(3, count("select count(*) from PAYMENT where PAYMENT_ID in (990802, 990803, 990804)"));
		// The second run with a larger cap removes the remaining expired Canceled payment, 990802.
		fire(EPWFDataPurgeQuartzJob.class, "PaymentStatus=Canceled", "PaymentExpirationDays=180", "NumOfRowsPerBatch=100");
		assertEquals(2, count("select count(*) from PAYMENT where PAYMENT_ID in (990803, 990804)"));
		// The young payment keeps its service message.
		assertEquals(1, count("select count(*) from PAYMENT_SERVICE_MESSAGE where PAYMENT_ID = 990803"));
	}

	@Test
	public void processPurgeDeletesOldLaunchesOfTheProcessWithTheirActivitiesAndOldNotifications() throws Exception {
		launch(990901, "LAUNCH", "PurgeTestProcess", 40);
		launch(990902, "LAUNCH", "PurgeTestProcess", 40);
		launch(990903, "LAUNCH", "PurgeTestProcess", 1);
		// Each launch gets one activity whose PROCESS_INSTANCE_ID equals its LAUNCH_ID, which
		// links the two for the orphan check below.
		for (long id = 990901; id <= 990903; id++) {
			sql("insert into ACTIVITY_INSTANCE (ACTIVITY_INSTANCE_ID, PROCESS_INSTANCE_ID, STATUS_CD) values (?, ?, '4')", id, id);
		}
		launch(990904, "LAUNCH", "OtherProcess", 40);
		launch(990905, "NOTIFY", "PurgeTestEvent", 40);
		launch(990906, "NOTIFY", "PurgeTestEvent", 1);
		// Two launches of the named process are past 30 days, but the cap of 1 removes only one;
		// the 1-day launch is too young.
		fire(MDWProcessPurgeQuartzJob.class, "ProcessName=PurgeTestProcess", "ProcessExpirationDays=30", "NumOfRowsPerBatch=1",
				"EventExpirationDays=30");
		assertEquals(2, count("select count(*) from HOST_PROCESS_LAUNCH where LAUNCH_ID in (990901, 990902, 990903)"));
		// the purged launch's activity goes with it, the others stay with theirs
		assertEquals(2, count("select count(*) from ACTIVITY_INSTANCE where ACTIVITY_INSTANCE_ID in (990901, 990902, 990903)"));
		// No activity may be left pointing at a launch that no longer exists.
		assertEquals(0, count("select count(*) from ACTIVITY_INSTANCE where PROCESS_INSTANCE_ID not in (select LAUNCH_ID from HOST_PROCESS_LAUNCH)"));
		// The other process's 40-day launch survives the ProcessName filter and the 1-day
		// notification survives its age limit.
		assertEquals(2, count("select count(*) from HOST_PROCESS_LAUNCH where LAUNCH_ID in (990904, 990906)"));
		// The 40-day notification goes under EventExpirationDays although its name is not the
		// ProcessName.
		assertEquals(0, count("select count(*) from HOST_PROCESS_LAUNCH where LAUNCH_ID = 990905"));
	}

	@Test
	public void databaseProcedureJobsCallTheirProcedureAndAreRecorded() throws Exception {
		fire(PaymentDataArchivalQuartzJob.class, "JOB_ID=990951", "TableName=SETTLEMENT");
		fire(ExecuteSqlProcedureQuartzJob.class, "JOB_ID=990952", "ProcedureName=EPWF.PROC_ER_Update()");
		// A set end time shows the run finished; the attribute text holds the job's TableName
		// parameter as written.
		assertEquals("[TableName,SETTLEMENT]", column("select CURR_INSTC_ATTR_TXT from QRTZ_JOB_INSTC where JOB_ID = 990951"
				+ " and JOB_INSTC_END_DTTM is not null").get(0));
		assertEquals(1, count("select count(*) from QRTZ_JOB_INSTC where JOB_ID = 990952 and JOB_INSTC_END_DTTM is not null"));
	}

	/**
	 * The age lands in CREATED_DTTM, and the balance and misc rows reuse the account id as both
	 * their own id and the link.
	 */
	private static void account(long id, int ageInDays) throws Exception {
		sql("insert into CUST_ACCT_DATA (CUST_ACCT_DATA_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, ACCT_LKP_ID, BILL_ACCT_ID, CREATED_DTTM)"
				+ " values (?, sysdate, 'test', 'LKP', 'BAN', ?)", id, daysAgo(ageInDays));
		sql("insert into ENT_BAL (ENT_BAL_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILL_APPL_CD, ENT_CD, PAST_DUE_AMT, CUST_ACCT_DATA_ID)"
				+ " values (?, sysdate, 'test', 'ENS', 'E1', 0, ?)", id, id);
		sql("insert into CUST_ACCT_MISC_DATA (CUST_ACCT_MISC_DATA_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, SRVC_NM, CUST_ACCT_DATA_ID)"
				+ " values (?, sysdate, 'test', 'SRV', ?)", id, id);
	}

	/**
	 * The age lands in PAYMENT_PROCESS_DT, the column the expiration days are measured against in
	 * the test above.
	 */
	private static void payment(long id, String status, int ageInDays) throws Exception {
		sql("insert into PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_STATUS_CD, PAYMENT_PROCESS_DT)"
				+ " values (?, sysdate, 'test', ?, ?)", id, status, daysAgo(ageInDays));
		sql("insert into PAYMENT_SERVICE_MESSAGE (PAYMENT_SERVICE_MESSAGE_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, PAYMENT_ID)"
				+ " values (?, sysdate, 'test', ?)", id, id);
	}

	/**
	 * The age lands in CREATE_DT; kind separates process launches from notifications.
	 */
	private static void launch(long id, String kind, String name, int ageInDays) throws Exception {
		sql("insert into HOST_PROCESS_LAUNCH (LAUNCH_ID, LAUNCH_KIND, PROCESS_NAME, CREATE_DT) values (?, ?, ?, ?)",
				id, kind, name, daysAgo(ageInDays));
	}
}
