/*
 * Builds the SQL text for the daily payment report queries and returns it; no method here runs a
 * query or keeps state, and the only shared member is the logger each builder uses to write its
 * finished SQL at info level. Four builders (combo, posting requested, posting failed, posting
 * delayed) produce grouped summaries with signed totals, and two (POS and CMT) list each payment
 * with its allocation accounts and amounts. Only the combo builder takes the report date as an
 * argument and writes it into the SQL as a quoted literal. The others leave numbered placeholders,
 * ?1 and in the delayed query also ?2, which the caller must bind to MM/DD/YYYY date strings
 * before running. The three posting builders return a StringBuffer and the other three return a
 * String.
 */
package com.minozo.epwf.batch.reports;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has all query related methods of the daily scheduled reports.
 */

public class ScheduledReportHelper {

	/**
	 * All builders log through this one static logger. It is created under the
	 * ScheduledReportsProcessor class, so the SQL appears in that category's log output rather
	 * than under this helper's name.
	 */
	private static Log log = LogFactory.getLog(ScheduledReportsProcessor.class);
	
	/**
	 * Build comboPayment query
	 * @param reportDate
	 * @return
	 */
	public static String buildComboPaymentsQuery(String reportDate) {
		// Combo query: selects posted payments from source application CMT with COMBO_ACCT_IND 'Y'
		// that sit in an XCASHPostingRequest batch last modified on reportDate. It returns one row
		// per combination of the eight grouped codes. reportDate must follow MM/DD/YYYY to satisfy
		// to_date.
		StringBuffer sqlQuery = new StringBuffer();
		// the date is written into the SQL literal, so single quotes are doubled
		String safeReportDate = reportDate == null ? null : reportDate.replace("'", "''");
		sqlQuery.append("SELECT pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd, pmt.transaction_type_Cd, ");
		sqlQuery.append("pmt.payment_type_cd, pmt.payment_status_cd, COUNT(*) AS transaction_count, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		// Sign rules for amounts: Payment and ChargebackReversal count as positive, and Refund and
		// Chargeback count as negative. transaction_type_Cd is a grouping key, so each group holds
		// one type; Refund rows of 30 and 20 give total_amt -50. Any other type yields NULL, which
		// SUM skips, so a group made only of such rows has a NULL total.
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (pmt.payment_amt) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (pmt.payment_amt) ");
		sqlQuery.append("END) AS total_amt, ");
		sqlQuery.append("pmt.input_channel_cd, pmt.customer_type_cd, ");
		// Fees are summed without the sign rule, so Refund and Chargeback groups still report
		// positive convenience fees.
		sqlQuery.append("SUM (pmt.convenience_fee_amt) AS convenience_fee_amt ");
		sqlQuery.append("FROM PAYMENT pmt, batch_transaction btr, batch_membership bmr ");
		sqlQuery.append("WHERE pmt.payment_status_cd = 'Posted' AND ");
		sqlQuery.append("pmt. SOURCE_APPLICATION_CD  = 'CMT' AND ");
		sqlQuery.append("COMBO_ACCT_IND = 'Y' AND ");
		sqlQuery.append("btr.batch_transaction_typ     = 'XCASHPostingRequest' AND ");
		// The comma-separated FROM list is joined only by these two equalities, which chain
		// payment to membership to batch.
		sqlQuery.append("bmr.batch_transaction_id      = btr.batch_transaction_id AND ");
		sqlQuery.append("pmt.payment_id                = bmr.payment_id AND ");
		// A valid date in MM/DD/YYYY lands unchanged between the quotes. If reportDate is null,
		// StringBuilder.append writes the text null, so the clause becomes
		// to_date('null','MM/DD/YYYY'), which does not parse.
		sqlQuery.append(new StringBuilder("TRUNC(btr.last_modified_dttm) = to_date('").append(safeReportDate).append("','MM/DD/YYYY') ").toString());
		sqlQuery.append("GROUP BY pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd, ");
		sqlQuery.append("pmt.transaction_type_Cd, pmt.payment_type_cd, pmt.payment_status_cd, ");
		sqlQuery.append("pmt.input_channel_cd, pmt.customer_type_cd");
		
		// The complete SQL is logged on every call before it is returned.
		log.info(new StringBuilder(
				"Combo billed Payments report query: ").append(
						sqlQuery.toString()).toString());
		return sqlQuery.toString();
	}
	/**
	 * Build PostingRequested query
	 * @return
	 */
	public static StringBuffer buildPostingRequestedQuery() {
		// Posting-requested query: selects payments with status Posted whose allocations belong to
		// an XCASHPostingRequest batch last modified on the date bound to ?1. It groups by the
		// combo query's keys plus the truncated process and posted dates, and adds signed CRIS and
		// ENS allocation totals.
		StringBuffer sqlQuery = new StringBuffer();
		
		sqlQuery.append("SELECT pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd,pmt.transaction_type_Cd, ");
		sqlQuery.append("pmt.payment_type_cd,pmt.payment_status_cd,COUNT (*) AS transaction_count, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (pmt.payment_amt) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (pmt.payment_amt) ");
		sqlQuery.append("END) AS total_amt, ");
		// These TRUNC expressions must stay identical to the ones in the GROUP BY below. If they
		// differ, the database rejects the SELECT because the columns are neither grouped nor
		// aggregated.
		sqlQuery.append("TRUNC (pmt.PAYMENT_PROCESS_DT) AS PAYMENT_PROCESS_DATE, TRUNC (pmt.POSTED_DTTM) AS POSTED_DATE, ");
		sqlQuery.append("pmt.input_channel_cd, pmt.customer_type_cd, ");
		sqlQuery.append("SUM (pmt.convenience_fee_amt) AS convenience_fee_amt, ");
		// Applies the same sign rule to each payment's CRIS_AMT from PA. A Refund group whose
		// allocations give CRIS_AMT 60 reports -60.
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.ENS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.ENS_AMT) ");
		sqlQuery.append("END) AS ENS_AMT ");
		sqlQuery.append("FROM payment pmt, ");
		// Inline view PA returns one row per payment id and create date and splits post_allc
		// TOT_AMT into three buckets by bill_appl_cd. Codes starting with CRIS go to CRIS_AMT, ENS
		// goes to ENS_AMT and LATIS goes to LATIS_AMT. For example, allocations of CRIS 60 and ENS
		// 40 give 60, 40 and 0. A code outside these adds NULL to every bucket.
		sqlQuery.append("( SELECT pal.PAYMENT_ID, pal.PAYMENT_CREATE_DT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS ENS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN pal.TOT_AMT ");
		sqlQuery.append("END) ");
		sqlQuery.append("AS LATIS_AMT ");
		sqlQuery.append("FROM post_allc pal, batch_transaction btr, batch_membership bmr ");
		// Both the view and the outer WHERE keep only payments created within 60 days of the
		// database clock. An older payment drops out even when its batch matches the report date.
		sqlQuery.append("WHERE pal.payment_create_dt >= SYSDATE - 60 AND btr.batch_transaction_typ = 'XCASHPostingRequest' ");
		sqlQuery.append("AND bmr.batch_transaction_id = btr.batch_transaction_id AND pal.payment_id = bmr.payment_id ");
		// ?1 is the only placeholder in this query. The caller binds the report date here as an
		// MM/DD/YYYY string.
		sqlQuery.append("AND TRUNC (btr.last_modified_dttm) = to_date(?1,'MM/DD/YYYY') ");
		sqlQuery.append("GROUP BY pal.payment_id,pal. payment_create_dt) PA ");
		// The outer filter keeps Posted payments and joins each one to its PA row. The
		// failed-report builder differs from this one in this status value.
		sqlQuery.append("WHERE pmt.payment_status_cd = 'Posted' AND PMT.payment_create_dt >= SYSDATE - 60 AND PMT.PAYMENT_ID = PA.PAYMENT_ID ");
		sqlQuery.append("GROUP BY pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd, pmt.transaction_type_Cd, ");
		sqlQuery.append("pmt.payment_type_cd, pmt.payment_status_cd, pmt.input_channel_cd, pmt.customer_type_cd, ");
		sqlQuery.append("TRUNC (pmt.PAYMENT_PROCESS_DT),TRUNC (pmt.POSTED_DTTM) ");
		
		log.info(new StringBuilder("Posting request sqlQuery: ").append(
				sqlQuery.toString()).toString());
		// The buffer is returned after logging. Anything a caller appends to it becomes part of
		// the SQL that caller runs.
		return sqlQuery;
	}
	/**
	 * Build PostingFailed query
	 * @return
	 */
	public static StringBuffer buildPostingFailedQuery() {
		// Posting-failed query: same columns, inline view, ?1 binding and grouping as
		// buildPostingRequestedQuery. Keep the two in step when changing any of them.
		StringBuffer sqlQuery = new StringBuffer();
		
		sqlQuery.append("SELECT pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd,pmt.transaction_type_Cd, ");
		sqlQuery.append("pmt.payment_type_cd,pmt.payment_status_cd,COUNT (*) AS transaction_count, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (pmt.payment_amt) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (pmt.payment_amt)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (pmt.payment_amt) ");
		sqlQuery.append("END) AS total_amt, ");
		sqlQuery.append("TRUNC (pmt.PAYMENT_PROCESS_DT) AS PAYMENT_PROCESS_DATE, TRUNC (pmt.POSTED_DTTM) AS POSTED_DATE, ");
		sqlQuery.append("pmt.input_channel_cd, pmt.customer_type_cd, ");
		sqlQuery.append("SUM (pmt.convenience_fee_amt) AS convenience_fee_amt, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.ENS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.ENS_AMT) ");
		sqlQuery.append("END) AS ENS_AMT ");
		sqlQuery.append("FROM payment pmt, ");
		sqlQuery.append("( SELECT pal.PAYMENT_ID, pal.PAYMENT_CREATE_DT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS ENS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN pal.TOT_AMT ");
		sqlQuery.append("END) ");
		sqlQuery.append("AS LATIS_AMT ");
		sqlQuery.append("FROM post_allc pal, batch_transaction btr, batch_membership bmr ");
		sqlQuery.append("WHERE pal.payment_create_dt >= SYSDATE - 60 AND btr.batch_transaction_typ = 'XCASHPostingRequest' ");
		sqlQuery.append("AND bmr.batch_transaction_id = btr.batch_transaction_id AND pal.payment_id = bmr.payment_id ");
		sqlQuery.append("AND TRUNC (btr.last_modified_dttm) = to_date(?1,'MM/DD/YYYY') ");
		sqlQuery.append("GROUP BY pal.payment_id,pal. payment_create_dt) PA ");
		// The Posting_Error status is what separates these rows from the posting-requested report,
		// whose outer filter uses Posted.
		sqlQuery.append("WHERE pmt.payment_status_cd = 'Posting_Error' AND PMT.payment_create_dt >= SYSDATE - 60 AND PMT.PAYMENT_ID = PA.PAYMENT_ID ");
		sqlQuery.append("GROUP BY pmt.vendor_cd, pmt.payment_schedule_cd, pmt.payment_method_cd, pmt.transaction_type_Cd, ");
		sqlQuery.append("pmt.payment_type_cd, pmt.payment_status_cd, pmt.input_channel_cd, pmt.customer_type_cd, ");
		sqlQuery.append("TRUNC (pmt.PAYMENT_PROCESS_DT),TRUNC (pmt.POSTED_DTTM)");
		
		log.info(new StringBuilder("Posting Failure sqlQuery: ").append(sqlQuery.toString()).toString());
		return sqlQuery;
	}
	
	/**
	 * Build PostingDelayed query
	 * @return
	 */
	public static StringBuffer buildPostingDelayedQuery() {

		// Posting-delayed query: selects Posted payments whose id appears in posting_status for a
		// CRIS PostingResponse batch received on ?1. It excludes any payment in an
		// XCASHPostingRequest batch created on ?2. The caller binds two MM/DD/YYYY strings, which
		// may be the same date.
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("SELECT pmt.vendor_cd, ");
		sqlQuery.append("pmt.payment_schedule_cd, pmt.payment_method_cd, pmt.transaction_type_Cd, pmt.payment_type_cd, pmt.payment_status_cd, ");
		sqlQuery.append("COUNT (*) AS transaction_count, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (pmt.payment_amt) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (pmt.payment_amt) * -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (pmt.payment_amt) * -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (pmt.payment_amt) ");
		sqlQuery.append("END) AS total_amt, ");
		sqlQuery.append("TRUNC (pmt.PAYMENT_PROCESS_DT) AS PAYMENT_PROCESS_DATE, TRUNC (pmt.POSTED_DTTM) AS POSTED_DATE, ");
		sqlQuery.append("pmt.input_channel_cd, pmt.customer_type_cd, ");
		sqlQuery.append("SUM (pmt.convenience_fee_amt) AS convenience_fee_amt, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.CRIS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.CRIS_AMT) ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Payment' THEN (PA.ENS_AMT) ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Refund' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'Chargeback' THEN (PA.ENS_AMT)* -1 ");
		sqlQuery.append("WHEN pmt.transaction_type_Cd = 'ChargebackReversal' THEN (PA.ENS_AMT) ");
		sqlQuery.append("END) AS ENS_AMT ");
		sqlQuery.append("FROM payment pmt, ");
		sqlQuery.append("(SELECT pal.PAYMENT_ID, pal.PAYMENT_CREATE_DT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS CRIS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN pal.TOT_AMT ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN 0.00 ");
		sqlQuery.append("END) AS ENS_AMT, ");
		sqlQuery.append("SUM (");
		sqlQuery.append("CASE ");
		sqlQuery.append("WHEN pal.bill_appl_cd LIKE 'CRIS%' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'ENS' THEN 0.00 ");
		sqlQuery.append("WHEN pal.bill_appl_cd = 'LATIS' THEN pal.TOT_AMT ");
		sqlQuery.append("END) AS LATIS_AMT ");
		// Unlike the other two posting queries, PA here is not joined to batch tables. Which
		// payments qualify is decided only by the IN and NOT IN subqueries below.
		sqlQuery.append("FROM post_allc pal ");
		sqlQuery.append("WHERE pal.payment_create_dt >= SYSDATE - 60 ");
		sqlQuery.append("AND pal.payment_id IN ");
		sqlQuery.append("(SELECT DISTINCT a.payment_id FROM posting_status a ");
		sqlQuery.append("WHERE batch_transaction_id IN (SELECT batch_transaction_id FROM batch_transaction ");
		sqlQuery.append("WHERE batch_transaction_typ = 'PostingResponse' AND source_application_cd = 'CRIS' ");
		sqlQuery.append("AND TRUNC (batch_receipt_dttm) = to_date(?1,'MM/DD/YYYY')) ");
		// Standard NOT IN semantics apply here. If this subquery returns any NULL payment_id, the
		// condition is never true and no payment qualifies.
		sqlQuery.append("AND payment_id NOT IN (SELECT payment_id FROM batch_membership WHERE batch_transaction_id IN (SELECT batch_transaction_id ");
		sqlQuery.append("FROM batch_transaction WHERE batch_transaction_typ = 'XCASHPostingRequest' ");
		sqlQuery.append("AND TRUNC (created_dttm) =to_date(?2,'MM/DD/YYYY') ))) ");
		sqlQuery.append("GROUP BY pal.payment_id, pal.payment_create_dt) PA ");
		sqlQuery.append("WHERE pmt.payment_status_cd = 'Posted' AND pmt.payment_create_dt >= SYSDATE - 60 AND pa.payment_id = pmt.payment_id ");
		// The grouping keys match those of the other posting queries, listed in a different order.
		// A repeated expression in GROUP BY does not change how rows are grouped.
		sqlQuery.append("GROUP BY pmt.vendor_cd, TRUNC (pmt.payment_process_dt),TRUNC (pmt.posted_dttm), ");
		sqlQuery.append("pmt.payment_schedule_cd, pmt.payment_method_cd, pmt.transaction_type_Cd, pmt.payment_type_cd, ");
		sqlQuery.append("pmt.payment_status_cd, pmt.input_channel_cd, ");
		sqlQuery.append("pmt.customer_type_cd, TRUNC (pmt.PAYMENT_PROCESS_DT), TRUNC (pmt.POSTED_DTTM)");
	
		
		log.info(new StringBuilder("Posting Delayed sqlQuery: ").append(sqlQuery.toString()).toString());
		return sqlQuery;
	}
	
	/**
	 * Build POSpayments query
	 * @return
	 */
	public static String buildPOSpaymentsQuery() {
		// POS query: returns one row per POS combo-account payment of type AP or AD whose process
		// date equals ?1 and that was created within the last 90 days. Its CRIS and ENS accounts
		// and amounts are gathered into comma-separated lists, and rows are sorted by source
		// transaction id.
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("SELECT pmt.source_system_transaction_id,");
		sqlQuery.append("pmt.payment_process_dt,TRUNC(pmt.posted_dttm),pmt.payment_id, ");
		// For codes that don't match, the CASE yields NULL, which LISTAGG skips. So a payment with
		// CRIS allocations on accounts A and B shows "A,B" in CRIS_BAN and NULL in ENS_BAN. The
		// match is the exact value 'CRIS', unlike LIKE 'CRIS%' in the posting queries.
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'CRIS' THEN bill_appl_acct_id END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as CRIS_BAN,");
		// tot_amt values are joined as text, so CRIS_AMT and ENS_AMT come back as strings to split
		// on commas, not as numbers.
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'CRIS' THEN tot_amt END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id)  as CRIS_AMT,");
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'ENS' THEN bill_appl_acct_id END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as  ENS_BAN,");
		sqlQuery.append("LISTAGG( CASE WHEN pa.bill_appl_CD = 'ENS' THEN tot_amt END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as  ENS_AMT, ");
		sqlQuery.append("pmt.billing_application_accnt_id ");
		sqlQuery.append("FROM PAYMENT PMT, POST_ALLC PA ");
		sqlQuery.append("WHERE TRUNC (pmt.payment_process_dt) = TO_DATE (?1, 'MM/DD/YYYY') AND ");
		sqlQuery.append("pmt.payment_id = pa.payment_id AND ");
		sqlQuery.append("pmt.VENDOR_CD = 'POS' AND ");
		sqlQuery.append("pmt.payment_type_cd IN ('AP', 'AD') AND ");
		sqlQuery.append("PMT.combo_acct_ind = 'Y' AND ");
		sqlQuery.append("pmt.payment_create_dt >= SYSDATE - 90 ");
		// Grouping by payment_id together with every non-LISTAGG column in the SELECT gives one
		// row per payment. Adding a plain column to the SELECT requires adding it here too.
		sqlQuery.append("GROUP BY pmt.payment_id,pmt.source_system_transaction_id,");				
		sqlQuery.append("pmt.payment_process_dt,TRUNC(pmt.posted_dttm),pmt.billing_application_accnt_id ");
		sqlQuery.append("order by pmt.source_system_transaction_id");

		log.info(new StringBuilder(
				"POSpaymentsQuery: ").append(
						sqlQuery.toString()).toString());
		return sqlQuery.toString();
	}
	/**
	 * Build CMTpayments query
	 * @return
	 */
	public static String buildCMTpaymentsQuery() {
		// CMT query: same columns and lists as the POS query, but it selects Posted combo-account
		// payments with any vendor and payment type. It matches ?1 against the posted date instead
		// of the process date and sorts by payment id.
		StringBuffer sqlQuery = new StringBuffer();
		
		sqlQuery.append("SELECT pmt.source_system_transaction_id,pmt.payment_process_dt,");
		sqlQuery.append("TRUNC(pmt.posted_dttm),pmt.payment_id, ");
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'CRIS' THEN bill_appl_acct_id END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as CRIS_BAN,");
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'CRIS' THEN tot_amt END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id)  as CRIS_AMT,");
		sqlQuery.append("LISTAGG(CASE WHEN pa.bill_appl_CD = 'ENS' THEN bill_appl_acct_id END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as  ENS_BAN,");
		sqlQuery.append("LISTAGG( CASE WHEN pa.bill_appl_CD = 'ENS' THEN tot_amt END, ',') ");
		sqlQuery.append("WITHIN GROUP (ORDER BY pmt.payment_id) as  ENS_AMT, ");
		sqlQuery.append("pmt.billing_application_accnt_id ");		
		sqlQuery.append("FROM PAYMENT PMT, POST_ALLC PA ");
		sqlQuery.append("WHERE TRUNC (pmt.posted_dttm) = TO_DATE (?1, 'MM/DD/YYYY') AND ");
		sqlQuery.append("pmt.payment_id = pa.payment_id AND ");
		sqlQuery.append("pmt. payment_status_cd = 'Posted' AND ");
		sqlQuery.append("PMT.combo_acct_ind = 'Y' AND ");
		// This uses the same 90-day creation window as the POS query, wider than the 60 days used
		// by the posting queries.
		sqlQuery.append("pmt.payment_create_dt >= SYSDATE - 90 ");		
		sqlQuery.append("group by pmt.payment_id,pmt.source_system_transaction_id,pmt.payment_process_dt,");				
		sqlQuery.append("TRUNC(pmt.posted_dttm),pmt.billing_application_accnt_id order by pmt.payment_id");
		
		log.info(new StringBuilder(
				"CMTpaymentsQuery: ").append(
						sqlQuery.toString()).toString());
		// This and the POS builder log and return a String, so callers cannot extend the SQL
		// through the returned value.
		return sqlQuery.toString();
	}
	
}
