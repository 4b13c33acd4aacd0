/*
 * Marks a payment as posted. It loads the complete payment whose id is the process's master
 * request id, sets each posting allocation whose billing application code is ENS to Posted, and
 * sets the payment itself to Posted with a posted timestamp. It refreshes the audit fields on the
 * payment and on each changed allocation, then merges the payment once. Allocations for other
 * billing applications keep their status. Any failure, including a non-numeric master request id,
 * is logged and rethrown as ControlledActivityException with code -1.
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

public class UpdatePaymentAndENSPostAllcToPosted extends ControlledActivityImpl{
	
	
	/**
	 * Iterate ENS posting allocations and update posting status with "Posted"
	 */
	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog( UpdatePaymentAndENSPostAllcToPosted.class );
	
	@Override
	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		try{
			//Getting the payment information from db for given payment id.
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			//get the Payment	
			long paymentId = Long.valueOf(super.getMasterRequestId());
			// The complete payment is loaded so that its posting allocations are there to iterate.
			Payment payment = paymentDao.getCompletePayment(paymentId);
		
			//Set the audit fields for payment
			AuditingFields paymentAuditFields = payment.getAuditFields();
			paymentAuditFields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
			paymentAuditFields.setLastUpdatedBy("EPWF_APP");
			
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			
			for (PostingAllocation postingAlloc: postingAllocationSet){
				
				// The constant is on the left of equals, so an allocation with a null billing code
				// is skipped.
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())){
					
					//Set the payment posting Status as "Posted"
					postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
					
					AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
					postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
					
					postingAlloc.setAuditFields(postingAllocAuditfields);	
				}
			}
			
			//put the updated postingAllocation Set to payemnt
			payment.setPostingAllocations(postingAllocationSet);
			
			//Update the payment status with Posted
			payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
			payment.setAuditFields(paymentAuditFields);
			payment.setPostedDttm(new Timestamp(System.currentTimeMillis()));		
			// At this point the allocation changes exist only in the set the payment holds; this
			// merge is the only DAO write in the method.
			paymentDao.merge(payment);
			
		}catch(Exception e) {
			logger.error("Exception caught in UpdatePaymentAndENSPostAllcToPosted.execute(). ",e);
			// The end marker is also logged on failure, so start and end entries stay paired in
			// the log.
			logger.info(EPWFLogFormatter.formatEndMethod());
			throw new ControlledActivityException(-1,"Exception caught in UpdatePaymentAndENSPostAllcToPosted.execute(). ",e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}	
}
