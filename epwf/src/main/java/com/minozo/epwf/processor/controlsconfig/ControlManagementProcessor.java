package com.minozo.epwf.processor.controlsconfig;

import com.minozo.epwf.model.ControlsConfig;
import com.minozo.epwf.services.dao.ControlsConfigDao;

/*
 * This interface contains abstract of the method to process the Output Type
 * for example : Report, Alarm, etc
 */
public interface ControlManagementProcessor {
	/**
	 * Processes one control config. A non-empty emailList replaces the control's own recipients.
	 * No checked exceptions are declared, so implementations must handle their own failures.
	 */
	public void getResultOfOutputType(ControlsConfig controlConfig,ControlsConfigDao controlsConfigDao,String emailList);

}
