/*
 * Recognizes an XML-syntax variable directive and consumes it through "/>" or through ">" plus the
 * matching end element. It then passes its attributes to handleDirective under the kind
 * "variable". Input that does not begin with the opening text returns false untouched, and a
 * malformed ending throws a JspParseException.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class XmlVariableDirectiveParser extends Parser {

    private static final String OPEN_DIRECTIVE = "<jsp:directive.variable";
    private static final String CLOSE_DIRECTIVE = "/>";
    private static final String CLOSE_ELEMENT = "</jsp:directive.variable>";
    private static final String CLOSE_TAG = ">";

    /**
     * Names checkAttributes accepts for this directive, compared with the keys of the parsed
     * table.
     */
    private static final String[] validAttributes = {
            "name-given",
            "name-from-attribute",
            "alias",
            "variable-class",
            "declare",
            "scope",
            "description"
    };

    @Override
    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
        if (!reader.matches(OPEN_DIRECTIVE))
            return false;

        // Marked before advancing, so the span includes the opening text.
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
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.variable>"));
            }

            reader.advance(CLOSE_TAG.length());
            reader.skipSpaces();
            // After ">", only whitespace may come before the end element, so directive bodies are
            // rejected.
            if (!reader.matches(CLOSE_ELEMENT))
            {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:directive.variable>"));
            }
            reader.advance(CLOSE_ELEMENT.length());
        }
        // Taken before the final skipSpaces, so trailing whitespace stays outside the span but is
        // still consumed.
        Mark stop = reader.mark();
        codeGen.handleDirective("variable", start, stop, attrs);
        reader.skipSpaces();
        return true;
    }
}
