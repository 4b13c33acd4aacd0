/*
 * Decides YES or NO for a CRIS account lookup. It first looks up vendor customer ids from earlier
 * payments on the billing account held in CRISAccountLookUpProcess_BTN_CC. The first id found is
 * stored in CRISAccountLookUpProcess_InvariantId. The result is YES when an id was found and
 * either an OBAN is present or the combo-account indicator is true; otherwise it is NO.
 */
package com.minozo.epwf.workflow.activities.evaluators.accountDataRetriever;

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

public class SkipAMWSEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(SkipAMWSEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		PaymentDao paymentDao = null; 		
		String adrBillingAcctId = (String)super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");
		String vendorCustomerId = null;
		try{
			paymentDao = 
				(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			// Only the first element is used. A null or empty list leaves vendorCustomerId null,
			// which forces NO below.
			List<String> vendorCustomerIdList = paymentDao.getVendCustIdAndEmailIdFromPrevPayments(adrBillingAcctId);
			if(vendorCustomerIdList!=null && vendorCustomerIdList.size()>0){
				logger.info("VendorCustomerId:::"+vendorCustomerIdList.get(0));
				vendorCustomerId = vendorCustomerIdList.get(0);
				
				// The invariant id is written as soon as it is found, so it stays set even when
				// the final return code is NO.
				setParameterValue("CRISAccountLookUpProcess_InvariantId", vendorCustomerId);
			}
		}catch(ServiceLocatorException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}catch(EPWFDAOException e){
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}catch (Exception e) {
			logger.fatal(e.getMessage(),e);
			throw new ControlledActivityException(e.getMessage());
		}
		
		String oban = null;
		Boolean comboAcctIndicator = null;
		
		if(super.getParameterValue("CRISAccountLookUpProcess_OBAN") != null){
			oban = (String)super.getParameterValue("CRISAccountLookUpProcess_OBAN");
		}
		if(super.getParameterValue("CRISAccountLookUpProcess_ComboAcctIndicator") != null){
			comboAcctIndicator = (Boolean)super.getParameterValue("CRISAccountLookUpProcess_ComboAcctIndicator");
		}
		logger.info("oban::"+oban+" vendorCustomerId::"+vendorCustomerId+
				" comboAcctIndicator::"+comboAcctIndicator);
		
		if(!(MiscUtils.isStringNullOrEmpty(vendorCustomerId)) && !(MiscUtils.isStringNullOrEmpty(oban))){
			setReturnCode("YES");
		}else if(!(MiscUtils.isStringNullOrEmpty(vendorCustomerId)) && comboAcctIndicator != null && comboAcctIndicator){
			setReturnCode("YES");
		}else{
			setReturnCode("NO");
		}
	}
}
