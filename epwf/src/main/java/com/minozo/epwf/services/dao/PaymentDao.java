/*
 * Declares the remote EJB contract through which clients read and change Payment rows and their
 * related records, on top of the generic operations inherited from EpwfAbstractDao for Payment
 * keyed by Long. Methods fall into lookups returning Payment lists, integer or Long counts, ids or
 * raw collections, and updates that return the changed Payment, a row count or nothing. The search
 * methods share one trailing filter shape: enum-typed lists for transaction type, schedule and
 * status, then start and end dates as Strings. Calls through this remote interface pass arguments
 * and results by value, so a caller's Payment object is not changed by the implementation.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_SCHEDULE_CD;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.PAYMENT_STATUS;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants.TRANSACTION_TYPE_CD;
import com.minozo.epwf.model.AutoPayDeEnrollment;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessage;
import com.minozo.epwf.model.PostingAllocation;
import com.minozo.epwf.model.data.CustomerReqEntityAllocVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * EJB remote business interface for Payment, keyed by Long. Many methods below take adjacent
 * parameters of the same type. Reordering them, or the call arguments, still compiles and changes
 * which rows match.
 */
@Remote
public interface PaymentDao extends EpwfAbstractDao<Payment, Long> {

	
	/**
	 * Returns one Long id per payment; the single-payment form below returns one Long.
	 */
	public List<Long>  createCompletePaymentsByList(List<Payment> payments) throws EPWFDAOException;
	
	/**
	 * First name comes before last name; both are Strings, so swapped arguments compile.
	 */
	List<Payment> getPaymentByPayerName(String payerFirstName,String payerLastName)throws EPWFDAOException;

	/**
	 * The Payment is sent by value, so the implementation works on a copy of the caller's object.
	 */
	public void delete(Payment payment) throws EPWFDAOException;

	/**
	 * Takes only the id and returns a Payment rather than the generated serial number alone, so
	 * callers read the number from the returned entity.
	 */
	public Payment genSerialNumberAndUpdatePayment(Long paymentId) throws EPWFDAOException;
	
	/**
	 * Overloaded by arity with updatePaymentStatus(String) and updatePaymentStatus(String, String)
	 * below; this three-argument form is the only one that returns the Payment.
	 */
	public Payment updatePaymentStatus(Long paymentId,String status,String lastUpdtUser) throws EPWFDAOException;
	
	/**
	 * Returns an int, where updatePaymentStatus returns the Payment entity.
	 */
	public int updatePaymentStatusWithSQL(Long paymentId,String statusCd,String lastUpdtUser) throws EPWFDAOException;
	
	/**
	 * Returns a boxed Long id, so callers unboxing it must allow for null.
	 */
	public Long createCompletePayment(Payment payment) throws EPWFDAOException;
	
	public Payment getCompletePayment(Long paymentId) throws EPWFDAOException;
	
	/**
	 * Takes the same single status String as getAllPaymentIdsByStatus; this form returns whole
	 * entities and that one returns only their Long ids.
	 */
	public List<Payment> getAllPaymentsByStatus(String status) throws EPWFDAOException;
	
	public List<Long> getAllPaymentIdsByStatus(String status)throws EPWFDAOException;
	
		
	/**
	 * Has exactly the same four-String parameter list as
	 * getPaymentsByStatusScheduleAndMethodAndVendor, in the order status, schedule, method,
	 * vendor.
	 */
	public List<Payment> getPmtsByStatusScheduleMethodAndVendor(String status, String scheduleCd, String paymentMethod,String vendorCd) throws EPWFDAOException;
	
	/**
	 * maxPayments is a boxed Long placed between Strings, so null can be passed where a count is
	 * expected.
	 */
	public List<Payment> updateEligiblePaymentsToCaptureInProgress(String payMethodCd, String scheduleCd,Long maxPayments, String payVendorCd) throws EPWFDAOException;
	
	public List<Payment> getCurrentPaymentsForStatus(String status) throws EPWFDAOException;
	
	/**
	 * The final on interface parameters is not part of the signature and does not bind
	 * implementations.
	 */
	public List<PaymentServiceMessage> createPaymentServiceMessagesForPayment(final Long paymentId, List<PaymentServiceMessage> paymentServices) throws EPWFDAOException;
	
	/**
	 * Payment id first, then service type; the single-Long and String types keep these two apart
	 * at compile time.
	 */
	public List<PaymentServiceMessage> getPaymentServiceMessagesByPaymentAndType(final Long paymentId, final String serviceType) throws EPWFDAOException;

	/**
	 * Takes one PaymentServiceMessage, unlike createPaymentServiceMessagesForPayment, which takes
	 * a list, and returns the Payment, not the message.
	 */
	public Payment createPaymentSvcMsgAndUpdtPaymentStatus(final Long paymentId, final PaymentServiceMessage psm, final String status, final String lastUpdtUser) throws EPWFDAOException;
	
	/**
	 * Both filters are List<String>, so transaction types and payment statuses can be swapped
	 * without a compile error, unlike the enum-typed lists used by the search methods.
	 */
	public List<Payment> getAssociatedPaymentRecords(Long paymentId,List<String> transactionTypes,List<String> paymentStatus) throws EPWFDAOException;
	
	/**
	 * Dates are passed as Strings, so their format is fixed by the implementation, not by this
	 * signature.
	 */
	public List<Payment> getPayHistByVendCustIdORBTN(String vendCustId,List<TRANSACTION_TYPE_CD> transactionTypeCdList,List<PAYMENT_SCHEDULE_CD> paymentScheduleList,
			List<PAYMENT_STATUS> paymentStatusList,String startDate,String endDate,String btn)throws EPWFDAOException;

	

	/**
	 * Shares its three-String signature, action code then service type then status, with the Multi
	 * variant below.
	 */
	List<PaymentServiceMessage> getPaymentServiceMessagesByServiceActionTypeAndStatus(String messageActionCd,
			String serviceType, String serviceStatus)throws EPWFDAOException;

	List<PaymentServiceMessage> getMultiPaymentServiceMessagesByServiceActionTypeAndStatus(String messageActionCd,
			String serviceType, String serviceStatus)throws EPWFDAOException;
	
	/**
	 * Returns a boxed Double, so a null result is possible and unboxing it into a double would
	 * throw NullPointerException.
	 */
	Double retrieveAndCalculateTotalAmount(String transTyp, List<String> paymentStatus, String vendorCustomerId, Long paymentId)throws EPWFDAOException;

	/**
	 * tarcode and taxExemptCd are adjacent Strings and must stay in that order.
	 */
	void updatetaxDetails(Long paymentId,String tarcode, String taxExemptCd)throws EPWFDAOException;

	/**
	 * Uses the shared filter tail; the distinct enum list types make misordered lists a compile
	 * error, though the two date Strings are not protected.
	 */
	List<Payment> getPaymentsByOrderNo(String orderNo, List<TRANSACTION_TYPE_CD> tranTypeList,
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList, List<PAYMENT_STATUS> paymentStatusList,
			String startDate, String endDate)throws EPWFDAOException;
	
	/**
	 * totalAmt is a primitive double, so no null can be passed to mean "any amount".
	 */
	List<Payment> getPaymentsByTotalAmtPaid(double totalAmt,List<TRANSACTION_TYPE_CD> transactionTypeCdList,List<PAYMENT_SCHEDULE_CD> paymentScheduleList,List<PAYMENT_STATUS> paymentStatusList, String startDate, String endDate) throws EPWFDAOException;

	/**
	 * Takes exactly the same filters as getPaymentsByTotalAmtPaid and
	 * getPaymentCountByTotalAmtPaid. Change all three together.
	 */
	List<Payment> getPaymentsByTotalAmtPaidForFiftyRecords(double totalAmt,List<TRANSACTION_TYPE_CD> transactionTypeCdList,List<PAYMENT_SCHEDULE_CD> paymentScheduleList,List<PAYMENT_STATUS> paymentStatusList, String startDate, String endDate) throws EPWFDAOException;
	
	/**
	 * Returns a primitive int, and the amount is named amountToPay here but sits in the same first
	 * position as totalAmt in the list forms.
	 */
	public int getPaymentCountByTotalAmtPaid(double amountToPay,List<TRANSACTION_TYPE_CD> transactionTypeCdList,List<PAYMENT_SCHEDULE_CD> paymentScheduleList, List<PAYMENT_STATUS> paymentStatusList, String startDate, String endDate)
	throws EPWFDAOException;
	
	/**
	 * Long in and Long out, both boxed.
	 */
	public Long getPaymentIdBySerialNumber(Long serialNumber)
			throws  EPWFDAOException;

	/**
	 * Parameters are positional only. startDate and endDate are both Strings and can be swapped
	 * silently.
	 */
	List<Payment> getPaymentsByLastName(String lastName, List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd, List<PAYMENT_STATUS> paymentStatus,
		 String startDate, String endDate) throws EPWFDAOException;

	/**
	 * The list, count and ForFiftyRecords forms take the same parameter lists. Keep them in step.
	 */
	List<Payment> getPaymentsByFirstName_LastName(String firstName, String lastName,
			List<TRANSACTION_TYPE_CD> transactionType, List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate,
			String endDate)throws EPWFDAOException;

	/**
	 * Business name, then the shared filter tail, the same parameter order as the count and
	 * ForFiftyRecords forms.
	 */
	List<Payment> getPaymentsByBusinessName(String businessName,
			List<TRANSACTION_TYPE_CD> transactionType, List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)throws EPWFDAOException;

	/**
	 * Count form for last name, with the same order as getPaymentsByLastName.
	 */
	int getPaymentCountBylastName( String lastName, List<TRANSACTION_TYPE_CD> transactionType,
			List<PAYMENT_SCHEDULE_CD> paymentScheduleCd, List<PAYMENT_STATUS> paymentStatus,
			 String startDate, String endDate)
	throws EPWFDAOException;

	/**
	 * Count form of getPaymentsByFirstName_LastName; first name precedes last name.
	 */
	int getPaymentCountByFirstName_LastName(String firstName, String lastName,
			List<TRANSACTION_TYPE_CD> transactionType, List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus,
			 String startDate, String endDate)
	throws EPWFDAOException;

	/**
	 * Count form of getPaymentsByBusinessName with an identical parameter list.
	 */
	int getPaymentCountByBusinessName(String businessName,
			List<TRANSACTION_TYPE_CD> transactionType, List<PAYMENT_SCHEDULE_CD> paymentScheduleCd,
			List<PAYMENT_STATUS> paymentStatus, String startDate, String endDate)throws EPWFDAOException;
	
	/**
	 * ForFiftyRecords form of getPaymentsByBusinessName; only the list parameter names differ.
	 */
	List<Payment> getPaymentsByBusinessNameForFiftyRecords(String businessName,
			List<TRANSACTION_TYPE_CD> tranTypeList, List<PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<PAYMENT_STATUS> paymentStatusList, String startDate, String endDate) throws EPWFDAOException;
	
	/**
	 * ForFiftyRecords form of getPaymentsByLastName with identical parameter types.
	 */
	List<Payment> getPaymentsByLastNameForFiftyRecords(String lastName, List<TRANSACTION_TYPE_CD> tranTypeList,
			List<PAYMENT_SCHEDULE_CD> scheduleTypeList, List<PAYMENT_STATUS> paymentStatusList,
		 String startDate, String endDate) throws EPWFDAOException;

	/**
	 * ForFiftyRecords form of getPaymentsByFirstName_LastName with identical parameter types.
	 */
	List<Payment> getPaymentsByFirstName_LastNameForFiftyRecords(String firstName, String lastName,
			List<TRANSACTION_TYPE_CD> tranTypeList, List<PAYMENT_SCHEDULE_CD> scheduleTypeList,
			List<PAYMENT_STATUS> paymentStatusList, String startDate,
			String endDate)throws EPWFDAOException;
	
	List<Payment> getPaymentsByPmtVerRefVal(String transRefVal) throws EPWFDAOException;
	
	/**
	 * Same reference value as getPaymentsByPmtVerRefVal, narrowed by an enum-typed status list.
	 */
	List<Payment> getPaymentsByPmtVerRefValAndStatus(String transRefVal, List<PAYMENT_STATUS> paymentStatusList) throws EPWFDAOException;
	
	/**
	 * Three adjacent Strings: status, destination application, combo account indicator.
	 */
	List<Payment> getAllPaymentsByStatusandDestnAppl(String status, String destApp, String comoboAcctInd)
			throws EPWFDAOException;
	

	/**
	 * Payment id plus enum-typed statuses, so the two cannot be swapped.
	 */
	public List<Payment> getPaymentsByAssociatedPaymentIdAndStatus(
			Long paymentId, List<PAYMENT_STATUS> paymentStatusList)
			throws EPWFDAOException;

	/**
	 * The confirmation id is a Long and the created application code a String.
	 */
	List<Payment> getPaymentsByEpayConfirmationId(Long epayConfirId, String createdAppCd)
			throws EPWFDAOException;
	
	/**
	 * Takes the same single account id as getEmailIdFromPrevPayments; the element type is String,
	 * so what each element holds is not fixed by this signature.
	 */
	List<String> getVendCustIdAndEmailIdFromPrevPayments(String billingApplicationAccntId) throws  EPWFDAOException;

	List<String> getEmailIdFromPrevPayments(String billingApplicationAccntId) throws  EPWFDAOException;

	List<Payment> getPaymentsByStatusScheduleAndMethodAndVendor(String status, String scheduleCd,
			String paymentMethod, String vendorCd) throws EPWFDAOException;
	
	/**
	 * New status, new batch id, then vendor code; only the Long separates the two Strings by type.
	 */
	void updatePaymentsForBatchId(String paymentStatusCd, Long newBatchId,String paymentVendorCd) throws EPWFDAOException;
	
	/**
	 * The from-date and the timer flag are both Strings, the flag is not a boolean, and all five
	 * String-typed arguments after the list can be misordered silently.
	 */
	List<AutoPayDeEnrollment> getPaymentsForAutoPayDeEnrollmentFileGeneration(List<PAYMENT_STATUS> statusList, String fromDate, String paymentScheduleCd, String destinationApplication, String isTriggeredFromTimer) throws EPWFDAOException;
	
	/**
	 * Four adjacent List<String> parameters, all interchangeable to the compiler.
	 */
	List<Payment> getPaymentsByStatusCustomerTypeAndRegion(List<String> paymentStatusCds,List<String> custType,List<String> regionList,List<String> pmtScheduleCds )throws EPWFDAOException;

	/**
	 * The timeout is a boxed Double in minutes and may be passed as null.
	 */
	List<Payment> getAllPaymentsWithOrphanSession(Double sessTimeOutInMin) throws EPWFDAOException;

	/**
	 * New status comes before the batch id; the old status and record status follow as two more
	 * Strings.
	 */
	void updatePaymentsForBatchIdByPaymentAndRecordStatus(String newPaymentStatusCd, Long newBatchId, String oldPaymentStatusCd, String recordStatus) throws EPWFDAOException;
	
	/**
	 * This count is a Long, while the other count methods return int.
	 */
	Long getPaymentCountForBatchIDByPaymentStatus(Long txdBatchID,String pmtStatus) throws EPWFDAOException;

	/**
	 * Vendor payment id then vendor code, both Strings.
	 */
	public List<Payment> getEPWFOriginalPaymentsByIdAndVendor(String vendPayId, String vendCd)throws EPWFDAOException;

	public List<Payment> getPmtsByVendorPayIdVendorCdAndTransType(
			String vendorPaymentId, String vendorCd, String transacType)
			throws EPWFDAOException;

	/**
	 * Same order as updatePaymentsForBatchIdByPaymentAndRecordStatus without the record status.
	 */
	void updatePaymentsForBatchIdByPaymentStatus(String newPaymentStatusCd,
			Long newBatchId, String oldPaymentStatusCd)throws EPWFDAOException;

	/**
	 * Takes the payment id as a String, while most methods here take a Long.
	 */
	List<PostingAllocation> getCustReqEntAllocations(String paymentId)throws EPWFDAOException;

	/**
	 * Four Strings with the payment id last and as a String; any order mistake compiles.
	 */
	void updatePaymentForInvariantIdComboInd(String invariantId, String comboInd, String customerType, String paymentId) throws EPWFDAOException;

	List<Payment> getPmtsByStatusProcDatePayMethod(String paymentStatusCd)throws EPWFDAOException;
	
	/**
	 * The sum comes back as a String, not a number.
	 */
	String getSumOfAggregatePaymentAmt(String status)throws EPWFDAOException;

	/**
	 * The only method taking a java.util.Date alongside the payment id.
	 */
	void updatePastPaymentProcessDtToSystemDt(Long paymentId, Date currentDate)throws EPWFDAOException;
	
	/**
	 * Raw List: this signature does not fix the element type, so callers cast.
	 */
	public List getAggregateAmountsByTransType(String vendorCd, String batchTransId, String destAppCd, String comboInd)
			throws EPWFDAOException;

	/**
	 * billApplicationIds is a single String even though the name is plural.
	 */
	public List<CustomerReqEntityAllocVo> getCustRequestedEntityAllocsByPayIdAndBillApplicationId(Long paymentId,
			String billApplicationIds) throws EPWFDAOException;
	
	/**
	 * Status, batch id, schedule, transaction type, destination; the Long is the only type break
	 * among the Strings.
	 */
	List<Payment> getPmtDetlsByPmtStatusScheduleAndBatchTransId(String pmtStatus, Long batchTransId,
			String pmtSchdCd, String transTypCd,String destApplicationCd) throws EPWFDAOException;
	/**
	 * Raw Map: key and value types are not fixed here.
	 */
	Map getPaymentsFailedDetailReportData(String postingReportDt)  throws EPWFDAOException;
	/**
	 * Same signature as getPaymentsFailedDetailReportData, with the report date as a String.
	 */
	Map getPaymentsPostedDetailReportData(String postingReportDt)  throws EPWFDAOException;

	/**
	 * Returns a List even for one payment id, so callers handle an empty or multi-element result.
	 */
	List<Payment> getPaymentByPaymentId(Long paymentId) throws EPWFDAOException;

	/**
	 * The vendor payment id is a Long here and in getPaymentIdFromVendorPaymentId, but a String in
	 * getPaymentIdBasedOnVendorpaymentId and the update methods.
	 */
	List<Payment> getPaymentsByVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException;

	/**
	 * Single-argument overload of getPaymentsByBTN; the three-argument overload declares no
	 * checked exception.
	 */
	List<Payment> getPaymentsByBTN(String btn) throws EPWFDAOException;

	/**
	 * A wide filter set of one Double and many Strings. Several adjacent Strings mean wrong
	 * argument order still compiles.
	 */
	List<Payment> findPayment(String srcApplCode, String inputChannelCode, String billingApplCd, String ban,
			Double paymentAmt, String paymentSchedCode, String paymentProcDt, String vendorCd, String vendorPaymentId, String transTypeCd,
			List<PAYMENT_STATUS> paymentStatuses, String timeIntInMins) throws EPWFDAOException;

	/**
	 * The statuses arrive as one String here, unlike findPayment's List<PAYMENT_STATUS>; the three
	 * trailing Strings are interchangeable to the compiler.
	 */
	List<String> findDuplicatePaymentsInMultiPayment(String srcApplCode, String inputChannelCode, List<String> billingApplCdList,
			List<String> banList, List<String> pmtProcessDtList, List<String> pmtScheduleCodeList,
			List<Double> paymentAmtList, String paymentStatuses, String timeIntInMins, String multiPmtDupCheckSessionInprogressTimeInterval)
			throws EPWFDAOException;


	/**
	 * Long vendor id to Long payment id; getPaymentIdBasedOnVendorpaymentId does the same mapping
	 * from a String.
	 */
	public Long getPaymentIdFromVendorPaymentId(Long vendorPaymentId) throws EPWFDAOException;

	/**
	 * Returns one boxed Long; getAssociatedPaymentsForPaymentId takes the same selectedId and
	 * returns entities.
	 */
	Long getAssociatedPaymentIdFromSelectedId(Long selectedId) throws EPWFDAOException;

	List<Payment> getAssociatedPaymentsForPaymentId(Long selectedId)throws EPWFDAOException;

	Long getPaymentIdBasedOnVendorpaymentId(String vendorPaymentId) throws EPWFDAOException;

	/**
	 * The indicator is a String, and the changed Payment is returned.
	 */
	Payment updateRestoralIndForPmntId(Long paymentId, String restoralInd)throws EPWFDAOException;

	/**
	 * Takes an account number String and returns Payment entities, not bare ids.
	 */
	List<Payment> getInvarientIdByBillingApplicationAcntNum(String account)throws EPWFDAOException;
	
	/**
	 * The invariant id is a String, matching the type used by updatePaymentForInvariantIdComboInd.
	 */
	List<Payment> getPendingPaymentsByInvarientId(String invarientId) throws EPWFDAOException;
	
	/**
	 * Four adjacent Strings: btn, status, transaction type, schedule code.
	 */
	List<Payment> getScheduledPaymentsByStatusTransTypeAndScheduleCd(String btn, String pmtStatus, String transType, String pmtScheduledCd) throws EPWFDAOException;

	/**
	 * Six Strings, four of them dates, so every argument is positional only.
	 */
	List<Payment> getPaymentsByDatePartition(String criteria, String value, String fromDate, String toDate, String firstDayOfMonth, String firstDayOfPrevMonth) throws EPWFDAOException;
	
	/**
	 * This overload takes no payment id, so the caller does not choose which rows change.
	 */
	public void updatePaymentStatusWithSQL(String destnAppl,String comoboAcctInd) throws EPWFDAOException;
	
	/**
	 * Takes a batch transaction id String, not a payment id, and returns nothing.
	 */
	void updatePaymentStatus(String batchTransactionId) throws EPWFDAOException;

	/**
	 * Adds a destination String after the batch transaction id.
	 */
	void updatePaymentStatus(String batchTransactionId, String destination) throws EPWFDAOException;
	

	/**
	 * Same single String parameter as getSPPaymentsByPaymentProcDt.
	 */
	List<Payment> getPaymentsByPaymentProcDt(String processDt) throws EPWFDAOException;
	
	/**
	 * Takes no filters at all.
	 */
	List<Payment> getPostedLargeAmountsPaymentList() throws EPWFDAOException;

	/**
	 * Process date first, then card level value.
	 */
	List<Payment> getIBMPaymentsByPaymentProcDt(String pmtProcDate, String cardLevelVal)throws EPWFDAOException;
	
	List<Payment> getSPPaymentsByPaymentProcDt(String processDt) throws EPWFDAOException;
	
	/**
	 * Each Object[] is a row whose column order is set by the implementation.
	 */
	List<Object[]> getL2PaymentDetails(String paymentProcessDate) throws EPWFDAOException;

	/**
	 * This overload takes the payment's new values as a Map plus a process date. The other
	 * overload takes one vendor payment id String.
	 */
	Payment updatePaymentStatusAndVendorPaymentId(Long paymentId,Date processDate, Map<String, String> requestPaymentRecord, String lastUpdtUser) throws EPWFDAOException; 
	
	/**
	 * Shares its full parameter list with
	 * getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod; scheduleCds and transactionTypes
	 * are single Strings and noOfDays is a boxed Integer that may be null.
	 */
	int getNumberOfPaymentsByBillingAppAccStatusdAndMethod(String billingApplicationAccntId,String statusCd,String paymentMethod,String scheduleCds,String transactionTypes,Integer noOfDays) throws EPWFDAOException;

	/**
	 * A call passing null for both middle arguments, for example (id, null, null, user), matches
	 * this overload and the Date/Map one, and fails to compile as ambiguous; a typed cast picks
	 * one.
	 */
	Payment updatePaymentStatusAndVendorPaymentId(Long paymentId, String status, String vendorPaymentId,
			String lastUpdtUser)throws EPWFDAOException;
	
	/**
	 * Returns a primitive int count; the session id is a String.
	 */
	int updatePaymentSessionToCancelUsingSessionId(String sessionId)throws EPWFDAOException;
	
	/**
	 * Same int result as the session-id form, keyed by the Long payment id.
	 */
	int updatePaymentSessionToCancelUsingPayId(Long paymentId)throws EPWFDAOException;

	/**
	 * Same parameter types and order as getNumberOfPaymentsByBillingAppAccStatusdAndMethod.
	 */
	int getNumberOfPaymentsByNonExcepBillingAppAccStatusandMethod(String billingApplicationAccntId,String statusCd,String paymentMethod,String scheduleCds,String transactionTypes,Integer noOfDays)throws EPWFDAOException;

	/**
	 * Amount is a boxed Double and the date a String.
	 */
	List<Payment> getPaymentDetails(Double paymentAmt,String paymentProcessingDate)throws EPWFDAOException;

	/**
	 * Payment id, then updated BTN, then status; the two Strings can be swapped silently.
	 */
	Payment updateEDIPaymentStatus(Long paymentId, String updatedBTN, String paymentStatus) throws EPWFDAOException;	
	/**
	 * Takes only the BTN String and returns Payment entities.
	 */
	List<Payment> getFailedPaymentsByBTN(String btn) throws EPWFDAOException;

	/**
	 * Unlike every other method here, this declares no EPWFDAOException. Failures can surface only
	 * as unchecked exceptions.
	 */
	List<Payment> getPaymentsByBTN(String btn, String startDate, String endDate);

}
