/*
 * Collects the body of an element from the reader up to the close string, which is consumed but
 * not returned. CDATA sections inside the body are copied with their delimiters removed, and a
 * close string inside one does not end the body. If the input ends first, a JspParseException is
 * thrown at the position where the body or the section began.
 */
package jeus.servlet.jsp.compiler;

import java.io.CharArrayWriter;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Reads the body of an element of a JSP document up to its close tag. CDATA sections are copied
 * verbatim, so a close tag inside one does not end the element.
 */
final class XmlCdataProcessor {
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    private JspReader reader;
    private String open, close;

    XmlCdataProcessor(JspReader reader, String open, String close) {
        this.reader = reader;
        this.open = open;
        this.close = close;
    }

    char[] process() throws JspParseException {
        CharArrayWriter caw = new CharArrayWriter();
        Mark start = reader.mark();
        while (true) {
            // CDATA is tested before close, so a section starting here is read as a section even
            // if it also looks like the close string.
            if (reader.matches(CDATA_START)) {
                reader.advance(CDATA_START.length());
                processCdata(caw);
            } else if (reader.matches(close)) {
                reader.advance(close.length());
                break;
            } else {
                int ch = reader.nextChar();
                if (ch < 0)
                    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, open));
                caw.write(ch);
            }
        }
        return caw.toCharArray();
    }

    /**
     * The caller has already consumed CDATA_START, so the first character read here is section
     * content.
     */
    private void processCdata(CharArrayWriter caw) throws JspParseException {
        Mark start = reader.mark();
        while (true) {
            if (reader.matches(CDATA_END)) {
                reader.advance(CDATA_END.length());
                break;
            } else {
                int ch = reader.nextChar();
                if (ch < 0)
                    throw new JspParseException(start, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, CDATA_START));
                caw.write(ch);
            }
        }
    }
}
