/*
 * Loads the payment whose id is the workflow's master request id, classifies it by transaction
 * type, payment type, status, schedule and method, and writes the process variables a notes
 * subprocess reads: transaction, schedule, method and payment type, destination application, note
 * type, notation type and notation text. execute picks one buildNotationFor method, which returns
 * a map keyed "bOSSCARNotation" and, for combo accounts with an ENS posting allocation, also
 * "eNsNotation". setProcessVariables then copies those entries into the text variables. The
 * builders write the isENSRecordFoundInPostAlloc field through isENSFound before reading it. Every
 * failure inside execute's try block is logged and rethrown as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.StageVendorTransactionDAO;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow activity that sets up the process variables used by the notes
 * subprocess.
 * 
 */
public class SetupNotesProcVariables extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	/**
	 * Class-wide commons-logging logger; execute logs the chosen note path at info level and every
	 * failure at fatal level with its stack trace.
	 */
	private static Log logger = LogFactory
			.getLog(SetupNotesProcVariables.class);
	/**
	 * Assigned from ServiceLocator.getInstance() at the start of each execute run and used there
	 * to look up the PaymentDao EJB; it is protected, so subclasses can read it, and it stays null
	 * until execute has run.
	 */
	protected ServiceLocator serviceLocator;

	/**
	 * Variable which act as a flag to combine Notation.
	 */
	private boolean isENSRecordFoundInPostAlloc = false;

	/**
	 * This method contain logic to construct data related to notes subprocess.
	 */
	public void execute() throws ControlledActivityException {
		// Entry marker; the matching exit is not logged, so a missing follow-up line in the log
		// means a branch ended without a note or an exception was thrown.
		logger.info("SetupNotesProcVariables::execute()(+)");
		// The master request id is the payment id as text; Long.valueOf runs before the try block,
		// so a non-numeric id throws NumberFormatException straight to the caller instead of being
		// wrapped in ControlledActivityException.
		String masterReqId = getMasterRequestId();
		Long paymentId = Long.valueOf(masterReqId);

		logger.info("PaymentId or MasterRequestId=" + paymentId);

		// notation receives the map returned by whichever builder is chosen below, and
		// notationType mirrors the value each branch writes to NotesSubProcess_NotationType; both
		// stay null on paths that pick no builder.
		HashMap<String, String> notation = null;
		String notationType = null;
		PaymentDao paymentDao = null;
		Payment payment = null;
		StageVendorTransactionDAO stageVendorTransactionDAO = null;

		try {
			// A ServiceLocatorException from this lookup is caught at the bottom of the method,
			// logged, and rethrown as ControlledActivityException carrying only its message.
			serviceLocator = ServiceLocator.getInstance();
			paymentDao = (PaymentDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");

			// Get EPWF payment object
			payment = paymentDao.findEntityById(paymentId);
			SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(
					"MMddyyyy");
			// A status passed in through NotesSubProcess_PaymentStatus takes precedence over the
			// stored one; only a null or empty parameter falls back to
			// payment.getPaymentStatusCd(), and the result drives every status branch below.
			String paymentStatus = (String) super
					.getParameterValue("NotesSubProcess_PaymentStatus");

			if (MiscUtils.isStringNullOrEmpty(paymentStatus)) {
				paymentStatus = payment.getPaymentStatusCd();
			}

			// transType, paymentType and billingApplicationCd are later dereferenced with
			// equalsIgnoreCase without null checks, so a null code raises NullPointerException,
			// which the generic catch turns into ControlledActivityException with a possibly null
			// message.
			String transType = payment.getTransactionTypCd();
			String paymentScheduleType = payment.getPaymentScheduleCd();
			// The method code is passed through MiscUtils.getNotNullString, and the branches below
			// call equalsIgnoreCase on it and compare it with "" directly.
			String paymentMethodType = MiscUtils.getNotNullString(payment
					.getPaymentMethodCd());
			String paymentType = payment.getPaymentTypeCd();
			String billingApplicationCd = payment.getBillingApplicationCd();
			// Each date goes through DateUtil.dateFormatterWithNoSlash and is parsed back with the
			// MMddyyyy formatter; a ParseException here ends in the generic catch like any other
			// exception in the try block.
			String paymentProcessedDate = DateUtil
					.dateFormatterWithNoSlash(payment.getPaymentProcDt());
			Date PaymentProcessedDate = simpleDateFormatter
					.parse(paymentProcessedDate);
			String currentdate = DateUtil
					.dateFormatterWithNoSlash(DateUtil.getCurrentTimeStamp());
			Date currentDate = simpleDateFormatter.parse(currentdate);

			// These variables are written before any branching, so they are already set even when
			// a later branch throws or writes no note.
			super
					.setParameterValue(
							"NotesSubProcess_TransactionType",
							transType);

			super
					.setParameterValue(
							"NotesSubProcess_PaymentScheduleType",
							paymentScheduleType);
			// Only the process variable gets "UNKN"; the local paymentMethodType keeps the value
			// read from the payment, so the method tests below still see the original, possibly
			// empty, code.
			if (MiscUtils.isStringNullOrEmpty(paymentMethodType)) {
				super
						.setParameterValue(
								"NotesSubProcess_PaymentMethodType",
								"UNKN");
			} else {
				super
						.setParameterValue(
								"NotesSubProcess_PaymentMethodType",
								paymentMethodType);
			}
			super
					.setParameterValue(
							"NotesSubProcess_PaymentType",
							paymentType);

			// Destination mapping, case-insensitive against the enum names: IABS goes to IABS,
			// LATIS goes to OES, ENS goes to ENS, and any other billing application, including an
			// empty one, goes to BOSSCARS.
			if (billingApplicationCd
					.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.IABS
							.toString())) {
				super
						.setParameterValue(
								"NotesSubProcess_NoteDestApplication",
								EPWFReferenceDataConstants.APPLICATION_CD.IABS
										.toString());
			} else if (billingApplicationCd
					.equalsIgnoreCase(EPWFReferenceDataConstants.APPLICATION_CD.LATIS
							.toString())) {
				// OES is the destination if LATIS is the billing application.
				super
						.setParameterValue(
								"NotesSubProcess_NoteDestApplication",
								EPWFReferenceDataConstants.APPLICATION_CD.OES
										.toString());
			} else if (billingApplicationCd
					.equalsIgnoreCase(EPWFReferenceDataConstants.Billing_App_Cd.ENS
							.toString())) {
				super
						.setParameterValue(
								"NotesSubProcess_NoteDestApplication",
								EPWFReferenceDataConstants.Billing_App_Cd.ENS
										.toString());
			} else {
				super
						.setParameterValue(
								"NotesSubProcess_NoteDestApplication",
								"BOSSCARS");
			}

			// Only three transaction types produce notes: Payment, Refund, and Chargeback or
			// ChargebackReversal; any other type leaves the note type, notation type and notation
			// text variables unset and ends without an exception.
			if (transType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment
									.toString())) {

				// Within Payment transactions, only payment types D, P and FB are handled; any
				// other payment type skips every status branch, so no note variables are written
				// and no exception is thrown.
				if (paymentType
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.D
								.toString())
						|| paymentType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.P
										.toString())
						|| paymentType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_TYPE.FB
										.toString())) {

					// Status dispatch for payments: Canceled or Void_Error builds a void or cancel
					// note; Approved or Assumed_Approval builds a submit note; Capture_Completed a
					// processed note; Capture_Ready an update note; Capture_Error,
					// Settlement_Error, the session statuses and Denied build failure notes;
					// anything else throws.
					if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Void_Error
											.toString())) {

						// A cancelled one-time payment gets the VOID text; scheduled and recurring
						// cancellations use their own builders, and any other schedule code leaves
						// NoteType and the notation unset.
						if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime
										.toString())) {
							logger.info("A VOID note for one time payment to be posted.");

							// The note type and notation type are set before the builder runs, so
							// if building the text fails the subprocess variables are already
							// partly written.
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Canceled");
							notationType = "MISC";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForVoid(payment);
							setProcessVariables(notation, payment);
						} else if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
										.toString())) {
							// Same Canceled/MISC pair as the one-time case; only the builder
							// differs, which names the schedule and the last updater.
							logger.info("A VOID note for scheduled payment to be posted.");
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Canceled");
							notationType = "MISC";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForCanceledScheduledPayment(payment);
							setProcessVariables(notation, payment);

						} else if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
										.toString())) {
							// Recurring cancellations add a cancel reason code for one vendor and
							// ACH combination; see buildNotationForCanceledRecurringPayment.
							logger.info("A VOID note for Recurring payment to be posted.");
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Canceled");
							notationType = "MISC";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForCanceledRecurringPayment(payment);
							setProcessVariables(notation, payment);

						}

					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
											.toString())) {
						// For an approved one-time payment, NoteType becomes Approved before the
						// method is checked, so an unlisted method such as an empty code leaves
						// NoteType set but no notation type or text.
						if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.OneTime
										.toString())) {
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Approved");
							// ACH maps to the EFT text, which names the customer or business and
							// the creating user.
							if (paymentMethodType
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
											.toString())) {
								// EFT notation
								logger.info("A ETF note to be posted for onetime payments.");
								notationType = "PAY";
								super
										.setParameterValue(
												"NotesSubProcess_NotationType",
												notationType);
								notation = buildNotationForEFT(payment);
								setProcessVariables(notation, payment);
							} else if (paymentMethodType
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
											.toString())
									|| paymentMethodType
											.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CASH
													.toString())
									|| paymentMethodType
											.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK
													.toString())
									|| paymentMethodType
											.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM
													.toString())) {
								// CARD notation
								logger.info("A CARD note to be posted for onetime payments.");
								// CARD, CASH, CHK and ATM all share the card text, which carries
								// today's date, the input channel and the master request id as the
								// authorization number.
								notationType = "PAY";
								super
										.setParameterValue(
												"NotesSubProcess_NotationType",
												notationType);
								notation = buildNotationForCARD(payment);
								setProcessVariables(notation, payment);
							}

						} else if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
										.toString())) {
							// An approved scheduled payment is still pending, so its note is MISC
							// with the future processing date; recurring approvals match no branch
							// here and write nothing.
							logger.info("A submit schedule payment note is posted.");
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Pending");
							notationType = "MISC";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForSubmittedScheduledPayment(payment);
							setProcessVariables(notation, payment);
						}

					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Completed
									.toString())) {

						// Capture_Completed covers only scheduled and recurring payments; a
						// completed one-time payment leaves the note variables unset.
						if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
										.toString())) {
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Approved");
							// Scheduled captures branch on method: ACH uses the EFT SCHEDP text,
							// CARD the card text; other methods leave NoteType Approved with no
							// notation.
							if (paymentMethodType
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
											.toString())) {
								logger.info("A ETF note to be posted for scheduled payments.");
								notationType = "PAY";
								super
										.setParameterValue(
												"NotesSubProcess_NotationType",
												notationType);
								notation = buildNotationForScheduledPaymentProcessedWithACH(payment);
								setProcessVariables(notation, payment);
							} else if (paymentMethodType
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
											.toString())) {
								// CARD notation
								logger.info("A CARD note to be posted for scheduled payments.");
								notationType = "PAY";
								super
										.setParameterValue(
												"NotesSubProcess_NotationType",
												notationType);
								notation = buildNotationForScheduledPaymentProcessedWithCARD(payment);
								setProcessVariables(notation, payment);
							}
						} else if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Recurring
										.toString())) {
							// Recurring captures use one text for every method, so the method is
							// not checked here.
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Approved");
							logger.info("A Recurring Payment Processed note to be posted.");
							notationType = "PAY";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForRecurringPaymentProcessed(payment);
							setProcessVariables(notation, payment);
						}

					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready
									.toString())) {

						// Capture_Ready writes an Update note only for scheduled payments; other
						// schedules fall through silently.
						if (paymentScheduleType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD.Scheduled
										.toString())) {
							super
									.setParameterValue(
											"NotesSubProcess_NoteType",
											"Update");
							logger.info("A updated schedule payment  note is posted.");
							notationType = "MISC";
							super
									.setParameterValue(
											"NotesSubProcess_NotationType",
											notationType);
							notation = buildNotationForUpdatedScheduledPayment(payment);
							setProcessVariables(notation, payment);

						}
					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Error
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Error
											.toString())) {
						// Capture_Error and Settlement_Error produce a Failed MISC note for every
						// schedule and method; the text names the schedule itself.
						super
								.setParameterValue(
										"NotesSubProcess_NoteType",
										"Failed");
						logger.info("A  failed payment  note is posted.");
						notationType = "MISC";
						super
								.setParameterValue(
										"NotesSubProcess_NotationType",
										notationType);
						notation = buildNotationForCaptureError_SettlementError(payment);
						setProcessVariables(notation, payment);

					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
									.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
											.toString())
							|| paymentStatus
									.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
											.toString())) {
						// Session errors, expiries and cancellations share the CHK notation type
						// with Denied; the two builders differ only in the closing phrase, System
						// Failure versus Authz Failed.
						logger.info("A system failure  note is posted.");
						super
								.setParameterValue(
										"NotesSubProcess_NoteType",
										"Failed");
						notationType = "CHK";
						super
								.setParameterValue(
										"NotesSubProcess_NotationType",
										notationType);
						notation = buildNotationForSessionCanceled_Error_Expired(payment);
						setProcessVariables(notation, payment);

					} else if (paymentStatus
							.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
									.toString())) {
						// Denied is the authorization failure path and uses the same Failed/CHK
						// pair as the session statuses.
						logger.info("A authentication failure  note is posted.");
						super
								.setParameterValue(
										"NotesSubProcess_NoteType",
										"Failed");
						notationType = "CHK";
						super
								.setParameterValue(
										"NotesSubProcess_NotationType",
										notationType);
						notation = buildNotationForDenied(payment);
						setProcessVariables(notation, payment);
					} else {
						// Reached for any status not listed above, such as Capture_Ready with any
						// transaction or Settlement_Completed on a payment; the variables written
						// before the dispatch stay set.
						String message = "Payment Status is not any of Canceled, Approved, AssumeApproval,Capture_Completed,Capture_Error,Settlement_Error,Session_Error,Session_Cancelled,Session_Expired,Denied. Throwing an exception.";
						logger.fatal(message.toString());
						throw new ControlledActivityException(message);
					}
				}

			} else if (transType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund
							.toString())) {

				// For refunds the notation type is written before the status check, so even the
				// throwing branch below leaves MISC in NotesSubProcess_NotationType.
				notationType = "MISC";
				super
						.setParameterValue(
								"NotesSubProcess_NotationType",
								notationType);

				// Refund status mapping: Settlement_Completed gives an Approved completed-refund
				// note, Approved gives a Pending note that cites the associated payment id, and
				// Canceled gives a Canceled note; the stored or overriding status chooses.
				if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed
								.toString())) {
					logger.info("A Refund note to be posted.");

					super
							.setParameterValue(
									"NotesSubProcess_NoteType",
									"Approved");
					notation = buildNotationForRefund(payment);
					setProcessVariables(notation, payment);

				} else if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
								.toString())) {
					// The pending text needs payment.getAssociatedPaymentId(); a refund without
					// one raises NullPointerException in the builder.
					logger.info("A Pending Refund note to be posted.");

					super
							.setParameterValue(
									"NotesSubProcess_NoteType",
									"Pending");
					notation = buildNotationForPendingRefund(payment);
					setProcessVariables(notation, payment);

				} else if (paymentStatus
						.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_STATUS.Canceled
								.toString())) {
					// The canceled-refund text is dated by the payment's audit creation date
					// rather than today's date.
					logger.info("A Refund Canceled note to be posted.");

					super
							.setParameterValue(
									"NotesSubProcess_NoteType",
									"Canceled");
					notation = buildNotationForRefundCanceled(payment);
					setProcessVariables(notation, payment);

				} else {
					// Any other refund status throws; the transaction, schedule, method, payment
					// type, destination and notation type variables were already set.
					String message = "RefundPayment Status is not any of Canceled, Approved, Settlement_Completed. Throwing an exception.";
					logger.fatal(message.toString());
					throw new ControlledActivityException(message);
				}

			} else if (transType
					.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
							.toString())
					|| transType
							.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal
									.toString())) {

				// Both chargeback types are always written as Approved with notation type PERM,
				// before the settlement message is read, so those values stay even if the lookup
				// below throws.
				super
						.setParameterValue(
								"NotesSubProcess_NoteType",
								"Approved");
				notationType = "PERM";
				super
						.setParameterValue(
								"NotesSubProcess_NotationType",
								notationType);

				String svcRespDsc = null;
				// The empty list is replaced at once by the DAO result; the null checks below
				// cover a DAO that returns null.
				List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();

				paymentSvcMsgList = paymentDao
						.getPaymentServiceMessagesByPaymentAndType(paymentId,
								EPWFReferenceDataConstants.SERVICE_TYPE_CD.Settlement
										.toString());
				// At most one Settlement service message may exist per payment: more than one
				// throws; exactly one supplies its response description, or "" when that is null;
				// none leaves svcRespDsc null, which the builder's string concatenation prints as
				// "null".
				if (paymentSvcMsgList != null && paymentSvcMsgList.size() > 1) {

					String msg = "For the PaymentId="
							+ paymentId
							+ " and ServiceType=Settlement, more than one PaymentServiceMessages exist. Throwing an exception.";

					logger.fatal(msg);
					throw new ControlledActivityException(msg);
				} else if (paymentSvcMsgList != null
						&& paymentSvcMsgList.size() == 1) {
					if (paymentSvcMsgList.get(0).getServiceResponseDsc() != null) {
						svcRespDsc = paymentSvcMsgList.get(0)
								.getServiceResponseDsc();
					} else {
						svcRespDsc = "";
					}

				}

				String notationMsg = null;
				// notationMsg by type and method: Chargeback with ACH is "Rejected", with CARD or
				// empty "Chargeback", with CHK the source application code plus " CHARGEBACK";
				// ChargebackReversal with ACH is "REVERSAL Rejected", with CARD, ATM or empty
				// "REVERSAL Chargeback". Other pairs leave it null, and the note then begins with
				// "null".
				if (transType
						.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
								.toString())
						&& paymentMethodType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
										.toString())) {
					logger.info("A Chargeback EFT note to be posted.");
					notationMsg = "Rejected";
				} else if (transType
						.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
								.toString())
						&& (paymentMethodType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
										.toString()) || ""
								.equalsIgnoreCase(paymentMethodType))) {
					logger.info("A Chargeback CARD note to be posted.");
					notationMsg = "Chargeback";
				} else if (transType
						.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Chargeback
								.toString())
						&& paymentMethodType
								.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CHK
										.toString())) {// using source_app_cd
														// and chargeback in
														// notations
					logger.info("A Chargeback CHK note to be posted.");
					// The source application code is concatenated as is, so a null code gives
					// "null CHARGEBACK".
					notationMsg = payment.getSourceApplicationCd()
							+ " "
							+ "CHARGEBACK";
				}else if (transType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString())
						&& paymentMethodType.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString())) {
					logger.info("A ChargebackReversal EFT note to be posted.");
					notationMsg = "REVERSAL Rejected";
				} else if (transType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString())
				&& ((paymentMethodType.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.toString())) || ("".equalsIgnoreCase(paymentMethodType)))){
					logger.info("A ChargebackReversal CARD note to be posted.");
					notationMsg = "REVERSAL Chargeback";
				}else if (transType.equalsIgnoreCase(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.ChargebackReversal.toString())
						&& ((paymentMethodType.equalsIgnoreCase(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ATM.toString())) ||("".equalsIgnoreCase(paymentMethodType)))) {
					// The empty-method case is already taken by the previous branch, so this
					// branch is reached only for ATM and yields the same text.
					logger.info("A ChargebackReversal CARD note to be posted.");
					notationMsg = "REVERSAL Chargeback";
				}

				// The builder gets the processed date from the payment, so a payment without
				// getPaymentProcDt fails in the date formatter and ends in the generic catch.
				notation = buildNotationForChgbkAndChgbkRev(payment, svcRespDsc,
						notationMsg);
				setProcessVariables(notation, payment);

			}

		} catch (ServiceLocatorException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		} catch (Exception e) {
			// The generic catch also covers runtime failures from the builders, such as
			// NullPointerException on missing names, dates, amounts or audit fields.
			logger.fatal(e.getMessage(), e);
			throw new ControlledActivityException(e.getMessage());
		}
	}

	/**
	 * This method sets the notation text process variables from the given
	 * notation map.
	 * 
	 * @param notation
	 *            notation to be set as a process variable.
	 * @param payment
	 *            payment instance
	 * @throws ControlledActivityException
	 *             ControlledActivityException wraps any subsequent exceptions
	 */
	protected void setProcessVariables(HashMap<String, String> notation,
			Payment payment) throws ControlledActivityException {
		// Only keys present with non-null values are copied; a builder that returns an empty map,
		// as the void builder does for methods other than ACH and CARD, leaves both text variables
		// as they were.
		if (notation.get("bOSSCARNotation") != null) {
			super
					.setParameterValue(
							"NotesSubProcess_NotationText",
							notation
									.get("bOSSCARNotation"));
		}

		// The ENS text is present only when a builder took the combo path, so for ordinary
		// accounts NotesSubProcess_ENSNotationText is not written at all.
		if (notation.get("eNsNotation") != null) {

			super
					.setParameterValue(
							"NotesSubProcess_ENSNotationText",
							notation
									.get("eNsNotation"));
		}

	}

	/**
	 * This method determine the parmentTypeId for notation.
	 * 
	 * @param payment
	 * 
	 * @return String paymentTypeID
	 */
	protected String determinePaymentTypeId(Payment payment) {
		// Payment types D and AD, matched without regard to case, give "DEP"; every other code
		// gives "PYMT", for example "ad" gives DEP and "P" gives PYMT. A null payment type code
		// raises NullPointerException.
		if (!payment.getPaymentTypeCd().equalsIgnoreCase(
				EPWFReferenceDataConstants.PAYMENT_TYPE.D.toString())
				&& !payment.getPaymentTypeCd().equalsIgnoreCase(
						EPWFReferenceDataConstants.PAYMENT_TYPE.AD.toString())) {
			return "PYMT";
		} else {
			return "DEP";
		}

	}

	/**
	 * This method convert double amount of source into string amount of
	 * destination.
	 * 
	 * @param amount
	 *            amount which is in Double format
	 * @return String amount
	 */
	protected String convertToAmount(Double amount) {

		// The pattern always gives two decimals with no grouping, rounding half-even by
		// DecimalFormat's default, so 12.5 gives "12.50", 1234.567 gives "1234.57" and 0.125 gives
		// "0.12"; the decimal separator follows the default locale.
		DecimalFormat amountForm = new DecimalFormat("0.00");

		// A null amount fails here with NullPointerException on doubleValue, which in the callers
		// applies to payment and convenience fee amounts alike.
		return amountForm.format(amount.doubleValue());

	}

	/**
	 * This method checks whether the payment has a posting allocation for the
	 * ENS billing application.
	 * 
	 * @param payment
	 *            payment instance
	 * @return boolean for the notes amount to be combine for ENS record and
	 *         CRIS record or not
	 */
	private boolean isENSFound(Payment payment)  {
		// Each builder assigns this method's result back to isENSRecordFoundInPostAlloc and then
		// tests it together with the combo indicator.
		Set<PostingAllocation> postingAllocations = payment
				.getPostingAllocations();
		// A null or empty allocation set resets the flag to false; a non-empty set only ever sets
		// it to true when an ENS entry is seen.
		if (postingAllocations != null && !postingAllocations.isEmpty()) {
			Iterator<PostingAllocation> postingAllcIterator = null;
			PostingAllocation postingallocation = new PostingAllocation();
			postingAllcIterator = postingAllocations.iterator();
			while (postingAllcIterator.hasNext()) {
				postingallocation = postingAllcIterator
						.next();
				// The match is case-sensitive against the enum name, unlike the equalsIgnoreCase
				// tests in execute, so a lowercase "ens" allocation code does not count.
				if (EPWFReferenceDataConstants.Billing_App_Cd.ENS.name().equals(
						postingallocation.getBillingAppCd())) {
					this.isENSRecordFoundInPostAlloc = true;
				}
			}
		} else {
			this.isENSRecordFoundInPostAlloc = false;
		}

		return this.isENSRecordFoundInPostAlloc;
	}

	/**
	 * This method collects the amounts for the CRIS and ENS records.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, Double> holds key as appcode CRIS/ENS and payment
	 *         amount for ENS record and CRIS record
	 */
	private HashMap<String, Double> lookUpNotationAmount(Payment payment) {
		// CRIS and ENS are seeded with 0.0 so the builders' lookups for those two keys never
		// return null, even when only one of them has an allocation.
		HashMap<String, Double> postAllocaData = new HashMap<String, Double>();
		postAllocaData.put(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
				.name(), 0.0);
		postAllocaData
				.put(EPWFReferenceDataConstants.Billing_App_Cd.ENS.name(), 0.0);
		Set<PostingAllocation> postingAllocations = payment
				.getPostingAllocations();
		// With allocations present, each entry's total is stored under its own billing code; a
		// repeated code keeps whichever entry the set iterates last rather than a sum, and other
		// codes add extra keys that the builders ignore.
		if (postingAllocations != null && !postingAllocations.isEmpty()) {
			Iterator<PostingAllocation> postingAllcIterator = null;
			PostingAllocation postingallocation = new PostingAllocation();
			postingAllcIterator = postingAllocations.iterator();
			while (postingAllcIterator.hasNext()) {
				postingallocation = postingAllcIterator
						.next();
				// Example: allocations CRIS 40.0 and ENS 10.0 on a 50.0 payment give {CRIS=40.0,
				// ENS=10.0}; an allocation with a null total stores null, and convertToAmount then
				// fails on it.
				postAllocaData.put(postingallocation.getBillingAppCd(),
						postingallocation.getTotalAmt());
			}
			return postAllocaData;
		} else {
			// With no allocations the whole payment amount counts as CRIS and ENS stays 0.0, e.g.
			// 50.0 gives {CRIS=50.0, ENS=0.0}.
			postAllocaData.put(
					EPWFReferenceDataConstants.Billing_App_Cd.CRIS.name(),
					payment.getPaymentAmt());
		}

		return postAllocaData;
	}

	/**
	 * This method creates the VOID notation; for a combo account with an ENS
	 * allocation the CRIS and ENS amounts are included.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForVoid(Payment payment) {
		// The VOID note is the only one that names the last updater rather than the creator, and
		// it cites the master request id after "CN".
		logger.info("A VOID note to be posted.");

		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentMethodType = payment.getPaymentMethodCd();

		String paymentTypeId = determinePaymentTypeId(payment);

		String userId = payment.getAuditFields().getLastUpdatedBy();

		String paymentIdForVoid = this.getMasterRequestId();

		this.isENSRecordFoundInPostAlloc = isENSFound(payment);
		// The combined text needs both the "Y" combo indicator and an ENS allocation; it goes
		// under both map keys, so both notes systems get the same string.
		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			String notesText = null;
			// The combo path compares the method with the enum name case-sensitively, while the
			// ordinary path below ignores case; in either path a method other than ACH or CARD
			// leaves the map empty.
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()
					.equals(paymentMethodType)) {

				// Example: ACH, payment type P, amount 50.0 split 30.0 CRIS and 20.0 ENS, master
				// id 123 and updater u1 give "EFT VOID PYMT u1 Total $50.00; $30.00 CRIS; $20.00
				// ENS; CN123".
				notesText = "EFT VOID "
						+ paymentTypeId
						+ " "
						+ userId
						+ " Total $"
						+ convertToAmount(payment.getPaymentAmt())
						+ "; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
										.name())) + " CRIS; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
										.name())) + " ENS; "
						+ "CN"
						+ paymentIdForVoid;

				notation.put("bOSSCARNotation",
						notesText);
				notation.put("eNsNotation", notesText);
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
					.name().equals(paymentMethodType)) {

				notesText = "CARD VOID "
						+ paymentTypeId
						+ " "
						+ userId
						+ " Total $"
						+ convertToAmount(payment.getPaymentAmt())
						+ "; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
										.name())) + " CRIS; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
										.name())) + " ENS; "
						+ "CN"
						+ paymentIdForVoid;

				notation.put("bOSSCARNotation",
						notesText);
				notation.put("eNsNotation", notesText);
			}
		} else {
			if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.toString()
					.equalsIgnoreCase(paymentMethodType)) {
				// Ordinary accounts get a single amount, e.g. "EFT VOID DEP u1 $50.00 CN123" for a
				// deposit-type payment.
				notation.put("bOSSCARNotation",
						"EFT VOID "
								+ paymentTypeId
								+ " "
								+ userId
								+ " $"
								+ convertToAmount(payment.getPaymentAmt())
								+ " CN"
								+ paymentIdForVoid);
			} else if (EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
					.toString().equalsIgnoreCase(paymentMethodType)) {
				notation.put("bOSSCARNotation",
						"CARD VOID "
								+ paymentTypeId
								+ " "
								+ userId
								+ " $"
								+ convertToAmount(payment.getPaymentAmt())
								+ " CN"
								+ paymentIdForVoid);
			}
		}

		return notation;
	}

	/**
	 * This method creates the EFT notation for one time payments.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForEFT(Payment payment) {

		// The EFT note names the customer for customer type CON and the business otherwise, adds
		// the convenience fee, and ends with the master request id and the creating user.
		HashMap<String, String> notation = new HashMap<String, String>();

		String custType = payment.getCustomerTypeCd();
		// A null convenience fee amount fails here before any text is built.
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		String paymentTypeId = determinePaymentTypeId(payment);

		String userId = payment.getAuditFields().getCreatedBy();

		// Names pass through MiscUtils.getNotNullString before being concatenated into the text.
		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());
		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String businessName = MiscUtils.getNotNullString(payment
				.getBusinessNm());
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);
		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			String notesText = "";
			// The customer type match ignores case; any other type, including null, takes the
			// business-name form.
			if (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()
					.equalsIgnoreCase(custType)) {

				// Example: type CON, amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0, id 123, creator
				// u1 give "EFT PYMT First Last Total $100.00 + $2.50 Conv Fee; $60.00 CRIS; $40.00
				// ENS; CN123 u1".
				notesText = "EFT "
						+ paymentTypeId
						+ " "
						+ custFirstName
						+ " "
						+ custLastName
						+ " Total $"
						+ convertToAmount(payment.getPaymentAmt())
						+ " + $" + convFeeAmt
						+ " Conv Fee; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
										.name())) + " CRIS; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
										.name())) + " ENS; "
						+ "CN"
						+ getMasterRequestId()
						+ " " + userId;

			} else {
				notesText = "EFT "
						+ paymentTypeId
						+ " "
						+ businessName
						+ " Total $"
						+ convertToAmount(payment.getPaymentAmt())
						+ " + $" + convFeeAmt
						+ " Conv Fee; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
										.name())) + " CRIS; "
						+ "$"
						+ convertToAmount(postingDataMap
								.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
										.name())) + " ENS; "
						+ "CN"
						+ getMasterRequestId()
						+ " " + userId;

			}
			notation.put("bOSSCARNotation", notesText);
			notation.put("eNsNotation", notesText);
		} else {
			if (EPWFReferenceDataConstants.CUSTOMER_TYPE.CON.toString()
					.equalsIgnoreCase(custType)) {
				// Non-combo example with the same values: "EFT PYMT First Last $100.00 + $2.50
				// Conv Fee CN123 u1".
				notation.put("bOSSCARNotation",
						"EFT "
								+ paymentTypeId
								+ " "
								+ custFirstName
								+ " "
								+ custLastName
								+ " $"
								+ convertToAmount(payment.getPaymentAmt())
								+ " + $"
								+ convFeeAmt
								+ " Conv Fee CN"
								+ getMasterRequestId()
								+ " "
								+ userId);
			} else {// For Business Name
				notation.put("bOSSCARNotation",
						"EFT "
								+ paymentTypeId
								+ " "
								+ businessName
								+ " $"
								+ convertToAmount(payment.getPaymentAmt())
								+ " + $"
								+ convFeeAmt
								+ " Conv Fee CN"
								+ getMasterRequestId()
								+ " "
								+ userId);
			}
		}

		return notation;
	}

	/**
	 * This method creates the CARD notation for one time payments.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForCARD(Payment payment) {

		// The card note carries no name or user; it identifies the charge by today's date, the
		// input channel code and the master request id used as the authorization number.
		HashMap<String, String> notation = new HashMap<String, String>();

		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		String processorAuthorization = this.getMasterRequestId();

		String inputChannelId = payment.getInputChannelCd();

		// The date is taken when the note is built, not from the payment, so a rerun on a later
		// day gives a different text.
		Date date = Calendar.getInstance().getTime();
		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String systemDate = formatter.format(date);

		this.isENSRecordFoundInPostAlloc = isENSFound(payment);
		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0 give text beginning "Total
			// $100.00 + $2.50 Conv Fee;$60.00 CRIS; $40.00 ENS; ", then the date, channel, and
			// "Auth# 123".
			String notesText = "Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee;"
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name()))
					+ " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ systemDate
					+ " "
					+ inputChannelId
					+ " Auth#"
					+ " "
					+ processorAuthorization;

			notation.put("bOSSCARNotation", notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Ordinary accounts get "$100.00 + $2.50 Conv Fee " followed by the date, channel and
			// "Auth# " with the master request id.
			notation
					.put(
							"bOSSCARNotation",
							"$"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee "
									+ systemDate
									+ " "
									+ inputChannelId
									+ " Auth#"
									+ " "
									+ processorAuthorization);
		}

		return notation;

	}

	/**
	 * This method to change the notes for CRIS and ENS record for CHGBK and
	 * CHGBKRV transaction
	 * 
	 * @param payment
	 *            payment instance
	 * @param strings
	 *            respDsc and notationMsg
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForChgbkAndChgbkRev(
			Payment payment, String respDsc, String notationMsg) {

		// The chargeback note starts with the message chosen in execute, then the processed date
		// and the settlement response description, then the amounts; a null message or description
		// prints as "null".
		HashMap<String, String> notation = new HashMap<String, String>();

		// A payment without a processed date fails in format with NullPointerException.
		Date date = payment.getPaymentProcDt();
		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String paymentProcessDt = formatter.format(date);
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);
		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: "Rejected", a settlement description D, amount 50.0, CRIS 30.0, ENS 20.0
			// give "Rejected <date> D Total $50.00; $30.00 CRIS; $20.00 ENS; " with a trailing
			// separator; no convenience fee appears.
			String notesText = notationMsg
					+ " "
					+ paymentProcessDt
					+ " "
					+ respDsc
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ "; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; ";

			notation.put("bOSSCARNotation", notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Ordinary accounts get message, date, description and one amount, e.g. "Chargeback
			// <date> D $50.00".
			notation
					.put(
							"bOSSCARNotation",
							notationMsg
									+ " "
									+ paymentProcessDt
									+ " "
									+ respDsc
									+ " $"
									+ convertToAmount(payment.getPaymentAmt()));
		}

		return notation;
	}

	/**
	 * This method create notes for pending payment inorder to be included in
	 * the refund pending state notation.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForPendingRefund(
			Payment payment) {

		// The pending-refund note names the method, the creating user and the associated payment
		// id, so the refund can be traced to the payment it reverses.
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String createdUser = payment.getAuditFields().getCreatedBy();

		// A refund without an associated payment id raises NullPointerException here, which
		// execute wraps in ControlledActivityException.
		String assPaymentId = payment.getAssociatedPaymentId().toString();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: method ACH, creator u1, amount 25.0 split 15.0 CRIS and 10.0 ENS,
			// associated id 77 give "ACH REFUND PENDING PMT u1 Total $25.00; $15.00 CRIS; $10.00
			// ENS; 77".
			String notesText = paymentMethod
					+ " REFUND PENDING PMT "
					+ createdUser
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ "; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ assPaymentId;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo example with the same values: "ACH REFUND PENDING PMT u1 $25.00 77".
			notation
					.put(
							"bOSSCARNotation",
							paymentMethod
									+ " REFUND PENDING PMT "
									+ createdUser
									+ " $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " "
									+ assPaymentId);
		}
		return notation;
	}

	/**
	 * This method create notes for the refund canceled state notation.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForRefundCanceled(
			Payment payment) {

		// The canceled-refund note contains no amounts, so both branches below build the same
		// string; the combo branch only adds the ENS copy of it.
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		// The date shown is the payment's audit creation date in MM/dd/yyyy; a missing audit date
		// raises NullPointerException.
		Date date = payment.getAuditFields().getCreationDate();
		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String paymentCreatedDt = formatter.format(date);
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			String notesText = "PENDING "
					+ paymentMethod
					+ " REFUND CANCELLED - PMT RET BY BANK "
					+ paymentCreatedDt;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {

			notation
					.put(
							"bOSSCARNotation",
							"PENDING "
									+ paymentMethod
									+ " REFUND CANCELLED - PMT RET BY BANK "
									+ paymentCreatedDt);
		}
		return notation;

	}

	/**
	 * This method create notes for the completed refund notation.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForRefund(Payment payment) {

		// The completed-refund note puts the amounts first and then the method and today's date in
		// parentheses.
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		Date date = Calendar.getInstance().getTime();

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String sysDate = formatter.format(date);
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);
		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: amount 25.0, CRIS 15.0, ENS 10.0, method ACH give "REFUND Total $25.00;
			// $15.00 CRIS; $10.00 ENS; ACH PMT (<today>)".
			String notestext = "REFUND Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ "; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ paymentMethod
					+ " PMT ("
					+ sysDate + ")";
			notation.put("bOSSCARNotation",
					notestext);
			notation.put("eNsNotation", notestext);
		} else {
			// Non-combo example: "REFUND $25.00 ACH PMT (<today>)".
			notation
					.put(
							"bOSSCARNotation",
							"REFUND $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " "
									+ paymentMethod
									+ " PMT ("
									+ sysDate
									+ ")"
					);
		}

		return notation;
	}

	/**
	 * This method create notes for submitted Scheduled payment on Payment
	 * Confirmation screen
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForSubmittedScheduledPayment(
			Payment payment) {

		// The submitted scheduled note announces a future payment, citing the processing date as
		// "To be paid", the payment's own id as "Ref#" and the creating user.
		HashMap<String, String> notation = new HashMap<String, String>();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		// The payment id here comes from the payment entity, not the master request id, though
		// execute loaded the payment by that id.
		String payProcDt = formatter.format(payment.getPaymentProcDt());

		String paymentId = payment.getPaymentId().toString();
		String createdUser = payment.getAuditFields().getCreatedBy();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: method CARD, amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0, id 123, creator u1
			// give "SchedPmt CARD First Last Total $100.00 + $2.50 Conv Fee; $60.00 CRIS; $40.00
			// ENS; To be paid: <date>; Ref# 123; u1".
			String notesText = "SchedPmt "
					+ paymentMethod
					+ " "
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ "To be paid: "
					+ payProcDt
					+ "; Ref# "
					+ paymentId
					+ "; "
					+ createdUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// The ordinary form puts "; $" before the amount, e.g. "SchedPmt CARD First Last;
			// $100.00 + $2.50 Conv Fee; To be paid: <date>; Ref# 123; u1".
			notation
					.put(
							"bOSSCARNotation",
							"SchedPmt "
									+ paymentMethod
									+ " "
									+ custFirstName
									+ " "
									+ custLastName
									+ "; $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee; To be paid: "
									+ payProcDt
									+ "; Ref# "
									+ paymentId
									+ "; "
									+ createdUser);
		}

		return notation;
	}

	/**
	 * This method create notes for Updated Scheduled payment on Payment Detail
	 * screen or you can say my Account screen
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForUpdatedScheduledPayment(
			Payment payment) {

		// Builds the same layout as the submitted scheduled note with "SchedPmt Update" as the
		// prefix; it still names the creating user, not the last updater.
		HashMap<String, String> notation = new HashMap<String, String>();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String payProcDt = formatter.format(payment.getPaymentProcDt());

		String paymentId = payment.getPaymentId().toString();
		String createdUser = payment.getAuditFields().getCreatedBy();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example with method ACH and the earlier values: "SchedPmt Update ACH First Last
			// Total $100.00 + $2.50 Conv Fee; $60.00 CRIS; $40.00 ENS; To be paid: <date>; Ref#
			// 123; u1".
			String notesText = "SchedPmt Update "
					+ paymentMethod
					+ " "
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ "To be paid: "
					+ payProcDt
					+ "; Ref# "
					+ paymentId
					+ "; "
					+ createdUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			notation
					.put(
							"bOSSCARNotation",
							"SchedPmt Update "
									+ paymentMethod
									+ " "
									+ custFirstName
									+ " "
									+ custLastName
									+ "; $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee; To be paid: "
									+ payProcDt
									+ "; Ref# "
									+ paymentId
									+ "; "
									+ createdUser);
		}

		return notation;
	}

	/**
	 * This method create notes for cancel Scheduled payment on Payment Detail
	 * screen or you can say my Account screen
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForCanceledScheduledPayment(
			Payment payment) {

		// The scheduled-cancel note follows the scheduled layout but names the last updater, the
		// user who cancelled, instead of the creator.
		HashMap<String, String> notation = new HashMap<String, String>();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String payProcDt = formatter.format(payment.getPaymentProcDt());

		String paymentId = payment.getPaymentId().toString();
		String lastModifiedUser = payment.getAuditFields().getLastUpdatedBy();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Here the ENS amount is followed by " To be paid", so the combo text has two spaces
			// after "ENS;", unlike the submitted and updated forms.
			String notesText = "SchedPmt Cancel "
					+ paymentMethod
					+ " "
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ " To be paid: "
					+ payProcDt
					+ "; Ref# "
					+ paymentId
					+ "; "
					+ lastModifiedUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo example: "SchedPmt Cancel ACH First Last; $100.00 + $2.50 Conv Fee; To be
			// paid: <date>; Ref# 123; u2", where u2 is the last updater.
			notation
					.put(
							"bOSSCARNotation",
							"SchedPmt Cancel "
									+ paymentMethod
									+ " "
									+ custFirstName
									+ " "
									+ custLastName
									+ "; $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee; To be paid: "
									+ payProcDt
									+ "; Ref# "
									+ paymentId
									+ "; "
									+ lastModifiedUser);
		}

		return notation;
	}

	/**
	 * This method create notes for cancel Recurring payment on Payment Detail
	 * screen or you can say my Account screen
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 * @throws ServiceLocatorException
	 *             ServiceLocatorException related to Service Locator
	 * @throws EPWFDAOException
	 *             EPWFDAOException Wraps any subsequent exceptions.
	 */
	protected HashMap<String, String> buildNotationForCanceledRecurringPayment(
			Payment payment) throws ServiceLocatorException, EPWFDAOException {

		// The recurring-cancel note matches the scheduled-cancel layout with "RecurPmt Cancel" and
		// "RECUR Auth#", and may insert a status reason code after the method.
		HashMap<String, String> notation = new HashMap<String, String>();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String payProcDt = formatter.format(payment.getPaymentProcDt());

		String paymentId = payment.getPaymentId().toString();
		String lastModifiedUser = payment.getAuditFields().getLastUpdatedBy();

		// cancelReasonCd stays "" unless the vendor and method test below matches, so other
		// payments show the method followed directly by the first name.
		String cancelReasonCd = "";

		// for JPMC ACH
		if (EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.JPMC.name().equals(
				payment.getVendorCd())
				&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name()
						.equals(payment.getPaymentMethodCd())) {
			cancelReasonCd = payment.getStatusReasonCd();
			if (MiscUtils.isStringNullOrEmpty(cancelReasonCd)) {
				cancelReasonCd = "  ";
			} else {
				cancelReasonCd = cancelReasonCd
						+ " ";
			}
		}
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: ACH, code X1, amount 40.0, fee 0.0, CRIS 30.0, ENS 10.0, id 9, updater u2
			// give "RecurPmt Cancel ACH X1 First Last Total $40.00 + $0.00 Conv Fee; $30.00 CRIS;
			// $10.00 ENS;  To be paid: <date>; RECUR Auth# 9; u2".
			String notesText = "RecurPmt Cancel "
					+ paymentMethod
					+ " "
					+ cancelReasonCd
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ " To be paid: "
					+ payProcDt
					+ "; RECUR Auth# "
					+ paymentId
					+ "; "
					+ lastModifiedUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			notation
					.put(
							"bOSSCARNotation",
							"RecurPmt Cancel "
									+ paymentMethod
									+ " "
									+ cancelReasonCd
									+ custFirstName
									+ " "
									+ custLastName
									+ "; $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee; To be paid: "
									+ payProcDt
									+ "; RECUR Auth# "
									+ paymentId
									+ "; "
									+ lastModifiedUser);
		}

		return notation;
	}

	/**
	 * This method create notes for a processed scheduled ACH payment.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForScheduledPaymentProcessedWithACH(
			Payment payment) {

		// The processed scheduled ACH note uses the "EFT SCHEDP" prefix, the customer's name, the
		// payment's own id after "CN" and the creating user; no date appears.
		HashMap<String, String> notation = new HashMap<String, String>();

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		String paymentId = payment.getPaymentId().toString();

		String createdUser = payment.getAuditFields().getCreatedBy();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0, id 123, creator u1 give "EFT
			// SCHEDP First Last Total $100.00 + $2.50 Conv Fee; $60.00 CRIS; $40.00 ENS;  CN123
			// u1".
			String notesText = "EFT SCHEDP "
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ " CN"
					+ paymentId
					+ " "
					+ createdUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo example: "EFT SCHEDP First Last $100.00 + $2.50 Conv Fee CN123 u1".
			notation
					.put(
							"bOSSCARNotation",
							"EFT SCHEDP "
									+ custFirstName
									+ " "
									+ custLastName
									+ " $"
									+ convertToAmount(payment.getPaymentAmt())
									+ " + $"
									+ convFeeAmt
									+ " Conv Fee CN"
									+ paymentId
									+ " "
									+ createdUser);
		}

		return notation;
	}

	/**
	 * This method create notes for a processed scheduled card payment.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForScheduledPaymentProcessedWithCARD(
			Payment payment) {

		// The processed scheduled card note takes today's date from DateUtil.getCurrentTimeStamp
		// and uses the payment id as the authorization number after "SCHEDP Auth#".
		HashMap<String, String> notation = new HashMap<String, String>();

		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String sysDate = formatter.format(DateUtil.getCurrentTimeStamp());

		String processorAuth = payment.getPaymentId().toString();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0, id 123 give "Total $100.00 +
			// $2.50 Conv Fee; $60.00 CRIS; $40.00 ENS; <today> SCHEDP Auth# 123".
			String notesText = "Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ sysDate
					+ " SCHEDP Auth# "
					+ processorAuth;

			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo example: "$100.00 + $2.50 Conv Fee; <today> SCHEDP Auth# 123".
			notation.put("bOSSCARNotation",
					"$"
							+ convertToAmount(payment.getPaymentAmt())
							+ " + $"
							+ convFeeAmt
							+ " Conv Fee; " + sysDate
							+ " SCHEDP Auth# " + processorAuth);
		}

		return notation;
	}

	/**
	 * This method generate notes for payments Capture_Error and
	 * Settlement_Error statuses.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForCaptureError_SettlementError(
			Payment payment) {

		// The failure note starts with the raw schedule code, e.g. OneTime or Scheduled, so a null
		// schedule prints as "null"; it otherwise follows the scheduled layout with the creating
		// user.
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentSchedule = payment.getPaymentScheduleCd();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String custFirstName = MiscUtils
				.getNotNullString(payment.getFirstNm());

		String custLastName = MiscUtils.getNotNullString(payment.getLastNm());
		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());

		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String payProcDt = formatter.format(payment.getPaymentProcDt());

		String paymentId = payment.getPaymentId().toString();
		String createdUser = payment.getAuditFields().getCreatedBy();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);

			// Example: schedule Scheduled, method ACH, amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0,
			// id 123, creator u1 give "Scheduled Pmt Failure ACH First Last Total $100.00 + $2.50
			// Conv Fee; $60.00 CRIS; $40.00 ENS; To be paid: <date>; Ref# 123; u1".
			String notesText = paymentSchedule
					+ " Pmt Failure "
					+ paymentMethod
					+ " "
					+ custFirstName
					+ " "
					+ custLastName
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ "To be paid: "
					+ payProcDt
					+ "; Ref# "
					+ paymentId
					+ "; "
					+ createdUser;
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo form: "Scheduled Pmt Failure ACH First Last; $100.00 + $2.50 Conv Fee; To
			// be paid: <date>; Ref# 123; u1".
			notation.put("bOSSCARNotation", paymentSchedule
					+ " Pmt Failure "
					+ paymentMethod
					+ " "
					+ custFirstName
					+ " "
					+ custLastName
					+ "; $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $"
					+ convFeeAmt
					+ " Conv Fee; To be paid: "
					+ payProcDt
					+ "; Ref# "
					+ paymentId
					+ "; "
					+ createdUser);
		}

		return notation;
	}

	/**
	 * This method generate notes for payment having payment status of "Denied".
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForDenied(Payment payment) {

		// The denied note carries no name, user or id, only schedule, method and amounts, and ends
		// with "Authz Failed.".
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentSchedule = payment.getPaymentScheduleCd();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: OneTime, CARD, amount 100.0, fee 2.5, CRIS 60.0, ENS 40.0 give "Attempted
			// pmt-Failed; OneTime CARD Total $100.00 + $2.50 Conv Fee; $60.00 CRIS; $40.00 ENS;
			// Authz Failed.".
			String notesText = "Attempted pmt-Failed; "
					+ paymentSchedule
					+ " "
					+ paymentMethod
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ "Authz Failed.";
			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);
		} else {
			// Non-combo example: "Attempted pmt-Failed; OneTime CARD $100.00 + $2.50 Conv Fee;
			// Authz Failed.".
			notation.put("bOSSCARNotation",
					"Attempted pmt-Failed; " + paymentSchedule
							+ " "
							+ paymentMethod
							+ " $"
							+ convertToAmount(payment.getPaymentAmt())
							+ " + $"
							+ convFeeAmt
							+ " Conv Fee; Authz Failed.");
		}

		return notation;
	}

	/**
	 * This method generate notes for paymentstatus of such as "Session_Error",
	 * "Session_Expired", "Session_Canceled".
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForSessionCanceled_Error_Expired(
			Payment payment) {

		// Builds the same text as buildNotationForDenied except that it ends with "System
		// Failure.", so a change to one layout usually needs the same change in the other.
		HashMap<String, String> notation = new HashMap<String, String>();

		String paymentSchedule = payment.getPaymentScheduleCd();
		String paymentMethod = MiscUtils.getNotNullString(payment
				.getPaymentMethodCd());

		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example with the Denied values: "Attempted pmt-Failed; OneTime CARD Total $100.00 +
			// $2.50 Conv Fee; $60.00 CRIS; $40.00 ENS; System Failure.".
			String notestText = "Attempted pmt-Failed; "
					+ paymentSchedule
					+ " "
					+ paymentMethod
					+ " Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ "System Failure.";
			notation.put("bOSSCARNotation",
					notestText);
			notation.put("eNsNotation", notestText);
		} else {
			// Non-combo example: "Attempted pmt-Failed; OneTime CARD $100.00 + $2.50 Conv Fee;
			// System Failure.".
			notation.put("bOSSCARNotation",
					"Attempted pmt-Failed; " + paymentSchedule
							+ " "
							+ paymentMethod
							+ " $"
							+ convertToAmount(payment.getPaymentAmt())
							+ " + $"
							+ convFeeAmt
							+ " Conv Fee; System Failure.");
		}
		return notation;
	}

	/**
	 * This method create notes for a processed Recurring payment.
	 * 
	 * @param payment
	 *            payment instance
	 * @return HashMap<String, String> notation to be set as a process variable.
	 */
	protected HashMap<String, String> buildNotationForRecurringPaymentProcessed(
			Payment payment) {

		// The processed recurring note matches the scheduled card note except for the "RECUR
		// Auth#" label; it is used for every payment method, with today's date and the payment id.
		HashMap<String, String> notation = new HashMap<String, String>();

		String convFeeAmt = convertToAmount(payment.getConvenienceFeeAmt());
		DateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy");
		String sysDate = formatter.format(DateUtil.getCurrentTimeStamp());
		String processorAuth = payment.getPaymentId().toString();
		this.isENSRecordFoundInPostAlloc = isENSFound(payment);

		if ("Y".equals(payment
				.getComboAcctInd())
				&& this.isENSRecordFoundInPostAlloc == true) {
			HashMap<String, Double> postingDataMap = this
					.lookUpNotationAmount(payment);
			// Example: amount 40.0, fee 0.0, CRIS 30.0, ENS 10.0, id 9 give "Total $40.00 + $0.00
			// Conv Fee; $30.00 CRIS; $10.00 ENS; <today> RECUR Auth# 9".
			String notesText = "Total $"
					+ convertToAmount(payment.getPaymentAmt())
					+ " + $" + convFeeAmt
					+ " Conv Fee; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.CRIS
									.name())) + " CRIS; "
					+ "$"
					+ convertToAmount(postingDataMap
							.get(EPWFReferenceDataConstants.Billing_App_Cd.ENS
									.name())) + " ENS; "
					+ sysDate
					+ " RECUR Auth# "
					+ processorAuth;

			notation.put("bOSSCARNotation",
					notesText);
			notation.put("eNsNotation", notesText);

		} else {
			// Non-combo example: "$40.00 + $0.00 Conv Fee; <today> RECUR Auth# 9".
			notation.put("bOSSCARNotation",
					"$"
							+ convertToAmount(payment.getPaymentAmt())
							+ " + $"
							+ convFeeAmt
							+ " Conv Fee; " + sysDate
							+ " RECUR Auth# "
							+ processorAuth);
		}

		return notation;
	}
}
