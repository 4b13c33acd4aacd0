// Stand-in helper of the framework's JDBC helpers: a connection to the host's one database, whatever the data-source name.
package com.minozo.mdw.services.dao.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import com.minozo.mdw.common.utilities.ApplicationContext;

final class JdbcConnections {

    private JdbcConnections() {
    }

    static Connection open(String dataSourceName) throws SQLException {
        try {
            return ApplicationContext.getDataSource().getConnection();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Data source " + dataSourceName + ": " + e.getMessage(), e);
        }
    }
}
