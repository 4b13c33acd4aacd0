/*
 * Caches bank response definitions in one static map keyed by vendor code and vendor response code
 * joined with an underscore. loadCache looks up the DAO through ServiceLocator, reads every row
 * and stores each under buildKey of its primary key parts, so a later row with the same key
 * replaces an earlier one. reLoadCache holds the map's lock while it copies the map, clears it and
 * loads again, and on any failure puts the copy back and rethrows. Keyed lookups lock the same
 * map, and getBankResponseDefCache hands back the live map itself.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.BankResponseDef;
import com.minozo.epwf.model.BankResponseDefPK;
import com.minozo.epwf.services.dao.BankResponseDefDAO;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BankResponseDefCache implements EPWFCache {

	private static BankResponseDefCache  bankResponseDefCache = null;
	BankResponseDefDAO  bankResponseDefCacheDAO = null;

	private static Log logger = LogFactory.getLog(BankResponseDefCache.class);

	private static final String keySepartor = "_";
	private static final HashMap<String, BankResponseDef> bankResponseDefMap = 
		new HashMap<String, BankResponseDef>();

	//The private constructor for the BankResponseDefCache.
	private BankResponseDefCache(){
	}

	public static BankResponseDefCache getInstance(){
		if(bankResponseDefCache == null){
			bankResponseDefCache  = new BankResponseDefCache();
		}
		return bankResponseDefCache ;
	}
	public void clearCache() throws Exception {
		try {
			bankResponseDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the BankResponseDef Cache", e);
		}
	}

	public void loadCache() throws Exception {
		
		BankResponseDefPK pk = null;
		StringBuffer key = null;
		try{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			bankResponseDefCacheDAO = (BankResponseDefDAO)serviceLocator
			.getEJB("com.minozo.epwf.services.dao.BankResponseDefDAO");

			final List<BankResponseDef> bankResponseDefList = 
				bankResponseDefCacheDAO.findEntities();

			for(BankResponseDef bankResponseDef: bankResponseDefList){

				pk = bankResponseDef.getBankResponseDefPK();
				// The key comes from the primary key, so a vendor code "V1" and response code "05"
				// are stored as "V1_05".
				key = new StringBuffer(buildKey(pk.getVendorCd(),pk.getVendorRespCd()));
				logger.info("bankrespdefkmapkey).."+key+ " "+bankResponseDef);
				bankResponseDefMap.put(key.toString(),bankResponseDef);

			}
			logger.info("BankResponseCode Map"+ bankResponseDefMap.size() );
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the BankResponseDef Cache", e);
		}
	}
	public void reLoadCache() throws Exception {

		synchronized(bankResponseDefMap){
			// The copy is taken before clearing, so a failed reload leaves the map holding exactly
			// its previous entries.
			final HashMap<String, BankResponseDef> previous = new HashMap<String, BankResponseDef>(bankResponseDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				bankResponseDefMap.clear();
				bankResponseDefMap.putAll(previous);
				throw e;
			}
		}
	}
	public HashMap<String,BankResponseDef> getBankResponseDefCache(){

		return bankResponseDefMap;
	}
	
	/**This operation is used to get the Bank BankResponseCode Def Information 
	 * @return BankResponseDef object .
	 */
	public BankResponseDef getBankResponseCodeDef(final String bankResponseDefCdKey){

		synchronized(bankResponseDefMap){
			// Callers must build the key the same way buildKey does; any other form simply misses
			// and returns null.
			return bankResponseDefMap.get(bankResponseDefCdKey);
		}
	}

	/** This method is used to build the unique key for each record.
	 * 
	 * @param vendorCd Vendor code
	 * @param vendorResponseCd Vendor response code
	 * @return the concatenation of the two keys in to single key.
	 */
	public String buildKey(String vendorCd,String vendorResponseCd){

		// A null part becomes the text "null", so a null vendor code with response code "05" gives
		// "null_05".
		return new StringBuilder(String.valueOf(vendorCd)).append(keySepartor)
		.append(vendorResponseCd).toString();
	}
}
