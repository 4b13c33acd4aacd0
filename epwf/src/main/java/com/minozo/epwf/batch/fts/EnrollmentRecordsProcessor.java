package com.minozo.epwf.batch.fts;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.services.process.ProcessManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FTS Adapter implementation of EPWFBatchProcessorBase for processing FTS Records.
 */
public class EnrollmentRecordsProcessor extends
		EPWFBatchProcessorBase<EPWFBatchConstants.ENROLLMENT_RECORDS_BATCH_KEYS> {

	// Creating Instance for logger class
	private static Log logger = LogFactory.getLog(EnrollmentRecordsProcessor.class);

	// Defining Instance for Enrollment Request DAO
	private EnrollmentRequestDao enrollmentRequestDao = null;
	
	// Defining constants for DOCS Fall out
	private static final String DOCS_FALL_OUT_PROC = "DocsFalloutSubProcess";

	@Override
	public Map<EPWFBatchConstants.ENROLLMENT_RECORDS_BATCH_KEYS, ArrayList<String>> getKeyValues() {
		return null;
	}

	@Override
	public void processBatch(Map<EPWFBatchConstants.ENROLLMENT_RECORDS_BATCH_KEYS, String> arguments) {
		// Both passes share one try. An exception stops the run there, while records already
		// merged keep their new status.
		try {
			// Get reference to Enrollment Request DAO
			enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.EnrollmentRequestDao");

			// Creating List and populating it with FTS records with the status *Retry*
			List<EnrollmentRequest> ftsRecordList = enrollmentRequestDao.getEnrollRecordsByStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Retry.name());

			// Processing each record in the List Object
			for (EnrollmentRequest enrollmentRequest : ftsRecordList) {
		    	// The launch runs before the status change. If it throws, the record stays Retry
		    	// and is not merged.
		    	logger.info("\n fts Record:::"+enrollmentRequest.toString()); 

		    	// Calling the method and passing the enrollmentRequest object and Processname
		    	invokeDesignerProcessAsynchronously(enrollmentRequest,"FTSOrderConstructionProcess");
				// Updating the status and Retry count for the Enrollment Request object
				enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
				// Each Retry pass raises the count by one, so a record starting at 0 reaches 3
				// after three runs.
				enrollmentRequest.setRetryCount(enrollmentRequest.getRetryCount()+1L);
				// Setting the AuditFields
				AuditingFields auditFields = enrollmentRequest.getAuditFields();
				auditFields.setLastUpdatedBy("EPWF_APP");
				auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			    enrollmentRequest.setAuditFields(auditFields);
			   // Save FTS Record
			    enrollmentRequestDao.merge(enrollmentRequest);
			    // Flushing per record writes each status change out before the next record is
			    // launched.
			    enrollmentRequestDao.flush();
			}
			
			 // Get reference to property manager
			PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
			// The property must parse as an integer. A missing or non-numeric value throws after
			// the retry pass has already run.
			String hours = propMgr.getStringProperty("EPWF.FTSAdapters", "LastDttmHours"); 
			
			// Creating List and populating it with Pending Records within the configured hours plus Error Records from the Enrollment Request
			List<EnrollmentRequest> romsRecordList = enrollmentRequestDao.getEnrollRecordsByStatusAndTime(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name(), Integer.valueOf(hours));
			// Error records are taken regardless of age, unlike Pending ones, which are limited by
			// the configured hours.
			List<EnrollmentRequest> errorRecList = enrollmentRequestDao.getEnrollRecordsByStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.name()); 			
			// The list returned by the DAO is extended in place, so it has to be modifiable.
			romsRecordList.addAll(errorRecList);
			// Processing each record in the List Object
			for (EnrollmentRequest enrollmentRequest : romsRecordList) {
		    	// The second pass only launches the fallout process and changes no record state.
		    	logger.info("Docs Rec:::"+enrollmentRequest.toString()); 

		    	// Calling the method and passing the enrollmentRequest object and Processname
		    	invokeDesignerProcessAsynchronously(enrollmentRequest,DOCS_FALL_OUT_PROC);	
			}
			
		} catch (Exception ex) {
			// catching everything
			logger.error("Enrollment records batch failed", ex);
			throw new RuntimeException(ex);
		}

	}

	/**
	 * The master request id is always the enrollment request id. The owner id is the source
	 * transaction id only for the fallout process when that id is set, otherwise the enrollment
	 * request id.
	 */
	private void invokeDesignerProcessAsynchronously(EnrollmentRequest enrollmentRequest, String processName) throws Exception{ 
		logger.info("invokeDesignerProcessAsynchronously(+)");
		
        // Get process Id
        Long processId = getProcessId(processName); 
        // Get reference to service locator
        ServiceLocator locator = ServiceLocator.getInstance();
        // Create a process manager instance
        ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
        
		// if subprocess is DocsFalloutSubProcess and source Transaction id is not null then launch it with the source Transaction id
		if(DOCS_FALL_OUT_PROC.equals( processName ) && enrollmentRequest.getSourceTransactionId() !=null) {
			Long sourceTransactionId = enrollmentRequest.getSourceTransactionId();
			logger.info("Source Transaction id for this ER req-"+sourceTransactionId);
            // Pass enrollment request id as master request id, source Transaction id as owner id, and launch the process
            procMgr.launchProcess(processId, String.valueOf(enrollmentRequest.getEnrollmentRequetId()), EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(), sourceTransactionId, null, null, null);			
			logger.info("DocsFallout Process initiated for this Enrollment Request Id :- "+enrollmentRequest.getEnrollmentRequetId());
		} else {
			// Otherwise pass enrollment record request id as master request id and launch the process
            procMgr.launchProcess(processId, String.valueOf(enrollmentRequest.getEnrollmentRequetId()), EnrollAndUnEnrollAutoPayProcessor.class.getSimpleName(), enrollmentRequest.getEnrollmentRequetId(), null, null, null);	
			logger.info("FTSOrder initiated for this Enrollment Request Id :- "+enrollmentRequest.getEnrollmentRequetId());
		}
        logger.info("invokeDesignerProcessAsynchronously(-)");
	}
	
	/**
     * This method returns the process identifier of the given process name.
     *
     * @param procname String containing name of the process.
     * @return Long containing the process identifier.
     * @throws Exception upon system failure.
     */
    protected Long getProcessId(
        String procname)
            throws Exception
    {
        // Get reference to service locator
        ServiceLocator locator = ServiceLocator.getInstance();

        // Create a process manager instance
        ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
        return procMgr.findProcessId(procname, 0);
    }

}
