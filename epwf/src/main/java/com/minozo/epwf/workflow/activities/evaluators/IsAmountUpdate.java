/*
 * Reads the workflow parameter IsAmountUpdated and turns it into a YES or NO return code, which
 * the workflow engine uses to pick the next branch.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class checks whether the Amount of a Payment is updated or not
 * </p>
 * 
 */
public class IsAmountUpdate extends ControlledEvaluationActivityImpl {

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
			// Boolean.parseBoolean gives true only for the text "true", in any letter case, so
			// values such as "yes", "1" or an empty string give NO. A null parameter makes
			// toString throw, and the catch below handles that.
			boolean isAmountUpdated = Boolean.parseBoolean(super.getParameterValue(
					"IsAmountUpdated").toString());
			logger.info("IsAmountUpdated :" + isAmountUpdated);

			if (isAmountUpdated)
				super.setReturnCode("YES");
			else
				super.setReturnCode("NO");
		} catch (Exception e) {
			// NO is set before the exception is rethrown, so a failed evaluation leaves NO as the
			// return code as well as raising an error with code -1.
			super.setReturnCode("NO");
			throw new ControlledActivityException(-1,
					"Exception caught in IsAmountUpdate.execute() ", e);
		}
		logger.info(EPWFLogFormatter.formatStartMethod());
	}
}
