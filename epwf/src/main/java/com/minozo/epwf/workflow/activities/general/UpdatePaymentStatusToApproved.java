/*
 * Approves a payment found through an orphan-session record. execute reads the PaymentRecord
 * document and collects its vendor payment id, masked debit account, fee and payment amounts and
 * payment method code into a map. It shifts the scheduled and entered dates one hour earlier with
 * convertESTtoCST and updates the payment through the DAO. It then inserts one Approved
 * authorization row in the payment service message table. maskBankAccNum and
 * convertToPaymentMethodCode shape the map values.
 */
package com.minozo.epwf.workflow.activities.general;

import com.centurylink.speedpay.DebitInformation;
import com.centurylink.speedpay.PaymentInformation;
import com.centurylink.speedpay.PaymentRecord;
import com.centurylink.speedpay.ProcessedPaymentInformation;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * @Description Sets the payment status to APPROVED in case of SessionOrphan and records
 * 				the authorization in the payment service message table.  
 */
public class UpdatePaymentStatusToApproved extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToApproved.class);


	/* (non-Javadoc)
	 * @see com.minozo.mdw.workflow.activity.ControlledActivity#execute()
	 */
	@Override
	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());

		String vendorPaymentId = null;
		PaymentServiceMessageTableDao paymentSvcMsgDao= null;
		PaymentServiceMessageTable psmt = new PaymentServiceMessageTable();
		// Keyed values handed to updatePaymentStatusAndVendorPaymentId, including the fixed status
		// and vendor code, together with the shifted scheduled date.
		Map<String, String> requestPaymentRecord = new HashMap<String, String>();
		try {		
			PaymentDao paymentDao =  (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			paymentSvcMsgDao = (PaymentServiceMessageTableDao)ServiceLocator.
					getInstance().getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			
			DocumentReference documentRefMap = (DocumentReference)super.getParameterValue("OrphanSessionSubProcess_RecordObj");
			// If any nested information object or value read below is null, a NullPointerException
			// is thrown and the catch wraps it.
			PaymentRecord paymentRecord = (PaymentRecord)getDocument(documentRefMap);
			ProcessedPaymentInformation processedPaymentInformation = paymentRecord.getProcessedPaymentInformation();
			DebitInformation debitInformation = paymentRecord.getDebitInformation();
			PaymentInformation paymentInformation = paymentRecord.getPaymentInformation();
			vendorPaymentId = paymentRecord.getPaymentId();
			Calendar paymentEnteredDate = processedPaymentInformation.getPaymentEnteredDate();
			String creditcardAuthNumber = processedPaymentInformation.getCreditcardAuthNumber();
			requestPaymentRecord.put("vendorPaymentId", vendorPaymentId);
			// Masked before storing, e.g. account 123456789 becomes "*****6789".
			requestPaymentRecord.put("debitAccount", maskBankAccNum(debitInformation.getDebitAccount().toString()));
			requestPaymentRecord.put("feeAmount", paymentInformation.getFeeAmount().toString());
			requestPaymentRecord.put("paymentAmount", paymentInformation.getPaymentAmount().toString());
			// An unrecognized type maps to null, which is stored in the map as is.
			requestPaymentRecord.put("paymentType", convertToPaymentMethodCode(debitInformation.getPaymentType().toString()));
			requestPaymentRecord.put("PAYMENT_STATUS", EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
			requestPaymentRecord.put("VENDOR_CD", "SPEEDPAY");
		
			// One hour earlier than the scheduled payment date, e.g. 10:00 becomes 09:00.
			Date ScheduledDate = convertESTtoCST(paymentInformation.getScheduledPaymentDate());
			
			psmt.setPaymentProcessorReferenceNo(creditcardAuthNumber);
			// The request time is the record's entered date shifted the same way; the response
			// time below is the current time.
			psmt.setServiceRequestDttm(new Timestamp(convertESTtoCST(paymentEnteredDate).getTime()));
			psmt.setServiceTransactionId(vendorPaymentId);
			psmt.setServiceTypeCd("Authorization");
			psmt.setServiceStatusCd("Approved");
			// Master request id parsed as the payment id; a non-numeric id fails the activity.
			psmt.setPaymentId(new Long(getMasterRequestId()));
			psmt.setServiceActionCd("Authorize");
			psmt.setServiceResponseDttm(new Timestamp(new Date().getTime()));
			AuditingFields auditingFields = new AuditingFields();
			auditingFields.setCreatedBy("OrphanSession");
			auditingFields.setCreationDate(new Timestamp(new Date().getTime()));
			auditingFields.setLastUpdatedBy("OrphanSession");
			auditingFields.setLastUpdateDate(new Timestamp(new Date().getTime()));
			psmt.setAuditFields(auditingFields);
			
			// The payment is updated before the message row is inserted, so a failed insert fails
			// the activity after the update call has run.
			paymentDao.updatePaymentStatusAndVendorPaymentId(new Long(getMasterRequestId()), ScheduledDate, requestPaymentRecord, "EPWF_APP");
					
			logger.info("Updated vendorPaymentId and Payment Approved for payment id :" + getMasterRequestId() );	
			
			// Here an entry is made in Payment_service_message table for the payment status = Approved 
			// and also for type of service = Authorization with the VendorPaymentId from the response
			paymentSvcMsgDao.createPmtSvcMsgRec(psmt);
			logger.info("PSM record inserted for ServiceTransactionId" + vendorPaymentId);	
		}
		catch (Exception e) {
			// Wraps any failure with error code -1, keeping the caught exception as cause.
			throw new ControlledActivityException(
					-1,
					"Exception caught in UpdatePaymentStatusToApproved.execute(). ",
					e);
		}
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * 	Maps a Speedpay payment type to the payment method code, or null if unknown.
	 * @param paymentType
	 * @return
	 */
	public String convertToPaymentMethodCode(String paymentType) {
		logger.info("convertToPaymentMethodCode :" + paymentType);
		if (paymentType.equals("ACH")) {
			return "ACH";
		} else if (paymentType.equals("CC")) {
			return "CARD";
		} else if (paymentType.equals("ATM")) {
			return "ATM";
		} else if (paymentType.equals("CHECK")) {
			return "CHK";
		} else if (paymentType.equals("CASH")) {
			return "CASH";
		}
		return null;
	}
	
	/**
	 * 	Masks all but the last four characters of the account number.
	 * @param bankAccNum
	 * @return
	 */
	 public String maskBankAccNum(String bankAccNum) {
		 logger.info("maskBankAccNum(+)");
		 StringBuffer sb = null;
		 String buf = "";
	        // Ensure data is not empty
	        if (!(bankAccNum == null || "".equalsIgnoreCase(bankAccNum))) {
	               // Ensure string is long enough for operation
	               if ((bankAccNum.length()) > 3) {
	               sb = new StringBuffer(bankAccNum);
	                     // Build the paddding for the masked characters
	                     for(int i = 0 ; (i < (bankAccNum.length() -4)); i++ ) { 
	                            // Adds one asterisk per character before the last four, e.g.
	                            // length 9 gives five.
	                            buf += "*";
	                     }
	                     // Replaces the leading length-4 characters with padding of equal length,
	                     // so the result keeps the input length.
	                     sb = sb.replace(0,(bankAccNum.length()-4), buf);
	                     return sb.toString();
	               } else {
	                     return bankAccNum;
	               }
	        } else {
	               return "";
	        }
	 }
	 
	 /**
	 	 *	Converts calendar to Date, shifted back by one hour.
	 	 * @param date
	 	 * @return
	 	 */ 
	 public Date convertESTtoCST(Calendar date) {
		logger.info("convertESTtoCST(+)"+date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date.getTime());
		cal.add(Calendar.HOUR_OF_DAY, -1);
		logger.info("convertESTtoCST(-)"+cal.getTime());
		return cal.getTime();
		
	}

}
