/*
 * Stateless remote session bean that builds a parent record with fixed external-system values and
 * audit users and persists it through the injected SampleParentDao. It hands child lookup by
 * parent id straight to the same DAO. The class-level REQUIRED attribute makes each method join
 * the caller's transaction or start a new one.
 */
package com.minozo.epwf.services;

import com.minozo.epwf.model.AuditingFields;
import com.minozo.epwf.model.SampleChild;
import com.minozo.epwf.model.SampleParent;
import com.minozo.epwf.services.dao.SampleParentDao;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name="SampleServiceManager", mappedName="com.minozo.epwf.services.SampleServiceManager")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
@Remote(SampleServiceManager.class)
public class SampleServiceManagerBean extends EPWFBeanBase 
                                      implements SampleServiceManager {

	private static Log sLog = LogFactory.getLog(SampleServiceManagerBean.class);
	
	/**
	 * Injected by the container before any business method runs; both methods delegate persistence
	 * and lookup to it.
	 */
	@EJB(name="sampleParentDao")
	private SampleParentDao sampleParentDao ;

	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.SampleServiceManager#createSampleParent()
	 */
	public void createSampleParent(){

		// Any exception from building or persisting is printed and rethrown as an EJBException,
		// so the caller sees the failure and the container rolls back the transaction.
		try {
			SampleParent epwfTemp = new SampleParent();
			
			AuditingFields audit = new AuditingFields();
			audit.setCreatedBy("TESTUSER");
			audit.setLastUpdatedBy("TESTUSER");
			
			epwfTemp.setExtSystemName("CRIS");
			epwfTemp.setExtSystemDesc("MINOZO_BILL_SYSTEM");
			epwfTemp.setAuditFields(audit);
			
			this.sampleParentDao.persistent(epwfTemp);
			System.out.println("epwfTemp = "+epwfTemp);
		}catch (Exception e) {
			e.printStackTrace();
			throw new EJBException(e);
		}
		return;
	}

	/* (non-Javadoc)
	 * @see com.minozo.epwf.services.SampleServiceManager#getSampleChildren(java.lang.Long)
	 */
	public Set<SampleChild> getSampleChildren(Long id){
		// Unlike createSampleParent there is no exception handling here, so any failure propagates
		// straight from the DAO call.
		return this.sampleParentDao.getSampleChildren(id);
	}
}
