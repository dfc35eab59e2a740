// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

/**
 * A token read by the lexer: its text, token code and position (line and column, from 1).
 */
public class SSLexLexeme {
    protected char[] m_lexeme;
    protected int m_token;
    protected int m_line;
    protected int m_offset;

    public SSLexLexeme(String lexeme, int token) {
        m_lexeme = lexeme.toCharArray();
        m_token = token;
    }

    public SSLexLexeme(String lexeme, int token, int line, int offset) {
        this(lexeme, token);
        m_line = line;
        m_offset = offset;
    }

    public char[] lexeme() {
        return m_lexeme;
    }

    public int token() {
        return m_token;
    }

    public void setToken(int token) {
        m_token = token;
    }

    public int line() {
        return m_line;
    }

    public int offset() {
        return m_offset;
    }

    public String toString() {
        return new String(m_lexeme);
    }
}
