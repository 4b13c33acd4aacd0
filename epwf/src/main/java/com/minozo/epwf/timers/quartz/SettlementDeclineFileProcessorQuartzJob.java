/*
 * Quartz job that copies four settlement-decline settings from its job data into a map keyed by
 * SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS and runs a new SettlementDeclineFileProcessor with them.
 * It catches nothing, so any unchecked exception from processBatch leaves execute and reaches
 * Quartz.
 */
package com.minozo.epwf.timers.quartz;

import com.minozo.epwf.batch.settlement.SettlementDeclineFileProcessor;
import com.minozo.epwf.common.constants.EPWFBatchConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SettlementDeclineFileProcessorQuartzJob implements Job {
	
	private static Log log = LogFactory.getLog(SettlementDeclineFileProcessorQuartzJob.class);

	 /**
	 * Quartz method
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		//building the map of configured arguments
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		
        // Each value is looked up by the enum constant's name as text, so the job data keys must
        // match those names exactly, such as "Customer_Type_Cd"; a missing key yields null, which
        // is stored in the map as is.
        String customerTypeCd = dataMap.getString(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Customer_Type_Cd.toString());
        String regionCd 	  = dataMap.getString(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Region_Cd.toString());
        String paymentStatusCd = dataMap.getString(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Status_Cd.toString());
        String paymentSchedCd = dataMap.getString(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Schedule_Cd.toString());
        
        // The map is keyed by the enum constants themselves, not their names, so processBatch gets
        // the typed keys while the job data uses their string form.
        Map<EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, String> arguments = new HashMap<EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS, String>();
        arguments.put(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Customer_Type_Cd,customerTypeCd);
        arguments.put(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Region_Cd,regionCd);
        arguments.put(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Status_Cd,paymentStatusCd);
        arguments.put(EPWFBatchConstants.SETTLEMENT_DECLINE_BATCH_REQUEST_KEYS.Pmt_Schedule_Cd,paymentSchedCd);
        
        //calling the SS method
        SettlementDeclineFileProcessor settlementDeclineFileProcessor = new SettlementDeclineFileProcessor();
        settlementDeclineFileProcessor.processBatch(arguments);
        
    }
	
}
