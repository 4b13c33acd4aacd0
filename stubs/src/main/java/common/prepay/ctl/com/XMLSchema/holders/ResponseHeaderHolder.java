// Stand-in for the SOAP client of the prepaid account service (PPP): holder of an out parameter.
package common.prepay.ctl.com.XMLSchema.holders;

import common.prepay.ctl.com.XMLSchema.ResponseHeader;

public final class ResponseHeaderHolder implements javax.xml.rpc.holders.Holder {

	public ResponseHeader value;

	public ResponseHeaderHolder() {
	}

	public ResponseHeaderHolder(ResponseHeader value) {
		this.value = value;
	}
}
