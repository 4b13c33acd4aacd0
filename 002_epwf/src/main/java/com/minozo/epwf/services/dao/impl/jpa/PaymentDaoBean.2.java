package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ApplicationContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access bean for payments: status-based queries, service message lookups,
 * tax detail updates, and order and amount searches.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean
	extends EpwfAbstractDaoBean<Payment, Long>
	implements PaymentDao
{
	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);
	
	/**
	 *  (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#createPaymentSvcMsgAndUpdtPaymentStatus(java.lang.Long, com.minozo.epwf.model.PaymentServiceMessage, java.lang.String, java.lang.String)
	 */
	@Override
	public Payment createPaymentSvcMsgAndUpdtPaymentStatus(Long paymentId, PaymentServiceMessage svcMsg, String paymentStatus, String lastUpdtUser) throws EPWFDAOException {
		Payment payment = findEntityById(paymentId);
		
		//Set the payment reference to the payment service message
		svcMsg.setPayment(payment);
		
		//Add the service message to the payment's message set
		payment.getPaymentServiceMessages().add(svcMsg);
		
		//change the status of the payment
		payment.setPaymentStatusCd(paymentStatus);

		//change last updated user and timestamp field
		payment.getAuditFields().setLastUpdatedBy(lastUpdtUser);
		// The timestamp comes from the application server clock, not the database.
		payment.getAuditFields().setLastUpdateDate(new java.sql.Timestamp(new java.util.Date().getTime()));
		
		//merge both the svc message & payment
		entityManager.merge(svcMsg);
		entityManager.merge(payment);
		super.flush();
		
		return payment;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getAllPaymentIdsByStatus(java.lang.String)
	 */
	@Override
	public List<Long> getAllPaymentIdsByStatus(String status) throws EPWFDAOException {
		List<Long>	paymentIdList = new ArrayList<Long>();
		List<Payment>	paymentList = getAllPaymentsByStatus(status);
		
		for (Payment payment : paymentList) {
			if (payment != null) {
				paymentIdList.add(payment.getPaymentId());
			}
		}
		// Returns null rather than an empty list when no ids were found, so callers must check for
		// null. Null entries in the query result are skipped.
		if (paymentIdList.size() != 0) {
			return paymentIdList;
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentServiceMessagesByPaymentAndType(java.lang.Long, java.lang.String)
	 */
	@Override
	public List<PaymentServiceMessage> getPaymentServiceMessagesByPaymentAndType(Long paymentId, String messageType) throws EPWFDAOException {
		// A null id or a null or blank type returns null without loading the payment. Both sides
		// are trimmed before comparing, so " X " matches "X".
		if ((paymentId != null) && (messageType != null) && (messageType.trim().length() != 0)) {
			List<PaymentServiceMessage> paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			Payment payment = findEntityById(paymentId);
			
			Set<PaymentServiceMessage> paymentSvcMsgSet = payment.getPaymentServiceMessages();
			for (PaymentServiceMessage aPaymentSvcMsg : paymentSvcMsgSet) {
				if (aPaymentSvcMsg.getServiceTypeCd().trim().equals(messageType.trim())) {
					paymentSvcMsgList.add(aPaymentSvcMsg);
				}
			}
			if (paymentSvcMsgList.size() != 0) {
				return paymentSvcMsgList;
			}
		}
		// Null here means either invalid input or no message of that type.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getAssociatedPaymentRecords(java.lang.Long, java.util.List, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getAssociatedPaymentRecords(Long	originalPaymentId, List<String> 	transactionTypes, List<String> paymentStatus) throws EPWFDAOException {
		List<Payment> associatedPaymentRecs = new ArrayList<Payment>();
		
		try {
			Query query = entityManager.createNamedQuery("Payment.getAssociatedPaymentRecords");
			
			// Positions 1 to 3 must match the placeholders of the named query; the two lists are
			// bound as collections.
			query.setParameter(1, originalPaymentId);
			query.setParameter(2, transactionTypes);
			query.setParameter(3, paymentStatus);
			
			associatedPaymentRecs = (List<Payment>)query.getResultList();
			
			return associatedPaymentRecs;
		}
		catch (Throwable e) {
			// Every failure, including errors, is wrapped with code -1.
			throw new EPWFDAOException(-1, "Failed to execute query[Payment.getAssociatedPaymentRecords]", e);
		}
		
	}
	
	
	/*  (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentServiceMessagesByServiceActionTypeAndStatus(java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentServiceMessage> getPaymentServiceMessagesByServiceActionTypeAndStatus(
			String serviceAction, String serviceType, String serviceStatus)
			throws EPWFDAOException {
		// These defaults stay in effect when the property is missing or not an int. If only the
		// second parse fails, the first keeps its configured value and the second keeps 95.
		int daysBeforeCreatedDTTM = 1;
		int daysBeforePaymentCreateDT = 95;
		
		// Type and status must be non-blank, but serviceAction is only checked for null.
		if (serviceAction != null && serviceType != null && 
			serviceStatus != null && serviceType.trim().length() != 0 &&
			serviceStatus.trim().length() != 0) {
			
			
			try {
				daysBeforeCreatedDTTM = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforeCreatedDTTM"));
				daysBeforePaymentCreateDT = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforePaymentCreateDT"));
			} catch (Exception e) {
				logger.error("Unable to read from the property -:BatchACHConfirmationExtractJob:-", e);
		}

			List<PaymentServiceMessage>	paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			  String selectQuery = "";
			  
			  try {
			  
			   // The day counts are ints concatenated into the SQL text, while the three codes are
			   // bound. With the defaults this selects messages created at least one day ago for
			   // payments created within the last 95 days, and only payments whose verification
			   // reference is null.
			   selectQuery =" select ps.* from payment_service_message ps,payment p "+
			         " where PS.SERVICE_ACTION_CD = ? and PS.SERVICE_STATUS_CD = ? and "+
			         " PS.SERVICE_TYPE_CD=? and PS.PAYMENT_ID=P.PAYMENT_ID " +
			         "and P.PMT_VERIFICATION_REFERENCE_VAL is null "+
			         "and PS.CREATED_DTTM <= SYSDATE-"+daysBeforeCreatedDTTM+
			         " and PS.PAYMENT_CREATE_DT >= SYSDATE - "+daysBeforePaymentCreateDT;		 
			   
			   logger.info("EFT Query for Single payment:-"+selectQuery);
			   Query query = entityManager.createNativeQuery(selectQuery, PaymentServiceMessage.class);
			   // Binding order is action, status, type, which differs from the parameter order of
			   // this method; the placeholders in the SQL follow the same action, status, type
			   // order.
			   query.setParameter(1, serviceAction);
			   query.setParameter(2, serviceStatus);
			   query.setParameter(3, serviceType);
			
			   paymentSvcMsgList = (List<PaymentServiceMessage>)query.getResultList();
			   return paymentSvcMsgList;
			  } catch (Throwable e) {
			   e.printStackTrace();
			   throw new EPWFDAOException(-1,
			     "Failed to execute query[" + selectQuery + "]", e);
			  }
			 }
			 // Null only for invalid input. A valid query with no rows returns an empty list.
			 return null;
			}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(java.lang.String, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PaymentServiceMessage> getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(
			String serviceAction, String serviceType, String serviceStatus)
			throws EPWFDAOException {
		// Same defaults and property group as the single-payment query, so both extracts use the
		// same windows.
		int daysBeforeCreatedDTTM = 1;
		int daysBeforePaymentCreateDT = 95;
		
		if (serviceAction != null && serviceType != null &&
			serviceStatus != null && serviceType.trim().length() != 0 &&
			serviceStatus.trim().length() != 0) {
			
			try {
				daysBeforeCreatedDTTM = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforeCreatedDTTM"));
				daysBeforePaymentCreateDT = Integer
						.parseInt(MiscUtils
								.getApplicationProperty(
										"BatchACHConfirmationExtractJob",
										"daysBeforePaymentCreateDT"));
		} catch (Exception e) {
				logger.error("Unable to read from the property -:BatchACHConfirmationExtractJob:-", e);
		}
			
			String	selectQuery = "";
			List<PaymentServiceMessage>	paymentSvcMsgList = new ArrayList<PaymentServiceMessage>();
			
			try {
				
				 // This is the counterpart of the single-payment query. It selects only payments
				 // with a verification reference, ordered by that reference so messages sharing
				 // one reference come out next to each other.
				 selectQuery =" select ps.* from payment_service_message ps,payment p "+
		         "where PS.SERVICE_ACTION_CD = ?  and PS.SERVICE_STATUS_CD = ? and "+
		         "PS.SERVICE_TYPE_CD = ? and PS.PAYMENT_ID=P.PAYMENT_ID  "+
		         "and P.PMT_VERIFICATION_REFERENCE_VAL is not null  "+
		         "and PS.CREATED_DTTM <= SYSDATE-"+daysBeforeCreatedDTTM+
		         " and PS.PAYMENT_CREATE_DT >= SYSDATE - "+daysBeforePaymentCreateDT+
		         " order by P.PMT_VERIFICATION_REFERENCE_VAL ";
				
				logger.info("EFT Query for Multi payment:-"+ selectQuery);
				Query query = entityManager.createNativeQuery(selectQuery, PaymentServiceMessage.class);
				query.setParameter(1, serviceAction);
				query.setParameter(2, serviceStatus);
				query.setParameter(3, serviceType);
			
				paymentSvcMsgList = (List<PaymentServiceMessage>)query.getResultList();
				return paymentSvcMsgList;
			}
			catch (Throwable e) {
				e.printStackTrace();
				throw new EPWFDAOException(-1, "Failed to execute query[" + selectQuery + "]", e);
			}			
		}
		return null;
	}
	

	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#retrieveAndCalculateTotalAmount(java.lang.String, java.util.List, java.lang.String, java.lang.Long)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Double retrieveAndCalculateTotalAmount(String transTyp,List<String> paymentStatus , String vendorCustomerId, Long paymentId) throws EPWFDAOException{
		List<Payment>	paymentList = new ArrayList<Payment>();
		// Only the payment amount is summed, not tax or fees. An empty or null result gives 0.0.
		double totalAmt = 0.00;
		try
		{
			Query query = null;
			// Without a paymentId the three-parameter query runs. With one, the query that
			// excludes that payment runs and takes it as parameter 4.
			if(paymentId == null)
				query = entityManager.createNamedQuery("Payment.RetrieveAndCalculateTotalAmount");
			else
				query = entityManager.createNamedQuery("Payment.RetrieveAndCalculateTotalAmountExcludingCurrentPmt");

			
			query.setParameter(1, transTyp);
			query.setParameter(2, paymentStatus);
			query.setParameter(3, vendorCustomerId);
			if(paymentId != null)
				query.setParameter(4, paymentId);
			
			paymentList = (List<Payment>)query.getResultList();
			if (paymentList != null)
			{	
				for(int i=0; i <paymentList.size(); i++)
				{
					totalAmt = totalAmt + paymentList.get(i).getPaymentAmt();
				}
			}	
		}
		catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query[Payment.RetrieveAndCalculateTotalAmount]", e);
		}
		 return totalAmt;
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#updatetaxDetails(java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public void updatetaxDetails(Long paymentId, String tarcode, String taxExemptCd) throws EPWFDAOException{
		Payment payment = null;
		try{
			payment = findEntityById(paymentId);
			// The TAR code is always overwritten, even with null. The exempt code is only replaced
			// when a non-empty value is given, so an existing one is kept otherwise.
			payment.setTarCd(tarcode);
			if (!MiscUtils.isStringNullOrEmpty(taxExemptCd))
            {
                payment.setTaxExemptCd(taxExemptCd);
            }
			merge(payment);
			flush();
		}
		catch(Throwable  e){
			// Any failure, including one from the lookup, is wrapped with code -1 and the
			// paymentId.
			throw new EPWFDAOException(-1,
					"Failed to updateTaxDetails: paymentId[" + paymentId + "]", e);
			
		}	
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByOrderNo(java.lang.String, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByOrderNo(String orderNo, 
			List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
			String startDate,
			String endDate)
			throws EPWFDAOException {
		
		// All three lists must be non-empty and both dates non-null. The date format is not
		// checked here.
		if ((MiscUtils.isStringNullOrEmpty(orderNo)) ||
			(tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByOrderNo()");

		}
		
		// Codes are bound as their toString values.
		ArrayList<String> myTranTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD myTranCd: tranTypeList ){
			myTranTypeList.add(myTranCd.toString());
		}
		
		ArrayList<String> mySchedTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD mySchedCd: scheduleTypeList ){
			mySchedTypeList.add(mySchedCd.toString());
		}
		
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_STATUS myStats: paymentStatusList ){
			myPaymentStatusList.add(myStats.toString());
		}	
		
		List<Payment> result = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.ByOrderNo");
			query.setParameter(1, orderNo);
			query.setParameter(2, myTranTypeList);
			query.setParameter(3, mySchedTypeList);
			query.setParameter(4, myPaymentStatusList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			
			result = (List<Payment>) query.getResultList();
			} 
		catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.ByOrderNo] by orderNo["	+ orderNo
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate["+ endDate
							+ "]",
					e);
		}
		return result;
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByTotalAmtPaid(double, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByTotalAmtPaid(double totalAmt,
			List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList, 
			String startDate,
			String endDate)
			throws EPWFDAOException {
		
		// totalAmt is not validated, so zero or negative amounts are queried as given.
		if ((tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )			
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByTotalAmtPaid()");

		}
		
		
		ArrayList<String> myTranTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.TRANSACTION_TYPE_CD myTranCd: tranTypeList ){
			myTranTypeList.add(myTranCd.toString());
		}
		
		ArrayList<String> mySchedTypeList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD mySchedCd: scheduleTypeList ){
			mySchedTypeList.add(mySchedCd.toString());
		}

		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (EPWFReferenceDataConstants.PAYMENT_STATUS myStats: paymentStatusList ){
			myPaymentStatusList.add(myStats.toString());
		}	
		
		List<Payment> result = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.ByTotalAmtPaid");
			// The amount is bound as a double and matched by the named query.
			query.setParameter(1, totalAmt);
			query.setParameter(2, myTranTypeList);
			query.setParameter(3, mySchedTypeList);
			query.setParameter(4, myPaymentStatusList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			
			result = (List<Payment>) query.getResultList();
			} 
		catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.ByTotalAmtPaid] by totalAmt=[" + totalAmt 
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate[" + endDate
							+ "]",
					e);
		}
		return result;
	}
	
	/** (non-Javadoc)
	 * @see com.minozo.epwf.services.dao.PaymentDao#getPaymentsByTotalAmtPaidForFiftyRecords(double, java.util.List, java.util.List, java.util.List, java.lang.String, java.lang.String)
	 */
	
	@Override
	public List<Payment> getPaymentsByTotalAmtPaidForFiftyRecords(double totalAmt,
						List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
						List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
						List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList, 
						String startDate,
						String endDate) throws EPWFDAOException {
		// The empty list is replaced by the converted rows once the query runs.
		List<Payment> result = new ArrayList<Payment>();

		if ((tranTypeList == null || tranTypeList.isEmpty()) ||
			(scheduleTypeList == null || scheduleTypeList.isEmpty()) ||
			(paymentStatusList == null || paymentStatusList.isEmpty()) ||
			(startDate == null) ||
			(endDate == null) )
		{					
				throw new EPWFDAOException("Invalid Params calling getPaymentsByTotalAmtPaidForFiftyRecords()");
		}
		
		Connection  con = null;
	     PreparedStatement ps = null;
	     ResultSet  rs = null;

	    try{

	    	String sql = null;
	    	// This method uses plain JDBC on the MDWDataSource connection rather than the entity
	    	// manager, and converts rows to Payment itself.
	    	DataSource ds = (DataSource) ApplicationContext.getContext().lookup("MDWDataSource");
	    	con =ds.getConnection();
	    	
	    	// Each list becomes a quoted IN list built from toString of its elements, e.g. two
	    	// statuses A and B give ('A','B'). The check above guarantees none is empty, so "()"
	    	// is never produced.
	    	StringBuffer payStatusListSql = new StringBuffer();
	    	payStatusListSql.append("(");  
	    	for (int i=0; i < paymentStatusList.size(); i++) {
	    	    payStatusListSql.append("'"); 
	    	    payStatusListSql.append(paymentStatusList.get(i));
	    	    payStatusListSql.append("'");
	    	    if (i != paymentStatusList.size() - 1) {
	    	    	payStatusListSql.append(",");
	    	    }   
	    	}
	    	payStatusListSql.append(")");
    	 
	    	StringBuffer transTypeListSql = new StringBuffer();
	    	transTypeListSql.append("(");  
	    	for (int i=0; i < tranTypeList.size(); i++) {
	    		transTypeListSql.append("'"); 
	    		transTypeListSql.append(tranTypeList.get(i));
	    		transTypeListSql.append("'");
	    	    if (i != tranTypeList.size() - 1) {
	    	    	transTypeListSql.append(",");
	    	    }   
	    	}
	    	transTypeListSql.append(")");
	    	 
	    	StringBuffer schedTypeListSql = new StringBuffer();
	    	schedTypeListSql.append("(");  
	    	for (int i=0; i < scheduleTypeList.size(); i++) {
	    		schedTypeListSql.append("'"); 
	    		schedTypeListSql.append(scheduleTypeList.get(i));
	    		schedTypeListSql.append("'");
	    	    if (i != scheduleTypeList.size() - 1) {
	    	    	schedTypeListSql.append(",");
	    	    }   
	    	}
	    	schedTypeListSql.append(")");
			   

			// the start and end dates are bound as parameters
			sql =
			"select * from payment where payment_id in ( " +
			"select payment_id from " +
			"(select rank() over(order by payment_id desc) rnk, payment_id from payment where (payment_amt + total_tax_amt + convenience_fee_amt) =  "
			+ totalAmt
			+ " " +
			"and transaction_type_cd in "
			+ transTypeListSql + "and payment_schedule_cd in " + schedTypeListSql
			+ "and payment_status_cd in " + payStatusListSql 	+ 
			" and payment_process_dt >= " +
			"to_date(?, 'YYYY/MM/DD') " +
			"and payment_process_dt < " + 
			"to_date(?, 'YYYY/MM/DD')) " + 
			"where rnk <= 50)" +
			"order by payment_id desc";
					
			ps = con.prepareStatement(sql);
			// Start is bound first and end second. The end date is exclusive, so to cover a whole
			// final day pass the following day, in YYYY/MM/DD form.
			ps.setString(1, startDate);
			ps.setString(2, endDate);
			rs = ps.executeQuery();
			result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
			
	    }catch(Throwable  e){		
			throw new EPWFDAOException(
					-1,
					"Failed to execute query by totalAmt=[" + totalAmt
							+ "] tranTypeList[" 	+ Arrays.asList(tranTypeList)
							+ "] schedTypeList["    + Arrays.asList(scheduleTypeList)
							+ "]paymentStatusList[" + Arrays.asList(paymentStatusList)
							+ "] startDate[" + startDate
							+ "] endDate[" + endDate
							+ "]",
					e);    
	    }finally{
	        // Runs on success and failure alike. The connection, statement and result set may
	        // still be null if the lookup or prepare failed.
	        DatabaseHelper.closeConnections(con,  rs,  ps);
	    }
		   
		return result;		
		}
	
	
}
