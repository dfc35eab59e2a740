/*
 * Recognizes a declaration and queues a generator that emits its body text in the
 * class-declaration phase. The JSP syntax is used when an XML viewer is given and the XML element
 * syntax otherwise. Buffered character data is flushed before the generator is queued, so template
 * text written before the declaration keeps its place.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class DeclarationParser implements Parser
{

    private static final String OPEN_DECL = "<%!";
    private static final String CLOSE_DECL = "%>";

    private static final String XML_OPEN_DECL = "<jsp:declaration>";
    private static final String XML_CLOSE_DECL = "</jsp:declaration>";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {

        boolean isJspDocument = (xmlViewer == null) ? true : false;
        String open;
        String close;
        if (! (isJspDocument) )
        {
            open = OPEN_DECL;
            close = CLOSE_DECL;
        }
        else
        {
            open = XML_OPEN_DECL;
            close = XML_CLOSE_DECL;
        }

        if (! (reader.matches(open)) )
        { return false; }
        reader.advance(open.length());

        Mark start = reader.mark();
        Mark stop = null;
        char data[] = null;

        // Only this branch sets stop; in the XML branch it stays null, so Generator.generateCode
        // writes no source-range comment for that declaration.
        if (! (isJspDocument) )
        {
            stop = reader.skipUntil(close);
            if (stop == null)
            {
                // An unterminated declaration is a parse error, and the message gets the opener
                // without its leading '<'.
                throw new JspParseException(ErrorMsgManager.getLocalizedString(2568, new String[] { open.substring(1) }));
            }

            parser.flushCharData();
            xmlViewer.addDeclaration(reader, start, stop);
            data = reader.getChars(start, stop);
        }
        else
        {
            // The XML form reads the element body through XmlCdataProcessor rather than taking a
            // raw character range from the reader.
            XmlCdataProcessor xcp = new XmlCdataProcessor(reader, open, close);
            data = xcp.process();
            parser.flushCharData();
        } // if~else

        Generator gen = new DeclarationGenerator(data, start, stop);
        codeGen.addGenerator(gen, "ClassDeclarationPhase");
        return true;
    } // accept()

    class DeclarationGenerator extends Generator
    {

        char[] chars;
        public DeclarationGenerator(char[] chars, Mark start, Mark stop)
        {
            // set start and end marker
            this.start = start;
            this.stop = stop;
            this.chars = chars;
        }

        // generates code
        public void generate(ServletWriter writer, String phase)
        {
            // The body text, after JspUtil.removeQuotes, is written as Java source with no
            // wrapping added around it.
            writer.printMultiLn(new String(JspUtil.removeQuotes(chars)));
        }
    } // class DeclarationGenerator
} // class DeclarationParser
