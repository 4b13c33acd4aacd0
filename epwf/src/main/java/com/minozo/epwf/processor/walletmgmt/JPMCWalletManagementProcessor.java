/*
 * Creates, updates, deletes and retrieves bank-account payment instruments stored against a wallet
 * reference, and returns each result as a response wrapper. Create and update both go through
 * saveInstrumentDetails, which finds or creates the wallet row, encrypts the account number and
 * persists a new payment account record. buildResponseWrapper then returns that record's
 * instrument id. DAOs are fetched from the ServiceLocator on every call, and the only instance
 * state is the ACH code string. The four service methods turn caught failures into failed
 * responses that carry the request id, while the save and build helpers throw to their callers.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.CryptographyUtil;
import com.minozo.epwf.common.utils.InstrumentIdGenerator;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentAccountDetails;
import com.minozo.epwf.model.WalletDetails;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentAccountDetailsDao;
import com.minozo.epwf.services.dao.WalletDetailsDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JPMCWalletManagementProcessor implements WalletManagementProcessor{
	
	private static Log logger = LogFactory.getLog(JPMCWalletManagementProcessor.class);
	
	/**
	 * Name of the ACH payment-method enum constant. It is written as the instrument type on save
	 * and compared case-insensitively against the requested APMs on retrieve.
	 */
	private String ACH = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name();	
	
	/**
	 * Generates a fresh instrument id, saves the bank account under it and answers with that id.
	 * When the request has no bank account details, nothing is saved and null is returned.
	 */
	@Override
	public WalletManagementServiceResponseWrapper createWalletContent(WalletManagementServiceRequestWrapper request,
			String walletRefNumber, String vendorCd) throws Exception {
		logger.info("ProcessCreateWalletContentRequest (+)");		
		
		WalletManagementServiceResponseWrapper walletMgmtResponse =null;		
		
		// Read before the try so that the failure response built in the catch can carry the
		// request id.
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		
		try {
				if (request.getWalletInstrumentDetails().getBankAcctDetails() != null){
					//Genereate InstrumentID
					String instrumentId = InstrumentIdGenerator.generateUniqueInstrumentId();
					
					//Save instrument to tables
					PaymentAccountDetails payAccntDtls =  saveInstrumentDetails(request,instrumentId);
					
					//Build Response Wrapper
					walletMgmtResponse = buildResponseWrapper(request,payAccntDtls);
					logger.info("Response :  "+walletMgmtResponse);
				}
			}		catch(Exception e){
				logger.error("Exception caught in JPMCWalletManagementProcessor - createWalletContent", e);
				// Any exception from id generation, saving (including DAO, locator and encryption
				// failures rethrown by saveInstrumentDetails) or response building ends here. The
				// closing log line is skipped on this path.
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Internal Error, please try again.");
				return walletMgmtResponse;				
		}							
		logger.info("ProcessCreateWalletContentRequest (-)");
		return walletMgmtResponse;
	}
	
	/**
	 * Calls invalidateInstrumentRefVal on the payment account DAO for the given instrument id,
	 * then answers with the common response for the request's wallet reference.
	 */
	@Override
	public WalletManagementServiceResponseWrapper deleteWalletContent(WalletManagementServiceRequestWrapper request, String instrumentId) throws Exception {
			logger.info("(+)  deleteWalletContent");			
			
			WalletManagementServiceResponseWrapper walletMgmtResponse = null;	
			
			String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			try {							
				//Invalidate instrument details using instrumentid
				PaymentAccountDetailsDao  paymentAccountDetailsDao= ((PaymentAccountDetailsDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.PaymentAccountDetailsDao"));
				paymentAccountDetailsDao.invalidateInstrumentRefVal(instrumentId);
				//Build Response wrapper
				walletMgmtResponse = EPWFWalletCommonHelper.buildCommonResponse(request.getWalletReferenceNumber(), request);
								
			}
			catch(Exception e){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e) );
				// Locator lookup, invalidation and response building share this one catch, so each
				// of them yields the same generic sub-service failure.
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}
			logger.info("(-)  deleteWalletContent");
			return walletMgmtResponse;		
	}
	
	/**
	 * Works in two phases. First it loads every payment account row for the request's wallet
	 * reference, then it filters those rows into bank account entries through
	 * buildRetrieveWalletContentResponse. The first phase catches only DAO and locator exceptions,
	 * so any other exception thrown there propagates to the caller.
	 */
	@Override
	public WalletManagementServiceResponseWrapper retriveWalletContent(WalletManagementServiceRequestWrapper request, Set<String> apms, Boolean limitData)	throws Exception {
			logger.debug("process JPMC retriveWalletContent (+)");
			
			WalletManagementServiceResponseWrapper walletMgmtResponse = null;	
			
			String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
			String WalletRefNum = request.getWalletReferenceNumber();	
			
			List<PaymentAccountDetails> paymentAccountDetailsList = new ArrayList<PaymentAccountDetails>();
			
			try {
				//Retrieve instrument details using walletRefNum
				PaymentAccountDetailsDao  paymentAccountDetailsDao= ((PaymentAccountDetailsDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.PaymentAccountDetailsDao"));
				paymentAccountDetailsList = paymentAccountDetailsDao.getPaymentAccountDetailsByWalletRefVal(WalletRefNum);				
			}
			catch(EPWFDAOException e){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e) );
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}catch(ServiceLocatorException se){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(se) );
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}
			try {
				// A null or empty result raises an alarm and returns a failed response with an
				// empty error code, before any response is built.
				if(paymentAccountDetailsList == null || paymentAccountDetailsList.isEmpty()){
				
					logger.info("No account details are avaiable.");
					this.sendAlarmForJpmcDown();
					return EPWFWalletCommonHelper.buildFailedResponse(requestId,"","No account details are avaiable");
				}
				
				//Build Response wrapper
				walletMgmtResponse = buildRetrieveWalletContentResponse(WalletRefNum,request, paymentAccountDetailsList, apms, limitData);
			}catch(Exception e){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e) );
				
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}			
			logger.debug("process JPMC retriveWalletContent (-)");
			return walletMgmtResponse;	
		}
	
	/**
	 * First updates the existing record matching this wallet reference and instrument id. A
	 * positive row count shows that the instrument belongs to the wallet, and only then is a new
	 * account record saved under the same instrument id.
	 */
	@Override
	public WalletManagementServiceResponseWrapper updateWalletContent(WalletManagementServiceRequestWrapper request,
			String walletRefNumber, String vendorCd, WalletManagementServiceResponseWrapper RetrieveResponse)
			throws Exception {
		logger.info("ProcessUpdateWalletContentRequest (+)");
		
		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());
		// Bank account details must be present. This dereference happens outside any try, so a
		// null here propagates to the caller as an exception instead of producing a failed
		// response.
		String instrumentId = request.getWalletInstrumentDetails().getBankAcctDetails().getInstrumentId();
		//Update the existing instrument record for this wallet reference and instrument id
		int isUpdateSuccessfull = 0;
		try {					
			PaymentAccountDetailsDao  paymentAccountDetailsDao= ((PaymentAccountDetailsDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.PaymentAccountDetailsDao"));
			// The DAO returns an affected-row count. Zero means no record for this wallet and
			// instrument, and that case is handled below.
			isUpdateSuccessfull = paymentAccountDetailsDao.updatePaymentAccountDetailsByWalletRefValInstrumentId(walletRefNumber,instrumentId);
			}
			catch(EPWFDAOException e){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e) );
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}catch(ServiceLocatorException se){
				logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(se) );
				return EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
			}
		
		try {						
				// When bank details are absent, the null check fails and the method returns null.
				// That can only happen if the details disappear after the earlier read.
				if (request.getWalletInstrumentDetails().getBankAcctDetails() != null){
					//Update wallet instrument details
					if(isUpdateSuccessfull > 0){
					//Save instrument to tables
					PaymentAccountDetails payAccntDtls =  saveInstrumentDetails(request,instrumentId);
					
					//Build Response Wrapper
					walletMgmtResponse = buildResponseWrapper(request,payAccntDtls);
					logger.info("Response :  "+walletMgmtResponse);
					}
					else{
						// A zero update count, for example an instrument id from another wallet,
						// ends in a failed response and nothing is saved.
						logger.error("This instrument is not present in wallet.");
						walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(
								requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Internal Error, please try again.");
						return walletMgmtResponse;		
					}
				}
			}		catch(Exception e){
				logger.error("Exception caught in JPMCWalletManagementProcessor - updateWalletContent", e);
				walletMgmtResponse = EPWFWalletCommonHelper.buildFailedResponse(
						requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Internal Error, please try again.");
				return walletMgmtResponse;				
		}
		logger.info("ProcessUpdateWalletContentRequest (-)");
		return walletMgmtResponse;
	}

	/**
	 * Builds and persists one payment account row and returns the entity that the DAO hands back,
	 * which is what callers use for the instrument id in the response. A wallet row is created
	 * first when none exists for the wallet reference. Locator and DAO exceptions are rethrown as
	 * plain Exceptions that carry only the message. Other exceptions, such as encryption failures,
	 * propagate unchanged.
	 */
	public PaymentAccountDetails saveInstrumentDetails(WalletManagementServiceRequestWrapper request, String instrumentId)	throws Exception {
			logger.info("saveInstrumentDetails(+)");
			PaymentAccountDetails insDetails = null;
			String encryptedBAN = null; 
			try {
				
				PaymentAccountDetailsDao  paymentAccountDetailsDao= ((PaymentAccountDetailsDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.PaymentAccountDetailsDao"));				
				WalletDetailsDao  walletDetailsDao= ((WalletDetailsDao) ServiceLocator.getInstance()
						.getEJB("com.minozo.epwf.services.dao.WalletDetailsDao"));	
				
				// The same audit object, stamped with creator "EPWF" and the current time, is
				// attached to both the wallet row and the account row.
				AuditingFields af = new AuditingFields();
				af.setCreatedBy("EPWF");
				Date date = new Date();
				Timestamp ts = new Timestamp(date.getTime());
				af.setCreationDate(ts);
				
				WalletDetails walletDtls = walletDetailsDao.getWalletDetails(request.getWalletReferenceNumber());
				// The first instrument saved for a wallet reference creates its wallet row. This
				// requires a non-null wallet type, because toString is called on it.
				if(walletDtls == null){
					WalletDetails walletDtls1 = new WalletDetails();
					walletDtls1.setWalletReferenceVal(request.getWalletReferenceNumber());
					walletDtls1.setInputChannelCd(request.getInputChannelId());
					walletDtls1.setSourceApplicationCd(request.getSrcApplicationId());
					walletDtls1.setWalletType(request.getWalletType().toString());
					walletDtls1.setAuditFields(af);
					walletDtls = walletDetailsDao.createEntity(walletDtls1);
				}
				
				insDetails = new PaymentAccountDetails();
				insDetails.setWalletReferenceVal(request.getWalletReferenceNumber());
				insDetails.setPmtInstrumentRefVal(instrumentId);				
				insDetails.setAuditFields(af);
				// Links the account row to the wallet's id, taken from either the looked-up row or
				// the entity returned by createEntity.
				insDetails.setWalletDetailsId(walletDtls.getWalletDetailsId());				
				
				PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
				// Build the cache key for the EncryptBAN rule
				String buildKey = cache.buildKey(request.getInputChannelId(),request.getSrcApplicationId(), "EncryptBAN");
																			
				if (request.getWalletInstrumentDetails().getBankAcctDetails() != null){
					cache.getPaymentProcRule(buildKey);								
			
					// Only the encrypted form of the account number goes into the account number
					// field. The routing number is stored as received.
					encryptedBAN = CryptographyUtil.encryptData(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
					insDetails.setPaymentAccountNo(encryptedBAN);
					insDetails.setPaymentAccountRoutingNo(request.getWalletInstrumentDetails().getBankAcctDetails().getRoutingNumber());
					insDetails.setPmtInstrumentType(this.ACH);
					// The masked display number is produced by decrypting the value just encrypted
					// and passing the result to maskAccount.
					insDetails.setMaskedPaymentAccountNo(EPWFWalletCommonHelper.maskAccount(CryptographyUtil.decryptData(encryptedBAN)));					
					insDetails.setPmtAccontType(request.getWalletInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
					
					// defaultInd is set to "Y" only when the request flags the account as default.
					// Otherwise the field keeps whatever value the new entity starts with.
					if(request.getWalletInstrumentDetails().getBankAcctDetails().getDefault()){
						insDetails.setDefaultInd("Y");
					}
					
				}				
				// The persisted entity replaces the local object, so callers see whatever the DAO
				// filled in on create.
				insDetails=paymentAccountDetailsDao.createEntity(insDetails);				
			}
			catch (ServiceLocatorException e) {
				logger.error("Exception caught in JPMCWalletManagementProcessor - saveInstrumentDetails", e);
				throw new Exception(e.getMessage());
			}catch (EPWFDAOException e) {
				logger.error("Exception caught in JPMCWalletManagementProcessor - saveInstrumentDetails", e);
				throw new Exception(e.getMessage());
			}
			logger.info("saveInstrumentDetails(-)");
			return insDetails;
	}
		
	/**
	 * On success the response holds a bank-account list with exactly one entry, and that entry
	 * carries only the instrument id. A null account record gives a failed response instead.
	 */
	public WalletManagementServiceResponseWrapper buildResponseWrapper(WalletManagementServiceRequestWrapper reqWrapper, 
			PaymentAccountDetails paymentAccountDetails)throws Exception{
		logger.info("WalletManagementServiceResponseWrapper(+)");
		WalletManagementServiceResponseWrapper responseWrapper = null;
		if(paymentAccountDetails != null){
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(
				paymentAccountDetails.getWalletReferenceVal(), reqWrapper);			
			BankAcctDetails respBankAcctDtls = BankAcctDetails.Factory.newInstance();
			respBankAcctDtls.setInstrumentId(paymentAccountDetails.getPmtInstrumentRefVal());				
			ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<BankAcctDetails>();
			respbankAcctDtlsList.add(respBankAcctDtls);
			responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
		}
		else{
			String requestId = EPWFHeaderCommonWrapperHelper.getRequestId(reqWrapper.getEPWFHeaderInfo());
			responseWrapper=EPWFWalletCommonHelper.buildFailedResponse(
					requestId,EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE,"Received an Error calling EPWF Sub Service.");
		}						
		logger.info("WalletManagementServiceResponseWrapper(-)");
		return responseWrapper;
	}	
	
	/**
	 * Builds one BankAcctDetails per account row, copying only fields that are non-empty. For each
	 * requested APM that equals the ACH code (case-insensitive), it adds the entry if account
	 * type, routing number or masked number is set. Example: with apms {"ACH", "CARD"}, a row with
	 * only a routing number is added once and a row with all three empty is skipped. If apms lacks
	 * ACH, no list is set at all. A set holding both "ACH" and "ach" adds the same entry twice.
	 */
	private WalletManagementServiceResponseWrapper buildRetrieveWalletContentResponse(String WalletRefNum,WalletManagementServiceRequestWrapper reqWrapper,
						List<PaymentAccountDetails> paymentAccountDetailsList, Set<String> apms, Boolean limitData) throws Exception {
		logger.info("buildretrieveWalletContentResponse(+)");

		WalletManagementServiceResponseWrapper responseWrapper = null;
		try {
			
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(WalletRefNum, reqWrapper);			
			ArrayList<BankAcctDetails> respbankAcctDtlsList = new ArrayList<BankAcctDetails>();
			
			 for (PaymentAccountDetails paymentAccount : paymentAccountDetailsList) {
				 BankAcctDetails respBankAcctDtls = BankAcctDetails.Factory.newInstance();
				if(!MiscUtils.isStringNullOrEmpty(paymentAccount.getPaymentAccountRoutingNo())){
					respBankAcctDtls.setRoutingNumber(paymentAccount.getPaymentAccountRoutingNo());					
				}
				if(!MiscUtils.isStringNullOrEmpty(paymentAccount.getPmtAccontType())){
					respBankAcctDtls.setAccountType(paymentAccount.getPmtAccontType());
				}
				if(!MiscUtils.isStringNullOrEmpty(paymentAccount.getMaskedPaymentAccountNo())){
					respBankAcctDtls.setMaskedPaymentAcctId(paymentAccount.getMaskedPaymentAccountNo());
				}
				if(!MiscUtils.isStringNullOrEmpty(paymentAccount.getWalletReferenceVal())){
					respBankAcctDtls.setInstrumentId(paymentAccount.getPmtInstrumentRefVal());
				}

				Iterator<String> apmItr = apms.iterator();
				while (apmItr.hasNext()) {
					String apmValue = apmItr.next();
					// if ACH
					if (apmValue.equalsIgnoreCase(this.ACH)) {
						if (!MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getAccountType()) 
								|| !MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getRoutingNumber())
								|| !MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getMaskedPaymentAcctId())) {
							respbankAcctDtlsList.add(respBankAcctDtls);
							// The same list object is set again after each add. If no entry
							// qualifies, the wrapper never receives a list.
							responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
						}
					}
				}
			 }						
		}
		catch(Exception e ) {
			// The failure is wrapped with its cause and caught by retriveWalletContent, which
			// turns it into a failed response.
			throw new Exception("Exception caught in buildretrieveWalletContentResponse()", e);
		}
		logger.info("buildretrieveWalletContentResponse(-)");
		return responseWrapper;
	}
	
	/**
	 * 
	 * method is used to send alarm for JPMC methods
	 */
	protected void sendAlarmForJpmcDown(){		
		// Sends a fixed alarm code through AlarmLogger. The method is protected, so a subclass can
		// replace how the no-accounts case is reported.
		AlarmLogger.sendMessage("0000");
	}
}
