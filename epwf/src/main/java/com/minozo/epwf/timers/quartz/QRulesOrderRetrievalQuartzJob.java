/*
 * Copies the threshold limit and order numbers quantity from the job data, as unparsed strings,
 * into an argument map and runs a new QRules service order retrieval batch processor with it. No
 * exception is caught here, so a failure in the processor propagates out of execute to Quartz.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.common.constants.EPWFBatchConstants;
import com.minozo.epwf.processor.qrules.QRulesServiceOrderRetrievalBatchProcessor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz Job that runs the QRules service order retrieval batch
 * with the threshold limit and order numbers quantity from the job data.
 *
 */
public class QRulesOrderRetrievalQuartzJob implements Job {

	private static Log logger = LogFactory.getLog(QRulesOrderRetrievalQuartzJob.class);

	public QRulesOrderRetrievalQuartzJob() {
		// Quartz's default job factory builds a new job instance for each firing, so this line,
		// with its timestamp, is logged on every run.
		logger.info(new StringBuilder("QRulesOrderRetrievalQuartzJob is now running!!").
				append(new Date()).toString());
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("(+)QRulesOrderRetrievalQuartzJob");
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		// A missing key yields null, and that null is stored in the map as is; neither value is
		// checked or parsed here.
		String thresholdLimit = dataMap.getString(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Threshold_Limit.toString());
		String orderNumQty = dataMap.getString(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Order_Numbers_Quantity.toString());

		//Put the arguments into the MAP.
		Map<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS, String> arguments = new HashMap<EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS, String>();
		arguments.put(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Threshold_Limit, thresholdLimit);
		arguments.put(EPWFBatchConstants.QRULES_SERVICE_ORDER_RETRIEVAL_KEYS.Order_Numbers_Quantity, orderNumQty);

		//Call the batch processor !!
		QRulesServiceOrderRetrievalBatchProcessor processor = new QRulesServiceOrderRetrievalBatchProcessor();
		processor.processBatch(arguments);
		logger.info("(-)QRulesOrderRetrievalQuartzJob");
	}

}
