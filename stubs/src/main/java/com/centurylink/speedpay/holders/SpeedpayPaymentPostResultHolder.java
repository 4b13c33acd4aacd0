// Stand-in for the SOAP client of the payment processor (Speedpay): holder of an out parameter.
package com.centurylink.speedpay.holders;

import com.centurylink.speedpay.SpeedpayPaymentPostResult;

public final class SpeedpayPaymentPostResultHolder implements javax.xml.rpc.holders.Holder {

	public SpeedpayPaymentPostResult value;

	public SpeedpayPaymentPostResultHolder() {
	}

	public SpeedpayPaymentPostResultHolder(SpeedpayPaymentPostResult value) {
		this.value = value;
	}
}
