/*
 * Checks through the JDBC database metadata whether a table of a given name exists, trying several
 * letter cases and stopping at the first match.
 */
package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Tells whether the table of a CMP bean exists in its database.
 */
public class EJBTableChecker {
    private final String tableName;

    public EJBTableChecker(String tableName) {
        this.tableName = tableName;
    }

    public boolean exists(Connection con) throws SQLException {
        DatabaseMetaData meta = con.getMetaData();
        // Databases may store an unquoted name upper- or lower-cased, so a bean table named Orders
        // is looked up as Orders, then ORDERS, then orders.
        String[] names = { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
        for (int i = 0; i < names.length; i++) {
            ResultSet rs = meta.getTables(null, null, names[i], null);
            try {
                if (rs.next())
                    return true;
            } finally {
                rs.close();
            }
        }
        return false;
    }
}
