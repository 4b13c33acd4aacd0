/*
 * Turns scheduled Quartz job rows, read through a DAO, into BatchJobVo entries split into two
 * static maps keyed by display name: jobs whose name contains "Archival" or "Purg" go to the
 * archival map, the rest to the batch map. Each entry carries a parameter map sorted by name,
 * seeded with a hidden JOB_ID and extended with one BatchParamsVo per job attribute that has a GUI
 * config record. getAllScheduledJobs builds both maps and assigns them at its end; loadCache calls
 * it directly, and the two getters call it only when their map is null or empty.
 */
package com.minozo.epwf.services.cache.admin;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.admin.BatchJobVo;
import com.minozo.epwf.model.admin.BatchParamsVo;
import com.minozo.epwf.model.quartz.QrtzAdminGuiConfig;
import com.minozo.epwf.model.quartz.QrtzJob;
import com.minozo.epwf.model.quartz.QrtzJobAttr;
import com.minozo.epwf.services.cache.EPWFCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzAdminGuiConfigDao;
import com.minozo.epwf.services.dao.QuartzJobDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchJobDetailsCache implements EPWFCache {
    
    private static BatchJobDetailsCache batchJobDetailsCache = null;
    
    /**
     * Null until clearCache or a first load assigns it; both getters treat null or empty as not
     * loaded yet.
     */
    private static HashMap<String, BatchJobVo> scheduledBatchJobsMap = null;
    private static HashMap<String, BatchJobVo> scheduledArchivalJobsMap = null;
    
    private static final Logger logger = LoggerFactory.getLogger(BatchJobDetailsCache.class);
    
    /**
     * Set by getAllScheduledJobsFromDb and reused by buildBatchJobDetails to look up the GUI
     * config DAO, so job details must be built only after the jobs have been fetched in the same
     * run.
     */
    protected ServiceLocator serviceLocator;
    protected QuartzJobDao quartzJobDao = null;
    
    /**
     * Maps a Quartz job name to the label used as its key in the cached maps; many entries map a
     * name to itself, and names not listed fall back to the job name in getDisplayName.
     */
    private static final Map<String, String> displayNameMap = new HashMap<>();
    static {
        displayNameMap.put("AcxiomAutopayConfirmationFilesQuatrzJob", "AcxiomAutopayConfirmationFilesQuatrzJob");
        displayNameMap.put("AutoPayUpdateEnrollmentStatusQuartzJob", "AutoPayUpdateEnrollmentStatusQuartzJob");
        displayNameMap.put("ACHDailyReportGenerationQuartzJob", "ACHDailyReportGenerationQuartzJob");
        displayNameMap.put("BatchPaymentRequestQuartzJob", "BatchPaymentRequestQuartzJob");
        displayNameMap.put("SAPRefundForSpeedpayPaymentsQuartzJob", "CaptureRequestBatch SAPRecurring");
        displayNameMap.put("SAPRefundForRPSPaymentsQuartzJob", "CaptureRequestBatch SAPOneTime");
        displayNameMap.put("ACHOneTimeBATRequestToIBMQuartzJob", "CaptureRequestBatch ACHOneTimeIBM");
        displayNameMap.put("CARDOneTimeBATRequestToGHCDEQuartzJob", "CaptureRequestBatch CARDOneTimeHCDE");
        displayNameMap.put("CollectBATRequestToIBMQuartzJob", "CaptureRequestBatch CollectToIBM");
        displayNameMap.put("CARDScheduledBATRequestToIBMQuartzJob", "CaptureRequestBatch CARDScheduledIBM");
        displayNameMap.put("ACHScheduledBATRequestToIBMQuartzJob", "CaptureRequestBatch ACHScheduledIBM");
        displayNameMap.put("JPMCCaptureProcessorQuartzJob", "CaptureRequestBatch JPMCRecurring");
        displayNameMap.put("SPCaptureProcessorQuartzJob", "CaptureRequestBatch SPAYRecurring");
        displayNameMap.put("CARDOneTimeBATRequestToIBMQuartzJob", "CaptureRequestBatch CARDOneTimeIBM");
        displayNameMap.put("HCDECaptureResponseBatchStatusQuartzJob", "CaptureResponseBatch HCDE");
        displayNameMap.put("IBMCaptureResponseBatchStatusQuartzJob", "CaptureResponseBatch IBM");
        displayNameMap.put("ENSPostPaymentQuartzJob", "ENSPostPaymentQuartzJob");
        displayNameMap.put("EPWFReportsGeneratorQuartzJob", "EPWFReportsGeneratorQuartzJob");
        displayNameMap.put("EnrollmentRecordsProcessorQuartzJob", "EnrollmentRecordsProcessorQuartzJob");
        displayNameMap.put("ExecuteSqlProcedureQuartzJob_ER_Update", "ExecuteSqlProcedureQuartzJob_ER_Update");
        displayNameMap.put("LargeAmountPaymentsRetrievalQuartzJob", "LargeAmountPaymentsRetrievalQuartzJob");
        displayNameMap.put("MultiPmtEmailConfirmationQuartzJob", "MultiPmtEmailConfirmationQuartzJob");
        displayNameMap.put("OphanSessionsCleanupQuartzJob", "OphanSessionsCleanupQuartzJob");
        displayNameMap.put("PaymentPostedAndFailureNotificationsQuartzJob", "PaymentPostedAndFailureNotificationsQuartzJob");
        displayNameMap.put("XCASHComboPaymentPostingFileProcessQuartzJob", "PaymentPostingFileProcess XCASH Combo");
        displayNameMap.put("ARMSPaymentPostingFileProcessQuartzJob", "PaymentPostingFileProcess ARMS");
        displayNameMap.put("PPPPaymentPostingFileProcessQuartzJob", "PaymentPostingFileProcess PPP");
        displayNameMap.put("XCASHPaymentPostingFileProcessQuartzJob", "PaymentPostingFileProcess XCASH NonCombo");
        displayNameMap.put("PostingResponseProcessingQuartzJob", "Posting Response Records Processing");
        displayNameMap.put("QrulesOrderRetrievalQuartzJob", "Qrules Order Retrieval");
        displayNameMap.put("XCASHAutoPayDeEnrollmentFileGenQuartzJob", "RecurringPaymentBatchDeEnrol XCASH");
        displayNameMap.put("PPPAutoPayDeEnrollmentFileGenQuartzJob", "RecurringPaymentBatchDeEnrol PPP");
        displayNameMap.put("ARMSAutoPayDeEnrollmentFileGenQuartzJob", "RecurringPaymentBatchDeEnrol ARMS");
        displayNameMap.put("XCASHRecurringPayRecordProcessingQuarzJob", "RecurringPaymentBatchRecord XCASH");
        displayNameMap.put("RecurringPaymentRecalculationBatch", "RecurringPaymentRecalculationBatch");
        displayNameMap.put("RjsTdrFileSendProcessQuartzJob", "RjsTdrFileSendProcess");
        displayNameMap.put("ScheduledReportsQuartzJob", "Scheduled Reports");
        displayNameMap.put("SendExpCardNotificationsQuartzJob_30Day", "SendExpCardNotifications 30Day");
        displayNameMap.put("SendExpCardNotificationsQuartzJob_60Day", "SendExpCardNotifications 60Day");
        displayNameMap.put("SendExpCardNotificationsQuartzJob", "SendExpCardNotifications");
        displayNameMap.put("SettlmentDeclineFileProcessQuartzJob", "Settlement Decline File Processor");
        displayNameMap.put("SettlementRecordsProcessingQuartzJob", "Settlement Records Processing");
        displayNameMap.put("OPUSStageActivityQuartzJob", "StageActivity OPUS");
        displayNameMap.put("NotationStageActivityQuartzJob", "StageActivity Notation");
        displayNameMap.put("NotificationStageActivityQuartzJob", "StageActivity Notification");
        displayNameMap.put("OrphanSessionStageActivityQuartzJob", "StageActivity OrphanSession");
        displayNameMap.put("vendorTransQuartzBatch", "Vendor Trans Batch");
        displayNameMap.put("ACHVerfBatchQuartzJob", "VerfRequestBatch ACH");
        displayNameMap.put("VoiceRecordingFileQuartzJob", "Voice Recording File");
        displayNameMap.put("EDIFalloutFileGeneratorProcessorQuartzJob", "EDIFalloutFileGeneratorProcessorQuartzJob");
        displayNameMap.put("BatchMembershipDataArchivalQuartzJob", "BatchMembershipDataArchivalQuartzJob");
        displayNameMap.put("BatchPaymentRequestDataArchivalQuartzJob", "BatchPaymentRequestDataArchivalQuartzJob");
        displayNameMap.put("EntityAllocationDataArchivalQuartzJob", "EntityAllocationDataArchivalQuartzJob");
        displayNameMap.put("ErrorMessageLogDataArchivalQuartzJob", "ErrorMessageLogDataArchivalQuartzJob");
        displayNameMap.put("PaymentActivityDataArchivalQuartzJob", "PaymentActivityDataArchivalQuartzJob");
        displayNameMap.put("PaymentAddressDataArchivalQuartzJob", "PaymentAddressDataArchivalQuartzJob");
        displayNameMap.put("PaymentConsentRecordingDataArchivalQuartzJob", "PaymentConsentRecordingDataArchivalQuartzJob");
        displayNameMap.put("PaymentServiceMessageDataArchivalQuartzJob", "PaymentServiceMessageDataArchivalQuartzJob");
        displayNameMap.put("SettlementDataArchivalQuartzJob", "SettlementDataArchivalQuartzJob");
        displayNameMap.put("StageCaptureDetailDataArchivalQuartzJob", "StageCaptureDetailDataArchivalQuartzJob");
        displayNameMap.put("JuriTaxAndTaxEvalReqDataArchivalQuartzJob", "JuriTaxAndTaxEvalReqDataArchivalQuartzJob");
        displayNameMap.put("PostingStatusDataArchivalQuartzJob", "PostingStatusDataArchivalQuartzJob");
        displayNameMap.put("StageDesignerActivityDataArchivalQuartzJob", "StageDesignerActivityDataArchivalQuartzJob");
        displayNameMap.put("StageVendorTransDataArchivalQuartzJob", "StageVendorTransDataArchivalQuartzJob");
        displayNameMap.put("PostAllcDataArchivalQuartzJob", "PostAllcDataArchivalQuartzJob");
        displayNameMap.put("InvcUsageArchivalQuartzJob", "InvcUsageArchivalQuartzJob");
        displayNameMap.put("EPWFPaymentDataPurgeQuartzJob", "EPWFPaymentDataPurgeQuartzJob");
        displayNameMap.put("MDWSuccessProcessPurgeJobQuartzJob", "MDWSuccessProcessPurgeJobQuartzJob");
        displayNameMap.put("MDWFailureProcessPurgeJobQuartzJob", "MDWFailureProcessPurgeJobQuartzJob");
        displayNameMap.put("MDWSuccessFailureProcessPurgeJobQuartzJob", "MDWSuccessFailureProcessPurgeJobQuartzJob");
        displayNameMap.put("AccountLookUpDataPurgeQuartzJob", "AccountLookUpDataPurgeQuartzJob");
        displayNameMap.put("InvoiceAmountStagingDataPurgeQuartzJob", "InvoiceAmountStagingDataPurgeQuartzJob");
        displayNameMap.put("MDWSuccessProcessPurgeJobQuartzJob2", "MDWSuccessProcessPurgeJobQuartzJob2");
        displayNameMap.put("MDWSuccessProcessPurgeJobQuartzJob3", "MDWSuccessProcessPurgeJobQuartzJob3");
    }
    
    private BatchJobDetailsCache() {
        
    }
    
    /**
     * Creates the single instance on first call; all cache maps are static, so the instance itself
     * only carries the service locator and DAO fields.
     */
    public static BatchJobDetailsCache getInstance() {

        if (batchJobDetailsCache == null) {
            batchJobDetailsCache = new BatchJobDetailsCache();
        }
        return batchJobDetailsCache;
    }

    @Override
    public void clearCache() throws Exception {
        try {
            // Assigns new empty maps rather than clearing the old ones, so a map handed out by a
            // getter before this call keeps its old contents.
            scheduledBatchJobsMap = new HashMap<>();
            scheduledArchivalJobsMap = new HashMap<>();
        } catch (Exception e) {
            throw new Exception("Unable to clear the BatchJobDetails Cahce", e);
        }
    }

    @Override
    public void loadCache() throws Exception {
        
        try {
            // Any failure, including one from the DAO lookup, is printed and rethrown wrapped with
            // a fixed message.
            getAllScheduledJobs();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Unable to load the BatchJobDetails Cahce", e);
        }
          
    }
    
    @Override
    public void reLoadCache() throws Exception {
        // Each block empties both maps and reloads them while holding the class monitor; the
        // second block repeats the whole cycle, so the maps end up with the result of the second
        // load, and an exception from either load propagates with both maps left empty, to be
        // refilled lazily by the getters.
        synchronized (BatchJobDetailsCache.class) {
            clearCache();
            loadCache();
        }
        synchronized (BatchJobDetailsCache.class) {
            clearCache();
            loadCache();
        }
    }
    
    private void getAllScheduledJobs() throws IOException, XmlException, Exception {
        logger.info("(+) getAllScheduledJobs()");
		  List<QrtzJob> scheduledJobs = new ArrayList<>();
        HashMap<String, BatchJobVo> completeBatchDetails = new HashMap<>();
        HashMap<String, BatchJobVo> completeArchivalBatchDetails = new HashMap<>();
        
        String classPath = null;
        String jobName = null;
        BatchJobVo batchJob =  null;
        
        scheduledJobs = getAllScheduledJobsFromDb();
        for(QrtzJob job: scheduledJobs){
            jobName = job.getJobNm();
            // Names containing "Archival" or "Purg" (the latter matching both "Purge" and
            // "Purging") go to the archival map, everything else to the batch map:
            // "SettlementDataArchivalQuartzJob" and "EPWFPaymentDataPurgeQuartzJob" are archival,
            // "ScheduledReportsQuartzJob" is a batch job. Matching is case-sensitive, so
            // lower-case "archival" stays in the batch map.
            if (!jobName.contains("Archival") && !jobName.contains("Purg")) {
                classPath = job.getJobClassNm();
                if (!completeBatchDetails.containsKey(classPath)) {
                    batchJob = buildBatchJobDetails(job, null);
                } else {
                    batchJob = buildBatchJobDetails(job,
                            completeBatchDetails.get(classPath));
                }
                
                // Keyed by display name, so when two jobs resolve to the same label only the one
                // processed last remains.
                completeBatchDetails.put(batchJob.getDisplayName(), batchJob);
            } else {
                if (jobName.contains("Archival") || jobName.contains("Purg")) {
                    classPath = job.getJobClassNm();
                    if (!completeArchivalBatchDetails.containsKey(classPath)) {
                        batchJob = buildBatchJobDetails(job, null);
                    } else {
                        batchJob = buildBatchJobDetails(job,
                                completeArchivalBatchDetails.get(classPath));
                    }

                    completeArchivalBatchDetails.put(batchJob.getDisplayName(),
                            batchJob);
                }
            }
        }

        // Every entry of both maps is logged through BatchJobVo.toString at info level on each
        // load.
        logger.info("scheduledBatchJobs Details ::");
        for(String job: completeBatchDetails.keySet()){
            logger.info(new StringBuilder("For the batch :").append(job).toString());
            logger.info(completeBatchDetails.get(job).toString());
        }
        logger.info("scheduledArchivalJobs Details ::");
        for(String job: completeArchivalBatchDetails.keySet()){
            logger.info(new StringBuilder("For the batch :").append(job).toString());
            logger.info(completeArchivalBatchDetails.get(job).toString());
        }
        
        // The fields are assigned only after both maps are fully built, so a reader never sees a
        // half-filled map from this run, and an exception earlier leaves the previous maps in
        // place.
        scheduledBatchJobsMap = completeBatchDetails;
        scheduledArchivalJobsMap = completeArchivalBatchDetails;
        logger.info("(-) getAllScheduledJobs()");
    }
    
    private List<QrtzJob> getAllScheduledJobsFromDb()throws Exception{
        logger.info("(+)getAllScheduledJobsFromDb");
        List<QrtzJob> quartzJobDetails = new ArrayList<>();
		// Only ServiceLocatorException and EPWFDAOException are caught; each is logged and
		// rethrown as a plain Exception carrying only the message, while any other exception
		// propagates unchanged.
		try {
			serviceLocator = ServiceLocator.getInstance();
            quartzJobDao = (QuartzJobDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzJobDao");
           	quartzJobDetails = quartzJobDao.getAllSchdQuartzJobsWithCompleteDetails();
		} catch (ServiceLocatorException ex) {
            logger.error("ServiceLocator Exception while getting scheduled Quartz jobs from DB", ex);
			throw new Exception(ex.getMessage());
		} catch (EPWFDAOException e) {
            logger.error("EPWFDAOException while getting scheduled Quartz jobs from DB", e);
			throw new Exception(e.getMessage());
		}
        logger.info("(-)getAllScheduledJobsFromDb");
        return quartzJobDetails;
    }
        
    private BatchJobVo buildBatchJobDetails(QrtzJob job, BatchJobVo batchJob) throws Exception {

        String classPath = null;
        BatchParamsVo batchParams = null;
        Map<String, BatchParamsVo> argumentsMap = null;
        QuartzAdminGuiConfigDao quartzAdminGuiConfigDao = null;
        QrtzAdminGuiConfig qrtzAdminGuiConfig = null;
        String attrName = null;
        
        classPath = job.getJobClassNm();
        // A null batchJob means the job is seen for the first time: a new entry is created, and
        // its TreeMap keeps parameters sorted by name.
        if (batchJob == null) {
            batchJob = new BatchJobVo();
            argumentsMap = new TreeMap<>();

            batchParams = new BatchParamsVo();
            // JOB_ID is added first with display type "NoDisplay" and the job's id as its selected
            // value; since attributes are added only when absent, an attribute named JOB_ID would
            // not replace it.
            batchParams.setParamName("JOB_ID");
            batchParams.setHtmlDisplayType("NoDisplay");
            batchParams.setSelectedParamValue(job.getJobId().toString());
            argumentsMap.put("JOB_ID", batchParams);

            batchJob.setClassName(job.getJobClassNm());
            // The batch job name is the last dot-separated part of the class name, e.g.
            // "a.b.ScheduledReportsJob" gives "ScheduledReportsJob"; a name with no dot is used
            // whole.
            String[] classPathSplit = classPath.split("\\.");
            String className = classPathSplit[classPathSplit.length - 1];
            batchJob.setBatchJobName(className);
            batchJob.setDisplayName(getDisplayName(job.getJobNm()));
        } else {
            // Reuses the existing entry's parameter map so attributes from several rows accumulate
            // on one entry; if that map is null, the loop adds nothing and null is set back.
            argumentsMap = batchJob.getParameterMap();
        }
        for (QrtzJobAttr jobArrt : job.getQuartzJobAttributes()) {
            attrName = jobArrt.getAttrNm();
            // An attribute already in the map keeps its first definition; others are added only if
            // a GUI config record exists for the attribute name, otherwise they are left out. The
            // config DAO is looked up again for each such attribute.
            if ((argumentsMap != null)
                    && !argumentsMap.containsKey(attrName)) {
                quartzAdminGuiConfigDao = (QuartzAdminGuiConfigDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.QuartzAdminGuiConfigDao");
                qrtzAdminGuiConfig = quartzAdminGuiConfigDao.getQrtzAdminGuiConfigRec(attrName);
                if (qrtzAdminGuiConfig != null) {
                    batchParams = new BatchParamsVo();
                    batchParams.setParamName(attrName);

                    batchParams.setHtmlDisplayType(qrtzAdminGuiConfig
                            .getGuiElemTyp());
                    // Possible values are set only when the config has list text, converted by
                    // MiscUtils.getListFromCommaSeparatedString.
                    if (qrtzAdminGuiConfig.getAttrListVlsTxt() != null) {
                        batchParams.setPossibleValues(MiscUtils
                                .getListFromCommaSeparatedString(qrtzAdminGuiConfig
                                        .getAttrListVlsTxt()));
                    }
                    argumentsMap.put(attrName, batchParams);
                }
            }
        }
        // Set back even when reusing an entry, where it is the same map the entry already holds.
        batchJob.setParameterMap(argumentsMap);
        return batchJob;
    }
    
    /**
     * Loads lazily when the map is null or empty; a load failure is only logged, so the caller may
     * get null or an empty map. A load here rebuilds the archival map too.
     */
    public HashMap<String, BatchJobVo> getBatchJobDetails(){
        try{
        if(scheduledBatchJobsMap == null || scheduledBatchJobsMap.isEmpty())
            getAllScheduledJobs();
         
        }catch(Exception ex){
            logger.error("Exception Occured While loading the BatchJobDetails Map", ex);
        }
        return scheduledBatchJobsMap;
    }

    /**
     * Same lazy loading as getBatchJobDetails, checked against the archival map; since an empty
     * archival map triggers a full rebuild, a schedule with no archival or purge jobs goes back to
     * the database on every call.
     */
    public HashMap<String, BatchJobVo> getArchivalBatchJobDetails() {
        try {
            if (scheduledArchivalJobsMap == null
                    || scheduledArchivalJobsMap.isEmpty())
                getAllScheduledJobs();

        } catch (Exception ex) {
            logger.error("Exception Occured While loading the Archival BatchJob Details Map", ex);
        }
        return scheduledArchivalJobsMap;
    }
    
    /**
     * Looks the job name up in displayNameMap and falls back to the name itself:
     * "SAPRefundForRPSPaymentsQuartzJob" gives "CaptureRequestBatch SAPOneTime", while "FooJob"
     * gives "FooJob". A null name is not in the map and comes back as null.
     */
    public static String getDisplayName(String jobName) {
        String displayName = null;
        if (displayNameMap.containsKey(jobName)) {
            displayName = displayNameMap.get(jobName);
        }
        if (displayName == null) {
            displayName = jobName;
        }
        return displayName;
    }
}
