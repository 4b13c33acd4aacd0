/*
 * Returns YES or NO according to whether SalesTaxCalculator reports that sales tax must be
 * calculated for the payment whose id is the master request id.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.invoiceSalesTaxAllocation.SalesTaxCalculator;
import com.minozo.epwf.workflow.activities.general.postingAllocation.InitializePostingAllocationProcess;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * checks if Sales Tax has to be Calculated
 * @category Evaluator
 * @ReturnCode "YES"
 * @ReturnCode "NO"
 */
public class IsSalesTaxCalcReq extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(InitializePostingAllocationProcess.class);

	public void evaluate () throws ControlledActivityException {
		try {
			// The id is parsed inside the try block, so a non-numeric master request id is also
			// reported as a ControlledActivityException with code -1.
			boolean isTaxReq = SalesTaxCalculator.isSalesTaxCalReq(Long.valueOf(this.getMasterRequestId()));

			if (isTaxReq)
			{
				setReturnCode("YES");
			}
			else
			{
				setReturnCode("NO");
			}

		}
		catch (Exception e)
		{
			logger.error("Caught exception in IsSalesTaxCalcReq", e);
			throw new ControlledActivityException(-1, "Caught exception in IsSalesTaxCalcReq", e);
		}
	}
}
