package jeus.security.util;

import java.util.Properties;

/**
 * A DBRealmConverter whose SQL statements are looked up by name in a set of queries (the
 * SQLQueryConstants of the realm, "SQLQuery:" properties overriding them). Subclasses say how
 * the connection is made.
 */
public abstract class DBRealmSQLQueryConverter extends DBRealmConverter {
    public void setProp(Properties prop) {
        this.prop = prop;
    }

    public Properties getProp() {
        return prop;
    }

    /** The SQL statement of the name, null when the set has none. */
    public String getQuery(String name) {
        return prop == null ? null : prop.getProperty(name);
    }
}
