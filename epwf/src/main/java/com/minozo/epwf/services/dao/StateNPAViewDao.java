/*
 * Remote EJB contract for StateNPAView entities keyed by String, with only the inherited
 * EpwfAbstractDao operations.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.StateNPAView;

import javax.ejb.Remote;

@Remote
public interface StateNPAViewDao extends EpwfAbstractDao<StateNPAView, String> {

}
