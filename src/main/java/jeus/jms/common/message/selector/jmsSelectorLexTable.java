package jeus.jms.common.message.selector;

import com.sandstone.vparse.SSLexTable;

/**
 * Lexical rules of the message selector language (JMS 1.1, 3.8.1.1). The longest match wins, and
 * of rules matching the same length the one listed first: so keywords come before identifiers,
 * header field names before other identifiers and octal before decimal constants. Keywords match
 * in any case; identifiers keep theirs. A sign directly followed by digits belongs to the number.
 */
public class jmsSelectorLexTable extends SSLexTable implements jmsSelectorConstant {
	private static final String DOUBLE =
		"(?:(?:[0-9]+\\.[0-9]*|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?|[0-9]+[eE][+-]?[0-9]+)[fFdD]?|[0-9]+[fFdD]";

	private static final String[] PATTERNS = {
		"[ \\t\\r\\n\\f]+",
		"'(?:[^']|'')*'",
		"(?i)NOT", "(?i)AND", "(?i)OR", "(?i)BETWEEN", "(?i)LIKE", "(?i)IN", "(?i)IS", "(?i)ESCAPE",
		"(?i)NULL", "(?i)TRUE", "(?i)FALSE",
		"JMSDeliveryMode|JMSPriority|JMSMessageID|JMSTimestamp|JMSCorrelationID|JMSType",
		"[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}]*",
		"0[xX][0-9a-fA-F]+",
		"0[0-7]+",
		DOUBLE,
		"[0-9]+[lL]?",
		"[+-](?:" + DOUBLE + ")",
		"[+-][0-9]+[lL]?",
		"<>", ">=", "<=", "=", ">", "<", "\\+", "-", "\\*", "/", "\\(", "\\)", ",",
	};

	private static final int[] TOKENS = {
		IGNORE,
		jmsSelectorString,
		jmsSelectorNot, jmsSelectorAnd, jmsSelectorOr, jmsSelectorBetween, jmsSelectorLike, jmsSelectorIn,
		jmsSelectorIs, jmsSelectorEscape, jmsSelectorNull, jmsSelectorTrue, jmsSelectorFalse,
		jmsSelectorHeaderId,
		jmsSelectorIdentifier,
		jmsSelectorHex,
		jmsSelectorOctal,
		jmsSelectorDouble,
		jmsSelectorLong,
		jmsSelectorSignedDouble,
		jmsSelectorSignedLong,
		jmsSelectorNe, jmsSelectorGe, jmsSelectorLe, jmsSelectorEq, jmsSelectorGt, jmsSelectorLt,
		jmsSelectorPlus, jmsSelectorMinus, jmsSelectorStar, jmsSelectorSlash, jmsSelectorLParen,
		jmsSelectorRParen, jmsSelectorComma,
	};

	public jmsSelectorLexTable() {
		super(PATTERNS, TOKENS, false);
	}
}
