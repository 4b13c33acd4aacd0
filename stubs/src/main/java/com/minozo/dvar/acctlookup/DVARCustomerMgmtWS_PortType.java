// Stand-in for the SOAP client of the account system's customer treatment service (DVAR): the port.
package com.minozo.dvar.acctlookup;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customermgmt.serviceTypes.DvarWebServiceResponse;

public interface DVARCustomerMgmtWS_PortType extends Remote {

	DvarWebServiceResponse invokeWebService(DvarWebServiceRequest request) throws RemoteException;
}
