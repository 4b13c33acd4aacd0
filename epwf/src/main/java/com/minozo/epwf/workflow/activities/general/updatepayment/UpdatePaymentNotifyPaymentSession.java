/*
 * Wakes a process waiting on the event named PAYMENT_SESSION_COMPLETION_ plus the master request
 * id. Any failure logs the stack trace, sends alarm 4019 and is rethrown.
 */
package com.minozo.epwf.workflow.activities.general.updatepayment;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.general.EPWFGeneralActivityBase;
import com.minozo.mdw.model.value.event.EventInstanceVO;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePaymentNotifyPaymentSession extends EPWFGeneralActivityBase
{

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(UpdatePaymentNotifyPaymentSession.class);	

	public void execute () throws ControlledActivityException
	{
		try
		{	
			// For a master request id of 42 the event is PAYMENT_SESSION_COMPLETION_42.
			String eventName = "PAYMENT_SESSION_COMPLETION_" + getMasterRequestId();
			int rc = notifyProcess(eventName, null,	false, 1);
		    if (rc != EventInstanceVO.RESUME_STATUS_SUCCESS.intValue()) {
				throw new ControlledActivityException("Could not properly notify waiting process [" + eventName + "]");
			}
		} // try
		catch (Exception e)
		{
			AlarmLogger.sendMessage("4019");
		    logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
			
		    // Only the message is kept; the caught exception, including the one thrown for a
		    // non-success status, is not attached as the cause.
		    throw new ControlledActivityException(e.getMessage());
		}
		
	}


	
} // UpdatePaymentNotifyPaymentSession
