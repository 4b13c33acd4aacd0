// Stand-in for the SOAP client of the subscription account service (PRISM UIService): keeps accounts in process;
// an account id that this process has not seen is answered as an active account of that id.
package com.centurylink.tempuri;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.datacontract.schemas._2004._07.jBird_CenturyLink_Common_Dto_Response.GenericResponseOfint;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountDetailResponse;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountIdResponse;

/** A billing account gets an account id (numbers in sequence) the first time it is looked up. */
public class BasicHttpBinding_IPrsmngUIServiceStub extends org.apache.axis.client.Stub implements IPrsmngUIService {

	private static final AtomicInteger ids = new AtomicInteger(40000);
	private static final Map<String, Integer> accountIds = new ConcurrentHashMap<String, Integer>();
	private static final Map<Integer, AccountDetails> accounts = new ConcurrentHashMap<Integer, AccountDetails>();

	public BasicHttpBinding_IPrsmngUIServiceStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	public AccountIdResponse accountIsExist(String billingAccountId) throws RemoteException {
		AccountIdResponse answer = new AccountIdResponse();
		answer.setIsError(billingAccountId == null);
		if (billingAccountId != null) {
			Integer id = accountIds.computeIfAbsent(billingAccountId, b -> ids.incrementAndGet());
			accounts.computeIfAbsent(id, i -> account(i, billingAccountId));
			answer.setAccountId(id);
		}
		return answer;
	}

	public AccountDetailResponse getCustomer(int accountId, String user) throws RemoteException {
		AccountDetailResponse answer = new AccountDetailResponse();
		answer.setAccount(accounts.computeIfAbsent(accountId, i -> account(i, null)));
		answer.setIsError(false);
		return answer;
	}

	public GenericResponseOfint saveAccount(AccountDetails account, String user) throws RemoteException {
		GenericResponseOfint answer = new GenericResponseOfint();
		answer.setIsError(account.getAccountID() == null);
		if (account.getAccountID() == null) {
			answer.setErrorMessage("The account has no id");
		} else {
			accounts.put(account.getAccountID(), account);
			answer.setResult(account.getAccountID());
		}
		return answer;
	}

	private static AccountDetails account(Integer id, String billingAccountId) {
		AccountDetails account = new AccountDetails();
		account.setAccountID(id);
		account.setAccountName(billingAccountId);
		account.setAccountStatus("Active");
		return account;
	}
}
