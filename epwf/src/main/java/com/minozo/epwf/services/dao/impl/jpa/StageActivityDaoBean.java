/*
 * Reads and changes STAGE_DESIGNER_ACTIVITY rows through the StageActivity entity within a
 * REQUIRED container transaction. Lookups use named queries: by status with a batch id, by status
 * with an activity type, or by payment id with an activity type. Single-row changes load the
 * entity by id, set a status, batch id or comment, stamp the audit fields with user EPWF_APP and
 * the JVM time, then merge and flush. Batch assignment instead runs native SQL over chunks of ids,
 * and new rows for failed payments start as Pending.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.StageActivity;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageActivityDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

@Stateless(name = "StageActivityDao", mappedName = "com.minozo.epwf.services.dao.StageActivityDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StageActivityDaoBean extends
        EpwfAbstractDaoBean<StageActivity, java.lang.Long> implements
        StageActivityDao
{

    /**
     * Gets stage activity records by status and batchTransactionId.
     * @throws EPWFDAOException
     */
    @Override
    public List<StageActivity> getStageActivityRecordsByStatusAndBatchId
    (
            String stageActivityRecordStatus,
            Long   batchTransactionId
    )
    throws EPWFDAOException
    {
        List<StageActivity> stageActivityRecords = null;
        
        try
        {
        
            Query query = entityManager.
            createNamedQuery("StageDesignerActivity.GetRecordsByStatusAndBatchId");
            
            // Parameters are bound by position: status first, then batch id.
            query.setParameter(1, stageActivityRecordStatus);
            query.setParameter(2, batchTransactionId);
            stageActivityRecords=query.getResultList();
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getStageActivityRecordsBy: Status["+stageActivityRecordStatus+"], "+
                                          "batchTransactionId["+batchTransactionId+"]",e);
        }
        return stageActivityRecords;
        
    }

    /**
     * Gets stage activity records by status and activity type.
     * @throws EPWFDAOException
     */
    @Override
    public List<StageActivity> getStageActivityRecordsByStatusAndActivityType
    (
            String stageActivityRecordStatus,
            String activityType
    )
    throws EPWFDAOException
    {
        List<StageActivity> stageActivityRecords = null;
        try
        {

            Query query = entityManager.
            createNamedQuery("StageDesignerActivity.GetRecordsByStatusAndActivityType");
            // Parameters are bound by position: status first, then activity type.
            query.setParameter(1, stageActivityRecordStatus);
            query.setParameter(2, activityType);
            stageActivityRecords=query.getResultList();
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getStageActivityRecordsBy: Status["+stageActivityRecordStatus+"], "+
                                          "activityType["+activityType+"]",e);
        }
        return stageActivityRecords;
    }
    
    /**
     * Gets stage activity records by payment Id and activity type.
     * @throws EPWFDAOException
     */
    @Override
    public StageActivity getStageActivityRecordsByPaymentIdAndActivityType
    (
            Long paymentId,
            String activityType
    )
    throws EPWFDAOException
    {
        StageActivity stageActivityRecord = null;
        try
        {

            Query query = entityManager.
            createNamedQuery("StageDesignerActivity.GetRecordsByPaymentIdAndActivityType");
            query.setParameter(1, paymentId);
            query.setParameter(2, activityType);
            // When several rows match only the first is returned; an empty result makes get(0)
            // throw, which the caller receives as EPWFDAOException rather than null.
            stageActivityRecord=(StageActivity)query.getResultList().get(0);
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to getStageActivityRecordsBy: PaymentId["+paymentId+"], "+
                                          "activityType["+activityType+"]",e);
        }
        return stageActivityRecord;
     }
   

    /**
     * Sets the batch transaction id on the given stage activity records,
     * one update per delimited chunk of ids.
     */
    @Override
    public void updateBatchTransactionIdForStageActivityRecords(List<Long> stageActivityIds, Long batchTransactionId) 
    throws EPWFDAOException
    {
        try
            {
                String updtQuery = ""; 
                // Each element of the returned array is pasted verbatim between the IN parentheses
                // of one UPDATE; a null array means no statement runs and the method returns
                // quietly.
                String[] stageActivityIdsListSql = MiscUtils.getDelimtedContent(stageActivityIds);
                
                if(stageActivityIdsListSql != null)
                {   
                    for(int i =0;i <stageActivityIdsListSql.length ;i++)
                    { 
                          // Here the audit columns are set in SQL, with user EPWF_APP and the
                          // database's sysdate, unlike the entity-based updates below, which use
                          // the JVM clock.
                          updtQuery = new StringBuilder("update STAGE_DESIGNER_ACTIVITY"
                                  + " set BATCH_TRANSACTION_ID = ? , LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate"
                                  + " where STAGE_DESIGNER_ACTIVITY_ID in (" + stageActivityIdsListSql[i] + ")").toString();

                          Query query = entityManager
                            .createNativeQuery(updtQuery).
                                setParameter(1, batchTransactionId);
                          // Each chunk is executed and flushed on its own inside the loop, so a
                          // failure in a later chunk stops the loop after earlier chunks have
                          // already been sent.
                          query.executeUpdate();
                          super.flush();
                    }
                }
            }
            catch (Throwable e)
            {
               throw new EPWFDAOException(-1,"Failed to execute update BatchTransactionId For StageActivityRecords for batchTransactionId["+batchTransactionId+"] ",e);
            }
    }
    
    /**
     * Updates status in stage activity records.
     * @throws EPWFDAOException
     */
    @Override
    public void updateStageActivityRecordStatus
    (
            Long   stageActivityId,
            String status
     
    )
    throws EPWFDAOException
    {
        StageActivity stageActivityRecord = null;
        
        try
        {
            // The audit object is changed and then set back before merge, so the change is kept
            // whether or not getAuditFields hands out the entity's own instance.
            stageActivityRecord = super.findById(stageActivityId);
            AuditingFields audit = stageActivityRecord.getAuditFields();

            stageActivityRecord.setRecordStatusCd(status);
             
            audit.setLastUpdatedBy("EPWF_APP");
            audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            stageActivityRecord.setAuditFields(audit);
            super.merge(stageActivityRecord);
            super.flush();
        }
        catch (Exception e)
        {
            throw new EPWFDAOException(-1,"Failed to updateStageActivityRecordStatus: stageActivityId["+stageActivityId+"]",e);
        }
        
    }
   
    /**
     * Updates status in stage activity records.
     * @throws EPWFDAOException
     */
    @Override
    public void updateStageActivityRecordStatus
    (
            Long   stageActivityId,
            String status,
            Long batchTransId
     
    )
    throws EPWFDAOException
    {
        StageActivity stageActivityRecord = null;
        
        try
        {
            // Same steps as the two-argument version, but it also moves the row to batchTransId in
            // the same merge.
            stageActivityRecord = super.findById(stageActivityId);
            AuditingFields audit = stageActivityRecord.getAuditFields();

            stageActivityRecord.setRecordStatusCd(status);
            stageActivityRecord.setBatchTransactionId(batchTransId);
            audit.setLastUpdatedBy("EPWF_APP");
            audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            stageActivityRecord.setAuditFields(audit);
            super.merge(stageActivityRecord);
            super.flush();
        }
        catch (Exception e)
        {
            throw new EPWFDAOException(-1,"Failed to updateStageActivityRecordStatus: stageActivityId["+stageActivityId+"]",e);
        }
        
    }
     
    /**
     * Updates comment in stage activity records.
     * @throws EPWFDAOException
     */
    @Override
    public void updateStageActivityRecordComment
    (
            Long   stageActivityId,
            String recordComment
     
    )
    throws EPWFDAOException
    {
        StageActivity stageActivityRecord = null;
        
        try
        {
            // Only the comment and the audit fields change; the record status is left as it is.
            stageActivityRecord = super.findById(stageActivityId);
            AuditingFields audit = stageActivityRecord.getAuditFields();

            stageActivityRecord.setRecordComment(recordComment);
            audit.setLastUpdatedBy("EPWF_APP");
            audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            stageActivityRecord.setAuditFields(audit);
            super.merge(stageActivityRecord);
            super.flush();
        }
        catch (Exception e)
        {
            throw new EPWFDAOException(-1,"Failed to updateStageActivityRecordStatus: stageActivityId["+stageActivityId+"]",e);
        }
        
    }
    
    /**
     * Create stage activity records for failure payments.
     * @throws EPWFDAOException
     */
    @Override
    public StageActivity stageFailurePaymentRecords
    (
            Long   paymentId,
            String activityType,
            String designerProcessInputVal,
            String paymentStaus
    )
    throws EPWFDAOException
    {
        StageActivity stageActivityRec = new StageActivity();
        
        try
        {
            stageActivityRec.setPaymentId(paymentId);
            stageActivityRec.setActivityTypeCd(activityType);
            stageActivityRec.setDesignerProcessInputVal(designerProcessInputVal);
            // Every staged failure row starts as Pending, taken from the reference-data enum name
            // so the string matches the other Pending codes.
            stageActivityRec.setRecordStatusCd(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
            stageActivityRec.setPaymentStatusCd(paymentStaus);
            
            AuditingFields auditFields = new AuditingFields();

            stageActivityRec.setAuditFields(auditFields);
            // The instance returned by createEntity replaces the local one, and that returned
            // instance is what the caller receives after the flush.
            stageActivityRec = createEntity(stageActivityRec);
            super.flush();
        }
        catch (Throwable e)
        {
            throw new EPWFDAOException(-1,"Failed to createstageFailureRecord: paymentId["+paymentId+"]",e);
        }
        return stageActivityRec;
    }

}
