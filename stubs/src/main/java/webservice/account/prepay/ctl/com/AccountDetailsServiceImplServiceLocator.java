// Stand-in for the SOAP client of the prepaid account service (PPP): the locator; it makes no network call.
package webservice.account.prepay.ctl.com;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class AccountDetailsServiceImplServiceLocator {

	public AccountDetailsService getAccountDetailsServiceImplPort(URL endpoint) throws ServiceException {
		return new AccountDetailsServiceImplServiceSoapBindingStub(endpoint);
	}
}
