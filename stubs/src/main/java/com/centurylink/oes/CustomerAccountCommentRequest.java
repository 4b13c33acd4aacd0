// Stand-in for the SOAP client of the order system's product update service (OES): the CustomerAccountCommentRequest bean.
package com.centurylink.oes;

import org.apache.axis.types.UnsignedLong;

/**
 * The OES stub requires only non-null customerAcctId and commentTxt, answering status F otherwise,
 * and ignores the other four fields.
 */
public class CustomerAccountCommentRequest implements java.io.Serializable {

	private UnsignedLong customerAcctId;
	private String userID;
	private String programId;
	private String commentTypeCd;
	private String commentTxt;
	private UnsignedLong subSystemLvl1No;

	public UnsignedLong getCustomerAcctId() {
		return customerAcctId;
	}

	public void setCustomerAcctId(UnsignedLong customerAcctId) {
		this.customerAcctId = customerAcctId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getCommentTypeCd() {
		return commentTypeCd;
	}

	public void setCommentTypeCd(String commentTypeCd) {
		this.commentTypeCd = commentTypeCd;
	}

	public String getCommentTxt() {
		return commentTxt;
	}

	public void setCommentTxt(String commentTxt) {
		this.commentTxt = commentTxt;
	}

	public UnsignedLong getSubSystemLvl1No() {
		return subSystemLvl1No;
	}

	public void setSubSystemLvl1No(UnsignedLong subSystemLvl1No) {
		this.subSystemLvl1No = subSystemLvl1No;
	}
}
