/*
 * Data access for enrollment request records, run as a stateless EJB on top of
 * EpwfAbstractDaoBean, whose inherited entityManager, createEntity, merge and flush it uses. Each
 * method builds a named JPQL query or a native query on the enrollment_request table, binds
 * positional parameters, and either returns the list or reduces it to the first row, a count or a
 * boolean. Any failure inside a query block is rethrown as EPWFDAOException with code -1 and the
 * query text. Some time windows are read from PropertyManager on every call. Calls join the
 * caller's transaction, except createEnrollmentRequest, which runs in a transaction of its own.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EnrollmentRequest Data Access Object for database. This class is responsible for all database related
 * interactions.
 */
@Stateless(name = "EnrollmentRequestDao", mappedName = "com.minozo.epwf.services.dao.EnrollmentRequestDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class EnrollmentRequestDaoBean extends EpwfAbstractDaoBean<EnrollmentRequest, Long> implements
                                                                                           EnrollmentRequestDao {

    /**
     * Shared by all bean instances; used for debug and info tracing of the query object and its
     * inputs.
     */
    private static Log logger = LogFactory.getLog(EnrollmentRequestDaoBean.class);
    /**
     * Held per bean instance, but the thresholds are looked up inside each method, so nothing read
     * from it is stored in this bean.
     */
    PropertyManager propertyManager = PropertyManagerImpl.getInstance();

    /**
     * A public no-argument constructor lets the EJB container create pooled instances of this
     * stateless bean.
     */
    public EnrollmentRequestDaoBean() {
    }

    /**
     * Returns true when the count query finds at least one record for the account in the given
     * status within a configured window. Only the statuses Pending and SentToDOCS, matched
     * case-insensitively, pick a query and a window; a null status throws inside the try and comes
     * back as EPWFDAOException.
     */
    @Override
    public boolean checkEnrollmentRecExistByBANAndStatus(String billingAppAccntId, String status)
					throws EPWFDAOException {
		String queryStr = null;
		boolean result = false;
		String noOfDays = null;
		String noOfHrs = null;
		try {

			// Both windows are read before the status is checked, so a call for either status
			// looks up both properties.
			noOfDays = propertyManager.getStringProperty(
					"EPWF.EnrollAndUnEnroll",
					"EnrollAndUnEnroll.PENDINGINDAYS");
			
			noOfHrs = propertyManager.getStringProperty(
					"EPWF.DOCSService",
					"docs.SENTTODOCSINHOURS");
			
			// Case-insensitive match, so "pending" and "PENDING" both choose the day-window query;
			// the status string is still bound below exactly as the caller passed it.
			if(status.equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())){
				queryStr = "EnrollmentRequest.GetEnrollmentRecordCountByBanAndStatusAndDate";			 
			}else if(status.equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())){
				queryStr = "EnrollmentRequest.GetEnrollmentRecordCountByBanAndSentToDOCStatus";
			}
			// queryStr is the named query picked above; its SQL lives in the entity's mapping, not
			// in this class.
			Query query = entityManager.createNamedQuery(queryStr);

			query.setParameter(1, billingAppAccntId);
			query.setParameter(2, status);
			if(status.equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.toString())){
				// Parameter 3 is bound as the raw property string, not as a number, so any
				// conversion is left to the query and driver.
				query.setParameter(3, noOfDays);
			}else if(status.equalsIgnoreCase(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.toString())){
				query.setParameter(3, noOfHrs);
			}

			// The count query yields a single-row list whose one value is the count.
			List resultList = query.getResultList();

			if (resultList == null) {
				return result;
			}
			// The count comes back as BigDecimal, the numeric type the cast expects; an empty list
			// makes get(0) throw, which the catch turns into EPWFDAOException.
			BigDecimal num = (BigDecimal) resultList.get(0);
			// For example a count of 2 returns true, while 0 or a null value falls through to the
			// final return of false.
			if (num != null && num.intValue() > 0) {
				return true;
			}

		} catch (Throwable e) {
			// Catching Throwable also wraps runtime errors such as a null status or a failed cast,
			// and the message carries the query name, account and status for tracing.
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + queryStr + "] by " + "billingAppAccntId[" + billingAppAccntId + "] and " + "Status=["
							+ status + "]", e);

		}
		return result;
	}

    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByStatusAndTime(java.lang.String, int)
     */
    @Override
    public List<EnrollmentRequest> getEnrollRecordsByStatusAndTime(String status, int hours)
                                                                                            throws EPWFDAOException {
        // Stays null only if the query throws, in which case the method does not return normally.
        List<EnrollmentRequest> enrollmentRequestList = null;
        try {
            Query query = entityManager
                                       .createNamedQuery("EnrollmentRequest.getEnrollmentByStatusAndElapsedTime");
            query.setParameter(1, status);
            // The elapsed-time window is bound as an int number of hours.
            query.setParameter(2, hours);
            // The list is returned unfiltered, so an empty result is an empty list rather than
            // null.
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + "EnrollmentRequest.getEnrollmentByStatusAndElapsedTime" + "]", e);

        }
        return enrollmentRequestList;
    }

    /* (non-Javadoc)
      * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByStatus(java.lang.String)
      */
    @Override
    public List<EnrollmentRequest> getEnrollRecordsByStatus(String status)
                                                                           throws EPWFDAOException {
        // Fetches every record the named query matches for one status; status is the only
        // parameter bound.
        List<EnrollmentRequest> enrollmentRequestList = null;
        try {
            Query query = entityManager
                                       .createNamedQuery("EnrollmentRequest.getFTSPendingBatchRecordsByRecordTypeStatusRetry");
            query.setParameter(1, status);
            logger.debug("Enrollement Query " + query.toString());
            // The unchecked cast relies on the named query selecting EnrollmentRequest entities.
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + "EnrollmentRequest.getFTSPendingBatchRecordsByRecordTypeStatusRetry" + "]", e);

        }
        return enrollmentRequestList;
    }
    /* (non-Javadoc)
      * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsBySessionId(java.lang.String)
      */
    @Override
    public List<EnrollmentRequest> getEnrollRecordsBySessionId(String sessionId)
                                                                                throws EPWFDAOException {
        // Looks up the records tied to one autopay session id through a named query.
        List<EnrollmentRequest> enrollmentRequestList = null;
        try {
            Query query = entityManager
                                       .createNamedQuery("EnrollmentRequest.getAutoPayEnrollmentRequestBySessionId");
            query.setParameter(1, sessionId);
            logger.debug("Enrollement Query " + query.toString());
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + "EnrollmentRequest.getAutoPayEnrollmentRequestBySessionId" + "]", e);

        }
        return enrollmentRequestList;
    }

    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsCountBySessionIdAndStatusNotIn(java.lang.String, java.util.List, java.util.List)
     */
    @Override
    public int getEnrollRecordsCountBySessionIdAndStatusNotIn(String sessionId,
                                                              List billingApplicationCodesList,
                                                              List enrollmentReqStatus)
                                                                                       throws EPWFDAOException {
        // Returns the number of records for a session whose billing application codes and statuses
        // are given as lists; the two lists go into collection-valued parameters.
        int enrollmentRequestCount = 0;
        BigDecimal num;
        try {
            Query query = entityManager
                                       .createNamedQuery("EnrollmentRequest.getEnrollRecordsCountBySessionIdAndStatusNotIn");
            logger.info("Query Executed : " + query.toString());
            query.setParameter(1, sessionId);
            // Whole lists are bound to a single positional parameter, which the persistence
            // provider expands into the IN or NOT IN list of the named query.
            query.setParameter(2, billingApplicationCodesList);
            query.setParameter(3, enrollmentReqStatus);
            List result = query.getResultList();
            num = (BigDecimal) result.get(0);
            // A null count is treated as 0, so a session with no matching rows yields 0 instead of
            // failing on intValue.
            if (num == null) {
                num = new BigDecimal(0);
            }
            enrollmentRequestCount = num.intValue();

        } catch (Throwable e) {
            throw new EPWFDAOException(
                                       -1,
                                       "Failed to execute query["
                                               + "EnrollmentRequest.getEnrollRecordsCountBySessionIdAndStatusNotIn"
                                               + "]", e);

        }
        return enrollmentRequestCount;
    }

    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollmentRecordsByExpirydateMonthandBillingApplicationCode(java.lang.String, java.lang.Integer)
     */
    @Override
    public List<EnrollmentRequest> getEnrollmentRecordsByExpirydateMonthandBillingApplicationCode(String billingApplicationCode,
                                                                                                  Integer days)
                                                                                                               throws EPWFDAOException {
        // Finds, for one billing application, the newest processed card enrollment of each account
        // whose card expires in the month that lies the given number of days ahead.
        List<EnrollmentRequest> enrollmentRequestList = null;
        String selectQuery = null;

        try {

            // The inner rank() numbers each account's rows by enrollment_request_id descending and
            // the outer filter rnk = 1 keeps only the newest. The expiry test compares month and
            // year text, so days = 0 selects cards expiring in the current month. The outer select
            // list repeats the columns without rnk so the rows map onto EnrollmentRequest.
            selectQuery = " select enrollment_request_id,service_action_cd, billing_application_accnt_id,   wallet_reference_val,billing_application_cd,source_application_cd,   input_channel_cd,created_dttm,created_user_nm,last_modified_dttm,   last_modified_user_nm,response_order_number,   record_status_cd,response_error_cd,   response_error_desc,retry_count,   notification_status,email_adrs,   vendor_customer_id,autopay_session_id,   payment_method_cd,card_type_cd,   card_exp_date,bank_acct_num,   bank_routing_cd,bank_acct_type_cd,   masked_payment_accnt_no,vendor_cd,    enterprise_user_id,cust_nm,zip_cd,source_transaction_id,source_transaction_type   from (select rank() over(partition by e.billing_application_accnt_id order by e.enrollment_request_id desc) rnk,   enrollment_request_id,service_action_cd,billing_application_accnt_id,    wallet_reference_val, billing_application_cd,source_application_cd,   input_channel_cd,created_dttm,   created_user_nm,last_modified_dttm,    last_modified_user_nm,response_order_number,record_status_cd,   response_error_cd, response_error_desc,   retry_count,notification_status,   email_adrs,vendor_customer_id,   autopay_session_id,payment_method_cd,card_type_cd, card_exp_date,   bank_acct_num, bank_routing_cd, bank_acct_type_cd,masked_payment_accnt_no,vendor_cd,   enterprise_user_id,cust_nm, zip_cd, source_transaction_id, source_transaction_type    from enrollment_request e   where e.record_status_cd = 'Processed'    and payment_method_cd = 'CARD'    and billing_application_cd=?1   and to_char(CARD_EXP_DATE,'MM/YYYY')=to_char(sysdate+?2,'MM/YYYY'))  where rnk = 1";

            // Passing EnrollmentRequest.class maps each native row to an entity by column name.
            Query query = entityManager.createNativeQuery(selectQuery, EnrollmentRequest.class);
            query.setParameter(1, billingApplicationCode);
            query.setParameter(2, days);
           
            logger.debug("Enrollement Query " + query.toString());
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
        } catch (Throwable e) {
            // selectQuery is assigned before anything that can throw, so the message always
            // carries the full SQL.
            throw new EPWFDAOException(-1, "Failed to execute query[" + selectQuery
                                       + "]", e);
        }
        return enrollmentRequestList;
    }
    
    /* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByBTNAndServiceActionCd(java.lang.String, java.util.ArrayList)
	 */
	@Override
	public EnrollmentRequest getEnrollRecordsByBTNAndServiceActionCd(String btn, ArrayList<String> serviceActionType) throws EPWFDAOException {
		// Returns the most recently created record for the account whose service action code is in
		// the given list, or null when there is none.
		EnrollmentRequest enrollmentRequest = null;
		String searchQuery = null;
		try{				
			// Ordering by created_dttm descending puts the newest row first, which is the one kept
			// below.
			searchQuery = "select * from enrollment_request where billing_application_accnt_id=?1 and service_action_cd in (?2) order by created_dttm desc";
			Query query = entityManager
					.createNativeQuery(searchQuery,EnrollmentRequest.class)
					.setParameter(1, btn)
					.setParameter(2, serviceActionType);
			
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			 
			// An empty result leaves enrollmentRequest null, which is the "not found" answer
			// callers receive.
			if (result != null && result.size() != 0) {
				enrollmentRequest = result.get(0);
			}
			
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + "select * from enrollment_request where billing_application_accnt_id=" + btn + "]", e);
		}
		return enrollmentRequest;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#checkEnrllmntRecExistByBANAndStatusList(java.lang.String, java.util.ArrayList)
	 */
	@Override
	public boolean checkEnrllmntRecExistByBANAndStatusList(String billingAppAccntId, ArrayList<String> statusList)
					throws EPWFDAOException {
		// Returns false when the account has at least one record in any listed status within the
		// configured hour window, and true otherwise, so true means no such record exists.
		String queryStr = null;
		// Starts as true so that a null result list or a zero or null count all report that no
		// record exists.
		boolean result = true;
		try {
			queryStr = "Enrollmentrequest.checkEnrllmntRecExistByBANAndStatusList";

			Query query = entityManager.createNamedQuery(queryStr);

			query.setParameter(1, billingAppAccntId);
			query.setParameter(2, statusList);
			// The hour window is parsed with Integer.valueOf, so a missing or non-numeric property
			// throws and is wrapped as EPWFDAOException.
			query.setParameter(3, Integer.valueOf(propertyManager
			                .getStringProperty("EPWF.ROMSAdapters",
			                                "roms.SENTTOROMSINHOURS")));

			List resultList = query.getResultList();

			if (resultList == null) {
				return result;
			}
			BigDecimal num = (BigDecimal) resultList.get(0);
			// For example a count of 1 returns false, meaning a matching record exists.
			if (num != null && num.intValue() > 0) {
				return false;
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to execute query[" + queryStr + "] by " + "billingAppAccntId[" + billingAppAccntId + "] " , e);

		}
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByBTN(java.lang.String)
	 */
	@Override
	public EnrollmentRequest getEnrollRecordsByBTN(String btn) throws EPWFDAOException {
		// Returns the record with the highest enrollment_request_id for the account among seven
		// statuses, or null when none matches.
		EnrollmentRequest enrollmentRequest = null;
		String searchQuery = null;
		// The IN list holds Pending, Submitted, SentToDOCS, Processed, Failed, Error and Retry;
		// records in any other status are ignored.
		ArrayList<String> recordStatuses = new ArrayList<String>();
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name()); 
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Retry.name());
		
		try{				
			// Ordering by enrollment_request_id descending makes the first row the latest inserted
			// record.
			searchQuery = "select * from enrollment_request where billing_application_accnt_id = ?1 and record_status_cd in (?2) order by enrollment_request_id desc";
			Query query = entityManager
											.createNativeQuery(searchQuery,EnrollmentRequest.class)
											.setParameter(1, btn)
											.setParameter(2, recordStatuses);
			
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			 
			if (result != null && result.size() != 0) {
				enrollmentRequest = result.get(0);
			}
			
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + "select * from enrollment_request where billing_application_accnt_id=" + btn + "]", e);
		}
		return enrollmentRequest;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByBTN(java.lang.String, java.util.Date)
	 */
	@Override
	public EnrollmentRequest getEnrollRecordsByBTN(String btn, Date eRCreateDate) throws EPWFDAOException {
		// Same lookup as the single-argument form, but it leaves out Failed records and only
		// considers records created on or after the day of eRCreateDate.
		EnrollmentRequest enrollmentRequest = null;
		String searchQuery = null;
		// Six statuses here; Failed is not in this list, unlike the other account lookups.
		ArrayList<String> recordStatuses = new ArrayList<String>();
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name()); 
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.name());
		recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Retry.name());
		
		try{				
			// TRUNC on both sides compares whole days, so a record created earlier on the same day
			// as eRCreateDate still qualifies.
			searchQuery = "select * from enrollment_request where billing_application_accnt_id = ?1 and record_status_cd in (?2) and TRUNC (Created_DTTM) >= TRUNC ((?3)) order by enrollment_request_id desc";
			Query query = entityManager
											.createNativeQuery(searchQuery,EnrollmentRequest.class)
											.setParameter(1, btn)
											.setParameter(2, recordStatuses)
                                            .setParameter(3, eRCreateDate);
			
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			 
			if (result != null && result.size() != 0) {
				enrollmentRequest = result.get(0);
			}
			
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + "select * from enrollment_request where billing_application_accnt_id=" + btn + "]", e);
		}
		return enrollmentRequest;
	}
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollRecordsByStatusList(java.util.ArrayList)
	 */
	@Override
	public List<EnrollmentRequest> getEnrollRecordsByStatusList(ArrayList<String> statusList) throws EPWFDAOException {
		// Returns every record whose status is in the given list; the list is bound as one
		// collection parameter.
		List<EnrollmentRequest> enrollmentRequestList = null;
		try {
			Query query = entityManager
					.createNamedQuery("Enrollmentrequest.getEnrollRecordsByStatusList");
			query.setParameter(1, statusList);
			logger.debug("Enrollement Query " + query.toString());
			enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query["
					+ "Enrollmentrequest.getEnrollRecordsByStatusList" + "]", e);

		}
		return enrollmentRequestList;
	}

    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollmentRecordsByRecordStatusCdNotificationStatusServiceActionCdandRuleName(java.util.List, java.lang.String, java.util.List, java.lang.String)
     */
    @Override
	public List<EnrollmentRequest> getEnrollmentRecordsByRecordStatusCdNotificationStatusServiceActionCdandRuleName(List<String> recordStatuses,
			String notificationStatus, List<String> serviceActionCode, String ruleName) throws EPWFDAOException {
		// Joins records with payment_process_rule_ref on source application and input channel,
		// keeping records that are in the given statuses and service actions, have the given
		// notification status, were created within the last 65 days, and match a rule with the
		// given name whose applied indicator is Y.
		List<EnrollmentRequest> enrollmentRequestList = null;
		String filterQuery = null;
		try {
			// sysdate-65 subtracts 65 days in the database's date arithmetic, so the window moves
			// with each run.
			filterQuery = "select * from enrollment_request e, payment_process_rule_ref p where e.record_status_cd in (?1) and e.notification_status= ?2 and e.created_dttm >= sysdate-65 and e.service_action_cd in (?3) and e.source_application_cd=p.source_application_cd and e.input_channel_cd=p.input_channel_cd and p.rule_nm= ?4 and p.rule_applied_ind=?5";
			Query query = entityManager.createNativeQuery(filterQuery, EnrollmentRequest.class);
			query.setParameter(1, recordStatuses);
			query.setParameter(2, notificationStatus);
			query.setParameter(3, serviceActionCode);
			query.setParameter(4, ruleName);
			// The applied indicator is fixed to Y, so rules not marked as applied never select a
			// record.
			query.setParameter(5, "Y");
			logger.debug("Enrollement_Request Query " + query.toString());
			enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query["
					+ filterQuery + "]", e);
		}
		return enrollmentRequestList;
	}




    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getAutoPayEnrollmentRequestBySessionIdAndStatus(java.lang.String, java.lang.String)
     */
    @Override
    public List<EnrollmentRequest> getAutoPayEnrollmentRequestBySessionIdAndStatus(String sessionId, String status)
                                                                                                                   throws EPWFDAOException {
        // Looks up records for a session id that also carry the given status.
        List<EnrollmentRequest> enrollmentRequestList = null;
        try {
            Query query = entityManager
                                       .createNamedQuery("EnrollmentRequest.getAutoPayEnrollmentRequestBySessionIdAndStatus");
            query.setParameter(1, sessionId);
            query.setParameter(2,status);
            logger.debug("Enrollement Query " + query.toString());
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + "EnrollmentRequest.getAutoPayEnrollmentRequestBySessionId" + "]", e);

        }
        return enrollmentRequestList;
    }
    
	 /**
     * Persists each EnrollmentRequest of the given list and returns the persisted entities.
     * 
     * @param enrlmntReqList EnrollmentRequest list
     * @throws EPWFDAOException 
     */
    @Override
	public List<EnrollmentRequest> persistTotalList(List<EnrollmentRequest> enrlmntReqList)
            throws EPWFDAOException {
    	// Returned in input order; an empty list comes back for null or empty input without
    	// touching the database.
    	List<EnrollmentRequest> persistedObjects = new ArrayList<EnrollmentRequest>();
    	try{
	        if (enrlmntReqList == null || enrlmntReqList.size() == 0)
	            return persistedObjects;
	        for (EnrollmentRequest enrollmentReq : enrlmntReqList) {
	        	// The entity returned by createEntity replaces the loop variable and is the one
	        	// added to the result, so callers should use the returned list rather than their
	        	// input objects.
	        	enrollmentReq = createEntity(enrollmentReq);
	            // The id is read after createEntity, which is where the generated id is expected
	            // to be set.
	            logger.info("Enrollment Request Id::" + enrollmentReq.getEnrollmentRequetId());
	            persistedObjects.add(enrollmentReq);
	        }
  	    }catch(Exception e)
        {
              // Only Exception is caught here, so an Error passes through unwrapped; the first
              // failure stops the loop and later entries are not persisted.
              throw new EPWFDAOException(-1, "Failed to Create Enrollment Records into DB",e);
        }
      return persistedObjects;
    }
    
    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getEnrollmentReqRecordByWalletRefId(String)
     */
    @Override
	public EnrollmentRequest getEnrollmentReqRecordByWalletRefId(String walletRefId) throws EPWFDAOException {
		// Returns the record with the highest enrollment_request_id for the wallet reference, or
		// null when none exists.
		EnrollmentRequest enrollmentRequest = null;
		String searchQuery = null;
		try{				
			searchQuery = "select * from enrollment_request where wallet_reference_val=?1 order by enrollment_request_id desc";
			Query query = entityManager
					.createNativeQuery(searchQuery,EnrollmentRequest.class)
					.setParameter(1, walletRefId);
			
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			 
			if (result != null && result.size() > 0) {
				enrollmentRequest = result.get(0);
			}
			
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + "select * from enrollment_request where wallet_reference_val=" + walletRefId + "]", e);
		}
		return enrollmentRequest;
	}
    

    /**
     * Merges each EnrollmentRequest of the given list and flushes the changes.
     * 
     * @param enrlmntReqList EnrollmentRequest list
     * @throws EPWFDAOException 
     */
    @Override
	public void mergeAllEnrollmentRequestsAsBatch(List<EnrollmentRequest> enrlmntReqList)
            throws EPWFDAOException {
    	// All entities are merged first and flushed once, so the SQL for the batch is sent
    	// together and a failure at flush time is reported for the whole batch.
    	try{
	        if (enrlmntReqList == null || enrlmntReqList.size() == 0)
	            return;
	        for (EnrollmentRequest enrollmentReq : enrlmntReqList) {
	            merge(enrollmentReq);
	        }
 	        // Flushing inside the try makes constraint errors surface here as EPWFDAOException
 	        // instead of later at commit.
 	        flush();
  	    }catch(Exception e) {
        	throw new EPWFDAOException(-1, "Failed to Enrollment Records into DB",e);
        }
    }
    
    /**
	 * Get WalletReferenceValue By BillingApplicationId.
	 */
	@Override
	public String getWalletRefValByBillingApplicationId(String billingAppId) throws EPWFDAOException {
		// Returns the wallet reference of one record for the account, or null when the account has
		// no records.
		String searchQuery = null;
		String walletRefVal=null;
		try{				
			// No ORDER BY is given, so when an account has several records the row returned first
			// is whatever order the database yields.
			searchQuery = "select * from ENROLLMENT_REQUEST where BILLING_APPLICATION_ACCNT_ID=?1 ";
			Query query = entityManager
					.createNativeQuery(searchQuery,EnrollmentRequest.class)
					.setParameter(1, billingAppId);
			
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			 
			if (result != null && result.size() > 0) {
				EnrollmentRequest enrollmentRequest = result.get(0);
				walletRefVal = enrollmentRequest.getWalletReferenceVal();
			}
			
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + searchQuery + billingAppId+ "]", e);
		}
		return walletRefVal;
	}

    
    /* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#updatePendingEnrollmentsToCanceled(java.lang.String, java.util.ArrayList, java.lang.String, java.lang.String)
	 */
    @Override
	public void updatePendingEnrollmentsToCanceled(String btn, ArrayList<String> status,
					String errorCd, String errorMsg) throws EPWFDAOException {
		// Marks every record of the account whose status is in the given list as Canceled with
		// notification Ignore, storing the given error code and description.
		String updateQuery = null;
		try {
			// The subselect picks the ids of the account's records in the listed statuses, and the
			// outer update changes exactly those rows.
			updateQuery = "update enrollment_request set record_status_cd='Canceled', notification_status='Ignore', response_error_cd=?1,response_error_desc=?2 where enrollment_request_id in(select enrollment_request_id from enrollment_request where billing_application_accnt_id=?3 and record_status_cd in (?4))";
			Query query = entityManager.createNativeQuery(updateQuery,EnrollmentRequest.class)
					.setParameter(1, errorCd).setParameter(2, errorMsg)
					.setParameter(3, btn).setParameter(4, status);

			// A native bulk update bypasses the persistence context, so entities already loaded in
			// this transaction keep their old status until refreshed.
			query.executeUpdate();

			logger.info("Enrollement Query " + query.toString()
							+ "btn :" + btn + "status :" + status);
		} catch (Throwable e) {
			throw new EPWFDAOException(
							-1,
							"Failed to execute query["
									+ "update enrollment_request set record_status_cd='Canceled', notification_status='Ignore' where enrollment_request_id in (select * from enrollment_request where "
									+ "billing_application_accnt_id="
									+ btn
									+ "and record_status_cd=" + status + ")]",
							e);
		}
	}

    /* (non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#getLatestEnrollmentRecordByBTN(java.lang.String)
     */
    @Override
    public EnrollmentRequest getLatestEnrollmentRecordByBTN(String btn)
                                                                       throws EPWFDAOException {
        // Returns the first row the named query gives for the account among seven statuses, or
        // null when it returns none.
        EnrollmentRequest enrollmentRequest = null;
        List<EnrollmentRequest> enrollmentRequestList = null;
        ArrayList<String> recordStatuses = new ArrayList<String>();
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Submitted.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.SentToDOCS.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Error.name());
        recordStatuses.add(EPWFReferenceDataConstants.RECORD_STATUS_CD.Retry.name());
        try {
            Query query = entityManager
                .createNamedQuery("EnrollmentRequest.getAutoPayEnrollmentRequestByBTNAndBillingAppCd");
            query.setParameter(1, btn);
            query.setParameter(2, recordStatuses);
            logger.debug("getLatestEnrollmentRecordByBTN:Enrollement Query " + query.toString());
            enrollmentRequestList = (List<EnrollmentRequest>) query.getResultList();
            // Guards both null and empty results so that no match gives null rather than an
            // exception.
            if(enrollmentRequestList != null && enrollmentRequestList.size() >0 ){
            	enrollmentRequest = enrollmentRequestList.get(0);
            }
            
        } catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + "from EnrollmentRequest where billingAppAccntId=" + btn + " order by enrollmentRequetId desc]", e);

        }
        return enrollmentRequest;
    }
    /*(non-Javadoc)
     * @see com.minozo.epwf.services.dao.EnrollmentRequestDao#updateNotificationStatusforSuccessfullRecords(java.util.ArrayList, java.lang.String)
     */
    
    @Override
    public void updateNotificationStatusforSuccessfullRecords(ArrayList<Long> enrollmentRequestRecordIdList , String notificatioStatus) throws EPWFDAOException{
    	// Sets the given notification status on each listed record and stamps the modifier as
    	// EPWF_APP with the database time.
    	String updateQuery = null;
    	// The iterator is created before the try, so a null list throws NullPointerException
    	// directly instead of EPWFDAOException.
    	Iterator<Long> enrollmentIdIterator = enrollmentRequestRecordIdList.iterator();
      try {
    	  while(enrollmentIdIterator.hasNext()){
    		  // Unboxing to long makes a null element throw inside the try, which is wrapped; ids
    		  // earlier in the list have already been updated in the same transaction.
    		  long enrollmentId = enrollmentIdIterator.next();
    		  // One update statement runs per id, so n ids cost n round trips.
    		  updateQuery = "update ENROLLMENT_REQUEST set NOTIFICATION_STATUS  = ?1, LAST_MODIFIED_USER_NM = 'EPWF_APP', LAST_MODIFIED_DTTM = sysdate where ENROLLMENT_REQUEST_ID = ?2 ";
    		  Query query = entityManager.createNativeQuery(updateQuery);
    		  query.setParameter(1, notificatioStatus);
    		  query.setParameter(2, enrollmentId);
    		  query.executeUpdate();
    		  
    	  }
    	  // Only the SQL text is logged, once after the loop; for an empty list updateQuery is
    	  // still null.
    	  logger.debug("Notification Status update Query" + updateQuery);
      }catch (Throwable e) {
            throw new EPWFDAOException(-1, "Failed to execute query["
                                       + updateQuery + "]", e);
      }
    }

	/**
	 * Returns the newest Processed record, by enrollment_request_id, for the account and source
	 * application code, or null when none exists.
	 */
	@Override
	public EnrollmentRequest getEnrollRecordsByBTNAndSourceApplicationCd(String btn, String srcApplicationCd) throws EPWFDAOException {
		EnrollmentRequest enrollmentRequest = null;
		String searchQuery = null;
		// The status is fixed to Processed, so records in any other status are never returned.
		String status ="Processed";
		try{				
			searchQuery = "select * from enrollment_request where billing_application_accnt_id = ?1 and source_application_cd =(?2) and record_status_cd = ?3 order by enrollment_request_id desc";
			Query query = entityManager
											.createNativeQuery(searchQuery,EnrollmentRequest.class)
											.setParameter(1, btn)
											.setParameter(2, srcApplicationCd)
											.setParameter(3, status);
			List<EnrollmentRequest> result = (List<EnrollmentRequest>) query.getResultList();
			if (result != null && result.size() != 0) {
				enrollmentRequest = result.get(0);
			}
			logger.debug("Enrollement Query " + query.toString());
		}catch(Throwable e){
			throw new EPWFDAOException(-1, "Failed to execute query["
					                           + "select * from enrollment_request where billing_application_accnt_id=" + btn
					                           + "and billing_application_cd=" + srcApplicationCd + "]", e);
		}
		return enrollmentRequest;
	}

    /**
     * Unlike the other methods, exceptions here are not wrapped, so persistence errors reach the
     * caller as they are thrown.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public EnrollmentRequest createEnrollmentRequest(EnrollmentRequest entity) {
        // REQUIRES_NEW suspends any caller transaction and commits this insert on its own when the
        // method returns; the container applies this only to calls made through the EJB reference,
        // not to a plain call from inside the bean.
        entityManager.persist(entity);
        // Flushing sends the insert at once, so database errors show up within this method and its
        // separate transaction.
        entityManager.flush();
        return entity;
    }


}
