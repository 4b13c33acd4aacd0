// Stand-in for the workflow framework's JDBC helper base ExecuteSQL (host program, not rebuilt); the code only extends it.
package com.minozo.mdw.services.dao.jdbc;

public abstract class ExecuteSQL {

    protected final String sql;

    public ExecuteSQL(String sql) {
        this.sql = sql;
    }

    public abstract String getDataSource();
}
