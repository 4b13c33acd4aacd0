/*
 * Workflow activity that marks the current payment's ENS posting allocations as Posting Error and
 * stores a short error description taken from the ENS failure response held in a workflow
 * parameter. It loads the complete payment, pulls the description from the response, and updates
 * each ENS allocation's status, message and audit fields. When the payment has only one
 * allocation, it also sets the payment itself to Posting Error, then saves everything with one
 * merge. Failures are logged and rethrown as a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***
 *  This activity is used for the following:
 *  1. Updates the status of Posting Allocation to Posting Error.
 *  
 */
public class UpdatePostAllcStatusToPostingError extends ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;

	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
			.getLog(UpdatePostAllcStatusToPostingError.class);

	@Override
	public void execute() throws ControlledActivityException {

		logger.info(EPWFLogFormatter.formatStartMethod());
		
		try {
			
			PaymentDao paymentDao =  (PaymentDao)ServiceLocator.getInstance().getEJB(PaymentDao.class.getName());
			
			long paymentId = Long.valueOf(super.getMasterRequestId());
			Payment payment = paymentDao.getCompletePayment(paymentId);
			AuditingFields paymentAuditFields = payment.getAuditFields();
			paymentAuditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
			paymentAuditFields.setLastUpdatedBy("EPWF_APP");
			
			// When the parameter is missing or empty, no description is found, and the allocations
			// get their new status without a message.
			String ensFailureResp = (String) super.getParameterValue("ENSFailureResponseData");
			String postingErrorDesc =null;
			
			// the error description is the second '|'-separated field of the response
			if(!MiscUtils.isStringNullOrEmpty(ensFailureResp)) {
				// The pipe is escaped because split takes a regular expression. Trailing empty
				// fields are dropped, so "E01|" yields one element and no description, while
				// "E01|Card declined|X" yields "Card declined".
				String[] respData = ensFailureResp.split("\\|");
				
				if(respData.length > 1) {
					postingErrorDesc =respData[1];
				}
			}
			
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			for(PostingAllocation postingAlloc : postingAllocationSet) {
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())) {
					postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
					
					if(!MiscUtils.isStringNullOrEmpty(postingErrorDesc)) {
						// The message is capped at 80 characters: a 95-character description keeps
						// its first 80, and one of 80 or fewer is stored whole.
						if(postingErrorDesc.length() <= 80) {
							postingAlloc.setPostingStatusMsg(postingErrorDesc);
						}
						else {
							postingAlloc.setPostingStatusMsg(postingErrorDesc.substring(0, 80));
						}
					}
					
					AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
					postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
					postingAlloc.setAuditFields(postingAllocAuditfields);
					
					// As in the Posted activity, the size counts all allocations, so a payment
					// with more than one keeps its own status. No posted time is set here.
					if(postingAllocationSet.size()==1) {
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
						payment.setAuditFields(paymentAuditFields);
					}
				}
			}
			
			payment.setPostingAllocations(postingAllocationSet);
			paymentDao.merge(payment);
			
		} catch (Exception e) {
			// The end-of-method log is also written before rethrowing, so failed runs still close
			// their start entry.
			logger
					.error("Exception caught in UpdatePostAllcStatusToPostingError.execute(). ", e);
			logger.info(EPWFLogFormatter.formatEndMethod());
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePostAllcStatusToPostingError.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
