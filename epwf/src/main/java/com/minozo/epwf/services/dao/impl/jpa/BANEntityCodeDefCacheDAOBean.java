/*
 * Stateless EJB that exposes BANEntityCodeDef entities keyed by Long through the
 * BANEntityCodeDefCacheDAO interface, with all data access inherited from EpwfAbstractDaoBean.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.BANEntityCodeDef;
import com.minozo.epwf.services.dao.BANEntityCodeDefCacheDAO;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless (name = "BANEntityCodeDefCacheDAO", mappedName = "com.minozo.epwf.services.dao.BANEntityCodeDefCacheDAO")
public class BANEntityCodeDefCacheDAOBean extends EpwfAbstractDaoBean<BANEntityCodeDef, Long> implements
                BANEntityCodeDefCacheDAO {
       
        private static Log logger = LogFactory.getLog(BANEntityCodeDefCacheDAOBean.class);

}
