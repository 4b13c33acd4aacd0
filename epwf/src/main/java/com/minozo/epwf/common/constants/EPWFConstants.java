/*
 * Holds the fixed string values the program compares against and emits: batch event name prefixes,
 * status codes from the IBM and HCDE session services, note and notation codes, rule names, file
 * name suffixes, error and email message texts, report column headers and NOC reason labels, plus
 * one nested enum of email recipient map keys. It has no behaviour and no mutable state. Each
 * field is a public static final String initialised from a literal, so it is a compile-time
 * constant. The Java compiler copies such a value into every class that reads it, so after
 * changing a value, every referencing class must be recompiled, not only this one.
 */
package com.minozo.epwf.common.constants;

/**
 * Members are grouped only loosely, by the system or process their prefix names. Several names
 * share one value (for instance "Y", "YES", "Pending", "US" and "0"), and an equals check against
 * one of them also matches the others, so pick a constant by meaning rather than by value.
 */
public class EPWFConstants {

	/**
	 * Holds the same "US" text as IBM_CARDVOID_CTY_US but is a separate constant; editing one
	 * leaves the other unchanged.
	 */
	public static final String COUNTRY_CODE = "US";
	
	/**
	 * A three-letter currency code in ISO 4217 form, held as text rather than as a
	 * java.util.Currency.
	 */
	public static final String CURRENCY = "USD";

	/**
	 * Constant for MINOZO
	 */
	public static final String MINOZO = "MINOZO";
	
	/**
	 * BATCH_EVENT Patterns Starts
	 */
	public static final String    CAPTURE_REQUEST_BATCH_EVENT_NM_PATTERN =    "CAPTURE_REQUEST_BATCH_"; 
	/**
	 * Every batch event value in this group ends in an underscore, so appending a suffix directly
	 * gives a full name such as "CAPTURE_RESPONSE_BATCH_" followed by that suffix, with no extra
	 * separator needed.
	 */
	public static final String    CAPTURE_RESPONSE_BATCH_EVENT_NM_PATTERN =   "CAPTURE_RESPONSE_BATCH_"; 
	/**
	 * Unlike five of its neighbours, this value and the sync session value below omit the word
	 * BATCH, so a prefix check for "CAPTURE_RESPONSE_BATCH_" or similar never matches a completion
	 * event.
	 */
	public static final String    CAPTURE_COMPLETION_BATCH_EVENT_NM_PATTERN = "CAPTURE_COMPLETION_"; 
	public static final String    SETTLEMENT_BATCH_EVENT_NM_PATTERN =         "SETTLEMENT_BATCH_"; 
	public static final String    POSTING_REQUEST_BATCH_EVENT_NM_PATTERN =    "POSTING_REQUEST_BATCH_"; 
	public static final String    POSTING_RESPONSE_BATCH_EVENT_NM_PATTERN =   "POSTING_RESPONSE_BATCH_"; 
	/**
	 * Follows the same trailing-underscore form as the pattern constants above, although its name
	 * lacks the _PATTERN suffix.
	 */
	public static final String    SYNC_SESSION_COMPLETION =                   "SYNC_SESSION_COMPLETION_"; 
	/**
	 * BATCH_EVENT Patterns Ended
	 */
	
	public static final  String   EPWF_PAYMENT_CARD_LEVEL_ONE   =      "1";
	
	/**
	 * Card levels are the one-character strings "1", "2" and "3", not ints, so they must be
	 * compared with equals against text, and an integer level must be converted before comparison.
	 */
	public static final  String   EPWF_PAYMENT_CARD_LEVEL_TWO   =      "2";
	
	public static final  String   EPWF_PAYMENT_CARD_LEVEL_THREE   =    "3";

		
	/**
	 * This value has a lower-case "s" in "succeeded", while
	 * IBM_TRANSACTION_STATUS_SERVICE_SUCCEEDED uses "Succeeded". String.equals treats the two as
	 * different, so use the constant that matches the service being checked.
	 */
	public final static String IBM_RETRIEVE_SESS_DETAILS_SERVICE_SUCCEEDED = "Service succeeded";
	/**
	 * Session statuses are mixed-case words, while the verification statuses further down are
	 * upper case. Under equals, "Canceled" here and "CANCELED" there never match each other.
	 */
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_ERROR = "Error";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_CANCELED = "Canceled";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_DECLINED = "Declined";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_CREATED = "Created";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_RETRYCOUNTEXCEEDED = "RetryCountExceeded";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_EXPIRED = "Expired";
	public final static String IBM_RETRIEVE_SESS_DETAILS_SESSION_STATUS_COMPLETED = "Completed";
	/**
	 * Same "0" text as IBM_SUCCESS_RETURN_CD; they are independent constants.
	 */
	public final static String IBM_RETRIEVE_SESS_DETAILS_AUTH_STATUS_SUCCESS = "0";
	/**
	 * The assumed-approval flags are the upper-case texts "TRUE" and "FALSE", not booleans, so an
	 * equals check against them is case-sensitive.
	 */
	public final static String IBM_RETRIEVE_SESS_DETAILS_ASSUMED_APPROVAL_FLAG_TRUE = "TRUE";
	public final static String IBM_RETRIEVE_SESS_DETAILS_ASSUMED_APPROVAL_FLAG_FALSE = "FALSE";
	public final static String IBM_RETRIEVE_SESS_DETAILS_VERIFICATION_STATUS_SUCCESS = "SUCCESS";
	public final static String IBM_RETRIEVE_SESS_DETAILS_VERIFICATION_STATUS_ERROR = "ERROR";
	public final static String IBM_RETRIEVE_SESS_DETAILS_VERIFICATION_STATUS_CANCELED = "CANCELED";
	
	
	/**
	 * Three separate void spellings exist: "CardVoid" here, "Void" for HCDE_VOID_SVC_VALUE_VOID
	 * and "VOID" for HCDE_CANCEL_PAYMENT_PAC_VALUE_VOID. They are not interchangeable in exact
	 * comparisons.
	 */
	public final static String IBM_CARDVOID_SVC_VALUE_CARDVOID = "CardVoid";
	public final static String IBM_CARDVOID_CTY_US = "US";
	public final static String HCDE_VOID_SVC_VALUE_VOID = "Void";

	public final static String BOSSCARS_PUT_NOTE_PAYMENT_TYPE_ID_PYMT = "PYMT";
	public final static String BOSSCARS_PUT_NOTE_PAYMENT_TYPE_ID_DEP = "DEP";
	/**
	 * Office codes are short uppercase texts. "BT1" begins with "BT", so a startsWith("BT") test
	 * matches both BT constants, while equals separates them.
	 */
	public final static String BOSSCARS_PUT_NOTE_OFFICE_CODE_AP = "AP";
	public final static String BOSSCARS_PUT_NOTE_OFFICE_CODE_DT = "DT";
	public final static String BOSSCARS_PUT_NOTE_OFFICE_CODE_BT = "BT";
	public static final String BOSSCARS_PUT_NOTE_OFFICE_CODE_BT1 = "BT1";
	/**
	 * The put-note and notation-inquiry functionality codes, "CHJNOTU" and "CHJNOTI", differ only
	 * in their final letter.
	 */
	public final static String BOSSCARS_PUT_NOTE_FUNCTIONALITY = "CHJNOTU";	
	/**
	 * Notation types PAY, MISC, PERM and CHK are plain uppercase codes. MISC has the same text as
	 * the separate MISC constant further down.
	 */
	public final static String BOSSCARS_PUT_NOTE_NOTATION_TYPE_PAY = "PAY";
	public final static String BOSSCARS_PUT_NOTE_NOTATION_TYPE_MISC = "MISC";
	public final static String BOSSCARS_PUT_NOTE_NOTATION_TYPE_PERM = "PERM";
	/**
	 * Same "EPWF" text as the EPWF constant; changing one does not change the other.
	 */
	public final static String BOSSCARS_PUT_NOTE_APPLICATION_NAME = "EPWF";
	public final static String BOSSCARS_PUT_NOTE_NOTATION_TYPE_CHK = "CHK";
	public final static String BOSSCARS_NOTATION_INQUIRY_FUNCTIONALITY = "CHJNOTI";
    public final static String BOSSCARS_NOTATION_INQUIRY_FILTER_TYPE = "PP";
    public final static String BOSSCARS_READ_RESPONSIBLE_PARTY_SNPFB = "SNPFB";///FB
    public final static String BOSSCARS_READ_RESPONSIBLE_PARTY_SNPFR = "SNPFR";///FR
    public final static String BOSSCARS_READ_RESPONSIBLE_PARTY_SNPINTERNAL = "SNPINTERNAL";
    /**
     * The mixed-case "Yes" matches UPDATE_PAYMENT_RESTORAL_REQ_FLAG_Yes, but under equals it does
     * not match "YES" or "Y" used elsewhere in this class.
     */
    public static final String BOSSCARS_IS_LAST_PERM_NOTE = "Yes";
	
	/**
	 * Ends with "for " including a trailing space, so an appended identifier reads as a separate
	 * word.
	 */
	public final static String CRIS_95PAYMENT_POSTING_ERROR = "Erred record from CRIS for ";		
	/**
	 * Several settlement messages end in a colon meant to be followed by a value.
	 * INCORRECT_DATOTAL ends in ": " while INVALIDAMOUNT_DATOTAL ends in ":", so appending 12
	 * gives "...at line: 12" for the first and "...at line:12" for the second.
	 */
	public final static String SETTLEMENT_FAILURE_INCORRECT_DADETAIL = "File contains Incorrect DA-Detail record ";	
	public final static String SETTLEMENT_FAILURE_INVALIDAMOUNT_DATOTAL = "Sum of amounts on DA-DETAIL records is not equal to amount given on DA-TOTAL record at line:";
	public final static String SETTLEMENT_FAILURE_INCORRECT_DATOTAL = "File contains Incorrect DA-TOTAL record at line: ";
	public final static String SETTLEMENT_GROSS_AND_PAYMENT_AMOUNT_VALIDATION_ERROR = "GrossAmount in Settlement file not matching with Payment amounts";
	public final static String SETTLEMENT_FAILURE_LAUNCHINGPROCESS = "Failed in Launching Posting Sub Process";
	/**
	 * Each voucher-type message ends in a colon, with no space, ready for the record detail to be
	 * appended.
	 */
	public final static String SETTLEMENT_VOUCHER_FEE = "Settlement record has voucher type as FEE:";
	public final static String SETTLEMENT_VOUCHER_NOPAYMENT = "Settlement record has voucher type as NOPAYMENT:";
	public final static String SETTLEMENT_VOUCHER_CANCELPREVIOUS = "Settlement record has voucher type as CANCELLATION OF PREVIOUS VOUCHER:";
	public final static String SETTLEMENT_VOUCHER_ADJUSTMENT = "Settlement record has voucher type as ADJUSTMENT:";
	public final static String SETTLEMENT_PERSISTING_ERROR = "Unable to load record in to settlement table:";
	public final static String SETTLEMENT_INVALID_CONTROLRECORD = "Invalid control record";
	public final static String SETTLEMENT_INVALID_SECURITYRECORD = "Invalid security classification record : Record type is not SEC";
	/**
	 * Names the three required parts of a settlement file: a control record, a security
	 * classification record and a DA block.
	 */
	public final static String SETTLEMENT_INVALID_FILE = "File must contain atleast a control record,security classification record and a DABlock";
	public final static String SETTLEMENT_EXCEPTION_VALIDATEAMOUNTS = "Exception occured in validateAmounts method on total record at line:";
	/**
	 * Puts the allowed DA-block record types, DET and TOT, in the parenthesised prefix, and ends
	 * with a colon for the line number.
	 */
	public final static String SETTLEMENT_INVALID_DABLOCK = "(DA block must contain only 'DET' or 'TOT' record types)Invalid record type at line :";
	public final static String SETTLEMENT_PAYMENT_ID_NULL = "Payment Id for this record is null or empty";

  
	/**
	 * Begins with a space and ends with a colon, so it can sit between preceding text and an
	 * appended detail without extra separators.
	 */
	public final static String WAIT_ACTIVITY_TRIGGER_ERROR = " Error occured in Triggering wait activity :";
	public final static String NOTITFICATION_PROCESS_ERROR = " Error occured in Email notification process :";
	public final static String DAO_EXCEPTION_OCCURED = "Error occured while persisting/Updating/Retrieving records to/from database";
	public final static String SERVICE_LOCATOR_EXCEPTION="Service Locator Exception";
	
	/**
	 * These capture email detail texts end in a colon so the batch transaction ID or sequence
	 * number can be concatenated directly.
	 */
	public final static String CAPTURE_REQUEST_EMAIL_NOTIFICATION_DETAILS="CaptureRequestBatch Failed: Batch Capture Response From IBM Failed for Batch Transaction ID :";
	public final static String CAPTURE_STATUS_EMAIL_NOTIFICATION_DETAILS="CaptureResponseBatch Failed: Batch Status Response From IBM Failed for Sequence Number :";
	/**
	 * Used as a subject, this text omits the trailing ID label that its DETAILS counterpart
	 * carries.
	 */
	public final static String CAPTURE_RESPONSE_PREVIOUS_BATCH_IN_INPROGRESS_EMAIL_SUBJECT = "CaptureResponseBatch Failed: Last CaptureResponseBatch is still in Inprogress Status";
	public final static String CAPTURE_RESPONSE_PREVIOUS_BATCH_IN_INPROGRESS_EMAIL_DETAILS= "CaptureResponseBatch Failed: Last CaptureResponseBatch is still in Inprogress Status for the Batch Transaction ID :";
	public final static String CAPTURE_REQUEST_PREVIOUS_BATCH_IN_PENINGD_EMAIL_DETAILS="CaptureRequestBatch Failed: Last CaptureBatch is still in Pending/Failed Status For the Batch Transaction ID :";
	public final static String CAPTURE_REQUEST_PAYMENTS_IN_CAPTURE_INPROGRESS = "CaptureRequestBatch Failed: Payments from previous batch in CaptureInprogress";
	public final static String CAPTURE_REQUEST_NO_PAYMENTS_IN_CAPTURE_READY = "CaptureRequestBatch Failed: No Payments with CaptureReady status to process";
	public final static String CAPTURE_REQUEST_NO_MIN_PAYMENTS_IN_CAPTURE_READY = "CaptureRequestBatch Failed: No Minimum Payments with CaptureReady status to process";
	public final static String CAPTURE_REQUEST_NO_ELIGIBLE_PAYMENTS_IN_CAPTURE = "CaptureRequestBatch Failed: BatchTransactionRecord deleted since no records are eligible for Capture";
	
	/**
	 * Upper-case "Succeeded", unlike IBM_RETRIEVE_SESS_DETAILS_SERVICE_SUCCEEDED; the two are not
	 * equal under equals.
	 */
	public final static String IBM_TRANSACTION_STATUS_SERVICE_SUCCEEDED = "Service Succeeded";
	
	
	//File Sufffixes Starts
	public static final String  FILE_SUFFIX_LOADED                       =    "LOADED";
	/**
	 * These suffixes carry no leading dot. The TXT and TRG variants embed an extension, with the
	 * dot between the extension and the status word.
	 */
	public static final String  FILE_SUFFIX_REJECTED                     =    "REJECTED";
	public static final String  FILE_SUFFIX_EMPTY                        =    "EMPTY";
	public static final String  FILE_SUFFIX_INCOMPLETE                   =    "INCOMPLETE";
	public static final String  FILE_SUFFIX_PROCESSED                    =    "PROCESSED";
	public static final String  FILE_SUFFIX_TXT_REJECTED                 =    "txt.REJECTED";
	public static final String  FILE_SUFFIX_TXT_PROCESSED                =    "txt.PROCESSED";
	public static final String  FILE_SUFFIX_TRG_PROCESSED                =    "trg.PROCESSED";
	public static final String  FILE_SUFFIX_RPT                          =    "RPT";
	public static final String  FILE_SUFFIX_ERROR                        =    "ERROR";
	//File Sufffixes Ends
	//Process Status Start
	
	public static final String Status_Pending                             =   "Pending";   
	/**
	 * Process statuses are mixed-case words. "Pending" is also the value of
	 * BATCH_PAY_REQ_REC_STATUS_PENDING.
	 */
	public static final String Status_Canceled                            =   "Canceled";   
	public static final String Status_Approved                            =   "Approved";   
	public static final String Status_Update	                          =   "Update";   
	public static final String Status_Failed	                          =   "Failed";   
	
	public static final String NACHA                                       =  "NACHA";
	public static final String PMT                                       =  "PMT";
	public static final String SCHED_PMT                                       =  "SCHED_PMT";
	/**
	 * The SP_ values share a prefix, so startsWith("SP_") selects all five, while
	 * startsWith("SP_FAIL") selects only the two failure codes.
	 */
	public static final String SP_COMPLETED                                       =  "SP_COMPLETED";
	public static final String SP_UPDATE                                       =  "SP_UPDATE";
	public static final String SP_CAN                                       =  "SP_CAN";
	public static final String SP_FAIL_CAPTURE                                       =  "SP_FAIL_CAPTURE";
	public static final String SP_FAIL_STTLMNT                                       =  "SP_FAIL_STTLMNT";
	
	//Process Status Ended

	/**
	 * RefundReason CD for Manual Refund Requests 
	 */
	
	public static final String CONSENT                                    = "Consent";
	/**
	 * The manual refund reason code is a single camel-case word and must match exactly.
	 */
	public static final String Refund_Request_ReasonCd                    = "ManualRefund";
	public final static String PROFILESTARTSESSION                        = "ProfileStartSession";
	/**
	 * The resource names "trx" and "pro" are lower case, unlike most codes here.
	 */
	public final static String IBM_TRX_RESOURCE                           = "trx";
	public final static String IBM_PRO_RESOURCE                           = "pro";
	public final static String IBM_WALLET_PROFILE_PREFIX                  = "ACT";
	/**
	 * A relative path with no leading slash and a trailing slash, so a file name can be appended
	 * directly. A java.io.File built from it resolves against the working directory.
	 */
	public final static String IBM_DATAFILES_DIR                          = "dat/Minozo_VoiceRecordings/";
	/**
	 * The text of an empty self-closing XML element. An equals check against it matches only this
	 * exact text, with no whitespace, attributes or namespace declarations.
	 */
	public final static String NO_RESPONSE                                = "<xml-fragment/>";
	public static final String EPWF                                       =  "EPWF";
	/**
	 * "SUCCESS" also appears as IBM_RETRIEVE_SESS_DETAILS_VERIFICATION_STATUS_SUCCESS; these are
	 * separate constants.
	 */
	public final static String SUCCESS ="SUCCESS";
	public final static String FAILURE ="FAILURE";
	/**
	 * The inquiry codes are seven-character texts sharing the "INQ" ending.
	 */
	public final static String CASHINQ="CASHINQ";
	public final static String MULTINQ="MULTINQ";
	public final static String ENTYINQ="ENTYINQ";
	/**
	 * "CONVFEE" has no underscore, while CONVENIENCE_FEE_RULE_NAME is "CONV_FEE"; the two do not
	 * match each other.
	 */
	public final static String RULE_NAME_CONVFEE="CONVFEE";
	public final static String TRMTINQ="TRMTINQ";
	
	
	// Rule Name Constants
	public final static String RULE_TXT_Y    ="Y";
	/**
	 * Rule name values mix uppercase, camel case and underscores, so any lookup must use the value
	 * exactly as written rather than one derived from the field name.
	 */
	public final static String RULE_NAME_NOTATION="NOTATION";
	public final static String RULE_NAME_NOTIFICATION ="NOTIFICATION";
	public final static String RULE_NAME_USMAIL ="USMAIL";
	public final static String RULE_NAME_SYNC_MULTI_AUTH ="SyncMultiAuth";
	public final static String RULE_NAME_MULTI_PMT_NOTIFICATION ="MultiPmtNotification";
	public final static String RULE_NAME_MOBILE="MOBILE";
	public final static String RULE_NAME_MULTI_PMT_TEMP_WALLET_REQUIRED ="MultiPmtTempWallet";
	public final static String RULE_NAME_COLLECTZIP ="CollectZip";
	public final static String RULE_NAME_SCHED_PAY_UPDT_NOTIFICATION ="SPUpdateNotification";
	public final static String RULE_NAME_IGNORE_REC_WALLET_BAN = "IgnoreRECWalletBAN";
	
	/**
	 * The value "RecPmtMethodReg" shares no wording with the field name, so search by value when
	 * tracing where this rule is configured.
	 */
	public final static String RULE_NAME_XCASH_ACCTDATA_CALL_FOR_ACCTLOOKUP_REQ = "RecPmtMethodReg";
		
     /**
      * Field names in this group say HCD, while every value begins with "HCDE_".
      */
     public final static String RULE_NAME_HCD_DISPLAY_CNI ="HCDE_Display_CNI";
     
     public final static String RULE_NAME_HCD_DISPLAY_ADI ="HCDE_Display_ADI";

     public final static String RULE_NAME_HCD_DISPLAY_CVI ="HCDE_Display_CVI";

     public final static String RULE_NAME_HCD_DISPLAY_ZIP ="HCDE_Display_ZIP";

     public final static String RULE_NAME_HCD_BUTTON_LABELS ="HCDE_Button_Labels"; 

     public final static String RULE_NAME_HCD_APM_VALUES ="HCDE_APM_Values";  
     
     public final static String RULE_NAME_HCD_STV_VALUE ="HCDE_STV_Value";
     
     public final static String RULE_NAME_HCD_DTL_LIMIT ="HCDE_DTL_Limit";
     
     public final static String RULE_NAME_HCD_ALLOW_DETOKEN ="HCDE_Allow_DeToken";
     
     public final static String RULE_NAME_VENDOR_FOR_PAYMENT ="VendorForPayment";
     
     public final static String RULE_NAME_ENROLLMENT_VCSR_CALL_SKIP ="EnrollmtVcsrCallSkip";
     
     /**
      * The value is matched as written, letter for letter, not as spelled in the field name.
      */
     public final static String RULE_NAME_CLOU_NOTIFICATION_REQUIRED ="IsCLOUNotficationReq";
     public final static String RULE_NAME_CALCULATE_PAYMENT_AMT  ="Calculate_Pmt_Amt";
     public final static String RULE_NAME_PASS_THROUGH_PMT = "PassThrough_pmt";
     

     public final static String RULE_NAME_IS_ENSPOSTING_REQUIRED ="IsENSPostingRequired";
 	public final static String RULE_NAME_IS_DOCS_NOTATION_REQUIRED ="IsDOCSNotationReq";
    
 	public final static String RULE_NAME_ENROLLMENT_AUTOPAY_INST_DET_EXT ="EnrollAutoPayInsDt";
  	
	/**
	 * Uses a hyphen, while EPWF_APP uses an underscore; they are distinct texts.
	 */
	public final static String EPWF_SYST = "EPWF-SYST";
	public final static String IBM_SUCCESS_RETURN_CD = "0";
	/**
	 * A numeric code kept as a String, so it compares as text: "10001" and "010001" are not equal.
	 */
	public final static String IBM_ASSUMED_APPROVAL_RETURN_CD = "10001";
	/**
	 * This has the same value as MINOZO, but they are separate constants. Changing one does not
	 * change the other.
	 */
	public final static String PRG_CODE ="MINOZO";
	/**
	 * This value repeats its own constant name, while the two recurring-payment neighbours below
	 * hold readable messages.
	 */
	public final static String RECURRING_PMT_INVALID_FILE = "RECURRING_PMT_INVALID_FILE";
	public final static String RECURRING_PMT_INVALID_HEADER = "Invalid header record";
	public final static String RECURRING_PMT_INVALID_TRAILER = "Invalid trailer record";
	/**
	 * Same "Pending" text as Status_Pending.
	 */
	public final static String BATCH_PAY_REQ_REC_STATUS_PENDING = "Pending";
	public final static String BATCH_PAY_REQ_REC_STATUS_PROCESSED = "Processed";
	
	public final static String EPWF_APP = "EPWF_APP";
	public static final String FALLOUT_REPORT = "EPWF Daily Report";
	public static final String SCHEDULED_REPORT = "EPWF Scheduled Report";
	/**
	 * Each refund subject ends with " - " so an appended value is separated by a spaced dash.
	 */
	public static final String REFUND_TRANSACTION_SPEEDPAY_MAIL_SUBJECT = "ATM SPEEDPAY REFUNDS - ";
	public static final String REFUND_TRANSACTION_RPS_MAIL_SUBJECT = "CHECK RPS REFUNDS - ";
	public static final String REFUND_TRANSACTION_BANCTEC_MAIL_SUBJECT = "CHECK BANCTEC REFUNDS - ";
	public static final String LARGE_PAYMENTS_REPORT ="Large payments report";
	public static final String LARGE_PAYMENTS_REPORT_NOTIF_BODY ="Please find the EPWF large payments posted report attached in this mail";
	
	
	/**
	 * Parallels SETTLEMENT_FAILURE_LAUNCHINGPROCESS, with the word Tax in place of Posting.
	 */
	public final static String TAX_FAILURE_LAUNCHINGPROCESS = "Failed in Launching Tax Sub Process";
	/*
	 * PAYMENT_PROCESS_CD values
	 */
	
	public final static String PAYMENT_PROCESS_CD_MASTER = "MASTER";
	/**
	 * PAC and TTY values are upper-case words. "PAYMENT" is held by two separate constants, one
	 * for cancel and one for authorize.
	 */
	public final static String HCDE_CANCEL_PAYMENT_PAC_VALUE_VOID = "VOID";
	public final static String HCDE_CANCEL_PAYMENT_TTY_VALUE_PAYMENT = "PAYMENT";
	public final static String HCDE_REFUND_PAYMENT_TTY_VALUE_REFUND = "REFUND";
	public final static String HCDE_AUTHORIZE_PAYMENT_PAC_VALUE_AUTHORIZE = "AUTHORIZE";
    public final static String HCDE_AUTHORIZE_PAYMENT_TTY_VALUE_PAYMENT  = "PAYMENT";
    public final static String HCDE_CAPTURE_REQUEST_BTP_VALUE_CAPTURE  = "CAPTURE";
	/**
	 * Single-letter "Y"; RULE_TXT_Y, RESTORAL_IND_Y and COMBO_INDICATOR hold the same value
	 * independently.
	 */
	public final static String YES_COMBO = "Y";
	/**
	 * ACK suffixes join two words with an underscore, unlike the single-word suffixes above.
	 */
	public final static String FILE_SUFFIX_ACK_PROCESSED = "ACK_PROCESSED";
	public final static String FILE_SUFFIX_ACK_REJECTED = "ACK_REJECTED";
	public static final String FILE_SUFFIX_ACK_IGNORE = "ACK_IGNORE";
	public static final String ACCOUNT_TYPE_CD_SAVINGS = "SAVINGS";
	/**
	 * Fifteen column names joined by commas with no spaces. Splitting on "," yields VENDOR_CD
	 * first and ENS_AMT last, so adding a column changes the count every row must match.
	 */
	public static final String POSTING_HEADERS = "VENDOR_CD,PAYMENT_SCHEDULE_CD,PAYMENT_METHOD_CD,TRANSACTION_TYPE_CD,PAYMENT_TYPE_CD,PAYMENT_STATUS_CD,TRANSACTION_COUNT,TOTAL_AMT,PAYMENT_PROCESS_DATE,POSTED_DATE,INPUT_CHANNEL_CD,CUSTOMER_TYPE_CD,CONVENIENCE_FEE_AMT,CRIS_AMT,ENS_AMT";
	/**
	 * Constants in this group are of two kinds: camel-case names such as "CustomerCode" and
	 * "RequestType", and upper-case or single-letter values such as "TREATMENT" and "T".
	 */
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_MESSAGE_SRC_SYSTEM = "MCTI";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_BTN = "BTN";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_CUSTOMER_CODE = "CustomerCode";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_ACCOUNT_STATUS_SCD = "SCD";
	/**
	 * "SNP" is also the opening of the BOSSCARS responsible-party values, so a startsWith("SNP")
	 * test matches those too.
	 */
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_ACCOUNT_STATUS_SNP = "SNP";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_ACCOUNT_STATUS_FTD = "FTD";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_REQUEST_TYPE = "RequestType";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_REQUEST_TYPE_TREATMENT = "TREATMENT";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_REQUEST_TYPE_RESTORAL = "RESTORAL";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_REQUEST_TYPE_PENDING_PAYMENT = "PENDING_PAYMENT";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_RESTORAL_TYPE = "RestoralType";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_PAYMENT_SOURCE = "PaymentSource";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_TRANSACTION_ID = "TransactionId";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_PAYMENT_DATE = "PaymentDate";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_PAYMENT_AMOUNT = "PaymentAmount";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_NOTIFICATION_TYPE = "NotificationType";
	/**
	 * Single-letter codes; equals against "T" or "S" also matches any other constant holding that
	 * letter.
	 */
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_NOTIFICATION_TYPE_T = "T";
	public static final String DVAR_MANAGE_CUST_TREAT_INFO_TRANSACTION_STATUS_SUCCESS = "S";
	/**
	 * Eight column names in mixed case, lower case for the first four and upper case for the CRIS
	 * and ENS columns, joined with commas and no spaces.
	 */
	public static final String COMBO_BILLED_PAYMENTS_HEADERS = "payment_id,source_system_transaction_id,payment_process_dt,posted_dttm,CRIS_BAN,CRIS_AMT,ENS_BAN,ENS_AMT";
	public static final String RESTORAL_IND_Y = "Y";
	public static final String PRIMARY_CLASS_OF_SERVICE_1FR = "1FR";
	public static final String PRIMARY_CLASS_OF_SERVICE_1FB = "1FB";
	/**
	 * "Yes" and "No" are mixed case here; EPWF_COMMON_CONSTANT_YES and _NO use upper case.
	 */
	public static final String UPDATE_PAYMENT_RESTORAL_REQ_FLAG_Yes = "Yes";
	public static final String UPDATE_PAYMENT_RESTORAL_REQ_FLAG_No = "No";
	public final static String EPWF_COMMON_CONSTANT_YES = "YES";
	public final static String EPWF_COMMON_CONSTANT_NO = "NO";
	/**
	 * HCDE session statuses are two-letter codes, unlike the IBM full words. IP and NA have no IBM
	 * counterpart, and the IBM Declined and RetryCountExceeded statuses have no HCDE code.
	 */
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_COMPLETED = "CO";
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_CREATED = "CR";
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_ERROR = "ER";
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_INPROGRESS = "IP";
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_CANCELED = "CA";
	public final static String HCDE_RETRIEVE_SESS_DETAILS_SESSION_STATUS_EXPIRED = "EX";
	public final static String HCDE_RETRIVE_SESS_DETAILS_SESSION_STATUS_NA = "NA";
	public static final String INITIATE_WALLET_SESSION = "InitiateWalletSession";
	public final static String IBM_CALLHANDIVR = "CALLHANDIVR";
	/**
	 * The input channel "IBM_IVR" differs from IBM_CALLHANDIVR, and each must be matched
	 * separately.
	 */
	public static final String IVR_INPUT_CHANNEL = "IBM_IVR";
	public final static String PAYMENT_METHOD_CARD = "CARD";
	/**
	 * Same "YES" and "NO" texts as EPWF_COMMON_CONSTANT_YES and _NO, held as independent
	 * constants.
	 */
	public final static String IBM_CARD_TYPE_EVALUATOR_YES = "YES";
	public final static String IBM_CARD_TYPE_EVALUATOR_NO = "NO";
	public final static String IBM_VALID_CARD_TYPE = "Card_Valid";
	public final static String IBM_INVALID_CARD_TYPE = "Card_Invalid";
	public static final String CONVENIENCE_FEE_RULE_NAME = "CONV_FEE";
	
	/**
	 * Ends in ": " so a reason label, such as one of the short texts that follow, can be appended.
	 */
	public static final String NACHA_ENROLL_NOT_REQ = "Modify/UnEnroll dropped: ";
	public static final String NO_VCSR_FID = "No TCK/APT";
	public static final String APT_AND_NON_ACH = "APT & not ACH";
	public static final String APT_ACH_PROCESSED_ER = "APT & ACH & ER Processed";
	public static final String NO_VCSR_FID_ACH_PROCESSED_ER = "NO TCK/APT & ACH & ER Processed";
	public static final String APT_NULL_METHOD_CD = "APT & null Pmt_Method_cd";
	public static final String MISC = "MISC";
	public static final String MCN_VALIDATION = "MCN Failed";
	public static final String WHLOESALE_ACNT = "wholesale acnt";
	public static final String FINAL_ACNT = "final acnt";
	public static final String UnEnroll_ER = "Latest ER is UnEnroll and non-Error";
	public static final String CSN_Validation = "CSN present in VCSR Response";
	/**
	 * NOC reason labels open with a code and a dash. Spacing after the dash varies ("C01- " versus
	 * "C07-Same"), so they are compared or displayed exactly as written.
	 */
	public static final String SAME_ACCNT_NO = "C01- BI.AccountNum = NOC.AccountNum";
	public static final String C01_NULL_ACCNT_NO = "C01- BI.BankAccountNum is null";
	public static final String C03_NULL_ACCNT_NO = "C03- BI.BankAccountNum is not null";
	public static final String C05_NULL_ACCNT_NO = "C05- BI.AccountNum is null";
	public static final String C06_NULL_ACCNT_NO = "C06- BI.BankAccountNum is null";
	public static final String C07_NULL_ACCNT_NO = "C07- BI.BankAccountNum is null";
	public static final String C02_SAME_ROUTING_NO = "C02- BI.RoutingNum = NOC.NewRoutingNum";
	public static final String C03_SAME_ROUTING_NO = "C03- BI.RoutingNum = NOC.RoutingNum";
	public static final String C05_SAME_ACCNT_TYP = "C05- BI.AccountType = NOC.AccountType";
	public static final String C05_DIFFERENT_ACCNT_TYP = "C05- BI.AccountType != NOC.AccountType";
	public static final String C06_SAME_ACCNT_NO_AND_TYP = "C06- BI.AccountType = NOC.AccountType";
	public static final String C06_DIFFERENT_ACCNT_TYP = "C06- BI.AccountType != NOC.AccountType";
	public static final String C07_SAME_ACCNT_NO_AND_TYP = "C07-Same AcctNum,Type,Rout_cd";
	public static final String C07_DIFFERENT_ACCNT_TYP = "C07-Diff AcctNum,Type,Rout_cd";
	public static final String C02_SEND_TO_DOCS = "C02- BI.RoutingNum != NOC.NewRoutingNum";
	public static final String C03_SEND_TO_DOCS = "C03- BI.RoutingNum != NOC.NewRoutingNum";
	public static final String C04_SEND_TO_DOCS = "C04- RecordDropped";
	/**
	 * R-code labels follow the same code-and-dash form as the C-code labels above.
	 */
	public static final String R01_R16_SEND_TO_DOCS = "R01/R16- SentTODOCS";
	public static final String STRAIGHT_SEND_TO_DOCS = "Straight-SentTODOCS for certain R0X";
	public static final String R02_R04_NULL_ACCNT_NO = "R02/R04- Pref ER's AcntNum not null";
	public static final String R03_R13_NULL_ACCNT_NO = "R03/R13/R14/R15- Pref ER's AcctNum not null";
	public static final String R28_DIFFERENT_ROUTING_NO = "R28- BI.RoutingCd != NSF.RoutingCd";
	public static final String R20_NULL_ACCNT_NO = "R20-Pref ER's AcntNum not null";
	public static final String MISC_ROX = "MISC - R0X Code undefined";
	public static final String VENDOR_CODE_SPEEDPAY = "SPEEDPAY";
	public static final String COMBO_INDICATOR = "Y";
	/**
	 * These three values are upper-case column names; the BILLING_APP_ID value reads
	 * BILLING_APPLICATION_ACCNT_ID.
	 */
	public static final String BILLING_APP_CD = "BILLING_APPLICATION_CD";
	public static final String BILLING_APP_ID = "BILLING_APPLICATION_ACCNT_ID";
	public static final String PAYMENT_METHOD_CD = "PAYMENT_METHOD_CD";
	/**
	 * "YES" again, independent of the other YES constants.
	 */
	public static final String ENS_DEFAULT_ALLOCATION = "YES";
	public static final String STAGE_VENDOR_TRANS = "StageVendorTrans";
	public static final String APPLICATION_CD_PURETV = "PURETV";
	
	/**
	 * Enum names are case-sensitive: valueOf("To") succeeds, but valueOf("to") throws
	 * IllegalArgumentException. Ordinals follow declaration order, so reordering the constants
	 * changes ordinal(), compareTo and EnumMap iteration order.
	 */
	public enum emailRecipientMapKeys
	{
		To,Cc,From,Bcc,AIP
	}
	

}
