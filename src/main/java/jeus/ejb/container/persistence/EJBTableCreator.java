package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the tables of a CMP bean (its own and its relation tables) when the bean is deployed
 * with table creation on.
 */
public class EJBTableCreator {
    private final String[] createSQL;

    public EJBTableCreator(String[] createSQL) {
        this.createSQL = createSQL == null ? new String[0] : createSQL;
    }

    public void create(Connection con) throws SQLException {
        Statement st = con.createStatement();
        try {
            for (int i = 0; i < createSQL.length; i++)
                st.executeUpdate(createSQL[i]);
        } finally {
            st.close();
        }
    }
}
