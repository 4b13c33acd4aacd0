/*
 * Classifies the staged vendor transaction identified by the master request id for the NACHA
 * compliance process. Only the first record returned for that id is examined. Vendor transaction
 * types B and R map to NSF and N maps to NOC, and the label is written both to the
 * NachaComplianceProcess_RecordType variable and as the return code. Any other type, or an empty
 * list, sets neither value.
 */
package com.minozo.epwf.workflow.activities.evaluators;

import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.model.StageVendorTransaction;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledEvaluationActivityImpl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Determines whether a staged vendor transaction is an NSF or a NOC record.
 */
public class TypeOfRecord extends ControlledEvaluationActivityImpl{
	
	private static final long 	serialVersionUID = 1L;
	private static Log 			logger = LogFactory.getLog(TypeOfRecord.class);
	
	public void evaluate() throws ControlledActivityException {
		logger.info("TypeOfRecordEvaluator - (+)");
		StageVendorTransactionDAO stageVendorTransactionDAO = null;		
		List<StageVendorTransaction> stageVendorTransList = null;
		String transType = null;
		
		try{			
			Long stageVendorTransId = Long.valueOf(super.getMasterRequestId());
			stageVendorTransactionDAO = (StageVendorTransactionDAO) ServiceLocator.getInstance().
			getEJB("com.minozo.epwf.services.dao.StageVendorTransactionDAO");
			stageVendorTransList = stageVendorTransactionDAO.getStageVendorTransRecByStageVendorTransId(stageVendorTransId);
			logger.info("Stage Vendor Trans list size"+stageVendorTransList.size());
			// When the lookup finds more than one record, the rest are ignored and get(0) alone
			// decides the record type.
			if(stageVendorTransList != null && stageVendorTransList.size() >0){
				transType = stageVendorTransList.get(0).getTransactionTypCd();								
				// equals is called on the constant's string, so a null type code simply fails
				// every comparison and falls through without setting a value.
				if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.B.toString().equals(transType)
						|| EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.R.toString().equals(transType)	){
					
					super.setParameterValue("NachaComplianceProcess_RecordType", "NSF");
					super.setReturnCode("NSF");
					
				} else if(EPWFVendorConstants.VENDOR_TRANSACTION_TYPE.N.toString().equals(transType)){
					
					super.setParameterValue("NachaComplianceProcess_RecordType", "NOC");
					super.setReturnCode("NOC");					
				}				
			}			
		} catch (Exception e) {
			logger.error("Exception occured in TypeOfRecordEvaluator");
			throw new ControlledActivityException("Caught exception in TypeOfRecordEvaluator", e);
		}		
		logger.info("TypeOfRecordEvaluator - (-)");
	}
	
}
