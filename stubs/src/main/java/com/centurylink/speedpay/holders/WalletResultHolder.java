// Stand-in for the SOAP client of the payment processor (Speedpay): holder of an out parameter.
package com.centurylink.speedpay.holders;

import com.centurylink.speedpay.WalletResult;

public final class WalletResultHolder implements javax.xml.rpc.holders.Holder {

	public WalletResult value;

	public WalletResultHolder() {
	}

	public WalletResultHolder(WalletResult value) {
		this.value = value;
	}
}
