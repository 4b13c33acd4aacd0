// Stand-in for the SOAP client of the payment processor (Speedpay): the SpeedpayPaymentType enumeration.
package com.centurylink.speedpay;

import java.util.HashMap;
import java.util.Map;

/**
 * Deserialized copies are new instances, failing == against ACH; Axis-generated enumerations
 * return the shared constant via readResolve.
 */
public class SpeedpayPaymentType implements java.io.Serializable {

	private static final Map<String, SpeedpayPaymentType> values = new HashMap<String, SpeedpayPaymentType>();
	private final String value;

	public static final SpeedpayPaymentType ACH = new SpeedpayPaymentType("ACH");
	public static final SpeedpayPaymentType ATM = new SpeedpayPaymentType("ATM");
	public static final SpeedpayPaymentType CASH = new SpeedpayPaymentType("CASH");
	public static final SpeedpayPaymentType CC = new SpeedpayPaymentType("CC");
	public static final SpeedpayPaymentType CHECK = new SpeedpayPaymentType("CHECK");

	protected SpeedpayPaymentType(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static SpeedpayPaymentType fromString(String value) {
		SpeedpayPaymentType known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No SpeedpayPaymentType " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
