/*
 * Finds the FalloutReportConfig row whose file name pattern matches a given file name within a
 * given section. Rows from FalloutReportConfigDao are stored under a key made of the section name,
 * a bar and the pattern. The file name has to be tested against each stored pattern, so
 * getFalloutReportConfig scans every key instead of using a direct get. Reloads clear the map and
 * restore the old contents if loading fails.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.FalloutReportConfig;
import com.minozo.epwf.services.dao.FalloutReportConfigDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FalloutReportConfigCache implements EPWFCache  {
	private static FalloutReportConfigCache falloutReportConfigCache = null;
	
	FalloutReportConfigDao falloutReportConfigDao = null;

	private final static HashMap<String, FalloutReportConfig> falloutReportCacheMap = new HashMap<String, FalloutReportConfig>();
	
	private static final String keySepartor = "|";

	private static Log logger = LogFactory.getLog(FalloutReportConfigCache.class);

	public static FalloutReportConfigCache getInstance() {
		
		if (falloutReportConfigCache == null) {
			falloutReportConfigCache = new FalloutReportConfigCache(); // create cache object of this class
		}
		return falloutReportConfigCache;
	}
	
	public void clearCache() throws Exception {
		
		try {		
			falloutReportCacheMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the FalloutReportConfigCache ", e);
		}
		
	}

	public void loadCache() throws Exception {
		
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			falloutReportConfigDao = (FalloutReportConfigDao) serviceLocator.getEJB(FalloutReportConfigDao.class.getName());
			
			List<FalloutReportConfig> fileProcessingErrorReportList = falloutReportConfigDao.findEntities();
		
			for (FalloutReportConfig fileProcessingErrorReport : fileProcessingErrorReportList) {
				String key = buildKey(fileProcessingErrorReport.getFileNamePattern(), fileProcessingErrorReport.getSectionName());
				falloutReportCacheMap.put(key, fileProcessingErrorReport);
			}
			
			logger.info("FalloutReportConfigCache Map : " + falloutReportCacheMap.size());

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the FalloutReportConfigCache", e);
		}
		
	}
	
	/**
	 * A null section name becomes the text null through String.valueOf. Example: section HDR with
	 * pattern ABC.*\.txt gives the key HDR|ABC.*\.txt.
	 */
	public String buildKey(String fileNamePattern  , String sectionName) {
		return new StringBuilder(String.valueOf(sectionName)).append(keySepartor).append(fileNamePattern).toString(); 		
	}

	public void reLoadCache() throws Exception {
		synchronized (falloutReportCacheMap) {
			final HashMap<String, FalloutReportConfig> previous = new HashMap<String, FalloutReportConfig>(falloutReportCacheMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				falloutReportCacheMap.clear();
				falloutReportCacheMap.putAll(previous);
				throw e;
			}
		}
	}

	public FalloutReportConfig getFalloutReportConfig(String fileName, String sectionName) {
				
		FalloutReportConfig falloutReportConfig = null;
		
		// A null or empty file name returns null without scanning the map.
		if (!MiscUtils.isStringNullOrEmpty(fileName)) {			
			
			synchronized (falloutReportCacheMap) {
			Set<String> ketSet = falloutReportCacheMap.keySet();
			Iterator iterator = ketSet.iterator();
			// HashMap keys come in no fixed order, so when several patterns in the same section
			// match one file name, which row is returned is not fixed.
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// key is "<sectionName>|<fileNamePattern>"
				int index = key.indexOf(keySepartor);
				String expectedSectionName = key.substring(0 , index);
				index++;
				String expectedFileNamePattern = key.substring(index);
				
				// The section must match exactly and case-sensitively; a null section name never
				// matches, since equals(null) is false.
				if ( MiscUtils.isRegexMatch(fileName,expectedFileNamePattern) && expectedSectionName.equals(sectionName)) {
					falloutReportConfig = falloutReportCacheMap.get(key);
					break;
				}
			}
			}
			
			
		}
		
		return falloutReportConfig;
		
	}

}
