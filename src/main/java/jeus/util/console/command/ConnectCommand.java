/*
 * Starts a nested jeusadmin console from inside the current one, built from a single quoted
 * command line. The line is split into tokens that become the nested console's arguments. Control
 * comes back here, with a closing message, only after that console's main method returns.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import jeus.util.StringUtil;
import jeus.util.console.Argument;
import jeus.util.console.Command;
import jeus.util.console.JeusadminConsole;
import jeus.util.JeusImproperCommanderException;

/**
 * Connect command to other JEUS Manager node.
 */
public class ConnectCommand extends Command {
    private Argument lineArgument = new Argument("commandline", "The commandline for new JeusCommander, use \" for white space");

    public ConnectCommand() {
        super("connect", "perform command to new JeusCommander for other node");
        registerArgument(lineArgument);
    }

    public void run(PrintStream out) throws Exception {
        String[] cmds = StringUtil.getTokenizedStringArray(lineArgument.getValue());
        // A blank line yields no tokens, so the nested console is never started and the command
        // fails instead.
        if (cmds.length == 0)
            throw new JeusImproperCommanderException("The connect command needs node name argument");
        out.println("run JeusAdmin with the following command " + lineArgument.getValue());
        JeusadminConsole commander = new JeusadminConsole("jeusadmin", "JEUS administration tool");
        commander.mainMethod(cmds);
        out.println("return to the previous JeusAdmin");
    }
}
