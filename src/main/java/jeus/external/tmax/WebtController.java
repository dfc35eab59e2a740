/*
 * Command console for inspecting and managing the WebT connection pools of one JEUS container
 * through their management MBeans. main hands the arguments to the inherited mainMethod.
 * processCmdArgs must run before initializeConnection, because it fills in the container name and
 * the real node name that the connection uses. The connection in turn stores the MEJB utility that
 * every pool lookup reads. processRequestOwn runs the help, info, reconfig and shrink commands,
 * fetching WebtSharedResourceMBean proxies and printing one row per pool through
 * printWebtPoolInfo.
 */
package jeus.external.tmax;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.external.ExternalResourceException;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.webt.WebtSharedResourceMBean;
import jeus.util.ConsoleUtil;
import jeus.util.JeusRuntimeException;
import jeus.util.Logger;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_WebT;

import tmax.webt.io.WebtConnectionPoolInfo;

public class WebtController extends ConsoleUtil {
	private static final String CONTEXT_FACTORY = "jeus.jndi.JEUSContextFactory";
	private static final String URL_PKG_PREFIX = "jeus.jndi.jns.url";

	/**
	 * Set from the container name in processCmdArgs, then replaced by the virtual name of
	 * real_node in initializeConnection.
	 */
	protected static String node;
	/**
	 * Container name taken from the first command-line argument; it serves as the prompt and
	 * limits every MBean query to that container.
	 */
	protected static String containerConnected;

	/**
	 * Filled by initializeConnection, so it must be set before any command that looks up pools.
	 */
	private MEJBUtility utility;
	private String real_node;

	public static void main(String[] paramVector) {
		WebtController controller = new WebtController();
		controller.mainMethod(paramVector);
	}

	/**
	 * Acts on the first word; the number of words picks the variant. For info, 1 word lists every
	 * pool and 2 words show the pool named in param[1]. With 3 or 5 words the full list repeats,
	 * with -i seconds between samples and -k samples in all; 4 or 6 words do the same for the pool
	 * in param[1]. Any other first word produces no output.
	 */
	protected void processRequestOwn(String[] param) throws IOException {
		if (param[0].equals("help")) {
			if (param.length == 1) {
				printHelp();
				return;
			} else {
				throw new ExternalResourceException(13916);
			}
		}		

		if (param[0].equals("info")) {
			if (param.length == 1) {
				WebtSharedResourceMBean[] resourceMBean = getWebtResource();
				logger.directLog("==============================================================================");
				logger.directLog(" id    name               min    max   step  current  free  max_idle waiting  ");
				logger.directLog("==============================================================================");

				for (int i = 0; i < resourceMBean.length; i++) {
					String cpname = resourceMBean[i].getexportName();
					printWebtPoolInfo(i, resourceMBean[i], cpname);
				}
				logger.directLog("==============================================================================");
			} else if (param.length == 2) {
				String cpname = param[1];
				WebtSharedResourceMBean resourceMBean = getWebtResource(cpname);
				logger.directLog("==============================================================================");
				logger.directLog(" id    name               min    max   step  current  free  max_idle waiting  ");
				logger.directLog("==============================================================================");

				printWebtPoolInfo(0, resourceMBean, cpname);
				logger.directLog("==============================================================================");
			} else if (param.length == 3 || param.length == 5) {
				// The defaults give one sample with no wait; "info -i 5 -k 3" sets interval 5 and
				// count 3, printing three tables with two 5-second pauses.
				int interval = 0, count = 1;
				for (int i = 1; i < param.length; i++) {
					if (param[i].equals("-i")) {
						i++;
						interval = Integer.parseInt(param[i]);
					} else if (param[i].equals("-k")) {
						i++;
						count = Integer.parseInt(param[i]);
					}
				}

				WebtSharedResourceMBean[] resourceMBean = getWebtResource();
				for (int j = 0; j < count; j++) {
					Logger.directLog("==============================================================================");
					logger.directLog(" id    name               min    max   step  current  free  max_idle waiting  ");
					Logger.directLog("==============================================================================");

					for (int i = 0; i < resourceMBean.length; i++) {
						String cpname = resourceMBean[i].getexportName();
						printWebtPoolInfo(i, resourceMBean[i], cpname);
					}
					Logger.directLog("===============================================================================");

					if (j < count - 1)
						waitForSeconds(interval);
				}
			} else if (param.length == 4 || param.length == 6) {
				int interval = 0, count = 1;
				// Scanning starts at index 1 and passes over words that are not options, so the
				// pool name in param[1] is ignored here; each option consumes the next word, and a
				// non-number makes Integer.parseInt throw.
				for (int i = 1; i < param.length; i++) {
					if (param[i].equals("-i")) {
						i++;
						interval = Integer.parseInt(param[i]);
					} else if (param[i].equals("-k")) {
						i++;
						count = Integer.parseInt(param[i]);
					}
				}

				String cpname = param[1];
				WebtSharedResourceMBean resourceMBean = getWebtResource(cpname);
				for (int i = 0; i < count; i++) {
					Logger.directLog("==============================================================================");
					logger.directLog(" id    name               min    max   step  current  free  max_idle waiting  ");
					Logger.directLog("==============================================================================");

					printWebtPoolInfo(0, resourceMBean, cpname);
					Logger.directLog("===============================================================================");

					// No pause follows the last sample, so count 3 waits only twice.
					if (i < count - 1)
						waitForSeconds(interval);
				}
			}
		} else if (param[0].equals("reconfig")) {
			if (param.length == 2) {
				try {
					// "-all" runs failback on every pool in sorted order; any other word is taken
					// as one pool name. Any Throwable, including one from the lookup, is logged as
					// a failure and the command returns without throwing.
					if (param[1].equals("-all")) {
						WebtSharedResourceMBean[] resourceMBean = getWebtResource();
						for (int i = 0; i < resourceMBean.length; i++) {
							String cpname = resourceMBean[i].getexportName();
							resourceMBean[i].webtFailback(cpname);
							Logger.directLog("reconfig " + cpname + " successfully");
						}
					} else {
						String cpname = param[1];
						WebtSharedResourceMBean resourceMBean = getWebtResource(cpname);
						// The success message shows the MBean's own export name rather than the
						// word typed.
						cpname = resourceMBean.getexportName();
						resourceMBean.webtFailback(cpname);
						Logger.directLog("reconfig " + cpname + " successfully");
					}
					return;
				} catch (Throwable t) {
					Logger.directLog("fail to reconfig " + param[1] + " : " + t);
					return;
				}
			}
			throw new ExternalResourceException(13916);
		} else if (param[0].equals("shrink")) {
			if (param.length != 2) {
				Logger.directLog("Usage : shrink webt_datasource_name");
				return;
			}

			try {
				String cpname = param[1];
				WebtSharedResourceMBean resourceMBean = getWebtResource(cpname);
				resourceMBean.webtShrink(cpname);
				Logger.directLog("shrink " + param[1] + " successfully");
			} catch (RemoteException r) {
				Logger.directLog("fail to shrink " + param[1]);
			}
		}
	}

	protected ObjectName getTargetObjectName() throws Exception {
		String query = "";
		return new ObjectName(query);
	}

	/**
	 * Builds a JNDI environment for the JEUS context factory with the real node as provider URL.
	 * It keeps the resulting MEJB utility in utility for later lookups and depends on real_node
	 * from processCmdArgs.
	 */
	protected MBeanServerConnection initializeConnection() throws Exception {
		node = VirtualDNS.getVirtualNameFromServer(real_node);
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
		env.put(Context.URL_PKG_PREFIXES, URL_PKG_PREFIX);
		env.put(Context.PROVIDER_URL, real_node);
		utility = MEJBUtility.getMEJBUtility(env);
		return utility;
	}

	protected String getHostName() {
		return real_node;
	}

	protected String getWelcomeMessage() {
		return getMessage(JeusMessage_WebT._1601);
	}

	protected void printHelp() {
		logger.directLog("=============================================================");
		logger.log(JeusMessage_WebT._1603_LEVEL, JeusMessage_WebT._1603);
		logger.directLog("=============================================================");
	}

	protected String getPrompt() {
		return containerConnected;
	}

	/**
	 * Takes the container name from param[0] and derives its node name and, through VirtualDNS,
	 * the real node name. Both are stored in this class and in the inherited nodeName and
	 * realNodeName fields. An empty argument list throws with a usage message.
	 */
	protected String[] processCmdArgs(String[] param) throws Exception {
		if (param.length >= 1) {
			containerConnected = param[0];
			node = nodeName = StringUtil.getNodeNameFromContainerName(containerConnected);
			real_node = realNodeName = VirtualDNS.getRealNodeName(nodeName);
		} else {
			throw new JeusRuntimeException("jmsadmin <nodeName>_<containerName>");
		}
		return ConsoleUtil.removeElements(param);
	}

	protected void printCommandHelp() {
		if (logger.isLoggable(JeusMessage_WebT._1602_LEVEL))
			logger.log(JeusMessage_WebT._1602_LEVEL, JeusMessage_WebT._1602);
	}

	/**
	 * Queries every WebT resource MBean in the connected container, wraps each as a proxy of the
	 * MBean interface and sorts them by export name. Because of the sort, the ids printed by info
	 * follow alphabetical order and stay the same between samples. The interface class is loaded
	 * once and then reused from webtSharedResourceMBeanClass.
	 */
	private WebtSharedResourceMBean[] getWebtResource() throws IOException {
		Object[] resourceMBean = JMXUtility.getProxy(utility, JMXUtility.queryWebtResource(utility, containerConnected),
				webtSharedResourceMBeanClass == null ? (webtSharedResourceMBeanClass = classForName("jeus.management.j2ee.webt.WebtSharedResourceMBean"))
						: webtSharedResourceMBeanClass, false);

		Arrays.sort(resourceMBean, new Comparator() {
			public int compare(Object o1, Object o2) {
				return (((WebtSharedResourceMBean) o1).getexportName()).compareTo(((WebtSharedResourceMBean) o2).getexportName());
			}
		});

		return (WebtSharedResourceMBean[]) resourceMBean;
	}

	/**
	 * Same lookup narrowed to the pool named cpname, returning a single proxy.
	 */
	private WebtSharedResourceMBean getWebtResource(String cpname) throws IOException {

		return (WebtSharedResourceMBean) JMXUtility.getProxy(utility, JMXUtility.queryWebtResource(utility, containerConnected, cpname),
				webtSharedResourceMBeanClass == null ? (webtSharedResourceMBeanClass = classForName("jeus.management.j2ee.webt.WebtSharedResourceMBean"))
						: webtSharedResourceMBeanClass, false);

	}

	/**
	 * i is zero-based and printed as i + 1, so the first pool gets id 1. The column widths 6, 2,
	 * 15, 7, 7, 6, 8, 7, 11 and 6 total 75 characters, which fits the 80-character buffer and
	 * lines up with the header.
	 */
	private void printWebtPoolInfo(int i, WebtSharedResourceMBean resourceMBean, String cpname) {

		WebtConnectionPoolInfo cp = resourceMBean.getWebtConnectionPooInfo(cpname);
		Printer buffer = new Printer(80);

		//	# id   name   min max step current free maxIdle waiting
		buffer.center((i + 1), 6).skip(2).left(cp.getGroupName(), 15).right(cp.getInitCapacity(), 7).right(cp.getMaxCapacity(), 7);
		buffer.right(cp.getIncrementRate(), 6).right(cp.getCurrentPoolSize(), 8).right(cp.getFreeConnectionNum(), 7);
		buffer.right(cp.getMaxIdleTime(), 11).right(cp.getWaitingCount(), 6);
		Logger.directLog(buffer.toString());
	}

	/**
	 * Converts seconds to milliseconds; an interrupt ends the pause early and is ignored, so
	 * sampling carries on.
	 */
	private void waitForSeconds(int interval) {
		try {
			Thread.sleep(interval * 1000);
		} catch (InterruptedException ie) {
		}
	}

	static Class webtSharedResourceMBeanClass;

	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError carrying it as cause, so
	 * callers need no checked handling.
	 */
	static Class classForName(String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
