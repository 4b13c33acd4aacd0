/*
 * main fills three of thirty array slots and prints the array as a list, so the output shows three
 * names followed by 27 nulls.
 */
package com.minozo.epwf.util.logger.test;

import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;

import java.util.Arrays;
import java.util.List;

public class EPWFTransactionLoggerTest {
	
	private static Logger<Object> transactionLogger = null;
	AccountLookUpRequestWrapper request = null;
	
	public static void main(String[] args) {
		
	String [] stringArray = new String[30];
		
		stringArray [0]="Nova";
		stringArray [1]="Orin";
		stringArray [2]="Pell";
		
		 // Fixed-size view backed by the array.
		 List<String> list = Arrays.asList(stringArray);
	        
	        System.out.println(list);
	}
	
}
