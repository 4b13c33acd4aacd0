/*
 * A command-line tool that replays logged bus messages and records each reply. main reads each
 * input file and decodes XML entities with replaceEscChar. It then breaks the text into records
 * with replaceMChar and a newline split, and splits each record on "|". parseMsg pulls the payload
 * from each record, and sendBusMessage sends it on the record's topic through a message built by
 * createBusMessage. writeToFile appends each request and reply to the output file. Counters for
 * bus calls and non-empty replies are printed at the end, even when an exception stops the run
 * early.
 */
package com.minozo.epwf.common;

import com.minozo.bus.Bus;
import com.minozo.bus.BusConnector;
import com.minozo.bus.BusException;
import com.minozo.bus.BusMessage;
import com.minozo.bus.BusMessageException;
import com.minozo.bus.BusPolicy;
import com.minozo.epwf.common.utils.MiscUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

public class RunBusOverFlowFiles{
	
	public static void main(String[] args){
		String outputFileName = "";
		// Every topic created during the run is bound to this one URI.
		String rvd = "rvd://239.75.2.3:7523/rvhost.example:7523";
		int totalRecs = 0;
		int successfulRecs = 0;
		
		try 
		{
			if(args == null) {
				System.out.println("\n" + printUsage());
				System.exit(0);
			}
			// At least two arguments are required, the output file and one or more input files;
			// otherwise the usage text is printed and the program exits with status 0.
			if(args.length < 2) {
				System.out.println("\n" + printUsage());
				System.exit(0);
			}
			System.out.println("\nrvd=[" + rvd +"]");
			
			for (int i = 0; i< args.length; i++)
			{
				// Argument 0 is only the output path; the remaining arguments are input files,
				// processed in the order given.
				if (i == 0) {
					outputFileName = args[i];
					System.out.println("\noutputFileName=[" + outputFileName +"]");
				} else {
					String fileName = args[i];
					System.out.println("\nFileName=[" + fileName + "]");
					String fileContents = MiscUtils.getContentsFromFile(fileName, false);
					// Entities are decoded before splitting, so an escaped "&lt;/Payload&gt;"
					// becomes "</Payload>" and replaceMChar can then mark the record break after
					// it.
					String s = replaceEscChar(fileContents);
					s = replaceMChar(s);
					System.out.println("\nfileContents=["+s+"]");
					String[] records = s.split("\n");
					for (int k = 0; k < records.length; k++) {
						++totalRecs;
						String rec = records[k];
						System.out.println("\n-------------------\nrec[" + k + "]=[" + rec + "]");
						// A record needs exactly four fields: date, topic, an unused third field
						// and the payload. Java's split drops trailing empty fields, so "d|t|x|"
						// gives three parts and is skipped.
						String[] parts = rec.split("\\|");
						if (!(parts.length == 4))
						{
							System.out.println("The following line not processed...can not be parse by '|' into 4 parts\n" + rec);
						}
						else
						{
							String date = MiscUtils.getNotNullString(parts[0]);
							String topic = MiscUtils.getNotNullString(parts[1]);
							String msg = MiscUtils.getNotNullString(parseMsg(parts[3]));
							
							System.out.println("date=[" + date + "]");
							System.out.println("topic=[" + topic + "]");
							System.out.println("msg=[" + msg + "]");
							String output = sendBusMessage(msg, topic, rvd);
							// A null or empty reply is still written, with NULL as its response,
							// but is not counted as successful.
							if (MiscUtils.getNotNullString(output).equals(""))
							{
								// totalRecs numbers entries across all input files and counts
								// skipped records too, so the numbers in the output file can have
								// gaps.
								String out = totalRecs + ".--------------------------------------------------\n" +
								"REQUEST:\n" +
								"--------\n" +
								rec + "\n" +
								"RESPONSE:\n" +
								"---------\n" +
								"NULL" + "\n\n\n";
								System.out.println("*******************************output=[NULL]...Writing to file");
								writeToFile(outputFileName, out);
							}
							else
							{
								++successfulRecs;
								String out = totalRecs + ".--------------------------------------------------\n" +
								"REQUEST:\n" +
								"--------\n" +
								rec + "\n" +
								"RESPONSE:\n" +
								"---------\n" +
								output + "\n\n\n";
								writeToFile(outputFileName, out);
								System.out.println("output=[" + output + "]");
							}
						}
					}
				}
			}
		}
		catch(Exception e) 
		{
			// Any exception ends the run, skipping the remaining records and files, but the
			// summary below still prints.
			System.out.println("ERROR: " + MiscUtils.printStackTraceToString(e));
		}
				
		System.out.println("\n\n--------------------------------------------------------\n");
		System.out.println("         Total Bus Calls = " + totalRecs );
		System.out.println("     Number of Responses = " + successfulRecs);
		System.out.println("Number of NULL Responses = " + (totalRecs - successfulRecs));
		System.out.println("\n\n");
	}
	
	
	private static String printUsage()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n--------------------------------------------------\n");
		sb.append("No arguments were passed.  No records were processed. \n");
		sb.append("Usage:\n");
		sb.append("\tRunBusOverFlowFiles <output file> <input files>\n");
		sb.append("\t\t<output files> : full path to output file\n");
		sb.append("\t\t<input files>  : full path to input file, can have multiples input files.\n\n");
		return sb.toString();
	}
	
	/**
	 * Returns the text after the first type="String"> marker, with the closing tags removed. For
	 * example, <A type="String">abc</Attribute></Payload> gives "abc". A marker found at index 0
	 * or not found at all gives null.
	 */
	private static String parseMsg(String m)
	{
		String a = "type=\"String\">";
		
		int n = m.indexOf(a);
		if (n > 0 )
		{
			int len = a.length();
			String o = m.substring(n + len);
			return o.replaceAll("</Attribute></Payload>", "");
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Order matters: &amp; is decoded last, so "&amp;lt;" ends as "&lt;".
	 */
	public static String replaceEscChar(String pInput){
		return pInput.replaceAll("&quot;", "\"")
						.replaceAll("&apos;", "'")
						.replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">")
						.replaceAll("&amp;", "&");
	}
	
	
	/**
	 * Puts a newline after every </Payload>. main splits on these newlines, and the newline after
	 * the last payload leaves only a trailing empty string, which split discards.
	 */
	public static String replaceMChar(String pInput){
		return pInput.replaceAll("</Payload>", "</Payload>\n");
	}
	
	
	private static BusMessage createBusMessage(String message, String pSubject, String pDataFieldName, long pExpirationTime){
		try 
		{
			BusMessage busMessage = new BusMessage();
			busMessage.setTopic(pSubject);
			// A policy already registered for the topic is reused; otherwise a new one is built
			// for it.
			BusPolicy policy = Bus.getPolicy(pSubject);
			
			if (policy == null) 
			{
				policy = new BusPolicy(pSubject);
			}
			//value in policy is in msec, passed expiration time is in sec
			policy.setTimeout(Integer.parseInt(Long.toString(pExpirationTime))*1000);
			busMessage.setString(pDataFieldName, message);
			busMessage.setPolicy(policy);
			return busMessage;		
		}
		catch(BusMessageException bme)
		{
			System.out.println("ERROR: " + MiscUtils.printStackTraceToString(bme));
		}
		catch(BusException be)
		{
			System.out.println("ERROR: " + MiscUtils.printStackTraceToString(be));
		}
		// Reached only after one of the two bus exceptions above has been printed.
		return null;
	}
	
	private static String sendBusMessage(String csvRequest, String topicName, String rvd){

		String retMsg = null;
		String subject = topicName;		
		String dataFieldName = "DATA";
		long   expTime = 30;
		try 
		{
			// Each topic is created the first time it is seen; later records on the same topic
			// reuse it.
			if (Bus.getTopic(topicName) == null)
			{
				URI uri = new URI(rvd);
				Bus.createBusTopic(topicName, new URI[] {uri}, "com.minozo.bus.TibrvBusHandler");
			}

			BusConnector bus = Bus.getBusConnector();

			BusMessage busMessage = createBusMessage(csvRequest, subject, dataFieldName, expTime);
			// Sends a request and waits for a reply within the policy timeout. A null reply is
			// printed as "No Reply" and returns null, which main records as a NULL response.
			BusMessage busMessageResponse = bus.request(busMessage);
			if (busMessageResponse != null)
			{
				try 
				{
					retMsg = busMessageResponse.getString();
				} 
				catch (Exception e)
				{
					System.out.println("ERROR: " + MiscUtils.printStackTraceToString(e));
				}
			}
			else
			{
				System.out.println("No Reply.......");
			}			
			return retMsg;
		}
		catch (BusException e) 		
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("ERROR: " + MiscUtils.printStackTraceToString(e));
		}
		return retMsg;
	}
	
	/**
	 * The file is opened in append mode on every call, so entries build up across records and
	 * across runs. Errors are printed rather than thrown, so a failed write does not stop the
	 * replay.
	 */
	public static void writeToFile(String fileName, String outputString){
		BufferedWriter out = null;
		FileWriter fileOut = null;
		try
		{
			String[] stringsToWrite = {outputString};
			fileOut = new FileWriter(fileName, true);
			out = new BufferedWriter(fileOut);
			for (int i = 0; i< stringsToWrite.length; i++)
			{
				out.write(stringsToWrite[i]);
			}
		}
		catch (Exception e)
		{
			System.out.println("ERROR: " + MiscUtils.printStackTraceToString(e));
		}
		finally
		{
			try
			{
				if (out != null) 
				{
					// The BufferedWriter is closed first so its buffered text is flushed before
					// the underlying FileWriter closes.
					out.close();
				}
				if (fileOut != null)
				{
					fileOut.close();
				}
			}
			catch (IOException ioExcs)
			{
				System.out.println("ERROR: " +MiscUtils.printStackTraceToString(ioExcs));
			}
		}
	}
}
