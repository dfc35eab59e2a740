/*
 * Matches a string against a selector LIKE pattern: '%' stands for any run of characters, '_' for
 * exactly one, and an optional escape character makes the next pattern character literal. Both
 * strings are walked with StringPointer cursors. asterisk handles '%' by trying the rest of the
 * pattern at successive test positions, cloning the cursors for each attempt.
 */
package jeus.jms.common.message.selector;

class PatternMatch {

	public static boolean wildcardfit(
		String wildcard,
		String test,
		Character escape) {

		return wildcardfit(new StringPointer(wildcard), new StringPointer(test), escape);
	}

	private static boolean wildcardfit(
		StringPointer wildcard,
		StringPointer test,
		Character escape) {

		boolean fit = true;
		while (wildcard.isEnd() == false && fit && test.isEnd() == false) {
			switch (wildcard.getChar()) {
				case '%' :
					fit = asterisk(wildcard, test, escape);
					// asterisk leaves the cursor past the '%' run; stepping back here offsets the
					// increase below.
					wildcard.decrease();
					break;
				case '_' :
					test.increase();
					break;
				default :
					if (escape != null
						&& wildcard.getChar() == escape.charValue())
						wildcard.increase();

					fit = wildcard.getChar() == test.getChar();
					test.increase();
					break;
			}
			wildcard.increase();
		}
		// A trailing '%' can match nothing, so "ab%" fits "ab".
		if (!wildcard.isEnd() && fit) {
			while (!wildcard.isEnd() && wildcard.getChar() == '%') {
				wildcard.increase();
			}
		}
		return fit && test.isEnd() && wildcard.isEnd();
	}

	private static boolean asterisk(
		StringPointer wildcard,
		StringPointer test,
		Character escape) {

		wildcard.increase();
		if (!wildcard.isEnd()) {
			while (!test.isEnd()
				&& ('_' == wildcard.getChar() || '%' == wildcard.getChar())) {
				if ('_' == wildcard.getChar()) {
					test.increase();
				}
				wildcard.increase();
			}
			while (!wildcard.isEnd() && '%' == wildcard.getChar()) {
				wildcard.increase();
			}
		}
		if (test.isEnd())
			return wildcard.isEnd();
		if (!wildcardfit(
			(StringPointer) wildcard.clone(),
			(StringPointer) test.clone(),
			escape)) {
			do {
				test.increase();
				while (wildcard.isEnd() && !test.isEnd()) {
					test.setEnd();
				}
				// Skips test positions whose character cannot start the rest of the pattern.
				while (!test.isEnd() && literal(wildcard, escape) != test.getChar()) {
					test.increase();
				}
				if (test.isEnd())
					return wildcard.isEnd();
			} while (!wildcardfit(
				(StringPointer) wildcard.clone(),
				(StringPointer) test.clone(),
				escape));
		}
		return true;
	}

	/**
	 * Character the pattern needs next, looking past an escape character.
	 */
	private static char literal(StringPointer wildcard, Character escape) {
		if (escape != null && wildcard.getChar() == escape.charValue()) {
			StringPointer next = (StringPointer) wildcard.clone();
			next.increase();
			if (!next.isEnd())
				return next.getChar();
		}
		return wildcard.getChar();
	}

}
