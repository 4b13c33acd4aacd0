package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.quartz.QrtzJob;
import com.minozo.epwf.model.quartz.QrtzJobAttr;
import com.minozo.epwf.model.quartz.QrtzSrvrConfig;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzJobDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.startup.StartupClass;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Implements StartupClass so that it can be notified of startup and shutdown of EPWF
 */
public class QuartzSchedulerJobRegistration implements StartupClass
{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(QuartzSchedulerJobRegistration.class);
	
	/** Reference to the default scheduler from the scheduler factory */
	protected static Scheduler sched;
	
	/** reference to the service locator class */
	protected ServiceLocator serviceLocator;
	
	//inject the quartzJobDao
	QuartzJobDao quartzJobDao = null;

	/**
	 * Load all jobs via the scheduler factory
	 */
	public void loadQuartzJobs() throws StartupException
	{
		// Any failure while loading (DB lookup, unknown class name, bad cron expression, duplicate
		// job name) ends the whole load and is rethrown as a StartupException. Jobs already
		// scheduled stay scheduled, because the scheduler is started before the loop.
		logger.info("(+)loadQuartzJobs()");		
		
     	try
     	{
			List<QrtzJob> scheduledJobs = getAllScheduledJobs();

			String cronTime = null;

			// create a new job listener for EPWF
			JobListener jobListener = new QuartzJobListener();

			logger.info("scheduledJobs.size() = " + scheduledJobs.size());

			// The shared default scheduler is kept in a static field so that onShutdown, refresh
			// and reload act on this same instance.
			sched = StdSchedulerFactory.getDefaultScheduler();
			// assign a listener to the scheduler */
			sched.addGlobalJobListener(jobListener);
			// The listener is added before start so that no job execution runs without it.
			sched.start();

			// loop through each of the scheduled jobs and start the job...
			for(QrtzJob scheduledJob: scheduledJobs)
			{
				// A null or empty cron expression means this server is not selected for the job,
				// so nothing is registered for it.
				cronTime = getJobRunTime(scheduledJob);
				
				if(MiscUtils.isStringNullOrEmpty(cronTime) == false)
				{
					logger.info("Job " + scheduledJob.getJobNm() + " is enabled on this server.");

					// instantiate the job
					Class<? extends Job> aJob = (Class<? extends Job>) Class.forName(scheduledJob.getJobClassNm());

					// create the job detail
					JobDetail jobDetail = new JobDetail(scheduledJob.getJobNm(), "DEFAULT", aJob);

					// retrieve any initialization values for this Job.
					Map<String, String> argumentValues = getArgumentValues(scheduledJob);
	
					if(argumentValues != null)
					{							
						// Set any initialization values as a data map
						jobDetail.getJobDataMap().putAll(argumentValues);
					}
					// JOB_ID is put after the attribute values, so an attribute named JOB_ID is
					// overwritten by the job's id.
					jobDetail.getJobDataMap().put("JOB_ID", scheduledJob.getJobId());
	
					// create the trigger
					CronTrigger trigger = new CronTrigger(scheduledJob.getJobNm(), "DEFAULT", cronTime);
	
					// Assign the trigger and assign a listener
					sched.scheduleJob(jobDetail, trigger);
					logger.info("Scheduler is started");
					
					// Get first running time and report it.
					Date d = trigger.getNextFireTime();

	   			    Calendar cal = Calendar.getInstance();
	   				cal.setTime(d);
					logger.info("***** " + scheduledJob.getJobNm() + " is started and will first commence at [" + MiscUtils.getDateString(cal) + "]");
				}
				else
				{
					logger.info("Job " + scheduledJob.getJobNm() + " is not enabled on this server.");
				}
			}
		} catch (Exception ex)
		{
			// Only the message is carried into the StartupException, so the stack trace is kept
			// only in this log entry.
			logger.error(ex.getMessage(), ex);
			throw new StartupException(ex.getMessage());
		}
		
		logger.info("(-)loadQuartzJobs()");
	}
	
	

	/**
	 * On Shutdown of the application pick up shutdown of the quartz jobs too
	 */
	public void onShutdown()
	{
		logger.info("(+)OnShutdown()");
		
		clearQuartzJobs();

		logger.info("(-)OnShutdown()");
	}

	/**
	 * On Startup of the application pick up start up of the quartz jobs too
	 */

	public void onStartup() throws StartupException
	{
		logger.info("(+)onStartup()");
		loadQuartzJobs();
		logger.info("(-)onStartup()");
	}
	
	/**
	 *  
	 * Clear Quartz Jobs
	 */
	private void clearQuartzJobs()
	{
		logger.info("(+)clearQuartzJobs");
		try
		{
			// Passing true waits for running jobs to finish before returning. A shut-down Quartz
			// scheduler cannot be restarted, so loadQuartzJobs obtains a new one.
			sched.shutdown(true);
		} catch (SchedulerException e)
		{
			logger.error("Error on shut down of QuartzSchedulerTaskRegistration " + e.getMessage() + e);
		}
		
		logger.info("(-)clearQuartzJobs");
	}
	
	/**
	 * get all scheduled jobs that are active
	 */
	private List<QrtzJob> getAllScheduledJobs()  throws  Exception
	{
		logger.info("(+)getAllScheduledJobs");
		//get all scheduled jobs from DB
		List<QrtzJob> quartzJobDetails = new ArrayList<QrtzJob>();
		
		try
		{
			//initialize the service locator
			serviceLocator = ServiceLocator.getInstance();			
			// The DAO is looked up again on every call and kept in the field.
			quartzJobDao = (QuartzJobDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobDao");

			quartzJobDetails = quartzJobDao.getAllSchdQuartzJobsWithCompleteDetails();
		} catch (ServiceLocatorException ex)
		{
			logger.error("ServiceLocator Exception while getting scheduled Quartz jobs from DB", ex);
			throw new Exception(ex.getMessage());			
		} catch (EPWFDAOException e)
		{
			logger.error("EPWFDAOException while getting scheduled Quartz jobs from DB", e);
			throw new Exception(e.getMessage());			
		}

		logger.info("(-)getAllScheduledJobs");
		return quartzJobDetails;
	}

	/**
	 * Gets the cron expression of the job for this server
	 * 
	 * @param job The job to process
	 * @return The cron expression if the job is enabled on this server, null otherwise
	 */
	private String getJobRunTime(QrtzJob job)
	{
		// Server configs are checked in Set iteration order. The first config with a non-empty
		// server name whose instance name is empty, matches this WebLogic name ignoring case, or
		// meets an empty WebLogic name, and whose server matches this host with flag "Y", decides
		// the result. Otherwise the remaining configs are examined.
		Set<QrtzSrvrConfig> serverConfigs = job.getQuartzServerConfigs();
		String runOnServerFlag = null;
		String runOnServerName = null;
		String runOnServerInstanceName = null;		
		
		// This is the WebLogic server instance name, compared against the config's instance name.
		String serverName = MiscUtils.getNotNullString(System.getProperty("weblogic.Name"));
		
		logger.info("serverName:=["+ serverName +"]");
		for (QrtzSrvrConfig serverConfig : serverConfigs)
        {
			logger.info ("ServerConfig :"+serverConfigs.size() );			
			
			runOnServerFlag = serverConfig.getRunOnSrvrInd();
			runOnServerName = serverConfig.getRunOnSrvrNm();
			runOnServerInstanceName = serverConfig.getRunOnSrvrInstcNm();

			logger.info("runOnServer:=[" + runOnServerFlag + "]");
			logger.info("runOnServerList:=[" + runOnServerName + "]");
			logger.info("runOnServerNameList:=[" + runOnServerInstanceName + "]");
			
			logger.info("serverName:=[" + serverName + "]");
			
			if(!runOnServerName.equals("") && (runOnServerInstanceName.equals("")||MiscUtils.isStringNullOrEmpty(serverName)||serverName.equalsIgnoreCase(runOnServerInstanceName)))
			{
				try
				{
					// Try to test run server by hostname/cname/ip address
					InetAddress ia = InetAddress.getLocalHost();   
					if (ia != null)
					{
						logger.info("HostAddress: " + ia.getHostAddress());
						logger.info("HostName: " + ia.getHostName());
						logger.info("CanonicalHostName: " + ia.getCanonicalHostName());
						
						logger.info("Searching for server =: "+ runOnServerName);
						// The configured server may be given as an IP address, a host name or a
						// canonical name. For example, a configured name of "host1" with flag "Y"
						// returns the cron value when getHostName() is "HOST1".
						if(runOnServerName.equalsIgnoreCase(ia.getHostAddress()))
						{
							logger.info("Match: Running on server[" + runOnServerName + "] by HostAddress");
							if("Y".equalsIgnoreCase(runOnServerFlag))
								return serverConfig.getCrnRunSchedVal();
						}
						
						if(runOnServerName.equalsIgnoreCase(ia.getHostName()))
						{
							logger.info("Match: Running on server[" + runOnServerName + "] by HostName");
							if("Y".equalsIgnoreCase(runOnServerFlag))
								return serverConfig.getCrnRunSchedVal();
						}
													
						if(runOnServerName.equalsIgnoreCase(ia.getCanonicalHostName()))
						{
							logger.info("Match: Running on server[" + runOnServerName + "] by CanonicalHostName");
							if("Y".equalsIgnoreCase(runOnServerFlag))
								return serverConfig.getCrnRunSchedVal();
						}
					}
					// This is reached when no address form matches or the flag is not "Y". It
					// goes on to try the remaining configs.
					logger.info("No Match...Not running on this server");						
					continue;
					
				} catch (Exception e)
				{
					// A failed local host lookup falls through to the next config.
					logger.warn("ERROR in runOnServer:" + " \n" + MiscUtils.printStackTraceToString(e));
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the argument values for a job as a hashmap
	 * 
	 * @param job The job to process
	 * @return A Map of arguments, if availble, null otherwise
	 */
	private Map<String, String> getArgumentValues(QrtzJob job)
	{
		// Attributes with null or empty values are left out. With duplicate names, the one
		// iterated last wins.
		Map<String, String> arguments = new HashMap<String, String>();
		
		Set<QrtzJobAttr> attributes = job.getQuartzJobAttributes();
		for(QrtzJobAttr attribute: attributes)
		{
			if(MiscUtils.isStringNullOrEmpty(attribute.getAttrValue()) == false)
				arguments.put(attribute.getAttrNm(), attribute.getAttrValue());
		}
		
		// An empty result is returned as null, so callers must check for null before calling
		// putAll.
		if((arguments != null) && (arguments.size() > 0))
			return arguments;
		else
			return null;
	}	
	
	
	/**
	 * 
	 * refresh Quartz Jobs
	 */
	public void refreshQuartzJobs() throws StartupException
	{
		logger.info("(+)refreshQuartzJobs");
		// Clearing shuts the whole scheduler down, so every job is stopped and then reloaded from
		// the DB.
		clearQuartzJobs();
		loadQuartzJobs();
		
		logger.info("(-)refreshQuartzJobs");
	}
	
	
/**
 * jobId must parse as a long. An id with no scheduled job found leaves the scheduler unchanged.
 */
public void reloadQuartzJob(String jobId) throws Exception 
{
	logger.info("(+)reloadQuartzJob");
	
	QrtzJob job = null;
	//initialize the service locator
	serviceLocator = ServiceLocator.getInstance();			
	quartzJobDao = (QuartzJobDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobDao");

	job = quartzJobDao.getSchdQuartzJobWithCompleteDetails(Long.parseLong(jobId));
	
	if( null!= job){
	
		// An existing job with the same name is removed first, because scheduling a second job
		// under that name would be rejected.
		JobDetail currJob = sched.getJobDetail(job.getJobNm(), "DEFAULT");
		//remove the job if already running
		if(currJob != null)
		{
			//remove the job from the scheduler
			sched.deleteJob(job.getJobNm(), "DEFAULT");
		}
		
	
		Set<QrtzSrvrConfig> serverConfigs = job.getQuartzServerConfigs();
		String runOnServInd = null;
		
		for (QrtzSrvrConfig qrtzServerConfig : serverConfigs)
		{
			// Only the indicator of the config iterated last is kept. With several configs, Set
			// order decides which one enables the job.
			runOnServInd = qrtzServerConfig.getRunOnSrvrInd();
		}
		
		//start job on this server - if it enabled...
		if ( runOnServInd.equalsIgnoreCase("Y")){
			// instantiate the job
			Class<? extends Job> aJob = (Class<? extends Job>) Class.forName(job.getJobClassNm());

			// create the job detail
			JobDetail jobDetail = new JobDetail(job.getJobNm(), "DEFAULT", aJob);
			
			//get the job attributes		
			Map<String, String> argumentValues = getArgumentValues(job);
			if(argumentValues != null)
			{							
				// Set any initialization values as a data map
				jobDetail.getJobDataMap().putAll(argumentValues);
			}
			jobDetail.getJobDataMap().put("JOB_ID", job.getJobId());			
			
			//get the cron based on runOnServerList and runOnServerNameList 
			String cronTime = getJobRunTime(job);
			
			// A null or empty cron expression means this server is not selected for the job.
			if(MiscUtils.isStringNullOrEmpty(cronTime) == false){
				// create the trigger
				CronTrigger trigger = new CronTrigger(job.getJobNm(), "DEFAULT", cronTime);
				
				// Assign the trigger and assign a listener
				sched.scheduleJob(jobDetail, trigger);
			}
		}
	}
	logger.info("(-)reloadQuartzJob");
}

	

}
