package com.minozo.epwf.common.constants;

/**
 * Error codes and their messages are kept as String pairs, with the code in NAME and the text in
 * NAME_MSG. Callers must compare codes with equals, not ==. Compared as strings, "10000" sorts
 * before "700" even though 10000 > 700, so don't rely on string order for numeric ranges.
 */
public class EPWFCommonErrorCodes {
	  
	  
	/**
	 * Codes 90000 to 90019 form the common series. A new code must not reuse a value already in
	 * this class, because a code is matched by its value, not by the field name.
	 */
	public static final String AUTHORIZATION_ERROR	 				   = "90000"; // EPWF Authorization Error
	public static final String AUTHORIZATION_ERROR_MSG	 		 	   = "EPWF AUTHORIZATION ERROR. INVALID MESSAGE SOURCE SYSTEM CODE"; // EPWF Authorization Error
	/**
	 * XCash inquiries each have their own code (90001 cash, 90002 multiple, 90008 account, 90009
	 * treatment), so a caller can tell which inquiry got no response.
	 */
	public static final String NO_RESPONSE_FROM_XCASH_CASH_DATA	 	   = "90001"; // No Response from XCash Cash Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_CASH_DATA_MSG	   = "NO RESPONSE FROM XCASH CASH DATA INQUIRY"; // No Response from XCash Cash Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_MULTI_DATA	 	   = "90002"; // No Response from XCash Multiple Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_MULTI_DATA_MSG	   = "NO RESPONSE FROM XCASH MULTIPLE DATA INQUIRY"; // No Response from XCash Multiple Data Inquiry
	/**
	 * This code has no paired _MSG constant in this class, so the message text for it comes from
	 * wherever the code is raised.
	 */
	public static final String RESPONSE_ERROR_INVALID_XML	 		   = "90003"; // Response Message is Invalid XML
	public static final String INTERNAL_ERROR_CODE	 		   = "90004"; // Internal Error
	public static final String INTERNAL_ERROR_CODE_MSG	 		 	   = "Internal Error"; // Internal Error
	public static final String INVALID_BAN	 		 	   = "90005"; // Invalid BAN
	public static final String INVALID_BAN_MSG	 		 	   = "Invalid BAN"; // Invalid BAN
	public static final String INVALID_BILLING_APPLICATION_ID	 	  					   = "90006"; // Invalid BillingApplicationId
	public static final String INVALID_BILLING_APPLICATION_ID_MSG	 	= "The EPWFAccountLookupService is not supported for the BillingApplicationId present on the request"; // Invalid BillingApplicationId
	
	/**
	 * This code and its message report that the ARMS AccountLookup call got no response, which is
	 * different from an invalid BAN (90005).
	 */
	public static final String ARMS_ACCOUNTLOOKUP_CALL_FAILURE	 	  	  					   = "90007"; // No response from ARMS AccountLookup Service
	public static final String ARMS_ACCOUNTLOOKUP_CALL_FAILURE_MSG	 	= "No response from ARMS AccountLookup Service."; // No response from ARMS AccountLookup Service
	public static final String NO_RESPONSE_FROM_XCASH_ACCT_DATA	 	  	  					   = "90008"; // No Response from XCash Account Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_ACCT_DATA_MSG	 	= "NO RESPONSE FROM XCASH ACCOUNT DATA INQUIRY"; // No Response from XCash Account Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_TREATMENT_DATA	 	  	  				   = "90009"; // No Response from XCash Treatment Data Inquiry
	public static final String NO_RESPONSE_FROM_XCASH_TREATMENT_DATA_MSG	 = "NO RESPONSE FROM XCASH TREATMENT DATA INQUIRY"; // No Response from XCash Treatment Data Inquiry
	public static final String NO_RESPONSE_FROM_ENS_CUSTOMER_DETAILS_DATA	 	  	  				   = "90010"; // No Response from ENS
	public static final String NO_RESPONSE_FROM_ENS_CUSTOMER_DETAILS_DATA_MSG	 = "NO RESPONSE FROM ENS"; // No Response from ENS
	/**
	 * The RAP codes are three digits long, unlike the five-digit series, so any check that assumes
	 * a fixed code length will treat them differently.
	 */
	public static final String RAP_DOWNSTREAM_SYSTEMS_UNAVAILABLE  = "700"; // Downstream System is unavailable
	public static final String RAP_DOWNSTREAM_SYSTEMS_UNAVAILABLE_MSG  = "Downstream system is unavailable."; // Downstream System is unavailable
	
	/**
	 * 702 means the account is absent from Boss/Cars, while 700 means the downstream system could
	 * not be reached.
	 */
	public static final String RAP_ACCNT_NOT_FOUND_BOSS_CARS  = "702"; // Account is not in Boss / Cars
	public static final String RAP_ACCNT_NOT_FOUND_BOSS_CARS_MSG  = "Account Not Found in Boss/Cars."; // Account is not in Boss / Cars
	
	/**
	 * This message text is identical to WALLET_RESPONSE_ERROR_GENERAL_MSG, so the text alone does
	 * not show which service produced the error; use the code.
	 */
	public static final String PAYMENT_ADJ_HISTORY_RESPONSE_ERROR_GENERAL	 					   = "90011"; // EPWF Internal Error :: The request was not processed.
	public static final String PAYMENT_ADJ_HISTORY_RESPONSE_ERROR_GENERAL_MSG	 = "Internal EPWF Error, the request was not processed."; // EPWF Internal Error :: The request was not processed.
	
	/**
	 * SIA and ENJ failures are split two ways: "failure response" (90012, 90013, 90016, 90017)
	 * means a reply came back reporting failure, and "no response" (90014, 90015, 90018, 90019)
	 * means no reply came back.
	 */
	public static final String FAILURE_RESPONSE_FROM_SIA_FOR_CURRENT_BILL	 					   = "90012"; // Failure Response From SIA for Current Bill
	public static final String FAILURE_RESPONSE_FROM_SIA_FOR_CURRENT_BILL_MSG	 = "FAILURE RESPONSE FROM SIA FOR CURRENT BILL"; // Failure Response From SIA for Current Bill
	public static final String FAILURE_RESPONSE_FROM_SIA_FOR_PREVIOUS_BILL	 					   = "90013"; // Failure Response From SIA for Previous Bill
	public static final String FAILURE_RESPONSE_FROM_SIA_FOR_PREVIOUS_BILL_MSG	 = "FAILURE RESPONSE FROM SIA FOR PREVIOUS BILL"; // Failure Response From SIA for Previous Bill
	public static final String NO_RESPONSE_FROM_SIA_FOR_CURRENT_BILL	 					   = "90014"; // No Response From SIA for Current Bill
	public static final String NO_RESPONSE_FROM_SIA_FOR_CURRENT_BILL_MSG	 = "NO RESPONSE FROM SIA FOR CURRENT BILL"; // No Response From SIA for Current Bill
	public static final String NO_RESPONSE_FROM_SIA_FOR_PREVIOUS_BILL	 					   = "90015"; // No Response From SIA for Previous Bill
	public static final String NO_RESPONSE_FROM_SIA_FOR_PREVIOUS_BILL_MSG	 = "NO RESPONSE FROM SIA FOR PREVIOUS BILL"; // No Response From SIA for Previous Bill
	public static final String FAILURE_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS	 					   = "90016"; // Failure Response From ENJ for Payment Details
	public static final String FAILURE_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS_MSG      = "FAILURE RESPONSE FROM ENJ FOR PAYMENT DETAILS"; // Failure Response From ENJ for Payment Details
	public static final String FAILURE_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS	 					   = "90017"; // Failure Response From ENJ for Adjustment Details
	public static final String FAILURE_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS_MSG	= "FAILURE RESPONSE FROM ENJ FOR ADJUSTMENT DETAILS"; // Failure Response From ENJ for Adjustment Details
	public static final String NO_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS	 					  		   = "90018"; // No Response From ENJ for Payment Details
	public static final String NO_RESPONSE_FROM_ENJ_FOR_PAYMENT_DETAILS_MSG	= "NO RESPONSE FROM ENJ FOR PAYMENT DETAILS"; // No Response From ENJ for Payment Details
	public static final String NO_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS	 					   = "90019"; // No Response From ENJ for Adjustment Details
	public static final String NO_RESPONSE_FROM_ENJ_FOR_ADJUSTMENT_DETAILS_MSG	 = "NO RESPONSE FROM ENJ FOR ADJUSTMENT DETAILS"; // No Response From ENJ for Adjustment Details
	
	//EPWF Wallet Internal Error Messages and Codes
	public static final String WALLET_RESPONSE_ERROR_GENERAL_MSG	 = "Internal EPWF Error, the request was not processed.";
	
	/**
	 * Wallet codes run from 10000 to 10016, with 10011 to 10016 after the first block.
	 */
	public static final String WALLET_RESPONSE_ERROR_INVALID_XML	 	    = "10000"; // 10000 - Response Message is Invalid XML
	/**
	 * The field name says missing required field, but the message names only the Wallet Reference
	 * Number.
	 */
	public static final String WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD	 	    = "10001"; // 10001 - Wallet Reference Number is required
	public static final String WALLET_RESPONSE_ERROR_MISSING_REQUIRED_FIELD_MSG	= "Wallet Reference Number is required"; // 10001 - Wallet Reference Number is required
	public static final String WALLET_RESPONSE_ERROR_SUB_SERVICE   	        = "10002"; // 10002 - Error Calling EPWF Sub Service
	public static final String WALLET_RESPONSE_ERROR_SUB_SERVICE_MSG	= "Received an Error calling EPWF Sub Service."; // 10002 - Error Calling EPWF Sub Service
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLET_INSTRUMENT_FIELD  	= "10003"; // 10003 - Wallet Instrument Details are not allowed
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLET_INSTRUMENT_FIELD_MSG  	= "Wallet Instrument Details are not allowed"; // 10003 - Wallet Instrument Details are not allowed
	/**
	 * Create-wallet content accepts exactly one Account Details entry; a request with more than
	 * one gets this code.
	 */
	public static final String WALLET_RESPONSE_ERROR_INVALID_CREATE_WALLET_DETAILS  	= "10004"; // 10004 - Only one Account Details is allowed to create wallet content
	public static final String WALLET_RESPONSE_ERROR_INVALID_CREATE_WALLET_DETAILS_MSG  	= "Only one Account Details is allowed to create wallet content"; // 10004 - Only one Account Details is allowed to create wallet content
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLETREFNUMBER  	= "10005"; // 10005 - No Wallet Found for Given WalletReferenceNumber
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLETREFNUMBER_MSG  	= "No Wallet found for the given input WalletReferenceNumber"; // 10005 - No Wallet Found for Given WalletReferenceNumber
	public static final String WALLET_RESPONSE_ERROR_INVALID_BILLING_ACCT_ID  	= "10006"; // 10006 - Invalid or missing BillingAcctId
	public static final String WALLET_RESPONSE_ERROR_INVALID_BILLING_ACCT_ID_MSG  	= "Invalid or missing BillingAcctId"; // 10006 - Invalid or missing BillingAcctId 
	/**
	 * An InitiateWalletSession request with both ACHAllowed and CARDAllowed false gets this code;
	 * at least one must be true.
	 */
	public static final String WALLET_RESPONSE_ERROR_BOTH_ACHALLOWED_AND_CARDALLOWED_FALSE  	= "10007"; // 10007 - Either ACHAllowed or CARDAllowed should be True for InitiateWalletSession Request
	public static final String WALLET_RESPONSE_ERROR_BOTH_ACHALLOWED_AND_CARDALLOWED_FALSE_MSG  	= "When request type is InitiateWalletSession, either ACHAllowed or CARDAllowed elements should be True"; // 10007 - Either ACHAllowed or CARDAllowed should be True for InitiateWalletSession Request  
	 
	
	/**
	 * AutoPay enrollment and unenrollment are accepted only for CRIS IR accounts; any other
	 * billing application code gets 10011.
	 */
	public static final String WALLET_RESPONSE_ERROR_INVALID_BILLINGAPPCD_FOR_ENROLLMENT  	= "10011"; // 10011 - Autopay Enrollment and UnEnrollment is supported only for CRIS IR Accounts
	public static final String WALLET_RESPONSE_ERROR_INVALID_BILLINGAPPCD_FOR_ENROLLMENT_MSG  	= "AutoPay Enrollment and UnEnrollment request is supported only for CRIS IR accounts"; // 10011 - Autopay Enrollment and UnEnrollment is supported only for CRIS IR Accounts
	
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLET_AT_SPEEDPAY  	= "10012"; // 10012 - Not a Valid Wallet At SPEEDPAY
	public static final String WALLET_RESPONSE_ERROR_INVALID_WALLET_AT_SPEEDPAY_MSG  	= "Not A Valid  Wallet At SPEEDPAY"; // 10012 - Not a Valid Wallet At SPEEDPAY
	
	public static final String WALLET_RESPONSE_ERROR_INVALID_APPLICATION_ACCESS  	= "10013"; // 10013 - Application Not Allowed to Access EPWF Wallet Services
	public static final String WALLET_RESPONSE_ERROR_INVALID_APPLICATION_ACCESS_MSG  	= "Application Not Allowed to Access EPWF Wallet Services"; // 10013 - Application Not Allowed to Access EPWF Wallet Services
	/**
	 * 10014 and 10015 carry the same message text, "Request  Not Supported" (with two spaces), so
	 * only the code separates a vendor-access rejection from an unsupported service.
	 */
	public static final String WALLET_RESPONSE_ERROR_INVALID_VENDOR_ACCESS  	= "10014";
	public static final String WALLET_RESPONSE_ERROR_INVALID_VENDOR_ACCESS_MSG  	= "Request  Not Supported";
    public static final String WALLET_RESPONSE_ERROR_SERVICE_NOT_SUPPORTED	= "10015";
    public static final String WALLET_RESPONSE_ERROR_SERVICE_NOT_SUPPORTED_MSG	= "Request  Not Supported";
    /**
     * 10016 means no enrollment record matched the pair of BTN and Billing Application Code, not
     * the BTN alone.
     */
    public static final String WALLET_RESPONSE_ERROR_INVALID_BTN	= "10016"; //10016
    public static final String WALLET_RESPONSE_ERROR_INVALID_BTN_MSG	= "No Enrollment Record found for the given BTN, and Billing Application Code";
 	             
	/**
	 * Autopay request codes run from 10070 to 10077, with the ENS, DVAR and wallet codes
	 * continuing at 10078 to 10083.
	 */
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_REQUEST_TYPE	 	    = "10070"; // 10070 - Invalid AutopayRequest type
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_REQUEST_TYPE_MSG	    = "Invalid AutopayRequest type"; // 10070 - Invalid AutopayRequest type
	
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_BILLING_APPLICATION_CODE	= "10071"; // 10071 - Invalid BillingApplicationCode
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_BILLING_APPLICATION_CODE_MSG	= "Invalid BillingApplicationCode"; // 10071 - Invalid BillingApplicationCode
	
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_BILLING_ACCOUNT_ID = "10072"; // 10072 - Invalid BillingApplicationAccountId
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_BILLING_ACCOUNT_ID_MSG = "Invalid BillingApplicationAccountId"; // 10072 - Invalid BillingApplicationAccountId
	
	public static final String AUTOPAY_RESPONSE_ERROR_ELIGIBILITY_CHECK_FAILED = "10073"; // 10073 - Autopay Eligibility Check Failed
	public static final String AUTOPAY_RESPONSE_ERROR_ELIGIBILITY_CHECK_FAILED_MSG = "Autopay Eligibility Check Failed"; // 10073 - Autopay Eligibility Check Failed
	
	public static final String AUTOPAY_RESPONSE_ERROR_NULL_RESPONSE_FROM_HCDE = "10074"; // 10074 - Null response from HCDE
	public static final String AUTOPAY_RESPONSE_ERROR_NULL_RESPONSE_FROM_HCDE_MSG = "Null response from HCDE"; // 10074 - Null response from HCDE
	
	public static final String AUTOPAY_RESPONSE_ERROR_UNKNOWN_SOURCE = "10075"; // 10075- Received request from unknown source
	public static final String AUTOPAY_RESPONSE_ERROR_UNKNOWN_SOURCE_MSG = "Received request from unknown source"; // 10075- Received request from unknown source
	
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE = "10076"; // 	10076	Invalid PaymentMethodCode
	public static final String AUTOPAY_RESPONSE_ERROR_INVALID_PAYMENT_METHOD_CODE_MSG = "Invalid PaymentMethodCode"; // 10076- Invalid PaymentMethodCode
	
	public static final String AUTOPAY_RESPONSE_ERROR_BTN_NOT_ENROLLED = "10077"; // 	10077 Enrollment is not done for this BTN
	public static final String AUTOPAY_RESPONSE_ERROR_BTN_NOT_ENROLLED_MSG = "Enrollment is not done for this BTN"; //10077- Enrollment is not done for this BTN
	
	/**
	 * This code sits in the 30000 range, apart from the other autopay codes. Despite the field
	 * name, the message covers both zero and more than one active schedule at SpeedPay for the
	 * BTN.
	 */
	public static final String AUTOPAY_RESPONSE_ERROR_MORE_THAN_ONE_REC_SCH		= "30010"; // 30010 Having Zero Or More Than One Active Scheudules at SPeedPay for this BTN
	public static final String AUTOPAY_RESPONSE_ERROR_MORE_THAN_ONE_REC_SCH_MSG = "Having Zero Or More Than One Active Scheudules at SPeedPay for this BTN"; //30010 - Having Zero Or More Than One Active Scheudules at SPeedPay for this BTN
	
	/**
	 * These codes are alphanumeric, each equal to its own field name, and have no paired message
	 * in this class.
	 */
	public static final String AP001 = "AP001";
	public static final String AP002 = "AP002";
	public static final String AP003 = "AP003";
	public static final String AP004 = "AP004";
	public static final String AP005 = "AP005";
	public static final String AP006 = "AP006";
	
	/**
	 * 10078 means payment details were found but the sum active amount was not; 10079 means no
	 * payment details were found at all.
	 */
	public static final String ENS_PMT_HISTORY_RESP_NO_SUM_ACTIVE_AMT		   = "10078"; // 10078 Sum Active Amount is not found at ENS for payment
	public static final String ENS_PMT_HISTORY_RESP_NO_SUM_ACTIVE_AMT_MSG      = "Sum Active Amount is not found at ENS for payment"; // 10078 Sum Active Amount is not found at ENS for payment
	
	public static final String ENS_PMT_HISTORY_RESP_NO_PMT_DETAILS		   = "10079"; // 10079 Payment Details not found at ENS
	public static final String ENS_PMT_HISTORY_RESP_NO_PMT_DETAILS_MSG        = "Payment Details not found at ENS"; // 10079 Payment Details not found at ENS
	
	/**
	 * DVAR results are split three ways: a null response (10080), an error response (10081) and a
	 * connect error (10082).
	 */
	public static final String NULL_RESPONSE_FROM_DVAR		   = "10080"; // 10080 Null response from DVAR
	public static final String NULL_RESPONSE_FROM_DVAR_MSG        = "Null response from DVAR"; // 10080 Null response from DVAR
	
	public static final String ERROR_RESPONSE_FROM_DVAR		   = "10081"; // 10081 Error response from DVAR
	public static final String ERROR_RESPONSE_FROM_DVAR_MSG        = "Error response from DVAR"; // 10081 Error response from DVAR
	
	public static final String CONNECT_ERROR_FROM_DVAR		   = "10082"; // 10082 Connect error from DVAR
	public static final String CONNECT_ERROR_FROM_DVAR_MSG        = "Connect error from DVAR"; // 10082 Connect error from DVAR
	
	/**
	 * Although this code is in the wallet naming group, its message reports that no account is
	 * available.
	 */
	public static final String WALLET_RESPONSE_ERROR_EPWF		   = "10083"; // 10083 No Account Available
	public static final String WALLET_RESPONSE_ERROR_EPWF_MSG        = "No Account Available"; // 10083 No Account Available
}
