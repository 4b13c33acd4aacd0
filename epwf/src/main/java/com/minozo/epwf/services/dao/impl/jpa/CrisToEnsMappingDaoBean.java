/*
 * Looks up the ENS BAN mapped to a CRIS BTN with a native SQL query against
 * CDS_CRIS_ENS_MAPPING_MV, and wraps the first match in a new CrisToEnsMapping. Each call joins
 * the caller's container transaction or starts a new one.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.data.CrisToEnsMapping;
import com.minozo.epwf.services.dao.CrisToEnsMappingDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name="CrisToEnsMappingDao",
mappedName="com.minozo.epwf.services.dao.CrisToEnsMappingDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class CrisToEnsMappingDaoBean extends
		EpwfAbstractDaoBean<CrisToEnsMapping, Long> implements CrisToEnsMappingDao {
	private static Log logger = LogFactory.getLog(CrisToEnsMappingDaoBean.class);
			
	@Override
	public CrisToEnsMapping getCrisToEnsMappingByBTN(String btn) throws EPWFDAOException {
		logger.info("getCrisToEnsMappingByBTN(+)");
		CrisToEnsMapping crisToEnsMapping = null;		
		try {
			String queryStr = "select  ban, btn from CDS_CRIS_ENS_MAPPING_MV where btn = ?";
			Query query = entityManager.createNativeQuery(queryStr).setParameter(1, btn);
			List<Object[]> recordList =  query.getResultList();
			// Only the first row's ban column is used, and other rows for the same btn are
			// ignored; when no row matches, the method returns null rather than throwing.
			if(recordList.size() > 0) {
				crisToEnsMapping = new CrisToEnsMapping();
				crisToEnsMapping.setCrisBTN(btn);
				// Column 0 is ban because of the select order. The cast assumes a character
				// column, and a ClassCastException is wrapped below like every other failure.
				crisToEnsMapping.setEnsBAN((String)recordList.get(0)[0]);				
				logger.info("ENS BAN: " + (String)recordList.get(0)[0] + " found for the CRIS BTN: " + btn);
			}
			else {
				logger.error("Mapped ENS BAN does not exist for the BTN ["
						+ btn + "] in CDS_CRIS_ENS_MAPPING_MV");
			}

		} catch (Throwable e) {
			throw new EPWFDAOException(-1,
					"Failed to getCrisToEnsMappingByBTN: BTN["+btn+"]", e);			
		}
		logger.info("getCrisToEnsMappingByBTN(-)");
		return crisToEnsMapping;
	}

	
}
