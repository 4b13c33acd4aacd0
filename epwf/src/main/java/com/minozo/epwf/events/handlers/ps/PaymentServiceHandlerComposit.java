/*
 * Dispatches each request string to a configured handler class chosen by regular expression, and
 * turns any failure into a plain-text error response. On first use, each class named in the
 * EPWF.ServiceHandlers property group is instantiated once to read its supported pattern, which
 * builds a shared static map from pattern to class name. Each request then scans that map, creates
 * a fresh instance of the first class whose pattern is found in the request, and returns that
 * handler's response.
 */
package com.minozo.epwf.events.handlers.ps;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentServiceHandlerComposit implements PaymentServiceHandler
{
	private static Log logger = LogFactory.getLog(PaymentServiceHandlerComposit.class);
	
	protected static final int ERROR_CODE = 10000;
	protected static final String ERROR_MSG ="PaymentServiceHandlerComposit Unable to Process Request.";
	
	protected static final String PROP_GRP_EPWF_PAYMENT_SERVICE_HANDLERS = "EPWF.ServiceHandlers";
		
	// Maps the supported event pattern of each handler to the handler class name
	private static volatile HashMap<String, String> HANDLER_TO_PATTERN_MAP = null;

	/**
	 * Any Throwable is logged and answered with a ReturnCode 10000 response that echoes the
	 * request and the exception message, so callers never receive an exception.
	 */
	public String handleEventMessage(String request)
	{
		if(logger.isDebugEnabled())
			logger.debug("START Request:\n" + request);
		
		String response = null;
		// The unlocked null check inside avoids synchronizing once the map exists. loadHandlerMap
		// repeats the check under the lock, and the volatile field lets other threads see the
		// finished map.
		try
		{
			//Load the Handlers and keep them ready for any event
			if(HANDLER_TO_PATTERN_MAP==null)
				loadHandlerMap();
			
			// getMatchingHandler returns null when no pattern matches, so the next call throws
			// NullPointerException, which the catch below turns into the standard error response.
			PaymentServiceHandler handler = getMatchingHandler(request);
			
			//Handler has been identified as part of parsing and now use the handler to process the event.
			response = handler.handleEventMessage(request);
		}
		catch (Throwable e)
		{
			logger.error("Unable to Process Request, send failed response.",e);
			// Send standard response
			response = buildStandardResponse(ERROR_CODE, ERROR_MSG+"Request:[ " + request +"] "+e.getMessage());
		}
		
		if(logger.isDebugEnabled())
			logger.debug("FINISH Event Response: \n" + response);
		
		return response;
	}

	/**
	 * HashMap key order is unspecified, so when several patterns match, which handler wins is not
	 * fixed. Patterns use find, so they may match any part of the message. Entries with an empty
	 * class name are skipped.
	 */
	private PaymentServiceHandler getMatchingHandler(String message)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		PaymentServiceHandler paymentServiceHandler = null;
		for (String pattern : HANDLER_TO_PATTERN_MAP.keySet())
		{
			String className = HANDLER_TO_PATTERN_MAP.get(pattern);
			if(MiscUtils.isStringNullOrEmpty(className))
				continue;
				
			Pattern requestPattern = Pattern.compile(pattern);
			Matcher matcher = requestPattern.matcher(message);
			
			if(matcher.find())
			{
				paymentServiceHandler = (PaymentServiceHandler)Class.forName(className).newInstance();
				break;
			}
		}
		return paymentServiceHandler;
	}

	/**
	 * The map is filled locally and published only when complete, so a failure while loading
	 * leaves the field null and the next request retries. Every configured class must extend
	 * PaymentServiceHandlerBase, and if two report the same pattern, the later one replaces the
	 * earlier.
	 */
	private synchronized void loadHandlerMap() throws Exception
	{
		if(null!=HANDLER_TO_PATTERN_MAP)
			return;
		
		List<String> eventHandlers = getPaymentServiceHandlers();
		if(eventHandlers==null || eventHandlers.isEmpty())
		{
			throw new Exception("No EventHandler Classes found.");
		}
		else
		{
			HashMap<String, String> handlerMap = new HashMap<String, String>();
			for (String eventHandlerClsName : eventHandlers)
			{
				Class eventHandlerClass = Class.forName(eventHandlerClsName);
				PaymentServiceHandlerBase handler = (PaymentServiceHandlerBase)eventHandlerClass.newInstance();
				handlerMap.put(handler.getSupportedEventPattern(), eventHandlerClsName);
			}
			HANDLER_TO_PATTERN_MAP = handlerMap;
		}
	}
	

	private List<String> getPaymentServiceHandlers() throws PropertyException
	{
		List<String> eventHandlerClassList = new ArrayList<String>();
		Properties props = PropertyManagerImpl.getInstance().getProperties(
				PROP_GRP_EPWF_PAYMENT_SERVICE_HANDLERS);
		Set<Object> keySet = props.keySet();
		for (Object key : keySet)
		{
			eventHandlerClassList.add((String) props.get(key));
		}
		return eventHandlerClassList;
	}

	

	/**
	 * For example, code 10000 with message M gives two lines: "ReturnCode: 10000" and
	 * "ReturnMessage: M".
	 */
	public String buildStandardResponse(int returnCode, String message)
	{
		StringBuffer msg = new StringBuffer();
		msg.append("ReturnCode: ").append(returnCode).append("\n");
		msg.append("ReturnMessage: ").append(message);
		logger.info("Standard Response\n"+msg);
		return msg.toString();
	}
}
