/*
 * Couples a parse table and a lexer through the SSYacc base class, and keeps the text of each
 * grammar production at the array index equal to its production number. printProductionInfo turns
 * a number back into that text for logging. Numbers the grammar leaves unused hold empty strings
 * so that index and number stay equal; dropping one of those entries would shift every later text
 * onto the wrong number. The right sides show which operand shapes the grammar accepts, such as
 * Num OpAdv Ident (77) beside Num OpAdv Num (74).
 */
package jeus.jms.common.message.selector;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccTable;

import jeus.util.logging.JeusLogger;

/**
 * Parser of message selectors. Every reduction builds a tree node whose lexeme's token is the
 * number of its production and whose subtrees are the elements of the production's right side;
 * MessageSelector evaluates that tree. parse() returns true on a syntax error.
 */
public class jmsSelectorYaccClass extends SSYacc implements jmsSelectorConstant {
	/**
	 * The productions by number (empty: a number the grammar leaves unused). Right sides name the
	 * tokens of jmsSelectorConstant and the nonterminals of the grammar.
	 */
	private static final String[] PRODUCTIONS = {
		/* 0 */ "Start -> Selector",
		/* 1 */ "Selector -> Cond",
		/* 2 */ "Cond -> NOT Cond",
		/* 3 */ "Cond -> Cond AND Cond",
		/* 4 */ "Cond -> Cond OR Cond",
		/* 5 */ "Cond -> ( Cond )",
		/* 6 */ "Cond -> Cond OpBasic Cond",
		/* 7 */ "NotOpt -> ",
		/* 8 */ "NotOpt -> NOT",
		/* 9 */ "EscOpt -> ",
		/* 10 */ "EscOpt -> ESCAPE Str",
		/* 11 */ "",
		/* 12 */ "OpBasic -> =",
		/* 13 */ "OpBasic -> <>",
		/* 14 */ "OpComp -> >",
		/* 15 */ "OpComp -> >=",
		/* 16 */ "OpComp -> <",
		/* 17 */ "OpComp -> <=",
		/* 18 */ "OpAdv -> OpBasic",
		/* 19 */ "OpAdv -> OpComp",
		/* 20 */ "Cond -> Ident NotOpt IN ( ArgList )",
		/* 21 */ "Cond -> Ident IS NotOpt NULL",
		/* 22 */ "Cond -> Ident NotOpt BETWEEN Num AND Num",
		/* 23 */ "",
		/* 24 */ "",
		/* 25 */ "",
		/* 26 */ "Cond -> Ident NotOpt LIKE Str EscOpt",
		/* 27 */ "ArgList -> Str",
		/* 28 */ "ArgList -> ArgList , ArgList",
		/* 29 */ "Ident -> header",
		/* 30 */ "Ident -> identifier",
		/* 31 */ "Num -> Ident + Ident",
		/* 32 */ "Num -> Ident - Ident",
		/* 33 */ "Num -> Ident * Ident",
		/* 34 */ "Num -> Ident / Ident",
		/* 35 */ "Num -> + Ident",
		/* 36 */ "Num -> - Ident",
		/* 37 */ "Num -> Num + Num",
		/* 38 */ "Num -> Num - Num",
		/* 39 */ "Num -> Num * Num",
		/* 40 */ "Num -> Num / Num",
		/* 41 */ "",
		/* 42 */ "",
		/* 43 */ "",
		/* 44 */ "",
		/* 45 */ "Num -> Num + Ident",
		/* 46 */ "Num -> Num - Ident",
		/* 47 */ "Num -> Num * Ident",
		/* 48 */ "Num -> Num / Ident",
		/* 49 */ "Num -> Ident + Num",
		/* 50 */ "Num -> Ident - Num",
		/* 51 */ "Num -> Ident * Num",
		/* 52 */ "Num -> Ident / Num",
		/* 53 */ "",
		/* 54 */ "",
		/* 55 */ "",
		/* 56 */ "",
		/* 57 */ "Num -> Num signed long",
		/* 58 */ "Num -> Num signed double",
		/* 59 */ "",
		/* 60 */ "",
		/* 61 */ "",
		/* 62 */ "",
		/* 63 */ "",
		/* 64 */ "",
		/* 65 */ "",
		/* 66 */ "",
		/* 67 */ "Num -> Ident signed long",
		/* 68 */ "Num -> Ident signed double",
		/* 69 */ "",
		/* 70 */ "",
		/* 71 */ "",
		/* 72 */ "",
		/* 73 */ "Num -> ( Num )",
		/* 74 */ "Cond -> Num OpAdv Num",
		/* 75 */ "",
		/* 76 */ "Cond -> Ident OpAdv Ident",
		/* 77 */ "Cond -> Num OpAdv Ident",
		/* 78 */ "Cond -> Ident OpAdv Num",
		/* 79 */ "",
		/* 80 */ "",
		/* 81 */ "",
		/* 82 */ "",
		/* 83 */ "Cond -> Ident",
		/* 84 */ "BoolLit -> TRUE",
		/* 85 */ "BoolLit -> FALSE",
		/* 86 */ "Cond -> BoolLit",
		/* 87 */ "Cond -> Ident OpBasic BoolLit",
		/* 88 */ "Cond -> BoolLit OpBasic Ident",
		/* 89 */ "StrExpr -> Str",
		/* 90 */ "StrExpr -> NULL",
		/* 91 */ "Cond -> StrExpr OpBasic StrExpr",
		/* 92 */ "Cond -> Ident OpBasic StrExpr",
		/* 93 */ "Cond -> StrExpr OpBasic Ident",
		/* 94 */ "Str -> Body '",
		/* 95 */ "Body -> Body chars",
		/* 96 */ "Body -> chars",
		/* 97 */ "Body -> Body ''",
		/* 98 */ "",
		/* 99 */ "Num -> long",
		/* 100 */ "Num -> + long",
		/* 101 */ "Num -> signed long",
		/* 102 */ "",
		/* 103 */ "Num -> octal",
		/* 104 */ "Num -> + octal",
		/* 105 */ "Num -> hex",
		/* 106 */ "Num -> + hex",
		/* 107 */ "Num -> double",
		/* 108 */ "Num -> + double",
		/* 109 */ "Num -> signed double",
		/* 110 */ ""
	};

	/**
	 * Both arguments pass unchanged to SSYacc, which runs the parse; this class adds no instance
	 * state of its own.
	 */
	public jmsSelectorYaccClass(SSYaccTable table, SSLex lex) {
		super(table, lex);
	}

	/**
	 * Logs the production of a tree node after the given prefix.
	 */
	public static void printProductionInfo(JeusLogger logger, String prefix, int production) {
		// Numbers outside the table (negative, or 111 and above, since entries 0 to 110 exist)
		// give an empty text instead of an ArrayIndexOutOfBoundsException, so any number can still
		// be logged. An unused number such as 11 also gives an empty text. For example, 3 gives
		// "Cond -> Cond AND Cond".
		String info = production >= 0 && production < PRODUCTIONS.length
				? PRODUCTIONS[production] : "";
		// With production 74 the logged line is the prefix followed by "[74] Cond -> Num OpAdv
		// Num"; an out-of-range number logs as the prefix, the bracketed number and a trailing
		// space.
		logger.directLog(prefix + "[" + production + "] " + info);
	}
}
