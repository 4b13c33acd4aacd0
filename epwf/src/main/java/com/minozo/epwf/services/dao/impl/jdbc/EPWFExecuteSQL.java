/*
 * Abstract base for general SQL statements that fixes the data source name to MDWDataSource, while
 * each subclass passes in its own SQL text.
 */
package com.minozo.epwf.services.dao.impl.jdbc;

import com.minozo.mdw.services.dao.jdbc.ExecuteSQL;

public abstract class EPWFExecuteSQL extends ExecuteSQL {

    public EPWFExecuteSQL(String sql) {
        super(sql);
    }

    public String getDataSource() {
        return "MDWDataSource";
    }
}
