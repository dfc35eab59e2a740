/*
 * Recognizes the opening of an XML-syntax JSP page, made of an XML declaration, optional comments
 * and then a `<jsp:root ...>` tag. When the declaration end or root tag is missing, it resets the
 * reader and declines, unless `J2EE_COMPATIBLE` is set, in which case it throws. Root attributes
 * are validated, then passed to `codeGen.handleXmlRoot`.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class JspDocumentStartParser implements Parser {

    private static final String DEFAULT_TAGLIB_NAME = "xmlns:jsp";
    private static final String DEFAULT_TAGLIB_VALUE = "http://java.sun.com/JSP/Page";

    private static final String OPEN_XML_TAG = "<?xml ";
    private static final String CLOSE_XML_TAG = "?>";

    private static final String OPEN_ROOT_TAG = "<jsp:root";
    private static final String CLOSE_ROOT_TAG = ">";

    private static final CommentParser commentParser = new CommentParser();

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {

	// The mark is taken before skipping spaces, so declining restores the reader exactly, leading
	// whitespace included.
	Mark m = reader.mark();
	reader.skipSpaces();

	if (!reader.matches(OPEN_XML_TAG)) {
	    reader.reset(m);
	    return false;
	}
	reader.advance(OPEN_XML_TAG.length());

	reader.skipSpaces();

	// `skipUntil` returns null when `"?>"` never appears. The declaration's contents are skipped
	// without being inspected.
	Mark stop = reader.skipUntil("?>");
	if (stop == null) {
	    if (EngineProperties.J2EE_COMPATIBLE) {
		throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2853));
            }
            else {
		reader.reset(m);
		return false;
            }
	}

	reader.skipSpaces();
	skipComment(reader, parser); //skip some comment

	if (!reader.matches(OPEN_ROOT_TAG)) {
	    if (EngineProperties.J2EE_COMPATIBLE) {
		throw new JspParseException(ErrorMsgManager.getLocalizedString(2491));
            }
            else {
		reader.reset(m);
		return false;
            }
	}

	reader.advance(OPEN_ROOT_TAG.length());
	reader.skipSpaces();
	Hashtable attrs = reader.parseTagAttributes();
	checkRootAttribute(attrs);

	reader.skipSpaces();
	if (!reader.matches(CLOSE_ROOT_TAG)) {
	    // Once the root tag has been recognized, a missing `">"` is always an error, whatever the
	    // compatibility setting.
	    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2850));
	}
	reader.advance(CLOSE_ROOT_TAG.length());

	codeGen.handleXmlRoot(attrs);

	return true;
    }

    private void skipComment(JspReader reader, JspParser parser) throws JspEngineException {
	reader.skipSpaces();
	// `CommentParser` is called with no code generator or viewer, so the comments are consumed
	// without producing output. The loop repeats until no further comment follows.
	while (commentParser.accept(null, reader, parser, null)) {
	    reader.skipSpaces();
        }
	reader.skipSpaces();
    }

    private void checkXmlAttribute(Hashtable attrs) throws JspParseException {
    }

    /**
     * `version` and `xmlns:jsp` are removed from the map, so the map given to `handleXmlRoot`
     * lacks them. Every remaining key must start with `"xmlns:"` and have at least one more
     * character. For example, `"xmlns:c"` passes, while `"xmlns:"` or `"lang"` throws.
     */
    private void checkRootAttribute(Hashtable attrs) throws JspParseException {

	Object version = attrs.remove("version");
	if (version == null) {
	    throw new JspParseException(ErrorMsgManager.getLocalizedString(2851));
	}

	String defaultTaglib = (String)attrs.remove(DEFAULT_TAGLIB_NAME);
	if (defaultTaglib == null || !defaultTaglib.equals(DEFAULT_TAGLIB_VALUE)) {
	    throw new JspParseException(ErrorMsgManager.getLocalizedString(2490));
	}

	for (Enumeration enumeration = attrs.keys(); enumeration.hasMoreElements(); ) {
	    String name = (String)enumeration.nextElement();
	    if (name.equals("version") || (name.startsWith("xmlns:") && name.length() >= 7)) {
            }
	    else {
		throw new JspParseException(ErrorMsgManager.getLocalizedString(2489, name));
	    }
	}
    }
}
