// Stand-in for the SOAP client of the payment processor (Speedpay): the CustomResultInformation bean.
package com.centurylink.speedpay;

public class CustomResultInformation implements java.io.Serializable {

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
