/*
 * Console command, also reachable as controlcp or clcp, that enables, disables, creates, refreshes
 * or shrinks one connection pool in an engine container. The constructor registers -con, a toggle
 * group of five action options and the pool id. run takes the container from -con or from the
 * first container.name entry, then performs the first set action in the order enable, disable,
 * create, refresh, shrink. Each action first asks the container's JDBC resource MBean whether the
 * id belongs to a JDBC pool, and otherwise treats the id as a JCA connection factory found through
 * getJCAConnectionFactoryMBean.
 */
package jeus.util.console.command.connectionpool;

import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;

import javax.management.ObjectName;

import jeus.connector.management.JCAConnectionFactoryInternalMBean;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.Option;
import jeus.util.console.ToggleArguments;
import jeus.util.console.command.JeusMBeanCommand;

public class ControlConnectionPoolCommand extends JeusMBeanCommand {
    private static final String CTRLCP_ALIAS = "controlcp";
    private static final String CTRLCP_ALIAS_MORE_SIMPLE = "clcp";
    
    private final ArgumentedOption conOption;
    private final Argument poolIdArg;
    
    private final Option enableOption;
    private final Option disableOption;
    private final Option createOption;
    private final Option refreshOption;
	private final Option shrinkOption;
    
    public ControlConnectionPoolCommand() {
	super("control-connection-pool", "controls connection pools of JDBC/JCA; enable, disable, create, refresh, shrink");
	
	// Both short names are accepted as well as the full command name.
	addAliasName(CTRLCP_ALIAS);
	addAliasName(CTRLCP_ALIAS_MORE_SIMPLE);
	
	conOption = new ArgumentedOption("con", "engine-container-name",
		"target engine container");
	registerArgument(conOption);
	
	enableOption = new Option("enable", "enable connection pool access");
	disableOption = new Option("disable", "disable connection pool access");
	createOption = new Option("create", "create minimum connections of the pool");
	refreshOption = new Option("refresh", "destroy previous connections and create new ones as many as minimum");
	shrinkOption = new Option("shrink", "make current size of connection pool to minimum");
	
	// The five actions are registered as one ToggleArguments group. Because run tests them in the
	// order listed here, the earliest set option in this order is the one performed.
	registerArgument(new ToggleArguments(new Argument[]{enableOption, disableOption, createOption,
					     refreshOption, shrinkOption}));
	
	// The same id is used both as the JDBC pool name and as the name for the JCA factory query.
	poolIdArg = new Argument("connection-pool-id", "connection pool id; generally same as its JNDI name");
	registerArgument(poolIdArg);
    }
    
    public void run(PrintStream out) throws Throwable {
	final String engineContainerName;
	
	if (conOption.isSet()) {
	    engineContainerName = conOption.getValue();
	}
	else {
	    // Unlike -con, the property can carry several names, but only the first is used; a missing
	    // or empty list raises JeusImproperCommanderException before any MBean call.
	    final String[] containerNames = this.getListProperty("container.name");
	    if (containerNames != null && containerNames.length > 0) {
		engineContainerName = containerNames[0];
	    }
	    else {
		// no name
		throw new JeusImproperCommanderException
		    ("please specify an engine container name with -con option");
	    }
	}
	
	final String poolId = poolIdArg.getValue();
	
	if (enableOption.isSet()) {
	    // The JDBC path is taken only for a pool that is already created. Any other id, including
	    // an uncreated JDBC pool, goes to the JCA lookup and prints "not found" when no factory
	    // matches.
	    final JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
	    if (jdbcResourceMBean.isConnectionPoolCreated(poolId)) {
		jdbcResourceMBean.enableCP(poolId);
	    }
	    else {
		final JCAConnectionFactoryInternalMBean jcaConnFactoryMBean;
		try {
		    jcaConnFactoryMBean =
			getJCAConnectionFactoryMBean(engineContainerName, poolId);
		}
		catch (Exception e) {
		    out.println("connection pool not found; wrong name or non-created pool");
		    return;
		}
		jcaConnFactoryMBean.enableConnectionFactory();		
	    }
	}
	else if (disableOption.isSet()) {
	    // Disable uses the same JDBC-or-JCA decision as enable. As with enable and shrink, there
	    // is no outer try, so errors raised by the JDBC MBean propagate out of run.
	    final JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
	    if (jdbcResourceMBean.isConnectionPoolCreated(poolId)) {
		jdbcResourceMBean.disableCP(poolId);
	    }
	    else {
		final JCAConnectionFactoryInternalMBean jcaConnFactoryMBean;
		try {
		    jcaConnFactoryMBean =
			getJCAConnectionFactoryMBean(engineContainerName, poolId);
		}
		catch (Exception e) {
		    out.println("connection pool not found; wrong name or non-created pool");
		    return;
		}
		jcaConnFactoryMBean.disableConnectionFactory();		
	    }
	}
	else if (createOption.isSet()) {
	    try {
		final JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
		// Create tests isJDBCResource rather than isConnectionPoolCreated, so a configured JDBC
		// pool that has not been created yet takes the JDBC path here.
		if (jdbcResourceMBean.isJDBCResource(poolId)) {
		    jdbcResourceMBean.createConnectionPool(poolId);
		}
		else {
		    final JCAConnectionFactoryInternalMBean jcaConnFactoryMBean;
		    try {
			jcaConnFactoryMBean =
			    getJCAConnectionFactoryMBean(engineContainerName, poolId);
		    }
		    catch (Exception e) {
			out.println("connection pool not found");
			return;
		    }
		    jcaConnFactoryMBean.createConnectionFactory();
		}
		
		out.println("created successfully or already created");
		return;
	    }
	    catch (Exception e) {
		// Failures from either path are reported with the exception text; the stack trace goes to
		// standard error only when the logger is loggable at Level.ALL.
		out.println("failed to create connection pool; error=" + e.toString());
		if (logger.isLoggable(Level.ALL))
		    e.printStackTrace();
		return;
	    }
	}
	else if (refreshOption.isSet()) {
	    try {
		final JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
		// Refresh only targets created JDBC pools, like enable; other ids fall through to the JCA
		// factory.
		if (jdbcResourceMBean.isConnectionPoolCreated(poolId)) {
		    jdbcResourceMBean.refreshConnectionPool(poolId);
		}
		else {
		    final JCAConnectionFactoryInternalMBean jcaConnFactoryMBean;
		    try {
			jcaConnFactoryMBean =
			    getJCAConnectionFactoryMBean(engineContainerName, poolId);
		    }
		    catch (Exception e) {
			out.println("connection pool not found; wrong name or non-created pool");
			return;
		    }
		    jcaConnFactoryMBean.refreshConnectionFactory();		
		}
		
		out.println("refreshed successfully");
		return;
	    }
	    catch (Exception e) {
		out.println("failed to refresh connection pool; error=" + e.toString());
		if (logger.isLoggable(Level.ALL))
		    e.printStackTrace();
		return;
	    }
	}
	else if (shrinkOption.isSet()) {
	    // Only the JCA branch prints a confirmation; the JDBC shrinkCP branch returns without
	    // output.
	    final JDBCResourceInternalMBean jdbcResourceMBean = getJDBCResource(engineContainerName);
	    if (jdbcResourceMBean.isConnectionPoolCreated(poolId)) {
		jdbcResourceMBean.shrinkCP(poolId);
	    }
	    else {
		final JCAConnectionFactoryInternalMBean jcaConnFactoryMBean;
		try {
		    jcaConnFactoryMBean =
			getJCAConnectionFactoryMBean(engineContainerName, poolId);
		}
		catch (Exception e) {
		    out.println("connection pool not found; wrong name or non-created pool");
		    return;
		}
		jcaConnFactoryMBean.shrinkConnectionFactory();		
		
		out.println("shrunk successfully");
	    }
	}
	else {
	    // Reached when none of the five action options is set; nothing is sent to any MBean.
	    out.println("option must be specified; see 'help controlcp'");
	    return;
	}
    }
    
    /**
     * Builds a proxy for the JCA connection factory MBean named by poolId in the container. A null
     * query result is turned into an IOException, which every caller catches and reports as a
     * missing pool.
     */
    private JCAConnectionFactoryInternalMBean getJCAConnectionFactoryMBean(String engineContainerName, String poolId)
	throws IOException, IllegalJeusSystemNameException {
	final ObjectName name = JMXUtility.queryJCAConnectionFactory(utility, engineContainerName, poolId);
	// no such factory in the container: the lookup fails
	if (name == null) {
	    throw new IOException("no connection factory " + poolId + " in " + engineContainerName);
	}
	return JMXUtility.getProxy(
						   utility,
						   name,
						   JCAConnectionFactoryInternalMBean.class,
						   false);
    }
}
