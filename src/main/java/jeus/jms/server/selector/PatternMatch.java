/*
 * Matches text against a LIKE pattern, where '%' matches any run of characters, '_' matches
 * exactly one, and an optional escape character makes the next pattern character literal.
 * wildcardfit walks the pattern and the text together through StringPointer cursors and hands each
 * '%' to asterisk. asterisk tries the rest of the pattern at successive text positions by
 * recursing on cloned cursors, so a failed try leaves the real cursors where they were.
 */
package jeus.jms.server.selector;

/**
 * Pattern-Matching class for LIKE operation
 *
 */
class PatternMatch {

	/**
	 * @param wildcard the wildcard pattern. '%' stands for any character
	 * sequence including white space. and '_' stands for any character.
	 * @param test the string to match against the pattern
	 * @param escape the escape character, or null if none
	 * @return true if the string matches the pattern
	 */
	public static boolean wildcardfit(
		String wildcard,
		String test,
		Character escape) {
		return wildcardfit(
			new StringPointer(wildcard),
			new StringPointer(test),
			escape);
	}

	private static boolean wildcardfit(
		StringPointer wildcard,
		StringPointer test,
		Character escape) {
		boolean fit = true;
		for (;
			!wildcard.isEnd() && fit && !test.isEnd();
			wildcard.increase()) {
			switch (wildcard.getChar()) {
				case '%' :
					fit = asterisk(wildcard, test, escape);
					// asterisk leaves the pattern on the character after the wildcards. Stepping
					// back lets the loop's increase land on that character, so "a%c" matches
					// "abc".
					wildcard.decrease();
					break;
				case '_' :
					test.increase();
					break;
				default :
					// With escape '\', the pattern "10\%" compares '%' literally and fits only
					// "10%".
					if (escape != null) {
						if (wildcard.getChar() == escape.charValue()) {
							wildcard.increase();
						}
					}
					fit = (wildcard.getChar() == test.getChar());
					test.increase();
					break;
			}
		}

		// Trailing '%' characters match an empty rest, so "ab%" fits "ab".
		if (!wildcard.isEnd() && fit) {
			while (!wildcard.isEnd() && wildcard.getChar() == '%')
				wildcard.increase();
		}
		return fit && test.isEnd() && wildcard.isEnd();
	}

	private static boolean asterisk(
		StringPointer wildcard,
		StringPointer test,
		Character escape) {
		boolean fit = true;
		wildcard.increase();
		if (!wildcard.isEnd()) {
			// Each '_' after '%' consumes one text character, and repeated '%' characters collapse
			// into one.
			while (!test.isEnd()
				&& ('_' == wildcard.getChar() || '%' == wildcard.getChar())) {
				if ('_' == wildcard.getChar()) {
					test.increase();
				}
				wildcard.increase();
			}
			while ('%' == wildcard.getChar())
				wildcard.increase();
		}
		if (test.isEnd()) {
			if (!wildcard.isEnd()) {
				return false;
			} else {
				return true;
			}
		}
		if (!wildcardfit(
			(StringPointer) wildcard.clone(),
			(StringPointer) test.clone(),
			escape)) {
			loop:
			{
				do {
					test.increase();
					// When nothing follows '%', the rest of the text is consumed and the match
					// succeeds.
					while (wildcard.isEnd() && !test.isEnd()) {
						test.setEnd();
					}
					while (!test.isEnd()
						&& (literalChar(wildcard, escape) != test.getChar())) {
						test.increase();
					}
					if (test.isEnd()) {
						if (wildcard.isEnd()) {
							return true;
						} else {
							return false;
						}
					}
					fit =
						!wildcardfit(
							(StringPointer) wildcard.clone(),
							(StringPointer) test.clone(),
							escape);
				} while (fit);
			}
		}
		return true;
	}

	/**
	 * Returns the character after an escape, so the scan compares against the literal.
	 */
	private static char literalChar(StringPointer wildcard, Character escape) {
		if (escape != null && wildcard.getChar() == escape.charValue()) {
			StringPointer next = (StringPointer) wildcard.clone();
			next.increase();
			return next.getChar();
		}
		return wildcard.getChar();
	}
}
