// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the PaymentScheduleType enumeration.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

import java.util.HashMap;
import java.util.Map;

/**
 * No fromValue or readResolve, unlike the client's enumeration, so deserializing gives a new
 * object, not the constant.
 */
public class PaymentScheduleType implements java.io.Serializable {

	private static final Map<String, PaymentScheduleType> values = new HashMap<String, PaymentScheduleType>();
	private final String value;

	public static final PaymentScheduleType ONE_TIME = new PaymentScheduleType("OneTime");
	public static final PaymentScheduleType SCHEDULED = new PaymentScheduleType("Scheduled");
	public static final PaymentScheduleType RECURRING = new PaymentScheduleType("Recurring");

	protected PaymentScheduleType(String value) {
		this.value = value;
		values.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static PaymentScheduleType fromString(String value) {
		PaymentScheduleType known = values.get(value);
		if (known == null) {
			throw new IllegalArgumentException("No PaymentScheduleType " + value);
		}
		return known;
	}

	public String toString() {
		return value;
	}
}
