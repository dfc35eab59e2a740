package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parser for jsp directive(&lt;%@ <directive> %&gt;).
 *
 */
final class DirectiveParser extends Parser {
    private static final String OPEN_DIRECTIVE = "<%@";
    private static final String CLOSE_DIRECTIVE = "%>";
    
    private static final String OPEN_DIRECTIVE_2 = "<jsp:directive.";
    private static final String CLOSE_DIRECTIVE_2 = "/>";

    static final String[] directives = { "page", "include", "taglib", "tag" };

    private static final String[] validAttributes = { "language", "extends",
            "implements", "import", "session", "buffer", "autoFlush",
            "isThreadSafe", "info", "errorPage", "errpage", "isErrorPage",
            "contentType", "pageEncoding", "file", "uri", "prefix", "isELIgnored", "tagdir" };

    public boolean accept(CodeGenerator codeGen, JspReader reader,
    		JspParser parser, JspXmlViewer xmlViewer,
			Parser parentParser) throws JspEngineException {
        // Is this a standard <%@ page ... > directive?
        String open = null;
        String close = null;
        // Each open token has its own close token: "<%@" pairs with "%>", and "<jsp:directive."
        // pairs with "/>".
        if (reader.matches(OPEN_DIRECTIVE)) {
            open = OPEN_DIRECTIVE;
            close = CLOSE_DIRECTIVE;
        } else if (reader.matches(OPEN_DIRECTIVE_2)) {
            open = OPEN_DIRECTIVE_2;
            close = CLOSE_DIRECTIVE_2;
        } else {
            return false;
        }

        // directive ::= '<%@' ( 'tag | 'page' | 'include' | 'taglib' )
        // attributes '%>'
        Mark start = reader.mark();

        // match start tag: '<%@'
        reader.reset(start);
        reader.advance(open.length());

        // Skip white spaces
        reader.skipSpaces();

        // match accepted directives
        String match = null;
        // The order matters because "taglib" must be tried before "tag". While scanning, any
        // position that starts with "attribute", "tag" (but not "taglib") or "variable" fails
        // with a parse error instead of falling back to page.
        for (int i = 0; i < directives.length; ++i) {
            if (reader.matches(directives[i])) {
                match = directives[i];
                break;
            } else {
                if (reader.matches("attribute")) {
                    throw new JspParseException(reader.mark(), ErrorMsgManager
                            .getLocalizedString(
                                    JeusMessage_WebContainer5_4._5681,
                                    "attribute"));
                } else if (reader.matches("tag") && !reader.matches("taglib")) {
                    throw new JspParseException(reader.mark(), ErrorMsgManager
                            .getLocalizedString(
                                    JeusMessage_WebContainer5_4._5681, "tag"));
                } else if (reader.matches("variable")) {
                    throw new JspParseException(reader.mark(), ErrorMsgManager
                            .getLocalizedString(
                                    JeusMessage_WebContainer5_4._5681,
                                    "variable"));
                }
            }
        }
        // Text with no recognised directive name is treated as a page directive. The reader is not
        // advanced, so that text is parsed as attributes.
        if (match != null)
            reader.advance(match.length());
        else // default to the page directive
            match = directives[0];

        // parse attributes
        Hashtable attrs = reader.parseTagAttributes2();
        // One attribute list covers every directive kind. For example, "file" or "prefix" passes
        // this check on a page directive too.
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);

        // close tag: '%>'
        reader.skipSpaces();
        // Whitespace is allowed between the last attribute and the close token. Any other text
        // there is an error.
        if (!reader.matches(close))
            throw new JspParseException(reader.mark(), ErrorMsgManager
                    .getLocalizedString(JeusMessage_WebContainer5_4._5570));

        reader.advance(close.length());
        // stop is taken after the close token, so start..stop spans the whole directive.
        Mark stop = reader.mark();

        // Update the XML view
        xmlViewer.addDirective(match, attrs);

        // Let the code-generator handle the directive
        codeGen.handleDirective(match, start, stop, attrs);

        return true;
    }
}
