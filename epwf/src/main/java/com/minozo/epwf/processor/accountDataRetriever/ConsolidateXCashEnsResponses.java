/*
 * Turns the raw request and response XML strings gathered in one shared map into an
 * AccountDataRetrieverWrapper, works out customer attributes, due amounts and a convenience fee,
 * and saves a CustomerAccountData record with a status row per inquiry service. process parses
 * each map entry into its response wrapper and copies the raw XML onto the result. It then calls
 * buildAccountDataRetrievalResponseData to map fields and compute amounts, and
 * createCustomerAccountDataRecord to save the record, writing the new id back into the map under
 * CustomerAcctDataId. buildAcctDataRetrieveWrapper is a separate path that reloads a saved record
 * by id and recomputes adjusted and pending amounts and the fee. The map is the state the helpers
 * share, so its keys must be filled before either entry point runs.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.amws.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.utils.ConvinienceFeeUtil;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.model.CustomerAccountMiscData;
import com.minozo.epwf.model.EntityBalance;
import com.minozo.epwf.services.cache.EntityCdDefCache;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.workflow.activities.general.acctlookup.AccountLookupSvcHelper;
import com.minozo.epwf.workflow.activities.general.postingAllocation.AcctDataRetrievalActivityHelper;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.vcsr.VCSRResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashEntityBalInqResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashTreatmentDataInqResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.AcctStatusCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.BillingApplicationId;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CreditClass;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerType;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityFinalCode;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.PaymentMethod;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.WholesaleRetailCode;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.xcashcashsvcs.xmlSchema.BillingAddressDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CRISEntityBalancesResponseDocument;
import com.minozo.xcashcashsvcs.xmlSchema.CustomerNameDocument;
import com.minozo.xcashcashsvcs.xmlSchema.MultipleAcctInqResponseDocument;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance works against the one map given to its constructor; most private helpers read keys
 * from it, and process writes the saved record id back into it.
 */
public class ConsolidateXCashEnsResponses {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(ConsolidateXCashEnsResponses.class);
	/**
	 * Untyped map of workflow values: XML payloads and identifiers are cast to String, and flags
	 * such as isMultiInqCallSucceed, IsAMWSCallRequired and ComboAcctIndicator are cast to
	 * Boolean, so a value of another type throws ClassCastException where it is read.
	 */
	private Map consolidatedMap = null;
	/**
	 * Read only in populateENSEntityInfoToADRWrapper, for the CCB35Validation ApplyIndicator
	 * setting.
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	/**
	 * Keeps the caller's map reference rather than a copy, so the CustomerAcctDataId that process
	 * puts into it is visible to the caller afterwards.
	 */
	public ConsolidateXCashEnsResponses(Map<String, Object> consolidatedMap){
		this.consolidatedMap = consolidatedMap;
	}
	
	/**
	 * Rebuilds a response from a stored record. The DAO is looked up through ServiceLocator, the
	 * record is loaded by id and converted by AcctDataRetrievalActivityHelper, then adjusted and
	 * pending amounts are recomputed from the stored actual due and the fee is recalculated.
	 * Returns null when no record exists for the id or when conversion yields null.
	 */
	public AccountDataRetrieverWrapper buildAcctDataRetrieveWrapper(Long custAcctDataId){
		logger.debug(EPWFLogFormatter.formatStartMethod());
		CustomerAccountData customerAcctData = null;
		AccountDataRetrieverWrapper acctDataRetrieverWrapper = null;
		try{
			CustomerAccountDataDao customerAcctDataDao = (CustomerAccountDataDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
		    customerAcctData = customerAcctDataDao.getCustomerAcctDataByCustomerAcctDataId(custAcctDataId);
			if(customerAcctData != null){
			   acctDataRetrieverWrapper = new AccountDataRetrieverWrapper();
			   acctDataRetrieverWrapper = AcctDataRetrievalActivityHelper.populateCustAcctDataToAdrWrapper(customerAcctData);
			   // Only the helper's result is used; the calculations run only when it produced a
			   // wrapper.
			   if(acctDataRetrieverWrapper!=null){
				  // The cache variant does not add ENS entity totals; it starts from the actual
				  // due already on the wrapper.
				  calculateAccountBalancesforCacheData(acctDataRetrieverWrapper);
			   	  calculateConvFeeAmount(acctDataRetrieverWrapper);
			   	  // Both calculation methods catch and log their own exceptions, so the success
			   	  // list is set even when an amount or the fee could not be computed.
			   	  acctDataRetrieverWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildSuccessResponse());
			   	}
			}
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception", e);
			// A locator failure raises an alarm as well as being logged.
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database", e);
			// A DAO failure is logged and raises its own alarm.
			AlarmLogger.sendMessage(9001);
		}
		 catch (Exception xe) {
				// Any other exception is only logged, with no alarm, and the method returns
				// whatever wrapper had been assigned before the failure.
				logger.error("Failed to build AcctDataRetrieveWrapper in buildAcctDataRetrieveWrapper method:",xe);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return acctDataRetrieverWrapper;
	}
	
	/**
	 * This method performs the following task.
	 * 1. Build Success Account Data Retriever Response Object with out errors
	 * 2. Set response status for all the SubService calls
	 * 3. Builds Error Response with all Coded messages
	 */
	public AccountDataRetrieverWrapper process(){
		logger.debug(EPWFLogFormatter.formatStartMethod());
		// The AMWS, cash, multi and entity wrappers start as default-built instances rather than
		// null, so they are non-null even when the map has no entry for them; the treatment
		// wrapper alone starts as null.
		AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper();
		XcashTreatmentDataInqResponseWrapper xcashTreatDataInqRespWrapper = null;
		XcashCashInquiryResponseWrapper xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper();
		XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper();
		XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper = new XcashEntityBalInqResponseWrapper();
		AccountDataRetrieverWrapper acctDataRetrieveWraper = null;
		CustomerAccountData customerAcctData = null;
		// Copies the map flag below and decides in createCustomerAccountDataRecord whether any
		// service besides XCASH_MULTI is recorded.
		boolean isMultiInqCallSuccess = false;
		try{
			//Getting the input for Account Data Retriever workflow
			if(consolidatedMap.get("AcctDataRetrievalSubSvcData") != null){
				acctDataRetrieveWraper = new AccountDataRetrieverWrapper((String)consolidatedMap.get("AcctDataRetrievalSubSvcData"));
			}else{
				acctDataRetrieveWraper = new AccountDataRetrieverWrapper();
			}
			// Each map entry is parsed in its own try block, so a missing, wrong-typed or
			// unparseable entry only leaves that one wrapper at its default and is logged, while
			// the others still load.
			try{
				Object rcrResponse = consolidatedMap.get("AcctMgmntResponseData");
				if(rcrResponse != null){
					amwsResponseWrapper	= new AccountManagementInvariantIdResponseWrapper((String)consolidatedMap.get("AcctMgmntResponseData"));
					logger.info("RCR call happened");
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :AcctMgmntResponseData", e);
			}
			
			try{
				if(consolidatedMap.get("XcashTreatmentDataInqResponseData") != null){
					xcashTreatDataInqRespWrapper = new XcashTreatmentDataInqResponseWrapper((String)consolidatedMap.get("XcashTreatmentDataInqResponseData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashTreatmentDataInqResponseData", e);
			}
			
			try{
				if(consolidatedMap.get("XcashCashInqResponseData") != null){
					xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper((String)consolidatedMap.get("XcashCashInqResponseData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashCashInqResponseData", e);
			}
			
			try{
				if(consolidatedMap.get("XcashMultInqResponseData") != null){
					xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper((String)consolidatedMap.get("XcashMultInqResponseData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashMultInqResponseData", e);
			}

			try{
				if(consolidatedMap.get("XcashEntityBalInqResponseData") != null){
					xcashEntityBalInqRespWrapper = new XcashEntityBalInqResponseWrapper((String)consolidatedMap.get("XcashEntityBalInqResponseData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashEntityBalInqResponseData", e);
			}
			
			try{
				if(consolidatedMap.get("XcashCashInqRequestData") != null){
					acctDataRetrieveWraper.setXCASHCashInqRequest((String)consolidatedMap.get("XcashCashInqRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashCashInqRequestData", e);
			}
			// Raw XML is copied onto the result only when the wrapper has XML and a response
			// status, so default wrappers built for absent entries add nothing; the multi,
			// treatment and entity responses below follow the same rule.
			if(xcashCashInqRespWrapper!= null && xcashCashInqRespWrapper.getXml()!= null && xcashCashInqRespWrapper.getResponseStatus()!= null){
				acctDataRetrieveWraper.setXCASHCashInqResponse(xcashCashInqRespWrapper.getXml());
				logger.debug("cashInqRes set");
			}
			
			try{
				if(consolidatedMap.get("XcashMultInqRequestData") != null){
					acctDataRetrieveWraper.setXCASHMultiInqRequest((String)consolidatedMap.get("XcashMultInqRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashMultInqRequestData", e);
			}
			if(xcashMultiInqRespWrapper!= null && xcashMultiInqRespWrapper.getXml()!= null && xcashMultiInqRespWrapper.getResponseStatus()!= null){
				acctDataRetrieveWraper.setXCASHMultiInqResponse(xcashMultiInqRespWrapper.getXml());
				logger.debug("multiInqRes set");
			}
			
			try{
				if(consolidatedMap.get("XcashTreatmentDataInqRequestData") != null){
					acctDataRetrieveWraper.setXCASHTreatmentInqRequest((String)consolidatedMap.get("XcashTreatmentDataInqRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashTreatmentDataInqRequestData", e);
			}
			if(xcashTreatDataInqRespWrapper!= null && xcashTreatDataInqRespWrapper.getXml()!=null && xcashTreatDataInqRespWrapper.getResponseStatus()!=null){
				acctDataRetrieveWraper.setXCASHTreatmentInqResponse(xcashTreatDataInqRespWrapper.getXml());
				logger.debug("TreatemntInq Respnse set");
			}
			
			try{
				if(consolidatedMap.get("XcashEntityBalInqRequestData") != null){
					acctDataRetrieveWraper.setXCASHEntityBalRequest((String)consolidatedMap.get("XcashEntityBalInqRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashEntityBalInqRequestData", e);
			}
			if(xcashEntityBalInqRespWrapper != null && xcashEntityBalInqRespWrapper.getXml()!=null && xcashEntityBalInqRespWrapper.getResponseStatus()!=null){
				acctDataRetrieveWraper.setXCASHEntityBalInqResponse(xcashEntityBalInqRespWrapper.getXml());
				logger.debug("EntityBalInqRes set");
			}
			try{
				if(consolidatedMap.get("XcashEntityBalInqRequestData") != null){
					acctDataRetrieveWraper.setXCASHEntityBalRequest((String)consolidatedMap.get("XcashEntityBalInqRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :XcashEntityBalInqRequestData", e);
			}
			try{
				if(consolidatedMap.get("AcctMgmntRequestData") != null){
					acctDataRetrieveWraper.setAMWSRequest((String)consolidatedMap.get("AcctMgmntRequestData"));
				}
			}catch(Exception e){
				logger.error("Exception Occured while reading the response from Map :AcctMgmntRequestData", e);
			}
		    // The AMWS response is copied unless its XML is null or contains the literal text
		    // XMLSchema"/>, in which case the result carries no AMWS response.
		    if(amwsResponseWrapper != null && amwsResponseWrapper.getXml() != null && !amwsResponseWrapper.getXml().contains("XMLSchema\"/>")){
				acctDataRetrieveWraper.setAMWSResponse(amwsResponseWrapper.getXml());
				logger.debug("rcrRes set");
			}
			// Stored as the customer detail response; populateENSEntityInfoToADRWrapper later
			// parses the same map entry again for entity balances.
			if( consolidatedMap.get("ENSEntityBalInqResponseData") != null){
				acctDataRetrieveWraper.setENSCustomerDetailResponse((String)consolidatedMap.get("ENSEntityBalInqResponseData"));
			}

			if(consolidatedMap.get("VCSRRequest") != null){
				acctDataRetrieveWraper.setVCSRRequest((String)consolidatedMap.get("VCSRRequest"));
			}
			// This stored VCSR response is what createCustomerAccountDataRecord checks for errors
			// when it sets the VCSR or SIA status.
			if(consolidatedMap.get("VCSRResponse") != null){
				acctDataRetrieveWraper.setVCSRResponse((String)consolidatedMap.get("VCSRResponse"));
			}

			if(consolidatedMap.get("CustomerAccountStatus") != null){
				acctDataRetrieveWraper.setCustomerAccountStatus((String)consolidatedMap.get("CustomerAccountStatus"));
				
			}

			if(consolidatedMap.get("PrimaryClassOfService") != null){
				acctDataRetrieveWraper.setPrimaryClassOfService((String)consolidatedMap.get("PrimaryClassOfService"));
			}
			// OBAN is also read later as the billing account of every ENS allocation and when the
			// ENS status row is chosen.
			if(consolidatedMap.get("OBAN") != null) {
				acctDataRetrieveWraper.setOBAN((String)consolidatedMap.get("OBAN"));
			}
			// Fields and amounts must be on the wrapper before the record is built, because
			// createCustomerAccountDataRecord copies them from the wrapper rather than from the
			// responses.
			buildAccountDataRetrievalResponseData(amwsResponseWrapper, xcashCashInqRespWrapper,xcashMultiInqRespWrapper, xcashEntityBalInqRespWrapper,xcashTreatDataInqRespWrapper, acctDataRetrieveWraper);
			// The flag is unboxed directly, so the map must hold a Boolean under
			// isMultiInqCallSucceed; a missing value throws NullPointerException, which the outer
			// catch turns into an error response with no record saved.
			if((Boolean)consolidatedMap.get("isMultiInqCallSucceed"))
				isMultiInqCallSuccess = true;


			customerAcctData = this.createCustomerAccountDataRecord(xcashMultiInqRespWrapper,xcashCashInqRespWrapper, xcashTreatDataInqRespWrapper, xcashEntityBalInqRespWrapper,amwsResponseWrapper, acctDataRetrieveWraper, isMultiInqCallSuccess);
			// The id reaches the map only when the record was saved and has an id; a failed save
			// leaves the key untouched.
			if(customerAcctData != null && customerAcctData.getCustAcctDataId() != null){
				consolidatedMap.put("CustomerAcctDataId", customerAcctData.getCustAcctDataId());
			}
		}catch(Exception ex){
			logger.error("Exception occured in process method:",ex);
			if(acctDataRetrieveWraper == null)
				acctDataRetrieveWraper = new AccountDataRetrieverWrapper();
			acctDataRetrieveWraper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return acctDataRetrieveWraper;

	}
	/**
	 * buildAccountDataRetrievalResponseData : Populates the wrapper from the responses of all inquiry calls.
	 */
	
	private void buildAccountDataRetrievalResponseData(AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,XcashCashInquiryResponseWrapper xcashCashInqRespWrapper,
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,
			XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper,
			XcashTreatmentDataInqResponseWrapper xcashTreatmentInqResponseWrapper,AccountDataRetrieverWrapper acctDataRetrieverWrapper) throws Exception {
		
		logger.debug(" + buildAccountLookupSubServiceData");
		// Multi inquiry is mapped first because it sets the billing application id, market unit
		// and customer type that calculateConvFeeAmount reads at the end of this method.
		if(xcashMultiInqRespWrapper != null && xcashMultiInqRespWrapper.getResponseData()!= null ){
			populateMultiInqResponseToADRWrapper(xcashMultiInqRespWrapper, acctDataRetrieverWrapper);
		}
		// The cash inquiry supplies the last bill cycle day that the ENS date check compares
		// against, plus the location state code used in the fee lookup.
		if(xcashCashInqRespWrapper!= null && xcashCashInqRespWrapper.getResponseData() != null){
			populateCashInqResponseToADRWrapper(xcashCashInqRespWrapper, acctDataRetrieverWrapper);
		}
		String invariantId =  null;
		// The invariant id becomes the vendor customer id, which later selects how
		// calculateAccountBalances derives the adjusted due amount.
		if(consolidatedMap.get("InvariantId")!=null){
			invariantId = (String)consolidatedMap.get("InvariantId");
			acctDataRetrieverWrapper.setVendorCustomerId(invariantId);
		}
		if(consolidatedMap.get("Email")!=null){
			acctDataRetrieverWrapper.setEmail((String)consolidatedMap.get("Email"));
		}
		try{
			// The credit class is set only when the treatment response carries a non-empty value;
			// any exception while converting or setting it is logged and mapping continues.
			if(xcashTreatmentInqResponseWrapper!= null && xcashTreatmentInqResponseWrapper.getResponseData()!=null
					&& !MiscUtils.isStringNullOrEmpty(xcashTreatmentInqResponseWrapper.getResponseData()
					.getCreditClass())){
				acctDataRetrieverWrapper.setCreditClass(CreditClass.Enum.forString(xcashTreatmentInqResponseWrapper.getResponseData().getCreditClass()));
			}
		}catch (Exception e) {
			logger.error("Exception Occured while reading the process variable ::EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData", e);
		}
		// CRIS allocations are built before ENS ones because the CRIS step replaces the wrapper's
		// allocation list while the ENS step appends to it; in the other order the ENS entries
		// would be lost.
		if(xcashEntityBalInqRespWrapper != null && xcashEntityBalInqRespWrapper.getResponseData() != null){
			populateCRISEntityInfoToADRWrapper(xcashEntityBalInqRespWrapper,
					acctDataRetrieverWrapper);
		}
		if(consolidatedMap.get("ENSEntityBalInqResponseData")!=null){
			populateENSEntityInfoToADRWrapper(acctDataRetrieverWrapper);
		}
		// Balances and fee are computed only when both the multi and cash responses have data, and
		// only after the ENS entries exist, since calculateAccountBalances adds the ENS totals.
		if(xcashMultiInqRespWrapper!=null && xcashMultiInqRespWrapper.getResponseData() != null 
				&&	xcashCashInqRespWrapper!=null && xcashCashInqRespWrapper.getResponseData() != null ){
			calculateAccountBalances(acctDataRetrieverWrapper);
			calculateConvFeeAmount(acctDataRetrieverWrapper);
		}
		logger.debug(" - buildAccountLookupSubServiceData");
	}
	
	/**
	 * Creates and persists the CustomerAccountData record with the status of each inquiry call.
	 */
	private CustomerAccountData createCustomerAccountDataRecord(
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper,
			XcashTreatmentDataInqResponseWrapper xcashTreatDataInqRespWrapper,
			XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper,
			AccountManagementInvariantIdResponseWrapper amwsResponseWrapper,
			AccountDataRetrieverWrapper adrWrapper, boolean isMultiInnqCallSuccess){
		CustomerAccountData custAcctData = null;
		try{

			// The DAO is looked up first, so a locator failure leaves the returned record null and
			// only sets the error response.
			CustomerAccountDataDao customerAcctDataDao = (CustomerAccountDataDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.CustomerAccountDataDao");
			custAcctData = new CustomerAccountData();
			boolean isCashInqCallSuccess = false;
			boolean isTreatementCallSuccess = false;
			boolean isEntityCallSucess = false;
			boolean isAmwsCallSucess = false;
			boolean isENSCallSucess = false;
			boolean isVcsrSiaCallSuccess = false;
			ErrorList[] errorCodesList = new ErrorList[1];
			// Scalar fields are copied from the wrapper and the map before the status rows are
			// built.
			populateCustomerAcctDataEntity(custAcctData,adrWrapper);
			AuditingFields auditFields = new AuditingFields();
			auditFields.setCreatedBy("EPWF_APP");
			// One timestamp fills both the creation and update audit fields, and this single
			// AuditingFields instance is shared by the record, each status row and each entity
			// balance.
			Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
			auditFields.setCreationDate(mils);
			auditFields.setLastUpdatedBy("EPWF_APP");
			auditFields.setLastUpdateDate(mils);
			custAcctData.setAuditFields(auditFields);
			
			Set<CustomerAccountMiscData> customerAccountMiscDataSet = new HashSet<CustomerAccountMiscData>();
			CustomerAccountMiscData miscData1 = new CustomerAccountMiscData();
			miscData1.setServiceName("XCASH_MULTI");
			if(xcashMultiInqRespWrapper != null && xcashMultiInqRespWrapper.getResponseStatus() != null  && isMultiInnqCallSuccess){
				miscData1.setServiceStatus("SUCCESS");
			}
			// The XCASH_MULTI row is added in every case and is FAILURE whenever the map flag is
			// false.
			if(!isMultiInnqCallSuccess)
				miscData1.setServiceStatus("FAILURE");
			miscData1.setCustomerAcctData(custAcctData);
			miscData1.setAuditFields(auditFields);
	
			customerAccountMiscDataSet.add(miscData1);
			// Every other status row and the entity balances are built only when the multi inquiry
			// succeeded; otherwise the record carries the single XCASH_MULTI row and ends as
			// FAILURE because the remaining flags stay false.
			if(isMultiInnqCallSuccess){
				CustomerAccountMiscData miscData2 = new CustomerAccountMiscData();
				miscData2.setServiceName("XCASH_CASH");
				// A service counts as successful only when its return status equals SUCCESS,
				// ignoring case; a missing wrapper, status or return status gives FAILURE. The
				// treatment and entity rows below follow the same rule.
				if(xcashCashInqRespWrapper != null && xcashCashInqRespWrapper.getResponseStatus() != null && xcashCashInqRespWrapper.getResponseStatus().getReturnStatus() != null && 
						xcashCashInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")){
					miscData2.setServiceStatus("SUCCESS");
					isCashInqCallSuccess = true;
				}
				if(!isCashInqCallSuccess)
					miscData2.setServiceStatus("FAILURE");
				miscData2.setCustomerAcctData(custAcctData);
				miscData2.setAuditFields(auditFields);
				
				customerAccountMiscDataSet.add(miscData2);
				
				/**
				 * AMWS status is recorded only when the AMWS call is required
				 */
				if(consolidatedMap.get("IsAMWSCallRequired")!= null && (Boolean)consolidatedMap.get("IsAMWSCallRequired")){
					CustomerAccountMiscData miscData4 = new CustomerAccountMiscData();
					miscData4.setServiceName("AMWS");
					// Any non-null transaction status other than F counts as AMWS success.
					if(amwsResponseWrapper!= null && amwsResponseWrapper.getTransactionStatus()!= null && !(amwsResponseWrapper.getTransactionStatus()).equals(TransactionStatusDocument.TransactionStatus.F)){
						isAmwsCallSucess = true;
						miscData4.setServiceStatus("SUCCESS");
					}
					if(!isAmwsCallSucess){
						miscData4.setServiceStatus("FAILURE");
					}
					miscData4.setCustomerAcctData(custAcctData);
					miscData4.setAuditFields(auditFields);
					
					customerAccountMiscDataSet.add(miscData4);
				}else{
					
					isAmwsCallSucess = true;
				}
				CustomerAccountMiscData miscData5 = new CustomerAccountMiscData();
				miscData5.setServiceName("XCASH_TREATMENT");
				if(xcashTreatDataInqRespWrapper != null && xcashTreatDataInqRespWrapper.getResponseStatus() != null && xcashTreatDataInqRespWrapper.getResponseStatus().getReturnStatus() != null && 
						xcashTreatDataInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")){
					isTreatementCallSuccess = true;
					miscData5.setServiceStatus("SUCCESS");
				}
				if(!isTreatementCallSuccess)
					miscData5.setServiceStatus("FAILURE");
				miscData5.setCustomerAcctData(custAcctData);
				miscData5.setAuditFields(auditFields);
				
				customerAccountMiscDataSet.add(miscData5);
				
				CustomerAccountMiscData miscData6 = new CustomerAccountMiscData();
				miscData6.setServiceName("XCASH_ENTITY");
				if(xcashEntityBalInqRespWrapper != null && xcashEntityBalInqRespWrapper.getResponseStatus() != null && xcashEntityBalInqRespWrapper.getResponseStatus().getReturnStatus() != null && 
						xcashEntityBalInqRespWrapper.getResponseStatus().getReturnStatus().equalsIgnoreCase("SUCCESS")){
					isEntityCallSucess = true;
					miscData6.setServiceStatus("SUCCESS");
				}
				if(!isEntityCallSucess)
					miscData6.setServiceStatus("FAILURE");
				miscData6.setCustomerAcctData(custAcctData);
				miscData6.setAuditFields(auditFields);

				customerAccountMiscDataSet.add(miscData6);
				
				// ENS has four outcomes. A present isENSCallSuccess entry, whatever its value,
				// writes a SUCCESS row. Otherwise OBAN present with ComboAcctIndicator true writes
				// a FAILURE row. ComboAcctIndicator absent or false writes no row and counts as
				// success. ComboAcctIndicator true with no OBAN writes no row and leaves ENS
				// failed.
				if(consolidatedMap.get("isENSCallSuccess") != null) {
				CustomerAccountMiscData miscData7 = new CustomerAccountMiscData();
				miscData7.setServiceName("ENS");
				miscData7.setServiceStatus("SUCCESS");
				miscData7.setCustomerAcctData(custAcctData);
				miscData7.setAuditFields(auditFields);

				customerAccountMiscDataSet.add(miscData7);
				isENSCallSucess = true;
				} else if(consolidatedMap.get("OBAN") != null && consolidatedMap.get("ComboAcctIndicator") != null && ((Boolean)consolidatedMap.get("ComboAcctIndicator"))) {
					CustomerAccountMiscData miscData7 = new CustomerAccountMiscData();
					miscData7.setServiceName("ENS");
					miscData7.setServiceStatus("FAILURE");
					miscData7.setCustomerAcctData(custAcctData);
					miscData7.setAuditFields(auditFields);

					customerAccountMiscDataSet.add(miscData7);
				} else if(consolidatedMap.get("ComboAcctIndicator") == null || !((Boolean)consolidatedMap.get("ComboAcctIndicator"))) {
					isENSCallSucess = true;
				}
				// VCSR is treated as enabled only when the ADRService EnableVCSRCall property
				// parses as true; an absent property leaves it false.
				boolean isVCSRCallEnabled = false;
				if(MiscUtils.getApplicationProperty("ADRService", "EnableVCSRCall") != null)
					isVCSRCallEnabled = Boolean.valueOf(MiscUtils.getApplicationProperty("ADRService", "EnableVCSRCall"));
				
				CustomerAccountMiscData miscData8 = new CustomerAccountMiscData();
				// A stored VCSR response decides the outcome by itself: without an error it is a
				// success, and with an error the SIA flag is not consulted. Only when no VCSR
				// response exists does a true isSIACallSucceed map value count as success.
				if(adrWrapper.getVCSRResponse() != null){
					VCSRResponseWrapper respWrapper = new VCSRResponseWrapper(adrWrapper.getVCSRResponse());
					if(!respWrapper.containError()) {
						miscData8.setServiceName("VCSR");
						miscData8.setServiceStatus("SUCCESS");
						isVcsrSiaCallSuccess = true;
					}
				} else {
					if(consolidatedMap.get("isSIACallSucceed") != null) {
						if((Boolean)consolidatedMap.get("isSIACallSucceed")) {
							miscData8.setServiceName("SIA");
							miscData8.setServiceStatus("SUCCESS");
							isVcsrSiaCallSuccess = true;
						}
					}
				}
				if(!isVcsrSiaCallSuccess) {
					miscData8.setServiceStatus("FAILURE");
				}
				// The name chosen above is overwritten from the property, so the row is named by
				// configuration rather than by the response that was checked; for example, with
				// the property false and a clean VCSR response the row reads SIA with SUCCESS.
				miscData8.setServiceName(((isVCSRCallEnabled) ? "VCSR": "SIA"));
				miscData8.setCustomerAcctData(custAcctData);
				miscData8.setAuditFields(auditFields);
				customerAccountMiscDataSet.add(miscData8);
				// Entity balances are attached only on this path, after all status rows.
				populateEntBalEntity(custAcctData,adrWrapper,auditFields);
			}

			if(customerAccountMiscDataSet != null && customerAccountMiscDataSet.size() > 0){
				custAcctData.setCustomerAcctMiscData(customerAccountMiscDataSet);
			}
			// The record is SUCCESS only when all seven flags hold; AMWS and ENS were set true
			// above when their calls were not needed.
			if(isMultiInnqCallSuccess && isCashInqCallSuccess && isTreatementCallSuccess && isEntityCallSucess &&  isENSCallSucess && isAmwsCallSucess && isVcsrSiaCallSuccess){
				custAcctData.setErrorCd("SUCCESS");
				custAcctData.setErrorDescription("Success Response from All inquiry Calls");
				adrWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildSuccessResponse());
			}else{
				custAcctData.setErrorCd("FAILURE");
				custAcctData.setErrorDescription("One or more interface calls failed");
				// An error list already on the wrapper is kept; the generic error response is
				// added only when none exists.
				if(adrWrapper.getErrorlist() == null  || adrWrapper.getErrorlist().isEmpty()){
					adrWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
				}
			}
			// The DAO returns the saved record, which replaces the local one; its entity balances
			// are then copied back onto the wrapper.
			custAcctData = customerAcctDataDao
					.createCompleteCustomerAccountData(custAcctData);
			if(custAcctData != null && custAcctData.getEntityBalance() != null) {
				AcctDataRetrievalActivityHelper.populateEntityInfoToAdrWrapper(adrWrapper, custAcctData);
			}
		}catch (ServiceLocatorException ex) {
			logger.error("Service Locator Exception", ex);
			AlarmLogger.sendMessage(9000);
			adrWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}catch (EPWFDAOException ex) {
			logger.error("Error occured while persisting/Updating/Retrieving records to/from database",ex);
			AlarmLogger.sendMessage(9001);
			adrWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}catch (Exception ex) {
			logger.error("Failed to create CustomerAccountData Record::",ex);
			adrWrapper.setErrorListArray(AcctDataRetrievalActivityHelper.buildErrorResponse());
		}
		return custAcctData;
	}
	
	/**
	 * Region codes E, C and W, in any case, map to CRIS_E, CRIS_C and CRIS_W; any other code,
	 * including null, maps to CRIS.
	 */
	private BillingApplicationId.Enum determineBillingApplicationId(String regionCd){
		if("E".equalsIgnoreCase(regionCd))
			return BillingApplicationId.CRIS_E;
		else if("C".equalsIgnoreCase(regionCd))
			return BillingApplicationId.CRIS_C;
		else if("W".equalsIgnoreCase(regionCd))
			return BillingApplicationId.CRIS_W;
		else
			return BillingApplicationId.CRIS;
	}
	
	
	/**
	 * Returns null when the input or its address part is missing, even if city, state and zip are
	 * present; otherwise returns a BLG-type address built field by field from whatever parts are
	 * non-null.
	 */
	private CustomerAddress convertBillingAddress(BillingAddressDocument.BillingAddress addr) {
		logger.debug("(+)convertBillingAddress(BillingAddress addr)");
		if (addr == null)
			return null;
		CustomerAddress billingAddr = null;
		try{
			if(addr.getAddress() != null){
				billingAddr = CustomerAddress.Factory.newInstance();
				billingAddr.setAddressType(CustomerAddress.AddressType.BLG);
				if(addr.getAddress().getAddressLineOne() != null)
					billingAddr.setStreetAddress1(addr.getAddress().getAddressLineOne());
				if(addr.getAddress().getAddressLineTwo() != null)
					billingAddr.setStreetAddress2(addr.getAddress().getAddressLineTwo());
				
				if(addr.getCityStateZipCode() != null){
					if(addr.getCityStateZipCode().getCity() != null)
						billingAddr.setCity(addr.getCityStateZipCode().getCity());
					if(addr.getCityStateZipCode().getState() != null){
						try{
							// A state code the enum rejects is logged and the state is left unset
							// while the other parts are kept.
							billingAddr.setStateProvince(CustomerAddress.StateProvince.Enum.forString(addr.getCityStateZipCode().getState()));
						}catch (Exception e) {
							logger.error("Exception caught while parsing the state code from XCASH response: \n",e);
						}
					}
					if(addr.getCityStateZipCode().getZipCode() != null){
						// The zip and the extra postal part are joined with a hyphen, so 12345 and
						// 6789 give 12345-6789, which populateCustomerAcctDataEntity splits again;
						// a postal part without a zip is dropped.
						if(addr.getCityStateZipCode().getPostalCode() != null){
							billingAddr.setPostalCode(addr.getCityStateZipCode().getZipCode()+"-"+addr.getCityStateZipCode().getPostalCode());
						}else{
							billingAddr.setPostalCode(addr.getCityStateZipCode().getZipCode());
						}
					}
				}
			}
		}catch(Exception e){
			// Any other failure is logged and the address filled so far is returned.
			logger.error("Exception caught while parsing the Billing Address from XCASH response: \n",e);
		}
		logger.debug("(-)convertBillingAddress(BillingAddress addr)");
		return billingAddr;
	}
	
	/**
	 * Joins the three name parts in order with spaces, skipping null ones. Parts A and B with no
	 * third give "A B " with a trailing space, and an object with no parts gives an empty string
	 * rather than null, which the caller still sets.
	 */
	private String getCustomerName(CustomerNameDocument.CustomerName custNameObj){
		if(custNameObj == null)
			return null;
		StringBuffer custName = new StringBuffer();
		if(custNameObj.getCustNameOne() != null)
			custName.append(custNameObj.getCustNameOne()).append(" ");
		if(custNameObj.getCustNameTwo() != null)
			custName.append(custNameObj.getCustNameTwo()).append(" ");
		if(custNameObj.getCustNameThree() != null)
			custName.append(custNameObj.getCustNameThree());
		return custName.toString();
	}
	
	/**
	 * determineCustomerType : Method Determines customer type based on the Market Unit and Market Unit Tier Values.
	 */
	
	private String determineCustomerType(String marketUnit, String bGSMCN){
		String customerType = null;
		logger.debug("(+) determineCustomerType");
		logger.debug("Market Unit"+marketUnit);
		logger.debug("Market Unit Tier"+bGSMCN);
		// The tier is trimmed first so padded values such as " K " still match.
		bGSMCN = (bGSMCN!= null) ? bGSMCN.trim():bGSMCN;
		// A null or empty market unit returns null; the only caller passes a non-empty one.
		if(!MiscUtils.isStringNullOrEmpty(marketUnit)){
			if (marketUnit.equalsIgnoreCase("H")){
				customerType ="CON";
			}
			else if (marketUnit.equalsIgnoreCase("D")	|| marketUnit.equalsIgnoreCase("V")
					|| marketUnit.equalsIgnoreCase("C")  || marketUnit.equalsIgnoreCase("O") 
					|| marketUnit.equalsIgnoreCase("P")	|| marketUnit.equalsIgnoreCase("R")
					|| marketUnit.equalsIgnoreCase("I")	|| marketUnit.equalsIgnoreCase("W")) {
				customerType ="WBG";
			}
			else if (marketUnit.equalsIgnoreCase("F") 	|| marketUnit.equalsIgnoreCase("L") 
					|| marketUnit.equalsIgnoreCase("G")  || marketUnit.equalsIgnoreCase("N") 
					|| marketUnit.equalsIgnoreCase("U")  || (marketUnit.equalsIgnoreCase("S")
					&& ("K".equalsIgnoreCase(bGSMCN) || "M".equalsIgnoreCase(bGSMCN)))) {
				customerType ="BGS";
			}
			else if (marketUnit.equalsIgnoreCase("S")) {
				customerType ="SBG";
			}
			else {
				customerType ="BGS";
			}			
		}
		logger.debug("Customer Type"+customerType);
		logger.debug("(-) determineCustomerType");
		return customerType;
	}
	
	/**
	 * determine if ACH is allowed.
	 */
	private boolean isAchAllowed(String returnedCheckHistory){
		logger.debug("(+)isAchAllowed(String returnedCheckHistory)");
		logger.debug("returnedCheckHistory :"+returnedCheckHistory);
		// A null or empty history allows ACH.
		if(MiscUtils.isStringNullOrEmpty(returnedCheckHistory))
			return true;
		StringBuffer buffer = new StringBuffer(returnedCheckHistory);

		int returnedChecksCountInYear = 0;
		boolean isAchAllowed = true;
		// Each digit is added to a running count, and ACH is refused as soon as the count reaches
		// 2. For example, "1 01" adds 1, skips the space, then adds 0 and 1 to reach 2 and returns
		// false, while "100" totals 1 and returns true.
		for (int i = 0; i < buffer.length(); i++) {
			String c = String.valueOf(buffer.charAt(i)); 
			try{
				int retChecksInMonth = Integer.parseInt(c);
				returnedChecksCountInYear = returnedChecksCountInYear + retChecksInMonth;
				if(returnedChecksCountInYear >= 2){
					isAchAllowed = false;
					break;
				}
			}catch(Exception e){
				if(c.equals(" "))
					continue;
				else if(c.equals("*")){
					isAchAllowed = false;
					break;
				}
			}
		}
		logger.debug("(-)isAchAllowed(String returnedCheckHistory)");
		return isAchAllowed;
	}
	
	
	/**
	 * calculateAccountBalances : Method calculates Actual Due Amount, Adjusted Due Amount and Pending Payment Amount,
	 * adding the ENS entity current and past due amounts to the actual and adjusted due amounts.
	 * Pending Payment Amount = Actual Due Amount - Adjusted Due Amount.
	 */
	private void calculateAccountBalances(AccountDataRetrieverWrapper acctDataRetrieverWrapper){
		XcashCashInquiryResponseWrapper xcashCashInqRespWrapper = null;
		BigDecimal totalEntitiesCurrDueAmt = new BigDecimal("0.0");
		BigDecimal totalEntitiesPastDueAmt = new BigDecimal("0.0");
		String invariantId =null;
		String creditDebitCode = null;
		BigDecimal totalDueAmt = null;
		try{
			// The cash response is parsed again from the XML that process stored on the wrapper,
			// not taken from the caller, so this method depends on that XML having been set.
			if(acctDataRetrieverWrapper.getXCASHCashInqResponse() != null){
				xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper(acctDataRetrieverWrapper.getXCASHCashInqResponse());
			}
			List<EntityAllocation> entityAllocationList = acctDataRetrieverWrapper.getEntityAllocationList();
			
			// Only ENS allocations are summed; entries with any other billing code, such as those
			// built by the CRIS step, are skipped. For example, ENS current dues 10.00 and 5.50
			// with past dues 2.00 and 0.00 give totals 15.50 and 2.00.
			if(entityAllocationList != null){
				for(int i = 0; i < entityAllocationList.size(); i++){
					EntityAllocation entityAllocation = entityAllocationList.get(i);
					if(entityAllocation.getEntityBillingAppCd() != null && entityAllocation.getEntityBillingAppCd().equals(EntityAllocation.EntityBillingAppCd.ENS)){
						logger.info("ENS CURR values :"+entityAllocation.getCurrentDueAmount().getBigDecimalValue());
						totalEntitiesCurrDueAmt = totalEntitiesCurrDueAmt.add(entityAllocation.getCurrentDueAmount().getBigDecimalValue());
						logger.info("total ENS Entities current due :"+totalEntitiesCurrDueAmt);
						logger.info("ENS PAST values :"+entityAllocation.getPastDueAmount().getBigDecimalValue());
						totalEntitiesPastDueAmt = totalEntitiesPastDueAmt.add(entityAllocation.getPastDueAmount().getBigDecimalValue());
						logger.info("total ENS Entities Past Due :"+totalEntitiesPastDueAmt);
					}
				}
			}
			invariantId = acctDataRetrieverWrapper.getVendorCustomerId();
			if(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount()!=null && xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount()!=null){
				MonetaryT totalDueAmtObj = MonetaryT.Factory.newInstance();
				totalDueAmtObj.setCurrency("USD");
				creditDebitCode = xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getCreditDebitCode();
				totalDueAmt = new BigDecimal(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
				// Code D keeps the amount positive and code C makes it negative by prefixing a
				// minus sign; any other code leaves the actual due unset, while the unsigned
				// totalDueAmt still feeds the adjusted calculation.
				if("D".equalsIgnoreCase(creditDebitCode)){
					totalDueAmtObj.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount());
					acctDataRetrieverWrapper.setActualDueAmt(totalDueAmtObj);
				}
				else if("C".equalsIgnoreCase(creditDebitCode)){
					totalDueAmtObj.setStringValue("-"+xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
					acctDataRetrieverWrapper.setActualDueAmt(totalDueAmtObj);
				}
			}
			// With an invariant id, the adjusted due comes from AccountLookupSvcHelper, given the
			// unsigned total, its credit/debit code and a payment id; without one, the adjusted
			// due is the total with the same sign rule as the actual due.
			if(!MiscUtils.isStringNullOrEmpty(invariantId)){
				Long paymentId = null;
				if(consolidatedMap.get("MasterRequestId")!=null) {
					try {
						// A MasterRequestId that is not numeric leaves the payment id null and the
						// calculation continues.
						paymentId = new Long((String)consolidatedMap.get("MasterRequestId"));
					} catch (NumberFormatException e) {
						logger.info("Could not parse the master request id. Could be account lookup request id / BTN. Proceeding with null");
					}
				}
				BigDecimal adjustedDueAmt = totalDueAmt == null ? null
						: AccountLookupSvcHelper.calculateAdjustedDueAmount(invariantId, totalDueAmt, creditDebitCode, paymentId);
				// A null result leaves any adjusted due already on the wrapper in place.
				if(adjustedDueAmt != null){
					MonetaryT mt = MonetaryT.Factory.newInstance();
					mt.setBigDecimalValue(adjustedDueAmt);
					mt.setCurrency("USD");
					acctDataRetrieverWrapper.setAdjustedDueAmt(mt);
					logger.info(acctDataRetrieverWrapper.getAdjustedDueAmt());
				}	
			}else{
				MonetaryT mTotalDueAmt = MonetaryT.Factory.newInstance();
				mTotalDueAmt.setCurrency("USD");
				if("D".equalsIgnoreCase(creditDebitCode)){
					mTotalDueAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}else if("C".equalsIgnoreCase(creditDebitCode)){
					mTotalDueAmt.setStringValue("-"+xcashCashInqRespWrapper.getResponseData().getTotalDueAmount().getAmount().toString());
					acctDataRetrieverWrapper.setAdjustedDueAmt(mTotalDueAmt);
				}
			}
			
			if(acctDataRetrieverWrapper.getActualDueAmt()!=null){
				BigDecimal actualDueAmount = acctDataRetrieverWrapper.getActualDueAmt().getBigDecimalValue();
				logger.info("ADR Wrapper actual Due amount :"+actualDueAmount);
				// ENS current and past totals are added to the actual due; for example, 100.00
				// plus 15.50 and 2.00 gives 117.50.
				actualDueAmount  = actualDueAmount.add(totalEntitiesCurrDueAmt).add(totalEntitiesPastDueAmt);
				logger.info("Actual Due Amount : "+actualDueAmount);
				MonetaryT actualDueAmt = MonetaryT.Factory.newInstance();
				actualDueAmt.setCurrency("USD");
				actualDueAmt.setBigDecimalValue(actualDueAmount);
				
				acctDataRetrieverWrapper.setActualDueAmt(actualDueAmt);
			}
			if(acctDataRetrieverWrapper.getAdjustedDueAmt()!=null){
				BigDecimal adjustedAmount =  acctDataRetrieverWrapper.getAdjustedDueAmt().getBigDecimalValue();
				logger.info("ADR Wrapper adjusted Due Amount :"+adjustedAmount);
				// The same totals are added to the adjusted due, so they cancel out in the pending
				// amount below.
				adjustedAmount = adjustedAmount.add(totalEntitiesCurrDueAmt).add(totalEntitiesPastDueAmt);
				logger.info("Adjusted Due Amount : "+adjustedAmount);
				MonetaryT adjustedDueAmt = MonetaryT.Factory.newInstance();
				adjustedDueAmt .setCurrency("USD");
				adjustedDueAmt.setBigDecimalValue(adjustedAmount);
				
				acctDataRetrieverWrapper.setAdjustedDueAmt(adjustedDueAmt);
			}
			// Pending is actual minus adjusted, computed in double and then rounded half-up to two
			// places; it is 0.00 when either amount is missing. For example, 117.50 minus 90.25
			// gives 27.25.
			double pendingAmount = 0.0d;
			if(acctDataRetrieverWrapper.getActualDueAmt()!= null && acctDataRetrieverWrapper.getAdjustedDueAmt() != null){
				pendingAmount = (acctDataRetrieverWrapper.getActualDueAmt().getBigDecimalValue()).doubleValue()-(acctDataRetrieverWrapper.getAdjustedDueAmt().getBigDecimalValue()).doubleValue();
			}
			MonetaryT mPendingAmt = MonetaryT.Factory.newInstance();
			mPendingAmt.setCurrency("USD");
			BigDecimal pendingAmtDecimalVal=new BigDecimal(pendingAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
			mPendingAmt.setBigDecimalValue(pendingAmtDecimalVal); // with 2 decimals
			acctDataRetrieverWrapper.setPedingPmtAmt(mPendingAmt);
			logger.info("Actual Due Amount:"+acctDataRetrieverWrapper.getActualDueAmt());
			logger.info("adjusted Due Amount:"+acctDataRetrieverWrapper.getAdjustedDueAmt());
			logger.info("Pending Amount:"+acctDataRetrieverWrapper.getPedingDueAmt());
		}catch (Exception ex) {
			// Any failure is logged, the amounts already set stay on the wrapper, and the caller
			// continues with the fee.
			logger.error(ex.getMessage(), ex);
		}
		
	}
	
	/**
	 * calculateAccountBalancesforCacheData : Method calculates Adjusted Due Amount and Pending Payment Amount from the cached Actual Due Amount.
	 * Pending Payment Amount = Actual Due Amount - Adjusted Due Amount.
	 */
	private void calculateAccountBalancesforCacheData(AccountDataRetrieverWrapper acctDataRetrieverWrapper){
		String invariantId =null;
		// creditDebitCode is never assigned in this method, so the helper always receives null for
		// it, together with the stored actual due.
		String creditDebitCode = null;
		try{
			
			invariantId = acctDataRetrieverWrapper.getVendorCustomerId();
			// The actual due must already be on the wrapper; if it is missing, this line throws
			// and the catch below logs it, leaving adjusted and pending amounts as loaded.
			BigDecimal totalDueAmt = acctDataRetrieverWrapper.getActualDueAmt().getBigDecimalValue();
			if(!MiscUtils.isStringNullOrEmpty(invariantId)){
				Long paymentId = null;
				if(consolidatedMap.get("MasterRequestId")!=null) {
					try {
						paymentId = new Long((String)consolidatedMap.get("MasterRequestId"));
					} catch (NumberFormatException e) {
						logger.info("Could not parse the master request id. Could be account lookup request id / BTN. Proceeding with null");
					}
				}
				BigDecimal adjustedDueAmt = AccountLookupSvcHelper.calculateAdjustedDueAmount(invariantId, totalDueAmt, creditDebitCode, paymentId);
				if(adjustedDueAmt != null){
					MonetaryT mt = MonetaryT.Factory.newInstance();
					mt.setBigDecimalValue(adjustedDueAmt);
					mt.setCurrency("USD");
					acctDataRetrieverWrapper.setAdjustedDueAmt(mt);
					logger.info(acctDataRetrieverWrapper.getAdjustedDueAmt());
				}	
			}else{
				// Without an invariant id, the adjusted due is the very same object as the actual
				// due, so the pending amount comes out as 0.00.
				acctDataRetrieverWrapper.setAdjustedDueAmt(acctDataRetrieverWrapper.getActualDueAmt());
			}
			
			// Same pending rule as calculateAccountBalances: double subtraction, then half-up
			// rounding to two places, and 0.00 when either side is missing.
			double pendingAmount = 0.0d;
			if(acctDataRetrieverWrapper.getActualDueAmt()!= null && acctDataRetrieverWrapper.getAdjustedDueAmt() != null){
				pendingAmount = (acctDataRetrieverWrapper.getActualDueAmt().getBigDecimalValue()).doubleValue()-(acctDataRetrieverWrapper.getAdjustedDueAmt().getBigDecimalValue()).doubleValue();
			}
			MonetaryT mPendingAmt = MonetaryT.Factory.newInstance();
			mPendingAmt.setCurrency("USD");
			BigDecimal pendingAmtDecimalVal=new BigDecimal(pendingAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
			mPendingAmt.setBigDecimalValue(pendingAmtDecimalVal); // with 2 decimals
			acctDataRetrieverWrapper.setPedingPmtAmt(mPendingAmt);
			logger.info("Actual Due Amount:"+acctDataRetrieverWrapper.getActualDueAmt());
			logger.info("adjusted Due Amount:"+acctDataRetrieverWrapper.getAdjustedDueAmt());
			logger.info("Pending Amount:"+acctDataRetrieverWrapper.getPedingDueAmt());
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		
	} 
	
	/**
	 * calculateConvFeeAmount : Method Gets Convenience Fee based on State Code, input channelCode and customer type.
	 * If no fee is found that way, the fee for card payments is calculated instead.
	 */
					  
	private void calculateConvFeeAmount(AccountDataRetrieverWrapper acctDataRetrieverWrapper){
		try{
			// The fee is looked up only when the customer type is known.
			if(acctDataRetrieverWrapper.getCustomerType() != null){
				String inputChannelCode = null;
				if(consolidatedMap.get("InputChannelCode") != null) {
					inputChannelCode = (String)consolidatedMap.get("InputChannelCode");
				}
				logger.info("State Code = "+acctDataRetrieverWrapper.getLocationStateCode());
				logger.info("Customer Type = "+acctDataRetrieverWrapper.getCustomerType().toString());
				logger.info("inputChannelCode = "+inputChannelCode);
				MonetaryT convFee = MonetaryT.Factory.newInstance();
				BigDecimal convFeeD = null;
				convFee.setCurrency("USD");
				// The first lookup uses the location state code, the input channel code from the
				// map and the customer type.
				convFeeD = AccountLookupSvcHelper.getConvenienceFeeAmount(acctDataRetrieverWrapper.getLocationStateCode(), inputChannelCode, acctDataRetrieverWrapper.getCustomerType().toString());
				logger.info("convFee Amount"+convFeeD);
				// When the first lookup finds nothing, the card fee is calculated from request
				// identifiers in the map, with a count of 1 and market unit NA when the wrapper
				// has none.
				if (convFeeD == null) {
					String billingApplicationId = acctDataRetrieverWrapper.getBillingApplicationId() == null ? null : acctDataRetrieverWrapper.getBillingApplicationId().toString(); 
					String billingAccountId = consolidatedMap.get("BillingAccountId")== null ? null : consolidatedMap.get("BillingAccountId").toString(); 
					String accountLookUpId = consolidatedMap.get("AccountLookUpId")==null? null : consolidatedMap.get("AccountLookUpId").toString();
					String msgSrcSystem = consolidatedMap.get("MsgSrcSystem") == null ? null : consolidatedMap.get("MsgSrcSystem").toString();
					String marketUnit = MiscUtils.isStringNullOrEmpty(acctDataRetrieverWrapper.getMarketUnit()) ? "NA":acctDataRetrieverWrapper.getMarketUnit().toString();
					convFeeD = ConvinienceFeeUtil.calcConvenienceFeeForPaymentMethod(accountLookUpId, billingAccountId, billingApplicationId, inputChannelCode, msgSrcSystem, acctDataRetrieverWrapper.getCustomerType().toString(), 1, marketUnit, null, null, null, "CARD");
					logger.info("AccountLookupResponse: ConvFee is set as "+convFeeD);
				}
				if(convFeeD != null)
					convFee.setBigDecimalValue(convFeeD);
				acctDataRetrieverWrapper.setConvenienceFeeAmt(convFee);
			}
			// A zero USD fee is set only when no fee object exists at this point, which happens
			// when the customer type is null and none was present beforehand.
			if(acctDataRetrieverWrapper.getConvenienceFeeAmt() == null){
				MonetaryT convFee = MonetaryT.Factory.newInstance();
				convFee.setCurrency("USD");
				convFee.setBigDecimalValue(new BigDecimal(0));
				acctDataRetrieverWrapper.setConvenienceFeeAmt(convFee);
			}
		}catch(Exception ex){
			// A failure is logged and the wrapper keeps whatever fee it had.
			logger.error("Failed to get Convinence Fee Amount",ex);
		}
	}
	
	/**
	 * Maps account attributes from the first details entry of the multi inquiry; further entries
	 * are ignored.
	 */
	private void populateMultiInqResponseToADRWrapper(XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper,AccountDataRetrieverWrapper acctDataRetrieverWrapper){
		if(xcashMultiInqRespWrapper.getResponseData().getDetailsList() != null){
			List<MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details> detailList = xcashMultiInqRespWrapper.getResponseData().getDetailsList();
			if(detailList != null && !detailList.isEmpty()){
				MultipleAcctInqResponseDocument.MultipleAcctInqResponse.ResponseData.Details details = detailList.get(0);
				if(details != null){
					acctDataRetrieverWrapper.setBillingApplicationId(determineBillingApplicationId(details.getRegionCode()));
					/**
					 * set Lifeline Code
					 */
					if(!MiscUtils.isStringNullOrEmpty(details.getLifeLIneCode()))
						acctDataRetrieverWrapper.setLifeLineCode(details.getLifeLIneCode());
					// Each code is converted in its own try block, so a value its enum rejects
					// loses only that one field.
					try{
						if(details.getAcctStatusCode()!= null  && !MiscUtils.isStringNullOrEmpty(details.getAcctStatusCode()))
							acctDataRetrieverWrapper.setAccountStatusCode(AcctStatusCode.Enum.forString(details.getAcctStatusCode()));
					}catch(Exception e){
						logger.error("Exception caught while setting the Account Status Code:",e);
					}
					try{
						if(details.getEntityFinalCode()!= null  && !MiscUtils.isStringNullOrEmpty(details.getEntityFinalCode()))
							acctDataRetrieverWrapper.setEntityFinalCode(EntityFinalCode.Enum.forString(details.getEntityFinalCode()));
					}catch(Exception e){
						logger.error("Exception caught while setting the Entity Final Code :",e);
					}
					try{
						if(details.getWholesaleRetailCode()!= null  && !MiscUtils.isStringNullOrEmpty(details.getWholesaleRetailCode()))
							acctDataRetrieverWrapper.setWholesaleRetailCode(WholesaleRetailCode.Enum.forString(details.getWholesaleRetailCode()));
					}catch(Exception e){
						logger.error("Exception caught while setting the Wholesale Retail Code :",e);
					}
					/* Customer Name format to CustomerName */
					String custName = getCustomerName(details.getCustomerName());
					if(custName != null)
						acctDataRetrieverWrapper.setCustomerName(custName.toString());
			    	
					/* Customer Address Mappings */
					CustomerAddress billingAddress = convertBillingAddress(details.getBillingAddress());
		    		if(billingAddress != null)
		    			acctDataRetrieverWrapper.setCustomerAddress(billingAddress);
		    		
		    		/**
		    		 * Determining Customer Type after getting Market Unit Tier and Market Unit
		    		 */
		    		
		    		if(!MiscUtils.isStringNullOrEmpty(details.getMarketUnit())){
		    			logger.debug("Market Unit"+details.getMarketUnit());
		    			logger.debug("Market Unit Tier"+details.getMarketUnitTier());
		    			String customerType  = determineCustomerType(details.getMarketUnit(),details.getMarketUnitTier());
		    			logger.debug("Customer Type "+customerType);
		    			try{
		    				acctDataRetrieverWrapper.setMarketUnit(details.getMarketUnit());
		    				acctDataRetrieverWrapper.setCustomerType(CustomerType.Enum.forString(customerType));
		    				logger.debug("Customer Type acctLookupResponse"+acctDataRetrieverWrapper.getCustomerType().toString());
		    			}catch(Exception e){
		    				logger.error("Exception caught while setting customer type :\n",e);
		    			}
		    		}
		    		
		    			
		    		// CREDITCARD maps to CC, CHECKNGEFT to AH and NONE to CA, ignoring case; any
		    		// other value leaves the payment method unset.
		    		if(details.getPaymentMethod()!= null ){
		    			String payMethod = details.getPaymentMethod();
		    			if(payMethod.equalsIgnoreCase("CREDITCARD")){
		    				acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("CC"));
		    			}else if(payMethod.equalsIgnoreCase("CHECKNGEFT")){
		    				acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("AH"));
		    			}else if(payMethod.equalsIgnoreCase("NONE")){
		    				acctDataRetrieverWrapper.setPaymentMethod(PaymentMethod.Enum.forString("CA"));
		    			}
		    		}
		    		
		    		// An empty treatment system code is replaced by the name of
		    		// CajunTreatmentInd.X, so the indicator is set whenever a details entry
		    		// exists.
		    		if (!MiscUtils.isStringNullOrEmpty(details.getTreatmentSysCode())) {
						acctDataRetrieverWrapper.setCAJUNTreatmentIndicator(details.getTreatmentSysCode());						
					}
					else {
						acctDataRetrieverWrapper.setCAJUNTreatmentIndicator(ADRProcessConstants.CajunTreatmentInd.X.name());
					}
		    		
				}
			}
		}
		// The multi call status is copied even when no details entry was found.
		acctDataRetrieverWrapper.setMultiInqCallStatus(xcashMultiInqRespWrapper.getResponseStatus().getReturnStatus());
	}
	
	private void populateCashInqResponseToADRWrapper(XcashCashInquiryResponseWrapper xcashCashInqRespWrapper,AccountDataRetrieverWrapper acctDataRetrieverWrapper){
		// Current charges are mapped only when both the charges object and its amount exist; the
		// last bill cycle day is read only inside this block, so a response without current
		// charges also leaves the cycle day unset.
		if(xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges() != null&& 
				xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount() != null){
			MonetaryT lastBillCurrentChargesAmt = MonetaryT.Factory.newInstance();
			lastBillCurrentChargesAmt.setCurrency("USD");
			if(xcashCashInqRespWrapper.getResponseData().getLastBillCycleDate() != null){
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					Calendar cal = Calendar.getInstance();
					// The date goes through DateUtil's string form and is parsed back as
					// MM/dd/yyyy; a string in another form fails to parse, is logged, and leaves
					// the cycle day unset.
					cal.setTime(sdf.parse(DateUtil.convertDateToString(xcashCashInqRespWrapper.getResponseData().getLastBillCycleDate().getTime())));
					acctDataRetrieverWrapper.setLastBillCycleDay(cal);
				}catch(Exception ex){
					logger.error(ex.getMessage(),ex); 
				}
			}
			// Code D keeps the charges positive, C negates them with a minus prefix, and any other
			// code leaves them unset.
			if(xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getCreditDebitCode().equalsIgnoreCase("D")){
				lastBillCurrentChargesAmt.setBigDecimalValue(xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount());
				acctDataRetrieverWrapper.setLastBillCurrentChargesAmt(lastBillCurrentChargesAmt);
			}
			else if (xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getCreditDebitCode().equalsIgnoreCase("C")){
				lastBillCurrentChargesAmt.setStringValue("-"+xcashCashInqRespWrapper.getResponseData().getLastBillCurrCharges().getAmount().toString());
				acctDataRetrieverWrapper.setLastBillCurrentChargesAmt(lastBillCurrentChargesAmt);
			}
		}
		acctDataRetrieverWrapper.setACHAllowedFlag(isAchAllowed(xcashCashInqRespWrapper.getResponseData().getReturnedCheckHist()));
		// The unpaid balance is copied as given, with no credit/debit sign applied.
		if(xcashCashInqRespWrapper.getResponseData() != null && xcashCashInqRespWrapper.getResponseData().getLastBillUnpaidBalance() != null){
			BigDecimal lassBillUnPaidBalAmt = xcashCashInqRespWrapper.getResponseData().getLastBillUnpaidBalance().getAmount();
			MonetaryT mBillUpaidBalAmt = MonetaryT.Factory.newInstance();
			mBillUpaidBalAmt.setCurrency("USD");
			mBillUpaidBalAmt.setBigDecimalValue(lassBillUnPaidBalAmt);
			acctDataRetrieverWrapper.setUnpaidBalanceAmt(mBillUpaidBalAmt);
		}
		if(xcashCashInqRespWrapper.getResponseData().getLocStateCode()!= null)
			acctDataRetrieverWrapper.setLocationStateCode(xcashCashInqRespWrapper.getResponseData().getLocStateCode());
		
		acctDataRetrieverWrapper.setXcashCashInqCallStatus(xcashCashInqRespWrapper.getResponseStatus().getReturnStatus());
	}
	
	/**
	 * Builds one allocation per CRIS entity detail and replaces the wrapper's list with them; an
	 * absent or empty detail list leaves the wrapper untouched.
	 */
	private void populateCRISEntityInfoToADRWrapper(XcashEntityBalInqResponseWrapper xcashEntityBalInqRespWrapper,AccountDataRetrieverWrapper acctDataRetrieverWrapper) throws Exception{
		if(xcashEntityBalInqRespWrapper != null && xcashEntityBalInqRespWrapper.getResponseData() != null && xcashEntityBalInqRespWrapper.getResponseData().getDetailsList() != null && xcashEntityBalInqRespWrapper.getResponseData().getDetailsList().size()>0){
			List<CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData.Details> detailList = xcashEntityBalInqRespWrapper.getResponseData().getDetailsList();
			EntityAllocation[] entityAllocationArr = new EntityAllocation[detailList.size()];
			EntityCdDefCache entityCdCache = EntityCdDefCache.getInstance();
			for(int i=0; i<detailList.size();i++){
				CRISEntityBalancesResponseDocument.CRISEntityBalancesResponse.ResponseData.Details entityDetail = detailList.get(i);
				entityDetail.getEntityCode();
				entityAllocationArr[i] = EntityAllocation.Factory.newInstance();
				entityAllocationArr[i].setEntityCode(entityDetail.getEntityCode());
				// The entity type comes from EntityCdDefCache; a code the cache does not know gets
				// UNREG, and a null code gets no type.
				if(entityAllocationArr[i].getEntityCode() != null && entityCdCache.getEntityCdDef(entityAllocationArr[i].getEntityCode()) != null){
					String entityType = entityCdCache.getEntityCdDef(entityAllocationArr[i].getEntityCode()).getEntityType();
					entityAllocationArr[i].setEntityType(entityType);
				}
				else if(entityAllocationArr[i].getEntityCode() != null){
					entityAllocationArr[i].setEntityType("UNREG");
				}
				// Each CRIS allocation takes the billing account id from the map, and the
				// application code only when the map has one.
				entityAllocationArr[i].setEntityBillingAccountId((String)consolidatedMap.get("BillingAccountId"));
				if(consolidatedMap.get("BillingApplicationId") != null)
					entityAllocationArr[i].setEntityBillingAppCd(EntityAllocation.EntityBillingAppCd.Enum.forString((String)consolidatedMap.get("BillingApplicationId")));
				MonetaryT CurrentDueAmount = MonetaryT.Factory.newInstance();
				CurrentDueAmount.setCurrency("USD");
				BigDecimal toa =null;
				BigDecimal tpoa =null;
				// Current due needs both the total owing and past owing amounts; each is negated
				// for code C, then current due is total minus past. For example, total owing
				// 120.00 D and past owing 20.00 C give 120.00 minus -20.00, so 140.00, with past
				// due -20.00.
				if(entityDetail.getTotalOwingAmount() != null && entityDetail.getTotalOwingAmount().getAmount() != null &&
						entityDetail.getTotalPastOwingAmt() != null && entityDetail.getTotalPastOwingAmt().getAmount() != null){
					String toaCreditDebitCode = entityDetail.getTotalOwingAmount().getCreditDebitCode();
					String tpoaCreditDebitCode = entityDetail.getTotalPastOwingAmt().getCreditDebitCode();
					// setScale(2) without a rounding mode throws ArithmeticException for an amount
					// with more than two decimal places, and that exception leaves this method.
					toa =entityDetail.getTotalOwingAmount().getAmount().setScale(2);
					tpoa =entityDetail.getTotalPastOwingAmt().getAmount().setScale(2);
					if("C".equalsIgnoreCase(toaCreditDebitCode))
						toa = toa.negate();
					if("C".equalsIgnoreCase(tpoaCreditDebitCode))
						tpoa = tpoa.negate();
					BigDecimal currDueAmount = toa.subtract(tpoa).setScale(2, RoundingMode.HALF_UP);
					CurrentDueAmount.setBigDecimalValue(currDueAmount);
				}else{
					CurrentDueAmount.setBigDecimalValue(new BigDecimal(0));
				}
				entityAllocationArr[i].setCurrentDueAmount(CurrentDueAmount);
				
				MonetaryT pastDueAmount = MonetaryT.Factory.newInstance();
				pastDueAmount.setCurrency("USD");
				// Past due reuses the signed value from above, or computes it the same way when
				// the total owing was missing; no past owing amount gives 0.
				if(entityDetail.getTotalPastOwingAmt()!= null && entityDetail.getTotalPastOwingAmt().getAmount()!= null){
					if(tpoa == null){
						tpoa = entityDetail.getTotalPastOwingAmt().getAmount().setScale(2);
						if("C".equalsIgnoreCase(entityDetail.getTotalPastOwingAmt().getCreditDebitCode()))
							tpoa = tpoa.negate();
					}
					pastDueAmount.setBigDecimalValue(tpoa);
				}
				else{
					pastDueAmount.setBigDecimalValue(new BigDecimal(0));
				}
				entityAllocationArr[i].setPastDueAmount(pastDueAmount);
				
				MonetaryT pwoAmountMone = MonetaryT.Factory.newInstance();
				pwoAmountMone.setCurrency("USD");
				// Set pwoAmount to be Zero
				pwoAmountMone.setBigDecimalValue(new BigDecimal(0));
				entityAllocationArr[i].setPWOAmt(pwoAmountMone);
			}
			acctDataRetrieverWrapper.setEntityAllocationList(entityAllocationArr);
		}
	}
	
	/**
	 * Appends one ENS allocation per entity in the ENS response to the allocations already on the
	 * wrapper, tagging each with the OBAN account and the ENS billing code.
	 */
	private void populateENSEntityInfoToADRWrapper(AccountDataRetrieverWrapper acctDataRetrieverWrapper) throws Exception{
		List<EntityAllocation> entityAllocationList = null;
		ENSResponseSubServiceDataDocument responseDocument = null;
		boolean setCurrentDueAmountZero = false;
		String applyIndicator = propMgr.getStringProperty("CCB35Validation", "ApplyIndicator");
		// With ApplyIndicator Y, an ENS bill date later than the CRIS last bill cycle day zeroes
		// every ENS current due, while past due and PWO are kept; a missing date on either side
		// leaves amounts as reported.
		if("Y".equalsIgnoreCase(applyIndicator)) {
			Date ensLastBillDate = null;
			Date crisLastBillDate = null;
			if(acctDataRetrieverWrapper.getLastBillCycleDay()!= null)
				crisLastBillDate = acctDataRetrieverWrapper.getLastBillCycleDay().getTime();
			logger.info("crisLastBillDate--> "+crisLastBillDate);
			if(consolidatedMap.containsKey("ENSBillDate")) {
				// ENSBillDate is parsed with the Date(String) constructor; a value it cannot parse
				// throws IllegalArgumentException, which leaves this method.
				ensLastBillDate = new Date((String)consolidatedMap.get("ENSBillDate"));
				logger.info((String)consolidatedMap.get("ENSBillDate"));
			}
			logger.info("ensLastBillDate--> "+ensLastBillDate);
			if(ensLastBillDate != null && crisLastBillDate != null) {
				if(ensLastBillDate.after(crisLastBillDate))
					setCurrentDueAmountZero = true;
				}
			}
			// The response is parsed from the entry the caller checked for null; a response with
			// no allocation list leaves the wrapper unchanged.
			responseDocument = ENSResponseSubServiceDataDocument.Factory.parse((String)consolidatedMap.get("ENSEntityBalInqResponseData"));
		com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument.ENSResponseSubServiceData ensResponseSubServiceData = responseDocument.getENSResponseSubServiceData();
			if(ensResponseSubServiceData != null && ensResponseSubServiceData.getEntityAllocationList() != null) {
				// Reusing the existing list keeps CRIS entries first, with ENS entries following
				// them.
				if(acctDataRetrieverWrapper.getEntityAllocationList() != null)
					entityAllocationList = acctDataRetrieverWrapper.getEntityAllocationList(); 
				else entityAllocationList = new ArrayList<EntityAllocation>();
		List<com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument.ENSResponseSubServiceData.EntityAllocation> entityAllocation = ensResponseSubServiceData.getEntityAllocationList();
		for(int i=0; i<entityAllocation.size();i++) {
			EntityAllocation entityAllocationObj = EntityAllocation.Factory.newInstance();
			entityAllocationObj.setEntityCode(entityAllocation.get(i).getEntityCode());
			if(entityAllocationObj.getEntityCode() != null && EntityCdDefCache.getInstance().getEntityCdDef(entityAllocationObj.getEntityCode()) != null ){
				String entityType = EntityCdDefCache.getInstance().getEntityCdDef(entityAllocationObj.getEntityCode()).getEntityType();
				entityAllocationObj.setEntityType(entityType);
			}	
			else if(entityAllocationObj.getEntityCode() != null) {
				entityAllocationObj.setEntityType("UNREG");
			}
			entityAllocationObj.setEntityBillingAccountId((String)consolidatedMap.get("OBAN"));
			entityAllocationObj.setEntityBillingAppCd(EntityAllocation.EntityBillingAppCd.ENS);
			MonetaryT CurrDueAmt = MonetaryT.Factory.newInstance();
			CurrDueAmt.setCurrency("USD");
			if(entityAllocation.get(i).getCurrentBalance() != null) {
				logger.info("ENS curr bal --> "+(entityAllocation.get(i).getCurrentBalance().getBigDecimalValue()).doubleValue());
				// Amounts pass through double and back via BigDecimal.valueOf, so a balance of
				// 10.50 comes back as 10.5 and its scale is not kept.
				Double currentDueBalance = ((entityAllocation.get(i).getCurrentBalance().getBigDecimalValue()).doubleValue());
				CurrDueAmt.setBigDecimalValue(BigDecimal.valueOf(currentDueBalance));
			}	
			else {
				CurrDueAmt.setBigDecimalValue( new BigDecimal(0));
			}
			
			// The zeroing decided above overrides the reported current balance for every ENS
			// entity alike.
			if(setCurrentDueAmountZero) {
				CurrDueAmt.setBigDecimalValue(new BigDecimal(0));
			}
			
			entityAllocationObj.setCurrentDueAmount(CurrDueAmt);
			MonetaryT pastDueAmt = MonetaryT.Factory.newInstance();
			pastDueAmt.setCurrency("USD");
			if(entityAllocation.get(i).getPastDueBalance()!=null) {
				Double pastDueBalance = ((entityAllocation.get(i).getPastDueBalance().getBigDecimalValue()).doubleValue());
				pastDueAmt.setBigDecimalValue(BigDecimal.valueOf(pastDueBalance));	
			}
			else {
				pastDueAmt.setBigDecimalValue(new BigDecimal(0));
			}
			entityAllocationObj.setPastDueAmount(pastDueAmt);
			MonetaryT pwoAmtMone = MonetaryT.Factory.newInstance();
			pwoAmtMone.setCurrency("USD");
			if(entityAllocation.get(i).getPWOAmt()!=null) {
				Double pwoAmount = ((entityAllocation.get(i).getPWOAmt().getBigDecimalValue()).doubleValue());
				pwoAmtMone.setBigDecimalValue(BigDecimal.valueOf(pwoAmount));
			}
			else {
				pwoAmtMone.setBigDecimalValue(new BigDecimal(0));
			}
			entityAllocationObj.setPWOAmt(pwoAmtMone);
			entityAllocationList.add(entityAllocationObj);
			}
				// The combined CRIS and ENS list is stored back as an array, replacing the
				// wrapper's list.
				acctDataRetrieverWrapper.setEntityAllocationList(entityAllocationList.toArray(new EntityAllocation[entityAllocationList.size()]));
			}
			
	}
	
	/**
	 * Copies scalar values from the map and the wrapper onto the record; most fields are set only
	 * when present, while the billing account id and the market unit are copied even when null.
	 */
	private void populateCustomerAcctDataEntity(CustomerAccountData custAcctData,AccountDataRetrieverWrapper adrWrapper){
		if(consolidatedMap.get("AccountLookUpId") != null){
			String requestId = (String)consolidatedMap.get("AccountLookUpId");
			custAcctData.setAccountLookupId(requestId);
		}
		String billingAcctId = (String)consolidatedMap.get("BillingAccountId");
		custAcctData.setBillingAccountId(billingAcctId);
		if(consolidatedMap.get("OBAN") != null){
			custAcctData.setOban((String)consolidatedMap.get("OBAN"));
		}
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getVendorCustomerId()))
			custAcctData.setVendorCustomerId(adrWrapper.getVendorCustomerId());
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getEmail()))
			custAcctData.setCustomerEmail(adrWrapper.getEmail());
		if(adrWrapper.getBillingApplicationId() != null)
			custAcctData.setBillingApplcationId(adrWrapper.getBillingApplicationId().toString());
		if(adrWrapper.getCustomerType() != null)
			custAcctData.setCustomerType(adrWrapper.getCustomerType().toString());
		if(adrWrapper.getAccountStatusCode() != null)
			custAcctData.setAccountStatusCd(adrWrapper.getAccountStatusCode().toString());
		if(adrWrapper.getPaymentMethod() != null)
			custAcctData.setPaymentMethod(adrWrapper.getPaymentMethod().toString());
		if(adrWrapper.getLifeLineCode() != null)
			custAcctData.setLifeLineCd(adrWrapper.getLifeLineCode());
		custAcctData.setMarketUnit(adrWrapper.getMarketUnit());
		if(adrWrapper.getEntityFinalCode() != null)
			custAcctData.setEntityFinalCd(adrWrapper.getEntityFinalCode().toString());
		if(adrWrapper.getWholesaleRetailCode() != null)
			custAcctData.setWholeSaleRetailCd(adrWrapper.getWholesaleRetailCode().toString());
		if(adrWrapper.getCustomerAddress() != null){
			CustomerAddress customerAddress = adrWrapper.getCustomerAddress();
			if(!MiscUtils.isStringNullOrEmpty(customerAddress.getStreetAddress1()))
				custAcctData.setCustomerAddressLine1(customerAddress.getStreetAddress1());
			if(!MiscUtils.isStringNullOrEmpty(customerAddress.getStreetAddress2()))
				custAcctData.setCustomerAddressLine2(customerAddress.getStreetAddress2());
			if(!MiscUtils.isStringNullOrEmpty(customerAddress.getCity()))
				custAcctData.setCustomerAddressCity(customerAddress.getCity());
			if(customerAddress.getStateProvince() != null){
				custAcctData.setCustomerAddressState(customerAddress.getStateProvince().toString());
			}
			// The postal code is split on the hyphen: 12345-6789 stores zip 12345 and postal part
			// 6789, while a value without exactly one hyphen is stored whole as the zip.
			if(!MiscUtils.isStringNullOrEmpty(customerAddress.getPostalCode())){
				String postalCodeArr [] = customerAddress.getPostalCode().split("-");
				if (postalCodeArr.length == 2) {
					custAcctData.setCustomerAddressZipCode(postalCodeArr[0]);
					custAcctData.setCustomerAddressPostalCode(postalCodeArr[1]);
				}
				else{
					custAcctData.setCustomerAddressZipCode(customerAddress.getPostalCode());
				}
			}
		}
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerName()))
			custAcctData.setCustomerName(adrWrapper.getCustomerName());
		// Monetary values are stored on the record as double.
		if(adrWrapper.getConvenienceFeeAmt() != null && adrWrapper.getConvenienceFeeAmt().getBigDecimalValue() != null)
			custAcctData.setConvenienceFeeNo(adrWrapper.getConvenienceFeeAmt().getBigDecimalValue().doubleValue());
		if(adrWrapper.getLastBillCurrentChargesAmt()!= null)
			custAcctData.setLastBillCurrChrgsAmt(adrWrapper.getLastBillCurrentChargesAmt().getBigDecimalValue().doubleValue());
		if(adrWrapper.getActualDueAmt() != null){
			custAcctData.setActualDueAmt(adrWrapper.getActualDueAmt().getBigDecimalValue().doubleValue());
		}
		// The ACH flag is stored as Y or N, and stays unset when the wrapper has no flag.
		if(adrWrapper.getACHAllowedFlag() != null){
			if(adrWrapper.getACHAllowedFlag())
				custAcctData.setAchAllowedFlag("Y");
			else
				custAcctData.setAchAllowedFlag("N");
		}
		if(adrWrapper.getUnpaidBalanceAmt()!= null)
			custAcctData.setLastUnPaidBalanceAmt(adrWrapper.getUnpaidBalanceAmt().getBigDecimalValue().doubleValue());
		if(adrWrapper.getPedingDueAmt() != null){
			custAcctData.setPendingDueAmt(adrWrapper.getPedingDueAmt().getBigDecimalValue().doubleValue());
		}
		if(adrWrapper.getAdjustedDueAmt() != null){
			custAcctData.setAdjustedDueAmt(adrWrapper.getAdjustedDueAmt().getBigDecimalValue().doubleValue());
		}
		if(adrWrapper.getCreditClass() != null){
			custAcctData.setCreditClass(adrWrapper.getCreditClass().toString());
		}
		if(adrWrapper.getLastBillCycleDay()!=null) {
			custAcctData.setLastBillCyleDate(adrWrapper.getLastBillCycleDay().getTime());
		}
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerAccountStatus())){
			custAcctData.setCustomerAccountStatus(adrWrapper.getCustomerAccountStatus());
		}
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getCAJUNTreatmentIndicator())){
			custAcctData.setCajunTreatmentInd(adrWrapper.getCAJUNTreatmentIndicator());
		}
		
		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getPrimaryClassOfService())){
			custAcctData.setClassOfService(adrWrapper.getPrimaryClassOfService());
		}

		if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getLocationStateCode())){
			custAcctData.setLocationStateCode(adrWrapper.getLocationStateCode());
		}

	}
	
	//Builds EntityBalance records from the wrapper's entity allocations
	private void populateEntBalEntity(CustomerAccountData custAcctData,AccountDataRetrieverWrapper adrWrapper,AuditingFields auditFields){
		// One balance is built per allocation, each linked back to the record and sharing its
		// audit fields; with no allocations, the record gets no balance set at all.
		List<EntityAllocation> entityAllocationList = adrWrapper.getEntityAllocationList();
		Set<EntityBalance> entityBalanceSet = null;
		if(entityAllocationList != null && entityAllocationList.size() > 0){
			entityBalanceSet = new HashSet<EntityBalance>();
			for(int i = 0; i< entityAllocationList.size(); i++){
				EntityAllocation entityAllocation = entityAllocationList.get(i);
				EntityBalance entityBalance = new EntityBalance();
				entityBalance.setEntityCd(entityAllocation.getEntityCode());
				if(entityAllocation.getEntityBillingAccountId() != null)
					entityBalance.setEntityBillingAcctId(entityAllocation.getEntityBillingAccountId());
				if(entityAllocation.getEntityBillingAppCd() != null)
					entityBalance.setEntityBillingAppCd(entityAllocation.getEntityBillingAppCd().toString());
				// Amounts are copied as double, and a missing amount leaves that column unset
				// rather than zero.
				if(entityAllocation.getCurrentDueAmount() != null)
					entityBalance.setCurrentDueAmt(entityAllocation.getCurrentDueAmount().getBigDecimalValue().doubleValue());
				if(entityAllocation.getPastDueAmount() != null)
					entityBalance.setPastDueAmt(entityAllocation.getPastDueAmount().getBigDecimalValue().doubleValue());
				if(entityAllocation.getPWOAmt() != null)
					entityBalance.setPwoAmount(entityAllocation.getPWOAmt().getBigDecimalValue().doubleValue());
				entityBalanceSet.add(entityBalance);
				entityBalance.setCustomerAcctData(custAcctData);
				entityBalance.setAuditFields(auditFields);
			}
			custAcctData.setEntityBalance(entityBalanceSet);
		}
	}
	
	/**
	 * Truncates the amount to two decimal places.
	 */
	private BigDecimal truncateDecimalValue(double amount){
		// Cuts the decimal part of the double's string form to two digits without rounding:
		// 12.3456 gives 12.34, -1.239 gives -1.23, and 12.3 stays 12.3.
		String [] sArr = String.valueOf(amount).split("\\.");
		String turncatedAmount = String.valueOf(amount);
		if(sArr.length>1 && sArr[1].length()>2){
			turncatedAmount = sArr[0] + "." + sArr[1].substring(0, 2);
		}
		return new BigDecimal(turncatedAmount);
	}
	
}
