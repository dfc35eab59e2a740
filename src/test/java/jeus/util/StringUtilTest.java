package jeus.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A console's words joined back into one argument, such as the message selector of the JMS
 * console's dest -m.
 */
public class StringUtilTest {

	@Test
	public void getLastStringKeepsTheLastWord() {
		String[] cmds = { "dest", "-m", "AdminQueue", "JMSPriority", ">", "4" };
		assertEquals("JMSPriority > 4", StringUtil.getLastString(cmds, 3, -1));
		assertEquals("JMSPriority", StringUtil.getLastString(cmds, 3, 3));
	}
}
