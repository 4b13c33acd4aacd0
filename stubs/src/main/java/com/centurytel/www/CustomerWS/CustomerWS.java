// Stand-in for the SOAP client of the billing system's customer service (ENS CustomerWS): the port.
package com.centurytel.www.CustomerWS;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CustomerWS extends Remote {

	CustomerDetailsResponse getCustomerDetails(CustomerDetailsRequest request) throws RemoteException;
}
