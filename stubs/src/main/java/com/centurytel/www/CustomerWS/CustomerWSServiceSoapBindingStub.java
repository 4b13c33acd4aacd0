// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): answers from the request in process.
package com.centurytel.www.CustomerWS;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;

import com.centurytel.www.PaymentWS.PaymentDetails;
import com.centurytel.www.PaymentWS.PaymentHistoryRequest;
import com.centurytel.www.PaymentWS.PaymentWSServiceSoapBindingStub;

public class CustomerWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements CustomerWS {

	public CustomerWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/**
	 * The account of the request's BAN with one entity, ENS: nothing is billed here, so its current
	 * balance is what the payments posted to the account (the ENS payment service's stand-in) took
	 * off, and nothing is past due.
	 */
	public CustomerDetailsResponse getCustomerDetails(CustomerDetailsRequest request) throws RemoteException {
		PaymentHistoryRequest history = new PaymentHistoryRequest();
		history.setBan(request.getBan());
		BigDecimal balance = new BigDecimal("0.00");
		for (PaymentDetails posted : new PaymentWSServiceSoapBindingStub(cachedEndpoint).getPaymentHistory(history).getPaymentList()) {
			balance = balance.subtract(new BigDecimal(posted.getSumActvAmt()));
		}
		Entity entity = new Entity();
		entity.setEntityCode("ENS");
		entity.setCurrentBalance(balance.toPlainString());
		entity.setPastDueBalance("0.00");
		CustomerDetails details = new CustomerDetails();
		details.setAccountNumber(request.getBan());
		details.setEntityLst(new Entity[] { entity });
		CustomerDetailsResponse answer = new CustomerDetailsResponse();
		answer.setCustomerDetails(details);
		return answer;
	}
}
