/*
 * Implements the console "stat" command (alias "st"), which prints runtime statistics for each
 * selected web engine by reading JMX MBeans through proxies. run first stores the output stream
 * and builds a Repeater from the -i/-k/-l options. On each repetition it walks the selected engine
 * map and calls executeStatCommand for each engine. That method passes the engine to the section
 * printers for sessions, memory, worker threads, requests and webT connection pools; when no
 * section flag is set, it prints all five. The printers share the out field and fetch MBean
 * interface classes through a lazily filled static class cache.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.CurrentSessionServerInfo;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsImpl;
import jeus.management.j2ee.servlet.SessionContainerMoMBean;
import jeus.management.j2ee.servlet.SessionContainerStatsImpl;
import jeus.management.j2ee.servlet.SessionRouterStatsImpl;
import jeus.management.j2ee.servlet.SessionServerInfo;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolStatsImpl;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebEngineStatsImpl;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.management.j2ee.servlet.WebModuleStatsImpl;
import jeus.management.j2ee.servlet.WebtConnectionGroupMoMBean;
import jeus.management.j2ee.servlet.WebtConnectionGroupStatsImpl;
import jeus.server.service.SessionManagerMoMBean;
import jeus.server.service.SessionManagerStatsImpl;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.CountRepeater;
import jeus.util.console.OnceRepeater;
import jeus.util.console.Option;
import jeus.util.console.Repeater;
import jeus.util.console.TimeRepeater;
import jeus.util.console.WebCommander;

public class WCStatCommand extends JeusMBeanCommand {
	/**
	 * Passed to querySessionManagerMo when statSession lists session managers for a type 2 session
	 * container.
	 */
	private String nodeName;

	/**
	 * Assigned at the start of each run call; every stat helper writes here, and selectRepeater
	 * hands it to the count and time repeaters.
	 */
	private PrintStream out;
	// Arguments for stat
	private Option memory;
	private Option thread;
	private Option request;
	private Option session;
	private Option webTpool;

	/**
	 * These three values are parsed with Integer.parseInt in selectRepeater, so a non-numeric
	 * argument surfaces there as a NumberFormatException.
	 */
	private ArgumentedOption repeatInterval;
	private ArgumentedOption repeatCount;
	private ArgumentedOption repeatTime;

	/**
	 * Rebuilt by selectRepeater on every run call, so the options of one invocation never carry
	 * over to the next.
	 */
	private Repeater repeater;

	/**
	 * The five section flags are independent and can be combined; executeStatCommand treats the
	 * case where none is set as a request for every section.
	 */
	public WCStatCommand(String nodeName) {
		super("stat", "report current state", WebCommander.getMEJBUtility());
		this.nodeName = nodeName;
		// settable options
		memory = new Option("m", "memory state");
		thread = new Option("t", "thread state");
		request = new Option("r", "request state");
		session = new Option("s", "session state");
		webTpool = new Option("w", "webT pool state");
		//monitoring options
		repeatInterval = new ArgumentedOption("i", "sec", "set the interval of monitoring");
		repeatCount = new ArgumentedOption("k", "number", "set the repeat count");
		repeatTime = new ArgumentedOption("l", "sec", "set the repeat time");
		// register it
		registerArgument(memory);
		registerArgument(thread);
		registerArgument(request);
		registerArgument(session);
		registerArgument(webTpool);
		registerArgument(repeatInterval);
		registerArgument(repeatCount);
		registerArgument(repeatTime);
		// set an alias name
		addAliasName("st");
	}

	@Override
	public void run(PrintStream out) throws Exception {
		// Keys are engine names and values are cast to WebEngineMoMBean; the map is fetched once
		// per run, not once per repetition.
		HashMap selectedEngineList = WebCommander.getSelectedEngineList();
		this.out = out;
		// Must follow the assignment of out, because CountRepeater and TimeRepeater are
		// constructed with the current stream.
		selectRepeater();

		// The loop has no other exit than isRepeatable returning false or an exception thrown by a
		// stat call.
		while (repeater.isRepeatable()) {
			// A fresh iterator is taken on each pass; because the map is a HashMap, engines may
			// print in any order.
			Iterator it = selectedEngineList.keySet().iterator();
			while (it.hasNext()) {
				String engineName = (String) it.next();
				WebEngineMoMBean webMBean = (WebEngineMoMBean) selectedEngineList.get(engineName);
				executeStatCommand(webMBean);
			}
		}
	}

	/**
	 * Options default to 0 when absent, and zero or negative values count as absent. Repetition
	 * needs a positive interval, and count wins over time when both are given. For example, -i 5
	 * -k 3 gives CountRepeater(3, 5, out), -i 5 -l 60 gives TimeRepeater(60, 5, out), and -k 3
	 * alone gives OnceRepeater.
	 */
	private void selectRepeater() {
		int interval = 0;
		int time = 0;
		int count = 0;
		// set repeatInterval
		if (repeatInterval.getValue() != null) {
			interval = Integer.parseInt(repeatInterval.getValue());
		}
		// set repeatTime
		if (repeatTime.getValue() != null) {
			time = Integer.parseInt(repeatTime.getValue());
		}
		// set repeatCount
		if (repeatCount.getValue() != null) {
			count = Integer.parseInt(repeatCount.getValue());
		}
		if (interval > 0) {
			if (count > 0) {
				repeater = new CountRepeater(count, interval, out);
			} else if (time > 0) {
				repeater = new TimeRepeater(time, interval, out);
			} else {
				repeater = new OnceRepeater();
			}
		} else {
			repeater = new OnceRepeater();
		}
		// Called on the new repeater before run's loop queries isRepeatable.
		repeater.reset();
	}

	private void executeStatCommand(WebEngineMoMBean engineMBean) throws Exception {
		boolean all = false;
		// When no section flag is set, all sections are printed.
		if ((!session.isSet()) && (!memory.isSet()) && (!thread.isSet()) && (!request.isSet()) && (!webTpool.isSet())) {
			all = true;
		}
		//////////////////////////////////////////////////////
		// < session information >
		//////////////////////////////////////////////////////
		ObjectName sessionContainerName;
		if ((all) || (session.isSet())) {
			boolean printed = false;
			// The engine-wide container, if any, is printed first under the engine's own name;
			// printed then lets groups that share it be skipped.
			sessionContainerName = engineMBean.getSessionContainer();
			if (sessionContainerName != null) {
				statSession(engineMBean.getObjectName(), sessionContainerName);

				printed = true;
			}

			String[] groups = engineMBean.getContextGroups();
			if (groups != null && groups.length > 0) {
				for (int i = 0; i < groups.length; i++) {
					ObjectName group = new ObjectName(groups[i]);
					// The conditional assigns the static cache field on first use, so loadClass
					// runs at most once while the field remains non-null.
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean) JMXUtility.getProxy(utility, group, (contextGroupMoMBeanClass == null ? (contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean")) : contextGroupMoMBeanClass), false);

					// Skip groups sharing the engine-wide session container that was already printed
					if (!printed || !groupMBean.isEngineWideSharedSession()) {
						sessionContainerName = groupMBean.getSessionContainer();
						if (sessionContainerName != null) {
							// A group's own container is printed under the group's object name
							// rather than the engine's.
							statSession(group, sessionContainerName);
						}
					}
				}
			}
		}

		//////////////////////////////////////////////////////
		// < memory information >
		//////////////////////////////////////////////////////
		if ((all) || (memory.isSet())) {
			statMem(engineMBean);
		}

		//////////////////////////////////////////////////////
		// < thread information >
		//////////////////////////////////////////////////////
		if ((all) || (thread.isSet())) {
			// Each section re-reads the group list and builds new proxies, so the sections may
			// reflect slightly different moments.
			String[] groups = engineMBean.getContextGroups();
			if (groups != null && groups.length > 0) {
				for (int i = 0; i < groups.length; i++) {
					ObjectName group = new ObjectName(groups[i]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean) JMXUtility.getProxy(utility, group, (contextGroupMoMBeanClass == null ? (contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean")) : contextGroupMoMBeanClass), false);
					statWorkerThread(groupMBean);
				}
			}
		}

		//////////////////////////////////////////////////////
		// < request information >
		//////////////////////////////////////////////////////
		if ((all) || (request.isSet())) {
			// Request totals are reported per web module inside each context group.
			String[] groups = engineMBean.getContextGroups();
			if (groups != null && groups.length > 0) {
				for (int i = 0; i < groups.length; i++) {
					ObjectName group = new ObjectName(groups[i]);
					ContextGroupMoMBean groupMBean = (ContextGroupMoMBean) JMXUtility.getProxy(utility, group, (contextGroupMoMBeanClass == null ? (contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean")) : contextGroupMoMBeanClass), false);
					statContextRequest(groupMBean);
				}
			}
		}

		//////////////////////////////////////////////////////
		// < WebtConnectionPool information >
		//////////////////////////////////////////////////////
		if ((all) || (webTpool.isSet())) {
			// Prints nothing at all, including its header, when the engine has no webT connection
			// groups.
			statWebtPool(engineMBean);
		}
	}

	/**
	 * The container type picks both the stats class to cast to and the fields printed. Type 1
	 * prints only the local count. Type 2 adds remote counts, connection counts, session server
	 * details and session manager memory. Type 3 adds passivated, backup and file-db figures plus
	 * peer connection states. Any other type prints a failure line, and every branch ends with a
	 * blank line.
	 */
	private void statSession(ObjectName parentName, ObjectName sessionContainerName) throws Exception {
		SessionContainerMoMBean mbean = (SessionContainerMoMBean) JMXUtility.getProxy(utility, sessionContainerName, (sessionContainerMoMBeanClass == null ? (sessionContainerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.SessionContainerMoMBean")) : sessionContainerMoMBeanClass), false);

		out.println("< (" + JMXUtility.getNameValue(parentName) + ") session information >");
		final int type = mbean.getContainerType();
		if (type == 1) {
			SessionContainerStatsImpl stats = (SessionContainerStatsImpl) mbean.getstats();
			out.println(" - number of local sessions             : " + stats.getLocalSessionCount().getCount());
		} else if (type == 2) {
			SessionContainerCentralStatsImpl stats = (SessionContainerCentralStatsImpl) mbean.getstats();
			out.println(" - number of local sessions             : " + stats.getLocalSessionCount().getCount());
			out.println(" - number of remote active sessions     : " + stats.getRemoteActiveSessionCount().getCount());
			out.println(" - number of remote passivated sessions : " + stats.getRemotePassivatedSessionCount().getCount());
			out.println(" - number of total connections          : " + stats.getTotalConnectionCount().getCount());
			out.println(" - number of in-use connections         : " + stats.getInuseConnectionCount().getCount());

			SessionServerInfo info = mbean.getCentralServerInfo();
			out.println(" - primary session server name          : " + info.getPrimaryServerName());
			out.println(" - backup session server name           : " + info.getBackupServerName());
			// Each element is cast to CurrentSessionServerInfo and reported with its liveness and
			// remote session sizes.
			Vector cinfo = info.getCurrentServerInfo();
			Enumeration elements = cinfo.elements();
			while (elements.hasMoreElements()) {
				CurrentSessionServerInfo cserver = (CurrentSessionServerInfo) elements.nextElement();
				out.println(" - current session server               : " + cserver.getCurrentServerName());
				out.println("     - alive               ? " + cserver.isServerStatus());
				out.println("     - active sessions     : " + cserver.getRemoteActiveSessionSize());
				out.println("     - passivated sessions : " + cserver.getRemotePassivatedSessionSize());
			}

			// Session managers are queried for the whole node, not for this container, so the same
			// manager block repeats for each type 2 container printed in a pass.
			SessionManagerMoMBean[] sessionManagers = (SessionManagerMoMBean[]) JMXUtility.getProxy(utility, JMXUtility.querySessionManagerMo(utility, nodeName), (sessionManagerMoMBeanClass == null ? (sessionManagerMoMBeanClass = loadClass("jeus.server.service.SessionManagerMoMBean")) : sessionManagerMoMBeanClass), false);
			for (int i = 0; i < sessionManagers.length; i++) {
				out.println("< (" + sessionManagers[i].getManagerName() + ") session memory information >");
				SessionManagerStatsImpl sessionManagerStat = (SessionManagerStatsImpl) sessionManagers[i].getstats();
				out.println(" - total session memory               : " + sessionManagerStat.getTotalSessionMemory().getCount() + " byte(s)");
				out.println(" - peak session memory                : " + sessionManagerStat.getSessionPeakMemory().getCount() + " byte(s)");
				out.println(" - session memory difference(1min)    : " + sessionManagerStat.getMemory1MinuteAverage().getCount() + " byte(s)");
				out.println(" - session memory difference(5min)    : " + sessionManagerStat.getMemory5MinuteAverage().getCount() + " byte(s)");
				out.println(" - session memory difference(15min)   : " + sessionManagerStat.getMemory15MinuteAverage().getCount() + " byte(s)");
			}
		} else if (type == 3) {
			SessionRouterStatsImpl stats = (SessionRouterStatsImpl) mbean.getstats();
			out.println(" - number of active local sessions      : " + stats.getLocalSessionCount().getCount());
			out.println(" - number of passivated local sessions  : " + stats.getPassivatedSessionCount().getCount());
			out.println(" - local file-db size                   : " + stats.getLocalFileDbSize().getCount());
			out.println(" - number of active backup sessions     : " + stats.getBackupSessionCount().getCount());
			out.println(" - number of passivated backup sessions : " + stats.getPassivatedBackupSessionCount().getCount());
			out.println(" - backup file-db size                  : " + stats.getBackupFileDbSize().getCount());
			out.println(" - number of connections                : " + stats.getConnectionCount().getCount());

			// Each Hashtable key is a connection name mapped to a Boolean liveness flag, read with
			// booleanValue.
			Hashtable conns = mbean.getP2PConnectionStatus();
			Enumeration keys = conns.keys();
			while (keys.hasMoreElements()) {
				String connName = (String) keys.nextElement();
				Boolean alive = (Boolean) conns.get(connName);
				out.println("     - " + connName + (alive.booleanValue() ? "alive" : "dead"));
			}
		} else {
			out.println("fail to get session information");
		}
		out.println("");
	}

	/**
	 * Both figures come straight from the engine's stats object; nothing is computed locally, so
	 * free memory is not subtracted from total.
	 */
	private void statMem(WebEngineMoMBean engineMBean) {
		WebEngineStatsImpl stats = (WebEngineStatsImpl) engineMBean.getstats();
		long totalMem = stats.getTotalMemory().getCount();
		long freeMem = stats.getFreeMemory().getCount();

		out.println("< memory information >");
		out.println("VM Total Memory    = " + totalMem + " Bytes");
		out.println("VM Free Memory     = " + freeMem + " Bytes");
		out.println("");
	}

	private void statWorkerThread(ContextGroupMoMBean group) throws Exception {
		// The label is the group's "name" key property; a group without that key prints as "null".
		String contextGroupName = group.getObjectName().getKeyProperty("name");
		String[] listeners = group.getWebListeners();
		// Returning early here skips the trailing blank line that groups with listeners get.
		if (listeners == null || listeners.length == 0) {
			return;
		}

		for (int i = 0; i < listeners.length; i++) {
			ObjectName listener = new ObjectName(listeners[i]);
			WebListenerMoMBean listenerMBean = (WebListenerMoMBean) JMXUtility.getProxy(utility, listener, (webListenerMoMBeanClass == null ? (webListenerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebListenerMoMBean")) : webListenerMoMBeanClass), false);
			// A null pool list leaves the listener silently skipped; each pool gets its own headed
			// block and blank line.
			String[] tpoolNames = listenerMBean.getThreadPools();
			if (tpoolNames != null) {
				for (int j = 0; j < tpoolNames.length; j++) {
					ObjectName tpool = new ObjectName(tpoolNames[j]);
					ThreadPoolMoMBean tpoolMBean = (ThreadPoolMoMBean) JMXUtility.getProxy(utility, tpool, (threadPoolMoMBeanClass == null ? (threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean")) : threadPoolMoMBeanClass), false);
					ThreadPoolStatsImpl stats = (ThreadPoolStatsImpl) tpoolMBean.getstats();
					out.println("< thread information(" + contextGroupName + "/" + JMXUtility.getNameValue(tpool) + ") >");
					out.println("    - current thread count      : " + stats.getAllThreadCount().getCount());
					out.println("    - max thread count          : " + stats.getMaxThreadCount().getCount());

					// Statistic version 2 reports the extended queue figures; any other version
					// falls back to the single wait queue count.
					if (stats.getStatisticVersion() == 2) {
						out.println("    - total connection count    : " + stats.getTotalConnectionCount().getCount());
						out.println("    - max queue count           : " + stats.getMaxQueueCount().getCount());
						out.println("    - current queue count       : " + stats.getCurrentQueueCount().getCount());
						out.println("    - remain queue count        : " + stats.getRemainQueueCount().getCount());
						out.println("    - peak queue count          : " + stats.getPeakQueueCount().getCount());
						out.println("    - total queue count         : " + stats.getTotalQueueCount().getCount());
						out.println("    - difference queue 1m count  : " + stats.getDifferenceQueue1MCount().getCount());
						out.println("    - difference queue 5m count  : " + stats.getDifferenceQueue5MCount().getCount());
						out.println("    - difference queue 15m count : " + stats.getDifferenceQueue15MCount().getCount());
						out.println("    - overflow queue count      : " + stats.getOverflowCount().getCount());
						out.println("    - average queue time        : " + stats.getQueueWaitTimeAverage().getCount() + "(ms)");
					} else {
						out.println("    - wait queue count          : " + stats.getWaitQueueCount().getCount());
					}

					out.println("");
				}
			}
		}
		out.println("");
	}

	private void statContextRequest(ContextGroupMoMBean group) throws Exception {
		String contextGroupName = group.getObjectName().getKeyProperty("name");
		String[] ctxNames = group.getWebModules();
		// Groups with no web modules return here without printing a header or blank line.
		if (ctxNames == null || ctxNames.length == 0) {
			return;
		}

		for (int i = 0; i < ctxNames.length; i++) {
			ObjectName ctx = new ObjectName(ctxNames[i]);
			WebModuleMBean ctxMBean = (WebModuleMBean) JMXUtility.getProxy(utility, ctx, (webModuleMBeanClass == null ? (webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean")) : webModuleMBeanClass), false);
			WebModuleStatsImpl stats = (WebModuleStatsImpl) ctxMBean.getstats();
			out.println("< request information(" + contextGroupName + "/" + JMXUtility.getNameValue(ctx) + ") >");
			long requestCount = stats.getRequestCount().getCount();
			long totalTime = stats.getProcessingTime().getCount();
			// -1 marks "no requests" and avoids dividing by zero. Otherwise integer division
			// truncates: 1000 ms over 3 requests prints 333 ms.
			long avgTime = -1;
			if (requestCount > 0) {
				avgTime = totalTime / requestCount;
			}
			out.println("   - total requests          : " + requestCount);
			out.println("   - total processing time   : " + totalTime + " ms");
			out.println("   - average processing time : " + avgTime + " ms");
			out.println("");
		}
		out.println("");
	}

	private void statWebtPool(WebEngineMoMBean webMBean) throws Exception {
		// The groups belong to the engine, not to context groups, so this section is printed once
		// per engine.
		String[] webtGroupNames = webMBean.getWebtConnectionGroup();
		if ((webtGroupNames == null) || (webtGroupNames.length == 0)) {
			return;
		}
		out.println("< WebtConnectionPool information >");
		for (int i = 0; i < webtGroupNames.length; i++) {
			ObjectName webtGroup = new ObjectName(webtGroupNames[i]);
			// Each group gets one summary line showing current, idle and active connection counts
			// taken from its stats.
			WebtConnectionGroupMoMBean webtMBean = (WebtConnectionGroupMoMBean) JMXUtility.getProxy(utility, webtGroup, (webtConnectionGroupMoMBeanClass == null ? (webtConnectionGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebtConnectionGroupMoMBean")) : webtConnectionGroupMoMBeanClass), false);
			WebtConnectionGroupStatsImpl stats = (WebtConnectionGroupStatsImpl) webtMBean.getstats();
			out.println("    group(" + JMXUtility.getNameValue(webtGroup) + ") : current (" + stats.getTotalConnectionCount().getCount() + ")" + " idle(" + stats.getFreeConnectionCount().getCount() + ")" + " active(" + stats.getUsedConnectionCount().getCount() + ")");
		}
	}

	// Loads a class by name, turning a missing class into NoClassDefFoundError
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// initCause returns Throwable, which explains the cast; the ClassNotFoundException
			// stays attached as the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	/** Class Cache **/
	static Class contextGroupMoMBeanClass;
	/**
	 * Each field is null until the first proxy of that type is requested. It then holds the loaded
	 * Class for all later calls and for every instance of the command.
	 */
	static Class sessionContainerMoMBeanClass;
	static Class sessionManagerMoMBeanClass;
	static Class webListenerMoMBeanClass;
	static Class threadPoolMoMBeanClass;
	static Class webModuleMBeanClass;
	static Class webtConnectionGroupMoMBeanClass;
}
