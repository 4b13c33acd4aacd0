package com.minozo.epwf.services.dao;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Remote;

/**
 * Abstract DAO extending GenericDao and declaring common methods
 * for all EPWF's related DAO. These DAO services are intended to be
 * EJB remotable.
 */
@Remote
public interface EpwfAbstractDao<T, ID extends Serializable> 
extends GenericDao<T, ID>{
	/**
     * find T instance by Id
     *
	 * @param id primary key
	 * @return the T instance
	 * @throws EPWFDAOException 
	 */
	public abstract T findEntityById(ID id) throws EPWFDAOException;
	
	
	/**
	 * Merge a transient/persisted instance into the current persistence context.
     *
	 * @param entity the T instance
	 * @return the managed instance
	 * @throws EPWFDAOException 
	 */
	public abstract T mergeEntity(T entity) throws EPWFDAOException;

	/**
	 * Insert a transient instance
	 * @param entity the T instance
	 * @return the managed instance
	 * @throws EPWFDAOException 
	 */
	public abstract T createEntity(T entity) throws EPWFDAOException;

	/**
	 * Look for all instance
     *
	 * @return the managed instances
	 * @throws EPWFDAOException 
	 */
	public abstract List<T> findEntities() throws EPWFDAOException;

	/**
	 * Delete an instance based on its key
	 * @param id key of the instance
	 * @throws EPWFDAOException 
	 */
	public abstract void deleteEntity(ID id) throws EPWFDAOException;
}
