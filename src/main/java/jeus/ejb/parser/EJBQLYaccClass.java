/*
 * Turns a token stream into a tree of EJB-QL query objects by overriding the reduce step of a
 * table-driven SandStone parser. The base parser calls reduce once for each grammar rule it
 * recognises, passing one of the production IDs declared here; reduce reads the rule's right-hand
 * symbols through elementFromProduction, builds or extends an expression, condition or clause
 * node, and returns it to take those symbols' place on the parse stack. Nodes flow bottom-up:
 * literals and paths become expressions, expressions become conditions, and a top-level rule
 * finally copies the clause nodes into the EJBQLSentence passed to setEJBQLSentence.
 * setEJBQLSentence must run before each parse, because it sets that target and also rebuilds the
 * parser's stack and caches. error logs the failing state and lexeme before the base handling, and
 * debug prints the rule text for a production ID.
 */
package jeus.ejb.parser;

import com.sandstone.vparse.SSLex;
import com.sandstone.vparse.SSLexLexeme;
import com.sandstone.vparse.SSYacc;
import com.sandstone.vparse.SSYaccCache;
import com.sandstone.vparse.SSYaccStack;
import com.sandstone.vparse.SSYaccStackElement;
import com.sandstone.vparse.SSYaccTable;

import jeus.util.Logger;

/**
 * This Class is a YACC based on SandStone.
 */
class EJBQLYaccClass extends SSYacc
{
	
   	/**
	 * Constants for EJB-QL Syntax
	 */
    static final int EJBQLYaccProdARITHMETIC_LITERAL1 = 1;
	/**
	 * Production IDs run from 1 to 156 with one ID per grammar rule. They must agree with the IDs
	 * the parse table hands to reduce, and debug repeats the same numbering as plain literals, so
	 * renumbering a constant means changing the table and debug as well.
	 */
	static final int EJBQLYaccProdARITHMETIC_LITERAL2 = 2;
	static final int EJBQLYaccProdARITHMETIC_LITERAL3 = 3;
    static final int EJBQLYaccProdARITHMETIC_LITERAL4 = 4;
    static final int EJBQLYaccProdBOOLEAN_LITERAL1 = 5;
    static final int EJBQLYaccProdBOOLEAN_LITERAL2 = 6;
    static final int EJBQLYaccProdSTRING_LITERAL = 7;
    static final int EJBQLYaccProdCHARACTER_LITERAL = 8;
    /**
     * EXPRESSION1 to EXPRESSION17 are the alternatives of expr, in this order: path, input,
     * st_literal, arith_literal, bool_literal, IDEN, st_func, arith_func, ( expr ), unary + and -,
     * the four binary operators, char_literal and aggregate_func.
     */
    static final int EJBQLYaccProdEXPRESSION1 = 9;
    static final int EJBQLYaccProdEXPRESSION2 = 10;
    static final int EJBQLYaccProdEXPRESSION3 = 11;
    static final int EJBQLYaccProdEXPRESSION4 = 12;
    static final int EJBQLYaccProdEXPRESSION5 = 13;
    static final int EJBQLYaccProdEXPRESSION6 = 14;
    static final int EJBQLYaccProdEXPRESSION7 = 15;
    static final int EJBQLYaccProdEXPRESSION8 = 16;
    static final int EJBQLYaccProdEXPRESSION9 = 17;
    static final int EJBQLYaccProdEXPRESSION10 = 18;
    static final int EJBQLYaccProdEXPRESSION11 = 19;
    static final int EJBQLYaccProdEXPRESSION12 = 20;
    static final int EJBQLYaccProdEXPRESSION13 = 21;
    static final int EJBQLYaccProdEXPRESSION14 = 22;
    static final int EJBQLYaccProdEXPRESSION15 = 23;
    static final int EJBQLYaccProdEXPRESSION16 = 24;
    static final int EJBQLYaccProdEXPRESSION17 = 25;
    /**
     * EXPRESSIONS1 starts a comma-separated list of two expressions and EXPRESSIONS2 extends it by
     * one item each time it is reduced.
     */
    static final int EJBQLYaccProdEXPRESSIONS1 = 26;
    static final int EJBQLYaccProdEXPRESSIONS2 = 27;
    /**
     * sub_expr is the right-hand side of comparisons, BETWEEN and IN. It is either a plain expr or
     * a subquery, and the subquery may be bare or in parentheses.
     */
    static final int EJBQLYaccProdSUB_EXPRESSION1 = 28;
    static final int EJBQLYaccProdSUB_EXPRESSION2 = 29;
    static final int EJBQLYaccProdSUB_EXPRESSION3 = 30;
    static final int EJBQLYaccProdLIKE_PARAMETER1 = 31;
    static final int EJBQLYaccProdLIKE_PARAMETER2 = 32;
    static final int EJBQLYaccProdINPUT_PARAMETER = 33;
    /**
     * The sixteen top-level shapes always start with select and from and combine an optional hint,
     * WHERE, GROUP BY and ORDER BY: 2 x 2 x 2 without GROUP BY plus 2 x 2 x 2 with it.
     */
    static final int EJBQLYaccProdEJB_QL1 = 34;
    static final int EJBQLYaccProdEJB_QL2 = 35;
    static final int EJBQLYaccProdEJB_QL3 = 36;
    static final int EJBQLYaccProdEJB_QL4 = 37;
    static final int EJBQLYaccProdEJB_QL5 = 38;
    static final int EJBQLYaccProdEJB_QL6 = 39;
    static final int EJBQLYaccProdEJB_QL7 = 40;
    static final int EJBQLYaccProdEJB_QL8 = 41;
    static final int EJBQLYaccProdEJB_QL9 = 42;
    static final int EJBQLYaccProdEJB_QL10 = 43;
    static final int EJBQLYaccProdEJB_QL11 = 44;
    static final int EJBQLYaccProdEJB_QL12 = 45;
    static final int EJBQLYaccProdEJB_QL13 = 46;
    static final int EJBQLYaccProdEJB_QL14 = 47;
    static final int EJBQLYaccProdEJB_QL15 = 48;
    static final int EJBQLYaccProdEJB_QL16 = 49;
    /**
     * The eight subquery shapes follow the top-level ones but have no ORDER BY form.
     */
    static final int EJBQLYaccProdEJB_SUBQL1 = 50;
    static final int EJBQLYaccProdEJB_SUBQL2 = 51;
    static final int EJBQLYaccProdEJB_SUBQL3 = 52;
    static final int EJBQLYaccProdEJB_SUBQL4 = 53;
    static final int EJBQLYaccProdEJB_SUBQL5 = 54;
    static final int EJBQLYaccProdEJB_SUBQL6 = 55;
    static final int EJBQLYaccProdEJB_SUBQL7 = 56;
    static final int EJBQLYaccProdEJB_SUBQL8 = 57;
    static final int EJBQLYaccProdFROM_CLAUSE_BASE = 58;
    static final int EJBQLYaccProdFROM_CLAUSE = 59;
    /**
     * The four ID_DECL forms are IDEN IDEN, IDEN AS IDEN, IN ( path ) IDEN and IN ( path ) AS
     * IDEN.
     */
    static final int EJBQLYaccProdID_DECL1 = 60;
    static final int EJBQLYaccProdID_DECL2 = 61;
    static final int EJBQLYaccProdID_DECL3 = 62;
    static final int EJBQLYaccProdID_DECL4 = 63;
    static final int EJBQLYaccProdPATH_EXPR1 = 64;
    static final int EJBQLYaccProdPATH_EXPR2 = 65;
    /**
     * PATH_EXPRS builds the comma list used by SELECT paths.
     */
    static final int EJBQLYaccProdPATH_EXPRS1 = 66;
    static final int EJBQLYaccProdPATH_EXPRS2 = 67;
    /**
     * SELECT_CLAUSE1 to 5 cover SELECT expr, SELECT DISTINCT expr, the two OBJECT ( IDEN ) forms
     * and SELECT paths.
     */
    static final int EJBQLYaccProdSELECT_CLAUSE1 = 68;
    static final int EJBQLYaccProdSELECT_CLAUSE2 = 69;
    static final int EJBQLYaccProdSELECT_CLAUSE3 = 70;
    static final int EJBQLYaccProdSELECT_CLAUSE4 = 71;
    static final int EJBQLYaccProdSELECT_CLAUSE5 = 72;
    static final int EJBQLYaccProdORDERBY_EXPR1 = 73;
    static final int EJBQLYaccProdORDERBY_EXPR2 = 74;
    static final int EJBQLYaccProdORDERBY_EXPR3 = 75;
    static final int EJBQLYaccProdORDERBY_EXPRS1 = 76;
    static final int EJBQLYaccProdORDERBY_EXPRS2 = 77;
    /**
     * ORDERBY_CLAUSE1 and 2 take ORDERBY as one token, while 3 and 4 take ORDER BY as two tokens,
     * which moves their expression one symbol further right.
     */
    static final int EJBQLYaccProdORDERBY_CLAUSE1 = 78;
    static final int EJBQLYaccProdORDERBY_CLAUSE2 = 79;
    static final int EJBQLYaccProdORDERBY_CLAUSE3 = 80;
    static final int EJBQLYaccProdORDERBY_CLAUSE4 = 81;
    static final int EJBQLYaccProdGROUPBY_CLAUSE1 = 82;
    static final int EJBQLYaccProdGROUPBY_CLAUSE2 = 83;
    static final int EJBQLYaccProdGROUPBY_CLAUSE3 = 84;
    static final int EJBQLYaccProdGROUPBY_CLAUSE4 = 85;
    static final int EJBQLYaccProdHINT_CLAUSE = 86;
    /**
     * The first four condition rules are AND, OR, NOT and parentheses. The other ten pass through
     * the node of one specific condition kind.
     */
    static final int EJBQLYaccProdCONDITION1 = 87;
    static final int EJBQLYaccProdCONDITION2 = 88;
    static final int EJBQLYaccProdCONDITION3 = 89;
    static final int EJBQLYaccProdCONDITION4 = 90;
    static final int EJBQLYaccProdCONDITION5 = 91;
    static final int EJBQLYaccProdCONDITION6 = 92;
    static final int EJBQLYaccProdCONDITION7 = 93;
    static final int EJBQLYaccProdCONDITION8 = 94;
    static final int EJBQLYaccProdCONDITION9 = 95;
    static final int EJBQLYaccProdCONDITION10 = 96;
    static final int EJBQLYaccProdCONDITION11 = 97;
    static final int EJBQLYaccProdCONDITION12 = 98;
    static final int EJBQLYaccProdCONDITION13 = 99;
    static final int EJBQLYaccProdCONDITION14 = 100;
    static final int EJBQLYaccProdBETWEEN_CONDITION1 = 101;
    static final int EJBQLYaccProdBETWEEN_CONDITION2 = 102;
    static final int EJBQLYaccProdIN_CONDITION1 = 103;
    static final int EJBQLYaccProdIN_CONDITION2 = 104;
    static final int EJBQLYaccProdIN_CONDITION3 = 105;
    static final int EJBQLYaccProdIN_CONDITION4 = 106;
    static final int EJBQLYaccProdLIKE_CONDITION1 = 107;
    static final int EJBQLYaccProdLIKE_CONDITION2 = 108;
    static final int EJBQLYaccProdLIKE_CONDITION3 = 109;
    static final int EJBQLYaccProdLIKE_CONDITION4 = 110;
    static final int EJBQLYaccProdEXISTS_CONDITION1 = 111;
    static final int EJBQLYaccProdUNIQUE_CONDITION1 = 112;
    /**
     * QUANTIFIED_KEY1 to 3 are the ALL, ANY and SOME wrappers around a subquery.
     * QUANTIFIED_COMPARE1 to 6 compare an expression with such a wrapper.
     */
    static final int EJBQLYaccProdQUANTIFIED_KEY1 = 113;
    static final int EJBQLYaccProdQUANTIFIED_KEY2 = 114;
    static final int EJBQLYaccProdQUANTIFIED_KEY3 = 115;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION1 = 116;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION2 = 117;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION3 = 118;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION4 = 119;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION5 = 120;
    static final int EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION6 = 121;
    static final int EJBQLYaccProdNULL_COMPARE_CONDITION1 = 122;
    static final int EJBQLYaccProdNULL_COMPARE_CONDITION2 = 123;
    static final int EJBQLYaccProdMTCOLLECTION_COMPARE_CONDITION1 = 124;
    static final int EJBQLYaccProdMTCOLLECTION_COMPARE_CONDITION2 = 125;
    static final int EJBQLYaccProdMEMBER_CONDITION1 = 126;
    static final int EJBQLYaccProdMEMBER_CONDITION2 = 127;
    static final int EJBQLYaccProdMEMBER_CONDITION3 = 128;
    static final int EJBQLYaccProdMEMBER_CONDITION4 = 129;
    /**
     * COMPARE_EXPRESSION1 to 6 follow the operator order =, <>, >, <, >=, <=.
     */
    static final int EJBQLYaccProdCOMPARE_EXPRESSION1 = 130;
    static final int EJBQLYaccProdCOMPARE_EXPRESSION2 = 131;
    static final int EJBQLYaccProdCOMPARE_EXPRESSION3 = 132;
    static final int EJBQLYaccProdCOMPARE_EXPRESSION4 = 133;
    static final int EJBQLYaccProdCOMPARE_EXPRESSION5 = 134;
    static final int EJBQLYaccProdCOMPARE_EXPRESSION6 = 135;
    static final int EJBQLYaccProdST_FUNC1 = 136;
    static final int EJBQLYaccProdST_FUNC2 = 137;
    static final int EJBQLYaccProdARITH_FUNC1 = 138;
    static final int EJBQLYaccProdARITH_FUNC2 = 139;
    static final int EJBQLYaccProdARITH_FUNC3 = 140;
    static final int EJBQLYaccProdARITH_FUNC4 = 141;
    static final int EJBQLYaccProdARITH_FUNC5 = 142;
    static final int EJBQLYaccProdARITH_FUNC6 = 143;
    /**
     * AGGREGATE_EXPR is the argument of COUNT: a path, *, or an identifier.
     */
    static final int EJBQLYaccProdAGGREGATE_EXPR1 = 144;
    static final int EJBQLYaccProdAGGREGATE_EXPR2 = 145;
    static final int EJBQLYaccProdAGGREGATE_EXPR3 = 146;
    /**
     * AGGREGATE_FUNC1 to 5 are MAX, MIN, SUM, COUNT and AVG. AGGREGATE_FUNC6 to 10 are the same
     * functions with DISTINCT.
     */
    static final int EJBQLYaccProdAGGREGATE_FUNC1 = 147;
	static final int EJBQLYaccProdAGGREGATE_FUNC2 = 148;
	static final int EJBQLYaccProdAGGREGATE_FUNC3 = 149;
    static final int EJBQLYaccProdAGGREGATE_FUNC4 = 150;
    static final int EJBQLYaccProdAGGREGATE_FUNC5 = 151;
    static final int EJBQLYaccProdAGGREGATE_FUNC6 = 152;
    static final int EJBQLYaccProdAGGREGATE_FUNC7 = 153;
    static final int EJBQLYaccProdAGGREGATE_FUNC8 = 154;
    static final int EJBQLYaccProdAGGREGATE_FUNC9 = 155;
    static final int EJBQLYaccProdAGGREGATE_FUNC10 = 156;

	/**
	 * Receives the clauses of the top-level query. It is null until setEJBQLSentence runs, and
	 * every EJB_QL reduction dereferences it, so a parse started without calling setEJBQLSentence
	 * fails with NullPointerException at the final reduction.
	 */
	private EJBQLSentence sentence;
	
	/**
	 * EJBQLYaccClass 생성자
	 * @param q_table SSYaccTable 객체
	 * @param q_lex SSLex 객체
	 */
	public EJBQLYaccClass(SSYaccTable q_table, SSLex q_lex)
	{
		// The parse table and lexer go to the base parser unchanged. The query target is not set
		// here and must be supplied through setEJBQLSentence.
		super(q_table, q_lex);
	}
    /**
     * 
     * @param sentence EJB-QL 문장을 구성할 EJBQLSentence instance
     */
	public void setEJBQLSentence(EJBQLSentence sentence)
	{
		// The fields of the sentence are not cleared here. A reduction overwrites only the clauses
		// its rule contains, so any other fields keep whatever values the object already had.
		this.sentence = sentence; //파싱 결과를 저장할 EJBQLSentence 객체를 매핑시킨다.

        //새 문장을 파싱할 수 있도록 파서 내부 상태를 초기화한다.
		m_cache = 0;
		// Clearing the abort, error and end-of-input flags lets a parser that stopped on a
		// malformed query be reused for the next one.
		m_abort = false;
		m_error = false;
		m_endOfInput = false;
		
        // A fresh end-of-input lexeme with token -1 replaces the one left from the previous run.
        m_endLexeme= new SSLexLexeme("eof",-1);
        m_endLexeme.setToken(-1);

        // A new stack drops any elements left over from an earlier parse, including one that was
        // aborted partway through.
        m_stack = new SSYaccStack(5,5);

        // The lexeme cache is replaced for the same reason, so no lookahead tokens from an earlier
        // query leak into the new one.
        m_lexemeCache = new SSYaccCache();

        // m_element is set before push(), so the new stack starts from a newly created element and
        // not from one left by the previous parse.
        m_element=stackElement();
        push();
	}
    /**
     * Logs the parser state number and the text of the lookahead lexeme at the point of error,
     * then returns the base class's decision unchanged, so recovery behaves as it does in SSYacc
     * itself.
     */
    public boolean error(int q_state, SSLexLexeme q_look)
    {
        // The lexeme characters are copied into a String for the log. For example, an error in
        // state 12 on the token FROM logs =============12:FROM.
        Logger.directLog("============="+q_state+":"+new String(q_look.lexeme()));
        return super.error(q_state, q_look);
    }

	/**
	 * Reduce를 위한 reduce 메소드를 다시 구현하고, 
	 * EJB-QL Syntax Rule의 매핑에 따른,
	 * EJBQLSentence에 내용 저장.
	 * 
	 * @param q_prod Production의 ID 값
	 * @param q_size rule의 사이즈
	 * @return SSYaccStackElement 객체
	 */
	public SSYaccStackElement reduce(int q_prod, int q_size)
	{
		// elementFromProduction(n) is the element for the n-th symbol of the rule's right-hand
		// side, counting from 0. Keywords and punctuation count too, which is why indexes skip
		// values: in expr LIKE like_exprs ESCAPE char_literal the operands are 0, 2 and 4.
		// Returning a node replaces the rule's symbols on the stack with it.
		switch (q_prod)
		{
			case EJBQLYaccProdARITHMETIC_LITERAL1:
			{
				// All four arithmetic literal rules build the same node from the token's raw text.
				// The value is kept as a string and not converted to a number, so 12.5 gives
				// content "12.5".
				BasicExpression bexpr = new BasicExpression(4, 26);
				// Only the DEC rule sets isDEC, so an integer literal is the only arithmetic
				// literal that carries this flag. The three float forms otherwise produce
				// identical nodes.
				bexpr.isDEC = true;
				// Symbol 0 is the rule's only token. lexeme().lexeme() yields its characters, and
				// new String turns them into the node's own text.
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdARITHMETIC_LITERAL2:
			{
				// The FLOAT forms differ from DEC only in leaving isDEC unset.
				BasicExpression bexpr = new BasicExpression(4, 26);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdARITHMETIC_LITERAL3:
			{
				BasicExpression bexpr = new BasicExpression(4, 26);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdARITHMETIC_LITERAL4:
			{
				BasicExpression bexpr = new BasicExpression(4, 26);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
	
			case EJBQLYaccProdBOOLEAN_LITERAL1:
			{
				// TRUE and FALSE build the same node shape. Only the keyword text kept in content
				// tells them apart.
				BasicExpression bexpr = new BasicExpression(5, 27);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdBOOLEAN_LITERAL2:
			{
				BasicExpression bexpr = new BasicExpression(5, 27);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdSTRING_LITERAL:
			{
				// The string literal's text is stored exactly as the lexer produced the token.
				BasicExpression bexpr = new BasicExpression(2, 25);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			case EJBQLYaccProdCHARACTER_LITERAL:
			{
				// Character literals get the same constructor arguments as string literals, so the
				// resulting nodes differ only in their text.
				BasicExpression bexpr = new BasicExpression(2, 25);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			// The PathExpression built by PATH_EXPR is reused with its node list intact, not
			// copied. The cast requires the reduced path to be an Expression.
			case EJBQLYaccProdEXPRESSION1:
			{
				((Expression)elementFromProduction(0)).isPath = true; //path인 것을 알려준다.
				return elementFromProduction(0); //basic expression은 이미 있으므로..
			}
			
			// The input, string literal, arithmetic literal and boolean literal rules have already
			// built their nodes, so these four rules hand them up unchanged.
			case EJBQLYaccProdEXPRESSION2:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdEXPRESSION3:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdEXPRESSION4:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdEXPRESSION5:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdEXPRESSION6:
			{
				// A bare identifier in expression position becomes a BasicExpression that holds
				// only the name. Nothing here checks the name against the FROM declarations.
				BasicExpression bexpr = new BasicExpression(6, 30);
				bexpr.content = new String(elementFromProduction(0).lexeme().lexeme());
				
				return bexpr;
			}
			
			// st_func and arith_func nodes are passed up as the function rules built them.
			case EJBQLYaccProdEXPRESSION7:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdEXPRESSION8:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdEXPRESSION9:
			{
				// ( expr ) wraps the inner expression, symbol 1 between the parentheses, instead
				// of dropping the parentheses, so the grouping survives in the tree. Its second
				// constructor argument is -1, while the arithmetic operators use 26.
				ExtendedExpression eexpr = new ExtendedExpression(16, -1);
				eexpr.exprs.add(elementFromProduction(1));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION10:
			{
				//expr -> + expr
				ExtendedExpression eexpr = new ExtendedExpression(17, 26);
				// The operand is symbol 1 because symbol 0 is the sign token. The unary minus rule
				// below reads the same position.
				eexpr.exprs.add(elementFromProduction(1));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION11:
			{
				//expr -> - expr
				ExtendedExpression eexpr = new ExtendedExpression(18, 26);
				eexpr.exprs.add(elementFromProduction(1));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION12:
			{
				// Binary operators take the left operand from symbol 0 and the right from symbol
				// 2, skipping the operator token. The operator is recorded only through the first
				// constructor argument: 19 to 22 in the rule order +, -, *, /.
				ExtendedExpression eexpr = new ExtendedExpression(19, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION13:
			{
				ExtendedExpression eexpr = new ExtendedExpression(20, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION14:
			{
				ExtendedExpression eexpr = new ExtendedExpression(21, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSION15:
			{
				ExtendedExpression eexpr = new ExtendedExpression(22, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			// char_literal in expression position is passed through unchanged.
			case EJBQLYaccProdEXPRESSION16:
			{
				return elementFromProduction(0);
			}
			
			// The PathExpression that an aggregate rule tagged is also marked as a path here. As a
			// result, SELECT MAX(o.x) produces a select entry whose copied isPath is true.
			case EJBQLYaccProdEXPRESSION17:
			{
				((Expression)elementFromProduction(0)).isPath = true;
				return elementFromProduction(0); //basic expression은 이미 있으므로..
			}
			
			case EJBQLYaccProdEXPRESSIONS1:
			{
				// For a, b, c the parser first builds the list [a, b] here, and EXPRESSIONS2 then
				// appends c to that same object.
				ExtendedExpression eexpr = new ExtendedExpression(23, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdEXPRESSIONS2:
			{
				// The existing list node is extended and returned rather than copied, so the items
				// stay in source order and there is one list object for the whole comma sequence.
				ExtendedExpression eexpr = (ExtendedExpression) elementFromProduction(0);
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			// A plain expression or an unparenthesised subquery is handed up as is, so later rules
			// may receive either kind in a sub_expr slot.
			case EJBQLYaccProdSUB_EXPRESSION1:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdSUB_EXPRESSION2:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdSUB_EXPRESSION3:
			{
				// Symbol 1 is the subquery inside the parentheses. The flag is set on that same
				// object, so the parentheses are remembered without adding a wrapper node.
				EJBSubQLSentence subSentence = (EJBSubQLSentence)elementFromProduction(1);
				subSentence.Parenthesized = true; 
				return subSentence;
			}
			
			// A LIKE pattern is either a string literal or an input parameter, and both are
			// already built by their own rules.
			case EJBQLYaccProdLIKE_PARAMETER1:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdLIKE_PARAMETER2:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdINPUT_PARAMETER:
			{
				// For input -> ? DEC the question mark is symbol 0, so only the number token at
				// symbol 1 is kept: ?3 gives content "3".
				BasicExpression bexpr = new BasicExpression(1, -1);
				bexpr.content = new String(elementFromProduction(1).lexeme().lexeme());
				
				return bexpr;
			}
			
			// Top-level rules write clause nodes into the shared sentence instead of returning
			// them, then break to the final return of a plain stack element. The WHERE keyword
			// takes a position, so with select at 0 and from at 1 the condition is symbol 3.
			case EJBQLYaccProdEJB_QL1:
			{
				// These casts rely on the clause rules returning SelectEntry, FromEntry and
				// Condition nodes. A grammar change that puts another type in one of these
				// positions raises ClassCastException here.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.condition = (Condition) elementFromProduction(3);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL2:
			{
				// Without WHERE only select and from are written, and the other clause fields of
				// the sentence are left as they were.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL3:
			{
				// ORDER BY follows the condition directly, so the orderby clause is symbol 4.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.condition = (Condition) elementFromProduction(3);
				sentence.orderby = (OrderbyEntry) elementFromProduction(4);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL4:
			{
				// With no WHERE, the orderby clause moves up to symbol 2.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.orderby = (OrderbyEntry) elementFromProduction(2);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL5:
			{
				// A hint clause shifts every later symbol by one: hint is 1, from is 2, WHERE is 3
				// and the condition is 4.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.condition = (Condition) elementFromProduction(4);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL6:
			{
				// With a hint and no WHERE, only select, hint and from are written.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL7:
			{
				// Here the symbols are select 0, hint 1, from 2, WHERE 3, condition 4 and orderby
				// 5.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.condition = (Condition) elementFromProduction(4);
				sentence.orderby = (OrderbyEntry) elementFromProduction(5);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL8:
			{
				// With a hint but no WHERE, orderby follows from directly at symbol 3.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.orderby = (OrderbyEntry) elementFromProduction(3);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL9:
			{
				// GROUP BY without WHERE follows from directly, so with the hint present it is
				// symbol 3.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.groupby = (GroupbyEntry) elementFromProduction(3);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL10:
			{
				// With both hint and WHERE, groupby comes right after the condition at symbol 5.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.condition = (Condition) elementFromProduction(4);
				sentence.groupby = (GroupbyEntry) elementFromProduction(5);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL11:
			{
				// Without a hint, the condition is at 3 and groupby at 4.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.condition = (Condition) elementFromProduction(3);
				sentence.groupby = (GroupbyEntry) elementFromProduction(4);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL12:
			{
				// Without hint or WHERE, groupby is symbol 2.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.groupby = (GroupbyEntry) elementFromProduction(2);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL13:
			{
				// Hint, GROUP BY and ORDER BY without WHERE put groupby at 3 and orderby at 4.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.groupby = (GroupbyEntry) elementFromProduction(3);
				sentence.orderby = (OrderbyEntry) elementFromProduction(4);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL14:
			{
				// This is the longest form, seven symbols: select, hint, from, WHERE, condition,
				// groupby and orderby, read from 0, 1, 2, 4, 5 and 6.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.hint = (HintEntry) elementFromProduction(1);
				sentence.from = (FromEntry) elementFromProduction(2);
				sentence.condition = (Condition) elementFromProduction(4);
				sentence.groupby = (GroupbyEntry) elementFromProduction(5);
				sentence.orderby = (OrderbyEntry) elementFromProduction(6);
				
				break;
			}
			
			case EJBQLYaccProdEJB_QL15:
			{
				// Without a hint, groupby and orderby are symbols 4 and 5.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.condition = (Condition) elementFromProduction(3);
				sentence.groupby = (GroupbyEntry) elementFromProduction(4);
				sentence.orderby = (OrderbyEntry) elementFromProduction(5);
				
				break;
			}
			
			
			case EJBQLYaccProdEJB_QL16:
			{
				// Without hint or WHERE, groupby and orderby are symbols 2 and 3.
				sentence.select = (SelectEntry) elementFromProduction(0);
				sentence.from = (FromEntry) elementFromProduction(1);
				sentence.groupby = (GroupbyEntry) elementFromProduction(2);
				sentence.orderby = (OrderbyEntry) elementFromProduction(3);
				
				break;
			}

			
			case EJBQLYaccProdEJB_SUBQL1:
			{
				// Each subquery rule creates its own EJBSubQLSentence and returns it up the stack,
				// leaving the shared sentence untouched. A nested SELECT therefore cannot
				// overwrite the outer query's clauses.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.from = (FromEntry) elementFromProduction(1);
				subSentence.condition = (Condition) elementFromProduction(3);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL2:
			{
				// The subquery without WHERE fills only select and from, and its other fields keep
				// the values set when it was constructed.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.from = (FromEntry) elementFromProduction(1);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL3:
			{
				// The hint shifts from to symbol 2 and the condition to 4, as in the top-level
				// form.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.hint = (HintEntry) elementFromProduction(1);
				subSentence.from = (FromEntry) elementFromProduction(2);
				subSentence.condition = (Condition) elementFromProduction(4);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL4:
			{
				// Hint without WHERE fills select, hint and from.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.hint = (HintEntry) elementFromProduction(1);
				subSentence.from = (FromEntry) elementFromProduction(2);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL5:
			{
				// Hint and GROUP BY without WHERE put groupby at symbol 3.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.hint = (HintEntry) elementFromProduction(1);
				subSentence.from = (FromEntry) elementFromProduction(2);
				subSentence.groupby = (GroupbyEntry) elementFromProduction(3);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL6:
			{
				// Hint, WHERE and GROUP BY read the condition from 4 and groupby from 5.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.hint = (HintEntry) elementFromProduction(1);
				subSentence.from = (FromEntry) elementFromProduction(2);
				subSentence.condition = (Condition) elementFromProduction(4);
				subSentence.groupby = (GroupbyEntry) elementFromProduction(5);
				
				return subSentence;
			}
			
			case EJBQLYaccProdEJB_SUBQL7:
			{
				// Without a hint, the condition is symbol 3 and groupby 4.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.from = (FromEntry) elementFromProduction(1);
				subSentence.condition = (Condition) elementFromProduction(3);
				subSentence.groupby = (GroupbyEntry) elementFromProduction(4);
				
				return subSentence;
			}
			
			
			case EJBQLYaccProdEJB_SUBQL8:
			{
				// Without hint or WHERE, groupby is symbol 2.
				EJBSubQLSentence subSentence = new EJBSubQLSentence();
				
				subSentence.select = (SelectEntry) elementFromProduction(0);
				subSentence.from = (FromEntry) elementFromProduction(1);
				subSentence.groupby = (GroupbyEntry) elementFromProduction(2);
				
				return subSentence;
			}
	
			case EJBQLYaccProdFROM_CLAUSE_BASE:
			{
				// Symbol 0 is the FROM keyword, so the first declaration is symbol 1. Further
				// declarations are appended by FROM_CLAUSE.
				FromEntry fromClause = new FromEntry();
				
				fromClause.declarations.add(elementFromProduction(1));
				return fromClause;
			}
			
			case EJBQLYaccProdFROM_CLAUSE:
			{
				// The comma rule extends the existing FromEntry in place. For FROM Order o,
				// IN(o.lines) l, the declaration of o is added first and then the declaration of
				// l.
				FromEntry fromClause = (FromEntry) elementFromProduction(0);
				fromClause.declarations.add(elementFromProduction(2));
				
				return fromClause; 	
			}
			
			case EJBQLYaccProdID_DECL1:
			{
				// Both identifiers are passed as text in source order, with true. For example,
				// Order o gives ("Order", "o", true).
				return new IDDeclaration(new String(elementFromProduction(0).lexeme().lexeme()), new String(elementFromProduction(1).lexeme().lexeme()), true);
			}
			
			case EJBQLYaccProdID_DECL2:
			{
				// AS is symbol 1, so the second identifier is symbol 2.
				return new IDDeclaration(new String(elementFromProduction(0).lexeme().lexeme()), new String(elementFromProduction(2).lexeme().lexeme()), true);
			}
			
			case EJBQLYaccProdID_DECL3:
			{
				// The path node at symbol 2 is passed as a node, not as text. The identifier is at
				// symbol 4, and false distinguishes the IN forms from the two identifier forms.
				return new IDDeclaration(elementFromProduction(2), new String(elementFromProduction(4).lexeme().lexeme()), false);
			}
			
			case EJBQLYaccProdID_DECL4:
			{
				// AS adds one symbol, so the identifier moves to 5.
				return new IDDeclaration(elementFromProduction(2), new String(elementFromProduction(5).lexeme().lexeme()), false);
			}
			
			case EJBQLYaccProdPATH_EXPR1:
			{	
				// IDEN . IDEN starts a path with two node names taken from symbols 0 and 2,
				// skipping the dot.
				PathExpression pexpr = new PathExpression(0, -1);
				
				pexpr.nodes.add(new String(elementFromProduction(0).lexeme().lexeme()));
				pexpr.nodes.add(new String(elementFromProduction(2).lexeme().lexeme()));
				
				return pexpr;
			}
			
			case EJBQLYaccProdPATH_EXPR2:
			{
				// Longer paths grow left to right on the same PathExpression: o.customer.name is
				// first [o, customer] and then [o, customer, name].
				PathExpression pexpr = (PathExpression) elementFromProduction(0);
				
				pexpr.nodes.add(new String(elementFromProduction(2).lexeme().lexeme()));
				
				return pexpr;	
			}
			
			case EJBQLYaccProdPATH_EXPRS1:
			{
				// This list starts from two expressions, the same way as EXPRESSIONS1. ORDER BY
				// lists are built with the same constructor arguments.
				ExtendedExpression eexpr = new ExtendedExpression(24, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdPATH_EXPRS2:
			{
				// Each further comma appends to the existing list and returns that same object.
				ExtendedExpression eexpr = (ExtendedExpression) elementFromProduction(0);
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdSELECT_CLAUSE1:
			{
				SelectEntry selectClause = new SelectEntry();
				
				selectClause.isDistinct = false;
				selectClause.isIdentifier = false;
				// The expression after SELECT is symbol 1. isPath is copied from it, so a path or
				// an aggregate over a path sets the flag on the entry.
				selectClause.isPath = ((Expression)elementFromProduction(1)).isPath;
				selectClause.expr = elementFromProduction(1);
								
				return selectClause;
			}
			
			case EJBQLYaccProdSELECT_CLAUSE2:
			{
				SelectEntry selectClause = new SelectEntry();
				
				selectClause.isDistinct = true;
				selectClause.isIdentifier = false;
				// DISTINCT takes symbol 1, so the expression is symbol 2.
				selectClause.isPath = ((Expression)elementFromProduction(2)).isPath;
				selectClause.expr = elementFromProduction(2);
				
				return selectClause;
			}
			
			case EJBQLYaccProdSELECT_CLAUSE3:
			{
				SelectEntry selectClause = new SelectEntry();
				
				selectClause.isDistinct = false;
				selectClause.isIdentifier = true;
				// In SELECT OBJECT ( IDEN ) the identifier is symbol 3. expr holds a String when
				// isIdentifier is true and a parse node in the other select forms.
				selectClause.expr = new String(elementFromProduction(3).lexeme().lexeme());
				
				return selectClause;
			}
			
			case EJBQLYaccProdSELECT_CLAUSE4:
			{
				SelectEntry selectClause = new SelectEntry();
				
				selectClause.isDistinct = true;
				selectClause.isIdentifier = true;
				// DISTINCT shifts the identifier to symbol 4.
				selectClause.expr = new String(elementFromProduction(4).lexeme().lexeme());
				
				return selectClause;
			}
			
			case EJBQLYaccProdSELECT_CLAUSE5:
			{
				SelectEntry selectClause = new SelectEntry();
				
				selectClause.isDistinct = false;
				selectClause.isIdentifier = false;
				// SELECT paths stores the list node from PATH_EXPRS, which holds two or more
				// expressions. isResultSet marks this form, and isPath is left unset.
				selectClause.isResultSet = true;
				selectClause.expr = elementFromProduction(1);
								
				return selectClause;
			}
			
			case EJBQLYaccProdORDERBY_EXPR1:
			{
				// A path without ASC or DESC is passed through with orderingWay not set by this
				// rule.
				return elementFromProduction(0);
			}
			
			// ASC and DESC set the direction on the path node itself. The cast requires symbol 0
			// to have been reduced to a PathExpression.
			case EJBQLYaccProdORDERBY_EXPR2:
			{
				((PathExpression) elementFromProduction(0)).orderingWay = "ASC";	
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdORDERBY_EXPR3:
			{
				((PathExpression) elementFromProduction(0)).orderingWay = "DESC";	
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdORDERBY_EXPRS1:
			{
				// ORDER BY lists use the same two-item start and in-place append as the other
				// comma lists, so the items keep their source order.
				ExtendedExpression eexpr = new ExtendedExpression(24, 26);
				eexpr.exprs.add(elementFromProduction(0));
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}

			case EJBQLYaccProdORDERBY_EXPRS2:
			{
				ExtendedExpression eexpr = (ExtendedExpression) elementFromProduction(0);
				eexpr.exprs.add(elementFromProduction(2));
				
				return eexpr;
			}
			
			case EJBQLYaccProdORDERBY_CLAUSE1:
			{
				// ORDERBY is a single token here, so the expression or list is symbol 1. A single
				// expression and a list both go into the same OrderbyEntry constructor.
				return new OrderbyEntry((Expression) elementFromProduction(1));
			}
			
			case EJBQLYaccProdORDERBY_CLAUSE2:
			{
				return new OrderbyEntry((Expression) elementFromProduction(1));	
			}
			
			case EJBQLYaccProdORDERBY_CLAUSE3:
			{
				// ORDER BY is two tokens, so the expression or list is symbol 2.
				return new OrderbyEntry((Expression) elementFromProduction(2));	
			}
			
			case EJBQLYaccProdORDERBY_CLAUSE4:
			{
				return new OrderbyEntry((Expression) elementFromProduction(2));	
			}
			
			case EJBQLYaccProdGROUPBY_CLAUSE1:
			{
				// GROUP BY is two tokens, so the grouped expression or list is symbol 2.
				GroupbyEntry groupbyEntry = new GroupbyEntry((Expression) elementFromProduction(2));
				return groupbyEntry;
			}
			
			case EJBQLYaccProdGROUPBY_CLAUSE2:
			{
				GroupbyEntry groupbyEntry = new GroupbyEntry((Expression) elementFromProduction(2));
				return groupbyEntry;	
			}
			
			case EJBQLYaccProdGROUPBY_CLAUSE3:
			{
				GroupbyEntry groupbyEntry = new GroupbyEntry((Expression) elementFromProduction(2));
				// HAVING is symbol 3 and its condition is symbol 4. The two forms without HAVING
				// do not set the having field.
				groupbyEntry.having = (Condition) elementFromProduction(4);
				
				return groupbyEntry;
			}
			
			case EJBQLYaccProdGROUPBY_CLAUSE4:
			{
				GroupbyEntry groupbyEntry = new GroupbyEntry((Expression) elementFromProduction(2));
				groupbyEntry.having = (Condition) elementFromProduction(4);			
				return groupbyEntry;
			}
			
			case EJBQLYaccProdHINT_CLAUSE:
			{
				// The hint token is symbol 0, and the expression that follows it at symbol 1 is
				// wrapped in a HintEntry.
				return new HintEntry((Expression) elementFromProduction(1));
			}
			
			case EJBQLYaccProdCONDITION1:
			{
				// AND fills both condition slots from symbols 0 and 2, skipping the keyword. AND
				// and OR produce the same shape and differ only in the constructor code, 14 or 15.
				ComposedCondition ccond = new ComposedCondition(14);
				
				ccond.conditions[0] = (Condition) elementFromProduction(0);
				ccond.conditions[1] = (Condition) elementFromProduction(2);
				
				return ccond;
			}
			
			case EJBQLYaccProdCONDITION2:
			{
				ComposedCondition ccond = new ComposedCondition(15);
				
				ccond.conditions[0] = (Condition) elementFromProduction(0);
				ccond.conditions[1] = (Condition) elementFromProduction(2);
				
				return ccond;
			}
			
			case EJBQLYaccProdCONDITION3:
			{
				// NOT fills only conditions[0], from symbol 1, and leaves conditions[1] unset.
				ComposedCondition ccond = new ComposedCondition(16);
				
				ccond.conditions[0] = (Condition) elementFromProduction(1);
				
				return ccond;
			}
			
			case EJBQLYaccProdCONDITION4:
			{
				// A parenthesised condition is wrapped rather than unwrapped, with the inner
				// condition taken from symbol 1, so the grouping from the query text stays in the
				// tree.
				ComposedCondition ccond = new ComposedCondition(17);
				
				ccond.conditions[0] = (Condition) elementFromProduction(1);
				
				return ccond;
			}
			
			case EJBQLYaccProdCONDITION5:
			{
				// From CONDITION5 to CONDITION14 each rule hands up the node built by one specific
				// condition rule: between, in, like, null compare, empty compare, member, compare,
				// exists, unique and quantified compare.
				return elementFromProduction(0);
			}
				
			case EJBQLYaccProdCONDITION6:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION7:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION8:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION9:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION10:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION11:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION12:
			{
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdCONDITION13:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdCONDITION14:
			{
				return elementFromProduction(0);	
			}
			
			case EJBQLYaccProdBETWEEN_CONDITION1:
			{
				// The operands hold the tested expression and the two bounds in order. For
				// example, x BETWEEN 1 AND 5 gives [x, 1, 5] from symbols 0, 2 and 4.
				BasicCondition bcond = new BasicCondition(0);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				bcond.operands[2] = (Expression) elementFromProduction(4);
				
				return bcond;		
			}
			
			case EJBQLYaccProdBETWEEN_CONDITION2:
			{
				BasicCondition bcond = new BasicCondition(0);
				
				// NOT adds one symbol before BETWEEN, so the bounds come from 3 and 5, and isNot
				// records the negation on the same node kind.
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(3);
				bcond.operands[2] = (Expression) elementFromProduction(5);
				
				return bcond;	
			}
			
			case EJBQLYaccProdIN_CONDITION1:
			{
				// Symbol 2 is the opening parenthesis, so the content inside it is symbol 3 and
				// becomes operands[1].
				BasicCondition bcond = new BasicCondition(1);
									
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				bcond.operands[1] = (Expression) elementFromProduction(3);
				
				return bcond;
			}
			
			case EJBQLYaccProdIN_CONDITION2:
			{
				// The value-list form builds the same node as the sub_expr form. Only the kind of
				// node in operands[1] differs, here the exprs list.
				BasicCondition bcond = new BasicCondition(1);
									
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				bcond.operands[1] = (Expression) elementFromProduction(3);
				
				return bcond;
			}
			
			case EJBQLYaccProdIN_CONDITION3:
			{
				BasicCondition bcond = new BasicCondition(1);
									
				// NOT IN pushes the parenthesised content to symbol 4.
				bcond.isNot = true;
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				bcond.operands[1] = (Expression) elementFromProduction(4);
				
				return bcond;
			}
			
			case EJBQLYaccProdIN_CONDITION4:
			{
				// The negated value-list form reads the same positions as the negated sub_expr
				// form.
				BasicCondition bcond = new BasicCondition(1);
									
				bcond.isNot = true;
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				bcond.operands[1] = (Expression) elementFromProduction(4);
				
				return bcond;
			}
			
			case EJBQLYaccProdLIKE_CONDITION1:
			{
				// operands[0] is the tested expression and operands[1] is the pattern at symbol 2.
				// operands[2] stays unset when there is no ESCAPE.
				BasicCondition bcond = new BasicCondition(2);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdLIKE_CONDITION2:
			{
				BasicCondition bcond = new BasicCondition(2);
				
				// NOT moves the pattern to symbol 3.
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(3);
				
				return bcond;
			}
			
			case EJBQLYaccProdLIKE_CONDITION3:
			{
				BasicCondition bcond = new BasicCondition(2);
				
				//like_condition -> expr LIKE like_exprs ESCAPE char_literal
				bcond.operands[0] = (Expression) elementFromProduction(0);
				// ESCAPE is symbol 3, so the escape character at symbol 4 goes into operands[2].
				bcond.operands[1] = (Expression) elementFromProduction(2);
				bcond.operands[2] = (Expression) elementFromProduction(4);
				
				return bcond;
			}
			
			case EJBQLYaccProdLIKE_CONDITION4:
			{
				BasicCondition bcond = new BasicCondition(2);
				
				bcond.isNot = true;
				// With NOT and ESCAPE the pattern is at 3 and the escape character at 5.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(3);
				bcond.operands[2] = (Expression) elementFromProduction(5);
				
				return bcond;
			}
			
			case EJBQLYaccProdEXISTS_CONDITION1:
			{
				/*exists_condition -> EXISTS ( ejb_subql )*/
				BasicCondition bcond = new BasicCondition(12);
				
				// Symbol 2 is the subquery between the parentheses. The cast requires the
				// EJBSubQLSentence returned by the subquery rules to be an Expression.
				bcond.operands[0] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdUNIQUE_CONDITION1:
			{
				/*unique_condition -> UNIQUE ( ejb_subql )*/
				BasicCondition bcond = new BasicCondition(13);
				
				// UNIQUE reads the same position as EXISTS and differs only in the constructor
				// code.
				bcond.operands[0] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_KEY1:
			{
				/*quantified_expr -> ALL ( ejb_subql )*/
				FunctionExpression fexpr = new FunctionExpression(13, 32);
				// ALL, ANY and SOME wrap their subquery from symbol 2 as arguments[0]. The three
				// share 32 as the second constructor argument and differ in the first.
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				return fexpr;
			}
			
			case EJBQLYaccProdQUANTIFIED_KEY2:
			{
				/*quantified_expr -> ANY ( ejb_subql )*/
				FunctionExpression fexpr = new FunctionExpression(14, 32);
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				return fexpr;
			}
			
			case EJBQLYaccProdQUANTIFIED_KEY3:
			{
				/*quantified_expr -> SOME ( ejb_subql )*/
				FunctionExpression fexpr = new FunctionExpression(15, 32);
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				return fexpr;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION1:
			{
				/*quantified_compare_condition-> expr = quantified_expr*/
				BasicCondition bcond = new BasicCondition(6);
				
				// Quantified comparisons use the same BasicCondition code as the plain comparison
				// with the same operator, for example 6 for =. In the node, the difference is that
				// operands[1] is the quantifier FunctionExpression.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION2:
			{
				/*quantified_compare_condition-> expr > quantified_expr*/
				BasicCondition bcond = new BasicCondition(8);
				
				// > uses code 8, the same as COMPARE_EXPRESSION3.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION3:
			{
				/*quantified_compare_condition-> expr < quantified_expr*/
				BasicCondition bcond = new BasicCondition(9);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION4:
			{
				/*quantified_compare_condition-> expr >= quantified_expr*/
				BasicCondition bcond = new BasicCondition(10);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION5:
			{
				/*quantified_compare_condition-> expr <= quantified_expr*/
				BasicCondition bcond = new BasicCondition(11);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdQUANTIFIED_COMPARE_CONDITION6:
			{
				/*quantified_compare_condition-> expr <> quantified_expr*/
				BasicCondition bcond = new BasicCondition(7);
				
				// <> uses code 7, the same as COMPARE_EXPRESSION2, even though it is the last of
				// the quantified rules.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdNULL_COMPARE_CONDITION1:
			{
				/*null_compare_condition -> expr IS NULL*/
				BasicCondition bcond = new BasicCondition(3);
				
				// IS NULL has one operand. operands[1] and operands[2] are left unfilled.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				return bcond;
			}
			
			case EJBQLYaccProdNULL_COMPARE_CONDITION2:
			{
				/*null_compare_condition -> expr IS NOT NULL*/
				BasicCondition bcond = new BasicCondition(3);
				
				// IS NOT NULL reuses the IS NULL code with isNot set, and the expression is still
				// symbol 0.
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				return bcond;
			}
			
			case EJBQLYaccProdMTCOLLECTION_COMPARE_CONDITION1:
			{
				/*mtcollection_compare_condition -> expr IS EMPTY*/
				BasicCondition bcond = new BasicCondition(4);
				
				// IS EMPTY follows the same one-operand pattern with its own code, and NOT sets
				// isNot on the same kind.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				return bcond;
			}
			
			case EJBQLYaccProdMTCOLLECTION_COMPARE_CONDITION2:
			{
				/*mtcollection_compare_condition -> expr IS NOT EMPTY*/
				BasicCondition bcond = new BasicCondition(4);
				
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				
				return bcond;
			}
			
			case EJBQLYaccProdMEMBER_CONDITION1:
			{
				/*member_condition -> expr MEMBER path*/
				BasicCondition bcond = new BasicCondition(5);
				
				// In MEMBER without OF, the collection path is symbol 2.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdMEMBER_CONDITION2:
			{
				/*member_condition -> expr NOT MEMBER path*/
				BasicCondition bcond = new BasicCondition(5);
				
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				// NOT shifts the path to symbol 3.
				bcond.operands[1] = (Expression) elementFromProduction(3);
				
				return bcond;
			}
			
			case EJBQLYaccProdMEMBER_CONDITION3:
			{
				/*member_condition -> expr MEMBER OF path*/
				BasicCondition bcond = new BasicCondition(5);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				// OF also shifts the path to symbol 3, so MEMBER_CONDITION2 and 3 read the same
				// position for different reasons.
				bcond.operands[1] = (Expression) elementFromProduction(3);
				
				return bcond;
			}
			
			case EJBQLYaccProdMEMBER_CONDITION4:
			{
				/*member_condition -> expr NOT MEMBER OF path*/
				BasicCondition bcond = new BasicCondition(5);
				
				bcond.isNot = true;
				bcond.operands[0] = (Expression) elementFromProduction(0);
				// NOT and OF together put the path at symbol 4.
				bcond.operands[1] = (Expression) elementFromProduction(4);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION1:
			{
				/*compare_condition -> expr = sub_expr*/
				BasicCondition bcond = new BasicCondition(6);
				
				// The left expression is symbol 0 and the sub_expr at symbol 2 may be a value or a
				// subquery node. The codes 6 to 11 follow the operator order =, <>, >, <, >=, <=.
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION2:
			{
				/*compare_condition -> expr <> sub_expr*/
				BasicCondition bcond = new BasicCondition(7);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION3:
			{
				/*compare_condition -> expr > sub_expr*/
				BasicCondition bcond = new BasicCondition(8);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION4:
			{
				/*compare_condition -> expr < sub_expr*/
				BasicCondition bcond = new BasicCondition(9);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION5:
			{
				/*compare_condition -> expr >= sub_expr*/
				BasicCondition bcond = new BasicCondition(10);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			case EJBQLYaccProdCOMPARE_EXPRESSION6:
			{
				/*compare_condition -> expr <= sub_expr*/
				BasicCondition bcond = new BasicCondition(11);
				
				bcond.operands[0] = (Expression) elementFromProduction(0);
				bcond.operands[1] = (Expression) elementFromProduction(2);
				
				return bcond;
			}
			
			/*Function****************************************************/
			/*String Function*/
			case EJBQLYaccProdST_FUNC1:
			{
				// The two CONCAT arguments sit at symbols 2 and 4, after the function name and the
				// opening parenthesis and on either side of the comma.
				FunctionExpression fexpr = new FunctionExpression(7, 25);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				fexpr.arguments[1] = (Expression) elementFromProduction(4);
				
				return fexpr;
			}
			
			case EJBQLYaccProdST_FUNC2:
			{
				// SUBSTRING reads three arguments from 2, 4 and 6. String functions pass 25 as the
				// second argument, the same value the string literals use.
				FunctionExpression fexpr = new FunctionExpression(8, 25);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				fexpr.arguments[1] = (Expression) elementFromProduction(4);
				fexpr.arguments[2] = (Expression) elementFromProduction(6);
				
				return fexpr;
			}
			
			/*Arithmetic Function*/
			case EJBQLYaccProdARITH_FUNC1:
			{
				// LENGTH has one argument at symbol 2. Arithmetic functions pass 26 as the second
				// argument, as the arithmetic literals and operators do.
				FunctionExpression fexpr = new FunctionExpression(9, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				
				return fexpr;
			}
			
			case EJBQLYaccProdARITH_FUNC2:
			{
				FunctionExpression fexpr = new FunctionExpression(10, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				fexpr.arguments[1] = (Expression) elementFromProduction(4);
				
				return fexpr;	
			}
			
			case EJBQLYaccProdARITH_FUNC3:
			{
				// The three-argument LOCATE uses the same code 10 as the two-argument form, so the
				// two differ only in whether arguments[2] is filled.
				FunctionExpression fexpr = new FunctionExpression(10, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				fexpr.arguments[1] = (Expression) elementFromProduction(4);
				fexpr.arguments[2] = (Expression) elementFromProduction(6);
				
				return fexpr;	
			}
			
			case EJBQLYaccProdARITH_FUNC4:
			{
				// ABS, and SQRT below, follow the one-argument pattern of LENGTH with codes 11 and
				// 12.
				FunctionExpression fexpr = new FunctionExpression(11, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				
				return fexpr;
			}
			
			case EJBQLYaccProdARITH_FUNC5:
			{
				FunctionExpression fexpr = new FunctionExpression(12, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				
				return fexpr;
			}

			case EJBQLYaccProdARITH_FUNC6:
			{
				// MOD takes two arguments from symbols 2 and 4, with code 16.
				FunctionExpression fexpr = new FunctionExpression(16, 26);
				
				fexpr.arguments[0] = (Expression) elementFromProduction(2);
				fexpr.arguments[1] = (Expression) elementFromProduction(4);
				
				return fexpr;
			}
			
			// A path argument is passed through as the PathExpression it already is.
			case EJBQLYaccProdAGGREGATE_EXPR1:
			{
				//aggregate_expr -> path
				return elementFromProduction(0);
			}
			
			case EJBQLYaccProdAGGREGATE_EXPR2:
			{
				//aggregate_expr ->  *
				PathExpression pexpr = new PathExpression(0, -1);
				// * becomes a one-node path "*" with isAll set. Every aggregate_expr rule
				// therefore yields a PathExpression, which the COUNT casts below rely on.
				pexpr.isAll = true;
				pexpr.nodes.add(new String("*"));
				return pexpr;
			}
			
			case EJBQLYaccProdAGGREGATE_EXPR3:
			{
				//aggregate_expr ->  id
				PathExpression pexpr = new PathExpression(0, -1);
				// An identifier argument, as in COUNT(o), yields the same "*" path as COUNT(*).
				// The identifier's text is not read.
				pexpr.isAll = true;
				pexpr.nodes.add(new String("*"));
				return pexpr;
			}
			
			/*Aggregate Function****************************************************/
			case EJBQLYaccProdAGGREGATE_FUNC1:
			{
				// Aggregates do not create a new node: they tag the argument's PathExpression in
				// place with isAggregateFunc and the function's opening text. For example,
				// MAX(o.price) returns the o.price path carrying "MAX(". No closing parenthesis is
				// stored here.
				PathExpression pexpr = (PathExpression) elementFromProduction(2);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "MAX(";
				
				return pexpr;
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC2:
			{
				// MIN tags the path the same way, with its own opening text.
				PathExpression pexpr = (PathExpression) elementFromProduction(2);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "MIN(";
				
				return pexpr;	
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC3:
			{
				PathExpression pexpr = (PathExpression) elementFromProduction(2);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "SUM(";
				
				return pexpr;	
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC4:
			{
				// The COUNT argument comes from an aggregate_expr rule, which always returns a
				// PathExpression, so this cast holds for path, * and identifier arguments alike.
				PathExpression pexpr = (PathExpression) elementFromProduction(2);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "COUNT(";
				
				return pexpr;
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC5:
			{
				PathExpression pexpr = (PathExpression) elementFromProduction(2);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "AVG(";
				
				return pexpr;	
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC6:
			{
				// DISTINCT takes symbol 2, so the path is symbol 3, and the stored text includes
				// the keyword: MAX(DISTINCT o.price) stores "MAX( DISTINCT".
				PathExpression pexpr = (PathExpression) elementFromProduction(3);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "MAX( DISTINCT";
				
				return pexpr;
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC7:
			{
				PathExpression pexpr = (PathExpression) elementFromProduction(3);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "MIN( DISTINCT";
				
				return pexpr;	
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC8:
			{
				PathExpression pexpr = (PathExpression) elementFromProduction(3);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "SUM( DISTINCT";
				
				return pexpr;	
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC9:
			{
				// COUNT with DISTINCT also accepts the * and identifier forms, since its argument
				// is an aggregate_expr.
				PathExpression pexpr = (PathExpression) elementFromProduction(3);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "COUNT( DISTINCT";
				
				return pexpr;
			}
			
			case EJBQLYaccProdAGGREGATE_FUNC10:
			{
				PathExpression pexpr = (PathExpression) elementFromProduction(3);
				pexpr.isAggregateFunc = true;
				pexpr.AggregateFunc = "AVG( DISTINCT";
				
				return pexpr;	
			}
		} // end of switch (q_prod)

		// Top-level ejb_ql rules break out to this return, as does any production ID without a
		// case. Both give the stack a fresh element from stackElement() instead of a query node.
		return stackElement();
	} // end of reduce method

    /**
     * 주어진 production ID에 해당하는 문법 규칙을 로그로 남긴다.
     * @param sentence_type Production의 ID 값
     */
	private void debug(int sentence_type)
	{
		// Logs the grammar text for a production ID. The cases are numeric literals, not the named
		// constants, so they must be kept in step with the constant block by hand, and IDs outside
		// 1 to 156 log nothing.
		switch(sentence_type)
		{
			case 1:
			{
				Logger.directLog("arith_literal -> DEC");
				break;
			}
			
			case 2:
			{
				Logger.directLog("arith_literal -> FLOAT0");
				break;
			}
			
			case 3:
			{
				Logger.directLog("arith_literal -> FLOAT1");
				break;
			}
			
			case 4:
			{
				Logger.directLog("arith_literal -> FLOAT2");
				break;
			}
			
			case 5:
			{
				Logger.directLog("bool_literal -> TRUE");
				break;
			}
			
			case 6:
			{
				Logger.directLog("bool_literal -> FALSE");
				break;
			}
			
			case 7:
			{
				Logger.directLog("st_literal -> STRING");
				break;
			}
			
			case 8:
			{
				Logger.directLog("char_literal -> CHARACTER");
				break;
			}
			
			case 9:
			{
				// Cases 9 to 25 list the expr alternatives in the same order as EXPRESSION1 to 17.
				Logger.directLog("expr -> path");
				break;
			}
			
			case 10:
			{
				Logger.directLog("expr -> input");
				break;
			}
			
			case 11:
			{
				Logger.directLog("expr -> st_literal");
				break;
			}
			
			case 12:
			{
				Logger.directLog("expr -> arith_literal");
				break;
			}
			
			case 13:
			{
				Logger.directLog("expr -> bool_literal");
				break;
			}
			
			case 14:
			{
				Logger.directLog("expr -> IDEN");
				break;
			}
			
			case 15:
			{
				Logger.directLog("expr -> st_func");
				break;
			}
			
			case 16:
			{
				Logger.directLog("expr -> arith_func");
				break;
			}
			
			case 17:
			{
				Logger.directLog("expr -> ( expr )");
				break;
			}
			
			case 18:
			{
				Logger.directLog("expr -> + expr");
				break;
			}
			
			case 19:
			{
				Logger.directLog("expr -> - expr");
				break;
			}
			
			case 20:
			{
				Logger.directLog("expr -> expr + expr");
				break;
			}
			
			case 21:
			{
				Logger.directLog("expr -> expr - expr");
				break;
			}
			
			case 22:
			{
				Logger.directLog("expr -> expr * expr");
				break;
			}
			
			case 23:
			{
				Logger.directLog("expr -> expr / expr");
				break;
			}
			
			case 24:
			{
				Logger.directLog("expr -> char_literal");
				break;
			}
			
			case 25:
			{
				Logger.directLog("expr -> aggregate_func");
				break;
			}
			
			case 26:
			{
				Logger.directLog("exprs -> expr , expr");
				break;
			}
			
			case 27:
			{
				Logger.directLog("exprs -> exprs , expr");
				break;
			}
			
			case 28:
			{
				Logger.directLog("sub_expr -> expr");
				break;
			}
			
			case 29:
			{
				Logger.directLog("sub_expr -> ejb_subql");
				break;
			}
			
			case 30:
			{
				Logger.directLog("sub_expr -> ( ejb_subql )");
				break;
			}
			
			case 31:
			{
				Logger.directLog("like_exprs -> st_literal");
				break;
			}
			
			case 32:
			{
				Logger.directLog("like_exprs -> input");
				break;
			}
			
			case 33:
			{
				Logger.directLog("input -> ? DEC");
				break;
			}
			
			case 34:
			{
				// Cases 34 to 49 print the sixteen top-level shapes, and 50 to 57 print the
				// subquery shapes.
				Logger.directLog("ejb_ql -> select_clause from_clause WHERE condition");
				break;
			}
			
			case 35:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause");
				break;
			}
			
			case 36:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause WHERE condition orderby_clause");
				break;
			}
			
			case 37:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause orderby_clause");
				break;
			}
			
			case 38:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause WHERE condition");
				break;
			}
			
			case 39:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause");
				break;
			}
			
			case 40:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause WHERE condition orderby_clause");
				break;
			}
			
			case 41:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause orderby_clause");
				break;
			}
			
			case 42:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause groupby_clasuse");
				break;
			}
			
			case 43:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause WHERE condition groupby_clasuse");
				break;
			}
			
			case 44:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause WHERE condition groupby_clasuse");
				break;
			}
			
			case 45:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause groupby_clasuse");
				break;
			}
			
			case 46:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause groupby_clasuse orderby_clause");
				break;
			}
			
			case 47:
			{
				Logger.directLog("ejb_ql -> select_clause hint_clause from_clause WHERE condition groupby_clasuse orderby_clause");
				break;
			}
			
			case 48:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause WHERE condition groupby_clasuse orderby_clause");
				break;
			}
			
			case 49:
			{
				Logger.directLog("ejb_ql -> select_clause from_clause groupby_clasuse orderby_clause");
				break;
			}
			
			case 50:
			{
				Logger.directLog("ejb_subql -> select_clause from_clause WHERE condition");
				break;
			}
			
			case 51:
			{
				Logger.directLog("ejb_subql -> select_clause from_clause");
				break;
			}
			
			case 52:
			{
				Logger.directLog("ejb_subql -> select_clause hint_clause from_clause WHERE condition");
				break;
			}
			
			case 53:
			{
				Logger.directLog("ejb_subql -> select_clause hint_clause from_clause");
				break;
			}
			
			case 54:
			{
				Logger.directLog("ejb_subql -> select_clause hint_clause from_clause groupby_clasuse");
				break;
			}
			
			case 55:
			{
				Logger.directLog("ejb_subql -> select_clause hint_clause from_clause WHERE condition groupby_clasuse");
				break;
			}
			
			case 56:
			{
				Logger.directLog("ejb_subql -> select_clause from_clause WHERE condition groupby_clasuse");
				break;
			}
			
			case 57:
			{
				Logger.directLog("ejb_subql -> select_clause from_clause groupby_clasuse");
				break;
			}
			
			case 58:
			{
				// Cases 58 to 67 cover FROM lists, declarations and dotted paths.
				Logger.directLog("from_clause -> FROM id_decl");
				break;
			}
			
			case 59:
			{
				Logger.directLog("from_clause -> from_clause , id_decl");
				break;
			}
	
			//id_decl
			case 60:
			{
				Logger.directLog("id_decl -> IDEN IDEN");
				break;
			}
			
			case 61:
			{
				Logger.directLog("id_decl -> IDEN AS IDEN");
				break;
			}
			
			case 62:
			{
				Logger.directLog("id_decl -> IN ( path ) IDEN");
				break;
			}
			
			case 63:
			{
				Logger.directLog("id_decl -> IN ( path ) AS IDEN");
				break;
			}
			
			case 64:
			{
				Logger.directLog("path -> IDEN . IDEN");
				break;
			}
			
			case 65:
			{
				Logger.directLog("path -> path . IDEN");
				break;
			}
			
			case 66:
			{
				Logger.directLog("paths -> expr , expr");
				break;
			}
			
			case 67:
			{
				Logger.directLog("paths -> paths , expr");
				break;
			}
	
			case 68:
			{
				// Cases 68 to 72 are the select forms, and 73 to 81 the ordering rules.
				Logger.directLog("select_clause -> SELECT expr");
				break;
			}
			
			case 69:
			{
				Logger.directLog("select_clause -> SELECT DISTINCT expr");
				break;
			}
			
			case 70:
			{
				Logger.directLog("select_clause -> SELECT OBJECT ( IDEN )");
				break;
			}
			
			case 71:
			{
				Logger.directLog("select_clause -> SELECT DISTINCT OBJECT ( IDEN )");
				break;
			}
			
			case 72:
			{
				Logger.directLog("select_clause -> SELECT paths");
				break;
			}
	
	
			case 73:
			{
				Logger.directLog("order_expr -> path");
				break;
			}
			
			case 74:
			{
				Logger.directLog("order_expr -> path ASC");
				break;
			}
			
			case 75:
			{
				Logger.directLog("order_expr -> path DESC");
				break;
			}
			
			case 76:
			{
				Logger.directLog("order_exprs -> order_expr , order_expr");
				break;
			}
			
			case 77:
			{
				Logger.directLog("order_exprs -> order_exprs , order_expr");
				break;
			}
			
			case 78:
			{
				Logger.directLog("orderby_clause -> ORDERBY order_expr");
				break;
			}
			
			case 79:
			{
				Logger.directLog("orderby_clause -> ORDERBY order_exprs");
				break;
			}
			
			case 80:
			{
				Logger.directLog("orderby_clause -> ORDER BY order_expr");
				break;
			}
			
			case 81:
			{
				Logger.directLog("orderby_clause -> ORDER BY order_exprs");
				break;
			}
			
			case 82:
			{
				// Cases 82 to 86 are the GROUP BY forms and the hint clause.
				Logger.directLog("groupby_clasuse -> GROUP BY expr");
				break;
			}
			
			case 83:
			{
				Logger.directLog("groupby_clasuse -> GROUP BY exprs");
				break;
			}
			
			case 84:
			{
				Logger.directLog("groupby_clasuse -> GROUP BY expr HAVING condition");
				break;
			}
			
			case 85:
			{
				Logger.directLog("groupby_clasuse -> GROUP BY exprs HAVING condition");
				break;
			}
			
			case 86:
			{
				Logger.directLog("hint_clause -> ORACLEHINT expr");
				break;
			}
			
			case 87:
			{
				// Cases 87 to 135 print the condition rules in the same order as the constants
				// CONDITION1 to COMPARE_EXPRESSION6.
				Logger.directLog("condition -> condition AND condition");
				break;
			}
			
			case 88:
			{
				Logger.directLog("condition -> condition OR condition");
				break;
			}
			
			case 89:
			{
				Logger.directLog("condition -> NOT condition");
				break;
			}
			
			case 90:
			{
				Logger.directLog("condition -> ( condition )");
				break;
			}
			
			case 91:
			{
				Logger.directLog("condition -> between_condition");
				break;
			}
			
			case 92:
			{
				Logger.directLog("condition -> in_condition");
				break;
			}
			
			case 93:
			{
				Logger.directLog("condition -> like_condition");
				break;
			}
			
			case 94:
			{
				Logger.directLog("condition -> null_compare_condition");
				break;
			}
			
			case 95:
			{
				Logger.directLog("condition -> mtcollection_compare_condition");
				break;
			}
			
			case 96:
			{
				Logger.directLog("condition -> member_condition");
				break;
			}
			
			case 97:
			{
				Logger.directLog("condition -> compare_condition");
				break;
			}
			
			case 98:
			{
				Logger.directLog("condition -> exists_condition");
				break;
			}
			
			case 99:
			{
				Logger.directLog("condition -> unique_condition");
				break;
			}
			
			case 100:
			{
				Logger.directLog("condition -> quantified_compare_condition");
				break;
			}
			
			case 101:
			{
				Logger.directLog("between_condition -> expr BETWEEN sub_expr AND sub_expr");
				break;
			}
			
			case 102:
			{
				Logger.directLog("between_condition -> expr NOT BETWEEN sub_expr AND sub_expr");
				break;
			}
			
			case 103:
			{
				Logger.directLog("in_condition -> expr IN ( sub_expr )");
				break;
			}
			
			case 104:
			{
				Logger.directLog("in_condition -> expr IN ( exprs )");
				break;
			}
			
			case 105:
			{
				Logger.directLog("in_condition -> expr NOT IN ( sub_expr )");
				break;
			}
			
			case 106:
			{
				Logger.directLog("in_condition -> expr NOT IN ( exprs )");
				break;
			}
			
			case 107:
			{
				Logger.directLog("like_condition -> expr LIKE like_exprs");
				break;
			}
			
			case 108:
			{
				Logger.directLog("like_condition -> expr NOT LIKE like_exprs");
				break;
			}
			
			case 109:
			{
				//like_condition -> expr LIKE like_exprs ESCAPE char_literal
				Logger.directLog("like_condition -> expr LIKE like_exprs ESCAPE char_literal");
				break;
			}
			
			case 110:
			{
				//like_condition -> expr NOT LIKE like_exprs ESCAPE char_literal
				Logger.directLog("like_condition -> expr NOT LIKE like_exprs ESCAPE char_literal");
				break;
			}
			
			case 111:
			{
				//exists_condition -> EXISTS ( ejb_subql )
				Logger.directLog("exists_condition -> EXISTS ( ejb_subql )");
				break;
			}
			
			case 112:
			{
				//unique_condition -> UNIQUE ( ejb_subql )
				Logger.directLog("unique_condition -> UNIQUE ( ejb_subql )");
				break;
			}
			
			case 113:
			{
				//quantified_expr -> ALL ( ejb_subql )
				Logger.directLog("quantified_expr -> ALL ( ejb_subql )");
				break;
			}
			
			case 114:
			{
				//quantified_expr -> ANY ( ejb_subql )
				Logger.directLog("quantified_expr -> ANY ( ejb_subql )");
				break;
			}
			
			case 115:
			{
				//quantified_expr -> SOME ( ejb_subql )
				Logger.directLog("quantified_expr -> SOME ( ejb_subql )");
				break;
			}
			
			case 116:
			{
				//quantified_compare_condition-> expr = quantified_expr
				Logger.directLog("quantified_compare_condition -> expr = quantified_expr");
				break;
			}
			
			case 117:
			{
				//quantified_compare_condition-> expr > quantified_expr
				Logger.directLog("quantified_compare_condition -> expr > quantified_expr");
				break;
			}
			
			case 118:
			{
				//quantified_compare_condition-> expr < quantified_expr
				Logger.directLog("quantified_compare_condition -> expr < quantified_expr");
				break;
			}
			
			case 119:
			{
				//quantified_compare_condition-> expr >= quantified_expr
				Logger.directLog("quantified_compare_condition -> expr >= quantified_expr");
				break;
			}
			
			case 120:
			{
				//quantified_compare_condition-> expr <= quantified_expr
				Logger.directLog("quantified_compare_condition -> expr <= quantified_expr");
				break;
			}
			
			case 121:
			{
				//quantified_compare_condition-> expr <> quantified_expr
				Logger.directLog("quantified_compare_condition -> expr <> quantified_expr");
				break;
			}
			
			case 122:
			{
				//null_compare_condition -> expr IS NULL
				Logger.directLog("null_compare_condition -> expr IS NULL");
				break;
			}
			
			case 123:
			{
				//null_compare_condition -> expr IS NOT NULL
				Logger.directLog("null_compare_condition -> expr IS NOT NULL");
				break;
			}
			
			case 124:
			{
				//mtcollection_compare_condition -> expr IS EMPTY
				Logger.directLog("mtcollection_compare_condition -> expr IS EMPTY");
				break;
			}
			
			case 125:
			{
				//mtcollection_compare_condition -> expr IS NOT EMPTY
				Logger.directLog("mtcollection_compare_condition -> expr IS NOT EMPTY");	
				break;
			}
			
			case 126:
			{
				//member_condition -> expr MEMBER path
				Logger.directLog("member_condition -> expr MEMBER path");
				break;
			}
			
			case 127:
			{
				//member_condition -> expr NOT MEMBER path
				Logger.directLog("member_condition -> expr NOT MEMBER path");
				break;
			}
			
			case 128:
			{
				//member_condition -> expr MEMBER OF path
				Logger.directLog("member_condition -> expr MEMBER OF path");
				break;
			}
			
			case 129:
			{
				//member_condition -> expr NOT MEMBER OF path
				Logger.directLog("member_condition -> expr NOT MEMBER OF path");				
				break;
			}
			
			case 130:
			{
				//compare_condition -> expr = sub_expr
				Logger.directLog("compare_condition -> expr = sub_expr");
				break;
			}
			
			case 131:
			{
				//compare_condition -> expr <> sub_expr
				Logger.directLog("compare_condition -> expr <> sub_expr");
				break;
			}
			
			case 132:
			{
				//compare_condition -> expr > sub_expr
				Logger.directLog("compare_condition -> expr > sub_expr");
				break;
			}
			
			case 133:
			{
				//compare_condition -> expr < sub_expr
				Logger.directLog("compare_condition -> expr < sub_expr");
				break;
			}
			
			case 134:
			{
				//compare_condition -> expr >= sub_expr
				Logger.directLog("compare_condition -> expr >= sub_expr");
				break;
			}
			
			case 135:
			{
				//compare_condition -> expr <= sub_expr
				Logger.directLog("compare_condition -> expr <= sub_expr");
				break;
			}
			
			//String Function
			case 136:
			{
				// Cases 136 to 143 print the string and arithmetic function rules.
				Logger.directLog("st_func -> CONCAT ( expr , expr )");
				break;
			}
			
			case 137:
			{
				Logger.directLog("st_func -> SUBSTRING ( expr , expr , expr )");
				break;
			}
			
			//Arithmetic Function
			case 138:
			{
				Logger.directLog("arith_func -> LENGTH ( expr )");
				break;
			}
			
			case 139:
			{
				Logger.directLog("arith_func -> LOCATE ( expr , expr )");
				break;
			}
			
			case 140:
			{
				Logger.directLog("arith_func -> LOCATE ( expr , expr , expr )");
				break;
			}
			
			case 141:
			{
				Logger.directLog("arith_func -> ABS ( expr )");
				break;
			}
			
			case 142:
			{
				Logger.directLog("arith_func -> SQRT ( expr )");
				break;
			}
			
			case 143:
			{
				Logger.directLog("arith_func -> MOD ( expr , expr )");
				break;
			}
			
			case 144:
			{
				// Cases 144 to 156 print the COUNT argument forms and the aggregate functions,
				// plain first and then DISTINCT.
				Logger.directLog("aggregate_expr -> path");
				break;
			}
			
			case 145:
			{
				Logger.directLog("aggregate_expr -> *");
				break;
			}
			
			case 146:
			{
				Logger.directLog("aggregate_expr -> IDEN");
				break;
			}
			
			//Aggregate Function
			case 147:
			{
				Logger.directLog("aggregate_func -> MAX ( path )");
				break;
			}
			
			case 148:
			{
				Logger.directLog("aggregate_func -> MIN ( path )");
				break;
			}
			
			case 149:
			{
				Logger.directLog("aggregate_func -> SUM ( path )");
				break;
			}
			
			case 150:
			{
				Logger.directLog("aggregate_func -> COUNT ( aggregate_expr )");
				break;
			}
			
			case 151:
			{
				Logger.directLog("aggregate_func -> AVG ( path )");
				break;
			}
			
			case 152:
			{
				Logger.directLog("aggregate_func -> MAX ( DISTINCT path )");
				break;
			}
			
			case 153:
			{
				Logger.directLog("aggregate_func -> MIN ( DISTINCT path )");
				break;
			}
			
			case 154:
			{
				Logger.directLog("aggregate_func -> SUM ( DISTINCT path )");
				break;
			}
			
			case 155:
			{
				Logger.directLog("aggregate_func -> COUNT ( DISTINCT aggregate_expr )");
				break;
			}
			
			case 156:
			{
				Logger.directLog("aggregate_func -> AVG ( DISTINCT path )");
				break;
			}
		}
	}
}
