/*
 * Routes a payment to AMEX or OTHER by its card type code. evaluate loads the payment entity for
 * the master request id through PaymentDao and compares the code, ignoring case, with the AMEX
 * constant's toString. Any other code, or a null code, sets OTHER. Failures in the lookup,
 * including runtime ones, are logged at fatal level and rethrown as ControlledActivityException
 * with the message only.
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

public class CardTypeEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CardTypeEvaluator.class);

	public void evaluate() throws ControlledActivityException {

		logger.info("CardTypeEvaluator(+)");		
		String masterReqId = getMasterRequestId();
		// This parse runs outside the try, so a non-numeric id escapes as NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao) serviceLocator.getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			if(payment.getCardTypeCd()!=null){
			// The comparison is case-insensitive with no trimming, so surrounding spaces in the
			// stored code send the payment to OTHER.
			if (payment.getCardTypeCd().equalsIgnoreCase(EPWFReferenceDataConstants.CARD_TYPE_CD.AMEX.toString())) {
				logger.info("CardType is:" + payment.getCardTypeCd() + " setting return code to AMEX.");
				setReturnCode("AMEX");
			} else {
				logger.info("CardType is:" + payment.getCardTypeCd()+ " setting return code to OTHER.");
				setReturnCode("OTHER");
			}}else{
				// A null code is not treated as an error; it is logged at info and routed like any
				// non-AMEX card.
				String message = "CardTypeCode is NULL.";
				logger.info(message);
				setReturnCode("OTHER");
			}

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			// This catch also covers runtime failures, such as a null payment entity, so callers
			// only ever see ControlledActivityException from inside the try.
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}

		logger.info("CardTypeEvaluator(-)");
		
	}


}
