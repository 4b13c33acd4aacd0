/*
 * Reads the payment named by the master request id and folds its billing application code,
 * ignoring case, into the return codes ENS, CRIS, LATIS or PPP. The four CRIS variants, CRIS,
 * CRIS-E, CRIS-W and CRIS-C, all collapse to the single CRIS code. The ENS, LATIS and PPP tests
 * compare against the toString of the Billing_App_Cd constants, not against string literals.
 * Errors from the locator, the DAO or anything else in the lookup are logged as fatal and rethrown
 * as ControlledActivityException with the message only.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BillingAppCodeEvalForSubmitPayment extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(BillingAppCodeEvalForSubmitPayment.class);

	public void evaluate() throws ControlledActivityException {

		logger.info("BillingAppCodeEvalForSubmitPayment(+)");
		String masterReqId = getMasterRequestId();
		// The id is parsed before the try, so a non-numeric id escapes as NumberFormatException
		// rather than as a ControlledActivityException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId=" + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;

		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);

			String billingAppCd = payment.getBillingApplicationCd();
			logger.info("BillingApplicationCd=" + billingAppCd);
			// Each test calls equalsIgnoreCase on the fixed side, so a null code throws nothing
			// and matches no branch; for example, "cris-w" sets CRIS.
			if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.toString().equalsIgnoreCase(billingAppCd)) {
				setReturnCode("ENS");
				logger.info("ReturnCode set to:ENS");
			} else if ("CRIS".equalsIgnoreCase(billingAppCd)
					|| "CRIS-E".equalsIgnoreCase(billingAppCd)
					|| "CRIS-W".equalsIgnoreCase(billingAppCd)
					|| "CRIS-C".equalsIgnoreCase(billingAppCd)) {
				setReturnCode("CRIS");
				logger.info("ReturnCode set to:CRIS");
			} else if (EPWFReferenceDataConstants.Billing_App_Cd.LATIS.toString().equalsIgnoreCase(billingAppCd)) {
				setReturnCode("LATIS");
				logger.info("ReturnCode set to:LATIS");
			} else if (EPWFReferenceDataConstants.Billing_App_Cd.PPP.toString().equalsIgnoreCase(billingAppCd)) {
				setReturnCode("PPP");
				logger.info("ReturnCode set to:PPP");
			}
		} catch (ServiceLocatorException sle) {
			logger.fatal(sle.getMessage(), sle);
			throw new ControlledActivityException(sle.getMessage());
		} catch (EPWFDAOException ede) {
			logger.fatal(ede.getMessage(), ede);
			throw new ControlledActivityException(ede.getMessage());
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("BillingAppCodeEvalForSubmitPayment(-)");
	}
	
}
