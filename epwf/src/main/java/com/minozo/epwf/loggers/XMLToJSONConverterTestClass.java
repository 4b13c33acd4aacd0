package com.minozo.epwf.loggers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Prints the sample submit-payment XML as pretty-printed JSON, going from XML to an org.json
 * JSONObject and then through Jackson.
 */
public class XMLToJSONConverterTestClass {

	public static void main(String[] args) throws Exception {

		String location = "C:\\EPWF_Workspace\\workspaces\\workspace_quickhits\\EPWFEar\\data\\epwf\\SubmitPayment.xml";
		String xml;
		try (InputStream is = new FileInputStream(new File(location))) {
			xml = IOUtils.toString(is);
		}
		// The wrapper parse runs first, so XML that XmlBeans rejects throws XmlException here
		// before any JSON is written.
		SubmitPaymentRequestWrapper submitPaymentRequestWrapper = new SubmitPaymentRequestWrapper(
				xml);

		ObjectMapper jsonMapper = new ObjectMapper();
		// Field visibility ANY lets Jackson read private fields that have no getters.
		jsonMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// With this on, serializing an object with no visible properties throws instead of writing
		// an empty JSON object.
		jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, true);

		// Object to JSON in String
		String jsonWanted = jsonMapper.writerWithDefaultPrettyPrinter()
				.writeValueAsString(jsonMapper.readTree(String.valueOf(convertXMLStringtojsonobject(xml))));
		System.out.println(jsonWanted);

	}

	/**
	 * Dummy class to test writeValueAsString
	 */
	private static class Dummy {
		/**
		 * Both fields start null and are set only through the setters; Jackson writes nulls by
		 * default, so an unset field still appears as null.
		 */
		private String source = null;
		private String destination = null;

		/**
		 * @return the source
		 */
		public String getSource() {
			return source;
		}

		/**
		 * @param source
		 *            the source to set
		 */
		public void setSource(String source) {
			this.source = source;
		}

		/**
		 * @return the destination
		 */
		public String getDestination() {
			return destination;
		}

		/**
		 * @param destination
		 *            the destination to set
		 */
		public void setDestination(String destination) {
			this.destination = destination;
		}

	}

	/**
	 * Method to initialize and return LogDTO
	 * 
	 * @return LogDTO
	 */
	private static LogDTO getLogDTO(String transactionValue) {

		// Fills every LogDTO field except messages with fixed sample values; transactionValue is
		// null when the XML conversion fails.
		LogDTO logDTO = new LogDTO();
		Dummy dummy = new Dummy();
		dummy.setDestination("HHHHH");
		dummy.setSource("tttt");
		logDTO.setSource("ABCD");
		logDTO.setDestination("WXYZ");
		logDTO.setIdentifierType(LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID);
		logDTO.setIdentifierValue("IDENVALUE");
		logDTO.setTransactonApi(LoggerOptions.TRANSACTION_API.SUBMIT_PAYMENT);
		logDTO.setTransactonType(LoggerOptions.TRANSACTION_TYPE.REQUEST);
		logDTO.setTransactionValue(convertXMLStringtojsonobject(transactionValue));
		// A bare Object has no properties, so a mapper set up as in main throws on it while
		// FAIL_ON_EMPTY_BEANS is enabled.
		logDTO.setObject(new Object());
		logDTO.setDummy(dummy);

		return logDTO;
	}

	/**
	 * POJO class to encapsulate the EWPF Log Data
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	private static class LogDTO {
		/** The source system. */
		private String source = null;

		/** The destination system or component. */
		private String destination = null;

		/** The identifier type. */
		private LoggerOptions.IDENTIFIER_TYPE identifierType = null;

		/** The identifier value. */
		private String identifierValue = null;

		/** The transacton type. */
		private LoggerOptions.TRANSACTION_TYPE transactonType = null;

		/** The transacton api. */
		private LoggerOptions.TRANSACTION_API transactonApi = null;

		/** The messages. */
		private List<String> messages = null;

		/** The Object */
		private Object object;

		/** The Dummy Object */
		private Dummy dummy = null;
		
		/**
		 * Holds the org.json form of the transaction XML, set from convertXMLStringtojsonobject
		 * and therefore possibly null.
		 */
		private JSONObject transactionValue = null;

		/**
		 * @return source
		 */
		public String getSource() {
			return source;
		}

		/**
		 * @param source
		 *            the source to set
		 */
		public void setSource(String source) {
			this.source = source;
		}

		/**
		 * @return destination
		 */
		public String getDestination() {
			return destination;
		}

		/**
		 * @param destination
		 *            The destination to set
		 */
		public void setDestination(String destination) {
			this.destination = destination;
		}

		/**
		 * @return identifierType
		 */
		public LoggerOptions.IDENTIFIER_TYPE getIdentifierType() {
			return identifierType;
		}

		/**
		 * @param identifierType
		 *            The identifierType to set
		 */
		public void setIdentifierType(LoggerOptions.IDENTIFIER_TYPE identifierType) {
			this.identifierType = identifierType;
		}

		/**
		 * @return identifierValue
		 */
		public String getIdentifierValue() {
			return identifierValue;
		}

		/**
		 * @param identifierValue
		 *            The identifierValue to set
		 */
		public void setIdentifierValue(String identifierValue) {
			this.identifierValue = identifierValue;
		}

		/**
		 * @return transactonType
		 */
		public LoggerOptions.TRANSACTION_TYPE getTransactonType() {
			return transactonType;
		}

		/**
		 * @param transactonType
		 *            The transactonType to set
		 */
		public void setTransactonType(LoggerOptions.TRANSACTION_TYPE transactonType) {
			this.transactonType = transactonType;
		}

		/**
		 * @return transactonApi
		 */
		public LoggerOptions.TRANSACTION_API getTransactonApi() {
			return transactonApi;
		}

		/**
		 * @param transactonApi
		 *            The transactonApi to set
		 */
		public void setTransactonApi(LoggerOptions.TRANSACTION_API transactonApi) {
			this.transactonApi = transactonApi;
		}

		/**
		 * @return messages
		 */
		public List<String> getMessages() {
			return messages;
		}

		/**
		 * @param messages
		 *            The messages to set
		 */
		public void setMessages(List<String> messages) {
			this.messages = messages;
		}

		/**
		 * @param object
		 *            the object to set
		 */
		public void setObject(Object object) {
			this.object = object;
		}

		/**
		 * @return the object
		 */
		public Object getObject() {
			return object;
		}

		/**
		 * @return the Dummy
		 */
		public Dummy getDummy() {
			return dummy;
		}

		/**
		 * @param dummy
		 *            the dummy to set
		 */
		public void setDummy(Dummy dummy) {
			this.dummy = dummy;
		}

		/**
		 * @return the transactionValue
		 */
		public JSONObject getTransactionValue() {
			return transactionValue;
		}

		/**
		 * @param transactionValue
		 *            the transactionValue to set
		 */
		public void setTransactionValue(JSONObject transactionValue) {
			this.transactionValue = transactionValue;
		}

	}

	/**
	 * Convert string to XML to JSON Object.
	 * 
	 * @param xmlString
	 *            the xml string
	 * @return the json object
	 */
	protected static JSONObject convertXMLStringtojsonobject(String xmlString) {
		// Stays null when XML.toJSONObject throws.
		JSONObject xmlJSONObj = null;

		try {
			// The JSONException is printed, not rethrown, so callers get null and must handle it.
			xmlJSONObj = XML.toJSONObject(xmlString);
			System.out.println(xmlJSONObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return xmlJSONObj;
	}

}
