/*
 * Polls a payment-session status service for the session whose id is the workflow's master request
 * id, then records the outcome against every payment that references that id. getQueryString and
 * getRequestData build the request from that id. handleAdapterSuccess adds a namespace to the SES
 * element of the raw response, parses it and maps the session status and TRX result to EPWF
 * statuses. It writes one service message row per payment before updating each payment, then
 * publishes a MultiPmtSessCompletion_SubSvcData document carrying SUCCESS, CANCELED or ERROR.
 * handleAdapterFailure marks each matching payment Session_Error and throws, and both paths share
 * the two sub-service data objects held in fields.
 */
package com.minozo.epwf.workflow.activities.adaptors.ws;

import com.ibm.xmlns.prod.ps.f1.schema.TRX;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesSESWrapper;
import com.minozo.epwf.xmlSchema.MultiPmtSessCompletionSubSvcDataDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.connector.adapter.AdapterException;
import com.minozo.mdw.connector.adapter.ConnectionException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class IBMRetrieveMultiPmtSesDetAdapterActivity extends IBMPaymentServcieAdapterActivityBase {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Error code and message written into the single ErrorList entry that setErrorInfoToSubSvcData
	 * builds.
	 */
	private static final String RESPONSE_ERROR_SUB_SERVICE = "10003";
	private static final String RESPONSE_ERROR_SUB_SERVICE_MSG = "Internal EPWF Error";

	private static Log logger = LogFactory
			.getLog(IBMRetrieveMultiPmtSesDetAdapterActivity.class);

	/**
	 * Set from the master request id by getQueryString and getRequestData; handleAdapterFailure
	 * reads this field rather than the master request id, so it sees whatever those methods last
	 * stored on this instance, or null if neither ran.
	 */
	String PaymentVerificationTranId = null;
	// define the subservice return
	MultiPmtSessCompletionSubSvcDataDocument multiPmtSessCompletionSubSvcDataDocument = MultiPmtSessCompletionSubSvcDataDocument.Factory
			.newInstance();

	/**
	 * Created once per activity instance and changed in place; both the success path and
	 * setErrorInfoToSubSvcData wrap this same object in the document above before publishing it,
	 * so values set earlier (an error list, a verification status) stay in later publications.
	 */
	MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData multiPmtSessCompletionSubSvcData = MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.Factory
			.newInstance();
	
	@Override
	protected Object openConnection() throws ConnectionException {
		// Adds nothing to the base connection handling.
		return super.openConnection();
	}
	
	@Override
	public String getQueryString() {
		logger.info("IBMRetrieveMultiPmtSesDetAdapterActivity::getQueryString()(+)");
		String queryString = null;

		// masterRequestId holds the IBM payment verification
		// token/sessioninfoid
		PaymentVerificationTranId = this.getMasterRequestId();
		logger.info("PaymentVerificationTranId="+PaymentVerificationTranId);
		// This will create an HTTP query string of ":currentToken?view=status".
		queryString = PaymentVerificationTranId + "?view=status";

		logger.info("IBMRetrieveMultiPmtSesDetAdapterActivity::getQueryString()(-)");
		
		// For a master request id of abc123 the result is abc123?view=status; a null id gives
		// null?view=status because string concatenation prints null.
		return queryString;
	}
	
	protected Object getRequestData() throws ControlledActivityException {
		String methodName = "IBMRetrieveMultiPmtSesDetAdapterActivity::getRequestData()";
		logger.info(methodName + "(+)");
		
		// Same id as in getQueryString; returned as the request payload and also stored in the
		// shared field that handleAdapterFailure uses.
		PaymentVerificationTranId = this.getMasterRequestId();
		logger.info("PaymentVerificationTranId: "+PaymentVerificationTranId);
		
		logger.info(methodName + "(-)");

		return PaymentVerificationTranId;
	}

	protected void handleAdapterSuccess(Object response)
			throws ControlledActivityException, AdapterException {
		String methodName = "IBMRetrieveMultiPmtSesDetAdapterActivity::handleAdapterSuccess()";
		logger.info(methodName + "(+)");

		IBMWebservicesSESWrapper resp;
		String sessionStatus = null;
		// Stays 0 when RES has no RCD, which the Completed branch then treats like an explicit 0,
		// giving Approved.
		long authStatus = 0;
		String newSessionStatus = null;
		// Overwritten from RES/ASA only when the session completed with a nonzero code; the
		// initial value is otherwise never read.
		String assumedApprovalFlag = "FALSE";
		String newPaymentStatus = null;

		// This local shadows the field, so the success path always uses the current master request
		// id.
		String PaymentVerificationTranId = this.getMasterRequestId();

		try {
			if (response != null) {//== Begin If(response!=null)
				// The response is expected to be the body as a String; any other type fails the
				// cast and ends in the generic catch below, which publishes the error list.
				String strResponse = (String) response;
				//Log the response for future debugging.
				loggerInfoResponse(strResponse);
				
				// Anything before the first SES tag is dropped by the substring; a response with
				// no SES tag skips all processing and publishes nothing.
				int sesIndex = strResponse.indexOf("<SES>");

				if (sesIndex != -1) {// ===Begin If(sesIndex!=-1)
					String subStr = strResponse.substring(sesIndex);
					logger.info("subStr: " + subStr);

					// Offset 4 is just past the four characters of the opening tag name, so the
					// namespace lands inside the tag: <SES><SST>... becomes <SES
					// xmlns="..."><SST>..., giving the parsed element that default namespace.
					StringBuffer newStr = new StringBuffer(subStr);
					newStr
							.insert(
									4,
									" xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\""
											.toCharArray());
					logger.info("newStr: " + newStr);

					// Wrap the namespaced SES response XML.
					resp = new IBMWebservicesSESWrapper(newStr.toString());

					logger.info("sesWrapper: " + resp.getXml());

					//Extract the XML element TRX from the entire XML document
					TRX trx = resp.getSessionDocument().getSES().getTRX();

					//Get the Session status
					sessionStatus = resp.getSessionDocument().getSES().getSST();

					logger.info("Success response from IBM RetrieveSessionDetails. SessionStatus= "
							+ sessionStatus);

					//Map the IBM status code to EPWF Status codes
					if ("Error".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Error")
						newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
								.toString();
						newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
							    .toString();
					} else if ("Canceled".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Canceled")
						newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
								.toString();
						newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
					    	.toString();
					} else if ("Declined".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Declined")
						newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
								.toString();
						newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
							    .toString();
					} else if ("Created".equalsIgnoreCase(sessionStatus)
							|| "RetryCountExceeded".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Created" or "RetryCountExceeded")
						newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
								.toString();
						newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
					    .toString();
					} else if ("Expired".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Expired")
						newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
								.toString();
						newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Expired
					    .toString();
					} else if ("Completed".equalsIgnoreCase(sessionStatus)) {// =: Begin If(Session Status is "Completed")
						// Session completed. Check the assumedApprovalFlag value.
						if (trx == null || trx.getRES() == null) {//= Begin If(trx.getRES() is null)
							// IBM did not send the TRX element with the response/Session Details.
							// This is an error.
							// Hence throwing an Exception.
							String msg = "TRX/RES element is not there in the response. Throwing an exception.";
							logger.info(msg);
							// This exception is thrown inside the surrounding try, so the generic
							// catch at the end of the method takes it: it is logged and the error
							// list is published rather than the activity failing.
							throw new ControlledActivityException(msg);
						}//= End If(trx.getRES() is null)

						if (trx.getRES().getRCD() != null) {//=Begin If(trx.getRES().getRCD() is not null)
							// A non-numeric RCD makes parseLong throw NumberFormatException, which
							// also ends in the generic catch.
							authStatus = (Long.parseLong(trx.getRES()
									.getRCD()));
						}//=End If(trx.getRES().getRCD() is not null)
						logger.info("authStatus: " + authStatus);
						// Code 0 means approval regardless of ASA; for example RCD "0", or no RCD
						// at all, gives session Approved and payment Session_Completed.
						if (authStatus == 0) {// = Begin If(authStatus = "0"
							newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Approved
									.toString();
							newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed
					    .toString();
						} else {//=Else( authStatus!="0")
							// Session is Completed. Check the assumedApprovalRequired
							// field
							assumedApprovalFlag = trx.getRES().getASA();
							logger.info("assumedApprovalFlag: "
									+ assumedApprovalFlag);
							if ("TRUE".equalsIgnoreCase(
											assumedApprovalFlag)) {//==Begin If(AssumedApproval is "TRUE")
								newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval
										.toString();
								newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed
						    .toString();
							} else if ("FALSE".equalsIgnoreCase(assumedApprovalFlag)) {
								newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
										.toString();
								newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Denied
									    .toString();
							} else if (assumedApprovalFlag == null
									|| assumedApprovalFlag.equals("")) {//==Else(AssumedApproval is not "TRUE" or "FALSE")
								newSessionStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
										.toString();
								newPaymentStatus = EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error
									    .toString();
							}//==End If(AssumedApproval is not "TRUE" or "FALSE")
						}//=End If( authStatus!="0")					
					}//=:End If(SessionStatus is "Completed")
				logger.info("newPaymentStatus: " + newPaymentStatus + "newSessionStatus: " + newSessionStatus);	
				// Find the payment record
				PaymentDao paymentDao = null;
				// The payment lookup runs only after a parsed SES response; a
				// ServiceLocatorException or DAO exception here lands in the generic catch.
				paymentDao = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
				List<Payment> paymentList = null;
				
				// Every payment whose verification reference equals the session id is handled, so
				// one session can settle several payments.
				paymentList = paymentDao.getPaymentsByPmtVerRefVal(PaymentVerificationTranId);
				
				if(paymentList != null)
				{

				// Message rows are created before the payments are merged; a null status skips
				// both, but the sub-service document below is still published.
				if (newPaymentStatus != null) {
				//=Create a payment service message record
				this.createPaymentServiceMessageRecord(PaymentVerificationTranId,resp,
    			newSessionStatus,paymentList);
				
				//=Update Payment record
				this.updatePaymentRecord(PaymentVerificationTranId,trx, newPaymentStatus,
					    paymentList);
				}

				// Only Session_Completed, reached from Approved or Assumed_Approval outcomes,
				// yields SUCCESS; Session_Canceled yields CANCELED and every other status,
				// including null, yields ERROR.
				if (EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Completed.toString()
						.equalsIgnoreCase(newPaymentStatus)) {//=Begin If(Payment status is "Session Completed")
					// the payment session or session has successfully been
					// "confirmed"
					// by the payment processor
					multiPmtSessCompletionSubSvcData
							.setIBMVerificationStatus("SUCCESS");
					multiPmtSessCompletionSubSvcDataDocument
							.setMultiPmtSessCompletionSubSvcData(multiPmtSessCompletionSubSvcData);
					// Published under the same parameter name as setErrorInfoToSubSvcData uses, so
					// an error list set earlier in this call by the helper methods stays alongside
					// the status.
					super
							.setParameterValueAsDocument(
									"MultiPmtSessCompletion_SubSvcData", XmlObject.class
											.getName(),
									multiPmtSessCompletionSubSvcDataDocument);
				}//=End If(Payment status is "Session Completed")
				else {//=Else(Payment status is NOT "Session Completed")
					// did not get a successful "confirm" the payment session or
					// session from payment processor
					if (EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Canceled
							.toString()
							.equalsIgnoreCase(newPaymentStatus)) {//= Begin If(Payment status is "Session Canceled")
						multiPmtSessCompletionSubSvcData
								.setIBMVerificationStatus("CANCELED");
					} else {// = Else(Payment status is NOT "Session Canceled")						
						multiPmtSessCompletionSubSvcData.setIBMVerificationStatus("ERROR");
					}//= End If(Payment status is "Session Canceled")
					multiPmtSessCompletionSubSvcDataDocument
							.setMultiPmtSessCompletionSubSvcData(multiPmtSessCompletionSubSvcData);

					super
							.setParameterValueAsDocument(
									"MultiPmtSessCompletion_SubSvcData", XmlObject.class
											.getName(),
									multiPmtSessCompletionSubSvcDataDocument);
				}//= End If(Payment status is "Session Completed")																				
				}
			}//= End If(sesIndex!=-1)
				}//= End   IF(response!=NULL)
			else{//= Begin Else(response==NULL)
				// A null response is only logged; no payment is touched and no sub-service
				// document is published.
				logger.info("Got a NULL response from IBM PS Retrieve Payment Session Details sevice.");
			}//= End   Else(response==NULL)

		} catch (XmlException e) {
			// Both catches publish the error list and swallow the exception instead of rethrowing
			// it.
			this.setErrorInfoToSubSvcData();
			logger.error(e.getMessage());			
		} catch (Exception e) {
			this.setErrorInfoToSubSvcData();
			logger.error(e.getMessage());
		}

		logger.info(methodName + "(-)");
	}
	
	/**
	 * Copies status and payment-method details from TRX onto each payment in the list and merges
	 * it; a null trx leaves every payment unchanged. A merge failure raises an alarm and throws,
	 * stopping at that record after earlier records were already passed to mergeEntity, and the
	 * caller's generic catch then publishes the error list.
	 */
	protected void updatePaymentRecord(String PaymentVerificationTranId,TRX trx, String newPaymentStatus,
    List<Payment> paymentList )
throws ControlledActivityException
	{
		String methodName = "IBMRetrieveMultiPmtSesDetAdapterActivity::updatePaymentRecord()";
		logger.info(methodName + "(+)");

		PaymentDao paymentDao = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			// Update payment record
			for (Payment paymentRec : paymentList) {

				if (trx != null) {
					paymentRec.setPaymentStatusCd(newPaymentStatus);
					paymentRec.setPaymentProcessMethodCd(trx.getMPY());

					// MPY selects the method: ACH (any case) sets method ACH and takes account
					// type and masked number from BAC; any other non-null value is treated as a
					// card type and stored as the card type with method CARD. A null MPY sets no
					// method.
					if (trx.getMPY() != null
							&& EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
									.toString().equalsIgnoreCase(trx.getMPY())) {
						paymentRec.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH
								.toString());

						if (trx.getBAC() != null) {
							paymentRec.setBankAcctTypeCd(trx.getBAC().getATP());
                            paymentRec.setMaskedPaymentAcctNo(trx.getBAC().getSAN());
						}
					} else if (trx.getMPY() != null) {
						paymentRec.setPaymentMethodCd(EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD
								.toString());
						paymentRec.setCardTypeCd(trx.getMPY());
					}

					// Runs for any method, so when CRD is present its masked card number replaces
					// a BAC masked number set above.
					if (trx.getCRD() != null) {
						paymentRec.setCardLevelVal(trx.getCRD().getCLV());
						paymentRec.setMaskedPaymentAcctNo(trx.getCRD().getSCN());
					}
					
					AuditingFields auditingFields = paymentRec.getAuditFields();
					auditingFields.setLastUpdatedBy("EPWF_APP");
					// The audit user is fixed and the update time comes from the local clock.
					auditingFields.setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
	
					try {
						paymentDao.mergeEntity(paymentRec);
					} catch (EPWFDAOException e) {
						this.sendAlarm();
						logger.error("Failed for paymentId " + paymentRec.getPaymentId() + " Exception "+e.getMessage(), e);						
						throw new ControlledActivityException("Exception caught in IBMRetrieveMultiPmtSesDetAdapterActivity - updatePaymentRecord(): ",e);
					}
				}
			}
		} catch (ServiceLocatorException e) {
			this.setErrorInfoToSubSvcData();
			logger.error(e.getMessage());
		}

		logger.info(methodName + "(-)");
	}

	
	
	
/**
 * Creates one PaymentServiceMessageTable row per payment, each built from the same SES/TRX data
 * and tagged with the Verification service type and the mapped session status.
 */
protected void createPaymentServiceMessageRecord(String PaymentVerificationTranId,IBMWebservicesSESWrapper resp,
			                                         String newSessionStatus,
			                                         List<Payment> paymentList ) 
	throws ControlledActivityException
	{
		String methodName = "IBMRetrieveMultiPmtSesDetAdapterActivity::createPaymentServiceMessageRecord()";
		logger.info(methodName + "(+)");
		
		//Extract the XML element TRX from the entire XML document
		TRX trx;
		// Every failure inside, including a null TRX, a missing STM or ETM, and the
		// ControlledActivityException thrown on a create failure, reaches the catch clauses at the
		// end, so this method publishes the error list and returns; the caller then still updates
		// the payments.
		try {
			trx = resp.getSessionDocument().getSES().getTRX();
			PaymentServiceMessageTableDao paymentSvcMsgDao = null;
			paymentSvcMsgDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");

			PaymentServiceMessageTable psmt = null;
			for (Payment paymentRec : paymentList) {
			psmt = new PaymentServiceMessageTable();
			psmt.setServiceActionCd(resp.getSessionDocument().getSES().getACT());
			psmt.setServiceTransactionId(trx.getXID());

			// The result, request and response fields are filled only when RES exists; otherwise
			// the row carries just the ids, statuses, processor code and audit data.
			if (trx.getRES() != null) {
				Timestamp requestDttm = new Timestamp(trx.getRES().getSTM()
						.getTime().getTime());
				psmt.setServiceRequestDttm(requestDttm);

				Timestamp responseDttm = new Timestamp(trx.getRES().getETM()
						.getTime().getTime());
				psmt.setServiceResponseDttm(responseDttm);

				psmt.setServiceResponseCd(trx.getRES().getRCD());
				psmt.setServiceResponseDsc(trx.getRES().getMSG());
				psmt.setPaymentProcessorResponseCd(trx.getRES().getBRC());
			}
			psmt.setServiceStatusCd(newSessionStatus);
			psmt.setPaymentId(paymentRec.getPaymentId());
			psmt.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Verification
					.toString());

			if (trx.getAUT() != null) {
				// AUT's AUC is stored as the processor reference number only when AUT is present.
				psmt.setPaymentProcessorReferenceNo(trx.getAUT().getAUC());
			}
			psmt.setPaymentProcessorCd(resp.getSessionDocument().getSES().getAVP());

			// Fresh audit fields with matching creator and updater; the two timestamps come from
			// separate clock reads and can differ slightly.
			AuditingFields auditingFields = new AuditingFields();
			auditingFields.setCreatedBy("EPWF_APP");
			auditingFields.setCreationDate(new Timestamp(new java.util.Date().getTime()));
			auditingFields.setLastUpdatedBy("EPWF_APP");
			auditingFields.setLastUpdateDate(new Timestamp(new java.util.Date().getTime()));
			psmt.setAuditFields(auditingFields);

			try {
				paymentSvcMsgDao.createEntity(psmt);
			} catch (EPWFDAOException e) {
				this.sendAlarm();
				logger.error("Failed for paymentId " + paymentRec.getPaymentId() + " Exception "+e.getMessage(), e);
				throw new ControlledActivityException("ServiceLocatorException caught in IBMRetrieveMultiPmtSesDetAdapterActivity in createPaymentServiceMessageRecord(): ",e);
			}
		}
	} catch (ServiceLocatorException e) {
		this.setErrorInfoToSubSvcData();
		logger.error(e.getMessage());
	} catch (Exception e) {
		this.setErrorInfoToSubSvcData();
		logger.error(e.getMessage());
	}
		logger.info(methodName + "(-)");

	}
	
	/**
	 * Handles a failed service call: every matching payment is set to Session_Error keeping its
	 * previous last-updated-by, the error list is published, an alarm is raised and a
	 * ControlledActivityException carrying the original code and cause is thrown. The lookup uses
	 * the shared field set by getQueryString or getRequestData.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause)
			throws ControlledActivityException {
		String methodName = "IBMRetrieveMultiPmtSesDetAdapterActivity::handleAdapterFailure()";
		logger.info(methodName + "(+)");
		
		PaymentDao paymentDao = null;
		try {
			paymentDao = (PaymentDao) ServiceLocator.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentDao");
			List<Payment> paymentList = null;
			paymentList = paymentDao.getPaymentsByPmtVerRefVal(PaymentVerificationTranId);
			
			if(paymentList != null)
			{
				for(Payment paymentRec: paymentList )
				{
					// Update the payment record with the failed status. 
					try {
						paymentDao.updatePaymentStatus(paymentRec.getPaymentId(),
								EPWFReferenceDataConstants.PAYMENT_STATUS.Session_Error.toString(), paymentRec.getAuditFields().getLastUpdatedBy());
					} catch (EPWFDAOException e) {
						this.sendAlarm();
						logger.error("Failed for paymentId " + paymentRec.getPaymentId() + " Exception "+e.getMessage(), e);
						// A DAO failure for one payment stops the loop, leaving later payments
						// unchanged, and propagates because the catch clauses below take only
						// ServiceLocatorException and EPWFDAOException.
						throw new ControlledActivityException("Exception caught in IBMRetrieveMultiPmtSesDetAdapterActivity - handleAdapterFailure() while updating Payment: ",e);				
					}					

				}
			}
			
			this.setErrorInfoToSubSvcData();
	
			String message = "IBMRetrieveMultiPmtSesDetAdapterActivity Failed.";
			logger.fatal(message);
			this.sendAlarm();
			logger.info(methodName + "(-)");
			throw new ControlledActivityException(errorCode, message, errorCause);	
		} catch (ServiceLocatorException e) {
			this.setErrorInfoToSubSvcData();
			logger.error(e.getMessage());
		} catch (EPWFDAOException e) {
			this.setErrorInfoToSubSvcData();
			logger.error(e.getMessage());
		}
	}

	@Override
	public String getResourceType() {
		return "ses";
	}

	@Override
	protected void sendAlarm() {
		// Fixed alarm code used by every failure path in this class.
		AlarmLogger.sendMessage("4000");
	}
	
	/**
	 * Replaces any existing error list with exactly one entry holding this class's error code and
	 * message, then republishes the shared document; a verification status already set on the same
	 * object stays in place.
	 */
	private void setErrorInfoToSubSvcData() throws ControlledActivityException{
		String methodName="IBMRetrieveMultiPmtSesDetAdapterActivity :: setErrorInfoToSubSvcData: ";
		logger.info(methodName+"(+)");
		
		MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList[] errorList = 
			new MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList[1];
		errorList[0] = MultiPmtSessCompletionSubSvcDataDocument.MultiPmtSessCompletionSubSvcData.ErrorList.Factory.newInstance();
		errorList[0].setErrorCode(RESPONSE_ERROR_SUB_SERVICE);
		errorList[0].setErrorMessage(RESPONSE_ERROR_SUB_SERVICE_MSG);
		
		multiPmtSessCompletionSubSvcData.setErrorListArray(errorList);
		multiPmtSessCompletionSubSvcDataDocument.setMultiPmtSessCompletionSubSvcData(multiPmtSessCompletionSubSvcData);
		super.setParameterValueAsDocument(
				"MultiPmtSessCompletion_SubSvcData", XmlObject.class
						.getName(),
				multiPmtSessCompletionSubSvcDataDocument);
		logger.info(methodName+"(-)");
	}

}
