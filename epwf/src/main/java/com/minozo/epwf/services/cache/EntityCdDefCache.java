/*
 * Keeps EntityCdDef rows from EntityCdDefDao in a static map keyed by entity code for single-code
 * lookups. loadCache only adds or overwrites entries, so reLoadCache clears first and, if loading
 * throws, restores a snapshot taken under the map's lock.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.EntityCdDef;
import com.minozo.epwf.services.dao.EntityCdDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityCdDefCache implements EPWFCache {
	private static EntityCdDefCache entityCdDefCache = null;
	
	EntityCdDefDao entityCdDefDao = null;

	private static Log logger = LogFactory.getLog(EntityCdDefCache.class);
	/**
	 * Final and static, so every instance shares one map, and this map object is the lock used by
	 * reloads and lookups.
	 */
	private final static HashMap<String, EntityCdDef>  entityCdDefMap = new HashMap<String, EntityCdDef>();
	
	private EntityCdDefCache() {
	}

	public static EntityCdDefCache getInstance() {
		if (entityCdDefCache == null) {
			entityCdDefCache = new EntityCdDefCache(); // create cache object of
													// this class
		}
		return entityCdDefCache;
	}
	
	public void clearCache() throws Exception {
		try {		
			entityCdDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the ApplicationDef Cahce", e);
		}
	}
	
	public void loadCache() throws Exception {
		
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			entityCdDefDao = (EntityCdDefDao) serviceLocator.getEJB(EntityCdDefDao.class.getName());
			
			List<EntityCdDef> entityCdDefList = entityCdDefDao.findEntities();
		

			// Rows with the same entity code overwrite each other, so the last row the DAO returns
			// wins; a null list from the DAO throws and is wrapped below.
			for( EntityCdDef entityCddDef : entityCdDefList) {
				
				entityCdDefMap.put(entityCddDef.getEntityCd(), entityCddDef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the entityCddDef Cache", e);
		}
	}

	public void reLoadCache() throws Exception {
		synchronized (entityCdDefMap) {
			final HashMap<String, EntityCdDef> previous = new HashMap<String, EntityCdDef>(entityCdDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				entityCdDefMap.clear();
				entityCdDefMap.putAll(previous);
				throw e;
			}
		}
	}
	
	/**
	 * Returns the live map rather than a copy, so a reader may see entries change while a reload
	 * runs.
	 */
	public HashMap<String,EntityCdDef> getEntityCdDefCache(){
		return entityCdDefMap;
	}
	
	/**
	 * Returns null when the code is not cached.
	 */
	public EntityCdDef getEntityCdDef(String entityCdDef) throws Exception {
		
		synchronized (entityCdDefMap) {
			return entityCdDefMap.get(entityCdDef);
		}
 	}
}
