/*
 * Carries out wallet create, retrieve, update and delete requests against an external SOAP wallet
 * service and turns each result into an EPWF response wrapper. Create, update and delete load
 * credentials, open a stub via openConnection, seed a result holder with a placeholder, log the
 * outgoing request and make the call. buildSpeedpayWalletContentResponse then maps the returned
 * code to success or failure, logs the response and may persist a wallet record. Retrieve goes
 * through SpeedpayRetrieveWalletContentProcessor and maps each returned record to card or bank
 * details. The identifierMap field is written while a request is logged and read back when the
 * response is logged.
 */
package com.minozo.epwf.processor.walletmgmt;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.CustomResultInformation;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.SpeedpayPaymentType;
import com.centurylink.speedpay.SpeedpayTranstype;
import com.centurylink.speedpay.SpeedpayWalletPostResult;
import com.centurylink.speedpay.WalletRecord;
import com.centurylink.speedpay.WalletResult;
import com.centurylink.speedpay.holders.SpeedpayWalletPostResultHolder;
import com.minozo.epwf.bim.xmlSchema.TransactionStatusDocument;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.constants.EPWFCommonErrorCodes;
import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.common.validations.EPWFWalletCommonHelper;
import com.minozo.epwf.model.WalletRequest;
import com.minozo.epwf.services.dao.WalletRequestDao;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceResponseWrapper;
import com.minozo.epwf.wrappers.epwf.common.EPWFHeaderCommonWrapperHelper;
import com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SPEEDPAYWalletManagementProcessor implements
		WalletManagementProcessor {

	/**
	 * Plain diagnostic logger, separate from the structured transaction log below.
	 */
	private static Log logger = LogFactory
			.getLog(SPEEDPAYWalletManagementProcessor.class);

	/**
	 * Structured JSON logger writing asynchronously; every call to it in this class sits inside a
	 * catch of Throwable, so a logging failure never stops a wallet request.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(
			SPEEDPAYWalletManagementProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	/**
	 * Trust store path and pass phrase are read once, at class load, from the adapter property
	 * group; openConnection copies them into JVM-wide SSL system properties.
	 */
	private static final String trustKeyStore = MiscUtils
			.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils
			.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	/**
	 * Enum names that retrieve compares, ignoring case, against each apms entry to decide whether
	 * card or bank details go into the response.
	 */
	private String CARD = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.CARD.name();
	private String ACH = EPWFReferenceDataConstants.PAYMENT_METHOD_CD.ACH.name();

	/**
	 * Per-instance state replaced by determineIdentifiers; the private transactionLogger method
	 * computes it only when it is null, otherwise it reuses the map left by an earlier call on
	 * this instance.
	 */
	Map<String, String> identifierMap = null;

	/**
	 * Any exception from building the record, calling the service or building the response,
	 * including the rewrapped RemoteException from processCreateWallet, raises the failure alarm
	 * and yields a generic failed response with an empty error code.
	 */
	@Override
	public WalletManagementServiceResponseWrapper createWalletContent(
			WalletManagementServiceRequestWrapper request, String WalletRefNum, String vendorCd) {
		SpeedpayWalletPostResultHolder resultHolder = null;
		WalletManagementServiceResponseWrapper respWrapper = null;

		try{
			resultHolder = processCreateWallet(request);
			respWrapper = buildSpeedpayWalletContentResponse(request, resultHolder);
		} catch(Exception e){
			String requestId = request.getEPWFHeaderInfo().getRequestId();
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, "",
					"Exception Occurred While Processing the Request with SPEEDPAY");
		}

		return respWrapper;
	}

	/**
	 * Returns null when the service answers with no records and no error text, because neither
	 * branch below then assigns walletMgmtResponse.
	 */
	@Override
	public WalletManagementServiceResponseWrapper retriveWalletContent(
			WalletManagementServiceRequestWrapper request,
			Set<String> apms, Boolean limitData) {


		// The wallet reference number is the only key sent to the retrieve processor.
		String WalletRefNum = request.getWalletReferenceNumber();

		WalletManagementServiceResponseWrapper walletMgmtResponse = null;
		if (logger.isDebugEnabled()) {
			logger.debug("processSpeedPayRetrieveWalletContentRequest (+)");
		}
		String requestId = EPWFHeaderCommonWrapperHelper
				.getRequestId(request.getEPWFHeaderInfo());
		WalletResult walletResult = null;
		// The call and the mapping are in separate try blocks so a transport failure raises an
		// alarm, while a mapping or persistence failure does not.
		try {
			SpeedpayRetrieveWalletContentProcessor processor = new SpeedpayRetrieveWalletContentProcessor();
			walletResult = processor.process(WalletRefNum);
		} catch (IOException ioe) {
			logger.error("ERROR::\n" + MiscUtils.printStackTraceToString(ioe));
			sendAlarmForSpeedpayDown();
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, "", "SPEEDPAY DOWN");
		} catch (Exception e) {
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, "",
					"Exception Occurred While Processing the Request with SPEEDPAY");
		}

		try {
			// A null result raises a third, distinct alarm before returning a failed response.
			if (walletResult == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Null Response From SPEEDPAY");
				}
				sendAlarmForSpeedpay();

				return EPWFWalletCommonHelper.buildFailedResponse(requestId,
						"", "No response from SpeedPay");

			} else if ((walletResult.getWalletRecord() != null)
					&& (walletResult.getWalletRecord().length > 0)) {

				WalletRecord[] walletRecordArray = walletResult.getWalletRecord();
				// Arrays.asList gives a fixed-size list view over the returned array, which is
				// enough because the list is only read.
				List<WalletRecord> walletRecordsList = Arrays.asList(walletRecordArray);
				walletMgmtResponse = buildretrieveSpeedpayWalletContentResponse(
						WalletRefNum, request, walletRecordsList, apms, limitData);
				WalletRequestDao walletRequestDao = (WalletRequestDao) ServiceLocator
						.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
				// The stored wallet request is updated only when maintainWalletRecord says so and
				// a row exists for this reference; only the first returned record is used for it.
				boolean isRecReq = EPWFWalletCommonHelper.maintainWalletRecord(request);
				if (isRecReq) {
					WalletRequest walletRequest = EPWFWalletCommonHelper.
							getWalletRequestRecordByWalletRefVal(WalletRefNum);
					if (walletRequest != null) {
						WalletRecord walletRecord = walletRecordsList.get(0);
						SpeedpayPaymentType speedpayPaymentType = walletRecord.getPaymentType();
						// The payment type chooses which fields are copied: ACH stores the
						// transaction type as the bank account type, CC or ATM stores the card
						// type, and both prefix the debit account with four asterisks, e.g. "1234"
						// becomes "****1234". Other types change no account fields, yet the audit
						// fields below are still stamped.
						if (speedpayPaymentType.getValue() != null) {
							String value = speedpayPaymentType.getValue();
							if ("ACH".equals(value)) {
								walletRequest.setMaskedPaymentAcctNo("****" + walletRecord.getDebitAccount());
								walletRequest.setBankAcctTypeCd(walletRecord.getTransType().toString());
							} else if ("CC".equals(value) || "ATM".equals(value)) {
								walletRequest.setMaskedPaymentAcctNo("****" + walletRecord.getDebitAccount());
								walletRequest.setCardTypeCd(walletRecord.getCardType());
							}
						}
						// Stamps the update time and a fixed user name before merging the row back
						// through the DAO.
						walletRequest.getAuditFields().setLastUpdateDate(new Timestamp((new Date()).getTime()));
						walletRequest.getAuditFields().setLastUpdatedBy("EPWF_APP");
						walletRequestDao.merge(walletRequest);
					}
				}
			} else if (walletResult.getErrorText() != null) {

				walletMgmtResponse = buildSpeedpayErrorResponse(requestId,
						walletResult.getResponseCode(),
						walletResult.getErrorText());
			}
		} catch (Exception e) {
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("process SpeedPay retriveWalletContent (-)");
		}
		return walletMgmtResponse;
	}

	/**
	 * retrieveResponse is the earlier retrieve result; buildWalletRecord uses its matching card
	 * entry to fill fields the update request leaves out.
	 */
	@Override
	public WalletManagementServiceResponseWrapper updateWalletContent(
			WalletManagementServiceRequestWrapper request, String WalletRefNum,String vendorCd, WalletManagementServiceResponseWrapper retrieveResponse) {
		 logger.info("(+)updateWalletContent");
		SpeedpayWalletPostResultHolder walletResult = null;
		WalletManagementServiceResponseWrapper respWrapper = null;
		try{
			walletResult = processUpdateWallet(request, retrieveResponse);
			respWrapper = buildSpeedpayWalletContentResponse(request, walletResult);
		} catch(Exception e){
			String requestId = request.getEPWFHeaderInfo().getRequestId();
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, "",
					"Exception Occurred While Processing the Request with SPEEDPAY");
		}
		 logger.info("(-)updateWalletContent");

		return respWrapper;
	}

	/**
	 * Unlike create and update, a RemoteException from the service leaves this method as a thrown
	 * Exception instead of a failed response, so callers must handle both outcomes.
	 */
	@Override
	public WalletManagementServiceResponseWrapper deleteWalletContent(
			WalletManagementServiceRequestWrapper request, String instrumentId)
					throws Exception {
		 logger.info("(+)deleteWalletContent()");
		 WalletManagementServiceResponseWrapper respWrapper=null;
		// Credential loading sits outside the try, so a property failure propagates to the caller
		// rather than producing a failed response.
		AuthenticationInformation authenticationInformation = getAuthenticationInformation();
		SpeedpayWalletPostResultHolder resultHolder = new SpeedpayWalletPostResultHolder();
		try{
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub =
					(SpeedpayExtendedServiceSoap12Stub) openConnection();

			// Default result until the service fills the holder
			SpeedpayWalletPostResult speedpayWalletPostResult = setDummySpeedpayWalletPostResult();
			resultHolder.value = speedpayWalletPostResult;

			// The same id is parsed here for logging; if it is not numeric the log is skipped
			// silently and the parse before the service call throws NumberFormatException, which
			// the generic catch turns into a failed response.
			try {
				identifierMap = determineIdentifiers(request);
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.REQUEST,
						LoggerOptions.TRANSACTION_API.DELETE_WALLET, Long.parseLong(instrumentId),
						LoggerOptions.STATUS.SUCCESS,"");
			} catch (Throwable t) {	/* go ahead */}

			// The service fills resultHolder.value in place; the placeholder stays only if it does
			// not.
			speedpayExtendedServiceSoap12Stub
			.deleteWallet(Long.parseLong(instrumentId), authenticationInformation,
					resultHolder);
			respWrapper = buildSpeedpayWalletContentResponse(request, resultHolder);
		} catch (RemoteException e) {

			logger.error("SPEEDPAYWalletManagementProcessor failed at deleteWalletContent", e); 

			throw new Exception(
					"Exception caught in deleteWalletContent()of SPEEDPAYWalletManagementProcessor class "
							+ e);
		} catch(Exception e){
			String requestId = request.getEPWFHeaderInfo().getRequestId();
			logger.error("ERROR:\n"+MiscUtils.printStackTraceToString(e));
			sendAlarmForSpeedpayFailureResp();
			return EPWFWalletCommonHelper.buildFailedResponse(
					requestId, "",
					"Exception Occurred While Processing the Request with SPEEDPAY");
		}
		logger.info("(-)deleteWalletContent()");
		return respWrapper;
	}


	/**
	 * Each alarm helper sends one fixed code through AlarmLogger; they are protected and
	 * non-final, so a subclass may replace how alarms are sent.
	 */
	protected void sendAlarmForSpeedpayDown(){
		AlarmLogger.sendMessage("6033");
	}
	protected void sendAlarmForSpeedpay(){
		AlarmLogger.sendMessage("6031");
	}

	protected void sendAlarmForSpeedpayFailureResp(){
		AlarmLogger.sendMessage("6032");
	}

	/**
	 * Builds a fresh SOAP 1.2 stub on every call, reading the endpoint URL and timeout from
	 * properties each time. The timeout text must parse as an integer of milliseconds. Any
	 * failure, including a bad URL, a non-numeric timeout or a failed cast, is printed and
	 * rethrown as an Exception with the same message and cause.
	 */
	public Object openConnection() throws Exception {
		logger.info("(+)openConnection()");
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		// These System.setProperty calls change JVM-wide settings, so they affect every other
		// connection in the process, not just this stub; they set the URL protocol handler package
		// and the trust store used for TLS.
		System.setProperty("java.protocol.handler.pkgs","weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		try {
			String wsdlString = propertyManager.getStringProperty("EPWF.SpeedpayAdapters",
					"speedpay.RetrieveWSURL");
			URL endPoint = new URL(wsdlString);
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) speedpayExtendedServiceSoap;
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(propertyManager.
					getStringProperty("EPWF.SpeedpayAdapters", "speedpay.TimeOutInMilliSec")));
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("(-)openConnection()");
			throw new Exception(e.getMessage(), e);
		}
		logger.info("(-)openConnection()");
		return speedpayExtendedServiceSoap12Stub;
	}


	/**
	 * Reads the service user name and password from the adapter property group; only
	 * PropertyException is rewrapped, other runtime failures propagate unchanged.
	 */
	private AuthenticationInformation getAuthenticationInformation()
			throws Exception {
		AuthenticationInformation authenticationInformation = new AuthenticationInformation();
		try {
			String username = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName");
			String password = propertyManager.getStringProperty(EPWF_SPEEDPAY_ADAPTERS, "speedpay.Password");
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
		} catch (PropertyException e) {

			logger.error("SPEEDPAYWalletManagementProcessor failed at getAuthenticationInformation", e); 
			
			throw new Exception(
					"Exception caught in getAuthenticationInformation()of SPEEDPAYWalletManagementProcessor class "
							+ e);
		}
		return authenticationInformation;
	}

	/**
	 * Requires card details on the request, because the wallet id for both the log entry and the
	 * service call is parsed from the card instrument id. A non-numeric id throws
	 * NumberFormatException, which is not caught here and reaches updateWalletContent's generic
	 * catch.
	 */
	public SpeedpayWalletPostResultHolder processUpdateWallet(
			WalletManagementServiceRequestWrapper request, WalletManagementServiceResponseWrapper retrieveResponse)
					throws Exception {
		AuthenticationInformation authenticationInformation = getAuthenticationInformation();
		SpeedpayWalletPostResultHolder resultHolder = new SpeedpayWalletPostResultHolder();
		try {
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub =
					(SpeedpayExtendedServiceSoap12Stub) openConnection();

			// Default result until the service fills the holder
			SpeedpayWalletPostResult speedpayWalletPostResult = setDummySpeedpayWalletPostResult();
			resultHolder.value = speedpayWalletPostResult;

			WalletRecord walletRecord = buildWalletRecord(request, retrieveResponse);
			try {
				identifierMap = determineIdentifiers(request);
				// The logged payload pairs the numeric wallet id with describeWalletRecord's
				// masked summary, so full account and routing numbers are not written to this log.
				Map<String,Object> invokeSpeedpayMap = new HashMap<String ,Object>();
				invokeSpeedpayMap.put("WalletId", new Long(request.getWalletInstrumentDetails()
						.getCardDetails()
						.getInstrumentId()).longValue());
				invokeSpeedpayMap.put("WalletRecord", describeWalletRecord(walletRecord));
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.REQUEST,
						LoggerOptions.TRANSACTION_API.UPDATE_WALLET, invokeSpeedpayMap,
						LoggerOptions.STATUS.SUCCESS,"");
			} catch (Throwable t) {	/* go ahead */}

			speedpayExtendedServiceSoap12Stub.updateWallet(new Long(request
					.getWalletInstrumentDetails().getCardDetails()
					.getInstrumentId()), authenticationInformation,
					walletRecord, resultHolder);

		} catch (RemoteException e) {
			logger.error("SPEEDPAYWalletManagementProcessor failed at processUpdateWallet", e); 

			throw new Exception(
					"Exception caught in processUpdateWallet()of SPEEDPAYWalletManagementProcessor class "
							+ e);
		}
		return resultHolder;
	}

	/**
	 * Builds the record with no retrieve response, relying on the request type not being
	 * UpdateWalletContent, since buildWalletRecord's update branch reads from that response.
	 */
	public SpeedpayWalletPostResultHolder processCreateWallet(
			WalletManagementServiceRequestWrapper request)
					throws Exception {
		AuthenticationInformation authenticationInformation = getAuthenticationInformation();
		SpeedpayWalletPostResultHolder resultHolder = new SpeedpayWalletPostResultHolder();
		try {
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub =
					(SpeedpayExtendedServiceSoap12Stub) openConnection();

			// Default result until the service fills the holder
			SpeedpayWalletPostResult speedpayWalletPostResult = setDummySpeedpayWalletPostResult();
			resultHolder.value = speedpayWalletPostResult;

			// Passing null is possible only because the create request takes the card or bank
			// branch of buildWalletRecord.
			WalletRecord walletRecord = buildWalletRecord(request, null);
			
			try {
				identifierMap = determineIdentifiers(request);
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.REQUEST,
						LoggerOptions.TRANSACTION_API.INSERT_WALLET, describeWalletRecord(walletRecord),
						LoggerOptions.STATUS.SUCCESS,"");
			} catch (Throwable t) {	/* go ahead */}
			speedpayExtendedServiceSoap12Stub
			.insertWallet(authenticationInformation, walletRecord,
					resultHolder);
		} catch (RemoteException e) {
			logger.error("SPEEDPAYWalletManagementProcessor failed at processCreateWallet", e);
			throw new Exception(
					"Exception caught in processCreateWallet()of SPEEDPAYWalletManagementProcessor class "
							+ e);

		} 
		return resultHolder;
	}
	/**
	 * Returns a new placeholder on each call, so holders never share one: account type CARD,
	 * payment type CC, empty text fields and a one-element custom-result array holding an empty
	 * entry. Seeding the holder this way keeps holder.value non-null if the service leaves it
	 * untouched, so the null-response branch of buildSpeedpayWalletContentResponse is then not
	 * taken.
	 */
	public SpeedpayWalletPostResult setDummySpeedpayWalletPostResult()
			throws Exception {
		logger.info("(+)in setDummySpeedpayWalletPostResult");
		SpeedpayWalletPostResult speedpayWalletPostResult = new SpeedpayWalletPostResult();
		speedpayWalletPostResult.setAccountType(SpeedpayTranstype.CARD);

		CustomResultInformation[] customResultInformationArray = new CustomResultInformation[1];
		CustomResultInformation customResultInformation = new CustomResultInformation();

		customResultInformationArray[0] = customResultInformation;
		speedpayWalletPostResult
				.setCustomResultInformation(customResultInformationArray);
		speedpayWalletPostResult.setErrorText("");
		speedpayWalletPostResult.setLastFourDigitDebitAccount("");
		speedpayWalletPostResult.setPaymentType(SpeedpayPaymentType.CC);
		speedpayWalletPostResult.setWalletAccountNickName("");
		speedpayWalletPostResult.setWalletId("");
		logger.info("(-)in setDummySpeedpayWalletPostResult");
		return speedpayWalletPostResult;
	}

	/**
	 * Picks one of three branches in order: an update request fills fields from the request or
	 * from the matching retrieved card; otherwise card details mean a new card; otherwise bank
	 * account details mean a new ACH entry. Fields common to all paths are set afterwards.
	 */
	private WalletRecord buildWalletRecord(
			WalletManagementServiceRequestWrapper request,
			WalletManagementServiceResponseWrapper retrieveResponse)
					throws Exception {
		logger.info("(+)in buildWalletRecord");

		WalletRecord walletRecord = new WalletRecord();

		// Set Card Details and Bank Account Details
		com.minozo.epwf.xmlSchema.WalletMgmtSvcRequestDocument.WalletMgmtSvcRequest.WalletInstrumentDetails instrumentDetails = request
				.getWalletInstrumentDetails();

		if (request.getRequestType().toString()
				.equalsIgnoreCase(EPWFReferenceDataConstants.REQUEST_TYPE.UpdateWalletContent.name())) {
			// Only the retrieved card list is searched; if no entry matches the instrument id,
			// debit account, expiry and zip stay unset.
			if(retrieveResponse.getResponse().getCardDetailsList()!=null){
				List<com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> cardDetailsList = retrieveResponse
						.getResponse().getCardDetailsList();
				Iterator<com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> itr = cardDetailsList
						.iterator();
				while (itr.hasNext()) {
					com.minozo.epwf.xmlSchema.WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails ccDetails = itr
							.next();

					if ((ccDetails != null)
							&& ccDetails.getInstrumentId().equals(
									instrumentDetails.getCardDetails()
									.getInstrumentId())) {
						if(instrumentDetails.getCardDetails().getCardNumber()!=null){
							// An eight-character masked value starting with "*" loses its first
							// three characters, e.g. "****1234" becomes "*1234"; any other value
							// is sent as given.
							if (instrumentDetails.getCardDetails().getCardNumber().startsWith("*")&&instrumentDetails.getCardDetails().getCardNumber().length()==8){
								String pan=instrumentDetails.getCardDetails().getCardNumber().substring(3);
								walletRecord.setDebitAccount(pan);
							}else{
								walletRecord.setDebitAccount(instrumentDetails.getCardDetails().getCardNumber());
							}
						}else{
							// When the request omits the card number, the retrieved masked id gets
							// the same treatment, so "****5678" becomes "*5678".
							if (ccDetails.getMaskedPaymentAcctId().startsWith("*")&&ccDetails.getMaskedPaymentAcctId().length()==8){
								String pan=ccDetails.getMaskedPaymentAcctId().substring(3);
								walletRecord.setDebitAccount(pan);
							}else{
								walletRecord.setDebitAccount(ccDetails.getMaskedPaymentAcctId());
							}

						}
						// The request's expiry wins; otherwise the retrieved text is parsed, and
						// if that parse yields null the expiry is left unset.
						if (instrumentDetails.getCardDetails().getExpiryDate() != null) {
							Calendar expDate = instrumentDetails
									.getCardDetails().getExpiryDate();
							walletRecord.setExpirationDate(expDate);
						} else {
							Calendar expDate = MiscUtils
									.convertDateStrToCalendar(ccDetails
											.getExpiryDate());
							if (expDate != null) {
								walletRecord.setExpirationDate(expDate);
							}
						}

						if (!MiscUtils.isStringNullOrEmpty(instrumentDetails
								.getCardDetails().getZipCode())) {
							walletRecord.setDebitZip(instrumentDetails
									.getCardDetails().getZipCode());
						} else {
							walletRecord
							.setDebitZip(ccDetails.getZipCode());
						}

						// Stops at the first matching card, so a duplicate instrument id later in
						// the list is ignored.
						break;
					}
				}
			}
		} else if (instrumentDetails.getCardDetails() != null) {
			// On a new card, zip and expiry are set only when present, so missing values stay
			// unset rather than blank.
			if (!MiscUtils.isStringNullOrEmpty(instrumentDetails.getCardDetails().getZipCode())) {
				walletRecord.setDebitZip(instrumentDetails.getCardDetails().getZipCode());
			}
			if (instrumentDetails.getCardDetails().getExpiryDate() != null) {
				Calendar expDate = instrumentDetails
						.getCardDetails().getExpiryDate();
				walletRecord.setExpirationDate(expDate);
			}
			if(instrumentDetails.getCardDetails().getCardNumber()!=null){
				// A bare four-digit number gets a leading asterisk, so "1234" becomes "*1234", the
				// same form the update branch produces from "****1234"; anything else is sent
				// unchanged.
				if (!instrumentDetails.getCardDetails().getCardNumber().startsWith("*")
						&&instrumentDetails.getCardDetails().getCardNumber().length()==4){
					walletRecord.setDebitAccount("*"+
							instrumentDetails.getCardDetails().getCardNumber());
				}else{
					walletRecord.setDebitAccount(instrumentDetails.getCardDetails().getCardNumber());
				}
			}
		} else {
			// Needs both the bank details and an account type; an unrecognised type leaves the
			// transaction type unset, but payment type ACH, account, routing and default flag are
			// still filled.
			if ((instrumentDetails.getBankAcctDetails()) != null && (instrumentDetails.getBankAcctDetails().getBankAcctT()) != null) {
				if(instrumentDetails.getBankAcctDetails().getBankAcctT().toString().equalsIgnoreCase("CHECKING")){
					walletRecord.setTransType(SpeedpayTranstype.CHECKING);
				}else if(instrumentDetails.getBankAcctDetails().getBankAcctT().toString().equalsIgnoreCase("SAVINGS")){
					walletRecord.setTransType(SpeedpayTranstype.SAVINGS);
				}else if(instrumentDetails.getBankAcctDetails().getBankAcctT().toString().equalsIgnoreCase("MONEYMARKET")){
					walletRecord.setTransType(SpeedpayTranstype.MONEY_MARKET);
				}
				walletRecord.setPaymentType(SpeedpayPaymentType.ACH);
				walletRecord.setDebitAccount(instrumentDetails.getBankAcctDetails().getBankAcctNumber());
				walletRecord
				.setDebitRouting(instrumentDetails.getBankAcctDetails().getRoutingNumber());
				walletRecord.setDefaultWallet(instrumentDetails.getBankAcctDetails().getDefault());
			}
		}

		// Every path uses the wallet reference number as the credit account.
		walletRecord.setCreditAccount(request.getWalletReferenceNumber());

		// Runs on every path that has card details, update included, and overrides any earlier
		// transaction type, payment type and default flag with the card values.
		if (instrumentDetails.getCardDetails() != null) {

			walletRecord.setTransType(SpeedpayTranstype.CARD);

			// The wallet id is set only when the card's instrument id is non-empty, so on create
			// it normally stays unset for the service to assign.
			if (!(MiscUtils.isStringNullOrEmpty(instrumentDetails
					.getCardDetails().getInstrumentId()))) {
				walletRecord.setWalletId(instrumentDetails.getCardDetails()
						.getInstrumentId());
			}

			walletRecord.setPaymentType(SpeedpayPaymentType.CC);
			walletRecord
			.setDefaultWallet(instrumentDetails.getCardDetails().getDefault());
			if (instrumentDetails.getCardDetails().getCardLevelVal() != null) {
				walletRecord.setCvv(instrumentDetails.getCardDetails()
						.getCardLevelVal());
			}
		}

		// Without a customer name the nickname is the reference number, an underscore and the
		// current epoch milliseconds, e.g. reference "ABC" gives "ABC_" followed by those digits;
		// a null reference becomes the text "null".
		if (request.getCustomerName() != null
				&& request.getCustomerName().length() != 0) {
			walletRecord.setAccountNickName(request.getCustomerName());
		} else {
			walletRecord.setAccountNickName(new StringBuilder(
					String.valueOf(request.getWalletReferenceNumber())).append("_").append(
							(new Long(Calendar.getInstance().getTimeInMillis()))
							.toString()).toString());
		}

		// One Calendar instance serves as both the created and modified date, and both "by" fields
		// take the configured service user name.
		Calendar calendar = Calendar.getInstance();
		walletRecord.setCreatedDate(calendar);
		walletRecord.setCreatedBy(propertyManager.getStringProperty(
				EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName"));
		walletRecord.setModifiedDate(calendar);
		walletRecord.setModifiedBy(propertyManager.getStringProperty(
				EPWF_SPEEDPAY_ADAPTERS, "speedpay.UserName"));

		// All four authorisation and velocity flags start false on every record built here.
		walletRecord.setIsCreditAccountUnauthorized(false);
		walletRecord.setIsCreditPerDebitVelocityFailure(false);
		walletRecord.setIsDebitAccountUnauthorized(false);
		walletRecord.setIsDebitVelocityFailure(false);
		logger.info("(-)in buildWalletRecord");
		return walletRecord;
	}

	/**
	 * Maps the service result to a response and record status: a null holder or value fails, a
	 * positive code fails carrying that code and text, and code zero with empty text succeeds. A
	 * negative code, or zero with error text, matches neither branch, so the new empty wrapper is
	 * returned and recordStatus stays null.
	 */
	private WalletManagementServiceResponseWrapper buildSpeedpayWalletContentResponse(
			WalletManagementServiceRequestWrapper request,
			SpeedpayWalletPostResultHolder speedpayWalletPostResultHolder) {
		WalletManagementServiceResponseWrapper respWrapper = new WalletManagementServiceResponseWrapper();
		String requestId = request.getEPWFHeaderInfo().getRequestId();
		String recordStatus = null;
		if (speedpayWalletPostResultHolder == null
				|| speedpayWalletPostResultHolder.value == null) {
			respWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId,
					"", "No response from SPEEDPAY");
			respWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
			logger.info("SPEEDPAY Response is NULL");
			recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed
					.name();
		} else {
			// The numeric code becomes the error code string, e.g. 7 becomes "7", and the
			// service's error text is passed through as the message.
			if (speedpayWalletPostResultHolder.value
					.getResponseCode() > 0) {
				logger.info(
						new StringBuilder("SPEEDPAY.ResponseCode: ").append(
								speedpayWalletPostResultHolder.value
								.getResponseCode()).toString());
				logger.info(
						new StringBuilder("SPEEDPAY.ErrorText: ").append(
								speedpayWalletPostResultHolder.value
								.getErrorText()).toString());
				// If response code is greater than 0 then it is failure
				// with reponse code and errortext
				String errorText = speedpayWalletPostResultHolder.value
						.getErrorText();
				String errorCode = String
						.valueOf(speedpayWalletPostResultHolder.value
								.getResponseCode());
				respWrapper = EPWFWalletCommonHelper.buildFailedResponse(
						requestId, errorCode, errorText);
				respWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.F);
				recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Failed
						.name();
			} else if (speedpayWalletPostResultHolder.value
					.getResponseCode() == 0
					&& MiscUtils
					.isStringNullOrEmpty(speedpayWalletPostResultHolder.value
							.getErrorText())) {
				// If response code is == 0 and no error text then it
				// is success
				respWrapper = EPWFWalletCommonHelper.buildCommonResponse(
						request.getWalletReferenceNumber(), request);
				logger.info(
						new StringBuilder("SPEEDPAY.WalletAccountNickName: ")
						.append(speedpayWalletPostResultHolder.value
								.getWalletAccountNickName()).toString());
				logger.info(
						new StringBuilder("SPEEDPAY.WalletId: ")
						.append(speedpayWalletPostResultHolder.value
								.getWalletId()).toString());
				respWrapper.setTransactionStatus(TransactionStatusDocument.TransactionStatus.S);
				recordStatus = EPWFReferenceDataConstants.RECORD_STATUS_CD.Processed
						.name();
			}
		}
		// The response is logged before persistence and whatever the outcome, so the log shows the
		// service result even when the later save fails.
		transactionLogger(speedpayWalletPostResultHolder, request);

		//Maintain Wallet Record from responses by inserting into DB.
		try {
			boolean isRecReq = EPWFWalletCommonHelper.maintainWalletRecord(request);
			if (isRecReq) {
				WalletRequest walletRec = EPWFWalletCommonHelper.createOrUpdateWalletMgmtRecord(request, respWrapper, request.getWalletReferenceNumber(), recordStatus, "SPEEDPAY");
				// The wallet id returned by the service becomes the stored payment instrument
				// reference; a null id leaves whatever createOrUpdateWalletMgmtRecord set.
				if (speedpayWalletPostResultHolder!=null && speedpayWalletPostResultHolder.value != null
						&& speedpayWalletPostResultHolder.value.getWalletId() != null)
				{
					walletRec.setPmtInstRefVal(speedpayWalletPostResultHolder.value.getWalletId());
				}
				WalletRequestDao walletRequestDao = (WalletRequestDao) ServiceLocator
						.getInstance().getEJB("com.minozo.epwf.services.dao.WalletRequestDao");
				walletRec = walletRequestDao.merge(walletRec);
			}
		}catch (Exception ex) {
			respWrapper = EPWFWalletCommonHelper.buildFailedResponse(requestId, EPWFCommonErrorCodes.WALLET_RESPONSE_ERROR_SUB_SERVICE, "Internal Error, please try again.");
		}
		return respWrapper;
	}

	/**
	 * Converts each returned record into card or bank detail entries, filtered by the requested
	 * payment methods in apms. Any failure is rethrown wrapped in an Exception with this method's
	 * name, which the retrieve caller turns into the internal-error response.
	 */
	private WalletManagementServiceResponseWrapper buildretrieveSpeedpayWalletContentResponse(
			String WalletRefNum, WalletManagementServiceRequestWrapper reqWrapper, List<WalletRecord> walletRecordsList, Set<String> apms, Boolean limitData) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("buildretrieveSpeedpayWalletContentResponse(+)");
		}
		WalletManagementServiceResponseWrapper responseWrapper = null;
		try{
			responseWrapper = EPWFWalletCommonHelper.buildCommonResponse(
					WalletRefNum, reqWrapper);

			WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails respCardDtls = null;
			WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails respBankAcctDtls = null;
			ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails> respCardDtlsList= new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails>();
			ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails> respbankAcctDtlsList= new ArrayList<WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails>();
			// Both detail objects are created for every record but only one is filled, so the apms
			// checks below add at most the filled one.
			for (WalletRecord walletRecord : walletRecordsList) {
				respCardDtls = WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.CardDetails.Factory.newInstance();
				respBankAcctDtls = WalletMgmtSvcResponseDocument.WalletMgmtSvcResponse.BankAcctDetails.Factory.newInstance();
				// ACH or CHECK fills bank details and ATM or CC fills card details; any other
				// payment type leaves both empty, so the record appears in neither list.
				if ("ACH".equals(walletRecord.getPaymentType().getValue()) || "CHECK".equals(walletRecord.getPaymentType().getValue())) {
					if (!(MiscUtils.isStringNullOrEmpty(walletRecord.getDebitRouting()))) {
						respBankAcctDtls.setRoutingNumber(walletRecord.getDebitRouting());
					}
					if (walletRecord.getTransType() != null) {
						respBankAcctDtls.setAccountType(walletRecord.getTransType().getValue());
					}

					if (walletRecord.getDebitAccount() != null) {
						respBankAcctDtls.setMaskedPaymentAcctId("****"+walletRecord.getDebitAccount());
					}

					if (walletRecord.getWalletId() != null) {
						respBankAcctDtls.setInstrumentId(walletRecord.getWalletId());
					}
				} else if ("ATM".equals(walletRecord.getPaymentType().getValue()) || "CC".equals(walletRecord.getPaymentType().getValue())) {
					if (!(MiscUtils.isStringNullOrEmpty(walletRecord.getCardType()))) {
						respCardDtls.setCardBrand(walletRecord.getCardType());
					}
					if (walletRecord.getExpirationDate() != null) {
						// Expiry is shown as month and four-digit year, e.g. month 3 gives "03-"
						// followed by the year.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-yyyy");
						respCardDtls.setExpiryDate(dateFormatter.format(walletRecord.getExpirationDate().getTime()));
					}
					if (walletRecord.getDebitAccount() != null) {
						respCardDtls.setMaskedPaymentAcctId("****"+walletRecord.getDebitAccount());
					}

					if (walletRecord.getWalletId() != null) {
						respCardDtls.setInstrumentId(walletRecord.getWalletId());
					}
					// When limitData is true the zip code is left out of the card entry.
					if (!(limitData)) {
						respCardDtls.setZipCode(walletRecord.getDebitZip());
					}
				}

				// Each apms entry is matched against CARD and ACH ignoring case, and an entry is
				// kept only if at least one of its identifying fields is non-empty.
				Iterator<String> apmItr = apms.iterator();
				while (apmItr.hasNext()) {
					String apmValue = apmItr.next();
					if (apmValue.equalsIgnoreCase(CARD) &&
							((!(MiscUtils.isStringNullOrEmpty(respCardDtls.getCardBrand()))) ||
							(!(MiscUtils.isStringNullOrEmpty(respCardDtls.getExpiryDate()))) ||
							(!(MiscUtils.isStringNullOrEmpty(respCardDtls.getMaskedPaymentAcctId())))))
					{
						respCardDtlsList.add(respCardDtls);
						// The same list object is set on the wrapper again after each addition, so
						// the wrapper always holds the growing list.
						responseWrapper.setCardDetailsList(respCardDtlsList);
					}
					if (apmValue.equalsIgnoreCase(ACH) &&
							((!(MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getAccountType()))) ||
							(!(MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getRoutingNumber()))) ||
							(!(MiscUtils.isStringNullOrEmpty(respBankAcctDtls.getMaskedPaymentAcctId())))))
					{
						respbankAcctDtlsList.add(respBankAcctDtls);
						responseWrapper.setBankAccountDetailsList(respbankAcctDtlsList);
					}
				}

			}

		}catch(Exception e){
			throw new Exception(
					"Exception caught in buildretrieveSpeedpayWalletContentResponse method",
					e);
		}

		if (logger.isDebugEnabled()) {
			logger.info("buildretrieveSpeedpayWalletContentResponse(-)");

		}
		return responseWrapper;
	}

	/**
	 * Converts the numeric code to its decimal string, e.g. 42 becomes "42", and wraps any failure
	 * in a new Exception.
	 */
	private WalletManagementServiceResponseWrapper buildSpeedpayErrorResponse(
			String requestId, int errorCode, String speedpayErrorMessage)
					throws Exception {

		WalletManagementServiceResponseWrapper responseWrapper = null;

		try{
			responseWrapper = EPWFWalletCommonHelper.buildFailedResponse(
					requestId, new StringBuilder(String.valueOf(errorCode)).toString(), speedpayErrorMessage);
		}catch(Exception e){
			throw new Exception("Exception caught while building error response "+e);
		}

		return responseWrapper;
	}

	/**
	 * Writes one response entry to the structured log for each service call. A null holder logs
	 * NO_DATA with NO_RESPONSE, code zero with empty text logs success, and a non-zero code with
	 * text logs failure with "code : text". Any other combination logs failure with an empty
	 * message. All errors, including a null transaction API, are swallowed.
	 */
	private void transactionLogger(SpeedpayWalletPostResultHolder speedpayWalletPostResultHolder,
			WalletManagementServiceRequestWrapper request) {
		try {
			// Reuses the identifiers computed when the request was logged, computing them only
			// when none exist.
			identifierMap = identifierMap != null ? identifierMap : determineIdentifiers(request);
			if (speedpayWalletPostResultHolder == null
					|| speedpayWalletPostResultHolder.value == null) {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING,
						LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						getTransactionAPI(request), LoggerOptions.TRANSACTION_VALUE.NO_DATA.name(),
						LoggerOptions.STATUS.FAILURE,LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.name());
			} else if ((speedpayWalletPostResultHolder.value.getResponseCode() == 0)
					&& MiscUtils.isStringNullOrEmpty(speedpayWalletPostResultHolder.value.getErrorText())) {
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						getTransactionAPI(request), speedpayWalletPostResultHolder.value,
						LoggerOptions.STATUS.SUCCESS,"");
			} else if ((speedpayWalletPostResultHolder.value.getResponseCode() != 0)
					&& (!(MiscUtils.isStringNullOrEmpty(speedpayWalletPostResultHolder.value.getErrorText())))) {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						getTransactionAPI(request), speedpayWalletPostResultHolder.value,
						LoggerOptions.STATUS.FAILURE,((new StringBuilder(
								String.valueOf(speedpayWalletPostResultHolder.value.getResponseCode()))).append(" : ")
								.append(speedpayWalletPostResultHolder.value.getErrorText())).toString());
			} else {
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.OBJECT,
						LoggerOptions.FORMAT.OBJECT, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SPEEDPAY,
						LoggerOptions.IDENTIFIER_TYPE.valueOf(identifierMap.get("IDENTIFIER_TYPE")),
						identifierMap.get("IDENTIFIER_VALUE"), LoggerOptions.TRANSACTION_TYPE.RESPONSE,
						getTransactionAPI(request), speedpayWalletPostResultHolder.value,
						LoggerOptions.STATUS.FAILURE,"");
			}
		}catch (Throwable t) {	/* go ahead */}
	}

	/**
	 * Summarises only wallet id, payment type, transaction type and the masked debit account and
	 * routing number for logging; a null record yields an empty map.
	 */
	private Map<String, Object> describeWalletRecord(WalletRecord walletRecord) {
		Map<String, Object> description = new HashMap<String, Object>();
		if (walletRecord != null) {
			description.put("WalletId", walletRecord.getWalletId());
			description.put("PaymentType", walletRecord.getPaymentType());
			description.put("TransType", walletRecord.getTransType());
			description.put("DebitAccount", maskLastFour(walletRecord.getDebitAccount()));
			description.put("DebitRouting", maskLastFour(walletRecord.getDebitRouting()));
		}
		return description;
	}

	/**
	 * Keeps only the last four characters behind four asterisks: "123456789" gives "****6789",
	 * anything of four characters or fewer gives "****", and null stays null.
	 */
	private String maskLastFour(String value) {
		if (value == null) {
			return null;
		}
		if (value.length() <= 4) {
			return "****";
		}
		return "****" + value.substring(value.length() - 4);
	}

	/**
	 * Prefers the wallet reference number, then the billing account id, else UNKNOWN with an empty
	 * value. It replaces the identifierMap field on every call, and any exception leaves the
	 * partly filled map in place.
	 */
	private Map<String, String> determineIdentifiers(WalletManagementServiceRequestWrapper request) {
		try {
			identifierMap = new HashMap<String, String>();
			if (request!= null && request.getWalletReferenceNumber() != null) {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.WALLET_ID.name());
				identifierMap.put("IDENTIFIER_VALUE", request.getWalletReferenceNumber());
			} else if (request!= null && request.getBillingAccountId() != null) {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID.name());
				identifierMap.put("IDENTIFIER_VALUE", request.getBillingAccountId());
			} else {
				identifierMap.put("IDENTIFIER_TYPE", LoggerOptions.IDENTIFIER_TYPE.UNKNOWN.name());
				identifierMap.put("IDENTIFIER_VALUE", "");
			}
		} catch (Exception e) {	/* go Ahead */ }
		return identifierMap;
	}

	/**
	 * Maps the request type name to the logging API; an unknown name makes valueOf throw, which is
	 * swallowed, so the result is null, as it also is for a null request or request type.
	 */
	private LoggerOptions.TRANSACTION_API getTransactionAPI(WalletManagementServiceRequestWrapper request) {
		LoggerOptions.TRANSACTION_API transactionApi = null;
		try {
			if (request != null && request.getRequestType() != null) {
				switch (EPWFReferenceDataConstants.REQUEST_TYPE.valueOf(request.getRequestType().toString())) {
				case RetrieveWalletContent:
					transactionApi = LoggerOptions.TRANSACTION_API.GET_WALLET_INFO;
					break;
				case CreateWalletContent:
					transactionApi = LoggerOptions.TRANSACTION_API.INSERT_WALLET;
					break;
				case UpdateWalletContent:
					transactionApi = LoggerOptions.TRANSACTION_API.UPDATE_WALLET;
					break;
				case DeleteWalletContent:
					transactionApi = LoggerOptions.TRANSACTION_API.DELETE_WALLET;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {/* go ahead */}
		return transactionApi;
	}
}
