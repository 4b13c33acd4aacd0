/*
 * Static helpers that run a named JPA query and return its untyped result list, binding either one
 * value or a list of values to positional parameters.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class QueryExecuter {
    public static List findEntities(EntityManager entityManager,String queryName, Object parameter) {
       Query query = prepareQuery(entityManager, queryName, parameter);
       return query.getResultList();
       }

    /**
     * A List argument picks this overload, since List is more specific than Object.
     */
    public static List findEntities(EntityManager entityManager,String queryName, List parameters) {
       Query query = prepareQuery(entityManager, queryName, parameters);
       return query.getResultList();
       }

    private static Query prepareQuery(EntityManager entityManager, String queryName,    Object parameter) {
       Query query = entityManager.createNamedQuery(queryName);
       // A null value leaves the query with no bound parameter.
       if (parameter != null)
           query.setParameter(1, parameter);
       return query;
    }

    private static Query prepareQuery(EntityManager entityManager, String queryName,    List parameters) {
       Query query = entityManager.createNamedQuery(queryName);
       if (parameters != null) {
           int count = 1;
           // Elements go to positions in list order: [a, b] binds ?1 = a and ?2 = b.
           for(Iterator it = parameters.iterator(); it.hasNext();count++){
              query.setParameter(count, it.next());
           }
           return query;
       } else
        return query;
    }
}
