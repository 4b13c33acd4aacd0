package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.AccountRestoralRuleRef;
import com.minozo.epwf.services.dao.AccountRestoralRuleRefDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The AccountRestoralRuleRefCache is a singular entity used to 
 * cache the account restoral rule reference data .
 *
 */
public class AccountRestoralRuleRefCache implements EPWFCache {

	private static AccountRestoralRuleRefCache accountRestoralRuleRefCache = null;

	AccountRestoralRuleRefDAO accountRestoralRuleRefDAO = null;
	private static Log logger = LogFactory.getLog(AccountRestoralRuleRefCache.class);
	public static final String keySepartor = "_";

	/**
	 * Static, so every caller shares one map whatever instance it goes through. Entries are keyed
	 * by the string from buildKey.
	 */
	private static final HashMap<String,AccountRestoralRuleRef> acctRestoralRuleRefMap = new HashMap<String,AccountRestoralRuleRef>();

	//The private constructor for the acctRestoralRuleRef Cache.
	private AccountRestoralRuleRefCache(){

	}

	public static AccountRestoralRuleRefCache getInstance(){

		if(accountRestoralRuleRefCache == null ){
			accountRestoralRuleRefCache = new AccountRestoralRuleRefCache();
		}
		return accountRestoralRuleRefCache;

	}
	public void clearCache() throws Exception {
		try {
			acctRestoralRuleRefMap.clear();
		} catch (Exception err) {
			throw new Exception("Unable to clear the AccountRestoralRuleRef Cache",	err);
		}
	}
	public void loadCache() throws Exception{

		StringBuffer key = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			accountRestoralRuleRefDAO = 
				(AccountRestoralRuleRefDAO)serviceLocator.getEJB("com.minozo.epwf.services.dao.AccountRestoralRuleRefDAO");
			List<AccountRestoralRuleRef> acctRestoralRuleRefList = accountRestoralRuleRefDAO.findEntities();

			for(AccountRestoralRuleRef acctRestoralRuleRef : acctRestoralRuleRefList){
				 // Rows whose four fields match build the same key, so a later row replaces an
				 // earlier one.
				 key = new StringBuffer(buildKey
						 (acctRestoralRuleRef.getReadRespParty(),
								acctRestoralRuleRef.getReadNotationTxt(),
								 acctRestoralRuleRef.getReadNotationType(),
								 acctRestoralRuleRef.getRegionCd()));
			acctRestoralRuleRefMap.put(key.toString(),acctRestoralRuleRef);
			}
			logger.info("AcctRestoralRuleRef Map"+ acctRestoralRuleRefMap.size());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the DAO lookup, is rethrown wrapped. Entries put before the
			// failure stay in the map.
			throw new Exception("Unable to load the AccountRestoralRuleRef Cache",	e);
		}
	}

	public void reLoadCache() throws Exception{

		// Clear and load run under the map's lock, so two reloads cannot interleave their clear
		// and fill steps.
		synchronized(acctRestoralRuleRefMap){
			final HashMap<String,AccountRestoralRuleRef> previous = new HashMap<String,AccountRestoralRuleRef>(acctRestoralRuleRefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				acctRestoralRuleRefMap.clear();
				acctRestoralRuleRefMap.putAll(previous);
				throw e;
			}
		}
	}
	/** 
	 * This method is used to return complete contents of the AcctRestoralRuleRef Map
	 * 
	 * @return . Returns HashMap of AcctRestoralRuleRef objects.
	 */
	public  HashMap<String,AccountRestoralRuleRef> getAcctRestoralRuleRefCache(){

		// Returns the live map, not a copy. Caller changes alter the cache, and a reload empties
		// then refills this same object.
		return acctRestoralRuleRefMap;
	}
	/** 
	 * This method is used to get the account restoral rule ref object for the given key
	 * 
	 * @return . Returns the AccountRestoralRuleRef object, or null if none.
	 */
	public AccountRestoralRuleRef getAcctRestoralRuleRef(String acctRestoralRuleKey){

		synchronized(acctRestoralRuleRefMap){
			return acctRestoralRuleRefMap.get(acctRestoralRuleKey);
		}
	}
	/** This method is used to build the unique key for each record.
	 * 
	 * @param readRp
	 * @param readNotation
	 * @param readNotationType
	 * @param regCd
	 * @return the concatenation of the four keys in to single key.
	 */
	public  String buildKey(String readRp,
			 String readNotation,
			 String readNotationType,
			 String regCd){
		
		// String.valueOf and append write a null field as "null". For example, ("RP", "TXT", "T",
		// "WEST") gives "RP_TXT_T_WEST", and a null region gives "RP_TXT_T_null".
		return new StringBuilder(String.valueOf(readRp)).append(keySepartor).append(readNotation).append(keySepartor)
		.append(readNotationType).append(keySepartor).append(regCd).toString();
	}

}
