// Stand-in for the SOAP client of the billing system's memo service (ENS MemoWS): the MemoType enumeration.
package com.centurytel.www.MemoWS;

import java.util.HashMap;
import java.util.Map;

public class MemoType implements java.io.Serializable {

	private static final Map<String, MemoType> values = new HashMap<String, MemoType>();
	private final String value;

	public static final MemoType EPWF_GENERAL = new MemoType("EPWF_GENERAL");

	protected MemoType(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static MemoType fromString(String value) {
		MemoType known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No MemoType " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
