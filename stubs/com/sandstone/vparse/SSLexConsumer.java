// Stand-in for com.sandstone.vparse (the Visual Parse++ runtime, not served by any registry): table-driven lexer and LALR(1) parser.
package com.sandstone.vparse;

/**
 * Source of the characters a lexer reads.
 */
public abstract class SSLexConsumer {
    /**
     * Returns the next character, or -1 at the end of the input.
     */
    public abstract int next();
}
