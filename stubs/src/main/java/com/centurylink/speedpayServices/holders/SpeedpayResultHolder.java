// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): holder of an out parameter.
package com.centurylink.speedpayServices.holders;

import com.centurylink.speedpayServices.SpeedpayResult;

public final class SpeedpayResultHolder implements javax.xml.rpc.holders.Holder {

	public SpeedpayResult value;

	public SpeedpayResultHolder() {
	}

	public SpeedpayResultHolder(SpeedpayResult value) {
		this.value = value;
	}
}
