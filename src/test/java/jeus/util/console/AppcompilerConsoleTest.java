/*
 * Checks AppcompilerConsole parsing through checkArguments and mainMethod, and the Command
 * argument model through a small DownLike command. checkArguments either returns true with its
 * getters filled in or throws a JeusImproperCommanderException whose message names the offending
 * word. mainMethod prints to the console's out field and returns 0 or 1, so the mainMethod test
 * points out at a byte buffer to read what was printed.
 */
package jeus.util.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jeus.util.JeusImproperCommanderException;

import org.junit.Test;

/**
 * The application compiler console parsing its command line, and the argument rules of the
 * console commands.
 */
public class AppcompilerConsoleTest {
	private static AppcompilerConsole console() {
		return new AppcompilerConsole("appcompiler", "compile applications");
	}

	@Test
	public void parsesOptionsValuesAndTheApplication() throws Exception {
		AppcompilerConsole console = console();
		// -client takes the next word as its value and -D keeps the text after the D, so
		// client.jar and jeus.ejb.compiler.mode=rmic come back from their getters, and the word
		// left over is the application name.
		assertTrue(console.checkArguments(new String[] { "-verbose", "-keep", "-client", "client.jar",
				"-Djeus.ejb.compiler.mode=rmic", "-ejb-only", "app.ear" }));
		assertTrue(console.isVerbose());
		assertTrue(console.isKeep());
		assertFalse(console.isBatch());
		assertTrue(console.isEjbOnly());
		assertEquals("client.jar", console.getClientViewFileName());
		assertEquals("jeus.ejb.compiler.mode=rmic", console.getSystemPropertyAndValue());
		assertEquals("app.ear", console.getAppName());
		assertFalse(console.isDirTargeted());
	}

	@Test
	public void rejectsConflictingAndUnknownOptions() throws Exception {
		try {
			// -dir targets a directory, so naming an application as well must be refused.
			console().checkArguments(new String[] { "-dir", "/apps", "app.ear" });
			fail("-dir with an application name");
		} catch (JeusImproperCommanderException e) {
			assertTrue(e.getMessage().indexOf("dir option") >= 0);
		}
		try {
			console().checkArguments(new String[] { "-nosuch", "app.ear" });
			fail("unknown option");
		} catch (JeusImproperCommanderException e) {
			assertTrue(e.getMessage().indexOf("-nosuch") >= 0);
		}
		try {
			// -client as the last word has no value; the message names the placeholder
			// clientview_filename rather than the option.
			console().checkArguments(new String[] { "-client" });
			fail("option without its value");
		} catch (JeusImproperCommanderException e) {
			assertTrue(e.getMessage().indexOf("clientview_filename") >= 0);
		}
		AppcompilerConsole dir = console();
		// -dir alone is accepted without an application, and the directory is read back.
		assertTrue(dir.checkArguments(new String[] { "-dir", "/apps" }));
		assertTrue(dir.isDirTargeted());
		assertEquals("/apps", dir.getDirectoryName());
	}

	@Test
	public void mainMethodShowsHelpAndRejectsBadArguments() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		AppcompilerConsole console = console();
		// out is the stream the console prints to; pointing it at a buffer lets the test read the
		// help text.
		console.out = new PrintStream(bytes, true);
		assertEquals(0, console.mainMethod(new String[] { "-help" }));
		assertTrue(bytes.toString().indexOf("[-keep]") >= 0);

		AppcompilerConsole bad = console();
		bad.out = new PrintStream(new ByteArrayOutputStream(), true);
		// Two application names are refused with status 1.
		assertEquals(1, bad.mainMethod(new String[] { "a.ear", "b.ear" }));

		// main runs the console's own rules, and shows the help of one option
		bytes.reset();
		bad = console();
		bad.out = new PrintStream(bytes, true);
		// The test expects the exact wording of the conflict message at the very start of the
		// output.
		assertEquals(1, bad.mainMethod(new String[] { "-ejb-only", "-web-only", "app.ear" }));
		assertTrue(bytes.toString(), bytes.toString().startsWith("Please choose only one option, [-ejb-only] or [-web-only]."));
		bytes.reset();
		console = console();
		console.out = new PrintStream(bytes, true);
		// -help followed by an option name prints only that option's help: the keep example
		// appears and the verbose usage does not.
		assertEquals(0, console.mainMethod(new String[] { "-help", "keep" }));
		assertTrue(bytes.toString(), bytes.toString().indexOf("appcompiler -keep app") >= 0 && bytes.toString().indexOf("[-verbose]") < 0);
	}

	/**
	 * A command like "downcon [-node node_name | container_name]" where the container may be "all".
	 */
	private static class DownLike extends Command {
		final ArgumentedOption node = new ArgumentedOption("node", "node_name", "the node");
		final Argument container = new Argument("container_name", "the container");
		final DefinedValue all = new DefinedValue("all", "every container");
		final OptionalArgument mode = new OptionalArgument("mode", "the mode");

		DownLike() {
			super("downlike", "down something");
			// container accepts the defined value all and mode accepts fast or safe, with
			// different flags in the two calls; the wrong cases below expect slow to be refused
			// for mode while c1 stands as a container.
			container.setDefinedValues(new DefinedValue[] { all }, false);
			mode.setDefinedValues(new DefinedValue[] { new DefinedValue("fast", "fast"), new DefinedValue("safe", "safe") }, true);
			// node and container form a toggle, so a call must supply one of them and not both, as
			// the wrong cases below expect.
			registerArgument(new ToggleArguments(new Argument[] { node, container }));
			registerArgument(mode);
		}

		public void run(PrintStream out) {
		}
	}

	@Test
	public void commandArgumentsFollowTogglesAndDefinedValues() throws Exception {
		DownLike command = new DownLike();
		// ALL in capitals still matches the defined value all, so the test expects the match to
		// ignore case.
		command.consume(new String[] { "ALL", "fast" });
		assertTrue(command.container.isDefinedValue(command.all));
		assertEquals("fast", command.mode.getValue());
		// The same command consumes a second time, and the container set by the earlier call must
		// read as unset, so each consume starts from a clean state.
		command.consume(new String[] { "-node", "n1" });
		assertEquals("n1", command.node.getValue());
		assertFalse(command.container.isSet());

		// Case 0 gives neither side of the toggle, case 1 gives both, and case 2 gives a mode
		// outside fast and safe.
		String[][] wrong = { {}, { "-node", "n1", "c1" }, { "c1", "slow" } };
		for (int i = 0; i < wrong.length; i++) {
			try {
				command.consume(wrong[i]);
				fail("accepted case " + i);
			} catch (JeusImproperCommanderException e) {
				// expected
			}
		}
	}
}
