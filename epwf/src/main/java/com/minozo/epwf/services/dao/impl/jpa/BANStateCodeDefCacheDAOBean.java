/*
 * Stateless EJB that exposes BANStateCodeDef entities keyed by Long through the
 * BANStateCodeDefCacheDAO interface, with all data access inherited from EpwfAbstractDaoBean.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.BANStateCodeDef;
import com.minozo.epwf.services.dao.BANStateCodeDefCacheDAO;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless (name = "BANStateCodeDefCacheDAO", mappedName = "com.minozo.epwf.services.dao.BANStateCodeDefCacheDAO")
public class BANStateCodeDefCacheDAOBean extends EpwfAbstractDaoBean<BANStateCodeDef, Long>  implements 
                BANStateCodeDefCacheDAO {
        
        private static Log logger = LogFactory.getLog(BANStateCodeDefCacheDAOBean.class);
        
}
