/*
 * Handles a CDATA section in the page. The characters between the opening marker and the first ]]>
 * are taken verbatim, without further parsing. As in the jsp:text handler, that text is split into
 * blocks of at most 4096 characters. Each block becomes a VariableCharDataGenerator registered for
 * the class declaration and service method phases.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

///////////////////////////////////////////////////////////////////////////////////
//
//	Parser for "<![CDATA["
//
///////////////////////////////////////////////////////////////////////////////////

final class XmlCdataParser implements Parser {
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {
	if (! reader.matches(CDATA_START)) return false;
	boolean isJspDocument = xmlViewer == null; 
	Mark start = null;
	Mark stop = null;

	reader.advance(CDATA_START.length());
	start = reader.mark();
	stop = reader.skipUntil(CDATA_END);
	// When skipUntil finds no ]]>, parsing fails with an error located at the start of the section
	// content.
	if (stop == null) {
	    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(2618));
	}
	char[] data = reader.getChars(start, stop);

	parser.flushCharData();

	final int ONE_WRITE_LIMIT = 4*1024;
	int limit = data.length;
	// A body of 4096 characters or fewer becomes a single block starting at 0; longer bodies are
	// cut at multiples of 4096.
	if (limit > ONE_WRITE_LIMIT) {
	    int blocks = limit / ONE_WRITE_LIMIT;
	    int remainder = limit % ONE_WRITE_LIMIT;

	    for (int i = 0; i < blocks; i++) {
		Generator gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(), data, start, stop, (i + 1) * ONE_WRITE_LIMIT, i * ONE_WRITE_LIMIT);
		codeGen.addGenerator(gen, "ClassDeclarationPhase");
		codeGen.addGenerator(gen, "ServiceMethodPhase");
	    }

	    Generator gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(), data, start, stop, limit, blocks * ONE_WRITE_LIMIT);
	    codeGen.addGenerator(gen, "ClassDeclarationPhase");
	    codeGen.addGenerator(gen, "ServiceMethodPhase");
	} else {
	    Generator gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(), data, start, stop, limit, 0);
	    codeGen.addGenerator(gen, "ClassDeclarationPhase");
	    codeGen.addGenerator(gen, "ServiceMethodPhase");
	}
	return true;
    }
}
