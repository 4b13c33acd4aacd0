// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the BillingApplicationID enumeration.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

import java.util.HashMap;
import java.util.Map;

/**
 * No fromValue or readResolve here, unlike the client's enumeration, so a deserialized value is a
 * new object, not the constant.
 */
public class BillingApplicationID implements java.io.Serializable {

	private static final Map<String, BillingApplicationID> values = new HashMap<String, BillingApplicationID>();
	private final String value;

	public static final BillingApplicationID CRIS = new BillingApplicationID("CRIS");
	public static final BillingApplicationID CRIS_C = new BillingApplicationID("CRIS_C");
	public static final BillingApplicationID CRIS_E = new BillingApplicationID("CRIS_E");
	public static final BillingApplicationID CRIS_W = new BillingApplicationID("CRIS_W");
	public static final BillingApplicationID ENS = new BillingApplicationID("ENS");

	protected BillingApplicationID(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static BillingApplicationID fromString(String value) {
		BillingApplicationID known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No BillingApplicationID " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
