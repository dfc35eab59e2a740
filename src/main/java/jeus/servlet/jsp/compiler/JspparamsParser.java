/*
 * Recognizes a <jsp:params> block, checks that its closing tag exists, and, only when the
 * enclosing parser is a PluginParser, parses its body through JspbodyParser.parse with ParamParser
 * as the sole accepted parser. The nested ParamGenerators become children of a JspparamsGenerator,
 * which is then registered for the service-method phase. accept first calls the static match,
 * which consumes the opener, and then calls process. At generation time the JspparamsGenerator
 * writes only its ParamGenerator children and marks character-data children obsolete. A parser
 * built as invalidated rejects any matched <jsp:params>.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class JspparamsParser extends Parser {
    static final String JSPPARAMS_START = "<jsp:params>";
    private static final String JSPPARAMS_END = "</jsp:params>";
    private static final String OPEN_INDIVIDUAL_PARAM = "<jsp:param";
    private static final String CLOSE_INDIVIDUAL_PARAM = "/>";

    public JspparamsParser() {
    }

    public JspparamsParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    /**
     * Consumes the "<jsp:params>" opener only when it sits exactly at the cursor; unlike
     * JspbodyParser.match, no leading spaces are skipped first.
     */
    public static boolean match(JspReader reader) throws JspEngineException {
        if (!reader.matches(JSPPARAMS_START)) {
            return false;
        }
        reader.advance(JSPPARAMS_START.length());

        return true;
    }


    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser _parentParser) throws JspEngineException {
        if (!match(reader)) {
            return false;
        }

        // The error is reported at the position just after the consumed opener, because match has
        // already advanced the reader.
        if (isInvalidated) {
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, JSPPARAMS_START));
        }

        process(xmlViewer, reader, parser, codeGen, _parentParser);

        return true;
    }

    private void process(JspXmlViewer xmlViewer, JspReader reader, JspParser parser, CodeGenerator codeGen, Parser _parentParser) throws JspEngineException {
        Mark jspparamsStart;
        Mark jspparamsStop;
        Generator gen;

        reader.skipSpaces();

        jspparamsStart = reader.mark();
        // The forward scan only proves that "</jsp:params>" exists. The reader is then reset to
        // jspparamsStart so that the body is parsed from its beginning.
        jspparamsStop = reader.skipUntil(JSPPARAMS_END);

        if (jspparamsStop == null) {
            throw new JspParseException(jspparamsStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, JSPPARAMS_START));
        } else {
            reader.reset(jspparamsStart);
            reader.skipSpaces();
        }

        // flush before anything
        parser.flushCharData();

        // <jsp:params> has no attributes.
        // also, <jsp:params> use only at <jsp:plugin>

        if (_parentParser instanceof PluginParser) {
            // JspbodyParser.parse pushes this generator as the parent while the body is parsed, so
            // the ParamGenerators created there can find it as their parent.
            gen = new JspparamsGenerator();

            // The body of <jsp:params> has to start with <jsp:param> or <jsp:body>.
            if (!reader.matches(OPEN_INDIVIDUAL_PARAM) && !reader.matches(JspbodyParser.JSPBODY_START)) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5307));
            }

            // Passing "jsp:params" makes the body parse run until "</jsp:params>", or until
            // "</jsp:body>" if a <jsp:body> opens the block. Passing this parser as parentParser
            // satisfies ParamParser's parent check, and jspAttributeExist=false stops the body
            // from being skipped.
            JspbodyParser.parse(this, xmlViewer, reader, parser, codeGen, gen,
                    "jsp:params", ParamParser.ACCEPT_JSPPARAM, null, false);

            reader.skipSpaces();

            // This will be removed when codegen phase
            parser.flushCharData();

            // The generator is registered only after its body has been parsed.
            codeGen.addGenerator(gen, "ServiceMethodPhase");
        }
    }

    class JspparamsGenerator extends Generator {
        public JspparamsGenerator() {
        }

        public boolean generate(ServletWriter out, String phase) throws JspEngineException {
            Generator gen;

            // With no children, nothing is written and false is returned.
            if (hasChildren()) {
                // Inside the <jsp:params>, both ParamGenerator and CharDataGenerator can be generated.
                // And it is already generated out. Just flush the contents of its child, only for <jsp:param>(ParamGenerator).
                for (Enumeration enumeration = children.elements(); enumeration.hasMoreElements(); ) {
                    gen = (Generator) enumeration.nextElement();
                    if (gen instanceof ParamParser.ParamGenerator) {
                        gen.generate(out, phase);
                    } else if (gen instanceof VariableCharDataGenerator) {
                        // Text between <jsp:param> elements is marked obsolete instead of being
                        // written.
                        gen.setObsolete();
                    } else if (gen instanceof CharDataGenerator) {
                        gen.setObsolete();
                    } else {
                        // Any other kind of child is rejected with an engine exception.
                        throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5573));
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

}
