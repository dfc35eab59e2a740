/*
 * Console command "shrinkds" that asks JDBC resource MBeans to shrink one data source's connection
 * pool. run picks the target MBeans from the -con option or, without it, from the group's MBean
 * list, then calls shrinkCP on each with the data source ID argument.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;

import jeus.jdbc.console.ConnectionPoolControllerException;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCShrinkCommand extends JeusMBeanCommand {
	private ArgumentedOption conOption =
		new ArgumentedOption(
			"con",
			"container_name",
			"container in which JDBC Datasource is located ",
			"use container.name");

	private Argument dataSourceID;

	public JDBCShrinkCommand() {
		super("shrinkds", "shrink JDBC DataSource");
		registerArgument(conOption);

		dataSourceID =
			new Argument("data_source_id", "data source ID, if not configured, same as data source export name");
		registerArgument(dataSourceID);
	}

	public void run(PrintStream out) throws Exception {
		JDBCResourceInternalMBean[] tMBeans = null;

		// With -con set, only that container's resource is targeted; otherwise every MBean the
		// group returns is shrunk.
		if (conOption.isSet()) {
			tMBeans = new JDBCResourceInternalMBean[] { getJDBCResource(conOption.getValue()) };
		} else {
			tMBeans = JDBCGroup.getJDBCResourceMBeans();
		}

		if (tMBeans == null || tMBeans.length == 0)
			throw new JeusImproperCommanderException("set container name by using -con option or setProperty command");

		for (int i = 0; i < tMBeans.length; i++) {
			try {
				tMBeans[i].shrinkCP(dataSourceID.getValue());
			} catch (Exception e) {
				// The first failure wraps its cause and ends the loop, so MBeans after it are not
				// shrunk.
				throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
			}
		}
	}
}
