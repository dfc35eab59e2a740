package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

/**
 * <code>ClusterConnectionPool</code> 는 사용자로부터 요청이 들어오면 하위 ConnectionPool에
 * 요청을 위임해주는 클래스이다.
 * <pre>
 *          - 현제 사용중인 ConnectionPool에 문제가 생겼을 경우 다른 ConnectionPool에서 대체해준다.
 *          - 사용중인 ConnectionPool에 우선순위를 준다.
 * </pre>
 * connection을 얻기 위해 알고있는 정보는 하위의 ConnectionPool 이름들로 이 이름은
 * 해당 ConnectionPool을 사용하기 위해 사용하며 데이터 베이스에 Connection을 생성하기
 * 위한 어떠한 정보도 가지고 있지 않는다.
 *
 */
public class ClusterConnectionPool implements DataSource, Referenceable {
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
    private String exportName;
    private List dsList = new Vector();
    private String dataSourceList; //to make Reference
    private Hashtable env = new Hashtable();
    private ConnectionPool currDataSource = null;
    private Reference ref = null; // to make Reference
    /**
     * Index in dsList of the member in use. It moves on every successful lookup and on each
     * failover step.
     */
    private int currIndex = 0;
    private boolean isPreConn = false;

    public ClusterConnectionPool(ClusterDSBindInfo bindInfo) {
        this.exportName = bindInfo.getExportName();
        this.dataSourceList = bindInfo.getDSList();
        this.isPreConn = bindInfo.isPreConn();
    }

    public ClusterConnectionPool() {
    }

    /**
     * 하위 connection pool을 생성하고 초기화 하는 메소드 이다.
     */
    public void initialize(Reference ref, Hashtable env) throws ConnectionPoolException {
        // Positions 0, 1 and 2 must match the order getReference adds them: export name,
        // comma-separated member list and pre-connect flag.
        this.env = env;
        this.exportName = (String) ref.get(0).getContent();
        this.dataSourceList = (String) ref.get(1).getContent();
        // Any text other than "true", in any case, gives false.
        this.isPreConn = Boolean.valueOf((String)(ref.get(2).getContent())).booleanValue();
        // For example, "ds1, ds2,ds3" gives ds1, ds2 and ds3 after trimming. Empty tokens are
        // skipped, so an empty list leaves dsList empty and initialize throws.
        StringTokenizer st = new StringTokenizer(dataSourceList, ",");

        while (st.hasMoreTokens()) {
            String backupName = st.nextToken();
            dsList.add(backupName.trim());
        }

        //처음 요청이 왔을땐 사용할 하위 ConnectionPool을 하나 정해줘야함.
        currDataSource = getDataSource();

        // No member could be looked up, so the cluster fails as a whole.
        if (currDataSource == null) {
            if (logger.isLoggable(JeusMessage_JDBC._321_LEVEL)) {
                logger.logp(JeusMessage_JDBC._321_LEVEL, "ClusterConnectionPool", "initialize", JeusMessage_JDBC._321, exportName);
            }

            throw new ConnectionPoolException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._321, exportName));
        }

        //청크단위로 connection을 만들어 놓기 위한 것이다.
        if (isPreConn) {
            preMakeConnectionFromPool();
        }
    }

    /**
     * Looks each member up once so its pool is set up before the first request. A failing member
     * is only logged and does not stop the others.
     */
    private void preMakeConnectionFromPool() {
        InitialContext ctx = null;

        try {
            ctx = new InitialContext(env);

            for (int i = 0; i < dsList.size(); i++) {
                try {
                    ctx.lookup((String) dsList.get(i));
                } catch (Throwable t) {
                    if (logger.isLoggable(JeusMessage_JDBC._301_LEVEL)) {
                        logger.logp(JeusMessage_JDBC._301_LEVEL, "ClusterConnectionPool",
                                "preMakeConnectionFromPool", JeusMessage_JDBC._301, dsList.get(i), t);
                    }
                }
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JDBC._300_LEVEL)) {
                logger.logp(JeusMessage_JDBC._300_LEVEL, "ClusterConnectionPool",
                        "preMakeConnectionFromPool", JeusMessage_JDBC._300, t);
            }
        } finally {
            try {
                if (ctx != null) ctx.close();
            } catch (NamingException e) {
            }
        }
    }

    /**
     * 하위 ConnectionPool중 현제 바인딩 되어 있는 것만을 반환해주며 바인딩되어 있지 않을경우는 각각의 ConnectionPool에 접근해
     * ConnectionPool을 초기화 해준다.
     * (하위 ConnectionPool이 바이딩 되어 있다고 해서 좋은 상태에 있다고 보장할 수 없다.
     * 현재 컨넥션풀리스트는 현재 사용되어지는 ConnectionPool의 인덱스 번호순으로
     * ConnectionPool을 살펴본다.
     *
     * @return ConnectionPool
     */
    private ConnectionPool getDataSource() {
        // Returns null when no initial context can be made or no member resolves, so callers must
        // check.
        InitialContext ctx;

        try {
            ctx = new InitialContext(env);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JDBC._300_LEVEL)) {
                logger.logp(JeusMessage_JDBC._300_LEVEL, "ClusterConnectionPool", "getDataSource", JeusMessage_JDBC._300, t);
            }

            return null;
        }

        try {
            //현재 아이디 부터 찾기 시작
            for (int i = currIndex; i < dsList.size(); i++) {
                ConnectionPool ds = getCurrentDataSource(ctx, i);

                if (ds != null) {
                    return ds;
                }
            }

            //둘러보고도 못찾았을경우 처음부터 현재까지의 ConnectionPool리스트들을 뒤져본다.
            for (int i = 0; i < currIndex; i++) {
                ConnectionPool ds = getCurrentDataSource(ctx, i);

                if (ds != null) {
                    return ds;
                }
            }

            return null;
        } finally {
            try {
                ctx.close();
            } catch (NamingException e) {
                // closing the lookup context does not affect the pool already found
            }
        }
    }

    /**
     * 바로 현재 ds list 에서 데이터 소스들을 얻는다.
     */
    private ConnectionPool getCurrentDataSource(InitialContext ctx, int i) {
        // On success this moves currIndex to i and registers this cluster as an error listener on
        // that member.
        ConnectionPool ds;

        try {
            ds = (ConnectionPool) ctx.lookup((String) dsList.get(i));
            currIndex = i;
            ds.addNotifyErrorListener(this);

            if (logger.isLoggable(JeusMessage_JDBC._324_LEVEL)) {
                logger.log(JeusMessage_JDBC._324_LEVEL, JeusMessage_JDBC._324, dsList.get(i));
            }
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_JDBC._302_LEVEL)) {
                logger.logp(JeusMessage_JDBC._302_LEVEL, "ClusterConnectionPool", "getDataSource", JeusMessage_JDBC._302, dsList.get(i), t);
            }

            ds = null;
        }

        return ds;
    }

    /**
     * Steps currIndex forward before each search, wrapping from the last member to 0, so the pool
     * that just failed is tried last. The loop gives up after dsList.size() tries.
     */
    private synchronized Connection getAlternativeConnection(String user, String password) throws SQLException {
        //현재 사용중인 Pool이 조사됨
        ConnectionPool ds;
        Connection con;

        // 각 ConnectionPool을 한 번씩만 시도한다.
        for (int tries = 0; tries < dsList.size(); tries++) {
            if (currIndex == dsList.size() - 1) {
                currIndex = 0;
            } else {
                currIndex++;
            }

            ds = getDataSource();

            // No member resolves at all, so further tries cannot help.
            if (ds == null) {
                break;
            }

            // Switched before getConnection, so later requests go to this member even if this
            // attempt fails.
            currDataSource = ds;

            try {
                con = ds.getConnection(user, password);

                if (logger.isLoggable(JeusMessage_JDBC._324_LEVEL)) {
                    logger.log(JeusMessage_JDBC._324_LEVEL, JeusMessage_JDBC._324, currDataSource.toString());
                }

                return con;
            } catch (Throwable t) {
                if (logger.isLoggable(JeusMessage_JDBC._303_LEVEL)) {
                    logger.logp(JeusMessage_JDBC._303_LEVEL, "ClusterConnectionPool", "getAlternativeConnection", JeusMessage_JDBC._303, currDataSource.toString(), t);
                }
            }
        }

        if (logger.isLoggable(JeusMessage_JDBC._322_LEVEL)) {
            logger.logp(JeusMessage_JDBC._322_LEVEL, "ClusterConnectionPool", "getAlternativeConnection", JeusMessage_JDBC._322, dsList);
        }

        throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._322, dsList));
    }

    /**
     * 호출시 Connection을 생성해서 반환한다.
     */
    public Connection getConnection() throws SQLException {
        // Passes null user and password, leaving the credentials to the member pool.
        return getConnection(null, null);
    }

    /**
     * 호출시 Connection을 생성해서 반환한다. 하위 ConnectionPool이 만약 에러를 호출했을 경우에는
     * 다른 ConnectionPool에서 새로 Connection을 만들어 반환한다.
     */
    public Connection getConnection(String username, String password) throws SQLException {
        try {
            return currDataSource.getConnection(username, password);
        } catch (Throwable t) {
            // A wait timeout means the pool is busy, not broken, so it is rethrown without
            // failover and with only its message.
            if (t instanceof WaitTimeoutException) {
                throw new SQLException(t.getMessage());
            }

            if (logger.isLoggable(JeusMessage_JDBC._303_LEVEL)) {
                logger.logp(JeusMessage_JDBC._303_LEVEL, "ClusterConnectionPool", "getConnection", JeusMessage_JDBC._303, dsList.get(currIndex), t);
            }

            return getAlternativeConnection(username, password);
        }
    }

    /**
     * Log writer and login timeout act on the current member only. After a failover the new member
     * keeps its own settings.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return currDataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        currDataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        currDataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return currDataSource.getLoginTimeout();
    }

    /**
     * 첫 번째 ConnectionPool에서 이벤트가 오면 다시 첫 번째 ConnectionPool을 사용한다.
     */
    public synchronized void notifyEventInConnection(String exportName) {
        // Only a notice from the first, preferred member switches back, and only while another
        // member is in use. getDataSource may still land elsewhere if the first cannot be looked
        // up.
        if (dsList.get(0).equals(exportName) && currIndex != 0) {
            currIndex = 0;
            currDataSource = getDataSource();
        }
    }

    /**
     * The export names of the member data sources, in the order they are tried.
     */
    public String[] getDataSourceList() {
        return (String[]) dsList.toArray(new String[dsList.size()]);
    }

    /**
     * Built once and cached. The positions must match what initialize reads.
     */
    public Reference getReference() throws NamingException {
        if (ref == null) {
            ref = new Reference(getClass().getName(),
                    "jeus.jdbc.connectionpool.ClusterDataSourceFactory", null);
            ref.add(0, new StringRefAddr("EXPORTNAME", exportName));
            ref.add(1, new StringRefAddr("BACKUPLIST", dataSourceList));
            ref.add(2, new StringRefAddr("PRECONN", Boolean.toString(isPreConn)));
        }

        return ref;
    }

    // JDBC 4.0/4.1 methods, answered by the data source in use.
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return currDataSource.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return currDataSource.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || currDataSource.isWrapperFor(iface);
    }
}
