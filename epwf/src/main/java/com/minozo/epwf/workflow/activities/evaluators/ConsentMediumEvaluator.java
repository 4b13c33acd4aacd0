/*
 * Sets a PHONE or OTHER return code from the consent medium code on the payment identified by the
 * master request id. evaluate fetches PaymentDao via the ServiceLocator, loads the entity and
 * compares the code with the Phone constant's name, ignoring case. ServiceLocator and DAO failures
 * are logged at fatal level and rethrown with the message only. Other runtime exceptions propagate
 * unwrapped because there is no general catch.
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

/**
 * The Class ConsentMediumEvaluator.
 */
public class ConsentMediumEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ConsentMediumEvaluator.class);

	public void evaluate() throws ControlledActivityException {

		logger.info("(+) ConsentMediumEvaluator - evaluate()");
		
		String masterReqId = getMasterRequestId();
		// This parse runs outside the try, so a non-numeric id escapes as NumberFormatException.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId= " + paymentId);
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao) serviceLocator.getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findEntityById(paymentId);
			String consentMediumCd = payment.getConsentMediumCd();
			logger.info("consentMediumCd= "+consentMediumCd);

			// name() returns the declared identifier "Phone", so "PHONE" and "phone" both match. A
			// null code gives OTHER, because equalsIgnoreCase returns false for null.
			if( EPWFReferenceDataConstants.CONSENT_MEDIUM_CD.Phone.name().equalsIgnoreCase(consentMediumCd) ){
				setReturnCode("PHONE");
				logger.info("ReturnCode set to: "+"PHONE");
			} else {
				setReturnCode("OTHER");
				logger.info("ReturnCode set to: "+"OTHER");
			}
			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			// The cause is not attached to the rethrown exception; its stack trace is only in the
			// log.
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("(-) ConsentMediumEvaluator - evaluate()");
		
	}


}
