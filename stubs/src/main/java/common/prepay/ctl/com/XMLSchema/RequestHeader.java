// Stand-in for the SOAP client of the prepaid account service (PPP): the RequestHeader bean.
package common.prepay.ctl.com.XMLSchema;

import com.minozo.www.XMLSchema.BIM.ARTISRequestHeader;
import com.minozo.www.XMLSchema.BIM.AuthenticationInfoT;

/**
 * Fields and accessors only: equals and hashCode are Object's here, whereas the SOAP client's bean
 * compares headers field by field.
 */
public class RequestHeader implements java.io.Serializable {

	private ARTISRequestHeader artisRequestHeader;
	private AuthenticationInfoT authenticationInfo;
	private String requestId;
	private String messageSrcSystem;
	private String sendTimeStamp;
	private int timeOutSecond;

	public ARTISRequestHeader getARTISRequestHeader() {
		return artisRequestHeader;
	}

	public void setARTISRequestHeader(ARTISRequestHeader artisRequestHeader) {
		this.artisRequestHeader = artisRequestHeader;
	}

	public AuthenticationInfoT getAuthenticationInfo() {
		return authenticationInfo;
	}

	public void setAuthenticationInfo(AuthenticationInfoT authenticationInfo) {
		this.authenticationInfo = authenticationInfo;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getMessageSrcSystem() {
		return messageSrcSystem;
	}

	public void setMessageSrcSystem(String messageSrcSystem) {
		this.messageSrcSystem = messageSrcSystem;
	}

	public String getSendTimeStamp() {
		return sendTimeStamp;
	}

	public void setSendTimeStamp(String sendTimeStamp) {
		this.sendTimeStamp = sendTimeStamp;
	}

	public int getTimeOutSecond() {
		return timeOutSecond;
	}

	public void setTimeOutSecond(int timeOutSecond) {
		this.timeOutSecond = timeOutSecond;
	}
}
