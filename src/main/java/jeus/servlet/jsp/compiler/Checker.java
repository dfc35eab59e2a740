/*
 * Tracks brace depth through Java scriptlet text as a chain of Checker objects, one per open
 * brace, each linked to the one enclosing it. checkBrace scans a token starting from a given
 * Checker and returns the Checker for the depth reached, or null once more braces close than were
 * open. Quoted literals and comments are skipped, so braces inside them do not count. The
 * block-comment flag is kept on the Checker, so a comment left open at the end of one token still
 * hides braces in the next call.
 */
package jeus.servlet.jsp.compiler;

/**
 * Tracks the brace nesting and the comment state of scriptlet code.
 */
final class Checker {


	Checker parent;
	boolean comment = false;
	public boolean inJspServiceMethod = true;

	public void setComment(boolean flag) {
		this.comment = flag;
	}

	public boolean isCommment() {
		return comment;
	}

	static Checker checkBrace(Checker basechecker, char[] token) {
		Checker result = basechecker;

		if (token != null && token.length != 0) {
			label:
			for (int i = 0; i < token.length; i++) {
				// A closing brace past the outermost level leaves result null, and the scan stops
				// at once.
				if (result == null) {
					return null;
				}

				char ch = token[i];
				if (ch == '\'' && !result.isCommment()) {
					i++;
					for (; i < token.length; i++) {
						if (token[i] == '\\') {
							i++;
						} else if (token[i] == '\'') {
							break;
						}
					}
				} else if (ch == '"' && !result.isCommment()) {
					i++;
					for (; i < token.length; i++) {
						if (token[i] == '\\') {
							i++;
						} else if (token[i] == '"') {
							break;
						}
					}
				} else if (ch == '/' && i < token.length - 1) {
					if (token[i + 1] == '/') {
						// Skips to the end of the line; continue then steps past the newline, or
						// past both characters of a CRLF pair.
						i += 2;
						// skip the rest of the line comment
						while (i < token.length) {
							if (token[i] == '\r') {
								i++;
								if (i < token.length && token[i] != '\n')
									i--;
								continue label;
							} else if (token[i] == '\n') {
								continue label;
							}
							i++;
						}
					} else if (token[i + 1] == '*') {
						// If the comment does not close inside this token, the flag stays set for
						// later calls.
						result.setComment(true);
						i += 2;
						for (; i < token.length - 1; i++) {
							if (token[i] == '*' && token[i + 1] == '/') {
								i++;
								result.setComment(false);
								break;
							}
						}
					}
				} else if (ch == '*' && i < token.length - 1 && token[i + 1] == '/') {
					i++;
					result.setComment(false);
				} else if (ch == '{' && !result.isCommment()) {
					// Example: "if (a) { s = \"}\"; // }" ends one level deeper, because the
					// quoted and commented braces are skipped.
					result = increase(result);
				} else if (ch == '}' && !result.isCommment()) {
					result = decrease(result);
				}
			}

			return result;
		} else {
			return result;
		}
	}

	static Checker increase(Checker checker) {
		Checker result = new Checker();
		result.parent = checker;
		return result;
	}

	static Checker decrease(Checker checker) {
		return checker.parent;
	}

	/**
	 * Walks up from this through the parent links, returning false as soon as one of them is that
	 * and true once the root is passed without meeting it.
	 */
	boolean isAncestorOf(Checker that) {

		if (this == that) {
			return false;
		}

		if (parent != null) {
			return parent.isAncestorOf(that);
		}
		return true;
	}
}
