/*
 * Writes a 5000-line tilde-delimited test file of billing records to a fixed file name in the
 * working directory. main chooses the record layout from type, draws one random number per line,
 * pads it to ten characters with getBTNString and appends fixed dates and amounts. Any failure is
 * printed rather than thrown.
 */
package com.minozo.epwf.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Random;

public class EbillingTestFileDataGenerator {

	/**
	 * Right-pads with zeros to ten characters, so 12345 becomes 1234500000; a value of ten or more
	 * characters comes back unchanged.
	 */
	private static String getBTNString(String val){
		
		if(val.length() != 10){
			int count = 10-val.length();
			for(int i=0; i < count; i++){
				val = val+"0";
			}
			return val;
		}else{
			return val;
		}
	}
	
	public static void main(String[] args) {

		String type = "OOR";
		String fileName = "QWTEST3_OOR_credit_cardl2_31_200_1_20140000206.TXT";
		Writer writer = null;
		FileWriter fstream = null;
		try {
			File file_1 = new File(fileName);
			 fstream = new FileWriter(file_1);
			 writer = new BufferedWriter(fstream);
			final int limit = 5000;
			  Random generator = new Random();
			
		for(int i=1; i<=limit; i++){
			// The bound keeps the number below 10^9, so it has at most nine digits and always gets
			// at least one padding zero.
			int randomNum = generator.nextInt(1000000000);
			// With type set to OOR the else branch runs, putting the line counter i in the second
			// field; IR leaves that field empty.
			if(type.equals("IR")){
				writer.write(getBTNString(""+randomNum)+"~~20140811~20140811~42.29~42.29~0.0~1.45~-20.99~0.0");
			}else{
				writer.write(getBTNString(""+randomNum)+"~"+i+"~20140811~20140811~42.29~42.29~0.0~1.45~-20.99~0.0");
			}
			writer.write("\n");
        }   
		System.out.println("File written");
		} catch (Exception e) {
		System.out.println("Exception Occured in EbillingTestFileDataGenerator: "+e.getMessage());
		}finally {
		      try {
		        // Closing the BufferedWriter flushes its buffered lines to the file, so records
		        // still in the buffer are lost unless this close runs.
		        if (writer != null) { 
		        	writer.close();
		        }
		      } catch (IOException exception) {
		    	  System.out.println("Exception Occured while closing Buffered Writer"+exception.getMessage());
		      }
		      try {
			        if (fstream != null) { 
			        	fstream.close();
			        }
			      } catch (IOException exception) {
			    	  System.out.println("Exception Occured while closing Buffered Writer"+exception.getMessage());
			      }
		    }
	}
}
