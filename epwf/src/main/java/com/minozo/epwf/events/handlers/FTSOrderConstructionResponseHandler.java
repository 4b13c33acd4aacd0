/*
 * Applies an FTS order-construction response to its stored enrollment request. The XML is parsed
 * into a wrapper, and the response header's request id selects the EnrollmentRequest loaded
 * through an EJB DAO. After a transaction-log entry is written, the error code and messages are
 * copied onto the enrollment and its record status is chosen from that code. The audit fields are
 * then stamped and the entity merged. Exceptions inside the main try are logged and swallowed, and
 * the handler returns null in every case, so the event gets no reply document.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.wrappers.fts.FTSOrderConstructionResponseWrapper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.listener.ExternalEventHandlerBase;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;

/**
 * This is the handler class to process the FTS order construction event
 */

public class FTSOrderConstructionResponseHandler extends ExternalEventHandlerBase {
	private static StandardLogger logger = LoggerUtil.getStandardLogger();
	/**
	 * Instance field read once at construction; used here only for the RetryCount lookup.
	 */
	PropertyManager propertyManager 	= PropertyManagerImpl.getInstance();
	/**
	 * Shared by every instance; writes JSON entries asynchronously for the FTS transaction log.
	 */
	private static final Logger<String> transactionLogger = 
		LoggerFactory.INSTANCE.getInstance(FTSOrderConstructionResponseHandler.class, 
			LoggerOptions.FORMAT.JSON,
			LoggerOptions.MODE.ASYNC);
	
	/**
	 * This method invokes child wrapper classes depending on the inXml and sends the response
	 * 
	 */
	public String handleEventMessage(String request, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
		FTSOrderConstructionResponseWrapper response = null;
		if(logger.isDebugEnabled()) logger.debug("Event Request:\n" + request);
		
		// Getting event instance ID
		Long eventInstanceId = new Long(metaInfo.get("DocumentID"));
		logger.info("Event instance Id: " + eventInstanceId);
		
		// The DocumentID parse above sits outside this try, so a missing or non-numeric id throws
		// NumberFormatException to the caller instead of being logged.
		try {
			response = new FTSOrderConstructionResponseWrapper(request);

			if(response != null){
						logger.info(response.toString());
						EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) 
									ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
						// The header's requestId must parse as a long. A non-numeric value throws
						// into the catch below, and no enrollment is updated.
						EnrollmentRequest enrollmentRequest = enrollmentRequestDao.findEntityById(Long.parseLong(response.getResponseHeader().getRequestId()));
						
						// Logged before the enrollment is changed, so the entry is written even if
						// a later step fails.
						transactionLogger(response, enrollmentRequest);
						
						enrollmentRequest.setResposeErrorCd(response.getErrorInfo().getErrorCode());
						// The whole message list is stored in its toString form, not a single
						// message.
						enrollmentRequest.setResponseErrorDesc(response.getErrorInfo().getErrorMessageList().toString());
						
						// Status rule: "00" gives Submitted. "05" gives Error once the stored
						// retry count reaches or exceeds the configured RetryCount, and Retry
						// otherwise. Any other code gives Error. Codes are compared
						// case-insensitively.
						if ("00".equalsIgnoreCase(response.getErrorInfo().getErrorCode())) {
							enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.toString());
						} else if("05".equalsIgnoreCase(response.getErrorInfo().getErrorCode())){
							// RetryCount must be numeric, or the catch below is reached and
							// nothing is merged. With RetryCount "3", a stored count of 3 gives
							// Error and a stored count of 2 gives Retry. This handler only
							// compares the stored count; it does not increment it.
							long retryCount = Long.parseLong(propertyManager.getStringProperty("EPWF.FTSAdapters", "RetryCount"));
							logger.info("Application property value : " + retryCount);
							if(enrollmentRequest.getRetryCount() >= retryCount){
								enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.toString());
							}else{
								enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Retry.toString());
							}
						} else{
							enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.toString());
						}
						AuditingFields auditFields = enrollmentRequest.getAuditFields();
						// Every merge through this handler marks the row as last updated by
						// EPWF_APP at the current time.
						auditFields.setLastUpdatedBy("EPWF_APP");
						auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
						enrollmentRequest.setAuditFields(auditFields);
						// Reached only when every earlier step succeeds, so a failure leaves the
						// stored row unchanged.
						enrollmentRequestDao.mergeEntity(enrollmentRequest);
			}
		} catch (Exception e) {
			// Logged at info level with the full stack trace and not rethrown.
			logger.info("ERROR:\n" + MiscUtils.printStackTraceToString(e));
		}
		
		return null;
	}
	
	// Log the FTS response to the transaction log
	private void transactionLogger(FTSOrderConstructionResponseWrapper response, EnrollmentRequest enrollmentRequest) {
		// Picks the log level and status from the response's error code, with the whole response
		// XML as the payload. Any Throwable is swallowed, so logging never stops the enrollment
		// update.
		try {
			if(response != null){ // check for null response
				// The exact code "00" is logged at DEBUG with SUCCESS and an empty status message.
				// A null enrollment logs an empty billing account id.
				if(response.getErrorInfo() != null && (!MiscUtils.isStringNullOrEmpty(response.getErrorInfo().getErrorCode())) && response.getErrorInfo().getErrorCode().equals("00")){ // success response
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG,
										  LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
										  LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.FTS, 
										  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, enrollmentRequest != null ? enrollmentRequest.getBillingAppAccntId() : "", 
										  LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
										  LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION, 
										  response.getXml(), 
										  LoggerOptions.STATUS.SUCCESS, 
										  "");
				}else if(response.getErrorInfo() != null && (!MiscUtils.isStringNullOrEmpty(response.getErrorInfo().getErrorCode()))){ // error response from FTS
					// Any other code that passes the isStringNullOrEmpty check is logged at WARN
					// as FAILURE with the code as the status message; for example, "05" logs
					// message "05".
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
										  LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
										  LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.FTS, 
										  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, enrollmentRequest != null ? enrollmentRequest.getBillingAppAccntId() : "", 
										  LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
										  LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION, 
										  response.getXml(),
										  LoggerOptions.STATUS.FAILURE, 
										  response.getErrorInfo().getErrorCode());
				} else{
					// A null errorInfo, or a code rejected by isStringNullOrEmpty, is still logged
					// at WARN as FAILURE, with an empty status message.
					transactionLogger.log(LoggerOptions.LEVEL.WARN,
										  LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, 
										  LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.FTS, 
										  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, enrollmentRequest != null ? enrollmentRequest.getBillingAppAccntId() : "", 
										  LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
										  LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION, 
										  response.getXml(),
										  LoggerOptions.STATUS.FAILURE, 
										  "");
				}
				
			}else{
				// No response
				transactionLogger.log(LoggerOptions.LEVEL.WARN, 
									  LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, 
									  LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.FTS, 
									  LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, enrollmentRequest != null ? enrollmentRequest.getBillingAppAccntId() : "", 
									  LoggerOptions.TRANSACTION_TYPE.RESPONSE, 
									  LoggerOptions.TRANSACTION_API.FTS_ORDER_CONSTRUCTION, 
									  LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),
									  LoggerOptions.STATUS.FAILURE, 
									  LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Throwable t) {
			// Do Nothing
		}
	}
}
