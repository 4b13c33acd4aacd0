/*
 * Caches project code definitions in one static map keyed by six primary key parts: billing
 * application, customer type, source application, input channel, payment schedule and currency,
 * joined with underscores. loadCache takes every row from the DAO with no date filter. reLoadCache
 * refreshes under the map's lock and restores the old entries if loading fails. Callers build
 * lookup keys with the buildKey overloads, which fill in USD when no currency is given and fold
 * three CRIS billing codes into one, then pass the key to getProjectCodeDef.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.common.constants.def.EPWFReferenceDataConstants;
import com.minozo.epwf.model.BatchPaymentRequest;
import com.minozo.epwf.model.Payment;
import com.minozo.epwf.model.ProjectCodeDef;
import com.minozo.epwf.model.ProjectCodeDefPK;
import com.minozo.epwf.services.dao.ProjectCodeDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectCodeDefCache implements EPWFCache {

	private static ProjectCodeDefCache projectCodeDefCache = null;
    private static Log logger = LogFactory.getLog(ProjectCodeDefCache.class);

    private static final String keySepartor = "_";
    /**
     * Currency used by every buildKey overload that takes no currency argument.
     */
    private static final String defaultCurrencyCode = "USD";
	private static final HashMap<String, ProjectCodeDef> projectCodeDefMap = new HashMap<String, ProjectCodeDef>();

	ProjectCodeDefDao projectCodeDefDao = null;
	
	private ProjectCodeDefCache() {
	}

	public static ProjectCodeDefCache getInstance() {
		if (projectCodeDefCache == null) projectCodeDefCache = new ProjectCodeDefCache();
		return projectCodeDefCache;
	}

	@Override
	public void clearCache() throws Exception {
		try {
			projectCodeDefMap.clear();
		} catch (Exception e) {
			throw new Exception(
					"Unable to clear the Project-Cd Def Cahce", e);
		}
	}

	@Override
	public void loadCache() throws Exception {
		ProjectCodeDefPK pk = null;
		String key = null;
		try {
			ServiceLocator serviceLocator = ServiceLocator.getInstance();
			projectCodeDefDao = (ProjectCodeDefDao) serviceLocator
					.getEJB("com.minozo.epwf.services.dao.ProjectCodeDefDao");
			List<ProjectCodeDef> projectCodeDefList = projectCodeDefDao.findEntities();
			for (ProjectCodeDef projectCodeDef : projectCodeDefList) {
				pk = projectCodeDef.getProjectCodeDefPK();
				// The billing application id is used as stored, unlike buildKey, which rewrites
				// CRIS-C, CRIS-E and CRIS-W.
				key = pk.getBillingApplicationId() + keySepartor + pk.getCustomerTypeCd() + keySepartor + pk.getSourceApplicationCd() + keySepartor + pk.getInputChannelCd() + keySepartor + pk.getPaymentScheduleCd() + keySepartor + pk.getCurrencyCd();
				projectCodeDefMap.put(key, projectCodeDef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the Project-Cd Def Cahce",e);
		}	
	}

	@Override
	public void reLoadCache() throws Exception {
    	// Takes a snapshot, clears and loads; on failure the snapshot is put back and the
    	// exception is rethrown.
    	synchronized (projectCodeDefMap) {
    		final HashMap<String, ProjectCodeDef> previous = new HashMap<String, ProjectCodeDef>(projectCodeDefMap);
    		try {
    			clearCache();
    			loadCache();
    		} catch (Exception e) {
    			projectCodeDefMap.clear();
    			projectCodeDefMap.putAll(previous);
    			throw e;
    		}
		} 
	}
	
	/**
	 * A null key returns null before the lock is taken; otherwise the result, or its absence, is
	 * logged at info level.
	 */
	public ProjectCodeDef getProjectCodeDef(String key) throws Exception {
		if (key == null) {
			logger.info("ProjectCodeDefCache:getProjectCodeDef: key received as null...");
			return null;
		}
		synchronized (projectCodeDefMap) {
		if (projectCodeDefMap.get(key) != null)  logger.info("PROJECT_CODE:" + key + "-->" +  projectCodeDefMap.get(key).getProjectCode() + ":");
		else logger.info("PROJECT_CODE not found for key:" + key);

		return projectCodeDefMap.get(key);
		}
	}

	public HashMap<String, ProjectCodeDef> getProjectCodeDefCache() throws Exception {
		return projectCodeDefMap;
	}
	
	/**
	 * Returns null if any part is null, which getProjectCodeDef then answers with null. CRIS-C,
	 * CRIS-E and CRIS-W match in any case and become the CRIS constant's text, while other codes
	 * keep their case. For example, ("cris-w", "RES", "SRC", "WEB", "M", "USD") gives the CRIS
	 * text followed by _RES_SRC_WEB_M_USD.
	 */
	public String buildKey(String billingApplicationCd, String customerTypeCd,
			String sourceApplicationCd,String inputChannelCd, String paymentScheduleCd, String currenyCode) {
		if ((billingApplicationCd == null || customerTypeCd == null || sourceApplicationCd == null || inputChannelCd == null || paymentScheduleCd == null || currenyCode == null)) return null;
		if ("CRIS-C".equalsIgnoreCase(billingApplicationCd) || "CRIS-E".equalsIgnoreCase(billingApplicationCd) || "CRIS-W".equalsIgnoreCase(billingApplicationCd))
				billingApplicationCd = EPWFReferenceDataConstants.BILLING_APPICATION_ID.CRIS.toString();
	    return billingApplicationCd + keySepartor + customerTypeCd+ keySepartor+ sourceApplicationCd + keySepartor + inputChannelCd + keySepartor+ paymentScheduleCd+ keySepartor+ currenyCode;
	}
	
	/**
	 * Delegates with the USD default currency.
	 */
	public String buildKey(String billingApplicationCd, String customerTypeCd,
			String sourceApplicationCd,String inputChannelCd, String paymentScheduleCd) {

	    return buildKey(billingApplicationCd,customerTypeCd,sourceApplicationCd,inputChannelCd,paymentScheduleCd, defaultCurrencyCode);
	}
	
	/**
	 * Returns null when any of the five request fields is null; the currency is always USD.
	 */
	public String buildKey(BatchPaymentRequest batchPaymentRequest) {
		if ((batchPaymentRequest.getBillingApplicationCd() == null || batchPaymentRequest.getCustomerTypeCd() == null || batchPaymentRequest.getSourceApplicationCd() == null || batchPaymentRequest.getInputChannelCd() == null ||batchPaymentRequest.getPaymentScheduleCd() == null)) return null;
		return buildKey(batchPaymentRequest.getBillingApplicationCd(),batchPaymentRequest.getCustomerTypeCd(),batchPaymentRequest.getSourceApplicationCd(),batchPaymentRequest.getInputChannelCd(),batchPaymentRequest.getPaymentScheduleCd(), defaultCurrencyCode);
	}

	/**
	 * Same as the batch overload, but also accepts a null payment and returns null for it.
	 */
	public String buildKey(Payment payment) {
		if ((payment == null || payment.getBillingApplicationCd() == null || payment.getCustomerTypeCd() == null || payment.getSourceApplicationCd() == null || payment.getInputChannelCd() == null ||payment.getPaymentScheduleCd() == null)) return null;
		return buildKey(payment.getBillingApplicationCd(),payment.getCustomerTypeCd(),payment.getSourceApplicationCd(),payment.getInputChannelCd(),payment.getPaymentScheduleCd(), defaultCurrencyCode);
	}

}
