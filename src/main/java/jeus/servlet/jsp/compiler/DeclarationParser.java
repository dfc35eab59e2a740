/*
 * Recognizes a JSP declaration written as <%! ... %> or as <jsp:declaration>, collects the raw
 * text between the tags, and queues a generator that writes that text during the class-declaration
 * phase of the generated code. In standard syntax (a non-null xmlViewer), the body is found by
 * scanning to the close tag and is also added to the XML view. In a JSP document, the body is read
 * through an XmlCdataProcessor instead.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parser for jsp declaration(&lt;%! <declaration> %&gt;).
 *
 */
final class DeclarationParser extends Parser {
	private static final String OPEN_DECL = "<%!";
	private static final String CLOSE_DECL = "%>";

    private static final String XML_OPEN_DECL = "<jsp:declaration>";
    private static final String XML_CLOSE_DECL = "</jsp:declaration>";

    public DeclarationParser() {
        super();
    }
    
    /**
     * The flag goes to the Parser constructor; while isInvalidated is true, accept raises a parse
     * error as soon as either opening tag has matched.
     */
    public DeclarationParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    @Override
    public boolean accept(CodeGenerator codeGen, JspReader reader,
    		JspParser parser, JspXmlViewer xmlViewer,
			Parser parentParser) throws JspEngineException {
        // A null viewer marks a JSP document, and the branch below dereferences xmlViewer only
        // when it is non-null.
        boolean isJspDocument = xmlViewer == null;
        boolean isXMLDeclaration = false;

        // Is this a standard declaration?
        if (reader.matches(OPEN_DECL)) {
            isXMLDeclaration = false;
            reader.advance(OPEN_DECL.length());
        } else if (reader.matches(XML_OPEN_DECL)) {
            isXMLDeclaration = true;
            reader.advance(XML_OPEN_DECL.length());
        } else {
            // No opening tag matched, so the reader has not moved and the caller can try another
            // parser.
            return false;
        }
        
        if (isInvalidated) {
            throw new JspParseException(reader.mark(), ErrorMsgManager
                    .getLocalizedString(JeusMessage_WebContainer5_4._5681,
                            "<jsp:declaration>"));
        }

        // Taken after the opening tag was consumed, so the mark points at the first character of
        // the declaration body.
        Mark start = reader.mark();
        Mark stop = null;
        char[] data = null;

        if (!isJspDocument) {
            // Standard syntax
            stop = reader.skipUntil((isXMLDeclaration ? XML_CLOSE_DECL
                    : CLOSE_DECL));
            // skipUntil returns null when the close tag never appears; the message receives the
            // close string without its first character.
            if (stop == null)
                throw new JspParseException(ErrorMsgManager.getLocalizedString(
                        JeusMessage_WebContainer5_4._5571,
                        (isXMLDeclaration ? XML_CLOSE_DECL
                                : CLOSE_DECL).substring(1)));
            // flush characters; include nested matches
            parser.flushCharData();

            xmlViewer.addDeclaration(reader, start, stop);
            data = reader.getChars(start, stop);
        } else {
            // XML syntax
            XmlCdataProcessor xcp = new XmlCdataProcessor(reader,
                    isXMLDeclaration ? XML_OPEN_DECL: OPEN_DECL,
                    isXMLDeclaration ? XML_CLOSE_DECL: CLOSE_DECL);

            // flush characters; include nested matches
            data = xcp.process();
            // Flushed after the body has been consumed, so pending template text is emitted before
            // the declaration's generator is added.
            parser.flushCharData();

            reader.skipSpaces();
        }

        // In the document branch stop is still null, so the generator carries only a start mark.
        Generator gen = new DeclarationGenerator(data, start, stop);
        codeGen.addGenerator(gen, "ClassDeclarationPhase");

        return true;
    }

    /*--------------------------------------------------------------------------
     *  Inner class Generator
     *------------------------------------------------------------------------*/
    class DeclarationGenerator extends Generator {
        char[] chars = null;

        public DeclarationGenerator(char[] chars, Mark start, Mark stop) {
            this.start = start;
            this.stop = stop;
            this.chars = chars;
        }

        @Override
		public boolean generate(ServletWriter writer, String phase) {
            // Quotes are removed by JspUtil.removeQuotes before the text is written as multiple
            // lines.
            writer.printMultiLn(new String(JspUtil.removeQuotes(chars)));
            return true;
        }
    }
}
