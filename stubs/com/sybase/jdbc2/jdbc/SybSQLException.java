// Stand-in for Sybase jConnect's com.sybase.jdbc2.jdbc.SybSQLException (no registry serves jConnect): the SQLException the Sybase driver throws.
package com.sybase.jdbc2.jdbc;

import java.sql.SQLException;

public class SybSQLException extends SQLException {
    public SybSQLException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
