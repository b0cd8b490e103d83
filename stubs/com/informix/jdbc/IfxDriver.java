// Stand-in, not IBM's Informix JDBC driver: no Informix server runs here, so this
// driver takes jdbc:informix-sqli: URLs and hands each connection, with its user and
// password, on to an H2 in-memory database named after HOST:PORT:informixserver=NAME.
// The same HOST:PORT:NAME reaches the same tables while the program runs.
// IBM's driver on the class path instead of stubs/ reaches real Informix servers.
package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class IfxDriver implements Driver {
    private static final String PREFIX = "jdbc:informix-sqli:";

    static {
        try {
            DriverManager.registerDriver(new IfxDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = url.substring(PREFIX.length()).replaceAll("\\W", "_");
        return DriverManager.getConnection("jdbc:h2:mem:" + database
                + ";DB_CLOSE_DELAY=-1", info);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}// Ende Class
