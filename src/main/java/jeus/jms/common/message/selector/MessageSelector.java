/*
 * Parses a JMS message selector string once into a parse tree and then tests messages against that
 * tree. isSelectMessage stores the message in a field and calls checkTree on the root. checkTree
 * dispatches on each node's production number and recurses, or hands the node to helpers that read
 * header fields and properties, build numbers and strings from literals, and combine them as
 * three-valued ResultValue results. The message and identityStatus fields carry state between
 * these helpers during one evaluation, so calls on one instance rely on evaluations not
 * overlapping.
 */
package jeus.jms.common.message.selector;

import com.sandstone.vparse.SSYaccStackElement;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;
import jeus.util.message.JeusMessage_JMS1;

/**
 * message selector which implements MessageSelectable
 */
public class MessageSelector
		implements jmsSelectorConstant, MessageSelectable {
	/** root node of MessageSelector */
	private SSYaccStackElement treeRoot;

	/** to decide error kind */
	private static final int IDENTITY_STRING = 1;
	/**
	 * Set by getStringFromIdentity and getNumberFromIdentity; the IN and LIKE cases of checkTree
	 * check it for IDENTITY_STRING so that they match only String-valued identities.
	 */
	private static final int IDENTITY_NUMBER = 2;
	/**
	 * Holds 0 after a non-String property is read through getStringFromIdentity, and after each
	 * evaluation ends.
	 */
	private int identityStatus; // 1: String, 2: Number

	/** message selector String */
	private String selector;

	/** logger for JMS */
	private JeusLogger logger;
	/**
	 * Counter shared by all instances; nextInstanceID reads and advances it.
	 */
	private static volatile int _instanceIDS = 0;
	/**
	 * Passed to the logger so that records from different selectors can be told apart.
	 */
	private int _instanceID = nextInstanceID();

	/**
	 * A ++ on a volatile field is not atomic, so the synchronized method is what gives each
	 * instance a distinct id.
	 */
	private static synchronized int nextInstanceID() {
		return _instanceIDS++;
	}

	/** initialize MessageSelector with messageSelector */
	public MessageSelector(String messageSelector) throws InvalidSelectorException {
		logger = JMSLogger.getLogger(getClass(), _instanceID);
		selector = messageSelector;
		// A parse failure leaves this constructor as InvalidSelectorException, so no instance
		// exists for a selector that does not parse.
		initialize(messageSelector);
	}

	/**
	 * initialize MessageSelector with messageSelector
	 * call SelectorParser
	 */
	private void initialize(String messageSelector) throws InvalidSelectorException {
		SelectorParser parser = new SelectorParser();
		// The returned root is the tree that checkTree and printTree walk; setTreeRoot can replace
		// it later.
		treeRoot = parser.parse(messageSelector);
	}

	/**
	 * get MessageSelector String
	 */
	public String getSelector() {
		return selector;
	}

	/** print MessageSelector tree on log */
	public void printTree() {
		// Starts at depth 0; each child level is printed one deeper.
		printTree(0, treeRoot);
	}

	private String printTab(int tab) {
		// Prefix is the depth, a colon, then one space per level, so depth 2 gives "2:  ". The
		// capacity is only a starting size; the buffer grows if the depth has more digits.
		StringBuffer buf = new StringBuffer(tab + 3);
		buf.append(tab).append(':');
		for (int j = 0; j < tab; j++) buf.append(' ');
		return buf.toString();
	}

	/** print MessageSelector tree on log */
	public void printTree(int tab, SSYaccStackElement node) {
		// A node with no subtrees is a leaf and logs its lexeme text. A leaf whose lexeme is null
		// logs nothing.
		if (node.getSubTreeSize() == 0) {
			char[] lexeme = node.m_lexeme.lexeme();
			if (lexeme != null) {
				logger.directLog(printTab(tab));
				logger.directLog(new String(lexeme));
			}
		}
		else if (node.m_lexeme != null) {
			// An inner node logs the production it was reduced by, through the generated parser
			// class.
			int production = node.m_lexeme.token();
			jmsSelectorYaccClass.printProductionInfo(logger, printTab(tab), production);
		}
		// Depth-first and parent before children: each child is printed with depth tab + 1.
		for (int i = 0; i < node.getSubTreeSize(); i++) {
			printTree(tab + 1, node.getSubTree(i));
		}
	}

	/**
	 * set root node of MessageSelector
	 */
	public void setTreeRoot(SSYaccStackElement node) {
		// Only the tree changes; getSelector still returns the string given to the constructor.
		treeRoot = node;
	}

	/** temporarily storing message for message selection */
	private Message message;

	/** return true when the message satisfies MessageSelector */
	public boolean isSelectMessage(Message message) {
		// Kept in a field because the identity helpers read it directly instead of taking it as a
		// parameter.
		this.message = message;

		ResultValue temp = null;

		try {
			temp = checkTree(treeRoot);
			// An UNKNOWN result falls through to false, so only a definite TRUE selects the
			// message.
			if (temp.isTrue()) return true;
			else if (temp.isFalse()) return false;
			return false;
		} catch (Exception ex) {
			// Any exception during evaluation counts as no match after it is logged. This includes
			// the IllegalStateException for an unknown production.
			if(logger.isLoggable(JeusMessage_JMS1._5373_LEVEL))
				logger.log(JeusMessage_JMS1._5373_LEVEL, JeusMessage_JMS1._5373, ex);
			// A JMSException from a property read, an InvalidSelectorException for a bad header
			// name, a NumberFormatException from a literal, or an IllegalStateException all end up
			// here as "not selected".
			return false;
		}
		finally {
			// This is the only place identityStatus is cleared. Within one evaluation it keeps the
			// kind set by the last identity read that set it. A missing property read by
			// getStringFromIdentity leaves the earlier value in place.
			identityStatus = 0;
		}
	}

	/** function for checking the tree
	 * @return ResultValue
	 */
	public ResultValue checkTree(SSYaccStackElement node)
			throws JMSException, IllegalStateException {
		/** some function of JMS message may throw a javax.jms.JMSException */

		/** check each node */
		int production = node.m_lexeme.token();
		// Each case picks children by position in the production. For example, case 3 combines
		// children 0 and 2 and does not read child 1.
		switch (production) {
			case 1 :
				return checkTree(node.getSubTree(0));
			case 2 :
				// Negates child 1; child 0 is not read.
				return checkTree(node.getSubTree(1)).not();
			case 3 :
				return checkTree(node.getSubTree(0))
						.and(checkTree(node.getSubTree(2)));
			case 4 :
				return checkTree(node.getSubTree(0))
						.or(checkTree(node.getSubTree(2)));
			case 5 :
				return checkTree(node.getSubTree(1));
			case 6 :
				// Compares two condition results with = or <> through the ResultValue form of
				// doBasic.
				return doBasic(
						checkTree(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						checkTree(node.getSubTree(2)));
			// Productions 7 and 8 yield fixed FALSE and TRUE. The IN, LIKE, BETWEEN and IS NULL
			// cases evaluate a child through them and flip their result when it is TRUE.
			case 7 :
				return new ResultValue(ResultValue.FALSE);
			case 8 :
				return new ResultValue(ResultValue.TRUE);
			case 11 :
				return checkTree(node.getSubTree(0));
			case 20 :
			{
				// IN: identity compared with each listed string
				String arg = getStringFromIdentity(node.getSubTree(0));
				// arg is null for a missing property, and identityStatus then keeps an older
				// value, so arg is tested first. A non-String property or a missing one makes IN
				// FALSE here, not UNKNOWN as LIKE gives.
				if (arg != null && identityStatus == IDENTITY_STRING) {
					// With not FALSE, a match returns TRUE and no match returns FALSE. With not
					// TRUE, both results are flipped.
					ResultValue not = checkTree(node.getSubTree(1));
					String[] argList = getArgList(node.getSubTree(4));
					// Linear scan with case-sensitive equals. Duplicate list entries change
					// nothing, since the first match returns.
					for(int i = 0; i < argList.length; i++){
						if(arg.equals(argList[i])){
							return not.not();
						}
					}
					return not;
				}
				return new ResultValue(ResultValue.FALSE);
			}
			case 21 :
			{
				// IS NULL
				ResultValue not = checkTree(node.getSubTree(2));
				// Child 2 is the flag here, not child 1, so a TRUE flag inverts the null test.
				if(not.isTrue()){
					return isIdentityNull(node.getSubTree(0)).not();
				}
				else
					return isIdentityNull(node.getSubTree(0));
			}
			case 22 :
			case 23 :
			case 24 :
			case 25 :
			{
				// BETWEEN; check NOT or not
				SelectorNumber number = getNumberFromIdentity(node.getSubTree(0));
				// A missing or String-valued property gives null, and the result is UNKNOWN before
				// the flag or the bounds are read.
				if(number == null)
					return new ResultValue(ResultValue.UNKNOWN);
				ResultValue not = checkTree(node.getSubTree(1));
				SelectorNumber from = getNumber(node.getSubTree(3));
				SelectorNumber to = getNumber(node.getSubTree(5));
				// getNumber gives null when arithmetic in a bound met a missing or String
				// property, and that also makes the result UNKNOWN.
				if (from == null || to == null)
					return new ResultValue(ResultValue.UNKNOWN);
				ResultValue result = number.isBetween(from, to);
				if(not.isTrue())
					return result.not();
				else
					return result;
			}
			case 26 :
			{
				// LIKE
				String arg = getStringFromIdentity(node.getSubTree(0));
				// Unlike IN, a non-String or missing identity makes LIKE UNKNOWN rather than
				// FALSE.
				if(arg != null && identityStatus == IDENTITY_STRING){
					ResultValue not = checkTree(node.getSubTree(1));
					String likeString = getString(node.getSubTree(3));
					// null when the pattern has no escape clause; an escape string that is not
					// exactly one character throws instead.
					Character escape = getEscapeString(node.getSubTree(4));
					// Pattern first, then the property value.
					if(PatternMatch.wildcardfit(likeString, arg, escape))
					{
						return not.not();
					}
					return not;
				}
				else {
					return new ResultValue(ResultValue.UNKNOWN);
				}
			}
			case 74 :
			case 75 :
			case 79 :
			case 80 :
				// Both operands go through getNumber, so arithmetic and literals are allowed on
				// each side. doAdvance picks equality or ordering from the operator code.
				return doAdvance(
						getNumber(node.getSubTree(0)),
						getOperatorAdvance(node.getSubTree(1)),
						getNumber(node.getSubTree(2)));
			case 77 :
			case 81 :
				// Right operand read straight from an identity. A missing or String property gives
				// null, and the doBasic or doComp that doAdvance calls turns that into UNKNOWN.
				return doAdvance(
						getNumber(node.getSubTree(0)), 
						getOperatorAdvance(node.getSubTree(1)),
						getNumberFromIdentity(node.getSubTree(2)));
			case 78 :
			case 82 :
				// Same as above with the identity on the left.
				return doAdvance(
						getNumberFromIdentity(node.getSubTree(0)),
						getOperatorAdvance(node.getSubTree(1)),
						getNumber(node.getSubTree(2)));
			case 76 :
				// Both operands are identities; either one missing gives UNKNOWN.
				return doAdvance(
						getNumberFromIdentity(node.getSubTree(0)),
						getOperatorAdvance(node.getSubTree(1)), 
						getNumberFromIdentity(node.getSubTree(2)));
			case 83 :
				// A bare identity used as a condition; only user properties are accepted.
				return getCondFromIdentity(node.getSubTree(0));
			case 86 :
				return getCondFromBoolean(node.getSubTree(0));
			case 87 :
				return doBasic(
						getCondFromIdentity(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						getCondFromBoolean(node.getSubTree(2)));
			case 88 :
				return doBasic(
						getCondFromBoolean(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						getCondFromIdentity(node.getSubTree(2)));
			case 92 :
				// identityStatus is not checked here, so a non-String property is compared using
				// the text getStringProperty returns for it. A NULL literal makes getStringExpr
				// return null, and the result is UNKNOWN.
				return doBasic(
						getStringFromIdentity(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						getStringExpr(node.getSubTree(2)));
			case 93 :
				return doBasic(
						getStringExpr(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						getStringFromIdentity(node.getSubTree(2)));
			case 91 :
				return doBasic(
						getStringExpr(node.getSubTree(0)),
						getOperatorBasic(node.getSubTree(1)),
						getStringExpr(node.getSubTree(2)));
			default : 
				// Thrown for any production this switch does not handle; isSelectMessage logs it
				// and returns false.
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get String from identity */
	String getStringFromIdentity(SSYaccStackElement node) throws JMSException {
		// return string for identity
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int production = node.m_lexeme.token();

		switch (production) {
			case 29 :
				identityStatus = IDENTITY_STRING;
				// Only four header names are handled here; any other name throws
				// InvalidSelectorException during evaluation, which isSelectMessage reports as not
				// selected.
				if (identity.equals("JMSDeliveryMode")) {
					if (message.getJMSDeliveryMode()
							== javax.jms.DeliveryMode.PERSISTENT)
						return "PERSISTENT";
					else
						return "NON_PERSISTENT";
				} else if (identity.equals("JMSMessageID")) {
					// A header that is not set can return null, which IN treats as FALSE and LIKE
					// as UNKNOWN.
					return message.getJMSMessageID();
				} else if (identity.equals("JMSCorrelationID")) {
					return message.getJMSCorrelationID();
				} else if(identity.equals("JMSType")){
					return message.getJMSType();
				}
				else {
					throw new InvalidSelectorException(
							ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4702, new String[] {identity}));
				}
			case 30 :
				// Returns before identityStatus is touched, so it keeps whatever an earlier read
				// in this evaluation set.
				if (message.propertyExists(identity) == false)
					return null;
				Object obj = message.getObjectProperty(identity);
				// The kind is decided from the stored object type, while the value returned is the
				// JMS String conversion of it.
				if (obj instanceof String)
					identityStatus = IDENTITY_STRING;
				else
					identityStatus = 0;
				return message.getStringProperty(identity);
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get number from identity */
	SelectorNumber getNumberFromIdentity(SSYaccStackElement node) throws JMSException {
		// return number for identity
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		// Unlike getStringFromIdentity, the header branch leaves identityStatus unchanged.
		int production = node.m_lexeme.token();

		switch (production) {
			case 29 :
				// Only JMSPriority and JMSTimestamp are numeric headers here; other names throw
				// InvalidSelectorException.
				if (identity.equals("JMSPriority")) {
					return new SelectorNumber(message.getJMSPriority());
				} else if (identity.equals("JMSTimestamp")) {
					return new SelectorNumber(message.getJMSTimestamp());
				} else {
					throw new InvalidSelectorException(
							ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4553, new String[] {identity}));
				}
			case 30 :
				// read the property as long, falling back to double
				if (message.propertyExists(identity) == false)
					return null;
				Object obj = message.getObjectProperty(identity);
				// A String property is never converted to a number; null makes the caller's
				// comparison UNKNOWN.
				if (obj instanceof String)
					return null;
				identityStatus = IDENTITY_NUMBER;
				try {
					// Integral types convert to long. A float or double makes getLongProperty
					// throw a JMSException, which is dropped so the double read below is used. A
					// value neither conversion accepts throws from getDoubleProperty, and the
					// message is not selected.
					return new SelectorNumber(message.getLongProperty(identity));
				} catch (JMSException ex) {}
				return new SelectorNumber(message.getDoubleProperty(identity));
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get condition value from identity */
	ResultValue getCondFromIdentity(SSYaccStackElement node) throws JMSException {
		// cond should be only user_defined canditate.
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int production = node.m_lexeme.token();

		switch (production) {
			case 29 :
				// Header names are rejected as boolean identities.
				throw new InvalidSelectorException(
						ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4704, new String[] {identity}));
			case 30 :
				// A missing property is UNKNOWN, so both "flag = TRUE" and "NOT flag" stay
				// unselected for it.
				if (message.propertyExists(identity) == false)
					return new ResultValue(ResultValue.UNKNOWN);
				if (message.getBooleanProperty(identity))
					return new ResultValue(ResultValue.TRUE);
				return new ResultValue(ResultValue.FALSE);
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** if identity == null, return true. otherwise, return false.	 */
	ResultValue isIdentityNull(SSYaccStackElement node) throws JMSException {
		String identity = new String(node.getSubTree(0).m_lexeme.lexeme());
		int production = node.m_lexeme.token();

		switch (production) {
			// Only three headers can be null. Any other header name, such as JMSPriority, is never
			// null and gives FALSE.
			case 29 :
				if (identity.equals("JMSMessageID")) {
					if(message.getJMSMessageID() == null)
						return new ResultValue(ResultValue.TRUE);
					else
						return new ResultValue(ResultValue.FALSE);
				}
				else if (identity.equals("JMSCorrelationID")) {
					if(message.getJMSCorrelationID() == null)
						return new ResultValue(ResultValue.TRUE);
					else
						return new ResultValue(ResultValue.FALSE);
				}
				else if(identity.equals("JMSType")){
					if(message.getJMSType() == null)
						return new ResultValue(ResultValue.TRUE);
					else
						return new ResultValue(ResultValue.FALSE);
				}
				else{
					return new ResultValue(ResultValue.FALSE);
				}
			case 30 :
				// getObjectProperty returns null for a property that is not set, so a missing
				// property counts as null.
				if(message.getObjectProperty(identity) == null)
					return new ResultValue(ResultValue.TRUE);
				else
					return new ResultValue(ResultValue.FALSE);
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get string array for IN clusor */
	String[] getArgList(SSYaccStackElement node) throws JMSException {
		int production = node.m_lexeme.token();
		switch (production) {
			// A single literal gives a one-element array.
			case 27 :
				String[] result = new String[1];
				result[0] = getString(node.getSubTree(0));
				return result;
			case 28 :
				// temp1 and temp2 should be unioned
				String[] temp1 = getArgList(node.getSubTree(0));
				String[] temp2 = getArgList(node.getSubTree(2));
				result = new String[temp1.length + temp2.length];
				System.arraycopy(temp1, 0, result, 0, temp1.length);
				System.arraycopy(temp2, 0, result, temp1.length, temp2.length);
				return result;
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get string expression, i.e., string or NULL
	 *  if it cannot pick string, return null	 */
	String getStringExpr(SSYaccStackElement node) {
		int production = node.m_lexeme.token();
		switch (production) {
			// Production 90 stands for a NULL literal, returned as null so doBasic gives UNKNOWN.
			case 89 :
				return getString(node.getSubTree(0));
			case 90 :
				return null;
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get string by converting tree, i.e., string in quatation mark
	 *  include blank character or not	 */
	String getString(SSYaccStackElement node) {
		int production = node.m_lexeme.token();
		switch (production) {
			// Any exception while reading the inner literal yields an empty string instead of
			// failing.
			case 94 :
				try {
					return getString(node.getSubTree(0));
				} catch (Exception ex) {
					return "";
				}
			case 95 :
				// Appends child 1's raw lexeme to the text built from child 0.
				String tmpStr = new String(node.getSubTree(1).m_lexeme.lexeme());
				String finalRtSt1 = new StringBuffer()
						.append(getString(node.getSubTree(0))).append(tmpStr).toString();
				return finalRtSt1;
			case 96 :
				return new String(node.getSubTree(0).m_lexeme.lexeme());
			case 97 :
				// Appends a single quote character to the text built from child 0.
				String finalRtSt2 = new StringBuffer()
						.append(getString(node.getSubTree(0))).append("'").toString();
				return finalRtSt2;
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get escape character from grammatical information
	 *	if there is no character, return null	 */
	Character getEscapeString(SSYaccStackElement node) throws InvalidSelectorException {
		int production = node.m_lexeme.token();
		switch (production) {
			// Production 9 means no escape clause.
			case 9 :
				return null;
			case 10 :
				String temp = getString(node.getSubTree(1));
				// The escape text must be exactly one character; an empty or longer escape throws
				// InvalidSelectorException.
				if (temp.length() != 1)
					throw new InvalidSelectorException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4705));
				return new Character(temp.charAt(0));
			default :
				throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get condition value from grammatical information	 */
	ResultValue getCondFromBoolean(SSYaccStackElement node)
			throws IllegalStateException {
		// return ResultValue for Boolean Statment
		char[] lexeme =
				node.getSubTree(0).m_lexeme.lexeme();
		String boolean_expr = new String(lexeme);
		// Case-insensitive, so "true" and "True" are both TRUE; any other text is FALSE.
		if (boolean_expr.compareToIgnoreCase("TRUE") == 0)
			return new ResultValue(ResultValue.TRUE);
		return new ResultValue(ResultValue.FALSE);
	}

	/** get long from grammatical information	 */
	long getLongFromConst(SSYaccStackElement node) {
		char[] lexeme = node.m_lexeme.lexeme();
		// An empty or missing lexeme is taken as 0.
		if (lexeme == null || lexeme.length == 0)
			return 0;
		int validLength;
		// A trailing L or l suffix is dropped: "+12L" has validLength 3, and the '+' branch parses
		// the 2 characters from index 1, "12".
		if (lexeme[lexeme.length - 1] == 'L' || lexeme[lexeme.length - 1] == 'l') {
			validLength = lexeme.length - 1;
		}
		else {
			validLength = lexeme.length;
		}
		switch (lexeme[0]) {
			case '+' :
				return Long.parseLong(new String(lexeme, 1, validLength - 1));
			case '-' :
			default :
				// A '-' stays in the text, so "-5" parses to -5. A value outside the long range
				// throws NumberFormatException, and the message is not selected.
				return Long.parseLong(new String(lexeme, 0, validLength));
		}
	}

	/** get double from grammatical information	 */
	double getDoubleFromConst(SSYaccStackElement node) {
		char[] lexeme = node.m_lexeme.lexeme();
		if (lexeme == null || lexeme.length == 0)
			return 0;
		// A trailing D or d suffix is dropped before parsing, so "1.5d" gives 1.5.
		if (lexeme[lexeme.length - 1] == 'D'
				|| lexeme[lexeme.length - 1] == 'd')
			return Double.parseDouble(new String(lexeme, 0, lexeme.length - 1));
		return Double.parseDouble(new String(lexeme));
	}

	/** get hexadecimal, octagonal value which converted to double	 */
	double getDoubleFromConst(SSYaccStackElement node, int radix) {
		char[] lexeme = node.m_lexeme.lexeme();
		if (lexeme == null || lexeme.length == 0)
			return 0;
		// A lone "0" is handled first, since skipping its prefix would leave an empty string that
		// parseLong rejects.
		if (lexeme.length == 1 && lexeme[0] == '0')
			return 0;
		int i;
		// i is the length of the prefix to skip: one character for radix 8, two for radix 16.
		// "017" parses "17" in octal to 15, and "0x1F" parses "1F" in hex to 31. Any other radix
		// gives 0.
		switch (radix) {
			case 8 :
				i = 1;
				break;
			case 16:
				i = 2;
				break;
			default :
				return 0;
		}
		// parseLong limits the value to long range. A larger constant throws NumberFormatException,
		// and the message is not selected.
		long num = Long.parseLong(new String(lexeme, i, lexeme.length - i), radix);
		return num;
	}

	/** return ResultValue of BasicCalculate function	 */
	ResultValue doBasic(ResultValue revA, byte OpBasicNum, ResultValue revB) {
		// Codes 1 and 2 come from getOperatorBasic; any other code gives null.
		switch (OpBasicNum) {
			case 1 :
				return revA.isEqualsTo(revB);
			case 2 :
				return revA.isEqualsTo(revB).not();
		}
		return null;
	}

	/** return ResultValue of BasicCalculate function for String	 */
	ResultValue doBasic(String strA, byte OpBasicNum, String strB) {
		// A null on either side, from a missing property or a NULL literal, makes the comparison
		// UNKNOWN.
		if (strA == null || strB == null)
			return new ResultValue(ResultValue.UNKNOWN);
		// Exact, case-sensitive comparison.
		boolean sameStr = strA.equals(strB);
		switch (OpBasicNum) {
			case 1 :
				return sameStr ? new ResultValue(ResultValue.TRUE) : new ResultValue(ResultValue.FALSE);
			case 2 :
				return sameStr ? new ResultValue(ResultValue.FALSE) : new ResultValue(ResultValue.TRUE);
		}
		return null;
	}

	/** return ResultValue of BasicCalculate function for SelectorNumber	 */
	ResultValue doBasic(SelectorNumber numA, byte OpBasicNum, SelectorNumber numB) {
		if (numA == null || numB == null)
			return new ResultValue(ResultValue.UNKNOWN);
		switch (OpBasicNum) {
			case 1 :
				return numA.isEqualsTo(numB);
			case 2 :
				return numA.isEqualsTo(numB).not();
		}
		return null;
	}

	/** return ResultValue of ComperativeCalculate function for SelectorNumber	 */
	ResultValue doComp(SelectorNumber numA, byte OpCompNum, SelectorNumber numB) {
		// A null operand, from a missing or String property or from failed arithmetic, makes the
		// ordering UNKNOWN.
		if (numA == null || numB == null)
			return new ResultValue(ResultValue.UNKNOWN);
		switch (OpCompNum) {
			case 3 :
				return numA.isGreaterThan(numB);
			case 4 :
				// >= is computed as not less-than. For 3 >= 3, isLessThan gives FALSE and the
				// negation gives TRUE. Case 6 forms <= the same way from isGreaterThan.
				return numA.isLessThan(numB).not();
			case 5 :
				return numA.isLessThan(numB);
			case 6 :
				return numA.isGreaterThan(numB).not();
		}
		return null;
	}

	/** return ResultValue of function which consists of doBasic and doComp function for number	 */
	ResultValue doAdvance(SelectorNumber numA, byte OpAdvanceNum, SelectorNumber numB) {
		// Codes 1 and 2 are equality tests; codes 3 to 6 from getOperatorComp are orderings
		// handled by doComp.
		switch (OpAdvanceNum) {
			case 1 :
			case 2 :
				return doBasic(numA, OpAdvanceNum, numB);
			default :
				return doComp(numA, OpAdvanceNum, numB);
		}
	}

	/** get the value of arthmetical calculation	 */
	SelectorNumber getNumber(SSYaccStackElement node) 
			throws JMSException, IllegalStateException {
		// Arithmetic on a missing or String property meets a null operand. The expression is then
		// null, so the comparison around it is unknown.
		try {
			// Only a NullPointerException is turned into null; any other exception from
			// computeNumber reaches the caller.
			return computeNumber(node);
		} catch (NullPointerException e) {
			return null;
		}
	}

	private SelectorNumber computeNumber(SSYaccStackElement node)
			throws JMSException, IllegalStateException {
		// return Numeric Statment
		int production = node.m_lexeme.token();
		switch (production) {
			case 31 :
				// getNumberFromIdentity returns null for a missing or String property. Arithmetic
				// on it then throws NullPointerException, which getNumber turns into null.
				return getNumberFromIdentity(node.getSubTree(0)).
						add(getNumberFromIdentity(node.getSubTree(2)));
			case 32 :
				return getNumberFromIdentity(node.getSubTree(0)).
						sub(getNumberFromIdentity(node.getSubTree(2)));
			case 33 :
				return getNumberFromIdentity(node.getSubTree(0)).
						multiply(getNumberFromIdentity(node.getSubTree(2)));
			case 34 :
				return getNumberFromIdentity(node.getSubTree(0)).
						divide(getNumberFromIdentity(node.getSubTree(2)));
			case 36 :
				// inverse is applied in place to the value just read from the identity, which is
				// then returned. A missing property makes this a NullPointerException, which
				// getNumber turns into null.
				SelectorNumber temp1 = getNumberFromIdentity(node.getSubTree(1));
				temp1.inverse();
				return temp1;
			case 35 :
				// Returns the identity at child 1 unchanged.
				return getNumberFromIdentity(node.getSubTree(1));
			case 37 :
			case 41 :
			case 53 :
			case 59 :
				// Each group of four productions shares one operation, with nested expressions on
				// both sides. The arithmetic is picked by production number, not by the operator
				// lexeme.
				return getNumber(node.getSubTree(0)).add(getNumber(node.getSubTree(2)));
			case 38 :
			case 42 :
			case 54 :
			case 60 :
				return getNumber(node.getSubTree(0)).sub(getNumber(node.getSubTree(2)));
			case 39 :
			case 43 :
			case 55 :
			case 61 :
				return getNumber(node.getSubTree(0)).multiply(getNumber(node.getSubTree(2)));
			case 40 :
			case 44 :
			case 56 :
			case 62 :
				return getNumber(node.getSubTree(0)).divide(getNumber(node.getSubTree(2)));
			case 45 :
			case 69 :
				// Expression on the left, identity on the right.
				return getNumber(node.getSubTree(0)).
						add(getNumberFromIdentity(node.getSubTree(2)));
			case 46 :
			case 70 :
				return getNumber(node.getSubTree(0)).
						sub(getNumberFromIdentity(node.getSubTree(2)));
			case 47 :
			case 71 :
				return getNumber(node.getSubTree(0)).
						multiply(getNumberFromIdentity(node.getSubTree(2)));
			case 48 :
			case 72 :
				return getNumber(node.getSubTree(0)).
						divide(getNumberFromIdentity(node.getSubTree(2)));
			case 49 :
			case 63 :
				// Identity on the left, expression on the right.
				return getNumberFromIdentity(node.getSubTree(0)).
						add(getNumber(node.getSubTree(2)));
			case 50 :
			case 64 :
				return getNumberFromIdentity(node.getSubTree(0)).
						sub(getNumber(node.getSubTree(2)));
			case 51 :
			case 65 :
				return getNumberFromIdentity(node.getSubTree(0)).
						multiply(getNumber(node.getSubTree(2)));
			case 52 :
			case 66 :
				return getNumberFromIdentity(node.getSubTree(0)).
						divide(getNumber(node.getSubTree(2)));
			case 67 :
				// Adds child 1 as a long constant; no operator child is read in these four cases.
				return getNumberFromIdentity(node.getSubTree(0)).add(
						new SelectorNumber(getLongFromConst(node.getSubTree(1))));
			case 57 :
				return getNumber(node.getSubTree(0)).add(
						new SelectorNumber(getLongFromConst(node.getSubTree(1))));
			case 68 :
				return getNumberFromIdentity(node.getSubTree(0)).add(
						new SelectorNumber(getDoubleFromConst(node.getSubTree(1))));
			case 58 :
				return getNumber(node.getSubTree(0)).add(
						new SelectorNumber(getDoubleFromConst(node.getSubTree(1))));
			case 73 :
				// Evaluates the inner expression at child 1.
				return getNumber(node.getSubTree(1));
			case 99 :
			case 101 :
				// Integer literal at child 0; productions 100 and 102 read it from child 1. The
				// sign handling is in getLongFromConst.
				return new SelectorNumber(getLongFromConst(node.getSubTree(0)));
			case 100 :
			case 102 :
				return new SelectorNumber(getLongFromConst(node.getSubTree(1)));
			case 103 :
				// Octal and hexadecimal literals are read as long values and stored as double.
				return new SelectorNumber(getDoubleFromConst(node.getSubTree(0), 8));
			case 104 :
				return new SelectorNumber(getDoubleFromConst(node.getSubTree(1), 8));
			case 105 :
				return new SelectorNumber(
						getDoubleFromConst(node.getSubTree(0), 16));
			case 106 :
				return new SelectorNumber(
						getDoubleFromConst(node.getSubTree(1), 16));
			case 107 :
			case 109 :
				// Decimal floating literals; productions 108 and 110 take them from child 1.
				return new SelectorNumber(getDoubleFromConst(node.getSubTree(0)));
			case 108 :
			case 110 :
				return new SelectorNumber(getDoubleFromConst(node.getSubTree(1)));
			default :
				throw new IllegalStateException(
						ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get the code about operator of basic calcualtion	 */
	byte getOperatorBasic(SSYaccStackElement node) throws IllegalStateException {
		String opBasic = new String(node.getSubTree(0).m_lexeme.lexeme());
		// The codes 1 and 2 match the cases in the doBasic overloads.
		if (opBasic.equalsIgnoreCase("="))
			return 1;
		else if (opBasic.equalsIgnoreCase("<>"))
			return 2;
		else
			throw new IllegalStateException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
	}

	/** get the code about operator of comparative calcualtion	 */
	byte getOperatorComp(SSYaccStackElement node) throws IllegalStateException {
		String opComp = new String(node.getSubTree(0).m_lexeme.lexeme());
		// The codes 3 to 6 match doComp and differ from the basic codes, so doAdvance can tell the
		// two kinds apart.
		if (opComp.equalsIgnoreCase(">"))
			return 3;
		else if (opComp.equalsIgnoreCase(">="))
			return 4;
		else if (opComp.equalsIgnoreCase("<"))
			return 5;
		else if (opComp.equalsIgnoreCase("<="))
			return 6;
		else
			throw new IllegalStateException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
	}

	/** get the code about operator of basic or comparative calcualtion	 */
	byte getOperatorAdvance(SSYaccStackElement node) throws IllegalStateException {
		// return basic or comp
		int production = node.m_lexeme.token();
		// Production 18 wraps an equality operator and production 19 an ordering operator; each is
		// read from child 0.
		switch (production) {
			case 18 :
				return getOperatorBasic(node.getSubTree(0));
			case 19 :
				return getOperatorComp(node.getSubTree(0));
			default :
				throw new IllegalStateException(
						ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
		}
	}

	/** get the code about arthmatical calculation	 */
	byte getOperatorArith(SSYaccStackElement node)
			throws IllegalStateException {
		// return arith
		String opArith = new String(node.getSubTree(0).m_lexeme.lexeme());
		// Codes 7, 8, 9 and 16 differ from the comparison codes 1 to 6.
		if (opArith.equalsIgnoreCase("+"))
			return 7;
		else if (opArith.equalsIgnoreCase("-"))
			return 8;
		else if (opArith.equalsIgnoreCase("*"))
			return 9;
		else if (opArith.equalsIgnoreCase("/"))
			return 16;
		else
			throw new IllegalStateException(
					ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4701));
	}
}
