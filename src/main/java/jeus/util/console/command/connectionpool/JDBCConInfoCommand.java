/*
 * Console command that shows the pooled connections of one JDBC data source as tables, one per
 * engine container. run takes a single container from -con, or several from the container.name
 * list, and fetches one JDBCPooledConnectionInfo array per container through
 * getJDBCPooledConnectionInfoArray. It prints every connection, or with -id only the matching
 * connection together with its stored stack traces and current SQL. When both -i and -k are set,
 * the fetch and print repeat k times with interval seconds between rounds; otherwise one round
 * runs. Shared column and field helpers keep each row aligned with the header.
 */
package jeus.util.console.command.connectionpool;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.info.JDBCPooledConnectionInfo;
import jeus.jdbc.info.SQLTraceInfo;
import jeus.jdbc.management.JDBCConnectionInfoMBean;
import jeus.management.JMXUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.render.table.Column;
import jeus.util.console.render.table.Field;
import jeus.util.console.render.table.Fields;
import jeus.util.console.render.table.ResultTable;
import jeus.util.console.render.table.TablePrinter;

public class JDBCConInfoCommand extends JeusMBeanCommand {

    /**
     * Number of fixed per-connection columns (state, state-time, use-count, type) added by
     * addColumnsToResultTable; the list view adds one for id, and -t adds one for the thread name.
     */
    private static final int DEFAULT_COLUMN_COUNT = 4;

    /**
     * -con targets exactly one container. Without it, the container.name property may list
     * several, and each is queried in order.
     */
    private ArgumentedOption conOption = new ArgumentedOption("con",
	    "container_name", "container in which JDBC Datasource is located ",
	    "use container.name");

    private ArgumentedOption intervalOption;
    private ArgumentedOption repeatOption;

    private Argument dataSourceID;
    private final Argument connIdOption;
    private final Option threadNameOption;

    public JDBCConInfoCommand() {
	super("dsconinfo", "show JDBC Connection information");
	registerArgument(conOption);
	intervalOption = new ArgumentedOption("i", "interval",
		"interval showing JDBC Connection information in seconds");
	registerArgument(intervalOption);

	repeatOption = new ArgumentedOption("k", "repeat_number",
		"repeat count showing JDBC Connection information");
	registerArgument(repeatOption);

	// Setting -id switches run to the single-connection view, which matches connections by exact
	// string equality with this value.
	connIdOption = new ArgumentedOption(
			"id",
			"connection_id",
			"connection ID");

	registerArgument(connIdOption);

	// Flag that adds a thread-name column, filled only for active connections.
	threadNameOption = new Option("t",
		"thread name which used this connection most recently");

	registerArgument(threadNameOption);
	
	dataSourceID = new Argument("data_source_id",
		"data source ID, if not configured, same as data source export name");
	registerArgument(dataSourceID);
    }
    
    @SuppressWarnings("unchecked")
    public void run(PrintStream out) throws Exception {
	final String[] containerNames;
	if (conOption.isSet()) {
	    containerNames = new String[1];
	    containerNames[0] = conOption.getValue();
	} else {
	    containerNames = getListProperty("container.name");
	}
	// With no name from either source the command throws before any MBean query.
	if (containerNames == null || containerNames.length == 0)
	    throw new JeusImproperCommanderException(
		    "set container name by using -con option or setProperty command with container.name");
	
	if (connIdOption.isSet()) {
	    final JDBCPooledConnectionInfo[][] infoList =
		getJDBCPooledConnectionInfoArray(dataSourceID.getValue(), containerNames);

	    // Setting both -i and -k switches to repeat mode, where both values are parsed as
	    // integers.
	    if (!intervalOption.isSet() || !repeatOption.isSet()) {
		// i pairs each result array with containerNames[i], which works because
		// getJDBCPooledConnectionInfoArray fills its rows in container order. The inner break
		// stops at the first match, and a container without a match prints nothing.
		int i=0;
		for(JDBCPooledConnectionInfo[] infos1:infoList) {
		    for(JDBCPooledConnectionInfo info : infos1) {
			if (info.getConnectionId().equals(connIdOption.getValue())) {
			    dumpJDBCPooledConnectionInfo(
				info, out, containerNames[i], threadNameOption.isSet());				    
			    break;
			}
		    }
		    i++;
		}
	    } else {
		// Both values go through Integer.parseInt, so non-numeric input throws
		// NumberFormatException out of run; a count of 0 or less runs no rounds.
		int interval = Integer.parseInt(intervalOption.getValue());
		int count = Integer.parseInt(repeatOption.getValue());
		for (int i = 0; i < count; i++) {
		    int j=0;
		    for(JDBCPooledConnectionInfo[] infos1:
			    getJDBCPooledConnectionInfoArray(dataSourceID.getValue(), containerNames)) {
			for(JDBCPooledConnectionInfo info : infos1) {
			    if (info.getConnectionId().equals(connIdOption.getValue())) {
				dumpJDBCPooledConnectionInfo(
					info, out, containerNames[j], threadNameOption.isSet());				    
				break;
			    }
			}
			j++;
		    }
		    // No wait follows the last round: for example, -i 5 -k 3 prints three times with two
		    // 5-second pauses.
		    if (i < count - 1) {
			waitForSeconds(interval);
		    }
		}
	    }
	}
	else if (!intervalOption.isSet() || !repeatOption.isSet()) {
	    final JDBCPooledConnectionInfo[][] infoList =
		getJDBCPooledConnectionInfoArray(dataSourceID.getValue(), containerNames);
	    // One table per container, in the same order as containerNames.
	    for(int i=0; i<containerNames.length; i++) {
		dumpJDBCPooledConnectionInfoList(infoList[i], out, containerNames[i], threadNameOption.isSet());
	    }
	} else {
	    int interval = Integer.parseInt(intervalOption.getValue());
	    int count = Integer.parseInt(repeatOption.getValue());

	    // Every round fetches again, so each table shows the state at that moment rather than the
	    // first snapshot.
	    for (int i = 0; i < count; i++) {
		final JDBCPooledConnectionInfo[][] infoList =
		    getJDBCPooledConnectionInfoArray(dataSourceID.getValue(), containerNames);
		for(int j=0; j<containerNames.length; j++) {
		    dumpJDBCPooledConnectionInfoList(infoList[j], out, containerNames[j], threadNameOption.isSet());
		}

		if (i < count - 1) {
		    waitForSeconds(interval);
		}
	    }
	}
    }

    /**
     * Queries each container's JDBCConnectionInfo MBean for the data source and stores its
     * connection array in the row with the container's index. IOException and name errors from the
     * query propagate to run.
     */
    private JDBCPooledConnectionInfo[][] getJDBCPooledConnectionInfoArray(
				String cpname, String[] containerNames)
	    throws IOException, IllegalJeusSystemNameException {
	
	final JDBCPooledConnectionInfo[][] infoList =
	    new JDBCPooledConnectionInfo[containerNames.length][];
	
	int i=0;
	for(String containerName:containerNames) {
	    final JDBCConnectionInfoMBean connectionInfo =
		    JMXUtility.getProxy(
					   utility, 
					   JMXUtility.queryJDBCConnectionInfo(utility, containerName, cpname), 
					   JDBCConnectionInfoMBean.class,
					   false);
	    final JDBCPooledConnectionInfo[] pooledConnectionInfoInAContainer =
		connectionInfo.getPooledConnectionInfo();

	    infoList[i++] = pooledConnectionInfoInAContainer;
	}
	return infoList;
    }

    /**
     * dump connection information for all available connection
     */
    private void dumpJDBCPooledConnectionInfoList(
	    final JDBCPooledConnectionInfo[] infos, final PrintStream out,
	    final String containerName,
	    final boolean showThreadName) {

	final ResultTable resultTable = new ResultTable();

	resultTable.setTitle("Connection information list for the engine container["
			+ containerName + "]");

	// Fields capacity is the fixed columns plus the id column, plus one more with -t: 4 + 1 = 5,
	// or 6 with thread names, matching the id column plus the columns from
	// addColumnsToResultTable.
	int columnCount = DEFAULT_COLUMN_COUNT + 1;
	if (showThreadName) {
	    columnCount += 1;
	}
	resultTable.addColumn(new Column("id"));
	addColumnsToResultTable(resultTable, showThreadName);

	// A null array still prints the titled table with headers and no rows.
	if (infos != null) {

	    for (JDBCPooledConnectionInfo info : infos) {
		final Fields fields = new Fields(columnCount);

		String id = info.getConnectionId();
		fields.addField(new Field(id));

		addFieldsToResultTable(info, fields, showThreadName);
		resultTable.addFields(fields);
	    }
	}

	TablePrinter.print(resultTable, out);
    }

    private void addColumnsToResultTable(

	    final ResultTable resultTable, final boolean showThreadName) {

	resultTable.addColumn(new Column("state"));
	resultTable.addColumn(new Column("state-time", "s"));
	resultTable.addColumn(new Column("use-count"));
	resultTable.addColumn(new Column("type"));

	if (showThreadName) {
	    resultTable.addColumn(new Column("thread name"));
	}
    }

    private void addFieldsToResultTable(
	    final JDBCPooledConnectionInfo info, final Fields fields,
	    final boolean showThreadName) {

	fields.addField(new Field(info.isActive() ? "active" : "idle"));
	// State time in seconds since the last state change; a change 2500 ms ago shows 2.5.
	fields.addField(new Field((System.currentTimeMillis() - info
		.getStateChangedTime()) / 1000.0));
	fields.addField(new Field(info.getUseCount()));
	fields.addField(new Field(info.isDisposable()?"disp":"pooled"));

	if (showThreadName) {
	    // Idle connections, or active ones with no recorded thread, get an empty field so the row
	    // keeps the same column count as the header.
	    String threadName = "";
	    if (info.isActive() && info.getThreadNameInUse() != null) {
		threadName = info.getThreadNameInUse();
	    }
	    fields.addField(new Field(threadName));
	}
    }

    private void dumpJDBCPooledConnectionInfo(
	    final JDBCPooledConnectionInfo info, final PrintStream out,
	    String containerName, final boolean showThreadName) {

	final ResultTable resultTable = new ResultTable();
	resultTable.setTitle("Connection["
		+ info.getConnectionId()
		+ "]"
		+ " information in the engine container["
		+ containerName + "]");

	// The single-connection table has no id column because the id is in the title, so the capacity
	// below starts at DEFAULT_COLUMN_COUNT without the extra one.
	addColumnsToResultTable(resultTable, showThreadName);

	int columnCount = DEFAULT_COLUMN_COUNT;
	if (showThreadName) {
	    columnCount += 1;
	}
	final Fields fields = new Fields(columnCount);
	addFieldsToResultTable(info, fields, showThreadName);
	resultTable.addFields(fields);

	TablePrinter.print(resultTable, out);

	// Each non-null trace is framed by dashed lines as wide as the table, and one '=' line closes
	// the section when the map is non-empty.
	Map traceList = info.getConnectionTraces();
	if (traceList != null && !traceList.isEmpty()) {
	    Set keySet = traceList.keySet();
	    for (Object keyObject : keySet) {
		String conId = (String) keyObject;
		Throwable trace = (Throwable) traceList.get(conId);
		if (trace != null) {
		    printSeparationLine(out, resultTable.getLayoutLineLength());
		    out.println("Stack trace for " + conId + " :");
		    out.println(ConnectionPoolImpl
			    .getConnectionTraceAsString(trace));
		    printSeparationLine(out, resultTable.getLayoutLineLength());
		}
	    }
	    printLayoutLine(out, resultTable.getLayoutLineLength());
	}

	SQLTraceInfo sqlTrace = info.getCurrentSQLTraceInfo();
	// Shows the running SQL with milliseconds since it started; one started 1200 ms ago prints
	// "... | Elapsed Time=1200ms".
	if (sqlTrace != null && sqlTrace.getSql() != null) {
	    out.println("Current SQL trace :");
	    out.println(sqlTrace.getSql()
		    + " | Elapsed Time="
		    + (System.currentTimeMillis() - sqlTrace.getStartingTime())
		    + "ms");
	    printLayoutLine(out, resultTable.getLayoutLineLength());
	}
    }

    /**
     * Prints a dashed line of the given length, which callers take from the table layout width so
     * it lines up with the table.
     */
    private void printSeparationLine(final PrintStream out, int length) {
	StringBuffer buf = new StringBuffer(length);
	for (int i = 0; i < length; i++) {
	    buf.append("-");
	}
	out.println(buf.toString());
    }

    /**
     * Same as printSeparationLine but with '=' characters, used to close a trace or SQL section.
     */
    private void printLayoutLine(final PrintStream out, int length) {
	StringBuffer buf = new StringBuffer(length);
	for (int i = 0; i < length; i++) {
	    buf.append("=");
	}
	out.println(buf.toString());
    }
}
