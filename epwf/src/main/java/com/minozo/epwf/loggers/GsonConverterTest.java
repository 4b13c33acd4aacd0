/*
 * Reads a submit-payment XML file into a string, converts it to JSON with org.json's
 * XML.toJSONObject, then has Gson map that JSON onto a SubmitPaymentRequestWrapper and prints the
 * result. The Gson instance registers SubmitPaymentCreator, so the wrapper Gson builds starts from
 * that creator's instance. Any exception along the way is printed rather than rethrown.
 */
package com.minozo.epwf.loggers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class GsonConverterTest {

	static ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {

		public boolean shouldSkipField(FieldAttributes fieldAttributes) {

			if ("_xmlBean".equals(fieldAttributes.getName())) {
				return true;
			}

			if ("_validationError".equals(fieldAttributes.getName())) {
				return true;
			}

			return false;
		}

		public boolean shouldSkipClass(Class aClass) {
			return false;
		}
	};

	public static void main(String[] args) {

		try {
			String location = "C:\\EPWF_Workspace\\workspaces\\workspace_quickhits\\EPWFEar\\data\\epwf\\SubmitPayment.xml";
			InputStream is = new FileInputStream(new File(location));

			String xml;
			try {
				xml = IOUtils.toString(is);
			} finally {
				// Closing in finally releases the file handle even when reading fails.
				is.close();
			}
			SubmitPaymentRequestWrapper submitPaymentRequestWrapper = new SubmitPaymentRequestWrapper(
					xml);

			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(SubmitPaymentRequestWrapper.class,
					new SubmitPaymentCreator());
			Gson gson = builder.setPrettyPrinting().create();

			// If parsing fails the helper returns null, and toString() then throws a
			// NullPointerException that the outer catch prints.
			String json = convertXMLStringtojsonobject(xml).toString();
			SubmitPaymentRequestWrapper finalJson = gson.fromJson(json,
					SubmitPaymentRequestWrapper.class);

			System.out.println(finalJson);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null after printing the stack trace when the XML cannot be parsed; on success it
	 * also echoes the JSON to standard output.
	 */
	protected static JSONObject convertXMLStringtojsonobject(String xmlString) {
		JSONObject xmlJSONObj = null;

		try {
			xmlJSONObj = XML.toJSONObject(xmlString);
			System.out.println(xmlJSONObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return xmlJSONObj;
	}
}
