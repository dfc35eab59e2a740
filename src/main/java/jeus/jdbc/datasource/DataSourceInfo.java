/*
 * Shared constants: JNDI factory class names, vendor names (ORACLE and SYBASE are matched ignoring
 * case by DBDSBinder.getConnectionPool), and a run of integer keys.
 */
package jeus.jdbc.datasource;

public class DataSourceInfo {	
	/**
	 * Fully qualified class names are kept as strings, so this class needs no compile-time
	 * reference to those classes.
	 */
	public static final String FACTORY_CLASSNAME = "jeus.jdbc.connectionpool.CPObjectFactory";
	public static final String CLUSTER_FACTORY_CLASSNAME = "jeus.jdbc.connectionpool.ClusterDataSourceFactory";

	//datasource name
	public static final String ORACLE = "oracle";
	public static final String SYBASE = "sybase";
	public static final String CLUSTER = "cluster";
	
	//datasource constants
	public static final int DATASOURCE = 0;
	/**
	 * The keys run consecutively from 0 with no gaps or repeats, so USERNAME is 24 and there are
	 * 25 keys in all.
	 */
	public static final int EXPORTNAME = 1;
	public static final int MIN = 2;
	public static final int MAX = 3;
	public static final int STEP = 4;
	public static final int RESIZINGPERIOD = 5;
	public static final int WAITING = 6;
	public static final int TYPE = 7;
	public static final int DELEGATIONREQUIRED = 8;
	public static final int NULLTXDELEGATE = 9;
	public static final int DRIVERVENDORNAME = 10;

	public static final int WAITINGTO = 11;
	public static final int MAXUSECOUNT = 12;

	public static final int ISCHECKQUERY = 13;
	public static final int CHECKQUERY = 14;
	public static final int FETCHSIZE = 15;
	public static final int STMTCACHINGSIZE = 16;
	public static final int DBAREQUIRED = 17;
	public static final int DBATO = 18;
	public static final int DBADELEGATE = 19;
	public static final int EXTERNALREF = 20;
    public static final int AUTOCOMMIT = 21;
    public static final int CHECKQUERYCLASS = 22;
    public static final int CHECKQUERYPERIOD = 23;
    public static final int USERNAME = 24;
}
