// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the CustomPaymentInformation bean.
package com.centurylink.speedpayServices;

public class CustomPaymentInformation implements java.io.Serializable {

	private String customFieldName;
	private String customFieldValue;

	public String getCustomFieldName() {
		return customFieldName;
	}

	public void setCustomFieldName(String customFieldName) {
		this.customFieldName = customFieldName;
	}

	public String getCustomFieldValue() {
		return customFieldValue;
	}

	public void setCustomFieldValue(String customFieldValue) {
		this.customFieldValue = customFieldValue;
	}
}
