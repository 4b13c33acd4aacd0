package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.BANEntityCodeDef;
import com.minozo.epwf.services.dao.BANEntityCodeDefCacheDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The BANEntityCodeDefCache is a singular entity used to
 * cache the BAN Defination Data as a BANEntityDefMap
 */
public class BANEntityCodeDefCache implements EPWFCache {

	private static BANEntityCodeDefCache   banEntityDefCache = null;
	BANEntityCodeDefCacheDAO banEntityCodeDefCacheDAO = null;

	private static Log logger = LogFactory.getLog(BANEntityCodeDefCache.class);

	private static final HashMap<String, BANEntityCodeDef> banEntityDefMap = new HashMap<String, BANEntityCodeDef>();

	//The private constructor for the BANEntityCodeDefCache.
	private BANEntityCodeDefCache(){
	}

	public static BANEntityCodeDefCache getInstance(){
		if(banEntityDefCache == null){
			banEntityDefCache  = new BANEntityCodeDefCache();
		}
		return banEntityDefCache ;
	}

	public void clearCache() throws Exception {
		try {
			banEntityDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the BANEntityCodeDef cache", e);
		}
	}

	public void loadCache() throws Exception {

		try{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			banEntityCodeDefCacheDAO = (BANEntityCodeDefCacheDAO)serviceLocator
			.getEJB("com.minozo.epwf.services.dao.BANEntityCodeDefCacheDAO");

			List<BANEntityCodeDef> banEntityCodeDefList = 
				banEntityCodeDefCacheDAO.findEntities();

			for(BANEntityCodeDef banEntityCodeDef: banEntityCodeDefList){

				// Keyed by BAN entity code with no date filtering. A later row with the same code
				// replaces the earlier one.
				banEntityDefMap.put(banEntityCodeDef.getBanEntityCode(),banEntityCodeDef);

			}
			// Logs the full contents through HashMap.toString, not just the size.
			logger.info("Entity Code Map"+ banEntityDefMap );
		}catch (Exception e) {

			throw new Exception("Unable to load the ApplicationDef Cahce", e);
		}
	}

	public void reLoadCache() throws Exception {

		// Clear and load run under the map's lock, so concurrent reloads do not interleave.
		synchronized(banEntityDefMap){
			final HashMap<String, BANEntityCodeDef> previous = new HashMap<String, BANEntityCodeDef>(banEntityDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				banEntityDefMap.clear();
				banEntityDefMap.putAll(previous);
				throw e;
			}
		}
	}

	/**
	 * This operation is used to get the BANEntityCodeDef Cache (Map) of BANEntityCodeDef objects 
	 * @return
	 */
	public HashMap<String,BANEntityCodeDef> getEntityCodeDefCache(){

		// Returns the live shared map, not a copy.
		return banEntityDefMap;
	}
	/**This operation is used to get the BAN code Def Information 
	 * @return BANEntityCodeDef object .
	 */
	public BANEntityCodeDef getEntityCodeDef(final String banEntityDefCd) throws Exception{

		return banEntityDefMap.get(banEntityDefCd);
	}
	/**
	 * To determine the bill ban suffix
	 * @param banEntityDefCd the BAN entity code
	 * @return String:: the matching suffix, or null if none
	 */
	public static String getMatchingSuffix(final String banEntityDefCd) throws Exception{
		
		// Static, reading the static map directly, so it works without getInstance. It returns
		// null for an unknown code, and also when the cache is not loaded yet.
		logger.info("getMatchingSuffix(+)");
		String suffix = null;
		final BANEntityCodeDef banEntityCodeDef;
		synchronized(banEntityDefMap){
			banEntityCodeDef = banEntityDefMap.get(banEntityDefCd);
		}

		if(null != banEntityCodeDef){

			logger.info("BanEntitySuffix :: " + banEntityCodeDef.getBanEntitySuffix());
			suffix = banEntityCodeDef.getBanEntitySuffix();

		}

		return suffix;
	}

}
