/*
 * Recognizes an XML-syntax tag directive, consumes it, and passes its attributes to
 * handleDirective under the kind "tag". A parser built with the invalidated flag throws as soon as
 * this directive appears. Any other input still returns false without marking or advancing. Valid
 * endings are "/>" or ">" followed by the matching end element, and any other ending throws a
 * JspParseException. Trailing whitespace is consumed before returning true.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class XmlTagDirectiveParser extends Parser
{
    private static final String OPEN_DIRECTIVE = "<jsp:directive.tag";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_ELEMENT = "</jsp:directive.tag>";
    private static final String CLOSE_TAG = ">";

    /**
     * Names accepted by checkAttributes for this directive; keys outside this list are passed to
     * it together with the list.
     */
    private static final String[] validAttributes = {
            "display-name",
            "body-content",
            "dynamic-attributes",
            "small-icon",
            "large-icon",
            "description",
            "example",
            "language",
            "import",
            "pageEncoding",
            "isELIgnored"
    };

    public XmlTagDirectiveParser()
    {
    }

    /**
     * The flag is stored by Parser and read as isInvalidated in accept.
     */
    public XmlTagDirectiveParser(boolean _isInvalidated)
    {
        super(_isInvalidated);
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer,
                          Parser parentParser)
            throws JspEngineException
    {
        if (!reader.matches(OPEN_DIRECTIVE))
            return false;
        // Placed after the match so that other input still falls through with false. The exception
        // has no mark, unlike the parse errors below.
        if( isInvalidated)
        {
            throw new JspParseException(
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5226));
        }
        // Marked before advancing, so the span begins at the directive's "<".
        Mark start = reader.mark();
        reader.advance(OPEN_DIRECTIVE.length());

        reader.skipSpaces();

        Hashtable attrs = reader.parseTagAttributes2();
        // check attributes
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);

        reader.skipSpaces();

        if (reader.matches(CLOSE_DIRECTIVE))
        {
            reader.advance(CLOSE_DIRECTIVE.length());
        }
        else
        {
            if (!reader.matches(CLOSE_TAG))
            {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer5_4._5571,
                                "<jsp:directive.tag>"));
            }

            reader.advance(CLOSE_TAG.length());
            reader.skipSpaces();

            // Only whitespace may separate ">" from the end element.
            if (!reader.matches(CLOSE_ELEMENT))
            {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer5_4._5571,
                                "<jsp:directive.tag>"));
            }

            reader.advance(CLOSE_ELEMENT.length());
        }

        // Taken before skipSpaces, so trailing whitespace lies outside the span.
        Mark stop = reader.mark();
        codeGen.handleDirective("tag", start, stop, attrs);
        reader.skipSpaces();
        return true;
    }
}
