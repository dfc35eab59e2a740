/*
 * Reconfigures one named data source through JDBC resource service MBeans. Without the all option
 * it calls only the connected node's service. With it, every JDBC resource service found by a JMX
 * query is called in turn. A failure on one service is reported and the loop goes on to the next.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.management.JMXUtility;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Argument;
import jeus.util.console.Option;

public class ReconfigCommand extends JeusMBeanCommand {
	private String nodeName;

	private Argument datasource;

	private Option all;

	public ReconfigCommand(MBeanServerConnection utility, String nodeName) {
		super("reconfig", "reconfig datasource", utility);

		this.nodeName = nodeName;

		datasource = new Argument("datasource_name", "the name of datasource to reconfig");
		registerArgument(datasource);

		// Flag option named "all"; when set, the JMX query decides which nodes are reconfigured
		// instead of nodeName.
		all = new Option("all", "reconfig all datasources in all nodes clustered", true);
		registerArgument(all);
	}

	public void run(PrintStream out) throws Exception {
		String datasourceName = datasource.getValue();

		if (!all.isSet()) {
			JDBCResourceServiceMBean jdbcResourceService = getJDBCResourceService(nodeName);
			try {
				// An empty Hashtable is passed as the second argument, so only the data source
				// name is sent.
				jdbcResourceService.reconfigDataSources(datasourceName, new Hashtable());
				out.println("reconfig " + datasourceName + " successfully");
			} catch (Exception e) {
				// A ConnectionPoolException is shown by its message alone; other failures print a
				// stack trace to standard error.
				if (e instanceof ConnectionPoolException) {
					out.println(e.getMessage());
				} else {
					e.printStackTrace();
				}
			}

		} else {
			// names and the proxies built from them are read with the same index, so names[i]
			// labels the outcome of jdbcResourceServices[i].
			ObjectName[] names = JMXUtility.queryJDBCResourceServices(utility);
			JDBCResourceServiceMBean[] jdbcResourceServices = getJDBCResourceServices(names);

			for (int i = 0; i < jdbcResourceServices.length; i++) {
				JDBCResourceServiceMBean jdbcResourceService = jdbcResourceServices[i];
				try {
					jdbcResourceService.reconfigDataSources(datasourceName, new Hashtable());
					// The success line names the node by the JeusManager key property of the
					// matching service ObjectName.
					out.println("reconfig " + datasourceName + " successfully on " + names[i].getKeyProperty("JeusManager"));
				} catch (Exception e) {
					if (e instanceof ConnectionPoolException) {
						out.println(e.getMessage());
					} else {
						out.println("Reconfiguration of data source [" + datasourceName + "] has been failed");
						e.printStackTrace();
					}
				}
			}
		}
	}
}
