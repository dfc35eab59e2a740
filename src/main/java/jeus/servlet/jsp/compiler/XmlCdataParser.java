/*
 * Turns a CDATA section into template-text output. After the opener it takes the characters up to
 * the end marker, leaving out both delimiters. It flushes the parser's pending character data,
 * then registers VariableCharDataGenerator objects with the code generator. Text longer than 4096
 * characters is split into consecutive slices, each with its own generator.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class XmlCdataParser extends Parser
{
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    public boolean accept(CodeGenerator codeGen, JspReader reader,
            JspParser parser, JspXmlViewer xmlViewer, Parser parentParser )
        throws JspEngineException
    {
        if ( ! reader.matches(CDATA_START) )
            return false;

        Mark start = null;
        Mark stop = null;

        reader.advance(CDATA_START.length());
        // Marked after the opener is skipped, so the opener never appears in data.
        start = reader.mark();

        stop = reader.skipUntil(CDATA_END);
        // A null stop means the end marker was never found; the error points at the start of the
        // content.
        if ( stop == null )
            throw new JspParseException(start, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5592));
        char[] data = reader.getChars(start, stop);

        // Flushing first makes earlier buffered text come out before this section.
        parser.flushCharData();
        Generator gen = null;

        final int ONE_WRITE_LIMIT = 4096;

        // large CDATA sections are written out in blocks of ONE_WRITE_LIMIT chars
        int limit = data.length;
        // Example: 10000 chars gives blocks 2, so the loop passes the bound pairs (4096, 0) and
        // (8192, 4096), and the final generator passes (10000, 8192). For exactly 8192 chars the
        // final pair is (8192, 8192).
        if ( limit > ONE_WRITE_LIMIT )
        {
            int blocks = limit / ONE_WRITE_LIMIT;
            int remainder  = limit % ONE_WRITE_LIMIT;

            for ( int i = 0; i < blocks; i++ )
            {
                gen = new VariableCharDataGenerator(
                        codeGen.getCharDataVariable(),
                        data,
                        start, stop,
                        (i + 1) * ONE_WRITE_LIMIT,
                        i * ONE_WRITE_LIMIT,
                        codeGen.peekTagOutStack());

                // The same generator object is registered for both phases.
                codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
                codeGen.addGenerator(gen, "ServiceMethodPhase");
            }

            gen = new VariableCharDataGenerator(
                    codeGen.getCharDataVariable(),
                    data,
                    start, stop,
                    limit,
                    blocks * ONE_WRITE_LIMIT,
                    codeGen.peekTagOutStack());
            codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
            codeGen.addGenerator(gen, "ServiceMethodPhase");
        }
        else
        {
            // Up to 4096 chars, an empty section included, one generator gets the pair (length,
            // 0).
            gen = new VariableCharDataGenerator(
                    codeGen.getCharDataVariable(),
                    data,
                    start, stop,
                    limit,
                    0,
                    codeGen.peekTagOutStack());
            codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
            codeGen.addGenerator(gen, "ServiceMethodPhase");
        }

        return true;
    }
}
