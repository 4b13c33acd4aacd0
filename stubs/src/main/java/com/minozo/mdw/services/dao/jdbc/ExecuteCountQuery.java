// Stand-in for the workflow framework's JDBC helper base ExecuteCountQuery (host program, not rebuilt); the code only extends it.
package com.minozo.mdw.services.dao.jdbc;

public abstract class ExecuteCountQuery {

    protected final String sql;

    public ExecuteCountQuery(String sql) {
        this.sql = sql;
    }

    public abstract String getDataSource();
}
