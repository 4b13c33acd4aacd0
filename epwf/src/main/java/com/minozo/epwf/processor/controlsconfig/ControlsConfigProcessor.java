/*
 * Drives a batch run of controls. It looks up the ControlsConfigDao bean by name through
 * ServiceLocator and loads the configs for the given names. Each config goes to the processor that
 * ControlConfigFactory picks from its output type: REPORT or ALARM, matched case-insensitively.
 * The same DAO instance and emailList are shared by every processor in the batch.
 */
package com.minozo.epwf.processor.controlsconfig;

import com.minozo.epwf.common.AlarmLogger;
import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.ControlsConfig;
import com.minozo.epwf.services.dao.ControlsConfigDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class does the processing of Ccontrol config records
 * 
 * 
 */
public class ControlsConfigProcessor {
	private static Log logger = LogFactory.getLog(ControlsConfigProcessor.class);

	public void processBatch(List<String> configNameList, String emailList) {
		logger.info("(+)ControlsConfigProcessor process batch(+)");
		List<ControlsConfig> controlsConfigList = null;
		try{
			
			ControlsConfigDao controlsConfigDao = (ControlsConfigDao)ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.ControlsConfigDao");
			controlsConfigList = controlsConfigDao.getControlsConfigList(configNameList);
			logger.info("The list of Controls Config List Size: "+controlsConfigList.size());

			ControlManagementProcessor outputTypeInstance = null;
			if(controlsConfigList!=null && !controlsConfigList.isEmpty()){
				for(ControlsConfig controlsConfig:controlsConfigList){
					// Reset for each record so that a blank or unrecognised output type skips that
					// record instead of reusing the previous record's processor.
					outputTypeInstance = null;
					if(!MiscUtils.isStringNullOrEmpty(controlsConfig.getOutputType())){
						outputTypeInstance = ControlConfigFactory.getInsatnce(controlsConfig.getOutputType());
					}
					if(outputTypeInstance != null)
						outputTypeInstance.getResultOfOutputType(controlsConfig,controlsConfigDao,emailList);
				}
			}

		} catch (ServiceLocatorException e) {
			logger.error("Service Locator Exception occurred"+e.getMessage());
			AlarmLogger.sendMessage(9000);
		} catch (EPWFDAOException e) {
			logger.error("EPWFDAO Exception occurred"+e.getMessage());
			AlarmLogger.sendMessage(9001);
		} catch(Exception e){
			logger.error("Exception occurred"+e.getMessage());
			AlarmLogger.sendMessage(9001);
		}
		logger.info("(-)ControlsConfigProcessor process batch(-)");

	}
}
