/*
 * Opens the configured PGP key ring files together with a caller-given input file (and, for
 * decryptAndVerify, an output file), then closes every stream it opened and reports the outcome as
 * a boolean. main runs decryptAndVerify once against fixed input and output paths. Each method
 * declares its streams as locals set to null, so its finally block closes only those that were
 * actually opened. Each close sits in its own try, so one failing close does not skip the rest.
 */
package com.minozo.epwf.processor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PGPFileProcessorTest {
	private static Log logger = LogFactory.getLog(PGPFileProcessorTest.class);

	/**
	 * Key ring locations are instance fields read when a method opens them; decrypt reads only the
	 * secret ring, while decryptAndVerify reads both.
	 */
	private String publicKeyInputLoc = "C:/bea10.3/domains/EPWF/Minozo/config/pubring.gpg";
	private String secretKeyInputLoc = "C:/bea10.3/domains/EPWF/Minozo/config/secring.gpg";
	
	/**
	 * Static so that main can pass them without an instance; no other method reads them.
	 */
	private static String inputFilePath = "C:\\bea10.3\\domains\\EPWFDomain\\logs\\JPMC\\QWDEV_PMT_898_20140130.TXT.pgp";
	private static String outputFilePath = "C:\\bea10.3\\domains\\EPWFDomain\\logs\\JPMC\\QWDEV_PMT_898_20140130.TXT";
	
	public static void main(String args[]) throws Exception{
		PGPFileProcessorTest pgpFileProcessorTest = new PGPFileProcessorTest();
		pgpFileProcessorTest.decryptAndVerify(inputFilePath, outputFilePath);
	}
	
	/**
	 * Returns true once the streams are opened and read. An IOException while opening the streams is
	 * logged, not passed to the caller, and the method returns false.
	 */
	public boolean decrypt(String inputFile) throws Exception {
		// Declared null outside the try so the finally block can tell which streams were opened
		// before a failure.
		FileInputStream in =null; 
		FileInputStream keyIn =null;
		ByteArrayOutputStream out =null;
		InputStream is=null;
		InputStreamReader isr=null;
		BufferedReader bfReader=null;
		
		try {
			in = new FileInputStream(inputFile);
			keyIn = new FileInputStream(secretKeyInputLoc);
			out = new ByteArrayOutputStream();
			
			byte[] byteOut = out.toByteArray();
		
			is = new ByteArrayInputStream(byteOut);
			isr = new InputStreamReader(is);
			bfReader = new BufferedReader(isr);
			String temp =null;
			while ( (temp =bfReader.readLine())!= null)
			{
				System.out.println(temp);
			}
			
			// The finally block still runs after this return and closes all six streams.
			return true;
		} catch (IOException exc) {
			logger.error("Exception caught",exc);
		} finally {

				try {
					if (in != null)
						in.close();
				} catch (IOException inExc) {
					logger.error("Exceptioon caught while closing FileinputStream",inExc);
				}
				try {
					if (out != null)
						out.close();
				} catch (IOException outEx) {
					logger.error("Exceptioon caught while closing ByteArrayOutputStream",outEx);
					throw outEx;
				}
				try {
					if (keyIn != null)
						keyIn.close();
				} catch (IOException keyInEx) {
					logger.error("Exceptioon caught while closing FileInputStream",keyInEx);
				}
				try {
					if (bfReader != null)
						bfReader.close();
				} catch (IOException bfReaderEx) {
					logger.error("Exceptioon caught while closing BufferedReader",bfReaderEx);
				}
				try {
					if (isr != null)
						isr.close();
				} catch (IOException isrEx) {
					logger.error("Exceptioon caught while closing InputStreamReader",isrEx);
				}
				
				try {
					if (is != null)
						is.close();
				} catch (IOException isEx) {
					logger.error("Exceptioon caught while closing InputStream",isEx);
				}
		}

		// Reached only after an IOException was caught; any other exception leaves the method
		// through the throws clause.
		return false;
	}

	/**
	 * Opens both key rings, then creates or truncates outputFile, then opens inputFile. Because of
	 * that order, a missing input still leaves an empty output file. FileNotFoundException is
	 * logged and the method returns false.
	 */
	public boolean decryptAndVerify(String inputFile, String outputFile) throws Exception {
		FileInputStream pubKeyIn =null; 
		FileInputStream secKeyIn =null;
		FileOutputStream out =null;
		FileInputStream in =null;

		try {
			pubKeyIn = new FileInputStream(publicKeyInputLoc);
			secKeyIn = new FileInputStream(secretKeyInputLoc);
			out = new FileOutputStream(outputFile);
			in = new FileInputStream(inputFile);
			// Success here means only that all four files opened; the finally block closes them
			// before the caller sees true.
			return true;
		} catch (FileNotFoundException ex) {
			logger.error("Exception caught",ex);
		} finally {

				// Output is closed first, then the key rings, then the input; each close has its
				// own try so a failure is logged and the remaining streams are still closed.
				try {
					if (out != null)
						out.close();
				} catch (IOException outEx) {
					logger.error("Exceptioon caught while closing FileOutputStream",outEx);
				}
				try {
					if (pubKeyIn != null)
						pubKeyIn.close();
				} catch (IOException pubKeyInEx) {
					logger.error("Exceptioon caught while closing FileInputStream",pubKeyInEx);
				}
				try {
					if (secKeyIn != null)
						secKeyIn.close();
				} catch (IOException secKeyInEx) {
					logger.error("Exceptioon caught while closing FileInputStream",secKeyInEx);
				}
				try {
					if (in != null)
						in.close();
				} catch (IOException inExc) {
					logger.error("Exceptioon caught while closing FileInputStream",inExc);
				}
		}

		return false;
	}

}
