// Stand-in for the SOAP client of the payment processor (Speedpay): holder of an out parameter.
package com.centurylink.speedpay.holders;

import com.centurylink.speedpay.SpeedpayWalletPostResult;

public final class SpeedpayWalletPostResultHolder implements javax.xml.rpc.holders.Holder {

	public SpeedpayWalletPostResult value;

	public SpeedpayWalletPostResultHolder() {
	}

	public SpeedpayWalletPostResultHolder(SpeedpayWalletPostResult value) {
		this.value = value;
	}
}
