/*
 * Voids a payment through the SOAP payment service when a void event arrives. The event XML is
 * wrapped as a request, and credentials are read from the adapter property group. The stub from
 * the inherited openConnection is then called with the request's payment id, and the result the
 * call writes into its holder is copied into a response wrapper. Any exception sends an alarm and
 * swaps in a fixed failure response, so the caller gets response XML rather than an exception.
 */
package com.minozo.epwf.events.handlers;

import com.centurylink.speedpayServices.AuthenticationInformation;
import com.centurylink.speedpayServices.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpayServices.holders.SpeedpayResultHolder;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.wrappers.epwf.EnsVoidRequestWrapper;
import com.minozo.epwf.wrappers.epwf.EnsVoidResponseWrapper;
import com.minozo.epwf.xmlSchema.SpeedpayResult;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.workflow.event.EventHandlerException;

import java.math.BigInteger;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EnsVoidPaymentHandler extends SpeedpayServicesBase {

	// For log4j
	private static Log logger = LogFactory.getLog(EnsVoidPaymentHandler.class);

	/**
	 * Handles VOID Request
	 * 
	 */
	public String handleEventMessage(String inXml, XmlObject xmlBean, Map<String, String> metaInfo) throws EventHandlerException {
		logger.info("(+)handleEventMessage()");
		if(logger.isInfoEnabled()) { logger.info(EPWFLogFormatter.logXmlStr(getClass().getSimpleName(), "EVENT", inXml, "", "")); }
		EnsVoidResponseWrapper response = new EnsVoidResponseWrapper();
		try {
			EnsVoidRequestWrapper request = new EnsVoidRequestWrapper(inXml);
			PropertyManager propertyManager = PropertyManagerImpl.getInstance();
			AuthenticationInformation authInfo = new AuthenticationInformation();
			authInfo.setUsername(propertyManager.getStringProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "speedpay.UserName"));
			authInfo.setPassword(propertyManager.getStringProperty(EPWF_SPEEDPAY_SERVICES_ADAPTERS, "speedpay.Password"));

			SpeedpayResultHolder spResHolder = new SpeedpayResultHolder();
			// The stub is built fresh for each event, with its endpoint and timeout read from
			// properties by the base class.
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)openConnection();
			// spResHolder is an out-parameter that the call fills. The int return value becomes
			// voidPaymentResult only if the holder comes back with a value.
			int voidResult=speedpayExtendedServiceSoap12Stub.voidPayment(authInfo, request.getPaymentId(), "", spResHolder);
			
			
			// If the holder has no value, nothing is copied and the response keeps only what a new
			// wrapper holds, with no voidPaymentResult set.
			if(spResHolder != null && spResHolder.value != null) {
				response.setVoidPaymentResult(BigInteger.valueOf(voidResult));
				SpeedpayResult spRes = response.getSpeedpayResult();
				logger.info("referenceId: " + spResHolder.value.getReferenceId());
				spRes.setReferenceId(spResHolder.value.getReferenceId());
				logger.info("ResponseCode: " + spResHolder.value.getResponseCode());
				// The int response code is widened to BigInteger for the XML field; for example, 0
				// becomes BigInteger 0.
				spRes.setResponseCode(BigInteger.valueOf(spResHolder.value.getResponseCode()));
				logger.info("ResultValue: " + spResHolder.value.getResultValue());
				spRes.setResultValue(spResHolder.value.getResultValue());
				logger.info("ErrorText: " + spResHolder.value.getErrorText());
				spRes.setErrorText(spResHolder.value.getErrorText());
				response.setSpeedpayResult(spRes);
			}
		} catch (Exception e) {
			AlarmLogger.sendMessage("6122");
			logger.error("Exception occured while processing Ens VOID request : " , e);
			// Failures in parsing, property lookup, connecting or the call all end here, and any
			// partly filled response is discarded.
			response = createFailedResponseWrapper(RESPONSE_ERROR_CD_EXCEPTION_OCCURED, RESPONSE_ERROR_MSG_EXCEPTION_OCCURED);
			logger.info("(-)handleEventMessage()");
		}
		logger.info("(-)handleEventMessage()");
		return response.getXml();
	}
	
	/**
	 * Builds a new wrapper whose voidPaymentResult and responseCode are both -1 and whose
	 * resultValue is "Failed". The error code goes into the referenceId field, so the exception
	 * path yields referenceId "10002".
	 */
	private EnsVoidResponseWrapper createFailedResponseWrapper(String errorCd, String errorMsg) {
		EnsVoidResponseWrapper responseWrapper = new EnsVoidResponseWrapper();
		
		responseWrapper.setVoidPaymentResult(new BigInteger("-1"));
		SpeedpayResult spResult = SpeedpayResult.Factory.newInstance();
		spResult.setErrorText(errorMsg);
		spResult.setReferenceId(errorCd);
		spResult.setResponseCode(new BigInteger("-1"));
		spResult.setResultValue("Failed");
		responseWrapper.setSpeedpayResult(spResult);
		
		return responseWrapper;
	}
	
}
