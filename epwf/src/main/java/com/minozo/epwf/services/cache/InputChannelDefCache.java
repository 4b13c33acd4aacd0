/*
 * Holds the currently active input channel definitions from InputChannelDefDao in one static map,
 * reachable both by channel code plus source application code and by agent id. Whether a row is
 * active is judged once at load time against the current clock, so a row that starts or ends later
 * keeps its cached state until reLoadCache runs. Reloads clear the map and put the old entries
 * back if loading fails.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.InputChannelDef;
import com.minozo.epwf.model.InputChannelDefPK;
import com.minozo.epwf.services.dao.InputChannelDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputChannelDefCache implements EPWFCache {
	private static InputChannelDefCache inputChannelDefCache = null;
	
	InputChannelDefDao inputChannelDefDao = null;

	private static final String keySepartor = "_";

	private static Log logger = LogFactory.getLog(InputChannelDefCache.class);
	private final static HashMap<String, InputChannelDef>  inputChannelDefMap = new HashMap<String, InputChannelDef>();
	
	
	private InputChannelDefCache() {
	}
	
	
	public static InputChannelDefCache getInstance() {
		if (inputChannelDefCache == null) {
			inputChannelDefCache = new InputChannelDefCache(); 
		}
		return inputChannelDefCache;
	}
		
	public void clearCache() throws Exception {
		try {		
			inputChannelDefMap.clear();
			
		} catch (Exception e) {
			throw new Exception("Unable to clear the Input Channel Def Cahce", e);
		}
		
	}
	
	public void loadCache() throws Exception {
		InputChannelDefPK  pk = null;
		String key =  null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			inputChannelDefDao = (InputChannelDefDao) serviceLocator.getEJB(InputChannelDefDao.class.getName());
			
			List<InputChannelDef> inputChannelDefList = inputChannelDefDao.findEntities();
			
			// A row is kept only if its effective date is already past and its end date is null or
			// still ahead; a null effective date throws and fails the whole load.
			for( InputChannelDef inputChannelDef : inputChannelDefList) {
				
				// only channels that are currently active
				if( (inputChannelDef.getEndDt() == null || inputChannelDef.getEndDt().after(new Date())) 
						&& inputChannelDef.getEffectiveDt().before(new Date()) ) {
					pk = inputChannelDef.getInputChannelDefPK();
					// Example: channel IVR and source application WEB give the key IVR_WEB, the
					// same form buildKey produces for callers.
					key = new StringBuilder(String.valueOf(pk.getInputChannelCd())).append(keySepartor).append(pk.getSourceApplicationCd()).toString();
				
					inputChannelDefMap.put(key, inputChannelDef);
					if(inputChannelDef.getAgentId() != null){
						// The same row is stored a second time under its agent id, so an agent id
						// that equals a composite key, or is shared by two rows, keeps whichever
						// row comes later.
						inputChannelDefMap.put(inputChannelDef.getAgentId(), inputChannelDef);
					}
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the Input Channel Def Cahce", e);
		}
		
	}

	public void reLoadCache() throws Exception {
		synchronized (inputChannelDefMap) {
			final HashMap<String, InputChannelDef> previous = new HashMap<String, InputChannelDef>(inputChannelDefMap);
			try {
				clearCache();
				loadCache();
			} catch (Exception e) {
				inputChannelDefMap.clear();
				inputChannelDefMap.putAll(previous);
				throw e;
			}
		}
	}

	
	public InputChannelDef getInputChannelDef(String key) throws Exception {
		
		synchronized (inputChannelDefMap) {
			return inputChannelDefMap.get(key);
		}
 	}
	
	/**
	 * Returns the live map, so both kinds of key appear in it and one row can be listed under two
	 * keys.
	 */
	public HashMap<String,InputChannelDef> getInputChannelDefCache() throws Exception {

		return inputChannelDefMap;

	}
	
	public String buildKey(String inputChannelDefCd, String sourceApplicationCd) {
		
		return new StringBuilder(String.valueOf(inputChannelDefCd)).append(keySepartor).append(sourceApplicationCd).toString();
	}	
}
