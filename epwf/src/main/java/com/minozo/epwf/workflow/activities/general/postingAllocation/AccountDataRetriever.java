/*
 * Gathers account data for one billing account number and returns it as an account-data wrapper.
 * Inputs are collected into one shared map, and a cached customer-account-data id for the number
 * is used when one exists. Otherwise a multi-inquiry call runs first. Then up to five lookups run
 * in parallel, each on its own copy of the map, and only the results of lookups that finish within
 * the timeout are copied back before the map is consolidated into the wrapper. Any exception turns
 * the result into an error list instead of propagating.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.processor.accountDataRetriever.AMWSAndENSProcessor;
import com.minozo.epwf.processor.accountDataRetriever.ConsolidateXCashEnsResponses;
import com.minozo.epwf.processor.accountDataRetriever.SIAProcessor;
import com.minozo.epwf.processor.accountDataRetriever.VCSRProcessor;
import com.minozo.epwf.processor.accountDataRetriever.XCASHCashInqProcessor;
import com.minozo.epwf.processor.accountDataRetriever.XCASHEntityBalInqProcessor;
import com.minozo.epwf.processor.accountDataRetriever.XCASHMultiInqProcessor;
import com.minozo.epwf.processor.accountDataRetriever.XCASHTreatmentInqProcessor;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.BillingApplicationId;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow activity with two entry points: the no-argument execute reads its inputs from process
 * variables and stores the result in one, while the overload takes a prepared map and returns the
 * wrapper to its caller.
 */
public class AccountDataRetriever extends ControlledActivityImpl {
	private static Log logger = LogFactory.getLog(AccountDataRetriever.class);
	/**
	 * Prefix for process-variable names, always ending in an underscore: the no-argument execute
	 * builds it from the ProcessName parameter, and the overload stores the caller's value
	 * unchanged.
	 */
	String processName = null;	
	
	/**
	 * @throws ControlledActivityException
	 */
	public void execute() throws ControlledActivityException {
		Map<String, Object> adrConsolidatedMap = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = new AccountDataRetrieverWrapper();
		String customerAccountDataProcessVariable = null;
		// Set all input parameters to Consolidated Map
		try {
			// Single map shared by processRequest, the multi-inquiry processor and the
			// consolidator; the parallel lookups only ever see copies of it.
			adrConsolidatedMap = new HashMap<String, Object>();
				
			//Get Process name for reading process variables
			processName = (String) this.getParameterValue("ProcessName")+"_";
			// For example, ProcessName "PostingAllocationProcess" makes the result variable
			// "PostingAllocationProcess_CustomerAccountData".
			customerAccountDataProcessVariable = processName+"CustomerAccountData";
			
			// Must run before the wrapper is built, because the billing account and application
			// ids below are read back out of this map.
			setProcessVariableValuesToConsolidatedMap(adrConsolidatedMap);

			acctDataRetrieveWrapper.setBillingAccntId((String) adrConsolidatedMap.get("BillingAccountId"));
			if (adrConsolidatedMap.get("BillingApplicationId") != null ) {
				acctDataRetrieveWrapper.setBillingApplicationId(BillingApplicationId.Enum.forString((String) adrConsolidatedMap.get("BillingApplicationId")));
			} 
			// The wrapper's XML is placed in the map before processRequest so the processors and
			// the consolidator can read the billing ids from it.
			adrConsolidatedMap.put("AcctDataRetrievalSubSvcData", acctDataRetrieveWrapper.getXml());
			/**Process BTNs */
			acctDataRetrieveWrapper = processRequest(adrConsolidatedMap, acctDataRetrieveWrapper );
			
			/**update process variable with customer acctDataId */
			if( adrConsolidatedMap.get("CustomerAcctDataId") != null){
				super.setParameterValue(processName+"CustomerAcctDataId",adrConsolidatedMap.get("CustomerAcctDataId") );
			}
			
		} catch (Exception ex) {
			logger.error("Exception occured in execute method of AccountDataRetriever activity", ex);
			acctDataRetrieveWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}
		// Runs on success and on failure, so the result variable is written either way.
		super.setParameterValueAsDocument(customerAccountDataProcessVariable,
				"org.apache.xmlbeans.XmlObject", acctDataRetrieveWrapper.getXmlBean());
		
	}
    /**
     * Retrieves account data for an already built consolidated map.
     * @param adrConsolidatedMap
     * @param processName
     * @throws Exception
     */
	public AccountDataRetrieverWrapper execute(Map<String, Object> adrConsolidatedMap, String processName) throws Exception {
	
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = new AccountDataRetrieverWrapper();
		String customerAccountDataProcessVariable = null;
		try {
			this.processName = processName;
			customerAccountDataProcessVariable = processName+"CustomerAccountData";
		
			String billingAccId = (String) adrConsolidatedMap.get("BillingAccountId");
			acctDataRetrieveWrapper.setBillingAccntId(billingAccId);
			if (adrConsolidatedMap.get("BillingApplicationId") != null) {
				acctDataRetrieveWrapper.setBillingApplicationId(BillingApplicationId.Enum
								.forString((String) adrConsolidatedMap.get("BillingApplicationId")));
			}
			adrConsolidatedMap.put("AcctDataRetrievalSubSvcData", acctDataRetrieveWrapper.getXml());
			
			acctDataRetrieveWrapper = processRequest(adrConsolidatedMap, acctDataRetrieveWrapper );
			adrConsolidatedMap.get("CustomerAcctDataId");
			 
		} catch (Exception ex) {
			logger.error("Exception occured in execute method of AccountDataRetriever activity", ex);
			acctDataRetrieveWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}
		
		return acctDataRetrieveWrapper;
	}
	   
	/**
	 * @param adrConsolidatedMap
	 * @return
	 * @throws Exception
	 */
	private AccountDataRetrieverWrapper processRequest(Map<String, Object> adrConsolidatedMap, AccountDataRetrieverWrapper acctDataRetrieveWrapper) throws Exception {
		logger.info("ADR::processRequest-START");
		String btn = null;
		
		Map<String, Object> xcashCashInqMap = new HashMap<String, Object>();
		Map<String, Object> xcashTreatmentInqMap = new HashMap<String, Object>();
		Map<String, Object> xcashEntityBalMap = new HashMap<String, Object>();
		Map<String, Object> amwsENSMap = new HashMap<String, Object>();
		Map<String, Object> vcsrMap = new HashMap<String, Object>();
		Map<String, Object> siaMap = new HashMap<String, Object>();
		Long custAcctDataId = null;
		// Milliseconds each join waits; joins run one after another, so with the 15000 default
		// five hung lookups can hold this method for up to 75 seconds.
		int THREAD_TIME_OUT = 0;
		/**Default assigning to true*/
		boolean isCacheEnabled = true;
		boolean isVCSRCallEnabled = false;
		
		if( MiscUtils.getApplicationProperty( "ADRService", "ServiceLevelTimeOut") != null ){
			// parseInt throws on a non-numeric value, which reaches the catch in execute and
			// yields the error response.
			THREAD_TIME_OUT = Integer.parseInt( MiscUtils.getApplicationProperty("ADRService", "ServiceLevelTimeOut"));
		} else {
			THREAD_TIME_OUT = 15*1000;
		}
		if ( MiscUtils.getApplicationProperty("ADRService", "EnableVCSRCall") != null ){
			isVCSRCallEnabled = Boolean.valueOf( MiscUtils.getApplicationProperty( "ADRService", "EnableVCSRCall"));
		}
		btn = (String)adrConsolidatedMap.get("BillingAccountId");
		
		if ( MiscUtils.getApplicationProperty("ADRService", "EnableCache") != null ){
			isCacheEnabled = Boolean.valueOf( MiscUtils.getApplicationProperty( "ADRService", "EnableCache"));
		} 
		
		logger.info("ADR::processRequest[isCacheEnabled="+isCacheEnabled+"]");
		
		if ( isCacheEnabled ) {
			custAcctDataId = AcctDataRetrievalActivityHelper.getCustAcctDataIdByBTN(btn);
		}
		logger.info("ADR::processRequest["+btn+"]");
	
		if ( custAcctDataId != null){
			adrConsolidatedMap.put("CustomerAcctDataId", custAcctDataId);
		
			/**Build Xml */
			ConsolidateXCashEnsResponses consolidateResponse  = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
			// If no wrapper can be built from the cached id, processing falls through to the live
			// calls, but CustomerAcctDataId stays in the map.
			AccountDataRetrieverWrapper cachedWrapper = consolidateResponse.buildAcctDataRetrieveWrapper(custAcctDataId);
		
			if( cachedWrapper != null ){
				logger.info("ADR::processRequest["+btn+"] END custAcctDataId:"+custAcctDataId);
				return cachedWrapper;
			}
		}
		
		// A null translation means the number cannot be used for XCASH and leads to the
		// invalid-BAN branch at the end.
		String translatedBTN = AcctDataRetrievalActivityHelper.getTranslatedBTNForXCASH((String) adrConsolidatedMap.get("BillingApplicationId"), (String) adrConsolidatedMap.get("BillingAccountId"));
		if (translatedBTN != null) {
			adrConsolidatedMap.put("TranslatedBillingAcctIdForXcash", translatedBTN);
			/** Multi Inquiry Call to XCASH */
			
			logger.info("ADR::processRequest["+btn+"]"  +" call XCASHMultiInqProcessor");
			XCASHMultiInqProcessor multiInqAdapter = new XCASHMultiInqProcessor( adrConsolidatedMap );
			// Runs on the calling thread, before any parallel lookup, and writes into the shared
			// map itself.
			multiInqAdapter.invoke();

			/** process consolidated maps when the multi inquiry call did not succeed */
			if (! (Boolean) adrConsolidatedMap.get("isMultiInqCallSucceed")) {
					
				ConsolidateXCashEnsResponses consolidateResponse = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
				acctDataRetrieveWrapper = consolidateResponse.process();
				return acctDataRetrieveWrapper;
				
			}
			
			// Each lookup gets its own shallow copy so concurrent writes never hit the shared
			// HashMap, which is not thread-safe.
			xcashCashInqMap.putAll( adrConsolidatedMap );
			xcashTreatmentInqMap.putAll( adrConsolidatedMap );
			xcashEntityBalMap.putAll( adrConsolidatedMap );
			amwsENSMap.putAll( adrConsolidatedMap );
			// Exactly one of VCSR or SIA runs, chosen by EnableVCSRCall; the other's map stays
			// empty and its processor is never created.
			if(isVCSRCallEnabled){
				vcsrMap.putAll(adrConsolidatedMap);
			} else {
				siaMap.putAll(adrConsolidatedMap);
			}
			
			XCASHCashInqProcessor cashInqThread = new XCASHCashInqProcessor(xcashCashInqMap);
			XCASHTreatmentInqProcessor treatmentInqThread = new XCASHTreatmentInqProcessor(
					xcashTreatmentInqMap);
			XCASHEntityBalInqProcessor entityInqThread = new XCASHEntityBalInqProcessor(
					xcashEntityBalMap);
			AMWSAndENSProcessor amwsAndENSThread = new AMWSAndENSProcessor(
					amwsENSMap);
			VCSRProcessor vcsrThread = null;
			SIAProcessor siaThread = null;
			
			amwsAndENSThread.start();
			logger.info("ADR::processRequest["+btn+"] call AMWSAndENSProcessor"+"["+amwsAndENSThread.getName()+"]");
			entityInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHEntityBalInqProcessor"+"["+entityInqThread.getName()+"]");
			treatmentInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHTreatmentInqProcessor"+"["+treatmentInqThread.getName()+"]");
			cashInqThread.start();
			logger.info("ADR::processRequest["+btn+"] call XCASHCashInqProcessor"+"["+cashInqThread.getName()+"]");
			
			if(isVCSRCallEnabled){
				vcsrThread = new VCSRProcessor(vcsrMap);
				vcsrThread.start();
				logger.info("ADR::processRequest["+btn+"] call VCSRProcessor"+"["+vcsrThread.getName()+"]");
			} else {
				siaThread = new SIAProcessor(siaMap);
				siaThread.start();
				logger.info("ADR::processRequest["+btn+"] call SIAProcessor"+"["+siaThread.getName()+"]");
			}

			// Each join waits at most the timeout; a lookup still running afterwards is treated as
			// timed out below.
			amwsAndENSThread.join(THREAD_TIME_OUT);
			cashInqThread.join(THREAD_TIME_OUT);
			treatmentInqThread.join(THREAD_TIME_OUT);
			entityInqThread.join(THREAD_TIME_OUT);
			if (isVCSRCallEnabled) {
				vcsrThread.join(THREAD_TIME_OUT);
			} else {
				siaThread.join(THREAD_TIME_OUT);
			}
			
			// For each lookup, a timed-out thread is interrupted and its copy is ignored; a
			// finished one has its request and response copied back. A timed-out lookup therefore
			// leaves its keys absent rather than null.
			if (cashInqThread.isAlive()) {
				cashInqThread.interrupt();
				logger.error("ADR::processRequest"+"["+btn+"]"+" XCASH cash Time out error");
			} else {
				adrConsolidatedMap.put("XcashCashInqRequestData",xcashCashInqMap.get("XcashCashInqRequestData"));
				adrConsolidatedMap.put("XcashCashInqResponseData",xcashCashInqMap.get("XcashCashInqResponseData"));
			}

			if (treatmentInqThread.isAlive()) {
				treatmentInqThread.interrupt();
				logger.error("ADR::processRequest"+"["+btn+"]"+" XCASH Treatment Inquiry Call Time out error");
			} else {
				adrConsolidatedMap.put("XcashTreatmentDataInqRequestData",xcashTreatmentInqMap.get("XcashTreatmentDataInqRequestData"));
				adrConsolidatedMap.put("XcashTreatmentDataInqResponseData",xcashTreatmentInqMap.get("XcashTreatmentDataInqResponseData"));
			}

			if (entityInqThread.isAlive()) {
				entityInqThread.interrupt();
				logger.error("ADR::processRequest"+"["+btn+"]"+" XCASH EntityInquiry Time out error");
			} else {
				adrConsolidatedMap.put("XcashEntityBalInqRequestData",xcashEntityBalMap.get("XcashEntityBalInqRequestData"));
				adrConsolidatedMap.put("XcashEntityBalInqResponseData",xcashEntityBalMap.get("XcashEntityBalInqResponseData"));
			}

			if (amwsAndENSThread.isAlive()) {
				amwsAndENSThread.interrupt();
				logger.error("ADR::processRequest"+"["+btn+"]"+" AMWS and  Time out error");
			} else {
				// Because amwsENSMap started as a copy of the shared map, OBAN and
				// ComboAcctIndicator keep their input values unless the processor changed them;
				// copying them back can still overwrite with null if it removed them.
				adrConsolidatedMap.put("OBAN", amwsENSMap.get("OBAN"));
				adrConsolidatedMap.put("ComboAcctIndicator", amwsENSMap.get("ComboAcctIndicator"));
				adrConsolidatedMap.put("InvariantId", amwsENSMap.get("InvariantId"));
				adrConsolidatedMap.put("Email", amwsENSMap.get("Email"));
				adrConsolidatedMap.put("AcctMgmntRequestData", amwsENSMap.get("AcctMgmntRequestData"));
				adrConsolidatedMap.put("AcctMgmntResponseData", amwsENSMap.get("AcctMgmntResponseData"));
				adrConsolidatedMap.put("ENSEntityBalInqResponseData", amwsENSMap.get("ENSEntityBalInqResponseData"));
				adrConsolidatedMap.put("isENSCallSuccess", amwsENSMap.get("isENSCallSuccess"));
				// Copied only when present, so a missing bill date never becomes an explicit null
				// key.
				if ( amwsENSMap.containsKey("ENSBillDate")){
					adrConsolidatedMap.put("ENSBillDate", amwsENSMap.get("ENSBillDate"));
				}
			}
			// Copied only when the AMWS/ENS thread finished, so it may be absent after a timeout.
			if (!amwsAndENSThread.isAlive()) {
				adrConsolidatedMap.put("IsAMWSCallRequired", amwsENSMap.get("IsAMWSCallRequired"));
			}
			if (isVCSRCallEnabled) {

				if (vcsrThread.isAlive()) {
					vcsrThread.interrupt();
					logger.error("ADR::processRequest"+"["+btn+"]"+" VCSR Time out error");
				} else {
					// The VCSR status is stored under the same CustomerAccountStatus key that SIA
					// fills, so consolidation reads one key whichever lookup ran.
					adrConsolidatedMap.put("CustomerAccountStatus",
							vcsrMap.get("VCSRAccountStatus"));
					adrConsolidatedMap.put("VCSRRequest",
							vcsrMap.get("VCSRRequest"));
					adrConsolidatedMap.put("VCSRResponse",
							vcsrMap.get("VCSRResponse"));
				}

			} else {

				if (siaThread.isAlive()) {
					siaThread.interrupt();
					logger.error("ADR::processRequest"+"["+btn+"]"+" SIA Time out error");
				} else {
					adrConsolidatedMap.put("CustomerAccountStatus",
							siaMap.get("CustomerAccountStatus"));
					adrConsolidatedMap.put("PrimaryClassOfService",
							siaMap.get("PrimaryClassOfService"));
					adrConsolidatedMap.put("SIARequest",
							siaMap.get("SIARequest"));
					adrConsolidatedMap.put("SIAResponse",
							siaMap.get("SIAResponse"));
					adrConsolidatedMap.put("isSIACallSucceed",
							siaMap.get("isSIACallSucceed"));
				}
			}
			
			/**Build Xml */
			ConsolidateXCashEnsResponses consolidateResponse  = new ConsolidateXCashEnsResponses(adrConsolidatedMap);
			// Builds the wrapper from whatever the finished lookups contributed; timed-out lookups
			// simply leave their keys missing.
			acctDataRetrieveWrapper = consolidateResponse.process();

			// OBAN is set only when known, so a null never overwrites the wrapper's value.
			if (adrConsolidatedMap.get("OBAN") != null) {
				acctDataRetrieveWrapper.setOBAN((String) adrConsolidatedMap.get("OBAN"));
			}
			
			logger.info("ADR::processRequest"+"["+btn+"]"+" END");

			return acctDataRetrieveWrapper;
			
		}else {
			// Reached only when translation returned null, giving a single invalid-BAN error.
			AccountDataRetrieverSubServiceData.ErrorList[] errorList = buildErrorListForInvalidBTN();
			acctDataRetrieveWrapper.setErrorListArray(errorList);
			logger.info("ADR::processRequest"+"["+btn+"]"+" END invalid translatedBTN");
			return acctDataRetrieveWrapper;
		}
		  
	}
	
	/**
	 * @param adrConsolidatedMap
	 */
	private void setProcessVariableValuesToConsolidatedMap( Map<String, Object> adrConsolidatedMap ) {
		
		// Recomputed locally with the same trailing underscore; this shadows the field of the same
		// name.
		String processName = (String) this.getParameterValue("ProcessName")+"_";
		String billingAcctId = (String) super.getParameterValue(processName+"BTN_CC");
		
		adrConsolidatedMap.put("BillingAccountId", billingAcctId);
		adrConsolidatedMap.put("BillingApplicationId", super.getParameterValue(processName+"BillingApplicationId"));
		adrConsolidatedMap.put("MsgSrcSystem", super.getParameterValue(processName+"MsgSrcSystem"));
		adrConsolidatedMap.put("ComboAcctIndicator", super.getParameterValue(processName+"ComboAcctIndicator"));
		adrConsolidatedMap.put("AccountLookUpId", super.getParameterValue(processName+"AccountLookUpId"));
		adrConsolidatedMap.put("OBAN", super.getParameterValue(processName+"OBAN"));
		adrConsolidatedMap.put("ServiceOrderNumber", super.getParameterValue(processName+"ServiceOrderNo"));
		// Default so the multi-inquiry result check can always unbox the flag.
		adrConsolidatedMap.put("isMultiInqCallSucceed", false);
		adrConsolidatedMap.put("InputChannelCode", super.getParameterValue(processName+"InputChannelCode"));
		
		/** Set Master Request Id in consolidated Map **/
		adrConsolidatedMap.put("MasterRequestId", this.getMasterRequestId());
	}
	
	/**
	 * Returns a one-element array holding the invalid-BAN error built by the helper.
	 */
	private ErrorList[] buildErrorListForInvalidBTN() {
		ArrayList<ErrorList> elArrayList = new ArrayList<ErrorList>();
		ErrorList el = null;
		el = AcctDataRetrievalActivityHelper.buildErrorList(EPWFCommonErrorCodes.INVALID_BAN, "Invalid BAN");
		elArrayList.add(el);

		return elArrayList.toArray(new ErrorList[0]);
	}
	
}
