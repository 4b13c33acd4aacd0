/*
 * Maintains payment consent recording rows: changes the status of one record or of a list, reads a
 * batch's records by status with an optional row limit, and bulk-updates statuses with native SQL
 * filtered by payment method. The entity updates load each record with the inherited findById, set
 * the status and audit fields, then merge and flush, so the SQL runs immediately inside the
 * caller's transaction and database errors surface within the call. Every method wraps any
 * Throwable in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentConsentRecording;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentConsentRecordingDao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * Session Bean implementation class PaymentConsentRecordingDaoBean
 */
@Stateless(name = "PaymentConsentRecordingDao", mappedName = "com.minozo.epwf.services.dao.PaymentConsentRecordingDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)

public class PaymentConsentRecordingDaoBean extends EpwfAbstractDaoBean<PaymentConsentRecording, Long> implements PaymentConsentRecordingDao {
	
	/**
     * Default constructor.
     */
    public PaymentConsentRecordingDaoBean() {
    }
    
    /**
     * Loads the record by id, sets the new status plus last-updated user and time, and returns the
     * same entity object that was loaded.
     */
    @Override
    public PaymentConsentRecording updatePaymentConsentStatus(Long paymentConsentRecordingId , String newStatusCd , String lastUpdtUser) throws EPWFDAOException {
 
        PaymentConsentRecording dbPaymentConsentRecording = null;
        try {
        	// Retrieve the record from the payment_consent_recording table.
    		dbPaymentConsentRecording = super.findById(paymentConsentRecordingId);
    		
    		// Update the status. 
    		dbPaymentConsentRecording.setRecordStatusCd(newStatusCd);
			// Audit user and time are set together with the status so the row records who changed
			// it and when.
			dbPaymentConsentRecording.getAuditFields().setLastUpdatedBy(lastUpdtUser);
			// Current time from the system clock, at millisecond precision.
			dbPaymentConsentRecording.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
			    		
    		// Merge the updated record back into the payment_consent_recording table.
    		super.merge(dbPaymentConsentRecording);

    		// Flush the changes to the database. 
            super.flush();   		
    	   		
        } catch (Throwable e) {
        	throw new EPWFDAOException(-1,"Failed to execute updatePaymentConsentStatus to status["+newStatusCd+"]", e);
        }
        return dbPaymentConsentRecording;

    }

    /**
     * Each list element supplies only its id; its other fields are ignored and the stored record
     * is reloaded and updated instead. An empty list changes nothing. Because each record is
     * flushed inside the loop, a failure on the third record leaves the first two already written
     * to the database within the same transaction.
     */
    @Override
    public void updatePaymentConsentStatus(List<PaymentConsentRecording> paymentConsentRecs, String newStatusCd , String lastUpdtUser) throws EPWFDAOException {

        // Reused on every pass; it holds the record that is currently being updated.
        PaymentConsentRecording dbPaymentConsentRecording = null;
        try {
            // Retrieve each record from the payment_consent_recording table.
            for (PaymentConsentRecording paymentConsentRec : paymentConsentRecs) {
            	dbPaymentConsentRecording = super.findById(paymentConsentRec.getPaymentConsentRecordingId());
	        	// Update the status. 
	    		dbPaymentConsentRecording.setRecordStatusCd(newStatusCd);
				dbPaymentConsentRecording.getAuditFields().setLastUpdatedBy(lastUpdtUser);
				dbPaymentConsentRecording.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
				    		
	    		// Merge the updated record back into the payment_consent_recording table.
	    		super.merge(dbPaymentConsentRecording);

	    		// Flush the changes to the database. 
	            super.flush();   		
            }

    	   		
        } catch (Throwable e) {
        	throw new EPWFDAOException(-1,"Failed to execute updatePaymentConsentStatus for list of records to status["+newStatusCd+"]", e);
        }
    }

    /*
     * Retrieve the List of PaymentConsentRecording records by status.
     */
    @Override
    public List<PaymentConsentRecording> getPaymentConcentRecordingListByStatusandBatch(String recordStatusCd, Long batchTransactionId, Long batchSize) throws EPWFDAOException {
    	
    	// The null batchSize picks the query. With no size, ByStatus binds status as ?1 and batch
    	// id as ?2; with a size of 500, the batch query binds batch id as ?1, status as ?2 and 500
    	// as ?3.
    	List<PaymentConsentRecording> paymentConsentRecordingList = null;
    	Query query = null;
        try {
        	if(batchSize == null) {
            	query = entityManager.createNamedQuery("PaymentConsentRecording.ByStatus");
            	query.setParameter(1, recordStatusCd);
            	query.setParameter(2,batchTransactionId);
        	} else {
	            // Retrieve the records of the batch with the given status, limited to batchSize.
	            query = entityManager.createNamedQuery("PaymentConsentRecording.getPaymentConcentRecordingListByStatusandBatch");
	            query.setParameter(1,batchTransactionId);
	            query.setParameter(2,recordStatusCd);
	            query.setParameter(3,batchSize);
        	}
            
            // The result is returned as the query produces it; there is no null or empty check.
            paymentConsentRecordingList = query.getResultList();

        } catch (Throwable e) {
            // The message spells out a SQL text built from the arguments for logging only; it is
            // not the query that was run.
            throw new EPWFDAOException(-1,"Failed to execute query[SELECT * FROM payment_consent_recording WHERE " +
            "batch_transaction_id = "+batchTransactionId+
            "AND record_status_cd = "+recordStatusCd+
            "AND   ROWNUM <="+batchSize, e);
        }
        return paymentConsentRecordingList;
    }

    /**
     * Changes every row of the batch that has status whereStatusCd and whose payment uses
     * paymentMethodCd to statusCd, all in one statement.
     */
    @Override
    public void updateCardRecordStatus(String statusCd, String whereStatusCd, Long batchTrasactionId, String paymentMethodCd) throws EPWFDAOException {
 
        try {
        	// The correlated subquery keeps only rows whose payment_id matches a payment with the
        	// given payment_method_cd; rows for other methods keep their status.
        	String updtQuery = "UPDATE payment_consent_recording a SET record_status_cd = ?1 WHERE " + 
        						"record_status_cd = ?2 AND batch_transaction_id = ?3 AND a.payment_id IN "+ 
        						"(SELECT payment_id FROM payment WHERE payment_id = a.payment_id AND payment_method_cd = ?4)";
        	
        	// Native bulk SQL bypasses the persistence context, so PaymentConsentRecording
        	// entities already loaded in this transaction keep their old status in memory.
        	Query query = entityManager.createNativeQuery(updtQuery).
        					setParameter(1, statusCd).
        					setParameter(2, whereStatusCd).
        					setParameter(3, batchTrasactionId).
        					setParameter(4, paymentMethodCd);
        	// The count of updated rows is discarded, so zero matches is not reported.
        	query.executeUpdate();
    		
            super.flush();   		
    	   		
        } catch (Throwable e) {
        	throw new EPWFDAOException(-1,"Failed to updatePaymentStatusWithSQL for the Batch Id"+ batchTrasactionId, e);
        }
    }

}
