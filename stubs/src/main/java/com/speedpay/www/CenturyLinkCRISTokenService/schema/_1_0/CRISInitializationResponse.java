// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): the CRISInitializationResponse bean.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

public class CRISInitializationResponse implements java.io.Serializable {

	private String speedpayToken;
	private String responseCD;
	private String responseMessage;

	public String getSpeedpayToken() {
		return speedpayToken;
	}

	public void setSpeedpayToken(String speedpayToken) {
		this.speedpayToken = speedpayToken;
	}

	public String getResponseCD() {
		return responseCD;
	}

	public void setResponseCD(String responseCD) {
		this.responseCD = responseCD;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
