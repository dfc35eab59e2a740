/*
 * Creates the connection pool of one data source in the container named by -con or in every
 * container JDBCGroup returns. Each container is tried in turn, and a thrown exception only prints
 * its message. The names of containers whose create call returned true are gathered and reported
 * in one summary line.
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

/**
 * command for creating DataSource
 */
public class JDBCCreateCommand extends JeusMBeanCommand {

	private Argument dataSourceID;
	private ArgumentedOption conOption;
  
    public JDBCCreateCommand() {
        super("createds", "create the JDBC DataSource");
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
		if(resourceMBeans == null || resourceMBeans.length == 0) { 
            throw new JeusImproperCommanderException(
                    "set container name by using -con option or setProperty command with container.name");
		}
		// Collects the engine container names whose createConnectionPool returned true; a false
		// return is neither printed nor counted.
		Vector successList = new Vector();
		for (JDBCResourceInternalMBean resourceMBean : resourceMBeans) {
			try {
				if (resourceMBean.createConnectionPool(dataSourceID.getValue()))
					successList.add(resourceMBean.getEngineContainerName());
           } catch (Exception e) { 
           	out.println(e.getMessage());
           }
		}
		// Empty when every call threw or returned false.
		if (successList.isEmpty()) {
			out.println("Failed to create all connection pool");
		} else {
			if (successList.size() > 1)
				out.print("Connection pools");
			else
				out.print("Connection pool");
			String containerName;
			out.print(" of container [");
			// The list is non-empty here, so the first next() always returns a name, and later
			// names follow after commas. For containers a and b the line reads: Connection pools
			// of container [a, b] are created successfully or already created.
			Iterator it = successList.iterator();			
	        containerName = (String)it.next();
	        out.print(containerName);
			while(it.hasNext()) {
				out.print(", ");
    	        containerName = (String)it.next();
				out.print(containerName);
			}	
			if (successList.size() > 1)
				out.print("] are ");
			else
				out.print("] is ");
			out.println("created successfully or already created.");
		}

    }
}
