/*
 * Handles a delete-payment event by sending the request's payment id to an external SOAP payment
 * service and copying the service's result into response XML. The username and password are read
 * from the property manager, and the connection comes from the inherited openConnection, cast to
 * the SOAP stub. Any exception, from parsing, properties, connection or the service call, raises
 * an alarm and replaces the response with a fixed failure whose result codes are -1.
 */
package com.minozo.epwf.events.handlers;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.holders.SpeedpayResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.wrappers.epwf.EnsDeleteRequestWrapper;
import com.minozo.epwf.wrappers.epwf.EnsDeleteResponseWrapper;
import com.minozo.epwf.xmlSchema.SpeedpayResult;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigInteger;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EnsDeletePaymentHandler extends SpeedpayServicesBase {

	private static Log logger = LogFactory
			.getLog(EnsDeletePaymentHandler.class);

	public String handleEventMessage(String inXml, XmlObject xmlBean,
			Map<String, String> metaInfo) throws EventHandlerException {
		logger.info("(+)handleEventMessage()");

		if (logger.isInfoEnabled()) {
			logger.info(EPWFLogFormatter.logXmlStr(this.getClass()
					.getSimpleName(), "EVENT", inXml, "", ""));
		}

		// Created before the try so that a response object always exists to return, even if no
		// step inside the try succeeds.
		EnsDeleteResponseWrapper response = new EnsDeleteResponseWrapper();

        PropertyManager propertyManager = PropertyManagerImpl.getInstance();

		try {
			EnsDeleteRequestWrapper request = new EnsDeleteRequestWrapper(inXml);

			// build authentication bean
			AuthenticationInformation authInfo = new AuthenticationInformation();
			authInfo.setUsername(propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.UserName"));
			authInfo.setPassword(propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.Password"));

			// declare return object holder
			SpeedpayResultHolder spResHolder = new SpeedpayResultHolder();

			// Open connection to the Speedpay service
            SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) openConnection();

            // deletePayment returns an int result code and fills spResHolder.value with the
            // detailed result, which is copied field by field below.
            int deletePaymentResult = speedpayExtendedServiceSoap12Stub.deletePayment(
                authInfo, request.getPaymentId(), "", spResHolder);

			// Populate response wrapper with values from service
								
			if (spResHolder != null) {
				response.setDeletePaymentResult(BigInteger
						.valueOf(deletePaymentResult));

				// The result object is taken from the response, filled, and set back; the numeric
				// response code is widened to BigInteger for the schema type.
				SpeedpayResult spRes = response.getSpeedpayResult();

				// If the service leaves spResHolder.value null, these reads throw and the catch
				// builds the failure response instead.
				logger.info("referenceId: " + spResHolder.value.getReferenceId());
				spRes.setReferenceId(spResHolder.value.getReferenceId());

				logger.info("ResponseCode: " + spResHolder.value.getResponseCode());
				spRes.setResponseCode((BigInteger
						.valueOf(spResHolder.value.getResponseCode())));

				logger.info("ResultValue: " + spResHolder.value.getResultValue());
				spRes.setResultValue(spResHolder.value.getResultValue());

				logger.info("ErrorText: " + spResHolder.value.getErrorText());
				spRes.setErrorText(spResHolder.value.getErrorText());

				response.setSpeedpayResult(spRes);
			}
		

		} catch (Exception e) {
			AlarmLogger.sendMessage("6123");
			logger.error("Exception Occured processing delete payment : ", e);
			// "10002" is passed as the error code, which createFailedResponseWrapper stores in the
			// reference id field.
			response = createFailedResponseWrapper("10002",
					"Received an Error calling EPWF Sub Service, the order was not processed.");
			logger.info("(-)handleEventMessage()");
			
		}
		logger.info("(-)handleEventMessage()");
		return response.getXml();
	}

	/**
	 * Method to return the failed response.
	 * 
	 * @param errorCode
	 *            error code, set as the reference id
	 * @param errorText
	 *            error text
	 * 
	 * @return The response in the form of EnsDeleteResponseWrapper
	 */
	private EnsDeleteResponseWrapper createFailedResponseWrapper(
			String errorCode, String errorText) {

		EnsDeleteResponseWrapper responseWrapper = new EnsDeleteResponseWrapper();

		// Construct failed result, response code and set result
		// text to failed and copy passed in error text.
		responseWrapper.setDeletePaymentResult((new BigInteger("-1")));

		SpeedpayResult spResult = SpeedpayResult.Factory.newInstance();

		spResult.setErrorText(errorText);
		spResult.setReferenceId(errorCode);
		spResult.setResponseCode(new BigInteger("-1"));
		spResult.setResultValue("Failed");

		responseWrapper.setSpeedpayResult(spResult);

		return responseWrapper;
	}

}
