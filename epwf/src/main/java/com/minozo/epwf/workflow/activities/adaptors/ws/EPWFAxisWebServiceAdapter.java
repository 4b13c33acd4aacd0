/*
 * Replaces the Axis adapter's execute so that failures can run a configured script instead of
 * always failing the step. The request is built first. In stub mode a canned response is used;
 * otherwise the adapter opens a connection, invokes it, and can store the request and response as
 * documents. The connection is always closed in a finally block. Any exception, or a null response
 * from a real call, goes to handleConnectionFailure, and handleAdapterSuccess runs only when the
 * call succeeded.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.MDWAxisWebServiceAdapter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.util.StringHelper;

public class EPWFAxisWebServiceAdapter extends MDWAxisWebServiceAdapter {
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(EPWFAxisWebServiceAdapter.class);
	private static final String RULE="Rule";
	private static final String LANGUAGE="Script";
	private static final String VRESPONSE = "response";
	/**
	 * Public value bound to the script variable "response" when a connection failure runs the Rule
	 * script.
	 */
	public static final String CONNECTION_ERROR = "CONNECTION_ERROR";


	/* This overrides the default behaviour done in super class
	 * in order to handle the exception thrown by invoke
	 * 
	 *  (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.impl.MDWAxisWebServiceAdapter#execute()
	 */
	public void execute() throws ControlledActivityException {

		logger.info("In Execute method.");
		// Called outside the try, so failures while building the request propagate directly and
		// skip the Rule script.
		Object requestData = getRequestData();
		Object responseData = null;
		Object connection = null;
		boolean stubMode = isStubMode();
		boolean logging = doLogging();
		boolean isWebServiceCallSuccess = true;
		
		try {
			if (stubMode) {
				logger.info("Adapter is running in StubMode. AdapterName:"
						+ getClass().getName());
				responseData = getStubResponse(requestData);

			} else {
				connection = openConnection();
				// With logging on, the request is stored before invoke and a non-null response
				// after it. With logging off, the response is stored only for asynchronous
				// adapters.
				if (logging) {
					String requestString = externalRequestToString(requestData);
					if (!StringHelper.isEmpty(requestString))
						logMessage(requestString, false);
					
					responseData = invoke(connection, requestData);
					
					if(responseData != null){
						String responseString = externalResponseToString(responseData);
						if (!StringHelper.isEmpty(responseString))
							logMessage(responseString, true);
					}
				} else {
					responseData = invoke(connection, requestData);
					
					if ((responseData != null) && !isSynchronous()) {
						String responseString = externalResponseToString(responseData);
						if (!StringHelper.isEmpty(responseString))
							logMessage(responseString, true);
					}
				}
				
				// The null check covers only real calls, so a null stub response still reaches
				// handleAdapterSuccess. Throwing inside the try sends a null real response down
				// the same failure path as other exceptions.
				if (responseData == null) {
					isWebServiceCallSuccess = false;
					throw new AdapterException("WebService returned null.");
				}
			}
		} catch (Exception e) 
		{
			logger.error("Exception caught in EPWFAxisWebServiceAdapter.execute()",e);
			isWebServiceCallSuccess = false;
			// After a failure, handleAdapterSuccess is skipped; without a Rule the step fails.
			handleConnectionFailure(e);
		} 
		finally {
			if (connection != null) {
				// The connection is closed before handleAdapterSuccess runs, so the success
				// handler must not use it.
				closeConnection(connection);
			}
		}
		
		if(isWebServiceCallSuccess)
		{
			try {
				handleAdapterSuccess(responseData);
			} catch (AdapterException ae) {
				// An AdapterException from the success handler becomes a
				// ControlledActivityException and fails the step.
				throw new ControlledActivityException(
						"Caught AdapterException, throw ControlledActivityException.",ae);
			} 
		}
	}
	
	private void logMessage(String message, boolean isResponse)
	{
		try {
			// The message is saved as a String document typed ADAPTOR_REQUEST or ADAPTOR_RESPONSE
			// and tied to this activity instance. A failure to store it is only logged, so it
			// never stops the call.
			createDocument(String.class.getName(), message,
						isResponse ? "ADAPTOR_RESPONSE" : "ADAPTOR_REQUEST",
						getActivityInstanceId(), null, null);
		} catch (Exception ex) {
			logger.fatal(ex.getMessage(), ex);
		}
	}
	
	/**
	 * This method executes the pre-decided script when agent cannot connect
	 * to the URL/WebService he called.
	 * 
	 * @param e
	 * @throws ControlledActivityException 
	 */
	private void handleConnectionFailure(Exception e) throws ControlledActivityException
	{
		// With no Rule attribute, the step fails with the cause. The script runs with "response"
		// bound to CONNECTION_ERROR and defaults to Groovy.
		String script = getAttributeValue(RULE);
		if (!StringHelper.isEmpty(script)) {
			String language = getAttributeValue(LANGUAGE);
			if (language == null) {
				language = "Groovy";
			}
	
			Map<String, Object> responseBind = new HashMap<String, Object>(1);
			responseBind.put(VRESPONSE, CONNECTION_ERROR);
			// The script gets only the CONNECTION_ERROR constant, not the exception. When a script
			// runs, no exception is raised here, so execute returns normally unless the script
			// throws.
			executeScript(script, language, responseBind);
		} else {
			handleAdapterFailure(-1, e);
		}
	}
}
