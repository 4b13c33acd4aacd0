/*
 * Decides whether a notification email follows a report-payment request. It reads the request
 * document and the notePostedStatus string from process parameters. It returns "YES" only when the
 * request carries a non-empty customer email id and the notes were posted, and "NO" otherwise.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * reportPmtNotificatonEvaluator
 */

public class ReportPmtNotificationEvaluator extends ControlledEvaluationActivityImpl{

	/**
	 * Generated serial version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The instance of LOGGER.
	 */
	private static Log logger = LogFactory.getLog(ReportPmtNotificationEvaluator.class);

	public ReportPmtNotificationEvaluator(){

	}

	@Override
	public void evaluate() throws ControlledActivityException{

		try{

			// get the posted note status, then
			// determine if it met the criteria to send our notfication email
			DocumentReference docref = (DocumentReference)super.getParameterValue("ReportPmtServiceRequest");
			ReportPaymentRequestDocument doc =
				(ReportPaymentRequestDocument)super.getDocument(docref);

			String notesPosted = (String)super.getParameterValue("notePostedStatus");

			ReportPaymentRequestWrapper reportPaymentRequestWrapper = new
				ReportPaymentRequestWrapper(doc);

			// The email check runs first, so notePostedStatus is read only when an email exists.
			// The comparison ignores case, so "true" and "TRUE" both pass, while a null status
			// here throws and is wrapped below.
			if( (!MiscUtils.isStringNullOrEmpty(reportPaymentRequestWrapper.getRequest().getRAPRequestInfo().getRAPTransactionInfo().getCustomerEmailId()))
				&& (notesPosted.equalsIgnoreCase("TRUE")) ) {

				logger.info("Setting return code to YES");
				this.setReturnCode("YES");

			}else{
				logger.info("Setting return code to NO");
				this.setReturnCode("NO");
			}

		}catch(Exception e){

			logger.error("Exception Occured in ReportPmtNotificationEvaluator",e);
			// The wrapped exception carries code -1 and keeps the original cause.
			throw new ControlledActivityException(-1,"Exception Occured in ReportPmtNotificationEvaluator",e);

		}

	}

}
