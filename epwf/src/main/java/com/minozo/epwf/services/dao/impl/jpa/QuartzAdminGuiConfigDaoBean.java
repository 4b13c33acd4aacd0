/*
 * Looks up one QRTZ_ADMIN_GUI_CONFIG row by its attribute name with a native SQL query and returns
 * it as an entity, or null when none matches; any failure is printed and wrapped into
 * EPWFDAOException with code -1.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.quartz.QrtzAdminGuiConfig;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.QuartzAdminGuiConfigDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

@Stateless(name="QuartzAdminGuiConfigDao", mappedName="com.minozo.epwf.services.dao.QuartzAdminGuiConfigDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class QuartzAdminGuiConfigDaoBean extends EpwfAbstractDaoBean <QrtzAdminGuiConfig,Long> implements QuartzAdminGuiConfigDao{

	@Override
	public QrtzAdminGuiConfig getQrtzAdminGuiConfigRec(String attrName) throws EPWFDAOException {
		
		QrtzAdminGuiConfig qrtzAdminGuiConfig = null;
		
		try{
			
			String selectQuery = " select QAGC.* from QRTZ_ADMIN_GUI_CONFIG QAGC where QAGC.ATTR_NM = ?";
			Query query =entityManager.createNativeQuery(selectQuery,QrtzAdminGuiConfig.class);
			query.setParameter(1,attrName);
			List<QrtzAdminGuiConfig> jobs = query.getResultList();
			// When several rows share the name, only the first one returned is used.
			if(jobs != null && jobs.size() > 0){
				qrtzAdminGuiConfig = jobs.get(0);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			throw new EPWFDAOException(-1,
					"Failed to getQrtzAdminGuiConfigRec() with ATTR_NM :"+attrName, e);
		}
		
		return qrtzAdminGuiConfig;
	}
}
