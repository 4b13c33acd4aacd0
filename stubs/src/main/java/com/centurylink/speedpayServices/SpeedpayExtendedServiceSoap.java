// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): the port.
package com.centurylink.speedpayServices;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.centurylink.speedpayServices.holders.ArrayOfRecurringScheduleRecordHolder;
import com.centurylink.speedpayServices.holders.SpeedpayPaymentPostResultHolder;
import com.centurylink.speedpayServices.holders.SpeedpayResultHolder;

public interface SpeedpayExtendedServiceSoap extends Remote {

	int refundPayment(AuthenticationInformation authentication, PaymentRefundRecord refund,
			SpeedpayPaymentPostResultHolder result) throws RemoteException;

	int voidPayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException;

	int deletePayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException;

	int insertRecurringSchedule(AuthenticationInformation authentication, RecurringScheduleInsertRecord schedule,
			SpeedpayPaymentPostResultHolder result) throws RemoteException;

	int updateRecurringSchedule(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, RecurringScheduleInsertRecord schedule, SpeedpayPaymentPostResultHolder result)
			throws RemoteException;

	int changeRecurringScheduleStatus(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, String processRecord, String cancelReason, SpeedpayResultHolder result)
			throws RemoteException;

	int getRecurringScheduleDetails(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, ArrayOfRecurringScheduleRecordHolder result) throws RemoteException;
}
