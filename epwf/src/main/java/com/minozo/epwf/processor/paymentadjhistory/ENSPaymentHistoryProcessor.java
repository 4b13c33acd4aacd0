/*
 * Fetches the ENS payment history for one billing account number, on its own thread through
 * start() or synchronously through invoke(). The ban is handed to a payment history web service
 * adaptor, and the adaptor's response is kept for getRespData. Any exception from building or
 * invoking the adaptor is logged at info level and swallowed, leaving the response null.
 */
package com.minozo.epwf.processor.paymentadjhistory;

import com.centurytel.www.PaymentWS.PaymentHistoryResponse;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.workflow.activities.adaptors.ws.ENSPaymentHistoryWebServiceAdaptor;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSPaymentHistoryProcessor extends Thread {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ENSPaymentHistoryProcessor.class);
	/**
	 * Set by the worker thread with no synchronization, so read it after join() returns; it stays
	 * null if the adaptor call threw.
	 */
	PaymentHistoryResponse paymentHistoryResponse = null;
	private String ban=null;

	public ENSPaymentHistoryProcessor(String ban) {
		this.ban = ban;
	}

	public void run() {
		this.invoke();
	}

	public void invoke() {
		logger.info(EPWFLogFormatter.formatStartMethod());
		long startTime = Calendar.getInstance().getTimeInMillis();
		try {
			ENSPaymentHistoryWebServiceAdaptor ensPaymentHistoryWebServiceAdaptor = new ENSPaymentHistoryWebServiceAdaptor(ban);
			ensPaymentHistoryWebServiceAdaptor.invoke();
			paymentHistoryResponse = ensPaymentHistoryWebServiceAdaptor.getPaymentHistoryResponse();
		} catch (Exception e) {
			logger.info("exception caught while invoking ENSAdjustmentHistoryWebServiceAdaptor ", e);
		}
		long endTime = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: [" + (endTime - startTime) + "] millisec");
	}

	/**
	 * @return the payment history response
	 */
	public PaymentHistoryResponse getRespData() {
		return paymentHistoryResponse;
	}

	public String getEnsPayHistoryBan() {
		return ban;
	}

	public void setEnsPayHistoryBan(String ban) {
		this.ban = ban;
	}

}
