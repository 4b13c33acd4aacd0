// Stand-in for the SOAP client of the payment processor (Speedpay): the SpeedpayFeeChargeType enumeration.
package com.centurylink.speedpay;

import java.util.HashMap;
import java.util.Map;

/**
 * Deserialized copies are new instances; Axis-generated enumerations return the shared constant
 * through readResolve.
 */
public class SpeedpayFeeChargeType implements java.io.Serializable {

	private static final Map<String, SpeedpayFeeChargeType> values = new HashMap<String, SpeedpayFeeChargeType>();
	private final String value;

	public static final SpeedpayFeeChargeType INCLUDED = new SpeedpayFeeChargeType("Included");

	protected SpeedpayFeeChargeType(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static SpeedpayFeeChargeType fromString(String value) {
		SpeedpayFeeChargeType known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No SpeedpayFeeChargeType " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
