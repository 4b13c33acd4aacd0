/*
 * Seeds one Processed CARD enrollment for PPP whose CARD_EXP_DATE is daysAgo(-30), a negative age
 * in days. It then fires the expiring-card job with a 30-day window for PPP, and expects
 * PPPAccountLookUpProcess to be launched with that enrollment's billing account id.
 */
package com.minozo.epwf.processor.instaLink;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.SendExpCardNotificationsQuartzJob;

/** Expiring cards: the latest processed card enrollment of an account expiring in the window is looked up at PPP. */
public class SendExpCardNotificationsTest extends JobTestSupport {

	@Test
	public void enrollmentsOfCardsExpiringInTheWindowAreLookedUp() throws Exception {
		row("ENROLLMENT_REQUEST", "ENROLLMENT_REQUEST_ID", 914401, "RECORD_STATUS_CD", "Processed", "PAYMENT_METHOD_CD", "CARD",
				"BILLING_APPLICATION_CD", "PPP", "BILLING_APPLICATION_ACCNT_ID", "3035550401", "CARD_EXP_DATE", daysAgo(-30),
				"SERVICE_ACTION_CD", "EnrollAutopay", "INPUT_CHANNEL_CD", "IVR", "SOURCE_APPLICATION_CD", "CALLHANDIVR", "RETRY_COUNT", 0,
				"SOURCE_TRANSACTION_ID", 7401);
		fire(SendExpCardNotificationsQuartzJob.class, "DaysToConsider=30", "BillingApplicationCode=PPP");
		assertTrue(launches("PPPAccountLookUpProcess").contains("3035550401"));
	}
}
