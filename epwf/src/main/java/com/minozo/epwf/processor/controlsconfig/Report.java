/*
 * Runs a REPORT-type control: for an SQL input type, it fetches every result row through the DAO.
 * When rows exist, an output value is set and a recipient is known, it passes them to
 * ControlsContentProcessor to build an XLS or CSV attachment and mail it. A non-empty emailList
 * overrides the control's own email. Checked failures are logged and reported through AlarmLogger
 * instead of being thrown, so the batch continues.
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
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class Handles the SQL Input for Output Type REPORT
 * 
 * 
 */
public class Report implements ControlManagementProcessor {
	private static Log logger = LogFactory.getLog(Report.class);
	/**
	 * Recreated on each call and holds no state between controls.
	 */
	private ControlsContentProcessor controlscontentprocessor = null;

	public void getResultOfOutputType(ControlsConfig controlConfig,ControlsConfigDao controlsConfigDao,String emailList) {
		logger.info("(+)getResultOfOutputType Report(+)");
		List<HashMap<Integer, String>> resultValue = null;
		String emailIds = null;
		String inputValue = controlConfig.getInputValue();
		controlscontentprocessor = new ControlsContentProcessor();
		logger.info("Controls Name :"+controlConfig.getControlName());
		try {
			if(!MiscUtils.isStringNullOrEmpty(controlConfig.getInputType()) && controlConfig.getInputType().equalsIgnoreCase("SQL")){
				// The query runs before the output value is checked, so a control with no output
				// value still executes its SQL but sends nothing.
				resultValue = controlsConfigDao.getAllResult(inputValue);
				if (!MiscUtils.isStringNullOrEmpty(controlConfig.getOutputValue())) {
					if (!MiscUtils.isStringNullOrEmpty(emailList)) {
						emailIds = emailList;
					} else {
						emailIds = controlConfig.getEmail();
					}
					// A null or empty result sends no mail at all, while a one-row result does
					// reach sendMail, which then mails No Data For the control with no attachment.
					if (resultValue != null && !resultValue.isEmpty()
							&& !MiscUtils.isStringNullOrEmpty(emailIds)) {
						controlscontentprocessor.sendMail(controlConfig.getOutputValue(), controlConfig.getControlName(), resultValue,emailIds);
					}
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
			// 9000 is used only for the service-locator failure; every other case sends 9001.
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
		logger.info("(-)getResultOfOutputType Report(-)");
	}
}
