// Stand-in for the SOAP client of the order system's product update service (OES): the port.
package com.centurylink.oes;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.minozo.www.XMLSchema.BIM.ServiceResponse;

public interface IProdUpdateServices extends Remote {

	ServiceResponse setCustomerAcctComment(CustomerAccountCommentRequest request) throws RemoteException;
}
