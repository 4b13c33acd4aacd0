package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ActivityTypeDef;

import java.util.ArrayList;

import javax.ejb.Remote;

/**
 * @Description Remote ActivityTypeDef DB Service Interface definition
 */
@Remote
public interface ActivityTypeDefDao extends
        EpwfAbstractDao<ActivityTypeDef, Long> {
    /**
     * This looks up by activity type code, not by the Long key that findEntityById uses.
     */
    ActivityTypeDef getProcessnameByActivityTypCd(String activityTypeDefCode)
            throws EPWFDAOException;
    
    
    /*
     * To get the activity type codes and their corresponding process names
     */
    ArrayList<ActivityTypeDef> getAllProcessNames() throws EPWFDAOException;

}
