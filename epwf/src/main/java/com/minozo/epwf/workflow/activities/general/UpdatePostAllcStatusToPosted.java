/*
 * Workflow activity that marks the ENS posting allocations of the current payment as Posted and,
 * when the payment has only one allocation, marks the whole payment Posted too. It loads the full
 * payment with its allocations, edits the loaded objects in memory with status, audit stamps and a
 * posted time, and writes everything back with one merge. Failures are logged, then rethrown as a
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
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
 *  1. Updates the status of Posting Allocation to Posted.
 *  
 */
public class UpdatePostAllcStatusToPosted extends ControlledActivityImpl {

	/** The serial version uid . */
	private static final long serialVersionUID = 1L;

	/**
	 * {@code private static Log object declaration}.
	 */
	private static Log logger = LogFactory
	.getLog(UpdatePostAllcStatusToPosted.class);
	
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
			
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			for(PostingAllocation postingAlloc : postingAllocationSet) {
				// Only allocations whose billing app code equals the ENS constant's name are
				// touched. Other allocations keep their status.
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())) {
					postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
					AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
					postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
					postingAlloc.setAuditFields(postingAllocAuditfields);
					
					// The size test counts all allocations, not just ENS ones. A payment with one
					// ENS allocation becomes Posted, but one with an ENS allocation and a second
					// allocation keeps its payment status, while its ENS allocation still changes.
					if(postingAllocationSet.size()==1) {
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
						payment.setAuditFields(paymentAuditFields);
						payment.setPostedDttm(new Timestamp(System.currentTimeMillis()));						
					}
				}
			}
			payment.setPostingAllocations(postingAllocationSet);
			// Merge runs even when no allocation matched, for example with an empty set.
			paymentDao.merge(payment);
		} catch (Exception e) {
			// The end-of-method log is written here too, so start and end entries pair up on
			// failure.
			logger
					.error("Exception caught in UpdatePaymentAndENSPostAllcToPostingError.execute(). ", e);
			logger.info(EPWFLogFormatter.formatEndMethod());
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentAndENSPostAllcToPostingError.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
