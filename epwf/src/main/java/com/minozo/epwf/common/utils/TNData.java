/*
 * Holds a telephone number as its digits only and splits a ten-digit number into three-, three-
 * and four-digit parts. Static helpers strip non-digits from any string and format a ten-digit
 * number.
 */
package com.minozo.epwf.common.utils;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/*
 * 
 * Helper to assist in the manipulation of Telephone Numbers.
 * 
 */
public class TNData implements Serializable {

	private static final long serialVersionUID = 1L;

	public TNData() {
		super();
		digits = new StringBuffer();
	}
	
	public TNData(String value) {
		super();
		digits = getDigitsAsStringBuffer(value);
	}

	// =============================================
	// Methods
	// =============================================	
	public boolean checkFormat() {
		// Exactly ten digits is the only accepted shape. getNpa, getNxx and getSuffix return null
		// for any other length, including the empty buffer left by the no-argument constructor.
		if ( digits.length() != 10 ) { 
			return false;
		}
		return true; 
	}
	
	public String getNpa() {
		if ( checkFormat() == true ) {
			return digits.substring(0, 3);
		}
		return null;
	}
	
	public String getNxx() {
		if ( checkFormat() == true ) {
			return digits.substring(3, 6);
		}
		return null;	
	}
	
	public String getSuffix() {
		if ( checkFormat() == true ) {
			return digits.substring(6, 10); 
		}
		return null;		
	}
	
	public String getUnformattedTN() {
		return digits.toString();
	}
	
	/**
	 * A null value is treated as empty. Every character that passes Character.isDigit is kept,
	 * which includes non-ASCII Unicode digits.
	 */
	public static StringBuffer getDigitsAsStringBuffer(String value) {
		if (value == null) value = "";
		StringBuffer sb = new StringBuffer();
		StringCharacterIterator iter = new StringCharacterIterator(value.trim());
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
			if (Character.isDigit(c)) {
				sb.append(c);
			}
		}
		return sb;
	}

	public static String getDigits(String value) {
		return getDigitsAsStringBuffer(value).toString();
	}
	
	public static String getFormattedTN(String tn) {
		StringBuffer sb = getDigitsAsStringBuffer(tn);
		
		if (sb.length() != 10) {
			return tn;
		}
		
		// Example: "(555) 555-0100" gives 5555550100, then a space at index 3 and a hyphen at
		// index 7 (counted after the space) give "555 555-0100". Any other digit count returns the
		// input unchanged, null included.
		sb.insert(3, ' ');
		sb.insert(7, '-');
		return sb.toString();
	}

	// =============================================
	// Data Members
	// =============================================
	private StringBuffer digits = null;
;
}
