/*
 * Gets its connection from a DataSource looked up by its JNDI name, with auto-commit turned off,
 * and only when no connection is open yet. connect() also creates the inherited statement;
 * selectConnect() opens only the connection.
 */
package jeus.security.impl.atnrep;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import jeus.security.util.DBRealmSQLQueryConverter;

public class DataSourceConverter extends DBRealmSQLQueryConverter {
    private DataSource ds;

    public DataSourceConverter(String domain, String dsExportName) {
        domainName = domain;
        this.dsExportName = dsExportName;
    }

    protected void connect() throws Exception {
        if (conn == null) {
            InitialContext ctx = new InitialContext();
            ds = (DataSource) ctx.lookup(dsExportName);
            conn = ds.getConnection();
            conn.setAutoCommit(false);
            // The statement is made only together with a new connection; if conn already exists,
            // the existing stmt is left as it is.
            stmt = conn.createStatement();
        }
    }

    public void selectConnect() throws Exception {
        if (conn == null) {
            InitialContext ctx = new InitialContext();
            ds = (DataSource) ctx.lookup(dsExportName);
            conn = ds.getConnection();
            conn.setAutoCommit(false);
        }
    }
}
