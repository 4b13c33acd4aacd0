/*
 * Declares the remote data-access contract for EnrollmentRequest records keyed by Long. Its
 * methods look records up by billing account, BTN, session id, wallet reference id, status lists,
 * service action codes and time windows. They write records in bulk, as batch merges, or as status
 * and notification updates, alongside the inherited generic operations.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.EnrollmentRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

/**
 * @Description Remote EnrollmentRequest DB Service Interface definition
 */
@Remote
public interface EnrollmentRequestDao extends
        EpwfAbstractDao<EnrollmentRequest, Long> {

    /**
     * Checks against a single status; checkEnrllmntRecExistByBANAndStatusList runs the same kind
     * of check against an ArrayList of statuses, and both return a primitive boolean.
     */
    public boolean checkEnrollmentRecExistByBANAndStatus(String billingAppAccntId,
            String status) throws EPWFDAOException;
    
    /**
     * The time window is a primitive int count of hours, so it cannot be null.
     */
    public List<EnrollmentRequest> getEnrollRecordsByStatusAndTime(
            String recordStatus, int timeInHours) throws EPWFDAOException;
    
    public List<EnrollmentRequest> getEnrollRecordsByStatus(
            String recordStatus) throws EPWFDAOException;
    
    public List<EnrollmentRequest> getEnrollRecordsBySessionId(
            String sessionId) throws EPWFDAOException;
    
    /**
     * Both list filters are raw Lists, so the compiler does not check their element types, and the
     * result is a primitive int.
     */
    public int getEnrollRecordsCountBySessionIdAndStatusNotIn(
    		String sessionId, List billingApplicationCodesList,List enrollmentReqStatus) throws EPWFDAOException;
    
    /**
     * days is a boxed Integer, so a null value can be passed.
     */
    public List<EnrollmentRequest> getEnrollmentRecordsByExpirydateMonthandBillingApplicationCode(
    		String billingApplicationCode, Integer days) throws EPWFDAOException;
    
    public boolean checkEnrllmntRecExistByBANAndStatusList(String billingAppAccntId,
            ArrayList<String> statusList) throws EPWFDAOException;
    
    /**
     * Returns a single entity, not a list; the overload below adds a java.util.Date argument.
     */
    public EnrollmentRequest getEnrollRecordsByBTN(
            String btnNumber) throws EPWFDAOException;

    public EnrollmentRequest getEnrollRecordsByBTN(
            String btnNumber, Date time) throws EPWFDAOException;

    public EnrollmentRequest getEnrollRecordsByBTNAndServiceActionCd(
            String btnNumber,ArrayList<String> serviceActionType) throws EPWFDAOException;

    public List<EnrollmentRequest> getEnrollRecordsByStatusList(
            ArrayList<String> recordStatus) throws EPWFDAOException;

    /**
     * Filters on lists of record status and service action codes, plus a single notification
     * status and a rule name.
     */
    public List<EnrollmentRequest> getEnrollmentRecordsByRecordStatusCdNotificationStatusServiceActionCdandRuleName (
    		List<String> recordStatusCdList, String notificationStatus, List<String> serviceActionCdList, String ruleName)
            throws EPWFDAOException;
    
    public List<EnrollmentRequest> getAutoPayEnrollmentRequestBySessionIdAndStatus( String sessionId, String status )
    		throws EPWFDAOException;
    
    /**
     * Returns a list, whereas mergeAllEnrollmentRequestsAsBatch takes the same kind of list and
     * returns nothing.
     */
    public List<EnrollmentRequest> persistTotalList(List<EnrollmentRequest> enrollmentList) throws EPWFDAOException;
    
    public EnrollmentRequest getEnrollmentReqRecordByWalletRefId(String walletRefId) throws EPWFDAOException;
    
    public void mergeAllEnrollmentRequestsAsBatch(List<EnrollmentRequest> enrollmentList) throws EPWFDAOException;
    
    public String getWalletRefValByBillingApplicationId( String billingAppId) throws EPWFDAOException;
 
    /**
     * statusList must be an ArrayList. The errorCd and errorMsg are passed in with the cancel.
     */
    public void updatePendingEnrollmentsToCanceled(String btnNumber, ArrayList<String> statusList, String errorCd, String errorMsg) throws EPWFDAOException;
    
    /**
     * Returns one entity for a BTN, like getEnrollRecordsByBTN, but with no Date or status
     * argument.
     */
    public EnrollmentRequest getLatestEnrollmentRecordByBTN( String btnNumber) throws EPWFDAOException ;
   
    /**
     * Takes enrollment ids as ArrayList<Long> and applies one notification status to all of them.
     */
    public void updateNotificationStatusforSuccessfullRecords( ArrayList<Long> enrollmentIdlist, String notificationStatus) throws EPWFDAOException;
    
    public EnrollmentRequest getEnrollRecordsByBTNAndSourceApplicationCd(String btnNumber, String scourceApplicationCd) throws EPWFDAOException;
    
    /**
     * Declares no EPWFDAOException, unlike the inherited createEntity, so it cannot raise that
     * checked exception.
     */
    public EnrollmentRequest createEnrollmentRequest(EnrollmentRequest enrollmentReq);
    
}
