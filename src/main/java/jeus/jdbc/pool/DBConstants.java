/*
 * Chooses database-specific SQL by searching the driver class name for the lowercase substring
 * "oracle", then "sybase"; the match is case-sensitive. Any other name leaves DB_KIND at 0 and
 * every SQL field null.
 */
package jeus.jdbc.pool;

class DBConstants {
    static final int DB_ORACLE = 1;
    static final int DB_SYBASE = 2;

    static final String ORACLE_GET_SESSION_ID_SQL = "select userenv('SESSIONID') from dual";
    static final String SYBASE_GET_SESSION_ID_SQL = "select @@spid";

    /**
     * This ends in "in ", so callers must append a parenthesized list of session ids.
     */
    static final String ORACLE_GET_SERIAL_NO_SQL =
        "select sid,serial# from v$session where audsid in ";

    /**
     * This is a prefix, and callers append the session identifier.
     */
    static final String ORACLE_KILL_SESSION_SQL =
        "alter system kill session ";
    static final String SYBASE_KILL_SESSION_SQL = "kill ";

    int DB_KIND = 0;
    String GET_SESSION_ID_SQL = null;
    String GET_SERIAL_NO_SQL = null;
    String KILL_SESSION_SQL = null;

    DBConstants(String driverName) {
        if(driverName != null) {
            if(driverName.indexOf("oracle") >=0) {
                DB_KIND = DB_ORACLE;
                GET_SESSION_ID_SQL = ORACLE_GET_SESSION_ID_SQL;
                GET_SERIAL_NO_SQL = ORACLE_GET_SERIAL_NO_SQL;
                KILL_SESSION_SQL = ORACLE_KILL_SESSION_SQL;
            } else if (driverName.indexOf("sybase") >=0) {
                DB_KIND = DB_SYBASE;
                GET_SESSION_ID_SQL = SYBASE_GET_SESSION_ID_SQL;
                // Sybase sets no serial-number query, so GET_SERIAL_NO_SQL stays null.
                KILL_SESSION_SQL = SYBASE_KILL_SESSION_SQL;
            }
            //TODO:define if other DB conditions are needed
        }
    }
}
