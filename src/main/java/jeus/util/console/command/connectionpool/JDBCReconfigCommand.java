/*
 * Changes the minimum and maximum size of one data source's connection pool in the selected engine
 * containers. run validates the options first, then uses the resource service to reject cluster
 * data sources and unregistered IDs. It then sends the same property table to every container
 * whose pool has already been created. Containers without the pool are skipped with a message, and
 * a ConnectionPoolException in one container is printed without stopping the others.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;
import java.util.Hashtable;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.command.JeusMBeanCommand;
import jeus.util.console.group.JDBCGroup;

/**
 * command for changing configuration of connection pool
 */
public class JDBCReconfigCommand extends JeusMBeanCommand {

	private Argument dataSourceID;
	private ArgumentedOption conOption;
	private ArgumentedOption minSizeOption;
	private ArgumentedOption maxSizeOption;
	
    public JDBCReconfigCommand() {
    super("reconfigds", "reconfig the connection pool size constraints of DataSource");
    { 
	    conOption = new ArgumentedOption("con", "engine-container-name", 
        		"engine container name in which the connection pool is located", "use container.name");
	    registerArgument(conOption);
    }{
	    minSizeOption = new ArgumentedOption("min", "minumum-size", 
				"minumum size of pool"); 
	    registerArgument(minSizeOption);
    }{
		maxSizeOption = new ArgumentedOption("max", "maximum-size", 
				"maximum size of pool");
		registerArgument(maxSizeOption);
    }{
		dataSourceID = new Argument("data_source_id", "data source ID, if not configured, same as data source export name");
		registerArgument(dataSourceID);
    } 
	}

	@Override
	public void run(PrintStream out) throws Exception {
		// At least one of -min and -max is required; with neither, a message is printed and
		// nothing is sent.
		if (!minSizeOption.isSet() && !maxSizeOption.isSet()) {
            out.println("min or max size shall be set by -min or -max option");
			return;
		}
        
		// Values are parsed and compared only when both are given: -min 10 -max 5 stops with a
		// message, and non-integer text becomes a usage exception. A lone -min or -max is passed
		// on as unparsed text.
		if (minSizeOption.isSet() && maxSizeOption.isSet()) {
			try {
				int min = Integer.valueOf(minSizeOption.getValue());
				int max = Integer.valueOf(maxSizeOption.getValue());
				if (min > max) {
                    out.println("min size can't be bigger than max size");
					return;
				}
			} catch (NumberFormatException e) {
				throw new JeusImproperCommanderException("min/max values must be integer.", e);
			}
		}
		JDBCResourceInternalMBean[] resourceMBeans; 
		
		if (conOption.isSet()) {
			resourceMBeans = new JDBCResourceInternalMBean[1];
			resourceMBeans[0] = getJDBCResource(conOption.getValue());
		} else {
			resourceMBeans = JDBCGroup.getJDBCResourceMBeans();
		}
		
		if(resourceMBeans == null || resourceMBeans.length == 0) { 
            throw new JeusImproperCommanderException(
                    "set engine container name by using -con option or setProperty command");
		}
		
		String dataSourceId = dataSourceID.getValue();
		// The registration checks go through the service returned by getJDBCResourceService, which
		// does not depend on -con.
		JDBCResourceServiceMBean resourceService = getJDBCResourceService();
		if (resourceService.isClusterDataSourceRegistered(dataSourceId)) { 
            throw new JeusImproperCommanderException(
                    "reconfigds command is not applicable to ClusterDataSource");
		}
		if (!resourceService.isDataSourceRegistered(dataSourceId)) { 
            throw new JeusImproperCommanderException(
					"failed to reconfig DataSource:\"" + dataSourceId +"\". check DataSource's dataSourceId");
		}
		// Only the given options are put in the table, as strings, under PoolMin and PoolMax, the
		// names the pool's store reads.
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		if(minSizeOption.isSet()) { 
			properties.put("PoolMin", minSizeOption.getValue());
		}

		if(maxSizeOption.isSet()) { 
			properties.put("PoolMax", maxSizeOption.getValue());
		}


		// Exceptions other than ConnectionPoolException leave the loop and run, so later
		// containers are not updated.
		for(int i = 0; i < resourceMBeans.length; i++) { 
			try {
				// Creation is checked per container, so one container can be skipped with a
				// message while others are updated.
				if (!resourceMBeans[i].isConnectionPoolCreated(dataSourceId)) {
                    out.println("DataSource:\"" + dataSourceId +
							"\" is not created. this command has no effect in container:\""+resourceMBeans[i].getEngineContainerName()+"\"");
				} else {
					resourceMBeans[i].updateCP(dataSourceId, (java.util.Map<String, Object>) properties);
				}
			} catch (ConnectionPoolException e) { 
                out.println("error : " + e.getMessage());
                out.println("if you want more, see the server-side log please");
			} 
		}
	}

}
