/*
 * Marks the workflow's payment as Posting_Error. execute loads the full payment and sets each
 * allocation whose billing application is ENS to Posting_Error, with EPWF_APP and the current time
 * as last update. It then sets the payment status to Posting_Error through the DAO and merges the
 * payment object that the DAO returns.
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
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentStatusToPostingError extends ControlledActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToPostingError.class);
	
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		
		try{
    		PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
    		Payment payment = paymentDao.getCompletePayment(new Long(this.getMasterRequestId()));
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			// An empty set leaves all allocations untouched, and the payment status below still
			// changes.
			Iterator postingAllocIter = postingAllocationSet.iterator();
			
			while(postingAllocIter.hasNext()) {
				PostingAllocation postingAlloc = (PostingAllocation) postingAllocIter.next();
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())) {
					postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
					// Audit fields are changed on the existing object and set back. Allocations
					// for other billing applications are skipped.
					AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
					postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
					postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
					postingAlloc.setAuditFields(postingAllocAuditfields);
				}
			}
			payment.setPostingAllocations(postingAllocationSet);
			// payment now refers to the DAO's returned object, and that is what merge receives.
			// The allocation edits were made on the object loaded above.
			payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.toString(), "EPWF_APP");
			paymentDao.merge(payment);
    	}
		catch(Exception e){
    		// Any failure, including one inside the allocation loop, is wrapped with code -1 and
    		// the cause.
    		throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToPostingError.execute(). ", e);
    	}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
}
