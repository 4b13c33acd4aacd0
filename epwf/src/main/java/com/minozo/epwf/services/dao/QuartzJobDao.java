/*
 * Remote EJB data-access contract for QrtzJob entities with Long keys. It adds lookups of one job
 * by name or id, a full list of scheduled jobs, and String lists of job, server and
 * server-instance names.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.quartz.QrtzJob;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface QuartzJobDao extends EpwfAbstractDao<QrtzJob, Long> {
	public List<QrtzJob> getAllSchdQuartzJobsWithCompleteDetails() throws EPWFDAOException;
	public QrtzJob getQrtzJobRec(String jobName) throws EPWFDAOException;
	public QrtzJob getSchdQuartzJobWithCompleteDetails(Long jobId) throws EPWFDAOException;
	public List<String> getAllQrtzJobNames() throws EPWFDAOException;
	public List<String> getPossibleServerInstanceNames() throws EPWFDAOException;
	public List<String> getPossibleServerNames() throws EPWFDAOException;
	/**
	 * Takes a list of server names, such as those from getPossibleServerNames, and returns
	 * instance names as plain strings.
	 */
	public List<String> getServerInstanceNamesForSelectedServers(List<String> selectedServers) throws EPWFDAOException;
}
