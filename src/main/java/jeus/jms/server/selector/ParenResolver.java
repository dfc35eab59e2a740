/*
 * Strips parentheses that enclose only a single name, so "((a)) = 1" becomes "a = 1", while "(a1)"
 * and "(a + b)" are kept. resolveParen repeatedly calls the recursive doInnerParen, which walks
 * the characters as a small state machine. doInnerParen records the positions of each removable
 * '(' and ')' pair in removePos and reports where it stopped through the shared cursor Gpos. The
 * recorded positions are then dropped from a copy of the characters. The cursor and the lists
 * start fresh only with a new instance, which SelectorParser creates for each parse.
 */
package jeus.jms.server.selector;

/**
 * ParenResolver removes parentheses from a selector that enclose only a
 * property name, such as '( name )' or '((name))'. To do this, it scans each
 * character of the selector. If it meets '(' it checks the following
 * characters, and if another '(' is met it scans the inner part recursively.
 */
public class ParenResolver {
	/**
	 * NORMAL is outside any paren, LPARENSTARTED is just after '(', NAMESTARTED is inside a name,
	 * and AFTERSPACE is after blanks that follow a name. NOPROPERYONLY means the paren holds more
	 * than one name, so it is kept.
	 */
	private final short NORMAL = 0;
	private final short LPARENSTARTED = 1;
	private final short NAMESTARTED = 2;
	private final short AFTERSPACE = 3;
	private final short NOPROPERYONLY = 4;
	private HandleIntList removePos = new HandleIntList(); // the positions in the selector to remove

	private int Gpos;
	private char[] oldSelector;

	public String resolveParen(String selector)
		throws IllegalArgumentException {
		if (selector == null || selector.length() == 0)
			throw new IllegalArgumentException();
		this.oldSelector = selector.toCharArray();
		// Each pass resumes at Gpos. For "(a) = 1" the first pass records 0 and 2 and stops at 2.
		// The second pass runs to the end and leaves Gpos at length - 1, which stops the loop,
		// giving "a = 1".
		while (this.Gpos < oldSelector.length - 1) {
			doInnerParen(NORMAL, Gpos);
		}

		/* remove things to remove */
		int removeCount = removePos.count();
		int newPos = 0;
		char[] newSelector = new char[oldSelector.length - removeCount];
		// Marks every recorded position so that the copy loop can skip them in one pass.
		byte posCheck[] = new byte[oldSelector.length];
		for (int i = 0; i < removeCount; i++) {
			int pos = removePos.get(i);
			posCheck[pos] = 1;
		}
		for (int i = 0; i < oldSelector.length; i++) {
			if (posCheck[i] == 1)
				continue;
			newSelector[newPos++] = oldSelector[i];
		}
		return new String(newSelector);
	}

	private void doInnerParen(short _state, int _pos)
		throws IllegalArgumentException {
		int i = _pos;
		short state = _state;
		int parenPos = 0;
		boolean isNormalStarted = (state == 0 ? true : false);

		if (!isNormalStarted) {
			// A recursive call starts just past its own '(', so that paren sits at _pos - 1.
			parenPos = _pos - 1;
		} else {
			parenPos = _pos;
		}

		// Reached when '(' is the last character, so no closing paren can follow.
		if (i >= this.oldSelector.length) {
			throw new IllegalArgumentException("not ended with ')'");
		}

		for (; i < oldSelector.length; i++) {
			char curChar = oldSelector[i];
			if (curChar == '\'') {
				// A string literal is copied as it is; any parentheses inside it are kept.
				i++;
				while (i < oldSelector.length && oldSelector[i] != '\'')
					i++;
				if (state != NORMAL)
					state = NOPROPERYONLY;
				continue;
			}
			switch (state) {
				case NORMAL :
					if (curChar == '(') {
						state = LPARENSTARTED;
						parenPos = i;
					}
					break;
				case LPARENSTARTED :
					if (curChar == ' ')
						continue;
					if (isNameCharacter(curChar)) {
						state = NAMESTARTED;
					} else if (curChar == '(') {
						// The inner paren is resolved first. Staying in NAMESTARTED lets "((a))"
						// also drop the outer pair after the inner pair 1,3 is removed, which
						// leaves "a".
						doInnerParen(LPARENSTARTED, i + 1);
						i = this.Gpos;
						state = NAMESTARTED;
					} else {
						state = NOPROPERYONLY;
					}
					break;
				case NAMESTARTED :
					if (curChar == ' ') {
						state = AFTERSPACE;
						continue;
					}
					if (curChar == ')') {
						removePos.add(parenPos);
						removePos.add(i);
						this.Gpos = i;
						return;
					}
					if (isNameCharacter(curChar)) {
						continue;
					} else if (curChar == '(') {
						doInnerParen(LPARENSTARTED, i + 1);
						i = this.Gpos;
						state = NAMESTARTED;
					} else {
						state = NOPROPERYONLY;
					}
					break;
				case AFTERSPACE :
					if (curChar == ' ') {
						continue;
					}
					if (curChar == ')') { // if ( name ) case
						removePos.add(parenPos);
						removePos.add(i);
						this.Gpos = i;
						return;
					}
					if (curChar == '(') {// if ( name (
						// "( name (" is more than a bare name, so the outer paren is kept after
						// the inner part.
						doInnerParen(NAMESTARTED, i + 1);
						i = this.Gpos;
						state = NOPROPERYONLY;
					} else { // other case
						state = NOPROPERYONLY;
					}
					break;
				case NOPROPERYONLY :
					if (curChar == ')') {
						this.Gpos = i;
						return;
					}
					if (curChar == '(') {
						doInnerParen(NAMESTARTED, i + 1);
						i = this.Gpos;
					}
			}
		}
		// Running off the end reports length - 1, which ends the loop in resolveParen.
		this.Gpos = i - 1;
	}

	/**
	 * Digits are not name characters, so "(a1)" reaches NOPROPERYONLY at '1' and keeps its parens.
	 */
	private boolean isNameCharacter(char c) {
		if (((c >= 'a') && (c <= 'z'))
			|| ((c >= 'A') && (c <= 'Z'))
			|| (c == '_')
			|| (c == '#')
			|| (c == '@')
			|| (c == '$')) {
			return true;
		}
		return false;
	}

	/**
	 * A growable int list that starts with capacity 4 and doubles when full. size and count rise
	 * together.
	 */
	static class HandleIntList {
		private int list[];
		private int size;
		private int count;

		public void add(int i) {
			if (this.size >= list.length) {
				int larger[] = new int[list.length << 1];
				System.arraycopy(list, 0, larger, 0, list.length);
				list = larger;
			}
			this.list[size++] = i;
			this.count++;
		}

		public int get(int i) {
			if (i >= this.size) {
				throw new ArrayIndexOutOfBoundsException();
			}
			return this.list[i];
		}

		public int size() {
			return size;
		}

		public int count() {
			return this.count;
		}

		public HandleIntList() {
			this.list = new int[4];
			this.size = 0;
		}
	}
}
