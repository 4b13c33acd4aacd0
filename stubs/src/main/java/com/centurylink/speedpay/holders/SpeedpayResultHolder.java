// Stand-in for the SOAP client of the payment processor (Speedpay): holder of an out parameter.
package com.centurylink.speedpay.holders;

import com.centurylink.speedpay.SpeedpayResult;

public final class SpeedpayResultHolder implements javax.xml.rpc.holders.Holder {

	public SpeedpayResult value;

	public SpeedpayResultHolder() {
	}

	public SpeedpayResultHolder(SpeedpayResult value) {
		this.value = value;
	}
}
