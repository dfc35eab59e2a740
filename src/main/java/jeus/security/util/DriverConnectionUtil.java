/*
 * Supplies JDBC connections by creating one instance of the named driver class and calling its
 * connect directly, without DriverManager, so the driver need not be registered. getConnection
 * resolves the driver lazily through driver(), passes user and password as properties, and turns
 * off auto-commit; close ignores errors.
 */
package jeus.security.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jeus.util.JeusBootstrapProperties;

/**
 * Connections of a database realm made by a JDBC driver class from its URL and account. The
 * driver class is looked up on the class path, then in the jar and zip files of
 * JEUS_HOME/lib/datasource. Connections are handed out with auto-commit off.
 */
public class DriverConnectionUtil implements DBRealmConnectionUtil {
    private final String driver;
    private final String url;
    private final String username;
    private final String password;
    /**
     * Created on the first getConnection and then reused; set only under the lock of driver().
     */
    private Driver driverInstance;

    public DriverConnectionUtil(String driver, String url, String username, String password) {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    private synchronized Driver driver() throws SQLException {
        if (driverInstance == null) {
            try {
                // Any failure, including a missing class or a class that is not a Driver and fails
                // the cast, becomes an SQLException naming the driver.
                driverInstance = (Driver) loadDriverClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new SQLException("failed to load the JDBC driver " + driver, e);
            }
        }
        return driverInstance;
    }

    private Class<?> loadDriverClass() throws Exception {
        // The context class loader is tried first; the class's own loader serves threads that have
        // none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = DriverConnectionUtil.class.getClassLoader();
        }
        try {
            return Class.forName(driver, true, loader);
        } catch (ClassNotFoundException e) {
            // Without JEUS_HOME there is no datasource directory to search, so the first
            // ClassNotFoundException propagates.
            if (JeusBootstrapProperties.JEUS_HOME == null) {
                throw e;
            }
            File dir = new File(JeusBootstrapProperties.JEUS_HOME, "lib" + File.separator + "datasource");
            List<URL> urls = new ArrayList<URL>();
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    if (name.endsWith(".jar") || name.endsWith(".zip")) {
                        urls.add(files[i].toURI().toURL());
                    }
                }
            }
            // A new URLClassLoader over those archives, with the first loader as parent, is made
            // on each lookup; an empty or missing directory still ends in ClassNotFoundException.
            return Class.forName(driver, true, new URLClassLoader(urls.toArray(new URL[urls.size()]), loader));
        }
    }

    public Connection getConnection() throws SQLException {
        Properties props = new Properties();
        if (username != null) {
            props.put("user", username);
        }
        if (password != null) {
            props.put("password", password);
        }
        Connection conn = driver().connect(url, props);
        // Driver.connect returns null rather than throwing when the URL is meant for another
        // driver.
        if (conn == null) {
            throw new SQLException("the JDBC driver " + driver + " does not accept the URL " + url);
        }
        // With auto-commit off, DBConverter.executeUpdate can commit or roll back several
        // statements as one unit.
        conn.setAutoCommit(false);
        return conn;
    }

    public void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignore) {
            }
        }
    }
}
