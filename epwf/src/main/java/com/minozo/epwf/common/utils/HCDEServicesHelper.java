package com.minozo.epwf.common.utils;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.cache.PaymentProcessRuleRefCache;
import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.impl.PropertyManagerImpl;
import com.minozo.mdw.connector.adapter.ConnectionException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class HCDEServicesHelper.
 */
public class HCDEServicesHelper {
	
	/** The logger. */
	private static Log logger = LogFactory.getLog(HCDEServicesHelper.class);

	/**
	 * One shared manager is obtained at class load and used by every call.
	 */
	static PropertyManager propertyManager =PropertyManagerImpl.getInstance();

	/**
	 * This method acts a generic wrapper for the HCDE service invocation. The
	 * service URL is read from the EPWF.HCDService properties.
	 * 
	 * @param serviceName
	 *            The name of the HCDE service
	 * @param request
	 *            The Payload String value.
	 * @return resp The response string.
	 * @throws Exception
	 *             the exception
	 */
	public static String invokeHcdeService(String serviceName, String request)
			throws Exception {
		logger.info("invokeHcdService(+)");
		//Initialize the response
		String resp = null;
		try {
			//Get the HCDE service url from the property file.
			String hcdeURl = propertyManager.getStringProperty("EPWF.HCDService", "hcde.HCDWSURL");
		    Map<String, String> hdmp = new HashMap<String, String>();
			// The target is the configured base plus "/" plus serviceName. If the base already
			// ends with "/", the result contains "//".
			HttpHelper httpHelper = new HttpHelper(new URL(
					hcdeURl + "/" + serviceName));
			// The request payload is posted as an XML body.
			hdmp.put("Content-Type", "application/xml");
			httpHelper.setHeaders(hdmp);
			resp = httpHelper.post(request);
		} catch (ConnectionException e) {
			AlarmLogger.sendMessage("6051");			
			throw new Exception("Exception caught in call for HCDE service" + e);
		} catch (Exception e) {
			AlarmLogger.sendMessage("6052");			
			throw new Exception("Exception caught in call for HCDE service" + e);
		}
		logger.info("invokeHcdService(-)");
		return resp;
	}

	/**
	 * Ping hcde for batch status.
	 * 
	 * @param serviceName
	 *            the service name
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String pingHcdeForBatchStatus(String serviceName)
			throws Exception {
		logger.info("pingHcdeForBatchStatus(+)");
		//Initialize the response
		String resp = null;
		try {
			//Get the HCDE service url from the property file.
			String hcdeURl = propertyManager.getStringProperty("EPWF.HCDService", "hcde.HCDWSURL");
			HttpHelper httpHelper = new HttpHelper(new URL(
					hcdeURl + "/" + serviceName));
			// This is a GET with no custom headers.
			resp = httpHelper.get();
		} catch (ConnectionException e) {
			AlarmLogger.sendMessage("6051");			
			throw new Exception("Exception caught in call for HCDE service" + e);
		} catch (Exception e) {
			AlarmLogger.sendMessage("6052");			
			throw new Exception("Exception caught in call for HCDE service" + e);
		}
		logger.info("pingHcdeForBatchStatus(-)");
		return resp;
	}
	
	/**
	 * This method returns the Card,ACH values configured for the source app
	 * and channel as a map, parsed from rule text of the form KEY:VALUE^KEY:VALUE
	 * 
	 * @param sourceAppcd the source appcd
	 * @param inputChannelCd the input channel cd
	 * @param constant the constant used to build the rule key
	 * @return the hCDEAPM values
	 */
	public static HashMap<String,String> getHCDEAPMValues(String sourceAppcd, String inputChannelCd, String constant){
		String key =null;
		String ruleTxtValues =null;
		HashMap<String,String> apmValueMap=null;
		// If either code is null, no key is built, and the method returns null.
		if (sourceAppcd !=null && inputChannelCd !=null){
			key= PaymentProcessRuleRefCache.getInstance().buildKey(inputChannelCd,sourceAppcd,constant);						
		}			
		if (key!=null && PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key) !=null){
			PaymentProcessRuleRef paymentProcessRuleRef =  PaymentProcessRuleRefCache.getInstance().getPaymentProcRule(key);
			// Rule text is used only when the applied indicator is "Y", compared
			// case-insensitively.
			if("Y".equalsIgnoreCase(paymentProcessRuleRef.getRuleAppliedInd())){
				ruleTxtValues = paymentProcessRuleRef.getRuleTxt();
			} 			
		}
		if(!MiscUtils.isStringNullOrEmpty(ruleTxtValues)){
			// to split the value by VISA,MC..etc
			String[] cardAndACHvalueArr = ruleTxtValues.split("\\^");
			if (cardAndACHvalueArr !=null && cardAndACHvalueArr.length>0){
				apmValueMap=new HashMap<String,String>();
				for (int i=0; i<cardAndACHvalueArr.length; i++){
					// to split the value-VISA:true
					String[] cardAndACHvalArr =	cardAndACHvalueArr[i].split(":");
					// Parts without a colon are skipped. "A:b:c" keeps only "b" for A. When a key
					// repeats, the last value wins.
					if (cardAndACHvalArr.length>1){
						apmValueMap.put(cardAndACHvalArr[0], cardAndACHvalArr[1]);
					}					
				}
				return apmValueMap;
			}
		}
		// When no rule applies or the text is null or empty, this returns null, not an empty map.
		return apmValueMap;
		
	}
}
