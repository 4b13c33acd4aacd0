/*
 * Starts an application context, looks up the event manager, asks it to notify a process by event
 * name, and prints whether the returned code equals the success status.
 */
package com.minozo.epwf.workflow.activities;

import com.minozo.mdw.common.utilities.ApplicationContext;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.event.EventInstanceVO;
import com.minozo.mdw.services.event.EventManager;

class InvokeWaitActivityTest {

	public static void main(String[] args) {
		
		System.out.println("Activity launched");
		try {
			ApplicationContext ctx = new ApplicationContext();
			// The context is started before the EJB lookup that follows.
			ctx.onStartup();
		
			EventManager evntMgr = (EventManager) ServiceLocator.getInstance().getEJB("com.minozo.mdw.services.event.EventManager");
			
			// The event name is fixed, so each run notifies under the same name.
			int  rc = evntMgr.notifyProcess("WaitForDiner_13005", null, false,1);	
		
			System.out.println("rc :"+rc);
			
			if (rc == EventInstanceVO.RESUME_STATUS_SUCCESS.intValue()){
				// This is printed only when rc reports success.
				System.out.println("Successfully Triggered");
			} else {
				System.out.println("Trigger failed, rc :"+rc);
			}
		} catch (Exception e) {
			// Failures in startup, lookup or notification are only printed, so main still returns
			// normally.
			e.printStackTrace();
		}
	}

}
