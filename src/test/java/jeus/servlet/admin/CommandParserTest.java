package jeus.servlet.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jeus.util.logging.JeusLogger;

import org.junit.Test;

/**
 * The web engine console's command parser, as WebAdmin runs it on each line typed.
 */
public class CommandParserTest {

	/** "suspend -cn" and "ti -l" with nothing after the option are parsed, not thrown on. */
	@Test
	public void anOptionWithoutItsValueIsParsed() {
		CommandParser parser = new CommandParser(null, (JeusLogger) JeusLogger.getLogger("jeus.servlet.admin"));

		assertNull(parser.parseCommand(new String[] {"suspend", "-cn"}));
		assertEquals(CommandParser.CMD_SUSPEND_WEBTOB, parser.cmdType);
		assertEquals("", parser.parameter.get(0));

		assertNull(parser.parseCommand(new String[] {"ti", "-l"}));
		assertEquals(CommandParser.CMD_THREAD_STAT_DETAIL, parser.cmdType);
		assertEquals(0, parser.parameter.size());
		assertTrue(parser.isRepeatable());
	}
}
