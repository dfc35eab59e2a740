/*
 * Lists servlet engines known to WebCommander, either the current selection or every engine
 * numbered from 1. Those numbers are the positions engselect -s accepts, since that command maps n
 * to entry n-1 of the same container list.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Iterator;

import jeus.management.JMXUtility;
import jeus.util.console.Argument;
import jeus.util.console.Option;
import jeus.util.console.ToggleArguments;
import jeus.util.console.WebCommander;

/**
 * command class
 */
public class WCEngListCommand extends JeusMBeanCommand {

	private Option allEngines = new Option("all", "all servlet engines", false);
	private Option currentEngines = new Option("current", "currently selected servlet engines", false);

	public WCEngListCommand() {
		super("englist", "list all servlet engine list", WebCommander.getMEJBUtility());

		registerArgument(new ToggleArguments(new Argument[] { allEngines, currentEngines }));
	}

	public void run(PrintStream out) throws Exception {

		out.println("");
		// Any run without -current, including one with no option at all, takes the full-list
		// branch.
		if (currentEngines.isSet()) {
			out.println("  * " + WebCommander.getSelectedContainerList().size() + " servlet engines selected");
			for (Iterator it = WebCommander.getSelectedContainerList().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Container names key the engine maps, so each name leads to its bean and the
				// printed label comes from that bean's object name.
				out.println("  - "
						+ JMXUtility.getNameValue(WebCommander.getSelectedEngineList().get(key).getObjectName()));
			}
		} else {
			out.println(" ** " + allEngines.getName() + " servlet engine list ** ");
			out.println("  * total " + WebCommander.getAllContainerList().size() + " servlet engines");
			int i = 0;
			for (Iterator it = WebCommander.getAllContainerList().iterator(); it.hasNext(); i++) {
				String key = (String) it.next();
				out.println("  - (" + (i + 1) + ") "
						+ JMXUtility.getNameValue(WebCommander.getAllEngineList().get(key).getObjectName()));
			}
		}
		out.println("");

	}

}
