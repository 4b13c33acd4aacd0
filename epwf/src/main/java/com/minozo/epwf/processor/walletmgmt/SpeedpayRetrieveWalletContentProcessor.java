/*
 * Fetches a stored payment wallet from a remote SOAP service and returns the service's
 * WalletResult, looking it up either by a wallet reference number or by an instrument ID. Each
 * lookup first builds credentials, then opens a SOAP 1.2 stub. The stub's endpoint, credentials
 * and timeout come from the "EPWF.SpeedpayAdapters" property group, unless a site reference found
 * through the request wrapper replaces the endpoint and credentials. The request and the response
 * are each written to the structured transaction log, and fields of the first wallet record go to
 * the plain log. The optional request wrapper given at construction is the only per-instance input
 * that changes which site is called.
 */
package com.minozo.epwf.processor.walletmgmt;

import static com.minozo.epwf.common.utils.MiscUtils.isStringNullOrEmpty;

import com.centurylink.speedpay.AuthenticationInformation;
import com.centurylink.speedpay.SpeedpayExtendedServiceLocator;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap;
import com.centurylink.speedpay.SpeedpayExtendedServiceSoap12Stub;
import com.centurylink.speedpay.WalletRecord;
import com.centurylink.speedpay.WalletResult;
import com.centurylink.speedpay.holders.WalletResultHolder;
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
import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.cache.SpeedpaySiteRefCache;
import com.minozo.epwf.wrappers.epwf.WalletManagementServiceRequestWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpeedpayRetrieveWalletContentProcessor
{
	/**
	 * Plain log for entry and exit markers and diagnostics, kept apart from the structured
	 * transaction log below.
	 */
	private static Log logger = LogFactory.getLog(SpeedpayRetrieveWalletContentProcessor.class);
	/**
	 * One structured transaction log shared by every instance, set up for JSON output in
	 * asynchronous mode.
	 */
	private static final Logger<Object> transactionLogger = LoggerFactory.INSTANCE.getInstance(SpeedpayRetrieveWalletContentProcessor.class, FORMAT.JSON, MODE.ASYNC);
	
	private PropertyManager propertyManager = PropertyManagerImpl.getInstance();

	private static final String EPWF_SPEEDPAY_ADAPTERS = "EPWF.SpeedpayAdapters";
	/**
	 * The trust store path and pass phrase are read once, when the class loads, and reused by
	 * every openConnection call. A later change to these properties is not seen by this class.
	 */
	private static final String trustKeyStore = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "keyStore");
	private static final String trustKeyStorePass = MiscUtils.getApplicationProperty(EPWF_SPEEDPAY_ADAPTERS, "trustedKeyPassPhrase");
	
	/**
	 * Stays null when the no-argument constructor is used. In that case openConnection and
	 * getAuthenticationInformation skip the site reference lookup and use only the configured URL
	 * and credentials.
	 */
	private WalletManagementServiceRequestWrapper request = null;
	
	private SpeedpaySiteRefCache siteRefCache = SpeedpaySiteRefCache.getInstance();
	
	public static String timeOut = null;
	Map<String,String> identifierMap = null;
	
	public SpeedpayRetrieveWalletContentProcessor()
	{
		
	}
	
	public SpeedpayRetrieveWalletContentProcessor(WalletManagementServiceRequestWrapper walletManagementServiceRequestWrapper)
	{
		// The wrapper supplies the billing application ID, customer type and input channel from
		// which getSiteRefDetails builds the project code.
		this.request = walletManagementServiceRequestWrapper;
	}

	/**
	 * Opens a connection to the speedpay service and returns the SOAP 1.2 stub.
	 * 
	 * @return the speedpay service stub
	 */
	public Object openConnection() throws Exception
	{
		// Returns the stub as Object, so callers cast it back to the concrete SOAP 1.2 stub type,
		// as both lookup methods do. Any failure is printed and rethrown wrapped in a plain
		// Exception that keeps the cause, including a malformed URL or a bad timeout value.
		logger.info("(+)openConnection()");
		
		SpeedpayExtendedServiceSoap speedpayExtendedServiceSoap = null;
		SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = null;
		// These are JVM-wide system properties, so every call resets them and they affect every
		// SSL connection in the process, not only this stub. They are set before the stub is
		// created so the configured JKS trust store is in place when it connects.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore", trustKeyStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustKeyStorePass);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		try
		{
			// The site reference URL, when present, overrides the configured service URL
			String wsdlString = propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.RetrieveWSURL");
			// getSiteRefDetails runs here and again in getAuthenticationInformation, and each call
			// does its own cache lookup.
			if(request != null){
				SpaySiteRef siteRef = getSiteRefDetails(request);				
				// The override applies only when a site reference was found and its URL is not the
				// sentinel "NA", compared ignoring case. Otherwise the configured service URL
				// stays in use.
				if(siteRef != null && !"NA".equalsIgnoreCase(siteRef.getSiteURL()))
					wsdlString = siteRef.getSiteURL();
			}
			URL endPoint = new URL(wsdlString);
			SpeedpayExtendedServiceLocator serviceLocator = new SpeedpayExtendedServiceLocator();
			speedpayExtendedServiceSoap  = serviceLocator.getSpeedpayExtendedServiceSoap12(endPoint);
			// The locator's SOAP 1.2 port is cast to the concrete stub type because setTimeout is
			// called on the stub itself.
			speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub)speedpayExtendedServiceSoap;
				
			// The property is in milliseconds, so a value of "30000" gives a 30-second timeout. A
			// non-numeric value throws NumberFormatException, which the catch below wraps.
			speedpayExtendedServiceSoap12Stub.setTimeout(Integer.valueOf(propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.TimeOutInMilliSec")));
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.info("(-)openConnection()");
			throw new Exception( e.getMessage(), e );
		}
		
		logger.info("(-)openConnection()");
		return speedpayExtendedServiceSoap12Stub;
	}
	
	/**
	 * This creates the raw authentication message for speedpay
	 * 
	 * @return the authentication information
	 */
	AuthenticationInformation getAuthenticationInformation(){
		
		// Credentials follow the same test as the endpoint in openConnection. A found site
		// reference whose URL is not "NA" replaces both the user name and the password, so the
		// endpoint and credentials are chosen by the same rule.
		AuthenticationInformation authenticationInformation = new AuthenticationInformation();
		try
		{
			String username = propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.UserName");;
			String password = propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "speedpay.Password");;
			
			if(request != null){
				SpaySiteRef siteRef = getSiteRefDetails(request);
				if(siteRef != null && !"NA".equalsIgnoreCase(siteRef.getSiteURL())){
					username = siteRef.getSiteAuthUser();
					password = siteRef.getSiteAuthPass();
				}
			}
			
			authenticationInformation.setUsername(username);
			authenticationInformation.setPassword(password);
		}
		catch (PropertyException e)
		{
			// When a property lookup fails, the error is logged and the method returns an
			// AuthenticationInformation with no user name or password set, instead of throwing.
			// The remote call then goes ahead with it.
			logger.error("SpeedpayRetrieveWalletContentProcessor failed at getAuthenticationInformation", e);
		}
		return authenticationInformation;
	}
	
		
	/**
	 * This consumes a Wallet Reference Number and returns a Wallet Result
	 * object which will have the wallet meta-data.
	 * 
	 * @param walletRefNum
	 * @return the wallet result
	 */
	public WalletResult process(String walletRefNum) throws Exception
	{
		// Steps run in this order: credentials, then the stub, then a request log entry, then the
		// remote call. The result comes back through the WalletResultHolder out-parameter rather
		// than as a return value. A null holder value is logged as no response and null is
		// returned, so callers must handle a null result.
		logger.info("(+)process()");
		WalletResult walletResult=null;
		
		try
		{
			
			logger.info("Retrieving wallet info for: "+walletRefNum);
			AuthenticationInformation authenticationInformation = getAuthenticationInformation(); 
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) openConnection();
			WalletResultHolder walletResultHolder = new WalletResultHolder();
			
			try{
				// The request entry uses the wallet reference as both the identifier and the
				// payload. The catch of Throwable keeps a logging failure from stopping the
				// lookup.
				transactionLogger.log(
						LEVEL.DEBUG,
						FORMAT.OBJECT,
						FORMAT.OBJECT,
						SYSTEM.EPWF.toString(),
						SYSTEM.SPEEDPAY,
						IDENTIFIER_TYPE.WALLET_ID,
						walletRefNum,
						TRANSACTION_TYPE.REQUEST,
						TRANSACTION_API.GET_WALLET_INFO,									
						walletRefNum,
						STATUS.SUCCESS,
						""
						);
			} catch (Throwable t) {
				/* Do nothing */
			}	
			
			speedpayExtendedServiceSoap12Stub.getWalletInfo(authenticationInformation, walletRefNum, 0, walletResultHolder);
			
			// The holder's value is null only if the remote call filled nothing in. A failed call
			// throws instead and ends in one of the catches below.
			if(walletResultHolder.value!=null){
				walletResult = walletResultHolder.value;
				
				
				// Only the first record is written to the plain log, and only when the array is
				// non-null and non-empty. All records reach the transaction log through the
				// response entry.
				if(walletResultHolder.value.getWalletRecord()!=null && walletResultHolder.value.getWalletRecord().length >0){
					logger.info("Account Nickname: "+walletResult.getWalletRecord()[0].getAccountNickName());
					logger.info("Card Brand: "+walletResult.getWalletRecord()[0].getCardType());
					logger.info("Debit Routing: "+walletResult.getWalletRecord()[0].getDebitRouting());
					logger.info("Debit Zip: "+walletResult.getWalletRecord()[0].getDebitZip());
					logger.info("LastFourDigitDebitAccount: "+walletResult.getWalletRecord()[0].getDebitAccount());
					logger.info("AccountType: "+walletResult.getWalletRecord()[0].getTransType());
					logger.info("Expiration Type: "+walletResult.getWalletRecord()[0].getExpirationDate());
					logger.info("Payment Type: "+walletResult.getWalletRecord()[0].getPaymentType());
				}			
				// Choosing between success and failure for the response entry is left to the
				// private transactionLogger method.
				transactionLogger(IDENTIFIER_TYPE.WALLET_ID, walletRefNum, walletResult);
			}
			else
			{
				logger.error("No Response from Speedpay");
				
				try{
					transactionLogger.log(
							LEVEL.WARN,
							FORMAT.STRING,
							FORMAT.STRING,
							SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY,
							IDENTIFIER_TYPE.WALLET_ID,
							walletRefNum,
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.GET_WALLET_INFO,									
							TRANSACTION_VALUE.NO_DATA.name(),
							STATUS.FAILURE,
							STATUS_MESSAGE.NO_RESPONSE.name()
							);
				} catch (Throwable t) {
					/* Do nothing */
				}
			}
			
			logger.info("(-)process()");
			return walletResult;
			
		}
		catch(IOException ioe)
		{
			// The error is rethrown as a new IOException with the original as its cause, so
			// callers can still tell I/O failures apart from other errors.
			logger.error("Caught IOException - SpeedpayRetrieveWalletContentProcessor", ioe);
			ioe.printStackTrace();
			throw new IOException("IOException caught in process()" +
				"of SpeedpayRetrieveWalletContentProcessor class ", ioe);
		}
		catch(Exception e)
		{
			// Any other exception is rethrown as a plain Exception whose message includes the
			// original's text.
			logger.error("Caught Exception - SpeedpayRetrieveWalletContentProcessor", e);
			logger.info("(-)process()");
			throw new Exception("Exception caught in process()" +
				"of SpeedpayRetrieveWalletContentProcessor class " + e);
		}		
	}
	
	/**
	 * This consumes a Instrument ID and returns a Wallet Result
	 * object which will have the wallet meta-data.
	 * 
	 * @param instrumentID
	 * @return the wallet result
	 */
	public WalletResult processRetrieveBasedOnInstrumentID(String instrumentID) throws Exception
	{
		// Follows the same steps as process. The instrument ID is passed to getWalletInfo in place
		// of a wallet reference and is logged under the INSTRUMENT_ID identifier type.
		logger.info("(+)process()");
		WalletResult walletResult=null;
		
		try
		{
			
			logger.info("Retrieving wallet info for: "+instrumentID);
			AuthenticationInformation authenticationInformation = getAuthenticationInformation(); 
			SpeedpayExtendedServiceSoap12Stub speedpayExtendedServiceSoap12Stub = (SpeedpayExtendedServiceSoap12Stub) openConnection();
			WalletResultHolder walletResultHolder = new WalletResultHolder();
			
			try{
				transactionLogger.log(
						LEVEL.DEBUG,
						FORMAT.OBJECT,
						FORMAT.OBJECT,
						SYSTEM.EPWF.toString(),
						SYSTEM.SPEEDPAY,
						IDENTIFIER_TYPE.INSTRUMENT_ID,
						instrumentID,
						TRANSACTION_TYPE.REQUEST,
						TRANSACTION_API.GET_WALLET_INFO,									
						instrumentID,
						STATUS.SUCCESS,
						""
						);
			} catch (Throwable t) {
				/* Do nothing */
			}	
			
			speedpayExtendedServiceSoap12Stub.getWalletInfo(authenticationInformation, instrumentID, 0, walletResultHolder);
			
			// A null holder value here is handled as in process: it is logged as no response and
			// null is returned.
			if(walletResultHolder.value!=null){
				walletResult = walletResultHolder.value;
				
				
				if(walletResultHolder.value.getWalletRecord()!=null && walletResultHolder.value.getWalletRecord().length >0){
					logger.info("Account Nickname: "+walletResult.getWalletRecord()[0].getAccountNickName());
					logger.info("Card Brand: "+walletResult.getWalletRecord()[0].getCardType());
					logger.info("Debit Routing: "+walletResult.getWalletRecord()[0].getDebitRouting());
					logger.info("Debit Zip: "+walletResult.getWalletRecord()[0].getDebitZip());
					logger.info("LastFourDigitDebitAccount: "+walletResult.getWalletRecord()[0].getDebitAccount());
					logger.info("AccountType: "+walletResult.getWalletRecord()[0].getTransType());
					logger.info("Expiration Type: "+walletResult.getWalletRecord()[0].getExpirationDate());
					logger.info("Payment Type: "+walletResult.getWalletRecord()[0].getPaymentType());
				}			
				transactionLogger(IDENTIFIER_TYPE.INSTRUMENT_ID, instrumentID, walletResult);
			}
			else
			{
				logger.error("No Response from Speedpay");
				
				try{
					transactionLogger.log(
							LEVEL.WARN,
							FORMAT.STRING,
							FORMAT.STRING,
							SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY,
							IDENTIFIER_TYPE.INSTRUMENT_ID,
							instrumentID,
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.GET_WALLET_INFO,									
							TRANSACTION_VALUE.NO_DATA.name(),
							STATUS.FAILURE,
							STATUS_MESSAGE.NO_RESPONSE.name()
							);
				} catch (Throwable t) {
					/* Do nothing */
				}
			}
			
			logger.info("(-)process()");
			return walletResult;
			
		}
		catch(IOException ioe)
		{
			logger.error("Caught IOException - SpeedpayRetrieveWalletContentProcessor", ioe);
			ioe.printStackTrace();
			throw new IOException("IOException caught in process()" +
				"of SpeedpayRetrieveWalletContentProcessor class ", ioe);
		}
		catch(Exception e)
		{
			logger.error("Caught Exception - SpeedpayRetrieveWalletContentProcessor", e);
			logger.info("(-)process()");
			throw new Exception("Exception caught in process()" +
				"of SpeedpayRetrieveWalletContentProcessor class " + e);
		}		
	}
	
	/**
	 * Logs the response of the wallet info retrieval operation
	 */
	private void transactionLogger(IDENTIFIER_TYPE identifierType, String identifierValue, WalletResult walletResult){
		// Every branch sits inside a catch of Throwable, so a problem while writing the response
		// entry never reaches the caller.
		try
		{
			
			if(walletResult != null)
			{
				// The record array is copied into a list so the log entry carries every record. A
				// null or empty array gives an empty list.
				List<WalletRecord> walletRecordList = new ArrayList<WalletRecord>();
				if(walletResult.getWalletRecord()!=null && walletResult.getWalletRecord().length >0){
					for(WalletRecord walletRecord : walletResult.getWalletRecord())
					{
						walletRecordList.add(walletRecord);
					}
				}				
				// Success needs both a response code of 0 and empty error text. A code of 5 with
				// error text "X" instead takes the next branch and logs "5 : X" as the status
				// message.
				if(walletResult.getResponseCode() == 0 && isStringNullOrEmpty(walletResult.getErrorText()))
				{
					transactionLogger.log(
							LEVEL.DEBUG,
							FORMAT.OBJECT,
							FORMAT.OBJECT,
							SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY,
							identifierType,
							identifierValue,									
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.GET_WALLET_INFO,
							walletRecordList,
							STATUS.SUCCESS,
							""
							);
				}
				else if(walletResult.getResponseCode() != 0 && !isStringNullOrEmpty(walletResult.getErrorText()))
				{
					transactionLogger.log(
							LEVEL.WARN,
							FORMAT.OBJECT,
							FORMAT.OBJECT,
							SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY,
							identifierType,
							identifierValue,									
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.GET_WALLET_INFO,
							walletRecordList,
							STATUS.FAILURE,
							walletResult.getResponseCode()+" : "+walletResult.getErrorText()
							);
				}
				else
				{
					// Mixed results, such as code 0 with error text or a non-zero code with no
					// text, are logged as failures with an empty status message.
					transactionLogger.log(
							LEVEL.WARN,
							FORMAT.OBJECT,
							FORMAT.OBJECT,
							SYSTEM.EPWF.toString(),
							SYSTEM.SPEEDPAY,
							identifierType,
							identifierValue,									
							TRANSACTION_TYPE.RESPONSE,
							TRANSACTION_API.GET_WALLET_INFO,
							walletRecordList,
							STATUS.FAILURE,
							""
							);
				}
			}
			else
			{
				// A null result is logged as a failure, with the NO_DATA marker in place of a
				// record list.
				transactionLogger.log(
						LEVEL.WARN,
						FORMAT.OBJECT,
						FORMAT.OBJECT,
						SYSTEM.EPWF.toString(),
						SYSTEM.SPEEDPAY,
						identifierType,
						identifierValue,									
						TRANSACTION_TYPE.RESPONSE,
						TRANSACTION_API.GET_WALLET_INFO,
						TRANSACTION_VALUE.NO_DATA.name(),
						STATUS.FAILURE,
						""
						);
				
			}
			
		} catch (Throwable t) {
			/* Do nothing */
		}
	}	
	
/**
 * This method getting site reference details based on request parameters 
 * 
 * @param request
 * @return SpaySiteRef 
 */
	private SpaySiteRef getSiteRefDetails(WalletManagementServiceRequestWrapper request){
		// Returns null when the "isSiteRefInfoReq" flag is absent or not "Y" (ignoring case), or
		// when any step throws. In both cases callers fall back to the configured URL and
		// credentials.
		SpaySiteRef siteRef = null;
		try {
			String siteRefFlag = propertyManager.getStringProperty("EPWF.SpeedpayAdapters", "isSiteRefInfoReq");
			if(!isStringNullOrEmpty(siteRefFlag) && "Y".equalsIgnoreCase(siteRefFlag)){				
				// The project code is built from the billing application ID, customer type and
				// input channel. A null billing application ID or customer type throws on
				// toString, and the catch below turns that into a null result.
				String projectCode = MiscUtils.buildSpaySiteRefprojectCode(request.getBillingApplicationId().toString(), 
						request.getCustomerType().toString(), request.getInputChannelId());
				// The lookup goes through the shared site reference cache instance obtained when
				// this object was created.
				siteRef = siteRefCache.getSiteRefForProjectCode(projectCode);
			}
		} catch (Exception e) {
			// Only this message is logged, not the exception itself, so the cause of a failed
			// lookup does not appear in the log.
			logger.info("Exception occured while getting site ref details");
		}		
		return siteRef;
	}
	
}
