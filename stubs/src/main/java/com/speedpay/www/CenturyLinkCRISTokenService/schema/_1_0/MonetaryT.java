// Stand-in for the SOAP client of the payment processor's token service (Speedpay IVR): an amount in a currency.
package com.speedpay.www.CenturyLinkCRISTokenService.schema._1_0;

import java.math.BigDecimal;

public class MonetaryT implements java.io.Serializable {

	private BigDecimal value;
	private String currencyCd;

	public MonetaryT(BigDecimal value, String currencyCd) {
		this.value = value;
		this.currencyCd = currencyCd;
	}

	public BigDecimal getValue() {
		return value;
	}

	public String getCurrencyCd() {
		return currencyCd;
	}
}
