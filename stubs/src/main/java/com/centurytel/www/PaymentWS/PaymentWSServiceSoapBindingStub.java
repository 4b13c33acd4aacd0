// Stand-in for the SOAP client of the billing system's payment service (ENS PaymentWS): keeps posted payments in the program's database (com.minozo.stubs.StandInRecords) and answers from each request.
package com.centurytel.www.PaymentWS;

import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.centurylink.ensadjhistory.AdjustmentWSServiceSoapBindingStub;
import com.minozo.stubs.StandInRecords;

/**
 * A posting is stored under the account (BAN) for the history; one that names an original
 * payment (a refund or reversal) takes its amount off the original's active amount and is an
 * adjustment of the account. Dates are MM/dd/yyyy; every payment is on the current bill
 * (sequence 1).
 */
public class PaymentWSServiceSoapBindingStub extends org.apache.axis.client.Stub implements PaymentWS {

	private static final String POSTINGS = "ENS postings";

	public PaymentWSServiceSoapBindingStub(URL endpoint) {
		cachedEndpoint = endpoint;
	}

	public PaymentHistoryResponse getPaymentHistory(PaymentHistoryRequest request) throws RemoteException {
		List<PaymentDetails> found = StandInRecords.get(POSTINGS, String.valueOf(request.getBan()));
		PaymentHistoryResponse answer = new PaymentHistoryResponse();
		answer.setPaymentList(found == null ? new PaymentDetails[0] : found.toArray(new PaymentDetails[found.size()]));
		return answer;
	}

	public synchronized ServiceResponse postEnsemblePayment(PostEnsemblePaymentRequest request) throws RemoteException {
		ServiceResponse answer = new ServiceResponse();
		if (request.getBan() == null || request.getAmount() == null) {
			ErrorInfo error = new ErrorInfo();
			error.setErrorCode("1");
			error.setErrorMessage("Ban and amount are required");
			error.setSeverity("E");
			answer.setReturnCode(1);
			answer.setError(error);
			return answer;
		}
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
		String amount = BigDecimal.valueOf(request.getAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		PaymentDetails posted = new PaymentDetails();
		posted.setPaymentID(request.getPaymentId());
		posted.setAmountPaid(amount);
		posted.setSumActvAmt(amount);
		posted.setPaymentMethod(request.getPaymentMethod());
		posted.setSource(request.getPaymentSourceId());
		posted.setDatePaid(day.format((request.getPaymentDate() == null ? Calendar.getInstance() : request.getPaymentDate()).getTime()));
		posted.setPostDate(day.format(Calendar.getInstance().getTime()));
		posted.setBillDate(posted.getPostDate());
		posted.setBillSeqNumber("1");
		ArrayList<PaymentDetails> account = StandInRecords.get(POSTINGS, request.getBan());
		account = account == null ? new ArrayList<PaymentDetails>() : account;
		for (PaymentDetails original : account) {
			if (request.getOriginalPaymentId() != null && request.getOriginalPaymentId().equals(original.getPaymentID())) {
				original.setSumActvAmt(new BigDecimal(original.getSumActvAmt()).subtract(new BigDecimal(amount)).toPlainString());
				AdjustmentWSServiceSoapBindingStub.adjust(request.getBan(), posted.getPostDate(), "-" + amount, "1");
			}
		}
		account.add(posted);
		StandInRecords.put(POSTINGS, request.getBan(), account);
		return answer;
	}
}
