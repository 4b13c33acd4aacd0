/*
 * Runs one capture batch through SPCaptureProcessor as a JUnit 3 test. setUp first starts an
 * ApplicationContext. testPost then builds a four-entry argument map and hands it to processBatch.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.capture.SPCaptureProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.mdw.common.utilities.ApplicationContext;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class SPCaptureProcessorTest extends TestCase {
	
	@Override
	protected void setUp() throws Exception {
		setUpContext();
	}

	/**
	 * The exception is printed and then rethrown, so a failed startup fails setUp and the test
	 * body never runs.
	 */
	private void setUpContext() throws Exception{
		try {
			ApplicationContext ctx = new ApplicationContext();
			ctx.onStartup();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	public void testPost()
	{
		SPCaptureProcessor processor = new SPCaptureProcessor();
		// getMap takes its arguments as method, schedule, vendor, max. So "Recurring" maps to
		// Payment_Method, "OneTime" to Payment_Schedule, "SPEEDPAY" to Payment_Vendor_Cd and "5"
		// to Maximum_Payments.
		Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments = SPCaptureProcessorTest.getMap("Recurring",
				"OneTime", "SPEEDPAY", "5");
		
		// There is no assertion, so the test passes unless processBatch throws.
		processor.processBatch(arguments);

	}
	

	/**
	 * Each enum key is put once, so the returned map always holds exactly these four entries, with
	 * values as given, including null.
	 */
	private static Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> getMap(String paymentMethod, String paymentSchedule, String paymentVendorCd, String maxPmts)
	{
		Map<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String> arguments =  new HashMap<EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS, String>();
		
		arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Method, paymentMethod);
		arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Schedule, paymentSchedule);
		arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Maximum_Payments, maxPmts);
		arguments.put(EPWFBatchConstants.CAPTURE_BATCH_REQUEST_KEYS.Payment_Vendor_Cd, paymentVendorCd);
		
		return arguments;
	}
}
