// Stand-in for the SOAP client of the payment processor (Speedpay): holder of an out parameter.
package com.centurylink.speedpay.holders;

import com.centurylink.speedpay.PaymentRecord;

public final class ArrayOfPaymentRecordHolder implements javax.xml.rpc.holders.Holder {

	public PaymentRecord[] value;

	public ArrayOfPaymentRecordHolder() {
	}

	public ArrayOfPaymentRecordHolder(PaymentRecord[] value) {
		this.value = value;
	}
}
