package com.minozo.epwf.common.utils.logger;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.output.support.AbstractXMLOutputProcessor;
import org.jdom2.output.support.FormatStack;
import org.jdom2.output.support.XMLOutputProcessor;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * This class provides transformation methods between XML and JSON and from
 * objects to XML and JSON. It uses the XStream, Jackson and org.json libraries
 * 
 * 
 */
public class LoggerConverter {

	/**
	 * This method converts XML string to XML string
	 * 
	 * @param xml
	 * @return
	 */
	public static String XMLToXMLString(String xml) throws JDOMException, IOException {
	    // The string is turned into bytes with the platform default charset. An empty string is
	    // not a well-formed document, so the builder throws.
	    InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        SAXBuilder saxBuilder = getSAXBuilder();
        // The parsed document is written back compactly, without the XML declaration and without
        // namespace declarations.
        Document doc=  saxBuilder.build(inputStream);
        XMLOutputter xmlOutput = getXMLOutputter();
        return xmlOutput.outputString(doc);
	}

	/**
	 * This method converts JSON string to JSON string
	 * 
	 * @param json
	 * @return
	 */
	public static String JSONToJSONString(String json) {
		// Returned unchanged; the input is not parsed or checked.
		return json;

	}

	/**
	 * This method converts XML string to XML string
	 * 
	 * @param xml
	 * @return Object XML as Object
	 */
	public static Object XMLToXMLObject(String xml) throws JDOMException, IOException {
	     // Produces the same string as XMLToXMLString, returned as Object.
	     InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
	        SAXBuilder saxBuilder = getSAXBuilder();
	        Document doc=  saxBuilder.build(inputStream);
	        XMLOutputter xmlOutput = getXMLOutputter();
	        return xmlOutput.outputString(doc);
	}

	/**
	 * This method converts JSON string to a JSON tree
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws JsonProcessingException
	 */
	public static Object JSONToJSONObject(String json)
			throws JsonProcessingException, IOException {
		// readTree returns a Jackson JsonNode tree.
		return getJSONDeserializer().readTree(json);
	}

	/**
	 * This method converts XML string to a JSON tree
	 * 
	 * @param xml
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws JsonProcessingException
	 */
	public static Object XMLToJSONObject(String xml)
			throws JsonProcessingException, IOException, JSONException {

		// The NO_DATA marker, matched ignoring case, is passed through as-is instead of being
		// parsed as XML.
		if (xml != null
				&& xml != ""
				&& xml.equalsIgnoreCase(LoggerOptions.TRANSACTION_VALUE.NO_DATA
						.name())) {
			return (xml != null ? xml.toString() : "");
		} else {
			// Removing xml version and encoding details from the
			// transactionValue
			xml = xml.replaceAll("(<\\?[^<]*\\?>)?", "");
			// Removing name spaces from the transactionValue
			xml = xml.replaceAll("xmlns.*?(\"|').*?(\"|')", "");
			// Remove namespace prefix from all xml elements
			xml = xml.replaceAll("(<)(\\w+:)(.*?>)", "$1$3");
			// The opening-tag pattern needs a word character right after "<", so closing tags need
			// this separate pass. "<ns:a>" becomes "<a>" and "</ns:a>" becomes "</a>".
			xml = xml.replaceAll("(</)(\\w+:)(.*?>)", "$1$3");
			JSONObject jsonObject;
			// org.json turns elements and attributes into keys, and repeated sibling elements
			// become a JSON array.
			jsonObject = org.json.XML.toJSONObject(xml);
			Writer writer = new StringWriter();
			jsonObject.write(writer);
			String json = writer.toString();
			// The org.json result is re-read by Jackson so the caller gets a JsonNode, not a
			// JSONObject.
			return getJSONDeserializer().readTree(json);
		}

	}

	/**
	 * Conversion from JSON to an XML object is not supported, always returns
	 * null
	 * 
	 * @param json
	 * @return
	 */
	public static Object JSONToXMLObject(String json) {
		return null;
	}

	/**
	 * This method converts XML string to JSON string
	 * 
	 * @param xml
	 * @return
	 * @throws JSONException
	 */
	public static String XMLToJSONString(String xml) throws JSONException {
		// Same NO_DATA pass-through as XMLToJSONObject.
		if (xml != null
				&& xml != ""
				&& xml.equalsIgnoreCase(LoggerOptions.TRANSACTION_VALUE.NO_DATA
						.name())) {
			return (xml != null ? xml.toString() : "");
		} else {
			// Removing xml version and encoding details from the
			// transactionValue
			xml = xml.replaceAll("(<\\?[^<]*\\?>)?", "");
			// Removing name spaces from the transactionValue
			xml = xml.replaceAll("xmlns.*?(\"|').*?(\"|')", "");
			// Remove namespace prefix from all xml elements
			xml = xml.replaceAll("(<)(\\w+:)(.*?>)", "$1$3");
			// The same prefix stripping as XMLToJSONObject, so both methods accept the same input.
			xml = xml.replaceAll("(</)(\\w+:)(.*?>)", "$1$3");
			JSONObject jsonObject;
			jsonObject = org.json.XML.toJSONObject(xml);
			Writer writer = new StringWriter();
			jsonObject.write(writer);
			return writer.toString();
		}

	}

	/**
	 * This method converts JSON string to XML string
	 * 
	 * @param json
	 * @return
	 * @throws IOException
	 * @throws JsonProcessingException
	 */
	public static String JSONToXMLString(String json)
			throws JsonProcessingException, IOException {
		JsonNode jsonNode = getJSONDeserializer().readTree(json);
		// XStream serialises the JsonNode object itself, so element names come from the node's
		// classes and fields rather than from the JSON keys alone.
		return getXMLSerializer().toXML(jsonNode);

	}

	/**
	 * Serialize any Java object into XML format
	 * 
	 * @param object
	 * @return
	 */
	public static String ObjectToXMLString(Object object) {
		// No aliases are registered, so element names are the fully qualified class names of the
		// object graph.
		return getXMLSerializer().toXML(object);
	}

	/**
	 * Serialize any Java object into JSON format
	 * 
	 * @param object
	 * @return
	 * @throws JsonProcessingException
	 */
	public static String ObjectToJSONString(Object object)
			throws JsonProcessingException {
		// Fields of any visibility are written, so private fields appear without getters. An
		// object with no properties gives "{}" instead of failing.
		return getJSONSerializer().writeValueAsString(object);

	}

	/**
	 * Output processor that does not print namespace declarations
	 */
	static final private XMLOutputProcessor xmlOutputProcessor = new AbstractXMLOutputProcessor() {
		// Only namespace declarations are skipped; prefixes on element names are still written.
		protected void printNamespace(Writer out, FormatStack fstack,
				Namespace ns) throws IOException {
			// namespaces are not written
		}
	};

	private static SAXBuilder getSAXBuilder() {
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities or load external DTDs
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxBuilder;
	}

	private static XMLOutputter getXMLOutputter() {
		// Compact format with NORMALIZE trims text and collapses whitespace runs, so "a \n  b"
		// becomes "a b". Empty elements are written as "<a/>".
		Format format = Format.getCompactFormat();
		format.setTextMode(Format.TextMode.NORMALIZE);
		format.setExpandEmptyElements(false);
		format.setOmitDeclaration(true);
		XMLOutputter xmlOutput = new XMLOutputter(xmlOutputProcessor);
		xmlOutput.setFormat(format);
		return xmlOutput;
	}

	/**
	 * A new XStream is created on each call, so no state is shared between conversions.
	 */
	private static XStream getXMLSerializer() {
		return new XStream();
	}

	private static XStream getXMLDeserializer() {
		return new XStream();
	}

	private static ObjectMapper getJSONSerializer() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setVisibility(PropertyAccessor.FIELD,
				JsonAutoDetect.Visibility.ANY);
		// do not fail on objects without serializable properties
		objectMapper.configure(
				SerializationFeature.FAIL_ON_EMPTY_BEANS,
				false);
		return objectMapper;
	}

	private static ObjectMapper getJSONDeserializer() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setVisibility(PropertyAccessor.FIELD,
				JsonAutoDetect.Visibility.ANY);
		// do not fail on objects without serializable properties
		objectMapper.configure(
				SerializationFeature.FAIL_ON_EMPTY_BEANS,
				false);
		return objectMapper;
	}
}
