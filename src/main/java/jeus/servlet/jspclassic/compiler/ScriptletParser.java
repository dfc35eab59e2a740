/*
 * Recognizes a scriptlet at the reader's position, in either the classic <% %> form or the XML
 * <jsp:scriptlet> form, and queues a generator that writes its body into the service method. The
 * form depends on whether an XML viewer is passed, and a null viewer selects the XML tags. The
 * inner XmlScriptletParser collects an XML body into a character buffer and unwraps CDATA sections
 * and jsp:text elements. The classic body is taken as raw characters between two marks.
 * ScriptletGenerator later prints the stored characters after passing them through
 * JspUtil.removeQuotes.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.CharArrayWriter;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class ScriptletParser implements Parser {

    private static final String OPEN_SCRIPTLET = "<%";
    private static final String CLOSE_SCRIPTLET = "%>";
    private static final String XML_OPEN_SCRIPTLET = "<jsp:scriptlet>";
    private static final String XML_CLOSE_SCRIPTLET = "</jsp:scriptlet>";


    /**
     * Returns false without consuming input when the opening tag is absent, so the caller can try
     * other parsers. Otherwise it consumes the whole scriptlet and returns true. An unclosed
     * classic scriptlet raises a parse exception at the reader's current mark.
     */
    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer)
            throws JspEngineException {
        Mark start = null;
        Mark stop = null;

        boolean isJspDocument = xmlViewer == null;
        String open, close;
        if (isJspDocument) {
            open = XML_OPEN_SCRIPTLET;
            close = XML_CLOSE_SCRIPTLET;
        } else {
            open = OPEN_SCRIPTLET;
            close = CLOSE_SCRIPTLET;
        }

        if (!reader.matches(open))
            return false;

        reader.advance(open.length());

        start = reader.mark();
        char[] data;
        Generator gen;
        if (isJspDocument) {
            XmlScriptletParser xsp = new XmlScriptletParser(reader);
            data = xsp.process();
            // In both branches pending character data is flushed before this scriptlet's generator
            // is added below. In the XML branch this happens only after the whole body has been
            // read.
            parser.flushCharData();
        } else {
            // In the classic form the body runs from just after <% to the mark that skipUntil
            // returns for %>. skipUntil yields null when no %> is found, which is checked next.
            start = reader.mark();
            stop = reader.skipUntil(close);
            if (stop == null) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2604));
            }
            parser.flushCharData();
            xmlViewer.addScriptlet(reader, start, stop);
            data = reader.getChars(start, stop);
            // The running brace count kept on the code generator is passed through
            // Checker.checkBrace with this body's characters. As a result it reflects every
            // classic scriptlet seen so far. XML bodies skip this step.
            codeGen.currentBrace = Checker.checkBrace(codeGen.currentBrace, data);
        }
        // In the XML branch stop is still null here, so the generator carries only a start mark.
        gen = new ScriptletGenerator(data, start, stop);
        codeGen.addGenerator(gen, "ServiceMethodPhase");
        return true;
    }

    /**
     * Reads from the shared reader, which must sit just past <jsp:scriptlet>, and leaves it just
     * past the matching closing tag.
     */
    class XmlScriptletParser {
        private static final String CDATA_START = "<![CDATA[";
        private static final String CDATA_END = "]]>";
        private static final String TEXT_START = "<jsp:text>";
        private static final String TEXT_END = "</jsp:text>";

        private JspReader reader;

        XmlScriptletParser(JspReader reader) {
            this.reader = reader;
        }

        /**
         * Reads the body of an XML scriptlet up to its closing tag,
         * unwrapping CDATA sections and jsp:text elements.
         */
        char[] process() throws JspParseException {

            CharArrayWriter caw = new CharArrayWriter();
            Mark start = reader.mark();
            int ch;

            // Markers are checked before each character is read, so a CDATA section or jsp:text
            // element contributes only its content. Because processCdata looks only for ]]>, a
            // </jsp:scriptlet> inside CDATA does not end the body. End of input raises a parse
            // exception at the body's start.
            for (; ;) {
                if (reader.matches(CDATA_START)) {
                    reader.advance(CDATA_START.length());
                    processCdata(caw);
                    continue;
                } else if (reader.matches(TEXT_START)) {
                    reader.advance(TEXT_START.length());
                    processText(caw);
                    continue;
                } else if (reader.matches(XML_CLOSE_SCRIPTLET)) {
                    reader.advance(XML_CLOSE_SCRIPTLET.length());
                    break;
                }

                ch = reader.nextChar();
                if (ch < 0) {
                    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(2571, XML_OPEN_SCRIPTLET));
                }
                caw.write(ch);
            }
            return caw.toCharArray();
        }


        /**
         * Processes a jsp:text body
         */
        private void processText(CharArrayWriter caw) throws JspParseException {
            Mark start = reader.mark();
            int ch;
            // jsp:text may contain CDATA but is not checked for a nested <jsp:text> opener, which
            // is copied as plain characters.
            while (true) {

                if (reader.matches(CDATA_START)) {
                    reader.advance(CDATA_START.length());
                    processCdata(caw);
                    continue;

                } else if (reader.matches(TEXT_END)) {
                    reader.advance(TEXT_END.length());
                    return;
                }

                ch = reader.nextChar();
                if (ch < 0) {
                    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(2571, TEXT_START));
                }
                caw.write(ch);
            }
        }

        /**
         * Processes a cdata body
         */
        private void processCdata(CharArrayWriter caw) throws JspParseException {
            Mark start = reader.mark();
            int ch;
            // Copies characters verbatim until ]]> and recognizes no other marker.
            while (true) {

                if (reader.matches(CDATA_END)) {
                    reader.advance(CDATA_END.length());
                    return;
                }

                ch = reader.nextChar();
                if (ch < 0) {
                    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(2571, CDATA_START));
                }
                caw.write(ch);
            }
        }
    }

    class ScriptletGenerator extends Generator {
        char[] chars;

        public ScriptletGenerator(char[] chars, Mark start, Mark stop) {
            this.start = start;
            this.stop = stop;
            this.chars = chars;
        }

        public void generate(ServletWriter writer, String phase) {
            writer.printMultiLn(new String(JspUtil.removeQuotes(chars)));
        }
    }

}
