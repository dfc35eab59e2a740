package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.Argument;

/**
 * Console command "shrink", which asks the container to shrink the connection pool of the named
 * data source.
 */
public class JDBCShrinkCommand extends JeusMBeanCommand
{
    // Container Name
    private String containerName;
    //
    // Options
    //
    private Argument   exportNameArg;

    //
    // Constructors
    // 

    public JDBCShrinkCommand(MBeanServerConnection utility, String containerConnected) 
    {
        super("shrink", "shrink JDBC DataSource", utility);

        this.containerName = containerConnected;
        this.exportNameArg = 
            new Argument("export_name", "export name of DataSource");
        registerArgument(this.exportNameArg);
    }

    //==========================================
    //
    //    Overridden Methods of JeusMBeanCommand
    //
    //==========================================

    public void run(PrintStream out) throws Exception 
    {
        JDBCResourceMBean resourceMBean = getJDBCResource(this.containerName);

        // Failures are caught, their stack trace goes to standard error, and they are then
        // rethrown so a failed shrink reaches the caller.
        try
        {
            resourceMBean.shrinkCP(this.exportNameArg.getValue());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
}
