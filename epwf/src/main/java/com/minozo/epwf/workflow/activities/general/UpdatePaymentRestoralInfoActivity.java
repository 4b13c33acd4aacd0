/*
 * Marks a payment as restored by setting its restoral indicator to Y, using the workflow's master
 * request id as the payment id. A null or empty id is only logged, so the activity completes
 * without updating anything. Lookup, number-parsing and DAO failures are wrapped in
 * ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentRestoralInfoActivity extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentRestoralInfoActivity.class);

	@Override
	/**
	 * This method sets the restoral indicator to Y for the Payment identified by the master request id.
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		logger.info("UpdatePaymentRestoralInfoActivity : execute(+)");
		String paymentId = this.getMasterRequestId();		
		try {
			if(!MiscUtils.isStringNullOrEmpty(paymentId)){
				PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				// The id must be numeric: new Long throws NumberFormatException for a value such
				// as "abc", and the catch below wraps it.
				Payment payment = paymentDao.updateRestoralIndForPmntId(new Long(paymentId), "Y");
				logger.info("Updated Restoral Indicator to Y for paymentId :"+payment.getPaymentId());
			}else{
				// No exception is raised here, so the workflow goes on with no payment updated.
				logger.error("PaymentId is null");
			}
			
		} catch (Exception e) {
			logger.error("Caught exception in SetRestoralIndFlag activity", e);
			throw new ControlledActivityException(
					"Caught exception in SetRestoralIndFlag activity", e);
		}
		logger.info("UpdatePaymentRestoralInfoActivity : execute(-)");
	}

}
