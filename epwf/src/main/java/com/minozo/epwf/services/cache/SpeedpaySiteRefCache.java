/*
 * Holds active site reference records in a static map keyed by project code, filled from the DAO
 * obtained through the service locator. reLoadCache clears and refills the map under the map's own
 * lock and restores a snapshot if loading fails, while getSiteRefForProjectCode reads under that
 * same lock.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.SpaySiteRef;
import com.minozo.epwf.services.dao.SpaySiteRefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpeedpaySiteRefCache implements EPWFCache {

    private static SpeedpaySiteRefCache speedpaySiteRefCache;
    private static Log logger = LogFactory.getLog(SpeedpaySiteRefCache.class);
    /**
     * Static and final, so every caller shares one map instance; reloads change its contents but
     * never replace it, which is what lets it serve as the lock object.
     */
    private static final HashMap<String, SpaySiteRef> speedpaySiteRefMap = new HashMap<>();
    
    SpaySiteRefDao spaySiteRefDao = null;
    
    private SpeedpaySiteRefCache() {
        
    }

    public static SpeedpaySiteRefCache getInstance() {

        if (speedpaySiteRefCache == null) {
            speedpaySiteRefCache = new SpeedpaySiteRefCache();
        }
        return speedpaySiteRefCache;
    }

    @Override
    public void clearCache() throws Exception {
        try {
            speedpaySiteRefMap.clear();
        } catch (Exception e) {
            throw new Exception(
                    "Unable to clear the SpeedpaySiteRefMap Cache", e);

        }
    }

    /**
     * Does not clear first, so when called on its own it adds to or overwrites existing entries; a
     * null or empty result leaves the map as it was. When two records share a project code, the
     * later one in the list wins.
     */
    @Override
    public void loadCache() throws Exception {
        try {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            spaySiteRefDao=(SpaySiteRefDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.SpaySiteRefDao");
            List<SpaySiteRef> siteRefList = spaySiteRefDao.getActiveSpaySiteRecords();
            if (siteRefList != null && siteRefList.size() > 0) {
                for (SpaySiteRef siteRef : siteRefList) {
                    speedpaySiteRefMap.put(siteRef.getProjectCode(), siteRef);
                }
            }
        } catch (Exception e) {
            throw new Exception(
                    "Unable to load the SpeedpaySiteRefMap Cache", e);
        }
    }
    
    @Override
    public void reLoadCache() throws Exception{
        // Clear and load run under the map's lock so that two reloads cannot interleave, and
        // lookups take it too.
        synchronized (speedpaySiteRefMap) {
            // The snapshot is taken before clearing, so a failed load, which may already have put
            // some entries, is replaced by exactly the prior contents.
            final HashMap<String, SpaySiteRef> previous = new HashMap<String, SpaySiteRef>(speedpaySiteRefMap);
            try {
                clearCache();
                loadCache();
            } catch (Exception e) {
                speedpaySiteRefMap.clear();
                speedpaySiteRefMap.putAll(previous);
                throw e;
            }
        }
    }


    public SpaySiteRef getSiteRefForProjectCode(String projectCode) throws Exception {
        // A null code returns null without taking the lock or touching the map.
        if(projectCode == null){
            logger.info(" Input ProjectCode is received as null...");
            return null;
        }
        synchronized (speedpaySiteRefMap) {
            if(speedpaySiteRefMap.get(projectCode) == null) {
                logger.info(new StringBuilder("SpaySiteRef mapping is NOT found for input Project Code:").append(projectCode).toString());
            }
            return speedpaySiteRefMap.get(projectCode);
        }
    }

    /**
     * Returns the live shared map, not a copy, so callers see the effect of later reloads.
     */
    public HashMap<String, SpaySiteRef> getSiteRefMap() throws Exception {

        return speedpaySiteRefMap;
    }
    
}
