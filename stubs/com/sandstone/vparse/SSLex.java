// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

import java.util.regex.Matcher;

/**
 * Splits the characters of its consumer into lexemes by the rules of its table. Subclasses may
 * replace m_consumer to read new input; the lexer starts over when the consumer changes.
 */
public class SSLex {
    protected SSLexTable m_table;
    protected SSLexConsumer m_consumer;
    protected char[] m_currentChar = new char[1];

    private SSLexConsumer m_read;
    private StringBuilder m_buffer;
    private int m_index;
    private int m_line;
    private int m_lineStart;

    public SSLex(SSLexTable table, SSLexConsumer consumer) {
        m_table = table;
        m_consumer = consumer;
    }

    private void load() {
        m_read = m_consumer;
        m_buffer = new StringBuilder();
        m_index = 0;
        m_line = 1;
        m_lineStart = 0;
        if (m_consumer == null)
            return;
        for (int c = m_consumer.next(); c != -1; c = m_consumer.next()) {
            m_currentChar[0] = (char) c;
            m_buffer.append(m_currentChar[0]);
        }
    }

    /**
     * Returns the next lexeme, or null at the end of the input. A character that no rule matches
     * comes back alone with the token SSLexTable.ERROR.
     */
    public SSLexLexeme next() {
        if (m_read != m_consumer || m_buffer == null)
            load();
        while (m_index < m_buffer.length()) {
            int best = -1;
            int bestEnd = m_index;
            for (int i = 0; i < m_table.ruleCount(); i++) {
                Matcher m = m_table.pattern(i).matcher(m_buffer);
                m.region(m_index, m_buffer.length());
                if (m.lookingAt() && m.end() > bestEnd) {
                    best = i;
                    bestEnd = m.end();
                }
            }
            int start = m_index;
            int column = start - m_lineStart + 1;
            int line = m_line;
            if (best == -1)
                bestEnd = start + 1;
            for (int i = start; i < bestEnd; i++) {
                if (m_buffer.charAt(i) == '\n') {
                    m_line++;
                    m_lineStart = i + 1;
                }
            }
            m_index = bestEnd;
            String text = m_buffer.substring(start, bestEnd);
            if (best == -1)
                return new SSLexLexeme(text, SSLexTable.ERROR, line, column);
            if (m_table.token(best) != SSLexTable.IGNORE)
                return new SSLexLexeme(text, m_table.token(best), line, column);
        }
        return null;
    }

    /**
     * A readable name of a token code, for messages.
     */
    public String tokenToString(int token) {
        return String.valueOf(token);
    }
}
