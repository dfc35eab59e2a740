package jeus.util.console.command;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.Argument;
import jeus.util.console.ConsoleUtil;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.OptionalArgument;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Console command "reconfig" that sends changed settings of one JDBC data source to the JDBC
 * resource MBean of the connected container. Without a username/password argument, it reads "name
 * value" lines from the shared input until a "." line and then sends all collected properties in
 * one updateCP call. With the argument, it splits it into user and password and sends only those
 * two.
 */
public class JDBCReconfigCommand extends JeusMBeanCommand
{
    // Container Name
    private String containerName;

    // Options
    private Argument exportNameArg;
    private OptionalArgument userArg;

    // Generic input stream;
    private BufferedReader input;

    //
    // Constructors
    //

    public JDBCReconfigCommand(MBeanServerConnection utility,
                               String containerConnected,
                               BufferedReader input)
    {
        super("reconfig",
              "reconfig JDBC DataSource",
              utility);

        this.containerName = containerConnected;
        this.exportNameArg = new Argument("export_name", "export name of DataSource");
        registerArgument(this.exportNameArg);
        this.userArg = new OptionalArgument("username/password", "username and password if you want to change $CHANGE_LINE$the username and password of DataSource configuration");
        registerArgument(this.userArg);
        this.input = input;
    }

    //==========================================
    //
    //    Overridden Methods of JeusMBeanCommand
    //
    //==========================================

    public void run(PrintStream out) throws Exception 
    {
        JDBCResourceMBean resourceMBean = getJDBCResource(this.containerName);
        String cpname = this.exportNameArg.getValue();

        // Interactive mode: properties accumulate in the table and are sent only when the "." line
        // arrives.
        if (!this.userArg.isSet())
        {
            out.println("type properties");
            String[] cmds;
            Hashtable<String, String> properties = new Hashtable<String, String>();

            // read "name value" lines until a single "." line
            while (true)
            {
                // Each call reads one console line from the shared reader, already split into
                // words.
                cmds = ConsoleUtil.getCommandStrings(this.input, "reconfig");
                // Blank lines are skipped without ending the input.
                if (cmds.length == 0) continue;

                // A line whose first word is "." sends the collected properties, even with more
                // words after it; pool failures are printed and other failures are thrown.
                if (cmds[0].toLowerCase().equals("."))
                {
                    try
                    {
                        resourceMBean.updateCP(cpname, properties);
                        return;
                    }
                    catch (Exception e)
                    {
                        if (e instanceof ConnectionPoolException)
                        {
                            out.println(e.getMessage());
                            return;
                        }
                        else
                        {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }

                // Any line other than the terminator must have exactly two words. Otherwise the
                // command stops with an exception, and the collected properties are never sent.
                if (cmds.length != 2)
                {
                    throw new JeusImproperCommanderException(JeusMessage_JDBC._209);
                }
                // Names are matched case-insensitively and stored under fixed keys. For example,
                // "POOLMAX 30" is stored as PoolMax=30, and repeating a name keeps only the last
                // value.
                if (cmds[0].toLowerCase().equals("user"))
                {
                    properties.put("User", cmds[1]);
                }
                else if (cmds[0].toLowerCase().equals("password"))
                {
                    properties.put("Password", cmds[1]);
                }
                else if (cmds[0].toLowerCase().equals("poolmin"))
                {
                    properties.put("PoolMin", cmds[1]);
                }
                else if (cmds[0].toLowerCase().equals("poolmax"))
                {
                    properties.put("PoolMax", cmds[1]);
                }
                else if (cmds[0].toLowerCase().equals("poolstep"))
                {
                    properties.put("PoolStep", cmds[1]);
                }
                else
                {
                    throw new JeusImproperCommanderException(JeusMessage_JDBC._210);
                }
            }
        }
        else
        {
            Hashtable<String, String> properties = new Hashtable<String, String>();
            String userPass = this.userArg.getValue();
            // The split happens at the first slash. For example, "scott/a/b" gives User "scott"
            // and Password "a/b", and "/pw" gives an empty user.
            int slash = userPass.indexOf('/');

			if(slash < 0)
			{
				out.println("Syntax error");
				return;
			}

			properties.put("User", userPass.substring(0, slash));
			properties.put("Password", userPass.substring(slash+1));

			try
			{
				resourceMBean.updateCP(cpname, properties);
			}
			catch(RemoteException e)
			{
				// Only a RemoteException whose runtime type is ConnectionPoolException is shown as
				// a message. Other remote failures print a stack trace to standard error and are
				// rethrown, and non-remote exceptions are not caught here at all.
				if ((Object) e instanceof ConnectionPoolException)
				{
					out.println(e.getMessage());
				}
				else 
				{
					e.printStackTrace();
					throw e;
				}
			}
        }
    }
}
