package jeus.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;

/**
 * XAResourceWrapper implementation for JDBC.
 */
public class JDBCXAResourceWrapper extends XAResourceWrapper {
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jdbc");

	private ConnectionPoolImpl pool;

	private JDBCPhysicalConnection phyConn;

	/**
	 * UDTC 사용 oracle에서 자동으로 RBRQ(Rollback requested)되는 문제를 해결하기 위해,
	 * UDTC에서만 사용하는 control connection 임.
	 */
	private JDBCPhysicalConnection xaControlConnection;

	/**
	 * UDTC는 atomic1pc인데, oracle같이 자동으로 Rollback requested를 띄우는 문제가 있는 connection인 경우,
	 * control connection (XAResource)를 이용하여 tx 종료과정을 밟는 플래그.
	 */
	private boolean useControlConnection;

	/**
	 * end(TMFAIL) 에서 rollback exception이 발생한 경우 rollback 과정을 위해서만 사용하는 fast rollback 플래그.
	 * dirty read 성 문제를 방지하기 위해, shouldBeForciblyClosed 를 true 로 지정함.
	 * 그러나 block 이 많이 걸리는 문제의 해결을 위해 disposable connection 을 이용할 수 있도록 THROTTLE REQUEST 를 단것임.
	 */
	private boolean useFastRollback;

	/**
	 * disposable connection만을 써서 rollback해야 하는 상황임을 알리는 플래그.
	 * 이렇게 하면 무조건 connection in rollback request 문제를 해결할 수 있는데 ...
	 * overhead가 클 것 같다.
	 */
	private boolean useDisposableOnly;

	public JDBCXAResourceWrapper(XAResource resource, JDBCPhysicalConnection phyConn, ConnectionPoolImpl pool) {
		super(resource);
		this.phyConn = phyConn;
		this.pool = pool;
	}

	/**
	 * Ends the active transaction branch with TMSUCCESS.<br>
	 * If no branch is active, the control connection is used
	 * for the rest of the transaction.
	 */
	public void enforceEnd() throws XAException {
		// When no branch is active, nothing is ended here and the later prepare, commit or
		// rollback switch to a control connection.
		try {
			// START -> end(flags)하고 나서.
			if (inTx) {
				end(xid, XAResource.TMSUCCESS);
			}
			// atomic1pc인 경우는 이렇게 해 봄.			
			else {
				useControlConnection = true;
			}
		} catch (Throwable th) {
			// 친절하게도, 일부 DB 2PC 에 매우 중요한 Exception 을 던지는 부분이라서 IGNORE 플래그를 제공해 주고 있다.
			if (!JeusJDBCProperties.IGNORE_XA_END_ERROR) {
				if (th instanceof XAException) {
					logger.log(JeusMessage_JDBC._102_LEVEL, JeusMessage_JDBC._102,
							new Object[]{phyConn.getConnectionId(), xid}, th);
					// end() 에서 실패하면 아래의 그것들은 무조건 따라야 하는 protocol 이라서 throttle request 또는 force close 를 요한다.
					useFastRollback = true;
					useDisposableOnly = true;
					phyConn.setShouldForciblyClosed(true);
				}
				if (th instanceof XAException) {
					throw (XAException)th;
				} else {
					throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._102,
							new Object[]{phyConn.getConnectionId(), xid}), th);
				}
			} else {
				logger.log(JeusMessage_JDBC._102_LEVEL, JeusMessage_JDBC._102,
						new Object[]{phyConn.getConnectionId(), xid}, th);
			}
		}
	}

	/**
	 * More checks could be done here including:
	 * Transaction that has been rolled back is prepared,
	 * The transaction is started on a connection
	 * the transaction is prepared at a different connection
	 */
	@Override
	public int prepare(Xid xid) throws XAException {
		// The -100 sentinel matches no XA vote, so if prepare throws, the finally block never
		// treats the outcome as XA_RDONLY.
		int result = -100;
		JDBCPhysicalConnection usedConnection = phyConn;
		try {
			// atomic1pc 이면 prepare 지금 날려 ... 
			if (useControlConnection) {
				// This overwrites the inherited resource field, so later calls on this wrapper
				// reach the control connection's XAResource rather than the one passed to the
				// constructor.
				xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
				resource = xaControlConnection.getXAResource();
				usedConnection = xaControlConnection;
			}
			result = resource.prepare(xid);
		} catch (Throwable th) {
			logger.log(JeusMessage_JDBC._37_LEVEL, JeusMessage_JDBC._37, usedConnection.getConnectionId(), xid, th);
			if (th instanceof XAException) {
				throw (XAException)th;
			} else {
				throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._37,
						new Object[]{usedConnection.getConnectionId(), xid}), th);
			}
		} finally {
			// XA_RDONLY 이면 commit 안부를 것이므로 control connection 을 여기서 닫아야 한다 !
			if (result == XAResource.XA_RDONLY && useControlConnection && xaControlConnection != null) {
				useControlConnection = false;
				pool.closeXAControlConnection(xaControlConnection);
			}
		}
		return result;
	}

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		JDBCPhysicalConnection usedConnection = phyConn;
		try {
			// oracle 의 경우 atomic2pc connection 으로 왔지만  onepc인 경우,
			// end() 에서 자동으로 RBRQ 를 띄워 버리므로 재오픈된 컨트롤 커넥션에서 commit 을 부르기 위함.
			if (onePhase && useControlConnection) {
				xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
				resource = xaControlConnection.getXAResource();
				usedConnection = xaControlConnection;
			}
			resource.commit(xid, onePhase);
		} catch (Throwable th) {
			logger.log(JeusMessage_JDBC._24_LEVEL, JeusMessage_JDBC._24, usedConnection.getConnectionId(), xid, th);
			if (th instanceof XAException) {
				throw (XAException)th;
			} else {
				throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._24,
						new Object[]{usedConnection.getConnectionId(), xid}), th);
			}
		} finally {
			// onepc 처리 후 thread 기반으로 컨트롤커넥션이 사용되었다 가정하고... 
			// 해당 커넥션을 delist 해 주어 PHYSICAL 로 돌린다 !
			if (useControlConnection && xaControlConnection != null) {
				useControlConnection = false;
				pool.closeXAControlConnection(xaControlConnection);
			}
		}
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		JDBCPhysicalConnection usedConnection = phyConn;
		try {
			// fast rollback 요청이 있거나 이미 atomic1pc 임이 확인되었으면... 무조건 컨트롤 커넥션을 가져와서 true rollback을 부른다.
			if (useControlConnection || useFastRollback) {
				// A control connection already taken by prepare is reused, so at most one is held
				// per branch.
				if (xaControlConnection == null) {
					xaControlConnection = pool.getXAControlConnection(useDisposableOnly);
					resource = xaControlConnection.getXAResource();
					usedConnection = xaControlConnection;
				}
			}
			resource.rollback(xid);
			// Logged only after a rollback through a control connection succeeds.
			if ((useControlConnection || useFastRollback) && xaControlConnection != null) {
				logger.log(JeusMessage_JDBC._103_LEVEL, JeusMessage_JDBC._103, xaControlConnection.getConnectionId(),
						phyConn.getConnectionId(), xid);
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_JDBC._32_LEVEL, JeusMessage_JDBC._32, usedConnection.getConnectionId(), xid, th);
			if (th instanceof XAException) {
				throw (XAException)th;
			} else {
				throw new JeusXAException(JeusMessageBundles.getMessage(JeusMessage_JDBC._32,
						new Object[]{usedConnection.getConnectionId(), xid}), th);
			}
		} finally {
			// onepc 처리 후 thread 기반으로 컨트롤커넥션이 사용되었다 가정하고... 
			// 해당 커넥션을 delist 해 주어 PHYSICAL 로 돌린다 !
			if ((useControlConnection || useFastRollback) && xaControlConnection != null) {
				useControlConnection = false;
				pool.closeXAControlConnection(xaControlConnection);
			}
		}
	}

	public String getName() {
		if (pool != null) {
			return pool.getDataSourceId();
		} else {
			return null;
		}
	}
}
