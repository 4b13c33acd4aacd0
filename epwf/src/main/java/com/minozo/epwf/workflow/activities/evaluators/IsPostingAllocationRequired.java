/*
 * Decides whether posting allocation should run for a payment. Any payment that is not a one-time
 * P-type Payment transaction with a card level of null or "1" gets YES at once. For the rest, the
 * account data document is read from the parameter named by the ProcessName value plus
 * "_CustomerAccountData". NO is returned only when that document shows CAJUN treatment indicator X
 * and account status LIVE; otherwise, including when the document is absent, the result is YES.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This method is to check whether one time payment is Cajun Treatment indicator
 * 
 * @category Evaluator
 * @ReturnCode "YES"
 * @ReturnCode "NO"
 */

public class IsPostingAllocationRequired extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsPostingAllocationRequired.class);

	/**
	 * These are instance fields, not locals: each call assigns the DAO and the payment, but
	 * assigns the wrapper only when the account document exists.
	 */
	PaymentDao paymentDao = null;
	Payment payment = null;
	AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;

	@Override
	public void evaluate() throws ControlledActivityException {
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			payment = paymentDao.findById(Long.valueOf(this.getMasterRequestId()));
			// Only one-time payments of type P with card level 1 or none are checked further
			if (!(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equals(payment.getTransactionTypCd())
					&& EPWFReferenceDataConstants.PAYMENT_TYPE.P.toString().equals(payment.getPaymentTypeCd())
					&& EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equals(payment.getPaymentScheduleCd())
					&& (payment.getCardLevelVal() == null || "1".equals(payment
							.getCardLevelVal()))))

			{
				setReturnCode("YES");
				return;
			}
			// For example, a ProcessName of "PaymentProcess" reads the parameter
			// "PaymentProcess_CustomerAccountData".
			String adrResp = (String) super.getParameterValue("ProcessName")
					+ "_CustomerAccountData";
			DocumentReference adrDocRef = (DocumentReference) (this.getParameterValue(adrResp));
			if (adrDocRef != null) {
				acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(
						(AccountDataRetrieverSubServiceDataDocument) super.getDocument(adrDocRef));
				// Automatically go to the payment by pass
				if (acctDataRetrieveWrapper != null
						&& ADRProcessConstants.CajunTreatmentInd.X.toString().equals(
								acctDataRetrieveWrapper.getCAJUNTreatmentIndicator())
						&& "LIVE".equals(acctDataRetrieveWrapper.getCustomerAccountStatus())) {
					setReturnCode("NO");
					return;
				}
			}
		} catch (ServiceLocatorException e) {
			logger.error(e);
			throw new ControlledActivityException("Caught exception in IsPostingAllocationRequired", e);
		}
		// Reached both when no account document exists and when the treatment and status test does
		// not match.
		setReturnCode("YES");
	}

}
