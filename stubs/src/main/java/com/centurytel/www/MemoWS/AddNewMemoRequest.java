// Stand-in for the SOAP client of the billing system's memo service (ENS MemoWS): the AddNewMemoRequest bean.
package com.centurytel.www.MemoWS;

public class AddNewMemoRequest implements java.io.Serializable {

	private String ban;
	private MemoType memoType;
	private SecurityInfo securityInfo;
	private String memoText;

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public MemoType getMemoType() {
		return memoType;
	}

	public void setMemoType(MemoType memoType) {
		this.memoType = memoType;
	}

	public SecurityInfo getSecurityInfo() {
		return securityInfo;
	}

	public void setSecurityInfo(SecurityInfo securityInfo) {
		this.securityInfo = securityInfo;
	}

	public String getMemoText() {
		return memoText;
	}

	public void setMemoText(String memoText) {
		this.memoText = memoText;
	}
}
