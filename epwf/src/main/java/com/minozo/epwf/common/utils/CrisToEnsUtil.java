/*
 * Looks up the ENS BAN mapped to a CRIS BTN through a DAO fetched from ServiceLocator. It returns
 * null when the DAO gives back no mapping record, and turns lookup or DAO failures into a
 * ControlledActivityException with code -1.
 */
package com.minozo.epwf.common.utils;

import com.minozo.epwf.model.data.CrisToEnsMapping;
import com.minozo.epwf.services.dao.CrisToEnsMappingDao;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.mdw.common.exception.MDWException;
import com.minozo.mdw.common.exception.ServiceLocatorException;
import com.minozo.mdw.common.utilities.ServiceLocator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CrisToEnsUtil {
	
	private static Log logger = LogFactory.getLog(CrisToEnsUtil.class);
	/**
	 * This method returns the ENS BAN for the given CRIS BTN value.
	 * @param String crisBTN
	 * @return String ensBAN
	 * @throws MDWException
	 */
	public static String getEnsBan(String crisBTN) throws MDWException {
		logger.info("getEnsBan(+)");
		String ensBAN = null;
		try {			
			logger.info("input CRIS_BTN: " + crisBTN);
			// The DAO is fetched on every call, by its fully qualified interface name. Each call
			// therefore pays for the lookup, and this class keeps no cached reference between
			// calls.
			CrisToEnsMappingDao crisToEnsMappingDao = (CrisToEnsMappingDao) ServiceLocator.getInstance().getEJB("com.minozo.epwf.services.dao.CrisToEnsMappingDao");
			CrisToEnsMapping crisToEnsMapping = crisToEnsMappingDao.getCrisToEnsMappingByBTN(crisBTN);
			logger.info("Mapped CrisToEnsMapping record for the CRIS_BTN: "+crisToEnsMapping);
			
			// A missing mapping is only logged at error level and is not thrown. Callers must
			// therefore check for a null return.
			if (crisToEnsMapping != null) {
				ensBAN = crisToEnsMapping.getEnsBAN();
				logger.info("Mapped ENS_BAN for the CRIS_BTN:" + ensBAN);
			} else {
				logger.error("Mapped ENS BAN is not present in CDS_CRIS_ENS_MAPPING_MV for the input CRIS BTN:"+crisBTN);
			}
		} catch (ServiceLocatorException e) {
			// ServiceLocatorException covers failure to obtain the DAO. EPWFDAOException below
			// covers failure of the query itself. Both are wrapped, keeping the cause.
			logger.error("Exception caught in CrisToEnsUtil caused while connecting to CrisToEnsMappingDao. "+e);
			throw new ControlledActivityException(-1 , "Exception caught in CrisToEnsUtil caused while connecting to CrisToEnsMappingDao. ", e);
		}
		catch (EPWFDAOException e) {
			logger.error("EPWFDAOException caught in CrisToEnsUtil while getting an ENS BAN for the Cris BTN from CDS_CRIS_ENS_MAPPING_MV." +e);
			throw new ControlledActivityException(-1 , "EPWFDAOException caught in CrisToEnsUtil while getting an ENS BAN for the Cris BTN from CDS_CRIS_ENS_MAPPING_MV.", e);
		}
		logger.info("getEnsBan(-)");
		return ensBAN;	
	}
}
