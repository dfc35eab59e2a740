/*
 * Console command "resyncds" that takes a container option and an export-name argument but does no
 * recovery itself; running it only prints a message pointing to tmresync.
 */
package jeus.util.console.command.connectionpool;

import java.io.PrintStream;

import jeus.util.console.Argument;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.command.JeusMBeanCommand;

public class JDBCResyncCommand extends JeusMBeanCommand {
	private ArgumentedOption conOption =
		new ArgumentedOption(
			"con",
			"container_name",
			"container in which JDBC Datasource is located ",
			"use container.name");
	
	private Argument exportNameArg;

	public JDBCResyncCommand() {
		super("resyncds", "recover JDBC datasource transactions. The target pool should exist.");
		registerArgument(conOption);
		
		exportNameArg = new Argument("export_name", "export name of DataSource");
		registerArgument(exportNameArg);
	}

	public void run(PrintStream out) throws Exception {
		// Neither conOption nor exportNameArg is read here, so any values the user passes have no
		// effect.
		out.println("please use tmresync command instead : tmresync sql export-name");
		return;
	}
}
