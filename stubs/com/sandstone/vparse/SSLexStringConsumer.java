// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

/**
 * Reads the characters of a string.
 */
public class SSLexStringConsumer extends SSLexConsumer {
    private final String m_string;
    private int m_index;

    public SSLexStringConsumer(String string) {
        m_string = string == null ? "" : string;
    }

    public int next() {
        return m_index < m_string.length() ? m_string.charAt(m_index++) : -1;
    }
}
