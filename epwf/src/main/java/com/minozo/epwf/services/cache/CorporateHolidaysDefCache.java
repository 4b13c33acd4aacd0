/*
 * Caches corporate holidays in one static map keyed by holiday date, keeping only rows active at
 * load time. loadCache gets the DAO through ServiceLocator and keeps a row when its end date is
 * null or later than now and its effective date is earlier than now. reLoadCache holds the map's
 * lock, copies the map, clears it, then loads; if loading fails it restores the copy and rethrows.
 * getCorporateHolidaysDefCache returns the live map, and lookups by Date match only an equal Date
 * value, down to the millisecond.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.CorporateHolidaysDef;
import com.minozo.epwf.services.dao.CorporateHolidaysDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CorporateHolidaysDefCache is a singular entity used to
 * cache the Corporate Holidays Data 
 * Data is cached as a map keyed by holiday date
 */
public class CorporateHolidaysDefCache implements EPWFCache {

	private static CorporateHolidaysDefCache  corporateHolidaysDefCache = null;
	private static Log logger = LogFactory.getLog(CardTypeDefCache.class);

	private static final HashMap<Date, CorporateHolidaysDef>  corporateHolidayseMap = 
		new HashMap<Date, CorporateHolidaysDef>();
	
	CorporateHolidaysDefDao corporateHolidaysDefDao = null;

	//The private constructor for the CorporateHolidaysDef Cache.
	private CorporateHolidaysDefCache(){
	}

	public static CorporateHolidaysDefCache getInstance(){
	
		if(corporateHolidaysDefCache == null){
			
			corporateHolidaysDefCache = new CorporateHolidaysDefCache();
		}
		return corporateHolidaysDefCache;
	}

	public void clearCache() throws Exception {
		try {
			
			corporateHolidayseMap.clear();
		} catch (Exception e) {
			
			throw new Exception("Unable to clear the CorporateHolidaysDef Cahce", e);
		}
	}
	
	public void loadCache() throws Exception {

		try{
			
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			corporateHolidaysDefDao = 
				(CorporateHolidaysDefDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.CorporateHolidaysDefDao");
			final List<CorporateHolidaysDef> corporateHolidaysDefList = corporateHolidaysDefDao.findEntities();
			
			for(CorporateHolidaysDef corporateHolidaysDef: corporateHolidaysDefList){

				// Each check makes its own current time, and before is strict, so a row whose
				// effective date equals the moment of the check is left out; a null effective date
				// throws and fails the whole load.
				if(corporateHolidaysDef.getEndDate() == null || corporateHolidaysDef.getEndDate().after(new Date())){
					if(corporateHolidaysDef.getEffectiveDate().before(new Date())){
						// Two active rows with the same holiday date leave only the later one in
						// the map.
						corporateHolidayseMap.put(corporateHolidaysDef.getHolidayDate(),corporateHolidaysDef);
					}
				}
			}
		}catch (Exception e) {
			
			e.printStackTrace();
			throw new Exception("Unable to load the CorporateHolidaysDef Cahce", e);
		}
	}
	
	public void reLoadCache() throws Exception {

		synchronized(corporateHolidayseMap){

			HashMap<Date, CorporateHolidaysDef> previous = new HashMap<Date, CorporateHolidaysDef>(corporateHolidayseMap);
			// clearCache runs outside the try, so only a loadCache failure triggers the restore.
			clearCache();
			try {
				loadCache();
			} catch (Exception e) {
				corporateHolidayseMap.clear();
				corporateHolidayseMap.putAll(previous);
				throw e;
			}

		}
	}

	
	/**
	 * This operation is used to get the CorporateHolidaysDef Cache (Map) of 
	 * CorporateHolidaysDef objects 
	 * @return
	 */
	public HashMap<Date,CorporateHolidaysDef> getCorporateHolidaysDefCache(){

		return corporateHolidayseMap;

	}
}
