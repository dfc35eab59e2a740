/*
 * Console command "controlcds" that shows or fails back a cluster data source in the connected
 * container. run gets the JDBC resource MBean for that container. Without the failback option it
 * only prints the member data sources. With it, the command optionally prints the list first and
 * then asks the MBean to fail back to the primary. Remote failures of the failback call and any
 * failure of the list print are written to out rather than thrown.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.rmi.RemoteException;

import javax.management.MBeanServerConnection;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.Argument;
import jeus.util.console.Option;

public class JDBCControlClusterDataSourceCommand extends JeusMBeanCommand
{
    // Container Name
    private String containerName;
    //
    // Options
    //
    private Argument   exportNameArg;
    /**
     * Unlike the other arguments, this option is created at field initialisation, so it already
     * exists when the constructor registers it first.
     */
    private Option failbackOption = new Option("failback", "failback to the primary data source", true);
	private Option listOption;

    private final static String errorMessage = "Failed to get the data source list";

    public JDBCControlClusterDataSourceCommand(MBeanServerConnection utility, String containerConnected) 
    {
        super("controlcds", 
              "Control the states of the specified cluster data source of the engine container",
              utility);
        registerArgument(this.failbackOption);

		this.listOption = new Option("list", "list the data sources of cluster data source", true);
		registerArgument(listOption);

        this.exportNameArg = 
            new Argument("export_name", "the JNDI name of cluster data source");
        registerArgument(this.exportNameArg);

        this.containerName = containerConnected;
    }

    //
    // Implementation of ConsoleCommand
    //

    @Override
	public void run(PrintStream out) throws Throwable
    {
        JDBCResourceMBean resourceMBean = getJDBCResource(this.containerName);
        String exportName = exportNameArg.getValue();
        // Without failback the list is printed whether or not the list option is set. That option
        // matters only together with failback.
        if (!failbackOption.isSet())
        {
            printClusteredDataSources(resourceMBean, exportName, out);
        }
        else
        {
			// Printing the list here happens before the failback, so it shows the member data
			// sources as they were before the change.
			if(listOption.isSet())
			{
				printClusteredDataSources(resourceMBean, exportName, out);
			}

            try
            {
                if (this.failbackOption.isSet())
                {
                    resourceMBean.failbackClusterDataSource(exportName);
                }

                out.println("Done successfully");
            }
            catch (RemoteException e)
            {
                // A ConnectionPoolException is reported as a one-line message. Any other remote
                // failure prints its stack trace to out and is not rethrown, so run still returns
                // normally.
                Exception ee = (Exception)e;

                if (ee instanceof ConnectionPoolException)
                {
                    out.println("Failed to failback [" + exportName +"]; "+ e.getMessage());
                }
                else        
                {
                    e.printStackTrace(out);
                }
            }
			
        }
    }

    //
    // Implementation
    //
    private void printClusteredDataSources(JDBCResourceMBean mbean, String exportName, PrintStream out)
        throws RemoteException
    {
        try
        {
            // A null list is reported with the fixed error message instead of an empty table.
            String[] list = mbean.getDataSourceListOfClusterDataSource(exportName);
            if (list != null)
            {
                out.println("--------------------");
                out.println("data source list");
                out.println("--------------------");

                for (int i = 0; i < list.length; i++)
                {
                    out.println(list[i]);
                }

                out.println("--------------------");
            }
            else
            {
                out.println(JDBCControlClusterDataSourceCommand.errorMessage);
            }
        }
        catch (Exception e)
        {
            // Every exception is caught here, so this method returns normally even though it
            // declares RemoteException. Pool errors add their message, and others also print a
            // stack trace to out.
            if (e instanceof ConnectionPoolException)
            {
                out.println(JDBCControlClusterDataSourceCommand.errorMessage +"; "+e.getMessage());
            }
            else
            {
                out.println(JDBCControlClusterDataSourceCommand.errorMessage);
                e.printStackTrace(out);
            }

        }
    }
}
