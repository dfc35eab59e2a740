/*
 * Console command "testconfig" that asks the JDBC resource service MBean of the stored node to
 * test the configuration of one data source. The outcome is printed to out as a single line:
 * valid, not valid with the reason, or failed because of an MBean problem.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Argument;

public class JDBCTestConfigCommand extends JeusMBeanCommand
{
    // Node Name
    private String nodeName;
    //
    // Options
    //
    private Argument   exportNameArg;

    //
    // Constructors
    //
    public JDBCTestConfigCommand(MBeanServerConnection utility, String nodeName)
    {
        super("testconfig", 
              "test configuration of JDBC DataSource and its connection", 
              utility);
        this.nodeName = nodeName;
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
        // The boolean result is discarded. Checked failures are reported only through the printed
        // line, and run returns normally for them.
        testDBConfig(out);
    }

    //
    // Implementation
    //
    private boolean testDBConfig(PrintStream out)
    {
        try
        {
            JDBCResourceServiceMBean jdbcResourceService = getJDBCResourceService(this.nodeName);
            // The node name is used twice: once to find the service MBean and once as an argument
            // of the test itself.
            jdbcResourceService.testDBConfiguration(this.exportNameArg.getValue(), nodeName);
        }
        catch (DBDataSourceException e)
        {
            // Only DBDataSourceException and IOException are caught here. Any runtime exception
            // from the lookup or the test propagates out of run.
            out.println("Configuration is NOT valid : " + e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            out.println("Configuration test failed due to MBean problem : " + e.getMessage());
            return false;
        }
        
        out.println("Configuration is valid. You can use it.");
        return true;
    }
}
