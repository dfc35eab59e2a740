/*
 * Recognizes a `<%@ variable ... %>` directive and passes its attributes to the XML view and the
 * code generator. The opening delimiter is matched and spaces are skipped before the name is
 * tested. On a match, the attributes are parsed and checked, and the closing `%>` is required. The
 * span from `<%@` through `%>` is reported. If the name does not follow, the reader is reset and
 * false is returned, leaving the directive to other parsers.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * variable 지시어 렉서
 */
public class TagFileVariableDirectiveParser extends Parser {

	private static final String  OPEN_DIRECTIVE    = "<%@";
	private static final String  CLOSE_DIRECTIVE   = "%>";
	public static final String   DIRECTIVE         = "variable";
	/**
	 * The only attribute names this directive allows; checkAttributes compares the parsed names
	 * against them.
	 */
	private static final String[] validAttributes = { "name-given",
		                                          "name-from-attribute",
		                                          "alias", "variable-class",
		                                          "declare", "scope",
		                                          "description" };

	public TagFileVariableDirectiveParser() {
	}

	public TagFileVariableDirectiveParser(boolean _isInvalidated) {
		super(_isInvalidated);
	}

	@Override
	public boolean accept(CodeGenerator codeGen, 
                          JspReader reader, 
                          JspParser parser,
                          JspXmlViewer xmlViewer,
                          Parser parentParser) throws JspEngineException {
	     if (!reader.matches(OPEN_DIRECTIVE)) {
	         return false;
	     }

	     // Marked before advancing so a reset returns to `<%@` and the reported span covers the
	     // whole directive.
	     Mark start = reader.mark();

	     reader.advance(OPEN_DIRECTIVE.length());
	     reader.skipSpaces();
	     String match = null;
	     if (reader.matches(DIRECTIVE)) {
	         match = DIRECTIVE;
	     }

	     if (match != null) {
	    	reader.advance(match.length());
	         
	         // An invalidated parser still consumes the name, then fails instead of declining.
	         if (isInvalidated)
	             throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5223));

	         Hashtable attrs = reader.parseTagAttributes2();

	         JspParser.checkAttributes("VariableDirective",
			                           attrs.keys(),
			                           validAttributes);

	         reader.skipSpaces();
	         // A directive that is not closed by `%>` after its attributes fails at the current
	         // position.
	         if (!reader.matches(CLOSE_DIRECTIVE))
	             throw new JspParseException(reader.mark(),
	    			                         ErrorMsgManager.getLocalizedString(
	    			                        		 JeusMessage_WebContainer5_4._5570));
	         reader.advance(CLOSE_DIRECTIVE.length());
	         Mark stop = reader.mark();

	        xmlViewer.addDirective(match,attrs);

	         // Start and stop marks bracket the directive from `<%@` to just past `%>`.
	         codeGen.handleDirective(DIRECTIVE, start, stop, attrs);
	         return true;
	     } else {
	    	 // Undoes the advance past `<%@` and spaces so other directive parsers start from the
	    	 // delimiter.
	    	 reader.reset(start);
	         return false;
	     }
	}
}
