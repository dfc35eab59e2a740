/*
 * Recognizes an XML-syntax include directive and consumes it through "/>" or through ">" plus the
 * matching end element. It passes the attributes to handleDirective under the kind "include". Any
 * other ending throws a JspParseException. A non-matching input returns false before anything is
 * marked or advanced.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class XmlIncludeDirectiveParser extends Parser
{
    private static final String OPEN_DIRECTIVE = "<jsp:directive.include";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_ELEMENT = "</jsp:directive.include>";
    private static final String CLOSE_TAG = ">";

    /**
     * "file" is the only attribute name accepted; checkAttributes gets the parsed keys and this
     * list.
     */
    private static final String[] validAttributes = {"file"};

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
        throws JspEngineException
    {

        if (!reader.matches(OPEN_DIRECTIVE))
            return false;

        // Marked before advancing, so the span starts at the directive's "<".
        Mark start = reader.mark();
        reader.advance(OPEN_DIRECTIVE.length());

        reader.skipSpaces();

        Hashtable attrs = reader.parseTagAttributes2();
        // check attributes
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);

        reader.skipSpaces();

        if (reader.matches(CLOSE_DIRECTIVE))
            reader.advance(CLOSE_DIRECTIVE.length());
        else
        {
            if (!reader.matches(CLOSE_TAG))
                throw new JspParseException(reader.mark(),
                                            ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.include>"));
            reader.advance(CLOSE_TAG.length());
            reader.skipSpaces();

            // Only whitespace is allowed between ">" and the end element.
            if (!reader.matches(CLOSE_ELEMENT))
                throw new JspParseException(reader.mark(),
                                            ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.include>"));
            reader.advance(CLOSE_ELEMENT.length());
        }

        // Unlike the other directive parsers in this package, no whitespace is skipped after the
        // directive, so whatever follows is left for the next parser.
        Mark stop = reader.mark();
        codeGen.handleDirective("include", start, stop, attrs);
        return true;
    }
}
