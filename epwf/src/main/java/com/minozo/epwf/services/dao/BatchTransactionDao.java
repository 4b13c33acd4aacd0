/*
 * Declares the remote data-access contract for BatchTransaction records keyed by Long. Its methods
 * cover sequence-number generation, status and record-count updates, and lookups by file name,
 * type, status, vendor code or sequence number. It also creates and deletes batch membership
 * records and runs admin report queries, most of which take a report date as a String, a status
 * filter and a days-back limit. Updates take the updating user and two delivery timestamps, and
 * return the updated BatchTransaction.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.admin.DetailReportVo;
import com.minozo.epwf.model.admin.FileReportVo;
import com.minozo.epwf.model.admin.PaymentCorrectionReportVo;
import com.minozo.epwf.model.admin.StatusReportVo;
import com.minozo.epwf.model.admin.TransactionReportVo;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.Remote;

/**
 * @Description Remote BatchTransaction DB Service Interface definition
 */
@Remote
public interface BatchTransactionDao extends
		EpwfAbstractDao<BatchTransaction, Long> {

	/**
	 * Generates a sequence number from a transaction number type alone;
	 * generateBatchTransactionSeqNumberByVendorCd also takes a vendor code and a status list.
	 */
	public Long generateBatchTransactionSeqNumber(String transactionNumberType)
			throws EPWFDAOException;
	
	/**
	 * Each status update carries both a batch delivery and a receipt delivery Timestamp; the
	 * record-count update methods below take the same pair.
	 */
	public BatchTransaction updateBatchTransactionStatus(Long batchTransactionId, 
			String batchStatusCd, String updatedBy,Timestamp batchDeliveryDttm, Timestamp receiptDeliveryDttm) throws EPWFDAOException ;
	
	public List<BatchTransaction> findBatchTransactionbyFileName(String batchTransactionType,
			String fileName)throws EPWFDAOException;
	
	public List<BatchTransaction> findBatchTransactionbyFileNameAndStatus(
			String batchTransactionType, String fileName, String batchStatusCd) throws EPWFDAOException;

	/**
	 * transactionStatus is a raw List, so the compiler does not check its element type;
	 * getBatchTransactionbyTrxStatusAndType, whose name differs only in letter case, takes
	 * List<String> for both types and statuses.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusandType(
			List transactionStatus, String transactiontype) throws EPWFDAOException;
	
	/**
	 * Attaches a BatchMemebership to the batch transaction given by id;
	 * deleteBatchMemberShipRecordByTransactionId removes membership records by a transaction id.
	 */
	public void creatBatchMembershipForBatchTransaction(Long batchTransactionId, 
			BatchMemebership membership) throws EPWFDAOException;
	
	public BatchTransaction getBatchTransactionBySeqNumber(Long currentTransactionNumber, String transactionType) throws EPWFDAOException;
	
	/**
	 * Returns only Long ids for the given Timestamp, not BatchTransaction entities.
	 */
	public List<Long> getNotificationBatchRecords(Timestamp tstampDate) throws EPWFDAOException ;
	
	public List<BatchTransaction> getBatchTransactionbyTrxStatusTypeandSrcAppl(String transactionType,
			List<String> transactionStatus, String sourceapplication)throws EPWFDAOException;

	/**
	 * Returns a single entity rather than a list; the vendor-code and earliest-pending variants
	 * below also return one entity.
	 */
	public BatchTransaction getLatestBatchRecordByTransactionType(String transactionType) throws EPWFDAOException;

	public BatchTransaction getLatestBatchRecordByTransactionTypeAndVendorCode(String transactionType, String vendorCode) throws EPWFDAOException;

	public BatchTransaction getEarliestPendingBatchRecordByTxnTypeStatus(String transactionType, String status) throws EPWFDAOException;
	
	/**
	 * Combines the status update and the record-count update in one call, and takes the same
	 * updatedBy and two delivery Timestamps as each of them.
	 */
	public BatchTransaction updateBatchTransactionStatusAndBatchRecordCnt(Long batchTransactionId, String batchStatusCd,
			Long totalRecordCnt, String updatedBy, Timestamp batchDeliveryDttm, Timestamp receiptDeliveryDttm) throws EPWFDAOException;
	
	public BatchTransaction updateBatchTransactionRecordCount(Long batchTransactionId, Long totalRecordCnt, String updatedBy, Timestamp batchDeliveryDttm, Timestamp receiptDeliveryDttm) throws EPWFDAOException;

	public List<BatchTransaction> getBatchTransactionbyTrxStatusAndTypeAndVendor(List transactionStatus, String transactiontype, String vendorCode) throws EPWFDAOException;

	/**
	 * status is a raw List, and the result is a boxed Long.
	 */
	public Long generateBatchTransactionSeqNumberByVendorCd(
			String transactionNumberType, String vendorCode, List status) throws EPWFDAOException;

	/**
	 * Returns a raw List, so callers must cast its elements themselves.
	 */
	public List getBatchTransactionRecByFileNamePatternAndTypeAndSeq(String fileNamePattern,
			String type, Long seqNumber) throws EPWFDAOException;

    public void deleteBatchTransactionRecord(List<Long> transactionIds)
			throws EPWFDAOException ;
    
    /**
     * Unlike the other update methods, this one has no updatedBy or Timestamp parameters; the
     * amount is a primitive double, so it cannot be null.
     */
    public BatchTransaction updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(
			Long batchTransactionId, String batchStatusCd,
			Long totalRecordCnt, double aggregatedTrancAmt) throws EPWFDAOException;
   
	public List<BatchTransaction> getBatchTransactionRecByTypeSeqAndVendorCd(String transactionType,Long seqNumber,String vendorCode)
			throws EPWFDAOException ;
	
	/**
	 * Declares no EPWFDAOException, unlike most methods here;
	 * getReportDatesForPaymentCorrectionReport and getReportDatesForPendingCorrectionReport also
	 * declare none.
	 */
	public List<String> getReportDatesByBatchTransTypeAndDate(List<String> transactionTypes, String fromDate,String toDate);
	
	public List<FileReportVo> getFileReportDataByBatchTransTypeAndDate( List<String> transactionTypes, String reportDate) throws EPWFDAOException;
	
	/**
	 * Takes the batch id as a primitive long and the stage table as a String argument, as the
	 * status and detail report methods below also do.
	 */
	public List<TransactionReportVo> getTransReportDataByTransId( long batchTransId, String stageTable )throws EPWFDAOException;
	
	public List<StatusReportVo> getStatusReportByBatchTransIdAndPmtTransType( long batchTransId, String payTransType, String stageTable )throws EPWFDAOException;
	
	/**
	 * searchPastDaysLimit is a number of days back from today, as in the other detail report
	 * methods.
	 */
	public List<DetailReportVo> getDetailReportDataByGroup( long batchTransId, String payTransType, String pmtStatus, String stageTable, int searchPastDaysLimit )throws EPWFDAOException;
	
	/**
	 * Detail report queries mostly come in pairs: a ByGroup method that takes only the filters,
	 * and a method that also takes a DetailReportVo argument.
	 */
	public List<DetailReportVo> getDetailReportData( long batchTransId, String pmtStatus, DetailReportVo detailReportVo, String stageTable, int searchPastDaysLimit )throws EPWFDAOException;
	
	/**
	 * These report methods take the report date as a String instead of a batch id, together with a
	 * days-back limit.
	 */
	public List<DetailReportVo> getCaptureOrPostingErrDetailReportData( String reportDate, String paymentStatus, DetailReportVo detailReportVo, int searchPastDaysLimit )throws EPWFDAOException;

	public List<DetailReportVo> getCaptureOrPostingErrDetailReportDataByGroup( String pmtStatus, String reportDate,  int searchPastDaysLimit )throws EPWFDAOException;
	
	public List<DetailReportVo> getPostingDelayDetailReportData( String reportDate, DetailReportVo detailReportVo, int searchPastDaysLimit )throws EPWFDAOException;
	
	public List<DetailReportVo> getPostingDelayDetailReportDataByGroup(String reportDate, int searchPastDaysLimit )throws EPWFDAOException;	
	
	public List<DetailReportVo> getPostingPendingDetailReportData( String reportDate, DetailReportVo detailReportVo, int searchPastDaysLimit )throws EPWFDAOException;
	
	public List<DetailReportVo> getPostingPendingDetailReportDataByGroup(String reportDate, int searchPastDaysLimit )throws EPWFDAOException;	
	
	public List<DetailReportVo> getPostedTransDetailReportData( String reportDate, String paymentStatus, DetailReportVo detailReportVo, int searchPastDaysLimit )throws EPWFDAOException;
	
	public List<DetailReportVo> getPostedTransDetailReportDataByGroup( String reportDate, String paymentStatus, int searchPastDaysLimit )throws EPWFDAOException;	
	
	/**
	 * Both filters are List<String>, whereas getBatchTransactionbyTrxStatusandType takes a raw
	 * status List and a single type.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusAndType(
			List<String> batchTransactionType, List<String> batchStatuses) throws EPWFDAOException;
	
	/**
	 * Returns raw Object[] rows, so callers depend on the column order the implementation selects.
	 */
	public List<Object []> getFailedAndInprogressBatchTransactionsBetweenDates (String fromDate, String toDate) throws EPWFDAOException ; 
	
	public List<String> getReportDatesForPaymentCorrectionReport();

	public List<PaymentCorrectionReportVo> getPmtCorrectionReportReportDataGroupByCuid (String reportDate, int searchPastDaysLimit) throws EPWFDAOException;

	public List<PaymentCorrectionReportVo> getPmtCorrectionDetailReportData (String reportDate, String updatedBy, int searchPastDaysLimit) throws EPWFDAOException;
	
	/**
	 * The days-back limit here has its own parameter name, separate from the searchPastDaysLimit
	 * used by the other report methods.
	 */
	public List<String> getReportDatesForPendingCorrectionReport (String pmtStatusCd, int searchPendCorrectionPastDaysLimit);
	
	public List<DetailReportVo> getPaymentConsolidatedGroupReportDataByDateAndPmtStatus( String reportDate, List<String> pmtStatusCdList, int searchPastDaysLimit) throws EPWFDAOException;	
	
	public List<DetailReportVo> getPaymentDetailReportDataByDateAndPmtStatus( String reportDate,List<String> pmtStatusCdList, DetailReportVo detailReportVo, int searchPastDaysLimit )throws EPWFDAOException ;
	
	/**
	 * Returns an int, unlike deleteBatchTransactionRecord, which returns nothing.
	 */
	public int deleteBatchMemberShipRecordByTransactionId(Long transId) throws EPWFDAOException;
}
