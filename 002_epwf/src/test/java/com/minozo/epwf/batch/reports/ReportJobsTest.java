package com.minozo.epwf.batch.reports;

import static org.junit.Assert.assertTrue;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

import com.minozo.epwf.timers.quartz.EPWFReportsGeneratorQuartzJob;
import com.minozo.epwf.timers.quartz.JobTestSupport;
import com.minozo.epwf.timers.quartz.ScheduledReportsQuartzJob;

/** The report jobs: the workbook of the date window each writes, named after that window. */
public class ReportJobsTest extends JobTestSupport {

	@Test
	public void falloutReportWritesTheWorkbookOfTheGivenWindow() throws Exception {
		fire(EPWFReportsGeneratorQuartzJob.class, "FalloutReport_StartDate=12-01-2026 08:00:00", "FalloutReport_EndDate=12-02-2026 08:00:00");
		Workbook workbook = Workbook.getWorkbook(new File("run/jobs/reports/EPWF_FALLOUT_20261201080000 To 20261202080000.xls"));
		Sheet sheet = workbook.getSheet(0);
		assertTrue(sheet.getCell(0, 0).getContents(), sheet.getCell(0, 0).getContents().length() > 0);
		assertTrue(new File("run/jobs/reports/EPWF_DAILY_REPORT.html").length() > 0);
	}

	@Test
	public void scheduledReportWritesThePreviousDaysWorkbook() throws Exception {
		row("PAYMENT", "PAYMENT_ID", 908101, "PAYMENT_STATUS_CD", "Posted", "PAYMENT_AMT", 15, "BILLING_APPLICATION_ACCNT_ID", "BAN8101",
				"PAYMENT_CREATE_DT", daysAgo(1), "LAST_MODIFIED_DTTM", daysAgo(1));
		fire(ScheduledReportsQuartzJob.class, "ScheduledReportDate=12-16-2026");
		assertTrue(new File("run/jobs/reports/EPWF_SCHEDULED_REPORT_20261216.xls").length() > 0);
	}
}
