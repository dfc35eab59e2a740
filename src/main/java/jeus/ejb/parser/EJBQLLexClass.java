/*
 * Declares the numeric token codes an EJB QL lexer reports and turns any code back into readable
 * text for messages and tracing. The lexer starts without an input source, and setConsumer
 * attaches one before each scan. The codes run from 52 to 121 with no gaps: first come identifiers
 * and literals, then punctuation and operators, then keywords and function names. tokenToString
 * also knows -2 for a lexing error and -1 for end of input. It returns a fallback text for any
 * other code, including 0.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexConsumer;
import com.sandstone.vparse.SSLexTable;

class EJBQLLexClass extends SSLex {
	/**
	 * This is not a token code, and tokenToString has no case for 0, so passing it yields the
	 * fallback text.
	 */
	static final int EJBQLLexExprMain = 0;
	static final int EJBQLLexTokenIDEN = 52;
	static final int EJBQLLexTokenSTRING = 53;
	static final int EJBQLLexTokenCHARACTER = 54;
	static final int EJBQLLexTokenDEC = 55;
	static final int EJBQLLexTokenFLOAT0 = 56;
	static final int EJBQLLexTokenFLOAT1 = 57;
	static final int EJBQLLexTokenFLOAT2 = 58;
	static final int EJBQLLexTokenLPAREN = 59;
	static final int EJBQLLexTokenRPAREN = 60;
	/**
	 * The "E" code is the equals sign, as tokenToString shows by mapping it to "=".
	 */
	static final int EJBQLLexTokenE = 61;
	static final int EJBQLLexTokenGT = 62;
	static final int EJBQLLexTokenGTE = 63;
	static final int EJBQLLexTokenLT = 64;
	static final int EJBQLLexTokenLTE = 65;
	static final int EJBQLLexTokenNE = 66;
	static final int EJBQLLexTokenMUL = 67;
	static final int EJBQLLexTokenDIV = 68;
	/**
	 * The unary sign codes print as words ("UPlus", "UMinus"), while the binary operators at 71
	 * and 72 print as "+" and "-", so trace output can tell them apart.
	 */
	static final int EJBQLLexTokenUPlus = 69;
	static final int EJBQLLexTokenUMinus = 70;
	static final int EJBQLLexTokenPlus = 71;
	static final int EJBQLLexTokenMinus = 72;
	static final int EJBQLLexTokenNAV = 73;
	static final int EJBQLLexTokenCOMMA = 74;
	static final int EJBQLLexTokenINPUT = 75;
	static final int EJBQLLexTokenSELECT = 76;
	static final int EJBQLLexTokenFROM = 77;
	static final int EJBQLLexTokenWHERE = 78;
	static final int EJBQLLexTokenNULL = 79;
	static final int EJBQLLexTokenTRUE = 80;
	static final int EJBQLLexTokenFALSE = 81;
	static final int EJBQLLexTokenNOT = 82;
	static final int EJBQLLexTokenAND = 83;
	static final int EJBQLLexTokenOR = 84;
	static final int EJBQLLexTokenBETWEEN = 85;
	static final int EJBQLLexTokenLIKE = 86;
	static final int EJBQLLexTokenIN = 87;
	static final int EJBQLLexTokenAS = 88;
	static final int EJBQLLexTokenUNKNOWN = 89;
	static final int EJBQLLexTokenEMPTY = 90;
	static final int EJBQLLexTokenIS = 91;
	static final int EJBQLLexTokenESCAPE = 92;
	static final int EJBQLLexTokenCONCAT = 93;
	static final int EJBQLLexTokenSUBSTRING = 94;
	static final int EJBQLLexTokenLENGTH = 95;
	static final int EJBQLLexTokenLOCATE = 96;
	static final int EJBQLLexTokenABS = 97;
	static final int EJBQLLexTokenSQRT = 98;
	static final int EJBQLLexTokenOBJECT = 99;
	static final int EJBQLLexTokenDISTINCT = 100;
	static final int EJBQLLexTokenMEMBER = 101;
	static final int EJBQLLexTokenOF = 102;
	/**
	 * ORDERBY is a single code, separate from the ORDER (117) and BY (116) codes; tokenToString
	 * prints it without a space as "ORDERBY".
	 */
	static final int EJBQLLexTokenORDERBY = 103;
	static final int EJBQLLexTokenORACLEHINT = 104;
	static final int EJBQLLexTokenMIN = 105;
	static final int EJBQLLexTokenMAX = 106;
	static final int EJBQLLexTokenCOUNT = 107;
	static final int EJBQLLexTokenAVG = 108;
	static final int EJBQLLexTokenSUM = 109;
	static final int EJBQLLexTokenEXISTS = 110;
	static final int EJBQLLexTokenANY = 111;
	static final int EJBQLLexTokenALL = 112;
	static final int EJBQLLexTokenSOME = 113;
	static final int EJBQLLexTokenASC = 114;
	static final int EJBQLLexTokenDESC = 115;
	static final int EJBQLLexTokenBY = 116;
	static final int EJBQLLexTokenORDER = 117;
	static final int EJBQLLexTokenGROUP = 118;
	static final int EJBQLLexTokenHAVING = 119;
	static final int EJBQLLexTokenUNIQUE = 120;
	static final int EJBQLLexTokenMOD = 121;

	/**
	 * EJBQLParser passes a null consumer here, so setConsumer must be called before anything reads
	 * input.
	 */
	EJBQLLexClass(SSLexTable lextable, SSLexConsumer lexconsumer) {
		super(lextable, lexconsumer);
	}

	/**
	 * Rebinds the inherited input source so that one lexer instance can scan many query strings in
	 * turn.
	 */
	public void setConsumer(SSLexConsumer lexconsumer) {
		m_consumer = lexconsumer;
		// A new one-element character buffer is allocated on every call, so the buffer used with
		// the previous consumer is not shared with the new one.
		m_currentChar = new char[1];
	}

	/**
	 * Uses a plain switch from code to label, for example 63 gives ">=" and 103 gives "ORDERBY".
	 * Keyword labels are upper case and literal kinds are lower case.
	 */
	public String tokenToString(int token) {
		switch (token) {
		// -2 is the code for a lexing error; it has no named constant here.
		case -2:
			return "%error";

		case EJBQLLexTokenIDEN:
			return "id";

		case EJBQLLexTokenSTRING:
			return "string";

		case EJBQLLexTokenCHARACTER:
			return "character";

		case EJBQLLexTokenDEC:
			return "dec";

		case EJBQLLexTokenFLOAT0:
			return "float0";

		case EJBQLLexTokenFLOAT1:
			return "float1";

		case EJBQLLexTokenFLOAT2:
			return "float2";

		case EJBQLLexTokenLPAREN:
			return "(";

		case EJBQLLexTokenRPAREN:
			return ")";

		case EJBQLLexTokenE:
			return "=";

		case EJBQLLexTokenGT:
			return ">";

		case EJBQLLexTokenGTE:
			return ">=";

		case EJBQLLexTokenLT:
			return "<";

		case EJBQLLexTokenLTE:
			return "<=";

		case EJBQLLexTokenNE:
			return "<>";

		case EJBQLLexTokenMUL:
			return "*";

		case EJBQLLexTokenDIV:
			return "/";

		case EJBQLLexTokenUPlus:
			return "UPlus";

		case EJBQLLexTokenUMinus:
			return "UMinus";

		case EJBQLLexTokenPlus:
			return "+";

		case EJBQLLexTokenMinus:
			return "-";

		case EJBQLLexTokenNAV:
			return ".";

		case EJBQLLexTokenCOMMA:
			return ",";

		case EJBQLLexTokenINPUT:
			return "?";

		case EJBQLLexTokenSELECT:
			return "SELECT";

		case EJBQLLexTokenFROM:
			return "FROM";

		case EJBQLLexTokenWHERE:
			return "WHERE";

		case EJBQLLexTokenNULL:
			return "NULL";

		case EJBQLLexTokenTRUE:
			return "TRUE";

		case EJBQLLexTokenFALSE:
			return "FALSE";

		case EJBQLLexTokenNOT:
			return "NOT";

		case EJBQLLexTokenAND:
			return "AND";

		case EJBQLLexTokenOR:
			return "OR";

		case EJBQLLexTokenBETWEEN:
			return "BETWEEN";

		case EJBQLLexTokenLIKE:
			return "LIKE";

		case EJBQLLexTokenIN:
			return "IN";

		case EJBQLLexTokenAS:
			return "AS";

		case EJBQLLexTokenUNKNOWN:
			return "UNKNOWN";

		case EJBQLLexTokenEMPTY:
			return "EMPTY";

		case EJBQLLexTokenIS:
			return "IS";

		case EJBQLLexTokenESCAPE:
			return "ESCAPE";

		case EJBQLLexTokenCONCAT:
			return "CONCAT";

		case EJBQLLexTokenSUBSTRING:
			return "SUBSTRING";

		case EJBQLLexTokenLENGTH:
			return "LENGTH";

		case EJBQLLexTokenLOCATE:
			return "LOCATE";

		case EJBQLLexTokenABS:
			return "ABS";

		case EJBQLLexTokenSQRT:
			return "SQRT";

		case EJBQLLexTokenOBJECT:
			return "OBJECT";

		case EJBQLLexTokenDISTINCT:
			return "DISTINCT";

		case EJBQLLexTokenMEMBER:
			return "MEMBER";
			
		case EJBQLLexTokenOF:
			return "OF";
			
		case EJBQLLexTokenORDERBY:
			return "ORDERBY";
			
		case EJBQLLexTokenORACLEHINT:
			return "ORACLEHINT";
			
		case EJBQLLexTokenMIN:
			return "MIN";

		case EJBQLLexTokenMAX:
			return "MAX";

		case EJBQLLexTokenCOUNT:
			return "COUNT";

		case EJBQLLexTokenAVG:
			return "AVG";

		case EJBQLLexTokenSUM:
			return "SUM";

		case EJBQLLexTokenEXISTS:
			return "EXISTS";

		case EJBQLLexTokenANY:
			return "ANY";

		case EJBQLLexTokenALL:
			return "ALL";

		case EJBQLLexTokenSOME:
			return "SOME";
			
		case EJBQLLexTokenASC:
			return "ASC";
			
		case EJBQLLexTokenDESC:
			return "DESC";
			
		case EJBQLLexTokenBY:
			return "BY";
			
		case EJBQLLexTokenORDER:
			return "ORDER";
			
		case EJBQLLexTokenGROUP:
			return "GROUP";
			
		case EJBQLLexTokenHAVING:
			return "HAVING";
			
		case EJBQLLexTokenUNIQUE:
			return "UNIQUE";
			
		case EJBQLLexTokenMOD:
			return "MOD";
			
		// -1 marks end of input and is printed as "eof".
		case -1:
			return "eof";
		}

		// Reached for any code without a case above, such as 0 or anything outside -2, -1 and 52
		// to 121.
		return "Token Not Found";
	}
}
