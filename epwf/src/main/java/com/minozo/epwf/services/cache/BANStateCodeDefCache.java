package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.BANStateCodeDef;
import com.minozo.epwf.services.dao.BANStateCodeDefCacheDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The BANStateCodeDefCache is a singular entity used to
 * cache the BAN Defination Data as a BANStateDefMap
 */
public class BANStateCodeDefCache implements EPWFCache {

	private static BANStateCodeDefCache   banStateCodeDefCache = null;
	BANStateCodeDefCacheDAO banStateCodeDefCacheDAO = null;

	private static Log logger = LogFactory.getLog(BANStateCodeDefCache.class);

	private static final HashMap<String, BANStateCodeDef> banStateCodeDefMap = new HashMap<String, BANStateCodeDef>();

	//The private constructor for the BANStateCodeDefCache.
	private BANStateCodeDefCache(){
	}

	public static BANStateCodeDefCache getInstance(){
		if(banStateCodeDefCache == null){
			banStateCodeDefCache  = new BANStateCodeDefCache();
		}
		return banStateCodeDefCache ;
	}

	public void clearCache() throws Exception {
		try {
			banStateCodeDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the BANStateCodeDef Cache", e);
		}
	}

	public void loadCache() throws Exception {

		try{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			banStateCodeDefCacheDAO = (BANStateCodeDefCacheDAO)serviceLocator
			.getEJB("com.minozo.epwf.services.dao.BANStateCodeDefCacheDAO");

			List<BANStateCodeDef> banStateCodeDefList = 
				banStateCodeDefCacheDAO.findEntities();

			for(BANStateCodeDef banStateCodeDef: banStateCodeDefList){

				// Keyed by BAN state code with no date filtering. A later row with the same code
				// replaces the earlier one.
				banStateCodeDefMap.put(banStateCodeDef.getBanStateCode(),banStateCodeDef);

			}
			// Logs the full contents through HashMap.toString, not just the size.
			logger.info("State Code Map"+ banStateCodeDefMap );
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the BANStateCodeDef Cache", e);
		}
	}

	public void reLoadCache() throws Exception {

		// Clear and load run under the map's lock, so concurrent reloads do not interleave.
		synchronized(banStateCodeDefMap){
			final HashMap<String, BANStateCodeDef> previous = new HashMap<String, BANStateCodeDef>(banStateCodeDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				banStateCodeDefMap.clear();
				banStateCodeDefMap.putAll(previous);
				throw e;
			}
		}
	}

	/**
	 * This operation is used to get the BANStateCodeDef Cache (Map) of BANStateCodeDef objects 
	 * @return
	 */
	public HashMap<String,BANStateCodeDef> getBANStateCodeDefCache(){

		// Returns the live shared map, not a copy.
		return banStateCodeDefMap;
	}
	/**This operation is used to get the BAN State Code Def Information 
	 * @return BANStateCodeDef object .
	 */
	public BANStateCodeDef getBANStateCodeDef(final String banStateDefCd) throws Exception{

		return banStateCodeDefMap.get(banStateDefCd);
	}
	/**
	 * This operation is used to get the ban state code suffix
	 * @param banStateDefCd
	 * @return the suffix, or null if none
	 * @throws Exception
	 */
	public static String getBanStateCodeSuffix(final String banStateDefCd) throws Exception{

		// Static, reading the static map directly. It returns null for an unknown code, and also
		// when the cache is empty before a load or after a clear.
		String suffix = null;
		final BANStateCodeDef banStateCodeDef;
		synchronized(banStateCodeDefMap){
			banStateCodeDef = banStateCodeDefMap.get(banStateDefCd);
		}

		if(null != banStateCodeDef){

			logger.info("BanStateCodeSuffix :: " + banStateCodeDef.getBanStateCodeSuffix());
			suffix = banStateCodeDef.getBanStateCodeSuffix();

		}

		return suffix;
	}

}
