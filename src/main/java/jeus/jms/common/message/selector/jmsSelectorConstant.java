package jeus.jms.common.message.selector;

/**
 * Token codes of the message selector lexer, shared by jmsSelectorLexTable, jmsSelectorLexClass
 * and the parser tables. Leaves of a selector tree carry these codes; inner nodes carry the
 * number of the production that built them.
 */
public interface jmsSelectorConstant {
	int jmsSelectorHeaderId = 1;
	int jmsSelectorIdentifier = 2;
	int jmsSelectorLong = 3;
	int jmsSelectorSignedLong = 4;
	int jmsSelectorOctal = 5;
	int jmsSelectorHex = 6;
	int jmsSelectorDouble = 7;
	int jmsSelectorSignedDouble = 8;
	/** characters of a string literal between quotes or escaped quotes */
	int jmsSelectorChars = 9;
	/** an escaped quote ('') inside a string literal */
	int jmsSelectorQuoteQuote = 10;
	/** the closing quote of a string literal */
	int jmsSelectorQuoteEnd = 11;
	int jmsSelectorTrue = 12;
	int jmsSelectorFalse = 13;
	int jmsSelectorNull = 14;
	int jmsSelectorNot = 15;
	int jmsSelectorAnd = 16;
	int jmsSelectorOr = 17;
	int jmsSelectorBetween = 18;
	int jmsSelectorLike = 19;
	int jmsSelectorIn = 20;
	int jmsSelectorIs = 21;
	int jmsSelectorEscape = 22;
	int jmsSelectorEq = 23;
	int jmsSelectorNe = 24;
	int jmsSelectorGt = 25;
	int jmsSelectorGe = 26;
	int jmsSelectorLt = 27;
	int jmsSelectorLe = 28;
	int jmsSelectorPlus = 29;
	int jmsSelectorMinus = 30;
	int jmsSelectorStar = 31;
	int jmsSelectorSlash = 32;
	int jmsSelectorLParen = 33;
	int jmsSelectorRParen = 34;
	int jmsSelectorComma = 35;
	/** a whole string literal as the table reads it; the lexer class splits it up */
	int jmsSelectorString = 36;
}
