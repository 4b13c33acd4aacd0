/*
 * Authorizes a card payment by turning a direct-payment request into a transaction request,
 * posting it over HTTPS to the remote card service, and mapping the reply onto the stored payment
 * record. process loads the payment, builds the request, sends it, and then classifies the reply
 * text as a TRX or an ERR document. An ERR reply, an empty reply or an unparseable reply ends in
 * an EPWFProcessorException that carries an error-code list, and the payment is left unchanged. A
 * parsed TRX reply sets the payment to approved, assumed-approval or denied, merges it through
 * PaymentDao into processData, and writes an audit row through createPaymentServiceMessageRecord.
 * Each denied outcome is stored first and then thrown.
 */
package com.minozo.epwf.processor.directpay;

import com.ibm.xmlns.prod.ps.f1.schema.CRD;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFConstants;
import com.minozo.epwf.common.constants.EPWFVendorConstants;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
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
 * Processor for the card-authorize step of a direct payment. Its input is the XML request and its
 * output is the merged Payment, which it leaves in the inherited processData.
 */
public class DirectPaymentIBMCardAuthorizeProcessor extends EPWFProcessorBase<Payment, XmlObject> {

	private static Log logger = LogFactory.getLog(DirectPaymentIBMCardAuthorizeProcessor.class);
	
 	/**
 	 * Builds a processor with no initial payment. process assigns processData only after a status
 	 * has been merged.
 	 */
 	public DirectPaymentIBMCardAuthorizeProcessor(){
		
	}
	/**
	 * Seeds the base class with a payment. A status-updating run of process replaces it with the
	 * entity returned by the merge.
	 */
	public DirectPaymentIBMCardAuthorizeProcessor(Payment processData)
	{
		super(processData);
	}

	

	/**
	 * requestData must be a DirectPaymentRequestDocument. Any other type fails the cast with a
	 * ClassCastException, which none of the handlers below catch. The method returns nothing:
	 * callers read the result from processData or from the thrown exception.
	 */
	@Override
	public void process(XmlObject requestData) throws EPWFProcessorException{
		
				logger.info("DirectPaymentIBMCardAuthorizeProcessor process (+)");
				
				// Variables Declarations
				IBMWebservicesTRXWrapper respWrapper = null;
				IBMWebservicesERRWrapper errWrapper = null;
				DirectPaymentRequestWrapper directPaymentReq=null;
				// The list and the single error-code object are shared by the ERR-reply,
				// empty-reply and denial paths. Each path fills and adds the object once just
				// before throwing, so the list holds at most one entry.
				List<EPWFProcessorErrorCode> errorCodeList = new ArrayList<EPWFProcessorErrorCode>();
				EPWFProcessorErrorCode processoeErrorCode = new EPWFProcessorErrorCode();
				String resp = null;
				String ibmReqWrapper = null;
				Payment payment = null;
				
				try
				{
					// Initialize the variables
					PaymentDao pdb = (PaymentDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.PaymentDao");
					directPaymentReq = new DirectPaymentRequestWrapper((DirectPaymentRequestDocument)requestData);
					Long paymentId = directPaymentReq.getPayment().getPaymentId();
					// Loading the record and building the request share one handler. Any exception
					// here, including a null instrument-details section inside the builder,
					// becomes code 9004 with the message "Failed to Build".
					try{
						payment = EventHandlerHelper.getPaymentRecord(paymentId);
						logger.info("payment Id: "+paymentId);
						ibmReqWrapper = buildIBMCardAutorizeRequest(directPaymentReq);
					}catch(Exception e1){
						logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e1));
						logger.info("DirectPaymentIBMCardAuthorizeProcessor process (-)");
						EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
						epwfErrorCode.setErrorCode("9004");
						epwfErrorCode.setErrorMessage("9004 Failed to Build IBM Card Request");
						List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
						processorErrorCodeList.add(epwfErrorCode);
						throw new EPWFProcessorException(processorErrorCodeList, "Exception caught in DirectPaymentIBMACHVerifyProcessor - process, ", e1);
					}
					
					//Send the Request to IBM
					try{
						// Every transport exception is reported as 9004 with the message "No
						// Response". A reply that arrives but is empty is handled separately
						// below.
						HttpsConnectionHelper httpsConnectionhelper = new HttpsConnectionHelper();
						resp = httpsConnectionhelper.sendTRXRequestToIBM(ibmReqWrapper);
					} catch(Exception e1){
						logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e1));
						logger.info("DirectPaymentIBMCardAuthorizeProcessor process (-)");
						EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
						epwfErrorCode.setErrorCode("9004");
						epwfErrorCode.setErrorMessage("9004 No Response From IBM");
						List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
						processorErrorCodeList.add(epwfErrorCode);
						throw new EPWFProcessorException(processorErrorCodeList, "Exception caught in DirectPaymentIBMACHVerifyProcessor - process, ", e1);
					}
					logger.info("IBM Response -------->\n"+resp);
					
					//Check the IBM Response if its not null
					if(MiscUtils.isStringNullOrEmpty(resp)){
						logger.info("Internal Error, no response from IBM");
						AlarmLogger.sendMessage("4000");
						processoeErrorCode.setErrorCode("10000");
						processoeErrorCode.setErrorMessage("Internal Error, no response from IBM");
						errorCodeList.add(processoeErrorCode);
						throw new EPWFProcessorException(errorCodeList,"Internal Error, no response from IBM");
					}
					
					logger.info("IBM Response is not null \n"+resp);
					
					// If Returned String is NOT a TRX, generate the ERR wrapper
					if(resp.indexOf("<TRX>")==-1)
					{
						int errIndex = resp.indexOf("<ERR>");
						if(errIndex==-1){
							EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
							epwfErrorCode.setErrorCode("9004");
							epwfErrorCode.setErrorMessage("9004 No TRX or ERR Elements Found in IBM Response");
							List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
							processorErrorCodeList.add(epwfErrorCode);
							throw new EPWFProcessorException(processorErrorCodeList, "Exception caught in DirectPaymentIBMCardAuthorizeProcessor - process, while parsing the Response ");
						}
						try{
							StringBuffer errRespBuffer = new StringBuffer(resp);
							// Inserts a default namespace directly after the first "<ERR", at that
							// index plus 4, so that "<ERR>" becomes "<ERR xmlns=\"...\">". This
							// lets the schema-bound wrapper parse an error reply that arrives
							// without a namespace.
							errWrapper = new IBMWebservicesERRWrapper(errRespBuffer.insert(errRespBuffer.indexOf("<ERR")+4, " xmlns=\"http://www.ibm.com/xmlns/prod/ps/f1/schema/\"").toString());
							String msg = "DirectPaymentIBMCardAuthorizeProcessor returned an Error Response:"+errWrapper.toString()+" ErrorMessage:"+ errWrapper.getErrorMessage() + " ReturnCode:"+ errWrapper.getReturnCode();
							logger.info(msg);
						} catch (XmlException e){
							logger.info("ERROR:\n" + MiscUtils.printStackTraceToString(e));
							EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
							epwfErrorCode.setErrorCode("9004");
							epwfErrorCode.setErrorMessage("9004 Error While Parsing ERR IBM Response");
							List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
							processorErrorCodeList.add(epwfErrorCode);
							throw new EPWFProcessorException(processorErrorCodeList, "Exception caught in DirectPaymentIBMCardAuthorizeProcessor - process, while parsing the Error Response ", e);
						}
						// Even a successfully parsed error reply ends the run. The exception
						// carries the vendor's return code and message, and the payment record is
						// not touched.
						processoeErrorCode.setErrorCode(errWrapper.getReturnCode());
						processoeErrorCode.setErrorMessage(errWrapper.getErrorMessage());
						errorCodeList.add(processoeErrorCode);
						throw new EPWFProcessorException(errorCodeList, errWrapper.getErrorMessage());
					}
					try{
						// A TRX reply that fails XML parsing is reported as 9004. Nothing has been
						// written to the database at this point.
						respWrapper = new IBMWebservicesTRXWrapper(resp); 
					} catch (XmlException e){
						logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
						EPWFProcessorErrorCode epwfErrorCode = new EPWFProcessorErrorCode();
						epwfErrorCode.setErrorCode("9004");
						epwfErrorCode.setErrorMessage("9004 Error While Parsing TRX IBM Response");
						List<EPWFProcessorErrorCode> processorErrorCodeList = new ArrayList<EPWFProcessorErrorCode>();
						processorErrorCodeList.add(epwfErrorCode);
						throw new EPWFProcessorException(processorErrorCodeList, "Exception caught in DirectPaymentIBMCardAuthorizeProcessor - process, while parsing the Error Response ", e);
					}
					
					logger.info("IBM TRX Response Wrapper \n"+respWrapper.getXml());
					
					if(respWrapper==null){
						processoeErrorCode.setErrorCode("10000");
						processoeErrorCode.setErrorMessage("Internal Error, no response from IBM");
						errorCodeList.add(processoeErrorCode);
						throw new EPWFProcessorException(errorCodeList,"Internal Error, no response from IBM");
					}
					//Populate the payment information from the IBM Response Wrapper
					payment.setMaskedPaymentAcctNo(respWrapper.getCardMaskedAcctNumber());
					if(respWrapper.getTransactionInfo().getMPY()!=null)
						payment.setCardTypeCd(respWrapper.getTransactionInfo().getMPY());
					
					// There are three outcomes. The success code gives Approved. The
					// assumed-approval code gives Assumed_Approval only when the approval-status
					// flag equals "true" in any case, and Denied otherwise. Any other code gives
					// Denied. Because equalsIgnoreCase is called on the constant, a null return
					// code falls into the final Denied branch instead of throwing.
					if(EPWFConstants.IBM_SUCCESS_RETURN_CD.equalsIgnoreCase(respWrapper.getReturnCd())){
						
						logger.info(" Updating the Payment Status to Approved ");
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Approved.toString());
						// The merge runs before the message record is written, and processData is
						// replaced by the merged entity. If writing the record fails, the DAO
						// exception is wrapped by the outer handler.
						processData = pdb.merge(payment);
						createPaymentServiceMessageRecord(paymentId,respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.toString());
						
					}else if(EPWFConstants.IBM_ASSUMED_APPROVAL_RETURN_CD.equalsIgnoreCase(respWrapper.getReturnCd())){ 
						if((MiscUtils.isStringNullOrEmpty(respWrapper.getAssumedApprovalStatus())==false)&& (respWrapper.getAssumedApprovalStatus().equalsIgnoreCase("true"))){
							logger.info(" Updating the Payment Status to Assumed_Approval ");
							payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Assumed_Approval.toString());
							processData = pdb.merge(payment);
							createPaymentServiceMessageRecord(paymentId,respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.toString());
						}else{
							// This branch covers an assumed-approval code whose flag is missing,
							// empty or not "true". The payment is stored as Denied and logged like
							// any other denial, and the run then fails with the reply's code and
							// message.
							logger.info(" Updating the Payment Status to Denied ");
							payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString());
							processData = pdb.merge(payment);
							createPaymentServiceMessageRecord(paymentId, respWrapper, EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.toString());
							processoeErrorCode.setErrorCode(respWrapper.getReturnCd());
							processoeErrorCode.setErrorMessage(respWrapper.getMessage());
							errorCodeList.add(processoeErrorCode);
							throw new EPWFProcessorException(errorCodeList, respWrapper.getMessage());
						}
						
					}else{
						
						// For denials, the status and the audit row are persisted first and the
						// exception is thrown afterwards. A caller that catches the exception will
						// therefore find a Denied status already stored.
						logger.info(" Updating the Payment Status to Denied ");
						payment.setPaymentStatusCd(EPWFReferenceDataConstants.PAYMENT_STATUS.Denied.toString());
						processData = pdb.merge(payment);
						createPaymentServiceMessageRecord(paymentId, respWrapper,EPWFReferenceDataConstants.SERVICE_ACTION_TYPE.CardAuthorize.toString()); 
						processoeErrorCode.setErrorCode(respWrapper.getReturnCd());
						processoeErrorCode.setErrorMessage(respWrapper.getMessage());
						errorCodeList.add(processoeErrorCode);
						throw new EPWFProcessorException(errorCodeList, respWrapper.getMessage());
						
					}
			
				
				} catch (ServiceLocatorException e) {
					logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
					throw new EPWFProcessorException(null,
							"ServiceLocator Exception caught in DirectPaymentIBMCardAuthorizeProcessor - process ", e);
				}  catch(EPWFDAOException e){
					logger.error("ERROR:\n" + MiscUtils.printStackTraceToString(e));
					throw new EPWFProcessorException(null,
							"Exception caught in DirectPaymentIBMCardAuthorizeProcessor - process, while connecting to the DB ", e);
				}
				
				logger.info("DirectPaymentIBMCardAuthorizeProcessor process (-)");
		
	}
	/**
	 * Builds two wrappers from the same request. The first is serialized and sent, and the second
	 * exists only to be logged. When both the wallet reference and the instrument reference are
	 * non-empty, the request names the stored profile and instrument and carries no card details.
	 * Otherwise the card data is taken from the instrument details.
	 */
	private String buildIBMCardAutorizeRequest(DirectPaymentRequestWrapper directPaymentReq)
																							throws Exception {
		
		logger.info("buildIBMCardAutorizeRequest(+)");
		IBMWebservicesTRXWrapper ibmReqWrapper =  super.buildCommonTRXWrapperForCardAndACHVerify(directPaymentReq);
		IBMWebservicesTRXWrapper logIbmReqWrapper =  super.buildCommonTRXWrapperForCardAndACHVerify(directPaymentReq);
		
		ibmReqWrapper.setService(EPWFVendorConstants.VENDOR_SERVICE_TYPE.CardAuthorize.toString());
		logIbmReqWrapper.setService(EPWFVendorConstants.VENDOR_SERVICE_TYPE.CardAuthorize.toString());
		
		// The CVC match flag is set only on the wrapper that is sent, not on the logged copy.
		ibmReqWrapper.setCVCMatchFlag(false);
		
		if(MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment().getWalletRef())==false
				&& MiscUtils.isStringNullOrEmpty(directPaymentReq.getPayment().getPaymentInstrumentReferenceId())==false){
			
			ibmReqWrapper.setProfileReference(directPaymentReq.getPayment().getWalletRef());
			ibmReqWrapper.setInstrumentReference(directPaymentReq.getPayment().getPaymentInstrumentReferenceId());
		}else{
			
			// With no card details present, no CRD is attached and the request goes out with
			// neither references nor card data.
			if(directPaymentReq.getPaymentInstrumentDetails().getCardDetails()!= null){
				

				CRD crd = CRD.Factory.newInstance();
				
					// The PAN is set only when the card number is non-empty. The expiry is set
					// only when present and is formatted by DateUtil.getMonthAndYearMMyy from the
					// calendar's time.
					if(MiscUtils.isStringNullOrEmpty(directPaymentReq.getPaymentInstrumentDetails().getCardDetails().getCardNumber())==false)
					crd.setPAN(directPaymentReq.getPaymentInstrumentDetails().getCardDetails().getCardNumber());
					
					if(directPaymentReq.getPaymentInstrumentDetails().getCardDetails().getExpiryDate()!= null)
					crd.setEXP(DateUtil.getMonthAndYearMMyy(directPaymentReq.getPaymentInstrumentDetails().getCardDetails().getExpiryDate().getTime()));
					
					ibmReqWrapper.setCardInfo(crd);
					
			}
			
			// The logged copy carries empty card info so the card data stays out of the log
			logIbmReqWrapper.setCardInfo(CRD.Factory.newInstance());
			
			logger.info("IBM CARD Request..."+logIbmReqWrapper.getXml());
			
			logger.info("buildIBMCardAutorizeRequest(-)");
			// parseIBMRequest produces the string that process sends. The card-data path returns
			// here, so the log statement below runs only on the reference path.
			return super.parseIBMRequest(ibmReqWrapper);
		   	
		}
		   	// On the reference path the sent wrapper carries no card info, so it is logged as it
		   	// is.
		   	logger.info("IBM CARD Request..."+ibmReqWrapper.getXml());
		  
		   	return super.parseIBMRequest(ibmReqWrapper);
		   	
		}
	
	/**
	 * Writes one audit row per call and looks up its own DAO each time. It is static, so it
	 * depends only on its arguments. The service status it stores repeats the decision made in
	 * process, checking the return code for null explicitly.
	 */
	protected static void createPaymentServiceMessageRecord(Long paymentId,IBMWebservicesTRXWrapper ibmResponse,
			String serviceAction) throws ServiceLocatorException, EPWFDAOException {

		logger.info("(+) createPaymentServiceMessagerecord()");
		PaymentServiceMessageTableDao paymentSrvMsgDao = (PaymentServiceMessageTableDao) ServiceLocator.getInstance().getEJB(
				"com.minozo.epwf.services.dao.PaymentServiceMessageTableDao");
		PaymentServiceMessageTable paymentServiceMessageTbl = new PaymentServiceMessageTable();
		paymentServiceMessageTbl.setPaymentId(paymentId);
		paymentServiceMessageTbl.setServiceTransactionId(ibmResponse.getTransactionID());
		paymentServiceMessageTbl.setServiceActionCd(serviceAction);
		
		// Response code, message, timestamps, processor and bank code are copied only when result
		// info is present. In that case both the start time and the end time must be non-null,
		// because each is converted to a Timestamp.
		if (ibmResponse.getResultInfo() != null) {
		paymentServiceMessageTbl.setServiceResponseCd(ibmResponse.getReturnCd());
		paymentServiceMessageTbl.setServiceResponseDsc(ibmResponse.getMessage());
		paymentServiceMessageTbl.setServiceRequestDttm(new Timestamp(ibmResponse.getResStartTime().getTime()));
		paymentServiceMessageTbl.setServiceResponseDttm(new Timestamp(ibmResponse.getENDTime().getTime()));
		paymentServiceMessageTbl.setPaymentProcessorCd(ibmResponse.getProcessor());
		paymentServiceMessageTbl.setPaymentProcessorResponseCd(ibmResponse.getBankRespondCd()); }
		
		// The processor reference number is filled from the authorization code only when
		// authorization info is present.
		if (ibmResponse.getAuthorizationInfo() != null) {
		paymentServiceMessageTbl.setPaymentProcessorReferenceNo(ibmResponse.getAuthorizationCode()); }
		
		// Example: return code equal to the success constant gives Approved. The assumed-approval
		// constant with flag "TRUE" gives Assumed_Approval. A null code, or any other code, gives
		// Denied.
		if((ibmResponse.getReturnCd()!=null)&&(ibmResponse.getReturnCd()).equalsIgnoreCase(EPWFConstants.IBM_SUCCESS_RETURN_CD)){
		paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Approved.toString()); }
		
		else if((ibmResponse.getReturnCd() != null) && (ibmResponse.getReturnCd().equalsIgnoreCase(EPWFConstants.IBM_ASSUMED_APPROVAL_RETURN_CD))) {
			if((ibmResponse.getAssumedApprovalStatus() != null)&& (ibmResponse.getAssumedApprovalStatus().equalsIgnoreCase("true"))){
				paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Assumed_Approval.toString());
			}else {
				paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Denied.toString());
			}
		}else{
			paymentServiceMessageTbl.setServiceStatusCd(EPWFReferenceDataConstants.SERVICE_STATUS_CD.Denied.toString());
		}
		
		
		
		// The service type is Authorization for every row. A fresh AuditingFields object is
		// attached before createEntity persists the row.
		paymentServiceMessageTbl.setServiceTypeCd(EPWFReferenceDataConstants.SERVICE_TYPE_CD.Authorization.toString());
		paymentServiceMessageTbl.setAuditFields(new AuditingFields());
		paymentSrvMsgDao.createEntity(paymentServiceMessageTbl);
		logger.info("(-) createPaymentServiceMessagerecord()");
	}
}
