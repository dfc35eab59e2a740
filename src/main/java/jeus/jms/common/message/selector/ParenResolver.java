/*
 * Removes parentheses that enclose nothing but one property name: "(a)" and "((a))" both become
 * "a", while "(a = 1)" is kept. doInnerParen scans with a small state machine and recurses at each
 * nested '('. It records the positions of removable pairs in removePos, and the shared Gpos field
 * tells a caller where the callee stopped. resolveParen then copies every character that was not
 * recorded.
 */
package jeus.jms.common.message.selector;

/**
 * ParenResolver currently only resolves 'property name only' condition.
 * Users can simply use true for selector.
 */

public class ParenResolver {
	/**
	 * Scan states: outside any parenthesis, just after '(', inside a name, after spaces that
	 * follow a name, and content that is not a lone name, which keeps the pair.
	 */
	private final short NORMAL = 0;
	private final short LPARENSTARTED = 1;
	private final short NAMESTARTED = 2;
	private final short AFTERSPACE = 3;
	private final short NOPROPERYONLY = 4;

	private HandleIntList removePos = new HandleIntList();
	/**
	 * Index of the ')' where the last doInnerParen call stopped, or the last index when it reached
	 * the end; callers resume from it.
	 */
	private int Gpos;
	private char[] oldSelector;

	public String resolveParen(String selector)
			throws IllegalArgumentException {
		if (selector == null || selector.length() == 0)
			throw new IllegalArgumentException();

		this.oldSelector = selector.toCharArray();
		this.Gpos = 0;
		this.removePos = new HandleIntList();

		// Each pass starts in NORMAL at the ')' where the previous pair closed; the loop ends once
		// Gpos reaches the last index.
		while (Gpos < oldSelector.length - 1) {
			doInnerParen(NORMAL, Gpos);
		}

		int removeCount = removePos.count();

		int newPos = 0;
		char[] newSelector = new char[oldSelector.length - removeCount];
		// Marks removed indexes so the copy below skips them.
		byte[] posCheck = new byte[oldSelector.length];

		for (int i = 0; i < removeCount; i++) {
			int pos = removePos.get(i);
			posCheck[pos] = 1;
		}

		for (int i = 0; i < oldSelector.length; i++) {
			if (posCheck[i] != 1)
				newSelector[newPos++] = oldSelector[i];
		}

		return new String(newSelector);
	}

	private void doInnerParen(short _state, int _pos)
			throws IllegalArgumentException {
		int posI = _pos;
		int startPosI;
		short stateI = _state;
		char curCharI;
		boolean isNormalStarted = (stateI == NORMAL) ? true : false;

		// A nested call starts just after its '(', so the pair begins one position earlier.
		if (isNormalStarted == false)
			startPosI = _pos - 1;
		else
			startPosI = _pos;

		// Reached only when a nested '(' is the last character, as in "((".
		if (posI >= oldSelector.length)
			throw new IllegalArgumentException("not ended with ')'");

		while (posI < oldSelector.length) {
			curCharI = oldSelector[posI];
			if (curCharI == '\'') {
				// A string literal is copied as it is; any parentheses inside it are kept.
				posI++;
				while (posI < oldSelector.length && oldSelector[posI] != '\'')
					posI++;
				// A quoted literal inside parentheses means the content is not a lone name.
				if (stateI != NORMAL)
					stateI = NOPROPERYONLY;
				posI++;
				continue;
			}

			switch (stateI) {
			case NORMAL:
				if (curCharI == '(') {
					stateI = LPARENSTARTED;
					startPosI = posI;
				}
				break;
			case LPARENSTARTED:
				if (curCharI == ' ') {
				} else if (isNameCharacter(curCharI)) {
					stateI = NAMESTARTED;
				} else if (curCharI == '(') {
					doInnerParen(LPARENSTARTED, posI + 1);
					// Resume at the inner ')'; the posI++ below steps past it.
					posI = Gpos;
					stateI = NAMESTARTED;
				} else {
					stateI = NOPROPERYONLY;
				}
				break;
			case NAMESTARTED:
				if (curCharI == ' ') {
					stateI = AFTERSPACE;
				} else if (curCharI == ')') {
					// Record both the '(' and this ')' for removal.
					removePos.add(startPosI);
					removePos.add(posI);
					Gpos = posI;
					return;
				} else if (isNameCharacter(curCharI)) {
				} else if (curCharI == '(') {
					doInnerParen(LPARENSTARTED, posI + 1);
					posI = Gpos;
					stateI = NAMESTARTED;
				} else {
					stateI = NOPROPERYONLY;
				}
				break;
			case AFTERSPACE:
				if (curCharI == ' ') {
				} else if (curCharI == ')') {
					removePos.add(startPosI);
					removePos.add(posI);
					Gpos = posI;
					return;
				} else if (curCharI == '(') {
					doInnerParen(NAMESTARTED, posI + 1);
					posI = Gpos;
					stateI = NOPROPERYONLY;
				} else {
					stateI = NOPROPERYONLY;
				}
				break;
			case NOPROPERYONLY:
				if (curCharI == ')') {
					Gpos = posI;
					return;
				} else if (curCharI == '(') {
					doInnerParen(NAMESTARTED, posI + 1);
					posI = Gpos;
				}
			}
			posI++;
		}
		Gpos = posI - 1;
	}

	private boolean isNameCharacter(char c) {
		return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| c == '_' || c == '#' || c == '@' || c == '$');
	}

	/**
	 * Int list that starts with 4 slots and doubles its array as needed; count and size grow
	 * together.
	 */
	static class HandleIntList {
		private int[] list;
		private int size;
		private int count;

		public HandleIntList() {
			list = new int[4];
			size = 0;
		}

		public void add(int i) {
			if (size >= list.length) {
				int[] ai = new int[list.length << 1];
				System.arraycopy(list, 0, ai, 0, list.length);
				list = ai;
			}
			list[size++] = i;
			count++;
		}

		public int get(int i) {
			if (i >= size)
				throw new ArrayIndexOutOfBoundsException();
			return list[i];
		}

		public int size() {
			return size;
		}

		public int count() {
			return count;
		}
	}
}
