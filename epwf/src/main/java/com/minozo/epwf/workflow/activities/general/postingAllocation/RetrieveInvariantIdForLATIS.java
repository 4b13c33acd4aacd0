/*
 * Finds the vendor customer ID and OBAN for a billing account and stores them in the customer
 * account data document, together with a flag saying whether the lookup should be retried. It
 * first takes a vendor customer ID from earlier payments through PaymentDao. For CRIS-family
 * applications, or when no earlier ID exists, it calls the account management service through
 * AcctDataRetrieverAMWSProcessor and takes the invariant ID and OBAN from its response.
 * isComboBilledPerAllcs loads the payment's allocations to decide whether a missing OBAN calls for
 * a retry. The document is created empty when the process variable holds none, and is written back
 * whenever no exception is thrown.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.processor.accountDataRetriever.AcctDataRetrieverAMWSProcessor;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrieveInvariantIdForLATIS extends ControlledActivityImpl {

	
	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(ProcessAdrResponseActivity.class);

	@Override
	public void execute() throws ControlledActivityException{
		DocumentReference docRef = null;
		String amwsResponse = null;
		String billingAcctId = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		 // Starts true so that a null or empty service response leaves a retry requested; every
		 // other path sets it explicitly.
		 boolean retryRequired=true; 
		
		docRef = (DocumentReference)getParameterValue("PostingAllocationProcess_CustomerAccountData");
		if(docRef != null) {
			AccountDataRetrieverSubServiceDataDocument doc = 
					(AccountDataRetrieverSubServiceDataDocument)super.getDocument(docRef);
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper(doc);
		}else {
			// An empty wrapper lets the IDs still be recorded when the process has no account data
			// document yet.
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper();	
		}
		
		String vendorCustomerId = null;
		String oban = null;
		PaymentDao paymentDao = null;
		try {
			billingAcctId = (String)super.getParameterValue("PostingAllocationProcess_BTN_CC");
			String billingAppCd = (String)super
					.getParameterValue("PostingAllocationProcess_BillingApplicationId");
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			List<String> vendorCustomerIdList = paymentDao.getVendCustIdAndEmailIdFromPrevPayments(billingAcctId);
			
			// Only the first ID returned is used; a null or empty list leaves vendorCustomerId
			// null, which forces the service call below.
			if (vendorCustomerIdList != null && vendorCustomerIdList.size() > 0) {
				vendorCustomerId = vendorCustomerIdList.get(0);
			}
			
			// Here the application codes are compared ignoring case, so "cris-e" also takes the
			// service call.
			if("CRIS".equalsIgnoreCase(billingAppCd)
				|| "CRIS-E".equalsIgnoreCase(billingAppCd)
				|| "CRIS-W".equalsIgnoreCase(billingAppCd)
				|| "CRIS-C".equalsIgnoreCase(billingAppCd)
				|| MiscUtils.isStringNullOrEmpty(vendorCustomerId)) {
				
				AcctDataRetrieverAMWSProcessor amwsProcessor = 
					new AcctDataRetrieverAMWSProcessor();
				Map<String, String> amwsMap = new HashMap<String, String>(); 
				amwsMap.put("BillingApplicationId",
						(String)super.getParameterValue("PostingAllocationProcess_BillingApplicationId"));	
				amwsMap.put("BillingAccountId", billingAcctId);
				amwsMap.put("ServiceOrderNumber",
						(String)super.getParameterValue("PostingAllocationProcess_ServiceOrderNo"));
				amwsMap.put("CustomerType", 
						(String)super.getParameterValue("PostingAllocationProcess_CustomerType"));
				amwsMap.put("MsgSrcSystem", 
						(String)super.getParameterValue("PostingAllocationProcess_MsgSrcSystem"));				
				String paymentIdFromReq = 
						(String)super.getParameterValue("PostingAllocationProcess_PaymentId");
	
				// The map keys are the field names the processor reads; the payment ID stays out
				// of the map and is used only for the retry check.
				amwsResponse = amwsProcessor.process(amwsMap);
				
				if(!MiscUtils.isStringNullOrEmpty(amwsResponse)) {
		    		AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = 
		    				new AccountManagementInvariantIdResponseWrapper(amwsResponse);
		    		// The service's invariant ID replaces any ID found in earlier payments, even
		    		// when the response carries none.
		    		vendorCustomerId = amwsResponseWrapper.getPaymentInvariantID();	
		    		oban = amwsResponseWrapper.getOBAN();
		    		// A retry is requested only when the OBAN is missing, a payment ID is known
		    		// and the payment spreads over more than one allocation; a missing OBAN on a
		    		// single-allocation payment ends the lookup.
		    		if((MiscUtils.isStringNullOrEmpty(oban)== true)&&(!MiscUtils.isStringNullOrEmpty(paymentIdFromReq))&&(isComboBilledPerAllcs(paymentIdFromReq))){		    			
		    			retryRequired=true;
		    		}
		    		else{
		    			retryRequired=false;
		    		}		    		
		    			    		
				}
			}
			else {
				// A non-CRIS application with an earlier vendor customer ID skips the service
				// call, so the OBAN stays null and no retry is requested.
				retryRequired=false;
			}
		}catch(ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
    		AlarmLogger.sendMessage(9000);
	    	throw new ControlledActivityException(-1, 
	        		"Exception caught in RetrieveInvariantIdForLATIS.execute(). ", e);
		}catch(EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
    		AlarmLogger.sendMessage(9001);
	    	throw new ControlledActivityException(-1, 
	        		"Exception caught in RetrieveInvariantIdForLATIS.execute(). ", e);
		}catch(Exception e) {
			logger.fatal(e.getMessage(), e);
    		AlarmLogger.sendMessage(9000);
	    	throw new ControlledActivityException(-1, 
	        		"Exception caught in RetrieveInvariantIdForLATIS.execute(). ", e);
		}
		// These writes run only when no exception was thrown; null IDs are handed to the wrapper
		// unchanged.
		super.setParameterValue("PostingAllocationProcess_RetryRequired", retryRequired);
		logger.info("vendorCustomerId::" + vendorCustomerId);
		acctDataRetrieveWrapper.setVendorCustomerId(vendorCustomerId);
		logger.info("oban::" + oban);
		acctDataRetrieveWrapper.setOBAN(oban);
		super.setParameterValueAsDocument("PostingAllocationProcess_CustomerAccountData", 
				"org.apache.xmlbeans.XmlObject", 
				acctDataRetrieveWrapper.getXmlBean());
	}
	
	
	/**
	 * Returns true when the payment has more than one allocation record after the UNLISTED
	 * handling, which moves the UNLISTED amount onto a CRIS record. For example,
	 * [CRIS 40.0, UNLISTED 10.0] gives [CRIS 50.0], so false; [LATIS 40.0, UNLISTED 10.0] gives
	 * [LATIS 40.0, CRIS 10.0], so true.
	 */
	private boolean isComboBilledPerAllcs(String paymentIdFromReq) throws ControlledActivityException {
		boolean comboInd = false;
		boolean defaultAppRecFnd = false;
		Double unlistedAmt = null;
		String unlistedVar = "UNLISTED";
		
		try{
			PaymentDao paymentDao = 
					(PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// The merge below matches PostingAllocOneTimeCustomerReq, so the count equals the
			// number of allocations that activity copies into the document.
			List<PostingAllocation> postingAllocations = paymentDao.getCustReqEntAllocations(paymentIdFromReq);
			
			// Add amounts for UNLISTED record to other default app record
			for (PostingAllocation pa : postingAllocations) {
				if (unlistedVar.equals(pa.getBillingAppCd())) {
					unlistedAmt = pa.getTotalAmt();
					break;
				}
			}
			
			if (unlistedAmt != null) {
				for (PostingAllocation pa : postingAllocations) {
					if ("CRIS".equals(pa.getBillingAppCd())
							|| "CRIS-E".equals(pa.getBillingAppCd())
							|| "CRIS-W".equals(pa.getBillingAppCd())
							|| "CRIS-C".equals(pa.getBillingAppCd())) {
						
						// The summed amounts are not used for the result.
						pa.setTotalAmt(pa.getTotalAmt() + unlistedAmt); 

						defaultAppRecFnd = true;
						break;
					}
				}
				
				if (!defaultAppRecFnd) {
					PostingAllocation newDefPA = new PostingAllocation();
					newDefPA.setBillingAppCd("CRIS");
					newDefPA.setTotalAmt(unlistedAmt);
					postingAllocations.add(newDefPA);
				}
				// Removing every UNLISTED record leaves only the billing application records that
				// would be posted.
				postingAllocations.removeIf(pa -> unlistedVar.equals(pa.getBillingAppCd()));
			}
			
			// Without an UNLISTED record the raw count decides, e.g. [LATIS 40.0, CRIS 10.0] gives
			// true and [LATIS 40.0] gives false; an empty list gives false.
			if(postingAllocations != null && postingAllocations.size() > 1) {
	    		comboInd = true;
	    	}
			return comboInd;
			
		}catch(ServiceLocatorException e) {
        	logger.error("Service Locator Exception" + e);
        	// Alarm codes follow execute: 9000 for service lookup failures and 9001 for DAO
        	// failures.
        	AlarmLogger.sendMessage(9000);
            throw new ControlledActivityException(-1, 
            		"Exception caught in RetrieveInvariantIdForLATIS.execute().isComboBilledPerAllcs() ", e);
        }catch(EPWFDAOException e) {
        	logger.error("Error occured while persisting/Updating/Retrieving records to/from database" + e);
        	AlarmLogger.sendMessage(9001);
            throw new ControlledActivityException(-1, 
            		"Exception caught in RetrieveInvariantIdForLATIS.execute().isComboBilledPerAllcs() ", e);
        }
	}

}
