/*
 * Abstract base for row-returning queries on MDWDataSource, with each subclass constructor
 * supplying the SQL.
 */
package com.minozo.epwf.services.dao.impl.jdbc;

import com.minozo.mdw.services.dao.jdbc.ExecuteQuery;

public abstract class EPWFExecuteQuery extends ExecuteQuery {
    public EPWFExecuteQuery(String sql) {
        super(sql);
    }

    public String getDataSource() {
        return "MDWDataSource";
    }

    /**
     * Does nothing here, and subclasses override it to add behaviour.
     */
    public void afterAllRows() {
    }
}
