// Stand-in for the SOAP client of the prepaid account service (PPP): the port.
package webservice.account.prepay.ctl.com;

import java.rmi.Remote;
import java.rmi.RemoteException;

import account.prepay.ctl.com.XMLSchema.AccountDetailsResponse;
import account.prepay.ctl.com.XMLSchema.GetAccountDetailsRequest;
import common.prepay.ctl.com.XMLSchema.RequestHeader;
import common.prepay.ctl.com.XMLSchema.holders.ResponseHeaderHolder;

public interface AccountDetailsService extends Remote {

	AccountDetailsResponse getAccountDetails(GetAccountDetailsRequest request, RequestHeader header,
			ResponseHeaderHolder responseHeader) throws RemoteException;
}
