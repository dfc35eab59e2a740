/*
 * Recognizes an XML-syntax attribute directive at the reader's position, consumes it, and passes
 * its attributes to the code generator under the kind "attribute". If the input does not begin
 * with the opening text, accept returns false and does nothing else. Otherwise it parses and
 * checks the attributes, then requires either "/>" or ">" followed by the matching end element,
 * and throws a JspParseException for anything else.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class XmlAttributeDirectiveParser extends Parser {

    private static final String OPEN_DIRECTIVE = "<jsp:directive.attribute";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_ELEMENT = "</jsp:directive.attribute>";
    private static final String CLOSE_TAG = ">";

    /**
     * Only these keys may appear in the parsed attribute table; checkAttributes is given the
     * table's keys and this list.
     */
    private static final String[] validAttributes = { "name",
            "required",
            "fragment",
            "rtexprvalue",
            "type",
            "description" };

    @Override
    public boolean accept(CodeGenerator codeGen, JspReader reader,
                          JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
            throws JspEngineException {

        // No mark or advance happens before this test, so a failed match leaves the reader for the
        // next candidate parser.
        if (!reader.matches(OPEN_DIRECTIVE)) {
            return false;
        }

        // Taken before advancing, so the reported span begins at the opening "<" of the directive.
        Mark start = reader.mark();
        reader.advance(OPEN_DIRECTIVE.length());
        reader.skipSpaces();

        Hashtable attrs = reader.parseTagAttributes2();
        JspParser.checkAttributes("Directive", attrs.keys(), validAttributes);
        reader.skipSpaces();

        if (reader.matches(CLOSE_DIRECTIVE)) {
            reader.advance(CLOSE_DIRECTIVE.length());
        } else {
            if (!reader.matches(CLOSE_TAG)) {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer5_4._5571,
                                "<jsp:directive.attribute>"));
            }
            reader.advance(CLOSE_TAG.length());
            reader.skipSpaces();

            // Only whitespace may sit between ">" and the end element, so any body text inside the
            // directive fails here.
            if (!reader.matches(CLOSE_ELEMENT)) {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(
                                JeusMessage_WebContainer5_4._5571,
                                "<jsp:directive.attribute>"));
            }
            reader.advance(CLOSE_ELEMENT.length());
        }

        // Taken before the trailing whitespace is skipped, so the span passed to handleDirective
        // ends right after the closing text.
        Mark stop = reader.mark();
        codeGen.handleDirective("attribute", start, stop, attrs);
        reader.skipSpaces();
        return true;
    }
}
