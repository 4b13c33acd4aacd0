/*
 * Shared base for bus adapter activities built on SynchronousBusAdapter. It adds alarm handling
 * around connection failures in invoke, a retry signal, helpers that read and write XmlBeans
 * documents by process variable name or by document id, schema validation, and log and fallout
 * messages. Those messages carry the concrete class name, the process instance id and the master
 * request id. Subclasses must implement sendAlarm, which invoke calls on ConnectionException. The
 * document helpers log any ControlledActivityException and rethrow it with code -1 and a formatted
 * message.
 */
package com.minozo.epwf.workflow.activities.adaptors.bus;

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
import com.minozo.mdw.workflow.activity.impl.SynchronousBusAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Base wrapper class for all EPWF activity.
 *
 */
public abstract class EPWFBusAdapterActivityBase extends SynchronousBusAdapter {

	private static final long serialVersionUID = -3340685090499418656L;

	private static Log logger = LogFactory.getLog(EPWFBusAdapterActivityBase.class);

	/**
	 * Taken from the runtime class, so a subclass's messages carry its own name, e.g. "CallCts".
	 */
	private final String className = this.getClass().getSimpleName();

	@Override
	public Object invoke(Object conn, Object requestData) throws AdapterException, ConnectionException {
		try {
			Object response = null;
			// Only ConnectionException is intercepted; it is logged, alarmed and rethrown
			// unchanged, while AdapterException passes through with no alarm here.
			response = super.invoke(conn, requestData);
			return response;
		} catch (ConnectionException ce) {
			logger.error(EPWFLogFormatter.logStr(className, "ERROR", ce.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId()), ce);
	        sendAlarm();
		    throw ce;
		}
    }

	protected void retryAdapterActivity(String retryMessage) throws ControlledActivityException {
		// The return code is set to "RETRY" before throwing; because the method always throws,
		// callers stop at this call.
		super.setReturnCode("RETRY");
		throw new ControlledActivityException("RETRY: " +retryMessage);				
	}//end retryAdapterActivity

	protected abstract void sendAlarm();


	protected XmlObject getXmlObjectByProcessVarName(String processVarName) throws ControlledActivityException {
		// The cast assumes the variable holds a DocumentReference; an unset variable returns null
		// instead of throwing.
		DocumentReference ref = (DocumentReference) getParameterValue(processVarName);
		if (ref == null) {
			return null;
		}
		try {
			return (XmlObject)getDocument(ref);
		} catch(ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		} 
	}

	protected void setXmlObjectByProcessVarName(String processVarName, XmlObject obj, boolean validationRequired) throws ControlledActivityException {
		// A null object is ignored: nothing is validated or stored.
		if ( obj == null) {
			return;
		}
		try {
			// Validation runs before storing, so a document that fails the schema is never
			// written. Its message, already formatted by getFalloutMessage, is formatted again by
			// the catch below.
			if (validationRequired) {
				/*check request mandatory objects are present*/
				String msg = getValidationError(obj, processVarName);
				if (!MiscUtils.isStringNullOrEmpty(msg)) {
					logger.error(msg.toString());
					throw new ControlledActivityException(msg);
				}
			}

			super.setParameterValueAsDocument(processVarName, XmlObject.class.getName(), obj);

			// The XML text is built only when info logging is on.
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter.logStr(className, processVarName, obj.xmlText(EPWFLogFormatter.getXmlOptions()), super.getProcessInstanceId().toString(), super.getMasterRequestId()));	
			}

		} catch(ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}
	}
	
	protected String getValidationError(XmlObject obj, String processVarName) {
		/*check mandatory objects are present*/
		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<>();
		// validate adds each schema error to errorList through this listener.
		validateOptions.setErrorListener(errorList);
		
		if (!obj.validate(validateOptions)) {
			/*Mandatory objects are missing or invalid, collect the errors*/
			StringBuffer msg = new StringBuffer();
			msg.append("ProcessData with name " + processVarName +" value does not match XSD defination." + "\n");
			// Each error adds two lines, its message and the XML at the failing location.
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append("Error Message: " + error.getMessage() + "\n");
				msg.append("Location of invalid XML: " + error.getCursorLocation().xmlText() + "\n");
			}
			return getFalloutMessage(msg.toString());
		}
		// Null means the object is valid; setXmlObjectByProcessVarName treats null or empty as
		// success.
		return null;
	}

	protected String getExceptionMessage(String exceptionMsg) {
		return EPWFLogFormatter.logStr(className, "ERROR", exceptionMsg, super.getProcessInstanceId().toString(), super.getMasterRequestId());
	}

	protected String getFalloutMessage(String msg) {
		return EPWFLogFormatter.logStr(className, "ERROR", msg, super.getProcessInstanceId().toString(), super.getMasterRequestId());
	}
	protected String getProcessName() throws ControlledActivityException {
		// Every exception inside, including the two thrown below, is caught at the end and
		// rethrown without a cause. Its message is the earlier formatted message prefixed with
		// "Exception getting processName: ".
		try {
			ProcessVO proc = getProcessManager().getProcessVO(this.getProcessId());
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
			} else {
				return processName;
			}
		} catch(Exception e) {
            String msg = getFalloutMessage("Exception getting processName: "+e.getMessage());
            logger.error(msg);
		    throw new ControlledActivityException(msg);
		}
	}

	protected void loggerInfoResponse(String resp) throws ControlledActivityException {
		if (logger.isInfoEnabled()) {
			// String.valueOf accepts a null process instance id, while the toString calls in the
			// other helpers need a non-null one.
			logger.info(EPWFLogFormatter.logXmlStr(className, "RESPONSE", resp,
					String.valueOf(this.getProcessInstanceId()), this.getMasterRequestId())); 
		}
	}
	protected void loggerInfoRequest(String reqt) throws ControlledActivityException {
		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(className, "REQUEST", reqt,
					String.valueOf(this.getProcessInstanceId()), this.getMasterRequestId()));
		}
	}

	protected XmlObject getXmlObjectByIdForRead(String docId) throws ControlledActivityException {

		if (MiscUtils.isStringNullOrEmpty(docId)) {
			return null;
		}
		try {
			// docId must parse as a long; NumberFormatException is not caught here and propagates
			// unwrapped.
			DocumentReference ref = new DocumentReference(Long.valueOf(docId), null);
			if (ref == null) {
				return null;
			}
			return (XmlObject) super.getDocument(ref);
		} catch(ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		}
	}

	protected XmlObject getXmlObjectByIdForWrite(String docId) throws ControlledActivityException {

		if (MiscUtils.isStringNullOrEmpty(docId)) {
			return null;
		}
		try {
			// Same steps as getXmlObjectByIdForRead; both fetch the document with the same
			// getDocument call.
			DocumentReference ref = new DocumentReference(Long.valueOf(docId), null);
			if (ref == null) {
				return null;
			}
			return (XmlObject) super.getDocument(ref);
		} catch(ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId().toString(), super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(-1, msg, e);
		} 
	}
	
	protected ProcessManager getProcessManager() throws ServiceLocatorException {
		ProcessManager manager = null;
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			// ProcessManager is looked up by name on each call; a lookup failure is logged fatally
			// and rethrown with code -1.
			manager = (ProcessManager) locator.getEJB("com.minozo.mdw.services.process.ProcessManager");
		} catch (ServiceLocatorException ex) {
			logger.fatal(ex.getMessage(), ex);
			throw new ServiceLocatorException(-1, ex.getMessage(), ex);
		} 
		return manager;
	}

}
