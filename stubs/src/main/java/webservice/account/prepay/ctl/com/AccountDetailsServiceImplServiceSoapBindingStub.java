// Stand-in for the SOAP client of the prepaid account service (PPP): answers the lookup in process.
package webservice.account.prepay.ctl.com;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;

import account.prepay.ctl.com.XMLSchema.Account;
import account.prepay.ctl.com.XMLSchema.AccountDetailsResponse;
import account.prepay.ctl.com.XMLSchema.GetAccountDetailsRequest;
import common.prepay.ctl.com.XMLSchema.RequestHeader;
import common.prepay.ctl.com.XMLSchema.ResponseHeader;
import common.prepay.ctl.com.XMLSchema.holders.ResponseHeaderHolder;
import com.minozo.www.XMLSchema.BIM.ServiceResponse;

/**
 * Unlike a generated Axis binding stub, which serializes each call and posts it to the endpoint,
 * this one keeps the endpoint unused and echoes the request id and source system into the response
 * header.
 */
public class AccountDetailsServiceImplServiceSoapBindingStub extends org.apache.axis.client.Stub implements AccountDetailsService {

	public AccountDetailsServiceImplServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** An active account billed a month from today; a request with no value finds no account. */
	public AccountDetailsResponse getAccountDetails(GetAccountDetailsRequest request, RequestHeader header,
			ResponseHeaderHolder responseHeader) throws RemoteException {
		ResponseHeader answerHeader = new ResponseHeader();
		answerHeader.setRequestId(header == null ? null : header.getRequestId());
		answerHeader.setMessageSrcSystem(header == null ? null : header.getMessageSrcSystem());
		ServiceResponse status = new ServiceResponse();
		status.setTransactionStatus(request.getValue() == null ? "F" : "S");
		answerHeader.setServiceResponse(status);
		responseHeader.value = answerHeader;
		AccountDetailsResponse answer = new AccountDetailsResponse();
		if (request.getValue() != null) {
			Calendar nextBill = Calendar.getInstance();
			nextBill.add(Calendar.MONTH, 1);
			Account account = new Account();
			account.setAccountNextBillDate(nextBill.getTime());
			account.setAccountStatus("Active");
			answer.setAccount(account);
		}
		return answer;
	}
}
