/*
 * Tests the ACH confirmation extract by seeding one posted ACH payment with a pending US mail
 * notification and a billing address, then firing the job. It empties the output folder first,
 * joins every .DAT file written there and checks that the letters hold the return address record
 * and the payer's account number.
 */
package com.minozo.epwf.batch.dataExtract;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.BatchACHConfimationExtractQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;

/** The ACH confirmation letters: each pending US mail notification of a payment with a billing address, under the return address. */
public class ACHConfirmationLetterTest extends JobTestSupport {

	@Test
	public void lettersCarryTheReturnAddressOfTheSettings() throws Exception {
		File folder = new File("run/jobs/ach-confirmation");
		// Old files are deleted so only this run's output is read.
		folder.mkdirs();
		for (File old : folder.listFiles()) {
			old.delete();
		}
		row("PAYMENT", "PAYMENT_ID", 914301, "PAYMENT_STATUS_CD", "Posted", "PAYMENT_CREATE_DT", daysAgo(3), "PAYMENT_METHOD_CD", "ACH",
				"REGION_CD", "IR", "CUSTOMER_TYPE_CD", "CON", "BILLING_APPLICATION_CD", "LATIS", "BILLING_APPLICATION_ACCNT_ID", "3035550301",
				"PAYMENT_AMT", 55, "FIRST_NM", "Pat", "LAST_NM", "Payer", "PAYMENT_PROCESS_DT", daysAgo(3), "CONVENIENCE_FEE_AMT", 0, "TOTAL_TAX_AMT", 0);
		row("PAYMENT_SERVICE_MESSAGE", "PAYMENT_SERVICE_MESSAGE_ID", 914301, "CREATED_DTTM", daysAgo(2), "SERVICE_ACTION_CD", "US_Mail",
				"SERVICE_STATUS_CD", "Notification_Pending", "SERVICE_TYPE_CD", "Notification", "PAYMENT_ID", 914301, "PAYMENT_CREATE_DT", daysAgo(3));
		row("ADDRESS", "ADDRESS_ID", 914301, "CITY_NM", "DENVER", "POSTAL_CD", "80202", "PRIMARY_DELIVERY_ADRS", "100 MAIN ST", "STATE_CD", "CO",
				"EFFECTIVE_DT", daysAgo(3));
		row("PAYMENT_ADDRESS", "PAYMENT_ADDRESS_ID", 914301, "ADDRESS_TYPE_CD", "BLG", "EFFECTIVE_DT", daysAgo(3), "ADDRESS_ID", 914301,
				"PAYMENT_ID", 914301);
		fire(BatchACHConfimationExtractQuartzJob.class);
		String letters = "";
		// Only files ending in .DAT are read; any other file in the folder is ignored.
		for (File file : folder.listFiles((dir, name) -> name.endsWith(".DAT"))) {
			letters += new String(Files.readAllBytes(file.toPath()));
		}
		// Fields are separated by "~"; the return address record and the account number are
		// checked separately.
		assertTrue(letters, letters.contains("RETURNADR ~EFTRETURN~PO BOX 1000~~~~~DENVER CO 80202~") && letters.contains("~3035550301~"));
	}
}
