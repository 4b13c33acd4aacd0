/*
 * Remote EJB contract for reading the list of overage reason code definitions.
 */
package com.minozo.epwf.services.dao;

import com.minozo.epwf.model.OverageReasonCodeDef;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface OverageReasonCodeDefDao extends EpwfAbstractDao<OverageReasonCodeDef, String> {
List<OverageReasonCodeDef> getOverageReasonCds()throws EPWFDAOException;
}
