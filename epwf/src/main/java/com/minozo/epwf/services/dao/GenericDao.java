package com.minozo.epwf.services.dao;

import java.io.Serializable;
import java.util.List;

/**
 * The GenericDao interface provide mimimalist access to a persistent context.
 *
 */
public interface GenericDao<T, ID extends Serializable> {
    /**
     * These methods declare no checked exceptions, unlike their EpwfAbstractDao counterparts.
     */
    T findById(ID id);

    List<T> findAll();

    T persistent(T entity);

    T merge(T entity);

    void remove(T entity);

    void flush();

    void clear();

}
