/*
 * Stateless EJB, run in a REQUIRED transaction, that reads invoice staging data with native Oracle
 * SQL. getInvoicesForBTN gathers recent invoices for a billing account and for accounts linked to
 * it through a shared vendor customer id. It totals the payment allocations on each invoice,
 * counting only payments whose status is in a configurable list, and maps the rows to
 * InvoiceTaxAllocationEntity. getTotalSalesTaxAmt sums the tax allocated to one payment, and both
 * methods wrap any failure in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.InvoiceAmountStaging;
import com.minozo.epwf.model.data.InvoiceTaxAllocationEntity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.InvoiceAmountStagingDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB3 Stateless SessionBean
 * Implementation class InvoiceAmountStagingDaoBean
 *
 */
@Stateless(name="InvoiceAmountStagingDao", mappedName="com.minozo.epwf.services.dao.InvoiceAmountStagingDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class InvoiceAmountStagingDaoBean extends EpwfAbstractDaoBean<InvoiceAmountStaging, Long> 
									     implements InvoiceAmountStagingDao {
	
	private static Log logger = LogFactory.getLog(InvoiceAmountStagingDaoBean.class);
	
	/**
	 * Default status list, already quoted as SQL string literals and comma separated, because it
	 * is pasted verbatim into an IN clause; any configured value must keep this exact form.
	 */
	private static final String DEF_PAYMENT_STATUS_CODES = "'Settlement_Completed','Posting_Requested', 'Posting_Pending','Posting_Error', 'Posted',"
												+"'Capture_Requested','Capture_Ready'";
	
	@Override
	public ArrayList<InvoiceTaxAllocationEntity> getInvoicesForBTN(String btn,
			                            int invoicesCnt, int daysCount, int billingAcctIddaysCount) throws EPWFDAOException {
		StringBuffer queryString = new StringBuffer();
		ArrayList<InvoiceTaxAllocationEntity> invoiceList = null;
		Query query = null;
		String paymentStatusCodes = DEF_PAYMENT_STATUS_CODES;
		try{
			
			// The value is read from application property InvoicePaymentStatusCodes in group
			// SalesTaxCalculator; if the lookup throws, the default assigned just above stays in
			// place and the error is only logged.
			paymentStatusCodes = MiscUtils.getApplicationProperty("SalesTaxCalculator","InvoicePaymentStatusCodes",DEF_PAYMENT_STATUS_CODES);
		} catch (Exception e) {
			logger.info("Exception occured while fetching the payment status, reset paymentStatusCodes to default values:"+DEF_PAYMENT_STATUS_CODES,e);
		}
		try{
			queryString.append("select  * from ");
			queryString.append("(");
			// Grouping by the invoice columns collapses the usage rows into one row per invoice,
			// with CURR_CHARGE_PAID holding the sum of the qualifying allocations.
			queryString.append("select INOVICE_NO ,CURRENT_CHRGS,PAST_DUE,SALES_TAX_AMT,BILL_ACCT_ID, BILL_CYCLE_DT,sum(CURR_CHARGE_PD) CURR_CHARGE_PAID from ");
			queryString.append("(   select  INV.INOVICE_NO INOVICE_NO ,nvl(INV.CURRENT_CHRGS, 0) CURRENT_CHRGS,nvl(INV.PAST_DUE, 0) PAST_DUE,nvl(INV.SALES_TAX_AMT, 0) SALES_TAX_AMT, ");
			// The scalar subquery on dual returns the row's allocation only for a Payment whose
			// status is in the list, otherwise nothing, which nvl turns into 0. For example,
			// allocations of 30 (status Posted) and 20 (a status outside the list) on one invoice
			// sum to 30.
			queryString.append("INV.BILL_CYCLE_DT,nvl((select sum(INV.PMT_ALLC_AMT) from dual where TRANSACTION_TYP_CD = 'Payment' and PAYMENT_STATUS_CD in ("+paymentStatusCodes+") group by INV.INOVICE_NO),0) CURR_CHARGE_PD,BILL_ACCT_ID ");
			queryString.append("from ");
			queryString.append("(select inv_stg.invc_no  INOVICE_NO,inv_stg.curr_chrgs_amt CURRENT_CHRGS,inv_stg.frwd_amt_due PAST_DUE,inv_stg.sals_tax_amt SALES_TAX_AMT, inv_stg.bill_cyl_end_dt BILL_CYCLE_DT, inv_usg.pmt_allc_amt PMT_ALLC_AMT, ");
			queryString.append("inv_stg.bill_appl_acct_id BILL_ACCT_ID,  inv_usg.payment_id  INV_USG_PAYMENT_ID, pp.transaction_type_cd  TRANSACTION_TYP_CD, pp.payment_status_cd  PAYMENT_STATUS_CD ");
			queryString.append("from invc_amt_stg inv_stg,invc_usage   inv_usg, payment pp ");
			// The account set is every account with payments, created within
			// billingAcctIddaysCount days, sharing the vendor customer id of btn's latest payment
			// within daysCount days; the union always adds btn itself.
			queryString.append("where inv_stg.bill_appl_acct_id in ");
			queryString.append("(select p3.billing_application_accnt_id ");
			queryString.append("from payment p3, ");
			queryString.append("( select * from (select p1.vendor_customer_id, ");
			// Ranking by payment_id descending and keeping R = 1 picks the row with the highest
			// payment id, so only that payment's vendor customer id is used.
			queryString.append("rank() over(order by p1.payment_id desc) R ");
			queryString.append("from payment p1 ");
			queryString.append("where p1.billing_application_accnt_id = ? "); //btn
			queryString.append("and p1.vendor_customer_id is not null ");   
			queryString.append("and p1.payment_create_dt > sysdate - ? )  where R = 1 ) p2 ");//daysCount
			queryString.append("where p3.vendor_customer_id = p2.vendor_customer_id and p3.payment_create_dt>sysdate - ? ");//billingAcctIddaysCount
			queryString.append("union ");
			queryString.append("select ? from dual) ");//btn
			// Oracle (+) outer joins keep invoices that have no usage row or no payment; their
			// payment columns come back null and are counted as 0 paid.
			queryString.append("and inv_stg.invc_no = inv_usg.invc_no(+) ");
			queryString.append("and inv_usg.payment_id = pp.payment_id(+) ");

			queryString.append(" ) INV ");
			queryString.append(") ");
			queryString.append("group by INOVICE_NO ,CURRENT_CHRGS,PAST_DUE,SALES_TAX_AMT,BILL_ACCT_ID,BILL_CYCLE_DT ");
			// The sort sits inside the subquery because Oracle assigns rownum before ORDER BY at
			// the same level; filtering on rownum outside it keeps the newest billing cycles.
			queryString.append("order by BILL_CYCLE_DT desc ) ");
			
			// With invoicesCnt 3, the result is the three invoices with the latest BILL_CYCLE_DT.
			queryString.append("where rownum<=? order by BILL_CYCLE_DT desc"); //invoicesCnt
			logger.info("Query String formed for fetching the Eligible invoices :" +queryString.toString());
			
			// Positional parameters follow the order of the ? marks in the SQL: 1 btn, 2
			// daysCount, 3 billingAcctIddaysCount, 4 btn again, 5 invoicesCnt. Any edit to the SQL
			// must keep this numbering in step.
			query = entityManager.createNativeQuery(queryString.toString() )
			.setParameter(1, btn)
			.setParameter(2, daysCount)
			.setParameter(3, billingAcctIddaysCount)
			.setParameter(4, btn)
			.setParameter(5, invoicesCnt);
			
			if ((query.getResultList() != null)) {
				invoiceList = new ArrayList<InvoiceTaxAllocationEntity>();
				InvoiceTaxAllocationEntity invoice = null;
				// Column indexes follow the outer select: 0 invoice number, 1 current charges, 2
				// past due, 3 sales tax, 6 paid; columns 4 and 5 are not mapped. The casts require
				// the driver to return numeric columns as BigDecimal.
				for(Object[] record : (List<Object[]>)query.getResultList() ){
					invoice = new InvoiceTaxAllocationEntity();
					invoice.setInvoiceId((String)record[0]);
					invoice.setCurrentDueAmount((BigDecimal)record[1]);
					invoice.setPastDueAmount((BigDecimal)record[2]);
					invoice.setSalesTaxAmount((BigDecimal)record[3]);
					invoice.setPaidAmount((BigDecimal)record[6]);
					invoiceList.add(invoice);
				}
				return invoiceList;
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute getInvoicesForBTN for btn[" + btn + "]", e);
		}
		
		return invoiceList;
	}
	
	@Override
	public BigDecimal getTotalSalesTaxAmt(Long paymentId) throws EPWFDAOException {
		String queryString = null;
		BigDecimal totalSalesTaxAmount = null;
		Query query = null;
		try{
			// SUM returns a single row, and its value is null when no usage row has this
			// payment_id, so the method can return null even when no error occurs.
			queryString = "select sum(inv.tax_allc_amt) from invc_usage inv where payment_id = ?";
			query = entityManager.createNativeQuery(queryString)
			.setParameter(1, paymentId);
			List result = query.getResultList();
			if(result != null && result.size() > 0){
				totalSalesTaxAmount = (BigDecimal)result.get(0);
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute getInvoicesForBTN for payment_id[" + paymentId + "]", e);
		}
		
		return totalSalesTaxAmount;
	}
}
