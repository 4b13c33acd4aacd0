// Stand-in for the SOAP client of the payment processor (Speedpay): the wallet and payment service port.
package com.centurylink.speedpay;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.centurylink.speedpay.holders.ArrayOfPaymentRecordHolder;
import com.centurylink.speedpay.holders.SpeedpayPaymentPostResultHolder;
import com.centurylink.speedpay.holders.SpeedpayResultHolder;
import com.centurylink.speedpay.holders.SpeedpayWalletPostResultHolder;
import com.centurylink.speedpay.holders.WalletResultHolder;

public interface SpeedpayExtendedServiceSoap extends Remote {

	int getWalletInfo(AuthenticationInformation authentication, String contextIdentifier, int walletRecordLevel,
			WalletResultHolder result) throws RemoteException;

	int insertWallet(AuthenticationInformation authentication, WalletRecord wallet,
			SpeedpayWalletPostResultHolder result) throws RemoteException;

	int updateWallet(Long walletId, AuthenticationInformation authentication, WalletRecord wallet,
			SpeedpayWalletPostResultHolder result) throws RemoteException;

	int deleteWallet(long walletId, AuthenticationInformation authentication,
			SpeedpayWalletPostResultHolder result) throws RemoteException;

	int insertPayment(AuthenticationInformation authentication, PaymentInsertRecord payment,
			SpeedpayPaymentPostResultHolder result) throws RemoteException;

	int refundPayment(AuthenticationInformation authentication, PaymentRefundRecord refund,
			SpeedpayPaymentPostResultHolder result) throws RemoteException;

	int voidPayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException;

	int deletePayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException;

	int getPaymentHistory(AuthenticationInformation authentication, String creditAccount, int daysBackToSearch,
			ArrayOfPaymentRecordHolder result) throws RemoteException;
}
