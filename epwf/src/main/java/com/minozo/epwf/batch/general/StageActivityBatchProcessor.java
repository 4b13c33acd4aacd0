package com.minozo.epwf.batch.general;

import com.minozo.epwf.batch.EPWFBatchProcessorBase;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFProcessDef;
import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.ActivityTypeDef;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.services.dao.ActivityTypeDefDao;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageActivityDao;
import com.minozo.epwf.wrappers.epwf.StagingBatchActivityWrapper;
import com.minozo.epwf.xmlSchema.MDWProcessMappingDocument.MDWProcessMapping.ProcessVariable;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * 
 * Stage Activity Batch Processor - This class is responsible for invoking
 * respective designer process for all those stage activity records
 * which are in pending status
 */

public class StageActivityBatchProcessor extends
		EPWFBatchProcessorBase<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS> {
	
	private static Log logger = LogFactory.getLog(StageActivityBatchProcessor.class);
	/**
	 * Shared state read by processStagedRecords and calculateTranLimitAndStageEligibleRecords to
	 * choose between Pending and Processed. It is set to true by callDesignerForAllRecords,
	 * invokeDesignerForEachRecord and getStageRecordsListByRecordStatus.
	 */
	private boolean isExceptionFlag = false;
	/**
	 * These DAO handles are instance fields that each method looks up again before use and nulls
	 * in its finally block. A callee's finally can therefore clear a handle the caller looked up,
	 * so look up again rather than reuse one after a nested call.
	 */
	private ActivityTypeDefDao activityTypeDefDao = null;
	private BatchTransactionDao batchTransactionDao = null;
	private StageActivityDao stageActivityDao = null;

	/**
	 * Gets all the distinct activity types from Activity Type Definition table
	 * 
	 */
	@Override
	public Map<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, ArrayList<String>> getKeyValues() {
		ArrayList<ActivityTypeDef> activityTypeDefList = null;
		ArrayList<String> valsActivityTypes = new ArrayList<String>();
		HashMap<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, ArrayList<String>> keyVals = new HashMap<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, ArrayList<String>>();
		try {
			activityTypeDefDao = (ActivityTypeDefDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.ActivityTypeDefDao");
			activityTypeDefList = activityTypeDefDao.getAllProcessNames();
			// A null or empty result still puts the key with an empty list. Duplicate codes are
			// kept as returned, because no de-duplication is done here.
			if (activityTypeDefList != null && activityTypeDefList.size() > 0) {
				for (ActivityTypeDef activityTypeDef : activityTypeDefList) {
					// Populate distinct activity types with each key are of
					// type EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS
					valsActivityTypes.add(activityTypeDef
							.getActivityTypeCd());
				}
			}
			// The key is put only after the DAO call succeeds. On a lookup or DAO failure the
			// returned map is empty.
			keyVals
					.put(
							EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS.ActivityType,
							valsActivityTypes);

		} catch (ServiceLocatorException e) {
			logger
					.info("ServiceLocatorException occurred while getting all the process names "
							+ e);
			// sending email alert and creating alarm entry.
			AlarmLogger
					.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger
					.info("EPWFDAOException occurred while getting all the process names "
							+ e);
			// sending email alert and creating alarm entry.
			AlarmLogger
					.sendMessage(9001);
		} finally {
			activityTypeDefDao = null;
			activityTypeDefList = null;
		}
		return keyVals;
	}

	/**
	 * Checks the latest batch of the given activity type, retrieves the
	 * designer process name and, depending on the batch status, processes
	 * the staged records of that batch or creates a new batch
	 * 
	 */
	@Override
	public void processBatch(
			Map<EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS, String> arguments) {
		logger.info("(+) processBatch()");
		isExceptionFlag = false;
		BatchTransaction batchTransactionRecord = null;
		try {

			// get the handle to the ActivityTypeDef EJB
			activityTypeDefDao = (ActivityTypeDefDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.ActivityTypeDefDao");
			// get the handle to the batchTransactionDao EJB
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");

			// A missing ActivityType argument, or an unknown activity type in the next call,
			// causes a NullPointerException. It is caught below and alarmed as 5111.
			String activityType = arguments.get(
					EPWFBatchConstants.EPWF_STAGE_ACTIVITY_KEYS.ActivityType)
					.toString();
			String designerProcessname = activityTypeDefDao
					.getProcessnameByActivityTypCd(activityType)
					.getProcessName();
			batchTransactionRecord = batchTransactionDao
					.getLatestBatchRecordByTransactionType(activityType);
			// A type with no batch history starts its first batch directly.
			if (batchTransactionRecord == null) {

				// 1.Retrieve stage activity records with status pending
				// 2.Create a new batch for them
				// 3.Invoke the designer for those records

				createNewBatchProcessAndStageEligibleRecords(activityType,
						designerProcessname);

			} else {

				logger
				.info("Retrieving The Latest Batch Transaction Record with designerProcessName: "
						+ designerProcessname
						+ "and activity type: "
						+ activityType
						+ "with batch transaction id: "
						+ batchTransactionRecord
								.getBatchTransactionId());

				String batchRecordStatus = batchTransactionRecord
						.getBatchStatusCd();

				Long batchTransactionId = batchTransactionRecord
						.getBatchTransactionId();
				logger.info("The latest batch record transaction id is "
						+ batchTransactionId + " with batch status as "
						+ batchRecordStatus);
				// Check the batch_status in the latest record
				if (batchRecordStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending
								.toString())) { // 4.If the batch record is in
													// Pending then send an email
													// and don't select new
													// eligible records.
					AlarmLogger
							.sendEmailandLogAlarm(
									batchTransactionId.toString(),
									EPWFProcessDef.BatchProcesses.StageActivityBatch
											.toString(),
									new StringBuilder(
											"The status of the latest Batch Transaction record for the activity ")
											.append(activityType)
											.append(" is in pending ")
											.toString(),
									new StringBuilder(" Batch with Id :")
											.append(batchTransactionId)
											.append("is in Pending")
											.toString(),
									5111);
				} else if (batchRecordStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.BATCH_STATUS_CD.ManualReviewPending
								.toString())) {
					logger
							.info("StageActivityBatchProcess is stopped here as the latest record with batchTransactionId: "
									+ batchTransactionId
									+ " is still with the status "
									+ batchRecordStatus);
				} else if (batchRecordStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.BATCH_STATUS_CD.ManualReviewComplete
								.toString())) {
					//5.If the batch record is in manual Review complete,then process the staged records of the batch which are in pending status
							
					String batchStatus = processStagedRecords(batchTransactionId, designerProcessname, activityType);
					// A null status means the update was skipped or failed, so no new batch is
					// chained.
					if (batchStatus != null) {
						logger.info("BatchRecordStatus:"+batchStatus);
						if (batchStatus
								.equalsIgnoreCase(EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
										.toString())) {
							// 6.Batch is completed. Create new Entry in batch
							// transaction table
							createNewBatchProcessAndStageEligibleRecords(
									activityType, designerProcessname);
						}
					}

				} else if (batchRecordStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
								.toString())) { // 4.If batch record status is "Processed", then
											// create a new record in Batch
											// Transaction Table and check for
											// eligible records to be processed
					createNewBatchProcessAndStageEligibleRecords(activityType,
							designerProcessname);
				}
			}
		} catch (ServiceLocatorException e) {
			logger.error("ServiceLocatorException occurred", e);
			// send an email and create entry in alarm table
			AlarmLogger
					.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAOException occurred ", e);
			// send an email and create entry in alarm table database error
			AlarmLogger
					.sendMessage(9001);
		} catch (Exception e) {
			logger.error("EPWFGeneralException ", e);
			// send an email and create entry in alarm table exception occurred
			AlarmLogger
					.sendMessage(5111);
		} finally {
			activityTypeDefDao = null;
			batchTransactionDao = null;
			batchTransactionRecord = null;
		}
		logger.info("(-) processBatch()");
	}

	/**
	 * This method invokes the designer for the pending staged records of the
	 * batch and updates the batch status accordingly
	 */
	private String processStagedRecords(Long batchTransactionId,
			String designerProcessname, String activityType) {
		logger.info("(+)processStagedRecords()");
		List<StageActivity> stageActivityRecordsList = null;
		List<Long> stageActivityRecordIdsInvoked = null;
		String updatedBatchStatus = null;
		int noOfRecordsFailedToInvoke = 0;
		try {
			// get the handle to the StageActivityDao EJB
			stageActivityDao = (StageActivityDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			// 1. retrieve the stage activity records of the batch with status
			// pending
			stageActivityRecordsList = stageActivityDao
					.getStageActivityRecordsByStatusAndBatchId(
							EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
									.toString(), batchTransactionId);
			if (stageActivityRecordsList != null
					&& stageActivityRecordsList.size() > 0) {
				logger
						.info("The size of stageDesignerActivityRecords with the batchTransactionId: "
								+ stageActivityRecordsList.size());
				// 2.Invokes designerProcess and updates the stage activity
				// records status by updating it to sent
				stageActivityRecordIdsInvoked = callDesignerForAllRecords(
						stageActivityRecordsList, designerProcessname);
				if (stageActivityRecordIdsInvoked != null
						&& stageActivityRecordIdsInvoked.size() > 0) {
					logger.info("StageActivityRecords status updated to sent "
							+ stageActivityRecordIdsInvoked);
				}
				// Every record missing from the invoked list is counted as failed.
				noOfRecordsFailedToInvoke = stageActivityRecordsList.size()
						- stageActivityRecordIdsInvoked.size();
			}
		} catch (ServiceLocatorException e) {
			// send an email if there is an exception occurred
			sendAlarmEmail(batchTransactionId, activityType,
					9000);
			logger
					.error(
							"ServiceLocatorException occurred while processing staged records ",
							e);
		} catch (EPWFDAOException e) {
			// send an email if there is an exception occurred
			sendAlarmEmail(batchTransactionId, activityType,
					9001);
			logger
					.error(
							"EPWFDAOException occurred while processing staged records ",
							e);
		} catch (Exception e) {
			sendAlarmEmail(batchTransactionId, activityType,
					5111);
			// send an email if there is an exception occurred
			logger.error("Exception occurred while processing staged records ",
					e);
		} finally {
			stageActivityDao = null;
			stageActivityRecordsList = null;
			stageActivityRecordIdsInvoked = null;
			logger.info("Is there an exception occurred: "
					+ isExceptionFlag);
			// This runs in finally, so the batch status is written even when the lookup or query
			// above failed. The status is chosen by the shared flag, not by which catch ran.
			if (isExceptionFlag) {
				// update the batch transaction record to pending and send an
				// email for failed records
				sendAlarmEmailwithFailedRecordCount(
						batchTransactionId,
						activityType,
						5111,
						noOfRecordsFailedToInvoke);
				// 5.Update the batch status to 'Pending'.
				updatedBatchStatus = updateBatchTransactionStatus(
						batchTransactionId,
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending
								.toString(), activityType);

			} else {
				// 3.update the batch transaction record to Processed
				updatedBatchStatus = updateBatchTransactionStatus(
						batchTransactionId,
						EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
								.toString(), activityType);
			}

		}
		logger.info("(-)processStagedRecords()");
		return updatedBatchStatus;

	}

	/**
	 * This method creates a new record in Batch Transaction Table. Creates a
	 * new record for each activity type
	 * 
	 */
	private void createNewBatchProcessAndStageEligibleRecords(String activityType,
			String designerProcessname) {
		logger.info("(+)createNewBatchProcessAndStageEligibleRecords");
		BatchTransaction batchTransactionRec = null;
		Long batchTransactionId = null;
		List<StageActivity> stageActivityRecordsList = null;
		List<Long> stageActivityIds = null;
		Long noOfStageActivityRecords =0L;
		try {
			// get the handle to the StageActivityDao EJB
			stageActivityDao = (StageActivityDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			stageActivityRecordsList = stageActivityDao
			.getStageActivityRecordsByStatusAndActivityType(
					EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending
					.toString(), activityType);
			if(stageActivityRecordsList!=null && stageActivityRecordsList.size()>0){
				// Initializing the required objects
				stageActivityIds = new ArrayList<Long>();
				noOfStageActivityRecords = (long) stageActivityRecordsList
				.size();
				// The batch is created with the count of all pending records of the type. For OPUS
				// the count is then overwritten with the filtered count.
				batchTransactionRec = createBatchTransactionRecord(
						activityType, designerProcessname,
						noOfStageActivityRecords);
				if (batchTransactionRec != null) {
					batchTransactionId = batchTransactionRec
					.getBatchTransactionId();
					logger
					.info("Batch Transaction record created with id as: "
							+ batchTransactionId);

					/**
					 * For OPUS, only the eligible convenience fee payment
					 * records are processed.
					 * 
					 */
					if (EPWFReferenceDataConstants.ACTIVITY_TYPE.OPUS
							.toString()
							.equalsIgnoreCase(activityType)) {
						// The list is replaced by only the kept records. Ignored records and
						// records matching neither rule are not given this batch id. Records
						// matching neither rule keep their status, so a later run can select them
						// again.
						stageActivityRecordsList = getConvFeePmtListAndUpdateBatchRecordCount(
								stageActivityRecordsList, batchTransactionId);
						logger
						.info("The number of eligible records which can be processed"
								+ stageActivityRecordsList
								.size());
					}
					// collect the ids of the eligible records, which are
					// updated with the newly created batch transaction id.
					for (StageActivity stageActivityRecord : stageActivityRecordsList) {
						stageActivityIds.add(stageActivityRecord.getStageDesignerActivityId());
					}
					// updating stage activity records with the newly created
					// batch transaction id.
					stageActivityDao
					.updateBatchTransactionIdForStageActivityRecords(
							stageActivityIds,
							batchTransactionId);
					logger.info("Stage Activity records with ids "
							+ stageActivityIds
							+ " are updated with batch transaction id "
							+ batchTransactionId);

					/**
					 * If ActivityType is Notation or Notification, exclusion
					 * rules based on the record status and tranlimit are
					 * applied. Otherwise the staged records are processed
					 * directly.
					 */
					if (activityType
							.equalsIgnoreCase(EPWFReferenceDataConstants.ACTIVITY_TYPE.Notation
									.toString())
									|| activityType
									.equalsIgnoreCase(EPWFReferenceDataConstants.ACTIVITY_TYPE.Notification
											.toString())) {

						// This path works on the in-memory list. The other path re-queries the
						// batch's Pending records from the DAO.
						calculateTranLimitAndStageEligibleRecords(
								batchTransactionId, activityType,
								designerProcessname, stageActivityRecordsList);
					} else {

						// The returned status is not used here. A new batch is only chained from
						// processBatch.
						processStagedRecords(batchTransactionId,
								designerProcessname, activityType);
					}

				}else{
					logger.info("Batch Transaction record is not created properly");
				}
		}else{
			logger.info("There are no records in pending status");
		}
		} catch (ServiceLocatorException e) {
			sendAlarmEmail(batchTransactionId, activityType,
					9000);
			logger
			.error(
					"ServiceLocatorException occurred while creating batch record / updating or retrieving stage activity records.",
					e);
		} catch (EPWFDAOException e) {
			sendAlarmEmail(batchTransactionId, activityType,
					9001);
			logger
			.error(
					"EPWFDAOException occurred while creating batch record / updating or retrieving stage activity records.",
					e);
		} catch (Exception e) {
			// send an email if there is an exception occurred
			sendAlarmEmail(batchTransactionId, activityType,
					5111);
			logger
					.error(
							"EPWFGeneralException occurred while creating batch record / updating or retrieving stage activity records.",
							e);
		} finally {
			batchTransactionRec = null;
			stageActivityDao = null;
			stageActivityRecordsList = null;
			stageActivityIds = null;
		}
		logger.info("(-)createNewBatchProcessAndStageEligibleRecords");
	}

	/**
	 * This method implements the exclusion rules based on status and tran limit
	 * 
	 */
	private void calculateTranLimitAndStageEligibleRecords(Long batchTransactionId,
			String activityType, String designerProcessname,
			List<StageActivity> stageActivityRecordsList) throws Exception {
		logger.info("(+) calculateTranLimitAndStageEligibleRecords()");
		int session_error_tranlimit = 0;
		int capture_error_tranlimit = 0;
		int settlement_error_tranlimit = 0;
		session_error_tranlimit = getTranLimit(
				EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Session_Error
				.toString(), activityType);
		capture_error_tranlimit = getTranLimit(
				EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Capture_Error
				.toString(), activityType);
		settlement_error_tranlimit = getTranLimit(
				EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Settlement_Error
				.toString(), activityType);
		List<StageActivity> stageActivityRecordsListInSessionError = null;
		List<StageActivity> remainingStageActivityRecordsList = null;
		List<StageActivity> stageActivityRecordsListInCaptureError = null;
		List<StageActivity> stageActivityRecordsListInSettlementError = null;
		HashMap<EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS, ArrayList<StageActivity>> arguments = getStageRecordsListByRecordStatus(
				stageActivityRecordsList, activityType);
		boolean isSuspendSessErr = false;
		boolean isSuspendCaptureError = false;
		boolean isSuspendSettlementError = false;
		int noOfStageActivityRecordsInPendingStatus = 0;
		int noOfSuccessfullyInvokedRecords = 0;
		stageActivityRecordsListInSessionError = arguments
				.get(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Session_Error);
		stageActivityRecordsListInCaptureError = arguments
				.get(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Capture_Error);
		stageActivityRecordsListInSettlementError = arguments
				.get(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Settlement_Error);
		remainingStageActivityRecordsList = arguments
				.get(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Other);

		if (stageActivityRecordsListInSessionError != null
				&& stageActivityRecordsListInSessionError.size() > 0) {
			int sizeOfStageActivityRecordsListInSessionError = stageActivityRecordsListInSessionError
					.size();
			// The comparison is strict, so a group exactly at its limit is still invoked. With a
			// limit of 5, five Session_Error records are invoked and six are all suspended. With
			// the default limit of 0, any non-empty error group is suspended.
			if (sizeOfStageActivityRecordsListInSessionError > session_error_tranlimit) {
				isSuspendSessErr = true;
				// A suspended group counts in full toward the pending total. An invoked group
				// counts only its failures. For example, 3 session errors over a limit of 2 add 3;
				// 2 capture errors under a limit of 5 with 1 success add 1; the total reported is
				// 4. This first group assigns rather than adds because the total is still 0 here.
				noOfStageActivityRecordsInPendingStatus = sizeOfStageActivityRecordsListInSessionError;
			} else {
				noOfSuccessfullyInvokedRecords = processFilteredRecords(
						stageActivityRecordsListInSessionError,
						designerProcessname, "Session Error");
				noOfStageActivityRecordsInPendingStatus = (sizeOfStageActivityRecordsListInSessionError - noOfSuccessfullyInvokedRecords);
			}
		}
		logger
				.info("Are SessionError records staged: "
						+ isSuspendSessErr);

		if (stageActivityRecordsListInCaptureError != null
				&& stageActivityRecordsListInCaptureError.size() > 0) {
			int sizeOfStageActivityRecordsListInCaptureError = stageActivityRecordsListInCaptureError
					.size();
			if (sizeOfStageActivityRecordsListInCaptureError > capture_error_tranlimit) {
				isSuspendCaptureError = true;
				noOfStageActivityRecordsInPendingStatus += sizeOfStageActivityRecordsListInCaptureError;
			} else {
				noOfSuccessfullyInvokedRecords = processFilteredRecords(
						stageActivityRecordsListInCaptureError,
						designerProcessname, "Capture Error");
				noOfStageActivityRecordsInPendingStatus += (sizeOfStageActivityRecordsListInCaptureError - noOfSuccessfullyInvokedRecords);
			}

		}
		logger.info("Are CaptureError records staged: "
				+ isSuspendCaptureError);
		if (stageActivityRecordsListInSettlementError != null
				&& stageActivityRecordsListInSettlementError.size() > 0) {
			int sizeOfStageActivityRecordsListInSettlementError = stageActivityRecordsListInSettlementError
					.size();
			if (stageActivityRecordsListInSettlementError.size() > settlement_error_tranlimit) {
				isSuspendSettlementError = true;
				noOfStageActivityRecordsInPendingStatus += sizeOfStageActivityRecordsListInSettlementError;
			} else {
				noOfSuccessfullyInvokedRecords = processFilteredRecords(
						stageActivityRecordsListInSettlementError,
						designerProcessname, "Settlement Error");
				noOfStageActivityRecordsInPendingStatus += (sizeOfStageActivityRecordsListInSettlementError - noOfSuccessfullyInvokedRecords);
			}

		}
		logger
				.info("Are SettlementError records staged: "
						+ isSuspendSettlementError);
		if (remainingStageActivityRecordsList != null
				&& remainingStageActivityRecordsList.size() > 0) {
			int sizeOfStageActivityRecordsList = remainingStageActivityRecordsList
					.size();
			logger
					.info("No. of StageActivityRecordsList in status other than session_error/capture_error/settlement_error"
							+ sizeOfStageActivityRecordsList);
			noOfSuccessfullyInvokedRecords = processFilteredRecords(
					remainingStageActivityRecordsList, designerProcessname,
					"Other Errors");
			noOfStageActivityRecordsInPendingStatus += (sizeOfStageActivityRecordsList - noOfSuccessfullyInvokedRecords);
		}

		// in case of an exception occurred, will send the alarm email, even if
		// it can not be traced in stack
		if (!(isSuspendSessErr) && !(isSuspendCaptureError)
				&& !(isSuspendSettlementError) && !(isExceptionFlag)) {
			// Update the batch transaction record to processed
			updateBatchTransactionStatus(batchTransactionId,
					EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed
							.toString(), activityType);
		} else {
			// send mail if any of the record status is more than the defined
			// threshold or the designer could not be invoked.
			sendAlarmEmailwithFailedRecordCount(
					batchTransactionId,
					activityType,
					5111,
					noOfStageActivityRecordsInPendingStatus);

			// Update the batch transaction record to Pending.
			updateBatchTransactionStatus(batchTransactionId,
					EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending
							.toString(), activityType);
		}
		logger.info("(-) calculateTranLimitAndStageEligibleRecords()");
	}

	private int getTranLimit(String recordStatus, String activityType)
			throws Exception {
		logger.info("(+) getTranLimit()");
		// The property key is the record status text followed directly by the activity type, with
		// no separator between them.
		String errorCount = MiscUtils.getApplicationProperty(
				"EPWFSuspendStageActivities", recordStatus + activityType);
		int error_tranlimit = 0;
		if (!MiscUtils.isStringNullOrEmpty(errorCount)
				&& MiscUtils.isNumeric(errorCount)) {
			// A numeric string beyond int range makes parseInt throw NumberFormatException. This
			// method does not catch it, so it reaches the caller.
			error_tranlimit = Integer.parseInt(errorCount);
		} else {
			logger
					.info("ErrorTranlimit is not defined properly in ApplicationProperties for status "
							+ recordStatus
							+ " "
							+ "So the count is taken as 0");
		}
		logger.info("Error tranlimit for status " + recordStatus + " : "
				+ error_tranlimit);
		logger.info("(-) getTranLimit()");
		return error_tranlimit;
	}

	private int processFilteredRecords(
			List<StageActivity> stageActivityRecordsList,
			String designerProcessname, String listType) throws Exception {
		logger.info("(+) processFilteredRecords()");
		logger.info(" No. of StageActivityRecordsIn "
				+ listType
				+ " which can invoke designer "
				+ stageActivityRecordsList.size());
		List<Long> invokedProcessList = callDesignerForAllRecords(
				stageActivityRecordsList, designerProcessname);
		// This is equivalent to size(). The list is never null because callDesignerForAllRecords
		// always returns its own list.
		int noOfSuccessfullyInvokedRecords = (invokedProcessList.isEmpty()) ? 0
				: invokedProcessList.size();
		logger.info(" No. of StageActivityRecordsIn "
				+ listType + " invoked designer Process successfully"
				+ noOfSuccessfullyInvokedRecords);
		logger.info("(-) processFilteredRecords()");
		return noOfSuccessfullyInvokedRecords;
	}

	/**
	 * Invoking designer Process with corresponding process input in Record
	 * 
	 */
	private List<Long> callDesignerForAllRecords(
			List<StageActivity> stageActivityRecordsList,
			String designerProcessName) throws Exception {
		logger.info("(+) callDesignerForAllRecords()");
		List<Long> stageActivityRecordIds = new ArrayList<Long>();
		List<Long> failureInvocationRecordIds = new ArrayList<Long>();
		StagingBatchActivityWrapper req = null;
		Long stageActivityRecordId = null;
		Long paymentId = null;
		List<ProcessVariable> procssVarList = null;
		for (StageActivity stageActivityRecord : stageActivityRecordsList) {
			try {
				// Initializing values with null to avoid duplicate values
				procssVarList = null;
				// A null payment id makes the toString calls below throw. The generic catch then
				// counts the record as failed.
				paymentId = stageActivityRecord.getPaymentId();
				stageActivityRecordId = stageActivityRecord
						.getStageDesignerActivityId();
				// The id is added before the call that may fail, and removed again in each catch.
				// The returned list therefore holds only records whose invocation completed.
				stageActivityRecordIds.add(stageActivityRecordId);
				String processInputStr = stageActivityRecord
						.getDesignerProcessInputVal();
				// Records without process input are launched with no process variables rather than
				// skipped.
				if (!MiscUtils.isStringNullOrEmpty(processInputStr)) {
					req = new StagingBatchActivityWrapper(processInputStr);
					procssVarList = req.getProcessVariable();
				}
				logger.info("Invoking designer with designerProcessName: "
						+ designerProcessName + " paymentId: "
						+ paymentId.toString() + " stageActivityRecordId: "
						+ stageActivityRecordId);
				invokeDesignerForEachRecord(stageActivityRecordId,
						designerProcessName, paymentId.toString(),
						procssVarList);

			} catch (ControlledActivityException e) {
				failureInvocationRecordIds.add(stageActivityRecordId);
				// The id is a boxed Long, so this calls remove(Object) and drops the first equal
				// id from the success list. With an int it would be treated as a list index
				// instead.
				stageActivityRecordIds.remove(stageActivityRecordId);
				logger
						.error("ControlledActivityException occurred with stageActivityRecordId "
								+ stageActivityRecordId);
			} catch (XmlException e) {
				failureInvocationRecordIds.add(stageActivityRecord
						.getStageDesignerActivityId());
				stageActivityRecordIds.remove(stageActivityRecordId);
				logger.error(
						"XmlException occurred with stageActivityRecordId ", e);
			} catch (Exception e) {
				failureInvocationRecordIds.add(stageActivityRecord
						.getStageDesignerActivityId());
				stageActivityRecordIds.remove(stageActivityRecordId);
				logger.error("Exception occurred with stageActivityRecordId ",
						e);
			}
		}
		logger.info("StageActivityIds which are invoked Successfully: "
				+ stageActivityRecordIds);
		logger.info("StageActivityIds which failed to invoke: "
				+ failureInvocationRecordIds);
		// Adding this flag to know that the records are not invoked. So that we
		// can update the batch transaction record status to pending and send an
		// email.
		if (failureInvocationRecordIds != null
				&& failureInvocationRecordIds.size() > 0) {
			isExceptionFlag = true;
		}
		logger.info("(-) callDesignerForAllRecords()");
		return stageActivityRecordIds;
	}

	private void invokeDesignerForEachRecord(Long stageActivityRecordId,
			String designerProcessName, String paymentId,
			List<ProcessVariable> processVarList)
			throws ControlledActivityException {
		logger.info("(+) invokeDesignerForEachRecord()");

		try {
			Map<String, Object> processVarMap = new HashMap<String, Object>();
			if (processVarList != null && processVarList.size() > 0) {
				for (ProcessVariable procVarRes : processVarList) {
					processVarMap.put(procVarRes.getName(), procVarRes
							.getValue());
				}
			} else {
				processVarMap = null;
			}
			ProcessManager processMgr = (ProcessManager) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.mdw.services.process.ProcessManager");
			// If the list was empty or null, launchProcess receives a null map rather than an
			// empty one. The payment id is passed as the master request id.
			processMgr.launchProcess(processMgr.findProcessId(
					designerProcessName, 0), paymentId,
					"EXTERNAL_EVENT", new Long(0), null,
					null, processVarMap);
			logger.info("Invoked designer with master request id: "
					+ paymentId);
			// get the handle to the StageActivityDao EJB
			stageActivityDao = (StageActivityDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.StageActivityDao");
			// The status moves to Sent only after a successful launch. If this update fails, the
			// process has already been started, but the record is still reported as failed.
			stageActivityDao.updateStageActivityRecordStatus(
					stageActivityRecordId,
					EPWFReferenceDataConstants.RECORD_STATUS_CD.Sent.toString());
			logger
					.info("Status updated to sent for stage activity id: "
							+ stageActivityRecordId);
		} catch (EPWFDAOException e) {
			isExceptionFlag = true;
			logger.error(
					"EPWFDAOException occurred while invoking the designer", e);
			throw new ControlledActivityException(e.toString());
		} catch (DataAccessException e) {
			isExceptionFlag = true;
			logger.error(
					"DataAccessException occurred while invoking the designer",
					e);
			throw new ControlledActivityException(e.toString());
		} catch (ProcessException e) {
			isExceptionFlag = true;
			logger.error(
					"ProcessException occurred while invoking the designer", e);
			throw new ControlledActivityException(e.toString());
		} catch (ServiceLocatorException e) {
			isExceptionFlag = true;
			logger
					.error(
							"ServiceLocatorException occurred while invoking the designer",
							e);
			throw new ControlledActivityException(e.toString());
		}
		logger.info("(-) invokeDesignerForEachRecord()");

	}

	/**
	 * Stage Activity Processor creates new BatchTransaction Record
	 * 
	 */
	private BatchTransaction createBatchTransactionRecord(String activityType,
			String designerProcessname, Long noOfStageActivityRecords) {
		logger.info("(+) createBatchTransactionRecord()");
		BatchTransaction batchTransactionRec = new BatchTransaction();
		try {
			// get the handle to the BatchTransactionDao EJB
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");
			// The batch file name column holds the designer process name. The batch starts in
			// Pending, and its status is updated after the records are invoked.
			batchTransactionRec.setBatchTransactionTyp(activityType);
			batchTransactionRec.setBatchDeliveryDttm(DateUtil
					.getCurrentTimeStamp());
			batchTransactionRec.setBatchFileNm(designerProcessname);
			batchTransactionRec.setSourceApplicationCd("EPWF");
			batchTransactionRec.setBatchRecordCnt(noOfStageActivityRecords);
			batchTransactionRec
					.setBatchStatusCd(EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending
							.name());

			AuditingFields auditFields = new AuditingFields();
			batchTransactionRec.setAuditFields(auditFields);
			// creating new record in batch transaction table
			batchTransactionRec = batchTransactionDao
					.createEntity(batchTransactionRec);

		} catch (ServiceLocatorException e) {
			logger.error(
					"ServiceLocatorException occurred while creating batch transaction record",
					e);
			batchTransactionRec = null;
			// send an email and create entry in alarm table process table error
			AlarmLogger
					.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error(
					"EPWFDAOException occurred while creating batch transaction record",
					e);
			batchTransactionRec = null;
			// send an email and create entry in alarm table database error
			AlarmLogger
					.sendMessage(9001);
		} catch (Exception e) {
			logger.error("EPWFGeneralException ", e);
			// send an email and create entry in alarm table exception occurred
			AlarmLogger
					.sendMessage(5111);
			batchTransactionRec = null;
		}
		logger.info("(-) createBatchTransactionRecord() ");
		return batchTransactionRec;
	}

	/**
	 * Updates the batch status to the given status
	 * 
	 * @param batchTransactionId
	 * @param status
	 * @param activityType
	 */
	private String updateBatchTransactionStatus(Long batchTransactionId,
			String status, String activityType) {
		logger.info("(+) updateBatchTransactionStatus()");
		String updatedStatus = null;
		try {
			// get the handle to the BatchTransactionDao EJB
			batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance().getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");
			BatchTransaction batchtransaction = null;
			// update batch status to the given status in Batch_Transaction
			if (batchTransactionId != null && batchTransactionId > 0
					&& status != null) {
				batchtransaction = batchTransactionDao
						.updateBatchTransactionStatus(batchTransactionId,
								status, "EPWF_APP", null, null);
				// The status returned to callers is the one stored by the DAO, not the requested
				// value.
				updatedStatus = batchtransaction.getBatchStatusCd();
				logger
						.info("Batch status is updated to: " + updatedStatus
								+ " for batchTransactionId: "
								+ batchTransactionId);
			}
		} catch (ServiceLocatorException e) {
			logger
					.error(
							"ServiceLocatorException occurred while updating batch transaction record status",
							e);
			// send an email and create entry in alarm table process table
			// occurred
			sendAlarmEmail(batchTransactionId, activityType,
					9000);
		} catch (EPWFDAOException e) {
			logger
					.error(
							"EPWFDAOException occurred while updating batch transaction record status",
							e);
			// send an email and create entry in alarm table database error
			sendAlarmEmail(batchTransactionId, activityType,
					9001);
		} catch (Exception e) {
			logger.error(
					"EPWFGeneralException occurred while updating batch transaction record status",
					e);
			// send an email and create entry in alarm table exception occurred
			sendAlarmEmail(batchTransactionId, activityType,
					5111);
		} finally {
			batchTransactionDao = null;
		}
		logger.info("(-) updateBatchTransactionStatus()");
		return updatedStatus;
	}

	/**
	 * method responsible for sending email alert
	 * 
	 * @param batchTransactionId
	 * @param activityType
	 */
	private void sendAlarmEmail(Long batchTransactionId, String activityType,
			int alarmId) {
		logger.info("(+) sendAlarmEmail()");
		logger
				.info("Exception occurredSo,updating the batch record status to Pending");
		String batchTransId = null;
		// A null batch id, such as a failure before the batch was created, is sent as null instead
		// of throwing.
		if (batchTransactionId != null) {
			batchTransId = batchTransactionId.toString();
		}
		AlarmLogger
				.sendEmailandLogAlarm(
						batchTransId,
						EPWFProcessDef.BatchProcesses.StageActivityBatch
								.toString(),
						new StringBuilder("Few ").append(activityType)
								.append("s are suspended").append(
										"Exception occurred while processing the records. So the batch is updated to Pending.")
								.toString(),
						new StringBuilder("Problem Batch: <").append(
								batchTransactionId).append("> ").append(
								activityType).append("Batch").toString(),
						alarmId);
		logger.info("(-) sendAlarmEmail()");
	}
	
	/**
	 * method responsible for sending email alert with the number of records
	 * still in pending status
	 * 
	 * @param batchTransactionId
	 * @param activityType
	 */
	private void sendAlarmEmailwithFailedRecordCount(Long batchTransactionId,
			String activityType, int alarmId,
			int stageActivityRecordsInPendingStatus) {
		logger.info("(+) sendAlarmEmail()");
		logger
				.info("Problem occurred during invoking designer process"
						+ " or Records are staged or An exception occurredSo,updating the batch record status to Pending");
		// The same null handling applies here. The pending count is appended to the alarm body as
		// given by the caller.
		String batchTransId = null;
		if (batchTransactionId != null) {
			batchTransId = batchTransactionId.toString();
		}
		AlarmLogger
				.sendEmailandLogAlarm(
						batchTransId,
						EPWFProcessDef.BatchProcesses.StageActivityBatch
								.toString(),
						new StringBuilder("Few ").append(activityType)
								.append("s are suspended due to any of the reasons : \n1."
										+ "The number of payments in CaptureError/SessionError/SettlementError have exceeded the defined threshold \n 2."
										+ "The designer is not invoked properly \n 3."
										+ "An exception occurred while processing the records").append(
										"\n No. of stage activity records which are still in pending are :").append(
										stageActivityRecordsInPendingStatus).toString(),
						new StringBuilder("Problem Batch: <").append(
								batchTransactionId).append("> ").append(
								activityType).append("Batch").toString(),
						alarmId);
		logger.info("(-) sendAlarmEmail()");
	}

	/**
	 * returns the StageActivityRecords grouped by whether their
	 * ProcessVariable values (Input to the Designer) are in SessionError,
	 * CaptureError or SettlementError status; all others are grouped under
	 * Other
	 * 
	 * 
	 * @param stageActivityRecords
	 * @param activityType
	 * @return the records grouped by record status
	 * @throws Exception
	 */
	public HashMap<EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS, ArrayList<StageActivity>> getStageRecordsListByRecordStatus(
			List<StageActivity> stageActivityRecords, String activityType)
			throws Exception {
		logger.info("(+) getstageRecordsListByRecordStatus()");
		ArrayList<StageActivity> stageActivityRecordsListInSessionError = new ArrayList<StageActivity>();

		ArrayList<StageActivity> stageActivityRecordsListInCaptureError = new ArrayList<StageActivity>();
		ArrayList<StageActivity> stageActivityRecordsListInSettlementError = new ArrayList<StageActivity>();
		ArrayList<StageActivity> remainingStageActivityRecordsList = new ArrayList<StageActivity>();
		HashMap<EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS, ArrayList<StageActivity>> keyVals = new HashMap<EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS, ArrayList<StageActivity>>();

		String inputProcessVariableValue = null;
		StagingBatchActivityWrapper req = null;
		String processInputStr = null;
		for (StageActivity stageActivityRecord : stageActivityRecords) {
			try {
				processInputStr = stageActivityRecord
						.getDesignerProcessInputVal();
				// 1.The ProcessInputValue is in XML form. So converting the
				// string back to type xml using stageActivity wrapper.
				req = new StagingBatchActivityWrapper(processInputStr);
				ArrayList<StageActivity> recordGroup = null;
				for (ProcessVariable procssVar : req.getProcessVariable()) {
					inputProcessVariableValue = procssVar.getValue();
					// 2.Condition to check wheather any value
					// inputProcessVariableValue field is set or not
					if (!MiscUtils
							.isStringNullOrEmpty(inputProcessVariableValue)) {
						if (inputProcessVariableValue
								.equalsIgnoreCase(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Capture_Error
										.toString())) {
							recordGroup = stageActivityRecordsListInCaptureError;
							break;
						} else if (inputProcessVariableValue
								.equalsIgnoreCase(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Settlement_Error
										.toString())) {
							recordGroup = stageActivityRecordsListInSettlementError;
							break;
						} else if (inputProcessVariableValue
								.equalsIgnoreCase(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Session_Error
										.toString())) {
							recordGroup = stageActivityRecordsListInSessionError;
							break;
						} else if (recordGroup == null) {
							recordGroup = remainingStageActivityRecordsList;
						}

					} else {
						logger
								.info("Input Process variable value is not set for stage activity id"
										+ stageActivityRecord
												.getStageDesignerActivityId());
					}
				}
				if (recordGroup != null) {
					recordGroup.add(stageActivityRecord);
				}
			} catch (XmlException e) {
				// A record whose input cannot be parsed is left out of every group. The shared
				// flag is set, so calculateTranLimitAndStageEligibleRecords ends the batch as
				// Pending.
				logger.error("XmlException occurred ", e);
				// Due to xml exception we are unable to get the
				// ProcessInputValue
				isExceptionFlag = true;
			} catch (Exception e) {
				logger.error("Exception occurred ", e);
				isExceptionFlag = true;
			}
		}
		// All four keys are always put, possibly with empty lists, so callers' get() calls never
		// return null for these statuses.
		keyVals.put(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Session_Error,
				stageActivityRecordsListInSessionError);
		keyVals.put(EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Other,
				remainingStageActivityRecordsList);
		keyVals.put(
				EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Capture_Error,
				stageActivityRecordsListInCaptureError);
		keyVals.put(
				EPWFReferenceDataConstants.STAGE_ACTIVITY_RECORD_STATUS.Settlement_Error,
				stageActivityRecordsListInSettlementError);
		logger.info("(-) getstageRecordsListByRecordStatus()");
		return keyVals;
	}

	/*
	 * Filters the OPUS stage activity records: keeps those whose payment is
	 * posted for an OOR region BGS customer, marks those with canceled or
	 * error payments as Ignore, and updates the batch record count with the
	 * number of records kept or ignored.
	 */
	private List<StageActivity> getConvFeePmtListAndUpdateBatchRecordCount(
			List<StageActivity> stageActivityRecordsList, Long batchTransId) {
		logger.info("(+) getConvFeePmtListAndUpdateBatchRecordCount()");
		List<StageActivity> convFeeRecordsList = new ArrayList<StageActivity>();
		Long recordCount = 0l;
		if (stageActivityRecordsList != null
				&& !stageActivityRecordsList.isEmpty()) {
			try {
				logger
						.info(" No. of StageActivityRecords in Pending status"
								+ stageActivityRecordsList.size());
				Long paymentId = null;
				Payment paymentRec = null;
				String paymentStatus = null;
				PaymentDao paymentDao = (PaymentDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.PaymentDao");
				stageActivityDao = (StageActivityDao) ServiceLocator
						.getInstance().getEJB(
								"com.minozo.epwf.services.dao.StageActivityDao");
				for (StageActivity stageActivityRecord : stageActivityRecordsList) {
					try {
						// 1.get the payment of stage activity record
						paymentId = stageActivityRecord.getPaymentId();
						// Only payments with status Posted, region OOR and customer type BGS are
						// kept. The four cancel and error payment statuses are marked Ignore; any
						// other payment stays untouched.
						paymentRec = paymentDao.getCompletePayment(paymentId);
						paymentStatus = paymentRec.getPaymentStatusCd();
						// 2.filter the payments which are in posted status
						// for OOR region and BGS customer type
						if (EPWFReferenceDataConstants.REGION_CD.OOR.
								toString().equalsIgnoreCase(
										paymentRec.getAcctRegionTypeCd())
								&& EPWFReferenceDataConstants.CUSTOMER_TYPE.BGS
								.toString().equalsIgnoreCase(
										paymentRec.getCustomerTypeCd())
								&& EPWFReferenceDataConstants.PAYMENT_STATUS.Posted
								.toString().equalsIgnoreCase(paymentStatus)) {

							convFeeRecordsList.add(stageActivityRecord);
							// The batch count covers kept plus ignored records. For example, 10
							// pending records with 6 kept, 2 ignored and 2 matching neither rule
							// give a count of 8.
							recordCount = recordCount + 1;

						} else if (EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
								.toString().equalsIgnoreCase(paymentStatus)
								|| EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
										.toString().equalsIgnoreCase(
												paymentStatus)
								|| EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
										.toString().equalsIgnoreCase(
												paymentStatus)
								|| EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error
										.toString().equalsIgnoreCase(
												paymentStatus)) {
							// update the stage activity record status to "Ignore"
							stageActivityDao
									.updateStageActivityRecordStatus(
											stageActivityRecord
													.getStageDesignerActivityId(),
											EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore
													.toString(), batchTransId);
							// ignored records are counted in the batch record
							// count too
							recordCount = recordCount + 1;
						}
					} catch (EPWFDAOException e) {
						logger
								.error(
										"EPWFDAOException occurred while filtering the OPUS staged records.",
										e);
						// Log error message if filtering thorws an exception
						AlarmLogger
								.sendEmail(
										null,
										EPWFProcessDef.BatchProcesses.StageActivityBatch
												.toString(),
										new StringBuilder(
												"EPWFDAOException occurred while filtering the OPUS staged record for Stage Trans Id: ")
												.append(
														stageActivityRecord
																.getStageDesignerActivityId())
												.append(" and Payment id: ")
												.append(paymentId)
												.append(
														"\n Please take necessary action.")
												.toString(),
										new StringBuilder(
												"EPWFDAOException occurred while filtering the OPUS staged records for Stage Trans Id: ")
												.append(
														stageActivityRecord
																.getStageDesignerActivityId())
												.toString());
					} catch (Exception e) {
						logger
								.error(
										"Exception occurred while filtering  the OPUS staged records.",
										e);
						// Log error message if filtering thorws an exception
						AlarmLogger
								.sendEmail(
										null,
										EPWFProcessDef.BatchProcesses.StageActivityBatch
												.toString(),
										new StringBuilder(
												"Exception occurred while filtering  the OPUS staged record for Stage Trans Id: ")
												.append(
														stageActivityRecord
																.getStageDesignerActivityId())
												.append(" and payment id: ")
												.append(paymentId)
												.append(
														"\n Please take necessary action.")
												.toString(),
										new StringBuilder(
												"Exception occurred while filtering the OPUS staged records for Stage Trans Id: ")
												.append(
														stageActivityRecord
																.getStageDesignerActivityId())
												.toString());
					}

				}
				logger
						.info(" No. of StageActivityRecords in Posted status: "
								+ convFeeRecordsList.size());

			} catch (ServiceLocatorException e) {
				// 1. record count should be reset to zero and send an email and
				// log an alarm message to avoid loss of record count.
				recordCount = 0l;
				logger
						.error(
								new StringBuilder(
										"ServiceLocatorException occurred while filtering  the OPUS staged records. None of the OPUS records has been triggered.")
										.append(
												"The record count is updated to 0 for batch with batch transaction id :")
										.append(batchTransId).toString(), e);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								EPWFProcessDef.BatchProcesses.StageActivityBatch
										.toString(),
								"ServiceLocatorException occurred while filtering  the OPUS staged records. None of the OPUS records has been triggered. Require immediate attention.",
								"Exception occurred while filtering  the OPUS staged records",
								9000);
			} catch (Exception e) {
				// alarm email
				// update the record count accordingly in the record
				recordCount = 0l;
				logger
						.error(
								new StringBuilder(
										"Exception occurred while filtering  the OPUS staged records. None of the OPUS records has been triggered.")
										.append(
												"The record count is updated to 0 for batch with batch transaction id :")
										.append(batchTransId).toString(), e);
				AlarmLogger
						.sendEmailandLogAlarm(
								null,
								EPWFProcessDef.BatchProcesses.StageActivityBatch
										.toString(),
								"Exception occurred while filtering  the OPUS staged records. None of the OPUS records has been triggered. Require immediate attention.",
								"Exception occurred while filtering  the OPUS staged records",
								5111);
			}
			logger
					.info("RecordCount which is needs to be updated as batch record count in Batch Transaction Table: "
							+ recordCount);
			// Update the batch record count
			updateBatchRecordCount(batchTransId, recordCount);
		}
		logger.info("(-) getConvFeePmtListAndUpdateBatchRecordCount()");
		return convFeeRecordsList;
	}

	/*
	 * Updates the record count of the batch transaction record and sends an
	 * email if the update fails.
	 */
	private void updateBatchRecordCount(Long batchTransId, Long recordCount) {
		logger.info("(+) updateBatchRecordCount()");
		try {
			BatchTransactionDao batchTransactionDao = (BatchTransactionDao) ServiceLocator
					.getInstance()
					.getEJB(
							"com.minozo.epwf.services.dao.BatchTransactionDao");
			// A failure here only sends an email, not an alarm entry. The batch keeps the count it
			// was created with.
			batchTransactionDao.updateBatchTransactionRecordCount(
					batchTransId, recordCount, "EPWF_APP", new Timestamp(
							Calendar.getInstance().getTimeInMillis()), null); 
			logger.info("Batch Record count is updated successfully");
		} catch (ServiceLocatorException e) {
			logger.error(
					"ServiceLocatorException occurred while updating Batch transaction record count.",
					e);
			AlarmLogger
					.sendEmail(
							null,
							EPWFProcessDef.BatchProcesses.StageActivityBatch
									.toString(),
							new StringBuilder(
									"ServiceLocatorException occurred while updating OPUS Batch transaction record count for batch transaction id : ")
									.append(batchTransId).append(
											" with record count ").append(
											recordCount).append(
											"\n Please update the record count manually.")
									.toString(),
							"ServiceLocatorException occurred while updating OPUS Batch transaction record count.");
		} catch (EPWFDAOException e) {
			logger.error(
					"EPWFDAOException occurred while updating Batch transaction record count.",
					e);
			AlarmLogger
					.sendEmail(
							null,
							EPWFProcessDef.BatchProcesses.StageActivityBatch
									.toString(),
							new StringBuilder(
									"EPWFDAOException occurred while updating OPUS Batch transaction record count for batch transaction id : ")
									.append(batchTransId).append(
											" with record count ").append(
											recordCount).append(
											"\n Please update the record count manually.")
									.toString(),
							"EPWFDAOException occurred while updating OPUS Batch transaction record count.");
		} catch (Exception e) {
			logger
					.error(
							"Exception occurred while updating Batch transaction record count.",
							e);
			AlarmLogger
					.sendEmail(
							null,
							EPWFProcessDef.BatchProcesses.StageActivityBatch
									.toString(),
							new StringBuilder(
									"Exception occurred while updating OPUS Batch transaction record count for batch transaction id : ")
									.append(batchTransId).append(
											" with record count ").append(
											recordCount).append(
											"\n Please update the record count manually.")
									.toString(),
							"Exception occurred while updating OPUS Batch transaction record count.");
		}
		logger.info("(-) updateBatchRecordCount()");
	}

}
