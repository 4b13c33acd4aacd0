// Stand-in for the SOAP client of the prepaid account service (PPP): the Account bean.
package account.prepay.ctl.com.XMLSchema;

import java.util.Date;

public class Account implements java.io.Serializable {

	private Date accountNextBillDate;
	private String accountStatus;

	public Date getAccountNextBillDate() {
		return accountNextBillDate;
	}

	public void setAccountNextBillDate(Date accountNextBillDate) {
		this.accountNextBillDate = accountNextBillDate;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}
}
