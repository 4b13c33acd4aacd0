// Stand-in for the SOAP client of the subscription account service (PRISM UIService): the port.
package com.centurylink.tempuri;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.datacontract.schemas._2004._07.jBird_CenturyLink_Common_Dto_Response.GenericResponseOfint;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Accounts.AccountDetails;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountDetailResponse;
import org.datacontract.schemas._2004._07.jBird_CenturyLink_DTO_Response_UI.AccountIdResponse;

public interface IPrsmngUIService extends Remote {

	AccountIdResponse accountIsExist(String billingAccountId) throws RemoteException;

	AccountDetailResponse getCustomer(int accountId, String user) throws RemoteException;

	GenericResponseOfint saveAccount(AccountDetails account, String user) throws RemoteException;
}
