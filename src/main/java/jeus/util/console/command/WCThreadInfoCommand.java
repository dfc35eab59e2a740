/*
 * Implements the console's ti command, which prints the state of each worker thread in web
 * container thread pools and a per-pool tally of active, idle, blocked and reconnecting threads.
 * run stores the output stream, builds a Repeater from the interval, count and duration options,
 * and reports every selected engine for as long as the repeater allows. For each engine,
 * statThreadPoolDetail gathers thread pool proxies, either from all ThreadPool_WEBC MBeans or from
 * the pools of the listeners named with -li. It asks each pool for its thread states in a detail
 * mode chosen from -r and -a, and passes each entry to printThreadInfo, which applies the -f
 * filter.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.servlet.common.ThreadStateInfo;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.CountRepeater;
import jeus.util.console.MultipleArgumentedOption;
import jeus.util.console.OnceRepeater;
import jeus.util.console.Option;
import jeus.util.console.Repeater;
import jeus.util.console.TimeRepeater;
import jeus.util.console.WebCommander;

public class WCThreadInfoCommand extends JeusMBeanCommand {
	private PrintStream out;

	private MultipleArgumentedOption listener = new MultipleArgumentedOption(
			"li", "listener-id", "listener is");
	private Option request = new Option("r", "request information of threads");
	private Option all = new Option("a", "all information of threads");
	private Option filter = new ArgumentedOption("f", "thread-state",
			"set the thread state you want to see. thread-state:=[(a)ctive|(i)dle|(b)locked|(r)econnecting]");
	
	private ArgumentedOption repeatInterval = new ArgumentedOption("i", "sec",
			"set the interval of gathering data");
	private ArgumentedOption repeatCount = new ArgumentedOption("k", "number",
			"set the repeat count");
	private ArgumentedOption repeatTime = new ArgumentedOption("l", "number",
			"set the repeat duration");

	private Repeater repeater;

	public WCThreadInfoCommand() {
		super("ti", "report detailed thread state", WebCommander
				.getMEJBUtility());
		registerArgument(listener);
		registerArgument(request);
		registerArgument(all);
		registerArgument(filter);
		registerArgument(repeatInterval);
		registerArgument(repeatCount);
		registerArgument(repeatTime);
	}

	public void run(PrintStream out) throws Exception {
		HashMap engineList = WebCommander.getSelectedEngineList();
		// Must come before selectRepeater, which hands this stream to CountRepeater and
		// TimeRepeater.
		this.out = out;

		selectRepeater();
		while (repeater.isRepeatable()) {
			Iterator it = engineList.keySet().iterator();
			while (it.hasNext()) {
				String containerName = (String) it.next();
				WebEngineMoMBean mbean = (WebEngineMoMBean) engineList
						.get(containerName);
				statThreadPoolDetail(containerName, mbean);
			}
		}
	}

	/**
	 * Each option is parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException and an absent one stays 0. Repetition needs a positive interval, and a
	 * count wins over a duration: -i 5 -k 3 gives CountRepeater(3, 5), -i 5 -l 60 gives
	 * TimeRepeater(60, 5), while -k 3 alone or -i 5 alone gives a single pass.
	 */
	private void selectRepeater() {
		int interval = 0;
		int time = 0;
		int count = 0;
		if (repeatInterval.getValue() != null) {
			interval = Integer.parseInt(repeatInterval.getValue());
		}
		if (repeatTime.getValue() != null) {
			time = Integer.parseInt(repeatTime.getValue());
		}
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
		repeater.reset();
	}

	public void statThreadPoolDetail(String containerName,
			WebEngineMoMBean webMBean) throws Exception {
		ObjectName[] names;
		ThreadPoolMoMBean mbean = null;
		int mode;

		// -r wins over -a when both are set; with neither, only the running state is requested.
		if (request.isSet()) {
			mode = ThreadStateInfo.GET_PROCESSING_INFO;
		} else if (all.isSet()) {
			mode = ThreadStateInfo.GET_ALL_INFO;
		} else {
			mode = ThreadStateInfo.GET_RUNNING_STATE;
		}

		Vector listeners = listener.getValues();

		ArrayList mbeans = new ArrayList();
		// Without -li every thread pool MBean of the container is reported, and a container with
		// none prints nothing.
		if (listeners == null || listeners.size() == 0) {
			names = JMXUtility.queryMBean(utility,
					containerName, null, "ThreadPool_WEBC", null,
					null, null);
			if (names == null || names.length == 0) {
				return;
			}
			for (int i = 0; i < names.length; i++) {
				mbean = JMXUtility.getProxy(utility,
						names[i], ThreadPoolMoMBean.class, false);
				mbeans.add(mbean);
			}
		} else {
			Enumeration enum1 = listeners.elements();
			while (enum1.hasMoreElements()) {
				String listenerId = (String) enum1.nextElement();
				names = JMXUtility.queryMBean(utility,
						containerName, null, "WebListener",
						listenerId, null, null);
				// An unknown id is reported and skipped so the remaining ids are still processed;
				// a repeated id adds its pools again and prints them twice.
				if (names == null || names.length == 0) {
					out.println(" - no such listener id : " + listenerId);
					continue;
				}
				WebListenerMoMBean lmbean = JMXUtility
						.getProxy(utility, names[0],
								WebListenerMoMBean.class, false);
				// Pools come back as ObjectName strings and are parsed again; only the first MBean
				// that matches the id is consulted.
				String[] tpNames = lmbean.getThreadPools();
				for (int i = 0; i < tpNames.length; i++) {
					mbean = JMXUtility.getProxy(utility,
							new ObjectName(tpNames[i]),
							ThreadPoolMoMBean.class, false);
					mbeans.add(mbean);
				}
			}
		}

		if (mbeans.size() == 0) {
			return;
		}
		Iterator it = mbeans.iterator();
		while (it.hasNext()) {
			mbean = (ThreadPoolMoMBean) it.next();
			Vector infos = mbean.getThreadState(mode);

			ThreadStateInfo tinfo;
			int activeCount = 0;
			int idleCount = 0;
			int blockedCount = 0;
			int reconnectingCount = 0;

			out.println("-- Thread State ["
					+ JMXUtility.getNameValue(mbean.getObjectName()) + "] --");
			int size = infos.size();
			for (int i = 0; i < size; i++) {
				tinfo = (ThreadStateInfo) infos.elementAt(i);

				// Each thread is counted once, in the first state that holds in the order blocked,
				// reconnecting, active, idle; a thread flagged both blocked and active counts as
				// blocked.
				if(tinfo.blocked) {
					blockedCount++;
				} else if(tinfo.reconnecting) {
					reconnectingCount++;
				} else if(tinfo.active) {
					activeCount++;
				} else {
					idleCount++;
				}

				// Threads are counted before filtering, so the tally covers the whole pool even
				// when -f hides lines.
				printThreadInfo(tinfo);
			}
			// total is active plus idle only; for 4 active, 2 idle and 1 blocked it prints total :
			// 6.
			out.println("[total : " + (activeCount + idleCount)
					+ "    active : " + activeCount + "    idle : "
					+ idleCount + "    blocked : " + blockedCount
					+ "    reconnecting : " + reconnectingCount + "]");
			out.println("");
		}
	}
	
	private void printThreadInfo(ThreadStateInfo info) {
		// Without -f every entry prints; with an unrecognised letter none does. Letters match
		// case-insensitively, and i needs all three flags false.
		if(filter.isSet() && filter.getValue()!=null) {
			if("a".equalsIgnoreCase(filter.getValue()) && info.active) {
				out.println(info.toString());
			} else if("b".equalsIgnoreCase(filter.getValue()) && info.blocked) {
				out.println(info.toString());
			} else if("r".equalsIgnoreCase(filter.getValue()) && info.reconnecting) {
				out.println(info.toString());
			} else if("i".equalsIgnoreCase(filter.getValue()) && !info.active && !info.blocked && !info.reconnecting) {
				out.println(info.toString());
			}
		} else {
			out.println(info.toString());
		}

	}
}
