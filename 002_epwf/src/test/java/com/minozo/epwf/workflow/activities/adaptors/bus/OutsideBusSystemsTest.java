package com.minozo.epwf.workflow.activities.adaptors.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.bus.Bus;
import com.minozo.bus.BusMessage;
import com.minozo.bus.responder.BusResponder;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.workflow.activities.adaptors.bus.fts.FTSOrderConstructionAdapterActivity;
import com.minozo.epwf.workflow.activities.adaptors.bus.xCash.XCASHAccountInquiryAdapterActivity;
import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * Bus adaptors run as the host runs one activity, their topics answered by the responders of the
 * shipped responder config (bus-responder.properties): the reply mapped into variables and records.
 */
public class OutsideBusSystemsTest {

	private static BusResponder responder;

	@BeforeClass
	public static void busAndRecords() throws Exception {
		new ApplicationContext().onStartup();
		responder = new BusResponder(new String[] { "-b", "bus-responder.properties" });
		update("INSERT INTO PAYMENT (PAYMENT_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM, BILLING_APPLICATION_ACCNT_ID)"
				+ " VALUES (7001, SYSDATE, 'tester', '3035551234123')");
		update("INSERT INTO ENROLLMENT_REQUEST (ENROLLMENT_REQUEST_ID, LAST_MODIFIED_DTTM, LAST_MODIFIED_USER_NM,"
				+ " BILLING_APPLICATION_ACCNT_ID, BILLING_APPLICATION_CD, INPUT_CHANNEL_CD, RECORD_STATUS_CD, SERVICE_ACTION_CD,"
				+ " SOURCE_APPLICATION_CD, PAYMENT_METHOD_CD, WALLET_REFERENCE_VAL, RETRY_COUNT) VALUES (7002, SYSDATE, 'tester',"
				+ " '3035551234123', 'CRIS', 'WEB', 'New', 'EnrollAutopay', 'EPWF', 'CARD', 'W-88', 0)");
		update("INSERT INTO STATE_NPA_VIEW (NPA, STATE) VALUES ('303', 'CO')");
		StateNPAViewCache.getInstance().loadCache();
	}

	@AfterClass
	public static void stopBus() {
		responder.shutdown();
	}

	@Test
	public void accountInquiryKeepsTheTaxAreaAndFailsOnAFailureStatus() throws Exception {
		ControlledActivityImpl inquiry = run(XCASHAccountInquiryAdapterActivity.class, "-m", "7001", "-a",
				"Topic=EPWF.XCASH.ACCOUNT_DATA_INQ");
		assertEquals("303555000", inquiry.getVariables().get("TaxSubProcess_TarCode"));

		Bus.respond("EPWF.TEST.XCASH.FAILING", request -> {
			BusMessage reply = new BusMessage();
			try {
				reply.setString("DATA", "<AccountDataInqResponse xmlns=\"http://www.minozo.com/XMLSchema\"><ResponseStatus>"
						+ "<ReturnStatus>Failure</ReturnStatus></ResponseStatus></AccountDataInqResponse>");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return reply;
		});
		try {
			assertFails("FAILURE RESPONSE FROM XCASH", XCASHAccountInquiryAdapterActivity.class, "-m", "7001", "-a",
					"Topic=EPWF.TEST.XCASH.FAILING");
		} finally {
			Bus.stopResponding("EPWF.TEST.XCASH.FAILING");
		}
	}

	@Test
	public void ftsOrderIsPublishedAndItsReplyOnTheReplyTopicMarksTheEnrollmentSubmitted() throws Exception {
		run(FTSOrderConstructionAdapterActivity.class, "-m", "7002", "-a", "Topic=EPWF.FTS.ORDER_CONSTRUCTION");
		assertEquals("Submitted 00", query("SELECT RECORD_STATUS_CD || ' ' || RESPONSE_ERROR_CD FROM ENROLLMENT_REQUEST"
				+ " WHERE ENROLLMENT_REQUEST_ID = 7002"));
	}

	private static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
		return new ActivityRun(activity.getName()).arguments(args, 0).run();
	}

	private static void assertFails(String message, Class<?> activity, String... args) throws Exception {
		try {
			run(activity, args);
			fail("the activity must fail: " + message);
		} catch (ControlledActivityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection con = ApplicationContext.getDataSource().getConnection()) {
			ResultSet rs = con.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void update(String sql) throws Exception {
		try (Connection con = ApplicationContext.getDataSource().getConnection()) {
			con.createStatement().executeUpdate(sql);
		}
	}
}
