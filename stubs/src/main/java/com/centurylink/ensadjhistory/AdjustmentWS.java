// Stand-in for the SOAP client of the billing system's adjustment service (ENS AdjustmentWS): the port.
package com.centurylink.ensadjhistory;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AdjustmentWS extends Remote {

	ImmediateAdjHistoryResponse getImmediateAdjHistory(ImmediateAdjHistoryRequest request) throws RemoteException;
}
