/*
 * Keeps in memory the payment process rule rows that are active at load time, indexed four ways by
 * keys joined with underscores. loadCache asks the DAO found through ServiceLocator for every row
 * and puts each active row into all four static maps. The lookup methods each read one map under
 * paymentProcRuleRefMap's lock, which reLoadCache also holds while it clears and refills. The
 * buildKey overloads rebuild the same key shapes for callers, and the maps are static, so they are
 * shared rather than held per instance.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.PaymentProcessRuleRef;
import com.minozo.epwf.services.dao.PaymentProcessRuleRefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentProcessRuleRefCache implements EPWFCache {

	private static PaymentProcessRuleRefCache paymentProcessRuleRefCache;
	private static Log logger = LogFactory.getLog(PaymentProcessRuleRefCache.class);

	/**
	 * Parts are joined as they are, so a part holding an underscore can collide: ("A_B","C") and
	 * ("A","B_C") both give A_B_C.
	 */
	private static final String keySepartor = "_";

	/**
	 * Keyed by channel_source_ruleName; the three maps below extend this key with the rule text,
	 * the additional rule text, or both.
	 */
	private static final HashMap<String, PaymentProcessRuleRef> paymentProcRuleRefMap = new HashMap<String, PaymentProcessRuleRef>();
	
	private static final HashMap<String, PaymentProcessRuleRef> paymentProcRuleRefMapForWallet = new HashMap<String, PaymentProcessRuleRef>();

	private static final HashMap<String, PaymentProcessRuleRef> paymentProcRuleRefMapWithAddRuleTxt = new HashMap<String, PaymentProcessRuleRef>();

	private static final HashMap<String, PaymentProcessRuleRef> paymentProcRuleRefMapWithOutAddRuleTxt = new HashMap<String, PaymentProcessRuleRef>();
	
	PaymentProcessRuleRefDao paymentProcessRuleRefDao =null; 

	private PaymentProcessRuleRefCache() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PaymentProcessRuleRefCache getInstance() {
		if (paymentProcessRuleRefCache == null)
			paymentProcessRuleRefCache = new PaymentProcessRuleRefCache();
		return paymentProcessRuleRefCache;
	}

	@Override
	public void clearCache() throws Exception {
		try {
			paymentProcRuleRefMap.clear();
			paymentProcRuleRefMapForWallet.clear();
			paymentProcRuleRefMapWithAddRuleTxt.clear();
			paymentProcRuleRefMapWithOutAddRuleTxt.clear();
		} catch (Exception e) {
			throw new Exception(
					"Unable to clear the PaymentProcessRuleRef Cahce", e);
		}
	}

	/**
	 * Does not clear first, so calling it alone adds to or overwrites existing entries;
	 * reLoadCache clears before each call. A row with a duplicate key replaces the earlier one.
	 * Any exception, such as one from a null effective date, is wrapped, and rows put before it
	 * stay in the maps.
	 */
	@Override
	public void loadCache() throws Exception {
		String key = "";
		String keyWithRulTxt="";
		PaymentProcessRuleRef paymentProcessRuleRef=null;
		
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			paymentProcessRuleRefDao = (PaymentProcessRuleRefDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.PaymentProcessRuleRefDao");

			List<PaymentProcessRuleRef> paymentProcessRuleRefList = paymentProcessRuleRefDao
					.findEntities();
						
			for (Iterator iterator = paymentProcessRuleRefList.iterator(); iterator.hasNext();) {
				paymentProcessRuleRef = (PaymentProcessRuleRef) iterator.next();
				
				// A row counts only when its effective date is strictly before now and its end
				// date is absent or strictly after now, so a row taking effect at this exact
				// moment is skipped.
				if(paymentProcessRuleRef.getEffectiveDate().before(new Date())
						  && (paymentProcessRuleRef.getEndDate() == null || paymentProcessRuleRef.getEndDate().after(new Date()))){
						// With channel WEB, source APP, rule R1, rule text T and additional text
						// A, the four keys are WEB_APP_R1, WEB_APP_R1_T, WEB_APP_R1_T_A and, from
						// buildKey, WEB_APP_R1_A; a null part appears as the text null.
						key = paymentProcessRuleRef.getInputChannelCd()
								+ keySepartor
								+ paymentProcessRuleRef.getSourceApplicationCd()
								+keySepartor
								+paymentProcessRuleRef.getRuleNm();
								
						paymentProcRuleRefMap.put(key, paymentProcessRuleRef);
						
						keyWithRulTxt=key+keySepartor+paymentProcessRuleRef.getRuleTxt();
						
						paymentProcRuleRefMapWithOutAddRuleTxt.put(keyWithRulTxt, paymentProcessRuleRef);
						
						key=key+keySepartor+paymentProcessRuleRef.getRuleTxt()+keySepartor+paymentProcessRuleRef.getAdditionalRuleTxt();
						
						paymentProcRuleRefMapForWallet.put(key, paymentProcessRuleRef);
						
						key=buildKey(paymentProcessRuleRef.getInputChannelCd(), paymentProcessRuleRef.getSourceApplicationCd(),paymentProcessRuleRef.getRuleNm(),paymentProcessRuleRef.getAdditionalRuleTxt());
						
						paymentProcRuleRefMapWithAddRuleTxt.put(key, paymentProcessRuleRef);
						
					}
				
			}

		} catch (Exception e) {
			throw new Exception(
					"Unable to load the PaymentProcessRuleRef Cahce", e);
		}
	}

	@Override
	public void reLoadCache() throws Exception {
		// Each block clears and repopulates all four maps under paymentProcRuleRefMap's lock, which
		// the lookups take too.
		synchronized (paymentProcRuleRefMap) {
			clearCache();
			loadCache();
		}
		// Lock order is the named map first, then paymentProcRuleRefMap; code that takes both
		// locks should keep this order.
		synchronized (paymentProcRuleRefMapForWallet) {
			synchronized (paymentProcRuleRefMap) {
				clearCache();
				loadCache();
			}
		}
		
		synchronized (paymentProcRuleRefMapWithAddRuleTxt) {
			synchronized (paymentProcRuleRefMap) {
				clearCache();
				loadCache();
			}
		}
		synchronized (paymentProcRuleRefMapWithOutAddRuleTxt) {
			synchronized (paymentProcRuleRefMap) {
				clearCache();
				loadCache();
			}
		}
	}

	/**
	 * Returns the shared static map itself, not a copy, and does not take the lock.
	 */
	public HashMap<String, PaymentProcessRuleRef> getPaymentProcRuleRefMap() {
		return paymentProcRuleRefMap;
	}

	/**
	 * Exact, case-sensitive lookup by channel_source_ruleName, as built by the three-argument
	 * buildKey; returns null when the key is absent.
	 */
	public PaymentProcessRuleRef getPaymentProcRule(String key) {
		synchronized (paymentProcRuleRefMap) {
			return paymentProcRuleRefMap.get(key);
		}
	}
	
	public PaymentProcessRuleRef getPaymentProcRuleRefWithAddRuleTxt(String key) {
		synchronized (paymentProcRuleRefMap) {
			return paymentProcRuleRefMapWithAddRuleTxt.get(key);
		}
	}

	public PaymentProcessRuleRef getPaymentProcRuleRefWithOutAddRuleTxt(String key) {
		synchronized (paymentProcRuleRefMap) {
			return paymentProcRuleRefMapWithOutAddRuleTxt.get(key);
		}
	}
	
	
	
	
	public PaymentProcessRuleRef getPaymentProcRule(String inputChannelCd, String sourceApplicationCd,String ruleNm,String ruleTxt,
			String addRuleTxt) {
		String finalKey = buildKey(inputChannelCd, sourceApplicationCd,ruleNm,ruleTxt,addRuleTxt);
		Iterator<String> iterator = null;
		PaymentProcessRuleRef returnRule = null;
		String ruleKey = null;
		synchronized (paymentProcRuleRefMap) {
			if (paymentProcRuleRefMapForWallet != null) {
				iterator = paymentProcRuleRefMapForWallet.keySet().iterator();
			} else {
				return returnRule;
			}
			// Compares every key ignoring case instead of calling get, so web_app_r1_t_a finds
			// WEB_APP_R1_T_A. If two keys differ only in case, the one met first in HashMap order
			// wins; returns null when nothing matches.
			while (iterator.hasNext()) {
				ruleKey = iterator.next();
				if (ruleKey.equalsIgnoreCase(finalKey)) {
					returnRule = paymentProcRuleRefMapForWallet.get(ruleKey);
					break;
				}
			}
		}
		return returnRule;
	}
	
	
	public String buildKey(String inputChannelCd,
			String sourceApplicationCd,String ruleNm) {
		
		return inputChannelCd + keySepartor + sourceApplicationCd+ keySepartor+ruleNm;
	}
	
	public String buildKey(String inputChannelCd,
			String sourceApplicationCd,String ruleNm,String ruleTxt, String addRuleTxt) {
		
		return inputChannelCd + keySepartor + sourceApplicationCd+ keySepartor+ruleNm+keySepartor+ruleTxt +keySepartor+addRuleTxt;
	}

	public String buildKey(String inputChannelCd,
			String sourceApplicationCd,String ruleNm,String addRuleTxt) {
		
		return inputChannelCd + keySepartor + sourceApplicationCd+ keySepartor+ruleNm+keySepartor+addRuleTxt;
	}

}
