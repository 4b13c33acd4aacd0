package com.minozo.epwf.services.dao.impl.jpa;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.data.PaymentsPostedAndFailedReportVo;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless bean whose methods all run in the caller's transaction, or in a new one if none
 * exists. Every failure is rethrown as EPWFDAOException with code -1.
 */
@Stateless(name = "PaymentDao",  mappedName="com.minozo.epwf.services.dao.PaymentDao" )
@TransactionAttribute(value = TransactionAttributeType.REQUIRED )
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long> implements PaymentDao{

    private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

    @Override
    public List<Payment> getPmtDetlsByPmtStatusScheduleAndBatchTransId(String pmtStatus,Long batchTransId,String pmtSchdCd,String transTypCd,String destApplicationCd)throws EPWFDAOException{
        logger.info("(-)getPmtDetlsByPmtStatusScheduleAndBatchTransId()");
        List<Payment> paymentList = new ArrayList<Payment>();
        try {
            // Position 1 is the batch transaction id; the order of the remaining binds must match
            // the named query's placeholders.
            Query query = entityManager.createNamedQuery("Payment.getPaymentsByStatusSchedCdPmtMethodAndBatchtransactionId");
            query.setParameter(1, batchTransId);
            query.setParameter(2, pmtStatus);
            query.setParameter(3, pmtSchdCd);
            query.setParameter(4, transTypCd);
            query.setParameter(5, destApplicationCd);
            paymentList = (List<Payment>)query.getResultList();
        }catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentsByStatusSchedCdPmtMethodAndBatchtransactionId]", e);
        }
        logger.info("(-)getPmtDetlsByPmtStatusScheduleAndBatchTransId()");
        return paymentList;
    }

    @Override
    public Map getPaymentsPostedDetailReportData(String postingReportDt) throws EPWFDAOException {
         logger.info("(-)getPaymentsPostedDetailReportData()");

         List<Object []> paymentsList = null;
         BigDecimal aggrBatchAmt = new BigDecimal("0.00");
         Map paymentsDataAndAmt = new HashMap();
         PaymentsPostedAndFailedReportVo paymentsPostedAndFailedReportVo = null;
         List<PaymentsPostedAndFailedReportVo> paymentsPostedAndFailedReportVoList = new ArrayList<PaymentsPostedAndFailedReportVo>();
         StringBuffer sqlQuery = new StringBuffer();

         try {

                    // Column positions are read by index in the loop below: 1 account, 2 posted
                    // date, 3 confirmation, 4 payment id, 5 total, 6 amount, 8 system code.
                    // Columns 0 and 7 are not read; the loop sets those values from literals.
                    // Reordering the select list means changing those indexes.
                    sqlQuery.append("SELECT 'Payment Posted' AS EVENT_TYPE,PMT.billing_application_accnt_id, to_char(PMT.posted_dttm, 'MM-DD-YYYY') AS POSTED_DT,");
                    sqlQuery.append(" NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.payment_id) AS CONFIRMATION_NO,");
                    // When a verification reference value is present, the total is the sum over
                    // every posted payment sharing that reference. The subquery repeats the outer
                    // filters, so the sum only covers payments that appear in this same report.
                    // Without a reference value, the payment's own amount is used.
                    sqlQuery.append(" PMT.payment_id, NVL2 ( PMT.PMT_VERIFICATION_REFERENCE_VAL,(SELECT SUM (PAYMENT_AMT) FROM PAYMENT");
                    sqlQuery.append(" WHERE PMT_VERIFICATION_REFERENCE_VAL = PMT.PMT_VERIFICATION_REFERENCE_VAL AND payment_create_dt >= (TO_DATE(?1,'MM/DD/YYYY')-65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posted' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment'),");
                    sqlQuery.append(" PMT.PAYMENT_AMT) AS TOTAL_PAYMENT_AMT,PAYMENT_AMT,'Processed' AS STATUS,CASE WHEN PMT.BILLING_APPLICATION_CD IN ('CRIS-C', 'CRIS-E', 'CRIS-W') THEN 'CRIS'");
                    // Only payments created within 65 days before the report date are scanned.
                    // TRUNC makes the last-modified match by calendar day, ignoring time of day.
                    sqlQuery.append(" ELSE PMT.BILLING_APPLICATION_CD END  AS ACCOUNT_SYSTEM_CODE FROM PAYMENT PMT WHERE     payment_create_dt >= (TO_DATE( ?1, 'MM/DD/YYYY') - 65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posted' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment' order by CONFIRMATION_NO,PMT.payment_id");

                    Query query = entityManager.createNativeQuery(sqlQuery.toString());
                    // The one positional parameter ?1 is reused throughout the SQL, so a single
                    // bind covers every use. The string must parse with the MM/DD/YYYY mask.
                    query.setParameter(1, postingReportDt);
                    paymentsList =  query.getResultList();

       } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute getPaymentsPostedDetailReportData", e);
       }

        // With no rows the method returns null, not an empty map, so callers must check for null.
        if(paymentsList != null && !paymentsList.isEmpty()) {

                 for (Object [] paymentRec: paymentsList) {

                      paymentsPostedAndFailedReportVo = new PaymentsPostedAndFailedReportVo();

                      paymentsPostedAndFailedReportVo.setEventType("Payment Posted");
                      paymentsPostedAndFailedReportVo.setBillingApplAccountId((String)paymentRec[1]);
                      paymentsPostedAndFailedReportVo.setPostedOrFailedDt((String)paymentRec[2]);
                      paymentsPostedAndFailedReportVo.setConfirmationNo((paymentRec[3]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentId((paymentRec[4]).toString());
                      paymentsPostedAndFailedReportVo.setTotalAmountPaid((paymentRec[5]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentAmount((paymentRec[6]).toString());
                      paymentsPostedAndFailedReportVo.setApprovalStatus("Processed");
                      paymentsPostedAndFailedReportVo.setAccountSystemCode((paymentRec[8]).toString());
                      // The running total adds the per-payment amount in column 6, not the group
                      // total in column 5, so grouped payments are not counted twice. The sum is
                      // rounded to 2 decimals half-up after each addition. For example, 0.00 +
                      // 12.50 + 7.25 gives 19.75.
                      aggrBatchAmt = aggrBatchAmt.add(new BigDecimal(Double.valueOf((paymentRec[6]).toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
                      paymentsPostedAndFailedReportVoList.add(paymentsPostedAndFailedReportVo);
                 }
                 // Callers read the result under these two keys.
                 paymentsDataAndAmt.put("pmtsList", paymentsPostedAndFailedReportVoList);
                 paymentsDataAndAmt.put("aggrBatchAmt", aggrBatchAmt);

                 logger.info("(+)getPaymentsPostedDetailReportData()");
                 return paymentsDataAndAmt;
        } else {
                return null;
        }

    }

     @Override
     public Map getPaymentsFailedDetailReportData(String postingReportDt) throws EPWFDAOException {
         logger.info("(-)getPaymentsFailedDetailReportData()");

         List<Object []> paymentsList = null;
         BigDecimal aggrBatchAmt = new BigDecimal("0.00");
         Map paymentsDataAndAmt = new HashMap();
         PaymentsPostedAndFailedReportVo paymentsPostedAndFailedReportVo = null;
         List<PaymentsPostedAndFailedReportVo> paymentsPostedAndFailedReportVoList = new ArrayList<PaymentsPostedAndFailedReportVo>();
         StringBuffer sqlQuery = new StringBuffer();


         try {

                    // Column positions used in the loop: 1 account, 2 customer type, 3 amount, 4
                    // method, 5 failed date, 6 confirmation, 7 payment id, 8 count, 9 system code.
                    sqlQuery.append("SELECT 'Payment Failure' AS EVENT_TYPE,PMT.billing_application_accnt_id,");
                    sqlQuery.append("CASE WHEN pmt.customer_type_cd = 'BGS' THEN 'BMG' WHEN pmt.customer_type_cd = 'WBG' THEN 'WMG'");
                    sqlQuery.append("END AS customer_type_cd,pmt.PAYMENT_AMT,pmt.payment_method_cd,");
                    // The failed date is the report date parameter reformatted from slashes to
                    // dashes, not a column of the payment row.
                    sqlQuery.append("to_char(TO_DATE( ?1, 'MM/DD/YYYY'), 'MM-DD-YYYY') AS POSTING_FAILED_DT,NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,");
                    sqlQuery.append("PMT.PMT_VERIFICATION_REFERENCE_VAL,PMT.payment_id) AS CONFIRMATION_NO,PMT.payment_id,");
                    // For a payment with a reference value, this counts the failed payments
                    // sharing it under the same filters as the outer query. A payment without a
                    // reference value counts as 1.
                    sqlQuery.append("NVL2 (PMT.PMT_VERIFICATION_REFERENCE_VAL,(SELECT COUNT (PMT_VERIFICATION_REFERENCE_VAL) FROM PAYMENT");
                    sqlQuery.append(" WHERE PMT_VERIFICATION_REFERENCE_VAL = PMT.PMT_VERIFICATION_REFERENCE_VAL AND payment_create_dt >= TO_DATE(?1,'MM/DD/YYYY')-65");
                    sqlQuery.append(" AND payment_status_cd = 'Posting_Error' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment'),1)");
                    sqlQuery.append(" AS COUNT_OF_ACCOUNTS,CASE WHEN PMT.BILLING_APPLICATION_CD IN ('CRIS-C', 'CRIS-E', 'CRIS-W') THEN 'CRIS'");
                    sqlQuery.append(" ELSE PMT.BILLING_APPLICATION_CD END");
                    sqlQuery.append(" AS ACCOUNT_SYSTEM_CODE FROM PAYMENT PMT WHERE     payment_create_dt >= (TO_DATE( ?1, 'MM/DD/YYYY') - 65)");
                    sqlQuery.append(" AND payment_status_cd = 'Posting_Error' AND TRUNC (last_modified_dttm) = TRUNC (TO_DATE( ?1, 'MM/DD/YYYY'))");
                    sqlQuery.append(" AND CUSTOMER_TYPE_CD IN ('BGS', 'WBG') AND TRANSACTION_TYPE_CD = 'Payment' order by CONFIRMATION_NO,PMT.payment_id");

                    Query query = entityManager.createNativeQuery(sqlQuery.toString());
                    query.setParameter(1, postingReportDt);
                    paymentsList =  query.getResultList();

       } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute getPaymentsFailedDetailReportData", e);
       }

        // As with the posted report, no rows yields null rather than an empty map.
        if(paymentsList != null && !paymentsList.isEmpty()) {

                 for (Object [] paymentRec: paymentsList) {

                      paymentsPostedAndFailedReportVo = new PaymentsPostedAndFailedReportVo();

                      paymentsPostedAndFailedReportVo.setEventType("Payment Failure");
                      paymentsPostedAndFailedReportVo.setBillingApplAccountId((String)paymentRec[1]);
                      if((paymentRec[2]).toString().equals("B")) {
                         paymentsPostedAndFailedReportVo.setCustomerType("BMG");
                      } else {
                         paymentsPostedAndFailedReportVo.setCustomerType("WMG");
                      }

                      paymentsPostedAndFailedReportVo.setPaymentAmount((paymentRec[3]).toString());
                      // The CARD method code is shown as "CC"; any other method code is passed
                      // through unchanged.
                      if((paymentRec[4]).toString().equals(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name())) {
                         paymentsPostedAndFailedReportVo.setPaymentMethod("CC");
                      } else {
                         paymentsPostedAndFailedReportVo.setPaymentMethod((String)paymentRec[4]);
                      }
                      paymentsPostedAndFailedReportVo.setPostedOrFailedDt((String)paymentRec[5]);
                      paymentsPostedAndFailedReportVo.setConfirmationNo((paymentRec[6]).toString());
                      paymentsPostedAndFailedReportVo.setPaymentId((paymentRec[7]).toString());
                      paymentsPostedAndFailedReportVo.setCountOfAccounts((paymentRec[8]).toString());
                      paymentsPostedAndFailedReportVo.setAccountSystemCode((paymentRec[9]).toString());
                      // The failure total sums column 3, the individual payment amount, rounded to
                      // 2 decimals after each addition.
                      aggrBatchAmt = aggrBatchAmt.add(new BigDecimal(Double.valueOf((paymentRec[3]).toString()).doubleValue())).setScale(2,BigDecimal.ROUND_HALF_UP);
                      paymentsPostedAndFailedReportVoList.add(paymentsPostedAndFailedReportVo);
                 }
                 paymentsDataAndAmt.put("pmtsList", paymentsPostedAndFailedReportVoList);
                 paymentsDataAndAmt.put("aggrBatchAmt", aggrBatchAmt);

                 logger.info("(+)getPaymentsFailedDetailReportData()");
                 return paymentsDataAndAmt;
        } else {
                return null;
        }
    }

    @Override
    public List<Payment> getPaymentByPaymentId(Long paymentId)throws EPWFDAOException{
             List<Payment> payments = null ;
             String searchQuery = null;
             logger.info("(+) getPaymentByPaymentId");
              try {
               // Returns the list as the query gives it; no match yields an empty list, not null.
               searchQuery = "select * from payment where PAYMENT_ID ="+paymentId+" ";
               Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
               payments=(List<Payment>)query.getResultList();
           } catch (Throwable e){
              throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
           }
            logger.info("(-) getPaymentByPaymentId");
           return payments;

    }

    @Override
    public List<Payment> getPaymentsByVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException{
               List<Payment> payments = null ;
               String searchQuery = null;
               logger.info("(+) getPaymentsByVendorPaymentId");
         	    try {
                	  searchQuery = "select * from payment where VENDOR_PAYMENT_ID = "+vendorPaymentId+" ";
                      Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                      payments=(List<Payment>)query.getResultList();
                } catch (Throwable e){
                      throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
                }
                logger.info("(-) getPaymentsByVendorPaymentId");
           return payments;
    }

    @Override
    public List<Payment> getPaymentsByBTN(String btn) throws EPWFDAOException {
               List<Payment> payments = null ;
               String searchQuery = null;
               logger.info("(+) getPaymentsByBTN");
                try {
                    // Only payment transactions are returned, newest payment id first.
                    searchQuery = "select * from payment where BILLING_APPLICATION_ACCNT_ID = ?1 AND transaction_type_cd='Payment' order by payment_id desc";
                    Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                    query.setParameter(1, btn);
                    payments=(List<Payment>)query.getResultList();
                } catch (Throwable e){
                    throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
                }
                logger.info("(-) getPaymentsByBTN");
           return payments;
    }

    @Override
    public Long getPaymentIdFromVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException {
        List<Payment> payments = null;
        String searchQuery = null;
        Long paymentId = null;
        logger.info("(+) getPaymentIdFromVendorPaymentId");
            try {
                // The id is embedded as a quoted literal. Only the first matching row is used;
                // with no match the method returns null.
                searchQuery = "select *  from payment where vendor_payment_id='"+vendorPaymentId+"' and transaction_type_cd='Payment'";
                Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
                payments = (List<Payment>)query.getResultList();
                if(payments != null && payments.size() > 0){
                    paymentId = payments.get(0).getPaymentId();
                }
                logger.info("PaymentId"+paymentId+" is fetched for Vendor payment id"+vendorPaymentId);
            } catch (Throwable e){
                throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
            }
        logger.info("(-) getPaymentIdFromVendorPaymentId");
        return paymentId;
    }

    @Override
    public Long getAssociatedPaymentIdFromSelectedId(Long paymentId) throws EPWFDAOException {
        logger.info("(+) getPaymentIdFromSearchId");
        Long associatedPaymentId = null;
        try {
            // If no payment has this id, the dereference below fails, and the failure is wrapped
            // in EPWFDAOException instead of returning null.
            Payment payment = this.findEntityById(paymentId);
            associatedPaymentId = payment.getAssociatedPaymentId();

            // This log line prints the input id twice; it does not show the associated id found.
            logger.info("PaymentId" + paymentId + " is fetched for Search id" + paymentId);
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Error fetching payment information", e);
        }
        logger.info("(-) getPaymentIdFromSearchId");
        return associatedPaymentId;
    }

    @Override
    public List<Payment> getAssociatedPaymentsForPaymentId(Long paymentId)throws EPWFDAOException{
         List<Payment> payments = null ;
         String searchQuery = null;
         logger.info("(+) getAssociatedPaymentsForPaymentId");
         try {
             searchQuery = "select * from payment where ASSOCIATED_PAYMENT_ID ="+paymentId+" ";
             Query query = entityManager.createNativeQuery(searchQuery,Payment.class);
             payments=(List<Payment>)query.getResultList();
         } catch (Throwable e){
            throw new EPWFDAOException(-1, "Failed to execute query["+searchQuery+"]", e);
         }
         logger.info("(-) getAssociatedPaymentsForPaymentId");
         return payments;
    }

    @Override
    public Long getPaymentIdBasedOnVendorpaymentId(String vendorPaymentId)throws EPWFDAOException{
        Long paymentId = null;

        try{
             Query query = entityManager.createNamedQuery("Payment.getPaymentIdBasedOnVendorpaymentId");
             query.setParameter(1, vendorPaymentId);
             List result = query.getResultList();

             // No match yields null rather than an exception.
             if(result == null || result.size() <= 0){
                 return null;
             }

             // The single selected value is expected to arrive as a BigDecimal; any other type
             // fails the cast and is wrapped in the DAO exception.
             BigDecimal num = (BigDecimal)result.get(0);
             paymentId = new Long(num.longValue());

             return paymentId;
        } catch (Throwable e) {
             throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentIdBasedOnVendorpaymentId]", e);
        }
    }

    @Override
    public Payment updateRestoralIndForPmntId(Long paymentId, String restoralInd) throws EPWFDAOException{

     Payment payment = null;

     try {
      payment = super.findById(paymentId);
      payment.setRestoralInd(restoralInd);
      // The last-update timestamp is set to the current time along with the indicator.
      payment.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
      super.merge(payment);
      // Flushing pushes the update to the database now, so constraint or lock failures surface
      // here and are wrapped, not at commit.
      super.flush();
      return  payment;
     } catch (Throwable e){
       throw new EPWFDAOException(-1, "Failed to updateRestoralIndForPmntId: paymentId["+paymentId+"]", e);
     }

    }

    @Override
    public List<Payment> getInvarientIdByBillingApplicationAcntNum(String billingApplicationAcntNum) throws EPWFDAOException {
        List<Payment> result = null;

        try{
             Query query = entityManager.createNamedQuery("Payment.getInvarientIdByBillingApplicationAcntNum");
             query.setParameter(1, billingApplicationAcntNum);
             result = query.getResultList();
             return result;
        } catch (Throwable e) {
             throw new EPWFDAOException(-1, "Failed to execute query[Payment.getInvarientIdByBillingApplicationAcntNum]", e);
        }
    }

    @Override
    public List<Payment> getPendingPaymentsByInvarientId(String invarientId) throws EPWFDAOException {

        List<Payment> paymentList = null;
        // Selects recurring ACH payments for the given vendor customer id that are in
        // Capture_Ready status, created in the last 90 days, and due today or later.
        final String selectQuery = "select * from payment where vendor_customer_id = ?1 and payment_status_cd='Capture_Ready' and payment_schedule_cd='Recurring' and payment_create_dt >= sysdate-90 and TRUNC(payment_process_dt) >= TRUNC(SYSDATE) and payment_method_cd='ACH' and vendor_cd='JPMC'";

        try {
            Query query = entityManager.createNativeQuery(selectQuery,Payment.class);
            query.setParameter(1, invarientId);
            paymentList=(List<Payment>)query.getResultList();
            return paymentList;
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["+selectQuery+"]", e);
        }

    }

    @Override
    public List<Payment> getScheduledPaymentsByStatusTransTypeAndScheduleCd(String btn, String pmtStatus,String transType,String pmtScheduledCd)throws EPWFDAOException{
             List<Payment> result = null;

             try{
                 // Bind order differs from the argument order: status, transaction type, schedule
                 // code, then btn last.
                 Query query = entityManager.createNamedQuery("Payment.getPaymentsByStatusTransactionTypeAndSchedule_cd");
                 query.setParameter(1, pmtStatus);
                 query.setParameter(2, transType);
                 query.setParameter(3, pmtScheduledCd);
                 query.setParameter(4, btn);
                 result = query.getResultList();
                 return result;
            } catch (Throwable e) {
                throw new EPWFDAOException(-1, "Failed to execute query[Payment.getPaymentsByStatusTransactionTypeAndSchedule_cd]", e);
            }
    }

}
