/*
 * Decides whether the convenience fee on a payment is taxable. It loads the payment for the master
 * request id and checks that a positive fee and all the needed codes are present. It then passes
 * the billing application, source, channel, method, vendor, customer type, creation date and
 * destination application to ConvinienceFeeUtil.isCovenienceFeeTaxable. The result is YES only
 * when that call returns true.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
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
 * <p>
 * This class checks whether the <payment> is Convinience Fee is taxable or not.
 * </p>
 * 
 */
public class IsConvFeeTaxableEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(IsConvFeeTaxableEvaluator.class);

	public void evaluate() throws ControlledActivityException {
		logger.info("(+) IsConveniecFeeTaxable - evaluate()");
		
		String masterReqId = getMasterRequestId();
		// The id is parsed outside the try block, so a non-numeric master request id throws
		// NumberFormatException unwrapped.
		Long paymentId = Long.valueOf(masterReqId);
				
		logger.info("PaymentId= " + paymentId);
		
		try {
			PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			Payment payment = paymentDao.findEntityById(paymentId);
			
			String sourceApplicationCd = payment.getSourceApplicationCd();
			String inputChannelCd = payment.getInputChannelCd();
			String paymentMethod = payment.getPaymentMethodCd();
			String vendorCD = payment.getVendorCd();
			Double convenienceFeeAmt = payment.getConvenienceFeeAmt();
			String customerTypeCD = payment.getCustomerTypeCd();
						
			// The vendor and customer type codes also decide the outcome but are not in this log
			// line.
			logger.info("SourceApplicationCd= " + sourceApplicationCd + " InputChannelCd= " + inputChannelCd 
					+ " PaymentMethod= " + paymentMethod + " ConvenienceFeeAmt= " + convenienceFeeAmt);
						
			// convenienceFeeAmt is a Double unboxed for the comparison only when it is not null.
			// A null fee, a fee of zero or less, or a null method, source, channel,
			// vendor or customer type code, gives NO without consulting the taxability rule.
			if ((convenienceFeeAmt != null) && (convenienceFeeAmt > 0) && (paymentMethod != null) && (sourceApplicationCd != null)
								&& (inputChannelCd != null) && (vendorCD != null) && (customerTypeCD != null)) {
				// The billing and destination application codes are not null-checked before this
				// call. The payment's audit fields must be non-null to read the creation date.
				if (ConvinienceFeeUtil.isCovenienceFeeTaxable(payment.getBillingApplicationCd(), sourceApplicationCd,
						inputChannelCd, paymentMethod, vendorCD,
						customerTypeCD, payment.getAuditFields().getCreationDate(), payment.getDestApplicationCd())) {
					
					setReturnCode("YES");
					logger.info("ReturnCode set to: YES");
				} else {
					setReturnCode("NO");
					logger.info("ReturnCode set to: NO");
				}
			} else {
				setReturnCode("NO");
				logger.info("ReturnCode set to: NO");
			}
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} 
		logger.info("(-) IsConveniecFeeTaxable - evaluate()");
	}
}
