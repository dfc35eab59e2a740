/*
 * Wraps a driver XAResource. Once enforceEnd finds the branch already ended, it switches prepare,
 * commit and rollback to a separate control connection taken from the pool. The control connection
 * obtained in prepare stays in xaCon for the following commit or rollback, which release it in
 * their finally blocks; a read-only prepare releases it at once. XAExceptions are logged and
 * rethrown unchanged, and other failures are wrapped in a JeusXAException.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.transaction.util.XidToString;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCXAResourceWrapper extends XAResourceWrapper {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

	private ConnectionPool pool;
	private XAConnection xaCon;
	/**
	 * Set by enforceEnd when end was already called, and cleared whenever the control connection
	 * is returned to the pool.
	 */
	private boolean usingControlConnection;
	private XAConnection tempXaCon;
	
	
	public JDBCXAResourceWrapper(ConnectionPool pool, XAResource rsc) {
		super(rsc);
		this.pool = pool;
	}
	
	public void commit(Xid xid, boolean onePhase) throws XAException {

		try {
			// Only a one-phase commit fetches a new control connection; a two-phase commit uses
			// the resource prepare already switched to.
			if(onePhase) {
				if (usingControlConnection) {
					xaCon = pool.getControlConnection();
					resource = xaCon.getXAResource();
				}
			}
			resource.commit(xid, onePhase);
		} catch (XAException exc) {
			if(logger.isLoggable(JeusMessage_JDBC._24_LEVEL)) {
				logger.logp(JeusMessage_JDBC._24_LEVEL, "JDBCXAResourceWrapper", "commit", JeusMessage_JDBC._24, XidToString.getXAErrorCode(exc.errorCode), exc);
			}
			throw exc;
		} catch (Throwable exc) {
			if(logger.isLoggable(JeusMessage_JDBC._24_LEVEL)) {
				logger.logp(JeusMessage_JDBC._24_LEVEL, "JDBCXAResourceWrapper", "commit", JeusMessage_JDBC._24, exc.toString(), exc);
			}
			throw new JeusXAException(JeusMessage_JDBC._24, exc);
		} finally {
			if(usingControlConnection) {
				usingControlConnection = false;
				pool.closeControlConnection(xaCon);
				xaCon = null;
			}
		}
	}

	public void enforceEnd() { 
		try {
			// A failure of end is logged and swallowed, and usingControlConnection is left unset
			// on that branch.
			if(inTx) /* if inTx is false, then end is already called */
				end(xid, XAResource.TMSUCCESS);
			else usingControlConnection = true;
		} catch (Throwable t) {
			if(logger.isLoggable(JeusMessage_JDBC._102_LEVEL)) {
				logger.logp(JeusMessage_JDBC._102_LEVEL, "JDBCXAResourceWrapper", "enforceEnd", JeusMessage_JDBC._102, t);
			}
		}
	}

	public int prepare(Xid xid) throws XAException {
		// -100 is not XA_RDONLY, so when prepare throws, the finally block leaves the control
		// connection and flag in place; rollback then reuses it because xaCon is not null.
		int i=-100;

		try {
			if (usingControlConnection) {
				xaCon = pool.getControlConnection();
				resource = xaCon.getXAResource();
			}
			i = resource.prepare(xid);
		} catch (XAException exc) {
			if(logger.isLoggable(JeusMessage_JDBC._37_LEVEL)) {
				logger.logp(JeusMessage_JDBC._37_LEVEL, "JDBCXAResourceWrapper", "prepare", JeusMessage_JDBC._37);
			}
			throw exc;
		} catch (Throwable exc) {
			if(logger.isLoggable(JeusMessage_JDBC._37_LEVEL)) {
				logger.logp(JeusMessage_JDBC._37_LEVEL, "JDBCXAResourceWrapper", "prepare", JeusMessage_JDBC._37);
			}
			throw new JeusXAException(JeusMessage_JDBC._37, exc);
		} finally {
			// After a read-only vote there is no commit phase for the branch, so the control
			// connection is released here; for XA_OK it stays held for commit or rollback.
			if(i == XAResource.XA_RDONLY && usingControlConnection) {
				usingControlConnection = false;
				pool.closeControlConnection(xaCon);
				xaCon = null;
			}
		}
		return i;
	}

	public void rollback(Xid xid) throws XAException {			

		try {			
			if (usingControlConnection) {
				// Reuses the control connection kept by prepare instead of fetching a second one.
				if(xaCon == null){
					xaCon = pool.getControlConnection();
					resource = xaCon.getXAResource();
				}
			}
			resource.rollback(xid);
		} catch (XAException exc) {
			if(logger.isLoggable(JeusMessage_JDBC._32_LEVEL)) {
				logger.logp(JeusMessage_JDBC._32_LEVEL, "JDBCXAResourceWrapper", "rollback", JeusMessage_JDBC._32);
			}
			throw exc;
		} catch (Throwable exc) {
			if(logger.isLoggable(JeusMessage_JDBC._32_LEVEL)) {
				logger.logp(JeusMessage_JDBC._32_LEVEL, "JDBCXAResourceWrapper", "rollback", JeusMessage_JDBC._32);
			}
			throw new JeusXAException(JeusMessage_JDBC._32, exc);
		} finally {
			if(usingControlConnection) {
				usingControlConnection = false;
				pool.closeControlConnection(xaCon);
				xaCon = null;
			}			
		}

	}

	/**
	 * Null while no control connection is held.
	 */
	public XAConnection getXAConnection() {
		return xaCon;
	}

	public String getPoolUserName() {
		return pool.getUserName();
	}

	/**
	 * Held in its own field, apart from xaCon, so a temporary connection does not replace the
	 * control connection used by commit or rollback; a SQLException yields null.
	 */
	public XAConnection getTempConnection() {
		try {
			tempXaCon = pool.getControlConnection();
			return tempXaCon;
		} catch (SQLException e) {
			return null;
		}
	}

	public void closeTempConnection() {
		pool.closeControlConnection(tempXaCon);		
	}
	
}
