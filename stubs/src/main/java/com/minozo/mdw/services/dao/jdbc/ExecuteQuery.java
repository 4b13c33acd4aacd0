// Stand-in for the workflow framework's JDBC query helper (host program, not rebuilt): runs the SQL on the host's one database, hands each row to eachRow, then calls afterAllRows.
package com.minozo.mdw.services.dao.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;


public abstract class ExecuteQuery {

    private final String sql;

    public ExecuteQuery(String sql) {
        this.sql = sql;
    }

    public abstract String getDataSource();

    public abstract void setParams(PreparedStatement ps) throws SQLException;

    public abstract void eachRow(ResultSet rs) throws SQLException;

    public abstract void afterAllRows();

    public void executeQuery() throws SQLException {
        Connection con = JdbcConnections.open(getDataSource());
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            setParams(ps);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                eachRow(rs);
            }
            rs.close();
            ps.close();
            afterAllRows();
        } finally {
            con.close();
        }
    }
}
