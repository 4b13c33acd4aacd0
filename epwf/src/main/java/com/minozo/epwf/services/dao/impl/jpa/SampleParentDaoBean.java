/*
 * Stateless DAO built on GenericDaoBean that loads a SampleParent by id, logs its external system
 * name and each child's transaction type and number, and returns the child set.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.SampleChild;
import com.minozo.epwf.model.SampleParent;
import com.minozo.epwf.services.dao.SampleParentDao;

import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless(name = "SampleParentDao", mappedName = "com.minozo.epwf.services.dao.SampleParentDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SampleParentDaoBean extends GenericDaoBean<SampleParent, Long>
implements SampleParentDao {

		/**
		 * The log category is the SampleParentDao interface, not this class.
		 */
		private Log log = LogFactory.getLog(SampleParentDao.class);
	
	 	public Set<SampleChild> getSampleChildren(Long parentId){
	 		SampleParent epwfTemp = findById(parentId);
	 		log.info("ExtSystemName = " + epwfTemp.getExtSystemName());
	 		Set<SampleChild> children =  epwfTemp.getSampleChild();
			// The loop only logs, and the set is returned as the entity gave it.
			for(SampleChild child: children){
	 			log.info("Child Tran = " + child.getTransactionTyp() +":"+ child.getTransactionNum());
	 		}
			return children;
	 	}
}
