// Stand-in for the SOAP client of the billing system's memo service (ENS MemoWS): the port.
package com.centurytel.www.MemoWS;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MemoWS extends Remote {

	ServiceResponse addNewMemo(AddNewMemoRequest request) throws RemoteException;
}
