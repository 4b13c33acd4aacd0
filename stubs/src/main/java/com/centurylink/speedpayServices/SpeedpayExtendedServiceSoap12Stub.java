// Stand-in for the SOAP client of the payment processor's extended services (Speedpay): keeps recurring schedules in process and answers from each request.
package com.centurylink.speedpayServices;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.centurylink.speedpayServices.holders.ArrayOfRecurringScheduleRecordHolder;
import com.centurylink.speedpayServices.holders.SpeedpayPaymentPostResultHolder;
import com.centurylink.speedpayServices.holders.SpeedpayResultHolder;

/**
 * Every call succeeds (response code 0, no error text) and carries the ids of its request back.
 * A new schedule is active (ProcessRecord Y); its id is a number handed out in sequence.
 */
public class SpeedpayExtendedServiceSoap12Stub extends org.apache.axis.client.Stub implements SpeedpayExtendedServiceSoap {

	/**
	 * The id counter and the schedule map are static, so every instance of this stub shares them,
	 * whatever endpoint it was given; the real client instead sends each call as a SOAP request to
	 * its endpoint.
	 */
	private static final AtomicLong ids = new AtomicLong(500000);
	private static final Map<String, RecurringScheduleRecord> schedules = new ConcurrentHashMap<String, RecurringScheduleRecord>();

	public SpeedpayExtendedServiceSoap12Stub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	/**
	 * No method here checks the authentication argument, and void, delete and update ignore the
	 * credit account; the real client passes both to the service inside the request.
	 */
	public int refundPayment(AuthenticationInformation authentication, PaymentRefundRecord refund,
			SpeedpayPaymentPostResultHolder result) throws RemoteException {
		SpeedpayPaymentPostResult answer = new SpeedpayPaymentPostResult();
		answer.setPaymentId(String.valueOf(ids.incrementAndGet()));
		answer.setAuthCode(refund.getOriginalPaymentId());
		answer.setResultValue("Success");
		result.value = answer;
		return 0;
	}

	public int voidPayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException {
		result.value = success(paymentId);
		return 0;
	}

	public int deletePayment(AuthenticationInformation authentication, String paymentId, String creditAccount,
			SpeedpayResultHolder result) throws RemoteException {
		result.value = success(paymentId);
		return 0;
	}

	public int insertRecurringSchedule(AuthenticationInformation authentication, RecurringScheduleInsertRecord schedule,
			SpeedpayPaymentPostResultHolder result) throws RemoteException {
		return store(String.valueOf(ids.incrementAndGet()), schedule, result);
	}

	public int updateRecurringSchedule(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, RecurringScheduleInsertRecord schedule, SpeedpayPaymentPostResultHolder result)
			throws RemoteException {
		return store(recurringScheduleId, schedule, result);
	}

	public int changeRecurringScheduleStatus(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, String processRecord, String cancelReason, SpeedpayResultHolder result)
			throws RemoteException {
		RecurringScheduleRecord record = schedules.get(String.valueOf(recurringScheduleId));
		if (record != null) {
			record.getRecurringScheduleInformation().setProcessRecord(processRecord);
		}
		result.value = success(recurringScheduleId);
		return 0;
	}

	/** The schedules of the credit account, or the one with the id when an id is given. */
	public int getRecurringScheduleDetails(AuthenticationInformation authentication, String recurringScheduleId,
			String creditAccount, ArrayOfRecurringScheduleRecordHolder result) throws RemoteException {
		List<RecurringScheduleRecord> found = new ArrayList<RecurringScheduleRecord>();
		for (RecurringScheduleRecord r : schedules.values()) {
			boolean byId = recurringScheduleId != null && recurringScheduleId.length() > 0;
			if (byId ? recurringScheduleId.equals(r.getRecurringScheduleId())
					: String.valueOf(creditAccount).equals(r.getCustomerInformation().getCreditAccount())) {
				found.add(r);
			}
		}
		result.value = found.toArray(new RecurringScheduleRecord[found.size()]);
		return 0;
	}

	private static int store(String id, RecurringScheduleInsertRecord schedule, SpeedpayPaymentPostResultHolder result) {
		RecurringScheduleRecord record = new RecurringScheduleRecord();
		record.setRecurringScheduleId(id);
		record.setCustomerInformation(schedule.getCustomerInformation() == null ? new CustomerInformation()
				: schedule.getCustomerInformation());
		DebitInformation debit = schedule.getDebitInformation();
		if (debit != null && debit.getDebitAccount() != null && debit.getDebitAccount().length() > 4) {
			// the service keeps the debit account's last four digits only
			debit.setDebitAccount(debit.getDebitAccount().substring(debit.getDebitAccount().length() - 4));
		}
		record.setDebitInformation(debit);
		RecurringScheduleInformation information = schedule.getRecurringScheduleInformation() == null
				? new RecurringScheduleInformation() : schedule.getRecurringScheduleInformation();
		information.setProcessRecord("Y");
		record.setRecurringScheduleInformation(information);
		schedules.put(id, record);
		SpeedpayPaymentPostResult answer = new SpeedpayPaymentPostResult();
		answer.setRecurringScheduleId(id);
		answer.setResultValue("Success");
		result.value = answer;
		return 0;
	}

	private static SpeedpayResult success(String referenceId) {
		SpeedpayResult answer = new SpeedpayResult();
		answer.setReferenceId(referenceId);
		answer.setResultValue("Success");
		return answer;
	}
}
