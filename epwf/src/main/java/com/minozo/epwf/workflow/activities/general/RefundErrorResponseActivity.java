/*
 * Ends a refund request that cannot be served by marking the payment named by the master request
 * id as Denied and writing a failure response with code 10014 into
 * RefundPaymentService_SubmitRefundSubSvcData. The response format depends on whether the request
 * came from the ENS refund handler. That flag is kept in a field so the catch block picks the same
 * format. The standard response carries the request id from the submitted refund request, while
 * the ENS form carries the master request id. Any exception swaps in code 10002, writes the same
 * variable and raises alarm 4030 instead of failing the step.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class RefundErrorResponseActivity extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(RefundErrorResponseActivity.class);
	/**
	 * Starts false, so when the workflow variable is absent the standard refund response format is
	 * used.
	 */
	Boolean isReqFromEnsRefundHandler=false;
	EnsRefundPaymentResponseDocument ensRefundPaymentRespDoc=null;
	RefundPaymentResponseDocument refundPaymentRespDoc=null;
	
	@Override
	public void execute() throws ControlledActivityException {
		String errCode = null;
    	String errMsg = null;
		RefundPaymentRequestWrapper refundReqtWrapper=null;
		try{
			DocumentReference docRef = (DocumentReference)super.getParameterValue("RefundPaymentService_SubmitRefundReq");
			// When the flag variable is present its value is used as given; the request document
			// is read when it is absent or false.
			if(null!=super.getParameterValue("RefundPaymentService_IsRequestFromEnsRefundHandler")){
			isReqFromEnsRefundHandler	=(Boolean)super.getParameterValue("RefundPaymentService_IsRequestFromEnsRefundHandler");
				if(!isReqFromEnsRefundHandler){
					// The request document is needed only for the standard response, which echoes
					// its header request id.
					refundReqtWrapper= new RefundPaymentRequestWrapper((RefundPaymentRequestDocument)super.getDocument(docRef));
				}
			}else{
				refundReqtWrapper= new RefundPaymentRequestWrapper((RefundPaymentRequestDocument)super.getDocument(docRef));
			}		
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The master request id doubles as the payment id; EPWF_APP is passed along with the
			// Denied status.
			paymentDao.updatePaymentStatus(new Long(getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
					.toString(), "EPWF_APP");
			errCode = "10014";
	    	errMsg = "Refunds are not supported for the given type of Payment.";
	    	
	    	if(!isReqFromEnsRefundHandler){
				// Both branches write the same variable name, so later steps read one response
				// slot whichever format was built.
				refundPaymentRespDoc=RefundPaymentHelper. constructFailureRefundResponse(errCode, errMsg,refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
			
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData",XmlObject.class.getName(), refundPaymentRespDoc);
                               }else{
            ensRefundPaymentRespDoc=RefundPaymentHelper. constructEnsFailureRefundResponse(errCode, errMsg,getMasterRequestId());
            			
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData",XmlObject.class.getName(), ensRefundPaymentRespDoc);
                            	   }
            
			logger.info("Refund Days is InValid. Refund Claim Date has expired. Setting return code to YES.");
		}				
		catch (Exception e) {
			// Any failure replaces the response with error 10002 and raises alarm 4030. A failure
			// before the request was read (e.g. a request of another type) leaves the request id empty.
			errCode = "10002";
			errMsg = "Internal Error.Try Again.";
			if(!isReqFromEnsRefundHandler){
				refundPaymentRespDoc=RefundPaymentHelper. constructFailureRefundResponse(errCode, errMsg,refundReqtWrapper==null ? "" : refundReqtWrapper.getEPWFHeaderInfo().getRequestId());
			
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData",XmlObject.class.getName(), refundPaymentRespDoc);
                               }else{
            ensRefundPaymentRespDoc=RefundPaymentHelper. constructEnsFailureRefundResponse(errCode, errMsg,getMasterRequestId());
            			
			super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData",XmlObject.class.getName(), ensRefundPaymentRespDoc);
                            	   }
            		
			// Sent after the fallback response is stored; the exception is not rethrown, so the
			// workflow continues with the error response.
			AlarmLogger.sendMessage("4030");
	}
		
	}
}
