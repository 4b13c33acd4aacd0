package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieve the Invariant Id for the associated BTN
 * from EPWF Database
 *
 */
public class IsInvariantIdAvailableEvaluator extends ControlledEvaluationActivityImpl {

    private static final long serialVersionUID = 1L;
    /**
	 * Logger Object.
	 */
	static private Log logger = LogFactory
			.getLog(IsInvariantIdAvailableEvaluator.class);

	/**
	 * This method looks up the Invariant Id from previous payments of the BTN.
	 * 
	 * @throws ControlledActivityException,
	 *             Exception raised
	 */

	@SuppressWarnings("unchecked")
	public void evaluate() throws ControlledActivityException {

		logger.info("IsInvariantIdAvailableEvaluator(+)");

		// Here the master request id is a BTN. It is passed on as a string with no numeric
		// conversion.
		String btn = getMasterRequestId();
		PaymentDao paymentDao = null;

		try {
			// Get the Payment DAO
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
			"com.minozo.epwf.services.dao.PaymentDao");

			// get the customer Id from the PAYMENT table if available
			//invoke the query to get the Invariant Id from the EPWF Db
			List<String> vendorCustomerId = paymentDao
					.getVendCustIdAndEmailIdFromPrevPayments(btn);
			
			// The query returns vendor customer ids from earlier payments of this BTN. Only the
			// first element is used.
			logger.info("Invariant Id's List= " + vendorCustomerId);

			// Check for available Invariant Id from the EPWF Db
			if (vendorCustomerId.size() != 0
					&& !MiscUtils.isStringNullOrEmpty(vendorCustomerId.get(0).trim())) {
				// On YES, the untrimmed first id is stored in
				// EPWFAccountLookupProcess_InvariantId. On NO, that variable is left as it was.
				logger.debug("Setting ProcessVariable "
						+ "EPWFAccountLookupProcess_InvariantId  :"
						+ vendorCustomerId.get(0));
				// Setting the Invariant ID process variable 
				setParameterValue("EPWFAccountLookupProcess_InvariantId",
						vendorCustomerId.get(0));
				// InvariantId found 
				setReturnCode("YES");
				logger.info("ReturnCode set to: " + "YES");
			} else {
				setReturnCode("NO");
				logger.info("ReturnCode set to: " + "NO");
			}

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());

		}
		logger.info("IsInvariantIdAvailableEvaluator(-)");
	}
}
