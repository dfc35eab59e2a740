/*
 * Evaluates a parsed JMS message selector tree against one message's header fields and application
 * properties, giving a three-valued result of true, false or unknown. isSelectMessage stores the
 * message in a field and walks the tree from treeRoot through checkTree. checkTree switches on
 * each node's production token and calls helpers that read identifiers, literals, operators and
 * arithmetic. The helpers share the message field and identityStatus, so evaluations on one
 * instance must not overlap. isSelectMessage treats an unknown result or an exception as not
 * selected. printTree dumps the tree for debugging.
 */
package jeus.jms.server.selector;

import com.sandstone.vparse.SSYaccStackElement;

import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;

import jeus.jms.common.message.selector.jmsSelectorConstant;
import jeus.jms.common.message.selector.jmsSelectorYaccClass;
import jeus.jms.server.JMSServer;
import jeus.util.ErrorMsgManager;

public class MessageSelector implements jmsSelectorConstant {
	/**
	 * Root of the tree walked by isSelectMessage. It is set by the constructor and can be replaced
	 * through setTreeRoot.
	 */
	SSYaccStackElement treeRoot;
	/**
	 * Stored by isSelectMessage before each walk and read by every identifier helper. A fresh
	 * instance whose checkTree is called directly has no message here and fails on its first
	 * identifier.
	 */
	Message message;

	static final int ARITH_EXPR = 1;
	static final int COND_EXPR = 2;
	static final int STR_EXPR = 3;

	/**
	 * 현재 identity (property)의 값이 String인지, 아니면 숫자인지 체크 init, String, Number
	 */
	private static final int Identity_String = 1;
	private static final int Identity_Number = 2;
	/**
	 * Kind of the value most recently read by getStringFromIdentity or getNumberFromIdentity. It
	 * starts at 0 and is left unchanged when a property is missing, so LIKE and IN test it only
	 * after the identifier value has proved not null.
	 */
	private int identityStatus = 0;

	public MessageSelector(SSYaccStackElement root) {
		treeRoot = root;
	}

	public void printTree() {
		// Starts the dump at depth 0 from the current root.
		printTree(0, treeRoot);
	}

	private void printTab(int tab) {
		// Prints the depth, then one space per level, so depth 2 prints "2:" followed by two
		// spaces.
		System.out.print(tab + ":");
		for (int j = 0; j < tab; j++)
			System.out.print(" ");
	}

	public void printTree(int tab, SSYaccStackElement node) {
		// Leaves print their lexeme text. Inner nodes that carry a lexeme log their production
		// through the jeus.jms logger instead. Every child is then printed one level deeper.
		if (node.getSubTreeSize() == 0) {
			char[] lexeme = node.m_lexeme.lexeme();
			printTab(tab);
			if (lexeme != null) {
				for (int k = 0; k < lexeme.length; k++)
					System.out.print(lexeme[k]);
			}
			System.out.println();
		} else if (node.m_lexeme != null) {
			int q_prod = node.m_lexeme.token();
			printTab(tab);
			jmsSelectorYaccClass.printProductionInfo((jeus.util.logging.JeusLogger) jeus.util.logging.JeusLogger.getLogger("jeus.jms"), "", q_prod);
		}

		for (int i = 0; i < node.getSubTreeSize(); i++)
			printTree(tab + 1, node.getSubTree(i));
	}

	public void setTreeRoot(SSYaccStackElement node) {
		treeRoot = node;
	}

	/**
	 * header와 application property만을 체크하여 selector를 검사한다.
	 */
	public boolean isSelectMessage(Message message) throws JMSException {
		// Stored first because every helper reached from checkTree reads the message from this
		// field, not from a parameter.
		this.message = message;
		try {
			ResultValue temp = checkTree(treeRoot);

			// Only a definite true selects the message. False and unknown both reach the final
			// return false, and unknown writes a log line first.
			if (temp.isTrue())
				return true;
			else if (temp.isFalse())
				return false;
			else if (temp.isUnknown())
				JMSServer.log("[JMS] MessageSelector selector test is unknown. Keep it going with \'false\' return");
			else {
				/*
				 * Actually this can not happen
				 */
				throw new InvalidSelectorException(ErrorMsgManager.getLocalizedString(4700));
			}
		} catch (Exception ex) {
			// Any exception from the walk is logged here and the message counts as not selected.
			// This covers the InvalidSelectorException thrown just above, a rejected header name
			// and a number literal that fails to parse.
			JMSServer.log(
					"[JMS] Unknown return, regarding the result as false." + ex.toString());
		}

		return false;
	}

	/**
	 * Evaluates the selector parse tree against the current message.
	 * ResultValue codes: 1 = true, 2 = false, 3 = unknown.
	 *
	 * @param node
	 * @return the result of the selector test
	 * @throws JMSException
	 * @throws IllegalStateException
	 */
	public ResultValue checkTree(SSYaccStackElement node)
			throws JMSException, IllegalStateException {
		// Each node's token is its grammar production number. The cases below fix which child
		// index holds which part, so the indexes must change together with the grammar.
		int q_prod = node.m_lexeme.token();

		switch (q_prod) {
		// Productions 1 and 11 wrap a single child and pass its result through.
		case 1:
			return (checkTree(node.getSubTree(0)));

			/* cond_expr -> NOT cond_expr */
		case 2:
			// Child 0 is the NOT keyword, so the operand is the child at index 1.
			return (checkTree(node.getSubTree(1))).not();

			/* cond_expr -> cond_expr AND cond_expr */
		case 3: {
			// Both sides are always evaluated, with no short-circuit. An exception on the right
			// therefore still rejects the message even when the left side alone would decide the
			// result.
			ResultValue temp1 = checkTree(node.getSubTree(0));
			ResultValue temp2 = checkTree(node.getSubTree(2));
			return temp1.and(temp2);
		}
			/* cond_expr -> cond_expr OR cond_expr */
		case 4: {
			ResultValue temp1 = checkTree(node.getSubTree(0));
			ResultValue temp2 = checkTree(node.getSubTree(2));
			return temp1.or(temp2);
		}
			/* cond_expr -> ( cond_expr ) */
		case 5:
			return (checkTree(node.getSubTree(1)));

			/* cond_expr -> cond_expr BasicOp cond_expr */
		case 6: {
			// Compares two condition results with = or <>, where child 1 holds the operator.
			ResultValue temp1 = checkTree(node.getSubTree(0));
			byte temp_op = getOperatorBasic(node.getSubTree(1));
			ResultValue temp2 = checkTree(node.getSubTree(2));
			return doBasic(temp1, temp_op, temp2);
		}

			/* constant false */
		case 7:
			return new ResultValue(ResultValue.FALSE);

			/* constant true */
		case 8:
			return new ResultValue(ResultValue.TRUE);

		case 11:
			return checkTree(node.getSubTree(0));

			/* Identifier [NOT] LIKE pattern [ESCAPE char] */
		case 26: {
			// LIKE applies only to String values. A missing property, or a non-String one that
			// getStringFromIdentity marked Identity_Number, gives unknown.
			String identity = getStringFromIdentity(node.getSubTree(0));
			if ((identity == null) || (identityStatus != Identity_String))
				return new ResultValue(ResultValue.UNKNOWN);

			// Child 1 is the optional NOT part. A pattern match returns the negation of its result
			// and a miss returns it unchanged, so the two outcomes are always opposite.
			ResultValue defaultApply = checkTree(node.getSubTree(1));

			// Children 3 and 4 hold the pattern text and the escape clause. The pattern is passed
			// first and the property value second.
			String targetString = getString(node.getSubTree(3));
			Character escapeString = getEscapeString(node.getSubTree(4));

			if (PatternMatch.wildcardfit(targetString, identity, escapeString))
				return defaultApply.not();
			else
				return defaultApply;
		}
			/* Identifier [NOT] BETWEEN arith_expr AND arith_expr */
		case 22:
		case 23:
		case 24:
		case 25: {
			// A missing or String property yields unknown before the bounds are read.
			SelectorNumber selectorNumber = getNumberFromIdentity(node.getSubTree(0));
			if (selectorNumber == null)
				return new ResultValue(ResultValue.UNKNOWN);

			ResultValue defaultApply = checkTree(node.getSubTree(1));
			// The bounds sit at children 3 and 5, on either side of the AND keyword. A bound is
			// null when its arithmetic meets a null operand, and that also gives unknown.
			SelectorNumber from = getNumber(node.getSubTree(3));
			SelectorNumber to = getNumber(node.getSubTree(5));
			if ((from == null) || (to == null))
				return new ResultValue(ResultValue.UNKNOWN);
			ResultValue between = selectorNumber.isBetween(from, to);
			// A true NOT part flips the range test, so for NOT BETWEEN a false range result
			// becomes true.
			if (defaultApply.isTrue())
				return between.not();
			else
				return between;
		}
			/* Identifier [NOT] IN ( str_expr_list ) */
		case 20: {
			// As with LIKE, IN needs a present String value and otherwise gives unknown.
			String identity = getStringFromIdentity(node.getSubTree(0));
			if ((identity == null) || (identityStatus != Identity_String))
				return new ResultValue(ResultValue.UNKNOWN);

			ResultValue defaultApply = checkTree(node.getSubTree(1));
			// Child 4 is the list inside the parentheses. Every list production yields at least
			// one string.
			String[] arguments = getArgList(node.getSubTree(4));
			// Matching is exact and case-sensitive, and the first equal entry ends the loop, so
			// duplicates change nothing. For 'b' against ('a','b') the match at index 1 returns
			// the negated NOT part.
			for (int i = 0; i < arguments.length; i++) {
				if (identity.equals(arguments[i]))
					return defaultApply.not();
			}
			return defaultApply;
		}
			/* Identifier IS [NOT] NULL */
		case 21: {
			// Child 2 is the optional NOT between IS and NULL; when it is true the null test is
			// negated. isIdentityNull itself returns only true or false.
			ResultValue defaultApply = checkTree(node.getSubTree(2));
			if (defaultApply.isTrue())
				return isIdentityNull(node.getSubTree(0)).not();
			else
				return isIdentityNull(node.getSubTree(0));
		}
		/* Identifier BasicOp str_expr */
		case 92: {
			// The identityStatus check is skipped here, so a numeric property compares by its
			// string form: an Integer 5 property equals '5'. A missing property or the NULL
			// literal gives null and therefore unknown.
			String temp1 = getStringFromIdentity(node.getSubTree(0));
			byte temp_op = getOperatorBasic(node.getSubTree(1));
			String temp2 = getStringExpr(node.getSubTree(2));
			return doBasic(temp1, temp_op, temp2);
		}
		/* str_expr BasicOp Identifier */
		case 93: {
			String temp1 = getStringExpr(node.getSubTree(0));
			byte temp_op = getOperatorBasic(node.getSubTree(1));
			String temp2 = getStringFromIdentity(node.getSubTree(2));
			return doBasic(temp1, temp_op, temp2);
		}
		/* str_expr BasicOp str_expr */
		case 91: {
			String temp1 = getStringExpr(node.getSubTree(0));
			byte temp_op = getOperatorBasic(node.getSubTree(1));
			String temp2 = getStringExpr(node.getSubTree(2));
			return doBasic(temp1, temp_op, temp2);
		}

		/* CondFromIdentity -> Identifier */
		case 83:
			// A boolean property used on its own as a condition.
			return getCondFromIdentity(node.getSubTree(0));

			/* arith_expr AdvOp arith_expr */
		case 74:
		case 75:
		case 79:
		case 80:
			// Numeric comparison. doAdvance receives an operator code from 1 to 6 and yields
			// unknown when either operand is null.
			return (doAdvance(getNumber(node.getSubTree(0)), getOperatorAdvance(node.getSubTree(1)),
					getNumber(node.getSubTree(2))));

			/* Identifier AdvOp Identifier */
		case 76:
			return (doAdvance(getNumberFromIdentity(node.getSubTree(0)),
					getOperatorAdvance(node.getSubTree(1)), getNumberFromIdentity(node.getSubTree(2))));

			/* arith_expr AdvOp Identifier */
		case 81:
		case 77:
			return (doAdvance(getNumber(node.getSubTree(0)), getOperatorAdvance(node.getSubTree(1)),
					getNumberFromIdentity(node.getSubTree(2))));

			/* Identifier AdvOp arith_expr */
		case 82:
		case 78:
			return (doAdvance(getNumberFromIdentity(node.getSubTree(0)),
					getOperatorAdvance(node.getSubTree(1)), getNumber(node.getSubTree(2))));

			/* CondFromBoolean */
		case 86:
			// The literal TRUE or FALSE used as a condition.
			return (getCondFromBoolean(node.getSubTree(0)));
			/* CondFromIdentity BasicOp CondFromBoolean */
		case 87:
			// Compares a boolean property with a boolean literal. The property side is unknown
			// when the property is absent.
			return (doBasic(getCondFromIdentity(node.getSubTree(0)),
					getOperatorBasic(node.getSubTree(1)), getCondFromBoolean(node.getSubTree(2))));
			/* CondFromBoolean BasicOp CondFromIdentity */
		case 88:
			return (doBasic(getCondFromBoolean(node.getSubTree(0)),
					getOperatorBasic(node.getSubTree(1)), getCondFromIdentity(node.getSubTree(2))));

		default:
			// A production this walk does not handle throws IllegalStateException, which
			// isSelectMessage turns into false.
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	String getStringFromIdentity(SSYaccStackElement node) throws JMSException {
		// The identifier name is the lexeme of the first child. The node's own token tells a
		// header field (29) from an application property (30).
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* JMS header field */
		case 29:
			// Header fields count as strings here even when the name is rejected just below.
			identityStatus = Identity_String;
			// Only JMSDeliveryMode, JMSMessageID, JMSCorrelationID and JMSType read as strings.
			// Any other header name, such as JMSPriority, throws InvalidSelectorException.
			if (identity.equals("JMSDeliveryMode")) {
				// Any delivery mode other than PERSISTENT reads as "NON_PERSISTENT".
				if (message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT)
					return "PERSISTENT";
				else
					return "NON_PERSISTENT";
			} else if (identity.equals("JMSMessageID"))
				return message.getJMSMessageID();
			else if (identity.equals("JMSCorrelationID"))
				return message.getJMSCorrelationID();
			else if (identity.equals("JMSType"))
				return message.getJMSType();
			else
				throw new InvalidSelectorException(
						ErrorMsgManager.getLocalizedString(4702, new String[]{identity}));

			/* application property */
		case 30:
			// A missing property returns null without changing identityStatus, and callers test
			// for null first.
			if (!message.propertyExists(identity))
				return null;

			Object obj = message.getObjectProperty(identity);
			// A non-String property still returns its string conversion, for example an Integer 5
			// becomes "5". identityStatus is set to Identity_Number, so LIKE and IN reject it as
			// unknown.
			if (obj instanceof String)
				identityStatus = Identity_String;
			else
				identityStatus = Identity_Number;
			return message.getStringProperty(identity);
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	SelectorNumber getNumberFromIdentity(SSYaccStackElement node) throws JMSException {
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* JMS header field */
		case 29:
			// Only JMSPriority and JMSTimestamp are numeric header fields here. Any other header
			// name throws InvalidSelectorException.
			if (identity.equals("JMSPriority"))
				return new SelectorNumber(message.getJMSPriority());
			else if (identity.equals("JMSTimestamp"))
				return new SelectorNumber(message.getJMSTimestamp());
			else
				throw new InvalidSelectorException(
						ErrorMsgManager.getLocalizedString(4553, new String[]{identity}));

			/* application property */
		case 30:
			if (!message.propertyExists(identity))
				return null;

			Object obj = message.getObjectProperty(identity);
			// A String property is not converted to a number. It returns null, which callers treat
			// as unknown.
			if (obj instanceof String)
				return null;
			else {
				identityStatus = Identity_Number;

				try {
					// The property is read as a long first. A floating property such as a Double
					// 2.5 cannot be read as a long, so the JMSException path reads it as a double
					// instead. A property that fails both reads, such as a Boolean, lets the
					// exception propagate.
					return new SelectorNumber(message.getLongProperty(identity));
				} catch (JMSException jmse) {
					return new SelectorNumber(message.getDoubleProperty(identity));
				}
			}
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	ResultValue getCondFromIdentity(SSYaccStackElement node) throws JMSException {
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* JMS header field */
		case 29:
			// Header fields are never boolean here, so naming one as a condition throws
			// InvalidSelectorException.
			throw new InvalidSelectorException(
					ErrorMsgManager.getLocalizedString(4704, new String[]{identity}));

			/* application property */
		case 30:
			// A missing property is unknown. A present one that cannot be read as a boolean
			// throws, and isSelectMessage then rejects the message.
			if (!message.propertyExists(identity))
				return new ResultValue(ResultValue.UNKNOWN);

			if (message.getBooleanProperty(identity))
				return new ResultValue(ResultValue.TRUE);
			else
				return new ResultValue(ResultValue.FALSE);
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	ResultValue isIdentityNull(SSYaccStackElement node) throws JMSException {
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* JMS header field */
		case 29:
			// Only JMSMessageID, JMSCorrelationID and JMSType are tested for null. Any other
			// header name, known or not, counts as not null.
			if (identity.equals("JMSMessageID")) {
				if (message.getJMSMessageID() == null)
					return new ResultValue(ResultValue.TRUE);
				else
					return new ResultValue(ResultValue.FALSE);
			} else if (identity.equals("JMSCorrelationID")) {
				if (message.getJMSCorrelationID() == null)
					return new ResultValue(ResultValue.TRUE);
				else
					return new ResultValue(ResultValue.FALSE);
			} else if (identity.equals("JMSType")) {
				if (message.getJMSType() == null)
					return new ResultValue(ResultValue.TRUE);
				else
					return new ResultValue(ResultValue.FALSE);
			} else
				return new ResultValue(ResultValue.FALSE);

			/* application property */
		case 30:
			// An absent property reads as null, so IS NULL is true for a property the message
			// lacks.
			if (message.getObjectProperty(identity) == null)
				return new ResultValue(ResultValue.TRUE);
			else
				return new ResultValue(ResultValue.FALSE);
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	String[] getArgList(SSYaccStackElement node) throws JMSException {
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* str_expr_list -> str_expr */
		case 27: {
			// A single entry becomes a one-element array.
			String[] temp = new String[1];
			temp[0] = getString(node.getSubTree(0));
			return temp;
		}
			/* str_expr_list -> str_expr_list , str_expr_list */
		case 28: {
			// The left and right lists are joined in order: ['a'] and ['b','c'] give
			// ['a','b','c'], with the right list starting at index 1.
			String[] temp1 = getArgList(node.getSubTree(0));
			String[] temp2 = getArgList(node.getSubTree(2));
			String[] result = new String[temp1.length + temp2.length];

			System.arraycopy(temp1, 0, result, 0, temp1.length);
			System.arraycopy(temp2, 0, result, temp1.length, temp2.length);
			return result;
		}
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	String getStringExpr(SSYaccStackElement node) {
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* str_expr -> StrExpr */
		case 89:
			return getString(node.getSubTree(0));

			/* str_expr -> NULL */
		case 90:
			// The NULL literal yields null, which doBasic treats as unknown.
			return null;
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	String getString(SSYaccStackElement node) {
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		case 94:
			String rt1;
			try {
				// A failure while reading the wrapped text yields the empty string instead of an
				// exception.
				rt1 = getString(node.getSubTree(0));
			} catch (Exception e) {
				rt1 = "";
			}
			return rt1;

			/* StrExpr -> StrExpr LEX_IDENTIFIER */
		case 95:
			// The literal is rebuilt piece by piece. Text "it" gains a quote from case 97 to give
			// "it'", and this case then appends "s" to give "it's".
			String tmpStr = new String(node.getSubTree(1).m_lexeme.lexeme());
			return getString(node.getSubTree(0)) + tmpStr;

			/* StrExpr -> LEX_IDENTIFIER */
		case 96:
			return new String(node.getSubTree(0).m_lexeme.lexeme());
			/* StrExpr -> StrExpr QUOTE */
		case 97:
			String finalRtSt2 = getString(node.getSubTree(0)) + "'";
			return finalRtSt2;
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	Character getEscapeString(SSYaccStackElement node) throws InvalidSelectorException {
		Character escapeChar;
		String temp;
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* escape_clause -> empty */
		case 9:
			// With no ESCAPE clause the result is null, which is passed on to the pattern match.
			return null;

			/* escape_clause -> ESCAPE LITERAL */
		case 10:
			temp = getString(node.getSubTree(1));
			// The escape text must be exactly one character: '!' is accepted, while 'ab' throws
			// InvalidSelectorException.
			if (temp.length() != 1)
				throw new InvalidSelectorException(ErrorMsgManager.getLocalizedString(4705));
			else
				escapeChar = new Character(temp.charAt(0));
			return escapeChar;
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	ResultValue getCondFromBoolean(SSYaccStackElement node) throws IllegalStateException {
		char[] lexeme = node.getSubTree(0).m_lexeme.lexeme();
		String boolean_expr = new String(lexeme);

		// The test ignores case, so "true" and "TRUE" both give true. Every other lexeme gives
		// false.
		if (boolean_expr.compareToIgnoreCase("TRUE") == 0)
			return new ResultValue(ResultValue.TRUE);
		else
			return new ResultValue(ResultValue.FALSE);
	}

	long getLongFromConst(SSYaccStackElement node) {
		char[] lexeme = node.m_lexeme.lexeme();
		int validLength;
		// An empty lexeme prints a message to standard output and counts as 0.
		if (lexeme == null || lexeme.length == 0) {
			System.out.println("[JMS] MsgSelector.getLongFromConst should never happen, just return 0");
			return 0;
		}

		// A trailing L or l is dropped because Long.parseLong rejects the suffix, and a leading
		// '+' is skipped. For "+42L", validLength is 3 and the digits from index 1 with length 2
		// give "42". A leading '-' stays, so the value parses as negative.
		if (lexeme[lexeme.length - 1] == 'L' || lexeme[lexeme.length - 1] == 'l') {
			validLength = lexeme.length - 1;
		} else {
			validLength = lexeme.length;
		}
		switch (lexeme[0]) {
		case '+':
			return Long.parseLong(new String(lexeme, 1, validLength - 1));
		default:
			return Long.parseLong(new String(lexeme, 0, validLength));
		}
	}

	double getDoubleFromConst(SSYaccStackElement node) {
		char[] lexeme = node.m_lexeme.lexeme();
		if (lexeme == null || lexeme.length == 0) {
			System.out.println("[JMS] MsgSelector.getDoubleFromConst should never happen, just return 0");
			return 0;
		}

		// A trailing D or d is cut before parsing, so "1.5d" parses as "1.5".
		if (lexeme[lexeme.length - 1] == 'D' || lexeme[lexeme.length - 1] == 'd') {
			return Double.parseDouble(new String(lexeme, 0, lexeme.length - 1));
		} else {
			return Double.parseDouble(new String(lexeme));
		}
	}

	double getDoubleFromConst(SSYaccStackElement node, int radix) {
		char[] lexeme = node.m_lexeme.lexeme();
		// A lone "0" returns 0 before any prefix is skipped. Skipping one character for octal
		// would otherwise leave an empty string to parse.
		if ((lexeme == null) || (lexeme.length == 0)) {
			System.out.println("[JMS] MsgSelector.getDoubleFromConst with radix " + radix
					+ " should never happen, just return 0");
			return 0;
		} else if (lexeme.length == 1 && lexeme[0] == '0')
			return 0;

		// skip the "0" (octal) or "0x" (hexadecimal) prefix
		int startNum;
		switch (radix) {
		case 8: startNum = 1; break;
		case 16: startNum = 2; break;
		default:
			System.out.println("[JMS] MsgSelector.getDoubleFromConst with radix " + radix
					+ " unsupported, just return 0");
			return 0;
		}
		// For example, "017" with radix 8 parses "17" = 15, and "0x1F" with radix 16 parses "1F" =
		// 31. The digits are parsed as a long, so a literal above Long.MAX_VALUE throws
		// NumberFormatException, which isSelectMessage turns into false.
		long num = Long.parseLong(new String(lexeme, startNum, lexeme.length - startNum), radix);
		// The long result is widened to double.
		return num;
	}

	ResultValue doBasic(ResultValue revA, byte OpBasicNum, ResultValue revB) {
		// Operator codes come from getOperatorBasic: 1 for = and 2 for <>. The result is the
		// equality of the two condition values, or its negation.
		switch (OpBasicNum) {
		case 1: // =
			return revA.isEqualsTo(revB);

		case 2: // <>
			return revA.isEqualsTo(revB).not();

		default:
			return null;
		}
	}

	ResultValue doBasic(String strA, byte OpBasicNum, String strB) {
		// Either string being null makes the result unknown. Otherwise the comparison is exact and
		// case-sensitive.
		if ((strA != null) && (strB != null)) {
			boolean compare = strA.equals(strB);
			ResultValue returnValue = new ResultValue(ResultValue.TRUE);
			switch (OpBasicNum) {
			case 1: // =
				return (compare) ? new ResultValue(ResultValue.TRUE) : new ResultValue(ResultValue.FALSE);

			case 2: // <>
				return (compare) ? new ResultValue(ResultValue.FALSE) : new ResultValue(ResultValue.TRUE);

			default:
				return null;
			}
		} else
			return new ResultValue(ResultValue.UNKNOWN);
	}

	ResultValue doBasic(SelectorNumber numA, byte OpBasicNum, SelectorNumber numB) {
		// Either number being null makes the result unknown. A number is null when it comes from a
		// missing or String property or from failed arithmetic.
		if ((numA != null) && (numB != null)) {
			switch (OpBasicNum) {
			case 1: // =
				return numA.isEqualsTo(numB);

			case 2: // <>
				return numA.isEqualsTo(numB).not();

			default:
				return null;
			}
		} else
			return new ResultValue(ResultValue.UNKNOWN);
	}

	ResultValue doComp(SelectorNumber numA, byte OpCompNum, SelectorNumber numB) {
		if ((numA != null) && (numB != null)) {
			switch (OpCompNum) {
			// Only > and < are computed directly; >= is "not less than" and <= is "not greater
			// than". So 3 >= 3 gets isLessThan false, which the negation turns into true.
			case 3: // >
				return numA.isGreaterThan(numB);
			case 4: // >=
				return numA.isLessThan(numB).not();
			case 5: // <
				return numA.isLessThan(numB);
			case 6: // <=
				return numA.isGreaterThan(numB).not();
			default:
				return null;
			}
		} else
			return new ResultValue(ResultValue.UNKNOWN);
	}

	ResultValue doAdvance(SelectorNumber numA, byte OpAdvanceNum, SelectorNumber numB) {
		// Codes 1 and 2 from getOperatorBasic go to equality, and codes 3 to 6 from
		// getOperatorComp go to ordering.
		switch (OpAdvanceNum) {
		case 1:
		case 2:
			return doBasic(numA, OpAdvanceNum, numB);
		default:
			return doComp(numA, OpAdvanceNum, numB);
		}
	}

	SelectorNumber getNumber(SSYaccStackElement node) throws JMSException, IllegalStateException {
		// Arithmetic on an absent or String property meets a null operand. The expression is then
		// null, so the comparison around it is unknown and the test goes on.
		try {
			return computeNumber(node);
		} catch (NullPointerException e) {
			return null;
		}
	}

	private SelectorNumber computeNumber(SSYaccStackElement node) throws JMSException, IllegalStateException {
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		/* IdentifierObject AdvOp IdentifierObject */
		case 31:
			// If either identifier is missing or a String, getNumberFromIdentity returns null and
			// this call throws NullPointerException, which getNumber turns into null (unknown).
			return getNumberFromIdentity(node.getSubTree(0))
					.add(getNumberFromIdentity(node.getSubTree(2)));
		case 32:
			return getNumberFromIdentity(node.getSubTree(0))
					.sub(getNumberFromIdentity(node.getSubTree(2)));
		case 33:
			return getNumberFromIdentity(node.getSubTree(0))
					.multiply(getNumberFromIdentity(node.getSubTree(2)));
		case 34:
			return getNumberFromIdentity(node.getSubTree(0))
					.divide(getNumberFromIdentity(node.getSubTree(2)));

			/* - IdentifierObject */
		case 36: {
			// The operand is negated in place on the object just returned. A missing or String
			// property is null here, so the call throws and getNumber turns that into null.
			SelectorNumber temp1 = getNumberFromIdentity(node.getSubTree(1));
			temp1.inverse();
			return temp1;
		}
			/* + IdentifierObject */
		case 35:
			// Unary plus returns the property value as it is.
			return getNumberFromIdentity(node.getSubTree(1));

			/* arith_expr AdvOp arith_expr */
		case 37:
		case 41:
		case 53:
		case 59:
			// Operands are resolved through getNumber. A null inner result makes this outer call
			// throw too, so the whole expression becomes null.
			return getNumber(node.getSubTree(0)).add(getNumber(node.getSubTree(2)));
		case 38:
		case 42:
		case 54:
		case 60:
			return getNumber(node.getSubTree(0)).sub(getNumber(node.getSubTree(2)));
		case 39:
		case 43:
		case 55:
		case 61:
			return (getNumber(node.getSubTree(0)).multiply(getNumber(node.getSubTree(2))));
		case 40:
		case 44:
		case 56:
		case 62:
			return (getNumber(node.getSubTree(0)).divide(getNumber(node.getSubTree(2))));

			/* arith_expr AdvOp IdentifierObject */
		case 45:
		case 69:
			return (getNumber(node.getSubTree(0))
					.add(getNumberFromIdentity(node.getSubTree(2))));
		case 46:
		case 70:
			return (getNumber(node.getSubTree(0))
					.sub(getNumberFromIdentity(node.getSubTree(2))));
		case 47:
		case 71:
			return (getNumber(node.getSubTree(0))
					.multiply(getNumberFromIdentity(node.getSubTree(2))));
		case 48:
		case 72:
			return (getNumber(node.getSubTree(0))
					.divide(getNumberFromIdentity(node.getSubTree(2))));

			/* IdentifierObject AdvOp arith_expr */
		case 49:
		case 63:
			return (getNumberFromIdentity(node.getSubTree(0))
					.add(getNumber(node.getSubTree(2))));
		case 50:
		case 64:
			return (getNumberFromIdentity(node.getSubTree(0))
					.sub(getNumber(node.getSubTree(2))));
		case 51:
		case 65:
			return (getNumberFromIdentity(node.getSubTree(0))
					.multiply(getNumber(node.getSubTree(2))));
		case 52:
		case 66:
			return (getNumberFromIdentity(node.getSubTree(0))
					.divide(getNumber(node.getSubTree(2))));

			/* arith_expr LongNumberExpr */
		case 57:
			// A number literal directly after an expression is added with its own sign.
			// getLongFromConst keeps a leading '-', so a literal "-3" adds -3.
			return getNumber(node.getSubTree(0)).add(
					new SelectorNumber(
							getLongFromConst(node.getSubTree(1))));

			/* arith_expr DoubleNumberExpr */
		case 58:
			return getNumber(node.getSubTree(0)).add(
					new SelectorNumber(
							getDoubleFromConst(node.getSubTree(1))));

			/* IdentifierObject LongNumberExpr */
		case 67:
			return getNumberFromIdentity(node.getSubTree(0)).add(
					new SelectorNumber(
							getLongFromConst(node.getSubTree(1))));

			/* IdentifierObject DoubleNumberExpr */
		case 68:
			return getNumberFromIdentity(node.getSubTree(0)).add(
					new SelectorNumber(
							getDoubleFromConst(node.getSubTree(1))));

			/* ( arith_expr ) */
		case 73:
			return getNumber(node.getSubTree(1));

			/* LongNumberExpr -> LONG_LITERAL */
		case 99:
		// Literal cases read the number from child 0, or from child 1 when an operator token comes
		// first.
		case 101:
			return new SelectorNumber(
					getLongFromConst(node.getSubTree(0)));

			/* LongNumberExpr -> OP LONG_LITERAL */
		case 100:
		case 102:
			return new SelectorNumber(
					getLongFromConst(node.getSubTree(1)));

			/* Convert between Oct and Hex to Decimal */
		case 103: // Oct
			// Octal and hexadecimal literals go through the radix parser, and forms with a leading
			// operator read child 1.
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(0), 8));
		case 104:
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(1), 8));
		case 105: // Hex
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(0), 16));
		case 106:
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(1), 16));

			/* DoubleNumberExpr -> DOUBLE_LITERAL */
		case 107:
		case 109:
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(0)));

			/* DoubleNumberExpr -> OP DOUBLE_LITERAL */
		case 108:
		case 110:
			return new SelectorNumber(
					getDoubleFromConst(node.getSubTree(1)));
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	byte getOperatorBasic(SSYaccStackElement node) throws IllegalStateException {
		// Maps = to 1 and <> to 2, the codes doBasic switches on. Any other text throws
		// IllegalStateException.
		String opBasic = new String(node.getSubTree(0).m_lexeme.lexeme());
		if (opBasic.equalsIgnoreCase("="))
			return 1;
		else if (opBasic.equalsIgnoreCase("<>"))
			return 2;
		else
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
	}

	byte getOperatorComp(SSYaccStackElement node) throws IllegalStateException {
		// Maps >, >=, < and <= to 3 through 6, the codes doComp switches on.
		String opComp = new String(node.getSubTree(0).m_lexeme.lexeme());
		if (opComp.equalsIgnoreCase(">"))
			return 3;
		else if (opComp.equalsIgnoreCase(">="))
			return 4;
		else if (opComp.equalsIgnoreCase("<"))
			return 5;
		else if (opComp.equalsIgnoreCase("<="))
			return 6;
		else
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
	}

	byte getOperatorAdvance(SSYaccStackElement node) throws IllegalStateException {
		// Production 18 wraps an equality operator and 19 an ordering one, giving doAdvance a
		// single code range from 1 to 6.
		int q_prod = node.m_lexeme.token();
		switch (q_prod) {
		case 18:
			return getOperatorBasic(node.getSubTree(0));
		case 19:
			return getOperatorComp(node.getSubTree(0));
		default:
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
		}
	}

	byte getOperatorArith(SSYaccStackElement node) throws IllegalStateException {
		// Maps +, -, * and / to 7, 8, 9 and 16, codes that do not overlap the comparison codes 1
		// to 6.
		String opArith = new String(node.getSubTree(0).m_lexeme.lexeme());
		if (opArith.equalsIgnoreCase("+"))
			return 7;
		else if (opArith.equalsIgnoreCase("-"))
			return 8;
		else if (opArith.equalsIgnoreCase("*"))
			return 9;
		else if (opArith.equalsIgnoreCase("/"))
			return 16;
		else
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4701));
	}
}
