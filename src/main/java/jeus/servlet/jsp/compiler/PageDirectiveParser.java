/*
 * Parses a "<%@ page ... %>" directive. It checks for the opener and the "page" name, reads the
 * attributes, checks their names against validAttributes, and requires "%>" to close the
 * directive. It then records the directive in the XML view and passes the start and stop marks and
 * the attributes to the code generator. For any other directive name, the reader is returned to
 * "<%@" and false lets another parser try.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class PageDirectiveParser extends Parser {
    private static final String OPEN_DIRECTIVE = "<%@";
    private static final String CLOSE_DIRECTIVE = "%>";
    private static final String DIRECTIVE = "page";

    private static final String validAttributes[] = {"language", "extends", "implements", "import", "session",
            "buffer", "autoFlush", "isThreadSafe", "info", "errorPage", "errpage", "isErrorPage", "contentType",
            "pageEncoding",

            // EL supported attributes
            "isELIgnored"};

    public PageDirectiveParser() {
    }

    public PageDirectiveParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
        String match = null;
        Mark start;
        Hashtable attrs;
        Mark stop;

        if (!reader.matches(OPEN_DIRECTIVE)) {
            return false;
        }
        // start marks the "<%@" itself, so both the span handed to handleDirective and the
        // fallback reset cover the whole directive.
        start = reader.mark();
        reader.reset(start);
        reader.advance(OPEN_DIRECTIVE.length());

        reader.skipSpaces();

        if (reader.matches(DIRECTIVE)) {
            match = DIRECTIVE;
        }

        if (match != null) {
            reader.advance(match.length());

            // Invalidation is checked only after "page" matched, so other directives still fall
            // through with false instead of raising this error.
            if (isInvalidated) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "page directive"));
            }

            attrs = reader.parseTagAttributes2();

            // Attribute names outside validAttributes are reported by JspParser.checkAttributes;
            // the values are not examined here.
            JspParser.checkAttributes("PageDirective", attrs.keys(), validAttributes);

            reader.skipSpaces();
            // Only spaces may separate the last attribute from "%>"; anything else is a parse
            // error reported at the current position.
            if (!reader.matches(CLOSE_DIRECTIVE)) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5570));
            }
            reader.advance(CLOSE_DIRECTIVE.length());

            stop = reader.mark();

            xmlViewer.addDirective(match, attrs);

            codeGen.handleDirective(DIRECTIVE, start, stop, attrs);

            return true;
        }

        // Restores the cursor to before "<%@", so the next directive parser sees the input
        // untouched.
        reader.reset(start);

        return false;
    }

}
