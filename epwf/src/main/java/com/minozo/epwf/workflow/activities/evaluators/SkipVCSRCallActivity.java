/*
 * Decides whether an autopay enrollment request goes on to the VCSR call. The master request id is
 * read as an enrollment request id, and the request is loaded through EnrollmentRequestDao.
 * Requests created by EPWF_NACHA return "NO" at once. For the rest, a cached payment process rule
 * keyed by input channel, source application and "EnrollmtVcsrCallSkip" decides, and
 * UnEnrollAutopay requests always return "YES". Any exception inside the try ends in return code
 * "ERROR" plus an error response document.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Evaluates whether the VCSR call is required, to be called from Autopay Enrollment Process
 */
public class SkipVCSRCallActivity extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * The instance of LOGGER.
	 */
	private static Log logger = LogFactory.getLog(SkipVCSRCallActivity.class);

	/*
	 * Evaluation logic that determines which subprocess will be invoked.
	 * 
	 * @see com.minozo.mdw.workflow.activity.ControlledEvaluationActivity#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {

		String enrollmentSrcApplication = null;
		String inputChannelCd = null;
		String masterReqId = this.getMasterRequestId();
		// Parsing outside the try lets a non-numeric id escape as NumberFormatException instead of
		// reaching the ERROR path.
		Long enrollmentReqId = Long.valueOf(masterReqId);
		logger.info("EnrollmentReq ID=" + enrollmentReqId);

		ServiceLocator sl = null;
		EnrollmentRequestDao erd = null;
		EnrollmentRequest enrollmentReq = null;
		PaymentProcessRuleRef notificationRule = null;

		try {

			sl = ServiceLocator.getInstance();
			erd = (EnrollmentRequestDao) sl.getEJB("com.minozo.epwf.services.dao.EnrollmentRequestDao");

			enrollmentReq = erd.findEntityById(enrollmentReqId);

			// The creator name is compared ignoring case; a null creator throws here and the catch
			// turns it into "ERROR".
			if(enrollmentReq.getAuditFields().getCreatedBy().equalsIgnoreCase("EPWF_NACHA")) {
				this.setReturnCode("NO");
				return;
			}

			enrollmentSrcApplication = enrollmentReq.getSourceAppCd();
			inputChannelCd = enrollmentReq.getInputChannelCd();

			if((enrollmentSrcApplication != null) && (inputChannelCd != null)) {

				// Get the key value.
				String notificationKey = PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd, enrollmentSrcApplication,
						"EnrollmtVcsrCallSkip");

				if(notificationKey != null) {

					// Look up the payment process rule in the cache.
					if(PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey) != null) {
						notificationRule = PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(notificationKey);
					}

					if(notificationRule != null) {
						// Notification rule exists,

						if(!"Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd())
								&& !EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name()
										.equalsIgnoreCase(enrollmentReq.getServiceActionCd())) {
							logger.info("Notification Required Indicator is N. Setting returncode to NO.");
							this.setReturnCode("NO");

						} else {
							// Notification to be sent setting returnCode to YES.
							logger.info("Notification Required Indicator is Y. Setting returncode to YES.");
							if("Y".equalsIgnoreCase(notificationRule.getRuleAppliedInd())) {
								// Only a rule with indicator "Y" marks the VCSR call as required
								// in the process variable; the YES return code alone does not.
								super.setParameterValue("CRISAutoPayEnrollmentProcess_IsVcsrCallRequired", "YES");
							}
							this.setReturnCode("YES");
						}

					} else if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name()
							.equalsIgnoreCase(enrollmentReq.getServiceActionCd())) {
						logger.info("Notification Required Indicator is Y. Setting returncode to YES, as this is UnEnroll Request");
						this.setReturnCode("YES");
					} else {
						logger.info("Notification Required Indicator is N. Setting returncode to NO.");
						this.setReturnCode("NO");
					}

				} else if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name()
						.equalsIgnoreCase(enrollmentReq.getServiceActionCd())) {

					logger.info("Notification Required Indicator is Y. Setting returncode to YES, as this is UnEnroll Request");
					this.setReturnCode("YES");

				} else {
					// PaymentProcessRuleRef table does not contain any entry . set the ReturnCode to NO

					logger.info("PaymentProcessRule key(s) not found for SrcSystem:" + enrollmentSrcApplication + " InputChannelId:"
							+ inputChannelCd + ". Setting ReturnCode to NO.");
					this.setReturnCode("NO");
				}

			} else {
				if(!EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollmentReq.getServiceActionCd())) {
					String msg = "SourceSystem or InputChannelCd is NULL. Throwing exception.";
					logger.fatal(msg);
					// This exception is caught by the catch below, so a missing source system or
					// channel ends in return code "ERROR" with the error response rather than
					// leaving evaluate.
					throw new ControlledActivityException(msg);
				} else {
					logger.info("Notification Required Indicator is Y. Setting returncode to YES, as this is UnEnroll Request");
					this.setReturnCode("YES");
				}

			}

		} catch(Exception e) {
			logger.fatal(e.getMessage(), e);
			logger.info("Exception Occured in SkipVCSRCallActivity Activity ");
			// If building this response fails, that ControlledActivityException leaves evaluate
			// before the ERROR return code is set.
			this.setParameterValue("Internal Error - Order Not Processed ");
			logger.debug("ReturnCode set to:ERROR");
			this.setReturnCode("ERROR");
		}
	}

	/**
	 * Wraps the message in an Autopayenrollmentresponse element, parses it into a DOM Document and
	 * stores it as the CRISAutoPayEnrollmentProcessResponse parameter. The message is inserted as
	 * is, so the wrapped string must be well-formed XML. A parse failure is rethrown with its
	 * message.
	 */
	private void setParameterValue(String responseMessage) throws ControlledActivityException {
		try {

			responseMessage = "<Autopayenrollmentresponse>" + responseMessage + "</Autopayenrollmentresponse>";

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document responseDocument = builder.parse(new InputSource(new StringReader(responseMessage)));
			setParameterValueAsDocument("CRISAutoPayEnrollmentProcessResponse", "org.w3c.dom.Document", responseDocument);

		} catch(Exception e) {
			logger.info("Error occured while building response:" + e.getMessage());
			throw new ControlledActivityException(e.getMessage());
		}
	}
}
