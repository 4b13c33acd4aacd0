/*
 * Loads the payment for the master request id and reads the billing application codes from the
 * property group CPALProcessCustAllocations, key billingApplicationCd. It then asks the payment
 * DAO for the customer-requested entity allocations of that payment under those codes. The return
 * code is set to Skip only when no allocations come back; otherwise this method leaves the return
 * code untouched. Any exception is logged as fatal and rethrown with its message only.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.data.CustomerReqEntityAllocVo;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This is an Evaluator to decide whether we want to launch the CPALReprocess for-each
 * subprocess or not.
 */
public class IsCPALCallRequiredEvaluator extends ControlledEvaluationActivityImpl {
	
	private static Log logger = LogFactory.getLog(IsCpalRequired.class);
	
	/*
	 * (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl#evaluate()
	 */
	public void evaluate() throws ControlledActivityException {	
		logger.info("IsCPALCallRequiredEvaluator evaluate(+)");
		
		Payment payment = null;
		PaymentDao paymentDao = null;
			
		try{
			PropertyManager propertyManager = PropertyManagerImpl.getInstance();
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			 
			// A non-numeric master request id throws NumberFormatException here, and the catch
			// below wraps it.
			Long paymentId = Long.parseLong(getMasterRequestId());
			payment = paymentDao.findEntityById(paymentId);
			
			// The property value is passed to the DAO exactly as read, with no splitting or
			// trimming.
			String billApplIdValues = propertyManager.getStringProperty("CPALProcessCustAllocations","billingApplicationCd");  
			
			// The id comes from the loaded entity rather than from paymentId, so a null payment
			// throws NullPointerException here, which the catch turns into a
			// ControlledActivityException.
			List<CustomerReqEntityAllocVo> entityAllocDetailList = paymentDao.getCustRequestedEntityAllocsByPayIdAndBillApplicationId(payment.getPaymentId(),billApplIdValues);
			
			// A null list and an empty list both count as no allocations.
			if(entityAllocDetailList == null || entityAllocDetailList.isEmpty()){
				super.setReturnCode("Skip");
			}			
		}catch(Exception ex){
			logger.fatal(ex.getMessage(), ex);
			throw new ControlledActivityException(ex.getMessage());
		}
		logger.info("IsCPALCallRequiredEvaluator evaluate(-)");
	}


}
