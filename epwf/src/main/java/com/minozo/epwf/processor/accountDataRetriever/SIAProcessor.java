/*
 * Runs on its own thread to fetch a customer's billing details over a message bus, exchanging data
 * with the caller only through the map passed to the constructor. Control runs run → process →
 * buildSIARequest → callSIAForAccctStatus → handleSIAResponse. The build step reads the account id
 * from the map and fills a request wrapper, the send step posts its XML and stores the raw reply,
 * and the parse step reads the account status and class of service back into the map. A
 * transaction record is logged for the request and for each response outcome. Failures are logged
 * rather than thrown, so callers learn the outcome from the map's isSIACallSucceed entry.
 */
package com.minozo.epwf.processor.accountDataRetriever;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBusConnector;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.common.utils.logger.Logger;
import com.minozo.epwf.common.utils.logger.LoggerFactory;
import com.minozo.epwf.common.utils.logger.LoggerOptions;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoRequestWrapper;
import com.minozo.epwf.wrappers.sia.RetrieveCustomerBillingInfoResponseWrapper;
import com.minozo.sia.bus.bim.xmlSchema.MessageStatusDocument;
import com.minozo.sia.bus.xmlSchema.CustomerBillingInfoResponseDocument;
import com.minozo.sia.bus.xmlSchema.RequestPurposeDocument;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SIA Processor to build SIA request and response and send to respective BUS
 *
 */
public class SIAProcessor extends Thread {
    /**
     * Logger for this class
     */
    private static Log logger = LogFactory.getLog(SIAProcessor.class);

    /** Loggers to log routes on a message */
	private static final Logger<String> transactionLogger = LoggerFactory.INSTANCE.getInstance(SIAProcessor.class, LoggerOptions.FORMAT.JSON, LoggerOptions.MODE.ASYNC);

    /**
     * Object of siaMap
     */
    private Map<String, Object> siaMap = null;

    /**
     * Keeps a reference to the caller's map, not a copy, so every later put is visible to the
     * caller. The flag is preset to false so that every failure path leaves it false. The map must
     * be non-null and must accept puts.
     */
    public SIAProcessor(Map<String, Object> map) {
        siaMap = map;
        siaMap.put("isSIACallSucceed", false);
    }

    /**
     * Calling start() runs process on a new thread, while calling run or process directly runs it
     * on the caller's thread.
     */
    @Override
    public void run() {
        process();
    }

    public void process() 
    {
        RetrieveCustomerBillingInfoRequestWrapper siaWrapper = new RetrieveCustomerBillingInfoRequestWrapper();
		// An exception from building, such as an unparsable BigInteger property, skips the send
		// entirely.
		try 
        {
			// call method to build SIA request
			siaWrapper = buildSIARequest(siaWrapper);
			// call method to call SIA
			callSIAForAccctStatus(siaWrapper);

		} 
        catch (Exception ex) 
        {
			// Anything either step throws ends here, and isSIACallSucceed keeps the value it
			// already has.
			logger.error("Exception occured in SIA Call", ex);
		}
    }
    
    
    
    /**
     * This Method is used to build SIA Request
     *
     * @param siaWrapper
     *            request wrapper to fill
     * @return the filled request wrapper
     * @throws Exception
     */
    public RetrieveCustomerBillingInfoRequestWrapper buildSIARequest( RetrieveCustomerBillingInfoRequestWrapper siaWrapper) throws Exception 
	{
        // The translated id takes precedence over BillingAccountId. A map value that is not a
        // String throws ClassCastException out to process.
        String billingApplicationAccntId = null;
        if (siaMap.get("TranslatedBillingAcctIdForXcash") != null) 
		{
            billingApplicationAccntId = (String) siaMap.get("TranslatedBillingAcctIdForXcash");
        } 
		else if (siaMap.get("BillingAccountId") != null) 
		{
            billingApplicationAccntId = (String) siaMap.get("BillingAccountId");
        }
        // Needs at least 13 characters. For a 16-character id "1234567890123456", the request id
        // becomes "1234567890123" while LECBTN gets all 16. A 12-character id takes the else
        // branch and the wrapper comes back as constructed.
        if (!MiscUtils.isStringNullOrEmpty(billingApplicationAccntId)	&& billingApplicationAccntId.length() >= 13) 
		{
            siaWrapper.getRequest().setRequestId(billingApplicationAccntId.substring(0,13));
            // Settings come from the EPWF.SIAAdapters property group. A missing or non-numeric
            // timeout or month index makes new BigInteger throw, which skips storing SIARequest.
            siaWrapper.getRequest().setRequestPurpose(RequestPurposeDocument.RequestPurpose.Enum.forString(MiscUtils.getApplicationProperty("EPWF.SIAAdapters", "sia.REQUEST_PURPOSE")));
            siaWrapper.getAuthorizationInfo().setUserid(MiscUtils.getApplicationProperty("EPWF.SIAAdapters", "sia.USERID"));
            siaWrapper.getAuthorizationInfo().setPassword(MiscUtils.getApplicationProperty("EPWF.SIAAdapters", "sia.PWD"));
            siaWrapper.getRequest().setTimeOutSecond(new BigInteger(MiscUtils.getApplicationProperty("EPWF.SIAAdapters","sia.CBIR_TIME_OUT")));
            siaWrapper.setLECBTN(billingApplicationAccntId);
            siaWrapper.getInputData().setRetrieveMonthIndex(new BigInteger(MiscUtils.getApplicationProperty("EPWF.SIAAdapters", "sia.RETRIVE_MONTH_INDEX")));
            // The request XML is stored before sending, so the caller can see what was sent even
            // if the send fails.
            siaMap.put("SIARequest", siaWrapper.getXml());
            logger.info("SIA request Xml ::"+ siaWrapper.getXml());

			// TDR log for request
			try
			{
				// Logging failures are swallowed so they cannot stop the request. The identifier
				// comes from determineBillingAcctId, which may pick a different map key than the
				// one used above.
				transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.REQUEST, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, siaWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
			}
			catch (Exception ex)
			{
				// nothing to do
			}
        }
		else
		{
            // No map entries are written on this path.
            logger.error("BTN is Null or is less than 13 Digits");
        }
        return siaWrapper;
    }

    

    /**
     * This Method is used to send the request to SIA and handle its response
     *
     * @param siaWrapper
     *            object
     */
    public void callSIAForAccctStatus(RetrieveCustomerBillingInfoRequestWrapper siaWrapper)
	{
        logger.info(EPWFLogFormatter.formatStartMethod());
        long start = Calendar.getInstance().getTimeInMillis();
		// This is parsed outside the try, so a missing or non-numeric siaCallTimeOut throws
		// NumberFormatException to process. In that case no alarm is raised and no execution time
		// is logged.
		int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty("ADRService", "siaCallTimeOut"));
		try 
        {
            // The connector is keyed by the constant returned from getAccount.
            EPWFBusConnector busconn = new EPWFBusConnector(this.getAccount());
            String requestXml = siaWrapper.getXml();
            // The topic comes from properties. The last two arguments are passed through
            // unchanged.
            String responseXml = busconn.sendMessage(requestXml,MiscUtils.getApplicationProperty("EPWF.SIAAdapters", "bus.CUST_BILL_INFO_TOPIC"), TIME_OUT,"DATA","message");
            logger.info("SIA Response ::" + responseXml);
            // The raw response is stored before parsing, so it stays available even when parsing
            // fails.
            siaMap.put("SIAResponse", responseXml);
			// handleSIAResponse catches its own exceptions, so the catch below only sees failures
			// in building the connector, reading the XML or sending.
			this.handleSIAResponse(responseXml);
        } 
		catch (Exception e) 
        {
			// Raises alarm 6125 for any connection or send failure, then logs the cause.
			AlarmLogger.sendMessage("6125");
			logger.error("ERROR: Unable to Connect to SIA \n",e);
        }
		// Elapsed time is logged whether or not the send succeeded.
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod()+ "- Execution Time: ["+ (end - start) + "] millisec");
    }

    /**
     * Parses the SIA response and stores the account status and class of service in the map
     *
     * @param responseXml
     *            response received from SIA
     */
    public void handleSIAResponse(String responseXml) 
	{
        try 
		{
			// A null response becomes an empty buffer, so the later toString calls cannot fail on
			// null.
			StringBuffer siaResponse = new StringBuffer(responseXml != null ? responseXml : "");
            String errorStatus = null;
            String customerAccntStatus = null;
            String primaryClassOfService = null;

			// validate if response is not null or empty
			if (!MiscUtils.isStringNullOrEmpty(responseXml)) 
            {
				// add the namespaces expected by the response schema
                if (responseXml.contains("<CustomerBillingInfoResponse>")) 
                {
					// The namespace declarations are added only when the root tag appears exactly
					// as "<CustomerBillingInfoResponse>", without attributes.
					responseXml = responseXml.replace("<CustomerBillingInfoResponse>","<CustomerBillingInfoResponse xmlns=\"http://www.minozo.com/XMLSchema\" xmlns:bim = \"http://www.minozo.com/XMLSchema/BIM\">");
					siaResponse = new StringBuffer(responseXml);
                }
				// Each replaceAll rewrites every occurrence, so both "<MessageStatus>" and
				// "</MessageStatus>" gain the bim prefix. Element text containing these words is
				// rewritten too.
				responseXml = siaResponse.toString().replaceAll("MessageStatus","bim:MessageStatus");
				siaResponse = new StringBuffer(responseXml);
				responseXml = siaResponse.toString().replaceAll("ErrorStatus","bim:ErrorStatus");
				siaResponse = new StringBuffer(responseXml);
				responseXml = siaResponse.toString().replaceAll("ErrorCode", "bim:ErrorCode");
				siaResponse = new StringBuffer(responseXml);
				responseXml = siaResponse.toString().replaceAll("ErrorMessage","bim:ErrorMessage");
				siaResponse = new StringBuffer(responseXml);
				responseXml = siaResponse.toString().replaceAll("HostErrorList","bim:HostErrorList");
				siaResponse = new StringBuffer(responseXml);
				responseXml = siaResponse.toString().replaceAll("ErrorList", "bim:ErrorList");

				// SIA Response Wrapper class object
                RetrieveCustomerBillingInfoResponseWrapper respWrapper = new RetrieveCustomerBillingInfoResponseWrapper(responseXml);

                if (respWrapper != null) 
				{
                    // Parsing is done by the wrapper, and a null document is handled by the else
                    // branch further down.
                    CustomerBillingInfoResponseDocument responseDocument = respWrapper.getResponseDocument();
					if (responseDocument != null) 
					{
                        CustomerBillingInfoResponseDocument.CustomerBillingInfoResponse custBillingInfoRes = responseDocument.getCustomerBillingInfoResponse();
						// An exception thrown here goes to the catch at the end, leaving
						// isSIACallSucceed false.
						MessageStatusDocument.MessageStatus msgStatus = custBillingInfoRes.getMessageStatus();
                        if (msgStatus != null)
                            errorStatus = msgStatus.getErrorStatus();
                        // errorStatus stays null when there is no message status, which routes it
                        // to the unknown branch. The match ignores case, so "f" and "s" also
                        // count.
                        if ("F".equalsIgnoreCase(errorStatus)) 
                        {
                            logger.error("Unable to fetch SIA Account status ");
                            logger.error("Error received in SIA response is :" + msgStatus.getErrorMessage());

							// TDR log for response
							try
							{
								// The failure record carries the status text as "code : message".
								transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, respWrapper.getXml(), LoggerOptions.STATUS.FAILURE, msgStatus.getErrorCode() + " : " + msgStatus.getErrorMessage());
							}
							catch (Exception ex)
							{
								// nothing to do
							}
                        } 
                        else if ("S".equalsIgnoreCase(errorStatus)) 
                        {
                            // fetching customer account status from SIA
							if (custBillingInfoRes != null && custBillingInfoRes.getReturnDataSet() != null) 
							{
								// Each field is checked on its own, so either one may stay null
								// while the other is set.
								if (custBillingInfoRes.getReturnDataSet().getBillingAccountInfo() != null && custBillingInfoRes.getReturnDataSet().getBillingAccountInfo().getCustomerAccountStatusDesc() != null) 
								{
									customerAccntStatus = custBillingInfoRes.getReturnDataSet().getBillingAccountInfo().getCustomerAccountStatusDesc();
								}
                                if (custBillingInfoRes.getReturnDataSet().getBillingInfo() != null && custBillingInfoRes.getReturnDataSet().getBillingInfo().getPrimaryClassOfService() != null) 
								{
									primaryClassOfService = custBillingInfoRes.getReturnDataSet().getBillingInfo().getPrimaryClassOfService();
								}
							}
							// The status is stored only when non-empty, so any earlier value under
							// that key is kept. The class of service is stored even when null.
							if (!MiscUtils.isStringNullOrEmpty(customerAccntStatus))
								siaMap.put("CustomerAccountStatus", customerAccntStatus);
                            siaMap.put("PrimaryClassOfService", primaryClassOfService);
							// setting SIA SUCCESS
							siaMap.put("isSIACallSucceed", true);
                            logger.info("SIA Account status is :" + customerAccntStatus);
                            logger.info("Primary class of service  is :" + primaryClassOfService);

							// TDR log for response
							try
							{
								transactionLogger.log(LoggerOptions.LEVEL.DEBUG, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, respWrapper.getXml(), LoggerOptions.STATUS.SUCCESS, "");
							}
							catch (Exception ex)
							{
								// nothing to do
							}
                        } 
						else 
						{
							try
							{
								// Any status other than F or S, including a missing one, is
								// recorded as UNKNOWN.
								transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, respWrapper.getXml(), LoggerOptions.STATUS.UNKNOWN, "");
							}
							catch (Exception ex)
							{
								// nothing to do
							}
							logger.error("Unknown error status received in SIA response");
						}
					}
					else
					{
						// A response that did not yield a document is recorded as a failure along
						// with the wrapper's XML.
						logger.info("CustomerBillingInfoResponseDocument is null");
						
						// TDR log for response
						try
						{
							transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.XML, LoggerOptions.FORMAT.JSON, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, respWrapper.getXml(), LoggerOptions.STATUS.FAILURE, "");
						}
						catch (Exception ex)
						{
							// nothing to do
						}
					}
				}	
	            else
				{
	                logger.info("RetrieveCustomerBillingInfoResponseWrapper is null");
	                
					// TDR log for response
					try
					{
						transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());							
					}
					catch (Exception ex)
					{
						// nothing to do
					}
				}
	            
	        }
			else
			{
				// TDR log for response
				try
				{
					// With no response XML, the record uses the STRING format and the NO_DATA and
					// NO_RESPONSE markers.
					transactionLogger.log(LoggerOptions.LEVEL.WARN, LoggerOptions.FORMAT.STRING, LoggerOptions.FORMAT.STRING, LoggerOptions.SYSTEM.EPWF.toString(), LoggerOptions.SYSTEM.SIA, LoggerOptions.IDENTIFIER_TYPE.BILLING_ACCOUNT_ID, this.determineBillingAcctId(), LoggerOptions.TRANSACTION_TYPE.RESPONSE, LoggerOptions.TRANSACTION_API.CUSTOMER_BILLING_INFO, LoggerOptions.TRANSACTION_VALUE.NO_DATA.toString(), LoggerOptions.STATUS.FAILURE, LoggerOptions.STATUS_MESSAGE.NO_RESPONSE.toString());						
				}
				catch (Exception ex)
				{
					// nothing to do
				}
				logger.info("Empty response is received from SIA");
			}
		
		}
		catch (Exception ex) 
		{
			// Parse errors are only logged. The map keeps the raw SIAResponse, and the flag keeps
			// its current value.
			logger.error("Error Occured While parsing SIA response::", ex);
		}			
	}

	/**
	 * Get account
	 * 
	 * @return Account (RULE49)
	 */
	public String getAccount()
	{
		// This constant is passed to EPWFBusConnector for every call.
		return "RULE49";
	}

	/**
	 * Method to determine billing account ID
	 * 
	 * @return the billing account ID, or null if none is in the map
	 */
	private String determineBillingAcctId()
	{
		// Priority order is BillingAcctIdFromMultiInq, then TranslatedBillingAcctIdForXcash, then
		// BillingAccountId. Only the first is not consulted when building the request.
		String billingAcctId = null;
		
		// A non-String map value throws ClassCastException. It is caught here, so the id stays
		// null and the caller's logging still proceeds.
		try
		{
			 if (this.siaMap.get("BillingAcctIdFromMultiInq") != null)
			 {
				 billingAcctId = (String)this.siaMap.get("BillingAcctIdFromMultiInq");
			 }
			 else if (this.siaMap.get("TranslatedBillingAcctIdForXcash") != null)
			 {
				 billingAcctId = (String) siaMap.get("TranslatedBillingAcctIdForXcash");
			 }
			 else if (this.siaMap.get("BillingAccountId") != null)
			 {
				 billingAcctId = (String) siaMap.get("BillingAccountId");
			 }
		}
		catch (Exception ex)
		{
			// nothing to do
		}
		
		// Returns null when none of the three keys holds a value.
		return billingAcctId;
	}

}
