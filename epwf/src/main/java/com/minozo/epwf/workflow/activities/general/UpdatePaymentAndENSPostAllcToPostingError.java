/*
 * Marks a payment as having a posting error. It loads the complete payment for the process's
 * master request id, sets each ENS posting allocation and the payment itself to Posting_Error, and
 * merges the payment once. When the ENSFailureResponseData parameter holds a "code|message"
 * string, the code and message also go into a one-entry error list stored in the
 * SubmitPmtSubSvcData variable. The message, cut to 80 characters, also becomes the status message
 * of each ENS allocation. Failures are logged and rethrown as ControlledActivityException with
 * code -1.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData;
import com.minozo.epwf.xmlSchema.SubmitPaymentSubServiceDataDocument.SubmitPaymentSubServiceData.ErrorList;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * This activity iterates the ENS posting allocations and update posting status with "Posting_Error".
 * In this it also set PostingStatusMsg
 *
 */
public class UpdatePaymentAndENSPostAllcToPostingError extends ControlledActivityImpl{
	
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog( UpdatePaymentAndENSPostAllcToPostingError.class );
	
	@Override
	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			//Getting the payment information from db for given payment id.
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			//get the Payment	
			long paymentId = Long.valueOf(super.getMasterRequestId());
			Payment payment = paymentDao.getCompletePayment(paymentId);
		
			//Set the audit fields for payment
			AuditingFields paymentAuditFields = payment.getAuditFields();
			paymentAuditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
			paymentAuditFields.setLastUpdatedBy("EPWF_APP");
			
			//Preparing the Error Code and Description from the ENSFailureResponseData parameter ("code|message")
			
			String ensFailureResp = (String)super.getParameterValue("ENSFailureResponseData");
			String[] respData ;
			String postingErrorDesc = null;
			// An empty or missing parameter leaves postingErrorDesc null, so the allocations still
			// get Posting_Error but keep their existing status message.
			if (!MiscUtils.isStringNullOrEmpty(ensFailureResp)){
				
				// The pipe is escaped because split takes a regular expression. Split drops
				// trailing empty parts, so "E1|" yields one element and is handled like a value
				// with no separator: no error document is written and no status message is set.
				// Extra parts are ignored, so "E1|Bad|x" gives code E1 and message Bad.
				respData = ensFailureResp.split("\\|");
				
				if(respData.length > 1){
					
					//getting the output xml object
					SubmitPaymentSubServiceDataDocument submitPaymentSubServiceDataDocument = 
						SubmitPaymentSubServiceDataDocument.Factory.newInstance();
					//getting the submitPaymentSubServiceData object
					SubmitPaymentSubServiceData submitPaymentSubServiceData = SubmitPaymentSubServiceData.Factory.newInstance();
					// The error list holds exactly one entry, built from the first two parts.
					ErrorList[] errorList = new ErrorList[1];
					errorList[0]= ErrorList.Factory.newInstance();
					errorList[0].setErrorCode(respData[0]);
					errorList[0].setErrorMessage(respData[1]);
					postingErrorDesc = respData[1];
					submitPaymentSubServiceData.setErrorListArray(errorList);
					//setting the response object to outputxml object
					submitPaymentSubServiceDataDocument.setSubmitPaymentSubServiceData(submitPaymentSubServiceData);
					//setting the outputxml object to parameter
					super.setParameterValueAsDocument("SubmitPmtSubSvcData", XmlObject.class.getName(),submitPaymentSubServiceDataDocument);			
				}			
			}
			
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			
			for (PostingAllocation postingAlloc: postingAllocationSet){
				
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())){
					
					//Set the payment posting Status as "Posting_Error"
					postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
					
					if (!MiscUtils.isStringNullOrEmpty(postingErrorDesc)){
						// Messages longer than 80 characters are cut to their first 80, so a
						// 95-character message keeps characters 0 to 79.
						if (postingErrorDesc.length() <= 80)
							postingAlloc.setPostingStatusMsg(postingErrorDesc);
						else {
							postingAlloc.setPostingStatusMsg( postingErrorDesc.substring(0, 80));
						}
					}
					
					AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
					postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
					
					postingAlloc.setAuditFields(postingAllocAuditfields);	
				}
			}
			
			//put the updated postingAllocation Set to payemnt
			payment.setPostingAllocations(postingAllocationSet);
			
			//Update the payment status with Posting_Error
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
			payment.setAuditFields(paymentAuditFields);	
			// This merge is the only DAO write, and the SubmitPmtSubSvcData variable may already
			// have been set above even if the merge fails.
			paymentDao.merge(payment);
			
		}catch(Exception e) {
			logger.error("Exception caught in UpdatePaymentAndENSPostAllcToPostingError.execute(). ",e);
			logger.info(EPWFLogFormatter.formatEndMethod());
			throw new ControlledActivityException(-1,"Exception caught in UpdatePaymentAndENSPostAllcToPostingError.execute(). ",e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}	
}
