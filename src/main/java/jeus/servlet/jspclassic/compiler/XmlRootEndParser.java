/*
 * Consumes a closing jsp:root tag, allowing whitespace before its >. It adds no generator and
 * touches no generator state, so its only effect is moving the reader past the tag.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

///////////////////////////////////////////////////////////////////////////////////
//
//	Parser for "</jsp:root>"
//
///////////////////////////////////////////////////////////////////////////////////

final class XmlRootEndParser implements Parser {
    private static final String OPEN_TAG = "</jsp:root";
    private static final String CLOSE_TAG = ">";
    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {
	if (! reader.matches(OPEN_TAG)) return false;
	Mark start = reader.mark();
	reader.advance(OPEN_TAG.length());
	reader.skipSpaces();
	if (reader.matches(CLOSE_TAG)) {
	    reader.advance(CLOSE_TAG.length());
	} else {
	    // Any character other than > after the tag name and spaces is a parse error reported at
	    // that position.
	    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2850));
	}
	return true;
    }
}
