/*
 * Completes a multi-payment session. It reads the request document from the
 * MultiPmtSessCompletion_Request process variable, loads every payment row whose verification
 * reference equals the process's master request id, and copies the session's fee, wallet,
 * instrument, method, bank and schedule details onto each row. execute looks up the payment DAO
 * into a shared field before it calls updatePmtDetailsList, which uses that field for each merge.
 * Each row is marked Session_Completed and stamped with audit fields. An empty sub-service data
 * document is then stored in MultiPmtSessCompletion_SubSvcData, and any failure raises an alarm
 * and is rethrown as ControlledActivityException.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.MultiPmtSessionCompletionRequestWrapper;
import com.minozo.epwf.xmlSchema.MultiPmtSessCompletionSubSvcDataDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class UpdateMultiPmtDetails extends EPWFGeneralActivityBase{
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog( UpdateMultiPmtDetails.class );
	
	/**
	 * Set by execute and reused by updatePmtDetailsList, so the helper must not run before execute
	 * has assigned it.
	 */
	PaymentDao paymentDao = null;
	
	
	public void execute() throws ControlledActivityException {
		
		try {
		
	
			// The outer document and its data element are built first and joined only at the end;
			// no field of the data element is filled, so the output variable holds an empty
			// MultiPmtSessCompletionSubSvcData.
			MultiPmtSessCompletionSubSvcDataDocument multiPmtSessCompletionSubSvcDataDocument =  MultiPmtSessCompletionSubSvcDataDocument.Factory.newInstance();
			MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData  multiPmtSessCompletionSubSvcData = MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.Factory.newInstance();
			
			//get the MultiPmtSessCompletion_Request xmlObject from processVar
			XmlObject xmlObject = getXmlObjectByProcessVarName("MultiPmtSessCompletion_Request");
			
			if (xmlObject==null){
				throw new ControlledActivityException("Could not retrieve xmlObject from Process Variable");
			}
			
			// parse the xmlObject into Request Wrappers and use the wrapper
			MultiPmtSessionCompletionRequestWrapper requestWrapper = new MultiPmtSessionCompletionRequestWrapper(xmlObject.xmlText());
			
			if ( requestWrapper == null ){
				throw new ControlledActivityException("Could not parse xmlObject into Request Document");
			}
			// The master request id of this process is the payment verification reference shared
			// by the payments of the session, so one query returns all the rows to update.
			String PaymentVerificationTranId = super.getMasterRequestId();
			List <Payment> paymentList = null;
			//retrieve all rows in payment table for current transaction
			paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");  
			// Every row returned here receives the same session details from the one request.
			paymentList = paymentDao.getPaymentsByPmtVerRefVal( PaymentVerificationTranId ) ;
		
			//check each paymentRec 
			updatePmtDetailsList(requestWrapper, paymentList);
					
			
			
			multiPmtSessCompletionSubSvcDataDocument.setMultiPmtSessCompletionSubSvcData(multiPmtSessCompletionSubSvcData);
			
			//set the parameter value for ProcessVar MultiPmtSessCompletion_SubSvcData
			super.setParameterValueAsDocument("MultiPmtSessCompletion_SubSvcData", XmlObject.class.getName(),multiPmtSessCompletionSubSvcDataDocument);
			
			return; 
			
		} catch (Exception e) {
			
			// Any failure, including a ControlledActivityException thrown above, sends the alarm,
			// logs the stack trace and is rethrown carrying only the original message text.
			AlarmLogger.sendMessage("4020");
			logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(e));
			throw new ControlledActivityException(e.getMessage());
		
		}
	
	}
	
	/**
	 * Applies request values field by field: a string value replaces the stored one only when it
	 * is non-null and non-empty, and the payment method only when it is non-null, so request
	 * fields that are absent leave the existing values on the row. Any exception, including a bad
	 * process date, is logged and wrapped in ControlledActivityException.
	 */
	private void updatePmtDetailsList(MultiPmtSessionCompletionRequestWrapper requestWrapper,List<Payment> paymentList ) throws ControlledActivityException {
		
		
		// convFee stays null when the list is empty or the request carries no fee, and then no
		// row's fee is changed.
		Double convFee = null;
		Double firstConvFee = null;
		String aRCustomerType = null;
		String collectionType = null;
		String marketUnit = null;
		
		// The convenience fee is split evenly across all rows, e.g. 9.00 over 3 payments gives
		// 3.00 each. Each share is cut to whole cents and the first row takes the remainder,
		// e.g. 10.00 over 3 gives 3.34, 3.33 and 3.33.
		if (paymentList!= null && !paymentList.isEmpty()){
			//get only 1 sample payment
			Payment payment = paymentList.get(0);
			
			
			if (requestWrapper.getConvenienceFeeAmt() != null) {
			    BigDecimal totalFee = BigDecimal.valueOf(requestWrapper.getConvenienceFeeAmt().doubleValue());
			    // Dividing to two decimals with RoundingMode.DOWN truncates, so the shares never
			    // add up to more than the total, and the first row absorbs the leftover cents.
			    BigDecimal share = totalFee.divide(BigDecimal.valueOf(paymentList.size()), 2, RoundingMode.DOWN);
			    convFee = share.doubleValue();
			    // Example: 0.05 over 2 rows gives a share of 0.02 and firstConvFee 0.05 - 0.02 =
			    // 0.03.
			    firstConvFee = totalFee.subtract(share.multiply(BigDecimal.valueOf(paymentList.size() - 1))).doubleValue();
			}
		}
		
	try{	
		
		for (Payment paymentRec: paymentList){
			
			String pmtProcessMethodCd = null;
			
			
			if (convFee !=null){
				// The first element is matched by reference, so only the object at index 0
				// receives firstConvFee.
				Double rowConvFee = (paymentRec == paymentList.get(0)) ? firstConvFee : convFee;
				paymentRec.setConvenienceFeeAmt(rowConvFee);
				logger.info("CONVFEE is set to "+rowConvFee);
			}
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getWalletReferenceVal()) )
				paymentRec.setWalletReferenceVal(requestWrapper.getWalletReferenceVal());
		
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getPmtInstrumentId()) )
				paymentRec.setPaymentInstrumentRefVal(requestWrapper.getPmtInstrumentId() );
			
			if ( requestWrapper.getPaymentMethodCode() != null )
				paymentRec.setPaymentMethodCd(requestWrapper.getPaymentMethodCode().toString() );
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getVendorCd()) )
				paymentRec.setVendorCd(requestWrapper.getVendorCd());
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getMaskedPmtAcctId()) )
				paymentRec.setMaskedPaymentAcctNo(requestWrapper.getMaskedPmtAcctId());
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getBankRoutingNo()) )
				paymentRec.setBankRoutingCd(requestWrapper.getBankRoutingNo());
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getBankAccntType()) )
				paymentRec.setBankAcctTypeCd(requestWrapper.getBankAccntType());
			
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getPaymentScheduleCode()))
				paymentRec.setPaymentScheduleCd(requestWrapper.getPaymentScheduleCode());
				
			// The date must match yyyy-MM-dd; a ParseException is logged and rethrown, which stops
			// processing of this row and any later ones and reaches the outer catch.
			if ( ! MiscUtils.isStringNullOrEmpty(requestWrapper.getPaymentProcessDate()) ){
				try{
					DateFormat formatter ; 
			        formatter = new SimpleDateFormat("yyyy-MM-dd");
			        Date procDate = formatter.parse(requestWrapper.getPaymentProcessDate());  
					paymentRec.setPaymentProcDt(procDate);
				}catch (ParseException ex){
					logger.error("Exception Occured while parsing the date", ex);
			        throw ex;
				}
			}
			
			// The status is set on every row, even when the request supplied none of the optional
			// fields.
			paymentRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed.name());	
			
			paymentRec.getAuditFields().setLastUpdatedBy("EPWF_APP");
			paymentRec.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
			
			// Each row is merged on its own inside the loop, so a failure part way through comes
			// after the earlier rows have already been passed to the DAO.
			paymentDao.merge(paymentRec);
			
		}
		
	}catch (Exception e ){
		logger.error("Exception Occured while updating Payment Record", e);
		throw new ControlledActivityException("Caught exception in UpdateMultiPmtDetails",e);
	}
	
	}
	
	
}
