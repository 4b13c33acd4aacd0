/*
 * Workflow adapter step for the HCDE payment-session call. It sends the XML of an
 * HCDEWebServicesTRXWrapper with no fields set and only checks whether anything came back. A null
 * response or an adapter failure raises an alarm through AlarmLogger, and a non-null response is
 * not examined.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.wrappers.hcde.HCDEWebServicesTRXWrapper;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HCDEInitiatePaymentSessionWSAdapterActivity extends
		HCDEPaymentServiceAdapterActivityBase {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory
			.getLog(HCDEInitiatePaymentSessionWSAdapterActivity.class);
	

	@Override
	protected Object openConnection() throws ConnectionException {
		return super.openConnection();
	}

	/*
	 * This method is used to build the HCDE PaymentSession Request
	 */
	protected Object getRequestData() throws ControlledActivityException {
		
		HCDEWebServicesTRXWrapper reqWrapper = new HCDEWebServicesTRXWrapper();
		Long paymentId = null;
		String masterReqId = getMasterRequestId();
		try {
			// A non-numeric id is logged and not rethrown, so the request XML is returned either
			// way. The parsed id is used only in the log line.
			paymentId = Long.valueOf(masterReqId);
			logger.info("PaymentId=" + paymentId);
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
		}
		super.loggerInfoRequest(reqWrapper.getXml());
		return reqWrapper.getXml();
	}

	/*
	 * Handle adapter success to analyze the response received from the HCDE for
	 * payment PaymentSession
	 */
	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		logger.info("HCDEInitiatePaymentSessionWSAdapterActivity:handleAdapterSuccess()(+)");

		try {
			// Any non-null response ends the step with no further action.
			if (response == null) {
				sendAlarm("");
			}
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDEInitiatePaymentSessionWSAdapterActivity - handleAdapterSuccess ",
					e);
		}

	}

	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		try {
			logger.info("No Response from HCDE/Connection timeout");
			// errorCode and errorCause are not read; this path only logs and raises the alarm.
			sendAlarm("");

		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(
					"Exception caught in HCDEInitiatePaymentSessionWSAdapterActivity - handleAdapterFailure ",
					e);
		}

	}

	@Override
	protected void sendAlarm(String alarmCode) {
		AlarmLogger.sendMessage(alarmCode);
	}


}
