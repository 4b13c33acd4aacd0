// Stand-in for the SOAP client of the prepaid account service (PPP): the AccountDetailsResponse bean.
package account.prepay.ctl.com.XMLSchema;

public class AccountDetailsResponse implements java.io.Serializable {

	private Account account;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
}
