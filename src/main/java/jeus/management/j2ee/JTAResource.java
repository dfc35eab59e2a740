/*
 * Management MBean for the transaction manager of an engine container. Instances come only from
 * the static createMBean, which registers the MBean under its parent. The timeout getters and
 * setters read and write static TMConfig fields, so every instance sees and changes the same
 * values. The recovery and XA-style methods pass straight through to the static TMServer and the
 * pool managers, turning TMException into XAException. Statistics are kept per instance.
 */
package jeus.management.j2ee;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.connector.ConnectorManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jms.wrapper.JMSConFactoryManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JTAStatsImpl;
import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMServer;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.IncompletedTx;

/**
 * The transaction manager of an engine container (JSR-77 JTAResource): its timeouts, its
 * statistics, its transactions, and the resolution of the transactions left incomplete.
 */
public class JTAResource extends J2EEResource implements JTAResourceMBean {
	/**
	 * Filled by setStatistic; getstats returns this same object each time rather than a snapshot.
	 */
	private final JTAStatsImpl stats = new JTAStatsImpl();

	private JTAResource(ObjectName parent) {
		super(parent);
	}

	/**
	 * The constructor is private, so this is the only way to get an instance. A taken name
	 * surfaces as InstanceAlreadyExistsException from the inherited createMBean.
	 */
	public static JTAResource createMBean(String name, ObjectName parent) throws InstanceAlreadyExistsException {
		JTAResource resource = new JTAResource(parent);
		resource.createMBean(name, J2EE_TYPE, parent, parentKeyMap, null);
		return resource;
	}

	/** Adds a statistic the transaction manager keeps. */
	public void setStatistic(Statistic statistic) {
		stats.setStatistic(statistic);
	}

	public Stats getstats() {
		return stats;
	}

	// ---- timeouts (milliseconds)

	public long getactiveTimeout() {
		return TMConfig.activeTO;
	}

	public void setactiveTimeout(long timeout) {
		// Each timeout is a static TMConfig field, so a set here applies to every JTAResource at
		// once and stores the value as given, with no range check.
		TMConfig.activeTO = timeout;
	}

	public long getprepareTimeout() {
		return TMConfig.prepareTO;
	}

	public void setprepareTimeout(long timeout) {
		TMConfig.prepareTO = timeout;
	}

	public long getpreparedTimeout() {
		return TMConfig.preparedTO;
	}

	public void setpreparedTimeout(long timeout) {
		TMConfig.preparedTO = timeout;
	}

	public long getcommitTimeout() {
		return TMConfig.commitTO;
	}

	public void setcommitTimeout(long timeout) {
		TMConfig.commitTO = timeout;
	}

	public long getrecoveryTimeout() {
		return TMConfig.recoveryTO;
	}

	public void setrecoveryTimeout(long timeout) {
		TMConfig.recoveryTO = timeout;
	}

	public long getuncompletedTimeout() {
		return TMConfig.uncompletedTO;
	}

	public void setuncompletedTimeout(long timeout) {
		TMConfig.uncompletedTO = timeout;
	}

	// ---- recovery

	/**
	 * Makes the resource of the given type (TYPE_SQL, TYPE_JMS, TYPE_CONNECTOR) give its
	 * in-doubt transactions to the transaction manager again.
	 */
	public void resyncXAResource(int type, String exportName) throws RemoteException {
		// Any type other than TYPE_SQL or TYPE_JMS, including an unknown number, goes to
		// ConnectorManager. For example, TYPE_JMS with export name X resyncs JMS server X.
		if (type == TYPE_SQL) {
			ConnectionPoolManager.resyncCP(exportName);
		} else if (type == TYPE_JMS) {
			JMSConFactoryManager.resyncJMSServer(exportName);
		} else {
			ConnectorManager.resyncCM(exportName);
		}
	}

	/** The same, for a connection factory of the named resource adapter module. */
	public void resyncXAResource(int type, String exportName, String moduleName) throws RemoteException {
		// Non-connector types and a null module need no module lookup, so they use the
		// two-argument form.
		if (type != TYPE_CONNECTOR || moduleName == null) {
			resyncXAResource(type, exportName);
			return;
		}
		try {
			// Finds JCAResource MBeans whose ResourceAdapterModule key equals the module name,
			// then calls resyncCM(String) on the first match through the MBean server.
			ObjectName[] resources = JMXUtility.query(mbs, JMXUtility.J2EE_TYPE, "JCAResource", "ResourceAdapterModule",
					moduleName);
			if (resources.length == 0) {
				throw new RemoteException("no resource adapter module " + moduleName);
			}
			mbs.invoke(resources[0], "resyncCM", new Object[] {exportName}, new String[] {String.class.getName()});
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("fail to resync " + exportName + " of " + moduleName, e);
		}
	}

	public void commit(Xid xid) throws XAException {
		try {
			// true records a commit decision for the incomplete external transaction; rollback
			// passes false.
			TMServer.setGlobalDecisionForUncompletedExternalTransaction(xid, true);
		} catch (TMException e) {
			throw xaException(e);
		}
	}

	public void rollback(Xid xid) throws XAException {
		try {
			TMServer.setGlobalDecisionForUncompletedExternalTransaction(xid, false);
		} catch (TMException e) {
			throw xaException(e);
		}
	}

	public void forget(Xid xid) throws XAException {
		try {
			TMServer.forgetIncompleteTx(xid);
		} catch (TMException e) {
			throw xaException(e);
		}
	}

	/** The xids of the incomplete external transactions; a scan starts with TMSTARTRSCAN. */
	public Xid[] recover(int flag) throws XAException {
		// Without TMSTARTRSCAN the scan returns nothing, so the full list comes on the first call.
		// TMSTARTRSCAN|TMENDRSCAN gets everything, while TMENDRSCAN alone gets an empty array.
		if ((flag & XAResource.TMSTARTRSCAN) == 0) {
			return new Xid[0];
		}
		return TMServer.getIncompleteExternalXids();
	}

	private static XAException xaException(TMException cause) {
		// Every TMException becomes XAER_RMERR, and the TMException is kept as the cause.
		XAException e = new XAException(XAException.XAER_RMERR);
		e.initCause(cause);
		return e;
	}

	/**
	 * This and the following getters return whatever TMServer returns.
	 */
	public ReferenceInfo[] getRecoveredXAResourceInfo() {
		return TMServer.getRecoveredXAResourceInfo();
	}

	public ReferenceInfo[] getCurrentXAResourceInfo() {
		return TMServer.getCurrentXAResourceInfo();
	}

	public void removeXAResourceInfo(ReferenceInfo info) throws TMException {
		TMServer.removeXAResourceInfo(info);
	}

	public IncompletedTx[] getAllIncompletedTx() {
		return TMServer.getAllincompletedTx();
	}

	public TransactionInfo[] getTransactionInfos() {
		return TMServer.getTransactionInfos();
	}

	public IncompletedTransactionInfo[] getIncompletedTransactionInfos() {
		return TMServer.getIncompletedTransactionInfos();
	}

	public XAResourceInfo[] getRetryingXAResourceInfos() {
		return TMServer.getRetryingXAResourceInfos();
	}
}
