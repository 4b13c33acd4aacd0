/*
 * Builds a customer payment and adjustment history request for one billing telephone number and
 * skip count, sends it over a message bus, and keeps the result as XML in respXml. invoke builds
 * the request through getRequestData and buildRequest, logs it with the password masked, and sends
 * it with a configured timeout. A reply goes to handleAdapterSuccess, which parses it. Any
 * throwable goes to handleAdapterFailure, which raises an alarm. Both paths store either the
 * parsed reply or an empty response document. Callers read the result through getRespXml once
 * invoke has returned or the thread has finished.
 */
package com.minozo.epwf.processor.paymentadjhistory;

import com.minozo.epwf.bim.xmlSchema.LECBTNType;
import com.minozo.epwf.bim.xmlSchema.TNType;
import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.EPWFBusConnector;
import com.minozo.epwf.common.EPWFLogFormatter;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.wrappers.siapayadj.CustomerPaymentAndAdjustmentHistoryRequestWrapper;
import com.minozo.epwf.wrappers.siapayadj.CustomerPaymentAndAdjustmentHistoryResponseWrapper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.siapayadj.bus.xmlSchema.AuthorizationInfoDocument;
import com.minozo.siapayadj.bus.xmlSchema.BaseTNType;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryRequestT;
import com.minozo.siapayadj.bus.xmlSchema.CustomerPaymentAndAdjustmentHistoryResponseDocument;
import com.minozo.siapayadj.bus.xmlSchema.LECBTNDocument;
import com.minozo.siapayadj.bus.xmlSchema.RequestPurposeDocument;
import com.minozo.siapayadj.bus.xmlSchema.RequestTypeT;
import com.minozo.siapayadj.bus.xmlSchema.SchemaVersionT;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

/**
 * Each instance serves one request; start() runs invoke on a new thread, and respXml is the only
 * way the result comes back, so a caller must wait for that thread to end before reading it.
 */
public class SIAPaymentAdjustmentHistoryProcessor extends Thread{

	private LECBTNType reqLECBTN = null;
	/**
	 * Passed unchanged into the request's SkipCount element.
	 */
	private int skipCount = 0;
	/**
	 * Stays null until handleAdapterSuccess or handleAdapterFailure stores a value.
	 */
	private String respXml = null;
	private Calendar beginDateRange = null;
	private Calendar endDateRange = null;
	private static final long serialVersionUID = 1L;
	/**
	 * Looked up under SERVICE_NAME to find the bus topic the request is published to.
	 */
	private static final String TOPIC_NAME_KEY = "bus.PAYMENT_ADJUST_HISTORY_TOPIC";
	/**
	 * Property group used for every configuration lookup in this class.
	 */
	private static final String SERVICE_NAME = "EPWF.SIAPaymentAdjAdapters";
	private static Log logger = LogFactory.getLog(SIAPaymentAdjustmentHistoryProcessor.class);

	public SIAPaymentAdjustmentHistoryProcessor(LECBTNType reqLECBTN, int skipCount, Calendar beginDateRange, Calendar endDateRange) {
		this.reqLECBTN = reqLECBTN;
		this.skipCount = skipCount;
		this.beginDateRange = beginDateRange;
		this.endDateRange = endDateRange;
	}

	public void run() {
		invoke();
	}

	public void invoke() {
		logger.info (EPWFLogFormatter.formatStartMethod());
		
		long start = Calendar.getInstance().getTimeInMillis();
		
		PropertyManager propertyManager = PropertyManagerImpl.getInstance();
		
		// The timeout is parsed before the try block, so a missing or non-numeric SIACallTimeOut
		// propagates out of invoke and respXml is left unset.
		int TIME_OUT = Integer.parseInt(MiscUtils.getApplicationProperty(SERVICE_NAME, "SIACallTimeOut"));
		
		String tomId= MiscUtils.getApplicationProperty(SERVICE_NAME,"SIATomId");
		
		try 
		{
			String siaRequestXml = getRequestData();
			
			logger.info("SIA Request: " + maskPassword(siaRequestXml));
			
			EPWFBusConnector busconn = new EPWFBusConnector (tomId); 
			
			// The call blocks for at most TIME_OUT while waiting for the reply; the topic name is
			// resolved on every call rather than cached.
			String siaResponseXml = busconn.sendMessage(siaRequestXml, propertyManager.getStringProperty(SERVICE_NAME, TOPIC_NAME_KEY), TIME_OUT, "DATA", "message");
			
			handleAdapterSuccess(siaResponseXml);
		}
		catch (Throwable t) 
		{
			// Catching Throwable routes every failure here, including a null reqLECBTN or a bad
			// property during request building, so the caller always gets the empty error response
			// plus an alarm.
			handleAdapterFailure (-1, t);
		}

		// Logs whichever XML the success or failure path stored.
		logger.info("SIA Response: " + respXml);
		
		long end = Calendar.getInstance().getTimeInMillis();
		logger.info(EPWFLogFormatter.formatEndMethod ()+"- Execution Time: ["+(end-start)+"] millisec");
	}

	// Hides the SIA password before the request is written to the log
	private String maskPassword(String requestXml) {
		// Replaces every literal occurrence of the configured password, wherever it appears. For
		// example, with password abc the fragment <Password>abc</Password> is logged as
		// <Password>****</Password>. A null request or an empty password returns the input
		// unchanged.
		String password = MiscUtils.getApplicationProperty(SERVICE_NAME, "SIAPassword");
		if (requestXml == null || MiscUtils.isStringNullOrEmpty(password)) {
			return requestXml;
		}
		return requestXml.replace(password, "****");
	}

	/**
	 * Builds a new wrapper on each call and returns its serialized XML, so the send timestamp
	 * reflects the moment of this call.
	 */
	protected String getRequestData() {	
		CustomerPaymentAndAdjustmentHistoryRequestWrapper siaRequestWrapper = new CustomerPaymentAndAdjustmentHistoryRequestWrapper();
		buildRequest(siaRequestWrapper);	
		return siaRequestWrapper.getXml();	
	}
	private void buildRequest(CustomerPaymentAndAdjustmentHistoryRequestWrapper siaRequestWrapper)
	{
		if(logger.isDebugEnabled())
			logger.debug(EPWFLogFormatter.formatStartMethod());

		// reqLECBTN must be set before invoke; a null value throws here and ends in
		// handleAdapterFailure.
		TNType reqBTN = reqLECBTN.getBTN();

		siaRequestWrapper.setRequestId(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIARequestID"));
		siaRequestWrapper.setWebServiceName(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIAWebServiceName"));
		siaRequestWrapper.setRequestPurpose(RequestPurposeDocument.RequestPurpose.Enum.forString(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIARequestPurpose")));
		siaRequestWrapper.setRequestType(RequestTypeT.Enum.forString(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIARequestType")));
		
		AuthorizationInfoDocument.AuthorizationInfo authorizationInfo = AuthorizationInfoDocument.AuthorizationInfo.Factory.newInstance();
		authorizationInfo.setApplicationId(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIAApplicationID"));
		// The password is written into the request body, which is why invoke logs the request only
		// through maskPassword.
		authorizationInfo.setPassword(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIAPassword"));
		siaRequestWrapper.setAuthorizationInfo(authorizationInfo);


		CustomerPaymentAndAdjustmentHistoryRequestT inputData = CustomerPaymentAndAdjustmentHistoryRequestT.Factory.newInstance();

		LECBTNDocument.LECBTN siaLECBTN = LECBTNDocument.LECBTN.Factory.newInstance();
		
		// The request and the bus schema use different TN types, so NPA, NXX and line number are
		// copied one field at a time.
		BaseTNType siaBTN = BaseTNType.Factory.newInstance();
		siaBTN.setNPA(reqBTN.getNPA());
		siaBTN.setNXX(reqBTN.getNXX());
		siaBTN.setLineNumber(reqBTN.getLineNumber());
		siaLECBTN.setBTN(siaBTN);
		siaLECBTN.setCustomerCode(reqLECBTN.getCustomerCode());
		// The billing suffix is set only when present, so the element is left out of the request
		// otherwise.
		if (reqLECBTN.getBillingSuffix() != null) {
			siaLECBTN.setBillingSuffix(reqLECBTN.getBillingSuffix());
		}
		inputData.setLECBTN(siaLECBTN);
		inputData.setSkipCount(skipCount);
		siaRequestWrapper.setInputData(inputData);
		SchemaVersionT targetSchemaVersion = SchemaVersionT.Factory.newInstance();
		// The target schema is sent with an empty name and major version 1.
		targetSchemaVersion.setTargetXSDName("");
		targetSchemaVersion.setMajorVersionNumber(new BigDecimal(1));

		siaRequestWrapper.setTargetSchemaVersionUsed(targetSchemaVersion);

		// A non-numeric SIATimeOutSecond throws NumberFormatException, which invoke catches as a
		// failure.
		siaRequestWrapper.setTimeOutSecond(new BigInteger(MiscUtils.getApplicationProperty(SERVICE_NAME,"SIATimeOutSecond")));

		Calendar sendTimeStamp = Calendar.getInstance();
		siaRequestWrapper.setSendTimeStamp(sendTimeStamp);
		
		if(logger.isDebugEnabled())
			logger.debug(EPWFLogFormatter.formatEndMethod());
	}		
	/**
	 * A null or empty reply becomes the empty error response. If the reply has the bare root tag,
	 * a default namespace is added so the wrapper can bind it to the schema types. Only the exact
	 * text <CustomerPaymentAndAdjustmentHistoryResponse> is replaced, so a root tag with
	 * attributes or a prefix passes through untouched. Any parse or other exception also stores
	 * the error response.
	 */
	protected void handleAdapterSuccess(String response) 
	{	
		logger.info(EPWFLogFormatter.formatStartMethod());
		CustomerPaymentAndAdjustmentHistoryResponseWrapper siaRespWrapper = null;			
		try {
			if (MiscUtils.isStringNullOrEmpty(response)) {
				logger.info("Null response from SIA");	
				siaRespWrapper= createErrorResponse();
			} else {
				if (response.contains("<CustomerPaymentAndAdjustmentHistoryResponse>")) {
					siaRespWrapper= new  CustomerPaymentAndAdjustmentHistoryResponseWrapper(response.replace("<CustomerPaymentAndAdjustmentHistoryResponse>", "<CustomerPaymentAndAdjustmentHistoryResponse xmlns=\"http://www.minozo.com/XMLSchema\">"));
				} else {
					siaRespWrapper= new  CustomerPaymentAndAdjustmentHistoryResponseWrapper(response); 	
				}
			}
			// Stores the wrapper's re-serialized XML rather than the raw reply text.
			setRespXml (siaRespWrapper.getXml() );
		} catch (XmlException exp){
			logger.error("XmlException occured in SIAPaymentAndAdjHistoryRequest :: ",exp);
			setRespXml (createErrorResponse().getXml() );
		} catch (Exception e) {
			logger.error("Exception caught in SIAPaymentAndAdjHistoryRequest :: ",e);
			setRespXml (createErrorResponse().getXml() );
		}
		logger.info(EPWFLogFormatter.formatEndMethod ());	
	}
	/**
	 * errorCode is not read here. The order of steps is: log the cause, send the alarm, then store
	 * the empty response so that respXml is never left null on this path.
	 */
	protected void handleAdapterFailure(int errorCode, Throwable errorCause) 
	{
		if(logger.isDebugEnabled())
			logger.debug(EPWFLogFormatter.formatStartMethod());
		
		String message = "SIA call for Payment Adjustment History failed";
		logger.error(message, errorCause);
		
		sendAlarm();
		
		setRespXml (createErrorResponse().getXml());

		if(logger.isDebugEnabled())
			logger.debug(EPWFLogFormatter.formatEndMethod());		
	}	

	protected void sendAlarm()  {
		AlarmLogger.sendMessage("6108");
	}

    /**
     * Returns a document holding only an empty root element. A null reply, an unparsable reply and
     * a failed call all produce this same XML, so respXml alone cannot tell them apart.
     */
    public CustomerPaymentAndAdjustmentHistoryResponseWrapper createErrorResponse () {
	  logger.debug(EPWFLogFormatter.formatStartMethod());
	  
	  CustomerPaymentAndAdjustmentHistoryResponseDocument resDoc = CustomerPaymentAndAdjustmentHistoryResponseDocument.Factory.newInstance();
	  resDoc.addNewCustomerPaymentAndAdjustmentHistoryResponse();
	  
	  return new CustomerPaymentAndAdjustmentHistoryResponseWrapper(resDoc);
    }
    
	public LECBTNType getReqLECBTN() {
		return reqLECBTN;
	}

	public void setReqLECBTN(LECBTNType reqLECBTN) {
		this.reqLECBTN = reqLECBTN;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public String getRespXml() {
		return respXml;
	}

	public void setRespXml(String respXml) {
		this.respXml = respXml;
	}

	public Calendar getBeginDateRange() {
		return beginDateRange;
	}

	public void setBeginDateRange(Calendar beginDateRange) {
		this.beginDateRange = beginDateRange;
	}

	public Calendar getEndDateRange() {
		return endDateRange;
	}

	public void setEndDateRange(Calendar endDateRange) {
		this.endDateRange = endDateRange;
	}
}
