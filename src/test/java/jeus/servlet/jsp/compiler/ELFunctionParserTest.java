/*
 * Checks which function calls ELFunctionParser.parseFunction collects from template text: only
 * calls inside ${...}, keyed as prefix:name, with the default prefix used for calls without one,
 * and with an unterminated expression rejected.
 */
package jeus.servlet.jsp.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class ELFunctionParserTest {

    @Test
    public void findsPrefixedCallsOnlyInsideExpressions() throws Exception {
        // fn:skip lies outside any ${}, 'x:y(' is inside a string literal, and b:c is the branches
        // of a ternary, so only fn:length and my:twice, with a space before its parenthesis, are
        // found.
        HashMap fns = ELFunctionParser.parseFunction(null,
                "fn:skip(1) ${fn:length(list) + my:twice (2)} ${'x:y(' == a ? b:c}", true);
        assertEquals(2, fns.size());
        assertTrue(fns.containsKey("fn:length"));
        ELFunctionParser.Function twice = (ELFunctionParser.Function) fns.get("my:twice");
        assertEquals("my", twice.prefix);
        assertEquals("twice", twice.functionName);
    }

    @Test
    public void unprefixedCallTakesTheDefaultNamespaceButKeywordsDoNot() throws Exception {
        // upper has no prefix and takes the default "t"; and, not and empty before parentheses are
        // operators, so they are not counted.
        HashMap fns = ELFunctionParser.parseFunction("t", "${upper(name) and not (empty x)}", true);
        assertEquals(1, fns.size());
        assertTrue(fns.containsKey("t:upper"));
    }

    @Test(expected = JspParseException.class)
    public void unclosedExpressionIsAnError() throws Exception {
        // The expression has no closing brace, which raises JspParseException.
        ELFunctionParser.parseFunction(null, "${fn:length(a)", true);
    }
}
