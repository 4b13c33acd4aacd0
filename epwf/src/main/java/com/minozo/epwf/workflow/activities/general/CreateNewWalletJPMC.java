/*
 * Looks up the payment whose id is the workflow's master request id and logs whether it already
 * has both a wallet reference and a payment instrument reference. Nothing is written or returned,
 * and lookup and DAO failures are only logged.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will check if the payment for this transaction ID already has a
 * wallet and payment instrument reference, and logs the result.
 * 
 * 
 */
public class CreateNewWalletJPMC extends ControlledActivityImpl {

	private static Log logger = LogFactory.getLog(CreateNewWalletJPMC.class);

	/**
	 * Execute activity.
	 * 
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		logger.info("(+) execute");

		try {
			ServiceLocator sl = ServiceLocator.getInstance();
			PaymentDao paymentDao = (PaymentDao) sl
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Get Payment...
			String masterReqId = this.getMasterRequestId();
			// The master request id is parsed as the payment id. A non-numeric id throws
			// NumberFormatException, which neither catch below handles, so it escapes execute
			// unwrapped.
			Long paymentId = Long.valueOf(masterReqId);
			logger.info("masterReqId=" + paymentId);
			Payment payment = paymentDao.findEntityById(paymentId);
			// Both references must be non-null to count as present. If either one is null, the
			// else branch is taken, and that branch only logs.
			if (payment.getWalletReferenceVal() != null
					&& payment.getPaymentInstrumentRefVal() != null) {
				logger.info("Instrument id present");
			} else {
				logger.info("Create wallet at EPWF");
			}

		} catch (ServiceLocatorException exc) {
			// Both failures are logged and swallowed, so the activity still completes normally.
			logger.error("ServiceLocatorException: ", exc);
		} catch (EPWFDAOException exc) {
			logger.error("EPWFDAOException: ", exc);
		}

		logger.info("(-) execute");

	}

}
