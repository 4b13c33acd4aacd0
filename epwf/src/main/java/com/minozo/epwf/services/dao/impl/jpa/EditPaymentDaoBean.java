/*
 * Records payment corrections as a PmtCorrectionHeader with PmtCorrectionDtls rows that hold old
 * and new values, and on the full correction path also rewrites the PAYMENT row. That path builds
 * the audit rows, persists the header through createEntity, then updates the payment with a native
 * UPDATE limited by status and input channel lists read from application properties. The EDI path
 * only writes the audit rows, and both run in the caller's transaction or a new one.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PmtCorrectionDtls;
import com.minozo.epwf.model.PmtCorrectionHeader;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EditPaymentDao;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "EditPaymentDao", mappedName = "com.minozo.epwf.services.dao.EditPaymentDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class EditPaymentDaoBean extends
		EpwfAbstractDaoBean<PmtCorrectionHeader, Long> implements
		EditPaymentDao {
	
	
	private static Log logger = LogFactory.getLog(EditPaymentDaoBean.class);
	
	/**
	 * Both lists are reloaded from application properties on every updatePaymentStatus call, so
	 * property changes apply to the next update; nothing else in the class reads them.
	 */
	List<String>allowedPaymentStatus = null;
	List<String>allowedInputChannelCd = null;
	
	@Override
	public String createEditPaymentRecords(
			Payment current_payment,
			String new_BAC, String new_BAC_Acct_ID, String reasonCode,
			String user_cuid,
			String payment_Status) throws EPWFDAOException{
		
		PmtCorrectionHeader pmtCorrectionHeaderRecord = null;
		String result = "FAIL";
		System.out.println("INSIDE createEditPaymentRecords.......................!!!");
		pmtCorrectionHeaderRecord = new PmtCorrectionHeader();
		// One AuditingFields instance and one timestamp are shared by the header, both detail rows
		// and the payment's last-update date, so all of them carry the same user and time.
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy(user_cuid);
		Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
		auditFields.setCreationDate(mils);
		auditFields.setLastUpdatedBy(user_cuid);
		auditFields.setLastUpdateDate(mils);
		
		//BILLING_APPLICATION_CD
		PmtCorrectionDtls pmtCorrectionDtlsRecord_BAC = new PmtCorrectionDtls();
		pmtCorrectionDtlsRecord_BAC.setPmtProperty("BILLING_APPLICATION_CD");
		// Old values are read from current_payment here, before its fields are overwritten after
		// the header is saved; moving those setters earlier would record the new values as the old
		// ones.
		pmtCorrectionDtlsRecord_BAC.setOldValue(current_payment.getBillingApplicationCd());
		pmtCorrectionDtlsRecord_BAC.setNewValue(new_BAC);
		pmtCorrectionDtlsRecord_BAC.setAuditFields(auditFields);
		pmtCorrectionDtlsRecord_BAC.setPmtCorrectionHeader(pmtCorrectionHeaderRecord);
		
		// BILLING_APPLICATION_ACCNT_ID
		PmtCorrectionDtls pmtCorrectionDtlsRecord_BA_ACCT_ID = new PmtCorrectionDtls();
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setPmtProperty("BILLING_APPLICATION_ACCNT_ID");
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setOldValue(current_payment.getBillingApplicationAccntId());
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setNewValue(new_BAC_Acct_ID);
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setAuditFields(auditFields);
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setPmtCorrectionHeader(pmtCorrectionHeaderRecord);

		// Add to PMTCorrectionDtls Record set
		Set<PmtCorrectionDtls> pmtCorrectionDtlsSet = new HashSet<PmtCorrectionDtls>();
		pmtCorrectionDtlsSet.add(pmtCorrectionDtlsRecord_BAC);
		pmtCorrectionDtlsSet.add(pmtCorrectionDtlsRecord_BA_ACCT_ID);
		pmtCorrectionHeaderRecord.setPmtCorrectionDtls(pmtCorrectionDtlsSet);
		
		// Set other values and save
		pmtCorrectionHeaderRecord.setPaymentId(current_payment.getPaymentId());
		pmtCorrectionHeaderRecord.setCorrectionType("BAC_BA_ACCT_ID");
		pmtCorrectionHeaderRecord.setReason(reasonCode);
		pmtCorrectionHeaderRecord.setCorrectedBy(user_cuid);
		pmtCorrectionHeaderRecord.setAuditFields(auditFields);	
		
		// The header is persisted before the payment update, so a payment that fails the update's
		// status or channel filter still gets its correction rows written, and the method then
		// returns "FAIL" without throwing.
		pmtCorrectionHeaderRecord = createEntity(pmtCorrectionHeaderRecord);
		
		// Set Values for Payment
		current_payment.setBillingApplicationCd(new_BAC);
		current_payment.setBillingApplicationAccntId(new_BAC_Acct_ID);
		// Only a case-insensitive "Posting_Error" keeps that status, while null, empty or any
		// other value sets Settlement_Completed; for example "posting_error" gives Posting_Error
		// and "Closed" gives Settlement_Completed.
		if(!MiscUtils.isStringNullOrEmpty(payment_Status) &&  "Posting_Error".equalsIgnoreCase(payment_Status)){
			current_payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Posting_Error.name());
		}else{
			current_payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Settlement_Completed.name());
		}
		current_payment.getAuditFields().setLastUpdatedBy(user_cuid);
		current_payment.getAuditFields().setLastUpdateDate(mils);
		
		int update_cnt = updatePaymentStatus(current_payment);
		
		// update_cnt is 0 when the payment id is not found, or when its current status or input
		// channel is not in the allowed lists, and that gives "FAIL".
		if(update_cnt > 0){
			result = "SUCCESS";
		}
		
		return result;
	}


	/**
	 * Update Payment Record with the new BAC, new BAC_ACCOUNT_ID
	 * @param payment
	 * @throws EPWFDAOException
	 */
	public int updatePaymentStatus(Payment payment)
			throws EPWFDAOException {
		// Returns the number of PAYMENT rows changed. LAST_MODIFIED_DTTM is set from the database
		// clock, not from the payment's audit fields.
		String updateQuery = null;
		int update_cnt=0;	
		allowedPaymentStatus = MiscUtils.getListFromCommaSeparatedString(MiscUtils
				.getApplicationProperty("EPWFAdminPaymentCorrectionGroup", "AllowedPaymentStatus"));
		allowedInputChannelCd =  MiscUtils.getListFromCommaSeparatedString(MiscUtils
				.getApplicationProperty("EPWFAdminPaymentCorrectionGroup", "AllowedInputChannelCd"));
		try {
			logger.info("(+)updatePaymentStatus");

			// The allowed lists are written into the SQL text as IN lists by
			// convertListMultiValueToSqlInOperatorValue. The four ? placeholders are bound by
			// position, in the order they appear here: 1 account id, 2 BAC, 3 status, 4 payment
			// id.
			updateQuery = "UPDATE PAYMENT "
					+ "SET BILLING_APPLICATION_ACCNT_ID = ?,"
					+ "BILLING_APPLICATION_CD = ?,"
					+ "PAYMENT_STATUS_CD = ?,"
					+ "LAST_MODIFIED_DTTM = sysdate "
					+ "WHERE PAYMENT_STATUS_CD IN "
					+ MiscUtils.convertListMultiValueToSqlInOperatorValue(allowedPaymentStatus)
					+ " AND "
					+ "PAYMENT_ID = ? AND INPUT_CHANNEL_CD IN "
					+ MiscUtils.convertListMultiValueToSqlInOperatorValue(allowedInputChannelCd);

			Query query = this.entityManager.createNativeQuery(updateQuery);
			query.setParameter(1, payment.getBillingApplicationAccntId());
			query.setParameter(2, payment.getBillingApplicationCd());
			query.setParameter(3, payment.getPaymentStatusCd());
			query.setParameter(4, payment.getPaymentId());
			
			update_cnt = query.executeUpdate();

			logger.info("(-)updatePaymentStatus: payment record is updated successfully");
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to execute query["
					+ updateQuery + "]", e);
		}
		return update_cnt;
	}


	@Override
	public String createEditPaymentRecords(Payment currentPayment, String newBAC,
			String newBACAcctID, String reason, String userCuid) {
		return null;
	}
	
	/**
	 * Records a billing account id correction for an EDI payment.
	 * @throws EPWFDAOException
	 */
	@Override
	public String updateEdiEditPaymentRecords(
			Long payment_Id,
			String old_BillingAcctId, 
			String new_BAC_Acct_ID, 
			String reasonCode,
			String user_cuid) 
			throws EPWFDAOException {
		PmtCorrectionHeader pmtCorrectionHeaderRecord = null;
		String result = "FAIL";
		String propertyCorrectionType=null;
		System.out.println("INSIDE updateEdiEditPaymentRecords.......................!!!");
		pmtCorrectionHeaderRecord = new PmtCorrectionHeader();
		AuditingFields auditFields = new AuditingFields();
		auditFields.setCreatedBy(user_cuid);
		Timestamp mils = new Timestamp(Calendar.getInstance().getTimeInMillis());
		auditFields.setCreationDate(mils);
		auditFields.setLastUpdatedBy(user_cuid);
		auditFields.setLastUpdateDate(mils);
		
		// BILLING_APPLICATION_ACCNT_ID
		PmtCorrectionDtls pmtCorrectionDtlsRecord_BA_ACCT_ID = new PmtCorrectionDtls();
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setPmtProperty("BILLING_APPLICATION_ACCNT_ID");
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setOldValue(old_BillingAcctId);
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setNewValue(new_BAC_Acct_ID);
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setAuditFields(auditFields);
		pmtCorrectionDtlsRecord_BA_ACCT_ID.setPmtCorrectionHeader(pmtCorrectionHeaderRecord);

		// Add to PMTCorrectionDtls Record set
		Set<PmtCorrectionDtls> pmtCorrectionDtlsSet = new HashSet<PmtCorrectionDtls>();
		pmtCorrectionDtlsSet.add(pmtCorrectionDtlsRecord_BA_ACCT_ID);
		pmtCorrectionHeaderRecord.setPmtCorrectionDtls(pmtCorrectionDtlsSet);
		
		// Set other values and save
		propertyCorrectionType=MiscUtils.getApplicationProperty("EDIGPNAME", "BTN_CORRECTION_TYPE");
		pmtCorrectionHeaderRecord.setPaymentId(payment_Id);
		pmtCorrectionHeaderRecord.setCorrectionType(propertyCorrectionType);
		pmtCorrectionHeaderRecord.setReason(reasonCode);
		pmtCorrectionHeaderRecord.setCorrectedBy(user_cuid);
		pmtCorrectionHeaderRecord.setAuditFields(auditFields);	
		
		pmtCorrectionHeaderRecord = createEntity(pmtCorrectionHeaderRecord);
		
	// The result depends on the header id being set after createEntity; this path returns
	// "Success" in mixed case, while createEditPaymentRecords returns "SUCCESS".
	if(	pmtCorrectionHeaderRecord.getPmtCorrectionHeaderId()!=null){
		result="Success";
	}
		
		return result;
	}

}
