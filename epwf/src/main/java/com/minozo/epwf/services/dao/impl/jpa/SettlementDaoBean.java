/*
 * Reads and changes SETTLEMENT rows for batch transactions. Single-row status changes load the
 * entity by id, edit it in memory and merge it. Bulk deletes, bulk status changes, amount sums and
 * the unprocessed count run as native SQL keyed on BATCH_TRANSACTION_ID. Every write is flushed at
 * once, so later queries in the same transaction see it. Every failure, checked or not, is
 * rethrown as EPWFDAOException with code -1, and the sum methods return null, not zero, when no
 * row matches.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.Settlement;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.SettlementDao;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

/**
 * REQUIRED makes each method join the caller's transaction, or start one if none is active, so a
 * flush here sends SQL but does not commit it.
 */
@Stateless(name = "SettlementDao", mappedName = "com.minozo.epwf.services.dao.SettlementDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SettlementDaoBean extends
        EpwfAbstractDaoBean<Settlement, java.lang.Long> implements
        SettlementDao
{

    @Override
    public void delete
    (
            Settlement settlement
    )
    throws EPWFDAOException
    {
        try
        {

            // A null settlement does nothing; deletion goes by id, so only getSettlementId of the
            // passed object matters, not whether that object is managed.
            if(settlement != null)
            {
                super.deleteEntity(settlement.getSettlementId());
                // Flushing makes the DELETE reach the database inside this try, so a constraint
                // error is wrapped here instead of surfacing later at commit.
                super.flush();
            }
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to delete entity["+Settlement.class.getName()+"] by id["+settlement.getSettlementId()+"]",e);
        }
    }
    
    /**
     * Deletes Settlement Record by batch transaction id
     */
    @Override
    public void deleteSettlementRecords
    (
            Long batchTransactionId
    )
    throws EPWFDAOException
    {
        try
        {
            // Removes every row of the batch in one statement without loading them; as with any
            // JPA bulk statement, entities already held in the persistence context are not
            // refreshed by it.
            final String deleteQry = "DELETE FROM SETTLEMENT WHERE BATCH_TRANSACTION_ID = ?1";
            Query query = entityManager.createNativeQuery(deleteQry).
                setParameter(1, batchTransactionId);
            query.
                executeUpdate();
            // The flush sends any entity changes still pending in the context, so they fail or
            // succeed here, inside this try.
            super.flush();
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to delete entity["+Settlement.class.getName()+"] by batch transaction id["+batchTransactionId+"]",e);
        }
    }

    /**
     * Updates status in Settlement records.
     */
    @Override
    public Settlement updateSettlementRecordStatus(Long settlementId,
            String settlementRecStatCd, String usr) throws EPWFDAOException
    {
        Settlement settlement = null;
        
        try
        {
            settlement = super.findById(settlementId);
            // The loaded entity is edited in place, then merge plus flush write the new status and
            // audit fields before this same instance is returned.
            settlement.setRecordStatusCd(settlementRecStatCd);
            settlement.getAuditFields().setLastUpdatedBy(usr);
            // The update time comes from the JVM clock, not the database clock.
            settlement.getAuditFields().setLastUpdateDate(
                    new Timestamp(Calendar.getInstance().getTimeInMillis()));
            
            super.merge(settlement);
            super.flush();
        }
        catch (Throwable e)
        {
                throw new EPWFDAOException(-1, "Failed to updateSettlementRecordStatus: settlementId["+settlementId+"]",e);
        }
        return settlement;
        
    }

    @Override
    public Double calculateFeeAmtTotalonDABlock(Long batchTransactionId,
            String daNum) throws EPWFDAOException
    {
        Double totalFeeAmt = null;
        try
        {
            // SUM without GROUP BY always yields exactly one row, which holds SQL NULL when no row
            // has this batch id and deposit_advice_no; that is why get(0) is always reachable and
            // the null check below is needed.
            String queryStr = "SELECT SUM(fee_amt) FROM settlement" + 
                " WHERE batch_transaction_id = ?1 and deposit_advice_no = ?2" ;
            
            Query query = entityManager.createNativeQuery(queryStr);
            query.setParameter(1, batchTransactionId);
            query.setParameter(2, daNum);
            List result = query.getResultList();
            // The cast assumes the driver returns the numeric sum as BigDecimal; any other type
            // raises ClassCastException, which the catch wraps like a query failure.
            BigDecimal num = (BigDecimal) result.get(0);  
            if (num != null)
            {
                // The sum is turned into a double, so an amount such as 0.10 is held only
                // approximately by the caller.
                totalFeeAmt = new Double(num.doubleValue()); 
            }
            
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to calculateFeeAmtTotalonDABlock: batchTransactionId["+batchTransactionId+"]"+", daNum["+daNum+"]",e);
        }
        return totalFeeAmt;
    }

    @Override
    public Double calculateGrossAmtTotalonDABlock(Long batchTransactionId,
            String daNum) throws EPWFDAOException
    {
        Double totalGrossAmt = null;
        try
        {
            // Same shape as the fee total but adds up gross_amt, and returns null when the batch
            // and deposit_advice_no pair has no rows.
            String queryStr = "SELECT SUM(gross_amt) FROM settlement" + 
            " WHERE batch_transaction_id = ?1 and deposit_advice_no = ?2" ;
            
            Query query = entityManager.createNativeQuery(queryStr);
            query.setParameter(1, batchTransactionId);
            query.setParameter(2, daNum);
            List result = query.getResultList();
            BigDecimal num = (BigDecimal) result.get(0);            
            if (num != null)
            {
                totalGrossAmt = new Double(num.doubleValue()); 
            }

        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to calculateGrossAmtTotalonDABlock: batchTransactionId["+batchTransactionId+"]"+", daNum["+daNum+"]",e);
        }
        return totalGrossAmt;
    }

    @Override
    public Double calculateNetAmtTotalonDABlock(Long batchTransactionId,
            String daNum) throws EPWFDAOException
    {
        Double totalNetAmt = null;
        try
        {
            // Same shape as the fee total but adds up net_amt, and returns null when the batch and
            // deposit_advice_no pair has no rows.
            String queryStr = "SELECT SUM(net_amt) FROM settlement" + 
            " WHERE batch_transaction_id = ?1 and deposit_advice_no = ?2" ;
            
            Query query = entityManager.createNativeQuery(queryStr);
            query.setParameter(1, batchTransactionId);
            query.setParameter(2, daNum);
            List result = query.getResultList();
            BigDecimal num = (BigDecimal) result.get(0);
            if (num != null)
            {
                totalNetAmt = new Double(num.doubleValue()); 
            }
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to calculateNetAmtTotalonDABlock: batchTransactionId["+batchTransactionId+"]"+", daNum["+daNum+"]",e);
        }
        return totalNetAmt;
    }

    /**
     *@param Long - batchTransactionId
     *
     *
     * Get Settlement Ids by batch transaction id  
     *  
     */
    @Override
    public List<Long> getSettlementIdsbyTransactionId(Long batchTransactionId)
            throws EPWFDAOException
    {
        List<Long> ids = null;
        try
        {
            Query query = entityManager.
            createNamedQuery("Settlement.getSettlementIdsbyBatchTrxId");
        
            // Binds the batch id as positional parameter 1.
            query.setParameter(1, batchTransactionId);
           
            // The raw provider list is assigned without a check, so its elements are Longs only if
            // the named query selects ids.
            ids=query.getResultList();
            
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getSettlementIdsbyTransactionId: batchTransactionId["+batchTransactionId+"]",e);
        }
        return ids;
    }

    /**
     *@param Long - batchTransactionId
     *@param String - RecordStatus
     *
     *
     * Get Settlement Records by batchTransactionId and RecordStatus  
     *  
     */
    @Override
    public List<Settlement> getSettlementRecordsbyTransactionIdAndStatus(Long batchTransactionId, String status)
            throws EPWFDAOException
    {
        List<Settlement> settlementRecList = null;
        try
        {
            Query query = entityManager.
            createNamedQuery("Settlement.getSettlementRecsbyBatchTrxIdAndStatus");
        
            // Parameters are bound by position: the batch id is 1 and the record status is 2.
            query.setParameter(1, batchTransactionId);
            query.setParameter(2, status);
            settlementRecList=query.getResultList();
            
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getSettlementRecordsbyTransactionIdAndStatus: batchTransactionId["+batchTransactionId+"],RecordStatusCd" +
                                          "["+status+"]",e);
        }
        return settlementRecList;
    }



    /**
     * Marks pending settlement records of the batch as processed when they match
     * a completed capture of a payment with the same gross amount.
     */
    @Override
    public void markValidSettlementRecords
    (
            Long batchTransactionId
    )
            throws EPWFDAOException
    {
        // Sets a row to 'Processed' only when all of these hold: it belongs to the batch, is
        // 'Pending', and has VOUCHER_TYPE_CD 'I'; its TRANSACTION_REFERENCE_ID equals the
        // SERVICE_TRANSACTION_ID of a 'Capture' message in 'Capture_Completed' status for the same
        // payment; and that payment has type 'Payment'.
        java.lang.StringBuffer updateQuery = new java.lang.StringBuffer();       
        updateQuery.append("UPDATE SETTLEMENT");
        updateQuery.append(" SET RECORD_STATUS_CD").append(" = 'Processed'");
        updateQuery.append("WHERE   SETTLEMENT_ID IN ") ;
        updateQuery.append("(SELECT   S.SETTLEMENT_ID");
        updateQuery.append(" FROM PAYMENT P, PAYMENT_SERVICE_MESSAGE PSM, SETTLEMENT S");
        updateQuery.append(" WHERE P.PAYMENT_ID = PSM.PAYMENT_ID");
        updateQuery.append(" AND S.PAYMENT_ID = P.PAYMENT_ID");
        updateQuery.append(" AND PSM.SERVICE_TYPE_CD = 'Capture'");
        updateQuery.append(" AND PSM.SERVICE_STATUS_CD = 'Capture_Completed'");
        updateQuery.append(" AND PSM.SERVICE_TRANSACTION_ID = S.TRANSACTION_REFERENCE_ID");
        updateQuery.append(" AND S.BATCH_TRANSACTION_ID").append(" = ?1");
        updateQuery.append(" AND S.RECORD_STATUS_CD = 'Pending'");
        updateQuery.append(" AND S.VOUCHER_TYPE_CD = 'I'");
        // Amounts must match exactly: 100.00 + 8.25 + 2.50 = 110.75 matches a GROSS_AMT of 110.75,
        // while 110.74 leaves the row Pending; if any of the three amounts is NULL the sum is NULL
        // and the row never matches.
        updateQuery.append(" AND (P.PAYMENT_AMT + P.TOTAL_TAX_AMT + P.CONVENIENCE_FEE_AMT) = S.GROSS_AMT");
        updateQuery.append(" AND P.TRANSACTION_TYPE_CD = 'Payment') ");
        

        try
        {
                Query query = entityManager.createNativeQuery(updateQuery.toString()).
                    setParameter(1, batchTransactionId);
                query.executeUpdate();
                super.flush();
        }
        catch (Throwable e)
        {
            // The stack trace goes to standard error before the exception is wrapped, so it is
            // printed even if the caller swallows the wrapper.
            e.printStackTrace();
            
            throw new EPWFDAOException(-1,"Failed to updateValidSettlementRecords: batchTransactionId["+batchTransactionId+"]",e);
        }
        
    }
  
    
    @Override
    public void updateSettlementRecStatusByBatTranIdAndStatus(Long batchTransactionId,
                                                              String currentRecordStatus,
                                                              String newRecordStatus)
        throws EPWFDAOException
    {
        // Moves every row of the batch from one status to another in one statement; rows in any
        // other status are untouched, so repeating the call with the same pair changes nothing
        // more.
        java.lang.StringBuilder updateQuery = new java.lang.StringBuilder();
        
        updateQuery.append("UPDATE SETTLEMENT");
        updateQuery.append(" SET RECORD_STATUS_CD = ?1");
        updateQuery.append(" WHERE BATCH_TRANSACTION_ID = ?2");
        updateQuery.append(" AND RECORD_STATUS_CD = ?3");
        
        try
        {
            Query query = entityManager.createNativeQuery(updateQuery.toString());
            // Bindings follow the SQL text: 1 is the new status, 2 the batch id, 3 the current
            // status.
            query.setParameter(1, newRecordStatus);
            query.setParameter(2, batchTransactionId);
            query.setParameter(3, currentRecordStatus);
            
            query.executeUpdate();
            super.flush();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            
            throw new EPWFDAOException(-1,"Failed to updateSettlementRecStatusByBatTranIdAndStatus: batchTransactionId["+batchTransactionId+"]",e);
        }
        
    }
  
    /**
     *@param Long - batchTransactionId
     *
     *
     * Get count of Unprocessed Settlement Records by batchTransactionId 
     */
    @Override
    public int getUnProcessedSettRecCountByBatchTranId(final Long batchTransactionId)
            throws EPWFDAOException
    {
        int recCount = 0;
        
        try
        {
            // Counts rows of the batch not yet 'Processed' and skips rows whose record_typ is
            // 'CNT'; a row with a NULL status or NULL type is also left out, because NOT IN
            // against NULL is never true.
            String queryStr = "SELECT COUNT(*) FROM settlement" + 
                " WHERE batch_transaction_id = ?1 and record_status_cd not in ('Processed')" + 
                " and record_typ not in ('CNT')" ;
            
            Query query = entityManager.createNativeQuery(queryStr);
            query.setParameter(1, batchTransactionId);
            List result = query.getResultList();
            // COUNT(*) always yields one row; the cast assumes a BigDecimal, and the null guard
            // falls back to 0.
            BigDecimal count = (BigDecimal) result.get(0);
            if (count == null)
            {
                count = new BigDecimal(0); 
            }
            recCount = count.intValue();
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getUnProcessedSettRecCountByBatchTranId: batchTransactionId["+batchTransactionId+"]"+e);
        }
        
        return recCount;
    }

    /**
     *@param Long - batchTransactionId
     *
     *
     * Get Settlement Records by batchTransactionId
     *  
     */
    @Override
    public List<Settlement> getSettlementRecordsbyTransactionId
    (
            Long batchTransactionId
    )
            throws EPWFDAOException
    {
        List<Settlement> settlementRecList = null;
        try
        {
            Query query = entityManager.
            createNamedQuery("Settlement.getSettlementRecsbyBatchTrxId");
        
            // Binds the batch id as positional parameter 1 of the named query; all matching
            // entities are returned, whatever their status.
            query.setParameter(1, batchTransactionId);
            settlementRecList=query.getResultList();
            
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getSettlementRecordsbyTransactionId: batchTransactionId["+batchTransactionId,e);
        }
        return settlementRecList;
    }
}
