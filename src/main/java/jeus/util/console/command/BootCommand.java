/*
 * A console command that opens a node controller connection and boots the JEUS Manager, or every
 * clustered manager with -all, then prints the outcome. Once the connection is opened, the finally
 * block closes it on every path.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.List;

import jeus.server.BootFailureException;
import jeus.util.console.Option;

public class BootCommand extends NodeControllerCommand {
	private Option allOption = new Option("all", "boot all JEUS Manager clustered", true);
	
	public BootCommand(String nodeName, String realNodeName) {
		super("boot", "boot the JEUS Manager", nodeName, realNodeName);

		registerArgument(allOption);
	}

	public void run(PrintStream out) throws Exception{
		// If the connection cannot be opened, the command returns without booting and without
		// calling closeConnection.
		if (!openConnection(out)) {
			return;
		}
		try {
                        if( !allOption.isSet()) {
                                List v = stub.boot();
                                writeBootLog(v, out);
                        }
                        else {
                                // With -all, each returned entry is printed as one successfully
                                // booted name.
                                List v = stub.bootall(false);
                                for(int i = 0; i < v.size(); i++) {
                                        out.println(v.get(i)+" boot done");
                                }
                        }
                } catch (BootFailureException ex) {
                        // A BootFailureException is reported as a failure line instead of being
                        // propagated. Other exceptions still propagate after the connection is
                        // closed.
                        out.println(nodeName + " boot failed" );
                        return;
		} finally {
			closeConnection();
		}
        }

	/**
	 * Prints the success line first, then each returned entry, cast to String.
	 */
	private void writeBootLog(List v, PrintStream out) {
		out.println(nodeName + " boot done");
		for (int i = 0; i < v.size(); i++) {
			out.println((String)v.get(i));
		}
	}
}
