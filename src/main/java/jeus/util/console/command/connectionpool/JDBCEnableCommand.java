/*
 * Enables one data source's connection pool in the container named by -con or in every container
 * JDBCGroup returns. Containers are handled in array order. The first exception is wrapped in a
 * ConnectionPoolControllerException and stops the command, so earlier containers stay enabled and
 * later ones are not reached.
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

/**
 * command for Enabling DataSource
 */
public class JDBCEnableCommand extends JeusMBeanCommand {

	private Argument dataSourceID;
	private ArgumentedOption conOption;
  
    public JDBCEnableCommand() {
        super("enableds", "enable JDBC DataSource");
        {
            conOption = new ArgumentedOption("con", "container_name",
            		"container in which JDBC Datasource is located ", "use container.name");
            registerArgument(conOption);
        }{
            dataSourceID = new Argument("data_source_id",
                    "data source ID, if not configured, same as data source export name");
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
		// With no resource MBean to address, the command fails as a usage error before any enable
		// call.
		if(resourceMBeans == null || resourceMBeans.length == 0) { 
            throw new JeusImproperCommanderException(
                    "set container name by using -con option or setProperty command");
		}
		// Nothing is printed on success; returning without an exception means every container
		// accepted enableCP.
		for(int i = 0; i < resourceMBeans.length; i++) { 
			try {
				resourceMBeans[i].enableCP(dataSourceID.getValue());
			} catch (Exception e) { 
				throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
			}
		}
	}
}
