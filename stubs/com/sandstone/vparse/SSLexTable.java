// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

import java.util.regex.Pattern;

/**
 * The rules of a lexer as data: a regular expression and a token code per rule. The lexer takes
 * the longest match at the current position; of rules matching the same length the first wins.
 * A rule whose token is IGNORE (white space, comments) produces no lexeme.
 */
public class SSLexTable {
    public static final int IGNORE = -3;
    /** Token of a character that no rule matches. */
    public static final int ERROR = -2;

    protected Pattern[] m_patterns;
    protected int[] m_tokens;

    /**
     * @param patterns    one java.util.regex expression per rule
     * @param tokens      the token code of each rule, or IGNORE
     * @param ignoreCase  whether the rules match without regard to case
     */
    public SSLexTable(String[] patterns, int[] tokens, boolean ignoreCase) {
        if (patterns.length != tokens.length)
            throw new IllegalArgumentException("patterns and tokens differ in length");
        m_patterns = new Pattern[patterns.length];
        for (int i = 0; i < patterns.length; i++)
            m_patterns[i] = Pattern.compile(patterns[i], ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
        m_tokens = tokens;
    }

    public int ruleCount() {
        return m_patterns.length;
    }

    public Pattern pattern(int rule) {
        return m_patterns[rule];
    }

    public int token(int rule) {
        return m_tokens[rule];
    }
}
