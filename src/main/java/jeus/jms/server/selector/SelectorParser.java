/*
 * Turns a selector string into the parse tree of the selector grammar. It first strips parentheses
 * around bare names with ParenResolver, then feeds the result through a string consumer, the lexer
 * and the parser.
 */
package jeus.jms.server.selector;

import com.sandstone.vparse.SSLexStringConsumer;
import com.sandstone.vparse.SSYaccStackElement;

import javax.jms.InvalidSelectorException;

import jeus.jms.common.message.selector.jmsSelectorLexClass;
import jeus.jms.common.message.selector.jmsSelectorLexTable;
import jeus.jms.common.message.selector.jmsSelectorYaccClass;
import jeus.jms.common.message.selector.jmsSelectorYaccTable;
import jeus.jms.server.JMSServer;
import jeus.util.ErrorMsgManager;

public class SelectorParser {
	jmsSelectorLexTable selectorLexTable;
	jmsSelectorYaccTable selectorYaccTable;

	SSLexStringConsumer selector;
	jmsSelectorLexClass selectorLex;
	jmsSelectorYaccClass parser;

	/**
	 * The lexer and parser tables are built once and reused by each parse call on this instance.
	 * The consumer, lexer and parser fields are rebuilt on every call.
	 */
	public SelectorParser() {
		this.selectorLexTable = new jmsSelectorLexTable();
		this.selectorYaccTable = new jmsSelectorYaccTable();
	}

	public SSYaccStackElement parse(String selectorString)
		 throws InvalidSelectorException {
	    ParenResolver resolver = new ParenResolver();
 		// An empty or null string fails here with IllegalArgumentException, before any lexing
 		// starts.
 		selectorString = resolver.resolveParen(selectorString);
		JMSServer.log(
			"[JMS] SelectorParser parses new selectorString:" + selectorString);
		selector = new SSLexStringConsumer(selectorString);
		selectorLex = new jmsSelectorLexClass(selectorLexTable, selector);
		parser = new jmsSelectorYaccClass(selectorYaccTable, selectorLex);
		// parse() returning false means success and yields the tree root; any other outcome
		// becomes InvalidSelectorException.
		if (!parser.parse()) {
			return parser.treeRoot();
		} else {
			throw new InvalidSelectorException(
				ErrorMsgManager.getLocalizedString(4560));
		}
	}
}
