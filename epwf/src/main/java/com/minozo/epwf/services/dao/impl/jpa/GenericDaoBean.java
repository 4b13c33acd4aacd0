package com.minozo.epwf.services.dao.impl.jpa;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.minozo.epwf.services.dao.GenericDao;

/**
 * JPA implementation of GenericDao. The container injects the entity manager; the entity class
 * is the first type argument the concrete bean gives to this class.
 */
public abstract class GenericDaoBean<T, ID extends Serializable> implements GenericDao<T, ID> {

	@PersistenceContext
	protected EntityManager entityManager;

	private Class<T> persistentClass;

	@SuppressWarnings("unchecked")
	public GenericDaoBean() {
		// The nearest generic superclass whose first argument is a class names the entity.
		Class<?> c = getClass();
		while (c != null) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					persistentClass = (Class<T>) arg;
					break;
				}
			}
			c = c.getSuperclass();
		}
	}

	public Class<T> getPersistentClass() {
		return persistentClass;
	}

	public T findById(ID id) {
		return entityManager.find(persistentClass, id);
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		return entityManager.createQuery("from " + persistentClass.getName()).getResultList();
	}

	public T persistent(T entity) {
		entityManager.persist(entity);
		return entity;
	}

	public T merge(T entity) {
		return entityManager.merge(entity);
	}

	public void remove(T entity) {
		entityManager.remove(entity);
	}

	public void flush() {
		entityManager.flush();
	}

	public void clear() {
		entityManager.clear();
	}
}
