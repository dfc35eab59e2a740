package jeus.servlet.jsp.compiler;

import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Handles the <jsp:body> element inside an enclosing action. It accepts both
 * "<jsp:body>...</jsp:body>" and the self-closing "<jsp:body/>".
 */
final class JspbodyParser extends Parser {
    static final String JSPBODY_START = "<jsp:body>";
    static final String JSPBODY_END = "</jsp:body>";
    static final String JSPBODY_ONLY = "<jsp:body/>";

    public JspbodyParser() {
    }

    public JspbodyParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    /**
     * Consumes leading spaces plus "<jsp:body>" only. On no match the reader goes back to before
     * the spaces, so the caller sees its input unchanged.
     */
    public boolean matchJspBodyStart(JspReader reader) {
        Mark jspbodyStart;

        jspbodyStart = reader.mark();

        reader.skipSpaces();
        if (reader.matches(JSPBODY_START)) {
            reader.advance(JSPBODY_START.length());
            return true;
        }

        reader.reset(jspbodyStart);
        return false;
    }


    /**
     * Same contract as matchJspBodyStart, but for the self-closing "<jsp:body/>" form.
     */
    public boolean matchEmptyJspBody(JspReader reader) {
        Mark jspbodyStart;

        jspbodyStart = reader.mark();

        reader.skipSpaces();
        if (reader.matches(JSPBODY_ONLY)) {
            reader.advance(JSPBODY_ONLY.length());
            return true;
        }

        reader.reset(jspbodyStart);
        return false;
    }


    /**
     * Succeeds on either form, but only advances past "<jsp:body>". For "<jsp:body/>" the reader
     * is left at the tag after the skipped spaces. On failure the reader is restored to before the
     * spaces.
     */
    public boolean match(JspReader reader) {
        Mark jspbodyStart;

        jspbodyStart = reader.mark();

        reader.skipSpaces();
        if (!reader.matches(JSPBODY_START) && !reader.matches(JSPBODY_ONLY)) {
            reader.reset(jspbodyStart);
            return false;
        } else {
            if (reader.matches(JspbodyParser.JSPBODY_START)) {
                reader.advance(JSPBODY_START.length());
            }
        }

        return true;
    }


    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
        if (!this.match(reader)) {
            return false;
        }
        // An invalidated parser still allows jsp:body when the code generator reports an existing
        // root.
        if (isInvalidated && !codeGen.getExistRoot()) {
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, JSPBODY_START));
        }

        return true;
    }

    /**
     * Three shapes are handled. "<jsp:body/>" skips everything up to the enclosing end tag.
     * "<jsp:body>" parses content up to "</jsp:body>", then skips to the enclosing end tag. With
     * no jsp:body, content is parsed up to the enclosing end tag, or skipped unparsed when
     * jspAttributeExist is true.
     */
    public static void parse(Parser parentParser, JspXmlViewer xmlViewer, JspReader reader, JspParser parser, CodeGenerator codeGen, Generator parentGen,
                             String enclosingTagName, Vector parserSet, Vector notAcceptSet, boolean jspAttributeExist) throws JspEngineException {

        String enclosingStartTag;
        String enclosingEndTag;
        String until = null;
        Mark tagStart;
        Mark jspBodyStart;

        // Taken before skipping spaces so that reset(tagStart) gives the leading whitespace back
        // to the body content.
        tagStart = reader.mark();

        // <jsp:body> may have leading spaces (at least a newline char)
        reader.skipSpaces();

        jspBodyStart = reader.mark();

        // For enclosingTagName "jsp:params" this gives "<jsp:params>" and "</jsp:params>".
        enclosingStartTag = "<" + enclosingTagName + ">";
        enclosingEndTag = "</" + enclosingTagName + ">";

        // 'jsp:useBean' might take body or not a body.
        // But 'jsp:include' and 'jsp:forward' even takes only 'jsp:param' an action type directive.
        if (reader.matches(JSPBODY_ONLY)) {
            reader.advance(JSPBODY_ONLY.length());

            // Any text between "<jsp:body/>" and the enclosing end tag is skipped without being
            // parsed.
            if (reader.skipUntil(enclosingEndTag) == null) {
                throw new JspParseException(tagStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, enclosingStartTag));
            }
            // This will be removed when codegen phase
            parser.flushCharData();

            return;
        }

        if (reader.matches(JSPBODY_START)) {
            reader.advance(JSPBODY_START.length());

            until = JSPBODY_END;
        }

            // See if there is a ending tag name (assuming that a page author will never write
            // the ending tag name). If found, treat it as a mal-formed tag and no more tag body parsing.
        // 'jsp:input' tag also has to check whether or not a page author used a 'jsp:body' tag.
        // Check the body first.

        else {
            // No jsp:body, so the enclosing end tag itself terminates the body.
            until = enclosingEndTag;

            // Since both 'jsp:include' and 'jsp:forward' don't have a body, it doesn't even bother to check this.
            if (jspAttributeExist) {
                // Just assume that the tag might not have a body.
                if (reader.matches(until)) {
                    reader.advance(until.length());
                } else {
                    if (reader.skipUntil(until) == null) {
                        throw new JspParseException(tagStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, until));
                    }
                }
                // This will be removed when codegen phase
                parser.flushCharData();

                return;
            }

            // Reset reader If there is no 'jsp:body' tag, just go on working.
            // And codegen would handle the last character.
            reader.reset(tagStart);
        }


        // Scans ahead for "</jsp:body>" so a missing close tag is reported at jspBodyStart before
        // any generator is added. The reset then returns to this mark for the real parse.
        Mark m = reader.mark();

        // There's only one 'jsp:body' tag. Jsp engine knows all tags inside this tag
        // get body except the last 'jsp:body' tag.
        if (until.equals(JSPBODY_END)) {
            if (reader.skipUntil(JSPBODY_END) == null) {
                throw new JspParseException(jspBodyStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, JSPBODY_START));
            }
        }

        reader.reset(m);

        // Pushed so generators created by the nested parse attach under parentGen. It is popped
        // right after the parse.
        codeGen.pushParentGeneratorStack(parentGen);

        parser.parse(parentParser, until, parserSet, notAcceptSet, true);
        // This will be removed when codegen phase
        parser.flushCharData();

        codeGen.popParentGeneratorStack();

        // Just for the error when there is no '</jsp:body>' tag.
        reader.skipSpaces();
        // After "</jsp:body>", any remaining text before the enclosing end tag is skipped, not
        // parsed.
        if (until.equals(JspbodyParser.JSPBODY_END)) {
            if (!reader.matches(JSPBODY_END)) {
                throw new JspParseException(tagStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, JSPBODY_START));
            }
            reader.advance(JSPBODY_END.length());

            if (reader.skipUntil(enclosingEndTag) == null) {
                throw new JspParseException(tagStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, enclosingStartTag));
            }

        } else {
            // Without jsp:body, the enclosing end tag must follow the parsed content directly,
            // apart from spaces.
            if (!reader.matches(enclosingEndTag)) {
                throw new JspParseException(tagStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, enclosingStartTag));
            }
            reader.advance(enclosingEndTag.length());
        }

        // this is a guess only. it might not be the end of the jsp:body. 
        parentGen.stop = reader.mark();
    }
}
