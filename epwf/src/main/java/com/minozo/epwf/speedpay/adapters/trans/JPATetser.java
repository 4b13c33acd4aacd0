/*
 * Prints one of several fixed words depending on whether a string is null, non-empty or empty.
 * main passes an empty string, which reaches the inner else branch.
 */
package com.minozo.epwf.speedpay.adapters.trans;

import com.minozo.epwf.common.utils.MiscUtils;

public class JPATetser {

	public static void main(String[] args) {
		String validate = "";
		transactionLogger(validate);

	}

	
	private static void transactionLogger(String validate) {
		try {
		if (validate != null) {
			if(!MiscUtils.isStringNullOrEmpty(validate))
			{
				System.out.println("Guru");
				
			}
			
			else if(MiscUtils.isStringNullOrEmpty(validate))
			{
				if(!MiscUtils.isStringNullOrEmpty(validate) && !MiscUtils.isStringNullOrEmpty(validate))
				{
					System.out.println("Raghavendra");
				}	
				else
				{
					System.out.println("Vaibhava");
				}
			}
		} else {
			// A null string takes this outer branch.
			System.out.println("Sarvabhauma Guru Raghavendra");
		}
		} catch (Throwable t) {
			
		}
	}
}
