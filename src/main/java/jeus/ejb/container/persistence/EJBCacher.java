package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a CMP bean's table at deployment, for beans whose entities are cached from
 * the start (initial caching).
 */
public class EJBCacher {
    private final String cachingSQL;

    public EJBCacher(String cachingSQL) {
        this.cachingSQL = cachingSQL;
    }

    /** The rows of the table, each as an array of its column values. */
    public List load(Connection con) throws Exception {
        List rows = new ArrayList();
        PreparedStatement ps = con.prepareStatement(cachingSQL);
        try {
            ResultSet rs = ps.executeQuery();
            try {
                ResultSetMetaData meta = rs.getMetaData();
                int n = meta.getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return rows;
    }
}
