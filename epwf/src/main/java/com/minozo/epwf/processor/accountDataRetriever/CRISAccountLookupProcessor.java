/*
 * Retrieves account data for one billing account and returns it in an AccountDataRetrieverWrapper.
 * execute seeds a shared string-keyed map with the request values. processRequest then either
 * returns a cached result found by account id, or translates the id, runs a multi-inquiry call and
 * starts worker threads for cash, treatment, entity balance, AMWS/ENS, and either VCSR or SIA,
 * each over its own copy of the map. After bounded joins, results from finished workers are copied
 * back into the shared map, and ConsolidateXCashEnsResponses turns that map into the returned
 * wrapper. Exceptions from this flow are caught in execute and reported through a generic error
 * list rather than thrown.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AcctDataRetrievalActivityHelper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up account data for a billing account, using the cache when enabled and
 * otherwise calling the XCASH, AMWS/ENS and VCSR or SIA services in parallel.
 */
public class CRISAccountLookupProcessor 
{	
	
		
	private static Log logger = LogFactory.getLog(CRISAccountLookupProcessor.class);
	String processName = null;
	


	/**
	 * Parameters are stored under map keys whose names differ from the parameters:
	 * billingApplicationId goes under "BillingAccountId" and billingApplicationCd under
	 * "BillingApplicationId". The wrapper created here is the one returned when an exception
	 * occurs, so callers get a non-null wrapper carrying the error list and any fields set before
	 * the failure.
	 */
	public AccountDataRetrieverWrapper execute(String billingApplicationId,String billingApplicationCd,String inputChannelCd,String sourceApplicationCd)throws ControlledActivityException {
		Map<String,Object> adrConsolidatedMap = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = new AccountDataRetrieverWrapper();
		
		try{
			adrConsolidatedMap = new HashMap<String,Object>();
			

			setProcessVariableValuesToConsolidatedMap(adrConsolidatedMap,billingApplicationId,billingApplicationCd,inputChannelCd,sourceApplicationCd);
			
			acctDataRetrieveWrapper.setBillingAccntId( (String)adrConsolidatedMap.get("BillingAccountId") );
			// With a null code the enum lookup is skipped and the wrapper's application id stays
			// unset.
			if (adrConsolidatedMap.get("BillingApplicationId") != null)
				acctDataRetrieveWrapper.setBillingApplicationId(AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.BillingApplicationId.Enum.forString((String)adrConsolidatedMap.get("BillingApplicationId") ));
			// The request XML goes into the map under "AcctDataRetrievalSubSvcData" because the
			// map is the only input handed to the processors built in processRequest.
			adrConsolidatedMap.put("AcctDataRetrievalSubSvcData", acctDataRetrieveWrapper.getXml());
			// processRequest may return a different wrapper object (cached or consolidated), so
			// the reference is replaced rather than mutated.
			acctDataRetrieveWrapper = processRequest(adrConsolidatedMap,acctDataRetrieveWrapper);
			adrConsolidatedMap.get("CustomerAcctDataId");
		
	   }
		catch(Exception ex)
		{			  
			logger.error("Exception occured in execute method of AccountDataRetriever activity",ex);
			// Any failure, including a bad property value in processRequest, ends here with the
			// helper's generic error list instead of partial account data.
			acctDataRetrieveWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}
	    
		return acctDataRetrieveWrapper;
	}

	/**
	 *  Processes Account Data Retriever
	 * @param		adrConsolidatedMap Consolidated Map holding the request and response data
	 * @param		acctDataRetrieveWrapper wrapper built from the request
	 * @return      Wrapper with the retrieved account data or the error list
	 * @throws      Exception
	 */
	private AccountDataRetrieverWrapper processRequest(Map <String , Object> adrConsolidatedMap, 
			AccountDataRetrieverWrapper acctDataRetrieveWrapper)
			throws Exception {
		logger.info("ADR::processRequest-START");
		String btn = null;
		Map <String, Object> XCASHCashInqMap = new HashMap <String, Object>();
		Map <String, Object> XCASHTreatmentInqMap = new HashMap <String, Object>();
		Map <String, Object> XCASHEntityBalMap = new HashMap <String, Object>();
		Map <String, Object> AMWSENSMap = new HashMap <String, Object>();
		Map <String, Object> VCSRMap = new HashMap <String, Object>();
		Map <String, Object> SIAMap = new HashMap <String, Object>();
		Long custAcctDataId = null;

		// The timeout is in milliseconds because it is passed to Thread.join; it defaults to 15000
		// when the property is absent, and a non-numeric value throws NumberFormatException, which
		// execute turns into the error response.
		int THREAD_TIME_OUT = 0;
		// Cache lookup defaults on and VCSR defaults off, so SIA runs unless EnableVCSRCall is
		// "true"; Boolean.valueOf yields false for any other text, ignoring case.
		boolean isCacheEnabled = true;
		boolean isVCSRCallEnabled = false;

		if((MiscUtils.getApplicationProperty("ADRService","ServiceLevelTimeOut") != null))
			THREAD_TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService","ServiceLevelTimeOut"));
		else
			THREAD_TIME_OUT = 15000;

		if((MiscUtils.getApplicationProperty("ADRService","EnableVCSRCall") != null))
			isVCSRCallEnabled = Boolean.valueOf(MiscUtils.getApplicationProperty("ADRService","EnableVCSRCall"));

		btn = (String) adrConsolidatedMap.get("BillingAccountId");
		
		if((MiscUtils.getApplicationProperty("ADRService","EnableCache") != null))
			isCacheEnabled = Boolean.valueOf(MiscUtils.getApplicationProperty("ADRService","EnableCache"));
		logger.info("ADR::processRequest["+"isCacheEnabled="+isCacheEnabled+"]");
		// With the cache disabled custAcctDataId stays null and the cached branch below is
		// skipped.
		if(isCacheEnabled )			
			custAcctDataId = AcctDataRetrievalActivityHelper.getCustAcctDataIdByBTN(btn);

		logger.info("ADR::processRequest["+btn+"]");

		if(custAcctDataId!= null )
		{		
			adrConsolidatedMap.put("CustomerAcctDataId", custAcctDataId);
			ConsolidateXCashEnsResponses consolidateResponse = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
			AccountDataRetrieverWrapper cachedWrapper = consolidateResponse.buildAcctDataRetrieveWrapper(custAcctDataId);
			// A null cached wrapper falls through to the live service calls, so a cache id without
			// usable data does not end the request.
			if (cachedWrapper != null)
			{
				logger.info("ADR::processRequest["+btn+"] END custAcctDataId:"+custAcctDataId);
				return cachedWrapper;
			}
		}

		String translatedBTN = AcctDataRetrievalActivityHelper
				.getTranslatedBTNForXCASH(
						(String) adrConsolidatedMap.get("BillingApplicationId"),
						(String) adrConsolidatedMap.get("BillingAccountId"));
		// A null translation stops the request with error 90005 before any service is called.
		if(translatedBTN != null)
		{
			adrConsolidatedMap.put("TranslatedBillingAcctIdForXcash", translatedBTN);
			logger.info("ADR::processRequest["+btn+"] call XCASHMultiInqProcessor");

			// invoke runs on this thread before any worker starts; its outcome is read from
			// "isMultiInqCallSucceed", which was seeded false so the unboxing below has a value
			// even if the processor never sets it.
			XCASHMultiInqProcessor multiInqAdapter = new XCASHMultiInqProcessor(adrConsolidatedMap);
			multiInqAdapter.invoke();
			if(!((Boolean)adrConsolidatedMap.get("isMultiInqCallSucceed")))
			{
				// On multi-inquiry failure the map is consolidated as it stands and no worker
				// threads are started.
				ConsolidateXCashEnsResponses consolidateResponse = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
				acctDataRetrieveWrapper = consolidateResponse.process();
				return acctDataRetrieveWrapper;
			}
			// each worker thread gets its own copy of the consolidated data
			XCASHCashInqMap.putAll(adrConsolidatedMap);
			XCASHTreatmentInqMap.putAll(adrConsolidatedMap);
			XCASHEntityBalMap.putAll(adrConsolidatedMap);
			AMWSENSMap.putAll(adrConsolidatedMap);
			if(isVCSRCallEnabled)
				VCSRMap.putAll(adrConsolidatedMap);
			else
				SIAMap.putAll(adrConsolidatedMap);


			XCASHCashInqProcessor cashInqThread = new XCASHCashInqProcessor(XCASHCashInqMap);
			XCASHTreatmentInqProcessor treatmentInqThread = new XCASHTreatmentInqProcessor(XCASHTreatmentInqMap);
			XCASHEntityBalInqProcessor entityInqThread = new XCASHEntityBalInqProcessor(XCASHEntityBalMap);
			AMWSAndENSProcessor amwsAndENSThread = new AMWSAndENSProcessor(AMWSENSMap);
			VCSRProcessor vcsrThread = null;
			SIAProcessor siaThread = null;

			// Exactly one of VCSR or SIA is started below, chosen by the same flag used when
			// filling VCSRMap or SIAMap.
			amwsAndENSThread.start();
			logger.info("ADR::processRequest["+btn+"] call AMWSAndENSProcessor"+"["+amwsAndENSThread.getName()+"]");
			entityInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHEntityBalInqProcessor"+"["+entityInqThread.getName()+"]");
			treatmentInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHTreatmentInqProcessor"+"["+treatmentInqThread.getName()+"]");
			cashInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHCashInqProcessor"+"["+cashInqThread.getName()+"]");

			if(isVCSRCallEnabled)
			{
				vcsrThread = new VCSRProcessor(VCSRMap);
				vcsrThread.start();
				logger.info("ADR::processRequest["+btn+"] call VCSRProcessor"+"["+vcsrThread.getName()+"]");
			}
			else
			{
				siaThread = new SIAProcessor(SIAMap);
				siaThread.start();
				logger.info("ADR::processRequest["+btn+"] call SIAProcessor"+"["+siaThread.getName()+"]");

			}

			// Each join waits up to the full timeout from when it is called, so if every worker
			// hangs the total wait is five timeouts, e.g. 5 × 15000 = 75000 ms with the default.
			amwsAndENSThread.join(THREAD_TIME_OUT);
			cashInqThread.join(THREAD_TIME_OUT);
			treatmentInqThread.join(THREAD_TIME_OUT);
			entityInqThread.join(THREAD_TIME_OUT);
			if(isVCSRCallEnabled)
				vcsrThread.join(THREAD_TIME_OUT);
			else
				siaThread.join(THREAD_TIME_OUT);

			// threads still running after the timeout are interrupted and their results skipped
			if(cashInqThread.isAlive())
			{
				// interrupt only requests a stop and does not wait; the thread may keep writing to
				// its own copy, which is never read again, and the missing keys leave
				// consolidation without data for that call.
				cashInqThread.interrupt();
				logger.error("ADR::processRequest["+btn+"]"+ " XCASH cash Time out error");	
			}
			else
			{
				adrConsolidatedMap.put("XcashCashInqRequestData",XCASHCashInqMap.get("XcashCashInqRequestData"));
				adrConsolidatedMap.put("XcashCashInqResponseData",XCASHCashInqMap.get("XcashCashInqResponseData"));
			}

			if(treatmentInqThread.isAlive())
			{
				treatmentInqThread.interrupt();
				logger.error("ADR::processRequest["+btn+"]"+ " XCASH Treatment Inquiry Call Time out error");				
			}
			else
			{
				adrConsolidatedMap.put("XcashTreatmentDataInqRequestData",XCASHTreatmentInqMap.get("XcashTreatmentDataInqRequestData"));
				adrConsolidatedMap.put("XcashTreatmentDataInqResponseData",XCASHTreatmentInqMap.get("XcashTreatmentDataInqResponseData"));
			}

			if(entityInqThread.isAlive())
			{
				entityInqThread.interrupt();
				logger.error("ADR::processRequest["+btn+"]"+ " XCASH EntityInquiry Time out error");				
			}
			else{
				adrConsolidatedMap.put("XcashEntityBalInqRequestData", XCASHEntityBalMap.get("XcashEntityBalInqRequestData"));
				adrConsolidatedMap.put("XcashEntityBalInqResponseData", XCASHEntityBalMap.get("XcashEntityBalInqResponseData"));
			}
			if(amwsAndENSThread.isAlive())
			{
				amwsAndENSThread.interrupt();
				logger.error("ADR::processRequest["+btn+"]"+ " AMWS and  Time out error");				
			}
			else
			{
				// These values overwrite the seeded defaults, such as the empty "OBAN" and false
				// "ComboAcctIndicator", and can become null if the finished worker never set them.
				adrConsolidatedMap.put("OBAN", AMWSENSMap.get("OBAN"));
				adrConsolidatedMap.put("ComboAcctIndicator", AMWSENSMap.get("ComboAcctIndicator"));
				adrConsolidatedMap.put("InvariantId", AMWSENSMap.get("InvariantId"));
				adrConsolidatedMap.put("Email", AMWSENSMap.get("Email"));
				adrConsolidatedMap.put("AcctMgmntRequestData", AMWSENSMap.get("AcctMgmntRequestData"));
				adrConsolidatedMap.put("AcctMgmntResponseData", AMWSENSMap.get("AcctMgmntResponseData"));
				adrConsolidatedMap.put("ENSEntityBalInqResponseData", AMWSENSMap.get("ENSEntityBalInqResponseData"));
				adrConsolidatedMap.put("isENSCallSuccess", AMWSENSMap.get("isENSCallSuccess"));
				// "ENSBillDate" is copied only when present, so an absent date does not turn into
				// a null entry.
				if(AMWSENSMap.containsKey("ENSBillDate"))
					adrConsolidatedMap.put("ENSBillDate", AMWSENSMap.get("ENSBillDate"));
			}
			// This is copied only when the AMWS/ENS thread finished, so it may be absent after a
			// timeout.
			if(!amwsAndENSThread.isAlive())
				adrConsolidatedMap.put("IsAMWSCallRequired", AMWSENSMap.get("IsAMWSCallRequired"));					

			if(isVCSRCallEnabled)
			{
				if(vcsrThread.isAlive())
				{
					vcsrThread.interrupt();
					logger.error("ADR::processRequest["+btn+"]"+ " VCSR Time out error");				
				}
				else
				{
					// The VCSR status is stored under the same "CustomerAccountStatus" key that
					// SIA uses, so consolidation reads one key whichever service ran.
					adrConsolidatedMap.put("CustomerAccountStatus", VCSRMap.get("VCSRAccountStatus"));				
					adrConsolidatedMap.put("VCSRRequest", VCSRMap.get("VCSRRequest"));
					adrConsolidatedMap.put("VCSRResponse", VCSRMap.get("VCSRResponse"));
				}
			}else
			{
				if(siaThread.isAlive())
				{
					siaThread.interrupt();
					logger.error("ADR::processRequest["+btn+"]"+ " SIA Time out error");				
				}
				else{
					adrConsolidatedMap.put("CustomerAccountStatus", SIAMap.get("CustomerAccountStatus"));				
					adrConsolidatedMap.put("PrimaryClassOfService", SIAMap.get("PrimaryClassOfService"));
					adrConsolidatedMap.put("SIARequest", SIAMap.get("SIARequest"));
					adrConsolidatedMap.put("SIAResponse", SIAMap.get("SIAResponse"));
					adrConsolidatedMap.put("isSIACallSucceed", SIAMap.get("isSIACallSucceed"));
				}
			}
			// Consolidation runs over the merged map, so keys from timed-out workers are missing
			// or still hold their seeded defaults.
			ConsolidateXCashEnsResponses consolidateResponse = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
			acctDataRetrieveWrapper = consolidateResponse.process();
			// After an AMWS/ENS timeout the seeded empty string is still here, so the wrapper gets
			// an empty OBAN; a null copied back from a finished worker skips the setter.
			if((String) adrConsolidatedMap.get("OBAN") != null)
				acctDataRetrieveWrapper.setOBAN((String) adrConsolidatedMap.get("OBAN"));
			logger.info("ADR::processRequest["+btn+"] END");
			return acctDataRetrieveWrapper;
		}
		else
		{
			// Error 90005 is returned in the request's own wrapper, with no service data.
			ErrorList[] errorList = this.buildErrorListForInvalidBTN();
			acctDataRetrieveWrapper.setErrorListArray(errorList);
			logger.info("ADR::processRequest["+btn+"] END invalid translatedBTN");
			return acctDataRetrieveWrapper;
		}
		
			}


	/**
	 *  Sets process Variable values into Consolidated Map
	 * @param		adrConsolidatedMap Consolidated Map to fill
	 * @param		billingApplicationId billing account id
	 * @param		billingApplicationCd billing application code
	 * @param		inputChannelCd input channel code
	 * @param		sourceApplicationCd message source system
	 */
	private void setProcessVariableValuesToConsolidatedMap(Map <String , Object> adrConsolidatedMap,
			String billingApplicationId,String billingApplicationCd,String inputChannelCd,String sourceApplicationCd)
	{
		// The account id and application code are read back by processRequest from these keys, not
		// from the parameters.
		adrConsolidatedMap.put("BillingAccountId", billingApplicationId);
		adrConsolidatedMap.put("BillingApplicationId", billingApplicationCd);


	
			adrConsolidatedMap.put("MsgSrcSystem", sourceApplicationCd);
		// Defaults are seeded so later reads find a value even when the service that would set
		// them times out or never runs.
		adrConsolidatedMap.put("ComboAcctIndicator", false);

		adrConsolidatedMap.put("AccountLookUpId", ""); 
		adrConsolidatedMap.put("OBAN", "");
		adrConsolidatedMap.put("ServiceOrderNumber", "");
		adrConsolidatedMap.put("isMultiInqCallSucceed", false);

			adrConsolidatedMap.put("InputChannelCode", inputChannelCd);

			// The account id is reused as "MasterRequestId".
			adrConsolidatedMap.put("MasterRequestId", billingApplicationId);

	}


	/**
	 * Builds a one-element array holding the helper's error for code "90005" with text "Invalid
	 * BAN"; toArray with a zero-length array returns a correctly typed ErrorList[].
	 */
	private ErrorList[] buildErrorListForInvalidBTN()
	{
		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el = null;
		el = AcctDataRetrievalActivityHelper.buildErrorList("90005", "Invalid BAN");
		elArrayList.add(el);
		return elArrayList.toArray(new ErrorList[0]);

	}
	
}
