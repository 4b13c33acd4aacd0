/*
 * Records each job run in a job-instance table. Before a run, jobToBeExecuted inserts a row with
 * the start time, next fire time, server name, creating user, argument text and job id. It then
 * leaves the generated row id in the job data map. After the run, jobWasExecuted reads that id
 * back, stamps the end time, merges the row and removes the key. The second callback therefore
 * depends on the first having stored the id.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.quartz.QrtzJobInstc;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzJobInstanceDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class QuartzJobListener implements JobListener {
	private static Log logger = LogFactory.getLog(QuartzJobListener.class);
	/**
	 * This key holds the scheduled job's id. It is read as a long for the row and is left out of
	 * the argument text.
	 */
	private static final String JOB_ID = "JOB_ID";
	private static final String QRTZ_JOB_INSTC_ID = "QRTZ_JOB_INSTC_ID";

	public String getName() {
		return "QuartzJobListener";
	}

	public void jobToBeExecuted(JobExecutionContext context) {
		
		logger.info(new StringBuilder("(+) jobToBeExecuted ").append(context.getJobDetail().getName()).
							append(" jobToBeExecuted has execute. ").append(new Date()).toString());
		QuartzJobInstanceDao quartzJobInstcDao = null;
		Long quartzJobInstcId = null;

		try {
			QrtzJobInstc qrtzJobInst = new QrtzJobInstc();
			qrtzJobInst.setJobInstcStrtDttm(new Timestamp((new Date()).getTime()));
			// Quartz gives no next fire time after a trigger's last firing, so the next-run column
			// is then left unset.
			if (context.getNextFireTime() != null)
				qrtzJobInst.setJobNextRunDttm(new Timestamp((context.getNextFireTime()).getTime()));
			qrtzJobInst.setRunOnSrvrInstcNm(MiscUtils.getNotNullString(System.getProperty("weblogic.Name")));
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();
			if (dataMap != null) {
				// The user name is moved out of the job data before the argument text is built, so
				// it appears only in its own column. When it is absent, the row is marked
				// EPWF_APP.
				if (dataMap.get("USER_NM") != null) {
					qrtzJobInst.setCreatedUserNm(String.valueOf(dataMap.get("USER_NM")));
					dataMap.remove("USER_NM");
				} else {
					qrtzJobInst.setCreatedUserNm("EPWF_APP");
				}
				StringBuffer argTxt = new StringBuffer();
				for (String argName : dataMap.getKeys()) {
					if ( !JOB_ID.equals(argName)) {
						// Each remaining key becomes a bracketed pair in the map's iteration
						// order; for example, keys A=1 and B=x give "[A,1][B,x]".
						argTxt.append(new StringBuilder("[").append(argName).append(",").append(dataMap.get(argName)).append("]").toString());
					}
				}
				qrtzJobInst.setCurrInstcAttrTxt(argTxt.toString());
				qrtzJobInst.setJobId(dataMap.getLong(JOB_ID));
			}
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			quartzJobInstcDao = (QuartzJobInstanceDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobInstanceDao");

			qrtzJobInst = quartzJobInstcDao.createEntity(qrtzJobInst);
			// Flushing sends the insert now, so the generated id can be read on the next line.
			quartzJobInstcDao.flush();

			quartzJobInstcId = qrtzJobInst.getQrtzJobInstId();
			// The id is kept in the shared job data so that the after-run callback can find this
			// row.
			context.getJobDetail().getJobDataMap().put(QRTZ_JOB_INSTC_ID, quartzJobInstcId);

		} catch (ServiceLocatorException ex) {
			// Failures are only logged, so the job still runs; with no id stored, the after-run
			// callback stops early.
			logger.error("ServiceLocator Exception while getting scheduled Quartz jobs from DB", ex);
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException while getting scheduled Quartz jobs from DB", e);
		}
		logger.info("(-) jobToBeExecuted");
	}

	/**
	 * This listener writes nothing for a vetoed run.
	 */
	public void jobExecutionVetoed(JobExecutionContext context) {
		
	}

	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		
		logger.info(new StringBuilder("(+) jobWasExecuted ").append(context.getJobDetail().getName()).append(" jobWasExecuted has execute. ").
						append(new Date()).append("\r\n").toString());
		QuartzJobInstanceDao quartzJobInstcDao = null;
		QrtzJobInstc qrtzJobInst = null;
		Long quartzJobInstcId = null;

		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			quartzJobInstcDao = (QuartzJobInstanceDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobInstanceDao");
			// Reads the id that jobToBeExecuted stored. It is absent when that insert did not succeed.
			if (!context.getJobDetail().getJobDataMap().containsKey(QRTZ_JOB_INSTC_ID)) {
				logger.error("No Quartz job instance id found for job " + context.getJobDetail().getName());
				logger.info("(-) jobWasExecuted ");
				return;
			}
			quartzJobInstcId = context.getJobDetail().getJobDataMap().getLong(QRTZ_JOB_INSTC_ID);
			qrtzJobInst = quartzJobInstcDao.findEntityById(quartzJobInstcId);
			if (qrtzJobInst != null) {
				// The end time is stamped whether or not the job threw, and jobException is not
				// recorded.
				qrtzJobInst.setJobInstcEndDttm(new Timestamp((new Date()).getTime()));
			}
			quartzJobInstcDao.mergeEntity(qrtzJobInst);
			quartzJobInstcDao.flush();
			// Removing the key ends the hand-off between the two callbacks for this run.
			context.getJobDetail().getJobDataMap().remove(QRTZ_JOB_INSTC_ID);
		} catch (ServiceLocatorException ex) {
			logger.error("ServiceLocator Exception while getting scheduled Quartz jobs from DB", ex);
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException while getting scheduled Quartz jobs from DB", e);
		}
		logger.info("(-) jobWasExecuted ");
	}
}
