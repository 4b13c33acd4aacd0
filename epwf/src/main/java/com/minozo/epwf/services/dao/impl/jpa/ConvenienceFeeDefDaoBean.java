/*
 * Looks up one convenience fee definition by input channel, state code and customer type through a
 * single named query, returning the first match or null when nothing matches.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.ConvenienceFeeDef;
import com.minozo.epwf.services.dao.ConvenienceFeeDefDao;
import com.minozo.epwf.services.dao.EPWFDAOException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "ConvenienceFeeDefDao", mappedName = "com.minozo.epwf.services.dao.ConvenienceFeeDefDao")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class ConvenienceFeeDefDaoBean extends EpwfAbstractDaoBean<ConvenienceFeeDef, Long> implements ConvenienceFeeDefDao {
	
	private static Log logger = LogFactory.getLog(ConvenienceFeeDefDaoBean.class);
	
	@Override
	public ConvenienceFeeDef getConvenienceFeeByInputChannelAndStateCd(final String inputChannelTyp,final String stateCd,final String custTypCd) throws EPWFDAOException
	{
		ConvenienceFeeDef convFee = null;
		try
		{
			Query query = entityManager.createNamedQuery("ConvenienceFeeDef.getConvenienceFeeByInputChannelAndStateCd");
			query.setParameter(1, inputChannelTyp).setParameter(2, stateCd).setParameter(3, custTypCd);
			// Each getResultList call executes the query, so it can run up to three times. When
			// several rows match, the named query's ordering decides which one is taken.
			if(query.getResultList() != null && query.getResultList().size() >0)
			{
				convFee = (ConvenienceFeeDef)query.getResultList().get(0);
			}
		}
		catch(Exception e)
		{
			// Only stateCd goes into the message; the channel and customer type are left out.
			throw new EPWFDAOException(-1, "Failed to get Conveninece fee: " 
					+ "stateCd[" + stateCd + "]", e);
		}
		return convFee;
	}
}
