/*
 * Console command "gc" that asks a JVM MBean to run a full garbage collection. The constructor
 * registers one optional container name; run resolves the JVM through the inherited getJVM for the
 * stored node and then calls runGC once.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JVMMBean;
import jeus.util.console.Argument;
import jeus.util.console.OptionalArgument;

public class GCCommand extends JeusMBeanCommand
{
    // Options
    private Argument containerNameArg;

    private String nodeName;

    //
    // Constructors
    //

    public GCCommand(MBeanServerConnection utility, String nodeName)
    {
        super("gc", "run full gc for the JEUS manager admin connected", utility);
        containerNameArg =
                new OptionalArgument("container_name", "EngineContainer Name for gc", "the JEUS Manager admin connected");
        registerArgument(containerNameArg);
        this.nodeName = nodeName;
    }

    //
    // Implementation of ConsoleCommand
    //

    public void run(PrintStream out) throws Exception
    {
        JVMMBean jvm;
        if (containerNameArg.isSet())
        {
            jvm = getJVM(containerNameArg.getValue(), nodeName);
        }
        else
        {
            // When no container name was given, null is passed to getJVM, and that method decides
            // which JVM this selects.
            jvm = getJVM(null, nodeName);
        }

        jvm.runGC();
    }

}
