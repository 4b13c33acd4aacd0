package com.minozo.epwf.common;

import com.minozo.bus.Bus;
import com.minozo.bus.BusConnector;
import com.minozo.bus.BusException;
import com.minozo.bus.BusMessage;
import com.minozo.bus.BusMessageException;
import com.minozo.bus.BusPolicy;
import com.minozo.bus.IBusWorker;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to do all the heavy lifting involved with communicating with the BUS.
 */
public class EPWFBusConnector implements IBusWorker {

	protected static Log logger = LogFactory.getLog(EPWFBusConnector.class);
	
	public static final String BUS_MESSAGE_DATA_FIELD = "DATA";
	public static final String BUS_MESSAGE_MESSAGE_FIELD = "message";
	public static final String DEF_EPWF_TOMID = "TOM_ID_PLACEHOLDER";
	public static final String PROP_KEY_BUS_TOPIC = "bus.TOPIC";
	public static final String PROP_KEY_BUS_TIMEOUT = "bus.TimeOutSeconds";
	protected static final String PROPERTY_KEY_OVERRIDE_INBOX = "BusAdapter:OverrideInbox";
	/**
	 * Reported to the bus as the account through getAccount. The no-arg constructor sets it to
	 * DEF_EPWF_TOMID.
	 */
	private String tomId = null;

	public EPWFBusConnector() {
		this.tomId = DEF_EPWF_TOMID;
	}
	
	public EPWFBusConnector(String tomId) {
		this.tomId = tomId;
	}
	
	/**
	 * Publishes a message to a topic.
	 * Use this call if you do not want / need a synchronous response.
	 * 
	 * @param requestXML - XML to send
	 * @param propGroup - Property group with the properties bus.TOPIC and bus.TimeOutSeconds (defaults to 1 second).
	 * @throws Exception
	 */
	public void publishMessage(String requestXML, String propGroup) throws Exception {
		PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
		// Without the property manager no topic can be resolved, so this fails before the bus is
		// touched.
		if (propMgr == null) {
			logger.error("Error occurred while getting properties, throws Exception.");
			throw new Exception("Error occurred while getting properties, throws Exception");
		}
		
		try {
			String topicName = propMgr.getStringProperty(propGroup, PROP_KEY_BUS_TOPIC);
			String timeOut = propMgr.getStringProperty(propGroup, PROP_KEY_BUS_TIMEOUT);
			// A missing timeout means 1 second. Only PropertyException is wrapped, so a
			// non-numeric timeout surfaces as NumberFormatException. The field name passed is
			// always DATA.
			publishMessage(requestXML, topicName, (timeOut == null? 1l : new Long(timeOut).longValue()), "DATA" );
		} catch (PropertyException pe) {
			logger.error("Caught PropertyException while getting properties, throws Exception.", pe);
			throw new Exception("Caught PropertyException while getting properties, throws Exception.", pe);
		}		
	}
	
	/**
	 * Publishes a message to a topic.
	 * Use this call if you do not want / need a synchronous response.
	 * 
	 * @param requestXML - XML to send
	 * @param topicName - Bus topic to send message to
	 * @param timeOut - bus policy timeout in seconds.
	 * @param dataFieldName - passed on to createBusMessage; the request is placed in the DATA field
	 * @throws Exception
	 */
	public void publishMessage(String requestXML, String topicName, long timeOut, String dataFieldName) throws Exception {
		try {
			BusConnector connection = Bus.getBusConnector();
			BusMessage busRequstMessage = createBusMessage(requestXML, topicName, timeOut, dataFieldName);
			// Publishing does not wait for any reply.
			connection.publish(busRequstMessage);
		} catch (BusMessageException bme) {
			logger.error("Caught BusMessageException while connecting to topic: " + topicName, bme);
			throw new Exception("Caught BusMessageException while connecting to topic: " + topicName, bme);
		} catch (BusException be) {
			logger.error("Caught BusException while connecting to topic: " + topicName, be);
			throw new Exception("Caught BusException while connecting to topic: " + topicName, be);
		}
	}	

	/**
	 * Sends a message to the BUS and a synchronous response will be returned.
	 * 
	 * @param requestXML - XML to send
	 * @param propGroup - Property group with the properties bus.TOPIC and bus.TimeOutSeconds (defaults to 1 second).
	 * @return the DATA field of the response
	 * @throws Exception
	 */
	public String sendMessage(String requestXML, String propGroup) throws Exception {
		String responseXml = null;
		PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
		if (propMgr == null) {
			logger.error("Error occurred while getting properties, throws Exception.");
			throw new Exception("Error occurred while getting properties, throws Exception");
		}
		
		try {
			String topicName = propMgr.getStringProperty(propGroup, PROP_KEY_BUS_TOPIC);
			String timeOut = propMgr.getStringProperty(propGroup, PROP_KEY_BUS_TIMEOUT);
			// Same property lookup and defaults as publishMessage. A non-numeric timeout escapes
			// as NumberFormatException.
			responseXml = sendMessage(requestXML, topicName, (timeOut == null? 1l : new Long(timeOut).longValue()), "DATA" );
		} catch (PropertyException pe) {
			logger.error("Caught PropertyException while getting properties, throws Exception.", pe);
			throw new Exception("Caught PropertyException while getting properties, throws Exception.", pe);
		}
		
		return responseXml;		
	}

	
	
	/**
	 * Sends a message to the BUS and a synchronous response  will be returned.
	 * 
	 * @param requestXML - XML to send
	 * @param topicName - Bus topic to send message to
	 * @param timeOut - how long to wait for a response, in seconds.
	 * @param dataFieldName - passed on to createBusMessage; the request is placed in the DATA field
	 * @return the DATA field of the response
	 * @throws Exception
	 */
	public String sendMessage(String requestXML, String topicName, long timeOut, String dataFieldName) throws Exception {
		String responseXml =  null;
		try {
			// Send the message to topic (session) and get response from the same topic (session)
			BusConnector connection = Bus.getBusConnector();
			BusMessage busRequstMessage = createBusMessage(requestXML, topicName, timeOut, dataFieldName);
			// A null reply is reported as a timeout and thrown, so callers never get null because
			// nothing came back.
			BusMessage busResponseMessage = connection.request(busRequstMessage);
			if (busResponseMessage == null) {
				logger.error("Timeout ocurred while connecting to topic: " + topicName);
				throw new Exception("Timeout ocurred while connecting to topic: " + topicName);
			}
			
			// Only the DATA field of the reply is read, whatever dataFieldName was.
			responseXml = busResponseMessage.getString("DATA");		
		} catch (BusMessageException bme) {
			logger.error("Caught BusMessageException while connecting to topic: " + topicName, bme);
			throw new Exception("Caught BusMessageException while connecting to topic: " + topicName, bme);
		} catch (BusException be) {
			logger.error("Caught BusException while connecting to topic: " + topicName, be);
			throw new Exception("Caught BusException while connecting to topic: " + topicName, be);
		}
		
		return responseXml;		
	}
	
	/**
	 * Sends a message to the BUS and a synchronous response  will be returned.
	 * 
	 * @param requestXML - XML to send
	 * @param topicName - Bus topic to send message to
	 * @param timeOut - how long to wait for a response, in seconds.
	 * @param dataFieldName - passed on to createBusMessage; the request is placed in the DATA field
	 * @param responseFieldName - name of the field to read from the response
	 * @return the value of the response field
	 * @throws Exception
	 */
	public String sendMessage(String requestXML, String topicName, long timeOut, String dataFieldName, String responseFieldName) throws Exception {

		String responseXml =  null;
		try {
			// Send the message to topic (session) and get response from the same topic (session)
			BusConnector connection = Bus.getBusConnector();
			BusMessage busRequstMessage = createBusMessage(requestXML, topicName, timeOut, dataFieldName);
			BusMessage busResponseMessage = connection.request(busRequstMessage);
			if (busResponseMessage == null) {
				logger.error("Timeout ocurred while connecting to topic: " + topicName);
				throw new Exception("Timeout ocurred while connecting to topic: " + topicName);
			}
			
			// Read the requested response field
			responseXml = busResponseMessage.getString(responseFieldName);		
		} catch (BusMessageException bme) {
			logger.error("Caught BusMessageException while connecting to topic: " + topicName, bme);
			throw new Exception("Caught BusMessageException while connecting to topic: " + topicName, bme);
		} catch (BusException be) {
			logger.error("Caught BusException while connecting to topic: " + topicName, be);
			throw new Exception("Caught BusException while connecting to topic: " + topicName, be);
		}
		
		return responseXml;		
	}
	
	/**
	* Sends a message to the BUS and a synchronous response  will be returned.
	* The response DATA field is read as bytes and returned as a string.
	*
	* @param requestXML - XML to send
	* @param topicName - Bus topic to send message to
	* @param timeOut - how long to wait for a response, in seconds.
	* @return string 
	* @throws Exception
	*/
	public String sendMessage2(String requestXML, String topicName, long timeOut) throws Exception {
		String responseXml =  null;
		try {
			// Send the message to topic (session) and get response from the same topic (session)
			BusConnector connection = Bus.getBusConnector();
			BusMessage busRequstMessage = createBusMessage(requestXML, topicName, timeOut, BUS_MESSAGE_DATA_FIELD);
			BusMessage busResponseMessage = connection.request(busRequstMessage);
			if (busResponseMessage == null) {
				logger.error("Timeout ocurred while connecting to topic: " + topicName);
				throw new Exception("Timeout ocurred while connecting to topic: " + topicName);
			}
			
			byte[] bytes = (byte[]) null;
			try {
				// Any failure here, including a BusMessageException, is rethrown as a plain
				// Exception, so the outer BusMessageException handler does not see it.
				bytes = busResponseMessage.getBytes(BUS_MESSAGE_DATA_FIELD);   // get the bytes
			} catch (Exception e) {
				logger.error("Caught Exception BusMessage.getBytes() for topic: " + topicName, e);
				throw new Exception("Caught Exception BusMessage.getBytes() for topic: " + topicName, e);
			}
			
			// Decoded as UTF-8, so non-ASCII content does not depend on the platform encoding.
			responseXml = new String(bytes, "UTF-8");
		} catch (BusMessageException bme) {
			logger.error("Caught BusMessageException while connecting to topic: " + topicName, bme);
			throw new Exception("Caught BusMessageException while connecting to topic: " + topicName, bme);
		} catch (BusException be) {
			logger.error("Caught BusException while connecting to topic: " + topicName, be);
			throw new Exception("Caught BusException while connecting to topic: " + topicName, be);
		}
		
		return responseXml;		
	}
	
	
	/**
	 * Creates a BusMessage that can be sent to the BUS.
	 * 
	 * @param requestXML - the data that will be sent.
	 * @param topicName - the topic to put this message on.
	 * @param timeOut - time out in seconds.
	 * @param dataFieldName - not used; the requestXML is always placed in the DATA field.
	 * @return the BusMessage that can be sent to the BUS.
	 * @throws - either BusMessageException or BusException
	 */
	private BusMessage createBusMessage(String requestXML, String topicName, long timeOut, String dataFieldName) throws BusMessageException, BusException {
		BusMessage busMessage = new BusMessage();
		busMessage.setTopic(topicName);
		// A policy already registered for the topic is used as returned. Only a newly built policy
		// gets OverrideInbox from properties.
		BusPolicy policy = com.minozo.bus.Bus.getPolicy(topicName);
		if (policy == null) {
			policy = new BusPolicy(topicName);
			policy.set("OverrideInbox", new Boolean(getOverrideInbox()));
		}
		
		// Seconds become milliseconds narrowed to int: 30 gives 30000. Values above about
		// 2,147,483 seconds overflow the int.
		policy.setTimeout((int) (timeOut * 1000));
		busMessage.setString("DATA", requestXML);
		busMessage.setPolicy(policy);
		
		return busMessage;
	}
	
	/**
	 * Returns the state of the "BusAdapter:OverrideInbox" property from the "MDWFramework.ApplicationDetails" property group
	 * 
	 * @return true if the property is missing or its value is "true"; false for any other value
	 */
	private boolean getOverrideInbox() {
		// The comparison ignores case, so "TRUE" also enables it. A missing property gives true
		// through the default.
		String propVal = getApplicationProperty("MDWFramework.ApplicationDetails", PROPERTY_KEY_OVERRIDE_INBOX, "true");
		return ("true".equalsIgnoreCase(propVal));
	}

	/**
	 * Reads the value of the specified property. If the property is not present,
	 * returns the value of the specified default string or throws run time error, if default value is null.
	 * @param pGroupName
	 * @param pPropName
	 * @param pDefaultVal
	 * @return
	 */
	private String getApplicationProperty(String pGroupName, String pPropName, String pDefaultVal) {
		PropertyManager propMgr = null;
		try {
			propMgr = PropertyUtil.getInstance().getPropertyManager();
			// An empty string is returned as is; only null falls back to the default.
			String val = propMgr.getStringProperty(pGroupName, pPropName);
			if (val != null) {
				return val;
			}
			else if (pDefaultVal != null) {
				return pDefaultVal;
			}
			else {
				RuntimeException ex =
						new RuntimeException("Failed to locate property for Group:" + pGroupName + " PropertyName:" + pPropName);
				logger.error(ex.getMessage(), ex);
				throw ex;
			}
		} catch(PropertyException ex) {
			logger.error(ex.getMessage(), ex);
			// Property read failures are turned into unchecked exceptions, so building a message
			// can throw RuntimeException as well as the declared bus exceptions.
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.minozo.bus.IBusWorker#getAccount()
	 */
	public String getAccount() {
		return getTomId();
	}

	/* (non-Javadoc)
	 * @see com.minozo.bus.IBusWorker#getCredential()
	 */
	public String getCredential() {
		// No credential is supplied to the bus.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.minozo.bus.IBusWorker#receive(com.minozo.bus.BusMessage)
	 */
	public void receive(BusMessage message) {
		// Messages delivered here are only logged, not processed. A null message logs as "null".
		logger.info("WWFBusConnector recieved a message: [" +
				((message == null)? "null" : message.getString()) + "]");
	}

	/* (non-Javadoc)
	 * @see com.minozo.bus.IBusWorker#reject(com.minozo.bus.BusMessage, int)
	 */
	public void reject(BusMessage message, int reason) {
		logger.error("WWFBusConnector message rejected. For Message: [" +
				((message == null)? "null" : message.getString()) + "] For reason: [" + reason + "]");
	}

	/**
	 * @return the tomId
	 */
	public String getTomId() {
		return tomId;
	}

	/**
	 * @param tomId the tomId to set
	 */
	public void setTomId(String tomId) {
		this.tomId = tomId;
	}
	
}
