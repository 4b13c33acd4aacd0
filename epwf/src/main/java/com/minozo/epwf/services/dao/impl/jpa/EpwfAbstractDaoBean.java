/*
 * Wraps the GenericDaoBean operations so that any Throwable becomes an EPWFDAOException with code
 * -1, naming the entity class and, where given, the id. Subclasses call these wrappers and use
 * entityManager directly for custom queries.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.EpwfAbstractDao;

import java.io.Serializable;
import java.util.List;

public abstract class EpwfAbstractDaoBean<T, ID extends Serializable> extends
		GenericDaoBean<T, ID> implements EpwfAbstractDao<T, ID> {

	@Override
	public T findEntityById(ID id) throws EPWFDAOException {
		try {
			return super.findById(id);
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to find entity["
					+ this.getPersistentClass().getName() + "] by id["
					+ id + "]", e);
		}
	}

	@Override
	public List<T> findEntities() throws EPWFDAOException {
		List<T> entities = null;
		try {
			entities = super.findAll();
			return entities;
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to find entities["
					+ this.getPersistentClass().getName() + "]", e);
		}
	}

	@Override
	public T createEntity(T entity) throws EPWFDAOException {
		try {
			// Returns the argument itself, not a copy.
			super.persistent(entity);
			return entity;
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to create entity["
					+ entity.getClass().getName() + "]", e);
		}
	}

	@Override
	public T mergeEntity(T entity) throws EPWFDAOException {
		try {
			// merge returns a managed instance, so callers must use the returned entity rather
			// than the one they passed in.
			entity = this.entityManager.merge(entity);
			return entity;
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to merge entity["
					+ entity.getClass().getName() + "]", e);
		}
	}

	@Override
	public void deleteEntity(ID id) throws EPWFDAOException {
		try {
			// A missing id does nothing. A failed lookup is wrapped twice, once by findEntityById
			// and again below.
			T attachedEntity = findEntityById(id);
			if (attachedEntity != null) {
				super.remove(attachedEntity);
			}
		} catch (Throwable e) {
			throw new EPWFDAOException(-1, "Failed to delete entity["
					+ this.getPersistentClass().getName() + "] by id["
					+ id + "]", e);
		}
	}

}
