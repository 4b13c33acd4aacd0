/*
 * Looks up account information in ARMS for one billing account id over a SOAP web service and
 * records both request and response in a transaction log. getARMSOORAccountInfo drives the flow.
 * openConnection sets SSL system properties and builds a port with a timeout, getRequestData
 * serializes the request XML, and the service call returns the response text. The private
 * transactionLogger then classifies that response for the log. Connection and call failures are
 * logged with an alarm and yield a null result instead of an exception; failures inside either
 * transaction-log step are swallowed.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.arms.acctlookup.ARMSOORAccountInfo;
import com.minozo.arms.acctlookup.ARMSOORAccountLookupServiceLocator;
import com.minozo.arms.acctlookup.ARMSOORAccountLookupServiceSoapBindingStub;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupRequestWrapper;
import com.minozo.epwf.wrappers.arms.ARMSAccountLookupResponseWrapper;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.ConnectionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class builds the request for invoking the 
 * ARMSAccountLookupService of ARMS and logs
 * the response.  
 */

public class ARMSOORAccountLookupProcessor {

    private static Log logger = LogFactory.getLog(ARMSOORAccountLookupProcessor.class);

	/**
	 * JSON-formatted asynchronous logger for request and response records; it shares its name with
	 * the private method transactionLogger, which Java keeps apart because fields and methods live
	 * in separate namespaces.
	 */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(ARMSOORAccountLookupProcessor.class,
			LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

    protected static Object getRequestData( String billingAccountId)
    {
    	logger.debug(EPWFLogFormatter.formatStartMethod());
    	
        ARMSAccountLookupRequestWrapper armsAccountLookupRequestWrapper = new ARMSAccountLookupRequestWrapper();
        armsAccountLookupRequestWrapper.setBillingAccntId(billingAccountId);

        // setLoadSubstituteNamespaces maps the schema namespace to none when XML is loaded with
        // these options, and setUseDefaultNamespace makes xmlText write a default xmlns instead of
        // a prefix.
        XmlOptions options = armsAccountLookupRequestWrapper.getXmlOptions();
        HashMap<String,String> namespaceMap = new HashMap<String,String>();
        namespaceMap.put("http://www.minozo.com/XMLSchema", "");
        options.setLoadSubstituteNamespaces(namespaceMap);
        options.setUseDefaultNamespace();
        String armsAccountLookupReq = armsAccountLookupRequestWrapper.getXmlBean().xmlText(options);
        
		// The log records getXml() of the wrapper, not the string built above; any exception from
		// logging is ignored so the request is still returned.
		try {
			transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
					LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
					LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, 
					LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO, armsAccountLookupRequestWrapper.getXml(),  
					LoggerOptions.STATUS.SUCCESS, "");
		} catch (Exception e) {
		}

        // Declared as Object but always a String; the caller casts it.
        return armsAccountLookupReq;
    }

    protected static Object openConnection() throws ConnectionException
    {
        ARMSOORAccountInfo service = null;
        
        String trustStore = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters","ARMSAcctLookup.trustStore");
        String trustStorePassword = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters","ARMSAcctLookup.trustStorePassword");
        String trustStoreType = MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters","ARMSAcctLookup.trustStoreType");
		
		// These are JVM-wide system properties, set again on every call, so they are shared by the
		// whole process rather than scoped to this service.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
		System.setProperty("javax.net.ssl.trustStore",  trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
		System.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
		
		ARMSOORAccountLookupServiceLocator serviceLocator = new ARMSOORAccountLookupServiceLocator();        

        PropertyManager propertyManager = PropertyManagerImpl.getInstance();
        URL portAddress = null;
        try {
            portAddress = new URL(propertyManager.getStringProperty("EPWF.ARMSAcctLookupAdapters",
            		"ARMSAcctLookup.WSURL"));
            service = serviceLocator.getARMSOORAccountInfoSoapPort(portAddress);
			
			if(service != null)
			{
				ARMSOORAccountLookupServiceSoapBindingStub stub = (ARMSOORAccountLookupServiceSoapBindingStub)service;
				// A missing or non-numeric timeout property makes parseInt throw
				// NumberFormatException, which none of the catch blocks below handle, so it leaves
				// openConnection.
				stub.setTimeout(Integer.parseInt(MiscUtils.getApplicationProperty("EPWF.ARMSAcctLookupAdapters",
						"ARMSAcctLookup.timeout")));
				logger.info("stub.setTimeout"+stub.getTimeout());				
			}
        }
        catch (MalformedURLException e) {
            // Every failure here is logged the same way and sends alarm 5076; when the URL cannot
            // be built or the port lookup fails, service stays null, which getARMSOORAccountInfo
            // treats as no connection.
            logger.error("Exception occurred while opening connection with ARMSAccountLookupService." + e);
            AlarmLogger.sendMessage("5076");
        }		 
        catch (PropertyException e) {
        	logger.error("Exception occurred while opening connection with ARMSAccountLookupService." + e);
        	AlarmLogger.sendMessage("5076");
        } 
        catch (ServiceException e) {
            logger.error("Exception occurred while opening connection with ARMSAccountLookupService." + e);
            AlarmLogger.sendMessage("5076");
        }        

        return service;   	
    }

    public static String getARMSOORAccountInfo(String billingAccountId)
    {
        ARMSOORAccountInfo service = null;
        String reqt = null;
        String svcResp = null;
      
        // A null service skips the request entirely, so svcResp stays null and the null-response
        // log entry is written.
        service = (ARMSOORAccountInfo)openConnection();
        if (service != null) { 
          reqt = (String)getRequestData(billingAccountId);
          logger.info("ARMSAccountLookupRequest   :: " + reqt);          
                    
          try {
            svcResp = service.getAccountInfo(reqt);
          }
          catch (RemoteException e) {
            // A failed remote call leaves svcResp null; the error is logged and alarmed, not
            // thrown.
            logger.error("Exceptin occurred while invoking the GetAccountInfo service of ARMS.", e);
            AlarmLogger.sendMessage("5076");
          }
        }    
        logger.info("ARMSAccountLookupResponse   :: " + svcResp);
        transactionLogger(svcResp, billingAccountId);
        return svcResp;
    }

	/**
	 * Writes one response record per call, choosing level and status from what the response holds;
	 * any exception, including one from parsing svcResp, is swallowed so logging never changes the
	 * caller's result.
	 */
	private static void transactionLogger(String svcResp,
			String billingAccountId) {
		try {
			if((svcResp != null)) {
				ARMSAccountLookupResponseWrapper armsAccountLookupResponse = new ARMSAccountLookupResponseWrapper(svcResp);
				// Failure when the parsed response carries an error code or message; the status
				// text joins both, so a message with no code reads "null : message".
				if((armsAccountLookupResponse != null && armsAccountLookupResponse.getResponse() != null) && (armsAccountLookupResponse.getResponse().getErrorCode() != null || armsAccountLookupResponse.getResponse().getErrorMessage() != null)) {
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO, svcResp,  
							LoggerOptions.STATUS.FAILURE, 
							armsAccountLookupResponse.getResponse().getErrorCode() + " : " + armsAccountLookupResponse.getResponse().getErrorMessage());
				} else if((armsAccountLookupResponse != null && armsAccountLookupResponse.getResponse() != null)) {
					transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO, svcResp,  
							LoggerOptions.STATUS.SUCCESS, "");
				} else {
					// Parsed but without a response element: logged as a failure with an empty
					// status message.
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON,
							LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
							LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, 
							LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO, svcResp,  
							LoggerOptions.STATUS.FAILURE, "");
				}
			} else {
				// A null response is logged as plain strings with placeholder no-data and
				// no-response values instead of XML.
				transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING,
						LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.ARMS,
						LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, billingAccountId, 
						LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.GET_ACCOUNT_INFO, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(),  
						LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());
			}
		} catch (Exception e) {
		}
	}

}
