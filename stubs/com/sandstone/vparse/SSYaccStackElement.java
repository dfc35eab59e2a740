// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

import java.util.ArrayList;

/**
 * An element of the parse stack: a shifted lexeme, or the result of a reduction. A reduction
 * that is not overridden makes a tree node whose lexeme carries the production number as its
 * token and whose subtrees are the elements of the production's right side.
 */
public class SSYaccStackElement {
    public SSLexLexeme m_lexeme;
    protected int m_state;
    protected ArrayList m_subTrees;

    public SSLexLexeme lexeme() {
        return m_lexeme;
    }

    public void setLexeme(SSLexLexeme lexeme) {
        m_lexeme = lexeme;
    }

    public int state() {
        return m_state;
    }

    public void setState(int state) {
        m_state = state;
    }

    public void addSubTree(SSYaccStackElement element) {
        if (m_subTrees == null)
            m_subTrees = new ArrayList();
        m_subTrees.add(element);
    }

    public SSYaccStackElement getSubTree(int index) {
        return (SSYaccStackElement) m_subTrees.get(index);
    }

    public int getSubTreeSize() {
        return m_subTrees == null ? 0 : m_subTrees.size();
    }
}
