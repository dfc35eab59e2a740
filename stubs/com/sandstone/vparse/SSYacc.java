// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

/**
 * LALR(1) parser driven by an SSYaccTable over the lexemes of an SSLex. Subclasses override
 * reduce(int, int) to build their own elements from the production's right side
 * (elementFromProduction); the default builds a parse tree (treeRoot()). parse() returns false
 * when the input was accepted and true when it stopped on an error.
 */
public class SSYacc {
    protected SSYaccTable m_table;
    protected SSLex m_lex;
    protected SSYaccStack m_stack;
    protected SSYaccStackElement m_element;
    protected SSYaccCache m_lexemeCache;
    protected SSLexLexeme m_endLexeme;
    protected SSLexLexeme m_lookahead;
    protected boolean m_abort;
    protected boolean m_error;
    protected boolean m_endOfInput;
    protected int m_cache;
    protected int m_state;
    protected int m_production;
    protected int m_productionSize;
    protected SSYaccStackElement m_treeRoot;

    public SSYacc(SSYaccTable table, SSLex lex) {
        m_table = table;
        m_lex = lex;
        m_stack = new SSYaccStack(5, 5);
        m_lexemeCache = new SSYaccCache();
        m_endLexeme = new SSLexLexeme("eof", -1);
        m_element = stackElement();
        push();
    }

    /** A new, empty stack element. Subclasses may return their own element type. */
    public SSYaccStackElement stackElement() {
        return new SSYaccStackElement();
    }

    /** Pushes m_element in the current state; the first element of an empty stack in the start state. */
    public void push() {
        if (m_stack.size() == 0)
            m_state = 0;
        m_element.setState(m_state);
        m_stack.push(m_element);
    }

    /** The element at position index (from 0) of the right side of the production being reduced. */
    public SSYaccStackElement elementFromProduction(int index) {
        return m_stack.elementAt(m_stack.size() - m_productionSize + index);
    }

    /**
     * Builds the element of a reduction: by default a tree node whose lexeme's token is the
     * production number and whose subtrees are the right side's elements.
     */
    public SSYaccStackElement reduce(int production, int size) {
        SSYaccStackElement node = stackElement();
        node.setLexeme(new SSLexLexeme("", production));
        for (int i = 0; i < size; i++)
            node.addSubTree(elementFromProduction(i));
        return node;
    }

    /**
     * Called on a lexeme the grammar does not allow in the state. Returns true to stop parsing;
     * this default marks the parse failed and stops.
     */
    public boolean error(int state, SSLexLexeme lookahead) {
        m_error = true;
        return true;
    }

    /** The next lexeme: first those cached, then the lexer's, then the end lexeme. */
    public SSLexLexeme nextLexeme() {
        if (!m_lexemeCache.isEmpty()) {
            m_cache = m_lexemeCache.size() - 1;
            return m_lexemeCache.remove();
        }
        SSLexLexeme lexeme = m_endOfInput ? null : m_lex.next();
        if (lexeme == null) {
            m_endOfInput = true;
            return m_endLexeme;
        }
        return lexeme;
    }

    /** The element left by the accepted input. */
    public SSYaccStackElement treeRoot() {
        return m_treeRoot;
    }

    public boolean parse() {
        m_lookahead = nextLexeme();
        while (!m_abort) {
            int state = m_stack.peek().state();
            int action = m_table.action(state, m_lookahead.token());
            switch (SSYaccTable.kind(action)) {
            case SSYaccTable.SHIFT:
                m_element = stackElement();
                m_element.setLexeme(m_lookahead);
                m_state = SSYaccTable.target(action);
                push();
                m_lookahead = nextLexeme();
                break;
            case SSYaccTable.REDUCE: {
                m_production = SSYaccTable.target(action);
                m_productionSize = m_table.productionSize(m_production);
                SSYaccStackElement result = reduce(m_production, m_productionSize);
                if (result == null)
                    result = stackElement();
                m_stack.pop(m_productionSize);
                int goTo = m_table.action(m_stack.peek().state(), m_table.leftSide(m_production));
                if (SSYaccTable.kind(goTo) != SSYaccTable.SHIFT) {
                    m_error = true;
                    return true;
                }
                m_element = result;
                m_state = SSYaccTable.target(goTo);
                push();
                break;
            }
            case SSYaccTable.ACCEPT:
                m_treeRoot = m_stack.peek();
                return m_error;
            default:
                if (error(state, m_lookahead))
                    return true;
                // error() chose to go on: skip the offending lexeme
                if (m_lookahead == m_endLexeme)
                    return true;
                m_lookahead = nextLexeme();
            }
        }
        return true;
    }
}
