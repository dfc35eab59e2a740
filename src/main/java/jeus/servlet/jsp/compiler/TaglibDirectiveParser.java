/*
 * Recognizes a `<%@ taglib ... %>` directive, checks its uri, prefix and tagdir attributes, and
 * reports it to the XML view and the code generator. After the generator has handled the
 * directive, the tag library it holds for the declared prefix is looked up. That library is added
 * to the XML view when found. The reader is restored and false returned when the directive name
 * does not follow `<%@`.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 *  taglib 디렉티브 렉서
 */
public class TaglibDirectiveParser extends Parser {

    private static final String  OPEN_DIRECTIVE    = "<%@";
    private static final String  CLOSE_DIRECTIVE   = "%>";
    private static final String  DIRECTIVE         = "taglib";
    /**
     * Allowed attribute names; the parsed names are checked against this list.
     */
    private static final String[] validAttributes = { "uri", "prefix",
        "tagdir"                                                  };

    public TaglibDirectiveParser() {
    }

    public TaglibDirectiveParser(boolean _isInvalidated) {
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

        // Marked at `<%@` so the reported span and any reset both start at the delimiter.
        Mark start = reader.mark();
        reader.reset(start);

        reader.advance(OPEN_DIRECTIVE.length());
        reader.skipSpaces();
        String match = null;
        if (reader.matches(DIRECTIVE)) {
            match = DIRECTIVE;
        }

        if (match != null) {
        	reader.advance(match.length());
	        // An invalidated parser fails here after consuming the name, rather than leaving the
	        // directive to another parser.
	        if (isInvalidated)
	            throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5224));

	        Hashtable attrs = reader.parseTagAttributes2();

	        JspParser.checkAttributes("TaglibDirective", attrs.keys(),
	                           validAttributes);

	        reader.skipSpaces();
	        // A missing `%>` after the attributes is a parse error at the current position.
	        if (!reader.matches(CLOSE_DIRECTIVE))
	            throw new JspParseException(reader.mark(),
	    		                            ErrorMsgManager.getLocalizedString(
	    		                            		JeusMessage_WebContainer5_4._5570));

	        reader.advance(CLOSE_DIRECTIVE.length());
	        Mark stop = reader.mark();

	        xmlViewer.addDirective(match, attrs);
	        // The library lookup below runs after handleDirective has been given this directive.
	        codeGen.handleDirective(DIRECTIVE, start, stop, attrs);
	        
	        if (xmlViewer != null) {
	            // Attribute values are Vectors; the first element is the prefix string, and a
	            // missing prefix attribute skips the lookup.
	            Vector v = (Vector) attrs.get("prefix");
	            String prefix = null;
	            if (v != null) {
	                prefix = (String) v.get(0);
	            }
	            TagLibraryInfoImpl tli = null;
	            if (prefix != null){
	                // Returns null when the generator holds no library for this prefix, in which
	                // case the XML view is not updated.
	                tli = codeGen.getTagLibraryInfo(prefix);
	            }
	            if (tli != null) {
	                xmlViewer.addTagLibraryInfo(tli);
	            }        
	        }
	        
	        return true;
        } else {
            // Returns to `<%@` so other parsers can try the same directive.
            reader.reset(start);
            return false;
        }
    }
}
