/*
 * Marks the workflow's payment as Posted. execute loads the full payment with its posting
 * allocations and sets each allocation whose billing application is ENS to Posted, with fresh
 * audit fields. It stamps the posted time, then sets the payment status to Posted through the DAO
 * and merges the payment object that the DAO returns.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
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

public class UpdatePaymentStatusToPosted extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToPosted.class);
	
	public void execute() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());
		
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.getCompletePayment(new Long(this.getMasterRequestId()));
			Set<PostingAllocation> postingAllocationSet = payment.getPostingAllocations();
			// A null or empty set skips the loop. Allocations for any other billing application
			// keep their current status.
			if (postingAllocationSet != null && !(postingAllocationSet.isEmpty())) {
				Iterator postingAllocIter = postingAllocationSet.iterator();
				
				while(postingAllocIter.hasNext()) {
					PostingAllocation postingAlloc = (PostingAllocation) postingAllocIter.next();
					if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(postingAlloc.getBillingAppCd())) {
						postingAlloc.setPostingStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.name());
						AuditingFields postingAllocAuditfields = postingAlloc.getAuditFields();
						// Each matching allocation's audit fields are changed in place and set
						// back. The allocation ends with EPWF_APP as last updater and the current
						// time as last update.
						postingAllocAuditfields.setLastUpdateDate(new Timestamp(System.currentTimeMillis()));
						postingAllocAuditfields.setLastUpdatedBy("EPWF_APP");
						postingAlloc.setAuditFields(postingAllocAuditfields);
					}
				}
			}
			// The edited set is attached back to the payment that was loaded above.
			payment.setPostingAllocations(postingAllocationSet);
			// Set the posted date of the posted payment
			payment.setPostedDttm(DateUtil.getCurrentTimeStamp());
			// payment is replaced here by the DAO's result, and that returned object is what merge
			// receives.
			payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Posted.toString(), "EPWF_APP");
			paymentDao.merge(payment);
		}
		catch(Exception e){
			// Any failure, in the lookup, the loop, the update or the merge, is wrapped with code
			// -1 and the cause.
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToPostingRequested.execute(). ", e);
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
}
