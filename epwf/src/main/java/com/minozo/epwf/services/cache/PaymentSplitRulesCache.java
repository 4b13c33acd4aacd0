/*
 * Caches every payment split rule row, with no date filter, in one static map keyed by state code
 * and lifeline code joined with an underscore. loadCache fills it from the DAO, and reLoadCache
 * swaps in fresh data under the map's lock, putting the old entries back on failure.
 * getPaymentSplitRule reads under the same lock.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.PaymentSplitRules;
import com.minozo.epwf.services.dao.PaymentSplitRulesDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentSplitRulesCache implements EPWFCache {
	
	private static PaymentSplitRulesCache pmtSplitRulesCache = null;
    private static Log logger = LogFactory.getLog(PaymentSplitRulesCache.class);

    private static final String keySepartor = "_";

	private static final HashMap<String, PaymentSplitRules> pmtSplitRulesMap = new HashMap<String, PaymentSplitRules>();

	PaymentSplitRulesDao paymentSplitRulesDao = null;
	
	private PaymentSplitRulesCache() {
	}

	public static PaymentSplitRulesCache getInstance() {
		if (pmtSplitRulesCache == null)
			pmtSplitRulesCache = new PaymentSplitRulesCache();
		return pmtSplitRulesCache;
	}

	@Override
	public void clearCache() throws Exception {
		try {
			pmtSplitRulesMap.clear();
		} catch (Exception e) {
			throw new Exception(
					"Unable to clear the Payment Split Rules Cache", e);
		}
	}

	@Override
	public void loadCache() throws Exception {
		String key = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentSplitRulesDao = (PaymentSplitRulesDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentSplitRulesDao");
			List<PaymentSplitRules> pmtSplitRulesList = paymentSplitRulesDao
					.findEntities();
			// Rows that share a state and lifeline pair overwrite each other, so the last one
			// returned by the DAO is the one kept.
			for (PaymentSplitRules pmtSplitRule : pmtSplitRulesList) {
				key = buildKey(pmtSplitRule.getStateCd(), pmtSplitRule.getLifeLineCd());
				pmtSplitRulesMap.put(key, pmtSplitRule);
			}
		} catch (Exception e) {
			throw new Exception("Unable to load the Payment Split Rules Cache",
					e);
		}	
	}

	@Override
	public void reLoadCache() throws Exception {
    	// On any failure the snapshot taken here is restored before the exception is rethrown.
    	synchronized (pmtSplitRulesMap) {
    		final HashMap<String, PaymentSplitRules> previous = new HashMap<String, PaymentSplitRules>(pmtSplitRulesMap);
    		try {
    			clearCache();
    			loadCache();
    		} catch (Exception e) {
    			pmtSplitRulesMap.clear();
    			pmtSplitRulesMap.putAll(previous);
    			throw e;
    		}
		} 
	}
	
	/**
	 * Holding the map lock makes this wait while reLoadCache runs; returns null when the key is
	 * absent.
	 */
	public PaymentSplitRules getPaymentSplitRule(String key) throws Exception {
		synchronized (pmtSplitRulesMap) {
			return pmtSplitRulesMap.get(key);
		}
	}

	public HashMap<String, PaymentSplitRules> getPaymentRuleCache() throws Exception {
		return pmtSplitRulesMap;
	}
	
	/**
	 * Same shape as the keys loadCache stores: state TX and lifeline Y give TX_Y, and a null part
	 * becomes the text null.
	 */
	public String buildKey(String stateCd,String lifeLineCd) {
		return stateCd + keySepartor + lifeLineCd;
	}

}
