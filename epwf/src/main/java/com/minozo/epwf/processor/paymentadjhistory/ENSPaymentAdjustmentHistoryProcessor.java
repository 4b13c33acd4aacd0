/*
 * Runs invoke on its own thread or directly; invoke only logs start and end markers with the
 * milliseconds between two consecutive clock reads, so the reported time is near zero. respXml is
 * not touched by invoke and holds only what a caller passes to setRespXml.
 */
package com.minozo.epwf.processor.paymentadjhistory;

import com.minozo.epwf.common.EPWFLogFormatter;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ENSPaymentAdjustmentHistoryProcessor extends Thread{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ENSPaymentAdjustmentHistoryProcessor.class);
	
	private String respXml = null;

	public void run() {
		this.invoke();
	}
	
	
	public void invoke(){
		logger.info(EPWFLogFormatter.formatStartMethod());
    	long startTime = Calendar.getInstance().getTimeInMillis();
		long endTime = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod() + "- Execution Time: ["+ (endTime-startTime) + "] millisec");
	}
	
	public String getRespXml() {
		return respXml;
	}

	public void setRespXml(String respXml) {
		this.respXml = respXml;
	}
	
	

}
