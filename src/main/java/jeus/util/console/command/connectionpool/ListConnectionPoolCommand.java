/*
 * Implements the console command list-connection-pool (alias lscp), which prints pool status
 * tables for JDBC and JCA connection pools grouped by engine container, or, when a pool id is
 * given, a table of that pool's physical connections. run validates the options and then loops.
 * Each pass either gathers monitoring info from the JDBC and JCA resource MBeans (JDBC CPInfo is
 * first converted to ConnectionPoolMonitoringInfo) and prints one table per container, or dumps
 * the connections of one pool. With an interval set, the loop waits on repeatLock between passes.
 * The volatile needRepeat flag is shared with an InputReader thread, which clears it and notifies
 * the lock when standard input arrives.
 */
package jeus.util.console.command.connectionpool;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import jeus.connector.management.JCAConnectionFactoryInternalMBean;
import jeus.connector.management.JCAResourceInternalMBean;
import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.info.CPInfo;
import jeus.jdbc.info.JDBCPooledConnectionInfo;
import jeus.jdbc.info.PooledConnectionInfo;
import jeus.jdbc.info.SQLTraceInfo;
import jeus.jdbc.management.JDBCConnectionInfoMBean;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.ToggleArguments;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;
import jeus.util.console.render.table.Column;
import jeus.util.console.render.table.Field;
import jeus.util.console.render.table.Fields;
import jeus.util.console.render.table.ResultTable;
import jeus.util.console.render.table.TablePrinter;

public class ListConnectionPoolCommand extends JeusMBeanCommand {
	/**
	 * Number of columns that addColumnsToResultTable adds without the thread column (state,
	 * state-time, use-count, type); callers add one for the id column and one for the thread-name
	 * column.
	 */
	private static final int DEFAULT_COLUMN_COUNT = 4;
	private static final String aliasName = "lscp";

	private final ArgumentedOption conOption;
	private final ArgumentedOption intervalOption;
	private final ArgumentedOption repeatOption;
	private final Option activeOption;
	private final Option jdbcOption;
	private final Option jcaOption;
	private final ArgumentedOption poolIdOption;
	private final Argument connIdOption;
	private final Option threadNameOption;

	/**
	 * Monitor that run waits on between repeated passes; InputReader notifies it to cut the
	 * current wait short.
	 */
	private final Object repeatLock = new Object();
	/**
	 * Volatile because the InputReader thread polls it while run writes it, and both threads write
	 * it.
	 */
	private volatile boolean needRepeat;

	/**
	 * Registers every option with the base command; -jdbc and -jca are registered together as one
	 * ToggleArguments pair rather than separately.
	 */
	public ListConnectionPoolCommand() {
		super("list-connection-pool", "shows list of connection pools for JDBC/JCA. "
				+ "Note that JDBC plain DataSource types are not showed here.");
		addAliasName(aliasName);
		conOption = new ArgumentedOption("con", "engine-container-name", "target engine container");
		registerArgument(conOption);
		intervalOption = new ArgumentedOption("i", "interval(sec)");
		registerArgument(intervalOption);
		repeatOption = new ArgumentedOption("k", "repeat_number");
		registerArgument(repeatOption);
		activeOption = new Option("active", "show the created connection pools");
		registerArgument(activeOption);
		jdbcOption = new Option("jdbc", "show JDBC connection pools only");
		jcaOption = new Option("jca", "show JCA connection pools only");
		registerArgument(new ToggleArguments(jdbcOption, jcaOption));
		poolIdOption = new ArgumentedOption("id", "connection-pool-id", "generally same as its JNDI name");
		registerArgument(poolIdOption);
		connIdOption = new ArgumentedOption("cid", "connection-id");
		registerArgument(connIdOption);
		threadNameOption = new Option("t", "thread name which used this connection most recently");
		registerArgument(threadNameOption);
	}

	/**
	 * Example: with -i 5 -k 3 the command prints three passes, waits 5 s after the first and
	 * second, and stops after the third. With -i but no -k it repeats until InputReader clears
	 * needRepeat.
	 */
	@Override
	public void run(PrintStream out) throws Exception {
		// Rejects non-positive -i and -k values before they are parsed again below; a non-numeric
		// value surfaces as a NumberFormatException from parseInt.
		checkIfOptionsAreProper();

		int interval = 0;
		int count = 0;
		int maxRepeatCount = 0;
		if (intervalOption.isSet()) {
			interval = Integer.parseInt(intervalOption.getValue());
			needRepeat = true;
			if (repeatOption.isSet()) {
				maxRepeatCount = Integer.parseInt(repeatOption.getValue());
			} else {
				// The stdin watcher is started only for open-ended repetition; a fixed -k count
				// ends the loop by itself.
				new InputReader().start();
			}
		}

		try {
		while (true) {
			// count only advances in interval mode, so a single run prints no repeat header.
			if (intervalOption.isSet()) {
				count++;
				out.println("\n<repeat count : " + count + ">");
			}

			Map<String, List<ConnectionPoolMonitoringInfo>> infoMap = null;
			if (poolIdOption.isSet()) {
				String engineContainerName = null;
				if (conOption.isSet()) {
					engineContainerName = conOption.getValue();
				} else {
					// Without -con, falls back to the first name in the container.name list
					// property.
					String[] ecNames = getListProperty("container.name");
					if (ecNames.length > 0) {
						engineContainerName = ecNames[0];
					}
				}

				if (engineContainerName == null) {
					throw new JeusImproperCommanderException("please specify an engine container id with -con option");
				}
				// In pool-id mode infoMap stays null, so only the connection dump below is printed
				// for this pass.
				if (connIdOption.isSet()) {
					showPhysicalConnectionInfoList(out, engineContainerName, connIdOption.getValue(), threadNameOption.isSet());
				} else {
					showPhysicalConnectionInfoList(out, engineContainerName, null, threadNameOption.isSet());
				}
			} else {
				// -jdbc or -jca alone picks one source; otherwise both are gathered and merged.
				if (jdbcOption.isSet() && !jcaOption.isSet()) {
					infoMap = gatherAllJDBCPoolMonitoringInfo(out);
				} else if (jcaOption.isSet() && !jdbcOption.isSet()) {
					infoMap = gatherAllJCAPoolMonitoringInfo(out);
				} else {
					Map<String, List<ConnectionPoolMonitoringInfo>> jdbcMap = gatherAllJDBCPoolMonitoringInfo(out);
					Map<String, List<ConnectionPoolMonitoringInfo>> jcaMap = gatherAllJCAPoolMonitoringInfo(out);
					// Each container's JCA list is appended to the JDBC list of the same
					// container. The JDBC lists are fresh ArrayLists built in
					// gatherJDBCPoolMonitoringInfo, so they can be extended here.
					for (String ecName : jdbcMap.keySet()) {
						if (jcaMap.containsKey(ecName)) {
							jdbcMap.get(ecName).addAll(jcaMap.get(ecName));
						}
					}
					infoMap = jdbcMap;
				}
			}

			if (infoMap != null) {
				for (String ecName : infoMap.keySet()) {
					makeResultTableAndPrint(out, ecName, infoMap.get(ecName));
				}
			}

			// maxRepeatCount 0 means no limit. The wait is in milliseconds, so -i 2 waits 2000 ms.
			// If InputReader clears the flag and notifies, the wait returns, one more pass is
			// printed, and this check then breaks.
			if (needRepeat && (maxRepeatCount <= 0 || count != maxRepeatCount)) {
				synchronized (repeatLock) {
					repeatLock.wait(interval * 1000);
				}
			} else {
				break;
			}
		}
		} finally {
			// Clearing the flag here, even when a pass throws, makes a still-polling InputReader
			// return without reading stdin.
			needRepeat = false;
		}
	}

	/**
	 * The pool is treated as JDBC when the container has a JDBC resource MBean that reports the
	 * pool as created. Otherwise it is looked up as a JCA connection factory, and any exception on
	 * that path is reported as a missing pool. A null connectionId dumps every connection; a given
	 * id dumps only the first match.
	 */
	private void showPhysicalConnectionInfoList(PrintStream out, String engineContainerName, String connectionId, boolean showThreadName) throws IOException, IllegalJeusSystemNameException {

		JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
		if (jdbcResourceMBean != null && jdbcResourceMBean.isConnectionPoolCreated(poolIdOption.getValue())) {
			JDBCConnectionInfoMBean infoMBean = JMXUtility.getProxy(utility,
					JMXUtility.queryJDBCConnectionInfo(utility, engineContainerName, poolIdOption.getValue()),
					JDBCConnectionInfoMBean.class, false);
			if (connectionId != null) {
				boolean exist = false;
				// Linear search by connection id; the loop stops at the first match, so only one
				// connection is dumped.
				for (JDBCPooledConnectionInfo phyConnInfo : infoMBean.getPooledConnectionInfo()) {
					if (phyConnInfo.getConnectionId().equals(connectionId)) {
						dumpJDBCPooledConnectionInfo(out, phyConnInfo, engineContainerName, showThreadName);
						exist = true;
						break;
					}
				}
				if (!exist) {
					out.println("connection not found");
				}
			} else {
				dumpPooledConnectionInfoList(out, infoMBean.getPooledConnectionInfo(), engineContainerName, showThreadName);
			}
		} else {
			// Every failure in the JCA lookup or listing is caught here and reported as a missing
			// or non-created pool.
			try {
				ObjectName name = JMXUtility.queryJCAConnectionFactory(utility, engineContainerName, poolIdOption.getValue());
				JCAConnectionFactoryInternalMBean jcaConnFactoryMBean =
						JMXUtility.getProxy(utility, name, JCAConnectionFactoryInternalMBean.class, false);
				if (connectionId != null) {
					boolean exist = false;
					for (PhysicalConnectionInfo phyConnInfo : jcaConnFactoryMBean.getPooledConnectionInfo()) {
						if (phyConnInfo.getConnectionId().equals(connectionId)) {
							dumpJCAPooledConnectionInfo(out, phyConnInfo, engineContainerName, showThreadName);
							exist = true;
							break;
						}
					}
					if (!exist) {
						out.println("connection not found");
					}
				} else {
					dumpPhysicalConnectionInfoList(out, jcaConnFactoryMBean.getPooledConnectionInfo(), engineContainerName, showThreadName);

				}
			} catch (Exception e) {
				out.println("connection pool not found; wrong name or non-created pool");
			}
		}
	}

	/**
	 * Throws JeusImproperCommanderException for option combinations or values that run cannot use.
	 * When a container name is known, either from -con or from the first container.name entry, it
	 * must also appear in the container manager's list for this node.
	 */
	private void checkIfOptionsAreProper() throws IOException {
		if (connIdOption.isSet() && !(poolIdOption.isSet())) {
			throw new JeusImproperCommanderException("please specify an connection pool id with -cid option");
		}

		if (poolIdOption.isSet() && !conOption.isSet()) {
			String engineContainerName = getProperty("container.name");
			if (engineContainerName == null) {
				throw new JeusImproperCommanderException("please specify an engine container name with -con option");
			}
		}

		if (intervalOption.isSet()) {
			int interval = Integer.parseInt(intervalOption.getValue());
			if (interval <= 0) {
				throw new JeusImproperCommanderException("wrong input: interval is non-zero positive integer");
			}
		}

		if (repeatOption.isSet()) {
			int maxRepeatCount = Integer.parseInt(repeatOption.getValue());
			if (maxRepeatCount <= 0) {
				throw new JeusImproperCommanderException("wrong input: the repeat count is the non-zero positive integer.");
			}
		}

		String ecName = null;
		if (conOption.isSet()) {
			ecName = conOption.getValue();
		} else {
			String[] ecNames = getListProperty("container.name");
			if (ecNames != null && ecNames.length > 0) {
				ecName = ecNames[0];
			}
		}
		if (ecName != null) {
			// nodeName is inherited from the base command.
			ContainerManagerServiceMBean containerManager = getContainerManagerService(nodeName);
			List<String> containerList = containerManager.getAllContainerList(nodeName);
			if (!containerList.contains(ecName)) {
				throw new JeusImproperCommanderException("please specify proper engine container name");
			}
		}
	}


	/**
	 * With -con, only that container's JCA resources are read; otherwise the map grouped by
	 * container comes from JDBCGroup. -active selects getCPInfo, which covers the created pools
	 * only, instead of getAllConnectionPoolInformation. Failures are printed rather than thrown,
	 * and whatever has been gathered so far is returned.
	 */
	private Map<String, List<ConnectionPoolMonitoringInfo>> gatherAllJCAPoolMonitoringInfo(PrintStream out) throws IOException, IllegalJeusSystemNameException {
		Map<String, List<ConnectionPoolMonitoringInfo>> infoMap = new HashMap<String, List<ConnectionPoolMonitoringInfo>>();

		try {
			Map<String, List<JCAResourceInternalMBean>> jcaResourceMBeans;
			if (conOption.isSet()) {
				JCAResourceInternalMBean[] jcaResources = getJCAResource(conOption.getValue());
				// An empty map, not null, is returned, so run can always iterate and merge the
				// result.
				if (jcaResources == null || jcaResources.length == 0) {
					return infoMap;
				}

				jcaResourceMBeans = new HashMap<String, List<JCAResourceInternalMBean>>();
				jcaResourceMBeans.put(conOption.getValue(), Arrays.asList(jcaResources));
			} else {
				jcaResourceMBeans = JDBCGroup.getJCAResourceMBeans();
				if (jcaResourceMBeans.isEmpty()) {
					return infoMap;
				}
			}

			for (String ecName : jcaResourceMBeans.keySet()) {
				List<ConnectionPoolMonitoringInfo> infoListForEngineContainer = new ArrayList<ConnectionPoolMonitoringInfo>();
				for (JCAResourceInternalMBean resourceMBean : jcaResourceMBeans.get(ecName)) {
					if (activeOption.isSet()) {
						infoListForEngineContainer.addAll(resourceMBean.getCPInfo());
					} else {
						infoListForEngineContainer.addAll(resourceMBean.getAllConnectionPoolInformation());
					}
				}
				infoMap.put(ecName, infoListForEngineContainer);
			}
		} catch (IOException e) {
			out.println("failed to get connector pool information : maybe engine container not ready");
		} catch (IllegalJeusSystemNameException e) {
			out.println("please specify proper engine container name");
		}
		return infoMap;
	}

	/**
	 * Builds one list per JDBC resource MBean, keyed by the container name the MBean reports
	 * rather than by the -con value. Lookup failures are printed, and the map gathered up to that
	 * point is returned.
	 */
	private Map<String, List<ConnectionPoolMonitoringInfo>> gatherAllJDBCPoolMonitoringInfo(PrintStream out) {
		Map<String, List<ConnectionPoolMonitoringInfo>> allInfo = new HashMap<String, List<ConnectionPoolMonitoringInfo>>();

		try {
			JDBCResourceInternalMBean[] resourceMBeans;
			if (conOption.isSet()) {
				resourceMBeans = new JDBCResourceInternalMBean[1];
				resourceMBeans[0] = getJDBCResource(conOption.getValue());
				// No JDBC resource in the named container yields an empty map rather than an
				// error.
				if (resourceMBeans[0] == null) {
					return allInfo;
				}
			} else {
				resourceMBeans = JDBCGroup.getJDBCResourceMBeans();
				if (resourceMBeans == null) {
					return allInfo;
				}
			}

			for (JDBCResourceInternalMBean resourceMBean : resourceMBeans) {
				allInfo.put(resourceMBean.getEngineContainerName(), gatherJDBCPoolMonitoringInfo(resourceMBean));
			}
		} catch (IOException e) {
			out.println("failed to get DB pool information : maybe engine container not ready");
		} catch (IllegalJeusSystemNameException e) {
			out.println("please specify proper engine container name");
		}

		return allInfo;
	}

	/**
	 * -active selects getCPInfo (created pools only) instead of all configured pools; each CPInfo
	 * is then converted into the common monitoring type so that JDBC and JCA rows share one table.
	 */
	private List<ConnectionPoolMonitoringInfo> gatherJDBCPoolMonitoringInfo(JDBCResourceInternalMBean resourceMBean)
			throws ConnectionPoolException, jeus.jdbc.connectionpool.ConnectionPoolException {

		List<CPInfo> allInfo = new ArrayList<CPInfo>();
		if (activeOption.isSet()) {
			Collections.addAll(allInfo, resourceMBean.getCPInfo());
		} else {
			Collections.addAll(allInfo, resourceMBean.getAllConnectionPoolInformation());
		}

		List<ConnectionPoolMonitoringInfo> allMonitoringInfo = new ArrayList<ConnectionPoolMonitoringInfo>();
		for (CPInfo info : allInfo) {
			allMonitoringInfo.add(convertToMonitoringInfo(info));
		}

		return allMonitoringInfo;
	}

	/**
	 * Copies field by field; the row name comes from the data source id.
	 */
	private ConnectionPoolMonitoringInfo convertToMonitoringInfo(CPInfo info) {
		ConnectionPoolMonitoringInfo monitoringInfo = new ConnectionPoolMonitoringInfo();

		monitoringInfo.setActive(info.getActive());
		monitoringInfo.setDisposable(info.getDisposable());
		monitoringInfo.setIdle(info.getIdle());
		monitoringInfo.setMax(info.getMax());
		monitoringInfo.setMin(info.getMin());
		monitoringInfo.setName(info.getDataSourceId());
		monitoringInfo.setResizingPeriod(info.getResizingPeriod());
		monitoringInfo.setStep(info.getStep());
		monitoringInfo.setWaitingTime(info.getWaitingTime());
		monitoringInfo.setWorking(info.isWorking());
		monitoringInfo.setWaiting(info.isWaiting());
		monitoringInfo.setInitialized(info.isInitialized());

		return monitoringInfo;
	}

	/**
	 * Prints one table per container, or a one-line notice when the list is empty. The list is
	 * sorted in place by the natural order of ConnectionPoolMonitoringInfo before rows are added.
	 * Example row: act 3, idle 2, disp 1 gives tot 6.
	 */
	private void makeResultTableAndPrint(PrintStream out, String engineContainerName, List<ConnectionPoolMonitoringInfo> monitoringInfoList) {
		if (monitoringInfoList.isEmpty()) {
			if (activeOption.isSet()) {
				out.println("no created connection pools in the engine container[" + engineContainerName + "]");
			} else {
				out.println("no connection pools in the engine container[" + engineContainerName + "]");
			}
		} else {
			ResultTable resultTable = new ResultTable();
			resultTable.setTitle("Connection pool information for engine container '" + engineContainerName + "'");
			resultTable.addColumn(new Column("name"));
			resultTable.addColumn(new Column("min"));
			resultTable.addColumn(new Column("max"));
			resultTable.addColumn(new Column("act"));
			resultTable.addColumn(new Column("idle"));
			resultTable.addColumn(new Column("disp"));
			resultTable.addColumn(new Column("tot"));
			resultTable.addColumn(new Column("wait"));
			resultTable.addColumn(new Column("work"));

			Collections.sort(monitoringInfoList);

			Fields fields;
			ConnectionPoolMonitoringInfo cpInfo;
			int total;
			for (ConnectionPoolMonitoringInfo aMonitoringInfoList : monitoringInfoList) {
				// Nine fields, matching the nine columns added above and in the same order.
				fields = new Fields(9);

				cpInfo = aMonitoringInfoList;
				total = cpInfo.getActive() + cpInfo.getIdle() + cpInfo.getDisposable();

				// Pools that are not yet initialized get a " *" suffix, which the addendum
				// explains.
				fields.addField(cpInfo.isInitialized() ? new Field(cpInfo.getName()) : new Field(cpInfo.getName() + " *"));
				fields.addField(new Field(cpInfo.getMin()));
				fields.addField(new Field(cpInfo.getMax()));
				fields.addField(new Field(cpInfo.getActive()));
				fields.addField(new Field(cpInfo.getIdle()));
				fields.addField(new Field(cpInfo.getDisposable()));
				fields.addField(new Field(total));
				fields.addField(new Field(cpInfo.isWaiting()));
				fields.addField(new Field(cpInfo.isWorking()));

				resultTable.addFields(fields);
			}

			resultTable.setAddendum("*:non-created, disp:disposable, total=active+idle+disp");
			TablePrinter.print(resultTable, out);

			// The hint is shown only when the non-active listing was requested.
			if (!activeOption.isSet()) {
				out.println("lscp -active : list the created connection pools");
			}
		}
	}

	/**
	 * JDBC variant of the connection table. It adds an id column in front of the shared columns,
	 * so the row size is 4 + 1 = 5, or 6 with the thread column.
	 */
	private void dumpPooledConnectionInfoList(PrintStream out, PooledConnectionInfo[] infos, String containerName, boolean showThreadName) {
		if (infos == null || infos.length == 0) {
			out.println("no connections in pool");
			return;
		}
		int columnCount;
		ResultTable resultTable = new ResultTable();
		PooledConnectionInfo info;
		String id;
		Fields fields;
		resultTable.setTitle("Connection information list for the engine container[" + containerName + "]");
		// Sizes each Fields to the id column plus the shared columns, so it must match what
		// addColumnsToResultTable adds.
		columnCount = DEFAULT_COLUMN_COUNT;
		columnCount++;
		if (showThreadName) {
			columnCount++;
		}

		resultTable.addColumn(new Column("id"));
		addColumnsToResultTable(resultTable, showThreadName);

		for (PooledConnectionInfo info1 : infos) {
			fields = new Fields(columnCount);
			info = info1;
			id = info.getConnectionId();
			fields.addField(new jeus.util.console.render.table.Field(id));
			addFieldsToResultTable(info, fields, showThreadName);

			resultTable.addFields(fields);
		}

		TablePrinter.print(resultTable, out);
	}

	/**
	 * JCA counterpart of dumpPooledConnectionInfoList, with the same column layout over
	 * PhysicalConnectionInfo.
	 */
	private void dumpPhysicalConnectionInfoList(PrintStream out, PhysicalConnectionInfo[] infos, String containerName, boolean showThreadName) {
		if (infos == null || infos.length == 0) {
			out.println("no connections in pool");
			return;
		}
		int columnCount;
		ResultTable resultTable = new ResultTable();
		PhysicalConnectionInfo info;
		String id;
		Fields fields;
		resultTable.setTitle("Connection information list for the engine container[" + containerName + "]");
		columnCount = DEFAULT_COLUMN_COUNT;
		columnCount++;
		if (showThreadName) {
			columnCount++;
		}

		resultTable.addColumn(new Column("id"));
		addColumnsToResultTable(resultTable, showThreadName);


		for (PhysicalConnectionInfo info1 : infos) {
			fields = new Fields(columnCount);
			info = info1;
			id = info.getConnectionId();
			fields.addField(new jeus.util.console.render.table.Field(id));
			addFieldsToResultTable(info, fields, showThreadName);

			resultTable.addFields(fields);
		}

		TablePrinter.print(resultTable, out);

	}

	/**
	 * Column order must match the field order in both addFieldsToResultTable overloads; the thread
	 * column is added last and only when requested.
	 */
	private void addColumnsToResultTable(ResultTable resultTable, boolean showThreadName) {
		resultTable.addColumn(new Column("state"));
		resultTable.addColumn(new Column("state-time", "s"));
		resultTable.addColumn(new Column("use-count"));
		resultTable.addColumn(new Column("type"));
		if (showThreadName) {
			resultTable.addColumn(new Column("thread name"));
		}
	}

	/**
	 * state-time is the number of seconds since the connection last changed state. Example: a
	 * change 2500 ms ago shows 2.5. The thread name is filled only for an active connection that
	 * has one; otherwise the cell is empty, so the row keeps its width.
	 */
	private void addFieldsToResultTable(PooledConnectionInfo info, Fields fields, boolean showThreadName) {
		fields.addField(new jeus.util.console.render.table.Field(info.isActive() ? "active" : "idle"));
		fields.addField(new Field((System.currentTimeMillis() - info.getStateChangedTime()) / 1000.0));
		fields.addField(new jeus.util.console.render.table.Field(info.getUseCount()));
		fields.addField(new jeus.util.console.render.table.Field(info.isDisposable() ? "disp" : "pooled"));
		if (showThreadName) {
			String threadName = "";
			if (info.isActive() && info.getThreadNameInUse() != null) {
				threadName = info.getThreadNameInUse();
			}
			fields.addField(new jeus.util.console.render.table.Field(threadName));
		}
	}

	/**
	 * Same fields as the PooledConnectionInfo overload, read from a JCA PhysicalConnectionInfo.
	 */
	private void addFieldsToResultTable(PhysicalConnectionInfo info, Fields fields, boolean showThreadName) {
		fields.addField(new jeus.util.console.render.table.Field(info.isActive() ? "active" : "idle"));
		fields.addField(new Field((System.currentTimeMillis() - info.getStateChangedTime()) / 1000.0));
		fields.addField(new jeus.util.console.render.table.Field(info.getUseCount()));
		fields.addField(new jeus.util.console.render.table.Field(info.isDisposable() ? "disp" : "pooled"));
		if (showThreadName) {
			String threadName = "";
			if (info.isActive() && info.getThreadNameInUse() != null) {
				threadName = info.getThreadNameInUse();
			}
			fields.addField(new jeus.util.console.render.table.Field(threadName));
		}
	}

	/**
	 * Single-connection view for JDBC. The table has no id column because the id is in the title,
	 * so the row holds 4 fields, or 5 with -t. It is followed by any stored stack traces and the
	 * SQL statement currently running.
	 */
	private void dumpJDBCPooledConnectionInfo(PrintStream out, JDBCPooledConnectionInfo info, String containerName, boolean showThreadName) {
		ResultTable resultTable = new ResultTable();
		resultTable.setTitle("Connection[" + info.getConnectionId() + "]"
				+ " information in the engine container[" + containerName + "]");
		addColumnsToResultTable(resultTable, showThreadName);
		int columnCount = DEFAULT_COLUMN_COUNT;
		if (showThreadName) {
			columnCount++;
		}
		Fields fields = new Fields(columnCount);
		addFieldsToResultTable(info, fields, showThreadName);
		resultTable.addFields(fields);
		TablePrinter.print(resultTable, out);

		// Raw Map, so each key and value is cast to String and Throwable while iterating.
		Map traceList = info.getConnectionTraces();
		if (traceList != null && !traceList.isEmpty()) {
			Set keySet = traceList.keySet();
			String conId;
			Throwable trace;
			for (Object key : keySet) {
				conId = (String) key;
				trace = (Throwable) traceList.get(conId);

				// Entries with a null trace are skipped, and each printed trace is framed by dash
				// lines as wide as the table.
				if (trace != null) {
					printSeparationLine(out, resultTable.getLayoutLineLength());
					out.println("Stack trace for " + conId + " :");
					out.println(ConnectionPoolImpl.getConnectionTraceAsString(trace));
					printSeparationLine(out, resultTable.getLayoutLineLength());
				}
			}
			// One closing '=' line after all traces, printed only when the map was non-empty.
			printLayoutLine(out, resultTable.getLayoutLineLength());
		}
		SQLTraceInfo sqlTrace = info.getCurrentSQLTraceInfo();
		if (sqlTrace != null) {
			if (sqlTrace.getSql() != null) {
				out.println("Current SQL trace :");
				// Elapsed time is measured from the trace's start up to now, in milliseconds.
				// Example: a start 1200 ms ago prints "Elapsed Time=1200ms".
				out.println(sqlTrace.getSql() + " | Elapsed Time=" + (System.currentTimeMillis() - sqlTrace.getStartingTime()) + "ms");
				printLayoutLine(out, resultTable.getLayoutLineLength());
			}
		}
	}

	/**
	 * JCA counterpart of dumpJDBCPooledConnectionInfo. It has the same table and trace output, but
	 * prints no SQL trace section.
	 */
	private void dumpJCAPooledConnectionInfo(PrintStream out, PhysicalConnectionInfo info, String containerName, boolean showThreadName) {
		ResultTable resultTable = new ResultTable();
		resultTable.setTitle("Connection[" + info.getConnectionId() + "]"
				+ " information in the engine container[" + containerName + "]");
		addColumnsToResultTable(resultTable, showThreadName);
		int columnCount = DEFAULT_COLUMN_COUNT;
		if (showThreadName) {
			columnCount++;
		}
		Fields fields = new Fields(columnCount);
		addFieldsToResultTable(info, fields, showThreadName);
		resultTable.addFields(fields);
		TablePrinter.print(resultTable, out);

		Map<String, Throwable> traceList = info.getConnectionTraces();
		if (traceList != null && !traceList.isEmpty()) {
			Throwable trace;
			for (String conId : traceList.keySet()) {
				trace = traceList.get(conId);
				if (trace != null) {
					printSeparationLine(out, resultTable.getLayoutLineLength());
					out.println("Stack trace for " + conId + " :");
					out.println(ConnectionPoolImpl.getConnectionTraceAsString(trace));
					printSeparationLine(out, resultTable.getLayoutLineLength());
				}
			}
			printLayoutLine(out, resultTable.getLayoutLineLength());
		}
	}

	/**
	 * Prints a line of '-' characters whose length matches the table layout width.
	 */
	private void printSeparationLine(PrintStream out, int length) {
		StringBuffer buf = new StringBuffer(length);
		for (int i = 0; i < length; i++) buf.append("-");
		out.println(buf.toString());
	}

	/**
	 * Prints a line of '=' characters of the given length, used to close trace and SQL sections.
	 */
	private void printLayoutLine(PrintStream out, int length) {
		StringBuffer buf = new StringBuffer(length);
		for (int i = 0; i < length; i++) buf.append("=");
		out.println(buf.toString());
	}

	// Stops the repeated listing once the user presses Enter.
	private class InputReader extends Thread {
		/**
		 * Polls every 100 ms instead of blocking in read, so it can notice that run has cleared
		 * needRepeat and exit without consuming input. Once input is available, it reads the first
		 * byte, discards the remaining available bytes, then clears the flag and wakes run. Every
		 * Throwable, including an interruption, is swallowed.
		 */
		public void run() {
			try {
				while (needRepeat && System.in.available() == 0) {
					Thread.sleep(100);
				}
				// run finished first, so the pending input is left unread.
				if (!needRepeat) {
					return;
				}
				System.in.read();
				while (System.in.available() > 0) {
					System.in.read();
				}
				// notify requires holding repeatLock; setting the flag under the same lock makes
				// it visible to run when its wait returns.
				synchronized (repeatLock) {
					needRepeat = false;
					repeatLock.notify();
				}
			} catch (Throwable ignored) {
			}
		}
	}
}
