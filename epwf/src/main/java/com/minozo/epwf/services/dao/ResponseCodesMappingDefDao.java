/*
 * Remote EJB contract for ResponseCodesMappingDef entities keyed by String, relying only on the
 * inherited EpwfAbstractDao operations.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.ResponseCodesMappingDef;

import javax.ejb.Remote;

@Remote
public interface ResponseCodesMappingDefDao extends EpwfAbstractDao<ResponseCodesMappingDef, String> {

}
