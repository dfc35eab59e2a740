package jeus.ejb.container.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drops the tables of a CMP bean when the bean is undeployed with table deletion on; a table that
 * is already gone is skipped.
 */
public class EJBTableRemover {
    private final String[] deleteSQL;

    public EJBTableRemover(String[] deleteSQL) {
        this.deleteSQL = deleteSQL == null ? new String[0] : deleteSQL;
    }

    public void remove(Connection con) {
        for (int i = 0; i < deleteSQL.length; i++) {
            try {
                Statement st = con.createStatement();
                try {
                    st.executeUpdate(deleteSQL[i]);
                } finally {
                    st.close();
                }
            } catch (SQLException e) {
                // the table does not exist
            }
        }
    }
}
