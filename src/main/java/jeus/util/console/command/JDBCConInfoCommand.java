/*
 * Console command "coninfo" that prints the pooled connections of one JDBC data source in the
 * container fixed at construction. run chooses one of three modes from the options. With an id, it
 * prints only the matching connection. With both an interval and a repeat count, it prints the
 * whole list several times with pauses. Otherwise it prints the list once. Each mode fetches a
 * fresh array through an MBean proxy found by container and export name, and both dump methods
 * build each row with makeInfoString.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.jdbc.info.PooledConnectionInfo;
import jeus.management.JMXUtility;
import jeus.management.j2ee.jdbc.JDBCConnectionInfoMBean;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;

public class JDBCConInfoCommand extends JeusMBeanCommand {
	// Container Name
	private String containerName;

	// Options
	private ArgumentedOption intervalOption;
	private ArgumentedOption repeatOption;
	private Argument exportNameArg;
	/**
	 * The id option takes priority over interval and repeat: when it is set, the other two options
	 * are ignored.
	 */
	private final Argument connIdOption;

	// the menu string to show connection information dump
	private static String infoMenu = "| state | usecount | state time(sec)";

	//
	// Constructors
	//

	public JDBCConInfoCommand(MBeanServerConnection utility, String containerConnected) {
		super("coninfo", "show JDBC DataSource Connection information", utility);

		this.containerName = containerConnected;
		intervalOption = new ArgumentedOption("i", "interval");
		registerArgument(intervalOption);
		repeatOption = new ArgumentedOption("k", "repeat_number");
		registerArgument(repeatOption);
		connIdOption = new ArgumentedOption("id", "the connection identifier of a connection");
		registerArgument(connIdOption);
		exportNameArg = new Argument("export_name", "the export name of DataSource");
		registerArgument(exportNameArg);
	}

	//==========================================
	//
	//    Overridden Methods of JeusMBeanCommand
	//
	//==========================================

	@Override
	public void run(PrintStream out) throws Exception {
		PooledConnectionInfo[] infos;
		if (connIdOption.isSet()) {
			infos = getPooledConnectionInfoArray(exportNameArg.getValue());
			// A null array or an id with no match ends the loop without printing anything, not
			// even the table header.
			for (int i = 0; infos != null && i < infos.length; i++) {
				if (infos[i].getConnectionId().equals(connIdOption.getValue())) {
					// found
					dumpPooledConnectionInfo(infos[i], exportNameArg.getValue(), out);
					return;
				}
			}
		} else if (intervalOption.isSet() && repeatOption.isSet()) {
			// Both values go through Integer.parseInt, so non-numeric text fails with
			// NumberFormatException before anything is fetched. Setting only one of the two
			// options falls through to the single-dump branch.
			int interval = Integer.parseInt(intervalOption.getValue());
			int count = Integer.parseInt(repeatOption.getValue());
			for (int i = 0; i < count; i++) {
				infos = getPooledConnectionInfoArray(exportNameArg.getValue());
				dumpPooledConnectionInfoList(infos, exportNameArg.getValue(), out);
				// The wait is skipped after the last dump. For example, a count of 3 gives three
				// dumps and two waits, and a count of 0 or less prints nothing.
				if (i < count - 1) {
					waitForSeconds(interval);
				}
			}
		} else {
			infos = getPooledConnectionInfoArray(exportNameArg.getValue());
			dumpPooledConnectionInfoList(infos, exportNameArg.getValue(), out);
		}
	}

	//------------------------------------------------
	//
	//    Private Implementation Methods
	//
	//------------------------------------------------

	private PooledConnectionInfo[] getPooledConnectionInfoArray(String cpname)
			throws IOException, IllegalJeusSystemNameException {
		// The first call loads the MBean interface class by name and stores it in the static
		// field, and later calls reuse it. The proxy is then created for the object name that
		// matches this container and export name.
		JDBCConnectionInfoMBean connectionInfo = (JDBCConnectionInfoMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryJDBCConnectionInfo(utility, containerName, cpname),
				(jdbcConnectionInfoMBeanClass == null
						? (jdbcConnectionInfoMBeanClass = loadClassForName("jeus.management.j2ee.jdbc.JDBCConnectionInfoMBean"))
						: jdbcConnectionInfoMBeanClass),
				false);
		return connectionInfo.getPooledConnectionInfo();
	}


	private String makeInfoString(PooledConnectionInfo info) {
		String state = info.isActive()? "active" : "idle";
		int useCount = info.getUseCount();
		// The division is between longs, so it truncates to whole seconds before widening to
		// double. For example, 2500 ms elapsed gives 2, which prints as "2.0".
		double time = (System.currentTimeMillis() - info.getStateChangedTime()) / 1000;
		// The state and use count are padded to 8 and 11 columns, matching the headings in
		// infoMenu.
		return printFixSize(state + " ", 8) +
			   printFixSize(useCount + " ", 11) +
			   time;
	}

	private void dumpPooledConnectionInfoList(PooledConnectionInfo[] infos,
											  String cpname,
											  PrintStream out) {
		out.println("========================================================");
		out.println("Connection information list for " + cpname);
		out.println("--------------------------------------------------------");
		out.println("| id                   " + infoMenu);
		out.println("--------------------------------------------------------");

		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				String id = infos[i].getConnectionId();
				out.println(printFixSize(id + " ", 22) +
							makeInfoString(infos[i]));
			}
		}
		out.println("========================================================");
	}

	private void dumpPooledConnectionInfo(PooledConnectionInfo info,
										  String cpname,
										  PrintStream out) {
		out.println("========================================================");
		out.println("Connection information for " + info.getConnectionId() +
					" in " + cpname);
		out.println("--------------------------------------------------------");
		out.println(infoMenu);
		out.println("--------------------------------------------------------");

		out.println(makeInfoString(info));
		out.println("========================================================");
	}

    /**
     * A missing class is reported as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause, so callers need not declare a checked exception.
     */
    static Class loadClassForName(String className) {
        Class loadedClass = null;
        try {
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return loadedClass;
    }

	// cached MBean interface class, loaded lazily by name
	static Class jdbcConnectionInfoMBeanClass;
}
