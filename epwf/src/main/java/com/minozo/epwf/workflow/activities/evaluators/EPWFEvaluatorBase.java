package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public abstract class EPWFEvaluatorBase extends ControlledEvaluationActivityImpl {

	private static Log logger = LogFactory.getLog(EPWFEvaluatorBase.class);
	/**
	 * Resolved through getClass, so log lines name the concrete evaluator rather than this base
	 * class.
	 */
	private final String className = this.getClass().getSimpleName();

	public abstract void evaluate() throws ControlledActivityException;

	/**
	 * Use to get XmlObject for the given process variable name.
	 *
	 * @param processVarName
	 *            name of the process variable
	 * @return the document, or null when the variable is not set
	 */
	@SuppressWarnings("deprecation")
	protected XmlObject getXmlObjectByProcessVarName(String processVarName)
			throws ControlledActivityException {
		// The variable must hold a DocumentReference or nothing. Any other type fails the cast
		// here, outside the try.
		DocumentReference ref = (DocumentReference) getParameterValue(processVarName);
		// An unset variable is not an error here; callers must handle the null.
		if (ref == null) {
			return null;
		}
		try {
			// A retrieval failure is rethrown with code -1 and a message carrying the class name,
			// process instance id and master request id.
			return (XmlObject) getDocument(ref);
		} catch (ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR",
					e.getMessage(), super.getProcessInstanceId().toString(),
					super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(
					-1, msg, e);
		}
	}

	/**
	 * Use to set XmlObject for the given process variable name.
	 *
	 * @param processVarName
	 *            name of the process variable
	 * @param obj
	 *            XmlObject reference to be set for process variables
	 * @param validationRequired
	 *            whether obj is validated against its schema first
	 */
	@SuppressWarnings("deprecation")
	protected void setXmlObjectByProcessVarName(String processVarName,
			XmlObject obj, boolean validationRequired)
			throws ControlledActivityException {
		// A null document is ignored. The variable keeps its previous value and no validation
		// runs.
		if (obj == null) {
			return;
		}
		try {
			if (validationRequired) {
				// Validation runs before storing, so a document that fails its schema never
				// reaches the process variable. The exception thrown here is caught by the catch
				// below and wrapped again, so the final message embeds the already formatted
				// validation text.
				String msg = getValidationError(obj, processVarName);
				if (!MiscUtils.isStringNullOrEmpty(msg)) {
					logger.error(msg.toString());
					throw new ControlledActivityException(msg);
				}
			}
			super.setParameterValueAsDocument(processVarName,
					XmlObject.class.getName(), obj);
			// Guarded so the whole document is not serialized to text when info logging is off.
			if (logger.isInfoEnabled()) {
				logger.info(EPWFLogFormatter
						.logStr(className, processVarName,
								obj.xmlText(EPWFLogFormatter.getXmlOptions()),
								super.getProcessInstanceId().toString(),
								super.getMasterRequestId()));
			}
		} catch (ControlledActivityException e) {
			String msg = EPWFLogFormatter.logStr(className, "ERROR",
					e.getMessage(), super.getProcessInstanceId().toString(),
					super.getMasterRequestId());
			logger.error(msg, e);
			throw new ControlledActivityException(
					-1, msg, e);
		}
	}

	/**
	 * Validates the given XmlObject against its schema.
	 *
	 * @param obj
	 *            XmlObject to validate
	 *
	 * @param processVarName
	 *            name of process variables
	 *
	 * @return validation error message if any, otherwise null
	 */
	protected String getValidationError(XmlObject obj, String processVarName) {
		// The error listener collects every validation error. Without it, validate only reports
		// true or false.
		XmlOptions validateOptions = new XmlOptions();
		List<XmlError> errorList = new ArrayList<XmlError>();
		validateOptions.setErrorListener(errorList);
		if (!obj.validate(validateOptions)) {
			StringBuffer msg = new StringBuffer();
			msg.append(new StringBuilder(
					"ProcessData with name ").append(processVarName)
					.append(" value does not match XSD defination.")
					.append("\n").toString());
			// Each error adds its message and the XML at the cursor where it was found.
			for (int i = 0; i < errorList.size(); i++) {
				XmlError error = errorList.get(i);
				msg.append(new StringBuilder(
						"Error Message: ")
						.append(error.getMessage())
						.append("\n").toString());
				msg.append(new StringBuilder(
						"Location of invalid XML: ")
						.append(error.getCursorLocation().xmlText())
						.append("\n").toString());
			}
			// A non-null result means invalid. Callers test it with isStringNullOrEmpty.
			return getFalloutMessage(msg.toString());
		}
		return null;
	}

	/**
	 * Prefixes the text with the class name, an ERROR tag, the process instance id and the master
	 * request id.
	 */
	protected String getFalloutMessage(String msg) {
		return EPWFLogFormatter.logStr(className, "ERROR", msg,
				super.getProcessInstanceId().toString(),
				super.getMasterRequestId());
	}

}
