/*
 * Decides whether a notification is needed for an enrollment request and reports YES, NO or ERROR
 * through the activity return code. When the VCSR-call process variable is YES, the enrollment
 * record is first marked Pending with the order number, and a response document is published as a
 * process variable. The enrollment record is then loaded by the master request id. Its input
 * channel and source application codes build the cache key for the NOTIFICATION rule. Failures
 * become a ControlledActivityException, except when the VCSR flag is YES, where the return code
 * becomes ERROR instead.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class IsNFSNotificationRequiredActivity extends
		ControlledEvaluationActivityImpl {

	/**
	 * Version UID
	 */
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(IsNFSNotificationRequiredActivity.class);

	/**
	 * Reads the VCSR flag before the try block so that the catch block can still choose between
	 * throwing and setting ERROR.
	 */
	public void evaluate() throws ControlledActivityException {

		String isVcsrCallRequired = (String)super.getParameterValue("CRISAutoPayEnrollmentProcess_IsVcsrCallRequired");
		String enrollmentSrcApplication = null;
		String inputChannelCd = null;
		

		String masterReqId = getMasterRequestId();
		// The master request id must be a numeric string; a non-numeric id raises
		// NumberFormatException here, outside the try block, so it skips the ERROR handling below.
		Long enrollmentReqId = Long.valueOf(masterReqId);

		logger.info("EnrollmentReq ID=" + enrollmentReqId);

		EnrollmentRequest enrollReqRecord = null;
		PaymentProcessRuleRef notificationRule = null;
		List<EnrollmentRequest> enrollRequestList = null;
		String responseOrdernumber=null;

		try {
			// The order number may be null, in which case UpdateEnrollmentRecordStatus leaves the
			// record unchanged and publishes only the message argument.
			responseOrdernumber=(String)super.getParameterValue("CRISAutoPayEnrollmentProcess_QrulesOrderNum");
			
			if(!MiscUtils.isStringNullOrEmpty(isVcsrCallRequired))
			{
				// Any letter case of YES matches. The status update runs before the rule lookup,
				// so an exception there also lands in the catch block and yields ERROR.
				if(isVcsrCallRequired.equalsIgnoreCase("YES"))
				{
					UpdateEnrollmentRecordStatus("00","SUCCESS",responseOrdernumber);
					
					
				}
			}
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
			// The record is assumed to exist; a null result raises NullPointerException on the
			// next line, which the catch block handles like any other failure.
			enrollReqRecord = enrollmentRequestDao
					.findEntityById(enrollmentReqId);
			enrollmentSrcApplication = enrollReqRecord.getSourceAppCd();
			inputChannelCd = enrollReqRecord.getInputChannelCd();

			// Both codes are needed to build the rule key; if either is null the request is
			// answered NO with a fatal log rather than an exception.
			if (enrollmentSrcApplication != null && inputChannelCd != null) {
				String notificationKey = PaymentProcessRuleRefCache
						.getInstance().buildKey(inputChannelCd,
								enrollmentSrcApplication, "NOTIFICATION");

				if (notificationKey != null) {
					// notificationRule stays null when the cache holds no rule for the key, which
					// leads to NO below.
					if (PaymentProcessRuleRefCache.getInstance()
							.getPaymentProcRule(notificationKey) != null) {
						notificationRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey);
					}

					if (notificationRule != null) {
						// The indicator is compared case-insensitively, so "y" also counts; a null
						// indicator gives NO.
						if ("Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd())) {
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							// YES is returned unless enrollRequestList holds more than one entry,
							// in which case the answer is NO.
							if (enrollRequestList != null
									&& !enrollRequestList.isEmpty()
									&& enrollRequestList.size() > 1) {
								setReturnCode("NO");
						

							} else {
								setReturnCode("YES");
							}

						} else {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							setReturnCode("NO");
						
						}
					} else {
						logger.info("Notification Required Indicator is N. Setting returncode to NO.");
						setReturnCode("NO");
						
					}
				} else {
					// Reached when buildKey returns null for the channel and source application
					// pair.
					logger.info("PaymentProcessRule key(s) not found for SrcSystem:"
							+ enrollmentSrcApplication
							+ " InputChannelId:"
							+ inputChannelCd + ". Setting ReturnCode to NO.");
					setReturnCode("NO");
					
				}
			} else {
				String msg = "SourceSystem or InputChannelCd is NULL. Setting Return Code to NO";
				logger.fatal(msg);
				setReturnCode("NO");
				
			}

		}

		catch (Exception ex) {
			logger.error("Exception Exception While Getting the Order Number "+ex.getMessage(),ex);
			
			// Without a VCSR flag, every failure aborts the activity with error code -1.
			if(MiscUtils.isStringNullOrEmpty(isVcsrCallRequired))
			{
				throw new ControlledActivityException(-1, "Exception Occured While Sending the Notification to NFS "+ex.getMessage(),ex);
			}
			else
			{
				if(isVcsrCallRequired.equalsIgnoreCase("YES"))
				{
					logger.debug("Exception Occured While Sending the Notification to NFS , \tBut as It involked FTS Process Sucessfully Allowing the Activity to be Pending ");	
					logger.debug("ReturnCode set to:ERROR");
					// With the flag at YES the order update already ran, so the activity returns
					// ERROR and leaves the workflow to route it instead of failing.
					setReturnCode("ERROR");				
										
				}
				else
				{
					throw new ControlledActivityException(-1, "Exception Occured While Sending the Notification to NFS "+ex.getMessage(),ex);
				}
			}

		}
	}

	/**
	 * Wraps the message in an Autopayenrollmentresponse element, parses it with DOM and stores the
	 * result as the CRISAutoPayEnrollmentProcessResponse document variable. For example, SUCCESS
	 * becomes <Autopayenrollmentresponse>SUCCESS</Autopayenrollmentresponse>. A message with
	 * unescaped markup characters such as '<' or '&' fails to parse and ends in the exception
	 * below.
	 */
	private void setParameterValue(String responseMessage) throws ControlledActivityException {
		
		
		try{
			responseMessage="<Autopayenrollmentresponse>" +responseMessage+"</Autopayenrollmentresponse>";
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 DocumentBuilder builder = factory.newDocumentBuilder();
	         Document responseDocument = builder.parse(new InputSource(new StringReader(responseMessage)));
	         
	         setParameterValueAsDocument("CRISAutoPayEnrollmentProcessResponse", "org.w3c.dom.Document", responseDocument);
		}
     catch(Exception e)
     {
    	 logger.info("Error occured while building response:"+e.getMessage()); 
    	 // Only the message is passed on; the original exception is logged but not chained.
    	 throw new ControlledActivityException(e.getMessage());
     }	
		
		
	}



	/**
	 * With a non-null order number, stores it on the record, sets the record status to Pending,
	 * stamps the audit fields and merges and flushes the record, then publishes SUCCESS. With a
	 * null order number, it changes nothing and publishes the message argument instead.
	 */
	private void UpdateEnrollmentRecordStatus(String code,String message,String orderNumber) throws ControlledActivityException
	{
			EnrollmentRequestDao enrollmentRequestDao=null;
			String responseMsg=null;
			EnrollmentRequest enrollmentRequest=null;
		
		try
		{
					enrollmentRequestDao = (EnrollmentRequestDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");
					
					// Loads the record again on its own, separately from the lookup in evaluate.
					enrollmentRequest=enrollmentRequestDao.findById(Long.valueOf(getMasterRequestId()));
					
					if(orderNumber!=null)
					{
						
						responseMsg="SUCCESS";
						enrollmentRequest.setResponseOrdernumber(orderNumber);
						enrollmentRequest.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString());
						AuditingFields auditFields=enrollmentRequest.getAuditFields();
						auditFields.setLastUpdatedBy("EPWF_APP");
						// The last-update time is the current system time at the moment of the
						// update.
						auditFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
						enrollmentRequest.setAuditFields(auditFields);
						enrollmentRequestDao.merge(enrollmentRequest);
						enrollmentRequestDao.flush();
						
						
					}
						
					else
					{
						
						responseMsg=message;
						
					}
					
				// The response document is published on both paths, so later steps always find the
				// variable after a successful call.
				setParameterValue(responseMsg);
						
						
		}
		
		catch(Exception ex)
		{
			
			logger.fatal("Exception caught in UpdateEnrollmentRecordStatus method", ex);
			// Any failure here, including the XML build, reaches evaluate as a
			// ControlledActivityException.
			throw new ControlledActivityException(ex.getMessage());
		}

	}


}
