package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ControlsConfig;

import java.util.HashMap;
import java.util.List;

import javax.ejb.Remote;

/**
* @Description Remote ControlsConfig DB Service Interface definition
*/
@Remote
public interface ControlsConfigDao extends
        EpwfAbstractDao<ControlsConfig, Long> {
 /**
  * Takes a list of control names and returns all matching configs in one call.
  */
 public List<ControlsConfig> getControlsConfigList(List<String> controlNames) throws EPWFDAOException;

 /**
  * Takes the full query text rather than parameters, and returns a single Long.
  */
 public Long getFirstResult(String queryString) throws EPWFDAOException;

 /**
  * Runs the given query and returns all result rows
  * @throws EPWFDAOException
  */
 public List<HashMap<Integer, String>> getAllResult(String queryString) throws EPWFDAOException;
}
