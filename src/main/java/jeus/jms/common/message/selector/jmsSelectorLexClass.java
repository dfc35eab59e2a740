package jeus.jms.common.message.selector;

import java.util.LinkedList;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexConsumer;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSLexTable;

/**
 * Lexer of message selectors. A string literal is handed to the parser in pieces: the characters
 * up to the first escaped quote (possibly none), then each escaped quote ('') and the characters
 * after it, then the closing quote. The grammar joins the pieces again, an escaped quote giving
 * one quote character.
 */
public class jmsSelectorLexClass extends SSLex implements jmsSelectorConstant {
	private final LinkedList pending = new LinkedList();

	public jmsSelectorLexClass(SSLexTable table, SSLexConsumer consumer) {
		super(table, consumer);
	}

	public SSLexLexeme next() {
		if (!pending.isEmpty())
			return (SSLexLexeme) pending.removeFirst();

		SSLexLexeme lexeme = super.next();
		if (lexeme == null || lexeme.token() != jmsSelectorString)
			return lexeme;

		String text = new String(lexeme.lexeme());
		// without the enclosing quotes; -1 keeps the empty pieces around adjacent escaped quotes
		String[] pieces = text.substring(1, text.length() - 1).split("''", -1);
		pending.add(new SSLexLexeme(pieces[0], jmsSelectorChars, lexeme.line(), lexeme.offset()));
		for (int i = 1; i < pieces.length; i++) {
			pending.add(new SSLexLexeme("''", jmsSelectorQuoteQuote, lexeme.line(), lexeme.offset()));
			if (pieces[i].length() > 0)
				pending.add(new SSLexLexeme(pieces[i], jmsSelectorChars, lexeme.line(), lexeme.offset()));
		}
		pending.add(new SSLexLexeme("'", jmsSelectorQuoteEnd, lexeme.line(), lexeme.offset()));
		return (SSLexLexeme) pending.removeFirst();
	}
}
