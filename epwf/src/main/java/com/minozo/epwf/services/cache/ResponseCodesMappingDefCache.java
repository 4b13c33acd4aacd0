/*
 * Caches response code mappings in one static map keyed by response type, source system, source
 * response code and destination system, joined with underscores. loadCache fills the map from the
 * DAO found through ServiceLocator, and reLoadCache refreshes it under the map's lock, putting the
 * old entries back if loading fails. Callers form keys with buildKey and read with
 * getResponseCodesMappingDefByKey.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.ResponseCodesMappingDef;
import com.minozo.epwf.services.dao.ResponseCodesMappingDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseCodesMappingDefCache implements EPWFCache {

	private static ResponseCodesMappingDefCache respCodeMappingDefCache = null;

	private static final HashMap<String, ResponseCodesMappingDef> respCodeMappingMap = new HashMap<String, ResponseCodesMappingDef>();

	ResponseCodesMappingDefDao responseCodesMappingDefDao = null;
	private static final String keySepartor = "_";
	
	private static Log logger = LogFactory.getLog(ResponseCodesMappingDefCache.class);
		
	/**
	 * Creates the shared instance on the first call and returns it afterwards.
	 */
	public static ResponseCodesMappingDefCache getInstance() {
		if (respCodeMappingDefCache == null)
			respCodeMappingDefCache = new ResponseCodesMappingDefCache();
		return respCodeMappingDefCache;
	}

	@Override
	public void clearCache() throws Exception {
		try {
			respCodeMappingMap.clear();
		} catch (Exception e) {
			throw new Exception(
					"Unable to clear the ResponseCodesMappingDefCache Cahce", e);
		} 
	}
	
	@Override
	public void reLoadCache() throws Exception {
		synchronized (respCodeMappingMap) {
			final HashMap<String, ResponseCodesMappingDef> previous = new HashMap<String, ResponseCodesMappingDef>(respCodeMappingMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				respCodeMappingMap.clear();
				respCodeMappingMap.putAll(previous);
				throw e;
			}
		}
	}

	@Override
	public void loadCache() throws Exception {
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			responseCodesMappingDefDao = (ResponseCodesMappingDefDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.ResponseCodesMappingDefDao");

			String key = null;
			List<ResponseCodesMappingDef> responseCodesMappingDefList = responseCodesMappingDefDao
					.findEntities();
			
			// A null or empty result adds nothing, so a reload that gets one leaves the map empty
			// without raising an error.
			if (responseCodesMappingDefList != null && !responseCodesMappingDefList.isEmpty()) {
				for (ResponseCodesMappingDef responseCodesMappingDef : responseCodesMappingDefList) {
					// A later row with the same four parts replaces the earlier one.
					key = responseCodesMappingDef.getResponseType()
							+ keySepartor
							+ responseCodesMappingDef.getSrcSystemCd() + keySepartor
							+ responseCodesMappingDef.getSrcResponseCd() + keySepartor
							+ responseCodesMappingDef.getDesSystemCd();
					respCodeMappingMap.put(key, responseCodesMappingDef);
				}
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(
					"Unable to load the ResponseCodesMappingDef Cahce", e);
		}
	}
	
	/**
	 * Build Key
	 * @param responseType
	 * @param srcSystemCd
	 * @param srcResponseCd
	 * @param desSystemCd
	 * @return String
	 */
	public String buildKey(String responseType, String srcSystemCd, String srcResponseCd, String desSystemCd) {

		// Must follow loadCache's key order: type AUTH, source S1, code 05 and destination D1 give
		// AUTH_S1_05_D1, and null parts become the text null.
		return responseType + keySepartor + srcSystemCd + keySepartor + srcResponseCd + keySepartor + desSystemCd;
	}
	
	/**
	 * @param key
	 * @return ResponseCodesMappingDef
	 */
	public ResponseCodesMappingDef getResponseCodesMappingDefByKey(String key) {
		ResponseCodesMappingDef responseCodesMappingDef = null;
		// A null key gives null at once. The map is read without the lock that reLoadCache holds,
		// and an absent key also yields null.
		if (key != null && respCodeMappingMap.containsKey(key)) {
			responseCodesMappingDef = respCodeMappingMap.get(key);
		}
		return responseCodesMappingDef;
	}
}
