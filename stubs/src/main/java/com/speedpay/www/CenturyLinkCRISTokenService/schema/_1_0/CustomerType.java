// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the CustomerType enumeration.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

import java.util.HashMap;
import java.util.Map;

/**
 * No fromValue or readResolve here, unlike the client's enumeration, so a deserialized value is
 * not the constant.
 */
public class CustomerType implements java.io.Serializable {

	private static final Map<String, CustomerType> values = new HashMap<String, CustomerType>();
	private final String value;

	public static final CustomerType CON = new CustomerType("CON");
	public static final CustomerType SBG = new CustomerType("SBG");
	public static final CustomerType WBG = new CustomerType("WBG");
	public static final CustomerType BGS = new CustomerType("BGS");
	public static final CustomerType NWX = new CustomerType("NWX");
	public static final CustomerType BLS = new CustomerType("BLS");

	protected CustomerType(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static CustomerType fromString(String value) {
		CustomerType known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No CustomerType " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
