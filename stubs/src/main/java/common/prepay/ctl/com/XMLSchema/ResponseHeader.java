// Stand-in for the SOAP client of the prepaid account service (PPP): the ResponseHeader bean.
package common.prepay.ctl.com.XMLSchema;

import com.minozo.www.XMLSchema.BIM.ServiceResponse;

/**
 * Fields and accessors only: equals is identity, unlike the client's bean.
 */
public class ResponseHeader implements java.io.Serializable {

	private String requestId;
	private String messageSrcSystem;
	private ServiceResponse serviceResponse;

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

	public ServiceResponse getServiceResponse() {
		return serviceResponse;
	}

	public void setServiceResponse(ServiceResponse serviceResponse) {
		this.serviceResponse = serviceResponse;
	}
}
