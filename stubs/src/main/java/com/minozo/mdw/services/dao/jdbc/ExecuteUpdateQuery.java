// Stand-in for the workflow framework's JDBC update helper (host program, not rebuilt): runs the statement on the host's one database and returns the row count.
package com.minozo.mdw.services.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;


public abstract class ExecuteUpdateQuery {

    private final String sql;

    public ExecuteUpdateQuery(String sql) {
        this.sql = sql;
    }

    public abstract String getDataSource();

    public abstract void setParams(PreparedStatement ps) throws SQLException;

    public int executeQuery() throws SQLException {
        Connection con = JdbcConnections.open(getDataSource());
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            setParams(ps);
            int count = ps.executeUpdate();
            ps.close();
            return count;
        } finally {
            con.close();
        }
    }
}
