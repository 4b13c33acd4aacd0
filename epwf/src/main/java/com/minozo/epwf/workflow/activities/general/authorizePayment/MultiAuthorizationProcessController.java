/*
 * Launches one AuthorizePaymentSubProcess for each payment id in the
 * "MultiAuthorizationProcess_PaymentIdsList" variable. Every launched process gets this workflow's
 * master request id as its "PaymentVerificationTranId" variable. A configured delay can space out
 * the launches, and the activity fails if any launch fails.
 */
package com.minozo.epwf.workflow.activities.general.authorizePayment;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.MultiPmtSessCompletionEventHandler;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiAuthorizationProcessController extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	/**
	 * Log entries from this class appear under the MultiPmtSessCompletionEventHandler logger name.
	 */
	private static Log logger = LogFactory.getLog(MultiPmtSessCompletionEventHandler.class);
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	@Override
	public void execute() throws ControlledActivityException{
		try {
			String[] paymentIds = null;
			// The delay is read as text and, when present, parsed as a number of milliseconds for
			// Thread.sleep.
			String delay = propMgr.getStringProperty("MultiPaymentSessionCompletion.ProcessInvocationAttributes",
					"DelayToCallAuthorizationSubProcess");
			String paymentVerificationTranId = getMasterRequestId();
			
			paymentIds = (String[]) super.getParameterValue("MultiAuthorizationProcess_PaymentIdsList");
			
			// With no list the activity returns at once, launching nothing and throwing nothing.
			if (paymentIds == null)
				return;
			
			boolean allLaunched = true;
			for (String paymentId : paymentIds) {
				// The call is always made, because &= evaluates its right side; once any launch
				// returns false, allLaunched stays false.
				allLaunched &= callAuthorizePaymentSubProcessAsync(paymentId, paymentVerificationTranId);
				logger.info("Before Sleeping Calling AuthorizationSubProcess");
				if(delay != null)
					Thread.sleep(Long.valueOf(delay));
				logger.info("After Sleeping Calling AuthorizationSubProcess");

			}
			// A failed launch does not stop the launches of the other payments, but fails the activity.
			if (!allLaunched)
				throw new ControlledActivityException("AuthorizePaymentSubProcess not launched for every payment");
		} catch (Exception e) {
			// This also wraps the exception thrown when not every launch succeeded, keeping only
			// its message.
			throw new ControlledActivityException(e.getMessage());
		}

	}

	/**
	 * Returns false instead of throwing, so the caller can carry on with the remaining payments;
	 * the failure is logged with its full stack trace.
	 */
	private boolean callAuthorizePaymentSubProcessAsync(
			String paymentId, String paymentVerificationTranId) {
		try 
		{
			Map<String, Object> processVarMap = new HashMap<String, Object>();
			processVarMap.put("PaymentVerificationTranId",paymentVerificationTranId);
            ProcessManager processMgr = (ProcessManager) ServiceLocator.getInstance().getEJB
		    						("com.minozo.mdw.services.process.ProcessManager");
            
		    // The process id is looked up by name with version argument 0, and the payment id is
		    // passed along with the "EXTERNAL_EVENT" type and the variable map.
		    processMgr.launchProcess(processMgr.findProcessId("AuthorizePaymentSubProcess",0) ,
		    		paymentId, "EXTERNAL_EVENT",new java.lang.Long(0), null, null, processVarMap);
		    return true;
		} catch (Exception e) {
			logger.error("ERROR:\n" +
					MiscUtils.printStackTraceToString(e));
			return false;
		}		
	}

}
