/*
 * Moves the workflow's payment to its post-authorisation status and, for refunds, publishes the
 * response the calling service expects. execute loads the payment by master request id and
 * branches on its transaction type. A Payment gets Session_Canceled when its vendor is OPA and
 * Capture_Ready otherwise. It is then enriched by updateADRResponseData from the process's
 * account-data document, stamped with audit fields, merged and flushed. A Refund is set to
 * Capture_Ready through the DAO, and a success response document is written to the
 * RefundPaymentService_SubmitRefundSubSvcData variable. Any other transaction type changes
 * nothing.
 */
package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.wrappers.epwf.AccountDataRetrieverWrapper;
import com.minozo.epwf.wrappers.epwf.RefundPaymentRequestWrapper;
import com.minozo.epwf.xmlSchema.AccountDataRetrieverSubServiceDataDocument;
import com.minozo.epwf.xmlSchema.EnsRefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentRequestDocument;
import com.minozo.epwf.xmlSchema.RefundPaymentResponseDocument;
import com.minozo.epwf.xmlSchema.SpeedpayPaymentPostResult;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.model.value.variable.DocumentReference;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class UpdatePaymentStatusToCaptureReady extends ControlledActivityImpl {

	private static final long serialVersionUID = 1L;
	
	private static Log logger = LogFactory.getLog(UpdatePaymentStatusToCaptureReady.class);

	public void execute() throws ControlledActivityException {
		
		logger.info(EPWFLogFormatter.formatStartMethod());
		Payment payment = null;
		try{
			PaymentDao paymentDao = (PaymentDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// paymentRec decides the branch. In the Refund branch it also supplies the payment id
			// for the Ens response.
			Payment paymentRec = paymentDao.findEntityById(new Long(this.getMasterRequestId()));
			if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Payment.name().equals(paymentRec.getTransactionTypCd())) {
				
				if(EPWFReferenceDataConstants.PAYMENT_VENDOR_CD.OPA.name().equals(paymentRec.getVendorCd())){
					// OPA is the only vendor that gets Session_Canceled instead of Capture_Ready
					// in this branch.
					paymentRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled.toString());					
				}else{
					paymentRec.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString());
				}
				// Enrichment runs after the status is chosen and before the audit fields are set,
				// so one merge carries the status, the customer data and the audit stamp together.
				paymentRec = updateADRResponseData(paymentRec,paymentDao);
				paymentRec.getAuditFields().setLastUpdatedBy("EPWF_APP");
				paymentRec.getAuditFields().setLastUpdateDate(new Timestamp(new Date().getTime()));
				// merge comes before flush, so the flush includes the merged state of this record.
				paymentDao.merge(paymentRec);
				paymentDao.flush();
			}else if(EPWFReferenceDataConstants.TRANSACTION_TYPE_CD.Refund.name().equals(paymentRec.getTransactionTypCd())) {
				// update payment status to Capture Ready
				payment = paymentDao.updatePaymentStatus(new Long(this.getMasterRequestId()), EPWFReferenceDataConstants.PAYMENT_STATUS.Capture_Ready.toString(),
							"EPWF_APP");
				// There are two response shapes. A refund that is not ENJ-initiated answers with a
				// success response built from the incoming refund request's id and the payment id.
				// Otherwise an Ens refund response is assembled inline.
				if (!RefundPaymentHelper.isENJIntiatedRefund(payment.getSourceApplicationCd())) {
					DocumentReference docRef = (DocumentReference) super.getParameterValue("RefundPaymentService_SubmitRefundReq");
					RefundPaymentRequestWrapper refundReqtWrapper = new RefundPaymentRequestWrapper(
											(RefundPaymentRequestDocument) super.getDocument(docRef));
					RefundPaymentResponseDocument refundPaymentRespDoc = RefundPaymentHelper.
						constructSuccessRefundResponse(refundReqtWrapper.getEPWFHeaderInfo().getRequestId(), payment.getPaymentId());
					// The document is stored typed as XmlObject under the sub-service data
					// variable. The else branch writes the same variable, so later steps find the
					// response in one place.
					super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), refundPaymentRespDoc);
				} else {
					EnsRefundPaymentResponseDocument ensRefundPaymentRespDoc = EnsRefundPaymentResponseDocument.Factory.newInstance();
					EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse ensRefundPaymentResponse = 
						EnsRefundPaymentResponseDocument.EnsRefundPaymentResponse.Factory.newInstance();
					SpeedpayPaymentPostResult spPayPostRes = SpeedpayPaymentPostResult.Factory.newInstance();
					// This id comes from paymentRec, the record loaded at the start, not from the
					// payment returned by the status update.
					spPayPostRes.setPaymentId(paymentRec.getPaymentId().toString());
					// Both the post result's response code and the refund payment result are fixed
					// at 0. Nothing in this branch sets any other value.
					spPayPostRes.setResponseCode(new BigInteger("0"));
					ensRefundPaymentResponse.setRefundPaymentResult(new BigInteger("0"));
					ensRefundPaymentResponse.setSpeedpayPaymentPostResult(spPayPostRes);
					ensRefundPaymentRespDoc.setEnsRefundPaymentResponse(ensRefundPaymentResponse);
					super.setParameterValueAsDocument("RefundPaymentService_SubmitRefundSubSvcData", XmlObject.class.getName(), ensRefundPaymentRespDoc);
				}
			}
		}
		catch(ServiceLocatorException e) {
			// Locator and DAO failures are logged as fatal and rethrown with their message only.
			// Every other exception goes to the last catch, which wraps it with code -1 and keeps
			// the cause.
			logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
		} catch(EPWFDAOException e) {
			logger.fatal(e.getMessage(), e);
            throw new ControlledActivityException(e.getMessage());
		} catch(Exception e){
			throw new ControlledActivityException(-1, "Exception caught in UpdatePaymentStatusToCaptureReady.execute(). ", e);
		}
		
		logger.info(EPWFLogFormatter.formatEndMethod());
	}
	
	/**
	 * Copies customer data from the account-data retriever document into the given payment and
	 * returns that same object. It neither merges nor flushes, so persisting the changes is left
	 * to the caller.
	 */
	public Payment updateADRResponseData(Payment payment,PaymentDao paymentDao) throws ControlledActivityException{
		String subServiceData = null;
		String comboActInd = null;
		DocumentReference adrDocRef = null;
		AccountDataRetrieverWrapper acctDataRetrieveWrapper = null;
		String processName = (String)super.getParameterValue("ProcessName");
		// The variable name is built from the process name: for example, ProcessName "PaymentSvc"
		// reads "PaymentSvc_CustomerAccountData". If that variable is unset, the reference is null
		// and the payment comes back unchanged.
		subServiceData = processName + "_CustomerAccountData";
		adrDocRef = (DocumentReference) getParameterValue(subServiceData);
		// Channels for which the email address must not be updated
		String teleChannels = MiscUtils.getApplicationProperty(
				"CustomerNotificationSubProcess",
				"CHANNELS_DO_NOT_UPDATE_EMAIL");
		// The property is split on commas, so "A,B" gives [A, B]. A payment whose input channel
		// equals an entry keeps its current email.
		List<String> listOfChannels = MiscUtils
				.getListFromCommaSeparatedString(teleChannels);

		if(adrDocRef != null){
			acctDataRetrieveWrapper = new AccountDataRetrieverWrapper((AccountDataRetrieverSubServiceDataDocument)super.getDocument(adrDocRef));
			
			if(acctDataRetrieveWrapper != null){
				// The vendor customer id and the email are copied only when non-empty, so blank
				// retriever values never erase existing ones.
				if(!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getVendorCustomerId())){
					payment.setVendorCustomerId(acctDataRetrieveWrapper.getVendorCustomerId());
				}
				if(!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getEmail()) && !listOfChannels.contains(payment.getInputChannelCd())){
					payment.setEmailAdrs(acctDataRetrieveWrapper.getEmail());
				}
				// Unlike the other fields, the combo indicator is always overwritten whenever the
				// document exists: Y if OBAN is non-empty, N otherwise.
				if(!MiscUtils.isStringNullOrEmpty(acctDataRetrieveWrapper.getOBAN())){
					comboActInd = "Y";
				}else{
					comboActInd = "N";}
				payment.setComboAcctInd(comboActInd);
			}
		}
		return payment;
	}
}
