package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.Argument;

/**
 * Console command "resync" that asks the JDBC resource MBean of the connected container to recover
 * transaction errors of the data source named by export_name.
 */
public class JDBCResyncCommand extends JeusMBeanCommand
{
    // Container Name
    private String containerName;
    //
    // Options
    //
    private Argument   exportNameArg;

    public JDBCResyncCommand(MBeanServerConnection utility, String containerConnected) 
    {
        super("resync", 
              "recover the transaction error of the specified JDBC DataSource", 
              utility);

        this.containerName = containerConnected;
        this.exportNameArg = 
            new Argument("export_name", "export name of DataSource");
        registerArgument(this.exportNameArg);
    }

    //
    // Implementation of ConsoleCommand
    //

    @Override
	public void run(PrintStream out) throws Exception
    {
        // The MBean lookup sits outside the try, so a failed lookup propagates unchanged instead
        // of being reported as a resync failure.
        JDBCResourceMBean resourceMBean = getJDBCResource(this.containerName);

        try
        {
			resourceMBean.resyncCP(this.exportNameArg.getValue());
        }
        catch (Exception e)
        {
            // Pool errors are shown by message on out; other failures print a stack trace to
            // standard error and are rethrown.
            if (e instanceof ConnectionPoolException)
            {
                out.println("Resync failed; " + e.getMessage());
            }
            else
            {
                e.printStackTrace();                
                throw e;
            }
        }
    }
}
