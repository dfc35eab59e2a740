package jeus.jdbc.connectionpool;

/**
 * The slots of a connection pool's naming Reference. ConnectionPool.getReference writes them and
 * ConnectionPool.initialize reads them back; both sides must use the same numbers.
 */
public interface ConnectionPoolKeySet {
	int DATASOURCE = 0;
	int EXPORTNAME = 1;
	int MIN = 2;
	int MAX = 3;
	int STEP = 4;
	int RESIZINGPERIOD = 5;
	int WAITING = 6;
	int TYPE = 7;
	int DELEGATIONREQUIRED = 8;
	int NULLTXDELEGATE = 9;
	int DRIVERVENDORNAME = 10;
	int WAITINGTIME = 11;
	int MAXUSECOUNT = 12;
	int ISCHECKQUERY = 13;
	int CHECKQUERY = 14;
	int FETCHSIZE = 15;
	int STMTCACHINGSIZE = 16;
	int DBAREQUIRED = 17;
	int DBATO = 18;
	int DBADELEGATE = 19;
	int EXTERNALREF = 20;
	int AUTOCOMMIT = 21;
	int CHECKQUERYCLASS = 22;
	int CHECKQUERYPERIOD = 23;
	int USERNAME = 24;
}
