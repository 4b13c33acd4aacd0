/*
 * Adapter activity that supplies a ping request: the request data is the path /ping/sys, which
 * matches the resource type ping and query string sys. A successful response is logged, and a
 * failure is rethrown as a ControlledActivityException carrying the error code and cause.
 */
package com.minozo.epwf.workflow.activities;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.workflow.activities.adaptors.ws.IBMPaymentServcieAdapterActivityBase;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestRestfulWebServiceAdapterActivity extends  IBMPaymentServcieAdapterActivityBase{
	
	private static Log sLog = LogFactory.getLog(TestRestfulWebServiceAdapterActivity .class);
	private static final long serialVersionUID = 1L;

	protected Object getRequestData() throws ControlledActivityException  {
		sLog.info("(+) getRequestData");
		super.loggerInfoRequest("GET "+"/ping/sys");
		
		return "/ping/sys";
	
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		
		// Casts the response to String, so a non-String response throws ClassCastException.
		super.loggerInfoResponse((String)response);
		
	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		
		String message = "TestRestfulWebServiceAdapter Failed.";
		throw new ControlledActivityException(errorCode, message, errorCause);
		
	}

	@Override
	public String getResourceType() {
		return "ping";
	}

	@Override
	public String getQueryString() {
		return "sys";
	}
	
	@Override
	protected void sendAlarm() {
		// Sends a fixed alarm key string.
		AlarmLogger.sendMessage("AlarmKeyFrom Alarm.properties");
		}
	

}
