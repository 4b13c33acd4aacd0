// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the Split bean.
package com.centurylink.speedpayServices;

import java.math.BigDecimal;

/**
 * Unlike Axis-generated beans, which compare and hash by fields, keeps Object's identity equals
 * and hashCode.
 */
public class Split implements java.io.Serializable {

	private String splitAccount;
	private BigDecimal splitAmount;
	private String postingInfoAccount;
	private String postingInfoMapAccount;

	public String getSplitAccount() {
		return splitAccount;
	}

	public void setSplitAccount(String splitAccount) {
		this.splitAccount = splitAccount;
	}

	public BigDecimal getSplitAmount() {
		return splitAmount;
	}

	public void setSplitAmount(BigDecimal splitAmount) {
		this.splitAmount = splitAmount;
	}

	public String getPostingInfoAccount() {
		return postingInfoAccount;
	}

	public void setPostingInfoAccount(String postingInfoAccount) {
		this.postingInfoAccount = postingInfoAccount;
	}

	public String getPostingInfoMapAccount() {
		return postingInfoMapAccount;
	}

	public void setPostingInfoMapAccount(String postingInfoMapAccount) {
		this.postingInfoMapAccount = postingInfoMapAccount;
	}
}
