// Stand-in for the workflow framework's query helper on its own data source (host program, not rebuilt).
package com.minozo.mdw.services.dao.jdbc;

public abstract class MDWExecuteQuery extends ExecuteQuery {

    public MDWExecuteQuery(String sql) {
        super(sql);
    }

    public String getDataSource() {
        return "MDWDataSource";
    }

    public void afterAllRows() {
    }
}
