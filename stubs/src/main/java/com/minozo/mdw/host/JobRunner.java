// The host's one-shot form `job JOBCLASS key=value ...`: fires one Quartz job now through the program's
// scheduler (so its job listener records the run) with that job data, and waits for the run to end.
package com.minozo.mdw.host;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.JobListenerSupport;

import com.minozo.mdw.common.utilities.ApplicationContext;

public class JobRunner {

    private static final Log logger = LogFactory.getLog(JobRunner.class);
    private static final String JOB_LISTENER = "com.minozo.epwf.timers.quartz.QuartzJobListener";
    private static final String GROUP = "ONE_SHOT";

    /**
     * Runs the job class with the key=value job data; JOB_ID (the QRTZ_JOB row the run is recorded
     * under) is taken from the arguments, else from the QRTZ_JOB row of that class, else 0. Returns the
     * job's exception, or null when it ended normally.
     */
    @SuppressWarnings("unchecked")
    public static JobExecutionException run(String jobClass, String[] keyValues) throws Exception {
        Class<? extends Job> type = (Class<? extends Job>) Class.forName(jobClass);
        String name = type.getSimpleName() + "-" + System.currentTimeMillis();
        JobDetail detail = new JobDetail(name, GROUP, type);
        for (String keyValue : keyValues) {
            int eq = keyValue.indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("job data must be key=value: " + keyValue);
            }
            detail.getJobDataMap().put(keyValue.substring(0, eq), keyValue.substring(eq + 1));
        }
        Object jobId = detail.getJobDataMap().get("JOB_ID");
        detail.getJobDataMap().put("JOB_ID", jobId != null ? Long.valueOf(jobId.toString()) : findJobId(jobClass));

        Scheduler sched = StdSchedulerFactory.getDefaultScheduler();
        if (sched.getGlobalJobListener("QuartzJobListener") == null) {
            sched.addGlobalJobListener((JobListener) Class.forName(JOB_LISTENER).getDeclaredConstructor().newInstance());
        }
        final CountDownLatch done = new CountDownLatch(1);
        final JobExecutionException[] failure = new JobExecutionException[1];
        final String jobName = name;
        // A job's own listener hears of the end after the global ones (the program's QuartzJobListener).
        sched.addJobListener(new JobListenerSupport() {
            public String getName() {
                return jobName;
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                failure[0] = e;
                done.countDown();
            }
        });
        detail.addJobListener(name);
        sched.start();
        logger.info("Firing " + jobClass + " with " + detail.getJobDataMap().getWrappedMap());
        sched.scheduleJob(detail, new SimpleTrigger(name, GROUP));
        done.await();
        sched.removeJobListener(name);
        return failure[0];
    }

    private static Long findJobId(String jobClass) throws Exception {
        Connection con = ApplicationContext.getDataSource().getConnection();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT MIN(JOB_ID) FROM QRTZ_JOB WHERE JOB_CLASS_NM = ?");
            ps.setString(1, jobClass);
            ResultSet rs = ps.executeQuery();
            long id = rs.next() ? rs.getLong(1) : 0;
            if (id == 0) {
                logger.warn("No QRTZ_JOB row for " + jobClass + ": the run is recorded under JOB_ID 0");
            }
            return id;
        } finally {
            con.close();
        }
    }
}
