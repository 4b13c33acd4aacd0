/*
 * Resumes a waiting workflow activity by looking up the event manager by name through the service
 * locator and notifying it with the given event name. It returns true only when the returned code
 * equals the success resume status, and lookup or notification failures propagate to the caller.
 */
package com.minozo.epwf.common.utils;

import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.event.EventInstanceVO;
import com.minozo.mdw.services.event.EventManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WaitActivityHelper {
	
	private static Log log = LogFactory.getLog(WaitActivityHelper.class);
	
	public static boolean triggerWaitActivity(String eventName) throws Exception {
		log.info("(+) triggerWaitActivity()  ;"+eventName);
		boolean triggeredSuccessfully = false;		
		EventManager mngr = (EventManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.event.EventManager");
		// Any code other than the success status leaves the result false without raising an
		// exception.
		int rc = mngr.notifyProcess(eventName, null, false, 1);
		if (rc == EventInstanceVO.RESUME_STATUS_SUCCESS.intValue()) {
			log.info("Wait event Successfully Triggered");
			triggeredSuccessfully = true;
		}							
		log.info("(-)triggerWaitActivity() :"+triggeredSuccessfully);
		return triggeredSuccessfully;
	}
}
