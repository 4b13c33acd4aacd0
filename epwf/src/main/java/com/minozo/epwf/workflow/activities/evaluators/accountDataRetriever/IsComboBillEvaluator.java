/*
 * Sets return code YES when the process variable CRISAccountLookUpProcess_ComboAcctIndicator is
 * true, and NO when it is false or absent.
 */
package com.minozo.epwf.workflow.activities.evaluators.accountDataRetriever;

import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsComboBillEvaluator extends ControlledEvaluationActivityImpl {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(IsComboBillEvaluator.class);
	
	public void evaluate() throws ControlledActivityException {
		// Starting at false keeps the unboxing in the test below from failing when the variable is
		// null.
		Boolean comboAcctIndicator = false;
		if(super.getParameterValue("CRISAccountLookUpProcess_ComboAcctIndicator") != null){
			comboAcctIndicator = (Boolean)super.getParameterValue("CRISAccountLookUpProcess_ComboAcctIndicator");
		}
		logger.info("comboAcctIndicator::"+comboAcctIndicator);
		if(comboAcctIndicator){
			setReturnCode("YES");
		}else{
			setReturnCode("NO");
		}
	}
}
