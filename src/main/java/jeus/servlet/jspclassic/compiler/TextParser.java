/*
 * Handles a jsp:text element by collecting its body and turning it into output code. With an XML
 * viewer present, the raw text up to the end tag is also passed to the viewer. In a JSP document,
 * XmlCdataProcessor reads the body and unwraps any CDATA sections. The characters are then cut
 * into blocks of at most 4096, and each block becomes a generator registered for both the class
 * declaration and service method phases.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

///////////////////////////////////////////////////////////////////////////////////
//
//	Parser for "<jsp:text>"
//
///////////////////////////////////////////////////////////////////////////////////

final class TextParser implements Parser {
    private static final String TEXT_START = "<jsp:text>";
    private static final String TEXT_END = "</jsp:text>";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {
	if (! reader.matches(TEXT_START)) return false;
	boolean isJspDocument = xmlViewer == null; 
	Mark start = null;
	Mark stop = null;
	char[] data;

	reader.advance(TEXT_START.length());
	start = reader.mark();
	if (! isJspDocument) {
	    start = reader.mark();
	    stop = reader.skipUntil(TEXT_END);
	    if (stop == null) throw new JspParseException(start, ErrorMsgManager.getLocalizedString(2618));
	    parser.flushCharData();
	    xmlViewer.addText(reader, start, stop);
	    data = reader.getChars(start, stop);
	} else {
	    // In this branch stop stays null, so the generators receive only the start mark.
	    XmlCdataProcessor xcp = new XmlCdataProcessor(reader, TEXT_START, TEXT_END);
	    data = xcp.process();
	    parser.flushCharData();
	}

	final int ONE_WRITE_LIMIT = 4*1024;
	int limit = data.length;
	if (limit > ONE_WRITE_LIMIT) {
	    // For 10000 characters, blocks is 2, giving ranges 0 to 4096 and 4096 to 8192, and the
	    // last generator covers 8192 to 10000. For exactly 8192 characters, that last range is
	    // empty.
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
