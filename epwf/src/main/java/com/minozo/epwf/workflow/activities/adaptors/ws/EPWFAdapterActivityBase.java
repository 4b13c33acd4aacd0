/*
 * Serves as the base for REST adapters that exchange XML. invoke sends requestData through an
 * HttpHelper with an XML content type and the configured HTTP method, turning I/O failures into
 * AdapterExceptions that may be marked retryable. The other methods help subclasses: they read and
 * write XmlObject process variables with optional XSD validation, look up the process name, and
 * build log and fallout messages tagged with the class name, process instance id and master
 * request id. Subclasses must supply sendAlarm.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.model.value.process.ProcessVO;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.services.process.ProcessManager;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.RestfulServiceAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * This abstract class used as the base class for Restful Adapters.
 */
public abstract class EPWFAdapterActivityBase extends RestfulServiceAdapter {
    private static final long serialVersionUID = 4989622553344458046L;

    private static Log logger = LogFactory.getLog(EPWFAdapterActivityBase.class);

    /**
     * Simple name of the concrete subclass at run time, so every log and fallout message names the
     * adapter that actually ran.
     */
    private String className = this.getClass().getSimpleName();

    protected final ServiceLocator serviceLocator;

    {
        // The instance initializer sets the final field once for each adapter instance.
        serviceLocator = ServiceLocator.getInstance();
    }

    /**
     * @see com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter#openConnection()
     */
    @Override
    protected Object openConnection() throws ConnectionException {
        return super.openConnection();
    }

    /**
     * Sends an Alarm/Alert notification.
     */
    protected abstract void sendAlarm(String paymentId);

    public String getQueryString() {
        // Returns no query string unless a subclass overrides this.
        return "";
    }

    /**
     * Marks the activity for retry and aborts the current execution.
     */
    protected void retryAdapterActivity(String retryMsg) throws ControlledActivityException {
        // The return code is set before the throw, so the caller gets both the "RETRY" code and an
        // exception whose message begins "RETRY: ".
        super.setReturnCode("RETRY");
        throw new ControlledActivityException("RETRY: " + retryMsg);

    }

    /**
     * @see com.minozo.mdw.workflow.activity.impl.MDWWebServiceAdapter#invoke(java.lang.Object,
     *      java.lang.Object)
     */
    public Object invoke(Object conn, Object requestData) throws AdapterException {
        HttpHelper httpHelper = null;
        try {
            httpHelper = new HttpHelper((HttpURLConnection) conn);

            // A timeout is applied only when it is positive; zero or a negative value leaves
            // HttpHelper's own setting in place.
            int timeout = this.getConnectTimeout();
            if (timeout > 0) {
                httpHelper.setConnectTimeout(timeout);
            }
            timeout = this.getReadTimeout();
            if (timeout > 0) {
                httpHelper.setReadTimeout(timeout);
            }
            
            Map<String, String> headers = new HashMap<String, String>();
            System.out.println("Setting Header");
            // Every method sends this XML content type, including GET and DELETE.
            headers.put("Content-Type", "application/xml");
            httpHelper.setHeaders(headers);
            String httpMethod = this.getHttpMethod();

            // The method name is matched case-sensitively, so "post" falls through to the
            // unsupported branch. POST and PUT send requestData.toString() as the body; GET and
            // DELETE send no body.
            if (httpMethod.equals("GET")) {
                return httpHelper.get();
            } else if (httpMethod.equals("POST")) {
                return httpHelper.post(requestData.toString());
            } else if (httpMethod.equals("PUT")) {
                return httpHelper.put(requestData.toString());
            } else if (httpMethod.equals("DELETE")) {
                return httpHelper.delete();
            } else {
                // Thrown inside the try, so the general catch below wraps it again with the
                // helper's response code.
                throw new AdapterException("Unsupported HTTP Method: " + httpMethod);
            }
        } catch (IOException ex) {
            // I/O failures carry code -1 and are marked retryable only when isRetryable accepts
            // the exception.
            AdapterException adapEx = new AdapterException(-1, ex.getMessage(), ex);
            if (isRetryable(ex)) {
                adapEx.setIsRetryableError(true);
            }
            throw adapEx;
        } catch (Exception ex) {
            // Other failures carry the HTTP response code when the helper exists, and -1 when the
            // cast or the constructor failed first.
            int responseCode = -1;
            if (httpHelper != null) {
                responseCode = httpHelper.getResponseCode();
            }
            throw new AdapterException(responseCode, ex.getMessage(), ex);
        }

    }

    protected XmlObject getXmlObjectByProcessVarName(String processVarName) throws ControlledActivityException {
        // The parameter must hold a DocumentReference; an unset variable yields null, and the
        // caller must handle that.
        DocumentReference ref = (DocumentReference) super.getParameterValue(processVarName);
        if (ref == null) {
            return null;
        } else {
            try {
                return (XmlObject) super.getDocument(ref);
            } catch (ControlledActivityException e) {
                // The failure is rethrown with code -1 and a message formatted with the class
                // name, process instance and master request id.
                String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId()
                        .toString(), super.getMasterRequestId());
                logger.error(msg, e);
                throw new ControlledActivityException(-1, msg, e);
            }
        }
    }

    protected String getValidationError(XmlObject obj, String processVarName) {
        XmlOptions validateOptions = new XmlOptions();
        List<XmlError> errorList = new ArrayList<XmlError>();
        // The listener collects every XmlError found during validate, so all problems are
        // reported, not just the first.
        validateOptions.setErrorListener(errorList);
        if (!obj.validate(validateOptions)) {
            StringBuffer msg = new StringBuffer();
            msg.append("ProcessData with name ").append(processVarName).append(" value does not match XSD defination.").append("\n");

            // Each error adds its message and the XML text at the failing cursor. The whole report
            // is wrapped by getFalloutMessage; a null return means the object is valid.
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = errorList.get(i);
                msg.append("Error Message: ").append(error.getMessage()).append("\n");
                msg.append("Location of invalid XML: ").append(error.getCursorLocation().xmlText()).append("\n");
            }
            return getFalloutMessage(msg.toString());
        } else {
            return null;
        }
    }
    protected void setXmlObjectByProcessVarName(String processVarName, XmlObject obj,boolean validationRequired) throws ControlledActivityException {
        // A null object is a no-op, and the process variable keeps its previous value.
        if (obj == null) {
            return;
        } else {
            try {
                if(validationRequired){
                    String msg =getValidationError(obj,processVarName);
                    if(!MiscUtils.isStringNullOrEmpty(msg)){
                        logger.error(msg.toString());
                        // This exception is caught by the catch below and rethrown with code -1,
                        // so its message is formatted a second time.
                        throw new ControlledActivityException(msg);
                    }
                }
                // Stored as a document whose type is the XmlObject class name.
                super.setParameterValueAsDocument(processVarName, XmlObject.class.getName(), obj);
                // The guard keeps xmlText from being built when info logging is off.
                if(logger.isInfoEnabled()){
    				logger.info(EPWFLogFormatter.logStr(className, processVarName, obj.xmlText(), super.getProcessInstanceId()
                        .toString(), super.getMasterRequestId()));
                }
            } catch (ControlledActivityException e) {
                String msg = EPWFLogFormatter.logStr(className, "ERROR", e.getMessage(), super.getProcessInstanceId()
                        .toString(), super.getMasterRequestId());
                logger.error(msg, e);
                throw new ControlledActivityException(-1, msg, e);
            }
        }
    }

    protected String getProcessName() throws ControlledActivityException {
        try {
            // The ProcessVO is fetched for this activity's process id through the ProcessManager
            // bean.
            ProcessVO proc = getProcessManager().getProcessVO(this.getProcessId());
            if (proc == null) {
                String msg = this.getFalloutMessage("Run time ProcessVO is null ");
                logger.error(msg);
                throw new ControlledActivityException(msg);
            } else {
                String processName = proc.getProcessName();
                if (MiscUtils.isStringNullOrEmpty(processName)) {
                    String msg = this.getFalloutMessage("Run time Process name is null ");
                    logger.error(msg);
                    throw new ControlledActivityException(msg);
                } else {
                    return processName;
                }
            }
        } catch (Exception e) {
            String msg = this.getFalloutMessage("Exception getting processName: " + e.getMessage());
            logger.error(msg);
            throw new ControlledActivityException(msg);
        }
    }
    protected void loggerInfoResponse(String resp) throws ControlledActivityException {
    	// The formatted XML string is built only when info logging is on; the same holds for
    	// loggerInfoRequest.
    	if(logger.isInfoEnabled()){
    		logger.info(EPWFLogFormatter.logXmlStr(this.className, "RESPONSE", resp, String.valueOf(getProcessInstanceId()),
                    getMasterRequestId()));
    	}
    }

    protected void loggerInfoRequest(String reqt) throws ControlledActivityException {
    	if(logger.isInfoEnabled()){
    		logger.info(EPWFLogFormatter.logXmlStr(this.className, "REQUEST", reqt, String.valueOf(getProcessInstanceId()),
                    getMasterRequestId()));
    	}
    }

	/**
	 * This method used to get the processManager bean.
	 * 
	 * @return ProcessManager - instance
	 * @throws ServiceLocatorException
	 */
	protected ProcessManager getProcessManager() throws ServiceLocatorException {
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			return (ProcessManager) locator
					.getEJB("com.minozo.mdw.services.process.ProcessManager");
		} catch (ServiceLocatorException ex) {
			// The failure is logged at fatal level and rethrown with code -1, keeping the original
			// message and cause.
			logger.fatal(ex.getMessage(), ex);
			throw new ServiceLocatorException(-1, ex.getMessage(), ex);
			
		}
	}
	protected String getExceptionMessage(String exceptionMsg){
		// Gives the same result as getFalloutMessage: both tag the text "ERROR" with the class
		// name, process instance id and master request id.
		String str = EPWFLogFormatter.logStr(className, "ERROR", exceptionMsg, super.getProcessInstanceId()
                .toString(), super.getMasterRequestId());
		return str;	
	}
    protected String getFalloutMessage(String msg) {
        String str = EPWFLogFormatter.logStr(className, "ERROR", msg, super.getProcessInstanceId()
                .toString(), super.getMasterRequestId());
        return str;
    }
}
