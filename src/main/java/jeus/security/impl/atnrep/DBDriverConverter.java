/*
 * Builds a class loader over the .jar and .zip files in the JEUS datasource library directory,
 * then opens a JDBC connection by loading the named driver class through that loader. The
 * constructor stores the connection settings and builds the loader. connect() later creates the
 * driver and opens the connection into the inherited conn field only if conn is still null, so
 * repeated calls keep the first connection.
 */
package jeus.security.impl.atnrep;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.Properties;
import java.util.Vector;

import jeus.security.util.DBRealmSQLQueryConverter;
import jeus.security.util.LoggerUtil;
import jeus.util.JeusBootstrapProperties;
import jeus.util.message.JeusMessage_Security;

public class DBDriverConverter extends DBRealmSQLQueryConverter {
    /**
     * Platform separator, used both for the directory path and inside the file URLs built from it.
     */
    private static final String fs = System.getProperty("file.separator");

    /**
     * Static, so every instance shares one loader, and each construction replaces it.
     */
    private static URLClassLoader classLoader; // for DBRealm

    private String driver, url, username, password;

    public DBDriverConverter(String domainName, String vendor, String driver, String url,
                             String username, String password) throws Exception {
        this.domainName = domainName;
        this.vendor = vendor;

        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;

        try {
            Vector urls = new Vector();
            String dir = JeusBootstrapProperties.JEUS_HOME + fs + "lib" + fs + "datasource";

            // Collect every .jar and .zip file in the datasource directory.
            File f = new File(dir);
            // File.list returns null when the directory is missing or is not a directory; the
            // empty array then yields a loader with no URLs of its own.
            String[] files = f.list();
            if (files == null)
                files = new String[0];
            for (int i = 0; i < files.length; i++) {
                // The suffix after the last dot must be exactly "jar" or "zip", so "driver.jar" is
                // taken, while "README" (no dot) and "driver.JAR" (case differs) are skipped.
                if (files[i].lastIndexOf('.') != -1
                    && (files[i].substring(files[i].lastIndexOf('.') + 1).equals("jar")
                    || files[i].substring(files[i].lastIndexOf('.') + 1).equals("zip"))) {
                    URL jarUrl = new URL("file://localhost/" + dir + fs + files[i]);
                    urls.add(jarUrl);
                }
            }
            URL[] srcURL = new URL[urls.size()];
            urls.toArray(srcURL);
            ClassLoader currentLoader = getClass().getClassLoader();
            // With this class's loader as parent, a URLClassLoader asks the parent first, so a
            // driver class already visible there wins over a jar in the directory.
            classLoader = new URLClassLoader(srcURL, currentLoader);
        } catch (Throwable t) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._36_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._36_LEVEL, JeusMessage_Security._36, t);
        }
    }

    protected void connect() throws Exception {
        if (conn == null) {
            Class clazz = classLoader.loadClass(driver);

            Properties props = new Properties();
            props.put("user", username);
            props.put("password", password);

            // The driver is instantiated through a public no-arg constructor and called directly,
            // without going through DriverManager, so it need not be registered.
            conn = ((Driver) clazz.newInstance()).connect(url, props);
            // Auto-commit is off, so changes made over this connection take effect only when
            // committed explicitly.
            conn.setAutoCommit(false);
        }
    }
}
