/*
 * A pooled JDBC DataSource that hands out connections from a ConnectionStore over a vendor data
 * source. It is set up either by the binding-info constructor or by initialize from a naming
 * Reference, which reads back the keys that getReference writes. getConnection sends calls made
 * under a null transaction to a delegate data source. Otherwise innerGetConnection reuses the
 * transaction's local XA wrapper, takes a disposable connection for explicit credentials or when
 * the store returns null, or prepares a pooled one with check query, XA enlistment or auto-commit,
 * a DBA timer and invocation tracking. Connection event listeners call back into the close
 * methods, which delist, unregister, and then either return the connection to the store or discard
 * and replace it.
 */
package jeus.jdbc.connectionpool;

import com.sybase.jdbc2.jdbc.SybDriver;
import com.sybase.jdbc2.jdbc.SybSQLException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.CommonDataSource;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import jeus.jdbc.common.JeusConnection;
import jeus.jdbc.common.JeusPooledConnection;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.jdbc.datasource.DataSourceInfo;
import jeus.jdbc.datasource.DataSourceGenerator;
import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.management.j2ee.JDBCDataSource;
import jeus.management.j2ee.JDBCDriver;
import jeus.management.j2ee.jdbc.JDBCConnectionInfo;
import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.RangeStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.InvocationManager;
import jeus.transaction.TMService;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.TimerService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.util.trace.ManagedResource;

/**
 * Maintains a pool of database connections.
 */
public class ConnectionPool
		implements DataSource, Referenceable, ConnectionPoolKeySet {
	
	/**
	 * Vendor data source built from the settings; it is cast to ConnectionPoolDataSource,
	 * XADataSource, DataSource or CommonDataSource depending on the caller and the pool type.
	 */
	protected Object datasrc;
	private ConnectionStore store;
	private String exportName;
	private String driverVendorName;
	private boolean waiting;
	/**
	 * Only filled when waiting is true, so it stays 0 for pools that do not wait.
	 */
	private long initWaitingTime;
	/**
	 * Compared with DBDSBindInfo.CPDS, XADS and LOCALXADS; it decides how physical connections are
	 * obtained and whether transactions are enlisted.
	 */
	private int type;
	private boolean delegationRequired;
	private String nullTxDelegate;
	/**
	 * Looked up only for XA or local XA pools whose delegate name is non-empty; when set,
	 * getConnection hands null-transaction calls to it.
	 */
	private DataSource nullTxDelegator;
	/**
	 * Created only for XA and local XA pools; the enlist, delist and wrapper lookups are reached
	 * only on those paths.
	 */
	private TransactionManager txManager;
	private Reference ref;
	private boolean dbaRequired;
	private int initDbaTO;
	/**
	 * Stays null unless the Reference says DBA handling is required; every use of it is
	 * null-checked.
	 */
	private ConnectionPoolDBAHelper poolDBAHelper;
	/**
	 * Gate checked by innerGetConnection and getControlConnection; true only after initialize
	 * finishes or enable is called, false after disable or destroy.
	 */
	private boolean working;
	private boolean isCheckQuery;
	private String checkQuery;
	private String checkQueryClassName;
	private boolean enableStmtCaching;
	private int stmtCachingSize;
	private ClusterConnectionPool cluster;
	private boolean autoCommit;
	/**
	 * Read from a system property in initPoolConfig; when false, checkLiveness leaves the driver's
	 * auto-commit setting alone.
	 */
	private boolean useAutoCommit;
	/**
	 * These four statistics are created in initMonitoring, so they stay null on a pool built only
	 * by the binding-info constructor.
	 */
	TimeStatisticImpl useTime;
	CountStatisticImpl createCount;
	RangeStatisticImpl waitingThreadCount;
	CountStatisticImpl reConnectCount;
	
	/* Measures the amount of time a database connection was used   
	 * (i.e time between getConnection/close)
	 */
	private ThreadLocal startTime = new ThreadLocal();
	
	protected boolean enableFetchSize;
	protected int fetchSize;
	private JDBCDataSource jdbcDataSource;
	protected final static JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.jdbc");
	private int initMinPoolSize;
	private int initMaxPoolSize;
	private long initResizingPeriod;
	private int initIncreaseStep;
	private int initMaxUseCount;
	private String initDbaDelegate;
	private long checkQueryPeriod;
	/**
	 * One task instance per pool; it is scheduled at most once in initialize and cancelled in
	 * destroy.
	 */
	private final PeriodicCheckQueryTask checkQueryTask = new PeriodicCheckQueryTask();
	/**
	 * Instance of checkQueryClassName, created in initialize when check query is on, and used by
	 * checkConnection and the periodic check.
	 */
	private JEUSConnectionChecker connectionChecker;

	static {
		// When Sybase debugging is switched on, the Sybase driver is loaded and all its debug
		// output is turned on; any failure is only printed.
		if (JeusJDBCProperties.SYBASE_DEBUG) {
			try {
				SybDriver sybDriver = (SybDriver) Class.forName(
						"com.sybase.jdbc2.jdbc.SybDriver").newInstance();
				sybDriver.getDebug().debug(true, "ALL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Constructor<br>
	 * This constructor is used when the connection pool is bound.<br>
	 *
	 * @param info the binding information
	 * @throws ConnectionPoolException if severe errors are detected
	 */
	public ConnectionPool(DBDSBindInfo info) throws ConnectionPoolException {
		// Copies the binding settings into fields and builds the vendor data source. The store,
		// statistics and working flag are not set up here, so connections come from a pool created
		// through initialize.
		super();
		exportName = info.getExportName();
		driverVendorName = info.getVendor();
		waiting = info.getWaiting();
		if (waiting)
			initWaitingTime = info.getWaitingTime();
		type = info.getDataSourceType();
		delegationRequired = info.isDelegationRequired();
		nullTxDelegate = info.getNullTxDelegate();
		initMinPoolSize = info.getMin();
		initMaxPoolSize = info.getMax();
		initIncreaseStep = info.getStep();
		initMaxUseCount = info.getMaxUseCount();
		initResizingPeriod = info.getResizingPeriod();
		autoCommit = info.getAutoCommitValue();
		checkQuery = info.getCheckQuery();
		checkQueryClassName = info.getCheckQueryClassName();
		checkQueryPeriod = info.getCheckQueryPeriod();
		userName = info.getUserName();
		// A non-empty query or a non-empty checker class name turns checking on; a query without a
		// class falls back to DefaultConnectionChecker.
		if ((checkQuery != null && !checkQuery.equals(""))
				|| (checkQueryClassName != null && !checkQueryClassName
						.equals(""))) {
			// type 2: XA data source
			if (type == DBDSBindInfo.XADS) {
				throw new ConnectionPoolException(
						"The check query function cannot be used for XADataSource type");
			}
			isCheckQuery = true;
			if (checkQueryClassName == null
					|| checkQueryClassName.equals(""))
				checkQueryClassName = "jeus.jdbc.connectionpool.DefaultConnectionChecker";
		}
		stmtCachingSize = info.getStmtCachingSize();
		fetchSize = info.getFetchSize();

		try {
			// Any failure, including errors, is logged and wrapped in a ConnectionPoolException
			// with the export name.
			datasrc = DataSourceGenerator.getDataSource(info);
		} catch (Throwable ex) {
			logger.logp(JeusMessage_JDBC._3_LEVEL, "ConnectionPool", "<init>",
					JeusMessage_JDBC._3, exportName);
			throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._3, exportName), ex);
		}
		setDBADelegate(info);
		setExternalFunction(info);
	}

	/**
	 * Leaves every field at its default; initialize must run before the pool can hand out
	 * connections.
	 */
	public ConnectionPool() {
	}

	/**
	 * This method is invoked by connection pool object factory when we create a
	 * connection pool from a Reference Object. <br>
	 * This happens when we look up a connection pool from a naming
	 * context.
	 * 
	 * @param ref
	 *            the object reference of the object
	 * @param env
	 *            the context environment properties
	 */
	protected void initialize(Reference ref, Hashtable env)
			throws ConnectionPoolException {

		// Do a login with the Code Subject.
		LoginUtil.loginCodeSubjectWithRuntimeException();

		// The order matters: type must be set before setTxDelegate and initializeTM read it,
		// initPoolConfig must fill the sizes before initMonitoring and initPool, and the DBA
		// helper is sized from initMaxPoolSize. working is set last, so a failure part way leaves
		// the pool refusing connections.
		try {
			this.ref = ref;
			exportName = (String) ref.get(DataSourceInfo.EXPORTNAME).getContent();

			driverVendorName = (String) ref.get(DataSourceInfo.DRIVERVENDORNAME)
					.getContent();
			userName = (String) ref.get(DataSourceInfo.USERNAME).getContent();
			datasrc = ConnectionPoolManager
					.getDataSourceFromReference((Reference) ref.get(
							DataSourceInfo.DATASOURCE).getContent());
			type = Integer.parseInt((String) ref.get(DataSourceInfo.TYPE).getContent());
			// The delegate lookup uses the caller's naming environment.
			setTxDelegate(ref, env);
			setStmtCaching(ref);
			setFetchSize(ref);
			setCheckQuery(ref);
			initializeTM();
			// set external function
			Reference extRef = (Reference) ref.get(DataSourceInfo.EXTERNALREF)
					.getContent();
			// Subclasses receive the external reference only when getReference stored one; the
			// base hook stores null.
			if (extRef != null)
				setExternalFunction(extRef, env);
			// init
			initPoolConfig();
			initMonitoring();
			initPool();
			// SetDBA
			setDBADelegate(ref, env);
			// The checker class is loaded and instantiated here; a failure becomes an SQLException
			// that the outer catch wraps.
			if (isCheckQuery) {
				try {
					Class checkQueryClass = Class.forName(checkQueryClassName);
					connectionChecker = (JEUSConnectionChecker) checkQueryClass
							.newInstance();
				} catch (Exception e) {
					throw new SQLException(e.getMessage());
				}
				// A period of 0 or less means connections are checked only when handed out;
				// otherwise the shared timer repeats the check with the same delay and interval in
				// milliseconds.
				if (checkQueryPeriod > 0) {
					Timer checkTimer = TimerService.getTimer();
					checkTimer.schedule(checkQueryTask, checkQueryPeriod,
							checkQueryPeriod);
				}
			}
			working = true;
		} catch (Throwable ex) {
			// Rolls back what was built before the failure: the MBean registration and the store
			// are torn down, then the cause is wrapped with the export name.
			if (jdbcDataSource != null) {
				try {
					jdbcDataSource.destroyMBean();
				} catch (Exception e) {
				}
			}
			if (store != null) {
				store.destroy();
			}

			logger.logp(JeusMessage_JDBC._4_LEVEL, "ConnectionPool", "initialize",
					JeusMessage_JDBC._4, exportName);
			throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._4, exportName), ex);
		}finally{
			// Pairs with the code-subject login at the start, so the logout runs on success and on
			// failure.
			LoginUtil.logoutWithRuntimeException();
		}
	}

	private void setStmtCaching(Reference ref) {
		// A size above 0 enables caching; for example 20 makes getPooledConnection wrap each
		// physical connection in a JeusPooledConnection with a cache of 20, while 0 returns it
		// unwrapped.
		stmtCachingSize = Integer
				.parseInt((String) ref.get(DataSourceInfo.STMTCACHINGSIZE).getContent());
		enableStmtCaching = stmtCachingSize > 0;
	}

	private void setFetchSize(Reference ref) {
		// A size above 0 makes beforeReturnConnection set that row prefetch on each pooled
		// connection handed out.
		fetchSize = Integer.parseInt((String) ref.get(DataSourceInfo.FETCHSIZE)
				.getContent());
		enableFetchSize = fetchSize > 0;
	}

	/**
	 * external function interface
	 * 
	 * @param info
	 * @throws ConnectionPoolException
	 */
	protected void setExternalFunction(DBDSBindInfo info)
			throws ConnectionPoolException {
	}

	// for reference
	protected void setExternalFunction(Reference ref, Hashtable env)
			throws ConnectionPoolException {
	}

	// for transaction manager (type 2: XA, type 3: local XA)
	private void initializeTM() {
		// Plain connection-pool pools keep txManager null.
		if (type == DBDSBindInfo.XADS
				|| type == DBDSBindInfo.LOCALXADS) {
			txManager = new TransactionManagerImpl();
		}
	}

	// null transaction delegation
	private void setTxDelegate(Reference ref, Hashtable env)
			throws NamingException {
		// The delegate name is read only when delegation is required, and looked up only for the
		// XA types with a non-empty name.
		delegationRequired = Boolean.valueOf(
				(String) ref.get(DataSourceInfo.DELEGATIONREQUIRED).getContent())
				.booleanValue();
		if (delegationRequired) {
			nullTxDelegate = (String) ref.get(DataSourceInfo.NULLTXDELEGATE).getContent();
			if ((type == DBDSBindInfo.XADS || type == DBDSBindInfo.LOCALXADS)
					&& !nullTxDelegate.equals(""))
				nullTxDelegator = (DataSource) new InitialContext(env)
						.lookup(nullTxDelegate);
		}
	}

	// check query
	private void setCheckQuery(Reference ref) {
		// The query text is read only when checking is on; the checker class and period come from
		// initPoolConfig.
		isCheckQuery = Boolean.valueOf(
				(String) ref.get(DataSourceInfo.ISCHECKQUERY).getContent()).booleanValue();
		if (isCheckQuery) {
			checkQuery = (String) ref.get(DataSourceInfo.CHECKQUERY).getContent();
		}
	}

	private void setDBADelegate(DBDSBindInfo info) {
		// Only stores the values here; the DBA helper itself is created by the Reference path.
		dbaRequired = info.isDBARequired();
		initDbaTO = info.getDbaTO();
		initDbaDelegate = info.getDBADelegate();
	}

	// set DBA in reference
	private void setDBADelegate(Reference ref, Hashtable env)
			throws NamingException {
		// The DBA timeout and delegate are read only when DBA handling is required; the helper is
		// then sized by the maximum pool size, so this has to run after initPoolConfig.
		dbaRequired = Boolean.valueOf(
				(String) ref.get(DataSourceInfo.DBAREQUIRED).getContent()).booleanValue();
		if (dbaRequired) {
			initDbaTO = Integer
					.parseInt((String) ref.get(DataSourceInfo.DBATO).getContent());

			initDbaDelegate = (String) ref.get(DataSourceInfo.DBADELEGATE).getContent();
			poolDBAHelper = new ConnectionPoolDBAHelper(initMaxPoolSize,
					driverVendorName, initDbaTO);
			poolDBAHelper.setDBADelegate(ref, env, initDbaTO, exportName,
					initDbaDelegate);
		}
	}

	private void initMonitoring() throws InstanceAlreadyExistsException {
		try {
			// The statistics are always created; MBeans are registered only when
			// JeusPropertyValues.JEUS_CATEGORY is non-zero.
			useTime = new TimeStatisticImpl("UseTime", "millisecond",
					"the time spent using a connection");
			createCount = new CountStatisticImpl("CreateCount", "connection",
					"the number of connections created");
			waitingThreadCount = new RangeStatisticImpl("WaitingThreadCount",
					"thread", "the number of threads waiting for a connection");
			reConnectCount = new CountStatisticImpl("ReConnectCount",
					"connection", "the number of re-connections");

			if (JeusPropertyValues.JEUS_CATEGORY != 0) {
				initJDBCMonitoring();
			}
		} catch (InstanceAlreadyExistsException e) {
			// A duplicate registration is logged and rethrown, which makes initialize fail and
			// clean up.
			if (logger.isLoggable(JeusMessage_JDBC._304_LEVEL))
				logger.logp(JeusMessage_JDBC._304_LEVEL, "ConnectionPool",
						"initMonitoring", JeusMessage_JDBC._304, e);
			throw e;
		}
	}

	/**
	 * Whether this pool has registered its JDBC MBeans; destroy resets it.
	 */
	private boolean monitoringInitiated = false;

	private void initJDBCMonitoring() throws InstanceAlreadyExistsException {
		// Registers only when the resource MBean exists and this pool has not registered yet;
		// destroy resets the flag so a later initialize can register again.
		if (EngineContainer.jdbcResourceMBean != null && !monitoringInitiated) {
			LoginUtil.loginCodeSubjectWithRuntimeException();
			try{
				jdbcDataSource = (JDBCDataSource) JDBCDataSource.createMBean(
						exportName, EngineContainer.jdbcResourceMBean
								.getObjectName(), this);

				jdbcDataSource.setStatistic(useTime);
				jdbcDataSource.setStatistic(createCount);
				jdbcDataSource.setStatistic(waitingThreadCount);
				jdbcDataSource.setStatistic(reConnectCount);

				JDBCDriver.createMBean(driverVendorName, jdbcDataSource
						.getObjectName(), null);

				EngineContainer.jdbcResourceMBean
						.addJDBCDataSourceStats((JDBCConnectionPoolStats) jdbcDataSource
								.getstats());

				JDBCConnectionInfo.createMBean(exportName, jdbcDataSource
						.getObjectName(), this);
				// Set only after every registration succeeds; the login is undone in the finally
				// block either way.
				monitoringInitiated = true;
			}finally{
				LoginUtil.logoutWithRuntimeException();
			}
		}
	}

	// init conpool
	private void initPool() throws SQLException {
		// jdbcDataSource can still be null here when monitoring was skipped. The resizing, step
		// and wait settings are applied before initStore fills the pool.
		store = new ConnectionStore(this, initMaxPoolSize, initMaxUseCount,
				initMinPoolSize, jdbcDataSource);
		store.setResizingPeriod(initResizingPeriod);
		store.setStep(initIncreaseStep);
		store.setWaitingTime(initWaitingTime);
		store.initStore();

	}

	// init pool config
	private void initPoolConfig() {

		// Requires ref to be set; a missing entry or an unparsable number throws and lands in
		// initialize's failure handling.
		initMinPoolSize = Integer.parseInt((String) ref.get(DataSourceInfo.MIN)
				.getContent());
		initMaxPoolSize = Integer.parseInt((String) ref.get(DataSourceInfo.MAX)
				.getContent());
		initIncreaseStep = Integer.parseInt((String) ref.get(DataSourceInfo.STEP)
				.getContent());
		initMaxUseCount = Integer.parseInt((String) ref.get(DataSourceInfo.MAXUSECOUNT)
				.getContent());
		initResizingPeriod = Long.parseLong((String) ref.get(
				DataSourceInfo.RESIZINGPERIOD).getContent());
		autoCommit = Boolean.valueOf(
				(String) ref.get(DataSourceInfo.AUTOCOMMIT).getContent()).booleanValue();
		// waiting
		waiting = Boolean.valueOf((String) ref.get(DataSourceInfo.WAITING).getContent())
				.booleanValue();
		checkQueryClassName = (String) ref.get(DataSourceInfo.CHECKQUERYCLASS)
				.getContent();
		checkQueryPeriod = Long.parseLong((String) ref.get(DataSourceInfo.CHECKQUERYPERIOD)
				.getContent());

		// For example, with export name ds1, starting with -Djeus.jdbc.ds1.useAutoCommit=false
		// stops the pool from calling setAutoCommit; without the property the value is true.
		useAutoCommit = Boolean.valueOf(
				System.getProperty("jeus.jdbc." + exportName
						+ ".useAutoCommit", "true")).booleanValue();

		// The wait timeout entry is read only for waiting pools.
		if (waiting) {
			initWaitingTime = Long.parseLong((String) ref.get(DataSourceInfo.WAITINGTO)
					.getContent());
		}
	}

	public boolean isHandleNullTransaction() {
		// True only when delegation is configured and the delegate was actually looked up.
		return delegationRequired && nullTxDelegator != null;
	}

	public String getDriverVendorName() {
		return driverVendorName;
	}

	public static XAConnection getControlSession(Reference ref)
			throws ConnectionPoolException {
		// Opens an XA connection straight from the data source in the reference, outside the pool;
		// any failure is logged and wrapped.
		XADataSource src = (XADataSource) ConnectionPoolManager
				.getDataSourceFromReference((Reference) ref.get(
						DataSourceInfo.DATASOURCE).getContent());
		try {
			return src.getXAConnection();
		} catch (Throwable ex) {
			logger.logp(JeusMessage_JDBC._5_LEVEL, "ConnectionPool",
					"getControlSession", JeusMessage_JDBC._5);
			throw new ConnectionPoolException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._5), ex);
		}
	}

	protected PooledConnection getPooledConnection(String username,
			String password) throws SQLException {
		try {
			PooledConnection pcon;
			// CPDS and LOCALXADS take connections from ConnectionPoolDataSource, any other type
			// from XADataSource; a null username uses the data source's own credentials.
			if (type == DBDSBindInfo.CPDS
					|| type == DBDSBindInfo.LOCALXADS) {
				if (username == null)
					pcon = ((ConnectionPoolDataSource) datasrc)
							.getPooledConnection();
				else
					pcon = ((ConnectionPoolDataSource) datasrc)
							.getPooledConnection(username, password);
			} else {
				if (username == null)
					pcon = ((XADataSource) datasrc).getXAConnection();
				else
					pcon = ((XADataSource) datasrc).getXAConnection(username,
							password);
			}
			// Null on a pool that never ran initMonitoring.
			if (createCount != null) {
				createCount.increase();
			}
			if (logger.isLoggable(JeusMessage_JDBC._310_LEVEL))
				logger.log(JeusMessage_JDBC._310_LEVEL, JeusMessage_JDBC._310, pcon);
			if (!enableStmtCaching)
				return pcon;
			else
				return new JeusPooledConnection(pcon, stmtCachingSize);

		} catch (Throwable ex) {
			// Every failure, including a wrong cast of datasrc, is logged and rethrown as a
			// JeusSQLException naming the pool.
			logger.logp(JeusMessage_JDBC._305_LEVEL, "ConnectionPool", "getPooledConnection",
					JeusMessage_JDBC._305, exportName, ex);
			throw new JeusSQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._7,
					exportName), ex);
		}
	}

	/**
	 * Gets a Connection that is closed instead of being returned to the pool.
	 */
	private Connection getDisposableConnection(String username,
			String password, boolean localTx) throws SQLException {
		// The physical connection is prepared like a pooled one, but its listener closes it
		// instead of returning it to the store.
		PooledConnection pcon = null;
		try {
			pcon = getPooledConnection(username, password);
			Connection vcon = pcon.getConnection();
			return prepareLogicalConnection(vcon, pcon, localTx, true);
		} catch (SQLException ex) {
			// On failure the freshly opened physical connection is closed so it does not stay
			// open, and close errors are ignored.
			if (pcon != null) {
				try {
					pcon.close();
				} catch (Throwable t) {
				}
			}
			logger.logp(JeusMessage_JDBC._8_LEVEL, "ConnectionPool",
					"getDisposableConnection", JeusMessage_JDBC._8);

			throw new JeusSQLException(JeusMessage_JDBC._8, ex);
		}
	}

	/**
	 * Registers the XAResource before we return a Connection.
	 */
	private XAResource enlistXAResource(XAConnection con) throws SQLException {
		try {
			// With no current transaction it returns null, so the listener gets no resource and
			// the close path skips delisting.
			TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
			if (tx == null)
				return null;
			XAResource rsc = new JDBCXAResourceWrapper(this, con
					.getXAResource());
			tx.enlistResource(rsc);
			if (logger.isLoggable(JeusMessage_JDBC._9_LEVEL))
				logger.log(JeusMessage_JDBC._9_LEVEL, JeusMessage_JDBC._9, new String[] {
						exportName, tx.getGTID().toString() });
			return rsc;
		} catch (Throwable ex) {
			logger.logp(JeusMessage_JDBC._10_LEVEL, "ConnectionPool",
					"enlistXAResource", JeusMessage_JDBC._10, exportName);
			throw new JeusSQLException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._10, exportName), ex);
		}
	}

	/**
	 * Registers the LocalXAResource before we return a Connection.
	 */
	private Connection enlistLocalXAResource(Connection vcon,
			PooledConnection pcon) throws SQLException {
		try {
			// The wrapper is stored as the transaction's local XA resource, which is how
			// getConnectionWrapper finds it on later requests in the same transaction.
			ConnectionWrapper conWrapper = new ConnectionWrapper(vcon, pcon,
					this);
			LocalXAResourceWrapper lrsc = new JDBCLocalXAResourceWrapper(
					conWrapper, pcon, this);
			// Reached only when the thread is associated with a transaction, so a transaction is
			// expected here.
			TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
			tx.setLocalXAResource(lrsc);
			if (logger.isLoggable(JeusMessage_JDBC._9_LEVEL))
				logger.log(JeusMessage_JDBC._9_LEVEL, JeusMessage_JDBC._9, new String[] {
						exportName, tx.getGTID().toString() });
			return conWrapper;
		} catch (Throwable ex) {
			logger.logp(JeusMessage_JDBC._11_LEVEL, "ConnectionPool",
					"enlistLocalXAResource", JeusMessage_JDBC._11, exportName);
			throw new JeusSQLException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._11, exportName), ex);
		}
	}

	/**
	 * Delists the XAResource
	 */
	private void delistXAResource(XAResource rsc, int flag) {
		// Failures are only logged, so closing a connection goes on even when delisting fails.
		try {
			Transaction tx = txManager.getTransaction();
			if (tx == null)
				return;
			tx.delistResource(rsc, flag);
			if (logger.isLoggable(JeusMessage_JDBC._12_LEVEL))
				logger
						.log(JeusMessage_JDBC._12_LEVEL, JeusMessage_JDBC._12, new String[] {
								exportName,
								((TransactionImpl) tx).getGTID().toString() });
		} catch (Throwable ex) {
			logger.logp(JeusMessage_JDBC._13_LEVEL, "ConnectionPool",
					"delistXAResource", JeusMessage_JDBC._13, exportName, ex);
		}
	}

	protected void connectionClosed(PooledConnection con, XAResource rsc) {
		// A normal close returns the connection to the store unless the DBA helper reports it
		// killed.
		closePooledConnection(con, rsc, false);
	}

	protected void connectionErrorOccurred(PooledConnection con, XAResource rsc) {
		// A connection error always discards the physical connection and asks the store for a
		// replacement.
		closePooledConnection(con, rsc, true);
	}

	protected void forcedConnectionClose(PooledConnection con, XAResource rsc) {
		// The DBA helper closes the connection first; a failure there is logged and the connection
		// is still discarded.
		try {
			if (poolDBAHelper != null)
				poolDBAHelper.forcedClose(con);
		} catch (SQLException e) {
			logger.log(Level.WARNING,
					"Exception occurred while the physical connection is closed forcely : "
							+ con);
		}
		closePooledConnection(con, rsc, true);
	}

	/**
	 * Closes PooledConnection.
	 */
	private void closePooledConnection(PooledConnection con, XAResource rsc,
			boolean abnormalClose) {
		// measure use time if started
		if ((startTime.get() != null)) {
			// startTime is per thread, so use time is added only when the close runs on a thread
			// that got a pooled connection from innerGetConnection.
			useTime.addData(System.currentTimeMillis()
					- ((Long) startTime.get()).longValue());
		}

		// A connection the DBA helper has already killed is handled as an abnormal close even if
		// the application closed it normally.
		if (!abnormalClose && poolDBAHelper != null)
			abnormalClose = poolDBAHelper.alreadyKilled(con);
		// The failure flag is passed on delist, so the transaction learns the branch is unusable.
		int txCode = abnormalClose ? XAResource.TMFAIL : XAResource.TMSUCCESS;
		if (rsc != null && ((XAResourceWrapper) rsc).inTx()) {
			delistXAResource(rsc, txCode);
		}
		// The connection is removed from the current invocation and its DBA timer is cancelled
		// before it is discarded or returned.
		ManagedResource resource = new JDBCResource(con);
		InvocationManager.removeResource(resource);
		removeConnectionTimer(con);

		// The broken connection is discarded and a replacement is requested; a failure to create
		// one is logged only, so the pool may stay smaller until resized.
		if (abnormalClose) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "close the physical connection " + con,
						new Exception("errored or forced closing"));
			discardPooledConnection(con);
			try {
				store.createPooledConnection(true, true);
			} catch (Throwable ex) {
				logger.log(Level.WARNING, "Cannot make connection", ex);
			}
		} else
			store.putToStore(con);
	}

	/**
	 * Does nothing when DBA handling is off.
	 */
	void removeConnectionTimer(PooledConnection con) {
		if (poolDBAHelper != null)
			poolDBAHelper.removeConnectionTimer(con);
	}

	private void discardPooledConnection(PooledConnection con) {
		// The DBA session entry is removed before the store drops the connection.
		if (poolDBAHelper != null) {
			poolDBAHelper.removeSession(con);
		}
		store.discardPooledConnection(con);
	}

	protected void disposableConnectionClosed(PooledConnection con,
			XAResource rsc) {
		// Closed and errored disposable connections both end up in the same close path.
		closeDisposableConnection(rsc, con);
	}

	protected void disposableConnectionErrorOccurred(PooledConnection con,
			XAResource rsc) {
		closeDisposableConnection(rsc, con);
	}

	private void closeDisposableConnection(XAResource rsc, PooledConnection con) {
		// Always delists with success, then unregisters the resource and closes the physical
		// connection, ignoring close errors.
		if (rsc != null && ((XAResourceWrapper) rsc).inTx()) {
			delistXAResource(rsc, XAResource.TMSUCCESS);
		}
		ManagedResource resource = new JDBCResource(con);
		InvocationManager.removeResource(resource);
		try {
			con.close();
		} catch (Exception ex) {
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Implementations of DataSource
	// //////////////////////////////////////////////////////////////////////

	public Connection getConnection() throws SQLException {
		// Null credentials select the pooled path.
		return getConnection(null, null);
	}

	public Connection getConnection(String username, String password)
			throws SQLException {
		// Checked before the working flag, so delegated calls still succeed while this pool is
		// disabled.
		if ((nullTxDelegator != null) && TMService.isAssociatedWithNullTransaction()) {
			return nullTxDelegator.getConnection(username, password);
		} else {
			return innerGetConnection(username, password);
		}
	}

	private Connection innerGetConnection(String username, String password)
			throws SQLException {
		if (!working) {
			logger.logp(JeusMessage_JDBC._14_LEVEL, "ConnectionPool", "innerGetConnection",
					JeusMessage_JDBC._14, exportName);
			throw new JeusSQLException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._14, exportName));
		}
		// Only LOCALXADS pools on a thread inside a transaction take the local-transaction path.
		boolean localTx = (type == DBDSBindInfo.LOCALXADS) && TMService.isAssociatedWithTransaction();
		try {
			if (localTx) {
				// Reuses the connection already bound to this transaction; a null result falls
				// through to getting a new connection.
				Connection conWrapper = getConnectionWrapper();
				if (conWrapper != null)
					return conWrapper;
			}

			// Explicit credentials bypass the pool, since pooled connections use the data source's
			// own user.
			if (username != null)
				return getDisposableConnection(username, password, localTx);

			PooledConnection con = store.getConnection();
			// When the store returns null, a one-time connection is used instead.
			if (con == null)
				return getDisposableConnection(null, null, localTx);

			Connection vcon = insureLogicalConnection(con, localTx);
			vcon = beforeReturnConnection(vcon);
			// start use time count
			startTime.set(new Long(System.currentTimeMillis()));

			return vcon;
		} catch (SQLException ex1) {
			// Both exception kinds are logged and rethrown unchanged.
			logger.logp(JeusMessage_JDBC._218_LEVEL, "ConnectionPool",
					"innerGetConnection", JeusMessage_JDBC._218, ex1);
			throw ex1;
		} catch (RuntimeException ex2) {
			logger.logp(JeusMessage_JDBC._218_LEVEL, "ConnectionPool",
					"innerGetConnection", JeusMessage_JDBC._218, ex2);
			throw ex2;
		}
	}

	private Connection insureLogicalConnection(PooledConnection pcon,
			boolean localTx) throws SQLException {
		// Allows one retry. For example, if the first getConnection fails, the connection is
		// discarded, a fresh one is created and errOnce becomes true; if that one fails too, the
		// exception is thrown. If creating the replacement fails, the first exception is thrown.
		boolean errOnce = false;
		while (true) {
			try {
				Connection vcon = pcon.getConnection();
				// XA connections are switched off auto-commit so the transaction manager controls
				// commits.
				if (type == DBDSBindInfo.XADS)
					vcon.setAutoCommit(false);
				return prepareLogicalConnection(vcon, pcon, localTx, false);
			} catch (SQLException e) {
				logger.log(JeusMessage_JDBC._220_LEVEL, JeusMessage_JDBC._220);
				logger.log(JeusMessage_JDBC._337_LEVEL, JeusMessage_JDBC._337, e);
				discardPooledConnection(pcon);

				// In a cluster the error is passed on instead of retrying
				if (cluster != null)
					throw e;

				if (errOnce) {
					if (logger.isLoggable(JeusMessage_JDBC._338_LEVEL))
						logger.log(JeusMessage_JDBC._338_LEVEL, JeusMessage_JDBC._338, e);
					throw e;
				} else {
					try {
						pcon = store.createPooledConnection(false, true);
						errOnce = true;
					} catch (SQLException sqle) {
						logger.log(JeusMessage_JDBC._338_LEVEL, JeusMessage_JDBC._338, e);
						throw e;
					}
				}
			}
		}
	}

	private Connection prepareLogicalConnection(Connection vcon,
			PooledConnection pcon, boolean localTX, boolean disposable)
			throws SQLException {
		// check query
		if (isCheckQuery && (type != DBDSBindInfo.XADS)) {
			if (logger.isLoggable(JeusMessage_JDBC._312_LEVEL))
				logger.log(JeusMessage_JDBC._312_LEVEL, JeusMessage_JDBC._312, checkQuery);
			checkConnection(vcon);
		}
		XAResource rsc;
		if (type == DBDSBindInfo.XADS) {
			rsc = enlistXAResource((XAConnection) pcon);
		} else {
			// Local XA pools always get auto-commit false; other non-XA pools use the configured
			// value. For example, a CPDS pool with autoCommit true gets setAutoCommit(true), a
			// LOCALXADS pool gets false.
			checkLiveness(vcon, type != DBDSBindInfo.LOCALXADS && autoCommit);
			rsc = null;
		}
		Connection wrapper = addConnectionResource(pcon, vcon, localTX);

		// The listener kind decides whether a close goes back to the store or closes the physical
		// connection; rsc is kept so the close can delist it.
		if (disposable)
			pcon.addConnectionEventListener(new DisposableConnectionEventListenerImpl(
					this, pcon, rsc));
		else
			pcon
					.addConnectionEventListener(new ConnectionEventListenerImpl(
							this, pcon, rsc));

		return wrapper;
	}

	private Connection addConnectionResource(PooledConnection pcon,
			Connection vcon, boolean localTx) throws SQLException {
		// In a local transaction the caller gets the ConnectionWrapper itself; otherwise a
		// ConnectionHandle is only used for the DBA timer and invocation tracking, and the
		// driver's logical connection is returned.
		if (localTx) {
			Connection conRes = enlistLocalXAResource(vcon, pcon);
			scheduleConnectionTimer(conRes, pcon, vcon);
			InvocationManager.addResource(((ManagedResourceContainer) conRes)
					.getManagedResource());
			return conRes;
		} else {
			Connection conRes = new ConnectionHandle(pcon, vcon, this);
			// Schedule the connection to check if the DBA has killed the
			// connection or not.
			scheduleConnectionTimer(conRes, pcon, vcon);
			InvocationManager.addResource(((ManagedResourceContainer) conRes)
					.getManagedResource());
			return vcon;
		}
	}

	/**
	 * Registers a connection handed out again (a local XA connection reopened in its transaction)
	 * with the current invocation.
	 */
	public void addConnectionResource(PooledConnection pcon, Connection con) throws SQLException {
		// con must implement ManagedResourceContainer or the cast fails.
		scheduleConnectionTimer(con, pcon, con);
		InvocationManager.addResource(((ManagedResourceContainer) con).getManagedResource());
	}

	/**
	 * Forgets a connection the application closed while its physical connection stays bound to a
	 * transaction.
	 */
	public void removeConnectionResource(ManagedResource resource, PooledConnection pcon) {
		// Cancels the DBA timer and drops the invocation entry, without touching the physical
		// connection or its transaction binding.
		removeConnectionTimer(pcon);
		InvocationManager.removeResource(resource);
	}

	void scheduleConnectionTimer(Connection con, PooledConnection pcon,
			Connection vcon) throws SQLException {
		// Does nothing when DBA handling is off.
		if (poolDBAHelper != null)
			poolDBAHelper.scheduleConnectionTimer(con, pcon, vcon);
	}

	/**
	 * Sets auto-commit; on Sybase a commit is done first and the change is
	 * retried if it fails.
	 */
	private void checkLiveness(Connection vcon, boolean autoCommitVal)
			throws SQLException {
		// On Sybase, or with a Sybase exception, a commit is done and auto-commit is set again; if
		// that fails, or for other vendors, the original exception is thrown.
		try {
			if (useAutoCommit) {
				vcon.setAutoCommit(autoCommitVal);
			}
		} catch (SQLException sqle) {
			try {
				if (driverVendorName.equals("sybase")
						|| sqle instanceof SybSQLException) {
					vcon.commit();
					vcon.setAutoCommit(autoCommitVal);
				} else
					throw sqle;
			} catch (Throwable t) {
				throw sqle;
			}
		}
	}

	/**
	 * Tries to get an existing (local)ConnectionWrapper.
	 */
	private Connection getConnectionWrapper() throws SQLException {
		// Returns null when there is no transaction or no JDBC local XA resource, so the caller
		// opens a new connection.
		try {
			TransactionImpl tx = (TransactionImpl) txManager.getTransaction();
			if (tx == null)
				return null;
			LocalXAResourceWrapper lrsc = tx.getLocalXAResource();
			if (lrsc == null || !(lrsc instanceof JDBCLocalXAResourceWrapper))
				return null;
			JDBCLocalXAResourceWrapper jdbcLocalXA = (JDBCLocalXAResourceWrapper) lrsc;
			// A transaction may use only one local XA pool; a second one is refused, and that
			// error reaches the caller as a JeusSQLException.
			if (jdbcLocalXA.connectionpool != this) {
				throw new IllegalStateException(
						"Two or more LocalXADataSource are used for one transaction");
			}
			ConnectionWrapper wrapper = (ConnectionWrapper) ((JDBCLocalXAResourceWrapper) lrsc).conWrapper;
			// Reopens the wrapper the application closed earlier, so the same physical connection
			// serves the whole transaction.
			wrapper.reOpen();
			if (logger.isLoggable(JeusMessage_JDBC._311_LEVEL))
				logger.log(JeusMessage_JDBC._311_LEVEL, JeusMessage_JDBC._311, wrapper);
			return wrapper;
		} catch (IllegalStateException ise) {
			throw new JeusSQLException(ise.getMessage());
		} catch (Throwable t) {
			// Any other failure is logged and treated as having no wrapper.
			logger.logp(JeusMessage_JDBC._15_LEVEL, "ConnectionPool",
					"innerGetConnection", JeusMessage_JDBC._15, t);
			return null;
		}
	}

	protected Connection beforeReturnConnection(Connection vcon)
			throws SQLException {
		// The connection is wrapped only when a positive fetch size was configured.
		if (enableFetchSize) {
			JeusConnection con = new JeusConnection(vcon);
			con.setDefaultRowPrefetch(fetchSize);
			return con;
		} else {
			return vcon;
		}
	}

	/**
	 * Gets a control connection. Always a XAConnection is returned regardless
	 * of datasource type.
	 */
	public XAConnection getControlConnection() throws SQLException {
		// Refuses when the pool is not working.
		if (!working) {
			logger.logp(JeusMessage_JDBC._14_LEVEL, "ConnectionPool",
					"innerGetPooledConnectionWithSizeup", JeusMessage_JDBC._14,
					exportName);
			throw new JeusSQLException(ErrorMsgManager.getLocalizedString(
					JeusMessage_JDBC._14, exportName));
		}

		// When the store returns null, an XA connection is opened straight from the data source
		// and marked disposable.
		XAConnection con = (XAConnection) store.getConnection();
		boolean isDisposable = false;
		if (con == null) {
			isDisposable = true;
			con = ((XADataSource) datasrc).getXAConnection();
		}
		return new XAControlConnection(con, isDisposable);
	}

	public synchronized void closeControlConnection(PooledConnection con) {
		XAControlConnection xaCon = (XAControlConnection) con;
		// Disposable control connections are closed, pooled ones go back to the store; the
		// delegate is then cleared.
		if (xaCon.isDisposable) {
			try {
				xaCon.delegate.close();
			} catch (Throwable t) {
			}
		} else
			store.putToStore(xaCon.delegate);
		xaCon.delegate = null;
	}

	// Check connection
	private void checkConnection(Connection vcon) throws SQLException {
		// An empty or null query leaves whatever query string the checker already holds.
		if (checkQuery != null && !checkQuery.equals("")) {
			connectionChecker.setQueryString(checkQuery);
		}
		connectionChecker.checkConnection(vcon);
	}

	/**
	 * in javax.sql.DataSource
	 */
	public PrintWriter getLogWriter() throws SQLException {
		// These DataSource methods pass straight through to the vendor data source.
		return ((DataSource) datasrc).getLogWriter();
	}

	/**
	 * in javax.sql.DataSource
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
		((DataSource) datasrc).setLogWriter(out);
	}

	/**
	 * in javax.sql.DataSource
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		((DataSource) datasrc).setLoginTimeout(seconds);
	}

	/**
	 * in javax.sql.DataSource
	 */
	public int getLoginTimeout() throws SQLException {
		return ((DataSource) datasrc).getLoginTimeout();
	}

	public Reference getReference() throws NamingException {
		// Built once and cached; a pool created through initialize returns the Reference it was
		// built from. Each key matches one read by initialize, setTxDelegate, setCheckQuery,
		// setStmtCaching, setFetchSize or setDBADelegate.
		if (ref == null) {
			ref = new Reference(getClass().getName(),
					"jeus.jdbc.connectionpool.CPObjectFactory", null);
			// set datasource
			ref.add(DataSourceInfo.DATASOURCE, new ReferenceRefAddr("DATASOURCE",
					((Referenceable) datasrc).getReference()));
			ref.add(DataSourceInfo.EXPORTNAME, new StringRefAddr("EXPORTNAME",
					exportName));
			ref.add(DataSourceInfo.MIN, new StringRefAddr("MIN", Integer
					.toString(initMinPoolSize)));
			ref.add(DataSourceInfo.MAX, new StringRefAddr("MAX", Integer
					.toString(initMaxPoolSize)));
			ref.add(DataSourceInfo.STEP, new StringRefAddr("STEP", Integer
					.toString(initIncreaseStep)));
			ref.add(DataSourceInfo.RESIZINGPERIOD, new StringRefAddr("RESIZINGPERIOD",
					Long.toString(initResizingPeriod)));
			ref.add(DataSourceInfo.WAITING, new StringRefAddr("WAITING", Boolean
					.toString(waiting)));
			ref.add(DataSourceInfo.TYPE, new StringRefAddr("TYPE", Integer
					.toString(type)));
			ref.add(DataSourceInfo.DELEGATIONREQUIRED, new StringRefAddr(
					"DELEGATIONREQUIRED", Boolean.toString(delegationRequired)));
			ref
					.add(DataSourceInfo.NULLTXDELEGATE, new StringRefAddr("NULLTXDELEGATE",
							nullTxDelegate));
			ref.add(DataSourceInfo.DRIVERVENDORNAME, new StringRefAddr(
					"DRIVERVENDORNAME", driverVendorName));
			ref.add(DataSourceInfo.WAITINGTO, new StringRefAddr("WAITINGTIME", Long
					.toString(initWaitingTime)));
			ref.add(DataSourceInfo.MAXUSECOUNT, new StringRefAddr("MAXUSECOUNT", Integer
					.toString(initMaxUseCount)));
			ref.add(DataSourceInfo.ISCHECKQUERY, new StringRefAddr("ISCHECKQUERY",
					Boolean.toString(isCheckQuery)));
			ref.add(DataSourceInfo.CHECKQUERY, new StringRefAddr("CHECKQUERY",
					checkQuery));
			ref.add(DataSourceInfo.FETCHSIZE, new StringRefAddr("FETCHSIZE", Integer
					.toString(fetchSize)));
			ref.add(DataSourceInfo.STMTCACHINGSIZE, new StringRefAddr("STMTCACHINGSIZE",
					Integer.toString(stmtCachingSize)));
			// DBA
			ref.add(DataSourceInfo.DBAREQUIRED, new StringRefAddr("DBAREQUIRED", Boolean
					.toString(dbaRequired)));
			ref.add(DataSourceInfo.DBATO, new StringRefAddr("DBATO", Integer
					.toString(initDbaTO)));
			ref.add(DataSourceInfo.DBADELEGATE, new StringRefAddr("DBADELEGATE",
					initDbaDelegate));
			// Holds whatever postGetReference returns; initialize passes it to setExternalFunction
			// only when it is non-null.
			ref.add(DataSourceInfo.EXTERNALREF, new ReferenceRefAddr("EXTERNALREF",
					postGetReference()));
			ref.add(DataSourceInfo.AUTOCOMMIT, new StringRefAddr("AUTOCOMMIT", Boolean
					.toString(autoCommit)));
			ref.add(DataSourceInfo.CHECKQUERYCLASS, new StringRefAddr("CHECKQUERYCLASS",
					checkQueryClassName));
			ref.add(DataSourceInfo.CHECKQUERYPERIOD, new StringRefAddr("CHECKQUERYPERIOD",
					Long.toString(checkQueryPeriod)));
			ref.add(DataSourceInfo.USERNAME, new StringRefAddr("USERNAME", userName));
		}
		return ref;
	}

	/**
	 * Hook for subclasses to supply the reference stored as EXTERNALREF.
	 */
	protected Reference postGetReference() {
		// The base pool stores no external reference.
		return null;
	}

	public void forcedShrink() {
		// Asks the store to resize now instead of waiting for its period.
		store.resizePool();
	}

	public void enable() {
		working = true;
	}

	public void disable() {
		working = false;
	}

	public void update(Hashtable properties) throws ConnectionPoolException {
		// Only User and Password are set on the vendor data source, through reflection, and
		// EnableWait and WaitTime update this pool. For example, WaitTime 5000 sets the wait time
		// to 5000 here and in the store. All properties are then passed to the store, and the
		// cluster is notified.
		try {
			Class cl = datasrc.getClass();
			Class[] argTypes = new Class[] { String.class };
			Object[] args = new Object[1];
			// Only for User/Password.
			Enumeration e = properties.keys();
			while (e.hasMoreElements()) {
				String arg = (String) e.nextElement();
				if (arg.equals("User")) {
					args[0] = properties.get(arg);
					DBDSBinder.invokeMethod(cl, "setUser", argTypes, datasrc,
							args);
				} else if (arg.equals("Password")) {
					args[0] = properties.get(arg);
					DBDSBinder.invokeMethod(cl, "setPassword", argTypes,
							datasrc, args);
				} else if (arg.equals("EnableWait")) {
					waiting = Boolean.valueOf((String) properties.get(arg)).booleanValue();
				} else if (arg.equals("WaitTime")) {
					initWaitingTime = Long.parseLong((String) properties.get(arg));
					store.setWaitingTime(initWaitingTime);
				}
			}
			store.updateStore(properties, exportName);

			if (cluster != null) {
				cluster.notifyEventInConnection(exportName);
			}
		} catch (Throwable t) {
			// Any failure, including a bad number or a failed reflective call, is logged and
			// wrapped.
			logger.logp(JeusMessage_JDBC._207_LEVEL, "ConnectionPool", "update",
					JeusMessage_JDBC._207);
			throw new ConnectionPoolException(JeusMessage_JDBC._207, t);
		}
	}

	public void destroy() {
		// Holding the store's lock, the periodic check is cancelled, the pool is marked not
		// working, the store is destroyed and the MBean flag is reset.
		synchronized (store) {
			checkQueryTask.cancel();
			working = false;
			store.destroy();
			monitoringInitiated = false;
		}
	}

	public int getType() {
		return type;
	}

	public CPInfo getCPInfo() {
		// Adds this pool's name, waiting settings and working flag to the store's counts; the wait
		// time comes from the store, so it reflects update.
		CPInfo info = store.getCPInfo();
		info.setName(exportName);
		info.setDataSourceId(exportName);
		info.setJndiExportName(exportName);
		info.setInitialized(true);
		info.setWaiting(waiting);
		if (waiting)
			info.setWaitingTime(store.getWaitingTime());
		info.setWorking(working);
		return info;
	}

	public boolean isWorking() {
		return working;
	}

	public void addNotifyErrorListener(ClusterConnectionPool cluster) {
		this.cluster = cluster;
	}

	public String getInfo() {
		return ref.toString();
	}

	/**
	 * Waiting threads per pooled connection; for example, 3 waiting with 10 in the store gives
	 * 0.3, and an empty store gives 0 instead of dividing by zero.
	 */
	public float getWaitingThreadRatio() {
		if (store.size() != 0) {
			return (float) waitingThreadCount.getCurrent() / store.size();
		} else {
			return 0;
		}
	}

	public String getExportName() {
		return exportName;
	}

	long getCreateCount() {
		return createCount.getCount();
	}
	
	public PooledConnectionInfo[] getPooledConnectionInfoArray() {
		return store.getPooledConnectionInfoArray();
	}
	
	public boolean isWaiting() {
		return waiting;
	}

	private String userName;
	
	public String getUserName() {
		return userName;
	}

	
	// Statistics handed to the pool initializer that registers this pool's management beans.
	public TimeStatisticImpl getUseTimeStatistic() {
		return useTime;
	}

	public CountStatisticImpl getCreateCountStatistic() {
		return createCount;
	}

	public RangeStatisticImpl getWaitingThreadCountStatistic() {
		return waitingThreadCount;
	}

	public CountStatisticImpl getReconnectCountStatistic() {
		return reConnectCount;
	}

	public BoundedRangeStatisticImpl getConnectionStorePoolSizeStatistic() {
		return store.poolSize;
	}

	public BoundedRangeStatisticImpl getConnectionStoreFreePoolSizeStatistic() {
		return store.freePoolSize;
	}

	public TimeStatisticImpl getConnectionStoreWaitTimeStatistic() {
		return store.waitTime;
	}

	public CountStatisticImpl getConnectionStoreCloseCountStatistic() {
		return store.closeCount;
	}

	public CountStatisticImpl getConnectionPoolMinSizeStat() {
		// A new statistic is built on each call and holds the minimum at that moment.
		CountStatisticImpl stat = new CountStatisticImpl("MinPoolSize", "connection",
				"the minimum size of the connection pool");
		stat.setValue(store.getCPInfo().getMin());
		return stat;
	}

	public CountStatisticImpl getConnectionPoolMaxSizeStat() {
		CountStatisticImpl stat = new CountStatisticImpl("MaxPoolSize", "connection",
				"the maximum size of the connection pool");
		stat.setValue(store.getCPInfo().getMax());
		return stat;
	}

	private Object initializerHandback;

	/**
	 * Keeps what the pool initializer needs back when the pool is destroyed.
	 */
	public void putInitializerHandback(Object handback) {
		initializerHandback = handback;
	}

	public Object getInitializerHandback() {
		return initializerHandback;
	}

	// JDBC 4.0/4.1 methods of DataSource.
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return ((CommonDataSource) datasrc).getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// This pool is checked before the vendor data source, so asking for DataSource returns the
		// pool itself.
		if (iface.isInstance(this))
			return iface.cast(this);
		if (iface.isInstance(datasrc))
			return iface.cast(datasrc);
		throw new SQLException(exportName + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || iface.isInstance(datasrc);
	}

    /**
     * Runs on the shared timer at checkQueryPeriod and asks the store to check every connection
     * with the configured query.
     */
    private class PeriodicCheckQueryTask extends TimerTask {
        
        public void run() {
            if(logger.isLoggable(JeusMessage_JDBC._339_LEVEL)){
                logger.logp(JeusMessage_JDBC._339_LEVEL, "ConnectionPool", "checkConnection",
                        JeusMessage_JDBC._339);
            }
            
            store.checkAllConnection(checkQuery);
        }
    }


}
