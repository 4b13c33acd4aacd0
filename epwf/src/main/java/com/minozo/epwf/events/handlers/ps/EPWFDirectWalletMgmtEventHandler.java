/*
 * Handles wallet management requests that arrive as XML and answers each with response XML. The
 * request is parsed and logged, and then checked against its schema. If a project code definition
 * matches, the billing account region is filled in. The calling application is then checked, and
 * the request goes to a processor chosen by its request type. RetrieveWalletContent requests that
 * carry a billing account but no wallet reference are answered here from the latest enrollment
 * record. The paymentInstrumentsRequiredFlag field is set by the two-argument entry point and read
 * when dispatching. Failures become failed responses with error codes, and response logging never
 * stops a response from being returned.
 */
package com.minozo.epwf.events.handlers.ps;

import com.minozo.epwf.bim.xmlSchema.ErrorListDocument.ErrorList;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.DateUtil;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions.FORMAT;
import com.minozo.epwf.common.utils.logger.LoggerOptions.IDENTIFIER_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.LEVEL;
import com.minozo.epwf.common.utils.logger.LoggerOptions.MODE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS;
import com.minozo.epwf.common.utils.logger.LoggerOptions.STATUS_MESSAGE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.SYSTEM;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_API;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_TYPE;
import com.minozo.epwf.common.utils.logger.LoggerOptions.TRANSACTION_VALUE;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.events.handlers.EventHandlerHelper;
import com.minozo.epwf.model.ApplicationDef;
import com.minozo.epwf.model.EnrollmentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.processor.walletmgmt.CreateWalletContentProcessor;
import com.minozo.epwf.processor.walletmgmt.DeleteWalletContentProcessor;
import com.minozo.epwf.processor.walletmgmt.EnrollAndUnEnrollAutoPayProcessor;
import com.minozo.epwf.processor.walletmgmt.HCDInitiateTokenAndDeTokenSessionProcessor;
import com.minozo.epwf.processor.walletmgmt.InitiateWalletSessionProcessor;
import com.minozo.epwf.processor.walletmgmt.RetrieveWalletContentProcessor;
import com.minozo.epwf.processor.walletmgmt.UpdateWalletContentProcessor;
import com.minozo.epwf.services.cache.ApplicationDefCache;
import com.minozo.epwf.services.cache.ProjectCodeDefCache;
import com.minozo.epwf.services.dao.ApplicationDefDao;
import com.minozo.epwf.services.dao.EnrollmentRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.BillingAcctRegionDocument;
import com.minozo.epwf.xmlSchema.EPWFHeaderInfoDocument.EPWFHeaderInfo;
import com.minozo.epwf.xmlSchema.PaymentScheduleTypeDocument;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails;
import com.minozo.epwf.xmlSchema.WalletTypeDocument;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class EPWFDirectWalletMgmtEventHandler extends PaymentServiceHandlerBase{

	private static Log logger = LogFactory.getLog(EPWFDirectWalletMgmtEventHandler.class);
	/**
	 * A static asynchronous JSON transaction logger, shared by every instance, that records one
	 * request entry and the response entries built by the two transactionLogger helpers.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(EPWFDirectWalletMgmtEventHandler.class,FORMAT.JSON, MODE.ASYNC);

	/**
	 * Defaults to true. Only the two-argument handleEventMessage changes it, and the one-argument
	 * version never resets it. A value passed once therefore stays on this instance for later
	 * one-argument calls. It is passed to the wallet session, create, retrieve, update and delete
	 * processors.
	 */
	private boolean paymentInstrumentsRequiredFlag =  true;

	PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	/**
	 *  event pattern supported
	 */
	@Override
	public String getSupportedEventPattern(){
		return("WalletMgmtSvcRequest");
	}

	/**
	 * @param requestXml as String
	 */

	public String handleEventMessage(String requestXml, boolean paymentInstrumentsRequiredFlag)
	{
		// The flag is stored on the instance rather than passed along, because the one-argument
		// method below reads it from the field when it dispatches.
		this.paymentInstrumentsRequiredFlag =  paymentInstrumentsRequiredFlag;
		return handleEventMessage(  requestXml )  ;
	}

	/**
	 * Runs in a fixed order: parse, build the identifiers, log the request, validate the schema,
	 * derive the region, check the source application, then dispatch. Each check returns early
	 * with its own failed response XML. There are two levels of catch: errors thrown by a
	 * processor get code 10002, and errors anywhere earlier get code 10000.
	 */
	@Override
	public String handleEventMessage(String requestXml) {

		logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),"EVENT",requestXml,"",""));
	
		WalletManagementServiceResponseWrapper response = null;

		WalletManagementServiceRequestWrapper request = null;

		// Stays "UNKNOWN" if the wrapper constructor or the header lookup throws. That value is
		// then used as the request id in the 10000 failure response.
		String requestId="UNKNOWN";

		// Left null if parsing fails, so the catch path's transactionLogger call throws inside its
		// own try and writes no response entry.
		Map<String,String> identifierMap = null;

		try{
			request = new WalletManagementServiceRequestWrapper(requestXml);

			requestId =  EPWFHeaderCommonWrapperHelper.getRequestId(request.getEPWFHeaderInfo());

			// Process identifierMap for different requestTypes.
			identifierMap = determineIdentifiers(request);

			// Transaction Logging
			try {
				// The request is logged before schema validation, so requests that fail validation
				// or are rejected still leave a request entry.
				transactionLogger.log(LEVEL.INFO, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
						IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
						TRANSACTION_TYPE.REQUEST, TRANSACTION_API.WALLET_MANAGEMENT, request.getXml(), STATUS.SUCCESS,"");
			} catch (Exception ex) {
				// transaction logging failures must not affect request processing
			}

			// Input xml Validations
			if( (response = checkWalletMgmtReqXmlValidations(requestId,request)) != null ){
				transactionLogger(request,response,identifierMap);
				return ( response.getXml() );
			}
		
			// The region is derived only when both the billing application id and the customer
			// type are present. Otherwise the request goes on with the region it already carries.
			if(request.getBillingApplicationId() != null && request.getCustomerType() != null){
				
				String inputChannelCd = null,srcApplCode = null;
				// The request's channel and source application are used only as a pair. If either
				// is null or empty, both take the header's message source system. For example,
				// with inputChannelId "IVR" and an empty srcApplicationId, both key parts become
				// the header value.
				if(!MiscUtils.isStringNullOrEmpty(request.getInputChannelId()) && !MiscUtils.isStringNullOrEmpty(request.getSrcApplicationId())){
					inputChannelCd = request.getInputChannelId();
					srcApplCode = request.getSrcApplicationId();
				}else{
					inputChannelCd = request.getEPWFHeaderInfo().getMessageSrcSystem();
					srcApplCode = request.getEPWFHeaderInfo().getMessageSrcSystem();
				}
				
				
					
				ProjectCodeDefCache projectCodeCache = ProjectCodeDefCache.getInstance();
				String paymentScheduleCd = null;
				
				// Wallet types ACT and PRF map to the ONE_TIME schedule, and REC maps to
				// RECURRING. Any other or absent wallet type leaves paymentScheduleCd null when
				// the key is built.
				String walletType = request.getWalletType() != null ? request.getWalletType().toString() : null;
				if(walletType != null && (WalletTypeDocument.WalletType.ACT.toString().equalsIgnoreCase(walletType) || WalletTypeDocument.WalletType.PRF.toString().equalsIgnoreCase(walletType))){
					paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.ONE_TIME.toString();
				}else if(walletType != null && WalletTypeDocument.WalletType.REC.toString().equalsIgnoreCase(walletType)){
					paymentScheduleCd = PaymentScheduleTypeDocument.PaymentScheduleType.RECURRING.toString();
				}
				
				
				// The cache key is made from billing application, customer type, source
				// application, input channel and payment schedule, in that order. The cache
				// decides how it handles a null schedule.
				String prjCodeKey = projectCodeCache.buildKey( request.getBillingApplicationId().toString(),request.getCustomerType().toString(), srcApplCode, inputChannelCd, paymentScheduleCd);
		
				// An empty key, or no matching definition, or one without a region code, leaves
				// the request's region unchanged without raising an error.
				if(!MiscUtils.isStringNullOrEmpty(prjCodeKey)){
					ProjectCodeDef prjCodeDef = projectCodeCache.getProjectCodeDef(prjCodeKey);
					
					if(prjCodeDef != null && ! MiscUtils.isStringNullOrEmpty(prjCodeDef.getRegionCd())){
						// Overwrites the region on the request wrapper itself, so the source check
						// and the processors all see the derived region.
						request.setBillingAcctRegion( BillingAcctRegionDocument.BillingAcctRegion.Enum.forString(prjCodeDef.getRegionCd()));
					}
					
				}
			}
			 // Source System Validations.
			if( (response = isValidWalletMgmtSourceApplication(requestId,request)) != null ){
				transactionLogger(request,response,identifierMap);
				return ( response.getXml() );
			}


			// All the Validations are done , hand the validated request off to the Service proxy.
			try{

				// Request types are compared by enum name, ignoring case. The first branch that
				// matches wins, so the order of the branches decides where overlapping types go.
				if ( request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateTokenSession.name()) ||
						request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateDeTokenSession.name())){
					HCDInitiateTokenAndDeTokenSessionProcessor hcdInitiateTokenAndDeTokenSessionProcessor=new HCDInitiateTokenAndDeTokenSessionProcessor();
					// This branch, and the InitiateWalletSession branch below, return the
					// processor's result directly and make no response transaction log call,
					// unlike the other branches.
					return	hcdInitiateTokenAndDeTokenSessionProcessor.handleInitiateTokenAndDeTokenSessionRequest(request);

				}else if( request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name() )
						|| request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name())){
					EnrollAndUnEnrollAutoPayProcessor enrollAndUnEnrollAutoPayProcessor = new EnrollAndUnEnrollAutoPayProcessor();
					String requestTypeResponse = enrollAndUnEnrollAutoPayProcessor.handleEnrollAndUnEnrollAutoPayRequest(request);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateWalletSession.name()) ){
					InitiateWalletSessionProcessor initWalletSession = new InitiateWalletSessionProcessor();
					return	initWalletSession.handleInitiateWalletSessionRequest(request, paymentInstrumentsRequiredFlag);
				}else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.CreateWalletContent.name() )){
					CreateWalletContentProcessor createWalletSession = new CreateWalletContentProcessor();
					String requestTypeResponse = createWalletSession.handleCreateWalletContentRequest(request, paymentInstrumentsRequiredFlag);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}// If the Request type is RetrieveWalletContent and the walletRefNbr is null, then we will consider it as an enrollment Inquiry. 
				else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name() ) && request.getBillingAccountId() != null && request.getWalletReferenceNumber() == null){
					String requestTypeResponse = getLatestEnrollmentRecordByBTN(request, response, requestId);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}
				else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.RetrieveWalletContent.name() )){
					RetrieveWalletContentProcessor initWalletSession = new RetrieveWalletContentProcessor();
					String requestTypeResponse = initWalletSession.handleRetrieveWalletContentRequest(request, paymentInstrumentsRequiredFlag);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name() )){
					UpdateWalletContentProcessor updateWalletSession = new UpdateWalletContentProcessor();
					String requestTypeResponse = updateWalletSession.handleUpdateWalletContentRequest(request,paymentInstrumentsRequiredFlag);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}else if(request.getRequestType().toString().equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.DeleteWalletContent.name() )){
					DeleteWalletContentProcessor deleteWalletSession = new DeleteWalletContentProcessor();
					String requestTypeResponse = deleteWalletSession.handleDeleteWalletContentRequest(request, paymentInstrumentsRequiredFlag);
					transactionLogger(request,requestTypeResponse,identifierMap);
					return requestTypeResponse;
				}else{
					
					// Reached when the type matches none of the branches above. The request is
					// answered with code 10015 and no processor is called.
					response = EPWFWalletCommonHelper.buildFailedResponse(requestId,"10015","Request  Not Supported");
					if(logger.isInfoEnabled()){
						logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),"EVENT_RESPONSE",response.getXml(),"",""));
					}
					transactionLogger(request,response,identifierMap);
					return ( response.getXml() );

				}
			}
			catch ( Exception e ){
				// The same alarm code is sent from both catch levels and from the enrollment
				// lookup, so the alarm alone does not show where the failure happened.
				AlarmLogger.sendMessage( "5060" );
				logger.error( "ERROR:\n" + MiscUtils.printStackTraceToString( e ));

				// Exceptions thrown by processors or by the enrollment inquiry end up here and get
				// code 10002, which keeps them apart from the parsing and validation failures
				// handled by the outer catch.
				response = EPWFWalletCommonHelper.buildFailedResponse(requestId,"10002","Received an Error calling EPWF Sub Service.");
				transactionLogger(request,response,identifierMap);
				return ( response.getXml() );
			}


		}
		catch ( Exception e ){
			AlarmLogger.sendMessage( "5060" );
			logger.error( "ERROR:\n" + MiscUtils.printStackTraceToString( e ));

			// Covers failures in parsing, identifier building, validation, region derivation and
			// the source check. The request id may still be "UNKNOWN" here if parsing failed.
			response = EPWFWalletCommonHelper.buildFailedResponse(requestId,"10000","Internal EPWF Error, the request was not processed.");
			transactionLogger(request,response,identifierMap);
			return ( response.getXml() );

		}

	}

	// Validates that the Source Application has an application definition.
	private WalletManagementServiceResponseWrapper isValidWalletMgmtSourceApplication(String requestId,WalletManagementServiceRequestWrapper walletMgmtRequest){

		if(logger.isDebugEnabled()){
			logger.debug("isValidCallingApplicationForEPWFWalletSrv (+)");
		}

		WalletManagementServiceResponseWrapper response = null;
		String sourceSystem = null;
		try{
			ApplicationDefDao applicationDefDao =  (ApplicationDefDao) ( ServiceLocator.getInstance().getEJB( "com.minozo.epwf.services.dao.ApplicationDefDao" ));
			// The request's source application id is preferred. The header's message source system
			// is used only when that id is null or empty.
			if(!MiscUtils.isStringNullOrEmpty(walletMgmtRequest.getSrcApplicationId())){
				sourceSystem = walletMgmtRequest.getSrcApplicationId();
			}else{
				sourceSystem = walletMgmtRequest.getEPWFHeaderInfo().getMessageSrcSystem();
			}

			ApplicationDef applicationDef = ApplicationDefCache.getInstance().getApplicationDef(sourceSystem);

			// The cache lookup runs before the empty check, so an empty sourceSystem is still
			// passed to getApplicationDef. It is rejected here whatever the cache returns.
			if( MiscUtils.isStringNullOrEmpty( sourceSystem ) || applicationDef== null){

				ErrorList eList = EventHandlerHelper.buildErrorList( "10013", "Application Not Allowed to Access EPWF Wallet Services" );
				ArrayList <ErrorList>errorArrayList= new ArrayList<ErrorList>() ;
				errorArrayList.add(eList);

				response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId,errorArrayList.toArray(new ErrorList[0]));

				if(logger.isInfoEnabled()){
					logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),"EVENT_RESPONSE",response.getXml(),"",""));
				}
			}
		}catch(Exception e){
			// Any exception during the lookup is reported as a failed response rather than thrown,
			// so handleEventMessage's outer catch never sees it. The code "90004" is also used as
			// the message text.
			ErrorList eList = EventHandlerHelper.buildErrorList( "90004", "90004" );
			ArrayList <ErrorList>errorArrayList= new ArrayList<ErrorList>() ;
			errorArrayList.add(eList);

			response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId,errorArrayList.toArray(new ErrorList[0]));
			if(logger.isInfoEnabled()){
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),"EVENT_RESPONSE",response.getXml(),"",""));
			}
		}

		return response;

	}

	//  Input XML validation method.
	private WalletManagementServiceResponseWrapper checkWalletMgmtReqXmlValidations(String requestId,WalletManagementServiceRequestWrapper walletMgmtRequest){

		if(logger.isDebugEnabled()){
			logger.debug("checkWalletMgmtReqXmlValidations (+)");
		}
		WalletManagementServiceResponseWrapper response = null;

		if ( ! walletMgmtRequest.validate( ) ){

			ErrorList eList = EventHandlerHelper.buildErrorList("90003", walletMgmtRequest.getRequestWrapperErrorMessage() );
			ArrayList <ErrorList>errorArrayList= new ArrayList<ErrorList>() ;
			errorArrayList.add(eList);

			response = EPWFWalletCommonHelper.createFailedResponseWrapper(requestId,errorArrayList.toArray(new ErrorList[0]));

			if(logger.isInfoEnabled()){
				logger.info(EPWFLogFormatter.logXmlStr(this.getClass().getSimpleName(),"EVENT_RESPONSE",response.getXml(),"",""));
			}

		}
		if(logger.isDebugEnabled()){
			logger.debug("checkWalletMgmtReqXmlValidations (-)");
		}
		return response;
	}

	 // This Functionality not used by this Event Handler.
	@Override
	public String buildSuccessResponse(XmlObject request, Payment payment){

		return null;
	}

	 // This Functionality not used by this Event Handler.
	@Override
	public String buildFailedResponse(XmlObject request, Payment payment,int errorCode, String message) {

		return null;
	}

	// Builds an enrollment inquiry response from the latest enrollment record for the billing account.
	private String getLatestEnrollmentRecordByBTN(WalletManagementServiceRequestWrapper request, WalletManagementServiceResponseWrapper response,String requstId){
		logger.info("getLatestEnrollmentRecordByBTN(+)");
		EnrollmentRequest enrollmentReqRec = null;
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try{
			EnrollmentRequestDao enrollmentRequestDao = (EnrollmentRequestDao) ( ServiceLocator.getInstance().getEJB( "com.minozo.epwf.services.dao.EnrollmentRequestDao" ));
			// The lookup uses only the billing account id, so billing application and customer
			// type play no part in choosing the record.
			enrollmentReqRec = enrollmentRequestDao.getLatestEnrollmentRecordByBTN(request.getBillingAccountId());
			if(enrollmentReqRec != null){
				responseWrapper = new WalletManagementServiceResponseWrapper();

				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getWalletReferenceVal())){
					responseWrapper.setWalletReferenceNumber(enrollmentReqRec.getWalletReferenceVal());
				}
				// CARD fills one card details entry and ACH fills one bank details entry. Any
				// other payment method code adds neither list, but the response still succeeds
				// with the remaining fields.
				if(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.CARD.name().equals(enrollmentReqRec.getPaymentMethodCode())){
					CardDetails cardDetails = CardDetails.Factory.newInstance(); 
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getMaskedAccountNumber())){
						cardDetails.setMaskedPaymentAcctId(enrollmentReqRec.getMaskedAccountNumber());
					}
					if(enrollmentReqRec.getExpDate() != null){
						// The expiry is written as text through DateUtil's MMddyyyy formatter, so
						// a month and day of 03/07 in 2025 would read "03072025".
						cardDetails.setExpiryDate(DateUtil.formatDateMMddyyyy(enrollmentReqRec.getExpDate()));
					}
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getCardType())){
						cardDetails.setCardBrand(enrollmentReqRec.getCardType());
					}
					
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getZipCode())){
						cardDetails.setZipCode(enrollmentReqRec.getZipCode());
					}

					// The schema models these details as a list, so the single card entry is
					// wrapped in a one-item list.
					ArrayList<CardDetails> cardDetailsList = new ArrayList<CardDetails>();
					cardDetailsList.add(cardDetails);
					responseWrapper.setCardDetailsList(cardDetailsList);

				}else if(EPWFReferenceDataConstants.AUTOPAY_METHOD_CODES.ACH.name().equals(enrollmentReqRec.getPaymentMethodCode())){
					BankAcctDetails bankAcctDetails = BankAcctDetails.Factory.newInstance();
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getRoutingNumber())){
						bankAcctDetails.setRoutingNumber(enrollmentReqRec.getRoutingNumber());
					}
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getMaskedAccountNumber())){
						bankAcctDetails.setMaskedPaymentAcctId(enrollmentReqRec.getMaskedAccountNumber());
					}
					if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getBankAccountType())){
						bankAcctDetails.setAccountType(enrollmentReqRec.getBankAccountType());
					}

					// As with cards, the single bank entry is wrapped in a one-item list to match
					// the list setter.
					ArrayList<BankAcctDetails> bankDetailsList = new ArrayList<BankAcctDetails>();
					bankDetailsList.add(bankAcctDetails);

					responseWrapper.setBankAccountDetailsList(bankDetailsList);
				}
				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getBillingAppAccntId())){
					responseWrapper.setBillingAccounttId(enrollmentReqRec.getBillingAppAccntId());
				}
				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getCustomerName())){
					responseWrapper.setCustomerName(enrollmentReqRec.getCustomerName());
				}
				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getResponseOrdernumber())){
					responseWrapper.setOrderNumber(enrollmentReqRec.getResponseOrdernumber());
				}
				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getEmailId())){
					responseWrapper.setEmailAddress(enrollmentReqRec.getEmailId());
				}
				// Record status is matched ignoring case. Only Processed and Failed pass through,
				// and every other value, including null, is reported as Pending.
				if(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name().equalsIgnoreCase(enrollmentReqRec.getRecordStatusCd())){
					responseWrapper.setEnrollmentStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed.name());
				}else if (EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name().equalsIgnoreCase(enrollmentReqRec.getRecordStatusCd())){
					responseWrapper.setEnrollmentStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed.name());
				}else{
					responseWrapper.setEnrollmentStatus(EPWFReferenceDataConstants.RECORD_STATUS_CD.Pending.name());
				}
				// The service action code is mapped to an autopay enrollment type. A non-empty
				// code that matches none of the three actions leaves the enrollment type unset.
				if(!MiscUtils.isStringNullOrEmpty(enrollmentReqRec.getServiceActionCd())){
					if(EPWFReferenceDataConstants.REQUEST_TYPE.EnrollAutopay.name().equalsIgnoreCase(enrollmentReqRec.getServiceActionCd()) ){
						responseWrapper.setEnrollmentType(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayEnrollment.name());
					}else if(EPWFReferenceDataConstants.REQUEST_TYPE.UnEnrollAutopay.name().equalsIgnoreCase(enrollmentReqRec.getServiceActionCd()) ){
						responseWrapper.setEnrollmentType(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayDeEnrollment.name());
					}else if(EPWFReferenceDataConstants.REQUEST_TYPE.ModifyEnrollAutoPay.name().equalsIgnoreCase(enrollmentReqRec.getServiceActionCd()) ){
						responseWrapper.setEnrollmentType(EPWFReferenceDataConstants.AUTOPAY_REQUEST_TYPES.AutoPayModifyEnrollment.name());
					}
				}
				// The response header is built here rather than copied from the request: source
				// system "EPWF", the caller's request id, and the current time.
				EPWFHeaderInfo header = EPWFHeaderInfo.Factory.newInstance();
				header.setMessageSrcSystem("EPWF");
				header.setRequestId(requstId);
				header.setSendTimeStamp(Calendar.getInstance());
				responseWrapper.setEPWFHeaderInfo(header);
				// Status S is what makes the response transactionLogger write this as a SUCCESS
				// entry.
				responseWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);

			}else{
				responseWrapper = 	EPWFWalletCommonHelper.buildFailedResponse(requstId,"10016","No Enrollment Record found for the given BTN, and Billing Application Code");
			}
		}catch(Exception ex){
			AlarmLogger.sendMessage("5060");
			logger.error( "ERROR:\n" + MiscUtils.printStackTraceToString( ex ));
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(requstId,"10000","Internal EPWF Error, the request was not processed.");
			// Returns from inside the catch so the exit debug line below runs only on the paths
			// that did not throw.
			return ( responseWrapper.getXml() );
		}
		logger.info("getLatestEnrollmentRecordByBTN(-)");
		return ( responseWrapper.getXml() );
	}


	  // Transaction Logging.
		private void transactionLogger(WalletManagementServiceRequestWrapper request, WalletManagementServiceResponseWrapper response,Map<String,String> identifierMap) {
			try {
				if(response != null){
					// Error entries are checked before the transaction status, so a response that
					// has both an error entry and status S is logged as a failure.
					if((response.getResponse()!= null && response.getResponse().getErrorListList() != null && !response.getResponse().getErrorListList().isEmpty() && response.getResponse().getErrorListList().get(0) != null)){
						transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
							IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
							TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.FAILURE,
							response.getResponse().getErrorListList().get(0).getErrorCode() + " : " + response.getResponse().getErrorListList().get(0).getErrorMessage());
					}else if((response.getTransactionStatus()!= null && "S".equalsIgnoreCase(response.getTransactionStatus().toString()))){
						transactionLogger.log(LEVEL.INFO, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
								IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
								TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.SUCCESS,"");
					}else{
						transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
								IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
								TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.FAILURE,"");
					}	
				}else{
					transactionLogger.log(LEVEL.ERROR, FORMAT.STRING, FORMAT.STRING, request.getSrcApplicationId(), SYSTEM.EPWF,
		    				IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
		    				TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.toString());
				}
			} catch (Exception ex) {
				// transaction logging failures must not affect request processing
			}
		}


	  // Transaction Logging. for Identifier Map
		private Map<String, String> determineIdentifiers(WalletManagementServiceRequestWrapper request) {
	    	
	    	Map<String, String> identifierMap = new HashMap<String, String>();
	    	
	    	 if(request.getRequestType() != null && request.getWalletReferenceNumber() != null && 
	    			!(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateTokenSession.name()).equalsIgnoreCase(request.getRequestType().toString()) &&
	    			!(EPWFReferenceDataConstants.REQUEST_TYPE.InitiateDeTokenSession.name()).equalsIgnoreCase(request.getRequestType().toString())){
	    		// The type is stored with name(), so the later IDENTIFIER_TYPE.valueOf lookups
	    		// always get a valid constant name.
	    		identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.WALLET_ID.name());
	    		identifierMap.put("IDENTIFIER_VALUE", request.getWalletReferenceNumber());
	    	}else if(request.getUserId() != null){
	    		identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.USER_ID.name());
	    		identifierMap.put("IDENTIFIER_VALUE", request.getUserId());
	    	}else if(request.getBillingAccountId() != null){
	    		identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name());
	    		identifierMap.put("IDENTIFIER_VALUE", request.getBillingAccountId());
	    	}else{
	    		identifierMap.put("IDENTIFIER_TYPE", IDENTIFIER_TYPE.UNKNOWN.name());
	    		identifierMap.put("IDENTIFIER_VALUE", "");
	    	}
	    	
	    	return identifierMap;
	    }      

		/**
		 * Overload for processors that return XML text. It parses the text into a response wrapper
		 * and then uses the same error, status S and otherwise rules as the wrapper version. If
		 * parsing throws, the exception is swallowed and no response entry is written.
		 */
		private void transactionLogger(WalletManagementServiceRequestWrapper request, String requestTypeResponse, Map<String, String> identifierMap) {
			WalletManagementServiceResponseWrapper response =null;
			try {
				if(requestTypeResponse != null){
					// The text is parsed back into a wrapper only so that its error list and
					// transaction status can be read for the log entry.
					response = new WalletManagementServiceResponseWrapper(requestTypeResponse);
					if(response != null){
						if((response.getResponse()!= null && response.getResponse().getErrorListList() != null && !response.getResponse().getErrorListList().isEmpty() && response.getResponse().getErrorListList().get(0) != null)){
							transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
								IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
								TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.FAILURE,
								response.getResponse().getErrorListList().get(0).getErrorCode() + " : " + response.getResponse().getErrorListList().get(0).getErrorMessage());
						}else if((response.getTransactionStatus()!= null && "S".equalsIgnoreCase(response.getTransactionStatus().toString()))){
							transactionLogger.log(LEVEL.INFO, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
									IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
									TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.SUCCESS,"");
						}else{
							transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
									IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
									TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, response.getXml(), STATUS.FAILURE,"");
						}	
					}else{
						transactionLogger.log(LEVEL.ERROR, FORMAT.XML, FORMAT.JSON, request.getSrcApplicationId(), SYSTEM.EPWF,
								IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
								TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, requestTypeResponse, STATUS.FAILURE,"");
					}
				}else{
					// A null processor result is logged in STRING format as NO_DATA with the
					// NO_RESPONSE message, the same way the wrapper overload logs a null response.
					transactionLogger.log(LEVEL.ERROR, FORMAT.STRING, FORMAT.STRING, request.getSrcApplicationId(), SYSTEM.EPWF,
		    				IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")), identifierMap.get("IDENTIFIER_VALUE"),
		    				TRANSACTION_TYPE.RESPONSE, TRANSACTION_API.WALLET_MANAGEMENT, TRANSACTION_VALUE.NO_DATA.toString(), STATUS.FAILURE,STATUS_MESSAGE.NO_RESPONSE.toString());
				}
			} catch (Exception ex) {
				// transaction logging failures must not affect request processing
			}
			
		}
}
