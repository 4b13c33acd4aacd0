/*
 * Fetches the ENS adjustment history for one billing account number, either on its own thread
 * through start() or synchronously through invoke(). The ban set by the constructor or setter is
 * passed to a web service adaptor, and the adaptor's response is stored in a field for getRespData
 * to return. Failures are logged and swallowed, so callers see a null response rather than an
 * exception.
 */
package com.minozo.epwf.processor.paymentadjhistory;

import com.centurylink.ensadjhistory.ImmediateAdjHistoryResponse;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.workflow.activities.adaptors.ws.ENSAdjustmentHistoryWebServiceAdaptor;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSAdjustmentHistoryProcessor extends Thread {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ENSAdjustmentHistoryProcessor.class);
	/**
	 * Written on the worker thread without synchronization; read it through getRespData only after
	 * join() returns so the write is visible, and expect null if the adaptor call threw.
	 */
	ImmediateAdjHistoryResponse adjHistoryResponse = null;
	private String ban=null;
	
	public ENSAdjustmentHistoryProcessor(String ban) {
		this.ban = ban;
	}

	public void run() {
		this.invoke();
	}

	public void invoke() {

		logger.info(EPWFLogFormatter.formatStartMethod());
		long startTime = Calendar.getInstance().getTimeInMillis();
		try {
			ENSAdjustmentHistoryWebServiceAdaptor ensAdjustmentHistoryWebServiceAdaptor = new ENSAdjustmentHistoryWebServiceAdaptor(ban);
			ensAdjustmentHistoryWebServiceAdaptor.invoke();
			adjHistoryResponse = ensAdjustmentHistoryWebServiceAdaptor.getAdjHistoryResponse();
		} catch (Exception e) {
			logger.info("exception caught while invoking ENSAdjustmentHistoryWebServiceAdaptor ", e);
		}
		long endTime = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: [" + (endTime - startTime) + "] millisec");
	}

	/**
	 * @return the adjustment history response
	 */
	public ImmediateAdjHistoryResponse getRespData() {
		return adjHistoryResponse;
	}

	public String getEnsAdjHistoryBan() {
		return ban;
	}

	public void setEnsAdjHistoryBan(String ban) {
		this.ban = ban;
	}

}
