/*
 * Two nested enums hold fixed sets of process names: one for batch jobs and one for designer
 * processes and subprocesses. There are no fields or methods, so the constants' names and their
 * declaration order are all they carry. Inserting a constant ahead of others shifts the ordinal of
 * every constant after it, which matters to any code that stores or compares ordinals rather than
 * names.
 */
package com.minozo.epwf.common;

public class EPWFProcessDef
{
	/**
	 * Batch process names, including file processors, settlement, posting, purge and recurring
	 * payment jobs, listed in the order that sets their ordinals.
	 */
	public  enum BatchProcesses{ IBMBatchCaptureRequestProc, IBMBatchCaptureResponseProc, SettlementProc, EtalkVoiceRecProc,
		IVRVoiceRecProc, PostingRequestFileProc, PostingResponseFileProc, ACHDocProc, MultiPmtEmailConfirmationProc,
		MDWDataPurgeProc, EPWFDataPurgeProc, RjsTdrFileProc, StageActivityBatch, RecurringPmtProc, AutoPayDeEnrolmentFileProc,
		SettlementDeclineFileProc, SettlementRecordsProcessing, PostingRecordsProcessing, OrphanSessionsCleanupProc,
		SPCaptureProcessor,SPPayAndRefundSettlementProc, SPPayAndRefundSettlementRecordsProcessing,
		SPChbkAndReversalSettlementProc,SPChbkAndReversalSettlementRecordsProcessing,SPAuthAndImportFailure,
		HCDEBatchCaptureRequestProc, HCDEBatchCaptureResponseProc, VendorTransBatchProc,
		GenericCBRESettlementProc, RPSNSFSettlementFileProc,  JPMCBatchCaptureRequestProc, BatchCaptureRequestProc,
		CRISACHRecurringPmtProc, JPMCBatchCaptureResponseProc, JPMCNSFFileProc,
		RecurringPaymentReCalculationProcessing, RecurringPaymentReCalculationBatchQuartzJobProc,
		RPSPaymentsFileProc,VerfBatchFileProc, BANCTECNSFSettlementFileProc, BANCTECPaymentsFileProc,
		OPAPendingPaymentsMemoAceFileListenerProc,OPAPendingPaymentsMemoFdcFileListenerProc,
		OPAPendingPaymentsMemoFiservFileListenerProc , OPAPendingPaymentsMemoInfotoFileListenerProc,
		SapRefundsProcessor,PostingNotification,EBillingInvoiceProc, BatchPaymentProc, ENSPostPayment, AxciomAutoPayBatchProcess,
		QRulesServiceOrderRetrivalProc, PPPSuccessFiileProc,PPPAuthAndImportFailure, LargePaymentsPostedProcess, SPRecPaymentErrorFileProc,EDIFileProc};

	/**
	 * Designer process names, mostly subprocesses and services in the payment session,
	 * authorization, posting and notification flow.
	 */
	public enum DesignerProcesses{InitiatePaymentSessionServiceProc,NotesSubProcess, NotificationSubProcess,
			PaymentSettlementSubProcess, PaymentHistorySubService, PaymentProcessingSubProcess, PostingSubProcess,
			RefundPaymentService, TaxSubProcess, UpdatePaymentSubService, AccountLookupProcess, OrphanSessionCleanupSubProcess,
			VoiceRecordingFileMainProcess, VoiceRecordingFileTransferProcess, WalletManagementServiceProcess,AuthorizePaymentSubProcess,
			InitiateMultiPaymentSessionService, MultiAuthorizationProcess,MultiPaymentSessionCompletionService,
			MultiPmtNotificationSubProcess,PaymentCleanupSubProcess,ReleasePaymentSubProcess,StageAuthorizedPaymentsSubProcess,
			FTSOrderConstructionProcess};
}
