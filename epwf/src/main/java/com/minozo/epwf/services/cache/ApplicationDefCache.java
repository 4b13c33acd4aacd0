package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.ApplicationDef;
import com.minozo.epwf.services.dao.ApplicationDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ApplicationDefCache is a singular entity used to
 * cache the Application code Defination Data 
 * Data is cached as a map keyed by application code
 */
public class ApplicationDefCache implements EPWFCache {

	private static ApplicationDefCache  applicationDefCache = null;
	ApplicationDefDao applicationDefDao = null;
	private static Log logger = LogFactory.getLog(ApplicationDefCache.class);

	private static final HashMap<String, ApplicationDef> applicationDefMap = new HashMap<String, ApplicationDef>();

	//The private constructor for the AppDef Cache.
	private ApplicationDefCache(){
	}

	public static ApplicationDefCache getInstance(){
		if(applicationDefCache == null){
			applicationDefCache = new ApplicationDefCache();
		}
		return applicationDefCache;
	}

	public void clearCache() throws Exception {
		try {
			applicationDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the ApplicationDef Cahce", e);
		}
	}

	public void loadCache() throws Exception {

		try{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			applicationDefDao = 
				(ApplicationDefDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.ApplicationDefDao");
			List<ApplicationDef> applicationDefList = applicationDefDao.findEntities();
			for(ApplicationDef applicationDef : applicationDefList){

				// Keeps only rows current at load time: the end date is null or after now, and the
				// effective date is strictly before now. A null effective date throws here and
				// fails the whole load.
				if(applicationDef.getEndDate() == null || applicationDef.getEndDate().after(new Date())){
				if(applicationDef.getEffectiveDate().before(new Date())){

					// Keyed by application code. A later current row with the same code replaces
					// the earlier one.
					applicationDefMap.put(applicationDef.getApplicationCd(),applicationDef);

				}
			}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the ApplicationDef Cahce", e);
		}
	}

	public void reLoadCache() throws Exception {

		// Clear and load run under the map's lock, so concurrent reloads do not interleave.
		synchronized(applicationDefMap){
			final HashMap<String, ApplicationDef> previous = new HashMap<String, ApplicationDef>(applicationDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				applicationDefMap.clear();
				applicationDefMap.putAll(previous);
				throw e;
			}
		}
	}
	/**
	 * This operation is used to get the AppDef Cache (Map) of ApplicationDef objects 
	 * @return
	 */
	public HashMap<String,ApplicationDef> getApplicationDefCache(){

		// Returns the live shared map, not a copy.
		return applicationDefMap;

	}
	/**This operation is used to get the application def Information 
	 * @return ApplicationDef object .
	 */
	public ApplicationDef getApplicationDef(final String applicationDefCd) throws Exception{

		synchronized(applicationDefMap){
			return applicationDefMap.get(applicationDefCd);
		}
	}
}
