// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

import java.util.LinkedList;

/**
 * Lexemes read ahead of the parser, handed out first-in first-out.
 */
public class SSYaccCache {
    private final LinkedList m_lexemes = new LinkedList();

    public void add(SSLexLexeme lexeme) {
        m_lexemes.addLast(lexeme);
    }

    public SSLexLexeme remove() {
        return (SSLexLexeme) m_lexemes.removeFirst();
    }

    public boolean isEmpty() {
        return m_lexemes.isEmpty();
    }

    public int size() {
        return m_lexemes.size();
    }
}
