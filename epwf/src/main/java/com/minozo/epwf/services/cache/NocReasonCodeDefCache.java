/*
 * Caches NOC reason code rows from NocReasonCodesDefDao in a static map keyed by reason code, used
 * mainly to check whether a code is known. Loading skips rows without a code and logs each cached
 * code; reLoadCache clears and reloads under the map's lock and restores the previous entries if
 * the load throws.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.NocReasonCodesDef;
import com.minozo.epwf.services.dao.NocReasonCodesDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NocReasonCodeDefCache implements EPWFCache{
	private static NocReasonCodeDefCache nocReasonCodeDefCache = null;
	NocReasonCodesDefDao nocReasonCodesDefDao = null;
	private static Log logger = LogFactory.getLog(NocReasonCodeDefCache.class);
	public final static String keySepartor = "_";
	private final static HashMap<String, NocReasonCodesDef>  nocReasonCodeDefCacheMap = new HashMap<String, NocReasonCodesDef>();
	
	
	private NocReasonCodeDefCache() {
	}
	
	public static NocReasonCodeDefCache getInstance() {
			
		if (nocReasonCodeDefCache == null) {
			nocReasonCodeDefCache = new NocReasonCodeDefCache(); // create cache object of this class
		}
		return nocReasonCodeDefCache;
	}
		
	
	public void clearCache() throws Exception {
	    try {
	    	nocReasonCodeDefCacheMap.clear();	
			
		} catch (Exception e) {
			throw new Exception("Unable to clear the NocReasonCodeDef Cache", e);
		}
		
	}
	
	
	public void loadCache() throws Exception {
		
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			nocReasonCodesDefDao = (NocReasonCodesDefDao) serviceLocator.getEJB(NocReasonCodesDefDao.class.getName());
			
			List<NocReasonCodesDef> nocReasonCodesDefList = nocReasonCodesDefDao.findEntities();
		

			for( NocReasonCodesDef nocReasonCodesDef : nocReasonCodesDefList) {
				// Rows with a null reason code are dropped, so loading never stores a null key;
				// duplicate codes leave the last row returned.
				if(nocReasonCodesDef.getNocReasonCd()!=null){
					logger.info("NOCReasonCode caching:"+nocReasonCodesDef.getNocReasonCd());
					nocReasonCodeDefCacheMap.put(nocReasonCodesDef.getNocReasonCd(), nocReasonCodesDef);
			 	}
			}
            logger.info("size of Map after caching is done"+nocReasonCodeDefCacheMap.size());
            
			logger.info("nocReasonCodeDefCacheMap "+nocReasonCodeDefCacheMap.size());
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the NocReasonCodeDef Cache", e);
		}
		
	}


	public void reLoadCache() throws Exception {
		synchronized (nocReasonCodeDefCacheMap) {
			// The snapshot is taken before clearing so that a failed load leaves the map as it was
			// rather than empty.
			final HashMap<String, NocReasonCodesDef> previous = new HashMap<String, NocReasonCodesDef>(nocReasonCodeDefCacheMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				nocReasonCodeDefCacheMap.clear();
				nocReasonCodeDefCacheMap.putAll(previous);
				throw e;
			}
		}
		
	}

	
	public HashMap<String,NocReasonCodesDef> getNocReasonCodeDefCache(){
		return nocReasonCodeDefCacheMap;
	}

	
	/**
	 * Holds the map's lock only for the containsKey test. A null code returns false because
	 * loading stores no null key; matching is exact, so a code that differs only in case or
	 * padding is not valid.
	 */
	public boolean isValidNOCReasonCode(String reasonCd) {
		boolean isValidNOCReasonCd=false;
		synchronized (nocReasonCodeDefCacheMap) {
			if (nocReasonCodeDefCacheMap.containsKey(reasonCd)) {
				isValidNOCReasonCd=true;
			}
		}

		return isValidNOCReasonCd;
	}
		

}
