/*
 * Signals the waiting side of a synchronous session for one payment by firing the event named
 * "SYNC_SESSION_COMPLETION_" followed by the master request id. For example, id 123 gives
 * "SYNC_SESSION_COMPLETION_123".
 */
package com.minozo.epwf.workflow.activities.general.authorizePayment;

import com.minozo.epwf.common.utils.WaitActivityHelper;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifySyncSessionCompletion extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(NotifySyncSessionCompletion.class);

	@Override
	public void execute() throws ControlledActivityException {
		try{
			String paymentId = this.getMasterRequestId();
			
			String eventName = "SYNC_SESSION_COMPLETION_"+paymentId;
			
			boolean isTriggeredSuccessfully = WaitActivityHelper.triggerWaitActivity(eventName);
			
			// A false result from the helper is only logged at info level and does not fail the
			// activity.
			if(isTriggeredSuccessfully)
				logger.info("Wait Activity is triggered successfully for "+paymentId);
			else
				logger.info("Wait Activity is not triggered successfully for "+paymentId);
			
		}catch(Exception e){
			logger.error("Exception caught in NotifySyncSessionCompletion.execute()", e);
			// Only an exception, from the id lookup or the trigger, fails the activity; it is
			// rethrown with code -1 and the cause attached.
			throw new ControlledActivityException(-1, "Exception caught in NotifySyncSessionCompletion.execute(). " , e);
		}
	}
}
