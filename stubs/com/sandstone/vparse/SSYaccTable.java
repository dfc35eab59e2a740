// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

import java.util.Arrays;

/**
 * The LALR(1) tables of a grammar as data. Productions are given as "lhs size" pairs separated by
 * ';', indexed by production number (0 is the augmented start production). Each state is a string
 * of space-separated "symbol:action" entries: terminal symbols are the lexer's token codes (-1 is
 * the end of input), nonterminal symbols are codes of the grammar; an action is "sN" (shift to
 * state N), "rN" (reduce by production N), "gN" (goto state N after a reduction) or "a" (accept).
 * The symbol "*" gives a state's default reduction for any lookahead not listed.
 */
public class SSYaccTable {
    public static final int ERROR = 0;
    public static final int SHIFT = 1;
    public static final int REDUCE = 2;
    public static final int ACCEPT = 3;

    private int[] m_lhs;
    private int[] m_size;
    private int[][] m_symbols;
    private int[][] m_actions;
    private int[] m_default;

    public SSYaccTable(String productions, String[] states) {
        String[] prods = productions.trim().split("\\s*;\\s*");
        m_lhs = new int[prods.length];
        m_size = new int[prods.length];
        for (int i = 0; i < prods.length; i++) {
            String[] p = prods[i].trim().split("\\s+");
            m_lhs[i] = Integer.parseInt(p[0]);
            m_size[i] = Integer.parseInt(p[1]);
        }
        m_symbols = new int[states.length][];
        m_actions = new int[states.length][];
        m_default = new int[states.length];
        for (int s = 0; s < states.length; s++) {
            String row = states[s].trim();
            String[] entries = row.length() == 0 ? new String[0] : row.split("\\s+");
            long[] pairs = new long[entries.length];
            int n = 0;
            for (int e = 0; e < entries.length; e++) {
                int colon = entries[e].lastIndexOf(':');
                String sym = entries[e].substring(0, colon);
                int action = encode(entries[e].substring(colon + 1));
                if (sym.equals("*"))
                    m_default[s] = action;
                else
                    pairs[n++] = ((long) Integer.parseInt(sym) << 32) | (action & 0xffffffffL);
            }
            pairs = Arrays.copyOf(pairs, n);
            Arrays.sort(pairs);
            m_symbols[s] = new int[n];
            m_actions[s] = new int[n];
            for (int i = 0; i < n; i++) {
                m_symbols[s][i] = (int) (pairs[i] >> 32);
                m_actions[s][i] = (int) pairs[i];
            }
        }
    }

    private static int encode(String action) {
        char kind = action.charAt(0);
        if (kind == 'a')
            return ACCEPT << 24;
        int n = Integer.parseInt(action.substring(1));
        switch (kind) {
        case 's':
        case 'g':
            return (SHIFT << 24) | n;
        case 'r':
            return (REDUCE << 24) | n;
        default:
            throw new IllegalArgumentException("bad action " + action);
        }
    }

    /**
     * The encoded action of a state for a symbol: kind in the high byte (SHIFT, REDUCE, ACCEPT or
     * ERROR when 0), the target state or production in the low 24 bits.
     */
    public int action(int state, int symbol) {
        int i = Arrays.binarySearch(m_symbols[state], symbol);
        return i >= 0 ? m_actions[state][i] : m_default[state];
    }

    public static int kind(int action) {
        return action >>> 24;
    }

    public static int target(int action) {
        return action & 0xffffff;
    }

    public int leftSide(int production) {
        return m_lhs[production];
    }

    public int productionSize(int production) {
        return m_size[production];
    }

    public int stateCount() {
        return m_symbols.length;
    }
}
