/*
 * Parses a page directive in XML syntax. It reads the attributes after the tag name and checks
 * their names against the twelve page directive attributes listed here. It then accepts either a
 * self-closing /> or a > followed, after optional whitespace, by the matching end tag. The span of
 * the whole element and its attributes go to the code generator's page directive handling.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

///////////////////////////////////////////////////////////////////////////////////
//
//	Parser for "<jsp:directive.page",  
//
////////////////////////////////////////////////////////////////////////////////////

final class XmlPageDirectiveParser implements Parser {
    private static final String OPEN_DIRECTIVE = "<jsp:directive.page";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_DIRECTIVE_2 = "</jsp:directive.page>";
    private static final String CLOSE_DIRECTIVE_3 = ">";
    private static final String[] validAttributes = {
	"language",
	"extends",
	"import",
	"session",
	"buffer",
	"autoFlush",
	"isThreadSafe",
	"info",
	"errorPage",
	"isErrorPage",
	"contentType",
	"pageEncoding"
    };
    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {
	if (! reader.matches(OPEN_DIRECTIVE)) return false;
	Mark start = reader.mark();
	reader.advance(OPEN_DIRECTIVE.length());
	reader.skipSpaces();
	Hashtable attrs = reader.parseTagAttributes2();
	JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);
	reader.skipSpaces();
	if (reader.matches(CLOSE_DIRECTIVE)) {
	    reader.advance(CLOSE_DIRECTIVE.length());
	} else {
	    if (reader.matches(CLOSE_DIRECTIVE_3)) {
		reader.advance(CLOSE_DIRECTIVE_3.length());
		reader.skipSpaces();
		// Only whitespace may sit between > and the end tag; any other content fails with the same
		// error as a malformed close.
		if (reader.matches(CLOSE_DIRECTIVE_2)) {
		    reader.advance(CLOSE_DIRECTIVE_2.length());
		} else {
		    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2487));
		}
	    } else {
		throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2487));
	    }
	}
	Mark stop = reader.mark();
	codeGen.handlePageDirective(start, stop, attrs);
	return true;
    }
}
