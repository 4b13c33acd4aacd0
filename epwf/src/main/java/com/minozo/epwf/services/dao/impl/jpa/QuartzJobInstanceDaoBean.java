/*
 * Reads Quartz job-instance data for an admin view of batch runs: manually triggered runs, runs
 * still open or long running, jobs due to run soon, and a filtered search of past runs. Two
 * methods hand back raw rows from named queries. The others build native Oracle SQL (sysdate,
 * trunc, to_Date), bind positional parameters and map each row by column position into a view
 * object, with dates as text in the form dd-MMM-yy HH:mm:ss. All queries use the entityManager
 * inherited from EpwfAbstractDaoBean, and every method rethrows any failure as EPWFDAOException
 * with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.admin.BatchJobsSearchVo;
import com.minozo.epwf.model.admin.BatchesInProgressVo;
import com.minozo.epwf.model.admin.ScheduledBatchJobsVo;
import com.minozo.epwf.model.quartz.QrtzJobInstc;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzJobInstanceDao;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless session bean; REQUIRED makes each method join the caller's transaction or start a new
 * one when there is none.
 */
@Stateless(name = "QuartzJobInstanceDao", mappedName = "com.minozo.epwf.services.dao.QuartzJobInstanceDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class QuartzJobInstanceDaoBean extends EpwfAbstractDaoBean<QrtzJobInstc, Long> implements QuartzJobInstanceDao {

	private static Log logger = LogFactory.getLog(QuartzJobInstanceDaoBean.class);
	
	/**
	 * Runs a named query with three positional parameters: the caller's start and end date
	 * strings, and a list holding the single user name EPWF_APP. Rows come back as they are, with
	 * the column layout set by the named query.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getManuallyTriggeredBatches(String startDate, String enddate) throws EPWFDAOException {
        List<Object[]> manuallyTrigBarches=null;
        String searchQuery= null;
    	logger.info("(+)getManuallyTriggeredBatches");
        Query query = null;
        try {
        	// Bound as a list rather than a bare string, so parameter 3 is passed as a collection
        	// value.
        	List<String> lastModifiedBy = new ArrayList<String>();
        	lastModifiedBy.add("EPWF_APP");
        	query = entityManager.createNamedQuery("QuartJobInstanceDao.getManuallyTriggeredBatches");
            query.setParameter(1, startDate);

            query.setParameter(2, enddate);
           
            query.setParameter(3, lastModifiedBy);
            manuallyTrigBarches = query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1,new StringBuilder("Failed to execute query[").append(searchQuery).append("]").toString(), e);
        }
        logger.info("(+)getManuallyTriggeredBatches");
        return manuallyTrigBarches;
    }

	
	
	//It gets the pending or long running job instance details between the given dates
	@SuppressWarnings("unchecked")
	public List<Object[]> getPendingORLongRunningJobInstcDetailsforSysdate(String startDate, String endDate) 
			throws EPWFDAOException {
		
		logger.info("(+)getPendingORLongRunningJobInstcDetails");
		
		String selectQuery=null;       
		List<Object[]> qrtzJobInstcRecs = null;                
		
		try 
		{
			// Positional parameters 1 and 2 carry the start and end date strings straight into the
			// named query.
			Query query = entityManager.createNamedQuery("QuartJobInstanceDao.getLongRunningAndInProgressBatchInfo");
			query.setParameter(1, startDate);
			query.setParameter(2, endDate);
			qrtzJobInstcRecs = query.getResultList();		
		}catch(Throwable e){
			throw new EPWFDAOException(-1,"Failed to getJobInstcDetailsforSysdate()");
		}
		
		logger.info("(-)getPendingORLongRunningJobInstcDetails");
		return qrtzJobInstcRecs;
	}
	
	/**
	 * Lists today's Quartz jobs that have started but not ended, together with batch_transaction
	 * rows created today by such a job. The native query unions two branches and sorts all rows by
	 * start time, and each row becomes a BatchesInProgressVo. The returned list is empty, not
	 * null, when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public List<BatchesInProgressVo> getBatchesInProgress(String batchStatusCodes) throws EPWFDAOException {
		
		logger.info("(+)getBatchesInProgress()");
		
		List<BatchesInProgressVo> batchesInprogressList = new ArrayList<BatchesInProgressVo>();
		
		BatchesInProgressVo batchesInProgress = null;
		List<Object[]> batchList=null;		
		StringBuffer sqlQuery = new StringBuffer();
		try {
		  
		  // First branch: job instances whose start date is today and whose end time is still
		  // null, joined to server config and job. Batch columns are selected as null so that both
		  // branches have the same seven columns.
		  sqlQuery.append("select * from( SELECT  qj.job_nm ,qsc.run_on_srvr_nm ,qsc.run_on_srvr_instc_nm,null as batch_transaction_id,");
		  sqlQuery.append(" null as batch_record_cnt,null as batch_status_cd,qji.JOB_INSTC_STRT_DTTM  job_trig_start_time FROM QRTZ_JOB_INSTC qji,qrtz_srvr_config qsc,qrtz_job qj ");
		  sqlQuery.append(" where trunc(qji.JOB_INSTC_STRT_DTTM) = trunc(sysdate) and qji.JOB_INSTC_END_DTTM IS NULL and  qji.job_id=qsc.job_id ");
		  // Second branch: batch transactions whose status is in ?1, matched to a still-open job
		  // of today by transaction type and by one of that job's attribute values equalling the
		  // source, vendor or destination code.
		  sqlQuery.append(" and qsc.job_id = qj.job_id  UNION select bt.BATCH_TRANSACTION_TYP as job_nm,null as run_on_srvr_nm ,null as  run_on_srvr_instc_nm");
		  sqlQuery.append(" ,bt.batch_transaction_id ,bt.batch_record_cnt,bt.batch_status_cd,bt.CREATED_DTTM job_trig_start_time from batch_transaction bt ,");
		  sqlQuery.append(" (SELECT qj.job_id, qj.job_nm ,qsc.run_on_srvr_nm ,qsc.run_on_srvr_instc_nm,null as batch_transaction_id,null as batch_record_cnt");
		  sqlQuery.append(" ,qji.JOB_INSTC_STRT_DTTM  job_strt_tm, qj.batch_transaction_typ FROM QRTZ_JOB_INSTC qji,qrtz_srvr_config qsc,qrtz_job qj ");
		  sqlQuery.append(" where trunc(qji.JOB_INSTC_STRT_DTTM) = trunc(sysdate) and qji.JOB_INSTC_END_DTTM IS NULL and  qji.job_id=qsc.job_id");
		  sqlQuery.append(" and qsc.job_id = qj.job_id )  cc, qrtz_job_attr qja where bt.batch_status_cd in (?1)");
		  sqlQuery.append(" and trunc(bt.CREATED_DTTM) = trunc(sysdate) and bt.batch_transaction_typ = cc.batch_transaction_typ and qja.job_id=cc.job_id");
		  sqlQuery.append(" and (qja.attr_value=bt.source_application_cd or qja.attr_value=bt.vendor_cd or qja.attr_value=bt.destination_application_cd)");
		  // Oracle date arithmetic counts in days, so 30/(24*60) is 30 minutes: a transaction
		  // counts only if it was created within 30 minutes after its job started.
		  sqlQuery.append(" and bt.CREATED_DTTM >= cc.job_strt_tm and bt.CREATED_DTTM <=cc.job_strt_tm +30/(24*60)) ord_cls order by ord_cls.job_trig_start_time");
		  
		  logger.info(sqlQuery.toString());
	        
	      Query query = entityManager.createNativeQuery(sqlQuery.toString());
	      query.setParameter(1, batchStatusCodes);
	      
	  	  batchList = query.getResultList();
		  
	  	if ((batchList != null) & !batchList.isEmpty())
		{
  			// Columns by position: 0 job name, 1 server, 2 instance, 3 transaction id, 4 record
  			// count, 5 status; column 6, the start time, serves only for ordering.
  			for (Object[] batchRec : batchList)
			{
	      		batchesInProgress = new BatchesInProgressVo();
	      		batchesInProgress.setBatchJobName((String)batchRec[0]);
	      		batchesInProgress.setRunOnServerName((String)batchRec[1]);
	      		batchesInProgress.setRunOnInstanceName((String)batchRec[2]);
	      		// String.valueOf turns numeric columns into text. Nulls are skipped because
	      		// String.valueOf would give the text "null", so rows from the job branch leave
	      		// these fields unset.
	      		if(batchRec[3]!=null) {
	      		batchesInProgress.setBatchTransactionId(String.valueOf(batchRec[3]));}
	      		if(batchRec[4]!=null) {
	      		batchesInProgress.setBatchRecordCount(String.valueOf(batchRec[4]));}
	      		if(batchRec[5]!=null){
	      		batchesInProgress.setBatchStatusCd(String.valueOf(batchRec[5]));}
	      		batchesInprogressList.add(batchesInProgress);
			}
		}
			
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to execute getBatchesInProgress", e);
		}
		
		logger.info("(-)getBatchesInProgress()");
		return batchesInprogressList;
	}

	
	/**
	 * Lists job instances whose next run time lies between now and now plus hours/24 days, ordered
	 * by that time. For hours = 6 the window is sysdate to sysdate + 0.25, the next six hours;
	 * hours = 0 matches only a next run time equal to now.
	 */
	@SuppressWarnings("unchecked")
	public List<ScheduledBatchJobsVo> getScheduledBatchJobsForNextHours(int hours) throws EPWFDAOException {
		
		logger.info("(+)getScheduledBatchJobsForNextHours()");
		
		List<ScheduledBatchJobsVo> scheduledJobsList = new ArrayList<ScheduledBatchJobsVo>();
		
		ScheduledBatchJobsVo scheduledBatchJobs = null;
		List<Object[]> batchList=null;		
		StringBuffer sqlQuery = new StringBuffer();
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; its MMM month
		// names follow the JVM default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
		try {
			
			sqlQuery.append("SELECT  c.job_nm as JOB_NM, b.run_on_srvr_nm as SERVER_NM,b.run_on_srvr_instc_nm as INSTANCE_NM,");
		  sqlQuery.append(" a.job_next_run_dttm as JOB_NXT_RUN_DTTM  FROM QRTZ_JOB_INSTC a,qrtz_srvr_config b,qrtz_job c");
		  sqlQuery.append(" where a.job_next_run_dttm between sysdate and sysdate+(?1)/24 ");
		  sqlQuery.append(" and  a.job_id=b.job_id and b.job_id = c.job_id order by a.job_next_run_dttm ");
			  
		  Query query = entityManager.createNativeQuery(sqlQuery.toString());
		  query.setParameter(1, hours);
		  
		  batchList = query.getResultList();
		  
		  logger.info(sqlQuery.toString());
		  
	  if ((batchList != null) & !batchList.isEmpty())
		{
			for (Object[] batchRec : batchList)
			{
				scheduledBatchJobs = new ScheduledBatchJobsVo();
				scheduledBatchJobs.setBatchJobName((String)batchRec[0]);
				scheduledBatchJobs.setRunOnServerName((String)batchRec[1]);
				scheduledBatchJobs.setRunOnInstanceName((String)batchRec[2]);
				if(batchRec[3]!=null) {
					// format accepts java.util.Date values such as a Timestamp; a column of any
					// other type throws, and the catch below wraps the error.
					scheduledBatchJobs.setJobNextRunDttm(sdf.format(batchRec[3]));
				} else {
					scheduledBatchJobs.setJobNextRunDttm(null);
				}	
				scheduledJobsList.add(scheduledBatchJobs);
			}
		}
			
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to execute getScheduledBatchJobsForNextHours", e);
		}
		
		logger.info("(-)getScheduledBatchJobsForNextHours()");
		return scheduledJobsList;
	}
	
	/**
	 * Searches job instances with optional filters and maps each row to a BatchJobsSearchVo.
	 * Placeholders keep fixed numbers (1 start, 2 end, 3 servers, 4 instances, 5 job name) whether
	 * or not the earlier ones are used, and the same tests decide both the SQL text and the
	 * bindings. Given times must match DD-MON-YY HH24:MI:SS.
	 */
	@SuppressWarnings("unchecked")
	public List<BatchJobsSearchVo>  getBatchJobsForTheSearchCriteria(List<String> serverNames, List<String> instanceNames,
			String startTime, String endTime, String batchJobName) throws EPWFDAOException{
		
		logger.info("(+)getBatchJobsForTheSearchCriteria()");
		
		List<BatchJobsSearchVo> batchJobsForSearchList = new ArrayList<BatchJobsSearchVo>();
		
		BatchJobsSearchVo batchJobsSearch = null;
		List<Object[]> batchList=null;		
		StringBuffer sqlQuery = new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
		Date sysDate = new Date();
		try {
			
			sqlQuery.append("SELECT  c.job_nm as JOB_NM,b.run_on_srvr_nm as SERVER_NM,b.run_on_srvr_instc_nm as INSTANCE_NM,");
		  sqlQuery.append(" a.job_instc_strt_dttm as START_DTTM,a.job_instc_end_dttm as END_DTTM,a.curr_instc_attr_txt as CURR_INSTC_ATTR,");
		  sqlQuery.append(" a.job_next_run_dttm as NEXT_DTTM,a.created_user_nm as CREATED_USER FROM QRTZ_JOB_INSTC a,");
		  sqlQuery.append(" qrtz_srvr_config b,qrtz_job c where  a.job_id=b.job_id and b.job_id = c.job_id");
		  
		  // If either time is missing, both are dropped: startTime becomes today's date as
		  // dd-MMM-yy, endTime becomes null, and the search covers every instance that started
		  // today.
		  if (MiscUtils.isStringNullOrEmpty(startTime) || MiscUtils.isStringNullOrEmpty(endTime)) {
			  sdf = new SimpleDateFormat("dd-MMM-yy");
			  startTime = sdf.format(sysDate);
			  endTime = null;
			  // Restores the full timestamp pattern so the row mapping below also prints times.
			  sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");  
			  sqlQuery.append(" and trunc(a.job_instc_strt_dttm) = to_Date(?1,'DD-MON-YY') ");
		  } else {
			sqlQuery.append(" and a.job_instc_strt_dttm between to_Date(?1,'DD-MON-YY HH24:MI:SS') ");	
			sqlQuery.append(" and to_Date(?2,'DD-MON-YY HH24:MI:SS') ");
		  }
		  if (serverNames != null) {
				sqlQuery.append(" and b.run_on_srvr_nm IN (?3)");
		  }
		  if (instanceNames != null) {
			  sqlQuery.append(" and b.run_on_srvr_instc_nm IN (?4)");
		  }
		  if (!MiscUtils.isStringNullOrEmpty(batchJobName)) {
			  sqlQuery.append(" and c.job_nm = ?5 ");
		  }
		  sqlQuery.append(" order by a.job_instc_strt_dttm ");
		  
		  Query query = entityManager.createNativeQuery(sqlQuery.toString());
		  
		  // Repeats the earlier choice. After the default branch endTime is null, so only ?1 is
		  // bound; when both times are given, ?1 and ?2 are bound.
		  if (MiscUtils.isStringNullOrEmpty(startTime) || MiscUtils.isStringNullOrEmpty(endTime)) {
			  query.setParameter(1, startTime);
		  } else {	  
			query.setParameter(1, startTime);
			query.setParameter(2, endTime);
		  } 	
			if(serverNames != null) {
				query.setParameter(3, serverNames);
			}	
			if(instanceNames != null) {
				query.setParameter(4, instanceNames);
			}
			if(!MiscUtils.isStringNullOrEmpty(batchJobName)) {
				query.setParameter(5, batchJobName);
			}	
		  
		  batchList = query.getResultList();
		  
		  if (batchList != null && !batchList.isEmpty())
			{
				// Columns by position: 0 job, 1 server, 2 instance, 3 start, 4 end, 5 attribute
				// text, 6 next run, 7 creating user. The three dates become text and nulls stay
				// null.
				for (Object[] batchRec : batchList)
				{
                batchJobsSearch = new BatchJobsSearchVo();
					batchJobsSearch.setBatchJobName((String)batchRec[0]);
					batchJobsSearch.setRunOnServerName((String)batchRec[1]);
					batchJobsSearch.setRunOnInstanceName((String)batchRec[2]);
					if(batchRec[3]!=null) {
						batchJobsSearch.setJobInstanceStrtDttm(sdf.format(batchRec[3]));
					} else {
						batchJobsSearch.setJobInstanceStrtDttm(null);
					}	
					if(batchRec[4]!=null) {
						batchJobsSearch.setJobInstanceEndDttm(sdf.format(batchRec[4]));
					} else {
						batchJobsSearch.setJobInstanceEndDttm(null);
					}	
					batchJobsSearch.setCurrInstanceAttrTxt((String)batchRec[5]);
					if(batchRec[6]!=null) {
						batchJobsSearch.setJobNextRunDttm(sdf.format(batchRec[6]));
					} else {
						batchJobsSearch.setJobNextRunDttm(null);
					}	
					batchJobsSearch.setCreatedUserNm((String)batchRec[7]);
					batchJobsForSearchList.add(batchJobsSearch);
				}
			}
			
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to execute getBatchJobsForTheSearchCriteria", e);
		}
		
		logger.info("(+)getBatchJobsForTheSearchCriteria()");
		return batchJobsForSearchList;
		
	}
	
	
	/**
	 * True only when the named query returns at least one row and its first value, cast to
	 * Timestamp, is null, meaning no end time; no rows gives false. A value of another type fails
	 * the cast and is rethrown as EPWFDAOException.
	 */
	public boolean isCurrentRunningJob(Long jobId) throws EPWFDAOException {
		boolean isCurntRungJob=false;
		try {
			Query query =entityManager.createNamedQuery("QuartzJobInstance.isCurrentRunningJob")
				.setParameter(1, jobId);
			List result = query.getResultList();
			if(result!=null && result.size()!=0){
				Timestamp end_date = (Timestamp)result.get(0);
				if(end_date==null){
					isCurntRungJob=true;
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to run isCurrentRunningJob(Long jobId)", e);
		}
		return isCurntRungJob;
	}
}
