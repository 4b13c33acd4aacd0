/*
 * Base class for web service adapter activities. It wraps the parent adapter's connection opening
 * and service invocation so that a failure is logged with the process instance and master request
 * ids, triggers the subclass's sendAlarm, and is then rethrown. It also offers helpers that
 * subclasses call while running. They read and write XML documents in process variables,
 * optionally checking the XML against its schema first. They can request a retry, look up the
 * running process name through the process manager, and log request and response XML. Every log
 * line and error message goes through EPWFLogFormatter and carries the same ids.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.process.ProcessVO;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * This abstract class extends the MDWWebServiceAdapter and contains the
 * various methods used in EPWF web service adapter activities.
 *
 * Therefore this class is to be extended and abstract methods implemented
 * per implementation.
 */
public abstract class EPWFWebServiceAdapterActivityBase extends MDWWebServiceAdapter {

	private static final long serialVersionUID = 4989622553344458046L;
	/**
	 * Static, so one logger is shared by every subclass and named after this base class.
	 */
	private static Log logger = LogFactory.getLog(EPWFWebServiceAdapterActivityBase.class);
	/**
	 * Taken from the runtime class, so log lines show the concrete subclass name rather than this
	 * base class.
	 */
	private final String className = this.getClass().getSimpleName();

	@Override
	protected Object openConnection() throws ConnectionException {
		Object conn = null;
		try {
			// On failure the exception is logged, the alarm is raised, and the same exception is
			// rethrown unchanged.
			conn = super.openConnection();
		} catch (ConnectionException ce) {
			logger.error(EPWFLogFormatter.logStr(className, "ERROR", ce.getMessage(),
			        super.getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
			sendAlarm();
			throw ce;
		}
		return conn;
	}

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException {
		Object response = null;

		try {
			// Same pattern as openConnection: log with ids, raise the alarm, then rethrow the
			// original exception.
			response = super.invoke(conn, requestData);
		} catch (AdapterException ae) {
			logger.error(EPWFLogFormatter.logStr(className, "ERROR", ae.getMessage(),
			        super.getProcessInstanceId().toString(), super.getMasterRequestId()), ae);
			sendAlarm();
			throw ae;
		}
		return response;
	}

	protected void retryAdapterActivity(String retryMessage) throws ControlledActivityException {
		// The return code is set before the throw, so it is already recorded when the exception
		// leaves. This method never returns normally.
		super.setReturnCode("RETRY");
		throw new ControlledActivityException("RETRY: " + retryMessage);
	}

	/**
	 * Raises an alarm when opening the connection or invoking the service fails.
	 */
	protected abstract void sendAlarm();

	/**
	 * Returns the XML document held by the given process variable, or null if it is not set.
	 * @param processVarName
	 * @throws ControlledActivityException
	 */
	protected XmlObject getXmlObjectByProcessVarName(String processVarName) throws ControlledActivityException {

		// A value that is not a DocumentReference causes a ClassCastException, which this method
		// does not catch.
		DocumentReference ref = (DocumentReference) super.getParameterValue(processVarName);

		if (ref == null) {
			return null;
		}

		XmlObject xmlObj = null;
		try {

			// A failure here is logged and rethrown as a new exception with code -1 and the
			// formatted message, keeping the cause.
			xmlObj = (XmlObject) super.getDocument(ref);

		} catch (ControlledActivityException e) {

			final String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId()
			        .toString(), super.getMasterRequestId());
			logger.error(msg, e);

			throw new ControlledActivityException(-1, msg, e);
		}

		return xmlObj;
	}

	/**
	 * Stores the XML document in the given process variable, optionally validating it first.
	 * @param processVarName
	 * @param obj
	 * @param validationRequired
	 * @throws ControlledActivityException
	 */
	protected void setXmlObjectByProcessVarName(String processVarName, XmlObject obj, boolean validationRequired)
	        throws ControlledActivityException {
		// A null document leaves the variable unchanged and raises no error.
		if (obj == null) {
			return;
		}
		try {

			if (validationRequired) {

				// Returns null when the XML is valid, so a non-empty message means the document
				// failed validation.
				String msg = getValidationError(obj, processVarName);

				if (MiscUtils.isStringNullOrEmpty(msg) == false) {
					logger.error(msg.toString());
					// The catch below catches this exception, formats its already formatted
					// message again, and logs it a second time.
					throw new ControlledActivityException(msg);
				}

			}

			// The document is stored with XmlObject's class name as its type.
			super.setParameterValueAsDocument(processVarName, XmlObject.class.getName(), obj);

			// The guard means xmlText is only serialized when info logging is on.
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logStr(className, processVarName, obj.xmlText(), super.getProcessInstanceId()
				        .toString(), super.getMasterRequestId()));
			}

		} catch (ControlledActivityException e) {

			final String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId()
			        .toString(), super.getMasterRequestId());
			logger.error(msg, e);

			throw new ControlledActivityException(-1, msg, e);
		}
	}

	/**
	 * Validates the XML against its schema.
	 * @param obj
	 * @param processVarName
	 * @return the formatted validation errors, or null if the XML is valid
	 */
	protected String getValidationError(XmlObject obj, String processVarName) {

		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();

		// The listener collects every error found by validate, which otherwise would only return
		// false.
		validateOptions.setErrorListener(errorList);
		if (obj.validate(validateOptions) == false) {
			StringBuffer msg = new StringBuffer();
			msg.append("ProcessData with name " + processVarName + " value does not match XSD defination." + "\n");

			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append("Error Message: " + error.getMessage() + "\n");
				// Each error adds two lines: its message and the XML text at the cursor where it
				// was found.
				msg.append("Location of invalid XML: " + error.getCursorLocation().xmlText() + "\n");
			}

			// Wrapped with the class name and ids, like other fallout messages.
			return getFalloutMessage(msg.toString());
		}
		return null;
	}

	/**
	 * Gives the same format as getFalloutMessage, and is meant for text taken from exceptions.
	 */
	protected String getExceptionMessage(String exceptionMsg) {
		String str = EPWFLogFormatter.logStr(className, "ERROR", exceptionMsg, super.getProcessInstanceId().toString(),
		        super.getMasterRequestId());
		return str;
	}

	protected String getFalloutMessage(String msg) {
		String str = EPWFLogFormatter.logStr(className, "ERROR", msg, super.getProcessInstanceId().toString(),
		        super.getMasterRequestId());
		return str;
	}

	/**
	 * @return the name of the running process
	 * @throws ControlledActivityException
	 */
	protected String getProcessName() throws ControlledActivityException {
		try {
			// getProcessManager does a fresh service lookup here, and its ServiceLocatorException
			// is caught below.
			ProcessVO proc = getProcessManager().getProcessVO(getProcessId());
			if (proc == null) {
				String msg = getFalloutMessage("Run time ProcessVO is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			}
			String processName = proc.getProcessName();
			if (MiscUtils.isStringNullOrEmpty(processName)) {
				String msg = getFalloutMessage("Run time Process name is null ");
				logger.error(msg);
				throw new ControlledActivityException(msg);
			}

			return processName;

		} catch (Exception e) {
			String msg = getFalloutMessage("Exception getting processName: " + e.getMessage());
			logger.error(msg);
			throw new ControlledActivityException(msg);
		}
	}

	protected void loggerInfoResponse(String resp) throws ControlledActivityException {

		if (logger.isInfoEnabled()) {
			// String.valueOf turns a null instance id into the text "null", instead of throwing as
			// toString does in the other methods.
			logger.info(EPWFLogFormatter.logXmlStr(className, "RESPONSE", resp, String.valueOf(getProcessInstanceId()),
			        getMasterRequestId()));
		}
	}

	protected void loggerInfoRequest(String reqt) throws ControlledActivityException {

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST", reqt, String.valueOf(getProcessInstanceId()),
			        getMasterRequestId()));
		}
	}
	
	/**
	 * Returns the instance of process manager object
	 * @return
	 * @throws ServiceLocatorException
	 */
	protected ProcessManager getProcessManager() throws ServiceLocatorException {
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			// The lookup runs on every call; nothing is cached.
			return (ProcessManager) locator.getEJB(ProcessManager.class.getName());
		} catch (ServiceLocatorException ex) {
			logger.fatal(ex.getMessage(), ex);
			// Logged as fatal, then rewrapped with code -1, keeping the original message and
			// cause.
			throw new ServiceLocatorException(-1, ex.getMessage(), ex);
		}
	}
}
