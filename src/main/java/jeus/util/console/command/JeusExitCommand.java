/*
 * Console command "jeusexit" that terminates the JEUS node through the inherited node controller
 * connection, or every clustered node when the all option is set.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import jeus.util.console.Option;

public class JeusExitCommand extends NodeControllerCommand
{
    // Options
    private Option allOption;

    public JeusExitCommand(String nodeName, String realNodeName)
    {
        super("jeusexit", 
              "terminate the JEUS node. This is same as \"down -e\". If the JEUS node is not down, terminate the engine container(s) of the JEUS node. After then teminate the manager of the JEUS node.", 
              nodeName, realNodeName);
        this.allOption = new Option("all", "terminate all of the clustered JEUS node(s).", true);
        registerArgument(this.allOption);
    }

    @Override
    public void run(PrintStream out) throws Exception
    {
        // If the connection cannot be opened, the command returns at once, and closeConnection is
        // not called.
        if (!openConnection(out))
        {
            return;
        }
        
        // The finally block closes the connection whether exit or exitAll succeeds or throws.
        try
        {
            if(this.allOption.isSet())
            {
                exitAll(out);
            }
            else
            {
                exit(out);
            }
        }
        finally
        {
            closeConnection();
        }
    }
}
