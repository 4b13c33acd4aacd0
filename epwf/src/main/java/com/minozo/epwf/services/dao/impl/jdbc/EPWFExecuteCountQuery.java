/*
 * Abstract base for count queries that makes subclasses use MDWDataSource unless they override
 * getDataSource.
 */
package com.minozo.epwf.services.dao.impl.jdbc;

import com.minozo.mdw.services.dao.jdbc.ExecuteCountQuery;

public abstract class EPWFExecuteCountQuery extends ExecuteCountQuery {

    public EPWFExecuteCountQuery(String sql) {
        super(sql);
    }

    public String getDataSource() {
        return "MDWDataSource";
    }

}
