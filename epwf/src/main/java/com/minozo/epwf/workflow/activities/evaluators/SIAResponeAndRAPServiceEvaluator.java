/*
 * Routes a report-payment request by its request type. The request document is read from the
 * ReportPmtServiceRequest parameter and wrapped, and its type string picks one of three return
 * codes. For "PostNoteEmail" it also answers at once, storing a success response built by
 * createSuccessResponse as the ReportPmtServiceResponse document parameter. Any failure, including
 * the checks that throw inside the try, is logged with its stack trace and rethrown as a
 * ControlledActivityException with only the message.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.ReportPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.ReportPaymentResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.ReportPaymentResponseDocument;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * SIAResponeAndRAPServiceEvaluator. Routes the Report Payment request by its request type.
 */
public class SIAResponeAndRAPServiceEvaluator extends ControlledEvaluationActivityImpl {

	/**
	 * Generated serial version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The instance of LOGGER.
	 */
	private static Log logger = LogFactory.getLog(SIAResponeAndRAPServiceEvaluator.class);

	/** The reportPaymentRequestWrapper instance */
	ReportPaymentRequestWrapper reportPaymentRequestWrapper = null;

	/*
	 * Evaluation logic that determines which subprocess will
	 * be invoked.
	 * @see com.minozo.mdw.workflow.activity.ControlledEvaluationActivity#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {

		logger.info(EPWFLogFormatter.formatStartMethod());

		try {
			DocumentReference docref = (DocumentReference)super.getParameterValue("ReportPmtServiceRequest");
			ReportPaymentRequestDocument requestDoc =
				(ReportPaymentRequestDocument)super.getDocument(docref);
			reportPaymentRequestWrapper = new ReportPaymentRequestWrapper(requestDoc);
			// If we succesfully parsed the document, we should not have a null wrapper,
			// else, we need to throw this here.
			if (reportPaymentRequestWrapper == null) {
				throw new ControlledActivityException("Could not parse xmlObject into Request Document");
			}
			// A request document with no request element stops the evaluation here instead of
			// failing later on a null.
			if (reportPaymentRequestWrapper.getRequest() == null){
				throw new ControlledActivityException("Report Payment Request is Null");
			}
			// The type is turned into a string before the null test, so a missing type fails on
			// toString() here and ends in the same catch as the explicit errors.
			String requestType = reportPaymentRequestWrapper.getRequest().getRequestType().toString();
			if((requestType == null) || (requestType.toString().equals(""))){
				throw new ControlledActivityException("RequestType in Report Payment Request is Null or empty");
			}
			logger.info("\nRequestType=[" + requestType.toString()  + "]");

			// The match is exact and case-sensitive. A type other than the three listed sets no
			// return code in this method, and only the method end is logged.
			if(requestType.toString().equals("PostNoteEmail")){

				ReportPaymentResponseWrapper reportPaymentResponseWrapper = new ReportPaymentResponseWrapper();

				// The response reuses the request id from the request header so the caller can
				// pair the two messages.
				String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(reportPaymentRequestWrapper.getRequest().getEPWFHeaderInfo());
				reportPaymentResponseWrapper = createSuccessResponse(requestId);
				
				// The response is stored as a document parameter first, so it is already in place
				// when the return code is set.
				super.setParameterValueAsDocument("ReportPmtServiceResponse",XmlObject.class.getName(),
					reportPaymentResponseWrapper.getXml());

				logger.info(EPWFLogFormatter.formatEndMethod());

				super.setReturnCode("POST_NOTE_EMAIL");

			}else if (requestType.toString().equals("isAccountEligible")) {

				logger.info(EPWFLogFormatter.formatEndMethod());

				super.setReturnCode("IS_ACCNT_ELIGIBLE");

			}else if (requestType.toString().equals("validatePaymentDate")) {

				logger.info(EPWFLogFormatter.formatEndMethod());
			
				super.setReturnCode("VALIDATE_PMT_DATE");
			
			}

		} catch (Exception e) {
			// The full stack trace goes to the log because the rethrown exception keeps only the
			// message, not the cause.
			logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info(EPWFLogFormatter.formatEndMethod());

	}


	/**
	 * Create a success response
	 * @param requestId - request id to correlate the response with the request
	 * @return reportPayment - Wrapper for Report payment response
	 */
	private ReportPaymentResponseWrapper createSuccessResponse(String requestId){

	logger.info(EPWFLogFormatter.formatStartMethod());

	// Create Report Payment Response Wrapper Object
	ReportPaymentResponseWrapper reportPaymentResponseWrapper =
		new ReportPaymentResponseWrapper();

	// For Request ID Correlation.
	EPWFHeaderInfoDocument.EPWFHeaderInfo header = EPWFHeaderInfoDocument.EPWFHeaderInfo.Factory.newInstance();
	// Fills a fresh response with a header naming EPWF as source, stamped with the current time
	// and carrying the given request id. It also sets request type PostNoteEmail and one status
	// entry with transaction status S. The wrapper is returned for the caller to serialise with
	// getXml().
	header.setMessageSrcSystem("EPWF");
	header.setSendTimeStamp(Calendar.getInstance());
    header.setRequestId(requestId);
	reportPaymentResponseWrapper.getResponse().setEPWFHeaderInfo(header);

	reportPaymentResponseWrapper.getResponse().setRequestType("PostNoteEmail");
	ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo rapResponseInfo =
		ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.Factory.newInstance();
	ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo[] requestStatusInfo =
		new ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo[1];
	requestStatusInfo[0] =
		ReportPaymentResponseDocument.ReportPaymentResponse.RAPResponseInfo.RequestStatusInfo.Factory.newInstance();
	requestStatusInfo[0].setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
	rapResponseInfo.setRequestStatusInfoArray(requestStatusInfo);
	reportPaymentResponseWrapper.getResponse().setRAPResponseInfo(rapResponseInfo);

	logger.info(EPWFLogFormatter.formatEndMethod());

	return reportPaymentResponseWrapper;
	}

}// end of class
