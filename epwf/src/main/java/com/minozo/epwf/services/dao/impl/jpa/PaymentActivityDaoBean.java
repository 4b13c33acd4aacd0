/*
 * Reads payment activity rows for one payment id through two named JPA queries: one returns only
 * the first row as the latest record, the other returns the whole history list. Both methods run
 * in a container transaction (REQUIRED) using the inherited entityManager. Each logs an entry line
 * marked (+) and an exit line marked (-). Any Throwable from building or running a query is
 * rethrown as EPWFDAOException with code -1 and the payment id in the message.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentActivity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentActivityDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session Bean implementation class PaymentActivityDaoBean
 */
@Stateless(name = "PaymentActivityDao", mappedName = "com.minozo.epwf.services.dao.PaymentActivityDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentActivityDaoBean extends EpwfAbstractDaoBean<PaymentActivity, Long> implements PaymentActivityDao {


   /**
    * Static logger shared by every instance of the bean; it writes the entry and exit info lines.
    */
   private static Log log = LogFactory.getLog(PaymentActivityDaoBean.class);
    /**
     * Default constructor.
     */
    public PaymentActivityDaoBean() {
    }

     /*
     * Retrieve the Active PaymentActivity List based on the paymentId to get the latest payment record
     */
    @Override
    public PaymentActivity getLatestPaymentActivityRecord(Long paymentId) throws EPWFDAOException {
        log.info("(+)getLatestPaymentActivityRecord(): paymentId:"+paymentId);

        // Stays null when the query finds no rows, so the caller gets null rather than an
        // exception for an unknown payment.
        PaymentActivity payActivity = null;
        try {
            // The query is looked up by name, so its ORDER BY alone decides which row counts as
            // the latest.
            Query query = entityManager.createNamedQuery("PaymentActivity.getLatestPaymentActivityRecord");
            // Bound by position, so the named query must use the ?1 placeholder.
            query.setParameter(1,paymentId);

            @SuppressWarnings("unchecked")
            List<PaymentActivity> paymentActivityList = query.getResultList();
            // Only the first row is kept: with three rows returned, the first is the result and
            // the other two are dropped; with none, null is returned.
            if(paymentActivityList != null && paymentActivityList.size() > 0) {
                payActivity = paymentActivityList.get(0);
            }
        } catch (Throwable e) {
            // Catching Throwable means Errors as well as runtime exceptions reach the caller as
            // EPWFDAOException.
            throw new EPWFDAOException(-1,"Failed to execute query[PaymentActivity.getLatestPaymentActivityRecord] by paymentId["+ paymentId +"]", e);
        }
        log.info("(-)getLatestPaymentActivityRecord()");
        return payActivity;
    }

    /*
     * Retrieve the Active PaymentActivity List based on the paymentId to get history of the payment status
     */
    @Override
    public List<PaymentActivity> getPaymentActivityRecords(Long paymentId) throws EPWFDAOException {
        // The history is returned whole, in the named query's order, with no limit on row count.
        log.info("(+)getPaymentActivityRecords(): paymentId:"+paymentId);

        List<PaymentActivity> paymentActivityList = null;

        try {
            Query query = entityManager.createNamedQuery("PaymentActivity.getPaymentHistoryRecords");
            query.setParameter(1,paymentId);

            // Unchecked cast; the list holds whatever the named query selects.
            paymentActivityList = (List<PaymentActivity>)query.getResultList();
            // A null list returns null at once; an empty list does not take this branch and is
            // returned as is, logging size 0.
            if(paymentActivityList == null) {
                log.info("(-)getPaymentActivityRecords(): paymentActivityList size is 0");
                return null;
            }
        } catch (Throwable e) {
            throw new EPWFDAOException(-1,"Failed to execute query[PaymentActivity.getPaymentHistoryRecords] by paymentId["+ paymentId +"]", e);
        }
        log.info("(-)getPaymentActivityRecords(): paymentActivityList size:"+paymentActivityList.size());
        return paymentActivityList;
    }

}
