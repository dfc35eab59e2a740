/*
 * Recognizes a `<%@ tag ... %>` directive at the reader's current position and hands it to the XML
 * view and the code generator. accept checks for the opening `<%@`, skips spaces and tests for the
 * directive name. It backs out of a `taglib` directive so another parser can take it. Otherwise it
 * reads and checks the attributes, requires the closing `%>`, and reports the span from the
 * opening `<%@` to just past `%>`. It returns false with the reader restored when the input is not
 * this directive, and true once the directive has been consumed.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * tag 지시어 렉서
 */
public class TagFileTagDirectiveParser extends Parser {
    /**
     * Opening and closing delimiters shared by every JSP directive; only the name after the
     * opening differs.
     */
    private static final String  OPEN_DIRECTIVE    = "<%@";
    private static final String  CLOSE_DIRECTIVE   = "%>";
    public static final String   DIRECTIVE         = "tag";
    private static final String TAGLIB      = "taglib";
    /**
     * Attribute names accepted by checkAttributes; any other name in the directive is checked
     * against this list.
     */
    private static final String[] validAttributes = { "display-name",
        "body-content", "dynamic-attributes", "small-icon", "large-icon",
        "description", "example", "language", "import", "pageEncoding",
        "isELIgnored" };

    public TagFileTagDirectiveParser() {
    }

    public TagFileTagDirectiveParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    @Override
    public boolean accept(CodeGenerator codeGen, 
                          JspReader reader, 
                          JspParser parser,
                          JspXmlViewer xmlViewer,
                          Parser parentParser) throws JspEngineException {
        // Nothing has been consumed yet, so no reset is needed before declining.
        if (!reader.matches(OPEN_DIRECTIVE)) {
            return false;
        }

        // Marked before the opening delimiter so both the reset and the reported span start at
        // `<%@`.
        Mark start = reader.mark();
        reader.advance(OPEN_DIRECTIVE.length());
        reader.skipSpaces();
        String match = null;
        if (reader.matches(DIRECTIVE)) {
            // "taglib" begins with "tag", so the test for "tag" also succeeds on a taglib
            // directive; this second test tells them apart.
            if (reader.matches(TAGLIB)) {
                reader.reset(start); // reset for TaglibDirective
                return false;
            }
            match = DIRECTIVE;
        }
        if (match != null) {
        	reader.advance(match.length());
	        // The name has been recognized at this point, so a parser built as invalidated rejects
	        // the directive instead of declining it.
	        if (isInvalidated)
	            throw new JspParseException(
			      ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5226));
			
	        // Reads the name/value pairs up to the closing delimiter; TaglibDirectiveParser reads
	        // each value as a Vector whose first element is the string.
	        Hashtable attrs = reader.parseTagAttributes2();

	        JspParser.checkAttributes("TagDirective", 
			                          attrs.keys(),
			                          validAttributes);

	        reader.skipSpaces();
	        // Missing `%>` after the attributes is a parse error reported at the current position.
	        if (!reader.matches(CLOSE_DIRECTIVE))
	            throw new JspParseException(reader.mark(),
	   			                            ErrorMsgManager.getLocalizedString(
	   			                            		JeusMessage_WebContainer5_4._5570));
	        reader.advance(CLOSE_DIRECTIVE.length());
	        Mark stop = reader.mark();

	        // The XML view receives the directive first, then the code generator receives it with
	        // its source span.
	        xmlViewer.addDirective(match,attrs);

	        codeGen.handleDirective(DIRECTIVE, start, stop, attrs);

	        return true;
        } else {
        	// Restores the reader to `<%@` so the next parser sees the directive from its start.
        	reader.reset(start);
            return false;
        }
    }
}
