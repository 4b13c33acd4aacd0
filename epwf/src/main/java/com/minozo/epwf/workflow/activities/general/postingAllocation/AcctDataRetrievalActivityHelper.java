/*
 * Static helpers for account data retrieval. They translate a billing account id for XCASH, look
 * up a stored customer account data id, and read a shared input map to decide whether an AMWS call
 * is needed and whether the account is a combo account. They also copy a CustomerAccountData row
 * and its entity balances into an AccountDataRetrieverWrapper, build ErrorList responses, and copy
 * posting allocations onto a new payment. isAMWSCallRequired writes InvariantId and
 * IsAMWSCallRequired back into the caller's map. populateCustAcctDataToAdrWrapper calls
 * populateEntityInfoToAdrWrapper as its last step, and several methods log failures and return
 * null or a default instead of throwing.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.constants.ADRProcessConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.PaymentValidationsHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.CustomerAccountData;
import com.minozo.epwf.model.CustomerAccountMiscData;
import com.minozo.epwf.model.EntityBalance;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.cache.EntityCdDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.CustomerAccountDataDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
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
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * AcctDataRetrievalActivityHelper is a helper class provides methods to perform 
 * some common business logic for Account Data retrieval For other Services.
 * 
 * @see 
 *      com.minozo.epwf.common.validations.PaymentValidationsHelper
 */
public class AcctDataRetrievalActivityHelper {
	
	//Logger configuration
	private static Log logger = LogFactory.getLog(AcctDataRetrievalActivityHelper.class);
	
	/** 
	 * Property Manager that exposes methods to be able to read
     * and initialize property values
	 */
	PropertyManager propMgr = PropertyManagerImpl.getInstance();
	
	

	/** This method gets the translated value for Billing Account ID which is more 
	 * relevant and consistent  to XCASH application. If the Billing Application
	 * code is CRIS, this method builds the BTN and stores into the billing account Id.
	 * 
	 * @param billingAppIdFromReq : Billing Application Code
	 * @param billingAcctIdFromReq : Billing Account Code
	 * @return billingAcctIdForXCash : translated Billing Account Code, null if the CRIS BTN is invalid
	 */
	public static String getTranslatedBTNForXCASH(String billingAppIdFromReq, String billingAcctIdFromReq){
		
		// Stays null until a branch assigns it, so an exception raised before assignment makes the
		// final return yield null. If convertCRISBTN returns null, the equalsIgnoreCase call below
		// throws, and the catch path also returns null.
		String billingAcctIdForXCash = null;
				
		try{
			logger.info("Billing Account ID From Request : "+billingAcctIdFromReq);
			logger.info("Billing Application ID From Request : "+billingAppIdFromReq);
			String invalidBan = "INVALID_BAN";
			// Matches the four CRIS codes case-insensitively; a null application id fails every
			// comparison and takes the else branch, so the account id passes through unchanged.
			if("CRIS".equalsIgnoreCase(billingAppIdFromReq) || "CRIS-C".equalsIgnoreCase(billingAppIdFromReq) ||
			   "CRIS-E".equalsIgnoreCase(billingAppIdFromReq) || "CRIS-W".equalsIgnoreCase(billingAppIdFromReq)){
					
				billingAcctIdForXCash = PaymentValidationsHelper.convertCRISBTN(billingAcctIdFromReq);
				
				// The converter signals a bad BTN with the INVALID_BAN marker, which is turned
				// into a null result for the caller; any other converted value is returned as is.
				if(!billingAcctIdForXCash.equalsIgnoreCase(invalidBan)){					
					return billingAcctIdForXCash;
				}else{					
					return null;
				}
				
			}else{
				
				billingAcctIdForXCash = billingAcctIdFromReq;
						
				return billingAcctIdForXCash;
			}
		}catch(Exception ex){
			logger.error("Exception caught in getTranslatedBTNForXCASH: \n", ex);
		}
		return billingAcctIdForXCash;
	}
	
	
	
	/** This method is used to fetch the PK values of Customer_Account_Data Table
	 * based on billing account id and ADR Processing status.
	 * 
	 * @param billingAcctIdFromReq billing account id 
	 * @return  customerAcctDataId
	 */
	public static Long getCustAcctDataIdByBTN(String billingAcctIdFromReq){
					
		CustomerAccountDataDao customerAcctDataDao = null;
		
		Long customerAcctDataId = null;
		
		try{
					
			// The DAO is looked up through the ServiceLocator on every call; a lookup failure
			// lands in the catch below like a query failure.
			customerAcctDataDao = (CustomerAccountDataDao)ServiceLocator.getInstance()
			.getEJB(CustomerAccountDataDao.class.getName());
			
			// Only records with processing status SUCCESS are considered. On any exception the
			// method logs and returns null, so callers see the same null for "not found" and
			// "failed".
			customerAcctDataId = customerAcctDataDao.getCustomerDataIdByBillingAcctIdStatusAndDate(billingAcctIdFromReq, 
					"SUCCESS");
								
			logger.info("customerAcctDataId::::"+customerAcctDataId);
					
								
		}catch(Exception ex){
			logger.error("Failed to get Account Data Id From Customer_Account_Data Table",ex);
		}
		
		return customerAcctDataId;
	}
	
		
	/**
	 * 	based on the condition whether AMWS call is requiring or not is being decided here.
	 * @param adrProcessInputMap
	 * @return
	 */
	public static Boolean isAMWSCallRequired(Map<String, Object> adrProcessInputMap) {	
		
		PaymentDao paymentDao = null;
		Boolean comboAcctIndicator = null;
		boolean amwsCallInd = false;
		String vendorCustomerId = null;
		String oban = null;		
		// Read before the try block, so a null map throws out of the method instead of being
		// logged; the id may be null, and is passed to the vendor id query as is.
		String adrBillingAcctId = (String)adrProcessInputMap.get("BillingAccountId");
	
		try {
			
			paymentDao = (PaymentDao)ServiceLocator.getInstance()
			.getEJB(PaymentDao.class.getName());
			
			// The email rule is checked only when channel, source system and master request id are
			// all present; MasterRequestId must be a String holding a long, otherwise the
			// exception is caught below and vendorCustomerId stays null, which makes the result
			// true.
			if(adrProcessInputMap.get("InputChannelCode") != null &&
					adrProcessInputMap.get("MsgSrcSystem") != null &&
					adrProcessInputMap.get("MasterRequestId") != null){
				
				PaymentProcessRuleRefCache paymentProcessRuleRefCache = PaymentProcessRuleRefCache.getInstance();
				
				String ruleNameIndKey = paymentProcessRuleRefCache.buildKey((String)adrProcessInputMap.get("InputChannelCode"), 
						(String)adrProcessInputMap.get("MsgSrcSystem"), "HcdePmtEmailRequired");
				
				// When a HcdePmtEmailRequired rule exists for this channel and source, and the
				// master payment has no email, the method returns true at once; this path writes
				// neither InvariantId nor IsAMWSCallRequired into the map.
				if(ruleNameIndKey != null && paymentProcessRuleRefCache.getPaymentProcRule(ruleNameIndKey) != null){
					Payment payment = paymentDao.findById(Long.parseLong((String)adrProcessInputMap.get("MasterRequestId")));
					
					if(payment != null){
						if(MiscUtils.isStringNullOrEmpty(payment.getEmailAdrs())){
							return true;
						}
					}
				}
				
			}
				
			
			// Only the first element of the returned list is used as the vendor customer id, and
			// it is copied into the map as InvariantId for later steps.
			List<String> vendorCustomerIdList = paymentDao.getVendCustIdAndEmailIdFromPrevPayments(adrBillingAcctId);

			if(vendorCustomerIdList != null && vendorCustomerIdList.size() > 0){									
				vendorCustomerId = vendorCustomerIdList.get(0);	
				//once VendorCustomerId is found, set it into invariantId.
				adrProcessInputMap.put("InvariantId", vendorCustomerId);
				logger.info("VendorCustomerId:::" + vendorCustomerId);
			}
				
		} catch (ServiceLocatorException sle) {
			logger.fatal(sle.getMessage(), sle);
			
		} catch (EPWFDAOException ex) {
			logger.fatal(ex.getMessage(), ex);
			
		} catch (Exception e) {
			logger.fatal(e.getMessage(), e);
		}
			
		// OBAN and ComboAcctIndicator are read outside the try block, so a value of the wrong type
		// (not String or Boolean) throws a ClassCastException to the caller.
		if(adrProcessInputMap.get("OBAN") != null){
			oban = (String)adrProcessInputMap.get("OBAN");
		}
		
		if(adrProcessInputMap.get("ComboAcctIndicator") != null){
			comboAcctIndicator = (Boolean)adrProcessInputMap.get("ComboAcctIndicator");
		}
		
		// Decision table: no vendor id gives true; with a vendor id, a missing combo indicator
		// gives true, and combo true with an empty OBAN gives true; anything else gives false.
		// Example: vendor "V1", combo true, OBAN "123" gives false.
		if(!(MiscUtils.isStringNullOrEmpty(vendorCustomerId))){
			
			if(comboAcctIndicator == null || (comboAcctIndicator && MiscUtils.isStringNullOrEmpty(oban))){
				amwsCallInd = true;
			}
			else{
				amwsCallInd = false;
			}
		}else{
			amwsCallInd = true;
		}
		// The result is also stored in the map under IsAMWSCallRequired so later steps can read it
		// without calling again.
		if(amwsCallInd)
			adrProcessInputMap.put("IsAMWSCallRequired", true);
		else adrProcessInputMap.put("IsAMWSCallRequired", false);
		
		logger.info("Is AMWS Call Required::"+amwsCallInd);
		logger.info("comboAcctIndicator::"+comboAcctIndicator + " oban:::"+oban + " vendorCustomerId::"+vendorCustomerId);
		
		return amwsCallInd;
	}
	
	/**
	 *  based on the condition  to know whether account is combo account or not is being decided here.
	 * @param adrProcessInputMap
	 * @return
	 */
	public static Boolean isComboAccount(Map<String, Object> adrProcessInputMap) {
		
		// Defaults to false when the key is missing or mapped to null; a non-Boolean value throws
		// a ClassCastException.
		Boolean comboAcctIndicator = false;
		if(adrProcessInputMap.get("ComboAcctIndicator") != null){
			comboAcctIndicator = (Boolean)adrProcessInputMap.get("ComboAcctIndicator");
		}
		logger.info("comboAcctIndicator::"+comboAcctIndicator);
		if(comboAcctIndicator)
		{
			return true;
		}
		else return false;
	}
		
	
	/**
	 * This method will populate the CustomerAccountData value retrieved from the DB into adrWrapper.
	 * 
	 * @param custAcctData
	 * @return AccountDataRetrieverWrapper, or null if building it failed
	 * @throws Exception
	 */
	public static AccountDataRetrieverWrapper populateCustAcctDataToAdrWrapper(CustomerAccountData custAcctData) throws Exception {

		// Any exception in the block below, including a null custAcctData or a failure in
		// populateEntityInfoToAdrWrapper, is logged and turned into a null return, so callers must
		// check for null despite the throws clause.
		AccountDataRetrieverWrapper adrWrapper = null;
		
		try{
			
			adrWrapper = new AccountDataRetrieverWrapper();
			
			// Null or empty source strings are skipped, leaving the matching wrapper field unset
			// rather than set to an empty value.
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getVendorCustomerId())){
				adrWrapper.setVendorCustomerId(custAcctData.getVendorCustomerId());	
			}
			
						
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerEmail())){
				adrWrapper.setEmail(custAcctData.getCustomerEmail());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getBillingAccountId())){
				adrWrapper.setBillingAccntId(custAcctData.getBillingAccountId());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getBillingApplcationId())){
				// Codes are mapped through the schema enum's forString, so the stored text must
				// match one of that enum's values.
				adrWrapper.setBillingApplicationId(BillingApplicationId.Enum.forString(custAcctData.getBillingApplcationId()));
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerType())){
				adrWrapper.setCustomerType(CustomerType.Enum.forString(custAcctData.getCustomerType()));
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getAccountStatusCd())){
				adrWrapper.setAccountStatusCode(AcctStatusCode.Enum.forString(custAcctData.getAccountStatusCd()));
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getPaymentMethod())){
				adrWrapper.setPaymentMethod(PaymentMethod.Enum.forString(custAcctData.getPaymentMethod()));
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getEntityFinalCd())){
				adrWrapper.setEntityFinalCode(EntityFinalCode.Enum.forString(custAcctData.getEntityFinalCd()));
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getWholeSaleRetailCd())){
				adrWrapper.setWholesaleRetailCode(WholesaleRetailCode.Enum.forString(custAcctData.getWholeSaleRetailCd()));
			}			
			
			// The address object is always created and attached to the wrapper, even when every
			// address field is empty.
			CustomerAddress customerAddress = CustomerAddress.Factory.newInstance();
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressLine1())){
				customerAddress.setStreetAddress1(custAcctData.getCustomerAddressLine1());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressLine2())){
				customerAddress.setStreetAddress2(custAcctData.getCustomerAddressLine2());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressCity())){
				customerAddress.setCity(custAcctData.getCustomerAddressCity());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressState())){
				customerAddress.setStateProvince(CustomerAddress.StateProvince.Enum.forString(custAcctData.getCustomerAddressState()));
			}
			
			// Zip and postal code are joined with a hyphen when both are present, e.g. zip "12345"
			// and postal "6789" give "12345-6789"; if only one is present, it is used alone.
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressZipCode()) && 
					!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressPostalCode())){		
				customerAddress.setPostalCode(custAcctData.getCustomerAddressZipCode() + "-" +  custAcctData.getCustomerAddressPostalCode());
				
			}else if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressZipCode())){
				customerAddress.setPostalCode(custAcctData.getCustomerAddressZipCode());
				
			}else if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAddressPostalCode())){
				customerAddress.setPostalCode(custAcctData.getCustomerAddressPostalCode());
			}
			
			adrWrapper.setCustomerAddress(customerAddress);
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerName())){
				adrWrapper.setCustomerName(custAcctData.getCustomerName());
			}
			
			if(custAcctData.getConvenienceFeeNo()!=null){
				
				// Amounts are passed through doubleValue and BigDecimal.valueOf, which uses the
				// double's shortest decimal form (10.1 stays 10.1); currency is always fixed to
				// USD.
				MonetaryT convFee = MonetaryT.Factory.newInstance();
				convFee.setCurrency("USD");
				convFee.setBigDecimalValue(BigDecimal.valueOf(custAcctData.getConvenienceFeeNo().doubleValue()));
				
				adrWrapper.setConvenienceFeeAmt(convFee);
			}
			
			if(custAcctData.getLastBillCurrChrgsAmt()!=null){
				
				MonetaryT lastBillCharge = MonetaryT.Factory.newInstance();
				lastBillCharge.setCurrency("USD");
				lastBillCharge.setBigDecimalValue(BigDecimal.valueOf(custAcctData.getLastBillCurrChrgsAmt().doubleValue()));
				
				adrWrapper.setLastBillCurrentChargesAmt(lastBillCharge);
				
			}
			
			if(custAcctData.getLastBillCyleDate()!=null){
				
				// The Calendar takes the JVM's default time zone and locale, with the stored
				// date's instant.
				Calendar cal = Calendar.getInstance();
				cal.setTime(custAcctData.getLastBillCyleDate());				
				adrWrapper.setLastBillCycleDay(cal);
			}
			
			// A flag of "Y" in any case means allowed, and any other non-empty value means not
			// allowed; a missing flag defaults to allowed.
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getAchAllowedFlag())){
				if(custAcctData.getAchAllowedFlag().equalsIgnoreCase("Y")){
					adrWrapper.setACHAllowedFlag(true);
				}else{
					adrWrapper.setACHAllowedFlag(false);
				}
			}else{
				adrWrapper.setACHAllowedFlag(true);
			}
			
			if(custAcctData.getLastUnPaidBalanceAmt() != null){
								
				MonetaryT unPaidBalAmt= MonetaryT.Factory.newInstance();
				unPaidBalAmt.setCurrency("USD");
				unPaidBalAmt.setBigDecimalValue(BigDecimal.valueOf(custAcctData.getLastUnPaidBalanceAmt().doubleValue()));
				adrWrapper.setUnpaidBalanceAmt(unPaidBalAmt);				
			}
			if(custAcctData.getActualDueAmt() != null){

				MonetaryT actualDueAmt= MonetaryT.Factory.newInstance();
				actualDueAmt.setCurrency("USD");
				actualDueAmt.setBigDecimalValue(BigDecimal.valueOf(custAcctData.getActualDueAmt().doubleValue()));
				adrWrapper.setActualDueAmt(actualDueAmt);				
			}

			if(custAcctData.getMarketUnit() != null){							
				adrWrapper.setMarketUnit(custAcctData.getMarketUnit());				
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCreditClass())){
				adrWrapper.setCreditClass(CreditClass.Enum.forString(custAcctData.getCreditClass()));				
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getLifeLineCd())){
				adrWrapper.setLifeLineCode(custAcctData.getLifeLineCd());				
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getOban())){
				adrWrapper.setOBAN(custAcctData.getOban());				
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCustomerAccountStatus())){
				adrWrapper.setCustomerAccountStatus(custAcctData.getCustomerAccountStatus());				
			}
			
			// A stored indicator is copied as is; otherwise the name of the constant X is used as
			// the default.
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getCajunTreatmentInd())){
				adrWrapper.setCAJUNTreatmentIndicator(custAcctData.getCajunTreatmentInd());				
			}else{
				//If not provided or null, then the default value X is set in ADR Wrapper
				adrWrapper.setCAJUNTreatmentIndicator(ADRProcessConstants.CajunTreatmentInd.X.name());
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getClassOfService())){
				adrWrapper.setPrimaryClassOfService(custAcctData.getClassOfService());				
			}
			
			if(!MiscUtils.isStringNullOrEmpty(custAcctData.getLocationStateCode())){
				adrWrapper.setLocationStateCode(custAcctData.getLocationStateCode());				
			}
			
			// Each misc data row is matched by service name, case-insensitively; rows for other
			// services are ignored. If several rows share a name, the last one iterated wins, and
			// the order follows the set's iteration order.
			if(custAcctData.getCustomerAcctMiscData() != null && custAcctData.getCustomerAcctMiscData().size()>0){
				Set<CustomerAccountMiscData> CustomerMiscDataSet = custAcctData.getCustomerAcctMiscData();
				
				for (Iterator it=CustomerMiscDataSet.iterator(); it.hasNext();) {
				    CustomerAccountMiscData miscData = (CustomerAccountMiscData)it.next();
				 
				    //Status of the XCASH_CASH service call goes into the XCASH cash inquiry call status
				    if(miscData.getServiceName() != null && miscData.getServiceName().equalsIgnoreCase("XCASH_CASH")){
				    	adrWrapper.setXcashCashInqCallStatus(miscData.getServiceStatus());				    	
				    }
				     //Status of the XCASH_MULTI service call goes into the multi inquiry call status
				    else if(miscData.getServiceName() != null && miscData.getServiceName().equalsIgnoreCase("XCASH_MULTI")){
				    	adrWrapper.setMultiInqCallStatus(miscData.getServiceStatus());
				    	
				    }
				    
				}
			}
			
			// Runs last, so the entity allocation list is added to an already filled wrapper; its
			// failure discards the whole wrapper.
			populateEntityInfoToAdrWrapper(adrWrapper, custAcctData);
				
		}catch(Exception ex){
			logger.error("Failed to build Account Data Retrieve Wrapper :", ex);
			return null;
		}
		
		return adrWrapper;
	}
	
	/**
	 * Builds a single failure entry of the validation list with the given error code and message.
	 * 
	 * @param errorCode
	 * @param errorMessage
	 * @return
	 */
	public static ErrorList buildErrorList(String errorCode, String errorMessage){
		
		// The status is always FAILURE whatever code is passed in; callers supply the code and
		// message text.
		ErrorList error = ErrorList.Factory.newInstance();
		error.setErrorCode(errorCode);
		error.setErrorMessage(errorMessage);
		error.setStatus(ErrorList.Status.FAILURE);
		
		return error;		
	} 
	
	/**
	 * Builds the generic failure response: an ErrorList with error code -1 and failure status.
	 * @return
	 */
	public static ErrorList[] buildErrorResponse(){
		// Each call builds a new one-element array holding the generic code -1, so callers may
		// change it freely.
		ErrorList[] ErrorCodesList = new ErrorList[1];
		ErrorList error = ErrorList.Factory.newInstance();
		error.setErrorCode("-1");
		error.setErrorMessage("Failure Response");
		error.setStatus(ErrorList.Status.FAILURE);	
		ErrorCodesList[0] = error;
		return ErrorCodesList;
		
	} 
	
	/**
	 * Builds the success response: an ErrorList populated with the success message and success status.
	 * @return
	 */
	public static ErrorList[] buildSuccessResponse(){
		// Each call builds a new one-element array holding code 00 with SUCCESS status.
		ErrorList[] ErrorCodesList = new ErrorList[1];
		ErrorList error = ErrorList.Factory.newInstance();
		
		error.setErrorCode("00");
		error.setErrorMessage("Success Response from All inquiry Calls");
		error.setStatus(ErrorList.Status.SUCCESS);	
		ErrorCodesList[0] = error;
		return ErrorCodesList;
		
	} 
	
	/**
	 * Set the EntityAllocation into the wrapper class
	 * @param adrWrapper
	 * @param custAcctData
	 * @throws Exception
	 */
	public static void populateEntityInfoToAdrWrapper(AccountDataRetrieverWrapper adrWrapper, CustomerAccountData custAcctData) throws Exception{

		// With no entity balances, the entity allocation list on the wrapper is left untouched
		// rather than set to an empty array.
		if(custAcctData.getEntityBalance() != null && custAcctData.getEntityBalance().size()>0){
			Set<EntityBalance> entityBalanceSet = custAcctData.getEntityBalance();

			EntityBalance entityBalance = null;
			EntityAllocation entityAllocation = null;

			Iterator it = entityBalanceSet.iterator();

			Set<EntityAllocation> entityAllocationSet = new HashSet<EntityAllocation>();

			while (it.hasNext()){			
				entityBalance = (EntityBalance) it.next();
				entityAllocation = EntityAllocation.Factory.newInstance();

				// The id is set before the code check, but a record without an entity code is
				// dropped entirely by the continue below.
				entityAllocation.setEntityId(entityBalance.getEntityBalId());

				if(!MiscUtils.isStringNullOrEmpty(entityBalance.getEntityCd())){
					entityAllocation.setEntityCode(entityBalance.getEntityCd());
				}else{
					continue; //if entity code is not exist in Entity_Balance for this BTN record, forget about that 
					//record and move on.
				}

				//Fetch appropriate value for entityType from EntityCdDef Cache
				if(EntityCdDefCache.getInstance().getEntityCdDef(entityBalance.getEntityCd()) != null){
					String entityType = EntityCdDefCache.getInstance().getEntityCdDef(entityBalance.getEntityCd()).
					getEntityType();
					entityAllocation.setEntityType(entityType);
				}else{
					//No cache entry for this Entity Code: set a default EntityType "UNREG"
					entityAllocation.setEntityType("UNREG");				}

				if(!MiscUtils.isStringNullOrEmpty(entityBalance.getEntityBillingAcctId())){
					entityAllocation.setEntityBillingAccountId(entityBalance.getEntityBillingAcctId());
				}

				if(!MiscUtils.isStringNullOrEmpty(entityBalance.getEntityBillingAppCd())){
					entityAllocation.setEntityBillingAppCd(EntityAllocation.EntityBillingAppCd.Enum.forString(entityBalance.getEntityBillingAppCd()));
				}
				

				// Each of the three amounts is always set in USD; a null source amount becomes
				// zero rather than being left out, e.g. a null past due amount yields 0.
				MonetaryT currentDueAmount = MonetaryT.Factory.newInstance();
				currentDueAmount.setCurrency("USD");

				if(entityBalance.getCurrentDueAmt() != null){
					currentDueAmount.setBigDecimalValue(BigDecimal.valueOf(entityBalance.getCurrentDueAmt().doubleValue()));
				}else{
					currentDueAmount.setBigDecimalValue(new BigDecimal(0));
				}

				entityAllocation.setCurrentDueAmount(currentDueAmount);					
				MonetaryT pastDueAmount = MonetaryT.Factory.newInstance();
				pastDueAmount.setCurrency("USD");

				if(entityBalance.getPastDueAmt() != null){
					pastDueAmount.setBigDecimalValue(BigDecimal.valueOf(entityBalance.getPastDueAmt().doubleValue()));
				}else{
					pastDueAmount.setBigDecimalValue(new BigDecimal(0));
				}

				entityAllocation.setPastDueAmount(pastDueAmount);

				MonetaryT pwoAmtMone = MonetaryT.Factory.newInstance();
				pwoAmtMone.setCurrency("USD");

				if(entityBalance.getPwoAmount() != null){
					pwoAmtMone.setBigDecimalValue(BigDecimal.valueOf(entityBalance.getPwoAmount().doubleValue()));
				}else{
					pwoAmtMone.setBigDecimalValue(new BigDecimal(0));
				}

				entityAllocation.setPWOAmt(pwoAmtMone);
				
				// Allocations are collected in a HashSet, so the resulting array follows hash
				// iteration order, not the order of the balance set.
				entityAllocationSet.add(entityAllocation);

			}

			// The array is sized from the set, so it holds exactly the kept allocations, one per
			// non-skipped balance.
			EntityAllocation[] entityAllocationArray = entityAllocationSet.
			toArray(new EntityAllocation[entityAllocationSet.size()]);

			adrWrapper.setEntityAllocationList(entityAllocationArray);	
		}
	}
	
	/**
	 * Builds PostingAllocation records for the payment p: copies the original payment's posting
	 * allocations, or, when it has none, creates one entry with the billing application code
	 * (CRIS variants mapped to CRIS), billing account id and total payment amount.
	 * @param origPmtRecord
	 * @param p
	 * @param af
	 * @return
	 */
	public static HashSet<PostingAllocation> createPostAllcRecords(Payment origPmtRecord, Payment p, AuditingFields af) {
		logger.info("getTranslatedBillingAppCdForCRIS method is called");
		// origPmtRecord must not be null; its posting allocations decide which of the two branches
		// runs.
		Set<PostingAllocation> paymentPostAllocs = origPmtRecord.getPostingAllocations();		
		HashSet<PostingAllocation> postingAllocationSet = new HashSet<PostingAllocation>();			
		PostingAllocation postAlloc = null;			
		// Each existing allocation is copied field by field into a new object, which is tied to
		// the new payment p and the given audit fields.
		if(paymentPostAllocs!=null && !paymentPostAllocs.isEmpty()){				
			for(PostingAllocation postAllocs : paymentPostAllocs){					
				postAlloc  = new PostingAllocation();					
				postAlloc.setBillingAppAcctId(postAllocs.getBillingAppAcctId());					
				postAlloc.setBillingAppCd(postAllocs.getBillingAppCd());					
				postAlloc.setPostingStatusCd(postAllocs.getPostingStatusCd());					
				postAlloc.setPostingStatusMsg(postAllocs.getPostingStatusMsg());					
				postAlloc.setTotalAmt(postAllocs.getTotalAmt());					
				postAlloc.setAuditFields(af);					
				postAlloc.setPayment(p);					
				postingAllocationSet.add(postAlloc);				
			}
					
		}else{					
			// With no allocations to copy, one entry is built from the original payment's own
			// billing data, and no posting status is set on it.
			postAlloc = new PostingAllocation();					
			// The CRIS variants are folded into a single code, e.g. "cris-e" becomes "CRIS"; other
			// codes are copied unchanged.
			if("CRIS".equalsIgnoreCase(origPmtRecord.getBillingApplicationCd()) ||"CRIS-C".equalsIgnoreCase(origPmtRecord.getBillingApplicationCd())||								 
				"CRIS-E".equalsIgnoreCase(origPmtRecord.getBillingApplicationCd())||  "CRIS-W".equalsIgnoreCase(origPmtRecord.getBillingApplicationCd())){			
						
				String billingAppCd = "CRIS";
				postAlloc.setBillingAppCd(billingAppCd);
			}else{
				postAlloc.setBillingAppCd(origPmtRecord.getBillingApplicationCd());
			}					
			postAlloc.setBillingAppAcctId(origPmtRecord.getBillingApplicationAccntId());					
			// The single entry carries the full payment amount of the original payment as its
			// total.
			postAlloc.setTotalAmt(origPmtRecord.getPaymentAmt());					
			postAlloc.setAuditFields(af);					
			postAlloc.setPayment(p);					
			postingAllocationSet.add(postAlloc);				
		}	
		return postingAllocationSet;		
	}

	
}
