/*
 * Lists the member data sources of a cluster data source and, with -failback, asks the server to
 * fail back to the primary one. run first resolves the JDBC resource MBeans from -con or from
 * JDBCGroup, and the first of them answers the listing. Without -failback only the list is
 * printed. With -failback the list is printed only if -list is also given, and the failback then
 * goes to one target chosen by -all, else -con, else the current node's service. Failures are
 * printed rather than thrown, except when no resource MBean is found.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;

import javax.management.ObjectName;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;

/**
 * command for control DataSourceListOfClusterDataSource 
 * with fail-back to the primary DataSource in DataSourceListOfClusterDataSource
 * or list DataSourceListOfClusterDataSource
 */
public class JDBCControlClusterDataSourceCommand extends JeusMBeanCommand {

	private Argument dataSourceID;
    private ArgumentedOption conOption;
	private Option allOption;
	private Option failbackOption;
	private Option listOption;
 	
 	/**
 	 * Prefix shared by every listing failure message that printClusteredDataSources prints.
 	 */
 	private final static String errorMessage = "Failed to get the data source list";
	
    public JDBCControlClusterDataSourceCommand() {
        super("controlcds", "control the states of the specified cluster data source of the node");
        {
            conOption = new ArgumentedOption("con", "container_name",
            		"container in which JDBC Datasource is located ", "use container.name" + "property");
			registerArgument(conOption);
        }{
			failbackOption = new Option("failback",
                    "failback to the primary data source", true);
			registerArgument(failbackOption);
        }{
			listOption = new Option("list",
                    "list the data sources of cluster data source", true);
			registerArgument(listOption);
        }{
			allOption = new Option("all",
                    "control all cluster data sources of all nodes clustered", true);
			registerArgument(allOption);
        }{
			dataSourceID = new Argument("data_source_id", "data source ID, if not configured, same as data source export name");
            registerArgument(dataSourceID);
        }
    }

	@Override
	public void run(PrintStream out) throws Exception {
		String dataSourceName = dataSourceID.getValue();
		JDBCResourceInternalMBean[] resourceMBeans;
		// -con yields a one-element array for the named container; otherwise JDBCGroup supplies
		// the MBeans, and a null or empty result aborts the command below.
		if (conOption.isSet()) {
			resourceMBeans = new JDBCResourceInternalMBean[1];
			resourceMBeans[0] = getJDBCResource(conOption.getValue());
		} else {
			resourceMBeans = JDBCGroup.getJDBCResourceMBeans();
		}
		if (resourceMBeans == null || resourceMBeans.length == 0) {
			throw new JeusImproperCommanderException(
					"set container name by using -con option or setProperty command");
		}

        // Listing is the default action: without -failback the list from the first resource MBean
        // is printed and the command ends, so everything after this branch runs only with
        // -failback set.
        if (!failbackOption.isSet()) {
    		printClusteredDataSources(resourceMBeans[0], dataSourceName, out);
            return;
        } else if (listOption.isSet()){
    		printClusteredDataSources(resourceMBeans[0], dataSourceName, out);
        }

        // Failback goes through the container named by -con, else through the current node's
        // resource service or, with -all, every JDBC resource service found by the JMX query.
        if (allOption.isSet()) {
            // control the cluster data sources of all JDBC resource services
            ObjectName[] names = JMXUtility.queryJDBCResourceServices(utility);
            // One failback is sent to each service found; doFailback catches every exception, so
            // one failing service does not stop the rest.
            JDBCResourceServiceMBean[] jdbcResourceServices = getJDBCResourceServices(names);

            if (failbackOption.isSet()) {
                for (int i = 0; i < jdbcResourceServices.length; ++i) {
        		    JDBCResourceServiceMBean jdbcResourceService = jdbcResourceServices[i];
                    doFailback(jdbcResourceService, dataSourceName, out);
                }
            }
        } else if (conOption.isSet()) {
            // control the named container's DS list.
            try {
                // Only ConnectionPoolException is caught here; any other exception from the
                // container MBean leaves run and reaches the caller.
                resourceMBeans[0].failbackClusterDataSource(dataSourceName);
                out.println("Done successfully");
            } catch (ConnectionPoolException e) {
                out.println("Failback " + e.getMessage() + "; please check the server-side log");
            }
        } else {
            // control current container's DS list.
    		JDBCResourceServiceMBean jdbcResourceService = getJDBCResourceService();
            if (failbackOption.isSet()) {
        		doFailback(jdbcResourceService, dataSourceName, out);
            }
        }
	}

	/**
	 * Sends the failback to one resource service and reports the result. A ConnectionPoolException
	 * prints its message, while any other exception prints a generic line on out and its stack
	 * trace on standard error.
	 */
	private void doFailback(JDBCResourceServiceMBean jdbcResourceService,
            String dataSourceName, PrintStream out) {
		try {
			jdbcResourceService.failbackClusterDataSource(dataSourceName);
			out.println("Done successfully");
		} catch (Exception e) {
			if (e instanceof ConnectionPoolException)
				out.println("Failback " + e.getMessage()
						+ "; please check the server-side log");
			else {
				out.println("Failed to control ["+dataSourceName+"]");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints the member names of dataSourceName between dashed rules, one per line. A null list
	 * prints the error line instead, and an empty array prints only the rules and header.
	 * Exceptions are caught: a ConnectionPoolException adds its message, and any other prints its
	 * stack trace on out.
	 */
	private void printClusteredDataSources(JDBCResourceInternalMBean mbean, String dataSourceName, PrintStream out) {
		try {
			String[] list = mbean.getDataSourceListOfClusterDataSource(dataSourceName);
			if (list != null) {
			    out.println("--------------------");
			    out.println("data source list");
			    out.println("--------------------");
				for (int i=0; i<list.length; i++)
    				out.println(list[i]);
			    out.println("--------------------");
			} else
				out.println(errorMessage + "; please check the server-side log");
		} catch (Exception e) {
			if (e instanceof ConnectionPoolException)
				out.println(errorMessage + "; " + e.getMessage());
			else {
				out.println(errorMessage);
				e.printStackTrace(out);
			}
		}
	}
	
	
}
