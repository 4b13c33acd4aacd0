/*
 * Handles EntityCdDef entities keyed by String, inheriting every operation and using the
 * container's default transaction attribute.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.EntityCdDef;
import com.minozo.epwf.services.dao.EntityCdDefDao;

import javax.ejb.Stateless;

@Stateless(name = "EntityCdDefDao", mappedName = "com.minozo.epwf.services.dao.EntityCdDefDao")
public class EntityCdDefDaoBean extends EpwfAbstractDaoBean<EntityCdDef, String>
implements EntityCdDefDao{

}
