package jeus.jdbc.connectionpool;

/**
 * This is used only inside of pool, and constants related to sql statements of
 * each DMBS are defined.
 */
class DBConstants {
	/**
	 * Match is by case-sensitive substring, and "oracle" is tested first, so a name containing
	 * both words counts as Oracle. A null or unmatched name leaves DB_KIND at 0 and every SQL
	 * field null.
	 */
	DBConstants(String driverName) {
		if(driverName != null) {
			if(driverName.indexOf("oracle") >= 0) {
				DB_KIND = DB_ORACLE;
				GET_SESSION_ID_SQL = ORACLE_GET_SESSION_ID_SQL;
				GET_SERIAL_NO_SQL = ORACLE_GET_SERIAL_NO_SQL;
				KILL_SESSION_SQL = ORACLE_KILL_SESSION_SQL;

			} else if(driverName.indexOf("sybase") >= 0) {
				DB_KIND = DB_SYBASE;
				GET_SESSION_ID_SQL = SYBASE_GET_SESSION_ID_SQL;
				KILL_SESSION_SQL = SYBASE_KILL_SESSION_SQL;
			}
		}
	}

	static final int DB_ORACLE = 1;
	static final int DB_SYBASE = 2;

	static final String ORACLE_GET_SESSION_ID_SQL = "select userenv('SESSIONID') from dual";
	static final String SYBASE_GET_SESSION_ID_SQL = "select @@spid";

	/**
	 * Ends with "in ", so a value list must be appended before this can run.
	 */
	static final String ORACLE_GET_SERIAL_NO_SQL = "select sid,serial# from v$session where audsid in ";

	// Statements that kill a session on oracle and sybase
	static final String ORACLE_KILL_SESSION_SQL = "alter system kill session ";
	static final String SYBASE_KILL_SESSION_SQL = "kill ";

	// set from the driver name to the kind of DBMS

	int DB_KIND = 0;
	String GET_SESSION_ID_SQL = null;
	/**
	 * Only the Oracle branch sets this; for Sybase it stays null.
	 */
	String GET_SERIAL_NO_SQL = null;
	String KILL_SESSION_SQL = null;
}
