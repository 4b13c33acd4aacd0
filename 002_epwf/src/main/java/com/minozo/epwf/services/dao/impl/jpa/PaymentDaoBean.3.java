package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.DatabaseHelper;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.mdw.common.utilities.ApplicationContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A stateless bean, so every method runs in a container transaction, joining the caller's or
 * starting a new one.
 */
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, java.lang.Long> implements PaymentDao {

	/**
	 * Shared by all instances of the bean.
	 */
	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

    /**
    *
    * @param businessName  String
    * @param tranTypeList  transaction types to match
    * @param scheduleTypeList payment schedule types to match
    * @param paymentStatusList  payment statuses to match
    * @param startDate  String yyyy/MM/dd
    * @param endDate    String yyyy/MM/dd
    * @return the latest fifty matching payments, newest first
    * @throws EPWFDAOException
    */
    	@Override
    	public List<Payment> getPaymentsByBusinessNameForFiftyRecords(String businessName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		// This value is replaced by the converted result set. If the query fails, the
    		// exception means it is never returned.
    		List<Payment> result = new ArrayList<Payment>();
    		if (businessName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			// This check is thrown before the try, so no connection has been taken and nothing
    			// needs closing.
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByBusinessNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				// This method takes a JDBC connection from the data source looked up by name,
    				// while the count methods use entityManager.
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				// Builds a quoted, comma-separated IN list from each constant's toString(),
    				// e.g. [A, B] becomes ('A','B'). An empty list would produce "in ()", which is
    				// not valid SQL, and the check above rejects that case.
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for (int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for(int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
                                    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				// The inner select ranks matching payments by payment_id descending and keeps
    				// rank 50 or lower, so at most the fifty highest ids are chosen. The outer
    				// select then fetches the full rows and sorts them again, because an IN
    				// subquery carries no order of its own.
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id ")
    					 .append("from payment where upper(BUSINESS_NM) =upper(?) ")
    					 .append("and transaction_type_cd in ").append(transTypeListSql).append("and payment_schedule_cd in ")
    					 .append(schedTypeListSql).append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), ")
    					 .append("'MM/DD/YYYY') < ").append("to_date(?, 'YYYY/MM/DD'))")
    					 .append("where rnk <= 50)order by payment_id desc").toString();

    				ps = con.prepareStatement(sql);
    				// The list values are inlined rather than bound, so the only placeholders are
    				// the name, then startDate, then endDate, in that order.
    				ps.setString(1, businessName);
    				ps.setString(2, startDate);
    				ps.setString(3, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			// Every failure, including errors, is wrapped with the search inputs.
    			// Arrays.asList on a List nests it, so a list prints as [[A, B]].
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by businessName=[")
    					.append(businessName).append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			// Runs on success and on failure. con, rs or ps may still be null here if the
    			// lookup or an earlier step failed.
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}
    	/**
                 *
                 * @param lastName
                 * @param tranTypeList
                 * @param scheduleTypeList
                 * @param paymentStatusList
                 * @param startDate
                 * @param endDate
                 * @return the latest fifty matching payments, newest first
                 * @throws EPWFDAOException
                 */
    	@Override
    	public List<Payment> getPaymentsByLastNameForFiftyRecords(String lastName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		List<Payment> result = new ArrayList<Payment>();
    		if (lastName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByLastNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for(int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for (int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
                                    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id")
    					 .append(" from payment where upper(LAST_NM) =?")
    					 .append(" and transaction_type_cd in ").append(transTypeListSql)
    					 .append("and payment_schedule_cd in ").append(schedTypeListSql)
    					 .append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, ")
    					 .append("'MM/DD/YYYY'), 'MM/DD/YYYY') < ").append("to_date(?, 'YYYY/MM/DD'))")
    					 .append("where rnk <= 50) order by payment_id desc").toString();

    				ps = con.prepareStatement(sql);
    				// The SQL applies upper() only to LAST_NM, not to the bound value, so the name
    				// is upper-cased here to keep the match case-insensitive.
    				ps.setString(1, lastName.toUpperCase());
    				ps.setString(2, startDate);
    				ps.setString(3, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by lastName=[")
    					.append(lastName).append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}

    	/**
    	 * Returns the latest fifty payments matching both first and last name and the filters,
    	 * newest first. Names match case-insensitively, and dates are yyyy/MM/dd with startDate
    	 * inclusive and endDate exclusive. Null or empty arguments are rejected.
    	 */
    	@Override
    	public List<Payment> getPaymentsByFirstName_LastNameForFiftyRecords(String firstName,
    		String lastName,
    		List<EPWFReferenceDataConstants.TRANSACTION_TYPE_CD> tranTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD> scheduleTypeList,
    		List<EPWFReferenceDataConstants.PAYMENT_STATUS> paymentStatusList,
    		String startDate,
    		String endDate) throws EPWFDAOException
    	{
    		List<Payment> result = new ArrayList<Payment>();
    		if (firstName == null || lastName == null || tranTypeList == null || tranTypeList.isEmpty() ||
    		    scheduleTypeList == null || scheduleTypeList.isEmpty() || paymentStatusList == null ||
    		    paymentStatusList.isEmpty() || startDate == null || endDate == null){
    			throw new EPWFDAOException("Invalid Params calling getPaymentsByFirstNameLastNameForFiftyRecords()");
    		}

    		Connection con = null;
    		PreparedStatement ps = null;
    		ResultSet rs = null;
    		try {
    				String sql = null;
    				DataSource ds = (DataSource)ApplicationContext.getContext().lookup("MDWDataSource");
    				con = ds.getConnection();
    				StringBuffer payStatusListSql = new StringBuffer();
    				payStatusListSql.append("(");
    				for (int i = 0; i < paymentStatusList.size(); i++){
                                    payStatusListSql.append("'").append(paymentStatusList.get(i)).append("'");
                                    if (i != (paymentStatusList.size() - 1)){
                                        payStatusListSql.append(",");
                                    }
                                }
                                payStatusListSql.append(")");

                                StringBuffer transTypeListSql = new StringBuffer();
    				transTypeListSql.append("(");
    				for (int i = 0; i < tranTypeList.size(); i++){
                                    transTypeListSql.append("'").append(tranTypeList.get(i)).append("'");
                                    if (i != (tranTypeList.size() - 1)){
                                        transTypeListSql.append(",");
                                    }
                                }
                                transTypeListSql.append(")");
                                StringBuffer schedTypeListSql = new StringBuffer();
    				schedTypeListSql.append("(");
    				for (int i = 0; i < scheduleTypeList.size(); i++){
                                    schedTypeListSql.append("'").append(scheduleTypeList.get(i)).append("'");
    				    if (i != (scheduleTypeList.size() - 1)){
                                        schedTypeListSql.append(",");
                                    }
                                }
                                schedTypeListSql.append(")");
    				sql = new StringBuilder().append("select * from payment where payment_id in ( ")
    					 .append("select payment_id from (select rank() over(order by payment_id desc) rnk, payment_id")
    					 .append(" from payment where upper(FIRST_NM) =upper(?)")
    					 .append("and upper(LAST_NM)=upper(?) and transaction_type_cd in ")
    					 .append(transTypeListSql).append("and payment_schedule_cd in ").append(schedTypeListSql)
    					 .append("and payment_status_cd in ").append(payStatusListSql)
    					 .append(" and to_date(to_char(payment_process_dt, 'MM/DD/YYYY'), 'MM/DD/YYYY') >= ")
    					 .append("to_date(?, 'YYYY/MM/DD') and to_date(to_char(payment_process_dt, ")
    					 .append("'MM/DD/YYYY'), 'MM/DD/YYYY') < ").append("to_date(?")
    					 .append(", 'YYYY/MM/DD')) where rnk <= 50)order by payment_id desc ").toString();

    				ps = con.prepareStatement(sql);
    				// Both names are upper-cased in SQL, so these are passed as given. Bind order
    				// is first name, last name, start date, end date.
    				ps.setString(1, firstName);
    				ps.setString(2, lastName);
    				ps.setString(3, startDate);
    				ps.setString(4, endDate);
    				rs = ps.executeQuery();
    				result = EventHandlerHelper.convertPmtResultSetToPayment(rs);
    		}
    		catch(Throwable e){
    			throw new EPWFDAOException(-1,new StringBuilder().append("Failed to execute query by firstName =[")
    					.append(firstName)
    					.append("] lastName=[")
    					.append(lastName)
    					.append("] tranTypeList[")
    					.append(Arrays.asList(tranTypeList))
    					.append("] schedTypeList[")
    					.append(Arrays.asList(scheduleTypeList))
    					.append("]paymentStatusList[")
    					.append(Arrays.asList(paymentStatusList))
    					.append("] startDate[")
    					.append(startDate).append("] endDate[").append(endDate).append("]")
    					.toString(),e);
    		}
    		finally {
    			DatabaseHelper.closeConnections(con, rs, ps);
    		}
    		 return result;
    	}


    	/**
    	 * Returns the count of payments matching the total amount paid
    	 * and the given filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByTotalAmtPaid(double totalAmt,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                // There is no null check on these lists. A null list throws NullPointerException
                // here, before the try, so it reaches the caller unwrapped rather than as
                // EPWFDAOException.
                for(PAYMENT_STATUS myStats :paymentStatus) {
                    PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                    TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                    scheduleCdList.add(myTranCd.toString());
                }
                try {
                    // Positions must match the named query's placeholders. The status list goes to
                    // 3 and the schedule list to 4, which is not the order of the method
                    // arguments.
                    Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByTotalAmtPaid");
                    query.setParameter(1, totalAmt);
                    query.setParameter(2, TranTypeList);
                    query.setParameter(3, PaymentStatusList);
                    query.setParameter(4, scheduleCdList);
                    query.setParameter(5, startDate);
                    query.setParameter(6, endDate);
                    List result = query.getResultList();
                    // The query yields one numeric value as its first row. A null value is counted
                    // as 0, and intValue() keeps only the low 32 bits of a larger count.
                    BigDecimal num = (BigDecimal)  result.get(0);
                    if(num == null)
                     num = BigDecimal.valueOf(0);
                    payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByTotalAmtPaid]", e);
                }

                return payments;
    	}

    	/**
    	 * Returns the payment id allocated to the given serial number,
    	 * or null if there is none.
    	 *
    	 */
    	@Override
    	public Long getPaymentIdBySerialNumber(Long serialNo)
    	throws EPWFDAOException {

                Long paymentId = null;

    		try {
    		    String selectQuery = "select payment_id from entity_allocation " +
			" where serial_no = ?";

                        Query query = entityManager.createNativeQuery( selectQuery ).setParameter(1, serialNo);
    			List result = query.getResultList();
                        // No matching row gives a null return. If several rows match, only the
                        // first is used.
                        if (result != null && result.size() > 0){
                            // The native query returns the numeric column as BigDecimal, and this
                            // cast depends on that.
                            BigDecimal num = (BigDecimal) result.get(0);
                            paymentId = num.longValue();
                        }
    		} catch (Throwable e) {
    			throw new EPWFDAOException(-1,
    					new StringBuilder().append("Failed to execute query[").append(
							"GET_PAYMENTID_BY_SERIALNO").append("] by serialno[")
							 .append(serialNo).append("]").toString(), e);
    		}

    		return paymentId;
    	}


    	/**
    	 * Returns the count of payments for the given business name
    	 * and filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByBusinessName(String businessName,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                for(PAYMENT_STATUS myStats :paymentStatus) {
                         PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                        TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                        scheduleCdList.add(myTranCd.toString());
                }
                try {
                        Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByBusinessName");
                        query.setParameter(1, businessName);
                        query.setParameter(2, TranTypeList);
                        query.setParameter(3, PaymentStatusList);
                        query.setParameter(4, scheduleCdList);
                        query.setParameter(5, startDate);
                        query.setParameter(6, endDate);
                        List result = query.getResultList();
                        BigDecimal num = (BigDecimal)  result.get(0);
                         if(num == null)
                            num = BigDecimal.valueOf(0);
                        payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByBusinessName]", e);
                }

                return payments;
    	}
    	/**
    	 * Returns the count of payments for the given first and last name
    	 * and filters.
    	 *
    	 */
    	@Override
    	public int getPaymentCountByFirstName_LastName(String firstName,
                String lastName,
                List<TRANSACTION_TYPE_CD> transactionType,
                List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
                List<PAYMENT_STATUS> paymentStatus,
                String startDate,
                String endDate) throws EPWFDAOException {
                // The exit line is logged only on success, because a failure leaves through the
                // throw below.
                logger.info("(+)getPaymentCountByFirstName_LastName()");
                int payments = 0;
                ArrayList<String> PaymentStatusList = new ArrayList<String>();
                for(PAYMENT_STATUS myStats :paymentStatus) {
                        PaymentStatusList.add(myStats.toString());
                }
                ArrayList<String> TranTypeList = new ArrayList<String>();
                for(TRANSACTION_TYPE_CD myTranCd :transactionType){
                        TranTypeList.add(myTranCd.toString());
                }
                ArrayList<String> scheduleCdList = new ArrayList<String>();
                for(PAYMENT_SCHEDULE_CD myTranCd :paymentScheduleCd){
                        scheduleCdList.add(myTranCd.toString());
                }
                try {
                    // Here the names take positions 1 and 2, which shifts the lists and dates down
                    // by one compared with the other count queries.
                    Query query = entityManager.createNamedQuery("Payment.GetPaymentCountByFirst_LastName");
                    query.setParameter(1, firstName);
                    query.setParameter(2, lastName);
                    query.setParameter(3, TranTypeList);
                    query.setParameter(4, PaymentStatusList);
                    query.setParameter(5, scheduleCdList);
                    query.setParameter(6, startDate);
                    query.setParameter(7, endDate);
                    List result = query.getResultList();
                    BigDecimal num = (BigDecimal)  result.get(0);
                    if(num == null)
                     num = BigDecimal.valueOf(0);

                    payments =  num.intValue();
                } catch (Throwable e) {
                    throw new EPWFDAOException(-1, "Failed to execute query[Payment.GetPaymentCountByFirst_LastName]", e);
                }
                logger.info("(-)getPaymentCountByFirstName_LastName()");
                return payments;
    	}

}
