/*
 * Fetches the sample children for id 2 through SampleServiceManager, logs whether the set is
 * empty, and sets the localVariable process variable to a fixed string.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.model.SampleChild;
import com.minozo.epwf.services.SampleServiceManager;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KiranTestActivity extends ControlledActivityImpl {

	private static Log sLog = LogFactory.getLog(KiranTestActivity.class);
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	public void execute() throws ControlledActivityException {

		try {
			SampleServiceManager mngr = (SampleServiceManager) ServiceLocator
					.getInstance().getEJB("com.minozo.epwf.services.SampleServiceManager");
			
			// A null set would throw on isEmpty and end up in the catch like any service failure.
			Set<SampleChild> children = mngr.getSampleChildren(new Long(2L));
			sLog.info("Children = "+children.isEmpty());

			sLog.info("Before setting the local variable ...");
			super.setParameterValue("localVariable", "testingLocalVariable");
			sLog.info("After setting the local variable ...");

		} catch (Exception e) {
		
			// The exception is printed and rethrown so that the activity fails instead of
			// completing with localVariable unset.
			e.printStackTrace();
			// Only the message is carried over, so the cause's stack trace survives only in the
			// printed output.
			throw new ControlledActivityException(e.getMessage());
		}

	}

}
