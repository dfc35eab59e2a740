/*
 * Periodically polls the management connection for the names of remote MBean servers and keeps the
 * SNMP agent's registrations in step with that list. run registers each newly seen server and
 * unregisters each tracked server that did not appear, using remoteMbeanServers (connection to
 * name) as the record of what is registered. Failed polls are counted in criticalCnt, which a
 * successful poll resets, and checkCancel cancels the task once the count passes maxCriticalCnt.
 * cancel also unregisters every tracked server.
 */
package jeus.management.snmp.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimerTask;

import javax.management.MBeanServerConnection;

import jeus.management.enterprise.agent.MBSCAlreadyClosedException;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.util.LoginUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

/**
 * Regularly check MEJB and call registerSnmpFromMbeanServer to SnmpAgentImpl.
 *
 */
public class SnmpTimerTask extends TimerTask {

	private MEJBUtility mbsc;
	private Hashtable remoteMbeanServers = new Hashtable();
	private SnmpAgentImpl snmpAgent;
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.management");

	/**
	 * Counts consecutive failed polls. With maxCriticalCnt at 10, the task cancels on the 11th
	 * failure in a row, because the test is strictly greater.
	 */
	private int criticalCnt = 0;
	private static int maxCriticalCnt = 10;

	public SnmpTimerTask(MEJBUtility mbsc, SnmpAgentImpl snmpAgent) {
		this.mbsc = mbsc;
		this.snmpAgent = snmpAgent;
	}

	/**
	 * If there is a new server after checking the list of MBeanServers,
	 * registerSnmpFromMbeanServer is performed. In the case of the deleted server,
	 * unregisterSnmpFromMbeanServer is performed.
	 */
	public void run() {
		try {
			if (mbsc == null || snmpAgent == null) {
				criticalCnt++;
				checkCancel();
				return;
			}

			String[] mservers = null;
			try {
				// The name lookup runs inside a code-subject login, and the finally block logs out
				// whether the lookup succeeds, fails or returns early.
				LoginUtil.loginCodeSubjectWithRuntimeException();
				mservers = mbsc.getRemoteMBeanServerNames(true);
			} catch (MBSCAlreadyClosedException e) {
				criticalCnt++;
				checkCancel();
				return;
			} catch (Exception e1) {
				if (logger.isLoggable(JeusMessage_SNMP.SNMP_47_LEVEL)) {
					logger.log(JeusMessage_SNMP.SNMP_47_LEVEL,
							JeusMessage_SNMP.SNMP_47, e1);
				}
				criticalCnt++;
				checkCancel();
				return;
			} finally {
				LoginUtil.logoutWithRuntimeException();
			}

			if (mservers == null) {
				criticalCnt++;
				checkCancel();
				return;
			}

			if (logger.isLoggable(JeusMessage_SNMP.SNMP_41_LEVEL)) {
				ArrayList remoteServers = new ArrayList();
				for (int i = 0; i < mservers.length; i++) {
					remoteServers.add(mservers[i]);
				}

				logger.log(JeusMessage_SNMP.SNMP_41_LEVEL,
						JeusMessage_SNMP.SNMP_41,
						new String[] { snmpAgent.getManagerName(),
								remoteMbeanServers.values().toString(),
								remoteServers.toString() });
			}

			// This is a working copy: each server found this round is removed from it, so whatever
			// remains afterwards was tracked but not found and is unregistered below. For example,
			// tracked {A, B} and found {B, C} registers C and unregisters A.
			Hashtable checkServers = (Hashtable) remoteMbeanServers.clone();

			for (int i = 0; i < mservers.length; i++) {
				MBeanServerConnection mbeanServer = null;

				try {
					mbeanServer = mbsc.getRemoteMBeanServer(mservers[i]);
				} catch (IOException e1) {
					if (logger.isLoggable(JeusMessage_SNMP.SNMP_48_LEVEL)) {
						logger.log(JeusMessage_SNMP.SNMP_48_LEVEL,
								JeusMessage_SNMP.SNMP_48, mservers[i], e1);
					}

					// A server whose connection lookup fails is skipped. If it was tracked, it
					// stays in checkServers and is therefore unregistered this round.
					continue;
				}

				if (mbeanServer != null) {
					Object obj = checkServers.remove(mbeanServer);
					if (obj == null) {
						remoteMbeanServers.put(mbeanServer, mservers[i]);
						snmpAgent.registerSnmpFromMbeanServer(mservers[i],
								mbeanServer);
					}
				} else {
					if (logger.isLoggable(JeusMessage_SNMP.SNMP_48_LEVEL)) {
						logger.log(JeusMessage_SNMP.SNMP_48_LEVEL,
								JeusMessage_SNMP.SNMP_48, mservers[i]);
					}
				}
			}

			Iterator iter = checkServers.keySet().iterator();
			while (iter.hasNext()) {
				MBeanServerConnection mbeanServer = (MBeanServerConnection) iter
						.next();
				String mbeanServerName = (String) checkServers.get(mbeanServer);
				snmpAgent.unregisterSnmpFromMbeanServer(mbeanServerName,
						mbeanServer);
				remoteMbeanServers.remove(mbeanServer);
			}

			checkServers.clear();

			// Only a poll that reaches this point clears the failure streak.
			criticalCnt = 0;
		} catch (Throwable t) {
			// Catching Throwable keeps an exception from escaping run, which would stop the
			// Timer's thread and every task scheduled on it.
			t.printStackTrace();
		}
	}

	public boolean cancel() {
		if (logger.isLoggable(JeusMessage_SNMP.SNMP_42_LEVEL)) {
			logger.log(JeusMessage_SNMP.SNMP_42_LEVEL,
					JeusMessage_SNMP.SNMP_42,
					snmpAgent == null ? null : snmpAgent.getManagerName());
		}

		boolean ret = super.cancel();

		if (remoteMbeanServers.isEmpty()) {
			return ret;
		}

		// The copy is iterated while entries are removed from the original map.
		Hashtable removeServers = (Hashtable) remoteMbeanServers.clone();

		Iterator iter = removeServers.keySet().iterator();
		while (iter.hasNext()) {
			MBeanServerConnection mbeanServer = (MBeanServerConnection) iter
					.next();
			String mbeanServerName = (String) removeServers.get(mbeanServer);
			snmpAgent.unregisterSnmpFromMbeanServer(mbeanServerName,
					mbeanServer);
			remoteMbeanServers.remove(mbeanServer);
		}

		removeServers.clear();

		return ret;
	}

	private void checkCancel() {
		if (criticalCnt > maxCriticalCnt) {
			cancel();
		}
	}
}
