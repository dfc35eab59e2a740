package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The finders of a CMP 1.x bean: per finder method (by name) its SQL, whose '?' take the finder's
 * arguments in order; a finder returns the primary key column values of the rows it selects.
 */
public class EJBFinder {
    private final Map sqls = new HashMap();

    public void addFinder(String methodName, String sql) {
        sqls.put(methodName, sql);
    }

    public String getSQL(String methodName) {
        return (String) sqls.get(methodName);
    }

    public List find(Connection con, String methodName, Object[] args) throws Exception {
        String sql = getSQL(methodName);
        if (sql == null)
            throw new javax.ejb.FinderException("no finder " + methodName);
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            for (int i = 0; args != null && i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            List keys = new ArrayList();
            try {
                while (rs.next())
                    keys.add(rs.getObject(1));
            } finally {
                rs.close();
            }
            return keys;
        } finally {
            ps.close();
        }
    }
}
