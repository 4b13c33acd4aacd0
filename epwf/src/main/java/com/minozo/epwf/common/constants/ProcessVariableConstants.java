package com.minozo.epwf.common.constants;

/**
 * This class is to keep track of all Process Variables used in the Work Flow
 * processes.
 */

public class ProcessVariableConstants {

	/**
	 * Process variable used to hold the output from the initiate Payment Session
	 * service for Electronic channels.
	 */
	public static final String EPWFSubmitPayment_PaymentId = "EPWFSubmitPayment_PaymentId";

	/**
	 * Process variable used to hold the output from the initiate Payment Session
	 * service for Electronic channels.
	 */
	public static final String EPWFSubmitPayment_ArrayUpdatePaymentStatus = "EPWFSubmitPayment_ArrayUpdatePaymentStatus";

	/*
	 * Processed variable used to hold the CTS response object into the process.
	 */
	public static final String TaxingSubProcess_CTSResponse = "TaxingSubProcess_CTSResponse";

	/**
	 * The process variable in ePWF process which holds the ORMB Initiate Payment
	 * Session Request object received from the UI(EPWFProcess)
	 */
	public static final String InitiatePaymentSessionService_SubmitPaymentReq = "InitiatePaymentSessionService_SubmitPaymentReq";

	/**
	 * The process variable which holds the sub service data of the submit payment request
	 */
	public static final String InitiatePaymentSessionService_SubmitPmtSubSvcData = "SubmitPmtSubSvcData";

	/**
	 * The process variable which holds the account management request data
	 */
	public static final String AcctMgmntRequestData = "AcctMgmntRequestData";

	/**
	 * The process variable in ePWF process which the ORMB Initiate Payment
	 * Session Response object contains only the servicerequest from the input to
	 * ensure parameters match with the input
	 */
	public static final String InitiatePaymentSessionService_AcctMgmntResponseData = "InitiatePaymentSessionService_AcctMgmntResponseData";

	/**
	 * The process variable in ENS Process which holds the ENS Failure Response
	 * object received from the ENS Web Service (EPWFProcess)
	 */
	public static final String ENSFailureResponseData = "ENSFailureResponseData";

	/**
	 * The process variable in process which holds the EPWF Attachment Path which
	 * refers and contains the email attachment location contains the String
	 */
	public static final String EPWFEmailNotification_AttachmentPath = "EPWFEmailNotification_AttachmentPath";

	/**
	 * The process variable in process which holds the EPWF Email Subject which
	 * refers and contains the String
	 */
	public static final String EPWFEmailNotification_EmaiSubject = "EPWFEmailNotification_EmaiSubject";

	/**
	 * The process variable in process which holds the EPWF Email TO which refers
	 * and contains the String
	 */
	public static final String EPWFEmailNotification_TO = "EPWFEmailNotification_TO";

	/**
	 * The process variable in process which holds the EPWF Email CC which refers
	 * and contains the String
	 */
	public static final String EPWFEmailNotification_CC = "EPWFEmailNotification_CC";

	/**
	 * The process variable in process which holds the EPWF Email Template which
	 * refers and contains the String
	 */
	public static final String EPWFEmailNotification_Template = "EPWFEmailNotification_Template";

	/**
	 * The process variable in process which holds the EPWF FROM which refers and
	 * contains the String
	 */
	public static final String EPWFEmailNotification_FROM = "EPWFEmailNotification_FROM";

	/**
	 * The process variable in process which holds the EPWF Email which refers and
	 * contains the String
	 */
	public static final String EPWFEmailNotification_EmailBody = "EPWFEmailNotification_EmailBody";

	/**
	 * The process variable which holds the AIP Contacts List
	 */
	public static final String EPWFNotificationActivity_AIP_CONTACTS = "EPWFEmailNotification_AipContacts";

	/**
	 * The process variable which holds the Payment status based on which decision
	 * for posting notes is made in the business processes
	 */
	public static final String PaymentStatusForPostingNotesAndNotifications = "PaymentStatusForPostingNotesAndNotifications";

	/*
	 * The below variables are related to Payment Processing Subprocess
	 */
	public static final String PaymentProcessingSubProcess_MsgSrcSystem = "PaymentProcessingSubProcess_MsgSrcSystem";
	/**
	 * The Payment Processing keys below repeat their field names as string values, with the
	 * subprocess name in front. The same item, such as OBAN or MsgSrcSystem, is kept under a
	 * separate key for each process (compare the ADRProcess_, PostingAllocationProcess_ and
	 * InitiatePaymentSessionService_ constants), so writing one does not set the others.
	 */
	public static final String PaymentProcessingSubProcess_PaymentId = "PaymentProcessingSubProcess_PaymentId";
	/**
	 * Unlike its neighbours, this key and the next have no subprocess prefix in their string
	 * values. Any process reading or writing "VCSRAccountStatus" therefore uses the same name as
	 * every other process that does.
	 */
	public static final String VCSRAccountStatus = "VCSRAccountStatus";
	/**
	 * Held under the bare string "CajunTreatmentInd", not under a PaymentProcessingSubProcess_
	 * key. Keep this in mind before adding a prefixed variant, since both names would then exist
	 * side by side.
	 */
	public static final String CajunTreatmentInd = "CajunTreatmentInd";
	/**
	 * These are static final Strings set from literals, so Java copies each value into every class
	 * that uses it when that class is compiled. Changing a value here takes effect in a caller
	 * only after the caller is recompiled as well.
	 */
	public static final String PaymentProcessingSubProcess_AccountLookUpId = "PaymentProcessingSubProcess_AccountLookUpId";
	public static final String PaymentProcessingSubProcess_BTN_CC = "PaymentProcessingSubProcess_BTN_CC";
	public static final String PaymentProcessingSubProcess_BillingApplicationId = "PaymentProcessingSubProcess_BillingApplicationId";
	public static final String PaymentProcessingSubProcess_ComboAcctIndicator = "PaymentProcessingSubProcess_ComboAcctIndicator";
	public static final String PaymentProcessingSubProcess_CustomerAccountData = "PaymentProcessingSubProcess_CustomerAccountData";
	public static final String PaymentProcessingSubProcess_CustomerAcctDataId = "PaymentProcessingSubProcess_CustomerAcctDataId";
	public static final String PaymentProcessingSubProcess_InputChannelCode = "PaymentProcessingSubProcess_InputChannelCode";
	/**
	 * Same concept as the InvariantId keys of other processes, but a different string. A value
	 * stored here is not visible under EPWFAccountLookupProcess_InvariantId or
	 * InitiatePaymentSessionService_InvariantId.
	 */
	public static final String PaymentProcessingSubProcess_InvariantId = "PaymentProcessingSubProcess_InvariantId";
	public static final String PaymentProcessingSubProcess_OBAN = "PaymentProcessingSubProcess_OBAN";
	public static final String PaymentProcessingSubProcess_ServiceOrderNo = "PaymentProcessingSubProcess_ServiceOrderNo";
	public static final String PaymentProcessingSubProcess_XCASH_BillingAcctId = "PaymentProcessingSubProcess_XCASH_BillingAcctId";

	/**
	 * The process variable in ePWF process which holds the ORMB Update Payment
	 * object received from the UI(EPWFProcess)
	 */
	public static final String UpdatePaymentService_UpdatePaymentReq = "UpdatePaymentService_UpdatePaymentReq";
	
	/**
	 * The process variable which holds the sub service data of the update payment request
	 */
	public static final String UpdatePaymentService_UpdatePmtSubSvcData = "UpdatePaymentService_UpdatePmtSubSvcData";
	
	/**
	 * To indicate if payment amount is modified or not
	 */
	public static final String IsAmountUpdated = "IsAmountUpdated";
	
	/**
	 * The process variable which holds the data for MsgSrcSystem in
	 * getPaymentInformation service to fetch payment record from db
	 */
	public static final String UpdatePaymentService_MsgSrcSystem = "UpdatePaymentService_MsgSrcSystem";
	
	/**
	 * The Process Variable which holds the payment Id in the updatePayment
	 * service to fetch payment details
	 */
	public static final String UpdatePaymentService_PaymentId = "UpdatePaymentService_PaymentId";

	/**
	 * These use the TaxSubProcess_ prefix, while the CTS response key near the top of the class
	 * uses TaxingSubProcess_. They are separate strings, and a lookup must use the exact prefix of
	 * the key it needs.
	 */
	public static final String TaxSubProcess_BillingAccountId = "TaxSubProcess_BillingAccountId";
	public static final String TaxSubProcess_TarCode = "TaxSubProcess_TarCode";
	public static final String TaxSubProcess_TaxExemptId = "TaxSubProcess_TaxExemptId";

	/*
	 * For Payment History Process, Invariant Id is used to retrieve Payment
	 * History for a specific Account.
	 */
	public static final String PaymentHistoryService_InvariantId = "PaymentHistoryService_InvariantId";

	/*
	 * This process variable holds the Refund Service Request Object.
	 */
	public static final String RefundPaymentService_SubmitRefundReq = "RefundPaymentService_SubmitRefundReq";
	
	/*
	 * This process variable holds the sub service data of the Refund Service Request.
	 */
	public static final String RefundPaymentService_SubmitRefundSubSvcData = "RefundPaymentService_SubmitRefundSubSvcData";

	/**
	 * The Notes subprocess inputs and outputs. Each is keyed by its own NotesSubProcess_ string,
	 * so the subprocess does not collide with the same-named items of the notification or notation
	 * subprocesses.
	 */
	public static final String NotesSubProcess_TransactionType = "NotesSubProcess_TransactionType";
	public static final String NotesSubProcess_PaymentScheduleType = "NotesSubProcess_PaymentScheduleType";
	public static final String NotesSubProcess_NoteType = "NotesSubProcess_NoteType";
	public static final String NotesSubProcess_PaymentMethodType = "NotesSubProcess_PaymentMethodType";
	public static final String NotesSubProcess_RequestData = "NotesSubProcess_RequestData";
	public static final String NotesSubProcess_PaymentType = "NotesSubProcess_PaymentType";
	/**
	 * Distinct from NotificationSubProcess_PaymentStatus, AcctNotationsSubProcess_PaymentStatus,
	 * StageRecordsActivity_PaymentStatus and NotesAndNotifications_PaymentStatus. Each process
	 * keeps its own status value under its own string.
	 */
	public static final String NotesSubProcess_PaymentStatus = "NotesSubProcess_PaymentStatus";
	public static final String NotesSubProcess_NoteDestApplication = "NotesSubProcess_NoteDestApplication";
	public static final String NotesSubProcess_NotationText = "NotesSubProcess_NotationText";
	public static final String NotesSubProcess_NotationType = "NotesSubProcess_NotationType";
	/**
	 * Holds the Notes subprocess retry count under its own key, apart from the other retry
	 * counters in this class (ENSPostingSubProcess_RetryCount, PostEnsembleTransaction_RetryCount,
	 * DvarCustInfoService_RetryCount, VoiceRecordingFileTransferProcess_RetryCount). Bumping one
	 * never moves another.
	 */
	public static final String NotesSubProcess_RetryCount = "NotesSubProcess_RetryCount";
	/**
	 * Kept next to NotesSubProcess_NotationText as a second text value, so both texts can be
	 * present in the same process at the same time.
	 */
	public static final String NotesSubProcess_ENSNotationText = "NotesSubProcess_ENSNotationText";

	/**
	 * This will hold value on notification type For NotificationSubProcess
	 * Process.
	 */
	public static final String NotificationSubProcess_NotificationType = "NotificationType";
	/**
	 * This key carries the NotificationSubProcess_ prefix in its value. The notification type key
	 * just above is stored under the bare string "NotificationType".
	 */
	public static final String NotificationSubProcess_PaymentStatus = "NotificationSubProcess_PaymentStatus";

	/*
	 * Process variable for Account Lookup web service. For EPWF Channels.
	 */
	public static final String EPWFAccountLookupProcess_XcashCashInqRequestData = "EPWFAccountLookupProcess_XcashCashInqRequestData";
	/**
	 * Request and response objects for each account lookup call get separate keys. The request
	 * stays readable after the response has been stored.
	 */
	public static final String EPWFAccountLookupProcess_XcashCashInqResponseData = "EPWFAccountLookupProcess_XcashCashInqResponseData";
	public static final String EPWFAccountLookupProcess_AcctMgmntResponseData = "EPWFAccountLookupProcess_AcctMgmntResponseData";
	public static final String EPWFAccountLookupProcess_AcctMgmntRequestData = "EPWFAccountLookupProcess_AcctMgmntRequestData";
	/**
	 * The incoming account lookup service request. The matching response is held under
	 * EPWFAccountLookupProcess_AcctLookupSvcResp further down.
	 */
	public static final String EPWFAccountLookupProcess_AcctLookupSvcReq = "EPWFAccountLookupProcess_AcctLookupSvcReq";

	/*
	 * These process variables is to handle the Pending/In Collections treatment
	 * for CIS sub-legs
	 */
	public static final String EPWFAccountLookupProcess_XcashTreatmentDataInqRequestData = "EPWFAccountLookupProcess_XcashTreatmentDataInqRequestData";
	/**
	 * Pending/in-collections treatment inquiry response, paired with the request key just above
	 * it.
	 */
	public static final String EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData = "EPWFAccountLookupProcess_XcashTreatmentDataInqResponseData";
	/**
	 * The string value keeps exactly the same spelling as the field name, including "Processs".
	 * Reference it through this constant rather than retyping the literal, or the lookup will not
	 * find the stored value.
	 */
	public static final String EPWFAccountLookupProcesss_XcashMultInqRequestData = "EPWFAccountLookupProcesss_XcashMultInqRequestData";
	/**
	 * Response half of the multi inquiry pair. It uses the same "Processs" spelling as the request
	 * key, and that spelling is part of the key.
	 */
	public static final String EPWFAccountLookupProcesss_XcashMultInqResponseData = "EPWFAccountLookupProcesss_XcashMultInqResponseData";
	public static final String EPWFAccountLookupProcess_AcctLookupSvcResp = "EPWFAccountLookupProcess_AcctLookupSvcResp";
	public static final String EPWFAccountLookupProcess_XcashAcctInqResponseData = "EPWFAccountLookupProcess_XcashAcctInqResponseData";
	public static final String EPWFAccountLookupProcess_AccountLookupSubSvcData = "EPWFAccountLookupProcess_AccountLookupSubSvcData";
	/**
	 * The "Processs" spelling is part of the stored key here too. The translated account id for
	 * XCASH is kept under a separate key on the next line, so the original and translated ids can
	 * both be held.
	 */
	public static final String EPWFAccountLookupProcesss_BillingAcctId = "EPWFAccountLookupProcesss_BillingAcctId";
	/**
	 * The CRIS lookup keeps its own translated id under the string
	 * "CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash"
	 * (ADRProcess_TranslatedBillingAcctIdForXcash). It is not shared with this key.
	 */
	public static final String EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash = "EPWFAccountLookupProcess_TranslatedBillingAcctIdForXcash";
	/**
	 * ARMS request and response objects for the EPWF account lookup, kept as a pair like the XCASH
	 * inquiries.
	 */
	public static final String EPWFAccountLookupProcess_ARMSRequestData = "EPWFAccountLookupProcess_ARMSRequestData";
	public static final String EPWFAccountLookupProcess_ARMSResponseData = "EPWFAccountLookupProcess_ARMSResponseData";
	/**
	 * Account data inquiry response, with its request on the next line. The pair sits in reverse
	 * order compared with the other request/response pairs, but order has no effect on the keys.
	 */
	public static final String EPWFAccountLookupProcess_XcashAcctDataInqResponseData = "EPWFAccountLookupProcess_XcashAcctDataInqResponseData";
	public static final String EPWFAccountLookupProcess_XcashAcctDataInqRequestData = "EPWFAccountLookupProcess_XcashAcctDataInqRequestData";
	/**
	 * Invariant id for the EPWF account lookup. It is a separate key from the
	 * PaymentHistoryService, PaymentProcessingSubProcess and InitiatePaymentSessionService
	 * invariant ids.
	 */
	public static final String EPWFAccountLookupProcess_InvariantId = "EPWFAccountLookupProcess_InvariantId";

	/*
	 * The below process variables are to store different statuses for Posting
	 * Notes to IABS, CIS, AMDOCS and to send notification. This is used in
	 * EPWFPaymentProcess, EPWFCardDeclineProcess and EPWFCardAccountClosedProcess
	 */
	public static final String PaymentStatusForPostingNotes = "PaymentStatusForPostingNotes";
	/**
	 * Companion of PaymentStatusForPostingNotes. Both are separate from the single key
	 * PaymentStatusForPostingNotesAndNotifications, so a process that reads one of these must have
	 * had that same key set.
	 */
	public static final String PaymentStatusForSendingNotification = "PaymentStatusForSendingNotification";

	/*
	 * Process Variables for Wallet Management Service process
	 */
	public static final String WalletManagementServiceProcess_WalletMngSvcReq = "WalletManagementServiceProcess_WalletMngSvcReq";
	/**
	 * Sub service data of the wallet management request, held beside the request itself.
	 */
	public static final String WalletManagementServiceProcess_WalletMngSubSvcData = "WalletManagementServiceProcess_WalletMngSubSvcData";
	public static final String WalletManagementServiceProcess_AcctMgmntResponseData = "WalletManagementServiceProcess_AcctMgmntResponseData";
	public static final String WalletManagementServiceProcess_AcctMgmntRequestData = "WalletManagementServiceProcess_AcctMgmntRequestData";
	/**
	 * Holds the IBM response for wallet management. Voice recording keeps its IBM result under its
	 * own VoiceRecordingFileTransferProcess_IBMResponseCd key.
	 */
	public static final String WalletManagementServiceProcess_IBMResponseData = "WalletManagementServiceProcess_IBMResponseData";
	/**
	 * "InvarientId" is spelled this way in both the field name and the string value. The key
	 * matches only that spelling and is distinct from every InvariantId key in this class.
	 */
	public static final String WalletManagementServiceProcess_InvarientId = "WalletManagementServiceProcess_InvarientId";
	/**
	 * Unprefixed key stored as the plain string "VReturnCode". It is not tied to the wallet
	 * management process by its name.
	 */
	public static final String VReturnCode = "VReturnCode";
	//Constants used in Voice Recording Process

	/**
	 * Process variable will hold the input for Voice Recording File Transfer
	 * Process
	 */
	public static final String VoiceRecordingFileTransferProcess_PaymentConsentRecordingId = "VoiceRecordingFileTransferProcess_PaymentConsentRecordingId";

	/**
	 * Process variable will hold value on response from IBM for FTP file
	 */
	public static final String VoiceRecordingFileTransferProcess_IBMResponseCd = "VoiceRecordingFileTransferProcess_IBMResponseCd";

	/**
	 * Process variable will hold value on FTP File Name send us IBM for each Consent Record
	 */
	public static final String VoiceRecordingFileTransferProcess_FileNameSentToIBM = "VoiceRecordingFileTransferProcess_FileNameSentToIBM";

	/**
	 * Process variable will hold value on control table ID for
	 * VoiceRecordingFileProcess
	 */
	public static final String VoiceRecordingFileProcess_ControlTable = "VoiceRecordingFileProcess_ControlTable";

	/**
	 * Process variable will payment Id for VoiceRecordingFileTransferProcess
	 */
	public static final String VoiceRecordingFileTransferProcess_PaymentId = "VoiceRecordingFileTransferProcess_PaymentId";

	/**
	 * Process variable will hold retry count for VoiceRecordingFileTransferProcess
	 */
	public static final String VoiceRecordingFileTransferProcess_RetryCount = "VoiceRecordingFileTransferProcess_RetryCount";

	/**
	 * Process variable will hold source for VoiceRecordingFileTransferProcess
	 */
	public static final String VoiceRecordingFileTransferProcess_Source = "VoiceRecordingFileTransferProcess_Source";

	/**
	 * Keys for multi payment session completion: the request, its sub service data and the vendor
	 * code.
	 */
	public static final String MultiPmtSessCompletion_Request = "MultiPmtSessCompletion_Request";
	public static final String MultiPmtSessCompletion_SubSvcData = "MultiPmtSessCompletion_SubSvcData";
	/**
	 * Separate from InitiateMultiPaySessService_VendorCode. The vendor code must be stored under
	 * the key of the process that will read it.
	 */
	public static final String MultiPmtSessCompletion_VendorCode = "MultiPmtSessCompletion_VendorCode";

	/**
	 *	Process variable will hold ORMB requested payment list
	 */
	public static final String MultiAuthorizationProcess_PaymentIdsList="MultiAuthorizationProcess_PaymentIdsList";  

	/**
	 * Keys for initiating a multi payment session. They are parallel to the single payment
	 * InitiatePaymentSessionService_ keys but are distinct strings.
	 */
	public static final String InitiateMultiPaySessService_SubmitPmtsReq = "InitiateMultiPaySessService_SubmitPmtsReq";
	public static final String InitiateMultiPaySessService_MultiPmtSubmitSubSvcData = "InitiateMultiPaySessService_MultiPmtSubmitSubSvcData";
	/**
	 * The multi payment initiate flow keeps its vendor code here, apart from the session
	 * completion vendor code.
	 */
	public static final String InitiateMultiPaySessService_VendorCode = "InitiateMultiPaySessService_VendorCode";
    
	/**
	 * Account management request data and sub service data for the authorize payment subprocess.
	 * The generic AcctMgmntRequestData key is a different string.
	 */
	public static final String AuthorizePaymentSubProcess_AcctMgmntRequestData = "AuthorizePaymentSubProcess_AcctMgmntRequestData";
	/**
	 * Sub service data scoped to the authorize payment subprocess, separate from the other
	 * subprocesses' SubSvcData keys.
	 */
	public static final String AuthorizePaymentSubProcess_SubSvcData = "AuthorizePaymentSubProcess_SubSvcData";

	/**
	 * If payment is only authorised and no capture is done yet, then that payment
	 * is still in pending state right now and the authorization code need to be
	 * stored for future processing
	 */
	public static final String PaymentVerificationTranId = "PaymentVerificationTranId";
	
	/**
	 * Payment id for the authorize payment subprocess. Each subprocess here (release, posting
	 * allocation, retry posting, update payment) has its own PaymentId key.
	 */
	public static final String AuthorizePaymentSubProcess_PaymentId = "AuthorizePaymentSubProcess_PaymentId";
	
	public static final String AuthorizePaymentSubProcess_MsgSrcSystem = "AuthorizePaymentSubProcess_PaymentId";

	/**
	 * Payment id for ReleasePmtSubProcess_Payment
	 */
	public static final String ReleasePmtSubProcess_PaymentId = "ReleasePmtSubProcess_PaymentId";

	/**
	 * constant for the SYNC_SESSION_COMPLETION
	 */
	public static final String SYNC_SESSION_COMPLETION = "SYNC_SESSION_COMPLETION_";

	/**
	 * constant for the response from OES Prod Update service
	 */
	public static final String OESProdUpdateService_Response = "OESProdUpdateService_Response";

	/**
	 * constant for the request to OES Prod Update service
	 */
	public static final String OESProdUpdateService_Request = "OESProdUpdateService_Request";

	/**
	 * To hold the payment status
	 */
	public static final String AcctNotationsSubProcess_PaymentStatus = "AcctNotationsSubProcess_PaymentStatus";
	
	/**
	 * To hold the payment status for customer notification
	 */
	public static String CustomerNotificationSubProcess_PaymentStatus = "CustomerNotificationSubProcess_PaymentStatus";
	
	
	/**
	 * To hold the DesignerProcess input value ENS/ORMB
	 */
	public static final String StageRecordsActivity_DesignerProcessInputVal = "StageRecordsActivity_DesignerProcessInputVal";
	
	/**
	 * To hold the activity type For StageRecordsActivity
	 */
	public static final String StageRecordsActivity_ActivityType = "StageRecordsActivity_ActivityType";
	
	/**
	 * To hold the payment status For StageRecordsActivity
	 * */ 
	public static final String StageRecordsActivity_PaymentStatus = "StageRecordsActivity_PaymentStatus";
	
	/**
	 * To hold the ReportPaymentService Request defined for Vendors and holds the information like
	 * status, msgsrcsystem, currency cd etc, to be updated to payment record in dom db and further processing happens.
	 * */ 
	public static final String ReportPaymentService_Request = "ReportPmtServiceRequest";
	
	/**
	 * To hold the ReportPaymentService Response received from ReportPmtService java class.
	 * */ 
	public static final String ReportPaymentService_Response = "ReportPmtServiceResponse";

	/**
	 * To hold the ReportPaymentService Response received from RetrieveCustomerBillInfo call.
	 * */ 
	public static final String ReportPaymentService_RetrieveCustomerBillInfoResponse = "RetrieveCustBillInfoResponse";
	
	/**
	 * To hold the ReportPaymentService notePostedStatus of Failure, Cancellation or Success Payment Notation
	 * */ 
	public static final String ReportPaymentService_notePostedStatus = "notePostedStatus";
	
	
	/**
	 * Notation required Indicator (Y/N)
	 */
	public static final String NotesAndNotifications_IsNotationRequired = "NotesAndNotifications_IsNotationRequired";
	
	/**
	 * Notification required Indicator (Y/N)
	 */
	public static final String NotesAndNotifications_IsNotificationRequired = "NotesAndNotifications_IsNotificationRequired";
	
	/**
	 * Notification required transactionType 
	 */
	public static final String NotesAndNotifications_TransactionType = "NotesAndNotifications_TransactionType";

	
	/**
	 * Notification Payment Status 
	 */
	public static final String NotesAndNotifications_PaymentStatus = "NotesAndNotifications_PaymentStatus";
	
	/**
	 * Payment failure notification required indicator
	 */
	public static final String NotesAndNotifications_IsPmtFailureNotificationRequired = "NotesAndNotifications_IsPmtFailureNotificationRequired";
	
	/**
	 * Scheduled payment update notification required indicator
	 */
	public static final String NotesAndNotifications_IsSchedPayUpdateNotificationRequired = "NotesAndNotifications_IsSchedPayUpdateNotificationRequired";
	
	/**
	 * Constant Added for ENS Payment Posting Reterial Count 
	 */
	public static final String PostEnsembleTransaction_RetryCount = "PostEnsembleTransaction_RetryCount";
	
	/**
	 * Constant Added for Payment Schedule Code.
	 */
	public static final String NotesAndNotifications_PaymentScheduleCd = "NotesAndNotifications_PaymentScheduleCd";
	
	/** Retry count for the DVAR customer info service **/
	public static final String DvarCustInfoService_RetryCount = "DvarCustInfoService_RetryCount";
	
	/**
	 * Stored under the plain string "FTSOrderConstructionResponse", with no process prefix.
	 */
	public static final String FTSOrderConstructionResponse = "FTSOrderConstructionResponse";
	
	/**
	 * The Process Variable which holds the CRIS Auto Pay Enrollment Response As part of CRIS Enrollment in
	 * posting allocation 
	 */
	public static final String CRISAutoPayEnrollmentProcessResponse = "CRISAutoPayEnrollmentProcessResponse";
	
	/**
	 * The Process Variable which holds the CRIS Auto Pay Enrollment Request As part of CRIS Enrollment in
	 * posting allocation 
	 */
	public static final String CRISAutoPayEnrollmentProcess_WalletMngSvcReq = "CRISAutoPayEnrollmentProcess_WalletMngSvcReq";
	
	
	/**
	 * The Process Variable which holds the QRULES order number in CRIS enrollment 
	 */
	public static final String CRISAutoPayEnrollmentProcess_QrulesOrderNum = "CRISAutoPayEnrollmentProcess_QrulesOrderNum";
	
	/**
	 * The Process Variable to indicate if VCSR cal is required or not in CRIS enrollment subprocess 
	 */
	public static final String CRISAutoPayEnrollmentProcess_IsVcsrCallRequired = "CRISAutoPayEnrollmentProcess_IsVcsrCallRequired";
	
	/**
	 * Held under the CRISAutoPayEnrollmentProcess_ prefix beside
	 * CRISAutoPayEnrollmentProcess_IsVcsrCallRequired, and separate from the VCSRAccountStatus key
	 * near the top.
	 */
	public static final String CRISAutoPayEnrollmentProcess_FidValueOnAccountAtVCSR = "CRISAutoPayEnrollmentProcess_FidValueOnAccountAtVCSR";
	
	/*
	 * The Process variable which holds the Stage_Vendor_TransactioId
	 */
	public static final String VendorTransBatchProcess_StageVendorTranId = "VendorTransBatchProcess_StageVendorTranId";
	
	/*
	 * The Process variable which holds the PaymentStatus variable which is uséd to determine for notes posting and 
	 * Customer Notification to IABS
	 */
	public static final String VendorTransProcess_PaymentStatusForNotesAndNotification = "VendorTransProcess_PaymentStatusForNotesAndNotification";
	
	/*
	 * To hold the BTN and CC value of combo account in CRIS
	 */
	public static final String ADRProcess_BTN_CC = "CRISAccountLookUpProcess_BTN_CC";
	
	/*
	 * To hold the Payment Amount values 
	 */
	public static final String ADRProcess_PaymentAmount = "CRISAccountLookUpProcess_PaymentAmount";
	
	/*
	 * To hold the translated billing account id for XCASH
	 */
	public static final String ADRProcess_TranslatedBillingAcctIdForXcash = "CRISAccountLookUpProcess_TranslatedBillingAcctIdForXcash";
	
	/*
	 * To hold the Payment XCASH_BillingAcctId value of combo account in CRIS
	 */
	public static final String ADRProcess_XCASH_BillingAcctId = "CRISAccountLookUpProcess_XCASH_BillingAcctId";
	
	/*
	 * To hold the OBAN from the request
	 */
	public static final String ADRProcess_OBAN = "CRISAccountLookUpProcess_OBAN";
	
	/*
	 * To hold the InvariantId from the request
	 */
	public static final String ADRProcess_InvariantId = "CRISAccountLookUpProcess_InvariantId";
	
	/*
	 * To hold the ComboIndicator to differentiate BTN from OBAN/HSI
	 */
	public static final String ADRProcess_ComboAcctIndicator = "CRISAccountLookUpProcess_ComboAcctIndicator";
	
	/*
	 * To hold the billing application ID
	 */
	public static final String ADRProcess_BillingApplicationId = "CRISAccountLookUpProcess_BillingApplicationId";
	
	/*
	 * To hold the customer account data to return back to the calling service
	 */
	public static final String ADRProcess_CustomerAccountData = "CRISAccountLookUpProcess_CustomerAccountData";
	
	/*
	 * To hold ORMB sub service data
	 */
	public static final String ADRProcess_AcctDataRetrievalSubSvcData = "CRISAccountLookUpProcess_AcctDataRetrievalSubSvcData";
	
	/*
	 * To hold the message source system
	 */
	public static final String ADRProcess_MsgSrcSystem = "CRISAccountLookUpProcess_MsgSrcSystem";
	
	/*
	 * To determine account look up call
	 */
	public static final String ADProcess_IsAccountLookUpCall = "CRISAccountLookUpProcess_IsAccountLookUpCall";
	
	/*
	 * To hold Account lookup ID
	 */
	public static final String ADRProcess_AccountLookUpId = "CRISAccountLookUpProcess_AccountLookUpId";
	
	/*
	 * To hold customer account data ID
	 */
	public static final String ADRProcess_CustomerAcctDataId = "CRISAccountLookUpProcess_CustomerAcctDataId";
	
	/*
	 * To hold the input channel code
	 */
	public static final String ADRProcess_InputChannelCode = "CRISAccountLookUpProcess_InputChannelCode";
	
    /*
	 * To hold the XCASH Multi Inquiry request data object
	 */
	public static final String ADRProcesss_XcashMultInqRequestData = "CRISAccountLookUpProcess_XcashMultInqRequestData";
	
	/*
	 * To hold the XCASH Multi Inquiry response data object
	 */
	public static final String ADRProcesss_XcashMultInqResponseData = "CRISAccountLookUpProcess_XcashMultInqResponseData";
	
	/*
	 * To hold the XCASH Cash inquiry request data object. initiated XACSH to request Account Inquiry
	 */
	public static final String ADRProcess_XcashCashInqRequestData = "CRISAccountLookUpProcess_XcashCashInqRequestData";
	
	/*
	 * To hold the XCASH Cash inquiry response data object. returned from XCASH and used by ORMB
	 */
	public static final String ADRProcess_XcashCashInqResponseData = "CRISAccountLookUpProcess_XcashCashInqResponseData";
	
	/*
	 * This request data object will be create to call ARMS to get pending/in collection treatment data
	 */
	public static final String ADRProcess_XcashTreatmentDataInqRequestData = "CRISAccountLookUpProcess_XcashTreatmentDataInqRequestData";
	
	/*
	 * Holds the response data for XCASH Treatment data 
	 */
	public static final String ADRProcess_XcashTreatmentDataInqResponseData = "CRISAccountLookUpProcess_XcashTreatmentDataInqResponseData";
	
	/*
	 * To hold the XCASH Entity Balance Inquiry request data object
	 */
	public static final String ADRProcess_XcashEntityBalInqRequestData = "CRISAccountLookUpProcess_XcashEntityBalInqRequestData";
	
	/*
	 * To hold the XCASH Entity Balance Inquiry response data object
	 */
	public static final String ADRProcess_XcashEntityBalInqResponseData = "CRISAccountLookUpProcess_XcashEntityBalInqResponseData";
	
	/*
	 * To hold the Acct Mgmnt request data object
	 */
	public static final String ADRProcess_AcctMgmntRequestData = "CRISAccountLookUpProcess_AcctMgmntRequestData";
	
	/*
	 * To hold the Acct Mgmnt response data object
	 */
	public static final String ADRProcess_AcctMgmntResponseData = "CRISAccountLookUpProcess_AcctMgmntResponseData";
	
	/*
	 * To hold the ENS Entity Balance Inquiry request data object
	 */
	public static final String ADRProcess_ENSEntityBalInqRequestData = "CRISAccountLookUpProcess_ENSEntityBalInqRequestData";
	
	/*
	 * To hold the ENS Entity Balance Inquiry response data object
	 */
	public static final String ADRProcess_ENSEntityBalInqResponseData = "CRISAccountLookUpProcess_ENSEntityBalInqResponseData";
	
	/*
	 * To hold the ENS response data object which will hold status and save account status and more
	 */
	public static final String ADRProcess_ENSResponse = "CRISAccountLookUpProcess_ENSResponse";
	
	/*
	 * To hold the service order number
	 */
	public static final String ADRProcess_ServiceOrderNumber = "CRISAccountLookUpProcess_ServiceOrderNo";
	
	/*
	 * To hold the OBAN from the request
	 */
	public static final String EPWFAccountLookupProcess_OBAN = "EPWFAccountLookupProcess_OBAN";
	
	/*
	 * To hold the ComboIndicator to differentiate BTN from OBAN/HSI
	 */
	public static final String EPWFAccountLookupProcess_ComboAcctIndicator = "EPWFAccountLookupProcess_ComboAcctIndicator";
	
	/*
	 * To hold the billing application ID
	 */
	public static final String EPWFAccountLookupProcess_BillingApplicationId = "EPWFAccountLookupProcess_ComboAcctIndicator";
	
	/*
	 * To hold the message source system
	 */
	public static final String EPWFAccountLookupProcess_MsgSrcSystem = "EPWFAccountLookupProcess_ComboAcctIndicator";
	
	/*
	 * To hold Account lookup ID
	 */
	public static final String EPWFAccountLookupProcess_AccountLookUpId = "EPWFAccountLookupProcess_AccountLookUpId";
	
	/*
	 * To hold AccountData in the request data
	 */
	public static final String EPWFAccountLookupProcess_CustomerAccountData = "EPWFAccountLookupProcess_CustomerAccountData";
	
	/*
	 * To hold AccountDataRetrievalSub SVCData in the request data
	 */
	public static final String EPWFAccountLookupProcess_AcctDataRetrievalSubSvcData = "EPWFAccountLookupProcess_AcctDataRetrievalSubSvcData";
	
	/*
	 * To hold customer BTN_CC String
	 */
	public static final String PostingAllocationProcess_BTN_CC = "PostingAllocationProcess_BTN_CC";
	
	/*
	 * to hold the Payment Amount Decimal
	 */
	public static final String PostingAllocationProcess_PaymentAmount = "PostingAllocationProcess_PaymentAmount";
	
	/*
	 * to hold the PaymentId
	 */
	public static final String PostingAllocationProcess_PaymentId = "PostingAllocationProcess_PaymentId";
	
	/*
	 * To hold the MsgSrcSystem from request object
	 */
	public static final String PostingAllocationProcess_MsgSrcSystem = "PostingAllocationProcess_MsgSrcSystem";
	
	/*
	 * To hold the BillingApplicationId from request object for ENS call
	 */
	public static final String PostingAllocationProcess_BillingApplicationId = "PostingAllocationProcess_BillingApplicationId";
	
	/*
	 * To hold ComboAcctIndicator from request object for ENS call
	 */
	public static final String PostingAllocationProcess_ComboAcctIndicator = "PostingAllocationProcess_ComboAcctIndicator";
	
	/*
	 * To hold AccountLookupId from account lookup call for ENS call
	 */
	public static final String PostingAllocationProcess_AccountLookUpId = "PostingAllocationProcess_AccountLookUpId";
	
	/*
	 * To hold OBAN from request object for ENS call
	 */
	public static final String PostingAllocationProcess_OBAN = "PostingAllocationProcess_OBAN";
	
	/*
	 * to hold ServiceOrderNo for ENS call
	 */
	public static final String PostingAllocationProcess_ServiceOrderNo = "PostingAllocationProcess_ServiceOrderNo";
	
	/*
	 * to hold CustomerRequestedAllocationIndicator for ENS call
	 */
	public static final String PostingAllocationProcess_CustReqAllcnsInd = "PostingAllocationProcess_CustReqAllcnsInd";
	
	/*
	 * to hold PaymentScheduleCode for ENS call
	 */
	public static final String PostingAllocationProcess_PaymentScheduleCd = "PostingAllocationProcess_PaymentScheduleCd";
	
	/*
	 * to hold CustomerAccountdata response object for ENS call
	 */
	public static final String PostingAllocationProcess_CustomerAccountData = "PostingAllocationProcess_CustomerAccountData";
	
	/*
	 * to hold RulesExecutionLog list for the invariantId created during Account lookup for ENS call
	 */
	public static final String PostingAllocationProcess_RulesExecutionLog = "PostingAllocationProcess_RulesExecutionLog";
	
	/*
	 * holds the service request into Posting and 
	 * determines if payment is XPH or DOM payment.
	 */
	public static final String PostingAllocationProcess_CustomerType = "PostingAllocationProcess_CustomerType";
	
	/*
	 * holds the input channel code 
	 */
	public static final String PostingAllocationProcess_InputChannelCode = "PostingAllocationProcess_InputChannelCode";
	
	/*
	 * holds the CustomerAccountDataId
	 */
	public static final String PostingAllocationProcess_CustomerAcctDataId = "PostingAllocationProcess_CustomerAcctDataId";
	
	/** 
	 * This activity is to hold retry required indicator for ENS Payment Posting
	 */
	public static final String PostingAllocationProcess_RetryRequired = "PostingAllocationProcess_RetryRequired";
	
	/*
	 * Process ID used for Posting and Allocation Process 
	 */
	public static final String PostingAllocationProcess_ProcessId = "PostingAllocationProcess_ProcessId";
	
	/*
	 * Holds the ProcessName
	 */
	public static final String ProcessName = "ProcessName";
	
	/**
	 * This activity is to hold  ENSPosting required indicator for ENS Payment Posting
	 */
	public static final String ENSPostingSubProcess_IsENSPostingRetryRequired = "ENSPostingSubProcess_IsENSPostingRetryRequired";
	
	/*
	 * This activity is to hold ENS Payment Posting Retry Count
	 */
	public static final String ENSPostingSubProcess_RetryCount = "ENSPostingSubProcess_RetryCount";
	
	/*
	 * The below process variables should be used only by Retry Posting and allocation process to retrive data from invar store
	 */
	public static final String RetryPostingAllocationSubProcess_PaymentId = "RetryPostingAllocationSubProcess_PaymentId";
	/**
	 * Process id for the retry posting subprocess. It is separate from
	 * PostingAllocationProcess_ProcessId, so the retry flow reads its own copy rather than the
	 * original process's value.
	 */
	public static final String RetryPostingAllocationSubProcess_ProcessId = "RetryPostingAllocationSubProcess_ProcessId";
	
	/**
	 * The variables below this are used for payment and adjustment history web services
	 */
	public static final String EPWFPaymentAndAdjHistoryProcess_RequestData = "EPWFPaymentAndAdjHistoryProcess_RequestData";
	/**
	 * Response object of the payment and adjustment history process. The per-system ENS responses
	 * below are kept apart from it.
	 */
	public static final String EPWFPaymentAndAdjHistoryProcess_ResponseData = "EPWFPaymentAndAdjHistoryProcess_ResponseData";
	/**
	 * ENS payment history and ENS adjustment history responses get separate keys, so both can be
	 * held in one process instance at the same time.
	 */
	public static final String ENSPaymentHistoryResponseData = "ENSPaymentHistoryResponseData";
	public static final String ENSAdjustmentHistoryResponseData = "ENSAdjustmentHistoryResponseData";
	/**
	 * The BAN used for the payment history call is kept apart from the adjustment history BAN on
	 * the next line. Each call can therefore be made with its own account number.
	 */
	public static final String ENSPaymentHistoryBAN = "ENSPaymentHistoryBAN";
	public static final String ENSAdjustmentHistoryBAN = "ENSAdjustmentHistoryBAN";
	
	/*
	 * To store control table id for Treatment Notation update
	 */
	public static final String TreatmentSubProcess_NotationUpdateControlTable = "TreatmentSubProcess_NotationUpdateControlTable";

	/*
	 * To hold boolean indicator for perm notations posting requirement.
	 */
	public static final String TreatmentSubProcess_isPermNotesPostingReq = "TreatmentSubProcess_isPermNotesPostingReq";
	
	/*
	 * to hold BossCarsPermNotation REST Response
	 */
	public static final String TreatmentSubProcess_BossCarsNotataionInqResponse = "TreatmentSubProcess_BossCarsNotataionInqResponse";
	
	/*
	 * to hold the Combo BTN CC
	 */
	public static final String TreatmentSubProcess_BTN_CC = "TreatmentSubProcess_BTN_CC";
	
	/*
	 * To hold the Billing Application Id
	 */
	public static final String TreatmentSubProcess_BillingApplicationId = "TreatmentSubProcess_BillingApplicationId";
	
	/**
	 * To hold the input channeld for BossCarsNotataionInq REST Service 
	 */
	public static final String TreatmentSubProcess_InputChannelCode = "TreatmentSubProcess_InputChannelCode";
	
	/**
	 * To hold the message source system
	 */
	public static final String TreatmentSubProcess_MsgSrcSystem = "TreatmentSubProcess_MsgSrcSystem";
	
	/**
	 * To hold the service order number
	 */
	public static final String TreatmentSubProcess_ServiceOrderNo = "TreatmentSubProcess_ServiceOrderNo";
	
	/**
	 * To hold the AccountLookUpId
	 */
	public static final String TreatmentSubProcess_AccountLookUpId = "TreatmentSubProcess_AccountLookUpId";
	
	/**
	 * To hold the primary class of service
	 */
	public static final String PrimaryClassOfService = "PrimaryClassOfService";
	
	/** Process Constants for Boss Cars notations update **/
	
	/**
	 * To hold the account status which is furhter processed for permanent notations
	 */
	public static final String BossCarsNotationUpdate_AccountStatus = "BossCarsNotationUpdate_AccountStatus";
	
	/**
	 * To hold the CajunAccountInd to determine whether permanent 9x9 notations are posted or not
	 */
	public static final String BossCarsNotationUpdate_CajunAccountInd = "BossCarsNotationUpdate_CajunAccountInd";
	
	/**
	 * To hold the Payment Amount and further passed for permanent notations
	 */
	public static final String BossCarsNotationUpdate_PaymentAmount = "BossCarsNotationUpdate_PaymentAmount";
	
	/**
	 * To hold the variable which hold list of all permanent notations with 9x9 codes
	 */
	public static final String BossCarsNotationUpdate_AllNotations = "BossCarsNotationUpdate_AllNotations";
	
	/**
	 * To hold the ReadNotation variable which holds the initial blank object to login
	 */
	public static final String BossCarsNotationUpdate_ReadNotation = "BossCarsNotationUpdate_ReadNotation";
	   
	/**
	 * To hold the BossCarsNotationUpdate_BTN
	 */
	public static final String BossCarsNotationUpdate_BTN = "BossCarsNotationUpdate_BTN";
	
	/**
	 * To hold the wheather the notation is last Perm note to end cics session.
	 */
	public static final String BossCarsNotationUpdate_IsLastPermNote = "BossCarsNotationUpdate_IsLastPermNote";
	
	/**
	 * To hold the Is Refund Request From Ens OR PushAPI.
	 */
	public static final String RefundPaymentService_IsRequestFromEnsRefundHandler = "RefundPaymentService_IsRequestFromEnsRefundHandler";
	
	/**
	 * Constant for Combo BTN and trailing digit with format BTN_CC
	 */
	public static final String  BTN_CC = "BTN_CC";
	
	/**
	 * Constant for Billing Application Id
	 */
	public static final String  BillingApplicationId  = "BillingApplicationId";
	
	/**
	 * Constant for Input Channel Code
	 */
	public static final String  InputChannelCode = "InputChannelCode";
	
	/**
	 * Constant to hold Message Source System
	 */
	public static final String  MsgSrcSystem = "MsgSrcSystem";
	
	/**
	 * Constant for Service Order Number
	 */
	public static final String  ServiceOrderNo = "ServiceOrderNo";
	
	/**
	 * Constant for Account Look Up ID
	 */
	public static final String  AccountLookUpId = "AccountLookUpId";
	
	/*
	 * Constant for Treshold Payment amount check.
	 */
	public static final String InitiatePaymentSessionService_TresholdPmtAmount = "InitiatePaymentSessionService_TresholdPmtAmount";
	
	/**
	 * Process variable to hold Payment amount 
	 */
	public static final String InitiatePaymentSessionService_PmtAmount = "InitiatePaymentSessionService_PmtAmount";
	
	/**
	 * The process variable to hold Combo BTN and trailing digit
	 */
	public static final String InitiatePaymentSessionService_BTN_CC = "InitiatePaymentSessionService_BTN_CC";
	
	/*
	 * Process variable to hold Billing Application ID.
	 */
	public static final String InitiatePaymentSessionService_BillingApplicationId = "InitiatePaymentSessionService_BillingApplicationId";
	
	/**
	 * Process variable to hold Customer account data received from Account Look Up.
	 */
	public static final String InitiatePaymentSessionService_CustomerAccountData = "InitiatePaymentSessionService_CustomerAccountData";
	
	/**
	 * The process variable to Message Source System. 
	 */
	public static final String InitiatePaymentSessionService_MsgSrcSystem = "InitiatePaymentSessionService_MsgSrcSystem";
	
	/*
	 * The process variable to hold account look up id.
	 */
	public static final String InitiatePaymentSessionService_AccountLookUpId = "InitiatePaymentSessionService_AccountLookUpId";
	
	/**
	 * The Process variable to hold Input channel information.
	 */
	public static final String InitiatePaymentSessionService_InputChannelCode = "InitiatePaymentSessionService_InputChannelCode";
	
	/**
	 * Initiate Payment variable to hold Service Order Number.
	 */
	public static final String InitiatePaymentSessionService_ServiceOrderNumber = "InitiatePaymentSessionService_ServiceOrderNumber";
	
	/**
	 * Initiate Payment Variable to store combo acct indicator
	 */
	public static final String InitiatePaymentSessionService_ComboAcctIndicator = "InitiatePaymentSessionService_ComboAcctIndicator";
	
	/**
	 * Initiate Payment variable to store customer acct Id.
	 */
	public static final String InitiatePaymentSessionService_CustomerAcctDataId = "InitiatePaymentSessionService_CustomerAcctDataId";
	
	/**
	 * Initiate Payment variable to store inviariant id for the logged in session.
	 */
	public static final String InitiatePaymentSessionService_InvariantId = "InitiatePaymentSessionService_InvariantId";
	
	/**
	 * Process variable to hold the OBAN value for ENS services
	 */
	public static final String InitiatePaymentSessionService_OBAN = "InitiatePaymentSessionService_OBAN";
	
	/**
	 * Process variable to hold the XCASH Billing Account ID for ENS sessions.
	 */
	public static final String InitiatePaymentSessionService_XCASH_BillingAcctId = "InitiatePaymentSessionService_XCASH_BillingAcctId";
	
	/**
	 * Process variable to hold the minimum payment amount cause in some cases
	 * like new connections and nocred no minimum payment is allowed
	 */
	public static final String InitiatePaymentSessionService_MinPmtAmount = "InitiatePaymentSessionService_MinPmtAmount";
	
	/**
	 * Process variable to hold which call Enroll, unnroll or Balance request type for CLOU response
	 */
	public static final String CLOUNotificationSubProcess_NoteType = "CLOUNotificationSubProcess_NoteType";
	
	/**
	 * Process variable to update the Autopay Enrollment status in Notifications
	 */
	public static final String CLOUNotification_AutoPayEnrollmentStatus = "CLOUNotification_AutoPayEnrollmentStatus";
	
	/**
	 * Process variable to hold ARMSProductUpdate request details
	 */
	public static final String AutoPaySubProcess_BillingApplicationCd = "AutoPaySubProcess_BillingApplicationCd";
	
	/**
	 * Process variable to hold ARMSProductUpdate  
	 */
	public static final String AutoPaySubProcess_EnrollmentReqId = "AutoPaySubProcess_EnrollmentReqId";
	
	/**
	 * Process variable to hold right outcome from autopay details web service
	 */
	public static final String AutoPaySubProcess_AutoPayUserAction = "AutoPaySubProcess_AutoPayUserAction";
	
	/**
	 * Process variable to hold ARMSProductUpdate billing app acct id
	 */
	public static final String AutoPaySubProcess_BillingApplicationAccntId = "AutoPaySubProcess_BillingApplicationAccntId";
	
	/**
	 * Process variable to hold walletRef in autopay details has value for cris
	 */
	public static final String AutoPaySubProcess_WalletRef = "AutoPaySubProcess_WalletRef";
	
	/**
	 * Process variable to hold autopay details actual user action response for cris
	 */
	public static final String AutoPaySubProcess_UpdatedAutoPayUserAction = "AutoPaySubProcess_UpdatedAutoPayUserAction";
	
	/**
	 * Process variable to hold LATIS autopay enrollment response
	 */
	public static final String LATISAutoPaySubProcess_OESResponse = "LATISAutoPaySubProcess_OESResponse";
	
	/**
	 * Process variable to hold ENS autopay enroll/unenroll/update response details
	 */
	public static final String ENSAutoPaySubProcess_SpeedPayRecurringScheduleId = "ENSAutoPaySubProcess_SpeedPayRecurringScheduleId";
	/**
	 * Each part of the ENS autopay response (schedule id, enrollment type, status, error code and
	 * description, payment id, schedule count flag) is stored under its own key rather than as one
	 * object.
	 */
	public static final String ENSAutoPaySubProcess_SpeedPayEnrollmentType = "ENSAutoPaySubProcess_SpeedPayEnrollmentType";
	public static final String ENSAutoPaySubProcess_SpeedAutoPayStatus = "ENSAutoPaySubProcess_SpeedAutoPayStatus";
	/**
	 * The error code and its description have separate keys. One of them can be set without the
	 * other, so readers should check each one.
	 */
	public static final String ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode = "ENSAutoPaySubProcess_SpeedAutoPayErrorStatusCode";
	public static final String ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc = "ENSAutoPaySubProcess_SpeedAutoPayErrorStatusDesc";
	public static final String ENSAutoPaySubProcess_SpeedAutoPayResponsePaymentId = "ENSAutoPaySubProcess_SpeedAutoPayResponsePaymentId";
	/**
	 * Flag key for the ENS autopay response, read separately from the status keys above.
	 */
	public static final String ENSAutoPaySubProcess_IsMoreThanOneActiveSchedules = "ENSAutoPaySubProcess_IsMoreThanOneActiveSchedules";
	
	/**
	 * Process variable to hold the next payment date for the PPP account lookup
	 */
	public static final String PPPAccountLookUpProcess_NextPaymentDate = "PPPAccountLookUpProcess_NextPaymentDate";
	
	/**
	 * Process variable to store account ID 
	 */
	public static final String BILLING_ACCT_ID = "Billing_Acct_ID";
	
	/**
	 * Process variable to hold the data for Type Of Record in ACH exceptional file
	 */
	public static final String NACHACOMPLIANCEPROCESSProcess_RECORDTYPE = "NachaComplianceProcess_RecordType";

	/**
	 * Process variable to hold the data for ER record object in ACH exceptional file
	 */
	public static final String NACHACOMPLIANCEPROCESSProcess_ER_RECORDOBJ = "NachaComplianceProcess_ERRecordObj";

	/**
	 * To hold Payment ID  in Docs process
	 */
	public static final String DOCSPROCESS_PAYMENTID = "DocsProcess_PmtID";
	
	/**
	 * To hold error message in Docs process
	 */
	public static final String DOCSPROCESS_ERRORMESSAGE = "DocsProcess_ErrorMessage";
	
	/**
	 * To hold Description in Docs process
	 */
	public static final String DOCSPROCESS_SVT_PMT_RESP_Desc = "DocsProcess_Svt_Pmt_Resp_Desc";
	
	/**
	 * To hold Is_Calledby_NACHA in  Docs process
	 */
	public static final String DOCSPROCESS_IS_CALLEDBY_NACHA = "DocsProcess_Is_Calledby_NACHA";
	
	/**
	 * To hold Source_Appln_Cd in Docs process
	 */
	public static final String DOCSPROCESS_SOURCE_APPLN_CD = "DocsProcess_Source_Appln_Cd";
	
	/**
	 * To hold the record object in Orphan Session Subprocess
	 */
	public static final String OrphanSessionSubProcess_RecordObj = "OrphanSessionSubProcess_RecordObj";

	/**
	 * Process variable to hold the notation required indicator
	 */
	public static final String NOTATIONREQ_IND = "NotationReqdInd";
	
	/**
	 * Process variable to get ENS payment posting response on payment retry
	 */
	public static final String ENSPostPaymentRetry_ResponseObj = "ENSPostPaymentRetry_ResponseObj";
	
	/**
	 * Record object for the authorize payment subprocess. It is separate from
	 * OrphanSessionSubProcess_RecordObj and SubscriptionPaymentFailure_RecordObj, so one
	 * subprocess's record does not replace another's.
	 */
	public static final String AuthorizePaymentSubProcess_RecordObj = "AuthorizePaymentSubProcess_RecordObj";
	
	/**
	 * Constant to receive Called_By attribute via planinput
	 */
	public static final String DOCS_SUBPROCESS_CALLED_BY = "Called_By";
	
	/**
	 * Constant to receive StageVendorTransId via planinput
	 */
	public static final String DOCS_SUBPROCESS_SVT_ID = "StageVendorTransId";
	
	/**
	 * Process variable to hold Payment Failure Acct in Subscription Payment Failure Response  
	 */
	public static final String SUBSCRIPTION_PAYMENT_FAILURE_Acct_Id = "SubscriptionPaymentFailure_Acct_Id";

	/**
	 * To hold payment failure record
	 */
	public static final String SUBSCRIPTION_PAYMENT_FAILURE_RecordObj= "SubscriptionPaymentFailure_RecordObj";
	
}
