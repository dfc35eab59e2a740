/*
 * Refreshes all connections of one data source's connection pool in the container named by -con or
 * in every container JDBCGroup returns. Each container is tried in turn, and an exception prints
 * its message before the loop moves on. The containers that returned normally are listed in one
 * summary line.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;

public class JDBCRefreshCommand extends JeusMBeanCommand {
	
	private Argument dataSourceID;
	private ArgumentedOption conOption;
	
	public JDBCRefreshCommand() {
        super("refreshds", "refresh all connections of the JDBC DataSource");
        {
            conOption = new ArgumentedOption("con", "container_name",
            		"container in which JDBC Datasource is located ", "use container.name");
            registerArgument(conOption);
        }{
			dataSourceID = new Argument("data_source_id", 	"data source ID, if not configured, same as data source export name");
			registerArgument(dataSourceID);
        }
	}

	@Override
	public void run(PrintStream out) throws Exception {
		JDBCResourceInternalMBean[] resourceMBeans;
		if(conOption.isSet()) { 
			resourceMBeans = new JDBCResourceInternalMBean[1];
			resourceMBeans[0] = getJDBCResource(conOption.getValue());
		} else {
			resourceMBeans = JDBCGroup.getJDBCResourceMBeans();
		}
		// A null or empty MBean array is a usage error, reported before any refresh is attempted.
		if(resourceMBeans == null || resourceMBeans.length == 0) {
            throw new JeusImproperCommanderException(
                    "set container name by using -con option or " +
                    "setProperty command" + "with container.name");
		}
		// Unlike createds, success here means only that refreshConnectionPool returned without
		// throwing.
		Vector successList = new Vector();
		for (JDBCResourceInternalMBean resourceMBean : resourceMBeans) {
			try {
				resourceMBean.refreshConnectionPool(dataSourceID.getValue());
				successList.add(resourceMBean.getEngineContainerName());
			} catch (Exception e) {
				out.println(e.getMessage());
			}	
		}
		if (successList.isEmpty()) {
			out.println("Failed to refresh all connection pool");
		} else {
			if (successList.size() > 1)
				out.print("Connection pools");
			else
				out.print("Connection pool");
			String containerName;
			out.print(" of container [");
			// The list is non-empty here, so the first next() always returns a name. For a single
			// container x the line reads: Connection pool of container [x] is refreshed
			// successfully.
			Iterator it = successList.iterator();
			containerName = (String) it.next();
			out.print(containerName);
			while (it.hasNext()) {
				out.print(", ");
				containerName = (String) it.next();
				out.print(containerName);
			}
			if (successList.size() > 1)
				out.print("] are ");
			else
				out.print("] is ");
			out.println("refreshed successfully.");
		}
	}

}
