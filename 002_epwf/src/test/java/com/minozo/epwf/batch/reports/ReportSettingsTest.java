package com.minozo.epwf.batch.reports;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.EPWFReportsGeneratorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.ScheduledReportsQuartzJob;

/** The report jobs' parts that rest on their settings: the daily report's process section and the scheduled report's mail. */
public class ReportSettingsTest extends JobTestSupport {

	@Test
	public void dailyReportCountsTheFalloutsOfEachListedProcess() throws Exception {
		fire(EPWFReportsGeneratorQuartzJob.class, "FalloutReport_StartDate=12-03-2026 08:00:00", "FalloutReport_EndDate=12-04-2026 08:00:00");
		String report = new String(Files.readAllBytes(Paths.get("run/jobs/reports/EPWF_DAILY_REPORT.html")));
		assertTrue(report, report.contains("MDW Fallout Summary by Process") && report.contains("<td>AuthorizePaymentSubProcess</td>"));
		assertTrue(Files.size(Paths.get("run/jobs/reports/EPWF_SCREAMER_REPORT.html")) > 0);
	}

	@Test
	public void scheduledReportIsMailed() throws Exception {
		fire(ScheduledReportsQuartzJob.class, "ScheduledReportDate=12-15-2026");
		assertTrue(launches("EPWF Email Notification Process").contains("ScheduledReportsProcessor"));
	}
}
