// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the SpeedpayFrequency enumeration.
package com.centurylink.speedpayServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks Axis's readResolve, so a deserialized value is a new object, not == DUE_DATE.
 */
public class SpeedpayFrequency implements java.io.Serializable {

	private static final Map<String, SpeedpayFrequency> values = new HashMap<String, SpeedpayFrequency>();
	private final String value;

	public static final SpeedpayFrequency DUE_DATE = new SpeedpayFrequency("DueDate");

	protected SpeedpayFrequency(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static SpeedpayFrequency fromString(String value) {
		SpeedpayFrequency known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No SpeedpayFrequency " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
