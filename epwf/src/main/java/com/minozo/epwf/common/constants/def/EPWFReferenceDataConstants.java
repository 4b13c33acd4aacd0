/*
 * Holds the fixed string keys used to look up business rules and the enumerations of codes for
 * batches, payments, services, vendors, billing systems and wallets. The class has only public
 * static final String fields and nested enum types, with no methods or changing state, so other
 * code reads them directly as EPWFReferenceDataConstants members. Each enum constant's name is
 * also its text form through name(), toString() and valueOf(), so the spelling and case of every
 * constant is part of any string matched against it.
 */
package com.minozo.epwf.common.constants.def;

public class EPWFReferenceDataConstants {

	
	// Business rules
	public static final String IR_AUTOPAY_RULE_NM = "VendorForPayment";
	
	//Vendor Related Business rules
	public static final String SUBMITPAY_RULE_NM = "VendorForPayment";
	/**
	 * DIRECTPAY_RULE_NM, MULTIPAY_RULE_NM and ENSREFUND_RULE_NM hold the same text as the
	 * submit-pay and IR autopay rule names above, so a lookup by value reaches the same rule for
	 * all five, and an equals check on the string cannot tell which constant was used.
	 */
	public static final String DIRECTPAY_RULE_NM = "VendorForPayment";
	public static final String MULTIPAY_RULE_NM = "VendorForPayment";
	/**
	 * TREATMENT is all upper case while most rule names here are mixed case; String.equals is
	 * case-sensitive, so any stored rule name compared with it must match letter for letter.
	 */
	public static final String TREATMENT_RULE_NM = "TREATMENT";
	public static final String CPAL_RULE_NM = "CpalRequired";
	public static final String ENSREFUND_RULE_NM = "VendorForPayment";
	public static final String MAX_SCH_PMTS_CNT_RULE_NM = "MaxSchPmts";
	public static final String MIN_PMT_AMT_RULE_NM = "MinPmtAmt";
	public static final String TRESHOLD_PMT_AMT_RULE_NM = "ThresholdPmtAmt";
	public static final String WALLET_REQUEST_RULE_NM = "VendorForWallet";
	public static final String VERIFY_INVARINT_ID_RULE_NM ="VerifyInvariantId";
	public static final String HCDE_APM_VALUE_RULE_NM = "HCDE_APM_Values";
	public static final String PPP_RECPAY_RULE_NM = "VendorForRecPayment";
	public static final String IS_AMOUNT_EDITABLE_RULE_NM = "IsAmtEditable";
    public static final String HCDE_PAYMENT_EMAIL_REQ_IND = "HcdePmtEmailRequired";
	public static final String CPI_INDICATOR = "CPIIndicator";
	public static final String ENCRYPTED_URL_INDICATOR = "EncryptyUrlIndicator";
	public static final String IFRAME_REDIRECTION_MODE = "IframeRedirectMode";
	public static final String MAKE_PAYMENT_URL_INDICATOR = "MakePaymentIndicator";
	public static final String HCDE_DEFAULT_AMOUNT_TYPE = "HCDE_Default_Amt_Typ";
	public static final String IVR_FILES_PROCESSING_IND_RULE = "IVRFilesIndicator";
	public static final String ALLOW_SCHEDULE_PAYMENTS = "AllowSchedulePmts";
	public static final String TRANSACTION_EXECUTION_SEQUENCE = "HCDE_TrxExeSeq";
	public static final String IBM_CARD_TYPE_EVALUATOR_RULE_NM = "IBM_APM_Values";
	/**
	 * The three APM rule names differ in case as well as prefix: "HCDE_APM_Values" and
	 * "IBM_APM_Values" end in mixed case, this one is upper case throughout.
	 */
	public static final String SPEEDPAY_APM_VALUE_RULE_NM = "SPAY_APM_VALUES";
	public static final String CARD_VELOCITY_CHECK_RULE_NM = "DoCardVelocityCheck";
	public static final String MAINTAIN_WALLET_RECORD_RULE_NM = "SaveWalletRecord";
	public static final String CHARGE_CONV_FEE_RULE_NM = "OverrideConvFee";
	public static final String ALLOWED_WALLET_TYPES_RULE_NM = "AllowedWalletTypes";
	public static final String HCDEIframeType_RULE_NM ="HCDEIframeType";
	public static final String POSTING_PMT_SOURCEID_RULE_NM ="PostingPmtSrcId";
	public static final String PAYMENT_CPI_INDICATOR = "Payment_CPI";
	public static final String AUTOPAY_CPI_INDICATOR = "AutoPay_CPI";
	public static final String MULTI_PAY_CARD_VELOCITY_CHECK_RULE_NM  = "MultiPmtVelCheck";
	public static final String AUTOPAY_PROXY_REQUIRED  = "ContainerProxyNeeded";
	public static final String HCDE_ACTIVE_EAR_INDICATOR = "HCDE_ACTIVE_EAR_IND";
	public static final String ENCRYPT_BAN = "EncryptBAN";
	public static final String AUTOPAY_TYPE = "AutoPayType";
	// Enums
	public enum BATCH_STATUS_CD {
		/**
		 * Declaration order sets each constant's ordinal(), the order of values() and compareTo,
		 * so inserting a status shifts every later ordinal; for example Failed is 4 now and
		 * becomes 5 if a constant is added before it.
		 */
		Pending, Inprogress, Complete, Processed, Failed, Sent, ManualReviewPending, ManualReviewComplete, Loaded, LoadInProgress
	}
	
	/**
	 * valueOf on this or any enum here throws IllegalArgumentException for a name that is not
	 * declared and NullPointerException for null.
	 */
	public enum BATCH_TRANSACTION_TYP {
		CaptureRequest, Settlement, XCASHPostingRequest, PostingResponse, TDR_RJS, VoiceRecording, MultiPmtNotification, ARMSPostingRequest, IABSPostingRequest, 
		RecurringPayResponse, SettlementDecline, SpeedPayCapture, SPPayAndRefSettFile, SPChgbkAndReversFile, VendorTrans,
		RecPayRecal, BatchPaymentRequest,RecurringVerfRequest,VerificationRequest,PostedNotification,FailedNotification,EbillingInvoice, PostingRequest , AcxiomAutoPayProcess, PPPPostingRequest, LargePmtPostedReport, StageEDIPayment, AVSPostingRequest, EDIFallout
	}
	
	/**
	 * Java identifiers cannot start with a digit, so the numeric parts sit after the DTransType_
	 * prefix joined by underscores; name() returns the whole text, such as "DTransType_22_32".
	 */
	public enum PRE_EDI_KEY {
		EDI , HFILE , TFILE ,HBATCH ,TBATCH ,DTransType_22_32 ,DTransType_27_37 , DTransType_28_38 , DTransType_29_39 ,DTransType_442_62_82,
		               DTransType_447_67_87 , DTransType_448_68_88 ,DTransType_449_69_89 ,DTransType_772 ,DTransType_777 ,DTransType_778 ,DTransType_779
		               ,DTransType_191 ,DTransType_95
	}
	public enum APPLICATION_CD {
		/**
		 * Names such as IBM, HCDE and EDI also appear in PAYMENT_VENDOR_CD, but the two are
		 * separate types; converting needs PAYMENT_VENDOR_CD.valueOf(code.name()), which throws
		 * for a name like CRIS that the vendor enum lacks.
		 */
		IBM, EPP, CRIS, XCASH, EPWF, RJS, TDR, ETALK, IOT, TCAT, CMT, ECAT, NFS, IABS,OES, LATIS, ARMS, IVR, ATACS, EPAY, SPEEDPAY,HCDE, EQPOS, RPS, JPMC, BANCTEC, ACE, FDC,
		FISERV, INFOTCH, NTFWF, CSM,ACXIOM, PPP, EDI, AVS
	}

	public enum APPLICATION_TYPE {
		PAYMENT_SOURCE, PAYMENT_DESTINATION, PAYMENT_VENDOR, INTERFACE, BILLING, OTHER
	}

	public enum CARD_TYPE_CD {
		AMEX, DISCOVER, ELECTRON, MASTERCARD, USATM, MAESTRO, VISA
	}

	public enum NETWORK_TYPE_CD {
		ATM
	}

	public enum CUSTOMER_TYPE {
		CON, SBG, WBG, BGS, NWX, BLS
	}

	public enum ADDRESS_TYPE {
		BLG, SVC, LST
	}

	public enum PAYMENT_VENDOR_CD {
		IBM, SPEEDPAY, POS, HCDE, CDMT, JPMC, BANCTEC, SAP, RPS, OPA, PPP, EPWF, EDI
	}

	public enum VENDOR_CUSTOMER_TYPE_CD {
		Business, Private
	}

	public enum RECORD_STATUS_CD {
		/**
		 * Ignore, Ignored and Ignored_Sent are three distinct constants, so valueOf("Ignore") and
		 * valueOf("Ignored") give different values.
		 */
		Pending, Processed, Failed, Ignore, SentToIBM, Staged, Sent, Validated, SentToROMS, Retry, Error, Initiated, SentToHCDE, Completed, SentToDOCS, ValidationFailed, Submitted, Pending_Correction, Processed_Sent, Ignored_Sent, Ignored
	}

	public enum PROJECT_CODE {
		QWA1000000, QWA1001000, QWA1002000
	}

	public enum VOUCHER_TYPE_CD {
		/**
		 * name() returns exactly "Xx" for the last constant, so valueOf("XX") throws.
		 */
		C, B, I, R, F, A, N, Xx
	}

	public enum BANK_ACCT_TYP_CD {
		Checking, Savings, MoneyMarket
	}

	public enum INPUT_CHANNEL_CD {
		EPP, IOT, TCAT, CMT, ECAT, EPP_ADM, RPS_SEA, RPS_PHX, CRIS_CC, CRIS_ACH, BANC_AZ, BANC_IL, BANC_NC, ACE, FDC, FISERV,INFOTCH, CSM,IVR
	}

	public enum CLOU_NOTIFICATION_STATUS {
		PENDING, PROCESSED
	}

	/**
	 * Shares ENS and the four CRIS names with Billing_App_Cd, which also lists LATIS, BART, IABS,
	 * PPP and AVS; converting a Billing_App_Cd by name into this type works only for those five
	 * shared names.
	 */
	public enum BILLING_APPICATION_ID {
		CRIS, CRIS_C, CRIS_E, CRIS_W, ENS
	}
	
		public enum Billing_App_Cd {
			ENS, CRIS, CRIS_C, CRIS_E, CRIS_W, LATIS, BART, IABS, PPP, AVS
		}
		
		

	public enum PAYMENT_STATUS {
		Pending, Session_Initiated, Session_InProgress, Session_Completed, Session_Canceled, Session_Expired, Approved, Denied, Assumed_Approval, Capture_Ready, Capture_Inprogress, Capture_Requested, Capture_Completed, Settlement_Pending, Settlement_Completed, Settlement_Error, Posting_Requested, Posted, Posting_Pending, Posting_Error, Session_Error, Capture_Error, Canceled, Void_Error, Refund_Initiated, Posting_Inprogress, Delete_Error, Pending_Correction
	}

	public enum REGION_CD {
		IR, OOR
	}

	public enum PAYMENT_TYPE {
		FB, P, D, AD, AP
	}

	public enum PAYMENT_METHOD_CD {
		CARD, ACH, CASH, CHK, ATM, EDI, SHTG, PDEP
	}

	public enum PAYMENT_SCHEDULE_CD {
		OneTime, Scheduled, Recurring
	}

	public enum TAX_EVALUATION_STATUS_CD {
		Pending, Sent
	}

	public enum SERVICE_STATUS_CD {
		/**
		 * Shares many names with PAYMENT_STATUS, such as Approved and Posting_Error, but
		 * Session_Abandoned and the Notification_ statuses exist only here and Capture_Ready only
		 * in PAYMENT_STATUS, so mapping between them by name fails for those.
		 */
		Session_Initiated, Session_Completed, Session_Canceled, Session_Abandoned, Approved, Denied, Assumed_Approval, Capture_Completed, Settlement_Completed, Settlement_Error, Posted, Posting_Pending, Posting_Error, Session_Error, Capture_Error, Canceled, Void_Error, Capture_Inprogress, Notification_Pending, Notification_Sent, Notification_Failed, Sent, Ignore, Refund_Initiated,Void_Payment, Void_Initiated,Delete_Initiated
	}

	public enum SERVICE_ACTION_TYPE {
		Authorize, ACHVerCap, Capture, CardAuthCap, CardAuthorize, CardCreditCheck, CardVoiceAuthCap, CardVoiceAuthorize, CardVoid, CheckoutStartSession, Collect, Refund, RefundApprove, RefundRequest, VerifyLowAmount, US_Mail, Voice_Recording, EMail, ACHVerify, TempWallet, CardVerify, Void, Delete
	}

	public enum SERVICE_TYPE_CD {
		Session, Authorization, Capture, Settlement, Posting, Notification, Consent, Verification, SpeedPayCapture, Refund,Void, Delete
	}
	
	public enum CONSENT_MEDIUM_CD {
		Internet, Phone, Recurring, Retail, Mail
	}

	public enum AUTOPAY_ENROLLMENT_STATUS {
		NOT_ENROLLED, PENDING_ENROLLMENT, PENDING_UNENROLLMENT, ENROLLED, ENROLLED_UPDATE_ONLY,PREPAY_ENROLLED,PREPAY_NOT_ENROLLED
	}

	public enum CREATE_REASON_CD {
		Amount, Date, AmountAndDate,RecPmtRecalc
	}

	public enum PAYMENT_PROCESSOR_CD {
		PAYMENTECH, JPMC, BILLMATRIX,CPSIR,CPS,FISERV,DISCOVER
	}

	public enum RECURRING_PMT_REC_TYPE {
		H, I, T
	}

	public enum TRANSACTION_STATUS_CD {
		SC, SE, CE
	}

	public enum TRANSACTION_TYPE_CD {
		Payment, Refund, Chargeback, ChargebackReversal
	}

	public enum AUTOPAY_METHOD_CODES {
		CARD, ACH, ALL
	}

	/**
	 * A nested enum is static whether or not the keyword is written, so this behaves like the
	 * enums declared without it; the semicolon after the last constant is allowed with no body
	 * following.
	 */
	public static enum AUTOPAY_USER_ACTION {
		EnrollAutopay, UnEnrollAutopay, ModifyEnrollAutoPay, SessionCanceled, SessionExpired,InEligibleUnEnrollAutopay;
	}

	public enum EDI_ELEMENT_NAME {
		BTN, AMT, CUSTNAME, PADDRESS, STATE, CITY, ZIP, BATCHCOUNT, RECCOUNT, RECTYPE, COMPANYNAME, AGENTID, TRANSTYPE, PROCESSDATE, AUTOVLDTN, ORIGSTATUS
	}

	public static enum ACTIVITY_TYPE {
		Notation, Notification, OrphanSession, OPUS
	}

	public static enum SPEEDPAY_ENROLLMENT_REC_ACTIVE_STATUS {
		Y, N
	}

	/**
	 * POSTING_REQUEST_STATUS below holds the same four words in upper case; since valueOf is
	 * case-sensitive, "Posted" parses only into this type and "POSTED" only into that one.
	 */
	public static enum POSTING_STATUS {
		Erred, Posted, Pending, Refund
	}

	public enum POSTING_REQUEST_STATUS {
		ERRED, POSTED, PENDING, REFUND
	}

	public static enum SETTLEMNT_REC_TYPE {
		DET, TOT, CNT, SEC
	}

	public enum SETTLEMNT_REC_TYPE_FOR_SP {
		/**
		 * H and T also appear in RECURRING_PMT_REC_TYPE, but the constants belong to different
		 * types and never compare equal to each other.
		 */
		H, D, T
	}

	public static enum SP_FILE_TYPES {
		/**
		 * The trailing comma after the last constant is legal and adds nothing, so this enum has
		 * exactly two values.
		 */
		SPImportFailureFile, SPAuthFailureFile,
	}

	public enum REQUEST_TYPE {
		/**
		 * EnrollAutopay, UnEnrollAutopay and ModifyEnrollAutoPay are spelled the same as in
		 * AUTOPAY_USER_ACTION, so a name() from one parses into the other; note that "Autopay" and
		 * "AutoPay" differ in case between them.
		 */
		InitiateWalletSession, RetrieveWalletContent, CreateWalletContent, InitiateTokenSession, InitiateDeTokenSession, EnrollAutopay, UnEnrollAutopay, InitiatePaymentSession,ModifyEnrollAutoPay,UpdateWalletContent,DeleteWalletContent
	}

	public enum SUBMIT_PMT_REQUEST_TYPE {
		InitiateSession, AuthorizePayment, PostPayment, PostRefund, Cpal
	}

	public enum AUTOPAY_REQUEST_TYPES {
		AutoPayManagement, AutoPayEnrollment, AutoPayDeEnrollment, AutoPayModifyEnrollment
	}

	public static enum STAGE_ACTIVITY_RECORD_STATUS {
		Session_Error, Capture_Error, Settlement_Error, Other
	}

	public enum REPORT_PAYMENT_SERVICE_NAME {
		GetRapHistoryByBTN, PostNoteEmail, isAccountEligible, validatePaymentDate
	}

	public enum REPORT_PAYMENT_CUSTOMER_ACCNT_TYPE {
		Business, Residential
	}

	public enum PAYMENT_HIST_SEARCH_TYPE {
		BillingAcctId, PaymentId, OrderNumber, SerialNumber, CustomerName, TotalAmountPaid
	}

	public enum PAYMENT_HIST_SEARCH_PARAM_NAME {
		/**
		 * Five names match PAYMENT_HIST_SEARCH_TYPE, but CustomerName there has no counterpart
		 * here, where names split into FirstName, LastName and BusinessName, so converting
		 * CustomerName by name throws.
		 */
		BillingAcctId, PaymentId, OrderNumber, SerialNumber, FirstName, LastName, BusinessName, TotalAmountPaid
	}

	public enum QRULES_ORDER_STATUS {
		Pending, Used
	}

	public enum WALLET_TYPE {
		ACT, PRF, REC, TMP
	}
}
