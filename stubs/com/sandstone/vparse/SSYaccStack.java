// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

/**
 * The parse stack: an array of elements that grows by a fixed step.
 */
public class SSYaccStack {
    private SSYaccStackElement[] m_elements;
    private int m_size;
    private final int m_grow;

    public SSYaccStack(int size, int grow) {
        m_elements = new SSYaccStackElement[Math.max(size, 1)];
        m_grow = Math.max(grow, 1);
    }

    public void push(SSYaccStackElement element) {
        if (m_size == m_elements.length) {
            SSYaccStackElement[] bigger = new SSYaccStackElement[m_size + m_grow];
            System.arraycopy(m_elements, 0, bigger, 0, m_size);
            m_elements = bigger;
        }
        m_elements[m_size++] = element;
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++)
            m_elements[--m_size] = null;
    }

    public SSYaccStackElement peek() {
        return m_elements[m_size - 1];
    }

    public SSYaccStackElement elementAt(int index) {
        return m_elements[index];
    }

    public int size() {
        return m_size;
    }
}
