/*
 * Sends a stored direct payment request XML file as an HTTP POST to a locally running payment
 * service endpoint and prints the response, failing the test on any exception. testPost reads the
 * request from disk, gets the connection from openConnection, writes the body, and reads the reply
 * line by line. It then passes the text to DirectPaymentResponseWrapper for printing and closes
 * every stream it opened.
 */
package com.minozo.epwf.ext;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentResponseWrapper;
import com.minozo.mdw.common.utilities.FileHelper;
import com.minozo.mdw.connector.adapter.ConnectionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirectPaymentServiceTest extends TestCase
{

	private static final String appDir = "C:\\workspace\\EPWF_Jan31_2011\\EPWFEar\\";
	private static final String epwfTestDataDir = appDir + "data\\epwf\\";

	/**
	 * Endpoint that openConnection opens; it is a plain http URL, so the returned connection can
	 * be cast to HttpURLConnection.
	 */
	private static final String END_POINT_URI = "http://localhost:7501/EPWFAppWeb/EPWFPaymentServices";

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	private static Log logger = LogFactory.getLog(DirectPaymentServiceTest.class);

	public void testPost()
	{
		logger.info("Log Testing");
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter writer = null;
		InputStreamReader inputStreamReader = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		BufferedReader reader = null;
		try
		{
			StringBuffer responseBuffer = new StringBuffer();
			System.out.println("*********************************");
			System.out.println("END_POINT_URI..." + END_POINT_URI);
			String xml = FileHelper.getFileContents("C:\\workspace\\EPWF_Jan31_2011\\EPWFEar\\data\\epwf\\DirecrPaymentSvcRequest.xml");
			System.out.println("\nREQUEST-------------------------------------------------------------------\n" + xml.toString());
			System.out.println("\nWaiting For RESPONSE-------------------------------------------------------------------");
			HttpURLConnection con = (HttpURLConnection) openConnection();
			System.out.println("after getting the https connection.........");
			// Sending a POST request is just like sending a GET request. The difference is when you retrieve the URLConnection the first time. By default, the URLConnection returned is a read-only instance. Call
			// setDoOutput(true) to make it writable.
			con.setDoOutput(true);
			// To make the POST operation to work, the request method must be set to "POST".
			con.setRequestMethod("POST");
			// getOutputStream returns an instance of OutputStream for writing data to the URLConnection.
			System.out.println("before getting the writer object.........");
			// setDoOutput and the POST method have to be set before this call, because a
			// URLConnection rejects such changes once it is connected.
			outputStream = con.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream);
			writer = new BufferedWriter(outputStreamWriter);
			// write the request to the output stream.
			writer.write(xml);
			// Closing the writer flushes the buffered XML and closes the request stream, so the
			// whole body is sent before getInputStream waits for the reply; without it the
			// buffered text could stay unsent.
			writer.close();
			// getInputStream throws an IOException for an HTTP error status, which the catch block
			// turns into a test failure.
			inputStream = con.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			String line = null;
			System.out.println("before enter the while loop object.........");
			while ((line = reader.readLine()) != null)
			{
				// readLine strips line terminators, so each line is rejoined with a newline, and
				// the text ends with one whenever any line was read.
				responseBuffer.append(line).append('\n');
			}
			System.out.println("Final Response = " + new DirectPaymentResponseWrapper(responseBuffer.toString()).getXml());
		} catch (Exception e)
		{
			System.out.println("\nERROR\n" + MiscUtils.printStackTraceToString(e));
			// fail reports only the exception text; the full stack trace goes to standard output.
			fail(e.toString());

		} finally
		{
			// Each close has its own try so that one failing close does not skip the rest.
			// Wrappers close before the streams beneath them, and closing the writer again after
			// the earlier close has no effect.
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing BufferedWriter"+MiscUtils.printStackTraceToString(e));
			}
			try
			{
				if (outputStreamWriter != null)
				{
					outputStreamWriter.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing OutputStreamWriter"+MiscUtils.printStackTraceToString(e));
				
			}
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing OutputStream"+MiscUtils.printStackTraceToString(e));
			
			}
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing BufferedReader"+MiscUtils.printStackTraceToString(e));
			}
			try
			{
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing InputStreamReader"+MiscUtils.printStackTraceToString(e));
				
			}
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			} catch (IOException e)
			{
				System.out.println("Exception occured while closing InputStream"+MiscUtils.printStackTraceToString(e));
				
			}
		}
	}

	/**
	 * 
	 * @return
	 * @throws ConnectionException
	 */
	protected Object openConnection() throws ConnectionException
	{
		URL url;
		try
		{
			url = new URL(END_POINT_URI);
			// Opening the connection does not contact the server yet; that happens when the output
			// stream is requested.
			return url.openConnection();
		}

		catch (Exception ex)
		{
			// Any failure, such as a malformed URL or an I/O error, is wrapped in a
			// ConnectionException carrying -1, the message and the original exception.
			throw new ConnectionException(-1, ex.getMessage(), ex);
		}
	}

}
