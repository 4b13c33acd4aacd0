package com.minozo.epwf.common.utils;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calls one operation of a SOAP web service through Axis dynamic invocation. Each string of the
 * request list is one argument, in order; the time-out is in milliseconds. The answer maps
 * "return" to the operation's return value, followed by its output parameters by name.
 */
public class AxisWebServiceManager {

	private static Log logger = LogFactory.getLog(AxisWebServiceManager.class);

	private String wsdlLocation;
	private String operationName;
	private String timeOut;

	public AxisWebServiceManager(String wsdlLocation, String operationName, String timeOut) {
		this.wsdlLocation = wsdlLocation;
		this.operationName = operationName;
		this.timeOut = timeOut;
	}

	public Map<String, Object> invoke(List<String> request) throws Exception {
		// The service is called at the WSDL's address.
		String endpoint = wsdlLocation.replaceFirst("(?i)\\?wsdl$", "");
		logger.info("Invoking " + operationName + " at " + endpoint);
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(endpoint));
		call.setOperationName(new QName(operationName));
		if (timeOut != null && timeOut.trim().length() > 0) {
			call.setTimeout(Integer.valueOf(timeOut.trim()));
		}
		for (int i = 0; i < request.size(); i++) {
			call.addParameter("in" + i, XMLType.XSD_STRING, ParameterMode.IN);
		}
		call.setReturnType(XMLType.XSD_STRING);
		Object answer = call.invoke(request.toArray());

		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("return", answer);
		for (Object out : call.getOutputParams().entrySet()) {
			Map.Entry<?, ?> param = (Map.Entry<?, ?>) out;
			Object name = param.getKey();
			response.put(name instanceof QName ? ((QName) name).getLocalPart() : String.valueOf(name), param.getValue());
		}
		return response;
	}
}
