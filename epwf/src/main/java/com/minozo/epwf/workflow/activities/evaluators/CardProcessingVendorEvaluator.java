/*
 * Decides whether a payment goes to SPEEDPAY or to another card processor. evaluate loads the
 * payment by the master request id and looks up the VendorForPayment rule for its input channel
 * and source application in PaymentProcessRuleRefCache. It then takes that rule's external
 * interface vendor string. A payment already marked SPEEDPAY with method CARD keeps its vendor;
 * otherwise getVendorCode parses the rule string. The result sets a SPEEDPAY or OTHER return code,
 * and ServiceLocator and DAO failures become ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CardProcessingVendorEvaluator extends ControlledEvaluationActivityImpl{
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(CardProcessingVendorEvaluator.class);
	

	public void evaluate() throws ControlledActivityException {
		logger.info("CardProcessingVendorEvaluator(+)");		
		String masterReqId = getMasterRequestId();
		// This parse runs outside the try, so a non-numeric id throws NumberFormatException
		// unwrapped.
		Long paymentId = Long.valueOf(masterReqId);
		logger.info("PaymentId="+paymentId);
		
		PaymentDao paymentDao = null;
		Payment payment = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			String vendorCd = null;
			
			payment = paymentDao.findEntityById(paymentId);
			String inputChannelCd=payment.getInputChannelCd();
			String srcAppCd= payment.getSourceApplicationCd();
			logger.info("inputChannelCd : "+inputChannelCd+"srcAppCd: "+srcAppCd);

			PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache
					.getInstance();
			PaymentProcessRuleRef paymentProcessRuleRef = paymentProcessRuleRefCache
					.getPaymentProcRule(paymentProcessRuleRefCache.buildKey(inputChannelCd, srcAppCd, "VendorForPayment"));
			String eiv = paymentProcessRuleRef.getExternalInterfaceVendorCd();
			

			logger.info("Eiv: "+eiv);

			// A payment missing either its method or its vendor code falls back to the rule
			// string. Every case except an existing SPEEDPAY vendor with CARD method does the
			// same.
			if (MiscUtils.isStringNullOrEmpty(payment.getPaymentMethodCd()) ||
				MiscUtils.isStringNullOrEmpty(payment.getVendorCd())) {
				vendorCd = getVendorCode(eiv);
			} else if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name().equalsIgnoreCase(payment.getVendorCd())
				&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name().equalsIgnoreCase(payment.getPaymentMethodCd())) {
				vendorCd = payment.getVendorCd();
			} else {
				vendorCd = getVendorCode(eiv);
			}
				

			logger.info("vendorCd main: "+vendorCd);
			
			// The match ignores case, and a null from getVendorCode routes OTHER.
			if (!MiscUtils.isStringNullOrEmpty(vendorCd) && EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.SPEEDPAY.name().equalsIgnoreCase(vendorCd)) {
				setReturnCode("SPEEDPAY");
				logger.info("vendorCd is : "+vendorCd+". Setting ReturnCode to "+"SPEEDPAY");			
			}
			else {
				setReturnCode("OTHER");
				logger.info("vendorCd is : Other. Setting ReturnCode to OTHER");
			}
			
		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		logger.info("CardProcessingVendorEvaluator(-)");
	}
	/**
	 * Parses eiv as "^"-separated method:vendor pairs and returns the vendor half of the first
	 * pair equal to CARD:SPEEDPAY, ignoring case, or null if none matches or eiv is null. Example:
	 * "ACH:OTHER^card:SpeedPay" splits into "ACH:OTHER" and "card:SpeedPay"; the second matches,
	 * so "SpeedPay" is returned with its stored casing.
	 */
	public String getVendorCode(String eiv) {
		String vendorCode = null;
		if (eiv != null) {
			// The caret is escaped because split takes a regular expression, in which a bare caret
			// anchors the start.
			String[] eivType = eiv.split("\\^");
			if(eivType!=null){
				for(String vendor : eivType){
					if(vendor!=null){
						 String[] payType=vendor.split(":");
						 // The length check covers a pair without a colon, such as "CARD", which
						 // splits into a single element.
						 if(payType[0]!=null && payType.length>1 && "CARD".equalsIgnoreCase(payType[0]) && "SPEEDPAY".equalsIgnoreCase(payType[1])){
							vendorCode= payType[1];
							break;
						}
					}						

				}
			}
			
		}
		return vendorCode;
	}
}
