/*
 * Abstract base for update statements that names MDWDataSource as the data source and hands the
 * SQL string to the shared update query class.
 */
package com.minozo.epwf.services.dao.impl.jdbc;

import com.minozo.mdw.services.dao.jdbc.ExecuteUpdateQuery;

public abstract class EPWFExecuteUpdateQuery extends ExecuteUpdateQuery {

    public EPWFExecuteUpdateQuery(String sql) {
        super(sql);
    }

    public String getDataSource() {
        return "MDWDataSource";
    }

}
