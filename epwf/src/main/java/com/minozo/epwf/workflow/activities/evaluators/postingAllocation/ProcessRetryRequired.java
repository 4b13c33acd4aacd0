package com.minozo.epwf.workflow.activities.evaluators.postingAllocation;

import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class is used to determine if the process has to be retried. If the Boolean attribute PostingAllocationProcess_RetryRequired is true, it returns YES.
 * Otherwise the evaluator returns NO.
 */
public class ProcessRetryRequired extends ControlledEvaluationActivityImpl
{
    
	private static final long serialVersionUID = 1L;

        private static Log logger = LogFactory.getLog(ProcessRetryRequired.class);
	
	public void evaluate() throws ControlledActivityException
	{
		Boolean retryRequired = (Boolean) super.getParameterValue("PostingAllocationProcess_RetryRequired");
		// A null flag counts as not required and gives NO.
		if(retryRequired != null && retryRequired)
			{
				setReturnCode("YES");
			}
		
		else
			setReturnCode("NO");
		
	}
}
