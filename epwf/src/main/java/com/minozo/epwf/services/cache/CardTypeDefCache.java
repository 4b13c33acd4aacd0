package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.CardTypeDef;
import com.minozo.epwf.services.dao.CardTypeDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CardTypeDefCache is a singular entity used to
 * cache the Card Type Defination Data 
 * Data is cached as a map keyed by card type code
 */
public class CardTypeDefCache implements EPWFCache {

	private static CardTypeDefCache  cardTypeDefCache = null;
	private static Log logger = LogFactory.getLog(CardTypeDefCache.class);

	private static final HashMap<String, CardTypeDef> cardTypeMap = new HashMap<String, CardTypeDef>();
	CardTypeDefDao cardTypeDefDao = null;

	//The private constructor for the cardTypeDef Cache.
	private CardTypeDefCache(){
	}

	public static CardTypeDefCache getInstance(){
		if(cardTypeDefCache == null){
			cardTypeDefCache = new CardTypeDefCache();
		}
		return cardTypeDefCache;
	}

	public void clearCache() throws Exception {
		try {
			cardTypeMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the CardTypeDef Cahce", e);
		}
	}

	public void reLoadCache() throws Exception {

		// Clear and load run under the map's lock, so concurrent reloads do not interleave.
		synchronized(cardTypeMap){

			final HashMap<String, CardTypeDef> previous = new HashMap<String, CardTypeDef>(cardTypeMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				cardTypeMap.clear();
				cardTypeMap.putAll(previous);
				throw e;
			}

		}
	}

	public void loadCache() throws Exception {

		try{
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			cardTypeDefDao = 
				(CardTypeDefDao)serviceLocator.getEJB("com.minozo.epwf.services.dao.CardTypeDefDao");
			List<CardTypeDef> cardTypeDefList = cardTypeDefDao.findEntities();
			for(CardTypeDef cardTypeDef: cardTypeDefList){

				// Keeps only card types current at load time: the end date is null or after now,
				// and the effective date is strictly before now. A null effective date throws and
				// fails the load.
				if(cardTypeDef.getEndDate() == null || cardTypeDef.getEndDate().after(new Date())){
					if(cardTypeDef.getEffectiveDt().before(new Date())){
						// Keyed by card type code. A later current row with the same code replaces
						// the earlier one.
						cardTypeMap.put(cardTypeDef.getCardTypeCd(),cardTypeDef);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the CardTypeDef Cahce", e);
		}
	}

	/**
	 * This operation is used to get the CardTypeDef Cache (Map) of CardTypeDef objects 
	 * @return
	 */
	public HashMap<String,CardTypeDef> getCardTypeCache(){

		// Returns the live shared map, not a copy.
		return cardTypeMap;

	}
	/**This operation is used to get the Card Type Def Information 
	 * @return CardTypeDef object .
	 */
	public CardTypeDef getCardTypeDef(final String cardType) throws Exception{

		synchronized(cardTypeMap){
			return cardTypeMap.get(cardType);
		}
	}
	/**This operation is used to get the network type code of a card type 
	 * @return network type code, or null if the card type is unknown .
	 */
	public String getNetworkTypeCd(final String cardType) throws Exception{

		// Returns null when the card type is not cached, and also when the cached row's network
		// type is null.
		final CardTypeDef cardTypeDef;
		synchronized(cardTypeMap){
			cardTypeDef = cardTypeMap.get(cardType);
		}
		String networkTypeCd = null;
		if(cardTypeDef != null){
			
			networkTypeCd = cardTypeDef.getNetworkTyp();
		}
		return networkTypeCd;
	}
}
