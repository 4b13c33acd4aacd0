/*
 * Keeps the email rule rows from EmailRuleRefDao as one static list that callers read whole;
 * loadCache swaps in the list the DAO returns and clearCache empties that list in place.
 */
package com.minozo.epwf.services.cache;

import com.minozo.epwf.model.EmailRuleRef;
import com.minozo.epwf.services.dao.EmailRuleRefDao;
import com.minozo.mdw.common.utilities.ServiceLocator;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailRuleRefCache implements EPWFCache{
	
	private static EmailRuleRefCache emailRuleRefCache;
	private EmailRuleRefDao emailRuleRefDao;
	/**
	 * Static and shared by every instance; null means no load has run yet or the DAO returned
	 * null.
	 */
	private static List<EmailRuleRef> emailRuleRefList;
	private static Log logger = LogFactory.getLog(EmailRuleRefCache.class);
	
	
	public static EmailRuleRefCache getInstance() {
		
		if(emailRuleRefCache == null){
			emailRuleRefCache = new EmailRuleRefCache();
		}		
		return emailRuleRefCache;
	}
	
		
	/**
	 * Clearing empties the list object callers may already hold, because getEmailRuleRefList hands
	 * out this same reference.
	 */
	public void clearCache() throws Exception {
		if (emailRuleRefList != null) {
			emailRuleRefList.clear();
		}
	}


	public void loadCache() throws Exception {
		ServiceLocator serviceLocator = ServiceLocator.getInstance();
		emailRuleRefDao = (EmailRuleRefDao) serviceLocator.getEJB(EmailRuleRefDao.class.getName());
		emailRuleRefList = emailRuleRefDao.findEntities();
		if (emailRuleRefList != null) {
			logger.info("emailRuleRefList size: " + emailRuleRefList.size());
		} else {
			logger.info("emailRuleRefList size: 0");
		}
		
	}
		

	public void reLoadCache() throws Exception {
		// loadCache points the field at a new list, so a failed load keeps the previous one.
		synchronized (EmailRuleRefCache.class) {
			loadCache();
		}
	}

	
	public List<EmailRuleRef> getEmailRuleRefList() {
		
		return emailRuleRefList;
	}

}
