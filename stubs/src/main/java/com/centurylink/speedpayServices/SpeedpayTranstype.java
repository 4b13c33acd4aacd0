// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the SpeedpayTranstype enumeration.
package com.centurylink.speedpayServices;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Axis-generated enumerations, has no readResolve: a deserialized value is a new object
 * equal to no constant.
 */
public class SpeedpayTranstype implements java.io.Serializable {

	private static final Map<String, SpeedpayTranstype> values = new HashMap<String, SpeedpayTranstype>();
	private final String value;

	public static final SpeedpayTranstype CARD = new SpeedpayTranstype("Card");
	public static final SpeedpayTranstype CHECKING = new SpeedpayTranstype("Checking");
	public static final SpeedpayTranstype MONEY_MARKET = new SpeedpayTranstype("MoneyMarket");
	public static final SpeedpayTranstype SAVINGS = new SpeedpayTranstype("Savings");

	protected SpeedpayTranstype(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static SpeedpayTranstype fromString(String value) {
		SpeedpayTranstype known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No SpeedpayTranstype " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
