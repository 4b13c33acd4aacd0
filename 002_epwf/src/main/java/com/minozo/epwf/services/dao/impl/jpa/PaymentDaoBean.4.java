package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.EntityAllocation;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentAddress;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Payment data access bean. The lookup methods run named or native queries
// through the entity manager and collect the results.
@Stateless(name = "PaymentDao", mappedName = "com.minozo.epwf.services.dao.PaymentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentDaoBean extends EpwfAbstractDaoBean<Payment, Long>
		implements PaymentDao {

	private static Log logger = LogFactory.getLog(PaymentDaoBean.class);

    /**
     * Counts payments for a last name, filtered by transaction type, schedule code, status and a
     * date range given as strings. Any failure is rethrown as EPWFDAOException with code -1. This
     * includes a null filter list, which fails in the conversion loops, and an empty result list.
     */
    @SuppressWarnings("unchecked")
	@Override
	public int getPaymentCountBylastName(String lastName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		logger.info("(+)getPaymentCountBylastName()");
		int payments = 0;
		try {
			// The query receives each code as its toString() text, not as the enum value.
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			// Parameters are positional, so their order must match the named query: name,
			// transaction types, statuses, schedule codes, start date, end date.
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentCountByLastName");
			query.setParameter(1, lastName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);

			List result = query.getResultList();
			// The count comes back as a single BigDecimal row, and a null count is read as zero.
			// intValue() drops any fraction and keeps only the low 32 bits, so a count above
			// Integer.MAX_VALUE wraps.
			BigDecimal num = (BigDecimal) result.get(0);
			if (num == null) {
				num = new BigDecimal(0);
			}
			payments = num.intValue();

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentCountByLastName]",
					e);
		}
		logger.info("(-)getPaymentCountBylastName()");
		return payments;
	}

	/**
	 * Returns payments for a business name, using the same filters and parameter order as the
	 * last-name count. Each payment's allocations, addresses and service messages are walked
	 * before it is returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByBusinessName(String businessName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		logger.info("(+)getPaymentsByBusinessName()");
		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByBusinessName");
			query.setParameter(1, businessName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			payments = query.getResultList();

			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				// The empty loops touch every element so each set is loaded while this
				// transaction's persistence context is still open. Without them, callers may
				// receive sets that were never loaded. A null set is skipped.
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByBusinessName]",
					e);
		}
		logger.info("(-)getPaymentsByBusinessName()");
		return payments;
	}

	/**
	 * First and last name take positions 1 and 2. Every later parameter therefore sits one place
	 * further on than in the other name searches, ending with end date at 7.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByFirstName_LastName(String firstName,
			String lastName, List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		logger.info("(+)getPaymentsByFirstName_LastName()");
		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByFirst_LastName");
			query.setParameter(1, firstName);
			query.setParameter(2, lastName);
			query.setParameter(3, TranTypeList);
			query.setParameter(4, PaymentStatusList);
			query.setParameter(5, scheduleCdList);
			query.setParameter(6, startDate);
			query.setParameter(7, endDate);
			payments = query.getResultList();

			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByFirst_LastName]",
					e);
		}
		logger.info("(-)getPaymentsByFirstName_LastName()");
		return payments;
	}

	/**
	 * Same filters, parameter order and loading walk as the business-name search, keyed on last
	 * name.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByLastName(String lastName,
			List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)
			throws EPWFDAOException {
		logger.info("(+)getPaymentsByLastName()");

		List<Payment> payments = null;
		try {
			ArrayList<String> PaymentStatusList = new ArrayList<String>();
			for (PAYMENT_STATUS myStats : paymentStatus) {
				PaymentStatusList.add(myStats.toString());
			}

			ArrayList<String> TranTypeList = new ArrayList<String>();
			for (TRANSACTION_TYPE_CD myTranCd : transactionType) {
				TranTypeList.add(myTranCd.toString());
			}

			ArrayList<String> scheduleCdList = new ArrayList<String>();
			for (PAYMENT_SCHEDULE_CD myTranCd : paymentScheduleCd) {
				scheduleCdList.add(myTranCd.toString());
			}

			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByLastName");
			query.setParameter(1, lastName);
			query.setParameter(2, TranTypeList);
			query.setParameter(3, PaymentStatusList);
			query.setParameter(4, scheduleCdList);
			query.setParameter(5, startDate);
			query.setParameter(6, endDate);
			payments = query.getResultList();

			
			Set<EntityAllocation> entityAllocations = null;
			Set<PaymentServiceMessage> paymentServiceMessages = null;
			Set<PaymentAddress> paymentAddresses = null;
			

			// Walk the related collections so they are loaded before returning
			for(Payment payment:payments){
				entityAllocations = payment.getEntityAllocations();
				paymentAddresses = payment.getPaymentAddresses();
				paymentServiceMessages = payment.getPaymentServiceMessages();
				if(entityAllocations!=null){
					for (EntityAllocation allocation : entityAllocations) {
					}
				}
				if(paymentAddresses!=null){
					for (PaymentAddress address : paymentAddresses) {
					}
				}
				if(paymentServiceMessages!=null){
					for (PaymentServiceMessage message : paymentServiceMessages) {
					}
				}
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByLastName]", e);
		}
		logger.info("(-)getPaymentsByLastName()");
		return payments;
	}

	/**
	 * Unlike the name searches, related sets are not walked here before returning.
	 */
	@Override
	public List<Payment> getPaymentsByPmtVerRefVal(String pmtVerRefVal)
			throws EPWFDAOException {
		List<Payment> payments = null;
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByPmtVerRefVal");
			query.setParameter(1, pmtVerRefVal);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByPmtVerRefVal]",
					e);
		}
		return payments;
	}

	@Override
	public List<Payment> getPaymentsByPmtVerRefValAndStatus(
			String pmtVerRefVal, List<PAYMENT_STATUS> paymentStatusList)
			throws EPWFDAOException {
		List<Payment> payments = null;
		// A null or empty status list is refused before any query runs. This exception uses the
		// message-only constructor, so it carries no -1 code.
		if (paymentStatusList == null || paymentStatusList.isEmpty()) {
			throw new EPWFDAOException(
					"Invalid Params calling getPaymentsByPmtVerRefValAndStatus()");
		}
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (PAYMENT_STATUS myStats : paymentStatusList) {
			myPaymentStatusList.add(myStats.toString());
		}
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByPmtVerRefValAndStatus");
			query.setParameter(1, pmtVerRefVal);
			query.setParameter(2, myPaymentStatusList);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByPmtVerRefValAndStatus]",
					e);
		}
		return payments;
	}

	/**
	 * A blank combo indicator selects the non-combo query. "Y", in any letter case, selects the
	 * combo query.
	 */
	@Override
	public List<Payment> getAllPaymentsByStatusandDestnAppl(String status,String destnAppl,String comoboAcctInd) throws EPWFDAOException
	{
		logger.info("(+)getAllPaymentsByStatusandDestnAppl()");
		List<Payment> payments = null;
		String queryToExecute = null;
			try 
			{
				Query query=null;
				if(MiscUtils.isStringNullOrEmpty(comoboAcctInd)){
					System.out.println("Fetching Records of Non-Combo Payments");
					queryToExecute = "Payment.GetPaymentsByStatus_DestnAppl";
					query = entityManager.createNamedQuery(queryToExecute);
					// The non-combo query is always bound with "N" as its third parameter,
					// whatever blank value came in.
					comoboAcctInd = "N";
					query.setParameter(1, status);
					query.setParameter(2, destnAppl);
					query.setParameter(3, comoboAcctInd);
				}else if("Y".equalsIgnoreCase(comoboAcctInd)){
					System.out.println("Fetching Records of Combo Payments");
					queryToExecute = "Payment.getPaymentsByStatus_DestnAppl_ComboAcctInd";
					query = entityManager.createNamedQuery(queryToExecute);
					query.setParameter(1, status);
					query.setParameter(2, destnAppl);
					query.setParameter(3, comoboAcctInd);
				}
				
				payments = query.getResultList();
							
			} catch (Throwable e) {
		throw new EPWFDAOException(
				-1,
				new StringBuilder().append(
						"Failed to execute query[")
						.append(queryToExecute).append("]")
						.toString(), e);
			}
		logger.info("(-)getAllPaymentsByStatusandDestnAppl()");
			return payments;
	}

	@Override
	public List<Payment> getPaymentsByAssociatedPaymentIdAndStatus(
			Long associatedPaymentId, List<PAYMENT_STATUS> paymentStatusList)
			throws EPWFDAOException {
		List<Payment> payments = null;
		// As with the reference-value search, a null or empty status list fails before the query
		// is built.
		if (paymentStatusList == null || paymentStatusList.isEmpty()) {
			throw new EPWFDAOException(
					"Invalid Params calling getPaymentsByAssociatedPaymentIdAndStatus()");
		}
		ArrayList<String> myPaymentStatusList = new ArrayList<String>();
		for (PAYMENT_STATUS myStats : paymentStatusList) {
			myPaymentStatusList.add(myStats.toString());
		}
		try {
			Query query = entityManager
					.createNamedQuery("Payment.GetPaymentsByAssociated_PaymentId");
			query.setParameter(1, associatedPaymentId);
			query.setParameter(2, myPaymentStatusList);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPaymentsByAssociated_PaymentId]",
					e);
		}
		return payments;
	}

	/**
	 * The id is matched as a prefix by the native query, with rows mapped onto Payment. For
	 * example, 123 becomes the LIKE pattern "123%", which also matches 1234 and 12399.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Payment> getPaymentsByEpayConfirmationId(Long sourceSysTransId,
			String createdAppCd) throws EPWFDAOException {
		List<Payment> payments = null;
		String searchQuery = null;
		try {
			searchQuery = "select * from payment where source_system_transaction_id like ? and created_application_cd = ?";
			Query query = entityManager
					.createNativeQuery(searchQuery, Payment.class)
					.setParameter(1, (sourceSysTransId + "%"))
					.setParameter(2, createdAppCd);
			payments = query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					new StringBuilder().append("Failed to execute query[")
							.append(searchQuery).append("]").toString(), e);
		}
		return payments;
	}

	/**
	 * Returns a list holding at most one entry: the vendor customer id of the first row the query
	 * returns. The list is empty when no row matches. The look-back window comes from
	 * skipamws.NumberOfDays, and a blank value falls back to 31.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getVendCustIdAndEmailIdFromPrevPayments(String billingApplicationAccntId)
            throws EPWFDAOException {
		logger.debug("(+)getVendCustIdByBillAcctIdFromPrevPayments()");
		List<Payment> payments = null;
		try {
			ArrayList<String> returnStrList = new ArrayList<String>();
			String numberOfDays = String.valueOf(MiscUtils.getApplicationProperty(
											"EPWF.AMWSAdapters", "skipamws.NumberOfDays"));
			if (MiscUtils.isStringNullOrEmpty(numberOfDays)) {
				numberOfDays = "31";
			}

			Query query = entityManager
					.createNamedQuery(
							"Payment.GetPrevPaymentsByBillingApplicationAccntId");
			query.setParameter(1, billingApplicationAccntId);
			// The day count is bound as a string, so the query receives text such as "31", not a
			// number.
			query.setParameter(2, numberOfDays);
			payments = query.getResultList();
			if (payments != null && payments.size() > 0) {
					 returnStrList.add(payments.get(0).getVendorCustomerId());
			}
			
			logger.debug("(-)getVendCustIdByBillAcctIdFromPrevPayments()");
			return returnStrList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPrevPaymentsByBillingApplicationAccntId]",
					e);
		}
	}

	/**
	 * Returns at most the first row's email address, with its window taken from
	 * EmailRet.NumberOfDays, or 31 days when blank. A blank address on that row yields an empty
	 * list, not a blank entry.
	 */
	@Override
	public List<String> getEmailIdFromPrevPayments(String billingApplicationAccntId)
            throws EPWFDAOException {
		logger.debug("(+)getEmailIdByBillAcctIdFromPrevPayments()");
		List<Payment> payments = null;
		try {
			ArrayList<String> returnStrList = new ArrayList<String>();
			String numberOfDays = String.valueOf(MiscUtils.getApplicationProperty(
											"EPWF.AMWSAdapters", "EmailRet.NumberOfDays"));
			if (MiscUtils.isStringNullOrEmpty(numberOfDays)) {
				numberOfDays = "31";
			}

			Query query = entityManager
					.createNamedQuery(
							"Payment.GetPrevPaymentsForEmailByBillingApplicationAccntId");
			query.setParameter(1, billingApplicationAccntId);
			query.setParameter(2, numberOfDays);
			payments = query.getResultList();
			if (payments != null && payments.size() > 0 && !MiscUtils.isStringNullOrEmpty(payments.get(0).getEmailAdrs())) {
					 returnStrList.add(payments.get(0).getEmailAdrs());
			 }
			
			logger.debug("(-)getEmailIdByBillAcctIdFromPrevPayments()");
			return returnStrList;
		} catch (Throwable e) {
			throw new EPWFDAOException(
					-1,
					"Failed to execute query[Payment.GetPrevPaymentsForEmailByBillingApplicationAccntId]",
					e);
		}
	}
	
	/**
	 * Schedule and method codes arrive as comma-separated strings and are bound as lists. When the
	 * method list is null or empty, the query without a method filter is used, and the vendor code
	 * moves from position 4 to position 3.
	 */
	@Override
	public List<Payment> getPmtsByStatusScheduleMethodAndVendor(String paymentStatus,String paymentSchedCd,String paymentMethodCd ,String paymentVendorCd) throws EPWFDAOException {
		List<Payment> paymentList = null;
		logger.info("(+)getPmtsByStatusScheduleMethodAndVendor");
		List<String> paymentSchedCds = MiscUtils.getListFromCommaSeparatedString(paymentSchedCd);
		List<String> paymentMethodCds = MiscUtils.getListFromCommaSeparatedString(paymentMethodCd);
				
		Query query = null;
		if(paymentMethodCds!= null && paymentMethodCds.size()>0){
			try {
				query = entityManager
				.createNamedQuery("Payment.ProcessingPmtsByStatusSchedCdandPmtMethod");
				query.setParameter(1, paymentStatus).
				setParameter(2, paymentSchedCds)
				.setParameter(3, paymentMethodCds).setParameter(4, paymentVendorCd);
			} catch (Throwable e) {
				throw new EPWFDAOException(
								-1,
								new StringBuilder().append("Failed to execute query[")
										.append("Payment.ProcessingPmtsByStatusSchedCdandPmtMethod").append("] by status[")
										.append(paymentStatus.toString()).append("], payment method[")
										.append(paymentMethodCd.toString()).append("], payment schedule[")
										.append(paymentSchedCd.toString()).append("]")
												.append(" and paymentProcessingDt < Sysdate").toString(), e);
			}
		}else{
			try {
			query = entityManager
					.createNamedQuery("Payment.ProcessingPmtsByStatusSchedCd");
			query.setParameter(1, paymentStatus).
			setParameter(2, paymentSchedCds)
			.setParameter(3, paymentVendorCd);
			} catch (Throwable e) {
				throw new EPWFDAOException(
								-1,
								new StringBuilder().append("Failed to execute query[")
										.append("Payment.ProcessingPmtsByStatusSchedCd").append("] by status[")
										.append(paymentStatus.toString())
										.append("], payment schedule[")
										.append(paymentSchedCd.toString()).append("]")
												.append(" and paymentProcessingDt < Sysdate").toString(), e);
			}
		}
		paymentList = query.getResultList();
		logger.info("(-)getPmtsByStatusScheduleMethodAndVendor");
		return paymentList;
	}

}
