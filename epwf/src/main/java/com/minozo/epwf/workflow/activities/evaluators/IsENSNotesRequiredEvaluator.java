/*
 * Returns YES when the workflow parameter NotesSubProcess_ENSNotationText holds text and NO when
 * it is null or empty, with no database lookup.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

/**
 * <p>
 * To check if ENS notes subprocess needs to be triggered
 * </p>
 * 
 */
public class IsENSNotesRequiredEvaluator extends ControlledEvaluationActivityImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public void evaluate() throws ControlledActivityException {
		// The parameter is cast to String, so a value of another type throws ClassCastException,
		// which is not caught here.
		String ensNotationText = (String)super.getParameterValue("NotesSubProcess_ENSNotationText");
		
		if(MiscUtils.isStringNullOrEmpty(ensNotationText)) {
			setReturnCode("NO");
		} else {
			setReturnCode("YES");
		}
	}
}
