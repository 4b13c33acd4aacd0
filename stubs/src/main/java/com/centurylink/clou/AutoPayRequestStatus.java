// Stand-in for the SOAP client of the autopay notification service (CLOU): the AutoPayRequestStatus bean.
package com.centurylink.clou;

/**
 * Plain bean for one autopay status update; the stub port reads only billingAcctId, failing on
 * null, and ignores the other six fields.
 */
public class AutoPayRequestStatus implements java.io.Serializable {

	private String billingAcctId;
	private String billingAcctSysSourceCd;
	private String enterpriseId;
	private String paymentInstrument;
	private String requestType;
	private String requestStatus;
	private String userId;

	public String getBillingAcctId() {
		return billingAcctId;
	}

	public void setBillingAcctId(String billingAcctId) {
		this.billingAcctId = billingAcctId;
	}

	public String getBillingAcctSysSourceCd() {
		return billingAcctSysSourceCd;
	}

	public void setBillingAcctSysSourceCd(String billingAcctSysSourceCd) {
		this.billingAcctSysSourceCd = billingAcctSysSourceCd;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getPaymentInstrument() {
		return paymentInstrument;
	}

	public void setPaymentInstrument(String paymentInstrument) {
		this.paymentInstrument = paymentInstrument;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
