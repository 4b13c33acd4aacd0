/*
 * Holds active payment processor definitions in one static map keyed by payment processor code.
 * loadCache fetches all rows from the DAO located through ServiceLocator and keeps those whose
 * effective date is before now and whose end date is absent or after now. reLoadCache refreshes
 * the map under its own lock, and getPaymentProcessorDef reads it.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.PaymentProcessorDef;
import com.minozo.epwf.services.dao.PaymentProcessorDefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PaymentProcessorDefCache implements EPWFCache {

	private static PaymentProcessorDefCache paymentProcessorDefCache = null;
	PaymentProcessorDefDao paymentProcessorDefDao = null;
    private static Log logger = LogFactory.getLog(ApplicationDefCache.class);

    private static final HashMap<String, PaymentProcessorDef> paymentProcessorDefMap = new HashMap<String, PaymentProcessorDef>();

	private PaymentProcessorDefCache() {
	}

	public static PaymentProcessorDefCache getInstance() {
		if (paymentProcessorDefCache == null) 
			paymentProcessorDefCache = new PaymentProcessorDefCache();
		return paymentProcessorDefCache;
	}

	@Override
	public void clearCache() throws Exception {
		try {
			paymentProcessorDefMap.clear();
		} catch (Exception e) {
			throw new Exception("Unable to clear the PaymentProcessorDef Cahce", e);
		}
	}

	@Override
	public void loadCache() throws Exception {
		
        try {
        	ServiceLocator serviceLocator = ServiceLocator.getInstance();
        	paymentProcessorDefDao = (PaymentProcessorDefDao) serviceLocator.getEJB("com.minozo.epwf.services.dao.PaymentProcessorDefDao");
            List<PaymentProcessorDef> PaymentProcessorDefList = paymentProcessorDefDao.findEntities();
            	for(PaymentProcessorDef paymentProcessorDef : PaymentProcessorDefList){
            		if((paymentProcessorDef.getEndDate()==null ||paymentProcessorDef.getEndDate().after(new Date()) )
            		&& (paymentProcessorDef.getEffectiveDate().before(new Date())))
		    		paymentProcessorDefMap.put(paymentProcessorDef.getPaymentProcessorCd(), paymentProcessorDef);

            	}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Unable to load the PaymentProcessorDef Cahce", e);
		}	
	}

	/**
	 * Copies the current entries first. If clearing or loading throws, the map is emptied and
	 * refilled from that copy before the exception is rethrown, so readers keep the previous
	 * contents rather than a partial load.
	 */
	@Override
	public void reLoadCache() throws Exception {
    	synchronized (paymentProcessorDefMap) {
    		final HashMap<String, PaymentProcessorDef> previous = new HashMap<String, PaymentProcessorDef>(paymentProcessorDefMap);
    		try {
    			clearCache();
    			loadCache();
    		} catch (Exception e) {
    			paymentProcessorDefMap.clear();
    			paymentProcessorDefMap.putAll(previous);
    			throw e;
    		}
		} 
	}
	
	/**
	 * Returns the live static map, not a copy.
	 */
	public HashMap<String, PaymentProcessorDef> getPaymentProcessorDefCache() {

		return paymentProcessorDefMap;
	}

	/**
	 * Plain map read without the lock; returns null for an unknown or filtered-out code.
	 */
	public PaymentProcessorDef getPaymentProcessorDef(String paymentProcessorCd) throws Exception {
		return paymentProcessorDefMap.get(paymentProcessorCd);
	}
	
}
