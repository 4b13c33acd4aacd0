/*
 * Reads Quartz job records and related lists as stateless EJB data access, each call running in a
 * REQUIRED transaction. The three methods that return QrtzJob entities first load the jobs, then
 * walk each job's server-config and attribute sets so their elements are read while the entity
 * manager is still open. The list methods run named or native queries and copy each result value
 * into a list of strings. Every failure, including runtime errors, is wrapped into
 * EPWFDAOException with code -1 and the cause.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.quartz.QrtzJob;
import com.minozo.epwf.model.quartz.QrtzJobAttr;
import com.minozo.epwf.model.quartz.QrtzSrvrConfig;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzJobDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

@Stateless(name="QuartzJobDao", mappedName="com.minozo.epwf.services.dao.QuartzJobDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class QuartzJobDaoBean extends EpwfAbstractDaoBean<QrtzJob,Long> implements QuartzJobDao {

	@Override
	public List<QrtzJob> getAllSchdQuartzJobsWithCompleteDetails()
			throws EPWFDAOException {
		
		Set<QrtzSrvrConfig> serverConfigs = null;
		Set<QrtzJobAttr> attributes = null;
		List<QrtzJob> scheduledJobs = new ArrayList<QrtzJob>();
		
		try{
			// All jobs from the inherited finder; the list starts as an empty ArrayList, but this
			// result replaces it.
			scheduledJobs = super.findEntities();
			for(QrtzJob job : scheduledJobs){
				serverConfigs = job.getQuartzServerConfigs();
				attributes = job.getQuartzJobAttributes();
			
				//read all configs
				if(serverConfigs != null){
					// The loops have empty bodies; iterating still touches every element, which
					// loads lazily mapped collections before the job leaves this transaction.
					for(QrtzSrvrConfig config : serverConfigs){
					}
				}
				
				//read all attributes
				if(attributes != null){
					for(QrtzJobAttr attr : attributes){
					}
				}
			}
			
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getAllSchdQuartzJobsWithCompleteDetails()", e);
		}
		
		return scheduledJobs;
	}

	@Override
	public QrtzJob getQrtzJobRec(String jobName) throws EPWFDAOException {
		
		QrtzJob qrtzJob = null;
		Set<QrtzSrvrConfig> serverConfigs = null;
		Set<QrtzJobAttr> attributes = null;
		
		try{
			String selectQuery = " select * from QRTZ_JOB where JOB_NM = ?";
			Query query =entityManager.createNativeQuery(selectQuery,QrtzJob.class);
			query.setParameter(1,jobName);
			List<QrtzJob> jobs = query.getResultList();
			// When no job has this name qrtzJob stays null, and the getter call below throws
			// inside the try, so the caller gets EPWFDAOException, not null.
			if(jobs != null && jobs.size() != 0){
				qrtzJob = jobs.get(0);
			}
			
			serverConfigs = qrtzJob.getQuartzServerConfigs();
			attributes = qrtzJob.getQuartzJobAttributes();
			
			//read all configs
			if(serverConfigs != null){
				for(QrtzSrvrConfig config : serverConfigs){
				}
			}
			
			//read all attributes
			if(attributes != null){
				for(QrtzJobAttr attr : attributes){
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getQrtzJobRec() with Job Name :"+jobName, e);
		}
		
		return qrtzJob;
	}

	@Override
	public QrtzJob getSchdQuartzJobWithCompleteDetails(Long jobId)
			throws EPWFDAOException {
		
		Set<QrtzSrvrConfig> serverConfigs = null;
		Set<QrtzJobAttr> attributes = null;
		QrtzJob scheduledJob = null;
		
		try{
			// A missing id behaves the same way: if the finder returns null, the next line throws
			// and the catch wraps it.
			scheduledJob = super.findEntityById(jobId);
			serverConfigs = scheduledJob.getQuartzServerConfigs();
			attributes = scheduledJob.getQuartzJobAttributes();
			
			//read all configs
			if(serverConfigs != null){
				for(QrtzSrvrConfig config : serverConfigs){
				}
			}
			
			//read all attributes
			if(attributes != null){
				for(QrtzJobAttr attr : attributes){
				}
			}
			
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getSchdQuartzJobWithCompleteDetails() for JobId :"+jobId, e);
		}
		
		return scheduledJob;
	}
	
	@Override
	public List<String> getAllQrtzJobNames() throws EPWFDAOException{
		
		List<String> jobNames = new ArrayList<String>();
		
		try {
			Query query = entityManager
					.createNamedQuery("QrtzJob.getAllQrtzJobNames");
			List result = query.getResultList();
			if (result != null && result.size() > 0) {
				// toString on each row turns whatever scalar the named query selects into its text
				// form; an empty result gives an empty list, never null.
				for (int i = 0; i < result.size(); i++) {
					jobNames.add(result.get(i).toString());
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getAllQrtzJobNames()", e);
		}
		
		return jobNames;
	}
	
	@Override
	public List<String> getPossibleServerNames() throws EPWFDAOException{
		
		List<String> serverNames = new ArrayList<String>();
		
		try {
			Query query = entityManager
					.createNamedQuery("QrtzJob.getPossibleServerNames");
			List result = query.getResultList();
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					// Same copy loop as for job names; the error text below names
					// getAllQrtzJobNames although this is the server-name query.
					serverNames.add(result.get(i).toString());
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getAllQrtzJobNames()", e);
		}
		
		return serverNames;
	}
	
	@Override
	public List<String> getPossibleServerInstanceNames() throws EPWFDAOException{
		
		List<String> serverInstanceNames = new ArrayList<String>();
		
		try {
			Query query = entityManager
					.createNamedQuery("QrtzJob.getPossibleServerInstanceNames");
			List result = query.getResultList();
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					serverInstanceNames.add(result.get(i).toString());
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to getAllQrtzJobNames()", e);
		}
		
		return serverInstanceNames;
	}
	
	@Override
	public List<String> getServerInstanceNamesForSelectedServers(List<String> selectedServersList) throws EPWFDAOException {
		List<String> serverInstanceNames = null;
		try {
			// Each row is the server name and instance name joined with a hyphen, such as server
			// APP1 with instance 02 giving APP1-02; distinct removes repeats across jobs.
			Query query = entityManager
					.createNativeQuery("select distinct RUN_ON_SRVR_NM||'-'||RUN_ON_SRVR_INSTC_NM as INSTANCE_NAME from qrtz_srvr_config "+
									   "where  RUN_ON_SRVR_NM IN (?1) ");
			// The whole list is bound to one IN parameter and expanded by the persistence
			// provider; the raw result list is returned without copying.
			query.setParameter(1, selectedServersList);
			serverInstanceNames = query.getResultList();
			
			return serverInstanceNames;
			
		}catch (Throwable e) {
			throw new EPWFDAOException(-1,"Failed to execute getQuartzJobServerInstanceNames", e);
		}
		
	}	
}
