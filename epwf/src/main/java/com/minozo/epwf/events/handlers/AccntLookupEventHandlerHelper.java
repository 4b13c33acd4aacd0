/*
 * Turns the results gathered for an account lookup (XCASH multiple-data and cash-data inquiry
 * results, an ENS customer detail response and the retrieved account fields) into an
 * AccountLookupSubServiceDataDocument that carries an error list and an XML-text lookup response.
 * buildAccountLookUpResponse is the entry point. It first short-circuits an invalid billing
 * account. It then collects errors from the multi inquiry, the cash inquiry and ENS in that order,
 * and it consults each later source only while no error has been gathered. When both call statuses
 * are present, neither is FAILURE and ENS reported nothing, buildAccountLookupSubServiceData fills
 * the full response; otherwise buildXmlResponse attaches an empty one. The error list and the ENS
 * flag live on the instance and are reset at the start of every call, so calls on one instance
 * must not overlap.
 */
package com.minozo.epwf.events.handlers;

import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.bim.xmlSchema.StateProvinceDocument;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.utils.APMUtils;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.workflow.activities.general.xcash.BuildConsolidatedXcashResponse;
import com.minozo.epwf.wrappers.amws.AccountManagementInvariantIdResponseWrapper;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.AccountLookUpRequestWrapper;
import com.minozo.epwf.wrappers.xcash.XcashAccountInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashCashInquiryResponseWrapper;
import com.minozo.epwf.wrappers.xcash.XcashMultipleInquiryResponseWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.CustomerAddress;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument.AccountDataRetrieverSubServiceData.EntityAllocation;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData;
import com.minozo.epwf.xmlSchema.AccountLookupSubServiceDataDocument.AccountLookupSubServiceData.ErrorList;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.EntityBalance;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.PostingAllocation;
import com.minozo.epwf.xmlSchema.AcctLookupResponseDocument.AcctLookupResponse.PostingAllocation.PaymentSplitDetail;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument.BillingAcctRegion;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument.CustomerType;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.ENSResponseSubServiceDataDocument.ENSResponseSubServiceData;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument.EPWFAddressT;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccntLookupEventHandlerHelper {
	private static final long serialVersionUID = 1L;
	/**
	 * Log output goes under the BuildConsolidatedXcashResponse logger name, so filter on that name
	 * to see this class's messages.
	 */
	private static Log logger = LogFactory.getLog(BuildConsolidatedXcashResponse.class);
	/**
	 * Errors gathered during one buildAccountLookUpResponse call. Each private collector returns a
	 * fresh list that is appended here, and after each append the whole list is copied into the
	 * document's error array.
	 */
	List<ErrorList> consolidatedErrors = null;
	/**
	 * Set to false when the ENS check adds any error, and read once by the final branch to choose
	 * between the full and the empty response.
	 */
	boolean isENSCallSuccess = true;
	/**
	 * Builds the account lookup response from the retrieved account data,
	 * collecting the errors reported by the XCASH and ENS calls.
	 */
	

	public AccountLookupSubServiceDataDocument buildAccountLookUpResponse(AccountDataRetrieverWrapper acctDataRetrieveWraper, AccountLookUpRequestWrapper accountLookUpRequestWrapper) throws ControlledActivityException {
		// Both pieces of instance state are reset here, so errors or an ENS failure from an
		// earlier call never carry into this one.
		consolidatedErrors = new ArrayList<ErrorList>();
		isENSCallSuccess = true;
		AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument = null;
		try {
			logger.debug(EPWFLogFormatter.formatStartMethod());
			// Only the first entry of the retriever's own error list is checked. When its code
			// matches INVALID_BAN (case-insensitive), the document gets a single Invalid BAN error
			// and no lookup response, and none of the later checks run. A null or empty list falls
			// through.
			if(acctDataRetrieveWraper != null && acctDataRetrieveWraper.getErrorlist() != null && acctDataRetrieveWraper.getErrorlist().size() >  0 && acctDataRetrieveWraper.getErrorlist().get(0).getErrorCode().equalsIgnoreCase(EPWFCommonErrorCodes.INVALID_BAN)) {
				accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory.newInstance();
				consolidatedErrors.addAll(getErrorsFromSetBillingAcctIdForXCash());
				accountLookupSubServiceDataDocument.addNewAccountLookupSubServiceData().setErrorListArray(consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));
				return accountLookupSubServiceDataDocument;
			}
			
			AccountManagementInvariantIdResponseWrapper amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper();
			XcashAccountInquiryResponseWrapper xcashAcctInqRespWrapper = null;

			// The cash and multi inquiry wrappers start as empty instances and are replaced only
			// when the matching raw response exists, so the error collectors below always receive
			// a non-null wrapper.
			XcashCashInquiryResponseWrapper xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper();
			XcashMultipleInquiryResponseWrapper xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper();

			// Starts empty; it is filled only on the all-success path and is otherwise serialized
			// as it is.
			AcctLookupResponse acctLookupResponse = AcctLookupResponse.Factory
					.newInstance();
			accountLookupSubServiceDataDocument = AccountLookupSubServiceDataDocument.Factory
					.newInstance();

			// Creates the child element that every later setErrorListArray and buildXmlResponse
			// call reads back through getAccountLookupSubServiceData().
			accountLookupSubServiceDataDocument
					.addNewAccountLookupSubServiceData();

			if (acctDataRetrieveWraper.getAMWSResponse() != null) {
				amwsResponseWrapper = new AccountManagementInvariantIdResponseWrapper(
						acctDataRetrieveWraper.getAMWSResponse());
			}
			if (acctDataRetrieveWraper.getXCASHCashInqResponse() != null) {
				xcashCashInqRespWrapper = new XcashCashInquiryResponseWrapper(
						acctDataRetrieveWraper.getXCASHCashInqResponse());
			}

			if (acctDataRetrieveWraper.getXCASHMultiInqResponse() != null) {
				xcashMultiInqRespWrapper = new XcashMultipleInquiryResponseWrapper(
						acctDataRetrieveWraper.getXCASHMultiInqResponse());
			}
			// A null status also counts as not SUCCESS, because equalsIgnoreCase(null) is false;
			// statuses such as WARNING also add the multi inquiry errors.
			if (!"SUCCESS".equalsIgnoreCase(acctDataRetrieveWraper.getMultiInqCallStatus())) {
				consolidatedErrors
						.addAll(getErrorsFromXcashMultiInqResponse(xcashMultiInqRespWrapper));
				accountLookupSubServiceDataDocument.getAccountLookupSubServiceData()
					.setErrorListArray(consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));
			}

			

			// The cash inquiry is checked only when the multi inquiry added nothing, so at most
			// one XCASH source contributes errors. Example: multi status SUCCESS with cash status
			// WARNING gives only CASHDATA entries, while a multi check that added one MULTIDATA
			// entry skips this block.
			if (consolidatedErrors == null || (consolidatedErrors.size() == 0 && !"SUCCESS".equalsIgnoreCase(acctDataRetrieveWraper.getXcashCashInqCallStatus()) )) {
				
				consolidatedErrors
					.addAll(getErrorsFromXcashCashDataInqResponse(xcashCashInqRespWrapper));
				
				accountLookupSubServiceDataDocument.getAccountLookupSubServiceData()
				.setErrorListArray(consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));

			}

			// Check the ENS response
			if(consolidatedErrors == null || (consolidatedErrors.size() == 0 && acctDataRetrieveWraper.getENSCustomerDetailResponse()  != null)){
				ENSResponseSubServiceDataDocument responseDocument = null;
				// ENS is consulted only when both XCASH checks added nothing and a response
				// exists. The stored response is parsed with XmlBeans, and a parse failure is
				// rethrown below as ControlledActivityException.
				responseDocument = ENSResponseSubServiceDataDocument.Factory.parse(acctDataRetrieveWraper.getENSCustomerDetailResponse());
				consolidatedErrors.addAll(getErrorsFromENSResponse(responseDocument));
				accountLookupSubServiceDataDocument.getAccountLookupSubServiceData()
					.setErrorListArray(consolidatedErrors.toArray(new ErrorList[consolidatedErrors.size()]));
				
				// The list was empty before this block, so any entry now came from ENS and marks
				// the ENS call as failed.
				if (consolidatedErrors!= null && consolidatedErrors.size() > 0){
					isENSCallSuccess=false;
				}
			}

			// Both call statuses must be present to reach the full build; a missing status
			// attaches an empty response alongside whatever errors were already set.
			if (acctDataRetrieveWraper.getMultiInqCallStatus() !=  null && acctDataRetrieveWraper.getXcashCashInqCallStatus() !=  null){
				// Only an explicit FAILURE status blocks the full build, so WARNING or any other
				// value still fills the response even though its errors were recorded above.
				// Example: multi WARNING with a warning entry and cash SUCCESS skips the ENS
				// check, leaves the flag true, and yields that warning plus the full response.
				if (!"FAILURE".equalsIgnoreCase(acctDataRetrieveWraper.getMultiInqCallStatus()) && !"FAILURE".equalsIgnoreCase(acctDataRetrieveWraper.getXcashCashInqCallStatus()) && isENSCallSuccess) {
					logger.debug("All success ");
					// No call failed, but there may be errors at the end-service level
					AccountLookupSubServiceData result = buildAccountLookupSubServiceData(
							accountLookUpRequestWrapper, acctLookupResponse, acctDataRetrieveWraper);
					logger.info("result:::::" + result.getAcctLookupResponse());
					// Only the XML text of the built response is copied; the returned sub service
					// data object is not kept.
					accountLookupSubServiceDataDocument.getAccountLookupSubServiceData()
							.setAcctLookupResponse(result.getAcctLookupResponse());
	
				} else {
					// Atleast one of the services has errors
					buildXmlResponse(accountLookupSubServiceDataDocument,
							acctLookupResponse);
				}
			} else {
				// One of the services call didn't come back at all. Go with that error
				logger.debug("Error response from XCash call "
						);
				buildXmlResponse(accountLookupSubServiceDataDocument,
						acctLookupResponse);
			}
			logger.info("Final Response Wrapper"
					+ accountLookupSubServiceDataDocument);
		} catch (Exception e) {
			logger.error(e);
			// A ControlledActivityException passes through unchanged. Any other exception,
			// including parse or number-format errors from the helpers, is wrapped with its
			// message and cause.
			if(e instanceof ControlledActivityException) throw (ControlledActivityException)e;
			else throw new ControlledActivityException(e.getMessage(),e);
		}
		logger.debug(EPWFLogFormatter.formatEndMethod());
		return accountLookupSubServiceDataDocument;
	}

	/**
	 * Fills the lookup response from the retrieved account data and returns it
	 * as XML text inside a new sub service data element.
	 */
	private AccountLookupSubServiceData buildAccountLookupSubServiceData(
			AccountLookUpRequestWrapper accountLookUpRequestWrapper,
			AcctLookupResponse acctLookupResponse, AccountDataRetrieverWrapper adrWrapper) {
		
		logger.debug(" + buildAccountLookupSubServiceData 11");
		AccountLookupSubServiceData accountLookupSubServiceData = AccountLookupSubServiceData.Factory
				.newInstance();
		// As called from buildAccountLookUpResponse the wrapper has already been dereferenced, so
		// it is non-null there; a null argument yields an element with no response text.
		if (adrWrapper != null) {
			if (adrWrapper.getLastBillCurrentChargesAmt() != null) {
				acctLookupResponse.setLastBillCurrentChargesAmt(adrWrapper.getLastBillCurrentChargesAmt());
			}
			if (adrWrapper.getActualDueAmt() != null) {
				acctLookupResponse.setActualDueAmt(adrWrapper.getActualDueAmt());
			}
			if (adrWrapper.getBillingApplicationId()!= null) {
				acctLookupResponse.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString(adrWrapper.getBillingApplicationId().toString()));
			}

			if (adrWrapper.getLastBillCycleDay() != null) {
				try {
					// The cycle day is turned into text by DateUtil and parsed back with
					// MM/dd/yyyy, so the stored value keeps only month, day and year, at midnight
					// in the default time zone. If that text does not parse under the pattern, the
					// error is logged and the field stays unset without failing the lookup.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					Date d = sdf.parse(DateUtil.convertDateToString(adrWrapper.getLastBillCycleDay().getTime()));
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					acctLookupResponse.setLastBillCycleDay(cal);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			if (adrWrapper.getAccountStatusCode() != null) {
				acctLookupResponse.setAcctStatusCode(AcctLookupResponse.AcctStatusCode.Enum.forString(adrWrapper.getAccountStatusCode().toString()));
			}
			
			if (adrWrapper.getEntityFinalCode() != null) {
				acctLookupResponse.setEntityFinalCode(AcctLookupResponse.EntityFinalCode.Enum.forString(adrWrapper.getEntityFinalCode().toString()));
			}
			if (adrWrapper.getWholesaleRetailCode() != null) {
				acctLookupResponse.setWholesaleRetailCode(AcctLookupResponse.WholesaleRetailCode.Enum.forString(adrWrapper.getWholesaleRetailCode().toString()));
			}
			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerName())) {
				acctLookupResponse.setCustomerName(adrWrapper.getCustomerName());
			}			
			if (adrWrapper.getCustomerAddress()!= null) {
				EPWFAddressT  billingAddress = convertBillingAddress(adrWrapper.getCustomerAddress());
				acctLookupResponse.setEPWFAddressT(billingAddress);
			}				
			if (adrWrapper.getCustomerType()!= null) {
				acctLookupResponse.setCustomerType(CustomerType.Enum.forString(adrWrapper.getCustomerType().toString()));
			}

				// The billing region is fixed to IR whatever the account data holds.
				acctLookupResponse.setBillingAcctRegion(BillingAcctRegion.IR);

			acctLookupResponse.setConvenienceFeeAmt(adrWrapper.getConvenienceFeeAmt());
			// The request wrapper supplies the transaction, channel and application identifiers
			// that are echoed back in the response.
			acctLookupResponse.setSrcSystemTranId(accountLookUpRequestWrapper.getSrcSystemTranId());
			acctLookupResponse.setInputChannelId(accountLookUpRequestWrapper.getInputChannelCode());
			acctLookupResponse.setSrcApplicationId(accountLookUpRequestWrapper.getSourceApplicationCode());
			
			if(adrWrapper.getAdjustedDueAmt()!=null)
				acctLookupResponse.setAdjustedDueAmt(adrWrapper.getAdjustedDueAmt());
			
			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getVendorCustomerId())) {
				acctLookupResponse.setVendorCustomerId(adrWrapper.getVendorCustomerId());
			}
			
			if (!MiscUtils.isStringNullOrEmpty(adrWrapper.getEmail())) {
				acctLookupResponse.setEmail(adrWrapper.getEmail());
			}
			
			if (adrWrapper.getACHAllowedFlag() != null) {
				acctLookupResponse.setACHAllowedFlag(adrWrapper.getACHAllowedFlag());
			}

			
			// The card velocity rule key combines input channel, source application, the fixed
			// rule name and customer type. Without a customer type there is no key and the rule
			// is skipped.
			PaymentProcessRuleRefCache cache=PaymentProcessRuleRefCache.getInstance();
			String rulekey=adrWrapper.getCustomerType() == null ? null : cache.buildKey(accountLookUpRequestWrapper.getInputChannelCode(), accountLookUpRequestWrapper.getSourceApplicationCode(), "DoCardVelocityCheck", adrWrapper.getCustomerType().toString());
			logger.info(rulekey);
			if(rulekey!=null){
				// A missing rule for the key leaves CardAllowedFlag unset.
				if(cache.getPaymentProcRuleRefWithAddRuleTxt(rulekey)!=null){
					PaymentProcessRuleRef paymentProcessRuleRef =cache.getPaymentProcRuleRefWithAddRuleTxt(rulekey);
					boolean cardAllowed = false;
						// The rule applies only when its indicator is exactly Y (case-sensitive)
						// and the request carries a non-empty billing account id; otherwise
						// CardAllowedFlag stays unset.
						if(paymentProcessRuleRef!=null && "Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
							if(!MiscUtils.isStringNullOrEmpty(accountLookUpRequestWrapper.getBillingAccntId())){
								logger.info(Integer.parseInt(paymentProcessRuleRef.getRuleTxt()));
								// RuleTxt must hold an integer; for example, text 5 passes 5 as
								// the second argument. A non-numeric value throws
								// NumberFormatException, which buildAccountLookUpResponse rethrows
								// as ControlledActivityException.
								cardAllowed =APMUtils.cardVelocityCheck(accountLookUpRequestWrapper.getBillingAccntId(),Integer.parseInt(paymentProcessRuleRef.getRuleTxt()));								
								acctLookupResponse.setCardAllowedFlag(cardAllowed);
							}
						}
				 }
			  }
			
						
			if (adrWrapper.getConvenienceFeeAmt()!= null) {
				acctLookupResponse.setConvenienceFeeAmt(adrWrapper.getConvenienceFeeAmt());
			}
			
			if (adrWrapper.getPaymentMethod()!= null) {
				acctLookupResponse.setPaymentMethod(AcctLookupResponse.PaymentMethod.Enum.forString(adrWrapper.getPaymentMethod().toString()));
			}
			
			if(adrWrapper.getCreditClass() !=  null){
				acctLookupResponse.setCreditClass(AcctLookupResponse.CreditClass.Enum.forString(adrWrapper.getCreditClass().toString()));		
			}

			if(adrWrapper.getPedingDueAmt() !=  null){
				acctLookupResponse.setPendingPmtAmt(adrWrapper.getPedingDueAmt());		
			}

			
			if(adrWrapper.getUnpaidBalanceAmt() !=  null){
				acctLookupResponse.setUnpaidBalanceAmt(adrWrapper.getUnpaidBalanceAmt());		
			}			
			
			if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getCustomerAccountStatus())){
				// The customer account status text is stored in the VCSRAccountStatus field.
				acctLookupResponse.setVCSRAccountStatus(adrWrapper.getCustomerAccountStatus());		
			}
			
			if(!MiscUtils.isStringNullOrEmpty(adrWrapper.getCAJUNTreatmentIndicator())){
				// Only C, in any case, sets the treatment flag to true; any other non-empty value
				// sets false, and a null or empty indicator leaves it unset.
				if(adrWrapper.getCAJUNTreatmentIndicator().equalsIgnoreCase("C")) {
					acctLookupResponse.setCAJUNTreatmentInd(true);
				}else {
					acctLookupResponse.setCAJUNTreatmentInd(false);
				}
			}
			
			// Populate posting allocation details if applicable
			if (adrWrapper.getPostingAllocationList()!= null) {
				// A non-null but empty list still produces an empty PostingAllocation element.
				// Null entries are skipped, so there can be fewer split details than list entries.
				PostingAllocation postingAllocation = PostingAllocation.Factory.newInstance();
				for (int i = 0; i < adrWrapper.getPostingAllocationList().size(); i++) {
					AccountDataRetrieverSubServiceData.PostingAllocation adrPostingAllocation = adrWrapper.getPostingAllocationList().get(i);
					if(adrPostingAllocation != null) {
						PaymentSplitDetail detail = postingAllocation.addNewPaymentSplitDetail();
						
						if (adrPostingAllocation.getBillingAccntId()!= null) {
							detail.setBillingAccntId(adrPostingAllocation.getBillingAccntId());
						}
						
						if (adrPostingAllocation.getBillingAppId()!= null) {
							detail.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString(adrPostingAllocation.getBillingAppId().toString()));
						}

						if (adrPostingAllocation.getAmount()!= null) {
							MonetaryT amount = MonetaryT.Factory.newInstance();
							amount.setCurrency("USD");
							// The amount passes through a double and BigDecimal.valueOf, which
							// uses the shortest decimal text of the double, so 12.50 becomes 12.5;
							// the currency is always USD.
							amount.setBigDecimalValue(BigDecimal.valueOf(Double.valueOf(adrPostingAllocation.getAmount()).doubleValue()));
							detail.setTotalAmt(amount);
						}
					}
				}
				acctLookupResponse.setPostingAllocation(postingAllocation);
			}
			
			// Populate the Entity Balance details if applicable
			if (adrWrapper.getEntityAllocationList()!= null && adrWrapper.getEntityAllocationList().size() > 0) {
				// Unlike the posting allocation above, an empty list adds no EntityBalance
				// element; every entry gets a detail even when none of its fields are set.
				EntityBalance entityBalance = EntityBalance.Factory
						.newInstance();

				for (int i = 0; i < adrWrapper.getEntityAllocationList().size(); i++) {
					EntityAllocation entityAllocation = adrWrapper.getEntityAllocationList().get(i);
					EntityBalance.EntityBalanceDetail entityBalanceDetail = entityBalance
							.addNewEntityBalanceDetail();

					if (!MiscUtils.isStringNullOrEmpty(entityAllocation.getEntityCode())) {
						entityBalanceDetail.setEntityCodeId(entityAllocation.getEntityCode());
					}
					if (!MiscUtils.isStringNullOrEmpty(entityAllocation.getEntityType())) {
						// REG, UNREG and LD map case-insensitively to the three entity types; any
						// other code leaves EntityType unset.
						if (entityAllocation.getEntityType().equalsIgnoreCase("REG")) {
							entityBalanceDetail.setEntityType(EntityBalance.EntityBalanceDetail.EntityType.REGULATED);
						}else if (entityAllocation.getEntityType().equalsIgnoreCase("UNREG")) {
							entityBalanceDetail.setEntityType(EntityBalance.EntityBalanceDetail.EntityType.UNREGULATED);
						}else if (entityAllocation.getEntityType().equalsIgnoreCase("LD")){
							entityBalanceDetail.setEntityType(EntityBalance.EntityBalanceDetail.EntityType.LONGDISTANCE);
						}
					}
					if (entityAllocation.getPastDueAmount() != null) {
						entityBalanceDetail.setPastDueAmt(entityAllocation.getPastDueAmount());
					}
					if (entityAllocation.getCurrentDueAmount() != null) {
						entityBalanceDetail.setCurrentDueAmt(entityAllocation.getCurrentDueAmount());
					}
					if (!MiscUtils.isStringNullOrEmpty(entityAllocation.getEntityBillingAccountId())) {
						entityBalanceDetail.setBillingAccntId(entityAllocation.getEntityBillingAccountId());
					}
					if (entityAllocation.getEntityBillingAppCd()!= null) {
						entityBalanceDetail.setBillingApplicationId(BillingApplicationIdDocument.BillingApplicationId.Enum.forString(entityAllocation.getEntityBillingAppCd().toString()));
					}
					if (entityAllocation.getPWOAmt()!= null) {
						entityBalanceDetail.setPWOAmt(entityAllocation.getPWOAmt());
					}
				}
				acctLookupResponse.setEntityBalance(entityBalance);
			}
			
			// The filled response is serialized to XML text and stored as a string, which the
			// caller copies into its own document.
			AcctLookupResponseDocument acctLookupResponseDocument = AcctLookupResponseDocument.Factory
					.newInstance();
			acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
			accountLookupSubServiceData.setAcctLookupResponse(acctLookupResponseDocument
					.xmlText());
		} // null adrWrapper
		logger.debug(" - buildAccountLookupSubServiceData");
		return accountLookupSubServiceData;
	}

	/**
	 * Copies the non-null parts of the retrieved customer address into a new address marked as
	 * billing (BLG), and returns null for null input. An exception after creation is logged and
	 * the partly filled address is still returned, so fields after the failing one may be missing.
	 */
	private  EPWFAddressT convertBillingAddress(CustomerAddress addr) {
		logger.debug("(+)convertBillingAddress(BillingAddress addr)");

		if (addr == null){
			return null;
		}
		EPWFAddressT billingAddr = null;
		try {
			billingAddr = EPWFAddressT.Factory
					.newInstance();
			billingAddr.setAddressType(EPWFAddressT.AddressType.BLG);
			if(addr.getStreetAddress1()!= null){
				billingAddr.setStreetAddress1(addr.getStreetAddress1());
			}
			if(addr.getStreetAddress2()!= null){
				billingAddr.setStreetAddress2(addr.getStreetAddress2());
			}
			if(addr.getCity()!= null){
				billingAddr.setCity(addr.getCity());
			}
			if(addr.getStateProvince() != null){
				billingAddr.setStateProvince(StateProvinceDocument.StateProvince.Enum.forString(addr.getStateProvince().toString()));
			}
			if(addr.getPostalCode() != null){
				billingAddr.setPostalCode(addr.getPostalCode());
			}
		} catch (Exception e) {
			logger.error(
					"Exception caught while parsing the Billing Address from XCASH response: \n",
					e);
		}
		logger.debug("(-)convertBillingAddress(BillingAddress addr)");
		return billingAddr;
	}
	/**
	 * Get all the errors from the Multiple Inquiry response to be added into
	 * the consolidated Errorlist
	 */
	private List<ErrorList> getErrorsFromXcashMultiInqResponse(
			XcashMultipleInquiryResponseWrapper multiInqResponseWrapper) {

		logger.debug("(+) getErrorsFromXcashMultiInqResponse");

		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		// As called here the wrapper is non-null, because buildAccountLookUpResponse defaults it
		// to an empty instance.
		if (multiInqResponseWrapper != null) {
			error = ErrorList.Factory.newInstance();
			if (multiInqResponseWrapper.getResponseStatus() != null) {

				// A non-SUCCESS return status yields one MULTIDATA entry: FAILURE for a FAILURE
				// status, and WARNING for anything else, including a null status. Example: status
				// PARTIAL with code 0200 gives a WARNING entry carrying 0200 and its message.
				if (!"SUCCESS".equalsIgnoreCase(multiInqResponseWrapper
						.getResponseStatus().getReturnStatus())) {
					error.setErrorCode(multiInqResponseWrapper
							.getResponseStatus().getReturnCode());
					error.setErrorMessage(multiInqResponseWrapper
							.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorList.ErrorSource.MULTIDATA);
					if ("FAILURE".equalsIgnoreCase(multiInqResponseWrapper
							.getResponseStatus().getReturnStatus())) {
						error.setStatus(ErrorList.Status.FAILURE);
					} else {
						error.setStatus(ErrorList.Status.WARNING);
					}
					errorCodesList.add(error);
				} else if ("0100"
						.equalsIgnoreCase(multiInqResponseWrapper
								.getResponseStatus().getReturnCode())) {
					// A SUCCESS status still becomes a FAILURE entry when the return code is 0100;
					// any other code under SUCCESS adds nothing.
					error.setErrorCode(multiInqResponseWrapper
							.getResponseStatus().getReturnCode());
					error.setErrorMessage(multiInqResponseWrapper
							.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorList.ErrorSource.MULTIDATA);
					error.setStatus(ErrorList.Status.FAILURE);
					errorCodesList.add(error);
				}
			} else {
				// With no response status at all, the fixed code 90002 reports that the multiple
				// data inquiry gave no answer; a null wrapper returns an empty list.
				error = ErrorList.Factory.newInstance();
				error.setErrorCode("90002");
				error.setErrorMessage("NO RESPONSE FROM XCASH MULTIPLE DATA INQUIRY");
				error.setErrorSource(ErrorList.ErrorSource.MULTIDATA);
				error.setStatus(ErrorList.Status.FAILURE);
				errorCodesList.add(error);

			}
		}
		logger.debug("Error list from XcashMultipleInquiry ::" + errorCodesList);
		logger.debug("(-) getErrorsFromXcashMultiInqResponse");
		return errorCodesList;
	}

	/**
	 * Get all the errors from Cash Inquiry Respone to be added into the
	 * consolidated Errorlist
	 * 
	 * @param cashInqResponsewrapper
	 */
	private List<ErrorList> getErrorsFromXcashCashDataInqResponse(
			XcashCashInquiryResponseWrapper cashInqResponsewrapper) {

		logger.debug(" (+) getErrorsFromXcashCashDataInqResponse");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		if (cashInqResponsewrapper != null) {
			error = ErrorList.Factory.newInstance();
			if (cashInqResponsewrapper.getResponseStatus() != null) {
				// The rules are the same as for the multi inquiry check, but entries are tagged
				// CASHDATA and a missing response status gives code 90001.
				if (!"SUCCESS".equalsIgnoreCase(cashInqResponsewrapper
						.getResponseStatus().getReturnStatus())) {
					error.setErrorCode(cashInqResponsewrapper
							.getResponseStatus().getReturnCode());
					error.setErrorMessage(cashInqResponsewrapper
							.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorList.ErrorSource.CASHDATA);
					if ("FAILURE".equalsIgnoreCase(cashInqResponsewrapper
							.getResponseStatus().getReturnStatus())) {
						error.setStatus(ErrorList.Status.FAILURE);
					} else {
						error.setStatus(ErrorList.Status.WARNING);
					}
					errorCodesList.add(error);
				} else if ("0100"
						.equalsIgnoreCase(cashInqResponsewrapper
								.getResponseStatus().getReturnCode())) {
					error.setErrorCode(cashInqResponsewrapper
							.getResponseStatus().getReturnCode());
					error.setErrorMessage(cashInqResponsewrapper
							.getResponseStatus().getReturnStatusMessage());
					error.setErrorSource(ErrorList.ErrorSource.CASHDATA);
					error.setStatus(ErrorList.Status.FAILURE);
					errorCodesList.add(error);
				}
			}

			else {
				error = ErrorList.Factory.newInstance();
				error.setErrorCode("90001");
				error.setErrorMessage("NO RESPONSE FROM XCASH CASH DATA INQUIRY");
				error.setErrorSource(ErrorList.ErrorSource.CASHDATA);
				error.setStatus(ErrorList.Status.FAILURE);
				errorCodesList.add(error);

			}
		}
		logger.debug("Error list from XcashashInquiry ::" + errorCodesList);
		logger.debug(" (-) getErrorsFromXcashCashDataInqResponse");
		return errorCodesList;
	}
	
	
	/**
	 * Get the errors reported in the ENS response
	 */

	private List<ErrorList> getErrorsFromENSResponse(ENSResponseSubServiceDataDocument responseDocument) {
	
		// responseDocument must be non-null. A document without the ENS element yields an empty
		// list, which the caller treats as ENS success.
		ENSResponseSubServiceData ensResponseSubServiceData = responseDocument.getENSResponseSubServiceData();
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
		if (ensResponseSubServiceData != null) {
			error = ErrorList.Factory.newInstance();
			if (ensResponseSubServiceData.getResponseStatus() != null) {
				// Any return code other than the text 0, including a null code, produces a FAILURE
				// entry holding the ENS error code and message; ENS entries carry no error source.
				if (!"0".equalsIgnoreCase(ensResponseSubServiceData.getResponseStatus().getReturnCode())) {
					error.setStatus(ErrorList.Status.FAILURE);
					error.setErrorCode(ensResponseSubServiceData.getResponseStatus().getErrorCode());
					error.setErrorMessage(ensResponseSubServiceData.getResponseStatus().getErrorMessage());
					errorCodesList.add(error);
				}
			} else {
				error = ErrorList.Factory.newInstance();
				// A missing response status gives the fixed code 90010.
				error.setErrorCode("90010");
				error.setErrorMessage("NO RESPONSE FROM ENS");
				error.setStatus(ErrorList.Status.FAILURE);							
				errorCodesList.add(error);
			}
		}
		return errorCodesList;
	}


	/**
	 * Serializes the given response to XML text and stores it on the document's existing sub
	 * service data element, which must already have been added. Callers here pass the still-empty
	 * response, so the result carries an empty lookup response beside the errors. The intermediate
	 * sub service data object only carries the string.
	 */
	private void buildXmlResponse(
			AccountLookupSubServiceDataDocument accountLookupSubServiceDataDocument,
			AcctLookupResponse acctLookupResponse) {
		logger.debug("(+)buildXmlResponse");
		AccountLookupSubServiceData accountLookupSubServiceData = AccountLookupSubServiceData.Factory
				.newInstance();
		AcctLookupResponseDocument acctLookupResponseDocument = AcctLookupResponseDocument.Factory
				.newInstance();
		acctLookupResponseDocument.setAcctLookupResponse(acctLookupResponse);
		accountLookupSubServiceData.setAcctLookupResponse(acctLookupResponseDocument
				.xmlText());
		accountLookupSubServiceDataDocument.getAccountLookupSubServiceData()
				.setAcctLookupResponse(
						accountLookupSubServiceData.getAcctLookupResponse());
		logger.debug("(-)buildXmlResponse");
	}

	/**
	 * Build the "Invalid BAN" error for the consolidated Errorlist
	 */
	private List<ErrorList> getErrorsFromSetBillingAcctIdForXCash() {

		logger.debug(" (+) getErrorsFromSetBillingAcctIdForXCash");
		List<ErrorList> errorCodesList = new ArrayList<ErrorList>();
		ErrorList error = null;
			// The returned list holds exactly this one FAILURE entry, with no error source set.
			error = ErrorList.Factory.newInstance();				
				error.setErrorCode(EPWFCommonErrorCodes.INVALID_BAN);
				error.setErrorMessage("Invalid BAN");
				error.setStatus(ErrorList.Status.FAILURE);
				errorCodesList.add(error);
			
		logger.debug("Error list from setBillingAcctIdForXCash ::" + errorCodesList);
		logger.debug(" (-) getErrorsFromSetBillingAcctIdForXCash");
		return errorCodesList;
	}
}
