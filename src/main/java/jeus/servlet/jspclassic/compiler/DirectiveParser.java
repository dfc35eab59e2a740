/*
 * Parses a page, include or taglib directive in either the "<%@ ... %>" or the "<jsp:directive.
 * ... />" form. It then hands the directive name, its source range and its attribute table to the
 * code generator, and also records the directive in the XML viewer when one is present. Both forms
 * accept the same names and the same attribute list.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class DirectiveParser implements Parser
{

    private static final String OPEN_DIRECTIVE = "<%@";
    private static final String CLOSE_DIRECTIVE = "%>";

    private static final String OPEN_DIRECTIVE_2 = "<jsp:directive.";
    private static final String CLOSE_DIRECTIVE_2 = "/>";

    /**
     * These names are matched as prefixes, in this order, right after the opener; the first hit
     * wins.
     */
    static final String[] directives = { "page", "include", "taglib" };

    private static final String[] validAttributes = { "language", "extends",
            "implements", "import", "session", "buffer", "autoFlush",
            "isThreadSafe", "info", "errorPage", "errpage", "isErrorPage",
            "contentType", "pageEncoding", "file", "uri", "prefix" };

    public boolean accept(CodeGenerator codeGen, JspReader reader,
            JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {
        String open = null;
        String close = null;
        if (reader.matches(OPEN_DIRECTIVE))
        {
            open = OPEN_DIRECTIVE;
            close = CLOSE_DIRECTIVE;
        }
        else if (reader.matches(OPEN_DIRECTIVE_2))
        {
            open = OPEN_DIRECTIVE_2;
            close = CLOSE_DIRECTIVE_2;
        }
        else
        {
            return false;
        } // if~else
        // We have at least the initial
        // directive token string.
        Mark start = reader.mark();
        // start was marked before this advance, so the recorded range includes the opener.
        reader.advance(open.length());

        // Skip the directive name
        reader.skipSpaces();
        String match = null;
        for (int i = 0; i < directives.length; i++)
        {
            if (reader.matches(directives[i]))
            {
                match = directives[i];
                break;
            }
        } // for

        // A missing or unknown name leaves the reader where it is and is treated as page, so "<%@
        // import="java.util.*" %>" becomes a page directive.
        if (match != null)
            reader.advance(match.length());
        else
            match = "page"; // default

        // everything is set up. now parse attributes.
        Hashtable attrs = reader.parseTagAttributes2();
        // The same list is used whichever directive was matched.
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);

        reader.skipSpaces();
        // Only whitespace may follow the attributes before the closer; anything else is a parse
        // error at the current position.
        if (!(reader.matches(close)))
        {
            throw new JspParseException(reader.mark(),
                    ErrorMsgManager.getLocalizedString(2570));
        } // if
        reader.advance(close.length());
        // Everything is parsed.

        Mark stop = reader.mark();
        if (xmlViewer != null)
            xmlViewer.addDirective(match, attrs);
        codeGen.handleDirective(match, start, stop, attrs);
        return true;
    } // accept
} // class
