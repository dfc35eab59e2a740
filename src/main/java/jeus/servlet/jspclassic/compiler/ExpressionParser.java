/*
 * Recognizes a scriptlet expression, collects its Java text and queues a generator that prints the
 * value to the page output in the service-method phase. As in the declaration parser, the JSP form
 * is used when an XML viewer is given and the XML element form otherwise. Buffered character data
 * is flushed before the generator is queued.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

/*
 * ExpressionParser.
 */
final class ExpressionParser implements Parser
{

    private static final String OPEN_EXPR = "<%=";
    private static final String CLOSE_EXPR = "%>";

    private static final String XML_OPEN_EXPR = "<jsp:expression>";
    private static final String XML_CLOSE_EXPR = "</jsp:expression>";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {

        boolean isJspDocument = (xmlViewer == null) ? true : false;
        String open;
        String close;
        if (isJspDocument)
        {
            open = XML_OPEN_EXPR;
            close = XML_CLOSE_EXPR;
        }
        else
        {
            open = OPEN_EXPR;
            close = CLOSE_EXPR;
        }

        if (!(reader.matches(open)))
            return false;
        reader.advance(open.length());

        Mark start = reader.mark();
        Mark stop = null;
        char data[] = null;
        // stop is set only here; XML expressions carry a null stop and so get no range comment
        // from Generator.generateCode.
        if (!isJspDocument)
        {
            stop = reader.skipUntil(close);
            if (stop == null)
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(2571, new String[] { open }));

            // flush out buffered html
            parser.flushCharData();

            xmlViewer.addExpression(reader, start, stop);

            // get character data between open and close
            data = reader.getChars(start, stop);
        }
        else
        {
            XmlCdataProcessor xcp = new XmlCdataProcessor(reader, open, close);
            data = xcp.process();
            parser.flushCharData();
        } // if~else

        Generator gen = new ExpressionGenerator(data, start, stop);
        codeGen.addGenerator(gen, "ServiceMethodPhase");
        return true;
    } // accept()

    class ExpressionGenerator extends Generator
    {

        char[] chars;

        public ExpressionGenerator(char[] chars, Mark start, Mark stop)
        {
            this.start = start;
            this.stop = stop;
            this.chars = chars;

            // blank out trailing semicolons
            for (int i = chars.length - 1; i >= 0; i--)
            {
                // Walks back from the end, turning each ';' into a space until a character above
                // space is found, so the text can sit inside out.print(...). For example, "x + 1
                // ;; " becomes "x + 1    ", while "a;b" is left alone. The array passed in is
                // changed in place.
                if (chars[i] == ';')
                    chars[i] = ' ';
                if (chars[i] > ' ')
                    break;
            }
        } // ExpressionGenerator() Constructor

        // generates code
        public void generate(ServletWriter writer, String phase)
        {
            // For the text x + 1 this writes out.print(x + 1); after JspUtil.removeQuotes.
            writer.println("out.print(" + new String(JspUtil.removeQuotes(chars)) + 
                    ");");
        } // generate()

    } // class ExpressionGenerator

} // class
