/*
 * Groups payment statuses into four fixed buckets (pending, error, cancelled and completed), each
 * returned by its own static method as a freshly built ArrayList. No status appears in more than
 * one of the four lists, so a status can be classified by checking which list contains it.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;

import java.util.ArrayList;

public class PaymentCommonUtil {

	/**
	 * Covers the statuses from approval through capture, settlement and posting requests. A new
	 * list is built on every call, so a caller may add or remove entries without affecting later
	 * calls.
	 */
	public static ArrayList<PAYMENT_STATUS> getPendingPaymentStatusArrayList() {
		ArrayList<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Approved);
		paymentStatusList.add(PAYMENT_STATUS.Assumed_Approval);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Ready);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Inprogress);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Requested);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Completed);
		paymentStatusList.add(PAYMENT_STATUS.Settlement_Completed);
		paymentStatusList.add(PAYMENT_STATUS.Settlement_Pending);
		paymentStatusList.add(PAYMENT_STATUS.Posting_Pending);
		paymentStatusList.add(PAYMENT_STATUS.Posting_Requested);
		return paymentStatusList;
	}

	/**
	 * Besides the error statuses, this bucket also holds Pending and the session statuses
	 * Session_Initiated, Session_InProgress and Session_Completed.
	 */
	public static ArrayList<PAYMENT_STATUS> getErrorPaymentStatusArrayList() {
		ArrayList<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Settlement_Error);
		paymentStatusList.add(PAYMENT_STATUS.Void_Error);
		paymentStatusList.add(PAYMENT_STATUS.Posting_Error);
		paymentStatusList.add(PAYMENT_STATUS.Session_Error);
		paymentStatusList.add(PAYMENT_STATUS.Capture_Error);
		paymentStatusList.add(PAYMENT_STATUS.Pending);
		paymentStatusList.add(PAYMENT_STATUS.Session_Initiated);
		paymentStatusList.add(PAYMENT_STATUS.Session_InProgress);
		paymentStatusList.add(PAYMENT_STATUS.Session_Completed);
		return paymentStatusList;
	}

	public static ArrayList<PAYMENT_STATUS> getCancelledPaymentStatusArrayList() {
		ArrayList<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Canceled);
		paymentStatusList.add(PAYMENT_STATUS.Session_Canceled);
		paymentStatusList.add(PAYMENT_STATUS.Session_Expired);
		paymentStatusList.add(PAYMENT_STATUS.Denied);
		return paymentStatusList;
	}

	
	/**
	 * Posted is the only status counted as completed.
	 */
	public static ArrayList<PAYMENT_STATUS> getCompletedPaymentStatusArrayList() {
		ArrayList<PAYMENT_STATUS> paymentStatusList = new ArrayList<PAYMENT_STATUS>();
		paymentStatusList.add(PAYMENT_STATUS.Posted);
		return paymentStatusList;
	}
}
