/*
 * Turns a selector string into a syntax tree. ParenResolver first drops parentheses around lone
 * property names, then a table-driven lexer and parser read the result. The tables are built once
 * per instance and reused by every parse call.
 */
package jeus.jms.common.message.selector;

import com.sandstone.vparse.SSLexStringConsumer;
import com.sandstone.vparse.SSYaccStackElement;

import javax.jms.InvalidSelectorException;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JMS;

public class SelectorParser {
	private jmsSelectorLexTable selectorLexTable = new jmsSelectorLexTable();
	private jmsSelectorYaccTable selectorYaccTable = new jmsSelectorYaccTable();

	public SSYaccStackElement parse(String selectorString)
			throws InvalidSelectorException {
		
		// strip parentheses around property-name-only conditions before parsing
		selectorString = new ParenResolver().resolveParen(selectorString);

		SSLexStringConsumer selector = new SSLexStringConsumer(selectorString);

		jmsSelectorLexClass selectorLex = new jmsSelectorLexClass(
				selectorLexTable, selector);
		jmsSelectorYaccClass parser = new jmsSelectorYaccClass(selectorYaccTable,
				selectorLex);

		// A true result signals a syntax error; the message quotes the string after parenthesis
		// removal.
		if (parser.parse() == true) {
			throw new InvalidSelectorException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JMS._4706, selectorString));
		} else {
			return parser.treeRoot();
		}
	}
}
