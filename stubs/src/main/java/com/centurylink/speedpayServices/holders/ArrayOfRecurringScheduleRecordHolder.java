// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): holder of an out parameter.
package com.centurylink.speedpayServices.holders;

import com.centurylink.speedpayServices.RecurringScheduleRecord;

public final class ArrayOfRecurringScheduleRecordHolder implements javax.xml.rpc.holders.Holder {

	public RecurringScheduleRecord[] value;

	public ArrayOfRecurringScheduleRecordHolder() {
	}

	public ArrayOfRecurringScheduleRecordHolder(RecurringScheduleRecord[] value) {
		this.value = value;
	}
}
