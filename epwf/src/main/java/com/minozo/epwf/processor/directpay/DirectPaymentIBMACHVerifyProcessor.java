/*
 * Sends an ACH bank-account verification for a direct payment to IBM and records the outcome.
 * process wraps the incoming request, loads the stored payment, builds the request string with
 * buildIBMACHVerifyRequest and posts it over HTTPS. It then tells a TRX reply from an ERR reply by
 * looking for their opening tags. A TRX reply sets the payment's masked account number and status,
 * merges it through PaymentDao and logs a service message row with
 * createPaymentServiceMessageRecord. Every failure or denial ends in an EPWFProcessorException
 * that carries error codes.
 */
package com.minozo.epwf.processor.directpay;

import com.ibm.xmlns.prod.ps.f1.schema.BAC;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.HttpsConnectionHelper;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.PaymentServiceMessageTable;
import com.minozo.epwf.processor.EPWFProcessorBase;
import com.minozo.epwf.processor.EPWFProcessorErrorCode;
import com.minozo.epwf.processor.EPWFProcessorException;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentDao;
import com.minozo.epwf.services.dao.PaymentServiceMessageTableDao;
import com.minozo.epwf.wrappers.epwf.directpayment.DirectPaymentRequestWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesERRWrapper;
import com.minozo.epwf.wrappers.ibm.IBMWebservicesTRXWrapper;
import com.minozo.epwf.xmlSchema.DirectPaymentRequestDocument;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Processor typed on Payment as its process data and XmlObject as its request; after a TRX reply,
 * process leaves the merged Payment in the inherited processData field.
 */
public class DirectPaymentIBMACHVerifyProcessor extends
		EPWFProcessorBase<Payment, XmlObject> {
	private static Log logger = LogFactory.getLog(DirectPaymentIBMACHVerifyProcessor.class);
	
	public DirectPaymentIBMACHVerifyProcessor() {

	}
	
	/**
	 * Hands the payment to the base class, which keeps it as processData until process replaces it
	 * with the merged record.
	 */
	public DirectPaymentIBMACHVerifyProcessor(Payment processData) {
		super(processData);
	}
	
	/**
	 * requestData must be a DirectPaymentRequestDocument, or the cast below fails. Only Approved
	 * and Assumed_Approval return normally; a denial is persisted first and then thrown, so
	 * callers treat the exception as a final result and not as a failure to save.
	 */
	@Override
	public void process(XmlObject requestData)throws EPWFProcessorException
	{
		logger.info("DirectPaymentIBMACHVerifyProcessor process (+)");
			
		IBMWebservicesTRXWrapper respWrapper = null;
		IBMWebservicesERRWrapper errWrapper = null;
		DirectPaymentRequestWrapper directPaymentReq = null;
		List<EPWFProcessorErrorCode> errorCodeList = new ArrayList<EPWFProcessorErrorCode>();
		EPWFProcessorErrorCode processoeErrorCode = new EPWFProcessorErrorCode();
		String resp = null;
		String ibmReqWrapper = null;
		Payment payment = null;
		
		try {
			// A failed lookup here throws ServiceLocatorException, which the outer catch wraps
			// with a null error code list.
			PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
			
			directPaymentReq = new DirectPaymentRequestWrapper(
					(DirectPaymentRequestDocument) requestData);
			
			Long paymentId = directPaymentReq.getPayment().getPaymentId();
			
			//Build IBM ACH Verify 
			try{
				// The payment is loaded before the request is built, so failures from either call,
				// such as a lookup or DAO error, surface as code 9004 "Failed to Build" and not
				// through the outer catches.
				payment = EventHandlerHelper.getPaymentRecord(paymentId);
				ibmReqWrapper = buildIBMACHVerifyRequest(directPaymentReq);
			}catch(Exception e){
				logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(e));
				logger.info("DirectPaymentIBMCardAuthorizeProcessor process (-)");
				EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
				epwfErrorCode.setErrorCode("9004");
				epwfErrorCode.setErrorMessage("9004 Failed to Build IBM ACH  Request");
				List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
				processorErrorCodeList.add(epwfErrorCode);
				throw new EPWFProcessorException(	processorErrorCodeList,"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, ",e);
			}
			
			// Send IBM ACH Verify Request
			try{
				// Any exception from the send, whether a connection failure or a timeout, becomes
				// error 9004 with the cause attached.
				HttpsConnectionHelper httpsConnectionhelper = new HttpsConnectionHelper();
				 resp = httpsConnectionhelper.sendTRXRequestToIBM(ibmReqWrapper);
				}catch(Exception e){
					logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(e));
					logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
					EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
					epwfErrorCode.setErrorCode("9004");
					epwfErrorCode.setErrorMessage("9004 No Response From IBM");
					List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
					processorErrorCodeList.add(epwfErrorCode);
					throw new EPWFProcessorException(	processorErrorCodeList,"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, ",e);
					}
			
			
			
			logger.debug("payment Id: " + paymentId);
			logger.info("IBM TRX Response(String)--------->\n"
					+ resp);
			// A null or empty reply raises alarm 4000 and is thrown with an empty error code, so
			// callers can't branch on the code for this case.
			if (MiscUtils.isStringNullOrEmpty(resp)) {
				logger.debug("Internal Error, no response from IBM");
				AlarmLogger.sendMessage("4000");
				processoeErrorCode
						.setErrorCode("");
				processoeErrorCode
						.setErrorMessage("Internal Error, no response from IBM");
				errorCodeList.add(processoeErrorCode);
				logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
				throw new EPWFProcessorException(errorCodeList,
						"Internal Error, no response from IBM");
			} else{
				logger.debug("IBM Response is not null \n"+resp);
				// The reply type is chosen by the first "<TRX>" tag. When it is absent the reply
				// is read as an ERR reply, and when neither tag appears the code is 9004.
				int trxIndex = resp.indexOf("<TRX>");
				if(trxIndex==-1){ // This is an Error Response
					int errIndex = resp.indexOf("<ERR>");
					if(errIndex!=-1){
						try{
							StringBuffer errRespBuffer = new StringBuffer(resp);
							errRespBuffer.insert(errRespBuffer.indexOf("<ERR")+4," xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"");
							errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.toString());
							String msg = "DirectPaymentIBMACHVerifyProcessor returned an Error Response:"+errWrapper.toString()
							+" ErrorMessage:"+errWrapper.getErrorMessage()
							+" ReturnCode:"+errWrapper.getReturnCode();
							
							logger.info(msg);
							
							// IBM's own return code and message are passed through as the
							// processor error, so callers see vendor codes here and 9004 only for
							// local failures.
							processoeErrorCode
							.setErrorCode(errWrapper.getReturnCode());
							processoeErrorCode
									.setErrorMessage(errWrapper.getErrorMessage());
						
							errorCodeList.add(processoeErrorCode);
							logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
							throw new EPWFProcessorException(errorCodeList,errWrapper.getErrorMessage());
							
						}catch(XmlException xmlErr){
							logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(xmlErr));
							logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
							EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
							epwfErrorCode.setErrorCode("9004");
							epwfErrorCode.setErrorMessage("9004 Error While Parsing ERR IBM Response");
							List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
							processorErrorCodeList.add(epwfErrorCode);
							throw new EPWFProcessorException(	processorErrorCodeList,"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, while parsing the Response ",xmlErr);
						}
					}else{
						logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
						EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
						epwfErrorCode.setErrorCode("9004");
						epwfErrorCode.setErrorMessage("9004 No TRX or ERR Elements Found in IBM Response");
						List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
						processorErrorCodeList.add(epwfErrorCode);
						throw new EPWFProcessorException(	processorErrorCodeList,"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, while parsing the Error Response ");
					}
				}
				else {//This is TRX Response
					try{
						// The raw string is parsed as is, with no namespace added, unlike the ERR
						// path.
						respWrapper = new IBMWebservicesTRXWrapper(resp);
					}catch(XmlException xmlErr){
						logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(xmlErr));
						logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
						EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
						epwfErrorCode.setErrorCode("9004");
						epwfErrorCode.setErrorMessage("9004 Error While Parsing TRX IBM Response");
						List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
						processorErrorCodeList.add(epwfErrorCode);
						throw new EPWFProcessorException(	processorErrorCodeList,"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, while parsing the Response ",xmlErr);
					}
					
					logger.info("IBM TRX Response Wrapper \n"+respWrapper.getXml());
					
					if (respWrapper == null) {
						processoeErrorCode
								.setErrorCode("10000");
						processoeErrorCode
								.setErrorMessage("Internal Error, no response from IBM");
						errorCodeList.add(processoeErrorCode);
						logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
						throw new EPWFProcessorException(errorCodeList,
								"Internal Error, no response from IBM");
					}
					
					// Update the Masked Account Number into Payment database
					payment.setMaskedPaymentAcctNo(respWrapper.getACHMaskedAcctNumber());
					
					// IBM_SUCCESS_RETURN_CD is the receiver of equalsIgnoreCase, so a null return
					// code never throws here and falls through to the Denied branch.
					if (EPWFConstants.IBM_SUCCESS_RETURN_CD.equalsIgnoreCase(respWrapper.getReturnCd())) // Approved
					{
						logger.debug(" Updating the Payment Status to Approved ");
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
						// The merged entity, not the local copy, becomes processData, so later
						// steps see the persisted state.
						processData = pdb.merge(payment);
						// The audit row is written after the merge in each branch. If it fails,
						// its ServiceLocatorException or EPWFDAOException reaches the outer
						// catches even though the payment status is already merged.
						createPaymentServiceMessageRecord(
								paymentId, respWrapper,
								EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerify.toString());
					
					} else if (EPWFConstants.IBM_ASSUMED_APPROVAL_RETURN_CD.equalsIgnoreCase(
							respWrapper.getReturnCd())) {// Denied (or) Assumed Approval
						// The shared return code counts as approval only when the assumed-approval
						// flag is the text "true" in any case. A missing, empty or other value
						// makes it a denial.
						if (!MiscUtils
								.isStringNullOrEmpty(respWrapper
										.getAssumedApprovalStatus())
								&& respWrapper.getAssumedApprovalStatus()
										.equalsIgnoreCase("true")) {// Assumed
																	// Approval
							logger.debug(" Updating the Payment Status to Assumed_Approval ");
							payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString());
							processData = pdb.merge(payment);
							createPaymentServiceMessageRecord(paymentId, respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerify.toString());
						} else { // Denied
							logger.debug(" Updating the Payment Status to Denied ");
							payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString());
							processData = pdb.merge(payment);
							createPaymentServiceMessageRecord(paymentId, respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerify.toString());
							// Denial data is set on the shared processoeErrorCode only after the
							// merge and audit row, so the denied status is saved before the
							// exception leaves.
							processoeErrorCode.setErrorCode(respWrapper.getReturnCd());
							processoeErrorCode.setErrorMessage(respWrapper.getMessage());
							errorCodeList.add(processoeErrorCode);
							logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
							throw new EPWFProcessorException(errorCodeList,
									respWrapper.getMessage());
						}
					} else {// Denied
						logger.debug(" Updating the Payment Status to Denied ");
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString());
						processData = pdb.merge(payment);
						createPaymentServiceMessageRecord(paymentId, respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.ACHVerify.toString());
						processoeErrorCode.setErrorCode(respWrapper.getReturnCd());
						processoeErrorCode.setErrorMessage(respWrapper.getMessage());
						errorCodeList.add(processoeErrorCode);
						logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
						throw new EPWFProcessorException(errorCodeList,	respWrapper.getMessage());
					}
				}//End of TRX Block
			}
			
		} catch (ServiceLocatorException sle) {

			logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(sle));
			logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
			// Wrapped with a null error code list. This catch covers lookups at the start and
			// inside createPaymentServiceMessageRecord, but not the build step, whose own catch
			// handles them first.
			throw new EPWFProcessorException(null,
					"ServiceLocator Exception caught in DirectPaymentIBMACHVerifyProcessor - process "
							, sle);

		} catch (EPWFDAOException epwfe) {

			logger.error("ERROR:\n"+ MiscUtils.printStackTraceToString(epwfe));
			logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
			// DAO failures from merge or createEntity reach here after the status branch has run,
			// so the payment may already be merged when this is thrown.
			throw new EPWFProcessorException(null,
					"Exception caught in DirectPaymentIBMACHVerifyProcessor - process, while connecting to the DB "
							, epwfe);
		       	 
		} 
		logger.info("DirectPaymentIBMACHVerifyProcessor process (-)");
	}

		/**
		 * Builds two wrappers from the same request: one that is sent and one that is only logged.
		 * The result is the string that parseIBMRequest produces from the sent wrapper, which
		 * process posts to IBM.
		 */
		private String buildIBMACHVerifyRequest(
				DirectPaymentRequestWrapper directPaymentReq) throws Exception {
			logger.info("buildIBMACHVerifyRequest(+)");
			IBMWebservicesTRXWrapper ibmReqWrapper = super.buildCommonTRXWrapperForCardAndACHVerify(directPaymentReq);
			// Separate copy used only for logging, so bank account details are not written to the log
			IBMWebservicesTRXWrapper logIbmReqWrapper = super.buildCommonTRXWrapperForCardAndACHVerify(directPaymentReq);
			
			// Only the sent wrapper gets the ACHVerify service type, so the logged XML does not
			// show it.
			ibmReqWrapper.setService(EPWFVendorConstants.VENDOR_SERVICE_TYPE.ACHVerify.toString());
			
			// When both the wallet reference and the instrument reference are non-empty, the
			// stored profile is referenced and no bank account details are sent. This request
			// holds no account numbers, so the sent wrapper itself is logged.
			if(!MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment().getWalletRef())
					&& !MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment().getPaymentInstrumentReferenceId())){
				
				ibmReqWrapper.setProfileReference(directPaymentReq.getPayment().getWalletRef());
				ibmReqWrapper.setInstrumentReference(directPaymentReq.getPayment().getPaymentInstrumentReferenceId());
				logger.info("IBM ACH Request...."+ibmReqWrapper.getXml());
				return super.parseIBMRequest(ibmReqWrapper);
			} else{
				// Raw bank details are used only when the wallet pair is incomplete. Each of the
				// account number, routing number and account type is copied only when present, so
				// the request can carry a partial or empty bank element.
				if(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails()!=null){
					BAC bankDetails = BAC.Factory.newInstance();
					if(!MiscUtils.isStringNullOrEmpty(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber())){
						bankDetails.setACN(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctNumber());
					}
					if(!MiscUtils.isStringNullOrEmpty(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber())){
						bankDetails.setRTN(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getRoutingNumber());
					}
					if(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT()!=null){
						// The account type is sent as its enum's toString text.
						bankDetails.setATP(directPaymentReq.getPaymentInstrumentDetails().getBankAcctDetails().getBankAcctT().toString());
					}
					
					ibmReqWrapper.setBankAcctInfo(bankDetails);
				}
				// The logging copy gets an empty bank element, so the logged XML keeps its shape
				// but holds no account or routing number.
				logIbmReqWrapper.setBankAcctInfo(BAC.Factory.newInstance());
				logger.info("IBM ACH Request...."+logIbmReqWrapper.getXml());
				logger.info("buildIBMACHVerifyRequest(-)");
				return super.parseIBMRequest(ibmReqWrapper);
			}
			
			
		}
		
		/**
		 * Writes one PaymentServiceMessageTable row describing an IBM TRX reply. Its status
		 * mapping matches the branching in process, so the row's status and the payment's status
		 * agree.
		 */
		protected static void createPaymentServiceMessageRecord(
				Long paymentId, IBMWebservicesTRXWrapper ibmResponse,
				  String serviceAction) throws ServiceLocatorException,
				EPWFDAOException {
			logger.info("(+) createPaymentServiceMessagerecord()");
			
			PaymentServiceMessageTableDao paymentSrvMsgDao = (PaymentServiceMessageTableDao) ServiceLocator
					.getInstance()
					.getEJB("com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
			PaymentServiceMessageTable paymentServiceMessageTbl = new PaymentServiceMessageTable();
			paymentServiceMessageTbl.setPaymentId(paymentId);
			// The transaction ID is stored whether or not the reply carries result info.
			paymentServiceMessageTbl.setServiceTransactionId(ibmResponse.getTransactionID());
		
			paymentServiceMessageTbl.setServiceActionCd(serviceAction);
			// Return code, message, times, processor and bank response are filled only when result
			// info is present. Without it the row has no response code, but the status below is
			// still derived from getReturnCd.
			if (ibmResponse.getResultInfo() != null) {
				paymentServiceMessageTbl
						.setServiceResponseCd(ibmResponse.getReturnCd());
				paymentServiceMessageTbl.setServiceResponseDsc(ibmResponse.getMessage());
				// Request and response times come from the reply's start and end times, converted
				// to SQL Timestamps through their millisecond values.
				paymentServiceMessageTbl.setServiceRequestDttm(new Timestamp(ibmResponse.getResStartTime()
						.getTime()));
				paymentServiceMessageTbl.setServiceResponseDttm(new Timestamp(ibmResponse.getENDTime().getTime()));
				paymentServiceMessageTbl.setPaymentProcessorCd(ibmResponse.getProcessor());
				paymentServiceMessageTbl.setPaymentProcessorResponseCd(ibmResponse.getBankRespondCd());
			}
			// The processor reference number is the authorization code, and it is set only when
			// the reply has authorization info.
			if (ibmResponse.getAuthorizationInfo() != null) {
				paymentServiceMessageTbl.setPaymentProcessorReferenceNo(ibmResponse.getAuthorizationCode());
			
			}
			
			// Here the null checks sit on the return code itself, and a null code is mapped to
			// Denied, as in process.
			if (ibmResponse.getReturnCd() != null
					&& ibmResponse.getReturnCd().equalsIgnoreCase(EPWFConstants.IBM_SUCCESS_RETURN_CD))
				paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.toString());
			else if (ibmResponse.getReturnCd() != null
					&& ibmResponse.getReturnCd().equalsIgnoreCase(EPWFConstants.IBM_ASSUMED_APPROVAL_RETURN_CD)) {
				if (ibmResponse.getAssumedApprovalStatus() != null
						&& ibmResponse.getAssumedApprovalStatus()
								.equalsIgnoreCase("true"))
					paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Assumed_Approval.toString());
				else
					paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Denied.toString());
			}else
				paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Denied.toString());
			
			// The service type is always Authorization, even though the action passed in is
			// ACHVerify.
			paymentServiceMessageTbl.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
			
			// A new AuditingFields object is attached to each row before it is created.
			paymentServiceMessageTbl.setAuditFields(new AuditingFields());
			// Each call inserts a new row, so every outcome, including denials, adds a record for
			// the payment.
			paymentSrvMsgDao.createEntity(paymentServiceMessageTbl);
			logger.info("(-) createPaymentServiceMessagerecord()");
		}
}
