// Stand-in for the SOAP client of the payment processor (Speedpay): keeps wallets in process and payments in the program's database (com.minozo.stubs.StandInRecords), and answers from each request.
package com.centurylink.speedpay;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.centurylink.speedpay.holders.ArrayOfPaymentRecordHolder;
import com.centurylink.speedpay.holders.SpeedpayPaymentPostResultHolder;
import com.centurylink.speedpay.holders.SpeedpayResultHolder;
import com.centurylink.speedpay.holders.SpeedpayWalletPostResultHolder;
import com.centurylink.speedpay.holders.WalletResultHolder;
import com.minozo.stubs.StandInRecords;

/**
 * Every change succeeds (response code 0, no error text) and carries the ids of its request
 * back; new wallet and payment ids are numbers handed out in sequence, from the clock at the program's start.
 */
public class SpeedpayExtendedServiceSoap12Stub extends org.apache.axis.client.Stub implements SpeedpayExtendedServiceSoap {

	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private static final Map<String, WalletRecord> wallets = new ConcurrentHashMap<String, WalletRecord>();
	private static final String PAYMENTS = "Speedpay payment", PAYMENT_ACCOUNTS = "Speedpay payment account";

	/**
	 * Nothing in this class raises RemoteException, whereas a generated Axis stub throws
	 * AxisFault, a RemoteException, on a SOAP fault or a failed connection.
	 */
	public SpeedpayExtendedServiceSoap12Stub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/** The wallets whose credit account (wallet reference) or wallet id is the context identifier. */
	public int getWalletInfo(AuthenticationInformation authentication, String contextIdentifier, int walletRecordLevel,
			WalletResultHolder result) throws RemoteException {
		// The authentication and walletRecordLevel arguments are ignored here; a generated Axis
		// stub sends every argument in the SOAP request.
		List<WalletRecord> found = new ArrayList<WalletRecord>();
		for (WalletRecord w : wallets.values()) {
			if (w.getWalletId().equals(contextIdentifier) || String.valueOf(contextIdentifier).equals(w.getCreditAccount())) {
				found.add(w);
			}
		}
		WalletResult answer = new WalletResult();
		answer.setWalletRecord(found.toArray(new WalletRecord[found.size()]));
		result.value = answer;
		return 0;
	}

	public int insertWallet(AuthenticationInformation authentication, WalletRecord wallet,
			SpeedpayWalletPostResultHolder result) throws RemoteException {
		wallet.setWalletId(String.valueOf(ids.incrementAndGet()));
		wallet.setCreatedDate(Calendar.getInstance());
		result.value = walletResult(wallet);
		wallets.put(wallet.getWalletId(), kept(wallet));
		return 0;
	}

	public int updateWallet(Long walletId, AuthenticationInformation authentication, WalletRecord wallet,
			SpeedpayWalletPostResultHolder result) throws RemoteException {
		String id = String.valueOf(walletId);
		wallet.setWalletId(id);
		wallet.setModifiedDate(Calendar.getInstance());
		result.value = walletResult(wallet);
		wallets.put(id, kept(wallet));
		return 0;
	}

	public int deleteWallet(long walletId, AuthenticationInformation authentication,
			SpeedpayWalletPostResultHolder result) throws RemoteException {
		WalletRecord wallet = wallets.remove(String.valueOf(walletId));
		if (wallet == null) {
			wallet = new WalletRecord();
			wallet.setWalletId(String.valueOf(walletId));
		}
		result.value = walletResult(wallet);
		return 0;
	}

	public int insertPayment(AuthenticationInformation authentication, PaymentInsertRecord payment,
			SpeedpayPaymentPostResultHolder result) throws RemoteException {
		PaymentRecord record = new PaymentRecord();
		record.setPaymentId(String.valueOf(ids.incrementAndGet()));
		record.setCustomPaymentInformation(payment.getCustomPaymentInformation());
		record.setDebitInformation(payment.getDebitInformation());
		record.setPaymentInformation(payment.getPaymentInformation());
		ProcessedPaymentInformation processed = new ProcessedPaymentInformation();
		processed.setPaymentEnteredDate(Calendar.getInstance());
		processed.setCreditcardAuthNumber(record.getPaymentId());
		record.setProcessedPaymentInformation(processed);
		StandInRecords.put(PAYMENTS, record.getPaymentId(), record);
		if (payment.getCustomerInformation() != null && payment.getCustomerInformation().getCreditAccount() != null) {
			StandInRecords.put(PAYMENT_ACCOUNTS, record.getPaymentId(), payment.getCustomerInformation().getCreditAccount());
		}
		String referenceId = payment.getPaymentProcessingDirections() == null ? null
				: payment.getPaymentProcessingDirections().getReferenceId();
		result.value = postResult(record.getPaymentId(), referenceId);
		return 0;
	}

	public int refundPayment(AuthenticationInformation authentication, PaymentRefundRecord refund,
			SpeedpayPaymentPostResultHolder result) throws RemoteException {
		result.value = postResult(String.valueOf(ids.incrementAndGet()), refund.getOriginalPaymentId());
		return 0;
	}

	public int voidPayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException {
		return removePayment(paymentId, result);
	}

	public int deletePayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException {
		return removePayment(paymentId, result);
	}

	/** The payments made for the credit account; each one has actuated when it is asked for. */
	public int getPaymentHistory(AuthenticationInformation authentication, String creditAccount, int daysBackToSearch,
			ArrayOfPaymentRecordHolder result) throws RemoteException {
		// daysBackToSearch is ignored, so payments of any age match; a generated Axis stub passes
		// it on in the request.
		List<PaymentRecord> found = new ArrayList<PaymentRecord>();
		Map<String, String> paymentAccounts = StandInRecords.all(PAYMENT_ACCOUNTS);
		for (Map.Entry<String, PaymentRecord> p : StandInRecords.<PaymentRecord>all(PAYMENTS).entrySet()) {
			if (String.valueOf(creditAccount).equals(paymentAccounts.get(p.getKey()))) {
				if (p.getValue().getProcessedPaymentInformation().getPaymentActuatedDate() == null) {
					p.getValue().getProcessedPaymentInformation().setPaymentActuatedDate(Calendar.getInstance());
					StandInRecords.put(PAYMENTS, p.getKey(), p.getValue());
				}
				found.add(p.getValue());
			}
		}
		result.value = found.toArray(new PaymentRecord[found.size()]);
		return 0;
	}

	private int removePayment(String paymentId, SpeedpayResultHolder result) {
		SpeedpayResult answer = new SpeedpayResult();
		answer.setReferenceId(paymentId);
		answer.setResultValue("Success");
		StandInRecords.remove(PAYMENTS, paymentId);
		result.value = answer;
		return 0;
	}

	private static SpeedpayPaymentPostResult postResult(String paymentId, String referenceId) {
		SpeedpayPaymentPostResult answer = new SpeedpayPaymentPostResult();
		answer.setPaymentId(paymentId);
		answer.setReferenceId(referenceId);
		answer.setAuthCode(paymentId);
		answer.setResultValue("Success");
		return answer;
	}

	/** The wallet as the service keeps it: the debit account's last four digits, no CVV. */
	private static WalletRecord kept(WalletRecord wallet) {
		wallet.setDebitAccount(lastFour(wallet.getDebitAccount()));
		wallet.setCvv(null);
		return wallet;
	}

	private static String lastFour(String account) {
		return account == null || account.length() < 4 ? account : account.substring(account.length() - 4);
	}

	private static SpeedpayWalletPostResult walletResult(WalletRecord wallet) {
		SpeedpayWalletPostResult answer = new SpeedpayWalletPostResult();
		answer.setWalletId(wallet.getWalletId());
		answer.setAccountType(wallet.getTransType());
		answer.setPaymentType(wallet.getPaymentType());
		answer.setWalletAccountNickName(wallet.getAccountNickName());
		answer.setLastFourDigitDebitAccount(lastFour(wallet.getDebitAccount()));
		return answer;
	}
}
