/*
 * Changes which servlet engines WebCommander treats as selected for the other console commands.
 * -all copies the full engine and container lists into the selection; -s rebuilds it from the
 * 1-based positions englist prints; with neither option the selection stays as it was.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Iterator;

import jeus.util.console.Argument;
import jeus.util.console.MultipleArgumentedOption;
import jeus.util.console.Option;
import jeus.util.console.ToggleArguments;
import jeus.util.console.WebCommander;

/**
 * command class
 */
public class WCEngSelectCommand extends JeusMBeanCommand {

	private Option allEngines = new Option("all", "select all servlet engines", false);
	private MultipleArgumentedOption selectedEngines = new MultipleArgumentedOption("s", "engine-number",
			"space-seperated list of engines");

	public WCEngSelectCommand() {
		super("engselect", "select servlet engines", WebCommander.getMEJBUtility());

		registerArgument(new ToggleArguments(new Argument[] { allEngines, selectedEngines }));
	}

	public void run(PrintStream out) throws Exception {

		if (allEngines.isSet()) {
			WebCommander.updateSelectedEngineList(WebCommander.getAllEngineList());
			WebCommander.updateSelectedContainerList(WebCommander.getAllContainerList());
		} else if (selectedEngines.isSet()) {
			// The selection is cleared before parsing, so if every number is rejected no engine
			// remains selected.
			WebCommander.clearSelectedEngineList();
			WebCommander.clearSelectedContainerList();
			for (Iterator engineNums = selectedEngines.getValues().iterator(); engineNums.hasNext();) {
				String num = (String) engineNums.next();

				try {
					int ind = Integer.parseInt(num);
					// An out-of-range number ends the whole loop, while a non-numeric one is only
					// skipped: with three engines, -s x 2 9 1 selects engine 2 and never reaches
					// 1.
					if (ind >= 1 && ind <= WebCommander.getAllEngineList().size()) {
						String cname = WebCommander.getAllContainerList().get(ind - 1);

						WebCommander.addSelectedContainer(cname);
						WebCommander.addSelectedEngine(cname, WebCommander
								.getAllEngineList().get(cname));

					} else {
						out.println("   invalid engine numer. ignored : " + ind);

						// ok, some engines are ignored

						break;
					}
				} catch (Exception e) {
					out.println("   wrong engine numer. ignored : " + num);

					// ok, some engines are ignored

					continue;
				}
			}
		}
	}

}
