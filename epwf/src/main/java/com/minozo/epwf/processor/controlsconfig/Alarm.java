/*
 * Runs an ALARM-type control: when the control's input type is SQL, it runs the control's query
 * through the DAO to get a single numeric value. It then passes that value, the configured minimum
 * and maximum thresholds, the output value and the recipients to ControlsContentProcessor, which
 * mails only on a threshold breach. A non-empty emailList from the caller overrides the control's
 * own email address. Checked failures are logged and reported through AlarmLogger instead of being
 * thrown, so a batch caller can go on to the next control.
 */
package com.minozo.epwf.processor.controlsconfig;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.ControlsConfig;
import com.minozo.epwf.services.dao.ControlsConfigDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.DataAccessException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.services.process.ProcessException;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the SQL input for Output type ALARM
 * 
 * 
 */
public class Alarm implements ControlManagementProcessor {
	private static Log logger = LogFactory.getLog(Alarm.class);
	/**
	 * Replaced with a new processor on every call, so no state carries from one control to the
	 * next.
	 */
	private ControlsContentProcessor controlscontentprocessor = null;
	
	public void getResultOfOutputType(ControlsConfig controlConfig,ControlsConfigDao controlsConfigDao,String emailList){
		logger.info("(+)getResultOfOutputType Alarm(+)");
		String emailIds = null;
		Long result = null;
		
		controlscontentprocessor = new ControlsContentProcessor();
		logger.info("Controls Name :"+controlConfig.getControlName());
		try {
			// The input type is compared case-insensitively, and any type other than SQL makes the
			// call do nothing.
			if(!MiscUtils.isStringNullOrEmpty(controlConfig.getInputType()) && controlConfig.getInputType().equalsIgnoreCase("SQL")){
				result = controlsConfigDao.getFirstResult(controlConfig.getInputValue());
				
				if (!MiscUtils.isStringNullOrEmpty(emailList)) {
					emailIds = emailList;
				}
				else
				{
					emailIds = controlConfig.getEmail();
				}
				if (!MiscUtils.isStringNullOrEmpty(emailIds)) {
					// A null result still reaches sendMail; both threshold checks then return
					// false and no mail goes out.
					controlscontentprocessor.sendMail(controlConfig.getThresholdMin(),
							controlConfig.getThresholdMax(), result,
							controlConfig.getOutputValue(), controlConfig
									.getControlName(), emailIds);
				}
			}
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAO Exception occurred" + e.getMessage());
			AlarmLogger.sendMessage(9001);
		} catch (ControlledActivityException e) {
			logger.error("Controlled Activity Exception occurred"
					+ e.getMessage());
			AlarmLogger.sendMessage(9001);
		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception occurred" + e.getMessage());
			// Only the service-locator failure sends 9000; every other caught exception sends
			// 9001.
			AlarmLogger.sendMessage(9000);
		} catch (ProcessException e) {
			logger.error("Process Exception occurred" + e.getMessage());
			AlarmLogger.sendMessage(9001);
		} catch (DataAccessException e) {
			logger.error("Data Access Exception occurred" + e.getMessage());
			AlarmLogger.sendMessage(9001);
		} catch (RemoteException e) {
			logger.error("Remote Exception occurred" + e.getMessage());
			AlarmLogger.sendMessage(9001);
		}
		logger.info("(-)getResultOfOutputType Alarm(-)");
	}

}
