/*
 * Decides whether an account lookup still has to run by asking the customer account data DAO,
 * obtained through the service locator, for a stored data id matching the billing account
 * parameter and the status "SUCCESS". The outcome becomes the activity's return code, and any
 * failure is rethrown as a ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.evaluators.accountDataRetriever;

import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountLookUpRequiredEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(AccountLookUpRequiredEvaluator.class);
	
	/**
	 * "NO" means the account data id is already known and is published as a String. "YES" means
	 * the lookup is still required.
	 */
	public void evaluate() throws ControlledActivityException {
		
		Long customerAcctDataId = null;
		try{
			CustomerAccountDataDao customerAcctDataDao = 
				(CustomerAccountDataDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
			// The cast fails if the parameter holds a non-String value, and the catch below turns
			// that into a ControlledActivityException.
			String adrBillingAcctId = (String)super.getParameterValue("CRISAccountLookUpProcess_BTN_CC");
			// A null result means no matching row, which selects "YES" below.
			customerAcctDataId = customerAcctDataDao.getCustomerDataIdByBillingAcctIdStatusAndDate(adrBillingAcctId, "SUCCESS");
			
			logger.info("customerAcctDataId:::"+customerAcctDataId);
			
			if(customerAcctDataId != null){
				// The id is stored as text, so 42 becomes "42" for later steps.
				super.setParameterValue("CRISAccountLookUpProcess_CustomerAcctDataId", String.valueOf(customerAcctDataId));
				super.setReturnCode("NO");
			}else{
				super.setReturnCode("YES");
			}
		}catch(Exception ex){
			logger.error("Failed to get Account Data Id From Customer_Account_Data Table");
			ex.printStackTrace();
			// Only the message is carried over, not the cause, so the printed stack trace is the
			// only record of where the failure arose.
			throw new ControlledActivityException("Failed to get Account Data Id From Customer_Account_Data Table: " + ex.getMessage());
		}
	}
}
