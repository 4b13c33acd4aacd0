// Stand-in for the SOAP client of the account system's payment posting service (DVAR): the port.
package com.minozo.dvar.acctlookup;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceRequest;
import com.centurylink.dvar.webservice.customerpayment.serviceTypes.DvarWebServiceResponse;

public interface DVARCustomerPaymentWS_PortType extends Remote {

	DvarWebServiceResponse invokeWebService(DvarWebServiceRequest request) throws RemoteException;
}
