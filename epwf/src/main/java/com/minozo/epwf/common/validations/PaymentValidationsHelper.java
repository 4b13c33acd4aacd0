/*
 * Static helpers that validate payment request fields and normalize CRIS billing account numbers
 * for the payment workflow. Each validator checks one rule and returns null when the rule holds,
 * or an ErrorList array carrying a numeric code and a message; directPaymentValidations and
 * paymentDetailsValidations gather several outcomes into one array. Many checks read
 * reference-data caches (input channels, applications, project codes, card types, process rules,
 * holidays) or query PaymentDao through ServiceLocator. A static initializer fills the
 * digit-to-letter table used by convertCRISBTN and reads the daily cut-off time used by
 * determinePaymentProcessingDate. Account numbers are converted along getConvertedBillingAcctId or
 * getTranslatedCRISBTN, then convertCRISBTN, then getBANSuffix and the entity or state suffix
 * caches, and the INVALID_BAN sentinel marks a failure.
 */
package com.minozo.epwf.common.validations;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument;
import com.minozo.epwf.bim.xmlSchema.MonetaryT;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.ApplicationDef;
import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.model.CorporateHolidaysDef;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.BANEntityCodeDefCache;
import com.minozo.epwf.services.cache.BANStateCodeDefCache;
import com.minozo.epwf.services.cache.CardTypeDefCache;
import com.minozo.epwf.services.cache.CorporateHolidaysDefCache;
import com.minozo.epwf.services.cache.InputChannelDefCache;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.cache.StateNPAViewCache;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.WrapperHelper;
import com.minozo.epwf.wrappers.epwf.SubmitPaymentRequestWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFPaymentCommonWrapperHelper;
import com.minozo.epwf.wrappers.epwf.common.EPWFSessionDetailWrapperHelper;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.BillingApplicationIdDocument;
import com.minozo.epwf.xmlSchema.ConsentMediumCodeDocument;
import com.minozo.epwf.xmlSchema.CustomerTypeDocument;
import com.minozo.epwf.xmlSchema.DestinationApplicationIdDocument;
import com.minozo.epwf.xmlSchema.DirectPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.EPWFAddressTDocument;
import com.minozo.epwf.xmlSchema.EntityAllocationDocument;
import com.minozo.epwf.xmlSchema.MultiPaymentSubmitRequestDocument;
import com.minozo.epwf.xmlSchema.PaymentActionDocument;
import com.minozo.epwf.xmlSchema.PaymentDocument;
import com.minozo.epwf.xmlSchema.PaymentMethodCodeDocument;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.PaymentTypeCodeDocument;
import com.minozo.epwf.xmlSchema.SessionDetailDocument;
import com.minozo.epwf.xmlSchema.SubmitPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*******************************************************************************
 * 
 * Popular helper methods for Payment Validations
 * 
 ******************************************************************************/

public class PaymentValidationsHelper {

	/**
	 * Maps each decimal digit to a letter for convertCRISBTN, which uses it to rewrite the fifth
	 * character of a 14-character number that starts with a letter. For example "3" becomes "D",
	 * while "8" and "9" become "J" and "K" because the table skips "I". Looking up a key that is
	 * not a digit returns null.
	 */
	private final static HashMap<String, String> banAlphaConversionMap = new HashMap<String, String>();
	
	/**
	 * Cut-off hour, always 0-23 once the static initializer has run.
	 * determinePaymentProcessingDate combines it with cutOffMinutes to build today's cut-off
	 * instant.
	 */
	private static int cutOffHours;
	
	/**
	 * Cut-off minute, always 0-59 once the static initializer has run. It uses the same property
	 * group and the same fallback as cutOffHours.
	 */
	private static int cutOffMinutes;
	
	private static Log logger = LogFactory.getLog(PaymentValidationsHelper.class);
	
	/**
	 * Property group from which paymentDetailsValidations reads the comma-separated
	 * PaymentErrorStatus and PaymentInPrgStatus lists.
	 */
	private static final String EPWF_SPEEDPAY_ADAPTERS ="EPWF.SpeedpayAdapters";
	
	/**
	 * Locator instance used by paymentDetailsValidations to reach PaymentDao; the other DAO
	 * lookups in this class call ServiceLocator.getInstance() themselves.
	 */
	private final static ServiceLocator serviceLocator = ServiceLocator.getInstance();
	
	static {
		// The map is final and empty when the class loads, so this fill runs once, before any
		// conversion can read it.
		if (banAlphaConversionMap.isEmpty()) {
			loadBANAlphaConversionMap();
		}
		try {
			// Reads the hour and minute from the PPD application properties. A missing or
			// non-numeric value makes Integer.parseInt throw NumberFormatException, and the catch
			// then resets both values to 18:00, even when only the minute failed.
			cutOffHours = Integer.parseInt(MiscUtils.getApplicationProperty("PPD","cutOffHours"));
			cutOffMinutes = Integer.parseInt(MiscUtils.getApplicationProperty("PPD", "cutOffMinutes"));
		} catch (NumberFormatException e) {
			cutOffHours = 18;
			cutOffMinutes = 00;
			logger.error("Exception caught in while parsing the cutOffHours or cutOffMinutes: ", e);
		}
		
		// A value that parses but is out of range raises an alarm email and falls back to hour 18,
		// so the later Calendar.set calls always receive a valid clock time.
		if (cutOffHours < 0 || cutOffHours > 23) {
			AlarmLogger.sendEmail(null,"PaymentValidationsHelper", "Invalid CutOff hours configured i.e "+cutOffHours , "Invalid CutOff hours configured i.e "+cutOffHours);
			cutOffHours = 18;
		}

		// Same range guard for minutes: a configured value such as 75 triggers the alarm and is
		// replaced by 0.
		if (cutOffMinutes < 0 || cutOffMinutes > 59) {
			AlarmLogger.sendEmail(null,"PaymentValidationsHelper", "Invalid CutOff hours configured i.e "+cutOffMinutes , "Invalid CutOff hours configured i.e "+cutOffMinutes);
			cutOffMinutes = 00;
		}
	}
	
	private static final String RESPONSE_ERROR_INVALID_XML = "10000"; // Incorrect XML transformation
	private static final String RESPONSE_ERROR_MISSING_SESSION_TYPE = "10003"; // "Session Details is Missing"
	private static final String RESPONSE_ERROR_INVALID_CONVIENCE_FEE = "10004"; // "Invalid Convience Fee Amount"
	private static final String RESPONSE_ERROR_MISSING_PAYMENT_AMOUNT_FIELD = "10005"; // "Missing PaymentAmount field"
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_AMOUNT = "10006"; // "Payment Amount cannot be less than 0.01"
	private static final String RESPONSE_ERROR_MISSING_FNAMEANDLNAME = "10007"; // "Both First Name and Last Name cant be null for consumer customer type"
	private static final String RESPONSE_ERROR_MISSING_BUSINESS_NAME = "10008"; // "must have business name"
	private static final String RESPONSE_ERROR_INVALID_ORDER_NO = "10009";// "Invalid Order Number."
	private static final String RESPONSE_ERROR_INVALID_ENTITY_CODEID = "10010"; // "Entity Code ID is invalid."
	private static final String RESPONSE_ERROR_INVALID_ENTITY_ALLOCATION_AMOUNTS = "10011"; // "The sum of the Entity Allocation amounts does not add up to the payment amount.
	private static final String RESPONSE_ERROR_INVALID_PROCESS_DATETIME = "10012"; // "The Payment Process Date Time is prior to Today's date"
	private static final String RESPONSE_ERROR_MISSING_PROCESS_DATETIME_FIELD = "10013"; // "The payment Process Date time is required"
	private static final String RESPONSE_ERROR_INVALID_SCHEDULED_PAYMENT_TYPE = "10015"; // "For Scheduled Payments PaymentTypeCode must be P."
	private static final String RESPONSE_ERROR_INVALID_ZIP = "10016";// "The given Zip Code is invalid."
	private static final String RESPONSE_ERROR_INVALID_EMAIL_ADDRS = "10017";// "Invalid EmailAddress"
	private static final String RESPONSE_ERROR_INVALID_INIT_IP_ADRESS = "10018";
	private static final String RESPONSE_ERROR_REQUIRED_FAILURE_NOTIF_URL = "10019";// "FailureNotificationURL is required."
	private static final String RESPONSE_ERROR_REQUIRED_SUCCESS_NOTIF_URL = "10020";// "SuccessNotificationURL is required."
	private static final String RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE="10021";//  "The EPWF Database is not available for your request."
	private static final String RESPONSE_ERROR_MISSING_WALLET_REF="10022";//  "WalletRef field is null or empty"
	private static final String RESPONSE_ERROR_INVALID_INPUTCHANNELID =  "10023";// "Invalid input Channel id." 
	private static final String RESPONSE_ERROR_INVALID_SRCAPPLICATIONID = "10024";// "Invalid Source application id." 
	private static final String RESPONSE_ERROR_MISSING_USERID_FIELD = "10026";// UserId field is missing.
	private static final String RESPONSE_ERROR_INVALID_BILLING_APPLICATION_ID = "10027";// The BillingApplicationId is invalid.
	private static final String RESPONSE_ERROR_INVALID_SCHEDULED_PROCESS_DATETIME = "10028";// The PaymentProcessDateTime is invalid.
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_AMOUNT_FOR_DORAD = "10029";// "Payment Amount must be evenly divisible by 5 for New or Existing Deposits."
	private static final String RESPONSE_ERROR_MISSING_BILLING_ACCT_ID = "10030";// "Invalid or Missing BillingAcctId"
	private static final String RESPONSE_ERROR_INVALID_VENDOR_CUST_ID = "10031";// "The VendorCustomerId is invalid. It has to be of length 23 starting with 'QRF'	
	private static final String RESPONSE_MISSING_VERIFICATION_ID = "10032";// PaymentVerificationTranId is required for Authorize Payment	
	private static final String RESPONSE_ERROR_INVALID_TOTAL_PAYMENT_AMOUNT = "10033";// "Total Payment Amount cannot be less than 0.01."
	private static final String RESPONSE_ERROR_REQUIRED_PAYMENT_METHOD_CODE = "10034";// "For SubmitDirectPayment the PaymentMethodCode should present on the request
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_TYPE_FOR_DIRECT_PAYMENT = "10036";//The Payment Schedule Type is invalid.Only OneTime payments are accepted for Direct Payment."
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS = "10037";// "Invalid PaymentInstrumentDetails"
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE = "10038";// "Invalid Payment Mthod code"
	private static final String RESPONSE_ERROR_REQUIRED_WALLET_REF_AND_PAYMENT_INSTRUMENT_ID = "10039";// "WalletRef and PaymentInstrumentId should both be present"
	private static final String RESPONSE_ERROR_REQUIRED_CARD_DETAILS = "10040";// "Only CardDetails should present when PaymentMethodCode is CARD"
	private static final String RESPONSE_ERROR_REQUIRED_BANK_DETAILS= "10041";// "BankDetails or WalletReferance and PaymentInstrumentReferenceId should present"
	private static final String RESPONSE_ERROR_MISSING_EMAIL = "10044";// "EmailId not present."	
	private static final String RESPONSE_ERROR_INVALID_TOTALTAX_AMT =  "10045";// "Total Tax Amount cannot be less than 0."
	private static final String RESPONSE_ERROR_MISSING_WALLET_REF_FOR_AUTHORIZE_PMT= "10046";//  "WalletRef field is required for Authorize Payment"
	private static final String RESPONSE_ERROR_MISSING_PaymentInstrumentId_FOR_AUTHORIZE_PMT= "10047";//  "PaymentInstrumentId field is required for Authorize Payment"
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_TYPE_FOR_RECURRING_PAYMENT= "10048";//  "The Payment Schedule Type is invalid.Only Recurring payments are accepted for Recurring Payment."
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_TYPE= "10049";//  "The Payment Type for Recurring Payment cannot be null"
	private static final String RESPONSE_ERROR_INVALID_CONSENT_MEDIUM= "10050";//  "The Consent Medium for Recurring Payment cannot be null"
	private static final String RESPONSE_ERROR_INVALID_CUSTOMER_TYPE= "10051";//  "The Customer Type for Recurring Payment cannot be null"
	private static final String RESPONSE_ERROR_INVALID_DESTINATIONAPPLICATIONID= "10052";//  "The Destination Application for Recurring Payment can only be ARMS or XCASH or IABS"
	private static final String RESPONSE_ERROR_INVALID_WALLET_TYPE= "10053";//  "The Wallet Type for Recurring Payment cannot be null"
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_VENDOR_CD = "10054";//Invalid Payment Vendor Cd in PaymentProcessRuleRef Table
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_TRANSACTIONTYPE = "10055"; //Invalid Payment transactionType
	private static final String RESPONSE_ERROR_INVALID_CHECK_ID = "10057"; // Missing CheckId
	private static final String RESPONSE_ERROR_INVALID_VENDOR_PAYMENT_ID = "10058"; // Missing VendorPaymentId
	private static final String RESPONSE_ERROR_INVALID_MASKED_ACCOUNT_ID = "10059"; // Missing MaskedPaymentAccountId
	private static final String RESPONSE_ERROR_INVALID_DUPLICATE_COMB_IN_DB = "10060"; // Duplicate payment/refund found
	private static final String RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_CD = "10061"; //Invalid Payment Schedule Cd
	private static final String RESPONSE_ERROR_MISSING_WALLET_TYPE_FOR_AUTHORIZE_PMT="10062";//  "WalletType field is required for Authorize Payment"
	private static final String RESPONSE_ERROR_INVALID_CARD_TYPE_CD="10063";//  "Invalid card type cd"
	private static final String RESPONSE_ERROR_NOENTITY_IN_CPAL = "10064"; // no entity allocation found 
	private static final String RESPONSE_ERROR_CPAL_RULE_INACTIVE = "10065"; // rule is inactive for cpal request
	private static final String RESPONSE_ERROR_BANK_ACCT_NUM_REQUIRED = "10066"; // bank acct num is required
	private static final String RESPONSE_ERROR_BANK_ACCT_TYPE_REQUIRED = "10067"; // bank acct type is required
	private static final String RESPONSE_ERROR_BANK_ACCT_ROUTING_NUM_REQUIRED = "10068"; // bank acct routing num is required
	private static final String RESPONSE_ERROR_INVALID_BILLING_APPLICATION_CODE = "10069"; // invalid Billing App code	
	public static final String RESPONSE_ERROR_DUPLICATE_PAYMENT = "10070";
	public static final String RESPONSE_ERROR_MULTI_PAY_CARD_VELOCITY_PAYMENT="10071";// Multi payment not allowed for card velocity Payment.
	/**
	 * Two-decimal pattern for the amounts quoted in the entity allocation error message; for
	 * example a sum of 4 prints as "4.00".
	 */
	private static DecimalFormat df = new DecimalFormat("0.00"); 
	
	/**
	 * Checks presence only: null or empty gives the missing-account error, and any non-empty text
	 * passes without a format check.
	 */
	public static ErrorListDocument.ErrorList[] validateBillingAccountId(String billingAccountId) {
		if(MiscUtils.isStringNullOrEmpty(billingAccountId)){
			return getErrorList(RESPONSE_ERROR_MISSING_BILLING_ACCT_ID,"Invalid or Missing BillingAcctId.");
		}
		return null;
	}
	
	/**
	 * A missing address passes; an address that is present must be accepted by
	 * WrapperHelper.isValidIPAddress.
	 */
	public static ErrorListDocument.ErrorList[] validateInitiationIPAddress(String ipAddress){	
		if(!MiscUtils.isStringNullOrEmpty(ipAddress) && !WrapperHelper.isValidIPAddress(ipAddress)){
			return getErrorList(RESPONSE_ERROR_INVALID_INIT_IP_ADRESS,"Invalid Initiation IP Address");
		}
		return null;
	}
	
	/**
	 * The first branch needs both flags present and false; it then accepts a request that has
	 * either walletRef or walletType, so a walletType with an empty walletRef passes there. If
	 * either flag is null or true, the else branch applies: a request with neither value passes,
	 * and walletRef is demanded only alongside a walletType. Null and empty walletRef count alike,
	 * through getNotNullString.
	 */
	public static ErrorListDocument.ErrorList[] validateWalletRef(String walletRef, WalletTypeDocument.WalletType.Enum WalletType, Boolean achFlag, Boolean cardFlag) {
		//If both ACHFlag and CardFlag are false, then either the walletRef or the walletType is required
		if(achFlag != null && !achFlag && cardFlag != null && !cardFlag){	
			if(MiscUtils.getNotNullString(walletRef).equals("") && WalletType == null){
				return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_MISSING_WALLET_REF,"Missing WalletRef field");
			}
		}else if(WalletType != null && MiscUtils.getNotNullString(walletRef).equals("")){
			//Otherwise the walletRef is required when a walletType is given
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_MISSING_WALLET_REF,"Missing WalletRef field");
		}
		return null;
	}
	
	/**
	 * Checks format only, for a non-empty address; validateEmailPresent is the separate presence
	 * check, so callers needing both must call both.
	 */
	public static ErrorListDocument.ErrorList[] validateEmail(String email){	
		if(!MiscUtils.isStringNullOrEmpty(email) &&  !WrapperHelper.isValidEmailAddress(email)){
			return getErrorList(RESPONSE_ERROR_INVALID_EMAIL_ADDRS,"Invalid Email Address");
		}
		return null;
	}
	
	/**
	 * Null and empty both count as missing.
	 */
	public static ErrorListDocument.ErrorList[] validateEmailPresent(String email){	
		if(MiscUtils.isStringNullOrEmpty(email)){
			return getErrorList(RESPONSE_ERROR_MISSING_EMAIL,"EmailId not present.");
		}
		return null;
	}
	
	/**
	 * A null fee passes and zero is allowed; only a negative amount fails. errorMsg is appended
	 * verbatim to the message text, as in the other amount checks.
	 */
	public static ErrorListDocument.ErrorList[] validateConvenienceFeeAmt(BigDecimal convAmt, String errorMsg){	
		if(convAmt != null ){
			int  c = convAmt.compareTo(new BigDecimal(0));
			if(c < 0){
				return getErrorList(RESPONSE_ERROR_INVALID_CONVIENCE_FEE,"Convience Fee cannot be less than 0"+errorMsg);	
			}
		}
		return null;
	}
	
	/**
	 * A null amount gives the missing-field error. Any other amount below 0.01, including zero or
	 * -5, fails before the divisibility rule, which applies only to CON customers in region IR
	 * with payment type D or AD.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentAmt(BigDecimal payAmt, BillingAcctRegionDocument.BillingAcctRegion.Enum billingAcctRegion, 
		         PaymentTypeCodeDocument.PaymentTypeCode.Enum paymentType, CustomerTypeDocument.CustomerType.Enum customerType, String errorMsg){	
		if(payAmt != null ){
			int  c = payAmt.compareTo(new BigDecimal("0.01"));
			if(c < 0){
				return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_AMOUNT,"Payment Amount cannot be less than 0.01"+errorMsg);	
			}
			
			//
			// If this is a D or AD  then the Payment Amount must be evenly divisible by 5 for ILEC New Deposits
			//        
			if ( customerType == CustomerTypeDocument.CustomerType.CON 
				&& billingAcctRegion == BillingAcctRegionDocument.BillingAcctRegion.IR
				&& (paymentType == PaymentTypeCodeDocument.PaymentTypeCode.AD || paymentType == PaymentTypeCodeDocument.PaymentTypeCode.D) )
			{
				// divideAndRemainder returns the quotient and then the remainder, and compareTo
				// ignores scale, so a remainder of 0 or 0.00 both pass. Example: 25.00 leaves
				// remainder 0.00 and passes; 27.50 leaves 2.50 and fails.
				BigDecimal bdArray[] = payAmt.divideAndRemainder(new BigDecimal("5"));
				int c1 = bdArray[1].compareTo(new BigDecimal("0.00"));
				if (c1 != 0)
					return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_AMOUNT_FOR_DORAD,"Payment Amount must be evenly divisible by 5 for New or Existing Deposits"+errorMsg);
			}
		}else{
			return getErrorList(RESPONSE_ERROR_MISSING_PAYMENT_AMOUNT_FIELD,"Payment Amount is Required"+errorMsg);
		}
		return null;
	}
	
	/**
	 * A null tax amount passes and zero is allowed; only a negative value fails.
	 */
	public static ErrorListDocument.ErrorList[] validateTotalTaxAmt(BigDecimal taxAmt, String errorMsg){	
		if(taxAmt != null ){
			int  c = taxAmt.compareTo(new BigDecimal("0"));
			if(c < 0){
				return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_TOTALTAX_AMT,"Total Tax Amount cannot be less than zero"+errorMsg);	
			}
		}
		return null;
	}
	
	/**
	 * Scans every cached InputChannelDef for one row in which both the channel code and the source
	 * application code match, ignoring case; the two codes must match within the same row. Any
	 * exception while reading the cache, including a null map or a null key field, is reported as
	 * the database-cache error rather than thrown.
	 */
	public static ErrorListDocument.ErrorList[] validateInputChannelId(String inputChannelId,String SrcApplicationId){	
		try{
	    	HashMap<String, InputChannelDef>  inputChannelsMap =  InputChannelDefCache.getInstance().getInputChannelDefCache();
	    	 Collection c = inputChannelsMap.values();
	    	 Iterator itr = c.iterator();
			 boolean isInputChannelIdValid = false;
	    	while(itr.hasNext()){
	    		InputChannelDef inputChannelDef  = (InputChannelDef)itr.next();
	    		if(inputChannelDef.getInputChannelDefPK().getInputChannelCd().equalsIgnoreCase(inputChannelId) &&
	    		     inputChannelDef.getInputChannelDefPK().getSourceApplicationCd().equalsIgnoreCase(SrcApplicationId)){
	    			   isInputChannelIdValid = true;
				       break;
	    		}
	    	}	
	    	if(!isInputChannelIdValid) {
	    		return getErrorList(RESPONSE_ERROR_INVALID_INPUTCHANNELID,"Invalid input Channel id");
	    	}
	    	return null;
    	 }catch(Exception e1){
    		 return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database Cache (InputChannelDefCache) is not available for your request");
    	 }
	}
	
	/**
	 * Null and empty are treated alike through getNotNullString; whitespace-only text counts as
	 * present.
	 */
	public static ErrorListDocument.ErrorList[] validateUserId(String userId){
		if(MiscUtils.getNotNullString(userId).equals("")){
			return getErrorList(RESPONSE_ERROR_MISSING_USERID_FIELD,"Missing UserId field");
		}
		return null;
	}
	
	/**
	 * The source application must exist in ApplicationDefCache with application type
	 * PAYMENT_SOURCE, and the code is compared ignoring case. A null or empty cache map gives the
	 * invalid-source error, whereas an exception while reading the cache gives the database-cache
	 * error.
	 */
	public static ErrorListDocument.ErrorList[] valdiateSrcApplicationId(String srcApplicationId){
		try{
	    	HashMap<String, ApplicationDef>  applicationsMap =  ApplicationDefCache.getInstance().getApplicationDefCache();
	    	boolean isSrcApplicationIdValid = false;
	    	 if(applicationsMap!=null && applicationsMap.size() > 0){
	    		 Collection c = applicationsMap.values();
	    		 Iterator itr = c.iterator();
		    	 while(itr.hasNext()){
		    		ApplicationDef applicationDef  = (ApplicationDef)itr.next();
		    		if(applicationDef.getApplicationCd().equalsIgnoreCase(srcApplicationId) && 
		    				applicationDef.getApplicationTypeCd().equalsIgnoreCase("PAYMENT_SOURCE")){
		    			   isSrcApplicationIdValid = true;
					       break;
		    		}
		    	}
	    	 }
	    	if(isSrcApplicationIdValid) {
	    		return null;
	    	}else{
	    		return getErrorList(RESPONSE_ERROR_INVALID_SRCAPPLICATIONID,"Invalid Source application id");
	    	}
    	 }catch(Exception e1){
    		 return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database Cache (ApplicationDefCache) is not available for your request");
    	 }
	}
	
	/**
	 * Only CON customers in region IR with payment type AP or AD are checked; for them
	 * WrapperHelper.isValidServiceOrderNumber must accept the order number. Every other
	 * combination passes without looking at the number.
	 */
	public static ErrorListDocument.ErrorList[] valdiateOrderNumber(String orderNumber, BillingAcctRegionDocument.BillingAcctRegion.Enum billingAcctRegion, 
			                                          PaymentTypeCodeDocument.PaymentTypeCode.Enum paymentType, CustomerTypeDocument.CustomerType.Enum customerType, String errorMsg){
		//
		//If this is a AP or AD ILEC payment, then the OrderNumber should be validated
		//   
		if ( customerType == CustomerTypeDocument.CustomerType.CON 
			&& billingAcctRegion == BillingAcctRegionDocument.BillingAcctRegion.IR
			&& (paymentType == PaymentTypeCodeDocument.PaymentTypeCode.AP || paymentType == PaymentTypeCodeDocument.PaymentTypeCode.AD) )
		{
			if(!WrapperHelper.isValidServiceOrderNumber(orderNumber)){
				return getErrorList(RESPONSE_ERROR_INVALID_ORDER_NO,"Invalid Order Number"+errorMsg);
			}
		}	
		return null;
	}
	
	/**
	 * Any customer type other than CON, including a null type, needs a non-empty business name;
	 * consumers pass whatever the name.
	 */
	public static ErrorListDocument.ErrorList[] validateBusinessName(String businessName, CustomerTypeDocument.CustomerType.Enum customerType){	
		if(customerType != CustomerTypeDocument.CustomerType.CON 
			 && MiscUtils.isStringNullOrEmpty(businessName)){
				return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_MISSING_BUSINESS_NAME,"Business Name is Required");
		}		
		return null;
	}

	
	/**
	 * Only CON customers are checked, and both names must be non-empty, so a consumer with only a
	 * last name fails.
	 */
	public static ErrorListDocument.ErrorList[] validateFirstAndLastName(String firstName, String lastName, CustomerTypeDocument.CustomerType.Enum customerType, String errorMsg){	
		if(customerType == CustomerTypeDocument.CustomerType.CON  
				 && (MiscUtils.isStringNullOrEmpty(firstName) ||  MiscUtils.isStringNullOrEmpty(lastName))){			
		      return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_MISSING_FNAMEANDLNAME,"Both First Name and Last Name are Required"+errorMsg);
		}		
		return null;
	}
		
	/**
	 * For AP and AD payments the billing application must be CRIS-C, CRIS-E or CRIS-W, ignoring
	 * case, so plain CRIS or null fails. All other payment types pass without a check.
	 */
	public static ErrorListDocument.ErrorList[] validateBillingApplicationId(String billingApplicationId, PaymentTypeCodeDocument.PaymentTypeCode.Enum paymentType, String errorMsg){	
		if(paymentType == PaymentTypeCodeDocument.PaymentTypeCode.AP || paymentType == PaymentTypeCodeDocument.PaymentTypeCode.AD){
			if("CRIS-C".equalsIgnoreCase(billingApplicationId) || "CRIS-E".equalsIgnoreCase(billingApplicationId)
			   || "CRIS-W".equalsIgnoreCase(billingApplicationId)){
			    return null;
			}else{
		       return getErrorList(RESPONSE_ERROR_INVALID_BILLING_APPLICATION_ID,"For PaymentTypeCode AP or AD the BillingApplicationId should be either of " +
		       		" CRIS-C, CRIS-E, CRIS-W"+errorMsg);
			}
		}	
		return null;
	}	
	
	/**
	 * Sums each allocation's optional amount and checks each entity code in a single pass,
	 * returning on the first invalid code before the sum is compared. A null or empty list passes
	 * without touching payAmt.
	 */
	public static ErrorListDocument.ErrorList[] validateEntityAllocationFields(List<EntityAllocationDocument.EntityAllocation> entityAllocList, BigDecimal payAmt, String errorMsg){	
		BigDecimal entityAmount = new BigDecimal(0);
		if(entityAllocList != null && entityAllocList.size() > 0){
			for(int i = 0; i < entityAllocList.size(); i++){
				// the entityAmt is optional, so can be as ""
				String amt = WrapperHelper.getXmlValue(entityAllocList.get(i).getEntityAmt());
				// A blank amount adds nothing. For example, allocations of 4.00 and blank against
				// a 10.00 payment sum to 4.00 and then fail the total check.
				if (!amt.equals(""))
					entityAmount = entityAmount.add(new BigDecimal(amt));
				String entityCode = WrapperHelper.getXmlValue(entityAllocList.get(i).xgetEntityCodeId());
				if(!WrapperHelper.isValidEntityCode(entityCode))
					return getErrorList(RESPONSE_ERROR_INVALID_ENTITY_CODEID,"Entity Code Id ["+entityCode+"] is invalid"+errorMsg);
			}
			// compareTo, unlike equals, ignores scale, so 6.0 + 4.00 matches a payAmt of 10. The
			// message prints both values through df.
			if(payAmt.compareTo(entityAmount) != 0){
				return getErrorList(RESPONSE_ERROR_INVALID_ENTITY_ALLOCATION_AMOUNTS,"The sum of the Entity Allocation amounts [" +
						df.format(entityAmount)+"] does not add up to the payment amount ["+df.format(payAmt)+"]"+errorMsg);	
			}
		}
		return null;		
	}
	
	/**
	 * Each address's postal code, read through EPWFPaymentCommonWrapperHelper.getPostal, must be
	 * accepted by WrapperHelper.getValidZip, which rejects by returning null. The first rejected
	 * address ends the loop; a null or empty list passes.
	 */
	public static ErrorListDocument.ErrorList[] validateEPWFAddressTFields(List<EPWFAddressTDocument.EPWFAddressT> addressList, String errorMsg){		
		if(addressList != null){
			for(int i = 0; i < addressList.size(); i++){
				String zip = EPWFPaymentCommonWrapperHelper.getPostal(addressList.get(i));
				if(WrapperHelper.getValidZip(zip) == null){
					return getErrorList(RESPONSE_ERROR_INVALID_ZIP,"Invalid Zip"+errorMsg);
				}
			}
		}else{	// no adress is OK  - do nothing
			return null;		
		}
		return null;		
	}
	
	/**
	 * Wraps getProjectCode: a null result and any exception from it give the same database-cache
	 * error and message, so the result does not distinguish a missing mapping from a failed
	 * lookup.
	 */
	public static ErrorListDocument.ErrorList[] validateProjectCode(BillingApplicationIdDocument.BillingApplicationId.Enum billingAppId, 
		CustomerTypeDocument.CustomerType.Enum customerType, String sourceApplicationCd, String inputChannelId, String paymentScheduleCd, String errorMsg) 
	{		
		try{
			String projectCode = PaymentValidationsHelper.getProjectCode(billingAppId, customerType, sourceApplicationCd, inputChannelId,
			   paymentScheduleCd);
			if(projectCode == null)
			{
				return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"A ProjectCode is not defined for the given input combination " +
					"of BillingApplicationCd, CustomerTypeCd, SrcApplicationCd, InputChannelId, PaymentScheduleCd");
			}
			return null;
		} catch( Exception e){
		    return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"A ProjectCode is not defined for the given input combination " +
			   "of BillingApplicationCd, CustomerTypeCd, SrcApplicationCd, InputChannelId, PaymentScheduleCd");
		}
	}
	
	/**
	 * Direct payments accept only ONE_TIME, compared as enum text ignoring case; a missing
	 * schedule type fails as well.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentScheduleType(PaymentDocument.Payment pay){		
		PaymentScheduleTypeDocument.PaymentScheduleType.Enum paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay);
		if(paymentScheduleType == null || !paymentScheduleType.toString().equalsIgnoreCase(PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString())){
		  return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_TYPE_FOR_DIRECT_PAYMENT,
				"Scheduled And Recurring payments are Not allowed through direct payment.Only OneTime payments are accepted through direct payment");
		}
		return null;
	}
	
	/**
	 * Null and empty are both treated as missing.
	 */
	public static ErrorListDocument.ErrorList[] validateWalletRefForAuthorizePmt(String walletRef){
		if(MiscUtils.getNotNullString(walletRef).equals("")){
			return getErrorList(RESPONSE_ERROR_MISSING_WALLET_REF_FOR_AUTHORIZE_PMT,"WalletRef field is required for Authorize Payment");
		}
		return null;
	}
	
	/**
	 * Only null fails; every enum value is accepted.
	 */
	public static ErrorListDocument.ErrorList[] validateWalletType(WalletTypeDocument.WalletType.Enum walletType){
		if(walletType == null){
			return getErrorList(RESPONSE_ERROR_MISSING_WALLET_TYPE_FOR_AUTHORIZE_PMT,"WalletType field is required for Authorize Payment");
		}
		return null;
	}
	
	/**
	 * Recurring counterpart of validatePaymentScheduleType: the schedule type must be RECURRING,
	 * compared as text ignoring case.
	 */
	public static ErrorListDocument.ErrorList[] validateRecurringPaymentScheduleType(PaymentDocument.Payment pay){		
		PaymentScheduleTypeDocument.PaymentScheduleType.Enum paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay);
		if(!paymentScheduleType.toString().equalsIgnoreCase(PaymentScheduleTypeDocument.PaymentScheduleType.RECURRING.toString())){
		  return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_TYPE_FOR_RECURRING_PAYMENT,
				"Scheduled And OneTime payments are Not allowed through Recurring payment.Only recurring payments are accepted through Recurring payment Handler");
		}
		return null;
	}
	
	/**
	 * Checks presence only; validatePmtProcessingDttm and validateSchedulePayments perform the
	 * date range checks.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentProcessDateTime(PaymentDocument.Payment pay){
		Calendar paymentProcessDateTime = EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay);
		if (paymentProcessDateTime == null) {
			return getErrorList(RESPONSE_ERROR_MISSING_PROCESS_DATETIME_FIELD,"The Payment Process Date Time is required");
		}
		return null;
	}
	/**
	 * Null input passes. The text is parsed with the pattern yyyy-MM-dd, so it becomes midnight of
	 * that day, and today is cut to midnight the same way; a day before today fails, today passes,
	 * and unparseable text gives the XML error.
	 */
	public static ErrorListDocument.ErrorList[] validatePmtProcessingDttm(String paymentProcessDateTime) {
		
		Date processDate = null;
		if (paymentProcessDateTime != null) {
			String errorMsg = "";
			Calendar currentDateTime = Calendar.getInstance();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				processDate = formatter.parse(paymentProcessDateTime);
				Date currentDate = formatter.parse(formatter.format(currentDateTime.getTime()));
				if (processDate.before(currentDate)) {
					return getErrorList(RESPONSE_ERROR_INVALID_PROCESS_DATETIME,	"The Payment Process Date must be greater than current date."+ errorMsg);
				}

			} catch (ParseException e) {
				return getErrorList(RESPONSE_ERROR_INVALID_XML,
						"Error parsing PaymentProcessDate." + errorMsg);
			}
			
			// The upper bound compares that midnight value with now plus 30 days, current time of
			// day included. So a date exactly 30 days ahead passes and one 31 days ahead fails.
			currentDateTime = Calendar.getInstance();
			currentDateTime.add(Calendar.DATE, 30);
			if(processDate.compareTo(currentDateTime.getTime()) > 0){
				return getErrorList(RESPONSE_ERROR_INVALID_SCHEDULED_PROCESS_DATETIME,	"The Payment Process Date Time can only be set up to 30 days into the future");
			}
		}
		return null;

	}
	
	/**
	 * Only a null payment type fails; any enum value passes.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentType(PaymentDocument.Payment pay){	
		PaymentTypeCodeDocument.PaymentTypeCode.Enum paymentType = EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay);
		if(paymentType==null){
		  return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_TYPE,"For Recuuring Payments PaymentType must not be null");
		}	
		return null;
	}
	
	/**
	 * Only a missing customer type fails.
	 */
	public static ErrorListDocument.ErrorList[] validateCustomerType(PaymentDocument.Payment pay){
		CustomerTypeDocument.CustomerType.Enum customerType = EPWFPaymentCommonWrapperHelper.getCustomerType(pay);
		if(customerType==null){
		  return getErrorList(RESPONSE_ERROR_INVALID_CUSTOMER_TYPE,"For Recuuring Payments CustomerType must be present");
		}
		return null;
	}
	
	/**
	 * Accepts ARMS, XCASH, IABS or ENJ; null or any other destination gives the destination error.
	 */
	public static ErrorListDocument.ErrorList[] validateDestinationApplicationId(PaymentDocument.Payment pay){
		DestinationApplicationIdDocument.DestinationApplicationId.Enum destinationApplicationId = EPWFPaymentCommonWrapperHelper.getDestinationApplicationId(pay);
		if(destinationApplicationId == null || (!destinationApplicationId.equals(DestinationApplicationIdDocument.DestinationApplicationId.ARMS) && !destinationApplicationId.equals(DestinationApplicationIdDocument.DestinationApplicationId.XCASH) 
				&&  !destinationApplicationId.equals(DestinationApplicationIdDocument.DestinationApplicationId.IABS)  &&  !destinationApplicationId.equals(DestinationApplicationIdDocument.DestinationApplicationId.ENJ))){
		  return getErrorList(RESPONSE_ERROR_INVALID_DESTINATIONAPPLICATIONID,"For Recuuring Payments DestinationApplicationId must be ARMS or XCASH or IABS");
		}
		return null;
	}
	
	/**
	 * Only a missing wallet type on the payment fails.
	 */
	public static ErrorListDocument.ErrorList[] validateWalletType(PaymentDocument.Payment pay){
		WalletTypeDocument.WalletType.Enum walletType = EPWFPaymentCommonWrapperHelper.getWalletType(pay);
		if(walletType==null){
		  return getErrorList(RESPONSE_ERROR_INVALID_WALLET_TYPE,"For Recuuring Payments WalletType must be present");
		}
		return null;
	}

	/**
	 * Null and empty both count as missing through getNotNullString.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentInstrumentIdForAuthorizePmt(String PaymentInstrumentId){
		if(MiscUtils.getNotNullString(PaymentInstrumentId).equals("")){
			return getErrorList(RESPONSE_ERROR_MISSING_PaymentInstrumentId_FOR_AUTHORIZE_PMT,"PaymentInstrumentReferenceId field is required for Authorize Payment");
		}
		return null;
	}
	
	/**
	 * A request without a schedule type passes untouched. PostPayment and PostRefund must be
	 * OneTime. Any non-OneTime schedule then needs a process date strictly after today, at most 30
	 * days ahead, and payment type P, checked in that order so the first failure is the one
	 * reported.
	 */
	public static ErrorListDocument.ErrorList[] validateSchedulePayments(PaymentDocument.Payment pay){
		if(EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay)!=null){
			String paymentScheduleType = EPWFPaymentCommonWrapperHelper.getPaymentScheduleType(pay).toString();
			String errorMsg = "";
			if((EPWFPaymentCommonWrapperHelper.getPaymentAction(pay)==PaymentActionDocument.PaymentAction.POST_PAYMENT) ||
			   (EPWFPaymentCommonWrapperHelper.getPaymentAction(pay)==PaymentActionDocument.PaymentAction.POST_REFUND)){
				 if(!EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equalsIgnoreCase(paymentScheduleType)){
					 return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_SCHEDULE_CD,"PaymentScheduleCd has to be OneTime if action is PostPayment/PostRefund.");
				 }
			}
		    // The schedule comparison uses the reference-data constant's text, ignoring case,
		    // against the request enum's text.
		    if(!EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equalsIgnoreCase(paymentScheduleType)){				
				PaymentTypeCodeDocument.PaymentTypeCode.Enum paymentType = EPWFPaymentCommonWrapperHelper.getPaymentTypeCode(pay);
				EPWFPaymentCommonWrapperHelper.getPaymentAmt(pay);
				// check that the PaymentProcessDateTime is after the current date/time
				// if this is a scheduled or recurring request
				Calendar paymentProcessDateTime = EPWFPaymentCommonWrapperHelper.getPaymentProcessDateTime(pay);
				if (paymentProcessDateTime == null) {
					return getErrorList(RESPONSE_ERROR_MISSING_PROCESS_DATETIME_FIELD,"The Payment Process Date Time is required"+errorMsg);
				}
				Calendar currentDateTime = Calendar.getInstance();
				// Formatting as MM/dd/yyyy and parsing back drops the time of day, so the
				// comparison is by calendar day. A process date of today fails even if its time is
				// later than now; tomorrow passes.
				DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				try {
					Date processDate = formatter.parse(formatter.format(paymentProcessDateTime.getTime()));
					Date currentDate = formatter.parse(formatter.format(currentDateTime.getTime()));
					if (!processDate.after(currentDate)) {
						return getErrorList(RESPONSE_ERROR_INVALID_PROCESS_DATETIME,"The Payment Process Date must be greater than current date."+errorMsg);
					}
				} catch (ParseException e) {
					return getErrorList(RESPONSE_ERROR_INVALID_XML,"Error parsing PaymentProcessDate."+errorMsg);
				}
				currentDateTime = Calendar.getInstance();
				currentDateTime.add(Calendar.DATE, 30);
				// This bound compares full Calendars including the time, so a date exactly 30 days
				// ahead passes only if its time of day is not later than now.
				if(paymentProcessDateTime.compareTo(currentDateTime)>0){
					return getErrorList(RESPONSE_ERROR_INVALID_SCHEDULED_PROCESS_DATETIME,"The Payment Process Date Time can only be set up to 30 days into the future"+errorMsg);
				}
				// Scheduled and recurring requests are limited to payment type P.
				if(!(paymentType == PaymentTypeCodeDocument.PaymentTypeCode.P)){
					return getErrorList(RESPONSE_ERROR_INVALID_SCHEDULED_PAYMENT_TYPE,"For Scheduled Payments Payment Type must be payment"+errorMsg);	
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Validations for sessionDetailURLs details
	 * @param sessionDetail
	 * @param actionType
	 * @return
	 */
	public static ErrorListDocument.ErrorList[] validateSessionDetails(SessionDetailDocument.SessionDetail sessionDetail, String actionType) {	
		
		// Session details are required only for INITIATE_MULTI_PAYMENT_SESSION and
		// INITIATE_SESSION, matched against the enum text ignoring case. Any other action passes,
		// even with a null sessionDetail.
		if((actionType.equalsIgnoreCase(MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.INITIATE_MULTI_PAYMENT_SESSION.toString()) ||
				(actionType.equalsIgnoreCase(PaymentActionDocument.PaymentAction.INITIATE_SESSION.toString())))) {
			if(sessionDetail==null) {
				return getErrorList(RESPONSE_ERROR_MISSING_SESSION_TYPE,"Session Details is missing"); // Error only if Action is Init Session or Init Multi Pay Session.
			}
		}
		
		return null;
	}	
	
	/**
	 * A null or empty URL read through EPWFSessionDetailWrapperHelper fails; the URL's format is
	 * not checked.
	 */
	public static ErrorListDocument.ErrorList[] validateSuccessNotificationURL(SessionDetailDocument.SessionDetail sd) {	
		
		if(MiscUtils.isStringNullOrEmpty(EPWFSessionDetailWrapperHelper.getSuccessNotificationURL(sd)))
		{return getErrorList(RESPONSE_ERROR_REQUIRED_SUCCESS_NOTIF_URL,"Session Detail Success Notification URL is required");}
		else{return null;}
	}
	
	/**
	 * Same presence-only rule as the success URL check, applied to the failure URL.
	 */
	public static ErrorListDocument.ErrorList[] validateFailureNotificationURL(SessionDetailDocument.SessionDetail sd) {	
		
		if(MiscUtils.isStringNullOrEmpty(EPWFSessionDetailWrapperHelper.getFailureNotificationURL(sd)))
		{return getErrorList(RESPONSE_ERROR_REQUIRED_FAILURE_NOTIF_URL,"Session Detail Failure Notification URL is required");}
		else{return null;}
	}
	
	/**
	 * An empty value passes. Otherwise the id must be exactly 23 characters long and start with
	 * the case-sensitive prefix QRF, so an id starting with qrf fails.
	 */
	public static ErrorListDocument.ErrorList[] validateVendorCustomerId(String vendorCustomerId){
		if(!MiscUtils.isStringNullOrEmpty(vendorCustomerId) && (vendorCustomerId.length() != 23 || !"QRF".equals(vendorCustomerId.substring(0,3)))){
			return getErrorList(RESPONSE_ERROR_INVALID_VENDOR_CUST_ID,"The VendorCustomerId is invalid. It has to be of length 23 starting with 'QRF'.");
		}
		return null;
	}
	
	/**
	 * Only AUTHORIZE_PAYMENT needs the verification id; other request types, including null, pass.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentVerificationTranId(String verificationId, MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.Enum requestType){		
		if((MultiPaymentSubmitRequestDocument.MultiPaymentSubmitRequest.MultiPaymentSubmitRequestAction.AUTHORIZE_PAYMENT == requestType)){
			if(MiscUtils.isStringNullOrEmpty(verificationId)){
				return getErrorList(RESPONSE_MISSING_VERIFICATION_ID,"PaymentVerificationTranId is required for Authorize Payment");
			}
		}
		return null;
	}
	
	/**
	 * A blank total passes. A present value is parsed with new BigDecimal, which throws
	 * NumberFormatException for non-numeric text instead of producing an error entry; a parsed
	 * value below 0.01 fails.
	 */
	public static ErrorListDocument.ErrorList[] validateTotalPaymentAmt(MonetaryT totalAmt){	
		BigDecimal totalPayAmt = null;
		String s = MiscUtils.getNotNullString(WrapperHelper.getXmlValue(totalAmt));
		if(!s.equals("")){
			totalPayAmt = new BigDecimal(s);
		}
		if(totalPayAmt != null ){
			int  comp = totalPayAmt.compareTo(new BigDecimal("0.01"));
			if(comp < 0){
				return getErrorList(RESPONSE_ERROR_INVALID_TOTAL_PAYMENT_AMOUNT,"Total Payment Amount cannot be less than 0.01");	
			}
		}
		return null;
	}
	
	/**
	 * Returns the project code only when all five inputs are non-null and ProjectCodeDefCache
	 * holds an entry for the key it builds from them. Otherwise it sends an AlarmLogger message,
	 * logs the key (still null if an input was missing) and returns null. Exceptions from the
	 * cache propagate to the caller.
	 */
	public static String getProjectCode(BillingApplicationIdDocument.BillingApplicationId.Enum billingAppId, 
			CustomerTypeDocument.CustomerType.Enum customerType, String sourceApplicationCd, String inputChannelId, String paymentScheduleCd) 
		throws Exception
		{
			String key = null;
			ProjectCodeDefCache cache = ProjectCodeDefCache.getInstance();
			
			
			if(billingAppId != null && customerType != null && sourceApplicationCd != null && inputChannelId !=null
					&& paymentScheduleCd != null ){
			
				key = cache.buildKey(billingAppId.toString(),customerType.toString(),
						sourceApplicationCd, inputChannelId, paymentScheduleCd);
					
				logger.info("\nProjectCodeDefCacheKey=["+key+"]");
				
			
				ProjectCodeDef pcd = cache.getProjectCodeDef(key);
				
				if(pcd != null){
					return pcd.getProjectCode();
					}
			}
			
		 
		AlarmLogger.sendMessage("4010");
	logger.error("The cache of ProjectCodeDef (" + key + ") is not in the database.");
		return null;
	}
		
	/**
	 * Checks how a direct payment names its instrument. Errors go into a list, but each path adds
	 * at most one. A null PaymentMethodCode ends the checks at once. Otherwise the instrument must
	 * come either from WalletRef plus PaymentInstrumentReferenceId together, or from exactly one
	 * kind of detail (bank or card) that matches the method code.
	 */
	public static ErrorListDocument.ErrorList[] directPaymentValidations(PaymentDocument.Payment pay,DirectPaymentRequestDocument.DirectPaymentRequest.PaymentInstrumentDetails payInstDetails){
		logger.info("directPaymentValidations(+)");
		boolean isWalletRefPresent= !MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));
		boolean isPaymentInstrumentIdPresent= !MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay));
		boolean isBankDetailsPresent=false;
		boolean isCardDetailsPresent=false;
		boolean isPaymentInstrumentDetails=false;
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el =null;
		if(EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay) == null)
		{
			el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper
					.RESPONSE_ERROR_REQUIRED_PAYMENT_METHOD_CODE,
					"For SubmitDirectPayment the PaymentMethodCode should present on the request");
			elArrayList.add(el);
		}else{
			PaymentMethodCodeDocument.PaymentMethodCode.Enum paymentMetodCode = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay);
			if(payInstDetails != null){
				isPaymentInstrumentDetails=true;
				logger.info("PaymentInstrumentDetails is not null");
				if(payInstDetails.getCardDetails() != null){
					isCardDetailsPresent=true;
					logger.info("PaymentInstrumentDetails are presenr CARD details are not null");	
				}
				if(payInstDetails.getBankAcctDetails()!=null){
					isBankDetailsPresent=true;
					logger.info("PaymentInstrumentDetails are presenr BANK details are not null");
				}
			}
			logger.info("isWalletRefPresent :"+isWalletRefPresent+"\n isPaymentInstrumentIdPresent: "+isPaymentInstrumentIdPresent+
					"\n isBankDetailsPresent :"+isBankDetailsPresent +"\n isCardDetailsPresent: " +isCardDetailsPresent+
					"\n isPaymentInstrumentDetails: "+isPaymentInstrumentDetails);
			
			// With both wallet fields present, any bank or card details are rejected whatever the
			// method code; with no instrument details the request passes.
			if(isWalletRefPresent && isPaymentInstrumentIdPresent){
				logger.info("WalletRef and PaymentInstrumentId Present");
				if(isPaymentInstrumentDetails){
					if(isBankDetailsPresent && isCardDetailsPresent){
						logger.info("WalletRef and PaymentInstrumentId Present" +
								" Payment Method code is "+PaymentMethodCodeDocument.PaymentMethodCode.CARD+" BankDetails and CardDetails Present");
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								"When WalletRefernceNumber and PaymentInstrumentId  is present then Bank and Card Detials " +
								"should NOT present in the PaymentInstrumentDetails");
						elArrayList.add(el);
					}else if(isBankDetailsPresent){
						logger.info("WalletRef and PaymentInstrumentId Present Payment Method code is "+PaymentMethodCodeDocument.PaymentMethodCode.CARD+
								" BankDetails Present");
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								"When WalletRefernceNumber And PaymentInstrumentId  is present then Bank Detials " +
								"should NOT present in the PaymentInstrumentDetails");
						elArrayList.add(el);
					}else if(isCardDetailsPresent){
						logger.info("WalletRef and PaymentInstrumentId Present Payment Method code is "+PaymentMethodCodeDocument.PaymentMethodCode.CARD+" Card Details Present");
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								"When WalletRefernceNumber And PaymentInstrumentId  is present then CARD Detials " +
								"should NOT present in the PaymentInstrumentDetails");
						elArrayList.add(el);
					}
				}
			}else if(isWalletRefPresent){
				// One wallet field without the other gives the WalletRef-and-PaymentInstrumentId
				// error, in either direction.
				if(!isPaymentInstrumentIdPresent)
				{
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_WALLET_REF_AND_PAYMENT_INSTRUMENT_ID,
							" PaymentInstrumentId should present when WalletRef is present ");
					elArrayList.add(el);
				}
			}else if(isPaymentInstrumentIdPresent){	
				if(!isWalletRefPresent)
				{
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_WALLET_REF_AND_PAYMENT_INSTRUMENT_ID,
							" WalletRef should present when PaymentInstrumentId is present ");
					elArrayList.add(el);
				}
			}else if(isPaymentInstrumentDetails){
				// Without wallet fields the details decide. Bank and card together is an error.
				// Otherwise ACH needs bank details only, CARD needs card details only, and any
				// other method code is rejected even when one kind of detail is present.
				if(isBankDetailsPresent && isCardDetailsPresent){
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
							"Either BankDetials or CardDetials should present in the PaymentInstrumentDetails but noth both");
					elArrayList.add(el);
				}else{
					if(paymentMetodCode.equals(PaymentMethodCodeDocument.PaymentMethodCode.ACH)){
						if(isCardDetailsPresent){
							el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_BANK_DETAILS,
									"Only BankDetails should present when PaymentMethodCode is ACH");
							elArrayList.add(el);
						}else if(!isBankDetailsPresent){
							el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_BANK_DETAILS,
									"BankDetails or WalletReferance and PaymentInstrumentReferenceId should present when PaymentMethodCode is ACH");
							elArrayList.add(el);
						}
					}else if(paymentMetodCode.equals(PaymentMethodCodeDocument.PaymentMethodCode.CARD)){
						if(isBankDetailsPresent){
							el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_CARD_DETAILS,
									"Only CardDetails should present when PaymentMethodCode is CARD");
							elArrayList.add(el);
						}else if(!isCardDetailsPresent){
							el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_BANK_DETAILS,
									"Card Details or WalletReferance and PaymentInstrumentReferenceId should present when PaymentMethodCode is CARD");
							elArrayList.add(el);
						}
					}else{
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								"Atleast one of the isPaymentInstrumentDetails  Either BankDetails or CardDetials should present");
						elArrayList.add(el);
					}
				}	
			}else{
				// No wallet fields and no PaymentInstrumentDetails leaves no instrument at all, so
				// the request fails.
				el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
						"Atleast one of the isPaymentInstrumentDetails  Either BankDetails or CardDetials should present");
				elArrayList.add(el);	
			}
		}
		// A non-empty list is returned as an array; success returns null, never an empty array.
		if(elArrayList.size()>0){
			logger.info("Error List is not null");
			logger.info("directPaymentValidations(-)");
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		logger.info("directPaymentValidations(-)");
		return null;
	}

	
	/**
	 * SubmitPayment counterpart of directPaymentValidations; it ignores card details and may query
	 * the database. Both wallet fields plus instrument details fail; both without details require
	 * a present method code to be ACH or CARD. One wallet field alone fails. Details alone require
	 * ACH with bank details, though a null method passes. With none of these, an existing
	 * PaymentId is checked. DAO and locator failures propagate as checked exceptions.
	 */
	public static ErrorListDocument.ErrorList[] paymentDetailsValidations(PaymentDocument.Payment pay,SubmitPaymentRequestDocument.SubmitPaymentRequest.PaymentInstrumentDetails payInstDetails) throws EPWFDAOException, ServiceLocatorException{
		logger.info("paymentDetailsValidations(+) --> "+pay.getPaymentId());
		boolean isWalletRefPresent= !MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getWalletRef(pay));
		boolean isPaymentInstrumentIdPresent= !MiscUtils.isStringNullOrEmpty(EPWFPaymentCommonWrapperHelper.getPaymentInstrumentReferenceId(pay));
		boolean isBankDetailsPresent=false;
		boolean isPaymentInstrumentDetails=false;
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el =null;
		
		// Unlike directPaymentValidations, a null method code is not an error by itself; each
		// branch below decides whether it matters.
		PaymentMethodCodeDocument.PaymentMethodCode.Enum paymentMetodCode = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay);
		if(payInstDetails != null){
			isPaymentInstrumentDetails=true;
			logger.info("PaymentInstrumentDetails is not null");
			if(payInstDetails.getBankAcctDetails()!=null){
				isBankDetailsPresent=true;
				logger.info("PaymentInstrumentDetails are present, BANK details are not null");
			}
		}
		logger.info("isWalletRefPresent :"+isWalletRefPresent+"\n isPaymentInstrumentIdPresent: "+isPaymentInstrumentIdPresent+
				"\n isBankDetailsPresent :"+isBankDetailsPresent +
				"\n isPaymentInstrumentDetails: "+isPaymentInstrumentDetails);
		
		if(isWalletRefPresent && isPaymentInstrumentIdPresent){
			logger.info("WalletRef and PaymentInstrumentId Present");
			if (isPaymentInstrumentDetails) {
				el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
						"When WalletRefernceNumber And PaymentInstrumentId  is present then  PaymentInstrumentDetails should not present");
				elArrayList.add(el);
			}else if(paymentMetodCode != null){
				if(PaymentMethodCodeDocument.PaymentMethodCode.ACH != paymentMetodCode && PaymentMethodCodeDocument.PaymentMethodCode.CARD != paymentMetodCode){
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE, "Payment Method code should be Either ACH or CARD");
					elArrayList.add(el);
				}
			}
		}else{
			if(isWalletRefPresent)
			{
				if(!isPaymentInstrumentIdPresent){
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_WALLET_REF_AND_PAYMENT_INSTRUMENT_ID, " PaymentInstrumentId should present when WalletRef is present ");
					elArrayList.add(el);
				}
			}else if(isPaymentInstrumentIdPresent){	
				if(!isWalletRefPresent)
				{
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_WALLET_REF_AND_PAYMENT_INSTRUMENT_ID, " WalletRef should present when PaymentInstrumentId is present ");
					elArrayList.add(el);
				}
			}else if(isPaymentInstrumentDetails){
				// With instrument details present but no method code, no error is added.
				if(paymentMetodCode != null){
					if(PaymentMethodCodeDocument.PaymentMethodCode.ACH == paymentMetodCode){
						if(!isBankDetailsPresent){
							el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_REQUIRED_BANK_DETAILS, "BankDetails or WalletReferance and PaymentInstrumentReferenceId should present");
							elArrayList.add(el);
						}
					}else{
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE, "Payment Mthod code should be ACH ");
						elArrayList.add(el);
					}
				}
			}else if(pay.getPaymentId()!=0){
				logger.info("payment id is not 0");
				//getting status property from the speedpay adapter files
				List<String> errorStatusList = null;
			    List<String> activeStatusList = null;
			    // isValidPaymentID makes its own findEntityById call, and the complete payment is
			    // then loaded by a second DAO call.
			    if(isValidPaymentID(pay.getPaymentId())){
					PaymentDao paymentDao = null;
					Payment payment = null;
					Long paymentId = null;
					String errorStatus = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "PaymentErrorStatus");
					String successStatus = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "PaymentInPrgStatus");
						
					// Each status list is used only when its property is set, so a missing
					// PaymentInPrgStatus skips the active check entirely.
					if(errorStatus!=null){
						errorStatusList = MiscUtils.getListFromCommaSeparatedString(errorStatus);
					}
					if(successStatus!=null){
						activeStatusList = MiscUtils.getListFromCommaSeparatedString(successStatus);
					}
					paymentDao = (PaymentDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentDao");
					paymentId = pay.getPaymentId();
					logger.info("paymentId from DB"+ paymentId);
					payment = paymentDao.getCompletePayment(paymentId);
					// A status in the error list is reported as invalid. Otherwise a status
					// missing from the in-progress list is reported as not active, so a status in
					// neither list fails only when that list exists.
					if(payment.getPaymentId()!=null && errorStatusList != null && (errorStatusList.contains(payment.getPaymentStatusCd()))){
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								 "PaymentId is invalid");
						elArrayList.add(el);
					}else if(payment.getPaymentId()!=null && activeStatusList != null && (!activeStatusList.contains(payment.getPaymentStatusCd()))){
						el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
								 "PaymentId is not Active");
						elArrayList.add(el);
					}
								    	
				}else{
					// A non-zero id that findEntityById cannot find is rejected without reading
					// any status.
					el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,"Payment ID provided is not Valid");
					elArrayList.add(el);
				}
					
		  }else{	
				el = EventHandlerHelper.buildErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_INSTRUMENT_DETAILS,
						"Atleast one of the PaymentInstrumentDetails Or Wallet Details  should present");
				elArrayList.add(el);	
			}
		}
		if(elArrayList.size()>0){
			logger.info("Error List is not null");
			logger.info("paymentDetailsValidations(-)");
			return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
		}
		logger.info("paymentDetailsValidations(-)");
		return null;
	}
	
	
	/**
	 * True when PaymentDao.findEntityById returns an entity for the id; lookup and locator
	 * failures propagate to the caller.
	 */
	public static boolean isValidPaymentID(long paymentid) throws EPWFDAOException, ServiceLocatorException{
		PaymentDao paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
		Payment paymnt = paymentDao.findEntityById(new Long(paymentid));  
		if(paymnt!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Wraps one error from EventHandlerHelper.buildErrorList in a one-element array. The
	 * ErrorList-returning validators here return either an array like this or null, so a non-null
	 * result always holds at least one entry.
	 */
	public static ErrorListDocument.ErrorList[] getErrorList(String errorCode,  String errorMessage){
		ArrayList<ErrorListDocument.ErrorList> elArrayList = new ArrayList<ErrorListDocument.ErrorList>();
		ErrorListDocument.ErrorList el =null;		
		el = EventHandlerHelper.buildErrorList(errorCode, errorMessage);
		elArrayList.add(el);
		return elArrayList.toArray(new ErrorListDocument.ErrorList[0]);
	}
	
	/**
	 * Turns a CRIS billing account number into its short form or into the INVALID_BAN sentinel. A
	 * leading S is dropped first. Then 13 characters are returned as is; 17 keep the first 13 plus
	 * a getBANSuffix replacement; 15 lose a leading digit or letter and go on as 14; 14 are
	 * reduced as described below; 16 are unchanged; other lengths are invalid. Any exception
	 * inside the try is logged and becomes INVALID_BAN.
	 */
	public static String convertCRISBTN(String billingAcctNumber){
		StringBuffer billingAcctNum  = new StringBuffer(billingAcctNumber);
		try{
			// An empty value is invalid straight away.
			if(MiscUtils.isStringNullOrEmpty(billingAcctNum.toString()))
			{
				return invalidBAN;
			}
			else if(String.valueOf(billingAcctNum.charAt(0)).equalsIgnoreCase("S")){
				// Trimming  first character "S"
				billingAcctNum = billingAcctNum.replace(0, 1, "");
				logger.info("BillingAcctNum After trimming S:::"+billingAcctNum);
			} 
			// Length is measured after the S is removed, so S followed by 13 characters returns
			// those 13.
			if(billingAcctNum.length() == 13){
				logger.info("BillingAcctNum :: "+billingAcctNum+" has length 13");
				return billingAcctNum.toString();
			}else if(billingAcctNum.length() == 17){
				logger.info("BillingAcctNum :: "+billingAcctNum+" has length 17");
				// Characters 0-12 are kept and characters 13-16 are replaced by the suffix. For
				// example, a tail of A plus three characters becomes the entity suffix for those
				// three; a null suffix makes the whole number invalid.
				String bossSuffix = getBANSuffix(billingAcctNum.substring(13));
				logger.info("BOSS Suffix is :: "+bossSuffix);
				if(bossSuffix!=null){
					billingAcctNum = billingAcctNum.replace(13, 17, bossSuffix);
					logger.info("BillingAcctNum with BOSS Suffix substituted:: "+billingAcctNum);
					return billingAcctNum.toString();
				}else{
					return invalidBAN;
				}
			}else if(billingAcctNum.length() == 15){
				logger.info("BillingAcctNum :: "+billingAcctNum+" has length 15");
				String ban0thChar = billingAcctNum.substring(0, 1);
				logger.info("0th letter in BillingAcctNum is :: "+ban0thChar);
				if(MiscUtils.isNumeric(ban0thChar) || MiscUtils.isChar(ban0thChar)){
					logger.info("0th letter in BillingAcctNum is either a Numeric or Char");
					billingAcctNum = billingAcctNum.replace(0, 1, "");
					logger.info("BillingAcctNum After Trimming the first Character ::"+billingAcctNum);
				}
			} if(billingAcctNum.length() == 14){
				logger.info("BillingAcctNum :: "+billingAcctNum+" has length 14");
				String ban14thChar = billingAcctNum.substring(13, 14);
				// A final U, W or T keeps all 14 characters. Any other final letter is invalid,
				// and a final non-letter leads on to trimming the first character.
				if(ban14thChar.equalsIgnoreCase("U")||ban14thChar.equalsIgnoreCase("W") || ban14thChar.equalsIgnoreCase("T")){
					logger.info("BillingAcctNum :: "+billingAcctNum+" with last Character as U or W or T ");
				}else if(MiscUtils.isChar(ban14thChar)){
					logger.info("14th letter in BillingAcctNum is a Character");
					return invalidBAN;
				}else{
					String ban0thChar = billingAcctNum.substring(0, 1);
					logger.info("0th letter in BillingAcctNum is :: "+ban0thChar);
					// A leading digit is simply dropped, so 01234567890123 becomes 1234567890123.
					if(MiscUtils.isNumeric(ban0thChar)){
						logger.info("0th letter in BillingAcctNum is a Numeric");
						billingAcctNum = billingAcctNum.replace(0, 1, "");
						logger.info("BillingAcctNum After Trimming the first Character ::"+billingAcctNum);
					}else if(MiscUtils.isChar(ban0thChar)){
						logger.info("0th letter in BillingAcctNum is a Character");
						String oldValue = billingAcctNum.substring(4, 5);
						logger.info("old 5th character :::"+oldValue);
						String newValue = banAlphaConversionMap.get(oldValue);
						logger.info("new 5th character:::"+newValue);
						billingAcctNum = billingAcctNum.replace(4, 5, newValue);
						logger.info("BillingAcctNum After replacing the 5th Character ::"+billingAcctNum);
						billingAcctNum = billingAcctNum.replace(0, 1, "");
						logger.info("BillingAcctNum After Trimming the 1st Character ::"+billingAcctNum);
					}else{
						return invalidBAN;
					}
				}
			}else if(billingAcctNum.length()==16){
				logger.info("BillingAcctNum With length 16 ::"+billingAcctNum);
			}else{
				return invalidBAN;	
			}
		}catch(Exception e){
			logger.error("Exception occured in convertCRISBTN() method", e);
			return invalidBAN;
		}
		// Reached only by 14- and 16-character results that did not return earlier.
		return  billingAcctNum.toString();
	}
	
	/**
	 * Sentinel that convertCRISBTN returns for numbers it cannot convert;
	 * getConvertedBillingAcctId maps it to null.
	 */
	private final static String invalidBAN = "INVALID_BAN";
	
	/**
	 * If the suffix starts with A (either case), the remaining characters are looked up in
	 * BANEntityCodeDefCache. Otherwise the first two characters are looked up in
	 * BANStateCodeDefCache and followed by characters 2-3 of the source, so XY12 gives the state
	 * suffix for XY plus 12. Null or empty input, or a failed lookup, gives null.
	 */
	protected static String getBANSuffix(String suffixSource){
		logger.info("getBANSuffix()");
		String entityCdKey = "";
		logger.info("suffixSource::"+suffixSource);
		if(!MiscUtils.isStringNullOrEmpty(suffixSource)){
			 if(String.valueOf(suffixSource.charAt(0)).equalsIgnoreCase("A")){
				logger.info("suffixSource starts with alphabet  A ::"+suffixSource);
				entityCdKey = suffixSource.substring(1);
				logger.info("suffixSource after trimming 1st character ::"+suffixSource);
				return getEntityCdSuffix(entityCdKey);
		    }else{
		    	// Take the stateCode part and fetch corresponding BOSS Suffix
		    	String stateCode  = getStateCdSuffix(suffixSource.substring(0,2));
		    	logger.info("State Code :: "+stateCode);
		    	if(stateCode!=null){
		    		logger.info("State Code After Concatinating with suffixSource (2-4) : "+stateCode.concat(suffixSource.substring(2,4)));
		    		return  stateCode.concat(suffixSource.substring(2,4));
		    	}
		    }
		}
		return null;
	}
	
	
	
	/**
	 * An empty or null cache answer and any exception all become null, so getBANSuffix needs only
	 * a single null check.
	 */
	private static String getEntityCdSuffix(String entityCdKey){
		logger.info("getEntityCdSuffix()");
		String entityCdSuffix = "";
		try{
			logger.info("entityCdKey :: "+entityCdKey);
			entityCdSuffix = BANEntityCodeDefCache.getMatchingSuffix(entityCdKey);
			logger.info("entityCdSuffix :: "+entityCdSuffix);
			if(MiscUtils.isStringNullOrEmpty(entityCdSuffix)){
				return null;
			}else{
				return entityCdSuffix;
			}
		}catch(Exception e){
			logger.error("Exception occured in getEntityCdSuffix() method", e);
			return null;
		}
	}
	
	/**
	 * Same contract as getEntityCdSuffix, using the state code cache: a missing answer or a
	 * failure returns null.
	 */
	private static String getStateCdSuffix(String stateCdKey){
		logger.info("getStateCdSuffix()");
		String stateCdSuffix = "";
		try{
			logger.info("stateCdKey :: "+stateCdKey);
			stateCdSuffix = BANStateCodeDefCache.getBanStateCodeSuffix(stateCdKey);
			logger.info("stateCdSuffix :: "+stateCdSuffix);
			if(MiscUtils.isStringNullOrEmpty(stateCdSuffix)){
				return null;
			}else{
				return stateCdSuffix;
			}
		}catch(Exception e){
			logger.error("Exception occured in getStateCdSuffix() method", e);
			return null;
		}
	}

	private static void loadBANAlphaConversionMap(){
		banAlphaConversionMap.put("0", "A");
		banAlphaConversionMap.put("1", "B");
		banAlphaConversionMap.put("2", "C");
		banAlphaConversionMap.put("3", "D");
		banAlphaConversionMap.put("4", "E");
		banAlphaConversionMap.put("5", "F");
		banAlphaConversionMap.put("6", "G");
		banAlphaConversionMap.put("7", "H");
		banAlphaConversionMap.put("8", "J");
		banAlphaConversionMap.put("9", "K");
	}
	
	/**
	 * Function to fetch the the converted BillingAccount Id for CRIS Family Payments
	 * @param billingAcctId
	 * @param billingApplicationId
	 * @return
	 */
	public static String getConvertedBillingAcctId(String billingAcctId, String billingApplicationId){
		// Converts only values longer than 13 characters whose billing application is CRIS,
		// CRIS-C, CRIS-E or CRIS-W (ignoring case) or is null; shorter values and other
		// applications pass through unchanged. INVALID_BAN and null input both come back as null,
		// while empty input comes back empty.
		if(!MiscUtils.isStringNullOrEmpty(billingAcctId) && billingAcctId.length() > 13 && (billingApplicationId!=null
			    &&("CRIS".equalsIgnoreCase(billingApplicationId) || 
					"CRIS-C".equalsIgnoreCase(billingApplicationId) ||
						"CRIS-E".equalsIgnoreCase(billingApplicationId) || 
							"CRIS-W".equalsIgnoreCase(billingApplicationId)))){
			billingAcctId  = convertCRISBTN(billingAcctId);
	    }else if(!MiscUtils.isStringNullOrEmpty(billingAcctId) && billingAcctId.length() > 13 && (billingApplicationId==null)){
	    	billingAcctId  = convertCRISBTN(billingAcctId);
	    }
		if(billingAcctId != null && !invalidBAN.equalsIgnoreCase(billingAcctId)){
			return billingAcctId;
		}
		return null;	
	}
	
	
	/**
	 * An address with all five fields null is skipped. Once any of street1, street2, city, state
	 * or postal code is set, street1, city, state and postal code must all be non-empty, checked
	 * in that order, and street2 only helps decide whether the address is present. Every failure
	 * reuses the zip error code with a message naming the field.
	 */
	public static ErrorListDocument.ErrorList[] validateEPWFCompleteAddressTFields(List<EPWFAddressTDocument.EPWFAddressT> addressList){		
		if(addressList != null){
			for(int i = 0; i < addressList.size(); i++){
				String primaryDeliveryAddress = addressList.get(i).getStreetAddress1();
				String cityNm = addressList.get(i).getCity();
				String stateCd = null;
				if(addressList.get(i).getStateProvince() != null)
					stateCd = addressList.get(i).getStateProvince().toString();
				String postalCd = addressList.get(i).getPostalCode();
				String secondDeliveryAddress = addressList.get(i).getStreetAddress2();
				if(primaryDeliveryAddress != null || secondDeliveryAddress != null || cityNm != null || stateCd != null || postalCd != null){
					if(MiscUtils.isStringNullOrEmpty(primaryDeliveryAddress))
						return getErrorList(RESPONSE_ERROR_INVALID_ZIP,"Invalid StreetAddress1");
					if(MiscUtils.isStringNullOrEmpty(cityNm))
						return getErrorList(RESPONSE_ERROR_INVALID_ZIP,"Invalid CityName");
					if(MiscUtils.isStringNullOrEmpty(stateCd))
						return getErrorList(RESPONSE_ERROR_INVALID_ZIP,"Invalid State");
					if(MiscUtils.isStringNullOrEmpty(postalCd))
						return getErrorList(RESPONSE_ERROR_INVALID_ZIP,"Invalid PostalCd");
				}else{
					continue;
				}
			}
		}else{	// no adress is OK  - do nothing
			return null;		
		}
		return null;	
	}
	
	/**
	 * Passes only if PaymentProcessRuleRefCache holds a rule for the key built from channel,
	 * source application and rule name; a null key is treated as no rule.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentVendorCd(String inputChannelCd,String srcApplicationCd, String ruleNm) 		
	{		
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		String key = cache.buildKey(inputChannelCd,srcApplicationCd, ruleNm);
			
		if((key == null)||(cache.getPaymentProcRule(key) == null))
			return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_VENDOR_CD,"Invalid Payment Vendor");
		else
			return null;
	}	
	/**
	 * PostPayment requires transaction type Payment and PostRefund requires Refund, both compared
	 * ignoring case against the enum names; any other action passes whatever the type.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentAction(String paymentAction,String transactionType){
		if(paymentAction.equalsIgnoreCase(EPWFReferenceDataConstants.SUBMIT_PMT_REQUEST_TYPE.PostPayment.name()))
		{
			if(!transactionType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name()))
				return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_TRANSACTIONTYPE,"Invalid PaymentTrasactionType");
		}			
		else if(paymentAction.equalsIgnoreCase(EPWFReferenceDataConstants.SUBMIT_PMT_REQUEST_TYPE.PostRefund.name()))
		{
			if(!transactionType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name()))
				return getErrorList(RESPONSE_ERROR_INVALID_PAYMENT_TRANSACTIONTYPE,"Invalid PaymentTrasactionType");
		}
		return null;
	}
	
	/**
	 * Only a missing consent medium code fails.
	 */
	public static ErrorListDocument.ErrorList[] validateConsentMediumCd(PaymentDocument.Payment pay){
		ConsentMediumCodeDocument.ConsentMediumCode.Enum consentMediumCode = EPWFPaymentCommonWrapperHelper.getConsentMediumCode(pay);
		if(consentMediumCode==null){
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_CONSENT_MEDIUM,"For Recuuring Payments ConsentMedium must not be null");
		}
		return null;
	}
	
	/**
	 * Only a null method code fails; which method it names is not checked here.
	 */
	public static ErrorListDocument.ErrorList[] validatePaymentMethodCd(PaymentDocument.Payment pay){
		PaymentMethodCodeDocument.PaymentMethodCode.Enum paymentMethCode = EPWFPaymentCommonWrapperHelper.getPaymentMethodCode(pay);
		if(paymentMethCode==null){
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE,"PaymentMethodCode cant be null.");
		}
		return null;
	}
	
	/**
	 * Null and empty both fail.
	 */
	public static ErrorListDocument.ErrorList[] validateMaskedPaymentAccntId(PaymentDocument.Payment pay){
		String maskedPayAccntId = EPWFPaymentCommonWrapperHelper.getMaskedPaymentAcctId(pay);
		if(MiscUtils.isStringNullOrEmpty(maskedPayAccntId)){
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_MASKED_ACCOUNT_ID,"MaskedPaymentAccountId cannot be null.");
		}
		return null;
	}
	
	/**
	 * Only a null check number fails; its value is not checked.
	 */
	public static ErrorListDocument.ErrorList[] validateCheckId(PaymentDocument.Payment pay){
		Long checkNo = EPWFPaymentCommonWrapperHelper.getcheckNo(pay);
		if(checkNo==null){
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_CHECK_ID,"CheckId cannot be null.");
		}
		return null;
	}
	
	/**
	 * Only null fails; an empty string passes, unlike in validateMaskedPaymentAccntId.
	 */
	public static ErrorListDocument.ErrorList[] validateVendorPaymentId(PaymentDocument.Payment pay){
		String vendorPaymentId = EPWFPaymentCommonWrapperHelper.getVendorPaymentId(pay);
		if(vendorPaymentId==null){
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_VENDOR_PAYMENT_ID,"VendorPaymentId cannot be null.");
		}
		return null;
	}
	
	/**
	 * Any stored row with the same vendor payment id, vendor code and transaction type counts as a
	 * duplicate whatever its status, so one earlier row is enough. DAO and locator failures become
	 * the database error rather than being thrown.
	 */
	public static ErrorListDocument.ErrorList[] checkForDupPmtsByVendPayIdVendCdAndTransType(String vendorPaymentId, String vendorCd, String transacType){
		List<Payment> paymnetList = null; 
		PaymentDao pdb;
		try {
			pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			try {
				paymnetList = pdb.getPmtsByVendorPayIdVendorCdAndTransType(vendorPaymentId, vendorCd,transacType);
				if(paymnetList.size()>0){
					return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_DUPLICATE_COMB_IN_DB,"More than one payment/refund found for the given VendorCd,VendorPaymentId and TransactionType.");
				}
			} catch (EPWFDAOException e) {
				logger.error("Exception occured in checkForDupPmtsByVendPayIdVendCdAndTransType() method", e);
				return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database is not available for your request");
			}
		} catch (ServiceLocatorException e) {
			logger.error("Exception occured in checkForDupPmtsByVendPayIdVendCdAndTransType() method", e);
			return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database is not available for your request");
		}
		return null;
	}
	
	/**
	 * Same query as the three-argument form, but only rows whose status code is in
	 * paymentStatusList count; a null list or a null result means no duplicate.
	 */
	public static ErrorListDocument.ErrorList[] checkForDupPmtsByVendPayIdVendCdAndTransType(String vendorPaymentId,String vendorCd, String transacType, List<String> paymentStatusList){
		List<Payment> paymnetList = null; 
		PaymentDao pdb;
		try {
			pdb = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			try {
				paymnetList = pdb.getPmtsByVendorPayIdVendorCdAndTransType(vendorPaymentId, vendorCd,transacType);
				if(paymnetList!=null && paymnetList.size()>0){
					for (Payment payment : paymnetList) {
						if(paymentStatusList!=null && paymentStatusList.contains(payment.getPaymentStatusCd())){
							return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_DUPLICATE_COMB_IN_DB,"More than one payment/refund found for the given VendorCd,VendorPaymentId and TransactionType.");
						}									
					}
				}
			} catch (EPWFDAOException e) {
				logger.error("Exception occured in checkForDupPmtsByVendPayIdVendCdAndTransType() method", e);
				return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database is not available for your request");
			}
		} catch (ServiceLocatorException e) {
			logger.error("Exception occured in checkForDupPmtsByVendPayIdVendCdAndTransType() method", e);
			return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database is not available for your request");
		}
		return null;
	}
	
	/**
	 * Picks the processing date from the transaction type, schedule, source application and
	 * payment method, measured against today's cut-off instant built from cutOffHours and
	 * cutOffMinutes. Every returned value passes through DateUtil.formatDateMMddyyyy. Any
	 * combination not handled below reaches the generic cut-off rule at the end.
	 */
	public static Date determinePaymentProcessingDate(String transactionType, String paymentSchedule, String sourceApplication,String paymentMethod,Date dateFromReq) throws Exception{
		logger.info("(+)determinePaymentProcessingDate");
		logger.info("***dateFromReq :" +dateFromReq);
		Date currentDateTime = new Date();
		String  refundHoldDuration = null;
		Calendar dateFromReqCal = null;
		// Today at the cut-off time with seconds and milliseconds zeroed. With the 18:00 default
		// and a call at 18:30, currentDateTime is after it, so the after-cut-off paths move to
		// tomorrow.
		Calendar dailyCutOffCal = Calendar.getInstance();
		dailyCutOffCal.setTime(currentDateTime);
		dailyCutOffCal.set(Calendar.HOUR_OF_DAY, cutOffHours);
		dailyCutOffCal.set(Calendar.MINUTE, cutOffMinutes);
		dailyCutOffCal.set(Calendar.SECOND, 0);
		dailyCutOffCal.set(Calendar.MILLISECOND, 0);
		
		Calendar currentDateCal = Calendar.getInstance();
		currentDateCal.setTime(currentDateTime);		
		
		if(dateFromReq!=null){
			dateFromReqCal = Calendar.getInstance();
			dateFromReqCal.setTime(dateFromReq);		
		}
	
		//Apply the "Daily Cutoff" logic to the source apps configured in RecurringPaymentSchedule
		boolean dailyCutOffFlag = false;
		// One-time payments use the cut-off only when sourceApplication is listed in the
		// comma-separated RecurringPaymentSchedule ApplyPaymentDateDailyCutOff property; a
		// property failure is logged and leaves the flag false.
		try{
			PropertyManager propertyManager=PropertyManagerImpl.getInstance();
			String eligibleSourceApp = propertyManager.getStringProperty("RecurringPaymentSchedule", "ApplyPaymentDateDailyCutOff");	
			logger.info("**ApplyPaymentDateDailyCutOff SourceApps**" +eligibleSourceApp);
			List<String> eligibleSourceAppList = MiscUtils.getListFromCommaSeparatedString(eligibleSourceApp);
			if(eligibleSourceAppList!=null && !eligibleSourceAppList.isEmpty() && eligibleSourceAppList.contains(sourceApplication)){
				logger.info("**dailyCutOffFlag true**");
				dailyCutOffFlag = true;
			}
		}catch(PropertyException e ){
			logger.error("Property Exception while executing determinePaymentProcessingDate()",e);
		}
		 try {
			 if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.toString().equals(transactionType)){
				 if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime.toString().equals(paymentSchedule)){
					 //one time payment
					 logger.info("**OneTime Payment**");
					 logger.info("**Daily Cutoff**" + currentDateTime.after(dailyCutOffCal.getTime()));
					 // Example with an 18:00 cut-off: a listed source calling at 18:30 gets
					 // tomorrow and at 17:59 gets today; an unlisted source always gets today.
					 if(dailyCutOffFlag && currentDateTime.after(dailyCutOffCal.getTime())){
						currentDateCal.add(Calendar.DATE, 1); 
						return DateUtil.formatDateMMddyyyy(currentDateCal);
					 }else
					 	return DateUtil.formatDateMMddyyyy(currentDateCal);
				 }else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring.toString().equals(paymentSchedule)){
					 if(dateFromReqCal!=null){
					 logger.info("**Recurring Payment**");
					 // A recurring payment keeps its requested date only if, once normalized, that
					 // date is later than today's normalized cut-off; otherwise it moves to
					 // tomorrow, whatever dailyCutOffFlag says. A null requested date skips to the
					 // fallback at the end.
					 if (DateUtil.formatDateMMddyyyy(dateFromReqCal).after(DateUtil.formatDateMMddyyyy(dailyCutOffCal))){
							return DateUtil.formatDateMMddyyyy(dateFromReqCal);
					 }else{
						currentDateCal.add(Calendar.DATE, 1); 
						return DateUtil.formatDateMMddyyyy(currentDateCal);
					 }
				   }
				 }else if(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled.toString().equals(paymentSchedule)){
					 // A scheduled payment takes the requested date as given; a null date goes to
					 // the fallback.
					 if(dateFromReq!=null){
					 logger.info("**Scheduled Payment**");
					 return DateUtil.formatDateMMddyyyy(dateFromReqCal);
					}
				 }
				 
			 }else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.toString().equals(transactionType)){
				 // EQPOS refunds follow the plain cut-off rule; CRIS refunds always process today.
				 if(EPWFReferenceDataConstants.APPLICATION_CD.EQPOS.toString().equals(sourceApplication)){
					if(currentDateTime.after(dailyCutOffCal.getTime())){
						 dailyCutOffCal.add(Calendar.DATE, 1);
						 return DateUtil.formatDateMMddyyyy(dailyCutOffCal);
					 }else
						return DateUtil.formatDateMMddyyyy(currentDateCal);
				 }else if(EPWFReferenceDataConstants.APPLICATION_CD.CRIS.toString().equals(sourceApplication)){
						return DateUtil.formatDateMMddyyyy(currentDateCal);
				 }else{
					 // Refunds from other sources are held for a method-specific number of
					 // business days counted from dateFromReq. An unknown method or an unset
					 // property leaves refundHoldDuration empty and falls through to the fallback.
					 if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString().equals(paymentMethod)){
						 refundHoldDuration = MiscUtils.getApplicationProperty("RefundService", "RefundHoldDuration_CARD");
					 }else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString().equals(paymentMethod)){
						 refundHoldDuration = MiscUtils.getApplicationProperty("RefundService", "RefundHoldDuration_ACH");
					 }else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString().equals(paymentMethod)){
						 refundHoldDuration = MiscUtils.getApplicationProperty("RefundService", "RefundHoldDuration_ATM");
					 }else if(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK.toString().equals(paymentMethod)){
						 refundHoldDuration = MiscUtils.getApplicationProperty("RefundService", "RefundHoldDuration_CHK");
					 }

					 if(!MiscUtils.isStringNullOrEmpty(refundHoldDuration)){
						 // Example: a hold of 3 from a Friday, with no holidays, lands on the next
						 // Wednesday. If that day is after today it is used; otherwise the cut-off
						 // rule picks today or tomorrow. A non-numeric hold makes parseInt throw,
						 // which the catch logs and rethrows.
						 Calendar dateDerivedFromOriginalPayment = addDaysExcludingHolidaysAndWeekends(dateFromReq, Integer.parseInt(refundHoldDuration));
						 if(DateUtil.formatDateMMddyyyy(dateDerivedFromOriginalPayment).after(DateUtil.formatDateMMddyyyy(currentDateCal))){
							 return DateUtil.formatDateMMddyyyy(dateDerivedFromOriginalPayment);
						 }else if(currentDateTime.after(dailyCutOffCal.getTime())){
							 // After the cut-off the result is tomorrow's cut-off instant, which
							 // still carries the cut-off time until formatDateMMddyyyy processes
							 // it.
							 dailyCutOffCal.add(Calendar.DATE, 1);
							 return DateUtil.formatDateMMddyyyy(dailyCutOffCal);
						 }else{
							 return DateUtil.formatDateMMddyyyy(currentDateCal);		
						 }
					 }
				 }
			 }else if((EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback.toString().equals(transactionType)) || (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString().equals(transactionType))){
				// Chargebacks and their reversals use the plain cut-off rule whatever the
				// schedule, source or method.
				logger.info("**Chargeback or ChargebackReversal**");
				if(currentDateTime.after(dailyCutOffCal.getTime())){
					dailyCutOffCal.add(Calendar.DATE, 1);
					return DateUtil.formatDateMMddyyyy(dailyCutOffCal);	
				}else
					return DateUtil.formatDateMMddyyyy(currentDateCal);
			 }
			 logger.info("**Expected Parameters are not passed**");
			 
			// Fallback for unmatched types and schedules and for missing request dates: tomorrow
			// after the cut-off, today before it.
			if(currentDateTime.after(dailyCutOffCal.getTime())){
				dailyCutOffCal.add(Calendar.DATE, 1);
				return DateUtil.formatDateMMddyyyy(dailyCutOffCal);	
			}else
				return DateUtil.formatDateMMddyyyy(currentDateCal);
		 }catch(Exception e){
			 // Any failure is logged and rethrown unchanged.
			 logger.error("Exception caught in determinePaymentProcessingDate method :",e);
			 throw e;
		 }
	}

	/**
	 * Steps forward one calendar day at a time from PaymentProcDt and counts only weekdays that
	 * are not in CorporateHolidaysDefCache. It returns the day on which the count reaches
	 * noOfDays, keeping the original time of day; 0 or less returns the start date. Example:
	 * Friday plus 2 gives Tuesday, or Wednesday when Monday is a holiday.
	 */
	public static Calendar addDaysExcludingHolidaysAndWeekends(Date PaymentProcDt, int noOfDays) {
		logger.info("(+)addDateExcludingHolidaysAndWeekends");
		int count = 0;
		Calendar PaymentProcessDt = Calendar.getInstance();
		Calendar holidayDate = Calendar.getInstance();
		PaymentProcessDt.setTime(PaymentProcDt);
		int day =0;
		boolean skipDay = false;
		while (count < noOfDays) {
			skipDay = false;
			PaymentProcessDt.add(Calendar.DATE, 1);
			day = PaymentProcessDt.get(Calendar.DAY_OF_WEEK);
			if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
				// Ignore Saturdays and Sundays
				skipDay = true;
			}else{
				
				// Holidays match on year, month and day of month only, so a holiday stored with a
				// time still matches; the whole cache is scanned for each weekday.
				HashMap<Date, CorporateHolidaysDef> map = CorporateHolidaysDefCache.getInstance().getCorporateHolidaysDefCache();
				CorporateHolidaysDef corporateHolidaysDef;
				for (Iterator itr = map.values().iterator(); itr.hasNext();) {
					corporateHolidaysDef = (CorporateHolidaysDef)itr.next();
					holidayDate.setTime( corporateHolidaysDef.getHolidayDate());
					if ((holidayDate.get(Calendar.YEAR)) == (PaymentProcessDt.get(Calendar.YEAR))
							&& (holidayDate.get(Calendar.MONTH)) == (PaymentProcessDt.get(Calendar.MONTH))
							&& (holidayDate.get(Calendar.DATE)) == (PaymentProcessDt.get(Calendar.DATE))) {
						skipDay = true;
					}
				}
			}
			// Should be a business day
			if (!skipDay )
				count++;
		}
		logger.info("(-)addDateExcludingHolidaysAndWeekends");
		return PaymentProcessDt;
	}
	
	/**
	 * An empty code passes. Otherwise it must equal the code of some cached CardTypeDef exactly,
	 * case included; null cache entries are skipped.
	 */
	public static ErrorListDocument.ErrorList[] validateCardTypeCd(String cardTypeCd){
		boolean isMatchFound = false;
		if(!MiscUtils.isStringNullOrEmpty(cardTypeCd)){
			HashMap<String, CardTypeDef> cardTypeDefCacheMap = CardTypeDefCache.getInstance().getCardTypeCache();
			Iterator<CardTypeDef> cardTypeDefCacheItr = cardTypeDefCacheMap.values().iterator();
			while(cardTypeDefCacheItr.hasNext()){
				CardTypeDef  cardTypeDef = cardTypeDefCacheItr.next();
				if(cardTypeDef!=null){
					if(cardTypeCd.equals(cardTypeDef.getCardTypeCd())){
						isMatchFound=true;
						break;
					}
				}
			}
			if(isMatchFound){
				return null;
			}else{
				return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_INVALID_CARD_TYPE_CD,"Invalid card type cd");
			}
		}
		return null;
	}
	
	/**
	 * The billing application must be in the CRIS family, the payment must carry at least one
	 * entity allocation, and the CpalRequired rule for its channel and source application must
	 * exist with applied indicator Y, checked in that order. A missing rule and an inactive rule
	 * give the same error, which names the input channel.
	 */
	public static ErrorListDocument.ErrorList[] isCPALToBeLaunched(Payment payment) throws EPWFDAOException, ServiceLocatorException{
		Set<EntityAllocation> entityAllocSet = payment.getEntityAllocations();
		PaymentProcessRuleRefCache cache = PaymentProcessRuleRefCache.getInstance();
		PaymentProcessRuleRef paymentProcessRuleRef = null;
		String key = cache.buildKey(payment.getInputChannelCd(), payment.getSourceApplicationCd(), "CpalRequired");
	
		if(!(isCRISFamilyBilAppCd(payment.getBillingApplicationCd()))){
			return getErrorList(RESPONSE_ERROR_INVALID_BILLING_APPLICATION_CODE,"CRIS family billingAppCd required,Invalid BillingApp code given in Cpal Request.");
		}
		if(entityAllocSet==null || entityAllocSet.isEmpty()){
			return getErrorList(RESPONSE_ERROR_NOENTITY_IN_CPAL,"No entity allocations found in the given CPAL Request");
		}
		if(key != null && cache.getPaymentProcRule(key) != null){
			paymentProcessRuleRef = cache.getPaymentProcRule(key);
			if ("Y".equals(paymentProcessRuleRef.getRuleAppliedInd())){
				return null;
			}
		}
		return getErrorList(RESPONSE_ERROR_CPAL_RULE_INACTIVE,new StringBuilder( " PaymentAction Cpal is invalid" +
				" for the input channel code<").append(payment.getInputChannelCd()).append(">").toString());
	}
	
/**
 * This function can be used to check  the request contains valid payment action to do ADR call. 
 * @param request
 * @return
 */
	public static boolean isValidPaymentActionForADRCall(SubmitPaymentRequestWrapper request){
		// True only for INITIATE_SESSION, AUTHORIZE_PAYMENT and POST_PAYMENT; any other action, or
		// null, gives false.
		PaymentActionDocument.PaymentAction.Enum paymentActionCd = EPWFPaymentCommonWrapperHelper.getPaymentAction(request.getPayment());
		if(paymentActionCd==PaymentActionDocument.PaymentAction.INITIATE_SESSION || paymentActionCd==PaymentActionDocument.PaymentAction.AUTHORIZE_PAYMENT || paymentActionCd==PaymentActionDocument.PaymentAction.POST_PAYMENT){
			return true;
		}
		return false;
	}
	
	/**
	 * Compares exactly, case included, with the text of the CRIS, CRIS_C, CRIS_E and CRIS_W enum
	 * values; null gives false. getConvertedBillingAcctId, by contrast, ignores case.
	 */
	public static boolean isCRISFamilyBilAppCd(String billingAppCd){
	    if(!(BillingApplicationIdDocument.BillingApplicationId.CRIS.toString().equals(billingAppCd)||BillingApplicationIdDocument.BillingApplicationId.CRIS_C.toString().equals(billingAppCd)||BillingApplicationIdDocument.BillingApplicationId.CRIS_E.toString().equals(billingAppCd)||
	    		BillingApplicationIdDocument.BillingApplicationId.CRIS_W.toString().equals(billingAppCd))){
	    	return false;
	    }
		return true;
	}
	
	/**
	 * A value longer than 13 goes through convertCRISBTN and may come back as INVALID_BAN. A
	 * shorter value has its first character expanded through
	 * StateNPAViewCache.getNpaByCompressedNpa and gives null when there is no mapping. Exactly 13
	 * characters, or null, come back unchanged.
	 */
	public static String getTranslatedCRISBTN(String btn) throws Exception{
		String translatedBTN = null;
		if(btn!=null){
			if(btn.length()>13){
                translatedBTN = convertCRISBTN(btn);
             }else if(btn.length()<13){
                String npa =  StateNPAViewCache.getNpaByCompressedNpa(btn.substring(0,1));
                if(npa!=null)
                	translatedBTN = npa.concat(btn.substring(1));
            }else{
				translatedBTN = btn;
			}
		}
		return translatedBTN;
	}
	
	/**
	 * Any payment that PaymentDao.findPayment returns for these criteria, statuses and time window
	 * in minutes makes the request a duplicate. A failure while locating the DAO or running the
	 * query returns the database error instead of propagating.
	 */
	public static ErrorListDocument.ErrorList[] isDuplicatePayment(String srcApplCode,String inputChannelCode,String billingApplCd,
			 String ban,Double paymentAmt,String paymentSchedCode,String paymentProcDt,String vendorCd,
			 String vendorPaymentId,String transTypeCd, List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatuses,
				String timeIntInMins) throws Exception{
		
		boolean isDuplicatePayment = false;
		PaymentDao paymentDao = null;
		List<Payment> paymentList = null;
		
		try {
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			paymentList = paymentDao.findPayment(srcApplCode,inputChannelCode,billingApplCd,ban,paymentAmt,paymentSchedCode,paymentProcDt,vendorCd,vendorPaymentId,transTypeCd,paymentStatuses,timeIntInMins);
			
			if(paymentList!=null && paymentList.size()>0){
				isDuplicatePayment = true;
			}
		} catch (Exception e) {
			logger.error("Exception occured in isDuplicatePayment() method", e);
			return getErrorList(RESPONSE_ERROR_REQUIRED_EPWF_DB_CACHE,"The EPWF Database is not available for your request");
		}
		if(isDuplicatePayment){
			logger.info("Duplicate Payment found. Returning Error response");
			return getErrorList(PaymentValidationsHelper.RESPONSE_ERROR_DUPLICATE_PAYMENT, "Duplicate Payment Request");
		}
		return null;
	}
	
}
