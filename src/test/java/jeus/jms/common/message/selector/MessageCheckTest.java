/*
 * Builds a MessageCheck from a selector string for each check and asks whether it selects a test
 * message. The checks cover comparisons, arithmetic, BETWEEN, IN, LIKE with ESCAPE, IS NULL,
 * unknown results from absent properties, hex literals, and selectors rejected at construction.
 * Messages come from message(), which sets color when given, plus weight, name and priority 7, and
 * gives each one a new ID from a shared counter.
 */
package jeus.jms.common.message.selector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.TextMessageImpl;

import org.junit.Test;

/**
 * Message selectors as a consumer's MessageCheck applies them: parsed by the selector grammar and
 * evaluated on each message.
 */
public class MessageCheckTest {
	/**
	 * Static across all tests, so IDs keep rising through a run and no two messages share one.
	 */
	private static int sequence;

	private static TextMessageImpl message(String color, int weight, String name) throws JMSException {
		TextMessageImpl message = new TextMessageImpl("body");
		message.setMessageID(new MessageID((short) 1, 1L, ++sequence));
		// A null color leaves the property absent instead of setting it.
		if (color != null)
			message.setStringProperty("color", color);
		message.setIntProperty("weight", weight);
		message.setStringProperty("name", name);
		// Priority 7 lets a selector test a header field: "JMSPriority > 6" holds for every
		// message made here.
		message.setJMSPriority(7);
		return message;
	}

	private static boolean selects(String selector, TextMessageImpl message) throws InvalidSelectorException {
		// A new MessageCheck is built on every call, so a selector that does not parse throws
		// InvalidSelectorException here.
		return new MessageCheck(selector).isSelectedMessage(message);
	}

	@Test
	public void comparisonsAndLogic() throws Exception {
		TextMessageImpl red = message("red", 10, "it's");
		TextMessageImpl blue = message("blue", 3, "a_b");
		assertTrue(selects("color = 'red'", red));
		assertFalse(selects("color = 'red'", blue));
		assertTrue(selects("weight > 5 AND color <> 'blue'", red));
		// red has weight 10: 10*2-1 = 19, so >= holds exactly at the boundary.
		assertTrue(selects("weight*2-1 >= 19", red));
		// blue has weight 3: 3-1 = 2 is not > 2, so the AND is false whatever NOT gives.
		assertFalse(selects("weight-1 > 2 AND NOT (color = 'blue')", blue));
		// color = 'green' is false, but priority 7 > 6 is true, so the OR selects blue.
		assertTrue(selects("color = 'green' OR JMSPriority > 6", blue));
		assertTrue(selects("weight BETWEEN 2 AND 4", blue));
		// 3 lies within the inclusive range 2..4, so NOT BETWEEN is false.
		assertFalse(selects("weight NOT BETWEEN 2 AND 4", blue));
	}

	@Test
	public void stringPredicates() throws Exception {
		TextMessageImpl red = message("red", 10, "it's");
		TextMessageImpl blue = message("blue", 3, "a_b");
		assertTrue(selects("color IN ('green', 'red')", red));
		assertTrue(selects("color NOT IN ('green', 'red')", blue));
		// A doubled quote inside a literal stands for one quote, so the literal matches the name
		// "it's".
		assertTrue(selects("name = 'it''s'", red));
		// The Java string '\\' is one backslash, so the selector reads LIKE 'a\_%' ESCAPE '\' and
		// '_' must match literally: "a_b" matches, "it's" does not.
		assertTrue(selects("name LIKE 'a\\_%' ESCAPE '\\'", blue));
		assertFalse(selects("name LIKE 'a\\_%' ESCAPE '\\'", red));
		// size is never set, so IS NULL holds; color is set, so IS NOT NULL holds.
		assertTrue(selects("size IS NULL AND color IS NOT NULL", red));
		// an absent property is unknown, so neither the test nor its negation selects
		assertFalse(selects("size = 'x'", red));
		assertFalse(selects("NOT (size = 'x')", red));
	}

	@Test
	public void likeMatchesAnEscapedCharacterAfterAPercent() throws Exception {
		// The % takes "a", the escaped _ matches the literal "_", then "b" ends the name.
		assertTrue(selects("name LIKE '%\\_b' ESCAPE '\\'", message("blue", 3, "a_b")));
	}

	@Test
	public void aNumberIsNotMatchedAsTextAfterAStringProperty() throws Exception {
		// weight is the int 10 and '10' is a string, so IN finds no match even after a clause that
		// compared strings.
		assertFalse(selects("color = 'red' AND weight IN ('10')", message("red", 10, "it's")));
	}

	@Test
	public void arithmeticOnAMissingPropertyIsUnknown() throws Exception {
		// weight + size is unknown because size is absent, so the comparison is unknown; OR with
		// the true color test still selects.
		assertTrue(selects("weight + size > 5 OR color = 'red'", message("red", 10, "it's")));
	}

	@Test
	public void parenthesesInsideAStringLiteralAreKept() throws Exception {
		// The literal itself contains parentheses, and the message's color is "(red)".
		assertTrue(selects("color = '(red)'", message("(red)", 10, "it's")));
	}

	@Test
	public void hexLiteralsBeyondIntRangeCompare() throws Exception {
		// 0xFFFFFFFF must be read as 4294967295, not wrapped to the int -1; 10 < 4294967295 holds,
		// while 10 < -1 would not.
		assertTrue(selects("weight < 0xFFFFFFFF", message("red", 10, "it's")));
	}

	@Test
	public void invalidSelectorsAreRejected() {
		// In order: a missing right operand, an unterminated string, and a doubled operator.
		String[] invalid = { "color = ", "'open", "weight >> 2" };
		for (int i = 0; i < invalid.length; i++) {
			try {
				new MessageCheck(invalid[i]);
				// Reached only if the constructor accepted the selector; the failure message names
				// the selector.
				fail(invalid[i]);
			} catch (InvalidSelectorException expected) {
			}
		}
	}
}
