/*
 * Looks up PaymentDao and asks it to update one payment's status, passing enum names as the status
 * and reason strings, then logs the id of the payment the DAO returns.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *Updates the paymentStatus of the recurring payment to Canceled,
 * with the create reason RecPmtRecalc.<br/><br/>
 * 
 * Inputs<br/><br/>
 *<pre>PostingAllocationProcess_PaymentId</pre><br/><br/>
 */
public class UpdateRecPmtStatusToCancelled extends ControlledActivityImpl {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdateRecPmtStatusToCancelled.class);
	
	public void execute() throws ControlledActivityException {
		try {
			//Cancel the payment.
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The parameter value is turned to text and then parsed to Long, so it may be stored
			// as a String or a number; a null value fails here with NullPointerException.
			Payment payment = paymentDao.updatePaymentStatus(new Long(super.getParameterValue("PostingAllocationProcess_PaymentId").toString()),
					EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled.toString(), EPWFReferenceDataConstants.CREATE_REASON_CD.RecPmtRecalc.toString());
			logger.info("Updated Recurring Payment Status to Canceled for :"+payment.getPaymentId());
		} catch (Exception e) {			
			throw new ControlledActivityException(-1, "Exception caught in " +
					"UpdateRecPmtStatusToCancelled.execute(). ", e);
		}	
	}
}
