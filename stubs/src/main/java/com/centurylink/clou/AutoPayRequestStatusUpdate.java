// Stand-in for the SOAP client of the autopay notification service (CLOU): the AutoPayRequestStatusUpdate bean.
package com.centurylink.clou;

public class AutoPayRequestStatusUpdate implements java.io.Serializable {

	private boolean isInitialCall;
	private AutoPayRequestStatus[] autoPayRequestList;

	public boolean isIsInitialCall() {
		return isInitialCall;
	}

	public void setIsInitialCall(boolean isInitialCall) {
		this.isInitialCall = isInitialCall;
	}

	public AutoPayRequestStatus[] getAutoPayRequestList() {
		return autoPayRequestList;
	}

	public void setAutoPayRequestList(AutoPayRequestStatus[] autoPayRequestList) {
		this.autoPayRequestList = autoPayRequestList;
	}
}
