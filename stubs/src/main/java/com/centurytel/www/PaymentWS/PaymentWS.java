// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): the port.
package com.centurytel.www.PaymentWS;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PaymentWS extends Remote {

	PaymentHistoryResponse getPaymentHistory(PaymentHistoryRequest request) throws RemoteException;

	ServiceResponse postEnsemblePayment(PostEnsemblePaymentRequest request) throws RemoteException;
}
