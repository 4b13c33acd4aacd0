/*
 * Loads the payment whose id is the workflow's master request id and returns YES when the payment
 * counts as ATM. It counts as ATM either by its payment method code or by the network type of its
 * card type. The card type definition comes from the shared CardTypeDefCache and is looked up only
 * when the payment carries a card type code. Any exception during the lookup or the checks is
 * logged and rethrown as a ControlledActivityException with code -1 and the original cause.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class checks whether the Payment is an ATM or not
 * </p>
 * 
 */
public class IsAtm extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory
			.getLog(com.minozo.epwf.workflow.activities.evaluators.IsMultiPayment.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {
		logger.info(EPWFLogFormatter.formatStartMethod());

		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB(
					"com.minozo.epwf.services.dao.PaymentDao");
			// The master request id is parsed into a Long here, so a non-numeric id throws
			// NumberFormatException, and the catch below wraps it.
			Payment payment = paymentDao.findById(new Long(super.getMasterRequestId()));

			CardTypeDef cardTypeDef = null;
			// When the card type code is null or empty, the cache is not consulted and cardTypeDef
			// stays null. The network test below then counts as not ATM.
			if (!MiscUtils.isStringNullOrEmpty(payment.getCardTypeCd()))
				cardTypeDef = CardTypeDefCache.getInstance().getCardTypeDef(payment.getCardTypeCd());

			// The method code is matched against the enum name ignoring case, so "atm" matches.
			// The network type match uses the constant's toString and is case-sensitive. For
			// example, method "CARD" with a card network type equal to ATM still gives YES.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.name().equalsIgnoreCase(
					payment.getPaymentMethodCd())
					|| (cardTypeDef != null && (EPWFReferenceDataConstants.NETWORK_TYPE_CD.ATM
							.toString().equals(cardTypeDef.getNetworkTyp())))) {
				super.setReturnCode("YES");
			} else {
				super.setReturnCode("NO");
			}
		} catch (Exception e) {
			logger.error("Exception caught in IsAtm.execute() ", e);
			throw new ControlledActivityException(-1,
					"Exception caught in IsAtm.execute() ", e);
		}
		logger.info(EPWFLogFormatter.formatStartMethod());
	}
}
