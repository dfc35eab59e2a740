/*
 * Runs the EJB compiler of the connected container with a command line typed as one quoted
 * argument. The line is split into tokens and passed to the container's EJB engine bean. The
 * string the compiler returns is printed as it is.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.ejb.EJBEngineMoMBean;
import jeus.util.StringUtil;
import jeus.util.console.Argument;

/**
 * Compile EJB module in the container.
 */
public class EJBCompileCommand extends JeusMBeanCommand {
    private String contaienrName;
    private Argument lineArgument;

    public EJBCompileCommand(MBeanServerConnection utility, String containerConnected) {
        super("compile", "compile EJB module in the container", utility);
        this.contaienrName = containerConnected;
        this.lineArgument = new Argument("command", "EJB compiler command, use \" for white space");
        registerArgument(this.lineArgument);
    }

    public void run(PrintStream out) throws Exception {
        final EJBEngineMoMBean ejbEngine = getEJBEngineMoMBean(this.contaienrName);
        out.println(ejbEngine.ejbCompiler(StringUtil.getTokenizedStringArray(this.lineArgument.getValue())));
    }
}
