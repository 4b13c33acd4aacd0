// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): holder of an out parameter.
package com.centurylink.speedpayServices.holders;

import com.centurylink.speedpayServices.SpeedpayPaymentPostResult;

public final class SpeedpayPaymentPostResultHolder implements javax.xml.rpc.holders.Holder {

	public SpeedpayPaymentPostResult value;

	public SpeedpayPaymentPostResultHolder() {
	}

	public SpeedpayPaymentPostResultHolder(SpeedpayPaymentPostResult value) {
		this.value = value;
	}
}
