package com.minozo.epwf.common;

import com.minozo.bus.responder.BusResponder;
import com.minozo.mdw.common.exception.PropertyException;
import com.minozo.mdw.common.exception.StartupException;
import com.minozo.mdw.common.utilities.logger.LoggerUtil;
import com.minozo.mdw.common.utilities.logger.StandardLogger;
import com.minozo.mdw.common.utilities.property.PropertyManager;
import com.minozo.mdw.common.utilities.property.PropertyUtil;
import com.minozo.mdw.common.utilities.startup.StartupClass;
import com.minozo.util.log.Log;

/**
 * Startup hook that creates the single static BusResponder from a responder config file path.
 */
public class EPWFBusListenerRegistration implements StartupClass {

	/** Logger to log messages to the server's log. */
	private static StandardLogger logger = LoggerUtil.getStandardLogger();
	private static BusResponder responder = null;
	
	
	/**
	 * On startup this method is called. It shuts down any existing responder and
	 * creates a new instance passing in the path to the responder config file.
	 */
	public void onStartup() throws StartupException {

		logger.info("methodEntry-->BusListenerRegistration.onStartup()");

		// The responder is static, so a repeated startup shuts down the previous one before
		// replacing it, leaving only one listener.
		if (responder != null) {
			responder.shutdown();
		}

		
		String[] args = new String[2];
		args[0] = "-b";
		args[1] = getResponderConfigFile();
		logger.info("Responder Config file:" + args[1]);

		setUpLogger();
		
		responder = new BusResponder(args);

		logger.info("methodExit-->EPWFBusListenerRegistration.onStartup()");

	}
	
	/**
	 * Gets the name of the local responder.cfg file from the property. If the
	 * property cannot be read or the value is not found, the location is derived
	 * from the cfg.uri system property.
	 * @return The responder.cfg file name
	 */
	private String getResponderConfigFile() {
		String fileName = System.getProperty("cfg.uri");
		if (fileName != null) {
			String filePrefix = "file://";
			fileName = fileName.substring(filePrefix.length());
		}
		String propVal = fileName;
		try {
			PropertyManager propMgr = PropertyUtil.getInstance().getPropertyManager();
			propVal = propMgr.getStringProperty("MDWFramework.ApplicationDetails", "BusResponderFile");
			// A missing or empty BusResponderFile falls back to the cfg.uri path, which is null
			// when that system property is unset.
			if (propVal == null || propVal.length() == 0) {
				propVal = fileName;
			}
		} catch(PropertyException e) {
			// property not readable; keep the value derived from cfg.uri
		}
		return propVal;
	}
	
	/**
	 * Starts logging for the bus library's log levels.
	 */
	private void setUpLogger(){
		com.minozo.util.log.Log.startLogging("ERROR");
		com.minozo.util.log.Log.startLogging("FATAL");
		com.minozo.util.log.Log.startLogging("WARN");
		com.minozo.util.log.Log.startLogging("DEBUG");
		com.minozo.util.log.Log.startLogging("INFO");
		com.minozo.util.log.Log.startLogging("TIBCO");
           
	}
	
	public void onShutdown() {
		if (responder != null) {
			responder.shutdown();
			// Cleared so a later onStartup or onShutdown does not shut the same responder down
			// again.
			responder = null;
		}
	}
}
