/*
 * Caches NPA view records in two static maps filled together from the DAO: one from NPA to its
 * view and one from compressed NPA to NPA. Both maps share stateNPAMap's lock, which reLoadCache
 * holds across clear, load and any restore, and which the two static lookups take before reading.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.StateNPAView;
import com.minozo.epwf.services.dao.StateNPAViewDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StateNPAViewCache implements EPWFCache {

    private static StateNPAViewCache stateNPAViewCache = null;
    private static Log logger = LogFactory.getLog(StateNPAViewCache.class);
    private static final HashMap<String, StateNPAView> stateNPAMap = new HashMap<>();
    /**
     * Values are NPA strings, so reaching the view from a compressed code takes a second lookup in
     * stateNPAMap.
     */
    private static final HashMap<String, String> compressedNpaMap = new HashMap<>();
    StateNPAViewDao stateNPAViewDao = null;

    private StateNPAViewCache() {

    }

    public static StateNPAViewCache getInstance() {

        if (stateNPAViewCache == null) {
            stateNPAViewCache = new StateNPAViewCache();
        }
        return stateNPAViewCache;
    }

    @Override
    public void clearCache() throws Exception {
        try {
            stateNPAMap.clear();
            compressedNpaMap.clear();
        } catch (Exception e) {
            throw new Exception(
                    "Unable to clear the State-NPA View Cahce", e);

        }
    }

    @Override
    public void reLoadCache() throws Exception {
        // Locks on stateNPAMap so that concurrent reloads cannot interleave their clear and load
        // steps, and lookups take it too. A failed load puts the previous entries back.
        synchronized (stateNPAMap) {
            // Copies are taken before clearCache, which empties these same instances; the
            // clearCache in the catch also drops any entries the failed load had already written.
            final HashMap<String, StateNPAView> previous = new HashMap<>(stateNPAMap);
            final HashMap<String, String> previousCompressed = new HashMap<>(compressedNpaMap);
            try {
                clearCache();
                loadCache();
            } catch (Exception e) {
                clearCache();
                stateNPAMap.putAll(previous);
                compressedNpaMap.putAll(previousCompressed);
                throw e;
            }
        }
    }

    @Override
    public void loadCache() throws Exception {

        try {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            stateNPAViewDao = (StateNPAViewDao) serviceLocator
                    .getEJB("com.minozo.epwf.services.dao.StateNPAViewDao");
            // A null list makes the loop throw NullPointerException, which is caught below and
            // wrapped like any other load failure. Records sharing an NPA or compressed NPA
            // overwrite earlier ones.
            List<StateNPAView> stateNPAList = stateNPAViewDao.findEntities();
            for (StateNPAView stateNPAView : stateNPAList) {
                stateNPAMap.put(stateNPAView.getNpa(), stateNPAView);
                compressedNpaMap.put(stateNPAView.getCompressedNPA(), stateNPAView.getNpa());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(
                    "Unable to load the State-NPA View Cahce", e);
        }
    }

    /**
     * @return the NPA to State-NPA view map
     */
    public static HashMap<String, StateNPAView> getStateNPAViewCache() {
        // Returns the live map without taking the lock.
        return stateNPAMap;
    }

    public static StateNPAView getStateNPAView(String npa) throws Exception {
        synchronized (stateNPAMap) {
            return stateNPAMap.get(npa);
        }

    }
    
    public static String getNpaByCompressedNpa(String compressedNpa) throws Exception {
        // Locks stateNPAMap rather than compressedNpaMap because reloads rewrite both maps under
        // that one lock.
        synchronized (stateNPAMap) {
            return compressedNpaMap.get(compressedNpa);
        }
    }
}
