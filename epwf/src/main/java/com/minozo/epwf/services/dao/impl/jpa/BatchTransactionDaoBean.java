/*
 * Reads and updates batch transaction rows and builds the report data drawn from batch, staging
 * and payment tables. Lookups bind positional parameters to named queries. The update methods load
 * the entity, change its fields and audit data, then merge and flush inside the container-managed
 * transaction. Report methods assemble native SQL, run it and copy each result row into a report
 * value object by column index, so each select list and the code that reads it must keep the same
 * column order. The shared formatter reparses date columns, and two private mappers convert the
 * two column layouts that several report queries share.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.BatchMemebership;
import com.minozo.epwf.model.BatchTransaction;
import com.minozo.epwf.model.admin.DetailReportVo;
import com.minozo.epwf.model.admin.FileReportVo;
import com.minozo.epwf.model.admin.PaymentCorrectionReportVo;
import com.minozo.epwf.model.admin.StatusReportVo;
import com.minozo.epwf.model.admin.TransactionReportVo;
import com.minozo.epwf.services.dao.BatchTransactionDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session Bean implementation class BatchTransactionDaoBean
 */

@Stateless(name = "BatchTransactionDao", mappedName = "com.minozo.epwf.services.dao.BatchTransactionDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class BatchTransactionDaoBean extends EpwfAbstractDaoBean<BatchTransaction, Long> implements BatchTransactionDao {
	/**
	 * Shared parser for the text form of date columns. parse reads only the leading 'yyyy-MM-dd
	 * HH:mm:ss' part, so the fractional seconds at the end of a Timestamp string such as '...
	 * 12:00:00.0' are ignored. Each report mapper reformats the parsed Date through DateUtil and
	 * falls back to Timestamp.toString when parsing throws.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Log logger = LogFactory.getLog(BatchTransactionDaoBean.class);
	/**
	 * Accepts one identifier, or two joined by a single dot. Each part starts with a letter and
	 * continues with letters, digits, '_', '$' or '#'. For example 'STAGE_TBL' and
	 * 'OWNER.STAGE_TBL' match, while '1TBL', 'A B' and 'A.B.C' do not.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");

	/**
	 * Checks a caller-supplied table name before it is concatenated into report SQL, because a
	 * table name cannot be bound as a query parameter. Whitespace at either end is trimmed for
	 * both the check and the returned value. A null or non-matching name throws
	 * IllegalArgumentException, not EPWFDAOException. The check runs while the query string is
	 * being built, so in that case no query is sent.
	 */
	private static String tableName(String stageTable) {
		if (stageTable == null || !TABLE_NAME_PATTERN.matcher(stageTable.trim()).matches()) {
			throw new IllegalArgumentException("Invalid stage table name: " + stageTable);
		}
		return stageTable.trim();
	}
	  
	/**
	 * Gets the batch sequence number for the given batch transaction type,
	 * defaulting to 1 when the query yields none.
	 */
	public Long generateBatchTransactionSeqNumber(String batchTransactionType) throws EPWFDAOException {
		Long seqNum = null;
		try {
			// The transaction type and the Failed status code are bound as positional parameters 1
			// and 2. Only the first value of the result is used.
			Query query = entityManager.createNamedQuery("BatchTransaction.GetSeqNoByBatchTransTyp");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.toString());
			List result = query.getResultList();
			// The first value arrives as a BigDecimal and may be null, in which case it becomes 1
			// below. An empty result list makes get(0) throw. That failure, like any other here,
			// is rethrown as EPWFDAOException with code -1 and the query name in the message.
			BigDecimal num = (BigDecimal) result.get(0);
			if (num == null) {
				num = new BigDecimal(1);
			}
			seqNum = new Long(num.longValue());
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " execute query[BatchTransaction.GetSeqNoByBatchTransTyp]")
					.toString(), e);
		}
		return seqNum;
	}

	/**
	 * Updates the status and delivery timestamps of a batch transaction.
	 * 
	 * @param batchTransactionId
	 * @param batchStatusCd
	 * @return the updated batch transaction
	 * @throws EPWFDAOException
	 */
	public BatchTransaction updateBatchTransactionStatus(Long batchTransactionId, String batchStatusCd, String user,
			Timestamp batchDeliveryDttm, Timestamp receiptDeliveryDttm) throws EPWFDAOException {

		BatchTransaction batchTransaction = null;

		try {

			// Any Throwable from the lookup, the setters, merge or flush lands in the catch below
			// and is rethrown as EPWFDAOException carrying the id. A row that cannot be loaded
			// therefore reaches callers the same way as a database failure.
			batchTransaction = super.findById(batchTransactionId);
			// The audit object is changed in place and set back on the entity. Both delivery
			// timestamps are overwritten with the given arguments, so passing null clears them.
			AuditingFields audit = batchTransaction.getAuditFields();

			batchTransaction.setBatchStatusCd(batchStatusCd);
			batchTransaction.setBatchDeliveryDttm(batchDeliveryDttm);
			batchTransaction.setReceiptDeliveryDttm(receiptDeliveryDttm);
			audit.setLastUpdatedBy(user);
			// The last-update time comes from the JVM clock at the moment of the call, not from
			// the database.
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransaction.setAuditFields(audit);
			// flush sends the UPDATE at once, so constraint or connection errors surface inside
			// this try and get wrapped, rather than appearing later at commit.
			super.merge(batchTransaction);
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " updateBatchTransactionStatus: batchTransactionId[")
					.append(batchTransactionId).append("]").toString(), e);
		}

		return batchTransaction;
	}

	/**
	 * Finds batch transactions by type and file name.
	 * 
	 * @param batchTransactionType
	 * @param fileName
	 * @return
	 * @throws EPWFDAOException
	 */
	public List<BatchTransaction> findBatchTransactionbyFileName(String batchTransactionType, String fileName) throws EPWFDAOException {
		List<BatchTransaction> batchTransactionList = null;
		try {
			// Returns every row the named query yields for the type and file name, in the query's
			// own order. getResultList gives an empty list, not null, when nothing matches.
			Query query = entityManager.createNamedQuery("BatchTransaction.findBatchTrxbyFileName");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, fileName);
			batchTransactionList = (List<BatchTransaction>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " findBatchTransactionbyFileName: batchTransactionType[")
					.append(batchTransactionType).append("], fileName[").append(fileName).append("]").toString(), e);
		}
		return batchTransactionList;
	}

	/**
	 * Finds batch transactions by type, file name and status.
	 * 
	 * @param batchTransactionType
	 * @param fileName
	 * @param batchStatusCd
	 * @return
	 * @throws EPWFDAOException
	 */
	public List<BatchTransaction> findBatchTransactionbyFileNameAndStatus(String batchTransactionType, String fileName, String batchStatusCd)
			throws EPWFDAOException {
		List<BatchTransaction> batchTransactionList = null;
		try {
			// The status code is bound as positional parameter 3, which narrows the file-name
			// lookup to rows in that state. The type and file name keep positions 1 and 2.
			Query query = entityManager.createNamedQuery("BatchTransaction.findBatchTrxbyFileNameAndStatusCd");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, fileName);
			query.setParameter(3, batchStatusCd);

			batchTransactionList = (List<BatchTransaction>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " findBatchTransactionbyFileName: batchTransactionType[")
					.append(batchTransactionType).append("], fileName[").append(fileName).append("]").toString(), e);
		}
		return batchTransactionList;
	}

	/**
	 * Fetches batch transactions of one type whose status is any of the given codes. The status
	 * list is bound whole to positional parameter 2 for the named query's collection parameter,
	 * and the type goes in position 1. Failures are wrapped in EPWFDAOException with both inputs
	 * in the message.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusandType(List batchStatuses, String batchTransactionType) throws EPWFDAOException {
		List<BatchTransaction> batchTransactions = null;
		try {
			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionsByStatus");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, batchStatuses);

			batchTransactions = (List<BatchTransaction>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getBatchTransactionbyTrxStatusandType: batchStatuses[")
					.append(batchStatuses).append("], batchTransactionType[").append(batchTransactionType).append("]").toString(), e);
		}
		return batchTransactions;
	}

	/**
	 * Attaches one membership to an existing batch transaction. It sets the back reference,
	 * replaces the batch's membership collection with a new set holding only this membership, then
	 * merges and flushes. A null membership returns at once without touching the database.
	 * Memberships already held in the batch's collection are not copied into the new set.
	 */
	public void creatBatchMembershipForBatchTransaction(Long batchTranId, BatchMemebership batchMemebership) throws EPWFDAOException {

		if (batchMemebership == null)
			return;

		try {
			Set<BatchMemebership> batchMembershipSet = new HashSet<BatchMemebership>();
			BatchTransaction batchTran = findEntityById(batchTranId);
			// The back reference is set before the set is attached, so both ends of the relation
			// agree when merge runs.
			batchMemebership.setBatchTransaction(batchTran);
			batchMembershipSet.add(batchMemebership);
			batchTran.setBatchMemberships(batchMembershipSet);
			super.merge(batchTran);
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " createBatchMembershipForBatchTransaction: batchTranId[")
					.append(batchTranId).append("], batchMemebership[").append(batchMemebership).append("]").toString(), e);
		}

	}

	/**
	 * Looks up a batch transaction by type and sequence number, with the Failed status code bound
	 * as parameter 3. Returns the first row in the query's order, or null when none is found.
	 * Failures print a stack trace and are wrapped in EPWFDAOException.
	 */
	public BatchTransaction getBatchTransactionBySeqNumber(Long seqNum, String batchTransactionType) throws EPWFDAOException {
		BatchTransaction batchTransactionRec = null;
		try {

			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionBySeqNum");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, seqNum);
			query.setParameter(3, EPWFReferenceDataConstants.BATCH_STATUS_CD.Failed.toString());
			List<BatchTransaction> batchTransactionList = (List<BatchTransaction>) query.getResultList();
			if (batchTransactionList != null && batchTransactionList.size() > 0) {
				batchTransactionRec = batchTransactionList.get(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getBatchTransactionBySeqNumber: seqNum[").append(seqNum)
					.append("], batchTransactionType[").append(batchTransactionType).append("]").toString(), e);
		}

		return batchTransactionRec;
	}

	/**
	 * Lists the ids of Pending MultiPmtNotification batches created at or before the given time.
	 * The native query yields Oracle NUMBER values as BigDecimal, which are converted to Long one
	 * by one. When there are no rows the list is never allocated, so the method returns null
	 * rather than an empty list and callers must check for null.
	 */
	public List<Long> getNotificationBatchRecords(Timestamp createdDateTime) throws EPWFDAOException {
		List<BigDecimal> batchTransactionIds = null;

		List<Long> batchTransactionId = null;

		try {
			// ?1, ?2 and ?3 are positional parameters. The status and type come from the
			// reference-data enums through toString, so rows match only when their stored codes
			// equal those names.
			String queryStr = "select batch_transaction_id " + "from batch_transaction where batch_status_cd=?1 "
					+ "and batch_transaction_typ=?2 " + " and  created_dttm <= ?3";
			Query query = entityManager.createNativeQuery(queryStr);
			query.setParameter(1, EPWFReferenceDataConstants.BATCH_STATUS_CD.Pending.toString());
			query.setParameter(2, EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.MultiPmtNotification.toString());
			query.setParameter(3, createdDateTime);

			batchTransactionIds = (List<BigDecimal>) query.getResultList();

			if (batchTransactionIds != null && batchTransactionIds.size() > 0) {
				batchTransactionId = new ArrayList<Long>(batchTransactionIds.size());
				for (int i = 0; i < batchTransactionIds.size(); i++) {
					batchTransactionId.add(new Long(batchTransactionIds.get(i).longValue()));

				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getNotificationBatchRecords:createdDateTime[").append(createdDateTime)
					.append("]").toString(), e);
		}
		return batchTransactionId;

	}

	/**
	 * Works like getBatchTransactionbyTrxStatusandType, with the source application code added as
	 * positional parameter 3. The order here is type first, then the status list, then the
	 * application code.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusTypeandSrcAppl(String batchTransactionType, List<String> batchStatuses,
			String applicationCd) throws EPWFDAOException {
		List<BatchTransaction> batchTransactions = null;
		try {
			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionsByStatus_Appl");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, batchStatuses);
			query.setParameter(3, applicationCd);

			batchTransactions = (List<BatchTransaction>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getBatchTransactionbyTrxStatusandType: batchStatuses[")
					.append(batchStatuses).append("], batchTransactionType[").append(batchTransactionType).append("]").toString(), e);
		}
		return batchTransactions;
	}

	/**
	 * Returns the first row the named query yields for the given type, or null when it yields
	 * nothing. The exception message embeds a SQL-like text that describes the lookup; it is only
	 * message text and is never executed.
	 */
	public BatchTransaction getLatestBatchRecordByTransactionType(String batchTransactionType) throws EPWFDAOException {
		BatchTransaction batchTransactionRecord = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.GetLatestBatchTransactionByTransactionTyp");
			query.setParameter(1, batchTransactionType);
			List<BatchTransaction> batchTransactionList = (List<BatchTransaction>) query.getResultList();
			if (query.getResultList() != null && query.getResultList().size() > 0) {
				batchTransactionRecord = batchTransactionList.get(0);
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to execute query[SELECT * FROM batch_transaction\t")
					.append("WHERE batch_transaction_typ = ").append(batchTransactionType).append(" AND batch_transaction_seq_no =")
					.append("(SELECT MAX (batchTransactionId) FROM batch_transaction WHERE batch_transaction_typ = ").append(batchTransactionType)
					.append(" )]").toString(), e);
		}
		return batchTransactionRecord;
	}

	/**
	 * Same flow as getLatestBatchRecordByTransactionType, with the vendor code bound as parameter
	 * 2. The first row found is returned, or null when there are none.
	 */
	public BatchTransaction getLatestBatchRecordByTransactionTypeAndVendorCode(String batchTransactionType, String vendorCode) throws EPWFDAOException {
		BatchTransaction batchTransactionRecord = null;
		try {
			Query query = entityManager.createNamedQuery("Payment.GetLatestBatchTransactionByTransactionTypAndVendorCode");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, vendorCode);
			List<BatchTransaction> batchTransactionList = (List<BatchTransaction>) query.getResultList();
			if (query.getResultList() != null && query.getResultList().size() > 0) {
				batchTransactionRecord = batchTransactionList.get(0);
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to execute query[SELECT * FROM batch_transaction\t")
					.append("WHERE batch_transaction_typ = ").append(batchTransactionType).append(" AND batch_transaction_seq_no =")
					.append("(SELECT MAX (batchTransactionId) FROM batch_transaction WHERE batch_transaction_typ = ").append(batchTransactionType)
					.append(" )]").toString(), e);
		}
		return batchTransactionRecord;
	}

	/**
	 * Gets the earliest batch transaction of the given type and status.
	 */
	public BatchTransaction getEarliestPendingBatchRecordByTxnTypeStatus(String batchTxnType, String batchTxnStatus) throws EPWFDAOException {
		// Returns the first row for the given type and status, or null. The earliest-first
		// ordering is whatever the named query defines, because the first element is taken as it
		// comes.
		BatchTransaction batchTransaction = null;
		List<BatchTransaction> batchTransactionRecs = null;
		try {
			Query query = entityManager.createNamedQuery("BatchTransaction.GetEarliestBatchTransactionRecByTransactionTYPAndStatus");
			query.setParameter(1, batchTxnType);
			query.setParameter(2, batchTxnStatus);
			batchTransactionRecs = (List<BatchTransaction>) query.getResultList();
			if (batchTransactionRecs != null && batchTransactionRecs.size() > 0) {
				batchTransaction = batchTransactionRecs.get(0);
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to execute query[SELECT * FROM batch_transaction WHERE batch_transaction_typ = ")
					.append(batchTxnType).append(" AND batch_status_cd  =").append(batchTxnStatus)
					.append("ORDER BY   batch_transaction_id ASC").append(" )]").toString(), e);
		}
		return batchTransaction;
	}

	/**
	 * Updates the status, record count and delivery timestamps of a batch
	 * transaction.
	 * 
	 * @param batchTransactionId
	 * @param batchStatusCd
	 * @param batchRecordCnt
	 * @return the updated batch transaction
	 * @throws EPWFDAOException
	 */
	public BatchTransaction updateBatchTransactionStatusAndBatchRecordCnt(Long batchTransactionId, String batchStatusCd, Long batchRecordCnt, String user,
			Timestamp batchDeliveryDttm, Timestamp receiptDeliveryDttm) throws EPWFDAOException {

		BatchTransaction batchTransaction = null;

		try {

			// Same load, change, merge and flush sequence as updateBatchTransactionStatus, with
			// the record count also overwritten. Null arguments overwrite the stored values with
			// null, and any failure is wrapped in EPWFDAOException.
			batchTransaction = super.findById(batchTransactionId);
			AuditingFields audit = batchTransaction.getAuditFields();

			batchTransaction.setBatchStatusCd(batchStatusCd);
			batchTransaction.setBatchRecordCnt(batchRecordCnt);
			batchTransaction.setBatchDeliveryDttm(batchDeliveryDttm);
			batchTransaction.setReceiptDeliveryDttm(receiptDeliveryDttm);
			audit.setLastUpdatedBy(user);
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransaction.setAuditFields(audit);
			super.merge(batchTransaction);
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " updateBatchTransactionStatus: batchTransactionId[")
					.append(batchTransactionId).append("]").toString(), e);
		}

		return batchTransaction;
	}

	/**
	 * Updates the record count and delivery timestamps of a batch transaction.
	 * 
	 * @param batchTransactionId
	 * @param batchRecordCnt
	 * @return the updated batch transaction
	 * @throws EPWFDAOException
	 */
	public BatchTransaction updateBatchTransactionRecordCount(Long batchTransactionId, Long batchRecordCnt, String user, Timestamp batchDeliveryDttm,
			Timestamp receiptDeliveryDttm) throws EPWFDAOException {

		BatchTransaction batchTransaction = null;

		try {

			// The status code is left untouched. The record count and both delivery timestamps are
			// always overwritten, then the audit user and time are refreshed before merge and
			// flush.
			batchTransaction = super.findById(batchTransactionId);
			AuditingFields audit = batchTransaction.getAuditFields();

			batchTransaction.setBatchRecordCnt(batchRecordCnt);
			batchTransaction.setBatchDeliveryDttm(batchDeliveryDttm);
			batchTransaction.setReceiptDeliveryDttm(receiptDeliveryDttm);
			audit.setLastUpdatedBy(user);
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransaction.setAuditFields(audit);
			super.merge(batchTransaction);
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " updateBatchTransactionRecordCount: batchTransactionId[")
					.append(batchTransactionId).append("]").toString(), e);
		}

		return batchTransaction;
	}

	/**
	 * Fetches batches of one type, in any of the given statuses, for one vendor. The bind order is
	 * type, then status list, then vendor. The inputs and the result size are written to the info
	 * log. The size call depends on getResultList returning a list, which JPA does even when it is
	 * empty.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusAndTypeAndVendor(List batchStatuses, String batchTransactionType, String vendorCd)
			throws EPWFDAOException {
		List<BatchTransaction> batchTransactions = null;
		try {
			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionsByStatusAndVendorCd");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, batchStatuses);
			query.setParameter(3, vendorCd);
			logger.info("batchTransactionType " + batchTransactionType);
			logger.info("batchStatuses " + batchStatuses);
			logger.info("vendorCd " + vendorCd);
			batchTransactions = (List<BatchTransaction>) query.getResultList();
			logger.info("batchTransactions size " + batchTransactions.size());

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getBatchTransactionbyTrxStatusAndTypeAndVendor: batchStatuses[")
					.append(batchStatuses).append("], batchTransactionType[").append(batchTransactionType).append("], vendorCd[").append(vendorCd)
					.append("]").toString(), e);
		}
		return batchTransactions;
	}

	public Long generateBatchTransactionSeqNumberByVendorCd(String batchTransactionType, String vendorCd, List batchStatuses) throws EPWFDAOException {
		List batchTransactions = null;

		Long seqNum = null;
		try {

			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionSeqNumByTypeAndVendorCd");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, vendorCd);
			query.setParameter(3, batchStatuses);
			// Follows the same rules as generateBatchTransactionSeqNumber, scoped to type and
			// vendor. A null first value becomes 1, and an empty result or any other failure
			// becomes EPWFDAOException. The status list is bound whole as parameter 3.
			batchTransactions = query.getResultList();
			BigDecimal num = (BigDecimal) batchTransactions.get(0);
			if (num == null) {
				num = new BigDecimal(1);
			}
			seqNum = new Long(num.longValue());

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append(
					"Failed to" + " generateBatchTransactionSeqNumberByVendorCd: batchTransactionType[").append(batchTransactionType).append("], vendorCd[")
					.append(vendorCd).append("]").toString(), e);
		}

		return seqNum;
	}

	/**
	 * Gets batch transactions by file name, type and sequence number.
	 * 
	 * @param fileName
	 * @param batchTransactionType
	 * @param SeqNum
	 * @return
	 */
	public List getBatchTransactionRecByFileNamePatternAndTypeAndSeq(String fileName, String batchTransactionType, Long SeqNum) throws EPWFDAOException {
		// There is no try block here, so persistence exceptions reach the caller unwrapped instead
		// of as EPWFDAOException. The file name, type and sequence number are bound as positions
		// 1, 2 and 3.
		List batchTransaction = null;
		Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionsByFileName");
		query.setParameter(1, fileName);
		query.setParameter(2, batchTransactionType);
		query.setParameter(3, SeqNum);
		batchTransaction = (List<BatchTransaction>) query.getResultList();
		return batchTransaction;

	}

	/**
	 * Gets batch transactions by type, sequence number and vendor code.
	 * 
	 * @param batchTransactionType
	 * @param seqNum
	 * @param vendorCode
	 * @return
	 */
	public List<BatchTransaction> getBatchTransactionRecByTypeSeqAndVendorCd(String batchTransactionType, Long seqNum, String vendorCode)
			throws EPWFDAOException {
		// Failures also reach the caller unwrapped here. The type, sequence number and vendor code
		// are bound as positions 1, 2 and 3, and every matching row is returned.
		List batchTransaction = null;
		Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionsByTypeSequenceNumAndCendorCd");
		query.setParameter(1, batchTransactionType);
		query.setParameter(2, seqNum);
		query.setParameter(3, vendorCode);
		batchTransaction = (List<BatchTransaction>) query.getResultList();
		return batchTransaction;
	}

	/**
	 * Deletes the batch transactions with the given ids.
	 * 
	 * @param batchTransIdList
	 * @throws EPWFDAOException
	 */
	public void deleteBatchTransactionRecord(List<Long> batchTransIdList) throws EPWFDAOException {

		// Bulk delete through a named query, with the id list bound as parameter 1. executeUpdate
		// needs an active transaction, which the class-level REQUIRED attribute supplies. The
		// affected count is discarded and failures propagate unwrapped. Bulk statements bypass the
		// persistence context, so entities for these ids that are already loaded are not updated.
		Query query = entityManager.createNamedQuery("BatchTransaction.deleteBatchTransactionRecords");
		query.setParameter(1, batchTransIdList);
		query.executeUpdate();
	}

	/**
	 * Updates the status, record count and aggregated amount of a batch
	 * transaction.
	 * 
	 * @param batchTransactionId
	 * @param batchStatusCd
	 * @param batchRecordCnt
	 * @param aggregatedTransactionAmt
	 * @return the updated batch transaction
	 * @throws EPWFDAOException
	 */
	public BatchTransaction updateBatchTransactionStatusAndBatchRecordCntAndAggregateTrancAmt(Long batchTransactionId, String batchStatusCd,
			Long batchRecordCnt, double aggregatedTransactionAmt) throws EPWFDAOException {

		BatchTransaction batchTransaction = null;

		try {

			// This update takes no user and no delivery timestamps. lastUpdatedBy and both
			// delivery times keep their stored values, and only the status, count, amount and
			// update time change before merge and flush.
			batchTransaction = super.findById(batchTransactionId);
			AuditingFields audit = batchTransaction.getAuditFields();

			batchTransaction.setBatchStatusCd(batchStatusCd);
			batchTransaction.setBatchRecordCnt(batchRecordCnt);
			// The amount arrives as a primitive double, so it can never be null here.
			batchTransaction.setAggregatedTransactionAmt(aggregatedTransactionAmt);
			audit.setLastUpdateDate(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			batchTransaction.setAuditFields(audit);
			super.merge(batchTransaction);
			super.flush();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " updateBatchTransactionStatus: batchTransactionId[")
					.append(batchTransactionId).append("]").toString(), e);
		}

		return batchTransaction;
	}

	/**
	 * Gets the file report data for the given batch transaction types and
	 * date.
	 * 
	 * @param batchTransTypeList
	 * @param date
	 * @return
	 * @throws EPWFDAOException
	 */
	@SuppressWarnings("unchecked")
	public List<FileReportVo> getFileReportDataByBatchTransTypeAndDate(List<String> batchTransTypeList, String date) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		FileReportVo fileReportVo = null;
		List<FileReportVo> fileReportVoList = new ArrayList<FileReportVo>();

		// Selects nine columns for each batch created on the given day. TRUNC drops the time, so
		// any moment of that day matches, and TO_DATE reads the date as 'MM/DD/YYYY'. Batches
		// whose file names start with any of the three excluded prefixes are left out.
		String queryStr = "SELECT BATCH_TRANSACTION_ID,BATCH_FILE_NM,VENDOR_CD,BATCH_RECORD_CNT,AGGREGATED_TRANSACTION_AMT,"
				+ "CREATED_DTTM AS CREATED_DTTM,BATCH_STATUS_CD,SOURCE_APPLICATION_CD,DESTINATION_APPLICATION_CD "
				+ "FROM BATCH_TRANSACTION WHERE BATCH_TRANSACTION_TYP IN (?1) AND TRUNC(CREATED_DTTM)= TO_DATE(?2,'MM/DD/YYYY') "
				+ "AND BATCH_FILE_NM not like 'QWPROD_SUC%' AND BATCH_FILE_NM not like 'QWPROD_ERR%'"
				+ " AND BATCH_FILE_NM not like 'QWPROD_FAIL%'";

		Query query = entityManager.createNativeQuery(queryStr);
		// The type list is bound whole to IN (?1), and the day string to ?2. Errors are not
		// wrapped in EPWFDAOException.
		query.setParameter(1, batchTransTypeList);
		query.setParameter(2, date);
		objectsList = query.getResultList();
		// Column positions are 0 id, 1 file name, 2 vendor, 3 record count, 4 amount, 5 creation
		// time, 6 status, 7 source application and 8 destination application. Numbers come back as
		// BigDecimal and are narrowed to Long or Double. A null column leaves its field unset.
		for (Object[] objectsArray : objectsList) {
			fileReportVo = new FileReportVo();
			if (objectsArray[0] != null) {
				fileReportVo.setBatchTransId(new Long(((BigDecimal) objectsArray[0]).longValue()));
			}
			if (objectsArray[1] != null) {
				fileReportVo.setFileName((String) objectsArray[1]);
			}
			if (objectsArray[2] != null) {
				fileReportVo.setVendorCd((String) objectsArray[2]);
			}

			if (objectsArray[3] != null) {
				fileReportVo.setNoOfRecs((new Long(((BigDecimal) objectsArray[3]).longValue())));
			}
			if (objectsArray[4] != null) {
				fileReportVo.setAmount((new Double(((BigDecimal) objectsArray[4]).doubleValue())));
			}
			if (objectsArray[5] != null) {
				fileReportVo.setCreationDate((Timestamp) objectsArray[5]);
			}
			if (objectsArray[6] != null) {
				fileReportVo.setBatchStatus((String) objectsArray[6]);
			}
			// Posting requests take the billing system from the destination application, batch payment requests from the source application
			if (batchTransTypeList.contains(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.XCASHPostingRequest.name())
					|| batchTransTypeList.contains(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.ARMSPostingRequest.name())
					|| batchTransTypeList.contains(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.IABSPostingRequest.name())) {

				// The branch depends on the requested type list, not on each row's own type, so
				// every row of one call reads the same column. If the list holds both a posting
				// request type and BatchPaymentRequest, the posting branch wins. If it holds
				// neither, the billing system name stays unset.
				fileReportVo.setBillingSysName((String) objectsArray[8]);

			} else if (batchTransTypeList.contains(EPWFReferenceDataConstants.BATCH_TRANSACTION_TYP.BatchPaymentRequest.name())) {

				fileReportVo.setBillingSysName((String) objectsArray[7]);
			}
			fileReportVoList.add(fileReportVo);
		}
		return fileReportVoList;
	}

	/**
	 * Totals one batch's payments per transaction type by joining the batch row to the
	 * caller-named staging table and then to PAYMENT. The amount is signed: Payment and
	 * ChargebackReversal add, while Refund and Chargeback subtract. Any other type gives NULL in
	 * the CASE, which SUM skips. For example, a Refund group of 30 and 20 sums to -50. Each result
	 * row holds the type, the count and the signed sum.
	 */
	@SuppressWarnings("unchecked")
	public List<TransactionReportVo> getTransReportDataByTransId(long transId, String stageTable) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		TransactionReportVo transactionReportVo = null;
		List<TransactionReportVo> transactionReportVoList = new ArrayList<TransactionReportVo>();
		// The staging table name passes through tableName before it is concatenated into the SQL.
		// Only the batch id is bound, as ?1.
		String queryStr = "SELECT C.TRANSACTION_TYPE_CD , COUNT(*), "
				+ "SUM ( CASE "
				+ "WHEN C.TRANSACTION_TYPE_CD = 'Payment' "
				+ " THEN (C.PAYMENT_AMT) "
				+ "WHEN C.TRANSACTION_TYPE_CD = 'Refund' "
				+ "THEN (C.PAYMENT_AMT)*-1 "
				+ "WHEN C.TRANSACTION_TYPE_CD = 'Chargeback' "
				+ " THEN (C.PAYMENT_AMT)*-1 "
				+ "WHEN C.TRANSACTION_TYPE_CD = 'ChargebackReversal' "
				+ " THEN (C.PAYMENT_AMT)  END) "
				+ " FROM BATCH_TRANSACTION A,"
				+ tableName(stageTable)
				+ " B,"
				+ " PAYMENT C WHERE A.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID AND B.PAYMENT_ID = C.PAYMENT_ID "
				+ " AND A.BATCH_TRANSACTION_ID =  ?1 GROUP BY C.TRANSACTION_TYPE_CD ";

		Query query = entityManager.createNativeQuery(queryStr);
		query.setParameter(1, transId);
		objectsList = query.getResultList();
		for (Object[] objectsArray : objectsList) {
			transactionReportVo = new TransactionReportVo();
			transactionReportVo.setTransType((String) objectsArray[0]);
			if (objectsArray[1] != null) {
				// Count and sum are null-checked before they are narrowed. The type column is
				// copied as it is, even when it is null.
				transactionReportVo.setCount(new Long(((BigDecimal) objectsArray[1]).longValue()));
			}
			if (objectsArray[2] != null) {
				transactionReportVo.setAmount(new Double(((BigDecimal) objectsArray[2]).doubleValue()));
			}

			transactionReportVoList.add(transactionReportVo);
		}
		return transactionReportVoList;
	}

	/**
	 * Breaks one batch's payments of a single transaction type down by payment status. It uses the
	 * same signed amount rule and staging-table join as getTransReportDataByTransId. Count and sum
	 * are read without null checks, so a group whose SUM is NULL, as for a type outside the four
	 * CASE branches, makes the doubleValue call throw NullPointerException.
	 */
	public List<StatusReportVo> getStatusReportByBatchTransIdAndPmtTransType(long transId, String pmtTransType, String stageTable) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		StatusReportVo statusReportVo = null;
		List<StatusReportVo> statusReportVoList = new ArrayList<StatusReportVo>();
		String queryStr = "SELECT C.PAYMENT_STATUS_CD, COUNT(*), SUM ( CASE "
				+ "WHEN C.TRANSACTION_TYPE_CD = 'Payment' THEN" + " (C.PAYMENT_AMT)"
				+ " WHEN C.TRANSACTION_TYPE_CD = 'Refund'" + " THEN (C.PAYMENT_AMT)*-1" + " WHEN C.TRANSACTION_TYPE_CD = 'Chargeback' THEN"
				+ " (C.PAYMENT_AMT)*-1 WHEN C.TRANSACTION_TYPE_CD =" + " 'ChargebackReversal' THEN (C.PAYMENT_AMT)"
				+ "  END)" + " FROM " + " BATCH_TRANSACTION A," + tableName(stageTable) + " B,"
				+ " PAYMENT C WHERE A.BATCH_TRANSACTION_ID = B.BATCH_TRANSACTION_ID AND B.PAYMENT_ID = C.PAYMENT_ID "
				+ "AND A.BATCH_TRANSACTION_ID =  ?1  AND C.TRANSACTION_TYPE_CD = ?2 GROUP BY C.PAYMENT_STATUS_CD ";

		Query query = entityManager.createNativeQuery(queryStr);
		query.setParameter(1, transId);
		query.setParameter(2, pmtTransType);
		objectsList = query.getResultList();
		for (Object[] objectsArray : objectsList) {
			statusReportVo = new StatusReportVo();
			statusReportVo.setPmtStatus((String) objectsArray[0]);
			statusReportVo.setCount(new Long(((BigDecimal) objectsArray[1]).longValue()));
			statusReportVo.setAmount(new Double(((BigDecimal) objectsArray[2]).doubleValue()));

			statusReportVoList.add(statusReportVo);
		}

		return statusReportVoList;
	}

	/**
	 * Groups the payments of one batch that have a given status and transaction type. The grouping
	 * is by seven payment codes plus the truncated process and posted days, and each group gives a
	 * signed amount total, a fee total and a count. The inner select x joins PAYMENT to the
	 * validated staging table and applies the filters; the outer query aggregates.
	 */
	public List<DetailReportVo> getDetailReportDataByGroup(long transId, String pmtTransType, String pmtStatus, String stageTable, int searchPastDaysLimit)
			throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();

		queryStr.append("SELECT x.vendor_cd,");
		queryStr.append("x.payment_schedule_cd,");
		queryStr.append("x.payment_method_cd,");
		queryStr.append(" x.transaction_type_cd,");
		queryStr.append("x.payment_type_cd,");
		queryStr.append("x.input_channel_cd,");
		queryStr.append("x.customer_type_cd,");
		queryStr.append(" SUM ( CASE ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Payment' ");
		queryStr.append(" THEN (x.payment_amt)");
		queryStr.append(" WHEN x.transaction_type_cd = 'Refund'");
		queryStr.append(" THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback'");
		queryStr.append(" THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'ChargebackReversal' ");
		queryStr.append(" THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*), x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,");
		queryStr.append("a.transaction_type_cd, a.payment_type_cd,");
		queryStr.append("a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" trunc(a.payment_process_dt) as payment_process_dt, trunc(a.posted_dttm) as posted_dttm ");
		// The staging table name is checked by tableName here, so an invalid name throws before
		// the rest of the query is built.
		queryStr.append(new StringBuilder(" FROM payment a, ").append(tableName(stageTable)).append(" b").toString());
		queryStr.append(" WHERE a.payment_id = b.payment_id AND b.batch_transaction_id = ?1");
		queryStr.append(" AND a.payment_status_cd = ?2 AND a.transaction_type_cd = ?3) x)");
		queryStr.append(" GROUP BY x.VENDOR_CD,x.PAYMENT_SCHEDULE_CD,x.PAYMENT_METHOD_CD,x.TRANSACTION_TYPE_CD,x.PAYMENT_TYPE_CD,x.INPUT_CHANNEL_CD,x.CUSTOMER_TYPE_CD,x.PAYMENT_PROCESS_DT, x.POSTED_DTTM");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		// ?1 is the batch id, ?2 the payment status and ?3 the transaction type. The status is
		// bound before the type, matching the order in the SQL text.
		query.setParameter(1, transId);
		query.setParameter(2, pmtStatus);
		query.setParameter(3, pmtTransType);

		objectsList = query.getResultList();
		// Columns 0 to 6 are the grouping codes, copied even when null. Then come 7 signed amount
		// total, 8 fee total, 9 count, 10 process day and 11 posted day.
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}
			if (objectsArray[9] != null) {
				detailReportVo.setCount(new Long(((BigDecimal) objectsArray[9]).longValue()));
			}
			if (objectsArray[10] != null) {
				try {
					// Dates are written as 'MM-dd-yyyy' with dashes. That is the same shape the
					// detail queries read back through to_date(...,'MM-DD-YYYY'), so a group row's
					// dates can serve as the detail filter. If parsing fails, the raw Timestamp
					// text is used instead.
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[10]).toString());
				}

			}
			if (objectsArray[11] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[11]).toString());
				}

			}
			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Lists individual payments of one batch that match a group row: the status, the seven codes
	 * taken from inputDetailReportVo, and optionally its process and posted days.
	 * inputDetailReportVo must not be null. A null code in it matches no rows, because '= NULL' is
	 * never true in SQL.
	 */
	public List<DetailReportVo> getDetailReportData(long transId, String pmtStatus, DetailReportVo inputDetailReportVo, String stageTable,
			int searchPastDaysLimit) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		System.out.println("Query Executed");
		queryStr.append("SELECT x.* FROM ((SELECT a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd, a.transaction_type_cd, ");
		queryStr.append(" a.payment_type_cd, a.input_channel_cd, a.customer_type_cd,");
		queryStr.append("(case when a.transaction_type_cd = 'Payment'  then (a.payment_amt) when a.transaction_type_cd = 'Refund' then (a.payment_amt)*-1 ");
		queryStr.append(" when a.transaction_type_cd = 'Chargeback' then (a.payment_amt)*-1 when a.transaction_type_cd = 'ChargebackReversal'  then (a.payment_amt)  end) as Paymment_Amount, ");

		// Column 10 is the truncated creation time and column 13 is payment_create_dt. The mapper
		// below reads 10 and skips 13.
		queryStr.append(" a.convenience_fee_amt,a.payment_id AS payment_confirmation_number,TRUNC(a.created_dttm), TRUNC(a.payment_process_dt), TRUNC(a.posted_dttm), TRUNC(a.payment_create_dt) as payment_create_dt, ");
		queryStr.append("a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL,");
		queryStr.append("a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD");
		queryStr.append(new StringBuilder(" FROM payment a,").append(tableName(stageTable)).append(" b WHERE a.payment_id = b.payment_id").toString());
		queryStr.append(" AND b.batch_transaction_id =?1");
		queryStr.append(" AND a.payment_status_cd = ?2");
		queryStr.append(" AND a.transaction_type_cd = ?3");
		queryStr.append(" AND a.vendor_cd = ?4");
		queryStr.append(" AND a.payment_schedule_cd = ?5");
		queryStr.append(" AND a.payment_method_cd = ?6");
		queryStr.append(" AND a.payment_type_cd = ?7");
		queryStr.append(" AND a.input_channel_cd = ?8");
		queryStr.append(" AND a.customer_type_cd = ?9");

		// The optional date filters are added only for non-empty strings. The same tests guard the
		// binds of ?10 and ?11 below, so the two must stay in step: binding a placeholder that is
		// not in the SQL fails, and leaving one unbound stops the query from running.
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			queryStr.append(" AND trunc(a.payment_process_dt )= to_date(?10,'MM-DD-YYYY')");
		}
		if(!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			queryStr.append(" AND trunc(a.posted_dttm) =to_date(?11,'MM-DD-YYYY')");
		}

		// Closes the inner select and the parentheses around alias x. The outer SELECT x.* keeps
		// the inner column order.
		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, transId);
		query.setParameter(2, pmtStatus);
		query.setParameter(3, inputDetailReportVo.getTransType());
		query.setParameter(4, inputDetailReportVo.getVendorCd());
		query.setParameter(5, inputDetailReportVo.getPmtScheduleType());
		query.setParameter(6, inputDetailReportVo.getPmtMethodType());
		query.setParameter(7, inputDetailReportVo.getPmtType());
		query.setParameter(8, inputDetailReportVo.getInputChannelCd());
		query.setParameter(9, inputDetailReportVo.getCustType());
		// The process day is bound only when the matching clause was appended above, and the same
		// holds for the posted day.
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			query.setParameter(10, inputDetailReportVo.getPmtProcessDt());
		}
		if(!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			query.setParameter(11, inputDetailReportVo.getPmtPostedDt());
		}
		objectsList = query.getResultList();
		// Positions are 0-6 codes, 7 signed amount, 8 fee, 9 payment id, 10 creation day, 11
		// process day and 12 posted day. Then 14-25 hold the billing code, billing account, card
		// type, masked account, check number, card level, first, last and business names, payment
		// status, source application and bank account type.
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}
			if (objectsArray[9] != null) {
				detailReportVo.setPmtId((new Long(((BigDecimal) objectsArray[9]).longValue())));
			}
			if (objectsArray[10] != null) {
				detailReportVo.setCreationDt((((Timestamp) objectsArray[10]).toString()));
			}
			if (objectsArray[11] != null) {
				try {
					// Detail rows format dates as 'MM/dd/yyyy' with slashes, unlike the dashed
					// group output. On a parse failure the stack trace is printed and the
					// Timestamp text is kept.
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					e.printStackTrace();
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[11]).toString());
				}
			}
			if (objectsArray[12] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[12].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					e.printStackTrace();
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[12]).toString());
				}
			}
			if (objectsArray[14] != null) {
				detailReportVo.setBillingAppCd((String) objectsArray[14]);
			}
			if (objectsArray[15] != null) {
				detailReportVo.setBillingActId((String) objectsArray[15]);
			}
			if (objectsArray[16] != null) {
				detailReportVo.setCardTypeCd((String) objectsArray[16]);
			}
			if (objectsArray[17] != null) {
				detailReportVo.setMaskedPmtAccntNum((String) objectsArray[17]);
			}
			if (objectsArray[18] != null) {
				detailReportVo.setCheckNum(new Long(((BigDecimal) objectsArray[18]).longValue()));
			}
			if (objectsArray[19] != null) {
				detailReportVo.setCardLevelVal((String) objectsArray[19]);
			}

			if (objectsArray[20] != null) {
				detailReportVo.setFirstNm((String) objectsArray[20]);
			}
			if (objectsArray[21] != null) {
				detailReportVo.setLastNm((String) objectsArray[21]);
			}
			if (objectsArray[22] != null) {
				detailReportVo.setBusinessNm((String) objectsArray[22]);
			}
			if (objectsArray[23] != null) {
				detailReportVo.setPaymentStatusCd((String) objectsArray[23]);
			}
			if (objectsArray[24] != null) {
				detailReportVo.setSrcAppCd((String) objectsArray[24]);
			}
			if (objectsArray[25] != null) {
				detailReportVo.setBankAccountTypeCd((String) objectsArray[25]);
			}

			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Lists the distinct days, newest first, on which batches of the given types were created
	 * between fromDate and toDate inclusive. Both bounds are read as 'MM/DD/YYYY'. The file-name
	 * exclusions are the same as in getFileReportDataByBatchTransTypeAndDate. Each day is returned
	 * as 'MM/dd/yyyy' text, and errors are not wrapped.
	 */
	public List<String> getReportDatesByBatchTransTypeAndDate(List<String> batchTransTypeList, String fromDate, String toDate) {
		List<Object> objectsList = null;
		List<String> reportDates = new ArrayList<String>();
		String date = null;

		String queryStr = "SELECT DISTINCT TRUNC(CREATED_DTTM) FROM BATCH_TRANSACTION WHERE BATCH_TRANSACTION_TYP IN (?1) AND TRUNC(CREATED_DTTM)  BETWEEN  TO_DATE(?2,'MM/DD/YYYY') AND TO_DATE(?3,'MM/DD/YYYY') "
				+ " AND BATCH_FILE_NM not like 'QWPROD_SUC%' AND BATCH_FILE_NM not like 'QWPROD_ERR%' AND BATCH_FILE_NM not like 'QWPROD_FAIL%'"
				+ " ORDER BY trunc(CREATED_DTTM) desc ";

		Query query = entityManager.createNativeQuery(queryStr);
		query.setParameter(1, batchTransTypeList);
		query.setParameter(2, fromDate);
		query.setParameter(3, toDate);
		objectsList = query.getResultList();
		for (Object object : objectsList) {
			Timestamp timeStamp = (Timestamp) object;
			// A new SimpleDateFormat is made for each row. The shared formatter is used only for
			// parsing, and its pattern differs from this output format.
			date = new SimpleDateFormat("MM/dd/yyyy").format(timeStamp);
			reportDates.add(date);
		}
		return reportDates;
	}

	/**
	 * Lists individual payments in one status whose processing day equals the input VO's process
	 * date, read with the 'MM-DD-YYYY' mask, and whose seven codes equal those of the input VO.
	 * Both ?2 and the optional ?10 come from getPmtProcessDt. An empty process date therefore
	 * leaves ?2 null, and no row matches.
	 */
	public List<DetailReportVo> getCaptureOrPostingErrDetailReportData(String reportDate, String paymentStatus, DetailReportVo inputDetailReportVo,
			int searchPastDaysLimit) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append("  ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" x.CONVENIENCE_FEE_AMT,");
		queryStr.append(" x.payment_process_dt, x.posted_dttm,x.payment_confirmation_number,");
		queryStr.append(" x.billing_application_cd, x.BILLING_APPLICATION_ACCNT_ID, x.CARD_TYPE_CD, x.MASKED_PAYMENT_ACCNT_NO, x.CHECK_NO, x.CARD_LEVEL_VAL,");
		queryStr.append(" x.FIRST_NM, x.LAST_NM, x.BUSINESS_NM, x.PAYMENT_STATUS_CD, x.SOURCE_APPLICATION_CD, x.BANK_ACCOUNT_TYPE_CD, x.CREATED_DTTM");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm, ");
		queryStr.append(" a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL,");
		queryStr.append(" a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD, a.CREATED_DTTM FROM payment a");
		queryStr.append(" WHERE  a.payment_status_cd = ?1");
		// This day filter uses the dashed mask, matching the dates the group methods write out.
		queryStr.append(" AND TRUNC(a.payment_process_dt) = TO_DATE( ?2, 'MM-DD-YYYY')");
		queryStr.append(" AND a.transaction_type_cd = ?3");
		queryStr.append(" AND a.vendor_cd = ?4");
		queryStr.append(" AND a.payment_schedule_cd = ?5");
		queryStr.append(" AND a.payment_method_cd = ?6");
		queryStr.append(" AND a.payment_type_cd = ?7");
		queryStr.append(" AND a.input_channel_cd = ?8");
		queryStr.append(" AND a.customer_type_cd = ?9");

		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			queryStr.append(" AND trunc(a.payment_process_dt )= to_date(?10,'MM-DD-YYYY')");
		}
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			queryStr.append(" AND trunc(a.posted_dttm) =to_date(?11,'MM-DD-YYYY')");
		}

		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		// The parameter order differs from getDetailReportData. Here the status is ?1 and the
		// process date ?2, with the codes at ?3 to ?9.
		query.setParameter(1, paymentStatus);
		query.setParameter(2, inputDetailReportVo.getPmtProcessDt());
		query.setParameter(3, inputDetailReportVo.getTransType());
		query.setParameter(4, inputDetailReportVo.getVendorCd());
		query.setParameter(5, inputDetailReportVo.getPmtScheduleType());
		query.setParameter(6, inputDetailReportVo.getPmtMethodType());
		query.setParameter(7, inputDetailReportVo.getPmtType());
		query.setParameter(8, inputDetailReportVo.getInputChannelCd());
		query.setParameter(9, inputDetailReportVo.getCustType());

		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			query.setParameter(10, inputDetailReportVo.getPmtProcessDt());
		}
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			query.setParameter(11, inputDetailReportVo.getPmtPostedDt());
		}

		objectsList = query.getResultList();
		// Positions are 0-6 codes, 7 signed amount, 8 fee, 9 process day, 10 posted day and 11
		// payment id. Positions 12-23 hold the same payment details as in getDetailReportData, and
		// 24 is the creation time with its time of day kept.
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}

			if (objectsArray[9] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[9].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[9]).toString());
				}
			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[10]).toString());
				}
			}
			if (objectsArray[11] != null) {
				detailReportVo.setPmtId((new Long(((BigDecimal) objectsArray[11]).longValue())));
			}
			if (objectsArray[12] != null) {
				detailReportVo.setBillingAppCd((String) objectsArray[12]);
			}
			if (objectsArray[13] != null) {
				detailReportVo.setBillingActId((String) objectsArray[13]);
			}
			if (objectsArray[14] != null) {
				detailReportVo.setCardTypeCd((String) objectsArray[14]);
			}
			if (objectsArray[15] != null) {
				detailReportVo.setMaskedPmtAccntNum((String) objectsArray[15]);
			}
			if (objectsArray[16] != null) {
				detailReportVo.setCheckNum(new Long(((BigDecimal) objectsArray[16]).longValue()));
			}
			if (objectsArray[17] != null) {
				detailReportVo.setCardLevelVal((String) objectsArray[17]);
			}

			if (objectsArray[18] != null) {
				detailReportVo.setFirstNm((String) objectsArray[18]);
			}
			if (objectsArray[19] != null) {
				detailReportVo.setLastNm((String) objectsArray[19]);
			}
			if (objectsArray[20] != null) {
				detailReportVo.setBusinessNm((String) objectsArray[20]);
			}
			if (objectsArray[21] != null) {
				detailReportVo.setPaymentStatusCd((String) objectsArray[21]);
			}
			if (objectsArray[22] != null) {
				detailReportVo.setSrcAppCd((String) objectsArray[22]);
			}
			if (objectsArray[23] != null) {
				detailReportVo.setBankAccountTypeCd((String) objectsArray[23]);
			}
			if (objectsArray[24] != null) {
				detailReportVo.setCreationDt(((Timestamp) objectsArray[24]).toString());
			}

			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Groups payments of one status that were processed on reportDate, read as 'MM/DD/YYYY' with
	 * slashes. The grouping is by the seven codes and the truncated process and posted days. The
	 * result uses the twelve-column group layout, with dates written using dashes.
	 */
	public List<DetailReportVo> getCaptureOrPostingErrDetailReportDataByGroup(String pmtStatus, String reportDate, int searchPastDaysLimit)
			throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();

		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" SUM ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*),x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm FROM payment a ");
		queryStr.append(" WHERE  a.payment_status_cd = ?1");
		// The slash mask here means reportDate must use slashes. The detail form of this report
		// instead reads the process date from the VO with dashes.
		queryStr.append(" AND TRUNC(a.payment_process_dt) = TO_DATE( ?2, 'MM/DD/YYYY')) x)");
		queryStr.append(" GROUP BY x.vendor_cd,x.payment_schedule_cd,x.payment_method_cd,x.transaction_type_cd,x.payment_type_cd,x.input_channel_cd,x.customer_type_cd,x.payment_process_dt, x.posted_dttm");
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, pmtStatus);
		query.setParameter(2, reportDate);
		objectsList = query.getResultList();

		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}
			if (objectsArray[9] != null) {
				detailReportVo.setCount(new Long(((BigDecimal) objectsArray[9]).longValue()));
			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[10]).toString());
				}

			}
			if (objectsArray[11] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[11]).toString());
				}
			}
			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Lists Posted payments that appear in posting_status rows of PostingResponse batches received
	 * on reportDate from one fixed source application. Payments that are members of any
	 * XCASHPostingRequest batch created the same day are left out. The seven codes of
	 * inputDetailReportVo narrow the result to one group.
	 */
	public List<DetailReportVo> getPostingDelayDetailReportData(String reportDate, DetailReportVo inputDetailReportVo, int searchPastDaysLimit)
			throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" x.CONVENIENCE_FEE_AMT,");
		queryStr.append(" x.payment_process_dt, x.posted_dttm,x.payment_confirmation_number, ");
		queryStr.append("x.billing_application_cd, x.BILLING_APPLICATION_ACCNT_ID, x.CARD_TYPE_CD, x.MASKED_PAYMENT_ACCNT_NO, x.CHECK_NO, x.CARD_LEVEL_VAL,");
		queryStr.append("x.FIRST_NM, x.LAST_NM, x.BUSINESS_NM, x.PAYMENT_STATUS_CD, x.SOURCE_APPLICATION_CD, x.BANK_ACCOUNT_TYPE_CD, x.CREATED_DTTM");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm, ");
		queryStr.append("a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL, ");
		queryStr.append("a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD, a.CREATED_DTTM  FROM payment a ");
		queryStr.append("WHERE a.payment_status_cd = 'Posted' ");
		queryStr.append("AND a.payment_id IN ");
		queryStr.append("(SELECT DISTINCT b.payment_id FROM posting_status b ");
		queryStr.append("WHERE batch_transaction_id IN ");
		queryStr.append("(SELECT batch_transaction_id  FROM batch_transaction ");
		queryStr.append("WHERE batch_transaction_typ = 'PostingResponse' ");
		queryStr.append("AND source_application_cd = 'CRIS' ");
		queryStr.append("AND TRUNC (batch_receipt_dttm) = TO_DATE (?1, 'MM/DD/YYYY')) ");
		queryStr.append("AND payment_id NOT IN ");
		queryStr.append("(SELECT payment_id FROM batch_membership ");
		queryStr.append("WHERE batch_transaction_id IN ");
		queryStr.append("(SELECT batch_transaction_id FROM batch_transaction ");
		queryStr.append("WHERE batch_transaction_typ = 'XCASHPostingRequest' ");
		// The exclusion covers only XCASHPostingRequest batches created on the report day, so
		// membership in a batch of another day or type does not remove a payment.
		queryStr.append("AND TRUNC (created_dttm) = TO_DATE (?2,'MM/DD/YYYY')))) ");
		queryStr.append(" AND a.transaction_type_cd = ?3");
		queryStr.append(" AND a.vendor_cd = ?4");
		queryStr.append(" AND a.payment_schedule_cd = ?5");
		queryStr.append(" AND a.payment_method_cd = ?6");
		queryStr.append(" AND a.payment_type_cd = ?7");
		queryStr.append(" AND a.input_channel_cd = ?8");
		queryStr.append(" AND a.customer_type_cd = ?9");
		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		// reportDate fills both ?1 and ?2, so one date string drives both the receipt-day and the
		// creation-day comparison. The codes follow at ?3 to ?9.
		query.setParameter(1, reportDate);
		query.setParameter(2, reportDate);
		query.setParameter(3, inputDetailReportVo.getTransType());
		query.setParameter(4, inputDetailReportVo.getVendorCd());
		query.setParameter(5, inputDetailReportVo.getPmtScheduleType());
		query.setParameter(6, inputDetailReportVo.getPmtMethodType());
		query.setParameter(7, inputDetailReportVo.getPmtType());
		query.setParameter(8, inputDetailReportVo.getInputChannelCd());
		query.setParameter(9, inputDetailReportVo.getCustType());

		objectsList = query.getResultList();
		// The rows use the same 25-column layout as getCaptureOrPostingErrDetailReportData, with
		// dates written as 'MM/dd/yyyy'.
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}

			if (objectsArray[9] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[9].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[9]).toString());
				}

			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[10]).toString());
				}
			}
			if (objectsArray[11] != null) {
				detailReportVo.setPmtId((new Long(((BigDecimal) objectsArray[11]).longValue())));
			}
			if (objectsArray[12] != null) {
				detailReportVo.setBillingAppCd((String) objectsArray[12]);
			}
			if (objectsArray[13] != null) {
				detailReportVo.setBillingActId((String) objectsArray[13]);
			}
			if (objectsArray[14] != null) {
				detailReportVo.setCardTypeCd((String) objectsArray[14]);
			}
			if (objectsArray[15] != null) {
				detailReportVo.setMaskedPmtAccntNum((String) objectsArray[15]);
			}
			if (objectsArray[16] != null) {
				detailReportVo.setCheckNum(new Long(((BigDecimal) objectsArray[16]).longValue()));
			}
			if (objectsArray[17] != null) {
				detailReportVo.setCardLevelVal((String) objectsArray[17]);
			}

			if (objectsArray[18] != null) {
				detailReportVo.setFirstNm((String) objectsArray[18]);
			}
			if (objectsArray[19] != null) {
				detailReportVo.setLastNm((String) objectsArray[19]);
			}
			if (objectsArray[20] != null) {
				detailReportVo.setBusinessNm((String) objectsArray[20]);
			}
			if (objectsArray[21] != null) {
				detailReportVo.setPaymentStatusCd((String) objectsArray[21]);
			}
			if (objectsArray[22] != null) {
				detailReportVo.setSrcAppCd((String) objectsArray[22]);
			}
			if (objectsArray[23] != null) {
				detailReportVo.setBankAccountTypeCd((String) objectsArray[23]);
			}
			if (objectsArray[24] != null) {
				detailReportVo.setCreationDt(((Timestamp) objectsArray[24]).toString());
			}

			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Group form of getPostingDelayDetailReportData. It applies the same Posted, posting-response
	 * and exclusion filters for reportDate, then totals by the seven codes and the truncated days.
	 */
	public List<DetailReportVo> getPostingDelayDetailReportDataByGroup(String reportDate, int searchPastDaysLimit) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" SUM ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*),x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm FROM payment a ");

		queryStr.append("WHERE a.payment_status_cd = 'Posted' ");
		queryStr.append("AND a.payment_id IN ");
		queryStr.append("(SELECT DISTINCT b.payment_id FROM posting_status b ");
		queryStr.append("WHERE batch_transaction_id IN ");
		queryStr.append("(SELECT batch_transaction_id  FROM batch_transaction ");
		queryStr.append("WHERE batch_transaction_typ = 'PostingResponse' ");
		queryStr.append("AND source_application_cd = 'CRIS' ");
		queryStr.append("AND TRUNC (batch_receipt_dttm) = TO_DATE (?1, 'MM/DD/YYYY')) ");
		queryStr.append("AND payment_id NOT IN ");
		queryStr.append("(SELECT payment_id FROM batch_membership ");
		queryStr.append("WHERE batch_transaction_id IN ");
		queryStr.append("(SELECT batch_transaction_id FROM batch_transaction ");
		queryStr.append("WHERE batch_transaction_typ = 'XCASHPostingRequest' ");
		// This closes the nested subqueries, the inner select and alias x, and the GROUP BY is
		// then applied to the alias columns.
		queryStr.append("AND TRUNC (created_dttm) = TO_DATE (?2,'MM/DD/YYYY')))))x) ");

		queryStr.append(" GROUP BY x.vendor_cd,x.payment_schedule_cd,x.payment_method_cd,x.transaction_type_cd,x.payment_type_cd,x.input_channel_cd,x.customer_type_cd,x.payment_process_dt, x.posted_dttm");
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, reportDate);
		query.setParameter(2, reportDate);

		objectsList = query.getResultList();
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}

			if (objectsArray[9] != null) {
				detailReportVo.setCount((new Long(((BigDecimal) objectsArray[9]).longValue())));
			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[10]).toString());
				}

			}
			if (objectsArray[11] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[11]).toString());
				}
			}
			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Lists payments in one status that were posted on the input VO's posted date ('MM-DD-YYYY')
	 * and created within the last searchPastDaysLimit days, matching the seven codes of the input
	 * VO. SYSDATE minus an integer counts in whole days, so a limit of 30 keeps payments created
	 * after this same moment 30 days ago.
	 */
	public List<DetailReportVo> getPostedTransDetailReportData(String reportDate, String paymentStatus, DetailReportVo inputDetailReportVo,
			int searchPastDaysLimit) throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append("  ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" x.CONVENIENCE_FEE_AMT,");
		queryStr.append(" x.payment_process_dt, x.posted_dttm,x.payment_confirmation_number,");
		queryStr.append(" x.billing_application_cd, x.BILLING_APPLICATION_ACCNT_ID, x.CARD_TYPE_CD, x.MASKED_PAYMENT_ACCNT_NO, x.CHECK_NO, x.CARD_LEVEL_VAL,");
		queryStr.append(" x.FIRST_NM, x.LAST_NM, x.BUSINESS_NM, x.PAYMENT_STATUS_CD, x.SOURCE_APPLICATION_CD, x.BANK_ACCOUNT_TYPE_CD, x.CREATED_DTTM");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm,");
		queryStr.append(" a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL,");
		queryStr.append(" a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD, a.CREATED_DTTM FROM payment a");
		queryStr.append(" WHERE a.payment_status_cd = ?1 AND TRUNC (a.posted_dttm) = TO_DATE (?2, 'MM-DD-YYYY') AND payment_create_dt > SYSDATE - ?3");
		queryStr.append(" AND a.transaction_type_cd = ?4");
		queryStr.append(" AND a.vendor_cd = ?5");
		queryStr.append(" AND a.payment_schedule_cd = ?6");
		queryStr.append(" AND a.payment_method_cd = ?7");
		queryStr.append(" AND a.payment_type_cd = ?8");
		queryStr.append(" AND a.input_channel_cd = ?9");
		queryStr.append(" AND a.customer_type_cd = ?10");

		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			queryStr.append(" AND trunc(a.payment_process_dt )= to_date(?11,'MM-DD-YYYY')");
		}
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			queryStr.append(" AND trunc(a.posted_dttm) =to_date(?12,'MM-DD-YYYY')");
		}

		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		// ?2 and the optional ?12 both take getPmtPostedDt, while ?11 adds a process-day filter
		// only when one is set. An empty posted date makes ?2 null, and no rows match.
		query.setParameter(1, paymentStatus);
		query.setParameter(2, inputDetailReportVo.getPmtPostedDt());
		query.setParameter(3, searchPastDaysLimit);
		query.setParameter(4, inputDetailReportVo.getTransType());
		query.setParameter(5, inputDetailReportVo.getVendorCd());
		query.setParameter(6, inputDetailReportVo.getPmtScheduleType());
		query.setParameter(7, inputDetailReportVo.getPmtMethodType());
		query.setParameter(8, inputDetailReportVo.getPmtType());
		query.setParameter(9, inputDetailReportVo.getInputChannelCd());
		query.setParameter(10, inputDetailReportVo.getCustType());

		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtProcessDt())) {
			query.setParameter(11, inputDetailReportVo.getPmtProcessDt());
		}
		if (!MiscUtils.isStringNullOrEmpty(inputDetailReportVo.getPmtPostedDt())) {
			query.setParameter(12, inputDetailReportVo.getPmtPostedDt());
		}

		objectsList = query.getResultList();
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}

			if (objectsArray[9] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[9].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[9]).toString());
				}
			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[10]).toString());
				}
			}
			if (objectsArray[11] != null) {
				detailReportVo.setPmtId((new Long(((BigDecimal) objectsArray[11]).longValue())));
			}
			if (objectsArray[12] != null) {
				detailReportVo.setBillingAppCd((String) objectsArray[12]);
			}
			if (objectsArray[13] != null) {
				detailReportVo.setBillingActId((String) objectsArray[13]);
			}
			if (objectsArray[14] != null) {
				detailReportVo.setCardTypeCd((String) objectsArray[14]);
			}
			if (objectsArray[15] != null) {
				detailReportVo.setMaskedPmtAccntNum((String) objectsArray[15]);
			}
			if (objectsArray[16] != null) {
				detailReportVo.setCheckNum(new Long(((BigDecimal) objectsArray[16]).longValue()));
			}
			if (objectsArray[17] != null) {
				detailReportVo.setCardLevelVal((String) objectsArray[17]);
			}

			if (objectsArray[18] != null) {
				detailReportVo.setFirstNm((String) objectsArray[18]);
			}
			if (objectsArray[19] != null) {
				detailReportVo.setLastNm((String) objectsArray[19]);
			}
			if (objectsArray[20] != null) {
				detailReportVo.setBusinessNm((String) objectsArray[20]);
			}
			if (objectsArray[21] != null) {
				detailReportVo.setPaymentStatusCd((String) objectsArray[21]);
			}
			if (objectsArray[22] != null) {
				detailReportVo.setSrcAppCd((String) objectsArray[22]);
			}
			if (objectsArray[23] != null) {
				detailReportVo.setBankAccountTypeCd((String) objectsArray[23]);
			}
			if (objectsArray[24] != null) {
				detailReportVo.setCreationDt(((Timestamp) objectsArray[24]).toString());
			}

			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Group form of the posted report, for reportDate read as 'MM/DD/YYYY'. The day limit is an
	 * int concatenated into the SQL text, so 45 produces 'SYSDATE -45'.
	 */
	public List<DetailReportVo> getPostedTransDetailReportDataByGroup(String reportDate, String paymentStatus, int searchPastDaysLimit)
			throws EPWFDAOException {
		List<Object[]> objectsList = null;
		DetailReportVo detailReportVo = null;
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" SUM ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*), x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm FROM payment a ");
		// The inner select, its alias x and the day limit are all closed in this one append. The
		// GROUP BY follows on the next line.
		queryStr.append(new StringBuilder(" WHERE a.payment_status_cd = ?1 AND TRUNC (a.posted_dttm) = TO_DATE (?2, 'MM/DD/YYYY') AND payment_create_dt > SYSDATE -").append(searchPastDaysLimit)
				.append(") x) ").toString());
		queryStr.append(" GROUP BY x.VENDOR_CD,x.PAYMENT_SCHEDULE_CD,x.PAYMENT_METHOD_CD,x.TRANSACTION_TYPE_CD,x.PAYMENT_TYPE_CD,x.INPUT_CHANNEL_CD,x.CUSTOMER_TYPE_CD,x.PAYMENT_PROCESS_DT, x.POSTED_DTTM");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, paymentStatus);
		query.setParameter(2, reportDate);

		objectsList = query.getResultList();
		for (Object[] objectsArray : objectsList) {
			detailReportVo = new DetailReportVo();
			detailReportVo.setVendorCd((String) objectsArray[0]);
			detailReportVo.setPmtScheduleType((String) objectsArray[1]);
			detailReportVo.setPmtMethodType((String) objectsArray[2]);
			detailReportVo.setTransType((String) objectsArray[3]);
			detailReportVo.setPmtType((String) objectsArray[4]);
			detailReportVo.setInputChannelCd((String) objectsArray[5]);
			detailReportVo.setCustType((String) objectsArray[6]);

			if (objectsArray[7] != null) {
				detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
			}

			if (objectsArray[8] != null) {
				detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
			}

			if (objectsArray[9] != null) {
				detailReportVo.setCount(new Long(((BigDecimal) objectsArray[9]).longValue()));
			}
			if (objectsArray[10] != null) {
				try {
					detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {
					detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[10]).toString());
				}
			}
			if (objectsArray[11] != null) {
				try {

					detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM-dd-yyyy"));
				} catch (Exception e) {

					detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[11]).toString());
				}
			}
			detailReportVoList.add(detailReportVo);
		}
		return detailReportVoList;
	}

	/**
	 * Lists payments awaiting posting, in status Posting_Pending or Posting_Requested, that were
	 * processed on the input VO's process date ('MM-DD-YYYY') and match its seven codes. The
	 * select list follows the 25-column layout read by consructDetailReportVoListByResultSet.
	 */
	public List<DetailReportVo> getPostingPendingDetailReportData(String reportDate, DetailReportVo inputDetailReportVo, int searchPastDaysLimit)
			throws EPWFDAOException {
		List<Object[]> objectsList = null;
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append("  ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" x.CONVENIENCE_FEE_AMT,");
		queryStr.append(" x.payment_process_dt, x.posted_dttm,x.payment_confirmation_number, ");
		queryStr.append(" x.billing_application_cd, x.BILLING_APPLICATION_ACCNT_ID, x.CARD_TYPE_CD, x.MASKED_PAYMENT_ACCNT_NO, x.CHECK_NO, x.CARD_LEVEL_VAL,");
		queryStr.append(" x.FIRST_NM, x.LAST_NM, x.BUSINESS_NM, x.PAYMENT_STATUS_CD, x.SOURCE_APPLICATION_CD, x.BANK_ACCOUNT_TYPE_CD, x.CREATED_DTTM");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm, ");
		queryStr.append(" a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL,");
		queryStr.append(" a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD, a.CREATED_DTTM FROM payment a");
		queryStr.append(" WHERE  a.payment_status_cd in ('Posting_Pending', 'Posting_Requested')");
		queryStr.append(" AND TRUNC(a.payment_process_dt) = TO_DATE( ?1, 'MM-DD-YYYY')");
		queryStr.append(" AND a.transaction_type_cd = ?2");
		queryStr.append(" AND a.vendor_cd = ?3");
		queryStr.append(" AND a.payment_schedule_cd = ?4");
		queryStr.append(" AND a.payment_method_cd = ?5");
		queryStr.append(" AND a.payment_type_cd = ?6");
		queryStr.append(" AND a.input_channel_cd = ?7");
		queryStr.append(" AND a.customer_type_cd = ?8");

		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		// With only one date parameter, the codes shift to ?2 to ?8.
		query.setParameter(1, inputDetailReportVo.getPmtProcessDt());
		query.setParameter(2, inputDetailReportVo.getTransType());
		query.setParameter(3, inputDetailReportVo.getVendorCd());
		query.setParameter(4, inputDetailReportVo.getPmtScheduleType());
		query.setParameter(5, inputDetailReportVo.getPmtMethodType());
		query.setParameter(6, inputDetailReportVo.getPmtType());
		query.setParameter(7, inputDetailReportVo.getInputChannelCd());
		query.setParameter(8, inputDetailReportVo.getCustType());

		objectsList = query.getResultList();

		return consructDetailReportVoListByResultSet(objectsList);
	}

	/**
	 * Group form for the same two posting statuses on reportDate, read as 'MM/DD/YYYY'. The rows
	 * are mapped by consructPmtConsolidatedListByResultSet.
	 */
	public List<DetailReportVo> getPostingPendingDetailReportDataByGroup(String reportDate, int searchPastDaysLimit) throws EPWFDAOException {
		List<Object[]> objectsList = null;

		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" SUM ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*), x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm FROM payment a ");
		queryStr.append(" WHERE  a.payment_status_cd in ('Posting_Pending', 'Posting_Requested')");
		queryStr.append(" AND TRUNC(a.payment_process_dt) = TO_DATE( ?1, 'MM/DD/YYYY')) x)");
		queryStr.append(" GROUP BY x.vendor_cd,x.payment_schedule_cd,x.payment_method_cd,x.transaction_type_cd,x.payment_type_cd,x.input_channel_cd,x.customer_type_cd,x.payment_process_dt, x.posted_dttm");
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, reportDate);

		objectsList = query.getResultList();

		return consructPmtConsolidatedListByResultSet(objectsList);
	}

	/**
	 * Overload that takes lists for both the types and the statuses. Both lists are bound whole,
	 * types as parameter 1 and statuses as 2, and failures are wrapped in EPWFDAOException.
	 */
	public List<BatchTransaction> getBatchTransactionbyTrxStatusAndType(List<String> batchTransactionType, List<String> batchStatuses) throws EPWFDAOException {
		List<BatchTransaction> batchTransactions = null;
		try {
			Query query = entityManager.createNamedQuery("BatchTransaction.getBatchTransactionRecordsByTransTypeAndStatus");
			query.setParameter(1, batchTransactionType);
			query.setParameter(2, batchStatuses);
			batchTransactions = (List<BatchTransaction>) query.getResultList();
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " getBatchTransactionbyTrxStatusAndType: batchStatuses[")
					.append(batchStatuses).append("], batchTransactionType[").append(batchTransactionType).append("]").toString(), e);
		}
		return batchTransactions;
	}

	/**
	 * Returns raw rows for batches created in a window from startDate to endDate. Both bounds are
	 * read as 'MM-DD-YYYY HH24:MI:SS' and each is moved earlier by a configured number of minutes.
	 * The four statuses listed below are excluded, and rows come oldest first. Each Object[] holds
	 * status, type, record count, amount, vendor, creation time and last modified time, in that
	 * order.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getFailedAndInprogressBatchTransactionsBetweenDates(String startDate, String endDate) throws EPWFDAOException {
		List<Object[]> batchTransactions = null;
		// The property must hold an integer. A null or non-numeric value throws
		// NumberFormatException on the next statement, which is outside the try, so it reaches the
		// caller unwrapped.
		String relaxationTimeonCreatedTimeInMinutes = MiscUtils.getApplicationProperty("FalloutReport",
				"relaxationTimeonCreatedTime");
		// Relaxation in minutes, expressed as a fraction of a day for Oracle date arithmetic
		relaxationTimeonCreatedTimeInMinutes = new StringBuilder().append("(").append(String.valueOf((new Integer(relaxationTimeonCreatedTimeInMinutes)).intValue())).append("/1440)").toString();
		// These statuses are excluded through NOT IN (?3), with the list bound whole.
		List<String> batchFailureStatuses = new ArrayList<String>();
		batchFailureStatuses.add("Loaded");
		batchFailureStatuses.add("ManualReviewComplete");
		batchFailureStatuses.add("Sent");
		batchFailureStatuses.add("Processed");
		logger.info(new StringBuilder().append("Perameters are : ").append(relaxationTimeonCreatedTimeInMinutes).append(" ").append(startDate).append(" ").append(endDate).append(" ").append(batchFailureStatuses.toString()).toString());
		try {
			StringBuffer selectQuery = new StringBuffer();
			selectQuery.append("select BATCH_STATUS_CD,BATCH_TRANSACTION_TYP,");
			selectQuery.append("BATCH_RECORD_CNT,AGGREGATED_TRANSACTION_AMT,VENDOR_CD,");
			selectQuery.append("CREATED_DTTM,LAST_MODIFIED_DTTM FROM BATCH_TRANSACTION ");
			// With a property value of 30, the text becomes '(30/1440)', about 0.0208 of a day. A
			// start of 10:00:00 is then queried from 09:30:00, and the end moves back by the same
			// 30 minutes.
			selectQuery.append("WHERE CREATED_DTTM BETWEEN TO_DATE(?1, 'MM-DD-YYYY HH24:MI:SS')-");
			selectQuery.append(relaxationTimeonCreatedTimeInMinutes);
			selectQuery.append(" AND TO_DATE(?2, 'MM-DD-YYYY HH24:MI:SS')-");
			selectQuery.append(relaxationTimeonCreatedTimeInMinutes);
			selectQuery.append(" and BATCH_STATUS_CD NOT IN (?3) ");
			selectQuery.append("order by created_dttm asc");
			logger.info(new StringBuilder().append("Query Builded is: ").append(selectQuery.toString()).toString());
			Query query = entityManager.createNativeQuery(selectQuery.toString());
			query.setParameter(1, startDate);
			query.setParameter(2, endDate);
			query.setParameter(3, batchFailureStatuses);
			logger.info(new StringBuilder().append("Query Builded after setting is: ").append(query.toString()).append(" query is : ").append(selectQuery).toString());
			batchTransactions = query.getResultList();
			return batchTransactions;
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to getBatchTransactionForSyadate:", e);
		}
	}

	/**
	 * Lists the distinct days with payment correction headers, newest first, as 'MM/dd/yyyy'.
	 * TRUNC(CREATED_DTTM) > TRUNC(Sysdate-30) keeps today and the 29 days before it.
	 */
	public List<String> getReportDatesForPaymentCorrectionReport() {
		logger.info("Method getReportDatesForPaymentCorrectionReport - Start");
		List<Object> objectsList = null;
		List<String> reportDates = new ArrayList<String>();
		String date = null;

		String queryStr = "SELECT DISTINCT(TRUNC(CREATED_DTTM)) FROM PMT_CORRECTION_HEADER WHERE "
				+ "TRUNC(CREATED_DTTM) > TRUNC(Sysdate-30)  ORDER BY trunc(CREATED_DTTM) desc";

		Query query = entityManager.createNativeQuery(queryStr);
		objectsList = query.getResultList();
		for (Object object : objectsList) {
			Timestamp timeStamp = (Timestamp) object;
			date = new SimpleDateFormat("MM/dd/yyyy").format(timeStamp);
			reportDates.add(date);
		}
		logger.info("Method getReportDatesForPaymentCorrectionReport - End");
		return reportDates;
	}

	/**
	 * 
	 * PMT_CORRECTION_HEADER table group by CUID
	 */
	public List<PaymentCorrectionReportVo> getPmtCorrectionReportReportDataGroupByCuid(String reportDate, int searchPastDaysLimit) throws EPWFDAOException {
		logger.info("Method getPmtCorrectionReportReportDataGroupByCuid - Start");
		List<Object[]> objectsList = null;
		PaymentCorrectionReportVo pmtCorrectionReportVo = null;
		List<PaymentCorrectionReportVo> pmtCorrectionReportVoList = new ArrayList<PaymentCorrectionReportVo>();
		StringBuffer queryStr = new StringBuffer();
		logger.info(new StringBuilder().append("DAO getPmtCorrectionReportReportDataGroupByCuid - reportDate: ").append(reportDate).toString());
		// Counts corrections and sums payment amounts per corrector on the given 'MM/DD/YYYY' day.
		// UPPER folds case, so differently cased names form one group, and rows are sorted by that
		// folded name.
		queryStr.append("SELECT UPPER(h.CORRECTED_BY), COUNT(h.payment_id), SUM(p.payment_amt)");
		queryStr.append(" FROM PMT_CORRECTION_HEADER h, PAYMENT p");
		queryStr.append(" WHERE h.PAYMENT_ID = p.PAYMENT_ID");
		queryStr.append(" AND TRUNC(h.CREATED_DTTM) = TO_DATE (?1, 'MM/DD/YYYY')");
		queryStr.append(" GROUP BY UPPER(h.CORRECTED_BY) order by UPPER(h.CORRECTED_BY) asc");
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, reportDate);
		objectsList = query.getResultList();

		for (Object[] objectsArray : objectsList) {
			pmtCorrectionReportVo = new PaymentCorrectionReportVo();
			// Index 0 is the upper-cased corrector name. Count and sum are null-checked before
			// they are narrowed.
			pmtCorrectionReportVo.setUpdatedBy((String) objectsArray[0]);
			if (objectsArray[1] != null) {
				pmtCorrectionReportVo.setPmtCorrectionRecCount(new Long(((BigDecimal) objectsArray[1]).longValue()));
			}
			if (objectsArray[2] != null) {
				pmtCorrectionReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[2]).doubleValue())));
			}

			pmtCorrectionReportVoList.add(pmtCorrectionReportVo);
		}
		logger.info("Method getPmtCorrectionReportReportDataGroupByCuid - End");
		return pmtCorrectionReportVoList;
	}

	/**
	 * 
	 * PMT_CORRECTION_HEADER Table
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List<PaymentCorrectionReportVo> getPmtCorrectionDetailReportData(String reportDate, String updateddBy, int searchPastDaysLimit) throws EPWFDAOException {
		logger.info("Method getPmtCorrectionDetailReportData - Start");
		List<Object[]> objectsList = null;
		PaymentCorrectionReportVo paymentCorrectionReportVo = null;
		List<PaymentCorrectionReportVo> paymentCorrectionReportVoList = new ArrayList<PaymentCorrectionReportVo>();
		StringBuffer queryStr = new StringBuffer();
		logger.info(new StringBuilder().append("DAOBean **** getPmtCorrectionDetailReportData - reportDate: ").append(reportDate).append("updatedBy: ").append(updateddBy).toString());
		queryStr.append("SELECT h.payment_id, p.PAYMENT_CREATE_DT, p.payment_amt, ");
		// For each property, decode returns the payment's current value when no correction detail
		// exists, and the detail's old or new value otherwise. For example, with no
		// BILLING_APPLICATION_CD detail, both the old and the new billing code columns show the
		// payment's current code. Each scalar subquery must find at most one row per header and
		// property, or Oracle raises an error.
		queryStr.append(" decode((select dt.OLD_VALUE from PMT_CORRECTION_DTLS dt where dt.PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and dt.PMT_PROPERTY = ?3),");
		queryStr.append(" null, p.BILLING_APPLICATION_CD,");
		queryStr.append(" (select dt.OLD_VALUE from PMT_CORRECTION_DTLS dt where dt.PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and dt.PMT_PROPERTY = ?3)) old_billing_app_cd,");
		queryStr.append(" decode((select NEW_VALUE from PMT_CORRECTION_DTLS where PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and PMT_PROPERTY = ?3),");
		queryStr.append(" null, p.BILLING_APPLICATION_CD,");
		queryStr.append(" (select NEW_VALUE from PMT_CORRECTION_DTLS where PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and PMT_PROPERTY = ?3)) new_billing_app_cd,");
		queryStr.append(" decode((select dt.OLD_VALUE from PMT_CORRECTION_DTLS dt where dt.PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and dt.PMT_PROPERTY = ?4),");
		queryStr.append(" null, p.BILLING_APPLICATION_ACCNT_ID,");
		queryStr.append(" (select dt.OLD_VALUE from PMT_CORRECTION_DTLS dt where dt.PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and dt.PMT_PROPERTY = ?4)) old_billing_app_id,");
		queryStr.append(" decode((select NEW_VALUE from PMT_CORRECTION_DTLS where PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and PMT_PROPERTY = ?4),");
		queryStr.append(" null, p.BILLING_APPLICATION_ACCNT_ID,");
		queryStr.append(" (select NEW_VALUE from PMT_CORRECTION_DTLS where PMT_CORRECTION_HEADER_ID = h.PMT_CORRECTION_HEADER_ID and PMT_PROPERTY = ?4)) new_billing_app_id,");
		queryStr.append(" UPPER(h.CORRECTED_BY), h.CREATED_DTTM, h.REASON, p.PAYMENT_STATUS_CD, p.INPUT_CHANNEL_CD, p.PAYMENT_METHOD_CD, p.MASKED_PAYMENT_ACCNT_NO");
		queryStr.append(" FROM PMT_CORRECTION_HEADER h,PAYMENT p");
		queryStr.append(" WHERE h.PAYMENT_ID = p.PAYMENT_ID AND TRUNC(h.CREATED_DTTM) = TO_DATE (?1, 'MM/DD/YYYY')");
		// The corrector match ignores case, because both sides are upper-cased.
		queryStr.append(" AND UPPER(h.CORRECTED_BY) = UPPER(?2) order by h.payment_id");
		logger.info(new StringBuilder().append("getPmtCorrectionDetailReportData Query Execution Start").append(queryStr.toString()).toString());
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, reportDate);
		query.setParameter(2, updateddBy);
		// ?3 and ?4 are the property names stored in the correction detail rows. They are bound as
		// parameters instead of being written into the SQL text.
		query.setParameter(3, "BILLING_APPLICATION_CD");
		query.setParameter(4, "BILLING_APPLICATION_ACCNT_ID");
		objectsList = query.getResultList();
		logger.info("getPmtCorrectionDetailReportData Query Execution Finish");
		for (Object[] objectsArray : objectsList) {
			paymentCorrectionReportVo = new PaymentCorrectionReportVo();
			if (objectsArray[0] != null) {
				paymentCorrectionReportVo.setPmtId(new Long(((BigDecimal) objectsArray[0]).longValue()));
			}

			if (objectsArray[1] != null) {
				try {
					// Index 1 is payment_create_dt, formatted as 'MM/dd/yyyy' into the VO's
					// process-date field. If parsing fails, the stack trace is printed and the
					// Timestamp text is kept.
					paymentCorrectionReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[1].toString()), "MM/dd/yyyy"));
				} catch (Exception e) {
					e.printStackTrace();
					paymentCorrectionReportVo.setPmtProcessDt(((Timestamp) objectsArray[1]).toString());
				}
			}

			if (objectsArray[2] != null) {
				paymentCorrectionReportVo.setPmtAmt(new Double(((BigDecimal) objectsArray[2]).doubleValue()));
			}
			paymentCorrectionReportVo.setOldBillingAppCd(((String) objectsArray[3]));
			paymentCorrectionReportVo.setNewBillingAppCd(((String) objectsArray[4]));
			paymentCorrectionReportVo.setOldBillingAppId(((String) objectsArray[5]));
			paymentCorrectionReportVo.setNewBillingAppId(((String) objectsArray[6]));
			paymentCorrectionReportVo.setUpdatedBy((String) objectsArray[7]);

			// Index 8, the header creation time, is cast without a null check and keeps its time
			// of day.
			paymentCorrectionReportVo.setUpdatedOn(((Timestamp) objectsArray[8]).toString());
			paymentCorrectionReportVo.setReason((String) objectsArray[9]);
			paymentCorrectionReportVo.setCurrPmtStatus((String) objectsArray[10]);
			paymentCorrectionReportVo.setInputChannelId((String) objectsArray[11]);
			paymentCorrectionReportVo.setPmtMethodCd((String) objectsArray[12]);
			paymentCorrectionReportVo.setMaskPmtAcctNum((String) objectsArray[13]);

			paymentCorrectionReportVoList.add(paymentCorrectionReportVo);
		}
		logger.info("Method getPmtCorrectionDetailReportData - End");
		return paymentCorrectionReportVoList;
	}

	/**
	 * Lists distinct processing days, newest first, as 'MM/dd/yyyy', for payments in the given
	 * status created on or after the day searchPendCorrectionPastDaysLimit days ago. For example,
	 * 7 keeps creation days from seven days ago through today. The limit is an int concatenated
	 * into the SQL, while the status is a bound parameter.
	 */
	public List<String> getReportDatesForPendingCorrectionReport(String pmtStatusCd, int searchPendCorrectionPastDaysLimit) {
		logger.info("Method getReportDatesForPendingCorrectionReport - Start");
		List<Object> objectsList = null;
		List<String> reportDates = new ArrayList<String>();
		String date = null;

		String queryStr = new StringBuilder().append("SELECT DISTINCT(TRUNC(payment_process_dt)) FROM PAYMENT WHERE PAYMENT_STATUS_CD = ?1 and TRUNC(payment_create_dt) >= TRUNC(Sysdate-")
				.append(searchPendCorrectionPastDaysLimit).append(")").append(" ORDER BY 1 desc").toString();

		Query query = entityManager.createNativeQuery(queryStr);
		query.setParameter(1, pmtStatusCd);
		objectsList = query.getResultList();
		for (Object object : objectsList) {
			Timestamp timeStamp = (Timestamp) object;
			date = new SimpleDateFormat("MM/dd/yyyy").format(timeStamp);
			reportDates.add(date);
		}
		logger.info("Method getReportDatesForPendingCorrectionReport - End");
		return reportDates;
	}

	/**
	 * Groups payments in any of the given statuses, created on or after the day
	 * searchPastDaysLimit days ago, by the seven codes and the truncated process and posted days.
	 * The status list fills IN (?1), and the rows are mapped by
	 * consructPmtConsolidatedListByResultSet.
	 */
	public List<DetailReportVo> getPaymentConsolidatedGroupReportDataByDateAndPmtStatus(String reportDate, List<String> pmtStatusCdList,
			int searchPastDaysLimit) throws EPWFDAOException {
		logger.info("Method getPaymentConsolidatedGroupReportDataByDateAndPmtStatus - Start");
		List<Object[]> objectsList = null;

		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append(" SUM ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" SUM(x.CONVENIENCE_FEE_AMT),");
		queryStr.append(" COUNT(*), x.payment_process_dt, x.posted_dttm ");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm FROM payment a ");
		queryStr.append(" WHERE  a.payment_status_cd in (?1)");
		queryStr.append(new StringBuilder().append(" AND TRUNC(a.payment_create_dt) >= TRUNC(Sysdate-").append(searchPastDaysLimit).append(")").toString());
		queryStr.append(" ) x)");
		queryStr.append(" GROUP BY x.vendor_cd,x.payment_schedule_cd,x.payment_method_cd,x.transaction_type_cd,x.payment_type_cd,x.input_channel_cd,x.customer_type_cd,x.payment_process_dt, x.posted_dttm");
		// Newest process day first. The ORDER BY names the alias column from x, since the outer
		// select groups on it.
		queryStr.append(" ORDER BY payment_process_dt DESC");
		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, pmtStatusCdList);
		logger.info(new StringBuilder().append("Method getPaymentConsolidatedGroupReportDataByDateAndPmtStatus - queryStr: ").append(queryStr).toString());
		objectsList = query.getResultList();
		logger.info("Method getPaymentConsolidatedGroupReportDataByDateAndPmtStatus - End");
		return consructPmtConsolidatedListByResultSet(objectsList);
	}

	/**
	 * Maps the twelve-column group layout shared by the group queries: 0-6 codes, 7 signed amount
	 * total, 8 fee total, 9 count, 10 process day and 11 posted day. A null list yields an empty
	 * list. Dates are written as 'MM-dd-yyyy' through the shared formatter, falling back to the
	 * Timestamp text when parsing fails.
	 */
	private List<DetailReportVo> consructPmtConsolidatedListByResultSet(List<Object[]> objectsList) {
		logger.info("Method consructPmtConsolidatedListByResultSet - Start");
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		DetailReportVo detailReportVo = null;
		if (objectsList != null) {
			for (Object[] objectsArray : objectsList) {
				detailReportVo = new DetailReportVo();
				detailReportVo.setVendorCd((String) objectsArray[0]);
				detailReportVo.setPmtScheduleType((String) objectsArray[1]);
				detailReportVo.setPmtMethodType((String) objectsArray[2]);
				detailReportVo.setTransType((String) objectsArray[3]);
				detailReportVo.setPmtType((String) objectsArray[4]);
				detailReportVo.setInputChannelCd((String) objectsArray[5]);
				detailReportVo.setCustType((String) objectsArray[6]);

				if (objectsArray[7] != null) {
					detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
				}

				if (objectsArray[8] != null) {
					detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
				}

				if (objectsArray[9] != null) {
					detailReportVo.setCount((new Long(((BigDecimal) objectsArray[9]).longValue())));
				}
				if (objectsArray[10] != null) {
					try {
						detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM-dd-yyyy"));
					} catch (Exception e) {
						detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[10]).toString());
					}

				}
				if (objectsArray[11] != null) {
					try {
						detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[11].toString()), "MM-dd-yyyy"));
					} catch (Exception e) {
						detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[11]).toString());
					}
				}
				detailReportVoList.add(detailReportVo);
			}
		}
		logger.info("Method consructPmtConsolidatedListByResultSet - End");

		return detailReportVoList;
	}

	/**
	 * Lists individual payments in any of the given statuses created on or after the day
	 * searchPastDaysLimit days ago, with no code filters. The select list follows the 25-column
	 * layout read by consructDetailReportVoListByResultSet.
	 */
	public List<DetailReportVo> getPaymentDetailReportDataByDateAndPmtStatus(String reportDate, List<String> pmtStatusCdList,
			DetailReportVo inputDetailReportVo, int searchPastDaysLimit) throws EPWFDAOException {
		logger.info("Method getPaymentDetailReportDataByDateAndPmtStatus - Start");
		List<Object[]> objectsList = null;

		StringBuffer queryStr = new StringBuffer();

		queryStr.append("SELECT x.vendor_cd, x.payment_schedule_cd, x.payment_method_cd, x.transaction_type_cd, x.payment_type_cd, x.input_channel_cd, x.customer_type_cd, ");
		queryStr.append("  ( CASE WHEN x.transaction_type_cd = 'Payment'  THEN (x.payment_amt) WHEN x.transaction_type_cd = 'Refund' THEN (x.payment_amt)*-1 ");
		queryStr.append(" WHEN x.transaction_type_cd = 'Chargeback' THEN (x.payment_amt)*-1 WHEN x.transaction_type_cd = 'ChargebackReversal'  THEN (x.payment_amt)  END) AS Paymment_Amount, ");
		queryStr.append(" x.CONVENIENCE_FEE_AMT,");
		queryStr.append(" x.payment_process_dt, x.posted_dttm,x.payment_confirmation_number, ");
		queryStr.append(" x.billing_application_cd, x.BILLING_APPLICATION_ACCNT_ID, x.CARD_TYPE_CD, x.MASKED_PAYMENT_ACCNT_NO, x.CHECK_NO, x.CARD_LEVEL_VAL,");
		queryStr.append(" x.FIRST_NM, x.LAST_NM, x.BUSINESS_NM, x.PAYMENT_STATUS_CD, x.SOURCE_APPLICATION_CD, x.BANK_ACCOUNT_TYPE_CD, x.CREATED_DTTM");
		queryStr.append(" FROM ((SELECT a.payment_id AS payment_confirmation_number,");
		queryStr.append(" a.vendor_cd, a.payment_schedule_cd, a.payment_method_cd,a.transaction_type_cd, a.payment_type_cd,a.input_channel_cd, a.customer_type_cd, a.payment_amt,");
		queryStr.append(" a.convenience_fee_amt, a.payment_create_dt, ");
		queryStr.append(" TRUNC (a.payment_process_dt) AS payment_process_dt, TRUNC (a.posted_dttm) AS posted_dttm, ");
		queryStr.append(" a.billing_application_cd, a.BILLING_APPLICATION_ACCNT_ID, a.CARD_TYPE_CD, a.MASKED_PAYMENT_ACCNT_NO, a.CHECK_NO, a.CARD_LEVEL_VAL,");
		queryStr.append(" a.FIRST_NM, a.LAST_NM, a.BUSINESS_NM, a.PAYMENT_STATUS_CD, a.SOURCE_APPLICATION_CD, a.BANK_ACCOUNT_TYPE_CD, a.CREATED_DTTM FROM payment a");
		queryStr.append(" WHERE  a.payment_status_cd in (?1)");
		queryStr.append(new StringBuilder().append(" AND TRUNC(a.payment_create_dt) >= TRUNC(Sysdate-").append(searchPastDaysLimit).append(")").toString());
		queryStr.append(" ) x)");

		Query query = entityManager.createNativeQuery(queryStr.toString());
		query.setParameter(1, pmtStatusCdList);
		logger.info(new StringBuilder().append("Method getPaymentDetailReportDataByDateAndPmtStatus - queryStr: ").append(queryStr).toString());
		objectsList = query.getResultList();
		logger.info("Method getPaymentDetailReportDataByDateAndPmtStatus - End");

		return consructDetailReportVoListByResultSet(objectsList);
	}

	/**
	 * Maps the 25-column detail layout: 0-6 codes, 7 signed amount, 8 fee, 9 process day and 10
	 * posted day as 'MM/dd/yyyy', and 11 payment id. Positions 12-23 hold billing code, billing
	 * account, card type, masked account, check number, card level, names, status, source
	 * application and bank account type, and 24 is the full creation time. A null list yields an
	 * empty list.
	 */
	private List<DetailReportVo> consructDetailReportVoListByResultSet(List<Object[]> objectsList) {
		logger.info("Method consructDetailReportVoListByResultSet - Start");
		List<DetailReportVo> detailReportVoList = new ArrayList<DetailReportVo>();
		DetailReportVo detailReportVo = null;
		if (objectsList != null) {
			for (Object[] objectsArray : objectsList) {
				detailReportVo = new DetailReportVo();
				detailReportVo.setVendorCd((String) objectsArray[0]);
				detailReportVo.setPmtScheduleType((String) objectsArray[1]);
				detailReportVo.setPmtMethodType((String) objectsArray[2]);
				detailReportVo.setTransType((String) objectsArray[3]);
				detailReportVo.setPmtType((String) objectsArray[4]);
				detailReportVo.setInputChannelCd((String) objectsArray[5]);
				detailReportVo.setCustType((String) objectsArray[6]);

				if (objectsArray[7] != null) {
					detailReportVo.setPmtAmt((new Double(((BigDecimal) objectsArray[7]).doubleValue())));
				}

				if (objectsArray[8] != null) {
					detailReportVo.setConvenienceFee(new Double(((BigDecimal) objectsArray[8]).doubleValue()));
				}

				if (objectsArray[9] != null) {
					try {
						detailReportVo.setPmtProcessDt(DateUtil.formatDate(formatter.parse(objectsArray[9].toString()), "MM/dd/yyyy"));
					} catch (Exception e) {
						detailReportVo.setPmtProcessDt(((Timestamp) objectsArray[9]).toString());
					}
				}
				if (objectsArray[10] != null) {
					try {
						detailReportVo.setPmtPostedDt(DateUtil.formatDate(formatter.parse(objectsArray[10].toString()), "MM/dd/yyyy"));
					} catch (Exception e) {
						detailReportVo.setPmtPostedDt(((Timestamp) objectsArray[10]).toString());
					}
				}
				if (objectsArray[11] != null) {
					detailReportVo.setPmtId((new Long(((BigDecimal) objectsArray[11]).longValue())));
				}
				if (objectsArray[12] != null) {
					detailReportVo.setBillingAppCd((String) objectsArray[12]);
				}
				if (objectsArray[13] != null) {
					detailReportVo.setBillingActId((String) objectsArray[13]);
				}
				if (objectsArray[14] != null) {
					detailReportVo.setCardTypeCd((String) objectsArray[14]);
				}
				if (objectsArray[15] != null) {
					detailReportVo.setMaskedPmtAccntNum((String) objectsArray[15]);
				}
				if (objectsArray[16] != null) {
					detailReportVo.setCheckNum(new Long(((BigDecimal) objectsArray[16]).longValue()));
				}
				if (objectsArray[17] != null) {
					detailReportVo.setCardLevelVal((String) objectsArray[17]);
				}

				if (objectsArray[18] != null) {
					detailReportVo.setFirstNm((String) objectsArray[18]);
				}
				if (objectsArray[19] != null) {
					detailReportVo.setLastNm((String) objectsArray[19]);
				}
				if (objectsArray[20] != null) {
					detailReportVo.setBusinessNm((String) objectsArray[20]);
				}
				if (objectsArray[21] != null) {
					detailReportVo.setPaymentStatusCd((String) objectsArray[21]);
				}
				if (objectsArray[22] != null) {
					detailReportVo.setSrcAppCd((String) objectsArray[22]);
				}
				if (objectsArray[23] != null) {
					detailReportVo.setBankAccountTypeCd((String) objectsArray[23]);
				}
				if (objectsArray[24] != null) {
					detailReportVo.setCreationDt(((Timestamp) objectsArray[24]).toString());
				}

				detailReportVoList.add(detailReportVo);
			}
		}
		logger.info("Method consructDetailReportVoListByResultSet - End");

		return detailReportVoList;
	}

	/**
	 * Delete BatchMemership Record by BatchTransactionId
	 * 
	 */
	public int deleteBatchMemberShipRecordByTransactionId(Long batchTransactionId) throws EPWFDAOException {

		try {
			// Native delete of the batch's membership rows using a plain '?' placeholder bound as
			// position 1. It returns the number of rows removed, which is zero when there are
			// none. Native bulk statements bypass the persistence context, so membership entities
			// already loaded stay unchanged in memory.
			String updtQuery = "delete from BATCH_MEMBERSHIP bm where bm.BATCH_TRANSACTION_ID = ?";
			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, batchTransactionId);
			return query.executeUpdate();

		} catch (Throwable e) {
			throw new EPWFDAOException(-1, new StringBuilder().append("Failed to" + " deleteBatchMemberShipRecordByTransactionId: batchTransactionId [")
					.append(batchTransactionId).append("]").toString(), e);
		}

	}

}
