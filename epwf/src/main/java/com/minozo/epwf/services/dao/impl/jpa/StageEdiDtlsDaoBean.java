/*
 * Reads, sums, rewrites and deletes STAGE_EDI_DTLS rows for the EDI payment flow through a
 * stateless EJB that runs each call in a container transaction. Every read runs Oracle native SQL
 * that filters PAYMENT_CREATE_DT against a look-back window of days. That window is loaded once
 * from application properties into a static field shared by all instances. All four list-returning
 * reads select the same fifteen columns in the same order and pass the raw rows to
 * getStageEdiDtlsList, which builds StageEdiDtls objects from them. Failures in the native queries
 * are wrapped in EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.StageEdiDtls;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.StageEdiDtlsDAO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transactions are REQUIRED, so each method joins the caller's active transaction or starts a new
 * one. The delete, its flush and the status update therefore commit or roll back together with
 * that transaction.
 */
@Stateless(name = "StageEdiDtlsDAO", mappedName = "com.minozo.epwf.services.dao.StageEdiDtlsDAO")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class StageEdiDtlsDaoBean extends EpwfAbstractDaoBean<StageEdiDtls, Long> implements StageEdiDtlsDAO {

	private static Log logger = LogFactory.getLog(StageEdiDtlsDaoBean.class);

	// variable to hold the number of days to query stage_edi_dtls records
	private static Integer searchStageEDIPastDaysLimit;

	static {

		// The look-back window is read once, when the class is initialised, and is then shared by
		// every instance and call, so a changed property only takes effect once the class is
		// loaded again.
		String searchStageEDIPastDaysLimitStr = MiscUtils.getApplicationProperty("EDIProps", "searchStageEDIPastDaysLimit");

		// If parseInt cannot read the value it throws here, class initialisation fails and the
		// bean cannot be used. A value of 30 gives filters such as PAYMENT_CREATE_DT >= SYSDATE -
		// 30, which keeps rows created in the last 30 days, because Oracle subtracts a number from
		// a date as days.
		searchStageEDIPastDaysLimit = Integer.parseInt(searchStageEDIPastDaysLimitStr);
	}

	/**
	 * Deletes rows through a named query defined with the StageEdiDtls entity, binding the whole
	 * id list to its first positional parameter. Errors here are not caught, so persistence
	 * exceptions reach the caller unwrapped, unlike in the other methods.
	 */
	@Override
	public void deleteStageEdiDtlsRecords(List<Long> batchTransIdList) throws EPWFDAOException {

		Query query = entityManager.createNamedQuery("StageEdiDtls.deleteStageEdiDtlsRecords");

		query.setParameter(1, batchTransIdList);

		query.executeUpdate();
		// Flushing sends any pending managed-entity changes to the database before the method
		// returns, still inside the current transaction.
		super.flush();
	}

	/**
	 * Sums PAYMENT_AMOUNT per BATCH_HEADER_ID for the fallout rows of one batch transaction and
	 * returns the sums keyed by the header id as a string. For example, two rows of header 7 with
	 * amounts 10.50 and 4.25 give the entry "7" -> 14.75.
	 */
	@Override
	public HashMap<String, Double> getEdiFalloutBatchHeaderAmount(Long batchTransactionId) throws EPWFDAOException {
		logger.info("(+) getEdiFalloutBatchHeaderAmount " + batchTransactionId);
		// List is to hold database result set.
		List<Object[]> objectsList = null;

		// Object to hold the response
		HashMap<String, Double> bHEdiAgtAmtKeyForFlHAmtVal = null;

		try {
			// AND binds tighter than OR. A row is therefore counted when it belongs to the
			// transaction, has status Ignore and falls inside the window, or when its
			// Batch_PAYMENT_REQUEST_ID is among that transaction's Pending_Correction requests
			// inside the window. The window is spliced in as text, while the transaction id is
			// bound as ?1, which appears twice.
			String queryStr = new StringBuilder(
		        "SELECT BATCH_HEADER_ID, "
		        + "SUM(PAYMENT_AMOUNT) dataAmt"
		        + " FROM STAGE_EDI_DTLS "
		        + " WHERE BATCH_TRANSACTION_ID   = ?1 "
		        + " AND RECORD_STATUS_CD         = 'Ignore' "
		        + " AND PAYMENT_CREATE_DT >= SYSDATE -"+searchStageEDIPastDaysLimit+" OR Batch_PAYMENT_REQUEST_ID IN "
		        + " (SELECT Batch_PAYMENT_REQUEST_ID "
		        + " FROM BATCH_PAYMENT_REQUEST "
		        + " WHERE RECORD_STATUS_CD   = 'Pending_Correction'" 
		        + " AND BATCH_TRANSACTION_ID = ?1"
		        + " AND PAYMENT_CREATE_DT >= SYSDATE -"+searchStageEDIPastDaysLimit+" )"
		        + " GROUP BY BATCH_HEADER_ID"
		        + " ORDER BY BATCH_HEADER_ID ").toString();
			Query query = entityManager.createNativeQuery(queryStr);
			query.setParameter(1, batchTransactionId);

			objectsList = query.getResultList();
			// The map is created before the emptiness check, so both the no-rows path and the
			// normal path return a non-null map, empty when nothing matched.
			bHEdiAgtAmtKeyForFlHAmtVal = new HashMap<String, Double>();

			if (objectsList != null && !objectsList.isEmpty()) {
				for (Object[] objectsArray : objectsList) {
					// The casts expect both columns to arrive as BigDecimal; any other type raises
					// ClassCastException, which the catch below wraps. The header id goes through
					// longValue, so a fractional part would be dropped.
					bHEdiAgtAmtKeyForFlHAmtVal.put(String.valueOf( new Long(((BigDecimal)objectsArray[0]).longValue()) ),
					        new Double(((BigDecimal)objectsArray[1]).doubleValue()));
				}
			} else {
				return bHEdiAgtAmtKeyForFlHAmtVal;
			}
		} catch (Throwable e) {
			// Throwable is caught, so errors as well as exceptions, including cast failures while
			// reading rows, leave as EPWFDAOException with code -1 and the original cause
			// attached.
			throw new EPWFDAOException(-1,
			        "getEdiFalloutBatchHeaderAmount: Failed to execute query for BATCH_TRANSACTION_ID " + batchTransactionId, e);
		}

		return bHEdiAgtAmtKeyForFlHAmtVal;
	}

	/**
	 * Collects the full fallout set for one batch transaction. It takes the transaction's records
	 * of type 1 or 9, its records of type 5 or 8 whose BATCH_HEADER_ID matches a header of an
	 * Ignore or Pending_Correction record, and those Ignore or Pending_Correction records
	 * themselves. UNION merges the three id sets and drops duplicate ids, and the outer query
	 * loads each row once, ordered by STAGE_EDI_DTLS_ID.
	 */
	@Override
	public List<StageEdiDtls> getFallOutStageEdiDtlsRecords(Long batchTransactionId) throws EPWFDAOException {
		List<StageEdiDtls> result = null;

		List<Object[]> objectsList = null;

		try {
			// The fragments are joined with no separators, so the tabs and padding inside the
			// literals are what keep tokens apart, for example the window number and the following
			// UNION. The inner OR branches follow the same AND-before-OR precedence as in
			// getEdiFalloutBatchHeaderAmount. The outer PAYMENT_CREATE_DT filter applies the
			// window again to every selected id.
			String queryStr = new StringBuilder("	SELECT STAGE_EDI_DTLS_ID,").append("BATCH_TRANSACTION_ID,")
			        .append("BATCH_PAYMENT_REQUEST_ID,").append("RECORD_TYPE,").append("TRANSACTION_TYPE,")
			        .append("RECORD_STATUS_CD,").append("BATCH_HEADER_ID,").append("BATCH_COMPANY_NAME,")
			        .append("PAYMENT_PROCESSED_DT,").append("BATCH_AGENT_ID,").append("BILLING_APPLICATION_ACCOUNT_ID,")
			        .append("PAYMENT_AMOUNT,").append("RECORD_DATA,").append("FALLOUT_BATCH_TRANSACTION_ID,")
			        .append("PAYMENT_TYPE_CD ").append("	FROM STAGE_EDI_DTLS where STAGE_EDI_DTLS_ID IN            ").append("	  (SELECT STAGE_EDI_DTLS_ID                                ")
			        .append("	  FROM STAGE_EDI_DTLS                                      ").append("	  WHERE BATCH_TRANSACTION_ID=?1                             ")
			        .append("	  AND RECORD_TYPE          IN (1,9)                        ")
			        .append("	  AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	  UNION                                                    ")
			        .append("	  SELECT STAGE_EDI_DTLS_ID                                 ").append("	  FROM STAGE_EDI_DTLS                                      ")
			        .append("	  WHERE BATCH_HEADER_ID IN                                 ")
			        .append("	    ( SELECT DISTINCT BATCH_HEADER_ID                      ")
			        .append("	    FROM STAGE_EDI_DTLS                                    ").append("	    WHERE BATCH_TRANSACTION_ID   = ?1                  ")
			        .append("	    AND RECORD_STATUS_CD         = 'Ignore'                ")
			        .append("	    AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	    OR Batch_PAYMENT_REQUEST_ID IN                         ")
			        .append("	      (SELECT Batch_PAYMENT_REQUEST_ID                     ").append("	      FROM BATCH_PAYMENT_REQUEST                           ")
			        .append("	      WHERE RECORD_STATUS_CD   = 'Pending_Correction'      ")
			        .append("	      AND BATCH_TRANSACTION_ID = ?1                     ")
			        .append("	      AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	      )                                                    ")
			        .append("	    )                                                      ").append("	  AND RECORD_TYPE         IN (5,8)                         ")
			        .append("	  AND BATCH_TRANSACTION_ID = ?1                         ")
			        .append("	  AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	  UNION                                                    ")
			        .append("	  SELECT STAGE_EDI_DTLS_ID                                 ").append("	  FROM STAGE_EDI_DTLS sed                                  ")
			        .append("	  WHERE sed.RECORD_STATUS_CD   = 'Ignore'                  ")
			        .append("	  AND sed.BATCH_TRANSACTION_ID =?1                      ")
			        .append("	  AND sed.PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	  OR batch_payment_request_id IN                           ")
			        .append("	    (SELECT batch_payment_request_id                       ").append("	    FROM BATCH_PAYMENT_REQUEST                             ")
			        .append("	    WHERE record_status_cd   ='Pending_Correction'         ")
			        .append("	    AND BATCH_TRANSACTION_ID =?1                        ")
			        .append("	    AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit).append("	    )                                                      ")
			        .append("	  )                                                        ").append("\t AND PAYMENT_CREATE_DT >= SYSDATE -").append(searchStageEDIPastDaysLimit)
			        .append("	ORDER BY STAGE_EDI_DTLS_ID                           ").toString();

			Query query = entityManager.createNativeQuery(queryStr);
			query.setParameter(1, batchTransactionId);

			objectsList = query.getResultList();

			// Column positions in this SELECT match the indexes getStageEdiDtlsList reads, so the
			// column list and that method must change together.
			result = getStageEdiDtlsList(objectsList);

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
			        new StringBuilder("getFallOutStageEdiDtlsDataRecords: Failed to execute query for BATCH_TRANSACTION_ID [")
			                .append(batchTransactionId).toString(), e);
		}
		return result;
	}

	/**
	 * Returns the Ignore and Pending_Correction fallout rows of a transaction as full objects. It
	 * uses the same selection rule as the header-sum query, but every value, the window included,
	 * is bound as a parameter instead of being spliced into the text.
	 */
	@Override
	public List<StageEdiDtls> getFallOutStageEdiDtlsDataRecords(Long batchTransactionId) throws EPWFDAOException {
		logger.info("(+) getFallOutStageEdiDtlsDataRecords");

		List<StageEdiDtls> result = null;

		List<Object[]> objectsList = null;

		try {
			// Parameter numbers do not follow the order of appearance: ?3 and ?4 carry the two
			// status codes, ?2 carries the window in days, and ?1 and ?2 each appear twice.
			// Because AND binds tighter than OR, the Pending_Correction branch is not limited by
			// the RECORD_STATUS_CD = ?3 test.
			final String queryStr = "SELECT STAGE_EDI_DTLS_ID,"
			        + "BATCH_TRANSACTION_ID,"
			        + "BATCH_PAYMENT_REQUEST_ID,"
			        + "RECORD_TYPE,"
			        + "TRANSACTION_TYPE,"
			        + "RECORD_STATUS_CD,"
			        + "BATCH_HEADER_ID,"
			        + "BATCH_COMPANY_NAME,"
			        + "PAYMENT_PROCESSED_DT,"
			        + "BATCH_AGENT_ID,"
			        + "BILLING_APPLICATION_ACCOUNT_ID,"
			        + "PAYMENT_AMOUNT,"
			        + "RECORD_DATA,"
			        + "FALLOUT_BATCH_TRANSACTION_ID,"
			        + "PAYMENT_TYPE_CD "
			        + "FROM STAGE_EDI_DTLS "
			        + "WHERE BATCH_TRANSACTION_ID = ?1 AND RECORD_STATUS_CD = ?3 AND PAYMENT_CREATE_DT >= SYSDATE - ?2 OR Batch_PAYMENT_REQUEST_ID IN "
			        + "(SELECT Batch_PAYMENT_REQUEST_ID FROM BATCH_PAYMENT_REQUEST WHERE RECORD_STATUS_CD = ?4 AND BATCH_TRANSACTION_ID = ?1 AND PAYMENT_CREATE_DT >= SYSDATE - ?2 ) ORDER BY STAGE_EDI_DTLS_ID";

			Query query = entityManager.createNativeQuery(queryStr);

			query.setParameter(1, batchTransactionId);

			query.setParameter(2, searchStageEDIPastDaysLimit);
			// The status codes come from enum constant names, so stored RECORD_STATUS_CD text must
			// equal Ignore and Pending_Correction exactly to match.
			query.setParameter(3, EPWFReferenceDataConstants.RECORD_STATUS_CD.Ignore.name());
			query.setParameter(4, EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending_Correction.name());

			// get query execution result
			objectsList = query.getResultList();

			// Convert results.
			result = getStageEdiDtlsList(objectsList);

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
			        new StringBuilder("getStageEdiDtlsDataByBatchTransactionId: Failed to execute query for BATCH_TRANSACTION_ID [")
			                .append(batchTransactionId).toString(), e);
		}

		logger.info("(-) getFallOutStageEdiDtlsDataRecords ");

		return result;
	}

	/**
	 * Maps raw native rows to new StageEdiDtls objects by fixed position, index 0 to 14 in the
	 * shared SELECT order, and returns an empty list rather than null when given null or no rows.
	 * A null column leaves the matching field unset. Numeric columns are cast to BigDecimal and
	 * converted with longValue or doubleValue, so an id of 1042 becomes Long 1042 and an amount of
	 * 12.30 becomes 12.3.
	 */
	private List<StageEdiDtls> getStageEdiDtlsList(List<Object[]> objectsList) {
		List<StageEdiDtls> resultList = new ArrayList<StageEdiDtls>();

		// create local variable to hold Stage Edi Dtls Data record.
		StageEdiDtls stageEdiData = null;

		// Create instance for SimpleDateFormat.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (objectsList != null && !objectsList.isEmpty()) {

			for (Object[] objectsArray : objectsList) {

				stageEdiData = new StageEdiDtls();

				if (objectsArray[0] != null) {
					stageEdiData.setStageEdiDtlsId(new Long(((BigDecimal)objectsArray[0]).longValue()));
				}

				if (objectsArray[1] != null) {
					stageEdiData.setBatchTransactionId(new Long(((BigDecimal)objectsArray[1]).longValue()));
				}

				if (objectsArray[2] != null) {
					stageEdiData.setBatchPaymentRequestId(new Long(((BigDecimal)objectsArray[2]).longValue()));
				}

				if (objectsArray[3] != null) {
					stageEdiData.setRecordType(new Long(((BigDecimal)objectsArray[3]).longValue()));
				}

				if (objectsArray[4] != null) {
					stageEdiData.setTransactionType(new Long(((BigDecimal)objectsArray[4]).longValue()));
				}

				if (objectsArray[5] != null) {
					stageEdiData.setRecordStatusCd((String)objectsArray[5]);
				}

				if (objectsArray[6] != null) {
					stageEdiData.setBatchHeaderId(new Long(((BigDecimal)objectsArray[6]).longValue()));
				}

				if (objectsArray[7] != null) {
					stageEdiData.setBatchCompanyName((String)objectsArray[7]);
				}

				// The processed date is parsed from its string form with the pattern yyyy-MM-dd
				// HH:mm:ss. parse(String) reads from the start of the text, so anything after the
				// seconds, such as a fraction, is ignored. Text that does not fit prints the stack
				// trace and leaves the date unset, and the row is still added. The formatter is
				// local to this call because SimpleDateFormat is not thread-safe and must not
				// become a shared field.
				if (objectsArray[8] != null) {

					try {
						stageEdiData.setPaymentProcessDt(formatter.parse(objectsArray[8].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (objectsArray[9] != null) {
					stageEdiData.setBatchAgentId((String)objectsArray[9]);
				}

				if (objectsArray[10] != null) {
					stageEdiData.setBillingApplicationAccntId((String)objectsArray[10]);
				}

				if (objectsArray[11] != null) {
					stageEdiData.setPaymentAmt(new Double(((BigDecimal)objectsArray[11]).doubleValue()));
				}

				if (objectsArray[12] != null) {
					stageEdiData.setRecordData((String)objectsArray[12]);
				}

				if (objectsArray[13] != null) {
					stageEdiData.setFalloutBatchTransactionId(new Long(((BigDecimal)objectsArray[13]).longValue()));
				}

				if (objectsArray[14] != null) {
					stageEdiData.setPaymentTypeCd((String)objectsArray[14]);
				}

				resultList.add(stageEdiData);
			}
		} else {
			return resultList;
		}
		return resultList;
	}

	/**
	 * Gets the stage_edi records of a batch transaction with the given status and record type.
	 */
	@Override
	public List<StageEdiDtls> getStageEdiDtlsDataRecords(Long batchTransactionId, String recStatus, int recordsType)
	        throws EPWFDAOException {
		// Filters one transaction's rows by exact status and record type inside the window;
		// recordsType is compared with the numeric RECORD_TYPE column.
		List<StageEdiDtls> result = null;

		List<Object[]> objectsList = null;

		try {

			final String queryStr = "SELECT STAGE_EDI_DTLS_ID,"
			        + "BATCH_TRANSACTION_ID,"
			        + "BATCH_PAYMENT_REQUEST_ID,"
			        + "RECORD_TYPE,"
			        + "TRANSACTION_TYPE,"
			        + "RECORD_STATUS_CD,"
			        + "BATCH_HEADER_ID,"
			        + "BATCH_COMPANY_NAME,"
			        + "PAYMENT_PROCESSED_DT,"
			        + "BATCH_AGENT_ID,"
			        + "BILLING_APPLICATION_ACCOUNT_ID,"
			        + "PAYMENT_AMOUNT,"
			        + "RECORD_DATA,"
			        + "FALLOUT_BATCH_TRANSACTION_ID,"
			        + "PAYMENT_TYPE_CD "
			        + "FROM STAGE_EDI_DTLS "
			        + "WHERE BATCH_TRANSACTION_ID = ?1 AND RECORD_STATUS_CD = ?2 AND RECORD_TYPE = ?3 AND PAYMENT_CREATE_DT >= SYSDATE - ?4";
			Query query = entityManager.createNativeQuery(queryStr).setParameter(1, batchTransactionId).setParameter(2, recStatus)
			        .setParameter(3, recordsType).setParameter(4, searchStageEDIPastDaysLimit);
			
			objectsList = query.getResultList();
			
			result = getStageEdiDtlsList(objectsList);
			// result cannot be null here, because getStageEdiDtlsList always returns a list.
			logger.info("count of stage_edi data records fetched with " + recStatus + " status:" + result.size());
			
		} catch (Throwable e) {
			
			throw new EPWFDAOException(-1,
			        new StringBuilder("Failed to execute query for BATCH_TRANSACTION_ID [").append(batchTransactionId).toString(), e);
		}
		return result;
	}

	/**
	 * this method is used to update the stageEDI records of the given old status and record type with a new status
	 */
	@Override
	public int updateStageEDIStatusWithSQL(String newstatus, String lastUpdtUser, String oldstatus, int recordType)
	        throws EPWFDAOException {
		// Changes rows across the whole table, not just one batch transaction, and applies no date
		// window. Every row with the old status and record type gets the new status, the modifying
		// user and the database time, and its BATCH_PAYMENT_REQUEST_ID is set to null. The return
		// value is the number of rows changed, 0 when none match.
		try {

			final String updtQuery = "update STAGE_EDI_DTLS set BATCH_PAYMENT_REQUEST_ID  = null,RECORD_STATUS_CD=?1, LAST_MODIFIED_USER_NM = ?2, LAST_MODIFIED_DTTM = sysdate where RECORD_STATUS_CD = ?3 AND RECORD_TYPE = ?4";

			Query query = entityManager.createNativeQuery(updtQuery).setParameter(1, newstatus).setParameter(2, lastUpdtUser)
			        .setParameter(3, oldstatus).setParameter(4, recordType);
			return query.executeUpdate();
		} catch (Throwable e) {
			// The message carries none of the arguments, so the attached cause is the only detail
			// about what failed.
			throw new EPWFDAOException(-1, "Failed to updateStageEDIStatusWithSQL", e);
		}
	}

	/* 
	 * this is to fetch records of a batch transaction based on recordType that have no batch payment request
	 */
	@Override
	public List<StageEdiDtls> getAllStageEdiDtlsDataRecords(Long batchTransactionId, int recordsType) throws EPWFDAOException {
		logger.info("(+)getAllStageEdiDtlsDataRecords");
		List<StageEdiDtls> result = null;

		List<Object[]> objectsList = null;

		try {
			// A null BATCH_PAYMENT_REQUEST_ID is the state updateStageEDIStatusWithSQL leaves rows
			// in. Rows it reset are therefore selected here again when their transaction, record
			// type and creation date match.
			final String queryStr = "SELECT STAGE_EDI_DTLS_ID,"
			        + "BATCH_TRANSACTION_ID,"
			        + "BATCH_PAYMENT_REQUEST_ID,"
			        + "RECORD_TYPE,"
			        + "TRANSACTION_TYPE,"
			        + "RECORD_STATUS_CD,"
			        + "BATCH_HEADER_ID,"
			        + "BATCH_COMPANY_NAME,"
			        + "PAYMENT_PROCESSED_DT,"
			        + "BATCH_AGENT_ID,"
			        + "BILLING_APPLICATION_ACCOUNT_ID,"
			        + "PAYMENT_AMOUNT,"
			        + "RECORD_DATA,"
			        + "FALLOUT_BATCH_TRANSACTION_ID,"
			        + "PAYMENT_TYPE_CD "
			        + "FROM STAGE_EDI_DTLS "
			        + "WHERE BATCH_TRANSACTION_ID = ?1 AND RECORD_TYPE = ?2 AND BATCH_PAYMENT_REQUEST_ID is null AND PAYMENT_CREATE_DT >= SYSDATE - ?3";

			Query query = entityManager.createNativeQuery(queryStr).setParameter(1, batchTransactionId).setParameter(2, recordsType)
			        .setParameter(3, searchStageEDIPastDaysLimit);
			objectsList = query.getResultList();
			
			
			result = getStageEdiDtlsList(objectsList);
		} catch (Throwable e) {
		
			throw new EPWFDAOException(-1,
			        new StringBuilder("Failed to execute query for BATCH_TRANSACTION_ID [").append(batchTransactionId).toString(), e);
		}
		
		logger.info("(-)getAllStageEdiDtlsDataRecords");
		return result;
	}

}
