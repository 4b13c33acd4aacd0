package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.listeners.file.ETalkVoiceRecordingFileListener;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;
import com.minozo.mbeng.MbengException;
import com.minozo.mbeng.MbengTableArray;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoiceRecordingFileProcessController extends ControlledActivityImpl
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Logs under the ETalkVoiceRecordingFileListener category, so this activity's messages appear
   * with that listener's output.
   */
  private static Log log = LogFactory.getLog(ETalkVoiceRecordingFileListener.class);

  
	/**
	 * Turns one batch's pending consent recordings into a control table for the sub process and
	 * marks them Processed. The batch is marked Processed once no pending records remain. Any
	 * failure is rethrown with code -1.
	 */
	public void execute() throws  ControlledActivityException
	{
		String batchId = null;
		List<PaymentConsentRecording> paymentConsentRecordList = null;
		Long batchSize = null;
		MbengTableArray table = null ;
		BatchTransactionDao batchTransactionDao = null;
	  

		try
		{
		  batchId = this.getMasterRequestId();
			
	  	// Retrieve the batchsize from the application properties.
	  	try
	  	{
	  		// If the property is missing or not a number, batchSize stays null and the read below
	  		// goes ahead with that null limit.
	  		batchSize = Long.parseLong( MiscUtils.getApplicationProperty("EtalkServerConnection","BatchSize") );
	  		log.info("Voice Recording Batch Size: "+ batchSize );
	  		
	  	} 
	  	catch (Exception e)
	  	{
	  	  log.warn("Exception caught while reading the Batch size property", e);
	  	}
	  	
		  // Read the unprocessed records from paymentConsentRecordings table 
		  // for each BatchTransaction id in pool queue. Read based on batch size.
      PaymentConsentRecordingDao paymentConcentRecordingDao = (PaymentConsentRecordingDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentConsentRecordingDao");
			// The records read here are set to Processed further down whether or not a table was
			// built, and before the batch check.
			paymentConsentRecordList = paymentConcentRecordingDao.getPaymentConcentRecordingListByStatusandBatch((EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending).name(),Long.parseLong(batchId),batchSize);
			
			
			// Get the corresponding batch transaction.
			batchTransactionDao = (BatchTransactionDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.BatchTransactionDao");
			// Looked up before the loop because every row copies this batch's source application
			// code.
			BatchTransaction batchTransaction = batchTransactionDao.findById(Long.parseLong(batchId));
	
			//Create a mbeng table with total records count to be pulled.
			if(paymentConsentRecordList != null && paymentConsentRecordList.size() > 0 )
			{
			  	log.info("Payment consent records retrieved for processing: "+paymentConsentRecordList.size() );
			  	String[] header = { "VoiceRecordingFileTransferProcess_PaymentConsentRecordingId", 
						"VoiceRecordingFileTransferProcess_Source","retcode" };
				table = new MbengTableArray(header);

		    //for each record add a row in the mbeng table created above.
				for(PaymentConsentRecording paymentConsentRecording: paymentConsentRecordList)
				{
					
						// Columns follow the header order: recording id, the batch's source
						// application code, and an empty retcode.
						String[] oneRow = {	paymentConsentRecording.getPaymentConsentRecordingId() + "", 
								batchTransaction.getSourceApplicationCd(), ""};
						
						
						table.addRow(oneRow);
						
						log.info("Adding row with PaymentConsentRecordingId : "+ paymentConsentRecording.getPaymentConsentRecordingId() );
					  
				}// end of for loop
				
				
			  // Construct the the table array to sub process input. 
			 
				log.info("MbengarrayCreated ...and the size is "+table.size() );
				
				Object doc = table;
			  
				// Set the return code to CONTINUE.
				this.setParameterValueAsDocument("VoiceRecordingFileProcess_ControlTable", MbengTableArray.class.getName(), doc);
				super.setReturnCode("CONTINUE");
			}// end of if
			else
			{
				//return Skip when no records to process
				super.setReturnCode("Skip");
			}
			
			//update the status of records which are retrieved to Processed
			paymentConcentRecordingDao.updatePaymentConsentStatus(paymentConsentRecordList,EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.toString(), "EPWF_APP");
			
			
			//For each batch id check if the unprocessed records count in paymentConsentRecordings is zero. If so update with processed.
			paymentConsentRecordList = paymentConcentRecordingDao.getPaymentConcentRecordingListByStatusandBatch((EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending).name(),Long.parseLong(batchId),null);
			// Re-reads with no size limit. The batch is marked Processed only when no pending
			// records are left, so a batch larger than one batch size stays unmarked after this
			// run.
			if(paymentConsentRecordList == null || (paymentConsentRecordList != null && paymentConsentRecordList.size() == 0))
			{
			  	//Mark the batch as processed.
			  	batchTransactionDao.updateBatchTransactionStatus(Long.parseLong(batchId), EPWFReferenceDataConstants.BATCH_STATUS_CD.Processed.toString(), "EPWF_APP", null, batchTransaction.getReceiptDeliveryDttm());
			} 
			
			
		}// end of try
		catch (MbengException e)
		{
			String msg = e.getMessage();
			log.error("Exception arises due to  Mbeng table in VoiceRecordingFileProcessController",e);
			throw new ControlledActivityException (-1,msg, e);
		}
		catch (Exception e)
		{
			String msg = e.getMessage();
			log.error("Exception in VoiceRecordingFileProcessController",e);
		  throw new ControlledActivityException (-1,msg, e);
		}
	}

}
