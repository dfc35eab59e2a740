// Stand-in for Sybase jConnect's com.sybase.jdbc2.jdbc.SybDriver (no registry serves jConnect): the driver class and its debug switch, without the Sybase wire protocol.
package com.sybase.jdbc2.jdbc;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts jdbc:sybase: URLs but cannot open connections, since the protocol is the vendor's.
 */
public class SybDriver implements java.sql.Driver {
    private final Debug debug = new Debug();

    public Debug getDebug() {
        return debug;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        throw new SQLException("the Sybase jConnect driver is not installed: " + url);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:sybase:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 5;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The driver's debug switch: which classes trace, and whether tracing is on.
     */
    public static class Debug {
        private boolean on;
        private String classes = "";

        public void debug(boolean on, String classes) {
            this.on = on;
            this.classes = classes == null ? "" : classes;
        }

        public boolean isOn() {
            return on;
        }

        public String getClasses() {
            return classes;
        }
    }
}
