/*
 * Shared base for payment handlers. Subclasses supply the event pattern they accept, the message
 * handling, and how success and failure responses are built. The base offers helpers that resolve
 * a process id by name, launch a process with variables, and mask account numbers. getProcessId
 * and startProcess each fetch the ProcessManager EJB from the ServiceLocator anew, so they share
 * no state.
 */
package com.minozo.epwf.events.handlers.ps;

import com.minozo.epwf.model.Payment;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.services.process.ProcessManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

/**
 * Base Class for all Payment Service Handlers.
 */
public abstract class PaymentServiceHandlerBase implements PaymentServiceHandler
{

	private static Log logger = LogFactory.getLog(DirectPaymentHandler.class);

	/**
	 * Regular expression that the composite dispatcher searches for in incoming requests. It is
	 * read from an instance made with the no-argument constructor, so it cannot depend on any
	 * per-request state.
	 */
	public abstract String getSupportedEventPattern();

	public abstract String handleEventMessage(String request);

	public abstract String buildSuccessResponse(XmlObject xml, Payment payment);
	
	public abstract String buildFailedResponse(XmlObject xml, Payment payment, int errorCode, String errorMessage);
	
	/**
	 * Resolves the name through the ProcessManager EJB; any lookup or resolution failure
	 * propagates to the caller.
	 */
	protected Long getProcessId(String procname) throws Exception
	{
		ServiceLocator locator = ServiceLocator.getInstance();
		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		return procMgr.findProcessId(procname, 0);
	 }
	
	public void startProcess(Long processId, String masterRequestId, String owner, Long ownerId, Map<String, Object> processVariables)
 			throws Exception
 	{
 		ServiceLocator locator = ServiceLocator.getInstance();
 		ProcessManager procMgr = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
 		procMgr.launchProcess(processId, masterRequestId, owner, ownerId, null, null, processVariables);
 	}
	
	/**
	 * Keeps the last four characters and replaces every earlier one with an asterisk; for example,
	 * 1234567890 gives ******7890. Null, empty or blank input returns null. Non-blank input must
	 * have at least four characters, because a shorter one makes the substring start index
	 * negative and throws StringIndexOutOfBoundsException. Surrounding spaces are not trimmed and
	 * count as characters.
	 */
	public String getMaskedAcctNumber(String instrumentAccountNumber) throws Exception
	{
		logger.info("getMaskedAcctNumber (+)");
		if(instrumentAccountNumber==null || instrumentAccountNumber.trim().equalsIgnoreCase(""))
		{
			logger.info("MaskedAcctNumber is Null (-)");
			return null;
		}
		logger.info("Forming the masked account number");
		StringBuffer maskedAcctNum = new StringBuffer(instrumentAccountNumber);
		//replace all the values, except the last four digits of the account number with "*"
		StringBuffer asterikPattern = new StringBuffer();
		//to replace *'s to string
		for (int i = 0; i < instrumentAccountNumber.length() - 4; i++)
		{
			asterikPattern.append("*");
		}
		asterikPattern.append(maskedAcctNum.substring(instrumentAccountNumber.length() - 4, instrumentAccountNumber.length()));
		logger.info("Masked account number (-)..." + asterikPattern.toString());
		return asterikPattern.toString();
	}
	
	
}
